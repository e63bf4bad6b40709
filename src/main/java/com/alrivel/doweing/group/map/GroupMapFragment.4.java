/*
 * Backs the group map screen: it holds the group's members, pins, chats, drawings, routes and
 * posts in id-keyed maps, together with the sliding panels that show them. Listener objects for
 * the cluster panel, the post panel, the on-screen buttons and the member panel turn UI events
 * into changes to this shared state and calls to the fragment's helper methods. Deleting an item
 * follows one path: a confirm dialog, then an asynchronous server call, then a callback that
 * updates the maps, pushes fresh collections to the media and chat panels, and hides any detail
 * panel still showing the deleted item. Every asynchronous callback checks isAdded() first,
 * because it can arrive after the fragment is detached, when requireContext() and getString()
 * would throw.
 */
package com.alrivel.doweing.group.map;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavik.fnmapkit.geo.LatLng;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.cache.DataCache;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupClusterSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupDrawingPanel;
import com.alrivel.doweing.fragment.group.GroupFragmentListener;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupMemberPanel;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPostSlidingUpPanel;
import com.alrivel.doweing.fragment.group.cluster.ClusterMember;
import com.alrivel.doweing.fragment.group.marker.MarkerState;
import com.alrivel.doweing.fragment.group.panel.PanelController;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.ViewFactory;
import com.alrivel.doweing.gps.GpsManager;
import com.alrivel.doweing.group.BaseFragment;
import com.alrivel.doweing.group.bulletin.BulletinManager;
import com.alrivel.doweing.group.bulletin.view.BulletinBoardView;
import com.alrivel.doweing.group.media.MediaItem;
import com.alrivel.doweing.group.media.MediaViewer;
import com.alrivel.doweing.groupmap.PostEditor;
import com.alrivel.doweing.group.post.PostNavigator;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.GroupLoader;
import com.alrivel.doweing.model.GroupManager;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.GroupSync;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.ChatLoader;
import com.alrivel.doweing.model.callback.GroupAlert;
import com.alrivel.doweing.model.callback.GroupLink;
import com.alrivel.doweing.model.callback.OnShapeSaved;
import com.alrivel.doweing.model.GroupRole;
import com.alrivel.doweing.notification.NotificationHelper;
import com.alrivel.doweing.util.AppUtils;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;
import com.alrivel.doweing.widget.FNCropTextView;
import com.alrivel.doweing.widget.FNUnreadImageView;
import com.alrivel.doweing.widget.InfoWindow;
import com.alrivel.doweing.widget.panel.SlidingPanelLayout;
import java.util.ArrayList;
import java.util.HashMap;
import tw.com.px.gx2.R;

/**
 * Fragment whose fields are package-private where helper classes such as ChatPanelListener, which
 * receives this fragment, need direct access to the maps and panels.
 */
public class GroupMapFragment extends BaseFragment {
    private FrameLayout bottomContainer, audioGuideLayout;
    User currentUser;
    Group currentGroup;

    private GroupMemberPanel groupActionPanel;
    private CreateRouteView createRouteView;
    private GroupLocationSearchView locationSearchView;
    private View contentView;
    private RelativeLayout topBar, bottomBar;
    private FrameLayout autoTrackingLayout, checkInLayout, chatLayout;
    GroupMediaSlidingUpPanel mediaPanel;
    GroupBottomChatPanel chatPanel;
    FNCropTextView chatBadge;
    private FNUnreadImageView unreadImage;

    private TextView statusText;

    private GroupDrawingPanel drawingPanel;
    private GroupPinSlidingUpPanel pinPanel;
    private GroupClusterSlidingUpPanel clusterPanel;
    private GroupPostSlidingUpPanel postPanel;

    private PanelController groupPanelState;
    MarkerState groupMemberState;
    private InfoWindow infoWindow;

    /**
     * Singletons are fetched once, when the fragment is constructed, so every method works with
     * the same shared instances.
     */
    private DataCache dataCache = DataCache.getInstance();
    private GroupManager groupManager = GroupManager.getInstance();
    private GpsManager gpsManager = GpsManager.getInstance();
    AppUtils appUtils = AppUtils.getInstance();
    private ViewFactory viewFactory = ViewFactory.getInstance();
    private NotificationHelper notificationManager = NotificationHelper.getInstance();

    private Post selectedPost, pendingPost;
    /**
     * Keyed by user id: the position button looks members up with currentUser.getId(), and the
     * member panel with member.getId().
     */
    HashMap<Long, GroupMember> membersById = new HashMap<>();
    HashMap<Long, Pin> pinsById = new HashMap<>();
    HashMap<Long, Chat> chatsById = new HashMap<>();
    /**
     * Bulletin chats; the bulletin board button does nothing while this map is empty.
     */
    private HashMap<Long, Chat> bulletinMap = new HashMap<>();

    HashMap<Long, Drawing> drawingsById = new HashMap<>();
    HashMap<Long, Route> routesById = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();
    /**
     * Ordered route list, used instead of routesById.values() whenever useRouteList is true.
     */
    ArrayList<Route> routeList = new ArrayList<>();
    /**
     * Ordered drawing list, used instead of drawingsById.values() whenever useDrawingList is true.
     */
    ArrayList<Drawing> drawingList = new ArrayList<>();

    private ArrayList<Attachment> attachmentList = new ArrayList<>();

    /**
     * Markers for panels waiting to be shown; both are cleared before the bulletin board opens.
     */
    private boolean mediaPanelPending, clusterPanelPending;
    private BulletinManager alertHandler;
    private BulletinBoardView actionBarHelper;

    /**
     * Map markers keyed by user id; a member with no entry here cannot be focused or centred on
     * the map.
     */
    private HashMap<Long, ClusterMember> groupMarkersById = new HashMap<>();

    // when set, the lists are shown instead of the map values
    boolean useRouteList = false;
    boolean useDrawingList = false;

    /**
     * Handles the cluster panel, which lists the pins grouped under one map cluster.
     */
    private GroupClusterSlidingUpPanel.ClusterListener clusterListener = new GroupClusterSlidingUpPanel.ClusterListener() {
        @Override
        public void onPinSelected(GroupClusterSlidingUpPanel panel, Pin pin) {
            Logger2.trace();
            if (!isAdded()) return;

            // The panel state depends on whether groupMemberState marks this pin's id as selected:
            // ANCHORED if it does, null otherwise.
            boolean selected = groupMemberState.isSelected(pin.getId());
            setPinVisibility(pin, false, selected ? SlidingPanelLayout.PanelState.ANCHORED : null, true);
        }

        @Override
        public void onPinClicked(GroupClusterSlidingUpPanel panel, Pin pin) {
            Logger2.trace();
            if (!isAdded()) return;

            // Redraws the pin's marker first and only then hides the cluster panel, so the map
            // shows the tapped pin on its own.
            refreshPinMarker(pin);
            clusterPanel.hide();
        }

        @Override
        public void onShareClicked(GroupClusterSlidingUpPanel panel, final Pin pin) {
            Logger2.trace();
            if (!isAdded()) return;
            // Shows a share dialog on the fragment's root view; its callback sends the pin's share
            // link as plain text through an ACTION_SEND chooser, with the same string used as
            // subject and chooser title.
            new GroupFragmentListener(requireContext(), infoWindow, currentGroup, currentUser, pin, new GroupFragmentListener.ShareCallback() {
                @Override
                public void share() {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.point_share_link_title));
                    share.putExtra(Intent.EXTRA_TEXT, pin.getShareLink());

                    startActivity(Intent.createChooser(share, getString(R.string.point_share_link_title)));
                }
            }).show(getView());
        }

        @Override
        public void onDeleteClicked(GroupClusterSlidingUpPanel panel, final Pin pin) {
            Logger2.trace();
            if (!isAdded()) return;
            // Nothing is deleted until the user confirms; cancel only closes the dialog.
            new FNAlertDialog(requireContext())
                    .setTitleText(getString(R.string.alert_point_delete_title))
                    .setContentText(getString(R.string.alert_point_delete_message))
                    .setCancelText(getString(R.string.confirm_cancel))
                    .setConfirmText(getString(R.string.confirm_delete))
                    .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(FNAlertDialog sweetAlertDialog) {
                            // The dialog closes before the request is sent, so the result is
                            // reported only through the callback below.
                            sweetAlertDialog.dismissWithAnimation();
                            GroupSync.deletePin(pin, new GroupLink<Pin>() {
                                @Override
                                public void onComplete(ApiError error, Pin pointDrawing) {
                                    if (!isAdded()) return;
                                    if (error == null) {
                                        // Uses the pin returned by the server (pointDrawing), not
                                        // the captured pin, both to remove the marker and to
                                        // update the cluster panel.
                                        removePin(pointDrawing, true);
                                        clusterPanel.removePin(pointDrawing);
                                        // The media panel receives complete collections again
                                        // rather than a single removal; the use flags decide
                                        // whether the ordered lists or the map values are sent.
                                        mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList : drawingsById.values(), useRouteList ? routeList : routesById.values(), postsById.values(), membersById.values());
                                        chatPanel.updateData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById, postsById);

                                        if (!pinPanel.isHidden()) {
                                            // close the pin panel if it still shows the deleted pin
                                            Pin currentPin = pinPanel.getCurrentPin();
                                            // Equality, not identity, decides whether the open pin
                                            // panel is showing the deleted pin, so a different
                                            // object for the same pin also closes it.
                                            if (currentPin != null && currentPin.equals(pointDrawing)) {
                                                pinPanel.hide();
                                            }
                                        }
                                    } else {
                                        // On failure the maps and panels stay untouched and only
                                        // an error alert is shown.
                                        AlertUtils.showError(requireContext(), getString(R.string.msg_delete_group_pin_failed), error);
                                    }
                                }
                            });
                        }
                    }).show();
        }

        @Override
        public boolean isMemberSelected(long userId) {
            // Selection is delegated to groupMemberState, the same state that onPinSelected reads.
            return groupMemberState.isSelected(userId);
        }
    };

    /**
     * Chat panel events are handled by a separate class that receives this fragment.
     */
    private GroupBottomChatPanel.ChatListener chatListener = new ChatPanelListener(this);
    /**
     * Handles the post panel: opening attachments, editing and deleting posts, opening linked
     * items, and adding or removing comments.
     */
    private GroupPostSlidingUpPanel.PostPanelListener postListener = new GroupPostSlidingUpPanel.PostPanelListener() {
        @Override
        public void onPinAttachmentsRequested(GroupPostSlidingUpPanel panel, Pin pin, Attachment[] attachments, Attachment selected) {
            Logger2.trace();
            if (!isAdded()) return;
            ArrayList<MediaItem> items = new ArrayList<>();

            int currentPosition = -1;
            for (int i = 0; i < attachments.length; i++) {
                final Attachment meta = attachments[i];
                // The author is the pin's creator, looked up for every attachment; the name is
                // null when no User is found.
                User author = User.find(pin.getUserId().longValue());
                String name = author != null ? author.getName() : null;
                // Subtitle is the creation time plus a 1-based counter, so the second of three
                // attachments ends in "(2/3)".
                String subtitle = DateFormatter.format(meta.getCreatedTime(), "yyyy-MM-dd HH:mm") + " (" + (i + 1) + "/" + attachments.length + ")";
                items.add(new MediaItem(i, name, subtitle, pin.getTitle(), pin.getAddress(), meta, false));

                if (meta.equals(selected)) {
                    currentPosition = i;
                }
            }

            // Compares the pin's group with the current group, so the viewer can tell attachments
            // of pins from another group.
            boolean inCurrentGroup = pin.getGroupId().longValue() == currentGroup.getId();
            MediaViewer.open(currentPosition, currentGroup, inCurrentGroup, items.toArray(new MediaItem[]{}));
        }

        @Override
        public void onPostAttachmentsRequested(GroupPostSlidingUpPanel panel, long groupId, long userId, Attachment[] attachments, Attachment selected) {
            Logger2.trace();
            if (!isAdded()) return;
            ArrayList<MediaItem> items = new ArrayList<>();
            int currentPosition = -1;
            for (int i = 0; i < attachments.length; i++) {
                final Attachment meta = attachments[i];
                User author = User.find(userId);
                String name = author != null ? author.getName() : null;
                String subtitle = DateFormatter.format(meta.getCreatedTime(), "yyyy-MM-dd HH:mm") + " (" + (i + 1) + "/" + attachments.length + ")";
                items.add(new MediaItem(i, name, subtitle, null, null, meta, false));

                if (meta.equals(selected)) {
                    currentPosition = i;
                }
            }

            boolean inCurrentGroup = groupId == currentGroup.getId();
            MediaViewer.open(currentPosition, currentGroup, inCurrentGroup, items.toArray(new MediaItem[]{}));
        }

        @Override
        public void onPostEditRequested(GroupPostSlidingUpPanel panel, Post post) {
            Logger2.trace();
            if (!isAdded()) return;
            // The fragment itself is passed as host to the editor.
            PostEditor.open(GroupMapFragment.this, currentUser, currentGroup, post);
        }

        @Override
        public void onPostDeleteRequested(GroupPostSlidingUpPanel panel, final Post post) {
            Logger2.trace();
            if (!isAdded()) return;
            new FNAlertDialog(requireContext())
                    .setTitleText(getString(R.string.alert_post_delete_title))
                    .setContentText(getString(R.string.alert_post_delete_message))
                    .setCancelText(getString(R.string.confirm_cancel))
                    .setConfirmText(getString(R.string.confirm_delete))
                    .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(FNAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            // Same flow as pin deletion: confirm, request, then on success update
                            // the maps and panels and close the post panel if it still shows this
                            // post.
                            GroupLoader.deletePost(post, new GroupAlert<Post>() {
                                @Override
                                public void onComplete(ApiError error, Post result) {
                                    if (!isAdded()) return;
                                    if (error == null) {
                                        // removePost updates postsById before both panels read it
                                        // on the next lines.
                                        removePost(result);
                                        mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList : drawingsById.values(), useRouteList ? routeList : routesById.values(), postsById.values(), membersById.values());
                                        chatPanel.updateData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById, postsById);
                                        if (!postPanel.isHidden()) {
                                            // close the post panel if it still shows the deleted post
                                            Post currentPost = postPanel.getCurrentPost();
                                            if (currentPost != null && currentPost.equals(result)) {
                                                postPanel.hide();
                                            }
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
        public void onRouteAttachRequested(Post post, Route route) {
            // Opens the post view with the tapped route attached; the next two methods do the same
            // for a drawing and a pin.
            PostNavigator.open(currentUser, currentGroup, post, currentGroup, route);
        }

        @Override
        public void onDrawingAttachRequested(Post post, Drawing drawingObject) {
            PostNavigator.open(currentUser, currentGroup, post, currentGroup, drawingObject);
        }

        @Override
        public void onPinAttachRequested(Post post, Pin pin) {
            PostNavigator.open(currentUser, currentGroup, post, currentGroup, pin);
        }

        // Returns false when detached or when the comment is empty, so the panel knows nothing was
        // sent; true only means the request started, not that it succeeded.
        @Override
        public boolean onCommentSubmitted(GroupPostSlidingUpPanel panel, Post post, String comment) {
            Logger2.trace();
            if (!isAdded() || comment.length() == 0) {
                return false;
            }

            GroupLoader.addComment(post, comment, new ChatLoader<Post>() {
                @Override
                public void onComplete(ApiError error, Post result, PostComment postComment) {
                    Logger2.trace();
                    if (!isAdded()) return;
                    if (error == null) {
                        // The panel is refreshed with the post returned by the server, which now
                        // includes the new comment.
                        postPanel.setPost(result, membersById.values());

                        // notify the group about the new comment
                        GroupMember member = membersById.get(postComment.getUserId());
                        String message = (member != null ? member.getName() : "") + " 在貼文創建一個新的評論 [" + result.getTitle() + "]";
                        // Builds the message from the commenter's name and the post title, then
                        // sends it to the current group on behalf of the comment's author.
                        sendNotification(currentGroup.getId(), postComment.getUserId(), message);
                    } else {
                        AlertUtils.showError(requireContext(), getString(R.string.msg_add_group_pin_comment_failed), error);
                    }
                }
            });
            return true;
        }

        @Override
        public void onCommentDeleteRequested(GroupPostSlidingUpPanel panel, Post post, PostComment comment) {
            // Deletes without a confirm dialog; on success the panel redraws the returned post,
            // and the user is told the result either way.
            GroupLoader.deleteComment(post, comment, new OnShapeSaved<Post, PostComment>() {
                @Override
                public void onComplete(ApiError apiError, Post post, PostComment comment) {
                    if (!isAdded()) return;
                    if (apiError == null) {
                        postPanel.setPost(post, membersById.values());
                        AlertUtils.showMessage(requireContext(), getString(R.string.delete_comment_title), getString(R.string.msg_delete_comment_successfully));
                    } else {
                        AlertUtils.showError(requireContext(), getString(R.string.msg_delete_comment_failed), apiError);
                    }
                }
            });
        }

        @Override
        public void onPostDetailRequested(Post post) {
            PostNavigator.open(currentUser, currentGroup, post, currentGroup);
        }
    };

    /**
     * Dispatches every toolbar and map button by view id; ids not listed here are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger2.trace();
            int id = v.getId();
            if (id == R.id.fl_position) {
                // The position button needs both a member entry and a marker for the current user;
                // without either, the tap does nothing.
                long userId = currentUser.getId();
                GroupMember groupMember = membersById.get(userId);
                ClusterMember marker = groupMember != null ? groupMarkersById.get(userId) : null;
                if (marker == null) return;

                // A second tap while the map is already centred on the user switches north-up mode
                // on or off; otherwise the first tap focuses the user's marker.
                if (groupMemberState.isCentered(userId)) {
                    setNorthUp(!isNorthUp());
                } else {
                    showMemberInfo(groupMember, true, false);
                }
            } else if (id == R.id.fl_more) {
                // The chat panel collapses before the media panel opens, so the two panels do not
                // overlap.
                chatPanel.collapse();
                mediaPanel.showPanel();
            } else if (id == R.id.fl_search_loc) {
                // The action bar is refreshed after the search view is shown, so it reflects the
                // new visible state.
                locationSearchView.setVisibility(View.VISIBLE);
                refreshActionBar();
            } else if (id == R.id.fl_show_all_member) {
                zoomToMembers();
            } else if (id == R.id.fl_map_switch) {
                toggleMapType();
            } else if (id == R.id.txt_sned_loc) {
                showSendLocationDialog();
            } else if (id == R.id.view_emergency_call) {
                showCallOwnerDialog();
            } else if (id == R.id.img_bulletin_board) {
                // After un-minimizing the board and hiding the bottom bar, the rest is posted to
                // the board view's queue and runs on the UI thread after the current event; both
                // pending flags are cleared and all panels closed before the bulletins are shown.
                if (bulletinMap.size() > 0) {
                    actionBarHelper.setMinimize(false);
                    bottomBar.setVisibility(View.GONE);
                    actionBarHelper.post(new Runnable() {
                        @Override
                        public void run() {
                            clusterPanelPending = false;
                            mediaPanelPending = false;
                            closeAllPanels();
                            alertHandler.showBulletins(bulletinMap.values());
                        }
                    });
                }
            } else if (id == R.id.fl_check_in) {
                showMemberSelector();
            } else if (id == R.id.fl_audio_guide) { // for Route audio guide
                showRouteSelector();
            } else if (id == R.id.fl_chat) {
                // Owners and administrators get the owner menu when the chat is not already
                // showing; everyone else, and any tap while the chat is open, opens the chat and
                // clears the new-message indicator and badge.
                GroupRole role = currentGroup.getRole();
                if (!chatPanel.isChatShowing() && (role == GroupRole.OWNER || role == GroupRole.ADMINISTRATOR)) {
                    chatPanel.showOwnerMenu();
                    refreshActionBar();
                } else {
                    chatPanel.showChat();
                    chatPanel.setNewMsgIndicator(false);
                    chatBadge.setVisibility(View.GONE);
                }
            } else if (id == R.id.fl_auto_tracking) {
                // Once tracking has started, the auto-tracking button is hidden.
                startTracking();
                autoTrackingLayout.setVisibility(View.GONE);
            } else if (id == R.id.fl_create) { // pin or drawing menu
                // Overlays, map state and panels are cleared before the pin or drawing menu opens;
                // the cast picks the LatLng overload, and null means no preset location.
                clearRouteOverlay();
                clearMapState();
                closeAllPanels();
                showPinMenu((LatLng) null);
            }
        }
    };

    /**
     * Handles taps in the member list panel.
     */
    private GroupMemberPanel.OnMemberClickListener groupActionPanelListener = new GroupMemberPanel.OnMemberClickListener() {
        @Override
        public void onMemberClick(GroupMemberPanel panel, GroupMember member) {
            Logger2.trace();
            // only members shown on the map can be focused
            ClusterMember marker = groupMarkersById.get(member.getId());
            // Members without a marker are ignored and the panel stays open; otherwise the panel
            // closes before the map focuses on the member.
            if (marker != null) {
                groupActionPanel.dismiss();
                showMemberInfo(member, true, false);
            }
        }
    };

}
