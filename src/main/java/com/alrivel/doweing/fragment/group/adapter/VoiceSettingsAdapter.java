/*
 * Shows each VoiceOption as one TextView row with a check drawable on its right, reading and
 * writing the options' selected flags. A tap marks only the tapped option selected, rebinds every
 * row so the old check disappears, then tells the listener. The options list is held by reference,
 * so the selection state lives in the caller's objects.
 */
package com.alrivel.doweing.fragment.group.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrivel.doweing.widget.ScreenScaler;

import java.util.ArrayList;

import tw.com.px.gx2.R;

/**
 * The voice-message lengths, one row each, the chosen one checked; a tap checks that row only.
 */
public class VoiceSettingsAdapter extends RecyclerView.Adapter<VoiceSettingsAdapter.OptionHolder> {

    public interface OptionSelectListener {
        void onOptionSelected(VoiceOption option);
    }

    private final ArrayList<VoiceOption> options;
    private final ScreenScaler scaler;
    private final OptionSelectListener listener;

    public VoiceSettingsAdapter(ArrayList<VoiceOption> options, ScreenScaler scaler, OptionSelectListener listener) {
        this.options = options;
        this.scaler = scaler;
        this.listener = listener;
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // Fixed 150-pixel rows with 60-pixel side padding, scaled once when the holder is made.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        view.setPadding(60, 0, 60, 0);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(16);
        scaler.scale(view);
        return new OptionHolder(view);
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        final VoiceOption option = options.get(position);
        holder.text.setText(holder.text.getContext().getString(R.string.voice_msg_duration_title, option.getDuration()));
        // Sets the view's selected state as well as the drawable, so any state-based styling
        // follows the same flag.
        holder.text.setSelected(option.selected);
        holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                option.selected ? R.drawable.ic_basic_choose_selected : R.drawable.ic_basic_choose_unselected, 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Options are compared by identity, so two options with the same duration are
                // still told apart and only the tapped one stays selected.
                for (VoiceOption other : options) {
                    other.selected = other == option;
                }
                // Rebinds all rows, since the previously checked row may be anywhere in the list.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onOptionSelected(option);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        final TextView text;

        OptionHolder(TextView view) {
            super(view);
            text = view;
        }
    }
}
