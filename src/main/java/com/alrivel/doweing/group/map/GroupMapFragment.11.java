/*
 * A map screen for one group that keeps its state in maps keyed by user id and turns it into
 * overlays, bottom panels and action-bar modes. Bulletins feed the bulletin adapter and the
 * action-bar title. Member marker positions drive the camera fit and a background copy of each
 * member's last location. Each mode switch closes the chat panel, clears the feature selection,
 * sets modeFlags and then refreshes the action bar, in that order. Photo upload checks
 * connectivity first, then wraps each attachment for uploadPhotos. Two nullable BadgeView fields
 * hold the progress and loading indicators; they are created on demand and set back to null when
 * hidden.
 */
package com.alrivel.doweing.group.map;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavik.fnmapkit.CameraUpdateFactory;
import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.Projection;
import com.zenlavik.fnmapkit.geo.LatLng;
import com.zenlavik.fnmapkit.geo.LatLngBounds;
import com.alrivel.doweing.fragment.group.GroupAddDialog;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupListController;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPageController;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPostSlidingUpPanel;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pins.PinItem;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.AudioGuidePanel;
import com.alrivel.doweing.fragment.group.view.CheckInPanel;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.group.BaseFragment;
import com.alrivel.doweing.group.bulletin.BulletinAdapter;
import com.alrivel.doweing.actionbar.BulletinBoardBar;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.GroupDetail;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.settings.SettingsStore;
import com.alrivel.doweing.util.ConnectionReceiver;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.BadgeView;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;
import com.alrivel.doweing.widget.FNUnreadImageView;
import com.alrivel.doweing.widget.ToastHelper;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout.PanelState;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tw.com.px.gx2.R;

public class GroupMapFragment extends BaseFragment {

	/**
	 * Log tag for the timing line written by saveLastLocations.
	 */
	static final String TAG = GroupMapFragment.class.getSimpleName();

	/* View elements */
	private ImageView groupHeaderImage;
	private FrameLayout bottomLayout;
	private FrameLayout cameraFrame;
	private FrameLayout routeFrame;
	private FrameLayout trackingFrame;
	private FrameLayout postFrame;
	private FrameLayout audioGuideLayout;
	/**
	 * The single cluster member placed on locationOverlay for the route drawing; clearRouteOverlay
	 * removes it from the overlay and nulls it.
	 */
	ClusterMember groupMarkerHolder;
	private FrameLayout mediaFrame;
	private FrameLayout checkInLayout;
	private FrameLayout memberFrame;
	private ClusterPinsView locationOverlay;
	private FrameLayout chatFrame;
	private FNUnreadImageView unreadImage;
	private TextView unreadText;
	private GroupPageController pageController;
	private GroupListController listController;
	private GroupAddDialog addDialog;
	private View gpsSourceChangeBar;
	/**
	 * View added to mapContainer for route drawing; clearRouteOverlay removes it and sets it to
	 * null.
	 */
	private View overlayView;
	DrawerView drawerView;
	/**
	 * Loading indicator; showLoadingView creates it only while it is null, so repeated calls never
	 * stack a second one.
	 */
	BadgeView dialogView;
	FeatureSelection groupMemberState;
	private CreateRouteView createRouteView;
	private CreateTrackingView createTrackingView;
	private BulletinAdapter alertHandler;
	private BulletinBoardBar actionBarHelper;
	/**
	 * Progress indicator; unlike dialogView, an existing instance is shown again rather than
	 * replaced.
	 */
	private BadgeView badgeView;
	private GroupDialogView chatView;
	private String memberRouteTitle;
	private GroupDialogView audioGuidePanel;
	User currentUser;
	GroupDetail currentGroup;
	private PinManager pinManager;
	private RelativeLayout mapContainer;
	private FNMapView mapView;
	private GroupPinSlidingUpPanel pinPanel;
	GroupMediaSlidingUpPanel mediaPanel;
	GroupBottomChatPanel chatPanel;
	private GroupPostSlidingUpPanel postPanel;
	private RelativeLayout routeContainer;
	MapController mapController;

	private RealtimeManager groupManager = RealtimeManager.getInstance();
	private SettingsStore			dataCache = SettingsStore.getInstance();
	private LocationTracker			gpsManager = LocationTracker.getInstance();
	ImageLoader imageLoader = ImageLoader.getInstance();
	private GroupViewFactory viewFactory = GroupViewFactory.getInstance();
	private NotificationManager notificationManager = NotificationManager.getInstance();

	/**
	 * Group members keyed by user id, read when saving last locations, naming a check-in and
	 * building the check-in panel.
	 */
	HashMap<Long, GroupMember> membersById = new HashMap<>();
	private HashMap<Long, Chat> bulletinMap = new HashMap<>();
	private ArrayList<Attachment> attachmentList = new ArrayList<>();
	/**
	 * Member markers keyed by user id; their positions feed zoomToMembers and saveLastLocations.
	 */
	private HashMap<Long, ClusterMember> groupMarkersById = new HashMap<>();
	/**
	 * Pins offered by the check-in panel; only those the view factory does not report as checked
	 * in are passed on.
	 */
	private ArrayList<PinItem> memberItems = new ArrayList<>();
	/**
	 * Pins for the audio-guide panel; when empty, showRouteSelector returns at once and onDismiss
	 * hides audioGuideLayout.
	 */
	private ArrayList<PinItem> groupPanelItems = new ArrayList<>();
	/**
	 * Set to true only while the zoomToMembers camera animation runs, and reset when it finishes
	 * or is cancelled.
	 */
	private boolean isLoaded = false;
	/**
	 * Current map mode: starts at 1, and the mode methods below set 2 for route, 8 for route
	 * creation and 64 for tracking.
	 */
	int modeFlags = 1;
	/**
	 * Group being tracked, if any; startTracking refuses to start when this names a different
	 * group.
	 */
	private Group currentTracking = null;

	/**
	 * Pairs an attachment with a pending flag for the upload chain; result is left null by the
	 * constructor and is the only non-final field.
	 */
	private static class PendingState {
		String result;
		final boolean pending;
		final Attachment attachment;

		PendingState(boolean pending, Attachment attachment) {
			this.pending = pending;
			this.attachment = attachment;
		}
	}

// ----------------------------------------------------------------------------
// Route Overlay & Map update
// ----------------------------------------------------------------------------

	private void refreshTitle() {
		/* 建立公告欄佈告卡片 */
		alertHandler.setBulletins(this.bulletinMap.values());

		// Sorts a copy so the order of the map values is not needed or changed.
		ArrayList<Chat> bulletins = new ArrayList<>(this.bulletinMap.values());

		/* 更新公告欄資訊 */
		Collections.sort(bulletins, new Comparator<Chat>() {
			public int compare(Chat lhs, Chat rhs) {
				// rhs is compared before lhs, so the newest comes first: times 5 and 9 sort as 9,
				// 5. Long.compare avoids the overflow a subtraction could hit.
				return Long.compare(rhs.getTime(), lhs.getTime());
			}
		});
		// With no bulletins the existing title is left as it is.
		if (bulletins.size() > 0) {
			// The limit of 2 splits only at the first newline: "Meeting\nat noon\nbring maps"
			// gives the title "Meeting".
			String [] parts = bulletins.get(0).getText().split("\n", 2);
			this.actionBarHelper.setTitle( parts.length > 0 ? parts[0] : "");
		}
	}

	/**
	 * Each removal is guarded, so this is safe to call again when nothing is drawn. The parent
	 * fields are nulled even if their container is missing.
	 */
	private void clearRouteOverlay() {
		/* 移除 drawable 繪圖結果 */
		if (this.overlayView != null) {
			if (this.mapContainer != null)
				this.mapContainer.removeView(this.overlayView);
			this.overlayView = null;
		}
		if (this.groupMarkerHolder != null) {
			if (this.locationOverlay != null)
				this.locationOverlay.removeMember(this.groupMarkerHolder);
			this.groupMarkerHolder = null;
		}
		// Pin markers are refreshed even when nothing was removed.
		this.refreshPinMarkers();
	}

	private void updateMapBounds() {
		Logger2.trace();
		// Before the map is ready this does nothing.
		if (this.mapController == null) return;
		
		// 取得目前螢幕顯示範圍的經緯度 bounds。
		Projection p = this.mapController.getProjection();
		// Three screen corners, sized by drawerView, are turned into coordinates on the calling
		// thread; only the drawing work moves to a new thread.
		LatLng topLeft = p.fromScreenLocation(new Point(0, 0));
		LatLng topRight = p.fromScreenLocation(new Point(this.drawerView.getWidth(), 0));
		LatLng bottomLeft = p.fromScreenLocation(new Point(0, this.drawerView.getHeight()));
		new Thread(new DrawingCreateRunnable(this, topLeft, bottomLeft, topRight)).start();
	}

	private void saveLastLocations() {
		new TaskThread(new BackgroundTask() {
			@Override
			public void run() {
				Logger2.Timer timer = Logger2.startTimer();
				// Walks a copy of the marker map rather than the live one. Users with no entry in
				// membersById are skipped.
				Iterator<Map.Entry<Long, ClusterMember>> iterator = new HashMap<Long, ClusterMember>(GroupMapFragment.this.groupMarkersById).entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<Long, ClusterMember> entry = iterator.next();
					long userId = entry.getKey();
					LatLng loc = entry.getValue().getPosition();
					GroupMember member = GroupMapFragment.this.membersById.get(userId);
					if (member != null)
						member.setLastLocation(MemberLocation.fromLatLng(loc));
				}
				timer.end(TAG, "saveMembersLastLocation");
			}
		}).start();
	}

	/**
	 * Asks for confirmation, then opens an SMS composer with a prefilled message holding the
	 * current map point as a map link.
	 */
	private void showSendLocationDialog() {
		new FNAlertDialog(this.requireContext())
				.setTitleText(this.getString(R.string.alert_channel_send_sms_location_title))
				.setContentText(this.getString(R.string.alert_channel_send_sms_location_message))
				.setCancelText(this.getString(R.string.confirm_cancel))
				.setConfirmText(this.getString(R.string.confirm_yes))
				.setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(FNAlertDialog alert) {
						LatLng loc = getCurrentMapPoint();
						if (loc != null) {
							// The latitude and longitude doubles replace the placeholders as text,
							// e.g. 25.03 and 121.56.
							String msg = getString(R.string.alert_channel_sms_location_content)
									+ "\nhttp://maps.google.com/?q={lat},{lng}".replace("{lat}", String.valueOf(loc.latitude)).replace("{lng}", String.valueOf(loc.longitude));
							alert.dismiss();
							// A bare "sms:" address leaves the recipient to the user; the text
							// goes in through the sms_body extra.
							Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"));
							intent.putExtra("sms_body", msg);
							startActivity(intent);
						} else {
							// On this path the confirm dialog is not dismissed.
							AlertUtils.showAlert(requireContext(), getString(R.string.msg_group_info_update_failed), getString(R.string.msg_group_info_update_failed));
						}
					}
				})
				.show();
	}

	private void sendPendingPhotos() {
		Logger2.trace();
		// The progress indicator is shown before the connectivity check; this method hides it
		// again only on the offline path.
		this.showProgressDialog();

		ConnectionReceiver.check(this.requireContext(), new ConnectionReceiver.ConnectionListener() {
			@Override
			public void onResult(boolean isConnected) {
				if (isConnected) {
					ArrayList<PendingState> pendingList = new ArrayList<>();
					for (Attachment p : GroupMapFragment.this.attachmentList)
						pendingList.add(new PendingState( true, p));
					// Starts at index 0 and progress 0, with 100 units per photo: three
					// attachments give a total of 300, and no attachments give 0.
					GroupMapFragment.this.uploadPhotos(pendingList, 0, 0, pendingList.size() * 100);
				} else {
					GroupMapFragment.this.hideProgressDialog();
					AlertUtils.showAlert( GroupMapFragment.this.requireContext(),
							GroupMapFragment.this.getString(R.string.msg_send_photo_failed), GroupMapFragment.this.getString(R.string.msg_no_network));
				}
			}
		});
	}

// ----------------------------------------------------------------------------
// Map Controls
// ----------------------------------------------------------------------------

	private void zoomToMembers() {
		Logger2.trace();
		// Any feature selection is cleared before the camera moves.
		this.clearMapState();

		ArrayList<Long> userIds = this.groupManager.getSubscribedUserIds(this.currentGroup);
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		boolean hasMembers = false;
		// Only subscribed users who also have a marker widen the bounds.
		for (Long userId : userIds) {
			ClusterMember clusterMember = this.groupMarkersById.get(userId);
			if (clusterMember != null) {
				boundsBuilder.include(new LatLng( clusterMember.getPosition().latitude,  clusterMember.getPosition().longitude));
				hasMembers = true;
			}
		}
		if (hasMembers) {
			// Holds the loaded flag up for the length of the animation; both callbacks drop it.
			this.isLoaded = true;
			LatLngBounds bounds = boundsBuilder.build();
			// Padding is a fifth of the shorter map side: a 1080 by 1920 view gives 216.
			int padding = Math.min(this.mapView.getWidth(), this.mapView.getHeight()) / 5;
			this.mapController.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding), new MapController.MapMoveListener() {
				@Override
				public void onCancel() {
					GroupMapFragment.this.isLoaded = false;
				}

				@Override
				public void onFinish() {
					GroupMapFragment.this.isLoaded = false;
				}
			});
		}
		// The bottom layout is hidden even when no member could be placed and the camera stayed
		// still.
		this.bottomLayout.setVisibility(View.GONE);
	}

// ----------------------------------------------------------------------------
// Slide Panels
// ----------------------------------------------------------------------------

	private void showRouteSelector() {
		Logger2.trace();
		// Does nothing while the chat sheet is open or when there are no route pins.
		if (this.isChatSheetShowing() || this.groupPanelItems.size() == 0) return;

		GroupDialogView routePanel = new AudioGuidePanel(this.requireActivity());
		((AudioGuidePanel)routePanel).setListener(new AudioGuidePanel.AudioGuideListener() {
			@Override
			public void onPinSelected(Pin item) {
				Logger2.trace();
				GroupMapFragment.this.setPinVisibility(item, false, PanelState.COLLAPSED, true);
			}
			@Override
			public void onDismiss() {
				Logger2.trace();
				// Brings the launcher back on close, but only if route pins still exist.
				GroupMapFragment.this.audioGuideLayout.setVisibility(GroupMapFragment.this.groupPanelItems.size() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		routePanel.show();
		this.audioGuidePanel = routePanel;

		ArrayList<Pin> items = new ArrayList<>();
		for (PinItem r : this.groupPanelItems) {
			items.add(r.pin);
		}
		((AudioGuidePanel) this.audioGuidePanel).setPins(items);
		// The launcher stays hidden while the panel is open and is restored in onDismiss.
		this.audioGuideLayout.setVisibility(View.GONE);
	}

	private void showMemberSelector() {
		Logger2.trace();
		// Groups listed as excluded in settings never get the check-in panel.
		if (SettingsStore.getInstance().getExcludedGroupIds().contains(this.currentGroup.getId())) return;
		
		if (this.isPinSheetShowing() || !this.hasInvalidItems()) return;
		
		GroupDialogView checkInPanel = new CheckInPanel(this.requireContext(), this.currentUser, this.membersById.values());
		((CheckInPanel)checkInPanel).setListener(new CheckInPanel.CheckInListener() {
			@Override
			public void onPinSelected(Pin marker) {
				Logger2.trace();
				GroupMapFragment.this.setPinVisibility(marker, false, PanelState.COLLAPSED, true);
			}

			@Override
			public void onCheckIn(Pin marker, PostComment checkIn) {
				Logger2.trace();
				/* 動態案住標註後開啟 marker 詳細頁面 */
				if (!GroupMapFragment.this.pinPanel.isOpened()) {
					GroupMapFragment.this.pinPanel.bindMembers(marker, GroupMapFragment.this.membersById.values());
					GroupMapFragment.this.pinPanel.bindCheckIns(marker, GroupMapFragment.this.membersById.values());
					GroupMapFragment.this.pinPanel.open(marker);
				}
				/* 移除地圖紅點 */
				GroupMapFragment.this.removeMarkerById(marker.getId());
				/* 通知簽到顯示 */
				GroupMember member = GroupMapFragment.this.membersById.get(checkIn.getUserId());
				// An unknown user id gives an empty name instead of failing.
				String username = member != null ? member.getName() : "";
				String msg = username + " 在「" + marker.getName() + "」手動簽到 [" + marker.getId() + "]";
				GroupMapFragment.this.loadRouteSummary(GroupMapFragment.this.currentGroup.getId(), checkIn.getUserId(), msg);
			}

			@Override
			public void onPinRead(Pin marker) {
				Logger2.trace();
				/* 移除地圖紅點 */
				GroupMapFragment.this.removeMarkerById(marker.getId());
			}

			@Override
			public void onPinDetail(Pin marker) {
				Logger2.trace();
				GroupMapFragment.this.showPinPopup(marker);
			}

			@Override
			public void onDismiss() {
				Logger2.trace();
				GroupMapFragment.this.checkInLayout.setVisibility(GroupMapFragment.this.hasInvalidItems() ? View.VISIBLE : View.GONE);
			}
		});
		checkInPanel.show();
		// chatView holds the open check-in panel.
		this.chatView = checkInPanel;

		ArrayList<Pin> markers = new ArrayList<>();
		for (PinItem rx : this.memberItems)
			if (!this.viewFactory.isCheckedIn(rx.pin.getId()))
				markers.add(rx.pin);
		((CheckInPanel) this.chatView).setPins(markers);
		// Hidden while the panel is open; onDismiss shows it again only if hasInvalidItems is
		// still true.
		this.checkInLayout.setVisibility(View.GONE);
	}

// ----------------------------------------------------------------------------
// Map Actions
// ----------------------------------------------------------------------------

	final void enterRouteMode() {
		this.chatPanel.close();
		// Selection is cleared before the new mode is set, so no stale highlight carries over into
		// it.
		this.clearMapState();

		this.modeFlags = 2;
		this.refreshActionBar();
	}

	final void enterCreateRouteMode() {
		this.chatPanel.close();
		this.clearMapState();
		// Route creation starts from an empty view and no title.
		this.createRouteView.reset();
		this.memberRouteTitle = null;
		
		this.modeFlags = 8;
		this.refreshActionBar();
	}

	final void startTracking() {
		Group group = this.currentTracking;
		// another group is already being tracked
		if (group != null && group.getId() != this.currentGroup.getId()) {
			String msg = this.getResources().getString(R.string.alert_start_tracking_exist);
			msg = msg.replace("${GroupName}", group.getName());
			// The message names the other group through the ${GroupName} placeholder. A duration
			// of 0 is passed to the toast helper.
			ToastHelper.makeText(this.requireContext(), msg, 0).show();
		} else {
			this.chatPanel.close();
			this.clearMapState();

			// Tracking also clears the title and then repeats the same close, clear, set and
			// refresh steps.
			this.memberRouteTitle = null;
			this.modeFlags = 64;
			this.refreshActionBar();
		}
	}

// ----------------------------------------------------------------------------
// Loading
// ----------------------------------------------------------------------------

	private void showProgressDialog() {
		Logger2.trace();
		if (this.badgeView == null) {
			this.badgeView = new BadgeView(this.requireContext());
			// Both branches call show; only a missing indicator is built first.
			this.badgeView.show();
		} else {
			this.badgeView.show();
		}
	}

	private void showLoadingView() {
		Logger2.trace();
		if (this.dialogView == null) {
			this.dialogView = new BadgeView(this.requireContext());
			this.dialogView.show();
		}
	}

	private void hideProgressDialog() {
		Logger2.trace();
		if (this.badgeView != null) {
			// hide and then dismiss, then null, so the next showProgressDialog builds a fresh
			// view.
			this.badgeView.hide();
			this.badgeView.dismiss();
			this.badgeView = null;
		}
	}

	final void hideLoadingView() {
		Logger2.trace();
		if (this.dialogView != null) {
			// The field is cleared so showLoadingView can create a new indicator later.
			this.dialogView.dismiss();
			this.dialogView = null;
		}
	}

	private void clearMapState() {
		Logger2.trace();
		// Clears the whole selection: it is the broadest of the three clears, used before camera
		// moves and mode changes.
		this.groupMemberState.clearAll();
	}

	private void pauseMapUpdates() {
		Logger2.trace();
		// Clears only the selected features and leaves highlights in place.
		this.groupMemberState.clearSelected();
	}

	private void resumeMapUpdates() {
		Logger2.trace();
		// Clears only the highlighted features and leaves the selection in place.
		this.groupMemberState.clearHighlighted();
	}

}
