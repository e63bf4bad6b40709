/*
 * Registered by ReconnectRunnable after a chat is sent; on each connection change it passes that
 * chat and the connected flag to the fragment's cacheChatAccess helper.
 */
package com.alrivel.doweing.groupmap;

import com.alrivel.doweing.util.ConnectionReceiver;

    class ReconnectCallback implements ConnectionReceiver.ConnectionListener {

      ReconnectCallback(ReconnectRunnable runnable) {
        reconnectRunnable = runnable;
      }

      @Override
      public void onConnectionChanged(boolean connected) {
        GroupMapFragment.cacheChatAccess(reconnectRunnable.uploadTask.fragment, reconnectRunnable.newChat, connected);
      }

      final ReconnectRunnable reconnectRunnable;
    }
