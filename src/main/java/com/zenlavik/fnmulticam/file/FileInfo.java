/*
 * Describes one media file or folder, classifies it by name and keeps per-file state in an app
 * cache folder and in Prefs. Three constructors build it from an e_2 entry, a local File, or a
 * path/date/size/locked set. The last two restore cached info from a folder named after path plus
 * modifiedTime; the local File and path-string constructors also load any stored GPS track and,
 * for local videos, read projection and camera layout from the MP4 otus box. The cache folder,
 * thumbnail, file cache and GPS Prefs key all derive from path and modifiedTime, so changing
 * either field changes where every one of them is looked up.
 */
package com.zenlavik.fnmulticam.file;

import android.media.MediaMetadataRetriever;

import com.coremedia.iso.boxes.UnknownBox;
import com.zenlavik.fnmulticam.CommonUtils;
import com.zenlavik.fnmulticam.setting.Prefs;
import com.zenlavik.fnmulticam.track.TrackManager;
import com.zenlavik.fnmulticam.track.TrackManagerFactory;
import com.zenlavik.fnmulticam.track.TrackSettings;
import com.zenlavik.fnmulticam.util.DateUtils;
import com.alrivel.fnmp4parser.gpsparser.FNGpsParserManager;
import com.alrivel.fnmp4parser.model.GpsParserData;
import com.coremedia.iso.IsoFile;
import com.googlecode.mp4parser.util.Path;

import d.g.e.k.GpsData;
import app.net.AppLog;
import d.j.b.a.c.e_2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FileInfo {
    public enum FileType {
        TYPE_FOLDER,
        TYPE_VIDEO,
        TYPE_PHOTO,
        TYPE_MUSIC,
        TYPE_OTHER,
        TYPE_HIDE
    }

    public enum ProjectionType {
        TYPE_ROUND,                 // Round
        TYPE_WIDE_360,              // 360 Wide
        TYPE_VR,                    // VR
        TYPE_2IN1,                  // Two in One
        TYPE_NOT_DEFINE
    }

    public enum CamLayout {
        TYPE_NOT_DEFINE,            // 不區分
        TYPE_SINGLE_TOP,            // Single面向上
        TYPE_SINGLE_BOTTOM,         // Single面向下
        TYPE_DUAL_CAM               // 雙鏡
    }

    /**
     * Matched as lowercased suffixes in getType. A name such as "A.MOV" counts as video.
     */
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".mov", ".avi", ".ts"};
    private static final String[] PHOTO_EXTENSIONS = {".jpg", ".jpeg"};
    private static final String[] MUSIC_EXTENSIONS = {".mp3"};
    /**
     * Matched as prefixes, so any name beginning with "." is hidden. This test runs before the
     * folder test, so "misc/" becomes TYPE_HIDE rather than TYPE_FOLDER.
     */
    private static final String[] HIDDEN_PATHS = {".", "misc/", "system volume information/"};
    /**
     * Matched as substrings anywhere in the lowercased path by isEmergency.
     */
    private static final String[] EMERGENCY_PATHS = {"event/", "emergency/"};

    public String path;
    public String name;
    public long modifiedTime;
    public long size;
    public String resolution;
    /**
     * -1 marks an unknown value. The dialog and toString skip fields that are still -1.
     */
    public int duration = -1;
    public int framerate = -1;
    public long startOffset = -1;
    public long endOffset = -1;
    public boolean locked;
    public String downloadPlay;
    public FileType type;
    public boolean selected;
    public FileInfo replacement;
    public e_2 entry;
    public boolean exists;
    public boolean cacheMarked;
    public boolean cacheLoaded;
    public boolean pending;

    public ProjectionType projection;
    public CamLayout camLayout;

    public ArrayList<GpsData> gpsTrack;
    public boolean hasGpsData;

    private File localFile;

    /**
     * Set when cached info is loaded or written, and always set by the e_2 constructor.
     */
    public boolean ready;

    /**
     * Folder names get a trailing "/" so getType classifies them as TYPE_FOLDER. The local copy is
     * expected under the download path, and no cache info is read here; the GPS track is loaded
     * from Prefs.
     */
    public FileInfo(e_2 pEntry, String pBaseDir) {
        boolean isFolder = pEntry.c();
        name = isFolder ? pEntry.getName() + "/" : pEntry.getName();
        path = isFolder ? pBaseDir + pEntry.getName() + "/" : pBaseDir + pEntry.getName();
        entry = pEntry;
        // Falls back to 0 when pEntry.d() is true. Because modifiedTime is part of every cache
        // key, this decides which cache folder and Prefs entry the object uses.
        modifiedTime = pEntry.d() ? 0 : pEntry.g();
        size = pEntry.c() ? 0 : pEntry.getLength();
        locked = false;
        type = getType(name);
        localFile = new File(CommonUtils.downloadPath, name);
        ready = true;
        hasGpsData = loadGpsData();
        AppLog.debug("FileInfo", "create FileInfo : " + toString());
    }

    /**
     * path is the absolute path, with "/" appended for directories. exists reports whether cached
     * info was found, and readMetadata then parses the file itself.
     */
    public FileInfo(File file) {
        boolean isFolder = file.isDirectory();
        name = isFolder ? file.getName() + "/" : file.getName();
        path = isFolder ? file.getAbsolutePath() + "/" : file.getAbsolutePath();
        entry = null;
        modifiedTime = file.lastModified();
        size = file.length();
        locked = false;
        type = getType(name);
        localFile = file;
        exists = loadCacheInfo();
        if (exists) {
            ready = true;
        }
        hasGpsData = loadGpsData();
        readMetadata(file, type);
    }

    /**
     * dateString must match "yyyy-MM-dd HH:mm:ss". path and type are assigned before localFile
     * because isEmergency reads both. Emergency files live under an "EMERGENCY" subfolder of the
     * download path.
     */
    public FileInfo(String filePath, String dateString, long pSize, boolean pLocked) {
        name = filePath.endsWith("/") ? new File(filePath).getName() + "/" : new File(filePath).getName();
        path = filePath;
        entry = null;
        modifiedTime = DateUtils.parse(dateString, "yyyy-MM-dd HH:mm:ss");
        size = pSize;
        locked = pLocked;
        type = getType(name);
        localFile = isEmergency() ? new File(CommonUtils.downloadPath + "EMERGENCY", name) : new File(CommonUtils.downloadPath, name);
        exists = loadCacheInfo();
        if (exists) {
            ready = true;
        }
        hasGpsData = loadGpsData();
        readMetadata(localFile, type);
    }

    /**
     * Checks run in this order: hidden prefix, trailing "/", video, photo, music extensions, then
     * TYPE_OTHER. For example, "DCIM/" gives TYPE_FOLDER, ".hidden.mp4" gives TYPE_HIDE, and
     * "a.JPEG" gives TYPE_PHOTO.
     */
    public static FileType getType(String path) {
        path = path.toLowerCase();
        for (String hiddenPath : HIDDEN_PATHS) {
            if (path.startsWith(hiddenPath)) {
                return FileType.TYPE_HIDE;
            }
        }

        if (path.endsWith("/")) {
            return FileType.TYPE_FOLDER;
        }

        for (String VIDEO_EXTENSION : VIDEO_EXTENSIONS) {
            if (path.endsWith(VIDEO_EXTENSION)) {
                return FileType.TYPE_VIDEO;
            }
        }

        for (String PHOTO_EXTENSION : PHOTO_EXTENSIONS) {
            if (path.endsWith(PHOTO_EXTENSION)) {
                return FileType.TYPE_PHOTO;
            }
        }

        for (String MUSIC_EXTENSION : MUSIC_EXTENSIONS) {
            if (path.endsWith(MUSIC_EXTENSION)) {
                return FileType.TYPE_MUSIC;
            }
        }

        return FileType.TYPE_OTHER;
    }

    /**
     * Maps 0, 1 and 2 by ordinal. Every other value, including negative bytes, becomes TYPE_2IN1,
     * so this method never returns TYPE_NOT_DEFINE.
     */
    private ProjectionType toProjection(int value) {
        if (value == ProjectionType.TYPE_ROUND.ordinal()) {
            return ProjectionType.TYPE_ROUND;

        } else if (value == ProjectionType.TYPE_WIDE_360.ordinal()) {
            return ProjectionType.TYPE_WIDE_360;

        } else if (value == ProjectionType.TYPE_VR.ordinal()) {
            return ProjectionType.TYPE_VR;

        } else {
            return ProjectionType.TYPE_2IN1;
        }
    }

    /**
     * Maps 1, 2 and 3 by ordinal. Any other value, including 0, becomes TYPE_NOT_DEFINE.
     */
    private CamLayout toCamLayout(int value) {
        if (value == CamLayout.TYPE_SINGLE_TOP.ordinal()) {
            return CamLayout.TYPE_SINGLE_TOP;

        } else if (value == CamLayout.TYPE_SINGLE_BOTTOM.ordinal()) {
            return CamLayout.TYPE_SINGLE_BOTTOM;

        } else if (value == CamLayout.TYPE_DUAL_CAM.ordinal()) {
            return CamLayout.TYPE_DUAL_CAM;

        } else {
            return CamLayout.TYPE_NOT_DEFINE;
        }
    }

    /**
     * Runs only for existing video files. When the box is missing or parsing throws, projection
     * and camLayout stay null and only a log line is written.
     */
    private void readMetadata(File file, FileType pType) {
        if (file != null && file.exists() && pType.equals(FileType.TYPE_VIDEO)) {
            try {
                IsoFile movie = new IsoFile(file.getAbsolutePath());
                UnknownBox unknownBox = (UnknownBox) Path.getPath(movie, "/moov/trak/otus");
                if (unknownBox != null) {
                    // The otus box carries the camera layout (byte 8) and the projection (byte 9)
                    byte camLayoutValue = movie.getByteBuffer(unknownBox.getOffset(), unknownBox.getSize()).get(8);
                    projection = toProjection(movie.getByteBuffer(unknownBox.getOffset(), unknownBox.getSize()).get(9));
                    camLayout = toCamLayout(camLayoutValue);
                } else {
                    AppLog.error("FileInfo", file.getAbsolutePath() + " has no /moov/trak/otus box");
                }
                movie.close();

            } catch (Exception e) {
                AppLog.error("FileInfo", file.getAbsolutePath() + ", " + e.getMessage());
            }
        }
    }

    /**
     * The cache folder holds empty marker files whose names carry the data. For example,
     * "info_1920x1080_60_30_null_false" splits into six parts: resolution "1920x1080", duration
     * 60, framerate 30, downloadPlay null, locked false. A "replaceTime_<ms>" marker redirects to
     * the folder for that time. Returns true once any info marker has been applied.
     */
    private boolean loadInfo(File cacheFolder) {
        if (!cacheFolder.exists()) {
            return false;
        }

        boolean loadSuccessful = false;
        File[] files = cacheFolder.listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                if (name.startsWith("info_")) {
                    String[] split = name.split("_");
                    if (split.length == 6) {
                        resolution = split[1].equals("null") ? null : split[1];
                        try {
                            duration = Integer.parseInt(split[2]);
                        } catch (NumberFormatException ignored) {
                        }
                        try {
                            framerate = Integer.parseInt(split[3]);
                        } catch (NumberFormatException ignored) {
                        }
                        downloadPlay = split[4].equals("null") ? null : split[4];
                        locked = Boolean.parseBoolean(split[5]);

                        loadSuccessful = true;

                    } else {
                        // An info marker that does not split into exactly six parts is removed
                        // from the cache folder.
                        f.delete();
                    }

                } else if (name.startsWith("replaceTime_")) {
                    try {
                        modifiedTime = Long.parseLong(name.replace("replaceTime_", ""));
                        // modifiedTime is changed before the recursive load, so the object keeps
                        // the redirected time even when that load fails. The loop stops at the
                        // first successful redirect.
                        loadSuccessful = loadInfo(new File(CommonUtils.appPath + "cache/" + path.replace("/", "_").replace(".", "_") + "_" + modifiedTime));
                        if (loadSuccessful) {
                            break;
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }

        return loadSuccessful;
    }

    /**
     * With null, it creates an info marker from the current fields. With a replacement, it creates
     * a replaceTime marker in the current folder and copies the replacement's values, so a later
     * loadInfo follows the marker. Either way it needs write access to the app cache path.
     */
    private boolean writeInfo(FileInfo replacement) {
        try {
            File infoFile;
            if (replacement == null) {
                infoFile = new File(CommonUtils.appPath + "cache/" + path.replace("/", "_").replace(".", "_") + "_" + modifiedTime + "/info_" + resolution + "_" + duration + "_" + framerate + "_" + downloadPlay + "_" + locked);

            } else {
                infoFile = new File(CommonUtils.appPath + "cache/" + path.replace("/", "_").replace(".", "_") + "_" + modifiedTime + "/" + "replaceTime_" + replacement.modifiedTime);
                // The marker path above was built with the old modifiedTime, so the marker lands
                // in the old folder before the field is overwritten.
                modifiedTime = replacement.modifiedTime;
                resolution = replacement.resolution;
                duration = replacement.duration;
                framerate = replacement.framerate;
                downloadPlay = replacement.downloadPlay;
                locked = replacement.locked;
            }

            File file = infoFile.getParentFile();
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return false;
                }
            }
            // createNewFile returns false when the marker already exists. In that case writing the
            // same values again sets exists to false and reports failure.
            exists = infoFile.createNewFile();
            if (exists) {
                ready = true;
            }

            return exists;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes the path_modifiedTime Prefs entry, which is the same key that holds the GPS track,
     * and returns what Prefs.remove reports.
     */
    private boolean isCacheMarked() {
        return Prefs.remove(path + "_" + modifiedTime);
    }

    /**
     * The stored value holds GpsData entries, each followed by "|". Returns true whenever the key
     * has a value, and false when it has none.
     */
    private boolean loadGpsData() {
        String data = Prefs.getString(path + "_" + modifiedTime, null); // value: GPS entries joined by "|"

        if (data != null) {
            String[] dataSet = data.split("\\|");
            if (dataSet.length < 1) {
                return false;
            }

            gpsTrack = new ArrayList<>();

            String fileName = GpsData.parse(dataSet[0]).getFileName();
            String filePath = localFile.getAbsolutePath();
            // Derives the sibling NMEA file by replacing the extension. For example, ".../A.MP4"
            // becomes ".../A.NMEA".
            File nmeaFile = new File(filePath.substring(0, filePath.lastIndexOf(".")) + ".NMEA");
            // Entries without a file name are rebuilt from the NMEA file when possible
            if ((fileName != null && !fileName.equals("")) || !nmeaFile.exists() || !parseNmea()) {
                for (String gData : dataSet) {
                    gpsTrack.add(GpsData.parse(gData));
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Writes entries as "a|b|" with a trailing separator. String.split drops the trailing empty
     * piece when the value is read back. A null or empty track writes nothing and returns false.
     */
    private boolean saveGpsData() {
        if (gpsTrack != null) {
            String data = "";
            for (GpsData gpsData : gpsTrack) {
                data = data + GpsData.format(gpsData) + "|";
            }
            if (!data.equals("")) {
                return Prefs.putString(path + "_" + modifiedTime, data);
            }
        }
        return false;
    }

    /**
     * A cached downloadPlay value decides first, and only "0" counts as playable. Without one,
     * non-videos and objects built without an e_2 entry are playable.
     */
    public boolean isPlayable() {
        if (downloadPlay != null) {
            return downloadPlay.equals("0");

        } else {
            return type != FileType.TYPE_VIDEO || entry == null;
        }
    }

    public boolean replaceWith(FileInfo replacement) {
        return writeInfo(replacement);
    }

    public boolean isDeletable() {
        return !pending && !hasGpsData && !cacheMarked;
    }

    public boolean needsThumb() {
        return !getThumb().exists() && !pending;
    }

    /**
     * Deletes the cache folder when present and returns false if that deletion fails. Otherwise it
     * returns isCacheMarked, which also clears the Prefs entry.
     */
    public boolean isCacheStale() {
        File cacheFolder = new File(CommonUtils.appPath + "cache/" + path.replace("/", "_").replace(".", "_") + "_" + modifiedTime);
        if (cacheFolder.exists()) {
            if (!MediaScanner.getInstance().delete(cacheFolder)) {
                return false;
            }
        }
        return isCacheMarked();
    }

    public File getLocalFile() {
        return localFile;
    }

    /**
     * Two objects are equal when path and modifiedTime match, which are the same two values every
     * cache key is built from.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FileInfo)) {
            return false;
        }
        FileInfo target = (FileInfo) obj;
        return target.modifiedTime == modifiedTime && target.path != null && target.path.equals(path);
    }

    /**
     * Cache paths replace "/" and "." in path with "_" and append "_" plus modifiedTime. For
     * example, "/DCIM/A.MP4" at 1000 gives "cache/_DCIM_A_MP4_1000/fileCache" under appPath.
     */
    public File getFileCache() {
        return new File(CommonUtils.appPath + "cache/" + path.replace("/", "_").replace(".", "_") + "_" + modifiedTime + "/fileCache");
    }

    public File getThumb() {
        return new File(CommonUtils.appPath + "cache/" + path.replace("/", "_").replace(".", "_") + "_" + modifiedTime + "/thumb");
    }

    public File getThumbCache() {
        return new File(CommonUtils.appPath + "cache/" + path.replace("/", "_").replace(".", "_") + "_" + modifiedTime + "/thumbCache");
    }

    /**
     * Folders never count as emergency. For files, "/Event/A.MP4" matches because the path is
     * lowercased before looking for the substrings.
     */
    public boolean isEmergency() {
        if (type == FileType.TYPE_FOLDER) {
            return false;
        }
        String lowerCasePath = path.toLowerCase();
        for (String eventPath : EMERGENCY_PATHS) {
            if (lowerCasePath.contains(eventPath)) {
                return true;
            }
        }

        return false;
    }

    /**
     * For the local File constructor, localFile is the file itself, so a regular file there
     * returns true.
     */
    public boolean isAtOriginalPath() {
        return new File(path).getAbsoluteFile().equals(localFile.getAbsoluteFile());
    }

    /**
     * Asks the TrackManager for points in a window ending at modifiedTime. Videos of 5 seconds or
     * more use a window of duration seconds. Shorter videos use 4 seconds and keep the last
     * duration+1 points; for example, duration 2 keeps 3, and an unknown duration keeps 1. Photos
     * keep the last point of a 5-second window. A non-empty result is saved to Prefs.
     */
    public boolean loadTrack() {
        boolean intellProcess = TrackSettings.getInstance(CommonUtils.getAppContext()).get(TrackSettings.Key.POSITION_SHIFT, false);
        TrackManager trackManager = TrackManagerFactory.create(CommonUtils.getAppContext());

        if (type.equals(FileType.TYPE_VIDEO)) {
            if (duration >= 5) {
                gpsTrack = trackManager.getTrack(path, modifiedTime - duration * 1000, modifiedTime, intellProcess);
            } else {
                gpsTrack = trackManager.getTrack(path, modifiedTime - 4 * 1000, modifiedTime, intellProcess);
                if (gpsTrack != null) {
                    int targetSize = 1;
                    if (duration > 0) {
                        targetSize = duration + 1;
                    }
                    while (gpsTrack.size() > targetSize) {
                        gpsTrack.remove(0);
                    }
                }
            }
        } else if (type.equals(FileType.TYPE_PHOTO)) {
            gpsTrack = trackManager.getTrack(path, modifiedTime - 5 * 1000, modifiedTime, intellProcess);
            if (gpsTrack != null) {
                while (gpsTrack.size() > 1) {
                    gpsTrack.remove(0);
                }
            }
        }

        if (gpsTrack != null && gpsTrack.size() > 0) {
            saveGpsData();
            return true;
        }
        return false;
    }

    /**
     * Only videos are parsed. The parser uses the NMEA sibling when it exists, and that NMEA file
     * is deleted afterward if the video itself is absent. An unknown duration is read from the
     * video metadata in whole seconds.
     */
    public boolean parseNmea() {
        if (type.equals(FileType.TYPE_VIDEO)) {
            FNGpsParserManager fnGpsParserManager = new FNGpsParserManager();
            ArrayList<GpsParserData> parseGpsData;

            String filePath = localFile.getAbsolutePath();
            File nmeaFile = new File(filePath.substring(0, filePath.lastIndexOf(".")) + ".NMEA");
            if (nmeaFile.exists()) {
                parseGpsData = fnGpsParserManager.getGpsData(localFile, nmeaFile);
                if (!localFile.exists()) {
                    nmeaFile.delete();
                }
            } else {
                parseGpsData = fnGpsParserManager.getGpsData(localFile);
            }

            if (parseGpsData != null && parseGpsData.size() != 0) {
                try {
                    int videoDuration = duration;
                    if (videoDuration < 0) {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(localFile.getAbsolutePath());
                        videoDuration = (int) (Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
                    }
                    gpsTrack = new ArrayList<>();

                    // One entry per second of video
                    long refMilliSecTime = parseGpsData.get(0).getTime();
                    int nextTimeId = 0;
                    for (int sec = 0; sec < videoDuration; sec++) {
                        if ((refMilliSecTime - parseGpsData.get(nextTimeId).getTime()) <= 0) {
                            GpsData locAndTime = new GpsData(0, parseGpsData.get(nextTimeId).getLongitude(),
                                    parseGpsData.get(nextTimeId).getLatitude(), parseGpsData.get(nextTimeId).getTime(),
                                    parseGpsData.get(nextTimeId).getBearing(), parseGpsData.get(nextTimeId).getSpeed(),
                                    parseGpsData.get(nextTimeId).getFileName(), parseGpsData.get(nextTimeId).getGpsFileName());
                            gpsTrack.add(locAndTime);
                            refMilliSecTime += (1000 - (refMilliSecTime % 1000));
                        } else {
                            while (parseGpsData.get(nextTimeId).getTime() - refMilliSecTime < 0) {
                                if (nextTimeId == parseGpsData.size() - 1) {
                                    break;
                                }
                                nextTimeId++;
                            }
                            GpsData locAndTime = new GpsData(0, parseGpsData.get(nextTimeId).getLongitude(),
                                    parseGpsData.get(nextTimeId).getLatitude(), parseGpsData.get(nextTimeId).getTime(),
                                    parseGpsData.get(nextTimeId).getBearing(), parseGpsData.get(nextTimeId).getSpeed(),
                                    parseGpsData.get(nextTimeId).getFileName(), parseGpsData.get(nextTimeId).getGpsFileName());
                            gpsTrack.add(locAndTime);
                            refMilliSecTime += 1000;
                        }
                    }

                    if (gpsTrack != null && gpsTrack.size() > 0) {
                        saveGpsData();
                        return true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Reads markers from the folder for the current path and modifiedTime.
     */
    public boolean loadCacheInfo() {
        return loadInfo(new File(CommonUtils.appPath + "cache/" + path.replace("/", "_").replace(".", "_") + "_" + modifiedTime));
    }

    /**
     * Records the current resolution, duration, framerate, downloadPlay and locked values as an
     * info marker.
     */
    public boolean createCacheFile() {
        return writeInfo(null);
    }

    /**
     * Used for debug logging. It omits resolution, duration and downloadPlay when they are
     * unknown.
     */
    @Override
    public String toString() {
        return "path: " + path + ", name: " + name + ", date: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(modifiedTime)
                + ", size: " + size + (resolution != null ? ", resolution: " + resolution : "") + (duration > -1 ? ", duration: " + duration : "")
                + (downloadPlay != null ? ", downloadPlay: " + downloadPlay : "");
    }
}
