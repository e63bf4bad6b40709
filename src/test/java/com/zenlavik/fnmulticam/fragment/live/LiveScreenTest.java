/*
 * Robolectric tests that drive the camera app's live screen through a CameraApp harness. Each test
 * starts the app for one firmware string, clicks live-screen controls by view id, then polls with
 * waitFor until the outcome appears. The outcome is checked as a camera setting's value, a request
 * the camera received (app.requested), a sound's playback count on the live screen's SoundPool
 * shadow, the latest toast, or the latest dialog found through ShadowDialog. The running app is
 * kept in a field so that tearDown can stop it after every test, whether the test passed or
 * failed.
 */
package com.zenlavik.fnmulticam.fragment.live;

import static com.zenlavik.fnmulticam.CameraApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavik.fnmulticam.CameraApp;
import com.zenlavik.fnmulticam.CommonUtils;
import com.zenlavik.fnmulticam.R;
import com.zenlavik.fnmulticam.camera.Camera;
import com.zenlavik.fnmulticam.file.FileInfo;
import com.zenlavik.fnmulticam.remote.RemoteCameraView;
import com.zenlavik.fnmulticam.setting.CameraSetting;
import com.zenlavik.fnmulticam.setting.Prefs;
import com.zenlavik.fnmulticam.widget.ConfirmDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import talraria.VideoTalraRia;

import java.io.File;
import java.net.URL;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LiveScreenTest {
    /**
     * Assigned only by start; it stays null in a test whose CameraApp constructor threw, which is
     * why tearDown checks it before calling stop.
     */
    private CameraApp app;

    /**
     * JUnit runs this after every test, including failed ones, so the app started by a test never
     * outlives it.
     */
    @After
    public void tearDown() throws Exception {
        if (app != null) {
            app.stop();
        }
    }

    /**
     * Builds the app for the given firmware and returns the first camera of the live screen's
     * list, so the list must already hold a camera when the constructor returns or get(0) fails.
     */
    private Camera start(String firmware) throws Exception {
        app = new CameraApp(firmware);
        return app.live.cameras.get(0);
    }

    /** The title of the dialog shown last, null before any. */
    private static CharSequence latestTitle() {
        // ShadowDialog.getLatestDialog() is null before any dialog is shown, and instanceof is
        // false on null, so that case gives null like any dialog that is not an AlertDialog.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle() : null;
    }

    /**
     * The count covers every playback of that resource through the pool so far, so repeated shots
     * are checked against 1, then 2, rather than against a fresh count each time.
     */
    private int played(int sound) {
        return shadowOf(app.live.soundPool).getResourcePlaybacks(sound).size();
    }

    @Test
    public void actionButtonStartsAndStopsRecording() throws Exception {
        final Camera camera = start("V1.0");
        app.click(R.id.img_action);
        // Waiting on both conditions together asserts that the start sound played exactly once by
        // the time the camera reports recording.
        waitFor(() -> camera.isVideoRecording() && played(R.raw.mc_rec_start) == 1);
        assertTrue(app.requested("property=Video&value=record"));
        // the recording mark counts from the record time the camera gives
        ViewGroup view = (ViewGroup) camera.getView();
        // Scans the camera view's children for the first RecordingStatusView, which the test then
        // reads as a TextView.
        int i = 0;
        while (!(view.getChildAt(i) instanceof RecordingStatusView)) {
            i++;
        }
        final TextView mark = (TextView) view.getChildAt(i);
        // Only the prefix is compared, so the check still passes after the seconds that go by
        // while waitFor polls.
        waitFor(() -> mark.isShown() && mark.getText().toString().startsWith("● REC 0:0"));
        assertTrue(app.requested("status.recordtime"));
        app.click(R.id.img_action);
        waitFor(() -> !camera.isVideoRecording() && played(R.raw.mc_rec_stop) == 1);
        // The test ends only once the action button is enabled again after stopping, so a later
        // click would not hit a disabled button.
        waitFor(() -> app.activity.findViewById(R.id.img_action).isEnabled());
    }

    @Test
    public void actionButtonFollowsTheModeAndStreaming() throws Exception {
        final Camera camera = start("V1.0");
        // photo mode: one photo, then the shutter sound on the UI thread
        app.live.captureMode = Camera.CaptureMode.MODE_PHOTO;
        app.click(R.id.img_action);
        waitFor(() -> played(R.raw.mc_shutter) == 1);
        assertTrue(app.requested("property=Video&value=capture"));
        // a camera streaming (RTMP on) only gets RTMP switched off: nothing is recorded
        camera.info.settings.put("rtmp_enable", new CameraSetting("rtmp_enable", "on", Arrays.asList("on", "off")));
        // In video mode the click would otherwise record, so the missing "value=record" request
        // below shows that the RTMP branch replaced recording.
        app.live.captureMode = Camera.CaptureMode.MODE_VIDEO;
        app.click(R.id.img_action);
        waitFor(() -> app.requested("rtmp_enable"));
        // The flag is set by the live screen itself when it switched RTMP off for this click.
        assertTrue(app.live.rtmpDisabled);
        assertFalse(app.requested("value=record"));
    }

    @Test
    public void snapshotPlaysTheShutterOncePerSnapshot() throws Exception {
        final Camera camera = start("V1.0");
        final RemoteCameraView view = (RemoteCameraView) camera.getView();
        // The first snapshot is taken only after the live view reports it is playing.
        waitFor(view::isPlaying);
        app.click(R.id.img_snapshot);
        waitFor(() -> played(R.raw.mc_shutter) == 1);
        app.click(R.id.img_snapshot);
        // A second click must raise the count to exactly 2, which shows one shutter sound per
        // snapshot and none left over from the first.
        waitFor(() -> played(R.raw.mc_shutter) == 2);
        // This counts every entry in the SNAPSHOT folder, so a file already there before the test
        // would break the expected 2.
        assertEquals(2, new File(CommonUtils.rootPath + "SNAPSHOT").list().length);
    }

    @Test
    public void liveBarTogglesAndChoosesSettings() throws Exception {
        final Camera camera = start("V1.0");
        final CameraSetting audio = camera.info.settings.get("video_audio");
        // The value is kept before the click so that any change of the mic setting, in either
        // direction, counts as the toggle.
        final String before = audio.value;
        app.click(R.id.img_mic);
        waitFor(() -> !before.equals(audio.value) && app.requested("value=mute"));
        // HDR and SOS are flipped the same way, when the camera has them
        camera.info.settings.put("video_hdr", new CameraSetting("video_hdr", "off", Arrays.asList("on", "off")));
        camera.info.settings.put("sos", new CameraSetting("sos", "off", Arrays.asList("on", "off")));
        app.click(R.id.img_hdr);
        app.click(R.id.img_sos);
        // Both settings start at "off", so a request with value=on for each shows that each one
        // was flipped.
        waitFor(() -> app.requested("video_hdr&value=on") && app.requested("sos&value=on"));
        // the chooser writes the picked option
        final CameraSetting cyclic = camera.info.settings.get("video_cyclic");
        app.click(R.id.img_video_cycle);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = chooser.getListView();
        // The last option is picked; the expected "5MIN" request below holds only if the camera's
        // VideoClipTime list ends with that value.
        final int last = cyclic.options.size() - 1;
        // The adapter's own row view is passed, with the same index as both position and id, as a
        // real tap on that row would do.
        list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
        waitFor(() -> cyclic.value.equals(cyclic.options.get(last)) && app.requested("property=VideoClipTime&value=5MIN"));
    }

    @Test
    public void lockingTheCurrentFileShowsTheToastOnlyWhenItWorked() throws Exception {
        final Camera camera = start("GX1_V1.0");
        app.click(R.id.img_file_protect);
        // The lock succeeds first, with the card in, and its toast text is awaited.
        waitFor(() -> "File locked".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(app.requested("action=lock"));
        // Clearing the toast record means the null check below can only see a toast raised after
        // the card was removed.
        ShadowToast.reset();
        app.camera.setCardInserted(false);
        // The request count taken before the second lock lets the test wait until that lock has
        // reached the camera, instead of sleeping blindly.
        final int before = app.camera.requests().size();
        app.click(R.id.img_file_protect);
        waitFor(() -> app.camera.requests().size() > before);
        // The sleep gives the failing reply time to be handled, so a toast wrongly shown for it
        // would already be recorded.
        Thread.sleep(300);
        app.click(R.id.img_mode);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thumbnailOpensTheLatestFile() throws Exception {
        final Camera camera = start("V1.0");
        // The thumbnail must exist locally before the click; the later part of this test shows
        // that without it nothing opens.
        waitFor(() -> camera.getSelectedFile() != null && camera.getSelectedFile().getThumb().exists());
        final FileInfo latest = camera.getSelectedFile();
        app.click(R.id.img_thumb);
        // it is downloaded with its progress shown, then offered for sharing
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        final ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // The download dialog names the selected file.
        assertEquals(latest.name, ((TextView) dialog.findViewById(R.id.txt_name)).getText().toString());
        final Button share = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The positive button reads "Share" once the download has finished.
        waitFor(() -> "Share".equals(share.getText().toString()));
        // The progress line has the form "done / total (percent %)"; for a 4096-byte file it reads
        // "4096 / 4096 (100 %)".
        assertEquals(latest.size + " / " + latest.size + " (100 %)", ((TextView) dialog.findViewById(R.id.txt_progress)).getText().toString());
        // The local copy must be complete, the same length as the camera reports.
        assertEquals(latest.size, latest.getLocalFile().length());
        share.performClick();
        // Share starts an activity whose EXTRA_INTENT carries the ACTION_SEND intent, the way a
        // chooser wraps the intent it offers.
        assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // without a thumbnail there is nothing to open
        latest.getThumb().delete();
        // With the selected file's thumbnail deleted, the same click gives the "No file to show
        // yet" toast instead.
        app.click(R.id.img_thumb);
        waitFor(() -> "No file to show yet".equals(ShadowToast.getTextOfLatestToast()));
        // nor on a camera without a card
        app.camera.setCardInserted(false);
        // Without this reset, the toast from the deleted-thumbnail case would already satisfy the
        // wait below.
        ShadowToast.reset();
        // Adding a camera replaces the first entry of the list; the wait compares object identity
        // until a new Camera stands there, one connected while the card is out.
        app.click(R.id.img_add);
        waitFor(() -> camera != app.live.cameras.get(0));
        app.click(R.id.img_thumb);
        waitFor(() -> "No file to show yet".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void liveScreenNavigates() throws Exception {
        start("V1.0");
        app.click(R.id.img_wifi);
        // The Wi-Fi button opens the system Wi-Fi settings by their action string.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(app.activity).getNextStartedActivity().getAction());
        app.click(R.id.img_website);
        Intent web = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The website button opens the link held in the fn_web_link string resource.
        assertEquals(app.activity.getString(R.string.fn_web_link), web.getDataString());
        // map: shown and hidden, the choice kept in the preferences
        View map = app.activity.findViewById(R.id.mc_live_map);
        app.click(R.id.img_map);
        assertEquals(View.VISIBLE, map.getVisibility());
        // Each map check reads the preference with the default opposite to the expected value
        // (false after showing, true after hiding), so it passes only if the key was actually
        // written.
        assertTrue(Prefs.getBoolean("live_map_show", false));
        app.click(R.id.img_map);
        assertEquals(View.GONE, map.getVisibility());
        assertFalse(Prefs.getBoolean("live_map_show", true));
        // backlight saver on, then off by tapping the dark screen
        View dark = app.activity.findViewById(R.id.img_back_light_bg);
        app.click(R.id.img_backlight);
        assertEquals(View.VISIBLE, dark.getVisibility());
        app.click(R.id.img_back_light_bg);
        assertEquals(View.GONE, dark.getVisibility());
        // tutorial, mode popup and the folder page open their dialogs
        app.click(R.id.img_teach);
        assertEquals(app.activity.getString(R.string.fn_title_tutorial), latestTitle());
        app.click(R.id.img_mode);
        // The mode button toggles the popup: a first click shows it and a second hides it.
        assertTrue(app.live.modePopup.isShown());
        app.click(R.id.img_mode);
        assertFalse(app.live.modePopup.isShown());
        app.click(R.id.img_folder);
        // The folder page opens at the root, whose title is "/", with three entries in its list.
        waitFor(() -> "/".equals(latestTitle()));
        assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        // the rear lens: two picture-in-picture styles are switched directly
        final CameraSetting pip = app.live.cameras.get(0).info.settings.get("pip_style");
        final String before = pip.value;
        app.click(R.id.img_camera_rotate);
        // A changed pip_style value together with a setcamid request shows that the rear lens was
        // switched directly, without a chooser.
        waitFor(() -> !before.equals(pip.value) && app.requested("action=setcamid"));
    }

    @Test
    public void folderPageDeletesACameraFileOnceConfirmed() throws Exception {
        start("V1.0");
        app.click(R.id.img_folder);
        waitFor(() -> "/".equals(latestTitle()));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int dcim = 0;
        // Finds the "DCIM/" row by the adapter's item text; folder rows end in "/".
        while (!"DCIM/".equals(list.getAdapter().getItem(dcim))) {
            dcim++;
        }
        list.performItemClick(list.getAdapter().getView(dcim, null, list), dcim, dcim);
        waitFor(() -> "/DCIM/".equals(latestTitle()));
        final AlertDialog folder = (AlertDialog) ShadowDialog.getLatestDialog();
        final int count = folder.getListView().getCount();
        // The long click goes straight to the list's listener with a null view, for position 0,
        // the first entry of /DCIM/.
        folder.getListView().getOnItemLongClickListener().onItemLongClick(folder.getListView(), null, 0, 0);
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the delete is confirmed, the folder page is opened again as a new dialog with the
        // same title, so the wait asks for both.
        waitFor(() -> ShadowDialog.getLatestDialog() != folder && "/DCIM/".equals(latestTitle()));
        // The reopened list has one entry fewer than before the delete.
        assertEquals(count - 1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        assertTrue(app.requested("action=del"));
    }

    /** Opens the folder page and taps the named entries one after another. */
    private void tapInFolder(String... names) throws Exception {
        app.click(R.id.img_folder);
        String dir = "/";
        for (String name : names) {
            // An effectively final copy of dir for the lambda, since dir changes on each pass.
            final String title = dir;
            waitFor(() -> title.equals(latestTitle()));
            ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            int i = 0;
            while (!name.equals(list.getAdapter().getItem(i))) {
                i++;
            }
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            dir += name;
        }
    }

    @Test
    public void downloadedVideoIsListedAgainAndPlays() throws Exception {
        start("V1.0");
        // The first visit downloads FILE0018.MOV, and the wait below ends when the dialog's button
        // reads Share.
        tapInFolder("DCIM/", "FILE0018.MOV");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && "Share".equals(((ConfirmDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString()));
        // listed again, the local copy (its MP4 boxes read) opens in the 360 player
        tapInFolder("DCIM/", "FILE0018.MOV");
        // The player is shown in a dialog that is not an AlertDialog, which is what the wait looks
        // for.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof AlertDialog));
        // The 360 player is the first child of the dialog's content view.
        VideoTalraRia video = (VideoTalraRia) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        waitFor(video::isPlaying);
    }

    @Test
    public void cameraSwitchingItselfToPhotoChangesTheActionButton() throws Exception {
        start("V1.0");
        // The mode is set on the camera directly over HTTP, without the app, so the action button
        // can only change because the camera side reported it.
        new URL("http://" + app.camera.address() + "/cgi-bin/Config.cgi?action=set&property=UIMode&value=CAMERA").openStream().close();
        final TextView action = app.activity.findViewById(R.id.img_action);
        waitFor(() -> "Photo".equals(action.getText().toString()));
    }

    @Test
    public void liveStreamStartsOrAsksForTheStream() throws Exception {
        Camera camera = start("V1.0");
        camera.info.settings.put("rtmp_enable", new CameraSetting("rtmp_enable", "off", Arrays.asList("on", "off")));
        // The status value has the form "code|state", and this setting has no option list.
        camera.info.settings.put("rtmp_status", new CameraSetting("rtmp_status", "0|connect", null));
        camera.info.settings.put("rtmp_stream_id", new CameraSetting("rtmp_stream_id", "a", Arrays.asList("a", "b")));
        // no stream account yet
        app.click(R.id.img_live_stream_on_line);
        // Without a stored stream URL and key, the toast reports an unfinished stream setting and
        // nothing is requested.
        waitFor(() -> app.activity.getString(R.string.fn_live_stream_toast_message_uncompleted_live_stream_setting).equals(ShadowToast.getTextOfLatestToast()));
        // commit writes the preferences synchronously, so the next click already sees the stream
        // account.
        app.activity.getSharedPreferences("stream_service", Context.MODE_PRIVATE).edit().putString("url", "rtmp://127.0.0.1/live").putString("key", "k").commit();
        app.click(R.id.img_live_stream_on_line);
        waitFor(() -> app.requested("rtmp_enable"));
        // disconnected: the stream id is chosen first
        camera.info.settings.get("rtmp_status").value = "0|disconnect";
        app.click(R.id.img_live_stream_on_line);
        // When disconnected, a chooser titled with the setting key rtmp_stream_id opens before
        // anything is sent.
        assertEquals("rtmp_stream_id", latestTitle());
    }

    @Test
    public void glassSwitchesBetweenVrAndNormalView() throws Exception {
        start("V1.0");
        View vrBar = app.activity.findViewById(R.id.mc_live_vr_bar);
        app.click(R.id.img_glass);
        // The glass button stores the VR choice as the enum's ordinal under "vr_settings" and
        // shows the VR bar.
        assertEquals(Prefs.VrSetting.SETTINGS_VR.ordinal(), Prefs.getInt("vr_settings", 0));
        assertEquals(View.VISIBLE, vrBar.getVisibility());
        app.click(R.id.img_glass);
        assertEquals(Prefs.VrSetting.SETTINGS_NORMAL.ordinal(), Prefs.getInt("vr_settings", 1));
        assertEquals(View.GONE, vrBar.getVisibility());
        // The VR mode button stays in the layout after switching back to the normal view.
        assertNotNull(app.activity.findViewById(R.id.img_vr_mode));
    }
}
