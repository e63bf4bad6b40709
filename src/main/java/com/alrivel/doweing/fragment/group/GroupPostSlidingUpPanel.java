/*
 * Shows one group post inside a sliding-up panel made of two layers: a cover image with round
 * arrow and more buttons, and a draggable content area holding a RecyclerView whose first row is a
 * header view inflated once in the constructor. showPostCollapsed or showPostAnchored stores the
 * post and the member list, binds the header, rebuilds the row list and opens the panel if it is
 * hidden, then asks PostLoader for the post again. While the list scrolls, the panel tracks
 * whether the title and the function bar have left the window, and it mirrors them in PopupWindows
 * pinned to the top and bottom. User actions leave through PostPanelListener, and setGroup and
 * setUserMember must be called before the more-options menu opens, since it reads both. Saved
 * state keeps the list position only after an action that set stateChanged.
 */
package com.alrivel.doweing.fragment.group;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.adapter.MemberPostItem;
import com.alrivel.doweing.fragment.group.adapter.PostItem;
import com.alrivel.doweing.fragment.group.adapter.PostItemAdapter;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.DrawingElement;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.ErrorBlock;
import com.alrivel.doweing.model.GroupLoader;
import com.alrivel.doweing.model.PostLoader;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.PinCard;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.callback.ResultCallback;
import com.alrivel.doweing.model.Constants.GroupRole;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.FNCropImageView;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import tw.com.px.gx2.R;

public class GroupPostSlidingUpPanel extends SlidingPanelLayout {

    /**
     * Callbacks for everything the panel cannot handle itself. onLinkClicked returns a boolean,
     * which is passed straight back to the adapter as the result of its own link callback.
     */
    public interface PostPanelListener {
        boolean onLinkClicked(GroupPostSlidingUpPanel panel, Post post, String url);
        void onPinAttachmentClicked(GroupPostSlidingUpPanel panel, Pin pin, Attachment[] attachments, Attachment selected);
        void onPostAttachmentClicked(GroupPostSlidingUpPanel panel, long groupId, long userId, Attachment[] attachments, Attachment selected);
        void onCommentDeleteRequested(GroupPostSlidingUpPanel panel, Post post, PostComment comment);
        void onPostEditRequested(GroupPostSlidingUpPanel panel, Post post);
        void onPostDeleteRequested(GroupPostSlidingUpPanel panel, Post post);
        void onDrawingClicked(Post post, Drawing drawing);
        void onMapClicked(Post post);
        void onPinClicked(Post post, Pin pin);
        void onRouteClicked(Post post, Route route);
    }

    private GroupMember userMember;
    private ImageLoader imageLoader;
    private PopupWindow actionBarPopup;
    /**
     * Members used to find the post owner and each comment's author; set by showPost, and null
     * until then.
     */
    private Collection<GroupMember> groupMembers;
    private ImageView coverImage;
    private FrameLayout arrowDownLayout;
    private FrameLayout moreButtonLayout;
    private FrameLayout panelContent;
    private LinearLayoutManager layoutManager;
    /**
     * One entry for every comment whose author was found in groupMembers, including those beyond
     * the first ten shown; handed to GroupListUtils when the adapter asks to load more.
     */
    private ArrayList<MemberPostItem> memberItems = new ArrayList<>();
    /**
     * Rows shown by the adapter. Index 0 is always the header row, which setPost keeps while it
     * rebuilds everything after it.
     */
    private ArrayList<PostItem> postItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private PostPanelListener listener;
    private PostItemAdapter adapter;
    private PopupWindow functionPopup;
    private View functionView;
    private FrameLayout topLayout;
    private Post currentPost;
    private TextView titleView;
    private TextView creationDateView;
    private TextView tagView;
    private TextView ownerNameView;
    private TextView ownerRegionView;
    private TextView pinCountView;
    private TextView routeCountView;
    private TextView pictureCountView;
    private LinearLayout infoLayout;
    private LinearLayout ratingInfoLayout;
    private FNCropImageView avatarImage;
    private ImageView favoriteImage;
    private ImageView moreImage;
    private FrameLayout favoriteLayout;
    private FrameLayout commentLayout;

    private FrameLayout shareLayout;
    private FrameLayout mapLayout;

    /**
     * Running sum of vertical scroll deltas, used by onBackPressed and saved with the instance
     * state; it is not re-read from the RecyclerView.
     */
    private int scrollY = 0;
    /**
     * Set when the user leaves the panel for another screen (map, pin, route, drawing, attachment,
     * edit, load more), so onSaveInstanceState keeps the list position; cleared when the panel
     * collapses or hides.
     */
    private boolean stateChanged = false;
    /**
     * True while the header title is scrolled above the window; drives the top action-bar popup.
     */
    private boolean titleCovered = false;
    /**
     * True while the header's function bar is scrolled above the window; drives the bottom
     * function popup.
     */
    private boolean headerCovered = false;
    /**
     * True while the adapter reports a drag; the function popup is held back for as long as it
     * stays set.
     */
    private boolean dragInProgress = false;
    private ScreenScaler screenScaler;
    private View headerView;
    private View collapseView;
    private Group group;

    public GroupPostSlidingUpPanel(Context context) {
        this(context, null);
    }

    public GroupPostSlidingUpPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupPostSlidingUpPanel(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        imageLoader = ImageLoader.getInstance();
        // Only the cover layout, the header and the popup and dialog views go through this scaler;
        // the RecyclerView's bottom margin of 162 is set unscaled.
        screenScaler = new ScreenScaler(context, 1080, 1920, 0);


        // The cover layer is added first, so it sits under panelContent in child order.
        View coverLayout = createCoverLayout(context);
        screenScaler.scale(coverLayout);
        addView(coverLayout);

        panelContent = new FrameLayout(context);
        panelContent.setBackgroundResource(R.color.dw_gray7);
        recyclerView = new RecyclerView(context);
        panelContent.addView(recyclerView);

        // The RecyclerView already carries the params that panelContent gave it in addView, so
        // copying them keeps its size and only adds the bottom margin.
        FrameLayout.LayoutParams recyclerViewParams = new FrameLayout.LayoutParams(recyclerView.getLayoutParams());
        recyclerViewParams.bottomMargin = 162;
        recyclerView.setLayoutParams(recyclerViewParams);

        addView(panelContent);
        setDragView(panelContent);
        setScrollableView(recyclerView);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because the adapter obtains this same instance through
        // getHeaderView; bindViews and bindPostHeader fill it.
        headerView = inflater.inflate(R.layout.adapter_group_post_sliding_up_item1, null, false);
        collapseView = headerView.findViewById(R.id.collapse_view);
        setPanelHeight(0);

        // In the layout editor the constructor stops here, so no views are bound and adapter stays
        // null.
        if (isInEditMode()) return;

        bindViews(headerView);

        // The adapter gets the postItems list itself; setPost changes that list in place and then
        // calls notifyDataSetChanged.
        adapter = new PostItemAdapter(postItems, screenScaler);

        layoutManager = new LinearLayoutManager(context);
        adapter.setCallbacks(adapterCallbacks);
        // The adapter is attached in onAttachedToWindow and removed in onDetachedFromWindow, not
        // here.
        recyclerView.setLayoutManager(layoutManager);


        // This placeholder must exist before any call to setPost, which reads index 0 as the
        // header row.
        postItems.add(PostItem.createHeader());

    }


    /**
     * Builds the cover layer: a center-cropped cover image with a placeholder, and two 115-pixel
     * round buttons placed 46 pixels in from the top corners, before scaling.
     */
    private View createCoverLayout(Context context) {

        FrameLayout containerLayout = new FrameLayout(context);

        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setImageResource(R.drawable.post_cover_place_holder);

        // Set up arrow down layout
        arrowDownLayout = new FrameLayout(context);
        ImageView arrowDown = new ImageView(context);

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(115, 115, Gravity.TOP | Gravity.START);
        frameLayoutParams.leftMargin = 23 * 2;
        frameLayoutParams.topMargin = 23 * 2;
        arrowDownLayout.setLayoutParams(frameLayoutParams);

        arrowDown.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));

        arrowDownLayout.setBackgroundResource(R.drawable.circle_dw_gray1_op50);
        arrowDown.setImageResource(R.drawable.ic_basic_arrow_down_dk_normal);
        arrowDownLayout.addView(arrowDown);

        // Set up more button layout
        moreButtonLayout = new FrameLayout(context);
        ImageView moreButton = new ImageView(context);

        frameLayoutParams = new FrameLayout.LayoutParams(115, 115, Gravity.TOP | Gravity.END);
        frameLayoutParams.rightMargin = 23 * 2;
        frameLayoutParams.topMargin = 23 * 2;
        moreButtonLayout.setLayoutParams(frameLayoutParams);

        moreButton.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));

        moreButtonLayout.setBackgroundResource(R.drawable.circle_dw_gray1_op50);
        moreButton.setImageResource(R.drawable.ic_basic_more_dk_normal);
        moreButtonLayout.addView(moreButton);

        containerLayout.addView(coverImage);
        containerLayout.addView(arrowDownLayout);

        // The more button is still created in read-only mode but is not added, so
        // updateHeaderVisibility can toggle it without a null check.
        if (!isReadOnly())
            containerLayout.addView(moreButtonLayout);

        // The down arrow returns the list to its first row and collapses the panel, the same as
        // the action bar's hide button.
        arrowDownLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
                setPanelState(PanelState.COLLAPSED);
            }
        });

        moreButtonLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreOptionsDialog();
            }
        });

        return containerLayout;
    }

    /**
     * Returns without any change if either argument is null. Otherwise it stores both, redraws,
     * and opens the panel in showState only when it is hidden, so a panel that is already showing
     * keeps its current state.
     */
    private void showPost(Post post, Collection<GroupMember> members, PanelState showState) {

        Logger2.trace();
        if (post == null || members == null) return;

        currentPost = post;
        groupMembers = members;

        refreshPost();

        if (getPanelState() == PanelState.HIDDEN)
            setPanelState(showState);



        // Fetches the post again by id; on success the view is redrawn through refreshPost, and on
        // an error what is already drawn stays.
        PostLoader.fetch(post.getPostId(), new ResultCallback<Post>() {
            @Override
            public void onResult(ApiError error, Post result) {
                if (error != null) return;
                refreshPost();
            }
        });
    }

    /**
     * Bottom sheet for a comment that offers only Delete and Cancel. Delete works only for the
     * user's own comment; otherwise it is grayed and has no click listener, so tapping it does
     * nothing.
     */
    private void showItemOptionsDialog(final PostComment comment) {

        final Dialog moreDialog = new Dialog(getContext(), R.style.BottomDialog);
        View moreDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pin_more_circle, null);
        screenScaler.scale(moreDialogView);


        // setContentView must come first: it attaches the view to the dialog window, which gives
        // the view the layout params that are read and widened to the screen width below.
        moreDialog.setContentView(moreDialogView);

        TextView editTxt = moreDialogView.findViewById(R.id.txt_edit);// 編輯
        TextView resendTxt = moreDialogView.findViewById(R.id.txt_resend);// 重送
        TextView deleteTxt = moreDialogView.findViewById(R.id.txt_delete);// 刪除
        TextView cancelTxt = moreDialogView.findViewById(R.id.txt_cancel);// 取消
        TextView shareTxt = moreDialogView.findViewById(R.id.txt_share);// 分享

        editTxt.setVisibility(GONE);
        resendTxt.setVisibility(GONE);
        shareTxt.setVisibility(GONE);
        deleteTxt.setVisibility(VISIBLE);

        ViewGroup.LayoutParams layoutParams = moreDialogView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;

        moreDialogView.setLayoutParams(layoutParams);
        moreDialog.getWindow().setGravity(Gravity.BOTTOM);
        moreDialog.setCanceledOnTouchOutside(true);

        moreDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        moreDialog.show();

        if (comment.isOwn()) {
            deleteTxt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.trace();
                    moreDialog.dismiss();

                    if (listener != null)
                        listener.onCommentDeleteRequested(GroupPostSlidingUpPanel.this, currentPost, comment);
                }
            });
        } else {
            deleteTxt.setTextColor(getResources().getColor(R.color.dw_gray5));
        }

        cancelTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();
                moreDialog.dismiss();
            }
        });

    }

    /**
     * Does nothing when no popup exists. The animation style is set just before dismiss so each
     * caller chooses a fade or an instant close, and the field is cleared so the next show builds
     * a new popup.
     */
    private void dismissActionBarPopup(boolean animation) {
        if (actionBarPopup == null)
            return;

        actionBarPopup.setAnimationStyle(animation ? R.style.fade_in_fade_out_animation : 0);
        actionBarPopup.dismiss();
        actionBarPopup = null;
    }

    /**
     * Binds the header's views, wires the clicks that clickListener handles by id, and fixes which
     * optional parts stay hidden; the favorite and share parts are hidden here and again in the
     * function popup.
     */
    private void bindViews(View view) {
        functionView = view.findViewById(R.id.ll_function);

        titleView = view.findViewById(R.id.tv_title);
        creationDateView = view.findViewById(R.id.tv_creation_date);
        tagView = view.findViewById(R.id.tv_tag);

        ownerNameView = view.findViewById(R.id.tv_owner_name);
        ownerRegionView = view.findViewById(R.id.tv_owner_region);

        infoLayout = view.findViewById(R.id.ll_info);
        ratingInfoLayout = view.findViewById(R.id.ll_rating_info);

        avatarImage = view.findViewById(R.id.iv_avatar);

        favoriteImage = view.findViewById(R.id.img_favorite);
        moreImage = view.findViewById(R.id.img_more);

        favoriteLayout = view.findViewById(R.id.fl_favorite);
        commentLayout = view.findViewById(R.id.fl_comment);
        shareLayout = view.findViewById(R.id.fl_share);
        mapLayout = view.findViewById(R.id.fl_map);
        topLayout = view.findViewById(R.id.fl_top);

        pinCountView = view.findViewById(R.id.tv_pin_count);
        routeCountView = view.findViewById(R.id.tv_route_count);
        pictureCountView = view.findViewById(R.id.tv_picture_count);

        avatarImage.setCircleCrop(0.5F, 0.5F, 0.5F, Path.Direction.CW);

        // A tap on the collapse view is forwarded to panelContent's own click handling, so both
        // areas react the same way.
        collapseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                panelContent.callOnClick();
            }
        });

        // In read-only mode the comment button is hidden instead of wired; the action bar and
        // function popups follow the same rule.
        if (isReadOnly())
            commentLayout.setVisibility(GONE);
        else
            commentLayout.setOnClickListener(clickListener);

        moreImage.setOnClickListener(clickListener);
        mapLayout.setOnClickListener(clickListener);
        topLayout.setOnClickListener(clickListener);

        creationDateView.setVisibility(VISIBLE);
        tagView.setVisibility(GONE);
        infoLayout.setVisibility(GONE);
        ratingInfoLayout.setVisibility(GONE);
        favoriteImage.setVisibility(GONE);
        favoriteLayout.setVisibility(GONE);
        shareLayout.setVisibility(GONE);

        screenScaler.scale(view);
    }

    /**
     * Same pattern as dismissActionBarPopup, for the bottom function popup.
     */
    private void dismissFunctionPopup(boolean animation) {
        if (functionPopup == null)
            return;

        functionPopup.setAnimationStyle(animation ? R.style.fade_in_fade_out_animation : 0);
        functionPopup.dismiss();
        functionPopup = null;
    }

    /**
     * Returns early while a popup is already showing, so repeated scroll events do not stack
     * windows.
     */
    private void showActionBarPopup(boolean animation) {
        if (actionBarPopup != null && actionBarPopup.isShowing())
            return;

        View actionBar = LayoutInflater.from(getContext())
                .inflate(R.layout.adapter_popup_post_actionbar_item, null);

        // Full width (-1 is MATCH_PARENT), wrap-content height (-2), and not focusable, so touches
        // outside still reach the panel.
        actionBarPopup = new PopupWindow(actionBar, -1, -2, false);
        actionBarPopup.setAnimationStyle(animation ? R.style.fade_in_fade_out_animation : 0);
        actionBarPopup.showAtLocation(panelContent, Gravity.TOP, 0, 0);
        actionBarPopup.setOutsideTouchable(true);

        ((TextView) actionBar.findViewById(R.id.tv_title)).setText(currentPost.getTitle());

        if (isReadOnly())
            actionBar.findViewById(R.id.iv_more).setVisibility(GONE);
        else
            actionBar.findViewById(R.id.iv_more).setOnClickListener(clickListener);

        actionBar.findViewById(R.id.iv_hide).setOnClickListener(clickListener);

        screenScaler.scale(actionBar);

    }

    /**
     * Bottom counterpart of showActionBarPopup: a non-focusable bar holding the comment, map and
     * top buttons, pinned to the bottom of the window.
     */
    private void showFunctionPopup(boolean animation) {
        if (functionPopup != null && functionPopup.isShowing())
            return;

        View functionPopupView = LayoutInflater
                .from(getContext())
                .inflate(R.layout.adapter_popup_post_function_item, null);

        functionPopup = new PopupWindow(functionPopupView, -1, -2, false);
        functionPopup.setAnimationStyle(animation ? R.style.fade_in_fade_out_animation : 0);
        functionPopup.showAtLocation(panelContent, Gravity.BOTTOM, 0, 0);
        functionPopup.setOutsideTouchable(true);

        if (isReadOnly())
            functionPopupView.findViewById(R.id.fl_popup_comment).setVisibility(GONE);
        else
            functionPopupView.findViewById(R.id.fl_popup_comment).setOnClickListener(clickListener);

        functionPopupView.findViewById(R.id.fl_map).setOnClickListener(clickListener);
        functionPopupView.findViewById(R.id.fl_top).setOnClickListener(clickListener);

        functionPopupView.findViewById(R.id.fl_favorite).setVisibility(GONE);
        functionPopupView.findViewById(R.id.fl_share).setVisibility(GONE);

        screenScaler.scale(functionPopupView);
    }

    /**
     * Sets the button layout for the current panel state. COLLAPSED shows only the header's more
     * icon, while ANCHORED and EXPANDED show the cover's arrow and more buttons instead; INVISIBLE
     * keeps the header icon's space. Only COLLAPSED and ANCHORED reset titleCovered and close the
     * action bar; EXPANDED leaves them as scrolling set them. Any other state changes nothing.
     */
    private void updateHeaderVisibility() {
        if (getPanelState() == PanelState.COLLAPSED) {
            titleCovered = false;
            dismissActionBarPopup(true);
            moreImage.setVisibility(VISIBLE);
            arrowDownLayout.setVisibility(GONE);
            moreButtonLayout.setVisibility(GONE);
        } else if (getPanelState() == PanelState.ANCHORED) {
            titleCovered = false;
            dismissActionBarPopup(true);
            moreImage.setVisibility(INVISIBLE);
            arrowDownLayout.setVisibility(VISIBLE);
            moreButtonLayout.setVisibility(VISIBLE);
        } else if (getPanelState() == PanelState.EXPANDED) {

            moreImage.setVisibility(INVISIBLE);
            arrowDownLayout.setVisibility(VISIBLE);
            moreButtonLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Applies headerCovered without animation: the function popup is shown when the bar is
     * scrolled away and dismissed otherwise.
     */
    private void refreshPopups() {
        if (headerCovered) {
            showFunctionPopup(false);
        } else {
            dismissFunctionPopup(false);
        }
    }

    /**
     * Redraws from the stored post and members; the header is bound before the row list is
     * rebuilt.
     */
    private void refreshPost() {
        bindPostHeader(currentPost, groupMembers);
        setPost(currentPost, groupMembers);
    }

    /**
     * Bottom sheet with Edit, Delete and Cancel. Edit and Delete work only for a group OWNER or
     * ADMINISTRATOR, or for the post's author; for anyone else they are grayed and unclickable.
     * Reads group and userMember, so both setters must have run first.
     */
    private void showMoreOptionsDialog() {

        final Dialog moreDialog = new Dialog(getContext(), R.style.BottomDialog);
        View moreDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_post_more_circle, null);
        screenScaler.scale(moreDialogView);


        moreDialog.setContentView(moreDialogView);

        TextView editTxt = moreDialogView.findViewById(R.id.txt_edit);//編輯
        TextView deleteTxt = moreDialogView.findViewById(R.id.txt_delete);//刪除
        TextView cancelTxt = moreDialogView.findViewById(R.id.txt_cancel);//取消

        ViewGroup.LayoutParams layoutParams = moreDialogView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;

        moreDialogView.setLayoutParams(layoutParams);
        moreDialog.getWindow().setGravity(Gravity.BOTTOM);
        moreDialog.setCanceledOnTouchOutside(true);

        moreDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        moreDialog.show();

        GroupRole role = group.getRole();

        boolean ableToEdit =
                (role == GroupRole.OWNER || role == GroupRole.ADMINISTRATOR)
                        || currentPost.getUserId().equals(userMember.getId());


        if (ableToEdit) {
            editTxt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.trace();
                    // Edit leaves the panel, so the list position is marked for saving; Delete
                    // does not set the flag.
                    stateChanged = true;
                    if (listener != null)
                        listener.onPostEditRequested(GroupPostSlidingUpPanel.this, currentPost);
                    moreDialog.dismiss();
                }
            });
            deleteTxt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.trace();
                    if (listener != null)
                        listener.onPostDeleteRequested(GroupPostSlidingUpPanel.this, currentPost);
                    moreDialog.dismiss();
                }
            });
        } else {
            editTxt.setTextColor(getResources().getColor(R.color.dw_gray5));
            deleteTxt.setTextColor(getResources().getColor(R.color.dw_gray5));
        }

        cancelTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();
                moreDialog.dismiss();
            }
        });
    }

    /**
     * One handler shared by the header, the action bar and the function popup, dispatched by view
     * id. The map and top ids appear in both the header and the function popup, so either copy
     * reaches the same case.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_close:
                    refreshPopups();
                    break;
                case R.id.fl_popup_comment:
                case R.id.fl_comment:



                    // Expands the panel, then scrolls to the first TYPE_ADD_COMMENT row. If there
                    // is no such row, as in read-only mode where setPost adds no comment rows, no
                    // scroll happens.
                    if (getPanelState() != PanelState.EXPANDED)
                        setPanelState(PanelState.EXPANDED);

                    for (int i = 0; i < postItems.size(); i++) {
                        if (postItems.get(i).type == PostItem.Type.TYPE_ADD_COMMENT) {
                            recyclerView.smoothScrollToPosition(i);
                            break;
                        }
                    }
                    refreshPopups();
                    break;
                case R.id.img_more:
                case R.id.iv_more:
                    showMoreOptionsDialog();
                    break;
                case R.id.fl_map:
                    stateChanged = true;
                    if (listener != null)
                        listener.onMapClicked(currentPost);
                    break;
                // The action bar's hide button: back to the first row, then collapse.
                case R.id.iv_hide:
                    recyclerView.smoothScrollToPosition(0);
                    setPanelState(PanelState.COLLAPSED);
                    break;
                case R.id.fl_top:
                    recyclerView.smoothScrollToPosition(0);
                    break;
            }
        }
    };

    /**
     * Bridges adapter events to the panel; every event that leads to another screen sets
     * stateChanged before it calls the listener.
     */
    private PostItemAdapter.AdapterCallbacks adapterCallbacks = new PostItemAdapter.AdapterCallbacks() {
        @Override
        public View getHeaderView(ViewGroup parent) {
            // Always the single header instance built in the constructor.
            return headerView;
        }

        @Override
        public void onLoadMore() {
            stateChanged = true;

            // Passes every matched comment collected by setPost, not only the ten shown, together
            // with this object's onLinkClicked as the link handler.
            GroupListUtils.openComments(memberItems, this::onLinkClicked, false);


        }

        @Override
        public void onDragChanged(View v, boolean dragging) {
            // The assignment records the drag state. While dragging, the function popup is removed
            // at once; when the drag ends, refreshPopups puts it back if the bar is still covered.
            if ((dragInProgress = dragging)) {
                dismissFunctionPopup(false);
            } else {
                refreshPopups();
            }
        }

        @Override
        public void onRouteClicked(Route route) {
            stateChanged = true;
            if (listener != null)
                listener.onRouteClicked(currentPost, route);
        }

        @Override
        public void onCommentClicked(PostComment comment) {
            showItemOptionsDialog(comment);
        }

        @Override
        public void onDrawingClicked(Drawing drawing) {
            stateChanged = true;

            if (listener != null)
                listener.onDrawingClicked(currentPost, drawing);
        }

        @Override
        public void onPinClicked(Pin pin) {
            stateChanged = true;
            if (listener != null)
                listener.onPinClicked(currentPost, pin);
        }

        @Override
        public void onPinAttachmentClicked(Pin pin, ArrayList<Attachment> attachments, Attachment selected) {
            // Ignored in read-only mode. Both popups are closed instantly before the listener
            // opens the attachment viewer, and the list is copied into an array for it.
            if (isReadOnly()) return;
            stateChanged = true;
            dismissActionBarPopup(false);
            dismissFunctionPopup(false);
            if (listener != null)
                listener.onPinAttachmentClicked(GroupPostSlidingUpPanel.this, pin, attachments.toArray(new Attachment[0]), selected);
        }

        @Override
        public void onPostAttachmentClicked(ArrayList<Attachment> attachments, Attachment selected) {
            if (isReadOnly()) return;
            stateChanged = true;
            dismissActionBarPopup(false);
            dismissFunctionPopup(false);
            if (listener != null)
                listener.onPostAttachmentClicked(GroupPostSlidingUpPanel.this, currentPost.getGroupId(), currentPost.getUserId(), attachments.toArray(new Attachment[0]), selected);
        }

        @Override
        public boolean onLinkClicked(String link) {
            // Returns false when no listener is set, so the adapter can fall back to its own link
            // handling.
            if (listener != null)
                return listener.onLinkClicked(GroupPostSlidingUpPanel.this, currentPost, link);
            return false;
        }
    };


    private SlidingPanelLayout.PanelSlideListener panelListener = new SlidingPanelLayout.PanelSlideListener() {

        @Override
        public void onPanelSlide(View view, float slideOffset) {
        }

        // COLLAPSED limits the title to two ellipsized lines, and ANCHORED and EXPANDED show it in
        // full; those three then refresh the buttons. HIDDEN resets the flag and jumps to the
        // first row without animation, so a later show starts at the top; it returns before the
        // refresh, as does any other state.
        @Override
        public void onPanelStateChanged(View view, PanelState previousState, PanelState newState) {
            switch (newState) {

                case COLLAPSED:
                    stateChanged = false;
                    titleView.setMaxLines(2);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    dismissFunctionPopup(true);
                    break;
                case EXPANDED:
                case ANCHORED:
                    titleView.setMaxLines(Integer.MAX_VALUE);
                    titleView.setEllipsize(null);
                    break;
                case HIDDEN:
                    stateChanged = false;
                    recyclerView.scrollToPosition(0);
                    dismissFunctionPopup(true);
                    return;
                default:
                    return;

            }

            updateHeaderVisibility();
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);


        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Adds up deltas; the value drifts if the list is moved without scroll callbacks, and
            // onBackPressed resets it after its scroll to the top.
            scrollY += dy;

            int[] titleLocation = new int[2];
            titleView.getLocationInWindow(titleLocation);

            // && binds tighter than ||, so a location of exactly (0,0) counts as covered, as does
            // a top edge more than one title height above the window. Example: height 120 and y =
            // -130 is covered; y = -100 is not.
            if (titleLocation[0] == 0 && titleLocation[1] == 0 || titleLocation[1] < -titleView.getHeight()) {
                titleCovered = true;
            } else {
                titleCovered = false;
            }

            int[] functionViewLocation = new int[2];
            functionView.getLocationInWindow(functionViewLocation);

            // Same test for the function bar, setting headerCovered.
            if (functionViewLocation[0] == 0 && functionViewLocation[1] == 0 || functionViewLocation[1] < -functionView.getHeight()) {
                headerCovered = true;
            } else {
                headerCovered = false;
            }

            if (titleCovered) {
                showActionBarPopup(true);
            } else {
                dismissActionBarPopup(true);
            }

            // The function popup also stays hidden during an adapter drag, even while the bar is
            // covered.
            if (!dragInProgress && headerCovered) {
                showFunctionPopup(true);
            } else {
                dismissFunctionPopup(true);
            }
        }
    };

    /**
     * Passes the bundle to the adapter; needs the adapter, so it cannot run in layout-editor mode.
     */
    public void restoreAdapterState(Bundle bundle) {
        adapter.restoreState(bundle);
    }

    /**
     * Rebuilds every row after the header. Each post element becomes one typed row, and element
     * types not listed add nothing. Unless read-only, a member row for the current user follows,
     * then the comments. Returns without change on a null post.
     */
    public void setPost(Post post, Collection<GroupMember> groupMembers) {

        Logger2.trace();

        if (post == null) return;
        PostItem header = postItems.get(0);

        memberItems.clear();
        postItems.clear();

        postItems.add(header);

        for (DrawingElement item : post.getItems()) {
            switch (item.getType()) {
                case TITLE:
                    postItems.add(PostItem.createTitle((String) item.getValue()));
                    break;
                case BODY:
                    postItems.add(PostItem.createBody((String) item.getValue()));
                    break;
                case POINT:
                    postItems.add(PostItem.createPoint((Pin) item.getValue()));
                    break;
                case ROUTE:
                    postItems.add(PostItem.createRoute((Route) item.getValue()));
                    break;
                case DRAWING:
                    postItems.add(PostItem.createDrawing((Drawing) item.getValue()));
                    break;
                // Only Attachment values inside an ARRAY element become attachments; other
                // element types are dropped. An ARRAY with none still adds an empty attachments
                // row.
                case ARRAY:
                    ArrayList<Attachment> attachments = new ArrayList<>();
                    for (DrawingElement element : (ArrayList<DrawingElement>) item.getValue())
                        if (element.getValue() instanceof Attachment)
                            attachments.add((Attachment) element.getValue());
                    postItems.add(PostItem.createAttachments(attachments));
                    break;
                case ERROR:
                    ErrorBlock errorBlock = (ErrorBlock) item.getValue();
                    postItems.add(PostItem.createError(errorBlock));
                    break;
            }
        }

        if (!isReadOnly()) {
            // The post's own comment list is sorted in place, newest first, because rhs is
            // compared before lhs.
            ArrayList<PostComment> comments = post.getComments();

            Collections.sort(comments, new Comparator<PostComment>() {
                @Override
                public int compare(PostComment lhs, PostComment rhs) {
                    return Long.compare(rhs.getCreatedTime(), lhs.getCreatedTime());
                }
            });

            postItems.add(PostItem.createMember(userMember));

            int displayedCommentCount = 0;
            for (PostComment comment : comments) {

                PostItem commentItem = null;

                // A comment is shown only if its author is in groupMembers and it is not a
                // PinCard; the first member with a matching id wins. Unmatched comments add
                // nothing and are not counted.
                for (GroupMember member : groupMembers) {

                    if (member.getId() == comment.getUserId() && !(comment instanceof PinCard)) {
                        memberItems.add(new MemberPostItem(member, comment));
                        commentItem = PostItem.createComment(comment, member);
                        break;
                    }

                }

                if (commentItem != null) {
                    // At most ten comment rows. The eleventh matched comment adds one more row
                    // instead, and later ones only count. Example: 15 matched comments give 10
                    // comment rows plus one more row, while memberItems holds all 15.
                    if (displayedCommentCount < 10) {
                        postItems.add(commentItem);
                    } else if (displayedCommentCount == 10) {
                        postItems.add(PostItem.createMore());
                    }
                    displayedCommentCount++;
                }
            }

        }

        adapter.notifyDataSetChanged();

    }

    /**
     * Fills the header from the post. The owner is found by user id and, because there is no
     * break, the last matching member wins. With no match the name and region stay empty and the
     * guest avatar is shown. Returns without change on a null post.
     */
    public void bindPostHeader(Post post, Collection<GroupMember> groupMembers) {
        Logger2.trace();
        if (post == null) return;

        String memberRegion = "";
        String memberName = "";
        Attachment avatar = null;

        if (groupMembers != null)
            for (GroupMember member : groupMembers) {
                if (post.getUserId() == member.getId()) {
                    avatar = member.getAvatar();
                    memberName = member.getName();
                    memberRegion = member.getLocale(getContext());
                }
            }

        // The placeholder is used when the post has no picture or loadImage reports it could not
        // load.
        if (!(post.getPicture() != null && imageLoader.loadImage(post.getPicture(), coverImage)))
            coverImage.setImageResource(R.drawable.post_cover_place_holder);

        if (!(avatar != null && imageLoader.loadImage(avatar, avatarImage)))
            avatarImage.setImageResource(R.drawable.group_avatar_guest);

        titleView.setText(post.getTitle());
        // The date view shows the post's updated time, formatted as year-month-day.
        creationDateView.setText(DateFormatter.format(post.getUpdatedTime(), "yyyy-MM-dd"));
        ownerNameView.setText(memberName);
        ownerRegionView.setText(memberRegion);

        pinCountView.setText(String.valueOf(post.getPointCount()));
        routeCountView.setText(String.valueOf(post.getRouteCount()));
        pictureCountView.setText(String.valueOf(post.getPictureCount()));

    }

    /**
     * Opens a hidden panel collapsed; if the panel is already showing, only its contents change.
     */
    public void showPostCollapsed(Post post, Collection<GroupMember> groupMembers) {
        showPost(post, groupMembers, PanelState.COLLAPSED);
    }


    /**
     * Opens a hidden panel at the anchor point; if the panel is already showing, only its contents
     * change.
     */
    public void showPostAnchored(Post post, Collection<GroupMember> groupMembers) {
        showPost(post, groupMembers, PanelState.ANCHORED);
    }


    /**
     * The popups are separate windows, so they are closed at once, before the panel hides.
     */
    public void hidePanel() {
        Logger2.trace();
        dismissActionBarPopup(false);
        dismissFunctionPopup(false);
        setPanelState(PanelState.HIDDEN);
    }

    public boolean isExpanded() {
        return getPanelState() == PanelState.EXPANDED;
    }

    public boolean isHidden() {
        return getPanelState() == PanelState.HIDDEN;
    }

    public Post getCurrentPost() {
        return currentPost;
    }

    /**
     * Returns true when back was consumed. If scrollY is over 10, the list returns to the top
     * first. Otherwise each press steps down one state: EXPANDED to ANCHORED, ANCHORED to
     * COLLAPSED, COLLAPSED to hidden. During DRAGGING the press is consumed with no change, and
     * HIDDEN returns false so the caller handles it.
     */
    public boolean onBackPressed() {
        Logger2.trace();
        if (scrollY > 10) {
            recyclerView.smoothScrollToPosition(0);
            scrollY = 0;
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
                hidePanel();
                return true;
            case DRAGGING:
                return true;
        }
        return false;
    }

    /**
     * Attaches the adapter and registers both listeners only while attached; onDetachedFromWindow
     * undoes each step. The popups and buttons are then rebuilt from the covered flags kept from
     * before.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recyclerView.setAdapter(adapter);
        addPanelSlideListener(panelListener);
        recyclerView.addOnScrollListener(scrollListener);
        if (titleCovered) {
            showActionBarPopup(false);
        }

        refreshPopups();
        updateHeaderVisibility();
    }

    /**
     * Both popups are dismissed without animation while the host window still exists, before the
     * base class detaches.
     */
    @Override
    protected void onDetachedFromWindow() {
        recyclerView.setAdapter(null);
        removePanelSlideListener(panelListener);
        recyclerView.removeOnScrollListener(scrollListener);
        dismissActionBarPopup(false);
        dismissFunctionPopup(false);
        super.onDetachedFromWindow();
    }

    /**
     * Recomputes the anchor only when the bounds change, and before super.onLayout so the base
     * layout uses the new value. Example: width 1080 and height 1920 give 1 - 662.4 / 1920 =
     * 0.655.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if (changed) {
            setAnchorPoint(1 - ((right - left) * 662.4F / 1080) / (bottom - top));
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Unwraps the Bundle written by onSaveInstanceState: the list position is restored when it was
     * saved, scrollY only when positive (the saved -999 means not kept), and the base class gets
     * its own state back.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable recyclerViewState = bundle.getParcelable("recyclerViewState");
            int scrollY = bundle.getInt("scrollYPosition");

            if (recyclerViewState != null && recyclerView.getLayoutManager() != null) {
                recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            }

            if (scrollY > 0) this.scrollY = scrollY;
            state = bundle.getParcelable("superState");
        }

        super.onRestoreInstanceState(state);

        // Posted so the button layout is recomputed after the current restore pass, from the panel
        // state the base class has just restored.
        post(new Runnable() {
            @Override
            public void run() {
                updateHeaderVisibility();
            }
        });
    }

    /**
     * Wraps the base state in a Bundle. The list position and scrollY are kept only when
     * stateChanged is set, and saving clears the flag. Otherwise a null position and -999 are
     * written, so a restore leaves the list as it is.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        Parcelable superState = super.onSaveInstanceState();
        int scrollY = -999;

        bundle.putParcelable("superState", superState);

        if (recyclerView.getLayoutManager() != null && stateChanged) {
            stateChanged = false;
            scrollY = this.scrollY;
            bundle.putParcelable("recyclerViewState", recyclerView.getLayoutManager().onSaveInstanceState());
        } else
            bundle.putParcelable("recyclerViewState", null);

        bundle.putInt("scrollYPosition", scrollY);

        return bundle;
    }

    /**
     * Needed before the more-options menu opens, since it reads the group's role.
     */
    public void setGroup(Group group) {
        this.group = group;
    }

    public void setListener(PostPanelListener listener) {
        this.listener = listener;
    }

    /**
     * Supplies the id compared with the post's author in the more-options menu and the member row
     * that setPost adds above the comments.
     */
    public void setUserMember(GroupMember userMember) {
        this.userMember = userMember;
    }

}
