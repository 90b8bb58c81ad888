package com.calravel.model.rbm;

import com.calravel.model.rbm.data.Bookmark;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.pra.registration.Registration;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The station service's client. Each call throws IOException when the service can't be reached or
 * answers with an error.
 */
public interface RbmApi {

    List<Station> getStations() throws IOException;

    /** Null when the service knows no such station. */
    Station getStation(int stationId) throws IOException;

    /** The form this device or login must fill in to register, or null when it need not. */
    Registration.FormConfig getRegistrationForm(String device, String login) throws IOException;

    /** Sends a filled-in registration form and answers the credentials made for the device. */
    Credentials register(String device, Map<String, String> fields) throws IOException;

    /** The current version name of the app with that package. */
    String getAppVersion(String packageName) throws IOException;

    Bookmark bookmark(int stationId, Segment segment) throws IOException;

    /** The program's segments aired between the days of from and to, both included. */
    List<Segment> getProgramSegments(int programId, Date from, Date to) throws IOException;
}
