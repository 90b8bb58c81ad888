/*
 * Shows one on-demand segment in one of three ways: as a web page, as article HTML rendered in the
 * app, or as a native list of news-river articles. It also connects the segment to the shared
 * audio player. The static start methods and the nested Launcher pack a segment, a program id or a
 * stored segment list into intent extras. onCreate reads them back, and InitializeDataRequest
 * picks one segment off the main thread. onRequestSuccess then builds the page, the ad banner and
 * the audio controls in that order, all reading mSegment. While started, the activity listens to
 * the audio service, so a segment change there retitles and reloads the page.
 */
package com.calravel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.samskivert.mustache.Mustache;
import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.app.BaseIntentBuilder;
import com.calravel.app.FrameworkActivity;
import com.calravel.commons.android.app.RequestException;
import com.calravel.commons.android.app.RequestListener;
import com.calravel.commons.android.app.RequestTask;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.func.Consumer;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.visual.Colors;
import com.calravel.component.CustomWebViewClient;
import com.calravel.component.OnSegmentChangedListener;
import com.calravel.component.PlayerControl;
import com.calravel.fragments.MenuFragment;
import com.calravel.model.rbm.data.Bookmark;
import com.calravel.model.rbm.data.ElementOverlay;
import com.calravel.model.rbm.data.Program;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.SlDisplayStyle;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.StationLayout;
import com.calravel.model.rbm.data.StationLayouts;
import com.calravel.model.rbm.data.Underwriting;
import com.calravel.model.rbm.impl.Converters;
import com.calravel.player.util.Youtube;
import com.calravel.pra.common.android.Assets;
import com.calravel.pra.common.view.WebViews;
import com.calravel.pra.rivers.NewsRiversView;
import com.calravel.utils.LogUtils;
import com.calravel.utils.ShareUtils;
import com.calravel.utils.TimeUtils;
import com.calravel.view.UnderwritingWebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * A presentation of Segment details
 */
public class SegmentDetailsActivity extends BaseActivity implements OnSegmentChangedListener, RequestListener<Segment> {
    public static final String TAG = SegmentDetailsActivity.class.getSimpleName();
    /**
     * Upper bound after which the page progress bar is hidden even if the web client never reports
     * completion: 25 seconds.
     */
    private static final long BROWSER_PROGRESS_MAX_INTERVAL_MILLIS = TimeUtils.seconds(25);

    /**
     * Segment currently shown. It is set by onRequestSuccess, replaced by onSegmentChanged, and
     * read by the menu, sharing, audio and HTML builders, so it is null until the initial load
     * returns.
     */
    Segment mSegment;
    FrameLayout mContentRoot;
    ProgressBar mProgressBar;
    /**
     * Launcher rebuilt from this activity's intent in onCreate. It is the single source of the
     * title, segment, program id, overlay, art and list extras.
     */
    Launcher mLauncher;
    /**
     * Segment list handed to the audio service when playing all. It is assigned from
     * mProgramDisplayList during the background load, and only in list mode.
     */
    ArrayList<Segment> mSegments;
    /**
     * List restored from the intent extras in onCreate, before InitializeDataRequest starts,
     * because that task reads this field rather than the intent.
     */
    ArrayList<Segment> mProgramDisplayList;
    // a list of share item types
    List<String> mShareItems;
    /**
     * True when the activity was opened with a segment list. It is set in the background load and
     * decides the failure message and whether the list is queued in the audio service.
     */
    boolean mPlayAll;
    /**
     * Artwork string from the launcher, passed to the audio service with every segment played from
     * this screen.
     */
    private String parentArt;

    private PlayerControl mPlayerControl;
    /**
     * Created only by initPageAsWebView, so it stays null for the news-river layout, and every
     * later use checks for that.
     */
    private WebView mWebView;

    /**
     * Only a segment is stored, so no title, parent name, overlay or list is set and the page
     * falls back to the segment title.
     */
    public static void start(Context ctx, Segment segment) {
        new Launcher().segment(segment).start(ctx);
    }

    /**
     * The title prefers the layout header and falls back to the segment title. Only the first
     * overlay of the select-display-method type is forwarded, or null when there is none, which
     * later lets a resource flag decide the page style.
     */
    public static void start(Context ctx, Segment segment, StationLayout containingLayout) {
        final String layoutTitle = containingLayout.getHeaderTitle();
        final String detailsTitle = LangUtils.isNotEmpty(layoutTitle) ? layoutTitle : segment.getTitle();
        final String layoutName = StationLayouts.getNameForAnalytic(containingLayout);
        new Launcher()
                .title(detailsTitle)
                .segment(segment)
                .parentName(layoutName)
                .elementOverlay(Stream.ofNullable(containingLayout.getElementOverlays())
                        .filter(ElementOverlay::isTypeSelectDisplayMethod)
                        .findFirst()
                        .orElse(null))
                .start(ctx);
    }

    /**
     * Only a program id is sent, so the loader fetches the latest episode. FLAG_ACTIVITY_CLEAR_TOP
     * clears any activities above an existing instance of this screen in the task instead of
     * stacking another copy.
     */
    public static void start(Context ctx, int programId, StationLayout containingLayout) {
        final String title = containingLayout.getHeaderTitle();
        final String layoutName = StationLayouts.getNameForAnalytic(containingLayout);
        new Launcher()
                .title(title)
                .lastEpisodeFromProgramId(programId)
                .parentName(layoutName)
                .start(ctx, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * No index is given, so the list opens at its first segment, because a missing int extra reads
     * back as 0.
     */
    public static void startAllSegments(Context ctx, ArrayList<Segment> segments, String parentArt) {
        new Launcher().
                allSegments(segments)
                .parentArt(parentArt)
                .start(ctx);
    }

    /**
     * The index must lie inside the list, because the background load passes it straight to get.
     */
    public static void startSegmentWithinAll(Context ctx, ArrayList<Segment> segments, int index, String parentArt) {
        new Launcher()
                .allSegments(segments)
                .segmentIndex(index)
                .parentArt(parentArt)
                .start(ctx);
    }

    public static void start(Context ctx, Segment segment, String parentArt) {
        new Launcher()
                .segment(segment)
                .parentArt(parentArt)
                .start(ctx);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns early once the activity is finishing, so no views are inflated and no load is
        // started for it.
        if (isFinishing())
            return;

        setContentView(R.layout.layout_segment_details);
        mContentRoot = findViewById(R.id.contentRoot);
        mProgressBar = findViewById(R.id.progress_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        mPlayerControl = findViewById(R.id.player);

        // The list and art are read here on the main thread before the task starts, since
        // InitializeDataRequest takes the list from mProgramDisplayList.
        mLauncher = Launcher.from(this);
        mProgramDisplayList = mLauncher.allSegments();
        parentArt = mLauncher.parentArt();

        // Loading runs as a RequestTask with this activity as listener, so the result arrives in
        // onRequestSuccess or onRequestFailure.
        new InitializeDataRequest().execute(this);
    }

    // region Menu related functionality

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so the audio service does not call into a
        // stopped screen. onStop clears it before calling super.onStop.
        App.getAudioService().setOnSegmentChangeListener(this);
    }

    @Override
    protected void onStop() {
        App.getAudioService().setOnSegmentChangeListener(null);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.segment_details_menu, menu);
        // This runs again after invalidateOptionsMenu, so once the segment is known the share item
        // is hidden for news-river links. Before the load finishes mSegment is null and the item
        // stays visible.
        if (mSegment != null) {
            // sharing is hidden for news river links
            final Segment.DisplayMethod displayMethod = mSegment.getDisplayMethod();
            if (displayMethod == Segment.DisplayMethod.IN_NEWS_RIVER_LINK) {
                menu.findItem(R.id.menu_share).setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items still fall through to the superclass, whose result is returned for
        // every item.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.menu_share: {
                showShareList();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A fresh ShareUtils builds the dialog entries. Their types are kept in mShareItems so the
     * click listener can map the pressed row index back to a share type.
     */
    private void showShareList() {
        ShareUtils share = new ShareUtils();
        share.updateShareItems(getApplicationContext(), getFavouriteStation(), getSegment());
        share.showShareDialog(this, getFavouriteStation(), mOnShareDlgClickListener, getSegment());
        mShareItems = share.getShareTypes();
    }

    @Override
    public void onRequestFailure(RequestException ex) {
        // Any load failure ends the screen after a short toast.
        Toast.makeText(this, getString(R.string.segment_details_activity_cannot_load_data), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onRequestSuccess(Segment requestedSegment) {
        // mSegment must be set before the three init steps, since each reads it. Metrics get the
        // parent name read again from the intent.
        if (requestedSegment != null) {
            mSegment = requestedSegment;

            initPage();
            initAd();
            initAudio();

            App.ctx().metrics().openSegment(mSegment, Launcher.from(this).parentName());
        } else {
            // A null result in list mode comes from an empty list, so the user is asked to
            // reselect the program instead of seeing the generic load error.
            if (mPlayAll) {
                Toast.makeText(this, getString(R.string.segment_details_activity_please_reselect_the_program), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.segment_details_activity_cannot_load_data), Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    private Station getFavouriteStation() {
        // Station chosen in settings, looked up in the model. It is used to build the share
        // entries.
        return getModel().getStation(App.getSettings().getStationId());
    }

    private void playSegment() {
        Log.d(TAG, "playSegment(). Playing url: " + mSegment.getAudioUrl());
        App.getAudioService().playOnDemand(mSegment, parentArt);
        // refresh the now-playing info once AudioService has picked up the segment
        new Handler().postDelayed(() -> MenuFragment.updateNowPlayingOnDemand(mSegment), 1000);
    }

    private void initPage() {
        final String title = mLauncher.title();

        // The launcher title wins over the segment title. Both go through Html.fromHtml so markup
        // and entities in titles render as text.
        if (LangUtils.isNotEmpty(title)) {
            getSupportActionBar().setTitle(Html.fromHtml(title));
        } else if (mSegment != null) {
            getSupportActionBar().setTitle(Html.fromHtml(mSegment.getTitle()));
        }

        if (mSegment == null)
            return;

        // News-river links are shown as a native article list, and every other display method as a
        // web view.
        if (mSegment.getDisplayMethod() == Segment.DisplayMethod.IN_NEWS_RIVER_LINK) {
            initPageAsRssFeedView();
        } else {
            initPageAsWebView();
        }
    }

    /**
     * Shows the progress bar, rebuilds the menu so the share item is hidden, then loads short
     * infos from the segment URL off the main thread. The RecyclerView is added to the layout only
     * on success, so a failure just hides the bar and leaves the area empty.
     */
    private void initPageAsRssFeedView() {
        mProgressBar.setVisibility(View.VISIBLE);
        hideShareMenu();
        final RecyclerView rv = new RecyclerView(this);
        rv.setBackgroundColor(getResources().getColor(R.color.river_view_background));
        rv.setLayoutManager(new LinearLayoutManager(this));
        new RequestTask<List<Segment.ShortInfo>>() {
            @Override
            protected List<Segment.ShortInfo> loadDataFromNetwork() {
                return getModel().loadSegments(mSegment.getUrl());
            }
        }.execute(new RequestListener<List<Segment.ShortInfo>>() {
            @Override
            public void onRequestFailure(RequestException ex) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(List<Segment.ShortInfo> data) {
                mProgressBar.setVisibility(View.GONE);
                mContentRoot.addView(rv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // A throwaway layout supplies the default river display style from resources and
                // the segment title as header, because the article adapter takes a StationLayout.
                StationLayout layout = new StationLayout();
                layout.setDisplayStyle(new SlDisplayStyle(Res.str(R.string.rivers__default_display_style)));
                layout.setHeaderTitle(mSegment.getTitle());

                rv.setAdapter(NewsRiversView.getArticleAdapter(SegmentDetailsActivity.this, layout, data));
            }
        });
    }

    private void hideShareMenu() {
        Log.d(TAG, "hide menu");
        // Only rebuilds the menu; the hiding itself happens in onCreateOptionsMenu, based on the
        // display method.
        invalidateOptionsMenu();
    }

    private void initPageAsWebView() {
        mProgressBar.setVisibility(View.VISIBLE);
        LogUtils.i(TAG, "segment audio url: " + mSegment.getAudioUrl());

        // The web view is created in code and added under contentRoot, so the news-river path
        // never creates one.
        mWebView = new WebView(this);
        mContentRoot.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mWebView.setWebChromeClient(new WebChromeClient());

        // JavaScript, DOM storage, popups, file access and plugins are enabled for embedded
        // article pages and media. Zoom works by gesture, without the on-screen buttons.
        WebSettings webSettings = mWebView.getSettings();
        WebViews.setupUserAgent(mWebView);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // When a select-display-method overlay came with the intent, the overlay resolves the
        // segment's display method, given a test for UNSPECIFIED and a converter for serialized
        // values. The page uses the in-app description only if the result is IN_APP_DESCRIPTION.
        // With no such overlay, or an empty result, the useNewsWebDetailScreen resource decides;
        // for example, no overlay and the resource set to true give true.
        boolean renderSegmentDescription =
                Optional.ofNullable(mLauncher.elementOverlay())
                        .filter(ElementOverlay::isTypeSelectDisplayMethod)
                        .map(overlay ->
                                overlay.resolve(
                                        mSegment.getDisplayMethod(),
                                        Segment.DisplayMethod.UNSPECIFIED::equals,
                                        serialized -> new Converters.DisplayMethodConverter().deserialize(serialized)
                                )
                        )
                        .mapToBoolean(Segment.DisplayMethod.IN_APP_DESCRIPTION::equals)
                        .orElse(getResources().getBoolean(R.bool.useNewsWebDetailScreen));

        boolean isNewsFeed = mSegment.isNewsFeed();
        // Only news-feed segments are rendered locally. Any other segment, or a false flag, loads
        // the segment URL directly with an overview-fitted wide viewport.
        if (renderSegmentDescription && isNewsFeed) {
            // Local HTML needs no network wait, so the bar is hidden at once, and link clicks are
            // routed by UrlLoaderOverrider.
            mWebView.setWebViewClient(new UrlLoaderOverrider());
            loadContentFromRssFeed(mWebView);
            mProgressBar.setVisibility(View.GONE);
        } else {
            LogUtils.i(TAG, "segment url: " + mSegment.getUrl());
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            // CustomWebViewClient is handed the bar to drive, while closeForciblyProgressBar hides
            // it after 25 seconds in case loading never reports done.
            mWebView.setWebViewClient(new CustomWebViewClient(mProgressBar));
            mWebView.loadUrl(mSegment.getUrl());
            closeForciblyProgressBar(mProgressBar);
        }
    }

    private void initAudio() {
        final boolean hasValidAudio = mSegment.hasAudio();
        // The audio button is shown when the segment has audio or a stream is already in the
        // service, so the player can still control that stream.
        final boolean enableAudioButton = hasValidAudio || App.getAudioService().getStream() != null;

        mPlayerControl.forceOnDemandVisibility(enableAudioButton);
        // News feeds and other segments have separate auto-start resources.
        final boolean startOnDemandAudio = Res.bool(mSegment.isNewsFeed() ?
                R.bool.startNewsAudioAutomatically :
                R.bool.startOnDemandAudioAutomatically
        );

        if (mPlayAll) {
            // In list mode the whole list is queued in the audio service before the current
            // segment is played or staged.
            App.getAudioService().setSegments(mSegments, parentArt);
        }

        if (hasValidAudio) {
            // A segment with audio either plays at once or is only staged on the player control
            // for the user to start.
            if (startOnDemandAudio) {
                playSegment();
            } else {
                mPlayerControl.setTempAudioSegment(mSegment, parentArt);
            }
        }
        // This runs after the play step, so a segment that asks to hide the player is paused even
        // if it was just auto-started.
        if (mSegment.isHidePlayer()) {
            Ui.setDisplaying(mPlayerControl, false);
            mPlayerControl.goPause();
        }
    }

    private void initAd() {
        boolean showAd = getResources().getBoolean(R.bool.showNewsUnderwritingAd);
        Underwriting segmentAd = App.ctx().getUnderwritingManager().getSegmentBannerUnderwriting();
        // The banner appears only for news feeds, with the resource flag on and a segment banner
        // available from the underwriting manager; otherwise the container is hidden.
        boolean displayAd = mSegment.isNewsFeed() && showAd && segmentAd != null;

        Ui.setDisplaying(findViewById(R.id.adContainerView), displayAd);
        if (displayAd) {
            UnderwritingWebView adWebView = findViewById(R.id.underwritingAdView);
            adWebView.setUnderwriting(segmentAd, "Fixed_Bottom");
        }
    }

    // endregion

    private void closeForciblyProgressBar(final ProgressBar progressBar) {
        // Uses the activity's handler. The bar is hidden after the interval whether or not loading
        // finished, and hiding a bar that is already gone changes nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, BROWSER_PROGRESS_MAX_INTERVAL_MILLIS);
    }

    /**
     * Stops loading, swaps in a blank HTML document and reloads, so audio or video in the page
     * stops before the screen closes. It does nothing for the news-river layout.
     */
    private void stopWebViewAudio() {
        if (null == mWebView) {
            return;
        }
        mWebView.stopLoading();
        mWebView.loadData("", "text/html", "utf-8");
        mWebView.reload();
    }

    /**
     * Fills the Mustache template from the assets with segment fields and resource styles, then
     * loads the resulting HTML into the given web view.
     */
    private void loadContentFromRssFeed(final WebView webView) {
        final Date airDate = mSegment.getAirDate();
        // A missing air date yields an empty date in the template instead of failing.
        final String date = airDate != null ? DateFormat.getDateInstance().format(airDate) : "";

        final Map<String, String> data = new HashMap<>(7);
        data.put("title", mSegment.getTitle());
        data.put("author", Strings.nullToEmpty(mSegment.formatAuthors()));
        data.put("date", date);
        // The article body is the description with its media block, followed by the visit-page
        // link when the segment has a URL.
        data.put("article", createHtmlWithThumbnail(mSegment) + linkBlock(mSegment.getUrl()).orElse(""));
        data.put("title style", getString(R.string.newsDetailTitleStyle));
        data.put("date style", getString(R.string.newsDetailDateStyle));
        data.put("article style", getString(R.string.newsDetailArticleStyle));

        final String articleTemplate = Assets.readQuietly(this, "pra/newsHtml.html");
        final String html = Mustache.compiler().compile(articleTemplate).execute(data);

        // we need to load data with some URL so in case of relative links inside html mWebView
        // will be able to resolve them
        String baseUrl = "file:///android_asset/";
        // The base keeps only the protocol and host of the segment URL, dropping port, path and
        // query, so relative links resolve against the article's site. If the URL does not parse,
        // the asset folder stays the base.
        try {
            URL url = new URL(mSegment.getUrl());
            baseUrl = url.getProtocol() + "://" + url.getHost();
        } catch (MalformedURLException ignore) {
        }

        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
    }

    /**
     * With no img tag, a video block, or else an image block, is prepended to the description.
     * With an img tag and a video, the tag is swapped for the video block unless the play overlay
     * is already there, which stops the block from being inserted twice. For example, a
     * description holding <img src="a.jpg"> plus a video URL has that exact tag text replaced by
     * the video block.
     */
    private static String createHtmlWithThumbnail(final Segment segment) {
        String description = segment.getSegmentDescription();
        final String videoUrl = segment.getVideoUrl();
        final String imageUrl = segment.getImageUrl();

        final boolean hasVideo = LangUtils.isNotEmpty(videoUrl);
        final boolean hasImage = LangUtils.isNotEmpty(imageUrl);

        final int foundTagPosition = description.indexOf("<img");

        if (foundTagPosition == -1) {
            if (hasVideo) {
                description = createVideoBlock(videoUrl, imageUrl) + description;
            } else if (hasImage) {
                description = createImageBlock(imageUrl) + description;
            }
        } else {
            if (!description.contains("https://station.radiobookmark.com/OnDemandIcons/Video_Play_Overlay.png")
                    && hasVideo) {
                // The cut runs from "<img" through the next ">", and replace swaps every
                // occurrence of that exact text, not only the first.
                final String needToReplace = description.substring(foundTagPosition, description.indexOf(">", foundTagPosition) + 1);
                description = description.replace(needToReplace, createVideoBlock(videoUrl, imageUrl));
            }
        }
        return description;
    }

    public static String createVideoBlock(final String videoUrl, final String imageUrl) {
        // Wraps the poster image in a link to the video and lays the play icon over it. The icon
        // is 60 pixels wide at 50% offsets with -30 pixel margins, so its centre sits on the
        // poster centre. Each %% is a literal percent sign for String.format.
        return String.format(
                "<p>" +
                        "<a href=\"%s\">" +
                        "<div style=\"position: relative; left: 0; top: 0;\">" +
                        "<img src=\"%s\" style=\"position: relative; top: 0; left: 0;\"/>" +
                        "<img src=\"%s\" style=\"position: absolute; top: 50%%; left: 50%%; width: 60px; margin-left: -30px; margin-top: -30px;\"/>" +
                        "</div>" +
                        "</a>" +
                        "</p>",
                escapeAttribute(videoUrl), escapeAttribute(imageUrl), "https://station.radiobookmark.com/OnDemandIcons/Video_Play_Overlay.png");
    }

    public static String createImageBlock(final String imageUrl) {
        // A full-width image scaled down to the container.
        return "<img style='max-width:100%;' width='100%' src='" + escapeAttribute(imageUrl) + "'/>";
    }

    /**
     * The ampersand is escaped first so the entities added by later steps are not escaped again;
     * for example, a"b&c becomes a&quot;b&amp;c. Null passes through as null.
     */
    private static String escapeAttribute(final String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    /**
     * Returns an empty Optional for a null or empty URL, so callers append nothing. Otherwise it
     * returns a paragraph link whose colour and label come from resources.
     */
    public static Optional<String> linkBlock(final String url) {
        if (LangUtils.isEmpty(url)) {
            return Optional.empty();
        }

        return Optional.of(
                String.format("<p><a href=\"%s\"><font color=\"%s\">%s</font></a></p>",
                        escapeAttribute(url), Colors.toHex(Res.color(R.color.visit_web_page_link_color)), Res.str(R.string.news_web_link_text))
        );
    }

    // region User Interface callbacks

    private final DialogInterface.OnClickListener mOnShareDlgClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the pressed row index, looked up in the types captured by showShareList;
            // unknown types do nothing. These actions use the live selected station, not the
            // favourite station the list was built from.
            String type = mShareItems.get(which);
            if (type.equalsIgnoreCase("bookmark_type")) {
                ShareUtils.shareThroughBookmark(SegmentDetailsActivity.this, getModel().getLiveSelectedStation().getId(), mSegment, getStationsService());
            } else if (type.equalsIgnoreCase("email_type")) {
                ShareUtils.shareThroughEmail(SegmentDetailsActivity.this, mSegment);
            } else if (type.equalsIgnoreCase("facebook_type")) {
                ShareUtils.shareWithFacebookOnDemand(SegmentDetailsActivity.this, getModel().getLiveSelectedStation(), mSegment);
            } else if (type.equalsIgnoreCase("twitter_type")) {
                ShareUtils.shareWithTwitterOnDemand(SegmentDetailsActivity.this, getModel().getLiveSelectedStation(), mSegment);
            } else if (type.equalsIgnoreCase("sms_type")) {
                ShareUtils.shareWithSmsOnDemand(SegmentDetailsActivity.this, getModel().getLiveSelectedStation(), mSegment);
            }
        }
    };

    public Segment getSegment() {
        return mSegment;
    }

    public boolean isPlaying() {
        // Reports the audio service state, not media playing inside this screen's page.
        return App.getAudioService().isPlaying();
    }

    // endregion

    // region Implementation of OnSegmentChangedListener
    @Override
    public void onSegmentChanged(Segment segment) {
        // Called by the audio service while this screen is started. When the web view exists, it
        // loads the new segment's URL.
        mSegment = segment;
        getSupportActionBar().setTitle(segment.getTitle());
        if (mWebView != null) mWebView.loadUrl(segment.getUrl());
        App.ctx().metrics().openSegment(segment, Launcher.from(this).parentName());
    }

    // endregion

    // region Activity Overrides

    class UrlLoaderOverrider extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if ("about:blank".equals(url))
                return true;

            // The segment's own video opens in the in-app video player and other YouTube links
            // open through the YouTube helper. Anything else opens WebActivity, where a resource
            // flag chooses the browser mode.
            if (url.equalsIgnoreCase(mSegment.getVideoUrl())) {
                segmentVideoLauncher(mSegment)
                        .start(SegmentDetailsActivity.this);
            } else {
                final String videoId = Youtube.findYoutubeId(url);
                if (videoId != null) {
                    Youtube.startYoutubeVideo(
                            SegmentDetailsActivity.this,
                            getString(R.string.youtubeDeveloperKey),
                            videoId
                    );
                } else {
                    final boolean useInternalBrowser = Res.bool(R.bool.newsWebLinkOpenBrowser);
                    final Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                    intent.putExtra("urlKey", Uri.parse(url))
                            .putExtra("title", "Browser")
                            .putExtra("browser", useInternalBrowser);
                    startActivity(intent);
                }
            }

            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Page media is stopped before the normal back handling closes the screen.
        stopWebViewAudio();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The web view created in code is destroyed to free its resources. It is null for the
        // river layout.
        if (mWebView != null) mWebView.destroy();
        super.onDestroy();
    }

    // endregion

    // region Helper methods

    public static VideoPlayerActivity.Launcher segmentVideoLauncher(final Segment segment) {
        // Builds a video player launcher from the segment: a plain-text title, the description
        // with the visit link appended, the authors as subtitle, then the share and collection
        // info.
        return new VideoPlayerActivity.Launcher()
                .segment(segment)
                .imageUrl(segment.getImageUrl())
                .videoPath(segment.getVideoUrl())
                .videoTitle(Html.fromHtml(segment.getTitle()).toString())
                .description(Html.fromHtml(segment.getSegmentDescription() + linkBlock(segment.getUrl()).orElse("")))
                .videoSubtitle(segment.formatAuthors())
                .accept(shareInfoBuilder(segment))
                .accept(videoCollectionInfoBuilder(segment));
    }

    public static Consumer<VideoPlayerActivity.Launcher> shareInfoBuilder(final Segment segment) {
        return info -> {
            // The subject is capped at 100 characters. A message longer than 99 keeps its first 99
            // characters plus an ellipsis, so 150 characters become 100, while shorter ones stay
            // whole. The share text keeps the full message.
            final String message = Html.fromHtml(createMessage(segment)).toString();
            final int ANDROID_SUBJECT_LIMIT = 100;
            info.shareSubject(
                    message.length() > ANDROID_SUBJECT_LIMIT - 1 ? message.subSequence(0, ANDROID_SUBJECT_LIMIT - 1) + "\u2026" : message
            )
                    .shareText(message)
                    .shareUrl(segment.getUrl());
        };
    }

    private static Consumer<VideoPlayerActivity.Launcher> videoCollectionInfoBuilder(Segment segment) {
        // Sets the collection to the program title only when the segment, its program and that
        // title are all present.
        return launcher -> Optional.ofNullable(segment)
                .map(Segment::getProgram)
                .map(Program::getTitle)
                .ifPresent(launcher::videoCollection);
    }

    private static String createMessage(Segment segment) {
        // News feeds use the live caption with the segment title; other segments use the on-demand
        // caption with the program and episode titles.
        if (segment.isNewsFeed()) {
            return formatShareVideoMessage(segment.getTitle());
        } else {
            return formatShareEpisodeMessage(segment.getProgram().getTitle(), segment.getTitle());
        }
    }

    private static String formatShareVideoMessage(String videoTitle) {
        // The placeholder in the resource caption is replaced with the title, and an empty result
        // becomes null.
        return Strings.emptyToNull(Res.str(R.string.genericShareCaption_forLive).replace("%%Title", videoTitle));
    }

    private static String formatShareEpisodeMessage(String programTitle, String episodeTitle) {
        return Strings.emptyToNull(
                Res.str(R.string.genericShareCaption_forOnDemand)
                        .replace("%%Show", programTitle)
                        .replace("%%Episode", episodeTitle));
    }

    // endregion

    // region Child classes

    class InitializeDataRequest extends RequestTask<Segment> {

        /**
         * Picks the segment in priority order. An explicit segment comes first, then the latest
         * episode of a program id (0 means none, as a missing int extra reads 0), then the stored
         * list at the launcher index. Null when none applies, which onRequestSuccess treats as a
         * load error.
         */
        @Override
        protected Segment loadDataFromNetwork() throws Exception {
            // select segment
            final Segment segment = mLauncher.segment();
            if (segment != null)
                return segment;
            // or program from program id (get most recent episode)
            final int programId = mLauncher.programId();
            if (programId != 0) {
                return requestLastSegmentForProgram(programId);
            }
            // or a collection of segments
            final ArrayList<Segment> segments = mLauncher.allSegments();
            if (segments != null) {
                // List mode is flagged here so initAudio queues the list and a null result shows
                // the reselect message.
                mPlayAll = true;
                mSegments = mProgramDisplayList;
                return LangUtils.isNotEmpty(mSegments)
                        ? mSegments.get(mLauncher.segmentIndex())
                        : null;
            }
            // none of those present
            return null;
        }

        private Segment requestLastSegmentForProgram(int programId) {

            // Asks the stations service for the program's segments from the last month up to now,
            // and returns the first one in the returned list. Returns null when the program is
            // missing or has no segments.
            final Program program = getStationsService().getOnDemandProgramSegments(
                    programId,
                    DateTime.now().minusMonths(1).toDate(),
                    DateTime.now().toDate()
            );
            return (program != null && LangUtils.isNotEmpty(program.getSegments()))
                    ? program.getSegments().get(0)
                    : null;
        }
    }

    /**
     * A typed view over intent extras. Setters store values under app-scoped keys, and getters
     * read them back from an intent copied in by from.
     */
    public static class Launcher extends BaseIntentBuilder<Launcher> {
        private static final String EXTRA_SEGMENT_INDEX = App.keys.extra("SEGMENT_INDEX");
        private static final String EXTRA_TITLE = App.keys.extra("TITLE");
        private static final String EXTRA_SEGMENT = App.keys.extra("SELECTED_SEGMENT");
        private static final String EXTRA_ALL_SEGMENTS = App.keys.extra("ALL_SEGMENTS");
        private static final String EXTRA_PROGRAM_ID = App.keys.extra("PROGRAM_ID");
        private static final String EXTRA_PARENT_NAME = App.keys.extra("PARENT_NAME");
        private static final String EXTRA_ELEMENT_OVERLAY = App.keys.extra("ELEMENT_OVERLAY");
        private static final String EXTRA_PARENT_ART = App.keys.extra("PARENT_ART");

        public Launcher() {
            super(SegmentDetailsActivity.class);
        }

        public static Launcher from(Activity fromActivity) {
            // Copies the activity's intent, so the getters below read the extras it was started
            // with.
            return new Launcher()
                    .copyFrom(fromActivity.getIntent());
        }

        public Launcher segment(Segment segment) {
            extras().putSerializable(EXTRA_SEGMENT, segment);
            return this;
        }

        public Launcher title(String title) {
            extras().putString(EXTRA_TITLE, title);
            return this;
        }

        public Launcher lastEpisodeFromProgramId(int programId) {
            extras().putInt(EXTRA_PROGRAM_ID, programId);
            return this;
        }

        public Launcher allSegments(ArrayList<Segment> segments) {
            // The list is stored as a string through storeData rather than as a serializable
            // extra, and is read back by the memoized supplier below.
            extras().putString(EXTRA_ALL_SEGMENTS, SegmentDetailsActivity.storeData(segments));
            return this;
        }

        public Launcher segmentIndex(int index) {
            extras().putInt(EXTRA_SEGMENT_INDEX, index);
            return this;
        }

        public Launcher parentName(String parentName) {
            extras().putString(EXTRA_PARENT_NAME, parentName);
            return this;
        }

        public Launcher elementOverlay(ElementOverlay overlay) {
            extras().putSerializable(EXTRA_ELEMENT_OVERLAY, overlay);
            return this;
        }

        /**
         * Restores the stored list at most once per Launcher, on the first allSegments call, and
         * reuses that result afterwards.
         */
        private final Supplier<Object[]> mCachedStoreRequest = Suppliers.memoize(() -> FrameworkActivity.restoreData(extras().getString(EXTRA_ALL_SEGMENTS)));

        public ArrayList<Segment> allSegments() {
            Object[] request = mCachedStoreRequest.get();
            // The first restored element is the list; a null or empty result reads as no list.
            return LangUtils.isNotEmpty(request) ? (ArrayList<Segment>) request[0] : null;
        }

        public String title() {
            return extras().getString(EXTRA_TITLE);
        }

        public Segment segment() {
            return (Segment) extras().getSerializable(EXTRA_SEGMENT);
        }

        public int programId() {
            // Returns 0 when no program id was set, which the loader treats as absent.
            return extras().getInt(EXTRA_PROGRAM_ID);
        }

        public int segmentIndex() {
            return extras().getInt(EXTRA_SEGMENT_INDEX);
        }

        public String parentName() {
            return extras().getString(EXTRA_PARENT_NAME);
        }

        public ElementOverlay elementOverlay() {
            return (ElementOverlay) extras().getSerializable(EXTRA_ELEMENT_OVERLAY);
        }

        public String parentArt() {
            return extras().getString(EXTRA_PARENT_ART);
        }

        public Launcher parentArt(String parentArt) {
            extras().putString(EXTRA_PARENT_ART, parentArt);
            return this;
        }
    }

    /**
     * Pairs a bookmark with an exception; both are fixed at construction.
     */
    public static class Result {
        private final Bookmark bookmark;
        private final Exception exception;

        public Result(Bookmark bookmark, Exception exception) {
            this.bookmark = bookmark;
            this.exception = exception;
        }

        public Bookmark getBookmark() {
            return bookmark;
        }

        public Exception getException() {
            return exception;
        }
    }

    // endregion
}
