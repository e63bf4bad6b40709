/*
 * Reports a group's routes together with the group of type G and an error that is null on success.
 */
package com.alrivel.doweing.model.callback;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.Route;

import java.util.ArrayList;

/**
 * The routes of a group loaded from the server, or the error.
 */
public interface RoutesCallback<G> {
    void onResult(ApiError error, G group, ArrayList<Route> items);
}
