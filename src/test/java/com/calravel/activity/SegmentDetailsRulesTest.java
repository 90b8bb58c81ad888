package com.calravel.activity;

import android.content.Intent;

import com.calravel.model.rbm.data.ElementOverlay;
import com.calravel.model.rbm.data.Segment;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import stationservice.StationServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SegmentDetailsRulesTest {
    static {
        StationServiceStub.start();
    }

    private static final String OVERLAY = "https://station.radiobookmark.com/OnDemandIcons/Video_Play_Overlay.png";

    private static String article(String description, String videoUrl, String imageUrl) throws Exception {
        Segment segment = new Segment();
        segment.setSegmentDescription(description);
        segment.setVideoUrl(videoUrl);
        segment.setImageUrl(imageUrl);
        Method method = SegmentDetailsActivity.class.getDeclaredMethod("createHtmlWithTumbnail", Segment.class);
        method.setAccessible(true);
        return (String) method.invoke(null, segment);
    }

    @Test
    public void thumbnailLeadsTheArticleOrTheVideoTakesItsFirstImage() throws Exception {
        String video = SegmentDetailsActivity.createVideoBlock("v.mp4?a=1&b=2", "i.jpg");
        assertEquals(video + "<p>x</p>", article("<p>x</p>", "v.mp4?a=1&b=2", "i.jpg"));
        assertEquals(SegmentDetailsActivity.createImageBlock("i.jpg") + "<p>x</p>", article("<p>x</p>", null, "i.jpg"));
        assertEquals("<p>x</p>", article("<p>x</p>", "", ""));
        assertEquals("a" + video + "b<img src='c'>", article("a<img src='i'>b<img src='c'>", "v.mp4?a=1&b=2", "i.jpg"));
        String withOverlay = "<img src='i'><img src='" + OVERLAY + "'>";
        assertEquals(withOverlay, article(withOverlay, "v.mp4", "i.jpg"));
        assertEquals("<img src='i'>", article("<img src='i'>", null, "i.jpg"));
        assertTrue(video.startsWith("<p><a href=\"v.mp4?a=1&amp;b=2\">"));
    }

    @Test
    public void linkBlockLinksTheEscapedUrlInTheLinkColour() {
        assertFalse(SegmentDetailsActivity.linkBlock("").isPresent());
        assertFalse(SegmentDetailsActivity.linkBlock(null).isPresent());
        assertEquals("<p><a href=\"https://x.org/?a=1&amp;b=&quot;2&quot;\"><font color=\"#1565C0\">Visit the web page</font></a></p>",
                SegmentDetailsActivity.linkBlock("https://x.org/?a=1&b=\"2\"").get());
    }

    @Test
    public void launcherExtrasComeBackFromTheIntent() {
        Segment segment = new Segment();
        segment.setTitle("t");
        ArrayList<Segment> all = new ArrayList<>(Arrays.asList(segment, new Segment()));
        ElementOverlay overlay = new Gson().fromJson("{type: 'SelectDisplayMethod', value: 'InBrowserLink'}", ElementOverlay.class);
        new SegmentDetailsActivity.Launcher().title("Title").segment(segment).lastEpisodeFromProgrmaId(7)
                .allSegments(all).segmentIndex(1).parentName("News").elementOverlay(overlay).parentArt("art.png")
                .start(RuntimeEnvironment.getApplication(), Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SegmentDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());

        SegmentDetailsActivity.Launcher launcher = new SegmentDetailsActivity.Launcher().copyFrom(intent);
        assertEquals("Title", launcher.title());
        assertEquals("t", launcher.segment().getTitle());
        assertEquals(7, launcher.programId());
        assertEquals(all, launcher.allSegments());
        assertEquals(all, launcher.allSegments());
        assertEquals(1, launcher.segmentIndex());
        assertEquals("News", launcher.parentName());
        assertEquals(true, launcher.elementOverlay().isTypeSelectDisplayMathod());
        assertEquals("art.png", launcher.parentArt());
        // the list is handed over once: a second reader of the intent gets none
        assertNull(new SegmentDetailsActivity.Launcher().copyFrom(intent).allSegments());
    }
}
