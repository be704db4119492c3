package com.pelvivio.appointment.calendar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import com.pelvivio.appointment.common.TimeSlot;
import com.pelvivio.appointment.util.PixelUtil;
import com.pelvivio.appointment.util.Util;
import com.pelvivio.appointment.vm.AppointmentViewModel;
import com.pelvivio.appointment.vm.ShopState;

public class DayCalendarView extends BaseCalendarView {
    private ShopState shopState;
    private CalendarViewMode mCalendarViewMode;

    private Callback mCallback;

    // Touch

    private DraggableView mDraggableView = new DraggableView();
    private TimeIndicatorsView mTimeIndicatorsView = new TimeIndicatorsView();
    private DayCalendarViewProps props;

    class DraggableView {
        static final int DRAG_TYPE_NONE = 0;
        static final int DRAG_TYPE_EDGE = 1;
        static final int DRAG_TYPE_RECT = 2;
        private static final int STATE_UNDETERMINED = 0;
        private static final int STATE_BEGAN = 1;
        private static final int STATE_ACTIVE = 2;
        private static final int STATE_END = 3;
        private static final int INVALID_POINTER = -1;
        private static final int EDGE_STATE_UNKNOWN = 0;
        private static final int EDGE_STATE_IN_BOUND = 1;
        private static final int EDGE_STATE_OUT_BOUND = 2;
        final int mTouchSlop;
        final int mEdgeSlop;

        AppointmentDrawingView view;
        AppointmentDrawingView overlayView;
        int state;
        int dragType;
        int mActivePointerId = INVALID_POINTER;

        float mDownX;
        float mDownY;
        float mLastX;
        float mLastY;

        RectF mInitialViewport;
        RectF mInitialViewBounds;
        RectF mStartViewBounds;

        boolean mIsAutoScrolling;
        ValueAnimator mAutoScrollAnimator;
        boolean mIsMoving;

        int[][] mEdgeStates;

        /**
         * mEdgeSlop is 32dp converted to pixels. mTouchSlop is the platform's scaled touch slop.
         */
        DraggableView() {
            mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            mEdgeSlop = (int) PixelUtil.toPixelFromDIP(32.0F);
            reset();
        }

        void reset() {
            view = null;
            overlayView = null;
            state = STATE_UNDETERMINED;
            dragType = DRAG_TYPE_NONE;
            mDownX = 0;
            mDownY = 0;
            mLastX = 0;
            mLastY = 0;
            mActivePointerId = INVALID_POINTER;

            mInitialViewport = new RectF();
            mInitialViewBounds = new RectF();
            mStartViewBounds = new RectF();

            mIsMoving = false;

            // Rows are left, top, right, bottom. Columns are current and previous state.
            mEdgeStates = new int[][]{
                    {EDGE_STATE_UNKNOWN, EDGE_STATE_UNKNOWN},
                    {EDGE_STATE_UNKNOWN, EDGE_STATE_UNKNOWN},
                    {EDGE_STATE_UNKNOWN, EDGE_STATE_UNKNOWN},
                    {EDGE_STATE_UNKNOWN, EDGE_STATE_UNKNOWN}
            };
        }

        /**
         * The hit window is asymmetric: it reaches mEdgeSlop inside the edge but only mTouchSlop
         * past it. With edge 500, edgeSlop 64 and touchSlop 16, x in 436..516 hits.
         */
        boolean isEdgePressed(float edge, float x) {
            return edge - mEdgeSlop <= x && x <= edge + mTouchSlop;
        }

        void attachView(AppointmentDrawingView view, MotionEvent ev, int dragType) {
            mDownX = mLastX = ev.getX();
            mDownY = mLastY = ev.getY();
            mActivePointerId = ev.getPointerId(0);
            if (dragType == DRAG_TYPE_NONE) {
                this.dragType = DRAG_TYPE_NONE;
                // New views always start as a resize. Existing views resize only when the touch is
                // near the right edge; anywhere else moves them.
                if (!view.isNew && !isEdgePressed(getDrawX(view.bounds.right), ev.getX())) {
                    this.dragType = DRAG_TYPE_RECT;
                } else {
                    this.dragType = DRAG_TYPE_EDGE;
                }
            } else {
                this.dragType = dragType;
            }

            this.view = view;
            overlayView = new AppointmentDrawingView(view);
            // The overlay is a copy shifted from content coordinates into screen coordinates
            // (content origin minus scroll), so the original view's bounds stay untouched during
            // the drag.
            overlayView.bounds.offset(mContentRect.left - scrollLeft, mContentRect.top - scrollTop);
            overlayView.selected = true;
            overlayView.focusResize = this.dragType == DRAG_TYPE_EDGE;
            overlayView.visible = true;
            setState(STATE_BEGAN);
            if (view.isNew) {
                mTimeIndicatorsView.set(view.viewType, view.startTime, view.endTime, view.row);
            }
        }

        void setState(int state) {
            int oldState = this.state;
            if (oldState == state) {
                return;
            }
            this.state = state;
            // Only the first UNDETERMINED to BEGAN step snapshots the viewport and bounds and
            // animates the overlay. It reaches ACTIVE only after that animation ends.
            if (oldState == STATE_UNDETERMINED && state == STATE_BEGAN) {
                RectF viewBounds = getSuggestedOverlayViewBounds();
                mInitialViewport.set(mCurrentViewport);
                mInitialViewBounds.set(overlayView.bounds);
                mStartViewBounds.set(viewBounds);
                // Keeps parent scroll containers from intercepting the gesture once a drag has
                // begun.
                getParent().requestDisallowInterceptTouchEvent(true);
                animateViewBounds(overlayView.bounds, viewBounds, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setState(STATE_ACTIVE);
                    }
                });
            } else if (state == STATE_END) {
                // END clears the overlay and all drag fields, so nothing may read overlayView
                // after this call.
                reset();
                invalidate();
            }
        }

        /**
         * Tracks, per edge, whether the dragged view has crossed from inside the content rect to
         * within touch slop of its border, and returns whether auto-scroll should run. Each
         * edgeStates row is { current, previous }.
         */
        boolean updateEdgeStates(AppointmentDrawingView view, int[][] edgeStates, int dragType) {
            // An edge counts as "inbound" only on an IN_BOUND to OUT_BOUND transition, i.e. when
            // the view has just been pushed against that side.
            boolean isLeftInbound = edgeStates[0][0] == EDGE_STATE_OUT_BOUND && edgeStates[0][1] == EDGE_STATE_IN_BOUND;
            boolean isTopInbound = edgeStates[1][0] == EDGE_STATE_OUT_BOUND && edgeStates[1][1] == EDGE_STATE_IN_BOUND;
            boolean isRightInbound = edgeStates[2][0] == EDGE_STATE_OUT_BOUND && edgeStates[2][1] == EDGE_STATE_IN_BOUND;
            boolean isBottomInbound = edgeStates[3][0] == EDGE_STATE_OUT_BOUND && edgeStates[3][1] == EDGE_STATE_IN_BOUND;

            int state;
            if (view.bounds.left < mContentRect.left + mTouchSlop) {
                state = EDGE_STATE_OUT_BOUND;
            } else {
                state = EDGE_STATE_IN_BOUND;
            }

            // If the opposite edge already crossed, both slots take the new state so no transition
            // is recorded. Only one of two opposite edges can hold a crossing at a time.
            if (state != edgeStates[0][0]) {
                if (!isRightInbound) {
                    edgeStates[0][1] = edgeStates[0][0];
                    edgeStates[0][0] = state;
                } else {
                    edgeStates[0][1] = state;
                    edgeStates[0][0] = state;
                }
            }

            if (view.bounds.top < mContentRect.top + mTouchSlop) {
                state = EDGE_STATE_OUT_BOUND;
            } else {
                state = EDGE_STATE_IN_BOUND;
            }

            if (state != edgeStates[1][0]) {
                if (!isBottomInbound) {
                    edgeStates[1][1] = edgeStates[1][0];
                    edgeStates[1][0] = state;
                } else {
                    edgeStates[1][1] = state;
                    edgeStates[1][0] = state;
                }
            }

            if (view.bounds.right > mContentRect.right - mTouchSlop) {
                state = EDGE_STATE_OUT_BOUND;
            } else {
                state = EDGE_STATE_IN_BOUND;
            }

            if (state != edgeStates[2][0]) {
                if (!isLeftInbound) {
                    edgeStates[2][1] = edgeStates[2][0];
                    edgeStates[2][0] = state;
                } else {
                    edgeStates[2][1] = state;
                    edgeStates[2][0] = state;
                }
            }

            if (view.bounds.bottom > mContentRect.bottom - mTouchSlop) {
                state = EDGE_STATE_OUT_BOUND;
            } else {
                state = EDGE_STATE_IN_BOUND;
            }

            if (state != edgeStates[3][0]) {
                if (!isTopInbound) {
                    edgeStates[3][1] = edgeStates[3][0];
                    edgeStates[3][0] = state;
                } else {
                    edgeStates[3][1] = state;
                    edgeStates[3][0] = state;
                }
            }

            isLeftInbound = edgeStates[0][0] == EDGE_STATE_OUT_BOUND && edgeStates[0][1] == EDGE_STATE_IN_BOUND;
            isTopInbound = edgeStates[1][0] == EDGE_STATE_OUT_BOUND && edgeStates[1][1] == EDGE_STATE_IN_BOUND;
            isRightInbound = edgeStates[2][0] == EDGE_STATE_OUT_BOUND && edgeStates[2][1] == EDGE_STATE_IN_BOUND;
            isBottomInbound = edgeStates[3][0] == EDGE_STATE_OUT_BOUND && edgeStates[3][1] == EDGE_STATE_IN_BOUND;

            // The viewport is compared against -1 and 1, so scrolling toward a side is allowed
            // only while the viewport has not reached that limit.
            boolean canMove = (isLeftInbound && mCurrentViewport.left > -1.0F)
                    || (isTopInbound && mCurrentViewport.bottom < 1.0F)
                    || (isRightInbound && mCurrentViewport.right < 1.0F)
                    || (isBottomInbound && mCurrentViewport.top > -1.0F);

            // False when a moved rect touches two opposite sides (it is wider or taller than the
            // content), when no edge has crossed, or when the viewport cannot move further.
            return !((dragType == DRAG_TYPE_RECT && isLeftInbound && isRightInbound)
                    || (dragType == DRAG_TYPE_RECT && isTopInbound && isBottomInbound)
                    || (!isLeftInbound && !isRightInbound && !isTopInbound && !isBottomInbound)
                    || !canMove);
        }

    }

    class FloatingView {
        AppointmentDrawingView view;
        ValueAnimator animator;

        boolean createFromProps(String start, String end) {
            // An empty start or end clears the floating view. A null result from creation keeps
            // the previous view and returns false.
            if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
                AppointmentDrawingView view = mCalendarViewMode.createAppointmentDrawingView
                        (props.displayingShopId, props.newViewType, Util.getMinutes(start), Util.getMinutes(end),
                                mCalendarViewMode.getAppointmentViewModel().getSelectedEmployee(), 0);
                if (view != null) {
                    setView(view, null, false);
                    return true;
                }
            } else {
                this.view = null;
            }
            return false;
        }

        boolean createFromSingleTap(MotionEvent e) {
            AppointmentDrawingView view = mCalendarViewMode.createAppointmentDrawingView(e, false, props.newViewType);
            if (view != null) {
                setView(view, e, false);
                return true;
            }
            return false;
        }

        boolean createFromLongPress(MotionEvent e) {
            AppointmentDrawingView view = mCalendarViewMode.createAppointmentDrawingView(e, true, props.newViewType);
            if (view != null) {
                setView(view, e, true);
                return true;
            }
            return false;
        }

        void setView(AppointmentDrawingView view, final MotionEvent e, final boolean longPress) {
            mCalendarViewMode.computeViewRect(view);
            RectF old = new RectF();
            final RectF newBounds = new RectF(view.bounds);
            // With no previous view, the animation starts from a zero-width rect at the new left
            // edge, so the view grows rightwards. Otherwise it morphs from the previous view's
            // bounds.
            if (this.view == null) {
                old.set(view.bounds);
                old.right = old.left;
            } else {
                old.set(this.view.bounds);
            }
            this.view = view;
            this.view.bounds.set(old);
            mTimeIndicatorsView.set(this.view.viewType, this.view.startTime, this.view.endTime, this.view.row);
            // The bounds were just reset to the start rect, so this checks the start rect's
            // height. A zero-height start skips the animation, and with it the drag hand-off and
            // the callback.
            if (view.bounds.height() > 0) {
                animateViewBounds(old, newBounds, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view may have been cleared while animating. A long press hands it to
                        // dragging as an edge resize; other sources report the new times.
                        if (FloatingView.this.view != null) {
                            if (e != null && longPress) {
                                mDraggableView.attachView(FloatingView.this.view, e, DraggableView.DRAG_TYPE_EDGE);
                            } else {
                                mCallback.onChange(FloatingView.this.view, FloatingView.this.view.startTime, FloatingView.this.view.endTime, FloatingView.this.view.getEmployeeId());
                            }
                        }
                    }
                });
            }
        }

        void animateViewBounds(final RectF oldBounds, final RectF newBounds, final AnimatorListenerAdapter listener) {
            final float leftBound = oldBounds.left;
            final float leftDiff = newBounds.left - oldBounds.left;
            final float topBound = oldBounds.top;
            final float topDiff = newBounds.top - oldBounds.top;
            final float rightBound = oldBounds.right;
            final float rightDiff = newBounds.right - oldBounds.right;
            final float bottomBound = oldBounds.bottom;
            final float bottomDiff = newBounds.bottom - oldBounds.bottom;
            animator = ValueAnimator.ofFloat(0f, 1f);
            // Moves where every edge shifts by at most 4 px take 80 ms; larger ones take 225 ms.
            animator.setDuration((Math.abs(topDiff) <= 4 && Math.abs(bottomDiff) <= 4 && Math.abs(leftDiff) <= 4 && Math.abs(rightDiff) <= 4) ? 80 : 225);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing the animator lets computePositions recompute the rect again.
                    animator = null;
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (view != null) {
                        final float f = animation.getAnimatedFraction();
                        // Each edge is interpolated linearly. For example, left moving 100 to 160
                        // is at 130 when f is 0.5.
                        view.bounds.set(leftBound + leftDiff * f,
                                topBound + topDiff * f,
                                rightBound + rightDiff * f,
                                bottomBound + bottomDiff * f);
                        invalidate();
                    }
                }
            });
            animator.start();
        }

        void computePositions() {
            // While an animation runs, recomputing would overwrite the animated bounds, so it is
            // skipped.
            if (view != null && animator == null) {
                mCalendarViewMode.computeViewRect(view);
            }
        }

        boolean contains(MotionEvent e) {
            if (view != null) {
                float dx = getOffsetX(e.getX());
                // Maps x to a time column. With dx 130, cell width 40, openTime 540 and block 15,
                // column 3 gives 585. The range is half-open, so endTime itself is outside.
                int column = (int) (dx / mCellUnitWidth);
                int t = shopState.openTime + column * getTimeBlock();
                return t >= view.startTime && t < view.endTime;
            }
            return false;
        }

        void draw(Canvas canvas) {
            if (view != null) {
                // Converts content coordinates to screen coordinates, matching the overlay offset
                // used while dragging.
                float dx = mContentRect.left - scrollLeft;
                float dy = mContentRect.top - scrollTop;
                mCalendarViewMode.drawAppointmentDrawingView(canvas, view, dx, dy);
            }
        }

        /**
         * Always consumes the touch, including when there is no floating view.
         */
        boolean onTouchUp(MotionEvent e) {
            if (view == null) {
                return true;
            }
            int shopId = mDraggableView.overlayView.getShopId();
            RectF bounds = mDraggableView.overlayView.bounds;
            TimeSlot validTime = null;
            int row = mDraggableView.overlayView.row;

            AppointmentViewModel appointmentViewModel = mCalendarViewMode.getAppointmentViewModel(shopId, row);
            int startMinute = getTimeFromX(bounds.left, getShopTimeBlock(shopId, row));
            String employeeId = appointmentViewModel.getSelectedEmployee();

            // An edge drag takes both ends from the overlay. A rect drag keeps the overlay's
            // duration and moves only the start.
            if (mDraggableView.dragType == DraggableView.DRAG_TYPE_EDGE) {
                final int endMinute = getTimeFromX(bounds.right, getShopTimeBlock(shopId, row));
                validTime = appointmentViewModel.getValidTimesFromChanges(view.data, startMinute, endMinute, employeeId, true);
            } else {
                int endMinute = startMinute + mDraggableView.overlayView.getDuration();
                if (endMinute > shopState.closeTime) {
                    // Round the duration up to a whole time block so the view ends at closing time
                    int diff = mDraggableView.overlayView.getDuration() % getTimeBlock();
                    if (diff > 0) {
                        diff = mDraggableView.overlayView.getDuration() + getTimeBlock() - diff;
                    } else {
                        diff = mDraggableView.overlayView.getDuration();
                    }
                    startMinute = shopState.closeTime - diff;
                    endMinute = startMinute + mDraggableView.overlayView.getDuration();
                }

                validTime = appointmentViewModel.getValidTimesFromChanges(view.data, startMinute, endMinute, employeeId, false);
            }

            // A null validTime or a callback refusal sends the overlay back to its initial bounds
            // and does not change the view's times.
            if (validTime != null && mCallback.onChange(view, validTime.fromMinute, validTime.toMinute, employeeId)) {
                view.startTime = validTime.fromMinute;
                view.endTime = validTime.toMinute;
                mCalendarViewMode.computeViewRect(view);
                RectF avatarBounds = new RectF();
                // The target rect follows the validated times horizontally and keeps the overlay's
                // row.
                avatarBounds.left = getDrawX(getOffsetXFromTime(validTime.fromMinute));
                avatarBounds.right = getDrawX(getOffsetXFromTime(validTime.toMinute));
                avatarBounds.top = mDraggableView.overlayView.bounds.top;
                avatarBounds.bottom = mDraggableView.overlayView.bounds.bottom;
                mDraggableView.animateViewBounds(mDraggableView.overlayView.bounds, avatarBounds, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (view != null && view.isNew) {
                            mTimeIndicatorsView.set(view.viewType, view.startTime, view.endTime, view.row);
                        }
                        // Ends the drag only after the snap animation, so the overlay stays
                        // visible until it lands.
                        mDraggableView.setState(DraggableView.STATE_END);
                    }
                });
            } else {
                mDraggableView.animateInitialViewBounds();
            }

            return true;
        }

    }

}
