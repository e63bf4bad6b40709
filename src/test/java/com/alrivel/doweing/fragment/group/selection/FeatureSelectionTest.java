/*
 * Checks FeatureSelection's change reporting through a Recorder that logs each listener call as
 * text. The first two tests cover the selection and highlight sets, once with the default
 * constructor and once with the flags value 1. The third creates a point through Pin.createFrom,
 * then adds and removes two posts that both reference it, checking that the point stays present
 * while any owning post remains.
 */
package com.alrivel.doweing.fragment.group.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import sdk.realtime.client.api.event.PointEvent;

@RunWith(RobolectricTestRunner.class)
public class FeatureSelectionTest {

    /** Records every change list the selection reports, as "kind +added -removed". */
    static class Recorder implements FeatureSelection.Listener {
        /**
         * One log of all calls in order; tests compare it whole or read its last entry.
         */
        final ArrayList<String> calls = new ArrayList<>();

        public void onSelectionChanged(ArrayList<Long> added, ArrayList<Long> removed) {
            calls.add("selection +" + added + " -" + removed);
        }

        public void onHighlightChanged(ArrayList<Long> added, ArrayList<Long> removed) {
            calls.add("highlight +" + added + " -" + removed);
        }

        public void onHoverChanged(ArrayList<Long> added, ArrayList<Long> removed) {
            calls.add("hover +" + added + " -" + removed);
        }

        public void onPinnedChanged(ArrayList<Long> added, ArrayList<Long> removed) {
            calls.add("pinned +" + added + " -" + removed);
        }

        /**
         * Only the point id lists are logged; post, drawing and route changes are dropped, so a
         * call with no point change logs "points +[] -[]".
         */
        public void onFeaturesChanged(ArrayList<Long> postIdsAdded, ArrayList<Long> pointIdsAdded,
                                      ArrayList<Long> drawingIdsAdded, ArrayList<Long> routeIdsAdded,
                                      ArrayList<Long> postIdsRemoved, ArrayList<Long> pointIdsRemoved,
                                      ArrayList<Long> drawingIdsRemoved, ArrayList<Long> routeIdsRemoved) {
            calls.add("points +" + pointIdsAdded + " -" + pointIdsRemoved);
        }
    }

    @Test
    public void selectingReplacesTheSelectionAndClearsTheHighlight() {
        Recorder recorder = new Recorder();
        FeatureSelection selection = new FeatureSelection(recorder);
        selection.highlightId(3L);
        selection.selectId(Arrays.asList(1L, 2L));
        selection.selectId(2L);

        // Highlighting 3 logs one call; selecting [1, 2] first clears the highlight, then adds
        // both; selecting 2 alone reports +[2] -[1], listing 2 as added although it was already
        // selected.
        assertEquals(Arrays.asList(
                "highlight +[3] -[]",
                "highlight +[] -[3]", "selection +[1, 2] -[]",
                "selection +[2] -[1]"), recorder.calls);
        // The last selected id follows the most recent selectId call.
        assertEquals(Long.valueOf(2), selection.getLastSelectedId());
        assertFalse(selection.isSelected(1));
        assertFalse(selection.isHighlighted(3));
    }

    @Test
    public void flagBitZeroKeepsTheOtherSets() {
        Recorder recorder = new Recorder();
        // With flags 1 the sets are kept apart: highlight 3 survives the selections, and selecting
        // 2 adds to 1 instead of replacing it, so only +[2] is reported.
        FeatureSelection selection = new FeatureSelection(1, recorder);
        selection.highlightId(3L);
        selection.selectId(1L);
        selection.selectId(2L);

        assertTrue(selection.isHighlighted(3));
        assertEquals(Arrays.asList(1L, 2L), selection.getSelectedIds());
        assertEquals("selection +[2] -[]", recorder.calls.get(recorder.calls.size() - 1));
    }

    private static void storePin(long id) throws Exception {
        PointEvent event = new PointEvent();
        // A minimal point event carrying an id, the NORMAL type and a title; the other two
        // createFrom arguments are passed as null.
        event.data = new JSONObject().put("id", id).put("type", "NORMAL").put("title", "p" + id);
        Pin.createFrom(event, null, null);
    }

    @Test
    public void aPointIsReportedOnItsFirstOwningPostAndRemovedAfterItsLast() throws Exception {
        storePin(42);
        Post first = Post.create(1, 1, "a", "[point:42]", null, null, null);
        Thread.sleep(2); // local post ids come from the clock
        Post second = Post.create(1, 1, "b", "[point:42]", null, null, null);
        Recorder recorder = new Recorder();
        FeatureSelection selection = new FeatureSelection(recorder);

        // The point is reported added only with the first owning post and removed only with the
        // last; the two middle calls carry no point change, as the log below shows.
        selection.addFeature(first);
        selection.addFeature(second);
        selection.removeFeature(first);
        assertTrue(selection.hasPoint(42));
        selection.removeFeature(second);

        assertEquals(Arrays.asList("points +[42] -[]", "points +[] -[]", "points +[] -[]", "points +[] -[42]"),
                recorder.calls);
        assertFalse(selection.hasPoint(42));
        // Removing a post also drops it from the loaded set.
        assertFalse(selection.isLoaded(first.getPostId()));
    }
}
