package one.widebox.smartimemo.components;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic on the device's calendar. Months are zero-based, as in Calendar.
 */
public class CalendarHelper {

    public static Date today() {
        return new Date();
    }

    public static Integer getYear(Date date) {
        return toCalendar(date).get(Calendar.YEAR);
    }

    /**
     * Zero-based: January is 0.
     */
    public static Integer getMonth(Date date) {
        return toCalendar(date).get(Calendar.MONTH);
    }

    /**
     * Midnight of the first day of the month; a month of 12 rolls into January of the next year.
     */
    public static Date firstDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is exactly midnight.
        calendar.clear();
        // Calendar is lenient here, so month 12 gives January 1 of year + 1.
        calendar.set(year, month, 1);
        return calendar.getTime();
    }

    public static Date increaseMonths(Date date, int months) {
        Calendar calendar = toCalendar(date);
        // A day past the end of the new month is clamped: January 31 plus one month gives February
        // 28 or 29.
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    public static Date increaseYears(Date date, int years) {
        Calendar calendar = toCalendar(date);
        // February 29 plus one year gives February 28.
        calendar.add(Calendar.YEAR, years);
        return calendar.getTime();
    }

    private static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
