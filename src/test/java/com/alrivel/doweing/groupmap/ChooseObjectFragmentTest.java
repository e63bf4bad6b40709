/*
 * Checks that the map chooser opened from the post editor hands the chosen pin back to the editor.
 * The test creates a group and a point at a fixed place, opens PostEditor, and follows the form's
 * item button into ChooseObjectFragment. It then taps the map at the point's screen position until
 * the selection counter reads one, confirms, and reads the editor's entries. The tap helper
 * converts the place through the map's projection, so it needs the controller obtained from
 * getMapAsync before it can be called.
 */
package com.alrivel.doweing.groupmap;

import static com.alrivel.doweing.GroupApp.call;
import static com.alrivel.doweing.GroupApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrivel.doweing.GroupApp;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.SessionManager;
import com.alrivel.doweing.model.element.ElementType;
import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import tw.com.px.gx2.R;

@RunWith(RobolectricTestRunner.class)
public class ChooseObjectFragmentTest {

    /** A tap of the user on the map at a place. */
    private static void tap(FNMapView mapView, MapController map, LatLng place) {
        // Projects the latitude and longitude to pixels of the map view under the current camera,
        // so the tap lands where that place is drawn.
        Point point = map.getProjection().toScreenLocation(place);
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        // The up event is stamped 50 ms after the down at the same spot, which makes a short tap
        // rather than a drag; the main looper is then advanced by 500 ms of its clock so that
        // delayed click handling can run.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void returnsTheChosenPinIdsToThePostEditor() throws Exception {
        GroupApp.start(new Intent());
        Group2 group = GroupApp.newGroup("Climbers", Constants.GroupType.CLOSED);
        LatLng place = new LatLng(25.040038, 121.560245);
        JSONObject point = (JSONObject) call("POST", "/groups/" + group.getId() + "/points",
                new JSONObject().put("title", "Crag").put("latitude", place.latitude).put("longitude", place.longitude));
        long pointId = point.getLong("id");

        // The editor is opened on top of the current fragment, for the signed-in user and the new
        // group.
        PostEditor.open((BaseFragment) GroupApp.current(), SessionManager.getInstance().getCurrentUser(), group, null);
        GroupApp.idle();
        PostEditor editor = (PostEditor) GroupApp.current();
        // The editor root's first child is the form, and the first child of the form's third child
        // is the control that opens the chooser, so this path depends on the editor's layout
        // order.
        ViewGroup form = (ViewGroup) ((ViewGroup) editor.requireView()).getChildAt(0);
        ((ViewGroup) form.getChildAt(2)).getChildAt(0).performClick();
        GroupApp.idle();
        ChooseObjectFragment chooser = (ChooseObjectFragment) GroupApp.current();
        FNMapView mapView = chooser.requireView().findViewById(R.id.map_view);
        AtomicReference<MapController> map = new AtomicReference<>();
        // getMapAsync delivers the controller through a callback; the AtomicReference holds it for
        // the wait below and for every tap.
        mapView.getMapAsync(map::set);
        // Both the map controller and the stored pin must exist before tapping, or there is
        // nothing to hit.
        waitFor(() -> map.get() != null && Pin.findById(pointId) != null);
        // the pin's marker comes from a worker thread: tap until the pin is chosen (10 tries)
        TextView count = chooser.requireView().findViewById(R.id.tv_choose);
        // The expected counter text is the resource string with its ${NUM} placeholder replaced by
        // 1, which is what the chooser shows for one pick.
        String chosen = chooser.getString(R.string.title_selected_count).replace("${NUM}", "1");
        // Each pass sleeps 50 ms of real time for the worker thread and then taps; the loop ends
        // when the counter shows one choice or after 400 passes.
        for (int i = 0; i < 400 && !count.getText().toString().equals(chosen); i++) {
            Thread.sleep(50);
            tap(mapView, map.get(), place);
        }
        // The ll_choose control confirms the selection and returns to the editor.
        chooser.requireView().findViewById(R.id.ll_choose).performClick();
        GroupApp.idle();

        editor = (PostEditor) GroupApp.current();
        // Back in the editor there must be exactly one entry, of type POINT, holding the Pin whose
        // id is the created point's.
        assertEquals(1, editor.entries.size());
        assertEquals(ElementType.POINT, editor.entries.get(0).element.getType());
        assertEquals(pointId, ((Pin) editor.entries.get(0).element.getValue()).getId());
    }
}
