/*
 * Offers a segment for sharing and carries out the chosen share. An instance keeps two parallel
 * lists, share types and their titles, which updateShareItems refills from the station's flags.
 * showShareDialog shows the titles, and the index its listener gets is read back through
 * getShareTypes, so updateShareItems must run first for the indexes to match the station. The
 * static share methods need no instance: bookmarking goes through a RequestTask to the service,
 * and the others start intents whose text message builds from the segment.
 */
package com.calravel.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.google.common.base.Joiner;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.android.app.RequestException;
import com.calravel.commons.android.app.RequestListener;
import com.calravel.commons.android.app.RequestTask;
import com.calravel.model.rbm.data.Bookmark;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.service.StationsCacheService;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways a segment can be shared: the list a station allows, and each share.
 */
public class ShareUtils {
    private static final String TAG = ShareUtils.class.getSimpleName();

    private final List<String> mShareTypes = new ArrayList<>();
    private final List<CharSequence> mShareTitles = new ArrayList<>();

    /**
     * Lists the share types the station allows, in the order the dialog shows them.
     */
    public void updateShareItems(Context context, Station station, Segment segment) {
        // Both lists are emptied together, so a second call replaces rather than appends and the
        // lists stay the same length.
        mShareTypes.clear();
        mShareTitles.clear();
        // The order here is the dialog's order: a station allowing only email and SMS gives the
        // types email_type, sms_type, so index 1 means SMS.
        addIf(context, station.isBookmarkEnabled(), "bookmark_type", R.string.share_bookmark);
        addIf(context, station.isEmailShareEnabled(), "email_type", R.string.share_email);
        addIf(context, station.isFacebookShareEnabled(), "facebook_type", R.string.share_facebook);
        addIf(context, station.isTwitterShareEnabled(), "twitter_type", R.string.share_twitter);
        addIf(context, station.isSmsShareEnabled(), "sms_type", R.string.share_sms);
    }

    /**
     * Adds to both lists or to neither, keeping each title at the same index as its type.
     */
    private void addIf(Context context, boolean allowed, String type, int titleRes) {
        if (allowed) {
            mShareTypes.add(type);
            mShareTitles.add(context.getString(titleRes));
        }
    }

    /**
     * Shows the listed share items; the listener gets the index of the chosen one in
     * {@link #getShareTypes()}.
     */
    public void showShareDialog(Context context, Station station, DialogInterface.OnClickListener listener, Segment segment) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.share_dialog_title)
                .setItems(mShareTitles.toArray(new CharSequence[0]), listener)
                .show();
    }

    /**
     * The live list, not a copy: the next updateShareItems empties and refills it.
     */
    public List<String> getShareTypes() {
        return mShareTypes;
    }

    /**
     * Sends the segment to the station service as a bookmark of that station, off the main thread,
     * and tells the outcome in a toast.
     */
    public static void shareThroughBookmark(Context context, int stationId, Segment segment, StationsCacheService service) {
        new RequestTask<Bookmark>() {
            @Override
            protected Bookmark loadDataFromNetwork() throws Exception {
                return service.bookmark(stationId, segment);
            }
        }.execute(new RequestListener<Bookmark>() {
            @Override
            public void onRequestFailure(RequestException ex) {
                LogUtils.w(TAG, ex);
                App.toast(R.string.share_bookmark_failed);
            }

            @Override
            public void onRequestSuccess(Bookmark bookmark) {
                App.toast(R.string.share_bookmark_saved);
            }
        });
    }

    public static void shareThroughEmail(Context context, Segment segment) {
        // ACTION_SENDTO with a bare mailto: opens mail apps with no recipient, and Html.fromHtml
        // strips markup from the title for the subject.
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, Html.fromHtml(segment.getTitle()).toString())
                .putExtra(Intent.EXTRA_TEXT, message(segment));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.email_send)));
    }

    public static void shareWithFacebookOnDemand(Context context, Station station, Segment segment) {
        shareText(context, R.string.share_facebook, segment);
    }

    public static void shareWithTwitterOnDemand(Context context, Station station, Segment segment) {
        shareText(context, R.string.share_twitter, segment);
    }

    /**
     * Started without a chooser, the SMS app gets the message through the sms_body extra and no
     * recipient.
     */
    public static void shareWithSmsOnDemand(Context context, Station station, Segment segment) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))
                .putExtra("sms_body", message(segment)));
    }

    /**
     * Facebook and Twitter both land here: any app taking plain text is offered, and only the
     * chooser's title differs.
     */
    private static void shareText(Context context, int titleRes, Segment segment) {
        final Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, message(segment));
        context.startActivity(Intent.createChooser(intent, context.getString(titleRes)));
    }

    /**
     * The caption, "for live" for news and segments of no program, "for on demand" otherwise,
     * followed by the segment's link.
     */
    private static String message(Segment segment) {
        final String title = Html.fromHtml(segment.getTitle()).toString();
        // Example: a segment titled "Ep 3" in program "Morning" gets the on-demand caption with
        // %%Show replaced by Morning and %%Episode by Ep 3, while a news segment puts its title in
        // %%Title.
        final String caption = segment.isNewsFeed() || segment.getProgram() == null
                ? Res.str(R.string.genericShareCaption_forLive).replace("%%Title", title)
                : Res.str(R.string.genericShareCaption_forOnDemand)
                        .replace("%%Show", segment.getProgram().getTitle())
                        .replace("%%Episode", title);
        // skipNulls drops a null URL, giving the caption alone with no trailing space.
        return Joiner.on(' ').skipNulls().join(caption, segment.getUrl());
    }
}
