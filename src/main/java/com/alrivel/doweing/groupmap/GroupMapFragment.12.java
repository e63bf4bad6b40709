/*
 * Shows a group's map with its members, pins, routes, drawings, chat and media, and keeps them in
 * maps keyed by id that feed the chat panel, the media panel and the map's cluster overlay. Queued
 * attachments go through two recursive chains. uploadPendingItems loads each attachment's file in
 * order and keeps its path, then sendPendingItems posts each enabled item in turn; both report
 * progress through setZoom and close the progress dialog at the end or on the first error. Back
 * presses go first to the open panels, then step the backState bit flags back toward the default
 * state. Several map updates return early while mapController or chatClusterPanel is null.
 */
package com.alrivel.doweing.groupmap;

import android.graphics.Point;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.CameraPosition;
import com.zenlavik.fnmapkit.model.GeoPolyline;
import com.zenlavik.fnmapkit.model.LatLng;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.DrawingController;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupClusterSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pins.PinItem;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.DismissibleView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Attachment2;
import com.alrivel.doweing.model.Attachment3;
import com.alrivel.doweing.model.Audio;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Constants;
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
import com.alrivel.doweing.model.callback.PostCallback;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.ui.BaseFragment;
import com.alrivel.doweing.ui.album.FilterDialog;
import com.alrivel.doweing.ui.album.ListItem;
import com.alrivel.doweing.pin.editor.PinEditorFragment;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.BadgeView;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.FNCropTextView;
import com.alrivel.doweing.widget.KeyedCache;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

import tw.com.px.gx2.R;

public class GroupMapFragment extends BaseFragment
{
    /**
     * Used as the log tag for the timer logs written by the methods below.
     */
    static final String TAG = GroupMapFragment.class.getSimpleName();

    /***********************************************************************************************
     * Sliding Panel
     **********************************************************************************************/
    GroupMediaSlidingUpPanel mediaPanel;

    /**
     * Gets the first chance to consume a back press in handleBackPressed.
     */
    private GroupPinSlidingUpPanel pinPanel;

    /**
     * Consulted for back presses after the pin and media panels.
     */
    private GroupClusterSlidingUpPanel clusterPanel;

    /**
     * Info window currently shown; dismissInfoWindow closes it and sets it to null, so a second
     * call does nothing.
     */
    BadgeView dialog;

    private GroupCardView cardView;

    /**
     * Emptied by clearSlidingPanel.
     */
    FeatureSelection groupTracker;

    /***********************************************************************************************
     * Region
     **********************************************************************************************/
    private FrameLayout routeLayer;

    /**
     * Shown with a scale animation when callouts are added and hidden when one is removed, in both
     * cases depending on hasUnlocatedMember.
     */
    private FrameLayout calloutLayer;

    private FrameLayout chatContainer;

    private FrameLayout cameraOverlay;

    private FrameLayout bottomOverlay;

    private RelativeLayout topLayout;

    private RelativeLayout bottomLayout;

    /**
     * Receives per-member route, drawing and chat updates; while it is null, updateRouteInMap,
     * updateDrawingInMap and updateChatInMap do nothing.
     */
    private ClusterPinsView chatClusterPanel;

    DrawerView drawerView;

    FNCropTextView chatNewMsgText;

    GroupBottomChatPanel chatPanel;

    /**
     * When this is non-null in the default back state, a back press clears the drawing overlay
     * instead of leaving the fragment.
     */
    private View drawingPanel;

    private ImageView bottomImage;

    /***********************************************************************************************
     * Data
     **********************************************************************************************/
    private RealtimeManager dataManager = RealtimeManager.getInstance();

    private SettingsStore cacheManager = SettingsStore.getInstance();

    private LocationTracker gpsManager = LocationTracker.getInstance();

    ImageLoader imageLoader = ImageLoader.getInstance();

    private GroupViewFactory viewManager = GroupViewFactory.getInstance();

    private NotificationManager notificationManager = NotificationManager.getInstance();

    /**
     * Members by id; used for sender names in the photo album and passed to both panels on
     * refresh.
     */
    HashMap<Long, GroupMember> memberMap = new HashMap<>();

    private Pin selectedPin;

    /**
     * Pins by id in insertion order; leaving back state 8 or 64 re-adds markers for these pins.
     */
    LinkedHashMap<Long, Pin> pinMap = new LinkedHashMap<>();

    HashMap<Long, Chat> chatMap = new HashMap<>();

    /**
     * Drawings by id in insertion order; the media panel gets these values unless drawingListMode
     * is set.
     */
    LinkedHashMap<Long, Drawing> drawingMap = new LinkedHashMap<>();

    /**
     * Routes by id; refreshRoutesView diffs an incoming route list against a copy of this map.
     */
    LinkedHashMap<Long, Route> routeMap = new LinkedHashMap<>();

    HashMap<Long, Post> mediaMap = new HashMap<>();

    /**
     * Route whose polylines are made visible again, after which it is cleared, when back state 8
     * or 64 is left.
     */
    private Route selectedRoute;

    /**
     * Given to the media panel in place of routeMap's values while showRoutes is true.
     */
    ArrayList<Route> routeList = new ArrayList<>();

    /**
     * Given to the media panel in place of drawingMap's values while drawingListMode is true.
     */
    ArrayList<Drawing> drawingList = new ArrayList<>();

    /***********************************************************************************************
     * Map
     **********************************************************************************************/
    private FNMapView mapView;

    private FNMapView secondaryMapView;

    /**
     * Cluster members keyed by member id; a route, drawing or chat reaches the cluster panel only
     * if its member has an entry here.
     */
    private HashMap<Long, ClusterMember> memberMarkers = new HashMap<>();

    /**
     * Looked up by pin id when back handling decides which pin markers to re-add; pins with an
     * entry are skipped.
     */
    private HashMap<Long, ClusterMember> clusterCache = new HashMap<>();

    /**
     * Polylines of each route, keyed by route id.
     */
    private KeyedCache<Long, GeoPolyline> clusterOverlays = new KeyedCache<>();

    private CreateRouteView createRouteView;

    private GroupDialogView activeMemberPanel;

    private GroupDialogView speedCamPanel;

    private GroupLocationSearchView locationSearchView;

    MapController mapController;

    /**
     * Cancelled when a back press steps from state 4 to state 2.
     */
    private DrawingController clusterAdapter;

    /***********************************************************************************************
     * Adapter
     **********************************************************************************************/
    private PinManager chatPanelAdapter;

    /***********************************************************************************************
     * Callout Layer
     **********************************************************************************************/
    private ArrayList<PinItem> calloutList = new ArrayList<>();

    /***********************************************************************************************
     * Other Data
     **********************************************************************************************/
    private boolean animating = false;

    // Bit flags of the current navigation state; handleBackPressed steps back through them
    // and 1 is the default state
    int backState = 1;

    /**
     * Chooses routeList over routeMap's values when the media panel is refreshed.
     */
    boolean showRoutes = false;

    /**
     * Chooses drawingList over drawingMap's values when the media panel is refreshed.
     */
    boolean drawingListMode = false;

    User currentUser;

    /**
     * Group that every post in this class is sent to.
     */
    Group2 currentGroup;

    /**
     * One queued attachment. It is loaded by uploadPendingItems whatever its enabled flag, but
     * sendPendingItems posts it only when enabled is true.
     */
    private static class PendingRequest
    {
        final boolean enabled;

        final Attachment content;

        // Set once the attachment's file has been loaded
        String filePath;

        /**
         * filePath is left null here and filled in once the attachment's file has loaded.
         */
        PendingRequest(final boolean enabled, final Attachment attachment)
        {
            this.enabled = enabled;
            this.content = attachment;
        }
    }

    /**
     * Posts the requests one at a time from index onward. The next item is sent only from the
     * success callback of the current one, so posts are strictly sequential. done counts the items
     * handled so far and total is the item count, which sets the progress value between 90 and
     * 100.
     */
    private void sendPendingItems(final ArrayList<PendingRequest> list, final int index,
            final int done, final int total)
    {
        Logger2.trace();

        // An empty list has nothing to send, so only the progress dialog is closed.
        if (list.size() == 0)
        {
            dismissProgressDialog();

            return;
        }

        final PendingRequest request = list.get(index);

        final Attachment content = request.content;
        final PostCallback<Group2> callback;
        final Boolean isPrivate;
        final Constants.ContentType type;
        final String body;
        final Group2 group2;

        // Disabled requests and other attachment types are skipped without posting; the chain
        // moves on, or the dialog closes if this was the last item.
        if (!request.enabled || !(content instanceof Attachment2 || content instanceof Attachment3
                || content instanceof Audio))
        {
            if (index < list.size() - 1)
            {
                sendPendingItems(list, index + 1, done + 1, total);
            }
            else
            {
                dismissProgressDialog();
            }

            return;
        }

        if (content instanceof Attachment2)
        {
            if (!request.enabled)
            {
                return;
            }

            // The body is the local file path stored by uploadPendingItems, so that step must run
            // first.
            group2 = currentGroup;
            isPrivate = false;
            type = Constants.ContentType.VIDEO_SEND;
            body = request.filePath;

            callback = new PostCallback<Group2>()
            {
                @Override
                public void onResult(final ApiError error, final Group2 data,
                        final Chat chat)
                {
                    Logger2.trace();

                    // The fragment may have been detached by the time the reply arrives; the chain
                    // stops there and nothing touches the views.
                    if (!isAdded())
                    {
                        return;
                    }

                    if (error == null)
                    {
                        if (index < list.size() - 1)
                        {
                            // Progress after an item succeeds: with done 1 and total 4, (2 / 4) *
                            // 10 + 90 = 95.
                            setZoom((int) ((done + 1f) / total * 10f + 90f));

                            sendPendingItems(list, index + 1, done + 1, total);
                        }
                        else
                        {
                            dismissProgressDialog();
                        }
                    }
                    else
                    {
                        // The first failure ends the whole chain and the remaining items are not
                        // sent.
                        dismissProgressDialog();

                        AlertUtils.showError(requireContext(),
                                getString(R.string.msg_edit_group_pin_failed), error);
                    }
                }
            };

            PostSender.send(group2, isPrivate, type, null, body, callback);
        }
        else if (content instanceof Attachment3)
        {
            if (!request.enabled)
            {
                return;
            }

            group2 = currentGroup;
            isPrivate = false;
            type = Constants.ContentType.PICTURE_SEND;
            body = request.filePath;

            callback = new PostCallback<Group2>()
            {
                @Override
                public void onResult(final ApiError error, final Group2 data, final Chat chat)
                {
                    Logger2.trace();

                    if (!isAdded())
                    {
                        return;
                    }

                    if (error == null)
                    {
                        if (index < list.size() - 1)
                        {
                            setZoom((int) ((done + 1f) / total * 10f + 90f));

                            sendPendingItems(list, index + 1, done + 1, total);
                        }
                        else
                        {
                            dismissProgressDialog();
                        }

                        // The returned chat is added locally and the chat panel is rebuilt from
                        // all maps, then new messages are flagged.
                        addChat(chat, true);

                        chatPanel.refresh(
                                memberMap.values(),
                                chatMap.values(),
                                pinMap,
                                drawingMap,
                                routeMap,
                                mediaMap);

                        chatPanel.setNewMsgIndicator(true);

                        chatNewMsgText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        dismissProgressDialog();

                        AlertUtils.showError(requireContext(),
                                getString(R.string.msg_create_group_pin_failed), error);
                    }
                }
            };

            PostSender.send(group2, isPrivate, type, null, body, callback);
        }
        else if (content instanceof Audio)
        {
            if (!request.enabled)
            {
                return;
            }

            group2 = currentGroup;
            isPrivate = false;
            type = Constants.ContentType.AUDIO_SEND;
            body = request.filePath;

            callback = new PostCallback<Group2>()
            {
                @Override
                public void onResult(final ApiError error, final Group2 data, final Chat chat)
                {
                    Logger2.trace();

                    if (!isAdded())
                    {
                        return;
                    }

                    if (error == null)
                    {
                        if (index < list.size() - 1)
                        {
                            setZoom((int) ((done + 1f) / total * 10f + 90f));

                            sendPendingItems(list, index + 1, done + 1, total);
                        }
                        else
                        {
                            dismissProgressDialog();
                        }

                        // Same handling as the picture branch: add the returned chat, refresh the
                        // chat panel and show the new-message indicator.
                        addChat(chat, true);

                        chatPanel.refresh(
                                memberMap.values(),
                                chatMap.values(),
                                pinMap,
                                drawingMap,
                                routeMap,
                                mediaMap);

                        chatPanel.setNewMsgIndicator(true);

                        chatNewMsgText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        dismissProgressDialog();

                        AlertUtils.showError(requireContext(),
                                getString(R.string.msg_create_group_pin_failed), error);
                    }
                }
            };

            PostSender.send(group2, isPrivate, type, null, body, callback);
        }
    }

    /**
     * Opens the photo viewer on the group's picture chats, newest first, starting at the selected
     * chat. Positions count only picture chats, so with chats [text, picture, picture(selected)]
     * after sorting the selected one gets position 1. initialPosition stays -1 when the selected
     * chat is not a picture or is not in the collection.
     */
    private void openChatPhotosAlbum(
            final Collection<Chat> chatCollection,
            final Chat selectedChat)
    {
        Logger2.trace();

        final Logger2.Timer logger = Logger2.startTimer();

        final ArrayList<Chat> chats = new ArrayList<>(chatCollection);

        final ArrayList<ListItem> items = new ArrayList<>();

        // Newest first
        Collections.sort(chats, new Comparator<Chat>()
        {
            @Override
            public int compare(final Chat o1, final Chat o2)
            {
                final long t1 = o1.getTime();
                final long t2 = o2.getTime();

                // Long.compare is used instead of subtraction, so very large time gaps cannot
                // overflow; the arguments are swapped to sort in descending order.
                return Long.compare(t2, t1);
            }
        });

        int initialPosition = -1;

        int position = 0;

        String name;
        String time;

        for (final Chat chat : chats)
        {
            if (chat.getType() == Constants.ContentType.PICTURE_SEND)
            {
                final GroupMember member = memberMap.get(chat.getMemberId());
                // A sender missing from memberMap gets an empty name instead of failing.
                name = member != null ? member.getName() : "";
                time = DateFormatter.format(chat.getTime(), "yyyy-MM-dd HH:mm");

                items.add(new ListItem(
                        position,
                        name,
                        time,
                        null,
                        null,
                        chat.getMediaUrl(),
                        false));

                if (chat.equals(selectedChat))
                {
                    initialPosition = position;
                }

                position += 1;
            }
        }

        FilterDialog.show(initialPosition, null, false, items.toArray(new ListItem[0]));

        logger.log(TAG, "openChatPhotosAlbum");
    }

    /**
     * Returns true when the position is off the map view or cannot be projected, and also when
     * there is no controller yet. x is checked against 0 and the width. y is moved by the view's
     * top offset on screen: with an offset of 100 and a height of 800, y = -150 gives -50 (hidden)
     * and y = 950 gives 850 (hidden).
     */
    private boolean isPointHidden(final LatLng position)
    {
        final int[] coords = new int[2];
        coords[0] = 0;
        coords[1] = 0;

        mapView.getLocationOnScreen(coords);

        if (mapController != null)
        {
            final Point point = mapController.getProjection().toScreenLocation(position);

            if (point == null)
            {
                return true;
            }
            else if (point.x < 0 || point.x > mapView.getWidth())
            {
                return true;
            }
            else if (point.y + coords[1] < 0 || point.y - coords[1] > mapView.getHeight())
            {
                return true;
            }
        }
        else
        {
            return true;
        }

        return false;
    }

    final void dismissInfoWindow()
    {
        Logger2.trace();

        if (dialog != null)
        {
            dialog.dismiss();

            dialog = null;
        }
    }

    /**
     * Scans the whole list and keeps the last item with this pin id, so only one matching callout
     * is removed. The layer is then hidden only if it is visible and hasUnlocatedMember reports
     * false.
     */
    private void removeCallout(final long pinId)
    {
        PinItem target = null;

        for (final PinItem item : calloutList)
        {
            if (item.pinId == pinId)
            {
                target = item;
            }
        }

        if (target != null)
        {
            calloutList.remove(target);

            if (calloutLayer.getVisibility() == View.VISIBLE)
            {
                if (!hasUnlocatedMember())
                {
                    animateHide(calloutLayer);
                }
            }
        }
    }

    /**
     * Runs the scale-up animation on the view, which becomes visible when the animation starts.
     * Calls made while an animation is running, or while the fragment is detached, are ignored,
     * because the shared animating flag is set until the animation ends.
     */
    private void showWithScaleAnim(final View anchor)
    {
        if (!animating)
        {
            if (isAdded())
            {
                final Animation animation = AnimationUtils.loadAnimation(
                    requireContext(),
                    R.anim.scale_up_in);

                animation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(final Animation anim)
                    {
                        animating = true;

                        anchor.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(final Animation anim)
                    {
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(final Animation anim)
                    {
                        // Do nothing
                    }
                });

                anchor.startAnimation(animation);
            }
        }
    }

    /**
     * The item must carry a speed-camera pin, otherwise this throws. Nothing happens if an info
     * popup is already showing. Otherwise a dismissible view is shown, stored as speedCamPanel,
     * and its pin clicks open the pin with the panel collapsed. The info is then placed at y and
     * the item is marked selected.
     */
    private void showSpeedCamCallout(final PinItem item, final float y)
    {
        Logger2.trace();

        if (item.pin == null)
        {
            throw new IllegalArgumentException("pin == null");
        }
        else if (item.pin.getType() != Constants.PinType.SPEED_CAM)
        {
            throw new IllegalArgumentException("pin is not speed cam");
        }

        if (isInfoPopupShowing())
        {
            return;
        }

        final DismissibleView view = new DismissibleView(
                requireContext(),
                viewManager.getContainer(),
                viewManager.getOptions());

        view.setSpeedCamListener(new DismissibleView.SpeedCamListener()
        {
            @Override
            public void onPinClick(final Pin pin)
            {
                showPin(
                        pin,
                        false,
                        SlidingPanelLayout.PanelState.COLLAPSED,
                        true);
            }
        });

        view.show();

        speedCamPanel = view;

        showSpeedCamInfo(item, y);

        item.setSelected(true);
    }

    /**
     * A null route throws. Without a map controller or a cluster panel the update is skipped, and
     * routes of members with no marker are ignored.
     */
    private void updateRouteInMap(final Route route)
    {
        Logger2.trace();

        if (route == null)
        {
            throw new IllegalArgumentException("route == null");
        }

        if (mapController == null)
        {
            return;
        }

        if (chatClusterPanel == null)
        {
            return;
        }

        final ClusterMember member = memberMarkers.get(route.getMemberId());

        if (member != null)
        {
            chatClusterPanel.updateRoute(member, route);
        }
    }

    /**
     * Same rules as updateRouteInMap: null throws, a missing map or panel skips the update, and
     * drawings of members with no marker are ignored.
     */
    private void updateDrawingInMap(final Drawing drawing)
    {
        Logger2.trace();

        if (drawing == null)
        {
            throw new IllegalArgumentException("drawing == null");
        }

        if (mapController == null)
        {
            return;
        }

        if (chatClusterPanel == null)
        {
            return;
        }

        final ClusterMember member = memberMarkers.get(drawing.getMemberId());

        if (member != null)
        {
            chatClusterPanel.updateDrawing(member, drawing);
        }
    }

    /**
     * Syncs routeMap with the routes listed for a group. Each listed route is removed from a copy
     * of routeMap and added if it was not already there. Copies left over that belong to this
     * group are removed, while routes of other groups stay. For example, with routeMap {1, 2} and
     * routes [2, 3], route 3 is added and route 1 is removed if its group id matches. Posts are
     * then reordered and both panels are rebuilt.
     */
    private void refreshRoutesView(final Group2 data, final ArrayList<Route> routes)
    {
        Logger2.trace();

        final Logger2.Timer logger = Logger2.startTimer();

        if (routes == null)
        {
            throw new IllegalArgumentException("routes == null");
        }

        final HashMap<Long, Route> removeMap = new HashMap<>(routeMap);

        for (final Route route : routes)
        {
            // A route that is already known is left as it is; only new ids go through addRoute.
            final Route route2 = removeMap.remove(route.getId());

            if (route2 == null)
            {
                addRoute(route, false);
            }
        }

        // Routes of this group that are no longer listed
        for (final Route route : removeMap.values())
        {
            if (route.getGroupId().longValue() == data.getId())
            {
                removeRoute(route);
            }
        }

        reorderPosts();

        mediaPanel.refresh(
                currentUser,
                pinMap.values(),
                drawingListMode ? drawingList : drawingMap.values(),
                showRoutes ? routeList : routeMap.values(),
                mediaMap.values(),
                memberMap.values());

        chatPanel.refresh(
                memberMap.values(),
                chatMap.values(),
                pinMap,
                drawingMap,
                routeMap,
                mediaMap);

        logger.log(TAG, "refreshRoutesView: routeSize(): " + routes.size());
    }

    /**
     * A null member throws; the member's marker is removed after its map entry.
     */
    private void removeMember(final GroupMember member, final boolean chat)
    {
        Logger2.trace();

        if (member == null)
        {
            throw new IllegalArgumentException("member == null");
        }

        memberMap.remove(member.getId());

        removeMemberMarker(member, chat);
    }

    /**
     * An existing member with the same id is replaced. A marker is added only when requested and
     * the member has a location.
     */
    private void addMember(final GroupMember member, final boolean marker, final boolean chat)
    {
        Logger2.trace();

        if (member == null)
        {
            throw new IllegalArgumentException("member == null");
        }

        memberMap.put(member.getId(), member);

        if (marker)
        {
            final MemberLocation location = member.getLocation();

            if (location != null)
            {
                addMemberMarker(member, location, chat);
            }
        }
    }

    /**
     * A null chat throws. Without a cluster panel, or for a sender with no marker, nothing is
     * updated.
     */
    private void updateChatInMap(final Chat chat)
    {
        Logger2.trace();

        if (chat == null)
        {
            throw new IllegalArgumentException("chat == null");
        }

        if (chatClusterPanel == null)
        {
            return;
        }

        final ClusterMember source = memberMarkers.get(chat.getMemberId());

        if (source != null)
        {
            chatClusterPanel.updateChat(source, chat);
        }
    }

    /**
     * Text chats are posted to the current group and SaveCallback handles the result. Any other
     * chat is marked FAIL on a background thread, and the chat panel is then rebuilt on the UI
     * thread so the change shows up.
     */
    private void sendChatMessage(final Chat chat, final boolean text)
    {
        if (text)
        {
            PostSender.send(
                currentGroup,
                false,
                Constants.ContentType.TEXT,
                chat.getMessage(),
                null,
                new SaveCallback(this, chat));
        }
        else
        {
            new TaskThread(new BackgroundTask()
            {
                @Override
                public void run()
                {
                    chat.setStatus(Constants.ResultCode.FAIL);

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            chatPanel.refresh(
                                    memberMap.values(),
                                    chatMap.values(),
                                    pinMap,
                                    drawingMap,
                                    routeMap,
                                    mediaMap);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Copies the current camera, moves its target to the pin and opens the pin editor with it;
     * mapController must already be set.
     */
    private void showPinRoute(final Pin pin)
    {
        final CameraPosition.Builder builder = new CameraPosition.Builder(mapController.getCameraPosition());

        builder.target(pin.getPosition());

        final CameraPosition position = builder.build();

        PinEditorFragment.open(currentGroup, pin, position);
    }

    /**
     * A null pin throws. The map entry goes first, then the marker, the pin overlay and the
     * adapter entry.
     */
    private void removePin(final Pin pin, final boolean animation)
    {
        Logger2.trace();

        if (pin == null)
        {
            throw new IllegalArgumentException("pin == null");
        }

        pinMap.remove(pin.getId());

        removePinMarker(pin, animation);

        updatePinOverlay(pin);

        chatPanelAdapter.remove(pin);
    }

    /**
     * New items are put at the front of the list in their given order. The layer is animated in
     * only if it is hidden and hasUnlocatedMember reports true.
     */
    private void addCallouts(final ArrayList<PinItem> items)
    {
        calloutList.addAll(0, items);

        if (calloutLayer.getVisibility() != View.VISIBLE)
        {
            if (hasUnlocatedMember())
            {
                showWithScaleAnim(calloutLayer);
            }
        }
    }

    /**
     * Loads each request's source file in list order, whether enabled or not, and stores its path.
     * When the last file has loaded, sendPendingItems starts. done grows by 100 for each finished
     * file.
     */
    private void uploadPendingItems(final ArrayList<PendingRequest> list, final int index,
            final int done, final int total)
    {
        Logger2.trace();

        // With nothing to load, the send step runs at once, and on an empty list it only closes
        // the progress dialog.
        if (list.size() == 0)
        {
            sendPendingItems(list, 0, 0, list.size());

            return;
        }

        final PendingRequest request = list.get(index);

        final DownloadCallback callback = new DownloadCallback()
        {
            @Override
            public void onProgress(final int progress)
            {
                Logger2.trace();

                // Integer progress, multiplied before dividing: done 100, progress 50 and total
                // 300 give 150 * 90 / 300 = 45.
                setZoom((done + progress) * 90 / total);
            }

            @Override
            public void onComplete(final ApiError error, final File file,
                    final Attachment attachment)
            {
                Logger2.trace();

                if (!isAdded())
                {
                    return;
                }

                if (error == null)
                {
                    // sendPendingItems uses this path as the post body.
                    request.filePath = attachment.getFilePath();

                    if (index < list.size() - 1)
                    {
                        uploadPendingItems(list, index + 1, done + 100, total);
                    }
                    else
                    {
                        // Sending restarts from index 0 with done 0, and total becomes the item
                        // count instead of the units used while loading.
                        sendPendingItems(list, 0, 0, list.size());
                    }
                }
                else
                {
                    // A load failure stops both the loading and the sending, and no item is
                    // posted.
                    dismissProgressDialog();

                    AlertUtils.showError(requireContext(),
                            getString(R.string.msg_edit_group_pin_failed), error);
                }
            }
        };

        DrawingFileLoader.load(requireContext(), request.content.getSource(), callback);
    }

    /**
     * With notify set, the pin, media, cluster and search panels can each consume the press, in
     * that order. After that only the first set bit among 2, 4, 8 and 64 is handled: backState 6
     * becomes 1, and 4 alone steps back to 2. States 8 and 64 restore pin markers, clusters and
     * the selected route, then return to 1. Anything else ends in the default handling.
     */
    private void handleBackPressed(final boolean notify)
    {
        Logger2.trace();

        final Logger2.Timer logger = Logger2.startTimer();

        if (notify)
        {
            if (pinPanel.onBackPressed())
            {
                return;
            }

            if (mediaPanel.toggleState())
            {
                return;
            }

            if (clusterPanel.onBackPressed())
            {
                return;
            }

            if (locationSearchView.onBackPressed())
            {
                return;
            }
        }

        if ((backState & 2) == 2)
        {
            backState = 1;

            refreshActionBar();
        }
        else if ((backState & 4) == 4)
        {
            backState = 2;

            refreshActionBar();

            clusterAdapter.cancel();
        }
        else if ((backState & 8) == 8)
        {
            createRouteView.dismiss();

            // Pins with a position and no entry in clusterCache get their markers back without
            // animation.
            for (final Pin pin : pinMap.values())
            {
                if (!clusterCache.containsKey(pin.getId()))
                {
                    final LatLng position = pin.getPosition();

                    if (position != null)
                    {
                        addPinMarker(pin, position, false);
                    }
                }
            }

            // Clusters are rebuilt after the markers are re-added so the new markers are included.
            updateClusters();

            if (selectedRoute != null)
            {
                // Every polyline of the selected route is made visible again before the selection
                // is cleared.
                final ArrayList<GeoPolyline> list = clusterOverlays.get(selectedRoute.getId());

                if (list != null)
                {
                    for (final GeoPolyline item : list)
                    {
                        item.setVisible(true);
                    }
                }

                selectedRoute = null;
            }

            backState = 1;

            refreshActionBar();
        }
        else if ((backState & 0x40) == 64)
        {
            for (final Pin pin : pinMap.values())
            {
                if (!clusterCache.containsKey(pin.getId()))
                {
                    final LatLng position = pin.getPosition();

                    if (position != null)
                    {
                        addPinMarker(pin, position, false);
                    }
                }
            }

            updateClusters();

            if (selectedRoute != null)
            {
                final ArrayList<GeoPolyline> list = clusterOverlays.get(selectedRoute.getId());

                if (list != null)
                {
                    for (final GeoPolyline item : list)
                    {
                        item.setVisible(true);
                    }
                }

                selectedRoute = null;
            }

            backState = 1;

            refreshActionBar();
        }
        else
        {
            // In the default state the chat panel can consume the press when notify is set, and an
            // open drawing panel is cleared; only then does the fragment's own back handling run.
            if ((backState & 1) == 1)
            {
                if (notify)
                {
                    if (chatPanel.onBackPressed())
                    {
                        return;
                    }
                }

                if (drawingPanel != null)
                {
                    clearDrawingOverlay();

                    return;
                }
            }

            logger.log(TAG, "onBackPressed");

            super.onBackPressed();
        }
    }

    /**
     * Empties groupTracker.
     */
    private void clearSlidingPanel()
    {
        Logger2.trace();

        groupTracker.clear();
    }
}
