/*
 * Supplies a RecyclerView adapter for one news feed. Row 0 shows the layout's header title, and
 * each later row shows the article one place earlier in the list. Binding fills the title, summary
 * and image, and makes the row open that article's segment details.
 */
package com.calravel.pra.rivers;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.SegmentDetailsActivity;
import com.calravel.commons.android.util.Ui;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.StationLayout;

import java.util.List;

/**
 * A news river: the articles of a feed under the layout's header title.
 */
public class NewsRiversView {

    /**
     * Rows for the layout's header and each article; a tapped article opens its own details.
     */
    public static RecyclerView.Adapter<?> getArticleAdapter(Activity activity, StationLayout layout, List<Segment.ShortInfo> articles) {
        // Only the header title is taken from the layout. The articles list is kept by reference,
        // so later changes to it show only after the adapter is notified.
        return new ArticleAdapter(activity, layout.getHeaderTitle(), articles);
    }

    private static class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ARTICLE = 1;
        private final Activity mActivity;
        private final String mHeaderTitle;
        private final List<Segment.ShortInfo> mArticles;

        ArticleAdapter(Activity activity, String headerTitle, List<Segment.ShortInfo> articles) {
            mActivity = activity;
            mHeaderTitle = headerTitle;
            mArticles = articles;
        }

        @Override
        public int getItemCount() {
            // One extra row for the header, so an empty list still shows the header; 3 articles
            // give a count of 4.
            return mArticles.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER : TYPE_ARTICLE;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The header layout's root must be the TextView itself, because binding casts itemView
            // straight to TextView.
            final int layoutId = viewType == TYPE_HEADER ? R.layout.item_river_header : R.layout.item_river_article;
            // An anonymous subclass is used because ViewHolder is abstract; child views are found
            // by id at each bind rather than kept in the holder.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final View view = holder.itemView;
            if (position == 0) {
                ((TextView) view).setText(Html.fromHtml(mHeaderTitle));
                return;
            }
            // Position 1 maps to the first article, and position n to index n - 1.
            final Segment.ShortInfo info = mArticles.get(position - 1);
            Ui.setText(view, R.id.river_article_title, Html.fromHtml(info.getTitle()));
            // Unlike the title, the summary is set as plain text without HTML parsing.
            Ui.setTextOrGone(view, R.id.river_article_summary, info.getSummary());
            ImageLoader.getInstance().displayImage(info.getImageUrl(), (ImageView) view.findViewById(R.id.river_article_image));
            // The listener is set again at each bind, so a recycled row opens its current article;
            // the full segment is looked up from the short info only when the row is tapped.
            view.setOnClickListener(v -> SegmentDetailsActivity.start(mActivity, App.ctx().model().getSegment(info)));
        }
    }
}
