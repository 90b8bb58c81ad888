/*
 * Records microphone audio into one cache file, plays it back and offers it for sending by email.
 * The record button checks for a microphone and asks for RECORD_AUDIO, and a grant then switches
 * between startRecording and stopRecording. The replay line switches playback, but only when the
 * file exists and no recording is running. The recording and playing flags, the nullable recorder
 * and player, and the shared fileName tie these paths together. When a configured maximum length
 * is positive, the view's handler stops the recording automatically.
 */
package com.calravel.pra.voicerecording.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.annimon.stream.OptionalInt;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Permissions;
import com.calravel.commons.android.app.Res;
import com.calravel.pra.common.Intents;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"SameParameterValue", "FieldCanBeLocal", "squid:S1199", "squid:MaximumInheritanceDepth", "squid:S2142"})
public class VoiceRecordingView extends ConstraintLayout {

    private static final String TAG = VoiceRecordingView.class.getSimpleName();

    private final AnimationView top;
    private final ImageView replayIv;
    private final TextView replayTv;
    private final ImageView recIv;
    private final TextView tv;

    @Nullable
    private MediaRecorder recorder;
    @Nullable
    private MediaPlayer player;
    private final String fileName;

    // Token attached to the auto-stop callback in scheduleAutoStop, so that stopRecording removes
    // only that message from the handler.
    private final Object tokenAutoStop = new Object();
    // Only the start and stop methods change these flags, and the click handlers read them to
    // decide whether a tap starts or stops.
    private boolean recording;
    private boolean playing;

    public VoiceRecordingView(final Context context) {
        this(context, null);
    }

    public VoiceRecordingView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceRecordingView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.voicerecording__screen, this);
        this.setBackgroundResource(R.color.voicerecording__screen_bg);

        top = findViewById(R.id.top);
        recIv = top.findViewById(R.id.button);
        recIv.setOnClickListener(v -> onRecordClick());

        LinearLayout line1 = findViewById(R.id.button_1);
        replayIv = line1.findViewById(R.id.icon);
        replayIv.setImageResource(R.drawable.voicerecording__replay);
        replayTv = line1.findViewById(R.id.text);
        replayTv.setText(getContext().getString(R.string.voice_recording_view_replay));
        line1.setOnClickListener(v -> onReplayClick());

        LinearLayout line2 = findViewById(R.id.button_2);
        ImageView iv2 = line2.findViewById(R.id.icon);
        iv2.setImageResource(R.drawable.voicerecording__send);
        TextView tv2 = line2.findViewById(R.id.text);
        tv2.setText(getContext().getString(R.string.voice_recording_view_publish));
        line2.setOnClickListener(v -> onSendClick());

        tv = findViewById(R.id.text);

        // In the layout editor the view shows sample text and uses a plain relative file name
        // instead of the cache directory.
        if (isInEditMode()) {
            setText(context.getText(R.string.voicerecording__screen_text));
        }

        // The extension follows the output format, so MPEG_4 gives the cache directory plus
        // "/audiorecord.m4a". A format with no known extension gives no suffix.
        String ext = extensionFor(outputFormat());
        String suffix = ext != null ? "." + ext : "";
        if (!isInEditMode()) {
            fileName = getContext().getExternalCacheDir().getAbsolutePath() + "/audiorecord" + suffix;
        } else {
            fileName = "test" + suffix;
        }
    }

    public void setText(CharSequence txt) {
        tv.setText(txt);
    }

    // Stops recording and playback, releasing the recorder or player, and then deletes the cached
    // file. The fragment calls this when it destroys its view.
    public void reset() {
        stopRecording();
        stopPlaying();
        cleanCache();
    }

    private void onRecordClick() {
        // A device without a microphone gets a toast, and no permission prompt is shown.
        if (!(getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE))) {
            onMicrophoneDoesNotExist();
            return;
        }

        // Playback stops before recording is switched, so the player does not hold the file while
        // the recorder writes it.
        stopPlaying();

        // The context is cast to Activity, so this view must be created with an Activity context.
        // The grant callback switches recording and the error callback shows a toast.
        Permissions.askFor(Manifest.permission.RECORD_AUDIO)
            .on((Activity) getContext())
            .subscribe(this::onPermissionGranted, this::onPermissionError);
    }

    private void onMicrophoneDoesNotExist() {
        Log.i(TAG, "Microphone does not exist");
        App.toast(getContext().getString(R.string.voice_recording_view_microphone_not_exist));
    }

    private void onPermissionError(Throwable throwable) {
        Log.i(TAG, "Voice Recording error", throwable);
        App.toast(getContext().getString(R.string.voice_recording_view_permission_error));
    }

    // This runs after every grant, so the same button both starts and stops recording.
    private void onPermissionGranted() {
        if (recording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    private void onReplayClick() {
        File file = new File(fileName);
        if (!file.exists()) {
            return;
        }
        // Replay is ignored while recording, even though the file already exists.
        if (recording) {
            return;
        }
        if (playing) {
            stopPlaying();
        } else {
            startPlaying();
        }
    }

    private void onSendClick() {
        File file = new File(fileName);
        if (!file.exists()) {
            return;
        }

        // The file is shared as a FileProvider content URI with the authority set to the package
        // name plus ".fileprovider". The app's declared provider must use that authority, and a
        // chooser lets the user pick the mail app.
        Intent it = Intents.email(tv.getText(),
            new String[]{Res.str(R.string.voicerecording__publish_email)},
            null, Res.str(R.string.voicerecording__publish_subject),
            FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file));
        getContext().startActivity(Intent.createChooser(it, Res.str(R.string.email_send)));
    }

    @SuppressWarnings("deprecation")
    private void startRecording() {
        // Each take gets a new recorder. MediaRecorder's state rules require the order source,
        // format, output file, encoder, all before prepare.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(outputFormat());
        recorder.setOutputFile(fileName);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);

        // When prepare fails, the recorder is released and the flags and button stay unchanged, so
        // the user can tap again.
        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            recorder.release();
            recorder = null;
            return;
        }

        recorder.start();
        // A positive maximum in seconds becomes a millisecond delay: 60 gives 60000. Zero or a
        // negative value adds no auto-stop.
        OptionalInt.of(Res.intg(R.integer.voicerecording__max_length_sec))
            .filter(it -> it > 0)
            .mapToLong(TimeUnit.SECONDS::toMillis)
            .ifPresent(this::scheduleAutoStop);
        recording = true;

        recIv.setImageResource(R.drawable.voicerecording__mic_stop);
        recIv.setContentDescription(getContext().getString(R.string.voicerecording__voice_recording_stop));
        top.setAnimate(true);
    }

    private void stopRecording() {
        // With no active recorder the null check skips the recorder, but the handler cleanup, the
        // flag and the button reset still run.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Stopped before any audio was captured: the file holds no recording.
                cleanCache();
            }
            // Release runs even after a failed stop, so the recorder's resources are freed in both
            // cases.
            recorder.release();
            recorder = null;
        }
        // getHandler returns null while the view is detached, and then the removal is skipped.
        Handler h = getHandler();
        if (h != null) {
            h.removeCallbacksAndMessages(tokenAutoStop);
        }
        recording = false;

        recIv.setImageResource(R.drawable.voicerecording__mic);
        recIv.setContentDescription(getContext().getString(R.string.voicerecording__voice_recording_start));
        top.setAnimate(false);
    }

    @SuppressWarnings("deprecation")
    private void startPlaying() {
        // prepare is synchronous, so a failure in setDataSource or prepare reaches the catch,
        // where stopPlaying releases the half-built player.
        player = new MediaPlayer();
        try {
            player.setDataSource(fileName);
            player.prepare();
            player.start();
            // Reaching the end of the audio restores the replay text and icon through stopPlaying.
            player.setOnCompletionListener(mp -> stopPlaying());
            player.setOnErrorListener((mp, what, extra) -> {
                Log.i(TAG, "Replay error: what =" + what + "; extra=" + extra);
                App.toast(getContext().getString(R.string.voice_recording_view_replay_error));
                // Returning false makes MediaPlayer call the completion listener afterwards, which
                // stops playback and resets the button.
                return false;
            });
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            stopPlaying();
            return;
        }
        playing = true;

        replayTv.setText(getContext().getString(R.string.voice_recording_view_replay_stop));
        replayIv.setImageResource(R.drawable.cast_ic_stop_circle_filled_grey600);
    }

    private void stopPlaying() {
        // Releasing the player also stops its playback. The null check lets reset and other
        // callers invoke this repeatedly.
        if (player != null) {
            player.release();
            player = null;
        }
        playing = false;

        replayTv.setText(getContext().getString(R.string.voice_recording_view_replay));
        replayIv.setImageResource(R.drawable.voicerecording__replay);
    }

    private void scheduleAutoStop(final long ms) {
        // The post uses uptime, the clock the handler schedules by, and the token lets
        // stopRecording cancel it. The view must be attached so that getHandler returns a handler,
        // as it is when its button is tapped.
        getHandler().postAtTime(this::stopRecording, tokenAutoStop, SystemClock.uptimeMillis() + ms);
    }

    private void cleanCache() {
        // delete also returns false when the file does not exist, for example on reset after
        // nothing was recorded, so the warning is logged then too.
        boolean deleted = new File(fileName).delete();
        if (!deleted) {
            Log.w(TAG, "Cached record was not deleted");
        }
    }

    // Maps a MediaRecorder output format to a file extension. Formats not listed give null, and
    // the file name then has no extension.
    @Nullable
    private String extensionFor(final int outputFormat) {
        switch (outputFormat) {
            case MediaRecorder.OutputFormat.AAC_ADTS:
                return "aac";
            case MediaRecorder.OutputFormat.AMR_NB:
                return "amr";
            case MediaRecorder.OutputFormat.MPEG_4:
                return "m4a";
            case MediaRecorder.OutputFormat.AMR_WB:
                return "awb";
            case MediaRecorder.OutputFormat.THREE_GPP:
                return "3gp";
            case MediaRecorder.OutputFormat.WEBM:
                return "webm";
            case MediaRecorder.OutputFormat.MPEG_2_TS:
                return "tsa";
        }
        return null;
    }

    // The single choice of container: both the recorder setup and the file extension read it, so
    // changing it keeps the two in step.
    private int outputFormat() {
        return MediaRecorder.OutputFormat.MPEG_4;
    }
}
