/*
 * Builds a filtered, optionally sorted list of FileInfo from either a camera's listing or the
 * phone's file system, then keeps entries by type, hidden flag and folder flag.
 */
package com.zenlavik.fnmulticam.file;

import com.zenlavik.fnmulticam.camera.Camera;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the files of a folder on a camera, or on the phone when the camera is null.
 */
public class FileManager {
    /**
     * type keeps only files of that type (null keeps all); hidden files and folders are left out
     * unless asked for. Null when the camera cannot list the folder.
     */
    public ArrayList<FileInfo> listFiles(Camera camera, String dir, FileInfo.FileType type, boolean includeHidden, boolean includeFolders, boolean newestFirst) {
        ArrayList<FileInfo> all;
        if (camera != null) {
            // Camera paths are always passed with a trailing slash.
            all = camera.listFiles(dir.endsWith("/") ? dir : dir + "/");
            if (all == null) {
                return null;
            }
        } else {
            all = new ArrayList<>();
            // A missing or unreadable phone folder gives null here, and so an empty list rather
            // than null.
            File[] files = new File(dir).listFiles();
            if (files != null) {
                for (File file : files) {
                    all.add(new FileInfo(file));
                }
            }
        }
        ArrayList<FileInfo> result = new ArrayList<>();
        for (FileInfo file : all) {
            // Asking for TYPE_HIDE or TYPE_FOLDER without the matching include flag gives an empty
            // list.
            if ((type == null || file.type == type)
                    && (includeHidden || file.type != FileInfo.FileType.TYPE_HIDE)
                    && (includeFolders || file.type != FileInfo.FileType.TYPE_FOLDER)) {
                result.add(file);
            }
        }
        if (newestFirst) {
            Collections.sort(result, new Comparator<FileInfo>() {
                @Override
                public int compare(FileInfo a, FileInfo b) {
                    // Sorts descending by modification time; equal times keep the listing order
                    // because the sort is stable.
                    return Long.compare(b.modifiedTime, a.modifiedTime);
                }
            });
        }
        return result;
    }
}
