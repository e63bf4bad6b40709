/*
 * A sliding-up panel that lists one category of a group's content at a time: posts, routes,
 * drawings, pins or photos. It has a category bar, a filter bar and a bottom action menu for each
 * item. setData copies the caller's collections and calls refreshContent, which bumps loadId and
 * starts an ItemLoader on a TaskThread. The loader builds the rows and hands them to a
 * ListUpdater, which applies them only if loadId has not changed since. ListUpdater then posts an
 * AddressLoadStarter, which runs loadVisibleAddresses to geocode the speed-camera rows on screen
 * on a plain thread. User actions leave through the Listener, and instance state keeps the
 * category, display mode, select mode and per-category scroll positions.
 */
package com.alrivel.doweing.fragment.group;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlavik.fnmapkit.model.LatLng;
import com.alrivel.doweing.fragment.group.adapter.CategoryAdapter;
import com.alrivel.doweing.fragment.group.adapter.CategoryItem;
import com.alrivel.doweing.fragment.group.adapter.FilterAdapter;
import com.alrivel.doweing.fragment.group.adapter.FilterItem;
import com.alrivel.doweing.fragment.group.adapter.GroupItem;
import com.alrivel.doweing.fragment.group.adapter.GroupMediaAdapter;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import tw.com.px.gx2.R;

public class GroupMediaSlidingUpPanel extends SlidingPanelLayout {
    static final String TAG = GroupMediaSlidingUpPanel.class.getSimpleName();
    /**
     * Snapshots copied in setData. Category switches and state restores reload from these, not
     * from the caller's collections.
     */
    private Collection<Pin> mediaItems = new ArrayList<>();
    private Collection<Drawing> drawingItems = new ArrayList<>();
    private Collection<Route> routeItems = new ArrayList<>();
    private Collection<Post> postItems = new ArrayList<>();
    private Collection<GroupMember> members = new ArrayList<>();
    private User currentUser;
    private ScreenScaler scaler;
    FrameLayout contentFrame;
    private RelativeLayout searchBar;
    private RecyclerView searchList;
    private CategoryAdapter categoryAdapter;
    private RecyclerView categoryList;
    private ImageView modeSwitch;
    private ImageView searchButton;
    private ImageView filterButton;
    RecyclerView mainList;

    LinearLayout emptyContent;
    ImageView emptyImage;
    TextView emptyText;
    FrameLayout progressFrame;

    private ArrayList<CategoryItem> categories = new ArrayList<>();
    private FilterAdapter searchAdapter;
    /**
     * Keyed by filter value. Each value is {first visible position, pixel offset of the first
     * child}, saved when leaving a category and read back when returning to it.
     */
    private SparseArray<int[]> scrollStates = new SparseArray<>();
    /**
     * Natural height of one post row, measured in the constructor. onLayout uses it for the anchor
     * point, and ListUpdater uses it as the content frame height when the panel is collapsed or
     * anchored.
     */
    int headerHeight;
    ArrayList<FilterItem> filterItems = new ArrayList<>();
    private CategoryItem.CategoryType selectedType = CategoryItem.CategoryType.TYPE_POST;
    // content type: 2 photo, 4 drawing, 8 pin, 16 post, 32 route
    int filter = 16;
    /**
     * 0 is list mode. The mode switch sets 2 in the photo category and 1 in the others. Only the
     * photo category turns a non-zero mode into a three-column grid.
     */
    int displayMode = 0;
    /**
     * Passed to the adapter on every refresh and by setSelectMode; saved and restored with
     * instance state.
     */
    private boolean selectMode = false;
    /**
     * Generation counter raised by each refreshContent. Loaders and updaters compare their
     * captured value against it and drop their work once a newer load has started.
     */
    int loadId = 0;
    /**
     * True while a geocoding pass runs. It stops a second pass from starting, and clearing it
     * makes the running pass skip its remaining rows.
     */
    private boolean addressLoading = false;
    GroupMediaAdapter mainAdapter;
    GridLayoutManager mainLayoutManager;
    private Group group;
    /**
     * Read by ItemLoader while it builds rows; when true, every category is ordered newest first.
     */
    boolean sortByCreatedTime = true;
    /**
     * Set by any refresh that asks for auto-scroll, and cleared only after ListUpdater has
     * scrolled to a target item.
     */
    boolean autoScroll = true;

    public interface Listener {
        void onSearchClick();
        void onFilterClick();
        void onPostShare(GroupMediaSlidingUpPanel view, Post post);
        void onPostView(GroupMediaSlidingUpPanel view, Post post);
        void onPostEdit(GroupMediaSlidingUpPanel view, Post post);
        void onPostDelete(GroupMediaSlidingUpPanel view, Post post);
        void onPostSelect(GroupMediaSlidingUpPanel view, Post post);
        void onRouteSelect(GroupMediaSlidingUpPanel view, Route route);
        void onRouteEdit(GroupMediaSlidingUpPanel view, Route route);
        void onRouteDelete(GroupMediaSlidingUpPanel view, Route route);
        void onRouteShare(GroupMediaSlidingUpPanel view, Route route);
        void onDrawingSelect(GroupMediaSlidingUpPanel view, Drawing drawing);
        void onDrawingDelete(GroupMediaSlidingUpPanel view, Drawing drawing);
        void onDrawingShare(GroupMediaSlidingUpPanel view, Drawing drawing);
        void onPinSelect(GroupMediaSlidingUpPanel view, Pin pin);
        void onPinEdit(GroupMediaSlidingUpPanel view, Pin pin);
        void onPinDelete(GroupMediaSlidingUpPanel view, Pin pin);
        void onPinShare(GroupMediaSlidingUpPanel view, Pin pin);
        void onPinOptionSelect(GroupMediaSlidingUpPanel view, Pin pin, Attachment attachment);
        void onPinOptionWithMedia(GroupMediaSlidingUpPanel view, Pin pin, Attachment attachment, MediaItem[] items);
        void onMediaClick(GroupMediaSlidingUpPanel view, GroupItem item);
        void onFilterChanged(boolean mine, boolean recent, boolean activated, boolean today, long startDate, long endDate, ArrayList<String> category);
        boolean isCategoryActive(long hostGroupId);
        boolean isDisplayed(long id);
        boolean isFilterSelected(long hostGroupId);
        boolean isMemberSelected(long hostGroupId);
        Long getPostTargetId();
        Long getRouteTargetId();
        Long getPinTargetId();
        Long getDrawingTargetId();
    }
    /**
     * May be null. Every callback checks it first, and the adapter's selection queries answer
     * false without it.
     */
    Listener listener;
    /**
     * Search and filter taps only notify the listener. A mode-switch tap changes displayMode and
     * refreshes with null collections, which keeps the current rows and reapplies the icon,
     * adapter mode and span count.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.img_mode_switch) {
                if (displayMode == 0) {
                    // Example: in the photo category (filter 2) the switch moves 0 to 2; in any
                    // other category it moves 0 to 1. Any non-zero mode goes back to 0.
                    displayMode = filter == 2 ? 2 : 1;
                } else {
                    displayMode = 0;
                }
            } else if (v.getId() == R.id.img_search) {
                if (listener != null) {
                    listener.onSearchClick();
                }
                return;
            } else if (v.getId() == R.id.img_filter) {
                if (listener != null) {
                    listener.onFilterClick();
                }
                return;
            }
            refreshContent(null, null, null, null, null, true, null);
        }
    };

    /**
     * Registered only while the view is attached to a window; see onAttachedToWindow.
     */
    private SlidingPanelLayout.PanelSlideListener panelSlideListener = new SlidingPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
            // Changes coming out of HIDDEN are ignored, so showPanel does not reload rows.
            // Settling into a visible state from dragging or from another visible state re-renders
            // the current rows.
            if (previousState != PanelState.HIDDEN) {
                if (newState == PanelState.COLLAPSED || newState == PanelState.ANCHORED
                        || newState == PanelState.EXPANDED) {
                    refreshContent(null, null, null, null,  null, true, null);
                }
            }
        }
    };
    /**
     * Converts the filter bar's items into the flags and lists the Listener expects. Four fixed
     * items are recognised by their localized titles. Any other item contributes a date range or a
     * category name, and only when it is selected.
     */
    private FilterAdapter.FilterListener filterChangeListener = new FilterAdapter.FilterListener() {
        @Override
        public void onFilterChanged(ArrayList<FilterItem> items) {
            Logger2.trace();

            boolean mine = false;
            boolean recent = false;
            boolean activated = false;
            boolean today = false;
            // -1 means no date item is selected. If several date items are selected, the last one
            // in list order supplies both dates.
            long startDate = -1;
            long endDate = -1;
            ArrayList<String> category = new ArrayList<>();
            for (FilterItem filterItem: items) {
                // Each fixed item copies its selection state into its flag whether or not it is
                // selected, and is never added to the category list.
                if (filterItem.getTitle().equals(getResources().getString(R.string.filter_mine_title))) {
                    mine = filterItem.isSelected();
                } else if (filterItem.getTitle().equals(getResources().getString(R.string.filter_visible_title))) {
                    recent = filterItem.isSelected();
                } else if (filterItem.getTitle().equals(getResources().getString(R.string.fitler_activated_title))) {
                    activated = filterItem.isSelected();
                } else if (filterItem.getTitle().equals(getResources().getString(R.string.filter_today_title))) {
                    today = filterItem.isSelected();
                } else if (filterItem.isSelected()) {
                    if (filterItem.getType().equals(FilterItem.FilterType.TYPE_DATE)) {
                        startDate = filterItem.getStartDate();
                        endDate = filterItem.getEndDate();
                    } else {
                        category.add(filterItem.getTitle());
                    }
                }
            }
            if (listener != null) {
                listener.onFilterChanged(mine, recent, activated, today, startDate, endDate, category);
            }
        }
    };

    /**
     * A drag cancels any geocoding in progress. When scrolling comes to rest, addresses are looked
     * up for the rows visible at that moment.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                cancelAddressLoading();
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                loadVisibleAddresses();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };
    private CategoryAdapter.CategoryListener categoryListener = new CategoryAdapter.CategoryListener() {
        @Override
        public void onCategoryClick(CategoryItem category) {
            selectedType = category.type;
            // Maps the category to its filter value. An unmapped type leaves type at 0 and nothing
            // else happens, but selectedType has already changed.
            int type = 0;
            switch (category.type) {
                case TYPE_PIN:
                    type = 8;
                    break;
                case TYPE_POST:
                    type = 16;
                    break;
                case TYPE_PHOTO:
                    type = 2;
                    break;
                case TYPE_ROUTE:
                    type = 32;
                    break;
                case TYPE_DRAWING:
                    type = 4;
                    break;
            }
            if (type != 0) {
                // Tapping the current category scrolls it to the top and forgets its saved
                // position, so a later return also starts at position 0.
                if (type == filter) {
                    mainList.smoothScrollToPosition(0);
                    scrollStates.remove(filter);
                } else {
                    // remember the scroll position of the current type before switching
                    int position = mainLayoutManager.findFirstVisibleItemPosition();
                    int offset;
                    if (mainLayoutManager.getOrientation() == RecyclerView.VERTICAL) {
                        offset = mainLayoutManager.getChildCount() > 0 ?
                                mainLayoutManager.getDecoratedTop(mainLayoutManager.getChildAt(0)) : 0;
                    } else {
                        offset = mainLayoutManager.getChildCount() > 0 ?
                                mainLayoutManager.getDecoratedLeft(mainLayoutManager.getChildAt(0)) : 0;
                    }
                    // Example: leaving posts (16) with row 12 first visible and its top 40 px
                    // above the list stores {12, -40} under key 16.
                    scrollStates.put(filter, new int[]{position, offset});
                    filter = type;
                    // The overlay stays up until ListUpdater hides it after the new rows are
                    // applied.
                    if (progressFrame.getVisibility() != View.VISIBLE) {
                        progressFrame.setVisibility(View.VISIBLE);
                    }
                    // Reloads from the snapshots with auto-scroll requested. ListUpdater runs the
                    // callback only when it did not jump to a target item, and the callback
                    // restores the saved position for the new category, or the top if there is
                    // none.
                    refreshContent(mediaItems, drawingItems, routeItems, postItems, members,
                            true, new Runnable() {
                                @Override
                                public void run() {
                                    int[] offsets = scrollStates.get(filter);
                                    if (offsets != null) {
                                        mainLayoutManager.scrollToPositionWithOffset(offsets[0], offsets[1]);
                                    } else {
                                        mainLayoutManager.scrollToPositionWithOffset(0, 0);
                                    }
                                }
                            });
                }
            }
        }

        @Override
        public boolean isCategorySelected(CategoryItem item) {
            // Drives the highlight in the category bar, so it follows selectedType and not filter.
            return selectedType.equals(item.type);
        }
    };

    public GroupMediaSlidingUpPanel(Context context) {
        this(context, null);
    }

    public GroupMediaSlidingUpPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout and uses it as both the panel content and the drag handle, with a
     * collapsed height of 0. In the layout editor it stops after this point, so every view field
     * below stays null there.
     */
    public GroupMediaSlidingUpPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaler = new ScreenScaler(context, 1080, 1920, 0);
        View view = LayoutInflater.from(context).inflate(R.layout.view_group_media_sliding_up, null, false);
        addView(view);
        setDragView(view);
        setPanelHeight(0);
        if (isInEditMode()) return;
        emptyContent = view.findViewById(R.id.ll_content_empty);
        searchBar = view.findViewById(R.id.rl_search);
        modeSwitch = view.findViewById(R.id.img_mode_switch);
        emptyImage = view.findViewById(R.id.img_content_empty);
        mainList = view.findViewById(R.id.rv_main);
        searchList = view.findViewById(R.id.rv_search);
        categoryList = view.findViewById(R.id.rv_category);
        emptyText = view.findViewById(R.id.txt_content_empty);
        searchButton = view.findViewById(R.id.img_search);
        contentFrame = view.findViewById(R.id.fl_content);
        progressFrame = view.findViewById(R.id.fl_progress);
        filterButton = view.findViewById(R.id.img_filter);

        // Starts as a one-column grid so that ListUpdater can switch the photo category to three
        // columns by changing only the span count.
        mainLayoutManager = new GridLayoutManager(getContext(), 1);
        mainList.setLayoutManager(mainLayoutManager);
        // The scroll listener drives address loading: it cancels on drag and loads when scrolling
        // stops.
        mainList.addOnScrollListener(scrollListener);
        // Adapter callbacks go to the listener with this panel as the source. Plain clicks on an
        // item open that item's bottom menu here instead.
        mainAdapter = new GroupMediaAdapter(scaler, new GroupMediaAdapter.GroupItemListener() {
            @Override
            public void onPostSelect(Post post) {
                if (listener != null) {
                    listener.onPostSelect(GroupMediaSlidingUpPanel.this, post);
                }
            }

            @Override
            public void onPostCoverClick(Post post) {
                if (listener != null) {
                    listener.onPostView(GroupMediaSlidingUpPanel.this, post);
                }
            }

            @Override
            public void onRouteSelect(Route route) {
                if (listener != null) {
                    listener.onRouteSelect(GroupMediaSlidingUpPanel.this, route);
                }
            }

            @Override
            public void onRouteItemClick(Route route, GroupItem item) {
                if (listener != null) {
                    listener.onMediaClick(GroupMediaSlidingUpPanel.this, item);
                }
            }

            @Override
            public void onDrawingSelect(Drawing drawing) {
                if (listener != null) {
                    listener.onDrawingSelect(GroupMediaSlidingUpPanel.this, drawing);
                }
            }

            @Override
            public void onPinSelect(Pin pin) {
                if (listener != null) {
                    listener.onPinSelect(GroupMediaSlidingUpPanel.this, pin);
                }
            }

            @Override
            public void onPinMediaSelect(Pin pin, Attachment attachment) {
                if (listener != null) {
                    listener.onPinOptionSelect(GroupMediaSlidingUpPanel.this, pin, attachment);
                }
            }

            @Override
            public void onPinMediaClick(Pin pin, Attachment attachment) {
                // Gathers every media row currently in the adapter, not only the clicked pin's.
                // The listener gets the whole visible gallery in adapter order along with the
                // chosen attachment.
                ArrayList<MediaItem> items2 = new ArrayList<>();
                for (GroupItem item1 : mainAdapter.getItems()) {
                    if (item1.type == GroupItem.ItemType.TYPE_MEDIA) {
                        items2.add(new MediaItem(item1.media, item1.pin.getTitle(), item1.pin.getUserId(),
                                item1.pin.getPosition()));
                    }
                }
                if (listener != null) {
                    listener.onPinOptionWithMedia(GroupMediaSlidingUpPanel.this, pin, attachment,
                            items2.toArray(new MediaItem[items2.size()]));
                }
            }

            @Override
            public void onPostClick(Post post) {
                GroupMediaSlidingUpPanel.this.showPostMenu(post);
            }

            @Override
            public void onRouteClick(Route route) {
                GroupMediaSlidingUpPanel.this.showRouteMenu(route);
            }

            @Override
            public void onDrawingClick(Drawing drawing) {
                GroupMediaSlidingUpPanel.this.showDrawingMenu(drawing);
            }

            @Override
            public void onPinClick(Pin pin) {
                GroupMediaSlidingUpPanel.this.showPinMenu(pin);
            }

            @Override
            public boolean isPinSelected(long id) {
                return listener != null && listener.isFilterSelected(id);
            }

            @Override
            public boolean isPostSelected(long id) {
                return listener != null && listener.isMemberSelected(id);
            }

            @Override
            public boolean isRouteSelected(long id) {
                return listener != null && listener.isCategoryActive(id);
            }

            @Override
            public boolean isDrawingSelected(long id) {
                return listener != null && listener.isDisplayed(id);
            }
        });
        mainList.setAdapter(mainAdapter);
        // Lets the sliding layout coordinate its drag gesture with scrolling of the main list.
        setScrollableView(mainList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        searchList.setLayoutManager(layoutManager);
        // Initial filter items. filterChangeListener and updateFilters find them again by their
        // localized titles, and addFilter refuses any later item whose title is already present.
        filterItems.clear();
        filterItems.add(new FilterItem(getResources().getString(R.string.filter_mine_title), false, true));
        filterItems.add(new FilterItem(getResources().getString(R.string.filter_visible_title), false, true));
        filterItems.add(new FilterItem(getResources().getString(R.string.filter_today_title), false, true));
        filterItems.add(new FilterItem(getResources().getString(R.string.fitler_activated_title), false, false));
        searchAdapter = new FilterAdapter(filterItems, scaler, filterChangeListener);
        searchList.setAdapter(searchAdapter);

        categoryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Default category order. setCategories replaces it with only the categories a display
        // mask enables.
        categories.clear();
        categories.add(new CategoryItem(CategoryItem.CategoryType.TYPE_PHOTO));
        categories.add(new CategoryItem(CategoryItem.CategoryType.TYPE_DRAWING));
        categories.add(new CategoryItem(CategoryItem.CategoryType.TYPE_PIN));
        categories.add(new CategoryItem(CategoryItem.CategoryType.TYPE_POST));
        categories.add(new CategoryItem(CategoryItem.CategoryType.TYPE_ROUTE));
        categoryAdapter = new CategoryAdapter(categories, scaler, categoryListener);
        categoryList.setAdapter(categoryAdapter);

        modeSwitch.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        filterButton.setOnClickListener(clickListener);

        // measure one list item to know the height of the anchored panel content
        View header = LayoutInflater.from(getContext())
                .inflate(R.layout.adapter_group_media_sliding_up_post_list_item, new LinearLayout(getContext()), true);
        scaler.scale(header);
        // Both measure specs of 0 are UNSPECIFIED, so the height read next is the scaled row's
        // natural height.
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
    }

    /**
     * Reverse-geocodes a pin's position with the device locale, returning the admin area followed
     * by the locality. Returns an empty string for a null pin or position, when there is no
     * result, or on an IOException. The lookup blocks, and only the address thread calls it.
     */
    private String getLocationName(Context context, Pin pin) {
        String locationName = "";
        if (pin != null) {
            LatLng location = pin.getPosition();
            if (location != null) {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                try {
                    List<Address> addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        // Example: admin area "A" with locality "L" gives "AL" with no separator;
                        // a missing part counts as empty.
                        locationName = "" + (address.getAdminArea() != null ? address.getAdminArea() : "") +
                                (address.getLocality() != null ? address.getLocality() : "");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return locationName;
    }

    /**
     * Bottom sheet with edit, delete, share and cancel for a post. Reading the role needs setGroup
     * to have been called, and the author check needs the current user from setData. Every wired
     * action notifies the listener and then dismisses the dialog.
     */
    private void showPostMenu(Post post) {
        final Dialog dialog = new Dialog(getContext(), R.style.BottomDialog);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_post_more_circle, null);
        scaler.scale(contentView);
        dialog.setContentView(contentView);
        TextView edit = contentView.findViewById(R.id.txt_edit);
        TextView delete = contentView.findViewById(R.id.txt_delete);
        TextView share = contentView.findViewById(R.id.txt_share);
        TextView cancel = contentView.findViewById(R.id.txt_cancel);

        // Stretches the sheet to the full screen width; the window is then pinned to the bottom
        // with the sheet's animation.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();

        // Owners, administrators and the post's author get working edit and delete. For anyone
        // else the two stay visible but greyed and have no click handler.
        boolean showControls = false;
        Constants.GroupRole role = group.getRole();
        if (role == Constants.GroupRole.OWNER || role == Constants.GroupRole.ADMINISTRATOR
                || post.getUserId().equals(currentUser.getId())) {
            showControls = true;
        }
        if (showControls) {
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.trace();
                    if (listener != null) {
                        listener.onPostEdit(GroupMediaSlidingUpPanel.this, post);
                    }
                    dialog.dismiss();
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.trace();
                    if (listener != null) {
                        listener.onPostDelete(GroupMediaSlidingUpPanel.this, post);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            edit.setTextColor(getResources().getColor(R.color.dw_gray5));
            delete.setTextColor(getResources().getColor(R.color.dw_gray5));
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();
                dialog.dismiss();
            }
        });
        // Share is greyed and inert when the post's author id differs from the current user's and
        // the group is missing or secret. Otherwise share is shown and wired.
        if (post.getUserId() != currentUser.getId()
                && (group == null || group.getType() == Constants.GroupType.SECRET)) {
            share.setTextColor(getResources().getColor(R.color.dw_gray5));
        } else {
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.trace();
                    if (listener != null) {
                        listener.onPostShare(GroupMediaSlidingUpPanel.this, post);
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Same sheet as the pin menu with resend hidden. Edit and delete follow the same owner,
     * administrator or author rule as posts.
     */
    private void showRouteMenu(Route route) {
        final Dialog dialog = new Dialog(getContext(), R.style.BottomDialog);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pin_more_circle, null);
        scaler.scale(contentView);
        dialog.setContentView(contentView);
        TextView edit = contentView.findViewById(R.id.txt_edit);
        TextView resend = contentView.findViewById(R.id.txt_resend);
        TextView delete = contentView.findViewById(R.id.txt_delete);
        TextView share = contentView.findViewById(R.id.txt_share);
        TextView cancel = contentView.findViewById(R.id.txt_cancel);
        edit.setVisibility(View.VISIBLE);
        resend.setVisibility(View.GONE);
        delete.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();

        boolean showControls = false;
        Constants.GroupRole role = group.getRole();
        if (role == Constants.GroupRole.OWNER || role == Constants.GroupRole.ADMINISTRATOR
                || route.getUserId().equals(currentUser.getId())) {
            showControls = true;
        }
        if (showControls) {
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.trace();
                    if (listener != null) {
                        listener.onRouteEdit(GroupMediaSlidingUpPanel.this, route);
                    }
                    dialog.dismiss();
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.trace();
                    if (listener != null) {
                        listener.onRouteDelete(GroupMediaSlidingUpPanel.this, route);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            edit.setTextColor(getResources().getColor(R.color.dw_gray5));
            delete.setTextColor(getResources().getColor(R.color.dw_gray5));
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();
                dialog.dismiss();
            }
        });
        // A route with a circle id in a secret group always has share greyed. Every other route
        // then goes through the same author and secret-group check as posts.
        if (route.getCircleId() == null || group.getType() != Constants.GroupType.SECRET) {
            if (route.getUserId() != currentUser.getId()
                    && (group == null || group.getType() == Constants.GroupType.SECRET)) {
                share.setTextColor(getResources().getColor(R.color.dw_gray5));
            } else {
                share.setVisibility(View.VISIBLE);
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger2.trace();
                        if (listener != null) {
                            listener.onRouteShare(GroupMediaSlidingUpPanel.this, route);
                        }
                        dialog.dismiss();
                    }
                });
            }
        } else {
            share.setTextColor(getResources().getColor(R.color.dw_gray5));
        }
    }

    /**
     * Drawing sheet: edit and resend are hidden and only delete is guarded by role or authorship.
     * Share has no author check and is greyed only for a drawing with a circle id in a secret
     * group.
     */
    private void showDrawingMenu(Drawing drawing) {
        final Dialog dialog = new Dialog(getContext(), R.style.BottomDialog);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pin_more_circle, null);
        scaler.scale(contentView);
        dialog.setContentView(contentView);
        TextView edit = contentView.findViewById(R.id.txt_edit);
        TextView resend = contentView.findViewById(R.id.txt_resend);
        TextView delete = contentView.findViewById(R.id.txt_delete);
        TextView share = contentView.findViewById(R.id.txt_share);
        TextView cancel = contentView.findViewById(R.id.txt_cancel);
        edit.setVisibility(View.GONE);
        resend.setVisibility(View.GONE);
        delete.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();

        boolean showControls = false;
        Constants.GroupRole role = group.getRole();
        if (role == Constants.GroupRole.OWNER || role == Constants.GroupRole.ADMINISTRATOR
                || drawing.getUserId().equals(currentUser.getId())) {
            showControls = true;
        }
        if (showControls) {
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.trace();
                    if (listener != null) {
                        listener.onDrawingDelete(GroupMediaSlidingUpPanel.this, drawing);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            delete.setTextColor(getResources().getColor(R.color.dw_gray5));
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();
                dialog.dismiss();
            }
        });
        if (drawing.getCircleId() == null || group.getType() != Constants.GroupType.SECRET) {
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.trace();
                    if (listener != null) {
                        listener.onDrawingShare(GroupMediaSlidingUpPanel.this, drawing);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            share.setTextColor(getResources().getColor(R.color.dw_gray5));
        }
    }

    /**
     * Pin sheet: edit and delete are guarded by role or authorship. Share is greyed only for a pin
     * with a circle id in a secret group.
     */
    private void showPinMenu(Pin pin) {
        final Dialog dialog = new Dialog(getContext(), R.style.BottomDialog);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pin_more_circle, null);
        scaler.scale(contentView);
        dialog.setContentView(contentView);
        TextView edit = contentView.findViewById(R.id.txt_edit);
        TextView resend = contentView.findViewById(R.id.txt_resend);
        TextView delete = contentView.findViewById(R.id.txt_delete);
        TextView share = contentView.findViewById(R.id.txt_share);
        TextView cancel = contentView.findViewById(R.id.txt_cancel);
        edit.setVisibility(View.VISIBLE);
        resend.setVisibility(View.GONE);
        delete.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();

        boolean showControls = false;
        Constants.GroupRole role = group.getRole();
        if (role == Constants.GroupRole.OWNER || role == Constants.GroupRole.ADMINISTRATOR
                || pin.getUserId().equals(currentUser.getId())) {
            showControls = true;
        }
        if (showControls) {
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.trace();
                    if (listener != null) {
                        listener.onPinEdit(GroupMediaSlidingUpPanel.this, pin);
                    }
                    dialog.dismiss();
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.trace();
                    if (listener != null) {
                        listener.onPinDelete(GroupMediaSlidingUpPanel.this, pin);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            delete.setTextColor(getResources().getColor(R.color.dw_gray5));
            edit.setTextColor(getResources().getColor(R.color.dw_gray5));
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();
                dialog.dismiss();
            }
        });
        if (pin.getCircleId() == null || group.getType() != Constants.GroupType.SECRET) {
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.trace();
                    if (listener != null) {
                        listener.onPinShare(GroupMediaSlidingUpPanel.this, pin);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            share.setTextColor(getResources().getColor(R.color.dw_gray5));
        }
    }

    /**
     * For photo, pin and post categories it shows the visible and today items and hides the
     * activated item; for drawing and route categories it does the reverse. Visibility is set on
     * filterItems while the adapter receives items. ListUpdater passes filterItems as items, so
     * both are the same list there. Other filter values change no visibility.
     */
    void updateFilters(ArrayList<FilterItem> items, int filter) {
        switch (filter) {
            case 2:
            case 8:
            case 16:
                for (FilterItem filterItem: filterItems) {
                    if (filterItem.getTitle().equals(getResources().getString(R.string.filter_visible_title))
                    || filterItem.getTitle().equals(getResources().getString(R.string.filter_today_title))) {
                        filterItem.setVisible(true);
                    } else if (filterItem.getTitle().equals(getResources().getString(R.string.fitler_activated_title))) {
                        filterItem.setVisible(false);
                    }
                }
                searchAdapter.setItems(items);
                break;
            case 4:
            case 32:
                for (FilterItem filterItem: filterItems) {
                    if (filterItem.getTitle().equals(getResources().getString(R.string.filter_visible_title))
                            || filterItem.getTitle().equals(getResources().getString(R.string.filter_today_title))) {
                        filterItem.setVisible(false);
                    } else if (filterItem.getTitle().equals(getResources().getString(R.string.fitler_activated_title))) {
                        filterItem.setVisible(true);
                    }
                }
                searchAdapter.setItems(items);
                break;
            default:
                searchAdapter.setItems(items);
                break;
        }
    }

    /**
     * Applies the mode icon and adapter modes at once, then starts a loader tagged with the next
     * loadId. The rows arrive later through ListUpdater. Null collections leave the rows already
     * shown, as ListUpdater skips setItems for them.
     */
    private void refreshContent(Collection<Pin> pins, Collection<Drawing> drawings,
                                Collection<Route> routes, Collection<Post> posts,
                                Collection<GroupMember> members, boolean autoScroll, Runnable onComplete) {
        Logger2.trace();
        // OR-ing means a refresh without auto-scroll never cancels a pending one.
        this.autoScroll |= autoScroll;
        // In list mode the icon is the grid icon for photos and the list icon for other
        // categories. In any other mode it is the large-view icon.
        modeSwitch.setImageResource(displayMode == 0 ?
                (filter == 2 ?
                        R.drawable.ic_basic_grid_dk_normal : R.drawable.ic_basic_list_dk_normal) :
                R.drawable.ic_basic_large_view_dk_normal);
        mainAdapter.setListMode(displayMode == 0);
        mainAdapter.setSelectMode(selectMode);
        loadId++;
        // Captured so that stale loads can be told apart from the current one later.
        final int loadId = this.loadId;
        new TaskThread(new ItemLoader(this, pins, loadId, members, drawings, posts, routes, onComplete)).start();
    }

    /**
     * Geocodes, on a new thread, each visible speed-camera row that has no address yet, storing
     * the result in the row and posting a change for that row. Skipped when the adapter is empty
     * or a pass is already running. The flag is cleared when the pass ends, including after it was
     * cancelled.
     */
    final void loadVisibleAddresses() {
        if (mainAdapter.getItemCount() == 0 || addressLoading) {
            return;
        }
        addressLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int first = mainLayoutManager.findFirstVisibleItemPosition();
                int last = mainLayoutManager.findLastVisibleItemPosition();
                if (first != RecyclerView.NO_POSITION && last != RecyclerView.NO_POSITION) {
                    for (int position = first; position <= last; position++) {
                        GroupItem item = mainAdapter.getItem(position);
                        // Rechecking the flag for every row lets a drag stop the pass between two
                        // lookups.
                        if (item != null && addressLoading && item.type == GroupItem.ItemType.TYPE_SPEED_CAM_PIN) {
                            if (item.address == null) {
                                // A failed lookup stores an empty string, so that row is not
                                // looked up again.
                                item.address = getLocationName(getContext(), item.pin);
                                final int position2 = position;
                                // The change notification is posted to the list so that the
                                // adapter is told on the list's own thread.
                                mainList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainAdapter.notifyItemChanged(position2);
                                    }
                                });
                            }
                        }
                    }
                }
                addressLoading = false;
            }
        }).start();
    }

    private void cancelAddressLoading() {
        addressLoading = false;
    }

    /**
     * Rebuilds the category bar from displayFilter's bits in the order photo, drawing, pin, post,
     * route. A category is selected only if its bit is set in both masks, and later bits overwrite
     * earlier ones. Example: displayFilter 62 (all five) with currentFilter 20 (4 and 16) shows
     * all five and selects posts. With no common bit, filter and selectedType keep their old
     * values. The list is not reloaded here.
     */
    public void setCategories(int displayFilter, int currentFilter) {
        categories.clear();
        if ((displayFilter & 2) == 2) {
            boolean selected = (currentFilter & 2) == 2;
            categories.add(new CategoryItem(CategoryItem.CategoryType.TYPE_PHOTO));
            if (selected) {
                filter = 2;
                selectedType = CategoryItem.CategoryType.TYPE_PHOTO;
            }
        }
        if ((displayFilter & 4) == 4) {
            boolean selected = (currentFilter & 4) == 4;
            categories.add(new CategoryItem(CategoryItem.CategoryType.TYPE_DRAWING));
            if (selected) {
                filter = 4;
                selectedType = CategoryItem.CategoryType.TYPE_DRAWING;
            }
        }
        if ((displayFilter & 8) == 8) {
            boolean selected = (currentFilter & 8) == 8;
            categories.add(new CategoryItem(CategoryItem.CategoryType.TYPE_PIN));
            if (selected) {
                filter = 8;
                selectedType = CategoryItem.CategoryType.TYPE_PIN;
            }
        }
        if ((displayFilter & 16) == 16) {
            boolean selected = (currentFilter & 16) == 16;
            categories.add(new CategoryItem(CategoryItem.CategoryType.TYPE_POST));
            if (selected) {
                filter = 16;
                selectedType = CategoryItem.CategoryType.TYPE_POST;
            }
        }
        if ((displayFilter & 32) == 32) {
            boolean selected = (currentFilter & 32) == 32;
            categories.add(new CategoryItem(CategoryItem.CategoryType.TYPE_ROUTE));
            if (selected) {
                filter = 32;
                selectedType = CategoryItem.CategoryType.TYPE_ROUTE;
            }
        }
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Ignores an item whose title matches one already present, so titles act as unique keys.
     */
    public void addFilter(FilterItem item) {
        for (FilterItem old: filterItems) {
            if (old.getTitle().equals(item.getTitle())) {
                return;
            }
        }
        filterItems.add(item);
        searchAdapter.setItems(filterItems);
    }

    /**
     * Needs non-null collections and a non-null user, as each is copied or dereferenced. When the
     * current user appears among the members, the adapter gets that membership entry. The refresh
     * passes false for auto-scroll, which keeps any pending request without adding one.
     */
    public void setData(User currentUser, Collection<Pin> pins, Collection<Drawing> drawings, Collection<Route> routes, Collection<Post> posts, Collection<GroupMember> members) {
        Logger2.trace();
        this.currentUser = currentUser;
        mediaItems = new ArrayList<>(pins);
        drawingItems = new ArrayList<>(drawings);
        routeItems = new ArrayList<>(routes);
        postItems = new ArrayList<>(posts);
        this.members = new ArrayList<>(members);
        for (GroupMember groupMember: this.members) {
            if (groupMember.getId() == this.currentUser.getId()) {
                if (mainAdapter != null) {
                    mainAdapter.setGroupInfo(groupMember);
                }
                break;
            }
        }
        refreshContent(mediaItems, drawingItems, routeItems, postItems, this.members, false, null);
    }

    public void removeFilter(FilterItem item) {
        // Removal goes by the item's equals, unlike addFilter, which matches by title.
        filterItems.remove(item);
        searchAdapter.setItems(filterItems);
    }

    public void hidePanel() {
        Logger2.trace();
        setPanelState(PanelState.HIDDEN);
    }

    public void hideSearchBar() {
        searchBar.setVisibility(GONE);
    }

    public boolean isExpanded() {
        return getPanelState() == PanelState.EXPANDED;
    }

    public ArrayList<FilterItem> getSearchItems() {
        return filterItems;
    }

    public boolean isHidden() {
        return getPanelState() == PanelState.HIDDEN;
    }

    /**
     * Steps the panel down one level: expanded becomes anchored, and collapsed or anchored becomes
     * hidden. Returns true when the state changed or a drag is in progress, and false when the
     * panel is already hidden.
     */
    public boolean toggleState() {
        Logger2.trace();
        PanelState newState;
        switch (getPanelState()) {
            case COLLAPSED:
            case ANCHORED:
                newState = PanelState.HIDDEN;
                break;
            case EXPANDED:
                newState = PanelState.ANCHORED;
                break;
            case DRAGGING:
                return true;
            case HIDDEN:
            default:
                return false;
        }
        setPanelState(newState);
        return true;
    }

    public void refreshMainList() {
        Logger2.trace();
        mainAdapter.notifyDataSetChanged();
    }

    public void refreshMainListIfNotPost() {
        Logger2.trace();
        // Post rows are skipped here; refreshMainList redraws every category.
        if (selectedType != CategoryItem.CategoryType.TYPE_POST) {
            mainAdapter.notifyDataSetChanged();
        }
    }

    public void showPanel() {
        Logger2.trace();
        // Opens to the anchored height only from hidden. The slide listener ignores changes out of
        // HIDDEN, so this does not reload rows.
        if (getPanelState() == PanelState.HIDDEN) {
            setPanelState(PanelState.ANCHORED);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the removal in onDetachedFromWindow, so the listener is registered once per
        // attachment.
        addPanelSlideListener(panelSlideListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        removePanelSlideListener(panelSlideListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Anchor point = (headerHeight + scaled 306.3) / height. Example: a 200 px header, a
        // scaled constant of 300 px and a height of 1600 px give 0.3125 and a parallax offset of
        // 1100 px. A zero height returns early to avoid dividing by zero.
        if (changed) {
            int height = b - t;
            if (height == 0) return;
            float offset = headerHeight + scaler.scale(306.3f);
            float anchorPoint = offset / (float)height;
            setAnchorPoint(anchorPoint);
            int newPos = (int)(height * (1.0f - anchorPoint));
            if (getParallaxOffset() != newPos) {
                setParallaxOffset(newPos);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Restores only a Bundle written by onSaveInstanceState; any other state goes straight to
        // the superclass.
        boolean refresh = false;
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            int oldDisplayMode = displayMode;
            int oldFilter = filter;
            displayMode = bundle.getInt("mDisplayMode");
            selectMode = bundle.getBoolean("mSelectMode");
            filter = bundle.getInt("mFilter");
            selectedType = (CategoryItem.CategoryType)bundle.getSerializable("mSelectedType");
            ArrayList<Integer> scrollList = bundle.getIntegerArrayList("mListInstanceState");
            // The list is reloaded from the snapshots only when the mode or category differs from
            // the values already in place.
            if (displayMode != oldDisplayMode || filter != oldFilter) {
                refresh = true;
            }
            categoryAdapter.notifyDataSetChanged();
            if (scrollList != null) {
                // stored as triples of filter type, position and offset
                for (int i = 0; i < scrollList.size(); i += 3) {
                    int key = scrollList.get(i);
                    int[] value = new int[] {scrollList.get(i + 1), scrollList.get(i + 2)};
                    scrollStates.put(key, value);
                }
            }
            // Unwraps the superclass's own state before handing it on.
            state = bundle.getParcelable("superState");
        }

        super.onRestoreInstanceState(state);
        if (refresh) {
            refreshContent(mediaItems, drawingItems, routeItems, postItems, members, false, null);
        }
    }

    /**
     * Wraps the superclass state in a Bundle and flattens scrollStates into key, position, offset
     * triples under the keys that onRestoreInstanceState reads.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("mDisplayMode", displayMode);
        bundle.putBoolean("mSelectMode", selectMode);
        bundle.putInt("mFilter", filter);
        bundle.putSerializable("mSelectedType", selectedType);
        ArrayList<Integer> scrollList = new ArrayList<>();
        for (int i = 0; i < scrollStates.size(); i++) {
            int key = scrollStates.keyAt(i);
            int[] value = scrollStates.valueAt(i);
            scrollList.add(key);
            scrollList.add(value[0]);
            scrollList.add(value[1]);
        }
        bundle.putIntegerArrayList("mListInstanceState", scrollList);
        return bundle;
    }

    public void setDisplayFilter(int filter) {
        // Uses the same mask for display and selection, so the highest enabled category is
        // selected. Example: 10 (2 and 8) shows photo and pin and selects pin.
        setCategories(filter, filter);
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSelectMode(boolean selectMode) {
        // Takes effect immediately through the adapter, and is also reapplied on each refresh.
        this.selectMode = selectMode;
        if (mainAdapter != null) {
            mainAdapter.setSelectMode(this.selectMode);
            mainAdapter.notifyDataSetChanged();
        }
    }

    public void setSortByCreatedTime(boolean sortByCreatedTime) {
        this.sortByCreatedTime = sortByCreatedTime;
    }
}
