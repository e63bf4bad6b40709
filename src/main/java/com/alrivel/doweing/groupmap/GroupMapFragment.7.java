/*
 * Drives a group map screen by keeping drawings, routes and member markers in maps keyed by id,
 * and by turning the changes a FeatureSelection listener reports into marker, overlay and polyline
 * updates on the map layers. Re-clustering runs on background threads; each new call interrupts
 * and replaces the previous one, so an interrupted pass stops before it publishes its result.
 * Voice recording callbacks move the finished file to a fixed temporary path and load it as an
 * attachment. They drop earlier Audio entries from the pending list and then call
 * sendPendingPhotos. Toolbar and search listeners switch the pen color or eraser, and recenter the
 * camera on a chosen place.
 */
package com.alrivel.doweing.groupmap;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.GeoPolyline;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.LatLngBounds;
import com.zenlavik.fnmapkit.model.MapOverlay;
import com.alrivel.doweing.MyApplication;
import com.alrivel.doweing.audio.AudioPlayer.AudioType;
import com.alrivel.doweing.audio.AudioPlayer.PlayStatus;
import com.alrivel.doweing.audio.AudioPlayer.StatusListener;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.DrawingController;
import com.alrivel.doweing.fragment.group.GroupClusterSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pins.PinItem;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.AudioGuidePanel;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Audio;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.DrawingFileLoader;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.ListCallback;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.ui.BaseFragment;
import com.alrivel.doweing.ui.editor.record.GroupDownloader;
import com.alrivel.doweing.util.ConsoleLog;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.voice.GroupFileManager;
import com.alrivel.doweing.voice.VoiceRecordListener;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.KeyedCache;
import tw.com.px.gx2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GroupMapFragment extends BaseFragment {
    static final String TAG = GroupMapFragment.class.getSimpleName();

    // layout object
    private View contentView;
    private FNMapView mapView;
    private FrameLayout routeLayer;
    private ClusterPinsView drawingLayer, chatClusterPanel;
    private FrameLayout calloutLayer, cameraOverlay, bottomOverlay, chatContainer;
    private ImageView headerImage, bottomImage, imgPosition;
    private FrameLayout flPosition;
    private RelativeLayout bottomLayout;

    // slide-in
    private GroupClusterSlidingUpPanel clusterPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    private PinManager chatPanelAdapter;

    // sliding card
    private GroupCardView cardView;
    private GroupDialogView activeMemberPanel, speedCamPanel;

    // search view
    private GroupLocationSearchView locationSearchView;

    // drawing
    DrawerView drawerView;
    private DrawingController clusterAdapter;

    // custom object
    private Attachment currentVoice;
    GroupDownloader downloader;
    /**
     * These shared instances are fetched once, when the fragment object is constructed.
     */
    private RealtimeManager dataManager = RealtimeManager.getInstance();
    private SettingsStore cacheManager = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader imageLoader = ImageLoader.getInstance();
    private GroupViewFactory viewManager = GroupViewFactory.getInstance();
    private NotificationManager notificationManager = NotificationManager.getInstance();

    // main data model
    User currentUser;
    /**
     * This object is queried for the current selected, highlighted, featured, pinned and hovered
     * state. The listener callbacks use it to decide whether an item that left one set must stay
     * on the map.
     */
    FeatureSelection groupTracker;
    /**
     * The map is keyed by drawing id and keeps insertion order. The feature and hover callbacks
     * look drawings up here before creating or removing their overlays, and skip ids that are
     * missing.
     */
    LinkedHashMap<Long, Drawing> drawingMap = new LinkedHashMap<>();
    /**
     * The map is keyed by route id. The pin and feature callbacks look routes up here to build,
     * recolor or clear their polylines.
     */
    LinkedHashMap<Long, Route> routeMap = new LinkedHashMap<>();
    /**
     * A search result replaces this marker with a new ClusterMember at the chosen location, and
     * then re-clusters.
     */
    ClusterMember markerOverlay;
    MapController mapController;
    ArrayList<Drawing> drawingList = new ArrayList<>();
    /**
     * These are the pending attachments. Both voice callbacks remove every Audio entry from this
     * list before they load a new recording.
     */
    private ArrayList<Attachment> locationList = new ArrayList<>();

    // map cache
    private HashMap<Long, ClusterMember> memberMarkers = new HashMap<>();
    /**
     * This holds the member set from the last completed member clustering pass. Each new pass
     * compares against it to split markers into add, update and remove.
     */
    private HashMap<Long, ClusterMember> lastMemberClusters = new HashMap<>();
    /**
     * This map is the source list for clustering on drawingLayer. The selection and feature
     * callbacks find markers here.
     */
    private HashMap<Long, ClusterMember> clusterCache = new HashMap<>();
    /**
     * The map holds an overlay for each drawing currently shown. An id counts as displayed when it
     * has an entry here.
     */
    private HashMap<Long, MapOverlay> drawingOverlays = new HashMap<>();
    /**
     * Each route id maps to the list of polylines drawn for it, and a null lookup means the route
     * is not drawn yet.
     */
    private KeyedCache<Long, GeoPolyline> clusterOverlays = new KeyedCache<>();

    // threads
    private Thread clusterThread = new Thread(), memberThread = new Thread();
    /**
     * Only hasUnlocatedMember scans this list, looking for a member without a located position.
     */
    private ArrayList<PinItem> calloutList = new ArrayList<>();

    /**
     * The value is a set of bit flags, and isGroupModeOn tests bit 0x20. The initial value 1 gives
     * 1 & 0x20 = 0, so group mode starts off.
     */
    int backState = 1;

    // local event
    private FeatureSelection.Listener memberClusterListener = new FeatureSelection.Listener() {
        @Override
        public void onSelectedChanged(ArrayList<Long> added, ArrayList<Long> removed) {
            // The flag makes the callback re-cluster only when at least one marker changed state,
            // because each updateClusters call starts a new thread.
            boolean update = false;
            for(long member : added) {
                ClusterMember marker = clusterCache.get(member);
                // Markers already selected are skipped, so a repeated add neither changes them nor
                // forces a re-cluster.
                if(marker != null && !marker.isSelected()) {
                    marker.setCollapsed(false);
                    drawingLayer.markSelected(marker, true);
                    update = true;
                }
            }
            for(long member : removed) {
                ClusterMember marker = clusterCache.get(member);
                if(marker != null && marker.isSelected()) {
                    // A removed member can still be reported as selected by groupTracker. In that
                    // case the marker keeps its state and no re-cluster is requested, but its
                    // selection mark on drawingLayer is still cleared.
                    if(!groupTracker.isSelectedMember(member)) {
                        marker.reset();
                        update = true;
                    }
                    drawingLayer.markSelected(marker, false);
                }
            }
            if(update) {
                updateClusters();
            }

            // The media panel's list is rebuilt only while it is visible. The same check ends
            // every selection callback.
            if(!mediaPanel.isHidden()) {
                mediaPanel.refreshMainList();
            }
        }

        @Override
        public void onHighlightedChanged(ArrayList<Long> added, ArrayList<Long> removed) {
            for(long member : added) {
                // Highlighting works on memberMarkers and chatClusterPanel, not on clusterCache
                // and drawingLayer, and it never triggers a re-cluster.
                ClusterMember marker = memberMarkers.get(member);
                if(marker != null && !marker.isSelected()) {
                    chatClusterPanel.markSelected(marker, true);
                }
            }
            for(long member : removed) {
                ClusterMember marker = memberMarkers.get(member);
                if(marker != null && marker.isSelected()) {
                    chatClusterPanel.markSelected(marker, false);
                }
            }

            // In group mode, once the current user is no longer highlighted, north-up is switched
            // off. currentUser must be non-null here.
            if(!groupTracker.isHighlightedMember(currentUser.getId()) && isGroupModeOn()) {
                setNorthUp(false);
            }

            if(!mediaPanel.isHidden()) {
                mediaPanel.refreshMainList();
            }
        }

        @Override
        public void onFeaturesChanged(ArrayList<Long> clusterAdds, ArrayList<Long> memberAdds, ArrayList<Long> pinAdds,
            ArrayList<Long> routeAdds, ArrayList<Long> stopAdds, ArrayList<Long> memberRemoves,
            ArrayList<Long> pinRemoves, ArrayList<Long> routeRemoves) {
            boolean update = false;
            for(long member : memberAdds) {
                ClusterMember marker = clusterCache.get(member);
                // A newly featured member is expanded and marked on drawingLayer, and this step is
                // skipped if it is already featured.
                if(marker != null && !marker.isFeatured()) {
                    marker.setCollapsed(false);
                    drawingLayer.markFeatured(marker, true);
                    update = true;
                }
            }
            // A featured drawing gets an overlay only when none exists and the drawing is known in
            // drawingMap.
            for(long drawing : pinAdds) {
                MapOverlay overlay = drawingOverlays.get(drawing);
                if(overlay == null) {
                    Drawing ovl = drawingMap.get(drawing);
                    if(ovl != null) {
                        createDrawingOverlay(ovl);
                    }
                }
            }

            // The secondary color is resolved once before the loop. Routes that already have
            // polylines are repainted with it, and routes without them are built through
            // getRoutePolylines.
            int color = getResources().getColor(R.color.dw_secondary);
            for(long stop : routeAdds) {
                ArrayList<GeoPolyline> stopOverlay = clusterOverlays.get(stop);
                if(stopOverlay != null) {
                    for(GeoPolyline overlay : stopOverlay) {
                        overlay.setColor(color);
                    }
                } else {
                    Route ovl = routeMap.get(stop);
                    if(ovl != null) {
                        getRoutePolylines(ovl);
                    }
                }
            }

            for(long member : memberRemoves) {
                ClusterMember marker = clusterCache.get(member);
                if(marker != null && marker.isFeatured()) {
                    // A marker for a member that groupTracker still reports as featured is not
                    // reset. Its featured mark is removed either way.
                    if(!groupTracker.isFeaturedMember(member)) {
                        marker.reset();
                        update = true;
                    }
                    drawingLayer.markFeatured(marker, false);
                }
            }

            for(long drawing : pinRemoves) {
                MapOverlay overlay = drawingOverlays.get(drawing);
                // The overlay stays when groupTracker still reports the drawing as featured.
                if(overlay != null && !groupTracker.isFeaturedDrawing(drawing)) {
                    Drawing ovl = drawingMap.get(drawing);
                    if(ovl != null) {
                        removeDrawingOverlay(ovl);
                    }
                }
            }

            for(long route : routeRemoves) {
                ArrayList<GeoPolyline> stopOverlay = clusterOverlays.get(route);
                if(stopOverlay != null) {
                    Route ovl = routeMap.get(route);
                    if(ovl != null) {
                        // A route that is still featured or pinned gets its own color back.
                        // Color.parseColor throws IllegalArgumentException on a string it cannot
                        // parse. Routes that are neither featured nor pinned have their polylines
                        // cleared.
                        if(groupTracker.isFeaturedRoute(route) || groupTracker.isPinnedRoute(route)) {
                            for(GeoPolyline overlay : stopOverlay) {
                                overlay.setColor(Color.parseColor(ovl.getColor()));
                            }
                        } else {
                            clearRoutePolylines(ovl);
                        }
                    }
                }
            }

            if(update) {
                updateClusters();
            }

            if(!mediaPanel.isHidden()) {
                mediaPanel.refreshMainList();
            }
        }

        @Override
        public void onPinnedChanged(ArrayList<Long> added, ArrayList<Long> removed) {
            // A newly pinned route is built only if it has no polylines yet. Existing polylines
            // keep their current color.
            for(long drawing : added) {
                ArrayList<GeoPolyline> overlay = clusterOverlays.get(drawing);
                if(overlay == null) {
                    Route route = routeMap.get(drawing);
                    if(route != null) {
                        getRoutePolylines(route);
                    }
                }
            }

            for(long stop : removed) {
                ArrayList<GeoPolyline> overlay = clusterOverlays.get(stop);
                // The polylines are cleared only when the route is no longer pinned and is still
                // present in routeMap.
                if(overlay != null && !groupTracker.isPinnedRoute(stop)) {
                    Route ovl = routeMap.get(stop);
                    if(ovl != null) {
                        clearRoutePolylines(ovl);
                    }
                }
            }

            if(!mediaPanel.isHidden()) {
                mediaPanel.refreshMainList();
            }
        }

        @Override
        public void onHoveredChanged(ArrayList<Long> added, ArrayList<Long> removed) {
            // A hovered drawing gets an overlay on demand, as in the feature callback. The overlay
            // is removed again only when the drawing is no longer hovered.
            for(long drawing : added) {
                MapOverlay overlay = drawingOverlays.get(drawing);
                if(overlay == null) {
                    Drawing ovl = drawingMap.get(drawing);
                    if(ovl != null) {
                        createDrawingOverlay(ovl);
                    }
                }
            }
            for(long drawing : removed) {
                MapOverlay overlay = drawingOverlays.get(drawing);
                if(overlay != null && !groupTracker.isHoveredDrawing(drawing)) {
                    Drawing ovl = drawingMap.get(drawing);
                    if(ovl != null) {
                        removeDrawingOverlay(ovl);
                    }
                }
            }

            if(!mediaPanel.isHidden()) {
                mediaPanel.refreshMainList();
            }
        }
    };

    private DrawerView.DrawerListener drawerListener = new DrawerView.DrawerListener() {
        @Override
        public void onReady(DrawerView view) {
        }

        @Override
        public LatLng toMapPoint(int x, int y) {
            return null;
        }

        @Override
        public void onStateChanged(boolean eraser, boolean hide) {
            // The eraser and hide state are forwarded only after clusterAdapter has been assigned,
            // and are dropped until then.
            if(clusterAdapter != null) {
                clusterAdapter.setEraser(eraser);
                clusterAdapter.setHidden(hide);
            }
        }
    };

    private DrawingController.GroupToolbarListener drawingListener = new DrawingController.GroupToolbarListener() {
        @Override
        public void onColorSelected(int color) {
            // Index 0 maps to primary, 1 to secondary, 2 to danger and 3 to safe pen colors, each
            // in draw mode. Index 4 switches to eraser and keeps the current pen color. Any other
            // value changes nothing.
            switch(color) {
                case 0:
                    drawerView.setMode(DrawerView.DrawerMode.DRAW);
                    drawerView.setPenColor(getResources().getColor(R.color.dw_primary));
                    break;
                case 1:
                    drawerView.setMode(DrawerView.DrawerMode.DRAW);
                    drawerView.setPenColor(getResources().getColor(R.color.dw_secondary));
                    break;
                case 2:
                    drawerView.setMode(DrawerView.DrawerMode.DRAW);
                    drawerView.setPenColor(getResources().getColor(R.color.dw_danger));
                    break;
                case 3:
                    drawerView.setMode(DrawerView.DrawerMode.DRAW);
                    drawerView.setPenColor(getResources().getColor(R.color.dw_safe));
                    break;
                case 4:
                    drawerView.setMode(DrawerView.DrawerMode.ERASER);
                    break;
            }
        }

        @Override
        public void onUndo() {
            // Undo and redo run only when the drawer exists and has a step to undo or redo.
            if(drawerView != null && drawerView.canUndo()) {
                drawerView.undo();
            }
        }

        @Override
        public void onRedo() {
            if(drawerView != null && drawerView.canRedo()) {
                drawerView.redo();
            }
        }
    };

    private GroupLocationSearchView.SearchListener searchListener = new GroupLocationSearchView.SearchListener() {
        @Override
        public void onDismiss() {
            refreshActionBar();
        }

        @Override
        public void onLocationSelected(String keyword, LatLng location) {
            Logger2.trace();
            // The isAdded check stops the work when the fragment is detached. The steps then close
            // the panel, hide the search view, move the camera and drop the drawing overlay.
            // Finally the marker is replaced and re-clustered, which makes the new marker appear.
            if(isAdded()) {
                clearSlidingPanel();
                locationSearchView.setVisibility(View.GONE);
                refreshActionBar();
                moveCameraTo(location, true);
                clearDrawingOverlay();
                markerOverlay = new ClusterMember(location);
                updateClusters();
            }
        }
    };

    VoiceRecordListener voiceListener = new VoiceRecordListener() {
        @Override
        public void onVolumeChanged(int dB) {
            Logger2.trace();
            // Each volume update sets both lastLevel and level. Only level is reset to zero when
            // recording ends.
            downloader.lastLevel = dB;
            downloader.level = dB;
        }

        @Override
        public void onRecordStart(GroupFileManager manager) {
            Logger2.trace();
            downloader.recording = true;
            // onRecordStop loads the recording only if discard is false by the time it runs. If
            // discard is still true it treats the recording as discarded.
            downloader.discard = true;
        }

        @Override
        public void onRecordFinish(GroupFileManager manager, String name) {
            Logger2.trace();
            File source = new File(name);
            // the recording is moved to a fixed temporary file before it is loaded
            File destination = new File(MyApplication.storagePath + "voice/", "tempAudio.wav");
            if((destination.getParentFile().exists() || destination.getParentFile().mkdirs())
                && (!destination.exists() || destination.delete()) && source.renameTo(destination)) {
                source = destination;
            }
            downloader.recording = false;
            downloader.level = 0;

            // Stepping i back after a removal makes the loop recheck the element that shifted into
            // index i. For [Audio, Audio, Photo], both Audio entries are removed and Photo stays.
            for(int i = 0; i < locationList.size(); i++) {
                Attachment attachment = locationList.get(i);
                if(attachment instanceof Audio) {
                    locationList.remove(i);
                    i--;
                }
            }
            DrawingFileLoader.loadFiles(new File[] {source}, new ListCallback() {
                @Override
                public void onComplete(ApiError error, ArrayList<Attachment> pin) {
                    // When loading fails, the callback returns before sendPendingPhotos, so
                    // nothing is sent for this recording.
                    if(error != null) {
                        return;
                    }
                    // Only the first loaded attachment is used, since exactly one file was passed
                    // in.
                    Attachment result = pin.get(0);
                    currentVoice = result;
                    downloader.attachment = result;
                    // currentVoice and downloader.attachment are set whatever the type, but only
                    // an Audio result joins the pending list.
                    if(currentVoice instanceof Audio) {
                        locationList.add(result);
                    }
                    sendPendingPhotos();
                }
            });
        }

        @Override
        public void onRecordCancel(GroupFileManager manager) {
            Logger2.trace();
            downloader.recording = false;
            downloader.level = 0;
        }

        @Override
        public void onRecordStop(GroupFileManager manager, String name) {
            Logger2.trace();
            File source;
            // When the recording is discarded, no file is loaded and lastLevel is also zeroed.
            // sendPendingPhotos still runs, through the else branch below.
            if(!downloader.discard) {
                source = new File(name);
                File destination = new File(MyApplication.storagePath + "voice/", "tempAudio.wav");
                if((destination.getParentFile().exists() || destination.getParentFile().mkdirs())
                    && (!destination.exists() || destination.delete()) && source.renameTo(destination)) {
                    source = destination;
                }
            } else {
                downloader.lastLevel = 0;
                source = null;
            }
            downloader.recording = false;
            downloader.level = 0;

            for(int i = 0; i < locationList.size(); i++) {
                Attachment attachment = locationList.get(i);
                if(attachment instanceof Audio) {
                    locationList.remove(i);
                    i--;
                }
            }

            if(source != null) {
                DrawingFileLoader.loadFiles(new File[] {source}, new ListCallback() {
                    @Override
                    public void onComplete(ApiError error, ArrayList<Attachment> pin) {
                        if(error != null) {
                            return;
                        }
                        Attachment result = pin.get(0);
                        currentVoice = result;
                        downloader.attachment = result;
                        if(result instanceof Audio) {
                            locationList.add(result);
                        }
                        sendPendingPhotos();
                    }
                });
            } else {
                sendPendingPhotos();
            }
        }
    };

    private StatusListener statusListener = new StatusListener() {
        @Override
        public void onStatus(AudioType type, PlayStatus status) {
            ConsoleLog.debug(TAG, "onStatus(), type = " + type + ", status = " + status);
            // Only START and IDLE statuses of non-guide audio are forwarded. The cast requires
            // activeMemberPanel to be an AudioGuidePanel whenever isRightDialogShowing() is true,
            // and otherwise a ClassCastException is thrown.
            if(isRightDialogShowing() && type != AudioType.AUDIO_GUIDE && status == PlayStatus.START) {
                ((AudioGuidePanel) activeMemberPanel).onOtherAudioStarted();
            } else if(isRightDialogShowing() && type != AudioType.AUDIO_GUIDE && status == PlayStatus.IDLE) {
                ((AudioGuidePanel) activeMemberPanel).onOtherAudioStopped();
            }
        }
    };

    private boolean isDialogShowing() {
        return cardView != null && cardView.isShowing();
    }

    private boolean isGroupModeOn() {
        // The mask keeps only bit 0x20 (32). For example, backState 33 gives 32, which is true,
        // and backState 1 gives 0, which is false.
        return (backState & 0x20) == 32;
    }

    private boolean isInfoPopupShowing() {
        return speedCamPanel != null && speedCamPanel.isOpened();
    }

    private boolean hasUnlocatedMember() {
        // The loop stops at the first callout whose member location is not located, and an empty
        // list yields false.
        boolean unlocated = false;
        for(PinItem callout : calloutList) {
            if(!viewManager.isLocated(callout.member.getLocation())) {
                unlocated = true;
                break;
            }
        }

        return unlocated;
    }

    private void updateMemberClusters() {
        Logger2.trace();
        // The previous pass is interrupted first. The new pass checks its own interrupt flag for
        // each entry and again before it publishes.
        memberThread.interrupt();
        // The thread and the posted runnable both use the panel as it was when the pass started.
        final ClusterPinsView panel = chatClusterPanel;
        if(mapController != null && panel != null) {
            memberThread = new Thread(new Runnable() {
                @SuppressLint("UseSparseArrays")
                @Override
                public void run() {
                    Logger2.Stopwatch log = Logger2.start();
                    Thread me = Thread.currentThread();
                    ArrayList<ClusterMember> update = new ArrayList<>();
                    ArrayList<ClusterMember> add = new ArrayList<>();
                    // Copies let the pass compare snapshots rather than the live maps. Ids found
                    // in both maps go to update, new ids go to add, and whatever is left in older
                    // goes to remove. For last {1,2} and current {2,3}, update is [2], add is [3]
                    // and remove is [1].
                    HashMap<Long, ClusterMember> older = new HashMap<>(lastMemberClusters);
                    HashMap<Long, ClusterMember> newhashmap = new HashMap<>(memberMarkers);
                    HashMap<Long, ClusterMember> newer = new HashMap<>();
                    for(Map.Entry<Long, ClusterMember> tag : newhashmap.entrySet()) {
                        if(me.isInterrupted()) {
                            log.log(TAG, "memberCluster stop");
                            return;
                        }
                        long member = tag.getKey();
                        ClusterMember marker = tag.getValue();
                        ClusterMember isAdded = older.remove(member);
                        if(isAdded != null) {
                            update.add(marker);
                        } else {
                            add.add(marker);
                        }
                        newer.put(member, marker);
                    }
                    ArrayList<ClusterMember> remove = new ArrayList<>(older.values());
                    // The baseline is replaced only when the pass finishes uninterrupted, so an
                    // abandoned pass leaves lastMemberClusters for the next diff.
                    if(me.isInterrupted()) {
                        log.log(TAG, "memberCluster stop");
                        return;
                    } else {
                        lastMemberClusters = newer;
                    }
                    // The panel is changed through blinkHandler in a fixed order of remove, update
                    // and add, and then cluster() runs on the result.
                    blinkHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger2.Stopwatch log = Logger2.start();
                            panel.removeItems(remove);
                            panel.updateItems(update);
                            panel.addItems(add);
                            panel.cluster();
                            log.log(TAG, "memberCluster: removeItems: " + remove.size() + ", updateItems: "
                                + update.size() + ", addItems: " + add.size() + ", position: " + (update.size() > 0 ?
                                update.get(0).getPosition() : null));
                        }
                    });
                    log.log(TAG, "memberCluster process: " + (add.size()));
                }
            });
            memberThread.start();
        }
    }

    private void updateClusters() {
        Logger2.trace();
        // The previous clustering pass is interrupted before a new one starts.
        clusterThread.interrupt();
        final ClusterPinsView panel = drawingLayer;
        if(mapController != null && panel != null) {
            // The features, the selected members, the zoom test and the visible bounds are all
            // captured before the thread starts, so the task works on fixed values.
            ArrayList<ClusterMember> newFeatures = new ArrayList<>(clusterCache.values());
            ArrayList<Long> selected = groupTracker.getSelectedMembers();
            // zoomOut is true for any camera zoom below 18.640644. For example, zoom 17 gives true
            // and zoom 19 gives false.
            boolean zoomOut = mapController.getCameraPosition().zoom < 18.640644;
            LatLngBounds bounds = mapController.getProjection().getVisibleRegion().bounds;
            clusterThread = new Thread(new PinsClusterTask(this, newFeatures, selected, bounds, panel, zoomOut));
            clusterThread.start();
        }
    }
}
