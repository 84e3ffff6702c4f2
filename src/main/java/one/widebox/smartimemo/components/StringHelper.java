/*
 * Wraps commons-lang blank checks and the app's date patterns. Each date method fixes its own
 * locale, so the month and weekday words do not follow the device language.
 */
package one.widebox.smartimemo.components;

import org.apache.commons.lang.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Null-safe string checks and the app's date texts. Formatting a null date gives null.
 */
public class StringHelper {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    public static boolean isBlank(String str) {
        // Blank means null, empty or only whitespace, so isBlank("  ") is true.
        return StringUtils.isBlank(str);
    }

    public static boolean isNotBlank(String str) {
        return StringUtils.isNotBlank(str);
    }

    public static String trim(String str) {
        // Null stays null; otherwise leading and trailing spaces and control characters are
        // removed.
        return StringUtils.trim(str);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" as local time; null when neither fits.
     */
    public static Date parseDate(String str) {
        if (str == null) {
            return null;
        }
        try {
            // The time pattern goes first because parse ignores trailing text, so the date-only
            // pattern would accept "2020-03-05 08:30:00" and drop the time. A date-only text such
            // as "2020-03-05" fails here and is read below as midnight of that day.
            return new SimpleDateFormat(DATE_TIME, Locale.ENGLISH).parse(str);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(DATE, Locale.ENGLISH).parse(str);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    /**
     * "2020-03-05 08:30:00"
     */
    public static String format(Date date) {
        return format(date, DATE_TIME, Locale.ENGLISH);
    }

    /**
     * Month and day only, "03-05", so a birthday matches in any year.
     */
    public static String formatMonthDay(Date date) {
        return format(date, "MM-dd", Locale.ENGLISH);
    }

    /**
     * "2020-03-05"
     */
    public static String formatDay(Date date) {
        return format(date, DATE, Locale.ENGLISH);
    }

    /**
     * "2020"
     */
    public static String formatYear(Date date) {
        return format(date, "yyyy", Locale.ENGLISH);
    }

    /**
     * "2020年"
     */
    public static String formatYearZH(Date date) {
        return format(date, "yyyy年", Locale.CHINESE);
    }

    /**
     * "2020年03月"
     */
    public static String formatYearOfMonth(Date date) {
        return format(date, "yyyy年MM月", Locale.CHINESE);
    }

    /**
     * "Mar 2020"
     */
    public static String formatYearOfMonthEN(Date date) {
        return format(date, "MMM yyyy", Locale.ENGLISH);
    }

    /**
     * "星期四"
     */
    public static String formatDayOfWeek(Date date) {
        return format(date, "EEEE", Locale.CHINESE);
    }

    /**
     * "Sunday" to "Saturday", whatever the device language.
     */
    public static String formatDayOfWeekEN(Date date) {
        return format(date, "EEEE", Locale.ENGLISH);
    }

    /**
     * "2020年03月05日"
     */
    public static String formatChinese(Date date) {
        return format(date, "yyyy年MM月dd日", Locale.CHINESE);
    }

    private static String format(Date date, String pattern, Locale locale) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; a null
        // date skips formatting entirely.
        return date == null ? null : new SimpleDateFormat(pattern, locale).format(date);
    }
}
