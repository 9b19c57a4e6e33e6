/*
 * Decides whether the entries two timeline lists have in common appear in a different relative
 * order. Both lists are copied, each copy is trimmed to the members the other also holds, and then
 * each shared entry's position is compared. Matching uses RadioTimelineWrapper's one-argument
 * equals.
 */
package de.hr.hrradio.radio.timeline.util;

import de.hr.hrradio.radio.timeline.model.RadioTimelineWrapper;

import java.util.ArrayList;
import java.util.List;

public class TimelineWrapperUtil {
    public static boolean hasOrderChanged(List<RadioTimelineWrapper> oldWrappers, List<RadioTimelineWrapper> newWrappers) {
        // Works on copies so the removals below leave the caller's lists untouched.
        oldWrappers = new ArrayList<>(oldWrappers);
        newWrappers = new ArrayList<>(newWrappers);
        // This drops old entries that are missing from the new list; the one after drops new
        // entries missing from the old, leaving the two lists with the same members.
        removeRemovedEntries(oldWrappers, newWrappers);
        removeNewEntries(oldWrappers, newWrappers);
        for (RadioTimelineWrapper radioTimelineWrapper : oldWrappers) {
            // Example: old [A,B,C] and new [B,A,D] trim to [A,B] and [B,A]. A sits at 0 in old and
            // 1 in new, so the result is true. With duplicates, indexOf sees only the first
            // occurrence.
            if (newWrappers.indexOf(radioTimelineWrapper) != oldWrappers.indexOf(radioTimelineWrapper)) {
                return true;
            }
        }
        return false;
    }

    private static void removeRemovedEntries(List<RadioTimelineWrapper> oldWrappers, List<RadioTimelineWrapper> newWrappers) {
        List<RadioTimelineWrapper> removedEntries = new ArrayList<>();
        for (RadioTimelineWrapper radioTimelineWrapper : oldWrappers) {
            if (!newWrappers.contains(radioTimelineWrapper)) {
                removedEntries.add(radioTimelineWrapper);
            }
        }
        // removeAll drops every element equal to a collected entry, so duplicates of a removed
        // entry go as well.
        oldWrappers.removeAll(removedEntries);
    }

    private static void removeNewEntries(List<RadioTimelineWrapper> oldWrappers, List<RadioTimelineWrapper> newWrappers) {
        List<RadioTimelineWrapper> newEntries = new ArrayList<>();
        for (RadioTimelineWrapper newWrapper : newWrappers) {
            if (!oldWrappers.contains(newWrapper)) {
                newEntries.add(newWrapper);
            }
        }
        newWrappers.removeAll(newEntries);
    }
}
