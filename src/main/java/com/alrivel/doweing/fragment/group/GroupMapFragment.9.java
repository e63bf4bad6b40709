package com.alrivel.doweing.fragment.group;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.LatLngBounds;
import com.alrivel.doweing.MyApplication;
import com.alrivel.doweing.audio.AudioController;
import com.alrivel.doweing.audio.DataCache;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.audio.confirm.ConfirmCallback;
import com.alrivel.doweing.audio.share.SharingItem;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pins.PinItem;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.AudioGuidePanel;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.GpsManager;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Audio;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.DrawingFileLoader;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.AttachmentListCallback;
import com.alrivel.doweing.pin.BaseFragment;
import com.alrivel.doweing.pin.editor.recorder.GroupDownloader;
import com.alrivel.doweing.util.ConsoleLog;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.voice.GroupFileManager;
import com.alrivel.doweing.voice.VoiceRecordListener;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.FNActionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GroupMapFragment extends BaseFragment {
    static final String TAG = GroupMapFragment.class.getSimpleName();

    private ImageView imageView;
    private ImageView checkInIcon;

    private FrameLayout drawingLayout;
    private ClusterPinsView memberMarkerSource;

    private GroupPageController clusterPresenter;

    private FrameLayout autoTrackingContainer;

    private GroupDialogView audioGuidePanel;

    private PinManager markerManager;
    private com.zenlavik.fnmapkit.FNMapView mapView2;
    private ClusterPinsView alertLayer;
    private GroupPostSlidingUpPanel postPanel;

    private Attachment currentEvent;

    private RealtimeManager dataManager = RealtimeManager.getInstance();
    private SettingsStore accountManager = SettingsStore.getInstance();
    private GpsManager gpsManager = GpsManager.getInstance();
    ImageLoader dispatcher = ImageLoader.getInstance();
    private DataCache cacheManager = DataCache.getInstance();
    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();

    private HashMap<Long, ClusterMember> pinMarkers = new HashMap<>();
    private HashMap<Long, ClusterMember> displayedMembers = new HashMap<>();
    private HashMap<Long, ClusterMember> clusterMarkers = new HashMap<>();
    /**
     * Placeholder threads give the first interrupt() in A and B a target.
     */
    private Thread clusterThread = new Thread();
    private Thread memberClusterThread = new Thread();
    private ArrayList<PinItem> groupMemberItems = new ArrayList<>();
    private ArrayList<Attachment> chatList = new ArrayList<>();

    Group2 currentGroup;
    User currentUser;
    FeatureSelection cameraAdapter;
    GroupDownloader drawerItem;
    com.alrivel.doweing.widget.DrawerView drawerView;
    HashMap<Long, Drawing> drawingMap = new HashMap<>();
    ArrayList<Drawing> drawingList2 = new ArrayList<>();
    private RelativeLayout bottomLayout2;
    MapController mapController;

    /**
     * Diffs pinMarkers against the members last shown on alertLayer in a background thread, then
     * applies the result through the handler.
     */
    private void A() {
        Logger2.trace();
        // Cancels the previous pass so only the newest diff reaches the layer. Interrupting the
        // initial unstarted thread has no effect.
        memberClusterThread.interrupt();
        final ClusterPinsView source = alertLayer;

        if (mapController != null && source != null) {
            memberClusterThread = new Thread(new Runnable() {
                @Override
                @SuppressLint("UseSparseArrays")
                public void run() {
                    Logger2.Timer l = Logger2.startTimer();
                    Thread thread = Thread.currentThread();

                    final ArrayList<ClusterMember> updateItems = new ArrayList<>();
                    final ArrayList<ClusterMember> addItems = new ArrayList<>();
                    // Works on copies, so removals during the diff never touch the fragment's
                    // maps. Example: shown {1,2} and pins {2,3} give update 2, add 3, remove 1.
                    HashMap<Long, ClusterMember> displayedMembers = new HashMap<>(GroupMapFragment.this.displayedMembers);
                    HashMap<Long, ClusterMember> pins = new HashMap<>(GroupMapFragment.this.pinMarkers);
                    HashMap<Long, ClusterMember> newDisplayedMembers = new HashMap<>();
                    Set<Map.Entry<Long, ClusterMember>> entrySet = pins.entrySet();
                    for (Map.Entry<Long, ClusterMember> entry : entrySet) {
                        if (thread.isInterrupted()) {
                            l.log(TAG, "memberCluster stop");
                            return;
                        }
                        Long id = entry.getKey();
                        ClusterMember pin = entry.getValue();
                        // Removing from the copy marks the id as still present. Whatever is left
                        // in it after the loop was shown before but has no pin now, and becomes
                        // removeItems.
                        ClusterMember remove = displayedMembers.remove(id);
                        if (remove != null) {
                            updateItems.add(pin);
                        } else {
                            addItems.add(pin);
                        }
                        newDisplayedMembers.put(id, pin);
                    }
                    final ArrayList<ClusterMember> removeItems = new ArrayList<>(displayedMembers.values());

                    if (thread.isInterrupted()) {
                        l.log(TAG, "memberCluster stop");
                        return;
                    }

                    // Published only after the last interruption check, so a pass cancelled
                    // earlier leaves the previous map as the base for the next diff.
                    GroupMapFragment.this.displayedMembers = newDisplayedMembers;

                    // Layer changes run on the handler's thread: removals first, then updates and
                    // additions, then one cluster() over the final set.
                    GroupMapFragment.this.blinkHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger2.Timer l = Logger2.startTimer();
                            source.removeItems(removeItems);
                            source.updateItems(updateItems);
                            source.addItems(addItems);
                            source.cluster();
                            l.log(TAG, "memberCluster: removeItems: " + removeItems.size() + ", updateItems: " + updateItems.size() + ", addItems: " + addItems.size() + ", position: " + (updateItems.size() > 0 ? updateItems.get(0).getPosition() : null));
                        }
                    });

                    l.log(TAG, "memberCluster process: " + addItems.size());
                }
            });
            memberClusterThread.start();
        }
    }

    /**
     * Starts a PinsClusterFilterTask over the pins in clusterMarkers, the selected ids and the
     * visible region, cancelling any earlier run.
     */
    private void B() {
        Logger2.trace();
        clusterThread.interrupt();
        final ClusterPinsView source = memberMarkerSource;
        if (mapController != null && source != null) {
            ArrayList<ClusterMember> pins = new ArrayList<>(clusterMarkers.values());
            // cameraAdapter must be set before this runs; it is used without a null check.
            ArrayList<Long> userIds = cameraAdapter.getSelectedIds();
            // Camera zoom and visible bounds are read here on the calling thread, so the task
            // filters against the view as it is at call time. isBelowMultiple is true when zoom is
            // under the fixed threshold.
            boolean isBelowMultiple = mapController.getCameraPosition().zoom < 18.640644;

            LatLngBounds visibleBounds = mapController.getProjection().getVisibleRegion().latLngBounds;

            clusterThread = new Thread(new PinsClusterFilterTask(this, pins, userIds, visibleBounds, source, isBelowMultiple));
            clusterThread.start();
        }
    }

    /**
     * Adds the location-sharing toggle and the overflow button to the action bar, then shows the
     * guide on the overflow button.
     */
    private void C() {

        FNActionBar mGroupActionBar = getActionBar();

        // The icon reflects whether this group is already in the sharing set when the bar is
        // built.
        int resId = accountManager.getSharingGroupIds().contains(Long.valueOf(currentGroup.getId())) ? tw.com.px.gx2.R.drawable.btn_nav_position_signal_on : tw.com.px.gx2.R.drawable.btn_nav_position_signal_off;
        mGroupActionBar.addEndImage(resId, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.trace();

                if (accountManager.getSharingGroupIds().contains(currentGroup.getId())) {
                    accountManager.stopSharing(Long.valueOf(currentGroup.getId()), new ConfirmCallback() {
                        @Override
                        public void onResult(boolean confirmed, final Runnable onDone) {
                            // Both branches run onDone: the cancel path directly, the confirm path
                            // on the main thread after the group is updated.
                            if (confirmed) {
                                new TaskThread(new BackgroundTask() {
                                    @Override
                                    public void run() {
                                        currentGroup.setLocationSharing(false);
                                        postToMain(onDone);
                                    }
                                }).start();
                            } else {
                                onDone.run();
                            }
                        }
                    });
                } else {

                    // location is shared for eight hours
                    final long expiry = System.currentTimeMillis() + 28800000L;

                    final SharingItem sharingItem = new SharingItem(currentGroup.getId(), expiry, currentGroup.getName(), currentGroup.getPhoto());

                    accountManager.startSharing(requireActivity(), sharingItem, new ConfirmCallback() {
                        @Override
                        public void onResult(boolean confirmed, final Runnable onDone) {
                            if (confirmed) {
                                new TaskThread(new BackgroundTask() {
                                    @Override
                                    public void run() {
                                        currentGroup.setLocationSharing(true);
                                        // Same value as the expiry offset, 8 × 3,600,000 ms =
                                        // 28,800,000 ms. The stored duration and end time must
                                        // change together.
                                        currentGroup.setSharingDuration(28800000L);
                                        currentGroup.setSharingEndTime(expiry);

                                        postToMain(new Runnable() {
                                            @Override
                                            public void run() {
                                                onDone.run();
                                                // Once sharing starts, the current user's own pin is
                                                // taken off the map.
                                                for (PinItem item : groupMemberItems) {
                                                    if (GroupViewFactory.isSameId(item.userId, currentUser.getId())) {
                                                        removeSpeedCamPin(item.userId);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }).start();
                            } else {
                                onDone.run();
                            }
                        }
                    });
                }
            }
        });

        mGroupActionBar.addEndImage(tw.com.px.gx2.R.drawable.btn_nav_more_vertical, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.trace();
                if (clusterPresenter.isShowing()) {
                    clusterPresenter.dismiss();
                } else {
                    clusterPresenter.show();
                }
            }
        });


        final ArrayList<ImageView> endImages = mGroupActionBar.getEndImage();
        if (endImages.size() > 0) {
            // The guide is anchored to the last end image, which is the overflow button added just
            // above. post delays it until the view has been laid out.
            endImages.get(endImages.size() - 1).post(new Runnable() {
                @Override
                public void run() {
                    Logger2.trace();
                    // The fragment may be detached before the posted runnable runs, and
                    // requireActivity() would throw then.
                    if (!isAdded()) return;

                    if (endImages.size() > 0) {
                        cacheManager.showGuide(requireActivity(), endImages.get(endImages.size() - 1), 3, 1);
                    }
                }
            });
        }
    }

    VoiceRecordListener voiceListener = new VoiceRecordListener() {
        @Override
        public void onRecordTime(int level) {
            Logger2.trace();
            // The reported level is used as both duration and progress.
            drawerItem.duration = level;
            drawerItem.progress = level;
        }

        @Override
        public void onRecordStart(GroupFileManager fileManager) {
            Logger2.trace();
            drawerItem.isRecording = true;
            drawerItem.pendingDiscard = true;
        }

        // Unlike onRecordStop, this keeps the file without checking pendingDiscard.
        @Override
        public void onRecordFinish(GroupFileManager fileManager, String filePath) {
            Logger2.trace();
            File file = new File(filePath);
            File tmpVoice = new File(MyApplication.storagePath + "voice/", "tempAudio.wav");

            // Short-circuit order matters: the folder must exist and any older temp file must be
            // gone before the rename. If any step fails, the recording stays at its original path.
            if ((tmpVoice.getParentFile().exists() || tmpVoice.getParentFile().mkdirs()) && (!tmpVoice.exists() || tmpVoice.delete()) && file.renameTo(tmpVoice)) {
                file = tmpVoice;
            }

            drawerItem.isRecording = false;
            drawerItem.progress = 0;

            // Drops every earlier Audio so at most one recording sits in chatList. The i-- keeps
            // the element shifted into slot i from being skipped.
            for (int i = 0; i < chatList.size(); i++) {
                Attachment a = chatList.get(i);
                if (a instanceof Audio) {
                    chatList.remove(i);
                    i--;
                }
            }

            DrawingFileLoader.createFromFiles(new File[]{file}, new AttachmentListCallback() {
                @Override
                public void onResult(ApiError apiError, ArrayList<Attachment> newItems) {
                    // On error nothing is attached and sendPendingPhotos is not called.
                    if (apiError != null)
                        return;

                    // One file was passed in, so the first result is the new attachment. An empty
                    // list would throw here.
                    Attachment newItem = newItems.get(0);

                    currentEvent = newItem;
                    drawerItem.attachment = newItem;

                    if (currentEvent instanceof Audio) {
                        chatList.add(newItem);
                    }

                    sendPendingPhotos();
                }
            });
        }

        @Override
        public void onRecordCancel(GroupFileManager fileManager) {
            Logger2.trace();
            drawerItem.isRecording = false;
            drawerItem.progress = 0;
        }

        @Override
        public void onRecordStop(GroupFileManager fileManager, String filePath) {
            Logger2.trace();
            File file = null;

            // onRecordStart sets pendingDiscard. The recording is kept only if something has
            // cleared it since; otherwise duration is reset and no attachment is built.
            if (!drawerItem.pendingDiscard) {
                file = new File(filePath);
                File tmpVoice = new File(MyApplication.storagePath + "voice/", "tempAudio.wav");

                if ((tmpVoice.getParentFile().exists() || tmpVoice.getParentFile().mkdirs()) && (!tmpVoice.exists() || tmpVoice.delete()) && file.renameTo(tmpVoice)) {
                    file = tmpVoice;
                }
            } else {
                drawerItem.duration = 0;
            }

            drawerItem.isRecording = false;
            drawerItem.progress = 0;

            for (int i = 0; i < chatList.size(); i++) {
                Attachment a = chatList.get(i);
                if (a instanceof Audio) {
                    chatList.remove(i);
                    i--;
                }
            }

            if (file != null) {
                DrawingFileLoader.createFromFiles(new File[]{file}, new AttachmentListCallback() {
                    @Override
                    public void onResult(ApiError apiError, ArrayList<Attachment> newItems) {
                        if (apiError != null)
                            return;

                        Attachment newItem = newItems.get(0);

                        currentEvent = newItem;
                        drawerItem.attachment = newItem;

                        if (newItem instanceof Audio) {
                            chatList.add(newItem);
                        }

                        sendPendingPhotos();
                    }
                });
            } else {
                // With no kept recording, pending photos are still sent.
                sendPendingPhotos();
            }
        }
    };

    private AudioController.StatusListener statusListener = new AudioController.StatusListener() {
        @Override
        public void onStatus(AudioController.AudioType type, AudioController.PlayStatus status) {
            ConsoleLog.debug(TAG, "onStatus(), type = " + type + ", status = " + status);
            // Only non-guide audio updates the panel, and only on START and IDLE. The cast assumes
            // audioGuidePanel is an AudioGuidePanel whenever the track sheet is showing.
            if (isTrackSheetShowing() && type != AudioController.AudioType.AUDIO_GUIDE && status == AudioController.PlayStatus.START) {
                ((AudioGuidePanel) audioGuidePanel).onAudioStart();
            } else if (isTrackSheetShowing() && type != AudioController.AudioType.AUDIO_GUIDE && status == AudioController.PlayStatus.IDLE) {
                ((AudioGuidePanel) audioGuidePanel).onAudioIdle();
            }
        }
    };
}
