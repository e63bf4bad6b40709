/*
 * A full-screen picture viewer built in code. show stores the pages and a start position, then
 * pushes the fragment; onCreateView lays out a caption, an image taking the remaining height and a
 * previous/next bar, then bind fills caption and image from the current page. The buttons step
 * through the pages with wrap-around, rebinding each time.
 */
package com.alrivel.doweing.base.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.FragmentNavigator;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.util.ImageLoader;

/**
 * The media viewer: the pictures of a pin, post or chat one at a time, with their owner, title and
 * subtitle, and buttons to page through them.
 */
public class FilterDialog extends BaseFragment {

    private ListItem[] items = new ListItem[0];
    private int position;
    private TextView caption;
    private ImageView image;

    /** Opens the viewer at the selected page (the first when none is selected). */
    public static void show(int selected, Group2 group, boolean mine, ListItem[] items) {
        FilterDialog viewer = new FilterDialog();
        viewer.items = items;
        // Any out-of-range selection falls back to the first page: with 3 pages, -1 or 5 both give
        // 0.
        viewer.position = selected >= 0 && selected < items.length ? selected : 0;
        FragmentNavigator.getInstance().showFragment(viewer, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF000000);
        caption = new TextView(requireContext());
        caption.setTextColor(0xFFFFFFFF);
        root.addView(caption);
        image = new ImageView(requireContext());
        // Zero height with weight 1 lets the image take whatever height the caption and bar leave.
        root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(requireContext());
        Button previous = new Button(requireContext());
        previous.setText("<");
        previous.setOnClickListener(v -> page(-1));
        Button next = new Button(requireContext());
        next.setText(">");
        next.setOnClickListener(v -> page(1));
        bar.addView(previous);
        bar.addView(next);
        root.addView(bar);
        bind();
        return root;
    }

    private void page(int step) {
        if (items.length > 0) {
            // Adding the length first keeps the value non-negative, since Java's % keeps the sign
            // of the left side: at 0 of 3, stepping -1 gives (0 - 1 + 3) % 3 = 2, the last page.
            position = (position + step + items.length) % items.length;
            bind();
        }
    }

    private void bind() {
        // With no pages the caption is cleared and the image left as it is.
        if (items.length == 0) {
            caption.setText("");
            return;
        }
        ListItem item = items[position];
        // Null parts are left out and the count is one-based: owner A, title T, no subtitle, at
        // position 1 of 3 gives "A", a line break, then "T  (2/3)".
        caption.setText((item.ownerName != null ? item.ownerName + "\n" : "") + (item.title != null ? item.title : "")
                + (item.subtitle != null ? "\n" + item.subtitle : "") + "  (" + (position + 1) + "/" + items.length + ")");
        // A page without an attachment loads nothing, so the image keeps what it showed before.
        if (item.attachment != null) {
            ImageLoader.getInstance().loadImage(item.attachment, image);
        }
    }
}
