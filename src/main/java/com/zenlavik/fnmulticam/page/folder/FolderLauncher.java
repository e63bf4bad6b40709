/*
 * Lists a folder on a worker thread, then shows the file names in a dialog on the UI thread.
 * Tapping a folder lists that path the same way, and tapping a file opens its preview. For a
 * camera, a long press asks for confirmation, deletes the file on a worker thread and then lists
 * the same folder again. launch chooses between the live screen's active camera, starting at its
 * root, and the phone's download folder.
 */
package com.zenlavik.fnmulticam.page.folder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.zenlavik.fnmulticam.CommonUtils;
import com.zenlavik.fnmulticam.MainActivity;
import com.zenlavik.fnmulticam.R;
import com.zenlavik.fnmulticam.camera.Camera;
import com.zenlavik.fnmulticam.file.FileInfo;
import com.zenlavik.fnmulticam.file.FileManager;
import com.zenlavik.fnmulticam.fragment.live.LiveFragment;
import com.zenlavik.fnmulticam.fragment.preview.PreviewHelper;
import com.zenlavik.fnmulticam.remote.CameraConnection;
import com.zenlavik.fnmulticam.widget.ConfirmDialog;

import java.util.ArrayList;

/**
 * The folder page: the files of the live screen's camera (or of the phone), a tap opens a folder
 * or previews a file, a long press deletes a camera's file.
 */
public class FolderLauncher {
    public static void launch(Context context, boolean localOnly, boolean newestFirst) {
        LiveFragment fragment = LiveFragment.instance;
        // The phone's files are used when localOnly is set, when no live screen exists, or when
        // the live screen has no active camera.
        Camera camera = localOnly || fragment == null ? null : fragment.activeCamera;
        // The active camera is cast to CameraConnection to get its root path, so it must be one.
        showFolder(camera, camera != null ? ((CameraConnection) camera).getRootPath() : CommonUtils.downloadPath, newestFirst);
    }

    /** Lists dir of the camera (null: of the phone) on a worker thread, then shows it. */
    public static void showFolder(final Camera camera, final String dir, final boolean newestFirst) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Listing runs off the UI thread. A null result is shown as an empty folder.
                final ArrayList<FileInfo> files = new FileManager().listFiles(camera, dir, null, false, true, newestFirst);
                CommonUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(camera, dir, files != null ? files : new ArrayList<FileInfo>(), newestFirst);
                    }
                });
            }
        }).start();
    }

    private static void show(final Camera camera, final String dir, final ArrayList<FileInfo> files, final boolean newestFirst) {
        final Activity activity = MainActivity.instance;
        // names[i] mirrors files.get(i), so the tapped index which addresses the same FileInfo.
        String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = files.get(i).name;
        }
        final AlertDialog folder = new AlertDialog.Builder(activity)
                .setTitle(dir)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileInfo file = files.get(which);
                        if (file.type == FileInfo.FileType.TYPE_FOLDER) {
                            // The item click closes this dialog, and the subfolder's dialog
                            // appears once its own listing finishes.
                            showFolder(camera, file.path, newestFirst);
                        } else {
                            // The whole list is passed along so the preview title can show the
                            // file's position. For a camera file that is not yet downloaded, this
                            // starts the download instead of a preview.
                            PreviewHelper.openFilePreview(file, files, camera, null, false);
                        }
                    }
                })
                .show();
        // Folders on the phone get no long-press delete.
        if (camera == null) {
            return;
        }
        // a long press deletes a file from the camera's card, once confirmed
        folder.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final FileInfo file = files.get(position);
                ConfirmDialog confirm = new ConfirmDialog(activity);
                confirm.setTitle(activity.getString(R.string.fn_title_confirm));
                confirm.setMessage(activity.getString(R.string.fn_msg_confirm_delete, file.name));
                confirm.setPositiveButton(activity.getString(R.string.fn_btn_ok), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(ConfirmDialog dialog, int which) {
                        // The listing is closed before the delete. A fresh listing of dir replaces
                        // it once deleteFile returns, whether or not it failed.
                        folder.dismiss();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ((CameraConnection) camera).deleteFile(file);
                                showFolder(camera, dir, newestFirst);
                            }
                        }).start();
                    }
                }, true);
                confirm.setNegativeButton(activity.getString(R.string.fn_btn_cancel), null, true);
                confirm.show();
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }
}
