/*
 * Backs a ListView with rows built in code from a list of channel items. A row whose item has no
 * channel shows only its title. Every other row shows the channel name, a share text button and a
 * switch, and reports taps and switch changes to the share listener, which may be null. setGroup
 * supplies the group whose enabled set decides each switch's starting state, so it needs to be
 * called before the list draws.
 */
package com.alrivel.doweing.fragment.group.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.widget.FNSwitch;
import com.alrivel.doweing.widget.ScreenScaler;

import java.util.ArrayList;

import tw.com.px.gx2.R;

/**
 * The drawer's channel list: the "new" row, then one row per channel with its name, a share
 * button and the switch (R.id.sw_channel) that shows or hides the channel on the map.
 */
public class ChannelAdapter extends android.widget.BaseAdapter {

    public interface ChannelShareListener {
        void onChannelShareClick(ChannelAdapter adapter, View view, int position, Group group);

        void onChannelDisplayEnabled(Group channel, FNSwitch sw, boolean enabled);
    }

    private final Context context;
    private final ArrayList<ChannelItem> items;
    private final ScreenScaler scaler;
    private ChannelShareListener listener;
    private Group2 group;

    public ChannelAdapter(Context context, ArrayList<ChannelItem> items, ScreenScaler scaler) {
        this.context = context;
        this.items = items;
        this.scaler = scaler;
    }

    public void setChannelShareListener(ChannelShareListener listener) {
        this.listener = listener;
    }

    public void setGroup(Group2 group) {
        this.group = group;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id changes whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is built on every call and convertView is not used, so nothing from a
        // previous binding carries over.
        final ChannelItem item = items.get(position);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView name = RowViews.text(context, 130);
        row.addView(name, new LinearLayout.LayoutParams(0, 130, 1));
        if (item.channel == null) {
            name.setText(item.title);
        } else {
            name.setText(item.channel.getName());
            TextView share = RowViews.text(context, 130);
            share.setText(R.string.channel_share_title);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onChannelShareClick(ChannelAdapter.this, v, position, item.channel);
                    }
                }
            });
            row.addView(share);
            final FNSwitch sw = new FNSwitch(context);
            // The fixed id lets code that holds a row find the switch inside it.
            sw.setId(R.id.sw_channel);
            // The switch is unchecked when no group is set. The state is set before the listener
            // is attached, so restoring it does not report a change.
            sw.setChecked(group != null && group.isChannelEnabled(item.channel));
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onChannelDisplayEnabled(item.channel, sw, isChecked);
                    }
                }
            });
            row.addView(sw);
        }
        scaler.scale(row);
        return row;
    }
}
