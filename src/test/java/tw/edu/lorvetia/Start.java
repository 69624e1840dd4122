/*
 * Launches the app's start activity under Robolectric on a fixed 400dp by 720dp screen and waits
 * until the main grid has tiles. It then renders the whole window into a PNG file and prints the
 * texts gathered from the activity. Native graphics mode makes drawing produce real pixels in the
 * bitmap.
 */
package tw.edu.lorvetia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host: starts the campus stand-in server and the app's launcher screen under Robolectric,
 * as a device would, then saves the screen to target/start.png and prints its texts.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Campus.start().get();
        GridView grid = activity.findViewById(R.id.main_page_gridview);
        // Tiles arrive after start-up, so the capture waits for the adapter to hold at least one
        // tile; otherwise the grid could be drawn empty.
        Campus.waitFor(() -> grid.getAdapter().getCount() > 0);
        screenshot(activity.getWindow().getDecorView(), "target/start.png");
        System.out.println(String.join("\n", Campus.texts(activity)));
    }

    static void screenshot(View root, String file) throws Exception {
        DisplayMetrics metrics = root.getResources().getDisplayMetrics();
        // The decor view is measured and laid out at exactly the display's pixel size before
        // drawing, because a view that was never laid out has zero size and draws nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
