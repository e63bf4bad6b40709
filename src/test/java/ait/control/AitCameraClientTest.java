/*
 * Robolectric tests that run an AitCameraClient against a StandInCamera started per test. They
 * check the client's result maps (errorCode, param, permission) and count the requests the camera
 * logs to prove caching and request formats. Each test calls connect first, which writes the
 * camera's address into the connection preferences so the client is built through ConnectionInfo
 * and BaseCameraClient.create as the app builds it; tearDown disconnects and stops the camera
 * afterwards. The listener records events and download progress in lists that polling helpers
 * read, and two latches let a test hold a finished download inside its callback.
 */
package ait.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import ait.camera.StandInCamera;
import app.camera.media.DownloadStatus;
import app.camera.media.MediaListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The camera client's jobs, through the factory and the camera-address setting, against the
 * stand-in camera.
 */
@RunWith(RobolectricTestRunner.class)
public class AitCameraClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInCamera camera;
    private AitCameraClient client;
    /**
     * The listener adds to these while the test thread iterates them, so copy-on-write lists keep
     * iteration from failing with ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<Object[]> progress = new CopyOnWriteArrayList<>();
    /**
     * When holdDownloads is set, the next DOWNLOADED file callback blocks on it until the test
     * counts it down, and downloadHeld tells the test that point is reached. The test waits on one
     * latch while the callback waits on the other, so they run on different threads, hence
     * volatile.
     */
    private volatile CountDownLatch holdDownloads;
    private volatile CountDownLatch downloadHeld;

    private final MediaListener listener = new MediaListener() {
        @Override
        public void onFileProgress(Object target, File file, String remotePath, long current, long total, Object extra, DownloadStatus status) {
            progress.add(new Object[]{file, status});
            // Read into a local and cleared before blocking, so only the first finished download
            // is held and later ones pass straight through.
            CountDownLatch hold = holdDownloads;
            if (hold != null && status == DownloadStatus.DOWNLOADED) {
                holdDownloads = null;
                downloadHeld.countDown();
                // Blocks the download thread, keeping it busy while the test queues and then
                // cancels a second file.
                await(hold);
            }
        }

        @Override
        public void onThumbProgress(Object target, File file, String remotePath, long current, long total, Object extra, int thumbSize, DownloadStatus status) {
            progress.add(new Object[]{file, status});
        }

        @Override
        public void onEvent(int event, HashMap<String, Object> result) {
            // Logged as event, param and settinginfos joined by spaces, so tests can match by
            // contains; an absent key prints as null, e.g. "59 null null".
            events.add(event + " " + result.get("param") + " " + result.get("settinginfos"));
            // Event 59 is answered at once with commandDone(59); the mode change in
            // changesSettingsAndRunsActions raises it.
            if (event == 59) {
                client.commandDone(59);
            }
        }

        @Override
        public void onReset() {
        }
    };

    /**
     * The app's camera-address setting points at a stand-in camera; the client is made and
     * connected as the camera app does.
     */
    private HashMap<String, Object> connect(String firmware) throws Exception {
        // The firmware string selects the camera's variant, e.g. "GX1_V1.0" in the last test.
        camera = new StandInCamera(firmware);
        Context context = RuntimeEnvironment.getApplication();
        // commit writes at once, so fromSettings below already reads the new address.
        context.getSharedPreferences(ConnectionInfo.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(ConnectionInfo.KEY_ADDRESS, camera.address()).commit();
        ConnectionInfo info = ConnectionInfo.fromSettings(context);
        // The cast requires create to pick AitCameraClient for this connection.
        client = (AitCameraClient) BaseCameraClient.create(context, info, listener);
        return client.connect(info.address, null, true, -1);
    }

    @After
    public void tearDown() {
        // Null checks cover a test that failed before connect assigned the fields.
        if (client != null) {
            client.disconnect(-1);
        }
        if (camera != null) {
            camera.stop();
        }
    }

    private static void await(CountDownLatch latch) {
        try {
            // A latch not counted down within 30 s fails the test instead of hanging it.
            assertTrue(latch.await(30, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            // Rethrown unchecked because await also runs inside onFileProgress, which cannot throw
            // InterruptedException.
            throw new AssertionError(e);
        }
    }

    private static Object param(HashMap<String, Object> result) {
        // The whole result map is the failure message, so a non-zero errorCode shows with its
        // details.
        assertEquals(result.toString(), 0, result.get("errorCode"));
        return result.get("param");
    }

    private int count(String request) {
        int n = 0;
        for (String r : camera.requests()) {
            // Counts by substring over every request the camera has logged since it started.
            if (r.contains(request)) {
                n++;
            }
        }
        return n;
    }

    private Object[] waitProgress(File file, DownloadStatus status) throws InterruptedException {
        // Polls the progress list up to 300 times at 100 ms, about 30 s, and returns null on
        // timeout so assertNotNull fails.
        for (int i = 0; i < 300; i++) {
            for (Object[] p : progress) {
                if (p[0].equals(file) && p[1] == status) {
                    return p;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void connectReadsTheCameraTwiceAndDisconnectEndsIt() throws Exception {
        HashMap<String, Object> result = connect("V1.0");
        assertEquals(0, result.get("errorCode"));
        assertEquals("V1.0", result.get("fw_ver"));
        assertEquals("/", result.get("root_path"));
        assertEquals("Dashcam", result.get("name"));
        assertEquals(2, count("action=get&property=Camera.Menu.*"));
        boolean wb = false;
        for (HashMap<String, Object> info : (ArrayList<HashMap<String, Object>>) result.get("settinginfos")) {
            if (info.get("type").equals("wb")) {
                // The last wb entry decides; it must read auto and be settable.
                wb = info.get("param").equals("auto") && info.get("permission").equals("settable");
            }
        }
        assertTrue(wb);

        assertEquals(0, client.disconnect(-1).get("errorCode"));
        // After disconnect, requests give -26 instead of reaching the camera.
        assertEquals(-26, client.getSetting("wb").get("errorCode"));
    }

    @Test
    public void readsASettingAndDescribesOneFromTheCache() throws Exception {
        connect("V1.0");
        assertEquals("auto", param(client.getSetting("wb")));
        assertEquals("off", param(client.getSetting("night_mode")));
        // night_mode is read with its own pxget request, exactly once.
        assertEquals(1, count("action=pxget&property=Camera.Menu.NightMode"));
        // Request count before getSettingInfo; wb and status must be described from what connect
        // cached, so the count stays the same.
        int requests = camera.requests().size();
        HashMap<String, Object> info = client.getSettingInfo("wb");
        // The options come as one ';'-separated string in param.
        assertTrue(param(info).toString().startsWith("auto;daylight;cloudy;"));
        assertEquals("settable", info.get("permission"));
        assertEquals("readonly", client.getSettingInfo("status").get("permission"));
        assertEquals(requests, camera.requests().size());
    }

    @Test
    public void changesSettingsAndRunsActions() throws Exception {
        connect("V1.0");
        param(client.setValue("wb", "daylight"));
        assertEquals("daylight", param(client.getSetting("wb")));
        param(client.setValue("night_mode", "on"));
        // The value "on" is sent upper-case as a pxset of NightMode.
        assertEquals(1, count("action=pxset&property=NightMode&value=ON"));

        param(client.setValue("mode", "photo"));
        // Switching to photo raises event 59 with neither param nor settinginfos.
        assertTrue(events.toString(), events.contains("59 null null"));
        assertEquals("photo", param(client.getSetting("mode")));

        param(client.setValue("camera_clock", "2024-05-06 07:08:09"));
        // Each '-', ' ' and ':' of the clock text is sent as '$'.
        assertEquals(1, count("property=TimeSettings&value=2024$05$06$07$08$09"));
        // The answer asks for a camera Wi-Fi restart, yet reading the name back already gives the
        // new one.
        assertEquals("reset_after_camera_wifi_restart", param(client.setValue("wifi_ssid", "my cam")));
        assertEquals("my cam", param(client.getSetting("wifi_ssid")));
        param(client.setValue("pip_style", "2T2F"));
        assertEquals("2T2F", param(client.getSetting("pip_style")));

        // format and camera_reset take no value. format leaves DCIM empty, and the reset brings wb
        // back to auto after it was set to daylight above.
        param(client.setValue("format", null));
        assertEquals(0, ((List<?>) param(client.listFiles("/DCIM"))).size());
        assertEquals("complete", param(client.setValue("camera_reset", null)));
        assertEquals("auto", param(client.getSetting("wb")));
    }

    @Test
    public void setsTheWifiNameAndPasswordTogether() throws Exception {
        connect("V1.0");
        // Name and password travel as one value split by '|', and read back the same way.
        assertEquals("reset_after_camera_wifi_restart", param(client.setValue("wifi", "my cam|abcd1234")));
        assertEquals("my cam|abcd1234", param(client.getSetting("wifi")));
    }

    @Test
    public void recordsAndTakesAPhoto() throws Exception {
        connect("V1.0");
        param(client.startRecord());
        assertEquals("record", param(client.getSetting("status")));
        // The record time comes back as a string of digits, which Long.valueOf must accept.
        assertNotNull(Long.valueOf((String) param(client.getRecordTime())));
        param(client.stopRecord());
        assertEquals("idle", param(client.getSetting("status")));
        assertEquals(21, ((List<?>) param(client.listFiles("/DCIM"))).size());

        param(client.capturePhoto());
        assertEquals(2, ((List<?>) param(client.listFiles("/Photo"))).size());
    }

    @Test
    public void listsTheCardPageByPageAndDeletesAFile() throws Exception {
        connect("V1.0");
        assertEquals(3, ((List<?>) param(client.listFiles("/"))).size());
        List<HashMap<String, Object>> files = (List<HashMap<String, Object>>) param(client.listFiles("/DCIM/"));
        // Twenty files although each request asks for 16 (count=16), so listFiles must keep asking
        // for pages; the first page starts from -1.
        assertEquals(20, files.size());
        assertTrue(files.get(0).get("path").toString().startsWith("/SD/DCIM/R/"));
        assertEquals("60", files.get(2).get("duration"));
        assertEquals(1, count("action=dir&property=DCIM&format=all&count=16&from=-1"));

        param(client.deleteFile(files.get(2).get("path").toString()));
        assertEquals(19, ((List<?>) param(client.listFiles("/DCIM/"))).size());
    }

    @Test
    public void downloadsFilesAndThumbnailsAndStopsAQueuedDownload() throws Exception {
        connect("V1.0");
        List<HashMap<String, Object>> files = (List<HashMap<String, Object>>) param(client.listFiles("/DCIM/"));
        String first = files.get(2).get("path").toString();
        String second = files.get(3).get("path").toString();
        // A file's URL is the camera's address followed by its card path.
        assertEquals("http://" + camera.address() + first, param(client.getFileUrl(first, null)));

        File thumb = new File(folder.getRoot(), "thumb.png");
        // Runs in the background; completion is seen through the progress list.
        client.downloadThumb(this, thumb, first, true, 160);
        assertNotNull(waitProgress(thumb, DownloadStatus.DOWNLOADED));
        // Checks the first byte of the saved thumbnail against what the camera serves.
        assertEquals((byte) 0x89, Files.readAllBytes(thumb.toPath())[0]);

        File a = new File(folder.getRoot(), "a.MOV");
        File b = new File(folder.getRoot(), "b.MOV");
        // Holding file a's DOWNLOADED callback keeps the download busy, so b waits in the queue
        // behind it.
        holdDownloads = new CountDownLatch(1);
        downloadHeld = new CountDownLatch(1);
        CountDownLatch hold = holdDownloads;
        client.downloadFile(this, a, first, true, 0, true);
        await(downloadHeld);
        client.downloadFile(this, b, second, true, 0, true);
        // Turning b off while it is still queued makes it end as DOWNLOAD_CANCEL and leaves no
        // file.
        client.setDownloading(b.getPath(), false);
        // Releases a, which must have been saved at its full listed size.
        hold.countDown();
        assertNotNull(waitProgress(b, DownloadStatus.DOWNLOAD_CANCEL));
        assertFalse(b.exists());
        assertEquals(Long.parseLong(files.get(2).get("size").toString()), a.length());

        // Turning b on again queues it anew, and it then downloads in full.
        client.setDownloading(b.getPath(), true);
        assertNotNull(waitProgress(b, DownloadStatus.DOWNLOADED));
        assertEquals(Long.parseLong(files.get(3).get("size").toString()), b.length());
    }

    @Test
    public void givesTheLiveViewAddress() throws Exception {
        connect("V1.0");
        List<HashMap<String, Object>> streams = (List<HashMap<String, Object>>) param(client.getStreamUrl());
        // The live view is an RTSP address on the camera's host with path /liveRTSP/av1.
        assertEquals("rtsp://" + camera.address() + "/liveRTSP/av1", streams.get(0).get("param"));
    }

    @Test
    public void passesCameraNotificationsOnAndBeatsInPlayback() throws Exception {
        connect("V1.0");
        boolean seen = false;
        for (int i = 0; i < 100 && !seen; i++) {
            // Toggles the camera's GPS every 200 ms, up to 100 rounds, until event 67 carries
            // GPSSta=1 and a settinginfos list with param=on.
            camera.setGps(i % 2 == 0);
            Thread.sleep(200);
            seen = events.toString().contains("67 GPSSta=1 [{") && events.toString().contains("param=on");
        }
        assertTrue(events.toString(), seen);

        param(client.setValue("mode", "playback"));
        // Reconnecting must keep playback mode and start a heartbeat request, which the loop waits
        // about 30 s for.
        client.disconnect(-1);
        assertEquals(0, client.connect(camera.address(), null, true, -1).get("errorCode"));
        assertEquals("playback", param(client.getSetting("mode")));
        for (int i = 0; i < 300 && count("property=Playback&value=heartbeat") == 0; i++) {
            Thread.sleep(100);
        }
        // Exactly one heartbeat by then.
        assertEquals(1, count("property=Playback&value=heartbeat"));
    }

    @Test
    public void passesARawRequestThrough() throws Exception {
        connect("V1.0");
        String url = "http://" + camera.address() + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.AWB";
        // parseBytes sends the bytes as a full request and returns the camera's reply text
        // unchanged in param.
        assertEquals("0\nOK\nCamera.Menu.AWB=Auto\n", param(client.parseBytes(url.getBytes())));
    }

    @Test
    public void mapsCameraErrorCodes() throws Exception {
        connect("V1.0");
        assertEquals(-5, client.getSetting("Camera.Menu.Unknown").get("errorCode"));
        param(client.setValue("auto_screen_poweroff", "3 min"));
        // "3 min" is sent as 3MIN to both LCDPowerSave and LCDPower.
        assertEquals(1, count("action=set&property=LCDPowerSave&value=3MIN"));
        assertEquals(1, count("action=set&property=LCDPower&value=3MIN"));
        param(client.startRecord());
        // The mode change is refused because recording started just before.
        assertEquals(-30, client.setValue("mode", "photo").get("errorCode"));
    }

    @Test
    public void reportsNoAnswer() throws Exception {
        connect("V1.0");
        // With the camera stopped, requests give -4 and a fresh connect gives -2.
        camera.stop();
        assertEquals(-4, client.getSetting("wb").get("errorCode"));
        client.disconnect(-1);
        assertEquals(-2, client.connect(camera.address(), null, true, 2000).get("errorCode"));
    }

    @Test
    public void reportsAMissingSdCard() throws Exception {
        connect("V1.0");
        // With the card removed, listing and recording give -14 while card_status reads removed.
        camera.setCardInserted(false);
        assertEquals(-14, client.listFiles("/DCIM/").get("errorCode"));
        assertEquals(-14, client.startRecord().get("errorCode"));
        assertEquals("removed", param(client.getSetting("card_status")));
    }

    @Test
    public void gxCameraProtectsFilesAndAsksForTheCardState() throws Exception {
        connect("GX1_V1.0");
        assertEquals(3, ((List<?>) param(client.listFiles("/"))).size());
        assertEquals("inserted", param(client.getSetting("card_status")));
        param(client.setValue("file_protect", "on"));
        List<HashMap<String, Object>> files = (List<HashMap<String, Object>>) param(client.listFiles("/DCIM/"));
        // With file_protect on, the last listed file reports readonly.
        assertEquals("readonly", files.get(files.size() - 1).get("permission"));
        camera.setCardInserted(false);
        // Unlike reportsAMissingSdCard, the GX camera's card_status query fails with -6 once the
        // card is gone.
        assertEquals(-6, client.getSetting("card_status").get("errorCode"));
    }
}
