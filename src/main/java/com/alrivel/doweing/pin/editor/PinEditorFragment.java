/*
 * Builds and runs the screen for creating or editing a pin inside a group: a map picks the
 * location, and a grid list holds the title, description, voice, range, audio-guide and
 * speed-camera settings plus picture and video thumbnails. A static opener writes the inputs into
 * fields, onCreate turns an existing pin into index fields, and onCreateView builds the map and
 * the list rows from those fields. The adapter and map callbacks then write each edit back into
 * the same fields, which refreshListView, updateAudioRows and drawRangeOverlay read to rebuild
 * rows and the range overlay. Saving is a strict chain of callbacks: submit validates,
 * uploadMediaItems uploads local files one by one, savePin creates or updates the pin, and
 * uploadPinMedia attaches or removes media one by one. onPinSaved then reports success and hands
 * the pin id back to a target fragment when there is one.
 */
package com.alrivel.doweing.pin.editor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlavik.fnmapkit.CameraUpdateFactory;
import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.MapUiSettings;
import com.zenlavik.fnmapkit.OnMapReadyCallback;
import com.zenlavik.fnmapkit.model.BitmapDescriptorFactory;
import com.zenlavik.fnmapkit.model.CameraPosition;
import com.zenlavik.fnmapkit.model.GroundOverlayOptions;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.MapOverlay;
import com.zenlavik.fnmapkit.model.MapTouchPoint;
import com.zenlavik.fnmapkit.model.MarkerOptions;
import com.alrivel.doweing.MyApplication;
import com.alrivel.doweing.audio.AudioController;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Audio;
import com.alrivel.doweing.model.AudioGuidePin;
import com.alrivel.doweing.model.CheckInPin;
import com.alrivel.doweing.model.DrawingFileLoader;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupSync;
import com.alrivel.doweing.model.Picture;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.SpeedCamPin;
import com.alrivel.doweing.model.Video;
import com.alrivel.doweing.model.callback.DownloadCallback;
import com.alrivel.doweing.model.callback.ItemCallback;
import com.alrivel.doweing.model.callback.ResultCallback;
import com.alrivel.doweing.model.Constants.GroupType;
import com.alrivel.doweing.model.Constants.PinType;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.FragmentNavigator;
import com.alrivel.doweing.ui.picker.MediaPicker;
import com.alrivel.doweing.ui.pin.field.ButtonField;
import com.alrivel.doweing.ui.pin.field.DateRangeField;
import com.alrivel.doweing.ui.pin.field.GroupDownloader;
import com.alrivel.doweing.ui.pin.field.SpinnerField;
import com.alrivel.doweing.ui.pin.field.TextField;
import com.alrivel.doweing.ui.pin.field.TitleField;
import com.alrivel.doweing.ui.pin.list.ItemAdapter;
import com.alrivel.doweing.ui.pin.list.ListItem;
import com.alrivel.doweing.util.ConnectionReceiver;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.voice.GroupFileManager;
import com.alrivel.doweing.voice.VoicePlayerListener;
import com.alrivel.doweing.voice.VoiceRecordListener;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.BadgeView;
import com.alrivel.doweing.widget.FNActionBar;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;
import com.alrivel.doweing.widget.FNCropImageView;
import com.alrivel.doweing.widget.LoadingDialog;
import com.alrivel.doweing.widget.ScreenScaler;

import hani.momanii.supernova_emoji_library.Helper.EmojiconGridView;
import hani.momanii.supernova_emoji_library.Helper.EmojiconsPopup;
import hani.momanii.supernova_emoji_library.emoji.Emojicon;
import tw.com.px.gx2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The static openers write its inputs straight into fields rather than through an arguments
 * Bundle, so they are the only shown way to set parentPin, existingPin, cameraPosition and pinType
 * before the fragment is shown.
 */
public class PinEditorFragment extends BaseFragment {

    /**
     * Static, so one value is shared by every instance and outlives the fragment; "none" means no
     * direction is set. loadPinValues writes it for speed-camera pins, and drawRangeOverlay,
     * savePin and the direction button read it. The button parses it with Integer.parseInt
     * whenever it is not "none".
     */
    public static String speedCamAngle = "none";
    private static final String TAG = PinEditorFragment.class.getSimpleName();

    private GroupLocationSearchView searchView;

    /**
     * Needs its lifecycle forwarded by hand: onCreate in onCreateView, then onResume, onPause, and
     * onDestroy in onDestroyView.
     */
    private FNMapView mapView;
    private FrameLayout searchLocationButton;
    private FrameLayout positionButton;

    /**
     * Stays null until onMapReady runs, so drawRangeOverlay and onBackPressed check it before use.
     */
    private MapController map;
    /**
     * The confirmed pin location: savePin sends its target to createPin or updatePin. The "pin
     * here" and position buttons change it, and leaving picking mode with back moves the camera
     * back to it.
     */
    private CameraPosition cameraPosition;

    private EditText emojiInput;
    private EmojiconsPopup emojiPopup;

    private View pinMainView;
    private TextView messageText;
    private ImageView defaultEmojiImage;
    private RecyclerView infoList;
    private RelativeLayout speedPinLayout;
    private TextView speedLimitText;
    private TextView pinHereText;
    /**
     * The range ground overlay currently on the map, or null; removeRangeOverlay removes it before
     * each redraw so only one is shown.
     */
    private MapOverlay pinMarker;
    private ScreenScaler mapOverlays;
    /**
     * Non-null only while a loading dialog is showing, which stops showLoadingDialog from stacking
     * a second one.
     */
    private LoadingDialog loadingDialog;
    /**
     * Used as the save progress dialog, fed values from 0 to 100 by updateProgress during the
     * upload and attach phases.
     */
    private BadgeView progressDialog;
    /**
     * The field objects below are rebuilt by refreshListView, and itemListener tells them apart by
     * equals against the instances held here, so a field is matched only if it is the one
     * currently in the list.
     */
    private TextField titleInput;
    private TextField descriptionInput;
    private TextField tipInput;
    private SpinnerField primarySpinner;
    private SpinnerField resourceSpinner;
    private SpinnerField speedTypeSpinner;
    private SpinnerField speedLimitSpinner;
    private SpinnerField altitudeSpinner;
    private ButtonField speedAngleItem;
    private DateRangeField dateRangeItem;
    private ButtonField chooseFileItem;
    private ButtonField removeFileItem;

    /**
     * These audio-guide rows are built once by createAudioRows and then swapped in and out of
     * listItems by updateAudioRows, which finds them by equals.
     */
    private ListItem audioTitleItem;
    private ListItem audioSelectItem;
    private ListItem audioRemoveItem;

    private ListItem voiceTitleItem;
    private ListItem voiceItem;

    private ListItem ttsTitleItem;
    private ListItem ttsTextItem;

    /**
     * listItems is handed to it in onCreate and afterwards only cleared and refilled, never
     * reassigned, so the adapter and the span lookup always read the same rows.
     */
    private ItemAdapter mediaAdapter; // 用來管理所有清單
    private LocationTracker locationProvider = LocationTracker.getInstance();
    private AudioController audioController = AudioController.getInstance();

    /**
     * Null selects create mode: it picks createPin over updatePin and the create or edit wording
     * of every message.
     */
    private Pin existingPin; // 外部帶入，可為null
    private Group2 parentPin; // 外部帶入，不可為null
    /**
     * Set only by returnPinId; while non-null, the next back press sends it as the result to the
     * target fragment.
     */
    private Intent hostIntent;
    private GroupFileManager audioRecorder = GroupFileManager.getInstance();
    /**
     * Holds the voice row's state and also serves as that row's list item. onRecordStart sets its
     * downloading flag and the end of recording clears it; stopAudio, onVoiceClick and
     * updateActionBar test this flag and playing.
     */
    private GroupDownloader voiceState;

    /**
     * Filled by loadPinValues and then kept current by onTextChanged, so rebuilding the list does
     * not lose typed text.
     */
    private String pinTitle;
    private String pinDescription;

    /**
     * Null means the bound is unset; savePin then sends an empty string for it.
     */
    private Date checkInStartDate;
    private Date checkInEndDate;

    /**
     * Newly picked local pictures and videos. submit queues every one of them for upload, and each
     * new pick replaces the entries of its kind.
     */
    private ArrayList<Attachment> pendingMedia = new ArrayList<>();
    /**
     * Media already on the pin that the user keeps. In edit mode, savePin schedules a removal for
     * any pin media that is missing from here.
     */
    private ArrayList<Attachment> selectedMedia = new ArrayList<>();
    private ArrayList<ListItem> listItems = new ArrayList<>();

    //audio guide
    private Attachment currentAudio;
    /**
     * The audio file picked for an audio-guide pin on resource 0; currentAudio instead holds the
     * voice recording.
     */
    private Attachment selectedAudio;
    private String audioGuideText;

    private String emojiText = null;
    private PinType pinType = PinType.NORMAL;
    /**
     * Index into the range array for the current pin type: CheckInPin.RANGES, AudioGuidePin.RANGES
     * or SpeedCamPin.RANGES.
     */
    private int typeIndex = 0;
    /**
     * Audio-guide source chosen by resourceSpinner: 0 an audio file, 1 a voice recording, 2 TTS
     * text, as updateAudioRows maps them.
     */
    private int resourceIndex = 0;
    private int speedTypeIndex = 0;
    /**
     * Starts at 8, the same value loadPinValues falls back to when a pin's limit is not found.
     */
    private int speedLimitIndex = 8;
    private int altitudeIndex = 0;

    /**
     * Stays -1 until createPin or updatePin succeeds; onPinSaved then passes it to returnPinId.
     */
    private long editPinId = -1;

    /**
     * Sets no target fragment, so after saving onPinSaved ends with a plain back press.
     * cameraPosition may be null here, and setupMap then centres on the last known location.
     */
    public static void openCreatePin(Group2 parentPin, CameraPosition cameraPosition, PinType pinType) {
        PinEditorFragment fragment = new PinEditorFragment();
        fragment.parentPin = parentPin;
        fragment.existingPin = null;
        fragment.cameraPosition = cameraPosition;
        fragment.pinType = pinType;
        FragmentNavigator.getInstance().showFragment(fragment, false);
    }

    /**
     * Sets a target, so after saving returnPinId stores the id under EXTRA_CREATE_PIN or
     * EXTRA_EDIT_PIN, depending on whether existingPin is null. Unlike openEditPin, it copies no
     * media from existingPin into selectedMedia, and pinType comes from the caller.
     */
    public static void openCreatePinForResult(Group2 parentPin, Pin existingPin, PinType pinType, CameraPosition cameraPosition, BaseFragment target, int requestCode) {
        PinEditorFragment fragment = new PinEditorFragment();
        fragment.setTargetFragment(target, requestCode);
        fragment.parentPin = parentPin;
        fragment.existingPin = existingPin;
        fragment.cameraPosition = cameraPosition;
        fragment.pinType = pinType;
        FragmentNavigator.getInstance().showFragment(fragment, false);
    }

    /**
     * Seeds selectedMedia with the pin's current media, so savePin later removes only what the
     * user deletes. For audio-guide pins the audio is seeded later by loadPinValues, according to
     * the resource type.
     */
    public static void openEditPin(Group2 parentPin, Pin editPin, CameraPosition cameraPosition) {
        PinEditorFragment fragment = new PinEditorFragment();
        fragment.parentPin = parentPin;
        fragment.existingPin = editPin;
        fragment.cameraPosition = cameraPosition;
        fragment.pinType = editPin.getPinType();
        // Non-audio-guide pins keep at most one audio, the first, as the voice recording shown in
        // the voice row.
        if (fragment.pinType != PinType.AUDIO_GUIDE) {
            ArrayList<Audio> medias = editPin.getAudios();
            if (medias.size() > 0) {
                fragment.currentAudio = medias.get(0);
                fragment.selectedMedia.add(medias.get(0));
            }
        }
        fragment.selectedMedia.addAll(editPin.getPictures());
        fragment.selectedMedia.addAll(editPin.getVideos());
        fragment.emojiText = editPin.getEmoji();
        FragmentNavigator.getInstance().showFragment(fragment, false);
    }

    /**
     * Request codes match the MediaPicker.open calls: 1 from onAddImage, 2 from onAddVideo, 3 from
     * the audio file buttons. Any result other than RESULT_OK is ignored and leaves every list
     * unchanged.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        int i;
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        File[] files;
        switch (requestCode) {
            case 1:
                // Drops the old pending pictures, because the picker was opened with them
                // preselected and returns the full new choice. The i-- keeps the loop from
                // skipping an element after a removal: with [P, V, P], index 0 is removed, i
                // becomes 0 again and reaches V, then the last P is removed.
                for (i = 0; i < pendingMedia.size(); i++) {
                    Attachment media = pendingMedia.get(i);
                    if (media instanceof Picture) {
                        pendingMedia.remove(i);
                        i--;
                    }
                }
                // Each returned path is wrapped in a File so the loader can turn the batch into
                // Attachment objects.
                String[] paths = data.getStringArrayExtra("EXTRA_MULTI_MEDIA_PATH");
                ArrayList<File> files2 = new ArrayList<>();
                for (String path : paths) {
                    files2.add(new File(path));
                }
                // Runs asynchronously; on error the callback returns without adding anything, so
                // the old pictures stay removed.
                DrawingFileLoader.load(files2.toArray(new File[0]), new ResultCallback<ArrayList<Attachment>>() {
                    @Override
                    public void onResult(ApiError error, ArrayList<Attachment> data) {
                        if (error != null) {
                            return;
                        }

                        // Only Picture results are kept, whatever else the loader returns.
                        for (Attachment media : data) {
                            if (media instanceof Picture) {
                                pendingMedia.add(media);
                            }
                        }
                        refreshListView();
                    }
                });
                break;
            case 2:
                // Same replace-by-kind step as for pictures, here dropping pending videos before
                // the new set is loaded.
                for (i = 0; i < pendingMedia.size(); i++) {
                    Attachment media = pendingMedia.get(i);
                    if (media instanceof Video) {
                        pendingMedia.remove(i);
                        i--;
                    }
                }
                String[] paths1 = data.getStringArrayExtra("EXTRA_MULTI_MEDIA_PATH");
                ArrayList<File> files1 = new ArrayList<>();
                for (String path : paths1) {
                    files1.add(new File(path));
                }
                DrawingFileLoader.load(files1.toArray(new File[0]), new ResultCallback<ArrayList<Attachment>>() {
                    @Override
                    public void onResult(ApiError error, ArrayList<Attachment> data) {
                        if (error != null) {
                            return;
                        }
                        for (Attachment media : data) {
                            // Only Video results are kept here.
                            if (media instanceof Video) {
                                pendingMedia.add(media);
                            }
                        }
                        refreshListView();
                    }
                });
                break;
            case 3:
                // A single path comes back for the audio picker, so exactly one file is loaded.
                String path = data.getStringExtra("EXTRA_MEDIA_PATH");
                files = new File[]{new File(path)};
                DrawingFileLoader.load(files, new ResultCallback<ArrayList<Attachment>>() {
                    @Override
                    public void onResult(ApiError error, ArrayList<Attachment> data) {
                        if (error != null) {
                            return;
                        }

                        // Only the first loaded attachment is used, and it is kept only if it is
                        // an Audio.
                        Attachment media = data.get(0);
                        if (media instanceof Audio) {
                            selectedAudio = media;
                            // Shows the file name on the remove row, or "unknown" when the file no
                            // longer exists on disk.
                            removeFileItem.text = media.getFile().exists() ? media.getName() : "unknown";
                        }
                        // With selectedAudio now set, updateAudioRows shows the remove row in
                        // place of the choose row.
                        updateAudioRows(false);
                    }
                });
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because the adapter on the next line takes it.
        mapOverlays = new ScreenScaler(requireContext(), 1080, 1920, 0);
        mediaAdapter = new ItemAdapter(requireContext(), listItems, mapOverlays, itemListener);
        // Must run before voiceState is built: for audio-guide pins on resource 1, loadPinValues
        // sets currentAudio, which the GroupDownloader constructor then receives.
        loadPinValues();
        voiceState = new GroupDownloader(currentAudio);
    }

    // 依據類型在對應的選項陣列中尋找值的位置，找不到時回傳 -1
    public static int indexOfValue(int intent, String value) {
        // Values are compared as strings, and int arrays are turned into strings with
        // String.valueOf first, so "60" matches an int entry of 60. Intent 0 searches speed-camera
        // types, 1 speed limits, 2 check-in ranges, 3 audio-guide ranges, 4 resource types, 5
        // speed-camera ranges and 6 altitudes; any other intent returns -1.
        int index = -1;
        switch (intent) {
            case 0:
                for (int i = 0; i < SpeedCamPin.TYPES.length; i++) {
                    if (value.equals(SpeedCamPin.TYPES[i])) {
                        index = i;
                        break;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < SpeedCamPin.SPEED_LIMITS.length; i++) {
                    if (value.equals(String.valueOf(SpeedCamPin.SPEED_LIMITS[i]))) {
                        index = i;
                        break;
                    }
                }
                break;
            case 2:
                for (int i = 0; i < CheckInPin.RANGES.length; i++) {
                    if (value.equals(String.valueOf(CheckInPin.RANGES[i]))) {
                        index = i;
                        break;
                    }
                }
                break;
            case 3:
                for (int i = 0; i < AudioGuidePin.RANGES.length; i++) {
                    if (value.equals(String.valueOf(AudioGuidePin.RANGES[i]))) {
                        index = i;
                        break;
                    }
                }
                break;
            case 4:
                for (int i = 0; i < AudioGuidePin.RESOURCE_TYPES.length; i++) {
                    if (value.equals(String.valueOf(AudioGuidePin.RESOURCE_TYPES[i]))) {
                        index = i;
                        break;
                    }
                }
                break;
            case 5:
                for (int i = 0; i < SpeedCamPin.RANGES.length; i++) {
                    if (value.equals(String.valueOf(SpeedCamPin.RANGES[i]))) {
                        index = i;
                        break;
                    }
                }
                break;
            case 6:
                for (int i = 0; i < SpeedCamPin.ALTITUDES.length; i++) {
                    if (value.equals(SpeedCamPin.ALTITUDES[i])) {
                        index = i;
                        break;
                    }
                }
                break;
        }
        return index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both pins are refreshed before any view reads their values; existingPin only in edit
        // mode.
        parentPin.refresh();

        if (existingPin != null) {
            existingPin.refresh();
        }

        // Forces portrait, only when the activity is not already set to portrait.
        if (requireActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Lets TTS start and stop events mark the tip field active or inactive; onDestroyView
        // clears this listener.
        audioController.setListener(playbackListener);
        // Locks the navigation drawer shut for the life of the editor.
        getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        FNActionBar actionBar = getActionBar();
        actionBar.reset();
        actionBar.setAllowIndicatorShown(false);
        actionBar.show();

        View rootView = inflater.inflate(R.layout.fragment_create_pin, container, false);
        mapOverlays.scale(rootView);
        mapView = rootView.findViewById(R.id.map);
        emojiInput = rootView.findViewById(R.id.et_pin_emoji);
        messageText = rootView.findViewById(R.id.txt_pin_msg);
        pinHereText = rootView.findViewById(R.id.txt_pin_here);
        speedLimitText = rootView.findViewById(R.id.txt_speed_limit);
        defaultEmojiImage = rootView.findViewById(R.id.img_pin_emoji_default);
        infoList = rootView.findViewById(R.id.rv_info);
        speedPinLayout = rootView.findViewById(R.id.rl_speed_pin);
        pinMainView = rootView.findViewById(R.id.view_pin_main);
        searchView = rootView.findViewById(R.id.searchview_search_location);
        searchLocationButton = rootView.findViewById(R.id.fl_search_loc);
        positionButton = rootView.findViewById(R.id.fl_position);
        searchView.setListener(searchListener);
        // Sets the pin icon and background for the type before the map and list are built.
        updateTypeViews(pinType);

        emojiPopup = new EmojiconsPopup(rootView, requireContext(), true);
        mapView.onCreate(savedInstanceState);
        // The map arrives asynchronously. map is assigned first because drawRangeOverlay, setupMap
        // and addCurrentLocationMarker all read the field.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapController mapController) {

                map = mapController;
                drawRangeOverlay();
                setupMap(mapController);
                addCurrentLocationMarker();
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 3);
        // The grid has three columns. Titles, inputs, dropdowns, the voice row and the date row
        // take all three, and every other type takes one, so media thumbnails sit three to a row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                ListItem.ItemType type = listItems.get(position).type;
                return type == ListItem.ItemType.TYPE_TITLE || type == ListItem.ItemType.TYPE_INPUT || type == ListItem.ItemType.TYPE_CLICKED_INPUT || type == ListItem.ItemType.TYPE_DROPDOWN || type == ListItem.ItemType.TYPE_VOICE || type == ListItem.ItemType.TYPE_DATE ? 3 : 1;
            }
        });
        infoList.setLayoutManager(layoutManager);
        infoList.setAdapter(mediaAdapter);
        // Removed again in onDestroyView, so the list does not keep a listener from a destroyed
        // view.
        infoList.addOnScrollListener(scrollListener);

        ((ViewGroup) emojiInput.getParent()).setFocusableInTouchMode(true);
        // With TYPE_NULL no keyboard text reaches the field, so the emoji popup is its only input.
        emojiInput.setInputType(InputType.TYPE_NULL);
        emojiInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only NORMAL pins open the popup; for every other type focus closes it.
                if (hasFocus && pinType == PinType.NORMAL) {
                    emojiPopup.showAtBottom();
                } else {
                    emojiPopup.dismiss();
                }
            }
        });

        pinHereText.setOnClickListener(clickListener);
        positionButton.setOnClickListener(clickListener); // 將監聽器連接到 positionButton
        searchLocationButton.setOnClickListener(clickListener);

        emojiPopup.setSize(-1, 800);
        emojiPopup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emoji) {
                String emojiStrValue = emoji.getEmoji();
                // Kept in emojiText so refreshVoiceViews can put the emoji back after it rewrites
                // the field.
                emojiText = emojiStrValue;
                emojiInput.setText(emojiStrValue);
                defaultEmojiImage.setVisibility(View.GONE);
            }
        });
        emojiPopup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View view) {
                // Backspace clears the whole emoji rather than one character, and savePin then
                // falls back to its default emoji.
                emojiText = null;
                emojiInput.setText("");
                defaultEmojiImage.setVisibility(View.VISIBLE);
            }
        });

        // Starts outside picking mode, which also sets the action bar; then the voice state and
        // every list row are drawn.
        setPickingMode(false);
        refreshVoiceViews();
        refreshListView();
        return rootView;
    }

    @Override
    public void onHide() {
        super.onHide();
        // The popup is dismissed here because it is not part of the fragment's view.
        emojiPopup.dismiss();
    }

    @Override
    public void onBackPressed() {
        if (searchView.handleBackPressed()) {
            return;
        }

        // Only non-null after returnPinId, which sets it and then calls this method itself.
        if (hostIntent != null) {
            BaseFragment host = (BaseFragment) getTargetFragment();
            if (host != null) {
                host.sendFragmentResult(getTargetRequestCode(), Activity.RESULT_OK, hostIntent);
                // Pops back to the target after handing it the result, rather than going back one
                // step.
                popTo(host.getClass());
                return;
            }
        }

        if (emojiPopup.isShowing()) {
            emojiPopup.dismiss();
            return;
        }

        if (stopAudio()) {
            return;
        }

        // Leaving picking mode with back throws away the pan and returns the camera to the last
        // confirmed cameraPosition.
        if (isPickingPosition()) {
            if (map != null) {
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
            setPickingMode(false);
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onPause() {
        // Recording and playback are stopped before the map is paused, so neither keeps running in
        // the background.
        stopAudio();
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onDestroyView() {
        mediaAdapter.setInputActive(false);
        mapView.onDestroy();
        infoList.removeOnScrollListener(scrollListener);
        audioController.setListener((AudioController.PlaybackListener) null);
        if (audioController.isSpeaking()) {
            audioController.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String[] missingPermissions = missingPermissions(requireContext());
        if (missingPermissions.length != 0) {
            FNAlertDialog dialog = new FNAlertDialog(requireContext());
            dialog.setTitleText(getString(R.string.dialog_title_permission_denied));
            dialog.setContentText(getString(R.string.dialog_msg_permission_denied));
            dialog.setCancelable(false);
            dialog.setConfirmText(getString(R.string.confirm_confirm));
            dialog.setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(FNAlertDialog dialog) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().getPackageName(), null));
                    requireActivity().startActivity(intent);
                }
            });
            dialog.setCancelText(getString(R.string.confirm_cancel));
            dialog.show();
        }
    }

    /**
     * Nulls the field after dismissing, so the next showLoadingDialog makes a fresh dialog and a
     * second call here finds nothing to do.
     */
    private void dismissLoadingDialog() {
        Logger2.trace();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Finishes, then dismisses, then nulls the dialog; showProgressDialog creates a new one if
     * needed.
     */
    private void dismissProgressDialog() {
        Logger2.trace();
        if (progressDialog != null) {
            progressDialog.finish();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Called only from onMapReady, where map is set. Without a last known location no marker is
     * added.
     */
    private void addCurrentLocationMarker() {
        Location currentLocation = locationProvider.getLastLocation();
        if (currentLocation == null) {
            return;
        }

// 創建一個 FrameLayout 並將它作為自定義圖片的背景
        FrameLayout fl = new FrameLayout(requireContext());
        FNCropImageView drawableUser = new FNCropImageView(requireContext());

// 設置 ImageView 的寬度、高度
        int centerImageSize = 50;
        FrameLayout.LayoutParams centerImageParams = new FrameLayout.LayoutParams(centerImageSize, centerImageSize, Gravity.CENTER);

        drawableUser.setLayoutParams(centerImageParams);
        drawableUser.setScaleType(ImageView.ScaleType.FIT_CENTER);
// 圖片圓化
        drawableUser.setCircleCrop(0.5f, 0.5f, 0.5f, Path.Direction.CW);
        drawableUser.setImageResource(R.drawable.circle_current_location);

        fl.addView(drawableUser);
// 清除地圖上的標記後，以此圖片建立目前位置的標記
        mapOverlays.scale(fl);
        // Clearing first stops repeated calls from stacking current-location markers.
        map.clear();
        MapController controller = map;
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.setIcon(BitmapDescriptorFactory.fromView(fl));
        // Anchored at the bottom centre of the icon, so the icon sits above the location point.
        markerOptions.setAnchor(0.5f, 1.0f);
        markerOptions.setPosition(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        controller.addMarker(markerOptions);
    }

    /**
     * PrintAttributes.Margins only carries four ints here, left, top, right and bottom, as list
     * row margins for ListItem.create.
     */
    private PrintAttributes.Margins createMargins(int left, int top, int right, int bottom) {
        return new PrintAttributes.Margins(left, top, right, bottom);
    }

    /**
     * Joins with "/", so {"a", "b", "c"} gives "a/b/c" and a single element is returned as it is.
     * Both branches read arrays[0], so it expects at least one element.
     */
    private String joinWithSlash(String[] arrays) {
        StringBuilder builder = new StringBuilder();
        if (arrays.length > 1) {
            builder.append(arrays[0]);
            for (int i = 1; i < arrays.length; i++) {
                builder.append("/").append(arrays[i]);
            }
        } else {
            builder = new StringBuilder(arrays[0]);
        }
        return builder.toString();
    }

    /**
     * Only when the target is a BaseFragment does it put the id on the activity's Intent, keyed by
     * create or edit mode. In every case it then calls onBackPressed, which sends that Intent to
     * the target when it was set.
     */
    private void returnPinId(long pinId) {
        Fragment target = getTargetFragment();
        if (target instanceof BaseFragment) {
            hostIntent = requireActivity().getIntent();
            if (existingPin == null) {
                hostIntent.putExtra("EXTRA_CREATE_PIN", pinId);
            } else {
                hostIntent.putExtra("EXTRA_EDIT_PIN", pinId);
            }
        }
        onBackPressed();
    }

    /**
     * Hides the zoom, compass and toolbar controls. If no camera position was passed, it centres
     * on the last known location at zoom 17. When neither exists, the camera is left where the map
     * starts.
     */
    private void setupMap(MapController controller) {
        MapUiSettings settings = controller.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(false);
        settings.setMapToolbarEnabled(false);

        if (cameraPosition == null) {
            Location lastLocation = locationProvider.getLastLocation();
            if (lastLocation != null) {
                CameraPosition.CameraPositionBuilder cameraPositionBuilder = new CameraPosition.CameraPositionBuilder();
                cameraPositionBuilder.setTarget(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                cameraPositionBuilder.setZoom(17.0f);
                cameraPosition = cameraPositionBuilder.build();
            }
        }
        if (cameraPosition != null) {
            controller.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        controller.setOnMarkerClickListener(new MapController.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(MapTouchPoint touchPoint) {
                // Returning true consumes marker taps, so they do nothing.
                return true;
            }
        });
        // Any map tap switches into picking mode and redraws the range at the current camera
        // target.
        controller.setOnMapClickListener(new MapController.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (!isPickingPosition()) {
                    setPickingMode(true);
                }
                drawRangeOverlay();
            }
        });
        controller.setOnCameraMoveStartedListener(new MapController.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // 使用者以手勢移動地圖時進入選擇位置模式
                if (reason == 1 && !isPickingPosition()) {
                    setPickingMode(true);
                }
                drawRangeOverlay();
            }
        });
        controller.setOnCameraMoveListener(new MapController.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // The overlay is removed while the camera moves and redrawn on idle at the new
                // centre, so it never shows at a stale position.
                removeRangeOverlay();
            }
        });
        controller.setOnCameraIdleListener(new MapController.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                drawRangeOverlay();
            }
        });
    }

    /**
     * Moves only the camera to the chosen place at zoom 17. The cameraPosition field is untouched,
     * so the pin location changes only when the user confirms with "pin here".
     */
    private GroupLocationSearchView.SearchListener searchListener = new GroupLocationSearchView.SearchListener() {
        @Override
        public void onLocationSelected(String locationName, LatLng latLng) {
            Logger2.trace(); // 記錄事件

            // The search can return after the fragment has left, and then nothing is moved.
            if (!isAdded()) {
                return; // 片段未添加，直接返回
            }

// 確保地圖控制器已初始化
            if (map != null) {
                // 創建相機位置
                CameraPosition.CameraPositionBuilder cameraPositionBuilder = new CameraPosition.CameraPositionBuilder();
                cameraPositionBuilder.setTarget(latLng);
                cameraPositionBuilder.setZoom(17.0f); // 使用浮點數值設置縮放級別
                // This local cameraPosition shadows the field, so the confirmed pin position is
                // not changed here.
                CameraPosition cameraPosition = cameraPositionBuilder.build();

                // 移動地圖到指定的相機位置
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }

        @Override
        public void onDismiss() {
        }
    };


    /**
     * Only speed-camera pins hide the emoji image and show the limit badge, whose text is
     * SPEED_LIMITS[speedLimitIndex]. That is why onSpinnerSelected calls this again after a limit
     * change. Any other type matches the default case and changes nothing.
     */
    private void updateTypeViews(PinType type) {
        switch (type) {
            case NORMAL:
                defaultEmojiImage.setVisibility(View.VISIBLE);
                speedPinLayout.setVisibility(View.GONE);
                defaultEmojiImage.setImageResource(R.drawable.icon_pininfor_emoji);
                pinMainView.setBackgroundResource(R.drawable.icon_pin_30_unread_s);
                break;
            case CHECK_IN:
                defaultEmojiImage.setVisibility(View.VISIBLE);
                speedPinLayout.setVisibility(View.GONE);
                defaultEmojiImage.setImageResource(R.drawable.icon_img_auto_checkin_1);
                pinMainView.setBackgroundResource(R.drawable.icon_pininfor_pin_60);
                break;
            case AUDIO_GUIDE:
                defaultEmojiImage.setVisibility(View.VISIBLE);
                speedPinLayout.setVisibility(View.GONE);
                defaultEmojiImage.setImageResource(R.drawable.ic_pin_avg_point_normal);
                pinMainView.setBackgroundResource(R.drawable.icon_pininfor_pin_60);
                break;
            case SPEED_CAM:
                defaultEmojiImage.setVisibility(View.GONE);
                speedPinLayout.setVisibility(View.VISIBLE);
                speedLimitText.setText(String.valueOf(SpeedCamPin.SPEED_LIMITS[speedLimitIndex]));
                pinMainView.setBackgroundResource(R.drawable.icon_pininfor_pin_60);
                break;
            default:
                break;
        }
    }

    /**
     * Final step of a save. Once the success message is dismissed, a fragment with a target
     * returns the saved id to it, and one without simply goes back.
     */
    private void onPinSaved(Pin pin) {
        Logger2.trace();
        dismissProgressDialog();
        AlertUtils.showMessage(requireContext(), getString(R.string.title_chat_tool_box_pin),
                getString(existingPin == null ? R.string.msg_create_group_pin_successfully : R.string.msg_edit_group_pin_successfully), null,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (getTargetFragment() != null) {
                            returnPinId(editPinId);
                        } else {
                            onBackPressed();
                        }
                    }
                });
    }

    /**
     * Second save phase, run once the pin exists. Entries are handled one at a time, each from the
     * previous callback: needsUpload entries are attached by remotePath, the others are removed
     * from the pin. Every success passes the returned newPin to the next step, so later calls work
     * on the latest pin. A failure ends the chain with an error message, and an empty list goes
     * straight to onPinSaved.
     */
    private void uploadPinMedia(final Pin pin, final ArrayList<PinMediaEntry> mediaList, final int index, final int progress, final int total) {
        Logger2.trace();
        if (mediaList.size() == 0) {
            // 如果沒有媒体条目，完成进度条
            onPinSaved(pin);
        } else {
            PinMediaEntry mediaEntry = mediaList.get(index);
            if (mediaEntry.media instanceof Video) {
                final Video media = (Video) mediaEntry.media;
                // needsUpload entries were uploaded by uploadMediaItems, which stored their server
                // name in remotePath.
                if (mediaEntry.needsUpload) {
                    // 將已上傳的媒體加入Pin
                    GroupSync.addVideo(pin, mediaEntry.remotePath, new ItemCallback<Pin, Video>() {
                        @Override
                        public void onResult(ApiError error, Pin newPin, Video newMedia) {
                            Logger2.trace();
                            // The callback can arrive after the fragment is detached; it is then
                            // dropped and no further entries are processed.
                            if (!isAdded()) {
                                return; // 如果片段已分离，直接返回
                            }
                            if (error == null) {
                                // Only the last index finishes with onPinSaved; every earlier one
                                // recurses with index and progress plus one.
                                if (index < mediaList.size() - 1) {
                                    // 更新进度条
                                    updateProgress((int) ((progress + 1f) / total * 10f + 90f));
                                    uploadPinMedia(newPin, mediaList, index + 1, progress + 1, total);
                                } else {
                                    // 如果所有媒体都已完成，完成进度条
                                    onPinSaved(newPin);
                                }
                            } else {
                                // 如果上传失败，处理错误
                                dismissProgressDialog();
                                if (existingPin == null) {
                                    AlertUtils.showError(requireContext(), getString(R.string.msg_create_group_pin_failed), error);
                                } else {
                                    AlertUtils.showError(requireContext(), getString(R.string.msg_edit_group_pin_failed), error);
                                }
                            }
                        }
                    });
                } else {
                    // 從Pin移除此媒體
                    GroupSync.removeVideo(pin, media, new ItemCallback<Pin, Video>() {
                        @Override
                        public void onResult(ApiError error, Pin newPin, Video newMedia) {
                            Logger2.trace();
                            if (!isAdded()) {
                                return; // 如果片段已分离，直接返回
                            }
                            if (error == null) {
                                if (index < mediaList.size() - 1) {
                                    updateProgress((int) ((progress + 1f) / total * 10f + 90f));
                                    uploadPinMedia(newPin, mediaList, index + 1, progress + 1, total);
                                } else {
                                    // 如果所有媒体都已完成，完成进度条
                                    onPinSaved(newPin);
                                }
                            } else {
                                dismissProgressDialog();
                                if (existingPin == null) {
                                    AlertUtils.showError(requireContext(), getString(R.string.msg_create_group_pin_failed), error);
                                } else {
                                    AlertUtils.showError(requireContext(), getString(R.string.msg_edit_group_pin_failed), error);
                                }
                            }
                        }
                    });
                }
            } else if (mediaEntry.media instanceof Audio) {
                // Same step for audio: the uploaded recording or file is attached, or a dropped
                // pin audio is removed.
                final Audio audio = (Audio) mediaEntry.media;
                if (mediaEntry.needsUpload) {
                    // 將已上傳的音频加入Pin
                    GroupSync.addAudio(pin, mediaEntry.remotePath, new ItemCallback<Pin, Audio>() {
                        @Override
                        public void onResult(ApiError error, Pin newPin, Audio newAudio) {
                            Logger2.trace();
                            if (!isAdded()) {
                                return; // 如果片段已分离，直接返回
                            }
                            if (error == null) {
                                if (index < mediaList.size() - 1) {
                                    updateProgress((int) ((progress + 1f) / total * 10f + 90f));
                                    uploadPinMedia(newPin, mediaList, index + 1, progress + 1, total);
                                } else {
                                    // 如果所有媒体都已完成，完成进度条
                                    onPinSaved(newPin);
                                }
                            } else {
                                // 如果上传失败，处理错误
                                dismissProgressDialog();
                                if (existingPin == null) {
                                    AlertUtils.showError(requireContext(), getString(R.string.msg_create_group_pin_failed), error);
                                } else {
                                    AlertUtils.showError(requireContext(), getString(R.string.msg_edit_group_pin_failed), error);
                                }
                            }
                        }
                    });
                } else {
                    // 從Pin移除此音频
                    GroupSync.removeAudio(pin, audio, new ItemCallback<Pin, Audio>() {
                        @Override
                        public void onResult(ApiError error, Pin newPin, Audio newAudio) {
                            Logger2.trace();
                            if (!isAdded()) {
                                return; // 如果片段已分离，直接返回
                            }
                            if (error == null) {
                                if (index < mediaList.size() - 1) {
                                    updateProgress((int) ((progress + 1f) / total * 10f + 90f));
                                    uploadPinMedia(newPin, mediaList, index + 1, progress + 1, total);
                                } else {
                                    // 如果所有媒体都已完成，完成进度条
                                    onPinSaved(newPin);
                                }
                            } else {
                                dismissProgressDialog();
                                if (existingPin == null) {
                                    AlertUtils.showError(requireContext(), getString(R.string.msg_create_group_pin_failed), error);
                                } else {
                                    AlertUtils.showError(requireContext(), getString(R.string.msg_edit_group_pin_failed), error);
                                }
                            }
                        }
                    });
                }
            } else if (mediaEntry.media instanceof Picture) {
                // Same step for pictures, using addImage for uploads and removeImage for dropped
                // pictures.
                final Picture image = (Picture) mediaEntry.media;
                if (mediaEntry.needsUpload) {
                    GroupSync.addImage(pin, mediaEntry.remotePath, new ItemCallback<Pin, Picture>() {
                        @Override
                        public void onResult(ApiError error, Pin newPin, Picture newImage) {
                            Logger2.trace();
                            if (!isAdded()) {
                                return;
                            }
                            if (error == null) {
                                if (index < mediaList.size() - 1) {
                                    updateProgress((int) ((progress + 1f) / total * 10f + 90f));
                                    uploadPinMedia(newPin, mediaList, index + 1, progress + 1, total);
                                } else {
                                    onPinSaved(newPin);
                                }
                            } else {
                                dismissProgressDialog();
                                if (existingPin == null) {
                                    AlertUtils.showError(requireContext(), getString(R.string.msg_create_group_pin_failed), error);
                                } else {
                                    AlertUtils.showError(requireContext(), getString(R.string.msg_edit_group_pin_failed), error);
                                }
                            }
                        }
                    });
                } else {
                    GroupSync.removeImage(pin, image, new ItemCallback<Pin, Picture>() {
                        @Override
                        public void onResult(ApiError error, Pin newPin, Picture newImage) {
                            Logger2.trace();
                            if (!isAdded()) {
                                return;
                            }
                            if (error == null) {
                                if (index < mediaList.size() - 1) {
                                    updateProgress((int) ((progress + 1f) / total * 10f + 90f));
                                    uploadPinMedia(newPin, mediaList, index + 1, progress + 1, total);
                                } else {
                                    onPinSaved(newPin);
                                }
                            } else {
                                dismissProgressDialog();
                                if (existingPin == null) {
                                    AlertUtils.showError(requireContext(), getString(R.string.msg_create_group_pin_failed), error);
                                } else {
                                    AlertUtils.showError(requireContext(), getString(R.string.msg_edit_group_pin_failed), error);
                                }
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Runs after every local file is uploaded. It builds the type-specific detail string and then
     * creates or updates the pin. NORMAL pins send a null detail.
     */
    private void savePin(final ArrayList<PinMediaEntry> mediaList) {
        Logger2.trace();
        // 取得點位emoji，如果空白的話預設是一個emoji
        String pinEmoji = emojiInput.getText().toString();
        // An empty emoji field falls back to a fixed default emoji, so every pin is saved with
        // one.
        if (pinEmoji.length() == 0) {
            pinEmoji = "\uD83D\uDCCD"; // emoji icon
        }
        String pinDetail = null;

        // 依據Pin型態儲存
        switch (pinType) {
            // Unset dates are sent as empty strings; set ones use the "yyyy-MM-dd HH:mm:ss"
            // format.
            case CHECK_IN:
                String startDateString = "";
                String endDateString = "";
                // 如果開始日期有資料，就轉為CheckInPin需要的格式
                if (checkInStartDate != null) {
                    startDateString = DateFormatter.format(checkInStartDate.getTime(), "yyyy-MM-dd HH:mm:ss");
                }
                // 如果結束日期有資料，就轉為CheckInPin需要的格式
                if (checkInEndDate != null) {
                    endDateString = DateFormatter.format(checkInEndDate.getTime(), "yyyy-MM-dd HH:mm:ss");
                }
                // 透過CheckInPin的方法來建立detail欄位的資料，裡面包含範圍、作用開始時間、作用結束時間
                pinDetail = CheckInPin.buildDetail(CheckInPin.RANGES[typeIndex], startDateString, endDateString);
                break;
            case AUDIO_GUIDE:
                String ttsText = null;

                // Only resource 2 sends the TTS text; the file and recording sources send null.
                if (resourceIndex == 2) {
                    ttsText = audioGuideText;
                }

                pinDetail = AudioGuidePin.buildDetail(AudioGuidePin.RANGES[typeIndex], AudioGuidePin.RESOURCE_TYPES[resourceIndex], ttsText);
                break;
            case SPEED_CAM:
                // Reads the static speedCamAngle, so whatever value it holds at save time is
                // stored in the detail.
                pinDetail = SpeedCamPin.buildDetail(SpeedCamPin.TYPES[speedTypeIndex], SpeedCamPin.RANGES[typeIndex], SpeedCamPin.ALTITUDES[altitudeIndex], speedCamAngle, SpeedCamPin.SPEED_LIMITS[speedLimitIndex]);
                break;
        }
        // 依據是否已存在Pin來決定執行建立Pin或是編輯Pin
        if (existingPin == null) {
            // 建立新Pin
            PostSender.createPin(parentPin, pinType, pinTitle, pinDescription, pinEmoji, cameraPosition.target, pinDetail, new ItemCallback<Group2, Pin>() {
                @Override
                public void onResult(ApiError error, Group2 newGroup, Pin newPin) {
                    Logger2.trace();
                    if (!isAdded()) {
                        return;
                    }
                    if (error == null) {
                        // onPinSaved hands editPinId to returnPinId.
                        editPinId = newPin.getId();
                        // Pin建立成功，繼續處理媒體
                        uploadPinMedia(newPin, mediaList, 0, 0, mediaList.size());
                    } else {
                        dismissProgressDialog();
                        AlertUtils.showError(requireContext(), getString(R.string.msg_create_group_pin_failed), error);
                    }
                }
            });
        } else {
            // Updates the existing pin's fields first; media changes are applied afterwards,
            // against the returned pin.
            GroupSync.updatePin(existingPin, pinType, pinTitle, pinDescription, pinEmoji, cameraPosition.target, pinDetail, new ResultCallback<Pin>() {
                @Override
                public void onResult(ApiError error, Pin newPin) {
                    Logger2.trace();
                    if (!isAdded()) {
                        return;
                    }
                    if (error == null) {
                        editPinId = newPin.getId();
                        // Removal entries are prepended with add(0), so every removal runs before
                        // the queued uploads are attached. On resource 0 the recording is removed
                        // along with any audio not kept, on resource 1 the picked file, and on
                        // resource 2 every audio. Because the total is taken after this, progress
                        // counts both removals and attachments.
                        if (pinType == PinType.AUDIO_GUIDE) {
                            switch (resourceIndex) {
                                case 0:
                                    for (Audio media : newPin.getAudios()) {
                                        // 檢查這個Audio是否是currentAudio或者它不在已有的列表中
                                        if (media.equals(currentAudio) || !selectedMedia.contains(media)) {
                                            mediaList.add(0, new PinMediaEntry(false, media)); // 如果它是currentAudio或者不在列表中，則添加到mediaList
                                        }
                                    }
                                    break;
                                case 1:
                                    for (Audio media : newPin.getAudios()) {
                                        // 檢查這個Audio是否是selectedAudio或者它不在已有的列表中
                                        if (media.equals(selectedAudio) || !selectedMedia.contains(media)) {
                                            mediaList.add(0, new PinMediaEntry(false, media)); // 如果它是selectedAudio或者不在列表中，則添加到mediaList
                                        }
                                    }
                                    break;
                                case 2:
                                    for (Audio media : newPin.getAudios()) {
                                        mediaList.add(0, new PinMediaEntry(false, media));
                                    }
                                    break;
                            }
                        } else {
                            // Other pin types keep only the voice recording; a pin audio missing
                            // from selectedMedia, for example after onVoiceDelete, is removed.
                            for (Audio media : newPin.getAudios()) {
                                if (!selectedMedia.contains(media)) {
                                    mediaList.add(0, new PinMediaEntry(false, media));
                                }
                            }
                        }
                        // Pictures and videos the user removed from the grid are no longer in
                        // selectedMedia, so they are queued for removal here.
                        for (Picture media : newPin.getPictures()) {
                            if (!selectedMedia.contains(media)) {
                                mediaList.add(0, new PinMediaEntry(false, media));
                            }
                        }
                        for (Video media : newPin.getVideos()) {
                            if (!selectedMedia.contains(media)) {
                                mediaList.add(0, new PinMediaEntry(false, media));
                            }
                        }

                        uploadPinMedia(newPin, mediaList, 0, 0, mediaList.size());
                    } else {
                        dismissProgressDialog();
                        AlertUtils.showError(requireContext(), getString(R.string.msg_edit_group_pin_failed), error);
                    }
                }
            });
        }
    }

    /**
     * First save phase: uploads each local file in order, each from the previous callback, then
     * calls savePin with the same list. Progress fills 0 to 90 with integer maths, where progress
     * counts 100 per finished file: with 2 files, total 200, the second file at 50 percent gives
     * (100 + 50) * 90 / 200 = 67.
     */
    private void uploadMediaItems(final ArrayList<PinMediaEntry> mediaList, final int index, final int progress, final int total) {
        Logger2.trace();
        if (mediaList.size() == 0) {
            // 如果沒有媒體条目，直接保存Pin
            savePin(mediaList);
        } else {
            final PinMediaEntry mediaEntry = mediaList.get(index);
            DrawingFileLoader.upload(requireContext(), mediaEntry.media.getFile(), new DownloadCallback() {
                @Override
                public void onProgress(int percent) {
                    Logger2.trace();
                    int value = (progress + percent) * 90 / total;
                    updateProgress(value);
                }

                @Override
                public void onComplete(ApiError error, File sourceFile, Attachment media) {
                    Logger2.trace();
                    if (!isAdded()) {
                        return; // 如果fragment已被分離，直接返回
                    }
                    if (error == null) {
                        // 媒體上傳成功，更新遠端路徑
                        mediaEntry.remotePath = media.getName();
                        if (index < mediaList.size() - 1) {
                            // 上傳下一個媒體
                            uploadMediaItems(mediaList, index + 1, progress + 100, total);
                        } else {
                            // 所有媒體已上傳完成，保存Pin
                            savePin(mediaList);
                        }
                    } else {
                        // 如果上傳失敗，處理錯誤
                        dismissProgressDialog();
                        if (existingPin == null) {
                            AlertUtils.showError(requireContext(), getString(R.string.msg_create_group_pin_failed), error);
                        } else {
                            AlertUtils.showError(requireContext(), getString(R.string.msg_edit_group_pin_failed), error);
                        }
                    }
                }
            });
        }
    }


    // -------------------- Media related logics --------------------
    private ItemAdapter.ItemListener itemListener = new ItemAdapter.ItemListener() {
        @Override
        public void onStopRecording() {
            showLoadingDialog();
            // onRecordStart sets cancelled to true, and only this path clears it, so only a stop
            // from here keeps the recording. Stops from stopAudio or onVoiceClick leave it true,
            // and onRecordStop then discards the file.
            voiceState.cancelled = false;
            audioRecorder.stopRecording();
        }

        @Override
        public void onButtonClick(ButtonField button) {
            if (button.equals(speedAngleItem)) {
                // Passes the current angle as an Integer, for example "45" becomes 45, or null
                // when it is "none".
                DirectionPickerFragment.open(false, cameraPosition, SpeedCamPin.SPEED_LIMITS[speedLimitIndex], speedCamAngle.equals("none") ? null : Integer.valueOf(Integer.parseInt(speedCamAngle)));
            } else if (button.equals(chooseFileItem) || button.equals(removeFileItem)) {
                // Tapping either audio row opens the single-file picker with request code 3.
                MediaPicker.open(PinEditorFragment.this, 3, 8, MediaPicker.Layout.LINEAR);
            }
        }

        @Override
        public void onDateChanged(DateRangeField input, int type, Date date) {
            if (input.equals(dateRangeItem)) {
                if (type == 0) {
                    checkInStartDate = date;
                } else if (type == 1) {
                    checkInEndDate = date;
                }
            }
        }

        @Override
        public void onSpinnerSelected(SpinnerField spinner, int position) {
            if (spinner.equals(primarySpinner)) {
                typeIndex = position;
                drawRangeOverlay(); // 更新範圍
            } else if (spinner.equals(resourceSpinner)) {
                resourceIndex = position;
                updateAudioRows(false);
            } else if (spinner.equals(speedTypeSpinner)) {
                speedTypeIndex = position;
            } else if (spinner.equals(speedLimitSpinner)) {
                speedLimitIndex = position;
                updateRangeForSpeedLimit();
                updateTypeViews(PinType.SPEED_CAM);
            } else if (spinner.equals(altitudeSpinner)) {
                altitudeIndex = position;
            }
        }

        @Override
        public void onPlayText(TextField input, String text) {
            Logger2.trace();
            if (audioController.isSpeaking()) {
                audioController.stop();
                int tipInputIndex = -1;

                for (int i = 0; i < listItems.size(); i++) {
                    ListItem item = listItems.get(i);
                    if (item.item.equals(tipInput)) {
                        tipInputIndex = i;
                        tipInput.active = false;
                        break;
                    }
                }

                if (tipInputIndex > -1) {
                    mediaAdapter.notifyItemChanged(tipInputIndex);
                }
                return;
            }
            audioController.speak(AudioController.AudioType.NORMAL, AudioController.formatText(getContext(), text), 0);
        }

        @Override
        public void onMediaClick(Attachment media) {
            Logger2.trace();
        }

        @Override
        public void onVoiceDelete() {
            if (currentAudio != null) {
                selectedMedia.remove(currentAudio);
                currentAudio = null;
                voiceState.currentMedia = currentAudio;
            }
            voiceState.progress = 0;
            refreshVoiceViews();
        }

        @Override
        public void onButtonIconClick(ButtonField button) {
            if (button.equals(chooseFileItem)) {
                MediaPicker.open(PinEditorFragment.this, 3, 8, MediaPicker.Layout.LINEAR);
            } else if (button.equals(removeFileItem)) {
                selectedMedia.remove(selectedAudio);
                selectedAudio = null;
                updateAudioRows(false);
            }
        }

        @Override
        public void onTextChanged(TextField input, String text) {
            if (input.equals(titleInput)) {
                pinTitle = text;
            } else if (input.equals(descriptionInput)) {
                pinDescription = (text != null && text.isEmpty()) ? null : text;
            } else if (input.equals(tipInput)) {
                audioGuideText = text;
            }
        }

        @Override
        public void onMediaRemove(Attachment media) {
            Logger2.trace();
            pendingMedia.remove(media);
            selectedMedia.remove(media);
            refreshListView();
        }

        @Override
        public void onAddVideo() {
            Logger2.trace();
            ArrayList<String> paths = new ArrayList<>();
            for (Attachment media : pendingMedia) {
                if (media instanceof Video) {
                    paths.add(media.getFile().getAbsolutePath());
                }
            }
            int maxCount = parentPin.getType() == GroupType.CHANNEL ? 9999 : 20 - selectedMedia.size();
            MediaPicker.open(PinEditorFragment.this, 2, 82, MediaPicker.Layout.GRID, maxCount, paths.toArray(new String[0]));
        }

        @Override
        public void onVoiceClick() {
            showLoadingDialog();
            if (currentAudio == null) {
                if (voiceState.downloading) {
                    audioRecorder.stopRecording();
                } else {
                    File audioDir = new File(MyApplication.dataPath);
                    audioRecorder.startRecording(audioDir.getAbsolutePath(), audioListener);
                }
            } else {
                if (voiceState.playing) {
                    audioRecorder.stopPlaying();
                } else {
                    if (currentAudio.getFile().exists()) {
                        audioRecorder.play(currentAudio.getFile().getAbsolutePath(), speedCamListener);
                    } else {
                        audioRecorder.play(currentAudio.getUrl(), speedCamListener);
                    }
                }
            }
        }

        @Override
        public void onAddImage() {
            Logger2.trace();
            ArrayList<String> paths = new ArrayList<>();
            for (Attachment media : pendingMedia) {
                if (media instanceof Picture) {
                    paths.add(media.getFile().getAbsolutePath());
                }
            }
            MediaPicker.open(PinEditorFragment.this, 1, 84, MediaPicker.Layout.GRID, 1, paths.toArray(new String[0]));
        }

        @Override
        public void onMoreClick() {
            Logger2.trace();
        }

        @Override
        public boolean checkPermissions() {
            String[] perms = missingPermissions(requireContext());
            if (perms.length > 0) {
                requestPermissions(perms, 0);
                return false;
            }
            return true;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger2.trace(); // 記錄事件
            int id = view.getId();
            if (id == R.id.txt_pin_here) {
                // Confirms the map centre as the pin location that savePin sends, then leaves
                // picking mode.
                cameraPosition = map.getCameraPosition();
                setPickingMode(false);
            } else if (id == R.id.fl_position) {
                // Jumps to the last known location at zoom 17 and also stores it as
                // cameraPosition. Without a location it does nothing.
                Location location = locationProvider.getLastLocation();
                if (location != null) {
                    CameraPosition.CameraPositionBuilder positionBuilder = new CameraPosition.CameraPositionBuilder();
                    positionBuilder.setTarget(new LatLng(location.getLatitude(), location.getLongitude()));
                    positionBuilder.setZoom(17.0f);
                    cameraPosition = positionBuilder.build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            } else if (id == R.id.fl_search_loc) {
                // 顯示 GroupLocationSearchView
                FNActionBar actionBar = getActionBar();
                // Opens the search view and turns off the action bar's picking overlay and hint
                // while it is shown.
                actionBar.setCoverMode(false);
                actionBar.hideHint();
                searchView.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Recorder callbacks. They keep voiceState in step with recording and refresh the voice row
     * and action bar.
     */
    private VoiceRecordListener audioListener = new VoiceRecordListener() {
        @Override
        public void onRecordProgress(int progress) {
            Logger2.trace();
            voiceState.progress = progress;
            voiceState.lastProgress = progress;
            refreshVoiceViews();
        }

        @Override
        public void onRecordStart(GroupFileManager audioRecorder) {
            Logger2.trace();
            voiceState.downloading = true;
            voiceState.cancelled = true;
            refreshVoiceViews();
            dismissLoadingDialog();
        }

        @Override
        public void onRecordFinish(GroupFileManager audioRecorder, String recordPath) {
            Logger2.trace();

            File sourceFile = new File(recordPath);
            File targetFile = new File(MyApplication.dataPath + "voice/", "tempAudio.wav");
            // 將錄音檔移到暫存位置，失敗時沿用原檔案
            final File file = (targetFile.getParentFile().exists() || targetFile.getParentFile().mkdirs())
                    && (!targetFile.exists() || targetFile.delete()) && sourceFile.renameTo(targetFile) ? targetFile : sourceFile;

            voiceState.downloading = false;
            voiceState.lastProgress = 0;
            DrawingFileLoader.load(new File[]{file}, new ResultCallback<ArrayList<Attachment>>() {
                @Override
                public void onResult(ApiError error, ArrayList<Attachment> data) {
                    if (error != null) {
                        return;
                    }
                    Attachment media = data.get(0);
                    currentAudio = media;
                    voiceState.currentMedia = media;
                    refreshVoiceViews();
                    dismissLoadingDialog();
                }
            });
        }

        @Override
        public void onRecordFail(GroupFileManager audioRecorder) {
            Logger2.trace();
            voiceState.downloading = false;
            voiceState.lastProgress = 0;
            refreshVoiceViews();
            dismissLoadingDialog();
        }

        @Override
        public void onRecordStop(GroupFileManager audioRecorder, String recordPath) {
            Logger2.trace();
            File file = null;
            File targetFile = null;
            if (!voiceState.cancelled) {
                file = new File(recordPath);
                targetFile = new File(MyApplication.dataPath + "voice/", "tempAudio.wav");
                if ((targetFile.getParentFile().exists() || targetFile.getParentFile().mkdirs()) && (!targetFile.exists() || targetFile.delete())) {
                    if (file.renameTo(targetFile)) {
                        file = targetFile;
                    }
                }
            } else {
                voiceState.progress = 0;
            }
            voiceState.downloading = false;
            voiceState.lastProgress = 0;
            if (file != null) {
                DrawingFileLoader.load(new File[]{file}, new ResultCallback<ArrayList<Attachment>>() {
                    @Override
                    public void onResult(ApiError error, ArrayList<Attachment> data) {
                        if (error != null) {
                            return;
                        }
                        Attachment media = data.get(0);
                        currentAudio = media;
                        voiceState.currentMedia = media;
                        refreshVoiceViews();
                        dismissLoadingDialog();
                    }
                });
            } else {
                refreshVoiceViews();
                dismissLoadingDialog();
            }
        }
    };

    /**
     * Playback callbacks for the voice row; every end path clears playing and lastProgress and
     * closes the loading dialog.
     */
    private VoicePlayerListener speedCamListener = new VoicePlayerListener() {
        @Override
        public void onPlayProgress(int currentPosition) {
            Logger2.trace();
            voiceState.lastProgress = currentPosition;
            refreshVoiceViews();
        }

        @Override
        public void onPlayStart(GroupFileManager audioRecorder) {
            Logger2.trace();
            voiceState.playing = true;
            refreshVoiceViews();
            dismissLoadingDialog();
        }

        @Override
        public void onPlayStop(GroupFileManager audioRecorder) {
            Logger2.trace();
            voiceState.playing = false;
            voiceState.lastProgress = 0;
            refreshVoiceViews();
            dismissLoadingDialog();
        }

        @Override
        public void onPlayComplete(GroupFileManager audioRecorder) {
            Logger2.trace();
            voiceState.playing = false;
            voiceState.lastProgress = 0;
            refreshVoiceViews();
            dismissLoadingDialog();
        }

        @Override
        public void onPlayError(GroupFileManager audioRecorder) {
            Logger2.trace();
            voiceState.playing = false;
            voiceState.lastProgress = 0;
            refreshVoiceViews();
            dismissLoadingDialog();
        }
    };

    /**
     * Dragging the list turns off input, so an open text field does not stay active while its row
     * scrolls.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                mediaAdapter.setInputActive(false);
            }
        }
    };

    /**
     * Reflects TTS state on the tip field row; the row is searched on each event because
     * refreshListView and updateAudioRows move it.
     */
    private AudioController.PlaybackListener playbackListener = new AudioController.PlaybackListener() {
        @Override
        public void onPrepared(int audioIndex) {
            // Not used
        }

        @Override
        public void onStarted(int audioIndex) {
            Logger2.trace();
            int toUpdateIndex = -1;

            for (int i = 0; i < listItems.size(); i++) {
                ListItem item = listItems.get(i);
                if (item.item.equals(tipInput)) {
                    tipInput.active = true;
                    toUpdateIndex = i;
                    break;
                }
            }

            if (toUpdateIndex > -1) {
                mediaAdapter.notifyItemChanged(toUpdateIndex);
            }
        }

        @Override
        public void onStopped(int audioIndex) {
            Logger2.trace();
            int toUpdateIndex = -1;

            for (int i = 0; i < listItems.size(); i++) {
                ListItem item = listItems.get(i);
                if (item.item.equals(tipInput)) {
                    tipInput.active = false;
                    toUpdateIndex = i;
                    break;
                }
            }

            if (toUpdateIndex > -1) {
                mediaAdapter.notifyItemChanged(toUpdateIndex);
            }
        }

        @Override
        public void onFailed(int audioIndex) {
            // Not used
        }
    };

    // -------------------- UI manipulators --------------------
    private void setPickingMode(boolean picking) {
        if (picking) {
            infoList.setVisibility(View.GONE);
            pinHereText.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.GONE);
            positionButton.setVisibility(View.VISIBLE);
            searchLocationButton.setVisibility(View.VISIBLE);
        } else {
            infoList.setVisibility(View.VISIBLE);
            pinHereText.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);
            positionButton.setVisibility(View.GONE);
            searchLocationButton.setVisibility(View.GONE);
        }
        updateActionBar();
    }

    /**
     * Does nothing when no progress dialog is open.
     */
    private void updateProgress(int progress) {
        Logger2.trace();
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    private void removeRangeOverlay() {
        if (pinMarker != null) {
            pinMarker.remove();
            pinMarker = null;
        }
    }

    // 將 int 陣列轉為字串陣列，例如 [1, 2] -> {"1", "2"}
    private String[] intArrayToStrings(int[] ints) {
        // Arrays.toString gives "[1, 2]"; splitting on the brackets leaves {"", "1, 2"}, and
        // element 1 split on ", " gives {"1", "2"}. It expects a non-empty array.
        String toputn = Arrays.toString(ints);
        String[] toputns = toputn.split("[\\[\\]]");
        String foo = toputns[1];
        String[] tempstringlist = foo.split(", ");
        return tempstringlist;
    }

    /**
     * Maps each raw value to a label for AUDIO_GUIDE or SPEED_CAM pins; for any other type the
     * entries stay null.
     */
    private String[] translateValues(String[] strings) {
        String[] text = new String[strings.length];
        for (int i = 0; i < strings.length; i++) {
            switch (pinType) {
                case AUDIO_GUIDE:
                    text[i] = AudioGuidePin.getResourceLabel(requireContext(), strings[i]);
                    break;
                case SPEED_CAM:
                    text[i] = SpeedCamPin.getLabel(requireContext(), strings[i]);
                    break;
            }
        }
        return text;
    }

    /**
     * Runs once: audioTitleItem marks the rows as built. Keeping the same row objects across
     * refreshListView calls lets updateAudioRows find them by equals. The remove row's label is
     * set only when selectedAudio exists, and onFragmentResult replaces it with the real name.
     */
    private void createAudioRows() {

        if (audioTitleItem != null) {
            return;
        }

        String s = selectedAudio != null ? "audio.wav" : null;
        String text = getString(R.string.btn_choose_file);
        chooseFileItem = new ButtonField(text, R.drawable.ic_basic_arrow_right_normal);

        String removeTips = s;
        removeFileItem = new ButtonField(removeTips, R.drawable.ic_basic_close_normal);
        tipInput = new TextField(audioGuideText, getString(R.string.bulletin_input_tip), 2000, true, true);

        audioTitleItem = ListItem.create(new TitleField(getString(R.string.point_audio_title), null), createMargins(52, 59, 81, 0));
        audioSelectItem = ListItem.create(chooseFileItem, createMargins(29, 29, 29, 0));
        audioRemoveItem = ListItem.create(removeFileItem, createMargins(29, 29, 29, 0));

        voiceTitleItem = ListItem.create(new TitleField(getString(R.string.point_voice_message), getString(R.string.point_voice_hint)), createMargins(52, 59, 81, 0));
        voiceItem = ListItem.create(voiceState, createMargins(29, 29, 29, 0));

        ttsTitleItem = ListItem.create(new TitleField(getString(R.string.point_audio_guide_input_tts_text), null), createMargins(52, 59, 81, 0));
        ttsTextItem = ListItem.create(tipInput, createMargins(29, 29, 29, 0));
    }

    /**
     * Picks the two rows for resourceIndex: 0 file, 1 recording, 2 TTS. Appending adds them to the
     * end while refreshListView builds the list. Otherwise it finds the current audio title row,
     * removes the old pair and inserts the new pair at that position.
     */
    private void updateAudioRows(boolean appending) {
        ArrayList<ListItem> result = new ArrayList<>();
        switch (resourceIndex) {
            case 0: // audio file
                result.add(audioTitleItem);
                result.add(selectedAudio == null ? audioSelectItem : audioRemoveItem);
                break;
            case 1: // voice recording
                result.add(voiceTitleItem);
                result.add(voiceItem);
                break;
            case 2: // TTS
                result.add(ttsTitleItem);
                result.add(ttsTextItem);
                break;
        }

        if (appending) {
            listItems.addAll(result);
        } else {
            // 以新的語音列取代目前清單中的語音列
            int targetIndex = -1;
            ArrayList<ListItem> itemsToRemove = new ArrayList<>();
            for (int i = 0; i < listItems.size(); i++) {
                ListItem item = listItems.get(i);
                if (item.equals(audioTitleItem) || item.equals(voiceTitleItem) || item.equals(ttsTitleItem)) {
                    targetIndex = i;
                    itemsToRemove.add(item);
                } else if (item.equals(audioSelectItem) || item.equals(audioRemoveItem) || item.equals(voiceItem) || item.equals(ttsTextItem)) {
                    itemsToRemove.add(item);
                }
            }

            // If no audio title row is in the list, as for other pin types, or resourceIndex is
            // outside 0 to 2, the list is left unchanged. Example: switching from recording to TTS
            // puts the TTS title where the voice title was.
            if (targetIndex > -1 && result.size() > 0) {
                listItems.removeAll(itemsToRemove);
                listItems.addAll(targetIndex, result);
                RecyclerView.Adapter adapter = mediaAdapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Draws the type's range into a 500 by 500 bitmap and lays it as a ground overlay centred on
     * the camera target. NORMAL pins leave range at 0, so the bitmap is recycled and no overlay is
     * added.
     */
    private void drawRangeOverlay() {
        if (map == null) {
            return;
        }

        removeRangeOverlay();

        // 繪製點位的作用範圍
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.dw_primary));

        int range = 0;
        Bitmap markerBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(markerBitmap);
        if (pinType == PinType.SPEED_CAM) {
            range = SpeedCamPin.RANGES[typeIndex];
            float[] angleInfo = SpeedCamPin.parseAngle(speedCamAngle);
            // Canvas arcs start at 3 o'clock and run clockwise, so moving the start back 90
            // degrees makes a value of 0 start at 12 o'clock. The result wraps into 0 to 360: 30
            // gives 300 and 120 gives 30.
            float startAngle = angleInfo[0] - 90.0f < 0 ? angleInfo[0] + 270.0f : angleInfo[0] - 90.0f;
            float sweepAngle = angleInfo[1];
            // Integer maths: 255 / 5 is 51, times 2 is 102, so the wedge is more opaque than the
            // circles.
            paint.setAlpha(255 / 5 * 2);
            // Moving the origin to the centre lets the arc's oval be given as plus or minus 250
            // around it.
            canvas.translate(250.0f, 250.0f);
            RectF rectF = new RectF(-250.0f, -250.0f, 250.0f, 250.0f);
            canvas.drawArc(rectF, startAngle, sweepAngle, true, paint);

        } else if (pinType == PinType.CHECK_IN) {
            range = CheckInPin.RANGES[typeIndex];
            paint.setAlpha(255 / 5);
            canvas.drawCircle(250, 250, 250, paint);

        } else if (pinType == PinType.AUDIO_GUIDE) {
            range = AudioGuidePin.RANGES[typeIndex];
            paint.setAlpha(255 / 5);
            canvas.drawCircle(250, 250, 250, paint);

        }

        if (range > 0) {
            MapController controller = map;
            GroundOverlayOptions markerOptions = new GroundOverlayOptions();
            markerOptions.setAnchor(0.5f, 0.5f);
            // Width and height are twice the range, so the drawn radius matches the range: a range
            // of 100 gives a 200 by 200 overlay.
            markerOptions.setPosition(map.getCameraPosition().target, range * 2, range * 2);
            markerOptions.setImage(BitmapDescriptorFactory.fromBitmap(markerBitmap));
            pinMarker = controller.addGroundOverlay(markerOptions);
        } else {
            markerBitmap.recycle();
        }
    }

    /**
     * Turns the pin's stored values into the editor fields and spinner indexes. An index that
     * indexOfValue cannot find gets a fixed fallback per type. Create mode takes the same
     * fallbacks.
     */
    private void loadPinValues() {
        switch (pinType) {
            case NORMAL:
                pinTitle = existingPin != null && existingPin.getTitle() != null ? existingPin.getTitle() : "";
                pinDescription = existingPin != null ? existingPin.getDescription() : null;
                break;
            case CHECK_IN:
                pinTitle = existingPin != null && existingPin.getTitle() != null ? existingPin.getTitle() : "";
                pinDescription = existingPin != null ? existingPin.getDescription() : null;
                if (existingPin instanceof CheckInPin) {
                    CheckInPin checkInPin = (CheckInPin) existingPin;
                    int rangeIndex = indexOfValue(2, String.valueOf(checkInPin.getRange()));
                    Date startDate = null;
                    Date endDate = null;
                    // An empty stored time means that bound is unset and leaves the date null.
                    if (!checkInPin.getStartTime().equals("")) {
                        startDate = DateFormatter.parse(checkInPin.getStartTime(), "yyyy-MM-dd HH:mm:ss");
                    }
                    if (!checkInPin.getEndTime().equals("")) {
                        endDate = DateFormatter.parse(checkInPin.getEndTime(), "yyyy-MM-dd HH:mm:ss");
                    }
                    typeIndex = rangeIndex > -1 ? rangeIndex : 3;
                    checkInStartDate = startDate;
                    checkInEndDate = endDate;
                    break;
                }
                typeIndex = 3;
                break;
            case AUDIO_GUIDE:
                pinTitle = existingPin != null && existingPin.getTitle() != null ? existingPin.getTitle() : "";
                pinDescription = existingPin != null ? existingPin.getDescription() : null;
                if (existingPin instanceof AudioGuidePin) {
                    AudioGuidePin audioGuidePin = (AudioGuidePin) existingPin;
                    int rangeIndex = indexOfValue(3, String.valueOf(audioGuidePin.getRange()));
                    int resourceTypeIndex = indexOfValue(4, audioGuidePin.getResourceType());
                    typeIndex = rangeIndex > -1 ? rangeIndex : 4;
                    resourceIndex = resourceTypeIndex > -1 ? resourceTypeIndex : 0;

                    Audio media = null;
                    ArrayList<Audio> mediasinAudioGuidePin = audioGuidePin.getAudios();
                    if (mediasinAudioGuidePin.size() > 0) media = mediasinAudioGuidePin.get(0);
                    // Puts the pin's first audio into the slot for its resource and into
                    // selectedMedia, so savePin does not remove it on an unchanged edit.
                    switch (resourceIndex) {
                        case 0:
                            if (media != null) {
                                selectedAudio = media;
                                selectedMedia.add(media);
                            }
                            break;
                        case 1:
                            if (media != null) {
                                currentAudio = media;
                                selectedMedia.add(media);
                            }
                            break;
                        case 2:
                            audioGuideText = audioGuidePin.getTtsText();
                            break;
                    }
                    break;
                }
                typeIndex = 4;
                break;
            case SPEED_CAM:
                // Speed-camera pins get a fixed title from resources, and refreshListView builds
                // no title field for them.
                pinTitle = getString(R.string.pin_type_speed_cam);
                pinDescription = existingPin != null ? existingPin.getDescription() : null;
                if (existingPin instanceof SpeedCamPin) {
                    SpeedCamPin speedCamPin = (SpeedCamPin) existingPin;
                    int cameraRange = indexOfValue(5, String.valueOf(speedCamPin.getRange()));
                    int speedCamType = indexOfValue(0, speedCamPin.getCameraType());
                    int speedLimit = indexOfValue(1, String.valueOf(speedCamPin.getSpeedLimit()));
                    int speedCamAltitude = indexOfValue(6, speedCamPin.getAltitude());
                    typeIndex = cameraRange > -1 ? cameraRange : 12;
                    speedTypeIndex = speedCamType > -1 ? speedCamType : 0;
                    speedLimitIndex = speedLimit > -1 ? speedLimit : 8;
                    altitudeIndex = speedCamAltitude > -1 ? speedCamAltitude : 0;
                    speedCamAngle = speedCamPin.getAngle();
                    break;
                }
                // Resets the static angle in create mode so an earlier screen's value does not
                // carry over.
                speedCamAngle = "none";
                typeIndex = 12;
                break;
        }
    }

    /**
     * Picking mode is exactly the state in which the info list is hidden.
     */
    private boolean isPickingPosition() {
        return infoList.getVisibility() == View.GONE;
    }

    /**
     * While recording, playing or picking, only a back arrow is shown and there is no submit
     * button. Otherwise a close button and a create or edit button appear, and the latter stops
     * audio before submitting.
     */
    private void updateActionBar() {

        FNActionBar actionBar = getActionBar();
        if (!voiceState.downloading && !voiceState.playing && !isPickingPosition()) {

            actionBar.setStartImage(R.drawable.btn_nav_x_close_black, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.trace(); // 記錄事件
                    onBackPressed();
                }
            });

            actionBar.setEndText(getString(existingPin == null ? R.string.confirm_create : R.string.confirm_edit), getResources().getColor(R.color.dw_primary), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.trace(); // 記錄事件
                    stopAudio();
                    submit();
                }
            });
        } else {
            actionBar.setStartImage(R.drawable.btn_nav_arrow_left_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.trace(); // 記錄事件
                    onBackPressed();
                }
            });
            actionBar.hideEndText();
        }
        actionBar.requestLayout();
        // Picking mode overlays the bar on the map with a hint; the normal title depends on the
        // pin type.
        if (isPickingPosition()) {
            actionBar.setCoverMode(true);
            actionBar.setGrayFirstText(getString(R.string.title_pin_place), Gravity.CENTER, null);
            actionBar.setHint(getString(R.string.point_pick_position_message));
        } else {
            actionBar.setCoverMode(false);
            String title;
            switch (pinType) {
                case NORMAL:
                    title = getString(R.string.title_chat_tool_box_pin);
                    break;
                case CHECK_IN:
                    title = getString(R.string.title_check_in);
                    break;
                case AUDIO_GUIDE:
                    title = getString(R.string.pin_type_audio_guide);
                    break;
                case SPEED_CAM:
                    title = getString(R.string.pin_type_speed_cam);
                    break;
                default:
                    title = "";
            }
            actionBar.setGrayFirstText(title, Gravity.CENTER, null);
            actionBar.hideHint();
        }
    }

    // 停止錄音或播放，有停止任何一項時回傳 true
    private boolean stopAudio() {
        // Used by onBackPressed to consume a back press, by onPause and before submit. A recording
        // stopped here leaves cancelled true, so it is discarded.
        boolean needReset = false;
        if (voiceState.downloading) {
            audioRecorder.stopRecording();
            needReset = true;
        }
        if (voiceState.playing) {
            audioRecorder.stopPlaying();
            needReset = true;
        }
        return needReset;
    }

    /**
     * Record and play state changes which actions the bar allows, so the whole adapter and the
     * action bar are refreshed. Only NORMAL pins show a chosen emoji.
     */
    private void refreshVoiceViews() {
        Logger2.trace();
        if (pinType == PinType.NORMAL && emojiText != null) {
            emojiInput.setText(emojiText);
            defaultEmojiImage.setVisibility(View.GONE);
        } else {
            emojiInput.setText("");
            defaultEmojiImage.setVisibility(View.VISIBLE);
        }
        mediaAdapter.notifyDataSetChanged();
        updateActionBar();
    }

    /**
     * Rebuilds every row from the stored fields, so text and selections survive the rebuild
     * because onTextChanged and onSpinnerSelected already saved them. The media section always
     * ends the list: a title, the add button, kept pictures and videos with audio left out, then
     * pending media.
     */
    private void refreshListView() {
        Logger2.trace();
        new ArrayList<>().toArray(new String[0]);
        Logger2.Writer logger = Logger2.writer();
        listItems.clear();
        // 根據不同型態，增加不同layout
        switch (pinType) {
            case NORMAL:
                // 點位內容輸入框
                titleInput = new TextField(pinTitle, getString(R.string.basic_title), -1, false, false);
                // 點位提示輸入框
                descriptionInput = new TextField(pinDescription, getString(R.string.bulletin_input_tip), 2000, true, false);
                // 語音訊息
                listItems.add(ListItem.create(new TitleField(getString(R.string.point_voice_message), getString(R.string.point_voice_hint)), createMargins(52, 59, 81, 0)));
                listItems.add(ListItem.create(voiceState, createMargins(29, 29, 29, 0)));
                // 點位內容
                listItems.add(ListItem.create(new TitleField(getString(R.string.basic_title), getString(R.string.bulletin_title_hint).replace("${NUM}", String.valueOf(30))), createMargins(52, 59, 81, 0)));
                listItems.add(ListItem.create(titleInput, createMargins(29, 29, 29, 0)));
                // 貼文說明
                listItems.add(ListItem.create(new TitleField(getString(R.string.basic_description), null), createMargins(52, 59, 81, 0)));
                listItems.add(ListItem.create(descriptionInput, createMargins(29, 29, 29, 0)));
                break;
            case CHECK_IN:
                // 點位內容輸入框
                titleInput = new TextField(pinTitle, getString(R.string.basic_title), -1, false, false);
                // 點位提示輸入框
                descriptionInput = new TextField(pinDescription, getString(R.string.bulletin_input_tip), 2000, true, false);

                // 範圍選項
                ArrayAdapter<String> rangeAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, intArrayToStrings(CheckInPin.RANGES));

                primarySpinner = new SpinnerField(rangeAdapter, typeIndex);
                dateRangeItem = new DateRangeField(checkInStartDate, checkInEndDate);

                // 語音訊息
                listItems.add(ListItem.create(new TitleField(getString(R.string.point_voice_message), getString(R.string.point_voice_hint)), createMargins(52, 59, 81, 0)));
                listItems.add(ListItem.create(voiceState, createMargins(29, 29, 29, 0)));
                // 點位內容
                listItems.add(ListItem.create(new TitleField(getString(R.string.basic_title), getString(R.string.bulletin_title_hint).replace("${NUM}", String.valueOf(30))), createMargins(52, 59, 81, 0)));
                listItems.add(ListItem.create(titleInput, createMargins(29, 29, 29, 0)));
                // 貼文說明
                listItems.add(ListItem.create(new TitleField(getString(R.string.basic_description), null), createMargins(52, 59, 81, 0)));
                listItems.add(ListItem.create(descriptionInput, createMargins(29, 29, 29, 0)));
                // 範圍
                listItems.add(ListItem.create(new TitleField(getString(R.string.point_range_title), getString(R.string.point_range_hint)), createMargins(52, 59, 81, 0)));
                listItems.add(ListItem.create(primarySpinner, createMargins(29, 29, 29, 0)));
                // 點位時段
                listItems.add(ListItem.create(new TitleField(getString(R.string.point_checkin_title), getString(R.string.point_checkin_hint)), createMargins(52, 59, 81, 0)));
                listItems.add(ListItem.create(dateRangeItem, createMargins(29, 29, 29, 0)));
                break;
            case AUDIO_GUIDE:
                // 點位內容輸入框
                titleInput = new TextField(pinTitle, getString(R.string.basic_title), -1, false, false);
                // 點位提示輸入框
                descriptionInput = new TextField(pinDescription, getString(R.string.bulletin_input_tip), 2000, true, false);

                // 導覽範圍選項
                ArrayAdapter<String> sizeAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, intArrayToStrings(AudioGuidePin.RANGES));

                // 語音素材選項
                ArrayAdapter<String> resourceAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, translateValues(AudioGuidePin.RESOURCE_TYPES));

                primarySpinner = new SpinnerField(sizeAdapter, typeIndex);
                resourceSpinner = new SpinnerField(resourceAdapter, resourceIndex);

                // 點位內容
                listItems.add(ListItem.create(new TitleField(getString(R.string.basic_title), getString(R.string.bulletin_title_hint).replace("${NUM}", String.valueOf(30))), createMargins(52, 59, 81, 0)));
                listItems.add(ListItem.create(titleInput, createMargins(29, 29, 29, 0)));
                // 貼文說明
                listItems.add(ListItem.create(new TitleField(getString(R.string.basic_description), null), createMargins(52, 59, 81, 0)));
                listItems.add(ListItem.create(descriptionInput, createMargins(29, 29, 29, 0)));
                // 導覽範圍
                listItems.add(ListItem.create(new TitleField(getString(R.string.point_range_title), getString(R.string.point_range_hint)), createMargins(52, 59, 81, 0)));
                listItems.add(ListItem.create(primarySpinner, createMargins(29, 29, 29, 0)));
                // 語音設定 - 資源類型
                listItems.add(ListItem.create(new TitleField(getString(R.string.point_audio_guide_resource_type_title), null), createMargins(52, 59, 81, 0)));
                listItems.add(ListItem.create(resourceSpinner, createMargins(29, 29, 29, 0)));

                createAudioRows();
                updateAudioRows(true);
                break;
            case SPEED_CAM:
                // "none" means no direction is set, which also picks the unselected hint and
                // colour below.
                boolean hasDirection = !speedCamAngle.equals("none");
                // 點位提示輸入框
                descriptionInput = new TextField(pinDescription, getString(R.string.bulletin_input_tip), 2000, true, false);

                // 設備範圍選項
                ArrayAdapter<String> rangeOptionAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, intArrayToStrings(SpeedCamPin.RANGES));
                // 設備類型選項
                String[] equipments = getResources().getStringArray(R.array.speed_cam_type);
                ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, translateValues(SpeedCamPin.TYPES));

                // 區間測測速結束地點方向
                String speedAngle = hasDirection ? speedCamAngle + "°" : speedCamAngle;
                String speedAngleHint = hasDirection ? getString(R.string.basic_selected) : getString(R.string.point_unselected_item);
                int speedAngleColor = hasDirection ? getResources().getColor(R.color.dw_safe) : getResources().getColor(R.color.dw_gray4);

                // 設備限速選項
                ArrayAdapter<String> limitAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, intArrayToStrings(SpeedCamPin.SPEED_LIMITS));

                // 設備海拔選項
                String[] altitudes = getResources().getStringArray(R.array.speed_cam_altitude);
                // The altitude row's hint lists every altitude label joined with "/".
                String altitudeTitle = joinWithSlash(altitudes);
                ArrayAdapter<String> altitudeAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, translateValues(SpeedCamPin.ALTITUDES));

                primarySpinner = new SpinnerField(rangeOptionAdapter, typeIndex);
                speedTypeSpinner = new SpinnerField(typeAdapter, speedTypeIndex);
                speedAngleItem = new ButtonField(speedAngle, speedAngleHint, speedAngleColor);
                speedLimitSpinner = new SpinnerField(limitAdapter, speedLimitIndex);
                altitudeSpinner = new SpinnerField(altitudeAdapter, altitudeIndex);

                // 語音訊息
                listItems.add(ListItem.create(new TitleField(getString(R.string.point_voice_message), getString(R.string.point_voice_hint)), createMargins(52, 59, 81, 0)));
                listItems.add(ListItem.create(voiceState, createMargins(29, 29, 29, 0)));

                // 設備限速
                listItems.add(ListItem.create(new TitleField(getString(R.string.point_speed_cam_speed_limit_title), getString(R.string.unit_speed).replace("${NUM}", "40-180")), createMargins(52, 59, 81, 0)));
                listItems.add(ListItem.create(speedLimitSpinner, createMargins(29, 29, 29, 0)));

                // 設備方向
                listItems.add(ListItem.create(new TitleField(getString(R.string.point_speed_cam_direction_title), getString(R.string.point_speed_cam_direction_hint)), createMargins(52, 59, 81, 0)));
                listItems.add(ListItem.create(speedAngleItem, createMargins(29, 29, 29, 0)));

                // 設備範圍
                listItems.add(ListItem.create(new TitleField(getString(R.string.point_speed_cam_range_title), getString(R.string.point_speed_cam_range_hint).replace("${DISTANCE}", "300")), createMargins(52, 59, 81, 0)));
                listItems.add(ListItem.create(primarySpinner, createMargins(29, 29, 29, 0)));

                //測速點海拔
                listItems.add(ListItem.create(new TitleField(getString(R.string.point_speed_cam_altitude_title), altitudeTitle), createMargins(52, 59, 81, 0)));
                listItems.add(ListItem.create(altitudeSpinner, createMargins(29, 29, 29, 0)));

                // 設備類型
                listItems.add(ListItem.create(new TitleField(getString(R.string.point_speed_cam_type_title), joinWithSlash(equipments)), createMargins(52, 59, 81, 0)));
                listItems.add(ListItem.create(speedTypeSpinner, createMargins(29, 29, 29, 0)));

                // 貼文說明
                listItems.add(ListItem.create(new TitleField(getString(R.string.basic_description), null), createMargins(52, 59, 81, 0)));
                listItems.add(ListItem.create(descriptionInput, createMargins(29, 29, 29, 0)));
                break;
        }

        // 增加媒體
        listItems.add(ListItem.create(new TitleField(getString(R.string.point_media_title), null), createMargins(52, 59, 81, 29)));
        listItems.add(ListItem.createAddButton());
        // 已選媒體
        for (Attachment media : selectedMedia) {
            if (media instanceof Picture || media instanceof Video) {
                listItems.add(ListItem.createMedia(media));
            }
        }
        // 待選媒體
        for (Attachment media : pendingMedia) {
            listItems.add(ListItem.createMedia(media));
        }
        mediaAdapter.notifyDataSetChanged();

        logger.debug(TAG, "refreshListView: mediaSize(): " + listItems.size());
    }

    // 依據限速設定對應的範圍選項
    private void updateRangeForSpeedLimit() {
        int targetValue = -1;
        if (speedLimitIndex >= 0 && speedLimitIndex <= 1) {
            targetValue = 0;
        } else if (speedLimitIndex >= 2 && speedLimitIndex <= 4) {
            targetValue = 2;
        } else if (speedLimitIndex >= 5 && speedLimitIndex <= 7) {
            targetValue = 7;
        } else {
            targetValue = 12;
        }
        int targetPosition = -1;
        for (int i = 0; i < listItems.size(); i++) {
            ListItem item = listItems.get(i);
            if (item.item.equals(primarySpinner)) {
                typeIndex = targetValue;
                primarySpinner.selection = typeIndex;
                targetPosition = i;
                break;
            }
        }
        if (targetPosition > -1) {
            mediaAdapter.notifyItemChanged(targetPosition, Integer.valueOf(0));
        }
    }

    /**
     * Only one loading dialog is open at a time; repeated calls keep the existing one.
     */
    private void showLoadingDialog() {
        Logger2.trace();
        if (loadingDialog == null) {
            LoadingDialog dialog = new LoadingDialog(requireContext());
            dialog.show();
            loadingDialog = dialog;
        }
    }

    /**
     * Checks run in order and stop at the first failure: check-in start after end, missing
     * audio-guide source, empty title. titleInput is null for speed-camera pins, so they skip the
     * title check. After a connection check it queues every local file for upload and starts the
     * save chain.
     */
    private void submit() {
        Logger2.trace();
        // 檢查用戶輸入是否合理，並顯示相對應的錯誤訊息在畫面上
        // 檢查時段設定的開始時間和結束時間有無相衝
        if (pinType == PinType.CHECK_IN && dateRangeItem != null && dateRangeItem.start != null && dateRangeItem.end != null) {
            // Only a start strictly after the end is rejected; equal times, or either bound unset,
            // pass.
            if (dateRangeItem.start.after(dateRangeItem.end)) {
                AlertUtils.showMessage(getContext(), getString(R.string.title_date_setting_error), getString(R.string.msg_date_setting_error));
                return;
            }
        }

        // 檢查語音素材設定
        if (pinType == PinType.AUDIO_GUIDE && resourceIndex > -1) {
            String caution = null;
            if (resourceIndex == 0 && selectedAudio == null) {
                caution = getString(R.string.point_audio_guide_warning_message1);
            } else if (resourceIndex == 1 && currentAudio == null) {
                caution = getString(R.string.point_audio_guide_warning_message2);
            } else if (resourceIndex == 2 && (audioGuideText == null || audioGuideText.isEmpty())) {
                caution = getString(R.string.point_audio_guide_warning_message3);
            }
            if (caution != null) {
                if (existingPin == null) {
                    AlertUtils.showMessage(requireContext(), getString(R.string.msg_create_group_pin_failed), caution);
                } else {
                    AlertUtils.showMessage(requireContext(), getString(R.string.msg_edit_group_pin_failed), caution);
                }
                return;
            }
        }

        // 檢查內容輸入框不為空
        if (titleInput != null) {
            // Reads the field's own text, which starts as pinTitle; a new pin starts with "" and
            // fails here until a title is typed.
            if (titleInput.text.length() == 0) {
                if (existingPin == null) {
                    AlertUtils.showMessage(requireContext(), getString(R.string.msg_create_group_pin_failed), getString(R.string.msg_create_group_pin_title_required));
                } else {
                    AlertUtils.showMessage(requireContext(), getString(R.string.msg_edit_group_pin_failed), getString(R.string.msg_create_group_pin_title_required));
                }
                return;
            }
        }

        // Shown before the connection check, so the no-network branch must dismiss it.
        showProgressDialog();

        ConnectionReceiver.checkConnection(requireContext(), new ConnectionReceiver.ConnectionCallback() {
            @Override
            public void onResult(boolean connected) {
                if (connected) {
                    ArrayList<PinMediaEntry> mediaList = new ArrayList<>();
                    if (pinType == PinType.AUDIO_GUIDE) {
                        switch (resourceIndex) {
                            case 0:
                                // Only local audio is queued; audio already on the server stays
                                // attached without a new upload.
                                if (selectedAudio != null && selectedAudio.isLocal()) {
                                    mediaList.add(new PinMediaEntry(true, selectedAudio));
                                }
                                break;
                            case 1:
                                if (currentAudio != null && currentAudio.isLocal()) {
                                    mediaList.add(new PinMediaEntry(true, currentAudio));
                                }
                                break;

                        }
                    } else {
                        if (currentAudio != null && currentAudio.isLocal()) {
                            mediaList.add(new PinMediaEntry(true, currentAudio));
                        }
                    }

                    for (Attachment media : pendingMedia) {
                        if (media instanceof Picture) {
                            mediaList.add(new PinMediaEntry(true, media));
                        } else if (media instanceof Video) {
                            mediaList.add(new PinMediaEntry(true, media));
                        }
                    }
                    // 每個媒體的上傳進度以 100 為單位
                    uploadMediaItems(mediaList, 0, 0, mediaList.size() * 100);
                } else {
                    dismissProgressDialog();
                    if (existingPin == null) {
                        AlertUtils.showMessage(requireContext(), getString(R.string.msg_create_group_pin_failed), getString(R.string.msg_no_network));
                    } else {
                        AlertUtils.showMessage(requireContext(), getString(R.string.msg_edit_group_pin_failed), getString(R.string.msg_no_network));
                    }
                }
            }
        });
    }

    private void showProgressDialog() {
        Logger2.trace();
        if (progressDialog == null) {
            BadgeView dialog = new BadgeView(requireContext());
            dialog.show();
            progressDialog = dialog;
        } else {
            progressDialog.show();
        }
    }

    /**
     * Returns the missing ones of RECORD_AUDIO and WRITE_EXTERNAL_STORAGE, as an empty array when
     * both are granted.
     */
    private String[] missingPermissions(Context context) {
        ArrayList<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissions.toArray(new String[0]);
    }

    /**
     * One step of the save chain: needsUpload true means a local file to upload and then attach,
     * and false means existing media to remove from the pin.
     */
    private class PinMediaEntry {
        final boolean needsUpload;
        final Attachment media;
        /**
         * Filled after a successful upload and read by uploadPinMedia when attaching; it stays
         * null for removal entries.
         */
        String remotePath;

        PinMediaEntry(boolean needsUpload, Attachment media) {
            this.needsUpload = needsUpload;
            this.media = media;
        }
    }
}
