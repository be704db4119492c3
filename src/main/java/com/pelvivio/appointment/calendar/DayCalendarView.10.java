package com.pelvivio.appointment.calendar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.pelvivio.appointment.R;
import com.pelvivio.appointment.common.TimeSlot;
import com.pelvivio.appointment.model.AppointmentInfo;
import com.pelvivio.appointment.model.BaseModel;
import com.pelvivio.appointment.model.EmployeeInfo;
import com.pelvivio.appointment.model.EmployeeSchedulerInfo;
import com.pelvivio.appointment.model.ShopBusinessHoursInfo;
import com.pelvivio.appointment.util.PixelUtil;
import com.pelvivio.appointment.util.Util;
import com.pelvivio.appointment.vm.AppointmentViewModel;
import com.pelvivio.appointment.vm.ShopState;
import java.util.ArrayList;

/**
 * A subclass of {@link BaseCalendarView} which shows events in a day list style.
 */
public class DayCalendarView extends BaseCalendarView {

    private CalendarViewMode mCalendarViewMode;
    private DayCalendarViewProps props;
    private ShopState shopState;
    private ArrayList<EmployeeInfo> mEmployeeInfos = new ArrayList<>();
    private DraggableView mDraggableView = new DraggableView();
    private TimeIndicatorsView mTimeIndicatorsView = new TimeIndicatorsView();
    private int mFocusRow = -1;
    private Callback mCallback;

    /**
     * Time labels drawn above the start and end edges of an overlay being created. Each label is a
     * rounded box with a small pointer beneath it, anchored at a given point.
     */
    class TimeIndicatorsView {
        final float w = PixelUtil.toPixelFromDIP(48f);
        final float h = PixelUtil.toPixelFromDIP(18f);
        final float br = PixelUtil.toPixelFromDIP(6f);
        Path pointerPath;

        int viewType;
        int fromMinute;
        int toMinute;
        String fromHHMM;
        String toHHMM;
        int row;
        int color;
        int textColor;


        /**
         * The pointer triangle is built once around the origin, pointing down with its tip 5dp
         * below y = 0. drawAtTime translates the canvas, so the same path serves every anchor.
         */
        TimeIndicatorsView() {
            float cw = PixelUtil.toPixelFromDIP(10f);
            float ch = PixelUtil.toPixelFromDIP(5f);
            this.pointerPath = new Path();
            pointerPath.moveTo(-cw / 2f, 0);
            pointerPath.lineTo(cw / 2f, 0);
            pointerPath.lineTo(0, ch);
            pointerPath.close();

            reset();
        }

        /**
         * The -1 minutes make the next set() always reformat both labels. The null strings stop
         * draw() from painting anything until set() runs.
         */
        void reset() {
            viewType = 0;
            fromMinute = -1;
            toMinute = -1;
            fromHHMM = null;
            toHHMM = null;
            row = -1;
            color = 0;
            textColor = 0;
        }

        /**
         * Colours and formatted times are recomputed only when their input changes, so calling
         * this on every move does no repeated resource lookups or formatting.
         */
        void set(int viewType, int fromMinute, int toMinute, int row) {
            if (this.viewType != viewType) {
                this.viewType = viewType;
                if (viewType == 4) {
                    color = getResources().getColor(R.color.appt_scheduler_stroke_color);
                    textColor = getResources().getColor(R.color.appt_scheduler_bg_color);
                } else {
                    color = getResources().getColor(R.color.appt_status_new_stroke_color);
                    textColor = getResources().getColor(R.color.appt_status_new_bg_color);
                }
            }

            if (this.fromMinute != fromMinute) {
                this.fromMinute = fromMinute;
                fromHHMM = Util.getHMM(fromMinute, props.res.strings.get("next_day"));
            }

            if (this.toMinute != toMinute) {
                this.toMinute = toMinute;
                toHHMM = Util.getHMM(toMinute, props.res.strings.get("next_day"));
            }

            this.row = row;
        }

        void draw(Canvas canvas, float xLeft, float xRight, float y) {
            drawAtTime(canvas, fromHHMM, xLeft, y);
            drawAtTime(canvas, toHHMM, xRight, y);
        }

        /**
         * Labels are skipped when there is no text, or when the anchor lies more than one label
         * size outside mViewRect. The margin lets a partly visible label still draw.
         */
        void drawAtTime(Canvas canvas, String str, float x, float y) {
            if (str == null || x < mViewRect.left - w ||
                    x > mViewRect.right + w ||
                    y < mViewRect.top - h ||
                    y > mViewRect.bottom + h) {
                return;
            }

            canvas.save();
            canvas.translate(x, y);

            // The box sits wholly above the anchor (from -h to 0), so the pointer below it touches
            // the anchor point.
            mTempRect.set(-w / 2f, -h, w / 2f, 0);

            // The background paint is shared, so anti-aliasing is switched on only for the rounded
            // shapes and switched off again afterwards.
            mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(true);
            mCalendarDrawingStyle.mBackgroundPaint.setColor(color);
            canvas.drawRoundRect(mTempRect, br, br, mCalendarDrawingStyle.mBackgroundPaint);
            canvas.drawPath(pointerPath, mCalendarDrawingStyle.mBackgroundPaint);
            mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(false);

            mCalendarDrawingStyle.mTextPaint.setTextSize(PixelUtil.toPixelFromSP(14f));
            mCalendarDrawingStyle.mTextPaint.setColor(textColor);
            mCalendarDrawingStyle.mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(str, 0f, -h / 2f + PixelUtil.toPixelFromSP(5f), mCalendarDrawingStyle.mTextPaint);
            // The text paint is shared too, and other drawing relies on LEFT alignment.
            mCalendarDrawingStyle.mTextPaint.setTextAlign(Paint.Align.LEFT);
            canvas.restore();
        }
    }

    /**
     * Per-mode touch, scroll, scale and drawing behaviour. The flags let a mode lock an axis
     * without overriding the handlers.
     */
    abstract class CalendarViewMode {

        boolean scrollHorizontalEnabled = true;
        boolean scrollVerticalEnabled = true;
        boolean scaleHorizontalEnabled = true;
        boolean scaleVerticalEnabled = true;

        abstract String name();


        boolean onTouchUpNewView(MotionEvent event) {
            int shopId = mDraggableView.overlayView.getShopId();

            int row = getRowFromY(mDraggableView.overlayView.bounds.centerY());
            AppointmentViewModel appointmentViewModel = getAppointmentViewModel(shopId, row);
            int startTime = getTimeFromX(mDraggableView.overlayView.bounds.left,
                    getShopTimeBlock(shopId, row));
            int endTime = getTimeFromX(mDraggableView.overlayView.bounds.right,
                    getShopTimeBlock(shopId, row));
            // Only the "daily" mode maps rows to employees, so row must index mEmployeeInfos
            // there. Other modes pass no employee.
            String employeeId = !TextUtils.equals(mCalendarViewMode.name(), "daily") ? null
                    : mEmployeeInfos.get(row).id;

            TimeSlot timeSlot = appointmentViewModel.getValidTimesFromChanges(
                    mDraggableView.view.data, startTime, endTime, employeeId, true);

            if (timeSlot != null) {
                mDraggableView.view.startTime = timeSlot.fromMinute;
                mDraggableView.view.endTime = timeSlot.toMinute;

                final RectF toBounds = new RectF();
                toBounds.left = getDrawX(getOffsetXFromTime(timeSlot.fromMinute));
                toBounds.right = getDrawX(getOffsetXFromTime(timeSlot.toMinute));
                toBounds.top = getDrawY(row * mCellHeight);
                toBounds.bottom = getDrawY((row + 1) * mCellHeight);
                mDraggableView.animateViewBounds(mDraggableView.overlayView.bounds, toBounds, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view is read before setState(3), so the callback receives the view
                        // that was dragged, whatever the state change does to the field.
                        final AppointmentDrawingView createdView = mDraggableView.view;
                        mDraggableView.setState(3);
                        mTimeIndicatorsView.reset();
                        if (createdView != null) {
                            mCallback.onCreate(createdView, true);
                        }
                    }
                });
            } else {
                mDraggableView.animateInitialViewBounds();
            }
            return true;
        }

        boolean onTouchUpSelectedView(MotionEvent event) {

            boolean isDaily =
                    TextUtils.equals(mCalendarViewMode.name(), "daily");

            // Pick up valid position and time
            int shopId = mDraggableView.view.getShopId();
            // In daily mode a drop can move the view to another employee's row. Otherwise it stays
            // on its own row and keeps its own employee.
            int row = isDaily ?
                    getRowFromY(mDraggableView.overlayView.bounds.centerY()) :
                    mDraggableView.overlayView.row;
            AppointmentViewModel appointmentViewModel = getAppointmentViewModel(shopId, row);
            ShopState shopState = appointmentViewModel.getShopState();
            int shopTimeBlock = getShopTimeBlock(shopId, row);
            int startTime = getTimeFromX(mDraggableView.overlayView.bounds.left, shopTimeBlock);
            int endTime;
            String employeeId = !isDaily ?
                    mDraggableView.view.getEmployeeId() :
                    mEmployeeInfos.get(row).id;
            TimeSlot timeSlot;
            if (mDraggableView.dragType == 1) {

                // A resize keeps the dragged start and clamps the end to closing time.
                endTime = Math.min(
                        getTimeFromX(mDraggableView.overlayView.bounds.right, shopTimeBlock), appointmentViewModel.getShopCloseTime());
                timeSlot = appointmentViewModel.getValidTimesFromChanges(mDraggableView.view.data, startTime, endTime, employeeId, true);
            } else {
                int duration = mDraggableView.overlayView.getDuration();
                endTime = startTime + duration;

                // Keep the moved view inside the shop hours, aligned to whole time blocks
                if (endTime > shopState.closeTime) {
                    // A move that runs past closing is pulled back so that the duration, rounded
                    // up to whole blocks, ends at close. For example, close 1080, duration 50 and
                    // block 15 give remainder 5, rounded 60, start 1020 and end 1070. The end
                    // keeps the real duration.
                    int remainder = duration % shopTimeBlock;
                    int roundedDuration = remainder > 0 ? duration + (shopTimeBlock - remainder) : duration;
                    startTime = shopState.closeTime - roundedDuration;
                    endTime = mDraggableView.overlayView.getDuration() + startTime;
                }
                timeSlot = appointmentViewModel.getValidTimesFromChanges(mDraggableView.view.data, startTime, endTime, employeeId, false);
            }
            consoleLog("employeeId:" + employeeId);
            consoleLog("validTimes:" + timeSlot);
            // The focus row follows the drop even when the change is rejected below.
            mFocusRow = row;

            // onChange runs only when a valid slot exists. If it returns false, the view animates
            // back to where it started.
            if (timeSlot == null || !mCallback.onChange(mDraggableView.view,
                    timeSlot.fromMinute, timeSlot.toMinute, employeeId)) {
                mDraggableView.animateInitialViewBounds();
            }
            return true;
        }

        boolean handleOnLongPress(MotionEvent event) {
            AppointmentDrawingView view = findAppointmentDrawingViewByXY(event.getX(), event.getY());
            if (view == null) {
                // A long press on empty space creates a one-block view to drag. Only one view can
                // be attached at a time.
                view = createAppointmentDrawingView(event, true, 1);
            }
            if (view != null) {
                mDraggableView.attachView(view, event, 0);
                mTimeIndicatorsView.set(view.viewType, view.startTime, view.endTime, view.row);
                return true;
            }
            return false;
        }

        boolean handleOnSingleTapUp(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            AppointmentDrawingView view;
            if ((view = findAppointmentDrawingViewByXY(x, y)) == null) {
                // Tap-to-mark-busy applies only when the displayed shop has busy states configured
                // with enabled == "true".
                if (shopState != null && props.busyStatesConfig != null
                        && props.busyStatesConfig.containsKey(String.valueOf(((ShopBusinessHoursInfo) shopState.info).shopId))
                        && "true".equals(props.busyStatesConfig.get(String.valueOf(((ShopBusinessHoursInfo) shopState.info).shopId)).get("enabled"))) {
                    // The busy band is the header row plus 16dp below it, right of the header
                    // column.
                    if (x >= mHeaderColumnRect.right && y <= mHeaderRowRect.bottom + PixelUtil.toPixelFromDIP(16f)) {
                        float offsetX = getOffsetX(x);
                        getOffsetY(y);
                        // Worked example: openTime 540, block 15 and column 3 give a startTime of
                        // 585.
                        int startColIndex = (int) (offsetX / mCellUnitWidth);
                        int startTime = shopState.openTime + startColIndex * getTimeBlock();
                        // A tap past closing time still consumes the event without a callback.
                        if (startTime >= shopState.openTime && startTime < shopState.closeTime) {
                            int endTime = getTimeBlock() + startTime;
                            // The callback receives this rectangle in DIP, not pixels.
                            RectF rect = new RectF(
                                    PixelUtil.toDIPFromPixel(getDrawX(getOffsetXFromTime(startTime))),
                                    PixelUtil.toDIPFromPixel(mHeaderRowRect.top + PixelUtil.toPixelFromDIP(36f)),
                                    PixelUtil.toDIPFromPixel(getDrawX(getOffsetXFromTime(endTime))),
                                    PixelUtil.toDIPFromPixel(mHeaderRowRect.bottom));
                            mCallback.onPressBusyTime(startTime, endTime, rect);
                        }
                        return true;
                    }
                }
                view = createAppointmentDrawingView(event, false, 1);
                if (view != null) {
                    mCallback.onCreate(view, false);
                    return true;
                }
                return false;
            }
            mCallback.onSelect(view);
            return true;
        }

        /**
         * Zeroing a locked axis before delegating keeps the other axis scrolling.
         */
        boolean handleOnScroll(float distanceX, float distanceY) {
            if (!scrollHorizontalEnabled) {
                distanceX = 0f;
            }
            if (!scrollVerticalEnabled) {
                distanceY = 0f;
            }

            return DayCalendarView.super.handleOnScroll(distanceX, distanceY);
        }

        boolean handleOnScale(ScaleGestureDetector detector, float distanceX, float distanceY) {
            if (!scaleHorizontalEnabled) {
                distanceX = 0f;
            }
            if (!scaleVerticalEnabled) {
                distanceY = 0f;
            }

            return DayCalendarView.super.handleOnScale(detector, distanceX, distanceY);
        }


        /**
         * Labels are shown only while a new view is being created, never while an existing one is
         * moved.
         */
        void drawTimeIndicators(Canvas canvas) {
            if (mDraggableView.overlayView != null &&
                    mDraggableView.overlayView.isNew) {
                mTimeIndicatorsView.draw(canvas,
                        mDraggableView.overlayView.bounds.left,
                        mDraggableView.overlayView.bounds.right,
                        mDraggableView.overlayView.bounds.top);
            }
        }

        /**
         * Taps on the header row or column, or horizontally outside the content, create nothing.
         */
        AppointmentDrawingView createAppointmentDrawingView(MotionEvent event, boolean snap, int viewType) {
            float x = event.getX();
            float y = event.getY();
            if (x <= mHeaderColumnRect.right || y <= mHeaderRowRect.bottom ||
                    x < mContentRect.left || x >= mContentRect.right) {
                return null;
            }

            float offsetX = getOffsetX(x);

            int colIndex = (int) (offsetX / mCellUnitWidth);

            int startTime = shopState.openTime + colIndex * getTimeBlock();
            // With snap, the request is exactly one block long. Without it, -1 is passed as the
            // end to getSuggestionTimes.
            int endTime = snap ? getTimeBlock() + startTime : -1;

            int row = getRowFromY(y);

            // Shop ID for a new view comes from the displayed shop, not from the row.
            return createAppointmentDrawingView(props.displayingShopId, viewType, startTime, endTime, mEmployeeInfos.get(row).id, row);
        }

        /**
         * Returns null when getSuggestionTimes finds no slot. viewType 4 builds scheduler data,
         * and any other type builds an appointment.
         */
        AppointmentDrawingView createAppointmentDrawingView(int shopId, int viewType, int fromMinute, int toMinute, String employeeId, int row) {

            AppointmentViewModel appointmentViewModel = getAppointmentViewModel(shopId, row);
            TimeSlot timeSlot = appointmentViewModel.getSuggestionTimes(fromMinute, toMinute, employeeId);

            if (timeSlot != null) {
                BaseModel data;
                if (viewType == 4) {
                    EmployeeSchedulerInfo info = new EmployeeSchedulerInfo();
                    data = info;
                    info.fromTime = Util.getHHMM(timeSlot.fromMinute);
                    info.toTime = Util.getHHMM(timeSlot.toMinute);
                    info.employeeId = employeeId;
                    info.shopId = shopId;
                } else {
                    AppointmentInfo appointmentInfo = new AppointmentInfo();
                    data = appointmentInfo;
                    appointmentInfo.fromTime = Util.getHHMM(timeSlot.fromMinute);
                    appointmentInfo.toTime = Util.getHHMM(timeSlot.toMinute);
                    appointmentInfo.employeeId = employeeId;
                    appointmentInfo.shopId = shopId;
                }

                DrawingDayInfo drawingDayInfo = getDrawingDayInfo(row);
                AppointmentDrawingView view = new AppointmentDrawingView.Builder(getContext())
                        .setViewType(viewType)
                        .setStartTime(timeSlot.fromMinute)
                        .setEndTime(timeSlot.toMinute)
                        .setData(data)
                        .setScheduleDate(drawingDayInfo.yyyymmdd)
                        .setIsNew(true)
                        .setShopId(shopId)
                        .create();
                view.row = row;

                // The new view gets its bounds from the current mode before it is returned.
                mCalendarViewMode.computeViewRect(view);
                return view;
            }
            return null;
        }

        void computeMinMaxViewportSize(float w, float h, int shopId, int fromMinute, int row) {
        }

        void drawAppointmentDrawingView(Canvas canvas, AppointmentDrawingView view, float offsetX, float offsetY) {
            mTempRect.set(view.bounds);
            mTempRect.offset(offsetX, offsetY);
            // The dragged view is hidden here because it is drawn by the draggable layer. The
            // visibility test is widened by the header margins.
            view.visible = mDraggableView.view != view && mTempRect.intersects(
                    mContentRect.left - mHeaderRowMarginLeft, mContentRect.top,
                    mContentRect.right + mHeaderRowMarginRight,
                    mContentRect.bottom);
            canvas.save();
            canvas.translate(mTempRect.left, mTempRect.top);
            view.draw(canvas, mCalendarDrawingStyle);
            canvas.restore();
        }

        int getFocusRowPosition(AppointmentDrawingView view) {
            return getRowFromY(view.bounds.centerY());
        }
    }

}
