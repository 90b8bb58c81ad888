package com.calravel.pra.common.android;

import android.content.Context;
import android.util.Log;

import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class Assets {
    private static final String TAG = Assets.class.getSimpleName();

    /**
     * The asset's text read as UTF-8, or an empty string when it can't be read.
     */
    public static String readQuietly(Context context, String path) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(path), StandardCharsets.UTF_8)) {
            return CharStreams.toString(reader);
        } catch (IOException e) {
            Log.w(TAG, "Can't read asset " + path, e);
            return "";
        }
    }
}
