/*
 * Mutable filter chip state: title, type and dates are fixed at construction, while selected and
 * visible can change. The public constructors pick the type, so a normal chip always carries -1
 * for both dates and only date chips have a range.
 */
package com.alrivel.doweing.fragment.group.adapter;

/**
 * One chip of the media panel's filter bar: a fixed switch or a search word (TYPE_NORMAL), or a
 * date range (TYPE_DATE). Hidden chips stay in the list but are not shown.
 */
public class FilterItem {
    public enum FilterType {TYPE_NORMAL, TYPE_DATE}

    private final String title;
    private final FilterType type;
    private final long startDate;
    private final long endDate;
    private boolean selected;
    private boolean visible;

    public FilterItem(String title, boolean selected, boolean visible) {
        this(title, FilterType.TYPE_NORMAL, -1, -1, selected, visible);
    }

    public FilterItem(String title, long startDate, long endDate, boolean selected, boolean visible) {
        this(title, FilterType.TYPE_DATE, startDate, endDate, selected, visible);
    }

    private FilterItem(String title, FilterType type, long startDate, long endDate, boolean selected, boolean visible) {
        this.title = title;
        this.type = type;
        this.startDate = startDate;
        this.endDate = endDate;
        this.selected = selected;
        this.visible = visible;
    }

    public String getTitle() {
        return title;
    }

    public FilterType getType() {
        return type;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Package-private: code outside the adapter package can read the selection but not change it.
     */
    void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
