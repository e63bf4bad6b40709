package com.alrivel.doweing.fragment.group;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zenlavik.fnmapkit.CameraUpdateFactory;
import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.GeoPolyline;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.LatLngBounds;
import com.alrivel.doweing.audio.DataCache;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.dialog.FilterDialog;
import com.alrivel.doweing.base.dialog.ListItem;
import com.alrivel.doweing.groupmap.PostEditor;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.adapter.FilterItem;
import com.alrivel.doweing.fragment.group.adapter.MediaItem;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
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
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupLoader;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.GroupSync;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.RouteRemover;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;
import com.alrivel.doweing.widget.KeyedCache;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout.PanelState;
import java.util.ArrayList;
import java.util.HashMap;

import tw.com.px.gx2.R;

/**
 * Map screen for one group. Members, pins, chats, drawings, routes and posts are held in maps
 * keyed by id, and the panels are fed from those maps.
 */
public class GroupMapFragment extends BaseFragment {
    private Bundle savedState;
    MapController mapController;
    private FrameLayout bottomFrame;
    private RelativeLayout bottomLayout2;
    User currentUser;
    Group2 currentGroup;

    private RealtimeManager dataManager = RealtimeManager.getInstance();
    private SettingsStore accountManager = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader dispatcher = ImageLoader.getInstance();
    private DataCache dataCache = DataCache.getInstance();
    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();
    private PinManager markerManager;

    HashMap<Long, GroupMember> memberMap = new HashMap<>();
    HashMap<Long, Pin> pinsById = new HashMap<>();
    HashMap<Long, Chat> chatMap = new HashMap<>();
    HashMap<Long, Drawing> drawingMap = new HashMap<>();
    HashMap<Long, Route> routesById = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();
    /**
     * Used in place of routesById.values() only while useRouteList is set.
     */
    ArrayList<Route> routeList = new ArrayList<>();
    /**
     * Used in place of drawingMap.values() only while useDrawingList is set.
     */
    ArrayList<Drawing> drawingList2 = new ArrayList<>();
    private ArrayList<Pin> pinList;
    private HashMap<Long, Group2> channelsById = new HashMap<>();

    GroupMediaSlidingUpPanel mediaPanel;
    private GroupPinSlidingUpPanel pinPanel;
    private GroupPostSlidingUpPanel postPanel;
    GroupBottomChatPanel chatPanel;

    /**
     * Each route id maps to the list of polylines drawn for that route.
     */
    private KeyedCache<Long, GeoPolyline> routeOverlays = new KeyedCache<>();
    FeatureSelection cameraAdapter;

    private ScreenScaler alertDialog;
    DrawerView drawerView;
    private GroupCardView infoDialog;
    private FNMapView mapView;

    //Create/Edit routes
    private CreateRouteView createRouteView;
    private Route editingRoute;
    private String routeTitle;
    /**
     * Starts at 1; onRouteEdit switches it to 8 for route editing.
     */
    int displayMode = 1;
    private boolean isFilterActive = false;
    boolean useRouteList = false;
    boolean useDrawingList = false;
    private Attachment currentEvent;

    private GroupAddDialog.TextSearchListener messageCallback = new GroupAddDialog.TextSearchListener() {
        @Override
        public void onSearch(String message) {
            Logger2.logEvent();
            // Callbacks can arrive after the fragment is detached, and requireContext() and
            // getString() throw IllegalStateException then, so every handler returns early first.
            if (!isAdded()) return;
            // Each search adds a new filter item. Repeating the same text is not deduplicated
            // here.
            FilterItem searchItem = new FilterItem(message, true, true);
            mediaPanel.addFilter(searchItem);
            applyFilters(15);

        }
    };

    /**
     * Receives every action from the media panel and turns it into map, dialog or server calls on
     * this fragment.
     */
    private GroupMediaSlidingUpPanel.Listener panelListener = new GroupMediaSlidingUpPanel.Listener() {
        @Override
        public Long getRouteTargetId() {
            return cameraAdapter.getLastLoadedId();
        }

        @Override
        public void onRouteSelect(GroupMediaSlidingUpPanel panel, Route item) {
            Logger2.logEvent();
            if (!isAdded()) return;
            Route entity = routesById.get(item.getId());
            if (entity == null) return;
            long id = entity.getId();
            // Selecting a route toggles it: a pinned route is removed, and an unpinned one is
            // focused.
            boolean isEnabled = cameraAdapter.isPinned(id);
            if (isEnabled) {
                removeRouteItem(entity);
            } else {
                focusRoute(entity);
            }
        }

        @Override
        public void onRouteEdit(GroupMediaSlidingUpPanel panel, Route item) {
            Logger2.logEvent();
            if (!isAdded()) return;
            Route entity = routesById.get(item.getId());
            if (entity == null) return;
            // The route being edited is recorded before the editor is reset and refilled from its
            // points, color and title.
            editingRoute = entity;

            clearEditing();
            // The route's overlays are deselected so that the map selection does not compete with
            // the editor. A route with no overlays is skipped.
            ArrayList<GeoPolyline> overlays = routeOverlays.get(entity.getId());
            if (overlays != null) {
                for (GeoPolyline geoPolyline : overlays) {
                    geoPolyline.setSelected(false);
                }
            }
            createRouteView.reset();

            // A color string with bad hex digits throws NumberFormatException. That case is only
            // logged, so editing still goes ahead without setting the route color.
            try {
                createRouteView.setRouteColor(Color.parseColor(entity.getColor()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            LatLngBounds.MapPathBuilder builder = new LatLngBounds.MapPathBuilder();

            // One pass fills both the point array for the editor and the bounds builder, so the
            // camera later frames exactly the points being edited.
            LatLng[] latLngs = new LatLng[entity.getPoints().size()];
            for (int i = 0; i < entity.getPoints().size(); i++) {
                LatLng latLng = entity.getPoints().get(i);
                latLngs[i] = latLng;
                builder.add(latLng);
            }
            createRouteView.setRoutePoints(latLngs);
            routeTitle = entity.getTitle();
            // route editing mode
            displayMode = 8;

            updateActionBar();

            mediaPanel.hidePanel();
            if (mapController != null) {
                LatLngBounds bound = builder.build();
                // The padding is one fifth of the shorter map side. For example, a 1080×1920 view
                // gives 216 px. Before layout the view size is 0, which gives a padding of 0.
                int padding = Math.min(mapView.getWidth(), mapView.getHeight()) / 5;
                mapController.animateCamera(CameraUpdateFactory.newLatLngBounds(bound, padding));
            }
        }

        @Override
        public void onRouteShare(GroupMediaSlidingUpPanel panel, final Route item) {
            Logger2.logEvent();
            if (!isAdded()) return;
            final Route entity = routesById.get(item.getId());
            if (entity == null) return;
            // The share intent is built only when the dialog calls onShare. The final entity is
            // captured so its share id is read at that moment.
            new GroupFragmentListener(requireContext(), alertDialog, currentGroup, currentUser, entity, new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.route_share_link_title));
                    // The shared text is just the item's share id, with the localized title as the
                    // subject.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, entity.getShareId());
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.route_share_link_title)));
                }
            }).show(getView());
        }

        @Override
        public void onRouteDelete(GroupMediaSlidingUpPanel panel, Route item) {
            Logger2.logEvent();
            if (!isAdded()) return;
            // The route is resolved again from routesById by id, so a stale panel item that has
            // already been removed does nothing.
            final Route entity = routesById.get(item.getId());
            if (entity == null) return;
            // Deletion starts only from the confirm button, which dismisses the dialog before the
            // request is sent.
            new FNAlertDialog(requireContext()).setTitleText(getString(R.string.alert_route_delete_title)).setContentText(getString(R.string.alert_route_delete_message)).setCancelText(getString(R.string.confirm_cancel)).setConfirmText(getString(R.string.confirm_delete)).setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(FNAlertDialog FNAlertDialog) {
                    FNAlertDialog.dismissWithAnimation();
                    RouteRemover.remove(entity, new GroupTimer<Route>() {
                        @Override
                        public void onResult(ApiError error, Route result) {
                            // The delete request runs asynchronously and the fragment may be
                            // detached by the time it answers, so the guard is repeated inside the
                            // result callback.
                            if (!isAdded()) return;
                            if (error == null) {
                                // Local state changes only when the server reports no error, and
                                // it uses the returned route rather than the captured one.
                                removeRoute(result);
                                // Both panels are rebuilt from the maps right after the removal so
                                // neither keeps showing the deleted route. When useDrawingList or
                                // useRouteList is set, the ordered list is passed in place of the
                                // map's values.
                                mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2 : drawingMap.values(), useRouteList ? routeList : routesById.values(),
                                        postsById.values(), memberMap.values());
                                chatPanel.setPanelData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);
                            } else {
                                AlertUtils.showError(requireContext(), getString(R.string.msg_delete_group_route_failed), error);
                            }
                        }
                    });
                }
            }).show();
        }

        @Override
        public void onPostView(GroupMediaSlidingUpPanel panel, final Post post) {
            Logger2.logEvent();
            if (!isAdded()) return;
            long id = post.getPostId();
            // Posts toggle on the loaded state. A loaded post goes through addRouteItem, otherwise
            // it is shown on the map with false.
            boolean isVisible= cameraAdapter.isLoaded(id);
            if(isVisible){
                addRouteItem(post);
            }else{
                showRouteOnMap(post,false);
            }

        }

        @Override
        public void onPostSelect(GroupMediaSlidingUpPanel groupMediaSlidingUpPanel, Post routePoints) {
            Logger2.logEvent();
            if (!isAdded()) return;
            showRouteOnMap(routePoints,true);


        }

        @Override
        public void onPostShare(GroupMediaSlidingUpPanel panel, final Post post) {
            Logger2.logEvent();
            if (!isAdded()) return;
            new GroupFragmentListener(requireContext(), alertDialog, currentGroup, currentUser, post, new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.route_share_link_title));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, post.getShareId());
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.route_share_link_title)));
                }
            }).show(getView());
        }

        // These queries answer only from cameraAdapter. They use the same four states (loaded,
        // hovered, pinned, selected) that the select handlers toggle on, so the panel's checks
        // match what a tap will do.
        @Override
        public boolean isMemberSelected(long id) {
            return cameraAdapter.isLoaded(id);
        }

        @Override
        public boolean isDisplayed(long id) {
            return cameraAdapter.isHovered(id);
        }

        @Override
        public boolean isCategoryActive(long id) {
            return cameraAdapter.isPinned(id);
        }

        @Override
        public boolean isFilterSelected(long id) {
            return cameraAdapter.isSelected(id);
        }

        @Override
        public Long getPinTargetId() {
            return cameraAdapter.getLastSelectedId();
        }

        @Override
        public Long getDrawingTargetId() {
            return cameraAdapter.getLastHoveredId();
        }

        @Override
        public void onDrawingSelect(GroupMediaSlidingUpPanel panel, Drawing item) {
            Logger2.logEvent();
            if (!isAdded()) return;
            Drawing entity = drawingMap.get(item.getId());
            if (entity == null) return;
            long id = entity.getId();
            // Drawings toggle the same way, but on the hovered state: a hovered drawing is
            // refreshed, otherwise it is focused.
            boolean isSelected = cameraAdapter.isHovered(id);
            if (isSelected) {
                refreshDrawingItem(entity);
            } else {
                focusDrawing(entity);
            }

        }

        @Override
        public void onDrawingShare(GroupMediaSlidingUpPanel panel, final Drawing item) {
            Logger2.logEvent();
            if (!isAdded()) return;
            final Drawing entity = drawingMap.get(item.getId());
            if (entity == null) return;
            new GroupFragmentListener(requireContext(), alertDialog, currentGroup, currentUser, entity, new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.drawing_share_link_title));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, entity.getShareId());
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.drawing_share_link_title)));
                }

            }).show(getView());
        }

        @Override
        public void onDrawingDelete(GroupMediaSlidingUpPanel panel, Drawing item) {
            Logger2.logEvent();
            if (!isAdded()) return;
            final Drawing entity = drawingMap.get(item.getId());
            if (entity == null) return;

            new FNAlertDialog(requireContext()).setTitleText(getString(R.string.alert_drawing_delete_title)).setContentText(getString(R.string.alert_drawing_delete_message)).setCancelText(getString(R.string.confirm_cancel)).setConfirmText(getString(R.string.confirm_delete)).setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(FNAlertDialog FNAlertDialog) {
                    FNAlertDialog.dismissWithAnimation();

                    DrawingRemover.remove(entity, new DrawingCallback<Drawing>() {
                        @Override
                        public void onResult(ApiError error, Drawing result) {
                            if (!isAdded()) return;
                            if (error == null) {
                                removeDrawing(result);
                                mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2 : drawingMap.values(), useRouteList ? routeList : routesById.values(),
                                        postsById.values(), memberMap.values());
                                chatPanel.setPanelData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);
                            } else {
                                AlertUtils.showError(requireContext(), getString(R.string.msg_delete_group_drawing_failed), error);
                            }
                        }

                    });

                }
            }).show();

        }

        @Override
        public Long getPostTargetId() {
            return cameraAdapter.getLastPinnedId();
        }

        @Override
        public void onPostEdit(GroupMediaSlidingUpPanel panel, Post post) {
            Logger2.logEvent();
            if (!isAdded()) return;
            PostEditor.open(GroupMapFragment.this, currentUser, currentGroup, post);
        }

        @Override
        public void onPostDelete(GroupMediaSlidingUpPanel panel, Post post) {
            Logger2.logEvent();
            if (!isAdded()) return;
            new FNAlertDialog(requireContext()).setTitleText(getString(R.string.alert_post_delete_title)).setContentText(getString(R.string.alert_post_delete_message))
                    .setCancelText(getString(R.string.confirm_cancel))
                    .setConfirmText(getString(R.string.confirm_delete)).setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(FNAlertDialog FNAlertDialog) {
                    FNAlertDialog.dismissWithAnimation();

                    GroupLoader.deletePost(post, new GroupAlert<Post>() {
                        @Override
                        public void onResult(ApiError error, Post result) {
                            if (!isAdded()) return;
                            if (error == null) {
                                removePost(result);
                                mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2 : drawingMap.values(), useRouteList ? routeList : routesById.values(),
                                        postsById.values(), memberMap.values());
                                chatPanel.setPanelData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);
                                // The post panel is closed only if it is open on the very post
                                // that was deleted. Any other open post stays visible.
                                if (!postPanel.isHidden() && postPanel.getCurrentPost() != null && postPanel.getCurrentPost().equals(result)) {
                                    postPanel.hidePanel();
                                }
                            } else {
                                AlertUtils.showError(requireContext(), getString(R.string.msg_delete_post_failed), error);
                            }
                        }
                    });
                }
            }).show();

        }

        @Override
        public void onPinSelect(GroupMediaSlidingUpPanel panel, Pin item) {
            Logger2.logEvent();
            if (!isAdded()) return;
            boolean isFilterSelected = cameraAdapter.isSelected(item.getId());
            // ANCHORED is passed only when the pin is already selected. Otherwise the panel state
            // is left as null.
            selectPin(item, false, isFilterSelected ? PanelState.ANCHORED : null, true);
        }

        @Override
        public void onPinEdit(GroupMediaSlidingUpPanel panel, final Pin pin) {
            Logger2.logEvent();
            if (!isAdded()) return;

            addPinOverlay(pin);
            mediaPanel.hidePanel();
        }


        @Override
        public void onPinDelete(GroupMediaSlidingUpPanel panel, final Pin pin) {
            Logger2.logEvent();
            if (!isAdded()) return;
            new FNAlertDialog(requireContext()).setTitleText(getString(R.string.alert_point_delete_title)).setContentText(getString(R.string.alert_point_delete_message)).setCancelText(getString(R.string.confirm_cancel)).setConfirmText(getString(R.string.confirm_delete)).setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(FNAlertDialog FNAlertDialog) {
                    FNAlertDialog.dismissWithAnimation();
                    GroupSync.deletePin(pin, new GroupLink<Pin>() {
                        @Override
                        public void onResult(ApiError error, Pin result) {
                            if (!isAdded()) return;
                            if (error == null) {
                                removePin(result, true);
                                mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2 : drawingMap.values(), useRouteList ? routeList : routesById.values(),
                                        postsById.values(), memberMap.values());
                                chatPanel.setPanelData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);
                                // The same rule applies to pins: the pin panel is hidden only when
                                // its current pin equals the deleted one.
                                if (!pinPanel.isHidden() && pinPanel.getCurrentPin() != null && pinPanel.getCurrentPin().equals(result)) {
                                    pinPanel.hidePanel();
                                }
                            } else {
                                AlertUtils.showError(requireContext(), getString(R.string.msg_delete_group_pin_failed), error);
                            }
                        }
                    });

                }
            }).show();

        }

        @Override
        public void onPinShare(GroupMediaSlidingUpPanel panel, final Pin pin) {
            Logger2.logEvent();
            if (!isAdded()) return;
            new GroupFragmentListener(requireContext(), alertDialog, currentGroup, currentUser, pin, new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.point_share_link_title));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, pin.getShareId());
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.point_share_link_title)));
                }
            }

            ).show(getView());

        }

        @Override
        public void onPinOptionSelect(GroupMediaSlidingUpPanel panel, Pin pin, Attachment item) {
            Logger2.logEvent();
            if (!isAdded()) return;
            selectPin(pin, false, null, true);
        }

        @Override
        public void onPinOptionWithMedia(GroupMediaSlidingUpPanel panel, final Pin pin, final Attachment currentItem, GroupItem[] options) {

            Logger2.logEvent();
            if (!isAdded()) return;
            ArrayList<ListItem> items = new ArrayList<>();
            // This stays -1 when currentItem matches none of the options, and it is passed to the
            // dialog as -1.
            int selectedIndex = -1;
            for (int i = 0; i < options.length; i++) {
                Attachment data = options[i].getAttachment();
                String dateStr=  DateFormatter.format(data.getCreatedTime(), "yyyy-MM-dd HH:mm");

                // The label is the formatted time plus the item's 1-based position. For example,
                // the third of five options reads "... (3/5)".
                String eventTimeStr = dateStr + " (" + (i+1) + "/" + options.length + ")";
                // The member is looked up by the option's member id. An unknown member gives a
                // null name instead of failing.
                User member = memberMap.get(options[i].getMemberId());
                items.add(new ListItem(i, member != null ? member.getName() : null, eventTimeStr, options[i].getMediaUrl(), options[i].getThumbnailUrl(), data, false));

                if (data.equals(currentItem)) {
                    selectedIndex = i;
                }
            }
            boolean isMine = pin.getOwnerId().longValue() == currentGroup.getId();
            FilterDialog.show(selectedIndex,
                    currentGroup, isMine, items.toArray(new ListItem[0]));
        }

        @Override
        public void onMediaClick(GroupMediaSlidingUpPanel panel, MediaItem item) {
            new GroupRouteSettingsDialog(requireContext(), alertDialog, savedState, item).show(getView());

        }


        @Override
        public void onSearchClick() {
            new GroupAddDialog(requireContext(), alertDialog, messageCallback).show(getView());
        }

        @Override
        public void onFilterClick() {
           new DateRangeDialog(requireContext(), alertDialog, new DateRangeDialog.DateRangeCallback() {
                @Override
                public void onDateRangeSelected(long from, long to) {
                    Logger2.logEvent();
                    if (!isAdded()) return;
                    FilterItem dateItem = null;
                    // At most one date filter is kept: the first existing one is removed before
                    // the new range is added.
                    for (FilterItem searchItem : mediaPanel.getSearchItems()) {
                        if (searchItem.getType().equals(FilterItem.FilterType.TYPE_DATE)) {
                            dateItem = searchItem;
                            break;
                        }
                    }
                    if (dateItem != null) {
                        mediaPanel.removeFilter(dateItem);

                    }

                    // The chip text is "MM.dd-MM.dd". For example, a range from March 1 to March
                    // 15 reads "03.01-03.15".
                    String fromStr = DateFormatter.format(from, "MM.dd");

                    String toStr = DateFormatter.format(to, "MM.dd");
                    // The raw from/to values are stored alongside the text, so filtering uses the
                    // exact range and not the shortened label.
                    dateItem = new FilterItem(fromStr + "-" + toStr, from, to, true, true);
                    mediaPanel.addFilter(dateItem);
                    applyFilters(15);

                }

            }).show(getView());

        }

        @Override
        public void onFilterChanged(boolean showMembers, boolean showPins, boolean showDrawings, boolean showPosts, long startDate, long endDate, ArrayList<String> filters) {
            // isFilterActive follows only the pins flag and is passed on in the showPins position.
            isFilterActive = showPins;

            updateMapLayers(15, showMembers, isFilterActive, showDrawings, showPosts, startDate, endDate, filters);

        }

    };

}
