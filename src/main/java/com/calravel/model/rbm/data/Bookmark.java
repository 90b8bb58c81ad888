package com.calravel.model.rbm.data;

/**
 * A segment bookmarked on the station service, as the service answers the bookmark request.
 */
public class Bookmark {
}
