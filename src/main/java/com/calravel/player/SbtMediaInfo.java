package com.calravel.player;

/** What is shown of a media source: its title, subtitle and art. */
public class SbtMediaInfo {
    private final String title;
    private final String subtitle;
    private final String artUrl;

    public SbtMediaInfo(String title, String subtitle, String artUrl) {
        this.title = title;
        this.subtitle = subtitle;
        this.artUrl = artUrl;
    }

    public SbtMediaInfo() {
        this(null, null, null);
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getArtUrl() {
        return artUrl;
    }
}
