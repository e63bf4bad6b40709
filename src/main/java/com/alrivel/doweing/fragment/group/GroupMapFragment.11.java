package com.alrivel.doweing.fragment.group;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenlavik.fnmapkit.CameraUpdateFactory;
import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.GeoPolyline;
import com.zenlavik.fnmapkit.model.IconFactory;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.LatLngBounds;
import com.zenlavik.fnmapkit.model.MapOverlay;
import com.zenlavik.fnmapkit.model.MarkerOptions;
import com.zenlavik.fnmapkit.model.PolylineOptions;
import com.alrivel.doweing.audio.DataCache;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.actionbar.BulletinBoardBar;
import com.alrivel.doweing.base.actionbar.items.ActionBarMenu;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.pins.PinGroupManager;
import com.alrivel.doweing.fragment.group.pins.PinItem;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.AudioGuidePanel;
import com.alrivel.doweing.fragment.group.view.CheckInPanel;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Attachment3;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.RouteRemover;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.model.TrackingGroup;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callbacks.GroupSpotItem;
import com.alrivel.doweing.util.ConnectionReceiver;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.voice.GroupFileManager;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.BadgeView;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.FNUnreadImageView;
import com.alrivel.doweing.widget.KeyedCache;
import com.alrivel.doweing.widget.ToastHelper;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout.PanelState;
import java.util.ArrayList;
import java.util.HashMap;

import tw.com.px.gx2.R;

public class GroupMapFragment extends BaseFragment {


    private void sendPendingPhotos() {
        Logger2.trace();

        showLoadingDialog();

        ConnectionReceiver.checkConnection(requireContext(), new ConnectionReceiver.Listener() {
            @Override
            public void onResult(final boolean isConnected) {
                if (isConnected) {
                    // 建立要上傳的資料列表
                    ArrayList<PendingMedia> requestItems = new ArrayList<>();
                    for (Attachment fileItem : chatList) {
                        requestItems.add(new PendingMedia(true, fileItem));
                    }
                    // Every photo is wrapped with flag true. The last argument is 100 per item, so
                    // three photos give 300 and an empty list gives 0. The loading dialog stays up
                    // on this path and is hidden here only in the offline branch.
                    uploadMedia(requestItems, 0, 0, requestItems.size() * 100);
                } else {
                    hideLoadingDialog();
                    AlertUtils.showError(requireContext(),
                            getString(R.string.msg_send_photo_failed),
                            getString(R.string.msg_no_network));
                }
            }
        });
    }

    private void zoomToGroupPins() {
        Logger2.trace();

        clearEditing();

        // 將地點移到群組PIN最大範圍
        ArrayList<Long> groupPinIds = dataManager.getPinIds(currentGroup);
        LatLngBounds.MapPathBuilder boundsBuilder = new LatLngBounds.MapPathBuilder();
        boolean needMove = false;
        for (Long pinId : groupPinIds) {
            ClusterMember markerItem = pinMarkers.get(pinId);
            if (markerItem != null) {
                needMove = true;
                boundsBuilder.include(new LatLng(markerItem.getPosition().latitude, markerItem.getPosition().longitude));
            }
        }

        // Only pins that already have a marker count. If none do, the camera stays put.
        // isMapAnimating stays true until the animation finishes or is cancelled.
        if (needMove) {
            isMapAnimating = true;
            LatLngBounds bounds = boundsBuilder.build();
            // Keeps a margin of a fifth of the shorter side, e.g. 216 px on a 1080 x 1920 view.
            int padding = Math.min(mapView.getWidth(), mapView.getHeight()) / 5;
            mapController.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(bounds, padding),
                    new MapController.AnimationCallback() {
                        @Override
                        public void onCancel() {
                            isMapAnimating = false;
                        }

                        @Override
                        public void onFinish() {
                            isMapAnimating = false;
                        }
                    }
            );
        }

        // The chat layout is hidden whether or not the camera moved.
        chatLayout2.setVisibility(View.GONE);
    }

    private void showPendingPinsList() {
        Logger2.trace();

        if (isTrackSheetShowing() || drawingList.size() == 0) {
            // Ignore if showing tracking sheet or there is nothing to list
            return;
        }

        AudioGuidePanel panel = new AudioGuidePanel(requireActivity());
        panel.setListener(new AudioGuidePanel.Listener() {
            @Override
            public void onPinSelected(Pin pin) {
                Logger2.trace();

                // Select pin
                selectPin(pin, false, PanelState.COLLAPSED, true);
            }

            @Override
            public void onDismiss() {
                Logger2.trace();

                audioGuideLayout.setVisibility(drawingList.size() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        panel.show();
        audioGuidePanel = panel;

        // 建立要確認的資料列表
        ArrayList<Pin> checkList = new ArrayList<>();
        for (PinItem item : drawingList) {
            checkList.add(item.pin);
        }

        ((AudioGuidePanel) audioGuidePanel).setPins(checkList);

        // The audio guide button stays hidden while the panel is open. onDismiss brings it back
        // only if items remain.
        audioGuideLayout.setVisibility(View.GONE);
    }

    private void showCheckInPicker() {
        Logger2.trace();

        // Also skipped when the current group is muted or when there are no unverified uploads to
        // check.
        if (SettingsStore.getInstance().getMutedGroupIds().contains(currentGroup.getId()) || isRouteSheetShowing() || !hasUnverifiedUploads()) {
            // Ignore if showing route sheet
            return;
        }

        CheckInPanel panel = new CheckInPanel(requireContext(), currentUser, memberMap.values());
        panel.setListener(new CheckInPanel.Listener() {
            @Override
            public void onPinSelected(Pin pin) {
                Logger2.trace();

                // Select pin
                selectPin(pin, false, PanelState.COLLAPSED, true);
            }

            @Override
            public void onCheckIn(Pin pin, PostComment spot) {
                Logger2.trace();

                // Update pin panel
                if (!pinPanel.isHidden()) {
                    pinPanel.updatePinDetails(pin, memberMap.values());
                    pinPanel.updateMembers(pin, memberMap.values());
                    pinPanel.updateCheckInState(pin);
                }

                removePendingPhoto(pin.getId());

                User user = memberMap.get(spot.getUserId());
                // A member missing from memberMap leaves the name empty at the start of the text.
                String text = (user != null ? user.getName() : "") + " 在「" + pin.getTitle() + "」手動簽到 [" + pin.getId() + "]";
                notifyManualCheckIn(currentGroup.getId(), spot.getUserId(), text);
            }

            @Override
            public void onPinCleared(Pin pin) {
                Logger2.trace();
                removePendingPhoto(pin.getId());
            }

            @Override
            public void onShowPinInfo(Pin pin) {
                Logger2.trace();
                showPinInfoDialog(pin);
            }

            @Override
            public void onDismiss() {
                Logger2.trace();

                checkInLayout.setVisibility(hasUnverifiedUploads() ? View.VISIBLE : View.GONE);
            }
        });
        panel.show();
        checkInPanel = panel;

        // 建立要確認的資料列表
        ArrayList<Pin> visiblePins = new ArrayList<>();
        // Only pins that the view factory does not hide are offered.
        for (PinItem markerItem : groupMemberItems) {
            if (!viewFactory.isPinHidden(markerItem.pin.getId())) {
                visiblePins.add(markerItem.pin);
            }
        }
        ((CheckInPanel) checkInPanel).setPins(visiblePins);

        // The check-in button stays hidden while the panel is open. onDismiss brings it back only
        // if unverified uploads remain.
        checkInLayout.setVisibility(View.GONE);
    }

    final void enterRouteMode() {
        chatPanel.collapse();

        clearEditing();

        displayMode = 2;
        updateActionBar();
    }

    final void enterDrawMode() {
        chatPanel.collapse();

        clearEditing();

        // Draw mode starts from an empty route and no title.
        createRouteView.clear();

        routeTitle = null;

        displayMode = 8;

        updateActionBar();
    }

    final void enterTrackingMode() {
        // Only one group can be tracked at a time. Entering tracking mode for another group shows
        // a toast and changes nothing.
        if (activeTracking != null && activeTracking.getGroupId() != currentGroup.getId()) {
            // 不能同時追蹤多個群組
            Resources res = getResources();
            String template = res.getString(R.string.alert_start_tracking_exist);
            ToastHelper.makeText(requireContext(), template.replace("${GroupName}", activeTracking.getGroupName()), Toast.LENGTH_SHORT).show();
            return;
        }

        chatPanel.collapse();

        clearEditing();
        routeTitle = null;

        // displayMode must be set before updateActionBar so the bar reflects it. The values used
        // here are 2 for route, 8 for draw, 64 for tracking, and 1 after a saved update.
        displayMode = 64;

        updateActionBar();
    }

    private void showLoadingDialog() {
        Logger2.trace();

        // An existing dialog is reused rather than stacked.
        if (dialogView == null) {
            BadgeView view = new BadgeView(requireContext());
            view.show();
            dialogView = view;
        } else {
            dialogView.show();
        }
    }

    private void ensureRouteDialog() {
        Logger2.trace();

        // Created at most once; only dismissRouteDialog clears it.
        if (actionSheet == null) {
            BadgeView view = new BadgeView(requireContext());
            view.show();
            actionSheet = view;
        }
    }

    private void hideLoadingDialog() {
        Logger2.trace();

        // The dialog is nulled after dismissing so the next showLoadingDialog builds a fresh one.
        if (dialogView != null) {
            dialogView.hide();
            dialogView.dismiss();
            dialogView = null;
        }
    }

    final void dismissRouteDialog() {
        Logger2.trace();

        if (actionSheet != null) {
            actionSheet.dismiss();
            actionSheet = null;
        }
    }

    private void clearEditing() {
        Logger2.trace();

        cameraAdapter.clearAll();
    }

    private void refreshRoutes() {
        Logger2.trace();

        cameraAdapter.clearSelected();
    }

    private void refreshDrawings() {
        Logger2.trace();

        cameraAdapter.clearHighlighted();
    }

    private void saveRoute() {
        Logger2.trace();

        // Drops the alpha byte of the ARGB color: 0xFF3366CC gives "ff3366cc" and then "#3366cc".
        // This needs an alpha of at least 0x10 so the hex string has all eight digits.
        String color = "#" + Integer.toHexString(createRouteView.getRouteColor()).substring(2, 8);

        String title = getTitleBar().getEditTitleText();
        // An empty title falls back to the hint text.
        if (title.length() == 0) {
            title = getTitleBar().getEditTitleHintText();
        }

        // Without a route being edited, a new route is created; otherwise the edited one is
        // updated.
        if (editingRoute == null) {
            createRoute(title, null, color, createRouteView.getRoutePoints());
        } else {
            RouteRemover.update(editingRoute, title, null, null, color,
                    createRouteView.getRoutePoints(),
                    new GroupSpotItem<Route>() {
                @Override
                public void onResult(ApiError error, Route route) {
                    Logger2.trace();

                    // The result can arrive after the fragment is detached, and then nothing is
                    // touched.
                    if (!isAdded()) {
                        // Fragment is detached
                        return;
                    }

                    if (error == null) {
                        // 修改路線外觀
                        if (editingRoute != null) {
                            ArrayList<GeoPolyline> overlays = routeOverlays.get(editingRoute.getId());
                            if (overlays != null) {
                                for (GeoPolyline overlay : overlays) {
                                    overlay.setColor(Color.parseColor(route.getColor()));
                                    overlay.setPoints(route.getPoints());
                                    overlay.setVisible(true);
                                }
                            }
                        }

                        // Update content
                        mediaPanel.setData(currentUser,
                                pinsById.values(),
                                useDrawingList ? drawingList2 : drawingMap.values(),
                                useRouteList ? routeList : routesById.values(),
                                postsById.values(), memberMap.values());

                        // 更新聊天室
                        chatPanel.setData(memberMap.values(), chatMap.values(),
                                pinsById, drawingMap, routesById, postsById);

                        createRouteView.clear();

                        // Pins without a cluster marker get one. Pins without a location are
                        // skipped.
                        for (Pin pin : pinsById.values()) {
                            if (!clusterMarkers.containsKey(pin.getId())) {
                                LatLng latLng = pin.getLocation();
                                if (latLng != null) {
                                    addPinMarker(pin, latLng, false);
                                }
                            }
                        }

                        updateTrackClusters();

                        displayMode = 1;
                        updateActionBar();
                        dismissRouteDialog();

                        AlertUtils.showMessage(
                                requireContext(),
                                getString(R.string.title_update_route),
                                getString(R.string.msg_update_route_success)
                        );
                    } else {
                        // 顯示路線
                        ArrayList<GeoPolyline> overlays = routeOverlays.get(editingRoute.getId());
                        if (overlays != null) {
                            for (GeoPolyline overlay : overlays) {
                                overlay.setVisible(true);
                            }
                        }

                        // 清除編輯中的路線
                        editingRoute = null;

                        dismissRouteDialog();

                        AlertUtils.showError(
                                requireContext(),
                                getString(R.string.msg_update_route_failed),
                                error
                        );
                    }
                }
            });
        }
    }

    /**
     * Returns the direction of the offset (x, y) in degrees in [0, 360), measured clockwise from
     * the positive x axis, so (1, 1) gives 315 and (-1, 1) gives 225. The axis cases come first
     * because the slope would divide by zero there. (0, 0) falls into the first check and gives 0.
     */
    private double bearingBetween(double startX, double startY) {
        if (startY == 0) {
            return startX >= 0 ? 0 : 180;
        }
        if (startX == 0) {
            return startY >= 0 ? 270 : 90;
        }

        double slope = startY / startX;                       // 計算斜率
        double angle = -(Math.atan(slope) / Math.PI * 180);   // 將徑度轉換成角度
        // atan only covers -90 to 90, so an offset with x not positive is moved to the opposite
        // half-plane.
        if (!(startX > 0)) {
            angle = 180 + angle;
        }

        // Adding 360 before the modulo brings the negative values into range, e.g. -45 becomes
        // 315.
        return (360 + angle) % 360;
    }

    /**
     * Averages the bearings of the two anchors as seen from center, using longitude as x and
     * latitude as y in raw degrees. The anchorX bearing is turned by 270 first so both edges point
     * the same way before averaging.
     */
    private float averageAngle(LatLng center, LatLng anchorX, LatLng anchorY) {
        float endAngle = (float) bearingBetween(anchorY.longitude - center.longitude, anchorY.latitude - center.latitude);
        float startAngle = ((float) bearingBetween(anchorX.longitude - center.longitude, anchorX.latitude - center.latitude) + 270) % 360;

        float angleDiff = Math.abs(endAngle - startAngle);
        float angleSum = endAngle + startAngle;

        // When the two angles are 180 or more apart, the plain mean points the opposite way, so
        // 360 is added: 10 and 350 give 360 rather than 180. The result is not wrapped and can be
        // 360 or more.
        if (angleDiff < 180) {
            return angleSum / 2;
        }
        return (angleSum + 360) / 2;
    }

    /**
     * Adds the ground overlay for a drawing once per id and returns the stored one on later calls.
     * A null drawing throws, while a missing map controller only yields null.
     */
    private MapOverlay addDrawingOverlay(final Drawing drawing, boolean selected) {
        Logger2.trace();

        if (drawing == null) {
            throw new IllegalArgumentException("drawing == null");
        }

        if (mapController == null) {
            // Map is unavailable
            return null;
        }

        final long drawingId = drawing.getId();

        MapOverlay overlay = drawingOverlays.get(drawingId);
        if (overlay == null) {
            LatLng localPoint = drawing.getAnchorPoint();
            LatLng scalePoint = drawing.getScalePoint();
            LatLng scaleRotate = drawing.getRotatePoint();

            // Compute frame size
            float[] results = new float[1];
            Location.distanceBetween(localPoint.latitude, localPoint.longitude, scalePoint.latitude, scalePoint.longitude, results);
            int scaleWidth = (int) results[0];

            Location.distanceBetween(localPoint.latitude, localPoint.longitude, scaleRotate.latitude, scaleRotate.longitude, results);
            int scaleHeight = (int) results[0];

            final MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.anchor(0.5f, 0.5f);

            // Place image to rotated rect
            LatLngBounds.MapPathBuilder pathBuilder = new LatLngBounds.MapPathBuilder();
            pathBuilder.include(scalePoint);
            pathBuilder.include(scaleRotate);
            LatLngBounds bounds = pathBuilder.build();

            LatLng centerPoint = bounds.getCenter();
            // Height is passed before width here. The center is the midpoint of the box spanned by
            // the scale and rotate points.
            markerOptions.position(centerPoint, scaleHeight, scaleWidth);
            markerOptions.bearing(averageAngle(localPoint, scalePoint, scaleRotate));

            // Download drawing
            boolean started = dispatcher.load(
                    drawing.getImage(),
                    new ImageView(requireContext()),
                    new ImageLoader.Callback<Attachment3, ImageView>() {
                        @Override
                        public void onLoaded(Attachment3 data, ImageView view, Bitmap bitmap, boolean isFromCache) {
                            // The image goes into markerOptions first, so if this runs before the
                            // overlay is stored below, the first add already carries it. Only an
                            // overlay still present in drawingOverlays is replaced; one removed in
                            // the meantime is not added back.
                            markerOptions.image(IconFactory.fromBitmap(bitmap));

                            MapOverlay overlay = drawingOverlays.get(drawingId);
                            if (overlay != null) {
                                overlay.remove();
                                if (mapController != null) {
                                    drawingOverlays.put(drawingId, mapController.addGroundOverlay(markerOptions));
                                }
                            }
                        }

                        @Override
                        public void onCancelled(Attachment3 data, ImageView view, boolean isBusy) {
                        }

                        @Override
                        public void onStarted(Attachment3 data, ImageView view, boolean isLoading) {
                        }

                        @Override
                        public void onFailed(Attachment3 data, ImageView view, boolean isValid) {
                        }
                    },
                    null
            );

            // When no load was started, a 1x1 transparent bitmap is used so the overlay can still
            // be added and positioned.
            if (!started) {
                markerOptions.image(IconFactory.fromBitmap(
                        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                ));
            }

            overlay = mapController.addGroundOverlay(markerOptions);
            drawingOverlays.put(drawingId, overlay);
        }

        // Marking as read runs on a background thread, and the overlay is returned without waiting
        // for it.
        if (selected) {
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    drawing.setRead(true);
                }
            }).start();
        }

        return overlay;
    }//addDrawingOverlay

    /**
     * Adds the route's polylines once per id and returns the stored list. A null route throws,
     * while a missing map controller only yields null.
     */
    private ArrayList<GeoPolyline> addRouteOverlay(final Route route, boolean selected) {
        Logger2.trace();

        if (route == null) {
            throw new IllegalArgumentException("route == null");
        }

        if (mapController == null) {
            // Map is unavailable
            return null;
        }

        final long routeId = route.getId();

        // Polylines are built only once per route id. Later calls return the stored list
        // unchanged, so a new color or path has to be applied to the existing overlays.
        if (routeOverlays.get(routeId) == null) {
            int routeColor;
            // Routes the adapter reports get the secondary theme color instead of their own.
            if (cameraAdapter.hasRoute(routeId)) {
                routeColor = getResources().getColor(R.color.dw_secondary);
            } else {
                routeColor = Color.parseColor(route.getColor());
            }

            ArrayList<LatLng> pathList = route.getPoints();

            PolylineOptions options = new PolylineOptions();
            options.width(9.0f);
            options.color(routeColor);
            options.visible(true);

            // A point with a zero latitude or a zero longitude is never drawn. It ends the current
            // polyline and starts a new one with the same width and color, so one route can own
            // several polylines under its id.
            for (LatLng path : pathList) {
                if (path.latitude != 0 && path.longitude != 0) {
                    options.add(path);
                } else {
                    // A zero coordinate starts another line
                    routeOverlays.add(routeId, mapController.addPolyline(options));

                    options = new PolylineOptions();
                    options.width(9.0f);
                    options.color(routeColor);
                    options.visible(true);
                }
            }
            // Adds the last segment. If the path ends with a zero point, this segment has no
            // points.
            routeOverlays.add(routeId, mapController.addPolyline(options));
        }

        if (selected) {
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    route.setRead(true);
                }
            }).start();
        }

        return routeOverlays.get(routeId);
    }//addRouteOverlay

    private RealtimeManager dataManager = RealtimeManager.getInstance();
    private SettingsStore accountManager = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader dispatcher = ImageLoader.getInstance();
    private DataCache cacheManager = DataCache.getInstance();
    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();
    GroupFileManager analyticsTracker = GroupFileManager.getInstance();

    HashMap<Long, GroupMember> memberMap = new HashMap<>();

    HashMap<Long, Pin> pinsById = new HashMap<>();

    HashMap<Long, Chat> chatMap = new HashMap<>();

    HashMap<Long, Drawing> drawingMap = new HashMap<>();

    HashMap<Long, Route> routesById = new HashMap<>();

    HashMap<Long, Post> postsById = new HashMap<>();

    private HashMap<Long, ClusterMember> pinMarkers = new HashMap<>();
    private HashMap<Long, ClusterMember> clusterMarkers = new HashMap<>();
    private HashMap<Long, MapOverlay> drawingOverlays = new HashMap<>();
    /**
     * One route id maps to several polylines, one per segment split at zero points.
     */
    private KeyedCache<Long, GeoPolyline> routeOverlays = new KeyedCache<>();

    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList2 = new ArrayList<>();

    private ArrayList<PinItem> groupMemberItems = new ArrayList<>();
    private ArrayList<Attachment> chatList = new ArrayList<>();               // 相片清單
    private ArrayList<PinItem> drawingList = new ArrayList<>();

    private boolean isMapAnimating = false;

    DrawerView drawerView;

    GroupBottomChatPanel chatPanel;
    private GroupDialogView checkInPanel;

    private GroupPageController clusterPresenter;

    int displayMode = 1;

    private boolean firstLayout = true;

    /**
     * Chooses routeList over routesById values for the media panel.
     */
    boolean useRouteList = false;
    /**
     * 記錄是以 drawingList2 作為標示顯示清單
     */
    boolean useDrawingList = false;

    private RelativeLayout topLayout;

    private GroupPinSlidingUpPanel pinPanel;
    private RelativeLayout bottomLayout2;
    GroupMediaSlidingUpPanel mediaPanel;
    private GroupPostSlidingUpPanel postPanel;
    private FrameLayout bottomFrame;

    private FrameLayout bottomFrame2;
    private FrameLayout chatLayout2;
    private FrameLayout checkInLayout;

    private FrameLayout drawingLayout;

    FeatureSelection cameraAdapter;

    MapController mapController;
    private FNMapView mapView;
    private CreateRouteView createRouteView;

    /**
     * 要編輯的路線
     */
    private Route editingRoute;
    private CreateTrackingView createTrackingView;

    private String routeTitle;

    private ImageView imageView;
    private BulletinBoardBar bulletinBoardPanel;
    private ActionBarMenu actionBarMenu;

    private GroupDialogView audioGuidePanel;

    private FrameLayout autoTrackingContainer;
    private FNUnreadImageView bulletinBoardImage;
    private BulletinAdapter bulletinAdapter;
    private PinManager markerManager;
    private PinGroupManager pinGroupManager;

    private FrameLayout audioGuideLayout;

    private GroupCardView infoDialog;

    BadgeView actionSheet;

    private BadgeView dialogView;

    private View contentView;

    User currentUser;
    Group currentGroup;

    /**
     * One photo handed to uploadMedia. Flag and item are fixed at creation, and caption can be set
     * later.
     */
    private static class PendingMedia {
        String caption;
        final boolean flag;
        final Attachment item;

        PendingMedia(boolean flag, Attachment item) {
            this.flag = flag;
            this.item = item;
        }
    }

    /**
     * 記錄啟用追蹤軌跡的群組
     */
    private TrackingGroup activeTracking = null;

}//GroupMapFragment
