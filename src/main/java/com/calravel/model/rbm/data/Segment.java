/*
 * Holds one content item's fields and a few derived checks: hasAudio and hasVideo test for a
 * non-empty URL, formatAuthors joins the author list, and the nested ShortInfo is a smaller
 * immutable snapshot that a tile or row draws from. Gson maps DisplayMethod constants to the
 * service's names through SerializedName, and displayMethod starts at UNSPECIFIED, the state
 * ElementOverlay.resolve can replace with a layout's value. A Segment and the Program it points to
 * are both Serializable, so they travel together.
 */
package com.calravel.model.rbm.data;

import com.google.common.base.Joiner;
import com.google.gson.annotations.SerializedName;
import com.calravel.commons.lang.LangUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One item of content: a news-feed article or a program's episode. A plain bean, so that the
 * parser and the feed reader fill it, Gson caches it and intents carry it.
 */
public class Segment implements Serializable {
    /**
     * Kept at 1 so that serialized segments stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * How a segment opens; the serialized names are the station service's.
     */
    public enum DisplayMethod {
        /**
         * Gson reads and writes the serialized name, not the constant's name;
         * Converters.DisplayMethodConverter maps an unknown name to UNSPECIFIED.
         */
        @SerializedName("InBrowserLink") IN_BROWSER_LINK,
        @SerializedName("InAppDescription") IN_APP_DESCRIPTION,
        @SerializedName("InNewsRiverLink") IN_NEWS_RIVER_LINK,
        @SerializedName("Unspecified") UNSPECIFIED
    }

    /**
     * Boxed so that a segment without a service id stays null; RbmApiHttp.bookmark sends segmentId
     * only when it is set.
     */
    private Integer id;
    /** The row id SegmentManager's cache gives it; 0 while uncached. */
    private long internalId;
    private String title;
    private String url;
    private String audioUrl;
    private String videoUrl;
    private String imageUrl;
    private String segmentDescription;
    private String shortDescription;
    private String category;
    private boolean selected;
    private boolean newsFeed;
    private boolean hidePlayer;
    private Date airDate;
    private Date startDate;
    private Date endDate;
    private List<String> authors;
    private Program program;
    /**
     * Starts at UNSPECIFIED rather than null; Gson, building the object through its constructor,
     * leaves this default in place when the source has no such field.
     */
    private DisplayMethod displayMethod = DisplayMethod.UNSPECIFIED;

    /**
     * Empty and null URLs both count as no audio, via LangUtils.isNotEmpty.
     */
    public boolean hasAudio() {
        return LangUtils.isNotEmpty(audioUrl);
    }

    public boolean hasVideo() {
        return LangUtils.isNotEmpty(videoUrl);
    }

    /**
     * The authors separated by commas, or null when there are none.
     */
    public String formatAuthors() {
        // The joiner skips null entries, so ["A", null, "B"] gives "A, B"; a list that LangUtils
        // counts as empty gives null rather than an empty string.
        return LangUtils.isEmpty(authors) ? null : Joiner.on(", ").skipNulls().join(authors);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public long getInternalId() {
        return internalId;
    }

    /**
     * Any segment shown as a tile needs a non-zero value here, because ShortInfo takes 0 to mean
     * an ad tile.
     */
    public void setInternalId(long internalId) {
        this.internalId = internalId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSegmentDescription() {
        return segmentDescription;
    }

    public void setSegmentDescription(String segmentDescription) {
        this.segmentDescription = segmentDescription;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isNewsFeed() {
        return newsFeed;
    }

    public void setNewsFeed(boolean newsFeed) {
        this.newsFeed = newsFeed;
    }

    public boolean isHidePlayer() {
        return hidePlayer;
    }

    public Date getAirDate() {
        return airDate;
    }

    public void setAirDate(Date airDate) {
        this.airDate = airDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public void setAuthors(List<String> authors) {
        this.authors = authors;
    }

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    public DisplayMethod getDisplayMethod() {
        return displayMethod;
    }

    /**
     * Any value is stored as given, including null; nothing here resets it to UNSPECIFIED.
     */
    public void setDisplayMethod(DisplayMethod displayMethod) {
        this.displayMethod = displayMethod;
    }

    /**
     * What a grid tile or a river row shows of a segment; internalId finds the full segment again
     * (see Model.getSegment), 0 marking an ad tile whose summary is its link. The category and the
     * dates it is made with are not kept: no tile or row shows them.
     */
    public static class ShortInfo {
        /**
         * internalId and selected are public final fields read directly; the other values are read
         * through getters.
         */
        public final long internalId;
        public final boolean selected;
        private final String title;
        private final String imageUrl;
        private final boolean hasAudio;
        private final boolean hasVideo;
        private final String summary;

        /**
         * Arguments are stored as given, with no copies or null checks; a VisualAd tile passes 0,
         * an empty title and null dates.
         */
        public ShortInfo(long internalId, String title, String imageUrl, boolean hasAudio, boolean hasVideo,
                         String category, boolean selected, String summary, Date startDate, Date endDate) {
            this.internalId = internalId;
            this.title = title;
            this.imageUrl = imageUrl;
            this.hasAudio = hasAudio;
            this.hasVideo = hasVideo;
            this.selected = selected;
            this.summary = summary;
        }

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public boolean hasAudio() {
            return hasAudio;
        }

        public boolean hasVideo() {
            return hasVideo;
        }

        public String getSummary() {
            return summary;
        }
    }
}
