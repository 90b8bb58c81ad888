package com.calravel.utils;

import android.app.AlertDialog;
import android.content.Context;

public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * A message with an OK button that only closes it.
     */
    public static void showInfoDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
