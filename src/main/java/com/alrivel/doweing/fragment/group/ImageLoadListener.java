/*
 * Receives the result of loading a pin's first attachment image, a load that
 * ConnectionCheckListener starts. Either way the pin is then checked in, with the loaded bitmap on
 * success and with none on failure. The online flag captured when the listener was built is passed
 * through unchanged.
 */
package com.alrivel.doweing.fragment.group;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.util.ImageLoader;

class ImageLoadListener implements ImageLoader.ImageLoadCallback<Attachment, ImageView>
{
	ImageLoadListener(ConnectionCheckListener checkListener, boolean b)
	{
		super();
		this.checkListener = checkListener;
		online = b;
	}
	
	public void onLoaded(Attachment item, ImageView imageView, Bitmap bitmap, boolean b)
	{
		// Unlike onFailed, this path does not remove the pin from pendingPins.
		checkListener.fragment.checkIn(checkListener.pin, online, bitmap);
	}
	
	public void onFailed(Attachment item, ImageView imageView, boolean cached)
	{
		// Matches ConnectionCheckListener's no-image path: the pin leaves pendingPins and is
		// checked in without a bitmap.
		checkListener.fragment.pendingPins.remove(Long.valueOf(checkListener.pin.getId()));
		checkListener.fragment.checkIn(checkListener.pin, online, null);
	}
	
	/**
	 * The start and cancel callbacks are intentionally empty.
	 */
	public void onStart(Attachment item, ImageView imageView, boolean cached)
	{
	}
	
	public void onCancel(Attachment item, ImageView imageView, boolean cached)
	{
	}
	
	public final ConnectionCheckListener checkListener;
	public final boolean online;
}
