/*
 * Keeps a group's members, pins, chats, drawings, routes and posts in maps keyed by id, and
 * mirrors members and pins on the map as ClusterMember markers held in memberMarkers and
 * clusterCache. Each marker method asserts the main thread, rejects null arguments, does nothing
 * while mapController is null, and rebuilds clusters only when its refresh flag asks for it, so
 * callers can batch many changes and rebuild once. Selecting a member or pin goes through
 * groupTracker, moves the camera and hides the other sliding panels. Check-in pins get one
 * connection listener each, and auto check-ins go through GroupSync, then report by toast, audio
 * and, while in the background, a system notification.
 */
package com.alrivel.doweing.groupmap;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.geo.LatLng;
import com.alrivel.doweing.MainActivity;
import com.alrivel.doweing.audio.AudioController;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupClusterSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupMemberMenu;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pins.PinItem;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.CheckInPin;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.GroupSync;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.PinCard;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.GroupDataLoader;
import com.alrivel.doweing.model.callback.RouteCallback;
import com.alrivel.doweing.notification.NotificationAction;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.ui.BaseFragment;
import com.alrivel.doweing.util.ConnectionReceiver;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.ToastHelper;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout.PanelState;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import tw.com.px.gx2.R;

public class GroupMapFragment extends BaseFragment {

    /**
     * Singletons are fetched once, when the fragment instance is created.
     */
    private RealtimeManager dataManager = RealtimeManager.getInstance();
    private SettingsStore cacheManager = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader imageLoader = ImageLoader.getInstance();
    private GroupViewFactory viewManager = GroupViewFactory.getInstance();
    private NotificationManager notificationManager = NotificationManager.getInstance();
    private AudioController messageManager = AudioController.getInstance();

    private ClusterPinsView chatClusterPanel;

    private GroupCardView cardView;

    MapController mapController;

    private ScreenScaler bottomSheetController;

    User currentUser;

    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;

    private FrameLayout flPosition;

    Group2 currentGroup;

    /**
     * Content maps are keyed by server id, so putting an item whose id is already present replaces
     * the old entry instead of adding a second one.
     */
    HashMap<Long, GroupMember> memberMap = new HashMap<>();
    /**
     * Insertion order matters here: updatePinMarker removes and re-puts a pin, so with pins [1, 2,
     * 3], updating pin 1 leaves the order as [2, 3, 1].
     */
    LinkedHashMap<Long, Pin> pinMap = new LinkedHashMap<>();
    HashMap<Long, Chat> chatMap = new HashMap<>();
    LinkedHashMap<Long, Drawing> drawingMap = new LinkedHashMap<>();
    LinkedHashMap<Long, Route> routeMap = new LinkedHashMap<>();
    HashMap<Long, Post> mediaMap = new HashMap<>();
    /**
     * createRoute hands this list to the media panel instead of routeMap.values() while showRoutes
     * is set; drawingList is used the same way when drawingListMode is set.
     */
    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList = new ArrayList<>();
    /**
     * Pins that already have a connection listener, so registerCheckInReceiver registers at most
     * one listener per pin id.
     */
    HashMap<Long, Pin> checkInReceiverPins = new HashMap<>();

    private PinManager chatPanelAdapter;

    /**
     * Member markers are keyed by member id, while clusterCache holds pin markers keyed by pin id.
     */
    private HashMap<Long, ClusterMember> memberMarkers = new HashMap<>();
    private HashMap<Long, ClusterMember> clusterCache = new HashMap<>();
    /**
     * Tracked locations here take precedence over a member's own stored location when detachMember
     * centres the camera.
     */
    private HashMap<Long, MemberLocation> locationMap = new HashMap<>();
    /**
     * addWaypoints inserts new batches at the front of this list.
     */
    private ArrayList<PinItem> finishedTasks = new ArrayList<>();

    FeatureSelection groupTracker;

    // ui
    GroupMediaSlidingUpPanel mediaPanel;
    private GroupClusterSlidingUpPanel clusterPanel;
    private GroupPinSlidingUpPanel pinPanel;
    GroupBottomChatPanel chatPanel;

    private FrameLayout chatContainer;

    DrawerView drawerView;

    private View rootView;

    private FrameLayout routeLayer;
    private ClusterPinsView drawingLayer;
    private FrameLayout chatLayer;

    private CreateRouteView createRouteView;

    private FNMapView mapView;
    private FNMapView secondaryMapView;

    /**
     * createRoute sets this back to 1 after a route is created.
     */
    int backState = 1;
    boolean showRoutes = false;
    boolean drawingListMode = false;

    // Set when selecting a pin hides the media panel
    private boolean mediaPanelAutoHidden;
    // Set when selecting a pin hides the cluster panel
    private boolean clusterPanelAutoHidden;

    /**
     * Only creates a marker for a member that has none yet; a member who already has a marker is
     * not moved by this call.
     */
    private void addMemberMarker(GroupMember member, MemberLocation location, boolean refresh) {
        Logger2.assertMainThread();

        if (member == null) {
            throw new IllegalArgumentException("member == null");
        }
        if (location == null) {
            throw new IllegalArgumentException("location == null");
        }

        if (mapController == null) return;

        long id = member.getId();
        ClusterMember old = memberMarkers.get(id);
        if (old == null) {
            ClusterMember marker = new ClusterMember(member,
                new LatLng(location.getLatitude(), location.getLongitude()),
                -1F,
                false);
            memberMarkers.put(id, marker);
            // With refresh false, the caller must call updateMemberClusters itself later,
            // otherwise the new marker stays out of the clusters.
            if (refresh) updateMemberClusters();
        }
    }

    /**
     * Removing a highlighted member also clears the highlight, so groupTracker does not keep an id
     * that has no marker.
     */
    private void removeMemberMarker(GroupMember member, boolean refresh) {
        Logger2.assertMainThread();

        if (member == null) {
            throw new IllegalArgumentException("member == null");
        }

        if (mapController == null) return;

        long id = member.getId();
        ClusterMember old = memberMarkers.remove(id);
        if (old != null) {
            if (groupTracker.isHighlighted(id)) groupTracker.unhighlight(id);
            if (refresh) updateMemberClusters();
        }
    }

    /**
     * Unlike the marker methods, a null member is ignored quietly here. The member is highlighted,
     * the camera may move, and all three sliding panels are hidden before the optional member menu
     * opens.
     */
    private void detachMember(GroupMember member, boolean move, boolean open) {
        Logger2.assertMainThread();

        if (member == null) return;

        long id = member.getId();

        groupTracker.highlightId(id);

        // Prefer the latest tracked location, fall back to the member's own one
        MemberLocation location = locationMap.get(id);
        // The assignment inside the condition falls back to member.getLocation() only when
        // locationMap has no entry; when both are null, or the position is null, the camera stays
        // where it is.
        if (location != null || (location = member.getLocation()) != null) {
            LatLng position = location.getPosition();
            if (position != null) moveCameraTo(position, move);
        }

        if (!pinPanel.isHidden()) {
            pinPanel.hidePanel();
        }

        if (!mediaPanel.isHidden()) {
            mediaPanel.hidePanel();
        }

        if (!clusterPanel.isHidden()) {
            clusterPanel.hidePanel();
        }

        if (open) {
            new GroupMemberMenu(requireContext(), bottomSheetController).show(
                getView(),
                member,
                null);
        }
    }

    /**
     * The chat is attached to its sender's marker, so a chat from a member with no marker is not
     * shown at all.
     */
    private void showChatMarker(Chat chat) {
        Logger2.assertMainThread();

        if (chat == null) {
            throw new IllegalArgumentException("chat == null");
        }

        if (chatClusterPanel == null) return;

        ClusterMember marker = memberMarkers.get(chat.getSenderId());
        if (marker != null) chatClusterPanel.bindChat(marker, chat);
    }

    /**
     * A chat with an id already in chatMap replaces the stored one; update also pushes it to the
     * map right away.
     */
    private void cacheChat(Chat chat, boolean update) {
        Logger2.assertMainThread();

        if (chat == null) {
            throw new IllegalArgumentException("chat == null");
        }

        chatMap.put(chat.getId(), chat);

        if (update) updateChatInMap(chat);
    }

    /**
     * Synchronized so that two calls for the same pin cannot both pass the get() check and
     * register two listeners. Pins that are not CheckInPin are ignored.
     */
    private synchronized void registerCheckInReceiver(Pin pin) {
        if (!(pin instanceof CheckInPin)) return;

        long id = pin.getId();
        if (checkInReceiverPins.get(id) == null) {
            checkInReceiverPins.put(id, pin);
            ConnectionReceiver.register(requireContext(), new CheckInConnectionListener(this, pin));
        }
    }

    /**
     * An existing marker is left as it is, so changes to a pin's data or position must go through
     * updatePinMarker.
     */
    private void addPinMarker(Pin pin, LatLng position, boolean refresh) {
        Logger2.assertMainThread();

        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }
        if (position == null) {
            throw new IllegalArgumentException("position == null");
        }

        if (mapController == null) return;

        long id = pin.getId();
        ClusterMember old = clusterCache.get(id);
        if (old == null) {
            ClusterMember marker = new ClusterMember(pin, position);

            // Selected or highlighted markers are drawn by the drawing layer instead of the cluster
            if (groupTracker.isSelected(id)) {
                marker.setVisible(false);
                drawingLayer.addSelected(marker, true);
            }
            // A pin that is both selected and highlighted is added to the drawing layer twice,
            // once through each list.
            if (groupTracker.hasPoint(id)) {
                marker.setVisible(false);
                drawingLayer.addHighlighted(marker, true);
            }

            // Hidden markers are still cached, so that later update and remove calls can find
            // them.
            clusterCache.put(id, marker);

            if (refresh) updateClusters();
        }
    }

    /**
     * Needs the drawing layer as well as the map controller. Clusters are always rebuilt at the
     * end, whatever refresh is; refresh here only decides whether an existing marker takes the new
     * position.
     */
    private void updatePinMarker(Pin pin, LatLng position, boolean refresh, boolean move) {
        Logger2.assertMainThread();

        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }
        if (position == null) {
            throw new IllegalArgumentException("position == null");
        }

        if (mapController == null) return;

        if (drawingLayer == null) return;

        long id = pin.getId();

        // Re-insert so the pin moves to the end of the ordered map
        pinMap.remove(id);
        pinMap.put(id, pin);

        ClusterMember old = clusterCache.get(id);
        if (old != null) {
            old.setPin(pin);

            if (refresh) old.setPosition(position);

            // move makes the drawing layer redraw the existing marker, which matters while the
            // marker is hidden from the cluster and drawn there instead.
            if (move) drawingLayer.refreshMarker(old);
        } else addPinMarker(pin, position, false);

        updateClusters();
    }

    /**
     * Builds a check-in notification with "later" and "check in" actions. It uses the pin's first
     * attachment as the image when there is one.
     */
    private void showCheckInNotification(Pin pin, String title, String message) {
        ArrayList<Attachment> attachments = pin.getAttachments();
        Attachment attachment;
        if (attachments.size() > 0) {
            attachment = attachments.get(0);
        } else {
            attachment = null;
        }

        // The same id goes into both action intents and the notification itself, so each action
        // can refer to this notification.
        int messageId = notificationManager.nextId();
        NotificationAction[] actions = new NotificationAction[2];
        PendingIntent laterIntent = NotificationManager.buildDismissIntent(requireContext(), messageId);
        PendingIntent checkInIntent = NotificationManager.buildCheckInIntent(requireContext(), messageId,
            pin.getId(), currentUser.getId());
        actions[0] = new NotificationAction(getString(R.string.btn_later), laterIntent);
        actions[1] = new NotificationAction(getString(R.string.title_check_in), checkInIntent);

        if (attachment != null) {
            // Load the first attachment as the notification image
            imageLoader.load(attachment, new ImageView(requireContext()),
                new ImageLoader.Callback<Attachment, ImageView>() {
                    @Override
                    public void onLoaded(Attachment item, ImageView view, Bitmap bitmap, boolean fromCache) {
                        notificationManager.showWithActions(messageId, false, title, message, bitmap, null,
                            actions);
                    }

                    @Override
                    public void onStarted(Attachment item, ImageView view, boolean fromCache) {}

                    @Override
                    public void onFailed(Attachment item, ImageView view, boolean fromCache) {
                        // A failed image load still posts the notification, without a picture.
                        // onStarted and onCancelled post nothing, so a cancelled load shows no
                        // notification.
                        notificationManager.showWithActions(messageId, false, title, message, null, null,
                            actions);
                    }

                    @Override
                    public void onCancelled(Attachment item, ImageView view, boolean fromCache) {}
                }, null);
        } else {
            notificationManager.showWithActions(messageId, false, title, message, null, null, actions);
        }
    }

    /**
     * Only the marker is removed; pinMap keeps the pin. If the pin was selected, it is deselected
     * and the route layer is released.
     */
    private void removePinMarker(Pin pin, boolean refresh) {
        Logger2.assertMainThread();

        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }

        if (mapController == null) return;

        long id = pin.getId();

        ClusterMember old = clusterCache.remove(id);
        if (old != null) {
            if (groupTracker.isSelected(id)) {
                groupTracker.deselect(id);
                releaseRouteLayer();
            }

            if (refresh) updateClusters();
        }
    }

    /**
     * When success is false, no request is sent; the failure is reported by toast, audio and, in
     * the background, a notification. When it is true, the check-in is sent first and the message
     * depends on the server's answer.
     */
    private void handleAutoCheckIn(Pin p, boolean success, Bitmap bitmap) {
        // An absent place name becomes "", so the ${PLACE} placeholder is replaced with an empty
        // string instead of the text "null".
        String title = (p.getPlaceName() != null ? p.getPlaceName() : "");

        String autoCheckInSuccessMessage = getString(R.string.msg_auto_check_in_success).replace("${PLACE}", title);

        String autoCheckInFailureMessage = getString(R.string.msg_check_in_failed);

        final int messageId = notificationManager.nextId();
        final PendingIntent intent = NotificationManager.buildIntent(
            requireActivity(),
            currentGroup.getId(),
            p.getId());

        if (success) {
            GroupSync.checkIn(p, PinCard.fromType(PinCard.types[1]), new GroupDataLoader<Pin>() {
                @Override
                public void onResult(ApiError error, Pin pin, PostComment comment) {
                    Logger2.assertMainThread();

                    // The callback can arrive after the fragment has been detached; requireContext
                    // and getString would throw then, so the result is dropped.
                    if (!isAdded()) return;

                    String msg = (error == null ? autoCheckInSuccessMessage : autoCheckInFailureMessage);
                    ToastHelper.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();

                    // Stops any current playback so that the check-in message plays straight away.
                    if (messageManager.isPlaying()) messageManager.stop();
                    messageManager.play(AudioController.AudioType.CHECK_IN, msg);

                    // Notify through the system only while the app is in the background
                    if (!MainActivity.isForeground()) {
                        notificationManager.show(
                            messageId, false,
                            pin.getPlaceName(), msg, bitmap, intent);
                    }

                    // The pin panel is updated only while it is showing; a hidden panel takes
                    // fresh data the next time it is set.
                    if (!pinPanel.isHidden()) {
                        pinPanel.updatePinDetails(pin, memberMap.values());
                        pinPanel.updateMembers(pin, memberMap.values());
                        pinPanel.updateCheckInState(pin);
                    }

                    // Only a successful check-in removes the callout and records a comment. The
                    // comment text holds the user's name (empty if the user is not in memberMap),
                    // the place name and the pin id.
                    if (error == null) {
                        removeCallout(pin.getId());

                        final long userId = comment.getUserId();
                        final User member = memberMap.get(userId);
                        String userName = (member != null ? member.getName() : "");
                        String commentText = userName + " 在「" + pin.getPlaceName() + "」自動簽到 [" + pin.getId() + "]";

                        fetchCommentsAsync(currentGroup.getId(), userId, commentText);
                    }
                }
            });
        } else {
            ToastHelper.makeText(requireContext(),
                getString(R.string.msg_check_in_failed),
                Toast.LENGTH_SHORT).show();

            if (messageManager.isPlaying()) messageManager.stop();
            messageManager.play(AudioController.AudioType.CHECK_IN, autoCheckInFailureMessage);

            if (!MainActivity.isForeground()) {
                notificationManager.show(
                    messageId, false,
                    p.getPlaceName(),
                    autoCheckInFailureMessage,
                    bitmap, intent);
            }
        }
    }

    /**
     * The boolean chatId forces the camera move and is also passed as moveCameraTo's second
     * argument; without it the camera moves only when isPointHidden reports the pin as outside the
     * view.
     */
    private void applyPinVisibility(
        Pin pin,
        boolean chatId,
        PanelState state,
        boolean chatVisible) {
        Logger2.assertMainThread();

        if (pin == null) return;

        long id = pin.getId();

        groupTracker.selectId(id);

        // Move the camera when forced or when the pin is out of view
        LatLng position = pin.getPosition();
        if (position != null && (chatId || isPointHidden(position)))
            moveCameraTo(position, chatId);

        // A null or HIDDEN state selects the pin without opening the pin panel. Otherwise the pin
        // panel opens in that state, and the auto-hidden flags record which of the other panels
        // this path closed.
        if (state != null && state != PanelState.HIDDEN) {
            pinPanel.setPin(pin, memberMap.values(), state);

            if (!mediaPanel.isHidden()) {
                mediaPanelAutoHidden = true;
                mediaPanel.hidePanel();
            }

            if (!clusterPanel.isHidden()) {
                clusterPanelAutoHidden = true;
                clusterPanel.hidePanel();
            }
        }

        if (chatVisible && chatPanel.isShowing()) {
            chatPanel.hide();
        }
    }

    /**
     * The pin always goes into pinMap. A marker is added only when chatId is set and the pin has a
     * position, with chatVisible passed on as the refresh flag; state refreshes the pin's overlay.
     */
    private void addPin(Pin pin, boolean chatId, boolean state, boolean chatVisible) {
        Logger2.assertMainThread();

        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }

        pinMap.put(pin.getId(), pin);

        if (chatId) {
            LatLng position = pin.getPosition();
            if (position != null) {
                addPinMarker(pin, position, chatVisible);
                chatPanelAdapter.track(pin);
            }
        }

        if (state) updatePinOverlayFromPin(pin);
    }

    /**
     * Sends the route with a null second argument to PostSender.send. Both outcomes dismiss the
     * info window.
     */
    private void createRoute(String id, Integer text, String tag, LatLng[] count) {
        PostSender.send(currentGroup, id, null, text, tag, count, new RouteCallback<Group2>() {
            @Override
            public void onResult(ApiError error, Group2 group, Route route) {
                Logger2.assertMainThread();

                if (!isAdded()) return;

                if (error == null) {
                    addRoute(route, true);

                    reorderPosts();

                    // The media panel gets drawingList or routeList instead of the map values
                    // while drawingListMode or showRoutes is set.
                    mediaPanel.setData(currentUser,
                        pinMap.values(),
                        drawingListMode ? drawingList : drawingMap.values(),
                        showRoutes ? routeList : routeMap.values(),
                        mediaMap.values(),
                        memberMap.values());

                    chatPanel.refreshChats(
                        memberMap.values(),
                        chatMap.values(),
                        pinMap,
                        drawingMap,
                        routeMap,
                        mediaMap);

                    createRouteView.clear();

                    // Add markers for pins that are not on the map yet
                    for (Pin pin : pinMap.values()) {
                        long id = pin.getId();
                        if (!clusterCache.containsKey(id)) {
                            LatLng position = pin.getPosition();
                            if (position != null) addPinMarker(pin, position, false);
                        }
                    }

                    updateClusters();

                    backState = 1;

                    refreshActionBar();

                    dismissInfoWindow();

                    AlertUtils.showInfo(
                        requireContext(),
                        getString(R.string.title_create_route),
                        getString(R.string.msg_create_route_success));
                } else {
                    dismissInfoWindow();

                    AlertUtils.showError(
                        requireContext(),
                        getString(R.string.msg_create_route_failed), error);
                }
            }
        });
    }

    /**
     * The new items go in front of the older ones: with [a] stored, adding [b, c] gives [b, c, a].
     * The chat layer is shown only if it is not visible already and the combined list is not
     * empty.
     */
    private void addWaypoints(ArrayList<PinItem> drawingItems) {
        finishedTasks.addAll(0, drawingItems);

        if (chatLayer.getVisibility() != View.VISIBLE &&
            finishedTasks.size() > 0) {
            showView(chatLayer);
        }
    }
}
