/*
 * Checks that the int constants in the generated R class equal the ids that the app's Resources
 * resolve by type and name. It covers every nested resource type except styleable, and skips
 * fields that have no matching resource.
 */
package tw.edu.lorvetia;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    /** The first commit's numbers stay: each R field names the resource of its type and name. */
    @Test
    public void everyFieldOfRNamesItsResource() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // styleable fields are attribute indexes and arrays, not resource ids, so the whole
            // class is skipped.
            if (type.getSimpleName().equals("styleable")) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                    continue;
                }
                String kind = type.getSimpleName();
                int byName = res.getIdentifier(field.getName(), kind, "tw.edu.lorvetia");
                // Style names keep their dots but R fields turn them into underscores, so
                // Theme_App is retried as Theme.App.
                if (byName == 0 && kind.equals("style")) {
                    byName = res.getIdentifier(field.getName().replace('_', '.'), kind, "tw.edu.lorvetia");
                }
                if (byName == 0) {
                    continue; // no such resource in this build
                }
                assertEquals(kind + "." + field.getName(), field.getInt(null), byName);
                checked++;
            }
        }
        // Requiring over 300 matches stops the test from passing by skipping everything.
        assertTrue(checked > 300);
    }
}
