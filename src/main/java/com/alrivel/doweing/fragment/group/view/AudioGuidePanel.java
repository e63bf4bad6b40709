/*
 * Dialog panel listing pins under a status line; refresh() rebuilds every row from the pins list,
 * and the audio callbacks only change the status text.
 */
package com.alrivel.doweing.fragment.group.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.alrivel.doweing.audio.AudioController;
import com.alrivel.doweing.model.AudioGuidePin;
import com.alrivel.doweing.model.Pin;


import tw.com.px.gx2.R;

/**
 * The audio-guide pins whose range the member is in: tapping one speaks its guide text and opens
 * the pin; the title shows while a guide is being spoken.
 */
public class AudioGuidePanel extends GroupDialogView {

    public interface Listener {
        void onPinSelected(Pin pin);

        void onDismiss();
    }

    /**
     * Created once and added again on every refresh(), so the playing text survives a rebuild.
     */
    private final TextView status;
    private Listener listener;

    public AudioGuidePanel(Activity activity) {
        super(activity, R.string.title_audio_guide_panel);
        status = new TextView(activity);
        // However the dialog closes, the listener's onDismiss is called, if a listener is set.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void onAudioStart() {
        status.setText(R.string.audio_guide_playing);
    }

    public void onAudioIdle() {
        status.setText("");
    }

    @Override
    public void refresh() {
        rows.removeAllViews();
        // The status view is added first so it stays above the pin rows.
        rows.addView(status);
        for (final Pin item : pins) {
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setPadding(0, 12, 0, 12);
            row.setOnClickListener(v -> {
                // Only an audio-guide pin speaks, using its guide text or, when that is null or
                // empty, its title; every pin still goes to the listener.
                if (item instanceof AudioGuidePin) {
                    String text = ((AudioGuidePin) item).getTtsText();
                    AudioController.getInstance().speak(AudioController.AudioType.AUDIO_GUIDE,
                            text != null && text.length() > 0 ? text : item.getTitle(), 0);
                }
                if (listener != null) {
                    listener.onPinSelected(item);
                }
            });
            rows.addView(row);
        }
    }
}
