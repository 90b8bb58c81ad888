/*
 * Builds an email share intent carrying the given body, recipients, copy recipients, subject and
 * attached file.
 */
package com.calravel.pra.common;

import android.content.Intent;
import android.net.Uri;

public final class Intents {
    private Intents() {
    }

    /** An ACTION_SEND email with this body, recipients, subject and attached file. */
    public static Intent email(CharSequence body, String[] to, String[] cc, String subject, Uri attachment) {
        // The message/rfc822 type asks for apps that handle email, and
        // FLAG_GRANT_READ_URI_PERMISSION lets the app that receives the intent read the attachment
        // URI.
        return new Intent(Intent.ACTION_SEND)
                .setType("message/rfc822")
                .putExtra(Intent.EXTRA_TEXT, body)
                .putExtra(Intent.EXTRA_EMAIL, to)
                .putExtra(Intent.EXTRA_CC, cc)
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_STREAM, attachment)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
