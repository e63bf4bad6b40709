/*
 * Runs the app's main three-page screen. A ViewPager holds the channel, group list and personal
 * center pages. It is linked to a TabLayout with custom icon tabs and to an action bar whose title
 * and end buttons follow the selected tab. Before any view exists, onCreate turns push extras and
 * VIEW links into group, point, route, drawing and post ids, which setupViewPager later passes to
 * the channel and group list pages. A subscribe request from either page, or from a link naming
 * only a group, goes through a SubscribePrompt, a confirm dialog and ApiService.subscribe, and may
 * end by opening the group map.
 */
package com.alrivel.doweing.fragment.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alrivel.doweing.audio.DataCache;
import com.alrivel.doweing.audio.listener.CountChangeListener;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.FragmentNavigator;
import com.alrivel.doweing.base.NewGroupFragment;
import com.alrivel.doweing.group.map.ChannelFragment;
import com.alrivel.doweing.group.map.SubscribePrompt;
import com.alrivel.doweing.base.main.adapter.MainPagerAdapter;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.GroupMapFragment;
import com.alrivel.doweing.model.ApiService;
import com.alrivel.doweing.model.Constants.GroupRole;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.Tracker;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.ItemCallback;
import com.alrivel.doweing.model.callback.ResultCallback;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.FNActionBar;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;
import com.alrivel.doweing.widget.ScreenScaler;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.px.gx2.R;

/**
 * Implements OnPageChangeListener so it can tell the settled page when a swipe comes to rest.
 */
public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Taken from the pager view's context in bindViews and used by createTabView, so bindViews
     * must run before setupTabs.
     */
    private LayoutInflater inflater;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * These three pages are built once, while pagerAdapter is still null, and are reused each time
     * the view is built again.
     */
    private ChannelFragment channelFragment;
    private GroupListFragment groupListFragment;
    private PersonalCenterFragment personalCenterFragment;
    private MainPagerAdapter pagerAdapter;

    /**
     * Built in onCreate against a 1080x1920 reference size, then used to scale the home layout,
     * each tab view and every SubscribePrompt.
     */
    private ScreenScaler screenScaler;
    private DataCache dataCache = DataCache.getInstance();

    /**
     * onCreate reads the activity intent only when this is true.
     */
    private boolean handleIntentExtras = false;

    /**
     * When true, onCreateView switches the pager to page 1, the group list, once the tabs are set
     * up.
     */
    private boolean hasDeepLink = false;
    /**
     * Set only by a parsed message.created notification, then passed to both the channel and group
     * list pages.
     */
    private boolean hasGroupContext = false;

    /**
     * A null id means the intent gave none; setupViewPager forwards only the ids that are
     * non-null.
     */
    private Long groupId = null;
    private Long pointId = null;
    private Long routeId = null;
    private Long drawingId = null;
    private Long postId = null;

    /**
     * Last selections reported by the two pages. If either is non-null, the map button is shown,
     * and the channel takes priority over the group.
     */
    private Group selectedGroup = null;
    private Group selectedChannel = null;

    private User user;
    private View homeView;

    /**
     * The three arrays below are indexed by tab position (0 channel, 1 group list, 2 personal
     * center) and must keep the order and length of the fragments list.
     */
    private int[] tabIconsNormal = {
        R.drawable.icon_tabbar_channel,
        R.drawable.icon_tabbar_home,
        R.drawable.icon_tabbar_percenter
    };

    private int[] tabIconsSelected = {
        R.drawable.icon_tabbar_channel_selected,
        R.drawable.icon_tabbar_home_selected,
        R.drawable.icon_tabbar_percenter_selected
    };

    private int[] tabTitles = {
        R.string.title_channel,
        R.string.title_group_list,
        R.string.title_personal_center
    };

    /**
     * Holds exactly the three pages after setupViewPager; its size also sets the pager's offscreen
     * limit.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Fields are set directly on the new instance before the navigator shows it. The user must be
     * non-null, because onCreateView calls user.refresh().
     */
    public static void newInstance(boolean putBackStack, User user, boolean handleIntentExtras) {
        HomeFragment fragment = new HomeFragment();
        fragment.user = user;
        fragment.handleIntentExtras = handleIntentExtras;
        FragmentNavigator.getInstance().showFragment(fragment, putBackStack);
    }

    /**
     * Same as above, but also presets hasDeepLink, so the group list page opens first even if no
     * extras or link parse.
     */
    public static void newInstance(boolean putBackStack, User user, boolean handleIntentExtras, boolean hasDeepLink) {
        HomeFragment fragment = new HomeFragment();
        fragment.user = user;
        fragment.handleIntentExtras = handleIntentExtras;
        fragment.hasDeepLink = hasDeepLink;
        FragmentNavigator.getInstance().showFragment(fragment, putBackStack);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenScaler = new ScreenScaler(requireContext(), 1080, 1920, 0);

        // Each known push type sets hasDeepLink only once its JSON payloads parse. A JSONException
        // is printed and leaves the ids as they were.
        if (handleIntentExtras) {
            Intent intent = requireActivity().getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String type = extras.getString("type");
                    if (type != null) {
                        // An invitation only checks that both payloads are valid JSON. It sets no
                        // ids, so its sole effect is opening on the group list page.
                        if (type.equals("user.invited") && extras.containsKey("group") && extras.containsKey("inviter")) {
                            try {
                                new JSONObject(extras.getString("group"));
                                new JSONObject(extras.getString("inviter"));
                                hasDeepLink = true;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (type.equals("message.created") && extras.containsKey("group") && extras.containsKey("user")) {
                            try {
                                JSONObject group = new JSONObject(extras.getString("group"));
                                new JSONObject(extras.getString("user"));
                                hasDeepLink = true;

                                // If getLong throws here, hasDeepLink is already true but groupId
                                // stays null, so the message lookup below is skipped.
                                groupId = group.getLong("id");
                                hasGroupContext = true;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // resource_type picks which single id gets resource_id. For example,
                            // {"resource_type":"route","resource_id":7} sets routeId to 7, and an
                            // unknown type sets none.
                            if (groupId != null && extras.getString("message") != null) {
                                try {
                                    JSONObject message = new JSONObject(extras.getString("message"));
                                    String resourceType = message.getString("resource_type");
                                    if (resourceType.equals("point")) {
                                        pointId = message.getLong("resource_id");
                                    } else if (resourceType.equals("route")) {
                                        routeId = message.getLong("resource_id");
                                    } else if (resourceType.equals("drawing")) {
                                        drawingId = message.getLong("resource_id");
                                    } else if (resourceType.equals("post")) {
                                        postId = message.getLong("resource_id");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (type.equals("comment.created") && extras.containsKey("group") && extras.containsKey("user")  && extras.containsKey("point")) {
                            try {
                                JSONObject group = new JSONObject(extras.getString("group"));
                                new JSONObject(extras.getString("user"));
                                JSONObject point = new JSONObject(extras.getString("point"));
                                hasDeepLink = true;

                                groupId = group.getLong("id");
                                pointId = point.getLong("id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (type.equals("comment.created") && extras.containsKey("group") && extras.containsKey("user")  && extras.containsKey("post")) {
                            try {
                                JSONObject group = new JSONObject(extras.getString("group"));
                                new JSONObject(extras.getString("user"));
                                JSONObject post = new JSONObject(extras.getString("post"));
                                hasDeepLink = true;

                                groupId = group.getLong("id");
                                postId = post.getLong("id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (type.equals("auto_check_in")) {
                            // These ids are plain longs in the extras, with -1 marking a missing
                            // value. The locals shadow the fields, which is why the assignments
                            // use this.
                            long groupId = extras.getLong("group_id", -1);
                            long pinId = extras.getLong("pin_id", -1);
                            // Both the group and the pin must be present; otherwise nothing is
                            // set.
                            if (groupId != -1 && pinId != -1) {
                                hasDeepLink = true;
                                this.groupId = groupId;
                                this.pointId = pinId;
                            }
                        } else if (type.equals("share_group")) {
                            long groupId = extras.getLong("group_id", -1);
                            if (groupId != -1) {
                                hasDeepLink = true;
                                this.groupId = groupId;
                            }
                        }
                    }
                }

                // Runs after the extras are read, so a matching link overwrites any ids taken from
                // them.
                parseViewIntent(intent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needs the user passed to newInstance; with a null user this throws before any view is
        // built.
        user.refresh();

        // Asks for portrait only when a different orientation is requested, so no extra
        // orientation request is made.
        if (requireActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // The shared action bar is reset, then set to the channel page's state, because tab 0
        // starts out selected.
        FNActionBar actionBar = getActionBar();
        actionBar.reset();
        actionBar.setCoverMode(false);
        actionBar.setAllowIndicatorShown(true);
        actionBar.setStartImage(R.drawable.dw_home, v -> onHomeButtonClick());
        updateActionBar(0);
        actionBar.show();

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        homeView = view;
        screenScaler.scale(view);
        // Scaling happens before the views are bound, so the pager and tabs are found in their
        // scaled layout.
        bindViews(view);

        // The pager must be set up before the tabs: getTabAt returns tabs only after
        // setupWithViewPager has filled them from the adapter.
        setupViewPager();
        setupTabs();

        // Runs after setupTabs, so the tab listener added there updates the icons and action bar
        // for page 1.
        if (hasDeepLink) viewPager.setCurrentItem(1);

        // On success, the page views get the same user object this fragment holds, not the
        // callback's result. The update is skipped once the fragment is detached.
        ApiService.fetchUser(user, new ResultCallback<User>() {
            @Override
            public void onResult(ApiError error, User result) {
                Logger2.trace();
                if (isAdded() && error == null) {
                    if (groupListFragment != null) groupListFragment.setUser(user);
                    if (personalCenterFragment != null) personalCenterFragment.setUser(user);
                }
            }
        });

        Tracker.update();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guide listener is registered only while resumed; onPause removes it again.
        dataCache.addListener(guideListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        dataCache.removeListener(guideListener);
    }

    private void bindViews(View view) {
        viewPager = view.findViewById(R.id.pager);
        tabLayout = view.findViewById(R.id.tabs);
        // This fragment listens for page changes so onPageScrollStateChanged can tell a page that
        // it has settled.
        viewPager.addOnPageChangeListener(this);
        inflater = LayoutInflater.from(view.getContext());
    }

    private void setupViewPager() {
        // A null adapter means this is the first view creation. Later creations reuse the children
        // and adapter, so ids parsed afterwards do not reach them.
        if (pagerAdapter == null) {
            channelFragment = new ChannelFragment();
            channelFragment.setUser(user);
            channelFragment.setListener(channelListener);
            channelFragment.setGroupContext(hasGroupContext);

            groupListFragment = new GroupListFragment();
            groupListFragment.setUser(user);
            groupListFragment.setListener(groupListListener);
            groupListFragment.setGroupContext(hasGroupContext);

            // Each deep-link id goes to both the channel and group list pages, and only when it
            // was found.
            if (groupId != null) {
                channelFragment.setGroupId(groupId);
                groupListFragment.setGroupId(groupId);
            }
            if (pointId != null) {
                channelFragment.setPointId(pointId);
                groupListFragment.setPointId(pointId);
            }
            if (routeId != null) {
                channelFragment.setRouteId(routeId);
                groupListFragment.setRouteId(routeId);
            }
            if (drawingId != null) {
                channelFragment.setDrawingId(drawingId);
                groupListFragment.setDrawingId(drawingId);
            }
            if (postId != null) {
                channelFragment.setPostId(postId);
                groupListFragment.setPostId(postId);
            }

            personalCenterFragment = new PersonalCenterFragment();
            personalCenterFragment.setUser(user);

            // Cleared first so the list holds exactly the three pages, in tab order.
            fragments.clear();
            fragments.add(channelFragment);
            fragments.add(groupListFragment);
            fragments.add(personalCenterFragment);

            // Uses the child fragment manager, so the pages are owned by this fragment and are
            // what onRemoteMessage later walks.
            pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), fragments);
        }

        // A limit equal to the page count (3) keeps every page alive, so switching tabs never
        // rebuilds one.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        // Keeps the tab indicator in step with swipes; setupWithViewPager then builds one tab per
        // adapter page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupTabs() {
        // Expects the adapter to yield at least as many tabs as tabTitles has entries, since
        // getTabAt(i) is used directly. Only tab 0 starts with its selected icon.
        for (int i = 0, size = tabTitles.length; i < size; i++) {
            tabLayout.getTabAt(i).setCustomView(createTabView(i, i == 0));
        }
        // Runs after the custom views are set, because the first guide steps point at those views.
        showGuide();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // A reselected tab keeps its selected icon but does not update the action bar.
                tab.getCustomView().findViewById(R.id.tab_imageview).setBackgroundResource(tabIconsSelected[tab.getPosition()]);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.tab_imageview).setBackgroundResource(tabIconsSelected[tab.getPosition()]);
                // Only a newly selected tab changes the action bar title and buttons.
                updateActionBar(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.tab_imageview).setBackgroundResource(tabIconsNormal[tab.getPosition()]);
            }

        });
    }

    private View createTabView(int position, boolean selected) {
        // Inflated with no parent and then scaled on its own, because it is not part of the
        // already-scaled home layout.
        View tab = inflater.inflate(R.layout.tab_item_main, null);
        ((ImageView) tab.findViewById(R.id.tab_imageview))
            .setBackgroundResource(selected ? tabIconsSelected[position] : tabIconsNormal[position]);
        ((TextView) tab.findViewById(R.id.tab_textview))
            .setText(getString(tabTitles[position]));
        screenScaler.scale(tab);
        return tab;
    }

    private CountChangeListener guideListener = new CountChangeListener() {
        @Override
        public void onCountChanged(int count, int times) {
            // Only a count of 1 runs the guide again; every other count is ignored.
            if (count == 1) {
                showGuide();
            }
        }
    };

    // Points the guide at the tab or action bar image that matches the current guide step
    private void showGuide() {
        View target = null;
        int view = 0;
        // Step 0 points at tab 0 (view 1), step 1 at tab 1 (view 2), step 2 at tab 2 (view 3), and
        // step 3 at the first action bar end image (view 4). At step 4 or above nothing is shown.
        // For example, step 1 highlights the group list tab.
        int command = dataCache.getGuideStep(1);

        if (command < 1) {
            if (tabLayout.getTabCount() > 0) {
                target = tabLayout.getTabAt(0).getCustomView();
                view = 1;
            }
        } else if (command < 2) {
            if (tabLayout.getTabCount() > 1) {
                target = tabLayout.getTabAt(1).getCustomView();
                view = 2;
            }
        } else if (command < 3) {
            if (tabLayout.getTabCount() > 2) {
                target = tabLayout.getTabAt(2).getCustomView();
                view = 3;
            }
        } else if (command < 4) {
            ArrayList<ImageView> images = getActionBar().getEndImage();
            if (images.size() > 0) {
                target = images.get(0);
                view = 4;
            }
        }

        // When the wanted tab or end image does not exist yet, nothing is shown; a later call,
        // such as the one posted from updateActionBar, can try again.
        if (target != null) {
            dataCache.showGuide(requireActivity(), target, 1, view);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Acts only once scrolling is idle. Page 0 returns after notifying the channel page, and
        // page 2 gets no call.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int page = viewPager.getCurrentItem();
            if (page == 0) {
                if (channelFragment != null) {
                    channelFragment.onPageSettled();
                    return;
                }
            }
            if (page == 1) {
                if (groupListFragment != null) groupListFragment.onPageSettled();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * Both the subscribe request and the selection change come from the group list page; a
     * selection refreshes the bar for whichever tab is current.
     */
    private GroupListFragment.GroupListListener groupListListener = new GroupListFragment.GroupListListener() {
        @Override
        public void onSubscribeRequested(Group group) {
            SubscribePrompt prompt = new SubscribePrompt(requireActivity(), screenScaler);
            prompt.show(homeView, group, new SubscribePrompt.PromptCallback() {
                @Override
                public void onResult(Group group) {
                    confirmSubscribe(group);
                }
            });
        }

        @Override
        public void onGroupSelected(Group group) {
            selectedGroup = group;
            // Uses the tab position actually selected, so a selection made on another page still
            // gives the right bar.
            updateActionBar(tabLayout.getSelectedTabPosition());
        }
    };

    /**
     * Mirrors the group list listener, but records the channel selection, which the map button
     * prefers.
     */
    private ChannelFragment.ChannelListener channelListener = new ChannelFragment.ChannelListener() {
        @Override
        public void onSubscribeRequested(Group group) {
            SubscribePrompt prompt = new SubscribePrompt(requireActivity(), screenScaler);
            prompt.show(homeView, group, new SubscribePrompt.PromptCallback() {
                @Override
                public void onResult(Group group) {
                    confirmSubscribe(group);
                }
            });
        }

        @Override
        public void onChannelSelected(Group group) {
            selectedChannel = group;
            updateActionBar(tabLayout.getSelectedTabPosition());
        }
    };

    /**
     * Only the confirm button subscribes; cancel just dismisses the dialog.
     */
    private void confirmSubscribe(Group group) {
        Logger2.trace();
        new FNAlertDialog(requireActivity(), FNAlertDialog.NORMAL_TYPE)
            .setTitleText(getString(R.string.dialog_are_you_sure))
            .setContentText(getString(R.string.dialog_subscribe_channel))
            .setCancelText(getString(R.string.dialog_cancel))
            .setConfirmText(getString(R.string.dialog_ok))
            .showCancelButton(true)
            .setCancelClickListener(new FNAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(FNAlertDialog dialog) {
                    dialog.dismiss();
                }
            })
            .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(FNAlertDialog dialog) {
                    dialog.dismiss();
                    subscribeChannel(group);
                }
            })
            .show();
    }

    private void subscribeChannel(Group group) {
        // Each branch ignores the result once the fragment is detached. On success with role
        // EXPECTANT it switches to the group list, and with EMPTY it stops. With any other role,
        // or after the already-a-member message, it opens the map.
        ApiService.subscribe(user, group, new ItemCallback<User, Group>() {
            @Override
            public void onResult(ApiError error, User newUser, Group channel) {
                Logger2.trace();
                if (!isAdded()) return;
                if (error == null){
                    // Both pages reload, so the new subscription shows in the channel and group
                    // lists.
                    groupListFragment.refresh();
                    channelFragment.refresh();
                    AlertUtils.showMessage(requireContext(),
                        getString(R.string.alert_reminder_title),
                        getString(R.string.dialog_channel_subscribed));
                    if (group.getRole() == GroupRole.EXPECTANT) {
                        viewPager.setCurrentItem(1);
                        return;
                    } else if (group.getRole() == GroupRole.EMPTY) {
                        return;
                    }
                } else {
                    // An error on a group whose role is EMPTY shows the not-exist error and stops;
                    // any other error is shown as already being a member, and the map is then
                    // opened.
                    if (group.getRole() == GroupRole.EMPTY) {
                        AlertUtils.showError(requireContext(),
                            getString(R.string.alert_group_not_exist), error);
                        return;
                    } else {
                        AlertUtils.showMessage(requireContext(),
                            getString(R.string.alert_reminder_title),
                            getString(R.string.alert_already_a_member_message));
                    }
                }
                // group must be a Group2, or this cast throws ClassCastException.
                GroupMapFragment.open(false, user, (Group2) group, false, false, null, null, null, null);
            }
        });
    }

    /**
     * The number in the segment right after each keyword, the last one where a keyword repeats,
     * or -1. The reading stops at the first such segment that is not a number.
     */
    private static long[] idsAfter(List<String> segments, String... keywords) {
        // -1 stands for "not found" for every keyword that has no number after it.
        long[] ids = new long[keywords.length];
        Arrays.fill(ids, -1);
        try {
            // Stops one short of the end, because a keyword needs a following segment. For
            // example, ["groups","12","points","34"] with keywords groups and points yields {12,
            // 34}.
            for (int i = 0; i + 1 < segments.size(); i++) {
                // A segment matches only when it equals a keyword exactly, so "group" or "groups2"
                // do not count.
                int k = Arrays.asList(keywords).indexOf(segments.get(i));
                if (k >= 0) {
                    ids[k] = Long.parseLong(segments.get(i + 1));
                }
            }
        } catch (NumberFormatException e) {
            // A failed parse ends the whole scan; ids already read are kept, and the rest stay -1.
            e.printStackTrace();
        }
        return ids;
    }

    private void parseViewIntent(Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();

        // Only a VIEW intent that carries data is read as a link.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            String url = data.toString();

            // Drop the query part of the link
            if (url.contains("?")) {
                // Cuts at the last "?", dropping everything from it onward before the link is
                // split on "/".
                url = url.substring(0, url.lastIndexOf("?"));
            }
            // Substring tests decide the branch, and points, routes and posts are checked before a
            // link naming only groups. Both ids must be found, or no field changes.
            if (url.contains("points") && url.contains("groups")) {
                List<String> list = new ArrayList<>(Arrays.asList(url.split("/")));
                long[] ids = idsAfter(list, "groups", "points");
                long groupId = ids[0], pointId = ids[1];

                if (groupId != -1 && pointId != -1) {
                    hasDeepLink = true;
                    this.groupId = groupId;
                    this.pointId = pointId;
                }
            } else if (url.contains("routes") && url.contains("groups")) {
                List<String> list = new ArrayList<>(Arrays.asList(url.split("/")));
                long[] ids = idsAfter(list, "groups", "routes");
                long groupId = ids[0], routeId = ids[1];

                if (groupId != -1 && routeId != -1) {
                    hasDeepLink = true;
                    this.groupId = groupId;
                    this.routeId = routeId;
                }
            } else if (url.contains("posts") && url.contains("groups")) {
                List<String> list = new ArrayList<>(Arrays.asList(url.split("/")));
                long[] ids = idsAfter(list, "groups", "posts");
                long groupId = ids[0], postId = ids[1];

                if (groupId != -1 && postId != -1) {
                    hasDeepLink = true;
                    this.groupId = groupId;
                    this.postId = postId;
                }
            } else if (url.contains("groups")) {
                List<String> list = new ArrayList<>(Arrays.asList(url.split("/")));
                long groupId = idsAfter(list, "groups")[0];
                if (groupId != -1) {
                    PostSender.fetchGroup(groupId, new ResultCallback<Group>() {
                        @Override
                        public void onResult(ApiError error, Group group) {
                            if (!isAdded()) return;
                            if (error == null) {
                                SubscribePrompt prompt = new SubscribePrompt(requireActivity(), screenScaler);
                                prompt.show(homeView, group, new SubscribePrompt.PromptCallback() {
                                    @Override
                                    public void onResult(Group group) {
                                        confirmSubscribe(group);
                                    }
                                });
                            } else {
                                AlertUtils.showError(requireContext(), getString(R.string.alert_group_not_exist), error);
                            }
                        }
                    });
                }
            }
        }
    }

    private void updateActionBar(int position) {
        // Skipped when detached, because getString and the action bar need the fragment to be
        // attached.
        if (!isAdded()) return;
        FNActionBar actionBar = getActionBar();
        switch (position) {
            case 0:
                actionBar.setGrayFirstText(getString(R.string.title_channel), Gravity.CENTER, null);
                // Every case first clears the end images, so buttons from the previous tab never
                // build up.
                actionBar.hideEndImages();
                if (selectedChannel == null && selectedGroup == null) {
                    // No map button: hideEndImages above has emptied the end slots.
                } else {
                    // When tapped, the button opens the selected channel if there is one,
                    // otherwise the selected group, cast to Group2.
                    getActionBar().setEndImage(R.drawable.btn_com_map, v -> {
                        Logger2.trace();
                        if (selectedChannel != null) {
                            GroupMapFragment.open(false, user, (Group2) selectedChannel, false, false, null, null, null, null);
                        } else if (selectedGroup != null) {
                            GroupMapFragment.open(false, user, (Group2) selectedGroup, false, false, null, null, null, null);
                        }
                    });
                }
                break;
            case 1:
                actionBar.setGrayFirstText(getString(R.string.title_group_list), Gravity.CENTER, null);
                getActionBar().hideEndImages();
                if (selectedChannel != null || selectedGroup != null) {
                    getActionBar().setEndImage(R.drawable.btn_com_map, v -> {
                        Logger2.trace();
                        if (selectedChannel != null) {
                            GroupMapFragment.open(false, user, (Group2) selectedChannel, false, false, null, null, null, null);
                        } else if (selectedGroup != null) {
                            GroupMapFragment.open(false, user, (Group2) selectedGroup, false, false, null, null, null, null);
                        }
                    });
                }
                // The plus button, which starts NewGroupFragment, is added after the optional map
                // button.
                actionBar.setEndImage(R.drawable.btn_com_plus_more, v -> {
                    Logger2.trace();
                    NewGroupFragment.start(user, false);
                });
                // Posted to the action bar, so showGuide runs later on its queue and can find the
                // end images just added.
                actionBar.post(new Runnable() { @Override public void run() { showGuide(); } });
                break;
            case 2:
                actionBar.setGrayFirstText(getString(R.string.user_account_title), Gravity.CENTER, null);
                actionBar.hideEndImages();
                break;
        }
    }

    @Override
    public void onPageSelected(int state) {}

    @Override
    public void onRemoteMessage(RemoteMessage remoteMessage) {
        // Passes the message only to child fragments that are BaseFragments and are resumed at
        // this moment.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseFragment) {
                if (fragment.isResumed()) {
                    ((BaseFragment) fragment).onRemoteMessage(remoteMessage);
                }
            }
        }
    }
}
