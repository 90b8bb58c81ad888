package com.calravel.pra.voicerecording.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.calravel.R;
import com.calravel.StartSupport;
import com.calravel.app.FrameworkActivity;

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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceRecordingViewTest.FileRecorder.class)
public class VoiceRecordingViewTest {
    /** Writes the output file, as a real recorder does. */
    @Implements(MediaRecorder.class)
    public static class FileRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            super.start();
            try {
                new File(getOutputPath()).createNewFile();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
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
        assertEquals(Uri.fromFile(file), email.getParcelableExtra(Intent.EXTRA_STREAM));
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
