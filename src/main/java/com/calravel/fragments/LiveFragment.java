/*
 * Shows the selected live station's layouts as a vertical list. The view is a bare RecyclerView;
 * once it exists, the station and its layouts are loaded on an io thread and the resulting adapter
 * is set on the main thread. The load runs from onViewCreated to onDestroyView, where it is
 * disposed so that a late result is never set on a destroyed view.
 */
package com.calravel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.adapters.stationlayout.StationLayoutAdapter;
import com.calravel.app.BaseFragment;
import com.calravel.model.Model;
import com.calravel.model.rbm.data.Station;
import com.calravel.utils.LogUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The Live screen: the selected live station's layouts, one row each.
 */
public class LiveFragment extends BaseFragment {
    private static final String TAG = LiveFragment.class.getSimpleName();

    private RecyclerView mList;
    private Disposable mLoading;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root must be a RecyclerView, since it is the fragment's whole view.
        mList = (RecyclerView) inflater.inflate(R.layout.fragment_live, container, false);
        mList.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return mList;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The station list may still have to be fetched, so the layouts are worked out off the
        // main thread.
        final Model model = App.ctx().model();
        // Errors are only logged, and the list then stays without an adapter; this includes a null
        // station, which fromCallable turns into an error.
        mLoading = Single.fromCallable(model::getLiveSelectedStation)
                .map(station -> new StationLayoutAdapter(station, model.getLiveStationLayouts(station)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mList::setAdapter, e -> LogUtils.e(TAG, "No live station layouts", e));
    }

    @Override
    public void onDestroyView() {
        // Disposing here drops a result that is still pending.
        mLoading.dispose();
        super.onDestroyView();
    }
}
