package com.calravel.utils;

import android.content.Context;
import android.net.Uri;

import com.calravel.App;
import com.calravel.commons.lang.LangUtils;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * Asks image servers for a resized copy of an image and downloads images as the app.
 */
public final class Resizer {

    /**
     * Which part of the image a crop to the asked size keeps; NONE scales the whole image.
     */
    public enum ImageJustify {
        NONE
    }

    /**
     * The image URL with the wanted size, quality (1..100) and justification added as query
     * parameters. A null or empty URL gives null, so the image loader shows its empty-URI image.
     */
    public static String getResizedImageUrl(int width, int height, int quality, ImageJustify justify, String url) {
        if (LangUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .appendQueryParameter("quality", String.valueOf(quality))
                .appendQueryParameter("justify", justify.name().toLowerCase(Locale.US))
                .build().toString();
    }

    /**
     * Universal Image Loader's downloader that sends the app's user agent with every request.
     */
    public static class CustomImageDownloader extends BaseImageDownloader {

        public CustomImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
            HttpURLConnection connection = super.createConnection(url, extra);
            connection.setRequestProperty("User-Agent", App.getUserAgent());
            return connection;
        }
    }
}
