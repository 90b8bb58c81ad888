package com.calravel.service;

import com.calravel.commons.android.app.BaseApp;
import com.calravel.model.rbm.CredentialsProvider;
import com.calravel.model.rbm.RbmApi;
import com.calravel.model.rbm.data.Bookmark;
import com.calravel.model.rbm.data.Program;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.impl.RbmApiFactory;
import com.calravel.utils.LogUtils;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The station service's answers for the app's screens: each station's details are fetched once and
 * kept for the life of the application.
 */
public class StationsCacheService {

    private static final String TAG = "StationsCacheService";

    private static StationsCacheService sInstance;

    private final BaseApp mApp;
    private final RbmApi mApi;
    private final Map<Integer, Station> mStations = new ConcurrentHashMap<>();

    private StationsCacheService(BaseApp app, CredentialsProvider credentials) {
        mApp = app;
        mApi = new RbmApiFactory().create(credentials);
    }

    /**
     * The instance of the current application, whose requests authenticate with the credentials
     * of the provider given when it was made.
     */
    public static synchronized StationsCacheService getInstance(CredentialsProvider credentials) {
        if (sInstance == null || sInstance.mApp != BaseApp.getInstance()) {
            sInstance = new StationsCacheService(BaseApp.getInstance(), credentials);
        }
        return sInstance;
    }

    /**
     * The station's details, or null when the service doesn't know it or can't be reached; a
     * failed fetch is tried again at the next call.
     */
    public Station getStationInfo(int stationId) {
        Station station = mStations.get(stationId);
        if (station == null) {
            try {
                station = mApi.getStation(stationId);
            } catch (IOException e) {
                LogUtils.w(TAG, "Can't load station " + stationId, e);
            }
            if (station != null) {
                mStations.put(stationId, station);
            }
        }
        return station;
    }

    /**
     * The program with its segments aired from one date to another, newest first, or null when they
     * can't be loaded.
     */
    public Program getOnDemandProgramSegments(int programId, Date from, Date to) {
        try {
            List<Segment> segments = mApi.getProgramSegments(programId, from, to);
            Program program = segments.isEmpty() || segments.get(0).getProgram() == null
                    ? new Program()
                    : segments.get(0).getProgram();
            program.setId(programId);
            program.setSegments(segments);
            return program;
        } catch (IOException e) {
            LogUtils.w(TAG, "Can't load segments of program " + programId, e);
            return null;
        }
    }

    public Bookmark bookmark(int stationId, Segment segment) throws IOException {
        return mApi.bookmark(stationId, segment);
    }

    public String getAppVersion(String packageName) throws IOException {
        return mApi.getAppVersion(packageName);
    }
}
