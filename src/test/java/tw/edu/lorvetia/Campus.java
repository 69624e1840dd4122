package tw.edu.lorvetia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import campus.CampusServer;

/**
 * Starts the campus stand-in server on the port that the build points the app's hosts at, and
 * helps tests wait for the app's background work.
 */
public final class Campus {
    private static CampusServer server;

    private Campus() {
    }

    /** The server, started once for all tests; it reads KEY and IV from the app's AES preferences. */
    public static synchronized CampusServer server() {
        if (server == null) {
            server = new CampusServer(Integer.getInteger("campus.port"), Paths.get("stubs/seed"),
                    () -> aes("KEY"), () -> aes("IV"));
            server.start();
        }
        return server;
    }

    private static String aes(String name) {
        return ((NKNUApplication) RuntimeEnvironment.getApplication()).getAesPreferences().getString(name, "");
    }

    /** MainActivity as the launcher starts it, with the server up. */
    public static ActivityController<MainActivity> start() {
        server();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.HIDE_OVERLAY_WINDOWS", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CAMERA");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** A signed-in user, as the login screen leaves it, then the start. */
    public static MainActivity startAs(String stuid) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit().putString("stuid", stuid).commit();
        return start().get();
    }

    /**
     * Shows the drawer group (1-7, as GetSideMenuID numbers them), taps the tile with the title
     * and returns the intent the tap started, or null.
     */
    public static Intent tapTile(MainActivity activity, String group, String title) {
        MenuItem item = activity.binding.navView.getMenu().findItem(activity.app.GetSideMenuID(group));
        activity.onNavigationItemSelected(item);
        return tapTile(activity, title);
    }

    /** Taps the tile with the title in the grid shown now. */
    public static Intent tapTile(MainActivity activity, String title) {
        ShadowLooper.idleMainLooper();
        GridView grid = activity.findViewById(R.id.main_page_gridview);
        waitFor(() -> grid.getAdapter() != null && texts(grid).contains(title));
        // A tap that starts nothing (no one signed in) is tried again for a while before null.
        for (int attempt = 0; attempt < 40; attempt++) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (texts(grid.getChildAt(i)).contains(title)) {
                    grid.performItemClick(grid.getChildAt(i), i, i);
                    break;
                }
            }
            Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            waitFor(() -> true);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    /** Starts the screen an intent names, as the system would. */
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (background requests post back to it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The card of the screen's myList whose texts include the text, scrolled into view, or null. */
    public static View card(Activity screen, String text) {
        ListView list = screen.findViewById(R.id.myList);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (row != null && String.join("\n", texts(row)).contains(text)) {
                return row;
            }
        }
        return null;
    }

    /** Taps that card and returns the intent it started, or null. */
    public static Intent tapCard(Activity screen, String text) {
        View row = card(screen, text);
        ListView list = screen.findViewById(R.id.myList);
        list.performItemClick(row, list.getPositionForView(row), 0);
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(screen).getNextStartedActivity();
    }

    /** A loopback port nothing listens on: a host there refuses every request. */
    public static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** Every text shown under the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
