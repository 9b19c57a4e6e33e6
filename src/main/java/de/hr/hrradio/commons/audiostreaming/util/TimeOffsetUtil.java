package de.hr.hrradio.commons.audiostreaming.util;

import java.util.Locale;

/**
 * Status texts of the player: live, paused or shifted back in time.
 */
public class TimeOffsetUtil {

    private static final String DEFAULT_PLAY_TEXT = "LIVE";

    /**
     * Starts with a space, as it is also appended to the station title as a content description.
     */
    private static final String PAUSE_TEXT = " Pause";

    public static String getDefaultPlayText() {
        return DEFAULT_PLAY_TEXT;
    }

    public static String getPauseText() {
        return PAUSE_TEXT;
    }

    /**
     * @param timeOffsetToLive distance to the live position in milliseconds
     * @return e.g. "-05:30 zeitversetzt", or "-1:05:30 zeitversetzt" from one hour on
     */
    public static String getRelativeTimeOffsetString(long timeOffsetToLive) {
        // A negative offset counts as live and gives "-00:00". For example, 330000 ms is 330 s,
        // which gives "-05:30". 3930000 ms is 1 h 5 min 30 s, which gives "-1:05:30". Hours have
        // no leading zero.
        long totalSeconds = Math.max(0, timeOffsetToLive) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        String offset;
        if (hours > 0) {
            offset = String.format(Locale.GERMANY, "-%d:%02d:%02d", hours, minutes, seconds);
        } else {
            offset = String.format(Locale.GERMANY, "-%02d:%02d", minutes, seconds);
        }
        return offset + " zeitversetzt";
    }
}
