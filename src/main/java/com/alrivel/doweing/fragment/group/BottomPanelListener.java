package com.alrivel.doweing.fragment.group;

import java.io.File;

import com.zenlavik.fnmapkit.model.CameraPosition;
import com.alrivel.doweing.MyApplication;
import com.alrivel.doweing.feature.photo.PhotoPicker;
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
	 * When chatPanel.e() is true only a() is called. Otherwise g() runs, the new-message indicator
	 * is cleared and the badge is set to View.GONE (8).
	 */
	public void a()
	{
		if(fragment.chatPanel.e())
		{
			fragment.chatPanel.a();
		}
		else
		{
			fragment.chatPanel.g();
			fragment.chatPanel.setNewMsgIndicator(false);
			fragment.chatBadge.setVisibility(8);
		}
	}
	
	/**
	 * Types 0 to 3 open the pin editor as NORMAL, CHECK_IN, AUDIO_GUIDE and SPEED_CAM. Without a
	 * mapController the camera position stays null. Types 4, 5, 6 and 9 enter route, draw, post
	 * and tracking modes. 7, 8 and any other value do nothing.
	 */
	public void a(int type)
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
					cPos = fragment.mapController.b();
				}
				else
				{
					group = fragment.currentGroup;
				}
				pinType = Constants.PinType.NORMAL;
				PinEditorFragment.a(group, cPos, pinType);
				break;
			}
			case 1:
			{
				if(fragment.mapController != null)
				{
					group = fragment.currentGroup;
					cPos = fragment.mapController.b();
				}
				else
				{
					group = fragment.currentGroup;
				}
				pinType = Constants.PinType.CHECK_IN;
				PinEditorFragment.a(group, cPos, pinType);
				break;
			}
			case 2:
			{
				if(fragment.mapController != null)
				{
					group = fragment.currentGroup;
					cPos = fragment.mapController.b();
				}
				else
				{
					group = fragment.currentGroup;
				}
				pinType = Constants.PinType.AUDIO_GUIDE;
				PinEditorFragment.a(group, cPos, pinType);
				break;
			}
			case 3:
			{
				if(fragment.mapController != null)
				{
					group = fragment.currentGroup;
					cPos = fragment.mapController.b();
				}
				else
				{
					group = fragment.currentGroup;
				}
				pinType = Constants.PinType.SPEED_CAM;
				PinEditorFragment.a(group, cPos, pinType);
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
				PostEditor.a(fragment, fragment.currentUser, fragment.currentGroup);
				break;
			}
			case 9:
			{
				fragment.enterTrackingMode();
				break;
			}
		}
	}
	
	public void a(Post post)
	{
		Logger2.a();
		// Ignored once the fragment is detached.
		if(!fragment.isAdded())
		{
			return;
		}
		fragment.showRouteOnMap(post, true);
	}
	
	public void a(Route route)
	{
		fragment.focusRoute(route);
	}
	
	public void a(Drawing drawing)
	{
		fragment.focusDrawing(drawing);
	}
	
	public void a(GroupMember member, String trackName)
	{
		Logger2.a();
		fragment.startTrackingLoad(fragment.currentGroup.i(), member.i(), trackName);
	}
	
	public void a(Chat chat)
	{
		new TaskThread(new RemoveTask(this, chat)).start();
	}
	
	public void a(Pin pin)
	{
		Logger2.a();
		SlidingPanelLayout.PanelState pState = null;
		// The panel state is ANCHORED only when cameraAdapter.f returns true for the pin id.
		// Otherwise null is passed.
		boolean showPinInfo = fragment.cameraAdapter.f(pin.j());
		if(showPinInfo)
		{
			pState = SlidingPanelLayout.PanelState.ANCHORED;
		}
		fragment.selectPin(pin, false, pState, false);
	}
	
	public void a(SlidingPanelLayout.PanelState state)
	{
		// DRAGGING leaves the panel alone. EXPANDED and every other state each call a different
		// panel method.
		switch(state)
		{
			case EXPANDED:
			{
				fragment.getSlidingPanel().a();
				break;
			}
			case DRAGGING:
			{
				break;
			}
			default:
			{
				fragment.getSlidingPanel().g();
				break;
			}
		}
	}
	
	public void a(boolean voiceOn)
	{
		// Turning voice on passes the absolute app data directory. Turning it off acts only when
		// drawerItem.d is set, and clears f before g() is called.
		if(voiceOn)
		{
			String dirPath = new File(MyApplication.dataPath).getAbsolutePath();
			fragment.analyticsTracker.a(dirPath, fragment.voiceListener);
		}
		else if(fragment.drawerItem.d)
		{
			fragment.drawerItem.f = false;
			fragment.analyticsTracker.g();
		}
	}
	
	/**
	 * Always returns true.
	 */
	public boolean b()
	{
		return true;
	}
	
	public void b(Chat chat)
	{
		GroupMapFragment gmf = fragment;
		gmf.openPhotosAlbum(gmf.chatMap.values(), chat);
	}
	
	public void c()
	{
		Logger2.a();
		PhotoPicker.a(fragment, 2, 82, PhotoPicker.PickerStyle.GRID, 9);
	}
	
	public void c(Chat chat)
	{
		new TaskThread(new UploadTask(this, chat)).start();
	}
	
	public void d()
	{
		// Unlike a(), this acts only when e() is false and never calls chatPanel.a().
		if(!fragment.chatPanel.e())
		{
			fragment.chatPanel.g();
			fragment.chatPanel.setNewMsgIndicator(false);
			fragment.chatBadge.setVisibility(8);
		}
	}
	
	public final GroupMapFragment fragment;
}
