/*
 * Exercises PostEditor in two ways: writing a post whose body holds a title, text, chosen points
 * and a picture, and managing its picture grid. The helpers walk the editor's views by child
 * index. The form is the root's first child and the grid is the form's last child. cell builds and
 * binds a fresh view holder from the grid's adapter, so a cell can be clicked without a laid-out
 * RecyclerView. Results from the object chooser and the picture picker are fed in either through
 * onFragmentResult with the extras those screens return, or by driving the MediaPicker's own
 * views.
 */
package com.alrivel.doweing.groupmap;

import static com.alrivel.doweing.GroupApp.call;
import static com.alrivel.doweing.GroupApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alrivel.doweing.GroupApp;
import com.alrivel.doweing.MainActivity;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.SessionManager;
import com.alrivel.doweing.ui.picker.MediaPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import tw.com.px.gx2.R;

@RunWith(RobolectricTestRunner.class)
public class PostEditorTest {

    private static LinearLayout form(PostEditor editor) {
        return (LinearLayout) ((ViewGroup) editor.requireView()).getChildAt(0);
    }

    /** The picture grid's cell at a position, bound by the grid's MediaAdapter. */
    private static ViewGroup cell(PostEditor editor, int position) {
        // The grid is always taken as the form's last child, however many fields come before it.
        RecyclerView grid = (RecyclerView) form(editor).getChildAt(form(editor).getChildCount() - 1);
        RecyclerView.Adapter adapter = grid.getAdapter();
        // The holder is created and bound directly, so the cell carries the adapter's click
        // handling even when the grid was never measured; it is not attached to the grid.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return (ViewGroup) holder.itemView;
    }

    @Test
    public void writesAPostWithChosenItemsAndPicturesInTheBodyFormat() throws Exception {
        MainActivity activity = GroupApp.start(new Intent());
        Group2 group = GroupApp.newGroup("Walkers", Constants.GroupType.CLOSED);
        JSONObject point = (JSONObject) call("POST", "/groups/" + group.getId() + "/points", new JSONObject().put("title", "Gate"));
        // A real, empty lake.jpg in the public pictures folder gives the picker one file to list.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        new File(pictures, "lake.jpg").createNewFile();

        PostEditor.open((BaseFragment) GroupApp.current(), SessionManager.getInstance().getCurrentUser(), group, null);
        GroupApp.idle();
        PostEditor editor = (PostEditor) GroupApp.current();
        ((EditText) form(editor).getChildAt(0)).setText("Sunday walk");
        ((EditText) form(editor).getChildAt(1)).setText("Meet at the gate\nBring water");
        // the object chooser's answer: the chosen point ids
        editor.onFragmentResult(PostEditor.REQUEST_POINTS, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_CHOOSE_POST_ITEMS", point.getLong("id") + ",77"));

        // the grid's add cell opens the picker; one picture is chosen
        cell(editor, 0).performClick();
        // Clicking cell 0, the add cell, is expected to have opened the MediaPicker once the
        // looper is idled.
        GroupApp.idle();
        MediaPicker picker = (MediaPicker) GroupApp.current();
        LinearLayout pickerView = (LinearLayout) picker.requireView();
        // The picker's first child is the file list and its second is the confirm control; item 0
        // is the lake.jpg made above.
        AbsListView files = (AbsListView) pickerView.getChildAt(0);
        files.performItemClick(null, 0, 0);
        pickerView.getChildAt(1).performClick();
        GroupApp.idle();
        editor = (PostEditor) GroupApp.current();
        // Two entries: position 0 is the add cell and the chosen picture follows at position 1.
        assertEquals(2, editor.pictures.size());
        assertTrue(editor.pictures.get(1).file.getFile().getName().equals("lake.jpg"));

        // The title bar's end text sends the post.
        activity.findViewById(R.id.txt_end).performClick();
        // Re-reads the group's posts until one exists; a checked failure of call is wrapped in
        // IllegalStateException inside the condition.
        waitFor(() -> {
            try {
                return ((JSONArray) call("GET", "/groups/" + group.getId() + "/posts", null)).length() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        JSONObject post = ((JSONArray) call("GET", "/groups/" + group.getId() + "/posts", null)).getJSONObject(0);
        assertEquals("Sunday walk", post.getString("title"));
        // The body has one element per line: "## title", then "### text" with its newline turned
        // into <br>, then one [point:id] per chosen id in the order given (including 77, which no
        // created point has), then the picture.
        String[] lines = post.getString("body").split("\n");
        assertEquals("## Sunday walk", lines[0]);
        assertEquals("### Meet at the gate<br>Bring water", lines[1]);
        assertEquals("[point:" + point.getLong("id") + "]", lines[2]);
        assertEquals("[point:77]", lines[3]);
        // The pattern accepts any prefix and any numeric folder under files, so only the picture's
        // file name is pinned down.
        assertTrue(lines[4], lines[4].matches("\\[picture:.*files/\\d+/lake\\.jpg\\]"));
        // Exactly five lines: no blank line and no extra element.
        assertEquals(5, lines.length);
    }

    @Test
    public void thePictureGridKeepsItsAddCellFirstAndRemovesByTheCross() throws Exception {
        GroupApp.start(new Intent());
        Group2 group = GroupApp.newGroup("Swimmers", Constants.GroupType.CLOSED);
        PostEditor.open((BaseFragment) GroupApp.current(), SessionManager.getInstance().getCurrentUser(), group, null);
        GroupApp.idle();
        PostEditor editor = (PostEditor) GroupApp.current();
        // The two files are never written to disk; the grid needs only their paths.
        File a = new File(editor.requireContext().getFilesDir(), "a.jpg");
        File b = new File(editor.requireContext().getFilesDir(), "b.jpg");
        // Two paths in one result give pictures the add cell plus a and b, at positions 0 to 2.
        editor.onFragmentResult(PostEditor.REQUEST_PICTURES, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_MULTI_MEDIA_PATH", new String[] {a.getAbsolutePath(), b.getAbsolutePath()}));
        RecyclerView grid = (RecyclerView) form(editor).getChildAt(form(editor).getChildCount() - 1);
        com.alrivel.doweing.fragment.drawing.adapter.MediaAdapter adapter = (com.alrivel.doweing.fragment.drawing.adapter.MediaAdapter) grid.getAdapter();
        // Moving position 1 to 0 is refused because the add cell must stay first; moving 2 to 1
        // succeeds and puts b ahead of a.
        assertEquals(false, adapter.moveItem(1, 0));
        assertEquals(true, adapter.moveItem(2, 1));
        assertEquals("b.jpg", editor.pictures.get(1).file.getFile().getName());

        // Measuring at an exact width of 1080 with unbounded height, then laying out, attaches
        // real holders so findViewHolderForAdapterPosition can return position 1.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_remove).performClick();
        // Removing b at position 1 leaves the add cell plus a, so a moves up to position 1.
        assertEquals(2, editor.pictures.size());
        assertEquals("a.jpg", editor.pictures.get(1).file.getFile().getName());
    }
}
