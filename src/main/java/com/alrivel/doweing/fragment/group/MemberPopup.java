/*
 * Builds the card view in code on every show, wraps it in a focusable PopupWindow centred over the
 * anchor's window, and keeps that popup so dismiss can close it. The action button closes the
 * popup before calling the callback, and outside touches also close it. Text rows come from one
 * helper that makes a centred TextView of the given size.
 */
package com.alrivel.doweing.fragment.group;

import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alrivel.doweing.fragment.group.adapter.MemberAdapter;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.widget.FNCropImageView;
import com.alrivel.doweing.widget.ScreenScaler;

import tw.com.px.gx2.R;

/**
 * A member's card: avatar, name, role and last known position time, with a button that hands the
 * member to the callback (the drawer closes so the map shows the member).
 */
public class MemberPopup {

    public interface Callback {
        void onAction(GroupMember member);
    }

    private final Context context;
    private final ScreenScaler scaler;
    /**
     * Only the most recent popup is held; it is null until the first show, and dismiss tolerates
     * that.
     */
    private PopupWindow popup;

    public MemberPopup(Context context, ScreenScaler scaler) {
        this.context = context;
        this.scaler = scaler;
    }

    public void show(View anchor, final GroupMember member, final Callback callback) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(60, 60, 60, 60);
        card.setBackgroundResource(R.color.dw_white);
        FNCropImageView avatar = new FNCropImageView(context);
        avatar.setCircleCrop(0.5f, 0.5f, 0.5f, Path.Direction.CW);
        // The guest picture is used both when the member has no avatar and when the loader
        // declines the request.
        if (member.getAvatar() == null || !ImageLoader.getInstance().loadImage(member.getAvatar(), avatar)) {
            avatar.setImageResource(R.drawable.group_avatar_guest);
        }
        card.addView(avatar, new LinearLayout.LayoutParams(200, 200));
        card.addView(text(member.getName(), 18));
        // The role is turned into a string resource id by the member adapter's helper before the
        // lookup.
        card.addView(text(context.getString(MemberAdapter.roleTitle(member.getRole())), 14));
        MemberLocation location = member.getLocation();
        // The time row appears only when a location is known; otherwise the card goes straight
        // from the role to the button.
        if (location != null) {
            card.addView(text(DateFormatter.format(location.getTime(), "yyyy-MM-dd HH:mm"), 14));
        }
        TextView action = text(context.getString(R.string.member_popup_locate_title), 16);
        action.setTextColor(context.getResources().getColor(R.color.dw_primary));
        action.setPadding(0, 40, 0, 0);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first means the callback runs with this popup already gone from the
                // screen.
                dismiss();
                if (callback != null) {
                    callback.onAction(member);
                }
            }
        });
        card.addView(action);
        // Runs after every row is added, so all the fixed pixel sizes set above are in the tree it
        // receives.
        scaler.scale(card);
        // The last argument makes the popup focusable, so it takes touch and key focus and a back
        // press closes it.
        popup = new PopupWindow(card, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        // A transparent background drawable is set so outside touches and back presses can dismiss
        // the popup.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    private TextView text(String value, int size) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
