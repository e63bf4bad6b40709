/*
 * Test harness that starts a StandInCamera and points the app at its address through
 * ConnectionInfo's shared preferences. It then launches MainActivity under Robolectric and waits
 * until LiveFragment lists a camera. Tests build it in @Before and call stop in @After. stop
 * disconnects each shown camera, tears down the activity and stops the camera. It then polls Linux
 * /proc until no socket of this process holds the notification port, so the next test can bind it.
 * waitFor drives the main looper while polling, and requested searches what the camera received.
 */
package com.zenlavik.fnmulticam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenlavik.fnmulticam.camera.Camera;
import com.zenlavik.fnmulticam.fragment.live.LiveFragment;
import com.zenlavik.fnmulticam.remote.CameraConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import ait.camera.StandInCamera;
import ait.control.ConnectionInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: the camera app started against a stand-in camera on 127.0.0.1.
 */
public class CameraApp {
    public final StandInCamera camera;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final LiveFragment live;

    /** Starts the camera and the app, and waits until the live screen shows the camera. */
    public CameraApp(String firmware) throws Exception {
        camera = new StandInCamera(firmware);
        // commit writes synchronously, and it runs before the activity is built, so the address is
        // in place when the app first reads its preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences(ConnectionInfo.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(ConnectionInfo.KEY_ADDRESS, camera.address()).commit();
        // setup takes the activity through create, start, postCreate and resume before it is made
        // visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        activity = controller.get();
        // LiveFragment exposes its instance through a static field, read only after setup has
        // created the activity.
        live = LiveFragment.instance;
        try {
            waitFor(() -> !live.cameras.isEmpty());
        } catch (AssertionError notConnected) {
            stop();
            throw notConnected;
        }
    }

    /** Runs the main looper (its clock 50 ms on each turn) until the condition holds (30 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 600 turns at 50 ms of looper time each make the 30 s in the message. The real sleep
        // gives threads outside the main looper time to deliver results, since idling advances
        // only the looper clock.
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // One last check after the loop turns a still-false condition into an assertion failure
        // with this message.
        assertTrue("condition not met in 30 s", condition.call());
    }

    /** Whether the camera received a request containing text. */
    public boolean requested(String text) {
        // Matches by substring, so a short text also matches any longer request that contains it.
        for (String request : camera.requests()) {
            if (request.contains(text)) {
                return true;
            }
        }
        return false;
    }

    public void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper before the caller checks the
        // result.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Stops the app and the camera, and waits until no camera client of this test run listens on
     * the notification port, so that the next test's client can bind it.
     */
    public void stop() throws Exception {
        // Every shown camera is cast to CameraConnection, so live.cameras must hold only
        // connections here.
        for (Camera shown : live.cameras) {
            ((CameraConnection) shown).disconnect();
        }
        controller.pause().stop().destroy();
        camera.stop();
        // Polls every 100 ms, 300 times at most (30 s), and leaves as soon as the port is free.
        for (int i = 0; i < 300 && listening(); i++) {
            Thread.sleep(100);
        }
        assertFalse("a camera client still listens after 30 s", listening());
    }

    /** Whether a socket of this process is bound to the notification port (Linux /proc; other processes may hold it). */
    private static boolean listening() throws IOException {
        Set<String> own = new HashSet<>();
        // Each entry in /proc/self/fd is a link to what its descriptor refers to, and sockets read
        // as socket:[inode]. Descriptors closed during the listing throw and are skipped.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                own.add(Files.readSymbolicLink(fd.toPath()).toString());
            } catch (IOException gone) {
            }
        }
        // /proc/net/udp prints the local address as hex IP:port with four upper-case hex digits,
        // so port 4660 becomes ":1234". The colon keeps the match on the port and off the end of
        // the IP.
        String port = String.format(":%04X", StandInCamera.NOTIFY_PORT);
        for (String table : new String[] {"/proc/net/udp", "/proc/net/udp6"}) {
            for (String line : Files.readAllLines(Paths.get(table))) {
                // Split on whitespace, field 1 is the local address and field 9 the socket inode.
                // The header line's field 1 is a column name and never ends with the port.
                String[] fields = line.trim().split("\\s+");
                if (fields[1].endsWith(port) && own.contains("socket:[" + fields[9] + "]")) {
                    return true;
                }
            }
        }
        return false;
    }
}
