package com.calravel.player.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class YoutubeTest {
    @Test
    public void findsTheIdInTheUsualUrlFormsOnly() {
        String id = "dQw4w9WgXcQ";
        for (String url : new String[]{"https://www.youtube.com/watch?v=" + id, "http://m.youtube.com/watch?feature=share&v=" + id + "&t=4",
                "https://youtu.be/" + id + "?t=1", "youtube.com/embed/" + id, "https://www.youtube-nocookie.com/embed/" + id,
                "https://www.youtube.com/v/" + id, "https://youtube.com/shorts/" + id}) {
            assertEquals(url, id, Youtube.findYoutubeId(url));
        }
        assertNull(Youtube.findYoutubeId("https://www.youtube.com/channel/UCabcdefghijk"));
        assertNull(Youtube.findYoutubeId("https://example.org/watch?v=" + id));
        assertNull(Youtube.findYoutubeId("https://youtu.be/short"));
        assertNull(Youtube.findYoutubeId(null));
    }
}
