/*
 * Checks TimeSlot's static operations on minute ranges, which are built from (from, to, slot)
 * triples and compared as sorted "[HH:MM, slot, HH:MM]" text.
 */
package com.pelvivio.appointment.common;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class TimeSlotTest {

    /**
     * A count of numbers not divisible by three throws ArrayIndexOutOfBoundsException.
     */
    private static ArrayList<TimeSlot> slots(int... fromToSlot) {
        ArrayList<TimeSlot> slots = new ArrayList<>();
        for (int i = 0; i < fromToSlot.length; i += 3) slots.add(new TimeSlot(fromToSlot[i], fromToSlot[i + 1], fromToSlot[i + 2]));
        return slots;
    }

    /** In time order: differenceTimeSlots leaves its pieces in no order. */
    private static String text(ArrayList<TimeSlot> slots) {
        // Sorts the caller's list in place, so the list passed in is left reordered.
        slots.sort(TimeSlot.TIMES_COMPARATOR);
        return slots.toString();
    }

    @Test
    public void combineJoinsTouchingAndOverlappingRunsAndSplitsOnSlotChangesWhenCounting() {
        ArrayList<TimeSlot> times = slots(660, 720, 2, 540, 600, 2, 600, 630, 2, 620, 700, 3);
        // Touching runs with equal slots join (540-600 and 600-630 give 09:00-10:30), while the
        // slot-3 run that overlaps them stays apart.
        assertEquals("[[09:00, 2, 10:30], [10:20, 3, 11:40], [11:00, 2, 12:00]]", text(TimeSlot.combineTimes(times)));
        // With counting off, all four runs merge into 540-720 and keep slot 2.
        assertEquals("[[09:00, 2, 12:00]]", text(TimeSlot.combineTimes(times, false)));
        assertEquals("[[09:00, 2, 10:00], [10:30, 2, 11:00]]", text(TimeSlot.combineTimes(slots(630, 660, 2, 540, 600, 2))));
        assertEquals("[]", text(TimeSlot.combineTimes(new ArrayList<>())));
    }

    @Test
    public void mergeSplitsOverlapsAndKeepsTheSmallerSlotWhereTheyMeet() {
        // The overlap 570-600 takes the smaller slot, 1, and the pieces still split at 600
        // although both sides have slot 1.
        assertEquals("[[09:00, 3, 09:30], [09:30, 1, 10:00], [10:00, 1, 10:30]]", text(TimeSlot.mergeTimeSlots(slots(540, 600, 3, 570, 630, 1))));
        assertEquals("[[09:00, 3, 10:00], [10:00, 1, 11:00]]", text(TimeSlot.mergeTimeSlots(slots(600, 660, 1, 540, 600, 3))));
    }

    @Test
    public void differenceCutsRemovedRangesOutOfEachSlot() {
        // The slot of a removed range plays no part: 540-720 minus 600-660 leaves both ends.
        assertEquals("[[09:00, 2, 10:00], [11:00, 2, 12:00]]", text(TimeSlot.differenceTimeSlots(slots(540, 720, 2), slots(600, 660, 0))));
        // Each cut trims only the slot it overlaps: 540-600 keeps 570-600 and 780-840 keeps
        // 780-810.
        assertEquals("[[09:30, 2, 10:00], [13:00, 1, 13:30]]", text(TimeSlot.differenceTimeSlots(slots(780, 840, 1, 540, 600, 2), slots(500, 570, 0, 810, 900, 0))));
        assertEquals("[]", text(TimeSlot.differenceTimeSlots(slots(600, 660, 1), slots(540, 720, 0))));
        // Ends are exclusive: 599-700 meets 540-600, but 600-700 only touches it.
        assertEquals(Arrays.asList(true, false), Arrays.asList(TimeSlot.isIntersectTime(slots(540, 600, 0), new TimeSlot(599, 700, 0)), TimeSlot.isIntersectTime(slots(540, 600, 0), new TimeSlot(600, 700, 0))));
    }
}
