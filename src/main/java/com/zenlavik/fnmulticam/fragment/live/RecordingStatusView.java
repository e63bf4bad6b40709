package com.zenlavik.fnmulticam.fragment.live;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenlavik.fnmulticam.R;
import com.zenlavik.fnmulticam.remote.CameraConnection;

/**
 * The recording mark of one camera: shown while the bound camera records.
 */
public class RecordingStatusView extends TextView {
    private CameraConnection camera;

    public RecordingStatusView(Context context) {
        super(context);
        setText(R.string.mc_live_recording);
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
        setVisibility(camera != null && camera.isVideoRecording() ? View.VISIBLE : View.GONE);
    }
}
