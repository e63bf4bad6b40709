/*
 * Holds a section title and an optional hint; a null hint shows only the title.
 */
package com.alrivel.doweing.ui.pin.field;

/**
 * A section title of the pin form, with an optional grey hint after it.
 */
public class TitleField {
    public final String title;
    public final String hint;

    public TitleField(String title, String hint) {
        this.title = title;
        this.hint = hint;
    }
}
