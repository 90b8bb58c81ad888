/*
 * Checks how RssHolder sizes a fit-width news grid on a 320 by 470 dp mdpi screen. The grid helper
 * builds a StationLayout from JSON and gives the holder a RssGridState whose load() returns
 * made-up segments. It waits until the state has data, then reads the span count and layout height
 * of the newsGridView. The test compares those pairs across tile styles and item counts.
 */
package com.calravel.adapters.stationlayout.holders;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.StartSupport;
import com.calravel.adapters.stationlayout.HolderContext;
import com.calravel.adapters.stationlayout.ListItem;
import com.calravel.adapters.stationlayout.RssGridState;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.StationLayout;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class RssHolderTest {

    @BeforeClass
    public static void serviceUp() {
        StartSupport.serviceUp();
    }

    /** {columns, height px} of a fit-width grid of count segments. */
    private static int[] grid(String displayStyle, int count) {
        // Gson reads the lenient JSON with unquoted keys and single quotes, so only the display
        // style changes between calls.
        StationLayout layout = new Gson().fromJson("{fitWidth: true, displayStyle: {value: '" + displayStyle + "'}}", StationLayout.class);
        List<Segment.ShortInfo> segments = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // Each item is numbered from 1 ("Item 1", "Item 2", ...) and every other field is null
            // or false.
            segments.add(new Segment.ShortInfo(i, "Item " + i, null, false, false, null, false, null, null, null));
        }
        // Overriding load() means the state fetches nothing, so the grid depends only on count.
        RssGridState state = new RssGridState(null, layout) {
            @Override
            protected List<Segment.ShortInfo> load() {
                return segments;
            }
        };
        RssHolder holder = new RssHolder(new FrameLayout(App.ctx()), new HolderContext(null));
        holder.update(new ListItem<>(layout, state));
        // The data may arrive after update returns, so the span count and height are read only
        // once getData() is non-null.
        StartSupport.awaitCondition("the segments", () -> state.getData() != null);
        RecyclerView grid = holder.itemView.findViewById(R.id.newsGridView);
        return new int[]{((GridLayoutManager) grid.getLayoutManager()).getSpanCount(), grid.getLayoutParams().height};
    }

    @Test
    public void fitWidthGridFitsColumnsToTheScreenAndCapsRows() {
        // 120 x 90 px tiles, two across 320 px, at most two rows, plus rows / 3.5 dp.
        assertArrayEquals(new int[]{2, 181}, grid("small4x3", 3));
        // Seven items give the same 181 px as three, so the height stops growing after two rows.
        assertArrayEquals(new int[]{2, 181}, grid("small4x3", 7));
        // A single item shrinks the grid to one column and a 90 px row.
        assertArrayEquals(new int[]{1, 90}, grid("small4x3", 1));
        // With no items the grid keeps two columns but gets a height of 0.
        assertArrayEquals(new int[]{2, 0}, grid("small4x3", 0));
        // The 16:9 style gets a single column and 361 px for its two items.
        assertArrayEquals(new int[]{1, 361}, grid("fit16x9", 2));
    }
}
