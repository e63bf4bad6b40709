/*
 * Shows one pin in a sliding panel: a small map with the pin's marker, above a scrollable list of
 * its details, attachments, check-in roster and comments. The host calls setGroup, setUserMember
 * and setListener, then initMap, then showPin or setPin. setPin stores currentPin and
 * currentMembers and goes through refreshPin into updatePin, updateMembers and updateCheckInState,
 * which rewrite views bound once from two pre-inflated layouts and rebuild pinItems for
 * GroupPinAdapter. Clicks go through one shared click listener and reach the host through
 * PinListener, while check-in countdowns run on a main-looper handler and playback runs through
 * GroupFileManager and AudioController. Panel state changes, list scrolling and saved instance
 * state decide when the overlay buttons, the top popup bar and a restored scroll position appear.
 */
package com.alrivel.doweing.fragment.group;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Path;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlavik.fnmapkit.CameraUpdateFactory;
import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.OnMapReadyCallback;
import com.zenlavik.fnmapkit.MapUiSettings;
import com.zenlavik.fnmapkit.model.BitmapDescriptorFactory;
import com.zenlavik.fnmapkit.model.CameraPosition;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.MarkerOptions;
import com.alrivel.doweing.audio.AudioController;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.adapter.GroupPinAdapter;
import com.alrivel.doweing.fragment.group.adapter.MemberPostItem;
import com.alrivel.doweing.fragment.group.adapter.PinItem;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.fragment.group.view.checkin.CheckInItem;
import com.alrivel.doweing.fragment.group.view.checkin.CheckInListAdapter;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Audio;
import com.alrivel.doweing.model.AudioGuidePin;
import com.alrivel.doweing.model.CheckInPin;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.GroupSync;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.PinCard;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.SpeedCamPin;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Constants.GroupRole;
import com.alrivel.doweing.model.Constants.GroupType;
import com.alrivel.doweing.model.Constants.PinType;
import com.alrivel.doweing.model.Picture;
import com.alrivel.doweing.model.Video;
import com.alrivel.doweing.model.callback.ItemCallback;
import com.alrivel.doweing.model.callback.ResultCallback;
import com.alrivel.doweing.pin.editor.PinEditorFragment;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.util.ConnectionReceiver;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.StringJoiner;
import com.alrivel.doweing.voice.GroupFileManager;
import com.alrivel.doweing.voice.VoicePlayerListener;
import com.alrivel.doweing.widget.FNCropImageView;
import com.alrivel.doweing.widget.FNCropRelativeLayout;
import com.alrivel.doweing.widget.FNExpandableTextView;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.ToastHelper;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tw.com.px.gx2.R;

/**
 * Sliding panel that shows a pin on a map and its details in the scrollable area.
 */

public class GroupPinSlidingUpPanel extends SlidingPanelLayout {

    static final String TAG = GroupPinSlidingUpPanel.class.getSimpleName();

    /**
     * Callbacks to the host. Every call site checks listener for null first, so without a listener
     * the panel still renders but edit, delete, share, media, link and check-in results go
     * nowhere. getSpeed is called with the signed-in member's id and its value is multiplied by
     * 3.6 for display. onCheckIn gets the pin and comment returned by a successful sync.
     * onLinkClick's last flag is true only on the favorite-icon path.
     */
    public interface PinListener {
        float getSpeed(long uid);

        void onMediaClick(GroupPinSlidingUpPanel panel, Pin pin, Attachment[] data, Attachment current);
        void onCheckInMembersClick(Pin pin);
        void onEdit(GroupPinSlidingUpPanel panel, Pin pin);
        void onDelete(GroupPinSlidingUpPanel panel, Pin pin);
        boolean onLinkClick(GroupPinSlidingUpPanel panel, Pin pin, String link, boolean ignoreNavigation);
        void onShare(GroupPinSlidingUpPanel panel, Pin pin);
        void onDeleteComment(GroupPinSlidingUpPanel panel,Pin pin, PostComment comment);
        void onCheckIn(Pin pin, PostComment comment);
    }

    /**
     * Turns one coordinate into an address line on a worker thread, because
     * Geocoder.getFromLocation blocks. It keeps the pin and the target view so the result can be
     * written back on the UI thread and the view tagged with the pin it now describes.
     */
    private class AddressLoadTask implements Runnable {

        private LatLng position;
        private Pin pin;
        private TextView view;

        AddressLoadTask(LatLng position, Pin pin, TextView view) {
            this.position = position;
            this.pin = pin;
            this.view = view;
        }

        @Override
        public void run() {
            Logger2.trace();
            // Any missing input leaves the coordinate text that loadAddress already wrote.
            if (position == null || pin == null || view == null) {
                return;
            }
            Geocoder geocoder = new Geocoder(view.getContext());
            try {
                // Asks for one result only; a null or empty list means no address is known and the
                // coordinates stay.
                List<Address> addresses = geocoder.getFromLocation(position.latitude, position.longitude, 1);
                if (addresses == null || addresses.size() == 0) {
                    return;
                }
                Address address = addresses.get(0);
                String fullName = null;
                // Scans from index 0 up to and including getMaxAddressLineIndex and keeps the
                // first non-empty line; if every line is empty the method returns without touching
                // the view.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    String line = address.getAddressLine(i);
                    if (!TextUtils.isEmpty(line)) {
                        fullName = line;
                        break;
                    }
                }
                if (fullName == null) {
                    return;
                }
                // All whitespace is removed, so a line such as "A B, C" becomes "AB,C".
                final String snippet = fullName.replaceAll("\\s+", "");
                // Views may only be changed on the UI thread, so the update is posted through this
                // panel's queue. Setting the tag records that the view now shows this pin's
                // address, which loadAddress checks to skip a second lookup.
                post(new Runnable() {
                    @Override
                    public void run() {
                        view.setTag(pin);
                        view.setText(snippet);
                    }
                });
            } catch (IOException e) {
                // Keep showing the coordinates
            }
        }
    }

    /**
     * Read by showMoreMenu for the role and group type, so setGroup has to be called before that
     * menu can open.
     */
    private Group group;
    /**
     * The signed-in member. While it is null, checkIn and updateCheckInState return early, and
     * updateMembers does too unless the panel is in preview mode.
     */
    private GroupMember userMember;

    /**
     * The pin on display. setPin compares it by reference to decide whether countdowns, voice
     * playback and list scroll are reset. It is package-private, unlike the other fields.
     */
    Pin currentPin;
    private Collection<GroupMember> currentMembers;
    /**
     * Text to speak for an audio-guide pin, set in updatePinDetails and handed to AudioController
     * when audioIndex is 2.
     */
    private String audioPath;
    private AudioController audioController = AudioController.getInstance();

    /**
     * Each non-card comment paired with its author, in the pin's comment order, handed to
     * GroupListUtils when more comments are requested.
     */
    private ArrayList<MemberPostItem> memberPostItems = new ArrayList<>();
    /**
     * Backs pinAdapter. Index 0 always holds the header item: the constructor adds it and
     * updateMembers keeps it across every rebuild.
     */
    private ArrayList<PinItem> pinItems = new ArrayList<>();
    /**
     * One roster row per member, built by updateMembers. filteredCheckInItems is the filtered,
     * capped and sorted subset (at most seven rows) that checkInAdapter shows.
     */
    private ArrayList<CheckInItem> checkInItems = new ArrayList<>();
    private ArrayList<CheckInItem> filteredCheckInItems = new ArrayList<>();

    private View collapseView;
    private LinearLayout contentLayout;
    private RecyclerView recyclerView;

    private GroupPinAdapter pinAdapter;

    private FNMapView mapView;
    private FrameLayout topLeftLayout;
    private FrameLayout topRightLayout;

    private MapController mapController;
    private PinListener listener;
    private PopupWindow popupWindow;

    private TextView titleText;
    private TextView distanceText;
    private TextView summaryText;
    private TextView specialInfoText;
    private TextView specialInfoText2;
    private TextView emojiText;
    private ImageView moreImage;
    private ImageView more2Image;
    private ImageView voicePlayImage;
    private ImageView direction2Image;
    private ImageView audioPlayImage;
    private ImageView favoriteImage;
    private FNExpandableTextView descriptionText;
    private TextView timeText;
    private TextView voiceDurationText;
    private FNCropImageView memberAvatar;
    private FNCropImageView pinCover;
    private RelativeLayout addressLayout;
    private RelativeLayout checkInMembersLayout;
    private TextView addressText;
    private TextView speedLimitText;
    private TextView ownerNameText;
    private TextView checkInText;
    private FrameLayout pinEmojiLayout;
    private FrameLayout speedCamLayout;
    private FrameLayout checkInLayout;
    private ProgressBar checkInProgress;
    private FNCropRelativeLayout collapseCropLayout;

    private FNCropRelativeLayout checkInListLayout;
    private TextView checkInCountText;
    private TextView noCheckInCountText;
    private TextView checkInButton;
    private TextView noCheckInButton;
    private TextView allButton;
    private Spinner sortSpinner;
    private RecyclerView checkInRecycler;
    private CheckInListAdapter checkInAdapter;

    private ScreenScaler screenScaler;

    /**
     * Running sum of the list's vertical scroll deltas in pixels since the last reset.
     * onBackPressed treats more than 10 as scrolled, and onSaveInstanceState stores it.
     */
    private int scrollOffset = 0;

    /**
     * Set just before the panel hands off to another screen (media viewer, editor, navigation app,
     * more comments or members) so that the next onSaveInstanceState keeps the list position. That
     * save clears it, and so does any resting panel state.
     */
    private boolean needSaveScroll = false;

    /**
     * True while no countdown message chain is running. updateTimer starts a chain only when it is
     * true, so repeated refreshes do not stack several one-second ticks.
     */
    private boolean timerStopped = true;
    /**
     * True from the start of a manual check-in until its result arrives; updateCheckInState then
     * disables the button and shows the progress bar.
     */
    private boolean isCheckingIn = false;

    /**
     * True while the top popup bar should be up because the title has scrolled out of view;
     * onAttachedToWindow uses it to bring the popup back.
     */
    private boolean isPanelHidden = false;

    // 0: all, 1: checked in, 2: not checked in
    private int filterMode = 1;
    // 0: newest first, 1: oldest first, 2: name ascending, 3: name descending
    private int sortMode = 0;

    /**
     * Audio source of an audio-guide pin. 0 or 1 play the first attached audio file, 2 speaks
     * audioPath, and -1 (no audio-guide data) makes the play button ignore clicks.
     */
    private int audioIndex = -1;

    public GroupPinSlidingUpPanel(Context context) {
        this(context, null);
    }

    public GroupPinSlidingUpPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the map layer and the sliding content, takes the collapsed height from the pin
     * layout, binds views and sets up the adapter and a 3-column grid. Sizes given here are in the
     * 1080 by 1920 design units passed to the ScreenScaler, and each built view is handed to its
     * scale method.
     */
    public GroupPinSlidingUpPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenScaler = new ScreenScaler(context, 1080, 1920, 0);
        //建立地圖元件
        View mapLayout = createMapLayout(context);
        screenScaler.scale(mapLayout);
        // The map is added first and contentLayout second; setDragView and setScrollableView then
        // point the panel at the content and its list.
        addView(mapLayout);
        contentLayout = new LinearLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        recyclerView.setBackgroundResource(R.color.dw_gray7);
        contentLayout.addView(recyclerView);//Pin item
        addView(contentLayout);
        setDragView(contentLayout);
        setScrollableView(recyclerView);
        // Both layouts are inflated once here, and the adapter hands out these same instances
        // instead of inflating new ones. That is why the view fields bound below stay valid for
        // the panel's lifetime.
        View AuView = LayoutInflater.from(context).inflate(R.layout.adapter_group_pin_sliding_up_item1, null, false);
        View chView = LayoutInflater.from(context).inflate(R.layout.fragment_check_in_list, null, false);
        // measure(0, 0) passes UNSPECIFIED specs, which yields the natural size; the collapse
        // area's height becomes the collapsed panel height.
        AuView.measure(0, 0);
        chView.measure(0, 0);
        //取得可折疊範圍以設定到slidingUpPanel內
        collapseView = AuView.findViewById(R.id.collapse_view);
        setPanelHeight(collapseView.getMeasuredHeight());
        // In a layout preview only the map, the list and the panel height are set up. The bound
        // views, the adapter and the check-in list are never created there.
        if (isInEditMode()) {
            return;
        }
        //將xml轉物件後取得裡面元素並綁定func
        bindPinViews(AuView);
        bindCheckInViews(chView);
        // Routes adapter events back into this panel. Media, link and comment-menu events go to
        // the host or a dialog, and onCheckIn reuses the same checkIn path as the header button.
        pinAdapter = new GroupPinAdapter(pinItems, screenScaler, new GroupPinAdapter.PinAdapterListener() {

            @Override
            public View createPinView(ViewGroup parent) {
                return AuView;
            }

            @Override
            public View createCheckInView(ViewGroup parent) {
                return chView;
            }

            @Override
            public void onLoadMoreComments() {
                needSaveScroll = true;
                // this::onLinkClick refers to this anonymous listener's own onLinkClick, so links
                // inside expanded comments reach the host the same way as the other links.
                GroupListUtils.openComments(memberPostItems, this::onLinkClick, false);
            }

            @Override
            public void onCheckIn(Pin pin) {
                    checkIn(pin);
            }

            @Override
            public void onMediaClick(Attachment attachment) {
                //Keep the list position when coming back
                needSaveScroll = true;
                dismissPopup(false);
                if (listener != null) {
                    // Collects every media item in list order, so the viewer can page through all
                    // of them starting at the clicked one.
                    ArrayList<Attachment> images = new ArrayList<>();
                    for (PinItem item : pinItems) {
                        if (item.type == PinItem.ItemType.TYPE_MEDIA) {
                            images.add(item.media);
                        }
                    }
                    listener.onMediaClick(GroupPinSlidingUpPanel.this, currentPin, images.toArray(new Attachment[0]), attachment);
                }
            }
            @Override
            public boolean onLinkClick(String url) {
                return listener != null && listener.onLinkClick(GroupPinSlidingUpPanel.this, currentPin, url, false);
            }
            @Override
            public void onCommentMore(PostComment comment) {
                showPinMoreDialog(comment);
            }

        });
        //Media items take one column, everything else spans the full row
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3) {
        };
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 3 spans, five media items fill one row of 3 and one of 2, while the header,
                // file, check-in and comment items each take a whole row.
                return pinItems.get(position).type == PinItem.ItemType.TYPE_MEDIA ? 1 : 3;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(pinAdapter);
        // Seeds index 0 with the header so updateMembers can always read pinItems.get(0).
        pinItems.add(PinItem.header());
    }

    /**
     * Lays two round buttons over the map. The top-left one scrolls the list to the top and
     * collapses the panel, and the top-right one opens the more menu. They are 115 square, 46 from
     * the edges, in design units. updatePanelVisibility shows them only when the panel is anchored
     * or expanded.
     */
    private View createMapLayout(Context context) {
        FrameLayout mainLayout = new FrameLayout(context);
        mapView = new FNMapView(context);
        //Collapse button
        topLeftLayout = new FrameLayout(context);
        ImageView topLeftImage = new ImageView(context);
        FrameLayout.LayoutParams leftParams =
                new FrameLayout.LayoutParams(115, 115, Gravity.TOP | Gravity.START);
        leftParams.leftMargin = 46;
        leftParams.topMargin = 46;
        topLeftLayout.setLayoutParams(leftParams);
        topLeftImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        topLeftLayout.setBackgroundResource(R.drawable.circle_dw_gray1_op50);
        topLeftImage.setImageResource(R.drawable.ic_basic_arrow_down_dk_normal);
        topLeftLayout.addView(topLeftImage);
        //More button
        topRightLayout = new FrameLayout(context);
        ImageView topRightImage = new ImageView(context);
        FrameLayout.LayoutParams rightParams =
                new FrameLayout.LayoutParams(115, 115, Gravity.TOP | Gravity.END);
        rightParams.rightMargin = 46;
        rightParams.topMargin = 46;
        topRightLayout.setLayoutParams(rightParams);
        topRightImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        topRightLayout.setBackgroundResource(R.drawable.circle_dw_gray1_op50);
        topRightImage.setImageResource(R.drawable.ic_basic_more_dk_normal);
        topRightLayout.addView(topRightImage);

        mainLayout.addView(mapView);
        mainLayout.addView(topLeftLayout);
        mainLayout.addView(topRightLayout);

        // recyclerView is read at click time, not here, so it does not matter that it is created
        // only after this method returns.
        topLeftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
                setPanelState(PanelState.COLLAPSED);
            }
        });

        topRightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });

        return mainLayout;
    }
    //Shows the coordinates and resolves the address in the background
    private void loadAddress(TextView textView, Pin pin, LatLng latLng) {
        Logger2.trace();
        // The tag holds the pin whose address AddressLoadTask last wrote into this view. If it
        // equals currentPin the resolved text stays. Otherwise the raw coordinates are shown
        // first, e.g. "12.5, 45.25", and a new lookup thread starts. Each call with a different
        // pin starts its own thread.
        Object tag = textView.getTag();
        boolean sameTag = tag != null && tag.equals(currentPin);
        if (!sameTag) {
            textView.setText(String.format("%s, %s", latLng.latitude, latLng.longitude));
            new Thread(new AddressLoadTask(latLng , pin, textView)).start();
        }
    }
    //Delete comment
    private void showPinMoreDialog(PostComment comment) {
        // Reuses the pin menu layout for a comment, leaving only delete and cancel visible.
        Dialog dialog = new Dialog(getContext(), R.style.BottomDialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pin_more_circle, null);
        screenScaler.scale(view);
        dialog.setContentView(view);

        TextView editText = view.findViewById(R.id.txt_edit);
        TextView resendText = view.findViewById(R.id.txt_resend);
        TextView deleteText = view.findViewById(R.id.txt_delete);
        TextView cancelText = view.findViewById(R.id.txt_cancel);
        TextView shareText = view.findViewById(R.id.txt_share);

        editText.setVisibility(GONE);
        resendText.setVisibility(GONE);
        shareText.setVisibility(GONE);
        deleteText.setVisibility(VISIBLE);

        // Widens the dialog content to the full screen width so the bottom sheet spans the
        // display.
        ViewGroup.LayoutParams layoutParams =  view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();

        // Only the user's own comment gets a working delete. For other comments the entry is
        // greyed and has no click action, though the dialog still opens.
        if (comment.isOwn()) {
            deleteText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.trace();
                    dialog.dismiss();
                    if(listener !=null) {
                        listener.onDeleteComment(GroupPinSlidingUpPanel.this, currentPin, comment);
                    }
                }
            });
        } else {
            deleteText.setTextColor(getResources().getColor(R.color.dw_gray5));
        }
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();
                dialog.dismiss();
            }
        });
    }

    /**
     * mode picks the fade animation (true) or none (false) for this dismissal. The field is nulled
     * so showPopup builds a new window next time. With no popup the call does nothing.
     */
    private void dismissPopup(boolean mode) {
        if (popupWindow == null) {
            //No action performed when PopupWindow doesn't exist
            return;
        }
        popupWindow.setAnimationStyle(mode ? R.style.fade_in_fade_out_animation : 0);
        popupWindow.dismiss();
        popupWindow = null;
    }

    /**
     * Applies a filter change and reports whether the roster must be rebuilt. A new filter resets
     * the sort and swaps the spinner choices: filters 0 and 2 get the name sorts and start at
     * sortMode 2, and filter 1 gets the time sorts and starts at 0. Tapping "all" while on filter
     * 1 with sortMode 1 thus yields filterMode 0, sortMode 2 and true. The stored sort is
     * otherwise changed only by the spinner listener.
     */
    private boolean setCheckInFilter(int filterMode, int sortMode) {
        boolean updateList = false;
        if (this.filterMode != filterMode) {
            this.filterMode = filterMode;
            updateList = true;
            Integer arrayResId = null;
            switch (this.filterMode) {
                case 0:
                case 2:
                    this.sortMode = 2;
                    arrayResId = R.array.check_in_sort2;
                    break;
                case 1:
                    this.sortMode = 0;
                    arrayResId = R.array.check_in_sort1;
                    break;
            }
            if (arrayResId != null) {
                ArrayAdapter<CharSequence> sr = ArrayAdapter.createFromResource(getContext(), arrayResId, android.R.layout.simple_spinner_dropdown_item);
                sortSpinner.setAdapter(sr);
            }
        }
        if (this.sortMode != sortMode) {
            updateList = true;
        }
        return updateList;
    }

    /**
     * One listener serves the pin card buttons, the popup bar and the check-in filter buttons,
     * dispatching on the view id.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger2.trace();
            switch (v.getId()) {
                // updatePinDetails makes this icon visible only in its speed-camera branch, with
                // an error icon. Its click sends the error-report title string as the link, with
                // ignoreNavigation set to true.
                case R.id.img_favorite:
                    if (listener != null) {
                        listener.onLinkClick(GroupPinSlidingUpPanel.this, currentPin, getContext().getString(R.string.alert_quick_error_report_title), true);
                    }
                    break;
                case R.id.img_more:
                case R.id.iv_more:
                    showMoreMenu();
                    break;
                case R.id.iv_hide:
                    recyclerView.smoothScrollToPosition(0);
                    setPanelState(PanelState.COLLAPSED);
                    break;
                // Toggles the pin's first voice clip, which updatePinDetails stores in the button
                // tag. GroupFileManager is shared, so a clip that is preparing or playing, from
                // this button or the audio-guide one, is stopped instead of a new one starting.
                // Stopping resets the icon and the duration at once instead of waiting for a
                // callback.
                case R.id.img_voice_play: {
                    Audio next = (Audio) v.getTag(R.id.audio);
                    GroupFileManager mgr = GroupFileManager.getInstance();
                    if (mgr.isPreparing() || mgr.isPlaying()) {
                        mgr.stopPlaying();
                        voicePlayImage.setImageResource(R.drawable.btn_com_play_voice_black);
                        voiceDurationText.setText(DateFormatter.formatDuration(0L));
                    } else {
                        voicePlayImage.setImageResource(R.drawable.btn_com_paulse_black);
                        mgr.play(next.getSource(), playerListener);
                    }
                    break;
                }
                case R.id.img_audio_play:
                    // -1 means the pin carries no audio-guide data, so the click is ignored.
                    if (audioIndex <= -1) {
                        break;
                    }
                    switch (audioIndex) {
                        case 0:
                        case 1:
                            // Modes 0 and 1 play the attached file taken from the tag; a null tag
                            // means the guide has no attached audio.
                            Audio vdo = (Audio) v.getTag(R.id.audio);
                            if (vdo == null) {
                                break;
                            }
                            GroupFileManager mgr = GroupFileManager.getInstance();
                            if (mgr.isPreparing() || mgr.isPlaying()) {
                                mgr.stopPlaying();
                            } else {
                                mgr.play(vdo.getSource(), audioButtonListener);
                                audioPlayImage.setImageResource(R.drawable.btn_square_media_stop_normal);
                                break;
                            }
                            // Reached only after a stop, because the start path breaks early once
                            // it has shown the stop icon.
                            audioPlayImage.setImageResource(R.drawable.btn_square_media_play_normal);
                            break;
                        case 2:
                            // Mode 2 toggles speech of audioPath through AudioController between
                            // speak and stop; nothing happens when there is no text.
                            if (!audioController.isSpeaking()) {
                                if (audioPath == null) {
                                    break;
                                }
                                audioController.speak(AudioController.AudioType.NORMAL, audioPath, audioIndex);
                                audioPlayImage.setImageResource(R.drawable.btn_square_media_stop_normal);
                                break;
                            }
                            audioController.stop();
                            audioPlayImage.setImageResource(R.drawable.btn_square_media_play_normal);
                            break;
                    }
                    break;
                case R.id.rl_pin_address:
                case R.id.img_direction2:
                    // Both the address row and the direction icon start navigation from the last
                    // known device location to the pin. Without a location fix a toast is shown.
                    // When no supported map app is installed, a second toast is shown.
                    Location location = LocationTracker.getInstance().getLastLocation();
                    LatLng dest = currentPin.getPosition();
                    if (location == null) {
                        ToastHelper.makeText(getContext(), "無法取得當前位置", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    LatLng current = new LatLng(location.getLatitude(), location.getLongitude());
                    if (!showNavigationChooser(current, dest)) {
                        ToastHelper.makeText(getContext(), "此裝置未偵測到具有導航功能的地圖", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.fl_check_in:
                    checkIn(currentPin);
                    break;
                case R.id.rl_check_in_members:
                    if (listener != null) {
                        listener.onCheckInMembersClick(currentPin);
                    }
                    break;
                // Each filter button rebuilds the roster only when setCheckInFilter reports a
                // change, so tapping the active filter does nothing.
                case R.id.tv_check_in:
                    if (!setCheckInFilter(1, sortMode)) {
                        break;
                    }
                    refreshCheckInList();
                    break;
                case R.id.tv_no_check_in:
                    if (!setCheckInFilter(2, sortMode)) {
                        break;
                    }
                    refreshCheckInList();
                    break;
                case R.id.tv_all:
                    if (!setCheckInFilter(0, sortMode)) {
                        break;
                    }
                    refreshCheckInList();
                    break;
            }
        }
    };

    /**
     * Keeps the voice button and its duration text in step with GroupFileManager. The icon shows
     * pause while playing and play otherwise, and every end state (stop, completion, error) resets
     * the duration to zero.
     */
    private VoicePlayerListener playerListener = new VoicePlayerListener() {
        @Override
        public void onPlayStart(GroupFileManager mgr) {
            Logger2.trace();
            voicePlayImage.setImageResource(R.drawable.btn_com_paulse_black);
        }
        @Override
        public void onPlayStop(GroupFileManager mgr) {
            Logger2.trace();
            voicePlayImage.setImageResource(R.drawable.btn_com_play_voice_black);
            voiceDurationText.setText(DateFormatter.formatDuration(0L));
        }
        @Override
        public void onPlayComplete(GroupFileManager mgr) {
            Logger2.trace();
            voicePlayImage.setImageResource(R.drawable.btn_com_play_voice_black);
            voiceDurationText.setText(DateFormatter.formatDuration(0L));
        }
        @Override
        public void onPlayError(GroupFileManager mgr) {
            Logger2.trace();
            voicePlayImage.setImageResource(R.drawable.btn_com_play_voice_black);
            voiceDurationText.setText(DateFormatter.formatDuration(0L));
        }
        @Override
        public void onPlayProgress(int time) {
            Logger2.trace();
            voiceDurationText.setText(DateFormatter.formatDuration(time));
        }
    };

    /**
     * The same mirroring for the audio-guide button. It has no duration display, so progress
     * updates are ignored.
     */
    private VoicePlayerListener audioButtonListener = new VoicePlayerListener() {

        @Override
        public void onPlayStart(GroupFileManager mgr) {
            Logger2.trace();
            audioPlayImage.setImageResource(R.drawable.btn_square_media_stop_normal);
        }

        @Override
        public void onPlayStop(GroupFileManager mgr) {
            Logger2.trace();
            audioPlayImage.setImageResource(R.drawable.btn_square_media_play_normal);
        }

        @Override
        public void onPlayComplete(GroupFileManager mgr) {
            Logger2.trace();
            audioPlayImage.setImageResource(R.drawable.btn_square_media_play_normal);
        }

        @Override
        public void onPlayError(GroupFileManager mgr) {
            Logger2.trace();
            audioPlayImage.setImageResource(R.drawable.btn_square_media_play_normal);
        }

        @Override
        public void onPlayProgress(int time) {

        }
    };

    /**
     * Panel state changes drive cleanup. Each resting visible state clears the saved-scroll flag
     * and re-applies button visibility. HIDDEN also scrolls the list to the top, stops file
     * playback, detaches the AudioController listener and stops speech, so nothing keeps playing
     * behind a hidden panel. DRAGGING and other states are ignored.
     */
    private PanelSlideListener panelSlideListener = new PanelSlideListener() {
        @Override
        public void onPanelSlide(View view, float slideOffset) {
        }

        @Override
        public void onPanelStateChanged(View view, PanelState previousState, PanelState newState) {
            switch (newState) {
                case EXPANDED:
                case ANCHORED:
                case COLLAPSED:
                    needSaveScroll = false;
                    updatePanelVisibility();
                    break;
                case HIDDEN:
                    needSaveScroll = false;
                    recyclerView.scrollToPosition(0);
                    GroupFileManager.getInstance().stopPlaying();
                    audioController.setListener(null);
                    if (audioController.isSpeaking()) {
                        audioController.stop();
                    }
                    break;
            }
        }
    };

    /**
     * Main-looper ticker for the check-in countdown. what 0 counts down to the start time and what
     * 1 to the end time. Each message redraws the summary and queues the next one a second later
     * with the same target. It stops once the target is reached, or on removeMessages.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message newMsg;
            long time;
            long diff;
            int totalSecond;
            String clock;
            // The target time travels in msg.obj. Once it has passed, the chain ends and
            // updateTimer re-evaluates the pin, which can move on to the next phase, for instance
            // from the start countdown to the end countdown.
            if ((long) msg.obj <= System.currentTimeMillis()) {
                timerStopped = true;
                updateTimer(currentPin);
                return;
            }
            switch (msg.what) {
                case 0:
                    // Splits the time left into hours, minutes and seconds. With 3,725,000 ms
                    // left: 3725 s, hour 1, minute 2, second 5, shown as 01:02:05 inside the
                    // not-yet-started text.
                    time = (long) msg.obj;
                    diff = time - System.currentTimeMillis();
                    totalSecond = (int) diff / 1000;
                    int hour = totalSecond / 3600;
                    int minute = (totalSecond - hour * 3600) / 60;
                    int second = totalSecond - hour * 3600 - minute * 60;
                    clock = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
                    summaryText.setText(getContext()
                            .getString(R.string.point_checkin_card_duration_not_yet_countdown)
                            .replace("${NUM}", clock));
                    // A new message with the same what and target is queued one second later; that
                    // is what keeps the display ticking.
                    newMsg = new Message();
                    newMsg.what = msg.what;
                    newMsg.obj = time;
                    sendMessageDelayed(newMsg, 1000L);
                    break;
                case 1:
                    // Same arithmetic, counting down to the end time inside the remaining-time
                    // text.
                    time = (long) msg.obj;
                    diff = time - System.currentTimeMillis();
                    totalSecond = (int) diff / 1000;
                    int hour1 = totalSecond / 3600;
                    int minute1 = (totalSecond - hour1 * 3600) / 60;
                    int second1 = totalSecond - hour1 * 3600 - minute1 * 60;
                    clock = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour1, minute1, second1);
                    summaryText.setText(getContext()
                            .getString(R.string.point_checkin_card_duration_remaining_countdown)
                            .replace("${NUM}", clock));
                    newMsg = new Message();
                    newMsg.what = msg.what;
                    newMsg.obj = time;
                    sendMessageDelayed(newMsg, 1000L);
                    break;
            }
        }
    };

    /**
     * Maps the spinner position to a sort mode. Under filters 0 and 2 the spinner lists the name
     * sorts, so position 0 means ascending (2) and 1 descending (3). Under filter 1 the position
     * is used directly (0 newest, 1 oldest). The roster is rebuilt after every selection.
     */
    private AdapterView.OnItemSelectedListener sortSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (filterMode) {
                case 0:
                case 2:
                    if (position == 0) {
                        sortMode = 2;
                    } else if (position == 1) {
                        sortMode = 3;
                    }
                    break;
                case 1:
                    sortMode = position;
                    break;
            }
            refreshCheckInList();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * The roster's more row opens the full member list with the current counts; the saved-scroll
     * flag keeps the list position for the return.
     */
    private CheckInListAdapter.CheckInRefreshListener refreshListener = new CheckInListAdapter.CheckInRefreshListener() {
        @Override
        public void onMoreClick() {
            needSaveScroll = true;
            int[] groups = GroupViewFactory.countCheckIns(currentMembers, currentPin);
            CheckInListUtils.openMembers(checkInItems, groups, false);
        }
    };

    /**
     * Mirrors speech playback on the audio-guide button. The null checks cover callbacks that
     * arrive while the views are unbound, as in edit mode where bindPinViews never runs.
     */
    private AudioController.PlaybackListener playbackListener = new AudioController.PlaybackListener() {
        @Override
        public void onPrepared(int position) {

        }

        @Override
        public void onStarted(int position) {
            if (audioPlayImage != null) {
                audioPlayImage.setImageResource(R.drawable.btn_square_media_stop_normal);
            }
        }

        @Override
        public void onStopped(int position) {
            if (audioPlayImage != null) {
                audioPlayImage.setImageResource(R.drawable.btn_square_media_play_normal);
            }
        }

        @Override
        public void onFailed(int position) {

        }
    };

    /**
     * Tracks how far the list has moved and shows or hides the top popup bar from the title's
     * position in the window.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A window location of exactly (0, 0), or a top more than one title height above the
            // window top, both count as the title being out of view; otherwise the popup fades
            // out.
            scrollOffset += dy;
            int[] AuLoc = new int[2];
            titleText.getLocationInWindow(AuLoc);
            if ((AuLoc[0] == 0 && AuLoc[1] == 0) || AuLoc[1] < -titleText.getHeight()) {
                //Show the popup action bar once the title has scrolled out of view
                isPanelHidden = true;
                showPopup(true);
            } else {
                isPanelHidden = false;
                dismissPopup(true);
            }
        }
    };

    /**
     * Offers each installed navigation app among three fixed package names, plus a cancel entry,
     * in a dialog. The dialog is shown even when only cancel is listed. The result is true only
     * when at least one app was found, and the caller shows a toast otherwise. Picking an app sets
     * needSaveScroll and opens a route from current to dest in it.
     */
    private boolean showNavigationChooser(final LatLng current, final LatLng dest) {
        Logger2.trace();
        final List<String> mapProviders = new ArrayList<>();
        if (isAppInstalled("com.google.android.apps.maps")) {
            mapProviders.add("谷歌地图");
        }
        if (isAppInstalled("com.baidu.BaiduMap")) {
            mapProviders.add("百度地图");
        }
        if (isAppInstalled("com.autonavi.minimap")) {
            mapProviders.add("高德地图");
        }
        mapProviders.add(getContext().getString(R.string.confirm_cancel));
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        adb.setItems(mapProviders.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Uri uri;
                final Intent intent;
                // Entries are matched by their display text, so the labels added above and the
                // ones compared here must stay identical.
                if (mapProviders.get(which).equals("谷歌地图")) {
                    needSaveScroll = true;
                    // Builds a web directions URL and targets the maps app's activity by class
                    // name. From (12.5, 45.25) to (12.6, 45.3) it carries
                    // saddr=12.5,45.25&daddr=12.6,45.3.
                    String s = "saddr=" + current.latitude + "," + current.longitude;
                    String e = "daddr=" + dest.latitude + "," + dest.longitude;
                    uri = Uri.parse("http://maps.google.com/maps?" + s + "&" + e);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    getContext().startActivity(intent);
                } else if (mapProviders.get(which).equals("百度地图")) {
                    needSaveScroll = true;
                    Intent intent3 = new Intent();
                    // Walking directions through the app's own URI scheme, with origin and
                    // destination as latitude,longitude pairs.
                    intent3.setData(Uri.parse("baidumap://map/direction?region=beijing&origin=" + current.latitude + ","
                            + current.longitude + "&destination=" + dest.latitude + "," + dest.longitude + "&mode=walking"));
                    getContext().startActivity(intent3);
                } else if (mapProviders.get(which).equals("高德地图")) {
                    needSaveScroll = true;
                    Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_VIEW);
                    intent2.addCategory(Intent.CATEGORY_DEFAULT);
                    // Route planning through the app's own URI scheme, with start and destination
                    // latitude and longitude as separate parameters.
                    intent2.setData(Uri.parse("amapuri://route/plan/?slat=" + current.latitude + "&slon="
                            + current.longitude + "&dlat=" + dest.latitude + "&dlon=" + dest.longitude + "&dev=0&t=3"));
                    getContext().startActivity(intent2);
                }
            }
        });
        adb.show();
        return mapProviders.size() > 1;
    }

    /**
     * Scans every installed application for an exact package-name match; a null or empty name
     * returns false without querying.
     */
    private boolean isAppInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        List<ApplicationInfo> info = getContext().getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo ai : info) {
            if (packageName.equals(ai.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds the check-in roster card from its pre-inflated layout and sets its design size to 1022
     * by 1125 with a 29 top margin. It wires the filter buttons, the sort spinner and the more-row
     * callback. The spinner starts with the time sorts to match the initial filter 1.
     * rebuildCheckInList later recomputes the card's height.
     */
    private void bindCheckInViews(View view) {
        checkInListLayout = view.findViewById(R.id.crl_check_in_layout);
        checkInCountText = view.findViewById(R.id.tv_check_in_count);
        noCheckInCountText = view.findViewById(R.id.tv_no_check_in_count);
        checkInButton = view.findViewById(R.id.tv_check_in);
        noCheckInButton = view.findViewById(R.id.tv_no_check_in);
        allButton = view.findViewById(R.id.tv_all);
        sortSpinner = view.findViewById(R.id.sp_sort);
        checkInRecycler = view.findViewById(R.id.rv_check_in);

        checkInListLayout.setRoundRectCrop(0, 0, 1, 1, 0.028f, 0.028f, Path.Direction.CW);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) checkInListLayout.getLayoutParams();
        params.width = 1022;
        params.height = 1125;
        params.topMargin = 29;
        checkInListLayout.setLayoutParams(params);

        checkInRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        checkInAdapter = new CheckInListAdapter(filteredCheckInItems);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.check_in_sort1, android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(adapter);
        checkInRecycler.setAdapter(checkInAdapter);

        // 顯示目前的打卡數目
        refreshCheckInList();

        checkInButton.setOnClickListener(clickListener);
        noCheckInButton.setOnClickListener(clickListener);
        allButton.setOnClickListener(clickListener);
        sortSpinner.setOnItemSelectedListener(sortSelectedListener);
        checkInAdapter.setRefreshListener(refreshListener);

        screenScaler.scale(view);
    }

    /**
     * Shows a full-width, non-focusable action bar at the top of contentLayout with the pin title
     * and the more and hide buttons. It returns at once if a popup is already showing, so repeated
     * scroll events do not stack windows. mode picks the fade animation.
     */
    private void showPopup(boolean mode) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.adapter_popup_post_actionbar_item, null);
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
        popupWindow.setAnimationStyle(mode ? R.style.fade_in_fade_out_animation :0);
        popupWindow.showAtLocation(contentLayout, Gravity.TOP, 0, 0);
        popupWindow.setOutsideTouchable(true);
        TextView titleText = view.findViewById(R.id.tv_title);
        titleText.setText(currentPin.getTitle());
        view.findViewById(R.id.iv_more).setOnClickListener(clickListener);
        view.findViewById(R.id.iv_hide).setOnClickListener(clickListener);
        screenScaler.scale(view);
    }

    /**
     * Looks up every pin card view once, wires the clicks to the shared listener and hides the
     * interactive controls in preview mode. The second more icon and the check-in button start
     * hidden, and updateCheckInState later shows the button for check-in pins.
     */
    private void bindPinViews(View view) {
        //Pin title
        titleText = view.findViewById(R.id.txt_pin_title);
        //Pin distance
        distanceText = view.findViewById(R.id.txt_pin_distance);
        //Summary
        summaryText = view.findViewById(R.id.txt_pin_summary);
        specialInfoText = view.findViewById(R.id.txt_pin_special_info);
        specialInfoText2 = view.findViewById(R.id.txt_pin_special_info2);
        //Emoji
        emojiText = view.findViewById(R.id.txt_pin_emoji);
        ImageView emojiBgImage = view.findViewById(R.id.img_pin_emoji_bg);
        favoriteImage = view.findViewById(R.id.img_favorite);
        //More button
        moreImage = view.findViewById(R.id.img_more);
        more2Image = view.findViewById(R.id.img_more2);
        more2Image.setVisibility(GONE);
        //Voice play
        voicePlayImage = view.findViewById(R.id.img_voice_play);
        //Direction
        direction2Image = view.findViewById(R.id.img_direction2);
        //Audio guide audio play
        audioPlayImage = view.findViewById(R.id.img_audio_play);
        //Pin description
        descriptionText = view.findViewById(R.id.etv_pin_description);
        //Creation time
        timeText = view.findViewById(R.id.txt_pin_time);
        //Audio duration
        voiceDurationText = view.findViewById(R.id.txt_voice_duration);
        //Member profile picture
        memberAvatar = view.findViewById(R.id.img_member_avatar);
        //Pin cover
        pinCover = view.findViewById(R.id.img_pin_cover);
        //Address
        addressLayout = view.findViewById(R.id.rl_pin_address);
        checkInMembersLayout = view.findViewById(R.id.rl_check_in_members);
        addressText = view.findViewById(R.id.txt_pin_address);
        speedLimitText = view.findViewById(R.id.txt_speed_cam_limit);
        ownerNameText = view.findViewById(R.id.txt_pin_owner_name);
        //Check-in button text
        checkInText = view.findViewById(R.id.txt_check_in);
        //Pin emoji
        pinEmojiLayout = view.findViewById(R.id.fl_pin_emoji);
        speedCamLayout = view.findViewById(R.id.fl_pin_speed_cam);
        checkInLayout = view.findViewById(R.id.fl_check_in);
        checkInLayout.setVisibility(GONE);
        //Check-in progress
        checkInProgress = view.findViewById(R.id.pb_check_in);
        //Condensed area
        collapseCropLayout = view.findViewById(R.id.crl_collapse_view);

        collapseCropLayout.setRoundRectCrop(0, 0, 1, 1, 0.028f, 0.046f, Path.Direction.CW);
        //Clicking the collapsed area acts as a click on the content layout
        collapseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contentLayout.callOnClick();
            }
        });

        memberAvatar.setCircleCrop(0.5f, 0.5f, 0.5f, Path.Direction.CW);

        pinCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pinCover.setRoundRectCrop(0, 0, 1, 1, 0.1f, 0.1f, Path.Direction.CW);

        favoriteImage.setOnClickListener(clickListener);
        voicePlayImage.setOnClickListener(clickListener);

        direction2Image.setOnClickListener(clickListener);
        audioPlayImage.setOnClickListener(clickListener);
        addressLayout.setOnClickListener(clickListener);
        checkInMembersLayout.setOnClickListener(clickListener);
        moreImage.setOnClickListener(clickListener);
        more2Image.setOnClickListener(clickListener);
        checkInLayout.setOnClickListener(clickListener);

        //Hide interactive controls in preview mode
        if (isPreviewMode()) {
            checkInMembersLayout.setVisibility(GONE);
            favoriteImage.setVisibility(GONE);
            direction2Image.setVisibility(GONE);
            addressLayout.setVisibility(GONE);
            more2Image.setVisibility(GONE);
            checkInLayout.setVisibility(GONE);
        }

        screenScaler.scale(view);
    }
    //Manual check-in
    private void checkIn(final Pin pin) {
        Logger2.trace();
        if (pin == null || userMember == null) {
            return;
        }
        // The order of the checks decides the toast. An existing check-in takes precedence over
        // being outside the period, which takes precedence over being out of range. The request
        // goes out only when all three pass.
        boolean haveValidLocation = GroupViewFactory.isInRange(pin);
        boolean inLimitPeriod = GroupViewFactory.isInPeriod(pin);
        if (GroupViewFactory.hasCheckedIn(pin, userMember.getId())) {
            String s = getContext().getString(R.string.title_checked_in);
            ToastHelper.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
        } else if (!inLimitPeriod) {
            String s = getContext().getString(R.string.point_checkin_card_not_in_period);
            ToastHelper.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
        } else if (!haveValidLocation) {
            String s = getContext().getString(R.string.point_checkin_card_not_in_range);
            ToastHelper.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
        } else {
            // The progress state is set before the connectivity check, and every outcome,
            // including no network, calls clearCheckingIn so the button is enabled again.
            setCheckingIn();
            ConnectionReceiver.checkConnection(getContext(), new ConnectionReceiver.ConnectionCallback() {
                @Override
                public void onResult(boolean isConnected) {
                    if (isConnected) {
                        // Manual check-ins are sent with the status built from the first check-in
                        // type.
                        String status = PinCard.buildStatus(PinCard.CHECK_IN_TYPES[0]);
                        GroupSync.checkIn(pin, status, new ItemCallback<Pin, PostComment>() {
                            @Override
                            public void onResult(ApiError error, Pin data, PostComment comment) {
                                Logger2.trace();
                                clearCheckingIn();
                                if (error == null) {
                                    String s = getContext().getString(R.string.msg_manual_check_in_success);
                                    ToastHelper.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
                                    // Only a successful check-in is reported to the host.
                                    if (listener != null) {
                                        listener.onCheckIn(data, comment);
                                    }
                                } else {
                                    String s = getContext().getString(R.string.msg_check_in_failed);
                                    ToastHelper.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
                                }
                                // The views are redrawn from the returned pin on success and on
                                // failure alike.
                                updatePinDetails(data, currentMembers);
                                updateMembers(data, currentMembers);
                                updateCheckInState(data);
                            }
                        });
                    } else {
                        String s = getContext().getString(R.string.msg_no_network);
                        ToastHelper.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
                        clearCheckingIn();
                    }
                }
            });
        }
    }

    /**
     * Centres the camera on the pin at zoom 16 and replaces any earlier marker with one drawn from
     * a view. Speed cameras get a badge with the limit, or "??" when the pin is no SpeedCamPin.
     * Check-in pins get an icon, and others their emoji in an oval. It returns early before the
     * map is ready or without a position. initMap draws currentPin once the map arrives.
     */
    private void drawPinMarker(Pin pin) {
        if (pin == null || mapController == null) {
            return;
        }
        LatLng position = pin.getPosition();
        if (position == null) {
            return;
        }
        CameraPosition.CameraPositionBuilder cameraPositionBuilder = new CameraPosition.CameraPositionBuilder();
        cameraPositionBuilder.setTarget(position);
        cameraPositionBuilder.setZoom(16);
        CameraPosition cameraPosition = cameraPositionBuilder.build();
        mapController.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        FrameLayout layout = new FrameLayout(getContext());
        switch (pin.getPinType()) {
            case SPEED_CAM:
                String speed = pin instanceof SpeedCamPin ? String.valueOf(((SpeedCamPin) pin).getSpeedLimit()) : "??";
                layout.setLayoutParams(new ViewGroup.LayoutParams(141, 141));
                layout.setBackgroundResource(R.drawable.oval_normal);
                TextView speedText = new TextView(getContext());
                FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(130, 130, Gravity.CENTER_HORIZONTAL);
                speedText.setLayoutParams(lp1);
                speedText.setBackgroundResource(R.drawable.icon_speed_limit_s);
                speedText.setGravity(Gravity.CENTER);
                speedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34.56f);
                speedText.setText(speed);
                layout.addView(speedText);
                break;
            case CHECK_IN:
                layout.setLayoutParams(new ViewGroup.LayoutParams(141, 141));
                layout.setBackgroundResource(R.drawable.oval_normal);
                ImageView imageView3 = new ImageView(getContext());
                FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(130, 130, Gravity.CENTER_HORIZONTAL);
                imageView3.setLayoutParams(lp3);
                imageView3.setImageResource(R.drawable.icon_img_auto_checkin_1);
                layout.addView(imageView3);
                break;
            default:
                TextView initialText = new TextView(getContext());
                initialText.setLayoutParams(new ViewGroup.LayoutParams(130, 130));
                initialText.setGravity(Gravity.CENTER);
                initialText.setText(pin.getEmoji());
                initialText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.dw_title2));
                initialText.setBackgroundResource(R.drawable.oval_normal);
                layout.addView(initialText);
                break;
        }
        screenScaler.scale(layout);
        // clear removes all markers first, so the map shows only the current pin.
        mapController.clear();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.setIcon(BitmapDescriptorFactory.fromView(layout));
        // The anchor (0.5, 1) puts the bottom centre of the marker view on the coordinate.
        markerOptions.setAnchor(0.5f, 1f);
        markerOptions.setPosition(position);
        mapController.addMarker(markerOptions);
    }

    /**
     * Collapsed: the inline more icon shows and the map overlay buttons hide. Anchored and
     * expanded: the inline icon turns INVISIBLE, keeping its space, and the overlay buttons show.
     * Collapsed and anchored also dismiss the top popup, while expanded leaves it to the scroll
     * listener. Other states change nothing.
     */
    private void updatePanelVisibility() {
        if (getPanelState() == PanelState.COLLAPSED) {
            isPanelHidden = false;
            dismissPopup(true);
            moreImage.setVisibility(VISIBLE);
            topLeftLayout.setVisibility(GONE);
            topRightLayout.setVisibility(GONE);
            return;
        } else if (getPanelState() == PanelState.ANCHORED) {
            isPanelHidden = false;
            dismissPopup(true);
        } else if (getPanelState() != PanelState.EXPANDED) {
            //No action is performed in the other states
            return;
        }

        moreImage.setVisibility(INVISIBLE);
        topLeftLayout.setVisibility(VISIBLE);
        topRightLayout.setVisibility(VISIBLE);
    }

    /**
     * Writes the checked-in and not-checked-in counts from countCheckIns into the roster header.
     * The active filter's button gets the pressed style and white text, the other two the plain
     * style.
     */
    private void updateCheckInCounts() {
        int[] groups = GroupViewFactory.countCheckIns(currentMembers, currentPin);
        String checkedInText = getContext().getString(R.string.title_checked_in_number);
        String noCheckInText = "．" + getContext().getString(R.string.title_no_check_in_number);
        checkInCountText.setText(checkedInText.replace("${NUM}", String.valueOf(groups[0])));
        noCheckInCountText.setText(noCheckInText.replace("${NUM}", String.valueOf(groups[1])));

        switch (filterMode) {
            case 0:
                checkInButton.setBackgroundResource(R.drawable.filter_shape_border);
                checkInButton.setTextColor(getContext().getResources().getColor(R.color.dw_primary));
                noCheckInButton.setBackgroundResource(R.drawable.filter_shape_border);
                noCheckInButton.setTextColor(getContext().getResources().getColor(R.color.dw_primary));
                allButton.setBackgroundResource(R.drawable.filter_shape_border_pressed);
                allButton.setTextColor(getContext().getResources().getColor(R.color.dw_white));
                break;
            case 1:
                checkInButton.setBackgroundResource(R.drawable.filter_shape_border_pressed);
                checkInButton.setTextColor(getContext().getResources().getColor(R.color.dw_white));
                noCheckInButton.setBackgroundResource(R.drawable.filter_shape_border);
                noCheckInButton.setTextColor(getContext().getResources().getColor(R.color.dw_primary));
                allButton.setBackgroundResource(R.drawable.filter_shape_border);
                allButton.setTextColor(getContext().getResources().getColor(R.color.dw_primary));
                break;
            case 2:
                checkInButton.setBackgroundResource(R.drawable.filter_shape_border);
                checkInButton.setTextColor(getContext().getResources().getColor(R.color.dw_primary));
                noCheckInButton.setBackgroundResource(R.drawable.filter_shape_border_pressed);
                noCheckInButton.setTextColor(getContext().getResources().getColor(R.color.dw_white));
                allButton.setBackgroundResource(R.drawable.filter_shape_border);
                allButton.setTextColor(getContext().getResources().getColor(R.color.dw_primary));
                break;
        }
    }

    /**
     * Fills filteredCheckInItems from checkInItems according to the filter, caps and sorts it,
     * appends a trailing special row when needed and resizes the card to fit.
     */
    private void rebuildCheckInList() {
        boolean hasArtificialPadding = false;
        filteredCheckInItems.clear();
        // At most 6 members are listed
        switch (filterMode) {
            case 0:
                // The cap keeps the first six matches in checkInItems order; a seventh match stops
                // the loop and flags that a more row is needed.
                for (CheckInItem item : checkInItems) {
                    if (filteredCheckInItems.size() == 6) {
                        hasArtificialPadding = true;
                        break;
                    }
                    filteredCheckInItems.add(item);
                }
                break;
            case 1:
                for (CheckInItem item : checkInItems) {
                    // Filter 1 keeps items whose status is 1 or 2; filter 2 keeps status 0.
                    if (item.status != 1 && item.status != 2) {
                        continue;
                    }
                    if (filteredCheckInItems.size() == 6) {
                        hasArtificialPadding = true;
                        break;
                    }
                    filteredCheckInItems.add(item);
                }
                break;
            case 2:
                for (CheckInItem item : checkInItems) {
                    if (item.status != 0) {
                        continue;
                    }
                    if (filteredCheckInItems.size() == 6) {
                        hasArtificialPadding = true;
                        break;
                    }
                    filteredCheckInItems.add(item);
                }
                break;
        }
        // Sorting reorders only the six or fewer kept rows, and it runs before any special row is
        // appended. That row therefore stays last, and its null name never reaches the name
        // comparison.
        Collections.sort(filteredCheckInItems, new Comparator<CheckInItem>() {
            @Override
            public int compare(CheckInItem o1, CheckInItem o2) {
                if (sortMode == 0) {
                    return Long.compare(o2.time, o1.time);
                } else if (sortMode == 1) {
                    return Long.compare(o1.time, o2.time);
                } else if (sortMode == 2) {
                    return o1.name.compareTo(o2.name);
                } else if (sortMode == 3) {
                    return o2.name.compareTo(o1.name);
                }
                return Long.compare(o2.time, o1.time);
            }
        });
        int realItemCount;
        // An empty checked-in filter shows a single placeholder row, but the card is sized as if
        // it held five rows. Otherwise the optional more row is appended and counted.
        if (filterMode == 1 && filteredCheckInItems.size() == 0) {
            realItemCount = 5;
            filteredCheckInItems.add(new CheckInItem(2, null, null, 0L, 0));
        } else {
            if (hasArtificialPadding) {
                filteredCheckInItems.add(new CheckInItem(1, null, null, 0L, 0));
            }
            realItemCount = filteredCheckInItems.size();
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) checkInListLayout.getLayoutParams();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // The card height is (rows × 182 + 400) design units times the shorter screen side over
        // 1080. On a 720 by 1280 screen with 7 rows, scale is 0.667 and the height is (1274 + 400)
        // × 0.667 = 1116. The top margin becomes 19.
        double scale = (width < height ? (double) width : height) / 1080.0;
        int originalWidth = params.width;
        int newHeight = params.height = (int) ((realItemCount * 182 + 400) * scale);
        params.topMargin = (int) (scale * 29.0);
        checkInListLayout.setLayoutParams(params);
        checkInListLayout.setRoundRectCrop(0, 0, 1,1,
                14.4f / originalWidth, 14.4f / newHeight, Path.Direction.CW);
    }

    /**
     * Redraws everything from currentPin and currentMembers. It then re-measures the collapse
     * area, because new content can change its height, and applies that height to the collapsed
     * panel.
     */
    private void refreshPin() {
        updatePin(currentPin, currentMembers);
        updateMembers(currentPin, currentMembers);
        updateCheckInState(currentPin);
        collapseView.measure(0, 0);
        setPanelHeight(collapseView.getMeasuredHeight());
    }
    //Bottom menu with edit, delete and share actions
    private void showMoreMenu() {
        Dialog dialog = new Dialog(getContext(), R.style.BottomDialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pin_more_circle, null);
        screenScaler.scale(view);
        dialog.setContentView(view);

        TextView editText = view.findViewById(R.id.txt_edit);
        TextView resendText = view.findViewById(R.id.txt_resend);
        TextView deleteText = view.findViewById(R.id.txt_delete);
        TextView cancelText = view.findViewById(R.id.txt_cancel);
        TextView shareText = view.findViewById(R.id.txt_share);

        editText.setVisibility(VISIBLE);
        resendText.setVisibility(GONE);
        deleteText.setVisibility(VISIBLE);
        ViewGroup.LayoutParams layoutParams =  view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();

        // Owners, administrators and the pin's author get working edit and delete entries;
        // everyone else sees them greyed with no click action.
        GroupRole role = group.getRole();
        boolean authorized = (role == GroupRole.OWNER || role == GroupRole.ADMINISTRATOR || currentPin.isOwn());
        if (authorized) {
            editText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.trace();
                    needSaveScroll = true;
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onEdit(GroupPinSlidingUpPanel.this, currentPin);
                    }
                }
            });
            deleteText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.trace();
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onDelete(GroupPinSlidingUpPanel.this, currentPin);
                    }
                }
            });
        } else {
            deleteText.setTextColor(getResources().getColor(R.color.dw_gray5));
            editText.setTextColor(getResources().getColor(R.color.dw_gray5));
        }

        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();
                dialog.dismiss();
            }
        });
        // Share is greyed and inert only when the pin has a share link and the group is secret.
        // Otherwise it is shown and calls the host before the dialog closes.
        if (currentPin.getShareLink() != null && group.getType() == GroupType.SECRET) {
            shareText.setTextColor(getResources().getColor(R.color.dw_gray5));
        } else {
            shareText.setVisibility(VISIBLE);
            shareText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.trace();
                    if (listener != null) {
                        listener.onShare(GroupPinSlidingUpPanel.this, currentPin);
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Both toggles redraw the check-in button for currentPin right away.
     */
    private void setCheckingIn() {
        isCheckingIn = true;
        updateCheckInState(currentPin);
    }

    private void clearCheckingIn() {
        isCheckingIn = false;
        updateCheckInState(currentPin);
    }

    /**
     * Passes the host's saved state to the map view and waits for its controller. Until the
     * controller arrives drawPinMarker does nothing, so the current pin is drawn here once the map
     * is ready, with zoom controls, compass and toolbar turned off.
     */
    public void initMap(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapController controller) {
                mapController = controller;
                MapUiSettings settings = controller.getUiSettings();
                settings.setZoomControlsEnabled(false);
                settings.setCompassEnabled(false);
                settings.setMapToolbarEnabled(false);
                drawPinMarker(currentPin);
            }
        });
    }
    //Updates the check-in period text and its countdown
    public void updateTimer(Pin pin) {
        // Only check-in pins have a schedule; any other pin leaves the summary as it is. Start and
        // end are parsed as yyyy-MM-dd HH:mm:ss, and an empty string means that bound is absent.
        if (pin.getPinType() == PinType.CHECK_IN && pin instanceof CheckInPin) {
            CheckInPin checkInPin = (CheckInPin) pin;
            if (checkInPin.getStartTime().length() > 0 || checkInPin.getEndTime().length() > 0) {
                Date startDate = null;
                if (checkInPin.getStartTime().length() > 0) {
                    startDate = DateFormatter.parse(
                            checkInPin.getStartTime(), "yyyy-MM-dd HH:mm:ss");
                }
                Date endDate = null;
                if (checkInPin.getEndTime().length() > 0) {
                    endDate = DateFormatter.parse(
                            checkInPin.getEndTime(), "yyyy-MM-dd HH:mm:ss");
                }
                // Before the start: with at least one whole day left the text shows the day count,
                // so 3.5 days shows 3. With less than a day left, a what-0 countdown chain starts,
                // but only when none is running, after dropping any pending what-0 message.
                if (startDate != null && startDate.getTime() > System.currentTimeMillis()) {
                    int day = (int) ((startDate.getTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));
                    if (day > 0) {
                        summaryText.setText(summaryText.getContext()
                                .getString(R.string.point_checkin_card_duration_not_yet)
                                .replace("${DAY}", String.valueOf(day)));
                    } else {
                        if (!timerStopped) {
                            return;
                        }
                        if (timerHandler.hasMessages(0)) {
                            timerHandler.removeMessages(0);
                        }
                        timerStopped = false;
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = startDate.getTime();
                        timerHandler.sendMessage(msg);
                    }
                } else if (endDate != null && endDate.getTime() < System.currentTimeMillis()) {
                    // After the end, a running end countdown is cancelled and the ended text is
                    // shown.
                    if (timerHandler.hasMessages(1)) {
                        timerHandler.removeMessages(1);
                        timerStopped = true;
                    }
                    summaryText.setText(R.string.point_checkin_card_duration_end);
                } else if (startDate == null || endDate != null) {
                    if (timerHandler.hasMessages(0)) {
                        timerHandler.removeMessages(0);
                        timerStopped = true;
                    }
                    if (endDate == null) {
                        endDate = new Date();
                    }
                    int day = (int) ((endDate.getTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));
                    if (day > 0) {
                        summaryText.setText(summaryText.getContext()
                                .getString(R.string.point_checkin_card_duration_remaining)
                                .replace("${DAY}", String.valueOf(day)));
                    } else {
                        if (!timerStopped) {
                            return;
                        }
                        if (timerHandler.hasMessages(1)) {
                            timerHandler.removeMessages(1);
                        }
                        timerStopped = false;
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = endDate.getTime();
                        timerHandler.sendMessage(msg);
                    }
                } else {
                    // What remains is a start that has passed with no end date, so check-in stays
                    // open and the no-time-limit text is shown.
                    if (timerHandler.hasMessages(0)) {
                        timerHandler.removeMessages(0);
                        timerStopped = true;
                    }
                    summaryText.setText(R.string.title_check_in_forever);
                }
            } else {
                // Neither bound is set.
                summaryText.setText(R.string.title_check_in_forever);
            }
        }
    }

    /**
     * Main entry for showing a pin; a null pin or members list is ignored. A different pin object
     * stops the countdowns and voice playback and scrolls the list to the top, while the same
     * object is only refreshed. The panel opens to expectedState only from HIDDEN, so a pin shown
     * on an open panel keeps the current state. A fetch by id then triggers a second refreshPin on
     * success; errors are ignored.
     */
    public void setPin(Pin pin, Collection<GroupMember> members,
                                 PanelState expectedState) {
        Logger2.trace();
        if (pin == null || members == null) {
            return;
        }
        // Registered on every call; the HIDDEN branch of the slide listener removes it.
        audioController.setListener(playbackListener);
        if (pin != currentPin) {
            timerStopped = true;
            timerHandler.removeMessages(0);
            timerHandler.removeMessages(1);
            GroupFileManager.getInstance().stopPlaying();
            recyclerView.smoothScrollToPosition(0);
        }
        currentPin = pin;
        currentMembers = members;
        // Each display starts with the description collapsed.
        descriptionText.setExpanded(false);
        refreshPin();
        if (getPanelState() == PanelState.HIDDEN) {
            setPanelState(expectedState);
        }
        GroupSync.fetch(pin.getId(), new ResultCallback<Pin>() {
            @Override
            public void onResult(ApiError error, Pin loadedPin) {
                if (error != null) {
                    return;
                }
                refreshPin();
            }
        });
    }

    /**
     * The order sets the final summaryText. updatePinDetails writes it for audio-guide and normal
     * pins, then the speed line for speed cameras and the schedule for check-in pins overwrite it.
     */
    public void updatePin(Pin pin, Collection<GroupMember> members) {
        updatePinDetails(pin, members);
        updateDistanceAndSpeed(pin, members);
        updateTimer(pin);
    }
    //Refreshes the check-in button
    public void updateCheckInState(Pin pin) {
        Logger2.trace();
        if (pin == null) {
            return;
        }
        if (userMember == null) {
            return;
        }
        if (isCheckingIn) {
            checkInLayout.setEnabled(false);
            checkInText.setText("");
            checkInProgress.setVisibility(VISIBLE);
        } else {
            boolean available = GroupViewFactory.canCheckIn(pin, userMember.getId());
            boolean checkedIn = GroupViewFactory.hasCheckedIn(pin, userMember.getId());
            // The button shows only for check-in pins. Its background tells whether check-in is
            // possible now, and its text whether the user has already checked in.
            int typeVisible = pin.getPinType() == PinType.CHECK_IN ? VISIBLE : GONE;
            checkInLayout.setVisibility(typeVisible);
            int checkdIn = available ? R.drawable.shape_background_mini
                                     : R.drawable.shape_background_mini_disable;
            checkInLayout.setBackgroundResource(checkdIn);
            checkInLayout.setEnabled(true);
            checkInText.setText(checkedIn ? R.string.title_checked_in : R.string.title_check_in);
            checkInProgress.setVisibility(GONE);
        }

        // Also refreshes the user's own status row in the list, passing 1 as the change payload
        // while checking in and 0 otherwise.
        if (pin.getPinType() == PinType.CHECK_IN) {
            for (int i = 0; i < pinItems.size(); i++) {
                if (pinItems.get(i).type == PinItem.ItemType.TYPE_CHECK_STATUS &&
                        pinItems.get(i).member.getId() == userMember.getId()) {
                    pinAdapter.notifyItemChanged(i, isCheckingIn ? 1 : 0);
                }
            }
        }

        // Preview mode always hides the button, overriding the branch above.
        if (isPreviewMode()) {
            checkInLayout.setVisibility(GONE);
        }
    }
    //Update real-time distance & speed
    public void updateDistanceAndSpeed(Pin pin, Collection<GroupMember> members) {
        if (pin == null || members == null) {
            return;
        }
        // 先确认目前pin的地址
        LatLng pinLatLng = pin.getPosition();
        // 然后获得自己的gps点
        Location info = LocationTracker.getInstance().getLastLocation();
        float results[] = new float[1];
        // Without a pin position or a device fix the distance reads "?? km". Below 1000 m it shows
        // metres, so 850.456 gives "850.46 m". From 1000 m up it shows kilometres, so 1534.2 gives
        // "1.53 km".
        String distance = "?? km";
        if (pinLatLng != null && info != null) {
            Location.distanceBetween(pinLatLng.latitude, pinLatLng.longitude,
                    info.getLatitude(), info.getLongitude(), results);
            if (results[0] > -1) {
                distance = String.format(Locale.getDefault(), "%.2f m", results[0]);
                // 超过1000米时换算成km的格式
                if (results[0] >= 1000) {
                    distance = String.format(Locale.getDefault(),"%.2f km", results[0] / 1000);
                }
            }
        }
        distanceText.setText(distance);
        // For speed cameras the summary shows the user's current speed in km/h, rounded up: 13.9
        // from getSpeed becomes 50.04 and is shown as 51. Without a listener, a user or a positive
        // speed it shows 0.
        if (pin.getPinType() == PinType.SPEED_CAM) {
            String template = getContext().getString(R.string.point_speed_cam_card_current_speed_title);
            float speed = 0;
            if (listener != null && userMember != null) {
                float current = listener.getSpeed(userMember.getId());
                if (current > 0) {
                    // 拿到的数值是m/s，所以需要换算成km/hr
                    speed = current * 3600 / 1000;
                }
            }
            summaryText.setText(template.replace("${SPEED}", String.valueOf((int) Math.ceil(speed))));
        }
    }
    //Update pin details
    public void updatePinDetails(Pin pin, Collection<GroupMember> members) {
        if (pin == null || members == null) {
            return;
        }
        // The marker is redrawn first, which also recentres the map on each details refresh.
        drawPinMarker(pin);

        ImageLoader loader = ImageLoader.getInstance();
        ArrayList<Audio> audios = pin.getAudios();
        LatLng loc = pin.getPosition();

        Picture avatar = null;
        String displayName = null;

        // The owner is found by matching the pin's user id among members. With no match the name
        // is blank and the guest avatar is shown.
        for (GroupMember m : members) {
            if (m.getId() == pin.getUserId()) {
                avatar = m.getAvatar();
                displayName = m.getName();
                break;
            }
        }
        emojiText.setText(pin.getEmoji());
        moreImage.setVisibility(View.VISIBLE);
        timeText.setText(DateFormatter.format(pin.getCreatedTime(), "yyyy-MM-dd HH:mm"));
        ownerNameText.setText(displayName == null ? "" : displayName);

        if (avatar == null || !loader.loadImage(avatar, memberAvatar)) {
            memberAvatar.setImageResource(R.drawable.group_avatar_guest);
        }

        // The voice button uses only the first audio. Audio-guide pins hide it because their audio
        // goes through audioPlayImage. While GroupFileManager is playing it shows pause and the
        // current position, otherwise play and zero.
        if (pin.getPinType() == PinType.AUDIO_GUIDE || audios.size() <= 0) {
            voicePlayImage.setVisibility(View.INVISIBLE);
            voiceDurationText.setVisibility(View.INVISIBLE);
        } else {
            voicePlayImage.setTag(R.id.audio, audios.get(0));
            GroupFileManager mgr = GroupFileManager.getInstance();
            if (mgr.isPlaying()) {
                voicePlayImage.setImageResource(R.drawable.btn_com_paulse_black);
                voiceDurationText.setText(DateFormatter.formatDuration(mgr.getCurrentPosition() / 1000));
            } else {
                voicePlayImage.setImageResource(R.drawable.btn_com_play_voice_black);
                voiceDurationText.setText(DateFormatter.formatDuration(0L));
            }
            voicePlayImage.setVisibility(View.VISIBLE);
            voiceDurationText.setVisibility(View.VISIBLE);
        }

        // The address row shows only when there is a position; loadAddress shows the coordinates
        // and resolves the text.
        if (loc != null) {
            loadAddress(addressText, pin, loc);
            addressLayout.setVisibility(VISIBLE);
        } else {
            addressLayout.setVisibility(GONE);
        }

        if (pin.getDescription() == null || pin.getDescription().equals("")) {
            descriptionText.setVisibility(GONE);
        } else {
            descriptionText.setVisibility(VISIBLE);
            descriptionText.setText(pin.getDescription());
        }

        switch (pin.getPinType()) {
            // Check-in pins show the first picture as cover (or a default background), the
            // checked-in and not-checked-in counts and a strip of member avatars.
            case CHECK_IN:
                // 更新文件与封面图
                String checkedInText = getContext().getString(R.string.title_checked_in_number);
                String noCheckInText =
                        "．" + getContext().getString(R.string.title_no_check_in_number);
                specialInfoText.setVisibility(VISIBLE);
                specialInfoText2.setVisibility(VISIBLE);
                speedCamLayout.setVisibility(GONE);
                pinCover.setVisibility(VISIBLE);
                pinEmojiLayout.setVisibility(GONE);
                audioPlayImage.setVisibility(GONE);
                checkInMembersLayout.removeAllViews();
                Picture cover = null;
                if (pin.getPictures().size() > 0) {
                    cover = pin.getPictures().get(0);
                }
                if (cover == null || !loader.loadImage(cover, pinCover)) {
                    pinCover.setImageResource(R.drawable.default_image_background);
                }
                favoriteImage.setVisibility(GONE);
                titleText.setText(pin.getTitle());
                int[] groups = GroupViewFactory.countCheckIns(members, pin);
                specialInfoText.setText(checkedInText.replace("${NUM}", String.valueOf(groups[0])));
                specialInfoText2.setText(noCheckInText.replace("${NUM}", String.valueOf(groups[1])));
                ArrayList<GroupMember> checkedInMembers = GroupViewFactory.getCheckedInMembers(members, pin);
                // At most two avatars are drawn, 63 design units apart. When a third checked-in
                // member exists, a rotated more icon takes the third slot at 126 and the loop
                // stops. With five members checked in, the strip shows two avatars and the more
                // icon.
                if (checkedInMembers.size() > 0) {
                    for (int i = 0; i < checkedInMembers.size(); i++) {
                        if (i == 2) {
                            final int margin = 63;
                            final int size = 95;
                            FrameLayout container = new FrameLayout(getContext());
                            // 最多显示2人头像，第3个位置显示[更多]
                            container.setBackgroundResource(R.drawable.ic_avatar_circel_white_shadow);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
                            params.setMarginStart(margin * i);
                            container.setLayoutParams(params);
                            FNCropImageView imageView = new FNCropImageView(getContext());
                            imageView.setLayoutParams(new FrameLayout.LayoutParams(size, size));
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setImageResource(R.drawable.ic_basic_more_normal);
                            imageView.setRotation(-90);
                            container.addView(imageView);
                            screenScaler.scale(container);
                            checkInMembersLayout.addView(container);
                            break;
                        }
                        Picture avatarFile = checkedInMembers.get(i).getAvatar();
                        final int sizeF = 95;
                        final int marginF = 63;
                        FNCropImageView imageView = new FNCropImageView(getContext());
                        RelativeLayout.LayoutParams paramsF = new RelativeLayout.LayoutParams(sizeF, sizeF);
                        paramsF.setMarginStart(marginF * i);
                        imageView.setLayoutParams(paramsF);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setCircleCrop(0.5f, 0.5f, 0.5f, Path.Direction.CW);
                        if (avatarFile == null || !loader.loadImage(avatarFile, imageView)) {
                            imageView.setImageResource(R.drawable.group_avatar_guest);
                        }
                        screenScaler.scale(imageView);
                        checkInMembersLayout.addView(imageView);
                    }
                }
                break;
            // Speed-camera pins show the camera type as title and join direction and range with
            // "．". An angle of "none" becomes the all-directions text; any other angle gets a
            // degree sign, e.g. "45°". Without a SpeedCamPin these texts keep their earlier
            // values.
            case SPEED_CAM:
                String unselectedText = getContext().getString(
                        R.string.point_unselected_item);
                String typeText = getContext().getString(
                        R.string.point_speed_cam_card_title);
                specialInfoText.setVisibility(VISIBLE);
                specialInfoText2.setVisibility(GONE);
                speedCamLayout.setVisibility(VISIBLE);
                pinCover.setVisibility(GONE);
                pinEmojiLayout.setVisibility(GONE);
                favoriteImage.setVisibility(VISIBLE);
                audioPlayImage.setVisibility(GONE);
                favoriteImage.setImageResource(R.drawable.icon_sign_exclamationmark_error_red);
                checkInMembersLayout.removeAllViews();
                if (pin instanceof SpeedCamPin) {
                    SpeedCamPin speedCamPin = (SpeedCamPin) pin;
                    ArrayList<String> contents = new ArrayList<>();
                    String directionText;
                    if (speedCamPin.getAngle().equals("none")) {
                        directionText = getContext().getString(
                                R.string.point_speed_cam_direction_all_directions);
                    } else {
                        directionText = speedCamPin.getAngle() + "°";
                    }
                    String rangeText = SpeedCamPin.getLabel(getContext(), speedCamPin.getRange());
                    contents.add(directionText);
                    contents.add(rangeText);

                    typeText = typeText.replace("${TYPE}",
                            SpeedCamPin.getLabel(getContext(), speedCamPin.getCameraType()));
                    titleText.setText(typeText);
                    String desc = StringJoiner.join(contents, "．", unselectedText);
                    specialInfoText.setText(desc);
                    speedLimitText.setText(String.valueOf(speedCamPin.getSpeedLimit()));
                }
                break;
            // Audio-guide pins show the first picture as cover and the description, or a default
            // text, as summary, and they use the square play button instead of the voice button.
            case AUDIO_GUIDE:
                specialInfoText.setVisibility(GONE);
                specialInfoText2.setVisibility(GONE);
                speedCamLayout.setVisibility(GONE);
                pinCover.setVisibility(VISIBLE);
                pinEmojiLayout.setVisibility(GONE);
                checkInMembersLayout.removeAllViews();
                Picture pin_logo = null;
                if (pin.getPictures().size() > 0) {
                    pin_logo = pin.getPictures().get(0);
                }
                if (pin_logo == null || !loader.loadImage(pin_logo, pinCover)) {
                    pinCover.setImageResource(R.drawable.default_image_background);
                }
                if (pin instanceof AudioGuidePin) {
                    AudioGuidePin guide = (AudioGuidePin) pin;
                    audioPlayImage.setVisibility(VISIBLE);
                    // The resource type is looked up as an index, and values 0, 1 and 2 are
                    // handled below; the speech text is kept for mode 2. The play icon reflects
                    // whether the matching player is active.
                    audioIndex = PinEditorFragment.indexOfValue(4, guide.getResourceType());
                    audioPath = guide.getTtsText();
                    switch (audioIndex) {
                        case 0:
                        case 1:
                            // The tag is needed by the click handler. With no attached audio it
                            // is cleared.
                            audioPlayImage.setTag(R.id.audio, null);
                            if (audios.size() > 0) {
                                audioPlayImage.setTag(R.id.audio, audios.get(0));
                                GroupFileManager gm = GroupFileManager.getInstance();
                                if (!gm.isPlaying()) {
                                    audioPlayImage.setImageResource(
                                        R.drawable.btn_square_media_play_normal);
                                } else {
                                    audioPlayImage.setImageResource(
                                        R.drawable.btn_square_media_stop_normal);
                                }
                            }
                            break;
                        case 2:
                            if (!audioController.isSpeaking()) {
                                audioPlayImage.setImageResource(
                                    R.drawable.btn_square_media_play_normal);
                            } else {
                                audioPlayImage.setImageResource(
                                    R.drawable.btn_square_media_stop_normal);
                            }
                            break;
                    }
                } else {
                    // Without AudioGuidePin data the button hides, and audioIndex -1 turns its
                    // click into a no-op.
                    audioPlayImage.setVisibility(GONE);
                    audioIndex = -1;
                    audioPath = null;
                }
                favoriteImage.setVisibility(GONE);
                titleText.setText(pin.getTitle());
                summaryText.setText(
                    pin.getDescription() == null || pin.getDescription().equals("")
                            ? getContext().getString(R.string.point_description_default_value)
                            : pin.getDescription());
                break;
            // Normal pins show the cover when the first picture loads and the emoji badge
            // otherwise; the summary repeats the description or a default text.
            case NORMAL:
                specialInfoText.setVisibility(GONE);
                specialInfoText2.setVisibility(GONE);
                speedCamLayout.setVisibility(GONE);
                audioPlayImage.setVisibility(GONE);
                checkInMembersLayout.removeAllViews();
                Picture coverImage = null;
                if (pin.getPictures().size() > 0) {
                    coverImage = pin.getPictures().get(0);
                }
                if (coverImage == null || !loader.loadImage(coverImage, pinCover)) {
                    pinCover.setVisibility(GONE);
                    pinEmojiLayout.setVisibility(VISIBLE);
                } else {
                    pinCover.setVisibility(VISIBLE);
                    pinEmojiLayout.setVisibility(GONE);
                }

                favoriteImage.setVisibility(GONE);

                titleText.setText(pin.getTitle());
                summaryText.setText(
                    pin.getDescription() == null || pin.getDescription().equals("")
                            ? getContext().getString(R.string.point_description_default_value)
                            : pin.getDescription());
                break;
            default:
                break;
        }

        // Applied last so that no pin-type branch can show these controls again in preview mode;
        // moreImage is hidden here too, which bindPinViews does not do.
        if (isPreviewMode()) {
            checkInMembersLayout.setVisibility(GONE);
            favoriteImage.setVisibility(GONE);
            direction2Image.setVisibility(GONE);
            addressLayout.setVisibility(GONE);
            moreImage.setVisibility(GONE);
            more2Image.setVisibility(GONE);
        }
    }
    //Update checkin Members
    public void updateMembers(Pin pin, Collection<GroupMember> members) {
        Logger2.trace();
        if (pin == null || members == null) {
            return;
        }
        // Without a signed-in member the list is left as it is, except in preview mode.
        if (userMember == null && !isPreviewMode()) {
            return;
        }
        // Rebuilds pinItems while keeping the header at index 0. The final order is header, files,
        // media, then outside preview mode: the user's check-in status and roster for check-in
        // pins, the comment input, up to ten newest comments and a more row.
        PinItem header = pinItems.get(0);
        memberPostItems.clear();
        checkInItems.clear();
        pinItems.clear();
        pinItems.add(header);
        //File items
        for (Video file : pin.getVideos()) {
            pinItems.add(PinItem.ofFile(file));
        }
        //Media items
        for (Picture medias : pin.getPictures()) {
            pinItems.add(PinItem.ofMedia(medias));
        }
        ArrayList<PostComment> comments = pin.getComments();
        // One roster row per member, built from the first check-in card that member posted, if
        // any. A card whose type equals the first check-in type gets 1 as its last argument and
        // other cards get 2. Members with no card get 0 and a zero time.
        for (GroupMember member : members) {
            PinCard pinCard = null;
            for (PostComment comment : comments) {
                if (comment instanceof PinCard) {
                    if (member.getId() == comment.getUserId()) {
                        pinCard = (PinCard) comment;
                        break;
                    }
                }
            }
            if (member != null) {
                Picture avatar = member.getAvatar();
                String name = member.getName();
                if (pinCard != null) {
                    long timestamp = pinCard.getCreatedTime();
                    int roleType = pinCard.getCheckInType().equals(PinCard.CHECK_IN_TYPES[0]) ? 1 : 2;
                    checkInItems.add(new CheckInItem(0, avatar,
                                name, timestamp, roleType));
                } else {
                    checkInItems.add(new CheckInItem(0, avatar,
                                name, 0L, 0));
                }
            }
        }

        if (!isPreviewMode()) {
            //Comment items, newest first
            ArrayList<PinItem> postItems = new ArrayList<>();
            // Check-in cards are left out of the comments, and comments whose author is not among
            // members are dropped. memberPostItems receives every comment that passes, in the
            // pin's comment order, for later expansion.
            for (PostComment comment : comments) {
                for (GroupMember member : members) {
                    if (comment.getUserId() == member.getId()) {
                        if (!(comment instanceof PinCard)) {
                            memberPostItems.add(new MemberPostItem(member, comment));
                            postItems.add(PinItem.ofComment(comment, member));
                        }
                        break;
                    }
                }
            }
            // Newest first by creation time.
            Collections.sort(postItems, new Comparator<PinItem>() {
                @Override
                public int compare(PinItem o1, PinItem o2) {
                    return Long.compare(o2.comment.getCreatedTime(), o1.comment.getCreatedTime());
                }
            });
            // refreshCheckInList runs here so the roster reflects the rows just rebuilt.
            if (pin.getPinType() == PinType.CHECK_IN) {
                pinItems.add(PinItem.ofCheckStatus(null, userMember, pin));
                pinItems.add(PinItem.ofCheckInList());
                refreshCheckInList();
            }
            pinItems.add(PinItem.ofCommentInput(userMember));
            // Shows at most ten comments. With 14 comments the list gets the ten newest plus a
            // more row; with exactly 10 there is no more row.
            int MaxCount = 10;
            int count = 0;
            for (PinItem item : postItems) {
                if (count < MaxCount) {
                    pinItems.add(item);
                    count++;
                } else break;
            }
            if (postItems.size() > MaxCount)
            {
                pinItems.add(PinItem.more());
            }
        }
        pinAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the panel and ends any countdown; the HIDDEN state callback then stops audio and
     * scrolls the list back to the top.
     */
    public void hidePanel() {
        Logger2.trace();
        dismissPopup(false);
        setPanelState(PanelState.HIDDEN);
        timerStopped = true;
        timerHandler.removeMessages(0);
        timerHandler.removeMessages(1);
    }
    //Shows the pin with the panel collapsed
    public void showPin(Pin pin, Collection<GroupMember> members) {
        setPin(pin, members, PanelState.COLLAPSED);
    }
    public boolean isExpanded() {
        return getPanelState() == PanelState.EXPANDED;
    }

    public boolean isHidden() {
        return getPanelState() == PanelState.HIDDEN;
    }

    public Pin getCurrentPin() {
        return currentPin;
    }

    public Collection<GroupMember> getMembers() {
        return currentMembers;
    }

    /**
     * Back goes up one level at a time. If the list is scrolled more than 10 pixels, it first
     * scrolls to the top. Otherwise expanded goes to anchored, anchored to collapsed, and
     * collapsed to hidden with the countdowns stopped, while dragging swallows the press. Only a
     * hidden panel or another unlisted state returns false, leaving back to the host.
     */
    public boolean onBackPressed() {
        Logger2.trace();
        if (scrollOffset > 10) {
            recyclerView.smoothScrollToPosition(0);
            // scrollOffset is zeroed at once instead of waiting for the scroll deltas, so the next
            // back press acts on the panel state.
            scrollOffset = 0;
            return true;
        }
        switch (getPanelState()) {
            case EXPANDED:
                setPanelState(PanelState.ANCHORED);
                return true;
            case ANCHORED:
                setPanelState(PanelState.COLLAPSED);
                return true;
            case COLLAPSED:
                setPanelState(PanelState.HIDDEN);
                timerStopped = true;
                timerHandler.removeMessages(0);
                timerHandler.removeMessages(1);
                return true;
            case DRAGGING:
                // Eat the event
                return true;
        }
        return false;
    }

    /**
     * These pass the host's lifecycle calls to the map view; nothing in this class calls them
     * itself.
     */
    public void onMapResume() {
        mapView.onResume();
    }

    public void onMapPause() {
        mapView.onPause();
    }

    public void onMapDestroy() {
        mapView.onDestroy();
    }

    /**
     * Returns until bindCheckInViews has created the adapter, which never happens in edit mode.
     * The counts and filter buttons are refreshed before the rows, so both reflect the same
     * filter.
     */
    public void refreshCheckInList() {
        if (checkInAdapter == null) {
            return;
        }
        updateCheckInCounts();
        rebuildCheckInList();
        checkInAdapter.notifyDataSetChanged();
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setListener(PinListener listener) {
        this.listener = listener;
    }

    public void setUserMember(GroupMember member) {
        this.userMember = member;
    }

    /**
     * Listeners are added here and removed on detach, so a detached panel receives no callbacks.
     * If the popup bar was up before detach, it is shown again without animation.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addPanelSlideListener(panelSlideListener);
        this.recyclerView.addOnScrollListener(scrollListener);
        updatePanelVisibility();
        if (isPanelHidden) {
            showPopup(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The popup is dismissed because it is shown at a location on contentLayout. isPanelHidden
        // is kept so a later attach restores it.
        removePanelSlideListener(panelSlideListener);
        this.recyclerView.removeOnScrollListener(scrollListener);
        dismissPopup(false);
        super.onDetachedFromWindow();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Reads back what onSaveInstanceState wrote. The list position is restored only when one
        // was saved, and a stored offset of -999 or 0 leaves scrollOffset unchanged. The inner
        // superState is handed on to the parent.
        if (state instanceof Bundle) {
            Bundle b = (Bundle) state;
            final Parcelable recyclerState = b.getParcelable("recyclerViewState");
            final int recyclerScrollYPosition = b.getInt("scrollYPosition");
            if (recyclerState != null && recyclerView.getLayoutManager() != null) {
                this.recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
            }
            if (recyclerScrollYPosition > 0) {
                scrollOffset = recyclerScrollYPosition;
            }
            state = b.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
        // Posted so that it runs after this restore call has returned.
        post(new Runnable() {
            @Override
            public void run() {
                // Make sure the panel layout is correct.
                updatePanelVisibility();
            }
        });
    }

    /**
     * Wraps the parent's state in a Bundle. The list position and scroll offset are saved only
     * when needSaveScroll is set, that is, when the panel handed off to another screen. Otherwise
     * a null list state and the offset -999 are written, and restore skips both.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle b = new Bundle();
        Parcelable superState = super.onSaveInstanceState();
        b.putParcelable("superState", superState);
        if (this.recyclerView.getLayoutManager() != null && needSaveScroll) {
            // Save and clear the list's state.
            needSaveScroll = false;
            b.putParcelable("recyclerViewState", recyclerView.getLayoutManager().onSaveInstanceState());
            b.putInt("scrollYPosition", scrollOffset);
        } else {
            // No list state to restore
            b.putParcelable("recyclerViewState", null);
            b.putInt("scrollYPosition", -999);
        }
        return b;
    }
}
