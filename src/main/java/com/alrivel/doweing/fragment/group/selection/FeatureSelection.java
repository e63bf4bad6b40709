/*
 * Tracks which ids are selected, highlighted, hovered, pinned and loaded, and which loaded posts
 * own each point, drawing and route. It reports changes to one Listener as added and removed id
 * lists. The list-based mutators update their set first and then call the matching callback
 * synchronously, skipping it when both lists are empty. addFeatures and removeFeatures count
 * owners per element, so a point, drawing or route is reported only with its first owning post and
 * removed only with its last. Unless flag bit 0 is set, selecting clears the highlight and
 * highlighting clears the selection, and each clear fires its own callback first.
 */
package com.alrivel.doweing.fragment.group.selection;

import android.util.LongSparseArray;

import com.alrivel.doweing.model.DrawingElement;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Keeps track of selected, highlighted, hovered, pinned and loaded feature ids
 * and reports every change to a {@link Listener}.
 */
public class FeatureSelection {

    /**
     * Every list passed here is a new ArrayList built inside the calling method, and the state has
     * already changed when the callback runs. A callback can therefore query this object and see
     * the new state.
     */
    public interface Listener {
        void onSelectionChanged(ArrayList<Long> added, ArrayList<Long> removed);
        void onHighlightChanged(ArrayList<Long> added, ArrayList<Long> removed);
        void onHoverChanged(ArrayList<Long> added, ArrayList<Long> removed);
        void onPinnedChanged(ArrayList<Long> added, ArrayList<Long> removed);
        void onFeaturesChanged(ArrayList<Long> postIdsAdded, ArrayList<Long> pointIdsAdded,
               ArrayList<Long> drawingIdsAdded, ArrayList<Long> routeIdsAdded,
               ArrayList<Long> postIdsRemoved, ArrayList<Long> pointIdsRemoved,
               ArrayList<Long> drawingIdsRemoved, ArrayList<Long> routeIdsRemoved);
    }

    /**
     * Insertion order in these sets is what the getLast methods return. Adding an id that is
     * already present does not move it to the end.
     */
    private LinkedHashSet<Long> highlighted = new LinkedHashSet<>();
    private LinkedHashSet<Long> selected = new LinkedHashSet<>();
    private LinkedHashSet<Long> hovered = new LinkedHashSet<>();
    private LinkedHashSet<Long> pinned = new LinkedHashSet<>();
    private LinkedHashSet<Long> loaded = new LinkedHashSet<>();
    /**
     * Maps a point id to the ids of loaded posts that contain it. A key exists only while its set
     * is non-empty, because removeFeatures deletes emptied entries, and hasPoint relies on that.
     */
    private LongSparseArray<HashSet<Long>> pointOwners = new LongSparseArray<>();
    /**
     * Same owner counting as pointOwners, keyed by drawing id and read by hasDrawing.
     */
    private LongSparseArray<HashSet<Long>> drawingOwners = new LongSparseArray<>();
    /**
     * Same owner counting as pointOwners, keyed by route id and read by hasRoute.
     */
    private LongSparseArray<HashSet<Long>> routeOwners = new LongSparseArray<>();

    /**
     * Read only by selectId and highlightId. When true, they merge new ids into the existing set
     * and report nothing removed; listener calls still happen either way.
     */
    private boolean suppressNotify;
    private Listener listener;

    public FeatureSelection(Listener listener) {
        this(0, listener);
    }

    /**
     * Only bit 0 of flags is examined, so any other bits have no effect.
     */
    public FeatureSelection(int flags, Listener listener) {
        this.listener = listener;
        // bit 0: keep the current selection/highlight when new ids are selected or highlighted
        suppressNotify = (flags & 1) != 0;
    }

    /**
     * Returns a copy in selection order, so callers can modify it without touching the internal
     * set.
     */
    public ArrayList<Long> getSelectedIds() {
        return new ArrayList<Long>(selected);
    }

    public void selectId(long selectedId) {
        selectId(Collections.singletonList(selectedId));
    }

    /**
     * Changes the hovered set without notifying the listener, unlike hover, addHovered and
     * removeHovered.
     */
    public void setHovered(long addedPostId, boolean isHovered) {
        if (isHovered) {
            hovered.add(addedPostId);
        } else {
            hovered.remove(addedPostId);
        }
    }

    public void removeFeature(Post post) {
        removeFeatures(Collections.singletonList(post));
    }

    /**
     * Example in replace mode: with selected {1,2}, selectId([2,3]) reports added [2,3] and
     * removed [1], leaving {2,3}. Added always echoes the whole input, including ids that were
     * already selected.
     */
    public void selectId(List<Long> selectedIds) {
        ArrayList<Long> added = new ArrayList<Long>(selectedIds);
        ArrayList<Long> removed;
        if (suppressNotify) {
            removed = new ArrayList<>();
        } else {
            // If anything was highlighted, this fires onHighlightChanged before the
            // onSelectionChanged call below.
            clearHighlighted();
            // Removed is the previous selection minus the incoming ids, built before clear() wipes
            // it.
            HashSet<Long> removedSet = new HashSet<>(selected);
            removedSet.removeAll(selectedIds);
            removed = new ArrayList<Long>(removedSet);
            selected.clear();
        }
        // In keep mode, re-adding an existing id keeps its old position. For example, {1,2} plus
        // [1] stays ordered 1,2, so getLastSelectedId still returns 2.
        selected.addAll(selectedIds);
        // Added is non-empty whenever the input is, so even reselecting the same ids notifies the
        // listener.
        if (listener != null && (added.size() > 0 || removed.size() > 0)) {
            listener.onSelectionChanged(added, removed);
        }
    }

    /**
     * Copies the whole set to reach its last element, so the cost grows with the selection size.
     * It returns null rather than throwing when nothing is selected.
     */
    public Long getLastSelectedId() {
        if (selected.size() > 0) {
            ArrayList<Long> selectedIds = new ArrayList<>(selected);
            return selectedIds.get(selected.size()-1);
        }
        return null;
    }

    public void highlightId(long highlightedId) {
        highlightId(Collections.singletonList(highlightedId));
    }

    /**
     * Like setHovered, this bypasses onPinnedChanged; pin, unpin, addPinned and removePinnedIds
     * notify.
     */
    public void setPinned(long pinnedId, boolean isPinned) {
        if (isPinned) {
            pinned.add(pinnedId);
        } else {
            pinned.remove(pinnedId);
        }
    }

    public void addFeature(Post post) {
        addFeatures(Collections.singletonList(post));
    }

    /**
     * Mirror of selectId(List) for the highlight set, with clearSelected taking the place of
     * clearHighlighted.
     */
    public void highlightId(List<Long> highlightedIds) {
        ArrayList<Long> added = new ArrayList<Long>(highlightedIds);
        ArrayList<Long> removed;
        if (suppressNotify) {
            removed = new ArrayList<>();
        } else {
            clearSelected();
            HashSet<Long> removedSet = new HashSet<>(highlighted);
            removedSet.removeAll(highlightedIds);
            removed = new ArrayList<Long>(removedSet);
            highlighted.clear();
        }
        highlighted.addAll(highlightedIds);
        if (listener != null && (added.size() > 0 || removed.size() > 0)) {
            listener.onHighlightChanged(added, removed);
        }
    }

    public Long getLastHoveredId() {
        if (hovered.size() > 0) {
            ArrayList<Long> hoveredIds = new ArrayList<>(hovered);
            return hoveredIds.get(hovered.size()-1);
        }
        return null;
    }

    public void unhover(long hoverId) {
        removeHovered(Collections.singletonList(hoverId));
    }

    /**
     * Removed lists every id passed in, even ids that were not hovered, so the callback fires for
     * any non-empty input.
     */
    public void removeHovered(List<Long> hoverIds) {
        ArrayList<Long> added = new ArrayList<>();
        ArrayList<Long> removed = new ArrayList<>(hoverIds);
        hovered.removeAll(hoverIds);
        if (listener != null && (added.size() > 0 || removed.size() > 0)) {
            listener.onHoverChanged(added, removed);
        }
    }

    public Long getLastLoadedId() {
        if (loaded.size() > 0) {
            ArrayList<Long> loadedIds = new ArrayList<>(loaded);
            return loadedIds.get(loaded.size()-1);
        }
        return null;
    }

    public void unpin(long pinId) {
        removePinnedIds(Collections.singletonList(pinId));
    }

    /**
     * Drops each post from loaded and from the owner sets of its points, drawings and routes. An
     * element id is reported removed only when this post was its last owner.
     */
    public void removeFeatures(List<Post> posts) {
        final ArrayList<Long> addedPostIds = new ArrayList<>();
        final ArrayList<Long> addedPointIds = new ArrayList<>();
        final ArrayList<Long> addedDrawingIds = new ArrayList<>();
        final ArrayList<Long> addedRouteIds = new ArrayList<>();
        final ArrayList<Long> removedPostIds = new ArrayList<>(posts.size());
        final ArrayList<Long> removedPointIds = new ArrayList<>();
        final ArrayList<Long> removedDrawingIds = new ArrayList<>();
        final ArrayList<Long> removedRouteIds = new ArrayList<>();

        for (Post post : posts) {
            long postId = post.getPostId();
            HashSet<Long> ownerIds;
            loaded.remove(postId);
            // Every post id is reported removed, even one that was never added.
            removedPostIds.add(postId);
            for (DrawingElement element : post.getItems()) {
                // Element types other than POINT, DRAWING and ROUTE are ignored.
                switch (element.getType()) {
                    case POINT:
                        long pointId = ((Pin) element.getValue()).getId();
                        ownerIds = pointOwners.get(pointId);
                        // Example: pin 5 owned by posts {10,11}. Removing post 10 leaves {11}, so
                        // nothing is reported. Removing 11 then empties the set, deletes the key
                        // and reports pin 5. A missing set means the pin was never added, so it is
                        // skipped.
                        if (ownerIds != null && ownerIds.remove(postId) && ownerIds.size() == 0) {
                            pointOwners.remove(pointId);
                            removedPointIds.add(pointId);
                        }
                        break;
                    case DRAWING:
                        long drawingId = ((Drawing) element.getValue()).getId();
                        ownerIds = drawingOwners.get(drawingId);
                        if (ownerIds != null && ownerIds.remove(postId) && ownerIds.size() == 0) {
                            drawingOwners.remove(drawingId);
                            removedDrawingIds.add(drawingId);
                        }
                        break;
                    case ROUTE:
                        long routeId = ((Route) element.getValue()).getId();
                        ownerIds = routeOwners.get(routeId);
                        if (ownerIds != null && ownerIds.remove(postId) && ownerIds.size() == 0) {
                            routeOwners.remove(routeId);
                            removedRouteIds.add(routeId);
                        }
                        break;
                }
            }
        }

        // addedPostIds is never filled here, so the callback fires exactly when posts is
        // non-empty.
        if (listener != null && (addedPostIds.size() > 0 || removedPostIds.size() > 0)) {
            listener.onFeaturesChanged(addedPostIds, addedPointIds, addedDrawingIds, addedRouteIds, removedPostIds, removedPointIds, removedDrawingIds, removedRouteIds);
        }
    }

    public Long getLastPinnedId() {
        if (pinned.size() > 0) {
            ArrayList<Long> pinned = new ArrayList<>(this.pinned);
            return pinned.get(this.pinned.size()-1);
        }
        return null;
    }

    /**
     * As in removeHovered, every passed id is reported removed whether or not it was pinned.
     */
    public void removePinnedIds(List<Long> unpinFeatureIds) {
        ArrayList<Long> added = new ArrayList<Long>();
        ArrayList<Long> removed = new ArrayList<Long>(unpinFeatureIds);
        this.pinned.removeAll(removed);
        if (listener != null && (added.size() > 0 || removed.size() > 0)) {
            listener.onPinnedChanged(added, removed);
        }
    }

    public boolean isHovered(long postId) {
        return hovered.contains(postId);
    }

    /**
     * Clears the highlight first and then the selection. Each clear notifies separately and only
     * if its set was non-empty.
     */
    public void clearAll() {
        clearHighlighted();
        clearSelected();
    }

    /**
     * Ids already hovered are still reported as added.
     */
    public void addHovered(List<Long> hoverIds) {
        ArrayList<Long> added = new ArrayList<Long>(hoverIds);
        ArrayList<Long> removed = new ArrayList<Long>();
        this.hovered.addAll(added);
        if (listener != null && (added.size() > 0 || removed.size() > 0)) {
            listener.onHoverChanged(added, removed);
        }
    }

    public boolean isSelected(long id) {
        return selected.contains(id);
    }

    /**
     * Reports the whole prior selection as removed. No callback fires when the selection was
     * already empty.
     */
    public void clearSelected() {
        ArrayList<Long> added = new ArrayList<Long>();
        ArrayList<Long> removed = new ArrayList<Long>(selected);
        selected.clear();
        if (listener != null && (added.size() > 0 || removed.size() > 0)) {
            listener.onSelectionChanged(added, removed);
        }
    }

    /**
     * Marks each post loaded and registers it as an owner of its elements. An element id is
     * reported added only when this post is its first owner.
     */
    public void addFeatures(List<Post> posts) {
        final ArrayList<Long> addedPostIds = new ArrayList<>(posts.size());
        final ArrayList<Long> addedPointIds = new ArrayList<>();
        final ArrayList<Long> addedDrawingIds = new ArrayList<>();
        final ArrayList<Long> addedRouteIds = new ArrayList<>();
        final ArrayList<Long> removedPostIds = new ArrayList<>();
        final ArrayList<Long> removedPointIds = new ArrayList<>();
        final ArrayList<Long> removedDrawingIds = new ArrayList<>();
        final ArrayList<Long> removedRouteIds = new ArrayList<>();
        for (Post post : posts) {
            HashSet<Long> ownerIds;
            long postId = post.getPostId();
            loaded.add(postId);
            // A post added twice is reported both times, although loaded holds it once.
            addedPostIds.add(postId);
            for (DrawingElement element : post.getItems()) {
                switch (element.getType()) {
                    case POINT:
                        long pointId = ((Pin) element.getValue()).getId();
                        ownerIds = pointOwners.get(pointId);
                        // The owner set is created before the add below. A new set always accepts
                        // the id, so no key is left with an empty set.
                        if (ownerIds == null) {
                            ownerIds = new HashSet<>();
                            pointOwners.put(pointId, ownerIds);
                        }
                        // Example: posts 10 and 11 both contain pin 5. Adding 10 gives owners {10}
                        // and reports pin 5; adding 11 gives {10,11} and reports nothing. The same
                        // pin twice in one post fails the add and is not reported again.
                        if (ownerIds.add(postId) && ownerIds.size() == 1) {
                            addedPointIds.add(pointId);
                        }
                        break;
                    case DRAWING:
                        long drawingId = ((Drawing) element.getValue()).getId();
                        ownerIds = drawingOwners.get(drawingId);
                        if (ownerIds == null) {
                            ownerIds = new HashSet<>();
                            drawingOwners.put(drawingId, ownerIds);
                        }
                        if (ownerIds.add(postId) && ownerIds.size() == 1) {
                            addedDrawingIds.add(drawingId);
                        }
                        break;
                    case ROUTE:
                        long routeId = ((Route) element.getValue()).getId();
                        ownerIds = routeOwners.get(routeId);
                        if (ownerIds == null) {
                            ownerIds = new HashSet<>();
                            routeOwners.put(routeId, ownerIds);
                        }
                        if (ownerIds.add(postId) && ownerIds.size() == 1) {
                            addedRouteIds.add(routeId);
                        }
                        break;
                }
            }
        }

        // The removed lists stay empty here, so the callback fires exactly when posts is
        // non-empty.
        if (listener != null && (addedPostIds.size() > 0 || removedPostIds.size() > 0)) {
            listener.onFeaturesChanged(addedPostIds, addedPointIds, addedDrawingIds, addedRouteIds, removedPostIds, removedPointIds, removedDrawingIds, removedRouteIds);
        }
    }

    /**
     * A drawing counts as present while at least one loaded post owns it. indexOfKey returns a
     * negative value when the key is absent.
     */
    public boolean hasDrawing(long drawingId) {
        return drawingOwners.indexOfKey(drawingId) >= 0;
    }

    public void clearHighlighted() {
        ArrayList<Long> added = new ArrayList<Long>();
        ArrayList<Long> removed = new ArrayList<Long>(highlighted);
        highlighted.clear();
        if (listener != null && (added.size() > 0 || removed.size() > 0)) {
            listener.onHighlightChanged(added, removed);
        }
    }

    /**
     * Ids already pinned are still reported as added.
     */
    public void addPinned(List<Long> pinnedIds) {
        ArrayList<Long> added = new ArrayList<Long>(pinnedIds);
        ArrayList<Long> removed = new ArrayList<Long>();
        this.pinned.addAll(added);
        if (listener != null && (added.size() > 0 || removed.size() > 0)) {
            listener.onPinnedChanged(added, removed);
        }
    }

    public boolean hasPoint(long pointId) {
        return this.pointOwners.indexOfKey(pointId) >= 0;
    }

    /**
     * Every passed id is reported removed, even ids that were not selected.
     */
    public void removeSelected(List<Long> unselectedIds) {
        ArrayList<Long> added = new ArrayList<Long>();
        ArrayList<Long> removed = new ArrayList<Long>(unselectedIds);
        selected.removeAll(removed);
        if (listener != null && (added.size() > 0 || removed.size() > 0)) {
            listener.onSelectionChanged(added, removed);
        }
    }

    public boolean hasRoute(long routeId) {
        return routeOwners.indexOfKey(routeId) >= 0;
    }

    /**
     * Same pattern as removeSelected, applied to the highlight set with onHighlightChanged.
     */
    public void removeHighlighted(List<Long> clearIds) {
        ArrayList<Long> added = new ArrayList<>();
        ArrayList<Long> removed = new ArrayList<>(clearIds);
        highlighted.removeAll(removed);
        if (listener != null && (added.size() > 0 || removed.size() > 0)) {
            listener.onHighlightChanged(added, removed);
        }
    }

    /**
     * Only addFeatures and removeFeatures change this set.
     */
    public boolean isLoaded(long postId) {
        return loaded.contains(postId);
    }

    public boolean isPinned(long postId) {
        return pinned.contains(postId);
    }

    public boolean isHighlighted(long id) {
        return highlighted.contains(id);
    }

    /**
     * This and the single-id wrappers below wrap the id in a singleton list and delegate, so they
     * notify exactly as the list versions do.
     */
    public void hover(long addedPostId) {
        addHovered(Collections.singletonList(addedPostId));
    }

    public void pin(long addedPostId) {
        addPinned(Collections.singletonList(addedPostId));
    }

    public void deselect(long removedPostId) {
        removeSelected(Collections.singletonList(removedPostId));
    }

    public void unhighlight(long removedPostId) {
        removeHighlighted(Collections.singletonList(removedPostId));
    }

}
