/*
 * Posted by CompleteTask; removes the chat from the fragment's chatMap by id, then rebuilds the
 * chat panels from the member, chat, pin, drawing, route and media maps.
 */
package com.alrivel.doweing.groupmap;

    class RefreshRunnable implements Runnable {

      RefreshRunnable(CompleteTask task) {
        this.completeTask = task;
      }

      @Override
      public void run() {
        completeTask.listener.fragment.chatMap.remove(completeTask.chat.getId());
        completeTask.listener.fragment.chatPanel.refreshPanels(completeTask.listener.fragment.memberMap.values(), completeTask.listener.fragment.chatMap.values(), completeTask.listener.fragment.pinMap, completeTask.listener.fragment.drawingMap, completeTask.listener.fragment.routeMap, completeTask.listener.fragment.mediaMap);
      }

      final CompleteTask completeTask;
    }
