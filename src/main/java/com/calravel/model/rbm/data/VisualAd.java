package com.calravel.model.rbm.data;

/**
 * One picture of an underwriting: its style (e.g. "Banner", "RSSThumbnail"), size in pixels,
 * image and the link it opens.
 */
public class VisualAd {
    private String style;
    private int width;
    private int height;
    private String imageUrl;
    private String clickUrl;

    public String getStyle() {
        return style;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    /**
     * The ad as a grid tile: internal id 0 and the click URL as summary, which Model.getSegment
     * turns into a browser link.
     */
    public Segment.ShortInfo toSegmentShortInfo() {
        return new Segment.ShortInfo(0L, "", imageUrl, false, false, null, false, clickUrl, null, null);
    }
}
