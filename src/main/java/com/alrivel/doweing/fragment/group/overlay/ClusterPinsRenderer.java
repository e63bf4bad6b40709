/*
 * Builds each marker icon on demand: renderItem and renderCluster each draw on a new square ARGB
 * bitmap, sized from 36 dp and the screen density, and wrap it as a BitmapDescriptor for one map
 * marker. One anti-aliased Paint is shared by every drawing step, so each step sets its style and
 * colour before it draws. The clusterEnabled flag is only stored here; the layer reads it through
 * isClusterEnabled to decide whether items may be grouped at all.
 */
package com.alrivel.doweing.fragment.group.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alrivel.doweing.model.Constants;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.BitmapDescriptor;
import com.zenlavik.fnmapkit.model.BitmapDescriptorFactory;

import java.util.ArrayList;

/**
 * Draws the marker icons of one cluster layer: a member as a round badge with the first letter of
 * the name, faded by its blink state; a pin as a square in the colour of its type; a searched
 * place as an orange dot; a cluster as a dark circle with its item count. A selected item gets
 * a thick ring, a featured one a thin ring.
 */
public class ClusterPinsRenderer {

    /**
     * Edge length of every icon before scaling; at density 2 it becomes a 72 px bitmap.
     */
    private static final int SIZE_DP = 36;

    private final Context context;
    private final boolean clusterEnabled;
    /**
     * Shared by both render methods and drawLabel, so style, colour, alpha, stroke width and text
     * settings carry over from the last drawing unless a step sets them again.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClusterPinsRenderer(Context context, MapController map, ClusterPinsView view) {
        this(context, map, view, true);
    }

    /** With clusterEnabled false the layer shows every item on its own. */
    public ClusterPinsRenderer(Context context, MapController map, ClusterPinsView view, boolean clusterEnabled) {
        this.context = context;
        this.clusterEnabled = clusterEnabled;
    }

    boolean isClusterEnabled() {
        return clusterEnabled;
    }

    /**
     * Draws one unclustered item; the result depends on the item's type, blink alpha and its
     * selected and featured flags at the moment of the call.
     */
    BitmapDescriptor renderItem(ClusterMember item) {
        int size = size();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Blink alpha is clamped to 0..1 and truncated to 0..255: 0.5 gives 127, 1.5 gives 255 and
        // -1 gives 0.
        int alpha = (int) (255 * Math.max(0f, Math.min(1f, item.getAlpha())));
        String label;
        paint.setStyle(Paint.Style.FILL);
        switch (item.type) {
            case TYPE_MEMBER:
                // Only the member badge takes the blink alpha; setColor with an opaque rgb value
                // resets alpha to 255 in the other branches, so a faded member never fades the
                // next icon.
                paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
                paint.setAlpha(alpha);
                canvas.drawCircle(size / 2f, size / 2f, size / 2f - 2, paint);
                String name = item.memberInfo != null ? item.memberInfo.getName() : null;
                // A null or empty name gives "?"; a name such as "bea" gives "B".
                label = name != null && name.length() > 0 ? name.substring(0, 1).toUpperCase() : "?";
                break;
            case TYPE_PIN:
                // A pin item without a Pin, or with a type pinColor does not list, falls through
                // to the default orange.
                paint.setColor(pinColor(item.getPin() != null ? item.getPin().getPinType() : null));
                canvas.drawRect(2, 2, size - 2, size - 2, paint);
                label = "P";
                break;
            default:
                paint.setColor(Color.rgb(0xFB, 0x8C, 0x00));
                canvas.drawCircle(size / 2f, size / 2f, size / 4f, paint);
                label = null;
                break;
        }
        if (item.isSelected() || item.isFeatured()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            // isHighlighted reads the same selected flag, so a selected item gets the 5 px ring
            // even when it is also featured; only featured and not selected gets 2 px. Widths are
            // raw pixels, not dp.
            paint.setStrokeWidth(item.isFeatured() && !item.isHighlighted() ? 2 : 5);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f - 3, paint);
        }
        // Drawn last so the text sits above the fill and the ring; the place dot has no label.
        if (label != null) {
            drawLabel(canvas, label, size);
        }
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Only the count is drawn: three items print "3". The items' own flags and blink state are not
     * read, so a selected item inside a cluster shows no ring.
     */
    BitmapDescriptor renderCluster(ArrayList<ClusterMember> items) {
        int size = size();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0x42, 0x42, 0x42));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - 1, paint);
        drawLabel(canvas, String.valueOf(items.size()), size);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private int pinColor(Constants.PinType type) {
        if (type == Constants.PinType.CHECK_IN) {
            return Color.rgb(0x43, 0xA0, 0x47);
        } else if (type == Constants.PinType.AUDIO_GUIDE) {
            return Color.rgb(0x8E, 0x24, 0xAA);
        } else if (type == Constants.PinType.SPEED_CAM) {
            return Color.rgb(0xE5, 0x39, 0x35);
        }
        return Color.rgb(0xFB, 0x8C, 0x00);
    }

    private void drawLabel(Canvas canvas, String label, int size) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits below the centre by half of -(descent + ascent), which centres the
        // glyphs vertically; with ascent -30 and descent 8 it lands 11 px below the centre.
        canvas.drawText(label, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }

    private int size() {
        // Truncates toward zero: 36 dp at density 2.625 is 94.5, so 94 px.
        return (int) (SIZE_DP * context.getResources().getDisplayMetrics().density);
    }
}
