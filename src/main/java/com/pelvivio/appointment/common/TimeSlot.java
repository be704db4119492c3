/*
 * Represents a minute-of-day range that carries a slot count, and provides list operations over
 * such ranges: combining adjoining ranges, splitting overlaps so the overlapped part keeps the
 * smaller count, and subtracting one set of ranges from another. Ranges are treated as half-open,
 * so ranges that only touch at an endpoint do not intersect. Every list operation first sorts its
 * input lists in place with TIMES_COMPARATOR, so callers see their own lists reordered.
 * mergeTimeSlots also rewrites and returns the very list it was given.
 */
package com.pelvivio.appointment.common;

import com.pelvivio.appointment.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TimeSlot {
    public int fromMinute;
    public int toMinute;
    public int slot;

    public int numberOfReservations;
    public int remainingSlot;

    /**
     * Parses both times through Util.getMinutes, so "09:30" becomes 570.
     */
    public TimeSlot(String fromTime, String toTime, int slot) {
        this(Util.getMinutes(fromTime), Util.getMinutes(toTime), slot);
    }

    public TimeSlot(int fromMinute, int toMinute, int slot) {
        this.fromMinute = fromMinute;
        this.toMinute = toMinute;
        this.slot = slot;
    }

    /**
     * Half-open test: for [60,120) against [120,180), 60 < 180 holds but 120 > 120 is false, so
     * touching ranges do not intersect.
     */
    public boolean isIntersectTime(int timeFromMinute, int timeToMinute) {
        return fromMinute < timeToMinute && toMinute > timeFromMinute;
    }

    @Override
    public String toString() {
        return "[" + Util.getHHMM(fromMinute) + ", " + slot + ", " + Util.getHHMM(toMinute) + "]";
    }

    /**
     * @return combined times with total slot
     */
    public static ArrayList<TimeSlot> combineTimes(ArrayList<TimeSlot> times) {
        return combineTimes(times, true);
    }

    /**
     * Walks the sorted ranges while keeping one open run. A range joins the run when it starts at
     * or before the run's end and, if countSlot is true, has the same slot. For example
     * [09:00-10:00,2] and [10:00-11:00,2] become [09:00-11:00,2], while a slot of 3 on the second
     * keeps them apart. With countSlot false, the first range's slot is kept for the whole run.
     */
    public static ArrayList<TimeSlot> combineTimes(ArrayList<TimeSlot> times, boolean countSlot) {
        ArrayList<TimeSlot> combined = new ArrayList<TimeSlot>();
        Collections.sort(times, TIMES_COMPARATOR);
        // Bounds of -1 mean that no run is open yet, so an empty list returns an empty result.
        int fromTime = -1;
        int toTime = -1;
        int totalSlot = Integer.MAX_VALUE;
        for (int i = 0; i < times.size(); i ++) {
            TimeSlot t = times.get(i);
            if (fromTime == -1 && toTime == -1) {
                fromTime = t.fromMinute;
                toTime = t.toMinute;
                totalSlot = t.slot;
            } else {
                if (t.fromMinute > toTime || (countSlot && t.slot != totalSlot)) {
                    combined.add(new TimeSlot(fromTime, toTime, totalSlot));
                    fromTime = t.fromMinute;
                    toTime = t.toMinute;
                    totalSlot = t.slot;
                }
                // Extends the run when this range ends later; a range lying fully inside the run
                // leaves its end unchanged.
                if (t.toMinute > toTime) {
                    toTime = t.toMinute;
                }
            }
        }

        // Flushes the last open run, which the loop never emits itself.
        if (fromTime != -1 && toTime != -1 && totalSlot != Integer.MAX_VALUE) {
            combined.add(new TimeSlot(fromTime, toTime, totalSlot));
        }
        return combined;
    }

    /**
     * Splits overlapping slots into non-overlapping pieces; the overlapping part
     * takes the smaller slot value of the two.
     */
    public static ArrayList<TimeSlot> mergeTimeSlots(ArrayList<TimeSlot> times) {
        // Sorting puts each overlap partner after its earlier range, so only later indices need
        // checking.
        Collections.sort(times, TIMES_COMPARATOR);
        for (int i = 0; i < times.size(); i ++) {
            TimeSlot slot = times.get(i);
            for (int j = i + 1; j < times.size(); j ++) {
                TimeSlot slot2 = times.get(j);
                if (slot2.isIntersectTime(slot.fromMinute, slot.toMinute)) {
                    // TimeSlot does not override equals, so these removals drop these exact
                    // objects.
                    times.remove(slot2);
                    times.remove(slot);

                    TimeSlot intersection = new TimeSlot(
                            Math.max(slot.fromMinute, slot2.fromMinute),
                            Math.min(slot.toMinute, slot2.toMinute),
                            Math.min(slot.slot, slot2.slot));

                    // The pieces are all inserted at index i, which stacks them in reverse order;
                    // the final sort restores time order.
                    times.add(i, intersection);

                    if (slot.fromMinute < intersection.fromMinute) {
                        times.add(i, new TimeSlot(slot.fromMinute, intersection.fromMinute, slot.slot));
                    }
                    if (slot.toMinute > intersection.toMinute) {
                        times.add(i, new TimeSlot(intersection.toMinute, slot.toMinute, slot.slot));
                    }

                    if (slot2.fromMinute < intersection.fromMinute) {
                        times.add(i, new TimeSlot(slot2.fromMinute, intersection.fromMinute, slot2.slot));
                    }
                    if (slot2.toMinute > intersection.toMinute) {
                        times.add(i, new TimeSlot(intersection.toMinute, slot2.toMinute, slot2.slot));
                    }

                    // Steps back so the outer loop revisits index i, which now holds the newly
                    // inserted pieces, until no pair starting at i overlaps.
                    i --;
                    break;
                }
            }
        }
        Collections.sort(times, TIMES_COMPARATOR);
        return times;
    }

    public static ArrayList<TimeSlot> differenceTimeSlots(ArrayList<TimeSlot> slots, ArrayList<TimeSlot> removeSlots) {
        Collections.sort(slots, TIMES_COMPARATOR);
        Collections.sort(removeSlots, TIMES_COMPARATOR);

        // Works on a new list so that slots itself keeps its entries; the TimeSlot objects are
        // shared with it, not copied.
        ArrayList<TimeSlot> newSlots = new ArrayList<TimeSlot>(slots);
        for (int i = 0; i < removeSlots.size(); i ++) {
            TimeSlot removeSlot = removeSlots.get(i);
            for (int j = 0; j < newSlots.size(); j ++) {
                TimeSlot slot = newSlots.get(j);
                if (slot.isIntersectTime(removeSlot.fromMinute, removeSlot.toMinute)) {
                    // Each overlapping range is replaced by the parts lying outside removeSlot:
                    // [09:00-12:00] minus [10:00-11:00] leaves [09:00-10:00] and [11:00-12:00].
                    // The intersection's slot value is not used here.
                    newSlots.remove(j);

                    TimeSlot intersection = new TimeSlot(
                            Math.max(removeSlot.fromMinute, slot.fromMinute),
                            Math.min(removeSlot.toMinute, slot.toMinute),
                            Math.min(removeSlot.slot, slot.slot));

                    if (slot.fromMinute < intersection.fromMinute) {
                        newSlots.add(j, new TimeSlot(slot.fromMinute, intersection.fromMinute, slot.slot));
                    }
                    if (slot.toMinute > intersection.toMinute) {
                        newSlots.add(j, new TimeSlot(intersection.toMinute, slot.toMinute, slot.slot));
                    }

                    // Revisits index j so the pieces just inserted there are tested against the
                    // same removeSlot.
                    j --;
                }
            }
        }
        return newSlots;
    }

    /**
     * True when slot overlaps any range in slots; an empty list gives false.
     */
    public static boolean isIntersectTime(ArrayList<TimeSlot> slots, TimeSlot slot) {
        for (TimeSlot s : slots) {
            if (s.isIntersectTime(slot.fromMinute, slot.toMinute)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Because mergeTimeSlots keeps the smaller slot on an overlap, a piece overlapping a
     * NOT_WORKING_SLOT range takes this value, which is below every other int.
     */
    public static final int NOT_WORKING_SLOT = Integer.MIN_VALUE;
    public static final int SCHEDULER_SLOT = 0xc0000000;//-1073741824

    /**
     * Comparator to sort the list of TimeSlot from the earliest to the latest
     */
    public static final Comparator<TimeSlot> TIMES_COMPARATOR = new Comparator<TimeSlot>() {
        public int compare(TimeSlot e1, TimeSlot e2) {
            // Orders by start minute ascending; for equal starts, comparing end minutes in reverse
            // puts the longer range first.
            int order = e1.fromMinute - e2.fromMinute;
            if (order == 0) {
                order = e2.toMinute - e1.toMinute;
            }
            return order;
        }
    };
}
