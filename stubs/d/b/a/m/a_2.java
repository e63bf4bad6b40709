// Stand-in for the VR renderer library's bitmap texture (see d.b.a.a_2): only its loader callback.
package d.b.a.m;

import android.graphics.Bitmap;

public class a_2 {
    public interface c_2 {
        void a(Bitmap bitmap);
    }
}
