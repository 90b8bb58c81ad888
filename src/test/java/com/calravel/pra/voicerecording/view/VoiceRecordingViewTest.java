package com.calravel.pra.voicerecording.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.calravel.R;
import com.calravel.StartSupport;
import com.calravel.app.FrameworkActivity;
import com.calravel.commons.lang.LangUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceRecordingViewTest.FileRecorder.class)
public class VoiceRecordingViewTest {
    /**
     * Opens the output file on prepare and starts only once prepared, as a real recorder does;
     * while silent, no audio arrives, so stop fails as a real recorder's does then.
     */
    @Implements(MediaRecorder.class)
    public static class FileRecorder extends ShadowMediaRecorder {
        static boolean silent;

        @Implementation
        @Override
        protected void prepare() {
            try {
                new RandomAccessFile(getOutputPath(), "rw").close();
            } catch (IOException e) {
                LangUtils.throwUnchecked(e);
            }
            super.prepare();
        }

        @Implementation
        @Override
        protected void start() {
            if (getState() != STATE_PREPARED) throw new IllegalStateException();
            super.start();
        }

        @Implementation
        @Override
        protected void stop() {
            if (silent) throw new RuntimeException("stop failed.");
            super.stop();
        }
    }

    private FrameworkActivity activity;
    private VoiceRecordingView view;
    private File file;

    @BeforeClass
    public static void serviceUp() {
        StartSupport.serviceUp();
    }

    @Before
    public void open() {
        FileRecorder.silent = false;
        activity = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
        VoiceRecordingFragment fragment = new VoiceRecordingFragment();
        fragment.setArguments(new Bundle());
        fragment.getArguments().putString(VoiceRecordingFragment.ARG_TITLE, "Your message");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        view = (VoiceRecordingView) fragment.getView();
        file = new File(activity.getExternalCacheDir(), "audiorecord.m4a");
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
    }

    private void tap(int id) {
        view.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String replayText() {
        return ((TextView) view.findViewById(R.id.button_1).findViewById(R.id.text)).getText().toString();
    }

    private void record() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(R.id.button);
        assertEquals("Recording stopped", view.findViewById(R.id.button).getContentDescription());
        tap(R.id.button);
    }

    @Test
    public void recordsAndReplays() {
        record();
        assertTrue(file.exists());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(5_000, 0));
        tap(R.id.button_1);
        assertEquals("Stop", replayText());
        tap(R.id.button_1);
        assertEquals("Replay", replayText());
    }

    @Test
    public void publishSendsTheRecordingByEmail() {
        record();
        tap(R.id.button_2);
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"listeners@example.org"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("A voice message from a listener", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Your message", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        Uri attached = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.calravel.fileprovider/voice_recording/audiorecord.m4a", attached.toString());
        try (Cursor row = activity.getContentResolver().query(attached, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("audiorecord.m4a", row.getString(0));
        }
    }

    @Test
    public void aRecordingStoppedAtOnceKeepsNoFileAndOneThatCannotStartIsNotBegun() throws IOException {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // what the permission's subscriber throws would end the app
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        FileRecorder.silent = true;
        tap(R.id.button);
        tap(R.id.button);
        assertFalse(file.exists());
        assertEquals("Recording started", view.findViewById(R.id.button).getContentDescription());

        // the cache folder is no folder, so the file cannot be written
        File cache = file.getParentFile();
        assertTrue(cache.delete() && cache.createNewFile());
        tap(R.id.button);
        RxJavaPlugins.setErrorHandler(null);
        assertEquals(Collections.emptyList(), crashes);
        assertEquals("Recording started", view.findViewById(R.id.button).getContentDescription());
    }

    @Test
    public void refusedPermissionIsTold() {
        tap(R.id.button);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        assertEquals("Recording needs permission to use the microphone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noMicrophoneIsTold() {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, false);
        tap(R.id.button);
        assertEquals("This device has no microphone", ShadowToast.getTextOfLatestToast());
    }
}
