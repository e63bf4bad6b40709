/*
 * Builds list rows entirely in code with fixed pixel sizes, which the adapters then pass through
 * ScreenScaler. MemberRow keeps references to its child views, so an adapter can take it from a
 * recycled view's tag and call bindMember or bindComment. The adapter then sets the detail line
 * and the more button itself.
 */
package com.alrivel.doweing.fragment.group.adapter;

import android.content.Context;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.widget.FNCropImageView;

import tw.com.px.gx2.R;

/**
 * The plain rows the panel and drawer lists build in code: a line of text, and a member row with
 * a round avatar, a name and a second line.
 */
class RowViews {

    /**
     * The caller chooses the height: a fixed 90 for member list titles, wrap content for post
     * rows. Text is 14sp, vertically centred between 46-pixel side paddings.
     */
    static TextView text(Context context, int height) {
        TextView view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setPadding(46, 0, 46, 0);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(14);
        return view;
    }

    /** A member row: avatar, name and detail; the more button is the last child. */
    static class MemberRow {
        final LinearLayout view;
        final FNCropImageView avatar;
        final TextView name;
        final TextView detail;
        final TextView more;

        MemberRow(Context context) {
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.HORIZONTAL);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setPadding(46, 20, 46, 20);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            avatar = new FNCropImageView(context);
            avatar.setCircleCrop(0.5f, 0.5f, 0.5f, Path.Direction.CW);
            view.addView(avatar, new LinearLayout.LayoutParams(100, 100));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(30, 0, 30, 0);
            name = new TextView(context);
            name.setTextSize(15);
            detail = new TextView(context);
            detail.setTextSize(13);
            texts.addView(name);
            texts.addView(detail);
            // Zero width with weight 1 makes the text column take all the width left between the
            // avatar and the more button.
            view.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // Visible when built; each adapter sets its visibility on bind.
            more = new TextView(context);
            more.setText("⋯");
            more.setTextSize(20);
            more.setPadding(20, 0, 0, 0);
            view.addView(more);
        }

        /**
         * A null member gives an empty name. A null member, a member without an avatar, or a
         * loadImage call that returns false all fall back to the guest avatar. The detail line is
         * left to the caller.
         */
        void bindMember(User member) {
            name.setText(member != null ? member.getName() : "");
            if (member == null || member.getAvatar() == null
                    || !ImageLoader.getInstance().loadImage(member.getAvatar(), avatar)) {
                avatar.setImageResource(R.drawable.group_avatar_guest);
            }
        }

        void bindComment(PostComment comment, User member) {
            bindMember(member);
            // The detail line is the body, a line break and the time in yyyy-MM-dd HH:mm form.
            // When the body is null or empty, only the time is shown.
            String time = DateFormatter.format(comment.getCreatedTime(), "yyyy-MM-dd HH:mm");
            detail.setText(TextUtils.isEmpty(comment.getBody()) ? time : comment.getBody() + "\n" + time);
        }
    }
}
