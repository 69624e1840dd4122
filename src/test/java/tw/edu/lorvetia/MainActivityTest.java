/*
 * Robolectric test that starts the main activity and checks its home screen. It waits for the home
 * grid to fill, then checks the tile labels, the map tile's scaled icon, the seven drawer entries,
 * the footer version and the static activity reference.
 */
package tw.edu.lorvetia;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.edu.lorvetia.databinding.ActivityMainBinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsHomeGridAndDrawer() {
        MainActivity activity = Campus.start().get();
        GridView grid = activity.findViewById(R.id.main_page_gridview);
        // The grid's adapter may still be empty right after start, so the checks below wait for at
        // least one item.
        Campus.waitFor(() -> grid.getAdapter().getCount() > 0);
        assertTrue(Campus.texts(grid).containsAll(java.util.Arrays.asList("最新消息", "行事曆", "我的課表")));
        // Each tile shows its icon: a glyph, a bundled image, or one downloaded and scaled to 175 px.
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView icon = grid.getChildAt(i).findViewById(R.id.card_center_image);
            // The cast expects every tile icon to be a BitmapDrawable; any other drawable fails
            // the test with a ClassCastException.
            Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
            if (Campus.texts(grid.getChildAt(i)).contains("校園地圖")) {
                assertEquals(175, bitmap.getWidth());
            }
        }

        ActivityMainBinding binding = activity.binding;
        Menu drawer = binding.navView.getMenu();
        assertEquals(7, drawer.size());
        assertEquals("v1.0", binding.tvFooterVersion.getText().toString());
        assertEquals(activity, MainActivity.getMainActivityContext());
    }
}
