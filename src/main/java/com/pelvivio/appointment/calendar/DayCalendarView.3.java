package com.pelvivio.appointment.calendar;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.pelvivio.appointment.R;
import com.pelvivio.appointment.common.TimeSlot;
import com.pelvivio.appointment.model.ShopBusinessHoursInfo;
import com.pelvivio.appointment.util.PixelUtil;
import com.pelvivio.appointment.vm.ShopState;
import java.util.ArrayList;

public class DayCalendarView extends BaseCalendarView {
    protected final ArrayList<AppointmentDrawingView> mNotWorkingViews = new ArrayList<>();
    protected final ArrayList<AppointmentDrawingView> mAppointmentViews = new ArrayList<>();
    protected final ArrayList<AppointmentDrawingView> mSchedulerViews = new ArrayList<>();
    protected final ArrayList<AppointmentDrawingView> mDefaultNotWorkingViews = new ArrayList<>();
    protected final ArrayList<TimeSlot> mBusyStates = new ArrayList<>();
    private DraggableView mDraggableView = new DraggableView();
    private FloatingView mFloatingView = new FloatingView();
    private TimeIndicatorsView mTimeIndicatorsView = new TimeIndicatorsView();
    private Callback mCallback;

    private CalendarViewMode mCalendarViewMode;

    protected String[] mColumnTimeStrings;
    protected String[] mColumnSubTimeStrings;
    protected boolean[] mColumnSubTimeStatus;

    private DayCalendarViewProps props;
    private ShopState shopState;
    private boolean mBusyStatesVisible = false;

    protected void drawHeader(Canvas canvas) {
        int columnCount = contentColumn();

        float viewLeft = mContentRect.left - scrollLeft;

        if (mCalendarDrawingStyle.mHasHeaderRow > 0) {
            // Slots per hour column, e.g. a 15-minute block gives 60/15 = 4. A block of 0 throws
            // here, and a block that does not divide 60 drops the remainder.
            final int total_slots = 60/getTimeBlock();
            final float BASE_HEIGHT = PixelUtil.toPixelFromDIP(36f);
            // Counts and remaining capacity are enabled only in "daily" mode when the busy-state
            // config has an entry for this shop's id whose "enabled" value is the string "true".
            // shopState.info must be a ShopBusinessHoursInfo for the cast.
            boolean isEnabledBusyStates = mCalendarViewMode.name().equals("daily") &&
                    props.busyStatesConfig != null && shopState != null &&
                    props.busyStatesConfig.containsKey(String.valueOf(((ShopBusinessHoursInfo) shopState.info).shopId)) &&
                    "true".equals(props.busyStatesConfig.get(String.valueOf(((ShopBusinessHoursInfo) shopState.info).shopId)).get("enabled"));

            // Showing the busy-state row is separate from enabling it. It is never shown in
            // "timebar" mode, even when the config enables it.
            boolean isVisibleBusyStates = !mCalendarViewMode.name().equals("timebar") && mBusyStatesVisible;
            mCalendarDrawingStyle.mHeaderPaint.setTextAlign(Paint.Align.CENTER);
            mCalendarDrawingStyle.mHeaderPaint.setColor(mCalendarDrawingStyle.mHeaderRowStyle.textColor);
            mTempRect.set(
                    mHeaderRowRect.left - mHeaderRowMarginRight,
                    mHeaderRowRect.top,
                    mHeaderRowRect.right,
                    mHeaderRowRect.bottom);
            // Everything up to restoreToCount is clipped to the header row, widened on the left by
            // mHeaderRowMarginRight.
            int saved = canvas.save();
            canvas.clipRect(mTempRect);
            mTempRect.set(
                    mHeaderRowRect.left - mHeaderRowMarginRight,
                    mHeaderRowRect.top,
                    mHeaderRowRect.right,
                    mHeaderRowRect.top + BASE_HEIGHT);
            float textY = mTempRect.centerY() + 0.5f * mCalendarDrawingStyle.mHeaderRowStyle.textHeight;
            float subTextY = mTempRect.centerY() + 0.5f * 0.7f * mCalendarDrawingStyle.mHeaderRowStyle.textHeight;
            // Vertical middle of the area below the base row, which holds the divider between the
            // two busy-state rows. It is raised by 6dp when only one row (the counts) is shown.
            float endY = (mHeaderRowRect.top + BASE_HEIGHT) + ((mHeaderRowRect.height() - BASE_HEIGHT) / 2f) - (isEnabledBusyStates ? 0f : PixelUtil.toPixelFromDIP(6));
            for (int column = 0; column < columnCount; ++column) {
                mTempRect.left = column * mCellWidth + viewLeft;
                mTempRect.right = mTempRect.left + mCellWidth;
                // Only columns that overlap the header row are drawn.
                if (mTempRect.intersects(mHeaderRowRect.left, mHeaderRowRect.top, mHeaderRowRect.right, mHeaderRowRect.bottom)) {
                    mCalendarDrawingStyle.mHeaderPaint.setTextSize(mCalendarDrawingStyle.mHeaderRowStyle.textSize);
                    mCalendarDrawingStyle.mHeaderPaint.setAlpha(255);
                    canvas.drawText(mColumnTimeStrings[column], mTempRect.left, textY, mCalendarDrawingStyle.mHeaderPaint);

                    if (isVisibleBusyStates) {
                        mCalendarDrawingStyle.mGridPaint.setColor(mCalendarDrawingStyle.mGridColor);
                        canvas.drawLine(mTempRect.left,
                                (mHeaderRowRect.top + BASE_HEIGHT) ,
                                mTempRect.left,
                                mHeaderRowRect.bottom,
                                mCalendarDrawingStyle.mGridPaint);
                    }
                    // draw tail
                    if (column == columnCount - 1) {
                        // The closing label uses index column + 1, so mColumnTimeStrings needs
                        // columnCount + 1 entries. For example, 9 hour columns need 10 labels.
                        canvas.drawText(mColumnTimeStrings[column + 1], mTempRect.left + mCellWidth, textY, mCalendarDrawingStyle.mHeaderPaint);
                        if (isVisibleBusyStates) {
                            mCalendarDrawingStyle.mGridPaint.setColor(mCalendarDrawingStyle.mGridColor);
                            // Inset by the grid thickness so the closing line stays inside the
                            // clip at the right edge.
                            canvas.drawLine(mTempRect.left + mCellWidth - mCalendarDrawingStyle.mGridThickness,
                                    (mHeaderRowRect.top + BASE_HEIGHT) ,
                                    mTempRect.left + mCellWidth - mCalendarDrawingStyle.mGridThickness,
                                    mHeaderRowRect.bottom,
                                    mCalendarDrawingStyle.mGridPaint);
                        }
                    }
                    // draw busy states
                    if (shopState != null && isVisibleBusyStates) {
                        // Shrinks the busy-state text when a time unit is narrower than 16 px. For
                        // example, 8 px gives a factor of 0.5, and 16 px or more keeps 1.
                        float minValue = Math.min(1f, (mCellUnitWidth / 16f));
                        float textSize = (float) Math.floor((0.7f * mCalendarDrawingStyle.mHeaderRowStyle.textSize) * minValue);

                        for (int i = 0; i < total_slots; i++) {
                            // Each header column is one hour. For example, openTime 540, column 2,
                            // i 1 and a 15-minute block give 675 to 690.
                            int from = shopState.openTime + column * 60 + i * getTimeBlock();
                            int to = from + getTimeBlock();
                            TimeSlot busyState = null;
                            // Only an exact from/to match counts. A slot with no entry is shown as
                            // 0 reservations.
                            for (TimeSlot bs : mBusyStates) {
                                if (bs.fromMinute == from && bs.toMinute == to) {
                                    busyState = bs;
                                    break;
                                }
                            }
                            if (busyState == null) busyState = new TimeSlot(from, to, 0);
                            mCalendarDrawingStyle.mHeaderPaint.setTextSize(textSize);
                            // With the enabled layout, the count sits 9dp above the divider.
                            // Otherwise it sits below endY by 0.7 of the text size.
                            canvas.drawText(busyState.numberOfReservations + "", mTempRect.left + (mCellUnitWidth * (i + 0.5f)), (endY - (isEnabledBusyStates ? PixelUtil.toPixelFromDIP(9) : (-textSize * 0.7f))), mCalendarDrawingStyle.mHeaderPaint);

                            // The line at i == 0 is skipped because the column line at the cell's
                            // left edge already covers it.
                            if (i > 0) {
                                mCalendarDrawingStyle.mGridPaint.setColor(mCalendarDrawingStyle.mSubGridColor);
                                canvas.drawLine(mTempRect.left + (mCellUnitWidth * i),
                                        (mHeaderRowRect.top + BASE_HEIGHT),
                                        mTempRect.left + (mCellUnitWidth * i),
                                        mHeaderRowRect.bottom,
                                        mCalendarDrawingStyle.mGridPaint);
                            }
                            if (isEnabledBusyStates) {
                                // A slot with reservations and nothing remaining is drawn in red.
                                // The colour is reset right after so later text keeps the default.
                                if (busyState.numberOfReservations > 0 && busyState.remainingSlot == 0) {
                                    mCalendarDrawingStyle.mHeaderPaint.setColor(Color.parseColor("#FF3C3C"));
                                }
                                canvas.drawText(busyState.remainingSlot + "", mTempRect.left + (mCellUnitWidth * (i + 0.5f)), (endY + PixelUtil.toPixelFromDIP(19)), mCalendarDrawingStyle.mHeaderPaint);
                                mCalendarDrawingStyle.mHeaderPaint.setColor(mCalendarDrawingStyle.mHeaderRowStyle.textColor);
                            }
                        }
                    }
                    // draw subTimeStatus strings
                    if (mColumnSubTimeStatus.length > 0 && column < mColumnTimeStrings.length - 1) {
                        mCalendarDrawingStyle.mHeaderPaint.setTextSize(mCalendarDrawingStyle.mHeaderRowStyle.textSize * 0.7f);
                        // Half-transparent sub-labels. Alpha and text size are reset at the start
                        // of every column.
                        mCalendarDrawingStyle.mHeaderPaint.setAlpha(128);
                        for (int j = 0; j < mColumnSubTimeStatus.length; ++j) {
                            if (mColumnSubTimeStatus[j]) {
                                canvas.drawText(mColumnSubTimeStrings[column * mColumnSubTimeStatus.length + j], mTempRect.left + (j + 1) * mCellUnitWidth, subTextY, mCalendarDrawingStyle.mHeaderPaint);
                            }
                        }
                    }
                }
            }
            if (isVisibleBusyStates) {
                if (isEnabledBusyStates) {
                    mCalendarDrawingStyle.mGridPaint.setColor(mCalendarDrawingStyle.mSubGridColor);
                    // The divider is clamped to the content area plus the header margin on each
                    // side.
                    canvas.drawLine(Math.max(getDrawX(0), (mContentRect.left - mHeaderRowMarginRight)), endY, Math.min(getDrawX(mSurfaceRect.width()), (mContentRect.right + mHeaderRowMarginRight)), endY, mCalendarDrawingStyle.mGridPaint);
                }
                mCalendarDrawingStyle.mGridPaint.setColor(mCalendarDrawingStyle.mGridColor);
                canvas.drawLine(mViewRect.left, (mHeaderRowRect.top + BASE_HEIGHT), mViewRect.right,
                        (mHeaderRowRect.top + BASE_HEIGHT),
                        mCalendarDrawingStyle.mGridPaint);
            }
            canvas.restoreToCount(saved);

        }

        // These run after the clip is restored and even when there is no header row.
        mCalendarViewMode.drawHeaderColumnInDay(canvas);
        drawTotalApptInDay(canvas);
    }
    protected void drawTotalApptInDay(Canvas canvas){
        mCalendarViewMode.drawTotalApptInDay(canvas);
    }
    protected void drawTodaySeekbar(Canvas canvas){
        mCalendarViewMode.drawTodaySeekbar(canvas);
    }

    protected void drawContent(Canvas canvas) {
        mCalendarViewMode.drawContent(canvas);
    }

    protected void drawTimeIndicators(Canvas canvas) {
        mCalendarViewMode.drawTimeIndicators(canvas);
    }

    @Override
    protected boolean handleOnLongPress(MotionEvent e) {
        // With no mode set, the gesture is reported as not handled.
        return mCalendarViewMode != null && mCalendarViewMode.handleOnLongPress(e);
    }

    @Override
    protected boolean handleOnSingleTapUp(MotionEvent e) {
        return mCalendarViewMode != null && mCalendarViewMode.handleOnSingleTapUp(e);
    }

    private AppointmentDrawingView findAppointmentDrawingViewByXY(float x, float y) {
        return findAppointmentDrawingViewByXY(x, y, 0);
    }

    private AppointmentDrawingView findAppointmentDrawingViewByXY(float x, float y, int priority) {
        // Touches on the header column or header row never hit a view. The rest are converted to
        // content coordinates.
        if (x <= mHeaderColumnRect.right || y <= mHeaderRowRect.bottom) return null;
        x = getOffsetX(x);
        y = getOffsetY(y);
        // Here col counts time-block units, not hour columns. For example, x of 3.4 units with a
        // 15-minute block gives openTime + 45.
        int col = (int) (x / mCellUnitWidth);
        int timeValue = shopState.openTime + col * getTimeBlock();

        // Priority 0 searches appointments, then scheduler views. Priority 1 searches appointments
        // only and 4 searches schedulers only. Time is matched half-open and y inclusive, and the
        // last matching entry in a list wins.
        if (mAppointmentViews != null && (priority == 0 || priority == 1)) {
            for (int i = mAppointmentViews.size() - 1; i >= 0; i--) {
                AppointmentDrawingView v = mAppointmentViews.get(i);
                if (timeValue >= v.startTime && timeValue < v.endTime) {
                    if (y >= v.bounds.top && y <= v.bounds.bottom) {
                        return v;
                    }
                }
            }
        }
        if (mSchedulerViews != null && (priority == 0 || priority == 4)) {
            for (int i = mSchedulerViews.size() - 1; i >= 0; i--) {
                AppointmentDrawingView v = mSchedulerViews.get(i);
                if (timeValue >= v.startTime && timeValue < v.endTime) {
                    if (y >= v.bounds.top && y <= v.bounds.bottom) {
                        return v;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Appointments are searched before scheduler views, and the first id match is returned.
     */
    private AppointmentDrawingView findAppointmentViewById(String id) {
        for (AppointmentDrawingView v : mAppointmentViews) {
            if (TextUtils.equals(v.getDataId(), id)) {
                return v;
            }
        }
        for (AppointmentDrawingView v : mSchedulerViews) {
            if (TextUtils.equals(v.getDataId(), id)) {
                return v;
            }
        }
        return null;
    }

    public void performClick(String id) {
        AppointmentDrawingView view = findAppointmentViewById(id);
        // An id that matches nothing does nothing. If it matches, mCallback must already be set.
        if (view != null) mCallback.onSelect(view);
    }

    // Marks, by bisection, the sub-time labels whose ranges fit between their shown neighbours
    private static void calculateSubTimeStatus(boolean[] status, float[][] ranges, int left, int right, float previous, float next) {
        // Only entries strictly between previous and next are marked. A rejected middle entry
        // stops the search for its whole sub-range. Entries are only ever set to true, so status
        // must start cleared.
        int mid = left + (right - left) / 2;
        float[] range = ranges[mid];
        if (range[0] > previous && range[1] < next) {
            status[mid] = true;
            if (mid > left) {
                calculateSubTimeStatus(status, ranges, left, mid - 1, previous, range[0]);
            }
            if (mid < right) {
                calculateSubTimeStatus(status, ranges, mid + 1, right, range[1], next);
            }
        }
    }

    protected void drawDebugViews(Canvas canvas) {
    }

    // Single-row time bar layout
    class TimeBarViewMode extends CalendarViewMode {
        TimeBarViewMode() {
            super();
        }

        @Override
        void init(String name) {
            // The 24dp side margins leave room for the edge time labels. The clips in this mode
            // widen the content area by the same amounts.
            mHeaderRowMarginLeft = mHeaderRowMarginRight = PixelUtil.toPixelFromDIP(24f);
            mCalendarDrawingStyle.mHasHeaderColumn = 0;
            mCalendarDrawingStyle.mHasHeaderRow = 1;
            mCalendarDrawingStyle.mHeaderColumnStyle.width = 0f;
            mCalendarDrawingStyle.mHeaderRowStyle.height = PixelUtil.toPixelFromDIP(36f);
            scrollVerticalEnabled = false;
            scaleVerticalEnabled = false;
            // All these settings are made before the base init runs.
            mCalendarViewSettings.defaultZoomMode = 0;
            super.init(name);
        }

        @Override
        void computeCellSize() {
            super.computeCellSize();
            // Always two rows in the time bar, overriding whatever the base computed.
            mRowCount = 2;
        }

        @Override
        void computeMinMaxViewportSize(float viewportWidth, float viewportHeight, int rowCount, int columnCount, int time_block) {
            // The minimum cell fills the viewport. The initial width is at least the touch size
            // per slot times the slots per hour, e.g. 4 × touch size for a 15-minute block. The
            // maximum is 3× the initial size.
            mCalendarDrawingStyle.mMinimumCellWidth = viewportWidth / columnCount;
            mCalendarDrawingStyle.mMinimumCellHeight = viewportHeight / rowCount;
            mCalendarDrawingStyle.mInitCellWidth = Math.max(getResources().getDimensionPixelSize(R.dimen.config_minScalingTouchMajor)
                    * (int) (60f / time_block), Math.max(getResources().getDimensionPixelSize(R.dimen.csInitCellWidth), mCalendarDrawingStyle.mMinimumCellWidth));
            mCalendarDrawingStyle.mInitCellHeight = Math.max(PixelUtil.toPixelFromDIP(96f), mCalendarDrawingStyle.mMinimumCellHeight);
            mCalendarDrawingStyle.mMaximumCellWidth = mCalendarDrawingStyle.mInitCellWidth * 3f;
            mCalendarDrawingStyle.mMaximumCellHeight = mCalendarDrawingStyle.mInitCellHeight * 3f;
        }

        @Override
        void computeViewRect(AppointmentDrawingView view) {
            // Views span their times horizontally and always fill the first cell row.
            view.bounds.left = getOffsetXFromTime(view.startTime);
            view.bounds.right = getOffsetXFromTime(view.endTime);
            view.bounds.top = 0;
            view.bounds.bottom = mCellHeight;
        }

        @Override
        void computeOverlappedViewRect(ArrayList<AppointmentDrawingViewGroup> appointmentDrawingViewGroups, float x, float y, RectF boundsF, int[] overlappedCounts) {
            // The tap position is ignored. Overlaps are laid out from 0 to the cell height.
            AppointmentDrawingViewGroup.computeOverlappedViewRect(appointmentDrawingViewGroups, 0, mCellHeight, boundsF, overlappedCounts);
        }

        @Override
        void drawNotWorkingViews(Canvas canvas) {
            canvas.save();
            canvas.clipRect(
                    mContentRect.left - mHeaderRowMarginLeft,
                    mContentRect.top,
                    mContentRect.right + mHeaderRowMarginRight,
                    mContentRect.bottom);
            drawAppointmentDrawingViews(canvas,
                    getAppointmentViewModel().getSelectedEmployee() != null ? mNotWorkingViews : mDefaultNotWorkingViews);
            canvas.restore();
        }

        @Override
        boolean handleOnLongPress(MotionEvent e) {
            if (mFloatingView.contains(e)) {
                AppointmentDrawingView v = mFloatingView.view;
                // The handle is 1 when the press is on the view's right edge, measured in content
                // coordinates, and 2 otherwise.
                int e_handle = mDraggableView.isEdgePressed(v.bounds.right, getOffsetX(e.getX())) ? 1 : 2;
                mDraggableView.attachView(v, e, e_handle);
                return true;
            }

            return mFloatingView.createFromLongPress(e);
        }

        @Override
        boolean handleOnSingleTapUp(MotionEvent e) {
            if (mFloatingView.contains(e)) {
                mCallback.onSelect(mFloatingView.view);
                return true;
            }

            return mFloatingView.createFromSingleTap(e);
        }

        @Override
        boolean onTouchUp(MotionEvent e) {

            // Without a dragged overlay, the drag state is set to 3 and the event is consumed.
            if (mDraggableView.overlayView != null) {
                return mFloatingView.onTouchUp(e);
            } else {
                mDraggableView.setState(3);
                return true;
            }
        }

        @Override
        void drawTimeIndicators(Canvas canvas) {
            // A new dragged overlay's bounds are passed unchanged. The floating view's bounds are
            // converted with getDrawX/getDrawY.
            if (mDraggableView.overlayView != null && mDraggableView.overlayView.isNew) {
                mTimeIndicatorsView.draw(canvas, mDraggableView.overlayView.bounds.left, mDraggableView.overlayView.bounds.right, mDraggableView.overlayView.bounds.top);
            } else if (mFloatingView.view != null) {
                mTimeIndicatorsView.draw(canvas, getDrawX(mFloatingView.view.bounds.left), getDrawX(mFloatingView.view.bounds.right), getDrawY(mFloatingView.view.bounds.top));
            }
        }

        @Override
        AppointmentDrawingView createAppointmentDrawingView(
                int shopId, int startTime, int endTime, int column,
                String employeeId, int row) {
            // The given employeeId and row are ignored. The shop's selected employee and row 0 are
            // always used.
            return super.createAppointmentDrawingView(shopId, startTime, endTime, column,
                    getAppointmentViewModel(shopId).getSelectedEmployee(), 0);
        }

        @Override
        void drawAppointmentDrawingView(Canvas canvas, AppointmentDrawingView view, float fromX, float fromY) {
            mTempRect.set(view.bounds);
            mTempRect.offset(fromX, fromY);
            // A view is marked invisible while it is being dragged, when it belongs to an employee
            // other than the selected one, or when it lies outside the widened content area. New
            // and unassigned views skip the employee check.
            view.visible = mDraggableView.view != view &&
                    (view.isNew || view.getEmployeeId() == null ||
                    TextUtils.equals(getAppointmentViewModel().getSelectedEmployee(), view.getEmployeeId()))
                    && mTempRect.intersects(mContentRect.left - mHeaderRowMarginLeft, mContentRect.top, mContentRect.right + mHeaderRowMarginRight, mContentRect.bottom);
            canvas.save();
            canvas.translate(mTempRect.left, mTempRect.top);
            view.draw(canvas, mCalendarDrawingStyle);
            canvas.restore();
        }

        @Override
        void drawTotalApptInDay(Canvas canvas) {
        }

        @Override
        String name() {
            return "timebar";
        }
    }

}
