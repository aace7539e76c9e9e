/*
 * monitor is called once per launch to count launches and stamp the first install date;
 * showRateDialogIfMeetsConditions then tests those stored values against the configured thresholds
 * and shows the dialog. Its buttons write back to the same preferences: rate now turns the dialog
 * off for good, later restarts the remind interval. Configuration goes through chained setters on
 * the single instance from with().
 */
package com.cydetra.flus.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Date;

/**
 * Asks the user to rate the app once enough days and launches have passed. The install date, the
 * launch count, the "later" date and whether the user already rated are kept in SharedPreferences.
 */
public class AppRate {

    private static final String PREF_FILE_NAME = "flus_rate_pref";
    private static final String PREF_KEY_INSTALL_DATE = "rate_install_date";
    private static final String PREF_KEY_LAUNCH_TIMES = "rate_launch_times";
    private static final String PREF_KEY_REMIND_DATE = "rate_remind_date";
    private static final String PREF_KEY_IS_AGREE_SHOW_DIALOG = "rate_is_agree_show_dialog";

    /**
     * 86,400,000 ms; multiplying an int threshold by this long keeps the math in long, so 10 days
     * is 864,000,000 without int overflow.
     */
    private static final long DAY_IN_MILLIS = 24L * 60 * 60 * 1000;

    private static AppRate singleton;

    private final Context context;

    /**
     * Defaults: 10 days since install, 10 launches, 1 day after a "later" click.
     */
    private int installDays = 10;
    private int launchTimes = 10;
    private int remindInterval = 1;
    private boolean isShowLaterButton = true;
    private boolean isDebug = false;
    private OnClickButtonListener listener;

    /**
     * Resource ids for the dialog's texts; they stay 0 until their setters are called.
     */
    private int titleResId;
    private int textLaterResId;
    private int textRateNowResId;

    private AppRate(Context context) {
        // The application context, so the process-wide instance keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * The settings live in one instance for the process, so the last caller's settings apply.
     */
    public static synchronized AppRate with(Context context) {
        // The context is used only on the first call; later calls get the existing instance
        // whatever context they pass.
        if (singleton == null) {
            singleton = new AppRate(context);
        }
        return singleton;
    }

    public AppRate setInstallDays(int installDays) {
        this.installDays = installDays;
        return this;
    }

    public AppRate setLaunchTimes(int launchTimes) {
        this.launchTimes = launchTimes;
        return this;
    }

    public AppRate setRemindInterval(int remindInterval) {
        this.remindInterval = remindInterval;
        return this;
    }

    public AppRate setShowLaterButton(boolean isShowLaterButton) {
        this.isShowLaterButton = isShowLaterButton;
        return this;
    }

    /**
     * In debug mode the dialog shows whatever the conditions.
     */
    public AppRate setDebug(boolean isDebug) {
        this.isDebug = isDebug;
        return this;
    }

    public AppRate setOnClickButtonListener(OnClickButtonListener listener) {
        this.listener = listener;
        return this;
    }

    public AppRate setTitle(int resourceId) {
        this.titleResId = resourceId;
        return this;
    }

    public AppRate setTextLater(int resourceId) {
        this.textLaterResId = resourceId;
        return this;
    }

    public AppRate setTextRateNow(int resourceId) {
        this.textRateNowResId = resourceId;
        return this;
    }

    /**
     * Counts one launch; the first call also records the install date.
     */
    public void monitor() {
        SharedPreferences pref = getPreferences();
        SharedPreferences.Editor editor = pref.edit();
        // 0 marks that no install date is stored yet, so only the first monitor call stamps it.
        if (pref.getLong(PREF_KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(PREF_KEY_INSTALL_DATE, new Date().getTime());
        }
        editor.putInt(PREF_KEY_LAUNCH_TIMES, pref.getInt(PREF_KEY_LAUNCH_TIMES, 0) + 1);
        // commit writes synchronously, so the new count is stored before the method returns.
        editor.commit();
    }

    /**
     * True when the dialog is due: false until with() has been called.
     */
    public static boolean isShowRateDialogPopup() {
        // The checks and the dialog both run on the singleton, so with() must have been called
        // before monitor's counts can matter here.
        return singleton != null && (singleton.isDebug || singleton.shouldShowRateDialog());
    }

    public static boolean showRateDialogIfMeetsConditions(Activity activity) {
        boolean isMeetsConditions = isShowRateDialogPopup();
        if (isMeetsConditions) {
            singleton.showRateDialog(activity);
        }
        return isMeetsConditions;
    }

    private boolean shouldShowRateDialog() {
        SharedPreferences pref = getPreferences();
        // All four must hold: not yet rated, launch count at least launchTimes, installDays passed
        // since install and remindInterval passed since the last "later".
        return pref.getBoolean(PREF_KEY_IS_AGREE_SHOW_DIALOG, true)
                && pref.getInt(PREF_KEY_LAUNCH_TIMES, 0) >= launchTimes
                && isOverDate(pref.getLong(PREF_KEY_INSTALL_DATE, 0), installDays)
                && isOverDate(pref.getLong(PREF_KEY_REMIND_DATE, 0), remindInterval);
    }

    private static boolean isOverDate(long targetDate, int threshold) {
        // A stored 0 (never set) passes for any non-negative threshold, so with no "later" click
        // the remind check is true. Installed 3 days ago with installDays 10 gives 3 < 10, so
        // false.
        return new Date().getTime() - targetDate >= threshold * DAY_IN_MILLIS;
    }

    private void showRateDialog(final Activity activity) {
        // Skips the dialog for an activity that is going away, where showing it would fail.
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = Utils.getDialogBuilder(activity);
        builder.setTitle(titleResId);

        builder.setPositiveButton(textRateNowResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName()));
                // If no app handles market links the error is printed and the rest of the click
                // still runs, so the dialog is still turned off.
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Once the user went to rate, the dialog never comes back.
                getPreferences().edit().putBoolean(PREF_KEY_IS_AGREE_SHOW_DIALOG, false).commit();
                if (listener != null) {
                    // which is DialogInterface.BUTTON_POSITIVE here and BUTTON_NEGATIVE below, so
                    // one listener can tell the buttons apart.
                    listener.onClickButton(which);
                }
            }
        });

        // Dismissing the dialog without a button changes no preference, so it can come back at the
        // next check.
        if (isShowLaterButton) {
            builder.setNegativeButton(textLaterResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The remind interval is counted from now.
                    getPreferences().edit().putLong(PREF_KEY_REMIND_DATE, new Date().getTime()).commit();
                    if (listener != null) {
                        listener.onClickButton(which);
                    }
                }
            });
        }

        builder.create().show();
    }

    private SharedPreferences getPreferences() {
        // One private file shared by all the methods here.
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

}
