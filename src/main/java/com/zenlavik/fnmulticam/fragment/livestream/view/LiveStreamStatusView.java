/*
 * A white text view with a fixed audio-off label. It is shown only while a camera is given and its
 * audio is off, and it starts hidden.
 */
package com.zenlavik.fnmulticam.fragment.livestream.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenlavik.fnmulticam.R;
import com.zenlavik.fnmulticam.remote.CameraConnection;

/**
 * The sound state of a camera's live view: marked while its audio is off.
 */
public class LiveStreamStatusView extends TextView {

    public LiveStreamStatusView(Context context) {
        super(context);
        setText(R.string.mc_live_audio_off);
        setTextColor(0xFFFFFFFF);
        setVisibility(View.GONE);
    }

    public void setAudioEnabled(CameraConnection camera, boolean enabled) {
        // A null camera hides the mark whatever enabled says.
        setVisibility(camera != null && !enabled ? View.VISIBLE : View.GONE);
    }
}
