/*
 * Adds to a command outcome the path of the snapshot picture; path stays null until setPath is
 * called.
 */
package com.zenlavik.fnmulticam.camera;

/**
 * Outcome of a snapshot of the live view, with the path of the picture it wrote.
 */
public class SnapshotResult extends CommandResult {
    public String path;

    public SnapshotResult(boolean success) {
        super(success);
    }

    public void setPath(String path) {
        this.path = path;
    }
}
