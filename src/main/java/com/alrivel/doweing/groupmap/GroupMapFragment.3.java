/*
 * Holds the state of a group's map screen and wires its sliding panels and buttons to actions on
 * that state. Members, pins, chats, drawings, routes and media are kept in maps keyed by id, and
 * those maps are what the media panel and chat panel are re-fed from after a change. Two
 * panel-state listeners use the hidePending and chatOpenPending flags to decide whether a hidden
 * panel's content is cleared or the media panel reopens. The pin and cluster listeners send delete
 * and comment requests through GroupSync, and each GroupSync result callback checks isAdded()
 * before touching the views. A click listener dispatches on the clicked view's id to map, chat,
 * search and tracking actions.
 */
package com.alrivel.doweing.groupmap;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlavik.fnmapkit.FNMapView;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.ActionBarHelper;
import com.alrivel.doweing.fragment.group.DrawingController;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupClusterSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupFragmentListener;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.DrawingCallbacks.GroupDataLoader;
import com.alrivel.doweing.model.DrawingCallbacks.GroupLink;
import com.alrivel.doweing.model.DrawingCallbacks.MapDataLoader;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.GroupSync;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.ui.BaseFragment;
import com.alrivel.doweing.ui.bulletin.BoardLauncher;
import com.alrivel.doweing.ui.media.FilterDialog;
import com.alrivel.doweing.ui.media.ListItem;
import com.alrivel.doweing.util.CallTracer;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;
import com.alrivel.doweing.widget.FNCropTextView;
import com.alrivel.doweing.widget.FNUnreadImageView;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import tw.com.px.gx2.R;

public class GroupMapFragment extends BaseFragment {
    /**
     * Shared singletons are fetched once, when the fragment object is constructed, and then used
     * through these fields.
     */
    private RealtimeManager dataManager = RealtimeManager.getInstance();
    private SettingsStore cacheManager = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader imageLoader = ImageLoader.getInstance();
    private GroupViewFactory viewManager = GroupViewFactory.getInstance();
    private NotificationManager notificationManager = NotificationManager.getInstance();

    private ScreenScaler bottomSheetController;
    private FNMapView mapView;
    private FNMapView secondaryMapView;
    private RelativeLayout bottomLayout;
    private View panelView;

    private ImageView headerImage;
    private FrameLayout drawerContainer;

    private GroupPinSlidingUpPanel pinPanel;
    private GroupClusterSlidingUpPanel clusterPanel;
    GroupBottomChatPanel chatPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    private CreateTrackingView createTrackingView;
    private ActionBarHelper groupPanel;
    private GroupCardView cardView;
    private RelativeLayout topLayout;
    private FrameLayout chatPanelLayout;
    private FrameLayout flMapSwitch;
    private FrameLayout autoTrackingFrame;
    FNCropTextView chatNewMsgText;
    private FrameLayout routeLayer;
    private FNUnreadImageView unreadImage;
    private GroupLocationSearchView locationSearchView;

    User currentUser;
    Group currentGroup;

    /**
     * Lookup tables for the group's data, keyed by id. The pin, drawing and route tables are
     * LinkedHashMaps, so the values() handed to the panels come out in insertion order.
     */
    HashMap<Long, GroupMember> memberMap = new HashMap<>();
    LinkedHashMap<Long, Pin> pinMap = new LinkedHashMap<>();
    HashMap<Long, Chat> chatMap = new HashMap<>();
    LinkedHashMap<Long, Drawing> drawingMap = new LinkedHashMap<>();
    LinkedHashMap<Long, Route> routeMap = new LinkedHashMap<>();
    HashMap<Long, Post> mediaMap = new HashMap<>();

    private Pin selectedPin;
    /**
     * These ordered lists go to the media panel in place of drawingMap or routeMap values whenever
     * the matching mode flag is set, as in both delete-pin handlers.
     */
    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList = new ArrayList<>();

    /**
     * Map markers keyed by member id. The position button and member selection treat a missing
     * entry as the member not being on the map and do nothing.
     */
    private HashMap<Long, ClusterMember> memberMarkers = new HashMap<>();
    /**
     * Member locations are read when computing pin marker scale in getMarkerScale.
     */
    private HashMap<Long, MemberLocation> locationMap = new HashMap<>();
    // when set, the list is used instead of the map values
    boolean routeListMode = false;
    boolean drawingListMode = false;

    /**
     * When set, the bottom panel reaching HIDDEN does not clear panel content. The media panel's
     * next HIDDEN state then reopens the media panel and resets the flag.
     */
    private boolean hidePending;
    /**
     * When set, the media panel reaching HIDDEN skips clearSlidingPanel.
     */
    private boolean chatOpenPending;

    private ArrayList<Pin> pinList;
    private PinManager chatPanelAdapter;
    private DrawingController clusterAdapter;
    FeatureSelection groupTracker;

    /* *************** listeners ********************** */

    private SlidingPanelLayout.PanelSlideListener bottomPanelListener = new SlidingPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View view, float v) {
        }

        // Only the new state, the third argument, is inspected. EXPANDED hides the overlay,
        // DRAGGING changes nothing, and HIDDEN plus every other state shows the overlay again.
        @Override
        public void onPanelStateChanged(View view, SlidingPanelLayout.PanelState panelState, SlidingPanelLayout.PanelState panelState1) {
            switch (panelState1) {
                case EXPANDED:
                    hideOverlay();
                    break;
                case HIDDEN:
                    showOverlay();
                    // Panel content is cleared on hide only when no hide is pending, so a pending
                    // media-panel reopen finds it intact.
                    if (!hidePending) clearSlidingPanel();
                    break;
                case DRAGGING:
                    break;
                default:
                    showOverlay();
                    break;
            }
        }
    };

    private SlidingPanelLayout.PanelSlideListener mediaPanelListener = new SlidingPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View view, float v) {
        }

        @Override
        public void onPanelStateChanged(View view, SlidingPanelLayout.PanelState panelState, SlidingPanelLayout.PanelState panelState1) {
            // Only HIDDEN is handled; every other new state leaves the media panel as it is.
            switch (panelState1) {
                case HIDDEN: {
                    if (hidePending) {
                        // a pending hide reopens the media panel once
                        hidePending = false;
                        mediaPanel.showPanel();
                    } else {
                        // With neither flag set the content is cleared; a pending chat open keeps
                        // it.
                        if (!chatOpenPending) clearSlidingPanel();
                    }
                    break;
                }
            }
        }
    };

    private GroupPinSlidingUpPanel.PinListener pinPanelListener = new GroupPinSlidingUpPanel.PinListener() {
        @Override
        public float getMarkerScale(long pinId) {
            // Scale is derived from the member location table for the given pin id.
            return GroupViewFactory.getPinScale(locationMap, pinId);
        }

        @Override
        public void onDeletePin(final GroupPinSlidingUpPanel panel, final Pin pin) {
            CallTracer.trace();
            // requireContext() throws IllegalStateException when the fragment is not attached, so
            // the handler stops here in that case.
            if (!isAdded()) return;
            // The delete request is sent only from the confirm button. Cancel just closes the
            // dialog and leaves the pin untouched.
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
                                public void onResult(ApiError error, Pin pin) {
                                    // The server answer can arrive after the fragment is detached.
                                    // Returning here avoids requireContext() throwing in the error
                                    // branch and avoids updating views that are gone.
                                    if (!isAdded()) return;
                                    if (error == null) {
                                        // The pin returned by the server is removed first, so that
                                        // the panels re-fed below no longer list it.
                                        removePin(pin, true);
                                        mediaPanel.setData(currentUser, pinMap.values(), drawingListMode ? drawingList : drawingMap.values(),
                                                routeListMode ? routeList : routeMap.values(),
                                                mediaMap.values(), memberMap.values());
                                        chatPanel.setData(memberMap.values(), chatMap.values(),
                                                pinMap, drawingMap, routeMap, mediaMap);
                                        // The pin panel is hidden only when it is open and showing
                                        // the deleted pin; the null check keeps equals from being
                                        // called on no pin.
                                        if (!pinPanel.isHidden() && (pinPanel.getCurrentPin() != null)
                                                && pinPanel.getCurrentPin().equals(pin))
                                            pinPanel.hidePanel();
                                    } else {
                                        AlertUtils.showError(requireContext(), getString(R.string.msg_delete_group_pin_failed), error);
                                    }
                                }
                            });
                        }
                    }).show();
        }

        @Override
        public void onDeleteComment(final GroupPinSlidingUpPanel panel, final Pin pin,
                                    final PostComment comment) {
            // Unlike pin deletion, no confirmation is asked and no attachment check is made before
            // the request; the result callback still checks isAdded().
            GroupSync.deleteComment(pin, comment, new MapDataLoader<Pin, PostComment>() {
                @Override
                public void onResult(ApiError error, Pin pin, PostComment comment) {
                    if (!isAdded()) return;
                    if (error == null) {
                        // On success the pin panel's member-dependent view is refreshed for the
                        // updated pin before a success message is shown.
                        pinPanel.updateMembers(pin, memberMap.values());
                        AlertUtils.showMessage(requireContext(), getString(R.string.delete_comment_title), getString(R.string.msg_delete_comment_successfully));
                    } else {
                        AlertUtils.showError(requireContext(), getString(R.string.msg_delete_comment_failed), error);
                    }
                }
            });
        }

        @Override
        public void onShowAttachments(GroupPinSlidingUpPanel panel, Pin pin, Attachment[] attachments,
                                      Attachment selected) {
            CallTracer.trace();
            if (!isAdded()) return;
            ArrayList<ListItem> fileList = new ArrayList<>();
            // index stays -1 when the selected attachment is not in the array. For example, with
            // three attachments and the second selected, index becomes 1.
            int index = -1;
            for (int i = 0; i < attachments.length; i++) {
                Attachment attachment = attachments[i];
                // The owner is looked up by the pin's owner id on every iteration. When no user is
                // found, ownerName stays null in the list item.
                User owner = User.findById(pin.getOwnerId().longValue());
                String ownerName = null;
                if (owner != null) ownerName = owner.getName();
                // The creation time is followed by the 1-based position and the total. With three
                // attachments the labels end in (1/3), (2/3) and (3/3).
                String date = DateFormatter.format(attachment.getCreatedTime(), "yyyy-MM-dd HH:mm") + " (" + (i + 1) + "/" + attachments.length + ")";
                fileList.add(new ListItem(i, ownerName, date, pin.getName(), pin.getAddress(),
                        attachment, false));
                if (attachment.equals(selected)) index = i;
            }
            // alerts is true only when the pin's user id equals the current user's id.
            boolean alerts = pin.getUserId().longValue() == currentUser.getId();
            // The dialog gets the start index, the group, the alerts flag and the items in
            // attachment order.
            FilterDialog.show(index, currentGroup, alerts, fileList.toArray(new ListItem[0]));
        }

        @Override
        public void onShowPinDialog(Pin pin) {
            CallTracer.trace();
            showPinDialog(pin);
        }

        @Override
        public void onManualCheckIn(Pin pin, PostComment comment) {
            // An author missing from memberMap gives an empty name rather than failing.
            GroupMember member = memberMap.get(comment.getAuthorId());
            String memberName = "";
            if (member != null) {
                memberName = member.getName();
            }
            // The activity text combines the member name, the pin title and the pin id in
            // brackets, and is logged under the current group and comment author.
            String p = memberName + " 在「" + pin.getTitle() + "」手動簽到 [" + pin.getId() + "]";
            logPinActivity(currentGroup.getId(), comment.getAuthorId(), p);
        }

        @Override
        public boolean onAddComment(GroupPinSlidingUpPanel panel, final Pin pin, final String comment,
                                    boolean fastReport) {
            CallTracer.trace();
            if (!isAdded()) return false;
            // An empty comment returns false without contacting the server or opening a dialog.
            if (comment.length() == 0) return false;
            // A fast report goes through the report dialog and is logged from its callback.
            // Otherwise the comment is posted with GroupSync.addComment.
            if (fastReport) {
                GroupViewFactory.showReportDialog(requireContext(), pin, comment,
                        new GroupViewFactory.ReportCallback() {
                            @Override
                            public void onReport(Pin pin, PostComment postComment) {
                                CallTracer.trace();
                                // The report callback refreshes the pin panel and logs, with no
                                // isAdded() check.
                                pinPanel.updateMembers(pin, memberMap.values());
                                GroupMember member = memberMap.get(postComment.getAuthorId());
                                String memberName = "";
                                if (member != null) {
                                    memberName = member.getName();
                                }
                                String p = memberName + " 在測速照相快速報錯 [" + pin.getId() + "]";
                                logPinActivity(currentGroup.getId(),
                                        postComment.getAuthorId(), p);
                            }
                        });
            } else {
                GroupSync.addComment(pin, comment, new GroupDataLoader<Pin>() {
                    @Override
                    public void onResult(ApiError error, Pin pin, PostComment newComment) {
                        CallTracer.trace();
                        if (!isAdded()) return;
                        if (error == null) {
                            pinPanel.updateMembers(pin, memberMap.values());
                            // The author of the newly created comment, not the current user field,
                            // decides which member name goes into the log.
                            GroupMember member = memberMap.get(newComment.getAuthorId());
                            String memberName = "";
                            if (member != null) {
                                memberName = member.getName();
                            }
                            String p = memberName + " 在\ud83d\udccd創建一個新的評論 [" + pin.getId() + "]";
                            logPinActivity(currentGroup.getId(), newComment.getAuthorId(), p);
                        } else {
                            AlertUtils.showError(requireContext(), getString(R.string.msg_add_group_pin_comment_failed), error);
                        }
                    }
                });
            }
            // true means a request or dialog was started, not that the comment was saved; failures
            // are reported later from the callback.
            return true;
        }

        @Override
        public void onSharePin(GroupPinSlidingUpPanel panel, final Pin pin) {
            CallTracer.trace();
            if (!isAdded()) return;
            // A share sheet is shown over the fragment's view, and the chooser below runs only
            // when that sheet calls onShare.
            new GroupFragmentListener(requireContext(), bottomSheetController, currentGroup, currentUser,
                    pin, new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    // A plain-text ACTION_SEND intent carries the pin's share link as its text and
                    // a fixed string resource as subject and chooser title.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareSubject = getString(R.string.point_share_link_title);
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    String shareBody = pin.getShareLink();
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.point_share_link_title)));
                }
            }).show(getView());
        }

        @Override
        public void onShowRoute(GroupPinSlidingUpPanel panel, Pin pin) {
            CallTracer.trace();
            if (!isAdded()) return;
            // Drawing the route to the pin is left to showPinRoute.
            showPinRoute(pin);
        }
    };

    private GroupClusterSlidingUpPanel.ClusterListener clusterPanelListener = new GroupClusterSlidingUpPanel.ClusterListener() {
        @Override
        public void onPinClicked(GroupClusterSlidingUpPanel panel, Pin pin) {
            CallTracer.trace();
            if (!isAdded()) return;
            // The route is shown before the cluster panel is hidden, so the cluster panel closes
            // after the selection takes effect.
            showPinRoute(pin);
            clusterPanel.hidePanel();
        }

        @Override
        public boolean isPinSelected(long key) {
            // Selection state is answered by the shared groupTracker, so the cluster panel and the
            // rest of the map agree on which pins are selected.
            return groupTracker.isSelected(key);
        }

        @Override
        public void onSharePin(GroupClusterSlidingUpPanel panel, final Pin pin) {
            CallTracer.trace();
            if (!isAdded()) return;
            // Same share flow as the pin panel's onSharePin.
            new GroupFragmentListener(requireContext(), bottomSheetController, currentGroup, currentUser,
                    pin, new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareSubject = getString(R.string.point_share_link_title);
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    String shareBody = pin.getShareLink();
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.point_share_link_title)));
                }
            }).show(getView());
        }

        @Override
        public void onDeletePin(GroupClusterSlidingUpPanel panel, final Pin pin) {
            CallTracer.trace();
            if (!isAdded()) return;
            // Same confirm-then-delete flow as the pin panel.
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
                                public void onResult(ApiError error, Pin pin) {
                                    if (!isAdded()) return;
                                    if (error == null) {
                                        removePin(pin, true);
                                        // On top of the pin panel's flow, the deleted pin is also
                                        // dropped from the cluster panel's own list.
                                        clusterPanel.removePin(pin);
                                        mediaPanel.setData(currentUser, pinMap.values(),
                                                drawingListMode ? drawingList : drawingMap.values(),
                                                routeListMode ? routeList : routeMap.values(),
                                                mediaMap.values(), memberMap.values());
                                        chatPanel.setData(memberMap.values(), chatMap.values(),
                                                pinMap, drawingMap, routeMap, mediaMap);
                                        if (!pinPanel.isHidden() && (pinPanel.getCurrentPin() != null)
                                                && pinPanel.getCurrentPin().equals(pin))
                                            pinPanel.hidePanel();
                                    } else {
                                        AlertUtils.showError(requireContext(), getString(R.string.msg_delete_group_pin_failed), error);
                                    }
                                }
                            });
                        }
                    }).show();
        }

        @Override
        public void onShowInfo(GroupClusterSlidingUpPanel panel, Pin pin) {
            CallTracer.trace();
            if (!isAdded()) return;
            // A selected pin opens its info window anchored; an unselected pin passes null as the
            // panel state.
            boolean selected = groupTracker.isSelected(pin.getId());
            showPinInfoWindow(pin, false, selected ? SlidingPanelLayout.PanelState.ANCHORED : null, true);
        }
    };

    /**
     * Chat panel events are handled by a separate BottomPanelListener object that is given this
     * fragment.
     */
    private GroupBottomChatPanel.ChatListener chatPanelListener =
            new BottomPanelListener(this);

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CallTracer.trace();
            int id = v.getId();
            if (id == R.id.fl_position) {
                // The position button needs both a member entry and a marker for the current user.
                // When groupTracker already holds the user's point, the click toggles north-up
                // against the current group mode. Otherwise it detaches the member.
                final long userId = currentUser.getId();
                final GroupMember member = memberMap.get(userId);
                if ((member == null) || (memberMarkers.get(userId) == null)) return;
                if (groupTracker.hasPoint(userId)) {
                    setNorthUp(!isGroupModeOn());
                } else {
                    detachMember(member, true, false);
                }
            } else if (id == R.id.fl_more) {
                // The chat menu is dismissed before the media panel opens.
                chatPanel.dismissMenu();
                mediaPanel.showPanel();
            } else if (id == R.id.fl_search_loc) {
                // The search view is made visible before the action bar is refreshed to match it.
                locationSearchView.setVisibility(View.VISIBLE);
                refreshActionBar();
            } else if (id == R.id.fl_show_all_member) {
                zoomToGroupMarkers();
                return;
            } else if (id == R.id.fl_map_switch) {
                toggleMapType();
                return;
            } else if (id == R.id.img_bulletin_board) {
                BoardLauncher.open(currentUser, currentGroup, false);
                return;
            } else if (id == R.id.fl_check_in) {
                showTrackingPicker();
                return;
            } else if (id == R.id.fl_audio_guide) {
                showMemberPicker();
                return;
            } else if (id == R.id.fl_chat) {
                // The chat button only closes the panel when it is already open, or when the group
                // is a channel and the role is neither OWNER nor ADMINISTRATOR. Closing also
                // clears the new-message indicator and hides its text; opening refreshes the
                // action bar.
                Constants.GroupRole role = currentGroup.getRole();
                if (chatPanel.isOpen() || ((currentGroup.getType() == Constants.GroupType.CHANNEL)
                        && (role != Constants.GroupRole.OWNER)
                        && (role != Constants.GroupRole.ADMINISTRATOR))) {
                    chatPanel.close();
                    chatPanel.setNewMsgIndicator(false);
                    chatNewMsgText.setVisibility(View.GONE);
                } else {
                    chatPanel.open();
                    refreshActionBar();
                }
            } else if (id == R.id.fl_auto_tracking) {
                // After tracking mode is entered, the button that started it is hidden.
                enterTrackingMode();
                autoTrackingFrame.setVisibility(View.GONE);
            } else if (id == R.id.fl_back) {
                // The back button passes false to the shared back-press handler.
                handleBackPressed(false);
            } else if (id == R.id.fl_position_sharing) {
                toggleLocationSharing();
            }
        }
    };

    private ActionBarHelper.ActionBarListener memberPanelListener = new ActionBarHelper.ActionBarListener() {
        @Override
        public void onMemberSelected(ActionBarHelper actionBarHelper, GroupMember member) {
            CallTracer.trace();
            // Selecting a member without a marker does nothing. Otherwise the member panel is
            // hidden and the member is detached the same way as the position button does.
            ClusterMember marker = memberMarkers.get(member.getId());
            if (marker != null) {
                groupPanel.hide();
                detachMember(member, true, false);
            }
        }
    };
}
