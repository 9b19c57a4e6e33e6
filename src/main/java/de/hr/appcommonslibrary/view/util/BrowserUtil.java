/*
 * Static helper for opening a URL outside the app; each attempt catches every Exception and logs
 * it, so a failed launch does not propagate, and only when the ACTION_VIEW fallback also fails is
 * a long toast shown.
 */
package de.hr.appcommonslibrary.view.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

public class BrowserUtil
{
	// Zuerst wird versucht, die URL in einem CustomTab zu laden.
	// Wenn das nicht klappt, wird der externe Browser gestartet.

	public static void openInBrowser(final Context context, final String url)
	{
		try {
			final CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
			// launchUrl starts an activity, so a missing handler or a bad URI throws here and
			// sends control to the fallback.
			customTabsIntent.launchUrl(context, Uri.parse(url));
		} catch (Exception e) {
			Log.e(BrowserUtil.class.getName(), "Link konnte nicht im Browser ge\u00f6ffnet werden", e);
			openInExternalBrowser(context, url);
		}
	}

	private static void openInExternalBrowser(final Context context, final String urlString)
	{
		try {
			final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(urlString));
			context.startActivity(intent);
		} catch (Exception exception) {
			Log.e(BrowserUtil.class.getName(), "Externer Link konnte nicht ge\u00f6ffnet werden", exception);
			Toast.makeText(context, "Link kann leider nicht ge\u00f6ffnet werden", Toast.LENGTH_LONG).show();
		}
	}
}
