/*
 * Test helpers that start MainActivity under Robolectric, drive the main looper and the server
 * replacement, and read what the app wrote. Calls that finish on worker threads are bridged
 * through AtomicReference holders and polled by waitFor. waitFor idles the main looper between
 * polls, so callbacks the workers post back to the UI thread also run. The other helpers go to the
 * GroupServer and SessionManager singletons directly, so they share whatever user is signed in.
 */
package com.alrivel.doweing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.alrivel.doweing.base.FragmentNavigator;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.SessionManager;
import com.alrivel.doweing.voice.GroupFileManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import sdk.api.GroupServer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The group app as the tests start it: MainActivity under Robolectric, the server replacement's
 * data, and waiting for the worker threads and the main looper.
 */
public final class GroupApp {

    private GroupApp() {
    }

    public static MainActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // what those steps posted, so callers see a settled screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the worker threads and the main looper run until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for at most 2000 rounds, which is 2000 × 10 ms = 20 s. Each round
        // sleeps first so worker threads can progress, then drains the main looper so their posted
        // callbacks run.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // The condition is checked once more after the loop, so a condition that turns true on the
        // very last idle still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static Object current() {
        return FragmentNavigator.getInstance().getCurrentFragment();
    }

    /** A group of the signed-in user, made on the server. */
    public static Group2 newGroup(String name, Constants.GroupType type) throws InterruptedException {
        // The callback may come on a worker thread, hence the AtomicReference. An error delivers a
        // null group, which leaves the holder empty until waitFor fails with "timed out".
        AtomicReference<Group2> made = new AtomicReference<>();
        PostSender.createGroup(name, type, (error, group) -> made.set(group));
        waitFor(() -> made.get() != null);
        return made.get();
    }

    /** The server's answer data to a call of the signed-in user. */
    public static Object call(String method, String path, JSONObject body) throws Exception {
        // Only the "data" member of the JSON answer is returned; org.json's get throws if that
        // member is absent.
        return GroupServer.getInstance().request(SessionManager.getInstance().getCurrentUserId(), method, path, body).json.get("data");
    }

    /** The server's answer data to a call of another user (made on first use). */
    public static Object callAs(String user, String method, String path, JSONObject body) throws Exception {
        // The other user is signed in only to learn its id. The current user's name is signed in
        // again right after, so the device's own user follows the other user's sign-in.
        long id = GroupServer.getInstance().signIn(user).getLong("id");
        GroupServer.getInstance().signIn(SessionManager.getInstance().getCurrentUser().getName());
        return GroupServer.getInstance().request(id, method, path, body).json.get("data");
    }

    /** The microphone (a device): the sound of the running recording, in the file the recorder writes. */
    public static void speak(String sound) throws Exception {
        // recordPath is private, so it is read by reflection from the GroupFileManager instance.
        // The bytes go into the file the running recording uses, so this must be called between
        // starting and stopping a recording.
        Field path = GroupFileManager.class.getDeclaredField("recordPath");
        path.setAccessible(true);
        Files.write(Paths.get((String) path.get(GroupFileManager.getInstance())), sound.getBytes());
    }

    /** The content of a file on the server, by its URL. */
    public static String content(String url) {
        // The download comes back as Base64 text without line wraps. It is decoded to bytes and
        // then read as a string in the platform charset.
        return new String(Base64.decode(GroupServer.getInstance().download(url), Base64.NO_WRAP));
    }
}
