package com.calravel.model.rbm.impl;

import static org.junit.Assert.*;

import android.util.Xml;

import com.calravel.model.rbm.data.Segment;
import com.calravel.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SegmentParserTest {
    static { stationservice.StationServiceStub.start(); }

    private static List<Segment> read(String segments) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<segments>\n" + segments + "\n</segments>"));
        return SegmentParser.readSearchResults(parser);
    }

    @Test
    public void readsSegmentsWithTheirProgramsAndNetworks() throws Exception {
        List<Segment> s = read("<segment><id>7</id><title>Morning</title><audio-url>http://x/7.mp3</audio-url>"
                + "<air-date>2026-12-10T08:00:00+0000</air-date><thumbnail-url>http://x/7.png</thumbnail-url>"
                + "<program><id>3</id><title>Show</title><network><name>Net</name></network></program>"
                + "</segment>\n<segment><title>Evening</title></segment>");
        assertEquals(2, s.size());
        Segment first = s.get(0);
        assertEquals(7, (int) first.getId());
        assertEquals("Morning", first.getTitle());
        assertEquals("http://x/7.mp3", first.getAudioUrl());
        assertEquals("http://x/7.png", first.getImageUrl());
        assertEquals(TimeUtils.getAirDateFormat().parse("2026-12-10T08:00:00+0000"), first.getAirDate());
        assertEquals("Show", first.getProgram().getTitle());
        assertEquals("Net", first.getProgram().getNetwork().getName());
        assertEquals("Evening", s.get(1).getTitle());
    }

    @Test
    public void skipsUnknownTagsAndStopsAtTheFirstOtherChild() throws Exception {
        List<Segment> s = read("<segment><x><title>No</title></x><title>A</title><program><x><id>1</id></x>"
                + "<id>2</id></program></segment><other/><segment/>");
        assertEquals(1, s.size());
        assertEquals("A", s.get(0).getTitle());
        assertEquals(2, (int) s.get(0).getProgram().getId());
    }

    @Test
    public void enclosuresSetTheUrlOfTheirMediaType() throws Exception {
        List<Segment> s = read("<segment><audio-url>http://x/old.mp3</audio-url>"
                + "<enclosure url=\"http://x/a\" type=\"audio/mpeg\"/><enclosure url=\"http://x/p.jpg\"/>"
                + "<enclosure url=\"http://x/v\" type=\"video/mp4\"/><enclosure url=\"http://x/t\" type=\"text/plain\"/>"
                + "<enclosure url=\"\"/><title>T</title></segment><segment/>");
        assertEquals(2, s.size());
        assertEquals("http://x/a", s.get(0).getAudioUrl());
        assertEquals("http://x/p.jpg", s.get(0).getImageUrl());
        assertEquals("http://x/v", s.get(0).getVideoUrl());
        assertEquals("T", s.get(0).getTitle());
    }
}
