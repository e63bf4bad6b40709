/*
 * Base for a camera's live view. It lays the given recording status view at the top start corner
 * and the live-stream status view at the top end corner, over the subclass's content. LiveFragment
 * calls refreshStatus and setAudioEnabled on each camera's view when it redraws.
 */
package com.zenlavik.fnmulticam.camera;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.zenlavik.fnmulticam.fragment.live.RecordingStatusView;
import com.zenlavik.fnmulticam.fragment.livestream.view.LiveStreamStatusView;

/**
 * The live view of one camera, with its recording and live-stream status on top.
 */
public abstract class BaseStatusView extends FrameLayout {
    protected final RecordingStatusView recordingStatusView;
    protected final LiveStreamStatusView liveStreamStatusView;

    public BaseStatusView(Context context, RecordingStatusView recStatusView, LiveStreamStatusView liveStreamStatusView) {
        super(context);
        this.recordingStatusView = recStatusView;
        this.liveStreamStatusView = liveStreamStatusView;
        addView(recStatusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        addView(liveStreamStatusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public abstract void setAudioEnabled(boolean enabled);

    /** Shows the camera's recording state. */
    public void refreshStatus() {
        // Only the recording view is refreshed here; the live-stream view is left as it is.
        recordingStatusView.refresh();
    }
}
