package com.pelvivio.appointment.calendar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import com.pelvivio.appointment.common.TimeSlot;
import com.pelvivio.appointment.model.AppointmentSettingsInfo;
import com.pelvivio.appointment.model.EmployeeInfo;
import com.pelvivio.appointment.util.PixelUtil;
import com.pelvivio.appointment.util.Util;
import com.pelvivio.appointment.vm.ShopState;
import java.util.ArrayList;
import java.util.HashMap;

public class DayCalendarView extends BaseCalendarView {

    public interface Callback {
        boolean onChange(AppointmentDrawingView view, int column, int startTime, String date);
        void onCreate(AppointmentDrawingView view, boolean isCopy);
        void onSelect(AppointmentDrawingView view);
        void onPressStore(AppointmentSettingsInfo shopInfo);
        void onPressDayOfStore(AppointmentSettingsInfo shopInfo, DrawingDayInfo drawingDayInfo);
        void onPressBusyTime(int column, int startTime, RectF bounds);
    }

    private CalendarViewMode mCalendarViewMode;
    private CalendarViewMode mLastCalendarViewMode;
    private DrawingDayInfo mDrawingDayInfo;
    private ArrayList<DrawingDayInfo> mDrawingDayInfos;
    private DayCalendarViewProps props, lastProps;
    private RectF mLastGroupStoresViewport;

    protected final ArrayList<AppointmentDrawingView> mNotWorkingViews = new ArrayList<AppointmentDrawingView>();
    protected final ArrayList<AppointmentDrawingView> mAppointmentViews = new ArrayList<AppointmentDrawingView>();
    protected final ArrayList<AppointmentDrawingView> mSchedulerViews = new ArrayList<AppointmentDrawingView>();
    protected final ArrayList<AppointmentDrawingView> mDefaultNotWorkingViews = new ArrayList<AppointmentDrawingView>();

    protected final ArrayList<AppointmentDrawingView> mDefaultFullSlotViews = new ArrayList<AppointmentDrawingView>();
    protected final ArrayList<AppointmentDrawingView> mFullSlotViews = new ArrayList<AppointmentDrawingView>();
    protected final HashMap<String, ArrayList<TimeSlot>> mFullSlotTimesByEmployee = new HashMap<String, ArrayList<TimeSlot>>();
    protected final HashMap<String, ArrayList<TimeSlot>> mNotAcceptedTimesByEmployee = new HashMap<String, ArrayList<TimeSlot>>();
    protected final HashMap<Integer, ArrayList<TimeSlot>> mNotAcceptedTimesByShop = new HashMap<Integer, ArrayList<TimeSlot>>();
    protected final HashMap<Integer, ArrayList<TimeSlot>> mNotAcceptedTimesByDay = new HashMap<Integer, ArrayList<TimeSlot>>();
    protected final ArrayList<TimeSlot> mBusyStates = new ArrayList<>();

    protected String[] mColumnTimeStrings;
    protected String[] mColumnSubTimeStrings;
    protected float[][] mColumnSubTimeBoundaries;
    protected boolean[] mColumnSubTimeStatus;
    protected float[][] mSubLineBoundaries;
    protected boolean[] mSubLineStatus;
    protected float mColumnSubTimeHaftWidth, mSubLineHaftWidth;

    private Path mCurrentTimePath;
    private int mCurrentTime;
    private float mLastApptTimeWidth, mApptCountRoundedSize;
    private String mFocusTime;

    private ArrayList<AppointmentSettingsInfo> mShopInfos = new ArrayList<>();
    private ArrayList<EmployeeInfo> mEmployeeInfos = new ArrayList<>();
    private DraggableView mDraggableView = new DraggableView();
    private HashMap<String, AppointmentDrawingView> mLastAppointmentDrawingViews = new HashMap<>();
    private FloatingView mFloatingView = new FloatingView();
    private TimeIndicatorsView mTimeIndicatorsView = new TimeIndicatorsView();
    private int mFocusRow = -1;
    private Path mAdmissionTimePath = new Path();
    private boolean mBusyStatesVisible = false;

    private Callback mCallback;
    private ShopState shopState;

    private static String DATE_STRING_FORMAT = "yyyy-MM-dd";

    public DayCalendarView(Context context, Callback callback) {
        super(context);
        mCallback = callback;
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mCalendarDrawingStyle.mHeaderPaint.setTextSize(mCalendarDrawingStyle.mHeaderRowStyle.textSize * 0.7f);
        mColumnSubTimeHaftWidth = mCalendarDrawingStyle.mHeaderPaint.measureText("0000:0000") * 0.5f;
        mSubLineHaftWidth = PixelUtil.toPixelFromDIP(20.0f);

        mLastApptTimeWidth = PixelUtil.toPixelFromDIP(2.0f);
        mApptCountRoundedSize = PixelUtil.toPixelFromDIP(8.0f);
    }

    public boolean initCalendarViewMode(String mode) {
        if (mCalendarViewMode == null || !TextUtils.equals(mCalendarViewMode.name(), mode)) {
            if (null != mCalendarViewMode) {

                if (TextUtils.equals("groupStores", mCalendarViewMode.name())) {
                    // The groupStores viewport is kept apart from the general snapshot so its
                    // vertical scroll can be restored when coming back to that mode.
                    mLastGroupStoresViewport = new RectF(mCurrentViewport);
                }
                mLastCalendarViewMode = mCalendarViewMode;
                mLastCalendarViewMode.curViewport = new RectF(mCurrentViewport);
                mLastCalendarViewMode.curShopState = shopState;

                // Bit 0x80 marks the pending mode switch for animateViewportBetweenModes.
                mPrivateFlags |= 0x81;
            }

            if (TextUtils.equals("timebar", mode)) {
                mCalendarViewMode = new TimeBarViewMode();
            } else if (TextUtils.equals("groupStores", mode)) {
                mCalendarViewMode = new GroupStoresViewMode();
            } else if (TextUtils.equals("weekly", mode)) {
                mCalendarViewMode = new WeeklyViewMode();
            } else {
                mCalendarViewMode = new DailyViewMode();
            }
            // The new mode is kept even when the view has no size yet. False tells the caller to
            // skip rendering.
            if (mViewRect.isEmpty()) return false;
            mCalendarViewMode.init("initCalendarViewMode");
        }
        return true;
    }

    public void setProps(DayCalendarViewProps props) {
        // Props that arrive during a drag are dropped, not queued.
        if (mDraggableView.mIsMoving) return;
        if (this.props == null || !this.props.equals(props)) {
            this.lastProps = this.props;
            this.props = props;

            notifyOnDataSetChanged();
        }
    }

    public void notifyOnDataSetChanged() {
        //refresh the view
        consoleLog("notifyOnDataSetChanged " + props.date + ", " + props.lastLoadDataTime + ", " + props.focusTime);

        mCalendarViewSettings = props.calendarViewSettings;
        mBusyStatesVisible = props.busyStatesConfig != null && props.busyStatesConfig.size() > 0;

        if (!initCalendarViewMode(props.calendarViewMode)) {
            consoleLog("notifyOnDataSetChanged > Skip render");
            return;
        }

        // Read before the reset below, so the dragged appointment can still follow the viewport
        // during the animation.
        final String focusAppointmentId = mDraggableView.view != null ? mDraggableView.view.getDataId() : null;

        // Snapshots the current bounds before the drawing views are rebuilt; animateChangeViews
        // tweens from these to the new ones.
        saveAppointmentDrawingViews();
        mDraggableView.reset();

        mCalendarViewMode.computeCellSize();

        mCalendarViewMode.createDrawingViews();

        computePositions("notifyOnDataSetChanged");

        // Apply a viewport handed in through the props
        if (lastProps != null && props.forceResetViewportTime > lastProps.forceResetViewportTime
                && props.currentViewport != null && !props.currentViewport.isEmpty()) {

            // Clearing the remembered focus time lets the same focus time scroll the view again
            // later.
            mFocusTime = null;

            if (props.lastGroupStoresViewport != null && !props.lastGroupStoresViewport.isEmpty()) {
                mLastGroupStoresViewport = new RectF(props.lastGroupStoresViewport);
            }

            if (!props.currentViewport.equals(mCurrentViewport)) {
                mCurrentViewport.set(props.currentViewport);
                constrainViewport(mCurrentViewport);
                mPrivateFlags |= 4;

                computePositions("forceResetViewport");
            }

            // Written back so that a later refresh with the same props does not apply the viewport
            // again.
            lastProps.forceResetViewportTime = props.forceResetViewportTime;
        }

        // Otherwise scroll to the focused row or time when it is off screen
        RectF toViewport = null;
        if (!animateViewportBetweenModes()) {

            int focusRow = -1;
            // Props' focus row wins. The stored mFocusRow is the fallback and is cleared below, so
            // it applies once.
            if (props.focusRow != -1 && !isRowOnScreen(props.focusRow)) {
                focusRow = props.focusRow;
            }
            if (focusRow == -1 && mFocusRow != -1 && !isRowOnScreen(mFocusRow)) {
                focusRow = mFocusRow;
            }

            // Scroll in pixels that puts the row at least three quarters of a screen above the
            // bottom, clamped to the surface height and to at least 0.
            float topOffset = focusRow != -1 ? (Math.min(mCellHeight * focusRow + mContentRect.height() * 3 / 4, mSurfaceRect.height()) - mContentRect.height()) > 0.0f ? (Math.min(mCellHeight * focusRow + mContentRect.height() * 3 / 4, mSurfaceRect.height()) - mContentRect.height()) : 0.0f : 0.0f;
            if (focusRow != -1) {
                // Pixel to viewport units, where pixel 0 is 1 and the full surface height spans 2.
                // For example, 500 px on a 2000 px surface gives 0.5. The result is made relative
                // to the current edge.
                topOffset = -2.0f * topOffset / mSurfaceRect.height() + 1.0f;
                topOffset -= mCurrentViewport.bottom;
            }

            float leftOffset = 0;
            if (props.focusTime != null && !isTimeInVisibleRange(props.focusTime)
                    && !TextUtils.equals(props.focusTime, mFocusTime)) {
                // scroll-X-axis
                float focusTimeX = getOffsetXFromTime(Util.getMinutes(props.focusTime));
                // Adding 3/4 of the visible width and then subtracting the whole width places the
                // focus time a quarter of the way into the visible area. The result is clamped to
                // the surface.
                focusTimeX += mContentRect.width() * 3 / 4;
                float x1 = Math.min(focusTimeX, mSurfaceRect.width()) - mContentRect.width();
                x1 = x1 > 0.0f ? x1 : 0.0f;
                // Pixel to -1..1. For example, 750 px on a 3000 px surface gives -0.5.
                leftOffset = 2.0f * x1 / mSurfaceRect.width() + -1.0f;
                leftOffset -= mCurrentViewport.left;
            }

            if (leftOffset != 0 || topOffset != 0) {
                toViewport = new RectF(mCurrentViewport);
                toViewport.offset(leftOffset, topOffset);
            }
        }

        // Remembered so that later refreshes with the same focus time do not scroll again.
        mFocusTime = props.focusTime;
        mFocusRow = -1;

        animateChangeViews(toViewport, focusAppointmentId);

    }

    private void saveAppointmentDrawingViews() {
        if (props == null) return;

        // The field is set to null before cancel, so the end listener skips clearing the map. The
        // in-flight bounds saved in the map then remain the start point.
        if (mChangedViewsAnimator != null && mChangedViewsAnimator.isRunning()) {
            final ValueAnimator va = mChangedViewsAnimator;
            mChangedViewsAnimator = null;
            va.removeAllUpdateListeners();
            va.cancel();
        }

        // Saved bounds are in screen coordinates, so they still hold after the scroll changes.
        float offsetLeft = mContentRect.left - scrollLeft;
        float offsetTop = mContentRect.top - scrollTop;
        for (AppointmentDrawingView adv : mAppointmentViews) {
            AppointmentDrawingView lastAdv = new AppointmentDrawingView(adv);
            if (mDraggableView.view == adv) {
                lastAdv.bounds.set(mDraggableView.overlayView.bounds);
            } else {
                lastAdv.bounds.offset(offsetLeft, offsetTop);
            }
            // An entry left over from an interrupted animation is kept as the start position.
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
     * Runs only once after a mode switch, since bit 0x80 is set when the mode changes and cleared
     * here. It never runs on the first props, when lastProps is null. Returns true when it has
     * moved the viewport, so the caller skips its own focus scrolling.
     */
    private boolean animateViewportBetweenModes() {
        if (lastProps != null && (mPrivateFlags & 0x80) == 0x80) {

            mPrivateFlags &= ~0x80;

            if (TextUtils.equals(props.calendarViewMode, "daily")
                    || TextUtils.equals(props.calendarViewMode, "weekly")) {

                // Turns the old viewport's left edge from the -1..1 range into minutes using the
                // outgoing mode's shop hours. For example, with open 540 and close 1260, a left of
                // 0 gives 0.5 * 720 + 540 = 900. The same time window then stays visible even when
                // the new shop hours differ.
                float viewportLeft = (mLastCalendarViewMode.curViewport.left - -1.0f) / 2
                        * (mLastCalendarViewMode.curShopState.closeTime - mLastCalendarViewMode.curShopState.openTime)
                        + mLastCalendarViewMode.curShopState.openTime;
                float viewportRight = (mLastCalendarViewMode.curViewport.right - -1.0f) / 2
                        * (mLastCalendarViewMode.curShopState.closeTime - mLastCalendarViewMode.curShopState.openTime)
                        + mLastCalendarViewMode.curShopState.openTime;
                // If the old window does not overlap the current hours at all, the whole day is
                // shown instead.
                if (viewportLeft >= shopState.closeTime || viewportRight <= shopState.openTime) {
                    viewportLeft = shopState.openTime;
                    viewportRight = shopState.closeTime;
                }
                final float contentHeight = mCalendarDrawingStyle.mInitCellHeight * contentRow();
                // The height is the visible share of all rows at the initial cell height, times 2.
                // For example, 600 px visible over 10 rows of 100 px gives 1.2, so the viewport
                // runs from -0.2 to 1, pinned to the top.
                float viewportHeight = contentHeight() / contentHeight * 2.0f;
                RectF viewport = new RectF(
                        (viewportLeft - shopState.openTime) / (shopState.closeTime - shopState.openTime) * 2 + -1.0f,
                        1.0f - viewportHeight,
                        (viewportRight - shopState.openTime) / (shopState.closeTime - shopState.openTime) * 2 + -1.0f,
                        1.0f);

                constrainViewport(viewport);
                zoomTo(viewport, false, 0);

                return true;
            } else if (TextUtils.equals(props.calendarViewMode, "groupStores")) {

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
                // was passed in through the props.
                RectF viewport = new RectF(
                        (viewportLeft - shopState.openTime) / (shopState.closeTime - shopState.openTime) * 2 + -1.0f,
                        mLastGroupStoresViewport.top,
                        (viewportRight - shopState.openTime) / (shopState.closeTime - shopState.openTime) * 2 + -1.0f,
                        mLastGroupStoresViewport.bottom);

                constrainViewport(viewport);
                zoomTo(viewport, false, 0);
                return true;
            }
        }

        return false;
    }

    private ValueAnimator mChangedViewsAnimator;

    /**
     * Tweens every view that has a saved position from its old bounds to its new bounds over 300
     * ms. It also scrolls to toViewport when one is given.
     */
    private void animateChangeViews(final RectF toViewport, String focusAppointmentId) {
        if (mLastAppointmentDrawingViews.size() == 0) return;

        final HashMap<String, RectF> fromRect = new HashMap<>();
        final HashMap<String, RectF> deltaRect = new HashMap<>();
        final ArrayList<AppointmentDrawingView> changedViews = new ArrayList<>(mLastAppointmentDrawingViews.values());

        final float offsetLeft = mContentRect.left - scrollLeft;
        final float offsetTop = mContentRect.top - scrollTop;
        final RectF curViewport = new RectF(mCurrentViewport);
        final float viewportDeltaWidth = toViewport != null ? toViewport.left - curViewport.left : 0.0f;
        final float viewportDeltaHeight = toViewport != null ? toViewport.top - curViewport.top : 0.0f;
        // A viewport span of 2 equals the full surface. For example, a delta of 0.2 on 3000 px
        // moves 300 px.
        final float toLeft = viewportDeltaWidth / 2 * mSurfaceRect.width();
        final float toTop = viewportDeltaHeight / 2 * mSurfaceRect.height();

        // Goes backwards because entries are removed by index.
        for (int i = changedViews.size() - 1; i >= 0; i--) {
            AppointmentDrawingView lastADV = changedViews.get(i);
            String dataId = lastADV.getDataId();
            AppointmentDrawingView adv = findAppointmentViewById(dataId);
            // Views that no longer exist are dropped from the animation.
            if (adv == null) {
                mLastAppointmentDrawingViews.remove(dataId);
                changedViews.remove(i);
                continue;
            }

            RectF from = new RectF(lastADV.bounds);
            RectF to = new RectF(adv.bounds);
            to.offset(offsetLeft, offsetTop);

            /* Move a moving item with the viewport */
            if (TextUtils.equals(focusAppointmentId, adv.getDataId())) {
                to.offset(toLeft, toTop);
            }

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

            // The animated copy takes the view's new column.
            lastADV.column = adv.column;
        }

        // A viewport scroll alone is still animated.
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
                // Only clears the map if this animator is still current; a superseded animator
                // finds the field set to null.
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
                // Updates that arrive after the animator was replaced or cancelled are ignored.
                if (mChangedViewsAnimator == null) return;

                final float v = animation.getAnimatedFraction();

                if (toViewport != null) {
                    mCurrentViewport.set(
                            curViewport.left + viewportDeltaWidth * v,
                            curViewport.top + viewportDeltaHeight * v,
                            curViewport.right + viewportDeltaWidth * v,
                            curViewport.bottom + viewportDeltaHeight * v);
                    computePositions("animateViewChanges.onAnimationUpdate");
                }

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

        mChangedViewsAnimator = va;
    }

    private boolean isTimeInVisibleRange(String dateTimeRange) {
        // With no surface size, the time counts as off screen.
        if (mSurfaceRect.isEmpty()) return false;
        float from = getOffsetXFromTime(Util.getMinutes(dateTimeRange));
        from = getDrawX(from);
        // The time must have 72 dp of room before the right edge.
        return from >= mContentRect.left && from + PixelUtil.toPixelFromDIP(72.0f) <= mContentRect.right;

    }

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

    private float getDrawX(float x) {
        return x + mContentRect.left - scrollLeft;
    }

    private float getDrawY(float y) {
        return y + mContentRect.top - scrollTop;
    }

    /**
     * Minutes to pixels across the surface. For example, with hours 540 to 1260 and a 3600 px
     * surface, 900 gives 1800.
     */
    protected float getOffsetXFromTime(int time) {
        return mSurfaceRect.width() * (time - shopState.openTime) / (shopState.closeTime - shopState.openTime);
    }

    protected float getOffsetX(float x) {
        return x - mContentRect.left + scrollLeft;
    }
    protected float getOffsetY(float y) {
        return y - mContentRect.top + scrollTop;
    }

    protected int getTimeFromX(float offsetX, int timeBlock) {
        //Calculate your time block, if timeBlock=0
        if (timeBlock == 0) timeBlock = getTimeBlock();
        // The time is the opening time plus whole blocks from the left edge.
        return shopState.openTime + getTimeBlockIndex(offsetX, timeBlock)*timeBlock;
    }

    class DailyViewMode extends CalendarViewMode {

        @Override
        void init(String reason) {
            mHeaderRowMarginLeft = 0;
            mHeaderRowMarginRight = PixelUtil.toPixelFromDIP(24.0f);
            mCalendarDrawingStyle.mHasHeaderColumn = true;
            mCalendarDrawingStyle.mHasHeaderRow = true;

            super.init(reason);
        }

        @Override
        String name() {
            return "daily";
        }
    }

}
