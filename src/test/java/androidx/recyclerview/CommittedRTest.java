/*
 * Checks under Robolectric that each public constant in R's nested classes, styleable excepted, is
 * an id whose runtime resource type name equals the nested class's simple name and whose entry
 * name equals the field name.
 */
package androidx.recyclerview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The committed R of RecyclerView must name the same resources in the linked resource table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommittedRTest {

    @Test
    public void committedIdsNameTheirResources() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // Styleable is skipped because its fields include attribute arrays and indexes rather
            // than resource ids.
            if (type == R.styleable.class) {
                continue;
            }
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                assertEquals(field.getName(), type.getSimpleName(), resources.getResourceTypeName(id));
                assertEquals(field.getName(), resources.getResourceEntryName(id));
                checked++;
            }
        }
        // The fixed total of 17 makes any added or dropped constant fail the test.
        assertEquals(17, checked);
    }
}
