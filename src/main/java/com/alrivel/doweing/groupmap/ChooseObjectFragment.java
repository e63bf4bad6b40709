/*
 * Lets the user pick pins, routes or drawings of a group on a map and returns the chosen ids to
 * the fragment that opened it. showChooser supplies the user, group, choose type and target;
 * onCreateView then loads members and objects of that type through PostSender, whose callbacks
 * diff the results into the id-keyed maps and push them to the media panel. A pin counts as
 * selected when it is in selectedMarkers, and a route or drawing when its overlay is drawn;
 * selectedCount and its label follow whichever of these changed last. Pin markers are trimmed to
 * visible or selected ones on a background thread, then clustered on the main thread through
 * mainHandler. Filter chips and search dialogs feed loadFromFilters and loadObjects, which build
 * the pin, route and drawing queries.
 */
package com.alrivel.doweing.groupmap;

import androidx.drawerlayout.widget.DrawerLayout;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavik.fnmapkit.CameraUpdate;
import com.zenlavik.fnmapkit.CameraUpdateFactory;
import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.GeoUtils;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.MapUiSettings;
import com.zenlavik.fnmapkit.OnMapReadyCallback;
import com.zenlavik.fnmapkit.cluster.ClusterManager;
import com.zenlavik.fnmapkit.model.BitmapDescriptorFactory;
import com.zenlavik.fnmapkit.model.CameraPosition;
import com.zenlavik.fnmapkit.model.GroundOverlayOptions;
import com.zenlavik.fnmapkit.model.GeoPolyline;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.LatLngBounds;
import com.zenlavik.fnmapkit.model.MapOverlay;
import com.zenlavik.fnmapkit.model.MapTouchPoint;
import com.zenlavik.fnmapkit.model.PolylineOptions;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.FragmentNavigator;
import com.alrivel.doweing.base.media.FilterDialog;
import com.alrivel.doweing.base.media.ListItem;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.DateRangeDialog;
import com.alrivel.doweing.fragment.group.GroupAddDialog;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.GroupMapFragment;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.adapter.FilterItem;
import com.alrivel.doweing.fragment.group.adapter.GroupItem;
import com.alrivel.doweing.fragment.group.MediaItem;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsRenderer;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Picture;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.DrawingsCallback;
import com.alrivel.doweing.model.callback.ItemCallback;
import com.alrivel.doweing.model.callback.PinsCallback;
import com.alrivel.doweing.model.callback.RoutesCallback;
import com.alrivel.doweing.model.Constants.GroupRole;
import com.alrivel.doweing.model.query.DrawingQuery;
import com.alrivel.doweing.model.query.PinQuery;
import com.alrivel.doweing.model.query.RouteQuery;
import com.alrivel.doweing.widget.KeyedCache;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.FNActionBar;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;
import com.alrivel.doweing.util.ConsoleLog;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.util.StringJoiner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import tw.com.px.gx2.R;

/**
 * Instances are meant to come from showChooser, which fills currentUser, group, chooseType and the
 * target fragment. Fields tied to views and the map are valid only between onCreateView and
 * onDestroyView, while the data maps outlive a view re-creation.
 */
public class ChooseObjectFragment extends BaseFragment {

    static final String TAG = ChooseObjectFragment.class.getSimpleName();

    private final ImageLoader imageLoader = ImageLoader.getInstance();

    private User currentUser;
    private Group2 group;

    private FNMapView mapView;
    private GroupMediaSlidingUpPanel mediaPanel;
    private GroupPinSlidingUpPanel pinPanel;
    private FrameLayout moreButton;
    private FrameLayout searchLocButton;
    private View chooseLayout;
    private TextView chooseCountText;
    private GroupLocationSearchView locationSearchView;

    /**
     * Decides which objects onCreateView loads and lists, which title the action bar shows, and
     * which collection chooseItems reads ids from. It must be set before the view is created,
     * because switching on a null enum value in setActionBarMode throws a NullPointerException.
     */
    private GroupMapFragment.ChooseType chooseType;
    /**
     * Set by loadObjects when a filter narrows that kind of object. While true, the matching
     * refresh callback re-runs the filtered query, and for routes and drawings the panel is fed
     * the search lists instead of the full maps.
     */
    private boolean pinsRequested;
    private boolean routesRequested;
    private boolean drawingsRequested;

    /**
     * Null until the map view reports ready and again after destroyMap. Methods that draw or move
     * the camera return early on null instead of queuing work.
     */
    private MapController map;
    /**
     * Also used by PinClusterDoneTask to detect a stale result: a task whose cluster view is no
     * longer this field drops its result.
     */
    private ClusterPinsView clusterManager;
    /**
     * Pin open in the pin panel when the view was destroyed. onCreateView reopens it and clears
     * the field, so it is shown only once.
     */
    private Pin pendingPin;
    /**
     * Camera saved in onDestroyView and reused by initMapFunction, so a re-created view opens
     * where the previous one was instead of at the default center.
     */
    private CameraPosition lastCameraPosition;
    /**
     * Last known state of the visible-area filter. While true, every camera idle re-runs
     * loadFromFilters(7), so pin results follow the map bounds.
     */
    private boolean visibleFilter;
    /**
     * Set when the media panel is hidden to make room for a pin. The next time the pin panel
     * becomes hidden, or the map is clicked, the media panel is shown again and the flag is
     * cleared.
     */
    private boolean returnToPinPanel;
    /**
     * Set only by the exit dialog's confirm button, so the onBackPressed call it triggers skips
     * the dialog and leaves.
     */
    private boolean exitConfirmed;

    private final RealtimeManager groupDataManager = RealtimeManager.getInstance();
    /**
     * Loaded objects keyed by id, with members keyed by user id. The refresh methods diff incoming
     * lists against these maps, so each id holds one object.
     */
    private final HashMap<Long, GroupMember>            members        = new HashMap<>();
    private final HashMap<Long, Pin>                    pins           = new HashMap<>();
    private final HashMap<Long, Drawing>                drawings       = new HashMap<>();
    private final HashMap<Long, Route>                  routes         = new HashMap<>();
    private final HashMap<Long, Post>                   media          = new HashMap<>();
    /**
     * Results of the latest filtered route and drawing queries. loadObjects clears them before
     * each round and the load callbacks append to them, so several results from one round
     * accumulate.
     */
    private final ArrayList<Route>          searchRoutes   = new ArrayList<>();
    private final ArrayList<Drawing>        searchDrawings = new ArrayList<>();

    /**
     * Size of whichever selection collection changed last: selectedMarkers for pins, routeOverlays
     * for routes, drawingOverlays for drawings. It drives the counter label and the exit dialog.
     */
    private int selectedCount;
    /**
     * Built in onCreate rather than per view, so the same instance scales each inflated layout and
     * is handed to the search and date dialogs.
     */
    private ScreenScaler screenshotHelper;

    private final HashMap<Long, ClusterMember> memberMarkers = new HashMap<>();
    private final HashMap<Long, ClusterMember> routeMarkers = new HashMap<>();
    /**
     * One ClusterMember per pin that has a position. Every clustering pass starts from a copy of
     * these values.
     */
    private final HashMap<Long, ClusterMember> pinMarkers = new HashMap<>();
    /**
     * Drawings currently shown on the map, kept in insertion order. Its keys are the drawing
     * selection returned by chooseItems, and its size is the drawing count.
     */
    private final LinkedHashMap<Long, MapOverlay> drawingOverlays = new LinkedHashMap<>();
    /**
     * Polylines drawn per route id, returned as a list by get and remove. Its keys are the route
     * selection and its size is the route count.
     */
    private final KeyedCache<Long, GeoPolyline> routeOverlays = new KeyedCache<>();
    /**
     * Selected pins by pin id. Because it is a LinkedHashMap, chooseItems returns ids in the order
     * they were selected, and a pin that is deselected and then selected again moves to the end.
     */
    private final LinkedHashMap<Long, ClusterMember> selectedMarkers = new LinkedHashMap<>();

    /**
     * Used by PinClusterTask to hand its filtered list back to the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts as an unstarted placeholder so refreshClusters can interrupt the previous pass
     * unconditionally. A new thread replaces it on each pass.
     */
    private Thread clusterThread = new Thread();

    /**
     * Shown by onBackPressed when a selection exists. Cancel only closes the dialog and keeps the
     * selection; confirm marks the exit as confirmed and calls onBackPressed again, which then
     * reaches the base implementation.
     */
    private void showExitDialog() {
        new FNAlertDialog(requireActivity(), FNAlertDialog.WARNING_TYPE)
                .setTitleText("")
                .setContentText(getString(R.string.msg_exit_choose_page))
                .setCancelText(getString(R.string.confirm_cancel))
                .setConfirmText(getString(R.string.btn_exit))
                .showCancelButton(true)
                .setCancelClickListener(new FNAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(FNAlertDialog fnAlertDialog) {
                        fnAlertDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(FNAlertDialog fnAlertDialog) {
                        // Must be set before calling onBackPressed; otherwise selectedCount would
                        // still be above zero and the dialog would open again.
                        exitConfirmed = true;
                        fnAlertDialog.dismiss();
                        onBackPressed();
                    }
                }).show();
    }

    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the more, location-search and choose buttons and dispatches on
            // the clicked view's id. Other ids are ignored.
            switch (v.getId()) {
                case R.id.fl_more: {
                    mediaPanel.showPanel();
                    break;
                }
                case R.id.fl_search_loc: {
                    // The search view stays visible until onBackPressed or the search listener
                    // hides it, and both of those return the action bar to mode 0.
                    locationSearchView.setVisibility(View.VISIBLE);
                    setActionBarMode(1);
                    break;
                }
                case R.id.ll_choose: {
                    chooseItems();
                    break;
                }
            }
        }
    };

    /**
     * Does nothing unless the target is a BaseFragment and at least one id is selected, so the
     * page stays open on an empty selection. Pin ids come from selectedMarkers; route and drawing
     * ids are the keys of the overlays currently drawn. Each id becomes its decimal string, for
     * example 12 becomes "12", and the strings are joined by StringJoiner with a comma separator.
     * The target then receives the request code, the result code and the data, and this page pops
     * back to it.
     */
    private void chooseItems() {
        if (!(getTargetFragment() instanceof BaseFragment)) {
            return;
        }

        BaseFragment targetFragment = (BaseFragment) getTargetFragment();
        ArrayList<Long> ids = new ArrayList<>();
        if (chooseType == GroupMapFragment.ChooseType.PIN) {
            ids.addAll(selectedMarkers.keySet());
        } else if (chooseType == GroupMapFragment.ChooseType.ROUTE) {
            ids.addAll(routeOverlays.keySet());
        } else if (chooseType == GroupMapFragment.ChooseType.DRAWING) {
            ids.addAll(drawingOverlays.keySet());
        }

        if (ids.size() > 0) {
            // The extra is written onto the activity's own intent object, not onto a new Intent,
            // and that same intent is passed to the target.
            Intent data = requireActivity().getIntent();
            data.putExtra("EXTRA_CHOOSE_POST_ITEMS", StringJoiner.join(ids.stream().map(String::valueOf).collect(java.util.stream.Collectors.toList()), ",", ""));
            // -1 is Activity.RESULT_OK
            targetFragment.onFragmentResult(getTargetRequestCode(), -1, data);
            popTo(targetFragment.getClass());
        }
    }

    /**
     * Set ActionBar Mode
     *
     * @param type Normal = 0, Location search = 1
     */
    private void setActionBarMode(int type) {
        // Mode 0 shows a close icon and a title chosen by chooseType. Mode 1 shows the
        // place-search title, hides the end images and shows a back arrow. Both icons call
        // onBackPressed, so they go through the same back handling. Any other mode value changes
        // nothing.
        final FNActionBar actionBar = getActionBar();
        if (type == 0) {
            actionBar.setCoverMode(false);
            actionBar.setAllowIndicatorShown(false);
            actionBar.setStartImage(R.drawable.ic_basic_close_normal, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.checkMainThread();
                    onBackPressed();
                }
            });
            int titleResourceId;
            switch (chooseType) {
                case PIN:
                    titleResourceId = R.string.title_choose_points;
                    break;
                case ROUTE:
                    titleResourceId = R.string.title_choose_routes;
                    break;
                case DRAWING:
                    titleResourceId = R.string.title_choose_drawings;
                    break;
                // For any choose type outside the three cases, the method returns before setting a
                // title, so the bar keeps its previous one.
                default:
                    return;
            }
            actionBar.setGrayFirstText(getString(titleResourceId), Gravity.CENTER, null);
        } else if (type == 1) {
            actionBar.setCoverMode(false);
            actionBar.setAllowIndicatorShown(false);
            actionBar.setGrayFirstText(getString(R.string.title_pin_place), Gravity.CENTER, null);
            actionBar.hideEndImages();
            actionBar.setStartImage(R.drawable.btn_nav_arrow_left_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.checkMainThread();
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Back handling runs in a fixed order. An open location search is closed first and the bar is
     * reset; then the pin panel gets a chance to consume the event; only then is leaving
     * considered. A non-empty, unconfirmed selection opens the exit dialog instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (locationSearchView.handleBackPressed()) {
            setActionBarMode(0);
            return;
        }
        if (pinPanel.onBackPressed()) {
            return;
        }

        if (!exitConfirmed && selectedCount > 0) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenshotHelper = new ScreenScaler(requireContext(), 1080, 1920, 0);
    }

    /**
     * Locks portrait orientation, the closed drawer and the action bar, then wires the views.
     * setActionBarMode(0) reads chooseType, so that field must already be set. Scaling runs last,
     * after every child view is configured.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (requireActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // 1 = drawer locked closed
        getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        FNActionBar bar = getActionBar();
        bar.reset();
        bar.show();
        setActionBarMode(0);

        View layout = inflater.inflate(R.layout.fragment_choose_object, container, false);
        mapView = layout.findViewById(R.id.map_view);
        mediaPanel = layout.findViewById(R.id.media_sliding_up_panel);
        pinPanel = layout.findViewById(R.id.pin_sliding_up_panel);
        moreButton = layout.findViewById(R.id.fl_more);
        searchLocButton = layout.findViewById(R.id.fl_search_loc);
        chooseLayout = layout.findViewById(R.id.ll_choose);
        chooseCountText = layout.findViewById(R.id.tv_choose);
        locationSearchView = layout.findViewById(R.id.searchview_search_location);

        // The fragment forwards onCreate here, and onResume, onPause and onDestroy below, to the
        // map view. The pin panel gets matching calls for its own map.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapController map) {
                // The map can become ready after the fragment is detached. This guard stops
                // initMapFunction from calling requireContext in that state, which would throw.
                if (!isAdded()) {
                    return;
                }
                ChooseObjectFragment.this.map = map;
                initMapFunction(map);
            }
        });

        // The resource text holds a ${NUM} placeholder; with selectedCount 3 it is replaced by
        // "3". The same replacement is repeated wherever the count changes.
        chooseCountText.setText(getString(R.string.title_selected_count).replace("${NUM}", String.valueOf(selectedCount)));

        pinPanel.initMap(savedInstanceState);
        mediaPanel.setGroup(group);
        mediaPanel.setSelectMode(true);

        moreButton.setOnClickListener(buttonClickListener);
        searchLocButton.setOnClickListener(buttonClickListener);
        chooseLayout.setOnClickListener(buttonClickListener);
        pinPanel.addPanelSlideListener(pinPanelStateListener);
        pinPanel.setListener(pinPanelListener);
        mediaPanel.addPanelSlideListener(mediaPanelStateListener);
        mediaPanel.setListener(mediaPanelListener);
        locationSearchView.setListener(locationSearchListener);

        PostSender.loadMembers(group, membersLoadCallback);

        // Each choose type sets its own panel display filter value and registers its refresh
        // callback with both load and startLoad. Every delivery to that callback is merged by the
        // matching refresh method. No objects are loaded for any other type.
        GroupMapFragment.ChooseType type = chooseType;
        if (type == GroupMapFragment.ChooseType.PIN) {
            mediaPanel.setDisplayFilter(8);
            PostSender.load(group, null, pinsRefreshCallback);
            PostSender.startLoad(group, null, pinsRefreshCallback);
        } else if (type == GroupMapFragment.ChooseType.ROUTE) {
            mediaPanel.setDisplayFilter(32);
            PostSender.load(group, null, routesRefreshCallback);
            PostSender.startLoad(group, null, routesRefreshCallback);
        } else if (type == GroupMapFragment.ChooseType.DRAWING) {
            mediaPanel.setDisplayFilter(4);
            PostSender.load(group, null, drawingsRefreshCallback);
            PostSender.startLoad(group, null, drawingsRefreshCallback);
        }

        // The media panel opens straight away, so the list is the first thing visible.
        mediaPanel.showPanel();

        // Reopens the pin that was open when the previous view was destroyed. The action bar is
        // hidden, as the pin panel's state listener does when that panel is expanded or anchored.
        if (pendingPin != null) {
            pinPanel.showPin(pendingPin, members.values());
            pendingPin = null;
            getActionBar().hide();
        }

        screenshotHelper.scale(layout);

        return layout;
    }

    @Override
    public void onDestroyView() {
        // State is saved before teardown because destroyMap clears the map, markers and overlays.
        // Since drawingOverlays and routeOverlays are emptied, route and drawing selections do not
        // survive a view re-creation, while selectedMarkers is left as it is.
        if (!pinPanel.isHidden()) {
            pendingPin = pinPanel.getCurrentPin();
        }

        if (map != null) {
            lastCameraPosition = map.getCameraPosition();
            destroyMap();
        }

        pinPanel.removePanelSlideListener(pinPanelStateListener);
        mediaPanel.removePanelSlideListener(mediaPanelStateListener);
        mapView.onDestroy();
        pinPanel.onMapDestroy();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The map views are paused before the base onPause and resumed after the base onResume.
        mapView.onPause();
        pinPanel.onMapPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        pinPanel.onMapResume();
    }

    /**
     * Hides the action bar while the pin panel is expanded or anchored and shows it in every other
     * state except dragging, which leaves it unchanged. When the panel becomes hidden, it also
     * reopens the media panel if a cluster click set returnToPinPanel.
     */
    private final SlidingPanelLayout.PanelSlideListener pinPanelStateListener = new SlidingPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {

        }

        @Override
        public void onPanelStateChanged(View panel, SlidingPanelLayout.PanelState previousState, SlidingPanelLayout.PanelState newState) {
            switch (newState) {
                case EXPANDED:
                case ANCHORED: {
                    getActionBar().hide();
                    break;
                }
                case DRAGGING: {
                    break;
                }
                case HIDDEN: {
                    getActionBar().show();
                    if (returnToPinPanel) {
                        returnToPinPanel = false;
                        mediaPanel.showPanel();
                    }
                    break;
                }
                default: {
                    getActionBar().show();
                    break;
                }
            }
        }
    };

    private final SlidingPanelLayout.PanelSlideListener mediaPanelStateListener = new SlidingPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {

        }

        @Override
        public void onPanelStateChanged(View panel, SlidingPanelLayout.PanelState previousState, SlidingPanelLayout.PanelState newState) {

        }
    };

    /**
     * Only onMediaClick acts; the remaining callbacks do nothing or return fixed values.
     */
    private final GroupPinSlidingUpPanel.PinListener pinPanelListener = new GroupPinSlidingUpPanel.PinListener() {
        @Override
        public void onEdit(GroupPinSlidingUpPanel sender, Pin pin) {

        }
        @Override
        public void onDelete(GroupPinSlidingUpPanel sender, Pin pin) {

        }
        @Override
        public void onCheckInMembersClick(Pin pin) {

        }
        @Override
        public void onDeleteComment(GroupPinSlidingUpPanel sender, Pin pin, PostComment checkin) {

        }
        // Builds one list item per attachment and opens the media viewer at the clicked one. The
        // subtitle is the creation time plus a position; for example, the second of three
        // attachments ends in " (2/3)". selectedIndex stays -1 when selected matches none of the
        // options. ownGroup tells the viewer whether the pin belongs to this page's group.
        @Override
        public void onMediaClick(GroupPinSlidingUpPanel sender, Pin pin, Attachment[] options, Attachment selected) {
            Logger2.checkMainThread();
            if (!isAdded()) {
                return;
            }
            ArrayList<ListItem> items = new ArrayList<>();
            int selectedIndex = -1;
            for (int i = 0; i < options.length; i++) {
                Attachment attachment = options[i];
                // The author is the pin's owner, so every item gets the same name. The name is
                // null while members have not loaded or when the owner is not listed.
                GroupMember author = members.get(pin.getUserId());
                String authorName = author != null ? author.getName() : null;
                String subtitle = DateFormatter.format(attachment.getCreatedTime(), "yyyy-MM-dd HH:mm") + " (" + (i + 1) + "/" + options.length + ")";
                items.add(new ListItem(i, authorName, subtitle, pin.getTitle(), pin.getPosition(), attachment, false));
                if (attachment.equals(selected)) {
                    selectedIndex = i;
                }
            }
            boolean ownGroup = pin.getGroupId() == group.getId();
            FilterDialog.show(selectedIndex, group, ownGroup, items.toArray(new ListItem[0]));
        }
        @Override
        public void onCheckIn(Pin pin, PostComment checkin) {

        }
        @Override
        public boolean onLinkClick(GroupPinSlidingUpPanel panel, Pin pin, String data, boolean shiftKeyDown) {
            return false;
        }
        @Override
        public float getSpeed(long open) {
            return -1;
        }
        @Override
        public void onShare(GroupPinSlidingUpPanel sender, Pin pin) {

        }
    };

    /**
     * Bridges the media panel to this page. Search and filter clicks open dialogs that add filter
     * chips, and the select callbacks toggle map objects. The query methods report selection from
     * the same collections chooseItems reads. The edit, share and delete callbacks do nothing
     * here.
     */
    private final GroupMediaSlidingUpPanel.Listener mediaPanelListener = new GroupMediaSlidingUpPanel.Listener() {
        @Override
        public void onSearchClick() {
            GroupAddDialog dialog = new GroupAddDialog(requireContext(), screenshotHelper, keywordSearchListener);
            dialog.show(getView());
        }
        @Override
        public void onFilterClick() {
            DateRangeDialog dialog = new DateRangeDialog(requireContext(), screenshotHelper, new DateRangeDialog.DateRangeCallback() {
                @Override
                public void onDateRangeSelected(long startDate, long endDate) {
                    Logger2.checkMainThread();
                    if (!isAdded()) {
                        return;
                    }
                    // Only one date chip is kept: an existing one is removed before the new one is
                    // added, so a second range replaces the first instead of adding to it.
                    FilterItem previousFilter = null;
                    for (FilterItem filter : mediaPanel.getSearchItems()) {
                        if (filter.getType().equals(FilterItem.FilterType.TYPE_DATE)) {
                            previousFilter = filter;
                            break;
                        }
                    }

                    // Remove previous date filter and combine the text.
                    if (previousFilter != null) {
                        mediaPanel.removeFilter(previousFilter);
                    }
                    String startDateText = DateFormatter.format(startDate, "MM.dd");
                    String endDateText = DateFormatter.format(endDate, "MM.dd");

                    // The chip title is the two dates formatted as MM.dd and joined by a dash.
                    // After it is added, all three kinds are re-queried, since mode 7 sets bits 1,
                    // 2 and 4.
                    mediaPanel.addFilter(new FilterItem(startDateText + "-" + endDateText, startDate, endDate, true, true));
                    loadFromFilters(7);
                }
            });
            dialog.show(getView());
        }
        @Override
        public void onFilterChanged(boolean mine, boolean visible, boolean activated, boolean today, long startDate, long endDate, ArrayList<String> searchList) {
            // This path takes the filter values straight from the panel instead of re-reading its
            // chips. It still records the visible flag, because cameraIdleListener reads it.
            visibleFilter = visible;
            loadObjects(7, mine, visibleFilter, activated, today, startDate, endDate, searchList);
        }
        @Override
        public void onMediaClick(GroupMediaSlidingUpPanel sender, GroupItem item) {

        }
        @Override
        public void onPostView(GroupMediaSlidingUpPanel sender, Post post) {

        }
        @Override
        public void onPostEdit(GroupMediaSlidingUpPanel sender, Post post) {

        }
        @Override
        public void onPostShare(GroupMediaSlidingUpPanel sender, Post post) {

        }
        @Override
        public void onPostDelete(GroupMediaSlidingUpPanel sender, Post post) {

        }
        @Override
        public void onPostSelect(GroupMediaSlidingUpPanel sender, Post post) {

        }
        @Override
        public void onPinOptionSelect(GroupMediaSlidingUpPanel sender, Pin pin, Attachment option) {

        }
        @Override
        public void onPinOptionWithMedia(GroupMediaSlidingUpPanel sender, Pin pin, Attachment option, MediaItem[] items) {

        }
        @Override
        public void onPinEdit(GroupMediaSlidingUpPanel sender, Pin pin) {

        }
        @Override
        public void onPinShare(GroupMediaSlidingUpPanel sender, Pin pin) {

        }
        @Override
        public void onPinDelete(GroupMediaSlidingUpPanel sender, Pin pin) {

        }
        @Override
        public void onPinSelect(GroupMediaSlidingUpPanel sender, Pin pin) {
            Logger2.checkMainThread();
            if (!isAdded()) {
                return;
            }
            // The list is refreshed after toggling so its selection marks match the map; the route
            // and drawing toggles follow the same pattern.
            toggleMarker(pin);
            mediaPanel.refreshMainList();
        }
        @Override
        public void onRouteEdit(GroupMediaSlidingUpPanel sender, Route overlay) {

        }
        @Override
        public void onRouteShare(GroupMediaSlidingUpPanel sender, Route overlay) {

        }
        @Override
        public void onRouteSelect(GroupMediaSlidingUpPanel sender, Route overlay) {
            Logger2.checkMainThread();
            if (!isAdded()) {
                return;
            }
            toggleRoute(overlay);
            mediaPanel.refreshMainList();
        }
        @Override
        public void onRouteDelete(GroupMediaSlidingUpPanel sender, Route overlay) {

        }
        @Override
        public void onDrawingDelete(GroupMediaSlidingUpPanel sender, Drawing overlay) {

        }
        @Override
        public void onDrawingShare(GroupMediaSlidingUpPanel sender, Drawing overlay) {

        }
        @Override
        public void onDrawingSelect(GroupMediaSlidingUpPanel sender, Drawing overlay) {
            Logger2.checkMainThread();
            if (!isAdded()) {
                return;
            }
            toggleDrawing(overlay);
            mediaPanel.refreshMainList();
        }
        @Override
        public boolean isFilterSelected(long postId) {
            // Reports a post as selected only when it is a pin in selectedMarkers.
            ClusterMember member = selectedMarkers.get(postId);
            return member != null && member.type == ClusterMember.Type.TYPE_PIN;
        }
        @Override
        public boolean isMemberSelected(long userId) {
            return false;
        }
        @Override
        public boolean isCategoryActive(long routeId) {
            // A route counts as active, and a drawing as displayed, exactly while its overlay is
            // on the map. That is also what makes it part of the selection.
            return routeOverlays.get(routeId) != null;
        }
        @Override
        public boolean isDisplayed(long drawingId) {
            return drawingOverlays.get(drawingId) != null;
        }
        @Override
        public Long getPinTargetId() {
            return null;
        }
        @Override
        public Long getRouteTargetId() {
            return null;
        }
        @Override
        public Long getDrawingTargetId() {
            return null;
        }
        @Override
        public Long getPostTargetId() {
            return null;
        }
    };

    /**
     * A typed keyword becomes a selected chip, and every kind is re-queried with the full chip
     * set.
     */
    private final GroupAddDialog.TextSearchListener keywordSearchListener = new GroupAddDialog.TextSearchListener() {
        @Override
        public void onSearch(String text) {
            Logger2.checkMainThread();
            if (!isAdded()) {
                return;
            }
            mediaPanel.addFilter(new FilterItem(text, true, true));
            loadFromFilters(7);
        }
    };

    /**
     * Rebuilds the query parameters from the panel's chips. Chips are recognised by comparing
     * their titles with localized strings, so a keyword identical to one of those titles is read
     * as that toggle. Any other selected chip is either the date range, where the last one seen
     * wins, or a keyword; unselected keywords are ignored. A value of -1 marks an absent date. The
     * visible flag is written to the field, not to a local, because the camera idle listener reads
     * it.
     */
    private void loadFromFilters(int loadMode) {
        ArrayList<String> searchList = new ArrayList<>();
        boolean mineFilter = false;
        boolean activatedFilter = false;
        boolean todayFilter = false;
        long startDate = -1;
        long endDate = -1;
        // First get all selected filter and search data.
        for (FilterItem filter : mediaPanel.getSearchItems()) {
            if (filter.getTitle().equals(getResources().getString(R.string.filter_mine_title))) {
                mineFilter = filter.isSelected();
            } else if (filter.getTitle().equals(getResources().getString(R.string.filter_visible_title))) {
                visibleFilter = filter.isSelected();
            } else if (filter.getTitle().equals(getResources().getString(R.string.fitler_activated_title))) {
                activatedFilter = filter.isSelected();
            } else if (filter.getTitle().equals(getResources().getString(R.string.filter_today_title))) {
                todayFilter = filter.isSelected();
            } else {
                if (filter.isSelected()) {
                    if (filter.getType().equals(FilterItem.FilterType.TYPE_DATE)) {
                        startDate = filter.getStartDate();
                        endDate = filter.getEndDate();
                    } else {
                        searchList.add(filter.getTitle());
                    }
                }
            }
        }

        loadObjects(loadMode, mineFilter, visibleFilter, activatedFilter, todayFilter, startDate, endDate, searchList);
    }

    /**
     * @param loadMode bit mask: 1 = pins, 2 = routes, 4 = drawings
     */
    private void loadObjects(int loadMode, boolean mineFilter, boolean visibleFilter, boolean activatedFilter, boolean todayFilter, long startDate, long endDate, ArrayList<String> searchList) {
        // loadMode is checked bit by bit: 7 loads all three kinds and 2 loads only routes. Each
        // requested flag needs both its bit and a narrowing filter, so a call with mode 1 also
        // resets routesRequested and drawingsRequested to false. Pins count the visible filter as
        // narrowing; routes and drawings count the activated filter instead.
        boolean loadPin = (loadMode & 1) == 1;
        boolean loadRoute = (loadMode & 2) == 2;
        boolean loadDrawing = (loadMode & 4) == 4;

        // The today filter overrides any chosen range. Formatting now as yyyy-MM-dd and parsing it
        // back drops the time of day, giving the start of today, and the end becomes the current
        // time. A start without an end is also closed at the current time.
        if (todayFilter) {
            startDate = DateFormatter.parse(DateFormatter.formatNow("yyyy-MM-dd"), "yyyy-MM-dd").getTime();
            endDate = System.currentTimeMillis();
        } else if (startDate > -1 && endDate == -1) {
            endDate = System.currentTimeMillis();
        }

        pinsRequested = loadPin && (mineFilter || visibleFilter || startDate > -1 || searchList.size() > 0);
        routesRequested = loadRoute && (mineFilter || activatedFilter || startDate > -1 || searchList.size() > 0);
        drawingsRequested = loadDrawing && (mineFilter || activatedFilter || startDate > -1 || searchList.size() > 0);
        // Both search lists are cleared even when their kind is not requested in this call.
        searchRoutes.clear();
        searchDrawings.clear();
        // Load all data
        if (loadPin) {
            PinQuery.Builder pinBuilder = new PinQuery.Builder();
            // Flags are passed as true or null, never false, so an unset filter leaves the query
            // unconstrained instead of asking for the opposite.
            pinBuilder.setMine(mineFilter ? true : null);
            pinBuilder.setTimeRange(startDate > -1 ? new long[]{startDate, endDate} : null);
            // The bounds filter applies only when the map is ready. Before that, the pin query
            // runs without an area limit even if the visible chip is selected.
            pinBuilder.setBounds(visibleFilter && map != null ? map.getProjection().getVisibleRegion().latLngBounds : null);
            pinBuilder.setKeywords(searchList.toArray(new String[0]));
            PinQuery pinQuery = pinBuilder.build();
            // Pin query results go through refreshPins into the main pins map, unlike route and
            // drawing results, which go to the search lists.
            PostSender.query(group, pinQuery, pinsLoadCallback);
        }

        if (loadRoute) {
            RouteQuery.Builder routeBuilder = new RouteQuery.Builder();
            routeBuilder.setMine(mineFilter ? true : null);
            routeBuilder.setTimeRange(startDate > -1 ? new long[]{startDate, endDate} : null);
            routeBuilder.setKeywords(searchList.toArray(new String[0]));
            routeBuilder.setShared(activatedFilter ? true : null);
            RouteQuery routeQuery = routeBuilder.build();
            PostSender.query(group, routeQuery, routesLoadCallback);
        }

        if (loadDrawing) {
            DrawingQuery.Builder drawingBuilder = new DrawingQuery.Builder();
            drawingBuilder.setMine(mineFilter ? true : null);
            drawingBuilder.setTimeRange(startDate > -1 ? new long[]{startDate, endDate} : null);
            drawingBuilder.setKeywords(searchList.toArray(new String[0]));
            drawingBuilder.setShared(activatedFilter ? true : null);
            DrawingQuery drawingQuery = drawingBuilder.build();
            PostSender.query(group, drawingQuery, drawingsLoadCallback);
        }
    }

    /**
     * Configures a freshly ready map: controls are turned off, the camera is restored or set to
     * the default center at zoom 8, and listeners and a cluster view with its renderer are
     * attached. Pins loaded before the map existed get their markers here.
     */
    private void initMapFunction(MapController map) {
        Logger2.checkMainThread();
        final Logger2.Writer log = Logger2.writer();
        MapUiSettings settings = map.getUiSettings();
        settings.setZoomControlsEnabled(false);     // Disable zoom buttons.
        settings.setCompassEnabled(false); // Disable compass.
        settings.setMyLocationButtonEnabled(false); // Disable my location.
        CameraPosition camera = lastCameraPosition;
        if (camera == null) {
            LatLng center = new LatLng(25.040038, 121.560245);
            CameraPosition.CameraPositionBuilder builder = new CameraPosition.CameraPositionBuilder();
            builder.setTarget(center);
            builder.setZoom(8);
            camera = builder.build();
        }
        map.moveCamera(CameraUpdateFactory.newCameraPosition(camera));

        map.setOnMapClickListener(mapClickListener);
        map.setOnCameraIdleListener(cameraIdleListener);
        map.setOnMarkerClickListener(markerFilter);
        clusterManager = new ClusterPinsView(requireContext(), map);
        clusterManager.setRenderer(new ClusterPinsRenderer(requireContext(), map, clusterManager));
        clusterManager.setClusterItemClickListener(clusterItemClickListener);

        // Markers are added without a per-pin pass, so the single refreshClusters call after the
        // loop starts one clustering pass for all of them.
        for (Pin pin : pins.values()) {
            LatLng position = pin.getPosition();
            if (position != null) {
                addPinMarker(pin, position, false);
            }
        }
        refreshClusters();
        log.debug(TAG, "initMapFunction: memberSize(): " + members.values().size() + ", pinSize(): " + pins.size());
    }

    /**
     * Dropping map and clusterManager makes later async work stop early. Drawing image callbacks
     * skip re-adding overlays, and pending cluster results fail the identity check in
     * PinClusterDoneTask. The marker and overlay maps are emptied, so initMapFunction rebuilds the
     * pin markers from pins.
     */
    private void destroyMap() {
        Logger2.checkMainThread();
        final Logger2.Writer log = Logger2.writer();
        map = null;
        clusterManager = null;

        memberMarkers.clear();
        routeMarkers.clear();
        pinMarkers.clear();
        drawingOverlays.clear();
        routeOverlays.clear();
        log.debug(TAG, "destroyMapFunction");
    }

    private void moveCameraTo(LatLng coordinate, boolean autoZoom) {
        moveCameraTo(coordinate, autoZoom, null);
    }

    /**
     * With autoZoom set and a zoom outside 11 to 19, the camera animates to zoom 15 on the
     * coordinate. Otherwise it only pans, and only when the current target is more than 1 away by
     * GeoUtils.distanceBetween. For example, zoom 8 with autoZoom goes to zoom 15, while zoom 14
     * with the target already on the point does nothing.
     */
    private void moveCameraTo(LatLng coordinate, boolean autoZoom, MapController.AnimationCallback callback) {
        Logger2.checkMainThread();
        if (map == null) {
            return;
        }

        CameraUpdate movement = null;
        CameraPosition position = map.getCameraPosition();
        if (autoZoom && (position.zoom < 11 || position.zoom > 19)) {
            movement = CameraUpdateFactory.newLatLngZoom(coordinate, 15);
        }

        if (movement == null && GeoUtils.distanceBetween(position.target, coordinate) > 1) {
            movement = CameraUpdateFactory.newLatLng(coordinate);
        }

        if (movement != null) {
            if (callback != null) {
                map.animateCamera(movement, callback);
            } else {
                map.animateCamera(movement);
            }
        }
    }

    /**
     * Projects the position to map-view pixels. x is compared with the view width. y is first
     * shifted by the view's top edge on screen (location[1]) and then compared with 0 and the view
     * height: a top edge of 200, a y of 900 and a height of 1000 give 1100, which counts as
     * off-screen. Without a map or a projected point the result is true.
     */
    private boolean isOffScreen(LatLng pos) {
        int[] location = {0, 0};
        mapView.getLocationOnScreen(location);
        if (map != null) {
            Point point = map.getProjection().toScreenLocation(pos);
            if (point != null) {
                return point.x < 0 || point.x > mapView.getWidth() || point.y + location[1] < 0 || point.y + location[1] > mapView.getHeight();
            }
        }
        return true;
    }

    /**
     * The pin is always recorded in pins. A marker is added only when visible is set and the pin
     * has a position, and force starts an immediate clustering pass.
     */
    private void putPin(Pin point, boolean visible, boolean selected, boolean force) {
        Logger2.checkMainThread();
        if (point == null) {
            throw new IllegalArgumentException("point == null");
        }

        pins.put(point.getId(), point);
        if (visible) {
            LatLng position = point.getPosition();
            if (position != null) {
                addPinMarker(point, position, force);
            }
        }
    }

    private void removePin(Pin point, boolean force) {
        Logger2.checkMainThread();
        if (point == null) {
            throw new IllegalArgumentException("point == null");
        }
        pins.remove(point.getId());
        removePinMarker(point, force);
    }

    /**
     * A visible drawing is drawn at once. Drawing it adds it to drawingOverlays, so it also joins
     * the drawing selection and the count.
     */
    private void putDrawing(Drawing item, boolean visible, boolean force) {
        Logger2.checkMainThread();
        if (item == null) {
            throw new IllegalArgumentException("drawing == null");
        }
        drawings.put(item.getId(), item);
        if (visible) {
            drawDrawing(item);
        }
    }
    private void removeDrawing(Drawing item) {
        Logger2.checkMainThread();
        if (item == null) {
            throw new IllegalArgumentException("drawing == null");
        }
        drawings.remove(item.getId());
        removeDrawingOverlay(item);
    }

    /**
     * Works like putDrawing for routes: a visible route is drawn and is thereby counted as
     * selected.
     */
    private void putRoute(Route item, boolean visible, boolean force) {
        Logger2.checkMainThread();
        if (item == null) {
            throw new IllegalArgumentException("route == null");
        }
        routes.put(item.getId(), item);
        if (visible) {
            buildRouteOverlay(item);
        }
    }

    private void removeRoute(Route item) {
        Logger2.checkMainThread();
        if (item == null) {
            throw new IllegalArgumentException("route == null");
        }
        routes.remove(item.getId());
        removeRouteOverlay(item);
    }

    /**
     * Stores the member by user id, replacing any earlier object for that id.
     */
    private void putMember(GroupMember member, boolean selected, boolean force) {
        Logger2.checkMainThread();
        if (member == null) {
            throw new IllegalArgumentException("member == null");
        }
        members.put(member.getUserId(), member);
    }

    private void removeMember(GroupMember member, boolean force) {
        Logger2.checkMainThread();
        if (member == null) {
            throw new IllegalArgumentException("member == null");
        }
        members.remove(member.getUserId());
    }

    /**
     * Returns the existing overlay when the drawing is already shown; otherwise builds a ground
     * overlay from the drawing's three corner points. Returns null when no map is ready. In both
     * drawn cases the count is reset to the number of shown drawings.
     */
    private MapOverlay drawDrawing(Drawing drawing) {
        Logger2.checkMainThread();
        if (drawing == null) {
            throw new IllegalArgumentException("drawing == null");
        }
        if (map == null) {
            return null;
        }

        final long id = drawing.getId();
        MapOverlay overlay = drawingOverlays.get(id);
        if (overlay == null) {
            LatLng p1 = drawing.getOriginPoint();
            LatLng p2 = drawing.getWidthPoint();
            LatLng p3 = drawing.getHeightPoint();

            float calculate[] = new float[1];
            // Location.distanceBetween writes the distance in meters into the array. The same
            // array is reused for both edges, and the casts drop the fractional part.
            Location.distanceBetween(p1.latitude, p1.longitude, p2.latitude, p2.longitude, calculate);
            int width = (int) calculate[0];
            Location.distanceBetween(p1.latitude, p1.longitude, p3.latitude, p3.longitude, calculate);
            int height = (int) calculate[0];
            final GroundOverlayOptions markerOptions = new GroundOverlayOptions();
            markerOptions.setAnchor(0.5f, 0.5f);


            LatLngBounds.MapPathBuilder builder = new LatLngBounds.MapPathBuilder();
            builder.include(p2);
            builder.include(p3);

            // The width and height points are opposite corners of the shape, so the center of
            // their bounding box is the shape's center. Origin (0,0), width point (0,2) and height
            // point (1,0) give a center of (0.5,1), which is also the center once the fourth
            // corner (1,2) is included.
            markerOptions.setPosition(builder.build().getCenter(), height, width);
            markerOptions.setBearing(averageBearing(p1, p2, p3));

            // markerOptions is shared with the load callback. If the bitmap arrives during load
            // itself, no overlay is stored yet, so onLoaded only sets the image that
            // addGroundOverlay below then uses. If the bitmap arrives later, onLoaded replaces the
            // stored overlay with one carrying the bitmap, but only while the drawing is still
            // shown and a map exists.
            if (!imageLoader.load(drawing.getPicture(), new ImageView(requireContext()), new ImageLoader.ImageLoadCallback<Picture, ImageView>() {
                @Override
                public void onLoaded(Picture image, ImageView imageView, Bitmap bitmap, boolean immediate) {
                    markerOptions.setImage(BitmapDescriptorFactory.fromBitmap(bitmap));
                    MapOverlay prevOverlay = drawingOverlays.get(id);
                    if (prevOverlay != null) {
                        prevOverlay.remove();
                        if (map != null) {
                            drawingOverlays.put(id, map.addGroundOverlay(markerOptions));
                        }
                    }
                }

                @Override
                public void onStart(Picture image, ImageView imageView, boolean immediate) {

                }

                @Override
                public void onFailed(Picture image, ImageView imageView, boolean immediate) {

                }

                @Override
                public void onCancel(Picture image, ImageView imageView, boolean immediate) {

                }
            })) {
                // When load returns false, a 1×1 bitmap is used as the image so the overlay can
                // still be added now.
                markerOptions.setImage(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            }

            overlay = map.addGroundOverlay(markerOptions);
            drawingOverlays.put(id, overlay);
        }

        selectedCount = drawingOverlays.size();
        chooseCountText.setText(getString(R.string.title_selected_count).replace("${NUM}", String.valueOf(selectedCount)));
        return overlay;
    }

    /**
     * Returns before touching the count when no map is ready.
     */
    private void removeDrawingOverlay(Drawing drawing) {
        Logger2.checkMainThread();
        if (drawing == null) {
            throw new IllegalArgumentException("drawing == null");
        }
        if (map == null) {
            return;
        }

        MapOverlay overlay = drawingOverlays.remove(drawing.getId());
        if (overlay != null) {
            overlay.remove();
        }
        selectedCount = drawingOverlays.size();
        chooseCountText.setText(getString(R.string.title_selected_count).replace("${NUM}", String.valueOf(selectedCount)));
    }

    /**
     * Estimates the drawing's rotation from both edges: the origin-to-height bearing, and the
     * origin-to-width bearing shifted by 270 degrees. When the two differ by 180 or more they
     * straddle 0/360, so 360 is added before halving. For example, 350 and 10 average to 360
     * instead of 180, while 10 and 20 give 15.
     */
    private float averageBearing(LatLng p1, LatLng p2, LatLng p3) {
        float bearing1 = (float) computeBearing(p3.longitude - p1.longitude, p3.latitude - p1.latitude);
        float bearing2 = (float) computeBearing(p2.longitude - p1.longitude, p2.latitude - p1.latitude);
        bearing2 = (bearing2 + 270) % 360;

        float delta = Math.abs(bearing1 - bearing2);
        if (delta < 180) {
            return (bearing1 + bearing2) / 2;
        } else {
            return (bearing1 + bearing2 + 360) / 2;
        }
    }

    /**
     * Returns the angle of the vector (lngDiff, latDiff) in degrees, turning clockwise from east
     * with south at 90 and north at 270, normalized into [0, 360). The axis cases avoid division
     * by zero, and a zero vector gives 0. For example, (1, 1) gives -45, normalized to 315; (-1,
     * 1) gives 45 plus 180, which is 225.
     */
    private double computeBearing(double lngDiff, double latDiff) {
        if (latDiff == 0) {
            return lngDiff >= 0 ? 0 : 180;
        }
        if (lngDiff == 0) {
            return latDiff >= 0 ? 270 : 90;
        }
        double result = -(Math.atan(latDiff / lngDiff) / Math.PI * 180);
        if (!(lngDiff > 0)) {
            result += 180;
        }
        return (result + 360) % 360;
    }

    /**
     * Returns the route's existing polylines or draws them, and returns null when no map is ready.
     * Each polyline uses width 9 and the route's color string, which Color.parseColor must be able
     * to parse or it throws IllegalArgumentException. The count is reset to the number of drawn
     * routes.
     */
    private ArrayList<GeoPolyline> buildRouteOverlay(Route route) {
        Logger2.checkMainThread();
        if (route == null) {
            throw new IllegalArgumentException("route == null");
        }
        if (map == null) {
            return null;
        }

        final long id = route.getId();
        ArrayList<GeoPolyline> overlays = routeOverlays.get(id);
        if (overlays == null) {
            ArrayList<LatLng> points = route.getPoints();
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.setWidth(9);
            polylineOptions.setColor(Color.parseColor(route.getColor()));
            polylineOptions.setGeodesic(true);

            // A point with a zero coordinate splits the route into separate polylines.
            for (LatLng point : points) {
                // Points A, B, (0,0), C, D give two polylines, [A, B] and [C, D]. A point is kept
                // only when both coordinates are non-zero, and a leading or repeated split point
                // adds a polyline with no points. Each finished polyline is added to the map and
                // stored under the route id.
                if (point.latitude != 0.0 && point.longitude != 0.0) {
                    polylineOptions.addPoint(point);
                } else {
                    routeOverlays.put(id, map.addPolyline(polylineOptions));
                    polylineOptions = new PolylineOptions();
                    polylineOptions.setWidth(9);
                    polylineOptions.setColor(Color.parseColor(route.getColor()));
                    polylineOptions.setGeodesic(true);
                }
            }
            routeOverlays.put(id, map.addPolyline(polylineOptions));
        }
        selectedCount = routeOverlays.size();
        chooseCountText.setText(getString(R.string.title_selected_count).replace("${NUM}", String.valueOf(selectedCount)));
        return routeOverlays.get(id);
    }

    private void removeRouteOverlay(Route route) {
        Logger2.checkMainThread();
        if (route == null) {
            throw new IllegalArgumentException("route == null");
        }
        if (map == null) {
            return;
        }

        ArrayList<GeoPolyline> overlays = routeOverlays.remove(route.getId());
        if (overlays != null) {
            for (GeoPolyline overlay : overlays) {
                overlay.remove();
            }
        }
        selectedCount = routeOverlays.size();
        chooseCountText.setText(getString(R.string.title_selected_count).replace("${NUM}", String.valueOf(selectedCount)));
    }

    /**
     * Only creates the ClusterMember and records it. Nothing reaches the cluster view until the
     * next refreshClusters pass reads pinMarkers, which forceRefresh starts right away. An
     * existing marker for the same id is kept as it is.
     */
    private void addPinMarker(final Pin pin, LatLng latLng, boolean forceRefresh) {
        Logger2.checkMainThread();
        if (pin == null) {
            throw new IllegalArgumentException("point == null");
        }
        if (latLng == null) {
            throw new IllegalArgumentException("position == null");
        }
        if (map == null) {
            return;
        }
        long id = pin.getId();
        if (pinMarkers.get(id) == null) {
            ClusterMember member = new ClusterMember(pin, latLng);
            pinMarkers.put(id, member);
            if (forceRefresh) {
                refreshClusters();
            }
        }
    }

    /**
     * Removing a marker also deselects it, so the removed pin leaves selectedMarkers and the
     * count.
     */
    private void removePinMarker(final Pin pin, boolean forceRefresh) {
        Logger2.checkMainThread();
        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }
        if (map == null) {
            return;
        }
        ClusterMember member = pinMarkers.remove(pin.getId());
        if (member != null) {
            deselectMarker(member);
            if (forceRefresh) {
                refreshClusters();
            }
        }
    }

    /**
     * Selection is looked up by pin id, so any ClusterMember for the same pin counts as selected.
     */
    private boolean isSelected(ClusterMember markerObject) {
        return selectedMarkers.get(markerObject.getPin().getId()) != null;
    }

    /**
     * The steps run in this order: the cluster view marks the item, the item loses focus, it is
     * recorded, a clustering pass runs so it is kept even outside the visible bounds, and the
     * count is updated. Items that are already selected, and calls made without a cluster view,
     * are ignored.
     */
    private void selectMarker(final ClusterMember markerObject) {
        Logger2.checkMainThread();
        if (clusterManager == null || markerObject == null) {
            return;
        }

        if (!isSelected(markerObject)) {
            clusterManager.setSelected(markerObject, true);
            markerObject.setFocused(false);
            selectedMarkers.put(markerObject.getPin().getId(), markerObject);
            refreshClusters();
            selectedCount = selectedMarkers.size();
            chooseCountText.setText(getString(R.string.title_selected_count).replace("${NUM}", String.valueOf(selectedCount)));
        }
    }

    /**
     * Mirrors selectMarker: the item is unmarked and focused again, dropped from the selection,
     * re-clustered and counted.
     */
    private void deselectMarker(ClusterMember markerObject) {
        Logger2.checkMainThread();
        if (clusterManager == null || markerObject == null) {
            return;
        }

        if (isSelected(markerObject)) {
            clusterManager.setSelected(markerObject, false);
            markerObject.setFocused(true);
            selectedMarkers.remove(markerObject.getPin().getId());
            refreshClusters();
            selectedCount = selectedMarkers.size();
            chooseCountText.setText(getString(R.string.title_selected_count).replace("${NUM}", String.valueOf(selectedCount)));
        }
    }

    /**
     * Pins without a marker, because they have no position or there is no map yet, are ignored. A
     * newly selected pin that is off-screen is panned into view without changing the zoom.
     */
    private void toggleMarker(Pin pin) {
        final ClusterMember marker = pinMarkers.get(pin.getId());
        if (marker != null) {
            if (isSelected(marker)) {
                deselectMarker(marker);
            } else {
                selectMarker(marker);
                LatLng position = marker.getPosition();
                if (isOffScreen(position)) {
                    moveCameraTo(position, false);
                }
            }
        }
    }

    /**
     * Shows or hides the drawing. After showing it, the camera is fitted to all four corners with
     * no padding. The fourth corner is width point plus height point minus origin: origin (0,0),
     * width (0,2) and height (1,0) give (1,2).
     */
    private void toggleDrawing(Drawing drawing) {
        final MapOverlay marker = drawingOverlays.get(drawing.getId());
        if (marker == null) {
            if (drawDrawing(drawing) != null && map != null) {
                LatLng p1 = drawing.getOriginPoint();
                LatLng p2 = drawing.getWidthPoint();
                LatLng p3 = drawing.getHeightPoint();
                LatLng p4 = new LatLng(p2.latitude + (p3.latitude - p1.latitude), p3.longitude - (p1.longitude - p2.longitude));

                LatLngBounds.MapPathBuilder builder = new LatLngBounds.MapPathBuilder();
                builder.include(p1);
                builder.include(p3);
                builder.include(p2);
                builder.include(p4);
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
            }
        } else {
            removeDrawingOverlay(drawing);
        }
    }

    /**
     * Shows or hides the route. After showing it, the camera is fitted to every point of its
     * polylines, with padding of one fifth of the map view's shorter side; a 1080 × 1600 view
     * gives 216. A route with no points does not move the camera.
     */
    private void toggleRoute(Route route) {
        final ArrayList<GeoPolyline> polylines = routeOverlays.get(route.getId());
        if (polylines == null) {
            ArrayList<GeoPolyline> markers = buildRouteOverlay(route);
            if (markers != null) {
                LatLngBounds.MapPathBuilder builder = new LatLngBounds.MapPathBuilder();
                boolean empty = true;
                for (GeoPolyline polyline : markers) {
                    if (map != null && polyline.getPoints().size() > 0) {
                        for (LatLng point : polyline.getPoints()) {
                            builder.include(point);
                            empty = false;
                        }
                    }
                }

                if (!empty) {
                    LatLngBounds bounds = builder.build();
                    int width = mapView.getWidth();
                    int height = mapView.getHeight();
                    int padding = (width > height ? height : width) / 5;
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                }
            }

        } else {
            removeRouteOverlay(route);
        }
    }

    /**
     * Diffs the incoming list against the members map. New user ids are stored, known ones keep
     * their existing object and have refresh called on it, and any id missing from the list is
     * removed. The current user's entry is also handed to the pin panel, so currentUser must be
     * set.
     */
    private void refreshMembers(ArrayList<GroupMember> groupMembers) {
        Logger2.checkMainThread();
        final Logger2.Writer log = Logger2.writer();
        if (groupMembers == null) {
            throw new IllegalArgumentException("members == null");
        }

        HashMap<Long, GroupMember> removing = new HashMap<>(this.members);

        ArrayList<Long> subscribedMembers = groupDataManager.getSubscribedUserIds(group);
        long currentUserId = currentUser.getId();
        for (GroupMember member : groupMembers) {
            if (member.getRole() == GroupRole.EXPECTANT) {
                // 將激請中的成員排除，不要顯示於畫面中
                continue;
            }
            GroupMember prevMember = removing.remove(member.getUserId());
            if (prevMember == null) {
                long userId = member.getUserId();
                putMember(member, currentUserId == userId || subscribedMembers.contains(userId), false);

                if (userId == currentUserId) {
                    pinPanel.setUserMember(member);
                }
            } else {
                prevMember.refresh();
            }
        }

        for (GroupMember overlay : removing.values()) {
            removeMember(overlay, false);
        }

        log.debug(TAG, "refreshMembersView: memberSize(): " + groupMembers.size());
    }

    /**
     * Diffs loaded pins against the map. New ids get a marker without a per-pin pass. Known ids
     * keep their existing object, so changed fields in the incoming copy are not applied here.
     * Leftovers are removed only when they belong to refreshGroup, so pins of other groups stay.
     * One clustering pass and one panel update follow.
     */
    private void refreshPins(Group2 refreshGroup, ArrayList<Pin> refreshPins) {
        Logger2.checkMainThread();
        final Logger2.Writer log = Logger2.writer();
        if (refreshPins == null) {
            throw new IllegalArgumentException("pins == null");
        }

        HashMap<Long, Pin> removing = new HashMap<>(this.pins);
        for (Pin pin : refreshPins) {
            Pin prevPin = removing.remove(pin.getId());
            if (prevPin == null) {
                putPin(pin, true, false, false);
            }
        }

        for (Pin overlay : removing.values()) {
            long groupId = overlay.getGroupId();
            if (groupId == refreshGroup.getId()) {
                removePin(overlay, false);
            }
        }
        refreshClusters();
        mediaPanel.setData(currentUser, pins.values(), drawingsRequested ? searchDrawings : drawings.values(), routesRequested ? searchRoutes : routes.values(), media.values(), members.values());
        log.debug(TAG, "refreshPinsView: pinSize(): " + refreshPins.size());
    }

    /**
     * Uses the same diff as refreshPins, without clustering. New drawings that are not hidden are
     * drawn, which also adds them to the selection.
     */
    private void refreshDrawings(Group2 refreshGroup, ArrayList<Drawing> refreshDrawings) {
        Logger2.checkMainThread();
        final Logger2.Writer log = Logger2.writer();
        if (refreshDrawings == null) {
            throw new IllegalArgumentException("drawings == null");
        }

        HashMap<Long, Drawing> removing = new HashMap<>(this.drawings);
        for (Drawing item : refreshDrawings) {
            Drawing prevItem = removing.remove(item.getId());
            if (prevItem == null) {
                putDrawing(item, !item.isHidden(), false);
            }
        }

        for (Drawing overlay : removing.values()) {
            long groupId = overlay.getGroupId();
            if (groupId == refreshGroup.getId()) {
                removeDrawing(overlay);
            }
        }

        mediaPanel.setData(currentUser, pins.values(), drawingsRequested ? searchDrawings : drawings.values(), routesRequested ? searchRoutes : routes.values(), media.values(), members.values());
        log.debug(TAG, "refreshDrawingsView: drawingSize(): " + refreshDrawings.size());
    }

    /**
     * Uses the same diff for routes. New routes that are not hidden are drawn and so counted as
     * selected.
     */
    private void refreshRoutes(Group2 refreshGroup, ArrayList<Route> refreshRoutes) {
        Logger2.checkMainThread();
        final Logger2.Writer log = Logger2.writer();
        if (refreshRoutes == null) {
            throw new IllegalArgumentException("routes == null");
        }

        HashMap<Long, Route> removing = new HashMap<>(this.routes);
        for (Route route : refreshRoutes) {
            Route prevRoute = removing.remove(route.getId());
            if (prevRoute == null) {
                putRoute(route, !route.isHidden(), false);
            }
        }

        for (Route overlay : removing.values()) {

            long groupId = overlay.getGroupId();
            if (groupId == refreshGroup.getId()) {
                removeRoute(overlay);
            }
        }

        mediaPanel.setData(currentUser, pins.values(), drawingsRequested ? searchDrawings : drawings.values(), routesRequested ? searchRoutes : routes.values(), media.values(), members.values());
        log.debug(TAG, "refreshRoutesView: routeSize(): " + refreshRoutes.size());
    }

    /**
     * The panel is fed from the searchDrawings field, so the load callback appends the results
     * before calling this.
     */
    private void refreshSearchDrawings(ArrayList<Drawing> refreshDrawings) {
        Logger2.checkMainThread();
        final Logger2.Writer log = Logger2.writer();
        if (refreshDrawings == null) {
            throw new IllegalArgumentException("drawings == null");
        }

        mediaPanel.setData(currentUser, pins.values(), drawingsRequested ? searchDrawings : drawings.values(), routesRequested ? searchRoutes : routes.values(), media.values(), members.values());
        log.debug(TAG, "refreshSearchRoutesView: routeSize(): " + refreshDrawings.size());
    }

    /**
     * The panel is fed from the searchRoutes field, so the load callback appends the results
     * before calling this.
     */
    private void refreshSearchRoutes(ArrayList<Route> refreshRoutes) {
        Logger2.checkMainThread();
        final Logger2.Writer log = Logger2.writer();
        if (refreshRoutes == null) {
            throw new IllegalArgumentException("routes == null");
        }

        mediaPanel.setData(currentUser, pins.values(), drawingsRequested ? searchDrawings : drawings.values(), routesRequested ? searchRoutes : routes.values(), media.values(), members.values());
        log.debug(TAG, "refreshSearchRoutesView: routeSize(): " + refreshRoutes.size());
    }

    /**
     * Interrupts the running pass, which then posts nothing if it has not finished its loop, and
     * starts a new thread on a copy of the markers. Bounds and zoom are read here on the main
     * thread. Clustering is allowed only below the fixed zoom threshold, and the done task adds a
     * size condition.
     */
    private void refreshClusters() {
        Logger2.checkMainThread();
        clusterThread.interrupt();

        final ClusterPinsView clusterManager = this.clusterManager;
        if (map != null && clusterManager != null) {
            clusterThread = new Thread(new PinClusterTask(this, new ArrayList<>(pinMarkers.values()), map.getProjection().getVisibleRegion().latLngBounds, clusterManager, map.getCameraPosition().zoom < 18.640644));
            clusterThread.start();
        }
    }

    /**
     * Clicking a pin toggles its selection. A newly selected pin opens in the pin panel; an open
     * media panel is hidden, with returnToPinPanel set so it comes back when the pin panel closes.
     * A deselected pin closes the pin panel if that panel shows it, and the panel data is reset.
     * Returning true marks every item click as handled here.
     */
    private final ClusterManager.OnClusterItemClickListener<ClusterMember> clusterItemClickListener = new ClusterManager.OnClusterItemClickListener<ClusterMember>() {
        @Override
        public boolean onClusterItemClick(ClusterMember item) {
            ConsoleLog.log(TAG, "onClusterItemClick: " + item);
            if (item.type == ClusterMember.Type.TYPE_PIN) {
                toggleMarker(item.getPin());
                if (isSelected(item)) {
                    if (!mediaPanel.isHidden()) {
                        returnToPinPanel = true;
                        mediaPanel.hidePanel();
                    }
                    pinPanel.showPin(item.getPin(), members.values());
                } else {
                    if (!pinPanel.isHidden() && item.getPin().equals(pinPanel.getCurrentPin())) {
                        pinPanel.hidePanel();
                    }
                    mediaPanel.setData(currentUser, pins.values(), drawingsRequested ? searchDrawings : drawings.values(), routesRequested ? searchRoutes : routes.values(), media.values(), members.values());
                }
            }
            return true;
        }
    };

    /**
     * Restores the media panel if it was hidden for a pin, otherwise hides it, and always hides
     * the pin panel. The flag is cleared first, so the pin panel's HIDDEN state does not open the
     * media panel a second time.
     */
    private final MapController.OnMapClickListener mapClickListener = new MapController.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng position) {
            Logger2.checkMainThread();
            ConsoleLog.log(TAG, "onMapClick: " + position);
            if (returnToPinPanel) {
                returnToPinPanel = false;
                mediaPanel.showPanel();
            } else {
                mediaPanel.hidePanel();
            }
            pinPanel.hidePanel();
        }
    };

    /**
     * After each camera move, pins are re-clustered for the new bounds. With the visible filter
     * on, all kinds are also queried again for the new area.
     */
    private final MapController.OnCameraIdleListener cameraIdleListener = new MapController.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
            Logger2.checkMainThread();
            refreshClusters();
            if (visibleFilter) {
                loadFromFilters(7);
            }
        }
    };

    /**
     * Marker clicks go to the cluster view; before the map is set up, the click is not handled.
     */
    private final MapController.OnMarkerClickListener markerFilter = new MapController.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(MapTouchPoint info) {
            return clusterManager != null && clusterManager.onMarkerClick(info);
        }
    };

    // =========================================================================================
    // == Tasks
    // =========================================================================================
    static class PinClusterTask implements Runnable {
        /**
         * The fields are captured on the main thread. items is a private copy that run trims in
         * place.
         */
        final ChooseObjectFragment owner;
        final ArrayList<ClusterMember> items;
        final LatLngBounds bounds;
        final ClusterPinsView panel;
        final boolean needCluster;

        PinClusterTask(ChooseObjectFragment owner, ArrayList<ClusterMember> items, LatLngBounds bounds, ClusterPinsView panel, boolean needCluster) {
            this.owner = owner;
            this.items = items;
            this.bounds = bounds;
            this.panel = panel;
            this.needCluster = needCluster;
        }

        @Override
        public void run() {
            final Logger2.Writer log = Logger2.writer();
            final Thread thread = Thread.currentThread();

            // Keep only selected items and items inside the visible bounds.
            String description;
            int i = 0;
            while (true) {
                if (i >= items.size()) {
                    owner.mainHandler.post(new PinClusterDoneTask(this));
                    description = "pinsCluster process";
                    break;
                }
                if (thread.isInterrupted()) {
                    description = "pinsCluster stop";
                    break;
                }

                final ClusterMember overlay = items.get(i);
                if (!owner.isSelected(overlay) && !bounds.contains(overlay.getPosition())) {
                    items.remove(i--);
                }
                i++;
            }

            log.debug(TAG, description);
        }

        static class PinClusterDoneTask implements Runnable {
            final PinClusterTask task;

            PinClusterDoneTask(PinClusterTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                final Logger2.Writer log = Logger2.writer();
                // Runs on the main thread. It drops the result when the cluster view has been
                // replaced or cleared since the pass started, or when the fragment is detached.
                // Otherwise it installs a new renderer with clustering on only when the zoom
                // allowed it and more than 50 pins remain: 51 pins at low zoom are clustered,
                // while 50 are not. The view is then cleared, filled and clustered.
                if (task.panel != task.owner.clusterManager || !task.owner.isAdded()) {
                    return;
                }
                task.panel.setRenderer(new ClusterPinsRenderer(task.owner.requireContext(), task.owner.map, task.panel, task.needCluster && task.items.size() > 50));
                task.panel.clear();
                task.panel.addItems(task.items);
                task.panel.cluster();
                log.debug(TAG, "pinsCluster");
            }
        }
    }

    // =========================================================================================
    // == Show and Hide
    // =========================================================================================
    public static void showChooser(User user, Group2 grp, BaseFragment fragment, int requestCode, GroupMapFragment.ChooseType type) {
        // The values are set on plain fields of the new instance, not in fragment arguments, and
        // then the navigator shows it. The target fragment and request code are where chooseItems
        // reports back.
        ChooseObjectFragment chooseObjectFragment = new ChooseObjectFragment();
        chooseObjectFragment.setTargetFragment(fragment, requestCode);
        chooseObjectFragment.currentUser = user;
        chooseObjectFragment.group = grp;
        chooseObjectFragment.chooseType = type;
        FragmentNavigator.getInstance().showFragment(chooseObjectFragment, false);
    }


    // =========================================================================================
    // == Callbacks
    // =========================================================================================

    /**
     * 萃取到點位資料
     */
    private final PinsCallback<Group2> pinsLoadCallback = new PinsCallback<Group2>() {
        // Filtered pin results are merged by refreshPins like any refresh, so this group's pins
        // missing from the result are removed from pins along with their markers.
        @Override
        public void onResult(ApiError error, Group2 grp, ArrayList<Pin> items) {
            Logger2.checkMainThread();
            if (!isAdded()) {
                return;
            }

            if (error == null) {
                refreshPins(grp, items);
            }
        }
    };

    /**
     * 萃取到多邊形資料
     */
    private final DrawingsCallback<Group2> drawingsLoadCallback = new DrawingsCallback<Group2>() {
        // Query results only extend searchDrawings; the drawn overlays and the drawings map are
        // not touched.
        @Override
        public void onResult(ApiError error, Group2 grp, ArrayList<Drawing> items) {
            Logger2.checkMainThread();
            if (!isAdded()) {
                return;
            }

            if (error == null) {
                searchDrawings.addAll(items);
                refreshSearchDrawings(items);
            }
        }
    };

    /**
     * 萃取到線段資料
     */
    private final RoutesCallback<Group2> routesLoadCallback = new RoutesCallback<Group2>() {
        // Query results only extend searchRoutes; the drawn overlays and the routes map are not
        // touched.
        @Override
        public void onResult(ApiError error, Group2 grp, ArrayList<Route> items) {
            Logger2.checkMainThread();
            if (!isAdded()) {
                return;
            }

            if (error == null) {
                searchRoutes.addAll(items);
                refreshSearchRoutes(items);
            }
        }
    };

    /**
     * 萃取到使用者資料
     */
    private final ItemCallback<Group2, ArrayList<GroupMember>> membersLoadCallback = new ItemCallback<Group2, ArrayList<GroupMember>>() {
        // Only a successful load updates members; on error the current map stays as it is.
        @Override
        public void onResult(ApiError error, Group2 grp, ArrayList<GroupMember> items) {
            Logger2.checkMainThread();
            if (!isAdded()) {
                return;
            }

            if (error == null) {
                refreshMembers(items);
            }
        }
    };

    /**
     * 更新點位功能
     */
    private final PinsCallback<Group2> pinsRefreshCallback = new PinsCallback<Group2>() {
        // Merges the refreshed pins, then, while a pin filter is active, re-runs only the pin
        // query (mode 1) so the filtered set applies again. The re-query runs even when the
        // refresh failed.
        @Override
        public void onResult(ApiError error, Group2 grp, ArrayList<Pin> items) {
            Logger2.checkMainThread();
            if (!isAdded()) {
                return;
            }

            if (error == null) {
                refreshPins(grp, items);
            }
            if (pinsRequested) {
                loadFromFilters(1);
            }
        }
    };

    /**
     * 更新多邊形功能
     */
    private final DrawingsCallback<Group2> drawingsRefreshCallback = new DrawingsCallback<Group2>() {
        // Same pattern for drawings: merge, then re-run only the drawing query (mode 4) while a
        // drawing filter is active.
        @Override
        public void onResult(ApiError error, Group2 grp, ArrayList<Drawing> items) {
            Logger2.checkMainThread();
            if (!isAdded()) {
                return;
            }

            if (error == null) {
                refreshDrawings(grp, items);
            }
            if (drawingsRequested) {
                loadFromFilters(4);
            }
        }
    };

    /**
     * 更新線段功能
     */
    private final RoutesCallback<Group2> routesRefreshCallback = new RoutesCallback<Group2>() {
        // Same pattern for routes: merge, then re-run only the route query (mode 2) while a route
        // filter is active.
        @Override
        public void onResult(ApiError error, Group2 grp, ArrayList<Route> items) {
            Logger2.checkMainThread();
            if (!isAdded()) {
                return;
            }

            if (error == null) {
                refreshRoutes(grp, items);
            }
            if (routesRequested) {
                loadFromFilters(2);
            }
        }
    };


    /**
     * Choosing a place hides the search view, moves the camera there with auto-zoom and restores
     * the normal bar. Dismissing only restores the bar.
     */
    private final GroupLocationSearchView.SearchListener locationSearchListener = new GroupLocationSearchView.SearchListener() {
        @Override
        public void onLocationSelected(String name, LatLng position) {
            Logger2.checkMainThread();
            if (!isAdded()) {
                return;
            }
            locationSearchView.setVisibility(View.GONE);
            moveCameraTo(position, true);
            setActionBarMode(0);
        }
        @Override
        public void onDismiss() {
            setActionBarMode(0);
        }
    };
}
