/*
 * Gives each worker the thread name "TaskThread" and runs the given task on it.
 */
package com.alrivel.doweing.model;

/**
 * A worker thread for one background task.
 */
public class TaskThread extends Thread {

    public TaskThread(Runnable task) {
        super(task, "TaskThread");
    }
}
