// Stand-in for the ijkplayer video player (tv.danmaku.ijk, a native library no registry serves):
// the player interface with only the members the app calls.
package tv.danmaku.ijk.media.player;

import android.view.Surface;

/**
 * Real ijkplayer's interface also declares start, pause and release.
 */
public interface IMediaPlayer {
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setSurface(Surface surface);

    int getVideoWidth();

    int getVideoHeight();
}
