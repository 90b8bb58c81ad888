/*
 * Turns the app's events into named Flurry events with string parameters. One instance serves both
 * as the metrics model and, through analytics(), as its analytics part. Only
 * notificationAvailabilityCheck uses the context, to read whether the user allows notifications.
 */
package com.calravel.pra.metrics;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.calravel.model.MetricsModel;
import com.calravel.model.rbm.data.Segment;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the app's events as Flurry events. Flurry sends them only when App started it with a
 * configured key.
 */
public class Metrics implements MetricsModel, MetricsModel.Analytics {

    /**
     * Used only to read the notification setting at the time of each check.
     */
    private final Context mContext;

    public Metrics(Context context) {
        mContext = context;
    }

    @Override
    public void newDevice() {
        FlurryAgent.logEvent("New device");
    }

    @Override
    public void openSegment(Segment segment, String parentName) {
        Map<String, String> params = new HashMap<>();
        params.put("title", segment.getTitle());
        params.put("parent", parentName);
        FlurryAgent.logEvent("Open segment", params);
    }

    @Override
    public void notificationAvailabilityCheck() {
        Map<String, String> params = new HashMap<>();
        // Sent as the text "true" or "false", read again at every call.
        params.put("enabled", String.valueOf(
                NotificationManagerCompat.from(mContext).areNotificationsEnabled()));
        FlurryAgent.logEvent("Notification availability", params);
    }

    @Override
    public Analytics analytics() {
        return this;
    }

    @Override
    public void notificationOpen(String notificationId, Map<String, String> params) {
        // Copies the caller's map so that adding "id" leaves it unchanged; a null map yields a map
        // holding only "id". An "id" key already in params is replaced by notificationId.
        Map<String, String> all = params == null ? new HashMap<>() : new HashMap<>(params);
        all.put("id", notificationId);
        FlurryAgent.logEvent("Notification open", all);
    }
}
