package com.calravel.model.rbm.data;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A radio station as the station service describes it: its logos, live streams, Live screen
 * layouts, underwritings and which shares it allows.
 */
public class Station {
    private int id;
    private String name;
    private String headerLogoUrl;
    private String activeHeaderLogoUrl;
    private String channelLogo;
    private List<LiveStream> streams = new ArrayList<>();
    private List<StationLayout> stationLayouts = new ArrayList<>();
    private List<Underwriting> underwritings = new ArrayList<>();
    /** Seconds between underwriting refreshes; 0 for none. */
    private int refreshUnderwritingDelay;
    private boolean bookmarkEnabled;
    private boolean emailShareEnabled;
    private boolean facebookShareEnabled;
    private boolean twitterShareEnabled;
    private boolean smsShareEnabled;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHeaderLogoUrl() {
        return headerLogoUrl;
    }

    public String getActiveHeaderLogoUrl() {
        return activeHeaderLogoUrl;
    }

    public String getChannelLogo() {
        return channelLogo;
    }

    public List<LiveStream> getStreams() {
        return streams;
    }

    public List<StationLayout> getStationLayouts() {
        return stationLayouts;
    }

    public List<Underwriting> getUnderwritings() {
        return underwritings;
    }

    /**
     * The underwriting of that id, or null.
     */
    public Underwriting findUnderwritingById(int underwritingId) {
        for (Underwriting underwriting : underwritings) {
            if (underwriting.getUnderwritingId() == underwritingId) {
                return underwriting;
            }
        }
        return null;
    }

    /**
     * True when some layout is shown to signed-in users only.
     */
    public boolean hasAuthenticatedLiveContent() {
        for (StationLayout layout : stationLayouts) {
            if (layout.getAuthenticateMode() == StationLayout.AuthenticateMode.displayAuthenticated) {
                return true;
            }
        }
        return false;
    }

    public long getRefreshUnderwritingDelayMillis() {
        return TimeUnit.SECONDS.toMillis(refreshUnderwritingDelay);
    }

    public boolean isBookmarkEnabled() {
        return bookmarkEnabled;
    }

    public boolean isEmailShareEnabled() {
        return emailShareEnabled;
    }

    public boolean isFacebookShareEnabled() {
        return facebookShareEnabled;
    }

    public boolean isTwitterShareEnabled() {
        return twitterShareEnabled;
    }

    public boolean isSmsShareEnabled() {
        return smsShareEnabled;
    }

    /**
     * One of the station's live audio streams, as the service lists them (StationUtils compares them).
     */
    public static class LiveStream {
        private String name;
        private String url;
    }
}
