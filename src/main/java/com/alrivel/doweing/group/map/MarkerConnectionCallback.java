/*
 * Handles the network check for a tracked pin's auto check-in by trying to load the pin's first
 * attachment image.
 */
package com.alrivel.doweing.group.map;

import android.widget.ImageView;

import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.util.ConnectionReceiver;

import java.util.ArrayList;

class MarkerConnectionCallback implements ConnectionReceiver.ConnectionCallback {

    final GroupMapFragment fragment;
    final Pin pin;

    MarkerConnectionCallback(GroupMapFragment fragment, Pin pin) {
        this.fragment = fragment;
        this.pin = pin;
    }

    @Override
    public void onConnectionResult(boolean connected) {
        ArrayList list = pin.getAttachments();
        // With no attachments, or when loadImage returns false, the tracking marker is removed and
        // the result is shown without an image. Otherwise MarkerImageCallback finishes the result.
        // The new ImageView only serves as the load target.
        if(list.size() == 0 || !fragment.appUtils.loadImage(
                (Attachment) list.get(0),
                new ImageView(fragment.requireContext()),
                new MarkerImageCallback(this, connected), null)) {
            fragment.trackingMarkerMap.remove(pin.getId());
            fragment.showAutoCheckInResult(pin, connected, null);
        }
    }
}
