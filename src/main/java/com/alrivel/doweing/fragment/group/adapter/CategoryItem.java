/*
 * Wraps a single immutable category type; the category adapter maps it to its chip title.
 */
package com.alrivel.doweing.fragment.group.adapter;

/**
 * One chip of the media panel's category bar.
 */
public class CategoryItem {
    public enum CategoryType {TYPE_PHOTO, TYPE_DRAWING, TYPE_PIN, TYPE_POST, TYPE_ROUTE}

    public final CategoryType type;

    public CategoryItem(CategoryType type) {
        this.type = type;
    }
}
