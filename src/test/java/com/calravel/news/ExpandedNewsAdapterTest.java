/*
 * Tests how ExpandedNewsAdapter binds feed group headers and segment child rows in an
 * ExpandableListView. One feed with two segments is bound. The header shows its title and arrow,
 * and it can be hidden. The rows show decoded titles, subtitles, a speaker icon for audio and a
 * placeholder thumbnail.
 */
package com.calravel.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.StartSupport;
import com.calravel.model.rbm.data.Segment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExpandedNewsAdapterTest {

    static { StartSupport.serviceUp(); }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void bindsFeedHeadersAndSegmentRows() {
        Segment played = new Segment();
        // The title carries an HTML entity and a tag, and the row must show it as plain text.
        played.setTitle("Rock &amp; <b>Roll</b>");
        played.setShortDescription("Tonight");
        played.setAudioUrl("a.mp3");
        Segment read = new Segment();
        read.setTitle("Quiet");
        NewsFeedModel feed = new NewsFeedModel();
        feed.title = "News";
        feed.segments = Arrays.asList(played, read);
        ExpandableListView list = new ExpandableListView(App.ctx());
        ExpandedNewsAdapter adapter = new ExpandedNewsAdapter(App.ctx(), new ArrayList<>(Arrays.asList(feed)));
        list.setAdapter(adapter);
        adapter.setArrowShowed(true);

        View header = adapter.getGroupView(0, false, null, list);
        assertEquals("News", text(header, R.id.rowTitle));
        assertEquals(View.VISIBLE, header.findViewById(R.id.arrowTextView).getVisibility());
        // Group 0 is expanded by this point.
        assertTrue(list.isGroupExpanded(0));
        adapter.isGroupViewHidden = true;
        // With isGroupViewHidden set, the header view no longer contains a title view.
        assertNull(adapter.getGroupView(0, true, null, list).findViewById(R.id.rowTitle));

        View row = adapter.getChildView(0, 0, false, null, list);
        assertEquals("Rock & Roll", text(row, R.id.newsTitle));
        assertEquals("Tonight", text(row, R.id.newsSubTitle));
        // The speaker icon shows for a segment with an audio URL.
        assertEquals(View.VISIBLE, row.findViewById(R.id.speakerIcon).getVisibility());
        // Passing the row back as the convertView reuses it, so the same view is rebound to the
        // second segment.
        assertSame(row, adapter.getChildView(0, 1, true, row, list));
        assertEquals("Quiet", text(row, R.id.newsTitle));
        // A segment without audio makes the icon invisible, not gone.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.speakerIcon).getVisibility());
        ImageView thumbnail = row.findViewById(R.id.newsThumbnail);
        // A segment without an image falls back to the no_image drawable.
        assertEquals(R.drawable.no_image, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
    }
}
