/*
 * Runs one of the two apps by hand in Robolectric, chosen by the "part" system property. For
 * "camera", it starts a StandInCamera and writes that server's address into the connection
 * preferences before the activity is built, so the app connects to it at startup. It then waits
 * for the live screen's camera list, prints the view tree through dump and name, and draws the
 * decor view into a PNG.
 */
package tw.com.px.gx2;

import ait.camera.StandInCamera;
import ait.control.ConnectionInfo;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start program (not a *Test, so the test run skips it): launches one part's MainActivity,
 * prints the view tree and writes a PNG screenshot.
 * mvn -q test -Dtest=StartApp -Dpart=group|camera
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Any value other than "camera" runs the group app and skips the camera server.
        String part = System.getProperty("part", "group");
        StandInCamera camera = null;
        if ("camera".equals(part)) {
            // the stand-in camera, and the app's camera-address setting pointed at it
            camera = new StandInCamera("V1.0");
            RuntimeEnvironment.getApplication().getSharedPreferences(ConnectionInfo.PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(ConnectionInfo.KEY_ADDRESS, camera.address()).commit();
            System.out.println("stand-in camera at " + camera.address());
        }
        Class<? extends Activity> type = "camera".equals(part)
                ? com.zenlavik.fnmulticam.MainActivity.class
                : com.alrivel.doweing.MainActivity.class;
        Activity a = Robolectric.buildActivity(type).setup().visible().get();
        // Runs the work that activity startup posted to the main looper, before the tree is read.
        ShadowLooper.idleMainLooper();
        // the live screen connects the camera on a worker thread: wait for it (10 s at most)
        for (int i = 0; camera != null && i < 100 && com.zenlavik.fnmulticam.fragment.live.LiveFragment.instance.cameras.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View root = a.getWindow().getDecorView();
        dump(root, "");
        // The window must be laid out by now: Bitmap.createBitmap throws IllegalArgumentException
        // for a width or height of 0.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The file is named after the part, for example target/screenshots/camera.png when
        // screenshot.dir is not set.
        File out = new File(System.getProperty("screenshot.dir", "target/screenshots"), part + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot " + out.getAbsolutePath() + " " + bmp.getWidth() + "x" + bmp.getHeight());
        if (camera != null) {
            camera.stop();
        }
    }

    /**
     * Prints one line per view, two spaces deeper per level. A view shows its resource name only
     * when its id is positive, its text if it is a TextView, and "(hidden)" when INVISIBLE or
     * GONE; for example: '  TextView #title "Live" (hidden)'.
     */
    static void dump(View v, String indent) {
        String id = v.getId() > 0 ? name(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String shown = v.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + shown);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Ids that are not resource entries make getResourceEntryName throw, and then the bare number
     * is printed instead.
     */
    static String name(View v) {
        try {
            return " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return " #" + v.getId();
        }
    }
}
