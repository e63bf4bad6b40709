/*
 * Holds the brand and model named by a camera's connect answer; both are fixed once built.
 */
package com.zenlavik.fnmulticam.camera;

/**
 * The firmware family of a connected camera, as its connect answer names it.
 */
public class CameraCommand {
    public final String brand;
    public final String model;

    public CameraCommand(String brand, String model) {
        this.brand = brand;
        this.model = model;
    }
}
