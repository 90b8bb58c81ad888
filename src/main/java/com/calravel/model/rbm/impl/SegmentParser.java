/*
 * Turns an XML search response into Segment objects with a pull parser, one element at a time.
 * readSearchResults walks the root segments element through asIterable, which hands each segment
 * start tag to readSegment. readSegment, readProgram and readNetwork each copy known child
 * elements into a model and hand unknown ones to skip, while readEnclosure fills an image, audio
 * or video URL according to a media type. All these methods share one parser cursor, so each must
 * leave it on the end tag of the element it consumed.
 */
package com.calravel.model.rbm.impl;

import android.util.Log;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Optional;
import com.annimon.stream.function.ThrowableFunction;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.net.MediaType;
import com.calravel.commons.lang.LangUtils;
import com.calravel.model.rbm.data.Network;
import com.calravel.model.rbm.data.Program;
import com.calravel.model.rbm.data.Segment;
import com.calravel.utils.TimeUtils;

import java.io.IOException;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class SegmentParser {
    private static final String TAG = SegmentParser.class.getSimpleName();


    /**
     * Moves from the document start to the root segments tag and then to its first child tag.
     * Segments are collected until the cursor stops on a segment start tag, for example at the
     * closing segments tag. A parse error caught here is logged and turns into an empty list, not
     * a partial one.
     */
    static List<Segment> readSearchResults(XmlPullParser parser) throws IOException {
        try {
            final List<Segment> segments = new ArrayList<>();
            parser.require(XmlPullParser.START_DOCUMENT, null, null);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "segments");
            parser.nextTag();
            Iterables.addAll(segments, asIterable(parser, "segment", SegmentParser::readSegment));
            return segments;
        } catch (XmlPullParserException e) {
            Log.w(TAG, "Can't read search results: " + e.getMessage());
            return Collections.emptyList();
        }
    }

    @SuppressWarnings("SimplifyStreamApiCallChains")
    static Segment readSegment(final XmlPullParser parser) throws XmlPullParserException, IOException, ParseException {
        parser.require(XmlPullParser.START_TAG, null, "segment");
        final Segment segment = new Segment();
        // Each handled child is read up to its own end tag, so the next END_TAG this loop sees is
        // the one closing the segment.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "id":
                    segment.setId(LangUtils.parseIntegerQuietly(parser.nextText()));
                    continue;
                case "title":
                    segment.setTitle(parser.nextText());
                    continue;
                case "url":
                    segment.setUrl(parser.nextText());
                    continue;
                case "audio-url":
                    segment.setAudioUrl(parser.nextText());
                    continue;
                // The ParsePosition overload of parse reports a mismatch without throwing
                // ParseException.
                case "air-date":
                    // An air-date that does not match the format leaves the segment without one.
                    segment.setAirDate(TimeUtils.getAirDateFormat().parse(parser.nextText(), new ParsePosition(0)));
                    continue;
                case "program":
                    segment.setProgram(readProgram(parser));
                    continue;
                case "thumbnail-url":
                    segment.setImageUrl(parser.nextText());
                    continue;
                case "enclosure":
                    readEnclosure(parser, segment);
                    continue;
                case "description":
                    segment.setSegmentDescription(parser.nextText());
                    continue;
            }
            // Reached only for names not matched above, because every matched case ends in
            // continue; skip drops the whole unknown subtree.
            skip(parser);
        }
        return segment;
    }

    @SuppressWarnings("SimplifyStreamApiCallChains")
    static Program readProgram(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "program");
        Program program = new Program();
        // The loop ends at the program end tag. Nested network elements are consumed by
        // readNetwork, and unknown elements are consumed by skip.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "id":
                    program.setId(LangUtils.parseIntegerQuietly(parser.nextText()));
                    break;
                case "title":
                    program.setTitle(parser.nextText());
                    break;
                case "url":
                    program.setUrl(parser.nextText());
                    break;
                case "network":
                    program.setNetwork(readNetwork(parser));
                    break;
                case "program-logo-header":
                    program.setProgramLogo(parser.nextText());
                    break;
                default:
                    skip(parser);
                    break;

            }
        }
        return program;
    }

    @SuppressWarnings("SimplifyStreamApiCallChains")
    static Network readNetwork(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "network");
        final Network network = new Network();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "id":
                    network.setId(LangUtils.parseIntegerQuietly(parser.nextText()));
                    break;
                case "logo-url":
                    network.setLogoUrl(parser.nextText());
                    break;
                case "name":
                    network.setName(parser.nextText());
                    break;
                case "url":
                    network.setUrl(parser.nextText());
                    break;
                default:
                    skip(parser);
                    break;

            }
        }
        return network;
    }

    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts open tags until the one we started on closes. For <a><b/></a> depth goes 1, 2 at
        // <b>, 1 at </b>, and 0 at </a>. The parser is left on the matching end tag, so the
        // caller's next() moves past it.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Without a non-empty url attribute nothing is stored and the element is skipped.
     */
    private static void readEnclosure(XmlPullParser parser, Segment result) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "enclosure");

        final Optional<String> url = nonEmptyString(parser.getAttributeValue(null, "url"));
        if (url.isEmpty()) {
            skip(parser);
            return;
        }
        // The explicit type attribute wins. Without one, the type is guessed from the URL's file
        // name, so a URL ending in .jpg usually gives image/jpeg. An unparsable type is logged and
        // treated like a missing one. If nothing is found, the result is ANY_TYPE, which matches
        // none of the branches below.
        MediaType type = nonEmptyString(parser.getAttributeValue(null, "type"))
                .or(() -> url.map(URLConnection::guessContentTypeFromName))
                .flatMap(raw -> Exceptional.of(() -> MediaType.parse(raw))
                        .ifException(e -> Log.e(TAG, "Can't parse mime-type = [" + raw + "]"))
                        .getOptional())
                .orElse(MediaType.ANY_TYPE);

        // An enclosure URL overwrites any image or audio URL set earlier from thumbnail-url or
        // audio-url, so the later of the two elements wins.
        if (type.is(MediaType.ANY_IMAGE_TYPE)) {
            result.setImageUrl(url.get());
        } else if (type.is(MediaType.ANY_AUDIO_TYPE)) {
            result.setAudioUrl(url.get());
        } else if (type.is(MediaType.ANY_VIDEO_TYPE)) {
            result.setVideoUrl(url.get());
        } else {
            Log.w(TAG, "readEnclosure: can't guess what to do with type: " + type);
        }

        // Expects an empty enclosure element. nextTag lands on its end tag, which lets the
        // caller's loop carry on.
        parser.nextTag();
    }

    /**
     * Every iterator of the returned Iterable shares the same parser, so iterating a second time
     * continues from the current position and does not restart. hasNext only inspects the current
     * event. next() parses one element and advances to the following tag. Checked exceptions are
     * passed to LangUtils.throwUnchecked.
     */
    static <T> Iterable<T> asIterable(XmlPullParser scanner, String name, ThrowableFunction<XmlPullParser, T, ?> parser) {
        return () -> new Iterator<T>() {
            @Override
            public boolean hasNext() {
                try {
                    return scanner.getEventType() == XmlPullParser.START_TAG && name.equalsIgnoreCase(scanner.getName());
                } catch (XmlPullParserException e) {
                    return LangUtils.throwUnchecked(e);
                }
            }

            @Override
            public T next() {
                try {
                    T result = parser.apply(scanner);
                    scanner.nextTag();
                    return result;
                } catch (Throwable e) {
                    return LangUtils.throwUnchecked(e);
                }
            }
        };
    }

    /**
     * Maps both null and the empty string to an empty Optional, so a missing attribute and an
     * attribute written as url="" are handled the same way.
     */
    private static Optional<String> nonEmptyString(String value) {
        return Optional.ofNullable(Strings.emptyToNull(value));
    }
}
