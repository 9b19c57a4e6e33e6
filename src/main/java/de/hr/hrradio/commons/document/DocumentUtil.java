package de.hr.hrradio.commons.document;

import android.content.Context;
import android.util.Log;

import de.hr.appcommonslibrary.sophora.model.teaser.LinkTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.view.util.BrowserUtil;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.tracking.WandaLevel2;

public class DocumentUtil {

    private static final String LOG_TAG = "DocumentUtil";

    /**
     * Opens the document behind a teaser: a link teaser in the browser, any other teaser with a
     * webview URL in {@link DocumentWebActivity}. A teaser without either opens nothing.
     *
     * @param useStationColors passed on to {@link DocumentWebActivity#createOpenIntent}
     * @param level2 tracking level 2 of the screen the teaser was tapped on
     */
    public static void openSophoraDocument(Context context, TeaserBase teaser, boolean useStationColors, WandaLevel2 level2) {
        // A missing context or teaser opens nothing and logs nothing.
        if (context == null || teaser == null) {
            return;
        }
        // A link teaser without a URL falls through to the webview URL check below.
        if (teaser instanceof LinkTeaser && ((LinkTeaser) teaser).getUrl() != null) {
            BrowserUtil.openInBrowser(context, ((LinkTeaser) teaser).getUrl());
        } else if (teaser.getWebviewUrl() != null) {
            // The tracking site id comes from the currently selected station, not from the teaser.
            Integer atiSiteId = RadioStationManager.getInstance().getSelectedStation().getAtInternetSiteId();
            context.startActivity(DocumentWebActivity.createOpenIntent(context, teaser.getWebviewUrl(),
                    teaser.getTitle(), useStationColors, level2.getLevel2Value(), atiSiteId));
        } else {
            Log.i(LOG_TAG, "Teaser " + teaser.getSophoraId() + " hat kein Dokument zum Öffnen");
        }
    }
}
