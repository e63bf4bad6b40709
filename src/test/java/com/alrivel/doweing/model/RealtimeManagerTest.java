package com.alrivel.doweing.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alrivel.doweing.model.listener.RealtimeListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.api.GroupServer;
import sdk.realtime.client.api.ConnectionState;
import sdk.realtime.client.api.RealtimeClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RealtimeManagerTest {

    private final GroupServer server = GroupServer.getInstance();
    private final RealtimeClient client = RealtimeClient.getInstance();

    @Test
    public void channelsFollowTheGroupsTheUserIsIn() throws Exception {
        long me = SessionManager.getInstance().getCurrentUserId();
        long kept = group(me, "kept", "CLOSED");
        long left = group(me, "left", "CLOSED");
        long other = otherUser("owner of another group");
        long waiting = group(other, "waiting", "CLOSED");
        server.request(me, "POST", "/groups/" + waiting + "/members", null);

        RealtimeManager.getInstance().syncSubscriptions();
        waitFor(() -> channels().contains(String.valueOf(left)));
        assertTrue(channels().contains(String.valueOf(kept)));
        assertFalse(channels().contains(String.valueOf(waiting)));
        assertEquals(ConnectionState.CONNECTED, client.getConnectionState());

        server.request(me, "DELETE", "/groups/" + left + "/members/" + me, null);
        RealtimeManager.getInstance().syncSubscriptions();
        waitFor(() -> !channels().contains(String.valueOf(left)));
        assertTrue(channels().contains(String.valueOf(kept)));
        assertEquals(Arrays.asList(me), RealtimeManager.getInstance().getSubscribedUserIds(Group.findById(kept, null)));
    }

    @Test
    public void othersEventsReachListenersAndTheStore() throws Exception {
        long me = SessionManager.getInstance().getCurrentUserId();
        long groupId = group(me, "events", "OPEN");
        long other = otherUser("member posting");
        server.request(other, "POST", "/groups/" + groupId + "/members", null);
        RealtimeManager.getInstance().syncSubscriptions();
        waitFor(() -> channels().contains(String.valueOf(groupId)));

        final List<String> heard = new ArrayList<>();
        RealtimeListener listener = new RealtimeListener() {
            @Override
            public void onPinAdded(long group, Pin pin) {
                heard.add("pin added " + pin.getTitle());
            }

            @Override
            public void onPinRemoved(long group, Pin pin) {
                heard.add("pin removed " + pin.getTitle());
            }

            @Override
            public void onPostAdded(long group, Post post) {
                heard.add("post added " + post.getTitle());
            }

            @Override
            public void onPostUpdated(long group, Post post) {
                heard.add("post updated " + post.getTitle());
            }
        };
        RealtimeManager.getInstance().addListener(listener);
        server.request(me, "POST", "/groups/" + groupId + "/points", new JSONObject().put("title", "mine"));
        JSONObject pin = server.request(other, "POST", "/groups/" + groupId + "/points",
                new JSONObject().put("title", "theirs").put("type", "CHECK_IN")).json.getJSONObject("data");
        waitFor(() -> heard.size() == 1);
        assertTrue(Pin.findById(pin.getLong("id")) instanceof CheckInPin);

        server.request(other, "DELETE", "/points/" + pin.getLong("id"), null);
        waitFor(() -> heard.size() == 2);
        JSONObject post = server.request(other, "POST", "/groups/" + groupId + "/posts",
                new JSONObject().put("title", "news").put("body", "## news")).json.getJSONObject("data");
        waitFor(() -> heard.size() == 3);
        server.request(other, "PUT", "/posts/" + post.getLong("id"), new JSONObject().put("title", "more news"));
        waitFor(() -> heard.size() == 4);
        RealtimeManager.getInstance().removeListener(listener);

        assertEquals(Arrays.asList("pin added theirs", "pin removed theirs", "post added news", "post updated more news"), heard);
        assertEquals(null, Pin.findById(pin.getLong("id")));
        assertEquals("more news", Post.findById(post.getLong("id")).getTitle());
    }

    @Test
    public void ownLocationGoesOnlyToSubscribedChannels() throws Exception {
        long me = SessionManager.getInstance().getCurrentUserId();
        long groupId = group(me, "location", "OPEN");
        RealtimeManager.getInstance().syncSubscriptions();
        waitFor(() -> channels().contains(String.valueOf(groupId)));
        MemberLocation here = new MemberLocation(25.03, 121.56, 10, 1, 0);

        assertTrue(RealtimeManager.getInstance().setUserState(me, groupId, here));
        assertFalse(RealtimeManager.getInstance().setUserState(me, groupId + 1000, here));
    }

    @Test
    public void aReconnectIsReportedOnce() throws Exception {
        long me = SessionManager.getInstance().getCurrentUserId();
        long groupId = group(me, "reconnect", "OPEN");
        RealtimeManager.getInstance().syncSubscriptions();
        waitFor(() -> channels().contains(String.valueOf(groupId)));
        client.disconnect();
        RealtimeManager.getInstance().connect();
        final int[] reconnects = new int[1];
        RealtimeListener listener = new RealtimeListener() {
            @Override
            public void onReconnected() {
                reconnects[0]++;
            }
        };
        RealtimeManager.getInstance().addListener(listener);

        network(false);
        waitFor(() -> client.getConnectionState() == ConnectionState.RECONNECTING);
        network(true);
        network(true);
        waitFor(() -> reconnects[0] == 1);
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        RealtimeManager.getInstance().removeListener(listener);
        assertEquals(1, reconnects[0]);
    }

    private static void network(boolean connected) {
        android.content.Intent intent = new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        intent.putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected);
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> channels() {
        return Arrays.asList(client.getSubscribedChannels());
    }

    private long group(long owner, String name, String type) throws Exception {
        return server.request(owner, "POST", "/groups", new JSONObject().put("name", name).put("type", type))
                .json.getJSONObject("data").getLong("id");
    }

    /** A second user; the device stays signed in as its own user. */
    private long otherUser(String name) throws Exception {
        long id = server.signIn(name).getLong("id");
        server.signIn(SessionManager.getInstance().getCurrentUser().getName());
        return id;
    }

    /** Lets the worker threads and the main looper run until the condition holds (20 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
