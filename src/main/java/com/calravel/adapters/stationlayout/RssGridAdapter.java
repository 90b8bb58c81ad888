/*
 * Binds one RSS row's segment summaries to tiles inflated from item_live_tile, sizing each tile
 * from the station layout when its holder is created. Binding sets the title, shows or hides the
 * audio and video marks, and loads the image through ImageLoader. It also sets a click that looks
 * up the full segment from the app model. The segment list is kept as passed in.
 */
package com.calravel.adapters.stationlayout;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.SegmentDetailsActivity;
import com.calravel.commons.android.util.Ui;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.StationLayout;
import com.calravel.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Tiles of an RSS row, each the layout's size (full column width when the layout fits the width).
 * A tapped tile opens its segment's details, or the browser for a link such as an ad.
 */
public class RssGridAdapter extends RecyclerView.Adapter<RssGridAdapter.TileHolder> {
    private static final String TAG = RssGridAdapter.class.getSimpleName();

    private final Context mContext;
    private final StationLayout mLayout;
    private final List<Segment.ShortInfo> mSegments;

    public RssGridAdapter(Context context, StationLayout layout, List<Segment.ShortInfo> segments) {
        mContext = context;
        mLayout = layout;
        mSegments = segments;
    }

    @NonNull
    @Override
    public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_live_tile, parent, false);
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // Every tile shares mLayout, so sizing once per created holder is enough. A fit-width
        // layout makes the tile span the parent; otherwise the float width is cast to int, so
        // 180.7 becomes 180 px.
        params.width = mLayout.isFitWidth() ? ViewGroup.LayoutParams.MATCH_PARENT : (int) mLayout.getLayoutWidth();
        params.height = (int) mLayout.getLayoutHeight();
        return new TileHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TileHolder holder, int position) {
        final Segment.ShortInfo info = mSegments.get(position);
        holder.title.setText(info.getTitle());
        Ui.setDisplaying(holder.audio, info.hasAudio());
        Ui.setDisplaying(holder.video, info.hasVideo());
        ImageLoader.getInstance().displayImage(info.getImageUrl(), holder.image);
        // The listener captures this position's info, so a recycled holder that is bound again
        // gets the new tile's listener.
        holder.itemView.setOnClickListener(v -> open(info));
    }

    @Override
    public int getItemCount() {
        return mSegments.size();
    }

    /**
     * A tile holds only a summary; the full segment is looked up on tap, and its display method
     * chooses between the browser and the details screen.
     */
    private void open(Segment.ShortInfo info) {
        final Segment segment = App.ctx().model().getSegment(info);
        if (segment == null) {
            // Its cache record has expired and been cleared.
            LogUtils.w(TAG, "Segment is no longer cached: " + info.getTitle());
        } else if (segment.getDisplayMethod() == Segment.DisplayMethod.IN_BROWSER_LINK) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(segment.getUrl())));
        } else {
            SegmentDetailsActivity.start(mContext, segment, mLayout);
        }
    }

    /**
     * Finds the tile's child views once, when the holder is created, so binding never searches the
     * view tree.
     */
    static class TileHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final View audio;
        final View video;

        TileHolder(View view) {
            super(view);
            image = Ui.find(view, R.id.tile_image);
            title = Ui.find(view, R.id.tile_title);
            audio = Ui.find(view, R.id.tile_audio);
            video = Ui.find(view, R.id.tile_video);
        }
    }
}
