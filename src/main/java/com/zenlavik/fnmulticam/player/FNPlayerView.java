/*
 * Wraps one VideoTalraRia, which init creates and which must exist before any other call. play
 * loads a URI on the UI thread, and the video view's callbacks are passed on to the
 * PlayerListener. A buffering flag is set by play and cleared by a stop, an error or a layout
 * change. Scale, offset and size are applied to the inner view, and getSnapshot returns the
 * current frame as JPEG bytes.
 */
package com.zenlavik.fnmulticam.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.FrameLayout;

import lib.vr.player.motion.MotionCallback;
import talraria.PlayerEventListener;
import talraria.VideoTalraRia;

import java.io.ByteArrayOutputStream;

/**
 * The player view of the live screen and of files: a VideoTalraRia (ijk player and 360 renderer)
 * whose events go to a PlayerListener.
 */
public class FNPlayerView extends FrameLayout implements PlayerEventListener {
    public enum PlayerType {
        PLAYER_IJK_LIVE
    }

    /** Options of a player restart; null restarts with none. */
    public static class PlayerOption {
    }

    public interface PlayerListener {
        void onBuffering();

        void onError();

        void onRetryRequested();

        void onPaused();

        void onPlaybackComplete();

        void onPlayerReset();

        void onPlaybackStopped();

        void onPrepared();

        void onProgress(long position, long duration);

        void onResumed();

        void onSeekDone();

        void onStartPlaying();

        void onPause();

        void onStart();

        void onStop();

        boolean isSeekable();

        String getPlayPath();
    }

    private PlayerType playerType;
    private String rtspTransport;
    private VideoTalraRia videoView;
    private PlayerListener listener;
    /**
     * Holds the last value passed to setMuted. isMuted reports this flag, not the player's own
     * state.
     */
    private boolean muted;
    /**
     * True from play until onLayoutChanged, onError or setPlayerOption clears it.
     */
    private boolean buffering;
    private int saturation;
    private int contrast;
    private MotionCallback motionCallback;

    public FNPlayerView(Context context) {
        super(context);
    }

    public void init(PlayerType type, String rtspTransport) {
        this.playerType = type;
        this.rtspTransport = rtspTransport;
        // The player type's ordinal is what the video view receives, so reordering PlayerType
        // changes the value it gets.
        videoView = new VideoTalraRia(getContext(), type.ordinal());
        // Live decoding is on only for the live player type.
        videoView.setLiveDecoding(type == PlayerType.PLAYER_IJK_LIVE);
        videoView.setOnFN360PlayerListener(this);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setPortraitFullScreen(true);
    }

    /** Once shown, the player asks its listener for something to play. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            // Every attach, including one after a detach, asks the listener to start playback
            // again.
            listener.onRetryRequested();
        }
    }

    public void setOnPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /** Stops what plays, so that the listener can start again with the option. */
    public void setPlayerOption(PlayerOption option) {
        videoView.stop();
        // Buffering is cleared because a stopped player no longer waits for data.
        buffering = false;
    }

    /** Plays the address (any thread). */
    public void play(final String url, String rtspTransport) {
        this.rtspTransport = rtspTransport;
        // The flag is set at once on the calling thread, before the posted load runs, so
        // isBuffering is already true when play returns.
        buffering = true;
        // post runs the load on the view's UI thread, which lets callers on other threads use
        // play.
        post(new Runnable() {
            @Override
            public void run() {
                videoView.loadUri(Uri.parse(url));
                if (listener != null) {
                    // onStartPlaying fires right after loadUri is issued, not when frames arrive.
                    listener.onStartPlaying();
                }
            }
        });
    }

    public void release() {
        videoView.destroy();
    }

    /**
     * Always returns true, after passing the mute to the video view.
     */
    public boolean setMuted(boolean muted) {
        this.muted = muted;
        videoView.setAudioMute(muted);
        return true;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean setOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
        return true;
    }

    public boolean setZoom(int numerator, int denominator) {
        // A zero denominator is refused before any division. For example, 3/2 scales the view by
        // 1.5 on both axes.
        if (denominator == 0) {
            return false;
        }
        videoView.setScaleX((float) numerator / denominator);
        videoView.setScaleY((float) numerator / denominator);
        return true;
    }

    /** Picture saturation; 0 is the plain view, other values the camera's colour styles. */
    public boolean setSaturation(int saturation) {
        this.saturation = saturation;
        return true;
    }

    public boolean setContrast(int contrast) {
        this.contrast = contrast;
        return true;
    }

    public boolean setScreenRegion(Activity activity, int width, int height) {
        return setSize(width, height);
    }

    public boolean setPointerRegion(Activity activity, int x, int y) {
        return setOffset(x, y);
    }

    /**
     * Both the pan region and the pointer region translate the video view by x and y pixels,
     * exactly as setOffset does.
     */
    public boolean setPanRegion(Activity activity, int x, int y) {
        return setOffset(x, y);
    }

    public boolean setOffset(int x, int y) {
        videoView.setTranslationX(x);
        videoView.setTranslationY(y);
        return true;
    }

    public boolean setSize(int width, int height) {
        // Replaces the view's layout params with a plain size, so any gravity or margins set
        // earlier are dropped.
        LayoutParams params = new LayoutParams(width, height);
        videoView.setLayoutParams(params);
        return true;
    }

    public boolean setMotionCallback(MotionCallback callback) {
        this.motionCallback = callback;
        // The callback is stored whatever the result. The return value says whether the player
        // supports motion.
        return videoView.getMotionSupport();
    }

    public PlayerType getPlayerType() {
        return playerType;
    }

    public boolean getMotionSupport() {
        return videoView.getMotionSupport();
    }

    /** Recording the stream on the phone is not offered by this player. */
    public boolean isRecording() {
        return false;
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public boolean isBuffering() {
        return buffering;
    }

    /** The current picture as JPEG, or no bytes when nothing plays. */
    public byte[] getSnapshot() {
        int width = videoView.getVideoWidth();
        int height = videoView.getVideoHeight();
        // A player that has no video size yet returns an empty array, so no zero-size bitmap is
        // created.
        if (width <= 0 || height <= 0) {
            return new byte[0];
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bitmap is sized to the video's own width and height. A failed snapshot also returns
        // an empty array.
        if (!videoView.snapshot(bitmap)) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compresses at quality 90 into memory, and the returned bytes are the whole JPEG file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Override
    public void onCompletion() {
        if (listener != null) {
            listener.onPlaybackComplete();
        }
    }

    @Override
    public void onBlackViewChanged(boolean prepared, float duration) {
    }

    @Override
    public void onLayoutChanged() {
        // A layout change is taken as the stream being ready: buffering ends, and the listener
        // gets onPrepared and then onPlaybackStopped, in that order.
        buffering = false;
        if (listener != null) {
            listener.onPrepared();
            listener.onPlaybackStopped();
        }
    }

    @Override
    public void onProgress(long position, long duration) {
        if (listener != null) {
            listener.onProgress(position, duration);
        }
    }

    @Override
    public void onPause() {
        // The video view's pause is passed on as the listener's onPaused, not as its onPause.
        if (listener != null) {
            listener.onPaused();
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onError() {
        // Buffering is cleared first, so isBuffering is already false while the listener handles
        // onError.
        buffering = false;
        if (listener != null) {
            listener.onError();
        }
    }
}
