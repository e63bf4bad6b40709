/*
 * Runs a group's map screen. It keeps the group's members, pins, chats, drawings, routes and posts
 * in id-keyed maps and mirrors positioned pins as cluster markers in pinMarkers, with
 * featureSelection deciding which markers go to the overlay's selected or highlighted sets. Pin
 * data enters through cachePin, which fills pinsById and then calls addPinMarker. updatePinMarker
 * and removePinMarker keep the markers in step, and refreshPinMarkers redraws them once per batch.
 * Server calls for check-ins, routes and chat attachments report back through callbacks that first
 * confirm the fragment is still added and then update panels, markers, speech and notifications.
 */
package com.alrivel.doweing.group.map;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.LatLng;
import com.alrivel.doweing.MainActivity;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupClusterSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPostSlidingUpPanel;
import com.alrivel.doweing.fragment.group.cluster.ClusterMember;
import com.alrivel.doweing.fragment.group.cluster.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pin.PinItem;
import com.alrivel.doweing.fragment.group.pin.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.group.BaseFragment;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Audio;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.CheckIn;
import com.alrivel.doweing.model.CheckInPin;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.GroupManager;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.GroupSync;
import com.alrivel.doweing.model.Picture;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.PinStatus;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.Video;
import com.alrivel.doweing.model.callback.ChatCallback;
import com.alrivel.doweing.model.callback.CheckInCallback;
import com.alrivel.doweing.model.callback.RouteCallback;
import com.alrivel.doweing.model.ContentType;
import com.alrivel.doweing.notification.NotificationAction;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.service.AudioController;
import com.alrivel.doweing.service.SettingsStore;
import com.alrivel.doweing.util.ConnectionReceiver;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.ThreadUtils;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.DialogView;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.FNCropTextView;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.ToastHelper;
import com.alrivel.doweing.widget.slidinguppanel.SlidingUpPanelLayout;
import java.util.ArrayList;
import java.util.HashMap;
import tw.com.px.gx2.R;

public class GroupMapFragment extends BaseFragment {

    /**
     * The containers, overlay and panels below are dereferenced without null checks by most
     * methods. The marker methods only test mapController, plus locationOverlay in
     * updatePinMarker, before running.
     */
    private FrameLayout routeContainer;
    private FrameLayout bottomContainer;
    private FrameLayout audioGuideLayout;
    private ClusterPinsView locationOverlay;
    private View contentView;
    DrawerView drawerView;
    ScreenScaler infoWindow;
    FeatureSelection featureSelection;
    private CreateRouteView createRouteView;
    /**
     * Set by selectPin when it hides an open media panel, recording that the panel was showing
     * before the pin panel took over.
     */
    private boolean mediaPanelPending;
    /**
     * Set by selectPin when it hides an open cluster panel, in the same way as mediaPanelPending.
     */
    private boolean clusterPanelPending;
    private GroupLocationSearchView locationSearchView;
    User currentUser;
    Group currentGroup;
    private PinManager pinManager;
    private DialogView dialogView;
    private Pin groupPinItem;
    private Post selectedPost;
    private GroupPinSlidingUpPanel pinPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    private GroupClusterSlidingUpPanel clusterPanel;
    GroupBottomChatPanel chatPanel;
    private GroupPostSlidingUpPanel postPanel;
    private RelativeLayout topBar;
    FNCropTextView chatBadge;
    MapController mapController;
    private GroupManager groupManager = GroupManager.getInstance();
    private SettingsStore dataCache = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader imageLoader = ImageLoader.getInstance();
    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();
    private NotificationManager notificationManager = NotificationManager.getInstance();
    private AudioController audioController = AudioController.getInstance();
    HashMap<Long, GroupMember> membersById = new HashMap<>();
    HashMap<Long, Pin> pinsById = new HashMap<>();
    HashMap<Long, Chat> chatsById = new HashMap<>();
    HashMap<Long, Drawing> drawingsById = new HashMap<>();
    HashMap<Long, Route> routesById = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();
    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList = new ArrayList<>();
    // Check-in pins that already have a connectivity listener, keyed by pin id
    HashMap<Long, Pin> trackingMarkerMap = new HashMap<>();
    // Map markers of the pins, keyed by pin id
    private HashMap<Long, ClusterMember> pinMarkers = new HashMap<>();
    /**
     * Queue of pin items for the audio guide; addPendingPins puts each new batch at its front.
     */
    private ArrayList<PinItem> pendingPinItems = new ArrayList<>();
    /**
     * Starts at 1 and is set back to 1 after a route is created successfully, just before the
     * action bar is refreshed.
     */
    int modeFlags = 1;
    /**
     * When true, createRoute passes routeList to the media panel instead of all values of
     * routesById.
     */
    boolean showRoutePoints = false;
    /**
     * When true, createRoute passes drawingList to the media panel instead of all values of
     * drawingsById.
     */
    boolean showRouteDrawings = false;

    /**
     * One queued attachment for sendQueuedMessages. item and enabled are fixed at construction.
     * label is left mutable so the caption can be set later and is sent as the chat message text.
     */
    private static class PendingState {
        String label;
        final boolean enabled;
        final Attachment item;

        PendingState(boolean enabled, Attachment item) {
            this.enabled = enabled;
            this.item = item;
        }
    }

    /**
     * Registers at most one connectivity listener per check-in pin id. Other pin types are
     * ignored, and an id already in trackingMarkerMap is skipped, so repeated calls for the same
     * pin do not stack receivers.
     */
    private void trackCheckInPin(Pin item) {
        if (item instanceof CheckInPin && trackingMarkerMap.get(item.getId()) == null) {
            trackingMarkerMap.put(item.getId(), item);
            ConnectionReceiver.register(requireContext(), new MarkerConnectionCallback(this, item));
        }
    }

    /**
     * Creates a marker only when none exists for the pin id, so a duplicate call is a no-op.
     * Callers on the main thread must pass a non-null pin and position, or an
     * IllegalArgumentException is thrown. A missing mapController makes the call return silently.
     */
    private void addPinMarker(Pin item, LatLng position, boolean updateMarkers) {
        ThreadUtils.checkMainThread();
        if (item == null) throw new IllegalArgumentException("pin == null");
        if (position == null) throw new IllegalArgumentException("position == null");
        if (mapController == null) return;

        long id = item.getId();
        if (pinMarkers.get(id) == null) {
            ClusterMember marker = new ClusterMember(item, position);
            // A pin that is selected or has a point in featureSelection gets an inactive marker
            // that is also placed in the matching overlay set. A pin that is both goes into both
            // sets.
            if (featureSelection.isSelected(id)) {
                marker.setActive(false);
                locationOverlay.addSelected(marker, true);
            }
            if (featureSelection.hasPoint(id)) {
                marker.setActive(false);
                locationOverlay.addHighlighted(marker, true);
            }
            pinMarkers.put(id, marker);
            // Passing false lets a caller add many markers and redraw once. createRoute and
            // updatePinMarker both do this.
            if (updateMarkers) {
                refreshPinMarkers();
            }
        }
    }

    /**
     * Replaces the cached pin and updates its marker in place. The position is applied only when
     * isMoved is true, and the icon is rebuilt only when isIconUpdated is true. Nothing happens,
     * not even caching, until both mapController and locationOverlay exist.
     */
    private void updatePinMarker(Pin item, LatLng position, boolean isMoved, boolean isIconUpdated) {
        ThreadUtils.checkMainThread();
        if (item == null) throw new IllegalArgumentException("pin == null");
        if (position == null) throw new IllegalArgumentException("position == null");
        if (mapController != null && locationOverlay != null) {
            long id = item.getId();
            // The old entry is removed before the put so pinsById ends up holding the new Pin
            // object under the same id.
            pinsById.remove(id);
            pinsById.put(id, item);

            ClusterMember marker = pinMarkers.get(id);
            if (marker != null) {
                marker.setPin(item);
                if (isMoved) {
                    marker.setPosition(position);
                }
                if (isIconUpdated) {
                    locationOverlay.refreshIcon(marker);
                }
            } else {
                // No marker yet: one is created without its own redraw, because refreshPinMarkers
                // runs right after for both branches.
                addPinMarker(item, position, false);
            }
            refreshPinMarkers();
        }
    }

    /**
     * Posts a check-in prompt with two actions, a dismiss and a check-in for the current user.
     * Both use the same notification id, taken once up front, so either action can target this
     * notification.
     */
    private void showCheckInNotification(Pin pin, final String title, final String message) {
        ArrayList<Picture> photos = pin.getPictures();
        // Only the first picture of the pin is used as the notification image. With no pictures
        // the notification is shown at once without one.
        final Picture imageItem = photos.size() > 0 ? photos.get(0) : null;
        final int id = notificationManager.nextNotificationId();
        final NotificationAction[] actions = {
                new NotificationAction(getString(R.string.btn_later), NotificationManager.createDismissIntent(requireContext(), id)),
                new NotificationAction(getString(R.string.title_check_in), NotificationManager.createCheckInIntent(requireContext(), id, pin.getId(), currentUser.getId())),
        };
        if (imageItem != null) {
            ImageView iw = new ImageView(requireContext());
            // The ImageView exists only to satisfy the loader and is never attached to a layout. A
            // successful load shows the notification with the bitmap, and a failed load shows it
            // without one. The started and cancelled callbacks do nothing, so a cancelled load
            // posts no notification.
            imageLoader.load(imageItem, iw, new ImageLoader.LoadListener<Picture, ImageView>() {
                @Override
                public void onLoaded(Picture item, ImageView view, Bitmap bitmap, boolean fromCache) {
                    notificationManager.show(id, false, title, message, bitmap, null, actions);
                }

                @Override
                public void onLoadStarted(Picture item, ImageView view, boolean fromCache) {
                }

                @Override
                public void onLoadFailed(Picture item, ImageView view, boolean fromCache) {
                    notificationManager.show(id, false, title, message, null, null, actions);
                }

                @Override
                public void onLoadCancelled(Picture item, ImageView view, boolean fromCache) {
                }
            }, null);
        } else {
            notificationManager.show(id, false, title, message, null, null, actions);
        }
    }

    /**
     * Removes the pin's marker if one exists. When none exists, nothing else happens, not even a
     * redraw. The pin data in pinsById is left untouched.
     */
    private void removePinMarker(Pin item, boolean updateMarkers) {
        ThreadUtils.checkMainThread();
        if (item == null) throw new IllegalArgumentException("pin == null");
        if (mapController == null) return;

        long id = item.getId();
        ClusterMember marker = pinMarkers.remove(id);
        if (marker != null) {
            // A removed pin that was selected is deselected and the map layer released, so the
            // selection never points at a marker that is gone.
            if (featureSelection.isSelected(id)) {
                featureSelection.deselect(id);
                releaseMapLayer();
            }
            if (updateMarkers) {
                refreshPinMarkers();
            }
        }
    }

    /**
     * Reports an automatic check-in. On success it first sends the check-in to the server and
     * reports the server's answer. On failure it reports locally with no server call. In both
     * paths a toast is shown and the message is spoken, and a notification that opens the pin is
     * posted only while MainActivity is not in the foreground.
     */
    private void showAutoCheckInResult(final Pin pin, final boolean isSuccess, final Bitmap bitmap) {
        // A pin without a name yields an empty place, so the success text reads with nothing where
        // ${PLACE} was.
        String place = pin.getName() != null ? pin.getName() : "";
        final String successMessage = getString(R.string.msg_auto_check_in_success).replace("${PLACE}", place);
        final String failureMessage = getString(R.string.msg_check_in_failed);
        final int id = notificationManager.nextNotificationId();
        final PendingIntent intent = NotificationManager.createPinIntent(requireActivity(), currentGroup.getId(), pin.getId());

        if (isSuccess) {
            GroupSync.checkIn(pin, PinStatus.of(PinStatus.CODES[1]), new CheckInCallback<Pin>() {
                @Override
                public void onResult(ApiError error, final Pin pinItem, CheckIn checkIn) {
                    ThreadUtils.checkMainThread();
                    // The answer can arrive after the fragment is detached, and requireContext
                    // would then throw IllegalStateException, so the callback stops here.
                    if(!isAdded()) return;
                    String message = error == null ? successMessage : failureMessage;
                    ToastHelper.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
                    // Any speech in progress is stopped first so the check-in message is not
                    // queued behind or mixed with it.
                    if (audioController.isSpeaking()) {
                        audioController.stop();
                    }
                    audioController.speak(AudioController.AudioType.CHECK_IN, message);
                    if (!MainActivity.isInForeground()) notificationManager.show(id, false, pinItem.getName(), message, bitmap, intent);
                    // The pin panel is refreshed only if it is showing. Its check-in state,
                    // members and pin come from the pin returned by the server.
                    if (!pinPanel.isHidden()) {
                        pinPanel.updateCheckInState(pinItem, membersById.values());
                        pinPanel.updateMembers(pinItem, membersById.values());
                        pinPanel.updatePin(pinItem);
                    }
                    // Only a successful check-in removes the pin's marker and logs an event. The
                    // log line combines the member's name, or an empty string when the user id is
                    // not in membersById, with the pin name and pin id.
                    if (error == null) {
                        removeMarkerById(pinItem.getId());
                        User target = membersById.get(checkIn.getUserId());
                        String text = (target != null ? target.getName() : "")
                                + " 在「" + pinItem.getName() + "」自動簽到 [" + pinItem.getId() + "]";
                        logGroupEvent(currentGroup.getId(), checkIn.getUserId(), text);
                    }
                }
            });
        } else {
            ToastHelper.makeText(requireContext(), getString(R.string.msg_check_in_failed), Toast.LENGTH_SHORT).show();
            if (audioController.isSpeaking()) {
                audioController.stop();
            }
            audioController.speak(AudioController.AudioType.CHECK_IN, failureMessage);
            if (!MainActivity.isInForeground()) notificationManager.show(id, false, pin.getName(), failureMessage, bitmap, intent);
        }
    }

    /**
     * Selects a pin, moves the camera to it if needed and can open the pin panel. A null pin is
     * ignored. Selection happens before the panels change, so the pin panel opens on an
     * already-selected pin.
     */
    private void selectPin(Pin item, boolean isForced, SlidingUpPanelLayout.PanelState targetPanelState, boolean hideChatPanel) {
        ThreadUtils.checkMainThread();
        if (item == null) return;

        long id = item.getId();
        featureSelection.select(id);

        LatLng position = item.getPosition();
        // The camera moves when forced or when the pin lies off-screen. A pin without a position
        // is selected but the camera stays put.
        if (position != null && (isForced || isOffScreen(position))) {
            moveCameraTo(position, isForced);
        }

        // A null or HIDDEN target state leaves every panel as it is. Any other state opens the pin
        // panel and hides the media, cluster and post panels. Only the media and cluster panels
        // record that they were open.
        if (targetPanelState != null && targetPanelState != SlidingUpPanelLayout.PanelState.HIDDEN) {
            pinPanel.show(item, membersById.values(), targetPanelState);
            if (!mediaPanel.isHidden()) {
                mediaPanelPending = true;
                mediaPanel.hide();
            }
            if (!clusterPanel.isHidden()) {
                clusterPanelPending = true;
                clusterPanel.hide();
            }
            if (!postPanel.isHidden()) {
                postPanel.hide();
            }
        }

        // The chat panel is collapsed only when the caller asks and it is currently expanded.
        if (hideChatPanel && chatPanel.isExpanded()) {
            chatPanel.collapse();
        }
    }

    /**
     * Always caches the pin, replacing any entry with the same id. A marker and a PinManager entry
     * are added only when hasMarker is true and the pin has a position. needsMarkerUpdate controls
     * the redraw, and needsUpdateOverlay refreshes the pin's overlay even for pins without a
     * marker.
     */
    private void cachePin(Pin item, boolean hasMarker, boolean needsUpdateOverlay, boolean needsMarkerUpdate) {
        ThreadUtils.checkMainThread();
        if (item == null) throw new IllegalArgumentException("pin == null");

        pinsById.put(item.getId(), item);
        if (hasMarker) {
            LatLng position = item.getPosition();
            if (position != null) {
                addPinMarker(item, position, needsMarkerUpdate);
                pinManager.addPin(item);
            }
        }
        if (needsUpdateOverlay) {
            refreshPinOverlay(item);
        }
    }

    private void createRoute(String title, Integer style, String message, LatLng[] path) {
        // The second argument of PostSender.createRoute is passed as null here.
        PostSender.createRoute(currentGroup, title, null, style, message, path, new RouteCallback<Group>() {
            @Override
            public void onResult(ApiError error, Group group, Route route) {
                ThreadUtils.checkMainThread();
                // The fragment may already be detached when the server answers, so the callback
                // stops before touching views or the context.
                if(!isAdded()) return;
                if (error == null) {
                    showRoute(route, true, true);
                    // The media panel is refilled from the current caches. The show flags decide
                    // whether it gets the list fields or every value of the id maps.
                    mediaPanel.setData(currentUser, pinsById.values(), showRouteDrawings ? drawingList : drawingsById.values(),
                            showRoutePoints ? routeList : routesById.values(), postsById.values(), membersById.values());
                    chatPanel.setData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById, postsById);

                    createRouteView.reset();
                    // Markers are added only for pins that have a position and no marker yet, with
                    // no redraw per pin. The single refreshPinMarkers after the loop redraws them
                    // all at once.
                    for (Pin pin : pinsById.values()) {
                        if (pinMarkers.containsKey(pin.getId())) {
                            continue;
                        }
                        LatLng position = pin.getPosition();
                        if (position != null) addPinMarker(pin, position, false);
                    }
                    refreshPinMarkers();
                    modeFlags = 1;
                    refreshActionBar();
                    hideLoadingView();
                    AlertUtils.showMessage(requireContext(),
                            getString(R.string.title_create_route),
                            getString(R.string.msg_create_route_success));
                } else {
                    // On failure the loading view is hidden, the error shown, and the route view
                    // and mode are left as they were.
                    hideLoadingView();
                    AlertUtils.showError(requireContext(), getString(R.string.msg_create_route_failed), error);
                }
            }
        });
    }

    /**
     * New items go to the front of the queue, so the latest batch comes before older pending ones.
     * The guide layout fades in only when it is not already visible and the queue holds at least
     * one item. An empty list on an empty queue changes nothing.
     */
    private void addPendingPins(ArrayList<PinItem> itemList) {
        pendingPinItems.addAll(0, itemList);
        if (audioGuideLayout.getVisibility() != View.VISIBLE && pendingPinItems.size() > 0) {
            fadeInView(audioGuideLayout);
        }
    }

    // Sends the queued attachments one after another, each after the previous one succeeded.
    private void sendQueuedMessages(final ArrayList<PendingState> queue, final int index, final int done, final int total) {
        ThreadUtils.checkMainThread();
        if (queue.size() == 0) {
            hideProgressDialog();
            return;
        }
        PendingState state = queue.get(index);
        Attachment item = state.item;
        Group group;
        Boolean push;
        ContentType contentType;
        String message;
        ChatCallback<Group> callback;
        if (item instanceof Video) {
            // A disabled entry ends the whole chain here, so no later item in the queue is sent.
            if (!state.enabled) { hideProgressDialog(); return; }
            group = currentGroup;
            push = false;
            contentType = ContentType.VIDEO_SEND;
            message = state.label;
            callback = new ChatCallback<Group>() {
                @Override
                public void onResult(ApiError error, Group updatedGroup, Chat chat) {
                    ThreadUtils.checkMainThread();
                    if(!isAdded()) return;
                    if (error == null) {
                        if (index < queue.size() - 1) {
                            // With total 4 and done 0, this is (1 / 4) * 10 + 90 = 92.5, truncated
                            // to 92. The bar reaches 100 only when done + 1 equals total.
                            updateProgress((int)((done + 1.0f) / total * 10 + 90));  // 90~100
                            sendQueuedMessages(queue, index + 1, done + 1, total);
                        } else {
                            hideProgressDialog();
                        }
                    } else {
                        hideProgressDialog();
                        AlertUtils.showError(requireContext(), getString(R.string.msg_edit_group_pin_failed), error);
                    }
                }
            };
        } else if (item instanceof Picture) {
            if (!state.enabled) { hideProgressDialog(); return; }
            group = currentGroup;
            push = false;
            contentType = ContentType.PICTURE_SEND;
            message = state.label;
            callback = new ChatCallback<Group>() {
                @Override
                public void onResult(ApiError error, Group updatedGroup, Chat chat) {
                    ThreadUtils.checkMainThread();
                    if(!isAdded()) return;
                    if (error == null) {
                        if (index < queue.size() - 1) {
                            updateProgress((int)((done + 1.0f) / total * 10 + 90));  // 90~100
                            sendQueuedMessages(queue, index + 1, done + 1, total);
                        } else {
                            hideProgressDialog();
                        }
                        // The picture's chat is added to the map and the chat panel is reloaded.
                        // The unread indicator and the badge are switched on even though the
                        // message was sent by this user.
                        addChatToMap(chat, true);
                        chatPanel.setData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById, postsById);
                        chatPanel.setNewMsgIndicator(true);
                        chatBadge.setVisibility(View.VISIBLE);
                    } else {
                        hideProgressDialog();
                        AlertUtils.showError(requireContext(), getString(R.string.msg_create_group_pin_failed), error);
                    }
                }
            };
        } else if (item instanceof Audio) {
            if (!state.enabled) { hideProgressDialog(); return; }
            group = currentGroup;
            push = false;
            contentType = ContentType.AUDIO_SEND;
            message = state.label;
            callback = new ChatCallback<Group>() {
                @Override
                public void onResult(ApiError error, Group updatedGroup, Chat chat) {
                    ThreadUtils.checkMainThread();
                    if(!isAdded()) return;
                    if (error == null) {
                        if (index < queue.size() - 1) {
                            updateProgress((int)((done + 1.0f) / total * 10 + 90));  // 90~100
                            sendQueuedMessages(queue, index + 1, done + 1, total);
                        } else {
                            hideProgressDialog();
                        }
                        // Handled the same way as a picture: the chat is added to the map and the
                        // unread indicator and badge are turned on.
                        addChatToMap(chat, true);
                        chatPanel.setData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById, postsById);
                        chatPanel.setNewMsgIndicator(true);
                        chatBadge.setVisibility(View.VISIBLE);
                    } else {
                        hideProgressDialog();
                        AlertUtils.showError(requireContext(), getString(R.string.msg_create_group_pin_failed), error);
                    }
                }
            };
        } else {
            // An attachment that is none of the three handled types ends the chain without sending
            // it or anything after it.
            hideProgressDialog();
            return;
        }
        // The chat is sent to the current group with push set to false, and the fourth argument is
        // passed as null.
        PostSender.sendChat(group, push, contentType, null, message, callback);
    }
}
