/*
 * Draws a scrollable, zoomable appointment calendar. Columns are hours between an open and a close
 * time, and rows are employees, days or shops depending on the active CalendarViewMode. New props
 * go through setProps and notifyOnDataSetChanged, which choose the mode, snapshot the old view
 * positions, rebuild cell counts and drawing views, lay them out, and then animate snapshots and
 * the viewport to their new places. onDraw paints background, header, content, floating view, drag
 * overlay, time indicators and the today marker in that order, and delegates most of this to the
 * mode. Touches reach DraggableView before the base gestures; a drop is validated by the mode
 * through the view model and reported through Callback. The modes share shopState, the view lists
 * and the viewport, so each rebuild must run computeCellSize before createDrawingViews.
 */
package com.pelvivio.appointment.calendar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import com.pelvivio.appointment.R;
import com.pelvivio.appointment.common.TimeSlot;
import com.pelvivio.appointment.model.AppointmentInfo;
import com.pelvivio.appointment.model.AppointmentSettingsInfo;
import com.pelvivio.appointment.model.BaseModel;
import com.pelvivio.appointment.model.EmployeeInfo;
import com.pelvivio.appointment.model.EmployeeSchedulerInfo;
import com.pelvivio.appointment.util.PixelUtil;
import com.pelvivio.appointment.util.Util;
import com.pelvivio.appointment.vm.AppointmentViewModel;
import com.pelvivio.appointment.vm.ShopState;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

/**
 * Builds on BaseCalendarView's viewport, rect and flag state and overrides its compute hooks. Each
 * override calls super first and then refreshes this view's own labels, buffers and view
 * rectangles for the same stage.
 */
public class DayCalendarView extends BaseCalendarView {

    /**
     * Reports gesture results to the owner; the view itself never changes appointment data. When
     * onChange is called after a drop and returns false, the dragged overlay animates back to
     * where it started.
     */
    public interface Callback {
    
        /**
         * fromMinute and toMinute are minutes from midnight, already passed through the view
         * model's getValidTimesFromChanges. In daily mode employeeId comes from the drop row;
         * otherwise it comes from the view or the selected employee.
         */
        boolean onChange(AppointmentDrawingView drawingView, int fromMinute, int toMinute, String employeeId);
    
        /**
         * fromDragging is true only when a long-press drag of a new view ended on a validated
         * slot. Single taps that build a new view report false.
         */
        void onCreate(AppointmentDrawingView drawingView, boolean fromDragging);
    
        /**
         * Fired for a tap on an existing appointment or scheduler view, for a tap on the time-bar
         * floating view, and from performClick.
         */
        void onSelect(AppointmentDrawingView drawingView);
    
        /**
         * Fired in group-stores mode when the header column beside a shop row is tapped.
         */
        void onPressStore(AppointmentSettingsInfo shop);
    
        /**
         * Fired in weekly mode when a day label is tapped; the shop is the displayed shop, or the
         * first shop in the list when none matches.
         */
        void onPressDayOfStore(AppointmentSettingsInfo shop, DrawingDayInfo day);
    
        /**
         * anchorRect is converted to dip with toDIPFromPixel. It spans the tapped block
         * horizontally and runs from 36dp below the header top to the header bottom, which is the
         * busy-count band.
         */
        void onPressBusyTime(int startMinute, int endMinute, RectF anchorRect);
    }

    /**
     * Null until the first initCalendarViewMode call; gesture and scroll handlers test it for null
     * before delegating.
     */
    private CalendarViewMode mCalendarViewMode;
    /**
     * Snapshot of the mode that was replaced, carrying its viewport and shopState, so
     * animateViewportBetweenModes can show the same time span in the new mode.
     */
    private CalendarViewMode mLastCalendarViewMode;

    /**
     * The single day that the daily, time-bar and group-stores modes draw from; weekly mode points
     * it at its first day.
     */
    private DrawingDayInfo mDrawingDayInfo;

    /**
     * One entry per row, filled only by the weekly mode's computeCellSize; weekly drawing and
     * lookups index it by row.
     */
    private ArrayList<DrawingDayInfo> mDrawingDayInfos;
    /**
     * lastProps holds the props replaced by setProps. It is used to detect a newer
     * forceResetViewportTime, and while it is null the mode-switch viewport animation is skipped.
     */
    private DayCalendarViewProps props, lastProps;

    /**
     * Viewport saved when group-stores mode is left, or taken from props, and reused for the
     * vertical span when that mode is entered again.
     */
    private RectF mLastGroupStoresViewport;

    // Draw not working area
    protected final ArrayList<AppointmentDrawingView> mNotWorkingViews = new ArrayList<AppointmentDrawingView>();

    /**
     * 存放所有预约UI
     */
    protected final ArrayList<AppointmentDrawingView> mAppointmentViews = new ArrayList<>();

    /**
     * 存放所有休息时间UI
     */
    protected final ArrayList<AppointmentDrawingView> mSchedulerViews = new ArrayList<>();
    /**
     * Shop-wide not-working views for row 0, built only while the time-bar mode is active and
     * drawn there when no employee is selected.
     */
    protected final ArrayList<AppointmentDrawingView> mDefaultNotWorkingViews = new ArrayList<AppointmentDrawingView>();

    protected final ArrayList<AppointmentDrawingView> mDefaultFullSlotViews = new ArrayList<AppointmentDrawingView>();

    /**
     * 全约UI
     */
    protected final ArrayList<AppointmentDrawingView> mFullSlotViews = new ArrayList<>();

    /**
     * Employee id to the full-slot times shown in that employee's row; replaced wholesale by the
     * base createDrawingViews.
     */
    protected final HashMap<String, ArrayList<TimeSlot>> mFullSlotTimesByEmployee = new HashMap<>();
    /**
     * Employee id to the not-accepted times returned by the view model for that employee; replaced
     * on each base rebuild.
     */
    protected final HashMap<String, ArrayList<TimeSlot>> mNotAcceptedTimesByEmployee = new HashMap<String, ArrayList<TimeSlot>>();

    /**
     * 存放未接受的时间 UI
     */
    protected final HashMap<Integer, ArrayList<TimeSlot>> mNotAcceptedTimesByShop = new HashMap<>();
    protected final HashMap<Integer, ArrayList<TimeSlot>> mNotAcceptedTimesByDay = new HashMap<Integer, ArrayList<TimeSlot>>();

    /**
     * 忙状态
     */
    protected final ArrayList<TimeSlot> mBusyStates = new ArrayList<>();

    // time column labels
    protected String[] mColumnTimeStrings;
    /**
     * Sub-hour labels, countPerHour of them per hour column, indexed as column * countPerHour + j
     * and drawn in order.
     */
    protected String[] mColumnSubTimeStrings;
    /**
     * For each sub-slot label, its [left, right] extent within one hour cell at the current zoom;
     * recomputed in computeOnViewportSizeChanged.
     */
    protected float[][] mColumnSubTimeBoundaries;
    /**
     * Marks which sub-slot labels fit beside their neighbours; set by calculateSubTimeStatus, and
     * the same pattern is reused for every hour column.
     */
    protected boolean[] mColumnSubTimeStatus;
    /**
     * Same [left, right] extents as the label boundaries but for sub grid lines, which need a
     * fixed 20dp of room on each side.
     */
    protected float[][] mSubLineBoundaries;
    /**
     * Marks which sub grid lines are drawn; every hour column uses the same marks.
     */
    protected boolean[] mSubLineStatus;
    /**
     * Half of the space a sub label or a sub line needs. The label half-width comes from measuring
     * a wide sample string at the reduced header text size.
     */
    protected float mColumnSubTimeHalfWidth, mSubLineHalfWidth;

    // Draw current time
    private Path mCurrentTimePath;
    /**
     * Minutes since midnight, sampled at each createDrawingViews; it is not refreshed on a timer,
     * so the today marker moves only when the views are rebuilt.
     */
    private int mCurrentTime;
    /**
     * Width of the first and last admission marker bar, and corner radius of the appointment count
     * badges.
     */
    private float mLastApptTimeWidth, mApptCountRoundedSize;

    /**
     * Focus time that was last handled, so repeated props carrying the same focusTime do not
     * scroll the view again.
     */
    private String mFocusTime;

    private ArrayList<AppointmentSettingsInfo> mShopInfos = new ArrayList<>();

    private ArrayList<EmployeeInfo> mEmployeeInfos = new ArrayList<EmployeeInfo>();

    // Dragging
    private DraggableView mDraggableView = new DraggableView();
    /**
     * Data id to a snapshot copy of a view whose bounds are in draw coordinates. While an entry
     * exists, drawAppointmentDrawingViews draws the snapshot instead of the live view, and
     * animateChangeViews moves it from its old rect to the new one.
     */
    private HashMap<String, AppointmentDrawingView> mLastAppointmentDrawingViews = new HashMap<String, AppointmentDrawingView>();

    // Draw floating layout
    private FloatingView mFloatingView = new FloatingView();
    /**
     * Start and end time bubbles shown while a new view is dragged or while the floating view
     * exists.
     */
    private TimeIndicatorsView mTimeIndicatorsView = new TimeIndicatorsView();
    /**
     * Row to bring on screen at the next rebuild. onTouchUpSelectedView sets it, and
     * notifyOnDataSetChanged uses it once and then resets it to -1.
     */
    private int mFocusRow = -1;

    /**
     * Reused path for the first and last admission markers, rebuilt by buildAdmissionLinePath on
     * each draw so no new Path is created per frame.
     */
    private Path mAdmissionTimePath = new Path();
    /**
     * True when props carry any busy-state config; drawHeader then draws the per-block busy band
     * in every mode except the time bar.
     */
    private boolean mBusyStatesVisible = false;

    private Callback mCallback;

    /**
     * Calendar-wide open and close minutes and time block that the grid is laid out from, replaced
     * by each mode's computeCellSize. Weekly and group-stores modes floor the open time and round
     * the close time up to whole hours.
     */
    private ShopState shopState;

    private static String DATE_STRING_FORMAT = "yyyy-MM-dd";

    /**
     * Stores the callback, which the gesture handlers call without a null check.
     */
    public DayCalendarView(Context context, Callback callback) {
        super(context);
        mCallback = callback;
    }

    /**
     * The header text is reduced to 70% before the sample is measured, so mColumnSubTimeHalfWidth
     * matches the sub-hour labels that drawHeader later draws at that same reduced size.
     */
    @Override
    protected void init(Context context) {
        super.init(context);

        mCalendarDrawingStyle.mHeaderPaint.setTextSize(mCalendarDrawingStyle.mHeaderRowStyle.textSize * 0.7f);
        mColumnSubTimeHalfWidth = mCalendarDrawingStyle.mHeaderPaint.measureText("0000:0000") * 0.5f;
        mSubLineHalfWidth = PixelUtil.toPixelFromDIP(20.0f);

        mLastApptTimeWidth = PixelUtil.toPixelFromDIP(2.0f);
        mApptCountRoundedSize = PixelUtil.toPixelFromDIP(8.0f);
    }

    /**
     * Returns false only when the view has no size yet. Even then the new mode object is kept, and
     * its init runs later from onSizeChanged. Asking for the current mode name keeps the existing
     * object and returns true.
     */
    public boolean initCalendarViewMode(String mode) {
        if (mCalendarViewMode == null || !TextUtils.equals(mCalendarViewMode.name(), mode)) {
            if (null != mCalendarViewMode) {

                // Saving the group-stores viewport here lets animateViewportBetweenModes restore
                // the same vertical zoom when that mode is entered again.
                if (TextUtils.equals("groupStores", mCalendarViewMode.name())) {
                    mLastGroupStoresViewport = new RectF(mCurrentViewport);
                }
                // The old mode keeps copies of the viewport and a reference to the current
                // shopState, which the mode-switch animation later maps into the new mode's time
                // range.
                mLastCalendarViewMode = mCalendarViewMode;
                mLastCalendarViewMode.curViewport = new RectF(mCurrentViewport);
                mLastCalendarViewMode.curShopState = shopState;

                // PFLAG_VIEW_MODE_CHANGED marks the pending mode switch for
                // animateViewportBetweenModes.
                mPrivateFlags |= PFLAG_VIEW_MODE_CHANGED | PFLAG_DIRTY_LAYOUT;
            }

            // Any name other than the three listed, "daily" included, falls back to DailyViewMode.
            if (TextUtils.equals("timebar", mode)) {
                mCalendarViewMode = new TimeBarViewMode();
            } else if (TextUtils.equals("groupStores", mode)) {
                mCalendarViewMode = new GroupStoresViewMode();
            } else if (TextUtils.equals("weekly", mode)) {
                mCalendarViewMode = new WeeklyViewMode();
            } else {
                mCalendarViewMode = new DailyViewMode();
            }
            // Mode init lays out rects from mViewRect, so it waits until the view has a size;
            // onSizeChanged runs it then.
            if (mViewRect.isEmpty()) return false;
            mCalendarViewMode.init("initCalendarViewMode");
        }
        return true;
    }

    /**
     * Props arriving while the drag overlay is moving are dropped, not queued, so the overlay is
     * not rebuilt under the finger. Props equal to the current ones cause no rebuild.
     */
    public void setProps(DayCalendarViewProps props) {
        if (mDraggableView.mIsMoving) return;
        if (this.props == null || !this.props.equals(props)) {
            this.lastProps = this.props;
            this.props = props;

            notifyOnDataSetChanged();
        }
    }

    /**
     * Rebuild pipeline: select the mode, snapshot old view positions, clear any drag, recompute
     * cell counts, rebuild the views, lay out, apply a forced viewport, choose a scroll target and
     * animate. props must already be set, since it is read at once.
     */
    public void notifyOnDataSetChanged() {
        //refresh the view
        consoleLog("notifyOnDataSetChanged " + props.date + ", " + props.lastLoadDataTime + ", " + props.focusTime);

        mCalendarViewSettings = props.calendarViewSettings;
        // Any non-empty busy-state config turns on the busy band; the per-shop "enabled" entry
        // only adds remaining-slot numbers in drawHeader.
        mBusyStatesVisible = props.busyStatesConfig != null && props.busyStatesConfig.size() > 0;

        if (!initCalendarViewMode(props.calendarViewMode)) {
            consoleLog("notifyOnDataSetChanged > Skip render");
            return;
        }

        // The dragged view's data id is read before the reset below clears it, so
        // animateChangeViews can move that view along with the viewport.
        final String focusAppointmentId = mDraggableView.view != null ? mDraggableView.view.getDataId() : null;

        // The snapshot must come before reset and createDrawingViews, because it reads the current
        // view lists and the drag overlay's bounds.
        saveAppointmentDrawingViews();
        mDraggableView.reset();

        // Replaces shopState and may raise PFLAG_DIRTY_CELL_SIZE; createDrawingViews reads the new
        // shopState, so the order of these two calls matters.
        mCalendarViewMode.computeCellSize();

        mCalendarViewMode.createDrawingViews();

        // Lays the new views out under the dirty flags raised above, so that their bounds are
        // valid before animateChangeViews compares old and new rects.
        computePositions("notifyOnDataSetChanged");

        // Apply a viewport handed in through the props
        if (lastProps != null && props.forceResetViewportTime > lastProps.forceResetViewportTime
                && props.currentViewport != null && !props.currentViewport.isEmpty()) {

            // Clearing the remembered focus time lets a later focusTime scroll again, even if it
            // equals the one handled before.
            mFocusTime = null;

            if (props.lastGroupStoresViewport != null && !props.lastGroupStoresViewport.isEmpty()) {
                mLastGroupStoresViewport = new RectF(props.lastGroupStoresViewport);
            }

            // A differing viewport is copied, constrained to the allowed range, flagged dirty and
            // laid out again so positions match it.
            if (!props.currentViewport.equals(mCurrentViewport)) {
                mCurrentViewport.set(props.currentViewport);
                constrainViewport(mCurrentViewport);
                mPrivateFlags |= PFLAG_DIRTY_VIEWPORT_SIZE;

                computePositions("forceResetViewport");
            }

            // Copying the applied time into lastProps stops a rebuild with the same props, for
            // example from onSizeChanged, from applying the viewport a second time.
            lastProps.forceResetViewportTime = props.forceResetViewportTime;
        }

        // Otherwise scroll to the focused row or time when it is off screen
        RectF toViewport = null;
        // When a mode switch has just moved the viewport, focus scrolling is skipped for this
        // rebuild and toViewport stays null.
        if (!animateViewportBetweenModes()) {

            // A focus row from the props is used only when it is off screen; the row remembered
            // from the last drag is tried when the props give none.
            int focusRow = -1;
            if (props.focusRow != -1 && !isRowOnScreen(props.focusRow)) {
                focusRow = props.focusRow;
            }
            if (focusRow == -1 && mFocusRow != -1 && !isRowOnScreen(mFocusRow)) {
                focusRow = mFocusRow;
            }

            // Pixel offset that puts the focus row three quarters of a screen below the top,
            // clamped to [0, surface − content]. Example: cell 100, row 10, content 400, surface
            // 2000 gives min(1000 + 300, 2000) − 400 = 900.
            float topOffset = focusRow != -1 ? (Math.min(mCellHeight * focusRow + mContentRect.height() * 3 / 4, mSurfaceRect.height()) - mContentRect.height()) > 0.0f ? (Math.min(mCellHeight * focusRow + mContentRect.height() * 3 / 4, mSurfaceRect.height()) - mContentRect.height()) : 0.0f : 0.0f;
            if (focusRow != -1) {
                // Converts the pixel offset to viewport units, where the surface spans 2 units and
                // the top is +1: 900 of 2000 gives a target bottom of 1 − 0.9 = 0.1, and the
                // current bottom is subtracted to get a delta.
                topOffset = -2.0f * topOffset / mSurfaceRect.height() + 1.0f;
                topOffset -= mCurrentViewport.bottom;
            }

            // Stays 0 unless a new focus time is off screen; 0 on both axes means no scroll
            // target.
            float leftOffset = 0;
            // Skipped when the time is already visible or equals the last focus handled, so
            // repeated props do not keep pulling the view back.
            if (props.focusTime != null && !isTimeInVisibleRange(props.focusTime)
                    && !TextUtils.equals(props.focusTime, mFocusTime)) {
                // scroll-X-axis
                float focusTimeX = getOffsetXFromTime(Util.getMinutes(props.focusTime));
                focusTimeX += mContentRect.width() * 3 / 4;
                float x1 = Math.min(focusTimeX, mSurfaceRect.width()) - mContentRect.width();
                x1 = x1 > 0.0f ? x1 : 0.0f;
                // Pixels to viewport units with the left edge at −1: surface 2400, content 800 and
                // focus x 1000 give x1 = 1600 − 800 = 800, so the target left is 2·800/2400 − 1 ≈
                // −0.33, minus the current left.
                leftOffset = 2.0f * x1 / mSurfaceRect.width() + -1.0f;
                leftOffset -= mCurrentViewport.left;
            }

            // A target viewport exists only when something has to move; animateChangeViews
            // animates to it.
            if (leftOffset != 0 || topOffset != 0) {
                toViewport = new RectF(mCurrentViewport);
                toViewport.offset(leftOffset, topOffset);
            }
        }

        // mFocusRow is spent after one rebuild, so the drag row no longer affects later scrolling.
        mFocusTime = props.focusTime;
        mFocusRow = -1;

        animateChangeViews(toViewport, focusAppointmentId);

    }

    /**
     * Copies every appointment and scheduler view with its bounds moved into draw coordinates; the
     * dragged view takes the overlay's bounds, which are already in draw coordinates. Existing
     * entries are kept, so a view stopped mid-animation continues from where it was drawn.
     */
    private void saveAppointmentDrawingViews() {
        if (props == null) return;

        // The field is nulled before cancel, so the end listener's guard skips clearing the map
        // and half-animated snapshots stay in place for the next animation.
        if (mChangedViewsAnimator != null && mChangedViewsAnimator.isRunning()) {
            final ValueAnimator va = mChangedViewsAnimator;
            mChangedViewsAnimator = null;
            va.removeAllUpdateListeners();
            va.cancel();
        }

        // Offsets that turn content coordinates into draw coordinates at the current scroll.
        float offsetLeft = mContentRect.left - scrollLeft;
        float offsetTop = mContentRect.top - scrollTop;
        for (AppointmentDrawingView adv : mAppointmentViews) {
            AppointmentDrawingView lastAdv = new AppointmentDrawingView(adv);
            if (mDraggableView.view == adv) {
                lastAdv.bounds.set(mDraggableView.overlayView.bounds);
            } else {
                lastAdv.bounds.offset(offsetLeft, offsetTop);
            }
            // The first snapshot taken for an id wins, because an entry left by an interrupted
            // animation already holds its on-screen position.
            if (!mLastAppointmentDrawingViews.containsKey(lastAdv.getDataId())) {
                mLastAppointmentDrawingViews.put(lastAdv.getDataId(), lastAdv);
            }
        }

        for (AppointmentDrawingView adv : mSchedulerViews) {
            AppointmentDrawingView lastAdv = new AppointmentDrawingView(adv);
            if (mDraggableView.view == adv) {
                lastAdv.bounds.set(mDraggableView.overlayView.bounds);
            } else {
                lastAdv.bounds.offset(offsetLeft, offsetTop);
            }
            if (!mLastAppointmentDrawingViews.containsKey(lastAdv.getDataId())) {
                mLastAppointmentDrawingViews.put(lastAdv.getDataId(), lastAdv);
            }
        }
    }

    /**
     * Runs only once after a mode switch, since PFLAG_VIEW_MODE_CHANGED is set when the mode
     * changes and cleared here. It never runs on the first props, when lastProps is null. Returns
     * true when it has moved the viewport, so the caller skips its own focus scrolling.
     */
    private boolean animateViewportBetweenModes() {
        // Runs only with previous props and a pending mode switch; lastProps is null on the first
        // props.
        if (lastProps != null && (mPrivateFlags & PFLAG_VIEW_MODE_CHANGED) == PFLAG_VIEW_MODE_CHANGED) {

            // The flag is cleared before any branch, so a switch into time-bar mode consumes it
            // without moving the viewport.
            mPrivateFlags &= ~PFLAG_VIEW_MODE_CHANGED;

            if (TextUtils.equals(props.calendarViewMode, "daily")
                    || TextUtils.equals(props.calendarViewMode, "weekly")) {

                // Old viewport x (−1..1) to minutes through the old range. Example: old range
                // 540–1260, left −0.5 gives (0.5 / 2)·720 + 540 = 720, which in a new range
                // 480–1200 maps to 240/720·2 − 1 ≈ −0.33.
                float viewportLeft = (mLastCalendarViewMode.curViewport.left - -1.0f) / 2
                        * (mLastCalendarViewMode.curShopState.closeTime - mLastCalendarViewMode.curShopState.openTime)
                        + mLastCalendarViewMode.curShopState.openTime;
                float viewportRight = (mLastCalendarViewMode.curViewport.right - -1.0f) / 2
                        * (mLastCalendarViewMode.curShopState.closeTime - mLastCalendarViewMode.curShopState.openTime)
                        + mLastCalendarViewMode.curShopState.openTime;
                // When the old span lies wholly outside the new hours, the whole new day is shown.
                if (viewportLeft >= shopState.closeTime || viewportRight <= shopState.openTime) {
                    viewportLeft = shopState.openTime;
                    viewportRight = shopState.closeTime;
                }
                // Height in units that shows the rows at their initial cell height, anchored at
                // the top: content 600 over 10 rows of 120 gives 600/1200·2 = 1.0, so y runs from
                // 0 to 1.
                final float contentHeight = mCalendarDrawingStyle.mInitCellHeight * contentRow();
                float viewportHeight = contentHeight() / contentHeight * 2.0f;
                RectF viewport = new RectF(
                        (viewportLeft - shopState.openTime) / (shopState.closeTime - shopState.openTime) * 2 + -1.0f,
                        1.0f - viewportHeight,
                        (viewportRight - shopState.openTime) / (shopState.closeTime - shopState.openTime) * 2 + -1.0f,
                        1.0f);

                constrainViewport(viewport);
                // Moves straight to the viewport with no animation, since the duration is 0.
                zoomTo(viewport, false, 0);

                return true;
            } else if (TextUtils.equals(props.calendarViewMode, "groupStores")) {

                // Same time mapping as the daily branch; only the vertical span is handled
                // differently.
                float viewportLeft = (mLastCalendarViewMode.curViewport.left - -1.0f) / 2
                        * (mLastCalendarViewMode.curShopState.closeTime - mLastCalendarViewMode.curShopState.openTime)
                        + mLastCalendarViewMode.curShopState.openTime;
                float viewportRight = (mLastCalendarViewMode.curViewport.right - -1.0f) / 2
                        * (mLastCalendarViewMode.curShopState.closeTime - mLastCalendarViewMode.curShopState.openTime)
                        + mLastCalendarViewMode.curShopState.openTime;
                if (viewportLeft >= shopState.closeTime || viewportRight <= shopState.openTime) {
                    viewportLeft = shopState.openTime;
                    viewportRight = shopState.closeTime;
                }
                // Keeps the vertical span that was saved when groupStores was last left, or that
                // was passed in through the props. The first time there is none, so the rows start
                // at the top with the initial cell height, as in the modes above.
                RectF lastViewport = mLastGroupStoresViewport != null ? mLastGroupStoresViewport
                        : new RectF(0, 1.0f - contentHeight() / (mCalendarDrawingStyle.mInitCellHeight * contentRow()) * 2.0f, 0, 1.0f);
                // Horizontal extent from the mapped time span; vertical extent from the restored
                // or default group-stores span, then constrained.
                RectF viewport = new RectF(
                        (viewportLeft - shopState.openTime) / (shopState.closeTime - shopState.openTime) * 2 + -1.0f,
                        lastViewport.top,
                        (viewportRight - shopState.openTime) / (shopState.closeTime - shopState.openTime) * 2 + -1.0f,
                        lastViewport.bottom);

                constrainViewport(viewport);
                zoomTo(viewport, false, 0);
                return true;
            }
        }

        return false;
    }

    /**
     * The running change animation. The listeners test it for null so that an animation stopped by
     * saveAppointmentDrawingViews does nothing more.
     */
    private ValueAnimator mChangedViewsAnimator;

    /**
     * Animates every snapshot from its saved draw rect to its new view's draw rect over 300 ms,
     * and moves the viewport to toViewport when one is given. Snapshots whose view disappeared,
     * whose old rect is empty, or which move under 4 px on every edge are dropped, so they draw at
     * their new place at once.
     */
    private void animateChangeViews(final RectF toViewport, String focusAppointmentId) {
        // Nothing moves without snapshots or a viewport target.
        if (mLastAppointmentDrawingViews.size() == 0 && toViewport == null) return;

        final HashMap<String, RectF> fromRect = new HashMap<>();
        final HashMap<String, RectF> deltaRect = new HashMap<>();
        final ArrayList<AppointmentDrawingView> changedViews = new ArrayList<>(mLastAppointmentDrawingViews.values());

        final float offsetLeft = mContentRect.left - scrollLeft;
        final float offsetTop = mContentRect.top - scrollTop;
        final RectF curViewport = new RectF(mCurrentViewport);
        // Viewport delta in units; it is turned into pixels as half the delta times the surface
        // size, since the surface spans 2 units.
        final float viewportDeltaWidth = toViewport != null ? toViewport.left - curViewport.left : 0.0f;
        final float viewportDeltaHeight = toViewport != null ? toViewport.top - curViewport.top : 0.0f;
        final float toLeft = viewportDeltaWidth / 2 * mSurfaceRect.width();
        final float toTop = viewportDeltaHeight / 2 * mSurfaceRect.height();

        // Iterates backwards because entries are removed from the list inside the loop.
        for (int i = changedViews.size() - 1; i >= 0; i--) {
            AppointmentDrawingView lastADV = changedViews.get(i);
            String dataId = lastADV.getDataId();
            // Ids with no live view any more are dropped, so no leftover snapshot is drawn.
            AppointmentDrawingView adv = findAppointmentViewById(dataId);
            if (adv == null) {
                mLastAppointmentDrawingViews.remove(dataId);
                changedViews.remove(i);
                continue;
            }

            // from is already in draw coordinates; to is the new content rect moved into draw
            // coordinates at the current scroll.
            RectF from = new RectF(lastADV.bounds);
            RectF to = new RectF(adv.bounds);
            to.offset(offsetLeft, offsetTop);

            /* Move a moving item with the viewport */
            if (TextUtils.equals(focusAppointmentId, adv.getDataId())) {
                to.offset(toLeft, toTop);
            }

            // Per-edge change. If every edge moves by less than 4 px the snapshot is dropped, and
            // the view is drawn from its live bounds.
            RectF delta = new RectF();
            delta.left = to.left - from.left;
            delta.top = to.top - from.top;
            delta.right = to.right - from.right;
            delta.bottom = to.bottom - from.bottom;

            /* Ignore too small changing */
            if (from.width() <= 0 || from.height() <= 0
                    || Math.abs(delta.left) < 4 && Math.abs(delta.top) < 4
                    && Math.abs(delta.right) < 4 && Math.abs(delta.bottom) < 4) {
                mLastAppointmentDrawingViews.remove(lastADV.getDataId());
                changedViews.remove(i);
                continue;
            }

            fromRect.put(dataId, from);
            deltaRect.put(dataId, delta);

            // Copies the new column into the snapshot so drawing during the animation uses the new
            // view's column.
            lastADV.column = adv.column;
        }

        // Every snapshot was dropped and no viewport change is pending, so no animator is created.
        if (changedViews.size() <= 0 && toViewport == null) {
            consoleLog("animateChangeViews > no views to animate");
            return;
        }

        final long DURATION = 300;

        final HashMap<String, RectF> from = fromRect;
        final HashMap<String, RectF> delta = deltaRect;

        final ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.setDuration(DURATION);
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the snapshots only for a run that ended on its own; a run stopped by
                // saveAppointmentDrawingViews finds the field null and keeps them.
                if (mChangedViewsAnimator != null) {
                    mLastAppointmentDrawingViews.clear();
                    mChangedViewsAnimator = null;
                    invalidate();
                }
            }
        });
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Ignores frames once the animation has been superseded.
                if (mChangedViewsAnimator == null) return;

                final float v = animation.getAnimatedFraction();

                // The viewport moves linearly with fraction v, and computePositions recomputes the
                // scroll from it on each frame.
                if (toViewport != null) {
                    mCurrentViewport.set(
                            curViewport.left + viewportDeltaWidth * v,
                            curViewport.top + viewportDeltaHeight * v,
                            curViewport.right + viewportDeltaWidth * v,
                            curViewport.bottom + viewportDeltaHeight * v);
                    computePositions("animateViewChanges.onAnimationUpdate");
                }

                // Snapshot bounds are interpolated in draw coordinates;
                // drawAppointmentDrawingViews draws them with zero offset.
                for (int i = changedViews.size() - 1; i >= 0; i--) {
                    String dataId = changedViews.get(i).getDataId();
                    RectF from1 = from.get(dataId);
                    RectF delta1 = delta.get(dataId);

                    if (from1 != null && delta1 != null) {
                        changedViews.get(i).bounds.set(
                                from1.left + delta1.left * v,
                                from1.top + delta1.top * v,
                                from1.right + delta1.right * v,
                                from1.bottom + delta1.bottom * v);
                    }
                }

                invalidate();
            }
        });
        va.start();

        // Stored so the listeners can tell a live run from one stopped by
        // saveAppointmentDrawingViews.
        mChangedViewsAnimator = va;
    }

    /**
     * True only when the time's x lies in the content area with 72dp to spare on the right. Before
     * layout, with an empty surface, it returns false, so focus scrolling is attempted.
     */
    private boolean isTimeInVisibleRange(String dateTimeRange) {
        if (mSurfaceRect.isEmpty()) return false;
        float from = getOffsetXFromTime(Util.getMinutes(dateTimeRange));
        from = getDrawX(from);
        return from >= mContentRect.left && from + PixelUtil.toPixelFromDIP(72.0f) <= mContentRect.right;

    }

    /**
     * True when the row's top edge is on screen with 72dp to spare below; -1 or an empty surface
     * give false.
     */
    private boolean isRowOnScreen(int focusRow) {
        if (mSurfaceRect.isEmpty() || focusRow == -1) return false;
        float from = mCellHeight * focusRow;
        from = getDrawY(from);
        return from >= mContentRect.top && from + PixelUtil.toPixelFromDIP(72.0f) <= mContentRect.bottom;
    }

    private void centerFocusTime(String dateTime, boolean animate, long duration) {
        if (!TextUtils.isEmpty(dateTime) && !mCurrentViewport.isEmpty()) {

            float x = getOffsetXFromTime(Util.getMinutes(dateTime));
            x += mContentRect.width() * 3 / 4;
            x = Math.min(x, mSurfaceRect.width()) - mContentRect.width();
            x = x > 0.0f ? x : 0.0f;
            x = 2.0f * x / mSurfaceRect.width() + -1.0f;
            x -= mCurrentViewport.left;
            RectF viewport = new RectF(mCurrentViewport);
            viewport.offset(x, 0);

            consoleLog("Centering focus time to " + viewport.toString());

            scrollToViewport(viewport, animate, duration);
        }
    }

    /**
     * Content x to screen x: content left 120, scroll 300 and x 500 give 320.
     */
    private float getDrawX(float x) {
        return x + mContentRect.left - scrollLeft;
    }

    private float getDrawY(float y) {
        return y + mContentRect.top - scrollTop;
    }

    /**
     * Linear map from minutes to surface x: open 540, close 1260, width 1440 and time 900 give
     * 1440·360/720 = 720.
     */
    protected float getOffsetXFromTime(int time) {
        return mSurfaceRect.width() * (time - shopState.openTime) / (shopState.closeTime - shopState.openTime);
    }

    /**
     * Screen x to content x, the inverse of getDrawX.
     */
    protected float getOffsetX(float x) {
        return x - mContentRect.left + scrollLeft;
    }
    protected float getOffsetY(float y) {
        return y - mContentRect.top + scrollTop;
    }

    /**
     * Snaps a screen x to the nearest block boundary and returns minutes; 0 means the calendar's
     * own block. Example: cell width 120 and block 15 give 30 px per block, so content x 100
     * rounds to index 3 and returns open + 45.
     */
    protected int getTimeFromX(float offsetX, int timeBlock) {
        //Calculate your time block, if timeBlock=0
        if (timeBlock == 0) timeBlock = getTimeBlock();
        return shopState.openTime + getTimeBlockIndex(offsetX, timeBlock)*timeBlock;
    }

    /**
     * Employee-per-row layout with a header row and a header column; everything else comes from
     * CalendarViewMode. The weekly and group-stores modes extend it.
     */
    class DailyViewMode extends CalendarViewMode {

        @Override
        void init(String name) {
            // No left margin and a 24dp right margin, leaving room for the closing hour label
            // centered on the last grid line.
            mHeaderRowMarginLeft = 0;
            mHeaderRowMarginRight = PixelUtil.toPixelFromDIP(24);
            mCalendarDrawingStyle.mHasHeaderColumn = 1;
            mCalendarDrawingStyle.mHasHeaderRow = 1;

            super.init(name);
        }

        @Override
        String name() {
            return "daily";
        }

        DailyViewMode() {
            super();
        }
    }


    /**
     * Rounds to the nearest boundary and clamps to [0, contentColumn()·60 / timeBlock]. maxIndex
     * counts the closing boundary too: 12 columns at 15 minutes give 48.
     */
    protected int getTimeBlockIndex(float axisX, int timeBlock) {
        int index = (int) (((getOffsetX(axisX)) / (mCellWidth / 60F * timeBlock)) + 0.5F);
        int maxIndex = (contentColumn() * 60) / timeBlock;
        if (index >= 0 && index <= maxIndex) {
            return index;
        } else if (index < 0) {
            return 0;
        } else {
            return maxIndex;
        }
    }

    /**
     * Taps above or below the rows map to the first or last row.
     */
    protected int getRowFromY(float axisY) {
        int row = (int) (getOffsetY(axisY) / mCellHeight);
        if (row >= 0 && row < contentRow()) {
            return row;
        } else if (row < 0) {
            return 0;
        } else if (row >= contentRow()) {
            return contentRow() - 1;
        }
        return -1;
    }

    /**
     * Callers pass a shop id as the first argument, so only id 0 takes the calendar-wide block;
     * any other value goes to the mode's two-argument model lookup.
     */
    protected int getShopTimeBlock(int shopSectionIndex, int shopPosition) {
        if (shopSectionIndex == 0) {
            return getTimeBlock();
        } else {
            return mCalendarViewMode.getAppointmentViewModel(shopSectionIndex, shopPosition).getTimeBlock();
        }
    }

    protected int getShopOpenTime(int shopSectionIndex, int shopPosition) {
        return mCalendarViewMode.getAppointmentViewModel(shopSectionIndex, shopPosition).getShopOpenTime();
    }

    protected int getShopCloseTime(int shopSectionIndex, int shopPosition) {
        return mCalendarViewMode.getAppointmentViewModel(shopSectionIndex, shopPosition).getShopCloseTime();
    }


    /**
     * Returns a new rect in draw coordinates; the argument is left unchanged.
     */
    public RectF getDrawRect(RectF rect) {
        return new RectF(getDrawX(rect.left), getDrawY(rect.top), getDrawX(rect.right), getDrawY(rect.bottom));
    }


    /**
     * The viewport captured when the current drag began, or the live viewport when no drag has
     * captured one.
     */
    public RectF getDraggingInitialViewport() {
        return mDraggableView.mInitialViewport != null && !mDraggableView.mInitialViewport.isEmpty() ? mDraggableView.mInitialViewport : mCurrentViewport;
    }

    /**
     * Returns the live viewport object, so changes to it change this view's viewport.
     */
    public RectF getCurrentViewport() {
        return mCurrentViewport;
    }

    public RectF getLastGroupStoresViewport() {
        return mLastGroupStoresViewport;
    }

    /**
     * The base computes its limits first, and the mode may then overwrite any of them.
     */
    @Override
    protected void computeMinMaxViewportSize(float contentWidth, float contentHeight, int rows, int columns, int timeBlock) {
        super.computeMinMaxViewportSize(contentWidth, contentHeight, rows, columns, timeBlock);
        mCalendarViewMode.computeMinMaxViewportSize(contentWidth, contentHeight, rows, columns, timeBlock);
    }

    /**
     * Chooses the first viewport. A viewport from props wins; next, zoom mode 1 shows everything
     * (−1..1 on both axes); next, a focus time yields a viewport at the initial cell size scrolled
     * to it; otherwise the base default applies.
     */
    @Override
    protected void computeInitialViewportSize(float contentWidth, float contentHeight, int rows, int columns, int timeBlock) {
        // Restores the saved group-stores span from props before any later mode switch reads it.
        if (props.lastGroupStoresViewport != null && !props.lastGroupStoresViewport.isEmpty()) {
            mLastGroupStoresViewport = new RectF(props.lastGroupStoresViewport);
        }

        if (props.currentViewport != null && !props.currentViewport.isEmpty()) {
            mCurrentViewport.set(props.currentViewport);
            constrainViewport(mCurrentViewport);
        } else if (mCalendarViewSettings.defaultZoomMode == 1) {
            // Shows the whole grid on both axes.
            mCurrentViewport.set(-1.0F, -1, 1, 1);
        } else if (props.focusTime != null) {
            mFocusTime = props.focusTime;
            mFocusRow = props.focusRow;
            // Full content size at the initial cell sizes, which the viewport fractions below are
            // measured against.
            float cutWidth = mCalendarDrawingStyle.mInitCellWidth * columns;
            float cutHeight = mCalendarDrawingStyle.mInitCellHeight * rows;
            // Viewport size in units is content/full·2: content 800 over 12 columns of 200 gives
            // 800/2400·2 ≈ 0.67.
            float stretchX = (contentWidth / cutWidth) * 2.0F;
            float stretchY = (contentHeight / cutHeight) * 2.0F;
            // Three-quarter focus rule in units: the focus time plus 3/4 of the content width,
            // capped at the full width, minus one content width, clamped at 0 and scaled by 2/full
            // width.
            float focusTimeX = Math.max(Math.min((Util.getMinutes(mFocusTime) - this.shopState.openTime) * cutWidth / (this.shopState.closeTime - this.shopState.openTime)
                    + mContentRect.width() * 3.0F / 4.0F, cutWidth) - mContentRect.width(), 0.0F) / cutWidth * 2.0F;
            float focusTimeY = mFocusRow != -1 ? Math.max(Math.min(mFocusRow * mCellHeight + mContentRect.height()
                    * 3.0F / 4.0F, cutHeight) - mContentRect.height(), 0.0F) / cutHeight * 2.0F : 0.0F;
            // Starts at the top-left corner before the focus offsets are applied.
            mCurrentViewport.set(-1.0F, 1 - stretchY, -1.0F + stretchX, 1.0F);
            // Rows run down from 1, so a lower row moves the viewport down.
            mCurrentViewport.offset(focusTimeX, -focusTimeY);
        } else {
            // No props viewport, no full zoom and no focus time, so the base decides.
            super.computeInitialViewportSize(contentWidth, contentHeight, rows, columns, timeBlock);
        }
    }

    @Override
    protected void computeOnLayoutChanged(float contentWidth, float contentHeight, int rows, int columns, int timeBlock) {
        super.computeOnLayoutChanged(contentWidth, contentHeight, rows, columns, timeBlock);
        // Rebuilds the current-time marker around x = 0: a head 18dp wide and 12dp tall above y =
        // 0, then a 2dp stem down the full view height. drawTodaySeekbar translates it to the
        // current time.
        float currentTimeLength = PixelUtil.toPixelFromDIP(18f);
        float currentTimeWidth = PixelUtil.toPixelFromDIP(12f);
        float currentTimeStroke = PixelUtil.toPixelFromDIP(2f);
        if (mCurrentTimePath == null) {
            mCurrentTimePath = new Path();
        } else {
            mCurrentTimePath.reset();
        }
        mCurrentTimePath.moveTo(-currentTimeLength / 2, -currentTimeWidth);
        mCurrentTimePath.lineTo(currentTimeLength / 2, -currentTimeWidth);
        mCurrentTimePath.lineTo(currentTimeStroke / 2, 0);
        mCurrentTimePath.lineTo(currentTimeStroke / 2, mViewRect.height());
        mCurrentTimePath.lineTo(-currentTimeStroke / 2, mViewRect.height());
        mCurrentTimePath.lineTo(-currentTimeStroke / 2, 0);
        mCurrentTimePath.close();
    }

    /**
     * Resizes the grid-line buffers, 4 floats per line, and rebuilds the hour and sub-hour labels
     * whenever counts or the block change.
     */
    @Override
    protected void computeOnCellSizeChanged(float width, float height, int row, int column, int timeBlock) {
        super.computeOnCellSizeChanged(width, height, row, column, timeBlock);
        mVerticalLinesBuffer = new float[(contentRow() + 1) * 4];
        mHorizontalLinesBuffer = new float[(contentColumn() + 1) * 4];
        // Room for 60/block sub lines per hour column; only the lines marked in mSubLineStatus are
        // filled.
        mHorizontalSubLinesBuffer = new float[(contentColumn() + 1) * (60 / mTimeBlock) * 4];
        int openTime = shopState.openTime / 60;
        int closeTime = shopState.closeTime / 60;
        // One label per hour boundary, the closing hour included, so 9 to 18 gives 10 labels.
        mColumnTimeStrings = new String[closeTime - openTime + 1];
        // Sub-slots per hour excluding the hour line: a block of 15 gives 3 (:15, :30, :45).
        int countPerHour = 60 / getTimeBlock() - 1;
        mColumnSubTimeStrings = new String[(closeTime - openTime) * countPerHour];
        for (int i = 0; i < mColumnTimeStrings.length; i++) {
            int hour = openTime + i;
            // Hours past 24 use the next_day string with $0 replaced by hour − 24, so hour 25
            // shows the next-day form of 1.
            if (hour < 24) {
                mColumnTimeStrings[i] = String.valueOf(hour);
            } else {
                mColumnTimeStrings[i] = props.res.strings.get("next_day").replace("$0", String.valueOf(hour - 24));
            }
            // Sub labels exist only between two hour labels, never after the closing hour.
            if (i < mColumnTimeStrings.length - 1) {
                for (int j = 0; j < countPerHour; j++) {
                    mColumnSubTimeStrings[i * countPerHour + j] = Util.getHMM(shopState.openTime +
                            i * 60 + (j + 1) * getTimeBlock(), props.res.strings.get("next_day"));
                }
            }
        }
        // Status and boundary arrays have one entry per sub-slot in an hour, shared by all
        // columns.
        mColumnSubTimeStatus = new boolean[countPerHour];
        mColumnSubTimeBoundaries = new float[countPerHour][2];
        mSubLineStatus = new boolean[countPerHour];
        mSubLineBoundaries = new float[countPerHour][2];
    }

    @Override
    protected void computeOnViewportSizeChanged(float width, float height, int row, int column, int timeBlock) {
        super.computeOnViewportSizeChanged(width, height, row, column, timeBlock);
        // With a block of 60 there are no sub-slots, and only the floating view is relaid.
        if (mColumnSubTimeStatus.length > 0) {
            for (int i = 0; i < mColumnSubTimeStatus.length; i++) {
                mColumnSubTimeStatus[i] = false;
                // Label i's extent is taken one unit left of where drawHeader draws it ((i +
                // 1)·unit); the outer limits below are shifted the same way, so the fit test is
                // unaffected.
                mColumnSubTimeBoundaries[i][0] = mCellUnitWidth * i - mColumnSubTimeHalfWidth;
                mColumnSubTimeBoundaries[i][1] = mCellUnitWidth * i + mColumnSubTimeHalfWidth;
                mSubLineStatus[i] = false;
                mSubLineBoundaries[i][0] = mCellUnitWidth * i - mSubLineHalfWidth;
                mSubLineBoundaries[i][1] = mCellUnitWidth * i + mSubLineHalfWidth;
            }
            // previous and next are the right edge of this hour's label and the left edge of the
            // next hour's label, so a sub label is kept only if it clears both.
            calculateSubTimeStatus(mColumnSubTimeStatus, mColumnSubTimeBoundaries, 0,
                    mColumnSubTimeStatus.length - 1, -mCellUnitWidth + mColumnSubTimeHalfWidth,
                    mColumnSubTimeStatus.length * mCellUnitWidth - mColumnSubTimeHalfWidth);
            calculateSubTimeStatus(mSubLineStatus, mSubLineBoundaries, 0,
                    mSubLineStatus.length - 1, -mCellUnitWidth + mSubLineHalfWidth,
                    mSubLineStatus.length * mCellUnitWidth - mSubLineHalfWidth);
        }
        // Recomputes the floating view's rect at the new zoom, unless it is animating.
        mFloatingView.computePositions();
    }

    /**
     * Recomputes rects for not-working, default not-working and full-slot views, and then lets the
     * mode lay out the overlap groups of appointments and schedulers.
     */
    @Override
    protected void computeOnViewsChanged(float width, float height, int row, int column, int timeBlock) {
        super.computeOnViewsChanged(width, height, row, column, timeBlock);
        for (AppointmentDrawingView notWorkingView : mNotWorkingViews) {
            mCalendarViewMode.computeViewRect(notWorkingView);
        }
        for (AppointmentDrawingView defaultWorkingView : mDefaultNotWorkingViews) {
            mCalendarViewMode.computeViewRect(defaultWorkingView);
        }
        for (AppointmentDrawingView fullSlot : mFullSlotViews) {
            mCalendarViewMode.computeViewRect(fullSlot);
        }
        mTempRect.set(mSurfaceRect);
        mTempRect.offset(-mSurfaceRect.left, -mSurfaceRect.top);
        int firstAdmissionTime = shopState.openTime;
        int lastAdmissionTime = shopState.closeTime;
        // Overlap layout runs last, after cell sizes for this pass are known.
        mCalendarViewMode.computeAppointmentAndScheduler();
    }

    /**
     * A mode exists only after props have arrived, so props is set whenever this branch runs. The
     * mode's rects are rebuilt for the new size, and then everything is rebuilt.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mCalendarViewMode != null) {
            mCalendarViewMode.init("onSizeChanged");
            notifyOnDataSetChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch blocked, the event is consumed without being passed on.
        if ((mPrivateFlags & PFLAG_BLOCK_TOUCH) == PFLAG_BLOCK_TOUCH) {
            return true;
        }
        // The drag gets the first look at the event, and base gestures run only when it is not
        // consumed. A disabled view also returns true, so it swallows touches.
        return isEnabled() && !mDraggableView.onTouchEvent(event) && !super.onTouchEvent(event) ? false : true;
    }

    /**
     * Returns false before a mode exists, so the base treats the scroll as not handled.
     */
    @Override
    protected boolean handleOnScroll(float distanceX, float distanceY) {
        return mCalendarViewMode != null && mCalendarViewMode.handleOnScroll(distanceX, distanceY);
    }

    @Override
    protected boolean handleOnScale(ScaleGestureDetector detector, float focusX, float focusY) {
        return mCalendarViewMode != null && mCalendarViewMode.handleOnScale(detector, focusX, focusY);
    }

    /**
     * Nothing is drawn until the grid has a size and at least one row and one column. Later calls
     * paint over earlier ones, so the drag overlay and indicators stay on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (contentWidth() <= 0 || contentHeight() <= 0 || !(contentColumn() > 0) || !(contentRow() > 0)) {
            return;
        }
        //set the background;
        drawBackground(canvas);
        //Draw header;
        drawHeader(canvas);
        //Draw content
        drawContent(canvas);
        mFloatingView.draw(canvas);
        mDraggableView.draw(canvas);
        //draw time;
        drawTimeIndicators(canvas);
        //today seekbar;
        drawTodaySeekbar(canvas);
    }

    /**
     * Order: not-working shading, areas outside the surface, grid lines, then admission markers on
     * top of the grid.
     */
    protected void drawBackground(Canvas canvas) {
        drawNotWorkingViews(canvas);
        drawOutOfNormalizedWorkingTimes(canvas);
        drawGridLines(canvas);
        // The first admission marker is optional through props; the last one is always drawn.
        if (props.displayFirstAdmission) {
            mCalendarViewMode.drawFirstApptTime(canvas);
        }
        mCalendarViewMode.drawLastApptTime(canvas);
    }

    protected void drawNotWorkingViews(Canvas canvas) {
        mCalendarViewMode.drawNotWorkingViews(canvas);
    }

    /**
     * When zoomed out so the surface is narrower than the header row, the uncovered strips on the
     * left and right are shaded as inactive.
     */
    protected void drawOutOfNormalizedWorkingTimes(Canvas canvas) {
        float amountLeft = mContentRect.left - scrollLeft;
        if (amountLeft > mHeaderRowRect.left) {
            mCalendarDrawingStyle.mBackgroundPaint.setColor(mCalendarDrawingStyle.mInactiveCellColor);
            canvas.drawRect(mHeaderRowRect.left, mContentRect.top + mCalendarDrawingStyle
                    .mGridThickness, amountLeft, mContentRect.bottom - mCalendarDrawingStyle.mGridThickness, mCalendarDrawingStyle.mBackgroundPaint);
        }

        // Right edge of the surface in screen x; anything between it and the header's right edge
        // is shaded.
        float amountRight = amountLeft + mSurfaceRect.width();
        if (amountRight < mHeaderRowRect.right) {
            mCalendarDrawingStyle.mBackgroundPaint.setColor(mCalendarDrawingStyle.mInactiveCellColor);
            canvas.drawRect(amountRight, mContentRect.top + mCalendarDrawingStyle.mGridThickness,
                    mHeaderRowRect.right, mContentRect.bottom - mCalendarDrawingStyle.mGridThickness, mCalendarDrawingStyle.mBackgroundPaint);
        }
    }

    /**
     * Row separators span the full view width; column and sub-slot separators span the content
     * height. Only lines on screen are packed into the buffers, 4 floats each, and drawLines
     * receives the packed count.
     */
    protected void drawGridLines(Canvas canvas) {
        int contentRow = contentRow();
        int contentColumn = contentColumn();
        float left = mContentRect.left - scrollLeft;
        float top = mContentRect.top - scrollTop;
        int verticalCount = 0;
        for (int t = 0; t <= contentRow; t++) {
            mVerticalLinesBuffer[verticalCount + 1] = top + t * mCellHeight;

            // The last row line is pulled in by the grid thickness so it stays inside the content.
            if (t == contentRow) {
                mVerticalLinesBuffer[verticalCount + 1] -= mCalendarDrawingStyle.mGridThickness;
            }

            // A row line is drawn only when it lies inside the content's top and bottom.
            if (mVerticalLinesBuffer[verticalCount + 1] >= mContentRect.top && mVerticalLinesBuffer[verticalCount + 1] <= mContentRect
                    .bottom) {
                mVerticalLinesBuffer[verticalCount + 0] = 0;
                mVerticalLinesBuffer[verticalCount + 2] = mViewRect.right;
                mVerticalLinesBuffer[verticalCount + 3] = mVerticalLinesBuffer[verticalCount + 1];
                verticalCount = verticalCount + 4;
            }
        }

        int horizontalCount = 0;
        int subLineCount = 0;
        // The loop runs to contentColumn inclusive, giving one more line than columns: 12 columns
        // have 13 lines.
        for (int t = 0; t <= contentColumn; t++) {
            mHorizontalLinesBuffer[horizontalCount + 0] = left + t * mCellWidth;

            if (t == contentColumn) {
                mHorizontalLinesBuffer[horizontalCount + 0] -= mCalendarDrawingStyle.mGridThickness;
            }

            if (mHorizontalLinesBuffer[horizontalCount + 0] >= mContentRect.left && mHorizontalLinesBuffer[horizontalCount + 0] <= mViewRect
                    .right) {
                mHorizontalLinesBuffer[horizontalCount + 1] = mContentRect.top;
                mHorizontalLinesBuffer[horizontalCount + 2] = mHorizontalLinesBuffer[horizontalCount + 0];
                mHorizontalLinesBuffer[horizontalCount + 3] = mContentRect.bottom;
                horizontalCount = horizontalCount + 4;
            }

            // Sub lines fill the space between column t and t + 1, so there are none after the
            // last column.
            if (t < contentColumn) {
                if (mSubLineStatus.length > 0) {
                    for (int i = 0; i < mSubLineStatus.length; i++) {
                        if (mSubLineStatus[i]) {
                            // Sub line i sits (i + 1) units into the column, matching where
                            // drawHeader puts sub label i.
                            mHorizontalSubLinesBuffer[subLineCount + 0] = left + t * mCellWidth + (i + 1) * mCellUnitWidth;
                            if (mHorizontalSubLinesBuffer[subLineCount + 0] >= mContentRect.left && mHorizontalSubLinesBuffer[subLineCount +
                                    0] <= mViewRect.right) {
                                mHorizontalSubLinesBuffer[subLineCount + 1] = mContentRect.top;
                                mHorizontalSubLinesBuffer[subLineCount + 2] = mHorizontalSubLinesBuffer[subLineCount + 0];
                                mHorizontalSubLinesBuffer[subLineCount + 3] = mContentRect.bottom;
                                subLineCount = subLineCount + 4;
                            }
                        }
                    }
                }
            }
        }

        // Sub-grid lines are drawn before the main column lines, so the main lines cover them
        // where they meet.
        mCalendarDrawingStyle.mGridPaint.setStrokeWidth(mCalendarDrawingStyle.mGridThickness);
        if (verticalCount > 0) {
            mCalendarDrawingStyle.mGridPaint.setColor(mCalendarDrawingStyle.mSubGridColor);
            canvas.drawLines(mVerticalLinesBuffer, 0, verticalCount, mCalendarDrawingStyle.mGridPaint);
        }
        if (subLineCount > 0) {
            mCalendarDrawingStyle.mGridPaint.setColor(mCalendarDrawingStyle.mSubGridColor);
            canvas.drawLines(mHorizontalSubLinesBuffer, 0, subLineCount, mCalendarDrawingStyle.mGridPaint);
        }
        if (horizontalCount > 0) {
            mCalendarDrawingStyle.mGridPaint.setColor(mCalendarDrawingStyle.mGridColor);
            canvas.drawLines(mHorizontalLinesBuffer, 0, horizontalCount, mCalendarDrawingStyle.mGridPaint);
        }
        mCalendarDrawingStyle.mGridPaint.setColor(mCalendarDrawingStyle.mGridColor);
        // Separators below the header row and beside the header column, drawn only when the mode
        // has them.
        if (mCalendarDrawingStyle.mHasHeaderRow == 1) {
            canvas.drawLine(0, mContentRect.top, mViewRect.right, mContentRect.top, mCalendarDrawingStyle.mGridPaint);
        }
        if (mCalendarDrawingStyle.mHasHeaderColumn == 1) {
            canvas.drawLine(mHeaderColumnRect.right, mContentRect.top, mHeaderColumnRect.right, mContentRect
                    .bottom, mCalendarDrawingStyle.mGridPaint);
        }
    }

    /**
     * Views backed by a BaseModel that have a snapshot draw the snapshot at zero offset, since its
     * bounds are in draw coordinates. All other views get the scroll offset added.
     */
    protected void drawAppointmentDrawingViews(Canvas canvas, Collection<AppointmentDrawingView> signAppViews) {
        if (signAppViews.size() > 0) {
            float left = mContentRect.left - scrollLeft;
            float top = mContentRect.top - scrollTop;
            for (AppointmentDrawingView signAppView : signAppViews) {
                AppointmentDrawingView lastView = signAppView.data instanceof BaseModel ? mLastAppointmentDrawingViews
                        .get(signAppView.getDataId()) : null;
                if (lastView != null) {
                    mCalendarViewMode.drawAppointmentDrawingView(canvas, lastView, 0, 0);
                } else {
                    mCalendarViewMode.drawAppointmentDrawingView(canvas, signAppView, left, top);
                }
            }
        }
    }

    /**
     * Header row: hour labels at each column's left edge plus a closing label after the last
     * column, an optional busy band below the first 36dp, and the sub-hour labels marked by
     * mColumnSubTimeStatus. Afterwards the mode draws the header column and the total badge.
     */
    protected void drawHeader(Canvas canvas) {
        int columnCount = contentColumn();

        float viewLeft = mContentRect.left - scrollLeft;

        if (mCalendarDrawingStyle.mHasHeaderRow > 0) {
            // Busy slots per hour column, for example 4 with a block of 15.
            final int total_slots = 60/getTimeBlock();
            final float BASE_HEIGHT = PixelUtil.toPixelFromDIP(36f);
            // Counts and remaining capacity are enabled only in "daily" mode when the busy-state
            // config has an entry for this shop's id whose "enabled" value is the string "true".
            boolean isEnabledBusyStates = mCalendarViewMode.name().equals("daily") &&
                    props.busyStatesConfig != null && shopState != null &&
                    props.busyStatesConfig.containsKey(String.valueOf(shopState.info.shopId)) &&
                    "true".equals(props.busyStatesConfig.get(String.valueOf(shopState.info.shopId)).get("enabled"));

            // The busy band shows in every mode except the time bar whenever any config exists.
            boolean isVisibleBusyStates = !mCalendarViewMode.name().equals("timebar") && mBusyStatesVisible;
            mCalendarDrawingStyle.mHeaderPaint.setTextAlign(Paint.Align.CENTER);
            mCalendarDrawingStyle.mHeaderPaint.setColor(mCalendarDrawingStyle.mHeaderRowStyle.textColor);
            // The clip is widened to the left by the right margin so the first label, centered on
            // the edge, is not cut off.
            mTempRect.set(
                    mHeaderRowRect.left - mHeaderRowMarginRight,
                    mHeaderRowRect.top,
                    mHeaderRowRect.right,
                    mHeaderRowRect.bottom);
            int saved = canvas.save();
            canvas.clipRect(mTempRect);
            // The top 36dp band holds hour and sub-hour labels; the rest of the header holds the
            // busy band.
            mTempRect.set(
                    mHeaderRowRect.left - mHeaderRowMarginRight,
                    mHeaderRowRect.top,
                    mHeaderRowRect.right,
                    mHeaderRowRect.top + BASE_HEIGHT);
            // Baselines that vertically center the full-size hour labels and the 70% sub labels in
            // the top band.
            float textY = mTempRect.centerY() + 0.5f * mCalendarDrawingStyle.mHeaderRowStyle.textHeight;
            float subTextY = mTempRect.centerY() + 0.5f * 0.7f * mCalendarDrawingStyle.mHeaderRowStyle.textHeight;
            // Middle of the space below the top band; it is lifted by 6dp when only counts are
            // shown, since there is no second line.
            float endY = (mHeaderRowRect.top + BASE_HEIGHT) + ((mHeaderRowRect.height() - BASE_HEIGHT) / 2f) - (isEnabledBusyStates ? 0f : PixelUtil.toPixelFromDIP(6));
            for (int column = 0; column < columnCount; ++column) {
                mTempRect.left = column * mCellWidth + viewLeft;
                mTempRect.right = mTempRect.left + mCellWidth;
                // Columns scrolled fully out of the header are skipped.
                if (mTempRect.intersects(mHeaderRowRect.left, mHeaderRowRect.top, mHeaderRowRect.right, mHeaderRowRect.bottom)) {
                    // The size is restored here because the busy and sub labels below shrink it.
                    mCalendarDrawingStyle.mHeaderPaint.setTextSize(mCalendarDrawingStyle.mHeaderRowStyle.textSize);
                    mCalendarDrawingStyle.mHeaderPaint.setAlpha(255);
                    canvas.drawText(mColumnTimeStrings[column], mTempRect.left, textY, mCalendarDrawingStyle.mHeaderPaint);

                    // Vertical separator at each hour between the busy band's cells.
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
                        // The closing label lives at index column + 1, which exists because there
                        // is one label more than columns.
                        canvas.drawText(mColumnTimeStrings[column + 1], mTempRect.left + mCellWidth, textY, mCalendarDrawingStyle.mHeaderPaint);
                        if (isVisibleBusyStates) {
                            mCalendarDrawingStyle.mGridPaint.setColor(mCalendarDrawingStyle.mGridColor);
                            canvas.drawLine(mTempRect.left + mCellWidth - mCalendarDrawingStyle.mGridThickness,
                                    (mHeaderRowRect.top + BASE_HEIGHT) ,
                                    mTempRect.left + mCellWidth - mCalendarDrawingStyle.mGridThickness,
                                    mHeaderRowRect.bottom,
                                    mCalendarDrawingStyle.mGridPaint);
                        }
                    }
                    // draw busy states
                    if (shopState != null && isVisibleBusyStates) {
                        // Busy text shrinks when a slot is narrower than 16 px and never grows: a
                        // unit of 8 px gives 0.5, so the text is 0.35 of the row text size,
                        // floored.
                        float minValue = Math.min(1f, (mCellUnitWidth / 16f));
                        float textSize = (float) Math.floor((0.7f * mCalendarDrawingStyle.mHeaderRowStyle.textSize) * minValue);

                        // One count per block in this hour, keyed by exact from and to minutes.
                        for (int i = 0; i < total_slots; i++) {
                            int from = shopState.openTime + column * 60 + i * getTimeBlock();
                            int to = from + getTimeBlock();
                            TimeSlot busyState = null;
                            // Linear search for the precomputed busy slot with exactly this range.
                            for (TimeSlot bs : mBusyStates) {
                                if (bs.fromMinute == from && bs.toMinute == to) {
                                    busyState = bs;
                                    break;
                                }
                            }
                            // A block without a busy entry shows 0.
                            if (busyState == null) busyState = new TimeSlot(from, to, 0);
                            mCalendarDrawingStyle.mHeaderPaint.setTextSize(textSize);
                            // With per-shop enabling, counts sit 9dp above endY and remaining
                            // slots 19dp below it; otherwise counts sit 0.7 of the text size below
                            // endY.
                            canvas.drawText(busyState.numberOfReservations + "", mTempRect.left + (mCellUnitWidth * (i + 0.5f)), (endY - (isEnabledBusyStates ? PixelUtil.toPixelFromDIP(9) : (-textSize * 0.7f))), mCalendarDrawingStyle.mHeaderPaint);

                            // Sub-slot separators inside the busy band, none at the hour boundary.
                            if (i > 0) {
                                mCalendarDrawingStyle.mGridPaint.setColor(mCalendarDrawingStyle.mSubGridColor);
                                canvas.drawLine(mTempRect.left + (mCellUnitWidth * i),
                                        (mHeaderRowRect.top + BASE_HEIGHT),
                                        mTempRect.left + (mCellUnitWidth * i),
                                        mHeaderRowRect.bottom,
                                        mCalendarDrawingStyle.mGridPaint);
                            }
                            if (isEnabledBusyStates) {
                                // Remaining slots are drawn in a fixed highlight color when the
                                // block has reservations and none remain.
                                if (busyState.numberOfReservations > 0 && busyState.remainingSlot == 0) {
                                    mCalendarDrawingStyle.mHeaderPaint.setColor(Color.parseColor("#FF3C3C"));
                                }
                                canvas.drawText(busyState.remainingSlot + "", mTempRect.left + (mCellUnitWidth * (i + 0.5f)), (endY + PixelUtil.toPixelFromDIP(19)), mCalendarDrawingStyle.mHeaderPaint);
                                // The paint is shared, so the header text color is restored after
                                // each remaining-slot number.
                                mCalendarDrawingStyle.mHeaderPaint.setColor(mCalendarDrawingStyle.mHeaderRowStyle.textColor);
                            }
                        }
                    }
                    // draw subTimeStatus strings
                    if (mColumnSubTimeStatus.length > 0 && column < mColumnTimeStrings.length - 1) {
                        // Sub labels are drawn smaller and half transparent to set them apart from
                        // the hour labels.
                        mCalendarDrawingStyle.mHeaderPaint.setTextSize(mCalendarDrawingStyle.mHeaderRowStyle.textSize * 0.7f);
                        mCalendarDrawingStyle.mHeaderPaint.setAlpha(128);
                        for (int j = 0; j < mColumnSubTimeStatus.length; ++j) {
                            if (mColumnSubTimeStatus[j]) {
                                // Label j of column c is taken from index c * count + j.
                                canvas.drawText(mColumnSubTimeStrings[column * mColumnSubTimeStatus.length + j], mTempRect.left + (j + 1) * mCellUnitWidth, subTextY, mCalendarDrawingStyle.mHeaderPaint);
                            }
                        }
                    }
                }
            }
            // Divider lines of the busy band; the horizontal middle line appears only with
            // per-shop enabling.
            if (isVisibleBusyStates) {
                if (isEnabledBusyStates) {
                    mCalendarDrawingStyle.mGridPaint.setColor(mCalendarDrawingStyle.mSubGridColor);
                    // The middle line spans the surface, limited to the content plus the right
                    // margin on each side.
                    canvas.drawLine(Math.max(getDrawX(0), (mContentRect.left - mHeaderRowMarginRight)), endY, Math.min(getDrawX(mSurfaceRect.width()), (mContentRect.right + mHeaderRowMarginRight)), endY, mCalendarDrawingStyle.mGridPaint);
                }
                mCalendarDrawingStyle.mGridPaint.setColor(mCalendarDrawingStyle.mGridColor);
                canvas.drawLine(mViewRect.left, (mHeaderRowRect.top + BASE_HEIGHT), mViewRect.right,
                        (mHeaderRowRect.top + BASE_HEIGHT),
                        mCalendarDrawingStyle.mGridPaint);
            }
            // Removes the header clip before the header column and the total badge are drawn.
            canvas.restoreToCount(saved);

        }

        // The mode decides what the header column shows: employees, days or shops.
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
        return mCalendarViewMode != null && mCalendarViewMode.handleOnLongPress(e);
    }

    @Override
    protected boolean handleOnSingleTapUp(MotionEvent e) {
        return mCalendarViewMode != null && mCalendarViewMode.handleOnSingleTapUp(e);
    }

    /**
     * Both view lists are searched.
     */
    private AppointmentDrawingView findAppointmentDrawingViewByXY(float x, float y) {
        return findAppointmentDrawingViewByXY(x, y, 0);
    }

    /**
     * Hit test by time, not x: the tap's block start must fall in [startTime, endTime) and y must
     * lie within the view's bounds. Priority 0 checks both lists, 1 only appointments and 4 only
     * schedulers.
     */
    private AppointmentDrawingView findAppointmentDrawingViewByXY(float x, float y, int priority) {
        // Taps on the header column or the header row never hit a view.
        if (x <= mHeaderColumnRect.right || y <= mHeaderRowRect.bottom) return null;
        x = getOffsetX(x);
        y = getOffsetY(y);
        // Block index under the tap. Example: unit 30 px, content x 95, block 15 and open 540 give
        // col 3 and a block start of 585.
        int col = (int) (x / mCellUnitWidth);
        int timeValue = shopState.openTime + col * getTimeBlock();

        // Scanned last to first, so the view later in the list wins where views overlap.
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
        // Schedulers are checked after appointments, so with priority 0 an appointment on top
        // wins.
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
     * Returns the first appointment, then the first scheduler, with a matching data id, or null.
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

    /**
     * An unknown id does nothing.
     */
    public void performClick(String id) {
        AppointmentDrawingView view = findAppointmentViewById(id);
        if (view != null) mCallback.onSelect(view);
    }

    // Marks, by bisection, the sub-time labels whose ranges fit between their shown neighbours
    private static void calculateSubTimeStatus(boolean[] status, float[][] ranges, int left, int right, float previous, float next) {
        // Tests the middle label first. If it fits strictly between previous and next, it is kept
        // and each half is tried with the label's own edges as the new limits; if it does not fit,
        // neither half is tried. With 3 labels, :30 is tested first, then :15 and :45 beside it.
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

        /**
         * Equal 24dp margins, no header column and a 36dp header row. Vertical scroll and scale
         * are off, and the default zoom is forced to 0, so computeInitialViewportSize never takes
         * the whole-grid branch here.
         */
        @Override
        void init(String name) {
            mHeaderRowMarginLeft = mHeaderRowMarginRight = PixelUtil.toPixelFromDIP(24f);
            mCalendarDrawingStyle.mHasHeaderColumn = 0;
            mCalendarDrawingStyle.mHasHeaderRow = 1;
            mCalendarDrawingStyle.mHeaderColumnStyle.width = 0f;
            mCalendarDrawingStyle.mHeaderRowStyle.height = PixelUtil.toPixelFromDIP(36f);
            scrollVerticalEnabled = false;
            scaleVerticalEnabled = false;
            mCalendarViewSettings.defaultZoomMode = 0;
            super.init(name);
        }

        @Override
        void computeCellSize() {
            super.computeCellSize();
            // Header row plus one content row, whatever employee count the base computed.
            mRowCount = 2;
        }

        @Override
        void computeMinMaxViewportSize(float viewportWidth, float viewportHeight, int rowCount, int columnCount, int timeBlock) {
            // Minimum cell sizes let the whole grid fill the viewport.
            mCalendarDrawingStyle.mMinimumCellWidth = viewportWidth / columnCount;
            mCalendarDrawingStyle.mMinimumCellHeight = viewportHeight / rowCount;
            // Initial width is the larger of one touch target per block (a block of 15 gives 4
            // targets) and the configured width or the minimum.
            mCalendarDrawingStyle.mInitCellWidth = Math.max(getResources().getDimensionPixelSize(R.dimen.config_minScalingTouchMajor)
                    * (int) (60f / timeBlock), Math.max(getResources().getDimensionPixelSize(R.dimen.csInitCellWidth), mCalendarDrawingStyle.mMinimumCellWidth));
            // At least 96dp tall initially; the maximum sizes are three times the initial ones.
            mCalendarDrawingStyle.mInitCellHeight = Math.max(PixelUtil.toPixelFromDIP(96f), mCalendarDrawingStyle.mMinimumCellHeight);
            mCalendarDrawingStyle.mMaximumCellWidth = mCalendarDrawingStyle.mInitCellWidth * 3f;
            mCalendarDrawingStyle.mMaximumCellHeight = mCalendarDrawingStyle.mInitCellHeight * 3f;
        }

        @Override
        void computeViewRect(AppointmentDrawingView view) {
            // Every view spans the single row.
            view.bounds.left = getOffsetXFromTime(view.startTime);
            view.bounds.right = getOffsetXFromTime(view.endTime);
            view.bounds.top = 0;
            view.bounds.bottom = mCellHeight;
        }

        @Override
        void computeOverlappedViewRect(ArrayList<AppointmentDrawingViewGroup> appointmentDrawingViewGroups, float x, float y, RectF boundsF, int[] overlappedCounts) {
            // Ignores the given bounds and always lays the groups over the single row from 0 to
            // mCellHeight.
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
            // With an employee selected, that employee's not-working views are drawn; otherwise
            // the shop-wide default ones.
            drawAppointmentDrawingViews(canvas,
                    getAppointmentViewModel().getSelectedEmployee() != null ? mNotWorkingViews : mDefaultNotWorkingViews);
            canvas.restore();
        }

        /**
         * A long press on the floating view starts a drag: near its right edge it resizes,
         * elsewhere it moves. A long press elsewhere makes a new floating view whose grow
         * animation then starts an edge drag.
         */
        @Override
        boolean handleOnLongPress(MotionEvent e) {
            if (mFloatingView.contains(e)) {
                AppointmentDrawingView v = mFloatingView.view;
                // The right edge is converted to content x to match bounds, which are in content
                // coordinates.
                int dragType = mDraggableView.isEdgePressed(v.bounds.right, getOffsetX(e.getX())) ? DraggableView.DRAG_TYPE_EDGE : DraggableView.DRAG_TYPE_RECT;
                mDraggableView.attachView(v, e, dragType);
                return true;
            }

            return mFloatingView.createFromLongPress(e);
        }

        /**
         * A tap on the floating view selects it; a tap elsewhere replaces it with a new one and
         * reports it through onChange once it has grown.
         */
        @Override
        boolean handleOnSingleTapUp(MotionEvent e) {
            if (mFloatingView.contains(e)) {
                mCallback.onSelect(mFloatingView.view);
                return true;
            }

            return mFloatingView.createFromSingleTap(e);
        }

        /**
         * A drop with an overlay goes to the floating view for validation; otherwise the drag
         * simply ends.
         */
        @Override
        boolean onTouchUp(MotionEvent e) {

            if (mDraggableView.overlayView != null) {
                return mFloatingView.onTouchUp(e);
            } else {
                mDraggableView.setState(DraggableView.STATE_END);
                return true;
            }
        }

        @Override
        void drawTimeIndicators(Canvas canvas) {
            // The overlay is in draw coordinates, while the floating view is in content
            // coordinates and is converted first.
            if (mDraggableView.overlayView != null && mDraggableView.overlayView.isNew) {
                mTimeIndicatorsView.draw(canvas, mDraggableView.overlayView.bounds.left, mDraggableView.overlayView.bounds.right, mDraggableView.overlayView.bounds.top);
            } else if (mFloatingView.view != null) {
                mTimeIndicatorsView.draw(canvas, getDrawX(mFloatingView.view.bounds.left), getDrawX(mFloatingView.view.bounds.right), getDrawY(mFloatingView.view.bounds.top));
            }
        }

        /**
         * Overrides the six-argument builder. Arguments keep their positions (view type, from and
         * to minutes) whatever they are named, while employee becomes the selected employee and
         * row becomes 0.
         */
        @Override
        AppointmentDrawingView createAppointmentDrawingView(
                int shopId, int startTime, int endTime, int column,
                String employeeId, int row) {
            return super.createAppointmentDrawingView(shopId, startTime, endTime, column,
                    getAppointmentViewModel(shopId).getSelectedEmployee(), 0);
        }

        @Override
        void drawAppointmentDrawingView(Canvas canvas, AppointmentDrawingView view, float fromX, float fromY) {
            mTempRect.set(view.bounds);
            mTempRect.offset(fromX, fromY);
            // Hidden while dragged, for existing views of other employees, and when off screen;
            // new and employee-less views always pass the employee test.
            view.visible = mDraggableView.view != view &&
                    (view.isNew || view.getEmployeeId() == null ||
                    TextUtils.equals(getAppointmentViewModel().getSelectedEmployee(), view.getEmployeeId()))
                    && mTempRect.intersects(mContentRect.left - mHeaderRowMarginLeft, mContentRect.top, mContentRect.right + mHeaderRowMarginRight, mContentRect.bottom);
            canvas.save();
            canvas.translate(mTempRect.left, mTempRect.top);
            view.draw(canvas, mCalendarDrawingStyle);
            canvas.restore();
        }

        /**
         * The time bar has no total badge.
         */
        @Override
        void drawTotalApptInDay(Canvas canvas) {
        }

        @Override
        String name() {
            return "timebar";
        }
    }

    /**
     * One row per date from props.fromDate to props.toDate for the displayed shop. Columns span
     * the earliest opening to the latest closing across those days.
     */
    class WeeklyViewMode extends DailyViewMode {

        @Override
        void init(String tag) {
            super.init(tag);

            // Every init forces the initial viewport to be computed again along with the layout.
            mPrivateFlags |= PFLAG_FORCE_INIT_VIEWPORT | PFLAG_DIRTY_LAYOUT;
        }

        @Override
        AppointmentViewModel getAppointmentViewModel(int shopId, int rowIndex) {

            // rowIndex is the day index, and the model is looked up by shop and that day's date.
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
            // The initial width is capped at 4 touch targets per hour, even when the block is
            // smaller than 15 minutes.
            calendarStyle.mInitCellWidth = (float) Math.max(getResources().getDimensionPixelSize(R.dimen.config_minScalingTouchMajor) * Math.min(MAX_CELL_SHOWING_IN_TIME_BLOCK, Math.floor(numMins / timeBlock)), Math.max(getResources().getDimensionPixelSize(R.dimen.csInitCellWidth), calendarStyle.mMinimumCellWidth));
            // Rows start sharing the viewport height exactly, and the maximum height is the whole
            // viewport, so one day can fill the screen.
            calendarStyle.mInitCellHeight = viewportHeightPixels / rowCount;

            // Set after the initial width, so the width computation above still reads the minimum
            // from super.
            calendarStyle.mMinimumCellWidth = viewportWidthPixels / columnCount;
            calendarStyle.mMinimumCellHeight = calendarStyle.mInitCellHeight;

            calendarStyle.mMaximumCellWidth = calendarStyle.mInitCellWidth * 3;
            calendarStyle.mMaximumCellHeight = viewportHeightPixels;

        }

        /**
         * Builds one DrawingDayInfo per date and derives the calendar-wide shopState from the
         * earliest opening, latest closing and smallest block over all days.
         */
        void computeCellSize() {

            // Parses props dates with the yyyy-MM-dd pattern; the same formatter produces each
            // row's date string.
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_STRING_FORMAT);
            Date fromDate = null;
            Date toDate = null;

            try {
                fromDate = sdf.parse(props.fromDate);
                toDate = sdf.parse(props.toDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Millisecond span between the two dates, turned into a day count below.
            long different = toDate.getTime() - fromDate.getTime();
            //date difference, rounded so that a day of 23 or 25 hours (daylight saving) still counts
            int row = Math.round(different / (1000f * 60 * 60 * 24)) + 1;

            //check all days in the range
            Calendar calendar = Calendar.getInstance();
            // Walks forward one day per row from fromDate.
            calendar.setTime(fromDate);

            Calendar nowCal = Calendar.getInstance();

            String todayYYYYMMDD = Util.getYMD(nowCal);

            mDrawingDayInfos = new ArrayList<>();

            // -1 marks "not set", so the first day always initializes each value.
            int openTime = -1;
            int closeTime = -1;
            int timeBlock = -1;

            for (int r = 0; r < row; r++) {

                String ymd = sdf.format(calendar.getTime());

                // DAY_OF_WEEK is always one of the seven days, so the default branch is not
                // reached.
                int dayNo = calendar.get(Calendar.DAY_OF_WEEK);

                String dayName = null;
                switch (dayNo) {
                    case Calendar.SUNDAY:
                        dayName = props.res.strings.get("day_sun");
                        break;

                    case Calendar.MONDAY:
                        dayName = props.res.strings.get("day_mon");
                        break;

                    case Calendar.TUESDAY:
                        dayName = props.res.strings.get("day_tue");
                        break;

                    case Calendar.WEDNESDAY:
                        dayName = props.res.strings.get("day_wed");
                        break;

                    case Calendar.THURSDAY:
                        dayName = props.res.strings.get("day_thu");
                        break;

                    case Calendar.FRIDAY:
                        dayName = props.res.strings.get("day_fri");
                        break;

                    case Calendar.SATURDAY:
                        dayName = props.res.strings.get("day_sat");
                        break;
                    default:
                        dayName = "unknown";
                        break;
                }

                // dayIndex equals the row, and dayType holds the Calendar day-of-week used for
                // label colors.
                DrawingDayInfo dayInfo = new DrawingDayInfo();
                dayInfo.yyyymmdd = ymd;
                dayInfo.dayIndex = r;
                dayInfo.dayNumber = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                dayInfo.dayName = dayName;
                dayInfo.dayType = dayNo;
                // Each day gets arrays as long as the whole range, but only the slot at its own
                // row index is written in createDrawingViews and read when drawing.
                dayInfo.employeeApptCountStrings = new String[row];
                dayInfo.employeeApptCountWidths = new float[row];
                dayInfo.employeeApptCountColor = new int[row];
                // Starts true; createDrawingViews clears it when the day's shop is not full.
                dayInfo.isDayFull = true;

                // Plain string comparison with today's date string marks today and past days.
                if (dayInfo.yyyymmdd.compareTo(todayYYYYMMDD) == 0) {
                    dayInfo.isToday = true;
                } else if (dayInfo.yyyymmdd.compareTo(todayYYYYMMDD) < 0) {
                    dayInfo.isPastDay = true;
                }

                mDrawingDayInfos.add(dayInfo);

                //overall open time, close time and smallest time block
                AppointmentViewModel apptViewModel = props.apptViewModelsByDate.get(ymd).get(props.displayingShopId);

                // Minimum opening over all days: days opening at 9:00 and 8:30 give 510.
                if (openTime == -1 || apptViewModel.getShopOpenTime() < openTime) {
                    openTime = apptViewModel.getShopOpenTime();
                }

                if (closeTime == -1 || apptViewModel.getShopCloseTime() > closeTime) {
                    closeTime = apptViewModel.getShopCloseTime();
                }

                // The smallest block wins, so every day's slots fit on the grid.
                if (timeBlock == -1 || apptViewModel.getTimeBlock() < timeBlock) {
                    timeBlock = apptViewModel.getTimeBlock();
                }

                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            // Hour and minute parts of the overall range.
            int[] shopOpenTime = new int[]{openTime / 60, openTime % 60};

            int closeHour = closeTime / 60;
            int closeMinute = closeTime % 60;

            int[] shopCloseTime = new int[]{closeHour, closeMinute};

            //compute column
            ShopState newShopState = new ShopState();
            newShopState.timeBlock = timeBlock;
            // Opening is floored to the hour, and a closing with minutes is rounded up: 8:30–17:30
            // becomes 480–1080.
            newShopState.openTime = shopOpenTime[0] * 60;
            if (shopCloseTime[1] > 0) {
                newShopState.closeTime = (shopCloseTime[0] + 1) * 60;
            } else {
                newShopState.closeTime = shopCloseTime[0] * 60;
            }

            // The old state is kept only to decide whether the grid changed.
            ShopState oldShopState = shopState;

            shopState = newShopState;

            // Whole hours plus the header column, so 8:00–18:00 gives 11.
            int column = shopState.closeTime / 60 - shopState.openTime / 60 + mCalendarDrawingStyle.mHasHeaderColumn;
            int rowCount = row + mCalendarDrawingStyle.mHasHeaderRow;

            // Cell sizes are recomputed only when counts, block or range changed.
            if (mColumnCount != column || mRowCount != rowCount
                    || mTimeBlock != newShopState.timeBlock
                    || (oldShopState != null && (oldShopState.openTime != shopState.openTime || oldShopState.closeTime != shopState.closeTime))) {

                mColumnCount = column;
                mRowCount = rowCount;
                mTimeBlock = newShopState.timeBlock;

                mPrivateFlags |= PFLAG_DIRTY_CELL_SIZE;
            }
        }

        /**
         * Builds per-day views for the displayed shop: appointments and schedulers grouped for
         * overlap per day, not-working views plus padding where a day opens later or closes
         * earlier than the calendar, full-slot views, and busy counts summed over all days per
         * block.
         */
        void createDrawingViews() {

            mShopInfos = props.shopInfos;

            ArrayList<AppointmentDrawingView> allAppointmentViews = new ArrayList<>();
            ArrayList<AppointmentDrawingView> allSchedulerViews = new ArrayList<>();
            ArrayList<AppointmentDrawingView> allNotWorkingViews = new ArrayList<>();
            ArrayList<AppointmentDrawingView> allFullSlotViews = new ArrayList<>();

            HashMap<Integer, ArrayList<TimeSlot>> notAcceptedTimesByShop = new HashMap<>();

            AppointmentSettingsInfo shopInfo = null;

            // Finds the displayed shop's settings, which become the data of every not-working and
            // full-slot view.
            for (int i = 0; i < mShopInfos.size(); i++) {
                if (mShopInfos.get(i).shopId == props.displayingShopId) {
                    shopInfo = mShopInfos.get(i);
                    break;
                }
            }

            for (int c = 0; c < mDrawingDayInfos.size(); c++) {

                DrawingDayInfo dayInfo = mDrawingDayInfos.get(c);

                ArrayList<AppointmentDrawingView> dayAppointmentViews = new ArrayList<>();

                // Row c is day c, and its model is looked up by shop and that day's date.
                AppointmentViewModel viewModel = getAppointmentViewModel(shopInfo.shopId, c);

                // One non-full day clears the flag set in computeCellSize.
                if (!viewModel.getShopState().isFull) dayInfo.isDayFull = false;

                dayInfo.isHoliday = viewModel.getShopState().info.isHoliday;

                ArrayList<AppointmentDrawingView> dailyAllEmployeeAppointmentViews = new ArrayList<>();

                // Appointments of all employees on the day are pooled into one row.
                for (int i = 0; i < viewModel.getEmployeeInfos().size(); i++) {
                    ArrayList<AppointmentInfo> apptInfos = viewModel.getAppointmentsByEmployee(viewModel.getEmployeeInfos().get(i).id);

                    if (apptInfos != null && apptInfos.size() > 0) {
                        ArrayList<AppointmentDrawingView> apptGroup = new ArrayList<>();
                        for (AppointmentInfo item : apptInfos) {

                            AppointmentDrawingView appointmentView = new AppointmentDrawingView.Builder(getContext())
                                    .setViewType(AppointmentDrawingView.VIEW_TYPE_APPOINTMENT)
                                    .setStartTime(Util.getMinutes(item.fromTime))
                                    .setEndTime(Util.getMinutes(item.toTime))
                                    .setData(item)
                                    .setScheduleDate(dayInfo.yyyymmdd)
                                    .setShopId(item.shopId).create();

                            // The row is the day, so every appointment of the day lands in the
                            // same band.
                            appointmentView.row = c;

                            apptGroup.add(appointmentView);
                        }

                        if (apptGroup.size() > 0) {
                            dailyAllEmployeeAppointmentViews.addAll(apptGroup);
                        }
                    }
                }

                if (dailyAllEmployeeAppointmentViews.size() > 0) {
                    // Overlap groups are stored under the day's row for
                    // computeAppointmentAndScheduler.
                    dayInfo.setAppointmentViewGroups(c, AppointmentDrawingViewGroup.arrangeOverlappedAppointmentViews(dailyAllEmployeeAppointmentViews));

                    dayAppointmentViews.addAll(dailyAllEmployeeAppointmentViews);

                    // The day's appointment count string, later drawn as a badge and summed for
                    // the total.
                    dayInfo.employeeApptCountStrings[c] = String.valueOf(dailyAllEmployeeAppointmentViews.size());
                    dayInfo.employeeApptCountWidths[c] = 0;
                    // Badge color follows whether the day's shop is full.
                    dayInfo.employeeApptCountColor[c] = viewModel.getShopState().isFull ? mCalendarDrawingStyle.mApptCountFullColor : mCalendarDrawingStyle.mApptCountNormalColor;

                } else {
                    dayInfo.employeeApptCountStrings[c] = null;
                    dayInfo.employeeApptCountWidths[c] = 0;
                }

                {
                    // Per-day total text; the weekly header instead shows a sum over days built in
                    // drawTotalApptInDay.
                    String appointmentCount = props.res.strings.get("appt_dayview_total") + dailyAllEmployeeAppointmentViews.size();
                    dayInfo.totalApptCountString = appointmentCount;
                    dayInfo.totalApptCountWidth = 0;
                }

                allAppointmentViews.addAll(dayAppointmentViews);


                //create scheduler views
                ArrayList<AppointmentDrawingView> dailyAllEmployeeSchedulerViews = new ArrayList<>();
                ArrayList<AppointmentDrawingView> allDayEmployeeSchedulerViews = new ArrayList<>();

                // Schedulers of all employees are pooled per day in the same way.
                for (int i = 0; i < viewModel.getEmployeeInfos().size(); i++) {
                    ArrayList<EmployeeSchedulerInfo> employeeSchedulers = viewModel.getSchedulersByEmployee(viewModel.getEmployeeInfos().get(i).id);
                    if (employeeSchedulers != null && employeeSchedulers.size() > 0) {
                        ArrayList<AppointmentDrawingView> dailyEmployeeSchedulers = new ArrayList<>();
                        for (EmployeeSchedulerInfo item : employeeSchedulers) {

                            AppointmentDrawingView appointmentView = new AppointmentDrawingView.Builder(getContext())
                                    .setViewType(AppointmentDrawingView.VIEW_TYPE_SCHEDULER)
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
                // Shop-wide not-working times, requested with a null employee.
                if (allEmployeeNotWorkingTimes != null && allEmployeeNotWorkingTimes.size() > 0) {
                    ArrayList<AppointmentDrawingView> allEmployeeNotWorkingViews = new ArrayList<>();
                    for (TimeSlot notWorkingTime : allEmployeeNotWorkingTimes) {
                        AppointmentDrawingView notWorkingView = new AppointmentDrawingView.Builder(getContext())
                                .setViewType(AppointmentDrawingView.VIEW_TYPE_NOT_WORKING)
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
                // Pads a day that opens later than the calendar: calendar 480 and day 540 give a
                // not-working view from 480 to 540 and an extra not-accepted slot with a slot
                // value of Integer.MIN_VALUE.
                if (viewModelShopOpenTime > shopState.openTime) {
                    TimeSlot notAcceptedTime = new TimeSlot(shopState.openTime, viewModelShopOpenTime, Integer.MIN_VALUE);

                    AppointmentDrawingView notWorkingView = new AppointmentDrawingView.Builder(getContext())
                            .setViewType(AppointmentDrawingView.VIEW_TYPE_NOT_WORKING)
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
                // Pads a day that closes earlier than the calendar in the same way.
                if (viewModelShopCloseTime < shopState.closeTime) {
                    TimeSlot notAcceptedTime = new TimeSlot(viewModelShopCloseTime, shopState.closeTime, Integer.MIN_VALUE);

                    AppointmentDrawingView notWorkingView = new AppointmentDrawingView.Builder(getContext())
                            .setViewType(AppointmentDrawingView.VIEW_TYPE_NOT_WORKING)
                            .setStartTime(viewModelShopCloseTime)
                            .setEndTime(shopState.closeTime)
                            .setData(shopInfo)
                            .setScheduleDate(dayInfo.yyyymmdd)
                            .setShopId(shopInfo.shopId).create();

                    notWorkingView.row = c;

                    dayNotWorkingViews.add(notWorkingView);

                    notAcceptedTimes.add(notAcceptedTime);
                }
                // Overlapping not-accepted slots are merged by TimeSlot.combineTimes.
                ArrayList<TimeSlot> combinedNotAcceptedTimes = TimeSlot.combineTimes(notAcceptedTimes);
                // Keyed by shop id, so each day replaces the previous entry and the map ends with
                // the last day's combined slots.
                notAcceptedTimesByShop.put(shopInfo.shopId, combinedNotAcceptedTimes);

                allNotWorkingViews.addAll(dayNotWorkingViews);

                //create 'full slot' views
                ArrayList<AppointmentDrawingView> dayFullSlotViews = new ArrayList<>();

                //create full time which is homogenous for all employee in shop
                ArrayList<TimeSlot> fullSlotTimesForDisplaying = viewModel.getFullSlotTimesForDisplaying(null);
                // Full-slot times for the whole shop, requested with a null employee.
                if (fullSlotTimesForDisplaying != null && fullSlotTimesForDisplaying.size() > 0) {
                    ArrayList<AppointmentDrawingView> fullViews = new ArrayList<>();

                    for (TimeSlot fullTime : fullSlotTimesForDisplaying) {
                        AppointmentDrawingView fullSlotView = new AppointmentDrawingView.Builder(getContext())
                                .setViewType(AppointmentDrawingView.VIEW_TYPE_FULL_SLOT)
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

            // Busy blocks use the calendar-wide block, not any single day's.
            int columnTimeBlockInMins = getTimeBlock();

            ArrayList<TimeSlot> overallBusyStates = new ArrayList<>();

            // at least one time block is always added
            int fromTime = overallOpenTime;
            // A do-while, so at least one block is built even when open equals close.
            do {

                int toTime = fromTime + columnTimeBlockInMins;

                //compute busy

                TimeSlot state = new TimeSlot(fromTime, toTime, 0);

                //total number of reservation
                state.numberOfReservations = 0;

                // Sums the block's reservations over every day of the range.
                for (int c = 0; c < mDrawingDayInfos.size(); c++) {

                    DrawingDayInfo dayInfo = mDrawingDayInfos.get(c);
                    AppointmentViewModel viewModel = getAppointmentViewModel(shopInfo.shopId, c);

                    for (TimeSlot ss : viewModel.getShopState().appointmentCounts) {
                        //check the number of employee works on time
                        if (ss.isIntersectTime(state.fromMinute, state.toMinute)) {
                            // Only the first intersecting count slot of each day is added.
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
                // Points at the first day for code that reads the single-day field.
                mDrawingDayInfo = mDrawingDayInfos.get(0);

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
                // Current time in minutes, used by drawTodaySeekbar.
                mCurrentTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);


                // Tells computePositions to lay out the new views.
                mPrivateFlags |= PFLAG_DIRTY_VIEWS;
            }
        }

        /**
         * Lays out the overlap groups of every day. Each row's upper bound leaves the touchable
         * strip, and since getHeightToTouchableNewAppointment is overridden here, schedulers leave
         * it too.
         */
        void computeAppointmentAndScheduler() {

            // Overlap layout is clipped to the calendar-wide range.
            int[] activeTimeRange = new int[]{shopState.openTime, shopState.closeTime};

            //run for each day
            for (int c = 0; c < mDrawingDayInfos.size(); c++) {

                DrawingDayInfo dayInfo = mDrawingDayInfos.get(c);

                for (int r = 0; r < dayInfo.mAppointmentViewsGroupsByRows.size(); r++) {

                    SparseArray<ArrayList<AppointmentDrawingViewGroup>> appointmentViewGroups = dayInfo.mAppointmentViewsGroupsByRows.valueAt(r);

                    for (int apptGroupIndex = 0; apptGroupIndex < appointmentViewGroups.size(); apptGroupIndex++) {

                        // Group rows come from the SparseArray keys, which are the day indices.
                        float lowerTimeBound = dayInfo.mAppointmentViewsGroupsByRows.keyAt(r) * mCellHeight;
                        float upperTimeBound = (dayInfo.mAppointmentViewsGroupsByRows.keyAt(r) + 1) * mCellHeight - mCalendarViewMode.getHeightToTouchableNewAppointment(AppointmentDrawingView.VIEW_TYPE_APPOINTMENT, dayInfo.mAppointmentViewsGroupsByRows.keyAt(r));

                        ArrayList<AppointmentDrawingViewGroup> appointmentsGroups = appointmentViewGroups.valueAt(apptGroupIndex);

                        mCalendarViewMode.computeOverlappedViewRect(appointmentsGroups, lowerTimeBound, upperTimeBound, mTempRect, activeTimeRange);
                    }
                }

                for (int r = 0; r < dayInfo.mSchedulerViewsGroupsByRows.size(); r++) {

                    SparseArray<ArrayList<AppointmentDrawingViewGroup>> schedulerViewGroups = dayInfo.mSchedulerViewsGroupsByRows.valueAt(r);

                    for (int apptGroupIndex = 0; apptGroupIndex < schedulerViewGroups.size(); apptGroupIndex++) {

                        float lowerTimeBound = dayInfo.mSchedulerViewsGroupsByRows.keyAt(r) * mCellHeight;
                        float upperTimeBound = (dayInfo.mSchedulerViewsGroupsByRows.keyAt(r) + 1) * mCellHeight - mCalendarViewMode.getHeightToTouchableNewAppointment(AppointmentDrawingView.VIEW_TYPE_SCHEDULER, dayInfo.mSchedulerViewsGroupsByRows.keyAt(r));

                        ArrayList<AppointmentDrawingViewGroup> schedulerGroups = schedulerViewGroups.valueAt(apptGroupIndex);

                        mCalendarViewMode.computeOverlappedViewRect(schedulerGroups, lowerTimeBound, upperTimeBound, mTempRect, activeTimeRange);
                    }
                }

            }
        }

        int getFocusRowPosition(AppointmentDrawingView appointmentDrawingView) {
            return appointmentDrawingView.row;
        }
        @Override
        float getHeightToTouchableNewAppointment(int viewType, int row) {
            // Every view type, schedulers too, leaves the appointment's touchable strip.
            return super.getHeightToTouchableNewAppointment(AppointmentDrawingView.VIEW_TYPE_APPOINTMENT, row);
        }

        /**
         * One label per day: day number plus day name, with an optional appointment count badge
         * below it.
         */
        void drawHeaderColumnInDay(Canvas canvas) {
            // Nothing is drawn when the mode has no header column.
            if (mCalendarDrawingStyle.mHasHeaderColumn == 0) return;
            int count = contentRow();
            float dy = mContentRect.top - scrollTop;
            mCalendarDrawingStyle.mHeaderPaint.setTextAlign(Paint.Align.LEFT);
            mCalendarDrawingStyle.mHeaderPaint.setTextSize(mCalendarDrawingStyle.mHeaderColumnStyle.textSize);
            mTempRect.set(mHeaderColumnRect);
            int saveCount = canvas.save();
            canvas.clipRect(mTempRect);
            int color;
            for (int i = 0; i < count; i++) {
                DrawingDayInfo item = mDrawingDayInfos.get(i);
                String date = item.dayNumber + item.dayName;
                // Sunday and Saturday get their own colors; today overrides everything, and a
                // holiday takes the Sunday color.
                color = item.dayType == Calendar.SUNDAY ? R.color.appt_day_sun :
                    (item.dayType == Calendar.SATURDAY ? R.color.appt_day_sat : R.color.appt_day_default);
                if(item.isToday) color = R.color.colorPrimary;
                else if(item.isHoliday) color = R.color.appt_day_sun;
                // Next drawing block values
                mTempRect.left = mHeaderColumnRect.left;
                mTempRect.top = i * mCellHeight + dy;
                mTempRect.right = mHeaderColumnRect.right;
                mTempRect.bottom = mTempRect.top + mCellHeight;
                // Only rows visible in the header column are drawn.
                if (mTempRect.intersects(mHeaderColumnRect.left,
                    mHeaderColumnRect.top,
                    mHeaderColumnRect.right,
                    mHeaderColumnRect.bottom)) {
                    canvas.save();
                    canvas.translate(mTempRect.left, mTempRect.top);
                    mCalendarDrawingStyle.mHeaderPaint.setColor(getResources().getColor(color));
                    canvas.drawText(date,
                        mCalendarDrawingStyle.mTextPadding,
                        mCalendarDrawingStyle.mTextPadding + mCalendarDrawingStyle.mHeaderColumnStyle.textHeight, mCalendarDrawingStyle.mHeaderPaint);

                    // Each day reads its own slot in its arrays.
                    if (!TextUtils.isEmpty(item.employeeApptCountStrings[i])){
                        // The measured width is cached in the array, so measureText runs once per
                        // rebuild.
                        if (item.employeeApptCountWidths[i] == 0)
                            item.employeeApptCountWidths[i] = mCalendarDrawingStyle.mHeaderPaint.measureText(item.employeeApptCountStrings[i]);

                        mTempRect.left = mCalendarDrawingStyle.mTextPadding;
                        mTempRect.top = mCalendarDrawingStyle.mTextPadding
                            + mCalendarDrawingStyle.mTextPadding
                            + mCalendarDrawingStyle.mHeaderColumnStyle.textHeight;
                        mTempRect.bottom = mTempRect.top +
                            mCalendarDrawingStyle.mHeaderColumnStyle.textHeight +
                            mCalendarDrawingStyle.mTextPadding * 2;
                        // Counts of two or more digits get a rounded pill sized to the text; a
                        // single digit gets a circle as wide as the badge is tall.
                        if (item.employeeApptCountStrings[i].length() > 1){
                            mTempRect.right = mTempRect.left + item.employeeApptCountWidths[i]
                                + mCalendarDrawingStyle.mTextPadding * 2;
                        } else {
                            mTempRect.right = mTempRect.left + mTempRect.height();
                        }

                        // Badges appear only in cells at least 48dp tall. They are scaled by cell
                        // height / 164, capped at 1, and shifted back toward their corner.
                        if (mCellHeight >= PixelUtil.toPixelFromDIP(48)) {
                            canvas.save();
                            // Scale the count badge down if the cell is small
                            float scaleRate = Math.min(mCellHeight / 164.0f, 1);
                            canvas.scale(scaleRate, scaleRate);
                            // Translate if need scale
                            if (scaleRate < 1) {
                                float dxTranslate, dyTranslate;
                                // At scale 0.5 the shift is half of twice the padding horizontally
                                // and 36 vertically.
                                dxTranslate = (1 - scaleRate) * (2 * mCalendarDrawingStyle.mTextPadding);
                                dyTranslate = (1 - scaleRate) * 72.0f;
                                canvas.translate(dxTranslate, dyTranslate);
                            }
                            // Draw circle background
                            mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(true);
                            mCalendarDrawingStyle.mBackgroundPaint.setColor(item.employeeApptCountColor[i]);
                            // The pill or circle uses the day's full or normal color.
                            if (item.employeeApptCountStrings[i].length() > 1) {
                                canvas.drawRoundRect(mTempRect, mApptCountRoundedSize,
                                    mApptCountRoundedSize, mCalendarDrawingStyle.mBackgroundPaint);
                            } else {
                                canvas.drawCircle(mTempRect.centerX(), mTempRect.centerY(), mTempRect.width() / 2, mCalendarDrawingStyle.mBackgroundPaint);
                            }
                            // Draw count of appointment
                            mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(false);
                            // White count text, centered horizontally in the badge.
                            mCalendarDrawingStyle.mHeaderPaint.setColor(Color.WHITE);
                            canvas.drawText(item.employeeApptCountStrings[i],
                                mTempRect.left + (mTempRect.width() - item.employeeApptCountWidths[i]) * 0.5f,
                                mTempRect.centerY() + mCalendarDrawingStyle.mHeaderColumnStyle.textHeight * 0.5f,
                                mCalendarDrawingStyle.mHeaderPaint);
                            canvas.restore();
                        }
                    }

                    canvas.restore();
                }
            }
            canvas.restoreToCount(saveCount);
        }

        /**
         * Sums the per-day counts into one header badge. It uses the full color only if every day
         * that has appointments is full; days without appointments do not affect the color.
         */
        void drawTotalApptInDay(Canvas canvas){
            boolean isFullDay = true;
            int total = 0;
            for (int i = 0, n = mDrawingDayInfos.size(); i < n; ++i) {
                DrawingDayInfo item = mDrawingDayInfos.get(i);
                // Each day's count is read from its own index, as written in createDrawingViews.
                if (!TextUtils.isEmpty(item.employeeApptCountStrings[i])) {
                    total += (Integer.parseInt(item.employeeApptCountStrings[i]));
                    if (isFullDay && !item.isDayFull) isFullDay = false;
                }
            }
            if (total >= 0) {
                mCalendarDrawingStyle.mHeaderPaint.setTextSize(mCalendarDrawingStyle.mHeaderColumnStyle.textSize);
                String strApptDay = props.res.strings.get("appt_dayview_total") + total;

                mTempRect.left = mHeaderColumnRect.left + mCalendarDrawingStyle.mTextPadding;
                // Vertically centers a 48dp badge in the header row, 24dp narrower than the header
                // column.
                mTempRect.top = (mHeaderRowRect.height() - PixelUtil.toPixelFromDIP(48)) / 2.0f;
                mTempRect.right = mTempRect.left + mHeaderColumnRect.width() - PixelUtil.toPixelFromDIP(24);
                mTempRect.bottom = mTempRect.top + PixelUtil.toPixelFromDIP(48);
                // Draw rounded rectangle background
                mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(true);
                int colorId = isFullDay ? mCalendarDrawingStyle.mApptCountFullColor : mCalendarDrawingStyle.mApptCountNormalColor;
                mCalendarDrawingStyle.mBackgroundPaint.setColor(colorId);
                canvas.drawRoundRect(mTempRect, mApptCountRoundedSize, mApptCountRoundedSize, mCalendarDrawingStyle.mBackgroundPaint);
                // Draw text of the total appointment count
                mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(false);
                mCalendarDrawingStyle.mHeaderPaint.setColor(Color.WHITE);
                canvas.drawText(strApptDay, mTempRect.left + mCalendarDrawingStyle.mTextPadding,
                    mTempRect.centerY() + mCalendarDrawingStyle.mHeaderColumnStyle.textHeight * 0.5f, mCalendarDrawingStyle.mHeaderPaint);
            }
        }

        /**
         * One last-admission marker per day row, taken from that day's shop state, clipped to the
         * content plus margins.
         */
        void drawLastApptTime(Canvas canvas){
            // clip rect to show only duration part of the view
            canvas.save();
            canvas.clipRect(mContentRect.left - mHeaderRowMarginLeft,
                mContentRect.top,
                mContentRect.right + mHeaderRowMarginRight,
                mContentRect.bottom);
            // draw the last appointment time marker of each day
            for (int i = 0, n = mDrawingDayInfos.size(); i < n; ++i) {
                DrawingDayInfo info = mDrawingDayInfos.get(i);
                // Each day uses its own shop state, not the calendar-wide one.
                ShopState shopState = getAppointmentViewModel(props.displayingShopId, i).getShopState();
                if (shopState.isOff) continue;
                if(shopState.lastApptTime == null) continue;
                // The last time must lie in (open, close]; an off day or a missing time draws
                // nothing.
                if(shopState.lastApptTime <= shopState.openTime || shopState.lastApptTime > shopState.closeTime)
                    continue;

                // get position (and check against the 'currently visible' region)
                float dy = mContentRect.top - scrollTop;
                // Bar centered on the time, spanning the day's row.
                mTempRect.left = getDrawX(getOffsetXFromTime(shopState.lastApptTime)) - mLastApptTimeWidth / 2;
                mTempRect.right = mTempRect.left + mLastApptTimeWidth;
                mTempRect.top = i * mCellHeight + dy;
                mTempRect.bottom = (i + 1) * mCellHeight + dy;
                if (!mTempRect.intersects(mContentRect.left - mHeaderRowMarginLeft, mContentRect.top, mContentRect.right + mHeaderRowMarginRight, mContentRect.bottom))
                    continue;
                // draw the last admission time
                mCalendarDrawingStyle.mBackgroundPaint.setColor(mCalendarDrawingStyle.mLastApptTimeColor);
                buildAdmissionLinePath(mTempRect, 1, mAdmissionTimePath);
                canvas.drawPath(mAdmissionTimePath, mCalendarDrawingStyle.mBackgroundPaint);
            }
            canvas.restore();
        }

        /**
         * One first-admission marker per day row. The first time must lie in [open, close).
         */
        void drawFirstApptTime(Canvas canvas){
            // clip rect to show only duration part of the view
            canvas.save();
            canvas.clipRect(mContentRect.left - mHeaderRowMarginLeft,
                mContentRect.top,
                mContentRect.right + mHeaderRowMarginRight,
                mContentRect.bottom);
            // draw the first appointment time marker of each day
            int n = mDrawingDayInfos.size();
            for (int i = 0; i < n; ++i) {
                DrawingDayInfo info = mDrawingDayInfos.get(i);
                // That day's shop state decides the range.
                ShopState shopState = getAppointmentViewModel(props.displayingShopId, i).getShopState();
                if (shopState.isOff) continue;
                if (shopState.firstApptTime == null) continue;
                if (shopState.firstApptTime < shopState.openTime) continue;
                if (shopState.firstApptTime >= shopState.closeTime) continue;

                // get position (and check against the 'currently visible' region)
                float dy = mContentRect.top - scrollTop;
                mTempRect.left = getDrawX(getOffsetXFromTime(shopState.firstApptTime)) - mLastApptTimeWidth / 2;
                mTempRect.right = mTempRect.left + mLastApptTimeWidth;
                mTempRect.top = i * mCellHeight + dy;
                mTempRect.bottom = (i + 1) * mCellHeight + dy;
                if (!mTempRect.intersects(mContentRect.left - mHeaderRowMarginLeft, mContentRect.top, mContentRect.right + mHeaderRowMarginRight, mContentRect.bottom))
                    continue;
                // draw the first admission time
                mCalendarDrawingStyle.mBackgroundPaint.setColor(mCalendarDrawingStyle.mLastApptTimeColor);
                // Mode 0 puts the flag on the left side of the bar.
                buildAdmissionLinePath(mTempRect, 0, mAdmissionTimePath);
                canvas.drawPath(mAdmissionTimePath, mCalendarDrawingStyle.mBackgroundPaint);
            }
            canvas.restore();
        }

        /**
         * Not-working views first, then full slots when the settings show them.
         */
        void drawNotWorkingViews(Canvas canvas) {
            int saveCount = canvas.save();
            canvas.clipRect(mContentRect.left - mHeaderRowMarginLeft,
                mContentRect.top,
                mContentRect.right + mHeaderRowMarginRight,
                mContentRect.bottom);
            drawAppointmentDrawingViews(canvas, mNotWorkingViews);
            if (mCalendarViewSettings.showFullSlot) {
                drawAppointmentDrawingViews(canvas, mFullSlotViews);
            }
            canvas.restoreToCount(saveCount);
        }

        /**
         * Schedulers are drawn first, so appointments paint over them.
         */
        void drawContent(Canvas canvas) {
            int saveCount = canvas.save();
            canvas.clipRect(mContentRect.left - mHeaderRowMarginLeft,
                mContentRect.top,
                mContentRect.right + mHeaderRowMarginRight,
                mContentRect.bottom);

            drawAppointmentDrawingViews(canvas, mSchedulerViews);

            drawAppointmentDrawingViews(canvas, mAppointmentViews);

            canvas.restoreToCount(saveCount);
        }


        /**
         * Draws the current-time marker only in today's row, sized to that row rather than the
         * full view height.
         */
        void drawTodaySeekbar(Canvas canvas) {
            int n = mDrawingDayInfos.size();
            for (int i = 0; i < n; ++i) {
                DrawingDayInfo info = mDrawingDayInfos.get(i);
                if (!info.isToday)
                    continue;
                // now draw the vertical line if current time is between opening and closing hours
                if (mCurrentTime < shopState.openTime || mCurrentTime > shopState.closeTime)
                    continue;

                // Screen x of the current time; the marker is skipped left of the header or at or
                // beyond the right edge.
                float x = mContentRect.left - scrollLeft + getOffsetXFromTime(mCurrentTime);
                if (x < mHeaderRowRect.left || x >= mViewRect.right) continue;

                mCalendarDrawingStyle.mBackgroundPaint.setColor(mCalendarDrawingStyle.mTodaySeekbarColor);
                mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(true);
                // Head 18dp wide and 12dp tall with a 2dp stem, as in the shared path but built
                // per row.
                float triHeight = PixelUtil.toPixelFromDIP(18);
                float triWidth = PixelUtil.toPixelFromDIP(12);
                // we will use 2-DIP width for the line regardless of preferred cell width
                float lineWidth = PixelUtil.toPixelFromDIP(2);
                // Top of today's row in screen coordinates.
                float y = mContentRect.top + i * mCellHeight - scrollTop;

                Path draw = new Path();
                draw.moveTo(x - triHeight / 2, y);
                draw.lineTo(x + triHeight / 2, y);
                draw.lineTo(x + lineWidth / 2, y + triWidth);
                draw.lineTo(x + lineWidth / 2, y + mCellHeight);
                draw.lineTo(x - lineWidth / 2, y + mCellHeight);
                draw.lineTo(x - lineWidth / 2, y + triWidth);
                draw.close();

                // Clipped to the content plus margins so the head does not cover the header.
                canvas.save();
                canvas.clipRect(mContentRect.left - mHeaderRowMarginLeft,
                    mContentRect.top,
                    mContentRect.right + mHeaderRowMarginRight,
                    mContentRect.bottom);
                canvas.drawPath(draw, mCalendarDrawingStyle.mBackgroundPaint);
                canvas.restore();
                mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(false);
            }
        }

        /**
         * Uses the tapped day's block for the slot width and floors to the slot under the finger.
         * The start is still counted from the calendar-wide opening.
         */
        @Override
        AppointmentDrawingView createAppointmentDrawingView(MotionEvent event, boolean withEndTime, int viewType) {
            float startX = event.getX();
            float startY = event.getY();
            // Check boundary
            if (startX <= mHeaderColumnRect.right || startY <= mHeaderRowRect.bottom ||
                    startX < mContentRect.left || startX >= mContentRect.right) {
                // Taps on a header or outside the content create nothing.
                return null;
            }

            int row = getRowFromY(startY);
            int index;

            // Get AppointmentViewModel from row
            AppointmentViewModel appointmentViewModel = getAppointmentViewModel(props.displayingShopId, row);
            // Calculate appointment's position
            int cellSlotCount = 60 / appointmentViewModel.getTimeBlock();
            // Slot width for the day's block: a cell of 120 with a block of 30 gives 2 slots of
            // 60.
            float cellSlotWidth = mCellWidth / cellSlotCount;
            float x = getOffsetX(startX);
            index = (int) (x / cellSlotWidth);
            // Example: content x 130 with 60 px slots gives index 2, so opening 480 gives a start
            // of 540.
            int startTime = shopState.openTime + index * (appointmentViewModel.getTimeBlock());
            int endTime = -1;
            // A long press asks for one block; a tap passes -1 so the model suggests the end.
            if (withEndTime) {
                endTime = startTime + appointmentViewModel.getTimeBlock();
            }

            // The row passes the day to the builder, which sets the schedule date from that day.
            AppointmentDrawingView appointmentDrawingView = createAppointmentDrawingView(props.displayingShopId, viewType,
                    startTime, endTime, null, row);

            return appointmentDrawingView;
        }

        @Override
        boolean handleOnLongPress(MotionEvent event) {
            // view type 1: appointment, view type 4: scheduler
            AppointmentDrawingView appointmentDrawingView = findAppointmentDrawingViewByXY(event.getX(),
                    event.getY(), 1);
            // Schedulers are tried only when no appointment is hit.
            if (appointmentDrawingView == null) {
                appointmentDrawingView = findAppointmentDrawingViewByXY(event.getX(), event.getY(), 4);
            }

            // An existing view is attached with drag type NONE, so attachView picks move or resize
            // from the touch point.
            if (appointmentDrawingView != null) {
                // get view
                mDraggableView.attachView(appointmentDrawingView, event, DraggableView.DRAG_TYPE_NONE);
                // set page property
                mTimeIndicatorsView.set(appointmentDrawingView.viewType, appointmentDrawingView.startTime,
                        appointmentDrawingView.endTime, appointmentDrawingView.row);

                return true;
            } else {
                // create a new appointment based on the onTouch point
                appointmentDrawingView = createAppointmentDrawingView(event, true, AppointmentDrawingView.VIEW_TYPE_APPOINTMENT);
                // Otherwise a one-block appointment is created under the finger and dragged at
                // once.
                if (appointmentDrawingView != null) {
                    // get view
                    mDraggableView.attachView(appointmentDrawingView, event, DraggableView.DRAG_TYPE_NONE);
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

            // Existing views are selected; otherwise a tap creates a view without an end time.
            if (appointmentDrawingView != null) {
                mCallback.onSelect(appointmentDrawingView);
                return true;
            } else {
                // create a simple appointment quickly, without end time
                appointmentDrawingView = createAppointmentDrawingView(event, false, AppointmentDrawingView.VIEW_TYPE_APPOINTMENT);
                if (appointmentDrawingView != null) {
                    mCallback.onCreate(appointmentDrawingView, false);
                    return true;
                }
            }

            // Reached only when no view was hit or created, for example for a tap on the header
            // column.
            float x = event.getX();
            float y = event.getY();
            // 点击日期列
            if ((x < mHeaderColumnRect.right) &&
                    (y > mContentRect.top && y < mContentRect.bottom)) {
                // Get DrawingDayInfo from row
                final int row = getRowFromY(y);
                // The tapped row's day is passed to the callback.
                DrawingDayInfo drawingDayInfo = mDrawingDayInfos.get(row);
                // Check for display shop
                AppointmentSettingsInfo shopInfo = mShopInfos.get(0);
                // Falls back to the first shop when the displayed id matches none.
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
     * One row per shop for props.date, with columns spanning the earliest opening to the latest
     * closing over all shops.
     */
    class GroupStoresViewMode extends DailyViewMode {

        GroupStoresViewMode() {
            super();
        }

        @Override
        void computeMinMaxViewportSize(float w, float h, int rowCount, int columnCount, int timeBlock) {
            // When appointments or schedulers are shown, rows start at 2/5 of the viewport height:
            // 1000 px gives 400 per shop. Otherwise the daily sizing applies.
            if (mCalendarViewSettings.showAppointments || mCalendarViewSettings.showSchedulers) {
                mCalendarDrawingStyle.mMinimumCellWidth = w / columnCount;
                mCalendarDrawingStyle.mMinimumCellHeight = h / rowCount;

                // 初始宽度: 最多按 4 个时间块计算
                mCalendarDrawingStyle.mInitCellWidth =
                        (float) Math.max(getResources().getDimensionPixelSize(R.dimen.config_minScalingTouchMajor) *
                                Math.min(4.0, Math.floor(60 / timeBlock)),
                                Math.max(getResources().getDimensionPixelSize(R.dimen.csInitCellWidth),
                                        mCalendarDrawingStyle.mMinimumCellWidth));
                // The maximum height is the whole viewport, so one shop row can fill the screen.
                mCalendarDrawingStyle.mInitCellHeight = Math.max(h * 2 / 5,
                        mCalendarDrawingStyle.mMinimumCellHeight);

                mCalendarDrawingStyle.mMaximumCellWidth = mCalendarDrawingStyle.mInitCellWidth * 3;
                mCalendarDrawingStyle.mMaximumCellHeight = h;
            }
            else {
                super.computeMinMaxViewportSize(w, h, rowCount, columnCount, timeBlock);
            }
        }

        @Override
        void computeCellSize() {
            // One row per shop in props.
            int updatedRowCount = props.shopInfos.size();
            int updatedColumnCount;

            int openTime = -1;
            int closeTime = -1;
            int timeBlock = -1;

            // earliest open time, latest close time and smallest time block of all shops
            for (AppointmentViewModel viewModel : props.apptViewModelsByDate.get(props.date).values()) {
                // Ranges come from every shop model for props.date; the earliest opening, latest
                // closing and smallest block win.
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

            // The range is then rounded to whole hours as in the weekly mode: 8:30–17:15 becomes
            // 480–1080.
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

            // Whole hours plus the header column.
            updatedColumnCount = (shopState.closeTime / 60) - (shopState.openTime / 60)
                    + mCalendarDrawingStyle.mHasHeaderColumn;

            updatedRowCount += mCalendarDrawingStyle.mHasHeaderRow;

            // The old state is compared only when one exists; on the first call only the counts
            // and time block decide whether PFLAG_DIRTY_CELL_SIZE is raised.
            if (mColumnCount != updatedColumnCount || mRowCount != updatedRowCount ||
                mTimeBlock != timeBlock ||
                (oldShopState != null && (oldShopState.openTime != shopState.openTime
                || oldShopState.closeTime != shopState.closeTime))) {
                // Grid changed: store the new counts and flag it
                mColumnCount = updatedColumnCount;
                mRowCount = updatedRowCount;
                mTimeBlock = timeBlock;
                mPrivateFlags |= PFLAG_DIRTY_CELL_SIZE;
            }
        }

        /**
         * Builds views for every shop on props.date in four passes (appointments, schedulers,
         * not-working with padding, full slots) and then busy counts per block summed over the
         * shops.
         */
        @Override
        void createDrawingViews() {
            mShopInfos = props.shopInfos;

            DrawingDayInfo drawingDayInfo;
            String yyyymmdd;

            // 每个日历UI显示的是一天的数据
            yyyymmdd = props.date;
            // A single day info; its count arrays are indexed by shop row.
            drawingDayInfo = new DrawingDayInfo();
            drawingDayInfo.yyyymmdd = yyyymmdd;
            drawingDayInfo.dayIndex = 0;
            drawingDayInfo.employeeApptCountStrings = new String[mShopInfos.size()];
            drawingDayInfo.employeeApptCountWidths = new float[mShopInfos.size()];
            drawingDayInfo.employeeApptCountColor = new int[mShopInfos.size()];
            // Starts true and is cleared by any shop that is not full.
            drawingDayInfo.isDayFull = true;

            // check current day flags
            int diff = drawingDayInfo.yyyymmdd.compareTo(Util.getYMD(Calendar.getInstance()));
            // Plain string comparison with today's date string.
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

            // Declared outside the loops and reset to 0 after each shop, so every shop's employee
            // loop starts from its first employee.
            int employeeIndex = 0;
            int totalCount = 0;

            // 遍历每个门店，获取预约
            for (int i = 0; i < mShopInfos.size(); i++) {
                AppointmentSettingsInfo shopInfo = mShopInfos.get(i);
                // Looks up the shop's model by passing the shop id to the one-argument lookup.
                AppointmentViewModel appointmentViewModel = getAppointmentViewModel(shopInfo.shopId);
                // 判断全满
                if (!appointmentViewModel.getShopState().isFull) {
                    drawingDayInfo.isDayFull = false;
                }

                shopAppointmentViews = new ArrayList<>();

                // 遍历每个店的员工
                for (; employeeIndex < appointmentViewModel.getEmployeeInfos().size(); employeeIndex++) {
                    // Employees without appointments are skipped and add nothing to the shop's
                    // row.
                    ArrayList<AppointmentInfo> appointmentInfos = appointmentViewModel.getAppointmentsByEmployee(appointmentViewModel.getEmployeeInfos().get(employeeIndex).id);
                    if (appointmentInfos == null || appointmentInfos.size() <= 0) {
                        continue;
                    }

                    appointmentGroup = new ArrayList<>();

                    // one view per appointment
                    for (AppointmentInfo appt : appointmentInfos) {
                        AppointmentDrawingView drawingView = new AppointmentDrawingView.Builder(getContext())
                                .setViewType(AppointmentDrawingView.VIEW_TYPE_APPOINTMENT)
                                .setStartTime(Util.getMinutes(appt.fromTime))
                                .setEndTime(Util.getMinutes(appt.toTime))
                                .setData(appt)
                                .setScheduleDate(props.date)
                                .setShopId(appt.shopId)
                                .create();

                        // Row is the shop index, so all the shop's appointments share its band.
                        drawingView.row = i;
                        appointmentGroup.add(drawingView);

                    } // appts of an employee

                    // 汇总该店所有员工的数据,统一计算重叠
                    if (appointmentGroup.size() > 0) {
                        shopAppointmentViews.addAll(appointmentGroup);
                    }

                } // employees

                // Overlap groups are stored per shop row, and the count badge shows the shop's
                // total.
                if (shopAppointmentViews.size() > 0) {
                    drawingDayInfo.setAppointmentViewGroups(i,
                            AppointmentDrawingViewGroup.arrangeOverlappedAppointmentViews(shopAppointmentViews));

                    allAppointmentDrawingViews.addAll(shopAppointmentViews);

                    drawingDayInfo.employeeApptCountStrings[i] = String.valueOf(shopAppointmentViews.size());
                    drawingDayInfo.employeeApptCountWidths[i] = 0;
                    drawingDayInfo.employeeApptCountColor[i] = appointmentViewModel.getShopState().isFull ?
                            mCalendarDrawingStyle.mApptCountFullColor :
                            mCalendarDrawingStyle.mApptCountNormalColor;

                    // The sum over shops feeds the total badge text.
                    totalCount += shopAppointmentViews.size();
                } else {
                    drawingDayInfo.employeeApptCountStrings[i] = null;
                    drawingDayInfo.employeeApptCountWidths[i] = 0;
                }

                // Resets the shared index for the next shop.
                employeeIndex = 0;

            } // shops

            // 总预约
            drawingDayInfo.totalApptCountString = props.res.strings.get("appt_dayview_total") + totalCount;
            drawingDayInfo.totalApptCountWidth = 0;

            // 休息时间
            for (int i = 0; i < mShopInfos.size(); i++) {
                AppointmentSettingsInfo shopInfo = mShopInfos.get(i);
                AppointmentViewModel appointmentViewModel = getAppointmentViewModel(shopInfo.shopId);

                // Same pass for schedulers, pooled per shop.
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
                                .setViewType(AppointmentDrawingView.VIEW_TYPE_SCHEDULER)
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

                // Resets the shared index for the next shop.
                employeeIndex = 0;

            } // shops

            // 非营业时间 / 不可预约时间
            for (int i = 0; i < mShopInfos.size(); i++) {
                AppointmentSettingsInfo shopInfo = mShopInfos.get(i);
                AppointmentViewModel appointmentViewModel = getAppointmentViewModel(shopInfo.shopId);

                notWorkingGroup = new ArrayList<>();
                // Shop-wide not-working times for the shop's row.
                ArrayList<TimeSlot> notWorkingTimes = appointmentViewModel.getNotWorkingTimes(null);
                if (notWorkingTimes != null && notWorkingTimes.size() > 0) {
                    for (TimeSlot notWorkingTime : notWorkingTimes) {
                        AppointmentDrawingView drawingView = new AppointmentDrawingView.Builder(getContext())
                                .setViewType(AppointmentDrawingView.VIEW_TYPE_NOT_WORKING)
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

                // Not-accepted times are combined with padding before and after the shop's hours.
                ArrayList<TimeSlot> notAcceptedTimes = appointmentViewModel.getNotAcceptedTimes(null);

                // before this shop opens
                int shopOpenTime = appointmentViewModel.getShopOpenTime();
                // A shop opening at 540 in a calendar starting at 480 gets a not-working view from
                // 480 to 540.
                if (shopOpenTime > shopState.openTime) {
                    TimeSlot notAcceptedTime = new TimeSlot(shopState.openTime, shopOpenTime, Integer.MIN_VALUE);
                    AppointmentDrawingView drawingView = new AppointmentDrawingView.Builder(getContext())
                            .setViewType(AppointmentDrawingView.VIEW_TYPE_NOT_WORKING)
                            .setStartTime(notAcceptedTime.fromMinute)
                            .setEndTime(notAcceptedTime.toMinute)
                            .setData(shopInfo)
                            .setScheduleDate(props.date)
                            .setShopId(shopInfo.shopId)
                            .create();

                    drawingView.row = i;
                    allNotWorkingDrawingViews.add(drawingView);
                    notAcceptedTimes.add(notAcceptedTime);
                }

                // after this shop closes
                int shopCloseTime = appointmentViewModel.getShopCloseTime();
                // A shop closing before the calendar end gets a not-working view up to the end.
                if (shopCloseTime < shopState.closeTime) {
                    TimeSlot notAcceptedTime = new TimeSlot(shopCloseTime, shopState.closeTime, Integer.MIN_VALUE);
                    AppointmentDrawingView drawingView = new AppointmentDrawingView.Builder(getContext())
                            .setViewType(AppointmentDrawingView.VIEW_TYPE_NOT_WORKING)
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
                // Combined slots are stored per shop id.
                allNotAcceptedTimesByShop.put(shopInfo.shopId, combinedSlots);
            } // shops

            // 全约
            ArrayList<AppointmentDrawingView> fullSlotDrawingViewGroup;
            // Full-slot views per shop row, drawn only when the settings show them.
            for (int i = 0; i < mShopInfos.size(); i++) {
                AppointmentSettingsInfo shopInfo = mShopInfos.get(i);
                AppointmentViewModel appointmentViewModel = getAppointmentViewModel(shopInfo.shopId);

                fullSlotDrawingViewGroup = new ArrayList<>();
                ArrayList<TimeSlot> fullSlotTimesForDisplaying = appointmentViewModel.getFullSlotTimesForDisplaying(null);
                if (fullSlotTimesForDisplaying != null && fullSlotTimesForDisplaying.size() > 0) {
                    for (TimeSlot fullSlotTimesForDisplay : fullSlotTimesForDisplaying) {
                        AppointmentDrawingView drawingView = new AppointmentDrawingView.Builder(getContext())
                                .setViewType(AppointmentDrawingView.VIEW_TYPE_FULL_SLOT)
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
            // Busy blocks use the calendar-wide block.
            int blockSize = getTimeBlock();
            ArrayList<TimeSlot> busyStates = new ArrayList<>();
            // At least one block is built; the loop stops when the next start reaches closing.
            do {
                TimeSlot busySlot = new TimeSlot(startOfBusy, startOfBusy + blockSize, 0);
                busySlot.numberOfReservations = 0;
                for (int i = 0; i < mShopInfos.size(); i++) {
                    AppointmentSettingsInfo shopInfo = mShopInfos.get(i);
                    for (TimeSlot appointmentCount : getAppointmentViewModel(shopInfo.shopId).getShopState().appointmentCounts) {
                        // Only the first intersecting count slot of each shop is added.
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

            // Publishes all lists at once, after every pass has finished.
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

            // Current time for the today marker.
            Calendar cal = Calendar.getInstance();
            mCurrentTime = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);

            mPrivateFlags |= PFLAG_DIRTY_VIEWS;
        }

        @Override
        int getFocusRowPosition(AppointmentDrawingView view) {
            return view.row;
        }

        /**
         * Schedulers leave the same touchable strip as appointments in group-stores rows.
         */
        @Override
        float getHeightToTouchableNewAppointment(int viewType, int row) {
            // Every view type, schedulers too, leaves the appointment's touchable strip.
            return super.getHeightToTouchableNewAppointment(AppointmentDrawingView.VIEW_TYPE_APPOINTMENT, row);
        }

        /**
         * One shop title per row with an optional appointment count badge, drawn in the header
         * column.
         */
        @Override
        void drawHeaderColumnInDay(Canvas canvas) {
            if (mCalendarDrawingStyle.mHasHeaderColumn == 0)
                return;

            // contentRow() equals the shop count, so indexing mShopInfos by row stays in range.
            int totalRows = contentRow();
            float curY = mContentRect.top - scrollTop;

            mCalendarDrawingStyle.mHeaderPaint.setTextAlign(Paint.Align.LEFT);
            mCalendarDrawingStyle.mHeaderPaint.setTextSize(mCalendarDrawingStyle.mHeaderColumnStyle.textSize);

            mTempRect.set(mHeaderColumnRect);
            int saveCount = canvas.save();
            canvas.clipRect(mTempRect);

            for (int dayIndex = 0; dayIndex < totalRows; dayIndex++) {
                AppointmentSettingsInfo shopInfo = mShopInfos.get(dayIndex);

                mTempRect.left = mHeaderColumnRect.left;
                mTempRect.top = curY + (dayIndex * mCellHeight);
                mTempRect.right = mHeaderColumnRect.right;
                mTempRect.bottom = mTempRect.top + mCellHeight;

                // Rows outside the header column are skipped.
                if (mTempRect.intersects(mHeaderColumnRect.left, mHeaderColumnRect.top,
                        mHeaderColumnRect.right, mHeaderColumnRect.bottom) == false)
                    continue;

                canvas.save();
                canvas.translate(mTempRect.left, mTempRect.top);
                mCalendarDrawingStyle.mHeaderPaint.setColor(mCalendarDrawingStyle.mHeaderColumnStyle.textColor);
                canvas.drawText(AppointmentSettingsInfo.getStoreTitle(shopInfo),
                        mCalendarDrawingStyle.mTextPadding,
                        mCalendarDrawingStyle.mTextPadding + mCalendarDrawingStyle.mHeaderColumnStyle.textHeight,
                        mCalendarDrawingStyle.mHeaderPaint);

                // Badges appear only while appointments are shown and the shop has a count.
                if (mCalendarViewSettings.showAppointments &&
                        mDrawingDayInfo.employeeApptCountStrings[dayIndex] != null &&
                        mDrawingDayInfo.employeeApptCountStrings[dayIndex].length() > 0) {
                    // The measured width is cached per row until the next rebuild.
                    if (mDrawingDayInfo.employeeApptCountWidths[dayIndex] == 0) {
                        mDrawingDayInfo.employeeApptCountWidths[dayIndex] = mCalendarDrawingStyle.mHeaderPaint.measureText(mDrawingDayInfo.employeeApptCountStrings[dayIndex]);
                    }

                    mTempRect.left = mCalendarDrawingStyle.mTextPadding;
                    mTempRect.top = (mCalendarDrawingStyle.mTextPadding * 2) + mCalendarDrawingStyle.mHeaderColumnStyle.textHeight;
                    mTempRect.bottom = mTempRect.top + mCalendarDrawingStyle.mHeaderColumnStyle.textHeight + (mCalendarDrawingStyle.mTextPadding * 2);

                    if (mDrawingDayInfo.employeeApptCountStrings[dayIndex].length() > 1) {
                        mTempRect.right = mTempRect.left + mDrawingDayInfo.employeeApptCountWidths[dayIndex] + (mCalendarDrawingStyle.mTextPadding * 2);
                    } else {
                        mTempRect.right = mTempRect.left + mTempRect.height();
                    }

                    // the count badge is only drawn when the cell is at least 48dp high
                    if (mCellHeight >= PixelUtil.toPixelFromDIP(48)) {
                        // Same 48dp gate, 164 scale and shift as the other header columns.
                        canvas.save();
                        float scale = Math.min(mCellHeight / 164f, 1);
                        canvas.scale(scale, scale);
                        if (scale < 1) {
                            canvas.translate(mCalendarDrawingStyle.mTextPadding * 2 * (1 - scale),  72 * (1 - scale));
                        }
                        mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(true);
                        mCalendarDrawingStyle.mBackgroundPaint.setColor(mDrawingDayInfo.employeeApptCountColor[dayIndex]);
                        if (mDrawingDayInfo.employeeApptCountStrings[dayIndex].length() > 1) {
                            canvas.drawRoundRect(mTempRect, mApptCountRoundedSize, mApptCountRoundedSize, mCalendarDrawingStyle.mBackgroundPaint);
                        } else {
                            canvas.drawCircle(mTempRect.centerX(), mTempRect.centerY(), mTempRect.width() / 2, mCalendarDrawingStyle.mBackgroundPaint);
                        }
                        mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(false);
                        mCalendarDrawingStyle.mHeaderPaint.setColor(Color.WHITE);
                        canvas.drawText(mDrawingDayInfo.employeeApptCountStrings[dayIndex],
                                mTempRect.left + (mTempRect.width() - mDrawingDayInfo.employeeApptCountWidths[dayIndex]) * 0.5f,
                                mTempRect.centerY() + mCalendarDrawingStyle.mHeaderColumnStyle.textHeight * 0.5f,
                                mCalendarDrawingStyle.mHeaderPaint);
                        canvas.restore();
                    }

                }

                canvas.restore();
            }
            canvas.restoreToCount(saveCount);
        }

        @Override
        void drawTotalApptInDay(Canvas canvas) {
            // Uses the base total badge, which reads mDrawingDayInfo.
            super.drawTotalApptInDay(canvas);
        }

        /**
         * One last-admission marker per shop row, from that shop's state.
         */
        @Override
        void drawLastApptTime(Canvas canvas) {
            canvas.save();
            canvas.clipRect(mContentRect.left - mHeaderRowMarginLeft, mContentRect.top,
                    mContentRect.right + mHeaderRowMarginRight, mContentRect.bottom);
            for (int rowIndex = 0; rowIndex < mShopInfos.size(); rowIndex++) {
                AppointmentSettingsInfo shopInfo = mShopInfos.get(rowIndex);
                AppointmentViewModel viewModel = getAppointmentViewModel(shopInfo.shopId);
                ShopState shopState = viewModel.getShopState();
                // An off shop, a missing time, or a time outside (open, close] draws nothing.
                if (shopState.isOff || shopState.lastApptTime == null ||
                        shopState.lastApptTime <= shopState.openTime || shopState.lastApptTime > shopState.closeTime)
                    continue;
                float baseY = mContentRect.top - scrollTop;

                // draw last appointment time icon
                mTempRect.left = getDrawX(getOffsetXFromTime(shopState.lastApptTime)) - (mLastApptTimeWidth / 2);
                // Bar centered on the time, spanning the shop's row.
                mTempRect.right = mTempRect.left + mLastApptTimeWidth;
                mTempRect.top = baseY + (rowIndex * mCellHeight);
                mTempRect.bottom = baseY + ((rowIndex + 1) * mCellHeight);

                if (mTempRect.intersects(mContentRect.left - mHeaderRowMarginLeft, mContentRect.top,
                        mContentRect.right + mHeaderRowMarginRight, mContentRect.bottom) == false)
                    continue;

                mCalendarDrawingStyle.mBackgroundPaint.setColor(mCalendarDrawingStyle.mLastApptTimeColor);
                buildAdmissionLinePath(mTempRect, 1, mAdmissionTimePath);
                canvas.drawPath(mAdmissionTimePath, mCalendarDrawingStyle.mBackgroundPaint);
            }
            canvas.restore();
        }

        /**
         * First-admission marker per shop row; the time must lie in [open, close).
         */
        @Override
        void drawFirstApptTime(Canvas canvas) {
            canvas.save();
            canvas.clipRect(mContentRect.left - mHeaderRowMarginLeft, mContentRect.top,
                    mContentRect.right + mHeaderRowMarginRight, mContentRect.bottom);
            for (int rowIndex = 0; rowIndex < mShopInfos.size(); rowIndex++) {
                AppointmentSettingsInfo shopInfo = mShopInfos.get(rowIndex);
                AppointmentViewModel viewModel = getAppointmentViewModel(shopInfo.shopId);
                ShopState shopState = viewModel.getShopState();
                if (shopState.isOff || shopState.firstApptTime == null ||
                        shopState.firstApptTime < shopState.openTime ||
                        shopState.firstApptTime >= shopState.closeTime)
                    continue;
                float baseY = mContentRect.top - scrollTop;

                // draw first appointment time icon
                mTempRect.left = getDrawX(getOffsetXFromTime(shopState.firstApptTime)) - (mLastApptTimeWidth / 2);
                mTempRect.right = mTempRect.left + mLastApptTimeWidth;
                mTempRect.top = baseY + (rowIndex * mCellHeight);
                mTempRect.bottom = baseY + ((rowIndex + 1) * mCellHeight);

                if (mTempRect.intersects(mContentRect.left - mHeaderRowMarginLeft, mContentRect.top,
                        mContentRect.right + mHeaderRowMarginRight, mContentRect.bottom) == false)
                    continue;

                mCalendarDrawingStyle.mBackgroundPaint.setColor(mCalendarDrawingStyle.mLastApptTimeColor);
                buildAdmissionLinePath(mTempRect, 0, mAdmissionTimePath);
                canvas.drawPath(mAdmissionTimePath, mCalendarDrawingStyle.mBackgroundPaint);
            }
            canvas.restore();
        }

        /**
         * Not-working views first, then full slots when the settings show them.
         */
        @Override
        void drawNotWorkingViews(Canvas canvas) {
            int saveCount = canvas.save();
            canvas.clipRect(mContentRect.left - mHeaderRowMarginLeft, mContentRect.top,
                    mContentRect.right + mHeaderRowMarginRight, mContentRect.bottom);

            drawAppointmentDrawingViews(canvas, mNotWorkingViews);

            if (mCalendarViewSettings.showFullSlot) {
                drawAppointmentDrawingViews(canvas, mFullSlotViews);
            }

            canvas.restoreToCount(saveCount);
        }

        @Override
        void drawContent(Canvas canvas) {
            int saveCount = canvas.save();
            canvas.clipRect(mContentRect.left - mHeaderRowMarginLeft, mContentRect.top,
                    mContentRect.right + mHeaderRowMarginRight, mContentRect.bottom);

            // Schedulers and appointments are each drawn only when enabled, schedulers underneath.
            if (mCalendarViewSettings.showSchedulers) {
                drawAppointmentDrawingViews(canvas, mSchedulerViews);
            }

            if (mCalendarViewSettings.showAppointments) {
                drawAppointmentDrawingViews(canvas, mAppointmentViews);
            }

            canvas.restoreToCount(saveCount);
        }

        /**
         * Uses the tapped shop's block for the slot width and floors to the slot under the finger;
         * the start is counted from the calendar-wide opening.
         */
        @Override
        AppointmentDrawingView createAppointmentDrawingView(MotionEvent e, boolean useSlot, int viewType) {
            float x = e.getX();
            float y = e.getY();
            if (x <= mHeaderColumnRect.right || y <= mHeaderRowRect.bottom ||
                    (x < mContentRect.left) || (x >= mContentRect.right)) {
                return null;
            }

            // The row is the shop, and its settings give the shop id for the new view.
            int row = getRowFromY(y);
            AppointmentSettingsInfo shopInfo = mShopInfos.get(row);
            AppointmentViewModel viewModel = getAppointmentViewModel(shopInfo.shopId, row);
            int slotsPerHour = 60 / viewModel.getTimeBlock();
            float slotWidth = mCellWidth / slotsPerHour;
            // Example: a cell of 120 with a block of 20 gives 40 px slots, so content x 95 is slot
            // 2 and the start is opening + 40.
            int slot = (int) (getOffsetX(x) / slotWidth);
            int startTime = shopState.openTime + slot * viewModel.getTimeBlock();
            int endTime = -1;
            if (useSlot) {
                endTime = startTime + viewModel.getTimeBlock();
            }
            // The employee is null, so the model suggests times for the shop as a whole.
            return createAppointmentDrawingView(shopInfo.shopId, viewType, startTime, endTime, null, row);
        }

        /**
         * Only the categories currently shown can be grabbed; otherwise a one-block appointment is
         * created and dragged.
         */
        @Override
        boolean handleOnLongPress(MotionEvent e) {
            AppointmentDrawingView view = null;
            if (mCalendarViewSettings.showAppointments) {
                view = findAppointmentDrawingViewByXY(e.getX(), e.getY(), 1);
            }

            if (view == null && mCalendarViewSettings.showSchedulers) {
                view = findAppointmentDrawingViewByXY(e.getX(), e.getY(), 4);
            }

            if (view != null) {
                mDraggableView.attachView(view, e, DraggableView.DRAG_TYPE_NONE);
                mTimeIndicatorsView.set(view.viewType, view.startTime, view.endTime, view.row);
                return true;
            }
            // Reached when nothing visible was hit.
            view = createAppointmentDrawingView(e, true, AppointmentDrawingView.VIEW_TYPE_APPOINTMENT);
            if (view != null) {
                mDraggableView.attachView(view, e, DraggableView.DRAG_TYPE_NONE);
                mTimeIndicatorsView.set(view.viewType, view.startTime, view.endTime, view.row);
                return true;
            }
            return false;
        }

        @Override
        boolean handleOnSingleTapUp(MotionEvent e) {
            AppointmentDrawingView view = null;
            if (mCalendarViewSettings.showAppointments) {
                view = findAppointmentDrawingViewByXY(e.getX(), e.getY(), 1);
            }

            if (view == null && mCalendarViewSettings.showSchedulers) {
                view = findAppointmentDrawingViewByXY(e.getX(), e.getY(), 4);
            }

            // A hit is selected; otherwise a tap builds a view without an end time.
            if (view != null) {
                mCallback.onSelect(view);
                return true;
            }
            view = createAppointmentDrawingView(e, false, AppointmentDrawingView.VIEW_TYPE_APPOINTMENT);
            if (view != null) {
                mCallback.onCreate(view, false);
                return true;
            }

            float x = e.getX();
            float y = e.getY();
            // A tap beside a shop row in the header column reports that shop.
            if (x < mHeaderColumnRect.right && y > mContentRect.top && y < mContentRect.bottom) {
                int row = getRowFromY(y);
                mCallback.onPressStore(mShopInfos.get(row));
                return true;
            }
            return false;
        }

        @Override
        String name() {
            return "groupStores";
        }
    }

    /**
     * Layout strategy shared by all modes. The base version lays out one row per employee for a
     * single day, and subclasses replace the row meaning, cell counts, view building, drawing and
     * gestures.
     */
    abstract class CalendarViewMode {
        /**
         * Set only on the mode being replaced, so the mode-switch animation can read its last
         * viewport and shopState.
         */
        RectF curViewport;

        /**
         * Axis switches for gestures; a disabled axis gets a zero distance before the base handles
         * it.
         */
        boolean scrollHorizontalEnabled = true;
        boolean scrollVerticalEnabled = true;
        boolean scaleHorizontalEnabled = true;
        boolean scaleVerticalEnabled = true;
        ShopState curShopState;

        /**
         * Lays out the content, header-row and header-column rects from the view size and margins,
         * then recomputes positions; the argument serves only as the tag passed to
         * computePositions.
         */
        void init(String size) {
            float w = mViewRect.width();
            float h = mViewRect.height();
            // Content starts after the header column plus the left margin, below the header row,
            // and ends the right margin short of the view width.
            mContentRect.set((int) (mCalendarDrawingStyle.mHeaderColumnStyle.width + mHeaderRowMarginLeft),
                    (int) mCalendarDrawingStyle.mHeaderRowStyle.height,
                    Math.round(w - mHeaderRowMarginRight), (int) h);
            mHeaderRowRect.set((int) mCalendarDrawingStyle.mHeaderColumnStyle.width, 0, (int) w, mContentRect.top);
            mHeaderColumnRect.set(0, mContentRect.top, (int) mCalendarDrawingStyle.mHeaderColumnStyle.width, mContentRect.bottom);
            mPrivateFlags |= PFLAG_DIRTY_LAYOUT;
            computePositions(size);
        }

        void computeAppointmentAndScheduler() {
            // Overlap layout is clipped to the calendar's opening and closing.
            int[] openCloseTimes = {shopState.openTime, shopState.closeTime};
            SparseArray<ArrayList<AppointmentDrawingViewGroup>> viewGroupsOfRow;
            int row;

            // Appointment views leave a touchable area at the bottom of each row
            for (int i = 0; i < mDrawingDayInfo.mAppointmentViewsGroupsByRows.size(); i++) {
                // Each entry is one row's list of overlap groups, keyed by row.
                viewGroupsOfRow = mDrawingDayInfo.mAppointmentViewsGroupsByRows.valueAt(i);
                for (int j = 0; j < viewGroupsOfRow.size(); j++) {
                    row = mDrawingDayInfo.mAppointmentViewsGroupsByRows.keyAt(i);
                    // A row's groups fill from its top to its bottom minus the touchable strip,
                    // which keeps room to press for a new appointment.
                    mCalendarViewMode.computeOverlappedViewRect(viewGroupsOfRow.valueAt(j),
                            row * mCellHeight,
                            (row + 1) * mCellHeight - mCalendarViewMode.getHeightToTouchableNewAppointment(AppointmentDrawingView.VIEW_TYPE_APPOINTMENT, row),
                            mTempRect, openCloseTimes);
                }
            }

            // Schedulers use their own strip height, which is 0 in the base mode.
            for (int i = 0; i < mDrawingDayInfo.mSchedulerViewsGroupsByRows.size(); i++) {
                viewGroupsOfRow = mDrawingDayInfo.mSchedulerViewsGroupsByRows.valueAt(i);
                for (int j = 0; j < viewGroupsOfRow.size(); j++) {
                    row = mDrawingDayInfo.mSchedulerViewsGroupsByRows.keyAt(i);
                    mCalendarViewMode.computeOverlappedViewRect(viewGroupsOfRow.valueAt(j),
                            row * mCellHeight,
                            (row + 1) * mCellHeight - mCalendarViewMode.getHeightToTouchableNewAppointment(AppointmentDrawingView.VIEW_TYPE_SCHEDULER, row),
                            mTempRect, openCloseTimes);
                }
            }
        }

        /**
         * Builds one row per employee for props.date: appointments and schedulers grouped for
         * overlap per employee, not-working views with padding outside shop hours, full-slot views
         * and, in time-bar mode, shop-wide default not-working views.
         */
        void createDrawingViews() {
            AppointmentViewModel appointmentViewModel = getAppointmentViewModel();

            // The employee list becomes the row list read by the header column and by hit tests.
            mEmployeeInfos = appointmentViewModel.getEmployeeInfos();

            DrawingDayInfo drawingDayInfo = new DrawingDayInfo();
            drawingDayInfo.yyyymmdd = props.date;
            drawingDayInfo.dayIndex = 0;
            drawingDayInfo.employeeApptCountStrings = new String[mEmployeeInfos.size()];
            drawingDayInfo.employeeApptCountWidths = new float[mEmployeeInfos.size()];
            drawingDayInfo.employeeApptCountColor = new int[mEmployeeInfos.size()];
            // Fullness comes straight from the shop state here, not from the rows.
            drawingDayInfo.isDayFull = appointmentViewModel.getShopState().isFull;

            String currentYMD = Util.getYMD(Calendar.getInstance());
            int resultComparing = drawingDayInfo.yyyymmdd.compareTo(currentYMD);
            if (resultComparing == 0) {
                drawingDayInfo.isToday = true;
            } else if (resultComparing < 0) {
                drawingDayInfo.isPastDay = true;
            }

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
            int totalApptCount = 0;
            for (int r = 0; r < mEmployeeInfos.size(); r++) {
                employeeInfo = mEmployeeInfos.get(r);
                // Parses the employee color each rebuild for the header color strip.
                employeeInfo.colorInt = Color.parseColor(employeeInfo.color);

                appointmentInfos = appointmentViewModel.getAppointmentsByEmployee(employeeInfo.id);
                // Employees without appointments get no badge but keep their row.
                if (appointmentInfos == null || appointmentInfos.size() <= 0) {
                    drawingDayInfo.employeeApptCountStrings[r] = null;
                    drawingDayInfo.employeeApptCountWidths[r] = 0f;
                    continue;
                }

                ArrayList<AppointmentDrawingView> apptViews = new ArrayList<>();
                for (AppointmentInfo appointmentInfo : appointmentInfos) {
                    AppointmentDrawingView appointmentDrawingView = new AppointmentDrawingView.Builder(getContext())
                            .setViewType(AppointmentDrawingView.VIEW_TYPE_APPOINTMENT)
                            .setStartTime(Util.getMinutes(appointmentInfo.fromTime))
                            .setEndTime(Util.getMinutes(appointmentInfo.toTime))
                            .setData(appointmentInfo)
                            .setScheduleDate(props.date)
                            .setShopId(appointmentInfo.shopId)
                            .create();
                    // The row is the employee's index, so views line up with header labels.
                    appointmentDrawingView.row = r;
                    apptViews.add(appointmentDrawingView);
                }
                // Overlap groups are stored under the employee's row.
                if (apptViews.size() > 0) {
                    drawingDayInfo.setAppointmentViewGroups(r,
                            AppointmentDrawingViewGroup.arrangeOverlappedAppointmentViews(apptViews));
                    theAppointmentViews.addAll(apptViews);
                }

                drawingDayInfo.employeeApptCountStrings[r] = String.valueOf(apptViews.size());
                drawingDayInfo.employeeApptCountWidths[r] = 0f;

                // Badge color follows that employee's state, not the shop's.
                drawingDayInfo.employeeApptCountColor[r] = appointmentViewModel.getEmployeeState(employeeInfo.id).isFull ? mCalendarDrawingStyle.mApptCountFullColor : mCalendarDrawingStyle.mApptCountNormalColor;

                totalApptCount += apptViews.size();
            }

            // Sum over employees for the total badge.
            drawingDayInfo.totalApptCountString = props.res.strings.get("appt_dayview_total") + totalApptCount;
            drawingDayInfo.totalApptCountWidth = 0f;
            appointmentViews.addAll(theAppointmentViews);

            // Calc scheduler view groups
            ArrayList<AppointmentDrawingView> theSchedulerViews = new ArrayList<>();
            ArrayList<EmployeeSchedulerInfo> schedulerInfos;
            for (int r = 0; r < mEmployeeInfos.size(); r++) {
                employeeInfo = mEmployeeInfos.get(r);
                schedulerInfos = appointmentViewModel.getSchedulersByEmployee(employeeInfo.id);
                // Employees without schedulers add nothing.
                if (schedulerInfos == null || schedulerInfos.size() <= 0) {
                    continue;
                }

                ArrayList<AppointmentDrawingView> drawingViews = new ArrayList<>();
                for (EmployeeSchedulerInfo schedulerInfo : schedulerInfos) {
                    AppointmentDrawingView appointmentDrawingView = new AppointmentDrawingView.Builder(getContext())
                            .setViewType(AppointmentDrawingView.VIEW_TYPE_SCHEDULER)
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
                // Not-working times per employee.
                notWorkingStates = appointmentViewModel.getNotWorkingTimes(employeeInfo.id);
                if (notWorkingStates != null && notWorkingStates.size() > 0) {
                    drawingViews = new ArrayList<>();
                    for (TimeSlot timeSlot : notWorkingStates) {
                        AppointmentDrawingView appointmentDrawingView = new AppointmentDrawingView.Builder(getContext())
                                .setViewType(AppointmentDrawingView.VIEW_TYPE_NOT_WORKING)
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

                // When the calendar starts earlier than business hours, the gap is shaded per
                // employee: calendar 480 and shop 540 give a not-working block from 480 to 540.
                shopOpenTime = Util.getMinutes(shopState.info.fromTime);
                if (shopOpenTime > shopState.openTime) {
                    AppointmentDrawingView appointmentDrawingView = new AppointmentDrawingView.Builder(getContext())
                            .setViewType(AppointmentDrawingView.VIEW_TYPE_NOT_WORKING)
                            .setStartTime(shopState.openTime)
                            .setEndTime(shopOpenTime)
                            .setData(employeeInfo)
                            .setScheduleDate(props.date)
                            .setShopId(employeeInfo.shopId)
                            .create();
                    appointmentDrawingView.row = r;
                    theNotWorkingViews.add(appointmentDrawingView);
                }
                // A shop closing before the calendar end shades the gap in each employee row.
                shopCloseTime = Util.getMinutes(shopState.info.toTime);
                if (shopCloseTime < shopState.closeTime) {
                    AppointmentDrawingView appointmentDrawingView = new AppointmentDrawingView.Builder(getContext())
                            .setViewType(AppointmentDrawingView.VIEW_TYPE_NOT_WORKING)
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
                // Stored per employee even when the model returns null.
                notAcceptedTimesByEmployee.put(employeeInfo.id, notAcceptedTimeSlots);

                // Full-slot blocks of the employee's row
                ArrayList<TimeSlot> fullSlotTimes = appointmentViewModel.getFullSlotTimesForDisplaying(employeeInfo.id);
                // Full-slot times for the employee's row, stored and turned into views.
                fullSlotTimesByEmployee.put(employeeInfo.id, fullSlotTimes);
                for (TimeSlot timeSlot : fullSlotTimes) {
                    AppointmentDrawingView appointmentDrawingView = new AppointmentDrawingView.Builder(getContext())
                            .setViewType(AppointmentDrawingView.VIEW_TYPE_FULL_SLOT)
                            .setStartTime(timeSlot.fromMinute)
                            .setEndTime(timeSlot.toMinute)
                            .setData(employeeInfo)
                            .setScheduleDate(props.date)
                            .setShopId(employeeInfo.shopId)
                            .create();
                    appointmentDrawingView.row = r;
                    fullSlotViews.add(appointmentDrawingView);
                }
            }

            ArrayList<AppointmentDrawingView> theDrawingViews;
            ArrayList<TimeSlot> theTimeSlots;

            // Calc for the default employee row
            ArrayList<AppointmentDrawingView> theDefaultNotWorkingViews = new ArrayList<>();
            ArrayList<AppointmentDrawingView> theDefaultFullSlotViews = new ArrayList<>();
            // Default not-working views are built only when this mode is the time bar, since only
            // it draws them.
            if (DayCalendarView.this.mCalendarViewMode instanceof TimeBarViewMode) {
                theTimeSlots = appointmentViewModel.getNotWorkingTimes(null);
                if (theTimeSlots != null && theTimeSlots.size() > 0) {
                    theDrawingViews = new ArrayList<>();
                    for (TimeSlot timeSlot : theTimeSlots) {
                        AppointmentDrawingView appointmentDrawingView = new AppointmentDrawingView.Builder(getContext())
                                .setViewType(AppointmentDrawingView.VIEW_TYPE_NOT_WORKING)
                                .setStartTime(timeSlot.fromMinute)
                                .setEndTime(timeSlot.toMinute)
                                .setScheduleDate(props.date)
                                .setShopId(props.displayingShopId)
                                .create();
                        // Drawn in the single time-bar row.
                        appointmentDrawingView.row = 0;
                        theDrawingViews.add(appointmentDrawingView);
                    }
                    if (theDrawingViews.size() > 0) {
                        theDefaultNotWorkingViews.addAll(theDrawingViews);
                    }
                }
            }

            // All lists are published together after building.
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
            // Busy counts come ready-made from the calendar's shopState.
            mBusyStates.addAll(DayCalendarView.this.shopState.busyStates);

            Calendar calendar = Calendar.getInstance();
            mCurrentTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

            mPrivateFlags |= PFLAG_DIRTY_VIEWS;

            // Recreates the floating view from the model's selected times, or clears it when
            // either time is empty.
            mFloatingView.createFromProps(
                    appointmentViewModel.getSelectedFromTime(),
                    appointmentViewModel.getSelectedToTime());
        }

        /**
         * Takes the calendar range from the view model; columns are whole hours plus the header
         * column, and rows are employees plus the header row.
         */
        void computeCellSize() {
            ShopState oldShopState = shopState;
            ShopState newShopState = getAppointmentViewModel().getShopStateForCalendar();
            shopState = newShopState;

            int columnCount = newShopState.closeTime / 60 - newShopState.openTime / 60 + mCalendarDrawingStyle.mHasHeaderColumn;
            int rowCount = newShopState.employeeSize + mCalendarDrawingStyle.mHasHeaderRow;
            int timeBlock = newShopState.timeBlock;

            // Cell sizes are recomputed only when counts, block or range changed.
            if (mColumnCount != columnCount
                    || mRowCount != rowCount
                    || mTimeBlock != timeBlock
                    || (oldShopState != null
                            && (oldShopState.openTime != newShopState.openTime || oldShopState.closeTime != newShopState.closeTime))) {
                mColumnCount = columnCount;
                mRowCount = rowCount;
                mTimeBlock = timeBlock;

                mPrivateFlags |= PFLAG_DIRTY_CELL_SIZE;
            }
        }

        /**
         * Places a view on its row band, from its start to its end time.
         */
        void computeViewRect(final AppointmentDrawingView appointmentDrawingView) {
            appointmentDrawingView.bounds.left = DayCalendarView.this.getOffsetXFromTime(appointmentDrawingView.startTime);
            appointmentDrawingView.bounds.right = DayCalendarView.this.getOffsetXFromTime(appointmentDrawingView.endTime);

            appointmentDrawingView.bounds.top = appointmentDrawingView.row * mCellHeight;
            appointmentDrawingView.bounds.bottom = (appointmentDrawingView.row + 1) * mCellHeight;
        }

        /**
         * Forwards to the shared overlap layout with the row's vertical limits and the open and
         * close times.
         */
        void computeOverlappedViewRect(final ArrayList<AppointmentDrawingViewGroup> viewGroups,
                                       final float top, final float bottom, final RectF tempRect,
                                       final int[] openCloseTimes) {
            AppointmentDrawingViewGroup.computeOverlappedViewRect(viewGroups, top, bottom, tempRect, openCloseTimes);
        }

        /**
         * Height of the strip kept free at a row's bottom, so a press there can start a new
         * appointment. Schedulers keep none. Examples: 160dp gives min(36dp, 40dp) = 36dp, 100dp
         * gives 1/6 ≈ 16.7dp, 60dp gives 7.5dp, and under 48dp gives 0.
         */
        float getHeightToTouchableNewAppointment(int viewType, final int row) {
            // Scheduler views leave no touchable area for a new appointment
            if (viewType == AppointmentDrawingView.VIEW_TYPE_SCHEDULER) {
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
            } else if (mCellHeight > mCalendarDrawingStyle.mMinimumCellHeightToPreview) {

            }
            return 0f;
        }

        /**
         * The base mode has one day, whatever the row.
         */
        DrawingDayInfo getDrawingDayInfo(int row) {
            return mDrawingDayInfo;
        }

        /**
         * The selected model for the single displayed day and shop.
         */
        AppointmentViewModel getAppointmentViewModel() {
            return props.getAppointmentViewModel();
        }

        AppointmentViewModel getAppointmentViewModel(int row) {
            return props.getAppointmentViewModel(row);
        }

        /**
         * The base version ignores its second argument; weekly overrides it to use the day.
         */
        AppointmentViewModel getAppointmentViewModel(int row, int column) {
            return props.getAppointmentViewModel(row);
        }

        /**
         * Not-working views, then full slots when enabled, clipped to the content plus margins.
         */
        void drawNotWorkingViews(Canvas canvas) {
            canvas.save();
            canvas.clipRect(
                    mContentRect.left - mHeaderRowMarginLeft,
                    mContentRect.top,
                    mContentRect.right + mHeaderRowMarginRight,
                    mContentRect.bottom);
            DayCalendarView.this.drawAppointmentDrawingViews(canvas, mNotWorkingViews);
            if (mCalendarViewSettings.showFullSlot) {
                DayCalendarView.this.drawAppointmentDrawingViews(canvas, mFullSlotViews);
            }
            canvas.restore();
        }

        /**
         * Employee rows: a color strip as wide as the padding, the full name, and an optional
         * count badge.
         */
        void drawHeaderColumnInDay(Canvas canvas) {
            if (mCalendarDrawingStyle.mHasHeaderColumn == 0) {
                return;
            }

            int contentViewCount = contentRow();
            float baseTextY = mContentRect.top - scrollTop;
            mCalendarDrawingStyle.mHeaderPaint.setTextAlign(Paint.Align.LEFT);
            mCalendarDrawingStyle.mHeaderPaint.setTextSize(mCalendarDrawingStyle.mHeaderColumnStyle.textSize);
            mTempRect.set(mHeaderColumnRect);
            int saveCount = canvas.save();
            canvas.clipRect(mTempRect);
            // Row i is employee i, matching the rows of the built views.
            for (int i = 0; i < contentViewCount; i++) {
                EmployeeInfo item = mEmployeeInfos.get(i);
                mTempRect.left = mHeaderColumnRect.left;
                mTempRect.top = baseTextY + i * mCellHeight;
                mTempRect.right = mHeaderColumnRect.right;
                mTempRect.bottom = mTempRect.top + mCellHeight;
                if (mTempRect.intersects(mHeaderColumnRect.left, mHeaderColumnRect.top, mHeaderColumnRect.right, mHeaderColumnRect.bottom)) {
                    canvas.save();
                    canvas.translate(mTempRect.left, mTempRect.top);
                    mCalendarDrawingStyle.mBackgroundPaint.setColor(item.colorInt);
                    canvas.drawRect(0, 0, mCalendarDrawingStyle.mTextPadding, mTempRect.height(), mCalendarDrawingStyle.mBackgroundPaint);
                    mCalendarDrawingStyle.mHeaderPaint.setColor(mCalendarDrawingStyle.mHeaderColumnStyle.textColor);
                    canvas.drawText(item.fullName, mCalendarDrawingStyle.mTextPadding * 2, mCalendarDrawingStyle.mTextPadding * 2 + mCalendarDrawingStyle.mHeaderColumnStyle.textHeight,
                            mCalendarDrawingStyle.mHeaderPaint);

                    // Only employees with appointments have a count.
                    if (mDrawingDayInfo.employeeApptCountStrings[i] != null && mDrawingDayInfo.employeeApptCountStrings[i].length() > 0) {
                        if (mDrawingDayInfo.employeeApptCountWidths[i] == 0) {
                            mDrawingDayInfo.employeeApptCountWidths[i] = mCalendarDrawingStyle.mHeaderPaint.measureText(mDrawingDayInfo.employeeApptCountStrings[i]);
                        }

                        // Badge below the name, indented past the color strip.
                        mTempRect.left = mCalendarDrawingStyle.mTextPadding * 2;
                        mTempRect.top = mCalendarDrawingStyle.mTextPadding * 3 + mCalendarDrawingStyle.mHeaderColumnStyle.textHeight;
                        mTempRect.bottom = mTempRect.top + mCalendarDrawingStyle.mHeaderColumnStyle.textHeight + mCalendarDrawingStyle.mTextPadding * 2;

                        if (mDrawingDayInfo.employeeApptCountStrings[i].length() > 1) {
                            mTempRect.right = mTempRect.left + mDrawingDayInfo.employeeApptCountWidths[i] + mCalendarDrawingStyle.mTextPadding * 2;
                        } else {
                            mTempRect.right = mTempRect.left + mTempRect.height();
                        }

                        // Same 48dp gate and 164 scale as the other modes.
                        if (mCellHeight >= PixelUtil.toPixelFromDIP(48)) {
                            int saveCount2 = canvas.save();
                            float scale = Math.min((mCellHeight / 164f), 1);
                            canvas.scale(scale, scale);

                            if (scale < 1) {
                                float scaleX = mCalendarDrawingStyle.mTextPadding * 2 * (1 - scale);
                                float scaleY = 72 * (1 - scale);
                                canvas.translate(scaleX, scaleY);
                            }

                            mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(true);
                            mCalendarDrawingStyle.mBackgroundPaint.setColor(mDrawingDayInfo.employeeApptCountColor[i]);

                            if (mDrawingDayInfo.employeeApptCountStrings[i].length() > 1) {
                                canvas.drawRoundRect(mTempRect, mApptCountRoundedSize, mApptCountRoundedSize, mCalendarDrawingStyle.mBackgroundPaint);
                            } else {
                                canvas.drawCircle(mTempRect.centerX(), mTempRect.centerY(), mTempRect.width() / 2, mCalendarDrawingStyle.mBackgroundPaint);
                            }

                            mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(false);
                            // -1 is the int value of opaque white.
                            mCalendarDrawingStyle.mHeaderPaint.setColor(-1);
                            canvas.drawText(mDrawingDayInfo.employeeApptCountStrings[i], mTempRect.left + (mTempRect.width() - mDrawingDayInfo.employeeApptCountWidths[i]) * 0.5F,
                                    mTempRect.centerY() + mCalendarDrawingStyle.mHeaderColumnStyle.textHeight * 0.5F, mCalendarDrawingStyle.mHeaderPaint);

                            canvas.restoreToCount(saveCount2);
                        }
                    }
                    canvas.restore();
                }
            }
            canvas.restoreToCount(saveCount);
        }

        /**
         * Draws the total badge centered in the header column area, in the full color when the day
         * is full.
         */
        void drawTotalApptInDay(Canvas canvas) {
            if (TextUtils.isEmpty(mDrawingDayInfo.totalApptCountString)) {
                return;
            }

            mCalendarDrawingStyle.mHeaderPaint.setTextSize(mCalendarDrawingStyle.mHeaderColumnStyle.textSize);

            // Measured once per rebuild and cached.
            if (mDrawingDayInfo.totalApptCountWidth == 0) {
                mDrawingDayInfo.totalApptCountWidth = mCalendarDrawingStyle.mHeaderPaint.measureText(mDrawingDayInfo.totalApptCountString);
            }

            mTempRect.left = mHeaderColumnRect.left + mCalendarDrawingStyle.mTextPadding;
            // Vertically centers a 48dp badge in the header row.
            mTempRect.top = (mHeaderRowRect.height() - PixelUtil.toPixelFromDIP(48)) / 2;
            mTempRect.right = mTempRect.left + mHeaderColumnRect.width() - PixelUtil.toPixelFromDIP(24);
            mTempRect.bottom = mTempRect.top + PixelUtil.toPixelFromDIP(48);

            mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(true);
            mCalendarDrawingStyle.mBackgroundPaint.setColor(mDrawingDayInfo.isDayFull ? mCalendarDrawingStyle.mApptCountFullColor : mCalendarDrawingStyle.mApptCountNormalColor);
            canvas.drawRoundRect(mTempRect, mApptCountRoundedSize, mApptCountRoundedSize, mCalendarDrawingStyle.mBackgroundPaint);

            mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(false);
            mCalendarDrawingStyle.mHeaderPaint.setColor(-1);
            canvas.drawText(mDrawingDayInfo.totalApptCountString, mTempRect.left + mCalendarDrawingStyle.mTextPadding, mTempRect.centerY() + mCalendarDrawingStyle.mHeaderColumnStyle.textHeight * 0.5F,
                    mCalendarDrawingStyle.mHeaderPaint);
        }

        /**
         * Builds a bar with a small flag at its top. Mode 1 points the flag right, 6dp past the
         * bar and 7dp down; any other mode mirrors it to the left. A null path gets a new one;
         * otherwise it is reset and reused.
         */
        Path buildAdmissionLinePath(RectF rect, int mode, Path path) {
            if (path == null) {
                path = new Path();
            } else {
                path.reset();
            }

            if (mode == 1) {
                path.moveTo(rect.left, rect.top);
                path.lineTo(rect.right + PixelUtil.toPixelFromDIP(6), rect.top);
                path.lineTo(rect.right, rect.top + PixelUtil.toPixelFromDIP(7));
                path.lineTo(rect.right, rect.bottom);
                path.lineTo(rect.left, rect.bottom);
                path.close();
            } else {
                path.moveTo(rect.right, rect.top);
                path.lineTo(rect.left - PixelUtil.toPixelFromDIP(6), rect.top);
                path.lineTo(rect.left, rect.top + PixelUtil.toPixelFromDIP(7));
                path.lineTo(rect.left, rect.bottom);
                path.lineTo(rect.right, rect.bottom);
                path.close();
            }
            return path;
        }

        /**
         * Draws one full-height last-admission marker at the calendar-wide lastApptTime when it
         * lies in (open, close] and is on screen.
         */
        void drawLastApptTime(Canvas canvas) {
            if (shopState.lastApptTime != null && shopState.lastApptTime > shopState.openTime && shopState.lastApptTime <= shopState.closeTime) {
                float drawX = getDrawX(getOffsetXFromTime(shopState.lastApptTime)) - mLastApptTimeWidth / 2;
                // Skips markers outside the content plus the margins.
                if (!(drawX < mContentRect.left - mHeaderRowMarginLeft || drawX > mContentRect.right + mHeaderRowMarginRight)) {
                    mCalendarDrawingStyle.mBackgroundPaint.setColor(mCalendarDrawingStyle.mLastApptTimeColor);

                    //draw last apt time
                    mTempRect.set(drawX, mContentRect.top, drawX + mLastApptTimeWidth, mContentRect.bottom);
                    // Mode 1 points the flag right, after the last admission.
                    buildAdmissionLinePath(mTempRect, 1, mAdmissionTimePath);
                    int saveCount = canvas.save();
                    canvas.clipRect(mContentRect.left - mHeaderRowMarginLeft, mContentRect.top, mContentRect.right + mHeaderRowMarginRight, mContentRect.bottom);
                    canvas.drawPath(mAdmissionTimePath, mCalendarDrawingStyle.mBackgroundPaint);
                    canvas.restoreToCount(saveCount);
                }
            }
        }

        /**
         * Draws one full-height first-admission marker when firstApptTime lies in [open, close).
         */
        void drawFirstApptTime(Canvas canvas) {
            if (shopState.firstApptTime != null && shopState.firstApptTime >= shopState.openTime && shopState.firstApptTime < shopState.closeTime) {
                float drawX = getDrawX(getOffsetXFromTime(shopState.firstApptTime)) - mLastApptTimeWidth / 2;
                // Allows one extra bar width on the left so a marker at opening time is still
                // drawn.
                if (!(drawX < mContentRect.left - mHeaderRowMarginLeft - mLastApptTimeWidth || drawX > mContentRect.right + mHeaderRowMarginRight)) {
                    mCalendarDrawingStyle.mBackgroundPaint.setColor(mCalendarDrawingStyle.mLastApptTimeColor);

                    //draw first apt time
                    mTempRect.set(drawX, mContentRect.top, drawX + mLastApptTimeWidth, mContentRect.bottom);
                    buildAdmissionLinePath(mTempRect, 0, mAdmissionTimePath);
                    int saveCount = canvas.save();
                    canvas.clipRect(mContentRect.left - mHeaderRowMarginLeft, mContentRect.top, mContentRect.right + mHeaderRowMarginRight, mContentRect.bottom);
                    canvas.drawPath(mAdmissionTimePath, mCalendarDrawingStyle.mBackgroundPaint);
                    canvas.restoreToCount(saveCount);
                }
            }
        }

        /**
         * Schedulers are drawn first, so appointments paint over them.
         */
        void drawContent(Canvas canvas) {
            int saveCount = canvas.save();
            canvas.clipRect(mContentRect.left - mHeaderRowMarginLeft, mContentRect.top, mContentRect.right + mHeaderRowMarginRight, mContentRect.bottom);
            drawAppointmentDrawingViews(canvas, mSchedulerViews);
            drawAppointmentDrawingViews(canvas, mAppointmentViews);
            canvas.restoreToCount(saveCount);
        }

        /**
         * Draws the shared current-time path when the day is today and the time lies within open
         * and close.
         */
        void drawTodaySeekbar(Canvas canvas) {
            if (mDrawingDayInfo.isToday && mCurrentTime >= shopState.openTime && mCurrentTime <= shopState.closeTime) {
                float x = mContentRect.left - scrollLeft + getOffsetXFromTime(mCurrentTime);
                if (!(x < mHeaderRowRect.left || x >= mViewRect.right)) {
                    mCalendarDrawingStyle.mBackgroundPaint.setColor(mCalendarDrawingStyle.mTodaySeekbarColor);
                    mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(true);
                    int saveCount = canvas.save();
                    // Puts the path's y = 0 at 36dp plus 6 px below the view top; its head sits
                    // above that point and its stem runs down.
                    canvas.translate(x, PixelUtil.toPixelFromDIP(36) + 6);
                    canvas.drawPath(mCurrentTimePath, mCalendarDrawingStyle.mBackgroundPaint);
                    canvas.restoreToCount(saveCount);
                    mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(false);
                }
            }
        }

        /**
         * Routes a drop to the new-view or the existing-view handler; without an overlay the drag
         * just ends.
         */
        boolean onTouchUp(MotionEvent e) {
            if (mDraggableView.overlayView != null) {
                if (mDraggableView.overlayView.isNew) {
                    return onTouchUpNewView(e);
                } else {
                    return onTouchUpSelectedView(e);
                }
            }
            mDraggableView.setState(DraggableView.STATE_END);
            return true;
        }

        abstract String name();


        /**
         * Validates the overlay's snapped range through the model. On success the overlay animates
         * to the validated slot, the drag ends, and onCreate reports the new view; otherwise it
         * animates back to where it started.
         */
        boolean onTouchUpNewView(MotionEvent event) {
            int shopId = mDraggableView.overlayView.getShopId();

            // The drop row is the row under the overlay's center.
            int row = getRowFromY(mDraggableView.overlayView.bounds.centerY());
            AppointmentViewModel appointmentViewModel = getAppointmentViewModel(shopId, row);
            // Both edges snap to the nearest block of the row's shop.
            int startTime = getTimeFromX(mDraggableView.overlayView.bounds.left,
                    getShopTimeBlock(shopId, row));
            int endTime = getTimeFromX(mDraggableView.overlayView.bounds.right,
                    getShopTimeBlock(shopId, row));
            // An employee is set only in daily mode, from the drop row.
            String employeeId = !TextUtils.equals(mCalendarViewMode.name(), "daily") ? null
                    : mEmployeeInfos.get(row).id;

            TimeSlot timeSlot = appointmentViewModel.getValidTimesFromChanges(
                    mDraggableView.view.data, startTime, endTime, employeeId, true);

            // The view adopts the validated times before animating.
            if (timeSlot != null) {
                mDraggableView.view.startTime = timeSlot.fromMinute;
                mDraggableView.view.endTime = timeSlot.toMinute;

                // Target rect in draw coordinates, matching the overlay's bounds.
                final RectF toBounds = new RectF();
                toBounds.left = getDrawX(getOffsetXFromTime(timeSlot.fromMinute));
                toBounds.right = getDrawX(getOffsetXFromTime(timeSlot.toMinute));
                toBounds.top = getDrawY(row * mCellHeight);
                toBounds.bottom = getDrawY((row + 1) * mCellHeight);
                mDraggableView.animateViewBounds(mDraggableView.overlayView.bounds, toBounds, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view is read before setState(STATE_END), so the callback receives
                        // the view that was dragged, whatever the state change does to the field.
                        final AppointmentDrawingView createdView = mDraggableView.view;
                        mDraggableView.setState(DraggableView.STATE_END);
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

        /**
         * Validates a moved or resized existing view. In daily mode the drop row can change the
         * employee; other modes keep the overlay's row and the view's employee.
         */
        boolean onTouchUpSelectedView(MotionEvent event) {

            boolean isDaily =
                    TextUtils.equals(mCalendarViewMode.name(), "daily");

            // Pick up valid position and time
            int shopId = mDraggableView.view.getShopId();
            int row = isDaily ?
                    getRowFromY(mDraggableView.overlayView.bounds.centerY()) :
                    mDraggableView.overlayView.row;
            // The model and shop state of the drop row decide the closing limit.
            AppointmentViewModel appointmentViewModel = getAppointmentViewModel(shopId, row);
            ShopState shopState = appointmentViewModel.getShopState();
            int shopTimeBlock = getShopTimeBlock(shopId, row);
            int startTime = getTimeFromX(mDraggableView.overlayView.bounds.left, shopTimeBlock);
            int endTime;
            String employeeId = !isDaily ?
                    mDraggableView.view.getEmployeeId() :
                    mEmployeeInfos.get(row).id;
            TimeSlot timeSlot;
            // Resizing snaps the right edge and caps it at the shop's closing.
            if (mDraggableView.dragType == DraggableView.DRAG_TYPE_EDGE) {

                endTime = Math.min(
                        getTimeFromX(mDraggableView.overlayView.bounds.right, shopTimeBlock), appointmentViewModel.getShopCloseTime());
                timeSlot = appointmentViewModel.getValidTimesFromChanges(mDraggableView.view.data, startTime, endTime, employeeId, true);
            } else {
                // Moving keeps the duration; the end follows the snapped start.
                int duration = mDraggableView.overlayView.getDuration();
                endTime = startTime + duration;

                // Keep the moved view inside the shop hours, aligned to whole time blocks
                if (endTime > shopState.closeTime) {
                    // Example: close 1080, duration 50, block 15: remainder 5 rounds the duration
                    // up to 60, giving a start of 1020 and an end of 1070.
                    int remainder = duration % shopTimeBlock;
                    int roundedDuration = remainder > 0 ? duration + (shopTimeBlock - remainder) : duration;
                    startTime = shopState.closeTime - roundedDuration;
                    endTime = mDraggableView.overlayView.getDuration() + startTime;
                }
                // The last argument is false for moves and true for resizes.
                timeSlot = appointmentViewModel.getValidTimesFromChanges(mDraggableView.view.data, startTime, endTime, employeeId, false);
            }
            consoleLog("employeeId:" + employeeId);
            consoleLog("validTimes:" + timeSlot);
            // Remembers the row so the next rebuild can bring it on screen.
            mFocusRow = row;

            // An invalid slot or a rejected change animates the overlay back.
            if (timeSlot == null || !mCallback.onChange(mDraggableView.view,
                    timeSlot.fromMinute, timeSlot.toMinute, employeeId)) {
                mDraggableView.animateInitialViewBounds();
            }
            return true;
        }

        /**
         * Grabs a view under the finger or creates a one-block one there, then starts a drag and
         * shows time bubbles.
         */
        boolean handleOnLongPress(MotionEvent event) {
            AppointmentDrawingView view = findAppointmentDrawingViewByXY(event.getX(), event.getY());
            if (view == null) {
                view = createAppointmentDrawingView(event, true, AppointmentDrawingView.VIEW_TYPE_APPOINTMENT);
            }
            if (view != null) {
                mDraggableView.attachView(view, event, DraggableView.DRAG_TYPE_NONE);
                mTimeIndicatorsView.set(view.viewType, view.startTime, view.endTime, view.row);
                return true;
            }
            return false;
        }

        /**
         * A tap selects the view under it. Otherwise, with busy states enabled for the shop, a tap
         * in the header or up to 16dp below it reports the busy block; failing that, a view
         * without an end time is created.
         */
        boolean handleOnSingleTapUp(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            AppointmentDrawingView view;
            if ((view = findAppointmentDrawingViewByXY(x, y)) == null) {
                if (shopState != null && props.busyStatesConfig != null
                        && props.busyStatesConfig.containsKey(String.valueOf(shopState.info.shopId))
                        && "true".equals(props.busyStatesConfig.get(String.valueOf(shopState.info.shopId)).get("enabled"))) {
                    // The busy zone covers the header row right of the header column plus a 16dp
                    // margin below it.
                    if (x >= mHeaderColumnRect.right && y <= mHeaderRowRect.bottom + PixelUtil.toPixelFromDIP(16f)) {
                        float offsetX = getOffsetX(x);
                        getOffsetY(y);
                        // Block under the tap: unit 30 px, content x 100 and block 15 give index 3
                        // and a start of opening + 45.
                        int startColIndex = (int) (offsetX / mCellUnitWidth);
                        int startTime = shopState.openTime + startColIndex * getTimeBlock();
                        // A tap outside opening hours is consumed without a callback.
                        if (startTime >= shopState.openTime && startTime < shopState.closeTime) {
                            int endTime = getTimeBlock() + startTime;
                            // Anchor spans the block in dip, from the bottom of the 36dp label
                            // band to the header bottom.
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
                // Reached when no view was hit and the busy band did not handle the tap.
                view = createAppointmentDrawingView(event, false, AppointmentDrawingView.VIEW_TYPE_APPOINTMENT);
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
         * Zeroes any disabled axis, then calls BaseCalendarView's handler directly, not this
         * view's override, which would route back to the mode.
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

        /**
         * Same axis gating for scaling; the two distances are the focus x and y passed by the
         * caller.
         */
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
         * Base modes show the time bubbles only while a new view is dragged.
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
         * Floors to the unit under the finger and uses the calendar block; a snap gives a
         * one-block end, otherwise -1 lets the model suggest the end.
         */
        AppointmentDrawingView createAppointmentDrawingView(MotionEvent event, boolean snap, int viewType) {
            float x = event.getX();
            float y = event.getY();
            // Taps on a header or outside the content create nothing.
            if (x <= mHeaderColumnRect.right || y <= mHeaderRowRect.bottom ||
                    x < mContentRect.left || x >= mContentRect.right) {
                return null;
            }

            float offsetX = getOffsetX(x);

            int colIndex = (int) (offsetX / mCellUnitWidth);

            int startTime = shopState.openTime + colIndex * getTimeBlock();
            int endTime = snap ? getTimeBlock() + startTime : -1;

            int row = getRowFromY(y);

            // The row's employee owns the new view.
            return createAppointmentDrawingView(props.displayingShopId, viewType, startTime, endTime, mEmployeeInfos.get(row).id, row);
        }

        /**
         * Returns null when getSuggestionTimes finds no slot. VIEW_TYPE_SCHEDULER builds scheduler
         * data, and any other type builds an appointment.
         */
        AppointmentDrawingView createAppointmentDrawingView(int shopId, int viewType, int fromMinute, int toMinute, String employeeId, int row) {

            // The row picks the model, which matters in weekly mode.
            AppointmentViewModel appointmentViewModel = getAppointmentViewModel(shopId, row);
            // The model may shift or resize the requested range, and the view uses the suggested
            // slot.
            TimeSlot timeSlot = appointmentViewModel.getSuggestionTimes(fromMinute, toMinute, employeeId);

            if (timeSlot != null) {
                BaseModel data;
                // The data object carries the suggested times as text and the employee and shop.
                if (viewType == AppointmentDrawingView.VIEW_TYPE_SCHEDULER) {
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

                // The schedule date comes from the row's day, so weekly rows get their own dates.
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
                // Laid out at once so it can be drawn or dragged.
                view.row = row;

                mCalendarViewMode.computeViewRect(view);
                return view;
            }
            return null;
        }

        /**
         * The base mode adds no limits of its own; BaseCalendarView's values stand.
         */
        void computeMinMaxViewportSize(float w, float h, int rowCount, int columnCount, int timeBlock) {
        }

        /**
         * Offsets are added to the bounds to get the screen rect. The dragged view is hidden
         * because its overlay draws it, and off-screen views are marked invisible.
         */
        void drawAppointmentDrawingView(Canvas canvas, AppointmentDrawingView view, float offsetX, float offsetY) {
            mTempRect.set(view.bounds);
            mTempRect.offset(offsetX, offsetY);
            view.visible = mDraggableView.view != view && mTempRect.intersects(
                    mContentRect.left - mHeaderRowMarginLeft, mContentRect.top,
                    mContentRect.right + mHeaderRowMarginRight,
                    mContentRect.bottom);
            canvas.save();
            canvas.translate(mTempRect.left, mTempRect.top);
            view.draw(canvas, mCalendarDrawingStyle);
            canvas.restore();
        }

        /**
         * Row under the overlay's center; weekly and group-stores modes keep the view's own row
         * instead.
         */
        int getFocusRowPosition(AppointmentDrawingView view) {
            return getRowFromY(view.bounds.centerY());
        }
    }

    /**
     * Two rounded bubbles holding start and end times, each with a pointer below it, drawn above a
     * dragged or floating view's left and right edges.
     */
    class TimeIndicatorsView {
        final float w = PixelUtil.toPixelFromDIP(48f);
        final float h = PixelUtil.toPixelFromDIP(18f);
        final float br = PixelUtil.toPixelFromDIP(6f);
        /**
         * Downward triangle 10dp wide and 5dp tall below each bubble.
         */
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
         * Builds the pointer once, then clears the state so the first set recolors and reformats.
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
         * Recolors only when the view type changes and formats only times that changed. Schedulers
         * use the scheduler stroke and background colors; any other type uses the new-appointment
         * colors.
         */
        void set(int viewType, int fromMinute, int toMinute, int row) {
            if (this.viewType != viewType) {
                this.viewType = viewType;
                if (viewType == AppointmentDrawingView.VIEW_TYPE_SCHEDULER) {
                    color = getResources().getColor(R.color.appt_scheduler_stroke_color);
                    textColor = getResources().getColor(R.color.appt_scheduler_bg_color);
                } else {
                    color = getResources().getColor(R.color.appt_status_new_stroke_color);
                    textColor = getResources().getColor(R.color.appt_status_new_bg_color);
                }
            }

            if (this.fromMinute != fromMinute) {
                this.fromMinute = fromMinute;
                // Times past midnight are formatted with the next_day string.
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
         * Culls bubbles beyond the view by more than a bubble size. The bubble spans y − h to y,
         * and the pointer hangs below y.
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

            mTempRect.set(-w / 2f, -h, w / 2f, 0);

            mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(true);
            mCalendarDrawingStyle.mBackgroundPaint.setColor(color);
            canvas.drawRoundRect(mTempRect, br, br, mCalendarDrawingStyle.mBackgroundPaint);
            canvas.drawPath(pointerPath, mCalendarDrawingStyle.mBackgroundPaint);
            mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(false);

            // Text is centered in the bubble and the align is set back to LEFT, because the paint
            // is shared.
            mCalendarDrawingStyle.mTextPaint.setTextSize(PixelUtil.toPixelFromSP(14f));
            mCalendarDrawingStyle.mTextPaint.setColor(textColor);
            mCalendarDrawingStyle.mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(str, 0f, -h / 2f + PixelUtil.toPixelFromSP(5f), mCalendarDrawingStyle.mTextPaint);
            mCalendarDrawingStyle.mTextPaint.setTextAlign(Paint.Align.LEFT);
            canvas.restore();
        }
    }

    /**
     * Drag state machine: attachView sets BEGAN and animates the overlay to its suggested bounds,
     * ACTIVE lets touch events move or resize it, and the drop goes to the mode, which ends in END
     * and a reset.
     */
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

        /**
         * The system touch slop and a fixed 32dp edge zone, used for the edge hit test and the
         * edge scroll thresholds.
         */
        final int mTouchSlop;
        final int mEdgeSlop;

        /**
         * The original view, which stays in the lists and is hidden while dragged.
         */
        AppointmentDrawingView view;
        /**
         * Copy of view in draw coordinates that the finger moves; null when no drag is active.
         */
        AppointmentDrawingView overlayView;

        int state;

        // dragType: 0: none; 1: left/right; 2: position
        int dragType;

        /**
         * INVALID_POINTER means no pointer is being tracked; MOVE events are ignored until a DOWN
         * sets one.
         */
        int mActivePointerId = INVALID_POINTER;

        float mDownX;
        float mDownY;

        float mLastX;
        float mLastY;

        /**
         * Viewport and overlay bounds when the drag began; animateInitialViewBounds returns to
         * both.
         */
        RectF mInitialViewport;
        RectF mInitialViewBounds;

        /**
         * Overlay bounds after the begin animation; move and resize offsets are measured from it.
         */
        RectF mStartViewBounds;

        boolean mIsAutoScrolling;

        ValueAnimator mAutoScrollAnimator;

        /**
         * True once the finger passed the touch slop; setProps is ignored while it is set.
         */
        boolean mIsMoving;

        /**
         * Per edge (left, top, right, bottom) the [current, previous] in or out state; an edge is
         * pushing when the current state is out and the previous one in.
         */
        int[][] mEdgeStates;

        DraggableView() {
            mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            mEdgeSlop = (int) PixelUtil.toPixelFromDIP(32.0F);
            reset();
        }

        /**
         * Returns to the idle state with fresh rects, so nothing keeps a reference to the previous
         * drag.
         */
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

            mEdgeStates = new int[][]{
                    {EDGE_STATE_UNKNOWN, EDGE_STATE_UNKNOWN},
                    {EDGE_STATE_UNKNOWN, EDGE_STATE_UNKNOWN},
                    {EDGE_STATE_UNKNOWN, EDGE_STATE_UNKNOWN},
                    {EDGE_STATE_UNKNOWN, EDGE_STATE_UNKNOWN}
            };
        }

        /**
         * Asymmetric zone: up to 32dp inside the edge and up to the touch slop outside. Edge 500,
         * 32 px and slop 8 give 468 to 508.
         */
        boolean isEdgePressed(float edge, float x) {
            return edge - mEdgeSlop <= x && x <= edge + mTouchSlop;
        }

        /**
         * Starts a drag of view at the event's point. DRAG_TYPE_NONE picks a move for existing
         * views pressed away from the right edge and a resize otherwise, so new views always
         * resize.
         */
        void attachView(AppointmentDrawingView view, MotionEvent ev, int dragType) {
            mDownX = mLastX = ev.getX();
            mDownY = mLastY = ev.getY();
            mActivePointerId = ev.getPointerId(0);
            if (dragType == DRAG_TYPE_NONE) {
                this.dragType = DRAG_TYPE_NONE;
                if (!view.isNew && !isEdgePressed(getDrawX(view.bounds.right), ev.getX())) {
                    this.dragType = DRAG_TYPE_RECT;
                } else {
                    this.dragType = DRAG_TYPE_EDGE;
                }
            } else {
                this.dragType = dragType;
            }

            this.view = view;
            // The overlay is a copy, so moving it leaves the original bounds unchanged until a
            // drop is accepted.
            overlayView = new AppointmentDrawingView(view);
            // Content to draw coordinates at the current scroll.
            overlayView.bounds.offset(mContentRect.left - scrollLeft, mContentRect.top - scrollTop);
            overlayView.selected = true;
            // Resize-focused overlays take the resize look and restrict ACTION_DOWN handling.
            overlayView.focusResize = this.dragType == DRAG_TYPE_EDGE;
            overlayView.visible = true;
            setState(STATE_BEGAN);
            // New views show time bubbles from the start.
            if (view.isNew) {
                mTimeIndicatorsView.set(view.viewType, view.startTime, view.endTime, view.row);
            }
        }

        /**
         * Setting the current state again does nothing. Only the UNDETERMINED to BEGAN step runs
         * the begin animation, and END resets everything and redraws.
         */
        void setState(int state) {
            int oldState = this.state;
            if (oldState == state) {
                return;
            }
            this.state = state;
            if (oldState == STATE_UNDETERMINED && state == STATE_BEGAN) {
                // Captures the viewport and bounds for a possible restore, stops the parent from
                // intercepting touches, and grows the overlay before going ACTIVE.
                RectF viewBounds = getSuggestedOverlayViewBounds();
                mInitialViewport.set(mCurrentViewport);
                mInitialViewBounds.set(overlayView.bounds);
                mStartViewBounds.set(viewBounds);
                getParent().requestDisallowInterceptTouchEvent(true);
                animateViewBounds(overlayView.bounds, viewBounds, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setState(STATE_ACTIVE);
                    }
                });
            } else if (state == STATE_END) {
                // Clears the overlay, so the original view draws again.
                reset();
                invalidate();
            }
        }

        /**
         * Updates which edges the overlay is pushing and returns whether auto-scroll should run.
         * An edge cannot start pushing while the opposite edge pushes, because its history is
         * overwritten. Scrolling stops when no edge pushes, when the viewport cannot move that
         * way, or when a move pushes both opposite edges.
         */
        boolean updateEdgeStates(AppointmentDrawingView view, int[][] edgeStates, int dragType) {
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

            // On change, the old current state becomes previous; when the opposite edge pushes,
            // both entries take the new state instead.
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

            // Top pushing needs bottom < 1, because viewport y grows upward and the first row sits
            // at +1.
            boolean canMove = (isLeftInbound && mCurrentViewport.left > -1.0F)
                    || (isTopInbound && mCurrentViewport.bottom < 1.0F)
                    || (isRightInbound && mCurrentViewport.right < 1.0F)
                    || (isBottomInbound && mCurrentViewport.top > -1.0F);

            return !((dragType == DRAG_TYPE_RECT && isLeftInbound && isRightInbound)
                    || (dragType == DRAG_TYPE_RECT && isTopInbound && isBottomInbound)
                    || (!isLeftInbound && !isRightInbound && !isTopInbound && !isBottomInbound)
                    || !canMove);
        }

        /**
         * Scrolls the content while the overlay pushes an edge, using one lazily created infinite
         * animator. Each frame moves by a base step plus a tenth of how far the overlay is past
         * the content edge.
         */
        void autoScrollAtEdge() {
            if (mAutoScrollAnimator == null) {
                mAutoScrollAnimator = ValueAnimator.ofFloat(0f, 1f);
                // -1 is ValueAnimator.INFINITE, so it runs until cancelled.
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
                        // Stops as soon as the drag ends or scrolling is switched off.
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

                        // 2 and 1 are the out-of-bound and in-bound states, so these match the
                        // pushing rule.
                        atLeftEdge = mEdgeStates[0][0] == 2 && mEdgeStates[0][1] == 1;
                        atTopEdge = mEdgeStates[1][0] == 2 && mEdgeStates[1][1] == 1;
                        atRightEdge = mEdgeStates[2][0] == 2 && mEdgeStates[2][1] == 1;
                        atBottomEdge = mEdgeStates[3][0] == 2 && mEdgeStates[3][1] == 1;

                        float dx = 0;
                        float dy = 0;
                        if (atLeftEdge || atRightEdge) {
                            final float sign = atRightEdge ? 1 : -1;
                            // Example: cell width 200 gives a 5 px base step; a right edge 20 px
                            // past the content adds 2, so 7 px per frame.
                            dx = sign * mCellWidth / 40f;
                            dx += atRightEdge ?
                                    (overlayView.bounds.right - mContentRect.right) / 10f :
                                    (overlayView.bounds.left - mContentRect.left) / 10f;
                        }

                        if (atTopEdge || atBottomEdge) {
                            final float sign = atBottomEdge ? 1 : -1;
                            // Vertical steps use a twentieth of the cell height.
                            dy = sign * mCellHeight / 20f;
                            dy += atBottomEdge ?
                                    (overlayView.bounds.bottom - mContentRect.bottom) / 10f :
                                    (overlayView.bounds.top - mContentRect.top) / 10f;

                        }

                        // Resize drags scroll only horizontally. The fixed edge is moved back by
                        // dx so it stays on its time as the content scrolls, and the start bounds
                        // and down x shift the same amount so the next move measures from the
                        // scrolled frame.
                        if (dragType != DRAG_TYPE_RECT) {
                            if (atRightEdge) {
                                overlayView.bounds.left -= dx;
                            } else if (atLeftEdge) {
                                overlayView.bounds.right -= dx;
                            }
                            mStartViewBounds.offset(-dx, 0);
                            mDownX -= dx;
                            dy = 0;
                        }
                        // Goes through the mode's handler, so a disabled axis is still zeroed.
                        handleOnScroll(dx, dy);
                    }
                });
            }

            // Starts or stops the animator only when the pushing state changes.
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

        /**
         * Handles touches only while ACTIVE with an overlay, and returns true when the event is
         * consumed. Any exception is printed and the event is left unconsumed.
         */
        boolean onTouchEvent(MotionEvent event) {
            if (overlayView == null || state != STATE_ACTIVE) {
                return false;
            }

            try {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        getParent().requestDisallowInterceptTouchEvent(true);
                        mDownX = event.getX();
                        mDownY = event.getY();
                        mLastX = event.getX();
                        mLastY = event.getY();
                        mActivePointerId = event.getPointerId(0);
                        // decide the drag type from where the touch landed
                        if (dragType == DRAG_TYPE_NONE && overlayView.focusResize) {
                            // Converts to content x to compare with the original view's bounds.
                            final float x = event.getX() - mContentRect.left + scrollLeft;
                            if (isEdgePressed(view.bounds.right, x)) {
                                dragType = 1;
                                return true;
                            } else if (x > view.bounds.left && x <= view.bounds.right) {
                                dragType = 2;
                                return true;
                            }
                            // A new touch away from the view ends the drag.
                            setState(STATE_END);
                        }
                        break;

                    // Both a cancel and a finger lift finish the drop through the mode.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        return onTouchUp(event);

                    case MotionEvent.ACTION_POINTER_UP:
                        // Only the tracked pointer leaving finishes the drop.
                        if (event.getPointerId((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) == mActivePointerId) {
                            return onTouchUp(event);
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:

                        // Extra fingers are consumed and ignored.
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Moves before a tracked pointer exists are ignored.
                        if (mActivePointerId == INVALID_POINTER) {
                            break;
                        }

                        // A resize-focused overlay ignores moves until ACTION_DOWN has chosen a
                        // drag type.
                        if (overlayView.focusResize) {
                            if (dragType == DRAG_TYPE_NONE) {
                                break;
                            }
                        }

                        final int pointerIndex = event.findPointerIndex(mActivePointerId);
                        mLastX = event.getX(pointerIndex);
                        mLastY = event.getY(pointerIndex);

                        float dx = mLastX - mDownX;
                        float dy = mLastY - mDownY;

                        // Once movement passes the slop, the origin moves to the current point and
                        // dy becomes 0.1, so the first move is processed with almost no offset and
                        // the overlay does not jump by the slop.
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
                            // A move shifts the overlay from its start bounds by the finger delta.
                            if (dragType == DRAG_TYPE_RECT) {
                                getParent().requestDisallowInterceptTouchEvent(true);
                                // New views keep their vertical position, so their row is fixed.
                                overlayView.bounds.offsetTo(mStartViewBounds.left + dx,
                                        // new items keep their vertical position
                                        mStartViewBounds.top + (overlayView.isNew ? 0 : dy));
                                viewPortChanged = true;

                                // Bubbles follow the snapped start, clamped to opening, with the
                                // duration kept.
                                if (overlayView.isNew) {
                                    int start = getTimeFromX(overlayView.bounds.left,
                                            getShopTimeBlock(overlayView.getShopId(), overlayView.row));
                                    start = Math.max(start, shopState.openTime);
                                    int end = start + overlayView.getDuration();
                                    mTimeIndicatorsView.set(overlayView.viewType, start, end, overlayView.row);
                                }
                            } else if (dragType == DRAG_TYPE_EDGE) {
                                getParent().requestDisallowInterceptTouchEvent(true);
                                float left = overlayView.bounds.left;
                                float right = overlayView.bounds.right;
                                // A finger right of the half-unit point resizes the right edge,
                                // never below one unit wide; left of it, the view grows leftward
                                // and the right edge is pinned one unit past the start. Unit 30
                                // and start 100–190: a finger at 250 gives 100–250, a finger at 80
                                // gives 80–130.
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
                                // Only real changes mark the overlay moved.
                                if (right != overlayView.bounds.right) {
                                    overlayView.bounds.right = right;
                                    viewPortChanged = true;
                                }
                                if (left != overlayView.bounds.left) {
                                    overlayView.bounds.left = left;
                                    viewPortChanged = true;
                                }
                                if (viewPortChanged && overlayView.isNew) {
                                    int start = getTimeFromX(overlayView.bounds.left,
                                            getShopTimeBlock(overlayView.getShopId(), overlayView.row));
                                    start = Math.max(start, shopState.openTime);
                                    int end = getTimeFromX(overlayView.bounds.right,
                                            getShopTimeBlock(overlayView.getShopId(), overlayView.row));
                                    // Bubble times are clamped to opening and closing.
                                    end = Math.min(end, shopState.closeTime);
                                    mTimeIndicatorsView.set(overlayView.viewType, start, end, overlayView.row);
                                }
                            }
                            // Redraws and checks edge scrolling only when the overlay moved.
                            if (viewPortChanged) {
                                DayCalendarView.this.invalidate();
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

        /**
         * Clears the moving flag so setProps works again, then lets the mode validate the drop.
         */
        boolean onTouchUp(MotionEvent event) {
            mIsMoving = false;
            return mCalendarViewMode.onTouchUp(event);
        }

        /**
         * Animates the overlay between two rects: 80 ms when every edge moves 4 px or less,
         * otherwise 225 ms. Frames after the overlay is cleared change nothing, but the listener
         * still gets its end call.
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
         * Animates the overlay back to its initial bounds and the viewport back to its initial
         * value, blocks touches meanwhile, and ends the drag when done.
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

            final long duration = isSmallMotion ? 80 : 225;

            animator.setDuration(duration);

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Clears moving at the start, so setProps is accepted again during the return.
                    mIsMoving = false;
                    overlayView.selected = false;

                    // Touches are blocked for the duration, so onTouchEvent swallows them.
                    setBlockTouch(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setBlockTouch(false);
                    if (overlayView != null) {
                        // New views reset their bubbles to the original view's times.
                        if (overlayView.isNew) {
                            mTimeIndicatorsView.set(overlayView.viewType, view.startTime,
                                    view.endTime, view.row);
                        }

                        // Ends only when an overlay still exists; a drag already reset is left
                        // alone.
                        setState(STATE_END);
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

                        // The viewport changes on every frame, so positions are recomputed per
                        // frame.
                        computePositions("animateInitialViewBounds.onAnimationUpdate");
                    }
                }
            });

            animator.start();
        }

        /**
         * Existing views in non-time-bar modes that are shorter than the minimum selected height
         * grow equally up and down, but only when each side would grow by at least 16dp.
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

        /**
         * Draws the overlay on top of everything, clipped to the content plus margins. For moves
         * of existing views it first draws a focus border at the snapped slot and row under the
         * finger.
         */
        void draw(Canvas canvas) {
            if (overlayView == null) {
                return;
            }

            canvas.save();
            canvas.clipRect(
                    mContentRect.left - mHeaderRowMarginLeft, mContentRect.top,
                    mContentRect.right + mHeaderRowMarginRight, mContentRect.bottom);
            if (!overlayView.isNew && mIsMoving) {
                final int oldRow = overlayView.row;
                // The border shows only for moves, not resizes.
                if (dragType == DRAG_TYPE_RECT) {
                    int start = getTimeFromX(overlayView.bounds.left, getShopTimeBlock(overlayView.getShopId(), oldRow));
                    int end = start + overlayView.getDuration();
                    // A slot that would run past closing is pulled back to end at closing.
                    if (end > shopState.closeTime){
                        end = shopState.closeTime;
                        start = end - overlayView.getDuration();
                    }
                    // Target row from the mode: weekly and group-stores keep the view's row, the
                    // others use the row under the center.
                    int newRow = mCalendarViewMode.getFocusRowPosition(overlayView);
                    mTempRect.left = getOffsetXFromTime(start);
                    mTempRect.right = getOffsetXFromTime(end);
                    mTempRect.top = newRow * mCellHeight;
                    mTempRect.bottom = (newRow + 1) * mCellHeight;
                    mTempRect.offset(mContentRect.left - scrollLeft, mContentRect.top - scrollTop);
                    canvas.save();
                    canvas.translate(mTempRect.left, mTempRect.top);
                    overlayView.drawFocusBorder(canvas, mCalendarDrawingStyle, mTempRect);
                    canvas.restore();
                }
            }
            // The overlay's bounds are in draw coordinates, so it is drawn without a scroll
            // offset.
            canvas.translate(overlayView.bounds.left, overlayView.bounds.top);
            overlayView.draw(canvas, mCalendarDrawingStyle);
            canvas.restore();
        }

    }

    /**
     * The time bar's pending selection view, kept in content coordinates and grown from zero width
     * when first shown.
     */
    class FloatingView {
        AppointmentDrawingView view;
        /**
         * Running grow animation, if any; while it is set computePositions leaves the view's rect
         * alone.
         */
        ValueAnimator animator;

        /**
         * Builds the view from the model's selected times and grows it without reporting; empty
         * times clear it.
         */
        boolean createFromProps(String start, String end) {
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

        /**
         * Builds a view without an end time and grows it; once grown, onChange reports it.
         */
        boolean createFromSingleTap(MotionEvent e) {
            AppointmentDrawingView view = mCalendarViewMode.createAppointmentDrawingView(e, false, props.newViewType);
            if (view != null) {
                setView(view, e, false);
                return true;
            }
            return false;
        }

        /**
         * Builds a one-block view and grows it; once grown, an edge drag starts from the same
         * event.
         */
        boolean createFromLongPress(MotionEvent e) {
            AppointmentDrawingView view = mCalendarViewMode.createAppointmentDrawingView(e, true, props.newViewType);
            if (view != null) {
                setView(view, e, true);
                return true;
            }
            return false;
        }

        /**
         * The new view starts from the previous view's bounds, or at zero width on its own left
         * edge when there is none, and grows to its computed rect. A previous grow animation is
         * stopped without its end callback.
         */
        void setView(AppointmentDrawingView view, final MotionEvent e, final boolean longPress) {
            mCalendarViewMode.computeViewRect(view);
            RectF old = new RectF();
            final RectF newBounds = new RectF(view.bounds);
            if (this.view == null) {
                old.set(view.bounds);
                old.right = old.left;
            } else {
                old.set(this.view.bounds);
            }
            this.view = view;
            // Starts from the old rect, so the growth animates from there.
            this.view.bounds.set(old);
            // A grow animation still running for the previous view stops, without its end.
            if (animator != null) {
                animator.removeAllListeners();
                animator.cancel();
                animator = null;
            }
            mTimeIndicatorsView.set(this.view.viewType, this.view.startTime, this.view.endTime, this.view.row);
            // When the new rect has no height, no animation runs and the view keeps the starting
            // bounds set above.
            if (view.bounds.height() > 0) {
                animateViewBounds(old, newBounds, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (FloatingView.this.view != null) {
                            // Only a long press with its event turns the grown view into an edge
                            // drag; otherwise the owner is told of the new range.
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
            // 80 ms for moves of 4 px or less on every edge, otherwise 225 ms.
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
                    // Cleared first, so computePositions can lay the view out again and setView
                    // sees no running animation.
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

        /**
         * Skipped during the grow animation so the layout does not fight it.
         */
        void computePositions() {
            if (view != null && animator == null) {
                mCalendarViewMode.computeViewRect(view);
            }
        }

        /**
         * Hit test by time: the block under the tap must fall in [start, end) of the view; y is
         * not checked, since there is one row.
         */
        boolean contains(MotionEvent e) {
            if (view != null) {
                float dx = getOffsetX(e.getX());
                int column = (int) (dx / mCellUnitWidth);
                int t = shopState.openTime + column * getTimeBlock();
                return t >= view.startTime && t < view.endTime;
            }
            return false;
        }

        void draw(Canvas canvas) {
            if (view != null) {
                float dx = mContentRect.left - scrollLeft;
                float dy = mContentRect.top - scrollTop;
                mCalendarViewMode.drawAppointmentDrawingView(canvas, view, dx, dy);
            }
        }

        /**
         * Validates a drop in the time bar: resizes snap both edges, and moves keep the duration
         * and are pulled back before closing. An accepted change updates the view and animates the
         * overlay to the slot; otherwise the overlay returns.
         */
        boolean onTouchUp(MotionEvent e) {
            if (view == null) {
                return true;
            }
            // Shop, row and bounds come from the overlay being dragged.
            int shopId = mDraggableView.overlayView.getShopId();
            RectF bounds = mDraggableView.overlayView.bounds;
            TimeSlot validTime = null;
            int row = mDraggableView.overlayView.row;

            AppointmentViewModel appointmentViewModel = mCalendarViewMode.getAppointmentViewModel(shopId, row);
            int startMinute = getTimeFromX(bounds.left, getShopTimeBlock(shopId, row));
            // The selected employee owns the floating view.
            String employeeId = appointmentViewModel.getSelectedEmployee();

            if (mDraggableView.dragType == DraggableView.DRAG_TYPE_EDGE) {
                final int endMinute = getTimeFromX(bounds.right, getShopTimeBlock(shopId, row));
                validTime = appointmentViewModel.getValidTimesFromChanges(view.data, startMinute, endMinute, employeeId, true);
            } else {
                int endMinute = startMinute + mDraggableView.overlayView.getDuration();
                // Rounds the duration up to whole calendar blocks so the view ends at or before
                // closing: duration 50, block 15 and close 1080 give a start of 1020 and an end of
                // 1070.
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

            // The view's times change only after onChange accepts the slot.
            if (validTime != null && mCallback.onChange(view, validTime.fromMinute, validTime.toMinute, employeeId)) {
                view.startTime = validTime.fromMinute;
                view.endTime = validTime.toMinute;
                // Lays out the floating view again at its new times, in content coordinates.
                mCalendarViewMode.computeViewRect(view);
                RectF avatarBounds = new RectF();
                avatarBounds.left = getDrawX(getOffsetXFromTime(validTime.fromMinute));
                avatarBounds.right = getDrawX(getOffsetXFromTime(validTime.toMinute));
                // Keeps the overlay's vertical position and moves it horizontally to the validated
                // slot.
                avatarBounds.top = mDraggableView.overlayView.bounds.top;
                avatarBounds.bottom = mDraggableView.overlayView.bounds.bottom;
                mDraggableView.animateViewBounds(mDraggableView.overlayView.bounds, avatarBounds, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (view != null && view.isNew) {
                            mTimeIndicatorsView.set(view.viewType, view.startTime, view.endTime, view.row);
                        }
                        mDraggableView.setState(DraggableView.STATE_END);
                    }
                });
            } else {
                // A rejected or invalid drop returns the overlay and viewport to their start.
                mDraggableView.animateInitialViewBounds();
            }

            return true;
        }

    }

}
