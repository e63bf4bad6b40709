/*
 * The two constructors fix the shape. A channel row carries a channel and its shared flag with a
 * null title. A title row has a null channel and shared is false.
 */
package com.alrivel.doweing.fragment.group.adapter;

import com.alrivel.doweing.model.Group2;

/**
 * A row of the drawer's channel list: a channel, or the fixed "new" row (channel null).
 */
public class ChannelItem {
    public final Group2 channel;
    public final String title;
    public final boolean shared;

    public ChannelItem(Group2 channel, boolean shared) {
        this.channel = channel;
        this.title = null;
        this.shared = shared;
    }

    public ChannelItem(String title) {
        this.channel = null;
        this.title = title;
        this.shared = false;
    }
}
