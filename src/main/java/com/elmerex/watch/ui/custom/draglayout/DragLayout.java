/*
 * offset is the shared state: the main view's translation, kept within 0..range().
 * onInterceptTouchEvent decides when to take a gesture away from the children, and onTouchEvent
 * then moves offset with the finger and snaps on release. open, close and the snap all animate
 * through slideTo. Every path ends in setOffset, the one place that moves the view and notifies
 * the listener.
 */
package com.elmerex.watch.ui.custom.draglayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Side drawer with two children: the first is the menu, the second the main content on top of
 * it. A horizontal drag, or open(), slides the content to the right to show the menu; dragging
 * back, or a tap on the moved content, closes it.
 */
public class DragLayout extends FrameLayout {

    public interface DragListener {
        void onOpen();

        void onClose();

        /**
         * percent runs from 0 (closed) to 1 (fully open).
         */
        void onDrag(float percent);
    }

    private DragListener dragListener;
    private float offset;
    private float downX;
    private float downY;
    /**
     * The offset at the down event. Moves are applied relative to it, not to the current offset.
     */
    private float downOffset;
    private boolean dragging;
    /**
     * The distance a finger must travel before movement counts as a drag.
     */
    private final int touchSlop;
    private ValueAnimator animator;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void open() {
        slideTo(range());
    }

    public void close() {
        slideTo(0);
    }

    /**
     * How far the content moves when open: 60% of the width.
     */
    private float range() {
        // This is recomputed from the current width on each call. Before layout the width is 0, so
        // range is 0 and open() cannot move the content.
        return getWidth() * 0.6f;
    }

    private View mainView() {
        // The last child is the one drawn on top, which is the content that slides.
        return getChildAt(getChildCount() - 1);
    }

    private void slideTo(final float target) {
        // Cancelling the running animation keeps two animators from writing offset at once.
        if (animator != null) {
            animator.cancel();
        }
        // The animation starts from the current offset, so an interrupted slide continues
        // smoothly.
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOffset(float value) {
        float range = range();
        float old = offset;
        // The value is clamped. With a width of 1000, range is 600, so 700 becomes 600 and -50
        // becomes 0.
        offset = Math.max(0, Math.min(range, value));
        mainView().setTranslationX(offset);
        // The listener fires only when offset changes. onOpen and onClose fire on reaching an end,
        // and repeated values at that end do not fire them again.
        if (dragListener != null && offset != old) {
            // When range is 0 this reports 0 instead of dividing by zero.
            dragListener.onDrag(range == 0 ? 0 : offset / range);
            if (offset == range) {
                dragListener.onOpen();
            } else if (offset == 0) {
                dragListener.onClose();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                // While open, a touch on the moved content belongs to the drawer (it closes it).
                return offset > 0 && downX >= offset;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Only a move that passes the slop, is more horizontal than vertical, and goes in
                // a direction that can still move is taken: rightward while not fully open,
                // leftward while open. For example, with dx 30, dy 10, slop 16 and offset 0, the
                // move is taken.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                        && (dx > 0 ? offset < range() : offset > 0)) {
                    // This sets dragging so onTouchEvent moves at once. onTouchEvent gets no
                    // ACTION_DOWN after an intercept, so the downX and downOffset saved here carry
                    // over.
                    dragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                // Returning true on down keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A finger drag overrides any slide in progress.
                    if (animator != null) {
                        animator.cancel();
                    }
                    // For example, with downOffset 600 and dx -200, the offset becomes 400.
                    setOffset(downOffset + dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // The drawer snaps to the nearer end. With range 600, a release at 350 opens
                    // it and a release at 250 closes it.
                    slideTo(offset > range() / 2 ? range() : 0);
                } else if (offset > 0) {
                    close();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
