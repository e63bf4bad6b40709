/*
 * Reports a group's pins as Pin objects of any kind, next to the group of type G and the error.
 */
package com.alrivel.doweing.model.callback;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.Pin;

import java.util.ArrayList;

/**
 * The pins of a group loaded from the server, or the error.
 */
public interface PinsCallback<G> {
    void onResult(ApiError error, G group, ArrayList<Pin> items);
}
