/*
 * One fragment in two modes, picked by its factories: forComments keeps a copy of the comment
 * items and a submit predicate, forCheckIns a copy of the check-in items and the counts.
 * onCreateView builds a title over a RecyclerView; a non-null check-in list selects check-in mode,
 * otherwise comment rows and an input bar follow. All state lives in fields the factories set, so
 * a fragment made any other way shows only a title.
 */
package com.alrivel.doweing.fragment.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrivel.doweing.base.FragmentNavigator;
import com.alrivel.doweing.fragment.group.adapter.MemberPostItem;
import com.alrivel.doweing.fragment.group.adapter.PostItem;
import com.alrivel.doweing.fragment.group.adapter.PostItemAdapter;
import com.alrivel.doweing.fragment.group.view.checkin.CheckInItem;
import com.alrivel.doweing.fragment.group.view.checkin.CheckInListAdapter;
import com.alrivel.doweing.widget.ScreenScaler;

import java.util.ArrayList;
import java.util.function.Predicate;

import tw.com.px.gx2.R;

/**
 * The full list behind a panel's "more" row: the comments of a pin or a post, with a box to add
 * one, or the check-in list of a pin.
 */
public class CommentListFragment extends Fragment {
    private Predicate<String> submit;
    private ArrayList<MemberPostItem> comments;
    private ArrayList<CheckInItem> checkIns;
    private int[] counts;

    /** The panel's comment submit takes the typed text once the map screen is back. */
    static CommentListFragment forComments(ArrayList<MemberPostItem> comments, Predicate<String> submit) {
        CommentListFragment fragment = new CommentListFragment();
        fragment.submit = submit;
        // A shallow copy: later changes to the caller's list do not change the rows, but the items
        // themselves are shared.
        fragment.comments = new ArrayList<>(comments);
        return fragment;
    }

    static CommentListFragment forCheckIns(ArrayList<CheckInItem> checkIns, int[] counts) {
        CommentListFragment fragment = new CommentListFragment();
        fragment.checkIns = new ArrayList<>(checkIns);
        // Kept by reference; index 0 is read as checked in and 1 as not checked in.
        fragment.counts = counts;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.color.dw_white);
        layout.setClickable(true);
        TextView title = new TextView(getContext());
        title.setPadding(40, 40, 40, 40);
        title.setTextSize(18);
        layout.addView(title);
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Zero height with weight 1 lets the list fill the space between the title and the input
        // bar.
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (checkIns != null) {
            // Each string's ${NUM} placeholder takes a count: counts {3, 5} put 3 in the
            // checked-in part and 5 in the not-checked-in part, joined by a separator.
            title.setText(getString(R.string.title_checked_in_number).replace("${NUM}", String.valueOf(counts[0]))
                    + "．" + getString(R.string.title_no_check_in_number).replace("${NUM}", String.valueOf(counts[1])));
            list.setAdapter(new CheckInListAdapter(checkIns));
            // Returning here leaves check-in mode without the comment box.
            return layout;
        }
        title.setText(R.string.title_more_comments);
        if (comments == null) {
            // Recreated by the system: the factory's list and submit callback were not kept.
            return layout;
        }
        ArrayList<PostItem> rows = new ArrayList<>();
        for (MemberPostItem item : comments) {
            // Each item becomes a comment row from its comment and member.
            rows.add(PostItem.createComment(item.comment, item.member));
        }
        list.setAdapter(new PostItemAdapter(rows, new ScreenScaler(getContext(), 1080, 1920, 0)));
        layout.addView(createInput());
        return layout;
    }

    private View createInput() {
        LinearLayout bar = new LinearLayout(getContext());
        final EditText input = new EditText(getContext());
        input.setHint(R.string.hint_add_comment);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getContext());
        send.setText(R.string.title_send_comment);
        bar.addView(send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                // Trimmed first, so whitespace-only text is ignored and the box is left as typed.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                // The box is cleared and this screen popped before submit runs; a second tap finds
                // empty text and returns without sending again.
                input.setText("");
                FragmentNavigator.getInstance().back();
                submit.test(text);
            }
        });
        return bar;
    }
}
