/*
 * Shows one Bitmap in a FrameLayout through an a_2 built on a fresh GLSurfaceView. Nothing is
 * built at construction; setBitmap or the public setup clears the children, adds a new
 * GLSurfaceView and builds vrLibrary, whose texture callback loads the bitmap, reports its size
 * and re-lays out. Layout follows orientation: full width, and in portrait half the display height
 * unless the static portraitFullScreen flag is set. Touches and orientation changes go to
 * vrLibrary when one exists.
 */
package talraria;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import d.b.a.a_2;

public class VrPanoramaView extends FrameLayout {
    private Context context;
    int lastOrientation = -1;
    protected GLSurfaceView glView;
    private static boolean portraitFullScreen = false;
    private a_2 vrLibrary;
    private static boolean motionSupport = true;

    /**
     * Only stores the context; glView and vrLibrary stay null until setup or setBitmap, so the
     * mode getters return 0 before then.
     */
    public VrPanoramaView(Context context) {
        super(context);
        this.context = context;
    }

    private a_2 setup(Context context, final Bitmap bitmap, a_2.e_2 callback) {
        a_2.b_2 builder = a_2.a((Activity) context);
        builder.a(101);
        builder.b(1);
        // Texture callback: with a non-null bitmap it passes the bitmap size to vrLibrary.a, loads
        // the bitmap through textureLoader.a, and re-lays out; a null bitmap loads nothing.
        builder.a(new a_2.d_2() {
            @Override
            public void a(d.b.a.m.a_2.c_2 textureLoader) {
                if (bitmap != null) {
                    // vrLibrary is assigned only after this method returns, so a callback arriving
                    // earlier skips the size step.
                    if (vrLibrary != null) {
                        vrLibrary.a(bitmap.getWidth(), bitmap.getHeight());
                    }
                    textureLoader.a(bitmap);
                    updateLayoutParams();
                }
            }
        });
        // A null callback is replaced with a no-op so the builder always receives one.
        if (callback == null) {
            callback = new a_2.e_2() {
                @Override
                public void a(MotionEvent motionEvent) {

                }
            };
        }
        builder.a(callback);

        // Any call clears the static motionSupport flag, which every instance then reports.
        builder.a(new a_2.f_2() {
            @Override
            public void a(int modeType) {
                VrPanoramaView.motionSupport = false;
            }
        });
        builder.a(true);
        return builder.a(glView);
    }

    private void resetView() {
        removeAllViews();
        updateLayoutParams();
        glView = new GLSurfaceView(context);
        addView(glView);
    }

    /**
     * For example, a portrait display 1920 px high without full screen gives height 960 px; with
     * no params or an unhandled type, layout is left as is.
     */
    private void updateLayoutParams() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenHeight = display.getHeight();
        int screenWidth = display.getWidth();

        ViewGroup.LayoutParams p = getLayoutParams();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏

            //处理宽高
            if (p instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) p).gravity = Gravity.CENTER;
                ((LayoutParams) p).width = FrameLayout.LayoutParams.MATCH_PARENT;
                if (portraitFullScreen) {
                    ((LayoutParams) p).height = FrameLayout.LayoutParams.MATCH_PARENT;
                } else {
                    ((LayoutParams) p).height = screenHeight / 2;
                }
                setLayoutParams(p);
            } else if (p instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) p).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                ((RelativeLayout.LayoutParams) p).width = FrameLayout.LayoutParams.MATCH_PARENT;
                if (portraitFullScreen) {
                    ((RelativeLayout.LayoutParams) p).height = FrameLayout.LayoutParams.MATCH_PARENT;
                } else {
                    ((RelativeLayout.LayoutParams) p).height = screenHeight / 2;
                }
                setLayoutParams(p);
            }

        } else {
            //处理宽高
            if (p instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) p).gravity = Gravity.CENTER;
                ((LayoutParams) p).width = FrameLayout.LayoutParams.MATCH_PARENT;
                ((LayoutParams) p).height = FrameLayout.LayoutParams.MATCH_PARENT;
                setLayoutParams(p);
            } else if (p instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) p).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                ((RelativeLayout.LayoutParams) p).width = FrameLayout.LayoutParams.MATCH_PARENT;
                ((RelativeLayout.LayoutParams) p).height = FrameLayout.LayoutParams.MATCH_PARENT;
                setLayoutParams(p);
            }
        }
    }

    private void reapplyInteractiveMode() {
        if (null != vrLibrary) {
            int interactiveMode = vrLibrary.b();
            // switch to interactive mode 2 and back so the current mode is applied again
            vrLibrary.b((Activity) context, 2);
            vrLibrary.b((Activity) context, interactiveMode);
        }
    }

    /**
     * Rebuilds from scratch on every call: old children are removed and a new a_2 is built for
     * this bitmap; the argument also replaces the stored context, which must be an Activity since
     * setup casts it.
     */
    public void setup(android.content.Context context, Bitmap bitmap) {
        this.context = context;
        resetView();
        vrLibrary = setup(context, bitmap, null);
    }

    /**
     * Each mode getter returns 0 while vrLibrary is null.
     */
    public int getDisplayMode() {
        if (vrLibrary != null) {
            return vrLibrary.a();
        }
        return 0;
    }

    public int getInteractiveMode() {
        if (vrLibrary != null) {
            return vrLibrary.b();
        }
        return 0;
    }

    public boolean getMotionSupport() {
        return motionSupport;
    }

    public int getProjectionMode() {
        if (vrLibrary != null) {
            return vrLibrary.c();
        }
        return 0;
    }

    public a_2 getVRLibrary() {
        return this.vrLibrary;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change re-lays out and reapplies the interactive mode.
        if (lastOrientation != newConfig.orientation) {
            updateLayoutParams();
            reapplyInteractiveMode();
            lastOrientation = newConfig.orientation;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so the whole gesture reaches this view; events go to
        // vrLibrary only when it exists.
        super.onTouchEvent(event);
        if (vrLibrary != null) {
            vrLibrary.a(event);
        }
        return true;
    }

    /**
     * Builds a fresh view and vrLibrary for each bitmap, then calls vrLibrary.b(context) on the
     * new one.
     */
    public void setBitmap(Bitmap bitmap) {
        this.setup(context, bitmap);
        vrLibrary.b(context);
    }

    public void setPortraitFullScreen(boolean fullscreen) {
        // Static, so all instances share it, but only this instance is re-laid out now.
        VrPanoramaView.portraitFullScreen = fullscreen;
        updateLayoutParams();
    }
}
