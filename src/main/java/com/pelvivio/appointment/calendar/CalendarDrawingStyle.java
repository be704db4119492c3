/*
 * Builds the colors, sizes and paints used to draw the calendar grid, reading them from app
 * resources in one constructor pass. Colors and dimensions are read first. Header row, header
 * column and cell text heights then come from measuring "A" at each text size, and the minimum
 * preview height is derived from the header column's. Fields not assigned here stay 0, false or
 * null after construction.
 */
package com.pelvivio.appointment.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;

import com.pelvivio.appointment.R;
import com.pelvivio.appointment.common.DrawingStyle;
import com.pelvivio.appointment.util.PixelUtil;

public class CalendarDrawingStyle {
/* Header row and header column */
  public DrawingStyle mHeaderRowStyle;
  public DrawingStyle mHeaderColumnStyle;

  /* Edge width and color */
  public float  mGridThickness;
  public int    mGridColor;
  public int    mSubGridColor;
  public float  mTextPadding;
  public int    mLastApptTimeColor;
  public int    mTodaySeekbarColor;
  public BitmapDrawable mIconRequireEmployeeDrawable;

  public float  mInitCellWidth;
  public float  mInitCellHeight;

  public float  mMinimumCellWidth;
  public float  mMaximumCellWidth;

  public float  mMinimumCellHeight;
  public float  mMaximumCellHeight;
  public float  mDynamicTextSize;
  public float  mDynamicTextLineHeight;
  public float  mMinimumSelectedCellHeight;

  public float  mMinimumCellWidthToPreview;
  public float  mMinimumCellHeightToPreview;

  public int  mHasHeaderColumn;
  public int  mHasHeaderRow;

  public int    mInactiveCellColor;

/* Color for the appointment count */
  public int mApptCountNormalColor;
  public int mApptCountFullColor;

  public int  mFullSlotColor;

  public Paint mGridPaint;
  public Paint mBackgroundPaint;
  public TextPaint mTextPaint;
  public Paint mHeaderPaint;

  public CalendarDrawingStyle(Context context) {
    final Resources resources = context.getResources();

    // getColor yields a packed ARGB int; getDimensionPixelSize rounds to whole pixels, so these
    // float fields hold integral values.
    mInactiveCellColor = resources.getColor(R.color.csInactiveCellColor);

/* Configure the edge color and thickness */
    mGridThickness = resources.getDimensionPixelSize(R.dimen.csGridThickness);
    mGridColor = resources.getColor(R.color.csGridColor);
    mSubGridColor = resources.getColor(R.color.csSubGridColor);

/* Configure the style of the header row */
    mHeaderRowStyle = new DrawingStyle();
    mHeaderRowStyle.height = resources.getDimensionPixelSize(R.dimen.csHeaderRowHeight);
    mHeaderRowStyle.textSize = resources.getDimensionPixelSize(R.dimen.csHeaderRowTextSize);
    mHeaderRowStyle.textColor = resources.getColor(R.color.csHeaderRowTextColor);

/* Configure the style of the header column */
    mHeaderColumnStyle = new DrawingStyle();
    mHeaderColumnStyle.width = resources.getDimensionPixelSize(R.dimen.csHeaderColumnWidth);
    mHeaderColumnStyle.textSize = resources.getDimensionPixelSize(R.dimen.csHeaderColumnTextSize);
    mHeaderColumnStyle.textColor = resources.getColor(R.color.csHeaderColumnTextColor);

    mTextPadding = resources.getDimensionPixelSize(R.dimen.csTextPadding);
    mLastApptTimeColor = resources.getColor(R.color.csLastApptTimeColor);
    mTodaySeekbarColor = resources.getColor(R.color.colorPrimary);
    // The cast throws ClassCastException if this drawable resource is not a bitmap.
    mIconRequireEmployeeDrawable = (BitmapDrawable)resources.getDrawable(R.drawable.icon_requiredred_fixed);
    mDynamicTextSize = resources.getDimensionPixelSize(R.dimen.csDynamicCellTextSize);
    mMinimumSelectedCellHeight = resources.getDimensionPixelSize(R.dimen.csMinimumSelectedCellHeight);

    mApptCountNormalColor = resources.getColor(R.color.green);
    mApptCountFullColor = Color.RED;
    // Parsed as #AARRGGBB; the leading 33 is the alpha, so this fill is translucent.
    mFullSlotColor = Color.parseColor("#33FF3C3C");

    mBackgroundPaint = new Paint();
    mBackgroundPaint.setStyle(Paint.Style.FILL);
    mBackgroundPaint.setAntiAlias(false);

    mGridPaint = new Paint();
    mGridPaint.setStyle(Paint.Style.STROKE);
    mGridPaint.setAntiAlias(false);
    // Grid lines drawn with this paint are mGridThickness wide.
    mGridPaint.setStrokeWidth(mGridThickness);
    mGridPaint.setColor(mGridColor);
/* Compute the text heights of the drawing styles */
    Rect bounds = new Rect();

    mHeaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mHeaderPaint.setTextSize(mHeaderRowStyle.textSize);
    // A single capital has no descender, so textHeight is the height of a capital, not a full
    // line.
    mHeaderPaint.getTextBounds("A", 0, 1, bounds);
    mHeaderRowStyle.textHeight = bounds.height();

    // mHeaderPaint keeps this header column text size after the constructor.
    mHeaderPaint.setTextSize(mHeaderColumnStyle.textSize);
    mHeaderPaint.getTextBounds("A", 0, 1, bounds);
    mHeaderColumnStyle.textHeight = bounds.height();

    mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    mTextPaint.setTextSize(mDynamicTextSize);
    mTextPaint.getTextBounds("A", 0, 1, bounds);
    // Height of one capital at the cell text size, not the paint's full line spacing.
    mDynamicTextLineHeight = bounds.height();

    // Header column text height plus 10 px above and below.
    mMinimumCellHeightToPreview = mHeaderColumnStyle.textHeight + 10.0F + 10.0F;
    // 64 is passed through PixelUtil.toPixelFromDIP to get the minimum preview width.
    mMinimumCellWidthToPreview = PixelUtil.toPixelFromDIP(64.0F);
  }
}
