package com.pelvivio.appointment.calendar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.pelvivio.appointment.model.EmployeeInfo;
import com.pelvivio.appointment.util.PixelUtil;
import com.pelvivio.appointment.vm.ShopState;
import java.util.ArrayList;

/**
 * Day view that draws one header row per employee, the shop's first and last appointment markers,
 * the current time marker and the appointment blocks.
 */
public class DayCalendarView extends BaseCalendarView {
    private float mApptCountRoundedSize;

    private Path mCurrentTimePath;
    private int mCurrentTime;
    private ShopState shopState;

    private DrawingDayInfo mDrawingDayInfo;

    private float mLastApptTimeWidth;

    protected final ArrayList<AppointmentDrawingView> mAppointmentViews = new ArrayList<AppointmentDrawingView>();

    protected final ArrayList<AppointmentDrawingView> mSchedulerViews = new ArrayList<AppointmentDrawingView>();

    private ArrayList<EmployeeInfo> mEmployeeInfos = new ArrayList<EmployeeInfo>();

    private DraggableView mDraggableView = new DraggableView();

    private Path mAdmissionTimePath = new Path();

    /**
     * Drawing and touch steps for the day view. They share mTempRect and the paints in
     * mCalendarDrawingStyle, so each step sets the colour and anti-aliasing it needs and turns
     * anti-aliasing back off.
     */
    abstract class CalendarViewMode {

        void drawHeaderColumnInDay(Canvas canvas) {
            if (mCalendarDrawingStyle.mHasHeaderColumn == 0) {
                return;
            }

            // Employee i pairs with mEmployeeInfos and the employeeAppt arrays at index i, so each
            // must hold at least contentRow() entries.
            int contentViewCount = contentRow();
            float baseTextY = mContentRect.top - scrollTop;
            mCalendarDrawingStyle.mHeaderPaint.setTextAlign(Paint.Align.LEFT);
            mCalendarDrawingStyle.mHeaderPaint.setTextSize(mCalendarDrawingStyle.mHeaderColumnStyle.textSize);
            mTempRect.set(mHeaderColumnRect);
            int saveCount = canvas.save();
            canvas.clipRect(mTempRect);
            for (int i = 0; i < contentViewCount; i++) {
                EmployeeInfo item = mEmployeeInfos.get(i);
                mTempRect.left = mHeaderColumnRect.left;
                mTempRect.top = baseTextY + i * mCellHeight;
                mTempRect.right = mHeaderColumnRect.right;
                mTempRect.bottom = mTempRect.top + mCellHeight;
                // Rows scrolled out of the header column are skipped. The clip alone would still
                // run their drawing work.
                if (mTempRect.intersects(mHeaderColumnRect.left, mHeaderColumnRect.top, mHeaderColumnRect.right, mHeaderColumnRect.bottom)) {
                    canvas.save();
                    canvas.translate(mTempRect.left, mTempRect.top);
                    mCalendarDrawingStyle.mBackgroundPaint.setColor(item.colorInt);
                    canvas.drawRect(0, 0, mCalendarDrawingStyle.mTextPadding, mTempRect.height(), mCalendarDrawingStyle.mBackgroundPaint);
                    mCalendarDrawingStyle.mHeaderPaint.setColor(mCalendarDrawingStyle.mHeaderColumnStyle.textColor);
                    canvas.drawText(item.fullName, mCalendarDrawingStyle.mTextPadding * 2, mCalendarDrawingStyle.mTextPadding * 2 + mCalendarDrawingStyle.mHeaderColumnStyle.textHeight,
                            mCalendarDrawingStyle.mHeaderPaint);

                    if (mDrawingDayInfo.employeeApptCountStrings[i] != null && mDrawingDayInfo.employeeApptCountStrings[i].length() > 0) {
                        // A width of 0 means not yet measured, so each count string is measured
                        // once and the result is cached.
                        if (mDrawingDayInfo.employeeApptCountWidths[i] == 0) {
                            mDrawingDayInfo.employeeApptCountWidths[i] = mCalendarDrawingStyle.mHeaderPaint.measureText(mDrawingDayInfo.employeeApptCountStrings[i]);
                        }

                        // These coordinates are relative to the row's top-left corner, because the
                        // canvas was translated to it.
                        mTempRect.left = mCalendarDrawingStyle.mTextPadding * 2;
                        mTempRect.top = mCalendarDrawingStyle.mTextPadding * 3 + mCalendarDrawingStyle.mHeaderColumnStyle.textHeight;
                        mTempRect.bottom = mTempRect.top + mCalendarDrawingStyle.mHeaderColumnStyle.textHeight + mCalendarDrawingStyle.mTextPadding * 2;

                        // A count of more than one character gets a pill sized to the text. A
                        // single character gets a square, width equal to height, so it can be
                        // drawn as a circle.
                        if (mDrawingDayInfo.employeeApptCountStrings[i].length() > 1) {
                            mTempRect.right = mTempRect.left + mDrawingDayInfo.employeeApptCountWidths[i] + mCalendarDrawingStyle.mTextPadding * 2;
                        } else {
                            mTempRect.right = mTempRect.left + mTempRect.height();
                        }

                        // Rows shorter than 48dp have no room for the badge, so it is left out.
                        if (mCellHeight >= PixelUtil.toPixelFromDIP(48)) {
                            int saveCount2 = canvas.save();
                            // The badge shrinks with short rows and never grows, for example a
                            // 123px row gives a scale of 0.75.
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
                            // -1 is the ARGB int for opaque white.
                            mCalendarDrawingStyle.mHeaderPaint.setColor(-1);
                            canvas.drawText(mDrawingDayInfo.employeeApptCountStrings[i], mTempRect.left + (mTempRect.width() - mDrawingDayInfo.employeeApptCountWidths[i]) * 0.5F,
                                    mTempRect.centerY() + mCalendarDrawingStyle.mHeaderColumnStyle.textHeight * 0.5F, mCalendarDrawingStyle.mHeaderPaint);

                            // Undoes the scale and translate before the row-level restore below.
                            canvas.restoreToCount(saveCount2);
                        }
                    }
                    canvas.restore();
                }
            }
            canvas.restoreToCount(saveCount);
        }

        void drawTotalApptInDay(Canvas canvas) {
            if (TextUtils.isEmpty(mDrawingDayInfo.totalApptCountString)) {
                return;
            }

            mCalendarDrawingStyle.mHeaderPaint.setTextSize(mCalendarDrawingStyle.mHeaderColumnStyle.textSize);

            // A width of 0 means not yet measured, so the total string is measured once and the
            // result is cached.
            if (mDrawingDayInfo.totalApptCountWidth == 0) {
                mDrawingDayInfo.totalApptCountWidth = mCalendarDrawingStyle.mHeaderPaint.measureText(mDrawingDayInfo.totalApptCountString);
            }

            mTempRect.left = mHeaderColumnRect.left + mCalendarDrawingStyle.mTextPadding;
            // Centres a 48dp-tall badge vertically in the header row.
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
         * Reuses the given path when there is one, so drawing does not allocate every frame. Mode
         * 1 puts a flag 6dp past the right edge at the top, slanting back to that edge 7dp down.
         * Any other mode mirrors the shape to the left edge.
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

        void drawLastApptTime(Canvas canvas) {
            // The null check must come first because comparing a null boxed time would throw. The
            // last time may equal closeTime but not openTime.
            if (shopState.lastApptTime != null && shopState.lastApptTime > shopState.openTime && shopState.lastApptTime <= shopState.closeTime) {
                float drawX = getDrawX(getOffsetXFromTime(shopState.lastApptTime)) - mLastApptTimeWidth / 2;
                // The marker is drawn only while its left edge stays within the content area
                // widened by the header row margins.
                if (!(drawX < mContentRect.left - mHeaderRowMarginLeft || drawX > mContentRect.right + mHeaderRowMarginRight)) {
                    mCalendarDrawingStyle.mBackgroundPaint.setColor(mCalendarDrawingStyle.mLastApptTimeColor);

                    //draw last apt time
                    mTempRect.set(drawX, mContentRect.top, drawX + mLastApptTimeWidth, mContentRect.bottom);
                    buildAdmissionLinePath(mTempRect, 1, mAdmissionTimePath);
                    int saveCount = canvas.save();
                    canvas.clipRect(mContentRect.left - mHeaderRowMarginLeft, mContentRect.top, mContentRect.right + mHeaderRowMarginRight, mContentRect.bottom);
                    canvas.drawPath(mAdmissionTimePath, mCalendarDrawingStyle.mBackgroundPaint);
                    canvas.restoreToCount(saveCount);
                }
            }
        }

        void drawFirstApptTime(Canvas canvas) {
            // The first time may equal openTime but not closeTime, the opposite of the last time.
            if (shopState.firstApptTime != null && shopState.firstApptTime >= shopState.openTime && shopState.firstApptTime < shopState.closeTime) {
                float drawX = getDrawX(getOffsetXFromTime(shopState.firstApptTime)) - mLastApptTimeWidth / 2;
                // The lower bound is one marker width further left than for the last time.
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

        void drawContent(Canvas canvas) {
            int saveCount = canvas.save();
            canvas.clipRect(mContentRect.left - mHeaderRowMarginLeft, mContentRect.top, mContentRect.right + mHeaderRowMarginRight, mContentRect.bottom);
            // Scheduler blocks go first so appointment blocks are painted on top of them.
            drawAppointmentDrawingViews(canvas, mSchedulerViews);
            drawAppointmentDrawingViews(canvas, mAppointmentViews);
            canvas.restoreToCount(saveCount);
        }

        void drawTodaySeekbar(Canvas canvas) {
            // The current time marker shows only on today and only within opening hours, ends
            // included.
            if (mDrawingDayInfo.isToday && mCurrentTime >= shopState.openTime && mCurrentTime <= shopState.closeTime) {
                float x = mContentRect.left - scrollLeft + getOffsetXFromTime(mCurrentTime);
                // x may equal mHeaderRowRect.left but must stay below mViewRect.right.
                if (!(x < mHeaderRowRect.left || x >= mViewRect.right)) {
                    mCalendarDrawingStyle.mBackgroundPaint.setColor(mCalendarDrawingStyle.mTodaySeekbarColor);
                    mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(true);
                    int saveCount = canvas.save();
                    canvas.translate(x, PixelUtil.toPixelFromDIP(36) + 6);
                    canvas.drawPath(mCurrentTimePath, mCalendarDrawingStyle.mBackgroundPaint);
                    canvas.restoreToCount(saveCount);
                    mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(false);
                }
            }
        }

        /**
         * A dragged overlay is finished as either a new view or a moved selected view. With no
         * overlay the drag state is set to 3 and the touch is always consumed.
         */
        boolean onTouchUp(MotionEvent e) {
            if (mDraggableView.overlayView != null) {
                if (mDraggableView.overlayView.isNew) {
                    return onTouchUpNewView(e);
                } else {
                    return onTouchUpSelectedView(e);
                }
            }
            mDraggableView.setState(3);
            return true;
        }
    }
}
