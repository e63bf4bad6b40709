/*
 * Holds the full filter list and a copy of only its visible entries. Positions in the bar index
 * the visible copy, while the listener always receives the full list, hidden entries included. A
 * tap flips the chip's selected flag in place, rebinds the bar and then reports.
 */
package com.alrivel.doweing.fragment.group.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alrivel.doweing.widget.ScreenScaler;

import java.util.ArrayList;

/**
 * The filter bar of the media panel: the visible chips of the list; a tap toggles a chip and
 * hands the whole list to the listener.
 */
public class FilterAdapter extends RecyclerView.Adapter<CategoryAdapter.ChipHolder> {

    public interface FilterListener {
        void onFilterChanged(ArrayList<FilterItem> items);
    }

    private ArrayList<FilterItem> items;
    /**
     * Rebuilt only by setItems, so a visibility change on an item shows only after setItems runs
     * again. For example, for [A visible, B hidden, C visible] it holds [A, C], and position 1 is
     * C.
     */
    private final ArrayList<FilterItem> shown = new ArrayList<>();
    private final ScreenScaler scaler;
    private final FilterListener listener;

    public FilterAdapter(ArrayList<FilterItem> items, ScreenScaler scaler, FilterListener listener) {
        this.scaler = scaler;
        this.listener = listener;
        // Goes through setItems so the visible copy exists from the start.
        setItems(items);
    }

    public void setItems(ArrayList<FilterItem> items) {
        this.items = items;
        shown.clear();
        for (FilterItem item : items) {
            if (item.isVisible()) {
                shown.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public CategoryAdapter.ChipHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryAdapter.ChipHolder(CategoryAdapter.ChipHolder.create(parent, scaler));
    }

    @Override
    public void onBindViewHolder(CategoryAdapter.ChipHolder holder, int position) {
        final FilterItem item = shown.get(position);
        holder.bind(item.getTitle(), item.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setSelected(!item.isSelected());
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onFilterChanged(items);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }
}
