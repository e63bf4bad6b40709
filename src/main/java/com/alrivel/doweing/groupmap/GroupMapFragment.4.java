/*
 * Holds the state of a group map screen and the callbacks its media sliding panel and text search
 * dialog call. Members, pins, chats, drawings, routes and posts are kept in maps keyed by id, with
 * extra lists for routes and drawings, and the panels are filled from these collections. Most
 * handlers first return if the fragment is no longer added. The route and drawing handlers then
 * look the item up again in their own map by id. Deletes ask for confirmation, call the server
 * asynchronously, remove the item locally on success and then refill both the media panel and the
 * chat panel from the same maps. Selection state lives in groupTracker. Filters are added to the
 * media panel as search items and applied with applyFilters(7).
 */
package com.alrivel.doweing.groupmap;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zenlavik.fnmapkit.CameraUpdateFactory;
import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.GeoPolyline;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.LatLngBounds;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.DateRangeDialog;
import com.alrivel.doweing.fragment.group.GroupAddDialog;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupFragmentListener;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupRouteSettingsDialog;
import com.alrivel.doweing.fragment.group.PinMediaEntry;
import com.alrivel.doweing.fragment.group.adapter.FilterItem;
import com.alrivel.doweing.fragment.group.item.GroupItem;
import com.alrivel.doweing.fragment.group.pin.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.DrawingRemover;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.GroupSync;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.RouteRemover;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.DrawingCallback;
import com.alrivel.doweing.model.callback.GroupLink;
import com.alrivel.doweing.model.callback.GroupTimer;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.settings.SettingsStore;
import com.alrivel.doweing.ui.BaseFragment;
import com.alrivel.doweing.ui.media.FilterDialog;
import com.alrivel.doweing.ui.media.ListItem;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;
import com.alrivel.doweing.widget.KeyedCache;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import tw.com.px.gx2.R;

// Group map screen: the fields, the listener the media panel calls back into for its delete, share,
// select and filter actions, and the text search listener.
public class GroupMapFragment extends BaseFragment {
    private CreateRouteView createRouteView;
    private FrameLayout routeLayer;
    private RelativeLayout bottomLayout;

    /**
     * Passed as the second argument to every share, date range, search and settings dialog opened
     * from the listener below.
     */
    private ScreenScaler bottomSheetController;
    private PinManager chatPanelAdapter;
    /**
     * Four kinds of per-id state live here. isSelected backs pin selection, isPinned backs route
     * toggling, isHovered backs drawing toggling and isLoaded backs member selection. The
     * listener's query methods read the same four states.
     */
    FeatureSelection groupTracker;
    private GroupCardView cardView;
    /**
     * Read only when a media item is clicked, where it is handed to GroupRouteSettingsDialog.
     */
    private Bundle savedState;
    private View headerView;
    /**
     * Set to the edited route's name just before refreshActionBar() runs in route editing.
     */
    private String pendingTitle;
    private FNMapView mapView, secondaryMapView;
    /**
     * These singletons are fetched once, when the fragment instance is constructed.
     */
    private RealtimeManager dataManager = RealtimeManager.getInstance();
    private SettingsStore cacheManager = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader imageLoader = ImageLoader.getInstance();
    private GroupViewFactory viewManager = GroupViewFactory.getInstance();
    private NotificationManager notificationManager = NotificationManager.getInstance();
    private GroupPinSlidingUpPanel pinPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    GroupBottomChatPanel chatPanel;

    User currentUser;
    Group2 currentGroup;
    /**
     * Maps are keyed by item id. The LinkedHashMap ones iterate values() in insertion order, so
     * panels filled from them keep that order.
     */
    HashMap<Long, GroupMember> memberMap = new HashMap<>();
    LinkedHashMap<Long, Pin> pinMap = new LinkedHashMap<>();
    HashMap<Long, Chat> chatMap = new HashMap<>();
    LinkedHashMap<Long, Drawing> drawingMap = new LinkedHashMap<>();
    HashMap<Long, Pin> checkInReceiverPins = new HashMap<>();
    LinkedHashMap<Long, Route> routeMap = new LinkedHashMap<>();
    HashMap<Long, Post> mediaMap = new HashMap<>();
    /**
     * Each setData call below passes routeList instead of routeMap.values() when showRoutes is
     * true, and drawingList instead of drawingMap.values() when drawingListMode is true.
     */
    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList = new ArrayList<>();

    MapController mapController;

    private ArrayList<Pin> pinList;
    private Route selectedRoute;
    /**
     * Holds the polylines drawn for each route id. getAll may return null for an id with no
     * polylines.
     */
    private KeyedCache<Long, GeoPolyline> clusterOverlays = new KeyedCache<>();
    /**
     * Starts at 1 and is set to 8 when route editing begins.
     */
    int backState = 1;
    /**
     * Overwritten with the onlyNow flag each time the media panel reports a filter change.
     */
    private boolean isEditing = false;
    boolean showRoutes = false;
    boolean drawingListMode = false;

    private GroupMediaSlidingUpPanel.Listener panelListener = new GroupMediaSlidingUpPanel.Listener() {
        @Override
        public void onPinSelect(GroupMediaSlidingUpPanel panel, final Pin pin) {
            // Re-selects the pin and passes ANCHORED as the panel state only when groupTracker
            // already has it selected. For a pin not yet selected the state argument is null.
            Logger2.trace();
            if (!isAdded()) return;

            boolean isActive = groupTracker.isSelected(pin.getId());
            selectPin(pin, false, (isActive) ? SlidingPanelLayout.PanelState.ANCHORED : null, true);
        }

        @Override
        public void onPinEdit(GroupMediaSlidingUpPanel panel, final Pin pin) {
            Logger2.trace();
            if (!isAdded()) return;

            // Editing a pin shows it through showPinRoute and then hides the media panel so the
            // map is visible.
            showPinRoute(pin);
            mediaPanel.hidePanel();
        }

        @Override
        public void onPinDelete(GroupMediaSlidingUpPanel panel, Pin pin) {
            Logger2.trace();
            if (!isAdded()) return;

            // Nothing is sent to the server until the user confirms. Cancelling just closes the
            // dialog.
            new FNAlertDialog(requireContext())
                .setTitleText(getString(R.string.alert_point_delete_title))
                .setContentText(getString(R.string.alert_point_delete_message))
                .setCancelText(getString(R.string.confirm_cancel))
                .setConfirmText(getString(R.string.confirm_delete))
                .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(FNAlertDialog sweetAlertDialog) {
                        // The dialog is dismissed before the request starts, so the result arrives
                        // with no dialog on screen.
                        sweetAlertDialog.dismissWithAnimation();
                        GroupSync.deletePin(pin, new GroupLink<Pin>() {
                            @Override
                            public void onComplete(ApiError error, Pin result) {
                                // The callback can fire after the fragment is detached. Returning
                                // first keeps requireContext() and getString() from running on a
                                // detached fragment, where requireContext() throws
                                // IllegalStateException.
                                if (!isAdded()) return;

                                if (error == null) {
                                    // The local copy is dropped only after the server reports
                                    // success. Both panels are then rebuilt from the updated maps
                                    // so neither still lists the pin.
                                    removePin(result, true);
                                    mediaPanel.setData(currentUser, pinMap.values(),
                                        (drawingListMode) ? drawingList : drawingMap.values(),
                                        (showRoutes) ? routeList : routeMap.values(),
                                        mediaMap.values(), memberMap.values());
                                    chatPanel.setItems(memberMap.values(),
                                        chatMap.values(), pinMap, drawingMap, routeMap, mediaMap);

                                    // hide the pin panel if it still shows the deleted pin
                                    if (!pinPanel.isHidden() && pinPanel.getCurrentPin() != null &&
                                        pinPanel.getCurrentPin().equals(result)) {
                                        // getCurrentPin() is null-checked before equals() so a
                                        // panel with no current pin cannot throw here.
                                        pinPanel.hidePanel();
                                    }
                                } else {
                                    // On failure the pin stays in pinMap and on the panels, and
                                    // the error is shown.
                                    AlertUtils.showError(requireContext(),
                                        getString(R.string.msg_delete_group_pin_failed), error);
                                }
                            }
                        });
                    }
                }).show();
        }

        @Override
        public void onPinShare(GroupMediaSlidingUpPanel panel, Pin pin) {
            Logger2.trace();
            if (!isAdded()) return;

            // The share sheet receives the pin. Only when it calls onShare is a plain-text
            // ACTION_SEND intent built from the pin's share link and wrapped in a system chooser.
            new GroupFragmentListener(requireContext(), bottomSheetController,
                currentGroup, currentUser, pin, new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.point_share_link_title));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, pin.getShareLink());
                    startActivity(Intent.createChooser(sharingIntent,
                        getString(R.string.point_share_link_title)));
                }
            }).show(getView());
        }

        @Override
        public void onPostView(GroupMediaSlidingUpPanel panel, Post post) {

        }

        @Override
        public void onPostEdit(GroupMediaSlidingUpPanel panel, Post post) {

        }

        @Override
        public void onPostShare(GroupMediaSlidingUpPanel panel, Post post) {

        }

        @Override
        public void onPostDelete(GroupMediaSlidingUpPanel panel, Post post) {

        }

        @Override
        public void onPostSelect(GroupMediaSlidingUpPanel panel, Post post) {

        }

        @Override
        public void onRouteSelect(GroupMediaSlidingUpPanel panel, Route route) {
            Logger2.trace();
            if (!isAdded()) return;

            // The route is looked up by id rather than using the panel's object, so an id no
            // longer in routeMap ends the call silently.
            final Route item = routeMap.get(route.getId());
            if (item == null) return;
            long id = item.getId();

            // Tapping toggles the route. If its id is pinned in groupTracker it is removed,
            // otherwise it is selected, so two taps on route 5 select it and then remove it.
            if (groupTracker.isPinned(id)) {
                removeRoute(item);
            } else {
                selectRoute(item);
            }
        }

        @Override
        public void onRouteEdit(GroupMediaSlidingUpPanel panel, Route route) {
            Logger2.trace();
            if (!isAdded()) return;

            final Route item = routeMap.get(route.getId());
            if (item == null) return;

            // Stores the route being edited before edit mode is entered.
            selectedRoute = item;
            enterRouteEditMode();

            // hide original polylines
            ArrayList<GeoPolyline> lines = clusterOverlays.getAll(item.getId());
            // The null check covers a route that has no polylines in clusterOverlays.
            if (lines != null) {
                for (GeoPolyline line : lines) {
                    line.setVisible(false);
                }
            }

            // The route view is cleared before this route's color and points are loaded.
            createRouteView.clear();
            // If the stored color string is neither a number nor a known color name, the exception
            // is logged and editing goes on with the route view's current color.
            try {
                createRouteView.setRouteColor(Color.parseColor(item.getColor()));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // set route points and collect them for the camera bounds
            LatLngBounds.MapPathBuilder builder = new LatLngBounds.MapPathBuilder();
            ArrayList<LatLng> points = item.getPoints();
            // setRoutePoints takes an array, so the list is copied while every point is also added
            // to the bounds builder used for the camera below.
            LatLng[] pathPoints = new LatLng[points.size()];
            for (int i = 0; i < points.size(); i++) {
                pathPoints[i] = points.get(i);
                builder.include(pathPoints[i]);
            }
            createRouteView.setRoutePoints(pathPoints);

            pendingTitle = item.getName();
            backState = 8;
            // Runs after pendingTitle and backState are set, so the action bar is refreshed with
            // the route-edit values.
            refreshActionBar();

            mediaPanel.hidePanel();
            // The camera move is skipped when there is no map controller yet. Padding is a fifth
            // of the map view's shorter side, using integer division, so a 1080 by 1920 view gives
            // 216.
            if (mapController != null) {
                LatLngBounds bounds = builder.build();
                int padding = Math.min(mapView.getWidth(), mapView.getHeight()) / 5;
                mapController.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            }
        }

        @Override
        public void onRouteShare(GroupMediaSlidingUpPanel panel, Route route) {
            Logger2.trace();
            if (!isAdded()) return;

            // Same lookup as route select. A route missing from routeMap cannot be shared.
            final Route item = routeMap.get(route.getId());
            if (item == null) return;

            new GroupFragmentListener(requireContext(), bottomSheetController,
                currentGroup, currentUser, item, new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.route_share_link_title));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, item.getShareLink());
                    startActivity(Intent.createChooser(sharingIntent,
                        getString(R.string.route_share_link_title)));
                }
            }).show(getView());
        }

        @Override
        public void onRouteDelete(GroupMediaSlidingUpPanel panel, Route route) {
            Logger2.trace();
            if (!isAdded()) return;

            // The route is resolved from routeMap before the dialog, and that instance is the one
            // later sent for deletion.
            final Route item = routeMap.get(route.getId());
            if (item == null) return;

            new FNAlertDialog(requireContext())
                .setTitleText(getString(R.string.alert_route_delete_title))
                .setContentText(getString(R.string.alert_route_delete_message))
                .setCancelText(getString(R.string.confirm_cancel))
                .setConfirmText(getString(R.string.confirm_delete))
                .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(FNAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        RouteRemover.delete(item, new GroupTimer<Route>() {
                            @Override
                            public void onComplete(ApiError error, Route result) {
                                if (!isAdded()) return;

                                if (error == null) {
                                    // As with pins, local removal and the panel refresh happen
                                    // only after a successful server response.
                                    removeRoute2(result);
                                    mediaPanel.setData(currentUser, pinMap.values(),
                                        (drawingListMode) ? drawingList : drawingMap.values(),
                                        (showRoutes) ? routeList : routeMap.values(),
                                        mediaMap.values(), memberMap.values());
                                    chatPanel.setItems(memberMap.values(),
                                        chatMap.values(), pinMap, drawingMap, routeMap, mediaMap);
                                } else {
                                    // On failure the route stays in routeMap and remains listed.
                                    AlertUtils.showError(requireContext(),
                                        getString(R.string.msg_delete_group_route_failed), error);
                                }
                            }
                        });
                    }
                }).show();
        }

        @Override
        public void onDrawingSelect(GroupMediaSlidingUpPanel panel, Drawing drawing) {
            Logger2.trace();
            if (!isAdded()) return;

            Drawing item = drawingMap.get(drawing.getId());
            if (item == null) return;
            long id = item.getId();

            // Drawings toggle on groupTracker's hovered state. A hovered drawing is deselected,
            // any other is selected.
            if (groupTracker.isHovered(id)) {
                deselectDrawing(item);
            } else {
                selectDrawing(item);
            }
        }

        @Override
        public void onDrawingShare(GroupMediaSlidingUpPanel panel, Drawing drawing) {
            Logger2.trace();
            if (!isAdded()) return;

            Drawing item = drawingMap.get(drawing.getId());
            if (item == null) return;

            // Works like pin sharing but with the drawing's share link and subject.
            new GroupFragmentListener(requireContext(), bottomSheetController,
                currentGroup, currentUser, item, new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.drawing_share_link_title));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, item.getShareLink());
                    startActivity(Intent.createChooser(sharingIntent,
                        getString(R.string.drawing_share_link_title)));
                }
            }).show(getView());
        }

        @Override
        public void onDrawingDelete(GroupMediaSlidingUpPanel panel, Drawing drawing) {
            Logger2.trace();
            if (!isAdded()) return;

            Drawing item = drawingMap.get(drawing.getId());
            if (item == null) return;

            new FNAlertDialog(requireContext())
                    .setTitleText(getString(R.string.alert_drawing_delete_title))
                    .setContentText(getString(R.string.alert_drawing_delete_message))
                    .setCancelText(getString(R.string.confirm_cancel))
                    .setConfirmText(getString(R.string.confirm_delete))
                    .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(FNAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            // The confirmed drawing is the one resolved from drawingMap before the
                            // dialog opened.
                            DrawingRemover.delete(item, new DrawingCallback<Drawing>() {
                                @Override
                                public void onComplete(ApiError error, Drawing result) {
                                    if (!isAdded()) return;

                                    if (error == null) {
                                        // The drawing is removed locally only on success, and then
                                        // both panels are refilled.
                                        removeDrawing(result);
                                        mediaPanel.setData(currentUser, pinMap.values(),
                                            (drawingListMode) ? drawingList : drawingMap.values(),
                                            (showRoutes) ? routeList : routeMap.values(),
                                            mediaMap.values(), memberMap.values());
                                        chatPanel.setItems(memberMap.values(),
                                            chatMap.values(), pinMap, drawingMap, routeMap, mediaMap);
                                    } else {
                                        AlertUtils.showError(requireContext(),
                                            getString(R.string.msg_delete_group_drawing_failed), error);
                                    }
                                }
                            });
                        }
                    }).show();
        }

        @Override
        public void onFilterClick() {
            new DateRangeDialog(requireContext(), bottomSheetController,
                new DateRangeDialog.DateRangeCallback() {
                    @Override
                    public void onDateRangeSelected(long startDate, long endDate) {
                        Logger2.trace();
                        if (!isAdded()) return;

                        // The scan stops at the first date-type filter entry, and that entry is
                        // removed before the new one is added. So each new range replaces an old
                        // one instead of adding beside it.
                        FilterItem target = null;
                        for (FilterItem item : mediaPanel.getSearchItems()) {
                            if (item.getType().equals(FilterItem.FilterType.TYPE_DATE)) {
                                target = item;
                                break;
                            }
                        }
                        if (target != null) {
                            mediaPanel.removeSearchItem(target);
                        }

                        // The label is two MM.dd values joined by a hyphen, start first.
                        String dateRange = DateFormatter.format(startDate, "MM.dd") + "-" +
                                           DateFormatter.format(endDate, "MM.dd");
                        mediaPanel.addSearchItem(new FilterItem(dateRange, startDate, endDate, true, true));
                        // The same applyFilters argument is used after a text search is added.
                        applyFilters(7);
                    }
                }).show(getView());
        }

        @Override
        public void onSearchClick() {
            // The search dialog reports back through createGroupListener. Its onSearch adds a text
            // filter and reapplies filters.
            new GroupAddDialog(requireContext(), bottomSheetController,
                createGroupListener).show(getView());
        }

        @Override
        public void onMediaClick(GroupMediaSlidingUpPanel panel, GroupItem item) {
            // Unlike most handlers here, this one does not check isAdded() before opening the
            // dialog.
            new GroupRouteSettingsDialog(requireContext(), bottomSheetController,
                savedState, item).show(getView());
        }

        @Override
        public boolean isDisplayed(long id) {
            // The query methods below map the panel's questions onto groupTracker. Displayed means
            // hovered (the drawing toggle state), member selected means loaded, category active
            // means pinned (the route toggle state), and filter selected means selected (the pin
            // state).
            return groupTracker.isHovered(id);
        }

        @Override
        public boolean isMemberSelected(long id) {
            return groupTracker.isLoaded(id);
        }

        @Override
        public boolean isCategoryActive(long id) {
            return groupTracker.isPinned(id);
        }

        @Override
        public boolean isFilterSelected(long id) {
            return groupTracker.isSelected(id);
        }

        @Override
        public Long getPinTargetId() {
            // Each target id is the last id recorded in the matching groupTracker state: selected
            // for pins, pinned for routes, loaded for posts and hovered for drawings.
            return groupTracker.getLastSelectedId();
        }

        @Override
        public Long getRouteTargetId() {
            return groupTracker.getLastPinnedId();
        }

        @Override
        public Long getPostTargetId() {
            return groupTracker.getLastLoadedId();
        }

        @Override
        public Long getDrawingTargetId() {
            return groupTracker.getLastHoveredId();
        }

        @Override
        public void onPinOptionSelect(GroupMediaSlidingUpPanel panel, Pin pin, Attachment attachment) {
            Logger2.trace();
            if (!isAdded()) return;

            // Unlike a plain pin tap, choosing an option always passes a null panel state,
            // whatever the pin's current selection.
            selectPin(pin, false, null, true);
        }

        @Override
        public void onPinOptionWithMedia(GroupMediaSlidingUpPanel panel, Pin pin,
                                         final Attachment attachment2, final PinMediaEntry[] data) {
            Logger2.trace();
            if (!isAdded()) return;

            // Stays -1 if no entry's attachment equals attachment2, and is passed to
            // FilterDialog.open unchanged.
            int index = -1;
            ArrayList<ListItem> items = new ArrayList<>();
            for (int i = 0; i < data.length; i++) {
                Attachment attachment = data[i].getAttachment();
                String date = DateFormatter.format(attachment.getCreatedTime(), "yyyy-MM-dd HH:mm");
                // Each label gets its one-based position out of the total, so the third of five
                // entries ends with " (3/5)".
                date += " (" + (i + 1) + "/" + data.length + ")";
                // A user id not in memberMap gives a list item with a null name.
                GroupMember member = memberMap.get(data[i].getUserId());
                items.add(new ListItem(i, ((member != null) ? member.getName() : null), date,
                    data[i].getMediaPath(), data[i].getThumbnailPath(), attachment, false));
                // The loop does not break, so if several entries match, the last matching index is
                // used.
                if (attachment.equals(attachment2)) {
                    index = i;
                }
            }

            // Favoriting is allowed only when the pin's group id matches the current group's id.
            boolean allowFavorite = pin.getGroupId() == currentGroup.getId();
            FilterDialog.open(index, currentGroup, allowFavorite, items.toArray(new ListItem[0]));
        }

        @Override
        public void onFilterChanged(boolean showAll, boolean onlyNow, boolean currentGroup, boolean anotherGroup, long startDate, long endDate, ArrayList<String> members) {
            // Inside this method currentGroup is the boolean parameter, which shadows the Group2
            // field of the same name. That boolean is what gets passed on.
            isEditing = onlyNow;
            loadFilteredItems(7, showAll, isEditing,
                currentGroup, anotherGroup, startDate, endDate, members);
        }
    };

    /**
     * panelListener reads this field only when onSearchClick runs, so it is already set by then
     * even though it is declared after panelListener.
     */
    private GroupAddDialog.TextSearchListener createGroupListener = new GroupAddDialog.TextSearchListener() {
        @Override
        public void onSearch(String name) {
            Logger2.trace();
            if (!isAdded()) return;

            // A text filter carries only the typed name, with no date range, and is added
            // alongside any existing filters before they are reapplied.
            mediaPanel.addSearchItem(new FilterItem(name, true, true));
            applyFilters(7);
        }
    };

}
