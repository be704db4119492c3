/*
 * Implements a pannable, pinch-zoomable grid view that maps a fixed logical domain from -1 to 1 on
 * each axis onto pixels through a movable viewport rectangle, mCurrentViewport. Every touch event
 * goes to a ScaleGestureDetector and a GestureDetector, whose listeners route to overridable
 * handle* methods; these change the viewport and then call computePositions, which recomputes cell
 * and surface sizes in stages chosen by PFLAG_* dirty bits before invalidating. Flings run an
 * OverScroller in pixel space, and a repeating ValueAnimator converts its position back into the
 * viewport each frame. zoomTo and scrollToViewport animate the viewport and disable the view while
 * they run.
 */
package com.pelvivio.appointment.calendar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import com.pelvivio.appointment.R;
import com.pelvivio.appointment.util.PixelUtil;

public abstract class BaseCalendarView extends View {

    protected static final String TAG = "BaseCalendarView";

    protected static final boolean DEBUGGABLE = false;

    /**
     * Pixel offsets of the viewport's left edge and of its highest-y edge within mSurfaceRect,
     * rounded to hundredths by computePositions; handleOnFling starts the OverScroller from them.
     * A viewport left of 0 on a 1400 px surface gives (0 + 1) / 2 * 1400 = 700.
     */
    protected float scrollLeft;
    protected float scrollTop;

    /**
     * Axis a drag is locked to after its first movement; NONE means no movement has been
     * classified since the last down event.
     */
    public static final int SCROLL_AXIS_NONE = 0;
    public static final int SCROLL_AXIS_HORIZONTAL = 1;
    public static final int SCROLL_AXIS_VERTICAL = 2;

    protected ScaleGestureDetector mScaleGestureDetector;
    protected GestureDetector mGestureDetector;
    protected OverScroller mScroller;
    /**
     * mZoomAnimator is created per smooth zoomTo call and stays null until the first one;
     * mViewportAnimator keeps the latest scrollToViewport animation so a new one can cancel it;
     * mFlingAnimator is created once in init and is paused and resumed, not recreated.
     */
    protected ValueAnimator mZoomAnimator;
    protected ValueAnimator mFlingAnimator;
    protected ValueAnimator mViewportAnimator;

    /**
     * Parameters representing current chart status.
     */
    // Current attributes.
    protected CalendarDrawingStyle mCalendarDrawingStyle;

    protected float mHeaderRowMarginLeft;
    protected float mHeaderRowMarginRight;

    // Buffers for storing current X and Y stops.
    protected float[] mVerticalLinesBuffer;
    protected float[] mHorizontalLinesBuffer;
    protected float[] mHorizontalSubLinesBuffer;

    // The current viewport. This rectangle represents the currently visible chart domain
    // and range. The currentViewport should be interpreted within the context of fixed chart
    // axes: -1 is the left most visible column -1 is the botton most visible row,
    // 1 is the right most visible column, 1 is the top most visible row.
    protected RectF mCurrentViewport = new RectF();
    /**
     * Pixel area the cells occupy; its width and height are the divisors in every pixel-to-logical
     * conversion, so gestures and sizing assume it is non-empty.
     */
    protected Rect mContentRect = new Rect();
    protected Rect mHeaderRowRect = new Rect();
    protected Rect mHeaderColumnRect = new Rect();
    protected RectF mTempRect = new RectF();
    /**
     * Whole grid at the current zoom in pixels, anchored at mContentRect's top-left; its size
     * minus mContentRect's size is the scroll range given to the OverScroller.
     */
    protected RectF mSurfaceRect = new RectF();

    // The current width and height of a cell.
    protected float mCellWidth;
    /**
     * mCellUnitWidth is the pixel width of one time block inside a cell; mColumnCount and
     * mRowCount include any header column or row, which contentColumn and contentRow subtract.
     */
    protected float mCellUnitWidth;
    protected float mCellHeight;
    protected int mColumnCount;
    protected int mRowCount;
    /**
     * Viewport size limits in logical units: the minimum (most zoomed in) comes from the maximum
     * cell size and the maximum (most zoomed out) from the minimum cell size;
     * computeOnLayoutChanged sets them and handleOnScale clamps to them.
     */
    protected float mMinimumViewportWidth;
    protected float mMinimumViewportHeight;
    protected float mMaximumViewportWidth;
    protected float mMaximumViewportHeight;
    /**
     * The corresponding width and height to the cell on current view viewport.
     */
    protected float mCellViewportWidth;
    /**
     * Logical width of one time block; a cell 2/7 wide with 15-minute blocks gives 2/7 / 4.
     */
    protected float mCellViewportUnitWidth;
    protected float mCellViewportHeight;

    /**
     * last scale x and y.
     */
    protected float mLastSpanX;
    protected float mLastSpanY;

    /**
     * flags represent status to indicate whether scaled and scale type.
     */
    protected boolean mScaled;
    protected int mScaleType = SCALE_TYPE_NONE;
    protected static final int SCALE_TYPE_NONE = 0;
    protected static final int SCALE_TYPE_HORIZONTAL = 1;
    protected static final int SCALE_TYPE_VERTICAL = 2;
    /**
     * Logical coordinate under the pinch focus, held fixed while the viewport is resized around
     * it.
     */
    protected PointF mViewPortFocus = new PointF();

    /**
     * scroll variables.
     */
    protected int mScrollType = SCROLL_AXIS_NONE;
    /**
     * Copy of the viewport taken at each down event and at each fling start.
     */
    protected RectF mScrollerStartViewport = new RectF();

    /**
     * private flags.
     */
    protected int mPrivateFlags;
    protected int mViewFlags;

    /**
     * The DIRTY size bits cascade in computePositions: CELL_SIZE sets VIEWPORT_SIZE, which sets
     * VIEWS, so setting an earlier bit reruns every later stage; DIRTY_LAYOUT runs first but sets
     * no later bit. FORCE_INIT_VIEWPORT makes the next layout stage reset the viewport to its
     * initial size.
     */
    protected static final int PFLAG_DIRTY_LAYOUT = 0x1;
    protected static final int PFLAG_DIRTY_CELL_SIZE = 0x2;
    protected static final int PFLAG_DIRTY_VIEWPORT_SIZE = 0x4;
    protected static final int PFLAG_BLOCK_SCROLL = 0x8;
    protected static final int PFLAG_BLOCK_TOUCH = 0x10;
    protected static final int PFLAG_DIRTY_VIEWS = 0x20;
    protected static final int PFLAG_FORCE_INIT_VIEWPORT = 0x40;
    protected static final int PFLAG_VIEW_MODE_CHANGED = 0x80;

    /**
     * Fixed logical domain the viewport moves in; both spans are 2, so a viewport width of 2 shows
     * every column and a width of 1 shows half of them.
     */
    protected static final float AXIS_X_MIN = -1f;
    protected static final float AXIS_X_MAX = 1f;
    protected static final float AXIS_Y_MIN = -1f;
    protected static final float AXIS_Y_MAX = 1f;
    protected static final float VIEWPORT_WIDTH = AXIS_X_MAX - AXIS_X_MIN;
    protected static final float VIEWPORT_HEIGHT = AXIS_Y_MAX - AXIS_Y_MIN;

    protected CalendarViewSettings mCalendarViewSettings = new CalendarViewSettings();

    /**
     * Minutes per time block; computeOnViewportSizeChanged divides 60 by it with integer division,
     * so it must be non-zero and values that do not divide 60 truncate, e.g. 45 gives one unit per
     * cell.
     */
    protected int mTimeBlock;
    protected int mAnimationShortDuration;

    // time block represent minutes, 60 minutes as one hour, one cell must be expressed as integer.
    // cell represent each block in grid view.

    protected RectF mLastPreviewViewport;

    /**
     * Both shorter constructors chain into this one, so init runs once per instance.
     */
    public BaseCalendarView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public BaseCalendarView(final Context context) {
        this(context, null);
    }

    public BaseCalendarView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The listener fields passed to the detectors are field initialisers, which run before this
     * constructor body, so they are non-null here.
     */
    protected void init(final Context context) {
        mCalendarDrawingStyle = new CalendarDrawingStyle(context);

        mAnimationShortDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        mScaleGestureDetector = new ScaleGestureDetector(context, mOnScaleGestureListener);
        mGestureDetector = new GestureDetector(context, mOnGestureListener);

        mScroller = new OverScroller(context);

        // A 0-to-1 animator repeated forever acts only as a per-frame tick: each update pulls the
        // OverScroller's position, and the update pauses the animator once the scroll finishes.
        mFlingAnimator = ValueAnimator.ofFloat(0, 1);
        mFlingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mFlingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
                    final float currX = mScroller.getCurrX();
                    // Inverts the pixel offsets of computePositions: x = currX * 2 / surfaceWidth
                    // - 1, and since pixel y grows downward the viewport's highest y is 1 - currY
                    // * 2 / surfaceHeight. With a 1400 px surface, currX 700 gives x = 0.
                    final float currZoomedScrollX = currX * VIEWPORT_WIDTH / mSurfaceRect.width();
                    final float newScrollLeft = currZoomedScrollX + AXIS_X_MIN;

                    final float currY = mScroller.getCurrY();
                    final float currZoomedScrollY = currY * VIEWPORT_HEIGHT / mSurfaceRect.height();
                    final float newScrollTop = AXIS_Y_MAX - currZoomedScrollY;

                    // Going through setViewportBottomLeft clamps the position to the domain and
                    // runs computePositions, which redraws, on every frame.
                    setViewportBottomLeft(newScrollLeft, newScrollTop);
                } else {
                    mFlingAnimator.pause();
                }
            }
        });

    }

    /**
     * Column count without the header column; mHasHeaderColumn is subtracted as a count, so 8
     * columns with a value of 1 give 7. computePositions skips all work while this is not
     * positive.
     */
    protected int contentColumn() {
        return mColumnCount - mCalendarDrawingStyle.mHasHeaderColumn;
    }

    /**
     * Row count without the header row, computed the same way; computePositions also skips while
     * it is not positive.
     */
    protected int contentRow() {
        return mRowCount - mCalendarDrawingStyle.mHasHeaderRow;
    }

    protected float contentWidth() {
        return mContentRect.width();
    }

    protected float contentHeight() {
        return mContentRect.height();
    }

    /**
     * Viewport size in logical units, not pixels; a width of 2 means the whole domain is visible.
     */
    protected float viewportWidth() {
        return mCurrentViewport.width();
    }

    protected float viewportHeight() {
        return mCurrentViewport.height();
    }

    protected int getTimeBlock() {
        return mTimeBlock;
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        // mViewRect spans the whole view in pixels from its own origin.
        mViewRect.set(0, 0, newWidth, newHeight);
    }

    protected RectF mViewRect = new RectF();

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // While disabled, as during zoomTo and scrollToViewport animations, each event is consumed
        // without reaching the detectors, so touches during an animation are dropped, not queued.
        boolean retVal = true;

        if (!isEnabled()) {
            return retVal;
        }

        retVal = mScaleGestureDetector.onTouchEvent(event);
        // The gesture detector's call sits left of ||, so it runs for every event even when the
        // scale detector already consumed it.
        retVal = mGestureDetector.onTouchEvent(event) || retVal;

        // super.onTouchEvent runs only when neither detector consumed the event.
        return retVal || super.onTouchEvent(event);
    }

    /**
     * Recomputes geometry in up to four stages chosen by dirty bits, clearing each bit it handles,
     * then updates the scroll offsets and invalidates; the tag only labels the log message.
     * Returns true when at least one stage ran. With an empty content area or grid it does nothing
     * and leaves the bits set, so the work runs on the first call after sizes become valid.
     */
    protected boolean computePositions(final String tag) {
        consoleLog("computePositions() from " + tag);

        boolean redrawRequired = false;

        final float width = contentWidth();
        final float height = contentHeight();
        final int row = contentRow();
        final int column = contentColumn();

        if (row <= 0 || column <= 0 || width == 0 || height == 0) {
            consoleLog("computePositions > size or content empty > skip " + width + ", " + height + ", " + row + ", " + column);
        } else {
            if ((mPrivateFlags & PFLAG_DIRTY_LAYOUT) == PFLAG_DIRTY_LAYOUT) {
                consoleLog("computePositions > PFLAG_DIRTY_LAYOUT");
                // Major change like row or col changed.
                computeOnLayoutChanged(width, height, row, column, getTimeBlock());
                mPrivateFlags = mPrivateFlags & ~PFLAG_DIRTY_LAYOUT;
                redrawRequired = true;
            }

            if ((mPrivateFlags & PFLAG_DIRTY_CELL_SIZE) == PFLAG_DIRTY_CELL_SIZE) {
                consoleLog("computePositions > PFLAG_DIRTY_CELL_SIZE");
                computeOnCellSizeChanged(width, height, row, column, getTimeBlock());
                mPrivateFlags = mPrivateFlags & ~PFLAG_DIRTY_CELL_SIZE;
                // Cell size feeds the viewport stage, so that stage is marked dirty and runs in
                // this same call.
                mPrivateFlags = mPrivateFlags | PFLAG_DIRTY_VIEWPORT_SIZE;
                redrawRequired = true;
            }

            if ((mPrivateFlags & PFLAG_DIRTY_VIEWPORT_SIZE) == PFLAG_DIRTY_VIEWPORT_SIZE) {
                consoleLog("computePositions > PFLAG_DIRTY_VIEWPORT_SIZE");
                computeOnViewportSizeChanged(width, height, row, column, getTimeBlock());
                mPrivateFlags = mPrivateFlags & ~PFLAG_DIRTY_VIEWPORT_SIZE;
                // Likewise the views stage runs next in this call after any viewport size change.
                mPrivateFlags = mPrivateFlags | PFLAG_DIRTY_VIEWS;
                redrawRequired = true;
            }

            if ((mPrivateFlags & PFLAG_DIRTY_VIEWS) == PFLAG_DIRTY_VIEWS) {
                consoleLog("computePositions > PFLAG_DIRTY_VIEWS");
                computeOnViewsChanged(width, height, row, column, getTimeBlock());
                mPrivateFlags = mPrivateFlags & ~PFLAG_DIRTY_VIEWS;
                redrawRequired = true;
            }

            // Viewport position as pixel offsets into the surface, rounded to hundredths; a
            // viewport bottom of 0.5 on a 2000 px tall surface gives scrollTop = (1 - 0.5) / 2 *
            // 2000 = 500. These run on every call with valid sizes, even when no stage ran.
            scrollLeft = (float) Math.round(((mCurrentViewport.left - AXIS_X_MIN) / VIEWPORT_WIDTH * mSurfaceRect.width()) * 100) / 100;
            scrollTop = (float) Math.round(((AXIS_Y_MAX - mCurrentViewport.bottom) / VIEWPORT_HEIGHT * mSurfaceRect.height()) * 100) / 100;

            // Redraw is requested whenever sizes are valid, even when the method returns false.
            invalidate();
        }

        return redrawRequired;

    }

    /**
     * Sets cell size limits on the shared drawing style: the minimum fits every column and row
     * exactly into the content area, the initial size is never below the minimum, and the maximum
     * is three times the initial.
     */
    protected void computeMinMaxViewportSize(final float contentWidth,
                                             final float contentHeight, final int rows,
                                             final int columns,
                                             final int timeBlock) {
        final CalendarDrawingStyle s = mCalendarDrawingStyle;

        s.mMinimumCellWidth = contentWidth / columns;
        s.mMinimumCellHeight = contentHeight / rows;
        // Largest of the config_minScalingTouchMajor dimension times the blocks per hour capped at
        // 4, the csInitCellWidth dimension, and the minimum width. With 15-minute blocks 60f / 15
        // = 4, with 30-minute blocks the factor is 2, and with 90-minute blocks the cast truncates
        // 0.67 to 0 so that term drops out.
        s.mInitCellWidth = Math.max(
                getResources().getDimensionPixelSize(R.dimen.config_minScalingTouchMajor) * Math.min(4, (int) (60f / timeBlock)),
                Math.max(
                        getResources().getDimensionPixelSize(R.dimen.csInitCellWidth),
                        s.mMinimumCellWidth));

        // The larger of the converted 128f value and the minimum height, so rows always fill the
        // content height.
        s.mInitCellHeight = Math.max(
                PixelUtil.toPixelFromDIP(128f),
                s.mMinimumCellHeight);
        s.mMaximumCellWidth = 3 * s.mInitCellWidth;
        s.mMaximumCellHeight = 3 * s.mInitCellHeight;
    }

    /**
     * Sizes the viewport so cells show at their initial size, anchored at the left edge and the
     * highest y. Content 1000 px tall with 24 rows of 300 px gives 7200 px, so the height is 1000
     * / 7200 * 2 ≈ 0.278 and the viewport spans y from about 0.722 to 1.
     */
    protected void computeInitialViewportSize(final float contentWidth, final float contentHeight, final int rows, final int columns, final int timeBlock) {
        final float initContentWidth = mCalendarDrawingStyle.mInitCellWidth * columns;
        final float initContentHeight = mCalendarDrawingStyle.mInitCellHeight * (rows);

        mCurrentViewport.set(
                AXIS_X_MIN,
                AXIS_Y_MAX - (contentHeight / initContentHeight * VIEWPORT_HEIGHT),
                AXIS_X_MIN + (contentWidth / initContentWidth * VIEWPORT_WIDTH),
                AXIS_Y_MAX
        );
    }

    /**
     * Recomputes cell limits and viewport size limits for a new grid shape, and resets the
     * viewport to its initial size only when none exists yet (width 0) or a reset was forced;
     * otherwise the current viewport is only clamped into the domain.
     */
    protected void computeOnLayoutChanged(final float contentWidth, final float contentHeight, final int rows, final int columns, final int timeBlock) {
        final CalendarDrawingStyle s = mCalendarDrawingStyle;

        computeMinMaxViewportSize(contentWidth, contentHeight, rows, columns, getTimeBlock());

        // Viewport size is content size over grid size at a given cell size, times 2. Content 700
        // px wide with 7 columns has a minimum cell of 100 px, so the maximum viewport width is
        // 700 / 700 * 2 = 2; a 600 px maximum cell gives a minimum width of 700 / 4200 * 2 ≈
        // 0.333.
        mMinimumViewportWidth = contentWidth / (s.mMaximumCellWidth * columns) * VIEWPORT_WIDTH;
        mMinimumViewportHeight = contentHeight / (s.mMaximumCellHeight * rows) * VIEWPORT_HEIGHT;
        mMaximumViewportWidth = contentWidth / (s.mMinimumCellWidth * columns) * VIEWPORT_WIDTH;
        mMaximumViewportHeight = contentHeight / (s.mMinimumCellHeight * rows) * VIEWPORT_HEIGHT;

        if (viewportWidth() == 0 || (mPrivateFlags & PFLAG_FORCE_INIT_VIEWPORT) == PFLAG_FORCE_INIT_VIEWPORT) {
            consoleLog("computeOnLayoutChanged > " + viewportWidth() + ", " + "PFLAG_FORCE_INIT_VIEWPORT");
            computeInitialViewportSize(contentWidth, contentHeight, rows, columns, getTimeBlock());
            // The forced reset is one-shot; clearing the bit keeps later layout changes from
            // discarding the current zoom.
            if ((mPrivateFlags & PFLAG_FORCE_INIT_VIEWPORT) == PFLAG_FORCE_INIT_VIEWPORT) {
                mPrivateFlags = mPrivateFlags & ~PFLAG_FORCE_INIT_VIEWPORT;
            }
        }

        // Only clamps edges into the domain; the new size limits are not applied here.
        constrainViewport(mCurrentViewport);
    }

    /**
     * One cell in logical units, independent of zoom; 7 columns give 2 / 7 each. This and the
     * later stages divide by row and column, which computePositions guarantees are positive.
     */
    protected void computeOnCellSizeChanged(final float width, final float height, final int row, final int column, final int timeBlock) {
        mCellViewportWidth = VIEWPORT_WIDTH / column;
        mCellViewportHeight = VIEWPORT_HEIGHT / row;
    }

    /**
     * Converts logical cell size to pixels at the current zoom. With 7 columns, a cell width of
     * 2/7, a viewport width of 1 and content 700 px wide give 2/7 / 1 * 700 = 200 px per cell and
     * a 1400 px surface; 15-minute blocks then give 50 px per unit.
     */
    protected void computeOnViewportSizeChanged(final float width, final float height, final int row, final int column, final int timeBlock) {
        // The integer division happens before the cast, so timeBlock must be non-zero; divisors of
        // 60 give exact unit counts.
        final float cellUnitWidth = (float) (60 / timeBlock);

        mCellViewportUnitWidth = mCellViewportWidth / cellUnitWidth;

        mCellWidth = mCellViewportWidth / viewportWidth() * width;
        mCellHeight = mCellViewportHeight / viewportHeight() * height;
        mCellUnitWidth = mCellWidth / (cellUnitWidth);
        // Surface edges are rounded to whole pixels; handleOnFling derives the scroll range from
        // this size.
        mSurfaceRect.set(mContentRect.left, mContentRect.top,
                Math.round(mContentRect.left + mCellWidth * column), Math.round(mContentRect.top + mCellHeight * row));
    }

    /**
     * Final stage, reached after any viewport size change; its body is empty here, leaving
     * subclasses to react to fresh cell sizes.
     */
    protected void computeOnViewsChanged(final float width, final float height, final int row, final int column, final int timeBlock) {

    }

    /**
     * viewport must in constraint range with whole view.
     */
    protected void constrainViewport(final RectF viewport) {
        viewport.left = Math.max(AXIS_X_MIN, viewport.left);
        viewport.top = Math.max(AXIS_Y_MIN, viewport.top);
        viewport.bottom = Math.min(AXIS_Y_MAX, viewport.bottom);
        viewport.right = Math.min(AXIS_X_MAX, viewport.right);

        viewport.left = (float) Math.round(viewport.left * 1000) / 1000;
        viewport.top = (float) Math.round(viewport.top * 1000) / 1000;
        viewport.bottom = (float) Math.round(viewport.bottom * 1000) / 1000;
        viewport.right = (float) Math.round(viewport.right * 1000) / 1000;
    }

    /**
     * Moves the viewport keeping its width and height, with x as its left edge and y as its
     * highest-y edge, sliding it back inside the domain instead of trimming it. Width 0.5 with x =
     * 0.8 clamps x to 0.5. Always ends in computePositions.
     */
    protected void setViewportBottomLeft(float x, float y) {
        final float w = mCurrentViewport.width();
        final float h = mCurrentViewport.height();

        x = Math.max(AXIS_X_MIN, Math.min(x, AXIS_X_MAX - w));
        y = Math.max(AXIS_Y_MIN + h, Math.min(y, AXIS_Y_MAX));
        mCurrentViewport.set(x, y - h, x + w, y);

        computePositions("setViewportBottomLeft");
    }

    /**
     * Resizes the viewport along the single axis from onScaleBegin, around the pinch focus. The
     * first call after a down or scale end only stores the spans. A span growing from 200 to 250
     * px multiplies the size by 0.8, zooming in.
     */
    protected boolean handleOnScale(final ScaleGestureDetector detector, float spanX, float spanY) {
        float deltaSpan = detector.getCurrentSpan() - detector.getPreviousSpan();

        // A zero current span would divide by zero below, so the previous span stands in.
        if (spanX == 0)
            spanX = mLastSpanX;
        if (spanY == 0)
            spanY = mLastSpanY;

        if (mScaled && deltaSpan != 0) {

            float newWidth = Math.abs(mLastSpanX / spanX * mCurrentViewport.width());
            float newHeight = Math.abs(mLastSpanY / spanY * mCurrentViewport.height());

            // The remaining width and height of viewport. Cannot be zoomed to less than
            // mMaximum{Width|Height} part or greater than mMinimum{Width|Height} part
            newWidth = Math.min(mMaximumViewportWidth, Math.max(newWidth, mMinimumViewportWidth));
            newHeight = Math.min(mMaximumViewportHeight, Math.max(newHeight, mMinimumViewportHeight));

            // Scale type should detected from the span of X and Y axis, if the new scale type
            // confirmed, then the new scale should be set to that axis.
            if (mScaleType == SCALE_TYPE_HORIZONTAL) {
                newHeight = mCurrentViewport.height();
            } else {
                newWidth = mCurrentViewport.width();
            }

            final boolean heightUnchanged = newWidth == mCurrentViewport.width()
                    && newHeight == mCurrentViewport.height();

            // A negative product means a span changed sign; such events, like those where clamping
            // left the size unchanged, only store the new spans.
            final boolean spanChanged = (mLastSpanX * spanX < 0 || mLastSpanY * spanY < 0);

            // Viewport unchanged or calculate backward, just return.
            if (heightUnchanged || spanChanged) {

                mLastSpanX = spanX;
                mLastSpanY = spanY;
                if (!mScaled) {
                    mScaled = true;
                }

                return true;
            }

            final float focusX = detector.getFocusX();
            final float focusY = detector.getFocusY();

            // Viewport Focus is the logical coordinate of the focus point between fingers, which
            // in ranged of AXIS_X_MIN, AXIS_Y_MIN ~ AXIS_X_MAX, AXIS_Y_MAX.

            // Logic "focus attracted" X is calculated by below equation:
            // viewport.left + (focus.x - contentRect.left) / contentRect.width * viewport.width

            // Logic "focus attracted" Y is calculated by below equation:
            // viewport.bottom - (focus.y - contentRect.top) / contentRect.height * viewport.height

            mViewPortFocus.x = mCurrentViewport.left + (focusX - mContentRect.left) / mContentRect.width() * mCurrentViewport.width();
            mViewPortFocus.y = mCurrentViewport.bottom - (focusY - mContentRect.top) / mContentRect.height() * mCurrentViewport.height();

            // Once Viewport Focus calculated, the new min X and max Y of the attracted viewport is
            // also defined: {left = (ViewFocus - (focus - contentRect.left)/contentRect.width *
            // newWidth), bottom = (ViewFocus + (focus - contentRect.top)/contentRect.height * newHeight)}
            // then width, height is newWidth and newHeight.

            mCurrentViewport.left = (float) Math.round((mViewPortFocus.x - (focusX - mContentRect.left) / mContentRect.width() * newWidth) * 1000) / 1000;
            mCurrentViewport.bottom = (float) Math.round((mViewPortFocus.y + (focusY - mContentRect.top) / mContentRect.height() * newHeight) * 1000) / 1000;
            mCurrentViewport.right = (float) Math.round((mCurrentViewport.left + newWidth) * 1000) / 1000;
            mCurrentViewport.top = (float) Math.round((mCurrentViewport.bottom - newHeight) * 1000) / 1000;

            // viewport must in constraint range with whole view.
            constrainViewport(mCurrentViewport);
            // Zooming leaves the logical cell size unchanged, so only the viewport stage and the
            // ones after it need to run.
            mPrivateFlags = mPrivateFlags | PFLAG_DIRTY_VIEWPORT_SIZE;
            computePositions("scale");
        }

        mLastSpanX = spanX;
        mLastSpanY = spanY;
        if (!mScaled) {
            mScaled = true;
        }

        return true;
    }

    /**
     * Starts a new gesture: resets pinch and axis state, records the viewport, and stops any fling
     * by finishing the scroller and pausing the tick animator, so a touch halts scrolling at once.
     * Returning true lets the GestureDetector deliver the later scroll and fling events.
     */
    protected boolean handleOnDown(MotionEvent event) {
        mScaled = false;
        mScrollType = SCROLL_AXIS_NONE;
        mScrollerStartViewport.set(mCurrentViewport);
        mScroller.forceFinished(true);
        // Stop the fling animation if it's currently in progress.
        mFlingAnimator.pause();
        invalidate();

        return true;
    }

    protected boolean handleOnScroll(float distanceX, float distanceY) {
        // With the whole domain visible there is nothing to pan, and returning false leaves the
        // event unconsumed.
        if (mCurrentViewport.left == AXIS_X_MIN
                && mCurrentViewport.top == AXIS_Y_MIN
                && mCurrentViewport.right == AXIS_X_MAX
                && mCurrentViewport.bottom == AXIS_Y_MAX) {
            return false;
        }

        float absX = Math.abs(distanceX);
        float absY = Math.abs(distanceY);

        // The axis is fixed by the first movement and kept until the next down, so a drag never
        // moves diagonally; ties go to vertical.
        if (mScrollType == SCROLL_AXIS_NONE) {
            if (absX > absY) {
                mScrollType = SCROLL_AXIS_HORIZONTAL;
            } else {
                mScrollType = SCROLL_AXIS_VERTICAL;
            }
        }
        if (mScrollType == SCROLL_AXIS_HORIZONTAL)
            distanceY = 0;
        else if (mScrollType == SCROLL_AXIS_VERTICAL)
            distanceX = 0;

        // This test uses the magnitudes taken before the off-axis distance was cleared.
        if (absX == 0 && absY == 0) {
            return true;
        }

        // Pixels scaled to logical units: 70 px on 700 px wide content with a viewport 1 wide
        // moves it 0.1. The y sign flips because pixel y grows downward while logical y grows
        // upward on screen.
        float viewportOffsetX = distanceX * mCurrentViewport.width() / mContentRect.width();
        float viewportOffsetY = -distanceY * mCurrentViewport.height() / mContentRect.height();

        setViewportBottomLeft(mCurrentViewport.left + viewportOffsetX, mCurrentViewport.bottom + viewportOffsetY);
        return true;
    }

    /**
     * Flings along the dominant axis only, regardless of the drag's axis lock, in pixel space
     * bounded by 0 and the surface size minus the content size; mFlingAnimator applies the result
     * each frame. Expects velocities already in scroll direction, as onFling passes them.
     */
    protected boolean handleOnFling(int velocityX, int velocityY) {

        final float absX = Math.abs(velocityX);
        final float absY = Math.abs(velocityY);

        if (absX > absY) {
            velocityY = 0;
        } else {
            velocityX = 0;
        }

        if (absX == 0 && absY == 0) {
            return true;
        }

        mScrollerStartViewport.set(mCurrentViewport);

        // Scroller is used for firing the fling, relative to AXIS_X_MIN, AXIS_Y_MIN.
        // Is not ContentRect related.
        mScroller.fling(
                (int) scrollLeft,
                (int) (scrollTop),
                velocityX,
                velocityY,
                0, (int) (mSurfaceRect.width() - mContentRect.width()),
                0, (int) (mSurfaceRect.height() - mContentRect.height()));

        // The tick animator repeats forever and is only paused between flings, so after its first
        // start it is resumed, not restarted.
        if (!mFlingAnimator.isStarted()) {
            mFlingAnimator.start();
        } else {
            mFlingAnimator.resume();
        }

        return true;
    }

    protected boolean handleOnSingleTapUp(MotionEvent event) {
        return false;
    }

    protected boolean handleOnLongPress(MotionEvent e) {
        return false;
    }

    /**
     * onScaleBegin picks the axis, onScale passes each step to handleOnScale, and onScaleEnd
     * blocks scrolling briefly so fingers lifting after a pinch do not start a scroll, fling or
     * tap.
     */
    protected ScaleGestureDetector.OnScaleGestureListener mOnScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScaleBegin(final ScaleGestureDetector detector) {
            mLastSpanX = detector.getCurrentSpanX();
            mLastSpanY = detector.getCurrentSpanY();

            if (mLastSpanX > mLastSpanY) {
                mScaleType = SCALE_TYPE_HORIZONTAL;
            } else {
                mScaleType = SCALE_TYPE_VERTICAL;
            }
            return true;
        }

        @Override
        public void onScaleEnd(final ScaleGestureDetector detector) {
            mScaled = false;
            mScaleType = SCALE_TYPE_NONE;
            BaseCalendarView.this.setBlockScroll(true);
        }

        @Override
        public boolean onScale(final ScaleGestureDetector detector) {
            return handleOnScale(detector, detector.getCurrentSpanX(), detector.getCurrentSpanY());
        }
    };

    protected GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(final MotionEvent event) {
            return handleOnDown(event);
        }

        @Override
        public boolean onSingleTapUp(final MotionEvent event) {
            // Taps are consumed without reaching handleOnSingleTapUp while a pinch is in progress,
            // a fling is still running, or scrolling is blocked after a pinch.
            if (mScaleGestureDetector.isInProgress()) {
                return true;
            }

            if (!mScroller.isFinished()) {
                return true;
            }

            if ((mPrivateFlags & PFLAG_BLOCK_SCROLL) == PFLAG_BLOCK_SCROLL) {
                return true;
            }

            return BaseCalendarView.this.handleOnSingleTapUp(event);
        }

        /**
         * Returns false if gesture is not started.
         */
        @Override
        public boolean onScroll(final MotionEvent e1, MotionEvent e2, final float distanceX,
                                final float distanceY) {

            // GestureDetector can pass a null first event; such scrolls are ignored.
            if (e1 == null || e2 == null) {
                return false;
            }

            if ((mPrivateFlags & PFLAG_BLOCK_SCROLL) == PFLAG_BLOCK_SCROLL) {
                return false;
            }

            return handleOnScroll(distanceX, distanceY);
        }

        /**
         * Returns false if gesture is not started.
         */
        @Override
        public boolean onFling(final MotionEvent e1, MotionEvent e2, final float velocityX,
                               final float velocityY) {

            if (e1 == null || e2 == null) {
                return false;
            }
            // Multi-finger flings are ignored so the end of a pinch cannot start one.
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return false;
            }
            if (mScaleGestureDetector.isInProgress()) {
                return false;
            }
            if ((mPrivateFlags & PFLAG_BLOCK_SCROLL) == PFLAG_BLOCK_SCROLL) {
                return false;
            }

            if (mCurrentViewport.left == AXIS_X_MIN
                    && mCurrentViewport.top == AXIS_Y_MIN
                    && mCurrentViewport.right == AXIS_X_MAX
                    && mCurrentViewport.bottom == AXIS_Y_MAX) {
                return false;
            }

            // GestureDetector velocity follows the finger while scroll offsets move the other way,
            // hence the negation; the float velocities are truncated to ints.
            return handleOnFling((int) -velocityX, (int) -velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            BaseCalendarView.this.handleOnLongPress(e);
        }

    };

    /**
     * Switches between the full domain and a closer view. A viewport covering at most 90% of the
     * domain's area of 4 counts as zoomed in: width 1 and height 2 give 2 / 4 = 0.5, so it is
     * saved and the view zooms out fully. Otherwise it zooms back to the saved viewport, or to the
     * initial cell size when the saved one covered at least 70%. Returns false on every path, even
     * when it zoomed.
     */
    public boolean togglePreviewMode() {
        if (!isEnabled()) {
            return false;
        }

        // No copy viewport is calculated when scaling is progressing, or viewport is in animation.
        if (mScaleGestureDetector.isInProgress() || (mZoomAnimator != null && mZoomAnimator.isRunning())) {
            return false;
        }

        final boolean isMinified = mCurrentViewport.width() * mCurrentViewport.height() / 4 <= 0.9f;

        if (isMinified) {
            mLastPreviewViewport = new RectF(mCurrentViewport);
            zoomTo(new RectF(-1f, -1f, 1f, 1f), true, 0);
        } else {
            if (mLastPreviewViewport == null) {
                mLastPreviewViewport = new RectF(mCurrentViewport);
            }

            final RectF newViewport;

            // With no saved viewport the current, nearly full one is used, so this branch builds
            // the initial-size viewport anchored at the left and highest-y edges, as
            // computeInitialViewportSize does.
            if (mLastPreviewViewport.width() * mLastPreviewViewport.height() / 4 >= 0.7f) {
                final float newContentWidth = mCalendarDrawingStyle.mInitCellWidth * contentColumn();
                final float newContentHeight = mCalendarDrawingStyle.mInitCellHeight * contentRow();

                final float newViewportWidth = contentWidth() / newContentWidth * VIEWPORT_WIDTH;
                final float newViewportHeight = contentHeight() / newContentHeight * VIEWPORT_HEIGHT;

                newViewport = new RectF(
                        -1,
                        1 - newViewportHeight,
                        -1 + newViewportWidth,
                        1
                );
            } else {
                newViewport = new RectF(mLastPreviewViewport);
            }

            mLastPreviewViewport = null;

            zoomTo(newViewport, true, 0);
        }

        return false;
    }

    /**
     * Moves the viewport to newViewport, at once or by a decelerating animation after delay ms.
     * Returns false when the target equals the current viewport exactly or a zoom animation is
     * running; the target is clamped to the domain, but its size is not limited. The animation
     * keeps a reference to newViewport and applies it at the end, so callers must not change it
     * meanwhile.
     */
    public boolean zoomTo(final RectF newViewport,
                          final boolean smooth,
                          final int delay) {

        if (mCurrentViewport.left == newViewport.left
                && mCurrentViewport.right == newViewport.right
                && mCurrentViewport.top == newViewport.top
                && mCurrentViewport.bottom == newViewport.bottom) {
            return false;
        }

        if (!smooth) {
            mCurrentViewport.set(newViewport.left, newViewport.top, newViewport.right, newViewport.bottom);
            constrainViewport(mCurrentViewport);
            mPrivateFlags |= PFLAG_DIRTY_VIEWPORT_SIZE;
            computePositions("zoomTo smooth=false");
        } else {

            // Check to see if the animation is already in progress and return without
            // animation if it is.
            if (mZoomAnimator != null && mZoomAnimator.isRunning()) {
                return false;
            }

            /// Preserve the current viewport to start from them
            final float originX = mCurrentViewport.left;
            // Start edges and offsets are captured once, so each frame interpolates from the
            // original viewport rather than from the previous frame.
            final float originY = mCurrentViewport.top;
            final float originRight = mCurrentViewport.right;
            final float originBottom = mCurrentViewport.bottom;

            final float Xoffset = newViewport.left - mCurrentViewport.left;
            final float Yoffset = newViewport.top - mCurrentViewport.top;
            final float Roffset = newViewport.right - mCurrentViewport.right;
            final float Boffset = newViewport.bottom - mCurrentViewport.bottom;

            // Touch input is disabled while the viewport animates towards the new one.
            mZoomAnimator = ValueAnimator.ofFloat(0, 1);
            mZoomAnimator.setStartDelay(delay);
            mZoomAnimator.setInterpolator(new DecelerateInterpolator());
            mZoomAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    BaseCalendarView.this.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The target is set again at the end so the final position is exact whatever
                    // the frame timing.
                    mCurrentViewport.set(newViewport.left, newViewport.top, newViewport.right, newViewport.bottom);
                    constrainViewport(mCurrentViewport);
                    mPrivateFlags |= PFLAG_DIRTY_VIEWPORT_SIZE;
                    computePositions("zoomTo.onAnimationEnd");
                    BaseCalendarView.this.setEnabled(true);
                }
            });
            mZoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    final float progress = animation.getAnimatedFraction();
                    mCurrentViewport.set(originX + Xoffset * progress, originY + Yoffset * progress, originRight + Roffset * progress, originBottom + Boffset * progress);
                    constrainViewport(mCurrentViewport);
                    mPrivateFlags |= PFLAG_DIRTY_VIEWPORT_SIZE;
                    computePositions("zoomTo.onAnimationUpdate");
                }
            });
            mZoomAnimator.start();
        }

        return true;
    }

    /**
     * @param toRect target viewport
     */
    public void scrollToViewport(final RectF toRect, final boolean animate, final long delay) {
        final RectF rectTo = toRect;

        if (mCurrentViewport.equals(rectTo)) {
            return;
        }

        if (!animate) {
            setViewportBottomLeft(rectTo.left, rectTo.bottom);
        } else {
            if (mViewportAnimator != null && mViewportAnimator.isRunning()) {
                mViewportAnimator.cancel();
            }

            /// Preserve the current viewport to start from them
            final float originX = mCurrentViewport.left;
            final float originY = mCurrentViewport.bottom;

            // calculate scroll setTranslation offset.
            final float offsetX = rectTo.left - mCurrentViewport.left;
            final float offsetY = rectTo.bottom - mCurrentViewport.bottom;

            ValueAnimator viewportTranslator = ValueAnimator.ofFloat(0, 1);

            // Fixed 300 ms pan; each frame goes through setViewportBottomLeft, so a target beyond
            // the domain stops at its edge.
            viewportTranslator.setDuration(300);
            viewportTranslator.setStartDelay(delay);
            viewportTranslator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    BaseCalendarView.this.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Also runs when a newer call cancels this animation, so the view is
                    // re-enabled before the next pan disables it again.
                    BaseCalendarView.this.setEnabled(true);
                }
            });

            viewportTranslator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    final float progress = animation.getAnimatedFraction();
                    BaseCalendarView.this.setViewportBottomLeft(originX + offsetX * progress, originY + offsetY * progress);
                }
            });

            viewportTranslator.start();
            mViewportAnimator = viewportTranslator;
        }
    }

    /**
     * Posted after a pinch ends; running it clears the scroll block.
     */
    private final class UnblockScroll implements Runnable {
        @Override
        public void run() {
            BaseCalendarView.this.setBlockScroll(false);
        }
    }

    protected UnblockScroll mUnblockScroll;

    /**
     * Blocking drops any pending unblock and posts a new one, so repeated calls extend the block
     * to 120 ms after the latest; unblocking clears the bit at once and also drops a pending
     * unblock. The runnable is created lazily and reused, which is what lets removeCallbacks find
     * it.
     */
    protected void setBlockScroll(final boolean block) {
        if (mUnblockScroll != null) {
            removeCallbacks(mUnblockScroll);
        }

        if (block) {
            mPrivateFlags = mPrivateFlags | PFLAG_BLOCK_SCROLL;

            if (mUnblockScroll == null) {
                mUnblockScroll = new UnblockScroll();
            }

            postDelayed(mUnblockScroll, 120);
        } else {
            mPrivateFlags = mPrivateFlags & ~PFLAG_BLOCK_SCROLL;
        }
    }

    /**
     * Sets or clears only PFLAG_BLOCK_TOUCH, leaving every other bit unchanged.
     */
    protected void setBlockTouch(final boolean block) {
        if (block) {
            mPrivateFlags = mPrivateFlags | PFLAG_BLOCK_TOUCH;
        } else {
            mPrivateFlags = mPrivateFlags & ~PFLAG_BLOCK_TOUCH;
        }
    }

    protected void consoleLog(String msg) {
    }
}
