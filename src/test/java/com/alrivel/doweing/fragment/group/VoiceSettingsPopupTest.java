/*
 * Checks the popup that picks the voice message length and saves it under the
 * voice_message_send_settings key of SettingsStore. One test reaches it from the chat panel's
 * voice button on the group map, picks the third of four rows and confirms; the other opens it
 * directly on a plain Activity and confirms with nothing picked. The popup's content is measured
 * and laid out at 1080 by 1920 by hand before rows are looked up, so the RecyclerView creates its
 * row views and findViewHolderForAdapterPosition can return them.
 */
package com.alrivel.doweing.fragment.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrivel.doweing.MainActivity;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.widget.ScreenScaler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.px.gx2.R;

@RunWith(RobolectricTestRunner.class)
public class VoiceSettingsPopupTest {
    private static final String KEY = "voice_message_send_settings";

    private View open(Activity activity) {
        // The ScreenScaler is given the same 1080 by 1920 size that layout measures with.
        new VoiceSettingsPopup(activity, new ScreenScaler(activity, 1080, 1920, 0))
                .show(activity.getWindow().getDecorView());
        return layout(shadowOf(activity.getApplication()).getLatestPopupWindow());
    }

    /** The panel's button with this text (the panel may be hidden, so no findViewsWithText). */
    private static View find(View view, String text) {
        // contentEquals compares the TextView's CharSequence directly, so styled text matches as
        // well as plain strings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first search that returns the first match in child order, or null when no TextView
        // carries the text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View layout(PopupWindow popup) {
        View body = popup.getContentView();
        body.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        body.layout(0, 0, 1080, 1920);
        return body;
    }

    @Test
    public void theChatsVoiceButtonOpensItAndTheChosenLengthIsSaved() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        GroupMapFragment map = new PanelFixture().openMap();
        // The voice button is found by the chat_voice string and long-pressed, which leaves the
        // popup as the latest popup window.
        find(map.chatPanel, map.getString(R.string.chat_voice)).performLongClick();
        View body = layout(shadowOf(map.getActivity().getApplication()).getLatestPopupWindow());
        RecyclerView list = body.findViewById(R.id.rv_info);
        assertEquals(4, list.getAdapter().getItemCount());
        // Position 2 is the third of the four rows; confirming it stores 15, as the assertion
        // below requires.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        body.findViewById(R.id.txt_confirm).performClick();
        assertEquals(15, SettingsStore.getInt(KEY, 0));
    }

    @Test
    public void confirmingWithoutAChoiceKeepsTheStoredLength() {
        // A stored 30 must survive: confirming with no row picked leaves the saved length
        // unchanged.
        SettingsStore.putInt(KEY, 30);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        open(activity).findViewById(R.id.txt_confirm).performClick();
        assertEquals(30, SettingsStore.getInt(KEY, 0));
    }
}
