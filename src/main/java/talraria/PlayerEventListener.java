/*
 * MediaPlayerWrapper itself calls only onLayoutChanged, onPause, onStop and onError of these
 * methods.
 */
package talraria;

/**
 * Player events: from MediaPlayerWrapper to VideoTalraRia, and from VideoTalraRia to its client.
 */
public interface PlayerEventListener {
    void onCompletion();

    void onBlackViewChanged(boolean prepared, float duration);

    void onLayoutChanged();

    void onProgress(long currentPosition, long totalDuration);

    void onPause();

    void onStop();

    void onError();
}
