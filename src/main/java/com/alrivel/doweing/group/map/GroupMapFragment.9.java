/*
 * Shows group members and media pins as map overlays and turns finished voice recordings into the
 * current attachment. Recorder callbacks write recording state into mapPlugin, move the new file
 * to a fixed temporary path, drop earlier Audio attachments, load the file through
 * DrawingFileLoader, and then call sendPendingPhotos. Marker refreshes run on background threads,
 * and each new refresh interrupts the previous one. The member refresh diffs groupMarkersById
 * against clusterMarkers and posts the removals, updates and additions to the tracking overlay
 * through blinkHandler. The pin refresh hands a snapshot of mediaMarkers, the selected ids and the
 * viewport to PinsClusterFilter.
 */
package com.alrivel.doweing.group.map;

import android.annotation.SuppressLint;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.LatLngBounds;
import com.alrivel.doweing.MyApplication;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.audio.AudioController;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPostSlidingUpPanel;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pins.PinItem;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.AudioGuidePanel;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Audio;
import com.alrivel.doweing.model.DrawingFileLoader;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.callback.ListCallback;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.ui.BaseFragment;
import com.alrivel.doweing.ui.editor.state.GroupDownloader;
import com.alrivel.doweing.util.ConsoleLog;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.voice.GroupFileManager;
import com.alrivel.doweing.voice.VoiceRecordListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupMapFragment extends BaseFragment {
    static final String TAG = GroupMapFragment.class.getSimpleName();

    private ImageView headerImageView;
    private FrameLayout topLayout;
    private FrameLayout bottomLayout;
    private FrameLayout routeContainer;

    /**
     * refreshPinMarkers draws into locationOverlay and refreshMemberMarkers draws into
     * trackingOverlay; either refresh returns early while its overlay is null.
     */
    private ClusterPinsView locationOverlay, trackingOverlay;
    GroupDownloader mapPlugin;

    FeatureSelection groupMemberState;
    private GroupDialogView audioGuidePanel;

    private PinManager groupPanelState;
    private GroupPinSlidingUpPanel pinPanel;
    private GroupPostSlidingUpPanel postPanel;

    private Attachment currentMedia;

    MapController mapController;

    private SettingsStore dataCache = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader appUtils = ImageLoader.getInstance();
    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();
    @SuppressWarnings("FieldCanBeLocal")
    private NotificationManager notificationManager = NotificationManager.getInstance();

    ArrayList<Route> routeList = new ArrayList<>();
    private ArrayList<Attachment> attachmentList = new ArrayList<>();
    /**
     * groupMarkersById holds the member markers that should be shown, while clusterMarkers holds
     * the set last applied to trackingOverlay and is replaced whole on each member refresh.
     */
    private HashMap<Long, ClusterMember> groupMarkersById = new HashMap<>();
    private HashMap<Long, ClusterMember> clusterMarkers = new HashMap<>();
    private HashMap<Long, ClusterMember> mediaMarkers = new HashMap<>();
    /**
     * Both threads start as unstarted placeholders so the first refresh can call interrupt()
     * without a null check.
     */
    private Thread loadThread = new Thread();
    private Thread memberClusterThread = new Thread();
    private ArrayList<PinItem> memberItems = new ArrayList<>();

    VoiceRecordListener voiceRecordListener = new VoiceRecordListener() {
        @Override
        public void onAmplitude(int id) {
            Logger2.trace();
            // The same value goes to both amplitude and level; the stop, cancel and finish
            // callbacks reset only level, except a cancelled finish, which also zeroes amplitude.
            mapPlugin.amplitude = id;
            mapPlugin.level = id;
        }

        @Override
        public void onRecordStart(GroupFileManager manager) {
            Logger2.trace();
            mapPlugin.recording = true;
            // cancelled is cleared at the start of each recording, so onRecordFinish only skips a
            // recording that was flagged after this point.
            mapPlugin.cancelled = false;

        }

        @Override
        public void onRecordStop(GroupFileManager manager, String filePath) {
            Logger2.trace();
            File audioFile = new File(filePath);
            // Move the recording to a fixed temporary file
            File renameAudioFile = new File(MyApplication.rootPath + "voice/",
                    "tempAudio.wav");
            // The old temporary file is deleted before the rename so the target slot is free; if
            // the directory, the delete or the rename fails, audioFile keeps the original path and
            // that file is loaded instead.
            if (renameAudioFile.getParentFile().exists()
                    || renameAudioFile.getParentFile().mkdirs()) {
                if (renameAudioFile.exists()) {
                    if (renameAudioFile.delete()) {
                        if (audioFile.renameTo(renameAudioFile)) {
                            audioFile = renameAudioFile;
                        }
                    }
                } else {
                    if (audioFile.renameTo(renameAudioFile)) {
                        audioFile = renameAudioFile;
                    }
                }
            }

            mapPlugin.recording = false;
            mapPlugin.level = 0;

            // Stepping i back after a removal re-checks the element that shifted into slot i, so
            // with [Audio, Audio, Photo] both Audio entries go and [Photo] remains, leaving room
            // for exactly the new recording.
            for(int i =0 ;i<attachmentList.size();i++){
                if(attachmentList.get(i) instanceof Audio){
                    attachmentList.remove(i);
                    i--;
                }
            }

            DrawingFileLoader.load(new File[]{audioFile}, new ListCallback() {
                @Override
                public void onResult(ApiError error, ArrayList<Attachment> list) {
                    // On a load error nothing is stored and sendPendingPhotos is not called for
                    // this recording.
                    if (error != null) return;

                    // Only one file is passed to the loader, so the first result is taken as the
                    // recording.
                    Attachment mit = list.get(0);
                    currentMedia = mit;
                    mapPlugin.currentAttachment = mit;
                    // A non-Audio result still becomes currentMedia but is kept out of
                    // attachmentList.
                    if (currentMedia instanceof Audio) {
                        attachmentList.add(mit);
                    }

                    sendPendingPhotos();
                }
            });
        }

        @Override
        public void onRecordCancel(GroupFileManager manager) {
            Logger2.trace();
            mapPlugin.recording = false;
            mapPlugin.level = 0;
        }

        @Override
        public void onRecordFinish(GroupFileManager manager, String filePath) {
            Logger2.trace();
            File audioFile = null;
            // A recording flagged as cancelled is not moved or loaded; control falls through to
            // the else branch below, which still sends pending photos.
            if (mapPlugin.cancelled == false) {
                audioFile = new File(filePath);
                // Move the recording to a fixed temporary file
                File renameAudioFile = new File(MyApplication.rootPath + "voice/",
                        "tempAudio.wav");
                if (renameAudioFile.getParentFile().exists()
                        || renameAudioFile.getParentFile().mkdirs()) {
                    if (renameAudioFile.exists()) {
                        if (renameAudioFile.delete()) {
                            if (audioFile.renameTo(renameAudioFile)) {
                                audioFile = renameAudioFile;
                            }
                        }
                    } else {
                        if (audioFile.renameTo(renameAudioFile)) {
                            audioFile = renameAudioFile;
                        }
                    }
                }
            } else {
                audioFile = null;
                mapPlugin.amplitude = 0;
            }

            mapPlugin.recording = false;
            mapPlugin.level = 0;

            for(int i =0 ;i<attachmentList.size();i++){
                if(attachmentList.get(i) instanceof Audio){
                    attachmentList.remove(i);
                    i--;
                }
            }
            if (audioFile != null) {
                DrawingFileLoader.load(new File[]{audioFile}, new ListCallback() {
                    @Override
                    public void onResult(ApiError error, ArrayList<Attachment> list) {
                        if (error != null) return;

                        Attachment mit = list.get(0);
                        currentMedia = mit;
                        mapPlugin.currentAttachment = mit;
                        if (mit instanceof Audio) {
                            attachmentList.add(mit);
                        }

                        sendPendingPhotos();
                    }
                });
            } else {
                // Pending photos are sent even when the recording was discarded.
                sendPendingPhotos();
            }
        }
    };

    private AudioController.StatusListener audioStatusListener = new AudioController.StatusListener() {

        @Override
        public void onStatusChanged(AudioController.AudioType type, AudioController.PlayStatus status) {
            ConsoleLog.print(TAG, "onStatus(), type = " + type + ", status = " + status);
            // While the chat sheet is showing, playback of any type other than AUDIO_GUIDE shows
            // the panel on START and hides it on IDLE; every other status leaves it unchanged, and
            // the cast requires audioGuidePanel to be an AudioGuidePanel.
            if (isChatSheetShowing() && !(type == AudioController.AudioType.AUDIO_GUIDE) && status == AudioController.PlayStatus.START)
                ((AudioGuidePanel) audioGuidePanel).show();
            else if (isChatSheetShowing() && !(type == AudioController.AudioType.AUDIO_GUIDE) && status == AudioController.PlayStatus.IDLE)
                ((AudioGuidePanel) audioGuidePanel).hide();
        }
    };

    /**
     * Returns true at the first member item whose pin data viewFactory rejects; an empty list
     * gives false.
     */
    private boolean hasInvalidItems() {
        for (PinItem ci : memberItems) {
            if (!viewFactory.isValid(ci.pin.getItemData())) {
                return true;
            }
        }
        return false;
    }

    // Diffs the member markers against the shown ones off the UI thread, then applies the changes on it
    private void refreshMemberMarkers() {
        Logger2.trace();
        // The previous diff is interrupted before the null checks, so even a refresh that returns
        // early stops the older run.
        memberClusterThread.interrupt();

        // The overlay is captured once so the worker and the posted UI task use the same view even
        // if the field changes later.
        final ClusterPinsView clusterView = trackingOverlay;

        if (mapController == null) return;
        if (clusterView == null) return;

        memberClusterThread = new Thread(new Runnable() {
            @Override
            @SuppressLint("UseSparseArrays")
            public void run() {
                Logger2.LogSession logger = Logger2.getLogger();
                Thread thread = Thread.currentThread();

                ArrayList<ClusterMember> items;
                ArrayList<ClusterMember> removeList;
                HashMap<Long, ClusterMember> removeSet;
                HashMap<Long, ClusterMember> curItems;
                HashMap<Long, ClusterMember> newMarkers;

                items = new ArrayList<>();
                removeList = new ArrayList<>();
                // removeSet starts as a copy of the last applied markers, and each current id is
                // struck from it; ids it did not hold go to removeList (the additions), ids it
                // held go to items (the updates), and whatever is left must be removed. Example:
                // applied {1,2} and current {2,3} give update [2], add [3], remove [1].
                removeSet = new HashMap<>(clusterMarkers);
                curItems = new HashMap<>(groupMarkersById);
                newMarkers = new HashMap<>();
                for (Map.Entry<Long, ClusterMember> entry : curItems.entrySet()) {
                    if (thread.isInterrupted()) {
                        logger.log(TAG, "memberCluster stop");
                        return;
                    }

                    long id = entry.getKey();
                    ClusterMember marker = entry.getValue();
                    if (removeSet.remove(id) == null) {
                        removeList.add(marker);
                    } else {
                        items.add(marker);
                    }
                    newMarkers.put(id, marker);
                }
                final ArrayList<ClusterMember> updateList = items;
                final ArrayList<ClusterMember> removeItems = new ArrayList<>(removeSet.values());
                final ArrayList<ClusterMember> addItems = removeList;

                // This last check keeps a superseded run from replacing clusterMarkers or posting
                // stale changes.
                if (thread.isInterrupted()) {
                    logger.log(TAG, "memberCluster stop");
                    return;
                }

                // clusterMarkers is swapped on the worker thread, so the next diff compares
                // against this set before the UI task has applied it.
                clusterMarkers = newMarkers;
                blinkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.LogSession logger = Logger2.getLogger();
                        // Removals run before updates and additions, and refresh() is called once
                        // after all three.
                        clusterView.removeItems(removeItems);
                        clusterView.updateItems(updateList);
                        clusterView.addItems(addItems);
                        clusterView.refresh();
                        // The logged position is that of the first updated marker, or null when
                        // nothing was updated.
                        logger.log(TAG, "memberCluster: removeItems: " + removeItems.size() + ", updateItems: " + updateList.size() + ", addItems: " + addItems.size() + ", position: " + ((updateList.size() > 0) ? updateList.get(0).getPosition() : null));
                    }
                });
                logger.log(TAG, "memberCluster process: " + addItems.size());
            }
        });
        memberClusterThread.start();
    }

    private void refreshPinMarkers() {
        Logger2.trace();
        // As with member markers, the previous filter run is interrupted before the null checks.
        loadThread.interrupt();

        ClusterPinsView pinView = locationOverlay;
        if (mapController == null) return;
        if (pinView == null) return;
        // The filter gets a copy of the media markers, so later changes to mediaMarkers do not
        // reach a running filter.
        ArrayList<ClusterMember> pinItems = new ArrayList<ClusterMember>(mediaMarkers.values());
        ArrayList<Long> idItems = groupMemberState.getSelectedIds();
        // lowZoom is true when the camera zoom is below this fixed threshold and is passed to the
        // filter with the other inputs.
        boolean lowZoom = mapController.getCamera().zoom < 18.640644;
        // The viewport bounds are read at call time, so the filter works on the area visible when
        // the refresh started.
        LatLngBounds rect = mapController.getMap().getViewport().bounds;
        loadThread = new Thread(
                new PinsClusterFilter(GroupMapFragment.this, pinItems, idItems, rect, pinView, lowZoom));
        loadThread.start();
    }
}
