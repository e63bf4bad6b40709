/*
 * Drives PinEditorFragment through creating and editing pins of several types and checks what the
 * server stores. Before each test the app is granted audio and storage permissions, is started,
 * and gets a CLOSED group. create opens the editor at the fixed HERE camera position for a given
 * pin type. The form is a RecyclerView: row binds a fresh holder for one position, field scans
 * rows in order for the n-th child of a class, pick sets a drop-down and calls its listener, and
 * save clicks the title bar's end text. Results are read back from the server through points() and
 * from the latest dialog.
 */
package com.alrivel.doweing.pin.editor;

import static com.alrivel.doweing.GroupApp.call;
import static com.alrivel.doweing.GroupApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrivel.doweing.GroupApp;
import com.alrivel.doweing.MainActivity;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Constants.PinType;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupSync;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;
import com.zenlavik.fnmapkit.model.CameraPosition;
import com.zenlavik.fnmapkit.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import tw.com.px.gx2.R;

@RunWith(RobolectricTestRunner.class)
public class PinEditorFragmentTest {

    /**
     * The latitude 25.03 is what the first test expects back as the stored point's latitude.
     */
    private static final CameraPosition HERE = new CameraPosition(new LatLng(25.03, 121.56), 17);

    private MainActivity activity;
    private Group2 group;

    /**
     * Runs before every test, so each test starts with the permissions granted, a fresh activity
     * and a new group.
     */
    @Before
    public void startApp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = GroupApp.start(new Intent());
        group = GroupApp.newGroup("Hikers", Constants.GroupType.CLOSED);
    }

    private PinEditorFragment create(PinType type) {
        PinEditorFragment.openCreatePin(group, HERE, type);
        GroupApp.idle();
        return (PinEditorFragment) GroupApp.current();
    }

    /** The form row at a position, bound by the editor's own adapter. */
    private static ViewGroup row(PinEditorFragment editor, int position) {
        RecyclerView list = editor.requireView().findViewById(R.id.rv_info);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is created and bound for this call only and is never attached to the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return (ViewGroup) holder.itemView;
    }

    /** The n-th row (from 0) holding a view of this class. */
    private static <V extends View> V field(PinEditorFragment editor, Class<V> type, int n) {
        RecyclerView list = editor.requireView().findViewById(R.id.rv_info);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ViewGroup row = row(editor, i);
            for (int c = 0; c < row.getChildCount(); c++) {
                // n is counted down only on matching children, so n = 0 is the first match taken
                // row by row and child by child; each row is bound anew, so the returned view is
                // one made for this call.
                if (type.isInstance(row.getChildAt(c)) && n-- == 0) {
                    return type.cast(row.getChildAt(c));
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The user picks an entry of a drop-down. */
    private static void pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        // The listener is also called by hand, with the position given as both position and id, so
        // the editor sees the choice at once.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    private void save() {
        activity.findViewById(R.id.txt_end).performClick();
    }

    private static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message text of the most recent dialog, used for both success and refusal messages.
        return ((TextView) dialog.findViewById(R.id.txt_alert_content)).getText().toString();
    }

    private JSONArray points() throws Exception {
        // The group's points as the server holds them, read fresh on each call.
        return (JSONArray) call("GET", "/groups/" + group.getId() + "/points", null);
    }

    @Test
    public void createsACheckInPinWithAPictureAndAVoiceThenEditsIt() throws Exception {
        PinEditorFragment editor = create(PinType.CHECK_IN);
        field(editor, EditText.class, 0).setText("Summit");
        // The first drop-down is set to entry 1; the stored detail is later expected to carry
        // range 100.
        pick(field(editor, Spinner.class, 0), 1);
        // the voice row: record, then stop and keep the take
        field(editor, Button.class, 0).performClick();
        // The first button starts recording, speech is fed in, and the second press of the same
        // button stops and keeps the take.
        GroupApp.speak("take");
        GroupApp.idle();
        field(editor, Button.class, 0).performClick();
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "view.jpg");
        picture.createNewFile();
        // Feeds the editor the result a picture picker would give: request code 1 and one path
        // under EXTRA_MULTI_MEDIA_PATH.
        editor.onFragmentResult(1, Activity.RESULT_OK, new Intent().putExtra("EXTRA_MULTI_MEDIA_PATH", new String[] {picture.getAbsolutePath()}));
        save();
        // Success is shown in an FNAlertDialog, so the test waits until such a dialog is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FNAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.msg_create_group_pin_successfully), alertText());

        JSONObject point = points().getJSONObject(0);
        assertEquals("CHECK_IN", point.getString("type"));
        assertEquals("Summit", point.getString("title"));
        assertEquals(25.03, point.getDouble("latitude"), 1e-9);
        // detail is a JSON object stored as a string, so it is parsed again before reading range.
        assertEquals(100, new JSONObject(point.getString("detail")).getInt("range"));
        JSONArray files = point.getJSONArray("files");
        // Both files are stored, the audio first and then the picture.
        assertEquals(2, files.length());
        assertEquals("audio", files.getJSONObject(0).getString("kind"));
        assertEquals("picture", files.getJSONObject(1).getString("kind"));

        // edit: a new title, the picture taken off
        AtomicReference<Pin> stored = new AtomicReference<>();
        // The pin is fetched from the server by id; the callback fills the reference that the wait
        // checks.
        GroupSync.fetch(point.getLong("id"), (error, pin) -> stored.set(pin));
        waitFor(() -> stored.get() != null);
        PinEditorFragment.openEditPin(group, stored.get(), HERE);
        GroupApp.idle();
        editor = (PinEditorFragment) GroupApp.current();
        field(editor, EditText.class, 0).setText("Summit cross");
        RecyclerView list = editor.requireView().findViewById(R.id.rv_info);
        // The media row is the last row; the second child of its first child is clicked to take
        // one media file off.
        ViewGroup media = row(editor, list.getAdapter().getItemCount() - 1);
        ((ViewGroup) media.getChildAt(0)).getChildAt(1).performClick();
        save();
        // Waits until the server shows both the new title and a single remaining file.
        waitFor(() -> {
            try {
                return points().getJSONObject(0).getString("title").equals("Summit cross")
                        && points().getJSONObject(0).getJSONArray("files").length() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void thePinsPictureStandsOnTheServerWithItsBytes() throws Exception {
        PinEditorFragment editor = create(PinType.NORMAL);
        field(editor, EditText.class, 0).setText("Lake");
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lake.jpg");
        // The picture holds real bytes, so the stored copy can be compared with them.
        java.nio.file.Files.write(picture.toPath(), "lake view".getBytes());
        editor.onFragmentResult(1, Activity.RESULT_OK, new Intent().putExtra("EXTRA_MULTI_MEDIA_PATH", new String[] {picture.getAbsolutePath()}));
        save();
        waitFor(() -> {
            try {
                return points().length() == 1 && points().getJSONObject(0).has("files");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        JSONObject file = points().getJSONObject(0).getJSONArray("files").getJSONObject(0);
        // The file's link joined with its path must return the same bytes that were written.
        assertEquals("lake view", GroupApp.content(file.getString("link") + file.getString("path")));
    }

    @Test
    public void typeFieldsGoIntoTheDetail() throws Exception {
        // Saved with nothing filled in, a speed camera pin gets the type's name as title and a
        // default detail.
        PinEditorFragment editor = create(PinType.SPEED_CAM);
        save();
        waitFor(() -> {
            try {
                return points().length() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        JSONObject point = points().getJSONObject(0);
        assertEquals(activity.getString(R.string.pin_type_speed_cam), point.getString("title"));
        JSONObject detail = new JSONObject(point.getString("detail"));
        assertEquals("fixed", detail.getString("type"));
        assertEquals(120, detail.getInt("speedLimit"));
        assertEquals(300, detail.getInt("range"));
        assertEquals("ground", detail.getString("altitude"));
        assertEquals("none", detail.getString("angle"));

        editor = create(PinType.AUDIO_GUIDE);
        field(editor, EditText.class, 0).setText("Temple");
        // Entry 2 of the second drop-down selects a text-to-speech source; the third text field
        // then holds the text to speak.
        pick(field(editor, Spinner.class, 1), 2);
        field(editor, EditText.class, 2).setText("Welcome to the temple");
        save();
        waitFor(() -> {
            try {
                return points().length() == 2;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The audio guide is the second point in the server's list.
        detail = new JSONObject(points().getJSONObject(1).getString("detail"));
        assertEquals("tts", detail.getString("resourceType"));
        assertEquals("Welcome to the temple", detail.getString("ttsText"));
    }

    @Test
    public void aRefusedRecordingPermissionComesBackToTheEditor() throws Exception {
        // Overrides the RECORD_AUDIO grant made before the test.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        PinEditorFragment editor = create(PinType.NORMAL);
        field(editor, Button.class, 0).performClick();
        // The shadow records the permission request; the test answers it as denied through the
        // activity.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // A refusal must bring up a dialog titled with the permission-denied string.
        assertEquals(activity.getString(R.string.dialog_title_permission_denied),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_alert_title)).getText().toString());
    }

    @Test
    public void requiredFieldsLeftEmptyAreRefused() throws Exception {
        // A NORMAL pin saved with no title is refused with the title-required message.
        create(PinType.NORMAL);
        save();
        assertEquals(activity.getString(R.string.msg_create_group_pin_title_required), alertText());

        // An audio guide with a title but no audio and no text is refused with the audio guide
        // warning.
        PinEditorFragment editor = create(PinType.AUDIO_GUIDE);
        field(editor, EditText.class, 0).setText("Temple");
        save();
        assertEquals(activity.getString(R.string.point_audio_guide_warning_message1), alertText());

        // After a short real wait and an idle, the server must still hold no points, so neither
        // refused save sent anything.
        Thread.sleep(100);
        GroupApp.idle();
        assertEquals(0, points().length());
    }
}
