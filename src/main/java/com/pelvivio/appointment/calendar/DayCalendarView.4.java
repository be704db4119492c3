package com.pelvivio.appointment.calendar;
import android.util.SparseArray;

import com.pelvivio.appointment.R;
import com.pelvivio.appointment.common.TimeSlot;
import com.pelvivio.appointment.model.AppointmentInfo;
import com.pelvivio.appointment.model.AppointmentSettingsInfo;
import com.pelvivio.appointment.model.EmployeeInfo;
import com.pelvivio.appointment.model.EmployeeSchedulerInfo;
import com.pelvivio.appointment.model.ShopBusinessHoursInfo;
import com.pelvivio.appointment.util.PixelUtil;
import com.pelvivio.appointment.util.Util;
import com.pelvivio.appointment.vm.AppointmentViewModel;
import com.pelvivio.appointment.vm.ShopState;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DayCalendarView extends BaseCalendarView {

    private DayCalendarViewProps props;

    private static String DATE_STRING_FORMAT = "yyyy-MM-dd";

    private int mCurrentTime;

    private ShopState shopState;

    private CalendarViewMode mCalendarViewMode;

    private DrawingDayInfo mDrawingDayInfo;

    private ArrayList<DrawingDayInfo> mDrawingDayInfos;

    protected final ArrayList<AppointmentDrawingView> mNotWorkingViews = new ArrayList<>();
    protected final ArrayList<AppointmentDrawingView> mAppointmentViews = new ArrayList<>();
    protected final ArrayList<AppointmentDrawingView> mSchedulerViews = new ArrayList<>();
    protected final ArrayList<AppointmentDrawingView> mFullSlotViews = new ArrayList<>();
    protected final HashMap<Integer, ArrayList<TimeSlot>> mNotAcceptedTimesByShop = new HashMap<>();
    protected final ArrayList<TimeSlot> mBusyStates = new ArrayList<>();

    private ArrayList<AppointmentSettingsInfo> mShopInfos = new ArrayList<>();

    class DailyViewMode extends CalendarViewMode {

        @Override
        String name() {
            return "daily";
        }

        @Override
        void init(String tag) {
            mHeaderRowMarginLeft = 0;
            mHeaderRowMarginRight = PixelUtil.toPixelFromDIP(24);

            // These are set before super.init, so init already runs with a header row and column.
            mCalendarDrawingStyle.mHasHeaderColumn = 1;
            mCalendarDrawingStyle.mHasHeaderRow = 1;

            super.init(tag);
        }
    }

    class WeeklyViewMode extends DailyViewMode {

        @Override
        void init(String tag) {
            super.init(tag);

            // ORed in after super.init, so these bits add to whatever the daily init left.
            mPrivateFlags |= 0x41;
        }

        @Override
        AppointmentViewModel getAppointmentViewModel(int shopId, int rowIndex) {

            // rowIndex is a day index into the list built by computeCellSize, so that method must
            // run first.
            DrawingDayInfo dayInfo = mDrawingDayInfos.get(rowIndex);

            AppointmentViewModel model = props.getAppointmentViewModel(shopId, dayInfo.yyyymmdd);

            return model;
        }

        @Override
        DrawingDayInfo getDrawingDayInfo(int row) {
            return mDrawingDayInfos.get(row);
        }

        @Override
        void computeMinMaxViewportSize(float viewportWidthPixels, float viewportHeightPixels, int rowCount, int columnCount, int timeBlock) {

            super.computeMinMaxViewportSize(viewportWidthPixels, viewportHeightPixels, rowCount, columnCount, timeBlock);

            CalendarDrawingStyle calendarStyle = DayCalendarView.this.mCalendarDrawingStyle;

            int numMins = 60;
            int MAX_CELL_SHOWING_IN_TIME_BLOCK = 4;
            // The first term is a touch-sized cell times the number of blocks in an hour, capped
            // at 4. numMins / timeBlock is already integer division. A 15-minute block gives 4, a
            // 20-minute block 3, and a 90-minute block 0, so the second term wins there. timeBlock
            // must be non-zero. This reads mMinimumCellWidth before it is reassigned below, so it
            // sees the previous pass's value.
            calendarStyle.mInitCellWidth = (float) Math.max(getResources().getDimensionPixelSize(R.dimen.config_minScalingTouchMajor) * Math.min(MAX_CELL_SHOWING_IN_TIME_BLOCK, Math.floor(numMins / timeBlock)), Math.max(getResources().getDimensionPixelSize(R.dimen.csInitCellWidth), calendarStyle.mMinimumCellWidth));
            // Day rows share the viewport height evenly, and a single row may grow to the full
            // height.
            calendarStyle.mInitCellHeight = viewportHeightPixels / rowCount;

            calendarStyle.mMinimumCellWidth = viewportWidthPixels / columnCount;
            calendarStyle.mMinimumCellHeight = calendarStyle.mInitCellHeight;

            // Zooming in is limited to three times the initial cell width.
            calendarStyle.mMaximumCellWidth = calendarStyle.mInitCellWidth * 3;
            calendarStyle.mMaximumCellHeight = viewportHeightPixels;

        }

        void computeCellSize() {

            // The same format parses the range and builds the ymd keys. So the keys of
            // apptViewModelsByDate must use this format too.
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_STRING_FORMAT);
            Date fromDate = null;
            Date toDate = null;

            try {
                fromDate = sdf.parse(props.fromDate);
                toDate = sdf.parse(props.toDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Both dates must match DATE_STRING_FORMAT. If parsing fails, the trace is printed and
            // a date stays null, so this subtraction throws. The row count is inclusive: an end
            // date six days after the start gives 6 + 1 = 7 rows. An end date before the start
            // gives no rows, and then the get(0) in createDrawingViews throws.
            long different = toDate.getTime() - fromDate.getTime();
            //date difference
            int row = Math.round(different / (1000 * 60 * 60 * 24)) + 1;

            //check all days in the range
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fromDate);

            Calendar nowCal = Calendar.getInstance();

            String todayYYYYMMDD = Util.getYMD(nowCal);

            mDrawingDayInfos = new ArrayList<>();

            int openTime = -1;
            int closeTime = -1;
            int timeBlock = -1;

            for (int r = 0; r < row; r++) {

                String ymd = sdf.format(calendar.getTime());

                // java.util.Calendar numbers days from SUNDAY = 1 to SATURDAY = 7, so the default
                // branch is not reached.
                int dayNo = calendar.get(Calendar.DAY_OF_WEEK);

                String dayName = null;
                switch (dayNo) {
                    case 1:
                        dayName = props.res.strings.get("day_sun");
                        break;

                    case 2:
                        dayName = props.res.strings.get("day_mon");
                        break;

                    case 3:
                        dayName = props.res.strings.get("day_tue");
                        break;

                    case 4:
                        dayName = props.res.strings.get("day_wed");
                        break;

                    case 5:
                        dayName = props.res.strings.get("day_thu");
                        break;

                    case 6:
                        dayName = props.res.strings.get("day_fri");
                        break;

                    case 7:
                        dayName = props.res.strings.get("day_sat");
                        break;
                    default:
                        dayName = "unknown";
                        break;
                }

                DrawingDayInfo dayInfo = new DrawingDayInfo();
                dayInfo.yyyymmdd = ymd;
                dayInfo.dayIndex = r;
                dayInfo.dayNumber = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                dayInfo.dayName = dayName;
                dayInfo.dayType = dayNo;
                // These arrays are sized by the day count. createDrawingViews writes only the slot
                // at this day's own index.
                dayInfo.employeeApptCountStrings = new String[row];
                dayInfo.employeeApptCountWidths = new float[row];
                dayInfo.employeeApptCountColor = new int[row];
                // Starts as true. createDrawingViews clears it unless the day's view model reports
                // the shop as full.
                dayInfo.isDayFull = true;

                // A string comparison orders days correctly only while both sides use the same
                // zero-padded year-month-day form.
                if (dayInfo.yyyymmdd.compareTo(todayYYYYMMDD) == 0) {
                    dayInfo.isToday = true;
                } else if (dayInfo.yyyymmdd.compareTo(todayYYYYMMDD) < 0) {
                    dayInfo.isPastDay = true;
                }

                mDrawingDayInfos.add(dayInfo);

                //overall open time, close time and smallest time block
                AppointmentViewModel apptViewModel = props.apptViewModelsByDate.get(ymd).get(props.displayingShopId);

                // The grid uses the earliest open, latest close and smallest time block over all
                // days, so every day fits in the same columns.
                if (openTime == -1 || apptViewModel.getShopOpenTime() < openTime) {
                    openTime = apptViewModel.getShopOpenTime();
                }

                if (closeTime == -1 || apptViewModel.getShopCloseTime() > closeTime) {
                    closeTime = apptViewModel.getShopCloseTime();
                }

                if (timeBlock == -1 || apptViewModel.getTimeBlock() < timeBlock) {
                    timeBlock = apptViewModel.getTimeBlock();
                }

                // Adding to DAY_OF_MONTH rolls over into the next month or year.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            // Open time is rounded down and close time up to whole hours. For example, open 570
            // becomes 540, and close 1050 becomes 1080. A close of 1020 already ends on the hour,
            // so it stays 1020.
            int[] shopOpenTime = new int[]{openTime / 60, openTime % 60};

            int closeHour = closeTime / 60;
            int closeMinute = closeTime % 60;

            int[] shopCloseTime = new int[]{closeHour, closeMinute};

            //compute column
            ShopState newShopState = new ShopState();
            newShopState.timeBlock = timeBlock;
            newShopState.openTime = shopOpenTime[0] * 60;
            if (shopCloseTime[1] > 0) {
                newShopState.closeTime = (shopCloseTime[0] + 1) * 60;
            } else {
                newShopState.closeTime = shopCloseTime[0] * 60;
            }

            ShopState oldShopState = shopState;

            shopState = newShopState;

            // One column per hour plus the header column. For example, 540..1080 gives 18 - 9 + 1
            // = 10 columns.
            int column = shopState.closeTime / 60 - shopState.openTime / 60 + mCalendarDrawingStyle.mHasHeaderColumn;
            int rowCount = row + mCalendarDrawingStyle.mHasHeaderRow;

            // The flag is raised only when the grid size, time block or hours differ from the
            // previous pass. An unchanged range leaves it as it was.
            if (mColumnCount != column || mRowCount != rowCount
                    || mTimeBlock != newShopState.timeBlock
                    || (oldShopState != null && (oldShopState.openTime != shopState.openTime || oldShopState.closeTime != shopState.closeTime))) {

                mColumnCount = column;
                mRowCount = rowCount;
                mTimeBlock = newShopState.timeBlock;

                mPrivateFlags |= 2;
            }
        }

        void createDrawingViews() {

            mShopInfos = props.shopInfos;

            ArrayList<AppointmentDrawingView> allAppointmentViews = new ArrayList<>();
            ArrayList<AppointmentDrawingView> allSchedulerViews = new ArrayList<>();
            ArrayList<AppointmentDrawingView> allNotWorkingViews = new ArrayList<>();
            ArrayList<AppointmentDrawingView> allFullSlotViews = new ArrayList<>();

            HashMap<Integer, ArrayList<TimeSlot>> notAcceptedTimesByShop = new HashMap<>();

            AppointmentSettingsInfo shopInfo = null;

            // props.shopInfos must contain the displaying shop. Otherwise shopInfo stays null and
            // the first day's lookup throws.
            for (int i = 0; i < mShopInfos.size(); i++) {
                if (mShopInfos.get(i).shopId == props.displayingShopId) {
                    shopInfo = mShopInfos.get(i);
                    break;
                }
            }

            for (int c = 0; c < mDrawingDayInfos.size(); c++) {

                DrawingDayInfo dayInfo = mDrawingDayInfos.get(c);

                ArrayList<AppointmentDrawingView> dayAppointmentViews = new ArrayList<>();

                AppointmentViewModel viewModel = getAppointmentViewModel(shopInfo.shopId, c);

                if (!viewModel.getShopState().isFull) dayInfo.isDayFull = false;

                // The shop state's info must be a ShopBusinessHoursInfo, or this cast throws.
                dayInfo.isHoliday = ((ShopBusinessHoursInfo) viewModel.getShopState().info).isHoliday;

                ArrayList<AppointmentDrawingView> dailyAllEmployeeAppointmentViews = new ArrayList<>();

                for (int i = 0; i < viewModel.getEmployeeInfos().size(); i++) {
                    ArrayList<AppointmentInfo> apptInfos = viewModel.getAppointmentsByEmployee(((EmployeeInfo) viewModel.getEmployeeInfos().get(i)).id);

                    if (apptInfos != null && apptInfos.size() > 0) {
                        ArrayList<AppointmentDrawingView> apptGroup = new ArrayList<>();
                        for (AppointmentInfo item : apptInfos) {

                            AppointmentDrawingView appointmentView = new AppointmentDrawingView.Builder(getContext())
                                    .setViewType(1)
                                    .setStartTime(Util.getMinutes(item.fromTime))
                                    .setEndTime(Util.getMinutes(item.toTime))
                                    .setData(item)
                                    .setScheduleDate(dayInfo.yyyymmdd)
                                    .setShopId(item.shopId).create();

                            // The row is the day index. getFocusRowPosition returns it to locate
                            // the view's day.
                            appointmentView.row = c;

                            apptGroup.add(appointmentView);
                        }

                        if (apptGroup.size() > 0) {
                            dailyAllEmployeeAppointmentViews.addAll(apptGroup);
                        }
                    }
                }

                if (dailyAllEmployeeAppointmentViews.size() > 0) {
                    // Appointments of all employees are arranged together, so overlaps between
                    // different employees are laid out side by side.
                    dayInfo.setAppointmentViewGroups(c, AppointmentDrawingViewGroup.arrangeOverlappedAppointmentViews(dailyAllEmployeeAppointmentViews));

                    dayAppointmentViews.addAll(dailyAllEmployeeAppointmentViews);

                    dayInfo.employeeApptCountStrings[c] = String.valueOf(dailyAllEmployeeAppointmentViews.size());
                    dayInfo.employeeApptCountWidths[c] = 0;
                    dayInfo.employeeApptCountColor[c] = viewModel.getShopState().isFull ? mCalendarDrawingStyle.mApptCountFullColor : mCalendarDrawingStyle.mApptCountNormalColor;

                } else {
                    dayInfo.employeeApptCountStrings[c] = null;
                    dayInfo.employeeApptCountWidths[c] = 0;
                }

                {
                    // The total label is set on every day, including days with no appointments.
                    String appointmentCount = props.res.strings.get("appt_dayview_total") + dailyAllEmployeeAppointmentViews.size();
                    dayInfo.totalApptCountString = appointmentCount;
                    dayInfo.totalApptCountWidth = 0;
                }

                allAppointmentViews.addAll(dayAppointmentViews);


                //create scheduler views
                ArrayList<AppointmentDrawingView> dailyAllEmployeeSchedulerViews = new ArrayList<>();
                ArrayList<AppointmentDrawingView> allDayEmployeeSchedulerViews = new ArrayList<>();

                for (int i = 0; i < viewModel.getEmployeeInfos().size(); i++) {
                    ArrayList<EmployeeSchedulerInfo> employeeSchedulers = viewModel.getSchedulersByEmployee(((EmployeeInfo) viewModel.getEmployeeInfos().get(i)).id);
                    if (employeeSchedulers != null && employeeSchedulers.size() > 0) {
                        ArrayList<AppointmentDrawingView> dailyEmployeeSchedulers = new ArrayList<>();
                        for (EmployeeSchedulerInfo item : employeeSchedulers) {

                            AppointmentDrawingView appointmentView = new AppointmentDrawingView.Builder(getContext())
                                    .setViewType(4)
                                    .setStartTime(Util.getMinutes(item.fromTime))
                                    .setEndTime(Util.getMinutes(item.toTime))
                                    .setData(item)
                                    .setScheduleDate(dayInfo.yyyymmdd)
                                    .setShopId(item.shopId).create();

                            appointmentView.row = c;

                            dailyEmployeeSchedulers.add(appointmentView);

                        }

                        if (dailyEmployeeSchedulers.size() > 0) {
                            dailyAllEmployeeSchedulerViews.addAll(dailyEmployeeSchedulers);
                        }
                    }

                }

                if (dailyAllEmployeeSchedulerViews.size() > 0) {
                    dayInfo.setSchedulerViewGroups(c, AppointmentDrawingViewGroup.arrangeOverlappedAppointmentViews(dailyAllEmployeeSchedulerViews));

                    allDayEmployeeSchedulerViews.addAll(dailyAllEmployeeSchedulerViews);
                }

                allSchedulerViews.addAll(allDayEmployeeSchedulerViews);

                //create 'not working' views
                ArrayList<AppointmentDrawingView> dayNotWorkingViews = new ArrayList<>();

                //create not working time which is homogenous for all employee in shop
                ArrayList<TimeSlot> allEmployeeNotWorkingTimes = viewModel.getNotWorkingTimes(null);
                if (allEmployeeNotWorkingTimes != null && allEmployeeNotWorkingTimes.size() > 0) {
                    ArrayList<AppointmentDrawingView> allEmployeeNotWorkingViews = new ArrayList<>();
                    for (TimeSlot notWorkingTime : allEmployeeNotWorkingTimes) {
                        AppointmentDrawingView notWorkingView = new AppointmentDrawingView.Builder(getContext())
                                .setViewType(2)
                                .setStartTime(notWorkingTime.fromMinute)
                                .setEndTime(notWorkingTime.toMinute)
                                .setData(shopInfo)
                                .setScheduleDate(dayInfo.yyyymmdd)
                                .setShopId(shopInfo.shopId).create();

                        notWorkingView.row = c;

                        allEmployeeNotWorkingViews.add(notWorkingView);
                    }

                    if (allEmployeeNotWorkingViews.size() > 0) {
                        //make as a group
                        dayNotWorkingViews.addAll(allEmployeeNotWorkingViews);
                    }
                }

                //shop other time (outside this day's openTime..closeTime)
                ArrayList<TimeSlot> notAcceptedTimes = viewModel.getNotAcceptedTimes(null);

                int viewModelShopOpenTime = viewModel.getShopOpenTime();
                // This shades the gap between the grid's open time and this day's later open time.
                // For example, with a grid opening at 540 and this day at 600, 540..600 is shaded.
                if (viewModelShopOpenTime > shopState.openTime) {
                    TimeSlot notAcceptedTime = new TimeSlot(shopState.openTime, viewModelShopOpenTime, Integer.MIN_VALUE);

                    AppointmentDrawingView notWorkingView = new AppointmentDrawingView.Builder(getContext())
                            .setViewType(2)
                            .setStartTime(notAcceptedTime.fromMinute)
                            .setEndTime(notAcceptedTime.toMinute)
                            .setData(shopInfo)
                            .setScheduleDate(dayInfo.yyyymmdd)
                            .setShopId(shopInfo.shopId).create();

                    notWorkingView.row = c;

                    dayNotWorkingViews.add(notWorkingView);

                    notAcceptedTimes.add(notAcceptedTime);
                }

                int viewModelShopCloseTime = viewModel.getShopCloseTime();
                // This shades the gap between this day's earlier close and the grid's close time.
                if (viewModelShopCloseTime < shopState.closeTime) {
                    TimeSlot notAcceptedTime = new TimeSlot(viewModelShopCloseTime, shopState.closeTime, Integer.MIN_VALUE);

                    AppointmentDrawingView notWorkingView = new AppointmentDrawingView.Builder(getContext())
                            .setViewType(2)
                            .setStartTime(viewModelShopCloseTime)
                            .setEndTime(shopState.closeTime)
                            .setData(shopInfo)
                            .setScheduleDate(dayInfo.yyyymmdd)
                            .setShopId(shopInfo.shopId).create();

                    notWorkingView.row = c;

                    dayNotWorkingViews.add(notWorkingView);

                    notAcceptedTimes.add(notAcceptedTime);
                }
                ArrayList<TimeSlot> combinedNotAcceptedTimes = TimeSlot.combineTimes(notAcceptedTimes);
                // The key is the displayed shop on every day. Each day overwrites the last, so
                // after the loop the map holds only the final day's combined times.
                notAcceptedTimesByShop.put(shopInfo.shopId, combinedNotAcceptedTimes);

                allNotWorkingViews.addAll(dayNotWorkingViews);

                //create 'full slot' views
                ArrayList<AppointmentDrawingView> dayFullSlotViews = new ArrayList<>();

                //create full time which is homogenous for all employee in shop
                ArrayList<TimeSlot> fullSlotTimesForDisplaying = viewModel.getFullSlotTimesForDisplaying(null);
                if (fullSlotTimesForDisplaying != null && fullSlotTimesForDisplaying.size() > 0) {
                    ArrayList<AppointmentDrawingView> fullViews = new ArrayList<>();

                    for (TimeSlot fullTime : fullSlotTimesForDisplaying) {
                        AppointmentDrawingView fullSlotView = new AppointmentDrawingView.Builder(getContext())
                                .setViewType(3)
                                .setStartTime(fullTime.fromMinute)
                                .setEndTime(fullTime.toMinute)
                                .setData(shopInfo)
                                .setScheduleDate(dayInfo.yyyymmdd)
                                .setShopId(shopInfo.shopId).create();

                        fullSlotView.row = c;

                        fullViews.add(fullSlotView);
                    }

                    if (fullViews.size() > 0) {
                        //make as a group
                        dayFullSlotViews.addAll(fullViews);
                    }
                }

                allFullSlotViews.addAll(dayFullSlotViews);
            }

            int overallOpenTime = shopState.openTime;
            int overallCloseTime = shopState.closeTime;

            int columnTimeBlockInMins = getTimeBlock();

            ArrayList<TimeSlot> overallBusyStates = new ArrayList<>();

            // at least one time block is always added
            int fromTime = overallOpenTime;
            // Blocks run from the overall open time until they reach or pass the close time. For
            // example, 540..1080 with 30-minute blocks gives 18 slots. With 40-minute blocks it
            // gives 14 slots, and the last one ends at 1100, past the close. getTimeBlock() must
            // be positive, otherwise fromTime never advances.
            do {

                int toTime = fromTime + columnTimeBlockInMins;

                //compute busy

                TimeSlot state = new TimeSlot(fromTime, toTime, 0);

                //total number of reservation
                state.numberOfReservations = 0;

                for (int c = 0; c < mDrawingDayInfos.size(); c++) {

                    DrawingDayInfo dayInfo = mDrawingDayInfos.get(c);
                    AppointmentViewModel viewModel = getAppointmentViewModel(shopInfo.shopId, c);

                    // Only the first count slot of each day that overlaps this block is added. The
                    // break skips any later overlapping slots. The block's total is the sum of
                    // these over all days.
                    for (TimeSlot ss : viewModel.getShopState().appointmentCounts) {
                        //check the number of employee works on time
                        if (ss.isIntersectTime(state.fromMinute, state.toMinute)) {
                            state.numberOfReservations += ss.slot;
                            break;
                        }
                    }
                }

                overallBusyStates.add(state);

                fromTime = toTime;
            } while (fromTime < overallCloseTime);

            //final task
            {
                // This needs at least one day in the range.
                mDrawingDayInfo = mDrawingDayInfos.get(0);

                // Everything is built into local lists and swapped into the fields only here. If
                // an earlier step throws, the previous views and states are left in place.
                mAppointmentViews.clear();
                mAppointmentViews.addAll(allAppointmentViews);

                mSchedulerViews.clear();
                mSchedulerViews.addAll(allSchedulerViews);

                mNotWorkingViews.clear();
                mNotWorkingViews.addAll(allNotWorkingViews);

                mFullSlotViews.clear();
                mFullSlotViews.addAll(allFullSlotViews);

                mNotAcceptedTimesByShop.clear();
                mNotAcceptedTimesByShop.putAll(notAcceptedTimesByShop);

                mBusyStates.clear();
                mBusyStates.addAll(overallBusyStates);


                Calendar calendar = Calendar.getInstance();
                // Minutes since midnight, for example 14:05 gives 14 * 60 + 5 = 845.
                mCurrentTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);


                mPrivateFlags |= 0x20;
            }
        }

        void computeAppointmentAndScheduler() {

            // Appointments and schedulers are laid out against the grid's rounded overall hours,
            // not each day's own hours.
            int[] activeTimeRange = new int[]{shopState.openTime, shopState.closeTime};

            //run for each day
            for (int c = 0; c < mDrawingDayInfos.size(); c++) {

                DrawingDayInfo dayInfo = mDrawingDayInfos.get(c);

                for (int r = 0; r < dayInfo.mAppointmentViewsGroupsByRows.size(); r++) {

                    SparseArray<ArrayList<AppointmentDrawingViewGroup>> appointmentViewGroups = dayInfo.mAppointmentViewsGroupsByRows.valueAt(r);

                    for (int apptGroupIndex = 0; apptGroupIndex < appointmentViewGroups.size(); apptGroupIndex++) {

                        // The group key times mCellHeight gives the top of that row. The upper
                        // bound is the row's bottom minus the height returned for this view type.
                        float lowerTimeBound = (int) dayInfo.mAppointmentViewsGroupsByRows.keyAt(r) * mCellHeight;
                        float upperTimeBound = (int) (dayInfo.mAppointmentViewsGroupsByRows.keyAt(r) + 1) * mCellHeight - mCalendarViewMode.getHeightToTouchableNewAppointment(1, (int) dayInfo.mAppointmentViewsGroupsByRows.keyAt(r));

                        ArrayList<AppointmentDrawingViewGroup> appointmentsGroups = appointmentViewGroups.valueAt(apptGroupIndex);

                        mCalendarViewMode.computeOverlappedViewRect(appointmentsGroups, lowerTimeBound, upperTimeBound, mTempRect, activeTimeRange);
                    }
                }

                for (int r = 0; r < dayInfo.mSchedulerViewsGroupsByRows.size(); r++) {

                    SparseArray<ArrayList<AppointmentDrawingViewGroup>> schedulerViewGroups = dayInfo.mSchedulerViewsGroupsByRows.valueAt(r);

                    for (int apptGroupIndex = 0; apptGroupIndex < schedulerViewGroups.size(); apptGroupIndex++) {

                        float lowerTimeBound = (int) dayInfo.mSchedulerViewsGroupsByRows.keyAt(r) * mCellHeight;
                        float upperTimeBound = (int) (dayInfo.mSchedulerViewsGroupsByRows.keyAt(r) + 1) * mCellHeight - mCalendarViewMode.getHeightToTouchableNewAppointment(4, (int) dayInfo.mSchedulerViewsGroupsByRows.keyAt(r));

                        ArrayList<AppointmentDrawingViewGroup> schedulerGroups = schedulerViewGroups.valueAt(apptGroupIndex);

                        mCalendarViewMode.computeOverlappedViewRect(schedulerGroups, lowerTimeBound, upperTimeBound, mTempRect, activeTimeRange);
                    }
                }

            }
        }

        int getFocusRowPosition(AppointmentDrawingView appointmentDrawingView) {
            return appointmentDrawingView.row;
        }
    }

}
