package de.hr.appcommonslibrary.view.html;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlUtil {

    /**
     * Converts HTML into styled text with the legacy rules on every API level.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // FROM_HTML_MODE_LEGACY and the two-argument method exist from API 24 on. Older versions
        // only have the one-argument method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
