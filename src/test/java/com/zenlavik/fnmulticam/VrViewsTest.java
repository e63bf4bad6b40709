/*
 * Opens files in the download folder through PreviewHelper.openFilePreview and checks which view
 * the preview dialog shows: a JPEG goes to VrPanoramaView and an MP4 to VideoTalraRia. Each test
 * runs against a CameraApp on firmware V1.0, built in setUp and stopped in tearDown. tearDown
 * skips stop when the constructor failed and left app null.
 */
package com.zenlavik.fnmulticam;

import static com.zenlavik.fnmulticam.CameraApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;

import com.zenlavik.fnmulticam.file.FileInfo;
import com.zenlavik.fnmulticam.fragment.preview.PreviewHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import talraria.VideoTalraRia;
import talraria.VrPanoramaView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VrViewsTest {
    private CameraApp app;

    @Before
    public void setUp() throws Exception {
        app = new CameraApp("V1.0");
    }

    @After
    public void tearDown() throws Exception {
        if (app != null) {
            app.stop();
        }
    }

    private View preview(File local) {
        FileInfo file = new FileInfo(local);
        // The file is passed with a list holding only itself; the remaining arguments are null,
        // null and false.
        PreviewHelper.openFilePreview(file, new ArrayList<>(Arrays.asList(file)), null, null, false);
        // Idling the main looper lets the preview dialog be created and shown before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The view under test is the first child of the dialog's content frame.
        return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void photoOpensInThePanoramaView() throws Exception {
        File photo = new File(CommonUtils.downloadPath, "PANO.JPG");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 200 × 100 JPEG is written so the panorama view can decode a texture from it.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        VrPanoramaView view = (VrPanoramaView) preview(photo);
        assertEquals(101, view.getDisplayMode());
        assertEquals(1, view.getInteractiveMode());
        // the texture was loaded: the view took its portrait size (half the screen)
        assertEquals(app.activity.getWindowManager().getDefaultDisplay().getHeight() / 2, view.getLayoutParams().height);
    }

    @Test
    public void videoPlaysInThe360PlayerWhichMutesOnRequest() throws Exception {
        File video = new File(CommonUtils.downloadPath, "TRIP360.MP4");
        video.getParentFile().mkdirs();
        // The file holds 64 zero bytes, and the asserts below still expect playback and a width of
        // 1280.
        Files.write(video.toPath(), new byte[64]);
        final VideoTalraRia view = (VideoTalraRia) preview(video);
        // Playback starts asynchronously, so waitFor drives the looper until isPlaying holds.
        waitFor(view::isPlaying);
        assertEquals(1280, view.getVideoWidth());
        AudioManager audio = (AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE);
        // setAudioMute is checked through AudioManager's music stream in both directions.
        view.setAudioMute(true);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        view.setAudioMute(false);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // a file that is gone reports an error instead of playing
        view.stop();
        video.delete();
        // Loading the URI of the deleted file must leave the view not playing.
        view.loadUri(android.net.Uri.fromFile(video));
        assertFalse(view.isPlaying());
    }
}
