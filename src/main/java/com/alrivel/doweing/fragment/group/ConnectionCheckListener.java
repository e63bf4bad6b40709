package com.alrivel.doweing.fragment.group;

import java.util.ArrayList;

import android.widget.ImageView;

import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.util.ConnectionReceiver;

class ConnectionCheckListener implements ConnectionReceiver.ConnectionCallback
{
	ConnectionCheckListener(GroupMapFragment fragment, Pin pin)
	{
		super();
		this.fragment = fragment;
		this.pin = pin;
	}
	
	/**
	 * With no attachments, or when the imageLoader returns false, the pin leaves pendingPins and is
	 * checked in at once with no bitmap.
	 */
	public void onResult(boolean online)
	{
		boolean loading = false;
		ArrayList<Attachment> attachments = pin.getAttachments();
		if(attachments.size() != 0)
		{
			// The new ImageView only serves as the load target. ImageLoadListener finishes the
			// check-in when loading ends.
			if(fragment.imageLoader.load(attachments.get(0), new ImageView(fragment.requireContext()), new ImageLoadListener(this, online)))
			{
				loading = true;
			}
		}
		if(!loading)
		{
			fragment.pendingPins.remove(Long.valueOf(pin.getId()));
			fragment.checkIn(pin, online, null);
		}
	}
	
	public final GroupMapFragment fragment;
	public final Pin pin;
}
