/*
 * Implements each service call by building an OkHttp request against the base URL, sending it
 * through call, and parsing the body: Gson for JSON, a trim for the app version, and SegmentParser
 * for program segments in XML. call adds basic auth from the provider on every request, so changed
 * credentials apply from the next call, and turns a 404 into a null body. required turns that null
 * into an IOException where a body must exist, while getStation and getRegistrationForm let it
 * become null.
 */
package com.calravel.model.rbm.impl;

import android.util.Xml;

import com.annimon.stream.Optional;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.model.rbm.Credentials;
import com.calravel.model.rbm.CredentialsProvider;
import com.calravel.model.rbm.RbmApi;
import com.calravel.model.rbm.data.Bookmark;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.pra.registration.Registration;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The station service's client over HTTP, through Httpx. Each request carries basic auth when the
 * credentials provider has credentials.
 */
class RbmApiHttp implements RbmApi {

    private final HttpUrl mBase;
    private final CredentialsProvider mCredentials;
    private final Gson mGson = new Gson();

    RbmApiHttp(String baseUrl, CredentialsProvider credentials) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, so a bad configured
        // base fails when the client is made.
        mBase = HttpUrl.get(baseUrl);
        mCredentials = credentials;
    }

    @Override
    public List<Station> getStations() throws IOException {
        // Wrapping the array in an ArrayList gives a resizable list, which Arrays.asList alone
        // does not.
        return new ArrayList<>(Arrays.asList(mGson.fromJson(required(call(get("stations"))), Station[].class)));
    }

    @Override
    public Station getStation(int stationId) throws IOException {
        // No required here: Gson's fromJson answers null for a null string, so a 404 yields null,
        // as RbmApi documents.
        return mGson.fromJson(call(get("stations/" + stationId)), Station.class);
    }

    @Override
    public Registration.FormConfig getRegistrationForm(String device, String login) throws IOException {
        HttpUrl.Builder url = mBase.newBuilder("registration").addQueryParameter("device", device);
        // The login is optional and is added only when given.
        if (login != null) {
            url.addQueryParameter("login", login);
        }
        // 204 No Content: no registration needed, and Gson reads the empty body as null.
        return mGson.fromJson(call(new Request.Builder().url(url.build())), Registration.FormConfig.class);
    }

    @Override
    public Credentials register(String device, Map<String, String> fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder().add("device", device);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            form.add(field.getKey(), field.getValue());
        }
        return mGson.fromJson(required(call(post("registration", form))), Credentials.class);
    }

    @Override
    public String getAppVersion(String packageName) throws IOException {
        // Trimmed so that a trailing newline in the body does not end up in the version name.
        return required(call(get("apps/" + packageName + "/version"))).trim();
    }

    @Override
    public Bookmark bookmark(int stationId, Segment segment) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        if (segment.getId() != null) {
            form.add("segmentId", String.valueOf(segment.getId()));
        }
        // String.valueOf turns a null title or URL into the text "null", because FormBody's add
        // does not take null values.
        form.add("title", String.valueOf(segment.getTitle()));
        form.add("url", String.valueOf(segment.getUrl()));
        return mGson.fromJson(required(call(post("stations/" + stationId + "/bookmarks", form))), Bookmark.class);
    }

    @Override
    public List<Segment> getProgramSegments(int programId, Date from, Date to) throws IOException {
        // The formatter is made per call because SimpleDateFormat is not thread-safe; in UTC,
        // 23:30 at UTC-5 is sent as the next day.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        HttpUrl url = mBase.newBuilder("programs/" + programId + "/segments")
                .addQueryParameter("from", day.format(from))
                .addQueryParameter("to", day.format(to))
                .build();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(required(call(new Request.Builder().url(url)))));
            return SegmentParser.readSearchResults(parser);
        } catch (XmlPullParserException e) {
            // Parse errors are wrapped so that callers see only IOException, as RbmApi declares.
            throw new IOException(e);
        }
    }

    private Request.Builder get(String path) {
        // resolve works relative to the base: with base /api/ the path stations gives
        // /api/stations, but with base /api it gives /stations.
        return new Request.Builder().url(mBase.resolve(path));
    }

    private Request.Builder post(String path, FormBody.Builder form) {
        return new Request.Builder().url(mBase.resolve(path)).post(form.build());
    }

    /**
     * The answer's body, or null when the service answers 404 Not Found.
     */
    private String call(Request.Builder request) throws IOException {
        Optional<Credentials> credentials = mCredentials.getCredentials();
        if (credentials.isPresent()) {
            request.header("Authorization",
                    okhttp3.Credentials.basic(credentials.get().getLogin(), credentials.get().getPassword()));
        }
        Request built = request.build();
        // try-with-resources closes the response and its body on every path, including the 404
        // return and the thrown error.
        try (Response response = Httpx.client().newCall(built).execute()) {
            if (response.code() == 404) {
                return null;
            }
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + built.method() + " " + built.url());
            }
            return response.body().string();
        }
    }

    private static String required(String body) throws IOException {
        if (body == null) {
            throw new IOException("Not found");
        }
        return body;
    }
}
