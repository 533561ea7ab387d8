/*
 * A RelativeLayout whose child with id draggable_container can be dragged vertically and then
 * snaps either to the top (full screen) or to a collapsed offset taken from
 * location_view_default_height. Touches reach a ViewDragHelper only when they fall inside the
 * child's on-screen bounds or continue a drag that began there. The helper's callback clamps the
 * position and, on release, picks a resting place from velocity, distance and current state.
 * isFullScreen and previousDragViewY record the last resting place, and computeScroll drives the
 * snap animation frame by frame.
 */
package com.fenvolin.emergency321.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.fenvolin.emergency321.R;

/**
 * Using ViewDragHelper and touch events,
 * we can drag the whole layout upwards or downward.
 */

public class DraggableView extends RelativeLayout {
    private ViewDragHelper mDragHelper;
    private View mDraggableChildView;
    private int defaultFragmentHeight, dragViewThreshold;
    private float previousDragViewY;
    private boolean isFullScreen;
    /**
     * Set once the helper has moved the child during a drag and cleared on release; it lets a lift
     * outside the child still reach the helper.
     */
    private boolean fromClampView;
    private boolean isDragging;


    public DraggableView(Context context) {
        this(context, null);
    }

    public DraggableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Any child under the touch may be captured; the touch routing below is what
                // limits drags to the draggable container.
                return true;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                fromClampView = true;

                if (top < 0) {
                    return 0;
                } else {
                    return top;
                }
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
                fromClampView = false;
                final int minDragVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

                // Order matters: a clear upward or downward release is handled first, and only a
                // slow or motionless release falls through to the distance rules below.
                if (releasedChild.getY() < 0) {
                    moveUp(releasedChild);
                } else if ((Math.abs(yvel) >= minDragVelocity
                        || releasedChild.getY() < dragViewThreshold) && yvel < 0) {
                    moveUp(releasedChild);
                } else if ((yvel >= minDragVelocity || releasedChild.getY() > dragViewThreshold) && yvel > 0) {
                    moveDown(releasedChild);
                } else {
                    // Compares against the last resting place. Say the child rests collapsed at
                    // 600 with a threshold of 100 and is released slowly at 450: it moved 150, was
                    // not full screen and moved upward, so it goes to the top; released at 550 it
                    // moved only 50 and returns to 600.
                    if (Math.abs(releasedChild.getY() - previousDragViewY) >= dragViewThreshold && isFullScreen) {
                        moveDown(releasedChild);
                    } else if (Math.abs(releasedChild.getY() - previousDragViewY) >= dragViewThreshold && !isFullScreen) {

                        if (previousDragViewY - releasedChild.getY() > 0) {
                            moveUp(releasedChild);
                        } else {
                            moveDown(releasedChild);
                        }
                    } else if (Math.abs(releasedChild.getY() - previousDragViewY) < dragViewThreshold && isFullScreen) {
                        moveUp(releasedChild);
                    } else {
                        moveDown(releasedChild);
                    }
                }

                DraggableView.this.invalidate();
            }

            void moveUp(@NonNull View releasedChild) {
                // Starts a settle animation to the top that computeScroll keeps moving; the state
                // is updated now, not when the child arrives.
                mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), 0);
                isFullScreen = true;
                previousDragViewY = 0;
            }

            void moveDown(@NonNull View releasedChild) {
                mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), defaultFragmentHeight);
                isFullScreen = false;
                previousDragViewY = getResources().getDimensionPixelSize(R.dimen.location_view_default_height);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDraggableChildView = findViewById(R.id.draggable_container);

        // Requires a child with id draggable_container. The slide rests the view at the collapsed
        // position, so that is the previous position of the first drag, as after moveDown.
        mDragHelper.smoothSlideViewTo(mDraggableChildView, mDraggableChildView.getLeft(), getResources().getDimensionPixelSize(R.dimen.location_view_default_height));
        defaultFragmentHeight = getResources().getDimensionPixelSize(R.dimen.location_view_default_height);
        previousDragViewY = defaultFragmentHeight;
        dragViewThreshold = getResources().getDimensionPixelSize(R.dimen.difference_drag_threshold);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling advances any settle started by moveUp, moveDown or onFinishInflate and
        // returns true while it is still running, so the view is redrawn each frame until the
        // child arrives.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only when the touch is inside the draggable child and the helper sees a drag
        // starting, so touches elsewhere still reach the other children.
        return isDraggableTarget(ev) && mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isDraggableTarget(event)) {
            // A press inside the child marks a drag, so later moves that leave the child are still
            // passed to the helper.
            isDragging = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isDragging = false;
            // With isDragging already cleared, a release outside the child would skip the helper
            // call below; this hands the helper the release so onViewReleased still snaps the
            // child.
            if (fromClampView) {
                mDragHelper.processTouchEvent(event);
            }
        }

        if (isDraggableTarget(event) || isDragging) {
            mDragHelper.processTouchEvent(event);
            return true;
        } else {
            isDragging = false;
            return super.onTouchEvent(event);

        }
    }

    private boolean isDraggableTarget(MotionEvent event) {
        int[] listLocation = new int[2];
        mDraggableChildView.getLocationOnScreen(listLocation);

        // Bounds are in screen coordinates to match getRawY; a touch exactly on the top or bottom
        // edge does not count as inside.
        int upper = listLocation[1] + mDraggableChildView.getMeasuredHeight();
        int lower = listLocation[1];

        int motionY = (int) event.getRawY();

        return motionY > lower && motionY < upper;
    }
}
