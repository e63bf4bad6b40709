/*
 * Positions its children from one value, slideOffset. onLayout puts the last child, the panel, at
 * panelTop(slideOffset) and lifts the other children by the parallax shift. A drag goes through
 * ViewDragHelper, whose position callback recomputes slideOffset and requests layout; on release
 * the offset snaps to the nearest resting state and setState tells the listeners. setPanelState
 * and state restore call applyState, which moves the panel at once without animation.
 */
package com.alrivel.doweing.widget.slidingpanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;

import tw.com.px.gx2.R;

/**
 * A layout whose last child is a panel that slides up over the other children. The panel shows
 * panelHeight pixels when COLLAPSED, reaches the anchor point when ANCHORED, fills the layout when
 * EXPANDED and leaves it when HIDDEN. The panel is dragged by its drag view and settles to the
 * nearest state; the other children move up by the parallax offset as it slides.
 */
public class SlidingPanelLayout extends ViewGroup {

    /**
     * DRAGGING is set only by the drag callback; setPanelState refuses it, and saving stores it as
     * COLLAPSED.
     */
    public enum PanelState {EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING}

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /**
     * Listeners are called over a copy of this list, so a listener may add or remove listeners
     * while being called.
     */
    private final ArrayList<PanelSlideListener> listeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    private PanelState state = PanelState.COLLAPSED;
    /**
     * Pixels of the panel that show when collapsed; slideRange leaves this amount out of the
     * travel.
     */
    private int panelHeight;
    /**
     * The largest upward shift, in px, of the non-panel children, reached when slideOffset is 1.
     */
    private int parallaxOffset;
    /**
     * An anchor of 1 equals the expanded offset, and a release then never chooses ANCHORED.
     */
    private float anchorPoint = 1f;
    /** 0 collapsed, 1 expanded, below 0 hidden. */
    private float slideOffset;
    private View dragView;
    private View scrollableView;
    private final boolean previewMode;
    private final boolean readOnly;

    public SlidingPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanelLayout);
        previewMode = a.getBoolean(R.styleable.SlidingPanelLayout_previewMode, false);
        readOnly = a.getBoolean(R.styleable.SlidingPanelLayout_readOnly, false);
        a.recycle();
        // 0.5 is the helper's touch sensitivity, and the helper reports drags through
        // DragCallback.
        dragHelper = ViewDragHelper.create(this, 0.5f, new DragCallback());
    }

    /** Set by the layout attribute app:previewMode: the panel shows an item without its actions. */
    public boolean isPreviewMode() {
        return previewMode;
    }

    /** Set by the layout attribute app:readOnly: the panel shows an item that cannot be changed. */
    public boolean isReadOnly() {
        return readOnly;
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    /**
     * While this is null, onInterceptTouchEvent never takes a touch.
     */
    public void setDragView(View view) {
        dragView = view;
    }

    /**
     * Consulted only while EXPANDED, so that the list can scroll before the panel drags.
     */
    public void setScrollableView(View view) {
        scrollableView = view;
    }

    public void setAnchorPoint(float anchorPoint) {
        // Values outside (0, 1] are dropped without notice; an ANCHORED panel moves to the new
        // anchor at once.
        if (anchorPoint > 0 && anchorPoint <= 1) {
            this.anchorPoint = anchorPoint;
            if (state == PanelState.ANCHORED) {
                applyState(state);
            }
        }
    }

    public int getParallaxOffset() {
        return parallaxOffset;
    }

    public void setParallaxOffset(int offset) {
        parallaxOffset = offset;
        requestLayout();
    }

    public PanelState getPanelState() {
        return state;
    }

    public void setPanelState(PanelState newState) {
        // Asking for the current state does nothing and fires no listener.
        if (newState == null || newState == PanelState.DRAGGING || newState == state) {
            return;
        }
        applyState(newState);
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public void removePanelSlideListener(PanelSlideListener listener) {
        listeners.remove(listener);
    }

    private View getPanel() {
        // The panel is always the last child, and is null when there are no children.
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private float offsetOf(PanelState panelState) {
        switch (panelState) {
            case EXPANDED:
                return 1f;
            case ANCHORED:
                return anchorPoint;
            case HIDDEN:
                // Both values are below 0, and panelTop places any negative offset at the bottom
                // edge.
                return panelHeight > 0 ? -1f : -0.0001f;
            default:
                return 0f;
        }
    }

    /**
     * Jumps straight to the state's offset; no animated settle is started.
     */
    private void applyState(PanelState newState) {
        slideOffset = offsetOf(newState);
        requestLayout();
        setState(newState);
    }

    /**
     * onPanelSlide fires on every call, and onPanelStateChanged only when the state really
     * changes.
     */
    private void setState(PanelState newState) {
        PanelState previous = state;
        state = newState;
        View panel = getPanel();
        if (panel != null) {
            panel.setVisibility(newState == PanelState.HIDDEN ? INVISIBLE : VISIBLE);
        }
        // A hidden panel's layout neither covers nor takes the touches of what lies under it.
        setVisibility(newState == PanelState.HIDDEN ? INVISIBLE : VISIBLE);
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            listener.onPanelSlide(panel, slideOffset);
            if (previous != newState) {
                listener.onPanelStateChanged(panel, previous, newState);
            }
        }
    }

    private int slideRange() {
        // The distance the panel travels from collapsed to expanded: a 1000 px layout with no
        // padding and a panelHeight of 200 gives 800. The result is never below 0.
        return Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - panelHeight);
    }

    private int panelTop(float offset) {
        int bottom = getMeasuredHeight() - getPaddingBottom();
        if (offset < 0) {
            return bottom;
        }
        // With those numbers, offset 0 gives 800, an anchor of 0.5 gives 400, offset 1 gives 0
        // (the top padding), and any negative offset gives 1000, below the visible area.
        return bottom - panelHeight - (int) (offset * slideRange());
    }

    /**
     * The height of the part of the panel that shows.
     */
    protected int getShownHeight() {
        // In that example this is 200 when collapsed, 1000 when expanded and 0 when hidden.
        return getMeasuredHeight() - getPaddingBottom() - panelTop(slideOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode, so the layout fills what its parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        View panel = getPanel();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            // Only a wrap_content panel may be shorter than the inner height; every other child is
            // made exactly the inner height, and all children get the full inner width.
            int childHeight = child == panel && lp != null && lp.height == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View panel = getPanel();
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Non-panel children move up by the parallax shift, while the panel follows
            // slideOffset.
            int top = child == panel ? panelTop(slideOffset) : getPaddingTop() - parallaxShift();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private int parallaxShift() {
        // A parallaxOffset of 100 at slideOffset 0.5 shifts 50 px; hidden and collapsed offsets
        // shift nothing.
        return slideOffset > 0 ? (int) (parallaxOffset * Math.min(slideOffset, 1f)) : 0;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel can be grabbed, and not while it is hidden.
            return child == getPanel() && state != PanelState.HIDDEN;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the panel between its expanded top and its collapsed top, so a drag can never
            // push it out of view.
            return Math.max(panelTop(1f), Math.min(panelTop(0f), top));
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A range of 0, when the layout is no taller than panelHeight, tells the helper that
            // the panel has no vertical travel.
            return slideRange();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int range = slideRange();
            // The inverse of panelTop: with a range of 800 and a collapsed top of 800, a top of
            // 400 gives 0.5.
            slideOffset = range > 0 ? (float) (panelTop(0f) - top) / range : 0f;
            // Layout is requested so that the parallax children follow the new offset.
            requestLayout();
            for (PanelSlideListener listener : new ArrayList<>(listeners)) {
                listener.onPanelSlide(changedView, slideOffset);
            }
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            // Idle and settling are not reported here; the state leaves DRAGGING when
            // onViewReleased sets one.
            if (dragState == ViewDragHelper.STATE_DRAGGING) {
                setState(PanelState.DRAGGING);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // the nearest of collapsed, anchored and expanded, pushed one way by a fling
            float target = slideOffset - yvel / Math.max(1, getHeight());
            // yvel is in px per second and is negative upward, so an upward fling raises the
            // target. With a height of 1000, offset 0.3 and yvel -800, the target is 1.1 and the
            // result is EXPANDED. Without a fling, 0.3 with an anchor of 0.5 gives ANCHORED.
            PanelState next = PanelState.COLLAPSED;
            float best = Math.abs(target);
            // The checks use a strict less-than, so on a tie the lower state wins.
            if (anchorPoint < 1f && Math.abs(target - anchorPoint) < best) {
                best = Math.abs(target - anchorPoint);
                next = PanelState.ANCHORED;
            }
            if (Math.abs(target - 1f) < best) {
                next = PanelState.EXPANDED;
            }
            // HIDDEN is never chosen, and the panel jumps to the chosen offset rather than sliding
            // there.
            slideOffset = offsetOf(next);
            requestLayout();
            setState(next);
        }
    }

    private boolean isOver(View view, MotionEvent event) {
        if (view == null) {
            return false;
        }
        int[] viewLocation = new int[2];
        int[] parentLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        getLocationOnScreen(parentLocation);
        // Event coordinates are relative to this layout, so adding its screen position makes them
        // comparable with the view's screen rectangle; the right and bottom edges are excluded.
        float x = parentLocation[0] + event.getX();
        float y = parentLocation[1] + event.getY();
        return x >= viewLocation[0] && x < viewLocation[0] + view.getWidth()
                && y >= viewLocation[1] && y < viewLocation[1] + view.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || !isOver(dragView, event)) {
            // Cancelling drops any half-started drag, so the children get the gesture.
            dragHelper.cancel();
            return false;
        }
        // an expanded panel lets its list scroll until the list is back at its top
        if (state == PanelState.EXPANDED && isOver(scrollableView, event)
                && scrollableView.canScrollVertically(-1)) {
            // canScrollVertically(-1) is true while the list can still move toward its top.
            return false;
        }
        // Otherwise the helper decides, and intercepts once it captures a drag of the panel.
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // a touch that starts off the panel goes on to the views under this layout
        if (!isEnabled() || event.getActionMasked() == MotionEvent.ACTION_DOWN && !isOver(getPanel(), event)) {
            // && binds first: a disabled layout, or a down touch off the panel, goes to the
            // default handling, while later moves of a gesture that began on the panel go to the
            // helper.
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this method.
        return true;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        // A drag in progress is saved as COLLAPSED, since DRAGGING is not a resting state.
        bundle.putString("panelState", (state == PanelState.DRAGGING ? PanelState.COLLAPSED : state).name());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            String name = bundle.getString("panelState");
            if (name != null) {
                // applyState is used rather than setPanelState, so the panel is placed and the
                // listeners told even when the state is unchanged. An unknown name makes valueOf
                // throw IllegalArgumentException.
                applyState(PanelState.valueOf(name));
            }
            // This assigns the parameter named state, not the field, so the superclass gets its
            // own saved state instead of the bundle.
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }
}
