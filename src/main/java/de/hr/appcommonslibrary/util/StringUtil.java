package de.hr.appcommonslibrary.util;

import java.util.List;

public class StringUtil {

    /**
     * Joins the items with ", ", e.g. "A, B, C". With lastWithAnd the last item is joined with
     * " und " instead, e.g. "A, B und C".
     */
    public static String getCommaSeperatedString(List<String> items, boolean lastWithAnd) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            // The separator goes before every item but the first. One item gives that item alone,
            // and an empty list gives "".
            if (i > 0) {
                boolean isLast = i == items.size() - 1;
                builder.append(lastWithAnd && isLast ? " und " : ", ");
            }
            builder.append(items.get(i));
        }
        return builder.toString();
    }
}
