/*
 * Robolectric tests for GroupMediaSlidingUpPanel, placed in a plain activity at 1080x1920. The
 * @Before method builds a PanelFixture with a normal pin, a speed-cam pin and one post. open()
 * then wires a fresh panel in a fixed order: group, recording listener, categories, expanded state
 * and finally data. It waits for loading to finish before measuring and laying out. Tests read the
 * panel's fields, click chips, rows and menu entries, and check the strings the fixture's recorder
 * collects in calls.
 */
package com.alrivel.doweing.fragment.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alrivel.doweing.fragment.group.adapter.GroupItem;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.SessionManager;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import sdk.api.GroupServer;

import tw.com.px.gx2.R;

@RunWith(RobolectricTestRunner.class)
public class GroupMediaSlidingUpPanelTest {
    /**
     * Shared by every test; pinMenusKeepOtherMembersFromEditing reuses it to record calls from a
     * second panel.
     */
    private PanelFixture fixture;
    private GroupMediaSlidingUpPanel panel;
    /**
     * open() reads these two fields when it calls setData, so reassigning them changes what the
     * next open() shows.
     */
    private Pin first;
    private Pin second;

    @Before
    public void openPanel() throws Exception {
        fixture = new PanelFixture();
        first = fixture.createPin(Constants.PinType.NORMAL, "first", "");
        // second is created after first, so newest-first ordering puts it at row 0.
        second = fixture.createPin(Constants.PinType.SPEED_CAM, "second", "");
        open(fixture.group, fixture.createPost("news", "## news\nhello"));
    }

    /** The panel as the map screen holds it: full size, group, listener, categories and data. */
    private void open(Group2 group, Post post) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        panel = new GroupMediaSlidingUpPanel(activity);
        activity.setContentView(panel, new ViewGroup.LayoutParams(1080, 1920));
        panel.setGroup(group);
        panel.setListener(fixture.recorder(GroupMediaSlidingUpPanel.Listener.class));
        // 2|4|8|16|32 = 62 enables all five category chips; their order (photo, drawing, pin,
        // post, route) maps to these bits, as the chip test shows with chip 3 giving 16 and chip 0
        // giving 2. The second argument, 8, starts on the pin category, so the list first shows
        // the two pins.
        panel.setCategories(2 | 4 | 8 | 16 | 32, 8);
        // Set before data so the panel is expanded when restored state is later checked for
        // EXPANDED.
        panel.setPanelState(SlidingPanelLayout.PanelState.EXPANDED);
        // Only pins and the single post carry data; drawings and routes are empty lists, so those
        // categories have no rows.
        panel.setData(SessionManager.getInstance().getCurrentUser(), Arrays.asList(first, second),
                new ArrayList<Drawing>(), new ArrayList<Route>(), Arrays.asList(post), fixture.members);
        layout();
    }

    private void layout() throws Exception {
        // Waits until the progress frame is gone and rows exist, then lays out. RecyclerView
        // creates no view holders before layout, so findViewHolderForAdapterPosition would
        // otherwise return null in the tests.
        PanelFixture.await(() -> panel.progressFrame.getVisibility() == View.GONE && panel.mainAdapter.getItemCount() > 0);
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 1920);
    }

    @Test
    public void listsTheChosenCategoryNewestFirst() throws Exception {
        // With the panel expanded, the content frame is expected to fill its parent.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, panel.contentFrame.getLayoutParams().height);
        ArrayList<GroupItem> rows = panel.mainAdapter.getItems();
        assertEquals(2, rows.size());
        assertEquals(second.getId(), rows.get(0).pin.getId());
        assertEquals(GroupItem.ItemType.TYPE_SPEED_CAM_PIN, rows.get(0).type);
        assertEquals(GroupItem.ItemType.TYPE_NORMAL_PIN, rows.get(1).type);
    }

    @Test
    public void aCategoryChipSwitchesTheList() throws Exception {
        RecyclerView chips = panel.findViewById(R.id.rv_category);
        // the chips are photo, drawing, pin, post, route
        chips.findViewHolderForAdapterPosition(3).itemView.performClick();
        PanelFixture.await(() -> panel.filter == 16 && panel.mainAdapter.getItemCount() == 1
                && panel.mainAdapter.getItem(0).type == GroupItem.ItemType.TYPE_POST);
        // Chip 0 is photo (filter 2); no photos were given, so the empty view shows.
        chips.findViewHolderForAdapterPosition(0).itemView.performClick();
        PanelFixture.await(() -> panel.filter == 2 && panel.emptyContent.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRecreatedPanelGetsItsCategoryModeAndStateBack() throws Exception {
        // Toggles the display mode, which the restored panel must report as 1.
        panel.findViewById(R.id.img_mode_switch).performClick();
        RecyclerView chips = panel.findViewById(R.id.rv_category);
        chips.findViewHolderForAdapterPosition(3).itemView.performClick();
        PanelFixture.await(() -> panel.filter == 16);
        Parcelable saved = panel.onSaveInstanceState();

        // The recreated panel is never attached or given data, so the asserted values can only
        // come from the saved Parcelable.
        GroupMediaSlidingUpPanel recreated = new GroupMediaSlidingUpPanel(panel.getContext());
        recreated.onRestoreInstanceState(saved);
        assertEquals(16, recreated.filter);
        assertEquals(1, recreated.displayMode);
        assertEquals(SlidingPanelLayout.PanelState.EXPANDED, recreated.getPanelState());
    }

    /** Taps the pin row at the position and the edit entry of the menu it opens. */
    private void editFromMenu(int position) {
        // Position 1 is the older pin, first, created by the fixture's own signed-in user.
        panel.mainList.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Picks the most recently shown dialog, the menu the row click just opened.
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.txt_edit).performClick();
    }

    @Test
    public void pinMenusLetOwnersAndAuthorsEdit() throws Exception {
        editFromMenu(1);
        assertTrue(fixture.calls.contains("onPinEdit"));
    }

    @Test
    public void pinMenusKeepOtherMembersFromEditing() throws Exception {
        SessionManager session = SessionManager.getInstance();
        User me = session.getCurrentUser();
        // Pins created while signed in as another member are owned by that member, not by me.
        session.signIn("another member");
        PanelFixture others = new PanelFixture();
        first = others.createPin(Constants.PinType.NORMAL, "theirs", "");
        second = others.createPin(Constants.PinType.NORMAL, "theirs too", "");
        session.signIn(me.getName());
        // Joins the other group as me, so the fetched group reports the MEMBER role rather than
        // owner.
        GroupServer.getInstance().request(me.getId(), "POST", "/groups/" + others.group.getId() + "/members", null);
        AtomicReference<Group2> joined = new AtomicReference<>();
        PostSender.fetchGroup(others.group.getId(), (error, group) -> joined.set((Group2) group));
        PanelFixture.await(() -> joined.get() != null);
        assertEquals(Constants.GroupRole.MEMBER, joined.get().getRole());
        // Clears calls recorded by the first panel, so a leftover onPinEdit cannot satisfy or fail
        // the check.
        fixture.calls.clear();
        open(joined.get(), fixture.createPost("news", "## news"));

        editFromMenu(1);
        assertFalse(fixture.calls.contains("onPinEdit"));
    }

    @Test
    public void aFilterChipReportsTheFilters() {
        RecyclerView filters = panel.findViewById(R.id.rv_search);
        // mine, on the map, today (the activated chip is hidden for pins)
        assertEquals(3, filters.getAdapter().getItemCount());
        filters.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Passing calls as the message prints every recorded call if the expected string is
        // missing.
        assertTrue(fixture.calls.toString(), fixture.calls.contains("onFilterChanged true false false false -1 -1"));
    }
}
