/*
 * Shows one post on a scrolling page built in code. The four public show overloads differ only in
 * what they pass as focus (nothing, a route, a drawing or a pin), and all reach the private show,
 * which stores post and focus and pushes the fragment. onCreateView writes the title, a focus line
 * when there is a focus, then the body Post.toText makes from the post's items.
 */
package com.alrivel.doweing.base.post;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.FragmentNavigator;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;

import tw.com.px.gx2.R;

/**
 * A post on its own screen: its title and its body in the post-body text, with the pin, route or
 * drawing it was opened for named first.
 */
public class PostViewer extends BaseFragment {

    private Post post;
    private Object focus;

    public static void show(User user, Group2 group, Post post, Group2 postGroup) {
        // Casting null to Object picks the private overload; a bare null would match the Route,
        // Drawing and Pin overloads equally and not compile.
        show(user, group, post, postGroup, (Object) null);
    }

    public static void show(User user, Group2 group, Post post, Group2 postGroup, Route route) {
        // The cast routes the call to the private overload; without it this method would call
        // itself.
        show(user, group, post, postGroup, (Object) route);
    }

    public static void show(User user, Group2 group, Post post, Group2 postGroup, Drawing drawing) {
        show(user, group, post, postGroup, (Object) drawing);
    }

    public static void show(User user, Group2 group, Post post, Group2 postGroup, Pin pin) {
        show(user, group, post, postGroup, (Object) pin);
    }

    private static void show(User user, Group2 group, Post post, Group2 postGroup, Object focus) {
        PostViewer viewer = new PostViewer();
        viewer.post = post;
        viewer.focus = focus;
        FragmentNavigator.getInstance().showFragment(viewer, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no post, such as a fragment made without show, the page is an empty ScrollView.
        if (post == null) {
            return new ScrollView(requireContext());
        }
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.color.dw_white);
        // Sixteen density-independent pixels in real pixels, truncated: density 2.0 gives 32,
        // 2.625 gives 42.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(requireContext());
        title.setTextSize(20);
        title.setText(post.getTitle());
        content.addView(title);
        // Pins and routes are named by their own title, a drawing by a fixed string; no focus, or
        // any other type, gives null and no line.
        String focusName = focus instanceof Pin ? ((Pin) focus).getTitle()
                : focus instanceof Route ? ((Route) focus).getTitle()
                : focus instanceof Drawing ? getString(R.string.marker_drawing) : null;
        if (focusName != null) {
            TextView focused = new TextView(requireContext());
            focused.setText(getString(R.string.post_viewer_focus, focusName));
            content.addView(focused);
        }
        TextView body = new TextView(requireContext());
        body.setText(Post.toText(post.getItems()));
        content.addView(body);
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(content);
        return scroll;
    }
}
