package tw.edu.lorvetia;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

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
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller;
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
