/*
 * Called from DataCache with a guide id and step.
 */
package com.alrivel.doweing.audio.listener;

/**
 * Hears that a step of a guide was seen: the guide's id and the step reached.
 */
public interface CountChangeListener {
    void onCountChanged(int count, int times);
}
