/*
 * Shared time state for a shop or an employee: its info, off/full/enabled flags, and lists of time
 * slots by kind, which callers fill and combine.
 */
package com.pelvivio.appointment.vm;

import com.pelvivio.appointment.common.TimeSlot;
import com.pelvivio.appointment.model.BaseModel;

import java.util.ArrayList;

public class TimeState <T extends BaseModel> {
    // IMPORTANT: information of Employee, Shop, etc.
    public T info;

    public boolean isFull;
    public boolean isOff;
    public boolean isEnable = true;

    public ArrayList<TimeSlot> notWorkingTimes = new ArrayList<>();
    public ArrayList<TimeSlot> schedulerTimes = new ArrayList<>();
    public ArrayList<TimeSlot> timeSlots = new ArrayList<>();
    public ArrayList<TimeSlot> fullTimeSlots = new ArrayList<>();
    public ArrayList<TimeSlot> appointmentCounts = new ArrayList<>();
    public ArrayList<TimeSlot> busyStates = new ArrayList<>();

    /**
     * Clears the flags and lists but keeps info and isEnable, so a reset state stays available if
     * it was before.
     */
    public void reset() {
        isOff = false;
        isFull = false;
        notWorkingTimes.clear();
        schedulerTimes.clear();
        timeSlots.clear();
        fullTimeSlots.clear();
        appointmentCounts.clear();
        busyStates.clear();
    }

    /**
     * Requires info to be set, the state not to be off, and isEnable; isFull does not affect it.
     */
    public boolean isAvailable() {
        return info != null && !isOff && isEnable;
    }
}
