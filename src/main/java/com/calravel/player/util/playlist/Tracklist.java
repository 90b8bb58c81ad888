package com.calravel.player.util.playlist;

import java.util.List;

/** The tracks a URL leads to: a playlist's entries, or none when the URL is itself playable. */
public class Tracklist {
    private final String originUrl;
    private final List<String> tracks;

    public Tracklist(String originUrl, List<String> tracks) {
        this.originUrl = originUrl;
        this.tracks = tracks;
    }

    public String getFirstOrOriginUrl() {
        return tracks.isEmpty() ? originUrl : tracks.get(0);
    }
}
