package com.calravel.model;

import android.util.Xml;

import androidx.core.text.HtmlCompat;

import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.func.Consumer;
import com.calravel.commons.func.Predicate;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.impl.Converters;
import com.calravel.utils.LogUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads the RSS 2.0 feeds of the Live screen.
 */
public final class LiveFeeds {
    private static final String TAG = LiveFeeds.class.getSimpleName();

    private LiveFeeds() {
    }

    /**
     * Reads the feed and hands each item, in feed order, to consumer as a news-feed segment. Items
     * of the category named by selection are marked selected, the first selectionQuantity of them.
     * A filter, when given, drops the items it rejects. A feed that can't be read is logged and
     * ends the items at the point reached.
     *
     * @param basicHttpAuth the Authorization header to send, or null
     */
    public static void fetchNews(URL url, String selection, int selectionQuantity, Predicate<Segment> filter,
                                 String basicHttpAuth, Consumer<Segment> consumer) {
        final Request.Builder request = new Request.Builder().url(url);
        if (basicHttpAuth != null) {
            request.header("Authorization", basicHttpAuth);
        }
        try (Response response = Httpx.client().newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                LogUtils.w(TAG, "Feed " + url + " answered " + response.code());
                return;
            }
            final XmlPullParser parser = Xml.newPullParser();
            // names are matched with their prefixes, as the feeds write them ("dc:creator")
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(response.body().charStream());
            int selected = 0;
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    final Segment segment = readItem(parser);
                    if (filter != null && !filter.test(segment)) {
                        continue;
                    }
                    if (selection != null && selection.equalsIgnoreCase(segment.getCategory()) && selected < selectionQuantity) {
                        segment.setSelected(true);
                        selected++;
                    }
                    consumer.accept(segment);
                }
            }
        } catch (IOException | XmlPullParserException e) {
            LogUtils.w(TAG, "Can't read feed " + url, e);
        }
    }

    /**
     * Reads one item, from its start tag to its end tag.
     */
    private static Segment readItem(XmlPullParser parser) throws IOException, XmlPullParserException {
        final Segment segment = new Segment();
        segment.setNewsFeed(true);
        final List<String> authors = new ArrayList<>();
        segment.setAuthors(authors);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "title":
                    segment.setTitle(parser.nextText().trim());
                    break;
                case "link":
                    segment.setUrl(parser.nextText().trim());
                    break;
                case "description":
                    final String description = parser.nextText();
                    segment.setSegmentDescription(description);
                    segment.setShortDescription(HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_COMPACT).toString().trim());
                    break;
                case "category":
                    segment.setCategory(parser.nextText().trim());
                    break;
                case "dc:creator":
                    authors.add(parser.nextText().trim());
                    break;
                case "pubDate":
                    segment.setAirDate(parseDate(parser.nextText().trim()));
                    break;
                case "rbm:displayMethod":
                    segment.setDisplayMethod(new Converters.DisplayMethodConverter().deserialize(parser.nextText().trim()));
                    break;
                case "enclosure":
                    readEnclosure(parser, segment);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return segment;
    }

    /**
     * An enclosure is the item's image, audio or video, by its MIME type.
     */
    private static void readEnclosure(XmlPullParser parser, Segment segment) throws IOException, XmlPullParserException {
        final String type = String.valueOf(parser.getAttributeValue(null, "type"));
        final String enclosureUrl = parser.getAttributeValue(null, "url");
        if (type.startsWith("image/")) {
            segment.setImageUrl(enclosureUrl);
        } else if (type.startsWith("audio/")) {
            segment.setAudioUrl(enclosureUrl);
        } else if (type.startsWith("video/")) {
            segment.setVideoUrl(enclosureUrl);
        }
        skip(parser);
    }

    /**
     * RFC 822 dates, as RSS writes them; null when unreadable.
     */
    private static Date parseDate(String text) {
        try {
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(text);
        } catch (ParseException e) {
            LogUtils.w(TAG, "Bad pubDate " + text);
            return null;
        }
    }

    /**
     * Moves past the current element and its children.
     */
    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                default:
                    break;
            }
        }
    }
}
