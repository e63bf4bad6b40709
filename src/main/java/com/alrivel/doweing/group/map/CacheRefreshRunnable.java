/*
 * Runs on the UI thread after a chat send result: on success it swaps the returned chat into the
 * fragment's routesById, and in either case rebuilds the chat panel from the fragment's maps.
 */
package com.alrivel.doweing.group.map;

class CacheRefreshRunnable implements Runnable{

    private final DrawingLoadTask task;

    CacheRefreshRunnable(DrawingLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if(task.error == null) {
            // The original chat's id is removed before the returned chat's id is put, so if the
            // two ids differ the stale entry does not stay.
            task.callback.fragment.routesById.remove(task.callback.chat.getId());
            task.callback.fragment.routesById.put(task.chat.getId(), task.chat);
        }
        task.callback.fragment.chatPanel.setData(
                task.callback.fragment.membersById.values(),
                task.callback.fragment.routesById.values(),
                task.callback.fragment.pinsById,
                task.callback.fragment.drawingsById,
                task.callback.fragment.routesById2,
                task.callback.fragment.postsById);
    }
}
