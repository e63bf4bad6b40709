/*
 * A touch-drawing overlay that keeps each finger stroke as a Path with its colour and an eraser
 * flag, in a done list and an undone list. Touches are ignored until setDrawable(true), and each
 * new stroke clears the redo history. Undo, redo and clear move or drop strokes and redraw. Every
 * redraw replays all strokes in order, with eraser strokes clearing what came before them.
 * createDrawingFile replays them into a view-sized bitmap saved as PNG, and the listener hears
 * when strokes start and end and when the sketch changes.
 */
package com.alrivel.doweing.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenlavik.fnmapkit.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The sketch layer over the group map: while drawable, a finger draws strokes in the pen colour or
 * erases them; strokes can be taken back and done again; the sketch renders to a PNG file of the
 * view's size.
 */
public class DrawerView extends View {

    public enum DrawerMode {
        DRAW, ERASER
    }

    public interface DrawerListener {
        /** A stroke started (expanded false) or ended (true); the map stays locked while drawing. */
        void onDrawerSlide(boolean expanded, boolean mapLocked);

        void onDrawerUpdated(DrawerView view);

        LatLng toLatLng(int x, int y);
    }

    /**
     * One finger stroke. An eraser stroke still records the pen colour, but the CLEAR mode ignores
     * it.
     */
    private static class Stroke {
        final Path path = new Path();
        final int color;
        final boolean eraser;

        Stroke(int color, boolean eraser) {
            this.color = color;
            this.eraser = eraser;
        }
    }

    private final ArrayList<Stroke> strokes = new ArrayList<>();
    /**
     * Strokes taken back by undo, with the last one undone at the end, so redo restores them in
     * reverse order of undoing.
     */
    private final ArrayList<Stroke> undone = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawerListener listener;
    private boolean drawable;
    private DrawerMode mode = DrawerMode.DRAW;
    private int penColor = Color.BLUE;
    /**
     * The stroke under the finger, or null between strokes. It is already in strokes, so it draws
     * while still growing.
     */
    private Stroke current;

    public DrawerView(Context context) {
        this(context, null);
    }

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // A software layer gives the view its own bitmap. Eraser strokes drawn in CLEAR mode then
        // make the sketch transparent there instead of wiping what lies behind the view.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setOnDrawingListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void setDrawable(boolean drawable) {
        this.drawable = drawable;
    }

    public void setMode(DrawerMode mode) {
        this.mode = mode;
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    /**
     * Drops all strokes and the redo history at once. Unlike undo and redo, it sends no listener
     * update.
     */
    public void clear() {
        strokes.clear();
        undone.clear();
        invalidate();
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    public void undo() {
        if (canUndo()) {
            // Moves the newest stroke to undone so that redo can put it back.
            undone.add(strokes.remove(strokes.size() - 1));
            changed();
        }
    }

    public void redo() {
        if (canRedo()) {
            strokes.add(undone.remove(undone.size() - 1));
            changed();
        }
    }

    private void changed() {
        invalidate();
        if (listener != null) {
            listener.onDrawerUpdated(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so it passes on to other views.
        if (!drawable) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Mode and colour are fixed at ACTION_DOWN, so changing them mid-stroke affects
                // only the next stroke.
                current = new Stroke(penColor, mode == DrawerMode.ERASER);
                current.path.moveTo(event.getX(), event.getY());
                strokes.add(current);
                // Drawing something new discards the strokes redo could have restored.
                undone.clear();
                if (listener != null) {
                    listener.onDrawerSlide(false, true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // Each move joins the latest coordinates with a straight segment. Moves with
                    // no current stroke are ignored.
                    current.path.lineTo(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = null;
                if (listener != null) {
                    listener.onDrawerSlide(true, true);
                }
                // A finished or cancelled stroke goes through changed, which redraws and notifies
                // the listener. It returns here, skipping the invalidate below.
                changed();
                return true;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    private void drawStrokes(Canvas canvas) {
        // Widths scale with screen density: 6 dp for the pen and four times that for the eraser.
        // At density 2 that is 12 px and 48 px.
        float width = 6 * getResources().getDisplayMetrics().density;
        for (Stroke stroke : strokes) {
            paint.setStrokeWidth(stroke.eraser ? width * 4 : width);
            paint.setColor(stroke.color);
            // CLEAR makes an eraser stroke wipe every earlier stroke under it, so list order
            // decides what is erased.
            paint.setXfermode(stroke.eraser ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
            canvas.drawPath(stroke.path, paint);
        }
        // Reset so the shared paint carries no erase mode into later use.
        paint.setXfermode(null);
    }

    /**
     * Renders the sketch to a new PNG file in the folder; the three map points are the image's
     * top left, bottom left and top right corners on the map. Null when there is nothing to
     * render or the file cannot be written.
     */
    public File createDrawingFile(Context context, String directory, LatLng topLeft, LatLng bottomLeft, LatLng topRight) {
        // A view not yet laid out, or a sketch with no strokes, produces no file.
        if (getWidth() <= 0 || getHeight() <= 0 || strokes.isEmpty()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawStrokes(new Canvas(bitmap));
        File folder = new File(directory);
        folder.mkdirs();
        // The millisecond timestamp gives each render its own file name in the folder.
        File file = new File(folder, "drawing_" + System.currentTimeMillis() + ".png");
        // try-with-resources closes the stream on both paths. A write failure returns null instead
        // of a file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
