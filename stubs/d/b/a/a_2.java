// Stand-in for the 360/VR renderer library (package d.b.a, the MD360 player's VR library; no
// registry serves it). It renders nothing: it keeps the modes it is given, hands a video surface to
// the surface-ready callback and the bitmap provider a texture loader when resumed, as the library
// does once its GL surface is ready.
package d.b.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.Surface;

public class a_2 {
    /** Surface-ready callback of video mode. */
    public interface g_2 {
        void a(Surface surface, SurfaceTexture surfaceTexture, int textureId);
    }

    /** Told when a mode is not supported by the device. */
    public interface f_2 {
        void a(int modeType);
    }

    /** Gesture (click) listener. */
    public interface e_2 {
        void a(MotionEvent event);
    }

    /** Bitmap provider of bitmap mode. */
    public interface d_2 {
        void a(d.b.a.m.a_2.c_2 textureLoader);
    }

    /** Builder. */
    public static class b_2 {
        private int displayMode;
        private int interactiveMode;
        private int projectionMode;
        private g_2 surfaceCallback;
        private d_2 bitmapProvider;

        public b_2 a(int displayMode) {
            this.displayMode = displayMode;
            return this;
        }

        public b_2 b(int interactiveMode) {
            this.interactiveMode = interactiveMode;
            return this;
        }

        public b_2 c(int projectionMode) {
            this.projectionMode = projectionMode;
            return this;
        }

        public b_2 a(g_2 callback) {
            surfaceCallback = callback;
            return this;
        }

        public b_2 a(d_2 provider) {
            bitmapProvider = provider;
            return this;
        }

        /**
         * This stub drops the not-supported callback, the pinch flag, the gesture listener and the
         * barrel distortion options without storing them, so none is ever called or applied,
         * unlike the VR library, which reports unsupported modes, zooms on pinch and passes clicks
         * to the listener.
         */
        public b_2 a(f_2 callback) {
            return this;
        }

        public b_2 a(boolean pinchEnabled) {
            return this;
        }

        public b_2 a(e_2 listener) {
            return this;
        }

        public b_2 a(d.b.a.i.a_2 barrelDistortion) {
            return this;
        }

        public a_2 a(GLSurfaceView glView) {
            return new a_2(this);
        }
    }

    private final b_2 options;
    private int interactiveMode;
    private Bitmap texture;

    private a_2(b_2 options) {
        this.options = options;
        this.interactiveMode = options.interactiveMode;
    }

    public static b_2 a(Activity activity) {
        return new b_2();
    }

    /** Texture size changed. */
    public void a(int width, int height) {
    }

    public int a() {
        return options.displayMode;
    }

    public int b() {
        return interactiveMode;
    }

    public int c() {
        return options.projectionMode;
    }

    public void b(Activity activity, int mode) {
        interactiveMode = mode;
    }

    /** onResume. */
    public void b(Context context) {
        if (options.surfaceCallback != null) {
            SurfaceTexture surfaceTexture = new SurfaceTexture(0);
            options.surfaceCallback.a(new Surface(surfaceTexture), surfaceTexture, 0);
        }
        if (options.bitmapProvider != null) {
            options.bitmapProvider.a(new d.b.a.m.a_2.c_2() {
                @Override
                public void a(Bitmap bitmap) {
                    texture = bitmap;
                }
            });
        }
    }

    /** onPause. */
    public void a(Context context) {
    }

    /** onDestroy. */
    public void d() {
        texture = null;
    }

    public void a(MotionEvent event) {
    }
}
