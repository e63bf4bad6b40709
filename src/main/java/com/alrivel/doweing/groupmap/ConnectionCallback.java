/*
 * Registered by ReconnectRefreshTask for a retried chat; on each connection change it passes that
 * new chat and the connected flag to the fragment's cacheChatAccess helper.
 */
package com.alrivel.doweing.groupmap;

import com.alrivel.doweing.util.ConnectionReceiver;

    class ConnectionCallback implements ConnectionReceiver.ConnectionListener {

      ConnectionCallback(ReconnectRefreshTask task) {
        refreshTask = task;
      }

      @Override
      public void onConnectionChanged(boolean connected) {
        GroupMapFragment.cacheChatAccess(refreshTask.successTask.listener.fragment, refreshTask.newChat, connected);
      }

      final ReconnectRefreshTask refreshTask;
    }
