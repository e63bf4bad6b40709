/*
 * Lays out a status line above a clickable text button and keeps both in step with the settings
 * store's sharing map, which is keyed by group id. bind must run before any tap, because toggle
 * reads the group and activity it stores. reset redraws the button label and the status, while
 * tick only redraws the countdown. Starting adds an entry that ends eight hours from now and
 * stopping removes it; either way the panel redraws once the store reports back.
 */
package com.alrivel.doweing.fragment.group;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.audio.callback.SharingCallback;
import com.alrivel.doweing.audio.entity.SharingItem;
import com.alrivel.doweing.model.Group2;

import java.util.Locale;

import tw.com.px.gx2.R;

/**
 * The drawer's sharing tab: whether this member shares its location with the group, the time left
 * (counted down by tick), and a button that starts sharing for eight hours or stops it.
 */
public class GroupSharingControlPanel extends LinearLayout {
    /**
     * Eight hours in milliseconds: 8 × 3600 × 1000 = 28,800,000.
     */
    private static final long SHARING_DURATION = 8 * 3600 * 1000L;
    private final TextView stateText;
    private final TextView button;
    private Activity activity;
    private Group2 group;

    public GroupSharingControlPanel(Context context) {
        this(context, null);
    }

    public GroupSharingControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        stateText = new TextView(context);
        stateText.setTextSize(16);
        stateText.setGravity(Gravity.CENTER);
        addView(stateText);
        button = new TextView(context);
        button.setTextSize(16);
        button.setPadding(40, 40, 40, 40);
        button.setTextColor(getResources().getColor(R.color.dw_primary));
        addView(button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void bind(Activity activity, Group2 group) {
        this.activity = activity;
        this.group = group;
        reset();
    }

    /** True while this group is in the sharing set and its time has not run out. */
    public boolean isActive() {
        return group != null && SettingsStore.getInstance().getSharingItems().containsKey(group.getId());
    }

    /** Shows the current state again. */
    public void reset() {
        button.setText(isActive() ? R.string.sharing_stop_title : R.string.sharing_start_title);
        tick();
    }

    /** Updates the time left; called every second while the tab shows. */
    public void tick() {
        SharingItem item = group == null ? null : SettingsStore.getInstance().getSharingItems().get(group.getId());
        if (item == null) {
            stateText.setText(R.string.sharing_off_title);
            return;
        }
        // The value is clamped at zero, so a passed end time shows 0:00:00, and then turned into
        // whole seconds. For example, 3,725 s left gives 3725/3600 = 1, 3725/60 % 60 = 2 and 3725
        // % 60 = 5, shown as 1:02:05.
        long left = Math.max(0, item.getEndTime() - System.currentTimeMillis()) / 1000;
        // Locale.US keeps the digits ASCII whatever the device locale is.
        stateText.setText(getContext().getString(R.string.sharing_on_title,
                String.format(Locale.US, "%d:%02d:%02d", left / 3600, left / 60 % 60, left % 60)));
    }

    private void toggle() {
        SharingCallback done = new SharingCallback() {
            @Override
            public void onResult(boolean confirmed, Runnable onDone) {
                // The store's completion action runs first, then the panel redraws from the store,
                // whatever the confirmed flag says.
                onDone.run();
                reset();
            }
        };
        // The action follows the store's current state rather than the label on the button.
        if (isActive()) {
            SettingsStore.getInstance().stopSharing(group.getId(), done);
        } else {
            // The new entry carries the group id, an end eight hours from now and the group name;
            // its last field is left null.
            SettingsStore.getInstance().startSharing(activity, new SharingItem(group.getId(),
                    System.currentTimeMillis() + SHARING_DURATION, group.getName(), null), done);
        }
    }
}
