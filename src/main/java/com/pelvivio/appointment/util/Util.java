/*
 * Converts between time strings and minutes of the day, formats hours and minutes, converts among
 * "yyyy-MM-dd" strings, field values and Calendar, and shows a simple alert dialog. Months passed
 * as ints are zero-based, matching Calendar, while the string forms carry one-based months.
 */
package com.pelvivio.appointment.util;

import android.app.AlertDialog;
import android.content.Context;

import java.util.Calendar;

public class Util {

    /**
     * Example: "09:30" gives 9 * 60 + 30 = 570.
     */
    public static int getMinutes(String hhmm) {
        int[] hhmmA = getHM(hhmm);
        return hhmmA[0] * 60 + hhmmA[1];
    }

    /**
     * With a colon, the hour is everything before it, so "9:30" and "09:30" both give {9, 30}.
     * Without one, the first two characters are the hour and pos is set to 1 so the minutes start
     * at index 2: "0930" gives {9, 30}. Non-numeric text makes Integer.parseInt throw.
     */
    public static int[] getHM(String hhmm) {
        int hmm[] = new int[2];
        int pos = hhmm.indexOf(":");
        if (pos < 0) {
            hmm[0] = Integer.parseInt (hhmm.substring(0, 2));
            pos = 1;
        } else {
            hmm[0] = Integer.parseInt (hhmm.substring(0, pos));
        }
        hmm[1] = Integer.parseInt(hhmm.substring(pos + 1));
        return hmm;
    }

    /**
     * Hours of 24 or more go through grayFormat with "$0" replaced by the hour minus 24, so 1530
     * minutes gives grayFormat's text for 1 followed by ":30". The hour is not zero-padded.
     */
    public static String getHMM(int totalMinutes, String grayFormat) {
        StringBuilder sb = new StringBuilder();
        int h = totalMinutes / 60;
        if (h >= 24) {
            sb.append(grayFormat.replace("$0", String.valueOf(h - 24)));
        } else {
            sb.append(h);
        }
        sb.append(":");

        if (totalMinutes % 60 < 10) {
            sb.append("0");
        }
        sb.append(totalMinutes % 60);
        return sb.toString();
    }

    /**
     * Pads both parts to two digits, so 570 gives "09:30".
     */
    public static String getHHMM(int totalMinutes) {
        return getHHMM(totalMinutes / 60, totalMinutes % 60);
    }

    public static String getHHMM(int h, int m) {
        StringBuilder sb = new StringBuilder();
        if (h < 10) {
            sb.append("0");
        }
        sb.append(h);
        sb.append(":");

        if (m < 10) {
            sb.append("0");
        }
        sb.append(m);
        return sb.toString();
    }

    /**
     * Reads fixed positions of "yyyy-MM-dd" and returns the month zero-based, so a month field of
     * "03" becomes 2.
     */
    public static int[] getYMD(String yyyyMMdd) {
        return new int[] { Integer.parseInt(yyyyMMdd.substring(0, 4)),
                Integer.parseInt(yyyyMMdd.substring(5, 7)) - 1,
                Integer.parseInt(yyyyMMdd.substring(8, 10)) };
    }

    /**
     * Turns the zero-based month back into two digits, so month 2 is written as "03"; the day is
     * padded too.
     */
    public static String getYMD(int year, int month, int day) {
        StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append("-");
        int m = month + 1;
        if (m < 10) {
            sb.append("0");
        }
        sb.append(m);
        sb.append("-");
        if (day < 10) {
            sb.append("0");
        }
        sb.append(day);
        return sb.toString();
    }

    public static String getYMD(Calendar c) {
        return getYMD(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Sets the date and zeroes the hour, minute and second on a Calendar in the default time zone.
     */
    public static Calendar getCalendar(String ymd) {
        int[] ymdArray = getYMD(ymd);
        Calendar calendar = Calendar.getInstance();
        calendar.set(ymdArray[0], ymdArray[1], ymdArray[2], 0, 0, 0);
        return calendar;
    }

    public static void alert(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.show();
    }
}
