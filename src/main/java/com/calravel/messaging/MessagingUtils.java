package com.calravel.messaging;

import android.app.Activity;
import android.os.Bundle;

import com.google.common.base.Optional;

public final class MessagingUtils {

    /**
     * Extra that a push notification puts into the intent it launches: the message's id.
     */
    private static final String EXTRA_MESSAGE_ID = "google.message_id";

    private MessagingUtils() {
    }

    /**
     * The id of the push notification whose tap launched this activity, absent otherwise.
     */
    public static Optional<String> checkLaunchedFromNotification(Activity activity) {
        Bundle extras = activity.getIntent().getExtras();
        return Optional.fromNullable(extras == null ? null : extras.getString(EXTRA_MESSAGE_ID));
    }
}
