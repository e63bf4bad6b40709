/*
 * Reads the camera address from the settings and, if there is one, connects it on a worker thread
 * after letting go of the cameras the live screen holds. The outcome goes back to the UI thread. A
 * good connection is handed to LiveFragment.addCamera, and a failure reopens the help panel. With
 * showProgress the user sees a progress dialog and, on failure, the error.
 */
package com.zenlavik.fnmulticam.fragment.connection;

import android.app.Activity;

import com.zenlavik.fnmulticam.CommonUtils;
import com.zenlavik.fnmulticam.R;
import com.zenlavik.fnmulticam.camera.Camera;
import com.zenlavik.fnmulticam.dialog.ProgressDialogs;
import com.zenlavik.fnmulticam.fragment.live.LiveFragment;
import com.zenlavik.fnmulticam.manager.ErrorReporter;
import com.zenlavik.fnmulticam.remote.CameraConnection;

import ait.control.ConnectionInfo;

/**
 * Connects the camera of the app's address setting and shows it on the live screen in place of
 * the cameras before it; without a camera the live screen offers its help panel.
 */
public class ConnectionHelper {
    public static void connect(final boolean showProgress) {
        // Needs the live fragment to exist; its onCreateView sets instance before calling here.
        final LiveFragment fragment = LiveFragment.instance;
        final Activity activity = fragment.getActivity();
        ConnectionInfo connection = ConnectionInfo.fromSettings(activity);
        if (connection.address == null) {
            fragment.show3Function(true, showProgress);
            return;
        }
        if (showProgress) {
            ProgressDialogs.show(activity, activity.getString(R.string.fn_title_progressdialog), activity.getString(R.string.fn_message_progressdialog));
        }
        final CameraConnection camera = new CameraConnection(activity, connection);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // one camera client listens at a time: the cameras before are let go first
                for (Camera old : fragment.cameras) {
                    ((CameraConnection) old).disconnect();
                }
                // Blocks until the camera answers; 0 means connected, and any other value is an
                // error code.
                final int error = camera.connect();
                if (showProgress) {
                    ProgressDialogs.dismiss();
                }
                CommonUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen went away during the connect, so the new connection is closed
                        // instead of shown.
                        if (fragment.getView() == null) {
                            camera.disconnect();
                        } else if (error == 0) {
                            fragment.addCamera(camera);
                        } else {
                            fragment.show3Function(true, showProgress);
                            // Errors are reported only for connects made with a progress dialog,
                            // not for the silent one at start.
                            if (showProgress) {
                                ErrorReporter.report(error, 0);
                            }
                        }
                    }
                });
            }
        }).start();
    }
}
