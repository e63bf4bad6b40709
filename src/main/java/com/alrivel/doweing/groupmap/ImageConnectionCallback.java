/*
 * Reacts to a connection change for a check-in pin by loading the pin's first attachment image,
 * with ImageLoadCallback passing the outcome to handleAutoCheckInAccess.
 */
package com.alrivel.doweing.groupmap;

import android.widget.ImageView;

import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.util.ConnectionReceiver;

import java.util.ArrayList;

  class ImageConnectionCallback implements ConnectionReceiver.ConnectionListener {

    ImageConnectionCallback(GroupMapFragment groupMapFragment, Pin checkInPin) {
      fragment = groupMapFragment;
      pin = checkInPin;
    }

    @Override
    public void onConnectionChanged(boolean connected) {
      ArrayList list = pin.getAttachments();
      // The size check runs first, so get(0) is never reached on an empty list. With no
      // attachment, or when the loader returns false, check-in runs at once with a null bitmap and
      // the pin's entry in pinLoadCallbackMap is removed.
      if (list.size() == 0 || !fragment.imageLoader.load((Attachment) list.get(0), new ImageView(fragment.requireContext()), new ImageLoadCallback(this, connected), null)) {
        fragment.pinLoadCallbackMap.remove(pin.getId());
        GroupMapFragment.handleAutoCheckInAccess(fragment, pin, connected, null);
      }
    }

    final GroupMapFragment fragment;
    final Pin pin;
  }
