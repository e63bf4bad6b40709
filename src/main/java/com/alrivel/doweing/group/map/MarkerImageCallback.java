/*
 * Finishes an auto check-in result for a tracked pin once its image load settles, passing on the
 * connected flag taken from MarkerConnectionCallback.
 */
package com.alrivel.doweing.group.map;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alrivel.doweing.model.Attachment3;
import com.alrivel.doweing.util.ImageLoader;

class MarkerImageCallback implements ImageLoader.LoadListener<Attachment3, ImageView> {

    private final MarkerConnectionCallback connection;
    private final boolean connected;

    MarkerImageCallback(MarkerConnectionCallback connection, boolean connected) {
        this.connection = connection;
        this.connected = connected;
    }

    @Override
    public void onLoadComplete(Attachment3 attachment, ImageView view, Bitmap bitmap, boolean fromCache) {
        connection.fragment.showAutoCheckInResult(connection.pin, connected, bitmap);
    }

    @Override
    public void onLoadFailed(Attachment3 attachment, ImageView view, boolean fromCache) {
        connection.fragment.trackingMarkerMap.remove(connection.pin.getId());
        connection.fragment.showAutoCheckInResult(connection.pin, connected, null);
    }

    @Override
    public void onLoadStarted(Attachment3 attachment, ImageView view, boolean fromCache) {

    }

    @Override
    public void onLoadCancelled(Attachment3 attachment, ImageView view, boolean fromCache) {

    }
}
