/*
 * Holds the map state of a group screen: id-keyed maps of members, pins, drawings, routes and
 * posts, the member marker overlays with their location fixes, and four sliding panels. A
 * main-looper handler toggles a shared blink phase every 2.5 seconds and redraws each member
 * marker whose location age or blink state changed. The panel state listeners share two pending
 * flags: when one panel hides, they decide whether the cluster or media panel opens next or
 * whether the map selection is cleared. The pin panel listener sends user actions on a pin to
 * GroupSync and, on success, refreshes the panels from the same maps.
 */
package com.alrivel.doweing.group.map;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.media.FilterDialog;
import com.alrivel.doweing.base.media.ListItem;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupClusterSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupFragmentListener;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPostSlidingUpPanel;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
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
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import tw.com.px.gx2.R;

public class GroupMapFragment extends BaseFragment {

    /**
     * The signed-in user; it is passed to the media panel and the share dialog.
     */
    User currentUser;

    /**
     * Group whose id is compared with a pin's group id to decide edit rights, and passed as the
     * group id to loadRouteSummary.
     */
    Group2 currentUser2;

    private RealtimeManager groupManager = RealtimeManager.getInstance();
    private SettingsStore dataCache = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader appUtils = ImageLoader.getInstance();
    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();
    private NotificationManager notificationManager = NotificationManager.getInstance();

    private ScreenScaler infoWindow;

    private View rootView;

    /**
     * Server data keyed by id; after a pin is deleted, the media and chat panels are rebuilt from
     * these maps.
     */
    HashMap<Long, GroupMember> membersById = new HashMap<>();
    HashMap<Long, Pin> pinsById = new HashMap<>();
    HashMap<Long, Chat> routesById = new HashMap<>();
    HashMap<Long, Drawing> drawingsById = new HashMap<>();
    HashMap<Long, Route> routesById2 = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();
    /**
     * Ordered lists handed to the media panel in place of routesById2 and drawingsById values when
     * showRoutePoints or showRouteDrawings is true.
     */
    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList = new ArrayList<>();

    /**
     * Marker overlays keyed by user id; the blink handler looks each one up with the same key as
     * fixesById.
     */
    private HashMap<Long, ClusterMember> groupMarkersById = new HashMap<>();
    /**
     * Latest location fix per user id; the blink handler removes entries whose age has gone
     * negative, and the pin panel reads ages from it.
     */
    private HashMap<Long, MemberLocation> fixesById = new HashMap<>();

    private ClusterPinsView trackingOverlay;

    private PinManager groupPanelState;

    private GroupPostSlidingUpPanel postPanel;
    GroupMediaSlidingUpPanel mediaPanel;

    private GroupClusterSlidingUpPanel clusterPanel;
    private GroupPinSlidingUpPanel pinPanel;

    GroupBottomChatPanel chatPanel;

    /**
     * Shared blink phase, flipped on every handler tick and applied to each marker that still has
     * a live fix.
     */
    private boolean blinkOn = false;
    boolean showRoutePoints = false;
    boolean showRouteDrawings = false;

    // Toggles the blink state of the member markers every 2.5 seconds
    Handler blinkHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {

            // Only message 1 is handled; once it has been sent, the handler keeps rescheduling
            // itself.
            if(msg.what == 1){

                blinkOn = !blinkOn;

                if(trackingOverlay != null){

                    // A copy is iterated because expired entries are removed from fixesById inside
                    // the loop, which would otherwise throw ConcurrentModificationException.
                    HashMap<Long, MemberLocation> copy = new HashMap<>(fixesById);

                    for(Map.Entry<Long, MemberLocation> next : copy.entrySet()){

                        long userId = next.getKey();
                        ClusterMember overlay = groupMarkersById.get(userId);
                        float age = next.getValue().getAge();

                        if(overlay != null){

                            // Each marker starts from the global phase; an expired fix forces it
                            // off.
                            boolean isOverlayBlinkOn = blinkOn;

                            if (age < 0) {
                                // Expired location: drop it and stop blinking
                                fixesById.remove(userId);
                                isOverlayBlinkOn = false;
                            }

                            // Only update when age or blink state has changed
                            boolean changed = (overlay.getAge() != age || overlay.isBlinkOn() != isOverlayBlinkOn);

                            // The overlay's stored age and blink flag are always refreshed, but
                            // the map marker is redrawn only when they changed; since the phase
                            // flips every tick, a live marker changes on every tick.
                            overlay.update(age, isOverlayBlinkOn);

                            if(changed){
                                trackingOverlay.updateMarker(overlay);
                            }
                        }
                    }
                }

                // Clearing any queued message 1 first keeps a single tick pending, so repeated
                // starts cannot stack into faster blinking.
                removeMessages(1);
                sendEmptyMessageDelayed(1, 2500L);
            }
        }
    };

    /**
     * Handles state changes of the pin panel.
     */
    private SlidingPanelLayout.PanelSlideListener pinSheetCallback = new SlidingPanelLayout.PanelSlideListener() {

        @Override public void onPanelSlide(View view, float offset) {}

        @Override
        public void onPanelStateChanged(View panel, SlidingPanelLayout.PanelState previousState, SlidingPanelLayout.PanelState newState) {

            switch (newState) {

                // A fully open or anchored pin panel covers the bottom bar, so the bar is hidden;
                // DRAGGING leaves it as it is.
                case EXPANDED:
                case ANCHORED:

                    getBottomBar().hide();

                    break;

                case DRAGGING:

                    break;

                case HIDDEN:

                    getBottomBar().show();

                    // Follow-up work runs only when the post, media and cluster panels are all
                    // hidden too, so that a panel that is still open keeps the current map
                    // selection.
                    if (postPanel.isHidden() && mediaPanel.isHidden() && clusterPanel.isHidden()) {

                        // A pending cluster panel wins over a pending media panel; each flag is
                        // cleared before showPanel so that a later HIDDEN event does not open the
                        // panel again.
                        if (clusterPanelPending) {

                            clusterPanelPending = false;

                            clusterPanel.showPanel();

                            break;
                        }

                        if (mediaPanelPending) {

                            mediaPanelPending = false;

                            mediaPanel.showPanel();

                            break;
                        }

                        // Nothing is pending, so the map selection is reset.
                        clearMapState();
                    }

                    break;

                default:
                    getBottomBar().show();
                    break;
            }
        }
    };

    /**
     * Handles state changes of the media panel; unlike the pin panel, only EXPANDED hides the
     * bottom bar, and ANCHORED falls through to the default and shows it.
     */
    private SlidingPanelLayout.PanelSlideListener mediaSheetCallback = new SlidingPanelLayout.PanelSlideListener() {

        @Override public void onPanelSlide(View view, float offset) {}

        @Override
        public void onPanelStateChanged(View panel, SlidingPanelLayout.PanelState previousState, SlidingPanelLayout.PanelState newState) {

            switch (newState) {

                case EXPANDED:

                    getBottomBar().hide();

                    break;

                case DRAGGING:

                    break;

                case HIDDEN:

                    getBottomBar().show();

                    // A pending media panel means it is about to reopen, so the selection is kept;
                    // the flag is left for whichever listener opens the panel to clear.
                    if (!mediaPanelPending) {
                        clearMapState();
                    }

                    break;

                default:
                    getBottomBar().show();
                    break;
            }
        }
    };

    /**
     * Handles state changes of the cluster panel; it never touches the bottom bar.
     */
    private SlidingPanelLayout.PanelSlideListener clusterSheetCallback = new SlidingPanelLayout.PanelSlideListener() {

        @Override public void onPanelSlide(View view, float offset) {}

        @Override
        public void onPanelStateChanged(View panel, SlidingPanelLayout.PanelState previousState, SlidingPanelLayout.PanelState newState) {

            switch (newState) {

                case HIDDEN:

                    // When the cluster panel closes, a pending media panel takes priority and
                    // opens right away.
                    if (mediaPanelPending) {

                        mediaPanelPending = false;

                        mediaPanel.showPanel();

                        break;
                    }

                    // The selection is cleared unless a cluster panel is about to be shown again.
                    if (!clusterPanelPending) {
                        clearMapState();
                    }

                    break;

                default:

                    break;
            }
        }
    };

    private Post selectedPost;

    /**
     * Handles state changes of the post panel; it follows the pin panel's rules except that with
     * nothing pending it leaves the map selection as it is.
     */
    private SlidingPanelLayout.PanelSlideListener postSheetCallback = new SlidingPanelLayout.PanelSlideListener() {

        @Override public void onPanelSlide(View view, float offset) {}

        @Override
        public void onPanelStateChanged(View panel, SlidingPanelLayout.PanelState previousState, SlidingPanelLayout.PanelState newState) {

            switch (newState) {

                case EXPANDED:
                case ANCHORED:

                    getBottomBar().hide();

                    break;

                case DRAGGING:

                    break;

                case HIDDEN:

                    getBottomBar().show();

                    if (postPanel.isHidden() && mediaPanel.isHidden() && clusterPanel.isHidden()) {

                        if (clusterPanelPending) {

                            clusterPanelPending = false;

                            clusterPanel.showPanel();

                            break;
                        }

                        if (mediaPanelPending) {

                            mediaPanelPending = false;

                            mediaPanel.showPanel();
                        }
                    }

                    break;

                default:
                    getBottomBar().show();
                    break;
            }
        }
    };

    private RelativeLayout topBar;

    /**
     * Receives user actions from the pin panel and carries them out through GroupSync,
     * GroupViewFactory and the fragment's map and panel methods.
     */
    private GroupPinSlidingUpPanel.PinListener pinPanelListener = new GroupPinSlidingUpPanel.PinListener() {

        @Override
        public float getLocationAge(long userId) {

            // Reads the age from fixesById, the same source the blink handler uses.
            return GroupViewFactory.getAge(fixesById, userId);
        }

        @Override
        public void onPinClick(Pin pin) {

            Logger2.log();

            showPinPopup(pin);
        }

        @Override
        public void onDeletePin(GroupPinSlidingUpPanel panel, Pin pin) {

            Logger2.log();

            // Check if fragment is added before accessing resources
            if (!isAdded()) return;

            // Deletion runs only after the user confirms in this dialog.
            new FNAlertDialog(requireContext())
                    .setTitleText(getString(R.string.alert_point_delete_title))
                    .setContentText(getString(R.string.alert_point_delete_message))
                    .setCancelText(getString(R.string.confirm_cancel))
                    .setConfirmText(getString(R.string.confirm_delete))
                    .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {

                        @Override
                        public void onClick(FNAlertDialog sweetAlertDialog) {

                            sweetAlertDialog.dismissWithAnimation();

                            // The dialog is dismissed before the request is sent, so the request
                            // goes out even if the dialog animation is still running.
                            GroupSync.deletePin(pin, new GroupLink<Pin>() {

                                @Override
                                public void onResult(ApiError error, Pin pin) {

                                    // Check if fragment is added before accessing resources
                                    if (!isAdded()) return;

                                    if (error == null) {

                                        removePin(pin, true);

                                        // The media panel takes the ordered route lists when the
                                        // matching toggle is set, otherwise the map values; both
                                        // panels are rebuilt after removePin so they no longer
                                        // list the deleted pin.
                                        mediaPanel.setData(currentUser, pinsById.values(), showRouteDrawings ? drawingList : drawingsById.values(), showRoutePoints ? routeList : routesById2.values(), postsById.values(), membersById.values());
                                        chatPanel.setData(membersById.values(), routesById.values(), pinsById, drawingsById, routesById2, postsById);

                                        // If current pin denotes the same pin with result pin, hide current pin panel.
                                        if (!pinPanel.isHidden() && pinPanel.getCurrentPin() != null && pinPanel.getCurrentPin().equals(pin)) {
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
        public void onDeleteComment(GroupPinSlidingUpPanel panel, Pin pin, PostComment target) {

            // The comment is deleted on the server first; the pin returned by the server then
            // replaces the pin shown in the panel.
            GroupSync.deleteComment(pin, target, new MapDataLoader<Pin, PostComment>() {
                @Override
                public void onResult(ApiError error, Pin result, PostComment c) {

                    // Check if fragment is added before accessing resources
                    if (!isAdded()) return;

                    if (error == null) {

                        pinPanel.updateMembers(result, membersById.values());

                        AlertUtils.showSuccess(requireContext(), getString(R.string.delete_comment_title), getString(R.string.msg_delete_comment_successfully));

                    } else {

                        AlertUtils.showError(requireContext(), getString(R.string.msg_delete_comment_failed), error);
                    }
                }
            });
        }

        @Override
        public void onAttachmentClick(GroupPinSlidingUpPanel panel, Pin pin, Attachment[] attachments, Attachment current) {

            Logger2.log();

            // Check if fragment is added before accessing resources
            if (!isAdded()) return;

            // Stays -1 when current matches none of the attachments.
            int selectedPosition = -1;
            ArrayList<ListItem> items = new ArrayList<>();

            for (int i = 0; i < attachments.length; i++) {

                Attachment attachment = attachments[i];

                // The title is the pin author's name, or null if the user is unknown; it is looked
                // up for each attachment although it is the same for all of them.
                User postUser = User.findById(pin.getUserId());
                String title = postUser != null ? postUser.getName(): null;
                String subTitle = DateFormatter.format(attachment.getCreatedAt(), "yyyy-MM-dd HH:mm");
                // The position is 1-based, so the second of three attachments gets the suffix "
                // (2/3)".
                subTitle += " (" + (i + 1) + "/" + attachments.length + ")";

                items.add(new ListItem(i, title, subTitle, pin.getLatitude(), pin.getLongitude(), attachment, false));

                if (attachment.equals(current)) {
                    selectedPosition = i;
                }
            }

            // Editing is allowed only for a pin whose group id equals the id of currentUser2.
            boolean canEdit = pin.getGroupId() == currentUser2.getId();

            FilterDialog.show(selectedPosition, currentUser2, canEdit, items.toArray(new ListItem[0]));
        }

        @Override
        public void onCheckIn(Pin pin, PostComment comment) {

            GroupMember member = membersById.get(comment.getUserId());
            // The member name is left empty when the commenter is not in membersById; the text
            // also holds the pin name and label.
            String message = (member != null ? member.getName() : "") + " 在「" + pin.getName() + "」手動簽到 [" + pin.getLabel() + "]";

            // The text is passed to loadRouteSummary together with the group id and the commenting
            // user's id.
            loadRouteSummary(currentUser2.getId(), comment.getUserId(), message);
        }

        @Override
        public boolean onAddComment(GroupPinSlidingUpPanel panel, Pin pin, final String content, final boolean reportSpeedCam) {

            Logger2.log();

            // Check if fragment is added before accessing resources
            // Don't post empty comment
            if (!isAdded() || content.length() == 0) return false;

            // Speed camera reports go through GroupViewFactory, whose callback carries no error
            // and has no isAdded check; plain comments go through GroupSync.
            if (reportSpeedCam) {

                GroupViewFactory.reportSpeedCam(requireContext(), pin, content, new GroupViewFactory.SpeedCamReportCallback() {

                    @Override
                    public void onReported(Pin pin, PostComment reportComment) {

                        Logger2.log();

                        // The reported pin replaces the panel's pin; then the report is passed to
                        // loadRouteSummary like a check-in.
                        pinPanel.updateMembers(pin, membersById.values());

                        GroupMember member = membersById.get(reportComment.getUserId());
                        String comment = (member != null ? member.getName() : "") + " 在測速照相快速報錯 [" + pin.getLabel()+"]";

                        loadRouteSummary(currentUser2.getId(), reportComment.getUserId(), comment);
                    }
                });

            } else {

                GroupSync.addComment(pin, content, new GroupDataLoader<Pin>() {
                    @Override
                    public void onResult(ApiError error, Pin result, PostComment reportComment) {

                        Logger2.log();

                        // Check if fragment is added before accessing resources
                        if (!isAdded()) return;

                        if (error == null) {

                            // The pin returned by the server replaces the panel's pin, and a text
                            // naming the commenter and pin label is passed to loadRouteSummary.
                            pinPanel.updateMembers(result, membersById.values());

                            GroupMember member = membersById.get(reportComment.getUserId());
                            String comment = (member != null ? member.getName() : "") + " 在📍創建一個新的評論 [" + result.getLabel()+"]";

                            loadRouteSummary(currentUser2.getId(), reportComment.getUserId(), comment);

                        } else {

                            AlertUtils.showError(requireContext(), getString(R.string.msg_add_group_pin_comment_failed), error);
                        }
                    }
                });
            }

            // True means the request was started, not that it succeeded; failures are reported
            // later through AlertUtils.
            return true;
        }

        @Override
        public void onSharePin(GroupPinSlidingUpPanel panel, Pin pin) {

            Logger2.log();

            // Check if fragment is added before accessing resources
            if (!isAdded()) return;

            // A share dialog is shown over the fragment's view; the system share sheet opens only
            // when the user chooses to share in that dialog.
            new GroupFragmentListener(requireContext(), infoWindow, currentUser2, currentUser, pin, new GroupFragmentListener.ShareCallback() {

                @Override
                public void onShare() {

                    // A plain-text ACTION_SEND intent with the pin's share URL is sent through a
                    // chooser so the user picks the target app.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.point_share_link_title));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, pin.getShareUrl());

                    startActivity(Intent.createChooser(sendIntent, getString(R.string.point_share_link_title)));
                }
            }).show(getView());
        }

        @Override
        public void onRefreshPin(GroupPinSlidingUpPanel panel, Pin pin) {

            Logger2.log();

            // Check if fragment is added before accessing resources
            if (!isAdded()) return;

            // Redraws the pin's marker after the panel has changed the pin.
            refreshPinMarker(pin);
        }
    };

    private CreateRouteView createRouteView;

    /**
     * Set when the cluster or media panel should open once the current panel hides; the panel
     * listeners clear each flag just before opening that panel.
     */
    private boolean clusterPanelPending;
    private boolean mediaPanelPending;
    private GroupLocationSearchView locationSearchView;
    private Post pendingPost;
}
