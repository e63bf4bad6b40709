package com.alrivel.doweing.fragment.group;

import android.view.View;

import java.io.File;

import com.zenlavik.fnmapkit.model.CameraPosition;
import com.alrivel.doweing.MyApplication;
import com.alrivel.doweing.ui.picker.MediaPicker;
import com.alrivel.doweing.pin.editor.PinEditorFragment;
import com.alrivel.doweing.groupmap.PostEditor;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;

/**
 * Receives chat-panel actions. Chat removal and resend run on TaskThreads, and their results come
 * back through RemoveTask and UploadTask.
 */
class BottomPanelListener
implements GroupBottomChatPanel.ChatPanelListener
{
	BottomPanelListener(GroupMapFragment fragment)
	{
		super();
		this.fragment = fragment;
	}
	
	/**
	 * When the chat panel is showing it is only hidden. Otherwise it collapses, the new-message indicator
	 * is cleared and the badge is set to View.GONE (8).
	 */
	public void onChatToggle()
	{
		if(fragment.chatPanel.isOpened())
		{
			fragment.chatPanel.hide();
		}
		else
		{
			fragment.chatPanel.collapse();
			fragment.chatPanel.setNewMsgIndicator(false);
			fragment.chatBadge.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Types 0 to 3 open the pin editor as NORMAL, CHECK_IN, AUDIO_GUIDE and SPEED_CAM. Without a
	 * mapController the camera position stays null. Types 4, 5, 6 and 9 enter route, draw, post
	 * and tracking modes. 7, 8 and any other value do nothing.
	 */
	public void onMenuAction(int type)
	{
		CameraPosition cPos = null;
		Group2 group = null;
		Constants.PinType pinType = null;
		switch(type)
		{
			case 0:
			{
				if(fragment.mapController != null)
				{
					group = fragment.currentGroup;
					cPos = fragment.mapController.getCameraPosition();
				}
				else
				{
					group = fragment.currentGroup;
				}
				pinType = Constants.PinType.NORMAL;
				PinEditorFragment.openCreatePin(group, cPos, pinType);
				break;
			}
			case 1:
			{
				if(fragment.mapController != null)
				{
					group = fragment.currentGroup;
					cPos = fragment.mapController.getCameraPosition();
				}
				else
				{
					group = fragment.currentGroup;
				}
				pinType = Constants.PinType.CHECK_IN;
				PinEditorFragment.openCreatePin(group, cPos, pinType);
				break;
			}
			case 2:
			{
				if(fragment.mapController != null)
				{
					group = fragment.currentGroup;
					cPos = fragment.mapController.getCameraPosition();
				}
				else
				{
					group = fragment.currentGroup;
				}
				pinType = Constants.PinType.AUDIO_GUIDE;
				PinEditorFragment.openCreatePin(group, cPos, pinType);
				break;
			}
			case 3:
			{
				if(fragment.mapController != null)
				{
					group = fragment.currentGroup;
					cPos = fragment.mapController.getCameraPosition();
				}
				else
				{
					group = fragment.currentGroup;
				}
				pinType = Constants.PinType.SPEED_CAM;
				PinEditorFragment.openCreatePin(group, cPos, pinType);
				break;
			}
			case 4:
			{
				fragment.enterRouteMode();
				break;
			}
			case 5:
			{
				fragment.enterDrawMode();
				break;
			}
			case 6:
			{
				PostEditor.open(fragment, fragment.currentUser, fragment.currentGroup, null);
				break;
			}
			case 9:
			{
				fragment.enterTrackingMode();
				break;
			}
		}
	}
	
	public void onPostSelected(Post post)
	{
		Logger2.trace();
		// Ignored once the fragment is detached.
		if(!fragment.isAdded())
		{
			return;
		}
		fragment.showRouteOnMap(post, true);
	}
	
	public void onRouteSelected(Route route)
	{
		fragment.focusRoute(route);
	}
	
	public void onDrawingSelected(Drawing drawing)
	{
		fragment.focusDrawing(drawing);
	}
	
	public void onMemberMessage(GroupMember member, String trackName)
	{
		Logger2.trace();
		fragment.startTrackingLoad(fragment.currentGroup.getId(), member.getId(), trackName);
	}
	
	public void onChatSelected(Chat chat)
	{
		new TaskThread(new RemoveTask(this, chat)).start();
	}
	
	public void onPinSelected(Pin pin)
	{
		Logger2.trace();
		SlidingPanelLayout.PanelState pState = null;
		// The panel state is ANCHORED only when featureSelection says the pin id is selected for the pin id.
		// Otherwise null is passed.
		boolean showPinInfo = fragment.featureSelection.isSelected(pin.getId());
		if(showPinInfo)
		{
			pState = SlidingPanelLayout.PanelState.ANCHORED;
		}
		fragment.selectPin(pin, false, pState, false);
	}
	
	public void onPanelStateChanged(SlidingPanelLayout.PanelState state)
	{
		// DRAGGING leaves the panel alone. EXPANDED hides the action bar, every other state
		// shows it again.
		switch(state)
		{
			case EXPANDED:
			{
				fragment.getActionBar().hide();
				break;
			}
			case DRAGGING:
			{
				break;
			}
			default:
			{
				fragment.getActionBar().show();
				break;
			}
		}
	}
	
	public void onRecordingToggled(boolean voiceOn)
	{
		// Turning voice on passes the absolute app data directory. Turning it off acts only when
		// recording is active, and clears the discard flag, so the take is kept, before recording stops.
		if(voiceOn)
		{
			String dirPath = new File(MyApplication.dataPath).getAbsolutePath();
			fragment.groupFileManager.startRecording(dirPath, fragment.voiceListener);
		}
		else if(fragment.voiceState.downloading)
		{
			fragment.voiceState.cancelled = false;
			fragment.groupFileManager.stopRecording();
		}
	}
	
	/**
	 * Always returns true.
	 */
	public boolean onBack()
	{
		return true;
	}
	
	public void onChatDeleted(Chat chat)
	{
		GroupMapFragment gmf = fragment;
		gmf.openPhotosAlbum(gmf.chatMap.values(), chat);
	}
	
	public void onPickMedia()
	{
		Logger2.trace();
		MediaPicker.open(fragment, 2, 84, MediaPicker.Layout.GRID, 9, null);
	}
	
	public void onChatRetry(Chat chat)
	{
		new TaskThread(new UploadTask(this, chat)).start();
	}
	
	public void onChatHidden()
	{
		// Unlike onChatToggle(), this acts only when the panel is not showing and never hides it.
		if(!fragment.chatPanel.isOpened())
		{
			fragment.chatPanel.collapse();
			fragment.chatPanel.setNewMsgIndicator(false);
			fragment.chatBadge.setVisibility(View.GONE);
		}
	}
	
	public final GroupMapFragment fragment;
}
