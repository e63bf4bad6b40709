package com.alrivel.doweing.fragment.group;

import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.bulletin.BulletinAdapter;
import com.alrivel.doweing.actionbar.BulletinBoardBar;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.view.CheckInPanel;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.manager.GroupFileManager;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.ContentType;
import com.alrivel.doweing.model.constants.ItemType;
import com.alrivel.doweing.model.PinType;
import com.alrivel.doweing.model.listener.RealtimeListener;
import com.alrivel.doweing.model.query.ObserverOptions;
import com.alrivel.doweing.storage.DataCache;
import com.alrivel.doweing.storage.SettingsStore;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.FNCropTextView;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Map screen for one group. It keeps id-keyed maps of members, pins, chats, bulletins, drawings,
 * routes and posts. The realtime listener below edits these maps and then pushes them into the
 * media, chat, pin, post and cluster panels.
 */
public class GroupMapFragment extends BaseFragment {

    static final String TAG = GroupMapFragment.class.getSimpleName();

    User currentUser;
    Group2 currentGroup;

    private RealtimeManager dataManager = RealtimeManager.getInstance();
    private SettingsStore accountManager = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader dispatcher = ImageLoader.getInstance();
    private DataCache cacheManager = DataCache.getInstance();
    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();

    private ImageView checkInIcon;

    private RelativeLayout bottomLayout2;
    FNCropTextView chatBadge;
    GroupBottomChatPanel chatPanel;
    private GroupPinSlidingUpPanel pinPanel;
    private GroupPostSlidingUpPanel postPanel;
    private BulletinBoardBar bulletinBoardPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    private GroupClusterSlidingUpPanel clusterPanel;

    GroupFileManager analyticsTracker = GroupFileManager.getInstance();

    HashMap<Long, GroupMember> memberMap = new HashMap<>();
    HashMap<Long, Pin> pinsById = new HashMap<>();
    HashMap<Long, Chat> chatMap = new HashMap<>();
    private HashMap<Long, Chat> bulletinById = new HashMap<>();
    HashMap<Long, Drawing> drawingMap = new HashMap<>();
    HashMap<Long, Route> routesById = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();
    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList2 = new ArrayList<>();

    private FrameLayout chatContainer;
    private FrameLayout bottomFrame;
    private GroupDialogView infoDialog;
    private GroupCardView checkInPanel;

    private ActionBarHelper memberPanel;

    private BulletinAdapter bulletinAdapter;

    // Last known location of each member, keyed by user id
    private HashMap<Long, MemberLocation> fadingStates = new HashMap<>();

    private GroupPageController clusterPresenter;

    private PinManager pinManager;

    private ArrayList<Pin> pinList;

    private Post currentRoute2;

    /**
     * Bit field of display modes, starting with only bit 0 set. Bulletin handling tests bits 1 to
     * 4 (mask 0x1e) to decide whether a new bulletin may expand the board.
     */
    int displayMode = 1;

    /**
     * When true, the ordered lists are passed to the media panel instead of the map values.
     */
    boolean useRouteList = false;
    boolean useDrawingList = false;

    /**
     * Every callback except onConnected returns early when the fragment is not added, so it never
     * touches panels or views that are not attached. onUserLocationUpdate still records the
     * location before that check.
     */
    private RealtimeListener dataListener = new RealtimeListener() {
        @Override
        public void onConnected() {
            // On every connect, members and all item kinds are requested again. Tracks and
            // clusters come from the same load call and differ only by the adhoc flag, which is
            // false for tracks and true for clusters. The other loads pass no options.
            PostSender.loadMembers(currentGroup, memberLoadCallback);

            ObserverOptions.ObserverOptionsBuilder adhocBuilder = new ObserverOptions.ObserverOptionsBuilder();
            adhocBuilder.setAdhoc(false);
            ObserverOptions optionsAdhoc = adhocBuilder.build();
            PostSender.load(currentGroup, optionsAdhoc, trackLoadCallback);

            ObserverOptions.ObserverOptionsBuilder builder = new ObserverOptions.ObserverOptionsBuilder();
            builder.setAdhoc(true);
            ObserverOptions options = builder.build();
            PostSender.load(currentGroup, options, clusterLoadCallback);

            PostSender.load(currentGroup, null, pinLoadCallback);
            PostSender.load(currentGroup, null, mediaLoadCallback);
            PostSender.load(currentGroup, null, trackListLoadCallback);
            PostSender.load(currentGroup, null, postLoadCallback);
        }

        @Override
        public void onUserOnline(long groupId, long userId) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (memberPanel.isShown())
                memberPanel.setMembers(currentGroup, memberMap.values());
            clusterPresenter.setMembers(memberMap.values());

            GroupMember member = memberMap.get(userId);

            if (member != null) {
                MemberLocation location = member.getLocation();
                if (location != null)
                    addMemberMarker(member, location, true);
            } else {
                // An unknown user triggers a member reload only when members have already been
                // loaded. Before the first load finishes, the load started in onConnected will
                // bring them in.
                if (memberMap.size() > 0)
                    PostSender.loadMembers(currentGroup, memberLoadCallback);
            }

            updateTitle();
        }

        @Override
        public void onUsersOnline(long groupId, long[] userIds) {
            Logger2.trace();
            if (!isAdded())
                return;

            Logger2.Timing timing = Logger2.startTiming();

            if (memberPanel.isShown())
                memberPanel.setMembers(currentGroup, memberMap.values());
            clusterPresenter.setMembers(memberMap.values());

            boolean needLoadMember = false;

            // Markers are added with the flag set to false for each user, and clusters are rebuilt
            // once after the loop instead of once per user. Any unknown user causes a single
            // member reload at the end.
            for (long userId : userIds) {
                GroupMember member = memberMap.get(userId);
                if (member != null) {
                    MemberLocation location = member.getLocation();
                    if (location != null)
                        addMemberMarker(member, location, false);
                } else
                    needLoadMember = true;
            }

            updateMemberClusters();

            // Same rule as for one user: reload only when the member map is not empty.
            if (needLoadMember && memberMap.size() > 0)
                PostSender.loadMembers(currentGroup, memberLoadCallback);

            updateTitle();

            timing.log(TAG, "onUsersOnlineInit: userSize: " + userIds.length);
        }

        @Override
        public void onUserOffline(long groupId, long userId) {

            Logger2.trace();
            if (!isAdded())
                return;

            // An offline user's last known location is forgotten, so it is not reused when the
            // user comes back online.
            fadingStates.remove(userId);

            if (memberPanel.isShown())
                memberPanel.setMembers(currentGroup, memberMap.values());
            clusterPresenter.setMembers(memberMap.values());

            GroupMember member = memberMap.get(userId);

            if (member != null)
                removeMemberMarker(member, true);

            updateTitle();
        }

        @Override
        public void onPinAdded(long groupId, Pin pin) {
            Logger2.trace();
            if (!isAdded())
                return;

            Logger2.trace();
            addPin(pin, true, true, true);

            // The media panel always gets the whole data set. The two flags choose whether
            // drawings and routes come from the ordered lists or from the map values. The same
            // full refresh follows every add, change or remove below.
            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );
        }

        @Override
        public void onPinChanged(long groupId, Pin pin) {

            Logger2.trace();
            if (!isAdded())
                return;

            Logger2.trace();
            // A changed pin is added again with its own visibility, so a pin that became hidden is
            // not drawn as visible.
            addPin(pin, pin.isVisible(), true, true);
            refreshPinInfo(pin);
            pinManager.updatePin(pin);

            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );

            // The open pin panel is refreshed only while shown. It may show a pin other than the
            // changed one; the panel receives the changed pin.
            if (!pinPanel.isHidden()) {
                pinPanel.refreshCommentList(pin, memberMap.values());
                pinPanel.refreshCheckInList(pin, memberMap.values());
            }
        }

        @Override
        public void onPinRemoved(long groupId, Pin pin) {

            Logger2.trace();
            if (!isAdded())
                return;

            removePin(pin, true);

            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );
        }

        @Override
        public void onChatReceived(long groupId, Chat chat) {

            Logger2.trace();
            if (!isAdded())
                return;

            if (chat.isBulletin()) {

                // Expand the bulletin board only when no other display mode bit (0x1e) is set
                boolean isExpand = (displayMode & 0x1e) == 0;

                // Keyed by chat id, so a repeated bulletin replaces the earlier entry instead of
                // adding a second one.
                bulletinById.put(chat.getId(), chat);

                updateBulletinBoard();

                // Expanding shows the board and hides the second bottom layout at the same time.
                if (isExpand) {
                    bulletinBoardPanel.setMinimize(false);
                    bulletinBoardPanel.setVisibility(View.VISIBLE);
                    bottomLayout2.setVisibility(View.GONE);
                }
            } else {
                // The user's own chats are not added here and do not raise the new-message badge.
                if (chat.getSenderId().longValue() != currentUser.getId()) {
                    ContentType contentType = chat.getContentType();
                    // Only text and sent picture, audio and video chats count as history items.
                    // All other content types are added with the flag false.
                    boolean isHistoryItem = contentType == ContentType.TEXT
                            || contentType == ContentType.PICTURE_SEND
                            || contentType == ContentType.AUDIO_SEND
                            || contentType == ContentType.VIDEO_SEND;
                    addChat(chat, isHistoryItem);

                    chatPanel.setData(
                            memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
                    );

                    chatPanel.setNewMsgIndicator(true);
                    chatBadge.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onChatChanged(long groupId, Chat chat) {

            Logger2.trace();
            if (!isAdded())
                return;

            if (chat.isBulletin()) {

                // The stored bulletin with this id is replaced by the changed one. Non-bulletin
                // chat changes are ignored.
                bulletinById.remove(chat.getId());
                bulletinById.put(chat.getId(), chat);

                updateBulletinBoard();
            }
        }

        @Override
        public void onChatRemoved(long groupId, Chat chat) {

            Logger2.trace();
            if (!isAdded())
                return;

            if (chat.isBulletin()) {

                bulletinById.remove(chat.getId());

                updateBulletinBoard();

                // When the last bulletin is gone, both the board and the second bottom layout are
                // hidden and the adapter is emptied.
                if (bulletinById.size() == 0) {
                    bulletinBoardPanel.setVisibility(View.GONE);
                    bottomLayout2.setVisibility(View.GONE);
                    bulletinAdapter.clear();
                }
            }
        }

        @Override
        public void onRouteUpdated(long groupId, Route route) {

            Logger2.trace();
            if (!isAdded())
                return;

            updateRoute(route, false, true);

            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );
        }

        @Override
        public void onRouteChanged(long groupId, Route route) {

            Logger2.trace();
            if (!isAdded())
                return;

            // Changed routes, like changed drawings, are removed and added again rather than
            // edited in place.
            removeRoute(route);
            updateRoute(route, false, true);

            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );
        }

        @Override
        public void onRouteRemoved(long groupId, Route route) {

            Logger2.trace();
            if (!isAdded())
                return;

            removeRoute(route);

            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );
        }

        @Override
        public void onDrawingAdded(long groupId, Drawing drawing) {
            Logger2.trace();
            if (!isAdded())
                return;

            addDrawing(drawing, false, true);

            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );
        }

        @Override
        public void onDrawingChanged(long groupId, Drawing drawing) {

            Logger2.trace();
            if (!isAdded())
                return;

            removeDrawing(drawing);
            addDrawing(drawing, false, true);

            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );
        }

        @Override
        public void onDrawingRemoved(long groupId, Drawing drawing) {

            Logger2.trace();
            if (!isAdded())
                return;

            removeDrawing(drawing);

            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );
        }

        @Override
        public void onPostAdded(long groupId, Post post) {

            Logger2.trace();
            if (!isAdded())
                return;

            addPost(post);

            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );
        }

        @Override
        public void onPostChanged(long groupId, Post post) {

            Logger2.trace();
            if (!isAdded())
                return;

            replacePost(post);

            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );

            if (!postPanel.isHidden()) {
                postPanel.refreshCommentList(post, memberMap.values());
                postPanel.refreshDetail(post, memberMap.values());
            }
        }

        @Override
        public void onPostRemoved(long groupId, Post post) {

            Logger2.trace();
            if (!isAdded())
                return;

            removePost(post);
            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );
        }

        @Override
        public void onCommentReceived(long groupId, PostComment comment) {
            Logger2.trace();
            if (!isAdded())
                return;

            // The comment count is raised only on a pin or post already held in the maps. Comments
            // for unknown ids and for other item types are dropped.
            if (comment.getItemType() == ItemType.POINT) {
                Pin pin = pinsById.get(comment.getItemId());
                if (pin != null) {
                    pin.increaseCommentCount();
                    Logger2.trace();
                    mediaPanel.setData(
                            currentUser,
                            pinsById.values(),
                            useDrawingList ? drawingList2 : drawingMap.values(),
                            useRouteList ? routeList : routesById.values(),
                            postsById.values(),
                            memberMap.values()
                    );
                    chatPanel.setData(
                            memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
                    );

                    if (!pinPanel.isHidden()) {
                        pinPanel.refreshCommentList(pin, memberMap.values());
                        pinPanel.refreshDetail(pin);
                        pinPanel.refreshCheckInList(pin, memberMap.values());
                    }

                    // The check-in sheet is refreshed only for check-in pins and only while the
                    // sheet is showing.
                    if (pin.getType() == PinType.CHECK_IN
                            && isRouteSheetShowing())
                        ((CheckInPanel) checkInPanel).refreshCheckIns();

                    // The info dialog is refreshed only when it is showing this same pin, matched
                    // by id.
                    if (infoDialog != null
                            && infoDialog.isShowing()
                            && infoDialog.getPin() != null
                            && infoDialog.getPin().getId() == pin.getId())
                        infoDialog.refresh();
                }
            } else if (comment.getItemType() == ItemType.POST) {
                Post post = postsById.get(comment.getItemId());
                if (post != null) {
                    post.increaseCommentCount();

                    mediaPanel.setData(
                            currentUser,
                            pinsById.values(),
                            useDrawingList ? drawingList2 : drawingMap.values(),
                            useRouteList ? routeList : routesById.values(),
                            postsById.values(),
                            memberMap.values()
                    );
                    chatPanel.setData(
                            memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
                    );

                    if (!postPanel.isHidden()) {
                        postPanel.refreshCommentList(post, memberMap.values());
                        postPanel.refreshDetail(post, memberMap.values());
                    }
                }
            }
        }

        @Override
        protected Long[] getGroupIds() {
            // The subscription covers only the current group. Returning null for user ids adds no
            // per-user subscription.
            return new Long[]{currentGroup.getId()};
        }

        @Override
        protected Long[] getUserIds() {
            return null;
        }

        @Override
        public void onUserLocationUpdate(long groupId, long userId, MemberLocation memberLocation) {

            Logger2.trace();
            // A location without a valid speed only replaces one that also lacks it
            if (memberLocation.getSpeed() >= 0)
                fadingStates.put(userId, memberLocation);
            else {
                // With no stored location, a location without a valid speed is not stored at all.
                // With a stored one that lacks speed, the stored one is kept.
                MemberLocation oldLocation = fadingStates.get(userId);
                if (oldLocation != null && oldLocation.getSpeed() >= 0)
                    fadingStates.put(userId, memberLocation);
            }

            if (!isAdded())
                return;

            // Locations of users not in the member map are kept in fadingStates but are not drawn.
            GroupMember member = memberMap.get(userId);
            if (member == null)
                return;

            updateMemberLocation(member, memberLocation);

            // Only the current user's own location changes distances, so only then are the
            // distance-based panels refreshed.
            if (userId == currentUser.getId()) {
                if (!pinPanel.isHidden()) {
                    pinPanel.refreshMemberList(
                            pinPanel.getCurrentPin(),
                            pinPanel.getMembers()
                    );
                    pinPanel.refreshDistance(pinPanel.getCurrentPin());
                    pinPanel.refreshDetail(pinPanel.getCurrentPin());
                }

                // Only longitude, latitude and speed are copied. The provider name is empty and
                // every other field keeps its default value.
                Location location = new Location("");
                location.setLongitude(memberLocation.getLongitude());
                location.setLatitude(memberLocation.getLatitude());
                location.setSpeed(memberLocation.getSpeed());

                pinManager.updateMyLocation(location);

                if (!mediaPanel.isHidden())
                    mediaPanel.refreshDistances();

                if (!clusterPanel.isHidden())
                    clusterPanel.refreshDistances();
            }
        }
    };
}
