/*
 * Exercises SegmentDetailsActivity, the screen for one segment, once the app's start has
 * completed. It covers web pages, generated article HTML and its link routing, audio play, news
 * rivers, playlists, share and bookmark, loading by program id, load failure, the video player's
 * launcher, and the static HTML builders. Each test starts the screen from a plain host activity
 * through one of its start methods. open then builds the activity from the intent queued on that
 * host and waits until it has a segment or is finishing. Before each test the media shadow learns
 * AUDIO's duration so playback can begin.
 */
package com.calravel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.StartSupport;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.StationLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import stationservice.StationServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.calravel.activity.SegmentDetailsActivity.createImageBlock;
import static com.calravel.activity.SegmentDetailsActivity.createVideoBlock;
import static com.calravel.activity.SegmentDetailsActivity.linkBlock;

@RunWith(RobolectricTestRunner.class)
public class SegmentDetailsActivityTest {
    static {
        // Runs when the class loads, so the station service is up before any test's start.
        StartSupport.serviceUp();
    }

    private static final String AUDIO = "https://radio.example.org/audio/a.mp3";
    private Activity mHost;

    @Before
    public void completedStart() {
        StartSupport.awaitStartCompleted();
        App.ctx().model().getLiveStations();
        // A bare Activity acts as the host whose started intents open reads.
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives AUDIO a 60 000 ms duration and no preparation delay, so the shadow player can
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    private SegmentDetailsActivity open() {
        // The start methods only queue an intent on mHost; the activity is built here from that
        // intent.
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        SegmentDetailsActivity activity = Robolectric.buildActivity(SegmentDetailsActivity.class, intent).setup().get();
        // Loading may finish later, so the wait ends when a segment is set or when the activity
        // gives up and finishes.
        StartSupport.awaitCondition("the segment", () -> activity.getSegment() != null || activity.isFinishing());
        return activity;
    }

    private static WebView webView(Activity activity) {
        // The content view is the first child of contentRoot: a WebView for pages and articles, a
        // RecyclerView for a river.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.contentRoot)).getChildAt(0);
    }

    private static Segment segment(String title, String url) {
        Segment segment = new Segment();
        segment.setTitle(title);
        segment.setUrl(url);
        return segment;
    }

    private static StationLayout localNews() {
        // The second layout of station 101, whose title the article test expects to be "Local
        // News".
        return App.getStationsService().getStationInfo(101).getStationLayouts().get(1);
    }

    private static String playLabel(Activity activity) {
        return ((Button) activity.findViewById(R.id.player_play_pause)).getText().toString();
    }

    @Test
    public void showsTheWebPageUntilItHasLoadedAndPlaysItsAudioAtOnce() {
        String url = "https://radio.example.org/morning-report/3011";
        // A plain segment loads its own URL, and the app's flavor is appended to the WebView's
        // user agent.
        Segment segment = segment("Harbour bridge", url);
        segment.setAudioUrl(AUDIO);
        SegmentDetailsActivity.start(mHost, segment);
        SegmentDetailsActivity activity = open();
        WebView webView = webView(activity);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(App.getUserAgentAppFlavor()));
        View progress = activity.findViewById(R.id.progress_bar);
        // The progress bar stays visible until the client reports the page finished.
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, progress.getVisibility());
        // Audio for a plain page started at launch, so the button already reads Pause.
        assertTrue(App.getAudioService().isPlaying());
        assertEquals("Pause", playLabel(activity));
    }

    @Test
    public void showsANewsTileAsAnArticleWhoseLinksOpenVideoYoutubeOrBrowser() {
        Segment segment = segment("Jazz &amp; blues", "https://radio.example.org/news/jazz-night");
        // A news-feed segment is shown as generated HTML loaded with the station's base URL rather
        // than its page URL.
        segment.setNewsFeed(true);
        segment.setAudioUrl(AUDIO);
        segment.setSegmentDescription("<p>Rehearsal</p>");
        segment.setVideoUrl("https://radio.example.org/video/jazz.mp4");
        segment.setAuthors(Arrays.asList("Ana Ruiz"));
        SegmentDetailsActivity.start(mHost, segment, localNews());
        SegmentDetailsActivity activity = open();
        assertEquals("Local News", activity.getSupportActionBar().getTitle().toString());
        WebView webView = webView(activity);
        assertEquals("https://radio.example.org", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // The title keeps its entity escaped, the author appears, the video is linked, and the
        // description is followed by a link to the segment's page.
        assertTrue(html, html.contains(">Jazz &amp; blues</div>") && html.contains("Ana Ruiz")
                && html.contains("<a href=\"https://radio.example.org/video/jazz.mp4\">")
                && html.contains("<p>Rehearsal</p><p><a href=\"https://radio.example.org/news/jazz-night\">"));

        // Links are routed by URL: the segment's video URL opens VideoPlayerActivity, a youtu.be
        // link becomes a vnd.youtube intent carrying the video id, and any other URL opens
        // WebActivity with it under urlKey.
        WebViewClient links = shadowOf(webView).getWebViewClient();
        links.shouldOverrideUrlLoading(webView, segment.getVideoUrl());
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(segment.getVideoUrl(), new VideoPlayerActivity.Launcher().copyFrom(video).videoPath());
        links.shouldOverrideUrlLoading(webView, "https://youtu.be/dQw4w9WgXcQ");
        assertEquals("vnd.youtube:dQw4w9WgXcQ", shadowOf(activity).getNextStartedActivity().getDataString());
        links.shouldOverrideUrlLoading(webView, "https://example.org/a");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/a", web.getParcelableExtra("urlKey").toString());

        // news audio waits for the play button
        assertFalse(App.getAudioService().isPlaying());
        // The click starts the audio and the label changes to Pause.
        activity.findViewById(R.id.player_play_pause).performClick();
        assertTrue(App.getAudioService().isPlaying());
        assertEquals("Pause", playLabel(activity));
    }

    @Test
    public void feedsRiverTileShowsARiverWithoutShareWhoseArticlesShowTheirAuthors() {
        // A full MainActivity is built so that its live list loads the feed through the station
        // service.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView live = main.findViewById(R.id.live_list);
        // Waits until the outer list has a row and that row's news grid has tiles.
        StartSupport.awaitCondition("the feed", () -> live.getChildCount() > 0
                && ((RecyclerView) live.getChildAt(0).findViewById(R.id.newsGridView)).getChildCount() > 0);
        RecyclerView grid = live.getChildAt(0).findViewById(R.id.newsGridView);
        // after the two selected items, the ad and "Council votes"
        RecyclerView.ViewHolder tile = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(4));
        // The tile is created and bound through the adapter directly, so it can be read and
        // clicked without any scrolling.
        grid.getAdapter().bindViewHolder(tile, 4);
        assertEquals("Morning headlines", ((TextView) tile.itemView.findViewById(R.id.tile_title)).getText().toString());
        tile.itemView.performClick();
        // Clicking the river tile queues the SegmentDetailsActivity intent on the main activity.
        Intent riverIntent = shadowOf(main).getNextStartedActivity();
        // the loads wait for the scheduler, so the menu is made before the segment is known
        SegmentDetailsActivity activity = StartSupport.withHeldIo(2,
                () -> Robolectric.buildActivity(SegmentDetailsActivity.class, riverIntent).setup().get());
        // Two held io rounds let the river's loads and the work that follows them finish, and the
        // share item stays hidden for a river.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_share).isVisible());
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.contentRoot)).getChildAt(0);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The river shows four rows, and row 1 is an article.
        assertEquals(4, adapter.getItemCount());
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        row.itemView.performClick();
        // The river screen becomes the host, so open builds the article it started.
        mHost = activity;
        SegmentDetailsActivity article = open();
        assertEquals("Trains run late after signal fault", article.getSegment().getTitle());
        String html = shadowOf(webView(article)).getLastLoadDataWithBaseURL().data;
        // Several authors are joined with ", ".
        assertTrue(html, html.contains("Ana Ruiz, Tom Baker"));
    }

    @Test
    public void aPlaylistMovingOnFromARiverPageTakesTheNextSegment() {
        // The river's audio is registered at 1000 ms, so its playback ends quickly and the
        // playlist has to move on.
        Segment river = segment("Morning headlines", "http://127.0.0.1:18080/feeds/none.xml");
        river.setDisplayMethod(Segment.DisplayMethod.IN_NEWS_RIVER_LINK);
        river.setAudioUrl("https://radio.example.org/audio/short.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(river.getAudioUrl()), new ShadowMediaPlayer.MediaInfo(1_000, 0));
        Segment next = segment("Harbour bridge", "https://radio.example.org/morning-report/3011");
        next.setAudioUrl(AUDIO);
        // startAllSegments opens the first of the list; the wait passes only once the screen shows
        // the second segment.
        SegmentDetailsActivity.startAllSegments(mHost, new ArrayList<>(Arrays.asList(river, next)), null);
        SegmentDetailsActivity activity = open();
        StartSupport.awaitCondition("the next segment", () -> "Harbour bridge".equals(activity.getSegment().getTitle()));
    }

    @Test
    public void listsTheStationsSharesAndBookmarksTheSegment() {
        Segment segment = segment("Frost expected tonight", "https://radio.example.org/news/frost");
        SegmentDetailsActivity.start(mHost, segment);
        SegmentDetailsActivity activity = open();
        // Share opens a list of five entries with Bookmark first; choosing it saves through the
        // station service and toasts when that succeeds.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, dialog.getListView().getAdapter().getCount());
        assertEquals("Bookmark", dialog.getListView().getAdapter().getItem(0).toString());
        shadowOf(dialog).clickOnItem(0);
        StartSupport.awaitCondition("the toast", () -> "Bookmark saved".equals(ShadowToast.getTextOfLatestToast()));
        // The service's first recorded bookmark contains the segment's title.
        assertTrue(StationServiceStub.bookmarks().get(0).contains("Frost expected tonight"));
    }

    @Test
    public void programIdShowsItsLatestEpisodeOfTheLastMonth() {
        // Given program id 301 and the local-news layout, the screen loads that program's latest
        // episode.
        SegmentDetailsActivity.start(mHost, 301, localNews());
        assertEquals("Harbour bridge reopens after repairs", open().getSegment().getTitle());
    }

    @Test
    public void failureToLoadToastsAndCloses() {
        // With the service down the load fails; the service is reset right after open, and the
        // activity must have finished and shown the toast.
        StationServiceStub.setDown(true);
        SegmentDetailsActivity.start(mHost, 301, localNews());
        SegmentDetailsActivity activity = open();
        StationServiceStub.reset();
        assertTrue(activity.isFinishing());
        assertEquals("Can't load this item", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoPlayerShowsTheSegmentsVideoTitleAndDescription() {
        Segment segment = segment("Jazz &amp; blues for $5", "https://radio.example.org/news/jazz-night");
        segment.setNewsFeed(true);
        segment.setSegmentDescription("<p>Rehearsal</p>");
        segment.setVideoUrl("https://radio.example.org/video/jazz.mp4");
        // The launcher built from the segment gives the player the decoded title, a share text
        // "Reading " plus the title, the description followed by the link label, and the video URL
        // to play.
        SegmentDetailsActivity.segmentVideoLauncher(segment).start(mHost);
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertEquals("Jazz & blues for $5", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
        assertEquals("Reading Jazz & blues for $5", intent.getStringExtra(App.keys.extra("SHARE_TEXT")));
        TextView description = player.findViewById(R.id.video_description);
        assertEquals("Rehearsal\n\nVisit the web page", description.getText().toString().trim());
        VideoView video = player.findViewById(R.id.video_view);
        assertEquals(segment.getVideoUrl(), shadowOf(video).getVideoURIString());
    }

    /**
     * createHtmlWithThumbnail is private and static, so it is reached by reflection and invoked
     * with a null receiver.
     */
    private static String article(String description, String videoUrl, String imageUrl) throws Exception {
        Segment segment = new Segment();
        segment.setSegmentDescription(description);
        segment.setVideoUrl(videoUrl);
        segment.setImageUrl(imageUrl);
        Method method = SegmentDetailsActivity.class.getDeclaredMethod("createHtmlWithThumbnail", Segment.class);
        method.setAccessible(true);
        return (String) method.invoke(null, segment);
    }

    @Test
    public void thumbnailLeadsTheArticleOrTheVideoTakesItsFirstImage() throws Exception {
        // With a video, the video block built from the video and image URLs leads the description;
        // with only an image, the image block leads it; empty video and image add nothing.
        String video = createVideoBlock("v.mp4?a=1&b=2", "i.jpg");
        assertEquals(video + "<p>x</p>", article("<p>x</p>", "v.mp4?a=1&b=2", "i.jpg"));
        assertEquals(createImageBlock("i.jpg") + "<p>x</p>", article("<p>x</p>", null, "i.jpg"));
        assertEquals("<p>x</p>", article("<p>x</p>", "", ""));
        // When the description already has images and there is a video, the first img tag is
        // replaced by the video block and later images stay.
        assertEquals("a" + video + "b<img src='c'>", article("a<img src='i'>b<img src='c'>", "v.mp4?a=1&b=2", "i.jpg"));
        String withOverlay = "<img src='i'><img src='https://station.radiobookmark.com/OnDemandIcons/Video_Play_Overlay.png'>";
        // A description that already carries the play overlay is left unchanged, as is one with
        // its own image when there is no video.
        assertEquals(withOverlay, article(withOverlay, "v.mp4", "i.jpg"));
        assertEquals("<img src='i'>", article("<img src='i'>", null, "i.jpg"));
        // The ampersand in the video URL is escaped to &amp; inside the href.
        assertTrue(video.startsWith("<p><a href=\"v.mp4?a=1&amp;b=2\">"));
    }

    @Test
    public void linkBlockLinksTheEscapedUrlInTheLinkColour() {
        // An empty or null URL gives no block; otherwise the URL is HTML-escaped (& to &amp;, " to
        // &quot;) and wraps the link label in the link colour.
        assertFalse(linkBlock("").isPresent());
        assertFalse(linkBlock(null).isPresent());
        assertEquals("<p><a href=\"https://x.org/?a=1&amp;b=&quot;2&quot;\"><font color=\"#1565C0\">Visit the web page</font></a></p>",
                linkBlock("https://x.org/?a=1&b=\"2\"").get());
    }
}
