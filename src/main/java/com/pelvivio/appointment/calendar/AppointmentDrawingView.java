/*
 * Represents one rectangle on a calendar grid and draws it: an appointment, a scheduler entry, a
 * non-working block or a full slot, each with a time range in minutes, a grid row and column,
 * bounds and display text and colours. Builder.create turns a model object into an item and picks
 * its colours from resources by view type and appointment status. The copy constructor duplicates
 * an item with its own bounds and tag arrays. draw paints in local coordinates from (0,0) using
 * the paints held by CalendarDrawingStyle, which every draw method changes, so each one sets the
 * colour, size and anti-alias state it needs. The comparators order items by start time, and one
 * of them by column first.
 */
package com.pelvivio.appointment.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvivio.appointment.R;
import com.pelvivio.appointment.model.AppointmentInfo;
import com.pelvivio.appointment.model.ApptConstants;
import com.pelvivio.appointment.model.BaseModel;
import com.pelvivio.appointment.model.EmployeeInfo;
import com.pelvivio.appointment.model.EmployeeSchedulerInfo;
import com.pelvivio.appointment.util.PixelUtil;
import com.pelvivio.appointment.util.Util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Fields are public and are set by Builder.create, by the copy constructor or directly by callers;
 * draw reads them again on every call.
 */
public class AppointmentDrawingView {
    // Appt
    public static final int VIEW_TYPE_APPOINTMENT = 1;

    // Date Not Working
    public static final int VIEW_TYPE_NOT_WORKING = 2;

    // Full Slot
    public static final int VIEW_TYPE_FULL_SLOT = 3;

    /**
     * Drawn by the same routine as appointments, but notes, the employee icon and tags are drawn
     * only for VIEW_TYPE_APPOINTMENT, so scheduler items show just title and subtitle.
     */
    public static final int VIEW_TYPE_SCHEDULER = 4;

    // Model backing this view (appointment, scheduler or employee info)
    public Object data;

    // The view type
    public int viewType;

    // In minutes
    public int startTime;
    /**
     * getDuration returns endTime - startTime, so an item from 540 to 600 lasts 60 minutes.
     */
    public int endTime;

    /**
     * When null, getScheduleDate falls back to the date on an AppointmentInfo or
     * EmployeeSchedulerInfo held in data.
     */
    public String scheduleDate;

    // Index of the row on the grid
    public int row;

    // Index of the column on the grid
    public int column;

    /**
     * Defaults to -1 and is carried over by the copy constructor.
     */
    public int groupIndex = -1;

    /**
     * Drawing reads only its width and height and paints from (0,0), so the canvas must already be
     * translated to the item's position.
     */
    public RectF bounds = new RectF();
    /**
     * draw returns at once when false.
     */
    public boolean visible;

    /**
     * Drawn bold on the first text line; when null the subtitle moves up into that line.
     */
    public String title;
    public String subTitle;

    /**
     * Only the part that fits on one line is drawn, and it is placed near the bottom of the item.
     */
    public String notes;
    /**
     * The value 1 reserves a footer row and draws the required-employee icon before any tags;
     * other values draw no icon.
     */
    public int employeeRequested;
    // Tags for status color
    public String[] tags;

    // Cached text widths of the tags
    public float[] tagWidths;

    public int backgroundColor;
    /**
     * Outline colour; it also colours the resize handle and the boxes of every tag after the
     * first.
     */
    public int borderColor;
    /**
     * When true the border turns yellow and a short vertical handle is drawn near the right edge.
     */
    public boolean focusResize;

    public int titleColor;

    public int subTitleColor;

    /**
     * When true the border is drawn yellow instead of borderColor.
     */
    public boolean selected;
    /**
     * Builder gives new items their own colours, and drawAppointment skips notes, icon and tags
     * for them.
     */
    public boolean isNew;
    public int shopId;

    // Optimization fields
    private RectF tempRect = new RectF();
    /**
     * Sizes are computed once per instance with PixelUtil.toPixelFromDIP: margin insets the
     * rounded box from bounds, padding spaces text lines and the footer, borderRadius rounds
     * corners, and tagMargin separates footer items.
     */
    private float margin = PixelUtil.toPixelFromDIP(1);
    private float padding = PixelUtil.toPixelFromDIP(8);
    private float borderRadius = PixelUtil.toPixelFromDIP(5);
    private float borderWidth = PixelUtil.toPixelFromDIP(1);
    private float tagMargin = PixelUtil.toPixelFromDIP(2);

    /**
     * When true only the title is drawn; subtitle, notes, icon and tags are skipped.
     */
    public boolean isInPreviewMode;


    /**
     * Box and text colours used only for the first tag; later tags switch to borderColor with
     * white text.
     */
    private int bookingSourceBackgroundColor = Color.parseColor("#c3e4f2");
    private int bookingSourceBorderColor = Color.parseColor("#52b3d9");

    /*
       Comparator to sort events in the same track by start time.
     */
    public static final Comparator<AppointmentDrawingView> EVENT_COMPARATOR
            = new Comparator<AppointmentDrawingView>() {
        @Override
        public int compare(AppointmentDrawingView s1, AppointmentDrawingView s2) {
            // Sorts by start ascending, then by end descending: for (540,600) and (540,660)
            // startDiff is 0 and 660 - 600 = 60 is positive, so the longer item comes first.
            int startDiff = s1.startTime - s2.startTime;
            if (startDiff != 0) {
                return startDiff;
            }
            // Longer events are placed first.
            return s2.endTime - s1.endTime;
        }
    };

    /**
     * Same order as EVENT_COMPARATOR, but items are first grouped by ascending column.
     */
    public static final Comparator<AppointmentDrawingView> COLUMN_INDEX_COMPARATOR
            = new Comparator<AppointmentDrawingView>() {
        @Override
        public int compare(AppointmentDrawingView s1, AppointmentDrawingView s2) {
            int columnDiff = s1.column - s2.column;
            if (columnDiff != 0) {
                return columnDiff;
            }
            int startDiff = s1.startTime - s2.startTime;
            if (startDiff != 0) {
                return startDiff;
            }
            // Longer events are placed first.
            return s2.endTime - s1.endTime;
        }
    };

    /**
     * Leaves colours at 0 and text null; Builder.create starts from this and fills the fields.
     */
    public AppointmentDrawingView() {
    }

    /**
     * bounds and both tag arrays are new copies, so changing the copy's geometry or cached tag
     * widths leaves the source unchanged; data and the strings remain shared references.
     */
    public AppointmentDrawingView(AppointmentDrawingView event) {
        this.data = event.data;
        this.viewType = event.viewType;
        this.startTime = event.startTime;
        this.endTime = event.endTime;
        this.scheduleDate = event.scheduleDate;
        this.row = event.row;
        this.column = event.column;
        this.groupIndex = event.groupIndex;
        this.bounds = new RectF(event.bounds);
        this.visible = event.visible;

        this.title = event.title;
        this.subTitle = event.subTitle;
        this.notes = event.notes;
        this.employeeRequested = event.employeeRequested;
        this.tags = (event.tags == null) ? null : Arrays.copyOf(event.tags, event.tags.length);
        this.tagWidths = (event.tagWidths == null) ? null : Arrays.copyOf(event.tagWidths, event.tagWidths.length);

        this.backgroundColor = event.backgroundColor;
        this.borderColor = event.borderColor;
        this.focusResize = event.focusResize;

        this.titleColor = event.titleColor;
        this.isInPreviewMode = event.isInPreviewMode;

        this.subTitleColor = event.subTitleColor;

        this.selected = event.selected;
        this.isNew = event.isNew;
        this.shopId = event.shopId;

        this.margin = event.margin;
        this.padding = event.padding;
        this.borderRadius = event.borderRadius;
        this.borderWidth = event.borderWidth;
        this.tagMargin = event.tagMargin;

        this.bookingSourceBackgroundColor = event.bookingSourceBackgroundColor;
        this.bookingSourceBorderColor = event.bookingSourceBorderColor;
    }

    /**
     * The save and restore pair undoes the clip, so the next item drawn on the same canvas is not
     * cut to this item's size.
     */
    public void draw(Canvas canvas, CalendarDrawingStyle style) {
        if (!this.visible) {
            return;
        }
        canvas.save();
        canvas.clipRect(0, 0, bounds.width(), bounds.height());

        // Any other viewType draws nothing, but the canvas is still restored.
        switch (viewType) {
            case VIEW_TYPE_APPOINTMENT:
            case VIEW_TYPE_SCHEDULER:
                drawAppointment(canvas, style);
                break;
            case VIEW_TYPE_NOT_WORKING:
                drawNotWorkingTimes(canvas, style);
                break;
            case VIEW_TYPE_FULL_SLOT:
                drawFullSlotTimes(canvas, style);
                break;
        }
        canvas.restore();
    }


    /**
     * Fills the whole bounds with the full-slot colour, with no margin, rounding or border.
     */
    private void drawFullSlotTimes(Canvas canvas, CalendarDrawingStyle style) {
        // Background
        style.mBackgroundPaint.setColor(style.mFullSlotColor);
        canvas.drawRect(0, 0, bounds.width(), bounds.height(), style.mBackgroundPaint);
    }

    /**
     * Same as drawFullSlotTimes but with the inactive-cell colour.
     */
    private void drawNotWorkingTimes(Canvas canvas, CalendarDrawingStyle style) {
        // Background
        style.mBackgroundPaint.setColor(style.mInactiveCellColor);
        canvas.drawRect(0, 0, bounds.width(), bounds.height(), style.mBackgroundPaint);
    }


    /**
     * Text stacks down from the top while notes and the footer are anchored to the bottom. With
     * padding 8 and line height 14, the title baseline sits 22 below the box top, and the subtitle
     * baseline sits at 44 when the box is taller than 30.
     */
    private void drawAppointment(Canvas canvas, CalendarDrawingStyle style) {
        // Background
        tempRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);
        style.mBackgroundPaint.setColor(backgroundColor);
        canvas.drawRoundRect(tempRect, borderRadius, borderRadius, style.mBackgroundPaint);

        // Draw border
        style.mGridPaint.setStrokeWidth(borderWidth);
        // Selection and resize focus both replace the border colour with yellow.
        boolean drawSelectedBorder = selected || focusResize;
        style.mGridPaint.setColor(drawSelectedBorder ? Color.YELLOW : borderColor);
        // Turn on flag anti alias explicitly for round border
        style.mGridPaint.setAntiAlias(true);
        canvas.drawRoundRect(tempRect, borderRadius, borderRadius, style.mGridPaint);


        if (focusResize) {
            // Draw resize view
            float rWidth = PixelUtil.toPixelFromDIP(2);
            // The handle sits padding/2 left of the right edge but never left of the centre: width
            // 100 with padding 8 gives max(96, 50) = 96, while width 6 gives max(2, 3) = 3.
            float x = tempRect.left + Math.max(tempRect.width() - padding / 2f, tempRect.width() / 2f);
            style.mGridPaint.setStrokeWidth(rWidth);
            style.mGridPaint.setColor(borderColor);
            canvas.drawLine(x, tempRect.centerY() - padding
                    , x, tempRect.centerY() + padding, style.mGridPaint);
        }
        style.mGridPaint.setAntiAlias(false);

        canvas.save();
        // Text is clipped half a padding inside the box, so long titles are cut off instead of
        // running over the border.
        canvas.clipRect(tempRect.left + padding * 0.5f, tempRect.top + padding * 0.5f, tempRect.right - padding * 0.5f, tempRect.bottom - padding * 0.5f);

        // Draw text.
        float bottomTitleTextEndY = 0;
        if (this.title != null) {
            style.mTextPaint.setFakeBoldText(true);
            style.mTextPaint.setTextSize(style.mDynamicTextSize);
            style.mTextPaint.setColor(this.titleColor);
            // Leave at least padding from left and top
            bottomTitleTextEndY += padding;
            bottomTitleTextEndY += style.mDynamicTextLineHeight;
            canvas.drawText(this.title, tempRect.left + padding, tempRect.top + bottomTitleTextEndY, style.mTextPaint);
        }

        if (!this.isInPreviewMode) {
            float bottomSubTextEndY = bottomTitleTextEndY;

            // The subtitle is drawn only if the box is taller than the current text end plus one
            // padding.
            if (this.subTitle != null
                    && tempRect.height() > bottomSubTextEndY + padding) {
                style.mTextPaint.setFakeBoldText(false);
                style.mTextPaint.setTextSize(style.mDynamicTextSize);
                style.mTextPaint.setColor(this.subTitleColor);
                // Leave at least padding from left and top
                bottomSubTextEndY += padding;
                bottomSubTextEndY += style.mDynamicTextLineHeight;
                canvas.drawText(this.subTitle, tempRect.left + padding, tempRect.top + bottomSubTextEndY, style.mTextPaint);
            }


            // Handle appointment view drawing other than new item in creating mode
            if (viewType == VIEW_TYPE_APPOINTMENT && !this.isNew) {
                // Space reserved at the bottom for one note line: padding above plus one line
                // height, or 0 with no notes.
                float estimatedNoteHeight = 0;
                // Estimate the start Y of the notes
                if (!TextUtils.isEmpty(this.notes)) {
                    // Leave at least padding from top
                    estimatedNoteHeight += padding;
                    estimatedNoteHeight += style.mDynamicTextLineHeight;
                }

                float estimatedFooterHeight;
                // The icon and the tags footers both reserve padding + line height + padding, the
                // same height given to the icon bounds; with neither, only half a padding is kept.
                if (employeeRequested == 1) {
                    // Icon height + padding
                    estimatedFooterHeight = padding + style.mDynamicTextLineHeight + padding;
                } else if (tags != null && tags.length > 0) {
                    estimatedFooterHeight = padding + style.mDynamicTextLineHeight + padding;
                } else {
                    // Half a padding size from the bottom of the item
                    estimatedFooterHeight = 0.5f * padding;
                }
                // Another half padding size from the bottom of the item
                estimatedFooterHeight += padding * 0.5f;

                float noteStartY = Math.max(bottomSubTextEndY, tempRect.height() - (estimatedNoteHeight + estimatedFooterHeight));

                // X position where the footer row begins; it moves right past the icon when the
                // icon is drawn.
                float marginLeft = tempRect.left + padding;
                // noteStartY grows only here, so without notes the icon and tags sit directly at
                // the bottom-anchored start.
                if (tempRect.height() > noteStartY + padding && !TextUtils.isEmpty(this.notes)) {
                    style.mTextPaint.setFakeBoldText(false);
                    style.mTextPaint.setTextSize(style.mDynamicTextSize);
                    style.mTextPaint.setColor(this.subTitleColor);
                    // Leave at least padding from left and top
                    noteStartY += padding;
                    noteStartY += style.mDynamicTextLineHeight;
                    float maxWidth = tempRect.width() - padding;
                    // breakText counts how many leading characters fit within maxWidth, so the
                    // substring keeps the note to a single line.
                    int seq = style.mTextPaint.breakText(notes, true, maxWidth, null);
                    canvas.drawText(this.notes.substring(0, seq), tempRect.left + padding, tempRect.top + noteStartY, style.mTextPaint);
                }

                //
                // Draw requires employee icon
                //
                if (tempRect.height() > noteStartY + padding && employeeRequested == 1) {
                    // Avoid drawing next to the bottom
                    style.mIconRequireEmployeeDrawable.setBounds((int) (marginLeft),
                            (int) (tempRect.top + noteStartY + padding),
                            (int) (marginLeft + padding + style.mDynamicTextLineHeight),
                            (int) (tempRect.top + noteStartY + padding + padding + style.mDynamicTextLineHeight));
                    // The icon is square with side padding + line height, and the same top is used
                    // for the tags so both share one row.
                    style.mIconRequireEmployeeDrawable.draw(canvas);
                    // The next footer item starts tagMargin to the right of the icon.
                    marginLeft += style.mIconRequireEmployeeDrawable.getBounds().width() + tagMargin;
                }


                //
                // Draw tags if have
                //
                if (tempRect.height() > noteStartY + padding) {
                    if (tags != null && tags.length > 0) {
                        // Tags start at marginLeft, which is after the icon if one was drawn, with
                        // the same top as the icon.
                        drawTags(canvas, style, marginLeft, tempRect.top + noteStartY + padding);
                    }
                }
            }
        }

        // Removes the inner text clip and leaves the outer clip from draw in place.
        canvas.restore();
    }

    /**
     * It overwrites tempRect, so nothing after the call in drawAppointment may still read the box
     * rectangle. tagWidths must be at least as long as tags; Builder sizes it to match.
     */
    private void drawTags(Canvas canvas, CalendarDrawingStyle style, float marginLeft, float top) {
        if (tags != null && tags.length > 0) {
            style.mBackgroundPaint.setColor(bookingSourceBackgroundColor);
            style.mBackgroundPaint.setAntiAlias(true);
            style.mTextPaint.setFakeBoldText(false);
            style.mTextPaint.setColor(bookingSourceBorderColor);
            style.mTextPaint.setTextSize(style.mDynamicTextSize);
            tempRect.left = marginLeft;
            tempRect.top = top;
            tempRect.bottom = top + style.mDynamicTextLineHeight + padding;
            // Empty tags draw no box and take no space, but their index still counts for the style
            // switch below.
            for (int i = 0; i < tags.length; i++) {
                if (!TextUtils.isEmpty(tags[i])) {
                    // Measure once and cache the width
                    if (tagWidths[i] == 0) {
                        tagWidths[i] = style.mTextPaint.measureText(tags[i]);
                    }
                    // Box width is the text width plus 12 dp, so text drawn 6 dp from the left
                    // leaves 6 dp on the right; the baseline is half a line below the box centre.
                    tempRect.right = tempRect.left + tagWidths[i] + PixelUtil.toPixelFromDIP(12);
                    canvas.drawRoundRect(tempRect, PixelUtil.toPixelFromDIP(4), PixelUtil.toPixelFromDIP(4), style.mBackgroundPaint);
                    canvas.drawText(tags[i], tempRect.left + PixelUtil.toPixelFromDIP(6), tempRect.centerY() + style.mDynamicTextLineHeight * 0.5f, style.mTextPaint);
                    tempRect.left += tagWidths[i] + PixelUtil.toPixelFromDIP(12) + tagMargin;
                }
                // Change booking source setting style to status
                if (i == 0) {
                    style.mBackgroundPaint.setColor(borderColor);
                    style.mBackgroundPaint.setAntiAlias(true);
                    style.mTextPaint.setFakeBoldText(false);
                    style.mTextPaint.setColor(Color.WHITE);
                    style.mTextPaint.setTextSize(style.mDynamicTextSize);
                }
            }
            style.mTextPaint.setTextSize(style.mDynamicTextSize);
            // Anti-alias on the shared background paint goes back off once the tags are done.
            style.mBackgroundPaint.setAntiAlias(false);
        }
    }

    /**
     * Uses the passed bounds rather than the field, draws a 2 dp yellow outline, and sets no clip
     * or save of its own.
     */
    public void drawFocusBorder(Canvas canvas, CalendarDrawingStyle style, RectF bounds) {
        tempRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);
        // Draw border
        style.mGridPaint.setStrokeWidth(PixelUtil.toPixelFromDIP(2));
        style.mGridPaint.setColor(Color.YELLOW);
        // Turn on flag anti alias explicitly for round border
        style.mGridPaint.setAntiAlias(true);
        canvas.drawRoundRect(tempRect, borderRadius, borderRadius, style.mGridPaint);
        style.mGridPaint.setAntiAlias(false);
    }

    public int getDuration() {
        // Negative when endTime is before startTime; nothing here checks the order.
        return endTime - startTime;
    }

    public String getDataId() {
        // instanceof is false for null, so null data or a non-BaseModel object yields null.
        if (data instanceof BaseModel) {
            return ((BaseModel) data).id;
        }
        return null;
    }

    /**
     * For EmployeeInfo the model's own id is returned, since that object is the employee; other
     * data types yield null.
     */
    public String getEmployeeId() {
        if (data != null) {
            if (data instanceof AppointmentInfo) {
                return ((AppointmentInfo) data).employeeId;
            } else if (data instanceof EmployeeSchedulerInfo) {
                return ((EmployeeSchedulerInfo) data).employeeId;
            } else if (data instanceof EmployeeInfo) {
                return ((EmployeeInfo) data).id;
            }
        }
        return null;
    }

    public int getShopId() {
        return shopId;
    }

    /**
     * An explicit scheduleDate wins; otherwise the date comes from the model, and other models
     * yield null.
     */
    public String getScheduleDate() {
        if (scheduleDate != null) {
            return scheduleDate;
        } else {
            if (data != null) {
                if (data instanceof AppointmentInfo) {
                    return ((AppointmentInfo) data).scheduleDate;
                } else if (data instanceof EmployeeSchedulerInfo) {
                    return ((EmployeeSchedulerInfo) data).scheduleDate;
                }
            }
            return null;
        }
    }

    /**
     * Times are shown through Util.getHHMM, and the employee id comes from getEmployeeId.
     */
    @Override
    public String toString() {
        return "AppointmentDrawingView (" +
                "shopId=" + shopId +
                ", title=" + title +
                ", startTime=" + Util.getHHMM(startTime) +
                ", endTime=" + Util.getHHMM(endTime) +
                ", employeeId=" + getEmployeeId() +
                ", bounds=" + bounds.toString() +
                ")";
    }

    /**
     * viewType defaults to VIEW_TYPE_NOT_WORKING; only appointment and scheduler types get colours
     * and text in create.
     */
    public static class Builder {
        private int viewType = VIEW_TYPE_NOT_WORKING;
        private int startTime;
        private int endTime;
        private Object data;
        private boolean isNew;
        private int shopId;
        /**
         * Used only in create to reach the colour resources.
         */
        private final Context context;
        private String scheduleDate;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setViewType(int type) {
            this.viewType = type;
            return this;
        }

        public Builder setStartTime(int startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setEndTime(int endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setData(Object data) {
            this.data = data;
            return this;
        }

        public Builder setIsNew(boolean isNew) {
            this.isNew = isNew;
            return this;
        }

        public Builder setShopId(int shopId) {
            this.shopId = shopId;
            return this;
        }

        public Builder setScheduleDate(String scheduleDate) {
            this.scheduleDate = scheduleDate;
            return this;
        }

        /**
         * Copies the set fields into a fresh item, then fills colours and text from resources and
         * the model by view type.
         */
        public AppointmentDrawingView create() {
            AppointmentDrawingView viewItem = new AppointmentDrawingView();
            viewItem.viewType = this.viewType;
            viewItem.startTime = startTime;
            viewItem.endTime = endTime;
            viewItem.data = data;
            viewItem.isNew = isNew;
            viewItem.shopId = shopId;
            viewItem.scheduleDate = scheduleDate;

            Resources resources = context.getResources();
            if (viewType == AppointmentDrawingView.VIEW_TYPE_APPOINTMENT) {
                if (isNew) {
                    viewItem.backgroundColor = resources.getColor(R.color.appt_status_new_bg_color);
                    viewItem.borderColor = resources.getColor(R.color.appt_status_new_stroke_color);
                    viewItem.titleColor = resources.getColor(R.color.appt_status_new_title_color);
                    viewItem.subTitleColor = resources.getColor(R.color.appt_status_new_sub_title_color);
                } else {
                    // data must be an AppointmentInfo or null here; with null, colours stay 0 and
                    // all text stays null.
                    AppointmentInfo appointmentInfo = (AppointmentInfo) data;
                    if (appointmentInfo != null) {
                        // Every other status gets the approved colours.
                        switch (appointmentInfo.status) {
                            case ApptConstants.APPOINTMENT_STATUS_UNAPPROVED:
                                viewItem.backgroundColor = resources.getColor(R.color.appt_status_unapproved_bg_color);
                                viewItem.borderColor = resources.getColor(R.color.appt_status_unapproved_stroke_color);
                                viewItem.titleColor = resources.getColor(R.color.appt_status_unapproved_title_color);
                                viewItem.subTitleColor = resources.getColor(R.color.appt_status_unapproved_sub_title_color);
                                break;

                            case ApptConstants.APPOINTMENT_STATUS_VISITED:
                                viewItem.backgroundColor = resources.getColor(R.color.appt_status_visited_bg_color);
                                viewItem.borderColor = resources.getColor(R.color.appt_status_visited_stroke_color);
                                viewItem.titleColor = resources.getColor(R.color.appt_status_visited_title_color);
                                viewItem.subTitleColor = resources.getColor(R.color.appt_status_visited_sub_title_color);
                                break;

                            case ApptConstants.APPOINTMENT_STATUS_FINISHED:
                                viewItem.backgroundColor = resources.getColor(R.color.appt_status_finished_bg_color);
                                viewItem.borderColor = resources.getColor(R.color.appt_status_finished_stroke_color);
                                viewItem.titleColor = resources.getColor(R.color.appt_status_finished_title_color);
                                viewItem.subTitleColor = resources.getColor(R.color.appt_status_finished_sub_title_color);
                                break;

                            default: // Approved
                                viewItem.backgroundColor = resources.getColor(R.color.appt_status_approved_bg_color);
                                viewItem.borderColor = resources.getColor(R.color.appt_status_approved_stroke_color);
                                viewItem.titleColor = resources.getColor(R.color.appt_status_approved_title_color);
                                viewItem.subTitleColor = resources.getColor(R.color.appt_status_approved_sub_title_color);
                                break;
                        }
                        // The booker becomes the bold title and the products become the subtitle.
                        viewItem.title = appointmentInfo.booker;
                        viewItem.subTitle = appointmentInfo.products;
                        viewItem.employeeRequested = appointmentInfo.employeeRequested;
                        viewItem.notes = appointmentInfo.notes;
                        viewItem.tags = appointmentInfo.tags;
                        // The tags array is shared with the model; the width cache is a new
                        // zero-filled array of the same length, so every tag is measured on its
                        // first draw.
                        viewItem.tagWidths = (appointmentInfo.tags == null) ? null : new float[appointmentInfo.tags.length];
                    }
                }
            } else if (viewType == AppointmentDrawingView.VIEW_TYPE_SCHEDULER) {
                viewItem.backgroundColor = resources.getColor(R.color.appt_scheduler_bg_color);
                viewItem.borderColor = resources.getColor(R.color.appt_scheduler_stroke_color);
                viewItem.titleColor = resources.getColor(R.color.appt_scheduler_title_color);
                viewItem.subTitleColor = resources.getColor(R.color.appt_scheduler_sub_title_color);

                // Starts as an empty string so the title line is still laid out when data is null;
                // a non-null data must be an EmployeeSchedulerInfo.
                viewItem.title = "";
                if (viewItem.data != null) {
                    viewItem.title = ((EmployeeSchedulerInfo) viewItem.data).title;
                }
            }

            return viewItem;
        }
    }
}
