/*
 * Holds the two string values that select the primary or secondary lens.
 */
package com.zenlavik.fnmulticam.camera.phone;

/**
 * Values of the phone camera's "camera_type" setting.
 */
public class RotationValue {
    public static final String PRIMARY_LENS = "primary";
    public static final String SECONDARY_LENS = "secondary";
}
