/*
 * Drives the home screen inside a Robolectric-started MainActivity and checks three things: its
 * three tabs, the group list's row and map button, and how incoming links and notification extras
 * become ids on the group list. The start helper builds either a plain Intent or an ACTION_VIEW
 * Intent carrying a link. It hands the Intent to GroupApp.start and finds the HomeFragment through
 * its class name used as a tag. It also stores the activity in a field that title() and the tests
 * read afterwards, so start must run before them. Tests that change tabs call GroupApp.idle
 * between the action and their assertions.
 */
package com.alrivel.doweing.fragment.main;

import static com.alrivel.doweing.GroupApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alrivel.doweing.GroupApp;
import com.alrivel.doweing.MainActivity;
import com.alrivel.doweing.fragment.group.GroupMapFragment;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Group2;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tw.com.px.gx2.R;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Set by start and by the notification case in the last test; title() and the view lookups
     * always read the most recently started activity.
     */
    private MainActivity activity;

    private HomeFragment start(String link) {
        Intent intent = new Intent();
        // A null link keeps the plain Intent, used for a normal launch; any other string becomes
        // an ACTION_VIEW Intent whose data is the parsed link.
        if (link != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        activity = GroupApp.start(intent);
        // The fragment is looked up by the class's full name as its tag; if nothing was added
        // under that tag the result is null and the caller's first use of it fails.
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
    }

    /**
     * The text of txt_first, which the tab test treats as the screen title that follows the
     * selected tab.
     */
    private String title() {
        return ((TextView) activity.findViewById(R.id.txt_first)).getText().toString();
    }

    private static ViewPager pager(HomeFragment home) {
        return home.requireView().findViewById(R.id.pager);
    }

    private static GroupListFragment groupList(HomeFragment home) {
        // Compares the exact class rather than using instanceof, so a subclass among the children
        // is not returned; the first match wins.
        for (Fragment child : home.getChildFragmentManager().getFragments()) {
            if (child.getClass() == GroupListFragment.class) {
                return (GroupListFragment) child;
            }
        }
        // Throwing AssertionError makes a missing child fail as a test assertion rather than as a
        // null pointer later on.
        throw new AssertionError("no group list");
    }

    @Test
    public void threeTabsSwitchByTapAndBySwipe() {
        HomeFragment home = start(null);
        TabLayout tabs = home.requireView().findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.title_channel), title());

        // Tapping tab 1 must move the pager to page 1, and setting the pager to 2 below must
        // select tab 2, so both directions of the tab and pager link are covered.
        tabs.getTabAt(1).select();
        GroupApp.idle();
        assertEquals(1, pager(home).getCurrentItem());
        assertEquals(activity.getString(R.string.title_group_list), title());
        // The title bar's end icon is expected visible on the group list page and gone on the
        // account page.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_end_first).getVisibility());

        pager(home).setCurrentItem(2);
        GroupApp.idle();
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(activity.getString(R.string.user_account_title), title());
        assertEquals(View.GONE, activity.findViewById(R.id.img_end_first).getVisibility());
    }

    @Test
    public void aGroupChosenOnTheHomeScreenOpensItsMap() throws Exception {
        Group2 group = GroupApp.newGroup("Cyclists", Constants.GroupType.CLOSED);
        HomeFragment home = start(null);
        pager(home).setCurrentItem(1);
        GroupApp.idle();
        ListView list = (ListView) groupList(home).requireView();
        waitFor(() -> list.getCount() > 0);
        int position = -1;
        // Scans every row for the new group's id; the last matching row is kept, and position
        // stays -1 if no row matches.
        for (int i = 0; i < list.getCount(); i++) {
            if (groupList(home).groups.get(i).getId() == group.getId()) {
                position = i;
            }
        }
        // Choosing the row and then tapping the end icon in the title bar is the path that must
        // end on the group's map.
        list.performItemClick(null, position, position);
        activity.findViewById(R.id.img_end_first).performClick();
        GroupApp.idle();
        assertTrue(GroupApp.current() instanceof GroupMapFragment);
    }

    @Test
    public void aGroupLinkOffersToSubscribeAndOpensTheGroup() throws Exception {
        // the home guide's tips were seen before, so the only popup is the prompt
        RuntimeEnvironment.getApplication().getSharedPreferences("guides", Context.MODE_PRIVATE).edit().putInt("guide_1", 4).commit();
        // The group is created through the "owner" user rather than the device user, so the device
        // user still has to join it through the prompt the link brings up.
        JSONObject group = (JSONObject) GroupApp.callAs("owner", "POST", "/groups", new JSONObject().put("name", "Birders").put("type", "OPEN"));
        start("https://app.example/groups/" + group.getLong("id"));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The join button is taken as the second child of the popup's root view, so this depends
        // on the prompt's layout order.
        Button join = (Button) ((android.view.ViewGroup) prompt.getContentView()).getChildAt(1);
        join.performClick();
        // Joining opens a confirmation dialog; its confirm button completes the step, after which
        // the app is expected to move to the group map.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_alert_confirm).performClick();
        waitFor(() -> GroupApp.current() instanceof GroupMapFragment);
        JSONObject joined = (JSONObject) GroupApp.call("GET", "/groups/" + group.getLong("id"), null);
        // The server's answer for the group, read as the device user, must now report the MEMBER
        // role.
        assertEquals("MEMBER", joined.getString("role"));
    }

    @Test
    public void aPointLinkOpensTheGroupMap() throws Exception {
        Group2 group = GroupApp.newGroup("Runners", Constants.GroupType.CLOSED);
        JSONObject point = (JSONObject) GroupApp.call("POST", "/groups/" + group.getId() + "/points", new JSONObject().put("title", "Start"));
        // The query after the point id must not stop the link from being recognised and opening
        // the map.
        HomeFragment home = start("https://app.example/groups/" + group.getId() + "/points/" + point.getLong("id") + "?from=share");
        waitFor(() -> GroupApp.current() instanceof GroupMapFragment);
        // Once the map is open, the group list's groupId is expected to be back to null.
        assertNull(groupList(home).groupId);
    }

    @Test
    public void linksGiveTheirIdsAndMalformedOnesAreRejected() {
        // These ids name no created groups, so only the parsing is checked: groups/99901/points/34
        // gives group 99901 and point 34 and puts the pager on page 1.
        HomeFragment home = start("https://app.example/groups/99901/points/34");
        assertEquals(1, pager(home).getCurrentItem());
        assertEquals(Long.valueOf(99901), groupList(home).groupId);
        assertEquals(Long.valueOf(34), groupList(home).pointId);

        // A routes path fills routeId and leaves pointId null.
        home = start("https://app.example/groups/99902/routes/35");
        assertEquals(Long.valueOf(35), groupList(home).routeId);
        assertNull(groupList(home).pointId);

        // A posts path fills groupId and postId.
        home = start("https://app.example/groups/99903/posts/36");
        assertEquals(Long.valueOf(99903), groupList(home).groupId);
        assertEquals(Long.valueOf(36), groupList(home).postId);

        // a notification's extras
        activity = GroupApp.start(new Intent().putExtra("type", "auto_check_in").putExtra("group_id", 99904L).putExtra("pin_id", 38L));
        // This launch does not go through start(), so the home fragment is taken from
        // GroupApp.current(); the pin_id extra lands in pointId and the pager opens at page 1.
        home = (HomeFragment) GroupApp.current();
        assertEquals(1, pager(home).getCurrentItem());
        assertEquals(Long.valueOf(38), groupList(home).pointId);

        // "groups" and "points" only as parts of other words: no group id, no deep link
        home = start("https://app.example/mygroups/points/37");
        // Path segments must match whole: "mygroups" is not "groups", so the pager stays on page 0
        // and no ids are set.
        assertEquals(0, pager(home).getCurrentItem());
        assertNull(groupList(home).groupId);
        assertNull(groupList(home).pointId);
    }
}
