package com.alrivel.doweing.fragment.group;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.CameraPosition;
import com.zenlavik.fnmapkit.model.LatLng;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.core.CoreManager;
import com.alrivel.doweing.data.DataCache;
import com.alrivel.doweing.data.DataManager;
import com.alrivel.doweing.fragment.group.cluster.ClusterMarker;
import com.alrivel.doweing.fragment.group.item.PinItem;
import com.alrivel.doweing.fragment.group.item.PinItemAdapter;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.GroupHeaderView;
import com.alrivel.doweing.fragment.group.view.GroupViewCache;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Attachment2;
import com.alrivel.doweing.model.Attachment3;
import com.alrivel.doweing.model.AudioAttachment;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupRepository;
import com.alrivel.doweing.model.Member;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.RouteCallback;
import com.alrivel.doweing.model.callback.UploadCallback;
import com.alrivel.doweing.model.ContentType;
import com.alrivel.doweing.model.PinType;
import com.alrivel.doweing.ui.BaseFragment;
import com.alrivel.doweing.ui.FragmentNavigator;
import com.alrivel.doweing.ui.album.FilterDialog;
import com.alrivel.doweing.ui.album.ListItem;
import com.alrivel.doweing.pin.editor.PinEditorFragment;
import com.alrivel.doweing.groupmap.PostEditor;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.util.PreferenceHelper;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.BadgeView;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.FNCropTextView;
import com.alrivel.doweing.widget.FNUnreadImageView;
import com.alrivel.doweing.widget.ScreenScaler;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import tw.com.px.gx2.R;

/**
 * Group map screen: holds the group's pins, drawings, routes, posts, chats and members in id maps,
 * draws markers on the map, and feeds the media and chat panels from these maps.
 */
public class GroupMapFragment extends BaseFragment {
    static final String TAG = GroupMapFragment.class.getSimpleName();

    BadgeView actionSheet;
    private ScreenScaler alertDialog;

    User currentUser;
    Group2 currentGroup;
    private View contentView;
    private boolean isFromInvite;
    private boolean isFromLink;
    private Long pendingPinId = null;
    private Long memberIdArg = null;
    private Long mediaIdArg = null;
    private Long noteIdArg = null;

    private boolean isNewRoute;
    private CreateRouteView createRouteView;
    private FNMapView mapView;
    private RelativeLayout bottomLayout;
    private FrameLayout audioGuideLayout;

    private FNMapView mapView2;

    private ImageView iconImageView;
    private FrameLayout topOverlayLayout;
    private FrameLayout sideOverlayLayout;
    private FrameLayout chatLayout2;
    private FNUnreadImageView unreadImageView;
    private GroupPopup groupPopup;
    private GroupListController groupListController;
    DrawerView drawerView;
    private GroupHeaderView groupHeaderView;
    private PinItemAdapter pinItemAdapter;
    private Post selectedPost;
    private Post lastPost;
    private RelativeLayout topLayout;
    private RelativeLayout mainLayout;
    MapController mapController;
    FNCropTextView chatBadge;
    private GroupRepository groupRepository = GroupRepository.getInstance();
    private DataManager dataManager = DataManager.getInstance();
    private LocationTracker locationTracker = LocationTracker.getInstance();
    PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
    private DataCache dataCache = DataCache.getInstance();
    private GroupViewCache groupViewCache = GroupViewCache.getInstance();
    CoreManager coreManager = CoreManager.getInstance();
    /**
     * Keyed by id; the media and chat panels are always filled from these maps' current values.
     */
    HashMap<Long, Member> memberMap = new HashMap<>();
    HashMap<Long, Pin> pinsById = new HashMap<>();
    HashMap<Long, Chat> chatMap = new HashMap<>();
    HashMap<Long, Drawing> drawingMap = new HashMap<>();
    HashMap<Long, Route> routesById = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();
    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList2 = new ArrayList<>();
    private HashMap<Long, ClusterMarker> clusterMarkers = new HashMap<>();
    private ArrayList<PinItem> groupMemberItems = new ArrayList<>();
    private ArrayList<PinItem> drawingList = new ArrayList<>();
    /**
     * Set back to 1 after a route is created.
     */
    int displayMode = 1;
    boolean useRouteList = false;
    boolean useDrawingList = false;


    /**
     * One queued upload for sendPendingMedia; flag gates whether the item is sent, and caption is
     * read as the file path.
     */
    private static class PendingMedia {
        final boolean flag;
        final Attachment item;
        String caption;

        PendingMedia(boolean flag, Attachment item) {
            this.flag = flag;
            this.item = item;
        }
    }

    GroupMediaSlidingUpPanel mediaPanel;
    GroupBottomChatPanel chatPanel;

    private void createRoute(String caption, Integer accessibility, String description, LatLng[] points) {
        PostSender.createRoute(currentGroup, caption, null, accessibility, description, points, new RouteCallback<Group2>() {
            @Override
            public void onComplete(ApiError err, Group2 group, Route route) {
                Logger2.trace();

                // The callback may arrive after the fragment is detached; requireContext and
                // getString would then throw, so nothing is updated.
                if (!isAdded())
                    return;

                if (err == null) {
                    updateRoute(route, true, true);

                    // Drawings and routes come from the lists instead of the maps when
                    // useDrawingList or useRouteList is set.
                    mediaPanel.setData(currentUser,
                            pinsById.values(),
                            (useDrawingList ? drawingList2 : drawingMap.values()),
                            (useRouteList ? routeList : routesById.values()),
                            postsById.values(),
                            memberMap.values());

                    chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);

                    createRouteView.clear();

                    // Only pins without a cluster marker get one, so pins already shown are not
                    // added twice; pins with no location are skipped.
                    for (Pin p : pinsById.values()) {
                        if (!clusterMarkers.containsKey(p.getId())) {
                            LatLng latLng = p.getLocation();
                            if (latLng != null) {
                                addPinMarker(p, latLng, false);
                            }
                        }
                    }
                    updateTrackClusters();

                    // Leaves route creation and returns to the default mode before the action bar
                    // is redrawn.
                    displayMode = 1;
                    updateActionBar();

                    dismissRouteDialog();

                    AlertUtils.showInfo(requireContext(), getString(R.string.title_create_route), getString(R.string.msg_create_route_success));
                } else {
                    dismissRouteDialog();
                    AlertUtils.showError(requireContext(), getString(R.string.msg_create_route_failed), err);
                }
            }
        });
    }

    private void addPendingPhotos(ArrayList<PinItem> photos) {
        // New photos go to the front of the list, ahead of existing entries.
        drawingList.addAll(0, photos);

        // The layout is animated in only when it is not already visible and there is at least one
        // entry.
        if (!(audioGuideLayout.getVisibility() == View.VISIBLE) && drawingList.size() > 0) {
            showWithAnimation(audioGuideLayout);
        }
    }

    /**
     * Uploads run one at a time: each success callback starts the next index, so only one request
     * is in flight. The progress shown is mapped into the 90–100 range, e.g. total 4 with
     * completedCount 1 gives (2 / 4) * 10 + 90 = 95.
     */
    private void sendPendingMedia(final ArrayList<PendingMedia> uploads, final int index, final int completedCount, final int total) {
        Logger2.trace();

        // An empty list only closes the loading dialog; index is never read.
        if (uploads.size() == 0) {
            hideLoadingDialog();
            return;
        }

        PendingMedia upload = uploads.get(index);

        Group2 group = currentGroup;
        Boolean isShout = false;

        ContentType type;
        String filePath;

        UploadCallback<Group2> callback;
        Attachment item = upload.item;
        if (item instanceof Attachment2) {
            // With flag false, nothing is sent for this item and no later item in the list is
            // started.
            if (!upload.flag)
                return;

            type = ContentType.VIDEO_SEND;
            // The caption field carries the file path handed to sendMedia.
            filePath = upload.caption;

            callback = new UploadCallback<Group2>() {
                @Override
                public void onComplete(ApiError err, Group2 group, Chat msg) {
                    Logger2.trace();

                    if (!isAdded())
                        return;

                    if (err == null) {
                        if (index < uploads.size() - 1) {
                            // Progress is updated only when a further item follows; after the last
                            // item the dialog is hidden instead.
                            setProgress((int) ((completedCount + 1.0f) / total * 10 + 90));
                            sendPendingMedia(uploads, index + 1, completedCount + 1, total);
                        } else {
                            hideLoadingDialog();
                        }
                    } else {
                        hideLoadingDialog();
                        AlertUtils.showError(requireContext(), getString(R.string.msg_edit_group_pin_failed), err);
                    }
                }
            };
        } else if (item instanceof Attachment3) {
            if (!upload.flag)
                return;

            type = ContentType.PICTURE_SEND;
            filePath = upload.caption;

            callback = new UploadCallback<Group2>() {
                @Override
                public void onComplete(ApiError err, Group2 group, Chat chat) {
                    Logger2.trace();

                    if (!isAdded())
                        return;

                    if (err == null) {
                        if (index < uploads.size() - 1) {
                            setProgress((int) ((completedCount + 1.0f) / total * 10 + 90));
                            sendPendingMedia(uploads, index + 1, completedCount + 1, total);
                        } else {
                            hideLoadingDialog();
                        }

                        // The bulletin is removed after the next upload has already been started,
                        // so chat refresh and the upload chain overlap.
                        removeBulletin(chat, true);

                        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);
                        chatPanel.setNewMsgIndicator(true);
                        chatBadge.setVisibility(View.VISIBLE);
                    } else {
                        hideLoadingDialog();
                        AlertUtils.showError(requireContext(), getString(R.string.msg_create_group_pin_failed), err);
                    }
                }
            };
        } else {
            // Only an AudioAttachment reaches this branch; any other Attachment type returns
            // without sending.
            if (!(item instanceof AudioAttachment) || !upload.flag)
                return;

            type = ContentType.AUDIO_SEND;
            filePath = upload.caption;

            callback = new UploadCallback<Group2>() {
                @Override
                public void onComplete(ApiError err, Group2 group, Chat chat) {
                    Logger2.trace();

                    if (!isAdded())
                        return;

                    if (err == null) {
                        if (index < uploads.size() - 1) {
                            setProgress((int) ((completedCount + 1.0f) / total * 10 + 90));
                            sendPendingMedia(uploads, index + 1, completedCount + 1, total);
                        } else {
                            hideLoadingDialog();
                        }

                        removeBulletin(chat, true);

                        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);
                        chatPanel.setNewMsgIndicator(true);
                        chatBadge.setVisibility(View.VISIBLE);
                    } else {
                        hideLoadingDialog();
                        AlertUtils.showError(requireContext(), getString(R.string.msg_create_group_pin_failed), err);
                    }
                }
            };
        }

        PostSender.sendMedia(group, isShout, type, null, filePath, callback);
    }

    /**
     * Re-registers the load callbacks for the current group and clears the map data of every other group.
     */
    private void refreshPins(Collection<Group2> allChannels) {
        for (Group2 group : allChannels) {
            // Null entries are skipped. currentGroup must be non-null here, since isSameGroup is
            // called on it.
            if (group != null && currentGroup.isSameGroup(group)) {
                // Each load is cancelled and then started again for the same callback, so the
                // current group reloads from the start.
                PostSender.cancelLoad(group, null, pinLoadCallback);
                PostSender.cancelLoad(group, null, trackListLoadCallback);
                PostSender.cancelLoad(group, null, mediaLoadCallback);
                PostSender.cancelLoad(group, null, postLoadCallback);

                PostSender.startLoad(group, null, pinLoadCallback);
                PostSender.startLoad(group, null, trackListLoadCallback);
                PostSender.startLoad(group, null, mediaLoadCallback);
                PostSender.startLoad(group, null, postLoadCallback);
                continue;
            }
            if (group != null && !currentGroup.isSameGroup(group)) {
                removeChannelPins(group);

                removeGroupDrawings(group);
                removeChannelRoutes(group);
                removeChannelPosts(group);
            }
        }
    }

    private void openPhotosAlbum(Collection<Chat> chats, final Chat chat) {
        Logger2.trace();

        Logger2.Session logger = Logger2.getInstance();

        //去抓取所有已接收到的圖片
        ArrayList<Chat> chatList = new ArrayList<>(chats);

        ArrayList<ListItem> groupChatPhotoItems = new ArrayList<>();

        // Newest first; equal times keep their relative order because Collections.sort is stable.
        Collections.sort(chatList, new Comparator<Chat>() {
            @Override
            public int compare(Chat lhs, Chat rhs) {
                return Long.compare(rhs.getTime(), lhs.getTime());
            }
        });

        // Stays -1 when the given chat is not a picture in the list, so the dialog opens with no
        // preselected item.
        int selectedIndex = -1;
        int index = 0;

        // index counts only picture chats, so selectedIndex matches the position in
        // groupChatPhotoItems rather than in chatList.
        for (Chat item : chatList) {
            if (item.getType() == ContentType.PICTURE_SEND) {
                //將圖片的發訊者姓名、時間顯示出來
                String title = memberMap.get(item.getSenderId()).getName();
                String desc = DateFormatter.format(item.getTime(), "yyyy-MM-dd HH:mm");
                ListItem photoItem = new ListItem(index, title, desc, null, null, item.getPicture(), false);
                groupChatPhotoItems.add(photoItem);

                if (item.equals(chat)) {
                    selectedIndex = index;
                }

                index++;
            }
        }

        FilterDialog.show(selectedIndex, null, false,
                groupChatPhotoItems.toArray(new ListItem[0]));

        logger.log(TAG, "openChatPhotosAlbum");
    }

    /**
     * Fields are assigned directly on the new instance before it is shown; nothing here goes
     * through fragment arguments.
     */
    public static void open(boolean animated, User currentUser, Group2 currentGroup,
                            boolean isFromInvite, boolean isFromLink, Long pendingPinId, Long memberIdArg, Long mediaIdArg, Long noteIdArg) {

        GroupMapFragment fragment = new GroupMapFragment();
        fragment.currentUser = currentUser;
        fragment.currentGroup = currentGroup;
        fragment.isFromInvite = isFromInvite;
        fragment.isFromLink = isFromLink;
        fragment.pendingPinId = pendingPinId;
        fragment.memberIdArg = memberIdArg;
        fragment.mediaIdArg = mediaIdArg;
        fragment.noteIdArg = noteIdArg;
        // True only when the fragment is opened plainly: no invite or link flag and none of the
        // pin, member, media or note ids given.
        fragment.isNewRoute =
                !isFromInvite
                        && !isFromLink
                        && pendingPinId == null
                        && memberIdArg == null
                        && mediaIdArg == null
                        && noteIdArg == null;
        FragmentNavigator.getInstance().show(fragment, animated);
    }

    /**
     * Defaults to off-screen when there is no controller or the projection returns no point.
     */
    private boolean isOffScreen(LatLng latLng) {
        int[] locationOfViewAsViewMapView = new int[2];
        mapView.getLocationOnScreen(locationOfViewAsViewMapView);

        boolean offScreenX = true;
        boolean offScreenY = true;

        if (null != mapController) {
            Point scp = mapController.getProjection().toScreen(latLng);
            if (null != scp) {
                offScreenX = scp.x < 0 || scp.x > mapView.getWidth();
                // The vertical test shifts the projected y by the map view's on-screen top offset,
                // while the horizontal test uses the raw x.
                offScreenY = scp.y + locationOfViewAsViewMapView[1] < 0 || scp.y - locationOfViewAsViewMapView[1] > mapView.getHeight();
            }
        }

        return offScreenX || offScreenY;
    }

    private void removePendingPhoto(long id) {
        PinItem target = null;
        // If several items share the id, the last one found is removed.
        for (PinItem item : groupMemberItems) {
            if (item.id == id)
                target = item;
        }
        if (target != null) {
            groupMemberItems.remove(target);
            // The chat layout is scaled down only once no unverified uploads remain.
            if (chatLayout2.getVisibility() == View.VISIBLE && !hasUnverifiedUploads()) {
                scaleDownView(chatLayout2);
            }
        }
    }

    private boolean isAnimating = false;

    private void showWithAnimation(final View view) {
        // A call made while another show animation runs is dropped, not queued; the view stays in
        // its current visibility.
        if (isAnimating || !isAdded()) return;

        Animation showAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_up_in);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
                // Visibility is set at animation start, so the view is hidden until the animation
                // actually begins.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(showAnimation);
    }

    private void showPinDialog(final LatLng latLng) {
        // A non-null contentView means the picker is already on screen; a second tap does not add
        // another copy.
        if (contentView != null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(requireContext());
        contentView = inflater.inflate(R.layout.dialog_select_pin_grid, null);
        contentView.setAlpha(0.9f);
        // Scaled before the view is added to bottomLayout and before its children are wired up.
        alertDialog.scaleDown(contentView);

        LinearLayout layout1 = contentView.findViewById(R.id.ll_normal_point);
        LinearLayout layout2 = contentView.findViewById(R.id.ll_check_in_point);
        LinearLayout layout3 = contentView.findViewById(R.id.ll_audio_guide);
        LinearLayout layout4 = contentView.findViewById(R.id.ll_speed_cam);
        LinearLayout layout5 = contentView.findViewById(R.id.ll_drawing);
        LinearLayout layout6 = contentView.findViewById(R.id.ll_route);
        LinearLayout layout7 = contentView.findViewById(R.id.ll_post);
        LinearLayout layout8 = contentView.findViewById(R.id.ll_tracking);

        final CameraPosition position;

        int width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // The picker takes a quarter of the screen height, e.g. 1920 px tall gives 480 px.
        int height = requireContext().getResources().getDisplayMetrics().heightPixels / 4;
        RelativeLayout.LayoutParams contentViewLayoutParams = new RelativeLayout.LayoutParams(width, height);
        contentViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.addView(contentView, contentViewLayoutParams);

        // The camera is captured once, when the picker opens; the given latLng replaces its
        // target. Every editor opened from here gets this same position, or null when there is no
        // map controller.
        if (mapController != null) {
            CameraPosition.CameraPositionBuilder builder = new CameraPosition.CameraPositionBuilder(mapController.getCamera());
            if (latLng != null) {
                builder.setTarget(latLng);
            }
            position = builder.build();
        } else {
            position = null;
        }

        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();

                // The overlay is reset before the editor opens, so the picker is gone when the
                // editor appears.
                resetOverlay();

                PinEditorFragment.open(currentGroup, position, PinType.NORMAL);
            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();
                resetOverlay();

                PinEditorFragment.open(currentGroup, position, PinType.CHECK_IN);
            }
        });
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();
                PinEditorFragment.open(currentGroup, position, PinType.AUDIO_GUIDE);
                resetOverlay();
            }
        });
        layout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();
                resetOverlay();

                PinEditorFragment.open(currentGroup, position, PinType.SPEED_CAM);
            }
        });
        layout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();
                resetOverlay();
                enterRouteMode();
            }
        });
        layout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();

                resetOverlay();
                enterDrawMode();
            }
        });
        layout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();

                resetOverlay();

                PostEditor.open(GroupMapFragment.this, currentUser, currentGroup);
            }
        });
        layout8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();
                resetOverlay();
                enterTrackingMode();
            }
        });
    }

}
