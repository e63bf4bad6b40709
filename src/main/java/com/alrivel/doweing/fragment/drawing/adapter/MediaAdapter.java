/*
 * Feeds a RecyclerView with MediaItem cells of two kinds: an add button and picture thumbnails.
 * View types 0 and 1 choose the layout and the holder. The list passed in is held as it is, and
 * the adapter reads and reorders it in place. Clicks are reported through MediaAdapterListener,
 * which is read only when a click happens, so it can be set or replaced at any time. Position 0 is
 * never moved or displaced by moveItem.
 */
package com.alrivel.doweing.fragment.drawing.adapter;

import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.widget.FNCropImageView;
import com.alrivel.doweing.widget.FNCropRelativeLayout;
import com.alrivel.doweing.widget.ScreenScaler;

import java.util.ArrayList;

import tw.com.px.gx2.R;

public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holder for the add cell; it keeps only the rounded container, because the click listener is
     * attached in onBindViewHolder.
     */
    public class AddButtonViewHolder extends RecyclerView.ViewHolder {
        FNCropRelativeLayout itemLayout;

        public AddButtonViewHolder(View rootView) {
            super(rootView);

            itemLayout = rootView.findViewById(R.id.rl_item_view);
            itemLayout.setRoundRectCrop(0f, 0f, 1f, 1f, 0.05f, 0.05f, Path.Direction.CW);
        }
    }

    class MediaFileViewHolder extends RecyclerView.ViewHolder {
        FNCropRelativeLayout itemLayout;
        FNCropImageView thumbView;
        ImageView removeView;

        MediaFileViewHolder(View rootView) {
            super(rootView);

            itemLayout = rootView.findViewById(R.id.rl_item_view);
            thumbView = rootView.findViewById(R.id.iv_thumb);
            removeView = rootView.findViewById(R.id.iv_remove);

            // The container and the thumbnail get the same rounded crop, so the image corners
            // follow the cell outline.
            itemLayout.setRoundRectCrop(
                    0f, 0f, 1f, 1f, 0.05f, 0.05f, Path.Direction.CW);
            thumbView.setRoundRectCrop(
                    0f, 0f, 1f, 1f, 0.05f, 0.05f, Path.Direction.CW);
        }
    }

    /**
     * Held by reference from the constructor, so reordering done by moveItem is seen by whoever
     * passed the list in.
     */
    private ArrayList<MediaItem> items;
    private MediaAdapterListener listener;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ScreenScaler decorator;

    public MediaAdapter(ScreenScaler scaler, ArrayList<MediaItem> items) {
        decorator = scaler;
        this.items = items;
    }

    public void setListener(MediaAdapterListener l) {
        this.listener = l;
    }

    /**
     * Moves the item at from to position to and returns true, or returns false with no change when
     * either index is 0 or both are equal. For [A, B, C, D] with from 1 and to 3, removing B gives
     * [A, C, D], and inserting at 3 gives [A, C, D, B], which matches what notifyItemMoved(1, 3)
     * reports to the RecyclerView.
     */
    public boolean moveItem(int from, int to) {
        if (from == 0 || to == 0 || from == to) {
            return false;
        }

        items.add(to, items.remove(from));
        notifyItemMoved(from, to);
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The values 0 and 1 here must match the cases in onCreateViewHolder, or that method
        // returns no holder.
        return items.get(position).isAddButton ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        MediaItem item = items.get(position);

        if (item.isAddButton) {
            ((AddButtonViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
        } else {
            MediaFileViewHolder vh = (MediaFileViewHolder) holder;

            // The placeholder is shown when there is no file or when the loader returns false for
            // it.
            if (item.file == null || !imageLoader.loadImage((Attachment) item.file, (View) vh.thumbView)) {
                vh.thumbView.setImageResource(R.drawable.place_holder_pic2);
            }

            vh.removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at click time rather than taken from bind, so it
                        // stays correct after moveItem has shifted items.
                        listener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder = null;

        View itemView;
        switch (type) {
            case 0:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_choose_media_files_item1,
                        viewGroup, false);
                decorator.scale(itemView);
                holder = new AddButtonViewHolder(itemView);
                break;
            case 1:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_choose_media_files_item2,
                        viewGroup, false);
                decorator.scale(itemView);
                holder = new MediaFileViewHolder(itemView);
                break;
        }

        return holder;
    }

    public interface MediaAdapterListener {
        void onAddClick();
        void onItemClick(int position);
    }
}
