package com.pelvivio.appointment.calendar;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import com.pelvivio.appointment.model.BaseModel;
import com.pelvivio.appointment.util.PixelUtil;
import com.pelvivio.appointment.util.Util;
import com.pelvivio.appointment.vm.ShopState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Day calendar: minutes run along x in time blocks, rows run along y.
 */
public class DayCalendarView extends BaseCalendarView {

    private CalendarViewMode mCalendarViewMode;

    // time column labels
    protected String[] mColumnTimeStrings;

    // time column sub-section boundaries and status
    protected float mColumnSubTimeHaftWidth;
    protected String[] mColumnSubTimeStrings;
    protected float[][] mColumnSubTimeBoundaries;
    protected boolean[] mColumnSubTimeStatus;

    protected float mSubLineHaftWidth;
    protected boolean[] mSubLineStatus;
    protected float[][] mSubLineBoundaries;

    // Draw not working area
    protected final ArrayList<AppointmentDrawingView> mNotWorkingViews = new ArrayList<AppointmentDrawingView>();
    protected final ArrayList<AppointmentDrawingView> mDefaultNotWorkingViews = new ArrayList<AppointmentDrawingView>();
    protected final ArrayList<AppointmentDrawingView> mFullSlotViews = new ArrayList<AppointmentDrawingView>();

    // Draw current time
    private Path mCurrentTimePath;

    // Dragging
    private DraggableView mDraggableView = new DraggableView();
    private HashMap<String, AppointmentDrawingView> mLastAppointmentDrawingViews = new HashMap<String, AppointmentDrawingView>();

    // Draw floating layout
    private FloatingView mFloatingView = new FloatingView();

    private String mFocusTime;
    private int mFocusRow = -1;
    private DayCalendarViewProps props;
    private ShopState shopState;


    protected int getTimeBlockIndex(float axisX, int timeBlock) {
        // A block is mCellWidth / 60 * timeBlock pixels wide, and adding 0.5 rounds to the nearest
        // block. For example, with mCellWidth 120 and timeBlock 15 a block is 30 px, so offset 44
        // gives 1.47 + 0.5, which becomes index 1. A small negative offset also rounds to 0
        // because the cast truncates toward zero.
        int index = (int) (((getOffsetX(axisX)) / (mCellWidth / 60F * timeBlock)) + 0.5F);
        // Inclusive upper bound so the right edge of the last column is a valid index. For
        // example, 10 columns with 15-minute blocks give 40.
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
     * Clamps touches above or below the content to the first or last row.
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
     * Section 0 uses this view's own time block. Other sections read theirs from the view model.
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


    public RectF getDrawRect(RectF rect) {
        return new RectF(getDrawX(rect.left), getDrawY(rect.top), getDrawX(rect.right), getDrawY(rect.bottom));
    }


    public RectF getDraggingInitialViewport() {
        // Falls back to the current viewport when no drag has captured a non-empty one.
        return mDraggableView.mInitialViewport != null && !mDraggableView.mInitialViewport.isEmpty() ? mDraggableView.mInitialViewport : mCurrentViewport;
    }

    public RectF getCurrentViewport() {
        return mCurrentViewport;
    }

    private RectF mLastGroupStoresViewport;

    public RectF getLastGroupStoresViewport() {
        return mLastGroupStoresViewport;
    }

    @Override
    protected void computeMinMaxViewportSize(float axisXMin, float axisXMax, int contentRow, int contentColumn, int
            column) {
        super.computeMinMaxViewportSize(axisXMin, axisXMax, contentRow, contentColumn, column);
        mCalendarViewMode.computeMinMaxViewportSize(axisXMin, axisXMax, contentRow, contentColumn, column);
    }

    @Override
    protected void computeInitialViewportSize(float axisXMin, float axisXMax, int contentRow, int contentColumn, int
            column) {
        // Priority order: restored viewport, then zoom mode 1 (whole content), then focus time,
        // then the base default.
        if (props.lastGroupStoresViewport != null && !props.lastGroupStoresViewport.isEmpty()) {
            mLastGroupStoresViewport = new RectF(props.lastGroupStoresViewport);
        }

        if (props.currentViewport != null && !props.currentViewport.isEmpty()) {
            mCurrentViewport.set(props.currentViewport);
            constrainViewport(mCurrentViewport);
        } else if (mCalendarViewSettings.defaultZoomMode == 1) {
            mCurrentViewport.set(-1.0F, -1, 1, 1);
        } else if (props.focusTime != null) {
            mFocusTime = props.focusTime;
            mFocusRow = props.focusRow;
            float cutWidth = mCalendarDrawingStyle.mInitCellWidth * contentColumn;
            float cutHeight = mCalendarDrawingStyle.mInitCellHeight * contentRow;
            // Visible fraction of the content, scaled to the 2-unit span of the normalized
            // viewport.
            float stretchX = (axisXMin / cutWidth) * 2.0F;
            float stretchY = (axisXMax / cutHeight) * 2.0F;
            // Puts the focus minute about a quarter of the visible width from the left edge, never
            // before the start or past the end of the content. For example, open 540, close 1260,
            // cutWidth 1440 and width 480 with focus 12:00 give 360 + 360 - 480 = 240 px, which is
            // 0.333 in the -1..1 span.
            float focusTimeX = Math.max(Math.min((Util.getMinutes(mFocusTime) - this.shopState.openTime) * cutWidth / (this.shopState.closeTime - this.shopState.openTime)
                    + mContentRect.width() * 3.0F / 4.0F, cutWidth) - mContentRect.width(), 0.0F) / cutWidth * 2.0F;
            // A focus row of -1 means no vertical offset.
            float focusTimeY = mFocusRow != -1 ? Math.max(Math.min(mFocusRow * mCellHeight + mContentRect.height()
                    * 3.0F / 4.0F, cutHeight) - mCurrentViewport.height(), 0.0F) / cutHeight * 2.0F : 0.0F;
            mCurrentViewport.set(-1.0F, 1 - stretchY, -1.0F + stretchX, 1.0F);
            mCurrentViewport.offset(focusTimeX, focusTimeY);
        } else {
            super.computeInitialViewportSize(axisXMin, axisXMax, contentRow, contentColumn, column);
        }
    }

    @Override
    protected void computeOnLayoutChanged(float axisXMin, float axisXMax, int contentRow, int contentColumn, int
            column) {
        super.computeOnLayoutChanged(axisXMin, axisXMax, contentRow, contentColumn, column);
        float mCurrentTimeLength = PixelUtil.toPixelFromDIP((float) 18);
        float mCurrentTimeWidth = PixelUtil.toPixelFromDIP((float) 12);
        float mCurrentTimeStroke = PixelUtil.toPixelFromDIP((float) 2);
        // The path is reused, and reset keeps repeated layouts from appending shapes. It forms a
        // marker centred on x = 0: an 18dp-wide head tapering to a 2dp stem down to the view
        // height.
        if (mCurrentTimePath == null) {
            mCurrentTimePath = new Path();
        } else {
            mCurrentTimePath.reset();
        }
        mCurrentTimePath.moveTo(-mCurrentTimeLength / 2, -mCurrentTimeWidth);
        mCurrentTimePath.lineTo(mCurrentTimeLength / 2, -mCurrentTimeWidth);
        mCurrentTimePath.lineTo(mCurrentTimeStroke / 2, 0);
        mCurrentTimePath.lineTo(mCurrentTimeStroke / 2, mViewRect.height());
        mCurrentTimePath.lineTo(-mCurrentTimeStroke / 2, mViewRect.height());
        mCurrentTimePath.lineTo(-mCurrentTimeStroke / 2, 0);
        mCurrentTimePath.close();
    }

    @Override
    protected void computeOnCellSizeChanged(float axisXMin, float axisXMax, int contentRow, int contentColumn, int
            column) {
        super.computeOnCellSizeChanged(axisXMin, axisXMax, contentRow, contentColumn, column);
        // Four floats per segment (x0, y0, x1, y1) as drawLines expects, plus one extra line for
        // the closing edge. The sub-line buffer reserves 60 / mTimeBlock slots per column, so
        // mTimeBlock must be non-zero.
        mVerticalLinesBuffer = new float[(contentRow() + 1) * 4];
        mHorizontalLinesBuffer = new float[(contentColumn() + 1) * 4];
        mHorizontalSubLinesBuffer = new float[(contentColumn() + 1) * (60 / mTimeBlock) * 4];
        // Minutes are truncated to whole hours. For example, 540 to 1260 gives hours 9 to 21,
        // which is 13 labels.
        int openTime = shopState.openTime / 60;
        int closeTime = shopState.closeTime / 60;
        mColumnTimeStrings = new String[closeTime - openTime + 1];
        // Sub-labels per hour exclude the full hour. For example, a 15-minute block gives 3 (:15,
        // :30, :45), and a 60-minute block gives 0.
        int countPerHour = 60 / getTimeBlock() - 1;
        mColumnSubTimeStrings = new String[(closeTime - openTime) * countPerHour];
        for (int i = 0; i < mColumnTimeStrings.length; i++) {
            int hour = openTime + i;
            if (hour < 24) {
                mColumnTimeStrings[i] = String.valueOf(hour);
            } else {
                // Hours from 24 on use the next_day template, with $0 replaced by the hour minus
                // 24.
                mColumnTimeStrings[i] = props.res.strings.get("next_day").replace("$0", String.valueOf(hour - 24));
            }
            // The last hour label ends the range, so it gets no sub-labels.
            if (i < mColumnTimeStrings.length - 1) {
                for (int j = 0; j < countPerHour; j++) {
                    mColumnSubTimeStrings[i * countPerHour + j] = Util.getHMM(shopState.openTime +
                            i * 60 + (j + 1) * getTimeBlock(), props.res.strings.get("next_day"));
                }
            }
        }
        // One slot per sub-time within an hour, shared by every column.
        mColumnSubTimeStatus = new boolean[countPerHour];
        mColumnSubTimeBoundaries = new float[countPerHour][2];
        mSubLineStatus = new boolean[countPerHour];
        mSubLineBoundaries = new float[countPerHour][2];
    }

    @Override
    protected void computeOnViewportSizeChanged(float axisXMin, float axisXMax, int contentRow, int contentColumn,
                                                int column) {
        super.computeOnViewportSizeChanged(axisXMin, axisXMax, contentRow, contentColumn, column);
        // Skipped when the block is a whole hour. Statuses are cleared before being recomputed for
        // the new unit width.
        if (mColumnSubTimeStatus.length > 0) {
            for (int i = 0; i < mColumnSubTimeStatus.length; i++) {
                mColumnSubTimeStatus[i] = false;
                mColumnSubTimeBoundaries[i][0] = mCellUnitWidth * i - mColumnSubTimeHaftWidth;
                mColumnSubTimeBoundaries[i][1] = mCellUnitWidth * i + mColumnSubTimeHaftWidth;
                mSubLineStatus[i] = false;
                mSubLineBoundaries[i][0] = mCellUnitWidth * i - mSubLineHaftWidth;
                mSubLineBoundaries[i][1] = mCellUnitWidth * i + mSubLineHaftWidth;
            }
            calculateSubTimeStatus(mColumnSubTimeStatus, mColumnSubTimeBoundaries, 0,
                    mColumnSubTimeStatus.length - 1, -mCellUnitWidth + mColumnSubTimeHaftWidth,
                    mColumnSubTimeStatus.length * mCellUnitWidth - mColumnSubTimeHaftWidth);
            calculateSubTimeStatus(mSubLineStatus, mSubLineBoundaries, 0,
                    mSubLineStatus.length - 1, -mCellUnitWidth + mSubLineHaftWidth,
                    mSubLineStatus.length * mCellUnitWidth - mSubLineHaftWidth);
        }
        // Floating positions depend on the viewport, so they are recomputed after it changes.
        mFloatingView.computePositions();
    }

    @Override
    protected void computeOnViewsChanged(float axisXMin, float axisXMax, int contentRow, int contentColumn, int
            column) {
        super.computeOnViewsChanged(axisXMin, axisXMax, contentRow, contentColumn, column);
        // Rects are recomputed for all three overlay lists whenever the views change.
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
        mCalendarViewMode.computeAppointmentAndScheduler();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The mode may not be set yet when the first size change arrives.
        if (mCalendarViewMode != null) {
            mCalendarViewMode.init("onSizeChanged");
            notifyOnDataSetChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With this flag bit set, the event is consumed without being passed on.
        if ((mViewFlags & 0x00000010) == 0x00000010) {
            return true;
        }
        // True unless the view is enabled and neither the drag handler nor the base class consumed
        // the event. A disabled view therefore swallows every event. The drag handler goes first,
        // and the base class is only asked if the drag handler did not consume the event.
        return isEnabled() && !mDraggableView.onTouchEvent(event) && !super.onTouchEvent(event) ? false : true;
    }

    @Override
    protected boolean handleOnScroll(float distanceX, float distanceY) {
        // With no mode set, scroll and scale are reported as unhandled.
        return mCalendarViewMode != null && mCalendarViewMode.handleOnScroll(distanceX, distanceY);
    }

    @Override
    protected boolean handleOnScale(ScaleGestureDetector detector, float focusX, float focusY) {
        return mCalendarViewMode != null && mCalendarViewMode.handleOnScale(detector, focusX, focusY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn without content, which also keeps the line buffers and per-cell math
        // off empty sizes.
        if (contentWidth() <= 0 || contentHeight() <= 0 || !(contentColumn() > 0) || !(contentRow() > 0)) {
            return;
        }
        //set the background;
        drawBackground(canvas);
        //Draw header;
        drawHeader(canvas);
        //Draw content
        drawContent(canvas);
        // Floating and drag layers draw above the content, and the time indicators and seekbar
        // come last so they stay on top.
        mFloatingView.draw(canvas);
        mDraggableView.draw(canvas);
        //draw time;
        drawTimeIndicators(canvas);
        //today seekbar;
        drawTodaySeekbar(canvas);
    }

    /**
     * Shaded areas go first so the grid lines are drawn over them.
     */
    protected void drawBackground(Canvas canvas) {
        drawNotWorkingViews(canvas);
        drawOutOfNormalizedWorkingTimes(canvas);
        drawGridLines(canvas);
        if (props.displayFirstAdmission) {
            mCalendarViewMode.drawFirstApptTime(canvas);
        }
        mCalendarViewMode.drawLastApptTime(canvas);
    }

    protected void drawNotWorkingViews(Canvas canvas) {
        mCalendarViewMode.drawNotWorkingViews(canvas);
    }

    protected void drawOutOfNormalizedWorkingTimes(Canvas canvas) {
        // Left edge of the scrolled content. Header-row space before it, and after the surface
        // end, is shaded as inactive.
        float amountLeft = mContentRect.left - scrollLeft;
        if (amountLeft > mHeaderRowRect.left) {
            mCalendarDrawingStyle.mBackgroundPaint.setColor(mCalendarDrawingStyle.mInactiveCellColor);
            canvas.drawRect(mHeaderRowRect.left, mContentRect.top + mCalendarDrawingStyle
                    .mGridThickness, amountLeft, mContentRect.bottom - mCalendarDrawingStyle.mGridThickness, mCalendarDrawingStyle.mBackgroundPaint);
        }

        float amountRight = amountLeft + mSurfaceRect.width();
        if (amountRight < mHeaderRowRect.right) {
            mCalendarDrawingStyle.mBackgroundPaint.setColor(mCalendarDrawingStyle.mInactiveCellColor);
            canvas.drawRect(amountRight, mContentRect.top + mCalendarDrawingStyle.mGridThickness,
                    mHeaderRowRect.right, mContentRect.bottom - mCalendarDrawingStyle.mGridThickness, mCalendarDrawingStyle.mBackgroundPaint);
        }
    }

    protected void drawGridLines(Canvas canvas) {
        int contentRow = contentRow();
        int contentColumn = contentColumn();
        float left = mContentRect.left - scrollLeft;
        float top = mContentRect.top - scrollTop;
        int verticalCount = 0;
        // The count values hold floats, not lines, matching the count argument of drawLines.
        for (int t = 0; t <= contentRow; t++) {
            mVerticalLinesBuffer[verticalCount + 1] = top + t * mCellHeight;

            // The closing line is pulled inside by the grid thickness so it stays within the
            // content.
            if (t == contentRow) {
                mVerticalLinesBuffer[verticalCount + 1] -= mCalendarDrawingStyle.mGridThickness;
            }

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

            // Sub-lines exist only inside a column, at (i + 1) unit widths from its left edge, and
            // only where the status allows.
            if (t < contentColumn) {
                if (mSubLineStatus.length > 0) {
                    for (int i = 0; i < mSubLineStatus.length; i++) {
                        if (mSubLineStatus[i]) {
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

        // Sub-lines are drawn before the main column lines so the main lines cover them.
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
        // Restored so the header separators always use the main grid colour.
        mCalendarDrawingStyle.mGridPaint.setColor(mCalendarDrawingStyle.mGridColor);
        if (mCalendarDrawingStyle.mHasHeaderRow == 1) {
            canvas.drawLine(0, mContentRect.top, mViewRect.right, mContentRect.top, mCalendarDrawingStyle.mGridPaint);
        }
        if (mCalendarDrawingStyle.mHasHeaderColumn == 1) {
            canvas.drawLine(mHeaderColumnRect.right, mContentRect.top, mHeaderColumnRect.right, mContentRect
                    .bottom, mCalendarDrawingStyle.mGridPaint);
        }
    }

    protected void drawAppointmentDrawingViews(Canvas canvas, Collection<AppointmentDrawingView> signAppViews) {
        if (signAppViews.size() > 0) {
            float left = mContentRect.left - scrollLeft;
            float top = mContentRect.top - scrollTop;
            for (AppointmentDrawingView signAppView : signAppViews) {
                // A stored last view replaces the model's view and is drawn with no scroll offset.
                AppointmentDrawingView lastView = signAppView.data instanceof BaseModel ? mLastAppointmentDrawingViews
                        .get(signAppView.getDataId()) : (AppointmentDrawingView) null;
                if (lastView != null) {
                    mCalendarViewMode.drawAppointmentDrawingView(canvas, lastView, 0, 0);
                } else {
                    mCalendarViewMode.drawAppointmentDrawingView(canvas, signAppView, left, top);
                }
            }
        }
    }

}
