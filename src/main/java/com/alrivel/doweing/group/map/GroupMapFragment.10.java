/*
 * Builds the group map's action bar and panel visibility from the bitmask of screen modes held in
 * modeFlags. refreshActionBar decodes the bits and hides the bar and panels for a group-only
 * state. Otherwise it resets the bar and configures it for the first matching mode, checked in a
 * fixed order. Click handlers set up here either start and stop location sharing through
 * SettingsStore, updating the shared Group2 on a TaskThread before returning to the main thread,
 * or change modeFlags and call refreshActionBar again. After the mode branch, a location-search
 * override and an expanded-panel check run, and per-mode view visibility is applied last.
 */
package com.alrivel.doweing.group.map;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import com.alrivel.doweing.fragment.group.ActionBarHelper;
import com.alrivel.doweing.fragment.group.DrawingController;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPageController;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPostSlidingUpPanel;
import com.alrivel.doweing.fragment.group.pin.PinItem;
import com.alrivel.doweing.fragment.group.pin.PinManager;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.group.BaseFragment;
import com.alrivel.doweing.actionbar.BulletinBoardBar;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.GroupRole;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.sharing.SettingsStore;
import com.alrivel.doweing.sharing.data.SharingItem;
import com.alrivel.doweing.util.ConnectionReceiver;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.BadgeView;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.FNActionBar;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;
import java.util.ArrayList;
import java.util.HashMap;
import tw.com.px.gx2.R;

// Group map screen: refreshes the action bar and the panels shown for each
// current mode (sharing, drawing, route, tracking, pin).
public class GroupMapFragment extends BaseFragment {

    // Singleton
    private RealtimeManager groupManager = RealtimeManager.getInstance();
    /**
     * Shared settings store for sharing state. The signal toggle reads getSharingGroupIds once to
     * pick its icon and again on each tap, so a tap acts on the state at that moment, not at
     * refresh time.
     */
    private SettingsStore dataCache = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();
    private NotificationManager notificationManager = NotificationManager.getInstance();

    // Group page
    private GroupPageController clusterController;
    private ActionBarHelper groupActionPanel;

    // Group map
    private View overlayView;
    /**
     * checkInLayout and audioGuideLayout are only made visible in the sharing branch and are
     * hidden by every other branch. autoTrackingLayout is recomputed at the end of each refresh
     * that does not take the group-hide path.
     */
    private FrameLayout chatLayout, cameraFrame, bottomFrame, autoTrackingLayout, checkInLayout, audioGuideLayout;

    // Group map - sharing
    HashMap<Long, GroupMember> membersById = new HashMap<>();
    /**
     * Shown only while the sharing bit is set. When expanded it hides the action bar, and when
     * full screen it hides chatLayout.
     */
    GroupBottomChatPanel chatPanel;

    // Group map - drawing
    private ImageView headerImageView;
    private FrameLayout bottomContainer;
    private DrawingController drawingPanel;
    DrawerView drawerView;
    BadgeView dialogView;
    private FrameLayout bottomLayout;

    private CreateRouteView createRouteView;
    private CreateTrackingView createTrackingView;
    private BulletinBoardBar bulletinBar;
    private RelativeLayout topBar, bottomBar;
    /**
     * Only its emptiness is read here: a non-empty map brings up either the bulletin bar or the
     * top bar in sharing mode.
     */
    private HashMap<Long, Chat> bulletinMap = new HashMap<>();
    /**
     * Null until the first route or tracking refresh seeds it with the hint text. After that it
     * keeps whatever the user typed, so later refreshes restore it. The route and tracking modes
     * share this one field.
     */
    private String memberRouteTitle;

    private GroupLocationSearchView locationSearchView;

    // data
    User currentUser;
    /**
     * Group whose id, name, role and sharing settings drive the sharing bar. Its sharing fields
     * are written from TaskThread background threads after a start or stop succeeds.
     */
    Group2 currentUser2;

    // Pin
    private PinManager groupPanelState;
    private GroupPinSlidingUpPanel pinPanel;
    /**
     * Scanned after sharing starts, and each pin matching the current user's id is removed through
     * removeItemById.
     */
    private ArrayList<PinItem> memberItems = new ArrayList<>();
    /**
     * Only its emptiness is read here: a non-empty list shows audioGuideLayout in sharing mode.
     */
    private ArrayList<PinItem> groupPanelItems = new ArrayList<>();

    // Panels
    private GroupPostSlidingUpPanel postPanel;
    GroupMediaSlidingUpPanel mediaPanel;

    private Post selectedPost;

    // flag: 0x01 sharing, 0x02 drawing select place, 0x04 drawing, 0x08 route, 0x10 group, 0x40 auto tracking
    int modeFlags = 1;
    private Long initialPostId = null;
    /**
     * Compared by id with currentUser2 to decide whether the auto-tracking layout belongs to this
     * group.
     */
    private Group currentTracking = null;
    /**
     * Null selects the create-route failure message instead of the update-route one when the
     * network check fails.
     */
    private Route currentRoute;

    /**
     * Call this after any change to modeFlags or panel state. It rebuilds the bar from a reset
     * each time, so the branches do not depend on what a previous call configured. The drawing
     * confirm handler calls it recursively after changing the flags.
     */
    final void refreshActionBar() {
        // Example: modeFlags 0x18 makes isGroup and isRoute true, so the hide path is skipped and
        // the route branch runs. 0x11 makes isGroup true with no route bit, so the bar is hidden.
        // Bit 0x20 is not read here.
        final boolean isGroup = (this.modeFlags & 0x10) == 0x10;
        final boolean isSharing = (this.modeFlags & 1) == 1;
        final boolean isDrawingSelectPlace = (this.modeFlags & 2) == 2;
        final boolean isDrawing = (this.modeFlags & 4) == 4;
        final boolean isRoute = (this.modeFlags & 8) == 8;
        final boolean isAutoTracking = (this.modeFlags & 0x40) == 0x40;

        final FNActionBar actionBar = this.getFNActionBar();
        // The hide path changes only the bar, bottomBar, chatPanel, check-in and audio-guide
        // views. The drawer lock, drawerView, route and tracking views keep their previous state.
        if (isGroup && !isRoute) {
            // hide action bar
            actionBar.hide();
            this.bottomBar.setVisibility(View.GONE);
            this.chatPanel.setVisibility(View.GONE);
            this.checkInLayout.setVisibility(View.GONE);
            this.audioGuideLayout.setVisibility(View.GONE);
        } else {
            // show action bar
            actionBar.reset();
            if (isSharing) {
                final long groupId = this.currentUser2.getId();

                actionBar.applyBarStyle(true, this.getResources().getColor(R.color.dw_white), 1.0f);
                // The first listener opens the sharing tab. The second asks for confirmation
                // before sharing stops.
                actionBar.setSharingGroup(
                        true,
                        groupId,
                        view -> this.clusterController.showTab(GroupPageController.Tab.TAB_SHARING),
                        view -> {

                            // stop sharing
                            FNAlertDialog alertDialog = new FNAlertDialog(this.requireContext(), FNAlertDialog.WARNING_TYPE)
                                    .setTitleText(getString(R.string.alert_reminder_title))
                                    .setContentText(getString(R.string.alert_sharing_stop_group_message))
                                    .setConfirmText(getString(R.string.confirm_cancel))
                                    .setCancelText(getString(R.string.btn_ok))
                                    .setCancelClickListener(dialog -> {
                                        // The cancel listener is the one that stops sharing. It
                                        // dismisses the dialog before the asynchronous call
                                        // starts.
                                        dialog.dismiss();
                                        // On success, the flag is written on a background thread
                                        // and done is posted back with runOnMainThread. On
                                        // failure, done runs at once. In both cases the store's
                                        // callback gets done run exactly once.
                                        this.dataCache.stopSharing(groupId, (isSuccess, done) -> {
                                            if (isSuccess) {
                                                new TaskThread(new BackgroundTask() {
                                                    @Override
                                                    public void run() {
                                                        currentUser2.setSharing(false);
                                                        runOnMainThread(done);
                                                    }
                                                }).start();
                                            } else {
                                                done.run();
                                            }
                                        });
                                    });
                            alertDialog.show();
                        });

                this.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                String title;
                View.OnClickListener openSwitch;
                // Owners and administrators see an active count next to the total member count.
                // Everyone else sees only the total.
                if (this.currentUser2.isOwner() || this.currentUser2.getRole() == GroupRole.ADMINISTRATOR) {
                    final int validMemberCount = this.groupManager.getActiveMembers(this.currentUser2).size();
                    // Example: group "Hikers" with 3 active members out of 5 entries in
                    // membersById gives "Hikers (3/5)". A plain member would see "Hikers (5)". The
                    // active count comes from groupManager.
                    title = this.currentUser2.getName() + " (" + validMemberCount + '/' + this.membersById.size() + ")";
                    openSwitch = view -> {
                        Logger2.logClick();
                        this.groupActionPanel.showMembers(this.currentUser2, this.membersById.values());
                    };
                } else {
                    title = this.currentUser2.getName() + " (" + this.membersById.size() + ")";
                    openSwitch = view -> {
                        Logger2.logClick();
                        this.groupActionPanel.showMembers(this.currentUser2, this.membersById.values());
                    };
                }

                actionBar.setGrayFirstText(title, Gravity.START, openSwitch);
                actionBar.setStartImage(R.drawable.btn_nav_arrow_left_back, view -> {
                    Logger2.logClick();
                    this.onBackPressed();
                });

                // The signal toggle is added only for owners and administrators. Its icon is on
                // when this group's id is in the store's sharing set at refresh time.
                if (this.currentUser2.isOwner() || this.currentUser2.getRole() == GroupRole.ADMINISTRATOR) {
                    actionBar.setEndImage(
                            this.dataCache.getSharingGroupIds().contains(this.currentUser2.getId()) ? R.drawable.btn_nav_position_signal_on : R.drawable.btn_nav_position_signal_off,
                            view -> {
                                Logger2.logClick();
                                // The check is repeated at click time, so the tap toggles from the
                                // current state rather than the icon's.
                                if (this.dataCache.getSharingGroupIds().contains(this.currentUser2.getId())) {
                                    // stop
                                    this.dataCache.stopSharing(this.currentUser2.getId(), (isSuccess, done) -> {
                                        if (isSuccess) {
                                            new TaskThread(new BackgroundTask() {
                                                @Override
                                                public void run() {
                                                    currentUser2.setSharing(false);
                                                    runOnMainThread(done);
                                                }
                                            }).start();
                                        } else {
                                            done.run();
                                        }
                                    });
                                } else {
                                    // start sharing for 8 hours
                                    final long stopTime = System.currentTimeMillis() + 28800000L;
                                    final SharingItem sharingItem = new SharingItem(currentUser2.getId(), stopTime, currentUser2.getSharingMode(), currentUser2.getSharingInterval());
                                    this.dataCache.startSharing(this.requireActivity(), sharingItem, (isSuccess, done) -> {
                                        if (isSuccess) {
                                            new TaskThread(new BackgroundTask() {
                                                @Override
                                                public void run() {
                                                    currentUser2.setSharing(true);
                                                    currentUser2.setSharingDuration(28800000L);
                                                    currentUser2.setSharingStopTime(stopTime);

                                                    // done runs first. Then each member pin whose id
                                                    // matches the current user is removed, so the user's
                                                    // own member pin is dropped once sharing starts.
                                                    runOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            done.run();

                                                            // remove self
                                                            for (PinItem item : memberItems) {
                                                                if (GroupViewFactory.isMemberPin(item.id, currentUser.getId())) {
                                                                    removeItemById(item.id);
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            }).start();
                                        } else {
                                            done.run();
                                        }
                                    });
                                }
                            });
                }

                // The more button is set after the optional toggle. Owners and administrators
                // toggle the whole page controller; others toggle it on the sharing tab. Either
                // listener dismisses the controller if it is already showing.
                actionBar.setEndImage(R.drawable.btn_nav_more_vertical,
                        (this.currentUser2.isOwner() || this.currentUser2.getRole() == GroupRole.ADMINISTRATOR) ?
                                view -> {
                                    Logger2.logClick();
                                    if (!this.clusterController.isShowing()) {
                                        this.clusterController.show();
                                    } else {
                                        this.clusterController.dismiss();
                                    }
                                } :
                                view -> {
                                    Logger2.logClick();
                                    if (!this.clusterController.isShowing()) {
                                        this.clusterController.showTab(GroupPageController.Tab.TAB_SHARING);
                                    } else {
                                        this.clusterController.dismiss();
                                    }
                                });


                // A collapsed bulletin bar shows the compact top bar instead. An expanded one is
                // shown in place of the top bar. With no bulletins, both bars keep their previous
                // visibility.
                if (!this.bulletinMap.isEmpty()) {
                    if (this.bulletinBar.isCollapsed()) {
                        this.topBar.setVisibility(View.VISIBLE);
                    } else {
                        this.bulletinBar.setVisibility(View.VISIBLE);
                        this.topBar.setVisibility(View.GONE);
                    }
                }

                // Check-in shows only when hasInvalidItems reports true. The audio guide shows
                // only when there are group panel items.
                this.checkInLayout.setVisibility(this.hasInvalidItems() ? View.VISIBLE : View.GONE);
                this.audioGuideLayout.setVisibility(!this.groupPanelItems.isEmpty() ? View.VISIBLE : View.GONE);

                this.bottomFrame.setVisibility(View.VISIBLE);
                this.cameraFrame.setVisibility(View.VISIBLE);
                // Full-screen chat covers the map, so the chat layout is hidden then.
                this.chatLayout.setVisibility(this.chatPanel.isFullScreen() ? View.GONE : View.VISIBLE);

            } else if (isDrawingSelectPlace) {

                actionBar.applyBarStyle(true, this.getResources().getColor(R.color.dw_white), 1.0f);
                actionBar.setAllowIndicatorShown(false);

                // The drawer is locked closed in every mode except sharing, so it cannot be swiped
                // open while the user picks a place, draws, edits a route or tracks.
                this.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                actionBar.setGrayFirstText(this.getString(R.string.title_drawing_select_place), Gravity.CENTER, null);
                actionBar.setHint(this.getString(R.string.drawing_select_place_message));

                actionBar.setStartImage(R.drawable.btn_nav_arrow_left_back, view -> {
                    Logger2.logClick();
                    this.onBackPressed();
                });

                actionBar.setEndText(this.getString(R.string.confirm_start),
                        this.getResources().getColor(R.color.dw_primary),
                        view -> {
                            Logger2.logClick();

                            // Earlier strokes are cleared before drawing is enabled, so each
                            // drawing starts empty.
                            this.drawerView.clear();
                            this.drawerView.setDrawable(true);
                            this.drawerView.setPenColor(this.getResources().getColor(R.color.dw_primary));
                            this.drawerView.setOnDrawingListener(this.drawerListener);

                            // Assigning 4 outright drops every other bit, including sharing and
                            // group. The recursive refresh therefore takes the drawing branch and
                            // hides the chat panel and bottom bar. The drawing panel is shown only
                            // after that refresh.
                            this.modeFlags = 4;
                            this.refreshActionBar();

                            this.drawingPanel.show(this.getView());
                            this.drawingPanel.setToolbarListener(this.toolbarListener);
                        });

                // While selecting a place, the bottom, camera and bottom layout frames are hidden.
                // The bottom bar stays visible through the isDrawingSelectPlace term in the final
                // visibility block.
                this.bottomFrame.setVisibility(View.GONE);
                this.cameraFrame.setVisibility(View.GONE);
                this.bottomLayout.setVisibility(View.GONE);

                this.bulletinBar.setVisibility(View.GONE);
                this.topBar.setVisibility(View.GONE);
                this.checkInLayout.setVisibility(View.GONE);
                this.audioGuideLayout.setVisibility(View.GONE);

            } else if (isDrawing) {

                actionBar.applyBarStyle(true, this.getResources().getColor(R.color.dw_white), 1.0f);
                actionBar.setAllowIndicatorShown(false);

                this.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                actionBar.setGrayFirstText(this.getString(R.string.title_drawing_draw), Gravity.CENTER, null);

                actionBar.setHint(this.getString(R.string.drawing_draw_message));

                actionBar.setStartImage(R.drawable.btn_nav_arrow_left_back, view -> {
                    Logger2.logClick();
                    this.onBackPressed();
                });
                actionBar.setEndText(this.getString(R.string.confirm_finish), this.getResources().getColor(R.color.dw_primary),
                        view -> {
                            Logger2.logClick();

                            // The loading view goes up before the connection check. The failure
                            // path hides it here; on success, hiding it is left to the
                            // updateMapBounds path.
                            this.showLoadingView();
                            this.drawingPanel.dismiss();
                            ConnectionReceiver.check(this.requireContext(), isSuccess -> {
                                if (isSuccess) {
                                    this.updateMapBounds();
                                } else {
                                    // end loading
                                    this.hideLoadingView();
                                    AlertUtils.show(
                                            this.requireContext(),
                                            getString(R.string.title_create_drawing), getString(R.string.msg_no_network));
                                }
                            });

                        });

                this.bulletinBar.setVisibility(View.GONE);
                this.topBar.setVisibility(View.GONE);
                this.checkInLayout.setVisibility(View.GONE);
                this.audioGuideLayout.setVisibility(View.GONE);

            } else if (isRoute) {
                // create route

                actionBar.applyBarStyle(true, this.getResources().getColor(R.color.dw_primary), 1.0f);
                actionBar.setAllowIndicatorShown(false);

                this.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                // Rebuilds the end button on every call. With fewer than two route points it is
                // drawn in gray. Example: one point gives gray, two give white.
                Runnable updateEndText = new Runnable() {
                    @Override
                    public void run() {
                        final int color = GroupMapFragment.this.getResources().getColor(GroupMapFragment.this.createRouteView.getRoutePoints().length > 1 ? R.color.dw_white : R.color.dw_gray5);
                        actionBar.setEndText(GroupMapFragment.this.getString(R.string.confirm_confirm),
                                color, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Logger2.logClick();
                                        // The point count is checked again at tap time, so a tap
                                        // with fewer than two points does nothing, whatever colour
                                        // was drawn.
                                        if (GroupMapFragment.this.createRouteView.getRoutePoints().length > 1) {
                                            GroupMapFragment.this.showLoadingView();
                                            ConnectionReceiver.check(GroupMapFragment.this.requireContext(), new ConnectionReceiver.ConnectionCallback() {
                                                @Override
                                                public void onResult(boolean isSuccess) {
                                                    if (isSuccess) {
                                                        GroupMapFragment.this.submitRoute();
                                                    } else {
                                                        // end loading
                                                        GroupMapFragment.this.hideLoadingView();
                                                        AlertUtils.show(
                                                                GroupMapFragment.this.requireContext(),
                                                                GroupMapFragment.this.currentRoute == null ?
                                                                        getString(R.string.msg_create_route_failed) : getString(R.string.msg_update_route_failed),
                                                                getString(R.string.msg_no_network));
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                        );

                    }
                };

                // The hint is the member-route title resource with its ${MEMBER} token replaced by
                // the current user's name.
                final String memberName = this.currentUser.getName();
                final String hintText = this.getString(R.string.title_member_route).replace("${MEMBER}", memberName);
                // Seeded only once, so text the user has already typed is not overwritten by the
                // hint on later refreshes.
                if (this.memberRouteTitle == null) {
                    this.memberRouteTitle = hintText;
                }

                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        // Each edit stores the new title and rebuilds the end button. The button
                        // colour is then re-evaluated from the current route point count.
                        GroupMapFragment.this.memberRouteTitle = charSequence.toString();

                        updateEndText.run();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                };
                actionBar.setEditTitle(this.memberRouteTitle, this.getResources().getColor(R.color.dw_white)
                        , hintText, this.getResources().getColor(R.color.dw_gray7_50)
                        , Gravity.CENTER, textWatcher);

                // Run once now so the end button exists before any typing happens.
                updateEndText.run();

                actionBar.setStartImage(R.drawable.btn_nav_x_close_white,
                        view -> {
                            Logger2.logClick();
                            this.onBackPressed();
                        });

                this.bulletinBar.setVisibility(View.GONE);
                this.topBar.setVisibility(View.GONE);
                this.checkInLayout.setVisibility(View.GONE);
                this.audioGuideLayout.setVisibility(View.GONE);

            } else if (isAutoTracking) {
                // auto tracking

                actionBar.applyBarStyle(true, this.getResources().getColor(R.color.dw_primary), 1.0f);
                actionBar.setAllowIndicatorShown(false);

                this.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                // The tracking end button is always white and always opens the tracking detail. It
                // has no point-count rule.
                Runnable updateEndText = new Runnable() {
                    @Override
                    public void run() {
                        final int color = GroupMapFragment.this.getResources().getColor(R.color.dw_white);
                        actionBar.setEndText(GroupMapFragment.this.getString(R.string.btn_detail),
                                color,
                                view -> {
                                    Logger2.logClick();
                                    // show detail
                                    GroupMapFragment.this.createTrackingView.showDetail();
                                }
                        );

                    }
                };

                // Same title seeding as the route branch. Because both modes share
                // memberRouteTitle, a title typed in one mode carries over to the other.
                final String memberName = this.currentUser.getName();
                final String hintText = this.getString(R.string.title_member_route).replace("${MEMBER}", memberName);
                if (this.memberRouteTitle == null) {
                    this.memberRouteTitle = hintText;
                }

                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        GroupMapFragment.this.memberRouteTitle = charSequence.toString();

                        updateEndText.run();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                };
                actionBar.setEditTitle(this.memberRouteTitle, this.getResources().getColor(R.color.dw_white)
                        , hintText, this.getResources().getColor(R.color.dw_gray7_50)
                        , Gravity.CENTER, textWatcher);

                updateEndText.run();

                actionBar.setStartImage(R.drawable.ic_basic_arrow_left_dk_normal,
                        view -> {
                            Logger2.logClick();

                            // update tracking layout visibility
                            this.autoTrackingLayout.setVisibility((this.createTrackingView.getTrackingState() != 0 &&
                                    this.createTrackingView.getVisibility() == View.GONE &&
                                    this.currentTracking != null &&
                                    this.currentTracking.getId() == this.currentUser2.getId()
                            ) ?
                                    View.VISIBLE : View.GONE);

                            this.onBackPressed();
                        });

                this.bulletinBar.setVisibility(View.GONE);
                this.topBar.setVisibility(View.GONE);
                this.checkInLayout.setVisibility(View.GONE);
                this.audioGuideLayout.setVisibility(View.GONE);
            }

            // pin
            if (this.locationSearchView.getVisibility() == View.VISIBLE) {
                actionBar.setCoverMode(false);
                actionBar.setAllowIndicatorShown(false);

                this.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                actionBar.setGrayFirstText(this.getString(R.string.title_pin_place), Gravity.CENTER, null);

                actionBar.hideEndViews();
                actionBar.setStartImage(R.drawable.btn_nav_arrow_left_back, view -> {
                    Logger2.logClick();
                    this.onBackPressed();
                });

                this.bulletinBar.setVisibility(View.GONE);
                this.topBar.setVisibility(View.GONE);
            }

            // bars
            if (this.pinPanel.isExpanded() || this.chatPanel.isExpanded() || this.postPanel.isExpanded() || this.mediaPanel.isExpanded()) {
                actionBar.hide();
            } else {
                actionBar.show();
            }

            // Each view here follows its own flag, independent of which branch ran. With 0x03, for
            // example, the bottom bar is shown through the sharing term.
            this.bottomBar.setVisibility(isSharing || isDrawingSelectPlace ? View.VISIBLE : View.GONE);
            this.chatPanel.setVisibility(isSharing ? View.VISIBLE : View.GONE);
            this.drawerView.setVisibility(isDrawing ? View.VISIBLE : View.GONE);
            this.createRouteView.setVisibility(isRoute ? View.VISIBLE : View.GONE);
            this.createTrackingView.setVisibility(isAutoTracking ? View.VISIBLE : View.GONE);
            // The layout appears only when tracking has a non-zero state, the tracking view is
            // gone, and the tracked group is this group. The tracking view's visibility was set on
            // the previous line, so in auto-tracking mode this condition fails and the layout is
            // hidden.
            this.autoTrackingLayout.setVisibility((this.createTrackingView.getTrackingState() != 0 &&
                    this.createTrackingView.getVisibility() == View.GONE &&
                    this.currentTracking != null &&
                    this.currentTracking.getId() == this.currentUser2.getId()
            ) ?
                    View.VISIBLE : View.GONE);
        }
    }

}
