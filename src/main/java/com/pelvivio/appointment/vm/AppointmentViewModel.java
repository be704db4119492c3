/*
 * Holds one day's appointment data for a shop and its employees, and answers where items may be
 * placed. Appointments and scheduler entries are kept per employee id. Shop and employee TimeState
 * objects supply not-working and full slots. The getters merge these lists into blocked spans.
 * getSuggestionTimes and getValidTimesFromChanges test a proposed or dragged span against those
 * spans and the shop's hours. save moves an item's times and owner in place, and setSelectedValues
 * keeps the current selection.
 */
package com.pelvivio.appointment.vm;

import android.text.TextUtils;

import com.pelvivio.appointment.common.TimeSlot;
import com.pelvivio.appointment.model.AppointmentInfo;
import com.pelvivio.appointment.model.ApptConstants;
import com.pelvivio.appointment.model.EmployeeInfo;
import com.pelvivio.appointment.model.EmployeeSchedulerInfo;
import com.pelvivio.appointment.model.ShopBusinessHoursInfo;
import com.pelvivio.appointment.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

public class AppointmentViewModel {
    private ShopState shopState = new ShopState();
    /**
     * Keyed by employee id; getEmployeeInfos lists the info of every state held here.
     */
    private HashMap<String, EmployeeState> employeeStates = new HashMap<>();
    /**
     * Length in minutes given to a suggestion whose end is not supplied.
     */
    private int defaultDuration = ApptConstants.APPOINTMENT_DURATION_DEFAULT;

    //map employee id --> appointments
    private HashMap<String, ArrayList<AppointmentInfo>> appointments = new HashMap<String, ArrayList<AppointmentInfo>>();

    //map employee id --> schedulers
    private HashMap<String, ArrayList<EmployeeSchedulerInfo>> employeeSchedulers = new HashMap<String, ArrayList<EmployeeSchedulerInfo>>();

    /**
     * Compared in isSameOriginData; a suggestion whose span, date and employee all match it is
     * returned without checking blocked spans.
     */
    private EmployeeSchedulerInfo originData;

    /**
     * Current selection, changed only through setSelectedValues and read through the getSelected
     * methods.
     */
    private String fromTime, toTime;
    private String employee;

    /**
     * Returns a sorted copy, so callers can change the list without touching the stored one; an
     * unknown id gives an empty list.
     */
    public ArrayList<AppointmentInfo> getAppointmentsByEmployee(String employeeId) {
        ArrayList<AppointmentInfo> results = new ArrayList<AppointmentInfo>();
        ArrayList<AppointmentInfo> data = appointments.get(employeeId);
        if (data != null && data.size() > 0) {
            results.addAll(data);
            Collections.sort(results, ApptConstants.APPOINTMENT_COMPARATOR);
        }
        return results;
    }

    /**
     * Each appointment becomes a TimeSlot with slot value 0 before the list goes through
     * TimeSlot.combineTimes.
     */
    public ArrayList<TimeSlot> getAppointmentTimes(String employeeId) {
        ArrayList<TimeSlot> times = new ArrayList<>();
        ArrayList<AppointmentInfo> data = getAppointmentsByEmployee(employeeId);
        for (AppointmentInfo info : data) {
            times.add(new TimeSlot(info.fromTime, info.toTime, 0));
        }
        times = TimeSlot.combineTimes(times);
        return times;
    }

    public ArrayList<EmployeeSchedulerInfo> getSchedulersByEmployee(String employeeId) {
        ArrayList<EmployeeSchedulerInfo> results = new ArrayList<>();
        // A null id returns early because HashMap accepts a null key, and an entry stored under
        // null would otherwise be returned.
        if (employeeId == null) return results;

        ArrayList<EmployeeSchedulerInfo> data = employeeSchedulers.get(employeeId);
        if (data != null) {
            results.addAll(data);
            Collections.sort(results, ApptConstants.EMPLOYEE_SCHEDULER_COMPARATOR);
        }
        return results;
    }

    /**
     * Adds the employee's own not-working spans, if the employee is known, to the shop's. For a
     * null or unknown id the result is just the shop's not-working spans.
     */
    public ArrayList<TimeSlot> getNotWorkingTimes(String employeeId) {
        ArrayList<TimeSlot> notWorkingTimes = new ArrayList<>();
        if (employeeId != null) {
            EmployeeState employeeState = employeeStates.get(employeeId);
            if (employeeState != null) {
                notWorkingTimes.addAll(employeeState.notWorkingTimes);
            }
        }

        notWorkingTimes.addAll(shopState.notWorkingTimes);
        notWorkingTimes = TimeSlot.combineTimes(notWorkingTimes);
        return notWorkingTimes;
    }

    public ArrayList<TimeSlot> getEmployeeSchedulerTimes(String employeeId) {
        ArrayList<EmployeeSchedulerInfo> schedulers = getSchedulersByEmployee(employeeId);

        ArrayList<TimeSlot> employeeSchedulerTimes = new ArrayList<>();
        if (schedulers != null) {
            for (EmployeeSchedulerInfo scheduler : schedulers) {
                employeeSchedulerTimes.add(new TimeSlot(scheduler.fromTime, scheduler.toTime, 0));
            }
        }

        return employeeSchedulerTimes;
    }

    /**
     * Spans an appointment may not use: not-working time, scheduler entries and, for an employee
     * whose acceptableSlot is below 1, that employee's full slots. Existing appointments are not
     * added here, so they block only through fullTimeSlots.
     */
    public ArrayList<TimeSlot> getNotAcceptedTimes(String employeeId) {

        ArrayList<TimeSlot> times = new ArrayList<>();
        times.addAll(getNotWorkingTimes(employeeId));

        // add scheduler times
        times.addAll(getEmployeeSchedulerTimes(employeeId));

        // add full time slots
        if (employeeId != null) {
            EmployeeState employeeState = employeeStates.get(employeeId);
            if (employeeState != null) {
                if (employeeState.info.acceptableSlot < 1) {
                    times.addAll(employeeState.fullTimeSlots);
                }
            }
        }

        times = TimeSlot.mergeTimeSlots(times);
        times = TimeSlot.combineTimes(times);
        return times;
    }

    /**
     * Spans a scheduler task may not use: the same not-working and scheduler spans, plus every
     * appointment of the employee, whatever acceptableSlot is.
     */
    public ArrayList<TimeSlot> getNotAcceptedTimesForTasks(String employeeId) {
        ArrayList<TimeSlot> times = new ArrayList<>();
        times.addAll(getNotWorkingTimes(employeeId));

        // add scheduler times
        times.addAll(getEmployeeSchedulerTimes(employeeId));

        // add appointment times
        times.addAll(getAppointmentTimes(employeeId));

        times = TimeSlot.mergeTimeSlots(times);
        times = TimeSlot.combineTimes(times);
        return times;
    }

    public ArrayList<EmployeeInfo> getEmployeeInfos() {
        ArrayList<EmployeeInfo> employees = new ArrayList<>();
        Collection<EmployeeState> states = employeeStates.values();
        for (EmployeeState state : states) {
            employees.add(state.info);
        }
        Collections.sort(employees, ApptConstants.EMPLOYEE_COMPARATOR);
        return employees;
    }

    /**
     * Builds a separate ShopState for the calendar, with open and close snapped to whole hours.
     * Open rounds down and close rounds up: an openTime of 545 becomes 540, and a closeTime of
     * 1050 becomes 1080 (17:30 to 18:00). A closeTime of 1020 stays 1020.
     */
    public ShopState getShopStateForCalendar() {
        ShopState state = new ShopState();

        int[] open = new int[]{shopState.openTime / 60, shopState.openTime % 60},
                close = new int[]{shopState.closeTime / 60, shopState.closeTime % 60};

        state.openTime = open[0] * 60;
        if (close[1] > 0) {
            state.closeTime = (close[0] + 1) * 60;
        } else {
            state.closeTime = close[0] * 60;
        }

        state.firstApptTime = shopState.firstApptTime;
        state.lastApptTime = shopState.lastApptTime;
        state.timeBlock = shopState.timeBlock;
        // Counts the employees held in employeeStates when this is called.
        state.employeeSize = getEmployeeInfos().size();

        state.isFull = shopState.isFull;
        state.isOff = shopState.isOff;
        state.isEnable = shopState.isEnable;
        state.info = shopState.info;
        // These lists are assigned by reference, so later changes to shopState's lists also show
        // in the returned state.
        state.notWorkingTimes = shopState.notWorkingTimes;
        state.schedulerTimes = shopState.schedulerTimes;
        state.timeSlots = shopState.timeSlots;
        state.fullTimeSlots = shopState.fullTimeSlots;
        state.appointmentCounts = shopState.appointmentCounts;
        state.busyStates = shopState.busyStates;

        return state;
    }

    public EmployeeState getEmployeeState(String employeeId) {
        return employeeStates.get(employeeId);
    }

    public ArrayList<TimeSlot> getFullSlotTimes(String employeeId) {
        ArrayList<TimeSlot> times = new ArrayList<>();
        if (employeeId != null) {
            EmployeeState employeeState = employeeStates.get(employeeId);
            if (employeeState != null) {
                times.addAll(employeeState.fullTimeSlots);
            }
        }
        return times;
    }

    /**
     * Collects the slots to show as full. Employee and shop slots with a slot value of zero or
     * below are kept, except the not-working and scheduler markers. Then appointment spans (only
     * when acceptableSlot is below 1), scheduler spans and not-working spans are subtracted in
     * turn. Each subtraction is followed by TimeSlot.combineTimes with false.
     */
    public ArrayList<TimeSlot> getFullSlotTimesForDisplaying(String employeeId) {
        ArrayList<TimeSlot> times = new ArrayList<>();
        // step1: add employee time slots
        if (employeeId != null) {
            EmployeeState employeeState = employeeStates.get(employeeId);
            if (employeeState != null) {
                for (TimeSlot slot : employeeState.timeSlots) {
                    // Keeps slots with a slot value of zero or below, except not-working and
                    // scheduler slots.
                    if (slot.slot <= 0 && slot.slot != TimeSlot.NOT_WORKING_SLOT && slot.slot != TimeSlot.SCHEDULER_SLOT) {
                        times.add(slot);
                    }
                }
            }
        }

        // step2: add shop time slots
        for (TimeSlot slot : shopState.timeSlots) {
            if (slot.slot <= 0 && slot.slot != TimeSlot.NOT_WORKING_SLOT && slot.slot != TimeSlot.SCHEDULER_SLOT) {
                times.add(slot);
            }
        }

        times = TimeSlot.combineTimes(times, false);

        // step3: minus current employee appointment times
        if (employeeId != null) {
            EmployeeState employeeState = employeeStates.get(employeeId);
            if (employeeState != null) {
                if (employeeState.info.acceptableSlot < 1) {
                    ArrayList<TimeSlot> appointmentTimes = getAppointmentTimes(employeeId);
                    times = TimeSlot.differenceTimeSlots(times, appointmentTimes);
                    times = TimeSlot.combineTimes(times, false);
                }
            }
        }

        // step4: remove employee scheduler times
        times = TimeSlot.differenceTimeSlots(times, getEmployeeSchedulerTimes(employeeId));
        times = TimeSlot.combineTimes(times, false);

        // step5: remove the not-working times
        times = TimeSlot.differenceTimeSlots(times, getNotWorkingTimes(employeeId));
        times = TimeSlot.combineTimes(times, false);
        return times;
    }

    /**
     * Writes the new times into the given object itself and returns true when the times or the
     * employee differ from the stored values. When the employee changes, the object is moved from
     * the old employee's list to the new one's, and a list is created if the new employee has
     * none. Objects of other types are ignored and give false.
     */
    public boolean save(Object object, String fromTime, String toTime, String employee) {
        boolean updated = false;
        if (object instanceof AppointmentInfo) {
            AppointmentInfo info = (AppointmentInfo) object;
            boolean isEmployeeEquals = TextUtils.equals(info.employeeId, employee);
            if (!TextUtils.equals(info.fromTime, fromTime)
                    || !TextUtils.equals(info.toTime, toTime)
                    || !isEmployeeEquals) {
                info.fromTime = fromTime;
                info.toTime = toTime;
                if (!isEmployeeEquals) {
                    //remove from the original
                    ArrayList<AppointmentInfo> appts = appointments.get(info.employeeId);
                    if (appts != null) {
                        appts.remove(info);
                    }
                    //add to the new employee, starting a list for one who has none
                    if (appointments.get(employee) == null) appointments.put(employee, new ArrayList<AppointmentInfo>());
                    appts = appointments.get(employee);
                    if (appts != null) {
                        info.employeeId = employee;
                        // The contains check keeps the same object from being listed twice under
                        // one employee.
                        if (!appts.contains(info)) {
                            appts.add(info);
                        }
                    }
                }
                // The list is not re-sorted here; getAppointmentsByEmployee sorts a copy on each
                // call.
                updated = true;
            }
        } else if (object instanceof EmployeeSchedulerInfo) {
            EmployeeSchedulerInfo info = (EmployeeSchedulerInfo) object;
            boolean isEmployeeEquals = TextUtils.equals(info.employeeId, employee);
            if (!TextUtils.equals(info.fromTime, fromTime)
                    || !TextUtils.equals(info.toTime, toTime)
                    || !isEmployeeEquals) {
                info.fromTime = fromTime;
                info.toTime = toTime;
                if (!TextUtils.equals(info.employeeId, employee)) {
                    //remove from the original
                    ArrayList<EmployeeSchedulerInfo> tasks = employeeSchedulers.get(info.employeeId);
                    if (tasks != null) {
                        tasks.remove(info);
                    }

                    //add to the new employee, starting a list for one who has none
                    if (employeeSchedulers.get(employee) == null) employeeSchedulers.put(employee, new ArrayList<EmployeeSchedulerInfo>());
                    tasks = employeeSchedulers.get(employee);
                    if (tasks != null) {
                        info.employeeId = employee;
                        if (!tasks.contains(info)) {
                            tasks.add(info);
                        }
                    }
                }
                updated = true;
            }
        }
        return updated;
    }

    public String getSelectedEmployee() {
        return employee;
    }

    public String getSelectedFromTime() {
        return fromTime;
    }

    public String getSelectedToTime() {
        return toTime;
    }

    public int getDefaultDuration() {
        return defaultDuration;
    }

    /**
     * True only when originData has a non-empty id, a shop info exists, and date, start minute,
     * end minute and employee all match.
     */
    private boolean isSameOriginData(int fromTime, int toTime, String employeeId) {
        boolean result = false;
        if (originData != null && !TextUtils.isEmpty(originData.id)
                && shopState.info != null) {
            if (TextUtils.equals(originData.scheduleDate, shopState.info.scheduleDate)
                    && Util.getMinutes(originData.fromTime) == fromTime
                    && Util.getMinutes(originData.toTime) == toTime
                    && TextUtils.equals(originData.employeeId, employeeId)
                    ) {
                result = true;
            }
        }
        return result;
    }

    /**
     * get next available time slot for the specific employee
     *
     * @param employeeId employee id
     * @return the suggested time slot, null means no suggestion
     */
    public TimeSlot getSuggestionTimes(int fromMinutes, int toMinutes, String employeeId) {
        // A span equal to the stored origin data is returned as is, before the shop-hours and
        // blocked-span checks.
        if (isSameOriginData(fromMinutes, toMinutes, employeeId)) {
            return new TimeSlot(fromMinutes, toMinutes, 0);
        }

        // Starts before opening or at or after closing give no suggestion; this reads
        // shopState.info, which must be set by this point.
        if (fromMinutes < Util.getMinutes(shopState.info.fromTime)) {
            return null;
        }

        if (fromMinutes >= Util.getMinutes(shopState.info.toTime)) {
            return null;
        }

        TimeSlot result = new TimeSlot(fromMinutes, toMinutes, 0);
        // A negative toMinutes means the end is open: start from fromMinutes + defaultDuration,
        // then cut it at the first blocked span it meets.
        if (toMinutes < 0) {
            result.toMinute = fromMinutes + defaultDuration;
        }

        ArrayList<TimeSlot> times = getNotAcceptedTimes(employeeId);
        for (TimeSlot time : times) {
            if (time.isIntersectTime(result.fromMinute, result.toMinute)) {
                if (toMinutes < 0) {
                    // Each intersecting blocked span pulls the end back to its start. One that
                    // begins at or before fromMinutes leaves the end at or before the start, so
                    // the final check returns null. For a start of 600 and a block at 620, the end
                    // becomes at most 620.
                    result.toMinute = Math.min(time.fromMinute, result.toMinute);
                } else {
                    // With a fixed end, any overlap rejects the whole span.
                    result = null;
                    break;
                }
            }
        }

        if (toMinutes < 0 && result != null) {
            // An open-ended suggestion is also cut at closing time.
            result.toMinute = Math.min(result.toMinute, Util.getMinutes(shopState.info.toTime));
        }

        if (result != null && result.toMinute > result.fromMinute) {
            return result;
        }

        return null;
    }

    /**
     * Checks moving source to [fromTime, toTime] for employeeId. It returns the span actually
     * allowed, or null. Appointments are tested against getNotAcceptedTimes and tasks against
     * getNotAcceptedTimesForTasks. With isApplyToAppointments false, any overlap, out-of-hours
     * edge or change of length rejects the move. With it true, the span is shrunk instead.
     */
    public TimeSlot getValidTimesFromChanges(Object source, int fromTime, int toTime, String employeeId, boolean isApplyToAppointments) {
        ArrayList<TimeSlot> times = null;
        ArrayList<TimeSlot> change = new ArrayList<>();
        TimeSlot gap = null;
        String sourceEmployeeId = null;
        if (source instanceof AppointmentInfo) {
            times = getNotAcceptedTimes(employeeId);
            AppointmentInfo appointment = (AppointmentInfo) source;
            gap = new TimeSlot(Util.getMinutes(appointment.fromTime), Util.getMinutes(appointment.toTime), 0);
            change.add(gap);
            sourceEmployeeId = appointment.employeeId;
        } else if (source instanceof EmployeeSchedulerInfo) {
            times = getNotAcceptedTimesForTasks(employeeId);
            EmployeeSchedulerInfo task = (EmployeeSchedulerInfo) source;
            gap = new TimeSlot(Util.getMinutes(task.fromTime), Util.getMinutes(task.toTime), 0);
            change.add(gap);
            sourceEmployeeId = task.employeeId;
        } else {
            return null;
        }

        // ignore source
        if (TextUtils.equals(sourceEmployeeId, employeeId)) {
            times = TimeSlot.differenceTimeSlots(times, change);
        }

        // get min end time
        int min = toTime;
        for (TimeSlot time : times) {
            if (time.isIntersectTime(fromTime, toTime)) {
                if (isApplyToAppointments) {
                    // Blocked spans starting after the item's original start pull the end back.
                    // Example: original 600–660, proposed 630–690, blocked 670–720 gives min 670.
                    // The max loop leaves 630, since 720 is not below 660. The result is 630–670.
                    if (time.fromMinute > gap.fromMinute && min > time.fromMinute) {
                        min = time.fromMinute;
                    }
                } else {
                    return null;
                }
            }
        }

        // get max start time
        int max = fromTime;
        for (TimeSlot time : times) {
            if (time.isIntersectTime(fromTime, toTime)) {
                if (isApplyToAppointments) {
                    // Blocked spans ending before the item's original end push the start forward.
                    if (time.toMinute < gap.toMinute && max < time.toMinute) {
                        max = time.toMinute;
                    }
                } else {
                    return null;
                }
            }
        }

        // make sure the times are in the working times
        int open = Util.getMinutes(shopState.info.fromTime), close = Util.getMinutes(shopState.info.toTime);

        // In shrink mode a start before opening is raised to opening; outside shrink mode a start
        // outside the hours rejects the move.
        if (max < open || max >= close) {
            if (isApplyToAppointments) {
                max = Math.max(max, open);
            } else {
                return null;
            }
        }

        // An end at or before opening, or after closing, is lowered to closing in shrink mode and
        // rejected otherwise.
        if (min <= open || min > close) {
            if (isApplyToAppointments) {
                min = Math.min(min, close);
            } else {
                return null;
            }
        }

        // Covers both a span shrunk to nothing and one whose edges crossed.
        if (min <= max) {
            return null;
        }

        if (!isApplyToAppointments) {
            // Without shrinking, the move must keep the original length exactly, e.g. a 60-minute
            // appointment must land on a 60-minute span.
            if (min - max != gap.toMinute - gap.fromMinute) {
                return null;
            }
        }
        return new TimeSlot(max, min, 0);
    }

    /**
     * Returns true if any of the three values differed; TextUtils.equals counts two nulls as
     * equal, so clearing an already null value reports no change.
     */
    public boolean setSelectedValues(String fromTime, String toTime, String employee) {
        boolean changed = false;
        if (!TextUtils.equals(fromTime, this.fromTime)) {
            changed = true;
            this.fromTime = fromTime;
        }

        if (!TextUtils.equals(toTime, this.toTime)) {
            changed = true;
            this.toTime = toTime;
        }

        if (!TextUtils.equals(employee, this.employee)) {
            changed = true;
            this.employee = employee;
        }
        return changed;
    }

    /**
     * Returns the live state, not a copy, unlike getShopStateForCalendar.
     */
    public ShopState getShopState() {
        return shopState;
    }

    public int getTimeBlock() {
        return shopState.timeBlock;
    }

    public int getShopOpenTime() {
        return shopState.openTime;
    }

    public int getShopCloseTime() {
        return shopState.closeTime;
    }
}
