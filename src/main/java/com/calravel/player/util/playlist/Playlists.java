package com.calravel.player.util.playlist;

import android.net.Uri;

import com.calravel.commons.connection.http.Httpx;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

/** Resolves M3U and PLS playlists to the stream URLs they list. */
public final class Playlists {
    private Playlists() {
    }

    /**
     * On an io thread, fetches a URL whose path ends in .m3u or .pls through Httpx and lists its
     * entries; any other URL gives an empty list. Fails on an HTTP error.
     */
    public static Single<Tracklist> tracks(String url) {
        return Single.fromCallable(() -> new Tracklist(url, read(url))).subscribeOn(Schedulers.io());
    }

    private static List<String> read(String url) throws IOException {
        String path = String.valueOf(Uri.parse(url).getPath()).toLowerCase(Locale.US);
        boolean pls = path.endsWith(".pls");
        if (!pls && !path.endsWith(".m3u")) return Collections.emptyList();

        List<String> tracks = new ArrayList<>();
        try (Response response = Httpx.client().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
            for (String line : response.body().string().split("\r?\n")) {
                line = line.trim();
                // PLS: FileN=url; M3U: every line that is not blank or a #-comment.
                if (pls ? line.matches("(?i)File\\d+=.+") : !line.isEmpty() && !line.startsWith("#"))
                    tracks.add(pls ? line.substring(line.indexOf('=') + 1) : line);
            }
        }
        return tracks;
    }
}
