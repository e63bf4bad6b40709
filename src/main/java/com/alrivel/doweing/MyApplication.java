package com.alrivel.doweing;

import android.app.Application;

import java.io.File;

/**
 * The group app's application: keeps the app's data folder (with a trailing "/").
 */
public class MyApplication extends Application {

    public static String dataPath;

    @Override
    public void onCreate() {
        super.onCreate();
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        dataPath = dir.getAbsolutePath() + "/";
    }
}
