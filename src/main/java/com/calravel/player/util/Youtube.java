package com.calravel.player.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Youtube {
    /**
     * youtube.com/watch?v=ID (v anywhere in the query), youtu.be/ID, and youtube.com's or
     * youtube-nocookie.com's /embed/ID, /v/ID and /shorts/ID; with or without www. or m.
     */
    private static final Pattern ID_PATTERN = Pattern.compile(
            "^(?:https?://)?(?:www\\.|m\\.)?(?:"
                    + "youtu\\.be/"
                    + "|youtube(?:-nocookie)?\\.com/(?:embed/|v/|shorts/)"
                    + "|youtube\\.com/watch\\?(?:.*&)?v="
                    + ")([\\w-]{11})(?![\\w-])",
            Pattern.CASE_INSENSITIVE);

    /**
     * The video id of a YouTube video URL, or null for any other URL.
     */
    public static String findYoutubeId(String url) {
        if (url == null) {
            return null;
        }
        final Matcher matcher = ID_PATTERN.matcher(url.trim());
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Opens the video in the YouTube app, or in the browser when the app is missing. The developer
     * key belongs to YouTube's embedded player, which this build does not carry, so it goes unused.
     */
    public static void startYoutubeVideo(Context context, String developerKey, String videoId) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
        }
    }
}
