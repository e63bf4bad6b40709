/*
 * Talks to one Wi-Fi camera through a BaseCameraClient. connect creates the client, protocol and
 * command and fills info.settings from the camera's reply and from SensorParams, so it must
 * succeed before other calls. Settings, recording and capture calls update the cached settings and
 * notify stateListener. Camera events arriving through onEvent do the same. File listing,
 * thumbnails and downloads go through the client, with download progress shown in a dialog on the
 * UI thread. getView builds the live view once and reuses it.
 */
package com.zenlavik.fnmulticam.remote;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenlavik.fnmulticam.CommonUtils;
import com.zenlavik.fnmulticam.MainActivity;
import com.zenlavik.fnmulticam.R;
import com.zenlavik.fnmulticam.camera.Camera;
import com.zenlavik.fnmulticam.camera.CameraCommand;
import com.zenlavik.fnmulticam.camera.CommandResult;
import com.zenlavik.fnmulticam.dialog.DownloadDialog;
import com.zenlavik.fnmulticam.file.FileInfo;
import com.zenlavik.fnmulticam.fragment.live.LiveFragment;
import com.zenlavik.fnmulticam.fragment.live.RecordingStatusView;
import com.zenlavik.fnmulticam.fragment.livestream.view.LiveStreamStatusView;
import com.zenlavik.fnmulticam.manager.DeviceSettings;
import com.zenlavik.fnmulticam.manager.ErrorReporter;
import com.zenlavik.fnmulticam.setting.CameraSetting;
import com.zenlavik.fnmulticam.setting.Prefs;
import com.zenlavik.fnmulticam.widget.ConfirmDialog;

import ait.control.BaseCameraClient;
import ait.control.ConnectionInfo;
import app.camera.media.DownloadStatus;
import app.camera.media.MediaListener;
import lib.core.protocol.CameraProtocol;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A Wi-Fi camera, reached through its camera client. Settings go through SensorParams, which
 * handles the sensor settings of the cameras that have them. stateListener is told (on the
 * client's thread) when the camera reports a change.
 */
public class CameraConnection extends Camera implements MediaListener {
    private final Context context;
    private final ConnectionInfo connectionInfo;
    private BaseCameraClient client;
    private CameraProtocol protocol;
    private CameraCommand command;
    private boolean connected;
    /**
     * Stays "/" when the camera's reply has no root_path.
     */
    private String rootPath = "/";
    /**
     * The transport given to any live stream that does not name its own.
     */
    private String rtspTransport = "tcp";
    private RemoteCameraView view;
    /**
     * Declared volatile so a file selected on one thread is seen by readers on other threads.
     */
    private volatile FileInfo selectedFile;
    /**
     * Phone time in milliseconds when the recording began. It stays 0 until a record time has been
     * read.
     */
    private volatile long recordStart;
    /**
     * Created on the UI thread by setDownloading. Progress that arrives before the dialog exists
     * is dropped.
     */
    private DownloadDialog downloadDialog;
    /**
     * Runs on whichever thread noticed the change: the client's thread for events, or the caller's
     * thread for setSetting and captures.
     */
    public Runnable stateListener;
    /**
     * prepare refuses the camera while this is non-null, and the cancel button clears it.
     */
    ConfirmDialog confirmDialog;

    public CameraConnection(Context context, ConnectionInfo connectionInfo) {
        this.context = context;
        this.connectionInfo = connectionInfo;
        this.type = CameraType.CAMERA_REMOTE;
    }

    /** Connects, reads the camera's settings and finds its latest file; blocks. */
    public int connect() {
        // This object is the client's MediaListener, so media events and progress come back here.
        client = BaseCameraClient.create(context, connectionInfo, this);
        protocol = new CameraProtocol(client);
        // Blocks until the camera answers. A non-zero errorCode returns before any state is set,
        // so connected stays false.
        HashMap<String, Object> result = client.connect(connectionInfo.address, null, true, -1);
        int error = (Integer) result.get("errorCode");
        if (error != 0) {
            return error;
        }
        // Built from the reply's brand and model and then passed to every SensorParams call.
        command = new CameraCommand((String) result.get("brand"), (String) result.get("model"));
        if (result.get("root_path") != null) {
            rootPath = (String) result.get("root_path");
        }
        // Each reported setting becomes a CameraSetting keyed by its type, with its options split
        // on semicolons. A repeated key replaces the earlier entry.
        for (HashMap<String, Object> setting : (ArrayList<HashMap<String, Object>>) result.get("settinginfos")) {
            String key = (String) setting.get("type");
            info.settings.put(key, new CameraSetting(key, (String) setting.get("param"), toList(setting.get("options"))));
        }
        // Sensor settings are added only when this listing succeeds. Each one costs two more
        // requests, one for its options and one for its value, and replaces any setting with the
        // same key.
        HashMap<String, Object> sensorKeys = SensorParams.listSettings(command, protocol);
        if (sensorKeys.get("errorCode").equals(0)) {
            for (String key : (ArrayList<String>) sensorKeys.get("param")) {
                // A probe that holds only the key is enough to ask for the options and the value.
                CameraSetting probe = new CameraSetting(key, null, null);
                HashMap<String, Object> options = SensorParams.getSettingOptions(command, protocol, probe);
                HashMap<String, Object> value = SensorParams.getSetting(command, protocol, probe);
                info.settings.put(key, new CameraSetting(key, (String) value.get("param"), toList(options.get("param"))));
            }
        }
        // connected is set only after all settings are read, so prepare refuses the camera while
        // it is still connecting.
        connected = true;
        // A camera that is already recording at connect gets its start time now, so the timer
        // shows the true length.
        if (isVideoRecording()) {
            readRecordTime();
        }
        findLatestFile();
        return 0;
    }

    /** When the camera's recording began, on the phone's clock (ms), from the camera's record time. */
    public long getRecordStart() {
        return recordStart;
    }

    private void readRecordTime() {
        HashMap<String, Object> time = client.getRecordTime();
        if (time.get("errorCode").equals(0)) {
            // The param is whole seconds as a string. For example, a camera reporting 90 at phone
            // time T gives recordStart = T - 90000.
            recordStart = System.currentTimeMillis() - Long.parseLong((String) time.get("param")) * 1000;
        }
    }

    public void disconnect() {
        // The camera is marked disconnected first, so prepare refuses new commands. A camera that
        // never connected has no client to close.
        connected = false;
        if (client != null) {
            client.disconnect(-1);
        }
    }

    private static ArrayList<String> toList(Object options) {
        ArrayList<String> list = new ArrayList<>();
        if (options != null) {
            // Splits on semicolons and drops empty pieces: "a;;b;" gives [a, b], and null gives an
            // empty list.
            for (String option : ((String) options).split(";")) {
                if (!option.isEmpty()) {
                    list.add(option);
                }
            }
        }
        return list;
    }

    public String getRootPath() {
        return rootPath;
    }

    public String getRtspTransport() {
        return rtspTransport;
    }

    /** The camera's live streams: param is a list of {param: url, rtsp_transport}. */
    public HashMap<String, Object> getLiveStreams() {
        // Streams without their own rtsp_transport get this camera's default. The list is changed
        // in place and returned.
        HashMap<String, Object> result = client.getStreamUrl();
        if (result.get("errorCode").equals(0)) {
            for (HashMap<String, Object> stream : (ArrayList<HashMap<String, Object>>) result.get("param")) {
                if (stream.get("rtsp_transport") == null) {
                    stream.put("rtsp_transport", rtspTransport);
                }
            }
        }
        return result;
    }

    @Override
    public boolean prepare(boolean showError) {
        // A disconnected camera fails, showing ErrorReporter's message for -2 when asked. A
        // connected camera is ready only while no confirmation dialog is open.
        if (!connected) {
            if (showError) {
                ErrorReporter.report(-2, 0);
            }
            return false;
        }
        return confirmDialog == null;
    }

    @Override
    public boolean prepare(boolean showError, CaptureMode mode) {
        if (!prepare(showError)) {
            return false;
        }
        // Playback maps to "playback", both video modes map to "video", and every other mode maps
        // to "photo".
        String value = mode == CaptureMode.MODE_PLAYBACK ? "playback"
                : mode == CaptureMode.MODE_VIDEO || mode == CaptureMode.MODE_VIDEO_TIMELAPSE ? "video" : "photo";
        CameraSetting setting = info.settings.get("mode");
        // A camera without a mode setting, or one already in that mode, counts as ready without
        // sending any request.
        if (setting == null || value.equals(setting.value)) {
            return true;
        }
        // refresh is false here, so the value is cached as sent and not read back.
        return setSetting(setting, value, showError, false).success;
    }

    @Override
    public boolean isBusy() {
        return isVideoRecording();
    }

    @Override
    public boolean isLive() {
        CameraSetting status = info.settings.get("rtmp_status");
        // The camera counts as live only when rtmp_status exists and its value does not end in
        // "|disconnect".
        return status != null && status.value != null && !status.value.endsWith("|disconnect");
    }

    @Override
    public boolean isVideoRecording() {
        CameraSetting status = info.settings.get("status");
        return status != null && "record".equals(status.value);
    }

    @Override
    public FileInfo getSelectedFile() {
        return selectedFile;
    }

    @Override
    public View getView() {
        // Built on the first call with fresh status views and returned unchanged after that.
        if (view == null) {
            view = new RemoteCameraView(context, this, new RecordingStatusView(context), new LiveStreamStatusView(context));
        }
        return view;
    }

    /**
     * Settings of the app itself are kept in the preferences. A user's action on a setting without
     * values (such as formatting) and switching SOS off are confirmed first: the change is then made
     * by the dialog and the result here is not a success.
     */
    @Override
    public CommandResult setSetting(final CameraSetting setting, String value, boolean showError, boolean refresh) {
        // App settings are recognised by identity with DeviceSettings' own objects, not by key, so
        // a camera setting that shares a key still goes to the camera.
        if (DeviceSettings.getInstance().settings.get(setting.key) == setting) {
            setting.value = value;
            Prefs.putString(setting.key, value);
            return new CommandResult(0);
        }
        // Only calls with showError are confirmed: an empty value on a setting that has no
        // options, or turning sos off. The dialog is built on the UI thread.
        if (showError && ((value.equals("") && setting.options.isEmpty()) || (setting.key.equals("sos") && value.equals("off")))) {
            final boolean off = value.equals("off");
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    confirm(setting, off);
                }
            });
            // Returns failure at once, because the change itself waits for the dialog.
            return new CommandResult(false);
        }
        // Every camera setting, sensor or not, goes through SensorParams with the command and
        // protocol made at connect.
        HashMap<String, Object> result = SensorParams.setSetting(command, protocol, setting, value);
        int error = (Integer) result.get("errorCode");
        if (error == 0) {
            // The sent value is cached first. With refresh set, a read-back that succeeds with a
            // string replaces it.
            setting.value = value;
            if (refresh) {
                HashMap<String, Object> read = SensorParams.getSetting(command, protocol, setting);
                if (read.get("errorCode").equals(0) && read.get("param") instanceof String) {
                    setting.value = (String) read.get("param");
                }
            }
            // stateListener hears only about successful changes. A failure is shown only when
            // showError is set.
            changed();
        } else if (showError) {
            ErrorReporter.report(error, 0);
        }
        return new CommandResult(error);
    }

    private void confirm(CameraSetting setting, boolean off) {
        Activity activity = MainActivity.instance;
        TextView message = new TextView(activity);
        // The padding values are pixels, not dp.
        message.setPadding(48, 24, 48, 0);
        message.setText(activity.getString(R.string.fn_msg_confirm_setting, setting.key));
        confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setTitle(activity.getString(R.string.fn_title_confirm));
        confirmDialog.setView(message);
        // sos-off and the other confirmed settings get different OK listeners, and each is given
        // this camera and the setting.
        confirmDialog.setPositiveButton(activity.getString(R.string.fn_btn_ok),
                off ? new OffConfirmListener(this, setting) : new ApplyConfirmListener(this, setting), true);
        confirmDialog.setNegativeButton(activity.getString(R.string.fn_btn_cancel), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog, int which) {
                // Clearing the field lets prepare accept the camera again.
                confirmDialog = null;
            }
        }, true);
        confirmDialog.show();
    }

    /** A snapshot of the live picture, kept on the phone. */
    @Override
    public CommandResult takeShutter(boolean showError) {
        // A snapshot needs the live view, so before getView has built it the result is error -2.
        CommandResult result = view != null ? view.takeSnapshot() : new CommandResult(-2);
        if (!result.success && showError) {
            ErrorReporter.report(-2, 0);
        }
        return result;
    }

    @Override
    public CommandResult startVideoRecording(boolean showError) {
        // Once the start succeeds, the record time is read so the timer counts from the camera's
        // own time.
        CommandResult result = record(client.startRecord(), "record", showError);
        if (result.success) {
            readRecordTime();
        }
        return result;
    }

    @Override
    public CommandResult stopVideoRecording(boolean showError) {
        CommandResult result = record(client.stopRecord(), "idle", showError);
        if (result.success) {
            // A stopped recording leaves a new file, so the newest file and its thumbnail are
            // looked up again.
            findLatestFile();
        }
        return result;
    }

    private CommandResult record(HashMap<String, Object> result, String status, boolean showError) {
        int error = (Integer) result.get("errorCode");
        // On success the cached status is set directly, so isVideoRecording changes before any
        // event arrives. A camera without a status setting is left as it is.
        if (error == 0 && info.settings.get("status") != null) {
            info.settings.get("status").value = status;
        } else if (error != 0 && showError) {
            ErrorReporter.report(error, 0);
        }
        return new CommandResult(error);
    }

    @Override
    public CommandResult startPhotoCapture(boolean showError) {
        int error = (Integer) client.capturePhoto().get("errorCode");
        if (error == 0) {
            // A new photo is a new file, so the selection and its thumbnail are refreshed.
            findLatestFile();
        } else if (showError) {
            ErrorReporter.report(error, 0);
        }
        return new CommandResult(error);
    }

    /** The camera takes one photo at a time: there is no capture going on to stop. */
    @Override
    public CommandResult stopPhotoCapture(boolean showError) {
        return new CommandResult(0);
    }

    @Override
    public ArrayList<FileInfo> listFiles(String dir) {
        HashMap<String, Object> result = client.listFiles(dir);
        // A failed listing returns null, not an empty list, so callers must check for it.
        if (!result.get("errorCode").equals(0)) {
            return null;
        }
        ArrayList<FileInfo> files = new ArrayList<>();
        for (HashMap<String, Object> item : (ArrayList<HashMap<String, Object>>) result.get("param")) {
            String path = (String) item.get("path");
            // A slash is appended only directly under "/". Deeper paths stay as the camera sends
            // them.
            if (dir.equals("/") && !path.endsWith("/")) {
                // the root holds the camera's folders
                path = path + "/";
            }
            FileInfo file = new FileInfo(path, (String) item.get("date"), Long.parseLong((String) item.get("size")), "readonly".equals(item.get("permission")));
            // Details and a cache file are filled in only when file.exists is false. Numbers
            // arrive as strings and framerate is truncated, so "29.97" gives 29, while a missing
            // framerate or duration gives -1.
            if (!file.exists) {
                file.resolution = (String) item.get("resolution");
                file.framerate = item.get("framerate") != null ? (int) Float.parseFloat((String) item.get("framerate")) : -1;
                file.duration = item.get("duration") != null ? Integer.parseInt((String) item.get("duration")) : -1;
                file.createCacheFile();
            }
            files.add(file);
        }
        return files;
    }

    /** Deletes the file from the camera's card; an error is shown. */
    public void deleteFile(FileInfo file) {
        // FolderLauncher calls this on a worker thread and lists the folder again afterwards,
        // whatever the result.
        int error = (Integer) client.deleteFile(file.path).get("errorCode");
        if (error != 0) {
            ErrorReporter.report(error, 0);
        }
    }

    /** Selects the newest file of the root folder and of the folders in it, and fetches its thumbnail. */
    private void findLatestFile() {
        // Looks only one level deep: the files of the root and of each folder directly inside it.
        ArrayList<FileInfo> files = listFiles(rootPath);
        if (files == null) {
            files = new ArrayList<>();
        }
        FileInfo latest = null;
        // The loop walks a copy because it appends the inner files to files.
        for (FileInfo file : new ArrayList<>(files)) {
            if (file.type == FileInfo.FileType.TYPE_FOLDER) {
                ArrayList<FileInfo> inner = listFiles(file.path);
                if (inner != null) {
                    files.addAll(inner);
                }
            }
        }
        for (FileInfo file : files) {
            // Only videos and photos compete. The test is strictly greater, so a tie keeps the
            // file found first.
            if ((file.type == FileInfo.FileType.TYPE_VIDEO || file.type == FileInfo.FileType.TYPE_PHOTO)
                    && (latest == null || file.modifiedTime > latest.modifiedTime)) {
                latest = file;
            }
        }
        // without a file the root folder stands for it: it has no thumbnail to open
        selectedFile = latest != null ? latest : new FileInfo(rootPath, "", 0, false);
        // The thumbnail is fetched only when missing, and onThumbProgress notifies stateListener
        // once it has downloaded.
        if (latest != null && !latest.getThumb().exists()) {
            latest.getThumb().getParentFile().mkdirs();
            client.downloadThumb(latest, latest.getThumb(), latest.path, false, 0);
        }
    }

    /** Starts the download of a file into its local place, with its progress shown, or stops it. */
    @Override
    public void setDownloading(final FileInfo file, boolean downloading) {
        if (downloading) {
            // The local folder is created before the download starts.
            file.getLocalFile().getParentFile().mkdirs();
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadDialog = new DownloadDialog(MainActivity.instance);
                    // The dialog starts at 0 of file.size, and later steps come from
                    // onFileProgress.
                    downloadDialog.update(CameraConnection.this, file, DownloadStatus.DOWNLOADING, 0, file.size);
                }
            });
            // Progress that arrives before the posted dialog is created is skipped by
            // onFileProgress.
            client.downloadFile(file, file.getLocalFile(), file.path, false, 0, true);
        } else {
            // A download is stopped by naming its local file's absolute path.
            client.setDownloading(file.getLocalFile().getAbsolutePath(), false);
        }
    }

    @Override
    public void onFileProgress(final Object target, File file, String remotePath, final long current, final long total, Object extra, final DownloadStatus status) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress for a target that is not a FileInfo, or progress before the dialog
                // exists, is ignored. Every update goes to the most recently created dialog.
                if (downloadDialog != null && target instanceof FileInfo) {
                    downloadDialog.update(CameraConnection.this, (FileInfo) target, status, current, total);
                }
            }
        });
    }

    @Override
    public void onThumbProgress(Object target, File file, String remotePath, long current, long total, Object extra, int thumbSize, DownloadStatus status) {
        // Only a finished thumbnail notifies stateListener; partial progress does nothing.
        if (status == DownloadStatus.DOWNLOADED) {
            changed();
        }
    }

    /** Keeps the settings in step with what the camera reports. */
    @Override
    public void onEvent(int event, HashMap<String, Object> result) {
        // A recording start sets status to record and also reads the record time, so the timer
        // matches the camera. A stop sets status to idle.
        if (event == 19 || event == 20) {
            put("status", event == 19 ? "record" : "idle");
            if (event == 19) {
                readRecordTime();
            }
        } else if (event == 38 || event == 39) {
            put("video_audio", event == 38 ? "on" : "off");
        } else if (event == 45 || event == 46 || event == 47) {
            put("mode", event == 45 ? "photo" : event == 46 ? "video" : "playback");
            // the live screen takes the camera's photo or video mode as if the user had chosen it
            if (event != 47 && LiveFragment.instance != null) {
                LiveFragment.instance.captureMode = event == 45 ? CaptureMode.MODE_PHOTO : CaptureMode.MODE_VIDEO;
            }
        } else if (event == 34 || event == 59) {
            // These two events are acknowledged to the client and change no setting.
            client.commandDone(event);
        }
        // Every event, known or not, ends by notifying stateListener.
        changed();
    }

    private void put(String key, String value) {
        CameraSetting setting = info.settings.get(key);
        // Events for a setting the camera never reported are ignored.
        if (setting != null) {
            setting.value = value;
        }
    }

    @Override
    public void onReset() {
        // A reset marks the camera disconnected, so prepare refuses it until connect succeeds
        // again.
        connected = false;
        changed();
    }

    private void changed() {
        if (stateListener != null) {
            stateListener.run();
        }
    }
}
