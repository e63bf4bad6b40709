/*
 * A custom bar inflates a layout holding a clickable puller and a title, and passes puller clicks
 * to one optional listener. A minimized flag hides the bar, and the setVisibility override blocks
 * any later attempt to show it until setMinimize(false) is called.
 */
package com.alrivel.doweing.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.com.px.gx2.R;

public class BulletinBoardBar extends RelativeLayout {

    private LinearLayout puller;
    private TextView title;

    private PullerClickListener listener; // listener for puller click event

    private boolean minimized;

    public BulletinBoardBar(Context context) {
        this(context, null, 0);
    }

    public BulletinBoardBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        minimized = false;

        // Attaching to this view makes it the parent, so the findViewById calls below find the
        // puller and title.
        LayoutInflater.from(context).inflate(R.layout.actionbar_container_bulletin_board, this, true);
        puller = findViewById(R.id.ll_puller);
        title = findViewById(R.id.tv_puller_title);

        puller.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setListener is called, clicks do nothing.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public boolean isMinimized() {
        return minimized;
    }

    public void setListener(PullerClickListener listener) {
        this.listener = listener;
    }

    // set minimize state
    public void setMinimize(boolean minimize) {
        // The flag must be stored first because the override reads it: with false stored, VISIBLE
        // passes through.
        minimized = minimize;

        int visibility = isMinimized() ? View.GONE : View.VISIBLE;
        setVisibility(visibility);
    }

    // set bulletin board title
    public void setTitle(String text) {
        // Null text leaves the previous title shown.
        if (text == null) return;

        title.setText(text);
    }

    @Override
    public void setVisibility(int visibility) {
        // stay hidden while minimized
        if (isMinimized() && visibility == View.VISIBLE) {
            return;
        }

        // GONE and INVISIBLE always reach here, and VISIBLE does only when the bar is not
        // minimized.
        super.setVisibility(visibility);
    }

    // listener for puller click event
    public interface PullerClickListener {
        public void onClick(View v);
    }
}
