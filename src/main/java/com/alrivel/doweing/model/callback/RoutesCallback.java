package com.alrivel.doweing.model.callback;

import com.alrivel.doweing.model.Route;

import java.util.ArrayList;

/**
 * The routes loaded for an object (a group).
 */
public interface RoutesCallback<G> extends ItemCallback<G, ArrayList<Route>> {
}
