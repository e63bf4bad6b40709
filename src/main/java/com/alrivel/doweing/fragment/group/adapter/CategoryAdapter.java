/*
 * Feeds a RecyclerView with one text chip per category and leaves selection entirely to the
 * listener. Each bind asks the listener whether the chip is selected, and each tap reports the
 * category and then rebinds every chip so the highlight moves. ChipHolder is also used by the
 * filter bar: it builds a fixed-height bordered TextView and swaps its background and text colour
 * on bind.
 */
package com.alrivel.doweing.fragment.group.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alrivel.doweing.widget.ScreenScaler;

import java.util.ArrayList;

import tw.com.px.gx2.R;

/**
 * The category bar of the media panel: one chip per category, the selected one highlighted.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ChipHolder> {

    public interface CategoryListener {
        void onCategoryClick(CategoryItem category);

        boolean isCategorySelected(CategoryItem item);
    }

    private final ArrayList<CategoryItem> items;
    private final ScreenScaler scaler;
    private final CategoryListener listener;

    public CategoryAdapter(ArrayList<CategoryItem> items, ScreenScaler scaler, CategoryListener listener) {
        this.items = items;
        this.scaler = scaler;
        this.listener = listener;
    }

    /**
     * Maps a category type to its title string; TYPE_POST and any type not listed fall through to
     * the post title.
     */
    static int titleOf(CategoryItem.CategoryType type) {
        switch (type) {
            case TYPE_PHOTO:
                return R.string.category_photo_title;
            case TYPE_DRAWING:
                return R.string.category_drawing_title;
            case TYPE_PIN:
                return R.string.category_pin_title;
            case TYPE_ROUTE:
                return R.string.category_route_title;
            default:
                return R.string.category_post_title;
        }
    }

    @Override
    public ChipHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChipHolder(ChipHolder.create(parent, scaler));
    }

    @Override
    public void onBindViewHolder(ChipHolder holder, int position) {
        final CategoryItem item = items.get(position);
        // With no listener, every chip shows as unselected.
        holder.bind(holder.itemView.getContext().getString(titleOf(item.type)),
                listener != null && listener.isCategorySelected(item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryClick(item);
                }
                // Rebinds every chip, not just this one, because selecting one category may
                // deselect another and only the listener knows which.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** A text chip, bordered, filled when selected; shared by the category and filter bars. */
    public static class ChipHolder extends RecyclerView.ViewHolder {
        /**
         * The holder's item view itself, which has no child views.
         */
        final TextView title;

        ChipHolder(TextView view) {
            super(view);
            title = view;
        }

        static TextView create(ViewGroup parent, ScreenScaler scaler) {
            TextView view = new TextView(parent.getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, 90);
            params.setMargins(15, 15, 15, 15);
            view.setLayoutParams(params);
            view.setPadding(40, 0, 40, 0);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(14);
            // Scaling runs once, at creation, on the bare view before any text is bound.
            scaler.scale(view);
            return view;
        }

        void bind(String text, boolean selected) {
            title.setText(text);
            // The selected flag is set alongside the explicit background and colour, which carry
            // the visible state.
            title.setSelected(selected);
            title.setBackgroundResource(selected ? R.drawable.filter_shape_border_pressed : R.drawable.filter_shape_border);
            title.setTextColor(ContextCompat.getColor(title.getContext(), selected ? R.color.dw_white : R.color.dw_gray3));
        }
    }
}
