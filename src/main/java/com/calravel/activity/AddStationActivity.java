/*
 * Loads the station list off the main thread when created and shows each station's name in a plain
 * ListView that fills the screen. A tap stores that station's id in settings, sets RESULT_OK and
 * finishes. A failed load logs the error, shows a toast and finishes without setting a result, so
 * the caller gets Android's default RESULT_CANCELED.
 */
package com.calravel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.configuration.SettingsProvider;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.impl.StationUtils;
import com.calravel.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Lists the stations the station service offers; picking one saves it as the user's station and
 * returns RESULT_OK.
 */
public class AddStationActivity extends BaseActivity {

    private static final String TAG = "AddStationActivity";

    private ListView mList;
    /**
     * onDestroy disposes this, so a load that finishes after the activity is gone never reaches
     * showStations or finish.
     */
    private Disposable mLoading;

    /**
     * A plain explicit intent with no extras; the result set on a pick only reaches a caller that
     * starts this intent for a result.
     */
    public static Intent getIntentSelectPrimaryStation(Context context) {
        return new Intent(context, AddStationActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Part of the start, like the splash: no child-security lock here.
        setChildSecurityCheckEnabled(false);
        setTitle(R.string.add_station_title);
        mList = new ListView(this);
        setContentView(mList);
        // getStations runs on an io thread, and its list or error comes back on the main thread,
        // where mList, the toast and finish may be touched.
        mLoading = Single.fromCallable(StationUtils::getStations)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showStations, e -> {
                    LogUtils.w(TAG, "Can't load stations", e);
                    App.toast(R.string.add_station_load_error);
                    finish();
                });
    }

    @Override
    protected void onDestroy() {
        mLoading.dispose();
        super.onDestroy();
    }

    /**
     * Names are added in the same order as stations, so a tapped row's position indexes straight
     * back into stations (row 2 maps to stations.get(2)).
     */
    private void showStations(List<Station> stations) {
        List<String> names = new ArrayList<>(stations.size());
        for (Station station : stations) {
            names.add(station.getName());
        }
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        mList.setOnItemClickListener((parent, view, position, id) -> {
            SettingsProvider.getInstance().setStationId(stations.get(position).getId());
            setResult(RESULT_OK);
            finish();
        });
    }
}
