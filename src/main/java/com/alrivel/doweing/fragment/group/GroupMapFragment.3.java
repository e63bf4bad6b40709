package com.alrivel.doweing.fragment.group;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenlavik.fnmapkit.FNMapView;
import com.alrivel.doweing.audio.DataCache;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.dialog.FilterDialog;
import com.alrivel.doweing.base.dialog.ListItem;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.GroupSync;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.GroupDataLoader;
import com.alrivel.doweing.model.callback.GroupLink;
import com.alrivel.doweing.model.callback.MapDataLoader;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.voice.GroupFileManager;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tw.com.px.gx2.R;

/**
 * Map screen for one group. It keeps the group's members, pins, chats, drawings, routes and posts
 * in id-keyed maps, and coordinates the sliding panels that open over the map.
 */
public class GroupMapFragment extends BaseFragment {

    private static final int FADE_MSG_BLINK = 1;

    private RealtimeManager dataManager = RealtimeManager.getInstance();
    DrawerView drawerView;
    private SettingsStore accountManager = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader dispatcher = ImageLoader.getInstance();
    private DataCache cacheManager = DataCache.getInstance();

    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();
    GroupFileManager analyticsTracker = GroupFileManager.getInstance();
    private PinManager markerManager;
    private GroupCardView routeDialog;

    User currentUser;
    Group2 currentGroup;
    HashMap<Long, GroupMember> memberMap = new HashMap<>();
    HashMap<Long, Pin> pinsById = new HashMap<>();
    HashMap<Long, Chat> chatMap = new HashMap<>();
    HashMap<Long, Drawing> drawingMap = new HashMap<>();
    HashMap<Long, Route> routesById = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();

    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList2 = new ArrayList<>();

    private FNMapView mapView2;
    private ClusterPinsView alertLayer;
    FeatureSelection cameraAdapter;
    private HashMap<Long, ClusterMember> pinMarkers = new HashMap<>();

    private ArrayList<Pin> pinList;
    private Post currentPost;
    /**
     * Fade state per id, read by the blink handler and by the pin panel through getFadeAlpha.
     */
    private HashMap<Long, MemberLocation> fadingStates = new HashMap<>();
    private boolean blinkVisible = false;

    private ScreenScaler alertDialog;


    private GroupPinSlidingUpPanel pinPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    private GroupClusterSlidingUpPanel clusterPanel;
    GroupBottomChatPanel chatPanel;
    private GroupPostSlidingUpPanel postPanel;
    private RelativeLayout bottomLayout2;
    private CreateRouteView createRouteView;

    /**
     * Set when the cluster panel should be shown again after the panel that covered it is hidden.
     */
    private boolean clusterExpanded;
    /**
     * Set when the media panel should be reopened once the current panel is hidden.
     */
    private boolean isNewRoute;

    /**
     * When true, panels get routeList instead of routesById.values(); useDrawingList does the same
     * for drawings.
     */
    boolean useRouteList = false;
    boolean useDrawingList = false;

    private SlidingPanelLayout.PanelSlideListener pinSlideListener = new SlidingPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelStateChanged(View panel, SlidingPanelLayout.PanelState previousState, SlidingPanelLayout.PanelState newState) {
            switch (newState) {
                case HIDDEN:
                    getMapControls().hide();
                    // Follow-up actions run only once every other panel is also hidden, so closing
                    // one panel while another is open does not reset editing.
                    if (postPanel.isHidden() && mediaPanel.isHidden() && clusterPanel.isHidden()) {
                        // A pending cluster reopen wins over a pending new route. Each flag is
                        // cleared before its panel is shown so the next HIDDEN event does not
                        // repeat the action.
                        if (clusterExpanded) {
                            clusterExpanded = false;
                            clusterPanel.showPanel();
                        } else if (isNewRoute) {
                            isNewRoute = false;
                            mediaPanel.showPanel();
                        } else {
                            clearEditing();
                        }
                    }
                    break;

                case EXPANDED:
                case ANCHORED:
                    getMapControls().show();
                    break;

                case DRAGGING:
                    break;

                default:
                    getMapControls().hide();
                    break;
            }
        }
    };

    // Toggles the blink state of fading members and redraws those whose state changed
    Handler blinkHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FADE_MSG_BLINK) {
                blinkVisible = !blinkVisible;
                if (alertLayer != null) {
                    // Iterates over a copy because finished entries are removed from fadingStates
                    // inside the loop; removing while iterating the live map would throw
                    // ConcurrentModificationException.
                    for (Map.Entry<Long, MemberLocation> entry : new HashMap<>(fadingStates).entrySet()) {
                        long id = entry.getKey();
                        ClusterMember member = pinMarkers.get(id);
                        float alpha = entry.getValue().getAlpha();
                        // Entries with no marker in pinMarkers are skipped and stay in
                        // fadingStates, so they are checked again on the next tick.
                        if (member != null) {
                            boolean isVisible = blinkVisible;
                            // A negative alpha marks a finished fade: the entry is dropped for
                            // good and the marker is forced invisible regardless of the blink
                            // phase.
                            if (alpha < 0f) {
                                fadingStates.remove(id);
                                isVisible = false;
                            }

                            // Compared before setState so that only markers whose alpha or
                            // visibility actually changed are redrawn on the layer.
                            boolean isDirty = member.getAlpha() != alpha || member.isVisible() != isVisible;
                            member.setState(alpha, isVisible);
                            if (isDirty)
                                alertLayer.refreshMember(member);
                        }
                    }
                }
                // Clearing pending ticks first keeps exactly one blink message queued, so repeated
                // triggers cannot speed up the 2500 ms cycle.
                removeMessages(FADE_MSG_BLINK);
                sendEmptyMessageDelayed(FADE_MSG_BLINK, 2500);
            }
        }
    };

    private SlidingPanelLayout.PanelSlideListener mediaSlideListener = new SlidingPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelStateChanged(View panel, SlidingPanelLayout.PanelState previousState, SlidingPanelLayout.PanelState newState) {
            switch (newState) {
                case HIDDEN:
                    // Unlike the pin and cluster panels, ANCHORED is not listed here and falls to
                    // the default, so the map controls are hidden while this panel is anchored.
                    getMapControls().hide();
                    // While a new route is pending, editing state is kept because another panel's
                    // HIDDEN handler will reopen this panel.
                    if (!isNewRoute) {
                        clearEditing();
                    }
                    break;

                case EXPANDED:
                    getMapControls().show();
                    break;

                case DRAGGING:
                    break;

                default:
                    getMapControls().hide();
                    break;
            }
        }
    };

    private SlidingPanelLayout.PanelSlideListener routeSlideListener = new SlidingPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelStateChanged(View panel, SlidingPanelLayout.PanelState previousState, SlidingPanelLayout.PanelState newState) {
            // Only HIDDEN is handled and the map controls are never touched, so their visibility
            // stays as the other panels last set it.
            switch (newState) {
                case HIDDEN:
                    if (isNewRoute) {
                        isNewRoute = false;
                        mediaPanel.showPanel();
                    } else if (!clusterExpanded) {
                        clearEditing();
                    }
                    break;
            }
        }
    };

    private SlidingPanelLayout.PanelSlideListener clusterSlideListener = new SlidingPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelStateChanged(View panel, SlidingPanelLayout.PanelState previousState, SlidingPanelLayout.PanelState newState) {
            switch (newState) {
                case HIDDEN:
                    getMapControls().hide();
                    // Checking clusterPanel.isHidden() here is always true, since this panel
                    // itself just became hidden. Unlike the pin panel, this path never calls
                    // clearEditing.
                    if (pinPanel.isHidden() && mediaPanel.isHidden() && clusterPanel.isHidden()) {
                        if (clusterExpanded) {
                            clusterExpanded = false;
                            clusterPanel.showPanel();
                        } else if (isNewRoute) {
                            isNewRoute = false;
                            mediaPanel.showPanel();
                        }
                    }
                    break;

                case EXPANDED:
                case ANCHORED:
                    getMapControls().show();
                    break;

                case DRAGGING:
                    break;

                default:
                    getMapControls().hide();
                    break;
            }
        }
    };

    private GroupPinSlidingUpPanel.PinListener pinListener = new GroupPinSlidingUpPanel.PinListener() {

        @Override
        public float getFadeAlpha(long id) {
            return GroupViewFactory.getFadeAlpha(fadingStates, id);
        }

        @Override
        public void onManualCheckIn(Pin pin, PostComment comment) {
            GroupMember member = memberMap.get(comment.getAuthorId());
            String memberName = member != null ? member.getName() : "";
            // The tracking message embeds the author's name (empty when the author is not in
            // memberMap) and the pin id in brackets.
            startTrackingLoad(currentGroup.getId(), comment.getAuthorId(), memberName + " 在「" + pin.getName() + "」手動簽到 [" + pin.getId() + "]");
        }

        @Override
        public void onShowAttachments(GroupPinSlidingUpPanel panel, Pin pin, Attachment[] attachments, Attachment selected) {
            Logger2.hideLoading();
            if (!isAdded()) {
                return;
            }

            // Stays -1 when selected matches no attachment, including when it is null.
            int selectedIndex = -1;
            ArrayList<ListItem> list = new ArrayList<>();

            for (int i = 0; i < attachments.length; i++) {
                Attachment attachment = attachments[i];

                String userName = null;
                User user = User.findById(pin.getOwnerId());
                if (user != null) {
                    userName = user.getName();
                }

                String time = DateFormatter.format(attachment.getCreatedTime(), "yyyy-MM-dd HH:mm");
                // Position is one-based, e.g. the third of five attachments gets the suffix
                // "(3/5)".
                String title = time + " (" + (i + 1) + "/" + attachments.length + ")";

                list.add(new ListItem(i, userName, title, pin.getPhotoUrl(), pin.getSubtitle(), attachment, false));
                if (attachment.equals(selected))
                    selectedIndex = i;
            }

            // The boolean tells the dialog whether the pin belongs to the group currently shown.
            FilterDialog.show(selectedIndex, currentGroup, pin.getGroupId() == currentGroup.getId(), list.toArray(new ListItem[0]));
        }

        @Override
        public void onDeletePin(GroupPinSlidingUpPanel panel, final Pin pin) {
            Logger2.hideLoading();
            if (!isAdded()) {
                return;
            }

            new FNAlertDialog(requireContext())
                    .setTitleText(getString(R.string.alert_point_delete_title))
                    .setContentText(getString(R.string.alert_point_delete_message))
                    .setCancelText(getString(R.string.confirm_cancel))
                    .setConfirmText(getString(R.string.confirm_delete))
                    .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(FNAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            // The result arrives asynchronously, so every callback checks
                            // isAdded() before touching views or calling requireContext().
                            GroupSync.deletePin(pin, new GroupLink<Pin>() {
                                @Override
                                public void onResult(ApiError error, Pin pin) {
                                    if (!isAdded()) {
                                        return;
                                    }

                                    if (error == null) {
                                        // Uses the pin returned by the callback, which shadows the
                                        // pin captured from the dialog.
                                        GroupMapFragment.this.removePin(pin, true);
                                        // Both panels are rebuilt from the maps after removePin,
                                        // so they no longer list the deleted pin. The use*List
                                        // flags choose between the ordered lists and the map
                                        // values.
                                        GroupMapFragment.this.mediaPanel.setData(currentUser, pinsById.values(),
                                                useDrawingList ? drawingList2 : drawingMap.values(),
                                                useRouteList ? routeList : routesById.values(),
                                                postsById.values(), memberMap.values());
                                        GroupMapFragment.this.chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);
                                        // The pin panel is closed only when it is showing the
                                        // deleted pin. Its HIDDEN handler may then reopen the
                                        // cluster or media panel.
                                        if (!pinPanel.isHidden() && GroupMapFragment.this.pinPanel.getCurrentPin() != null && GroupMapFragment.this.pinPanel.getCurrentPin().equals(pin)) {
                                            GroupMapFragment.this.pinPanel.hidePanel();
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
        public void onDeleteComment(GroupPinSlidingUpPanel panel, final Pin pin, PostComment comment) {

            GroupSync.deleteComment(pin, comment, new MapDataLoader<Pin, PostComment>() {
                @Override
                public void onResult(ApiError error, final Pin pin, final PostComment postComment) {

                    if (!isAdded()) {
                        return;
                    }

                    if (error == null) {
                        // Refreshes the panel's comment list for the returned pin instead of
                        // reloading the whole group.
                        GroupMapFragment.this.pinPanel.updateMembers(pin, memberMap.values());

                        AlertUtils.showMessage(requireContext(), getString(R.string.delete_comment_title), getString(R.string.msg_delete_comment_successfully));
                    } else {
                        AlertUtils.showError(requireContext(), getString(R.string.msg_delete_comment_failed), error);
                    }
                }
            });
        }

        @Override
        public boolean onSubmitComment(GroupPinSlidingUpPanel panel, final Pin pin, final String message, boolean report) {
            Logger2.hideLoading();

            // Returns false without sending when the fragment is detached or the message is empty.
            // True means a request was started, not that it succeeded.
            if (!isAdded() || message.length() == 0)
                return false;

            // Reports go through the speed-camera report flow. Plain comments are posted with
            // GroupSync.addComment.
            if (report) {
                GroupViewFactory.showSpeedCamReport(requireContext(), pin, message, new GroupViewFactory.ReportCallback() {
                    @Override
                    public void onReported(Pin pin, PostComment comment) {
                        Logger2.hideLoading();

                        GroupMapFragment.this.pinPanel.updateMembers(pin, memberMap.values());
                        GroupMember member = memberMap.get(comment.getAuthorId());
                        String memberName = member != null ? member.getName() : "";
                        startTrackingLoad(currentGroup.getId(), comment.getAuthorId(), memberName + " 在測速照相快速報錯 [" + pin.getId() + "]");
                    }
                });
            } else {
                GroupSync.addComment(pin, message, new GroupDataLoader<Pin>() {
                    @Override
                    public void onResult(ApiError error, Pin pin, PostComment comment) {
                        Logger2.hideLoading();
                        if (!isAdded()) {
                            return;
                        }

                        if (error == null) {
                            GroupMapFragment.this.pinPanel.updateMembers(pin, memberMap.values());
                            GroupMember member = memberMap.get(comment.getAuthorId());
                            String memberName = member != null ? member.getName() : "";
                            startTrackingLoad(currentGroup.getId(), comment.getAuthorId(), memberName + " 在📍創建一個新的評論 [" + pin.getId() + "]");
                        } else {
                            AlertUtils.showError(requireContext(), getString(R.string.msg_add_group_pin_comment_failed), error);
                        }
                    }
                });
            }
            return true;
        }

        @Override
        public void onSharePin(GroupPinSlidingUpPanel panel, final Pin pin) {
            Logger2.hideLoading();
            if (!isAdded()) {
                return;
            }

            // The share intent is built only when the user confirms in the listener's UI, and it
            // shares the pin's share URL as plain text.
            GroupFragmentListener listener = new GroupFragmentListener(requireContext(), alertDialog, currentGroup, currentUser, pin, new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.point_share_link_title));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, pin.getShareUrl());
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.point_share_link_title)));
                }
            });

            listener.show(getView());
        }


        @Override
        public void onShowInfo(Pin pin) {
            Logger2.hideLoading();
            showPinInfoDialog(pin);
        }

        @Override
        public void onAddPinOverlay(GroupPinSlidingUpPanel panel, final Pin pin) {
            Logger2.hideLoading();
            if (!isAdded()) {
                return;
            }

            addPinOverlay(pin);
        }
    };

    private GroupClusterSlidingUpPanel.ClusterListener clusterPanelListener = new GroupClusterSlidingUpPanel.ClusterListener() {

        @Override
        public void onClusterPinOpen(GroupClusterSlidingUpPanel panel, Pin pin) {
            Logger2.hideLoading();
            if (!isAdded()) {
                return;
            }

            addPinOverlay(pin);
            // Hiding the cluster panel triggers clusterSlideListener's HIDDEN handling after the
            // pin overlay has been added.
            clusterPanel.hidePanel();
        }

        @Override
        public void onClusterShare(GroupClusterSlidingUpPanel panel, final Pin pin) {
            Logger2.hideLoading();
            if (!isAdded()) {
                return;
            }

            GroupFragmentListener listener = new GroupFragmentListener(requireContext(), alertDialog, currentGroup, currentUser, pin, new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.point_share_link_title));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, pin.getShareUrl());
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.point_share_link_title)));
                }
            });

            listener.show(getView());
        }

        @Override
        public void onClusterDelete(GroupClusterSlidingUpPanel panel, final Pin pin) {
            Logger2.hideLoading();
            if (!isAdded()) {
                return;
            }

            new FNAlertDialog(requireContext())
                    .setTitleText(getString(R.string.alert_point_delete_title))
                    .setContentText(getString(R.string.alert_point_delete_message))
                    .setCancelText(getString(R.string.confirm_cancel))
                    .setConfirmText(getString(R.string.confirm_delete))
                    .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(FNAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            GroupSync.deletePin(pin, new GroupLink<Pin>() {
                                @Override
                                public void onResult(ApiError error, Pin pin) {
                                    if (!isAdded()) {
                                        return;
                                    }

                                    if (error == null) {
                                        // Besides the shared maps, the cluster panel's own list is
                                        // updated so it stops offering the deleted pin.
                                        GroupMapFragment.this.removePin(pin, true);
                                        GroupMapFragment.this.clusterPanel.removePin(pin);
                                        GroupMapFragment.this.mediaPanel.setData(currentUser, pinsById.values(),
                                                useDrawingList ? drawingList2 : drawingMap.values(),
                                                useRouteList ? routeList : routesById.values(),
                                                postsById.values(), memberMap.values());
                                        GroupMapFragment.this.chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);
                                        if (!pinPanel.isHidden() && GroupMapFragment.this.pinPanel.getCurrentPin() != null && GroupMapFragment.this.pinPanel.getCurrentPin().equals(pin)) {
                                            GroupMapFragment.this.pinPanel.hidePanel();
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
        public void onClusterPinTap(GroupClusterSlidingUpPanel panel, Pin pin) {
            Logger2.hideLoading();
            if (!isAdded()) {
                return;
            }

            boolean selected = cameraAdapter.isSelected(pin.getId());
            // Selected pins open anchored. Otherwise null is passed, leaving the panel state to
            // showClusterPin.
            showClusterPin(pin, false, selected ? SlidingPanelLayout.PanelState.ANCHORED : null, true);
        }

        @Override
        public boolean isClusterPinSelected(long id) {
            // Selection state comes from cameraAdapter, so it matches the state used for taps in
            // onClusterPinTap.
            return cameraAdapter.isSelected(id);
        }
    };

    private GroupBottomChatPanel.ChatListener chatPanelListener = new BottomPanelListener(GroupMapFragment.this);
}
