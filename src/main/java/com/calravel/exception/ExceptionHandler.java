/*
 * Logs the exception under its tag, then shows a long toast with the error_message string and the
 * exception's localized message.
 */
package com.calravel.exception;

import android.content.Context;
import android.widget.Toast;

import com.calravel.R;
import com.calravel.utils.LogUtils;

/**
 * Shows the user an error that a screen sent through BaseActivity.handleError.
 */
public final class ExceptionHandler {

    private static final String TAG = "ExceptionHandler";

    private ExceptionHandler() {
    }

    /**
     * Toast.makeText needs a thread with a Looper, so call this from the main thread.
     */
    public static void handle(Context context, Exception exception) {
        LogUtils.e(TAG, "Error shown to the user", exception);
        Toast.makeText(context, context.getString(R.string.error_message,
                exception.getLocalizedMessage()), Toast.LENGTH_LONG).show();
    }
}
