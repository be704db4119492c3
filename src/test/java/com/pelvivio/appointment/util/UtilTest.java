/*
 * Checks Util's conversions between "HH:MM" text and minutes of the day, and between "yyyy-MM-dd"
 * text, year-month-day arrays and Calendar.
 */
package com.pelvivio.appointment.util;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class UtilTest {

    @Test
    public void timesTurnIntoMinutesAndBack() {
        // The colon is optional and hours past 24 are kept: "25:30" gives 25*60+30 = 1530.
        assertEquals(Arrays.asList(570, 570, 1530), Arrays.asList(Util.getMinutes("09:30"), Util.getMinutes("0930"), Util.getMinutes("25:30")));
        assertEquals(Arrays.asList("09:05", "25:30"), Arrays.asList(Util.getHHMM(545), Util.getHHMM(1530)));
        // getHMM drops the leading zero, and past 24:00 it puts the time less 24 hours in place of
        // $0: 1530 gives "1:30", so the result is "+1:30".
        assertEquals(Arrays.asList("9:05", "+1:30"), Arrays.asList(Util.getHMM(545, "+$0"), Util.getHMM(1530, "+$0")));
    }

    @Test
    public void datesUseZeroBasedMonths() {
        assertArrayEquals(new int[]{2026, 0, 5}, Util.getYMD("2026-01-05"));
        assertEquals("2026-01-05", Util.getYMD(2026, 0, 5));
        Calendar calendar = Util.getCalendar("2026-12-31");
        // getCalendar sets the time of day to midnight.
        assertEquals(Arrays.asList(2026, Calendar.DECEMBER, 31, 0, 0), Arrays.asList(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
        assertEquals("2026-12-31", Util.getYMD(calendar));
    }
}
