/*
 * Tests DownloadDialog.update, which shows progress in a ConfirmDialog. The thumbnail drawable
 * follows the file's type, and the progress bar hides for a folder. A video shows its duration,
 * the bytes done with a percentage, and a lock icon when locked. The positive button reads Stop
 * download and closes the dialog. setUp takes the first camera the live screen connected to.
 */
package com.zenlavik.fnmulticam.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavik.fnmulticam.CameraApp;
import com.zenlavik.fnmulticam.R;
import com.zenlavik.fnmulticam.camera.Camera;
import com.zenlavik.fnmulticam.file.FileInfo;
import com.zenlavik.fnmulticam.widget.ConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.camera.media.DownloadStatus;


@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {
    private CameraApp app;
    private Camera camera;

    @Before
    public void setUp() throws Exception {
        app = new CameraApp("V1.0");
        camera = app.live.cameras.get(0);
    }

    @After
    public void tearDown() throws Exception {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void thumbnailFollowsTheTypeAndStopEndsTheDownload() throws Exception {
        DownloadDialog dialog = new DownloadDialog(app.activity);
        FileInfo folder = new FileInfo("/SD/DCIM/", "2024-01-02 03:04:05", 0, false);
        // update takes the camera, the file, a status, bytes done and total bytes; a folder at 0
        // of 0 bytes hides the progress bar.
        dialog.update(camera, folder, DownloadStatus.DOWNLOADING, 0, 0);
        // update shows the dialog itself, so the latest dialog is the ConfirmDialog to inspect.
        ConfirmDialog shown = (ConfirmDialog) ShadowDialog.getLatestDialog();
        ImageView thumb = shown.findViewById(R.id.img_thumb);
        // the numbers DrawableResourceIds gives these drawables
        assertEquals(2131233000, shadowOf(thumb.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, shown.findViewById(R.id.pb).getVisibility());
        // The true argument marks the video locked, which makes img_lock visible below.
        FileInfo video = new FileInfo("/SD/DCIM/F/FILE9999.MOV", "2024-01-02 03:04:05", 2048, true);
        video.duration = 125;
        // 512 of 2048 bytes gives 512 × 100 / 2048 = 25 %, and 125 s shows as 02:05.
        dialog.update(camera, video, DownloadStatus.DOWNLOADING, 512, 2048);
        // The same dialog and ImageView are reused across updates, and each update swaps the
        // drawable.
        assertEquals(2131233002, shadowOf(thumb.getDrawable()).getCreatedFromResId());
        assertEquals("02:05", ((TextView) shown.findViewById(R.id.txt_duration)).getText().toString());
        assertEquals("512 / 2048 (25 %)", ((TextView) shown.findViewById(R.id.txt_progress)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.img_lock).getVisibility());
        // A JPG under /SD/Photo gets the photo thumbnail.
        dialog.update(camera, new FileInfo("/SD/Photo/F/A.JPG", "2024-01-02 03:04:05", 1, false), DownloadStatus.DOWNLOADING, 0, 1);
        assertEquals(2131233001, shadowOf(thumb.getDrawable()).getCreatedFromResId());
        // the stop button closes the dialog
        assertEquals("Stop download", shown.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(shown.isShowing());
    }
}
