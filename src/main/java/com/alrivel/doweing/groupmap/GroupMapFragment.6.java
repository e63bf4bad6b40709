/*
 * Holds the state of a group's map screen and the listener objects that connect map, panels and
 * tracking to it. Members, pins and chats are kept in id-keyed maps, and clusterCache records
 * which pins already have a marker. The marker adapter builds one info view for an item under a
 * touch point. The route and tracking controls toggle pin markers, move the camera and start,
 * pause or finish tracking through the settings store, with activeTrackingGroup marking the group
 * being tracked. The fence listener reacts to entering, moving inside and leaving pin circles,
 * branching on check-in, audio-guide and speed-camera pin types.
 */
package com.alrivel.doweing.groupmap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.MapTouchPoint;
import com.alrivel.doweing.MainActivity;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupClusterSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.cluster.ClusterLayer;
import com.alrivel.doweing.fragment.group.cluster.ClusterMember;
import com.alrivel.doweing.fragment.group.geofence.DrawingStore;
import com.alrivel.doweing.fragment.group.geofence.PinItem;
import com.alrivel.doweing.fragment.group.geofence.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.AudioGuidePanel;
import com.alrivel.doweing.fragment.group.view.CheckInPanel;
import com.alrivel.doweing.fragment.group.view.ClusterItemView;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.manager.AudioController;
import com.alrivel.doweing.manager.SettingsStore;
import com.alrivel.doweing.manager.listener.DisplayCache;
import com.alrivel.doweing.manager.listener.RouteCallback;
import com.alrivel.doweing.manager.sharing.SharingItem;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.ContentType;
import com.alrivel.doweing.model.PinType;
import com.alrivel.doweing.model.type.TargetType;
import com.alrivel.doweing.ui.BaseFragment;
import com.alrivel.doweing.util.ConsoleLog;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.FNUnreadImageView;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.ToastHelper;
import com.alrivel.doweing.widget.panel.SlidingPanelLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import tw.com.px.gx2.R;

public class GroupMapFragment extends BaseFragment {
  /**
   * Log tag used by the fence listener's debug output.
   */
  static final String TAG = GroupMapFragment.class.getSimpleName();

  private ImageView headerImage, bottomImage;
  private FrameLayout chatContainer, routeLayer;
  private ClusterLayer drawingLayer;
  private ClusterLayer chatClusterPanel;
  private FrameLayout autoTrackingFrame, chatPanelLayout;
  private FNUnreadImageView unreadImage; // 浮動按鈕：未讀訊息數
  private View actionButton;

  /**
   * Asked by the follow button whether the current user is already being followed, which decides
   * between toggling north-up and starting to follow.
   */
  FeatureSelection groupTracker;
  private CreateRouteView createRouteView; // 路徑建立
  private CreateTrackingView createTrackingView; // 社團追蹤
  private GroupDialogView activePinPanel; // 圖釘資訊（檢查點）
  private GroupDialogView activeMemberPanel; // 圖釘資訊（語音導覽）
  private GroupDialogView speedCamPanel; // 圖釘資訊（測速照相）
  private GroupLocationSearchView locationSearchView; // 位置查詢
  private GroupCardView cardView;

  private RelativeLayout bottomLayout;
  private FNMapView secondaryMapView;
  private GroupClusterSlidingUpPanel clusterPanel;
  GroupBottomChatPanel chatPanel;

  private PinManager pinManager;
  /**
   * Every info view the marker adapter returns is attached here first.
   */
  private ScreenScaler bottomSheetController;

  private Pin selectedPin; // 選取的圖釘
  User currentUser; // 目前的使用者
  Group2 currentGroup; // 目前的社團

  /**
   * Singletons are fetched once, when the fragment object is constructed; cacheManager is the
   * store through which tracking is started, paused, resumed, stopped and finished.
   */
  private RealtimeManager dataManager = RealtimeManager.getInstance();
  private SettingsStore cacheManager = SettingsStore.getInstance();
  private LocationTracker gpsManager = LocationTracker.getInstance();
  ImageLoader imageLoader = ImageLoader.getInstance();
  private GroupViewFactory viewManager = GroupViewFactory.getInstance();
  private AudioController messageManager = AudioController.getInstance();

  HashMap<Long, GroupMember> memberMap = new HashMap<>(); // 成員
  /**
   * Insertion order is kept, so the show-pins loops and any other iteration visit pins in the
   * order they were added.
   */
  LinkedHashMap<Long, Pin> pinMap = new LinkedHashMap<>(); // 圖釘
  HashMap<Long, Chat> chatMap = new HashMap<>(); // 聊天
  /**
   * Keyed by user id; the follow button does nothing while the current user has no entry here.
   */
  private HashMap<Long, ClusterMember> memberMarkers = new HashMap<>(); // 成員圖釘
  /**
   * Keyed by pin id; the show-pins handlers check it so a pin that already has a marker is not
   * added a second time.
   */
  private HashMap<Long, ClusterMember> clusterCache = new HashMap<>(); // 地圖上的圖釘
  /**
   * Makes the layout listener apply the margin on its first call even when the bottom edge has not
   * moved.
   */
  private boolean firstLayout = true; // 是否為第一次佈局

  /**
   * Set when tracking starts and cleared on stop or finish; the tracking-state handler compares
   * its id with currentGroup to decide whether the auto-tracking frame shows.
   */
  private Group activeTrackingGroup = null; // 目前正在追蹤的社團

  // 地圖標記的資訊視窗
  private MapController.MarkerAdapter markerAdapter = new MapController.MarkerAdapter() {
    // Returns null when either cluster layer is not yet set, so no info window is shown. Otherwise
    // it merges the items found at the touch point in both layers and returns a view for the first
    // member-type entry whose value is a chat, pin, drawing, route or post comment.
    @Override
    public View getInfoContents(MapTouchPoint at) {
      Logger2.trace();
      if (drawingLayer == null || chatClusterPanel == null) {
        return null;
      }
      LinkedHashMap memberViews = drawingLayer.findItemsAt(at);
      // Entries from chatClusterPanel are added after the drawing layer's, and a key present in
      // both takes the chat panel's value.
      memberViews.putAll(chatClusterPanel.findItemsAt(at));
      for (Map.Entry entry : (Set<Map.Entry>) memberViews.entrySet()) {
        ClusterMember key = (ClusterMember) entry.getKey();
        Object value = entry.getValue();
        // Non-member clusters and entries without a data object produce no view.
        if (key.type != ClusterMember.ClusterType.TYPE_MEMBER || value == null) {
          continue;
        }
        ClusterItemView ciView;
        if (value instanceof Chat) {
          final Chat info = (Chat) value;
          ciView = new ClusterItemView(requireContext(), info,
                  new ClusterItemView.Listener<Chat>() {
                    @Override
                    public void onItemClick(ClusterItemView view, Chat chat) {
                      // Only picture chats react to a tap on the item; other chat types ignore it.
                      if (chat.getContentType() == ContentType.PICTURE_SEND) {
                        removeChatOverlay(chat);
                      }
                    }

                    @Override
                    public void onIconClick(ClusterItemView view, Chat chat) {
                      showChatMarker(chat);
                    }

                    @Override
                    public void onBubbleClick(ClusterItemView view, Chat chat) {
                      showChatMarker(chat);
                    }
                  });
        } else if (value instanceof Pin) {
          final Pin info = (Pin) value;
          ciView = new ClusterItemView(requireContext(), info,
                  new ClusterItemView.Listener<Pin>() {
                    @Override
                    public void onItemClick(ClusterItemView view, Pin pin) {
                      showPinInPanel(pin, false, SlidingPanelLayout.PanelState.COLLAPSED, true);
                    }

                    @Override
                    public void onIconClick(ClusterItemView view, Pin pin) {
                      updatePinOverlay(pin);
                    }

                    @Override
                    public void onBubbleClick(ClusterItemView view, Pin pin) {
                      updatePinOverlay(pin);
                    }
                  });
        } else if (value instanceof Drawing) {
          final Drawing info = (Drawing) value;
          ciView = new ClusterItemView(requireContext(), info,
                  new ClusterItemView.Listener<Drawing>() {
                    @Override
                    public void onItemClick(ClusterItemView view, Drawing drawing) {
                      showDrawingInPanel(info);
                    }

                    @Override
                    public void onIconClick(ClusterItemView view, Drawing drawing) {
                      showDrawingComment(drawing);
                    }

                    @Override
                    public void onBubbleClick(ClusterItemView view, Drawing drawing) {
                      showDrawingComment(drawing);
                    }
                  });
        } else if (value instanceof Route) {
          final Route info = (Route) value;
          ciView = new ClusterItemView(requireContext(), info,
                  new ClusterItemView.Listener<Route>() {
                    @Override
                    public void onItemClick(ClusterItemView view, Route route) {
                      showRouteInPanel(info);
                    }

                    @Override
                    public void onIconClick(ClusterItemView view, Route route) {
                      updateRouteInMap(route);
                    }

                    @Override
                    public void onBubbleClick(ClusterItemView view, Route route) {
                      updateRouteInMap(route);
                    }
                  });
        } else if (value instanceof PostComment) {
          final PostComment info = (PostComment) value;
          ciView = new ClusterItemView(requireContext(), info,
                  new ClusterItemView.Listener<PostComment>() {
                    @Override
                    public void onItemClick(ClusterItemView view, PostComment comment) {
                      // The pin is looked up by the comment's target id, so the panel receives
                      // whatever pinMap holds for that id, null if the pin is not loaded.
                      if (comment.getTargetType() == TargetType.POINT) {
                        Pin pin = pinMap.get(comment.getTargetId());
                        showPinInPanel(pin, false, SlidingPanelLayout.PanelState.COLLAPSED,
                                true);
                      } else if (comment.getTargetType() == TargetType.POST) {
                        // 貼文不需處理
                      }
                    }

                    @Override
                    public void onIconClick(ClusterItemView view, PostComment comment) {
                      focusPostComment(comment);
                    }

                    @Override
                    public void onBubbleClick(ClusterItemView view, PostComment comment) {
                      focusPostComment(comment);
                    }
                  });
        } else {
          // Any other value type yields no view and the scan moves on to the next entry.
          continue;
        }

        // Returning inside the loop means at most one info view is produced per touch, for the
        // first matching entry.
        bottomSheetController.attach(ciView);
        return ciView;
      }

      return null;
    }
  };

  // 位置分享狀態變更
  private DisplayCache groupListener = new DisplayCache() {
    @Override
    public void onSharingChanged(HashMap<Long, SharingItem> items) {
    }

    @Override
    public void onSharingStopped(ArrayList<Long> groupIds) {
      // The action bar is refreshed for any group list, but the toast appears only when the list
      // contains the current group, so currentGroup must already be set.
      refreshActionBar();
      if (groupIds.contains(currentGroup.getId())) {
        ToastHelper.makeText(requireContext(), getString(R.string.toast_sharing_stop),
                Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    public void onSharingStarted(ArrayList<Long> groupIds) {
      refreshActionBar();
      if (groupIds.contains(currentGroup.getId())) {
        // The group name replaces the ${GROUP_NAME} placeholder, e.g. a group named Hikers fills
        // its name into that spot in the started-sharing text.
        ToastHelper.makeText(requireContext(), getString(R.string.toast_sharing_add_8h)
                .replace("${GROUP_NAME}", currentGroup.getName()), Toast.LENGTH_SHORT).show();
      }
    }
  };

  // 路線建立控制項
  private CreateRouteView.Listener routeListener = new CreateRouteView.Listener() {
    @Override
    public void onRouteClosed(CreateRouteView view) {
      // Closing the route editor brings the location search back.
      locationSearchView.setVisibility(View.VISIBLE);
      refreshActionBar();
    }

    @Override
    public void onMyLocationClicked(CreateRouteView view) {
      // 移動至目前位置
      LatLng target = getCurrentMapLocation();
      // The camera moves only when a current location is available.
      if (target != null) {
        moveCameraTo(target, true);
      }
    }

    @Override
    public void onShowPinsChanged(CreateRouteView view, boolean checked) {
      // Checked adds a marker for each pin that has a position and no marker yet; unchecked
      // removes every pin's marker.
      for (Pin item : pinMap.values()) {
        if (checked) {
          if (!clusterCache.containsKey(item.getId())) {
            LatLng position = item.getPosition();
            if (position != null) {
              addPinMarker(item, position, false);
            }
          }
        } else {
          removePinMarker(item, false);
        }
      }

      // Clusters are rebuilt once after the loop rather than after each pin.
      updateClusters(); // 更新圖釘
    }

    @Override
    public void onRouteSaved(CreateRouteView view, boolean isSaved) {
      refreshActionBar();
    }
  };

  // 追蹤控制項
  private CreateTrackingView.Listener trackingListener2 = new CreateTrackingView.Listener() {
    @Override
    public void onFollowClicked(CreateTrackingView view) {
      long userId = currentUser.getId();
      GroupMember info = memberMap.get(userId);
      // Nothing happens unless the current user is a member and already has a marker on the map.
      if (info == null || memberMarkers.get(userId) == null) {
        return;
      }

      if (groupTracker.isFollowing(userId)) {
        // While already following, the button toggles north-up to the opposite of group mode;
        // otherwise it starts following the user's own marker.
        setNorthUp(!isGroupModeOn());
      } else {
        detachMember(info, true, false);
      }
    }

    @Override
    public void onMapTypeClicked(CreateTrackingView view) {
      toggleMapType();
    }

    @Override
    public void onShowPinsChanged(CreateTrackingView view, boolean isSelected) {
      // Same show or hide logic as the route editor's pin toggle, applied while tracking.
      for (Pin item : pinMap.values()) {
        if (isSelected) {
          if (!clusterCache.containsKey(item.getId())) {
            LatLng position = item.getPosition();
            if (position != null) {
              addPinMarker(item, position, false);
            }
          }
        } else {
          removePinMarker(item, false);
        }
      }

      updateClusters(); // 更新圖釘
    }

    @Override
    public void onFinishTracking() {
      // 結束追蹤並以追蹤軌跡建立路線
      cacheManager.finishTracking(new RouteCallback() {
        @Override
        public void onRouteCreated(ArrayList<LatLng> path, double distance, float maxSpeed,
                                   long duration) {
          Logger2.trace();
          // The ARGB route color becomes a CSS-style hex string by dropping the alpha digits, e.g.
          // 0xFF3366CC gives "ff3366cc", then "3366cc", then "#3366cc"; this relies on toHexString
          // returning eight digits, i.e. an alpha of at least 0x10.
          String picture = "#" + Integer.toHexString(createRouteView.getRouteColor())
                  .substring(2, 8);
          String userDefined = getTitleBar().getEditTitleText();
          // An empty typed title falls back to the title bar's hint text as the route name.
          String filename = (userDefined.length() == 0) ? getTitleBar().getEditTitleHintText()
                  : userDefined;
          // The tracked duration is narrowed to int and the path list is passed as an array.
          createRoute(filename, Integer.valueOf((int) duration), picture,
                  path.toArray(new LatLng[0]));

          // The tracking group is cleared on the UI thread, while the group's tracking flag is
          // written on a background TaskThread.
          activeTrackingGroup = null;
          new TaskThread(new BackgroundTask() {
            @Override
            public void run() {
              currentGroup.setTracking(false);
            }
          }).start();
        }
      });
    }

    @Override
    public void onResumeTracking() {
      cacheManager.resumeTracking();
    }

    @Override
    public void onTrackingStateChanged() {
      // The page is refreshed first; the auto-tracking frame then shows only when tracking is in a
      // nonzero state, the tracking view is hidden and the tracked group is the current group by
      // id.
      onPageShown();
      autoTrackingFrame.setVisibility(createTrackingView.getTrackingState() != 0 &&
              createTrackingView.getVisibility() == View.GONE && activeTrackingGroup != null &&
              activeTrackingGroup.getId() == currentGroup.getId() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStartTracking() {
      // 開始追蹤
      cacheManager.startTracking(Long.valueOf(currentGroup.getId()));

      activeTrackingGroup = currentGroup;
      new TaskThread(new BackgroundTask() {
        @Override
        public void run() {
          currentGroup.setTracking(true);
        }
      }).start();
    }

    @Override
    public void onPauseTracking() {
      cacheManager.pauseTracking();
    }

    @Override
    public void onStopTracking() {
      // 停止追蹤
      cacheManager.stopTracking();

      activeTrackingGroup = null;
      new TaskThread(new BackgroundTask() {
        @Override
        public void run() {
          currentGroup.setTracking(false);
        }
      }).start();
    }
  };

  private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
    @Override
    public void onLayoutChange(final View view, int left, int top, int right, int bottom,
                               int prevLeft, int prevTop, int prevRight, int prevBottom) {
      // Runs only when the watched view's bottom edge changes, or on the first layout.
      if (bottom == prevBottom && !firstLayout) {
        return;
      }
      firstLayout = false;
      // 底部佈局的上邊距 = 檢視高度 + 28
      final int barHeight = view.getHeight() + 28;

      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomLayout
              .getLayoutParams();
      params.topMargin = barHeight;
      // Layout params are set back on the view so the new margin takes effect.
      bottomLayout.setLayoutParams(params);
    }
  };

  // 電子圍欄監聽器
  private DrawingStore<PinItem> circleListener = new DrawingStore<PinItem>() {
    // A null pin throws IllegalArgumentException and stops handling the rest of the list. Check-in
    // pins lose their callout and refresh an open check-in panel; audio-guide pins are removed
    // with removeSpeedCam; speed-camera pins close the info popup if it shows that pin.
    @Override
    public void onLeftItemCircle(ArrayList<PinItem> items) {
      Logger2.trace();
      for (PinItem item : items) {
        if (item.pin == null) {
          throw new IllegalArgumentException("item.pin == null");
        }
        ConsoleLog.debug(TAG, "onLeftItemCircle: item: " + item);

        if (item.pin.getPinType() == PinType.CHECK_IN) {
          // 檢查點
          removeCallout(item.pinId);
          if (isLeftDialogShowing()) {
            ((CheckInPanel) activePinPanel).refresh();
          }
        } else if (item.pin.getPinType() == PinType.AUDIO_GUIDE) {
          // 語音導覽
          removeSpeedCam(item.pinId);
        } else if (item.pin.getPinType() == PinType.SPEED_CAM) {
          // 測速照相
          Pin currentPin = null;
          if (speedCamPanel != null) {
            currentPin = speedCamPanel.getPin();
          }

          if (isInfoPopupShowing() && currentPin != null && currentPin.getId() == item.pinId) {
            dismissBottomDialog();
          }
          // Clearing the flag lets this speed camera be announced again the next time its circle
          // is entered.
          item.setNotified(false);
        }
      }
    }

    @Override
    public void onEnterItemCircle(ArrayList<PinItem> items) {
      // Sorts entered items by pin type: eligible check-ins and unhandled audio guides are
      // collected, and only the first speed camera not yet notified is kept. Callouts and
      // waypoints are then added, the matching panels are filled or opened, a spoken check-in
      // prompt plays and a speed-camera callout appears when no info popup is showing.
      Logger2.trace();
      ArrayList<PinItem> checkInItems = new ArrayList<>();
      ArrayList<PinItem> audioGuideItems = new ArrayList<>();
      String notification = null;

      PinItem firstSpeedCam = null;
      for (PinItem item : items) {
        if (item.pin == null) {
          throw new IllegalArgumentException("item.pin == null");
        }
        ConsoleLog.debug(TAG, "onEnterItemCircle: item: " + item + ", distance: "
                + item.getDistance());
        if (item.pin.getPinType() == PinType.CHECK_IN) {
          // 檢查點
          if (!GroupViewFactory.canCheckIn(item.pin, currentUser.getId())) {
            continue;
          }

          // When the current group is among the tracking group ids, the pin is checked in
          // automatically and is kept out of checkInItems, so it gets no panel entry and no spoken
          // prompt.
          if (SettingsStore.getInstance().getTrackingGroupIds().contains(currentGroup.getId())) {
            autoCheckIn(item.pin);
            continue;
          }

          // Pins already handled in the view factory are not offered again.
          if (viewManager.isPinHandled(item.pin.getId())) {
            continue;
          }

          checkInItems.add(item);

          // 建立包含地點名稱的提示，只取第一個
          String place = getString(R.string.msg_enter_check_in_range);
          String find = item.pin.getPlaceName();
          // ${PLACE} is replaced by the pin's place name, or by an empty string when it has none.
          String message = place.replace("${PLACE}", (find != null) ? find : "");
          // Only the first check-in's message is kept for the spoken prompt, while each check-in
          // item gets its own notification when the app is not in the foreground.
          if (notification == null) {
            notification = message;
          }
          if (!MainActivity.isInForeground()) {
            showCheckInNotification(item.pin, find, message);
          }
        } else if (item.pin.getPinType() == PinType.AUDIO_GUIDE) {
          // 語音導覽
          if (viewManager.isPinHandled(item.pin.getId())) {
            continue;
          }

          audioGuideItems.add(item);
        } else if (item.pin.getPinType() == PinType.SPEED_CAM) {
          // 測速照相：只取第一個尚未提示的
          if (!item.isNotified() && firstSpeedCam == null) {
            firstSpeedCam = item;
          }
        }
      }

      addCallouts(checkInItems);
      addWaypoints(audioGuideItems);

      if (audioGuideItems.size() > 0) {
        // New audio-guide pins are appended to an open audio-guide panel; otherwise the picker is
        // opened.
        if (isRightDialogShowing()) {
          for (PinItem item : audioGuideItems) {
            ((AudioGuidePanel) activeMemberPanel).addPin(item.pin);
          }
        } else {
          showMemberPicker();
        }
      }

      if (checkInItems.size() > 0) {
        // New check-ins are appended to an open check-in panel; otherwise the picker is opened.
        if (isLeftDialogShowing()) {
          for (PinItem item : checkInItems) {
            ((CheckInPanel) activePinPanel).addPin(item.pin);
          }
        } else {
          showTrackingPicker();
        }

        if (notification != null) {
          // Any sound already playing is stopped so the check-in prompt is not mixed with it.
          if (messageManager.isPlaying()) {
            messageManager.stop();
          }
          messageManager.play(AudioController.AudioType.CHECK_IN, notification);
        }
      }

      // An info popup that is already showing is left in place rather than replaced by a
      // speed-camera callout.
      if (firstSpeedCam != null && !isInfoPopupShowing()) {
        showSpeedCamCallout(firstSpeedCam, firstSpeedCam.getDistance());
      }
    }

    @Override
    public void onMovingInItemCircle(ArrayList<PinItem> items) {
      // Only speed-camera pins react to movement inside a circle; items of other types are logged
      // and skipped.
      Logger2.trace();
      for (PinItem item : items) {
        if (item.pin == null) {
          throw new IllegalArgumentException("item.pin == null");
        }
        final float distance = item.getDistance();
        final boolean hit = item.hasPassedCenter();
        ConsoleLog.debug(TAG, "onMovingInItemCircle: item: " + item + ", distance: " + distance
                + ", passedCenter: " + hit);

        if (item.pin.getPinType() == PinType.SPEED_CAM) {
          Pin currentPin = null;
          if (speedCamPanel != null) {
            currentPin = speedCamPanel.getPin();
          }

          // Once past the center, the popup closes only when it shows this pin. Before the center,
          // an open popup for this pin gets the new distance, and without a popup a callout
          // appears only if the item was not yet notified; a popup for another pin is left as it
          // is.
          if (hit) {
            // 已通過中心
            if (isInfoPopupShowing() && currentPin != null && currentPin.getId() == item.pinId) {
              dismissBottomDialog();
            }
          } else {
            // 測速提示
            if (isInfoPopupShowing()) {
              if (currentPin != null && currentPin.getId() == item.pinId) {
                showSpeedCamInfo(item, distance);
              }
            } else if (!item.isNotified()) { // 尚未提示
              showSpeedCamCallout(item, distance);
            }
          }
        }
      }
    }
  };
}
