package com.alrivel.doweing.fragment.group;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.LatLng;
import com.alrivel.doweing.MainActivity;
import com.alrivel.doweing.audio.AudioController;
import com.alrivel.doweing.audio.DataCache;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Attachment3;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.CheckInPin;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.GroupSync;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.PinCard;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.GroupDataLoader;
import com.alrivel.doweing.notification.NotificationAction;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.util.ConnectionReceiver;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.ToastHelper;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class GroupMapFragment extends BaseFragment {

    static final String TAG = GroupMapFragment.class.getSimpleName();

    DrawerView drawerView;
    FeatureSelection cameraAdapter;
    private boolean isNewRoute;

    private boolean clusterExpanded;
    private GroupCardView infoDialog;
    User currentUser;
    Group2 currentGroup;

    private ImageView checkInIcon;
    private ImageView imageView;
    private ClusterPinsView memberMarkerSource;
    private ClusterPinsView alertLayer;
    private PinManager markerManager;
    private ScreenScaler alertDialog;
    private GroupPinSlidingUpPanel pinPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    private GroupClusterSlidingUpPanel clusterPanel;
    GroupBottomChatPanel chatPanel;
    private GroupPostSlidingUpPanel postPanel;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout2;
    MapController mapController;

    private RealtimeManager dataManager = RealtimeManager.getInstance();

    private SettingsStore accountManager = SettingsStore.getInstance();

    private LocationTracker gpsManager = LocationTracker.getInstance();

    ImageLoader dispatcher = ImageLoader.getInstance();

    private DataCache cacheManager = DataCache.getInstance();

    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();

    private NotificationManager notificationHelper = NotificationManager.getInstance();

    private AudioController settingsManager = AudioController.getInstance();

    HashMap<Long, GroupMember> memberMap = new HashMap<>();
    HashMap<Long, Pin> pinsById = new HashMap<>();
    HashMap<Long, Chat> chatMap = new HashMap<>();
    HashMap<Long, Drawing> drawingMap = new HashMap<>();
    HashMap<Long, Route> routesById = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();
    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList2 = new ArrayList<>();

    HashMap<Long, Pin> pendingPins = new HashMap<>();
    /**
     * Keyed by member id, not pin id: member markers live here, and comment, drawing and chat
     * updates look their member up in this map.
     */
    private HashMap<Long, ClusterMember> pinMarkers = new HashMap<>();
    /**
     * Keyed by pin id; this holds the pin markers, the counterpart of pinMarkers.
     */
    private HashMap<Long, ClusterMember> clusterMarkers = new HashMap<>();
    private HashMap<Long, MemberLocation> fadingStates = new HashMap<>();
    /**
     * When true, the panels get routeList instead of routesById.values(). useDrawingList does the
     * same with drawingList2 for drawings.
     */
    boolean useRouteList = false;
    boolean useDrawingList = false;

    private void updateRoute(Route route, boolean isUpdate, boolean isLoad) {
        Logger2.trace();
        if (route == null) {
            throw new IllegalArgumentException("route == null");
        }
        final long routeId = route.getId();

        // Stored before any overlay work, so routesById holds the route even when nothing is
        // drawn.
        routesById.put(routeId, route);

        boolean hidden = route.isHidden();

        // A plain visible refresh redraws only a route that is already selected. An update, or a
        // hidden route, forces selection and draws the overlay. The flag passed is true only for a
        // visible update.
        if (!isUpdate && !hidden) {
            if (cameraAdapter.isRouteSelected(routeId)) {
                // 若該路線圖層顯示中, 更新軌跡圖層
                addRouteOverlay(route, false);
            }

        } else {

            cameraAdapter.setRouteSelected(routeId, true);

            addRouteOverlay(route, isUpdate && !hidden);
        }

        if (isLoad) {

            refreshRouteItem(route);
        }
    }

    private void updateComment(PostComment postComment) {
        Logger2.trace();
        if (postComment == null) {
            throw new IllegalArgumentException("comment == null");
        }

        if (mapController == null || alertLayer == null) {

            return;
        }

        // 更新 Member 圖標
        ClusterMember clusterMember = pinMarkers.get(postComment.getMemberId());
        if (clusterMember != null) {

            alertLayer.updateComment(clusterMember, postComment);

        }
    }

    private void updateDrawing(Drawing drawing) {
        Logger2.trace();
        if (drawing == null) {
            throw new IllegalArgumentException("drawing == null");
        }

        if (mapController == null || alertLayer == null) {

            return;
        }
        // 更新 Member 圖標
        ClusterMember drawingCluster = pinMarkers.get(drawing.getMemberId());
        if (drawingCluster != null) {

            alertLayer.updateDrawing(drawingCluster, drawing);

        }
    }

    private void addDrawing(Drawing drawing, boolean isUpdate, boolean isLoad) {
        Logger2.trace();
        if (drawing == null) {
            throw new IllegalArgumentException("drawing == null");
        }
        final long drawingId = drawing.getId();

        drawingMap.put(drawingId, drawing);

        boolean hidden = drawing.isHidden();
        // Same rule as updateRoute: a plain visible refresh redraws only a selected drawing.
        // Updates and hidden drawings are forced into the selection.
        if (!isUpdate && !hidden) {
            if (cameraAdapter.isDrawingSelected(drawingId)) {
                // 若該繪圖圖層顯示中, 更新繪圖圖層
                addDrawingOverlay(drawing, false);

            }
        } else {
            cameraAdapter.setDrawingSelected(drawingId, true);

            addDrawingOverlay(drawing, isUpdate && !hidden);

        }

        if (isLoad) {

            updateDrawingItem(drawing);
        }
    }

    private void removeGroupDrawings(Group2 group) {
        Logger2.trace();
        Logger2.Printer printer = Logger2.get();

        if (group == null) {
            throw new IllegalArgumentException("group == null");
        }
        final long groupId = group.getId();

        // A snapshot is iterated so the loop does not fail if removeDrawing alters drawingMap.
        Collection<Drawing> drawings = new ArrayList<>(drawingMap.values());
        for (Drawing drawing : drawings) {
            if (drawing.getGroupId().equals(groupId)) {
                removeDrawing(drawing);

            }
        }

        mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2 : drawingMap.values(), useRouteList ? routeList : routesById.values(), postsById.values(), memberMap.values());
        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);

        // Logs the snapshot size, i.e. every drawing held before removal, not the number removed.
        printer.debug(TAG, "removeChannelDrawingsView: drawingSize(): " + drawings.size());
    }

    private void refreshDrawings(Group2 group, ArrayList<Drawing> drawings) {
        Logger2.trace();
        Logger2.Printer printer = Logger2.get();

        if (drawings == null) {
            throw new IllegalArgumentException("drawings == null");
        }
        // Work on a copy: each incoming id found here is removed, so what is left at the end
        // exists locally but not in the new list. Example: local 1,2,3 and incoming 2,4 adds 4 and
        // leaves 1 and 3 for removal.
        HashMap<Long, Drawing> pendingDrawings = new HashMap<>(drawingMap);
        // 新增尚未存在的繪圖
        for (Drawing drawing : drawings) {
            // Drawings already known are not passed to addDrawing again, so their stored copy is
            // kept as is.
            if (pendingDrawings.remove(drawing.getId()) == null) {
                addDrawing(drawing, false, false);

            }
        }

        // 刪除已不存在的繪圖
        Collection<Drawing> drawingList = pendingDrawings.values();
        for (Drawing drawing : drawingList) {

            // Leftovers from other groups are kept. A null group id on a leftover drawing throws
            // here.
            if (drawing.getGroupId().longValue() == group.getId()) {
                removeDrawing(drawing);

            }

        }

        mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2 : drawingMap.values(), useRouteList ? routeList : routesById.values(), postsById.values(), memberMap.values());
        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);

        // Logs the size of the incoming list, not the size of drawingMap after the refresh.
        printer.debug(TAG, "refreshDrawingsView: drawingSize(): " + drawings.size());
    }

    private void updateMemberLocation(GroupMember groupMember, MemberLocation location) {
        Logger2.trace();
        if (groupMember == null) {
            throw new IllegalArgumentException("member == null");
        }
        if (location == null) {
            throw new IllegalArgumentException("location == null");
        }

        if (mapController == null) {

            return;
        }
        final long memberId = groupMember.getId();

        ClusterMember clusterMember = pinMarkers.get(memberId);
        final LatLng newPos = new LatLng(location.getLatitude(), location.getLongitude());
        if (clusterMember != null) {

            // 更新 Member 圖標位置
            clusterMember.setPosition(newPos);
        } else {

            // Only the current user and tracked members get a new marker. Anyone else returns
            // here, so no cluster refresh or camera move happens for them.
            if (currentUser.getId() == memberId || (dataManager.getTrackedMemberIds(currentGroup).contains(memberId))) {

                // 將 Member 作為圖標新增至地圖
                addMemberMarker(groupMember, location, false);
            } else {

                return;
            }
        }

        // 更新 MemberMarker Clusters
        updateMemberClusters();

        // 若是顯示中的 Member, 更新地圖中心
        if (cameraAdapter.isMemberFocused(memberId)) {

            moveCameraTo(newPos, false);
        }

    }

    private void addMemberMarker(GroupMember groupMember, MemberLocation location, boolean shouldUpdateCluster) {
        Logger2.trace();
        if (groupMember == null) {
            throw new IllegalArgumentException("member == null");
        }

        if (location == null) {
            throw new IllegalArgumentException("location == null");
        }

        if (mapController == null) {

            return;
        }

        // 確認未被加到地圖上
        final long memberId = groupMember.getId();
        ClusterMember mapMarker = pinMarkers.get(memberId);
        // A second add for the same member does nothing, and its position is not updated. Use
        // updateMemberLocation to move it.
        if (mapMarker == null) {

            // 新增 Member 至地圖上
            ClusterMember clusterMember = new ClusterMember(groupMember, new LatLng(location.getLatitude(), location.getLongitude()), -1f, false);

            pinMarkers.put(memberId, clusterMember);

            if (shouldUpdateCluster) {

                // 更新 MemberMarker Clusters
                updateMemberClusters();
            }
        }
    }

    private void removeMemberMarker(GroupMember groupMember, boolean shouldUpdateCluster) {
        Logger2.trace();
        if (groupMember == null) {
            throw new IllegalArgumentException("member == null");
        }

        if (mapController == null) {

            return;
        }
        final long memberId = groupMember.getId();

        // 將 Member 於地圖上移除
        ClusterMember target = pinMarkers.remove(memberId);
        // Focus is cleared only when a marker was actually removed.
        if (target != null) {

            // 如果此 Member 為顯示中的 Member, 移除顯示資訊
            if (cameraAdapter.isMemberFocused(memberId)) {
                cameraAdapter.clearFocusedMember(memberId);
            }
            if (shouldUpdateCluster) {

                // 更新 MemberMarker Clusters
                updateMemberClusters();
            }
        }
    }

    private void focusMember(GroupMember groupMember, boolean animate, boolean showDetail) {
        Logger2.trace();
        // A null member is ignored rather than rejected, unlike the other member methods.
        if (groupMember == null) {

            return;
        }
        final long memberId = groupMember.getId();
        cameraAdapter.selectMember(memberId);

        // 取出座標
        MemberLocation location = fadingStates.get(memberId);
        if (location == null) {
            location = groupMember.getLastLocation();
        }
        if (location != null) {

            LatLng position = location.getLatLng();
            if (position != null) {
                // 更新 地圖視角
                moveCameraTo(position, animate);
            }
        }

        if (!pinPanel.isHidden()) {

            // 關閉 Pin Panel
            pinPanel.hidePanel();
        }

        if (!mediaPanel.isHidden()) {
            // 關閉 Media Panel
            mediaPanel.hidePanel();
        }

        if (!clusterPanel.isHidden()) {
            // 關閉 Cluster Panel
            clusterPanel.hidePanel();
        }

        if (showDetail) {

            MemberDetailPopup memberDetail = new MemberDetailPopup(requireContext(), alertDialog);

            memberDetail.show(getView(), groupMember, null);

        }
    }

    private void updateChat(Chat chat) {
        Logger2.trace();
        if (chat == null) {
            throw new IllegalArgumentException("chat == null");
        }

        if (alertLayer == null) {

            return;
        }

        // 更新 Member 圖標
        ClusterMember bulletinCluster = pinMarkers.get(chat.getMemberId());
        if (bulletinCluster != null) {

            alertLayer.updateChat(bulletinCluster, chat);

        }
    }

    private void addChat(Chat chat, boolean isLoad) {
        Logger2.trace();
        if (chat == null) {
            throw new IllegalArgumentException("chat == null");
        }

        chatMap.put(chat.getId(), chat);

        if (isLoad) {

            updateBulletinItem(chat);
        }
    }

    /**
     * Synchronized because pendingPins is checked and then filled. Only check-in pins are watched,
     * and each pin id registers at most one connection listener.
     */
    private synchronized void watchPin(Pin pin) {
        if (!(pin instanceof CheckInPin)) {

            return;
        } else if (pendingPins.get(pin.getId()) == null) {
            pendingPins.put(pin.getId(), pin);

            // 監控 網路狀態
            ConnectionReceiver.register(requireContext(), new ConnectionCheckListener(this, pin));
        }
    }

    private void addPinMarker(Pin pin, LatLng position, boolean withAnimation) {
        Logger2.trace();
        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }
        if (position == null) {
            throw new IllegalArgumentException("position == null");
        }
        if (mapController == null) {

            return;

        }
        final long pinId = pin.getId();
        ClusterMember mapMarker = clusterMarkers.get(pinId);
        if (mapMarker == null) {

            // 新增 Pin 至地圖上
            ClusterMember clusterMember = new ClusterMember(pin, position);

            // Selected and highlighted pins are made non-clusterable so they stay visible on their
            // own and are not merged into a cluster.
            boolean isCurrentPin = cameraAdapter.isPinSelected(pinId);
            if (isCurrentPin) {
                // 此地標為當前選取項目
                clusterMember.setClusterable(false);
                memberMarkerSource.setSelected(clusterMember, true);
            }
            isCurrentPin = cameraAdapter.isPinHighlighted(pinId);
            if (isCurrentPin) {
                clusterMember.setClusterable(false);
                memberMarkerSource.setHighlighted(clusterMember, true);
            }

            // withAnimation only controls whether clusters are rebuilt now. Callers passing false
            // must call updateTrackClusters themselves.
            clusterMarkers.put(pinId, clusterMember);

            if (withAnimation) {

                // 更新 TrackMarker Clusters
                updateTrackClusters();
            }
        }
    }

    private void updatePinMarker(Pin pin, LatLng position, boolean isUpdate, boolean animate) {
        Logger2.trace();
        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }
        if (position == null) {
            throw new IllegalArgumentException("position == null");
        }

        // Returning here also skips the pinsById update, so pin data changes only while the map
        // and pin layer exist. addPin, by contrast, stores the pin unconditionally.
        if (mapController == null || memberMarkerSource == null) {

            return;
        }

        final long pinId = pin.getId();
        pinsById.remove(pinId);
        pinsById.put(pinId, pin);

        ClusterMember clusterMember = clusterMarkers.get(pinId);
        if (clusterMember != null) {

            // 更新 地標圖層
            clusterMember.setPin(pin);

            // Without isUpdate the marker keeps its old position even if the pin moved.
            if (isUpdate) {
                // 更新 Pin 位置
                clusterMember.setPosition(position);
            }

            if (animate) {

                // 更新 Pin
                memberMarkerSource.refresh(clusterMember);
            }
        } else {

            // 新增至地圖上
            addPinMarker(pin, position, false);
        }

        // 更新 TrackMarker Clusters
        updateTrackClusters();
    }

    private void showCheckInNotification(Pin checkInPin, String title, String content) {
        final ArrayList<Attachment3> attachments = checkInPin.getAttachments();
        // Only the first attachment is used as the notification image.
        final Attachment3 target = attachments.size() > 0 ? attachments.get(0) : null;

        // The image path and the fallback path share one id, so a single notification is shown
        // either way.
        final int notifyId = notificationHelper.nextId();

        final NotificationAction[] actions = new NotificationAction[2];
        // 稍後 Intent
        final PendingIntent laterIntent = NotificationManager.createLaterIntent(requireContext(), notifyId);
        // 簽到 Intent
        final PendingIntent checkInIntent = NotificationManager.createCheckInIntent(requireContext(), notifyId, checkInPin.getId(), currentUser.getId());
        actions[0] = new NotificationAction(getString(tw.com.px.gx2.R.string.btn_later), laterIntent);
        actions[1] = new NotificationAction(getString(tw.com.px.gx2.R.string.title_check_in), checkInIntent);

        if (target != null) {

            // 取得簽到照片
            ImageLoader.LoadListener<Attachment3, ImageView> listener = new ImageLoader.LoadListener<Attachment3, ImageView>() {
                @Override
                public void onLoaded(Attachment3 path, ImageView loader, Bitmap bitmap, boolean checkCache) {
                    // 顯示圖片簽到提示通知
                    notificationHelper.showWithActions(notifyId, false, title, content, bitmap, null, actions);

                }

                @Override
                public void onStarted(Attachment3 path, ImageView loader, boolean checkCache) {
                }

                @Override
                public void onFailed(Attachment3 path, ImageView loader, boolean checkCache) {
                    // 顯示文字簽到提示通知
                    notificationHelper.showWithActions(notifyId, false, title, content, null, null, actions);

                }

                // A cancelled load shows no notification at all.
                @Override
                public void onCancelled(Attachment3 path, ImageView loader, boolean checkCache) {
                }
            };

            // The ImageView is never attached to a layout and serves only as the load target.
            ImageView loader = new ImageView(requireContext());
            dispatcher.load(target, loader, listener, null);
        } else {

            // 顯示文字簽到提示通知
            notificationHelper.showWithActions(notifyId, false, title, content, null, null, actions);

        }
    }

    private void removePinMarker(Pin pin, boolean shouldUpdateCluster) {
        Logger2.trace();
        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }

        if (mapController == null) {

            return;
        }
        final long pinId = pin.getId();

        // 將 Pin 於地圖上移除
        ClusterMember target = clusterMarkers.remove(pinId);
        if (target != null) {

            // 如果此 Pin 為選中地標, 移除選中資訊
            if (cameraAdapter.isPinSelected(pinId)) {
                cameraAdapter.clearSelectedPin(pinId);

                releaseRouteOverlay();
            }
            if (shouldUpdateCluster) {

                // 更新 TrackMarker Clusters
                updateTrackClusters();
            }
        }
    }

    private void checkIn(Pin checkInPin, final boolean isSuccess, final Bitmap pin) {
        // A pin without a name puts an empty string into the success message. The title and the
        // notification title may still be null.
        String location = checkInPin.getName() != null ? checkInPin.getName() : "";
        String successMessage = getString(tw.com.px.gx2.R.string.msg_auto_check_in_success).replace("${PLACE}", location);
        String failedMessage = getString(tw.com.px.gx2.R.string.msg_check_in_failed);
        String title = checkInPin.getName();

        final int notificationId = notificationHelper.nextId();
        final PendingIntent contentIntent = NotificationManager.createPinIntent(requireActivity(), currentGroup.getId(), checkInPin.getId());

        if (isSuccess) {
            // 自動簽到
            GroupSync.checkIn(checkInPin, PinCard.fromValue(PinCard.VALUES[1]), new GroupDataLoader<Pin>() {
                @Override
                public void onResult(ApiError error, Pin checkInPin, PostComment celebrity) {
                    Logger2.trace();

                    String resultMsg = error == null ? successMessage : failedMessage;
                    ToastHelper.makeText(requireContext(), resultMsg, Toast.LENGTH_SHORT).show();

                    // 關閉語音簽到提示
                    if (settingsManager.isSpeaking()) {
                        settingsManager.stop();
                    }
                    // 觸發語音簽到提示
                    settingsManager.speak(AudioController.AudioType.CHECK_IN, resultMsg);

                    // 顯示簽到提示通知
                    if (!MainActivity.isInForeground()) {
                        notificationHelper.show(notificationId, false, checkInPin.getName(), resultMsg, pin, contentIntent);
                    }

                    // The pin panel is refreshed only while it is showing, using the pin returned
                    // by the server.
                    if (!pinPanel.isHidden()) {

                        // 更新 簽到 PinCard 基本資訊
                        pinPanel.updatePinDetails(checkInPin, memberMap.values());

                        // 更新 簽到 PinCard 參與成員資訊
                        pinPanel.updateMembers(checkInPin, memberMap.values());

                        // 更新 簽到 PinCard 簽到按鈕狀態
                        pinPanel.updateCheckInState(checkInPin);

                    }

                    // On success the result comment must be non-null, since its member id is read.
                    // The name falls back to an empty string for an unknown member.
                    if (error == null) {
                        removePendingPhoto(checkInPin.getId());

                        User me = memberMap.get(celebrity.getMemberId());
                        String note = (me != null ? me.getName() : "") + " 在「" + checkInPin.getName() + "」自動簽到" + " [" + checkInPin.getId() + "]";

                        startTrackingLoad(currentGroup.getId(), celebrity.getMemberId(), note);
                    }

                }
            });
        } else {

            ToastHelper.makeText(requireContext(), getString(tw.com.px.gx2.R.string.msg_check_in_failed), Toast.LENGTH_SHORT).show();

            // 關閉語音簽到提示
            if (settingsManager.isSpeaking()) {
                settingsManager.stop();
            }
            // 觸發語音簽到提示
            settingsManager.speak(AudioController.AudioType.CHECK_IN, failedMessage);

            // 顯示簽到提示通知
            if (!MainActivity.isInForeground()) {
                notificationHelper.show(notificationId, false, title, failedMessage, pin, contentIntent);
            }
        }

    }

    private void selectPin(Pin currentPin, boolean animate, SlidingPanelLayout.PanelState panelState, boolean dismissChat) {
        Logger2.trace();

        if (currentPin == null) {

            return;
        }
        final long pinId = currentPin.getId();

        // 設定選取 pin
        cameraAdapter.selectPin(pinId);

        LatLng latLng = currentPin.getPosition();
        if (latLng != null) {

            // The camera moves if animation is requested or the pin is off screen. A visible pin
            // with animate false leaves the camera where it is.
            if (animate || isOffScreen(latLng)) {

                // 將地圖中心移動至此 Pin 座標
                moveCameraTo(latLng, animate);
            }
        }
        // A null or HIDDEN state selects the pin without opening its panel or closing the others.
        if (panelState != null && panelState != SlidingPanelLayout.PanelState.HIDDEN) {

            // 顯示 Pin Panel
            pinPanel.setPin(currentPin, memberMap.values(), panelState);

            // 關閉 Media Panel
            if (!mediaPanel.isHidden()) {
                // Set only when the media panel was actually open and closed by this selection.
                isNewRoute = true;
                mediaPanel.hidePanel();
            }

            // 關閉 Cluster Panel
            if (!clusterPanel.isHidden()) {
                // Set only when the cluster panel was actually open and closed by this selection.
                clusterExpanded = true;
                clusterPanel.hidePanel();
            }

            // 關閉 Post Panel
            if (!postPanel.isHidden()) {
                postPanel.hidePanel();

            }
        }

        // 關閉 Chat Panel
        if (dismissChat && chatPanel.isExpanded()) {
            chatPanel.collapse();

        }

    }

    private void addPin(Pin pin, boolean addMarker, boolean refreshInfo, boolean animate) {
        Logger2.trace();
        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }

        // Stored even when the pin has no position, so it reaches the panels but gets no marker.
        pinsById.put(pin.getId(), pin);

        if (addMarker) {
            // 新增 地標
            LatLng position = pin.getPosition();
            if (position != null) {
                // animate decides whether track clusters are rebuilt right away.
                addPinMarker(pin, position, animate);
                // 將地標 添加至 marker manager
                markerManager.add(pin);
            }
        }

        if (refreshInfo) {
            refreshPinInfo(pin);

        }
    }

}
