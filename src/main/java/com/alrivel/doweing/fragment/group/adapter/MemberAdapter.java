/*
 * Adapts a list of MemberItem rows for an Android ListView, building every view in code through
 * RowViews instead of layouts. Rows with a null member become plain title text, and the others
 * become member rows whose second line joins a role title with an online state. The group and the
 * current user are set after construction and decide whether a row's more button shows. A tap on
 * that button goes to the MemberMoreListener with the row's position and member. The list is held
 * by reference, so callers change it and then call notifyDataSetChanged.
 */
package com.alrivel.doweing.fragment.group.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.widget.ScreenScaler;

import java.util.ArrayList;
import java.util.Locale;

import tw.com.px.gx2.R;

/**
 * The drawer's member list: section titles and member rows (name, role, distance or offline).
 * The more button shows for other members when the current user owns or administers the group.
 */
public class MemberAdapter extends BaseAdapter {

    public interface MemberMoreListener {
        void onMemberMoreClick(MemberAdapter adapter, View view, int position, GroupMember member);
    }

    private final Context context;
    /**
     * Held, not copied; the positions passed to the listener index into this same list.
     */
    private final ArrayList<MemberItem> items;
    private final ScreenScaler scaler;
    private MemberMoreListener moreListener;
    /**
     * Null until setGroup is called; with no group the current user counts as no manager, and
     * every more button stays hidden.
     */
    private Group2 group;
    /**
     * Null counts as a user different from every member, so a null user alone never hides the
     * button.
     */
    private User currentUser;

    public MemberAdapter(Context context, ArrayList<MemberItem> items, ScreenScaler scaler) {
        this.context = context;
        this.items = items;
        this.scaler = scaler;
    }

    public void setMemberMoreListener(MemberMoreListener listener) {
        moreListener = listener;
    }

    public void setGroup(Group2 group) {
        this.group = group;
    }

    public void setCurrentUser(User user) {
        currentUser = user;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MemberItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Returns 0 for titles and 1 for members, within getViewTypeCount. The ListView therefore
     * hands each row a recycled view of its own kind, which getView casts without checking.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).member == null ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Title rows are disabled, so the ListView does not treat them as clickable or selectable.
        return items.get(position).member != null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MemberItem item = items.get(position);
        if (item.member == null) {
            TextView title = convertView != null ? (TextView) convertView : RowViews.text(context, 90);
            // Only freshly built views are scaled; a recycled view was already scaled when it was
            // made.
            if (convertView == null) {
                scaler.scale(title);
            }
            title.setText(item.title);
            title.setTextColor(ContextCompat.getColor(context, R.color.dw_gray3));
            return title;
        }
        RowViews.MemberRow row;
        if (convertView == null) {
            row = new RowViews.MemberRow(context);
            row.view.setTag(row);
            scaler.scale(row.view);
        } else {
            row = (RowViews.MemberRow) convertView.getTag();
        }
        row.bindMember(item.member);
        String role = context.getString(roleTitle(item.member.getRole()));
        // Offline wins over distance, and a negative distance shows the plain online title. From
        // 1000 up the distance is shown in km with one decimal, so 1534 gives "1.5 km". Below 1000
        // the metres are truncated, so 999.7 gives "999 m".
        String state;
        if (!item.online) {
            state = context.getString(R.string.group_member_offline_title);
        } else if (item.distance < 0) {
            state = context.getString(R.string.group_member_online_title);
        } else if (item.distance >= 1000) {
            state = String.format(Locale.getDefault(), "%.1f km", item.distance / 1000);
        } else {
            state = String.format(Locale.getDefault(), "%d m", (int) item.distance);
        }
        // The second line is the role title, a fullwidth full stop, then the state.
        row.detail.setText(role + "．" + state);
        row.view.setBackgroundResource(item.highlighted ? R.color.dw_gray6 : R.color.transparent);
        // Manager means the current user's own role in the group is owner or administrator; the
        // row member's role plays no part.
        Constants.GroupRole self = group != null ? group.getRole() : null;
        boolean manager = self == Constants.GroupRole.OWNER || self == Constants.GroupRole.ADMINISTRATOR;
        // Compares the current user's id with the member's user id.
        boolean other = currentUser == null || currentUser.getId() != item.member.getUserId();
        row.more.setVisibility(manager && other ? View.VISIBLE : View.GONE);
        // Set on every bind, so a recycled row reports its current position and member rather than
        // those of the row it showed before.
        row.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreListener != null) {
                    moreListener.onMemberMoreClick(MemberAdapter.this, v, position, item.member);
                }
            }
        });
        return row.view;
    }

    /**
     * Any other role, including null, maps to the plain member title.
     */
    public static int roleTitle(Constants.GroupRole role) {
        if (role == Constants.GroupRole.OWNER) {
            return R.string.group_edit_role_owner;
        } else if (role == Constants.GroupRole.ADMINISTRATOR) {
            return R.string.group_edit_role_admin;
        }
        return R.string.group_edit_role_member;
    }
}
