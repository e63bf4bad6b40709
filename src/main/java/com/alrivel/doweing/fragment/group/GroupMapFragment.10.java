package com.alrivel.doweing.fragment.group;

import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.Projection;
import com.zenlavik.fnmapkit.model.LatLng;
import com.alrivel.doweing.audio.DataCache;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.audio.callback.SharingCallback;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.bulletin.BulletinAdapter;
import com.alrivel.doweing.actionbar.BulletinBoardBar;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pins.PinItem;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.util.ConnectionReceiver;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.BadgeView;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.FNActionBar;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import tw.com.px.gx2.R;

public class GroupMapFragment extends BaseFragment {

    static final String TAG = GroupMapFragment.class.getSimpleName();

    /**
     * These shared instances are taken when the fragment is constructed.
     */
    private RealtimeManager dataManager = RealtimeManager.getInstance();
    private SettingsStore accountManager = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    private DataCache cacheManager = DataCache.getInstance();
    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();

    MapController mapController;

    /**
     * Group的成員資料
     */
    HashMap<Long, GroupMember> memberMap = new HashMap<>();

    /**
     * Bulletin board內容
     */
    private HashMap<Long, Chat> bulletinById = new HashMap<>();

    HashMap<Long, Drawing> drawingMap = new HashMap<>();

    /**
     * Member的Pin資料
     */
    private HashMap<Long, ClusterMember> pinMarkers = new HashMap<>();

    /**
     * A non-empty list makes the audio guide layout visible in view mode.
     */
    private ArrayList<PinItem> drawingList = new ArrayList<>();

    private PinManager markerManager;
    GroupMediaSlidingUpPanel mediaPanel;
    GroupBottomChatPanel chatPanel;
    private GroupPostSlidingUpPanel postPanel;
    private GroupPinSlidingUpPanel pinPanel;
    private ActionBarHelper memberPanel;

    private FrameLayout bottomFrame;
    private FrameLayout bottomFrame2;
    private FrameLayout chatContainer;
    private FrameLayout bottomContainer;
    private FrameLayout audioGuideLayout;
    private FrameLayout chatLayout;
    private FrameLayout chatLayout2;
    private FrameLayout autoTrackingContainer;
    private FrameLayout drawingLayout;
    DrawerView drawerView;
    BadgeView actionSheet;
    private RelativeLayout bottomLayout;
    private RelativeLayout bottomLayout2;
    private RelativeLayout topLayout;

    private BulletinAdapter bulletinAdapter;

    private BulletinBoardBar bulletinBoardPanel;

    private ImageView imageView;

    private Long mediaIdArg = null;
    /**
     * Stays null until settings or details mode first shows the editable title. From then on it
     * holds the user's edits.
     */
    private String routeTitle;
    private GroupLocationSearchView locationSearchView;
    private CreateRouteView createRouteView;
    private CreateTrackingView createTrackingView;

    /**
     * A count above zero turns on the new-approval indicator in the action bar.
     */
    private int expectantCount = 0;
    private ClusterPinsView memberMarkerSource;
    private View contentView;
    ClusterMember overlay;
    private GroupPageController clusterPresenter;
    private DrawingController actionController;
    User currentUser;
    Group2 currentGroup;
    /**
     * Compared with the current group by id to decide whether the auto-tracking container shows.
     */
    private Group activeTracking = null;

    // Bit flags of the current screen mode
    int displayMode = 1;
    private Route editingRoute;

    /**
     * Rebuilds the action bar and the map overlays from displayMode. The bits are 1 view, 2
     * view-only, 4 drawing, 8 settings, 16 bulletin board and 64 details. The branches are an
     * else-if chain, so only the first set bit in the order 1, 2, 4, 8, 64 picks the bar layout.
     * The visibility lines at the end read every bit on its own, so several set bits can show
     * several views at once.
     */
    final void updateActionBar() {
        boolean isBB = 0 != (displayMode & 16);
        boolean isViewOn = 0 != (displayMode & 1);
        boolean isViewOnly = 0 != (displayMode & 2);
        boolean isOnDrawing = 0 != (displayMode & 4);
        boolean isOnSettings = 0 != (displayMode & 8);
        boolean isDetails = 0 != (displayMode & 64);

        FNActionBar actionBar = getFnActionBar();
        // With the bulletin bit set and the settings bit clear, this hides the bar and the top
        // views and returns early. Nothing else is reset, so other views keep whatever state they
        // had before.
        if (isBB && !isOnSettings) {
            actionBar.hide();
            topLayout.setVisibility(View.GONE);
            chatPanel.setVisibility(View.GONE);
            chatLayout2.setVisibility(View.GONE);
            audioGuideLayout.setVisibility(View.GONE);
        } else {
            actionBar.reset();
            actionBar.setNewApproveIndicator(expectantCount > 0);
            if (isViewOn) {
                actionBar.setBarStyle(true, getResources().getColor(R.color.dw_white), 1f);
                // The id is captured once here, so both listeners act on the group shown when the
                // bar was built.
                final long groupId = currentGroup.getId();
                actionBar.setSharingButton(true, groupId, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clusterPresenter.selectTab(GroupPageController.Tab.TAB_SHARING);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FNAlertDialog alertDialog = new FNAlertDialog(requireContext(), 3);
                        alertDialog.setTitleText(getString(R.string.alert_reminder_title))
                            .setContentText(getString(R.string.alert_sharing_stop_group_message))
                            .setConfirmText(getString(R.string.confirm_cancel))
                            .setCancelText(getString(R.string.btn_ok))
                            .setCancelClickListener(new FNAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(FNAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    accountManager.stopSharing(groupId, new SharingCallback() {
                                        @Override
                                        public void onResult(boolean stopped, final Runnable onDone) {
                                            if (stopped) {
                                                new TaskThread(new BackgroundTask() {
                                                    @Override
                                                    public void run() {
                                                        currentGroup.setSharing(false);
                                                        postToMain(onDone);
                                                    }
                                                }).start();
                                            } else {
                                                onDone.run();
                                            }
                                        }
                                    });
                                }
                            }).show();
                    }
                });
                getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                // Title format is name (online/total). For example, 3 online out of 8 members
                // gives "Team (3/8)".
                String title = currentGroup.getName() + " (" + dataManager.getOnlineMembers(currentGroup).size() + "/" + memberMap.size() + ")";
                actionBar.setTitle(title, Gravity.START, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger2.trace();
                        memberPanel.showMembers(currentGroup, memberMap.values());
                    }
                });
                actionBar.setLeftButton(R.drawable.btn_nav_arrow_left_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger2.trace();
                        onBackPressed();
                    }
                });
                setupActionBar();
                // The bulletin strip is touched only when at least one bulletin exists. A
                // collapsed board shows the bottom strip in its place, and an open board hides
                // that strip.
                if (bulletinById.size() > 0) {
                    if (bulletinBoardPanel.isCollapsed()) {
                        bottomLayout2.setVisibility(View.VISIBLE);
                    } else {
                        bulletinBoardPanel.setVisibility(View.VISIBLE);
                        bottomLayout2.setVisibility(View.GONE);
                    }
                }
                chatLayout2.setVisibility(hasUnverifiedUploads() ? View.VISIBLE : View.GONE);
                audioGuideLayout.setVisibility(drawingList.size() > 0 ? View.VISIBLE : View.GONE);
                drawingLayout.setVisibility(View.VISIBLE);
                bottomFrame2.setVisibility(View.VISIBLE);
                chatLayout.setVisibility(chatPanel.isOpened() ? View.GONE : View.VISIBLE);
            } else if (isViewOnly) {
                actionBar.setBarStyle(true, getResources().getColor(R.color.dw_white), 1f);
                actionBar.setAllowIndicatorShown(false);
                getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                actionBar.setTitle(getString(R.string.title_drawing_select_place), Gravity.CENTER, null);
                actionBar.setHint(getString(R.string.drawing_select_place_message));
                actionBar.setLeftButton(R.drawable.btn_nav_arrow_left_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger2.trace();
                        onBackPressed();
                    }
                });
                actionBar.setRightButton(getString(R.string.confirm_start), getResources().getColor(R.color.dw_primary), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger2.trace();
                        drawerView.clear();
                        drawerView.setDrawable(true);
                        drawerView.setPenColor(getResources().getColor(R.color.dw_primary));
                        drawerView.setOnDrawingListener(drawerListener);
                        // Assigning 4 clears every other bit, including view-only, before the bar
                        // is rebuilt. The draw tool is attached only after the views have switched
                        // to drawing mode.
                        displayMode = 4;
                        updateActionBar();
                        actionController.attach(getView());
                        actionController.setListener(drawToolListener);
                    }
                });
                bulletinBoardPanel.setVisibility(View.GONE);
                bottomLayout2.setVisibility(View.GONE);
                drawingLayout.setVisibility(View.GONE);
                bottomFrame2.setVisibility(View.GONE);
                chatContainer.setVisibility(View.GONE);
                chatLayout2.setVisibility(View.GONE);
                audioGuideLayout.setVisibility(View.GONE);
            } else if (isOnDrawing) {
                actionBar.setBarStyle(true, getResources().getColor(R.color.dw_white), 1f);
                actionBar.setAllowIndicatorShown(false);
                getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                actionBar.setTitle(getString(R.string.title_drawing_draw), Gravity.CENTER, null);
                actionBar.setHint(getString(R.string.drawing_draw_message));
                actionBar.setLeftButton(R.drawable.btn_nav_arrow_left_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger2.trace();
                        onBackPressed();
                    }
                });
                actionBar.setRightButton(getString(R.string.confirm_finish), getResources().getColor(R.color.dw_primary), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger2.trace();
                        // The progress dialog opens before the network check. The offline path
                        // must dismiss it, because prefetchMapTiles is reached only when online.
                        ensureRouteDialog();
                        actionController.detach();
                        ConnectionReceiver.check(requireContext(), new ConnectionReceiver.Callback() {
                            @Override
                            public void onChecked(boolean online) {
                                if (online) {
                                    prefetchMapTiles();
                                } else {
                                    dismissRouteDialog();
                                    AlertUtils.showAlert(requireContext(), getString(R.string.title_create_drawing), getString(R.string.msg_no_network));
                                }
                            }
                        });
                    }
                });
                bulletinBoardPanel.setVisibility(View.GONE);
                bottomLayout2.setVisibility(View.GONE);
                chatLayout2.setVisibility(View.GONE);
                audioGuideLayout.setVisibility(View.GONE);
            } else if (isOnSettings) {
                actionBar.setBarStyle(true, getResources().getColor(R.color.dw_primary), 1f);
                actionBar.setAllowIndicatorShown(false);
                getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                // The right button is rebuilt on every title edit. It is grey while the route has
                // fewer than two points. The click checks the count again, so the grey button does
                // nothing.
                final Runnable titleUpdater = new Runnable() {
                    @Override
                    public void run() {
                        int color;
                        if (createRouteView.getRoutePoints().length > 1) {
                            color = getResources().getColor(R.color.dw_white);
                        } else {
                            color = getResources().getColor(R.color.dw_gray5);
                        }
                        actionBar.setRightButton(getString(R.string.confirm_confirm), color, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Logger2.trace();
                                // A route needs at least two points before it can be saved.
                                if (createRouteView.getRoutePoints().length > 1) {
                                    ensureRouteDialog();
                                    ConnectionReceiver.check(requireContext(), new ConnectionReceiver.Callback() {
                                        @Override
                                        public void onChecked(boolean online) {
                                            if (online) {
                                                saveRoute();
                                            } else {
                                                dismissRouteDialog();
                                                AlertUtils.showAlert(requireContext(),
                                                             getString(editingRoute == null? R.string.msg_create_route_failed : R.string.msg_update_route_failed),
                                                             getString(R.string.msg_no_network));
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                };
                String memberName = currentUser.getName();
                // Fills the ${MEMBER} placeholder with the current user's name. The result is also
                // the hint shown for an empty title.
                String memberRoute = getString(R.string.title_member_route).replace("${MEMBER}", memberName);
                // The default title is set only when none exists yet. An edited title therefore
                // survives later rebuilds and is shared with the details mode.
                if (null == routeTitle) {
                    routeTitle = memberRoute;
                }
                actionBar.setEditableTitle(
                    routeTitle, getResources().getColor(R.color.dw_white),
                    memberRoute, getResources().getColor(R.color.dw_gray7_50),
                    Gravity.CENTER,
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            routeTitle = s.toString();
                            titleUpdater.run();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {}
                    });
                titleUpdater.run();
                actionBar.setLeftButton(R.drawable.btn_nav_x_close_white, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger2.trace();
                        onBackPressed();
                        // Back may change the screen mode, so the tracking container is
                        // re-evaluated afterwards with the same rule used at the end of
                        // updateActionBar.
                        autoTrackingContainer.setVisibility(createTrackingView.getTrackingState() != 0
                                                         && createTrackingView.getVisibility() == View.GONE
                                                         && null != activeTracking
                                                         && activeTracking.getId() == currentGroup.getId()
                                                          ? View.VISIBLE
                                                          : View.GONE);
                    }
                });
                bulletinBoardPanel.setVisibility(View.GONE);
                bottomLayout2.setVisibility(View.GONE);
                chatLayout2.setVisibility(View.GONE);
                audioGuideLayout.setVisibility(View.GONE);
            } else if (isDetails) {
                actionBar.setBarStyle(true, getResources().getColor(R.color.dw_primary), 1f);
                actionBar.setAllowIndicatorShown(false);
                getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                // The details button does not depend on the title. It is rebuilt on each edit only
                // to mirror the settings mode.
                final Runnable titleUpdater = new Runnable() {
                    @Override
                    public void run() {
                        int color = getResources().getColor(R.color.dw_white);
                        actionBar.setRightButton(getString(R.string.btn_detail), color, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Logger2.trace();
                                createTrackingView.showDetail();
                            }
                        });
                    }
                };
                String memberName = currentUser.getName();
                String memberRoute = getString(R.string.title_member_route).replace("${MEMBER}", memberName);
                if (null == routeTitle) {
                    routeTitle = memberRoute;
                }
                actionBar.setEditableTitle(
                    routeTitle, getResources().getColor(R.color.dw_white),
                    memberRoute, getResources().getColor(R.color.dw_gray7_50),
                    Gravity.CENTER,
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            routeTitle = s.toString();
                            titleUpdater.run();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {}
                    });
                titleUpdater.run();
                actionBar.setLeftButton(R.drawable.ic_basic_arrow_left_dk_normal, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger2.trace();
                        onBackPressed();
                    }
                });
                bulletinBoardPanel.setVisibility(View.GONE);
                bottomLayout2.setVisibility(View.GONE);
                chatLayout2.setVisibility(View.GONE);
                audioGuideLayout.setVisibility(View.GONE);
            }

            // This comes after the mode branches, so an open location search replaces their title
            // and buttons. It also hides the right button any mode may have added.
            if (locationSearchView.getVisibility() == View.VISIBLE) {
                actionBar.setCoverMode(false);
                actionBar.setAllowIndicatorShown(false);
                getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                actionBar.setTitle(getString(R.string.title_pin_place), Gravity.CENTER, null);
                actionBar.hideRightButton();
                actionBar.setLeftButton(R.drawable.btn_nav_arrow_left_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger2.trace();
                        onBackPressed();
                    }
                });
                bulletinBoardPanel.setVisibility(View.GONE);
                bottomLayout2.setVisibility(View.GONE);
            }

            // This runs last, so an expanded or anchored panel hides the bar even when the
            // location search set it up just above. Only the pin and post panels are checked for
            // the ANCHORED state.
            if (pinPanel.isExpanded() || chatPanel.isExpanded() || postPanel.isExpanded() || mediaPanel.isExpanded()
                || pinPanel.getPanelState() == SlidingPanelLayout.PanelState.ANCHORED
                || postPanel.getPanelState() == SlidingPanelLayout.PanelState.ANCHORED) {
                actionBar.hide();
            } else {
                actionBar.show();
            }

            topLayout.setVisibility((isViewOn || isViewOnly) ? View.VISIBLE : View.GONE);
            chatPanel.setVisibility(isViewOn ? View.VISIBLE : View.GONE);
            drawerView.setVisibility(isOnDrawing ? View.VISIBLE : View.GONE);
            createRouteView.setVisibility(isOnSettings ? View.VISIBLE : View.GONE);
            createTrackingView.setVisibility(isDetails ? View.VISIBLE : View.GONE);
            // This must run after createTrackingView's visibility is set just above. In details
            // mode that view is VISIBLE, so the container is always hidden. It shows only when
            // tracking is active, the tracking view is gone, and activeTracking has this group's
            // id.
            autoTrackingContainer.setVisibility(createTrackingView.getTrackingState() != 0
                                             && createTrackingView.getVisibility() == View.GONE
                                             && null != activeTracking
                                             && activeTracking.getId() == currentGroup.getId()
                                              ? View.VISIBLE
                                              : View.GONE);
        }
    }

    /**
     * Refreshes the bulletin adapter and sets the board title to the first line of the newest
     * message. With no bulletins, the previous title is left unchanged.
     */
    private void updateTitle() {
        bulletinAdapter.setItems(bulletinById.values());
        // The values are copied so that sorting does not affect the map. The comparator puts the
        // newest time first.
        ArrayList<Chat> source = new ArrayList<>(bulletinById.values());
        Collections.sort(source, new Comparator<Chat>() {
            @Override
            public int compare(Chat message1, Chat message2) {
                return Long.compare(message2.getTime(), message1.getTime());
            }
        });
        if (source.size() > 0) {
            // The limit of 2 stops at the first line break. For example, "Meet at 9\nBring water"
            // becomes "Meet at 9".
            String[] str = source.get(0).getText().split("\n", 2);
            bulletinBoardPanel.setTitle(str.length > 0 ? str[0] : "");
        }
    }

    /**
     * Removes the floating content view and the selected member overlay. Each field is cleared
     * even when its container is null, and the clusters are refreshed in every case.
     */
    private void resetOverlay() {
        if (null != contentView) {
            if (null != bottomLayout) {
                bottomLayout.removeView(contentView);
            }
            contentView = null;
        }
        if (null != overlay) {
            if (null != memberMarkerSource) {
                memberMarkerSource.removeMember(overlay);
            }
            overlay = null;
        }
        updateTrackClusters();
    }

    /**
     * Sends the visible map area to SaveFileTask on a new thread. It returns silently when no map
     * controller is set.
     */
    private void prefetchMapTiles() {
        Logger2.trace();
        // A local copy is used so that the field cannot turn null between the check and its use.
        MapController mapController = this.mapController;
        if (null == mapController) {
            return;
        }
        Projection projection = mapController.getProjection();
        // These are the top-left, top-right and bottom-left screen corners, sized by drawerView.
        // The drawer must already be laid out; at zero size all three points collapse onto one.
        // The task takes them in the order northwest, southwest, northeast.
        LatLng northwest = projection.fromScreenLocation(new Point(0, 0));
        LatLng northeast = projection.fromScreenLocation(new Point(drawerView.getWidth(), 0));
        LatLng southwest = projection.fromScreenLocation(new Point(0, drawerView.getHeight()));
        new Thread(new SaveFileTask(GroupMapFragment.this, northwest, southwest, northeast)).start();
    }

    /**
     * Copies each pinned member's marker position into its GroupMember's last location on a
     * background thread. Pins with no matching member are skipped.
     */
    private void saveMemberLocations() {
        new TaskThread(new BackgroundTask() {
            @Override
            public void run() {
                Logger2.Timer timer = Logger2.startTimer();
                // The snapshot keeps the loop from failing if pinMarkers changes while iterating.
                // The copy itself still reads the live map.
                for (Map.Entry<Long, ClusterMember> entry : new HashMap<>(pinMarkers).entrySet()) {
                    long memberId = entry.getKey();
                    ClusterMember member = entry.getValue();
                    LatLng location = member.getPosition();
                    GroupMember groupMember = memberMap.get(memberId);
                    if (null != groupMember) {
                        groupMember.setLastLocation(MemberLocation.fromLatLng(location));
                    }
                }
                timer.log(TAG, "saveMembersLastLocation");
            }
        }).start();
    }
}
