/*
 * Wraps one lazily created TextToSpeech engine behind a singleton. speak records the caller's
 * index and type, tells status listeners START, and either speaks at once or parks the text in
 * pendingText until the engine's init callback arrives. Engine callbacks are posted to the
 * main-looper handler, so state changes and listener calls happen there. Every path ends in
 * finish, which reports IDLE and then onStopped or onFailed exactly once per speak. A later speak
 * replaces the index and type that earlier callbacks report.
 */
package com.alrivel.doweing.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.alrivel.doweing.model.BaseManager;

/**
 * Speaks texts with the device's text-to-speech, one at a time, and tells its listener on the main
 * thread when a text starts, stops or fails; the int handed on is the caller's index of the text.
 */
public class AudioController {

    public enum AudioType {
        NORMAL, CHECK_IN, AUDIO_GUIDE
    }

    public enum PlayStatus {
        START, IDLE
    }

    /**
     * Told when speech of a type starts and when the controller is idle again.
     */
    public interface StatusListener {
        void onStatus(AudioType type, PlayStatus status);
    }

    public interface PlaybackListener {
        void onPrepared(int audioIndex);

        void onStarted(int audioIndex);

        void onStopped(int audioIndex);

        void onFailed(int audioIndex);
    }

    private static AudioController instance;

    /**
     * All engine callbacks come in on engine threads; posting through this handler moves listener
     * calls and field updates onto the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextToSpeech textToSpeech;
    private boolean ready;
    private PlaybackListener listener;
    private final java.util.concurrent.CopyOnWriteArrayList<StatusListener> statusListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
    private AudioType currentType = AudioType.NORMAL;
    /**
     * True from speak until finish runs; finish checks it so a stop followed by a late onDone or
     * onError reports only once.
     */
    private boolean speaking;
    private int currentIndex;
    /**
     * Text waiting for the engine to finish initialising; only the latest one is kept, so two
     * quick calls before init speak only the second.
     */
    private String pendingText;

    public static synchronized AudioController getInstance() {
        if (instance == null) {
            instance = new AudioController();
        }
        return instance;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void addListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public void removeListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    private void notifyStatus(PlayStatus status) {
        for (StatusListener statusListener : statusListeners) {
            statusListener.onStatus(currentType, status);
        }
    }

    public void speak(AudioType type, String text, int audioIndex) {
        currentIndex = audioIndex;
        currentType = type;
        speaking = true;
        notifyStatus(PlayStatus.START);
        // The engine is built on first use; its init result arrives later through the lambda,
        // which is why the text is parked first.
        if (textToSpeech == null) {
            pendingText = text;
            textToSpeech = new TextToSpeech(BaseManager.getAppContext(), status -> handler.post(() -> {
                // On failed init the engine is shut down and dropped, so the next speak builds a
                // fresh one; the current request ends through finish(false), which calls onFailed.
                ready = status == TextToSpeech.SUCCESS;
                if (!ready) {
                    pendingText = null;
                    if (textToSpeech != null) {
                        textToSpeech.shutdown();
                        textToSpeech = null;
                    }
                    finish(false);
                } else if (pendingText != null) {
                    say(pendingText);
                }
            }));
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    handler.post(() -> {
                        if (listener != null) {
                            listener.onStarted(currentIndex);
                        }
                    });
                }

                @Override
                public void onDone(String utteranceId) {
                    handler.post(() -> finish(true));
                }

                @Override
                public void onError(String utteranceId) {
                    handler.post(() -> finish(false));
                }
            });
        } else if (ready) {
            say(text);
        } else {
            pendingText = text;
        }
    }

    /**
     * QUEUE_FLUSH drops anything still being spoken. The utterance id only tags the request, for
     * example "speak-3" for index 3, and the progress callbacks do not read it.
     */
    private void say(String text) {
        pendingText = null;
        if (listener != null) {
            listener.onPrepared(currentIndex);
        }
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speak-" + currentIndex);
    }

    private void finish(boolean done) {
        if (!speaking) {
            return;
        }
        speaking = false;
        notifyStatus(PlayStatus.IDLE);
        if (listener != null) {
            if (done) {
                listener.onStopped(currentIndex);
            } else {
                listener.onFailed(currentIndex);
            }
        }
    }

    /**
     * A stop is reported as onStopped, not onFailed, and does nothing to listeners when nothing is
     * speaking.
     */
    public void stop() {
        pendingText = null;
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
        finish(true);
    }

    /**
     * The text as it is spoken: line breaks become pauses and surrounding blanks are dropped.
     */
    public static String formatText(Context context, String text) {
        if (text == null) {
            return "";
        }
        // Trims the text, then turns each run of line breaks and the blanks around them into a
        // comma; for example " Hi \n\n there " becomes "Hi, there".
        return text.trim().replaceAll("\\s*\\n+\\s*", ", ");
    }
}
