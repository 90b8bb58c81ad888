package com.calravel.utils;

import android.net.Uri;

import com.annimon.stream.Optional;

import java.util.regex.Pattern;

public final class UrlUtils {

    /**
     * A URL that names its scheme, e.g. "https://" or "market://".
     */
    private static final Pattern WITH_SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");

    private UrlUtils() {
    }

    /**
     * Gives the URL as a URI, with "http://" put before a bare host such as "example.org/news";
     * empty for null or blank input.
     */
    public static Optional<Uri> repairHttpUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return Optional.empty();
        }
        String trimmed = url.trim();
        return Optional.of(Uri.parse(WITH_SCHEME.matcher(trimmed).matches() ? trimmed : "http://" + trimmed));
    }
}
