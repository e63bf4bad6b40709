package com.alrivel.doweing.fragment.group;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.geometry.LatLng;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.bulletin.BulletinAdapter;
import com.alrivel.doweing.actionbar.BulletinBoardBar;
import com.alrivel.doweing.base.media.FilterDialog;
import com.alrivel.doweing.base.media.ListItem;
import com.alrivel.doweing.groupmap.PostEditor;
import com.alrivel.doweing.base.post.PostViewer;
import com.alrivel.doweing.data.DataCache;
import com.alrivel.doweing.data.SettingsStore;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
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
import com.alrivel.doweing.model.GroupLoader;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.ChatLoader;
import com.alrivel.doweing.model.callback.GroupAlert;
import com.alrivel.doweing.model.callback.OnShapeSaved;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.voice.GroupFileManager;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;
import com.alrivel.doweing.widget.FNCropTextView;
import java.util.ArrayList;
import java.util.HashMap;

import tw.com.px.gx2.R;

/**
 * Group map screen that keeps the group's members, pins, chats, drawings, routes and posts in
 * memory and wires them to the map and its sliding panels.
 */
public class GroupMapFragment extends BaseFragment {

    private RealtimeManager dataManager = RealtimeManager.getInstance();
    private SettingsStore accountManager = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader dispatcher = ImageLoader.getInstance();
    private DataCache cacheManager = DataCache.getInstance();
    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();
    GroupFileManager analyticsTracker = GroupFileManager.getInstance();

    User currentUser;
    Group2 currentGroup;

    //private view
    private ActionBarHelper memberPanel;

    private BulletinBoardBar bulletinBoardPanel;
    private GroupCardView infoDialog;
    private GroupLocationSearchView locationSearchView;
    private CreateRouteView createRouteView;
    private boolean isNewRoute;
    private boolean clusterExpanded;
    GroupBottomChatPanel chatPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    DrawerView drawerView;
    private GroupPostSlidingUpPanel postPanel;
    private GroupPinSlidingUpPanel pinPanel;
    private FrameLayout autoTrackingContainer;
    FNCropTextView chatBadge;
    private FrameLayout bottomFrame;
    private RelativeLayout bottomLayout2;
    private FrameLayout bottomFrame2;
    private FrameLayout chatLayout2;
    private FrameLayout audioGuideContainer;

    // field
    private PinManager markerManager;
    private GroupPageController clusterPresenter;
    private BulletinAdapter bulletinAdapter;
    FeatureSelection cameraAdapter;

    /**
     * All maps are keyed by the entity id.
     */
    HashMap<Long, GroupMember> memberMap = new HashMap<>();
    HashMap<Long, Pin> pinsById = new HashMap<>();
    HashMap<Long, Chat> chatMap = new HashMap<>();
    private HashMap<Long, Chat> bulletinById = new HashMap<>();
    HashMap<Long, Drawing> drawingMap = new HashMap<>();
    HashMap<Long, Route> routesById = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();

    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList2 = new ArrayList<>();
    private ArrayList<Attachment> chatList = new ArrayList<>();
    private HashMap<Long, Group2> channelsById = new HashMap<>();
    private HashMap<Long, ClusterMember> pinMarkers = new HashMap<>();

    // whether the route and drawing lists are used instead of the maps
    boolean useRouteList = false;
    boolean useDrawingList = false;

    // view
    private RelativeLayout topLayout;
    private FrameLayout autoTrackingFrame;

    //map
    private FNMapView mapView2;

    /**
     * Handles post panel actions: viewing images, opening posts and their shapes, editing or
     * deleting posts, and adding or removing comments.
     */
    private GroupPostSlidingUpPanel.PostPanelListener postPanelListener = new GroupPostSlidingUpPanel.PostPanelListener() {
        @Override
        public void onPostImageClick(GroupPostSlidingUpPanel panel, long groupId, long userId, Attachment[] attachments, Attachment selected) {
            Logger2.trace();

            // Panel callbacks can arrive after the fragment is detached, when requireContext() and
            // getString() would throw IllegalStateException, so each handler returns early unless
            // isAdded().
            if (!isAdded()) {
                return;
            }

            ArrayList<ListItem> list = new ArrayList<>();

            // Stays -1 when selected is not among the attachments; FilterDialog.show then receives
            // -1 unchanged.
            int position = -1;

            for (int i = 0; i < attachments.length; i++) {
                Attachment attachment = attachments[i];

                // The creator is the same on every pass; if User.find returns null, the item gets
                // a null name.
                User creator = User.find(userId);

                String name = creator != null ? creator.getName() : null;
                // The suffix numbers the attachment from 1, e.g. the third of five attachments
                // gets " (3/5)".
                String date = DateFormatter.format(attachment.getCreatedAt(), "yyyy-MM-dd HH:mm") + " (" + (i + 1) + "/" + attachments.length + ")";

                ListItem item = new ListItem(i, name, date, null, null, attachment, false);
                list.add(item);

                if (attachment.equals(selected)) {
                    position = i;
                }
            }

            // The third argument is true only when the post belongs to the group this fragment
            // shows.
            FilterDialog.show(position, currentGroup, groupId == currentGroup.getId(), list.toArray(new ListItem[0]));
        }

        @Override
        public void onEditPost(GroupPostSlidingUpPanel panel, Post post) {
            Logger2.trace();

            if (!isAdded()) {
                return;
            }

            PostEditor.show(GroupMapFragment.this, currentUser, currentGroup, post);
        }

        @Override
        public void onPinImageClick(GroupPostSlidingUpPanel panel, Pin pin, Attachment[] attachments, Attachment selected) {
            Logger2.trace();

            if (!isAdded()) {
                return;
            }

            ArrayList<ListItem> list = new ArrayList<>();

            int position = -1;

            // Builds one viewer item per pin attachment; every item carries the pin's title and
            // description.
            for (int i = 0; i < attachments.length; i++) {
                Attachment attachment = attachments[i];

                User creator = User.find(pin.getUserId().longValue());

                String name = creator != null ? creator.getName() : null;
                String date = DateFormatter.format(attachment.getCreatedAt(), "yyyy-MM-dd HH:mm") + " (" + (i + 1) + "/" + attachments.length + ")";

                ListItem item = new ListItem(i, name, date, pin.getTitle(), pin.getDescription(), attachment, false);
                list.add(item);

                if (attachment.equals(selected)) {
                    position = i;
                }
            }

            // The third argument is true only when the pin belongs to the group this fragment
            // shows.
            FilterDialog.show(position, currentGroup, pin.getGroupId().longValue() == currentGroup.getId(), list.toArray(new ListItem[0]));
        }

        @Override
        public void onPostClick(Post post) {
            // Posts from other groups are resolved through channelsById; when that group is not
            // known, nothing opens. longValue() makes this a numeric comparison rather than a
            // comparison of Long references.
            Group2 group = post.getGroupId().longValue() == currentGroup.getId() ?
                    currentGroup : channelsById.get(post.getGroupId());

            if (group != null) {
                PostViewer.show(currentUser, currentGroup, post, group);
            }
        }

        @Override
        public void onPostRouteClick(Post post, Route route) {
            Group2 group = post.getGroupId().longValue() == currentGroup.getId() ?
                    currentGroup : channelsById.get(post.getGroupId());

            if (group != null) {
                PostViewer.show(currentUser, currentGroup, post, group, route);
            }
        }

        @Override
        public void onPostDrawingClick(Post post, Drawing drawing) {
            Group2 group = post.getGroupId().longValue() == currentGroup.getId() ?
                    currentGroup : channelsById.get(post.getGroupId());

            if (group != null) {
                PostViewer.show(currentUser, currentGroup, post, group, drawing);
            }
        }

        @Override
        public void onPostPinClick(Post post, Pin pin) {
            Group2 group = post.getGroupId().longValue() == currentGroup.getId() ?
                    currentGroup : channelsById.get(post.getGroupId());

            if (group != null) {
                PostViewer.show(currentUser, currentGroup, post, group, pin);
            }
        }

        @Override
        public void onDeletePost(GroupPostSlidingUpPanel panel, Post post) {
            Logger2.trace();

            if (!isAdded()) {
                return;
            }

            new FNAlertDialog(requireContext())
                    .setTitleText(getString(R.string.alert_post_delete_title))
                    .setContentText(getString(R.string.alert_post_delete_message))
                    .setCancelText(getString(R.string.confirm_cancel))
                    .setConfirmText(getString(R.string.confirm_delete))
                    .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(FNAlertDialog dialog) {
                            dialog.dismissWithAnimation();

                            // Local state and the panels are updated only after the server
                            // confirms the deletion. An error leaves everything unchanged and
                            // shows an alert.
                            GroupLoader.deletePost(post, new GroupAlert<Post>() {
                                @Override
                                public void onComplete(ApiError error, Post deletedPost) {
                                    // The delete request completes asynchronously and the fragment
                                    // may have been detached meanwhile, so isAdded() is checked
                                    // again before touching views or resources.
                                    if (!isAdded()) {
                                        return;
                                    }

                                    if (error == null) {
                                        removePost(deletedPost);

                                        // The flags pick either the ordered lists or the map
                                        // values, so the media panel receives the same source the
                                        // rest of the fragment uses.
                                        mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2 : drawingMap.values(), useRouteList ? routeList : routesById.values(), postsById.values(), memberMap.values());

                                        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);

                                        // The post panel closes only when it is visible and
                                        // showing the post that was just deleted; otherwise it
                                        // stays as it is.
                                        if (!postPanel.isHidden() && postPanel.getCurrentPost() != null && postPanel.getCurrentPost().equals(deletedPost)) {
                                            postPanel.hide();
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
        public boolean onAddComment(GroupPostSlidingUpPanel panel, Post post, String message) {
            Logger2.trace();

            // An empty message sends no request, and false is returned.
            if (!isAdded() || message.length() == 0) {
                return false;
            }

            GroupLoader.addComment(post, message, new ChatLoader<Post>() {
                @Override
                public void onComplete(ApiError error, Post post, PostComment comment) {
                    Logger2.trace();

                    // Checked again because the comment request completes later, possibly after
                    // the fragment is detached.
                    if (!isAdded()) {
                        return;
                    }

                    if (error == null) {
                        postPanel.refreshPost(post, memberMap.values());

                        User member = memberMap.get(comment.getUserId());

                        // If the commenter is missing from memberMap, the label starts with an
                        // empty name. It is followed by fixed text and the post title in brackets.
                        String sourceName = ((member != null) ? member.getName() : "") + " 在貼文創建一個新的評論 [" + post.getTitle() + "]";

                        startTrackingLoad(currentGroup.getId(), comment.getUserId(), sourceName);
                    } else {
                        AlertUtils.showError(requireContext(), getString(R.string.msg_add_group_pin_comment_failed), error);
                    }
                }
            });

            // True means the request was sent, not that it succeeded; failures are reported later
            // through the error alert.
            return true;
        }

        @Override
        public void onDeleteComment(GroupPostSlidingUpPanel panel, Post post, PostComment comment) {
            GroupLoader.deleteComment(post, comment, new OnShapeSaved<Post, PostComment>() {
                @Override
                public void onComplete(ApiError error, Post post, PostComment comment) {
                    if (!isAdded()) {
                        return;
                    }

                    // On success the post panel is refreshed with the post returned by the
                    // request, not the one passed to the handler.
                    if (error == null) {
                        postPanel.refreshPost(post, memberMap.values());

                        AlertUtils.showMessage(requireContext(), getString(R.string.delete_comment_title), getString(R.string.msg_delete_comment_successfully));
                    } else {
                        AlertUtils.showError(requireContext(), getString(R.string.msg_delete_comment_failed), error);
                    }
                }
            });
        }
    };

    /**
     * Dispatches by view id; clicks on ids not listed here are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger2.trace();

            int id = view.getId();

            // Needs both a member entry and a marker for the current user. A first tap focuses the
            // user; a tap while the user is already highlighted toggles compass mode instead.
            if (id == R.id.fl_position) {
                long userId = currentUser.getId();

                GroupMember member = memberMap.get(userId);

                if (member == null || pinMarkers.get(userId) == null) {
                    return;
                }

                if (cameraAdapter.isHighlighted(userId)) {
                    setCompassMode(!isCompassMode());
                } else {
                    focusMember(member, true, false);
                }
            } else if (id == R.id.fl_more) {
                chatPanel.dismiss();
                mediaPanel.open();
            } else if (id == R.id.fl_search_loc) {
                locationSearchView.setVisibility(View.VISIBLE);
                updateActionBar();
            } else if (id == R.id.fl_show_all_member) {
                zoomToGroupPins();
            } else if (id == R.id.fl_map_switch) {
                toggleMapType();
            } else if (id == R.id.img_bulletin_board) {
                // The board opens only when there is at least one bulletin. The reset runs through
                // post(), so it executes on the view's message queue after this click has been
                // handled.
                if (bulletinById.size() > 0) {
                    bulletinBoardPanel.setMinimize(false);
                    bottomLayout2.setVisibility(View.GONE);
                    bulletinBoardPanel.post(new Runnable() {
                        public void run() {
                            clusterExpanded = false;
                            isNewRoute = false;
                            collapseAllPanels();
                            bulletinAdapter.setChats(bulletinById.values());
                        }
                    });
                }
            } else if (id == R.id.fl_check_in) {
                showCheckInPicker();
            } else if (id == R.id.fl_audio_guide) {
                showPendingPinsList();
            } else if (id == R.id.fl_chat) {
                // Expanding the chat also clears the new-message indicator and hides the badge.
                // Collapsing refreshes the action bar instead.
                if (chatPanel.isCollapsed()) {
                    chatPanel.expand();
                    chatPanel.setNewMsgIndicator(false);
                    chatBadge.setVisibility(View.GONE);
                } else {
                    chatPanel.collapse();
                    updateActionBar();
                }
            } else if (id == R.id.fl_auto_tracking) {
                // The auto-tracking button is hidden once tracking mode has been entered.
                enterTrackingMode();
                autoTrackingContainer.setVisibility(View.GONE);
            } else if (id == R.id.fl_create) {
                // Any overlay, edit in progress and open panel are cleared before the pin dialog
                // opens. The dialog opens with no preset location.
                resetOverlay();
                clearEditing();
                collapseAllPanels();
                showPinDialog((LatLng) null);
            }
        }
    };

    /**
     * Listener for the member panel in the action bar.
     */
    private ActionBarHelper.ActionBarListener pinPanelListener = new ActionBarHelper.ActionBarListener() {
        @Override
        public void onMemberClick(ActionBarHelper panel, GroupMember model) {
            Logger2.trace();

            // Only members that have a marker on the map react to a click; for the others the
            // panel stays open.
            ClusterMember marker = pinMarkers.get(model.getId());

            if (marker != null) {
                memberPanel.dismiss();
                focusMember(model, true, false);
            }
        }
    };
}
