/*
 * Binds a list of CheckInItem rows owned by the caller into RecyclerView rows built in code, all
 * of one view type. Each bind first resets everything a recycled row may carry from its last item
 * (visibility, click listener, icon) and then fills it by type. Only the more row is clickable,
 * and it forwards taps to the refresh listener.
 */
package com.alrivel.doweing.fragment.group.view.checkin;

import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.widget.FNCropImageView;

import java.util.ArrayList;

import tw.com.px.gx2.R;

/**
 * The check-in list of the pin panel: members with their check-in state and time, a "more" row
 * that asks the listener for the full list, or an empty row.
 */
public class CheckInListAdapter extends RecyclerView.Adapter<CheckInListAdapter.Holder> {

    public interface CheckInRefreshListener {
        void onMoreClick();
    }

    /**
     * Kept by reference: the owner changes this list and notifies the adapter.
     */
    private final ArrayList<CheckInItem> items;
    private CheckInRefreshListener refreshListener;

    public CheckInListAdapter(ArrayList<CheckInItem> items) {
        this.items = items;
    }

    public void setRefreshListener(CheckInRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Padding and sizes in the rows are raw pixels.
        row.setPadding(30, 10, 30, 10);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CheckInItem item = items.get(position);
        // Avatar and state show only on member rows. GONE removes them from the layout, so on
        // other rows the name takes the full width.
        holder.avatar.setVisibility(item.type == 0 ? View.VISIBLE : View.GONE);
        holder.state.setVisibility(item.type == 0 ? View.VISIBLE : View.GONE);
        // Cleared first so that a recycled row which was the more row is not clickable as a member
        // row.
        holder.itemView.setOnClickListener(null);
        if (item.type == 1) {
            holder.name.setText(R.string.title_more_members);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (refreshListener != null) {
                        refreshListener.onMoreClick();
                    }
                }
            });
        } else if (item.type == 2) {
            holder.name.setText(R.string.title_no_check_in_member);
        } else {
            holder.name.setText(item.name);
            // Shows the guest avatar when there is no picture or when loadImage returns false.
            if (item.avatar == null || !ImageLoader.getInstance().loadImage(item.avatar, holder.avatar)) {
                holder.avatar.setImageResource(R.drawable.group_avatar_guest);
            }
            // Any status other than 0 shows the check-in time as MM-dd HH:mm.
            holder.state.setText(item.status == 0 ? holder.state.getContext().getString(R.string.title_not_checked_in)
                    : DateFormatter.format(item.time, "MM-dd HH:mm"));
            // Only status 2 gets the auto-check-in icon. Passing 0 clears an icon a recycled row
            // kept from an earlier item.
            holder.state.setCompoundDrawablesWithIntrinsicBounds(item.status == 2 ? R.drawable.icon_img_auto_checkin_1 : 0, 0, 0, 0);
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final FNCropImageView avatar;
        final TextView name;
        final TextView state;

        Holder(LinearLayout row) {
            super(row);
            avatar = new FNCropImageView(row.getContext());
            // Crops the avatar to a circle centred in the view.
            avatar.setCircleCrop(0.5f, 0.5f, 0.5f, Path.Direction.CW);
            row.addView(avatar, new LinearLayout.LayoutParams(80, 80));
            name = new TextView(row.getContext());
            name.setPadding(20, 0, 20, 0);
            // A weight of 1 with zero width gives the name all the space left between the avatar
            // and the state.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            state = new TextView(row.getContext());
            row.addView(state);
        }
    }
}
