package com.pelvivio.appointment.calendar;
import android.view.MotionEvent;

import com.pelvivio.appointment.R;
import com.pelvivio.appointment.common.TimeSlot;
import com.pelvivio.appointment.model.AppointmentInfo;
import com.pelvivio.appointment.model.AppointmentSettingsInfo;
import com.pelvivio.appointment.model.EmployeeSchedulerInfo;
import com.pelvivio.appointment.util.PixelUtil;
import com.pelvivio.appointment.util.Util;
import com.pelvivio.appointment.vm.AppointmentViewModel;
import com.pelvivio.appointment.vm.ShopState;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DayCalendarView extends BaseCalendarView {

    /**
     * 存放所有的非营业时间UI
     */
    protected final ArrayList<AppointmentDrawingView> mNotWorkingViews = new ArrayList<>();

    /**
     * 存放所有预约UI
     */
    protected final ArrayList<AppointmentDrawingView> mAppointmentViews = new ArrayList<>();

    /**
     * 存放所有休息时间UI
     */
    protected final ArrayList<AppointmentDrawingView> mSchedulerViews = new ArrayList<>();

    /**
     * 全约UI
     */
    protected final ArrayList<AppointmentDrawingView> mFullSlotViews = new ArrayList<>();

    /**
     * 存放未接受的时间 UI
     */
    protected final HashMap<Integer, ArrayList<TimeSlot>> mNotAcceptedTimesByShop = new HashMap<>();

    /**
     * 忙状态
     */
    protected final ArrayList<TimeSlot> mBusyStates = new ArrayList<>();

    private ArrayList<AppointmentSettingsInfo> mShopInfos = new ArrayList<>();
    private DraggableView mDraggableView = new DraggableView();
    private TimeIndicatorsView mTimeIndicatorsView = new TimeIndicatorsView();

    private Callback mCallback;

    private DayCalendarViewProps props;
    private ShopState shopState;

    private DrawingDayInfo mDrawingDayInfo;
    private ArrayList<DrawingDayInfo> mDrawingDayInfos;
    /**
     * Minutes since midnight, taken when the drawing views are built.
     */
    private int mCurrentTime;

    class DailyViewMode extends CalendarViewMode {

        DailyViewMode() {
            super();
        }

        @Override
        void init(String name) {
            mHeaderRowMarginLeft = 0;
            mHeaderRowMarginRight = PixelUtil.toPixelFromDIP(24);
            mCalendarDrawingStyle.mHasHeaderColumn = 1;
            mCalendarDrawingStyle.mHasHeaderRow = 1;

            // Margins and header flags are assigned before calling super.init, so the base init
            // runs with them already in place.
            super.init(name);
        }

        @Override
        String name() {
            return "daily";
        }
    }

    class WeeklyViewMode extends DailyViewMode {

        @Override
        AppointmentDrawingView createAppointmentDrawingView(MotionEvent event, boolean withEndTime, int viewType) {
            float startX = event.getX();
            float startY = event.getY();
            // Check boundary
            if (startX <= mHeaderColumnRect.right || startY <= mHeaderRowRect.bottom ||
                    startX < mContentRect.left || startX >= mContentRect.right) {
                return null;
            }

            int row = getRowFromY(startY);
            int index;

            // Get AppointmentViewModel from row
            AppointmentViewModel appointmentViewModel = getAppointmentViewModel(props.displayingShopId, row);
            // Calculate appointment's position
            int cellSlotCount = 60 / appointmentViewModel.getTimeBlock();
            float cellSlotWidth = mCellWidth / cellSlotCount;
            float x = getOffsetX(startX);
            index = (int) (x / cellSlotWidth);
            // The start is counted from the shared shopState.openTime, not from the opening time
            // of the row's shop.
            int startTime = shopState.openTime + index * (appointmentViewModel.getTimeBlock());
            int endTime = -1;
            // Without an end time the view keeps -1 as its end.
            if (withEndTime) {
                endTime = startTime + appointmentViewModel.getTimeBlock();
            }

            AppointmentDrawingView appointmentDrawingView = createAppointmentDrawingView(props.displayingShopId, viewType,
                    startTime, endTime, null, row);

            return appointmentDrawingView;
        }

        @Override
        boolean handleOnLongPress(MotionEvent event) {
            // view type 1: appointment, view type 4: scheduler
            AppointmentDrawingView appointmentDrawingView = findAppointmentDrawingViewByXY(event.getX(),
                    event.getY(), 1);
            if (appointmentDrawingView == null) {
                appointmentDrawingView = findAppointmentDrawingViewByXY(event.getX(), event.getY(), 4);
            }

            if (appointmentDrawingView != null) {
                // get view
                mDraggableView.attachView(appointmentDrawingView, event, 0);
                // set page property
                mTimeIndicatorsView.set(appointmentDrawingView.viewType, appointmentDrawingView.startTime,
                        appointmentDrawingView.endTime, appointmentDrawingView.row);

                return true;
            } else {
                // create a new appointment based on the onTouch point
                appointmentDrawingView = createAppointmentDrawingView(event, true, 1);
                if (appointmentDrawingView != null) {
                    // get view
                    mDraggableView.attachView(appointmentDrawingView, event, 0);
                    // set page property
                    mTimeIndicatorsView.set(appointmentDrawingView.viewType, appointmentDrawingView.startTime,
                            appointmentDrawingView.endTime, appointmentDrawingView.row);

                    return true;
                }
            }

            return false;
        }

        @Override
        boolean handleOnSingleTapUp(MotionEvent event) {
            // select an existing appointment or scheduler
            AppointmentDrawingView appointmentDrawingView = findAppointmentDrawingViewByXY(event.getX(),
                    event.getY(), 1);
            if (appointmentDrawingView == null) {
                appointmentDrawingView = findAppointmentDrawingViewByXY(event.getX(), event.getY(), 4);
            }

            if (appointmentDrawingView != null) {
                mCallback.onSelect(appointmentDrawingView);
                return true;
            } else {
                // create a simple appointment quickly, without end time
                appointmentDrawingView = createAppointmentDrawingView(event, false, 1);
                if (appointmentDrawingView != null) {
                    mCallback.onCreate(appointmentDrawingView, false);
                    return true;
                }
            }

            float x = event.getX();
            float y = event.getY();
            // 点击日期列
            if ((x < mHeaderColumnRect.right) &&
                    (y > mContentRect.top && y < mContentRect.bottom)) {
                // Get DrawingDayInfo from row
                final int row = getRowFromY(y);
                // The row must index mDrawingDayInfos.
                DrawingDayInfo drawingDayInfo = mDrawingDayInfos.get(row);
                // Check for display shop
                AppointmentSettingsInfo shopInfo = mShopInfos.get(0);
                for (int i = 0; i < mShopInfos.size(); i++) {
                    AppointmentSettingsInfo info = mShopInfos.get(i);
                    if (info.shopId == props.displayingShopId) {
                        shopInfo = info;
                        break;
                    }
                }
                mCallback.onPressDayOfStore(shopInfo, drawingDayInfo);

                return true;
            }

            return false;
        }

        @Override
        String name() {
            return "weekly";
        }
    }

    /**
     * Group mode shows one row per shop for a single date, over a time axis shared by all shops.
     */
    class GroupStoresViewMode extends DailyViewMode {

        GroupStoresViewMode() {
            super();
        }

        @Override
        void computeMinMaxViewportSize(float w, float h, int rowCount, int columnCount, int timeBlock) {
            // The custom sizing applies only when appointments or schedulers are shown; otherwise
            // the inherited sizing is used.
            if (mCalendarViewSettings.showAppointments || mCalendarViewSettings.showSchedulers) {
                // Minimum size splits the viewport evenly so the whole grid fits on screen.
                mCalendarDrawingStyle.mMinimumCellWidth = w / columnCount;
                mCalendarDrawingStyle.mMinimumCellHeight = h / rowCount;

                // 初始宽度: 最多按 4 个时间块计算
                mCalendarDrawingStyle.mInitCellWidth =
                        (float) Math.max(getResources().getDimensionPixelSize(R.dimen.config_minScalingTouchMajor) *
                                Math.min(4.0, Math.floor(60 / timeBlock)),
                                Math.max(getResources().getDimensionPixelSize(R.dimen.csInitCellWidth),
                                        mCalendarDrawingStyle.mMinimumCellWidth));
                mCalendarDrawingStyle.mInitCellHeight = Math.max(h * 2 / 5,
                        mCalendarDrawingStyle.mMinimumCellHeight);

                // Zooming is limited to three times the initial width and one full viewport height
                // per row.
                mCalendarDrawingStyle.mMaximumCellWidth = mCalendarDrawingStyle.mInitCellWidth * 3;
                mCalendarDrawingStyle.mMaximumCellHeight = h;
            }
            else {
                super.computeMinMaxViewportSize(w, h, rowCount, columnCount, timeBlock);
            }
        }

        /**
         * Recomputes the shared shop state and the grid counts from the view models of props.date.
         */
        @Override
        void computeCellSize() {
            int updatedRowCount = props.shopInfos.size();
            int updatedColumnCount;

            int openTime = -1;
            int closeTime = -1;
            int timeBlock = -1;

            // earliest open time, latest close time and smallest time block of all shops
            for (AppointmentViewModel viewModel : props.apptViewModelsByDate.get(props.date).values()) {
                if (openTime == -1 || viewModel.getShopOpenTime() < openTime) {
                    openTime = viewModel.getShopOpenTime();
                }

                if (closeTime == -1 || viewModel.getShopCloseTime() > closeTime) {
                    closeTime = viewModel.getShopCloseTime();
                }

                if (timeBlock == -1 || viewModel.getTimeBlock() < timeBlock) {
                    timeBlock = viewModel.getTimeBlock();
                }
            }

            // Times are minutes since midnight. Open time is rounded down and close time up to
            // whole hours, so columns cover full hours. Example: open 570 and close 1290 become
            // 540 and 1320, giving 22 - 9 + 1 header = 14 columns.
            int[] openTimeArray = {openTime / 60, openTime % 60};
            int[] closeTimeArray = {closeTime / 60, closeTime % 60};

            ShopState state = new ShopState();

            state.timeBlock = timeBlock;
            state.openTime = openTimeArray[0] * 60;
            if (closeTimeArray[1] > 0) {
                state.closeTime = (closeTimeArray[0] + 1) * 60;
            } else {
                state.closeTime = closeTimeArray[0] * 60;
            }

            // 存一旧的用来比较变化
            ShopState oldShopState = shopState;
            shopState = state;

            updatedColumnCount = (shopState.closeTime / 60) - (shopState.openTime / 60)
                    + mCalendarDrawingStyle.mHasHeaderColumn;

            updatedRowCount += mCalendarDrawingStyle.mHasHeaderRow;

            // The old state is compared only when one exists; on the first call only the counts
            // and time block decide whether bit 2 of mPrivateFlags is raised.
            if (mColumnCount != updatedColumnCount || mRowCount != updatedRowCount ||
                mTimeBlock != timeBlock ||
                (oldShopState != null && (oldShopState.openTime != shopState.openTime
                || oldShopState.closeTime != shopState.closeTime))) {
                // Grid changed: store the new counts and flag it
                mColumnCount = updatedColumnCount;
                mRowCount = updatedRowCount;
                mTimeBlock = timeBlock;
                mPrivateFlags |= 2;
            }
        }

        @Override
        void createDrawingViews() {
            // Shares the list from props; it is not copied.
            mShopInfos = props.shopInfos;

            DrawingDayInfo drawingDayInfo;
            String yyyymmdd;

            // 每个日历UI显示的是一天的数据
            yyyymmdd = props.date;
            drawingDayInfo = new DrawingDayInfo();
            drawingDayInfo.yyyymmdd = yyyymmdd;
            drawingDayInfo.dayIndex = 0;
            drawingDayInfo.employeeApptCountStrings = new String[mShopInfos.size()];
            drawingDayInfo.employeeApptCountWidths = new float[mShopInfos.size()];
            drawingDayInfo.employeeApptCountColor = new int[mShopInfos.size()];
            // Starts true and is cleared by any shop that is not full; an empty shop list leaves
            // it true.
            drawingDayInfo.isDayFull = true;

            // check current day flags
            int diff = drawingDayInfo.yyyymmdd.compareTo(Util.getYMD(Calendar.getInstance()));
            if (diff == 0) {
                drawingDayInfo.isToday = true;
            } else if (diff < 0) {
                drawingDayInfo.isPastDay = true;
            }

            // 当前日期的所有预约时间
            ArrayList<AppointmentDrawingView> allAppointmentDrawingViews = new ArrayList<>();
            // 当前日期的休息时间
            ArrayList<AppointmentDrawingView> allSchedulerDrawingViews = new ArrayList<>();
            // 当前日期的非营业时间
            ArrayList<AppointmentDrawingView> allNotWorkingDrawingViews = new ArrayList<>();
            // 当前日期的全约时间
            ArrayList<AppointmentDrawingView> allFullSlotDrawingViews = new ArrayList<>();
            // 当前日期的未接受的时间
            HashMap<Integer, ArrayList<TimeSlot>> allNotAcceptedTimesByShop = new HashMap<>();

            // 当前日期的预约数据和休息数据
            ArrayList<AppointmentDrawingView> shopAppointmentViews;
            ArrayList<AppointmentDrawingView> appointmentGroup;
            ArrayList<AppointmentDrawingView> shopSchedulerViews;
            ArrayList<AppointmentDrawingView> schedulerGroup;
            ArrayList<AppointmentDrawingView> notWorkingGroup;

            int employeeIndex = 0;
            int totalCount = 0;

            // 遍历每个门店，获取预约
            for (int i = 0; i < mShopInfos.size(); i++) {
                AppointmentSettingsInfo shopInfo = mShopInfos.get(i);
                AppointmentViewModel appointmentViewModel = getAppointmentViewModel(shopInfo.shopId);
                // 判断全满
                if (!appointmentViewModel.getShopState().isFull) {
                    drawingDayInfo.isDayFull = false;
                }

                shopAppointmentViews = new ArrayList<>();

                // 遍历每个店的员工
                for (; employeeIndex < appointmentViewModel.getEmployeeInfos().size(); employeeIndex++) {
                    ArrayList<AppointmentInfo> appointmentInfos = appointmentViewModel.getAppointmentsByEmployee(appointmentViewModel.getEmployeeInfos().get(employeeIndex).id);
                    if (appointmentInfos == null || appointmentInfos.size() <= 0) {
                        continue;
                    }

                    appointmentGroup = new ArrayList<>();

                    // one view per appointment
                    for (AppointmentInfo appt : appointmentInfos) {
                        AppointmentDrawingView drawingView = new AppointmentDrawingView.Builder(getContext())
                                .setViewType(1)
                                .setStartTime(Util.getMinutes(appt.fromTime))
                                .setEndTime(Util.getMinutes(appt.toTime))
                                .setData(appt)
                                .setScheduleDate(props.date)
                                .setShopId(appt.shopId)
                                .create();

                        // In this mode the row is the shop's index in mShopInfos, matching the row
                        // count built from props.shopInfos.
                        drawingView.row = i;
                        appointmentGroup.add(drawingView);

                    } // appts of an employee

                    // 汇总该店所有员工的数据,统一计算重叠
                    if (appointmentGroup.size() > 0) {
                        shopAppointmentViews.addAll(appointmentGroup);
                    }

                } // employees

                if (shopAppointmentViews.size() > 0) {
                    drawingDayInfo.setAppointmentViewGroups(i,
                            AppointmentDrawingViewGroup.arrangeOverlappedAppointmentViews(shopAppointmentViews));

                    allAppointmentDrawingViews.addAll(shopAppointmentViews);

                    drawingDayInfo.employeeApptCountStrings[i] = String.valueOf(shopAppointmentViews.size());
                    drawingDayInfo.employeeApptCountWidths[i] = 0;
                    drawingDayInfo.employeeApptCountColor[i] = appointmentViewModel.getShopState().isFull ?
                            mCalendarDrawingStyle.mApptCountFullColor :
                            mCalendarDrawingStyle.mApptCountNormalColor;

                    totalCount += shopAppointmentViews.size();
                } else {
                    // The color entry is not set for shops without appointments and keeps the int
                    // default of 0.
                    drawingDayInfo.employeeApptCountStrings[i] = null;
                    drawingDayInfo.employeeApptCountWidths[i] = 0;
                }

                // The employee loops have no initializer, so resetting employeeIndex after each
                // shop is required; without it the next shop would start at the previous shop's
                // employee count and skip its first employees.
                employeeIndex = 0;

            } // shops

            // 总预约
            drawingDayInfo.totalApptCountString = props.res.strings.get("appt_dayview_total") + totalCount;
            drawingDayInfo.totalApptCountWidth = 0;

            // 休息时间
            for (int i = 0; i < mShopInfos.size(); i++) {
                AppointmentSettingsInfo shopInfo = mShopInfos.get(i);
                AppointmentViewModel appointmentViewModel = getAppointmentViewModel(shopInfo.shopId);

                shopSchedulerViews = new ArrayList<>();

                // 遍历每个店的员工
                for (; employeeIndex < appointmentViewModel.getEmployeeInfos().size(); employeeIndex++) {
                    ArrayList<EmployeeSchedulerInfo> schedulerInfos = appointmentViewModel.getSchedulersByEmployee(appointmentViewModel.getEmployeeInfos().get(employeeIndex).id);
                    if (schedulerInfos == null || schedulerInfos.size() <= 0) {
                        continue;
                    }

                    schedulerGroup = new ArrayList<>();

                    // one view per scheduler
                    for (EmployeeSchedulerInfo scheduler : schedulerInfos) {
                        AppointmentDrawingView drawingView = new AppointmentDrawingView.Builder(getContext())
                                .setViewType(4)
                                .setStartTime(Util.getMinutes(scheduler.fromTime))
                                .setEndTime(Util.getMinutes(scheduler.toTime))
                                .setData(scheduler)
                                .setScheduleDate(props.date)
                                .setShopId(scheduler.shopId)
                                .create();

                        drawingView.row = i;
                        schedulerGroup.add(drawingView);

                    } // schedulers of an employee

                    // 汇总该店所有员工的数据,统一计算重叠
                    if (schedulerGroup.size() > 0) {
                        shopSchedulerViews.addAll(schedulerGroup);
                    }

                } // employees

                if (shopSchedulerViews.size() > 0) {
                    drawingDayInfo.setSchedulerViewGroups(i,
                            AppointmentDrawingViewGroup.arrangeOverlappedAppointmentViews(shopSchedulerViews));

                    allSchedulerDrawingViews.addAll(shopSchedulerViews);
                }

                employeeIndex = 0;

            } // shops

            // 非营业时间 / 不可预约时间
            for (int i = 0; i < mShopInfos.size(); i++) {
                AppointmentSettingsInfo shopInfo = mShopInfos.get(i);
                AppointmentViewModel appointmentViewModel = getAppointmentViewModel(shopInfo.shopId);

                notWorkingGroup = new ArrayList<>();
                ArrayList<TimeSlot> notWorkingTimes = appointmentViewModel.getNotWorkingTimes(null);
                if (notWorkingTimes != null && notWorkingTimes.size() > 0) {
                    for (TimeSlot notWorkingTime : notWorkingTimes) {
                        AppointmentDrawingView drawingView = new AppointmentDrawingView.Builder(getContext())
                                .setViewType(2)
                                .setStartTime(notWorkingTime.fromMinute)
                                .setEndTime(notWorkingTime.toMinute)
                                .setData(shopInfo)
                                .setScheduleDate(props.date)
                                .setShopId(shopInfo.shopId)
                                .create();

                        drawingView.row = i;
                        notWorkingGroup.add(drawingView);
                    }

                    if (notWorkingGroup.size() > 0) {
                        allNotWorkingDrawingViews.addAll(notWorkingGroup);
                    }
                }

                ArrayList<TimeSlot> notAcceptedTimes = appointmentViewModel.getNotAcceptedTimes(null);

                // before this shop opens
                int shopOpenTime = appointmentViewModel.getShopOpenTime();
                if (shopOpenTime > shopState.openTime) {
                    TimeSlot notAcceptedTime = new TimeSlot(shopState.openTime, shopOpenTime, Integer.MIN_VALUE);
                    AppointmentDrawingView drawingView = new AppointmentDrawingView.Builder(getContext())
                            .setViewType(2)
                            .setStartTime(notAcceptedTime.fromMinute)
                            .setEndTime(notAcceptedTime.toMinute)
                            .setData(shopInfo)
                            .setScheduleDate(props.date)
                            .setShopId(shopInfo.shopId)
                            .create();

                    drawingView.row = i;
                    allNotWorkingDrawingViews.add(drawingView);
                    // The padding slots are appended to the list returned by getNotAcceptedTimes,
                    // so that list must be non-null and mutable here before combineTimes merges
                    // the slots.
                    notAcceptedTimes.add(notAcceptedTime);
                }

                // after this shop closes
                int shopCloseTime = appointmentViewModel.getShopCloseTime();
                if (shopCloseTime < shopState.closeTime) {
                    TimeSlot notAcceptedTime = new TimeSlot(shopCloseTime, shopState.closeTime, Integer.MIN_VALUE);
                    AppointmentDrawingView drawingView = new AppointmentDrawingView.Builder(getContext())
                            .setViewType(2)
                            .setStartTime(shopCloseTime)
                            .setEndTime(shopState.closeTime)
                            .setData(shopInfo)
                            .setScheduleDate(props.date)
                            .setShopId(shopInfo.shopId)
                            .create();

                    drawingView.row = i;
                    allNotWorkingDrawingViews.add(drawingView);
                    notAcceptedTimes.add(notAcceptedTime);
                }

                // Combine times
                ArrayList<TimeSlot> combinedSlots = TimeSlot.combineTimes(notAcceptedTimes);
                allNotAcceptedTimesByShop.put(shopInfo.shopId, combinedSlots);
            } // shops

            // 全约
            ArrayList<AppointmentDrawingView> fullSlotDrawingViewGroup;
            for (int i = 0; i < mShopInfos.size(); i++) {
                AppointmentSettingsInfo shopInfo = mShopInfos.get(i);
                AppointmentViewModel appointmentViewModel = getAppointmentViewModel(shopInfo.shopId);

                fullSlotDrawingViewGroup = new ArrayList<>();
                ArrayList<TimeSlot> fullSlotTimesForDisplaying = appointmentViewModel.getFullSlotTimesForDisplaying(null);
                if (fullSlotTimesForDisplaying != null && fullSlotTimesForDisplaying.size() > 0) {
                    for (TimeSlot fullSlotTimesForDisplay : fullSlotTimesForDisplaying) {
                        AppointmentDrawingView drawingView = new AppointmentDrawingView.Builder(getContext())
                                .setViewType(3)
                                .setStartTime(fullSlotTimesForDisplay.fromMinute)
                                .setEndTime(fullSlotTimesForDisplay.toMinute)
                                .setData(shopInfo)
                                .setScheduleDate(props.date)
                                .setShopId(shopInfo.shopId)
                                .create();

                        drawingView.row = i;
                        fullSlotDrawingViewGroup.add(drawingView);
                    }

                    if (fullSlotDrawingViewGroup.size() > 0) {
                        allFullSlotDrawingViews.addAll(fullSlotDrawingViewGroup);
                    }
                }
            }

            // 忙闲显示
            int startOfBusy = shopState.openTime;
            int blockSize = getTimeBlock();
            ArrayList<TimeSlot> busyStates = new ArrayList<>();
            // A do-while, so at least one busy slot is produced even when closeTime is not after
            // openTime. blockSize must be positive or the loop never ends. Example: span 540 to
            // 1320 with 30-minute blocks gives 26 slots.
            do {
                TimeSlot busySlot = new TimeSlot(startOfBusy, startOfBusy + blockSize, 0);
                busySlot.numberOfReservations = 0;
                for (int i = 0; i < mShopInfos.size(); i++) {
                    AppointmentSettingsInfo shopInfo = mShopInfos.get(i);
                    // Per shop only the first count that intersects the slot is added, because of
                    // the break; later overlapping counts of the same shop are ignored.
                    for (TimeSlot appointmentCount : getAppointmentViewModel(shopInfo.shopId).getShopState().appointmentCounts) {
                        if (appointmentCount.isIntersectTime(busySlot.fromMinute, busySlot.toMinute)) {
                            busySlot.numberOfReservations += appointmentCount.slot;
                            break;
                        }
                    }
                }

                busyStates.add(busySlot);
                startOfBusy += blockSize;
                if (startOfBusy >= shopState.closeTime) {
                    break;
                }
            } while (true);

            // Everything above is built into locals and only swapped into the fields here, so an
            // exception part way through leaves the previously drawn data intact.
            mDrawingDayInfo = drawingDayInfo;
            mAppointmentViews.clear();
            mAppointmentViews.addAll(allAppointmentDrawingViews);
            mSchedulerViews.clear();
            mSchedulerViews.addAll(allSchedulerDrawingViews);
            mNotWorkingViews.clear();
            mNotWorkingViews.addAll(allNotWorkingDrawingViews);
            mFullSlotViews.clear();
            mFullSlotViews.addAll(allFullSlotDrawingViews);
            mNotAcceptedTimesByShop.clear();
            mNotAcceptedTimesByShop.putAll(allNotAcceptedTimesByShop);
            mBusyStates.clear();
            mBusyStates.addAll(busyStates);

            // Snapshot of the current time in minutes since midnight, e.g. 14:05 gives 845.
            Calendar cal = Calendar.getInstance();
            mCurrentTime = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);

            mPrivateFlags |= 0x20;
        }
    }
}
