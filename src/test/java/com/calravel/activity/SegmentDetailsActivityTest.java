package com.calravel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.StartSupport;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.StationLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stationservice.StationServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SegmentDetailsActivityTest {
    static {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        io.reactivex.plugins.RxJavaPlugins.setOnSingleAssembly(single -> single instanceof io.reactivex.internal.operators.single.SingleFromCallable ? single.doOnError(e -> { System.out.println("DBG single err " + Thread.currentThread().getName()); ((Throwable) e).printStackTrace(System.out); }) : single);
        StartSupport.serviceUp();
    }

    private Activity mHost;

    @Before
    public void completedStart() {
        long t0 = System.currentTimeMillis();
        App.ctx().getInitialization().subscribe(st -> System.out.println("DBG " + (System.currentTimeMillis() - t0) + " " + st), e -> System.out.println("DBG err " + e), () -> System.out.println("DBG done " + (System.currentTimeMillis() - t0)));
        StartSupport.awaitStartCompleted();
        App.ctx().model().getLiveStations();
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private SegmentDetailsActivity open() {
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        SegmentDetailsActivity activity = Robolectric.buildActivity(SegmentDetailsActivity.class, intent).setup().get();
        StartSupport.awaitCondition("the segment", () -> activity.getSegment() != null || activity.isFinishing());
        return activity;
    }

    private static WebView webView(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.contentRoot)).getChildAt(0);
    }

    private static Segment segment(String title, String url) {
        Segment segment = new Segment();
        segment.setTitle(title);
        segment.setUrl(url);
        return segment;
    }

    private static StationLayout layout(String headerTitle) {
        Station station = App.getStationsService().getStationInfo(101);
        for (StationLayout layout : station.getStationLayouts()) {
            if (headerTitle.equals(layout.getHeaderTitle())) return layout;
        }
        throw new AssertionError(headerTitle);
    }

    @Test
    public void showsTheWebPageUntilItHasLoaded() {
        String url = "https://radio.example.org/morning-report/3011";
        SegmentDetailsActivity.start(mHost, segment("Harbour bridge", url));
        SegmentDetailsActivity activity = open();
        WebView webView = webView(activity);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(App.getUserAgentAppFlavor()));
        View progress = activity.findViewById(R.id.progress_bar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void showsANewsTileAsAnArticleWhoseLinksOpenVideoYoutubeOrBrowser() {
        Segment segment = segment("Jazz &amp; blues", "https://radio.example.org/news/jazz-night");
        segment.setNewsFeed(true);
        segment.setSegmentDescription("<p>Rehearsal</p>");
        segment.setVideoUrl("https://radio.example.org/video/jazz.mp4");
        segment.setImageUrl("https://radio.example.org/images/jazz.jpg");
        segment.setAuthors(Arrays.asList("Ana Ruiz"));
        SegmentDetailsActivity.start(mHost, segment, layout("Local News"));
        SegmentDetailsActivity activity = open();
        assertEquals("Local News", activity.getSupportActionBar().getTitle().toString());

        WebView webView = webView(activity);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertEquals("https://radio.example.org", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(html, html.contains(">Jazz &amp; blues</div>") && html.contains("Ana Ruiz")
                && html.contains("<a href=\"https://radio.example.org/video/jazz.mp4\">")
                && html.contains("<p>Rehearsal</p><p><a href=\"https://radio.example.org/news/jazz-night\">"));

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, segment.getVideoUrl());
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(segment.getVideoUrl(), new VideoPlayerActivity.Launcher().copyFrom(video).videoPath());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://youtu.be/dQw4w9WgXcQ");
        assertEquals("vnd.youtube:dQw4w9WgXcQ", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/a");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/a", web.getParcelableExtra("urlKey").toString());
    }

    @Test
    public void showsARiverWithoutShareWhoseArticlesOpenTheirDetails() {
        Segment river = segment("Morning headlines", "http://127.0.0.1:18080/feeds/river.xml");
        river.setDisplayMethod(Segment.DisplayMethod.IN_NEWS_RIVER_LINK);
        SegmentDetailsActivity.start(mHost, river);
        SegmentDetailsActivity activity = open();
        ViewGroup root = activity.findViewById(R.id.contentRoot);
        StartSupport.awaitCondition("the river", () -> root.getChildCount() > 0);
        RecyclerView list = (RecyclerView) root.getChildAt(0);
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(4, adapter.getItemCount());
        assertTrue(!shadowOf(activity).getOptionsMenu().findItem(R.id.menu_share).isVisible());

        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        row.itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        Segment article = new SegmentDetailsActivity.Launcher().copyFrom(details).segment();
        assertEquals("Trains run late after signal fault", article.getTitle());
    }

    @Test
    public void listsTheStationsSharesAndBookmarksTheSegment() {
        SegmentDetailsActivity.start(mHost, segment("Frost expected tonight", "https://radio.example.org/news/frost"));
        SegmentDetailsActivity activity = open();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, dialog.getListView().getAdapter().getCount());
        assertEquals("Bookmark", dialog.getListView().getAdapter().getItem(0).toString());

        shadowOf(dialog).clickOnItem(0);
        StartSupport.awaitCondition("the bookmark", () -> !StationServiceStub.bookmarks().isEmpty());
        assertTrue(StationServiceStub.bookmarks().get(0).contains("Frost expected tonight"));
        StartSupport.awaitCondition("the toast", () -> "Bookmark saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void programIdShowsItsLatestEpisodeOfTheLastMonth() {
        SegmentDetailsActivity.start(mHost, 301, layout("Local News"));
        SegmentDetailsActivity activity = open();
        assertEquals("Harbour bridge reopens after repairs", activity.getSegment().getTitle());
    }

    @Test
    public void failureToLoadToastsAndCloses() {
        StationServiceStub.setDown(true);
        SegmentDetailsActivity.start(mHost, 301, layout("Local News"));
        SegmentDetailsActivity activity = open();
        StationServiceStub.reset();
        assertTrue(activity.isFinishing());
        assertEquals("Can't load this item", ShadowToast.getTextOfLatestToast());
    }
}
