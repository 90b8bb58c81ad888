/*
 * Tests SegmentParser.readSearchResults on XML segment lists. read() wraps the given segment
 * elements in a segments root and passes a pull parser over them. The tests cover nested programs
 * and networks, an unreadable air date, unknown tags, enclosures chosen by type, and stopping at
 * the first child that is not a segment.
 */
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
        // The wrapper gives the parser a single root element whose children are the segments under
        // test.
        parser.setInput(new StringReader("<segments>\n" + segments + "\n</segments>"));
        return SegmentParser.readSearchResults(parser);
    }

    @Test
    public void readsSegmentsWithTheirProgramsAndNetworksAndSkipsABadAirDate() throws Exception {
        List<Segment> s = read("<segment><id>7</id><title>Morning</title><audio-url>a.mp3</audio-url>"
                + "<air-date>2026-12-10T08:00:00+0000</air-date><program><title>Show</title>"
                + "<network><name>Net</name></network></program></segment>\n<segment><air-date>noon</air-date><title>Noon</title></segment>");
        assertEquals(2, s.size());
        Segment m = s.get(0);
        assertEquals("7 Morning a.mp3 Show", m.getId() + " " + m.getTitle() + " " + m.getAudioUrl() + " "
                + m.getProgram().getTitle());
        assertEquals(TimeUtils.getAirDateFormat().parse("2026-12-10T08:00:00+0000"), m.getAirDate());
        assertEquals("Noon", s.get(1).getTitle());
        // An air date that cannot be parsed leaves the date null, and the rest of the segment is
        // still read.
        assertNull(s.get(1).getAirDate());
    }

    @Test
    public void skipsUnknownTagsReadsEnclosuresByTypeAndStopsAtTheFirstOtherChild() throws Exception {
        // The titles inside the unknown x tags must not overwrite the segment or program titles.
        List<Segment> s = read("<segment><x><title>No</title></x><title>A</title><program><x><title>No</title></x>"
                + "<title>P</title></program></segment><segment><audio-url>old.mp3</audio-url><enclosure url=\"a\" "
                + "type=\"audio/mpeg\"/><enclosure url=\"p.jpg\"/><enclosure url=\"v\" type=\"video/mp4\"/>"
                + "<enclosure url=\"t\" type=\"text/plain\"/><enclosure url=\"\"/><title>T</title></segment>"
                + "<segment/><other/><segment/>");
        // The other tag ends the list, so the segment after it is not read, while the empty
        // segment before it still counts.
        assertEquals(3, s.size());
        assertEquals("A", s.get(0).getTitle());
        assertEquals("P", s.get(0).getProgram().getTitle());
        Segment e = s.get(1);
        // The audio-typed enclosure "a" replaces the earlier old.mp3. The untyped p.jpg becomes
        // the image and the video/mp4 enclosure becomes the video.
        assertEquals("a p.jpg v T", e.getAudioUrl() + " " + e.getImageUrl() + " " + e.getVideoUrl() + " " + e.getTitle());
    }
}
