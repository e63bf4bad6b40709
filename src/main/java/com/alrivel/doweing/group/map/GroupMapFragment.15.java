/*
 * Runs a group map screen: launch builds the fragment, stores the user, group, open flags and item
 * ids, and hands it to FragmentNavigator. Group data sits in id-keyed maps for members, pins,
 * chats, drawings, routes and posts. The add, remove and refresh methods keep those maps in step
 * with the map's markers, overlays and polylines, and most of them must run on the main thread.
 * Some removals mark an item unsynced on a background TaskThread. A bottom menu opened at a map
 * point leads to the pin, drawing, route, post and tracking editors, and attachments are loaded
 * one after another with progress shown before queued messages are sent.
 */
package com.alrivel.doweing.group.map;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.CameraPosition;
import com.zenlavik.fnmapkit.model.GeoPolyline;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.MapOverlay;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.DrawingController;
import com.alrivel.doweing.fragment.group.GroupAddDialog;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPageController;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPostSlidingUpPanel;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pins.PinItem;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.view.DismissibleView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Attachment;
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
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.page.BaseFragment;
import com.alrivel.doweing.page.FragmentNavigator;
import com.alrivel.doweing.page.album.PhotoAlbumFragment;
import com.alrivel.doweing.page.album.PhotoAlbumItem;
import com.alrivel.doweing.pin.editor.PinEditorFragment;
import com.alrivel.doweing.groupmap.PostEditor;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.KeyedCache;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout.PanelState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import tw.com.px.gx2.R;

public class GroupMapFragment extends BaseFragment {

    /**
     * Pairs an attachment with a flag for one queued message; label starts null and uploadPhotos
     * sets it to the loaded attachment's name only when that item's load succeeds.
     */
    private static class PendingState {
        String label;
        final boolean enabled;
        final Attachment item;

        PendingState(boolean enabled, Attachment item) {
            this.enabled = enabled;
            this.item = item;
        }
    }

    /**
     * Log tag handed to the trace output, taken from the class's simple name.
     */
    static final String TAG = GroupMapFragment.class.getSimpleName();

    private ImageView headerImageView;
    private FrameLayout chatLayout;
    private FrameLayout checkInLayout;
    private ClusterPinsView trackingOverlay;
    private GroupPageController clusterController;
    private GroupAddDialog groupAddDialog;
    private DrawingController drawingPanel;
    private View pinMenuView;
    DrawerView drawerView;
    /**
     * Set only by launch in this class, before the fragment is shown.
     */
    private boolean isRouteVisible;
    private boolean isTrackingVisible;
    /**
     * True only when launch got neither open flag and every item id was null, so nothing else
     * asked to be shown first.
     */
    private boolean mediaPanelPending;
    private GroupDialogView activeDialog;
    private GroupLocationSearchView locationSearchView;
    User currentUser;
    Group2 currentUser2;
    private PinManager groupPanelState;
    private ScreenScaler infoWindow;
    private RelativeLayout mapContainer;
    private FNMapView mapView;
    private Post selectedPost;
    private GroupPinSlidingUpPanel pinPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    GroupBottomChatPanel chatPanel;
    private GroupPostSlidingUpPanel postPanel;
    private RelativeLayout topBar;
    MapController mapController;

    /**
     * Shared singletons fetched once, when the fragment object is built.
     */
    private RealtimeManager groupManager = RealtimeManager.getInstance();
    private SettingsStore dataCache = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader appUtils = ImageLoader.getInstance();
    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();
    private NotificationManager notificationManager = NotificationManager.getInstance();

    /**
     * Id-keyed group data. membersById must hold the sender of every picture chat passed to
     * openChatPhotosAlbum, because the sender's name is read without a null check.
     */
    HashMap<Long, GroupMember> membersById = new HashMap<>();
    HashMap<Long, Pin> pinsById = new HashMap<>();
    HashMap<Long, Chat> routesById = new HashMap<>();
    private HashMap<Long, Chat> bulletinMap = new HashMap<>();
    HashMap<Long, Drawing> drawingsById = new HashMap<>();
    HashMap<Long, Route> routesById2 = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();

    ArrayList<Route> routeList = new ArrayList<>();

    /**
     * Map markers looked up by a route's or a drawing's marker id and by a chat's user id; when an
     * entry is missing, the matching refresh method changes nothing.
     */
    private HashMap<Long, ClusterMember> groupMarkersById = new HashMap<>();
    /**
     * Drawing overlays keyed by drawing id; removeDrawingOverlay takes an entry out of this map
     * and off the map view in one step.
     */
    private HashMap<Long, MapOverlay> drawingOverlays = new HashMap<>();
    /**
     * Route polylines keyed by route id; get returns the list of lines drawn for that route.
     */
    private KeyedCache<Long, GeoPolyline> cachedLayers = new KeyedCache<>();
    /**
     * Pending items whose contents decide whether checkInLayout is shown; addPendingMarkers puts
     * new items at the front.
     */
    private ArrayList<PinItem> memberItems = new ArrayList<>();

    /**
     * True while a fade-in animation runs; fadeInView ignores calls until onAnimationEnd resets
     * it.
     */
    private boolean isAnimating = false;
    /**
     * Ids handed in by launch; null means nothing of that kind was asked for.
     */
    private Long pendingPinId;
    private Long initialChatId;
    private Long initialPostId;
    private Long initialRouteId;

    /**
     * Opens the album of all picture messages, newest first, starting at the selected one
     */
    private void openChatPhotosAlbum(Collection<Chat> chats, Chat selected) {
        Logger2.checkMainThread();
        Logger2.Trace trace = Logger2.startTrace();
        // Sorts a copy, so the caller's collection keeps its order.
        ArrayList<Chat> sorted = new ArrayList<>(chats);
        ArrayList<PhotoAlbumItem> items = new ArrayList<>();
        Collections.sort(sorted, new Comparator<Chat>() {
            @Override
            public int compare(Chat chat1, Chat chat2) {
                // Descending by created time: for times 100 and 200, the chat at 200 comes first.
                return Long.compare(chat2.getCreatedTime(), chat1.getCreatedTime());
            }
        });
        // Stays -1 when selected is not a picture chat in the collection.
        int selectedIndex = -1;
        // Counts picture chats only, so it is a position in items. For text, picture, picture, the
        // two pictures get indexes 0 and 1.
        int index = 0;
        for (Chat chat : sorted) {
            if (chat.getType() == Constants.ContentType.PICTURE_SEND) {
                String title = membersById.get(chat.getUserId()).getName();
                String time = DateFormatter.format(chat.getCreatedTime(), "yyyy-MM-dd HH:mm");
                items.add(new PhotoAlbumItem(index, title, time, null, null, chat.getImageUrl(), false));
                if (chat.equals(selected)) {
                    selectedIndex = index;
                }
                index++;
            }
        }
        // Opens at selectedIndex, which can be -1 as described above.
        PhotoAlbumFragment.open(selectedIndex, null, false, items.toArray(new PhotoAlbumItem[0]));
        trace.log(TAG, "openChatPhotosAlbum");
    }

    public static void launch(boolean verified, User user, Group2 group, boolean openRoute, boolean openTracking, Long pinId, Long chatId, Long postId, Long routeId) {
        GroupMapFragment fragment = new GroupMapFragment();
        fragment.currentUser = user;
        fragment.currentUser2 = group;
        fragment.isRouteVisible = openRoute;
        fragment.isTrackingVisible = openTracking;
        fragment.pendingPinId = pinId;
        fragment.initialChatId = chatId;
        fragment.initialPostId = postId;
        fragment.initialRouteId = routeId;

        // For example, with openRoute false, openTracking false and every id null this is true;
        // giving only a chatId makes it false.
        boolean autoPlayOpen2 = !openRoute && !openTracking && pinId == null && chatId == null && postId == null && routeId == null;
        fragment.mediaPanelPending = autoPlayOpen2;
        FragmentNavigator.getInstance().show(fragment, verified);
    }

    /**
     * Whether the given point lies outside the visible map area
     */
    private boolean isOffScreen(LatLng latLng) {
        // Screen position of the map view; only its vertical part, pos[1], enters the checks
        // below.
        int[] pos = {0, 0};
        mapView.getLocationOnScreen(pos);

        // A point counts as off screen when there is no controller or the projection yields no
        // point.
        boolean offScreen = true;
        if (mapController != null) {
            Point p = mapController.getProjection().toScreenLocation(latLng);
            if (p != null) {
                offScreen = p.x < 0 || p.x > mapView.getWidth() || p.y + pos[1] < 0
                        || p.y + pos[1] > mapView.getHeight();
            }
        }
        return offScreen;
    }

    /**
     * Removes the pending item with the given id
     * @param markerId long
     */
    private void removeMarkerById(long markerId) {
        PinItem item = null;
        // 找到該標記
        for (PinItem i : memberItems)
            if (i.id == markerId) item = i;
        // 移除該標記
        if (item != null) {
            memberItems.remove(item);
            // The panel fades out only if it is visible and hasInvalidItems is false after the
            // removal; an id with no match changes nothing.
            if (checkInLayout.getVisibility() == View.VISIBLE
                    && !hasInvalidItems())
                fadeOutView(checkInLayout); // Hide panel
        }
    }

    /**
     * 讓視圖淡入出現
     */
    private void fadeInView(final View view) {
        // Skips the call while another fade-in runs, and when the fragment is detached, because
        // requireContext throws in that state.
        if (isAnimating || !isAdded()) return;

        Animation animation = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_up_in);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
                // The view is made visible when the animation starts, not before, so it does not
                // show at full size first.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Shows the menu for adding an item at the given point
     * @param pinLatLng LatLng
     */
    private void showPinMenu(LatLng pinLatLng) {
        // Only one menu at a time: while pinMenuView is set, further calls do nothing.
        if (pinMenuView != null) return;

        final LayoutInflater inflater = LayoutInflater.from(requireContext());
        // Inflated without a parent; the layout params are given when the view is added to
        // mapContainer below.
        pinMenuView = inflater.inflate(R.layout.dialog_select_pin_grid, null);
        pinMenuView.setAlpha(0.9f);
        infoWindow.scale(pinMenuView);

        LinearLayout normalPoint = (LinearLayout) pinMenuView.findViewById(R.id.ll_normal_point);
        LinearLayout checkInPoint = (LinearLayout) pinMenuView.findViewById(R.id.ll_check_in_point);
        LinearLayout speedCam = (LinearLayout) pinMenuView.findViewById(R.id.ll_audio_guide);
        LinearLayout speedCam2 = (LinearLayout) pinMenuView.findViewById(R.id.ll_speed_cam);
        LinearLayout drawing = (LinearLayout) pinMenuView.findViewById(R.id.ll_drawing);
        LinearLayout route = (LinearLayout) pinMenuView.findViewById(R.id.ll_route);
        LinearLayout post = (LinearLayout) pinMenuView.findViewById(R.id.ll_post);
        LinearLayout tracking = (LinearLayout) pinMenuView.findViewById(R.id.ll_tracking);

        // Place popup at the bottom
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, requireContext().getResources().getDisplayMetrics().heightPixels / 4);
        // The popup is a quarter of the display height tall, for example 480 pixels on a
        // 1920-pixel-high display, and spans the full width.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mapContainer.addView(pinMenuView, params);

        // The camera is captured once, here. It copies the current camera and replaces only the
        // target with the tapped point when one is given. Without a controller it stays null, and
        // the editors receive null.
        CameraPosition builder = null;
        if (mapController != null) {
            CameraPosition.CameraPositionBuilder builder2 = new CameraPosition.CameraPositionBuilder(mapController.getCameraPosition());
            if (pinLatLng != null) builder2.target(pinLatLng);
            builder = builder2.build();
        }
        final CameraPosition position = builder;

        // Each option clears the route overlay before opening its editor; the audio guide option
        // opens its editor first and clears afterwards.
        normalPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.checkMainThread();
                clearRouteOverlay();
                PinEditorFragment.open(currentUser2, position, Constants.PinType.NORMAL);
            }
        });

        checkInPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.checkMainThread();
                clearRouteOverlay();
                PinEditorFragment.open(currentUser2, position, Constants.PinType.CHECK_IN);
            }
        });

        speedCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.checkMainThread();
                PinEditorFragment.open(currentUser2, position, Constants.PinType.AUDIO_GUIDE);
                clearRouteOverlay();
            }
        });

        speedCam2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.checkMainThread();
                clearRouteOverlay();
                PinEditorFragment.open(currentUser2, position, Constants.PinType.SPEED_CAM);
            }
        });

        drawing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.checkMainThread();
                clearRouteOverlay();
                // The drawing option enters route mode, while the route option below enters
                // create-route mode.
                enterRouteMode();
            }
        });

        route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.checkMainThread();
                clearRouteOverlay();
                enterCreateRouteMode();
            }
        });

        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.checkMainThread();
                clearRouteOverlay();
                // Opens the post editor for the current user and group; the captured camera
                // position is not used here.
                PostEditor.open(GroupMapFragment.this, currentUser, currentUser2);
            }
        });

        tracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.checkMainThread();
                clearRouteOverlay();
                // Starts tracking after the route overlay is cleared.
                startTracking();
            }
        });
    }

    private void showSpeedCamPanel(PinItem item, float radius) {
        Logger2.checkMainThread();
        Pin pin = item.pin;
        // Preconditions: the item must carry a pin and that pin must be a speed camera, otherwise
        // IllegalArgumentException.
        if (pin == null) throw new IllegalArgumentException("pin == null");
        if (pin.getType() != Constants.PinType.SPEED_CAM)
            throw new IllegalArgumentException("pin is not speed cam");
        // While the media sheet is showing, no panel opens and the item is not marked selected.
        if (isMediaSheetShowing()) {
            return;
        }

        DismissibleView name = new DismissibleView(requireContext(),
                viewFactory.getPanelWidth(),
                viewFactory.getPanelHeight());
        name.setSpeedCamListener(new DismissibleView.SpeedCamListener() {
            @Override
            public void onSelected(Pin pin) {
                // Picking a pin in the panel hides that pin and collapses the panel.
                setPinVisibility(pin, false, PanelState.COLLAPSED, true);
            }
        });
        name.show();
        // Kept in activeDialog so the open panel can be reached later.
        activeDialog = name; // Save the reference

        // The info is shown and the item marked selected only after the panel is visible.
        showSpeedCamInfo(item, radius);
        item.setSelected(true);
    }

    private void cachePost(Post post) {
        Logger2.checkMainThread();
        if (post == null) throw new IllegalArgumentException("post == null");
        // Replaces any post already stored under the same id.
        postsById.put(post.getPostId(), post);
    }

    private void refreshRouteLayer(Route route) {
        Logger2.checkMainThread();
        if (route == null) throw new IllegalArgumentException("route == null");
        // Returns without work until both the map and the tracking overlay exist.
        if (mapController == null) return;
        if (trackingOverlay == null) return;

        // Looks up the route's marker; with no marker, nothing is redrawn.
        ClusterMember marker = groupMarkersById.get(route.getMarkerId());
        if (marker != null) {
            trackingOverlay.updateRoute(marker, route);
        }
    }

    /**
     * 刪除路徑
     */
    private void removeRouteLayer(final Route route, boolean cancelOnError) {
        Logger2.checkMainThread();
        if (route == null) throw new IllegalArgumentException("route == null");
        if (mapController == null) return;

        // Takes each polyline drawn for the route off the map; a route with no cached lines skips
        // this step.
        ArrayList<GeoPolyline> overlays = cachedLayers.get(route.getId());
        if (overlays != null) {
            for (GeoPolyline line : overlays) line.remove();
        }

        // When asked, the route is marked unsynced on a background thread after its lines are
        // gone.
        if (cancelOnError) {
            // Defer handling to background thread
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    route.setSynced(false);
                }
            }).start();
        }
    }

    private void refreshDrawingLayer(Drawing drawing) {
        Logger2.checkMainThread();
        if (drawing == null) throw new IllegalArgumentException("drawing == null");
        if (mapController == null) return;
        if (trackingOverlay == null) return;

        // Looks up the drawing's marker; with no marker, nothing is redrawn.
        ClusterMember marker = groupMarkersById.get(drawing.getMarkerId());
        if (marker != null) {
            trackingOverlay.updateDrawing(marker, drawing);
        }
    }

    private void removeDrawingOverlay(final Drawing drawing, boolean cancelOnError) {
        Logger2.checkMainThread();
        if (drawing == null) throw new IllegalArgumentException("drawing == null");
        if (mapController == null) return;

        // Removing the entry and the overlay together means a second call for the same drawing
        // finds nothing to remove.
        MapOverlay overlay = drawingOverlays.remove(drawing.getId());
        if (overlay != null) overlay.remove();

        // When asked, the drawing is marked unsynced on a background thread.
        if (cancelOnError) {
            // Defer to background thread
            TaskThread thread = new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    drawing.setSynced(false);
                }
            });
            thread.start();
        }
    }

    private void removeMember(final GroupMember member, boolean cancelOnError) {
        Logger2.checkMainThread();
        if (member == null) throw new IllegalArgumentException("member == null");

        // The member leaves the lookup before its marker is removed; cancelOnError is passed on
        // unchanged.
        membersById.remove(member.getId());

        removeMemberMarker(member, cancelOnError);
    }

    private void addMember(GroupMember member, boolean doFadeIn, boolean skipSelf) {
        Logger2.checkMainThread();
        if (member == null) throw new IllegalArgumentException("member == null");

        // put replaces any member stored under the same id.
        membersById.put(member.getId(), member);

        // A marker is added only when doFadeIn is set and the member has a known location;
        // skipSelf is passed through.
        if (doFadeIn) {
            MemberLocation location = member.getLocation();
            if (location != null)
                addMemberMarker(member, location, skipSelf);
        }
    }

    private void refreshChat(Chat message) {
        Logger2.checkMainThread();
        if (message == null) throw new IllegalArgumentException("chat == null");
        if (trackingOverlay == null) return;

        // Chat markers are keyed by the sender's user id, not by a chat id.
        ClusterMember marker = groupMarkersById.get(message.getUserId());
        if (marker != null) {
            trackingOverlay.updateChat(marker, message);
        }
    }

    private void sendChatMessage(final Chat chat, boolean proceedAction) {
        // When proceedAction is true, the chat content is sent to the group as a text post, with a
        // callback that holds this fragment and the chat.
        if (proceedAction) {
            PostSender.send(currentUser2, false, Constants.ContentType.TEXT, chat.getContent(),
                    null, new DrawingLoadCallback(this, chat));
        } else {
            // Otherwise the chat is marked failed on a background thread.
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    chat.setStatus(Constants.ResultCode.FAIL);

                    // The panel is refreshed on the UI thread with every cached collection,
                    // because views may only be changed there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chatPanel.setData(membersById.values(), routesById.values(), pinsById, drawingsById, routesById2, postsById);
                        }
                    });
                }
            }).start();
        }
    }

    private void refreshPinMarker(Pin markerPin) {
        // Needs mapController to be set. It keeps the current camera's other settings and moves
        // only the target to the pin before opening its editor.
        CameraPosition.CameraPositionBuilder builder = new CameraPosition.CameraPositionBuilder(mapController.getCameraPosition());
        LatLng latLng = markerPin.getLatLng();
        builder.target(latLng);
        CameraPosition cameraPosition = builder.build();
        PinEditorFragment.open(currentUser2, markerPin, cameraPosition);
    }

    private void removePin(final Pin pin, boolean cancelOnError) {
        Logger2.checkMainThread();
        if (pin == null) throw new IllegalArgumentException("pin == null");
        // The pin leaves the lookup first, then its marker is removed and the panel state drops
        // it, in that order.
        pinsById.remove(pin.getId());
        // The marker removal receives the same cancelOnError flag.
        removePinMarker(pin, cancelOnError);
        groupPanelState.remove(pin);
    }

    private void addPendingMarkers(ArrayList<PinItem> items) {
        // New items go in at index 0, in their given order, ahead of the existing ones.
        memberItems.addAll(0, items);
        // Mirrors removeMarkerById: the panel fades in only if it is hidden and hasInvalidItems is
        // true.
        if (checkInLayout.getVisibility() != View.VISIBLE && hasInvalidItems())
            fadeInView(checkInLayout);
    }

    private void uploadPhotos(final ArrayList<PendingState> items, final int i, final int startPercentage, final int maxPercentage) {
        Logger2.checkMainThread();

        // An empty list skips every load and goes straight to sending, with all counts at zero.
        if (items.size() == 0) {
            sendQueuedMessages(items, 0, 0, items.size());
        } else {
            // i is the index of the item loaded now; later items wait until this one completes, so
            // loads run one at a time.
            final PendingState ps = items.get(i);
            DrawingFileLoader.load(requireContext(), ps.item.getUrl(), new DownloadCallback() {
                @Override
                public void onProgress(int percentage) {
                    Logger2.checkMainThread();

                    // Display progress for current upload
                    int total = 90 * (startPercentage + percentage) / maxPercentage;
                    // Integer progress capped at 90. For example, startPercentage 100, percentage
                    // 50 and maxPercentage 300 give 90 * 150 / 300 = 45.
                    setBadge(total);
                }

                @Override
                public void onComplete(ApiError error, File file, Attachment attachment) {
                    Logger2.checkMainThread();
                    // Stops when the fragment is detached, since the following steps need its
                    // context.
                    if (!isAdded()) return;

                    if (error == null) {
                        // The attachment name is stored on the pending item for the later send.
                        ps.label = attachment.getName();

                        if (i < items.size() - 1) {
                            // Moves to the next item and adds 100 to the start, so each item
                            // covers its own 100-point share of maxPercentage.
                            uploadPhotos(items, i + 1, startPercentage + 100, maxPercentage);
                        } else {
                            // After the last item loads, the queued messages are sent from index
                            // 0.
                            sendQueuedMessages(items, 0, 0, items.size());
                        }
                    } else {
                        // On an error the chain stops: later items are not loaded, the progress
                        // dialog closes and the error is shown.
                        hideProgressDialog();
                        AlertUtils.showError(requireContext(), getString(R.string.msg_edit_group_pin_failed), error);
                    }
                }
            });
        }
    }

}
