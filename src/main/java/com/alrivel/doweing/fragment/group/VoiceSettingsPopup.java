/*
 * Shows a full-screen popup listing voice-message durations and saves the chosen one under the
 * voice_message_send_settings key. show() inflates the layout, wires the adapter and buttons, then
 * calls loadOptions() to build one option per duration, marking the stored value. Tapping an
 * option only updates selectedDuration. The confirm button writes it to SettingsStore, while the
 * back button dismisses without saving.
 */
package com.alrivel.doweing.fragment.group;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.fragment.group.adapter.VoiceOption;
import com.alrivel.doweing.fragment.group.adapter.VoiceSettingsAdapter;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.ScreenScaler;

import java.util.ArrayList;

import tw.com.px.gx2.R;

public class VoiceSettingsPopup
{
    /**
     * Selectable durations. The first entry is also the default when nothing is stored.
     */
    private static final int[] durations = {5, 10, 15, 30};
    /**
     * Static, so it is shared by every popup instance and keeps its value between shows.
     * loadOptions resets it from storage each time.
     */
    private static int selectedDuration = durations[0];
    private PopupWindow popup;
    private Context context;
    private ScreenScaler viewThemer;
    private RecyclerView recyclerView;
    private VoiceSettingsAdapter adapter;
    private ArrayList<VoiceOption> options = new ArrayList<>();
    private TextView confirmButton;
    private ImageView backButton;

    private VoiceSettingsAdapter.OptionSelectListener selectionListener = new VoiceSettingsAdapter.OptionSelectListener()
    {
        @Override
        public void onOptionSelected(VoiceOption option)
        {
            // Only records the choice; nothing is stored until confirm is tapped.
            selectedDuration = option.getDuration();
        }
    };

    public VoiceSettingsPopup(Context context, ScreenScaler viewThemer)
    {
        this.context = context;
        this.viewThemer = viewThemer;
    }

    /**
     * Needs adapter to exist already, so it is only valid after show() has created one.
     */
    private void loadOptions()
    {
        Logger2.trace();
        // A stored value that is not in durations leaves every option unselected. It still becomes
        // selectedDuration and is saved again if confirm is tapped without a new choice.
        int selectedOption = SettingsStore.getInt("voice_message_send_settings", durations[0]);
        selectedDuration = selectedOption;

        options.clear();
        for (int i = 0; i < durations.length; i++)
            options.add(new VoiceOption(durations[i], durations[i] == selectedOption));
        adapter.notifyDataSetChanged();
    }

    public void dismiss()
    {
        Logger2.trace();
        if (popup != null)
            popup.dismiss();
    }

    public void show(View target)
    {
        Logger2.trace();
        View body = LayoutInflater.from(context).inflate(R.layout.view_group_voice_msg_settings, null);
        viewThemer.scale(body);

        recyclerView = body.findViewById(R.id.rv_info);
        backButton = body.findViewById(R.id.img_back);
        confirmButton = body.findViewById(R.id.txt_confirm);
        // The adapter is given the options list itself, so loadOptions can refill that list in
        // place and then notify the adapter.
        adapter = new VoiceSettingsAdapter(options, viewThemer, selectionListener);
        recyclerView.setAdapter(adapter);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SettingsStore.putInt("voice_message_send_settings", selectedDuration);
                dismiss();
            }
        });

        // A single span with every item sized 1 gives a one-column list.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 1);
        ((GridLayoutManager)layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        loadOptions();

        body.setSoundEffectsEnabled(false);
        // Each show builds new views and a new window and overwrites popup. After that, dismiss()
        // closes only the latest window.
        popup = new PopupWindow(body, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setAnimationStyle(R.style.popup_animation);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAtLocation(target, Gravity.CENTER, 0, 0);
    }
}
