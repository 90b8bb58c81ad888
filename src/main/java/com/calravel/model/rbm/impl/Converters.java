package com.calravel.model.rbm.impl;

import com.google.gson.Gson;
import com.calravel.model.rbm.data.Segment;

/**
 * Reads values the station service writes by their serialized names.
 */
public class Converters {
    private static final Gson GSON = new Gson();

    public static class DisplayMethodConverter {
        /**
         * The display method of that serialized name (e.g. "InAppDescription"); UNSPECIFIED for
         * null or an unknown name.
         */
        public Segment.DisplayMethod deserialize(String serialized) {
            Segment.DisplayMethod method = GSON.fromJson(GSON.toJsonTree(serialized), Segment.DisplayMethod.class);
            return method != null ? method : Segment.DisplayMethod.UNSPECIFIED;
        }
    }
}
