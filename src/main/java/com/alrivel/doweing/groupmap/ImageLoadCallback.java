/*
 * Finishes the check-in started by ImageConnectionCallback when the attachment image load ends,
 * keeping the connected flag that was current when the load began.
 */
package com.alrivel.doweing.groupmap;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alrivel.doweing.model.ImageItem;
import com.alrivel.doweing.util.ImageLoader;

    class ImageLoadCallback implements ImageLoader.LoadListener<ImageItem, ImageView> {

      ImageLoadCallback(ImageConnectionCallback callback, boolean isConnected) {
        this.connectionCallback = callback;
        connected = isConnected;
      }

      @Override
      public void onLoaded(ImageItem item, ImageView view, Bitmap bitmap, boolean fromCache) {
        GroupMapFragment.handleAutoCheckInAccess(connectionCallback.fragment, connectionCallback.pin, connected, bitmap);
      }

      @Override
      public void onLoading(ImageItem item, ImageView view, boolean fromCache) {
      }

      /**
       * A failed load removes the pin's entry from pinLoadCallbackMap and still runs check-in,
       * with a null bitmap.
       */
      @Override
      public void onFailed(ImageItem item, ImageView view, boolean fromCache) {
        connectionCallback.fragment.pinLoadCallbackMap.remove(connectionCallback.pin.getId());
        GroupMapFragment.handleAutoCheckInAccess(connectionCallback.fragment, connectionCallback.pin, connected, null);
      }

      /**
       * A cancelled load leads to no check-in call, and onLoading does nothing either.
       */
      @Override
      public void onCancelled(ImageItem item, ImageView view, boolean fromCache) {
      }

      final ImageConnectionCallback connectionCallback;
      final boolean connected;
    }
