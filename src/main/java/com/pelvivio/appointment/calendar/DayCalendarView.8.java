package com.pelvivio.appointment.calendar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.SparseArray;
import com.pelvivio.appointment.common.TimeSlot;
import com.pelvivio.appointment.model.AppointmentInfo;
import com.pelvivio.appointment.model.EmployeeInfo;
import com.pelvivio.appointment.model.EmployeeSchedulerInfo;
import com.pelvivio.appointment.model.ShopBusinessHoursInfo;
import com.pelvivio.appointment.util.PixelUtil;
import com.pelvivio.appointment.util.Util;
import com.pelvivio.appointment.vm.AppointmentViewModel;
import com.pelvivio.appointment.vm.ShopState;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Day calendar with one row per employee and time running along the x axis. It draws appointments,
 * schedulers and not-working blocks.
 */
public class DayCalendarView extends BaseCalendarView {

    protected final ArrayList<AppointmentDrawingView> mNotWorkingViews = new ArrayList<>();
    protected final ArrayList<AppointmentDrawingView> mAppointmentViews = new ArrayList<>();
    protected final ArrayList<AppointmentDrawingView> mSchedulerViews = new ArrayList<>();

    protected final ArrayList<AppointmentDrawingView> mDefaultNotWorkingViews = new ArrayList<>();
    protected final ArrayList<AppointmentDrawingView> mDefaultFullSlotViews = new ArrayList<>();

    protected final ArrayList<AppointmentDrawingView> mFullSlotViews = new ArrayList<>();

    /**
     * Keyed by employee id and rebuilt on every createDrawingViews.
     */
    protected final HashMap<String, ArrayList<TimeSlot>> mFullSlotTimesByEmployee = new HashMap<>();
    protected final HashMap<String, ArrayList<TimeSlot>> mNotAcceptedTimesByEmployee = new HashMap<>();

    protected final ArrayList<TimeSlot> mBusyStates = new ArrayList<>();

    private DayCalendarViewProps props;

    private ArrayList<EmployeeInfo> mEmployeeInfos = new ArrayList<>();
    private DrawingDayInfo mDrawingDayInfo;
    private ShopState shopState;
    private CalendarViewMode mCalendarViewMode;
    private FloatingView mFloatingView = new FloatingView();
    private int mCurrentTime;

    /**
     * Computes layout and drawing data for the day view. It reads shopState, mDrawingDayInfo and
     * the view lists of the enclosing view.
     */
    abstract class CalendarViewMode {

        /**
         * Sets the rectangles of overlapping groups row by row. Appointment bands stop short of
         * the cell bottom to leave room for touches. Scheduler bands take the full cell because
         * type 4 reserves 0.
         */
        void computeAppointmentAndScheduler() {
            int[] openCloseTimes = {shopState.openTime, shopState.closeTime};
            SparseArray<ArrayList<AppointmentDrawingViewGroup>> viewGroupsOfRow;
            int row;

            // Appointment views leave a touchable area at the bottom of each row
            for (int i = 0; i < mDrawingDayInfo.mAppointmentViewsGroupsByRows.size(); i++) {
                viewGroupsOfRow = mDrawingDayInfo.mAppointmentViewsGroupsByRows.valueAt(i);
                for (int j = 0; j < viewGroupsOfRow.size(); j++) {
                    // The row is the SparseArray key, not the index, since rows without groups
                    // have no entry.
                    row = mDrawingDayInfo.mAppointmentViewsGroupsByRows.keyAt(i);
                    // mTempRect is shared scratch space, so this must not run while another caller
                    // is using it.
                    mCalendarViewMode.computeOverlappedViewRect(viewGroupsOfRow.valueAt(j),
                            row * mCellHeight,
                            (row + 1) * mCellHeight - mCalendarViewMode.getHeightToTouchableNewAppointment(1, row),
                            mTempRect, openCloseTimes);
                }
            }

            for (int i = 0; i < mDrawingDayInfo.mSchedulerViewsGroupsByRows.size(); i++) {
                viewGroupsOfRow = mDrawingDayInfo.mSchedulerViewsGroupsByRows.valueAt(i);
                for (int j = 0; j < viewGroupsOfRow.size(); j++) {
                    row = mDrawingDayInfo.mSchedulerViewsGroupsByRows.keyAt(i);
                    mCalendarViewMode.computeOverlappedViewRect(viewGroupsOfRow.valueAt(j),
                            row * mCellHeight,
                            (row + 1) * mCellHeight - mCalendarViewMode.getHeightToTouchableNewAppointment(4, row),
                            mTempRect, openCloseTimes);
                }
            }
        }

        /**
         * Rebuilds every view list, the day info and the floating view from the current view
         * model. computeCellSize must have set shopState first.
         */
        void createDrawingViews() {
            AppointmentViewModel appointmentViewModel = getAppointmentViewModel();

            mEmployeeInfos = appointmentViewModel.getEmployeeInfos();

            DrawingDayInfo drawingDayInfo = new DrawingDayInfo();
            drawingDayInfo.yyyymmdd = props.date;
            drawingDayInfo.dayIndex = 0;
            drawingDayInfo.employeeApptCountStrings = new String[mEmployeeInfos.size()];
            drawingDayInfo.employeeApptCountWidths = new float[mEmployeeInfos.size()];
            drawingDayInfo.employeeApptCountColor = new int[mEmployeeInfos.size()];
            drawingDayInfo.isDayFull = appointmentViewModel.getShopState().isFull;

            String currentYMD = Util.getYMD(Calendar.getInstance());
            // A string comparison gives the correct date order only while both values share the
            // same fixed-width year-month-day digit format.
            int resultComparing = drawingDayInfo.yyyymmdd.compareTo(currentYMD);
            if (resultComparing == 0) {
                drawingDayInfo.isToday = true;
            } else if (resultComparing < 0) {
                drawingDayInfo.isPastDay = true;
            }

            // Everything is built into locals and copied into the fields only at the end, so an
            // exception part-way, for example from Color.parseColor on a bad color string, leaves
            // the previous drawing state whole.
            final ArrayList<AppointmentDrawingView> appointmentViews = new ArrayList<>();
            final ArrayList<AppointmentDrawingView> schedulerViews = new ArrayList<>();
            final ArrayList<AppointmentDrawingView> notWorkingViews = new ArrayList<>();
            final ArrayList<AppointmentDrawingView> fullSlotViews = new ArrayList<>();

            final HashMap<String, ArrayList<TimeSlot>> fullSlotTimesByEmployee = new HashMap<>();
            final HashMap<String, ArrayList<TimeSlot>> notAcceptedTimesByEmployee = new HashMap<>();

            ArrayList<AppointmentInfo> appointmentInfos;
            EmployeeInfo employeeInfo;
            // Calc appointment count each employee
            ArrayList<AppointmentDrawingView> theAppointmentViews = new ArrayList<>();
            String temp;
            int totalApptCount = 0;
            for (int r = 0; r < mEmployeeInfos.size(); r++) {
                employeeInfo = mEmployeeInfos.get(r);
                // Caches the parsed color on the shared EmployeeInfo, so drawing code can use
                // colorInt once this has run.
                employeeInfo.colorInt = Color.parseColor(employeeInfo.color);

                appointmentInfos = appointmentViewModel.getAppointmentsByEmployee(employeeInfo.id);
                // An employee with no appointments gets no count string and zero width. The count
                // color keeps the array default of 0.
                if (appointmentInfos == null || appointmentInfos.size() <= 0) {
                    drawingDayInfo.employeeApptCountStrings[r] = null;
                    drawingDayInfo.employeeApptCountWidths[r] = 0f;
                    continue;
                }

                ArrayList<AppointmentDrawingView> apptViews = new ArrayList<>();
                for (AppointmentInfo appointmentInfo : appointmentInfos) {
                    AppointmentDrawingView appointmentDrawingView = new AppointmentDrawingView.Builder(getContext())
                            .setViewType(1)
                            .setStartTime(Util.getMinutes(appointmentInfo.fromTime))
                            .setEndTime(Util.getMinutes(appointmentInfo.toTime))
                            .setData(appointmentInfo)
                            .setScheduleDate(props.date)
                            .setShopId(appointmentInfo.shopId)
                            .create();
                    // row is the employee index and later selects the vertical band, so it must
                    // follow the order of mEmployeeInfos.
                    appointmentDrawingView.row = r;
                    apptViews.add(appointmentDrawingView);
                }
                if (apptViews.size() > 0) {
                    drawingDayInfo.setAppointmentViewGroups(r,
                            AppointmentDrawingViewGroup.arrangeOverlappedAppointmentViews(apptViews));
                    theAppointmentViews.addAll(apptViews);
                }

                drawingDayInfo.employeeApptCountStrings[r] = String.valueOf(apptViews.size());
                drawingDayInfo.employeeApptCountWidths[r] = 0f;

                // Full employees get the full color for their count.
                drawingDayInfo.employeeApptCountColor[r] = appointmentViewModel.getEmployeeState(employeeInfo.id).isFull ? mCalendarDrawingStyle.mApptCountFullColor : mCalendarDrawingStyle.mApptCountNormalColor;

                totalApptCount += apptViews.size();
            }

            temp = (String) props.res.strings.get("appt_dayview_total");
            drawingDayInfo.totalApptCountString = temp + totalApptCount;
            drawingDayInfo.totalApptCountWidth = 0f;
            appointmentViews.addAll(theAppointmentViews);

            // Calc scheduler view groups
            ArrayList<AppointmentDrawingView> theSchedulerViews = new ArrayList<>();
            ArrayList<EmployeeSchedulerInfo> schedulerInfos;
            for (int r = 0; r < mEmployeeInfos.size(); r++) {
                employeeInfo = mEmployeeInfos.get(r);
                schedulerInfos = appointmentViewModel.getSchedulersByEmployee(employeeInfo.id);
                if (schedulerInfos == null || schedulerInfos.size() <= 0) {
                    continue;
                }

                ArrayList<AppointmentDrawingView> drawingViews = new ArrayList<>();
                for (EmployeeSchedulerInfo schedulerInfo : schedulerInfos) {
                    AppointmentDrawingView appointmentDrawingView = new AppointmentDrawingView.Builder(getContext())
                            .setViewType(4)
                            .setStartTime(Util.getMinutes(schedulerInfo.fromTime))
                            .setEndTime(Util.getMinutes(schedulerInfo.toTime))
                            .setData(schedulerInfo)
                            .setScheduleDate(props.date)
                            .setShopId(schedulerInfo.shopId)
                            .create();
                    appointmentDrawingView.row = r;
                    drawingViews.add(appointmentDrawingView);
                }
                if (drawingViews.size() > 0) {
                    drawingDayInfo.setSchedulerViewGroups(r,
                            AppointmentDrawingViewGroup.arrangeOverlappedAppointmentViews(drawingViews));
                    theSchedulerViews.addAll(drawingViews);
                }
            }
            schedulerViews.addAll(theSchedulerViews);

            // Calc not working
            ArrayList<TimeSlot> notWorkingStates;
            int shopOpenTime;
            int shopCloseTime;
            ArrayList<AppointmentDrawingView> drawingViews;
            ArrayList<AppointmentDrawingView> theNotWorkingViews = new ArrayList<>();
            for (int r = 0; r < mEmployeeInfos.size(); r++) {
                employeeInfo = mEmployeeInfos.get(r);
                notWorkingStates = appointmentViewModel.getNotWorkingTimes(employeeInfo.id);
                if (notWorkingStates != null && notWorkingStates.size() > 0) {
                    drawingViews = new ArrayList<>();
                    for (TimeSlot timeSlot : notWorkingStates) {
                        AppointmentDrawingView appointmentDrawingView = new AppointmentDrawingView.Builder(getContext())
                                .setViewType(2)
                                .setStartTime(timeSlot.fromMinute)
                                .setEndTime(timeSlot.toMinute)
                                .setData(employeeInfo)
                                .setScheduleDate(props.date)
                                .setShopId(employeeInfo.shopId)
                                .create();
                        appointmentDrawingView.row = r;
                        drawingViews.add(appointmentDrawingView);
                    }
                    if (drawingViews.size() > 0) {
                        theNotWorkingViews.addAll(drawingViews);
                    }
                }

                // Needs shopState.info to be a ShopBusinessHoursInfo, or the cast throws. When the
                // calendar starts earlier than business hours, the gap is shaded per employee:
                // calendar 480 and shop 540 give a not-working block from 480 to 540.
                shopOpenTime = Util.getMinutes(((ShopBusinessHoursInfo) shopState.info).fromTime);
                if (shopOpenTime > shopState.openTime) {
                    AppointmentDrawingView appointmentDrawingView = new AppointmentDrawingView.Builder(getContext())
                            .setViewType(2)
                            .setStartTime(shopState.openTime)
                            .setEndTime(shopOpenTime)
                            .setData(employeeInfo)
                            .setScheduleDate(props.date)
                            .setShopId(employeeInfo.shopId)
                            .create();
                    appointmentDrawingView.row = r;
                    theNotWorkingViews.add(appointmentDrawingView);
                }
                // Same for the evening: business close 1080 and calendar close 1140 shade 1080 to
                // 1140. Both edge blocks are added even for employees with no not-working times of
                // their own.
                shopCloseTime = Util.getMinutes(((ShopBusinessHoursInfo) shopState.info).toTime);
                if (shopCloseTime < shopState.closeTime) {
                    AppointmentDrawingView appointmentDrawingView = new AppointmentDrawingView.Builder(getContext())
                            .setViewType(2)
                            .setStartTime(shopCloseTime)
                            .setEndTime(shopState.closeTime)
                            .setData(employeeInfo)
                            .setScheduleDate(props.date)
                            .setShopId(employeeInfo.shopId)
                            .create();
                    appointmentDrawingView.row = r;
                    theNotWorkingViews.add(appointmentDrawingView);
                }
            }
            notWorkingViews.addAll(theNotWorkingViews);

            ArrayList< TimeSlot> notAcceptedTimeSlots;

            for (int r = 0; r < mEmployeeInfos.size(); r++) {
                employeeInfo = mEmployeeInfos.get(r);
                notAcceptedTimeSlots = appointmentViewModel.getNotAcceptedTimes(employeeInfo.id);
                // A null result is stored too, so the key is present with a null value.
                notAcceptedTimesByEmployee.put(employeeInfo.id, notAcceptedTimeSlots);
            }

            ArrayList<AppointmentDrawingView> theDrawingViews;
            ArrayList<TimeSlot> theTimeSlots;

            // Calc for the default employee row
            ArrayList<AppointmentDrawingView> theDefaultNotWorkingViews = new ArrayList<>();
            ArrayList<AppointmentDrawingView> theDefaultFullSlotViews = new ArrayList<>();
            // The default (null employee) row exists only in TimeBarViewMode. Its views go in row
            // 0 and carry no data object.
            if (DayCalendarView.this.mCalendarViewMode instanceof TimeBarViewMode) {
                theTimeSlots = appointmentViewModel.getNotWorkingTimes(null);
                if (theTimeSlots != null && theTimeSlots.size() > 0) {
                    theDrawingViews = new ArrayList<>();
                    for (TimeSlot timeSlot : theTimeSlots) {
                        AppointmentDrawingView appointmentDrawingView = new AppointmentDrawingView.Builder(getContext())
                                .setViewType(2)
                                .setStartTime(timeSlot.fromMinute)
                                .setEndTime(timeSlot.toMinute)
                                .setScheduleDate(props.date)
                                .setShopId(props.displayingShopId)
                                .create();
                        appointmentDrawingView.row = 0;
                        theDrawingViews.add(appointmentDrawingView);
                    }
                    if (theDrawingViews.size() > 0) {
                        theDefaultNotWorkingViews.addAll(theDrawingViews);
                    }
                }
            }

            mDrawingDayInfo = drawingDayInfo;

            mAppointmentViews.clear();
            mAppointmentViews.addAll(appointmentViews);

            mSchedulerViews.clear();
            mSchedulerViews.addAll(schedulerViews);

            mNotWorkingViews.clear();
            mNotWorkingViews.addAll(notWorkingViews);

            mFullSlotViews.clear();
            mFullSlotViews.addAll(fullSlotViews);

            mDefaultNotWorkingViews.clear();
            mDefaultNotWorkingViews.addAll(theDefaultNotWorkingViews);

            mDefaultFullSlotViews.clear();
            mDefaultFullSlotViews.addAll(theDefaultFullSlotViews);

            mFullSlotTimesByEmployee.clear();
            mFullSlotTimesByEmployee.putAll(fullSlotTimesByEmployee);

            mNotAcceptedTimesByEmployee.clear();
            mNotAcceptedTimesByEmployee.putAll(notAcceptedTimesByEmployee);

            mBusyStates.clear();
            // busyStates must be non-null, or addAll throws after the other lists have already
            // been replaced.
            mBusyStates.addAll(DayCalendarView.this.shopState.busyStates);

            Calendar calendar = Calendar.getInstance();
            // Minutes since midnight when the views were built, such as 14:35 giving 875. It is
            // not refreshed until the next build.
            mCurrentTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

            // Set only after every list has been swapped in.
            mPrivateFlags |= 0x20;

            mFloatingView.createFromProps(
                    appointmentViewModel.getSelectedFromTime(),
                    appointmentViewModel.getSelectedToTime());
        }

        void computeCellSize() {
            ShopState oldShopState = shopState;
            ShopState newShopState = getAppointmentViewModel().getShopStateForCalendar();
            // shopState is replaced before the comparison, so the old value has to be kept in a
            // local.
            shopState = newShopState;

            // Whole hours only, so a partial first or last hour is dropped: open 540 and close
            // 1230 give 20 - 9 = 11 time columns, plus the header column if there is one.
            int columnCount = newShopState.closeTime / 60 - newShopState.openTime / 60 + mCalendarDrawingStyle.mHasHeaderColumn;
            int rowCount = newShopState.employeeSize + mCalendarDrawingStyle.mHasHeaderRow;
            int timeBlock = newShopState.timeBlock;

            // Open and close must be compared as well as the counts: 9:00-17:00 and 10:00-18:00
            // both give 8 columns, yet every time-to-x offset shifts. On the first call
            // oldShopState is null, so only counts and time block decide.
            if (mColumnCount != columnCount
                    || mRowCount != rowCount
                    || mTimeBlock != timeBlock
                    || (oldShopState != null
                            && (oldShopState.openTime != newShopState.openTime || oldShopState.closeTime != newShopState.closeTime))) {
                mColumnCount = columnCount;
                mRowCount = rowCount;
                mTimeBlock = timeBlock;

                mPrivateFlags |= 2;
            }
        }

        /**
         * Maps start and end minutes to x offsets and fills the whole row cell vertically, with no
         * touchable strip.
         */
        void computeViewRect(final AppointmentDrawingView appointmentDrawingView) {
            appointmentDrawingView.bounds.left = DayCalendarView.this.getOffsetXFromTime(appointmentDrawingView.startTime);
            appointmentDrawingView.bounds.right = DayCalendarView.this.getOffsetXFromTime(appointmentDrawingView.endTime);

            appointmentDrawingView.bounds.top = appointmentDrawingView.row * mCellHeight;
            appointmentDrawingView.bounds.bottom = (appointmentDrawingView.row + 1) * mCellHeight;
        }

        void computeOverlappedViewRect(final ArrayList<AppointmentDrawingViewGroup> viewGroups,
                                       final float top, final float bottom, final RectF tempRect,
                                       final int[] openCloseTimes) {
            AppointmentDrawingViewGroup.computeOverlappedViewRect(viewGroups, top, bottom, tempRect, openCloseTimes);
        }

        /**
         * The reserved strip grows as a fraction of the cell as cells get taller. A 100dp cell
         * falls in the 96dp band and reserves a sixth, about 16.7dp. Above 120dp it is capped at
         * 36dp, and below 48dp nothing is reserved.
         */
        float getHeightToTouchableNewAppointment(int viewType, final int row) {
            // Scheduler views leave no touchable area for a new appointment
            if (viewType == 4) {
                return 0f;
            }

            if (mCellHeight >= PixelUtil.toPixelFromDIP(120f)) {
                return Math.min(PixelUtil.toPixelFromDIP(36f), mCellHeight / 4f);
            } else if (mCellHeight >= PixelUtil.toPixelFromDIP(108f)) {
                return mCellHeight / 5f;
            } else if (mCellHeight >= PixelUtil.toPixelFromDIP(96f)) {
                return mCellHeight / 6f;
            } else if (mCellHeight >= PixelUtil.toPixelFromDIP(72f)) {
                return mCellHeight / 7f;
            } else if (mCellHeight >= PixelUtil.toPixelFromDIP(48f)) {
                return mCellHeight / 8f;
            } else if (mCellHeight > mCalendarDrawingStyle.mMinimumCellHeightToPreivew) {

            }
            return 0f;
        }

        /**
         * Day view has one DrawingDayInfo, so every row gets the same one.
         */
        DrawingDayInfo getDrawingDayInfo(int row) {
            return mDrawingDayInfo;
        }

        AppointmentViewModel getAppointmentViewModel() {
            return props.getAppointmentViewModel();
        }

        AppointmentViewModel getAppointmentViewModel(int row) {
            return props.getAppointmentViewModel(row);
        }

        AppointmentViewModel getAppointmentViewModel(int row, int column) {
            return props.getAppointmentViewModel(row);
        }

        /**
         * The clip is widened by the header row margins so blocks can reach into them. save and
         * restore keep the clip from affecting later drawing.
         */
        void drawNotWorkingViews(Canvas canvas) {
            canvas.save();
            canvas.clipRect(
                    mContentRect.left - mHeaderRowMarginLeft,
                    mContentRect.top,
                    mContentRect.right + mHeaderRowMarginRight,
                    mContentRect.bottom);
            DayCalendarView.this.drawAppointmentDrawingViews(canvas, mNotWorkingViews);
            canvas.restore();
        }
    }
}
