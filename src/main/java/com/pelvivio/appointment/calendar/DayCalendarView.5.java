package com.pelvivio.appointment.calendar;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import com.pelvivio.appointment.R;
import com.pelvivio.appointment.util.PixelUtil;
import com.pelvivio.appointment.vm.ShopState;
import java.util.ArrayList;
import java.util.Calendar;

public class DayCalendarView extends BaseCalendarView {
    private ShopState shopState;

    private DayCalendarViewProps props;
    private ArrayList<DrawingDayInfo> mDrawingDayInfos;

    /** Current time, used to position the today seekbar */
    private int mCurrentTime;
    /** Width of the first/last appointment time marker, in pixels */
    private float mLastApptTimeWidth;
    /** Corner radius of the appointment count background */
    private float mApptCountRoundedSize;

    protected final ArrayList<AppointmentDrawingView> mNotWorkingViews = new ArrayList<>();
    protected final ArrayList<AppointmentDrawingView> mAppointmentViews = new ArrayList<>();
    protected final ArrayList<AppointmentDrawingView> mSchedulerViews = new ArrayList<>();
    protected final ArrayList<AppointmentDrawingView> mFullSlotViews = new ArrayList<>();

    private Path mAdmissionTimePath = new Path();

    class DailyViewMode extends CalendarViewMode {
        DailyViewMode() {
            super();
        }

        @Override
        String name() {
            return "daily";
        }

        @Override
        void init(String type) {
            // These margins and header flags are set before super.init(type). Keep that order if
            // the base init reads them.
            mHeaderRowMarginLeft = 0;
            mHeaderRowMarginRight = PixelUtil.toPixelFromDIP(24);
            mCalendarDrawingStyle.mHasHeaderColumn = 1;
            mCalendarDrawingStyle.mHasHeaderRow = 1;

            super.init(type);
        }
    }

    class WeeklyViewMode extends DailyViewMode {
        @Override
        float getHeightToTouchableNewAppointment(int col, int row) {
            // The touch height is always taken from column 1, whatever column was touched.
            return super.getHeightToTouchableNewAppointment(1, row);
        }

        void drawHeaderColumnInDay(Canvas canvas) {
            if (mCalendarDrawingStyle.mHasHeaderColumn == 0) return;
            // Rows up to contentRow() are read from mDrawingDayInfos, so the list must hold at
            // least that many entries.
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
                // The weekend colour is the base. Today overrides it, and holiday applies only
                // when the day is not today.
                color = item.dayType == Calendar.SUNDAY ? R.color.appt_day_sun :
                    (item.dayType == Calendar.SATURDAY ? R.color.appt_day_sat : R.color.appt_day_default);
                if(item.isToday) color = R.color.colorPrimary;
                else if(item.isHoliday) color = R.color.appt_day_sun;
                // Next drawing block values
                mTempRect.left = mHeaderColumnRect.left;
                // Row i starts i cell heights below the content top, shifted by the scroll. With
                // cellHeight 100, top 50 and scrollTop 120, row 2 starts at 200 + 50 - 120 = 130.
                mTempRect.top = i * mCellHeight + dy;
                mTempRect.right = mHeaderColumnRect.right;
                mTempRect.bottom = mTempRect.top + mCellHeight;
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

                    // The count for row i is read from index i of that row's own arrays, so each
                    // row's arrays must have at least i + 1 entries.
                    if (!TextUtils.isEmpty(item.employeeApptCountStrings[i])){
                        // A width of 0 means not measured yet. The first draw measures it and
                        // later frames reuse it.
                        if (item.employeeApptCountWidths[i] == 0)
                            item.employeeApptCountWidths[i] = mCalendarDrawingStyle.mHeaderPaint.measureText(item.employeeApptCountStrings[i]);

                        mTempRect.left = mCalendarDrawingStyle.mTextPadding;
                        // The badge sits below the date line: two paddings plus one text height
                        // from the row top.
                        mTempRect.top = mCalendarDrawingStyle.mTextPadding
                            + mCalendarDrawingStyle.mTextPadding
                            + mCalendarDrawingStyle.mHeaderColumnStyle.textHeight;
                        mTempRect.bottom = mTempRect.top +
                            mCalendarDrawingStyle.mHeaderColumnStyle.textHeight +
                            mCalendarDrawingStyle.mTextPadding * 2;
                        // Counts of two or more characters get a pill as wide as the text plus
                        // padding on both sides. A single character gets a square as wide as it is
                        // high, which is then drawn as a circle.
                        if (item.employeeApptCountStrings[i].length() > 1){
                            mTempRect.right = mTempRect.left + item.employeeApptCountWidths[i]
                                + mCalendarDrawingStyle.mTextPadding * 2;
                        } else {
                            mTempRect.right = mTempRect.left + mTempRect.height();
                        }

                        // The badge is drawn only when the row is at least 48 dp high.
                        if (mCellHeight >= PixelUtil.toPixelFromDIP(48)) {
                            canvas.save();
                            // Scale the count badge down if the cell is small
                            float scaleRate = Math.min(mCellHeight / 164.0f, 1);
                            canvas.scale(scaleRate, scaleRate);
                            // Translate if need scale
                            if (scaleRate < 1) {
                                float dxTranslate, dyTranslate;
                                // This offset is applied after scale(), so it is itself scaled.
                                // With a scale of 0.75 and 8 px padding, dx = 0.25 * 16 = 4 and dy
                                // = 0.25 * 72 = 18, both before scaling.
                                dxTranslate = (1 - scaleRate) * (2 * mCalendarDrawingStyle.mTextPadding);
                                dyTranslate = (1 - scaleRate) * 72.0f;
                                canvas.translate(dxTranslate, dyTranslate);
                            }
                            // Draw circle background
                            mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(true);
                            mCalendarDrawingStyle.mBackgroundPaint.setColor(item.employeeApptCountColor[i]);
                            if (item.employeeApptCountStrings[i].length() > 1) {
                                canvas.drawRoundRect(mTempRect, mApptCountRoundedSize,
                                    mApptCountRoundedSize, mCalendarDrawingStyle.mBackgroundPaint);
                            } else {
                                canvas.drawCircle(mTempRect.centerX(), mTempRect.centerY(), mTempRect.width() / 2, mCalendarDrawingStyle.mBackgroundPaint);
                            }
                            // Draw count of appointment
                            mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(false);
                            // White is left on the header paint. The next row sets its colour
                            // again before drawing its date.
                            mCalendarDrawingStyle.mHeaderPaint.setColor(Color.WHITE);
                            // The text is centred horizontally. The baseline is half a text height
                            // below the badge centre.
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
            // This undoes the header-column clip and any save left open inside the loop.
            canvas.restoreToCount(saveCount);
        }

        void drawTotalApptInDay(Canvas canvas){
            boolean isFullDay = true;
            int total = 0;
            for (int i = 0, n = mDrawingDayInfos.size(); i < n; ++i) {
                DrawingDayInfo item = mDrawingDayInfos.get(i);
                if (!TextUtils.isEmpty(item.employeeApptCountStrings[i])) {
                    // Only days with a non-empty count are added. parseInt throws on a count
                    // string that is not a number.
                    total += (Integer.parseInt(item.employeeApptCountStrings[i]));
                    // isFullDay stays true only if every counted day is full. It also stays true
                    // when no day has a count, which picks the full colour.
                    if (isFullDay && !item.isDayFull) isFullDay = false;
                }
            }
            if (total >= 0) {
                mCalendarDrawingStyle.mHeaderPaint.setTextSize(mCalendarDrawingStyle.mHeaderColumnStyle.textSize);
                String strApptDay = (String) props.res.strings.get("appt_dayview_total") + total;

                mTempRect.left = mHeaderColumnRect.left + mCalendarDrawingStyle.mTextPadding;
                // A 48 dp high pill is centred vertically in the header row.
                mTempRect.top = (mHeaderRowRect.height() - PixelUtil.toPixelFromDIP(48)) / 2.0f;
                mTempRect.right = mTempRect.left + mHeaderColumnRect.width() - PixelUtil.toPixelFromDIP(24);
                mTempRect.bottom = mTempRect.top + PixelUtil.toPixelFromDIP(48);
                // Draw rounded rectangle background
                mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(true);
                // This value goes straight to setColor, so it must be a colour int, not a resource
                // id.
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

        void drawLastApptTime(Canvas canvas){
            // clip rect to show only duration part of the view
            canvas.save();
            // The clip extends past the content rect by the header row margins. In daily mode that
            // is 0 on the left and 24 dp on the right.
            canvas.clipRect(mContentRect.left - mHeaderRowMarginLeft,
                mContentRect.top,
                mContentRect.right + mHeaderRowMarginRight,
                mContentRect.bottom);
            // draw the last appointment time marker of each day
            for (int i = 0, n = mDrawingDayInfos.size(); i < n; ++i) {
                DrawingDayInfo info = mDrawingDayInfos.get(i);
                // This local per-day state hides the shopState field. drawTodaySeekbar reads the
                // field, not this.
                ShopState shopState = getAppointmentViewModel(props.displayingShopId, i).getShopState();
                if (shopState.isOff) continue;
                if(shopState.lastApptTime == null) continue;
                // The last time must be strictly after opening and no later than closing.
                // drawFirstApptTime uses the opposite bounds.
                if(shopState.lastApptTime <= shopState.openTime || shopState.lastApptTime > shopState.closeTime)
                    continue;

                // get position (and check against the 'currently visible' region)
                float dy = mContentRect.top - scrollTop;
                // The marker is centred on the time's x position. First and last markers share the
                // same width.
                mTempRect.left = getDrawX(getOffsetXFromTime(shopState.lastApptTime)) - mLastApptTimeWidth / 2;
                mTempRect.right = mTempRect.left + mLastApptTimeWidth;
                mTempRect.top = i * mCellHeight + dy;
                mTempRect.bottom = (i + 1) * mCellHeight + dy;
                // Rows outside the widened content area are skipped.
                if (!mTempRect.intersects(mContentRect.left - mHeaderRowMarginLeft, mContentRect.top, mContentRect.right + mHeaderRowMarginRight, mContentRect.bottom))
                    continue;
                // draw the last admission time
                mCalendarDrawingStyle.mBackgroundPaint.setColor(mCalendarDrawingStyle.mLastApptTimeColor);
                // The last-time marker passes 1 and the first-time marker passes 0. Both reuse
                // mAdmissionTimePath.
                buildAdmissionLinePath(mTempRect, 1, mAdmissionTimePath);
                canvas.drawPath(mAdmissionTimePath, mCalendarDrawingStyle.mBackgroundPaint);
            }
            canvas.restore();
        }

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
                ShopState shopState = getAppointmentViewModel(props.displayingShopId, i).getShopState();
                if (shopState.isOff) continue;
                if (shopState.firstApptTime == null) continue;
                // The first time may equal the opening time but must be strictly before closing.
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
                buildAdmissionLinePath(mTempRect, 0, mAdmissionTimePath);
                canvas.drawPath(mAdmissionTimePath, mCalendarDrawingStyle.mBackgroundPaint);
            }
            canvas.restore();
        }

        void drawNotWorkingViews(Canvas canvas) {
            int saveCount = canvas.save();
            canvas.clipRect(mContentRect.left - mHeaderRowMarginLeft,
                mContentRect.top,
                mContentRect.right + mHeaderRowMarginRight,
                mContentRect.bottom);
            drawAppointmentDrawingViews(canvas, mNotWorkingViews);
            // Full-slot views are drawn only when the setting is on. They go after the not-working
            // views, so they paint over them.
            if (mCalendarViewSettings.showFullSlot) {
                drawAppointmentDrawingViews(canvas, mFullSlotViews);
            }
            canvas.restoreToCount(saveCount);
        }

        void drawContent(Canvas canvas) {
            int saveCount = canvas.save();
            canvas.clipRect(mContentRect.left - mHeaderRowMarginLeft,
                mContentRect.top,
                mContentRect.right + mHeaderRowMarginRight,
                mContentRect.bottom);

            // Scheduler views go first so appointments paint on top of them.
            drawAppointmentDrawingViews(canvas, mSchedulerViews);

            drawAppointmentDrawingViews(canvas, mAppointmentViews);

            canvas.restoreToCount(saveCount);
        }


        void drawTodaySeekbar(Canvas canvas) {
            int n = mDrawingDayInfos.size();
            for (int i = 0; i < n; ++i) {
                DrawingDayInfo info = mDrawingDayInfos.get(i);
                if (!info.isToday)
                    continue;
                // now draw the vertical line if current time is between opening and closing hours
                if (mCurrentTime < shopState.openTime || mCurrentTime > shopState.closeTime)
                    continue;

                // x is in view coordinates: the content left edge, minus the horizontal scroll,
                // plus the time offset.
                float x = mContentRect.left - scrollLeft + getOffsetXFromTime(mCurrentTime);
                // The seekbar is skipped when it falls left of the header row or at or past the
                // view's right edge.
                if (x < mHeaderRowRect.left || x >= mViewRect.right) continue;

                mCalendarDrawingStyle.mBackgroundPaint.setColor(mCalendarDrawingStyle.mTodaySeekbarColor);
                mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(true);
                float triHeight = PixelUtil.toPixelFromDIP(18);
                float triWidth = PixelUtil.toPixelFromDIP(12);
                // we will use 2-DIP width for the line regardless of preferred cell width
                float lineWidth = PixelUtil.toPixelFromDIP(2);
                float y = mContentRect.top + i * mCellHeight - scrollTop;

                // The shape has an 18 dp wide top edge that narrows over 12 dp to a 2 dp line,
                // which then runs down to the bottom of the row.
                Path draw = new Path();
                draw.moveTo(x - triHeight / 2, y);
                draw.lineTo(x + triHeight / 2, y);
                draw.lineTo(x + lineWidth / 2, y + triWidth);
                draw.lineTo(x + lineWidth / 2, y + mCellHeight);
                draw.lineTo(x - lineWidth / 2, y + mCellHeight);
                draw.lineTo(x - lineWidth / 2, y + triWidth);
                draw.close();

                canvas.save();
                canvas.clipRect(mContentRect.left - mHeaderRowMarginLeft,
                    mContentRect.top,
                    mContentRect.right + mHeaderRowMarginRight,
                    mContentRect.bottom);
                canvas.drawPath(draw, mCalendarDrawingStyle.mBackgroundPaint);
                canvas.restore();
                // Anti-aliasing is reset after each draw because the paint is shared.
                mCalendarDrawingStyle.mBackgroundPaint.setAntiAlias(false);
            }
        }
    }
}
