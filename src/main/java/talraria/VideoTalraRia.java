/*
 * Displays video inside a FrameLayout by pairing a MediaPlayerWrapper with a GLSurfaceView that is
 * handed to vrLibrary, an a_2 built through a_2.b_2. Construction replaces the child views with a
 * new GLSurfaceView, then sets up the player and builds vrLibrary against that view; when
 * vrLibrary hands back a Surface, it is attached to the media player. Player events arrive at
 * playerCallback, which adjusts the black cover view or the layout and then forwards to the
 * listener set by setOnFN360PlayerListener. stop() and destroy() clear vrLibrary, and loadUri
 * rebuilds the view and player setup whenever it finds it null. Portrait full screen, live
 * decoding and motion support are static flags shared by every instance.
 */
package talraria;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.media.vr.util.DebugLog;
import d.b.a.a_2;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoTalraRia extends FrameLayout {

    /**
     * Passed to player.init together with path; set only by the constructors, so every later
     * rebuild in loadUri uses the same value.
     */
    private int playerType = 0;
    private Context context;
    private GLSurfaceView glView;
    private a_2 vrLibrary;
    private PlayerEventListener listener;
    private String tag = "FNVRVideoView";
    private static boolean portraitFullScreen = false;

    private MediaPlayerWrapper player = new MediaPlayerWrapper();
    /**
     * Starts at -1, which matches no Configuration orientation constant, so the first
     * onConfigurationChanged always re-lays out and reapplies modes.
     */
    int lastOrientation = -1;
    /**
     * Static, so a value set through any instance is what start() and loadUri push to the player
     * in every instance.
     */
    private static boolean liveDecoding = false;
    /**
     * Kept per instance so loadUri can apply it to the player again after rebuilding the view and
     * player setup.
     */
    private boolean hardwareDecoding = false;
    private ImageView blackView;
    private String path = null;
    private int fov = 219;
    /**
     * Filled in by surfaceCallback together with textureId; they stay null and 0 until vrLibrary
     * reports its surface.
     */
    private SurfaceTexture surfaceTexture;
    private int textureId;
    /**
     * Static and set to false by the f_2 callback in createVrLibrary, so a change caused by one
     * instance is seen by getMotionSupport on all of them.
     */
    private static boolean motionSupport = true;
    /**
     * Receives events from the wrapper; each handler does its local work first and then forwards
     * to listener, which may still be null.
     */
    private PlayerEventListener playerCallback = new PlayerEventListener() {
        @Override
        public void onCompletion() {
            // Completion goes through stop(), so vrLibrary is cleared and the next loadUri
            // rebuilds the view before playing again.
            stop();
            if (listener != null) {
                listener.onCompletion();
            }
        }

        @Override
        public void onBlackViewChanged(boolean prepared, float duration) {
            // true covers the video area with a black view sized to the video, false takes that
            // view away.
            if (prepared) {
                addBlackView();
            } else {
                removeBlackView();
            }
            if (listener != null) {
                listener.onBlackViewChanged(prepared, duration);
            }
        }

        @Override
        public void onLayoutChanged() {
            updateLayoutParams();
            if (listener != null) {
                listener.onLayoutChanged();
            }
        }

        @Override
        public void onProgress(long currentPosition, long totalDuration) {
            if (listener != null) {
                listener.onProgress(currentPosition, totalDuration);
            }
        }

        @Override
        public void onPause() {
            if (listener != null) {
                listener.onPause();
            }
        }

        @Override
        public void onStop() {
            if (listener != null) {
                listener.onStop();
            }
        }

        @Override
        public void onError() {
            if (listener != null) {
                listener.onError();
            }
        }
    };

    /**
     * Called by vrLibrary with the Surface it renders from; the texture and id are kept for the
     * getters, and the Surface is given to the media player if one exists.
     */
    private a_2.g_2 surfaceCallback = new a_2.g_2() {
        @Override
        public void a(Surface surface, SurfaceTexture surfaceTexture, int textureId) {
            Log.d(tag, "onSurfaceReady");
            VideoTalraRia.this.surfaceTexture = surfaceTexture;
            VideoTalraRia.this.textureId = textureId;
            if (player.getMediaPlayer() != null) {
                player.getMediaPlayer().setSurface(surface);
            }
        }
    };


    public VideoTalraRia(Context context) {
        super(context);
        this.context = context;
        // resetView must run before init, because createVrLibrary passes glView to builder.a and
        // the new GLSurfaceView has to exist by then.
        resetView();
        init(context);
    }

    public VideoTalraRia(Context context, int playerType) {
        super(context);
        this.context = context;
        this.playerType = playerType;
        this.path = null;
        resetView();
        init(context);
    }

    public VideoTalraRia(Context context, int playerType, String path) {
        super(context);
        this.context = context;
        this.playerType = playerType;
        this.path = path;
        resetView();
        init(context);
    }

    private void init(Context context) {
        setupPlayer(context, null);
    }

    private void setupPlayer(Context context,
                             a_2.e_2 callback) {
        player.init(playerType, path);
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
            }
        });
        player.setPlayerCallback(playerCallback);
        // Every change in video size is handed to vrLibrary.a(width, height) through
        // getVRLibrary().
        player.getMediaPlayer()
                .setOnVideoSizeChangedListener(
                        new IMediaPlayer.OnVideoSizeChangedListener() {
                            @Override
                            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height,
                                                           int sarNum, int sarDen) {
                                getVRLibrary().a(width, height);
                            }
                        });
        // A new a_2 is built only while the field is null; a later setupPlayer with vrLibrary
        // still set keeps the existing one.
        if (null == vrLibrary) {
            vrLibrary = createVrLibrary(context, callback);
        }
    }

    private void addBlackView() {
        DebugLog.log(tag, "addBlackView");
        // At most one black view exists; repeated calls while it is shown do nothing, so it keeps
        // the video size read on the first call.
        if (null == blackView) {
            blackView = new ImageView(context);
            blackView.setBackgroundColor(getResources().getColor(android.R.color.black));
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            // Sized to the current video, e.g. a 1920x1080 stream gives a centered 1920 by 1080 px
            // black box.
            p.width = getVideoWidth();
            p.height = getVideoHeight();
            blackView.setLayoutParams(p);
            addView(blackView);
        }
    }

    private void resetView() {
        // Every child goes, including any black view, before a fresh GLSurfaceView is added.
        removeAllViews();
        updateLayoutParams();
        glView = new GLSurfaceView(context);
        addView(glView);
    }

    /**
     * Sizes this view in its parent: full width always, full height in landscape, and in portrait
     * full height only when portraitFullScreen is set, otherwise half the display height. For
     * example, a portrait display 2340 px high without full screen gives 2340 / 2 = 1170 px. Only
     * FrameLayout and RelativeLayout params are handled; with no params yet (before being added to
     * a parent) or another type, nothing changes.
     */
    private void updateLayoutParams() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenHeight = display.getHeight();
        int screenWidth = display.getWidth();

        // The params object is edited in place and then passed back to setLayoutParams so the
        // parent lays this view out again.
        ViewGroup.LayoutParams p = getLayoutParams();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏

            //处理宽高
            if (p instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) p).gravity = Gravity.CENTER;
                ((LayoutParams) p).width = FrameLayout.LayoutParams.MATCH_PARENT;
                if (portraitFullScreen) {
                    ((LayoutParams) p).height = FrameLayout.LayoutParams.MATCH_PARENT;
                } else {
                    ((LayoutParams) p).height = screenHeight / 2;
                }
                setLayoutParams(p);
            } else if (p instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) p).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                ((RelativeLayout.LayoutParams) p).width = FrameLayout.LayoutParams.MATCH_PARENT;
                if (portraitFullScreen) {
                    ((RelativeLayout.LayoutParams) p).height = FrameLayout.LayoutParams.MATCH_PARENT;
                } else {
                    ((RelativeLayout.LayoutParams) p).height = screenHeight / 2;
                }
                setLayoutParams(p);
            }

        } else {
            //处理宽高
            if (p instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) p).gravity = Gravity.CENTER;
                ((LayoutParams) p).width = FrameLayout.LayoutParams.MATCH_PARENT;
                ((LayoutParams) p).height = FrameLayout.LayoutParams.MATCH_PARENT;
                setLayoutParams(p);
            } else if (p instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) p).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                ((RelativeLayout.LayoutParams) p).width = FrameLayout.LayoutParams.MATCH_PARENT;
                ((RelativeLayout.LayoutParams) p).height = FrameLayout.LayoutParams.MATCH_PARENT;
                setLayoutParams(p);
            }
        }
    }

    private void removeBlackView() {
        DebugLog.log(tag, "removeBlackView");
        if (null != blackView) {
            removeView(blackView);
            // Cleared so the next addBlackView builds a new view sized to the video at that time.
            blackView = null;
        }
    }

    /**
     * Runs on orientation changes; does nothing while vrLibrary is null.
     */
    private void reapplyModes() {
        if (null != vrLibrary) {
            int interactiveMode = vrLibrary.b();
            // switch to interactive mode 2 and back so the current mode is applied again
            vrLibrary.b(
                    (Activity) context,
                    2);
            vrLibrary.b(
                    (Activity) context,
                    interactiveMode);
        }
    }

    /**
     * Protected so a subclass can supply its own a_2. The builder gets fixed settings, fov,
     * surfaceCallback, a motion-support callback, a touch callback and render options, and is
     * finally built against glView.
     */
    protected a_2 createVrLibrary(
            Context context,
            a_2.e_2 callback) {
        a_2.b_2 builder = a_2.a((Activity) context);
        builder.a(101);
        builder.b(3);
        builder.c(fov);
        builder.a(this.surfaceCallback);
        builder.a(new a_2.f_2() {
            @Override
            public void a(int modeType) {
                VideoTalraRia.motionSupport = false;
            }
        });
        builder.a(true);


        // A null callback is replaced with a no-op so the builder always receives one.
        if (null == callback) {
            callback = new a_2.e_2() {
                @Override
                public void a(MotionEvent event) {
                }
            };
        }
        builder.a(callback);
        d.b.a.i.a_2 renderOptions = new d.b.a.i.a_2();
        renderOptions.a(false);
        renderOptions.a(0.95f);
        builder.a(renderOptions);
        return builder.a(glView);
    }

    /**
     * Unlike stop(), calls vrLibrary.d() rather than vrLibrary.a(context); both leave the field
     * null.
     */
    public void destroy() {
        player.stop();
        if (vrLibrary != null) {
            vrLibrary.d();
            vrLibrary = null;
        }
    }

    public void seekTo(long l) {
        if (player != null) {
            player.seekTo(l);
        }
    }

    /**
     * With vrLibrary null (after stop, destroy or completion) the view and player setup are
     * rebuilt and hardware decoding is applied again. A non-null uri becomes the data source and
     * is prepared; if setting it throws, onError reaches the listener through playerCallback and
     * playback is not started. A null uri just starts the current source.
     */
    public void loadUri(Uri uri) {

        if (null == vrLibrary) {
            resetView();
            init(context);
            setHardwareDecoding(hardwareDecoding);
        }

        if (uri != null) {
            try {
                player.setDataSource(context, uri.toString());
            } catch (Exception e) {
                e.printStackTrace();
                if (playerCallback != null) {
                    playerCallback.onError();
                }
                return;
            }
            player.prepare();
        }
        // As in start(), vrLibrary.b(context) follows and the static live decoding flag is pushed
        // to the player again.
        player.start();
        if (vrLibrary != null) {
            vrLibrary.b(context);
            setLiveDecoding(liveDecoding);
        }
    }

    public boolean snapshot(Bitmap bitmap) {
        return player != null ? player.snapshot(bitmap) : false;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void pause() {
        player.pause();
    }

    /**
     * Does not rebuild after stop(); with vrLibrary null only the player is started.
     */
    public void start() {
        player.start();
        if (vrLibrary != null) {
            vrLibrary.b(context);
            setLiveDecoding(liveDecoding);
        }
    }

    /**
     * vrLibrary stays null afterwards until loadUri rebuilds it, so touches are not forwarded and
     * getVRLibrary() returns null.
     */
    public void stop() {
        player.stop();
        if (vrLibrary != null) {
            vrLibrary.a(context);
            vrLibrary = null;
        }
    }

    public boolean getMotionSupport() {
        return motionSupport;
    }

    /**
     * Surface of the GLSurfaceView's holder, not the one surfaceCallback gives to the player.
     */
    public Surface getSurface() {
        return this.glView.getHolder().getSurface();
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureId() {
        return textureId;
    }

    public a_2 getVRLibrary() {
        return this.vrLibrary;
    }

    /**
     * Read from the media player; 0 only when player is null.
     */
    public int getVideoHeight() {
        if (player != null) {
            return player.getMediaPlayer().getVideoHeight();
        } else {
            return 0;
        }

    }

    public int getVideoWidth() {
        if (player != null) {
            return player.getMediaPlayer().getVideoWidth();
        } else {
            return 0;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change acts; other configuration changes pass through untouched.
        if (lastOrientation != newConfig.orientation) {
            updateLayoutParams();
            reapplyModes();
            lastOrientation = newConfig.orientation;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so this view keeps receiving the rest of each gesture, and
        // forwards each event to vrLibrary when one exists.
        super.onTouchEvent(event);
        if (vrLibrary != null) {
            vrLibrary.a(event);
        }
        return true;
    }

    public void setAudioMute(boolean mute) {
        // Mutes STREAM_MUSIC on the system AudioManager, so the whole stream is affected, not only
        // this player.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (null != audioManager) {
            if (mute) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
    }

    public void setCacheSize(int size) {
        if (player != null)
            player.setCacheSize(size);
    }

    public void setHardwareDecoding(boolean hardwareDecoding) {
        // Stored so loadUri can apply it again after a rebuild.
        this.hardwareDecoding = hardwareDecoding;
        if (player != null) {
            player.setHardwareDecoding(hardwareDecoding);
        }
    }

    public void setLiveDecoding(boolean liveDecoding) {
        // Static assignment: the flag is shared by all instances and reapplied on each start().
        VideoTalraRia.liveDecoding = liveDecoding;
        if (player != null) {
            player.setLiveDecoding(liveDecoding);
        }
    }

    public void setMirror(boolean isMirror) {
        if (player != null) {
            player.setMirror(isMirror);
        }
    }

    public void setOnFN360PlayerListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    public void setPortraitFullScreen(boolean fullscreen) {
        // The flag is static and affects every VideoTalraRia, but only this one is re-laid out now.
        VideoTalraRia.portraitFullScreen = fullscreen;
        updateLayoutParams();
    }

    public void setTcpVideoDropFrameWithBlackView(boolean drop) {
        if (player != null) {
            player.setTcpVideoDropFrameWithBlackView(drop);
        }
    }
}
