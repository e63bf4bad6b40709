/*
 * Answers whether AIT-chip cameras are usable, and the answer is always true.
 */
package ait.control;

/**
 * Whether cameras with the AIT chip can be used: their client is part of this app, so they always
 * can.
 */
public class AitSupport {

    public static boolean isAvailable() {
        return true;
    }
}
