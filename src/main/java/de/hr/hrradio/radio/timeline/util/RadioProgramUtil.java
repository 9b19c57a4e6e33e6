/*
 * Sorts radio program teasers into live, past and future against the device clock, and picks
 * entries out of teaser lists. findLive trusts each teaser's own isLive() flag. The static isLive,
 * isPast and isFuture checks compare startingMs and endingMs with System.currentTimeMillis().
 * findLastAvailableFuture builds on findFuture, sorting its result by start.
 */
package de.hr.hrradio.radio.timeline.util;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RadioProgramUtil {

    /**
     * Returns the first teaser in list order whose isLive() flag is set, or null for an empty list
     * or when none is live.
     */
    public static RadioProgramTeaser findLive(List<RadioProgramTeaser> radioProgramTeasers) {
        for (RadioProgramTeaser radioProgramTeaser : radioProgramTeasers) {
            if (radioProgramTeaser.isLive()) {
                return radioProgramTeaser;
            }
        }
        return null;
    }

    /**
     * Returns a new list in input order holding only teasers that start after now; it is empty
     * when none do.
     */
    public static List<RadioProgramTeaser> findFuture(List<RadioProgramTeaser> radioProgramTeasers) {
        List<RadioProgramTeaser> futureProgramTeaser = new ArrayList<>();
        for (RadioProgramTeaser radioProgramTeaser : radioProgramTeasers) {
            if (isFuture(radioProgramTeaser)) {
                futureProgramTeaser.add(radioProgramTeaser);
            }
        }
        return futureProgramTeaser;
    }

    public static RadioProgramTeaser findLastAvailableFuture(List<RadioProgramTeaser> radioProgramTeasers) {
        List<RadioProgramTeaser> futureProgramTeaser = findFuture(radioProgramTeasers);
        if (!futureProgramTeaser.isEmpty()) {
            // Sorts ascending by start so the last element is the future program that starts
            // latest. For example, starts 10, 30, 20 sort to 10, 20, 30 and the 30 teaser is
            // returned. A null start on the left-hand side compares as equal.
            Collections.sort(futureProgramTeaser, new Comparator<RadioProgramTeaser>() {
                @Override
                public int compare(RadioProgramTeaser o1, RadioProgramTeaser o2) {
                    if (o1.getStartingMs() != null) {
                        return o1.getStartingMs().compareTo(o2.getStartingMs());
                    }
                    return 0;
                }
            });
            return futureProgramTeaser.get(futureProgramTeaser.size() - 1);
        }
        return null;
    }

    /**
     * Checks, if the program teaser starts before *now* and ends after *now*.
     */
    public static boolean isLive(RadioProgramTeaser programTeaser) {
        // Reads the clock once so both bounds are tested against the same instant; both bounds are
        // inclusive.
        long currentTimeMillis = System.currentTimeMillis();
        // Start must be non-null because it is unboxed for this comparison. A program ending
        // exactly now still counts as live.
        return currentTimeMillis >= programTeaser.getStartingMs() && currentTimeMillis <= programTeaser.getEndingMs();
    }

    /**
     * Checks, if the radio program is in the past
     */
    public static boolean isPast(RadioProgramTeaser programTeaser) {
        // Strictly after the end, so a program is never both live and past.
        return System.currentTimeMillis() > programTeaser.getEndingMs();
    }

    /**
     * Checks, if the radio program is in the future.
     */
    public static boolean isFuture(RadioProgramTeaser programTeaser) {
        // Strictly before the start. With start no later than end, a teaser is exactly one of
        // past, live or future at a given instant.
        return System.currentTimeMillis() < programTeaser.getStartingMs();
    }
}
