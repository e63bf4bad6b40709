/*
 * Startup checks for the two apps in this build: the group app's activity inflates its drawer and
 * fragment container, marks itself as foreground and has a data path ending in "/", and the camera
 * app started through CameraApp registers its activity as MainActivity.instance and inflates its
 * fragment container.
 */
package tw.com.px.gx2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartsTest {

    @Test
    public void groupAppStartsWithItsLayout() {
        com.alrivel.doweing.MainActivity a =
                Robolectric.buildActivity(com.alrivel.doweing.MainActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.drawer_layout));
        assertNotNull(a.findViewById(R.id.fragment_container));
        assertTrue(com.alrivel.doweing.MainActivity.isForeground());
        assertTrue(com.alrivel.doweing.MyApplication.dataPath.endsWith("/"));
    }

    @Test
    public void cameraAppStartsWithItsLayout() throws Exception {
        com.zenlavik.fnmulticam.CameraApp app = new com.zenlavik.fnmulticam.CameraApp("V1.0");
        // This class has no @After, so the finally block stops the app even when an assertion
        // fails.
        try {
            assertSame(app.activity, com.zenlavik.fnmulticam.MainActivity.instance);
            assertNotNull(app.activity.findViewById(R.id.mc_fragment_container));
        } finally {
            app.stop();
        }
    }
}
