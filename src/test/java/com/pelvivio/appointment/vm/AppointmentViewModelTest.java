/*
 * Builds an AppointmentViewModel from JSON with Gson and checks its time rules: which ranges each
 * employee cannot take, how suggested and moved ranges are accepted, cut or refused, which full
 * ranges are shown, and how save moves an appointment or break between employees' lists. JUnit
 * makes a new instance for each test, so changes that save makes in one test never reach another.
 * All times are minutes of the day.
 */
package com.pelvivio.appointment.vm;

import com.google.gson.Gson;
import com.pelvivio.appointment.common.TimeSlot;
import com.pelvivio.appointment.model.AppointmentInfo;
import com.pelvivio.appointment.model.EmployeeSchedulerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules under moves and new items. The shop opens 09:00-18:00 and closes for lunch at 12:00-13:00,
 * and is full 13:00-14:00. Aoki (e1) starts at 10:00, has appointment a1 10:00-11:00, a break
 * 15:00-16:00 and is full 16:00-17:00 but takes more; Baba (e2) takes no more when full
 * (14:00-15:00) and has appointment a2 13:30-14:00.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentViewModelTest {

    /**
     * Integer.MIN_VALUE as text, put into the JSON with replace because a JSON literal cannot name
     * a Java constant.
     */
    private static final String MIN = "-2147483648";

    /**
     * Gson fills the fields straight from the JSON names; openTime 540 and closeTime 1080 are
     * 09:00 and 18:00.
     */
    private final AppointmentViewModel model = new Gson().fromJson(("""
            {"shopState": {"openTime": 540, "closeTime": 1080, "timeBlock": 15,
               "notWorkingTimes": [{"fromMinute": 720, "toMinute": 780, "slot": MIN}],
               "timeSlots": [{"fromMinute": 780, "toMinute": 840, "slot": 0}],
               "info": {"shopId": 1, "scheduleDate": "2026-12-17", "fromTime": "09:00", "toTime": "18:00"}},
             "employeeStates": {
               "e1": {"info": {"id": "e1", "acceptableSlot": 1, "displayOrder": 1},
                      "notWorkingTimes": [{"fromMinute": 540, "toMinute": 600, "slot": MIN}],
                      "timeSlots": [{"fromMinute": 960, "toMinute": 1020, "slot": 0}, {"fromMinute": 540, "toMinute": 600, "slot": MIN}],
                      "fullTimeSlots": [{"fromMinute": 960, "toMinute": 1020, "slot": 0}]},
               "e2": {"info": {"id": "e2", "acceptableSlot": 0, "displayOrder": 2},
                      "fullTimeSlots": [{"fromMinute": 840, "toMinute": 900, "slot": 0}]}},
             "appointments": {
               "e1": [{"id": "a1", "employeeId": "e1", "fromTime": "10:00", "toTime": "11:00"}],
               "e2": [{"id": "a2", "employeeId": "e2", "fromTime": "13:30", "toTime": "14:00"}]},
             "employeeSchedulers": {
               "e1": [{"id": "s1", "employeeId": "e1", "fromTime": "15:00", "toTime": "16:00"}],
               "e2": []}}
            """).replace("MIN", MIN), AppointmentViewModel.class);

    /**
     * Fields initialize in the order written, so model is parsed before a1 and s1 are read from
     * it; a1 covers 600-660 and s1 covers 900-960.
     */
    private final AppointmentInfo a1 = model.getAppointmentsByEmployee("e1").get(0);
    private final EmployeeSchedulerInfo s1 = model.getSchedulersByEmployee("e1").get(0);

    /**
     * Keeps the order in which the model returns the ranges, so the asserts fix that order too.
     */
    private static String ranges(ArrayList<TimeSlot> slots) {
        StringBuilder s = new StringBuilder();
        for (TimeSlot slot : slots) s.append(s.length() > 0 ? " " : "").append(slot.fromMinute).append('-').append(slot.toMinute);
        return s.toString();
    }

    private static String range(TimeSlot slot) {
        return slot == null ? null : slot.fromMinute + "-" + slot.toMinute;
    }

    @Test
    public void notAcceptedTimesAddFullSlotsOnlyForWhoTakesNoMore() {
        // e1 gets its own not-working time 540-600, the shop's lunch 720-780 and its break s1
        // 900-960, but not its full slot 960-1020 (acceptableSlot 1), its appointment a1, or the
        // shop's full slot 780-840.
        assertEquals("540-600 720-780 900-960", ranges(model.getNotAcceptedTimes("e1")));
        // e2, with acceptableSlot 0, gets its full slot 840-900 as well as lunch.
        assertEquals("720-780 840-900", ranges(model.getNotAcceptedTimes("e2")));
        // With no employee, only the shop's not-working range is left.
        assertEquals("720-780", ranges(model.getNotAcceptedTimes(null)));
    }

    @Test
    public void suggestionsWithAnOpenEndAreCutAndFixedOnesMustBeFree() {
        // With -1 as the end, the result ends at 720, where lunch starts.
        assertEquals("690-720", range(model.getSuggestionTimes(690, -1, "e1")));
        // Here closing time at 1080 ends the result.
        assertEquals("1050-1080", range(model.getSuggestionTimes(1050, -1, "e1")));
        // 780-840 is the shop's full slot, yet e1 gets it as asked.
        assertEquals("780-840", range(model.getSuggestionTimes(780, 840, "e1")));
        // A fixed range that crosses lunch is refused rather than cut.
        assertNull(model.getSuggestionTimes(700, 730, "e1"));
        assertNull(model.getSuggestionTimes(720, -1, "e1"));
        // Starts before opening, inside e1's not-working time 540-600.
        assertNull(model.getSuggestionTimes(530, 560, "e1"));
        assertNull(model.getSuggestionTimes(1080, -1, "e1"));
    }

    @Test
    public void movesWithoutApplyMustKeepTheLengthAndMissEveryBlocker() {
        // a1 keeps its 60 minutes and moves to a free range.
        assertEquals("660-720", range(model.getValidTimesFromChanges(a1, 660, 720, "e1", false)));
        // 630-690 overlaps a1's own old place 600-660 and is still allowed, so the moved item does
        // not block itself.
        assertEquals("630-690", range(model.getValidTimesFromChanges(a1, 630, 690, "e1", false)));
        // 690-750 crosses lunch.
        assertNull(model.getValidTimesFromChanges(a1, 690, 750, "e1", false));
        // 630-660 lasts 30 minutes, not a1's 60.
        assertNull(model.getValidTimesFromChanges(a1, 630, 660, "e1", false));
        // 840-900 is e2's full slot, and e2 takes no more when full.
        assertNull(model.getValidTimesFromChanges(a1, 840, 900, "e2", false));
        // 1050-1110 runs past closing at 1080.
        assertNull(model.getValidTimesFromChanges(a1, 1050, 1110, "e1", false));
        // A value of another type, here a String, gives null.
        assertNull(model.getValidTimesFromChanges("not an item", 660, 720, "e1", false));
        // A break is checked against appointments too, but not against full slots
        assertNull(model.getValidTimesFromChanges(s1, 630, 690, "e1", false));
        // e1's full slot 960-1020 does not stop the break.
        assertEquals("960-1020", range(model.getValidTimesFromChanges(s1, 960, 1020, "e1", false)));
    }

    @Test
    public void movesWithApplyAreClampedToBlockersAndHours() {
        // With apply, the end is cut at lunch instead of refused, even though the length drops
        // from 60 to 30.
        assertEquals("690-720", range(model.getValidTimesFromChanges(a1, 690, 750, "e1", true)));
        // The end is cut at closing time.
        assertEquals("1050-1080", range(model.getValidTimesFromChanges(a1, 1050, 1110, "e1", true)));
        // The start is raised to opening at 540, since e2 has no not-working time of its own.
        assertEquals("540-570", range(model.getValidTimesFromChanges(a1, 510, 570, "e2", true)));
    }

    @Test
    public void fullSlotsShownLeaveOutBreaksNotWorkingAndOwnAppointmentsOfWhoTakesNoMore() {
        // e1 sees the shop's full slot 780-840 and its own 960-1020.
        assertEquals("780-840 960-1020", ranges(model.getFullSlotTimesForDisplaying("e1")));
        // For e2, the shop's 780-840 loses 810-840, where a2 sits, and e2's own full slot 840-900
        // does not appear.
        assertEquals("780-810", ranges(model.getFullSlotTimesForDisplaying("e2")));
    }

    @Test
    public void saveMovesAnItemToItsNewEmployeeAndReportsAChange() {
        // Returns true because the time and employee changed; a1 leaves e1's list and is appended
        // after a2.
        assertTrue(model.save(a1, "14:00", "15:00", "e2"));
        assertEquals(0, model.getAppointmentsByEmployee("e1").size());
        assertSame(a1, model.getAppointmentsByEmployee("e2").get(1));
        assertEquals("14:00-15:00 e2", a1.fromTime + "-" + a1.toTime + " " + a1.employeeId);
        // Saving the same values again changes nothing and returns false.
        assertFalse(model.save(a1, "14:00", "15:00", "e2"));

        assertTrue(model.save(s1, "16:00", "17:00", "e2"));
        assertSame(s1, model.getSchedulersByEmployee("e2").get(0));
        // A value of another type is not saved and gives false.
        assertFalse(model.save("not an item", "16:00", "17:00", "e2"));

        // An employee with no list yet gets one
        assertTrue(model.save(a1, "14:00", "15:00", "e3"));
        assertEquals(Arrays.asList(a1), model.getAppointmentsByEmployee("e3"));
        assertTrue(model.save(s1, "16:00", "17:00", "e3"));
        assertEquals(Arrays.asList(s1), model.getSchedulersByEmployee("e3"));
        // Items are the same item by id, in hashed collections too
        assertEquals(1, new HashSet<>(Arrays.asList(a1, new Gson().fromJson("{\"id\": \"a1\"}", AppointmentInfo.class))).size());
    }
}
