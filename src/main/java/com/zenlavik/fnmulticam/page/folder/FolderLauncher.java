package com.zenlavik.fnmulticam.page.folder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenlavik.fnmulticam.CommonUtils;
import com.zenlavik.fnmulticam.MainActivity;
import com.zenlavik.fnmulticam.camera.Camera;
import com.zenlavik.fnmulticam.file.FileInfo;
import com.zenlavik.fnmulticam.file.FileManager;
import com.zenlavik.fnmulticam.fragment.live.LiveFragment;
import com.zenlavik.fnmulticam.fragment.preview.PreviewHelper;
import com.zenlavik.fnmulticam.remote.CameraConnection;

import java.util.ArrayList;

/**
 * The folder page: the files of the live screen's camera (or of the phone), a tap opens a folder
 * or previews a file.
 */
public class FolderLauncher {
    public static void launch(Context context, boolean localOnly, boolean newestFirst) {
        LiveFragment fragment = LiveFragment.instance;
        Camera camera = localOnly || fragment == null ? null : fragment.activeCamera;
        showFolder(camera, camera != null ? ((CameraConnection) camera).getRootPath() : CommonUtils.downloadPath, newestFirst);
    }

    /** Lists dir of the camera (null: of the phone) on a worker thread, then shows it. */
    public static void showFolder(final Camera camera, final String dir, final boolean newestFirst) {
        new Thread(new Runnable() {
            @Override
            public void run() {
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

    private static void show(final Camera camera, String dir, final ArrayList<FileInfo> files, final boolean newestFirst) {
        Activity activity = MainActivity.instance;
        String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = files.get(i).name;
        }
        new AlertDialog.Builder(activity)
                .setTitle(dir)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileInfo file = files.get(which);
                        if (file.type == FileInfo.FileType.TYPE_FOLDER) {
                            showFolder(camera, file.path, newestFirst);
                        } else {
                            PreviewHelper.openFilePreview(file, files, camera, null, false);
                        }
                    }
                })
                .show();
    }
}
