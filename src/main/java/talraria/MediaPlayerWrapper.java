/*
 * Owns one IjkMediaPlayer at a time, forwards playback controls and player options to it, and
 * reports prepared, error, pause and stop to the PlayerEventListener. init must come first, as
 * every other method uses mediaPlayer without a null check. The option setters then go before
 * prepare, since the player reads its options when it prepares. A usual order is init, option
 * setters, setDataSource, prepare, after which start-on-prepared starts playback by itself.
 */
package talraria;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Wraps one ijk player: its options, its source and its events, which go to the PlayerEventListener.
 */
public class MediaPlayerWrapper {
    private IjkMediaPlayer mediaPlayer;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private PlayerEventListener playerCallback;

    /** Builds a new player (the one before it is released). */
    public void init(int playerType, String path) {
        // The previous player is released before it is replaced; the listeners kept in the fields
        // carry over to the new one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
        // preparedListener and playerCallback are read when the event fires, so they may be set
        // before or after init.
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
                if (playerCallback != null) {
                    playerCallback.onLayoutChanged();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new IjkMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                if (playerCallback != null) {
                    playerCallback.onError();
                }
                // Returning true marks the error handled, which keeps the player from also
                // reporting completion.
                return true;
            }
        });
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setPlayerCallback(PlayerEventListener callback) {
        playerCallback = callback;
    }

    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setDataSource(Context context, String path) throws Exception {
        mediaPlayer.setDataSource(context, Uri.parse(path));
    }

    public void prepare() {
        // Returns at once; the outcome arrives through the prepared or error listener set in init.
        mediaPlayer.prepareAsync();
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
        // Only pauses and stops made through this wrapper reach the callback; calls made on
        // getMediaPlayer() directly are not reported.
        if (playerCallback != null) {
            playerCallback.onPause();
        }
    }

    public void stop() {
        mediaPlayer.stop();
        if (playerCallback != null) {
            playerCallback.onStop();
        }
    }

    public void seekTo(long ms) {
        mediaPlayer.seekTo(ms);
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /** Copies the current picture into the bitmap. */
    public boolean snapshot(Bitmap bitmap) {
        // Fills the caller's bitmap rather than making one; the result tells whether a frame was
        // copied.
        return mediaPlayer.getCurrentFrame(bitmap);
    }

    public void setCacheSize(int size) {
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", size);
    }

    public void setHardwareDecoding(boolean hardwareDecoding) {
        // 1 lets the player decode through the platform's MediaCodec, 0 keeps it in software.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", hardwareDecoding ? 1 : 0);
    }

    public void setLiveDecoding(boolean liveDecoding) {
        // infbuf 1 lets the buffer grow without a limit, so playback does not wait for a full
        // buffer on a live stream. fflags is set along with it and cleared to 0 when live decoding
        // is off.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", liveDecoding ? 1 : 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", liveDecoding ? 0x40 : 0);
    }

    public void setMirror(boolean mirror) {
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mirror", mirror ? 1 : 0);
    }

    public void setTcpVideoDropFrameWithBlackView(boolean drop) {
        // framedrop 1 allows frames to be dropped when video falls behind; 0 keeps every frame.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", drop ? 1 : 0);
    }
}
