/*
 * Shows one group on a map and drives the panels and dialogs layered over it. Members, pins,
 * drawings and routes are kept in maps keyed by id. Member markers feed camera framing, and the
 * finished-task and callout lists feed the two picker panels. The enter…Mode methods share one
 * sequence: reset the chat panel, clear the sliding panel, set backState, then call
 * refreshActionBar. Photo sending, post deletion and map animation report back through callbacks,
 * which update the progress dialog, the isAnimatingCamera flag or the page.
 */
package com.alrivel.doweing.groupmap;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavik.fnmapkit.CameraUpdateFactory;
import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.LatLngBounds;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.ActionBarHelper;
import com.alrivel.doweing.fragment.group.DrawingController;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupClusterSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupFragmentListener;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.pins.PinItem;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.view.AudioGuidePanel;
import com.alrivel.doweing.fragment.group.view.CheckInPanel;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.GroupAlert;
import com.alrivel.doweing.model.GroupRole;
import com.alrivel.doweing.model.GroupType;
import com.alrivel.doweing.ui.BaseFragment;
import com.alrivel.doweing.util.ConnectionReceiver;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.BadgeView;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;
import com.alrivel.doweing.widget.FNUnreadImageView;
import com.alrivel.doweing.widget.ToastHelper;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout.PanelState;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import tw.com.px.gx2.R;

/**
 * Fragment holding the map views, overlay layers, panels and the per-group state that the methods
 * below read and rebuild.
 */
public class GroupMapFragment extends BaseFragment {

    private FNMapView mapView;
    private FNMapView secondaryMapView;
    MapController mapController;

    GroupBottomChatPanel chatPanel;
    private FrameLayout chatPanelLayout;
    private View panelView;
    private View overlayView;
    private RelativeLayout bottomLayout;
    private RelativeLayout contentLayout;

    private com.alrivel.doweing.model.RealtimeManager dataManager = com.alrivel.doweing.model.RealtimeManager.getInstance();
    private com.alrivel.doweing.storage.SettingsStore cacheManager = com.alrivel.doweing.storage.SettingsStore.getInstance();
    private com.alrivel.doweing.gps.LocationTracker gpsManager = com.alrivel.doweing.gps.LocationTracker.getInstance();
    com.alrivel.doweing.util.ImageLoader imageLoader = com.alrivel.doweing.util.ImageLoader.getInstance();
    private GroupViewFactory viewManager = GroupViewFactory.getInstance();
    private com.alrivel.doweing.notification.NotificationManager notificationManager = com.alrivel.doweing.notification.NotificationManager.getInstance();

    DrawerView drawerView;
    private FrameLayout drawerContainer;
    private GroupPinSlidingUpPanel pinPanel;
    private GroupClusterSlidingUpPanel clusterPanel;
    BadgeView dialog;
    private BadgeView popupDialog;
    private com.alrivel.doweing.widget.ScreenScaler bottomSheetController;
    private FNUnreadImageView unreadImage;

    User currentUser;
    Group2 currentGroup;
    /**
     * Group members by id; CheckInPanel receives its values, and check-in handling looks up the
     * commenting user here.
     */
    HashMap<Long, GroupMember> memberMap = new HashMap<>();
    /**
     * Insertion-ordered so reorderTrackingUsers can rebuild its order to match getMediaList;
     * drawingMap and routeMap follow the same pattern with their own lists.
     */
    LinkedHashMap<Long, Pin> pinMap = new LinkedHashMap<>();
    LinkedHashMap<Long, Drawing> drawingMap = new LinkedHashMap<>();
    private ActionBarHelper groupPanel;
    private DrawingController clusterAdapter;
    LinkedHashMap<Long, Route> routeMap = new LinkedHashMap<>();
    private Post currentPost;
    private FrameLayout chatLayer, calloutLayer, routeLayer, cameraOverlay;
    private GroupDialogView activeMemberPanel, activePinPanel;

    private Pin selectedPin;
    private ArrayList<Attachment> pendingPhotos = new ArrayList<>();
    /**
     * Member markers by member id; zoomToGroupMarkers skips any group member id that has no entry
     * here.
     */
    private HashMap<Long, ClusterMember> memberMarkers = new HashMap<>();
    /**
     * Source of the pins offered by showTrackingPicker, after ids filtered by viewManager are
     * dropped.
     */
    private ArrayList<PinItem> calloutList = new ArrayList<>();
    /**
     * Source of the pins offered by showMemberPicker; when empty, that picker is not opened, and
     * chatLayer stays hidden after it closes.
     */
    private ArrayList<PinItem> finishedTasks = new ArrayList<>();
    /**
     * Set just before a bounds animation starts and cleared in both onCancel and onFinish, so it
     * stays true only while that camera move runs.
     */
    private boolean isAnimatingCamera = false;
    private GroupCardView cardView;
    private String pendingTitle;

    private Attachment currentVoice;

    /**
     * Starts at 1; enterPinMode sets 2, enterCreateRouteMode 8 and enterTrackingMode 64, each just
     * before refreshActionBar.
     */
    int backState = 1;
    /**
     * When set to a group with a different id than currentGroup, enterTrackingMode shows a toast
     * instead of switching mode.
     */
    private Group activeTrackingGroup = null;

    private CreateRouteView createRouteView;
    private CreateTrackingView createTrackingView;
    private PinManager chatPanelAdapter;

    /**
     * Pairs an attachment with an enabled flag for the upload queue; filePath is left null by the
     * constructor and is the only mutable field.
     */
    private static class PendingRequest {
        final boolean enabled;
        final Attachment content;
        String filePath;

        PendingRequest(boolean enabled, Attachment content) {
            this.enabled = enabled;
            this.content = content;
        }
    }

    /**
     * Shows the progress dialog, then waits for a connectivity report; the dialog is dismissed
     * here only in the offline branch.
     */
    private void sendPendingPhotos() {
        com.alrivel.doweing.util.Logger2.logEntry();

        showProgressDialog();

        ConnectionReceiver.register(requireContext(), new ConnectionReceiver.ConnectionListener() {
            @Override
            public void onConnectionChanged(boolean networkOn) {
                if (networkOn) {
                    // Every pending photo is queued as enabled, in pendingPhotos order.
                    ArrayList<PendingRequest> queue = new ArrayList<>();
                    for (Attachment photo : pendingPhotos)
                        queue.add(new PendingRequest(true, photo));
                    // Starts at index 0 with progress 0 against a total of 100 per item, so three
                    // photos give a total of 300.
                    uploadPendingItems(queue, 0, 0, queue.size() * 100);
                } else {
                    dismissProgressDialog();
                    AlertUtils.show(requireContext(),
                            getString(R.string.msg_send_photo_failed),
                            getString(R.string.msg_no_network));
                }
            }
        });
    }

    /**
     * Frames all group members that have a marker; members without one are left out of the bounds.
     */
    private void zoomToGroupMarkers() {
        com.alrivel.doweing.util.Logger2.logEntry();

        clearSlidingPanel();

        ArrayList<Long> memberIds = dataManager.getMemberIds(currentGroup);

        LatLngBounds.MapPathBuilder builder = new LatLngBounds.MapPathBuilder();
        boolean hasMember = false;

        for (Long id : memberIds) {
            ClusterMember marker = memberMarkers.get(id);
            if (marker != null) {
                builder.add(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude));
                hasMember = true;
            }
        }

        // With no marker found, the builder is never built and the camera stays still.
        if (hasMember) {
            isAnimatingCamera = true;

            LatLngBounds bounds = builder.build();
            // A fifth of the shorter map side, e.g. a 1080 by 1920 view gives 216 pixels of
            // padding.
            int padding = Math.min(mapView.getWidth(), mapView.getHeight()) / 5;

            mapController.animate(CameraUpdateFactory.newLatLngBounds(bounds, padding), new MapController.AnimationCallback() {
                @Override
                public void onCancel() {
                    isAnimatingCamera = false;
                }

                @Override
                public void onFinish() {
                    isAnimatingCamera = false;
                }
            });
        }

        // Hidden whether or not the camera moved.
        cameraOverlay.setVisibility(View.GONE);
    }

    /**
     * Opens the AudioGuidePanel listing finished-task pins, unless a right-side dialog is already
     * up or there are no finished tasks.
     */
    private void showMemberPicker() {
        com.alrivel.doweing.util.Logger2.logEntry();

        if (isRightDialogShowing() || finishedTasks.size() == 0) return;

        activeMemberPanel = new AudioGuidePanel(requireActivity());
        ((AudioGuidePanel) activeMemberPanel).setListener(new AudioGuidePanel.AudioGuideListener() {
            @Override
            public void onPinSelected(Pin pin) {
                com.alrivel.doweing.util.Logger2.logEntry();
                // Selecting a pin routes through applyPinVisibility with the panel collapsed, the
                // same call the check-in picker uses.
                applyPinVisibility(pin, false, PanelState.COLLAPSED, true);
            }

            @Override
            public void onDismiss() {
                com.alrivel.doweing.util.Logger2.logEntry();
                // Restores chatLayer only when finished tasks still exist, so it stays hidden once
                // the list has emptied.
                chatLayer.setVisibility(finishedTasks.size() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        ((AudioGuidePanel) activeMemberPanel).show();

        // Items are set after show(), built from the pin of each finished task in list order.
        ArrayList<Pin> finishedPins = new ArrayList<>();
        for (PinItem item : finishedTasks) finishedPins.add(item.pin);
        ((AudioGuidePanel) activeMemberPanel).setItems(finishedPins);

        // chatLayer stays hidden while the panel is open; onDismiss decides whether it comes back.
        chatLayer.setVisibility(View.GONE);
    }

    /**
     * Opens the CheckInPanel unless the group is muted in settings, a left-side dialog is up, or
     * hasUnlocatedMember reports false.
     */
    private void showTrackingPicker() {
        com.alrivel.doweing.util.Logger2.logEntry();

        boolean isMutedGroup = com.alrivel.doweing.storage.SettingsStore.getInstance().getMutedGroupIds().contains(currentGroup.getId());
        if (isMutedGroup || isLeftDialogShowing() || !hasUnlocatedMember()) return;

        activePinPanel = new CheckInPanel(requireContext(), currentUser, memberMap.values());
        ((CheckInPanel) activePinPanel).setListener(new CheckInPanel.CheckInListener() {
            @Override
            public void onPinSelected(Pin pin) {
                com.alrivel.doweing.util.Logger2.logEntry();
                applyPinVisibility(pin, false, PanelState.COLLAPSED, true);
            }

            @Override
            public void onCheckIn(Pin pin, PostComment comment) {
                com.alrivel.doweing.util.Logger2.logEntry();

                // The pin panel is refreshed only while it is visible; a hidden panel is left
                // untouched.
                if (!pinPanel.isHidden()) {
                    pinPanel.updatePinDetails(pin, memberMap.values());
                    pinPanel.updateMembers(pin, memberMap.values());
                    pinPanel.updateCheckInState(pin);
                }

                removeCallout(pin.getId());

                // A commenter missing from memberMap yields an empty name, so the message still
                // builds, starting with a space.
                User user = memberMap.get(comment.getUserId());
                String name = (user != null) ? user.getName() : "";
                // The message combines the user name, the pin name and the pin id in brackets, and
                // is passed with the group and user ids to fetchCommentsAsync.
                String content = name + " 在「" + pin.getName() + "」手動簽到 [" + pin.getId() + "]";
                fetchCommentsAsync(currentGroup.getId(), comment.getUserId(), content);
            }

            @Override
            public void onCalloutRemoved(Pin pin) {
                com.alrivel.doweing.util.Logger2.logEntry();
                removeCallout(pin.getId());
            }

            @Override
            public void onPinDialog(Pin pin) {
                com.alrivel.doweing.util.Logger2.logEntry();
                showPinDialog(pin);
            }

            @Override
            public void onDismiss() {
                com.alrivel.doweing.util.Logger2.logEntry();
                // Mirrors the entry check: the callout layer returns only if hasUnlocatedMember
                // still holds.
                calloutLayer.setVisibility(hasUnlocatedMember() ? View.VISIBLE : View.GONE);
            }
        });
        ((CheckInPanel) activePinPanel).show();

        ArrayList<Pin> visiblePins = new ArrayList<>();
        for (PinItem item : calloutList)
            if (!viewManager.isFiltered(item.pin.getId())) visiblePins.add(item.pin);
        ((CheckInPanel) activePinPanel).setItems(visiblePins);

        // The callout layer is hidden while the panel is open and restored by onDismiss.
        calloutLayer.setVisibility(View.GONE);
    }

    /**
     * Bottom sheet for currentPost with edit, delete, share and cancel entries; returns at once
     * when no post is selected.
     */
    final void showPostMoreMenu() {
        if (currentPost == null) return;

        final Dialog dialog = new Dialog(requireContext(), R.style.BottomDialog);
        View contentView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_post_more_circle, null);
        bottomSheetController.applyScale(contentView);
        dialog.setContentView(contentView);

        TextView tvEdit = contentView.findViewById(R.id.txt_edit);
        TextView tvDelete = contentView.findViewById(R.id.txt_delete);
        TextView tvShare = contentView.findViewById(R.id.txt_share);
        TextView tvCancel = contentView.findViewById(R.id.txt_cancel);

        // set the width
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // Forces the sheet to full screen width.
        params.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(params);
        // set the position of the dialog box to pop up from the bottom
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();

        // Owners, administrators and the post author may edit or delete; for others both entries
        // are only greyed out and get no click listener.
        boolean hasPermission = currentGroup.getRole() == GroupRole.OWNER
                || currentGroup.getRole() == GroupRole.ADMINISTRATOR
                || currentPost.getUserId().equals(currentUser.getId());

        if (hasPermission) {
            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    com.alrivel.doweing.util.Logger2.logEntry();
                    dialog.dismiss();
                    PostEditor.openEditor(GroupMapFragment.this, currentUser, currentGroup, currentPost);
                }
            });

            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    com.alrivel.doweing.util.Logger2.logEntry();
                    dialog.dismiss();

                    new FNAlertDialog(requireContext())
                            .setTitleText(getString(R.string.alert_post_delete_title))
                            .setContentText(getString(R.string.alert_post_delete_message))
                            .setCancelText(getString(R.string.confirm_cancel))
                            .setConfirmText(getString(R.string.confirm_delete))
                            .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(FNAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    com.alrivel.doweing.model.GroupLoader.deletePost(currentPost, new GroupAlert<Post>() {
                                        @Override
                                        public void onComplete(ApiError e, Post value) {
                                            // The delete result can arrive after the fragment is
                                            // detached, where requireContext and getString would
                                            // throw, so it is ignored then.
                                            if (!isAdded()) return;
                                            if (e == null)
                                                onPageShown();
                                            else {
                                                AlertUtils.show(requireContext(), getString(R.string.msg_delete_post_failed), e);
                                            }
                                        }
                                    });
                                }
                            })
                            .show();
                }
            });
        } else {
            tvEdit.setTextColor(getResources().getColor(R.color.dw_gray5));
            tvDelete.setTextColor(getResources().getColor(R.color.dw_gray5));
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.alrivel.doweing.util.Logger2.logEntry();
                dialog.dismiss();
            }
        });

        // Sharing is allowed for the author, or for anyone when the group is not SECRET; otherwise
        // the share entry is greyed and left without a listener.
        boolean canShare = (currentPost.getUserId().longValue() == currentUser.getId())
                || (currentGroup != null && currentGroup.getType() != GroupType.SECRET);
        if (!canShare) {
            tvShare.setTextColor(getResources().getColor(R.color.dw_gray5));
            return;
        }

        tvShare.setVisibility(View.VISIBLE);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.alrivel.doweing.util.Logger2.logEntry();
                dialog.dismiss();

                new GroupFragmentListener(
                        requireContext(),
                        bottomSheetController,
                        currentGroup,
                        currentUser,
                        currentPost,
                        new GroupFragmentListener.ShareCallback() {
                            @Override
                            public void onShare() {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.route_share_link_title));
                                // The shared text is the post key.
                                shareIntent.putExtra(Intent.EXTRA_TEXT, currentPost.getKey());
                                startActivity(Intent.createChooser(shareIntent, getString(R.string.route_share_link_title)));
                            }
                        }
                )
                .show(getView());
            }
        });
    }

    /**
     * Makes the bottom layout and the toolbar visible again.
     */
    final void showOverlay() {
        bottomLayout.setVisibility(View.VISIBLE);
        getToolbarHelper().show();
    }

    /**
     * Rebuilds drawingMap so its order follows getDrawingList: listed ids first in list order,
     * unlisted entries appended in their previous order, and listed ids with no entry skipped.
     * Example: map 5,3,9 and list 9,5 give 9,5,3.
     */
    final void reorderDrawings() {
        LinkedHashMap<Long, Drawing> origin = new LinkedHashMap<>(drawingMap);
        drawingMap.clear();

        for (Drawing dep : getDrawingList()) {
            long issueId = dep.getId();
            Drawing content = origin.remove(issueId);
            if (content != null) drawingMap.put(issueId, content);
        }

        // Whatever remains in origin was not in the list and keeps its relative order at the end.
        drawingMap.putAll(origin);
    }

    /**
     * Same reordering as reorderDrawings, applied to pinMap using getMediaList.
     */
    private void reorderTrackingUsers() {
        LinkedHashMap<Long, Pin> origin = new LinkedHashMap<>(pinMap);
        pinMap.clear();

        for (Pin dep : getMediaList()) {
            long issueId = dep.getId();
            Pin content = origin.remove(issueId);
            if (content != null) pinMap.put(issueId, content);
        }

        pinMap.putAll(origin);
    }

    /**
     * Same reordering as reorderDrawings, applied to routeMap using getRouteList.
     */
    private void reorderPosts() {
        LinkedHashMap<Long, Route> origin = new LinkedHashMap<>(routeMap);
        routeMap.clear();

        for (Route dep : getRouteList()) {
            long issueId = dep.getId();
            Route content = origin.remove(issueId);
            if (content != null) routeMap.put(issueId, content);
        }

        routeMap.putAll(origin);
    }

    final void enterPinMode() {
        chatPanel.reset();
        clearSlidingPanel();
        backState = 2;
        refreshActionBar();
    }

    /**
     * Besides the common reset, clears the route editor and pendingTitle before entering route
     * creation.
     */
    final void enterCreateRouteMode() {
        chatPanel.reset();
        clearSlidingPanel();
        createRouteView.reset();
        pendingTitle = null;
        backState = 8;
        refreshActionBar();
    }

    final void enterTrackingMode() {
        // Check if any other group is tracking.
        if (activeTrackingGroup != null && activeTrackingGroup.getId() != currentGroup.getId()) {
            String msg = getResources().getString(R.string.alert_start_tracking_exist);
            // Fills the ${GroupName} placeholder with the name of the group already tracking.
            msg = msg.replace("${GroupName}", activeTrackingGroup.getName());

            ToastHelper.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            chatPanel.reset();
            clearSlidingPanel();
            pendingTitle = null;
            backState = 64;
            refreshActionBar();
        }
    }


    /**
     * Reuses the existing popupDialog if there is one; either way it is shown.
     */
    private void showProgressDialog() {
        com.alrivel.doweing.util.Logger2.logEntry();

        if (popupDialog == null) {
            popupDialog = new BadgeView(requireContext());
            popupDialog.show();
        } else {
            popupDialog.show();
        }
    }

    /**
     * Creates and shows dialog only when none exists; an existing one is not shown again.
     */
    private void ensureFallbackDialog() {
        com.alrivel.doweing.util.Logger2.logEntry();

        if (dialog == null) {
            dialog = new BadgeView(requireContext());
            dialog.show();
        }
    }

    /**
     * Hides, dismisses and drops the dialog so the next showProgressDialog builds a new one;
     * calling it with none open does nothing.
     */
    private void dismissProgressDialog() {
        com.alrivel.doweing.util.Logger2.logEntry();

        if (popupDialog != null) {
            popupDialog.hide();
            popupDialog.dismiss();
            popupDialog = null;
        }
    }

    /**
     * Returns the angle of vector (x0, y0) in degrees within 0 to 360, measured clockwise from the
     * positive x axis, so positive y maps to 270. Example: (1, 1) gives -45 then 315; (-1, 1)
     * gives 45 plus 180, which is 225.
     */
    private double bearingBetween(double x0, double y0) {
        // Axis cases avoid dividing by zero; the zero vector returns 0.
        if (y0 == 0) return x0 >= 0 ? 0 : 180;
        if (x0 == 0) return y0 >= 0 ? 270 : 90;

        double result;
        result = -Math.atan(y0 / x0);
        result = result / Math.PI * 180;
        // atan only covers -90 to 90, so vectors with negative x are turned half a turn.
        if (!(x0 > 0)) result += 180;
        return (result + 360) % 360;
    }

    /**
     * Takes bearingBetween of p0 to pB and of p0 to pA, rotates the second by 270 degrees, and
     * returns their midpoint, using the longitude difference as x and the latitude difference as
     * y.
     */
    private float averageBearing(LatLng p0, LatLng pA, LatLng pB) {
        float bA = (float) bearingBetween(pB.longitude - p0.longitude, pB.latitude - p0.latitude);
        float bB = ((float) bearingBetween(pA.longitude - p0.longitude, pA.latitude - p0.latitude) + 270) % 360;

        float diff = Math.abs(bA - bB);
        float sum = bA + bB;

        // Example: bearings 270 and 315 differ by 45 and give 292.5.
        if (diff < 180) return sum / 2.0f;
        // When the bearings are 180 or more apart, a full turn is added before halving; 350 and 10
        // give 720 / 2 = 360, and the result is not reduced modulo 360.
        sum += 360;
        return sum / 2.0f;
    }

}
