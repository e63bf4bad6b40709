/*
 * Runs the group map screen: it holds the map controller, the member, pin and route collections
 * and the sliding panels, and it passes activity results and back presses through them. An OK
 * activity result either swaps one kind of attachment for newly picked files and then sends them,
 * or loads a saved post and shows it on the map. A back press goes to each panel first, then steps
 * back through the map mode bits in modeFlags, and only after that reaches the base fragment.
 * onCreate sets up the scaler, the vibrator and the pin, download and selection helpers.
 */
package com.alrivel.doweing.group.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.GeoPolyline;
import com.zenlavik.fnmapkit.model.LatLng;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.DrawingController;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupClusterSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPageController;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPostSlidingUpPanel;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.group.BaseFragment;
import com.alrivel.doweing.group.editor.download.GroupDownloader;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Attachment2;
import com.alrivel.doweing.model.Attachment3;
import com.alrivel.doweing.model.DrawingFileLoader;
import com.alrivel.doweing.model.GroupLoader;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.Callback;
import com.alrivel.doweing.model.callback.ListCallback;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;
import com.alrivel.doweing.widget.KeyedCache;
import com.alrivel.doweing.widget.ScreenScaler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import tw.com.px.gx2.R;

public class GroupMapFragment extends BaseFragment {

    static final String TAG = GroupMapFragment.class.getSimpleName();

    private SettingsStore dataCache = SettingsStore.getInstance();

    private LocationTracker gpsManager = LocationTracker.getInstance();

    ImageLoader imageLoader = ImageLoader.getInstance();

    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();

    private NotificationManager notificationManager = NotificationManager.getInstance();

    /**
     * Asks the user to confirm, then dismisses the dialog and fires an ACTION_DIAL intent with a
     * fixed tel: URI. ACTION_DIAL only opens the dialer with the number filled in, so the user
     * still places the call. Cancel gets no listener, so it keeps the dialog's default behaviour.
     */
    private void showCallOwnerDialog() {
        new FNAlertDialog(requireContext()).setTitleText(getString(R.string.alert_channel_call_owner_title)).setContentText(getString(R.string.alert_channel_call_owner_title)).setCancelText(getString(R.string.confirm_cancel)).setConfirmText(getString(R.string.confirm_yes)).setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(FNAlertDialog alertDialog) {
                alertDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0912345678"));
                startActivity(intent);
            }
        }).show();
    }

    private Vibrator vibrator;

    private PinManager groupPanelState;

    private CreateTrackingView createTrackingView;
    private CreateRouteView createRouteView;
    FeatureSelection groupMemberState;
    private ScreenScaler infoWindow;
    GroupDownloader mapPlugin;
    MapController mapController;

    /**
     * Members by user id; getCurrentMapPoint looks up the signed-in user here.
     */
    HashMap<Long, GroupMember> membersById = new HashMap<>();
    /**
     * Pins by id; leaving route modes re-adds a marker for each pin with a location.
     */
    HashMap<Long, Pin> pinsById = new HashMap<>();
    ArrayList<Route> routeList = new ArrayList<>();

    private ArrayList<Attachment> attachmentList = new ArrayList<>();

    private Attachment currentMedia;

    private GroupDialogView audioGuidePanel;
    private GroupDialogView chatView;
    private GroupDialogView activeDialog;

    User currentUser;

    private Pin groupPinItem;

    private Route currentRoute;

    private GroupPostSlidingUpPanel postPanel;
    private GroupClusterSlidingUpPanel clusterPanel;

    private GroupPinSlidingUpPanel pinPanel;

    GroupMediaSlidingUpPanel mediaPanel;

    GroupBottomChatPanel chatPanel;

    private GroupLocationSearchView locationSearchView;

    private GroupPageController clusterController;

    private DrawingController drawingPanel;

    /**
     * Pin ids found in this map are skipped when pin markers are re-added in onBackPressed.
     */
    private HashMap<Long, ClusterMember> mediaMarkers = new HashMap<>();

    // Polylines drawn for each route, keyed by route id
    private KeyedCache<Long, GeoPolyline> cachedLayers = new KeyedCache<>();

    private View overlayView;

    // Bit flags for the current map mode
    int modeFlags = 1;

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Removes every Attachment2 already in the list, so a new pick replaces earlier
                // picks of that type instead of adding to them. The i-- re-checks the element that
                // shifted into the freed slot. For example, [A2, A2, A3] removes both A2 entries
                // and keeps A3.
                case 1:
                    for (int i = 0; i < attachmentList.size(); i++) {
                        Attachment media = attachmentList.get(i);
                        if (media instanceof Attachment2) {
                            attachmentList.remove(i);
                            i--;
                        }
                    }
                    ArrayList<File> files = new ArrayList<>();
                    // Each path in the extra becomes a File for the loader.
                    String[] paths = data.getStringArrayExtra("EXTRA_MULTI_MEDIA_PATH");
                    for (String path : paths) files.add(new File(path));
                    // Loads the files asynchronously. On an error nothing is added and nothing is
                    // sent, so the list is left without any Attachment2 items. On success only
                    // Attachment2 results are kept before sendPendingPhotos runs.
                    DrawingFileLoader.load(files.toArray(new File[0]), new ListCallback() {
                        @Override
                        public void onResult(ApiError error, ArrayList<Attachment> items) {
                            if (error != null) return;
                            for (Attachment item : items)
                                if (item instanceof Attachment2) attachmentList.add(item);
                            sendPendingPhotos();
                        }
                    });
                    break;
                // Same replace-then-load flow as above, but for Attachment3 items.
                case 2:
                    for (int i = 0; i < attachmentList.size(); i++) {
                        Attachment media = attachmentList.get(i);
                        if (media instanceof Attachment3) {
                            attachmentList.remove(i);
                            i--;
                        }
                    }
                    ArrayList<File> files2 = new ArrayList<>();
                    String[] paths2 = data.getStringArrayExtra("EXTRA_MULTI_MEDIA_PATH");
                    for (String path : paths2) files2.add(new File(path));
                    DrawingFileLoader.load(files2.toArray(new File[0]), new ListCallback() {
                        @Override
                        public void onResult(ApiError error, ArrayList<Attachment> items) {
                            if (error != null) return;
                            for (Attachment item : items)
                                if (item instanceof Attachment3) attachmentList.add(item);
                            sendPendingPhotos();
                        }
                    });
                    break;
                case 99:
                    // -1 is the fallback when the extra is absent, so any id of 0 or more is
                    // loaded.
                    long postId = data.getLongExtra("EXTRA_POST_SAVE", -1L);
                    if (postId > -1L) {
                        GroupLoader.loadPost(postId, new Callback<Post>() {
                            @Override
                            public void onResult(ApiError error, Post item) {
                                Logger2.trace();
                                if (error != null) return;

                                // Closes every panel first so that the media panel opened next is
                                // the only one showing, then draws the post with the flag set to
                                // true.
                                closeAllPanels();
                                mediaPanel.showPanel();
                                showPostOnMap(item, true);
                            }
                        });
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        Logger2.trace();
        Logger2.Printer logger = Logger2.getLogger();
        // The checks run left to right and stop at the first one that returns true, so an earlier
        // panel that handles the press keeps the later ones from being called. If the location
        // search view is open, the whole block is skipped and the press does nothing here.
        if (!clusterController.onBackPressed() && !pinPanel.onBackPressed() && !mediaPanel.toggleState()
                && !clusterPanel.onBackPressed() && !postPanel.onBackPressed() && !locationSearchView.isOpen()) {
            // The mode bits are tested in a fixed order: 2, 4, 8, 0x40, then 1. The first bit that
            // matches handles the press. For example, with flags 4 the mode drops to 2 and the
            // drawing is cleared; a second press then moves it from 2 to 1.
            int flags = modeFlags;
            if ((flags & 2) == 2) {
                modeFlags = 1;
                refreshActionBar();
                return;
            }
            if ((flags & 4) == 4) {
                modeFlags = 2;
                refreshActionBar();
                drawingPanel.clear();
                return;
            }
            // Leaving mode 8 undoes the route view. It clears the route view, re-adds a marker for
            // each pin that has a location and is not in mediaMarkers, makes the current route's
            // polylines visible again, forgets the route and returns to mode 1.
            if ((flags & 8) == 8) {
                createRouteView.clear();

                for (Pin item : pinsById.values()) {
                    if (mediaMarkers.containsKey(item.getId())) continue;
                    LatLng latLng2 = item.getLatLng();
                    if (latLng2 != null) addPinMarker(item, latLng2, false);
                }
                refreshPinMarkers();

                if (currentRoute != null) {
                    ArrayList<GeoPolyline> polylines = cachedLayers.get(currentRoute.getId());
                    if (polylines != null) {
                        for (GeoPolyline item : polylines) {
                            item.setVisible(true);
                        }
                    }
                    currentRoute = null;
                }
                modeFlags = 1;
                refreshActionBar();
                return;
            }
            // Mode 0x40 restores pins and route polylines the same way as mode 8 but leaves
            // createRouteView untouched.
            if ((flags & 0x40) == 64) {
                for (Pin item : pinsById.values()) {
                    if (mediaMarkers.containsKey(item.getId())) continue;
                    LatLng latLng = item.getLatLng();
                    if (latLng != null) addPinMarker(item, latLng, false);
                }
                refreshPinMarkers();

                if (currentRoute != null) {
                    ArrayList<GeoPolyline> polylines = cachedLayers.get(currentRoute.getId());
                    if (polylines != null) {
                        for (GeoPolyline item : polylines) item.setVisible(true);
                    }
                    currentRoute = null;
                }
                modeFlags = 1;
                refreshActionBar();
                return;
            }
            // In mode 1 a showing chat panel swallows the press, and an open route overlay is
            // cleared instead. Only when neither applies does the base fragment get the press.
            if ((flags & 1) == 1) {
                if (chatPanel.isShowing()) {
                    return;
                }
                if (overlayView != null) {
                    clearRouteOverlay();
                    return;
                }
            }
            logger.debug(TAG, "onBackPressed");
            super.onBackPressed();
        }
    }

    private LatLng getCurrentMapPoint() {
        Logger2.trace();
        // currentUser must be set before this runs, because its id is read with no null check.
        GroupMember member = membersById.get(currentUser.getId());
        Location location = gpsManager.getLastLocation();
        LatLng latLng = null;
        // A live GPS fix is preferred; the member's stored location is used only when there is no
        // fix.
        MemberLocation memberLocation = location != null ? MemberLocation.fromLocation(location) : null;
        if (memberLocation == null && member != null) // use last known location
            memberLocation = member.getLocation();

        // Whichever location was chosen is written back to the member before being returned.
        if (member != null && memberLocation != null) {
            updateMemberLocation(member, memberLocation);
        }

        // Returns null when there is neither a fix nor a stored location.
        if (memberLocation != null) latLng = memberLocation.toLatLng();
        return latLng;
    }

    private RelativeLayout topBar;
    private FrameLayout cameraFrame;
    private FrameLayout chatLayout;
    private RelativeLayout bottomBar;

    private ImageView headerImageView;

    private FrameLayout bottomContainer;
    private FrameLayout routeContainer;

    private void toggleMapType() {
        // The tag must already hold one of the two drawable ids, because getTag() is dereferenced.
        // Each call flips between the two icons and map types 2 and 1, and keeps the tracking
        // view's icon in step. A tag that matches neither leaves the map unchanged.
        if (headerImageView.getTag().equals(R.drawable.icon_img_satellite)) {
            headerImageView.setImageResource(R.drawable.icon_img_street_view);
            headerImageView.setTag(R.drawable.icon_img_street_view);
            mapController.setMapType(2);
            createTrackingView.setSwitchMapIcon(R.drawable.icon_img_street_view);
        } else if (headerImageView.getTag().equals(R.drawable.icon_img_street_view)) {
            headerImageView.setImageResource(R.drawable.icon_img_satellite);
            headerImageView.setTag(R.drawable.icon_img_satellite);
            mapController.setMapType(1);
            createTrackingView.setSwitchMapIcon(R.drawable.icon_img_satellite);
        }
    }

    /**
     * Hides all four sliding panels and the chat panel.
     */
    private void closeAllPanels() {
        pinPanel.hidePanel();
        postPanel.hidePanel();
        clusterPanel.hidePanel();
        mediaPanel.hidePanel();
        chatPanel.hide();
    }

    private boolean isChatSheetShowing() {
        return audioGuidePanel != null && audioGuidePanel.isShowing();
    }

    private boolean isPinSheetShowing() {
        return chatView != null && chatView.isShowing();
    }

    private Bundle savedState;

    private boolean isProgressDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    private GroupCardView progressDialog;

    /**
     * Reads bit 0x20 of modeFlags, a bit that onBackPressed never checks.
     */
    private boolean isCompassEnabled() {
        return (modeFlags & 0x20) == 32;
    }

    private boolean isMediaSheetShowing() {
        return activeDialog != null && activeDialog.isShowing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        infoWindow = new ScreenScaler(requireContext(), 1080, 1920, 0);
        // The vibrator is fetched once here and kept for the fragment's lifetime.
        vibrator = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);

        groupPanelState = new PinManager();
        // Sets up the pin manager with a radius of 20 and the pin circle listener.
        groupPanelState.setRadius(20.0F);
        groupPanelState.setStore(pinCircleListener);

        mapPlugin = new GroupDownloader(currentMedia);
        // Keeps the creation bundle for use after onCreate returns; on a first creation it is
        // null.
        savedState = savedInstanceState;

        // The feature selection reports through routeListener2.
        groupMemberState = new FeatureSelection(routeListener2);
    }
}
