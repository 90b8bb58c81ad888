package com.calravel.model.rbm.data;

import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;

import java.io.Serializable;

/**
 * A setting a station layout lays over the elements it shows, e.g. the display method of its
 * segments: type "SelectDisplayMethod" with the method's serialized name as value.
 */
public class ElementOverlay implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TYPE_SELECT_DISPLAY_METHOD = "SelectDisplayMethod";

    private String type;
    private String value;

    public boolean isTypeSelectDisplayMethod() {
        return TYPE_SELECT_DISPLAY_METHOD.equals(type);
    }

    /**
     * The overlay's own value, deserialized, where the current one is unspecified; otherwise the
     * current one, which the element's own setting keeps.
     */
    public <T> T resolve(T current, Predicate<T> isUnspecified, Function<String, T> deserialize) {
        return isUnspecified.test(current) ? deserialize.apply(value) : current;
    }
}
