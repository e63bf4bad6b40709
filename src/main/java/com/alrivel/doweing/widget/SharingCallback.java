/*
 * Handles the group popup's actions for one action bar, working on the bar's settings store:
 * stopping all sharing, extending every sharing group, opening a group's map, or closing the
 * popup.
 */
package com.alrivel.doweing.widget;

import android.app.Activity;
import android.widget.Toast;

import com.alrivel.doweing.audio.entity.SharingItem;
import com.alrivel.doweing.fragment.group.GroupMapFragment;
import com.alrivel.doweing.fragment.main.SharingController;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.Group2;

import java.util.ArrayList;
import java.util.HashMap;

import tw.com.px.gx2.R;

class SharingCallback implements SharingController.SharingControllerListener
{
	final FNActionBar actionBar;

	SharingCallback(FNActionBar actionBar)
	{
		this.actionBar = actionBar;
	}

	@Override
	public void onStopAll(SharingController sharingController)
	{
		sharingController.dismiss();
		// The toast shows at once, before the stop result arrives.
		actionBar.sharingManager.stopAllSharing(new StopAllSharingCallback(this));
		ToastHelper.makeText(actionBar.getContext(), actionBar.getContext().getString(R.string.toast_sharing_stop_all), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onExtendAll(SharingController sharingController, int seconds)
	{
		HashMap<Long, SharingItem> newSharingGroups = actionBar.sharingManager.getSharingItems();
		final HashMap<Long, SharingItem> finalSharingGroups = new HashMap<>();
		long adjustTime;
		long now = System.currentTimeMillis();

		for (HashMap.Entry<Long, SharingItem> entry : newSharingGroups.entrySet()) {
			Long key = entry.getKey();
			SharingItem settings = entry.getValue();
			// Example: an end 23 hours away plus 1800 seconds is 23.5 hours and is kept; an end
			// 23h50m away plus 30 minutes would be 24h20m, so it becomes exactly 24 hours from
			// now.
			adjustTime = settings.getEndTime() + (seconds * 1000);

			// Sharing may not extend more than one day past now
			if (adjustTime - now > 24 * 60 * 60 * 1000) {
				adjustTime = now + 24 * 60 * 60 * 1000;
			}

			finalSharingGroups.put(key, new SharingItem(key, adjustTime, settings.getShareMode(), settings.getShareType()));
		}

		// Requires the bar's context to be an Activity; share mode and type are copied unchanged
		// into the new items.
		actionBar.sharingManager.updateSharingItems((Activity)actionBar.getContext(), new ArrayList<>(finalSharingGroups.values()), new ExtendSharingCallback(this, finalSharingGroups));
		ToastHelper.makeText(actionBar.getContext(), actionBar.getContext().getString(R.string.toast_sharing_add_all_30min), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onGroupClick(SharingController sharingController, Group group)
	{
		sharingController.dismiss();
		// The cast holds for groups supplied by updateSharingMessage, which only adds Group2.
		GroupMapFragment.open(false, actionBar.appSession.getCurrentUser(), (Group2) group, false, true, null, null, null, null);
	}

	@Override
	public void onClose(SharingController sharingController)
	{
		sharingController.dismiss();
	}
}
