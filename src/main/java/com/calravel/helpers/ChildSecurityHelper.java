package com.calravel.helpers;

import android.app.AlertDialog;

import com.calravel.R;
import com.calravel.app.FrameworkActivity;

/**
 * The unlock dialog shown while child security is activated.
 */
public final class ChildSecurityHelper {

    public interface OnChildSecurityUnlock {
        void onChildSecurityUnlockSuccess();

        void onChildSecurityUnlockCancel();
    }

    private ChildSecurityHelper() {
    }

    /**
     * Unlock deactivates child security before telling the listener; the dialog can only be left
     * through one of its two buttons.
     */
    public static void show(FrameworkActivity activity, OnChildSecurityUnlock listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.child_security_title)
                .setMessage(R.string.child_security_message)
                .setCancelable(false)
                .setPositiveButton(R.string.child_security_unlock, (dialog, which) -> {
                    activity.getModel().getChildSecurity().setActivated(false);
                    listener.onChildSecurityUnlockSuccess();
                })
                .setNegativeButton(android.R.string.cancel,
                        (dialog, which) -> listener.onChildSecurityUnlockCancel())
                .show();
    }
}
