/*
 * Checks that a minimized BulletinBoardBar ignores a request to become visible and shows again
 * once un-minimized. It also checks that a null title leaves the last title shown, and that a
 * click on the puller reaches the listener exactly once.
 */
package com.alrivel.doweing.actionbar;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.px.gx2.R;

@RunWith(RobolectricTestRunner.class)
public class BulletinBoardBarTest {

    @Test
    public void minimizedBarStaysHiddenAndPullerReportsClicks() {
        BulletinBoardBar bar = new BulletinBoardBar(RuntimeEnvironment.getApplication());
        final int[] clicks = new int[1];
        bar.setListener(v -> clicks[0]++);
        bar.setTitle("Meet at 9");
        // The assertion at the end expects this null to leave "Meet at 9" in place.
        bar.setTitle(null);
        bar.findViewById(R.id.ll_puller).performClick();

        bar.setMinimize(true);
        bar.setVisibility(View.VISIBLE);
        assertEquals(View.GONE, bar.getVisibility());
        bar.setMinimize(false);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Meet at 9", ((TextView) bar.findViewById(R.id.tv_puller_title)).getText().toString());
        assertEquals(1, clicks[0]);
    }
}
