/*
 * Shows a group's map together with its sliding panels, and keeps the group's members, pins,
 * drawings, routes and posts in maps keyed by id. Those maps feed the media panel, while the
 * overlay and marker caches belong to the current map and are dropped by destroyMap. onCreate
 * builds the cluster manager, the selection tracker and the pin manager, so it must run before any
 * method that uses groupTracker. Activity results either rebuild the pending image or video
 * attachments and send them, or load a saved post into currentPost. The three list getters then
 * filter that post's elements by content type.
 */
package com.alrivel.doweing.groupmap;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlavik.fnmapkit.CameraUpdateFactory;
import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.GeoPolyline;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.LatLngBounds;
import com.zenlavik.fnmapkit.model.MapOverlay;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupClusterSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pins.PinClusterManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.fragment.group.view.SpeedCamDialogView;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.AttachmentLoader;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.ImageAttachment;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostElement;
import com.alrivel.doweing.model.PostLoader;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.VideoAttachment;
import com.alrivel.doweing.model.callback.AttachmentListCallback;
import com.alrivel.doweing.model.callback.ResultCallback;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.settings.SettingsStore;
import com.alrivel.doweing.ui.BaseFragment;
import com.alrivel.doweing.ui.post.media.PinManager;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.KeyedCache;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.popup.PopupView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class GroupMapFragment extends BaseFragment {

    /**
     * Log tag taken from the simple class name, so it follows the class if it is renamed.
     */
    static final String TAG = GroupMapFragment.class.getSimpleName();

    /**
     * The tag of this image holds the drawable id currently shown; toggleMapType reads it to
     * decide which map type to switch to, so the tag must be set before the first toggle.
     */
    private ImageView headerImage;

    private ClusterPinsView drawingLayer;

    private ClusterPinsView chatClusterPanel;

    private Vibrator vibrator;

    private FrameLayout calloutLayer;

    PinManager chatPanelAdapter;

    private MapOverlay highlightOverlay;

    /**
     * Holds the Bundle passed to onCreate, which is null on a first creation.
     */
    private Bundle savedState;

    /**
     * Built in onCreate; zoomToDrawing calls hover on it, so it must not be used before onCreate
     * runs.
     */
    FeatureSelection groupTracker;

    private CreateTrackingView createTrackingView;

    private GroupDialogView activePinPanel;

    private GroupDialogView activeMemberPanel;

    private GroupDialogView speedCamPanel;

    private GroupCardView cardView;

    User currentUser;

    private Post currentPost;

    private PinClusterManager pinClusterManager;

    private ScreenScaler bottomSheetController;

    private RelativeLayout topLayout;

    private FNMapView mapView;

    private FNMapView secondaryMapView;

    private GroupPinSlidingUpPanel pinPanel;

    GroupMediaSlidingUpPanel mediaPanel;

    private GroupClusterSlidingUpPanel clusterPanel;

    private Attachment selectedAttachment;

    GroupBottomChatPanel chatPanel;

    private RelativeLayout bottomLayout;

    MapController mapController;

    private RelativeLayout bottomBar;

    private SettingsStore cacheManager = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader imageLoader = ImageLoader.getInstance();
    private GroupViewFactory viewManager = GroupViewFactory.getInstance();
    private NotificationManager notificationManager = NotificationManager.getInstance();

    /**
     * Keyed by user id; getCurrentMapLocation looks up the signed-in user here.
     */
    HashMap<Long, GroupMember> memberMap = new HashMap<>();

    /**
     * Linked maps keep insertion order, so the media panel lists pins, drawings and routes in the
     * order they were added.
     */
    LinkedHashMap<Long, Pin> pinMap = new LinkedHashMap<>();

    LinkedHashMap<Long, Drawing> drawingMap = new LinkedHashMap<>();

    LinkedHashMap<Long, Route> routeMap = new LinkedHashMap<>();

    HashMap<Long, Post> mediaMap = new HashMap<>();

    /**
     * Used instead of routeMap's values when showRoutes is true.
     */
    ArrayList<Route> routeList = new ArrayList<>();

    /**
     * Used instead of drawingMap's values when drawingListMode is true.
     */
    ArrayList<Drawing> drawingList = new ArrayList<>();

    /**
     * Image and video attachments waiting to be sent; each picker result first removes its own
     * type from this list, then adds the newly loaded files of that type.
     */
    private ArrayList<Attachment> pendingAttachments = new ArrayList<>();

    /**
     * Along with the caches that follow, this belongs to the current map instance and is emptied
     * by destroyMap.
     */
    private HashMap<Long, ClusterMember> memberMarkers = new HashMap<>();

    private HashMap<Long, ClusterMember> lastMemberClusters = new HashMap<>();

    private HashMap<Long, ClusterMember> clusterCache = new HashMap<>();

    private HashMap<Long, MapOverlay> drawingOverlays = new HashMap<>();

    private KeyedCache<Long, GeoPolyline> clusterOverlays = new KeyedCache<>();

    boolean showRoutes = false;

    boolean drawingListMode = false;

    /**
     * Does nothing for a null drawing; without a map controller it still clears the sliding panel
     * and hovers the drawing, but leaves the camera where it is.
     */
    private void zoomToDrawing(Drawing bean) {
        Logger2.trace();
        if (bean == null)
            return;
        clearSlidingPanel();

        long drawingId = bean.getId();
        groupTracker.hover(drawingId);
        if (mapController != null) {
            LatLng latlng = bean.getOriginCorner();
            LatLng latlng2 = bean.getFirstCorner();
            LatLng latlng3 = bean.getSecondCorner();
            // fourth corner of the parallelogram spanned by the three known corners
            LatLng latlng4 = new LatLng(latlng2.latitude + (latlng3.latitude - latlng.latitude),
                    latlng3.longitude - (latlng.longitude - latlng2.longitude));
            // All four corners go into the bounds so the whole shape is in view. With origin
            // (0,0), first (1,0) and second (0,2), the fourth corner is (1+0-0, 2-(0-0)) = (1,2),
            // giving bounds from (0,0) to (1,2).
            LatLngBounds.MapPathBuilder builder = new LatLngBounds.MapPathBuilder();
            builder.include(latlng);
            builder.include(latlng2);
            builder.include(latlng3);
            builder.include(latlng4);
            LatLngBounds latlngbounds = builder.build();

            // A padding of 0 lets the corners touch the edges of the map view.
            mapController.moveCamera(CameraUpdateFactory.newLatLngBounds(latlngbounds, 0));
        }
    }

    /**
     * The argument is only null-checked and its size logged. The panel's items come from the
     * fields, with this.drawingList naming the field that the parameter hides.
     */
    private void refreshDrawingsView(ArrayList<Drawing> drawingList) {
        Logger2.trace();
        Logger2.Writer logger = Logger2.writer();
        if (drawingList == null) {
            throw new IllegalArgumentException("drawings == null");
        }

        // Passes every collection on each call, so a change to any one map refreshes the whole
        // media panel.
        mediaPanel.setItems(currentUser, pinMap.values(), drawingListMode ? this.drawingList : drawingMap.values(), showRoutes ? this.routeList : routeMap.values(), mediaMap.values(), memberMap.values());
        logger.log(TAG, "refreshSearchRoutesView: routeSize(): " + drawingList.size());
    }

    /**
     * Same as refreshDrawingsView, except that the size logged is that of the routes argument; the
     * items shown still come from the fields.
     */
    private void refreshRoutesView(ArrayList<Route> routes) {
        Logger2.trace();
        Logger2.Writer logger = Logger2.writer();

        if (routes == null) {
            throw new IllegalArgumentException("routes == null");
        }

        mediaPanel.setItems(currentUser, pinMap.values(), drawingListMode ? drawingList : drawingMap.values(), showRoutes ? this.routeList : routeMap.values(), mediaMap.values(), memberMap.values());
        logger.log(TAG, "refreshSearchRoutesView: routeSize(): " + routes.size());
    }

    /**
     * Removes the overlay from the map and clears the reference, so a second call does nothing.
     */
    private void removeHighlightOverlay() {
        MapOverlay overlay = highlightOverlay;
        if (overlay != null) {
            overlay.remove();
            highlightOverlay = null;
        }
    }

    /**
     * The reference is cleared even if the panel was already hidden, so the next speed camera
     * panel starts from a fresh object.
     */
    private void dismissSpeedCamPanel() {
        Logger2.trace();
        PopupView panel = speedCamPanel;
        if (panel != null) {
            if (panel.isShowing()) {
                ((SpeedCamDialogView) speedCamPanel).dismiss();
            }
            speedCamPanel = null;
        }
    }

    /**
     * Drops only the map-bound objects; memberMap, pinMap and the other data maps remain so they
     * can be drawn again on a new map.
     */
    private void destroyMap() {
        Logger2.trace();
        Logger2.Writer logger = Logger2.writer();
        mapController = null;
        chatClusterPanel = null;
        drawingLayer = null;
        memberMarkers.clear();
        lastMemberClusters.clear();
        clusterCache.clear();
        drawingOverlays.clear();
        clusterOverlays.clear();
        logger.log(TAG, "destroyMapFunction");
    }

    /**
     * Keeps the post's element order. It returns an empty list, never null, when no post is loaded
     * or none of its elements holds a Drawing.
     */
    private ArrayList<Drawing> getDrawingList() {
        ArrayList<Drawing> list = new ArrayList<>();
        Post post = currentPost;
        if (post != null) {
            for (PostElement element : post.getElements()) {
                if (element.getContent() instanceof Drawing) {
                    list.add((Drawing) element.getContent());
                }
            }
        }
        return list;
    }

    /**
     * Collects Pin contents the same way getDrawingList collects drawings.
     */
    private ArrayList<Pin> getMediaList() {
        ArrayList<Pin> mediaList = new ArrayList<>();
        Post post = currentPost;
        if (post != null) {
            for (PostElement element : post.getElements()) {
                if (element.getContent() instanceof Pin) {
                    mediaList.add((Pin) element.getContent());
                }
            }
        }
        return mediaList;
    }

    /**
     * Collects Route contents the same way getDrawingList collects drawings.
     */
    private ArrayList<Route> getRouteList() {
        ArrayList<Route> list = new ArrayList<>();
        Post post = currentPost;
        if (post != null) {
            for (PostElement element : post.getElements()) {
                if (element.getContent() instanceof Route) {
                    list.add((Route) element.getContent());
                }
            }
        }
        return list;
    }

    /**
     * Needs currentUser to be non-null. A fresh GPS fix wins over the location stored on the
     * member, and null is returned only when neither exists.
     */
    private LatLng getCurrentMapLocation() {
        Logger2.trace();
        GroupMember member = memberMap.get(currentUser.getId());
        Location location = gpsManager.getLastLocation();
        MemberLocation loc;
        if (location != null) {
            loc = MemberLocation.fromLocation(location);
        } else {
            loc = null;
        }
        if ((loc == null) && (member != null)) {
            loc = member.getLocation();
        }
        // Writes the chosen location back through updateMemberLocation; when the GPS fix was used,
        // this refreshes the member's stored location.
        if (member != null && loc != null) {
            updateMemberLocation(member, loc);
        }
        return (loc != null) ? loc.toLatLng() : null;
    }

    /**
     * Flips between the two icons and calls setMapType with the matching value, keeping the
     * tracking view's icon in step. A tag equal to neither id leaves everything unchanged.
     */
    private void toggleMapType() {
        ImageView button = headerImage;
        if (button.getTag().equals(tw.com.px.gx2.R.drawable.icon_img_satellite)) {
            button.setImageResource(tw.com.px.gx2.R.drawable.icon_img_street_view);
            button.setTag(tw.com.px.gx2.R.drawable.icon_img_street_view);
            mapController.setMapType(2);
            createTrackingView.setSwitchMapIcon(tw.com.px.gx2.R.drawable.icon_img_street_view);
        } else if (button.getTag().equals(tw.com.px.gx2.R.drawable.icon_img_street_view)) {
            button.setImageResource(tw.com.px.gx2.R.drawable.icon_img_satellite);
            button.setTag(tw.com.px.gx2.R.drawable.icon_img_satellite);
            mapController.setMapType(1);
            createTrackingView.setSwitchMapIcon(tw.com.px.gx2.R.drawable.icon_img_satellite);
        }
    }

    /**
     * Collapses the chat panel rather than hiding it, unlike the three sliding panels.
     */
    final void hideAllPanels() {
        pinPanel.hidePanel();
        clusterPanel.hidePanel();
        mediaPanel.hidePanel();
        chatPanel.collapse();
    }

    final void hideTopLayout() {
        topLayout.setVisibility(View.GONE);
    }

    private boolean isMemberPanelShowing() {
        PopupView panel = activeMemberPanel;
        return panel != null && panel.isShowing();
    }

    private boolean isPinPanelShowing() {
        PopupView panel = activePinPanel;
        return panel != null && panel.isShowing();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK, so cancelled or failed results are ignored for every request
        // code.
        if (resultCode == -1) {
            if (requestCode != 1) {
                if (requestCode != 2) {
                    if (requestCode == 99) {
                        // The default of -1 means a missing extra fails the postId > -1 test and
                        // no load starts.
                        long postId = intent.getLongExtra("EXTRA_POST_SAVE", -1L);
                        if (postId > -1L) {
                            PostLoader.load(postId, new ResultCallback<Post>() {
                                @Override
                                public void onResult(ApiError error, Post post) {
                                    Logger2.trace();
                                    if (error != null) {
                                        return;
                                    }
                                    // Sets currentPost only on success; on error the previous post
                                    // stays, and with it what the list getters return.
                                    GroupMapFragment.this.currentPost = post;
                                }
                            });
                        }
                    }
                } else {
                    // Removes by index and steps back, so the element that shifts into slot i is
                    // tested too. For [image, image, video], both images are removed and i ends
                    // pointing at the video.
                    for (int i = 0; i < pendingAttachments.size(); i++) {
                        if (pendingAttachments.get(i) instanceof ImageAttachment) {
                            pendingAttachments.remove(i);
                            i--;
                        }
                    }
                    ArrayList<File> files = new ArrayList<>();
                    for (String path : intent.getStringArrayExtra("EXTRA_MULTI_MEDIA_PATH")) {
                        files.add(new File(path));
                    }
                    // Loads asynchronously; on error it returns after the old images were already
                    // removed, so no images stay pending.
                    AttachmentLoader.load(files.toArray(new File[0]), new AttachmentListCallback() {
                        @Override
                        public void onResult(ApiError error, ArrayList<Attachment> loaded) {
                            if (error != null) {
                                return;
                            }
                            for (Attachment attachment : loaded) {
                                if (attachment instanceof ImageAttachment) {
                                    GroupMapFragment.this.pendingAttachments.add(attachment);
                                }
                            }
                            // Sends only after the new images are in the list, so the send sees
                            // the updated set.
                            GroupMapFragment.this.sendPendingPhotos();
                        }
                    });
                }
            } else {
                // Request code 1 takes this branch, which does for videos what the request-code-2
                // branch does for images.
                for (int i = 0; i < pendingAttachments.size(); i++) {
                    if (pendingAttachments.get(i) instanceof VideoAttachment) {
                        pendingAttachments.remove(i);
                        i--;
                    }
                }
                ArrayList<File> files = new ArrayList<>();
                for (String path : intent.getStringArrayExtra("EXTRA_MULTI_MEDIA_PATH")) {
                    files.add(new File(path));
                }
                // Only VideoAttachment results are kept; any other type returned by the loader is
                // dropped.
                AttachmentLoader.load(files.toArray(new File[0]), new AttachmentListCallback() {
                    @Override
                    public void onResult(ApiError error, ArrayList<Attachment> loaded) {
                        if (error != null) {
                            return;
                        }
                        for (Attachment attachment : loaded) {
                            if (attachment instanceof VideoAttachment) {
                                GroupMapFragment.this.pendingAttachments.add(attachment);
                            }
                        }
                        GroupMapFragment.this.sendPendingPhotos();
                    }
                });
            }
        }
    }

    @Override
    public void onRefreshRequested() {
        // Passes true to refresh for every refresh request.
        refresh(true);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Created before any view exists, using the activity's context, which requireContext
        // demands be attached.
        bottomSheetController = new ScreenScaler(requireContext(), 1080, 1920, 0);
        // "vibrator" is the value of Context.VIBRATOR_SERVICE, so the cast to Vibrator holds.
        vibrator = (Vibrator) requireActivity().getSystemService("vibrator");
        pinClusterManager = new PinClusterManager();
        pinClusterManager.setClusterRadius(20.0F);
        pinClusterManager.setListener(circleListener);
        // Gets selectedAttachment as it stands at this point.
        chatPanelAdapter = new PinManager(selectedAttachment);
        savedState = bundle;
        // Built last, with the member cluster listener; zoomToDrawing relies on it being set.
        groupTracker = new FeatureSelection(memberClusterListener);
    }
}
