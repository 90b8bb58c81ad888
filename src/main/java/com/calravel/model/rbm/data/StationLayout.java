package com.calravel.model.rbm.data;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.google.common.base.Function;
import com.calravel.commons.lang.LangUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * One row of a station's Live screen: an RSS grid or an underwriting, as the station service
 * describes it.
 */
public class StationLayout implements Comparable<StationLayout> {

    /**
     * Who sees the layout: only signed-in users, only users who are not, or everyone.
     */
    public enum AuthenticateMode {
        displayAuthenticated, displayUnAuthenticated, displayAll
    }

    private String layoutType;
    private String headerTitle;
    /** The station's position for the layout; layouts sort by it. */
    private int order;
    /** "Phone" or "Tablet" for a layout meant for one kind of device only. */
    private String configuration;
    private String feedUrl;
    private boolean newsRivers;
    private String selection;
    private int selectionQuantity;
    private SlDisplayStyle displayStyle;
    private boolean fitWidth;
    private Integer autoscrollDelay;
    private String defaultImageUrl;
    private AuthenticateMode authenticateMode;
    private Integer underwritingId;
    private Integer underwritingAdFrequency;
    private Integer underwritingAdInitial;
    private List<ElementOverlay> elementOverlays;

    /**
     * True for the layout types the Live screen has a row for.
     */
    public static boolean isValidLayoutType(String layoutType) {
        return "RSS".equals(layoutType) || "Underwriting".equals(layoutType);
    }

    @Override
    public int compareTo(StationLayout other) {
        return Integer.compare(order, other.order);
    }

    /**
     * The segment's image, or the layout's default image for a segment without one.
     */
    public String resolveThumbnailUrl(String imageUrl) {
        return LangUtils.isNotEmpty(imageUrl) ? imageUrl : defaultImageUrl;
    }

    /** A tile's width in pixels. */
    public float getLayoutWidth() {
        return DisplayStyle.parse(displayStyle.getValue()).getWidth();
    }

    /** A tile's height in pixels. */
    public float getLayoutHeight() {
        return DisplayStyle.parse(displayStyle.getValue()).getHeight();
    }

    /** The rows of tiles the layout shows. */
    public int getVerticalCount() {
        return DisplayStyle.parse(displayStyle.getValue()).size.rows;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public String getConfiguration() {
        return configuration;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public boolean isNewsRivers() {
        return newsRivers;
    }

    public String getSelection() {
        return selection;
    }

    public int getSelectionQuantity() {
        return selectionQuantity;
    }

    public SlDisplayStyle getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(SlDisplayStyle displayStyle) {
        this.displayStyle = displayStyle;
    }

    /**
     * True when the tiles wrap into rows that fit the screen rather than scroll sideways.
     */
    public boolean isFitWidth() {
        return fitWidth;
    }

    /** Seconds between autoscroll steps; none or 0 for no autoscroll. */
    public Integer getAutoscrollDelay() {
        return autoscrollDelay;
    }

    public AuthenticateMode getAuthenticateMode() {
        return authenticateMode;
    }

    /** The underwriting the layout shows or takes its ads from; none or 0 for any. */
    public Integer getUnderwritingId() {
        return underwritingId;
    }

    /** Segments between two ads mixed into the grid. */
    public Integer getUnderwritingAdFrequency() {
        return underwritingAdFrequency;
    }

    /** The index of the first ad mixed into the grid; none or 0 for no ads. */
    public Integer getUnderwritingAdInitial() {
        return underwritingAdInitial;
    }

    public List<ElementOverlay> getElementOverlays() {
        return elementOverlays;
    }

    /**
     * A display style's parts: a size ("small", "med", "large", or "fit" for tiles as wide as the
     * screen) then an aspect ratio ("1x1", "4x3", "16x9" or "rect"), e.g. "med4x3" or "fit16x9".
     */
    public static class DisplayStyle {

        private enum Size {
            SMALL("small", 90, 2), MED("med", 120, 1), LARGE("large", 180, 1), FIT("fit", 0, 3);

            private final String token;
            private final int heightDp;
            private final int rows;

            Size(String token, int heightDp, int rows) {
                this.token = token;
                this.heightDp = heightDp;
                this.rows = rows;
            }
        }

        /**
         * The shape of a tile, width over height.
         */
        public enum AspectRatio {
            RATIO_1x1("1x1", 1f), RATIO_4x3("4x3", 4f / 3), RATIO_16x9("16x9", 16f / 9), RECT("rect", 2f);

            private final String token;
            private final float value;

            AspectRatio(String token, float value) {
                this.token = token;
                this.value = value;
            }

            public static float ratio(int width, int height) {
                return width / (float) height;
            }

            /**
             * The items whose ratio is closest to this one's, all of them on a tie, in their order.
             * Items whose ratio is not a number (a zero size) are never kept.
             */
            public <T> List<T> closestTo(Collection<T> items, Function<T, Float> ratioOf) {
                List<T> result = new ArrayList<>();
                float best = Float.MAX_VALUE;
                for (T item : items) {
                    float distance = Math.abs(ratioOf.apply(item) - value);
                    if (distance < best) {
                        best = distance;
                        result.clear();
                    }
                    if (distance == best) {
                        result.add(item);
                    }
                }
                return result;
            }
        }

        private final Size size;
        public final AspectRatio aspectRatio;

        private DisplayStyle(Size size, AspectRatio aspectRatio) {
            this.size = size;
            this.aspectRatio = aspectRatio;
        }

        /**
         * Case does not matter; a missing or unknown size is "med", a missing or unknown ratio 1x1.
         */
        public static DisplayStyle parse(String value) {
            String style = value == null ? "" : value.toLowerCase(Locale.US);
            Size size = Size.MED;
            for (Size candidate : Size.values()) {
                if (style.startsWith(candidate.token)) {
                    size = candidate;
                }
            }
            AspectRatio aspectRatio = AspectRatio.RATIO_1x1;
            for (AspectRatio candidate : AspectRatio.values()) {
                if (style.endsWith(candidate.token)) {
                    aspectRatio = candidate;
                }
            }
            return new DisplayStyle(size, aspectRatio);
        }

        public boolean isFitWidth() {
            return size == Size.FIT;
        }

        /** In pixels: the screen's width for "fit", else the size's height times the ratio. */
        float getWidth() {
            return isFitWidth() ? metrics().widthPixels : getHeight() * aspectRatio.value;
        }

        float getHeight() {
            return isFitWidth() ? metrics().widthPixels / aspectRatio.value : size.heightDp * metrics().density;
        }

        private static DisplayMetrics metrics() {
            return Resources.getSystem().getDisplayMetrics();
        }
    }
}
