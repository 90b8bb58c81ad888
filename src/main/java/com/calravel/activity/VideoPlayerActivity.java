/*
 * Plays one video whose path, title and description arrive as intent extras written by the nested
 * Launcher, and shows the title and a description whose links can be tapped. Launcher is a builder
 * over an extras Bundle: its setters fill the bundle before start, and its getters read the same
 * keys back. onCreate wraps the received intent in a fresh Launcher through copyFrom, so writer
 * and reader share one set of keys.
 */
package com.calravel.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.MediaController;
import android.widget.VideoView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.app.BaseIntentBuilder;
import com.calravel.model.rbm.data.Segment;

/**
 * Plays a video with its title and description below it.
 */
public class VideoPlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops when the activity is already finishing, leaving the layout and video unset.
        if (isFinishing())
            return;

        setContentView(R.layout.activity_video_player);
        // copyFrom takes the extras of the intent that started this activity, so the getters below
        // see what the sender's setters stored.
        final Launcher launcher = new Launcher().copyFrom(getIntent());
        findAndSetText(R.id.video_title, launcher.videoTitle());
        // the description ends with a link to the web page
        findAndSetText(R.id.video_description, launcher.description())
                .setMovementMethod(LinkMovementMethod.getInstance());

        // The MediaController supplies the play, pause and seek controls, anchored to the video
        // view so they show over it.
        final VideoView videoView = findViewById(R.id.video_view);
        final MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // Uri.parse throws on a null string, so whoever starts this activity must have set
        // videoPath.
        videoView.setVideoURI(Uri.parse(launcher.videoPath()));
        // Playback is asked for at once; VideoView keeps the request and plays when the media is
        // prepared.
        videoView.start();
    }

    /**
     * Typed builder for this activity's intent. Each setter writes one extra and returns this for
     * chaining. Each getter reads the same key back and returns null when it was never set.
     */
    public static class Launcher extends BaseIntentBuilder<Launcher> {
        /**
         * Each key is built by App.keys.extra from a short name, and the same constant serves both
         * the setter and the getter.
         */
        private static final String EXTRA_SEGMENT = App.keys.extra("VIDEO_SEGMENT");
        private static final String EXTRA_IMAGE_URL = App.keys.extra("VIDEO_IMAGE_URL");
        private static final String EXTRA_VIDEO_PATH = App.keys.extra("VIDEO_PATH");
        private static final String EXTRA_VIDEO_TITLE = App.keys.extra("VIDEO_TITLE");
        private static final String EXTRA_VIDEO_SUBTITLE = App.keys.extra("VIDEO_SUBTITLE");
        private static final String EXTRA_DESCRIPTION = App.keys.extra("VIDEO_DESCRIPTION");
        private static final String EXTRA_VIDEO_COLLECTION = App.keys.extra("VIDEO_COLLECTION");
        private static final String EXTRA_SHARE_SUBJECT = App.keys.extra("SHARE_SUBJECT");
        private static final String EXTRA_SHARE_TEXT = App.keys.extra("SHARE_TEXT");
        private static final String EXTRA_SHARE_URL = App.keys.extra("SHARE_URL");

        public Launcher() {
            super(VideoPlayerActivity.class);
        }

        public Launcher segment(Segment segment) {
            extras().putSerializable(EXTRA_SEGMENT, segment);
            return this;
        }

        public Launcher imageUrl(String imageUrl) {
            extras().putString(EXTRA_IMAGE_URL, imageUrl);
            return this;
        }

        public Launcher videoPath(String videoPath) {
            extras().putString(EXTRA_VIDEO_PATH, videoPath);
            return this;
        }

        public Launcher videoTitle(String title) {
            extras().putString(EXTRA_VIDEO_TITLE, title);
            return this;
        }

        public Launcher videoSubtitle(String subtitle) {
            extras().putString(EXTRA_VIDEO_SUBTITLE, subtitle);
            return this;
        }

        /**
         * Stored as a CharSequence rather than a String, so description() must read it back with
         * getCharSequence under the same key.
         */
        public Launcher description(CharSequence description) {
            extras().putCharSequence(EXTRA_DESCRIPTION, description);
            return this;
        }

        public Launcher videoCollection(String collection) {
            extras().putString(EXTRA_VIDEO_COLLECTION, collection);
            return this;
        }

        public Launcher shareSubject(String subject) {
            extras().putString(EXTRA_SHARE_SUBJECT, subject);
            return this;
        }

        public Launcher shareText(String text) {
            extras().putString(EXTRA_SHARE_TEXT, text);
            return this;
        }

        public Launcher shareUrl(String url) {
            extras().putString(EXTRA_SHARE_URL, url);
            return this;
        }

        /**
         * Null when the sender never called videoPath(String).
         */
        public String videoPath() {
            return extras().getString(EXTRA_VIDEO_PATH);
        }

        public String videoTitle() {
            return extras().getString(EXTRA_VIDEO_TITLE);
        }

        public CharSequence description() {
            return extras().getCharSequence(EXTRA_DESCRIPTION);
        }
    }
}
