package com.alrivel.doweing.fragment.group;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.CameraPosition;
import com.zenlavik.fnmapkit.model.GeoPolyline;
import com.zenlavik.fnmapkit.model.MapOverlay;
import com.alrivel.doweing.audio.DataCache;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.bulletin.BulletinAdapter;
import com.alrivel.doweing.actionbar.BulletinBoardBar;
import com.alrivel.doweing.pin.editor.PinEditorFragment;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.adapter.FilterItem;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pins.PinItem;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.DismissibleView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.DrawingFileLoader;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.DownloadCallback;
import com.alrivel.doweing.model.ContentType;
import com.alrivel.doweing.model.PinType;
import com.alrivel.doweing.model.ResultCode;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.KeyedCache;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import tw.com.px.gx2.R;

public class GroupMapFragment extends BaseFragment {
    static final String TAG = GroupMapFragment.class.getSimpleName();

    /**
     * One media entry waiting to be sent. caption starts null and is set to the downloaded file's
     * local path once its download completes in uploadMedia.
     */
    private static class PendingMedia {
        final boolean flag;
        final Attachment item;
        String caption;

        PendingMedia(boolean flag, Attachment item) {
            this.flag = flag;
            this.item = item;
        }
    }

    private RealtimeManager dataManager = RealtimeManager.getInstance();
    private SettingsStore accountManager = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader dispatcher = ImageLoader.getInstance();
    private DataCache cacheManager = DataCache.getInstance();
    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();

    User currentUser;
    Group2 currentGroup;
    DrawerView drawerView;
    FeatureSelection cameraAdapter;
    GroupBottomChatPanel chatPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    private GroupPostSlidingUpPanel postPanel;
    private GroupDialogView speedCamPanel;
    private BulletinBoardBar bulletinBoardPanel;
    private GroupCardView infoDialog;
    private CreateTrackingView createTrackingView;
    MapController mapController;
    private BulletinAdapter bulletinAdapter;
    HashMap<Long, GroupMember> memberMap = new HashMap<>();
    HashMap<Long, Pin> pinsById = new HashMap<>();
    HashMap<Long, Chat> chatMap = new HashMap<>();
    private HashMap<Long, Chat> bulletinById = new HashMap<>();
    HashMap<Long, Drawing> drawingMap = new HashMap<>();
    ArrayList<Route> routeList = new ArrayList<>();
    HashMap<Long, Route> routesById = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();
    ArrayList<Drawing> drawingList2 = new ArrayList<>();

    private HashMap<Long, ClusterMember> pinMarkers = new HashMap<>();
    private HashMap<Long, MapOverlay> drawingOverlays = new HashMap<>();
    private KeyedCache<Long, GeoPolyline> routeOverlays = new KeyedCache<>();
    private ImageView checkInIcon;
    private FrameLayout chatLayout2;
    private ImageView imageView;
    private ClusterPinsView alertLayer;
    int displayMode = 1;
    private boolean isFilterActive = false;
    boolean useRouteList = false;
    boolean useDrawingList = false;
    private Post currentRoute2;
    private PinManager markerManager;
    private ArrayList<PinItem> groupMemberItems = new ArrayList<>();
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout2;

    private void showSpeedCam(PinItem item, float distance) {
        Logger2.checkMainThread();

        Pin pin = item.pin;

        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }

        if (pin.getType() != PinType.SPEED_CAM) {
            throw new IllegalArgumentException("pin is not speed cam");
        }

        // Only one speed-cam popup at a time. A second call while one is open does nothing and
        // leaves the item unselected.
        if (isPopupShowing()) {
            return;
        }

        DismissibleView panel = new DismissibleView(requireContext(), viewFactory.getCardLayout(),
                viewFactory.getDialogLayout());

        panel.setSpeedCamListener(new DismissibleView.SpeedCamListener() {
            @Override
            public void onSpeedCamSelected(Pin pin) {
                selectPin(pin, false, SlidingPanelLayout.PanelState.COLLAPSED, true);
            }
        });
        panel.show();

        // Stored only after show() so the field refers to a panel that is on screen.
        speedCamPanel = panel;

        showSpeedCamInfo(item, distance);
        item.setSelected(true);
    }

    private void addPost(Post post) {
        Logger2.checkMainThread();

        if (post == null) {
            throw new IllegalArgumentException("post == null");
        }

        postsById.put(post.getPostId(), post);
    }

    private void updateRouteItem(Route route) {
        Logger2.checkMainThread();

        if (route == null) {
            throw new IllegalArgumentException("route == null");
        }

        // Marker updates wait until the map and alert layer exist. Until then the call quietly
        // does nothing.
        if (mapController == null) {
            return;
        }

        if (alertLayer == null) {
            return;
        }

        ClusterMember member = pinMarkers.get(route.getKey());

        if (member != null) {
            alertLayer.updateRoute(member, route);
        }
    }

    private void removeRouteOverlay(final Route route, boolean param) {
        Logger2.checkMainThread();

        if (route == null) {
            throw new IllegalArgumentException("route == null");
        }

        if (mapController == null) {
            return;
        }

        ArrayList<GeoPolyline> overlays = routeOverlays.get(route.getId());

        if (overlays != null) {
            for (GeoPolyline overlay : overlays) {
                overlay.remove();
            }
        }

        // When param is true, the route is marked unsynced off the main thread after its lines are
        // taken off the map.
        if (param) {
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    route.setSynced(false);
                }
            }).start();
        }
    }

    private void updateDrawingItem(Drawing drawing) {
        Logger2.checkMainThread();

        if (drawing == null) {
            throw new IllegalArgumentException("drawing == null");
        }

        if (mapController == null) {
            return;
        }

        if (alertLayer == null) {
            return;
        }

        ClusterMember member = pinMarkers.get(drawing.getKey());

        if (member != null) {
            alertLayer.updateDrawing(member, drawing);
        }
    }

    private void removeDrawingOverlay(final Drawing drawing, boolean flag) {
        Logger2.checkMainThread();

        if (drawing == null) {
            throw new IllegalArgumentException("drawing == null");
        }

        if (mapController == null) {
            return;
        }

        MapOverlay overlay = drawingOverlays.remove(drawing.getId());

        if (overlay != null) {
            overlay.remove();
        }

        // When flag is true, the drawing is marked unsynced on a background thread. The overlay
        // entry is removed from drawingOverlays either way.
        if (flag) {
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    drawing.setSynced(false);
                }
            }).start();
        }
    }

    private void removeChannelPins(Group2 channel) {
        Logger2.checkMainThread();

        Logger2.LogWriter logger = Logger2.getLogger();

        if (channel == null) {
            throw new IllegalArgumentException("group == null");
        }

        long groupId = channel.getId();
        // Copy first because removePin changes pinsById while this loop runs; iterating the live
        // values would fail. The logged count is the number of pins checked, not the number
        // removed.
        Collection<Pin> pins = new ArrayList<>(pinsById.values());

        for (Pin pin : pins) {
            if (pin.getGroupId().equals(groupId)) {
                removePin(pin, false);
            }
        }

        updateTrackClusters();

        mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2
                : drawingMap.values(), useRouteList ? routeList : routesById.values(),
                postsById.values(), memberMap.values());
        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById,
                postsById);

        logger.log(TAG, "removeChannelPinsView: pinSize(): " + pins.size());
    }

    private void refreshPins(Group2 group, ArrayList<Pin> items) {
        Logger2.checkMainThread();

        Logger2.LogWriter logger = Logger2.getLogger();

        if (items == null) {
            throw new IllegalArgumentException("pins == null");
        }

        // Work on a copy, so each incoming id found here is removed from it. What is left are
        // shown pins missing from the new list. Example: shown {1,2,3}, items {2,4}: pin 4 is
        // added and {1,3} are left over.
        HashMap<Long, Pin> pins = new HashMap<>(pinsById);

        // Add pins that are not shown yet
        for (Pin pin : items) {
            if (pins.remove(pin.getId()) == null) {
                addPin(pin, true, false, false);
            }
        }

        // Remove pins of this group that are gone
        for (Pin existingPin : pins.values()) {
            if (existingPin.getGroupId() == group.getId()) {
                removePin(existingPin, false);
            }
        }

        updateTrackClusters();

        mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2
                : drawingMap.values(), useRouteList ? routeList : routesById.values(),
                postsById.values(), memberMap.values());
        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById,
                postsById);

        logger.log(TAG, "refreshPinsView: pinSize(): " + items.size());
    }

    private void removeMember(GroupMember member, boolean flag) {
        Logger2.checkMainThread();

        if (member == null) {
            throw new IllegalArgumentException("member == null");
        }

        // The map entry is removed before the marker, keyed by user id.
        memberMap.remove(member.getUserId());
        removeMemberMarker(member, flag);
    }

    private void addMember(GroupMember member, boolean flag, boolean selected) {
        Logger2.checkMainThread();

        if (member == null) {
            throw new IllegalArgumentException("member == null");
        }

        memberMap.put(member.getUserId(), member);

        // The member is always recorded in memberMap. A marker is added only when flag is set and
        // a location is known.
        if (flag) {
            MemberLocation location = member.getLocation();

            if (location != null) {
                addMemberMarker(member, location, selected);
            }
        }
    }

    private void updateBulletinItem(Chat bulletin) {
        Logger2.checkMainThread();

        if (bulletin == null) {
            throw new IllegalArgumentException("chat == null");
        }

        if (alertLayer == null) {
            return;
        }

        ClusterMember member = pinMarkers.get(bulletin.getKey());

        if (member != null) {
            alertLayer.updateChat(member, bulletin);
        }
    }

    private void deleteBulletin(final Chat bulletin, boolean flag) {
        // true sends the bulletin's text again through PostSender. false marks it FAIL off the
        // main thread and then redraws the chat panel on the UI thread.
        if (flag) {
            PostSender.send(currentGroup, false, ContentType.TEXT, bulletin.getText(),
                    null, new ChatSendCallback(this, bulletin));
        } else {
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    bulletin.setStatus(ResultCode.FAIL);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chatPanel.setData(memberMap.values(), chatMap.values(), pinsById,
                                    drawingMap, routesById, postsById);
                        }
                    });
                }
            }).start();
        }
    }

    private void addPinOverlay(Pin pin) {
        // Needs a created map. The editor opens with the camera centred on the pin's position.
        CameraPosition.CameraPositionBuilder builder = new CameraPosition.CameraPositionBuilder(mapController.getMap());
        builder.setPosition(pin.getPosition());
        CameraPosition cameraPosition = builder.build();
        PinEditorFragment.openEditor(currentGroup, pin, cameraPosition);
    }

    private void removePin(Pin pin, boolean flag) {
        Logger2.checkMainThread();

        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }

        // Dropped from pinsById before the marker and cluster updates, so they no longer see this
        // pin.
        pinsById.remove(pin.getId());
        removePinMarker(pin, flag);
        refreshPinItem(pin);
        markerManager.remove(pin);
    }

    private void addPendingPins(ArrayList<PinItem> items) {
        // New items go to the front of the list, ahead of earlier ones.
        groupMemberItems.addAll(0, items);

        // The chat layout is animated in only when it is hidden and unverified uploads remain.
        if (chatLayout2.getVisibility() != View.VISIBLE && hasUnverifiedUploads()) {
            showWithAnimation(chatLayout2);
        }
    }

    private void uploadMedia(final ArrayList<PendingMedia> medias, final int pos, final int done,
            final int total) {
        Logger2.checkMainThread();

        // With an empty list there is nothing to download, so sending starts at once with a total
        // of 0.
        if (medias.size() == 0) {
            sendPendingMedia(medias, 0, 0, medias.size());
            return;
        }

        // Media are fetched one at a time. Each completed download starts the next pos, and the
        // first error stops the whole chain.
        final PendingMedia media = medias.get(pos);

        DrawingFileLoader.load(requireContext(), media.item.getUrl(),
                new DownloadCallback() {
                    @Override
                    public void onProgress(int heightPx) {
                        Logger2.checkMainThread();
                        // Each finished item adds 100 to done, and the result is scaled to 90.
                        // Example: done=100, heightPx=50, total=200 gives (150*90)/200 = 67 with
                        // integer division.
                        int progress = ((done + heightPx) * 90) / total;
                        setProgress(progress);
                    }

                    @Override
                    public void onComplete(ApiError error, File file, Attachment attachment) {
                        Logger2.checkMainThread();

                        // The fragment may have been detached while the download ran. Without
                        // this, requireContext and getString below would throw.
                        if (!isAdded()) {
                            return;
                        }

                        if (error != null) {
                            hideDialog();
                            AlertUtils.showError(requireContext(),
                                    getString(R.string.msg_edit_group_pin_failed), error);
                            return;
                        }

                        media.caption = attachment.getLocalPath();

                        // The last item hands the whole list to sendPendingMedia. Otherwise the
                        // next one is loaded with done raised by 100.
                        if (pos < medias.size() - 1) {
                            uploadMedia(medias, pos + 1, done + 100, total);
                        } else {
                            sendPendingMedia(medias, 0, 0, medias.size());
                        }
                    }
                });
    }

    private void setCompassMode(boolean flag) {
        Logger2.checkMainThread();

        // bit 0x20 of displayMode holds the compass mode
        displayMode = flag ? (displayMode | 0x20)
                : (displayMode & ~0x20);

        MapController controller = mapController;

        // The map may not be created yet. The bit is still stored and the icons are still updated.
        if (controller != null) {
            controller.setCompassMode(flag);
        }
        checkInIcon.setImageResource(hasEditFlag() ? R.drawable.icon_img_north_niddie : R.drawable.icon_img_my_position);
        createTrackingView.setPositionIcon(!hasEditFlag() ? R.drawable.icon_img_my_position : R.drawable.icon_img_north_niddie);
    }

    private void removePost(Post post) {
        Logger2.checkMainThread();

        if (post == null) {
            throw new IllegalArgumentException("post == null");
        }

        postsById.remove(post.getPostId());
    }

    private void refreshRouteItem(Route route) {
        Logger2.checkMainThread();

        if (route == null) {
            throw new IllegalArgumentException("route == null");
        }

        if (mapController == null) {
            return;
        }

        if (alertLayer == null) {
            return;
        }

        ClusterMember member = pinMarkers.get(route.getKey());

        if (member != null) {
            alertLayer.removeRoute(member, route);
        }
    }

    private void removeDrawing(Drawing drawing) {
        Logger2.checkMainThread();

        if (drawing == null) {
            throw new IllegalArgumentException("drawing == null");
        }

        long drawingId = drawing.getId();

        // The map entry and hover state are cleared before the overlay, and no sync change is made
        // (flag false).
        drawingMap.remove(drawingId);
        cameraAdapter.setHovered(drawingId, false);
        removeDrawingOverlay(drawing, false);
        updateDrawing(drawing);
    }

    private void removeChannelPosts(Group2 channel) {
        Logger2.checkMainThread();

        Logger2.LogWriter logger = Logger2.getLogger();

        if (channel == null) {
            throw new IllegalArgumentException("group == null");
        }

        long groupId = channel.getId();
        // Copied for the same reason: removePost changes postsById during the loop. The logged
        // size counts every post checked.
        Collection<Post> posts = new ArrayList<>(postsById.values());

        for (Post post : posts) {
            if (post.getGroupId().equals(groupId)) {
                removePost(post);
            }
        }

        mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2
                : drawingMap.values(), useRouteList ? routeList : routesById.values(),
                postsById.values(), memberMap.values());
        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById,
                postsById);

        logger.log(TAG, "removeChannelPostsView: postSize(): " + posts.size());
    }

    private void refreshPosts(Group2 group, ArrayList<Post> posts) {
        Logger2.checkMainThread();

        Logger2.LogWriter logger = Logger2.getLogger();

        if (posts == null) {
            throw new IllegalArgumentException("posts == null");
        }

        HashMap<Long, Post> postHashMap = new HashMap<>(postsById);

        // Add posts that are not shown yet
        for (Post post : posts) {
            if (postHashMap.remove(post.getPostId()) == null) {
                addPost(post);
            }
        }

        // Remove posts of this group that are gone
        for (Post existingPost : postHashMap.values()) {
            if (existingPost.getGroupId() == group.getId()) {
                removePost(existingPost);
            }
        }

        mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2
                : drawingMap.values(), useRouteList ? routeList : routesById.values(),
                postsById.values(), memberMap.values());
        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById,
                postsById);

        logger.log(TAG, "refreshPostsView: postSize(): " + posts.size());
    }

    private void removeBulletin(Chat chat) {
        Logger2.checkMainThread();

        if (chat == null) {
            throw new IllegalArgumentException("chat == null");
        }

        chatMap.remove(chat.getId());
        updateChat(chat);
    }

    private void refreshPinItem(Pin pin) {
        Logger2.checkMainThread();

        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }

        if (mapController == null) {
            return;
        }

        if (alertLayer == null) {
            return;
        }

        ClusterMember member = pinMarkers.get(pin.getKey());

        if (member != null) {
            alertLayer.updatePin(member, pin);
        }
    }

    private void refreshBulletinView(ArrayList<Chat> items) {
        Logger2.checkMainThread();

        Logger2.LogWriter logger = Logger2.getLogger();

        if (items == null) {
            throw new IllegalArgumentException("bulletins == null");
        }

        // Rebuilt from scratch on every call. A duplicate id in items keeps the later entry.
        bulletinById.clear();
        for (Chat bulletin : items) {
            bulletinById.put(bulletin.getId(), bulletin);
        }

        ArrayList< Chat > bulletins = new ArrayList<>(bulletinById.values());

        // With no bulletins the board keeps whatever state it had before; it is not hidden.
        if (bulletins.size() == 0) {
            return;
        }

        // Newest first, so index 0 below is the most recent bulletin.
        Collections.sort(bulletins, new Comparator< Chat >() {
            @Override
            public int compare(Chat chat1, Chat chat2) {
                return Long.compare(chat2.getCreatedTime(), chat1.getCreatedTime());
            }
        });

        bulletinBoardPanel.setMinimize(false);
        bulletinBoardPanel.setVisibility(View.VISIBLE);

        bottomLayout2.setVisibility(View.GONE);
        // The adapter receives the map's own order, not the sorted list.
        bulletinAdapter.setItems(bulletinById.values());

        Chat bulletin = bulletins.get(0);
        // A limit of 2 keeps everything after the first line break together. The title is the
        // newest bulletin's first line.
        String[] fields = bulletin.getText().split("\n", 2);

        bulletinBoardPanel.setTitle((fields.length > 0) ? fields[0] : "");

        logger.log(TAG, "refreshBulletinView: bulletinSize(): " + items.size());
    }

    private void applyFilters(int type) {
        ArrayList<String> filters = new ArrayList<>();
        // -1 means no date range. If several date items are selected, the last one in the list
        // wins.
        long startTime = -1;
        long endTime = -1;
        boolean mine = false;
        boolean activated = false;
        boolean today = false;

        for (FilterItem item : mediaPanel.getSearchItems()) {
            // Filters are matched by their localized titles, so the checks follow the current
            // resources. Any other selected item is a date range or a named filter.
            if (item.getTitle().equals(getResources().getString(R.string.filter_mine_title))) {
                mine = item.isSelected();
            } else if (item.getTitle().equals(getResources().getString(R.string.filter_visible_title))) {
                // Stored in a field, unlike the other flags, so the visible filter survives
                // between calls.
                isFilterActive = item.isSelected();
            } else if (item.getTitle().equals(getResources().getString(R.string
                    .fitler_activated_title))) {
                activated = item.isSelected();
            } else if (item.getTitle().equals(getResources().getString(R.string
                    .filter_today_title))) {
                today = item.isSelected();
            } else {
                if (item.isSelected()) {
                    if (item.getType().equals(FilterItem.FilterType.TYPE_DATE)) {
                        startTime = item.getStartTime();
                        endTime = item.getEndTime();
                    } else {
                        filters.add(item.getTitle());
                    }
                }
            }
        }

        updateMapLayers(type, mine, isFilterActive, activated, today, startTime, endTime, filters);
    }

    private void replacePost(Post post) {
        Logger2.checkMainThread();

        if (post == null) {
            throw new IllegalArgumentException("post == null");
        }

        long postId = post.getPostId();

        // Removing and then putting leaves the new post stored under the same id.
        postsById.remove(postId);
        postsById.put(postId, post);
    }

    private void removeRoute(Route route) {
        Logger2.checkMainThread();

        if (route == null) {
            throw new IllegalArgumentException("route == null");
        }

        long routeId = route.getId();

        // The map entry and pinned state are cleared first. The overlay is then removed without
        // marking the route unsynced.
        routesById.remove(routeId);
        cameraAdapter.setPinned(routeId, false);
        removeRouteOverlay(route, false);
        updateRouteItem(route);
    }

    private void refreshDrawingItem(Drawing drawing) {
        Logger2.checkMainThread();

        // Unlike the other helpers, a null drawing is ignored instead of rejected.
        if (drawing == null) {
            return;
        }

        long drawingId = drawing.getId();
        cameraAdapter.unhover(drawingId);
    }

    private void removeChannelRoutes(Group2 channel) {
        Logger2.checkMainThread();

        Logger2.LogWriter logger = Logger2.getLogger();

        if (channel == null) {
            throw new IllegalArgumentException("channel == null");
        }

        long groupId = channel.getId();
        // Copied because removeRoute changes routesById during the loop.
        Collection<Route> routes = new ArrayList<>(routesById.values());

        for (Route route : routes) {
            if (route.getGroupId().equals(groupId)) {
                removeRoute(route);
            }
        }

        mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2
                : drawingMap.values(), useRouteList ? routeList : routesById.values(),
                postsById.values(), memberMap.values());
        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById,
                postsById);

        logger.log(TAG, "removeChannelRoutesView: routeSize(): " + routes.size());
    }

}
