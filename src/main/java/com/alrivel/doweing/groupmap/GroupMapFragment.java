/*
 * Declares the state of a BaseFragment subclass without adding any methods. Each instance gets
 * references to shared singletons, keyed maps and lists of model objects, cluster and overlay
 * caches, two idle threads, boolean flags, nullable pending ids, and view, panel and controller
 * fields that start null. Fields without an access modifier are package-private, so other classes
 * in this package can read and change them directly. That shared state has no synchronization in
 * the declarations.
 */
package com.alrivel.doweing.groupmap;

import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.overlay.CameraPosition;
import com.zenlavik.fnmapkit.overlay.GeoPolyline;
import com.zenlavik.fnmapkit.overlay.MapOverlay;
import com.alrivel.doweing.files.GroupFileManager;
import com.alrivel.doweing.fragment.group.DrawingController;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupClusterSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.PinManager;
import com.alrivel.doweing.fragment.group.cluster.ClusterMember;
import com.alrivel.doweing.fragment.group.cluster.ClusterSet;
import com.alrivel.doweing.fragment.group.pin.PinItem;
import com.alrivel.doweing.fragment.group.pin.PinListController;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.manager.AudioController;
import com.alrivel.doweing.manager.SettingsStore;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.GroupSetting;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.ui.BaseFragment;
import com.alrivel.doweing.ui.pin.editor.GroupDownloader;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.widget.BadgeView;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.FNCropTextView;
import com.alrivel.doweing.widget.FNUnreadImageView;
import com.alrivel.doweing.widget.KeyedCache;
import com.alrivel.doweing.widget.ScreenScaler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class GroupMapFragment extends BaseFragment {
    /**
     * Taken from the class object when the class initializes, so the tag follows the class's
     * simple name.
     */
    static final String TAG = GroupMapFragment.class.getSimpleName();

    /**
     * Each getInstance call runs during field initialization, before any constructor body, so
     * every fragment instance keeps whatever object the singleton returned at that moment.
     */
    private RealtimeManager dataManager = RealtimeManager.getInstance();
    private SettingsStore cacheManager = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader imageLoader = ImageLoader.getInstance();
    private GroupViewFactory viewManager = GroupViewFactory.getInstance();
    private NotificationManager notificationManager = NotificationManager.getInstance();
    private AudioController messageManager = AudioController.getInstance();
    GroupFileManager fileManager = GroupFileManager.getInstance();

    /**
     * Keys are boxed Long ids, and a put with an existing key replaces the earlier value instead
     * of adding a second entry.
     */
    HashMap<Long, GroupMember> memberMap = new HashMap<>();

    /**
     * LinkedHashMap keeps insertion order, so iterating pins yields them in the order they were
     * first put. The HashMaps beside it give no order guarantee.
     */
    LinkedHashMap<Long, Pin> pinMap = new LinkedHashMap<>();
    HashMap<Long, Chat> chatMap = new HashMap<>();
    private HashMap<Long, Chat> attachmentMap = new HashMap<>();
    /**
     * Insertion-ordered like pinMap: re-putting an existing key keeps its original position, while
     * removing and re-adding moves it to the end.
     */
    LinkedHashMap<Long, Drawing> drawingMap = new LinkedHashMap<>();

    LinkedHashMap<Long, Route> routeMap = new LinkedHashMap<>();
    HashMap<Long, Post> mediaMap = new HashMap<>();
    /**
     * Unlike the keyed maps, these lists accept duplicates and keep index order, so the same route
     * can appear twice.
     */
    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList = new ArrayList<>();
    private ArrayList<Attachment> locationList = new ArrayList<>();

    /**
     * Starts empty, and the same Long-keyed replace-on-put rule applies as for memberMap.
     */
    HashMap<Long, Pin> checkInReceiverPins = new HashMap<>();

    private HashMap<Long, ClusterMember> memberMarkers = new HashMap<>();
    private HashMap<Long, ClusterMember> lastMemberClusters = new HashMap<>();
    private HashMap<Long, ClusterMember> clusterCache = new HashMap<>();
    private HashMap<Long, MapOverlay> drawingOverlays = new HashMap<>();
    /**
     * Uses the project's KeyedCache rather than HashMap, unlike the other overlay and marker maps
     * here.
     */
    private KeyedCache<Long, GeoPolyline> clusterOverlays = new KeyedCache<>();
    private HashMap<Long, MemberLocation> memberLocations = new HashMap<>();

    /**
     * Both threads are built without a Runnable, so starting one runs an empty run method and ends
     * at once. A Thread object can be started only once; a second start throws
     * IllegalThreadStateException.
     */
    private Thread clusterThread = new Thread();
    private Thread memberThread = new Thread();

    /**
     * Two separate PinItem lists, both empty at construction.
     */
    private ArrayList<PinItem> pendingTasks = new ArrayList<>();
    private ArrayList<PinItem> finishedTasks = new ArrayList<>();

    private boolean isAnimatingCamera = false;
    /**
     * Starts at 1, while the other int field starts at 0.
     */
    int backState = 1;

    private boolean isPaused = false;
    private boolean isFirstLoad = true;
    private boolean isMapLoaded = false;
    private boolean isEditing = false;
    boolean isChatOpen = false;
    boolean isMediaOpen = false;
    private boolean isTracking = false;
    /**
     * Boxed Longs use null for "none pending". Unboxing a null one into a long throws
     * NullPointerException, so a null check must come first.
     */
    private Long pendingPinId = null;
    private Long pendingChatId = null;
    private Long pendingRouteId = null;
    private GroupSetting groupSetting = null;
    /**
     * Starts at zero.
     */
    private int unreadCount = 0;
    private boolean isLocating = false;

    /**
     * Like the other view fields below, this stays null until assigned, so dereferencing it before
     * then throws NullPointerException.
     */
    private ImageView imgPosition;
    private ImageView bottomImage;
    private ImageView headerImage;
    private FrameLayout flPosition;

    private FrameLayout flMapSwitch;
    private FrameLayout chatLayer;
    private FrameLayout autoTrackingFrame;
    private FrameLayout routeLayer;
    private FrameLayout bottomOverlay;
    private FrameLayout drawerContainer;
    private FrameLayout cameraOverlay;
    private FrameLayout calloutLayer;
    private FrameLayout chatPanelLayout;
    private FrameLayout chatContainer;

    DrawerView drawerView;
    private RelativeLayout mainView;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout bottomBar;
    private TextView titleText;

    private GroupPinSlidingUpPanel pinPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    private GroupClusterSlidingUpPanel clusterPanel;
    GroupBottomChatPanel chatPanel;

    private View rootView;
    private View overlayView;

    MapController mapController;
    /**
     * Plain Bundle reference, null by default.
     */
    private Bundle savedState;

    private PinManager chatPanelAdapter;
    private Group2 clusterSetItem;
    private Pin selectedPin;
    private Post currentPost;
    User currentUser;
    private Route currentRoute;

    /**
     * Package-private and null at construction, so code in the package must handle a missing
     * group.
     */
    Group2 currentGroup;

    private GroupDialogView activeMemberPanel;
    private GroupDialogView activePinPanel;
    private GroupDialogView speedCamPanel;
    FNCropTextView chatNewMsgText;

    private FNUnreadImageView unreadImage;
    private CreateTrackingView createTrackingView;
    private Attachment currentVoice;
    BadgeView dialog;

    /**
     * Second MapController field beside mapController; both are null at construction.
     */
    private MapController backgroundMap;

    private CreateRouteView createRouteView;

    GroupDownloader downloader;

    private ScreenScaler bottomSheetController;

    private PinListController pinListController;
    FeatureSelection groupTracker;

    /**
     * Two FNMapView references, both null until set.
     */
    private FNMapView mapView;
    private FNMapView secondaryMapView;

    private DrawingController clusterAdapter;

    /**
     * Unlike every other collection field, this list has no initializer and is null, so adding to
     * it before assignment throws NullPointerException.
     */
    private ArrayList<Pin> pinList;

    /**
     * Without an initializer this flag starts false, as does chatOpenPending.
     */
    private boolean hidePending;
    private BadgeView popupDialog;
    private Vibrator vibrator;
    private MapOverlay polylineShape;
    private String curAddress;
    /**
     * Null until a camera position is stored, so readers must handle the null case.
     */
    private CameraPosition lastCameraPosition;
    private boolean chatOpenPending;

    ClusterMember selectedCluster;
    /**
     * Separate ClusterSet fields for members and pins, both null at construction.
     */
    private ClusterSet memberClusterSet;
    private ClusterSet pinClusterSet;

    private GroupLocationSearchView locationSearchView;

    private GroupCardView cardView;
}
