// Stand-in for ijkplayer's IjkMediaPlayer (native decoder, not available here). It decodes nothing:
// preparing a local file checks that it exists, preparing a network address (rtsp/http) opens a TCP
// connection to its host and port; success reports prepared (a 1280x720 picture), failure an error.
// A frame grab fills the bitmap with one grey colour while playing.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, Long> options = new HashMap<>();
    private OnPreparedListener preparedListener;
    private OnVideoSizeChangedListener sizeListener;
    private OnErrorListener errorListener;
    private Uri source;
    private Surface surface;
    private boolean prepared;
    private boolean playing;
    private int width;
    private int height;

    /**
     * Options are only stored here and never read; real ijkplayer passes them to its native
     * player.
     */
    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            if (!new File(uri.getPath()).exists()) {
                throw new IOException("no such file: " + uri);
            }
        }
        source = uri;
        prepared = false;
    }

    public void prepareAsync() {
        final Uri uri = source;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = uri != null;
                if (ok && uri.getScheme() != null && !uri.getScheme().equals("file")) {
                    int port = uri.getPort() > 0 ? uri.getPort() : ("rtsp".equals(uri.getScheme()) ? 554 : 80);
                    try (Socket socket = new Socket()) {
                        socket.connect(new InetSocketAddress(uri.getHost(), port), 2000);
                    } catch (IOException e) {
                        ok = false;
                    }
                }
                final boolean success = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (source != uri) {
                            return; // stopped or given another source meanwhile: nothing to report
                        }
                        if (success) {
                            prepared = true;
                            // Fixed size, where real ijkplayer reports the decoded stream's own
                            // dimensions.
                            width = 1280;
                            height = 720;
                            if (preparedListener != null) preparedListener.onPrepared(IjkMediaPlayer.this);
                            if (sizeListener != null) sizeListener.onVideoSizeChanged(IjkMediaPlayer.this, width, height, 1, 1);
                        } else if (errorListener != null) {
                            errorListener.onError(IjkMediaPlayer.this, -10000, 0);
                        }
                    }
                });
            }
        }).start();
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
        prepared = false;
        source = null;
    }

    /**
     * Only stops here; real ijkplayer also frees its native player, which cannot be used
     * afterwards.
     */
    public void release() {
        stop();
    }

    /**
     * Does nothing here; real ijkplayer seeks the stream.
     */
    public void seekTo(long ms) {
    }

    public boolean isPlaying() {
        return playing && prepared;
    }

    public boolean getCurrentFrame(Bitmap bitmap) {
        if (!isPlaying()) {
            return false;
        }
        bitmap.eraseColor(0xFF808080);
        return true;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }

    @Override
    public void setSurface(Surface surface) {
        // The surface is kept but never drawn on, unlike real ijkplayer, which renders video into
        // it.
        this.surface = surface;
    }

    @Override
    public int getVideoWidth() {
        return width;
    }

    @Override
    public int getVideoHeight() {
        return height;
    }
}
