/*
 * Builds the live screen, wires every button to one LiveButtonListener, loads the capture sounds
 * and starts a silent connect. ConnectionHelper later hands the camera to addCamera, which
 * replaces the shown cameras. Worker threads and setting changes call updateUi, which posts
 * refresh to the UI thread; refresh reads each camera's state and settings to set the buttons, the
 * resolution text and the thumbnail. State shared with worker threads is held in a copy-on-write
 * list and volatile fields, and onDestroyView disconnects each camera on its own thread.
 */
package com.zenlavik.fnmulticam.fragment.live;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenlavik.fnmulticam.CommonUtils;
import com.zenlavik.fnmulticam.R;
import com.zenlavik.fnmulticam.camera.BaseStatusView;
import com.zenlavik.fnmulticam.camera.Camera;
import com.zenlavik.fnmulticam.file.FileInfo;
import com.zenlavik.fnmulticam.file.FileManager;
import com.zenlavik.fnmulticam.fragment.connection.ConnectionHelper;
import com.zenlavik.fnmulticam.page.SettingsDispatcher;
import com.zenlavik.fnmulticam.remote.CameraConnection;
import com.zenlavik.fnmulticam.setting.CameraSetting;
import com.zenlavik.fnmulticam.setting.Prefs;
import com.zenlavik.fnmulticam.stream.StreamService;
import com.zenlavik.fnmulticam.util.BitmapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The live screen: the connected cameras' live views and the buttons that LiveButtonListener
 * serves. Its camera list starts with the camera of the app's address setting.
 */
public class LiveFragment extends Fragment implements SettingsDispatcher.Listener {
    /**
     * Every id must exist in mc_fragment_live, since onCreateView sets a listener on each without
     * a null check.
     */
    private static final int[] BUTTONS = {R.id.img_add, R.id.ll_reconnect, R.id.ll_hide, R.id.img_wifi, R.id.img_teach,
            R.id.img_website, R.id.img_live_stream_off_line, R.id.img_action, R.id.img_folder, R.id.img_mode, R.id.img_map,
            R.id.img_thumb, R.id.img_live_stream_on_line, R.id.img_snapshot, R.id.img_backlight, R.id.img_phone_rotate,
            R.id.img_camera_rotate, R.id.img_mic, R.id.img_hdr, R.id.img_sos, R.id.img_video_cycle,
            R.id.img_sensor_sensitivity, R.id.img_file_protect, R.id.txt_resolution, R.id.img_vr_mode, R.id.img_glass,
            R.id.img_cam_direct, R.id.img_vr_control, R.id.img_back_light_bg};

    /**
     * Set in onCreateView and cleared in onDestroyView only if it still points to this fragment;
     * ConnectionHelper reads it.
     */
    public static LiveFragment instance;

    /**
     * Copy-on-write because worker threads iterate it while the UI thread clears and refills it in
     * addCamera and onDestroyView.
     */
    public final List<Camera> cameras = new CopyOnWriteArrayList<>();
    /**
     * Volatile because these are read off the UI thread; addCamera sets both to the new camera.
     */
    public volatile Camera activeCamera;
    public volatile Camera playbackCamera;
    /**
     * Chooses which resolution setting and action label refresh shows.
     */
    public volatile Camera.CaptureMode captureMode = Camera.CaptureMode.MODE_VIDEO;
    public final FileManager fileManager = new FileManager();
    ModePopup modePopup;
    LiveGroupLayout groupLayout;
    StreamService streamService;
    SoundPool soundPool;
    /**
     * Maps the sound names rec_start, rec_stop and shutter to their SoundPool ids.
     */
    final Map<String, Integer> soundIds = new HashMap<>();
    volatile boolean shutterPlayed;
    volatile boolean rtmpDisabled;
    /** The record view of a live stream being recorded; this screen shows none, so it stays null. */
    RecordingStatusView recordView;
    boolean defaultState;
    private View root;
    private boolean backlightOn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        root = inflater.inflate(R.layout.mc_fragment_live, container, false);
        groupLayout = root.findViewById(R.id.mc_live_group);
        LiveButtonListener listener = new LiveButtonListener(this);
        for (int id : BUTTONS) {
            root.findViewById(id).setOnClickListener(listener);
        }
        // At most four sounds play at once.
        soundPool = new SoundPool.Builder().setMaxStreams(4).build();
        soundIds.put("rec_start", soundPool.load(getContext(), R.raw.mc_rec_start, 1));
        soundIds.put("rec_stop", soundPool.load(getContext(), R.raw.mc_rec_stop, 1));
        soundIds.put("shutter", soundPool.load(getContext(), R.raw.mc_shutter, 1));
        modePopup = new ModePopup(this);
        streamService = new StreamService(getContext());
        // The map shows only when live_map_show is set, in the mode stored as an ordinal of
        // MapViewMode, with MAP_MINI by default.
        groupLayout.setMapViewMode(Prefs.getBoolean("live_map_show", false)
                ? LiveGroupLayout.MapViewMode.values()[Prefs.getInt("live_map_mode", LiveGroupLayout.MapViewMode.MAP_MINI.ordinal())]
                : LiveGroupLayout.MapViewMode.MAP_HIDE);
        updateMapMode();
        updateTalraRia();
        SettingsDispatcher.addListener(this);
        // Connects without a progress dialog or error message; a failure just shows the help
        // panel.
        ConnectionHelper.connect(false);
        return root;
    }

    @Override
    public void onDestroyView() {
        SettingsDispatcher.removeListener(this);
        soundPool.release();
        // Each disconnect may block, so each runs on its own thread rather than on the UI thread.
        for (final Camera camera : cameras) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ((CameraConnection) camera).disconnect();
                }
            }).start();
        }
        cameras.clear();
        if (instance == this) {
            instance = null;
        }
        super.onDestroyView();
    }

    /** Shows a newly connected camera in place of the ones before it, which are let go (UI thread). */
    public void addCamera(CameraConnection camera) {
        // Only the old views are removed here; ConnectionHelper closes their connections before it
        // calls this.
        for (Camera old : cameras) {
            groupLayout.removeView(old.getView());
        }
        cameras.clear();
        cameras.add(camera);
        activeCamera = camera;
        playbackCamera = camera;
        // The camera's state changes redraw the screen through updateUi, which may be called from
        // any thread.
        camera.stateListener = new Runnable() {
            @Override
            public void run() {
                updateUi();
            }
        };
        // Index 0 puts the live view under the layout's other children.
        groupLayout.addView(camera.getView(), 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        show3Function(false, false);
        updateUi();
    }

    /** Shows or hides the panel with Wi-Fi settings, tutorial, website and reconnect. */
    public void show3Function(boolean show, boolean animate) {
        View panel = root.findViewById(R.id.mc_live_function);
        panel.setVisibility(show ? View.VISIBLE : View.GONE);
        // Fades in over 300 ms only when showing with animation; hiding is immediate.
        if (animate && show) {
            panel.setAlpha(0f);
            panel.animate().alpha(1f).setDuration(300).start();
        }
    }

    void updateMapMode() {
        root.findViewById(R.id.img_map).setSelected(groupLayout.getMapViewMode() != LiveGroupLayout.MapViewMode.MAP_HIDE);
    }

    /** The backlight saver: the screen dark and dimmed, until it is tapped. */
    boolean isBacklightOn() {
        return backlightOn;
    }

    void disableBacklight() {
        if (backlightOn) {
            toggleBacklight();
        }
    }

    void toggleBacklight() {
        // The cover view is one of BUTTONS, so its taps go to LiveButtonListener.
        backlightOn = !backlightOn;
        root.findViewById(R.id.img_back_light_bg).setVisibility(backlightOn ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.img_backlight).setSelected(backlightOn);
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // 0.01 dims the window almost fully; BRIGHTNESS_OVERRIDE_NONE returns it to the system
        // brightness.
        params.screenBrightness = backlightOn ? 0.01f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getActivity().getWindow().setAttributes(params);
    }

    /** Shows the VR controls when the VR view is chosen. */
    void updateTalraRia() {
        // vr_settings is stored as an ordinal of Prefs.VrSetting.
        boolean vr = Prefs.getInt("vr_settings", 0) == Prefs.VrSetting.SETTINGS_VR.ordinal();
        root.findViewById(R.id.mc_live_vr_bar).setVisibility(vr ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.img_glass).setSelected(vr);
    }

    /** A capture starts or stops: the action button waits for updateUi (any thread). */
    void prepareCapture() {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stays disabled until the next refresh enables it again, so the action can't be
                // pressed twice in the meantime.
                root.findViewById(R.id.img_action).setEnabled(false);
            }
        });
    }

    void onRecordingStarted() {
        updateUi();
    }

    void onRecordingStopped() {
        updateUi();
    }

    static void onPhotoCaptured(LiveFragment fragment, Camera camera) {
        // Plays at full volume on both channels, priority 0, with no loop and at normal rate.
        fragment.soundPool.play(fragment.soundIds.get("shutter"), 1.0f, 1.0f, 0, 0, 1.0f);
        fragment.updateUi();
    }

    @Override
    public void onSettingChanged(CameraSetting setting) {
        updateUi();
    }

    /** Shows the cameras' state on the buttons and the live views (any thread). */
    public void updateUi() {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the redraw once the view is destroyed or another live fragment has taken
                // over.
                if (root != null && instance == LiveFragment.this) {
                    refresh();
                }
            }
        });
    }

    private void refresh() {
        boolean busy = false;
        for (Camera camera : cameras) {
            // The action button shows as selected while any camera is busy.
            busy |= camera.isBusy();
            BaseStatusView view = (BaseStatusView) camera.getView();
            view.refreshStatus();
            // Audio counts as enabled unless the setting is explicitly off, so a camera that
            // hasn't reported it still shows audio.
            view.setAudioEnabled(!isOff(camera, "video_audio"));
        }
        View action = root.findViewById(R.id.img_action);
        action.setEnabled(true);
        action.setSelected(busy);
        // The setting buttons reflect a camera only when exactly one is shown; otherwise they show
        // unselected, and the resolution shows its default text.
        Camera camera = cameras.size() == 1 ? cameras.get(0) : null;
        root.findViewById(R.id.img_mic).setSelected(isOn(camera, "video_audio"));
        root.findViewById(R.id.img_hdr).setSelected(isOn(camera, "video_hdr"));
        root.findViewById(R.id.img_sos).setSelected(isOn(camera, "sos"));
        // Video and video timelapse show video_resolution; every other mode shows
        // photo_resolution, and only MODE_PHOTO relabels the action button.
        CameraSetting resolution = camera == null ? null : camera.info.settings.get(
                captureMode == Camera.CaptureMode.MODE_VIDEO || captureMode == Camera.CaptureMode.MODE_VIDEO_TIMELAPSE ? "video_resolution" : "photo_resolution");
        ((TextView) root.findViewById(R.id.txt_resolution)).setText(resolution != null ? resolution.value : getString(R.string.mc_live_resolution));
        ((TextView) root.findViewById(R.id.img_action)).setText(captureMode == Camera.CaptureMode.MODE_PHOTO ? R.string.mc_mode_photo : R.string.mc_live_action);
        // The thumbnail comes from the playback camera's latest file; when that file has no thumb,
        // the button keeps its previous background.
        FileInfo latest = playbackCamera != null ? playbackCamera.getSelectedFile() : null;
        View thumb = root.findViewById(R.id.img_thumb);
        if (latest != null && latest.getThumb().exists()) {
            // the picture dimmed, so that the button's white word stays readable on it
            thumb.setBackground(new LayerDrawable(new Drawable[]{new BitmapDrawable(getResources(), BitmapUtils.decodeFile(latest.getThumb().getAbsolutePath())),
                    new ColorDrawable(getResources().getColor(R.color.mc_live_thumb_shade))}));
        }
    }

    /**
     * A null camera, a missing setting or any value other than "on" counts as off.
     */
    private static boolean isOn(Camera camera, String key) {
        CameraSetting setting = camera != null ? camera.info.settings.get(key) : null;
        return setting != null && "on".equals(setting.value);
    }

    private static boolean isOff(Camera camera, String key) {
        // Unlike isOn, this needs a non-null camera; refresh only calls it from its loop over
        // cameras.
        CameraSetting setting = camera.info.settings.get(key);
        return setting != null && "off".equals(setting.value);
    }
}
