/*
 * Runs on the UI thread for a CacheRemoveTask: it drops that task's chat from the fragment's
 * routesById, then rebuilds the chat panel from every fragment map so the removed chat leaves the
 * list.
 */
package com.alrivel.doweing.group.map;

class CacheRemoveRefreshTask implements Runnable{

    private final CacheRemoveTask task;

    CacheRemoveRefreshTask(CacheRemoveTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.listener.fragment.routesById.remove(task.chat.getId());
        task.listener.fragment.chatPanel.setData(
                task.listener.fragment.membersById.values(),
                task.listener.fragment.routesById.values(),
                task.listener.fragment.pinsById,
                task.listener.fragment.drawingsById,
                task.listener.fragment.routesById2,
                task.listener.fragment.postsById);
    }
}
