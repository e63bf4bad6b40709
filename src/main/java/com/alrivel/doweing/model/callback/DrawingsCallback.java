package com.alrivel.doweing.model.callback;

import com.alrivel.doweing.model.Drawing;

import java.util.ArrayList;

/**
 * The drawings loaded for an object (a group).
 */
public interface DrawingsCallback<G> extends ItemCallback<G, ArrayList<Drawing>> {
}
