package com.alrivel.doweing.voice;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.alrivel.doweing.audio.SettingsStore;

import java.io.File;

/**
 * Records voice messages from the microphone into a folder and plays voice files or URLs, one at a
 * time, reporting each second to its listener on the main thread.
 */
public class GroupFileManager {

    private static GroupFileManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaRecorder recorder;
    private String recordPath;
    private VoiceRecordListener recordListener;
    private int recordSeconds;

    private MediaPlayer player;
    private VoicePlayerListener playerListener;
    private boolean prepared;

    public static synchronized GroupFileManager getInstance() {
        if (instance == null) {
            instance = new GroupFileManager();
        }
        return instance;
    }

    public void startRecording(String dir, VoiceRecordListener listener) {
        stopRecording();
        recordListener = listener;
        new File(dir).mkdirs();
        recordPath = new File(dir, "record_" + System.currentTimeMillis() + ".wav").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordPath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            listener.onRecordFail(this);
            return;
        }
        recordSeconds = 0;
        listener.onRecordStart(this);
        handler.postDelayed(recordTicker, 1000);
    }

    /** Stops a running recording and reports it with onRecordStop; does nothing when idle. */
    public void stopRecording() {
        String path = endRecording();
        if (path != null) {
            recordListener.onRecordStop(this, path);
        }
    }

    private String endRecording() {
        if (recorder == null) {
            return null;
        }
        handler.removeCallbacks(recordTicker);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any sound was taken; the file is still handed on.
        }
        recorder.release();
        recorder = null;
        return recordPath;
    }

    private final Runnable recordTicker = new Runnable() {
        @Override
        public void run() {
            recordSeconds++;
            recordListener.onRecordProgress(recordSeconds);
            // the voice-message length chosen in VoiceSettingsPopup ends the recording by itself
            if (recordSeconds >= SettingsStore.getInt("voice_message_send_settings", 5)) {
                recordListener.onRecordFinish(GroupFileManager.this, endRecording());
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void play(String pathOrUrl, VoicePlayerListener listener) {
        stopPlaying();
        playerListener = listener;
        player = new MediaPlayer();
        prepared = false;
        player.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
            listener.onPlayStart(this);
            handler.postDelayed(playTicker, 1000);
        });
        player.setOnCompletionListener(mp -> {
            releasePlayer();
            listener.onPlayComplete(this);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            releasePlayer();
            listener.onPlayError(this);
            return true;
        });
        try {
            player.setDataSource(pathOrUrl);
            player.prepareAsync();
        } catch (Exception e) {
            releasePlayer();
            listener.onPlayError(this);
        }
    }

    /** True from play until the player is ready to start. */
    public boolean isPreparing() {
        return player != null && !prepared;
    }

    public boolean isPlaying() {
        return player != null && prepared;
    }

    /** The playback position in milliseconds, 0 when idle. */
    public int getCurrentPosition() {
        return isPlaying() ? player.getCurrentPosition() : 0;
    }

    /** Stops playback and reports it with onPlayStop; does nothing when idle. */
    public void stopPlaying() {
        if (player != null) {
            releasePlayer();
            playerListener.onPlayStop(this);
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(playTicker);
        player.release();
        player = null;
    }

    private final Runnable playTicker = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                playerListener.onPlayProgress(player.getCurrentPosition() / 1000);
                handler.postDelayed(this, 1000);
            }
        }
    };
}
