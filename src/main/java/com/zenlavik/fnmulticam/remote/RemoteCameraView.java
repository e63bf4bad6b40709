/*
 * Shows a camera's live stream in a player, with a full-size loading overlay (a centered spinner)
 * and a no-signal message stacked above it, and recovers from stream failures by retrying. Player
 * callbacks and setPlayerOption post to retryHandler, which runs on the main looper. Message 0
 * counts a retry and calls restartStream, which asks the connection for its live streams on a
 * background thread and replays the first one. Message 1 resets the count, shows the no-signal
 * message and hides the spinner. retryCount, the queued messages and playerView are shared by
 * these paths, and most public methods forward to the player while it exists.
 */
package com.zenlavik.fnmulticam.remote;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlavik.fnmulticam.CommonUtils;
import com.zenlavik.fnmulticam.R;
import com.zenlavik.fnmulticam.camera.BaseStatusView;
import com.zenlavik.fnmulticam.camera.SnapshotResult;
import com.zenlavik.fnmulticam.fragment.live.RecordingStatusView;
import com.zenlavik.fnmulticam.fragment.livestream.view.LiveStreamStatusView;
import com.zenlavik.fnmulticam.file.MediaScanner;
import com.zenlavik.fnmulticam.player.FNPlayerView;
import app.net.AppLog;
import lib.vr.player.motion.MotionCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Registered as the player's own listener in setup, so every playback event below arrives from the
 * player view.
 */
public class RemoteCameraView extends BaseStatusView implements FNPlayerView.PlayerListener {
    public RemoteCameraView(Context context, CameraConnection cc, RecordingStatusView recStatusView, LiveStreamStatusView liveStreamStatusView) {
        super(context, recStatusView, liveStreamStatusView);
        setup(cc);
    }

    /**
     * Builds the children in stacking order: the player at index 0 so it sits beneath, then the
     * no-signal text, then the loading layout, both starting GONE. It then binds the recording
     * status view and returns this for chaining.
     */
    public RemoteCameraView setup(CameraConnection cc) {
        camera = cc;
        // Read only after camera is assigned; getRtspTransport gives null when no connection was
        // passed.
        final String rtspTransport = getRtspTransport();
        // Player
        playerView = new FNPlayerView(getContext());
        playerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        playerView.init(FNPlayerView.PlayerType.PLAYER_IJK_LIVE, rtspTransport);
        playerView.setOnPlayerListener(this);
        addView(playerView, 0);
        // No signal view
        noSignalView = new TextView(getContext());
        noSignalView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        noSignalView.setText(R.string.fn_msg_no_live_streaming);
        noSignalView.setTextColor(getResources().getColor(R.color.mc_live_no_live_streaming));
        noSignalView.setTypeface(Typeface.DEFAULT_BOLD);
        noSignalView.setBackgroundResource(android.R.drawable.screen_background_dark_transparent);
        noSignalView.setGravity(Gravity.CENTER);
        noSignalView.setVisibility(View.GONE);
        addView(noSignalView);
        // Loading view
        loadingView = new LinearLayout(getContext());
        loadingView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        loadingView.setBackgroundResource(R.color.black);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setVisibility(View.GONE);
        ProgressBar pgv = new ProgressBar(getContext());
        pgv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingView.addView(pgv);
        addView(loadingView);

        connectCamera();
        return this;
    }

    /**
     * Binds the recording status view to this view's connection; disconnectCamera undoes the
     * binding.
     */
    public void connectCamera() {
        recordingStatusView.bind(camera);
    }

    public void disconnectCamera() {
        recordingStatusView.unbind();
    }

    /**
     * Drops any queued retry before applying the option, then shows the loading overlay on the UI
     * thread. When the player is off-screen the overlay appears at once with its animation cleared
     * instead of fading in. Does nothing once the player has been released.
     */
    public void setPlayerOption(final FNPlayerView.PlayerOption option) {
        if (playerView == null) { return; }
        retryHandler.removeMessages(0);
        playerView.setPlayerOption(option);
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips when the overlay is already visible, so repeated calls don't restart the
                // fade-in.
                if (playerView != null && loadingView.getVisibility() != View.VISIBLE) {
                    if (playerView.isShown()) {
                        loadingView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.mc_loading_alpha_in));
                    } else { loadingView.setAnimation(null); }
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    // Setting
    @Override
    public void setAudioEnabled(boolean b) { liveStreamStatusView.setAudioEnabled(camera, b); }
    /**
     * Each pass-through from here returns false after onDetachedFromWindow has released the
     * player, otherwise whatever the player reports.
     */
    public boolean setMuted(boolean b) {
        return playerView != null && playerView.setMuted(b);
    }
    public boolean isMuted() {
        return playerView != null && playerView.isMuted();
    }
    public boolean setOrientation(int n) {
        // Casts the context to Activity, so this view must have been created with an Activity
        // context.
        return playerView != null && playerView.setOrientation((Activity)getContext(), n);
    }
    public boolean setZoom(int n1, int n2) {
        return playerView != null && playerView.setZoom(n1, n2);
    }
    public boolean setSaturation(int n) {
        return playerView != null && playerView.setSaturation(n);
    }
    public boolean setScreenRegion(Activity a, int n1, int n2) {
        return playerView != null && playerView.setScreenRegion(a, n1, n2);
    }
    public boolean setOffset(int n1, int n2) {
        return playerView != null && playerView.setOffset(n1, n2);    }
    public boolean setMotionCallback(MotionCallback callback) {
        return playerView != null && playerView.setMotionCallback(callback);
    }
    public boolean setPointerRegion(Activity a, int n1, int n2) {
        return playerView != null && playerView.setPointerRegion(a, n1, n2);
    }
    public boolean setContrast(int n) {
        return playerView != null && playerView.setContrast(n);
    }
    public boolean setPanRegion(Activity a, int n1, int n2) {
        return playerView != null && playerView.setPanRegion(a, n1, n2);
    }
    public boolean setSize(int n1, int n2) {
        return playerView != null && playerView.setSize(n1, n2);
    }
    // Interface
    @Override
    public void onBuffering() {}
    /**
     * Allows two automatic retries: with retryCount at 0 or 1 a retry is queued 500 ms later,
     * replacing any queued one, and the handler raises the count. At the third error in a row,
     * with the count at 2, message 1 shows the no-signal message and resets the count.
     */
    @Override
    public void onError() {
        if (retryCount < 2) {
            retryHandler.removeMessages(0);
            retryHandler.sendEmptyMessageDelayed(0, 500);
        } else {
            retryHandler.sendEmptyMessage(1);
        }
    }
    /**
     * A manual retry starts over with a zero count, so it gets the full two automatic retries
     * again.
     */
    @Override
    public void onRetryRequested() { restartStream(true); }
    @Override
    public void onPaused() {}
    /**
     * Treats the end of a live stream as a drop and restarts it 1 s later; this path raises
     * retryCount through the handler without checking the two-retry limit used in onError.
     */
    @Override
    public void onPlaybackComplete() {
        AppLog.debug("RemoteCameraView", "Complete");
        retryHandler.removeMessages(0);
        retryHandler.sendEmptyMessageDelayed(0, 1000);
    }
    /**
     * Re-shows the loading overlay and clears queued retries through setPlayerOption, handing the
     * player a null option.
     */
    @Override
    public void onPlayerReset() {
        setPlayerOption((FNPlayerView.PlayerOption)null);
    }
    /**
     * Cancels any queued retry, including the 10 s one armed by restartStream, resets the count
     * and fades the loading overlay out if it is showing.
     */
    @Override
    public void onPlaybackStopped() {
        retryHandler.removeMessages(0);
        retryCount = 0;
        if (loadingView.getVisibility() != View.GONE) {
            if (playerView != null && playerView.isShown()) {
                loadingView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.mc_loading_alpha_out));
            } else { loadingView.setAnimation(null); }
            loadingView.setVisibility(View.GONE);
        }
    }
    @Override
    public void onPrepared() {}
    @Override
    public void onProgress(long n1, long n2) {}
    @Override
    public void onResumed() {}
    @Override
    public void onSeekDone() {}
    @Override
    public void onStartPlaying() {}
    @Override
    public void onPause() {}
    @Override
    public void onStart() {}
    @Override
    public void onStop() {}
    /**
     * Reports a live source to the player: not seekable and with no play path.
     */
    @Override
    public boolean isSeekable() { return false; }
    @Override
    public String getPlayPath() { return null; }
    /**
     * Getters also fall back to null or false once the player is released; the transport comes
     * from the connection, not the player.
     */
    public FNPlayerView.PlayerType getPlayerType() { return playerView != null ? playerView.getPlayerType() : null; }
    public String getRtspTransport() { return (camera != null) ? camera.getRtspTransport() : null; }
    public boolean getMotionSupport() { return playerView != null && playerView.getMotionSupport(); }
    public boolean isRecording() {
        return playerView != null && playerView.isRecording();
    }
    public boolean isPlaying() {
        return playerView != null && playerView.isPlaying();
    }
    public boolean isBuffering() {
        return playerView != null && playerView.isBuffering();
    }
    /**
     * Saves the current frame only while the player is visible. The bytes go into a new JPEG file
     * under the app root's SNAPSHOT folder, named by createUniqueFile so an existing snapshot is
     * not overwritten, and the file is handed to the media scanner. An empty frame, a folder or
     * file that can't be created, or a write error all give a failed result; on a write error the
     * partly written file is deleted.
     */
    public SnapshotResult takeSnapshot() {
        if (playerView != null && playerView.isShown()) {
            byte[] data = playerView.getSnapshot();
            if (data.length > 0) {
                final String SNAPSHOT_PATH = CommonUtils.rootPath + "SNAPSHOT";
                final String FILE_NAME = "SNAPSHOT_" + new SimpleDateFormat("").format(new Date());
                File f = createUniqueFile(SNAPSHOT_PATH, FILE_NAME, "jpg");
                if (f != null) {
                    try {
                        FileOutputStream fos = new FileOutputStream(f);
                        fos.write(data, 0, data.length);
                        fos.close();
                        // Scanned only after the stream is closed, so the scanner sees the
                        // complete file.
                        MediaScanner.getInstance().scanFile(f);
                        // Success, return file path
                        SnapshotResult result = new SnapshotResult(true);
                        result.setPath(f.getAbsolutePath());
                        return result;
                    } catch (IOException e) {
                        e.printStackTrace();
                        f.delete();
                    }
                }
            }
            return new SnapshotResult(false);
        } else { return new SnapshotResult(false); }
    }

    /**
     * Releases the player and nulls the field, which turns every guarded call into a no-op and
     * stops handler message 0 from retrying after the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (playerView != null) {
            playerView.release();
            playerView = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only on size changes; the text size is a tenth of the view width in pixels, e.g. 720 px
        // wide gives 72 px text (integer division).
        if (changed) {
            noSignalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getWidth() / 10);
        }
    }

    /**
     * Makes the folder if needed, then picks the first free name: if name.jpg exists it tries
     * name(1).jpg, name(2).jpg and so on. createNewFile returns false if the file appeared between
     * the check and the create; that, a failed mkdirs or an IOException all give null.
     */
    private File createUniqueFile(String dirpath, String name, String type) {
        File dir = new File(dirpath);
        if (!(dir.exists() && dir.isDirectory())) {
            if (!dir.mkdirs()) { return null; }
        }
        File f = new File(dirpath, name + "." + type);
        for (int i = 1; f.exists(); i++) { f = new File(dirpath, name + "(" + i + ")." + type); }
        try {
            if (f.createNewFile()) { return f; }
        } catch (IOException e) { e.printStackTrace(); }
        return null;
    }
    // Fetch the live stream address again and restart the player with it
    private void restartStream(boolean resetCount) {
        // resetCount is true for a manual retry and false for handler retries, so automatic
        // retries keep counting toward the limit checked in onError.
        if (resetCount) { retryCount = 0; }
        // Clears any queued retry so a second restart doesn't follow this one.
        retryHandler.removeMessages(0);
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread since it changes views: hides the no-signal message and
                // shows the spinner while the new address is fetched.
                noSignalView.setVisibility(View.GONE);
                if (playerView != null && loadingView.getVisibility() != View.VISIBLE) {
                    if (playerView.isShown()) {
                        loadingView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.mc_loading_alpha_in));
                    } else { loadingView.setAnimation(null); }
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The live stream query runs on its own thread. Success needs errorCode 0 and a
                // non-empty list, of which only the first entry's address ("param") and transport
                // are used.
                HashMap<String, Object> result = camera.getLiveStreams();
                if (result.get("errorCode").equals(0)) {
                    ArrayList<HashMap<String, Object>> resultParam = ((ArrayList<HashMap<String, Object>>) result.get("param"));
                    if (resultParam != null && resultParam.size() > 0) {
                        HashMap<String, Object> param = resultParam.get(0);
                        String path = (String) param.get("param");
                        String rtspTransport = (String) param.get("rtsp_transport");
                        // Restart player
                        if (playerView != null) {
                            // Arms a 10 s retry before starting playback; unless a later callback
                            // such as onPlaybackStopped removes it, the stream is fetched and
                            // restarted again.
                            retryHandler.sendEmptyMessageDelayed(0, 10000);
                            playerView.play(path, rtspTransport);
                        }
                        return;
                    }
                }
                // No usable stream, whether an error code or an empty list, goes straight to the
                // no-signal state.
                retryHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    private CameraConnection camera;
    private FNPlayerView playerView;
    private TextView noSignalView;
    private LinearLayout loadingView;
    /**
     * Automatic retries since the last reset; raised by the handler and read by onError.
     */
    private int retryCount;

    /**
     * Bound to the main looper so both messages touch views on the UI thread whatever thread sent
     * them; message 0 is a retry, message 1 gives up.
     */
    private Handler retryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Retries only while a player exists and is on screen, so a released or hidden
                    // view stops retrying and the count is not raised.
                    if (playerView != null && playerView.isShown()) {
                        retryCount++;
                        AppLog.debug("RemoteCameraView", "Retry " + retryCount + "times");
                        restartStream(false);
                    }
                    break;
                }
                case 1: {
                    // Resets the count so a later error starts a fresh round of two retries.
                    retryCount = 0;
                    noSignalView.setVisibility(View.VISIBLE);
                    if (loadingView.getVisibility() != View.GONE) {
                        if (playerView != null && playerView.isShown()) {
                            loadingView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.mc_loading_alpha_out));
                        } else { loadingView.setAnimation(null); }
                        loadingView.setVisibility(View.GONE);
                    }
                    break;
                }
                default: break;
            }
        }
    };
}
