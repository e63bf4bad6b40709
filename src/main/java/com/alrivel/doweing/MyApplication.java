/*
 * Sets up app-wide state when the process starts. It picks a data folder, preferring app-specific
 * external storage and falling back to internal files, and stores its path for other code. It then
 * signs the local user in and starts the realtime manager.
 */
package com.alrivel.doweing;

import android.app.Application;

import com.alrivel.doweing.model.BaseManager;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.SessionManager;

import java.io.File;

import tw.com.px.gx2.R;

/**
 * The group app's application: keeps the app's data folder (with a trailing "/"), signs the local
 * user in and starts the realtime sync of the user's groups.
 */
public class MyApplication extends Application {

    /**
     * Absolute path of the data folder, always ending in "/", so callers can append a file name
     * directly; it is null until onCreate has run.
     */
    public static String dataPath;

    @Override
    public void onCreate() {
        super.onCreate();
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        // The folder may not exist yet on first launch; mkdirs does nothing when it is already
        // there.
        dir.mkdirs();
        dataPath = dir.getAbsolutePath() + "/";
        BaseManager.setAppContext(this);
        SessionManager.getInstance().signIn(getString(R.string.local_user_name));
        RealtimeManager.getInstance();
    }
}
