/*
 * Serves hand-written feeds from a MockWebServer and decodes them with TeaserService.getTeaser.
 * The tests cover the column-group shape, where the top-level teasers list is not turned into a
 * group, and the plain teasers shape, which becomes one untitled group. Entries that are null,
 * untyped or of an unsupported type are dropped, and so are groups left with no teasers. A
 * supported teaser that lacks a required part makes the whole call throw JSONException.
 */
package de.hr.appcommonslibrary.sophora.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import de.hr.appcommonslibrary.sophora.model.document.PrimaryType;
import de.hr.appcommonslibrary.sophora.model.teaser.AudioTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.ContentType;
import de.hr.appcommonslibrary.sophora.model.teaser.GalleryTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.LinkTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.StoryTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserGroup;
import de.hr.appcommonslibrary.sophora.model.teaser.VideoTeaser;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Teaser feeds in both shapes, decoded into typed teasers, and the rules that drop or fail parts. */
@RunWith(RobolectricTestRunner.class)
public class TeaserServiceTest {

    /**
     * An image with only a 16to9 variant, which counts as having an image.
     */
    private static final String IMAGE = "{'imageVariantUrls':{'16to9':'http://img/a.jpg'}}";

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final MockWebServer server = new MockWebServer();

    /** Serves the JSON (single quotes for double quotes) once and returns its URL. */
    private String serve(String path, String json) {
        // Writing the JSON with single quotes keeps the Java literals free of escapes; the swap
        // happens before the body is queued.
        server.enqueue(new MockResponse().setBody(json.replace('\'', '"')));
        return server.url(path).toString();
    }

    @Test
    public void columnGroupFeedDecodesTypedTeasers() throws Exception {
        // Group Aktuell mixes six supported teasers with a null, an image entry and an untyped
        // entry; the other groups hold only a null, only unsupported types, or no teasers list at
        // all.
        String url = serve("/news.json", "{'teasers':[{'jcr:primaryType':'hr-nt:link'}],"
                + "'hr:columnGroup':["
                + " {'title':'Aktuell','teasers':["
                + "  {'jcr:primaryType':'hr-epg-nt:program','hr:title':'Am Morgen','startingMsUtc':1000,'endingMsUtc':2000,"
                + "   'hr-epg:hasSongTitle':true,'hr-nt:author':{'hr:title':'Moderatorin'}},"
                + "  null,"
                + "  {'jcr:primaryType':'hr-nt:story','hr:topline':'Sport','hr:title':'Sieg','sophora:contentType':'article',"
                + "   'sharingUrl':'https://app.example.org/s.html','webviewUrl':'http://example.org/s.html',"
                + "   'authorItems':[{'hr-nt:author':{'hr:title':'Anna'}},{'hr-nt:author':{'hr:title':'Ben'}},"
                + "                  {'hr-nt:author':{'hr:title':'Cem'},'hr:textAfterAuthor':'(dpa)'}],"
                + "   'teaserLead':{'hr-nt:image':" + IMAGE + ",'hr-nt:video':{'jcr:primaryType':'hr-nt:video','mediaUrl':'http://m/v.mp4'}}},"
                + "  {'jcr:primaryType':'hr-nt:link','sophora-extension:url':'https://example.org/link'},"
                + "  {'jcr:primaryType':'hr-nt:video','mediaUrl':'http://m/v2.mp4','hr-nt:image':" + IMAGE + "},"
                + "  {'jcr:primaryType':'hr-nt:audio','mediaUrl':'http://m/a.mp3'},"
                + "  {'jcr:primaryType':'hr-nt:gallery','galleryImages':[" + IMAGE + ",{'imageVariantUrls':{'1to1':'http://img/q.jpg'}}]},"
                + "  {'jcr:primaryType':'hr-nt:image'},"
                + "  {'hr:title':'ohne Typ'}]},"
                + " {'title':'Leer','teasers':[null]},"
                + " {'title':'Unbekannt','teasers':[{'jcr:primaryType':'hr-nt:tweet'},{'jcr:primaryType':'hr-nt:voting'}]},"
                + " {'title':'Ohne Liste'}]}");

        List<TeaserGroup> groups = TeaserService.getTeaser(context, url);

        // Only Aktuell survives, and the top-level link never becomes a group of its own.
        assertEquals(1, groups.size());
        assertEquals("Aktuell", groups.get(0).getTitle());
        List<TeaserBase> teasers = groups.get(0).getTeasers();
        // Nine entries minus the null, the image entry and the untyped one leave six, in feed
        // order.
        assertEquals(6, teasers.size());

        RadioProgramTeaser program = (RadioProgramTeaser) teasers.get(0);
        // startingMsUtc and endingMsUtc come back as Long milliseconds.
        assertEquals(Long.valueOf(1000), program.getStartingMs());
        assertEquals(Long.valueOf(2000), program.getEndingMs());
        assertTrue(program.hasSongTitle());
        assertEquals("Moderatorin", program.getAuthor().getTitle());

        StoryTeaser story = (StoryTeaser) teasers.get(1);
        // The topline and the title are joined with a colon and a space.
        assertEquals("Sport: Sieg", story.getCombinedTitle());
        assertEquals(ContentType.ARTICLE, story.getContentType());
        // The sharing URL is expected without the app. label of its host.
        assertEquals("https://example.org/s.html", story.getSharingUrl());
        // Three authors read as Von Anna, Ben und Cem, with the last item's textAfterAuthor
        // appended after a space.
        assertEquals("Von Anna, Ben und Cem (dpa)", story.getAuthorDisplayString());
        // The lead video is decoded from the nested teaserLead object.
        assertEquals("http://m/v.mp4", story.getTeaserLead().getVideo().getMediaUrl());

        assertEquals("https://example.org/link", ((LinkTeaser) teasers.get(2)).getUrl());
        VideoTeaser video = (VideoTeaser) teasers.get(3);
        assertEquals("http://m/v2.mp4", video.getMediaUrl());
        // The video is playable through its mediaUrl, and hasImage holds through the 16to9 variant
        // in IMAGE.
        assertTrue(video.isPlayable() && video.hasImage());
        assertEquals(PrimaryType.AUDIO, ((AudioTeaser) teasers.get(4)).getPrimaryType());

        GalleryTeaser gallery = (GalleryTeaser) teasers.get(5);
        assertEquals(2, gallery.getImages().size());
        assertTrue(gallery.getImages().get(0).hasImage());
        // A 1to1 variant alone counts as no image.
        assertFalse(gallery.getImages().get(1).hasImage());
    }

    @Test
    public void plainTeasersFeedIsOneUntitledGroupAndEmptyFeedsGiveNoGroups() throws Exception {
        List<TeaserGroup> groups = TeaserService.getTeaser(context, serve("/today.json",
                "{'teasers':[null,{'jcr:primaryType':'hr-nt:story','hr:title':'Eins'},{'jcr:primaryType':'hr-nt:tweet'}]}"));
        assertEquals(1, groups.size());
        // The plain shape gives one group with a null title; the null and the tweet are dropped,
        // leaving only Eins.
        assertNull(groups.get(0).getTitle());
        assertEquals(1, groups.get(0).getTeasers().size());
        assertEquals("Eins", groups.get(0).getTeasers().get(0).getTitle());

        // A feed whose entries all drop, or one with no teasers key, gives an empty list rather
        // than an empty group.
        assertTrue(TeaserService.getTeaser(context, serve("/null.json", "{'teasers':[null]}")).isEmpty());
        assertTrue(TeaserService.getTeaser(context, serve("/unknown.json",
                "{'teasers':[{'jcr:primaryType':'hr-nt:image'},{'hr:title':'ohne Typ'}]}")).isEmpty());
        assertTrue(TeaserService.getTeaser(context, serve("/none.json", "{}")).isEmpty());
    }

    @Test
    public void brokenTeasersFailTheWholeFeed() {
        // A gallery needs galleryImages, and a story's lead video its own jcr:primaryType.
        String gallery = serve("/gallery.json",
                "{'teasers':[{'jcr:primaryType':'hr-nt:story'},{'jcr:primaryType':'hr-nt:gallery','hr:title':'Bilder'}]}");
        // The valid story before it does not help: one broken teaser fails the entire feed.
        assertThrows(JSONException.class, () -> TeaserService.getTeaser(context, gallery));
        String lead = serve("/lead.json", "{'hr:columnGroup':[{'teasers':[{'jcr:primaryType':'hr-nt:story',"
                + "'teaserLead':{'hr-nt:video':{'mediaUrl':'http://m/v.mp4'}}}]}]}");
        // The same holds in the column-group shape, here for a lead video that has a mediaUrl but
        // no primary type.
        assertThrows(JSONException.class, () -> TeaserService.getTeaser(context, lead));
    }
}
