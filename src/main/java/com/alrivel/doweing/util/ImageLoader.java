/*
 * Loads an attachment's picture, either by decoding its local file or by downloading base64 text
 * from the group server. Decoded bitmaps are kept in an in-memory LRU cache keyed by the
 * attachment's source. load tags the target view with that source, then either answers at once
 * from the cache or starts a TaskThread. It reports start, loaded, failed or cancelled to a
 * callback. A view re-used for another attachment before its load finishes gets a cancel instead
 * of the stale bitmap, and loadImage is the common case that puts the bitmap on the view.
 */
package com.alrivel.doweing.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.TaskThread;

import sdk.api.GroupServer;

import tw.com.px.gx2.R;

/**
 * Loads the pictures of attachments (local files, or files on the group server) into views, with
 * a memory cache.
 */
public class ImageLoader {

    /**
     * What happens to one load; each step is optional.
     */
    public interface ImageLoadCallback<M, V> {
        /**
         * Each step has an empty default, so callers override only what they need. cached tells
         * whether the bitmap came from memory.
         */
        default void onStart(M item, V view, boolean cached) {}

        default void onLoaded(M item, V view, Bitmap bitmap, boolean cached) {}

        default void onFailed(M item, V view, boolean cached) {}

        default void onCancel(M item, V view, boolean cached) {}
    }

    /**
     * A process-wide single instance, so every screen shares the same cache.
     */
    private static ImageLoader instance;

    /**
     * With the default sizeOf each entry counts as one, so at most 32 bitmaps are held whatever
     * their pixel size. The least recently used bitmap is dropped first.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(32);

    /**
     * Synchronized so that two threads asking at once cannot create two loaders.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Shows the picture in the view (an ImageView's image, else its background). False when the
     * attachment has nothing to load.
     */
    public boolean loadImage(Attachment item, final View view) {
        return load(item, view, new ImageLoadCallback<Attachment, View>() {
            @Override
            public void onLoaded(Attachment item, View view, Bitmap bitmap, boolean cached) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(bitmap);
                } else {
                    // Views that are not ImageViews get the picture as a background drawable
                    // instead.
                    view.setBackground(new android.graphics.drawable.BitmapDrawable(view.getResources(), bitmap));
                }
            }
        });
    }

    /**
     * Loads the picture off the main thread and reports to the callback on the main thread. False
     * when the attachment has nothing to load. The view stays tagged with the item it was last
     * asked to show: a load it has been re-used for since is cancelled.
     */
    public <M extends Attachment, V extends View> boolean load(final M item, final V view, final ImageLoadCallback<M, V> callback) {
        // The source string is both the cache key and the view's tag. An attachment without a
        // source loads nothing, and the callback is never called.
        final String source = item != null ? item.getSource() : null;
        if (source == null) {
            return false;
        }
        // The view is tagged before the cache check, so even a cache hit supersedes a load still
        // running for this view.
        view.setTag(R.id.image_loader_source, source);
        Bitmap cached = cache.get(source);
        if (cached != null) {
            callback.onStart(item, view, true);
            callback.onLoaded(item, view, cached, true);
            return true;
        }
        callback.onStart(item, view, false);
        // On a miss, decoding runs on a background thread. The tag comparison below runs on the
        // main thread, where the view is touched.
        new TaskThread(new BackgroundTask() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(item);
                runOnMainThread(() -> {
                    // If the view's tag changed while decoding, the view now belongs to another
                    // attachment. In that case the bitmap is neither shown nor cached.
                    if (!source.equals(view.getTag(R.id.image_loader_source))) {
                        callback.onCancel(item, view, false);
                    } else if (bitmap == null) {
                        callback.onFailed(item, view, false);
                    } else {
                        // Only successful, still-wanted loads fill the cache, so a failed or
                        // cancelled source is tried again on the next call.
                        cache.put(source, bitmap);
                        callback.onLoaded(item, view, bitmap, false);
                    }
                });
            }
        }).start();
        return true;
    }

    /**
     * Returns null when the file cannot be decoded, when the download gives nothing, or when the
     * bytes are not an image.
     */
    private static Bitmap decode(Attachment item) {
        if (item.isLocal()) {
            return BitmapFactory.decodeFile(item.getFile().getAbsolutePath());
        }
        String content = GroupServer.getInstance().download(item.getUrl());
        if (content == null) {
            return null;
        }
        // The downloaded text is base64, and decoding it gives the image file bytes that
        // BitmapFactory reads.
        byte[] bytes = Base64.decode(content, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
