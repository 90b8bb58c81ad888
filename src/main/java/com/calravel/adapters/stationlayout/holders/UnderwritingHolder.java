/*
 * Shows the underwriting for one station layout in a web view row and refreshes it periodically
 * while the row is attached to a window. update loads it for the bound layout without forcing a
 * refresh; attaching schedules mViewUpdater at the station's refresh delay to reload it with
 * forceRefresh set, and detaching cancels that schedule.
 */
package com.calravel.adapters.stationlayout.holders;

import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.calravel.App;
import com.calravel.R;
import com.calravel.adapters.stationlayout.Holder;
import com.calravel.adapters.stationlayout.HolderContext;
import com.calravel.adapters.stationlayout.ListItem;
import com.calravel.commons.android.app.Scheduler;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.StationLayout;
import com.calravel.model.rbm.data.StationLayouts;
import com.calravel.model.rbm.data.Underwriting;
import com.calravel.view.UnderwritingWebView;

public class UnderwritingHolder extends Holder {

    private static final String TAG = UnderwritingHolder.class.getName();
    final UnderwritingWebView mAdView;
    final Station mStation;
    StationLayout stationLayout;

    public UnderwritingHolder(ViewGroup container, HolderContext context) {
        super(R.layout.item_live_underwriting, container);
        // The inflated root view must itself be the UnderwritingWebView, because it is cast
        // directly.
        mAdView = (UnderwritingWebView) itemView;
        mStation = context.station;
    }

    @Override
    public void update(ListItem<StationLayout> holder) {
        stationLayout = holder.value;
        setUnderwriting(false);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    @Override
    protected void onAttachedToWindow() {
        setupScheduler();
    }

    @Override
    protected void onDetachedFromWindow() {
        Scheduler.getDefault().cancel(mViewUpdater);
    }

    private void setupScheduler() {
        long refreshTimeoutMillis = mStation.getRefreshUnderwritingDelayMillis();
        // A zero or negative delay disables periodic refresh.
        if (refreshTimeoutMillis > 0) {
            Scheduler.getDefault().schedulePeriodically(itemView.getContext(), mViewUpdater, mViewUpdater, refreshTimeoutMillis, refreshTimeoutMillis);
        }
    }

    /**
     * Updates view with underwriting info.
     */
    @MainThread
    private void setUnderwriting(boolean forceRefresh) {
        Underwriting underwriting = App.ctx().model().getUnderwriting(mStation, stationLayout);
        mAdView.setUnderwriting(underwriting, StationLayouts.getNameForAnalytic(stationLayout), forceRefresh);
    }

    /**
     * Reads stationLayout when it runs, so every refresh uses the layout from the latest update.
     */
    private final Runnable mViewUpdater = () -> setUnderwriting(true);
}
