/*
 * Feeds an ExpandableListView with news groups, each a NewsFeedModel whose segments list supplies
 * the child rows. A child row shows the segment title rendered from HTML and its short
 * description. It also shows a speaker icon when an audio URL exists and a thumbnail loaded
 * through Universal Image Loader from a resized image URL. Group headers show the model's title
 * and an optional arrow, or an empty layout when isGroupViewHidden is set. Every group is expanded
 * as its header is bound.
 */
package com.calravel.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calravel.R;
import com.calravel.model.rbm.data.Segment;
import com.calravel.utils.Resizer;

import java.util.ArrayList;

public class ExpandedNewsAdapter  extends BaseExpandableListAdapter {
    
    public static final int IMAGE_WIDTH = 200;
    public static final int IMAGE_HEIGHT = 200;
    
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * A private copy of the caller's list, so adding to or removing from the caller's list
     * afterwards does not change what the adapter shows.
     */
    private ArrayList<NewsFeedModel> mData;
    private DisplayImageOptions displayOptions;
    /**
     * Read on every getGroupView call. It takes effect only once the list rebinds its headers.
     */
    public boolean isGroupViewHidden;

        
    public ArrayList<NewsFeedModel> getData() {
        return mData;
    }
    
    /**
     * Built on first use and reused afterwards. A null or empty URI and a failed load both show
     * no_image. Recycled views are cleared before loading, so an old thumbnail does not flash in a
     * reused row. Images fade in over 500 ms and are cached in memory and on disc.
     */
    private DisplayImageOptions getDisplayOptions() {
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.no_image)
                    .showImageOnFail(R.drawable.no_image)
                    .resetViewBeforeLoading(true)
                    .displayer(new FadeInBitmapDisplayer(500))
                    .cacheOnDisc(true)
                    .cacheInMemory(true)
                    .build();
        }
        return displayOptions;
    }
    
    public ExpandedNewsAdapter(Context mContext, ArrayList<NewsFeedModel> objects) {
        super();
        this.mContext = mContext;
        this.mData = new ArrayList<NewsFeedModel>(objects);
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Swaps in a copy of the new list without notifying the list view, so callers need to call
     * notifyDataSetChanged for the change to appear.
     */
    public void setNewsFeeds(ArrayList<NewsFeedModel> newsFeeds){
        this.mData = new ArrayList<NewsFeedModel>(newsFeeds);
    }

    /**
     * Paints the image view with a loading background while a request runs and resets it to
     * transparent when the request finishes, fails or is cancelled.
     */
    ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if(view != null){
                view.setBackgroundColor(view.getResources().getColor(
                        R.color.image_loading_bg));
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if(view != null){
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if(view != null){
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if(view != null){
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    };

    private boolean isArrowShowed;


    public void setArrowShowed(boolean isArrowShowed) {
       this.isArrowShowed = isArrowShowed;
       // Forces the headers to be rebound so the arrow visibility updates at once.
       this.notifyDataSetChanged();
    }

    
    /**
     * ViewHolder that stores children of each row.
     */
    public class NewsRowHolder {
        Segment segments;
        View view;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Out-of-range positions yield null and do not throw.
        if (groupPosition < mData.size() && childPosition < mData.get(groupPosition).segments.size()) {
            return mData.get(groupPosition).segments.get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Holds recycled views.
        NewsRowHolder holder;
        
        // Create or recycle the row.
        if (convertView == null) {
            // The holder is stored as the view's tag, so a recycled convertView gives back its
            // holder through getTag.
            holder = new NewsRowHolder();
            holder.view = mInflater.inflate(R.layout.item_news_row, parent, false);
            holder.view.setTag(holder);
        } else {
            holder = (NewsRowHolder) convertView.getTag();
        }
        
        // When the position is out of range the row is returned without being rebound. A recycled
        // row then keeps whatever it showed before.
        if (groupPosition < mData.size() && childPosition < mData.get(groupPosition).segments.size()) {
            final Segment segment = mData.get(groupPosition).segments.get(childPosition);
            
            TextView newsTitle = holder.view.findViewById(R.id.newsTitle);
            TextView newsSubTitle = holder.view.findViewById(R.id.newsSubTitle);
            ImageView speakerIcon = holder.view.findViewById(R.id.speakerIcon);
            
            newsTitle.setText(Html.fromHtml(segment.getTitle()));
            newsSubTitle.setText(segment.getShortDescription());
            
            String audioUrl = segment.getAudioUrl();
            // Both a null and an empty audio URL hide the icon. INVISIBLE, unlike GONE, keeps the
            // row layout the same in both cases.
            if(audioUrl != null && audioUrl.length() > 0){
                speakerIcon.setVisibility(View.VISIBLE);
            }
            else {
                speakerIcon.setVisibility(View.INVISIBLE);
            }
            
            // Requests a 200 by 200 version of the segment image.
            String url = Resizer.getResizedImageUrl(IMAGE_WIDTH, IMAGE_HEIGHT, 100, Resizer.ImageJustify.NONE, segment.getImageUrl());
            
            ImageView newsThumbnail = holder.view.findViewById(R.id.newsThumbnail);            
            ImageLoader.getInstance().displayImage(url, newsThumbnail, getDisplayOptions(), imageLoadingListener);
        }
        return holder.view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for a group index past the end or a group whose segments list is null.
        if (groupPosition < mData.size() && mData != null && mData.get(groupPosition).segments != null) {
            return mData.get(groupPosition).segments.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition < mData.size()) {
            return mData.get(groupPosition);
        }
        return 0;
    }

    @Override
    public int getGroupCount() {
	return mData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ((ExpandableListView) parent).expandGroup(groupPosition);
        View rowView;
        // A fresh header is inflated on each call and convertView is ignored, so the arrow and
        // title are always set on a new view.
        if(isGroupViewHidden){
            rowView = mInflater.inflate(R.layout.empty_view, parent, false);
        }
        else {
            rowView = mInflater.inflate(R.layout.item_news_header, parent, false);
            if (!isArrowShowed) {
                rowView.findViewById(R.id.arrowTextView).setVisibility(View.GONE);
            }
            else {
                rowView.findViewById(R.id.arrowTextView).setVisibility(View.VISIBLE);
            }

            if (groupPosition < mData.size()) {
                final TextView title = rowView.findViewById(R.id.rowTitle);
                title.setText(mData.get(groupPosition).title);
            }
        }
        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        // IDs here are just positions, taken from getGroupId and getChildId.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
