package tw.com.px.gx2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        ait.camera.StandInCamera camera = new ait.camera.StandInCamera("V1.0");
        RuntimeEnvironment.getApplication().getSharedPreferences(ait.control.ConnectionInfo.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(ait.control.ConnectionInfo.KEY_ADDRESS, camera.address()).commit();
        com.zenlavik.fnmulticam.MainActivity a =
                Robolectric.buildActivity(com.zenlavik.fnmulticam.MainActivity.class).setup().get();
        assertSame(a, com.zenlavik.fnmulticam.MainActivity.instance);
        assertNotNull(a.findViewById(R.id.mc_fragment_container));
        camera.stop();
    }
}
