/*
 * Builds a bubble for any item, described by its runtime type: always a text line, plus a picture
 * for a chat with an attachment or a drawing. The picture loads through ImageLoader, and the
 * result is reported through onPrimaryAction when it loads and onSecondaryAction when it fails.
 * These are not user actions; they let the listener draw the marker again. All sizes are raw
 * pixels, not dp.
 */
package com.alrivel.doweing.fragment.group.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.util.ImageLoader;

import tw.com.px.gx2.R;

/**
 * The bubble over a member's marker with the member's latest chat, pin, drawing, route or
 * comment. Tapping it opens the item; when its picture has loaded, or failed to, the listener is
 * told so that the marker can be drawn again.
 */
public class MarkerView<T> extends LinearLayout {

    public interface Listener<T> {
        void onClick(MarkerView view, T item);

        void onPrimaryAction(MarkerView view, T item);

        void onSecondaryAction(MarkerView view, T item);
    }

    /**
     * listener is called without null checks, so it must not be null.
     */
    public MarkerView(Context context, final T item, final Listener<T> listener) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.dw_white);
        int padding = 24; // px of the 1080-wide design screen: the map screen scales every marker
        setPadding(padding, padding, padding, padding);
        TextView text = new TextView(context);
        text.setText(describe(context, item));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42);
        addView(text);
        // A chat contributes its attachment and a drawing its picture. Any other item, or a null
        // picture, gets no image view at all.
        Attachment picture = item instanceof Chat ? ((Chat) item).getAttachment()
                : item instanceof Drawing ? ((Drawing) item).getPicture() : null;
        if (picture != null) {
            ImageView image = new ImageView(context);
            // A square 12 paddings wide: 24 × 12 = 288 px.
            addView(image, new LayoutParams(padding * 12, padding * 12));
            // The result can arrive after the bubble is placed. Each callback passes this bubble,
            // so the listener knows which marker to redraw.
            ImageLoader.getInstance().load(picture, image, new ImageLoader.ImageLoadCallback<Attachment, ImageView>() {
                @Override
                public void onLoaded(Attachment loaded, ImageView view, Bitmap bitmap, boolean cached) {
                    listener.onPrimaryAction(MarkerView.this, item);
                }

                @Override
                public void onFailed(Attachment loaded, ImageView view, boolean cached) {
                    listener.onSecondaryAction(MarkerView.this, item);
                }
            });
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(MarkerView.this, item);
            }
        });
    }

    /**
     * The first matching type wins, and an unknown type gets an empty label.
     */
    private static String describe(Context context, Object item) {
        if (item instanceof Chat) {
            String text = ((Chat) item).getText();
            // A chat with no text is labelled as a picture.
            return text != null && text.length() > 0 ? text : context.getString(R.string.marker_picture);
        } else if (item instanceof Pin) {
            return ((Pin) item).getTitle();
        } else if (item instanceof Drawing) {
            return context.getString(R.string.marker_drawing);
        } else if (item instanceof Route) {
            return ((Route) item).getTitle();
        } else if (item instanceof PostComment) {
            return ((PostComment) item).getBody();
        }
        return "";
    }
}
