/*
 * Holds the drawing data for one calendar day: the day's index and text labels, flags for past,
 * today and holiday, precomputed appointment count labels with their widths and colors, and
 * appointment and scheduler view groups stored by row type and then by an inner integer key. The
 * constructor calls reset. reset returns every field to its unset value and clears both group maps
 * while keeping the map objects, so one instance can be refilled for another day.
 */
package com.pelvivio.appointment.calendar;

import android.util.SparseArray;

import java.util.ArrayList;

public class DrawingDayInfo {
    public int dayIndex;
    public String yyyymmdd;
    public String dayName;
    public String dayNumber;
    public int dayType;
    public boolean isPastDay;
    public boolean isToday;
    public boolean isHoliday;

    public String[] employeeApptCountStrings;
    public float[] employeeApptCountWidths;
    public int[] employeeApptCountColor;
    public String totalApptCountString;
    public float totalApptCountWidth;
    public boolean isDayFull;

    public SparseArray<SparseArray<ArrayList<AppointmentDrawingViewGroup>>> mAppointmentViewsGroupsByRows = new SparseArray<>();

    public SparseArray<SparseArray<ArrayList<AppointmentDrawingViewGroup>>> mSchedulerViewsGroupsByRows = new SparseArray<>();

    public DrawingDayInfo() {
        reset();
    }

    /**
     * dayIndex and dayType go back to -1, and the per-employee count arrays become null until
     * refilled.
     */
    public void reset() {
        this.dayIndex = -1;
        this.yyyymmdd = null;
        this.dayName = null;
        this.dayNumber = null;
        this.dayType = -1;
        this.isPastDay = false;
        this.isToday = false;
        this.isHoliday = false;
        this.employeeApptCountStrings = null;
        this.employeeApptCountWidths = null;
        this.employeeApptCountColor = null;
        this.totalApptCountString = null;
        this.totalApptCountWidth = 0;
        this.isDayFull = false;
        this.mAppointmentViewsGroupsByRows.clear();
        this.mSchedulerViewsGroupsByRows.clear();
    }


    /**
     * put replaces any groups already stored for that row type.
     */
    public void setAppointmentViewGroups(int rowType, SparseArray<ArrayList<AppointmentDrawingViewGroup>> groups) {
        this.mAppointmentViewsGroupsByRows.put(rowType, groups);
    }

    public void setSchedulerViewGroups(int rowType, SparseArray<ArrayList<AppointmentDrawingViewGroup>> groups) {
        this.mSchedulerViewsGroupsByRows.put(rowType, groups);
    }

}
