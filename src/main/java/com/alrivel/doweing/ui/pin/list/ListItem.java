/*
 * Wraps each element of the pin form list as a row that pairs a row type with the object the row
 * shows and its margins. Field rows come from create, which picks the type from the field's class.
 * The add button and media rows have their own factories and carry no margins. The constructor is
 * private, so rows are only made through these factories.
 */
package com.alrivel.doweing.ui.pin.list;

import android.print.PrintAttributes;

import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.ui.pin.field.ButtonField;
import com.alrivel.doweing.ui.pin.field.DateRangeField;
import com.alrivel.doweing.ui.pin.field.GroupDownloader;
import com.alrivel.doweing.ui.pin.field.SpinnerField;
import com.alrivel.doweing.ui.pin.field.TextField;
import com.alrivel.doweing.ui.pin.field.TitleField;

/**
 * One row of the pin form: its type, the field it shows and its margins (left, top, right,
 * bottom in design pixels).
 */
public class ListItem {

    public enum ItemType {
        TYPE_TITLE,
        TYPE_INPUT,
        TYPE_CLICKED_INPUT,
        TYPE_DROPDOWN,
        TYPE_VOICE,
        TYPE_DATE,
        TYPE_ADD_BUTTON,
        TYPE_MEDIA
    }

    public final ItemType type;
    public final Object item;
    /**
     * Package-private, so only list code in this package reads it. It is null for add button and
     * media rows.
     */
    final PrintAttributes.Margins margins;

    private ListItem(ItemType type, Object item, PrintAttributes.Margins margins) {
        this.type = type;
        this.item = item;
        this.margins = margins;
    }

    /** The row type follows the field's class. */
    public static ListItem create(Object field, PrintAttributes.Margins margins) {
        ItemType type;
        // The checks run in this order, and the first class the field is an instance of decides
        // the type.
        if (field instanceof TitleField) {
            type = ItemType.TYPE_TITLE;
        } else if (field instanceof TextField) {
            type = ItemType.TYPE_INPUT;
        } else if (field instanceof ButtonField) {
            type = ItemType.TYPE_CLICKED_INPUT;
        } else if (field instanceof SpinnerField) {
            type = ItemType.TYPE_DROPDOWN;
        } else if (field instanceof GroupDownloader) {
            type = ItemType.TYPE_VOICE;
        } else if (field instanceof DateRangeField) {
            type = ItemType.TYPE_DATE;
        } else {
            // Any other object is refused here rather than becoming a row with no type. This
            // includes null, since instanceof is false for null.
            throw new IllegalArgumentException("No row for " + field);
        }
        return new ListItem(type, field, margins);
    }

    public static ListItem createAddButton() {
        return new ListItem(ItemType.TYPE_ADD_BUTTON, ItemType.TYPE_ADD_BUTTON, null);
    }

    public static ListItem createMedia(Attachment media) {
        return new ListItem(ItemType.TYPE_MEDIA, media, null);
    }
}
