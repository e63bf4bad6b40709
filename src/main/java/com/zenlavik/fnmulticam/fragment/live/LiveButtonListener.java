/*
 * Routes clicks on the live camera screen's controls to actions on the cameras listed by the
 * owning LiveFragment. A single onClick branches on the clicked view's id. Most branches first
 * call prepare on one or all cameras and stop at the first that returns false. They then open a
 * SettingAdjuster dialog, launch another screen or system activity, or start a background thread
 * that changes a camera setting. Many controls act only when exactly one camera of type
 * CAMERA_REMOTE is listed, and some choices are persisted through Prefs so they survive the
 * screen.
 */
package com.zenlavik.fnmulticam.fragment.live;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zenlavik.fnmulticam.CommonUtils;
import com.zenlavik.fnmulticam.R;
import com.zenlavik.fnmulticam.camera.Camera;
import com.zenlavik.fnmulticam.camera.phone.RotationValue;
import com.zenlavik.fnmulticam.remote.RemoteCameraView;
import com.zenlavik.fnmulticam.dialog.ProgressDialogs;
import com.zenlavik.fnmulticam.dialog.SettingAdjuster;
import com.zenlavik.fnmulticam.fragment.connection.ConnectionHelper;
import com.zenlavik.fnmulticam.manager.DeviceSettings;
import com.zenlavik.fnmulticam.manager.ErrorReporter;
import com.zenlavik.fnmulticam.file.FileInfo;
import com.zenlavik.fnmulticam.page.SettingsDispatcher;
import com.zenlavik.fnmulticam.page.folder.FolderLauncher;
import com.zenlavik.fnmulticam.page.livestream.LiveStreamController;
import com.zenlavik.fnmulticam.page.playback.PlaybackLauncher;
import com.zenlavik.fnmulticam.page.tutorial.TeachingHelper;
import com.zenlavik.fnmulticam.setting.CameraSetting;
import com.zenlavik.fnmulticam.setting.Prefs;
import com.zenlavik.fnmulticam.stream.StreamService;

import java.util.Iterator;

/**
 * Click handler whose only state is the owning fragment; every decision reads that fragment's
 * cameras list, captureMode, popups and services at click time, so the result follows whatever the
 * fragment holds when the tap arrives.
 */
class LiveButtonListener implements View.OnClickListener {
    /**
     * Supplies the camera list, view state and the Context used for dialogs, toasts and intents;
     * the listener also passes itself to the helper runnables it starts.
     */
    final LiveFragment fragment;

    LiveButtonListener(LiveFragment liveFragment) {
        this.fragment = liveFragment;
    }

    @Override
    public void onClick(View v) {
        // Declared up front because both the add branch and the reconnect branch walk the camera
        // list with it.
        Iterator it;
        int id = v.getId();
        // Every camera must pass prepare(true) before a connection is attempted; the first camera
        // that refuses ends the click, so connect never runs with only some cameras ready.
        if (id == R.id.img_add) {
            it = fragment.cameras.iterator();
            while (it.hasNext()) {
                if (!((Camera) it.next()).prepare(true)) {
                    return;
                }
            }
            ConnectionHelper.connect(true);
        } else if (id != R.id.ll_reconnect) {
            // Only the img_action branch sets this flag.
            boolean anyRunning = false;
            if (id == R.id.ll_hide) {
                // Hides the panel and returns before any camera is touched.
                this.fragment.show3Function(false, false);
                return;
            }
            if (id == R.id.img_wifi) {
                // Opens the system Wi-Fi settings screen by its action string, with no camera
                // preparation.
                this.fragment.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                return;
            }
            if (id == R.id.img_teach) {
                TeachingHelper.show(true);
                return;
            }
            if (id == R.id.img_website) {
                String url = fragment.getString(R.string.fn_web_link);
                // A missing or empty link resource means the button does nothing, rather than
                // firing a VIEW intent with an empty URI.
                if (url == null || url.equals("")) {
                    return;
                }
                fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                return;
            }
            if (id == R.id.img_live_stream_off_line) {
                // Starts the stream flow with no camera attached.
                LiveStreamController.startStream(null, false);
                return;
            }
            if (id == R.id.img_action) {
                // Decides one direction, start or stop, for every camera at once. Each camera is
                // prepared in list order, and the first one that is busy or live sets anyRunning
                // and ends the scan. Cameras after it are neither prepared nor checked for RTMP.
                // Example: with two cameras where the second is live, nextAction becomes false and
                // both threads receive false; with none busy, both receive true.
                boolean hasRtmp = false;
                for (Camera camera2 : fragment.cameras) {
                    if (!camera2.prepare(true)) {
                        return;
                    }
                    if (camera2.isBusy() || camera2.isLive()) {
                        anyRunning = true;
                        break;
                    }
                    // hasRtmp becomes true once any scanned camera has an rtmp_enable setting
                    // whose value is exactly "on"; a missing setting leaves it unchanged.
                    if (!hasRtmp && camera2.info.settings.get("rtmp_enable") != null && camera2.info.settings.get("rtmp_enable").value.equals("on")) {
                        hasRtmp = true;
                    }
                }
                boolean nextAction = !anyRunning;
                // One thread per camera, all given the same hasRtmp and nextAction, so the cameras
                // move in the same direction instead of each toggling on its own state.
                for (Camera camera22 : fragment.cameras) {
                    new Thread(new RecordToggleRunnable(this, hasRtmp, camera22, nextAction)).start();
                }
                return;
            }
            if (id == R.id.img_folder) {
                // A lone phone camera may open the folder even while busy
                boolean singlePhone = fragment.cameras.size() == 1 && ((Camera) fragment.cameras.get(0)).type == Camera.CameraType.CAMERA_PHONE;
                // Each camera is prepared in playback mode. A busy camera blocks the folder with
                // error -30 unless the single-phone case above applies; a failed prepare returns
                // without any report.
                Iterator it6 = fragment.cameras.iterator();
                while (it6.hasNext()) {
                    Camera camera4 = (Camera) it6.next();
                    if (!camera4.prepare(true, Camera.CaptureMode.MODE_PLAYBACK)) {
                        return;
                    }
                    if (!singlePhone && camera4.isBusy()) {
                        ErrorReporter.report(-30, 0);
                        return;
                    }
                }
                FolderLauncher.launch(fragment.getContext(), false, true);
                return;
            }
            if (id == R.id.img_mode) {
                // With cameras present the button toggles the mode popup for the current
                // captureMode; with an empty list it opens playback instead.
                if (fragment.cameras.size() > 0) {
                    if (fragment.cameras.size() == 1) {
                        Camera.CameraType firstType = ((Camera) fragment.cameras.get(0)).type;
                        Camera.CameraType phoneType = Camera.CameraType.CAMERA_PHONE;
                    }
                    if (fragment.modePopup.isShown()) {
                        fragment.modePopup.hide();
                        return;
                    } else {
                        fragment.modePopup.show(fragment.cameras, fragment.captureMode);
                        return;
                    }
                }
                PlaybackLauncher.launch(null, false);
                return;
            }
            if (id == R.id.img_map) {
                // When the map is hidden, the last saved live_map_mode ordinal is restored,
                // defaulting to MAP_MINI, and the map is marked shown. Otherwise the map is hidden
                // and marked hidden. Either way updateMapMode runs afterwards so the layout
                // follows the new mode.
                if (fragment.groupLayout.getMapViewMode() == LiveGroupLayout.MapViewMode.MAP_HIDE) {
                    fragment.groupLayout.setMapViewMode(LiveGroupLayout.MapViewMode.values()[Prefs.getInt("live_map_mode", LiveGroupLayout.MapViewMode.MAP_MINI.ordinal())]);
                    Prefs.putBoolean("live_map_show", true);
                } else {
                    this.fragment.groupLayout.setMapViewMode(LiveGroupLayout.MapViewMode.MAP_HIDE);
                    Prefs.putBoolean("live_map_show", false);
                }
                this.fragment.updateMapMode();
                return;
            } else if (id == R.id.img_thumb) {
                // Needs a playback camera whose selected file has an existing thumbnail; any other
                // case reports -102. If the camera refuses playback preparation, the click ends
                // silently, and no progress dialog or error appears.
                if (fragment.playbackCamera != null) {
                    final FileInfo file = fragment.playbackCamera.getSelectedFile();
                    if (file.getThumb().exists()) {
                        if (fragment.playbackCamera.prepare(true, Camera.CaptureMode.MODE_PLAYBACK)) {
                            // The progress dialog is shown on the UI thread before the file list
                            // is loaded on a worker thread.
                            ProgressDialogs.show(fragment.getActivity(), fragment.getString(R.string.fn_title_progressdialog), fragment.getString(R.string.fn_message_progressdialog));
                            new Thread(new LoadFileListRunnable(this, file)).start();
                        }
                        return;
                    }
                }
                ErrorReporter.report(-102, 0);
                return;
            } else if (id == R.id.img_live_stream_on_line) {
                // Acts only on a single camera that exposes rtmp_enable. A missing stream service,
                // or a config lacking a URL or key, shows the incomplete-setup toast for 2000 ms.
                // A camera without rtmp_status does nothing.
                if (fragment.cameras.size() == 1) {
                    Camera camera = (Camera) fragment.cameras.get(0);
                    if (camera != null && camera.info.settings.get("rtmp_enable") != null) {
                        if (fragment.streamService != null) {
                            String stream_url = fragment.streamService.getConfig().getUrl();
                            String stream_key = fragment.streamService.getConfig().getKey();
                            if (stream_url == null || stream_key == null) {
                                CommonUtils.showToast(fragment.getString(R.string.fn_live_stream_toast_message_uncompleted_live_stream_setting), 2000);
                                return;
                            }
                            if (camera.info.settings.get("rtmp_status") != null) {
                                // Status holds two parts separated by '|'; the second is the connection state
                                String rtmpString = camera.info.settings.get("rtmp_status").value;
                                // split takes a regular expression, so the pipe is escaped;
                                // unescaped it would be an empty alternation and split between
                                // every character.
                                String[] tempArray = rtmpString.split("\\|");
                                String first = tempArray[0];
                                String second = tempArray[1];
                                // Example: "x|disconnect" opens the stream-id dialog for the
                                // active platform, while "x|connected" goes straight to
                                // startStream for this camera.
                                if (second.equals("disconnect")) {
                                    SettingAdjuster adjuster;
                                    // The dialog's setting key depends on the platform:
                                    // rtmp_stream_id for YouTube, rtmp_stream_id_facebook for
                                    // Facebook. Any other platform returns without showing
                                    // anything.
                                    if (fragment.streamService.getStreamType() == StreamService.Platform.YOUTUBE_LIVE) {
                                        adjuster = new SettingAdjuster((Activity) fragment.getContext(), camera.info.settings.get("rtmp_stream_id"), camera);
                                    } else if (fragment.streamService.getStreamType() == StreamService.Platform.FACEBOOK_LIVE) {
                                        adjuster = new SettingAdjuster((Activity) fragment.getContext(), camera.info.settings.get("rtmp_stream_id_facebook"), camera);
                                    } else {
                                        return;
                                    }
                                    adjuster.show();
                                    return;
                                }
                                LiveStreamController.startStream(camera, false);
                                return;
                            }
                            return;
                        }
                        CommonUtils.showToast(fragment.getString(R.string.fn_live_stream_toast_message_uncompleted_live_stream_setting), 2000);
                        return;
                    }
                    if (camera != null) {
                        camera.info.settings.get("wifi_mode");
                        return;
                    }
                }
                return;
            } else if (id == R.id.img_snapshot) {
                // Cleared on every press before any camera thread starts.
                this.fragment.shutterPlayed = false;
                // Two passes: every camera must prepare first, so no shutter thread is started
                // unless all cameras are ready.
                Iterator it2 = fragment.cameras.iterator();
                while (it2.hasNext()) {
                    if (!((Camera) it2.next()).prepare(true)) {
                        return;
                    }
                }
                Iterator it3 = fragment.cameras.iterator();
                while (it3.hasNext()) {
                    new Thread(new PlayShutterRunnable(this, (Camera) it3.next())).start();
                }
                return;
            } else if (id == R.id.img_backlight) {
                // Turns the backlight off when it is on and toggles it otherwise.
                if (fragment.isBacklightOn()) {
                    fragment.disableBacklight();
                    return;
                } else {
                    fragment.toggleBacklight();
                    return;
                }
            } else if (id == R.id.img_phone_rotate) {
                // Unlike most branches, a camera that fails a check is skipped rather than ending
                // the click. Only phone cameras whose camera_type setting offers more than one
                // option and that pass prepare get a thread. prepare is not reached when the
                // setting is missing or has one option.
                Iterator it4 = fragment.cameras.iterator();
                while (it4.hasNext()) {
                    final Camera camera3 = (Camera) it4.next();
                    if (camera3.type == Camera.CameraType.CAMERA_PHONE) {
                        final CameraSetting setting = camera3.info.settings.get("camera_type");
                        if (!(setting == null || setting.options.size() <= 1 || !camera3.prepare(true))) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // PRIMARY_LENS becomes SECONDARY_LENS; every other value,
                                    // including SECONDARY_LENS, becomes PRIMARY_LENS.
                                    camera3.setSetting(setting, setting.value.equals(RotationValue.PRIMARY_LENS) ? RotationValue.SECONDARY_LENS : RotationValue.PRIMARY_LENS, true, true);
                                }
                            }).start();
                        }
                    }
                }
            } else if (id == R.id.img_camera_rotate) {
                // Requires exactly one remote camera with a pip_style setting; no prepare call is
                // made here. A two-option setting is switched directly on a worker thread, and any
                // other option count opens the chooser dialog.
                if (fragment.cameras.size() != 1) {
                    return;
                }
                Camera camera = (Camera) fragment.cameras.get(0);
                if (camera.type != Camera.CameraType.CAMERA_REMOTE) {
                    return;
                }
                CameraSetting setting2 = camera.info.settings.get("pip_style");
                if (setting2 == null) {
                    return;
                }
                if (setting2.options.size() == 2) {
                    new Thread(new RearLensSwitchRunnable(this, setting2, camera)).start();
                } else {
                    new SettingAdjuster(fragment.getActivity(), setting2, camera).show();
                }
            } else if (id == R.id.img_mic) {
                // Single remote camera only, and it must expose video_audio and pass prepare. A
                // toggleable setting is flipped in the background; otherwise the full dialog lets
                // the user choose.
                if (fragment.cameras.size() != 1) {
                    return;
                }
                final Camera camera = (Camera) fragment.cameras.get(0);
                if (camera.type != Camera.CameraType.CAMERA_REMOTE) {
                    return;
                }
                final CameraSetting setting3 = camera.info.settings.get("video_audio");
                if (setting3 == null || !camera.prepare(true)) {
                    return;
                }
                if (setting3.toggleable) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Any value other than "on" is sent as "on". Listeners are notified
                            // through SettingsDispatcher only when the camera reports success, so
                            // a failed write leaves them unchanged.
                            if (camera.setSetting(setting3, setting3.value.equals("on") ? "off" : "on", true, true).success) {
                                SettingsDispatcher.dispatch(setting3);
                            }
                        }
                    }).start();
                } else {
                    new SettingAdjuster(fragment.getActivity(), setting3, camera).show();
                }
            } else if (id == R.id.img_hdr) {
                if (fragment.cameras.size() != 1) {
                    return;
                }
                final Camera camera = (Camera) fragment.cameras.get(0);
                if (camera.type != Camera.CameraType.CAMERA_REMOTE) {
                    return;
                }
                // Unlike the microphone branch, HDR is always flipped on a worker thread without
                // checking toggleable; SettingsDispatcher is notified only on success.
                final CameraSetting setting4 = camera.info.settings.get("video_hdr");
                if (setting4 == null || !camera.prepare(true)) {
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (camera.setSetting(setting4, setting4.value.equals("on") ? "off" : "on", true, true).success) {
                            SettingsDispatcher.dispatch(setting4);
                        }
                    }
                }).start();
            } else if (id == R.id.img_sos) {
                if (fragment.cameras.size() != 1) {
                    return;
                }
                final Camera camera = (Camera) fragment.cameras.get(0);
                if (camera.type != Camera.CameraType.CAMERA_REMOTE) {
                    return;
                }
                // Same flip as HDR, applied to the sos setting.
                final CameraSetting setting5 = camera.info.settings.get("sos");
                if (setting5 == null || !camera.prepare(true)) {
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (camera.setSetting(setting5, setting5.value.equals("on") ? "off" : "on", true, true).success) {
                            SettingsDispatcher.dispatch(setting5);
                        }
                    }
                }).start();
            } else if (id == R.id.img_video_cycle) {
                if (fragment.cameras.size() != 1) {
                    return;
                }
                Camera camera = (Camera) fragment.cameras.get(0);
                if (camera.type != Camera.CameraType.CAMERA_REMOTE) {
                    return;
                }
                // Cyclic recording and the next two controls are never flipped; after prepare they
                // always open the dialog for the setting.
                CameraSetting setting6 = camera.info.settings.get("video_cyclic");
                if (setting6 == null || !camera.prepare(true)) {
                    return;
                }
                new SettingAdjuster((Activity) fragment.getContext(), setting6, camera).show();
            } else if (id == R.id.img_sensor_sensitivity) {
                if (fragment.cameras.size() != 1) {
                    return;
                }
                Camera camera = (Camera) fragment.cameras.get(0);
                if (camera.type != Camera.CameraType.CAMERA_REMOTE) {
                    return;
                }
                CameraSetting setting7 = camera.info.settings.get("sensor_sensitivity");
                if (setting7 == null || !camera.prepare(true)) {
                    return;
                }
                new SettingAdjuster((Activity) fragment.getContext(), setting7, camera).show();
            } else if (id == R.id.img_file_protect) {
                if (fragment.cameras.size() != 1) {
                    return;
                }
                Camera camera = (Camera) fragment.cameras.get(0);
                if (camera.type != Camera.CameraType.CAMERA_REMOTE) {
                    return;
                }
                CameraSetting setting8 = camera.info.settings.get("file_protect");
                if (setting8 == null || !camera.prepare(true)) {
                    return;
                }
                // The protect change runs in a runnable that receives both the camera and its
                // file_protect setting.
                new Thread(new FileLockCheckRunnable(this, camera, setting8)).start();
            } else if (id == R.id.txt_resolution) {
                // The capture mode picks which resolution setting to edit: video modes use
                // video_resolution and the three photo modes use photo_resolution. Any other mode
                // ignores the tap. No prepare call is made in either case.
                if (fragment.captureMode == Camera.CaptureMode.MODE_VIDEO || fragment.captureMode == Camera.CaptureMode.MODE_VIDEO_TIMELAPSE) {
                    if (fragment.cameras.size() != 1) {
                        return;
                    }
                    Camera camera = (Camera) fragment.cameras.get(0);
                    if (camera.type != Camera.CameraType.CAMERA_REMOTE) {
                        return;
                    }
                    CameraSetting setting9 = camera.info.settings.get("video_resolution");
                    if (setting9 == null) {
                        return;
                    }
                    new SettingAdjuster(fragment.getActivity(), setting9, camera).show();
                } else if (fragment.captureMode == Camera.CaptureMode.MODE_PHOTO || fragment.captureMode == Camera.CaptureMode.MODE_PHOTO_TIMELAPSE || fragment.captureMode == Camera.CaptureMode.MODE_PHOTO_SELFTIMER) {
                    if (fragment.cameras.size() != 1) {
                        return;
                    }
                    Camera camera = (Camera) fragment.cameras.get(0);
                    if (camera.type != Camera.CameraType.CAMERA_REMOTE) {
                        return;
                    }
                    CameraSetting setting10 = camera.info.settings.get("photo_resolution");
                    if (setting10 == null) {
                        return;
                    }
                    new SettingAdjuster(this.fragment.getActivity(), setting10, camera).show();
                }
            } else if (id == R.id.img_vr_mode) {
                if (fragment.cameras.size() != 1) {
                    return;
                }
                Camera camera = (Camera) fragment.cameras.get(0);
                if (camera.type != Camera.CameraType.CAMERA_REMOTE) {
                    return;
                }
                // The VR settings come from the DeviceSettings singleton rather than the camera's
                // own map, but the dialog is still bound to the single remote camera.
                CameraSetting setting11 = DeviceSettings.getInstance().settings.get("vr_fisheyes");
                if (setting11 == null) {
                    return;
                }
                new SettingAdjuster(this.fragment.getActivity(), setting11, camera).show();
            } else if (id == R.id.img_glass) {
                if (fragment.cameras.size() != 1) {
                    return;
                }
                Camera camera = (Camera) fragment.cameras.get(0);
                if (camera.type != Camera.CameraType.CAMERA_REMOTE) {
                    return;
                }
                Prefs.VrSetting stitcher;
                // The stored value, defaulting to 0, is compared with the SETTINGS_VR ordinal. If
                // it matches, the choice flips to SETTINGS_NORMAL; any other value flips to
                // SETTINGS_VR. The new ordinal is saved, then given to the camera view.
                if (Prefs.getInt("vr_settings", 0) == Prefs.VrSetting.SETTINGS_VR.ordinal()) {
                    stitcher = Prefs.VrSetting.SETTINGS_NORMAL;
                } else {
                    stitcher = Prefs.VrSetting.SETTINGS_VR;
                }
                Prefs.putInt("vr_settings", stitcher.ordinal());
                ((RemoteCameraView) camera.getView()).setSaturation(stitcher.ordinal());
                // Refreshes the fragment after the stored preference and the view have both
                // changed.
                fragment.updateTalraRia();
            } else if (id == R.id.img_cam_direct) {
                if (fragment.cameras.size() != 1) {
                    return;
                }
                Camera camera = (Camera) fragment.cameras.get(0);
                if (camera.type != Camera.CameraType.CAMERA_REMOTE) {
                    return;
                }
                CameraSetting setting12 = DeviceSettings.getInstance().settings.get("vr_direction");
                if (setting12 == null) {
                    return;
                }
                new SettingAdjuster(this.fragment.getActivity(), setting12, camera).show();
            } else if (id == R.id.img_vr_control) {
                if (fragment.cameras.size() != 1) {
                    return;
                }
                Camera camera = (Camera) fragment.cameras.get(0);
                if (camera.type != Camera.CameraType.CAMERA_REMOTE) {
                    return;
                }
                CameraSetting setting13 = DeviceSettings.getInstance().settings.get("vr_control");
                if (setting13 == null) {
                    return;
                }
                new SettingAdjuster(this.fragment.getActivity(), setting13, camera).show();
            } else if (id == R.id.img_back_light_bg) {
                // Unlike img_backlight, this control always calls toggleBacklight, with no
                // on-state check.
                fragment.toggleBacklight();
            }
        } else {
            // Same sequence as img_add: all cameras must prepare before reconnecting.
            it = fragment.cameras.iterator();
            while (it.hasNext()) {
                if (!((Camera) it.next()).prepare(true)) {
                    return;
                }
            }
            ConnectionHelper.connect(true);
        }
    }
}
