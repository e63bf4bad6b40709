/*
 * Drives a RecyclerView over a list of pin items whose type ordinal is the view type.
 * onCreateViewHolder maps the number back to the type and builds a view: it asks the listener for
 * the header card and the check-in list, and builds image, member and text rows itself. Member
 * rows store their helper object in the view tag for later binds. Binding fills each row from its
 * item and wires clicks to the listener, which must not be null. A partial bind whose last payload
 * is the Integer 1 marks the member's own check-in row as in progress.
 */
package com.alrivel.doweing.fragment.group.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.widget.FNCropImageView;
import com.alrivel.doweing.widget.ScreenScaler;

import java.util.List;

import tw.com.px.gx2.R;

/**
 * The pin panel's list: the pin card (made by the listener), files, photos three to a row, the
 * own check-in state, the check-in list (made by the listener), the comment entry, comments and
 * a "more" row.
 */
public class GroupPinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface PinAdapterListener {
        View createPinView(ViewGroup parent);

        View createCheckInView(ViewGroup parent);

        void onLoadMoreComments();

        void onCheckIn(Pin pin);

        void onMediaClick(Attachment attachment);

        boolean onLinkClick(String url);

        void onCommentMore(PostComment comment);
    }

    private final List<PinItem> items;
    private final ScreenScaler scaler;
    private final PinAdapterListener listener;

    public GroupPinAdapter(List<PinItem> items, ScreenScaler scaler, PinAdapterListener listener) {
        this.items = items;
        this.scaler = scaler;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is the view type, so onCreateViewHolder can index PinItem.ItemType.values()
        // with it; both sides must use the same enum.
        return items.get(position).type.ordinal();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A view can have only one parent. The listener may hand back a view that is still attached
     * elsewhere, and adding it again would throw, so it is removed from its old parent first.
     */
    private static View detached(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (PinItem.ItemType.values()[viewType]) {
            case TYPE_HEADER:
                // Header and check-in list views come wholly from the listener and are left
                // untouched on bind.
                view = detached(listener.createPinView(parent));
                break;
            case TYPE_CHECK_IN_LIST:
                view = detached(listener.createCheckInView(parent));
                break;
            case TYPE_MEDIA:
                FNCropImageView image = new FNCropImageView(parent.getContext());
                image.setScaleType(FNCropImageView.ScaleType.CENTER_CROP);
                // Full width and 340 pixels high before scaling.
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 340));
                view = image;
                scaler.scale(view);
                break;
            case TYPE_COMMENT:
            case TYPE_CHECK_STATUS:
            case TYPE_COMMENT_INPUT:
                RowViews.MemberRow row = new RowViews.MemberRow(parent.getContext());
                view = row.view;
                // The row helper travels in the tag so binds can reach its child views through
                // rowOf.
                view.setTag(row);
                scaler.scale(view);
                break;
            default:
                view = RowViews.text(parent.getContext(), 130);
                scaler.scale(view);
                break;
        }
        // Views without layout parameters get full width and content height; views that already
        // have them keep theirs.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // An empty anonymous subclass, since ViewHolder is abstract and no extra fields are
        // needed.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Only the last payload counts: when it is the Integer 1 the bind shows the check-in as in
        // progress, and any other payload, or none, does a plain full bind.
        onBind(holder, position, !payloads.isEmpty() && Integer.valueOf(1).equals(payloads.get(payloads.size() - 1)));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBind(holder, position, false);
    }

    private void onBind(RecyclerView.ViewHolder holder, int position, boolean checkingIn) {
        final PinItem item = items.get(position);
        View view = holder.itemView;
        switch (item.type) {
            case TYPE_FILE:
                ((TextView) view).setText(item.file.getName());
                break;
            case TYPE_MEDIA:
                // When the loader declines the request, the placeholder background is shown rather
                // than whatever the recycled cell held.
                if (!ImageLoader.getInstance().loadImage(item.media, view)) {
                    ((FNCropImageView) view).setImageResource(R.drawable.default_image_background);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMediaClick(item.media);
                    }
                });
                break;
            case TYPE_COMMENT: {
                RowViews.MemberRow row = rowOf(view);
                row.bindComment(item.comment, item.member);
                // Set on every bind because the row is reused.
                row.more.setVisibility(View.VISIBLE);
                row.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCommentMore(item.comment);
                    }
                });
                break;
            }
            case TYPE_CHECK_STATUS: {
                RowViews.MemberRow row = rowOf(view);
                row.bindMember(item.member);
                // Whether this member has already checked in is looked up on the pin by member id.
                boolean checkedIn = GroupViewFactory.hasCheckedIn(item.pin, item.member.getId());
                // In-progress takes precedence over the stored state. For a member not yet checked
                // in, payload 1 shows the checking-in text and hides the button, and a later plain
                // bind shows the button again.
                row.detail.setText(checkingIn ? R.string.title_checking_in
                        : checkedIn ? R.string.title_checked_in : R.string.title_not_checked_in);
                // The button shows only when the member has not checked in and no check-in is
                // under way, so the tap target is gone in both of those states.
                row.more.setVisibility(checkedIn || checkingIn ? View.GONE : View.VISIBLE);
                row.more.setText(R.string.title_check_in);
                row.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCheckIn(item.pin);
                    }
                });
                break;
            }
            case TYPE_COMMENT_INPUT: {
                RowViews.MemberRow row = rowOf(view);
                row.bindMember(item.member);
                row.detail.setText(R.string.hint_add_comment);
                row.more.setVisibility(View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onLoadMoreComments();
                    }
                });
                break;
            }
            case TYPE_MORE:
                ((TextView) view).setText(R.string.title_more_comments);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onLoadMoreComments();
                    }
                });
                break;
            // Header and check-in list rows need no binding here.
            default:
                break;
        }
    }

    private static RowViews.MemberRow rowOf(View view) {
        return (RowViews.MemberRow) view.getTag();
    }
}
