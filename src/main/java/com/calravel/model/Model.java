package com.calravel.model;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Function;
import com.calravel.model.entity.StationGroup;
import com.calravel.model.rbm.RbmApi;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.StationLayout;
import com.calravel.model.rbm.data.Underwriting;
import com.calravel.pra.migration.Migration;
import com.calravel.pra.registration.Registration;

import java.util.List;

/**
 * The application's model: its stations, their layouts and content, and the user's state.
 */
public interface Model {

    RbmApi getRbmApi();

    /** The stations shown live, the saved station first. */
    List<Station> getLiveStations();

    Station getLiveSelectedStation();

    Station getPrimaryStation();

    Station getStation(int stationId);

    StationGroup getStationGroup();

    List<StationLayout> getLiveStationLayouts(Station station);

    boolean hasAuthenticatedContent();

    void initialize();

    List<Segment.ShortInfo> loadSegments(Station station, StationLayout layout);

    List<Segment.ShortInfo> loadSegments(String feedUrl);

    Segment getSegment(Segment.ShortInfo info);

    ChildSecurity getChildSecurity();

    FavoriteManger getFavoriteManger(Station station);

    Optional<Function<String, String>> getTritonAdsIdUrlFunc();

    Underwriting getUnderwriting(Station station, StationLayout layout);

    Registration.Model registration();

    Migration.Model migration();

    /** A login and a password from the station service's registration are saved. */
    boolean isRbmUserAuthorized();

    boolean isUserAuthorized();
}
