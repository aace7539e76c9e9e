/*
 * Shows a push message as a dialog over the lock screen, turning the screen on and holding a
 * partial wake lock until the user answers. The message, type and otherseq come from the launching
 * intent. For types "C", "F", "S", "G" and "N", OK forwards to MainActivity.goToPush when a
 * MainActivity instance exists, and otherwise launches IntroActivity with the push extras. Any
 * other type, and Cancel, just close the screen. The wake lock is released by whichever button is
 * pressed, or else in onDestroy.
 */
package com.cydetra.flus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import com.cydetra.flus.IntroActivity;
import com.cydetra.flus.R;

public class PushDialogActivity extends Activity {
    private Intent mIntent;
    private Context mContext;
    private AlertDialog mDialog;
    private PowerManager.WakeLock wakeLock = null;
    private PowerManager pm = null;

    private String type = null;
    private String message = null;
    private String otherseq = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // show over the lock screen and turn the screen on
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        mContext = this;
        mIntent = getIntent();

        // Any of these can be null when the sender left the extra out; a null type matches no
        // branch in the OK handler.
        type = mIntent.getStringExtra("type");
        message = mIntent.getStringExtra("msg");
        otherseq = mIntent.getStringExtra("otherseq");

        // The partial wake lock keeps the CPU running while the dialog waits. It is released by
        // the two buttons, or in onDestroy when the screen goes away before either is pressed.
        if (wakeLock == null) {
            pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // PARTIAL_WAKE_LOCK keeps the CPU running but not the screen; the window flags above
            // take care of the screen.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "F+LUS");
            wakeLock.acquire();
        }

        // Created after the extras are read, because the dialog's message and its OK handler both
        // use them.
        mDialog = createChatPopup();
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The buttons set the field to null after releasing, so this check keeps the lock from
        // being released a second time.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private AlertDialog createChatPopup() {
        AlertDialog.Builder ab;
        try {
            // The constructor that takes a theme is missing before API 11; the NoSuchMethodError
            // there falls back to the plain builder.
            ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        }
        catch (java.lang.NoSuchMethodError e) {
            ab = new AlertDialog.Builder(mContext);
        }

        ab.setIcon(R.drawable.ic_launcher);
        ab.setTitle(mContext.getString(R.string.noti_popup_title));
        ab
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(mContext.getString(R.string.noti_popup_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (wakeLock != null) {
                                    wakeLock.release();
                                    wakeLock = null;
                                }

                                // finish only asks the activity to close; the code after it in
                                // this handler still runs.
                                finish();
                                // All five type branches do the same thing: forward to a running
                                // MainActivity, or else start fresh through IntroActivity.
                                if ("C".equals(type)) {
                                    if (MainActivity.getInstance() != null) {
                                        finish();
                                        // Depends on the static instance MainActivity keeps of
                                        // itself; null here sends the flow to IntroActivity
                                        // instead.
                                        MainActivity.getInstance().goToPush(type, otherseq);
                                    }
                                    else {
                                        finish();
                                        startNewSplashActivity(type, message, otherseq);
                                    }
                                }
                                else if ("F".equals(type)) {
                                    if (MainActivity.getInstance() != null) {
                                        finish();
                                        MainActivity.getInstance().goToPush(type, otherseq);
                                    }
                                    else {
                                        finish();
                                        startNewSplashActivity(type, message, otherseq);
                                    }
                                }
                                else if ("S".equals(type)) {
                                    if (MainActivity.getInstance() != null) {
                                        finish();
                                        MainActivity.getInstance().goToPush(type, otherseq);
                                    }
                                    else {
                                        finish();
                                        startNewSplashActivity(type, message, otherseq);
                                    }
                                }
                                else if ("G".equals(type)) {
                                    if (MainActivity.getInstance() != null) {
                                        finish();
                                        MainActivity.getInstance().goToPush(type, otherseq);
                                    }
                                    else {
                                        finish();
                                        startNewSplashActivity(type, message, otherseq);
                                    }
                                }
                                else if ("N".equals(type)) {
                                    if (MainActivity.getInstance() != null) {
                                        finish();
                                        MainActivity.getInstance().goToPush(type, otherseq);
                                    }
                                    else {
                                        finish();
                                        startNewSplashActivity(type, message, otherseq);
                                    }
                                }
                            }
                        })
                .setNegativeButton(mContext.getString(R.string.noti_popup_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (wakeLock != null) {
                                    wakeLock.release();
                                    wakeLock = null;
                                }
                                finish();
                            }
                        });
        return ab.create();
    }

    private void startNewSplashActivity(String type, String msg, String otherseq) {
        Intent intent = new Intent(getBaseContext(), IntroActivity.class);
        // NEW_TASK lets the start come from the application context rather than an activity.
        // CLEAR_TOP with SINGLE_TOP clears anything above an existing IntroActivity in the task
        // and hands it this intent, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // isPush together with type and otherseq tells IntroActivity which push to route to after
        // it starts.
        intent.putExtra("isPush", true);
        intent.putExtra("type", type);
        intent.putExtra("otherseq", otherseq);

        // Uses request code 0 with FLAG_ONE_SHOT, so this pending intent can be sent only once; it
        // is sent straight away.
        PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        try {
            p.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
