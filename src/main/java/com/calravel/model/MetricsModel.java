package com.calravel.model;

import com.calravel.model.rbm.data.Segment;

import java.util.Map;

/**
 * The usage events the app records.
 */
public interface MetricsModel {

    void newDevice();

    void openSegment(Segment segment, String parentName);

    /**
     * Records whether the app's notifications are turned on.
     */
    void notificationAvailabilityCheck();

    Analytics analytics();

    interface Analytics {
        /**
         * @param params further event parameters, or null
         */
        void notificationOpen(String notificationId, Map<String, String> params);
    }
}
