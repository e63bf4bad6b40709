/*
 * Marks one bound CameraConnection while it records. refresh reads the recording state and, while
 * recording, shows the minutes and seconds since getRecordStart and posts tick to run again one
 * second later. unbind clears the camera, so the next refresh hides the view and stops the loop.
 */
package com.zenlavik.fnmulticam.fragment.live;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenlavik.fnmulticam.R;
import com.zenlavik.fnmulticam.remote.CameraConnection;

/**
 * The recording mark of one camera: shown while the bound camera records, with the recording's
 * length (counted each second from the start that the camera reported).
 */
public class RecordingStatusView extends TextView {
    private CameraConnection camera;
    /**
     * Posted to this view's handler. refresh removes it before posting it again, so at most one
     * tick is ever pending.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public RecordingStatusView(Context context) {
        super(context);
        setTextColor(getResources().getColor(R.color.mc_live_record));
        setVisibility(View.GONE);
    }

    public void bind(CameraConnection camera) {
        this.camera = camera;
        refresh();
    }

    public void unbind() {
        camera = null;
        refresh();
    }

    /** Shows the given recording state until the next refresh. */
    public void resetState(boolean recording) {
        setVisibility(recording ? View.VISIBLE : View.GONE);
    }

    /** Shows the camera's recording state; called on the UI thread. */
    public void refresh() {
        boolean recording = camera != null && camera.isVideoRecording();
        setVisibility(recording ? View.VISIBLE : View.GONE);
        removeCallbacks(tick);
        if (recording) {
            // The length is clamped at zero when the start lies ahead of the phone's clock. For
            // example, 125000 ms gives 125 s, shown as minutes 2 and seconds 5.
            long seconds = Math.max(0, System.currentTimeMillis() - camera.getRecordStart()) / 1000;
            setText(getResources().getString(R.string.mc_live_recording, seconds / 60, seconds % 60));
            postDelayed(tick, 1000);
        }
    }
}
