/*
 * Robolectric tests of one camera connection and its live view. start builds the app, takes the
 * first camera as a CameraConnection and waits until its RemoteCameraView plays. The tests then
 * cover snapshots, failed retries after the camera server stops, confirm dialogs that hold back
 * dangerous settings until accepted, and the option strings SensorParams gives for one camera
 * model.
 */
package com.zenlavik.fnmulticam.remote;

import static com.zenlavik.fnmulticam.CameraApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavik.fnmulticam.CameraApp;
import com.zenlavik.fnmulticam.camera.CameraCommand;
import com.zenlavik.fnmulticam.camera.SnapshotResult;
import com.zenlavik.fnmulticam.setting.CameraSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;



@RunWith(RobolectricTestRunner.class)
public class RemoteCameraTest {
    /**
     * Null until start runs, which tearDown checks before stopping the app.
     */
    private CameraApp app;
    private CameraConnection camera;
    private RemoteCameraView view;

    @After
    public void tearDown() throws Exception {
        if (app != null) {
            app.stop();
        }
    }

    /**
     * The cast assumes that the live screen's first camera is a CameraConnection; every test calls
     * start first, so the fields are set from here.
     */
    private void start() throws Exception {
        app = new CameraApp("V1.0");
        camera = (CameraConnection) app.live.cameras.get(0);
        view = (RemoteCameraView) camera.getView();
        waitFor(view::isPlaying);
    }

    @Test
    public void liveViewPlaysTheCamerasStreamAndTakesSnapshots() throws Exception {
        start();
        // the loading view that covered the stream while it connected is gone
        final View loading = view.getChildAt(view.getChildCount() - 1);
        assertTrue(((ViewGroup) loading).getChildAt(0) instanceof android.widget.ProgressBar);
        waitFor(() -> loading.getVisibility() == View.GONE);
        SnapshotResult snapshot = view.takeSnapshot();
        assertTrue(snapshot.success);
        // The snapshot file must decode as a bitmap, here 1280 pixels wide.
        assertEquals(1280, BitmapFactory.decodeFile(snapshot.path).getWidth());
    }

    @Test
    public void liveViewRetriesTwiceThenShowsNoSignal() throws Exception {
        start();
        final TextView noSignal = findText(view, "No signal");
        // With the camera server stopped, every retry the view makes fails, until the view shows
        // "No signal".
        app.camera.stop();
        view.onRetryRequested();
        waitFor(() -> noSignal.getVisibility() == View.VISIBLE);
        assertFalse(view.isPlaying());
        // asked again, it starts over
        view.onRetryRequested();
        // Running the main looper's pending work right away makes the new retry's first step
        // visible to the assert below, without polling.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, noSignal.getVisibility());
    }

    /**
     * Only direct children are searched and the first match is returned; no match fails the test
     * with an AssertionError naming the text.
     */
    private static TextView findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void actionsAreConfirmedBeforeTheyAreSent() throws Exception {
        start();
        final CameraSetting format = camera.info.settings.get("format");
        // With confirmation asked, setSetting does not send the value; it returns an unsuccessful
        // result and opens confirmDialog instead.
        assertFalse(camera.setSetting(format, "", true, false).success);
        waitFor(() -> camera.confirmDialog != null && camera.confirmDialog.isShowing());
        // prepare(false) reports false while a confirmation is still pending.
        assertFalse(camera.prepare(false));
        camera.confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancelling clears confirmDialog to null and sends nothing.
        assertNull(camera.confirmDialog);
        assertFalse(app.requested("value=format"));
        camera.setSetting(format, "", true, false);
        waitFor(() -> camera.confirmDialog != null && camera.confirmDialog.isShowing());
        camera.confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> app.requested("value=format"));
        // Once the format was confirmed and sent, prepare(false) succeeds.
        assertTrue(camera.prepare(false));
        // switching SOS off asks too, and is then sent as "off"
        CameraSetting sos = new CameraSetting("sos", "on", null);
        camera.setSetting(sos, "off", true, false);
        waitFor(() -> camera.confirmDialog != null && camera.confirmDialog.isShowing());
        camera.confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> app.requested("property=sos&value=off"));
    }

    @Test
    public void sensorSettingsOfOtusCameras() throws Exception {
        CameraCommand otus = new CameraCommand("otus", "0015");
        // SensorParams answers each setting's options as one ';'-separated string, trailing ';'
        // included, under the "param" key.
        assertEquals("cover_all;cover_recording;off;", SensorParams.getSettingOptions(otus, null, new CameraSetting("file_cover", null, null)).get("param"));
        assertEquals("off;on;", SensorParams.getSettingOptions(otus, null, new CameraSetting("sensor_sensitivity", null, null)).get("param"));
    }
}
