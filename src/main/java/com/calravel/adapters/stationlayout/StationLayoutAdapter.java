/*
 * Builds the item list once in the constructor, in the order of the given layouts, pairing each
 * RSS layout with an RssGridState and each underwriting layout with null. The view type is
 * computed from the layout type on every call, so the holder class chosen in onCreateViewHolder
 * always matches the item bound to it. Binding hands the whole ListItem to the holder's update,
 * and attach and detach events go to the holder's hooks. All holders share one HolderContext for
 * the station.
 */
package com.calravel.adapters.stationlayout;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calravel.adapters.stationlayout.holders.RssHolder;
import com.calravel.adapters.stationlayout.holders.UnderwritingHolder;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.StationLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The Live list: one row per station layout, an underwriting row for "Underwriting" layouts and
 * an RSS grid for the others. An RSS row's state lives here, so a rebound row keeps its data.
 */
public class StationLayoutAdapter extends RecyclerView.Adapter<Holder> {
    private static final int TYPE_RSS = 0;
    private static final int TYPE_UNDERWRITING = 1;

    private final HolderContext mContext;
    private final List<ListItem<StationLayout>> mItems = new ArrayList<>();

    public StationLayoutAdapter(Station station, List<StationLayout> layouts) {
        mContext = new HolderContext(station);
        for (StationLayout layout : layouts) {
            final boolean rss = getType(layout) == TYPE_RSS;
            mItems.add(new ListItem<>(layout, rss ? new RssGridState(station, layout) : null));
        }
    }

    private static int getType(StationLayout layout) {
        // Only the exact, case-sensitive string Underwriting picks the underwriting row; any other
        // type, null included, is an RSS row.
        return "Underwriting".equals(layout.getLayoutType()) ? TYPE_UNDERWRITING : TYPE_RSS;
    }

    @Override
    public int getItemViewType(int position) {
        return getType(mItems.get(position).value);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == TYPE_UNDERWRITING ? new UnderwritingHolder(parent, mContext) : new RssHolder(parent, mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.update(mItems.get(position));
    }

    @Override
    public void onViewAttachedToWindow(@NonNull Holder holder) {
        holder.onAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull Holder holder) {
        holder.onDetachedFromWindow();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
