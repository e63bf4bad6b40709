/*
 * Shows and refreshes a single non-cancelable progress dialog for one file download. The caller
 * runs update again and again with the current status and byte counts. The first call goes through
 * showDialog, which inflates the layout, keeps its views in fields and shows the ConfirmDialog;
 * later calls reuse those views. Each call picks the buttons by comparing the new status with the
 * one kept in downloadState, then fills in the thumbnail, the file details and the progress from
 * the FileInfo.
 */
package com.zenlavik.fnmulticam.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlavik.fnmulticam.DrawableResourceIds;
import com.zenlavik.fnmulticam.MainActivity;
import com.zenlavik.fnmulticam.R;
import com.zenlavik.fnmulticam.camera.Camera;
import com.zenlavik.fnmulticam.file.FileInfo;
import com.zenlavik.fnmulticam.file.MediaScanner;
import com.zenlavik.fnmulticam.util.BitmapUtils;
import com.zenlavik.fnmulticam.widget.ConfirmDialog;

import app.camera.media.DownloadStatus;

import java.text.SimpleDateFormat;

public class DownloadDialog {
    private Activity activity;
    /**
     * Holds the status passed to the previous update call. It starts as null, so the first
     * DOWNLOADING update is treated as the start of a download.
     */
    private DownloadStatus downloadState;

    /**
     * Stays null until the first showDialog call. Once set, showDialog does not inflate or show
     * the dialog again.
     */
    private ConfirmDialog dialog;
    private ImageView thumbImage;
    private ImageView lockImage;
    private TextView durationText;
    private TextView nameText;
    private TextView dateText;
    private TextView resolutionText;
    private TextView framerateText;
    private TextView progressText;
    private ProgressBar progressBar;

    public DownloadDialog(Activity pActivity) {
        activity = pActivity;
    }

    /**
     * Sets views directly, so it belongs on the UI thread. downloadTotal and totalSize are shown
     * raw in the progress text and are also turned into a percentage.
     */
    public void update(final Camera camera, final FileInfo fileInfo, DownloadStatus pDownloadState, long downloadTotal, long totalSize) {
        // Must come first because every view field used below is assigned only inside showDialog.
        // Without it, the first call would dereference null views.
        showDialog();

        // For a finished download, the positive button opens MediaScanner's share for the file and
        // the negative button is a plain cancel.
        if (pDownloadState == DownloadStatus.DOWNLOADED) {
            dialog.setPositiveButton(activity.getString(R.string.btn_share), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(ConfirmDialog pDialog, int btnId) {
                    MediaScanner.getInstance().share(MainActivity.instance, fileInfo);
                }
            }, true);
            dialog.setNegativeButton(activity.getString(R.string.fn_btn_cancel), null, true);

        } else {
            // Any status other than DOWNLOADED or DOWNLOADING shows a single cancel label in the
            // positive slot, with no listener.
            if (pDownloadState != DownloadStatus.DOWNLOADING) {
                dialog.setPositiveButton(activity.getString(R.string.fn_btn_cancel), null, true);

            } else {
                // Only replace the button when the download has just started
                if (downloadState != DownloadStatus.DOWNLOADING) {
                    // The stop button turns off downloading for this file on the camera. It is
                    // installed only on the switch into DOWNLOADING, so repeated progress updates
                    // do not rebuild the button.
                    dialog.setPositiveButton(activity.getString(R.string.fn_btn_stop_download), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(ConfirmDialog pDialog, int btnId) {
                            camera.setDownloading(fileInfo, false);
                        }
                    }, true);
                }
            }
        }
        // Stored only after the buttons are chosen, so the check above still compares against the
        // previous status.
        downloadState = pDownloadState;

        // Uses the cached thumbnail when one exists. Otherwise it falls back to a default drawable
        // by type, and music, other and hidden types get a transparent image.
        if (fileInfo.getThumb().exists()) {
            thumbImage.setImageBitmap(BitmapUtils.decodeFile(fileInfo.getThumb().getAbsolutePath()));
        } else {
            if (fileInfo.type == FileInfo.FileType.TYPE_FOLDER) {
                thumbImage.setImageResource(DrawableResourceIds.mc_file_defalut_folder);

            } else if (fileInfo.type == FileInfo.FileType.TYPE_VIDEO) {
                thumbImage.setImageResource(DrawableResourceIds.mc_file_default_video);

            } else if (fileInfo.type == FileInfo.FileType.TYPE_PHOTO) {
                thumbImage.setImageResource(DrawableResourceIds.mc_file_default_photo);

            } else {
                thumbImage.setImageResource(R.color.transparent);
            }
        }

        nameText.setText(fileInfo.name);
        // Folders show only the name and thumbnail, so the detail views and the progress bar are
        // hidden.
        if (fileInfo.type == FileInfo.FileType.TYPE_FOLDER) {
            lockImage.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
            dateText.setVisibility(View.GONE);
            resolutionText.setVisibility(View.GONE);
            framerateText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

        } else {
            lockImage.setVisibility(fileInfo.locked ? View.VISIBLE : View.GONE);

            // A duration or framerate of -1 is FileInfo's "unknown" default, so that view is
            // hidden. A value of 0 is still shown.
            if (fileInfo.duration > -1) {
                durationText.setText(formatDuration(fileInfo.duration));
                durationText.setVisibility(View.VISIBLE);

            } else {
                durationText.setVisibility(View.GONE);
            }

            // modifiedTime is in milliseconds and is formatted in the device's default time zone
            // and locale.
            dateText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(fileInfo.modifiedTime));
            dateText.setVisibility(View.VISIBLE);

            resolutionText.setText(fileInfo.resolution != null ? fileInfo.resolution : "");
            resolutionText.setVisibility(View.VISIBLE);

            if (fileInfo.framerate > -1) {
                framerateText.setText(fileInfo.framerate + "P");
                framerateText.setVisibility(View.VISIBLE);

            } else {
                framerateText.setVisibility(View.GONE);
            }

            // The multiplication happens in long before the cast. For example, 512 of 2048 bytes
            // gives 51200 / 2048 = 25, which shows "512 / 2048 (25 %)". A totalSize of 0 leaves
            // the progress at 0 instead of dividing by zero.
            int progress = 0;
            if (totalSize != 0) {
                progress = (int) (downloadTotal * 100 / totalSize);
            }
            progressText.setText(downloadTotal + " / " + totalSize + " (" + progress + " %)");
            progressBar.setProgress(progress);
            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes whole seconds. For example, 3725 gives over=1, hr=2, sec=5 and so "01:02:05". Anything
     * under an hour drops the first field, so 125 gives "02:05".
     */
    private String formatDuration(int duration) {
        int over = duration / 3600;
        int hr = duration % 3600 / 60;
        int sec = duration % 60;
        return over > 0 ? String.format("%02d:%02d:%02d", over, hr, sec) : String.format("%02d:%02d", hr, sec);
    }

    /**
     * Builds the dialog lazily, only once. setCancelable(false) means only the dialog's buttons
     * can close it, not the back key or an outside touch.
     */
    private void showDialog() {
        if (dialog == null) {
            View view;
            view = LayoutInflater.from(activity).inflate(R.layout.mc_dialog_download, null);
            thumbImage = view.findViewById(R.id.img_thumb);
            lockImage = view.findViewById(R.id.img_lock);
            durationText = view.findViewById(R.id.txt_duration);
            nameText = view.findViewById(R.id.txt_name);
            dateText = view.findViewById(R.id.txt_date);
            resolutionText = view.findViewById(R.id.txt_resolution);
            framerateText = view.findViewById(R.id.txt_framerate);
            progressText = view.findViewById(R.id.txt_progress);
            progressBar = view.findViewById(R.id.pb);

            ConfirmDialog newDialog = new ConfirmDialog(activity);
            newDialog.setTitle(activity.getString(R.string.fn_title_event_download));
            newDialog.setView(view);
            newDialog.setCancelable(false);
            dialog = newDialog;
            dialog.show();
        }
    }
}
