/*
 * Posted by CreateResultTask to update the fragment's chat list after a save.
 */
package com.alrivel.doweing.groupmap;

  class UpdateMarkersTask implements Runnable {

    UpdateMarkersTask(CreateResultTask task) {
      createTask = task;
    }

    @Override
    public void run() {
      // Only a save without error swaps entries: the pending chat's key is removed and the
      // returned chat is stored under its own id, so pending id 7 and returned id 42 leave only
      // key 42. After a failure the pending chat stays; the panels refresh in both cases.
      if (createTask.error == null) {
        createTask.saveCallback.fragment.chatMap.remove(createTask.saveCallback.chat.getId());
        createTask.saveCallback.fragment.chatMap.put(createTask.newChat.getId(), createTask.newChat);
      }

      createTask.saveCallback.fragment.chatPanel.refreshPanels(createTask.saveCallback.fragment.memberMap.values(), createTask.saveCallback.fragment.chatMap.values(), createTask.saveCallback.fragment.pinMap, createTask.saveCallback.fragment.drawingMap, createTask.saveCallback.fragment.routeMap, createTask.saveCallback.fragment.mediaMap);
    }

    final CreateResultTask createTask;
  }
