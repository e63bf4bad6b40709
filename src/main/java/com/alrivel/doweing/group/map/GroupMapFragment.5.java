/*
 * Shows a group's members, pins, drawings, routes and posts on a map, and reacts to actions taken
 * in the sliding media panel. The fragment keeps each kind of item in a HashMap keyed by id; most
 * handlers look the clicked item up there again and ignore ids the map no longer holds. The
 * listener's selection queries go straight to memberSelectionState. Share handlers build a
 * text/plain ACTION_SEND chooser. Delete handlers confirm with a dialog, call a remote remover
 * and, on success, drop the item locally and reload both panels from the maps. Every callback
 * returns early when the fragment is no longer added.
 */
package com.alrivel.doweing.group.map;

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
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.filter.FilterDialog;
import com.alrivel.doweing.base.filter.ListItem;
import com.alrivel.doweing.groupmap.PostEditor;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.DateRangeDialog;
import com.alrivel.doweing.fragment.group.GroupAddDialog;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupClusterSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupFragmentListener;
import com.alrivel.doweing.fragment.group.GroupItem;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPostSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupRouteSettingsDialog;
import com.alrivel.doweing.fragment.group.adapter.FilterItem;
import com.alrivel.doweing.fragment.group.adapter.MediaListItem;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.DrawingCallbacks.DrawingCallback;
import com.alrivel.doweing.model.DrawingCallbacks.GroupAlert;
import com.alrivel.doweing.model.DrawingCallbacks.GroupLink;
import com.alrivel.doweing.model.DrawingCallbacks.GroupTimer;
import com.alrivel.doweing.model.DrawingRemover;
import com.alrivel.doweing.model.GroupLoader;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.GroupSync;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.RouteRemover;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.KeyedCache;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;
import java.util.ArrayList;
import java.util.HashMap;

import tw.com.px.gx2.R;

/**
 * Holds the shared state that every media-panel callback reads and writes. That is the id maps,
 * the optional lists, the selection state, the panels, the route editor view and the map
 * controller.
 */
public class GroupMapFragment extends BaseFragment {
    private View contentView;
    /**
     * Passed as the same argument to every dialog this listener opens: search, route settings,
     * date range and share.
     */
    private ScreenScaler infoWindow;

    private SettingsStore dataCache = SettingsStore.getInstance();

    ImageLoader appUtils = ImageLoader.getInstance();
    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();
    private NotificationManager notificationManager = NotificationManager.getInstance();
    private PinManager pinManager;

    /**
     * Each id map is the lookup used before acting on an item, and its values() are what both
     * panels receive after a delete succeeds.
     */
    HashMap<Long, GroupMember> membersById = new HashMap<>();
    HashMap<Long, Pin> pinsById = new HashMap<>();
    /**
     * Despite its name this map holds Chat values; only its values() reach chatPanel.setData,
     * while routes themselves live in routesById2.
     */
    HashMap<Long, Chat> routesById = new HashMap<>();
    HashMap<Long, Drawing> drawingsById = new HashMap<>();
    HashMap<Long, Route> routesById2 = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();

    /**
     * These lists replace the values of routesById2 and drawingsById in mediaPanel.setData, but
     * only when showRoutePoints or showRouteDrawings is true.
     */
    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList = new ArrayList<>();

    private ArrayList<Attachment> attachmentList = new ArrayList<>();
    /**
     * Per route id, the polylines already drawn for that route; onRouteEdit hides them so that
     * only the editor's copy shows.
     */
    private KeyedCache<Long, GeoPolyline> cachedLayers = new KeyedCache<>();
    /**
     * Starts at 1; onRouteEdit sets it to 8 just before refreshActionBar is called.
     */
    int modeFlags = 1;
    /**
     * Written by onFilterChanged and then passed on to loadRouteData in the same call.
     */
    private boolean dateFilterEnabled = false;
    /**
     * When true, routeList is passed to the media panel instead of routesById2.values();
     * showRouteDrawings does the same for drawingList and drawingsById.
     */
    boolean showRoutePoints = false;
    boolean showRouteDrawings = false;

    private RealtimeManager groupManager = RealtimeManager.getInstance();
    MapController mapController;
    GroupMediaSlidingUpPanel mediaPanel;

    GroupBottomChatPanel chatPanel;
    private GroupPinSlidingUpPanel pinPanel;
    private GroupClusterSlidingUpPanel clusterPanel;
    private GroupPostSlidingUpPanel postPanel;
    private RelativeLayout topBar;
    /**
     * Receives the points and color of a route when onRouteEdit starts editing it.
     */
    private CreateRouteView createRouteView;
    private GroupLocationSearchView locationSearchView;
    /**
     * Its width and height set the camera padding when a route being edited is framed.
     */
    private FNMapView mapView;
    /**
     * Handed unchanged to GroupRouteSettingsDialog when a media item is clicked.
     */
    private Bundle savedState;
    private FrameLayout bottomContainer;

    private LocationTracker gpsManager = LocationTracker.getInstance();
    /**
     * Set to the stored copy of a route when editing starts, before the map state is cleared.
     */
    private Route currentRoute;
    /**
     * Takes the edited route's title in onRouteEdit, alongside modeFlags.
     */
    private String memberRouteTitle;

    User currentUser;
    Group2 currentUser2;
    private Post pendingPost;
    private Attachment currentMedia;

    /**
     * Receives the text entered in the search dialog opened by onSearchClick; it adds that text as
     * a filter chip and reapplies filtering.
     */
    private GroupAddDialog.TextSearchListener messageCallback = new GroupAddDialog.TextSearchListener() {
                @Override
                public void onSearch(String term) {
                    Logger2.trace();
                    if (!isAdded()) return;
                    // The term becomes a new FilterItem with both flags true; applyFilter(15) then
                    // runs with the same argument the date filter uses.
                    mediaPanel.addFilter(new FilterItem(term, true, true));
                    applyFilter(15);
                }
            };

    /**
     * Answers every selection query from the media panel and decides whether select actions show
     * or hide an item.
     */
    FeatureSelection memberSelectionState;

    /**
     * Bridges the media panel to this fragment. Query methods delegate to memberSelectionState,
     * and action methods open dialogs, toggle map items or call remote removers.
     */
    private GroupMediaSlidingUpPanel.Listener mediaPanelListener = new GroupMediaSlidingUpPanel.Listener() {
        @Override
        public boolean isFilterSelected(long id) {
            // The panel's names do not match the selection calls: isFilterSelected answers for
            // pins, isDisplayed for drawings, isJoined for posts and isCategoryActive for routes.
            return memberSelectionState.isPinSelected(id);
        }

        @Override
        public boolean isDisplayed(long id) {
            return memberSelectionState.isDrawingSelected(id);
        }

        @Override
        public Long getRouteTargetId() {
            // The four target-id getters pass the selection state's selected ids through unchanged
            // as Long.
            return memberSelectionState.getSelectedRouteId();
        }

        @Override
        public Long getDrawingTargetId() {
            return memberSelectionState.getSelectedDrawingId();
        }

        @Override
        public Long getPinTargetId() {
            return memberSelectionState.getSelectedPinId();
        }

        @Override
        public Long getPostTargetId() {
            return memberSelectionState.getSelectedPostId();
        }

        @Override
        public boolean isJoined(long id) {
            return memberSelectionState.isPostSelected(id);
        }

        @Override
        public boolean isCategoryActive(long id) {
            return memberSelectionState.isRouteSelected(id);
        }

        @Override
        public void onSearchClick() {
            // Opens the text search dialog; its result comes back through messageCallback.
            new GroupAddDialog(requireContext(), infoWindow, messageCallback).show(getView());
        }

        @Override
        public void onMediaClick(GroupMediaSlidingUpPanel panelView, MediaListItem item) {
            new GroupRouteSettingsDialog(requireContext(), infoWindow, savedState, item).show(getView());
        }

        @Override
        public void onFilterChanged(boolean includeSelf, boolean isEnabled, boolean filterMap, boolean filterMedia, long start, long end, ArrayList<String> filterText) {
            // The field is stored first, and its value is then passed on. Note the argument order:
            // filterMedia comes after start and end, unlike the parameter order received here.
            dateFilterEnabled = isEnabled;
            loadRouteData(15, includeSelf, dateFilterEnabled, filterMap, start, end, filterMedia, filterText);
        }

        @Override
        public void onFilterClick() {
            // The date picked here replaces any existing date chip rather than adding a second
            // one.
            new DateRangeDialog(requireContext(), infoWindow, new DateRangeDialog.DateRangeCallback() {
                @Override
                public void onDateRangeSelected(long start, long end) {
                    Logger2.trace();
                    if (!isAdded()) return;

                    // Only the first chip of type TYPE_DATE is found and removed, so at most one
                    // date chip survives once the new one is added.
                    FilterItem existingDate = null;
                    for (FilterItem item : mediaPanel.getSearchItems()) {
                        if (item.getType().equals(FilterItem.FilterType.TYPE_DATE)) {
                            existingDate = item;
                            break;
                        }
                    }
                    if (existingDate != null) {
                        mediaPanel.removeFilter(existingDate);
                    }
                    // Both ends are formatted as two-digit month and day, so the chip text has the
                    // shape "MM.dd-MM.dd", with the start date first.
                    String startText = DateFormatter.format(start, "MM.dd");
                    String endText = DateFormatter.format(end, "MM.dd");
                    String dateLabel = startText + "-" + endText;
                    // This FilterItem constructor carries the start and end times as well as the
                    // label; applyFilter(15) then reruns filtering.
                    mediaPanel.addFilter(new FilterItem(dateLabel, start, end, true, true));
                    applyFilter(15);
                }
            }).show(getView());
        }

        @Override
        public void onDrawingSelect(GroupMediaSlidingUpPanel panelView, Drawing drawing) {
            Logger2.trace();
            if (!isAdded()) return;
            // The panel's drawing is used only for its id, and the stored copy is what gets shown
            // or cleared. An id missing from the map makes the click do nothing.
            Drawing drawingData = drawingsById.get(drawing.getId());
            if (drawingData == null) return;

            long drawingId = drawingData.getId();
            // Acts as a toggle: a selected drawing is cleared, and an unselected one is shown.
            if (memberSelectionState.isDrawingSelected(drawingId)) {
                clearDrawingSelection(drawingData);
            } else {
                showDrawingOnMap(drawingData);
            }
        }

        @Override
        public void onPinSelect(GroupMediaSlidingUpPanel panelView, Pin pin) {
            Logger2.trace();
            if (!isAdded()) return;
            // Unlike the other toggles, this one always calls setPinVisibility. It asks for the
            // ANCHORED panel state when the pin is already selected and passes null otherwise.
            boolean isVisible = memberSelectionState.isPinSelected(pin.getId());
            setPinVisibility(pin, false, isVisible ? SlidingPanelLayout.PanelState.ANCHORED : null, true);
        }

        @Override
        public void onPostSelect(GroupMediaSlidingUpPanel mediaPanel, Post post) {
            Logger2.trace();
            if (!isAdded()) return;
            // Uses the panel's post directly, with no lookup in postsById, and always passes true.
            setPostVisibility(post, true);
        }

        @Override
        public void onPostEdit(GroupMediaSlidingUpPanel panelView, Post post) {
            Logger2.trace();
            if (!isAdded()) return;
            // Hands this fragment, both current-user fields and the post to the editor.
            PostEditor.open(GroupMapFragment.this, currentUser, currentUser2, post);
        }

        @Override
        public void onRouteSelect(GroupMediaSlidingUpPanel panelView, Route route) {
            Logger2.trace();
            if (!isAdded()) return;
            // Same lookup-then-toggle pattern as drawings, but against routesById2; a selected
            // route is removed from the map, and an unselected one is shown.
            Route routeData = routesById2.get(route.getId());
            if (routeData == null) return;

            long routeId = routeData.getId();
            if (memberSelectionState.isRouteSelected(routeId)) {
                removeRouteFromMap(routeData);
            } else {
                showRouteOnMap(routeData);
            }
        }

        @Override
        public void onDrawingShare(GroupMediaSlidingUpPanel panelView, Drawing drawing) {
            Logger2.trace();
            if (!isAdded()) return;
            // Shares the stored copy, so the link comes from drawingsById rather than from the
            // panel's object.
            Drawing drawingData = drawingsById.get(drawing.getId());
            if (drawingData == null) return;

            new GroupFragmentListener(requireContext(), infoWindow, currentUser2, currentUser, drawingData, new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    // The share intent uses the same string for the subject and the chooser title,
                    // and the share link as the body text.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.drawing_share_link_title));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, drawingData.getShareLink());
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.drawing_share_link_title)));
                }
            }).show(getView());
        }

        @Override
        public void onRouteShare(GroupMediaSlidingUpPanel panelView, Route route) {
            Logger2.trace();
            if (!isAdded()) return;
            // Route sharing looks the route up in routesById2 first; an unknown id opens no
            // dialog.
            Route routeData = routesById2.get(route.getId());
            if (routeData == null) return;

            new GroupFragmentListener(requireContext(), infoWindow, currentUser2, currentUser, routeData, new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.route_share_link_title));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, routeData.getShareLink());
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.route_share_link_title)));
                }
            }).show(getView());
        }

        @Override
        public void onPostShare(GroupMediaSlidingUpPanel panelView, Post post) {
            Logger2.trace();
            if (!isAdded()) return;

            // Posts are shared from the panel's object with no map lookup; the subject and chooser
            // title reuse the route share string.
            new GroupFragmentListener(requireContext(), infoWindow, currentUser2, currentUser, post, new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.route_share_link_title));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, post.getShareLink());
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.route_share_link_title)));
                }
            }).show(getView());
        }

        @Override
        public void onPinShare(GroupMediaSlidingUpPanel panelView, Pin pin) {
            Logger2.trace();
            if (!isAdded()) return;

            // Pins are also shared without a lookup, under the point share title.
            new GroupFragmentListener(requireContext(), infoWindow, currentUser2, currentUser, pin, new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.point_share_link_title));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, pin.getShareLink());
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.point_share_link_title)));
                }
            }).show(getView());
        }

        @Override
        public void onRouteEdit(GroupMediaSlidingUpPanel panelView, Route route) {
            Logger2.trace();
            if (!isAdded()) return;
            // Editing requires the route to still be in routesById2; otherwise nothing changes.
            Route routeData = routesById2.get(route.getId());
            if (routeData == null) return;

            // currentRoute is set before clearMapState and the editor setup, so it already points
            // at this route while those steps run.
            currentRoute = routeData;
            clearMapState();

            // Hide the route's cached polylines
            ArrayList<GeoPolyline> cached = cachedLayers.get(Long.valueOf(routeData.getId()));
            if (cached != null) {
                for (GeoPolyline poly : cached) poly.setVisible(false);
            }

            // The editor is cleared before the color and points are set, so the parse failure
            // below leaves only what clear() established.
            createRouteView.clear();

            // If the stored color cannot be parsed, the color is left as clear()
            // set it and editing goes on.
            try {
                int routeColor = Color.parseColor(routeData.getColor());
                createRouteView.setRouteColor(routeColor);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // A single loop both copies the points into the array the editor takes and feeds each
            // point into the bounds builder. The camera then frames exactly the points being
            // edited.
            LatLngBounds.MapPathBuilder boundsBuilder = new LatLngBounds.MapPathBuilder();
            ArrayList<LatLng> points = routeData.getPoints();
            LatLng[] routePoints = new LatLng[points.size()];
            for (int i = 0; i < points.size(); i++) {
                routePoints[i] = points.get(i);
                boundsBuilder.add(routePoints[i]);
            }
            createRouteView.setRoutePoints(routePoints);

            // The title and modeFlags are both set before refreshActionBar runs, and the media
            // panel is hidden afterwards.
            memberRouteTitle = routeData.getTitle();
            modeFlags = 8;
            refreshActionBar();
            mediaPanel.hidePanel();

            // Without a map controller the route is still loaded for editing, but the camera does
            // not move.
            if (mapController != null) {
                LatLngBounds bounds = boundsBuilder.build();
                // The padding is a fifth of the map view's shorter side, using integer division;
                // for example, a 1080×1920 view gives min(1080, 1920) / 5 = 216.
                int padding = Math.min(mapView.getWidth(), mapView.getHeight()) / 5;
                mapController.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            }
        }

        @Override
        public void onRouteDelete(GroupMediaSlidingUpPanel panelView, Route route) {
            Logger2.trace();
            if (!isAdded()) return;
            // Deleting needs the stored route; an id missing from routesById2 shows no dialog.
            Route routeData = routesById2.get(route.getId());
            if (routeData == null) return;

            // Nothing is removed until the confirm button is clicked; cancelling just closes the
            // dialog.
            new FNAlertDialog(requireContext())
                    .setTitleText(getString(R.string.alert_route_delete_title))
                    .setContentText(getString(R.string.alert_route_delete_message))
                    .setCancelText(getString(R.string.confirm_cancel))
                    .setConfirmText(getString(R.string.confirm_delete))
                    .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(FNAlertDialog sweetAlertDialog) {
                            // The dialog is dismissed before the remote removal starts, so the
                            // result shows up only through the callback.
                            sweetAlertDialog.dismissWithAnimation();

                            RouteRemover.remove(routeData, new GroupTimer<Route>() {
                                @Override
                                public void onComplete(ApiError error, Route route) {
                                    // The isAdded check is repeated here because this callback may
                                    // run after the fragment has detached.
                                    if (!isAdded()) return;
                                    if (error == null) {
                                        // The local route is removed first, then both panels are
                                        // reloaded from the maps. For example, with
                                        // showRoutePoints true, the media panel gets routeList
                                        // rather than routesById2.values().
                                        removeRoute(route);
                                        mediaPanel.setData(currentUser, pinsById.values(), showRouteDrawings ? drawingList : drawingsById.values(), showRoutePoints ? routeList : routesById2.values(), postsById.values(), membersById.values());
                                        chatPanel.setData(membersById.values(), routesById.values(), pinsById, drawingsById, routesById2, postsById);
                                    } else {
                                        // On failure the local maps and panels are left as they
                                        // were, and only an error alert is shown.
                                        AlertUtils.showError(requireContext(), getString(R.string.msg_delete_group_route_failed), error);
                                    }
                                }
                            });
                        }
                    })
                    .show();
        }

        @Override
        public void onDrawingDelete(GroupMediaSlidingUpPanel panelView, Drawing drawing) {
            Logger2.trace();
            if (!isAdded()) return;
            // Drawing deletion follows the same lookup, confirm, remote removal and reload
            // sequence as routes, using DrawingRemover.
            Drawing drawingData = drawingsById.get(drawing.getId());
            if (drawingData == null) return;

            new FNAlertDialog(requireContext())
                    .setTitleText(getString(R.string.alert_drawing_delete_title))
                    .setContentText(getString(R.string.alert_drawing_delete_message))
                    .setCancelText(getString(R.string.confirm_cancel))
                    .setConfirmText(getString(R.string.confirm_delete))
                    .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(FNAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();

                            DrawingRemover.remove(drawingData, new DrawingCallback<Drawing>() {
                                @Override
                                public void onComplete(ApiError error, Drawing drawing) {
                                    if (!isAdded()) return;
                                    if (error == null) {
                                        // The drawing returned by the callback, not the looked-up
                                        // copy, is what gets removed locally.
                                        removeDrawing(drawing);
                                        mediaPanel.setData(currentUser, pinsById.values(), showRouteDrawings ? drawingList : drawingsById.values(), showRoutePoints ? routeList : routesById2.values(), postsById.values(), membersById.values());
                                        chatPanel.setData(membersById.values(), routesById.values(), pinsById, drawingsById, routesById2, postsById);
                                    } else {
                                        AlertUtils.showError(requireContext(), getString(R.string.msg_delete_group_drawing_failed), error);
                                    }
                                }
                            });
                        }
                    })
                    .show();
        }

        @Override
        public void onPinEdit(GroupMediaSlidingUpPanel panelView, Pin pin) {
            Logger2.trace();
            if (!isAdded()) return;
            // Refreshes the pin's marker and then hides the media panel.
            refreshPinMarker(pin);
            mediaPanel.hidePanel();
        }

        @Override
        public void onPinDelete(GroupMediaSlidingUpPanel panelView, Pin pin) {
            Logger2.trace();
            if (!isAdded()) return;
            // Pins are deleted from the panel's object without a lookup in pinsById.
            new FNAlertDialog(requireContext())
                    .setTitleText(getString(R.string.alert_point_delete_title))
                    .setContentText(getString(R.string.alert_point_delete_message))
                    .setCancelText(getString(R.string.confirm_cancel))
                    .setConfirmText(getString(R.string.confirm_delete))
                    .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(FNAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();

                            GroupSync.deletePin(pin, new GroupLink<Pin>() {
                                @Override
                                public void onComplete(ApiError error, Pin pin) {
                                    if (!isAdded()) return;
                                    if (error == null) {
                                        // After the local removal and panel reload, the pin panel
                                        // is closed only when it is open on this same pin.
                                        removePin(pin, true);
                                        mediaPanel.setData(currentUser, pinsById.values(), showRouteDrawings ? drawingList : drawingsById.values(), showRoutePoints ? routeList : routesById2.values(), postsById.values(), membersById.values());
                                        chatPanel.setData(membersById.values(), routesById.values(), pinsById, drawingsById, routesById2, postsById);

                                        // Only hide the pin panel if it is currently showing the deleted pin.
                                        if (!pinPanel.isHidden() && pinPanel.getCurrentPin() != null && pinPanel.getCurrentPin().equals(pin)) {
                                            pinPanel.hidePanel();
                                        }
                                    } else {
                                        AlertUtils.showError(requireContext(), getString(R.string.msg_delete_group_pin_failed), error);
                                    }
                                }
                            });
                        }
                    })
                    .show();
        }

        @Override
        public void onPinOptionSelect(GroupMediaSlidingUpPanel panelView, Pin pin, Attachment media) {
            Logger2.trace();
            if (!isAdded()) return;
            // The attachment is ignored; this is the same call as a pin select with no requested
            // panel state.
            setPinVisibility(pin, false, null, true);
        }

        @Override
        public void onPinOptionWithMedia(GroupMediaSlidingUpPanel mediaPanel, Pin pin, Attachment media, GroupItem[] group) {
            Logger2.trace();
            if (!isAdded()) return;
            // Builds one list entry per group item; selectedIndex stays -1 when no item's media
            // equals the given attachment.
            ArrayList<ListItem> items = new ArrayList<>();
            int selectedIndex = -1;
            for (int i = 0; i < group.length; i++) {
                Attachment media2 = group[i].getMedia();
                String dateText = DateFormatter.format(media2.getTime(), "yyyy-MM-dd HH:mm");
                // The label is the formatted time plus a 1-based position; for example, the second
                // of three items gets "yyyy-MM-dd HH:mm (2/3)".
                String label = dateText + " (" + (i + 1) + "/" + group.length + ")";

                // A user id that is missing from membersById gives a null name instead of failing.
                User member = membersById.get(group[i].getUserId());
                String name = (member != null) ? member.getName() : null;

                // The entry's id is its index in the group, so selectedIndex and the entry ids use
                // the same numbering.
                items.add(new ListItem(i, name, label, group[i].getThumbnail(), group[i].getSource(), media2, false));
                if (media2.equals(media)) selectedIndex = i;
            }
            // The pin's owner id is unboxed and compared with currentUser's id to decide whether
            // the viewer owns it.
            boolean isSelf = pin.getUserId().longValue() == currentUser.getId();
            // The dialog receives the index of the matching media (or -1), the ownership flag and
            // the entries in group order.
            FilterDialog.show(selectedIndex, currentUser2, isSelf, items.toArray(new ListItem[0]));
        }

        @Override
        public void onPostView(GroupMediaSlidingUpPanel panelView, Post post) {
            Logger2.trace();
            if (!isAdded()) return;
            // A selected post goes to addPostToView. An unselected one gets setPostVisibility with
            // false, unlike onPostSelect, which passes true.
            long postId = post.getId();
            if (memberSelectionState.isPostSelected(postId)) {
                addPostToView(post);
            } else {
                setPostVisibility(post, false);
            }
        }

        @Override
        public void onPostDelete(GroupMediaSlidingUpPanel panelView, Post post) {
            Logger2.trace();
            if (!isAdded()) return;
            // Post deletion mirrors pin deletion, going through GroupLoader.deletePost, and
            // likewise skips any lookup before confirming.
            new FNAlertDialog(requireContext())
                    .setTitleText(getString(R.string.alert_post_delete_title))
                    .setContentText(getString(R.string.alert_post_delete_message))
                    .setCancelText(getString(R.string.confirm_cancel))
                    .setConfirmText(getString(R.string.confirm_delete))
                    .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(FNAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();

                            GroupLoader.deletePost(post, new GroupAlert<Post>() {
                                @Override
                                public void onComplete(ApiError error, Post post) {
                                    if (!isAdded()) return;
                                    if (error == null) {
                                        // After the post is removed and both panels are reloaded,
                                        // the post panel closes only if it is showing this same
                                        // post.
                                        removePost(post);
                                        mediaPanel.setData(currentUser, pinsById.values(), showRouteDrawings ? drawingList : drawingsById.values(), showRoutePoints ? routeList : routesById2.values(), postsById.values(), membersById.values());
                                        chatPanel.setData(membersById.values(), routesById.values(), pinsById, drawingsById, routesById2, postsById);

                                        // Only hide the post panel if it is currently showing the deleted post.
                                        if (!postPanel.isHidden() && postPanel.getCurrentPost() != null && postPanel.getCurrentPost().equals(post)) {
                                            postPanel.hidePanel();
                                        }
                                    } else {
                                        AlertUtils.showError(requireContext(), getString(R.string.msg_delete_post_failed), error);
                                    }
                                }
                            });
                        }
                    })
                    .show();
        }
    };
}
