/*
 * Checks what a teaser tap opens, using a plain activity to start the intents. A link teaser opens
 * its url field in the browser rather than its web view URL. A story opens the document screen
 * with its title and web view URL. A feed starts nothing.
 */
package de.hr.hrradio.commons.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.hrradio.commons.tracking.WandaLevel2;

/** What a teaser tap opens: a link in the browser, a page in the document screen, else nothing. */
@RunWith(RobolectricTestRunner.class)
public class DocumentUtilTest {

    /**
     * Plain activity that stands for the teaser list; started intents are read from its shadow.
     */
    private Activity list;

    @Before
    public void setUp() {
        list = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The teaser tapped in a list. */
    private Intent open(String teaserJson) throws Exception {
        // Single quotes become double quotes to make valid JSON, so test values cannot contain an
        // apostrophe.
        TeaserBase teaser = TeaserBase.parseTeaser(new JSONObject(teaserJson.replace('\'', '"')));
        DocumentUtil.openSophoraDocument(list, teaser, false, WandaLevel2.NEWS);
        // The intent the tap started, or null if it started none.
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void linkGoesToTheBrowserPageToTheDocumentScreenOtherwiseNothing() throws Exception {
        Intent browser = open("{'jcr:primaryType':'hr-nt:link','sophora-extension:url':'https://example.org/ziel',"
                + "'webviewUrl':'http://www.example.test/verweis.html'}");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The teaser's url field is opened, not its webviewUrl.
        assertEquals("https://example.org/ziel", browser.getDataString());

        Intent page = open("{'jcr:primaryType':'hr-nt:story','hr:title':'Titel','webviewUrl':'http://www.example.test/a.html'}");
        // Building the document screen from the started intent shows where it leads: the teaser's
        // title and its webviewUrl loaded in the page.
        DocumentWebActivity document = Robolectric.buildActivity(DocumentWebActivity.class, page).setup().get();
        assertEquals("Titel", document.getTitle().toString());
        assertEquals("http://www.example.test/a.html", PageScript.find(document.getWindow().getDecorView()).getUrl());

        // A feed teaser starts no activity.
        assertNull(open("{'jcr:primaryType':'hr-nt:feed','hr:title':'Feed'}"));
    }
}
