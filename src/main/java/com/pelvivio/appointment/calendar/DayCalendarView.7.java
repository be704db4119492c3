package com.pelvivio.appointment.calendar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import com.pelvivio.appointment.model.AppointmentSettingsInfo;
import com.pelvivio.appointment.util.PixelUtil;
import com.pelvivio.appointment.vm.AppointmentViewModel;
import com.pelvivio.appointment.vm.ShopState;
import java.util.ArrayList;

/**
 * Each list holds one kind of drawable item. Drawing order between the lists decides which kind
 * appears on top.
 */
public class DayCalendarView extends BaseCalendarView {

    protected final ArrayList<AppointmentDrawingView> mNotWorkingViews = new ArrayList<>();
    protected final ArrayList<AppointmentDrawingView> mAppointmentViews = new ArrayList<>();
    protected final ArrayList<AppointmentDrawingView> mSchedulerViews = new ArrayList<>();
    protected final ArrayList<AppointmentDrawingView> mFullSlotViews = new ArrayList<>();

    private float mApptCountRoundedSize;
    private DrawingDayInfo mDrawingDayInfo;
    private float mLastApptTimeWidth;
    private ArrayList<AppointmentSettingsInfo> mShopInfos = new ArrayList<>();
    private DraggableView mDraggableView = new DraggableView();
    private TimeIndicatorsView mTimeIndicatorsView = new TimeIndicatorsView();
    private Path mAdmissionTimePath = new Path();
    private Callback mCallback;

    private ShopState shopState;

    class DailyViewMode extends CalendarViewMode {

        @Override
        void init(String date) {
            // The margins and header flags must be set before super.init, because init lays out
            // the rects from them.
            mHeaderRowMarginLeft = 0;
            mHeaderRowMarginRight = PixelUtil.toPixelFromDIP(24);
            mCalendarDrawingStyle.mHasHeaderColumn = 1;
            mCalendarDrawingStyle.mHasHeaderRow = 1;
            super.init(date);
        }

        @Override
        String name() {
            return "daily";
        }
    }

    /**
     * Each row is one store from mShopInfos rather than one day. Taps, drawing and markers all
     * index mShopInfos by row.
     */
    class GroupStoresViewMode extends DailyViewMode {

        @Override
        int getFocusRowPosition(AppointmentDrawingView view) {
            // The focus row is simply the view's own store row.
            return view.row;
        }

        @Override
        float getHeightToTouchableNewAppointment(int duration, int timeBlock) {
            // Height is always computed as for a duration of 1, whatever duration is passed, so a
            // new appointment's touch target does not grow with its length in this mode.
            return super.getHeightToTouchableNewAppointment(1, timeBlock);
        }

        @Override
        void drawHeaderColumnInDay(Canvas canvas) {
            if (mCalendarDrawingStyle.mHasHeaderColumn == 0)
                return;

            int totalRows = contentRow();
            float curY = mContentRect.top - scrollTop;

            mCalendarDrawingStyle.mHeaderPaint.setTextAlign(Paint.Align.LEFT);
            mCalendarDrawingStyle.mHeaderPaint.setTextSize(mCalendarDrawingStyle.mHeaderColumnStyle.textSize);

            mTempRect.set(mHeaderColumnRect);
            int saveCount = canvas.save();
            canvas.clipRect(mTempRect);

            for (int dayIndex = 0; dayIndex < totalRows; dayIndex++) {
                // Rows are stores, not days. mShopInfos must hold at least contentRow() entries.
                AppointmentSettingsInfo shopInfo = mShopInfos.get(dayIndex);

                mTempRect.left = mHeaderColumnRect.left;
                mTempRect.top = curY + (dayIndex * mCellHeight);
                mTempRect.right = mHeaderColumnRect.right;
                mTempRect.bottom = mTempRect.top + mCellHeight;

                // Rows scrolled outside the header column are skipped without drawing.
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

                if (mCalendarViewSettings.showAppointments &&
                        mDrawingDayInfo.employeeApptCountStrings[dayIndex] != null &&
                        mDrawingDayInfo.employeeApptCountStrings[dayIndex].length() > 0) {
                    // A width of 0 means not yet measured. The measurement is cached per row so
                    // measureText runs once per string.
                    if (mDrawingDayInfo.employeeApptCountWidths[dayIndex] == 0) {
                        mDrawingDayInfo.employeeApptCountWidths[dayIndex] = mCalendarDrawingStyle.mHeaderPaint.measureText(mDrawingDayInfo.employeeApptCountStrings[dayIndex]);
                    }

                    mTempRect.left = mCalendarDrawingStyle.mTextPadding;
                    mTempRect.top = (mCalendarDrawingStyle.mTextPadding * 2) + mCalendarDrawingStyle.mHeaderColumnStyle.textHeight;
                    mTempRect.bottom = mTempRect.top + mCalendarDrawingStyle.mHeaderColumnStyle.textHeight + (mCalendarDrawingStyle.mTextPadding * 2);

                    // Multi-character counts get a pill as wide as the text plus padding. A single
                    // character gets a square cell, drawn as a circle.
                    if (mDrawingDayInfo.employeeApptCountStrings[dayIndex].length() > 1) {
                        mTempRect.right = mTempRect.left + mDrawingDayInfo.employeeApptCountWidths[dayIndex] + (mCalendarDrawingStyle.mTextPadding * 2);
                    } else {
                        mTempRect.right = mTempRect.left + mTempRect.height();
                    }

                    // the count badge is only drawn when the cell is at least 48dp high
                    if (mCellHeight >= PixelUtil.toPixelFromDIP(48)) {
                        canvas.save();
                        // The badge shrinks with short rows, capped at full size. For example, a
                        // 82px cell gives a scale of 0.5, and a 200px cell gives 1.
                        float scale = Math.min(mCellHeight / 164f, 1);
                        canvas.scale(scale, scale);
                        // At less than full scale the badge is shifted back toward its unscaled
                        // spot. These offsets are given after the scale, so they are scaled too.
                        if (scale < 1) {
                            canvas.translate(mCalendarDrawingStyle.mTextPadding * 2 * (1 - scale),  72 * (1 - scale));
                        }
                        // The background paint is shared, so anti-aliasing is switched on only for
                        // the badge and switched off again afterwards.
                        mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(true);
                        mCalendarDrawingStyle.mBackgroundPaint.setColor(mDrawingDayInfo.employeeApptCountColor[dayIndex]);
                        if (mDrawingDayInfo.employeeApptCountStrings[dayIndex].length() > 1) {
                            canvas.drawRoundRect(mTempRect, mApptCountRoundedSize, mApptCountRoundedSize, mCalendarDrawingStyle.mBackgroundPaint);
                        } else {
                            canvas.drawCircle(mTempRect.centerX(), mTempRect.centerY(), mTempRect.width() / 2, mCalendarDrawingStyle.mBackgroundPaint);
                        }
                        mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(false);
                        // White text is only for the badge. The title color is reset at the top of
                        // each row.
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
            super.drawTotalApptInDay(canvas);
        }

        @Override
        void drawLastApptTime(Canvas canvas) {
            // The clip is widened by the header row margins so markers near the edges can spill
            // into the right margin.
            canvas.save();
            canvas.clipRect(mContentRect.left - mHeaderRowMarginLeft, mContentRect.top,
                    mContentRect.right + mHeaderRowMarginRight, mContentRect.bottom);
            for (int rowIndex = 0; rowIndex < mShopInfos.size(); rowIndex++) {
                AppointmentSettingsInfo shopInfo = mShopInfos.get(rowIndex);
                AppointmentViewModel viewModel = getAppointmentViewModel(shopInfo.shopId);
                ShopState shopState = viewModel.getShopState();
                // The last time must be strictly after opening and no later than closing. Shops
                // that are off, or have no last time, get no marker.
                if (shopState.isOff || shopState.lastApptTime == null ||
                        shopState.lastApptTime <= shopState.openTime || shopState.lastApptTime > shopState.closeTime)
                    continue;
                float baseY = mContentRect.top - scrollTop;

                // draw last appointment time icon
                mTempRect.left = getDrawX(getOffsetXFromTime(shopState.lastApptTime)) - (mLastApptTimeWidth / 2);
                mTempRect.right = mTempRect.left + mLastApptTimeWidth;
                mTempRect.top = baseY + (rowIndex * mCellHeight);
                mTempRect.bottom = baseY + ((rowIndex + 1) * mCellHeight);

                if (mTempRect.intersects(mContentRect.left - mHeaderRowMarginLeft, mContentRect.top,
                        mContentRect.right + mHeaderRowMarginRight, mContentRect.bottom) == false)
                    continue;

                mCalendarDrawingStyle.mBackgroundPaint.setColor(mCalendarDrawingStyle.mLastApptTimeColor);
                // The second argument is 1 here and 0 for the first-appointment marker. It is the
                // only thing that sets the two markers apart, since both share the width and
                // color.
                buildAdmissionLinePath(mTempRect, 1, mAdmissionTimePath);
                canvas.drawPath(mAdmissionTimePath, mCalendarDrawingStyle.mBackgroundPaint);
            }
            canvas.restore();
        }

        @Override
        void drawFirstApptTime(Canvas canvas) {
            canvas.save();
            canvas.clipRect(mContentRect.left - mHeaderRowMarginLeft, mContentRect.top,
                    mContentRect.right + mHeaderRowMarginRight, mContentRect.bottom);
            for (int rowIndex = 0; rowIndex < mShopInfos.size(); rowIndex++) {
                AppointmentSettingsInfo shopInfo = mShopInfos.get(rowIndex);
                AppointmentViewModel viewModel = getAppointmentViewModel(shopInfo.shopId);
                ShopState shopState = viewModel.getShopState();
                // The bounds are mirrored from the last-time check: at or after opening, and
                // strictly before closing.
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

        @Override
        void drawNotWorkingViews(Canvas canvas) {
            int saveCount = canvas.save();
            canvas.clipRect(mContentRect.left - mHeaderRowMarginLeft, mContentRect.top,
                    mContentRect.right + mHeaderRowMarginRight, mContentRect.bottom);

            // Full-slot views are drawn after the not-working views, so they appear on top of
            // them.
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

            // Schedulers are drawn first, so appointments paint over them where they overlap.
            if (mCalendarViewSettings.showSchedulers) {
                drawAppointmentDrawingViews(canvas, mSchedulerViews);
            }

            if (mCalendarViewSettings.showAppointments) {
                drawAppointmentDrawingViews(canvas, mAppointmentViews);
            }

            canvas.restoreToCount(saveCount);
        }

        @Override
        AppointmentDrawingView createAppointmentDrawingView(MotionEvent e, boolean useSlot, int viewType) {
            float x = e.getX();
            float y = e.getY();
            // Touches on either header, or horizontally outside the content, return null. The tap
            // handlers then fall through to their other cases.
            if (x <= mHeaderColumnRect.right || y <= mHeaderRowRect.bottom ||
                    (x < mContentRect.left) || (x >= mContentRect.right)) {
                return null;
            }

            int row = getRowFromY(y);
            AppointmentSettingsInfo shopInfo = mShopInfos.get(row);
            AppointmentViewModel viewModel = getAppointmentViewModel(shopInfo.shopId, row);
            // The time block must be nonzero, or this integer division throws. Values above 60
            // give 0 slots per hour.
            int slotsPerHour = 60 / viewModel.getTimeBlock();
            float slotWidth = mCellWidth / slotsPerHour;
            int slot = (int) (getOffsetX(x) / slotWidth);
            // The start is snapped to the slot grid. For example, with a time block of 15 there
            // are 4 slots per cell; with a 200px cell each slot is 50px, so an offset of 130 is
            // slot 2 and starts at openTime + 30.
            int startTime = shopState.openTime + slot * viewModel.getTimeBlock();
            // An end of -1 means no end was chosen. Only long press asks for a one-slot end.
            int endTime = -1;
            if (useSlot) {
                endTime = startTime + viewModel.getTimeBlock();
            }
            return createAppointmentDrawingView(shopInfo.shopId, viewType, startTime, endTime, null, row);
        }

        @Override
        boolean handleOnLongPress(MotionEvent e) {
            AppointmentDrawingView view = null;
            // Appointments (type 1) are searched before schedulers (type 4), so an appointment
            // wins where both lie under the finger.
            if (mCalendarViewSettings.showAppointments) {
                view = findAppointmentDrawingViewByXY(e.getX(), e.getY(), 1);
            }

            if (view == null && mCalendarViewSettings.showSchedulers) {
                view = findAppointmentDrawingViewByXY(e.getX(), e.getY(), 4);
            }

            if (view != null) {
                mDraggableView.attachView(view, e, 0);
                mTimeIndicatorsView.set(view.viewType, view.startTime, view.endTime, view.row);
                return true;
            }
            // Long press on an empty spot starts dragging a new one-slot appointment.
            view = createAppointmentDrawingView(e, true, 1);
            if (view != null) {
                mDraggableView.attachView(view, e, 0);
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

            if (view != null) {
                mCallback.onSelect(view);
                return true;
            }
            // Single tap on an empty spot creates an appointment with no end. The false argument
            // passes through to onCreate.
            view = createAppointmentDrawingView(e, false, 1);
            if (view != null) {
                mCallback.onCreate(view, false);
                return true;
            }

            float x = e.getX();
            float y = e.getY();
            // A tap on a store's name in the header column, within content height, reports that
            // store.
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

    abstract class CalendarViewMode {
        RectF curViewport;
        boolean scrollHorizontalEnabled = true;
        boolean scrollVerticalEnabled = true;
        boolean scaleHorizontalEnabled = true;
        boolean scaleVerticalEnabled = true;
        ShopState curShopState;

        /**
         * The content starts after the header column width plus the left margin, and ends the
         * right margin short of the view width. The header rects are derived from it, so it must
         * be set first.
         */
        void init(String size) {
            float w = mViewRect.width();
            float h = mViewRect.height();
            mContentRect.set((int) (mCalendarDrawingStyle.mHeaderColumnStyle.width + mHeaderRowMarginLeft),
                    (int) mCalendarDrawingStyle.mHeaderRowStyle.height,
                    Math.round(w - mHeaderRowMarginRight), (int) h);
            mHeaderRowRect.set((int) mCalendarDrawingStyle.mHeaderColumnStyle.width, 0, (int) w, mContentRect.top);
            mHeaderColumnRect.set(0, mContentRect.top, (int) mCalendarDrawingStyle.mHeaderColumnStyle.width, mContentRect.bottom);
            mPrivateFlags |= 1;
            // Positions are computed only after all three rects are set.
            computePositions(size);
        }
    }
}
