/*
 * Builds GalleryTeaser and ImageTeaser objects from JSON, puts them in an Intent as Serializable
 * extras and starts ImageGalleryActivity with Robolectric after a parcel round trip. Assertions
 * read the pager's adapter and current item, the title, the position indicator and the description
 * text. The second test taps the link in the description by turning the span's text offset into
 * view coordinates, then checks the ACTION_VIEW intent that the tap started.
 */
package de.hr.appcommonslibrary.sophora.view.document.paragraph.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.sophora.model.teaser.GalleryTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.ImageTeaser;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.gallery.ImageGalleryActivity.IntentParams;

/** The gallery screen: a gallery teaser opened at an index, and a single image. */
@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest {

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text.replace('\'', '"'));
    }

    /** Starts the activity with the intent as Android delivers it: written to a parcel and read back. */
    private static ImageGalleryActivity open(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start; reading from the write position would find nothing.
        parcel.setDataPosition(0);
        // Reading back gives the activity deserialized copies of the teasers instead of the test's
        // objects, so a teaser that cannot be serialized fails here.
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(ImageGalleryActivity.class, delivered).setup().get();
    }

    private static String text(ImageGalleryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void galleryOpensAtIndexWithTitleDescriptionAndPosition() throws Exception {
        GalleryTeaser gallery = new GalleryTeaser(json("{'jcr:primaryType':'hr-nt:gallery',"
                + "'hr:topline':'Hessen','hr:title':'Bilder des Tages','galleryImages':["
                + " {'hr:title':'Eins','sophora-extension:captionHtml':'Erstes','hr:copyright':'A'},"
                + " {'hr:title':'Zwei','sophora-extension:captionHtml':'Zweites <b>Bild</b>','hr:copyright':'B'},"
                + " {'sophora-extension:captionHtml':'Drittes'}]}"));
        // The cast selects the Serializable overload of putExtra; start index 1 is the second
        // image, which the indicator shows 1-based as 2/3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class)
                .putExtra(IntentParams.GALLERY_TEASER, (Serializable) gallery)
                .putExtra(IntentParams.START_INDEX, 1);

        ImageGalleryActivity activity = open(intent);

        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Hessen: Bilder des Tages", text(activity, R.id.title));
        assertEquals("2/3", text(activity, R.id.currentPositionIndicator));
        assertEquals("Zwei\nZweites Bild\u00a0\u00a0\u00a0Bild © B", text(activity, R.id.imageDescription));

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", text(activity, R.id.currentPositionIndicator));
        assertEquals("Drittes", text(activity, R.id.imageDescription));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull("share item", toolbar.getMenu().findItem(R.id.action_share));
    }

    @Test
    public void singleImageHasNoPositionAndItsLinkOpensInTheBrowser() throws Exception {
        // In source \\' becomes \' in the string, and the quote swap turns that into the JSON
        // escape \" inside the caption value.
        ImageTeaser image = new ImageTeaser(json("{'hr:title':'Foto',"
                + "'sophora-extension:captionHtml':'Mehr bei <a href=\\'https://example.org/quelle\\'>der Quelle</a>'}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class)
                .putExtra(IntentParams.SINGLE_IMAGE, (Serializable) image);

        ImageGalleryActivity activity = open(intent);

        // A single image gets an empty screen title, even though the image itself has a title.
        assertEquals("", text(activity, R.id.title));
        assertEquals(View.GONE, activity.findViewById(R.id.currentPositionIndicator).getVisibility());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());

        // A tap on the link inside the description.
        TextView description = activity.findViewById(R.id.imageDescription);
        Spannable text = (Spannable) description.getText();
        // One character past the span start, so the point lands inside the link text.
        int offset = text.getSpanStart(text.getSpans(0, text.length(), URLSpan.class)[0]) + 1;
        Layout layout = description.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset) + description.getTotalPaddingLeft();
        // x is the character's horizontal position and y the middle of its line, both shifted by
        // the padding, since touch coordinates are relative to the view.
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + description.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
        // A lone ACTION_UP is enough for the movement method to handle the tap.
        assertTrue(description.getMovementMethod().onTouchEvent(description, text, up));

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The tap opens the href in an ACTION_VIEW intent.
        assertEquals("https://example.org/quelle", browser.getDataString());
    }
}
