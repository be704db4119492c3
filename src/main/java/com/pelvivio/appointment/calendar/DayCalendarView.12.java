package com.pelvivio.appointment.calendar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import com.pelvivio.appointment.model.AppointmentSettingsInfo;
import com.pelvivio.appointment.util.PixelUtil;
import com.pelvivio.appointment.vm.ShopState;

public class DayCalendarView extends BaseCalendarView {
    private CalendarViewMode mCalendarViewMode;
    private TimeIndicatorsView mTimeIndicatorsView = new TimeIndicatorsView();
    private ShopState shopState;

    /**
     * Drag and resize handler for one appointment. It moves or stretches overlayView, the copy
     * that follows the finger, while view keeps the bounds it had before the gesture.
     */
    class DraggableView {

        AppointmentDrawingView view;
        AppointmentDrawingView overlayView;

        // dragType: 0: none; 1: left/right; 2: position
        int dragType;

        int state;

        final int mTouchSlop;
        RectF mInitialViewport;
        RectF mInitialViewBounds;

        boolean mIsAutoScrolling;

        ValueAnimator mAutoScrollAnimator;

        boolean mIsMoving;
        float mDownX;
        float mDownY;

        float mLastX;
        float mLastY;

        /**
         * -1 means no pointer is being tracked; MOVE events are ignored until a DOWN sets one.
         */
        int mActivePointerId = -1;

        RectF mStartViewBounds;

        int mEdgeStates[][];

        {
            final ViewConfiguration viewConfiguration =
                    ViewConfiguration.get(getContext());
            mTouchSlop = viewConfiguration.getScaledTouchSlop();
        }

        /**
         * The animator is created once and reused. It only starts or stops when the edge state
         * flips, so calling this on every move does not restart it.
         */
        void autoScrollAtEdge() {
            if (mAutoScrollAnimator == null) {
                mAutoScrollAnimator = ValueAnimator.ofFloat(0f, 1f);
                // Repeats until cancelled. Each frame is one scroll step, so scroll speed depends
                // on the frame rate, not the cycle length.
                mAutoScrollAnimator.setRepeatCount(-1);
                mAutoScrollAnimator.setRepeatMode(ValueAnimator.RESTART);
                mAutoScrollAnimator.setInterpolator(new LinearInterpolator());
                mAutoScrollAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mIsAutoScrolling = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mIsAutoScrolling = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mIsAutoScrolling = false;
                    }
                });

                mAutoScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Stops itself once the overlay is gone or the flag was cleared elsewhere.
                        // The start, end and cancel listeners keep mIsAutoScrolling in step with
                        // the animator.
                        if (overlayView == null || !mIsAutoScrolling) {
                            animation.cancel();
                            return;
                        }
                        boolean edge = updateEdgeStates(overlayView, mEdgeStates, dragType);
                        if (!edge) {
                            mIsAutoScrolling = false;
                            animation.cancel();
                            return;
                        }
                        boolean atBottomEdge, atTopEdge, atLeftEdge, atRightEdge;

                        // Rows are read as left, top, right, bottom. A side counts only when its
                        // two entries are 2 and 1.
                        atLeftEdge = mEdgeStates[0][0] == 2 && mEdgeStates[0][1] == 1;
                        atTopEdge = mEdgeStates[1][0] == 2 && mEdgeStates[1][1] == 1;
                        atRightEdge = mEdgeStates[2][0] == 2 && mEdgeStates[2][1] == 1;
                        atBottomEdge = mEdgeStates[3][0] == 2 && mEdgeStates[3][1] == 1;

                        float dx = 0;
                        float dy = 0;
                        if (atLeftEdge || atRightEdge) {
                            final float sign = atRightEdge ? 1 : -1;
                            // Step is a fixed part of a cell plus a tenth of how far the overlay
                            // sticks out. Example: mCellWidth 200 gives 5; a right edge 30 px past
                            // the content adds 3, so 8 px per frame. On the left both terms are
                            // negative.
                            dx = sign * mCellWidth / 40f;
                            dx += atRightEdge ?
                                    (overlayView.bounds.right - mContentRect.right) / 10f :
                                    (overlayView.bounds.left - mContentRect.left) / 10f;
                        }

                        if (atTopEdge || atBottomEdge) {
                            final float sign = atBottomEdge ? 1 : -1;
                            // Same rule vertically with a larger base. mCellHeight 100 gives 5 px
                            // plus a tenth of the overhang.
                            dy = sign * mCellHeight / 20f;
                            dy += atBottomEdge ?
                                    (overlayView.bounds.bottom - mContentRect.bottom) / 10f :
                                    (overlayView.bounds.top - mContentRect.top) / 10f;

                        }

                        // While resizing, the fixed edge is moved against the scroll so it stays
                        // on the same time, and the pulled edge stays under the finger. The start
                        // bounds and mDownX shift too, so the next MOVE delta stays correct.
                        // Resizing never scrolls vertically.
                        if (dragType != 2) {
                            if (atRightEdge) {
                                overlayView.bounds.left -= dx;
                            } else if (atLeftEdge) {
                                overlayView.bounds.right -= dx;
                            }
                            mStartViewBounds.offset(-dx, 0);
                            mDownX -= dx;
                            dy = 0;
                        }
                        handleOnScroll(dx, dy);
                    }
                });
            }

            boolean isEdge = updateEdgeStates(overlayView, mEdgeStates, dragType);
            if (isEdge != mIsAutoScrolling) {
                mIsAutoScrolling = isEdge;
                if (mIsAutoScrolling) {
                    if (!mAutoScrollAnimator.isRunning())
                        mAutoScrollAnimator.start();
                } else {
                    if (mAutoScrollAnimator.isRunning())
                        mAutoScrollAnimator.cancel();
                }
            }
        }

        boolean onTouchEvent(MotionEvent event) {
            // Touches are only handled in state 2. Otherwise they are returned unhandled.
            if (overlayView == null || state != 2) {
                return false;
            }

            try {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Keeps the parent from taking the gesture as a scroll once a drag may
                        // begin.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        mDownX = event.getX();
                        mDownY = event.getY();
                        mLastX = event.getX();
                        mLastY = event.getY();
                        mActivePointerId = event.getPointerId(0);
                        // decide the drag type from where the touch landed
                        if (dragType == 0 && overlayView.focusResize) {
                            // Converts the touch to content coordinates by removing the content
                            // offset and adding the horizontal scroll. This lets it be compared
                            // with view.bounds.
                            final float x = event.getX() - mContentRect.left + scrollLeft;
                            if (isEdgePressed(view.bounds.right, x)) {
                                dragType = 1;
                                return true;
                            } else if (x > view.bounds.left && x <= view.bounds.right) {
                                dragType = 2;
                                return true;
                            }
                            // A touch outside the item while it has resize focus leaves state 2.
                            // The event falls through and returns false.
                            setState(3);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        return onTouchUp(event);

                    case MotionEvent.ACTION_POINTER_UP:
                        // Only lifting the tracked pointer ends the drag. Lifting other fingers is
                        // ignored.
                        if (event.getPointerId((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) == mActivePointerId) {
                            return onTouchUp(event);
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:

                        // Extra fingers are consumed but not tracked.
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        if (mActivePointerId == -1) {
                            break;
                        }

                        // With resize focus, moves are ignored until DOWN has picked a drag type.
                        if (overlayView.focusResize) {
                            if (dragType == 0) {
                                break;
                            }
                        }

                        final int pointerIndex = event.findPointerIndex(mActivePointerId);
                        mLastX = event.getX(pointerIndex);
                        mLastY = event.getY(pointerIndex);

                        float dx = mLastX - mDownX;
                        float dy = mLastY - mDownY;

                        // After the slop is crossed, the down point is reset to the current
                        // position so the item does not jump by the slop distance. dy is set
                        // nonzero so the move branch below still runs on this event.
                        if (!mIsMoving) {
                            mIsMoving = Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop;
                            if (mIsMoving) {
                                mDownX = mLastX;
                                mDownY = mLastY;
                                dx = 0f;
                                dy = 0.1f;
                                mScrollType = -1;
                            }
                        }

                        if (mIsMoving && (Math.abs(dx) > 0f || Math.abs(dy) > 0f)) {
                            boolean viewPortChanged = false;
                            if (dragType == 2) {
                                getParent().requestDisallowInterceptTouchEvent(true);
                                // Position is start bounds plus the total delta since the reset
                                // down point, not an increment. New items only move horizontally.
                                overlayView.bounds.offsetTo(mStartViewBounds.left + dx,
                                        // new items keep their vertical position
                                        mStartViewBounds.top + (overlayView.isNew ? 0 : dy));
                                viewPortChanged = true;

                                if (overlayView.isNew) {
                                    int start = getTimeFromX(overlayView.bounds.left,
                                            getShopTimeBlock(overlayView.getShopId(), overlayView.row));
                                    // Start is clamped to opening time. End keeps the duration and
                                    // is not clamped here.
                                    start = Math.max(start, shopState.openTime);
                                    int end = start + overlayView.getDuration();
                                    mTimeIndicatorsView.set(overlayView.viewType, start, end, overlayView.row);
                                }
                            } else if (dragType == 1) {
                                getParent().requestDisallowInterceptTouchEvent(true);
                                float left = overlayView.bounds.left;
                                float right = overlayView.bounds.right;
                                // A finger right of the middle of the first unit cell pulls the
                                // right edge; left of it pulls the left edge. Example: left 100,
                                // mCellUnitWidth 50, so the split is at 125. A finger at 110 pulls
                                // the left edge.
                                if (mLastX > mStartViewBounds.left + mCellUnitWidth * 0.5f) {
                                    // pull right edge
                                    if (dx < 0f) {
                                        // left: no change; right: contract
                                        right = Math.max(
                                                mStartViewBounds.right + dx,
                                                mStartViewBounds.left + mCellUnitWidth);
                                    } else if (mLastX > mStartViewBounds.right) {
                                        // right: extend
                                        right = Math.max(
                                                mLastX,
                                                mStartViewBounds.left + mCellUnitWidth);
                                    }
                                    left = mStartViewBounds.left;
                                } else if (mLastX < mStartViewBounds.left + mCellUnitWidth * 0.5f) {
                                    // pull left edge
                                    // left: extend
                                    left = Math.min(
                                            mLastX,
                                            mStartViewBounds.left);

                                    right = mStartViewBounds.left + mCellUnitWidth;
                                }
                                // Bounds are written, and a redraw requested, only when an edge
                                // really moved.
                                if (right != overlayView.bounds.right) {
                                    overlayView.bounds.right = right;
                                    viewPortChanged = true;
                                }
                                if (left != overlayView.bounds.left) {
                                    overlayView.bounds.left = left;
                                    viewPortChanged = true;
                                }
                                // Both ends are clamped to opening and closing time before the
                                // indicators are updated.
                                if (viewPortChanged && overlayView.isNew) {
                                    int start = getTimeFromX(overlayView.bounds.left,
                                            getShopTimeBlock(overlayView.getShopId(), overlayView.row));
                                    start = Math.max(start, shopState.openTime);
                                    int end = getTimeFromX(overlayView.bounds.right,
                                            getShopTimeBlock(overlayView.getShopId(), overlayView.row));
                                    end = Math.min(end, shopState.closeTime);
                                    mTimeIndicatorsView.set(overlayView.viewType, start, end, overlayView.row);
                                }
                            }
                            if (viewPortChanged) {
                                DayCalendarView.this.invalidate();
                                // Re-checks the edges after every change, so auto-scroll starts or
                                // stops as the overlay crosses them.
                                autoScrollAtEdge();
                            }
                        }

                        return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        boolean onTouchUp(MotionEvent event) {
            // Cleared before delegating, so the draw no longer shows the drop border.
            mIsMoving = false;
            return mCalendarViewMode.onTouchUp(event);
        }

        /**
         * Linearly moves the overlay from fromRect to toRect. The edge values are copied first, so
         * changing either rect later has no effect. Only start and end reach the listener, not
         * cancel.
         */
        void animateViewBounds(final RectF fromRect, final RectF toRect,
                               final AnimatorListenerAdapter listener) {
            final float fromLeft = fromRect.left;
            final float fromTop = fromRect.top;
            final float fromRight = fromRect.right;
            final float fromBottom = fromRect.bottom;

            final float distanceLeft = toRect.left - fromRect.left;
            final float distanceTop = toRect.top - fromRect.top;
            final float distanceRight = toRect.right - fromRect.right;
            final float distanceBottom = toRect.bottom - fromRect.bottom;

            final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            final boolean isSmallMotion = Math.abs(distanceTop) <= 4f
                    && Math.abs(distanceBottom) <= 4f
                    && Math.abs(distanceLeft) <= 4f
                    && Math.abs(distanceRight) <= 4f;
            // If every edge moves by at most 4 px, an 80 ms animation is used, otherwise 225 ms.
            final long duration = isSmallMotion ? 80 : 225;

            animator.setDuration(duration);

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }
            });

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (overlayView != null) {
                        final float progress = valueAnimator.getAnimatedFraction();

                        overlayView.bounds.set(
                                fromLeft + distanceLeft * progress,
                                fromTop + distanceTop * progress,
                                fromRight + distanceRight * progress,
                                fromBottom + distanceBottom * progress);

                        DayCalendarView.this.invalidate();
                    }
                }
            });

            animator.start();
        }

        /**
         * Animates the overlay and the viewport together back to their initial values. Touches are
         * blocked until the end, and then state 3 is set.
         */
        void animateInitialViewBounds() {
            final RectF fromViewBounds = new RectF(overlayView.bounds);
            final RectF fromViewport = new RectF(mCurrentViewport);

            final RectF distanceViewBounds = new RectF(
                    mInitialViewBounds.left - fromViewBounds.left,
                    mInitialViewBounds.top - fromViewBounds.top,
                    mInitialViewBounds.right - fromViewBounds.right,
                    mInitialViewBounds.bottom - fromViewBounds.bottom
            );

            final RectF distanceViewport = new RectF(
                    mInitialViewport.left - fromViewport.left,
                    mInitialViewport.top - fromViewport.top,
                    mInitialViewport.right - fromViewport.right,
                    mInitialViewport.bottom - fromViewport.bottom
            );

            final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            final boolean isSmallMotion = Math.abs(distanceViewBounds.left) <= 4f
                    && Math.abs(distanceViewBounds.top) <= 4f
                    && Math.abs(distanceViewBounds.right) <= 4f
                    && Math.abs(distanceViewBounds.bottom) <= 4f
                    && Math.abs(distanceViewport.left) <= 4f
                    && Math.abs(distanceViewport.top) <= 4f
                    && Math.abs(distanceViewport.right) <= 4f
                    && Math.abs(distanceViewport.bottom) <= 4f;

            // Short duration only if all eight edges, of both bounds and viewport, move 4 px or
            // less.
            final long duration = isSmallMotion ? 80 : 225;

            animator.setDuration(duration);

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mIsMoving = false;
                    overlayView.selected = false;

                    setBlockTouch(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setBlockTouch(false);
                    if (overlayView != null) {
                        if (overlayView.isNew) {
                            // New items show the committed times of view, not the animated
                            // overlay.
                            mTimeIndicatorsView.set(overlayView.viewType, view.startTime,
                                    view.endTime, view.row);
                        }

                        setState(3);
                    }
                }
            });

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (overlayView != null) {
                        final float progress = valueAnimator.getAnimatedFraction();

                        overlayView.bounds.set(
                                fromViewBounds.left + distanceViewBounds.left * progress,
                                fromViewBounds.top + distanceViewBounds.top * progress,
                                fromViewBounds.right + distanceViewBounds.right * progress,
                                fromViewBounds.bottom + distanceViewBounds.bottom * progress);

                        mCurrentViewport.set(
                                fromViewport.left + distanceViewport.left * progress,
                                fromViewport.top + distanceViewport.top * progress,
                                fromViewport.right + distanceViewport.right * progress,
                                fromViewport.bottom + distanceViewport.bottom * progress);

                        computePositions("animateInitialViewBounds.onAnimationUpdate");
                    }
                }
            });

            animator.start();
        }

        /**
         * Returns a copy and leaves the overlay unchanged. Outside the time-bar mode, an existing
         * item shorter than the minimum selected height grows evenly, but only if each side would
         * grow by at least 16 dp. Example: minimum 120, height 60, so each side would grow by 30.
         * At 32 px per 16 dp nothing changes.
         */
        RectF getSuggestedOverlayViewBounds() {
            final RectF bounds = new RectF(overlayView.bounds);
            if (!(mCalendarViewMode instanceof TimeBarViewMode)) {
                if (!overlayView.isNew) {
                    final float diff = (mCalendarDrawingStyle.mMinimumSelectedCellHeight -
                            bounds.height()) / 2f;

                    if (diff >= PixelUtil.toPixelFromDIP(16f)) {
                        bounds.top -= diff;
                        bounds.bottom += diff;
                    }
                }
            }
            return bounds;
        }

        void draw(Canvas canvas) {
            if (overlayView == null) {
                return;
            }

            canvas.save();
            // Clips to the content area widened by the header margins, so the overlay can be drawn
            // slightly past the grid.
            canvas.clipRect(
                    mContentRect.left - mHeaderRowMarginLeft, mContentRect.top,
                    mContentRect.right + mHeaderRowMarginRight, mContentRect.bottom);
            // While an existing item is moved, a border shows the slot and row where it would
            // land.
            if (!overlayView.isNew && mIsMoving) {
                final int oldRow = overlayView.row;
                if (dragType == 2) {
                    int start = getTimeFromX(overlayView.bounds.left, getShopTimeBlock(overlayView.getShopId(), oldRow));
                    int end = start + overlayView.getDuration();
                    // Past closing time, start is moved back so the duration is kept. Example:
                    // close 1080, duration 60, start 1050 gives end 1080 and start 1020.
                    if (end > shopState.closeTime){
                        end = shopState.closeTime;
                        start = end - overlayView.getDuration();
                    }
                    int newRow = mCalendarViewMode.getFocusRowPosition(overlayView);
                    mTempRect.left = getOffsetXFromTime(start);
                    mTempRect.right = getOffsetXFromTime(end);
                    mTempRect.top = newRow * mCellHeight;
                    mTempRect.bottom = (newRow + 1) * mCellHeight;
                    // Turns content coordinates into view coordinates by adding the content origin
                    // and removing the scroll.
                    mTempRect.offset(mContentRect.left - scrollLeft, mContentRect.top - scrollTop);
                    canvas.save();
                    canvas.translate(mTempRect.left, mTempRect.top);
                    overlayView.drawFocusBorder(canvas, mCalendarDrawingStyle, mTempRect);
                    canvas.restore();
                }
            }
            // The overlay draws itself in local coordinates, with its origin at its top-left
            // corner.
            canvas.translate(overlayView.bounds.left, overlayView.bounds.top);
            overlayView.draw(canvas, mCalendarDrawingStyle);
            canvas.restore();
        }
    }

    public interface Callback {
    
        void onCreate(AppointmentDrawingView drawingView, boolean fromDragging);
    
        boolean onChange(AppointmentDrawingView drawingView, int start, int end, String formatTime);
    
        void onSelect(AppointmentDrawingView drawingView);
    
        void onPressBusyTime(int timeBlockId, int start, RectF bound);
    
        void onPressDayOfStore(AppointmentSettingsInfo shop, DrawingDayInfo drawingDayStoreDay);
    
        void onPressStore(AppointmentSettingsInfo shop);
    }
}
