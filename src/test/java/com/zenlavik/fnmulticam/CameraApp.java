package com.zenlavik.fnmulticam;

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

import java.net.DatagramSocket;
import java.net.SocketException;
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
        RuntimeEnvironment.getApplication().getSharedPreferences(ConnectionInfo.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(ConnectionInfo.KEY_ADDRESS, camera.address()).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        activity = controller.get();
        live = LiveFragment.instance;
        waitFor(() -> !live.cameras.isEmpty());
    }

    /** Runs the main looper (its clock 50 ms on each turn) until the condition holds (30 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("condition not met in 30 s", condition.call());
    }

    /** Whether the camera received a request containing text. */
    public boolean requested(String text) {
        for (String request : camera.requests()) {
            if (request.contains(text)) {
                return true;
            }
        }
        return false;
    }

    public void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Stops the app and the camera, and waits until no camera client of the app listens on the
     * notification port, so that the next test's client can.
     */
    public void stop() throws Exception {
        for (Camera shown : live.cameras) {
            ((CameraConnection) shown).disconnect();
        }
        controller.pause().stop().destroy();
        camera.stop();
        for (int i = 0; i < 300; i++) {
            try (DatagramSocket socket = new DatagramSocket(StandInCamera.NOTIFY_PORT)) {
                return;
            } catch (SocketException e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("a camera client still listens after 30 s");
    }
}
