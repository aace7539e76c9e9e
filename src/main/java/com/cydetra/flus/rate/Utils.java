package com.cydetra.flus.rate;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

/**
 * Static helpers that branch on the running SDK level.
 */
final class Utils {

    private Utils() {
    }

    /**
     * Check android version.
     *
     * @return True if the android version below honeycomb.
     */
    static boolean underHoneyComb() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB);
    }

    /**
     * Check android version.
     *
     * @return True if the android version over lollipop.
     */
    static boolean overLollipop() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * Check and get dialog builder for below honeycomb or over honeycomb.
     *
     * @return AlertDialog.Builder for below honeycomb or AlertDialog.Builder for over honeycomb.
     */
    @SuppressLint("NewApi")
    static AlertDialog.Builder getDialogBuilder(Context context) {
        // The themed constructor needs Honeycomb or later, so older versions get the default
        // builder.
        return (underHoneyComb()) ? new AlertDialog.Builder(context)
                : new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
    }

}
