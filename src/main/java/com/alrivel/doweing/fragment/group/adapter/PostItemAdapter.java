/*
 * Adapts a list of PostItem rows for a RecyclerView, using each row's type ordinal as its view
 * type so a holder is reused only for rows of the same type. Views are built in code: the header
 * comes from the callbacks, photo rows are a sideways HorizontalScrollView around a LinearLayout
 * strip, comment rows are RowViews.MemberRow, and the rest are single TextViews. Binding routes
 * each tap to one AdapterCallbacks method, so setCallbacks must come before the list is shown. One
 * horizontal scroll offset is shared by all photo rows and can be restored from a Bundle.
 */
package com.alrivel.doweing.fragment.group.adapter;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.widget.FNCropImageView;
import com.alrivel.doweing.widget.ScreenScaler;

import java.util.ArrayList;
import java.util.List;

import tw.com.px.gx2.R;

/**
 * The post panel's list: the header view (given by the callbacks), the post body rows, the own
 * comment entry, comments and a "more" row. Photo rows scroll sideways; their scroll position is
 * kept under "attachmentScroll".
 */
public class PostItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies the header view and receives the list's taps and photo drags.
     */
    public interface AdapterCallbacks {
        View getHeaderView(ViewGroup parent);

        void onLoadMore();

        void onDragChanged(View v, boolean dragging);

        void onRouteClicked(Route route);

        void onCommentClicked(PostComment comment);

        void onDrawingClicked(Drawing drawing);

        void onPinClicked(Pin pin);

        void onPinAttachmentClicked(Pin pin, ArrayList<Attachment> attachments, Attachment selected);

        void onPostAttachmentClicked(ArrayList<Attachment> attachments, Attachment selected);

        boolean onLinkClicked(String link);
    }

    /**
     * Held by reference; callers change it and notify the adapter themselves.
     */
    private final List<PostItem> items;
    private final ScreenScaler scaler;
    private AdapterCallbacks callbacks;
    /**
     * Horizontal offset in pixels, shared by all photo rows. The last value any row reported when
     * a touch ended is applied to every photo row bound afterwards.
     */
    private int attachmentScroll;

    public PostItemAdapter(List<PostItem> items, ScreenScaler scaler) {
        this.items = items;
        this.scaler = scaler;
    }

    public void setCallbacks(AdapterCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * A null bundle leaves the offset unchanged. Otherwise the stored offset, or 0 if absent,
     * replaces it, and all rows are rebound so visible photo rows scroll to it.
     */
    public void restoreState(Bundle bundle) {
        if (bundle != null) {
            attachmentScroll = bundle.getInt("attachmentScroll", 0);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type.ordinal();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Reverses getItemViewType by indexing the enum's values with the ordinal.
        switch (PostItem.Type.values()[viewType]) {
            case TYPE_HEADER:
                // The callbacks may return the same view each time, and a view can have only one
                // parent. It is therefore detached from any earlier parent before the RecyclerView
                // adds it, since adding it would otherwise throw.
                view = callbacks.getHeaderView(parent);
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                break;
            case TYPE_ATTACHMENTS:
                HorizontalScrollView scroll = new HorizontalScrollView(parent.getContext());
                // The strip is the scroll view's only child, which bindAttachments fetches with
                // getChildAt(0).
                scroll.addView(new LinearLayout(parent.getContext()));
                view = scroll;
                break;
            // Both row kinds share the MemberRow build but keep separate view types, so a recycled
            // holder always matches the row it is bound to. The row object is kept in the view's
            // tag for binding.
            case TYPE_ADD_COMMENT:
            case TYPE_COMMENT:
                RowViews.MemberRow row = new RowViews.MemberRow(parent.getContext());
                view = row.view;
                view.setTag(row);
                scaler.scale(view);
                break;
            default:
                // Title, body, point, route, drawing, error and more rows are all one TextView of
                // wrap-content height, with a minimum height of 120 before scaling.
                view = RowViews.text(parent.getContext(), ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setMinimumHeight(120);
                scaler.scale(view);
                break;
        }
        // RecyclerView needs its own LayoutParams type on item views; every row fills the list
        // width.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PostItem item = items.get(position);
        View view = holder.itemView;
        // Stays null for rows without a tap action, so binding such a row also clears any listener
        // a recycled view had.
        View.OnClickListener click = null;
        switch (item.type) {
            // Recycled title views are only ever titles, so the larger size set here never reaches
            // body text.
            case TYPE_TITLE:
                ((TextView) view).setText(item.text);
                ((TextView) view).setTextSize(18);
                break;
            case TYPE_BODY:
                ((TextView) view).setText(item.text);
                break;
            case TYPE_POINT:
                ((TextView) view).setText(view.getContext().getString(R.string.point_post_point, item.pin.getTitle()));
                // A pin with attachments opens at its first attachment; a pin with none is opened
                // as a pin. The attachments are copied into a new list before being passed on.
                click = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<Attachment> attachments = new ArrayList<Attachment>(item.pin.getAttachments());
                        if (attachments.isEmpty()) {
                            callbacks.onPinClicked(item.pin);
                        } else {
                            callbacks.onPinAttachmentClicked(item.pin, attachments, attachments.get(0));
                        }
                    }
                };
                break;
            case TYPE_ROUTE:
                ((TextView) view).setText(view.getContext().getString(R.string.point_post_route, item.route.getTitle()));
                click = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbacks.onRouteClicked(item.route);
                    }
                };
                break;
            case TYPE_DRAWING:
                ((TextView) view).setText(R.string.point_post_drawing);
                click = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbacks.onDrawingClicked(item.drawing);
                    }
                };
                break;
            case TYPE_ERROR:
                ((TextView) view).setText(R.string.point_post_error);
                break;
            case TYPE_ATTACHMENTS:
                bindAttachments((HorizontalScrollView) view, item);
                break;
            case TYPE_ADD_COMMENT: {
                RowViews.MemberRow row = (RowViews.MemberRow) view.getTag();
                row.bindMember(item.member);
                row.detail.setText(R.string.hint_add_comment);
                // A MemberRow is built with its more button visible, so this row hides it.
                row.more.setVisibility(View.GONE);
                click = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbacks.onLoadMore();
                    }
                };
                break;
            }
            case TYPE_COMMENT: {
                RowViews.MemberRow row = (RowViews.MemberRow) view.getTag();
                row.bindComment(item.comment, item.member);
                // The more button shows only when callbacks are set. Its listener is replaced on
                // every bind so that it reports this row's comment.
                row.more.setVisibility(callbacks != null ? View.VISIBLE : View.GONE);
                row.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbacks.onCommentClicked(item.comment);
                    }
                });
                break;
            }
            case TYPE_MORE:
                ((TextView) view).setText(R.string.title_more_comments);
                click = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbacks.onLoadMore();
                    }
                };
                break;
            default:
                break;
        }
        // Comment rows react only through their more button, and the header keeps whatever
        // listener its provider gave it. Every other row gets this bind's listener, or none.
        if (item.type != PostItem.Type.TYPE_HEADER && item.type != PostItem.Type.TYPE_COMMENT) {
            view.setOnClickListener(click);
        }
    }

    /**
     * Rebuilds the photo strip from scratch on each bind, so a recycled row never shows another
     * post's photos. Each image loads through ImageLoader and falls back to a placeholder when
     * loadImage returns false. The 300 by 300 sizes and 10-pixel margins are raw numbers that go
     * through the scaler once the strip is filled.
     */
    private void bindAttachments(final HorizontalScrollView scroll, PostItem item) {
        LinearLayout strip = (LinearLayout) scroll.getChildAt(0);
        strip.removeAllViews();
        // One copy is shared by every click listener of this strip, so later changes to the item's
        // own list do not change what a tap passes on.
        final ArrayList<Attachment> attachments = new ArrayList<Attachment>(item.attachments);
        for (final Attachment attachment : attachments) {
            FNCropImageView image = new FNCropImageView(scroll.getContext());
            image.setScaleType(FNCropImageView.ScaleType.CENTER_CROP);
            if (!ImageLoader.getInstance().loadImage(attachment, image)) {
                image.setImageResource(R.drawable.post_cover_place_holder);
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onPostAttachmentClicked(attachments, attachment);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300, 300);
            params.setMargins(10, 10, 10, 10);
            strip.addView(image, params);
        }
        scaler.scale(strip);
        // Applies the shared offset, so the strip opens where the last photo-row drag left off.
        scroll.scrollTo(attachmentScroll, 0);
        // a sideways drag of the photos tells the panel, which hides its popups meanwhile
        scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every move reports a drag in progress. The end or cancel of a gesture stores the
                // current offset and reports the drag as over.
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_MOVE) {
                    callbacks.onDragChanged(v, true);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    attachmentScroll = scroll.getScrollX();
                    callbacks.onDragChanged(v, false);
                }
                // Returning false leaves the event to the HorizontalScrollView, which still does
                // the scrolling itself.
                return false;
            }
        });
    }
}
