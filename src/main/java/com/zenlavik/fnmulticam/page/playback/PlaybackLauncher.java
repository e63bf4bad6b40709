/*
 * Opens the folder dialog at the camera's root path, or at the phone's download folder when the
 * camera is null. A non-null camera must be a CameraConnection for the cast.
 */
package com.zenlavik.fnmulticam.page.playback;

import com.zenlavik.fnmulticam.CommonUtils;
import com.zenlavik.fnmulticam.camera.Camera;
import com.zenlavik.fnmulticam.page.folder.FolderLauncher;
import com.zenlavik.fnmulticam.remote.CameraConnection;

/**
 * Playback: the files of a camera, or the ones downloaded to the phone when the camera is null.
 */
public class PlaybackLauncher {
    public static void launch(Camera camera, boolean newestFirst) {
        FolderLauncher.showFolder(camera, camera != null ? ((CameraConnection) camera).getRootPath() : CommonUtils.downloadPath, newestFirst);
    }
}
