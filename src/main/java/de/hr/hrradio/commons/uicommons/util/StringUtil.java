/*
 * Compares char sequences with equals, except that null matches null or the String "". A String
 * and a StringBuilder with the same text are therefore unequal.
 */
package de.hr.hrradio.commons.uicommons.util;

public class StringUtil {

    public static boolean isEqual(CharSequence a, CharSequence b) {
        if(a == null && b == null) {
            return true;
        }

        if(a == null && b != null && b.equals("")) {
            return true;
        }

        if(b == null && a != null && a.equals("")) {
            return true;
        }

        if (a != null) {
            return a.equals(b);
        }

        return b.equals(a);
    }
}
