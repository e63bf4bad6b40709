/*
 * Holds the state of a group map screen built on BaseFragment. This includes view references for
 * the map, bars and sliding panels, and two map views with two map controllers. It also keeps
 * helper instances fetched through getInstance, id-keyed tables of members, pins, chats, drawings,
 * routes and posts, marker and overlay tables, two thread references, and flags and pending ids.
 * The class body has only field declarations, so each value below is its state right after
 * construction.
 */
package com.alrivel.doweing.group.map;

import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.overlay.GeoPolyline;
import com.zenlavik.fnmapkit.overlay.MapOverlay;
import com.zenlavik.fnmapkit.overlay.OverlayItem;
import com.alrivel.doweing.cache.DataCache;
import com.alrivel.doweing.cache.SettingsStore;
import com.alrivel.doweing.fragment.group.DrawingController;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupClusterSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPostSlidingUpPanel;
import com.alrivel.doweing.fragment.group.PinManager;
import com.alrivel.doweing.fragment.group.helper.GroupPanelHelper;
import com.alrivel.doweing.fragment.group.marker.ClusterMember;
import com.alrivel.doweing.fragment.group.marker.MarkerOverlay;
import com.alrivel.doweing.fragment.group.pin.PinItem;
import com.alrivel.doweing.fragment.group.pin.PinItemController;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Channel;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.GroupInfo;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.ui.BaseFragment;
import com.alrivel.doweing.actionbar.BulletinBoardBar;
import com.alrivel.doweing.ui.bulletin.list.BulletinAdapter;
import com.alrivel.doweing.ui.page.detail.DetailController;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.voice.GroupFileManager;
import com.alrivel.doweing.widget.BadgeView;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.FNCropTextView;
import com.alrivel.doweing.widget.FNUnreadImageView;
import com.alrivel.doweing.widget.KeyedCache;
import com.alrivel.doweing.widget.ScreenScaler;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Map screen of a group: shows its members, pins, routes, drawings, posts and chat panels.
 */
public class GroupMapFragment extends BaseFragment {
    /**
     * getSimpleName yields the bare class name without the package, so the tag follows the class
     * if it is renamed.
     */
    static final String TAG = GroupMapFragment.class.getSimpleName();
    private ImageView positionIcon;
    private FrameLayout bottomLayout;
    private FrameLayout bottomFrame;
    private FrameLayout routeContainer;
    private FrameLayout bottomContainer;
    private FrameLayout cameraFrame;
    private OverlayItem overlayItem;
    private FrameLayout chatLayout;
    /**
     * Package-private, like group, groupInfo, mapController and the id tables, so other classes in
     * this package can read and replace them directly.
     */
    ClusterMember groupMarkerHolder;
    private FrameLayout audioGuideLayout;
    private FrameLayout audioGuideLayout2;
    private Route currentRoute;
    private FrameLayout checkInLayout;
    private MarkerOverlay locationOverlay;
    private FrameLayout autoTrackingLayout;
    private MarkerOverlay trackingOverlay;
    private FNUnreadImageView unreadImage;
    private Vibrator vibrator;
    private TextView statusText;
    private FeatureSelection featureSelection;
    private PinManager pinManager;
    private DrawingController drawingController;
    private View rootLayout;
    DetailController detailController;
    private View emergencyCallView;
    private MapOverlay selectedOverlay;
    DrawerView drawerView;
    private Bundle savedState;
    BadgeView badgeView;
    GroupPanelHelper groupPanelHelper;
    private CreateRouteView createRouteView;
    /**
     * Starts false, and so does isTrackingVisible; each flag sits next to the creation view it is
     * declared with.
     */
    private boolean isRouteVisible;
    private CreateTrackingView createTrackingView;
    private boolean isTrackingVisible;
    private BulletinBoardBar bulletinBoardBar;
    private BulletinAdapter bulletinAdapter;
    private BadgeView dialogView;
    /**
     * Starts false, as does clusterPanelPending below.
     */
    private boolean mediaPanelPending;
    private GroupDialogView audioGuidePanel;
    private boolean clusterPanelPending;
    private String memberRouteTitle;
    private GroupDialogView activeDialog;
    private GroupDialogView chatView;
    private GroupLocationSearchView locationSearchView;
    private GroupCardView clusterDetailView;
    Group group;
    GroupInfo groupInfo;
    private PinItemController pinItemController;
    private ScreenScaler infoWindow;
    private RelativeLayout mapContainer;
    private FNMapView mapView;
    private Pin groupPinItem;
    /**
     * A second map view and, further down, a second MapController (mapLayer2), both unset until
     * assigned.
     */
    private FNMapView hiddenMapView;
    private Post selectedPost;
    private GroupPinSlidingUpPanel pinPanel;
    private Post pendingPost;
    GroupMediaSlidingUpPanel mediaPanel;
    private ArrayList<Pin> activeItems;
    private GroupClusterSlidingUpPanel clusterPanel;
    GroupBottomChatPanel chatPanel;
    private GroupPostSlidingUpPanel postPanel;
    private RelativeLayout topBar;
    private Attachment currentAttachment;
    private RelativeLayout bottomBar;
    FNCropTextView chatBadge;
    MapController mapController;
    private ImageView headerImageView;
    private MapController mapLayer2;
    /**
     * Each helper is fetched by getInstance when the field initializers run, before the
     * constructor body. None of them is looked up again later, so every method of the fragment
     * works against the object obtained at construction.
     */
    private RealtimeManager groupManager = RealtimeManager.getInstance();
    private DataCache dataCache = DataCache.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader appUtils = ImageLoader.getInstance();
    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();
    private NotificationManager notificationManager = NotificationManager.getInstance();
    private SettingsStore settingsStore = SettingsStore.getInstance();
    GroupFileManager fileManager = GroupFileManager.getInstance();

    // server data caches
    HashMap<Long, GroupMember> membersById = new HashMap<>();
    /**
     * Like the other HashMap tables here, this table keeps one value per id, so putting an id that
     * is already present replaces the earlier entry instead of adding a second one.
     */
    HashMap<Long, Pin> pinsById = new HashMap<>();
    HashMap<Long, Chat> chatsById = new HashMap<>();
    /**
     * Private, unlike chatsById on the previous line, although both map ids to Chat.
     */
    private HashMap<Long, Chat> bulletinMap = new HashMap<>();
    HashMap<Long, Drawing> drawingsById = new HashMap<>();
    HashMap<Long, Route> routesById = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();
    /**
     * These two lists sit alongside routesById and drawingsById. A list keeps insertion order and
     * can hold the same object twice, while the maps hold at most one entry per id.
     */
    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList = new ArrayList<>();
    private ArrayList<Attachment> attachments = new ArrayList<>();
    HashMap<Long, Pin> trackingMarkerMap = new HashMap<>();

    // markers and overlays
    private HashMap<Long, ClusterMember> groupMarkersById = new HashMap<>();
    /**
     * Marker tables for group, cluster and media markers are kept separately, each keyed by Long
     * id, so one id can have an entry in more than one of them.
     */
    private HashMap<Long, ClusterMember> clusterMarkers = new HashMap<>();
    private HashMap<Long, ClusterMember> mediaMarkers = new HashMap<>();
    private HashMap<Long, MapOverlay> drawingOverlays = new HashMap<>();
    /**
     * Polylines are held in the project's KeyedCache rather than a HashMap, keyed by the same Long
     * ids.
     */
    private KeyedCache<Long, GeoPolyline> cachedLayers = new KeyedCache<>();
    private HashMap<Long, MemberLocation> memberLocations = new HashMap<>();

    // loading threads
    private Thread loadThread = new Thread();
    /**
     * Both threads are created with no Runnable. Starting one runs Thread's empty run and ends at
     * once, and the fields are non-null from construction.
     */
    private Thread memberClusterThread = new Thread();

    private ArrayList<PinItem> groupPanelItems = new ArrayList<>();
    private ArrayList<PinItem> memberItems = new ArrayList<>();
    /**
     * Starts false, so whatever depends on it behaves as if no date filter is applied until the
     * flag is set.
     */
    private boolean dateFilterEnabled = false;
    /**
     * Starts at 1 instead of 0 and is package-private.
     */
    int modeFlags = 1;
    private boolean isLoaded = false;
    /**
     * firstLayout is the only flag here that starts true.
     */
    private boolean firstLayout = true;
    private boolean isDragging = false;
    private boolean isAnimating = false;
    boolean showRoutePoints = false;
    boolean showRouteDrawings = false;
    private boolean cameraAnimating = false;
    private boolean blinkOn = false;
    /**
     * These are boxed Long values, so null means that no id has been set, which stays distinct
     * from an id of 0. Reading one into a primitive long while it is still null throws
     * NullPointerException.
     */
    private Long initialChatId = null;
    private Long initialPostId = null;
    private Long pendingPinId = null;
    private Long initialRouteId = null;
    /**
     * Null until a channel is chosen.
     */
    private Channel selectedChannel = null;
    /**
     * Starts false.
     */
    private boolean pendingRefresh = false;
}
