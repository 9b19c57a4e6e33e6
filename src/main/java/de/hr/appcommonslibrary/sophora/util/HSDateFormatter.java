/*
 * Parses timestamps in the pattern yyyy-MM-dd'T'HH:mmZ into Date objects, renders them as German
 * short dates with or without a clock time, and builds German duration and relative-age strings.
 * The String overload of getFormattedDate goes through parseDateString, so a null or unparsable
 * input gives null at both steps. All three formats are static fields, shared by every caller of
 * these static methods.
 */
package de.hr.appcommonslibrary.sophora.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class HSDateFormatter {

    private static SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");

    private static SimpleDateFormat displayFormat = new SimpleDateFormat("dd.MM.yy");

    private static SimpleDateFormat displayFormatWithTime = new SimpleDateFormat("dd.MM.yy, HH:mm' Uhr'");

    /**
     * Returns null both for null input and for text that does not match the ISO pattern. The parse
     * error is logged, not thrown, so callers must check the result for null.
     */
    public static Date parseDateString(String publicationDateSt) {
        if (publicationDateSt == null) {
            return null;
        }
        try {
            return isoFormat.parse(publicationDateSt);
        } catch (ParseException e) {
            Log.e("StoryTeaser", "parse publicationDate", e);
            return null;
        }
    }

    public static String getFormattedDate(String publicationDate, boolean withTime) {
        return getFormattedDate(parseDateString(publicationDate), withTime);
    }

    public static String getFormattedDate(Date date, boolean withTime) {
        if (date != null) {
            if (withTime) {
                return displayFormatWithTime.format(date);
            } else {
                return displayFormat.format(date);
            }
        } else {
            return null;
        }
    }

    /**
     * Turns an hours:minutes string into a label. A leading "00:" drops the hour part, so "00:45"
     * becomes "45 Min.", and any other string gets the hour suffix appended, so "01:30" becomes
     * "01:30Std.". Null or empty input gives an empty string, not null.
     */
    public static String getFormattedTime(String timeString) {
        if (timeString == null || timeString.isEmpty()) {
            return "";
        }

        if (timeString.startsWith("00:")) {
            return timeString.substring(3, timeString.length()) + " Min.";
        } else {
            return timeString + "Std.";
        }
    }

    /**
     * Picks the largest unit that fits, each count truncated toward zero: minutes below 60
     * minutes, hours below 24 hours, otherwise whole days. For example, 90 minutes gives hours 1
     * and "vor 1 Stunde", and two days give "vor 2 Tagen".
     */
    public static String convertToRelativeTimeDescription(long millis, boolean shortForm) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long days = TimeUnit.MILLISECONDS.toDays(millis);

        // Anything under one minute, including zero or negative millis, is reported as one minute;
        // 30 seconds gives "vor 1 Minute".
        if (minutes < 1) {
            minutes = 1;
        }

        if (minutes < 60) {
            return "vor " + minutes + getTimeUnitString(Calendar.MINUTE, minutes != 1, shortForm);
        }

        if (hours < 24) {
            return "vor " + hours + getTimeUnitString(Calendar.HOUR, hours != 1, shortForm);
        }

        // Calendar.DATE has the same value as Calendar.DAY_OF_MONTH, so this call reaches the day
        // case, which ignores shortForm.
        return "vor " + days + getTimeUnitString(Calendar.DATE, days != 1, shortForm);
    }

    /**
     * Maps a Calendar field constant to a unit word with a leading space. For seconds, minutes and
     * hours, shortForm wins over plural, and any field not listed gives an empty string.
     */
    private static String getTimeUnitString(int calendarTimeFactor, boolean plural, boolean shortForm) {

        switch (calendarTimeFactor) {
            case Calendar.SECOND: {
                if (shortForm) {
                    return " Sek";
                }
                if (plural) {
                    return " Sekunden";
                }
                return " Sekunde";
            }

            case Calendar.MINUTE: {
                if (shortForm) {
                    return " Min";
                }
                if (plural) {
                    return " Minuten";
                }
                return " Minute";
            }

            case Calendar.HOUR: {
                if (shortForm) {
                    return " Std";
                }
                if (plural) {
                    return " Stunden";
                }
                return " Stunde";
            }

            case Calendar.DAY_OF_WEEK:
            case Calendar.DAY_OF_WEEK_IN_MONTH:
            case Calendar.DAY_OF_MONTH:
            case Calendar.DAY_OF_YEAR:

                if (plural) {
                    return " Tagen";
                }
                return " Tag";
        }

        return "";
    }
}
