/*
 * Holds app-wide statics that init fills once from MainActivity, and posts work to the main
 * thread. showToast goes through that posting, so it may be called from any thread, but it needs
 * init to have run for its context.
 */
package com.zenlavik.fnmulticam;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenlavik.fnmulticam.widget.FnToast;

/**
 * App-wide helpers of the camera app: the main thread, toasts and the storage folders (each ends in "/").
 */
public class CommonUtils {
    public static String rootPath;
    public static String downloadPath;
    public static String appPath;
    private static Context appContext;

    /** Called by MainActivity before anything else reads the folders. */
    static void init(Context context) {
        appContext = context.getApplicationContext();
        rootPath = context.getExternalFilesDir(null).getAbsolutePath() + "/";
        downloadPath = rootPath + "Download/";
        appPath = context.getFilesDir().getAbsolutePath() + "/";
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void runOnUiThread(Runnable runnable) {
        // A new main-thread Handler is made per call; the runnable always runs later, even when
        // this is called on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void showToast(final String text, final int ms) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FnToast.makeText(appContext, text, ms).show();
            }
        });
    }
}
