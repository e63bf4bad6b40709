/*
 * Holds one text input's value and display settings; ItemAdapter writes text on every edit and
 * shows a play or stop button according to active.
 */
package com.alrivel.doweing.ui.pin.field;

/**
 * A text input of the pin form. maxLength -1 means no limit; a speakable field has a play button,
 * and active tells that its text is being spoken.
 */
public class TextField {
    public String text;
    public final String hint;
    public final int maxLength;
    public final boolean multiline;
    public final boolean speakable;
    public boolean active;

    public TextField(String text, String hint, int maxLength, boolean multiline, boolean speakable) {
        // A null text becomes empty, so text is not null right after construction.
        this.text = text != null ? text : "";
        this.hint = hint;
        this.maxLength = maxLength;
        this.multiline = multiline;
        this.speakable = speakable;
    }
}
