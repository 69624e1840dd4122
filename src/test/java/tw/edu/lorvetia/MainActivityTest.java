package tw.edu.lorvetia;

import android.view.Menu;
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
        Campus.waitFor(() -> grid.getAdapter().getCount() > 0);
        assertTrue(Campus.texts(grid).containsAll(java.util.Arrays.asList("最新消息", "行事曆", "我的課表")));

        ActivityMainBinding binding = activity.binding;
        Menu drawer = binding.navView.getMenu();
        assertEquals(7, drawer.size());
        assertEquals("v1.0", binding.tvFooterVersion.getText().toString());
        assertEquals(activity, MainActivity.getMainActivityContext());
    }
}
