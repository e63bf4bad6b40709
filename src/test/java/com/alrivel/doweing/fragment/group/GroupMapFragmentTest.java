/*
 * Robolectric tests that drive the group map screen inside a running MainActivity. Each test sets
 * up data through the fixture, PostSender or the GroupServer, opens the map, acts through views,
 * touch and key events or direct calls on the fragment's package fields, then awaits a state on
 * the fragment, the server, SettingsStore or FragmentNavigator. Helpers find views by type and
 * text in the view tree, read private marker maps by reflection, send real taps and back keys, and
 * let another user join the group. Many tests read fields such as pinsById, routesById, chatMap
 * and memberMap directly, so renaming those fields breaks them.
 */
package com.alrivel.doweing.fragment.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.alrivel.doweing.GroupApp;
import com.alrivel.doweing.MainActivity;
import com.alrivel.doweing.base.FragmentNavigator;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.SessionManager;
import com.alrivel.doweing.pin.editor.PinEditorFragment;
import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdk.api.GroupServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

import tw.com.px.gx2.R;

/**
 * The group map screen as the home screen opens it, on a group of the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMapFragmentTest {

    private PanelFixture fixture;
    private MainActivity activity;

    /**
     * Kept so a test can recreate the activity as a configuration change would.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume; visible() attaches its
        // window, which the tests need for layout, getLocationInWindow and touch dispatch through
        // the activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        activity = controller.get();
        // Made after the activity is running; its group is the one the map opens on.
        fixture = new PanelFixture();
    }

    private GroupMapFragment openMap() throws Exception {
        return fixture.openMap();
    }

    /**
     * Depth-first search in child order that returns the first view of the type; with text given,
     * only a Button whose text equals it matches, so any other type with text finds nothing. With
     * null text, find(panel, EditText.class, null) returns the first EditText.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || (view instanceof Button && text.contentEquals(((Button) view).getText())))) {
            return type.cast(view);
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private ArrayList<Chat> serverChats() throws Exception {
        final AtomicReference<ArrayList<Chat>> chats = new AtomicReference<>();
        // Loads the group's chats from the server through the app's own loader; the callback only
        // stores the list.
        PostSender.load(fixture.group, null, (com.alrivel.doweing.model.callback.ChatsCallback<com.alrivel.doweing.model.Group2>)
                (error, group, items) -> chats.set(items));
        // The wait ends only once the callback has handed over a non-null list; an error that
        // passes null items keeps it waiting.
        PanelFixture.await(() -> chats.get() != null);
        return chats.get();
    }

    @Test
    public void opensGroupMapWithItsPinsRoutesAndMiniMap() throws Exception {
        // The pin is made on the server before the map opens, so it must arrive through the map's
        // own load.
        Pin pin = fixture.createPin(Constants.PinType.NORMAL, "summit", "{}");
        final GroupMapFragment map = openMap();
        PanelFixture.await(() -> map.pinsById.containsKey(pin.getId()));
        assertEquals("summit", map.pinsById.get(pin.getId()).getTitle());
    }

    @Test
    public void turningThePhoneOnTheMapOpensHomeAgain() throws Exception {
        openMap();
        // Recreation stands for turning the phone; the navigator must land on HomeFragment, not on
        // a rebuilt map.
        controller.recreate();
        PanelFixture.await(() -> FragmentNavigator.getInstance().getCurrentFragment() instanceof com.alrivel.doweing.fragment.main.HomeFragment);
    }

    @Test
    public void routeDrawnInTheEditorIsSavedToTheGroup() throws Exception {
        final GroupMapFragment map = openMap();
        map.enterDrawMode();
        com.alrivel.doweing.fragment.group.view.CreateRouteView editor = map.getView().findViewById(R.id.create_route_view);
        assertEquals(View.VISIBLE, editor.getVisibility());
        // Points are set directly on the editor instead of through touches; the route must keep
        // all three.
        editor.setRoutePoints(new LatLng[]{new LatLng(25.0, 121.5), new LatLng(25.1, 121.6), new LatLng(25.2, 121.6)});
        // findText skips Buttons and EditTexts and only matches shown views, so this finds the
        // visible confirm label anywhere in the window.
        android.widget.TextView confirm = findText(activity.getWindow().getDecorView(), map.getString(R.string.confirm_confirm));
        confirm.performClick();
        PanelFixture.await(() -> map.routesById.size() == 1);
        Route route = map.routesById.values().iterator().next();
        assertEquals(3, route.getPoints().size());
    }

    @Test
    public void aRouteEditedAndSavedLeavesTheNextDrawnRouteANewOne() throws Exception {
        // The edited route is saved first; the editor must be hidden before draw mode is entered
        // again.
        final GroupMapFragment map = editRoute("#ff0000");
        findText(activity.getWindow().getDecorView(), map.getString(R.string.confirm_confirm)).performClick();
        PanelFixture.await(() -> map.getView().findViewById(R.id.create_route_view).getVisibility() != View.VISIBLE);
        map.enterDrawMode();
        com.alrivel.doweing.fragment.group.view.CreateRouteView editor = map.getView().findViewById(R.id.create_route_view);
        editor.setRoutePoints(new LatLng[]{new LatLng(24.0, 121.5), new LatLng(24.1, 121.6)});
        findText(activity.getWindow().getDecorView(), map.getString(R.string.confirm_confirm)).performClick();
        // A count of two shows the second drawing became a new route instead of overwriting the
        // one just edited.
        PanelFixture.await(() -> map.routesById.size() == 2);
    }

    @Test
    public void aRouteWhoseColourIsNoKnownNameStillOpensInTheEditor() throws Exception {
        // "dusk" is no colour value the app is shown to know; the editor must still open on the
        // route.
        final GroupMapFragment map = editRoute("dusk");
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.create_route_view).getVisibility());
    }

    /** Opens the map on one route of the colour and taps edit in the route's menu. */
    private GroupMapFragment editRoute(String colour) throws Exception {
        // The result callback is ignored; the map's await below covers the time the route takes to
        // reach the server.
        PostSender.createRoute(fixture.group, "north", null, null, colour,
                new LatLng[]{new LatLng(25.0, 121.5), new LatLng(25.1, 121.6)}, (error, group, route) -> { });
        final GroupMapFragment map = openMap();
        PanelFixture.await(() -> map.routesById.size() == 1);
        // Category 4 is the route list; tapping its first row opens the route's menu dialog, and
        // txt_edit in that dialog starts editing.
        mediaList(map, 4).findViewHolderForAdapterPosition(0).itemView.performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txt_edit).performClick();
        return map;
    }

    /**
     * Same depth-first search as find, but for shown TextViews that are neither Buttons nor
     * EditTexts; null text matches the first one whose text holds a line break, which is how the
     * tests pick out a chat row.
     */
    private static android.widget.TextView findText(View view, String text) {
        if (view instanceof android.widget.TextView && !(view instanceof Button) && !(view instanceof EditText) && view.isShown()
                && (text == null ? ((android.widget.TextView) view).getText().toString().contains("\n")
                : text.contentEquals(((android.widget.TextView) view).getText()))) {
            return (android.widget.TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void chatMessageIsSentToTheGroupFromTheBottomPanel() throws Exception {
        final GroupMapFragment map = openMap();
        map.chatPanel.open();
        // The first EditText of the panel is the message input.
        EditText input = find(map.chatPanel, EditText.class, null);
        input.setText("on my way");
        find(map.chatPanel, Button.class, map.getString(R.string.chat_send)).performClick();
        PanelFixture.await(() -> {
            for (Chat chat : serverChats()) {
                if ("on my way".equals(chat.getText())) {
                    return true;
                }
            }
            return false;
        });
        PanelFixture.await(() -> map.chatMap.size() == 1);
    }

    @Test
    public void photosAndAVoiceMessageSentInTheChatStandInItOnceWithTheirBytes() throws Exception {
        File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Two small files in the public Pictures folder give the picker two entries whose bytes
        // can be matched later.
        Files.write(new File(pictures, "a.jpg").toPath(), "photo a".getBytes());
        Files.write(new File(pictures, "b.jpg").toPath(), "photo b".getBytes());
        final GroupMapFragment map = openMap();
        map.chatPanel.open();
        find(map.chatPanel, Button.class, map.getString(R.string.chat_picture)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = FragmentNavigator.getInstance().getCurrentFragment().getView();
        GridView grid = find(picker, GridView.class, null);
        // Items 0 and 1 of the picker grid are the two pictures; both are picked before the done
        // label is tapped.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        findText(picker, map.getString(R.string.confirm_done)).performClick();
        PanelFixture.await(() -> map.chatMap.size() == 2);
        Button voice = find(map.chatPanel, Button.class, map.getString(R.string.chat_voice));
        // The first tap starts recording and the second stops it, with GroupApp.speak in between
        // supplying the sound.
        voice.performClick();
        GroupApp.speak("hello all");
        voice.performClick();
        PanelFixture.await(() -> map.chatMap.size() >= 3);
        HashSet<String> contents = new HashSet<>();
        for (Chat chat : serverChats()) {
            // Each chat is keyed by its content type and the content fetched from its attachment
            // url, so each of the two photos and the voice clip must match by bytes.
            contents.add(chat.getContentType() + " " + GroupApp.content(chat.getAttachment().getUrl()));
        }
        assertEquals(new HashSet<>(Arrays.asList(Constants.ContentType.PICTURE_SEND + " photo a",
                Constants.ContentType.PICTURE_SEND + " photo b", Constants.ContentType.AUDIO_SEND + " hello all")), contents);
        // The set hides duplicates, so the count of three proves each upload reached the server
        // once.
        assertEquals(3, serverChats().size());
        // the rows scroll above the input bar, which stays on the screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Button send = find(map.chatPanel, Button.class, map.getString(R.string.chat_send));
        int[] at = new int[2];
        send.getLocationInWindow(at);
        // at[1] is the button's top in the window; adding its height gives its bottom edge, which
        // must not lie below the window.
        assertTrue(at[1] + send.getHeight() <= activity.getWindow().getDecorView().getHeight());
    }

    @Test
    public void failedSendMarksTheChatFailed() throws Exception {
        final GroupMapFragment map = openMap();
        // The chat starts as sent so the test can see the callback turn it to FAIL.
        Chat chat = Chat.create(SessionManager.getInstance().getCurrentUserId(), fixture.group.getId(), false, "lost",
                Constants.ResultCode.SUCCESS, SessionManager.getInstance().getCurrentUser(), fixture.group);
        map.chatMap.put(chat.getId(), chat);
        // An ApiError built from a result with code -1 and no data stands for a send that did not
        // reach the server.
        new LoadCallback(map, chat).onResult(com.alrivel.doweing.error.ApiError.fromResponse(
                new data.http.api.client.response.ApiResult(-1, "offline", null)), fixture.group, null);
        PanelFixture.await(() -> chat.getStatus() == Constants.ResultCode.FAIL);
        // The failed chat stays in chatMap instead of being dropped.
        assertTrue(map.chatMap.containsKey(chat.getId()));
    }

    @Test
    public void longPressOnTheMapOffersTheCreateMenuThatOpensThePinEditor() throws Exception {
        final GroupMapFragment map = openMap();
        FNMapView mapView = map.getView().findViewById(R.id.map_group);
        long now = SystemClock.uptimeMillis();
        float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
        // The finger goes down at the map's centre in the map view's own coordinates, and the main
        // looper runs past the long-press timeout before it lifts.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // ll_normal_point is the create menu's cell; its presence shows the long press opened the
        // menu.
        View grid = map.getView().findViewById(R.id.ll_normal_point);
        assertNotNull("create menu shown", grid);
        grid.performClick();
        PanelFixture.await(() -> FragmentNavigator.getInstance().getCurrentFragment() instanceof PinEditorFragment);
        // The Create label is looked up in the map fragment's action bar after the editor opened.
        assertNotNull("the editor's Create", findText(map.getActionBar(), activity.getString(R.string.confirm_create)));
    }

    @Test
    public void selectingAPinShowsItInThePinPanel() throws Exception {
        Pin pin = fixture.createPin(Constants.PinType.NORMAL, "spring", "{}");
        final GroupMapFragment map = openMap();
        PanelFixture.await(() -> map.pinsById.containsKey(pin.getId()));
        // Selecting goes through the fragment's own selectPin; the pin panel must then show this
        // pin and the feature selection must hold its id.
        map.selectPin(map.pinsById.get(pin.getId()), false,
                com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout.PanelState.COLLAPSED, true);
        GroupPinSlidingUpPanel pinPanel = map.getView().findViewById(R.id.pin_sliding_up_panel);
        PanelFixture.await(() -> !pinPanel.isHidden() && pinPanel.getCurrentPin() != null);
        assertEquals(pin.getId(), pinPanel.getCurrentPin().getId());
        assertTrue(map.featureSelection.isSelected(pin.getId()));
    }

    @Test
    public void commentTypedOnAPinIsStoredAndAnnouncedInTheChat() throws Exception {
        Pin pin = fixture.createPin(Constants.PinType.NORMAL, "ridge", "{}");
        final GroupMapFragment map = openMap();
        PanelFixture.await(() -> map.pinsById.containsKey(pin.getId()));
        // Two passes: the first opens the comment list from the pin panel, the second returns to
        // the map with back and opens it again, so the comment is sent from a list that has been
        // opened twice.
        for (int i = 0; i < 2; i++) {
            // the back key leaves the list for the map, where the row opens it again
            if (i > 0) {
                pressBack();
                assertTrue(FragmentNavigator.getInstance().getCurrentFragment() instanceof GroupMapFragment);
            }
            map.selectPin(map.pinsById.get(pin.getId()), false,
                    com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout.PanelState.EXPANDED, true);
            PanelFixture.await(() -> findText(map.getView(), map.getString(R.string.hint_add_comment)) != null);
            ((View) findText(map.getView(), map.getString(R.string.hint_add_comment)).getParent().getParent()).performClick();
            PanelFixture.await(() -> FragmentNavigator.getInstance().getCurrentFragment() instanceof CommentListFragment);
        }
        View list = FragmentNavigator.getInstance().getCurrentFragment().getView();
        find(list, EditText.class, null).setText("great view");
        find(list, Button.class, map.getString(R.string.title_send_comment)).performClick();
        // The chat announcement must end with the fixed message and the pin id in square brackets.
        PanelFixture.await(() -> serverChats().stream().anyMatch(chat -> chat.getText().endsWith(" 在📍創建一個新的評論 [" + pin.getId() + "]")));
        // Reads the pin back straight from the server; its first comment must carry the typed
        // text.
        assertEquals("great view", ((org.json.JSONObject) com.alrivel.doweing.GroupApp.call("GET", "/points/" + pin.getId(), null))
                .getJSONArray("comments").getJSONObject(0).getString("body"));
    }

    @Test
    public void showAllMembersMovesTheCameraOverTwoMembers() throws Exception {
        final GroupMapFragment map = openMap();
        final LatLng west = new LatLng(23.0, 119.0), east = new LatLng(27.0, 124.0);
        // Two other users join; the device stays signed in as its own user.
        final long bea = join("Bea"), cal = join("Cal");
        // they come online first: the map takes in a member it did not know when she shows on its channel
        GroupServer.getInstance().subscribe(bea, fixture.group.getId());
        GroupServer.getInstance().subscribe(cal, fixture.group.getId());
        // Subscribing puts each member online on the group's channel, and the map must add both to
        // memberMap before any location arrives.
        PanelFixture.await(() -> map.memberMap.containsKey(bea) && map.memberMap.containsKey(cal));
        GroupServer.getInstance().sendLocation(bea, fixture.group.getId(), west.latitude, west.longitude, 0);
        GroupServer.getInstance().sendLocation(cal, fixture.group.getId(), east.latitude, east.longitude, 0);
        // Both need a marker in the private memberMarkers map before the show-all button is
        // tapped.
        PanelFixture.await(() -> markers(map, "memberMarkers").containsKey(bea) && markers(map, "memberMarkers").containsKey(cal));
        map.getView().findViewById(R.id.fl_show_all_member).performClick();
        // The camera must end with both points inside its visible bounds: 4 degrees of latitude
        // and 5 of longitude apart.
        PanelFixture.await(() -> map.mapController.getProjection().getVisibleRegion().latLngBounds.contains(west)
                && map.mapController.getProjection().getVisibleRegion().latLngBounds.contains(east));
    }

    /** The map's member markers by member id. */
    @SuppressWarnings("unchecked")
    private static java.util.Map<Long, com.alrivel.doweing.fragment.group.overlay.ClusterMember> markers(GroupMapFragment map, String name) throws Exception {
        // Returns the field's current map object, not a copy, so a test that keeps it sees later
        // changes as long as the fragment keeps that same map.
        java.lang.reflect.Field field = GroupMapFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return (java.util.Map<Long, com.alrivel.doweing.fragment.group.overlay.ClusterMember>) field.get(map);
    }

    @Test
    public void aPinMovedByAnotherMemberMovesItsMarker() throws Exception {
        Pin pin = fixture.createPin(Constants.PinType.NORMAL, "summit", "{}");
        final GroupMapFragment map = openMap();
        final java.util.Map<Long, com.alrivel.doweing.fragment.group.overlay.ClusterMember> markers = markers(map, "pinMarkers");
        PanelFixture.await(() -> markers.get(pin.getId()) != null);
        // Another member moves the pin on the server; only its latitude changes.
        GroupServer.getInstance().request(join("Bea"), "PUT", "/points/" + pin.getId(), new org.json.JSONObject().put("latitude", 25.05));
        // Compared with ==, so 25.05 must come through to the marker unchanged.
        PanelFixture.await(() -> markers.get(pin.getId()).getPosition().latitude == 25.05);
    }

    @Test
    public void aPinOfTheShownPostKeepsItsMarkWhenTheMapComesBack() throws Exception {
        Pin pin = fixture.createPin(Constants.PinType.NORMAL, "summit", "{}");
        // The post's body links the pin through its id, so showing the post features the pin.
        com.alrivel.doweing.model.Post post = fixture.createPost("Trip", "## Trip\n[point:" + pin.getId() + "]");
        final GroupMapFragment map = openMap();
        PanelFixture.await(() -> markers(map, "pinMarkers").get(pin.getId()) != null);
        map.showRouteOnMap(post, false);
        // isFocused reads the marker's featured flag.
        assertTrue(markers(map, "pinMarkers").get(pin.getId()).isFocused());
        com.alrivel.doweing.base.GroupSettingFragment.open(false, SessionManager.getInstance().getCurrentUser(), fixture.group);
        GroupApp.idle();
        // Leaving for the settings screen and going back rebuilds the markers; the pin must come
        // back still featured.
        FragmentNavigator.getInstance().back();
        PanelFixture.await(() -> markers(map, "pinMarkers").get(pin.getId()) != null);
        assertTrue(markers(map, "pinMarkers").get(pin.getId()).isFocused());
    }

    /** Opens the media panel on the category chip at the position (4 routes, 3 posts) and returns its list. */
    private static androidx.recyclerview.widget.RecyclerView mediaList(GroupMapFragment map, int category) throws Exception {
        map.mediaPanel.showPanel();
        androidx.recyclerview.widget.RecyclerView chips = map.mediaPanel.findViewById(R.id.rv_category);
        // Chip and row view holders exist only after the list has laid them out, so each is
        // awaited before use.
        PanelFixture.await(() -> chips.findViewHolderForAdapterPosition(category) != null);
        chips.findViewHolderForAdapterPosition(category).itemView.performClick();
        PanelFixture.await(() -> map.mediaPanel.mainList.findViewHolderForAdapterPosition(0) != null);
        return map.mediaPanel.mainList;
    }

    /** Taps the select button of the media panel's row at the position. */
    private static void tapSelect(androidx.recyclerview.widget.RecyclerView list, int position) throws Exception {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list scrolls to the row first.
        list.scrollToPosition(position);
        PanelFixture.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        // img_more is the row's select button; a second tap on the same row takes the route off
        // the map again.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_more).performClick();
    }

    @Test
    public void selectingRoutesInTheMediaPanelDrawsAndRemovesTheirLines() throws Exception {
        for (String title : new String[]{"north", "south"}) {
            PostSender.createRoute(fixture.group, title, null, null, "#ff0000",
                    new LatLng[]{new LatLng(25.0, 121.5), new LatLng(25.1, 121.6)}, (error, group, route) -> { });
        }
        final GroupMapFragment map = openMap();
        PanelFixture.await(() -> map.routesById.size() == 2);
        androidx.recyclerview.widget.RecyclerView list = mediaList(map, 4);
        tapSelect(list, 0);
        tapSelect(list, 1);
        java.lang.reflect.Field field = GroupMapFragment.class.getDeclaredField("routeOverlays");
        field.setAccessible(true);
        // routeOverlays holds one entry per route line drawn on the map.
        com.alrivel.doweing.widget.KeyedCache<?, ?> lines = (com.alrivel.doweing.widget.KeyedCache<?, ?>) field.get(map);
        PanelFixture.await(() -> lines.size() == 2);
        tapSelect(list, 1);
        // Deselecting the second route must leave only the first line.
        PanelFixture.await(() -> lines.size() == 1);
    }

    @Test
    public void theRouteListOpensAtTheSelectedRoute() throws Exception {
        for (int i = 0; i < 12; i++) {
            PostSender.createRoute(fixture.group, "route " + i, null, null, "#ff0000",
                    new LatLng[]{new LatLng(25.0, 121.5), new LatLng(25.1, 121.6)}, (error, group, route) -> { });
        }
        final GroupMapFragment map = openMap();
        PanelFixture.await(() -> map.routesById.size() == 12);
        androidx.recyclerview.widget.RecyclerView list = mediaList(map, 4);
        // Row 11 is the last of the twelve routes.
        tapSelect(list, 11);
        list.scrollToPosition(0);
        PanelFixture.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        androidx.recyclerview.widget.RecyclerView chips = map.mediaPanel.findViewById(R.id.rv_category);
        // Switching to category 1 and back to 4 reloads the route list; each switch waits for the
        // progress frame to hide.
        for (int category : new int[]{1, 4}) {
            chips.findViewHolderForAdapterPosition(category).itemView.performClick();
            PanelFixture.await(() -> map.mediaPanel.progressFrame.getVisibility() == View.GONE);
        }
        // Rows are laid out but row 0 is not among them, so the list opened away from the top, at
        // the selected route.
        PanelFixture.await(() -> list.getChildCount() > 0 && list.findViewHolderForAdapterPosition(0) == null);
    }

    @Test
    public void sharingAPostHandsOverThePostsLink() throws Exception {
        com.alrivel.doweing.model.Post post = fixture.createPost("meet", "## meet\nat noon");
        final GroupMapFragment map = openMap();
        // Category 3 is the post list; row 0 is the only post.
        mediaList(map, 3).findViewHolderForAdapterPosition(0).itemView.performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txt_share).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_confirm).performClick();
        // The share action starts a chooser; the intent it wraps carries the text handed over.
        android.content.Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(post.getShareLink(), send.getStringExtra(android.content.Intent.EXTRA_TEXT));
    }

    @Test
    public void theCreateMenusRouteCellOpensTheRouteEditor() throws Exception {
        final GroupMapFragment map = openMap();
        map.getView().findViewById(R.id.fl_create).performClick();
        ((View) findText(map.getView(), map.getString(R.string.pin_grid_route)).getParent()).performClick();
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.create_route_view).getVisibility());
    }

    @Test
    public void mapTypeToggleAndBackLeaveTheScreenConsistent() throws Exception {
        final GroupMapFragment map = openMap();
        View mapSwitch = map.getView().findViewById(R.id.fl_map_switch);
        mapSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The switch image stores its drawable's resource id in its tag, which is how the test
        // reads which icon is shown.
        assertEquals(R.drawable.icon_img_street_view, ((Integer) ((android.widget.ImageView) map.getView()
                .findViewById(R.id.img_map_switch)).getTag()).intValue());
        // The toggle must not open the chat panel.
        assertFalse(map.chatPanel.isOpened());
    }

    @Test
    public void backKeyLeavesRouteModeThenTheMap() throws Exception {
        final GroupMapFragment map = openMap();
        // Real touches through the activity, so the taps go through the same dispatch as a finger.
        tap(map.getView().findViewById(R.id.fl_create));
        tap(map.getView().findViewById(R.id.ll_route));
        assertEquals(8, map.displayMode);
        // The first back only takes displayMode from 8 to 1 and the map stays current; the second
        // back leaves for home.
        pressBack();
        assertEquals(1, map.displayMode);
        assertTrue(FragmentNavigator.getInstance().getCurrentFragment() == map);
        pressBack();
        PanelFixture.await(() -> FragmentNavigator.getInstance().getCurrentFragment() instanceof com.alrivel.doweing.fragment.main.HomeFragment);
        // Home's title in the action bar shows the home screen is fully drawn, not only current in
        // the navigator.
        assertNotNull("home's title", findText(activity.findViewById(R.id.actionbar), activity.getString(R.string.title_channel)));
    }

    /** A finger's tap at the middle of the view, as the screen shows it. */
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the view's centre, as the activity receives them.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts 50 ms after it went down, well short of a long press, and the idle runs
        // the click posted on the main looper.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pressBack() {
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // Down and up together form one back press; the idle lets the handlers posted for it run.
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapOnTheActionBarOverTheMapStartsSharing() throws Exception {
        // Location permission is granted first, so sharing can start from the tap.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        final GroupMapFragment map = openMap();
        // The first end image of the action bar is the sharing button.
        tap(map.getActionBar().getEndImage().get(0));
        PanelFixture.await(() -> com.alrivel.doweing.audio.SettingsStore.getInstance().getSharingGroupIds().contains(fixture.group.getId()));
    }

    @Test
    public void sharingFromTheActionBarRunsForEightHours() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        final GroupMapFragment map = openMap();
        com.alrivel.doweing.audio.SettingsStore store = com.alrivel.doweing.audio.SettingsStore.getInstance();
        assertFalse(store.getSharingGroupIds().contains(fixture.group.getId()));
        map.getActionBar().getEndImage().get(0).performClick();
        PanelFixture.await(() -> store.getSharingGroupIds().contains(fixture.group.getId()));
        long left = store.getSharingItems().get(fixture.group.getId()).getEndTime() - System.currentTimeMillis();
        // The end time must be between 60 s short of eight hours and eight hours from now; a
        // sharing started with an eight-hour end and read within a minute passes.
        assertTrue(left > 8 * 3600 * 1000L - 60000 && left <= 8 * 3600 * 1000L);
        // a second tap stops it
        map.getActionBar().getEndImage().get(0).performClick();
        PanelFixture.await(() -> !store.getSharingGroupIds().contains(fixture.group.getId()));
    }

    @Test
    public void recordedTrackIsSavedAsARoute() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager locations = (android.location.LocationManager)
                activity.getSystemService(android.content.Context.LOCATION_SERVICE);
        final GroupMapFragment map = openMap();
        map.enterTrackingMode();
        com.alrivel.doweing.fragment.group.view.CreateTrackingView recorder = map.getView().findViewById(R.id.create_tracking_view);
        find(recorder, Button.class, map.getString(R.string.tracking_start)).performClick();
        // State 1 is the recorder after start.
        assertEquals(1, recorder.getTrackingState());
        double[][] track = {{25.0, 121.5}, {25.001, 121.5}, {25.002, 121.501}};
        for (double[] point : track) {
            android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            fix.setLatitude(point[0]);
            fix.setLongitude(point[1]);
            // Times are offset by latitude times a million ms, so the three fixes lie about 1000
            // ms apart and in order.
            fix.setTime(System.currentTimeMillis() + (long) (point[0] * 1000000));
            shadowOf(locations).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
            // The main looper runs 1.1 s after each fix, so each one is in place before the next
            // replaces it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
        find(recorder, Button.class, map.getString(R.string.confirm_finish)).performClick();
        PanelFixture.await(() -> map.routesById.size() == 1);
        // The saved route must hold all three recorded points.
        assertEquals(3, map.routesById.values().iterator().next().getPoints().size());
    }

    @Test
    public void sketchOnTheMapBecomesADrawingOfTheGroup() throws Exception {
        final GroupMapFragment map = openMap();
        map.enterRouteMode();
        // enterRouteMode shows a start label; tapping it shows the sketch view.
        findText(activity.getWindow().getDecorView(), map.getString(R.string.confirm_start)).performClick();
        com.alrivel.doweing.widget.DrawerView sketch = map.getView().findViewById(R.id.drawer_view);
        assertEquals(View.VISIBLE, sketch.getVisibility());
        long now = SystemClock.uptimeMillis();
        sketch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        sketch.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 120, 160, 0));
        // One stroke from (20,20) to (120,160), so the sketch has something to undo.
        sketch.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 120, 160, 0));
        assertTrue(sketch.canUndo());
        findText(activity.getWindow().getDecorView(), map.getString(R.string.confirm_finish)).performClick();
        PanelFixture.await(() -> map.drawingMap.size() == 1);
        com.alrivel.doweing.model.Drawing drawing = map.drawingMap.values().iterator().next();
        assertNotNull(drawing.getPicture());
        // The origin point lies north of the height point, as the top of a sketch does.
        assertTrue(drawing.getOriginPoint().latitude > drawing.getHeightPoint().latitude);
    }

    @Test
    public void clusterFilterKeepsPinsInTheVisibleAreaAndTheSelectedOnes() throws Exception {
        Pin inside = fixture.createPin(Constants.PinType.NORMAL, "inside", "{}");
        Pin outside = fixture.createPin(Constants.PinType.NORMAL, "outside", "{}");
        Pin selected = fixture.createPin(Constants.PinType.NORMAL, "selected", "{}");
        // The fragment is never opened; the filter task only needs it as a reference.
        GroupMapFragment map = new GroupMapFragment();
        ArrayList<com.alrivel.doweing.fragment.group.overlay.ClusterMember> pins = new ArrayList<>();
        pins.add(new com.alrivel.doweing.fragment.group.overlay.ClusterMember(inside, new LatLng(25.0, 121.0)));
        pins.add(new com.alrivel.doweing.fragment.group.overlay.ClusterMember(outside, new LatLng(26.0, 121.0)));
        pins.add(new com.alrivel.doweing.fragment.group.overlay.ClusterMember(selected, new LatLng(27.0, 121.0)));
        ArrayList<Long> selectedIds = new ArrayList<>();
        selectedIds.add(selected.getId());
        com.zenlavik.fnmapkit.model.LatLngBounds bounds = new com.zenlavik.fnmapkit.model.LatLngBounds(
                new LatLng(24.5, 120.5), new LatLng(25.5, 121.5));
        // run() on the calling thread, so the list is filtered when it returns.
        new PinsClusterFilterTask(map, pins, selectedIds, bounds, null, false).run();
        assertEquals(2, pins.size());
        assertEquals("inside", pins.get(0).getPin().getTitle());
        // The out-of-bounds pin stays because its id is in selectedIds, and the kept pins keep
        // their order.
        assertEquals("selected", pins.get(1).getPin().getTitle());
        // without bounds nothing is dropped
        pins.add(new com.alrivel.doweing.fragment.group.overlay.ClusterMember(outside, new LatLng(26.0, 121.0)));
        // With null bounds the outside pin is kept as well.
        new PinsClusterFilterTask(map, pins, selectedIds, null, null, false).run();
        assertEquals(3, pins.size());
    }

    @Test
    public void failedMessageIsResentAndOwnMessageDeletedFromTheChatPanel() throws Exception {
        final GroupMapFragment map = openMap();
        Chat failed = Chat.create(SessionManager.getInstance().getCurrentUserId(), fixture.group.getId(), false, "retry me",
                Constants.ResultCode.FAIL, SessionManager.getInstance().getCurrentUser(), fixture.group);
        map.chatMap.put(failed.getId(), failed);
        // setData gives the panel the failed chat, which does not come from a server load.
        map.chatPanel.setData(map.memberMap.values(), map.chatMap.values(), map.pinsById, map.drawingMap,
                map.routesById, map.postsById);
        map.chatPanel.open();
        find(map.chatPanel, Button.class, map.getString(R.string.chat_resend)).performClick();
        PanelFixture.await(() -> {
            for (Chat chat : serverChats()) {
                if ("retry me".equals(chat.getText())) {
                    return true;
                }
            }
            return false;
        });
        // The failed chat's id leaves chatMap and exactly one chat is left, so the resent message
        // replaced the failed one instead of being added beside it.
        PanelFixture.await(() -> !map.chatMap.containsKey(failed.getId()) && map.chatMap.size() == 1);
        // a long press on the own message takes it off the chat
        final Chat sent = map.chatMap.values().iterator().next();
        // The first shown multi-line text is taken as the row of the sent message.
        android.widget.TextView row = findText(map.chatPanel, null);
        assertNotNull(row);
        row.performLongClick();
        PanelFixture.await(() -> !map.chatMap.containsKey(sent.getId()));
    }

    @Test
    public void homeOpensTheGroupMapOfTheSelectedGroup() throws Exception {
        // the app's start: home with the user's groups, a group picked, then the map button
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        final AtomicReference<android.widget.ListView> list = new AtomicReference<>();
        PanelFixture.await(() -> {
            list.set(findList(home.getWindow().getDecorView(), fixture.group.getName()));
            return list.get() != null;
        });
        android.widget.ListView groups = list.get();
        for (int i = 0; i < groups.getCount(); i++) {
            if (fixture.group.getName().equals(groups.getItemAtPosition(i))) {
                // Clicks every row whose item is the group's name.
                groups.performItemClick(null, i, i);
            }
        }
        GroupMapFragment current = null;
        // Every end image of the current action bar is tapped, one of which opens the map.
        for (android.widget.ImageView end : ((com.alrivel.doweing.base.BaseFragment) FragmentNavigator.getInstance()
                .getCurrentFragment()).getActionBar().getEndImage()) {
            end.performClick();
        }
        PanelFixture.await(() -> FragmentNavigator.getInstance().getCurrentFragment() instanceof GroupMapFragment
                && ((GroupMapFragment) FragmentNavigator.getInstance().getCurrentFragment()).mapController != null);
        current = (GroupMapFragment) FragmentNavigator.getInstance().getCurrentFragment();
        assertEquals(fixture.group.getId(), current.currentGroup.getId());
    }

    private static android.widget.ListView findList(View view, String item) {
        if (view instanceof android.widget.ListView) {
            android.widget.ListView list = (android.widget.ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                // Matches on equals against the adapter item, so only a list whose items are the
                // name strings themselves is found.
                if (item.equals(list.getItemAtPosition(i))) {
                    return list;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView found = findList(((ViewGroup) view).getChildAt(i), item);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void automaticCheckInPostsTheCheckInWhenOnline() throws Exception {
        // A check-in pin with 100 and two empty strings as its detail.
        Pin gate = fixture.createPin(Constants.PinType.CHECK_IN, "gate",
                com.alrivel.doweing.model.CheckInPin.buildDetail(100, "", ""));
        final GroupMapFragment map = openMap();
        PanelFixture.await(() -> map.pinsById.containsKey(gate.getId()));
        Pin pin = map.pinsById.get(gate.getId());
        // The pin is queued as pending before the connection check reports online.
        map.pendingPins.put(pin.getId(), pin);
        new ConnectionCheckListener(map, pin).onResult(true);
        final AtomicReference<Pin> fetched = new AtomicReference<>();
        PanelFixture.await(() -> {
            // Each outer try fetches the pin again and waits for that answer, so the check sees
            // the server's latest copy.
            com.alrivel.doweing.model.GroupSync.fetch(gate.getId(), (error, result) -> fetched.set(result));
            PanelFixture.await(() -> fetched.get() != null);
            return com.alrivel.doweing.fragment.group.view.GroupViewFactory.hasCheckedIn(fetched.get(),
                    SessionManager.getInstance().getCurrentUserId());
        });
        // Once the check-in is posted, the pin leaves the pending map.
        assertFalse(map.pendingPins.containsKey(pin.getId()));
    }

    @Test
    public void searchFromTheMediaPanelKeepsTheMatchingPins() throws Exception {
        Pin summit = fixture.createPin(Constants.PinType.NORMAL, "summit view", "{}");
        Pin lake = fixture.createPin(Constants.PinType.NORMAL, "lake", "{}");
        final GroupMapFragment map = openMap();
        PanelFixture.await(() -> map.pinsById.size() == 2);
        map.mediaPanel.showPanel();
        map.mediaPanel.findViewById(R.id.img_search).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // "summit" matches the title "summit view" and not "lake".
        find(dialog.getWindow().getDecorView(), EditText.class, null).setText("summit");
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The search keeps only matching pins in pinsById.
        PanelFixture.await(() -> map.pinsById.size() == 1);
        assertTrue(map.pinsById.containsKey(summit.getId()));
        assertFalse(map.pinsById.containsKey(lake.getId()));
    }

    @Test
    public void openWithAPinIdSelectsThatPin() throws Exception {
        final Pin pin = fixture.createPin(Constants.PinType.NORMAL, "lake", "{}");
        // Opening the map with the pin's id must select that pin without any tap.
        GroupMapFragment.open(false, SessionManager.getInstance().getCurrentUser(), fixture.group, false, true,
                pin.getId(), null, null, null);
        PanelFixture.await(() -> FragmentNavigator.getInstance().getCurrentFragment() instanceof GroupMapFragment
                && FragmentNavigator.getInstance().getCurrentFragment().getView() != null);
        final GroupMapFragment map = (GroupMapFragment) FragmentNavigator.getInstance().getCurrentFragment();
        final GroupPinSlidingUpPanel pinPanel = map.getView().findViewById(R.id.pin_sliding_up_panel);
        PanelFixture.await(() -> !pinPanel.isHidden() && pinPanel.getCurrentPin() != null
                && pinPanel.getCurrentPin().getId() == pin.getId());
    }

    @Test
    public void sharingThatRanOutCountsAsOffAndTheActionBarStartsItAgain() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        final GroupMapFragment map = openMap();
        final com.alrivel.doweing.audio.SettingsStore store = com.alrivel.doweing.audio.SettingsStore.getInstance();
        // A sharing whose end is 100 ms away; the confirm callback runs its done step at once.
        store.startSharing(activity, new com.alrivel.doweing.audio.entity.SharingItem(fixture.group.getId(),
                System.currentTimeMillis() + 100, "all", "live"), (confirmed, onDone) -> onDone.run());
        assertTrue(store.getSharingGroupIds().contains(fixture.group.getId()));
        Thread.sleep(150);
        // After 150 ms the sharing has run out and must no longer count as on.
        assertFalse(store.getSharingGroupIds().contains(fixture.group.getId()));
        map.getActionBar().getEndImage().get(0).performClick();
        PanelFixture.await(() -> store.getSharingGroupIds().contains(fixture.group.getId()));
        // The tap starts a new sharing with more than seven hours left.
        assertTrue(store.getSharingItems().get(fixture.group.getId()).getEndTime() > System.currentTimeMillis() + 7 * 3600 * 1000L);
        // The store is reached through getInstance, so the sharing is stopped at the end instead
        // of left running.
        store.stopAllSharing((confirmed, onDone) -> onDone.run());
    }

    /** "Bea" joins the group on the server; the device stays signed in as its own user. */
    private long join(String name) throws Exception {
        // The server signs the user in and returns the new user's id in its JSON.
        long member = GroupServer.getInstance().signIn(name).getLong("id");
        // The member adds herself to the group, acting as that user.
        GroupServer.getInstance().request(member, "POST", "/groups/" + fixture.group.getId() + "/members", null);
        SessionManager.getInstance().signIn(SessionManager.getInstance().getCurrentUser().getName());
        return member;
    }

    @Test
    public void aMemberOnlineShowsOnTheMapAndMovesWithHerLocations() throws Exception {
        final GroupMapFragment map = openMap();
        final long bea = join("Bea");
        GroupServer.getInstance().subscribe(bea, fixture.group.getId());
        PanelFixture.await(() -> map.memberMap.containsKey(bea));
        GroupServer.getInstance().sendLocation(bea, fixture.group.getId(), 25.01, 121.5, 0);
        final java.util.Map<Long, com.alrivel.doweing.fragment.group.overlay.ClusterMember> markers = markers(map, "memberMarkers");
        // Her first location must create her marker.
        PanelFixture.await(() -> markers.get(bea) != null);
        GroupServer.getInstance().sendLocation(bea, fixture.group.getId(), 25.02, 121.5, 0);
        // The same marker object must move to the second location.
        PanelFixture.await(() -> markers.get(bea).getPosition().latitude == 25.02);
    }

    @Test
    public void theLastBulletinRemovedGivesTheFunctionRowBack() throws Exception {
        final GroupMapFragment map = openMap();
        long bea = join("Bea");
        long id = GroupServer.getInstance().request(bea, "POST", "/groups/" + fixture.group.getId() + "/messages",
                new org.json.JSONObject().put("text", "meet at five").put("bulletin", true)).json.getJSONObject("data").getLong("id");
        final View functions = map.getView().findViewById(R.id.rl_function);
        // While the bulletin shows, the function row is hidden.
        PanelFixture.await(() -> functions.getVisibility() == View.GONE);
        GroupServer.getInstance().request(bea, "DELETE", "/messages/" + id, null);
        // Deleting the last bulletin brings the row back.
        PanelFixture.await(() -> functions.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aMemberWhoJoinsWhileTheMapIsOpenNamesHerChatRowsOnceOnline() throws Exception {
        final GroupMapFragment map = openMap();
        long bea = join("Bea");
        GroupServer.getInstance().request(bea, "POST", "/groups/" + fixture.group.getId() + "/messages",
                new org.json.JSONObject().put("text", "hi all"));
        // Her message arrives before the map knows her as a member.
        PanelFixture.await(() -> map.chatMap.size() == 1);
        GroupServer.getInstance().subscribe(bea, fixture.group.getId());
        PanelFixture.await(() -> map.memberMap.containsKey(bea));
        map.chatPanel.open();
        // Once she is online, the chat row must name her.
        assertTrue(findText(map.chatPanel, null).getText().toString().startsWith("Bea "));
    }
}
