/*
 * Holds the state and listeners of a group map screen. Data callbacks receive lists of members,
 * chats, pins, routes, drawings and posts and hand them to refresh methods. Map, camera, marker
 * and cluster listeners show, hide and collapse the sliding panels and overlays. Each data
 * callback does nothing unless isAdded() is true, and refreshes only when its error is null. Some
 * callbacks then reapply a filter, or look up a pending id in the matching per-id map and focus
 * that item. The modeFlags bit field is shared by these listeners: bit 1 gates pin creation and
 * cluster taps, bit 2 is read when the camera starts moving, and 0x10 marks a camera move in
 * progress.
 */
package com.alrivel.doweing.group.map;

import android.view.View;
import android.os.Vibrator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.clustering.Cluster;
import com.zenlavik.fnmapkit.clustering.ClusterManager;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.Marker;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.audio.listener.DisplayRecord;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.GroupAddDialog;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupClusterSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPostSlidingUpPanel;
import com.alrivel.doweing.fragment.group.adapter.FilterItem;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.group.BaseFragment;
import com.alrivel.doweing.group.bulletin.BulletinAdapter;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.TrackPoint;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.ChatCallback;
import com.alrivel.doweing.model.callback.DrawingCallback;
import com.alrivel.doweing.model.callback.GroupInfoUpdater;
import com.alrivel.doweing.model.callback.MemberCallback;
import com.alrivel.doweing.model.callback.PinCallback;
import com.alrivel.doweing.model.callback.PostCallback;
import com.alrivel.doweing.model.callback.RouteCallback;
import com.alrivel.doweing.model.GroupRole;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.util.ConsoleLog;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;
import java.util.ArrayList;
import java.util.HashMap;

public class GroupMapFragment extends BaseFragment {
    static final String TAG=GroupMapFragment.class.getSimpleName();

    ///////////////////////////////////////////////////////////////////////
    //  UI ITEMS
    ///////////////////////////////////////////////////////////////////////
    private RelativeLayout topBar;
    /**
     * The pin, route and drawing callbacks check this for null before consuming their pending id,
     * so while it is null those ids stay set for a later callback.
     */
    MapController mapController;
    private FrameLayout bottomLayout;

    private FrameLayout routeContainer;
    private FrameLayout bottomContainer;

    private FrameLayout chatLayout;
    GroupBottomChatPanel chatPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    private GroupPinSlidingUpPanel pinPanel;
    private GroupClusterSlidingUpPanel clusterPanel;
    private GroupPostSlidingUpPanel postPanel;
    private GroupDialogView audioGuidePanel;

    private CreateTrackingView createTrackingView;
    private CreateRouteView createRouteView;

    private GroupLocationSearchView locationSearchView;


    private Vibrator vibrator;

    private ClusterPinsView locationOverlay;
    private ClusterPinsView trackingOverlay;

    /**
     * Replaced by a new ClusterMember at the long-pressed position just before refreshClusters()
     * and showNewPinMarker() run.
     */
    ClusterMember groupMarkerHolder;
    private BulletinAdapter alertHandler;

    ///////////////////////////////////////////////////////////////////////
    //  DATA OBJECTS
    ///////////////////////////////////////////////////////////////////////
    private RealtimeManager groupManager=RealtimeManager.getInstance();
    private SettingsStore dataCache= SettingsStore.getInstance();
    private LocationTracker gpsManager=LocationTracker.getInstance();
    ImageLoader appUtils=ImageLoader.getInstance();
    private GroupViewFactory viewFactory =GroupViewFactory.getInstance();
    private NotificationManager notificationManager=NotificationManager.getInstance();

    User currentUser;
    /**
     * Its role is read on every long click that passes the bit 1 check, so it must be set before
     * such a click arrives.
     */
    Group2 currentUser2;

    /**
     * Each map is keyed by item id. The pin, route, drawing and post callbacks scan these values
     * to resolve pending ids, and the cluster panel receives the members' values.
     */
    HashMap<Long, GroupMember> membersById =new HashMap<Long, GroupMember>();
    HashMap<Long, Pin> pinsById =new HashMap<Long, Pin>();
    HashMap<Long, Drawing> drawingsById =new HashMap<Long, Drawing>();
    HashMap<Long, Route> routesById2 =new HashMap<Long, Route>();
    HashMap<Long, Post> postsById =new HashMap<Long, Post>();

    private PinManager groupPanelState;
    /**
     * Grows by addAll on each further-results callback and is not cleared anywhere in this code,
     * so repeated deliveries accumulate.
     */
    ArrayList<Route> routeList=new ArrayList<Route>();
    ArrayList<Drawing> drawingList=new ArrayList<Drawing>();

    private Post selectedPost;

    private boolean isLoaded=false;
    /**
     * Starts with bit 1 set, so long-click pin creation and cluster taps are enabled from the
     * start.
     */
    int modeFlags = 1;
    /**
     * When true, every camera idle calls applyFilter(15), so the filter follows the visible area.
     */
    private boolean dateFilterEnabled = false;

    private boolean isRefreshing=false;

    boolean showRoutePoints=false;
    private boolean showRouteDrawings=false;
    /**
     * While either flag is set, a map tap leaves that panel open and skips resetMapFocus().
     */
    private boolean mediaPanelPending;
    private boolean clusterPanelPending;

    boolean isDragging = false;
    /**
     * Pending ids are set outside this code. Each is cleared only when a matching item arrives in
     * its callback, so a missing id stays pending for the next delivery.
     */
    private Long pendingPinId=null;
    private Long initialChatId=null;
    private Long initialPostId=null;
    private Long initialRouteId=null;
    private Group currentTracking=null;
    /**
     * Adds the search text to the media panel as a new FilterItem, then reapplies the filter.
     */
    private GroupAddDialog.TextSearchListener messageCallback=new GroupAddDialog.TextSearchListener() {
        @Override
        public void onTextSearch(String text) {
            Logger2.trace();
            if (!isAdded()) return;
            mediaPanel.addFilter(new FilterItem(text,true,true));
            // 15 combines the bits 1, 2, 4 and 8 that the pin, route, drawing and post callbacks
            // pass one at a time.
            applyFilter(15);
        }
    };

    private MemberCallback<Group2, GroupMember> mediaListener=new MemberCallback<Group2, GroupMember>() {
        @Override
        public void onResult(ApiError error, Group2 mapView, ArrayList<GroupMember> members) {
            Logger2.trace();
            if(!isAdded()) return;
            if(error==null) {
                refreshMembersView(members);
            }
        }
    };

    private ChatCallback<Group2> memberListener=new ChatCallback<Group2>() {
        @Override
        public void onResult(ApiError error, Group2 mapView, ArrayList<Chat> chats) {
            Logger2.trace();
            if(!isAdded()) return;
            if(error==null) {
                refreshChatsView(chats);
            }
        }
    };

    private ChatCallback<Group2> memberUpdateListener=new ChatCallback<Group2>() {
        @Override
        public void onResult(ApiError error, Group2 mapView, ArrayList<Chat> chats) {
            Logger2.trace();
            if(!isAdded()) return;
            if(error==null) {
                refreshBulletinView(chats);
            }
        }
    };

    private PinCallback<Group2> pinListener2=new PinCallback<Group2>() {
        @Override
        public void onResult(ApiError error, Group2 mapView, ArrayList<Pin> pins) {
            Logger2.trace();
            if(!isAdded()) return;

            if(error==null) {
                refreshPinsView(pins);
            }

            // The filter is reapplied even when error is non-null, as long as isRefreshing is set.
            if(isRefreshing) {
                applyFilter(1);
            }

            // Example: with pendingPinId 42 and a pin of id 42 in pinsById, the id is cleared and
            // that pin is shown with its panel collapsed. If no pin matches, the id stays set.
            if(pendingPinId!=null && mapController!=null) {
                for(Pin pin : pinsById.values()) {
                    if(pin.getId()==pendingPinId.longValue()) {
                        // The id is cleared before setPinVisibility runs, so the pin is focused
                        // once even if another callback follows.
                        pendingPinId=null;
                        setPinVisibility(pin,false,SlidingPanelLayout.PanelState.COLLAPSED,true);
                        break;
                    }
                }
            }
        }
    };

    private RouteCallback<Group2> groupListener=new RouteCallback<Group2>() {
        @Override
        public void onResult(ApiError error, Group2 mapView, ArrayList<Route> trackings) {
            Logger2.trace();
            if(!isAdded()) return;
            if(error==null) {
                refreshRoutesView(trackings);
            }

            // Reapplies with bit 2 while isDragging is set, whatever the error.
            if(isDragging) {
                applyFilter(2);
            }

            // initialChatId is matched against route ids here. A match zooms the map to that
            // route.
            if(initialChatId!=null && mapController!=null) {
                for(Route tracking : routesById2.values()) {
                    if(tracking.getId()==initialChatId.longValue()) {
                        initialChatId=null;
                        zoomToRoute(tracking);
                        break;
                    }
                }
            }
        }
    };

    private DrawingCallback<Group2> routeListener =new DrawingCallback<Group2>() {
        @Override
        public void onResult(ApiError error, Group2 mapView, ArrayList<Drawing> routes) {
            Logger2.trace();
            if(!isAdded()) return;
            if(error==null) {
                refreshDrawingsView(routes);
            }

            // Reapplies with bit 4 while showRoutePoints is set.
            if(showRoutePoints) {
                applyFilter(4);
            }

            // initialPostId is matched against drawing ids, and a match zooms to that drawing.
            if(initialPostId!=null && mapController!=null) {
                for(Drawing route : drawingsById.values()) {
                    if(route.getId()==initialPostId.longValue()) {
                        initialPostId=null;
                        zoomToDrawing(route);
                        break;
                    }
                }
            }
        }
    };

    private PostCallback<Group2> trackingListener =new PostCallback<Group2>() {
        @Override
        public void onResult(ApiError error, Group2 mapView, ArrayList<Post> locations) {
            Logger2.trace();
            if(!isAdded()) return;
            if(error==null) {
                refreshPostsView(mapView,locations);
            }

            // Reapplies with bit 8 while showRouteDrawings is set.
            if(showRouteDrawings) {
                applyFilter(8);
            }

            // Unlike the other pending lookups, this one does not check mapController before
            // showing the post.
            if(initialRouteId!=null) {
                for(Post tracking : postsById.values()) {
                    if(tracking.getId()==initialRouteId.longValue()) {
                        initialRouteId=null;
                        showPostOnMap(tracking, true);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Refreshes pins only. It applies no filter and resolves no pending id.
     */
    private PinCallback<Group2> pinUpdateListener=new PinCallback<Group2>() {
        @Override
        public void onResult(ApiError error, Group2 mapView, ArrayList<Pin> pins) {
            Logger2.trace();
            if(!isAdded()) return;
            if(error==null) {
                refreshPinsView(pins);
            }
        }
    };

    private RouteCallback<Group2> memberAddListener=new RouteCallback<Group2>() {
        @Override
        public void onResult(ApiError error, Group2 mapView, ArrayList<Route> moreGroups) {
            Logger2.trace();
            if(!isAdded()) return;
            if(error==null) {
                // The new page is appended to routeList before the search view is refreshed with
                // just that page.
                routeList.addAll(moreGroups);
                refreshSearchRoutes(moreGroups);
            }
        }
    };

    private DrawingCallback<Group2> drawingCallback =new DrawingCallback<Group2>() {
        @Override
        public void onResult(ApiError error, Group2 mapView, ArrayList<Drawing> moreGroups) {
            Logger2.trace();
            if(!isAdded()) return;
            if(error==null) {
                // Appends the new page to drawingList, then passes only the new page to the search
                // refresh.
                drawingList.addAll(moreGroups);
                refreshSearchDrawings(moreGroups);
            }
        }
    };

    private PostCallback<Group2> locationUpdateListener=new PostCallback<Group2>() {
        @Override
        public void onResult(ApiError error, Group2 mapView, ArrayList<Post> locations) {
            Logger2.trace();
            if(!isAdded()) return;
            if(error==null) {
                refreshPostsView(mapView,locations);
            }
        }
    };

    private GroupInfoUpdater<User> userListener=new GroupInfoUpdater<User>() {
        @Override
        public void onResult(ApiError error, User user, ArrayList<Group> groups) {
            Logger2.trace();
            if(!isAdded()) return;
            if(error==null) {
                // Stores the first group that is both a Group2 and active, then stops. If none
                // qualifies, currentTracking keeps its previous value.
                for(Group from : groups) {
                    if(from instanceof Group2 && ((Group2) from).isActive()) {
                        currentTracking =from;
                        return;
                    }
                }
            }
        }
    };

    private DisplayRecord trackingListener2=new DisplayRecord() {
        @Override
        public void onDurationUpdate(long duration) {
            // Forwards every duration update, whatever the tracking state.
            createTrackingView.setDuration(duration);
        }

        @Override
        public void onLocationUpdate(TrackPoint point, float distance, long time) {
            // Points are drawn only while the tracking state is 1, so updates in any other state
            // are dropped, along with null points.
            if(point!=null && createTrackingView.getTrackingState()==1) {
                createTrackingView.addPoint(false, new LatLng(point.getLatitude(), point.getLongitude()));
                createTrackingView.setSpeed(point.getSpeed());
                createTrackingView.setDistance(distance);
            }
        }
    };

    private MapController.OnMapClickListener mapClickListener=new MapController.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            Logger2.trace();
            ConsoleLog.debug(TAG, "onMapClick: " + latLng);
            // Example: with only mediaPanelPending set, the focus is kept and the media panel
            // stays open, but the cluster panel is still hidden.
            if(!mediaPanelPending && !clusterPanelPending) {
                resetMapFocus();
            }
            if(!mediaPanelPending) {
                mediaPanel.hide();
            }
            if(!clusterPanelPending) {
                clusterPanel.hide();
            }
            pinPanel.hide();
            // A tap first collapses an expanded chat panel. Only a tap on an already collapsed
            // panel hides it and refreshes the controls.
            if(chatPanel.isExpanded()) {
                chatPanel.collapse();
            } else {
                chatPanel.hide();
                updateControls();
            }
            postPanel.hide();
            closePopups();
        }
    };

    private MapController.OnMapLongClickListener mapLongClickListener=new MapController.OnMapLongClickListener() {
        @Override
        public void onMapLongClick(LatLng latLng) {
            Logger2.trace();
            // Returns quietly while bit 1 of modeFlags is clear.
            if((modeFlags & 1) != 1) return;
            //  Only owners and administrators may place new pins
            GroupRole role=currentUser2.getRole();
            if(role != GroupRole.OWNER && role != GroupRole.ADMINISTRATOR) return;
            // Without locationOverlay nothing happens, not even the vibration.
            if(locationOverlay!=null) {
                closePopups();
                clearSelection();
                groupMarkerHolder=new ClusterMember(latLng);
                refreshClusters();
                showNewPinMarker();
                openPinEditor(latLng);
                // Vibrates for 30 milliseconds, after the new-pin marker and editor have been set
                // up.
                vibrator.vibrate(30L);
            }
        }
    };

    private MapController.OnCameraMoveStartedListener cameraMoveStartedListener=new MapController.OnCameraMoveStartedListener() {
        @Override
        public void onCameraMoveStarted(int reason) {
            Logger2.trace();
            // Only reason 1 stops following, sets the moving bit and turns off follow-location.
            // For any other reason the method returns while isAnimating() is true.
            if(reason == 1) {
                stopFollowing();
                //  0x10 stays set while the camera is moving, cleared again on idle
                modeFlags = modeFlags | 0x10;
                updateControls();
                if(mapController!=null) {
                    mapController.setFollowLocation(false);
                }
            } else if(isAnimating()) {
                return;
            }
            // The bottom layout is shown only when isLoaded is false and bit 2 of modeFlags is
            // clear.
            if(!isLoaded && (modeFlags & 2) != 2) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private MapController.OnCameraIdleListener cameraIdleListener=new MapController.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
            Logger2.trace();
            // Clusters are rebuilt on every idle. Then the moving bit set by
            // cameraMoveStartedListener is cleared.
            refreshClusters();
            modeFlags = modeFlags & ~0x10;
            // Controls are refreshed only after programmatic animations finish, so
            // updateControls() is not run mid-animation.
            if(!isAnimating()) {
                updateControls();
            }
            if(dateFilterEnabled) {
                applyFilter(15);
            }
        }
    };

    private MapController.OnMarkerClickListener markerClickListener=new MapController.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // The tracking overlay is asked only if locationOverlay is null or did not consume the
            // click. The result is false when neither takes it.
            return locationOverlay!=null && locationOverlay.onMarkerClick(marker) || trackingOverlay!=null && trackingOverlay.onMarkerClick(marker);
        }
    };

    private ClusterManager.OnClusterClickListener<ClusterMember> clusterClickListener=new ClusterManager.OnClusterClickListener<ClusterMember>() {
        @Override
        public boolean onClusterClick(Cluster<ClusterMember> cluster) {
            ConsoleLog.debug(TAG, "onClusterClick: " + cluster);
            // Returns true even while bit 1 is clear, so the tap counts as handled without any
            // action.
            if((modeFlags & 1) != 1) return true;
            clearSelection();
            ArrayList<Pin> pins=new ArrayList<>();
            // Cluster items with no pin, such as member items, are skipped.
            for(ClusterMember item : cluster.getItems()) {
                if(item.getPin()!=null) {
                    pins.add(item.getPin());
                }
            }
            // An all-member cluster leaves the cluster panel closed, but the other panels below
            // are still collapsed or hidden.
            if(pins.size() > 0) {
                clusterPanel.setData(currentUser2, currentUser, pins, membersById.values());
                clusterPanel.show();
            }
            chatPanel.collapse();
            mediaPanel.hide();
            pinPanel.hide();
            postPanel.hide();
            return true;
        }
    };

    private ClusterManager.OnClusterItemClickListener<ClusterMember> clusterItemClickListener=new ClusterManager.OnClusterItemClickListener<ClusterMember>() {
        @Override
        public boolean onClusterItemClick(ClusterMember item) {
            ConsoleLog.debug(TAG, "onClusterItemClick: " + item);
            if((modeFlags & 1) != 1) return true;
            // Member items select the member, and pin items show the pin with its panel collapsed.
            // Any other type is ignored, but the click is still reported as handled.
            switch(item.type) {
                case TYPE_MEMBER:
                    selectMember(item.member, false, true);
                    break;
                case TYPE_PIN:
                    setPinVisibility(item.getPin(), false, SlidingPanelLayout.PanelState.COLLAPSED, true);
                    break;
                default:
                    break;
            }
            return true;
        }
    };
}
