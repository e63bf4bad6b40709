/*
 * Carries a command's outcome. Built from a code, success means the code is 0; built from a flag,
 * the code stays 0 even on failure.
 */
package com.zenlavik.fnmulticam.camera;

/**
 * Outcome of a camera command; errorCode follows the camera client's codes (0 = ok).
 */
public class CommandResult {
    public boolean success;
    public int errorCode;

    public CommandResult(boolean success) {
        this.success = success;
    }

    public CommandResult(int errorCode) {
        this.success = errorCode == 0;
        this.errorCode = errorCode;
    }
}
