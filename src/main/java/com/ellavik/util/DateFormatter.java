package com.ellavik.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats dates for the user's messages: dd/MM/yyyy in the device's time zone, or
 * dd/MM/yyyy HH:mm in India Standard Time (UTC+05:30), and counts whole days between two times.
 */
public class DateFormatter {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** The offset of India Standard Time from UTC, applied by hand since CLDC may only know GMT. */
    private static final long IST_OFFSET_MS = (5L * 60 + 30) * 60 * 1000;

    public DateFormatter() {
    }

    /** The date as dd/MM/yyyy in the device's time zone. */
    public String formatDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        return formatDay(calendar);
    }

    /** The date and time as dd/MM/yyyy HH:mm in India Standard Time. */
    public String formatToIST(long time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(new Date(time + IST_OFFSET_MS));
        return formatDay(calendar) + " " + twoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
                + twoDigits(calendar.get(Calendar.MINUTE));
    }

    /** The number of whole days from start to end. */
    public static long calculateDays(long end, long start) {
        return (end - start) / DAY_MS;
    }

    private static String formatDay(Calendar calendar) {
        return twoDigits(calendar.get(Calendar.DAY_OF_MONTH)) + "/"
                + twoDigits(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
