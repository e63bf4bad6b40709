/*
 * Holds what a clickable form row shows; the two public constructors choose between an icon row,
 * which has no hint, and a hint row, which has no icon.
 */
package com.alrivel.doweing.ui.pin.field;

/**
 * A clickable row of the pin form: a text with an icon at its end, or a value with a coloured hint.
 */
public class ButtonField {
    public String text;
    public final String hint;
    public final int color;
    public final int iconRes;

    public ButtonField(String text, int iconRes) {
        this(text, null, 0, iconRes);
    }

    public ButtonField(String text, String hint, int color) {
        this(text, hint, color, 0);
    }

    private ButtonField(String text, String hint, int color, int iconRes) {
        this.text = text;
        this.hint = hint;
        this.color = color;
        this.iconRes = iconRes;
    }
}
