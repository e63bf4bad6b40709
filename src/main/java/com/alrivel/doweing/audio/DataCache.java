/*
 * Runs first-use tip guides as popups. showGuide picks the guide's tips from string-array
 * resources and skips steps already recorded in a private preferences file. It anchors a
 * PopupWindow below the target view. Any dismissal stores the step as reached and tells the
 * CountChangeListeners, which can then call showGuide for the following step. Steps are 1-based,
 * and tip n is array entry n-1.
 */
package com.alrivel.doweing.audio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alrivel.doweing.audio.listener.CountChangeListener;
import com.alrivel.doweing.model.BaseManager;

import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.px.gx2.R;

/**
 * The first-use guides: tips shown one step at a time beside the views they explain. How far the
 * user got in each guide is kept in the app's preferences; when a tip is closed, the listeners
 * hear the guide and the step reached, so the screen can show the next one.
 */
public class DataCache {

    private static DataCache instance;

    private final CopyOnWriteArrayList<CountChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    public void addListener(CountChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CountChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * One preferences file "guides" holds one int per guide, keyed "guide_<id>".
     */
    private static SharedPreferences preferences() {
        return BaseManager.getAppContext().getSharedPreferences("guides", Context.MODE_PRIVATE);
    }

    /**
     * The last step of the guide the user has seen; 0 before the first.
     */
    public int getGuideStep(int guideId) {
        return preferences().getInt("guide_" + guideId, 0);
    }

    /**
     * Shows the tip of this guide step under the target, unless the user has already seen it.
     */
    public void showGuide(Activity activity, View target, final int guideId, final int step) {
        String[] tips = guideTips(activity, guideId);
        // A step is shown only when it is beyond the stored one and within the tips. For example,
        // with step 2 stored and four tips, step 3 shows tips[2], while steps 2 and 5 return. Step
        // 0 or below never shows, because the stored value is at least 0.
        if (getGuideStep(guideId) >= step || step > tips.length || activity.isFinishing()) {
            return;
        }
        TextView tip = (TextView) LayoutInflater.from(activity).inflate(R.layout.popup_guide, null);
        tip.setText(tips[step - 1]);
        final PopupWindow popup = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        tip.setOnClickListener(v -> popup.dismiss());
        // This runs on any dismissal, whether a tap on the tip or the popup closing some other
        // way, so a tip counts as seen once it has closed.
        popup.setOnDismissListener(() -> {
            preferences().edit().putInt("guide_" + guideId, step).apply();
            for (CountChangeListener listener : listeners) {
                listener.onCountChanged(guideId, step);
            }
        });
        // shown once the target is laid out on the screen
        target.post(() -> popup.showAsDropDown(target));
    }

    /**
     * Ids without an entry here, such as 2, get an empty array, so showGuide never shows anything
     * for them.
     */
    private static String[] guideTips(Context context, int guideId) {
        switch (guideId) {
        case 1:
            return context.getResources().getStringArray(R.array.guide_home);
        case 3:
            return context.getResources().getStringArray(R.array.guide_group_map);
        case 4:
            return context.getResources().getStringArray(R.array.guide_group_drawer);
        case 5:
            return context.getResources().getStringArray(R.array.guide_channel);
        default:
            return new String[0];
        }
    }
}
