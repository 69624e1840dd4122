/*
 * Drives the launcher, login, drawer, service tiles, in-app web pages and push messages through
 * Robolectric, with Campus supplying started activities, tile taps, text gathering and the
 * server's reports. Login state lives in the app's "user" shared preferences, which the tests read
 * directly and which sign-in, sign-out and token refresh write. A tile tap yields the Intent the
 * grid would start. The tests check that Intent's target and extras, then launch it themselves to
 * see which URL the WebView loads. Push tests hand RemoteMessages to the messaging service and
 * read back the content intent of the single notification it shows.
 */
package tw.edu.lorvetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.GridView;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tw.edu.lorvetia.Calendar.CalendarActivity;
import tw.edu.lorvetia.CarTime.HPToYCActivity;
import tw.edu.lorvetia.FCM.MyFirebaseService;
import tw.edu.lorvetia.Fragment.AlertFragment;
import tw.edu.lorvetia.Fragment.SettingFragment;
import tw.edu.lorvetia.NetworkCheck.NetworkCheckActivity;
import tw.edu.lorvetia.PhoneBook.BookInfoActivity;
import tw.edu.lorvetia.SOS.LongTouchSOSActivity;
import tw.edu.lorvetia.SOS.SOSChatActivity;
import tw.edu.lorvetia.UberBook.UberBookActivity;
import tw.edu.lorvetia.databinding.ActivityLoginBinding;
import tw.edu.lorvetia.databinding.NavigationHeaderBinding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, drawer and login; the service grids and their web pages; push notifications. */
@RunWith(RobolectricTestRunner.class)
public class StartAndGridsTest {

    /**
     * Same preferences file the app uses for the signed-in student id and the messaging token, so
     * tests can seed it before start and check it afterwards.
     */
    private static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private static LoginActivity openLogin(MainActivity main) throws Exception {
        // Choosing the login item only records a started intent under Robolectric; the helper
        // takes that intent from the shadow and launches the login screen by hand.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_login));
        return Campus.launch(shadowOf(main).getNextStartedActivity());
    }

    private static String signIn(LoginActivity login, String stuid, String password) {
        ActivityLoginBinding binding = login.binding;
        binding.stuid.setText(stuid);
        binding.password.setText(password);
        binding.emailSignInButton.performClick();
        // A successful sign-in finishes the activity, while a failed one writes a message into the
        // info text, so waiting on either condition lets one helper serve both outcomes.
        Campus.waitFor(() -> login.isFinishing() || binding.loginInfoTextview.length() > 0);
        return binding.loginInfoTextview.getText().toString();
    }

    @Test
    public void signInStoresTheUserAndSignOutRemovesIt() throws Exception {
        // A token stored before sign-in lets the end of the test show that logout clears the
        // student id but leaves the token.
        user().edit().putString("token", "fcm-token").commit();
        MainActivity main = Campus.start().get();
        LoginActivity login = openLogin(main);
        signIn(login, "411077001", "pass1234");
        assertTrue(login.isFinishing());
        assertEquals("411077001", user().getString("stuid", ""));

        // The login screen's RESULT_OK is delivered by hand, and idling the main looper runs the
        // posted UI work before the drawer header is read.
        shadowOf(main).receiveResult(new Intent(main, LoginActivity.class), Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        NavigationHeaderBinding header = NavigationHeaderBinding.bind(main.binding.navView.getHeaderView(0));
        assertEquals("411077001", header.headerAccount.getText().toString());
        assertEquals("王小明", header.headerName.getText().toString());

        // Logout must remove only the student id: the token key is checked to survive it.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        assertEquals("", user().getString("stuid", ""));
        assertEquals("fcm-token", user().getString("token", ""));
    }

    @Test
    public void signInRefusesEmptyFieldsAndWrongPasswords() throws Exception {
        LoginActivity login = openLogin(Campus.start().get());
        // With both fields empty, only the student id error is checked; the password's
        // required-field error is checked after the id is filled in.
        login.binding.emailSignInButton.performClick();
        assertEquals(login.getString(R.string.error_field_required), login.binding.stuid.getError().toString());
        login.binding.stuid.setText("411077001");
        login.binding.emailSignInButton.performClick();
        assertEquals(login.getString(R.string.error_field_required), login.binding.password.getError().toString());

        // A wrong password leaves the screen open and stores no student id.
        assertEquals(login.getString(R.string.error_incorrect_password), signIn(login, "411077001", "wrong"));
        assertFalse(login.isFinishing());
        assertEquals("", user().getString("stuid", ""));
    }

    @Test
    public void drawerAndSettingsShowTheirGroups() {
        MainActivity main = Campus.start().get();
        // Selecting the alert drawer item swaps the content fragment, and idling the looper lets
        // that fragment transaction commit before the lookup.
        main.onNavigationItemSelected(main.binding.navView.getMenu().findItem(R.id.nav_alert));
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof AlertFragment);
        GridView grid = main.findViewById(R.id.main_page_gridview);
        // The grid fills with this group's tiles after loading, so the test waits for a known
        // title instead of checking at once.
        Campus.waitFor(() -> Campus.texts(grid).contains("網路檢測"));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_syssetting));
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SettingFragment);
    }

    @Test
    public void tilesOpenNativeScreensAndWebPagesOnlyWhenSignedIn() throws Exception {
        // When no one is signed in, tapping a tile starts nothing, so the helper gives null.
        assertNull(Campus.tapTile(Campus.start().get(), "4", "網路檢測"));

        MainActivity main = Campus.startAs("411077001");
        Intent nativeScreen = Campus.tapTile(main, "4", "網路檢測");
        assertEquals(NetworkCheckActivity.class.getName(), nativeScreen.getComponent().getClassName());
        // A native screen is started plainly, without the URL and auth extras that web tiles
        // carry.
        assertNull(nativeScreen.getExtras());

        Intent web = Campus.tapTile(main, "1", "我的課表");
        assertEquals(RWDWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("true", web.getStringExtra("auth_method"));
        assertEquals("", web.getStringExtra("pre_script"));
        // Launching the web intent lets the test read the exact URL the page's WebView was told to
        // load.
        String loaded = shadowOf((WebView) Campus.launch(web).findViewById(R.id.webView)).getLastLoadedUrl();
        // 13 is the length of "&AppcAccount=", so the substring is the encoded account value that
        // follows it. That value is URL-decoded and then decrypted with the app's own Dencrypt,
        // and the result must end in the signed-in id.
        String account = URLDecoder.decode(loaded.substring(loaded.indexOf("&AppcAccount=") + 13), "UTF-8");
        // This tile's URL already has a query, so the account joins it with an ampersand; in the
        // bare-URL test below, a question mark is used instead.
        assertTrue(loaded.startsWith(web.getStringExtra("URL") + "&AppcAccount="));
        assertTrue(main.app.Dencrypt(account).endsWith("411077001"));

        // This tile's page loads its URL exactly as given, with no account appended.
        Intent open = Campus.tapTile(main, "1", "校園地圖");
        assertEquals(open.getStringExtra("URL"),
                shadowOf((WebView) Campus.launch(open).findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Builds one tile record shaped like the SSO reply: auth flag set on every tile, the Android
     * activity name wrapped as a JSON string in cData, or an empty cData when no activity is
     * given.
     */
    private static JSONObject tile(String title, String image, String target, String android) throws Exception {
        return new JSONObject().put("cTitle", title).put("cImage", image).put("cTarget", target).put("bAuth_Method", "true")
                .put("cData", android.isEmpty() ? "" : new JSONObject().put("Android", android).toString());
    }

    /** Serves, in place of the SSO host, a group of three tiles whose middle one's icon is not found. */
    private static HttpServer ssoWithABrokenIcon() throws Exception {
        // Port 0 lets the system choose a free loopback port, read back so that the tile links and
        // icon URLs point at this server.
        HttpServer sso = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + sso.getAddress().getPort() + "/";
        JSONArray tiles = new JSONArray().put(tile("最新消息", "fontawesome:bullhorn", "", "NewsActivity"))
                .put(tile("壞圖示", base + "img/https-broken.png", base + "broken?x=1", ""))
                .put(tile("我的課表", "fontawesome:school", base + "timetable?x=1", ""));
        // The tile list is nested as a JSON string under cJson rather than as a JSON array.
        byte[] reply = new JSONObject().put("cJson", tiles.toString()).toString().getBytes(StandardCharsets.UTF_8);
        // Every path outside /img/ gets the same tile reply, including the tile targets
        // themselves.
        sso.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        sso.createContext("/img/", exchange -> {
            // A length of -1 sends the 404 with no body, so the middle tile's icon fails to load.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        sso.start();
        return sso;
    }

    @Test
    public void aTileThatFailsToLoadIsLeftOutAndTheRestStillOpen() throws Exception {
        HttpServer sso = ssoWithABrokenIcon();
        // The app is pointed at the local server through this property; setProperty returns the
        // previous value, kept for the finally block.
        String ssoHost = System.setProperty("lorvetia.ssoHost", "http://127.0.0.1:" + sso.getAddress().getPort() + "/");
        try {
            MainActivity main = Campus.startAs("411077001");
            Intent web = Campus.tapTile(main, "我的課表");
            // The tile whose icon failed is dropped, while the tiles on either side of it stay in
            // order.
            assertEquals(Arrays.asList("最新消息", "我的課表"), Campus.texts(main.findViewById(R.id.main_page_gridview)));
            // The web tile's target, built from the server's base URL, is passed on unchanged as
            // the page URL.
            assertEquals(System.getProperty("lorvetia.ssoHost") + "timetable?x=1", web.getStringExtra("URL"));
            assertEquals("true", web.getStringExtra("auth_method"));
        } finally {
            System.setProperty("lorvetia.ssoHost", ssoHost);
            // A delay of 0 closes the server at once.
            sso.stop(0);
        }
    }

    @Test
    public void aBareUrlGetsItsAccountAfterAQuestionMark() throws Exception {
        Campus.startAs("411077001");
        RWDWebView page = Campus.launch(new Intent(RuntimeEnvironment.getApplication(), RWDWebView.class)
                .putExtra("URL", "http://127.0.0.1/repair").putExtra("pre_script", "").putExtra("auth_method", "true"));
        // With no query in the URL, the account opens the query with a question mark.
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().startsWith("http://127.0.0.1/repair?AppcAccount="));
    }

    @Test
    public void fileChooserHandsThePickedImageToThePage() throws Exception {
        Campus.startAs("411077001");
        RWDWebView page = Campus.launch(new Intent(RuntimeEnvironment.getApplication(), RWDWebView.class)
                .putExtra("URL", "http://127.0.0.1/Web/x.aspx?x=1").putExtra("pre_script", "").putExtra("auth_method", "false"));
        // A one-slot array lets the lambda record the URIs the page is handed.
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> picked[0] = uris;
        // Calling the chrome client's file-chooser hook directly acts like the page's file input;
        // the app answers by starting a chooser whose main intent is a pick.
        shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, callback, null);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        Uri image = Uri.parse("content://media/external/images/media/7");
        // A gallery pick returns the image as the result's data URI, which must reach the callback
        // unchanged.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, picked[0][0]);

        // A camera app may answer with no data: the photo is the file the capture was given.
        shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, callback, null);
        chooser = shadowOf(page).getNextStartedActivity();
        // The first initial intent of the chooser is the camera capture, and its EXTRA_OUTPUT
        // names the file the photo is written to.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[]{camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, picked[0]);
    }

    @Test
    public void newTokenIsStoredAndPostedWithTheStuid() {
        Campus.startAs("411077001");
        // A freshly built service must both store the new token and post it together with the
        // signed-in student id.
        Robolectric.buildService(MyFirebaseService.class).create().get().onNewToken("token-42");
        assertEquals("token-42", user().getString("token", ""));
        // Only the latest fcm report is checked, since other reports may come before it.
        Map<String, String> last = lastOf(Campus.server().reports("fcm"));
        assertEquals("token-42", last.get("token"));
        assertEquals("411077001", last.get("stuid"));
    }

    private static <T> T lastOf(List<T> list) {
        // Fails with an index error on an empty list, which fails the test when nothing was
        // reported.
        return list.get(list.size() - 1);
    }

    /** The tap action of the notification a data push shows. */
    private static PendingIntent push(Map<String, String> data) {
        MyFirebaseService service = Robolectric.buildService(MyFirebaseService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing earlier notifications makes the count check below see only the one this push
        // shows.
        manager.cancelAll();
        // The message carries only a data map, so the service itself has to build the notification
        // it shows.
        service.onMessageReceived(new RemoteMessage.Builder("campus@fcm").setData(data).build());
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        return shown.get(0).contentIntent;
    }

    /**
     * Reads the intent wrapped by the PendingIntent without sending it.
     */
    private static Intent tap(PendingIntent action) {
        return shadowOf(action).getSavedIntent();
    }

    @Test
    public void pushesOpenTheScreenTheirTitleNames() {
        Campus.start();
        // The SOS title routes to the chat screen, and the number after the colon in the body,
        // here 1234, becomes the gid extra.
        Intent sos = tap(push(Map.of("title", "已發出通報", "body", "通報編號:1234")));
        assertEquals(SOSChatActivity.class.getName(), sos.getComponent().getClassName());
        assertEquals("1234", sos.getStringExtra("gid"));
        assertEquals(UberBookActivity.class.getName(),
                tap(push(Map.of("title", "OderGo 書已送達", "body", "x"))).getComponent().getClassName());
        Intent other = tap(push(Map.of("title", "校園公告", "body", "停電")));
        assertEquals(MainActivity.class.getName(), other.getComponent().getClassName());
        // An unrecognised title opens the start screen with no Service extra.
        assertNull(other.getStringExtra("Service"));
        // A data push without a title is shown too, and opens the start screen.
        assertEquals(MainActivity.class.getName(), tap(push(Map.of("body", "停電"))).getComponent().getClassName());
    }

    @Test
    public void loginNoticeAsksToConfirmAndOpensTheSsoPage() {
        Campus.start();
        PendingIntent loginNotice = push(Map.of("title", "登入通知", "body", "確認登入？", "sub_title", "http://127.0.0.1/sso/confirm?id=9"));
        PendingIntent later = push(Map.of("title", "校園公告", "body", "停電"));
        // The two notices must carry different PendingIntents; if they shared one, the later push
        // could overwrite the extras of the login notice.
        assertNotEquals(loginNotice, later);
        Intent notice = tap(loginNotice);
        assertEquals("SSOLogin", notice.getStringExtra("Service"));

        // Starting MainActivity with the notice's intent makes it show a confirmation dialog whose
        // message is the push body.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, notice).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("確認登入？", shadowOf(dialog).getMessage().toString());
        // Confirming starts the web page at the URL carried in sub_title, with auth turned on.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(RWDWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/sso/confirm?id=9", page.getStringExtra("URL"));
        assertEquals("true", page.getStringExtra("auth_method"));
    }

    @Test
    public void anObscuredGestureDropsItsTouchesAndWarnsOnce() throws Exception {
        Campus.startAs("411077001");
        Context app = RuntimeEnvironment.getApplication();
        Activity[] screens = {
                Campus.launch(new Intent(app, RWDWebView.class).putExtra("URL", "http://127.0.0.1/x?y=1")
                        .putExtra("pre_script", "").putExtra("auth_method", "false")),
                Campus.launch(new Intent(app, CalendarActivity.class)),
                Campus.launch(new Intent(app, BookInfoActivity.class).putExtra("BookInfoURL", "http://127.0.0.1/book")),
                Campus.launch(new Intent(app, HPToYCActivity.class)),
                Campus.launch(new Intent(app, LongTouchSOSActivity.class))};
        for (Activity screen : screens) {
            int before = ShadowDialog.getShownDialogs().size();
            // Down, two moves and up make one whole gesture, and every event is flagged as
            // partially obscured; each screen must refuse every event by returning false.
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
                MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
                // Pointer placed at (10, 10), inside the window.
                at.x = at.y = 10;
                MotionEvent event = MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] {finger},
                        new MotionEvent.PointerCoords[] {at}, 0, 0, 1, 1, 0, 0, 0, MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED);
                assertFalse(screen.dispatchTouchEvent(event));
            }
            // Exactly one new dialog per screen across the four events means the warning appears
            // once per gesture, not once per event; the class name labels which screen failed.
            assertEquals(screen.getClass().getSimpleName(), before + 1, ShadowDialog.getShownDialogs().size());
        }
    }
}
