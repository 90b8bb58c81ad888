/*
 * Checks how SbtMediaSource turns a stream URL into the URI to play: callers waiting on one
 * resolution, cancelling, and reading playlists served over HTTP. Waiting goes through
 * StartSupport.awaitCondition, which runs the paused main looper while the resolution goes on in
 * the background. The first test gives a plain .mp3 URL and expects it back unchanged. The second
 * serves .pls and .m3u bodies from a local server and expects the first entry of each.
 */
package com.calravel.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.calravel.StartSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SbtMediaSourceTest {
    private final List<String> told = new ArrayList<>();

    /**
     * Waits only until preparing stops, so it returns a source whether the resolution worked or
     * failed; the callback is a no-op and callers read the outcome from isPrepared and
     * getResolvedUri.
     */
    private static SbtMediaSource resolved(String url) {
        SbtMediaSource s = new SbtMediaSource(Uri.parse(url));
        s.prepare("", c -> { });
        StartSupport.awaitCondition("the resolution of " + url, () -> !s.isPreparing());
        return s;
    }

    @Test
    public void oneResolutionTellsEveryCallerAndCancelStartsOver() throws InterruptedException {
        SbtMediaSource s = new SbtMediaSource(Uri.parse("http://127.0.0.1:18080/a.mp3"));
        // Both prepare calls come before the resolution finishes, so the test expects one
        // resolution that tells both callers in call order.
        s.prepare("first", told::add);
        s.prepare("second", told::add);
        assertTrue(s.isPreparing());
        StartSupport.awaitCondition("the resolution", s::isPrepared);
        assertEquals(Arrays.asList("first", "second"), told);
        assertEquals("http://127.0.0.1:18080/a.mp3", s.getResolvedUri().get().toString());
        // The source is prepared by now, so this caller is told at once, before any looper run,
        // and told grows to 3 on this line.
        s.prepare("at once", told::add);
        assertEquals(3, told.size());

        s.cancel();
        assertFalse(s.isPrepared());
        // A prepare that is cancelled before it finishes must never call back: after 300 ms and a
        // main-looper run, told is still 3 and nothing is preparing.
        s.prepare("dropped", told::add);
        s.cancel();
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(3, told.size());
        assertFalse(s.isPreparing());
    }

    @Test
    public void playlistResolvesToItsFirstEntryAndAFailedOneStartsOver() throws Exception {
        // Port 0 lets the system pick a free port, read back into base. Paths ending in .pls get a
        // [playlist] body and all others an M3U body; paths starting with /missing get the body
        // with status 404.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            byte[] body = (path.endsWith(".pls") ? "[playlist]\nFile1=http://h/1.mp3\nFile2=http://h/2.mp3"
                    : "#EXTM3U\n#EXTINF:-1,Live\nhttp://h/3.mp3\nhttp://h/4.mp3").getBytes();
            x.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, body.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("http://h/1.mp3", resolved(base + "/live.pls").getResolvedUri().get().toString());
            // The query string must not stop the path from being read as M3U; the #EXTM3U and
            // #EXTINF lines are skipped, so the first URL line, 3.mp3, wins.
            assertEquals("http://h/3.mp3", resolved(base + "/live.m3u?x=1").getResolvedUri().get().toString());
            // A 404 ends the resolution without a URI and leaves the source unprepared.
            SbtMediaSource failed = resolved(base + "/missing.m3u");
            assertFalse(failed.isPrepared());
            assertFalse(failed.getResolvedUri().isPresent());
        } finally {
            server.stop(0);
        }
    }
}
