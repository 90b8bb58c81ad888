package com.calravel.model.rbm.data;

/**
 * A segment bookmarked on the station service, as the service answers the bookmark request.
 */
public class Bookmark {
    private int id;
    private int stationId;
    private Integer segmentId;
    private String title;
    private String url;
}
