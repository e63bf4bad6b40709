package com.alrivel.doweing.fragment.group;

import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.CameraPosition;
import com.zenlavik.fnmapkit.model.GeoPolyline;
import com.zenlavik.fnmapkit.model.MapOverlay;
import com.alrivel.doweing.audio.AudioController;
import com.alrivel.doweing.audio.DataCache;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.actionbar.BulletinBoardBar;
import com.alrivel.doweing.base.bulletin.adapter.BulletinAdapter;
import com.alrivel.doweing.base.pin.editor.GroupDownloader;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pins.PinItem;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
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
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.notification.NotificationManager;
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
 * Holds the state of the group map screen: lookup maps keyed by id, panels and containers, and
 * flags for the map and view. Every collection field starts empty rather than null, so lookups and
 * loops work before any data arrives.
 */
public class GroupMapFragment extends BaseFragment {
	/**
	 * Taken from the class name, so renaming the class also changes this tag string.
	 */
	static final String TAG = GroupMapFragment.class.getSimpleName();

    private MapController polylineLayer;
    /**
     * Fields without a modifier are package-private: any class in this package can read or replace
     * them, so changing their meaning reaches beyond this file.
     */
    MapController mapController;
    private ImageView imageView;

	private FNMapView mapView;
	private FNMapView secondaryMapView;
	User currentUser;
	Channel currentGroup;
	private PinManager markerManager;

	DrawerView drawer;
	GroupDownloader drawerItem;
	private ActionBarHelper memberPanel;
	GroupBottomChatPanel chatPanel;
	GroupMediaSlidingUpPanel mediaPanel;
	private GroupCardView infoDialog;
    BadgeView actionSheet;
    FeatureSelection cameraAdapter;
    private BulletinBoardBar bulletinBoardPanel;

	private GroupLocationSearchView locationSearchView;
	private GroupPinSlidingUpPanel pinPanel;
	private GroupClusterSlidingUpPanel clusterPanel;
	private GroupPostSlidingUpPanel postPanel;
	private GroupDialogView checkInPanel;
	private GroupDialogView audioGuidePanel;
	private GroupDialogView speedCamPanel;
	private ScreenScaler alertDialog;
    private BulletinAdapter bulletinAdapter;

    private ImageView checkInIcon;
    private FrameLayout audioGuideLayout;

	private FNUnreadImageView bulletinBoardImage;
	private BadgeView dialogView;
	FNCropTextView chatBadge;

	private RelativeLayout topLayout;
	private RelativeLayout bottomLayout;
	private RelativeLayout bottomInnerLayout;
    private FrameLayout bottomFrame;
    private Vibrator vibrator;

	private FrameLayout chatContainer;
	private FrameLayout audioGuideContainer;
	private FrameLayout speedCamContainer;
	private FrameLayout autoTrackingContainer;
	private FrameLayout chatLayout;
	private FrameLayout alertLayer;
	private FrameLayout drawingLayout;
	private FrameLayout bottomContainer;

	/**
	 * Each shared instance is fetched once, when this fragment object is constructed; a newly
	 * constructed fragment fetches them again.
	 */
	private RealtimeManager dataManager = RealtimeManager.getInstance();
	private SettingsStore accountManager = SettingsStore.getInstance();
	private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader dispatcher = ImageLoader.getInstance();
	private DataCache cacheManager = DataCache.getInstance();
	private GroupViewFactory viewFactory = GroupViewFactory.getInstance();
	private NotificationManager notificationHelper = NotificationManager.getInstance();
	private AudioController settingsManager = AudioController.getInstance();
	GroupFileManager analyticsTracker = GroupFileManager.getInstance();

    private Attachment currentEvent;
	private Pin pendingPin;
	private ArrayList<Pin> pinList;
	private Post selectedPost;
	private Post pendingPost;

	private MapOverlay routeMarker;
	private Route editingRoute;
	private GroupClusterView clusterPresenter;
	private GroupDrawingView actionController;
	private CreateRouteView createRouteView;
	private CreateTrackingView createTrackingView;
	private boolean isFromLink;
	private boolean isFromInvite;
	/**
	 * Both start false and are set separately, so code that needs the map and the view ready
	 * together has to check both.
	 */
	private boolean mapReady;
	private boolean viewCreated;
	private String pendingText;

	private Bundle savedState;
	private View contentView;

	/**
	 * Every map here is keyed by a boxed Long id. Putting an id that is already present replaces
	 * the earlier value, so each id holds at most one entry, and looking up an absent id returns
	 * null.
	 */
	HashMap<Long, GroupMember> memberMap = new HashMap<Long, GroupMember>();
	HashMap<Long, Pin> pinsById = new HashMap<Long, Pin>();
	HashMap<Long, Chat> chatMap = new HashMap<Long, Chat>();
	private HashMap<Long, Chat> bulletinById = new HashMap<Long, Chat>();
	HashMap<Long, Drawing> drawingMap = new HashMap<Long, Drawing>();
	HashMap<Long, Route> routesById = new HashMap<Long, Route>();
	HashMap<Long, Post> postsById = new HashMap<>();
	ArrayList<Route> routeList = new ArrayList<Route>();
	ArrayList<Drawing> drawings = new ArrayList<Drawing>();
	private ArrayList<Attachment> chatList = new ArrayList<Attachment>();
	private HashMap<Long, Channel> channelsById = new HashMap<Long, Channel>();

	HashMap<Long, Pin> pinMarkers = new HashMap<Long, Pin>();
	private HashMap<Long, ClusterMember> displayedMembers = new HashMap<>();
	private HashMap<Long, ClusterMember> clusterMarkers = new HashMap<Long, ClusterMember>();
	private HashMap<Long, ClusterMember> memberClusters = new HashMap<Long, ClusterMember>();
    private HashMap<Long, MapOverlay> drawingOverlays = new HashMap<Long, MapOverlay>();
	private KeyedCache<Long, GeoPolyline> routeOverlays = new KeyedCache<Long, GeoPolyline>();
	private HashMap<Long, MemberLocation> fadingStates = new HashMap<Long, MemberLocation>();

	/**
	 * Unstarted placeholder threads, so these fields are not null from construction; isAlive()
	 * returns false on them until a started thread is assigned.
	 */
	private Thread clusterThread = new Thread();
	private Thread memberClusterThread = new Thread();

	private ArrayList<PinItem> groupMemberItems = new ArrayList<PinItem>();
	private ArrayList<PinItem> drawingList = new ArrayList<PinItem>();

	private boolean isMapAnimating = false;
	int displayMode = 1;
    private boolean blinkVisible = false;
    private boolean firstLayout = true;
	private boolean isFilterActive = false;
    private boolean isTracking = false;

	boolean useRouteList = false;
	boolean useDrawingList = false;
    private boolean drawingLayerEnabled = false;
    private boolean isAnimating = false;

	/**
	 * These ids start null until set. Unboxing one into a long while it is still null throws
	 * NullPointerException, so null checks must come first.
	 */
	private Long pendingPinId = null;
	private Long memberIdArg = null;
    private Long mediaIdArg = null;
    private Long noteIdArg = null;
	private Group activeTracking = null;
	private int expectantCount = 0;
    private CameraPosition cameraPosition;
    private boolean cameraAnimating = false;
    ClusterMember overlay;
    private ClusterPinsView memberMarkerSource;
    private ClusterPinsView pinMarkerSource;

}
