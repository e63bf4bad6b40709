/*
 * Holds one setting as a key, a changeable current value and its allowed options; a null option
 * list becomes an empty one, so options is never null.
 */
package com.zenlavik.fnmulticam.setting;

import java.util.ArrayList;
import java.util.List;

/**
 * One camera setting: its key, current value and the values it may take. An on/off setting is
 * toggleable.
 */
public class CameraSetting {
    public final String key;
    public String value;
    public final List<String> options;
    public final boolean toggleable;

    public CameraSetting(String key, String value, List<String> options) {
        this.key = key;
        this.value = value;
        this.options = options != null ? options : new ArrayList<String>();
        // Needs exactly two options, "on" and "off"; a list [on, on] has size 2 but no "off", so
        // it is not toggleable.
        this.toggleable = this.options.size() == 2 && this.options.contains("on") && this.options.contains("off");
    }
}
