package de.hr.appcommonslibrary.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting helpers; all use the default time zone.
 */
public class DateUtil {

    /**
     * Re-formats a date string, e.g. "2021-03-05 14:30" with "yyyy-MM-dd HH:mm" and "dd.MM.yy"
     * gives "05.03.21". Returns null when the string does not match the input pattern.
     */
    public static String formatString(String date, String inPattern, String outPattern) {
        if (date == null) {
            return null;
        }
        try {
            // A new SimpleDateFormat per call, as that class is not thread-safe. parse stops once
            // the pattern is matched, so trailing text in the string is ignored.
            Date parsedDate = new SimpleDateFormat(inPattern, Locale.GERMANY).parse(date);
            return formatDate(parsedDate, outPattern);
        } catch (ParseException e) {
            Log.e(DateUtil.class.getName(), "Datum konnte nicht gelesen werden: " + date, e);
            return null;
        }
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.GERMANY).format(date);
    }

    /**
     * True when the date lies on the current calendar day; null gives false.
     */
    public static boolean isToday(Date date) {
        if (date == null) {
            return false;
        }
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        // Year and day of year are both compared, so the same day a year apart is not today. Both
        // calendars use the default time zone.
        return today.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }
}
