/*
 * Shows a station layout's list of short segment infos as a RecyclerView grid inside a list row,
 * with a progress bar shown until the data is present. update reads the row's RssGridState, draws
 * the grid at once when data is present or sizes a placeholder otherwise, and then restores the
 * saved scroll position. accept takes a segment list and redraws the grid with a fade-in. showGrid
 * picks either a vertical fit-width grid or a sideways-scrolling grid. When the layout has a
 * positive autoscroll delay and touch accessibility is off, it starts a Handler that steps the
 * grid sideways until the hosting activity stops, while the scroll listener writes the first
 * visible position and offset back into the shared state.
 */
package com.calravel.adapters.stationlayout.holders;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.adapters.stationlayout.Holder;
import com.calravel.adapters.stationlayout.HolderContext;
import com.calravel.adapters.stationlayout.ListItem;
import com.calravel.adapters.stationlayout.RssGridAdapter;
import com.calravel.adapters.stationlayout.RssGridState;
import com.calravel.async.AsyncExtra;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.app.DefaultActivityLifecycleCallbacks;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.func.Consumer;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.lang.MathUtils;
import com.calravel.messaging.GoogleServices;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.StationLayout;
import com.calravel.utils.LogUtils;
import com.calravel.utils.TimeUtils;

import java.util.Collections;
import java.util.List;

public class RssHolder extends Holder implements Consumer<List<Segment.ShortInfo>>, DefaultActivityLifecycleCallbacks {
    static final String TAG = RssHolder.class.getSimpleName();
    private final Context mContext;
    private final RecyclerView mGridView;
    private final ProgressBar mProgressBar;
    /**
     * Handler created in the instance initializer; with no Looper argument it binds to the thread
     * constructing the holder, and its messages drive the repeated scroll steps.
     */
    final private Autoscroll autoscroll;

    {
        this.autoscroll = new Autoscroll();
    }

    /**
     * State of the bound row, set in update and read by the scroll listener and
     * animatedUpdateWith, so both rely on update having run first.
     */
    RssGridState mState;

    public RssHolder(ViewGroup container, HolderContext hc) {
        super(R.layout.item_live_rss, container);
        mContext = container.getContext();
        mProgressBar = Ui.find(itemView, R.id.progress_bar);
        mGridView = Ui.find(itemView, R.id.newsGridView);
        mGridView.addOnScrollListener(onScrollListener);
        // Starts as a one-span horizontal grid; showGrid later resets orientation and span count
        // to suit the layout.
        mGridView.setLayoutManager(new GridLayoutManager(mContext, 1, RecyclerView.HORIZONTAL, false));
        mGridView.setVerticalScrollBarEnabled(false);
    }

    final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            final LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
            final int position = layoutManager.findFirstVisibleItemPosition();
            // Left edge of the first attached child, negative when that item is partly scrolled
            // off; with no attached children nothing is recorded.
            final View item = layoutManager.getChildAt(0);

            if (item == null) {
                return;
            }

            final int scrollDx = item.getLeft();
            LogUtils.v(TAG, "#onScrollStateChanged"
                    + ",position = [" + position + "]"
                    + ", scrollDx = [" + scrollDx + "]");
            // Stored so that update can pass the position and offset to scrollToPositionWithOffset
            // when this row is bound again.
            mState.scrollDx = scrollDx;
            mState.position = position;
        }
    };

    @Override
    public void update(final ListItem<StationLayout> holder) {
        final StationLayout layout = holder.value;
        final RssGridState newState = (RssGridState) holder.getExtra();
        // When requestData reports data, the grid is drawn now; otherwise only a placeholder is
        // shown in this call.
        final boolean hasData = newState.requestData();
        // This holder is passed as the Consumer argument; its accept method takes a segment list
        // and redraws the grid.
        mState = (RssGridState) AsyncExtra.refresh(mState, newState, this);
        if (hasData) {
            List<Segment.ShortInfo> segments = (List) newState.getData();
            // A null or empty list becomes an empty list, so the adapter always receives a
            // non-null list.
            showGrid(layout, LangUtils.isEmpty(segments) ? Collections.<Segment.ShortInfo>emptyList() : segments);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the grid's space, and the height set below matches
            // the expected grid: one layout height for fit-width layouts, or layout height times
            // vertical count otherwise.
            mGridView.setVisibility(View.INVISIBLE);
            mGridView.getLayoutParams().height = layout.isFitWidth()
                    ? (int) layout.getLayoutHeight()
                    : (int) (layout.getLayoutHeight() * layout.getVerticalCount());
        }

        GridLayoutManager gridLayoutManager = (GridLayoutManager) mGridView.getLayoutManager();
        // Restores the position and offset from the incoming state in both the data and the
        // placeholder case.
        gridLayoutManager.scrollToPositionWithOffset(newState.position, newState.scrollDx);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Stop events of other activities are ignored; only the activity hosting this row stops
        // autoscroll and drops the callback registration.
        if (activity == itemView.getContext()) {
            autoscroll.stop();
            App.ctx().unregisterActivityLifecycleCallbacks(this);
        }
    }

    private void updLayoutManager(StationLayout layout, List<Segment.ShortInfo> segments) {
        if (layout.isFitWidth()) {
            updLayoutManagerFitWidth(layout, segments.size());
        } else {
            updLayoutManagerScroll(layout);
        }
    }

    private void updLayoutManagerFitWidth(StationLayout layout, int segmentCount) {
        mGridView.setHorizontalScrollBarEnabled(false);
        float layoutHeight = layout.getLayoutHeight();
        float layoutWidth = layout.getLayoutWidth();
        int maxRow = layout.getVerticalCount();

        DisplayMetrics displayMetrics = Ctx.res().getDisplayMetrics();
        int displayWidth = displayMetrics.widthPixels;

        // With a fit-width display style each item takes the full display width, so cols becomes
        // 1.
        float itemWidth = (layout.getDisplayStyle().isFitWidth()) ? displayWidth : layoutWidth;
        // Example: a 1080 px wide display and 360 px items give 3 columns; with only 2 segments
        // the check below lowers cols to 2, while an empty list keeps the computed value.
        int cols = (int) (displayWidth / itemWidth);
        if (segmentCount > 0 && segmentCount < cols) {
            cols = segmentCount;
        }

        // Rows are rounded up and capped at the vertical count: 7 segments in 3 columns need 3
        // rows, cut to 2 when the layout allows 2; 0 segments give 0 rows.
        int rows = (int) Math.ceil(segmentCount / ((float) cols));
        if (rows > maxRow) {
            rows = maxRow;
        }
        // Adds a small extra of rows / 3.5 dp, converted to pixels, on top of rows times the
        // layout height.
        float height = rows * layoutHeight + Ui.dp2px(mContext, (rows / 3.5f));
        mGridView.getLayoutParams().height = (int) height;
        GridLayoutManager gridLayoutManager = ((GridLayoutManager) mGridView.getLayoutManager());
        gridLayoutManager.setReverseLayout(false);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        gridLayoutManager.setSpanCount(cols);
    }

    private void updLayoutManagerScroll(StationLayout layout) {
        mGridView.setHorizontalScrollBarEnabled(true);

        float layoutHeight = layout.getLayoutHeight();
        int verticalCount = layout.getVerticalCount();
        // Scrolling mode uses verticalCount as the span count of a horizontal grid, so items stack
        // in that many rows and scroll sideways.
        mGridView.getLayoutParams().height = (int) (layoutHeight * verticalCount);
        GridLayoutManager layoutManager = ((GridLayoutManager) mGridView.getLayoutManager());
        layoutManager.setReverseLayout(false);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        layoutManager.setSpanCount(verticalCount);
    }

    @Override
    public void accept(List<Segment.ShortInfo> segments) {
        // Null and empty lists both draw an empty grid; a null list is also reported as a
        // non-fatal error.
        if (LangUtils.isNotEmpty(segments)) {
            animatedUpdateWith(segments);
        } else {
            animatedUpdateWith(Collections.<Segment.ShortInfo>emptyList());
        }
        if (segments == null) {
            GoogleServices.reportCrash(LangUtils.error("Possible NPE."));
        }
    }

    public void animatedUpdateWith(List<Segment.ShortInfo> segments) {
        Context context = mGridView.getContext();
        mGridView.setFocusable(false);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
        anim.reset();
        mGridView.startAnimation(anim);
        // Uses the layout kept in mState, so update must have set mState before this runs.
        showGrid(mState.stationLayout, segments);
    }

    private void showGrid(StationLayout layout, List<Segment.ShortInfo> segments) {
        Context context = mGridView.getContext();
        mProgressBar.setVisibility(View.GONE);
        mGridView.setVisibility(View.VISIBLE);

        updLayoutManager(layout, segments);
        // A new adapter is built on every call instead of updating the previous one.
        RssGridAdapter rssGridAdapter = new RssGridAdapter(context, layout, segments);
        mGridView.setAdapter(rssGridAdapter);

        // check autoscroll setting
        int autoscrollDelay = (int) TimeUtils.seconds(MathUtils.optNonNegative(layout.getAutoscrollDelay()));
        // Any running cycle is stopped first so rebinding never leaves two scroll loops scheduled.
        autoscroll.stop();
        if (autoscrollDelay > 0 && !App.isAccessibilityWithTouchEnabled()) {
            autoscroll.start(autoscrollDelay);
            // Unregistering before registering leaves at most one lifecycle registration for this
            // holder however often showGrid runs.
            App.ctx().unregisterActivityLifecycleCallbacks(this);
            App.ctx().registerActivityLifecycleCallbacks(this);
        }

    }


    void scrollSegments() {
        if (mGridView != null) {
            // Deferred to the view's message queue; a zero distance means no child is attached,
            // and the step is skipped.
            mGridView.post(() -> {
                int distance = getDistance();
                if (distance == 0) {
                    return;
                }
                RecyclerView rv = mGridView;
                if (rv == null) return;
                // Steps right while more content lies to the right; at the end it smooth-scrolls
                // back to the first item, so the cycle loops.
                if (rv.canScrollHorizontally(1)) {
                    rv.smoothScrollBy(distance, 0);
                } else {
                    rv.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * Returns the pixel distance for the next autoscroll step, measured from the first attached
     * child only.
     */
    private int getDistance() {
        int parentWidthPx = mGridView.getWidth();
        View segmentLayout = mGridView.getChildAt(0); //only for first
        if (segmentLayout == null) {
            return 0;
        }

        int childWidthPx = segmentLayout.getWidth();
        float childXPx = segmentLayout.getX();
        float childWidthCenterPx = childXPx + childWidthPx;

        float parentWidthCenterPx = parentWidthPx / 2f;
        float distCenterToChildPx = parentWidthCenterPx - childWidthCenterPx;
        float siblingDistPx = childWidthPx / 2f;

        // Example: grid 1000 px wide, child 300 px wide at x = -50: childWidthCenterPx = 250,
        // distCenterToChildPx = 500 - 250 = 250, 250 % 300 = 250, distPx = 150 - 250 = -100; a
        // non-positive result is raised by one child width to 200.
        int distPx = (int) (siblingDistPx - distCenterToChildPx % childWidthPx);
        return (distPx <= 0) ? distPx + childWidthPx : distPx;
    }

    private class Autoscroll extends Handler {
        private static final int MSG_AUTOSCROLL = 1;

        /**
         * Checked in handleMessage so a message already dispatched when stop runs does not
         * schedule another step.
         */
        private boolean stopped = true;

        void start(int autoscrollDelay) {
            stopped = false;
            // The delay is also stored in arg1 so every repeat can reuse it without other state.
            sendMessageDelayed(obtainMessage(MSG_AUTOSCROLL, autoscrollDelay, 0), autoscrollDelay);
        }

        void stop() {
            stopped = true;
            removeMessages(MSG_AUTOSCROLL);
        }

        @Override
        public void handleMessage(Message msg) {
            if (stopped) return;
            switch (msg.what) {
                case MSG_AUTOSCROLL:
                    scrollSegments();
                    // A copy is sent because the Looper recycles the dispatched message after
                    // handleMessage returns; the loop continues until stop clears the queue.
                    sendMessageDelayed(Message.obtain(msg), msg.arg1);
                    break;
            }
        }
    }
}
