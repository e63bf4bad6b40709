package com.alrivel.doweing.model.callback;

import com.alrivel.doweing.model.Pin;

import java.util.ArrayList;

/**
 * The pins loaded for an object (a group).
 */
public interface PinsCallback<G> extends ItemCallback<G, ArrayList<Pin>> {
}
