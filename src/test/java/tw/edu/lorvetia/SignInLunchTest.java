/*
 * Tests class sign-in, lunch ordering and payment, the beacon screens and three layout-only tile
 * screens. It launches activities under Robolectric and reads back views, dialogs, toasts and the
 * test server's stored records. Sign-in flows go through signInScreen, tapSignIn and answer, which
 * clears toasts before pressing a dialog button so that only the response to that press is read.
 * Lunch flows go through lunchList and tapCard, and drain waits for queued AsyncTasks before
 * anything is asserted about started activities. Page intents are checked by launching them in
 * RWDWebView and reading the URL its WebView loaded.
 */
package tw.edu.lorvetia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import tw.edu.lorvetia.Beacon.BeaconDialogActivity;
import tw.edu.lorvetia.Beacon.BeaconWebActivity;
import tw.edu.lorvetia.Lunch.LunchPayActivity;
import tw.edu.lorvetia.SignIn.SignInMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Class sign-in, lunch payment, the beacon screens and the screens with only a layout. */
@RunWith(RobolectricTestRunner.class)
public class SignInLunchTest {
    /**
     * Base URL of the local test server, built from the campus.port system property; URLs the app
     * opens are compared against it.
     */
    private static final String HOST = "http://127.0.0.1:" + Integer.getInteger("campus.port") + "/";

    @Test
    public void signInScreenShowsBothTabsAndTheCourses() throws Exception {
        Activity screen = signInScreen("411077001");
        assertEquals("課堂簽到", screen.getTitle().toString());
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("線上點名", tabs.getTabAt(0).getText().toString());
        assertEquals("點名紀錄", tabs.getTabAt(1).getText().toString());
        // Each course row shows its key and its name.
        List<String> texts = Campus.texts((View) screen.findViewById(R.id.courselist));
        assertTrue(texts.containsAll(List.of("S1141001", "資料結構", "S1141002", "教育心理學", "S1141003", "英文寫作")));
    }

    @Test
    public void confirmedSignInIsStoredAndAcknowledged() throws Exception {
        Activity screen = signInScreen("411077001");
        List<String> dialog = tapSignIn(screen, "資料結構");
        assertTrue(dialog.containsAll(List.of("線上點名", "課程名稱： 資料結構 確定點名?")));
        // button1 is the positive button; its toast confirms the sign-in, and exactly one record
        // is stored for S1141001.
        assertEquals("已送出簽到!!", answer(android.R.id.button1));
        assertEquals(1, signIns("411077001", "S1141001"));
    }

    @Test
    public void failedRefusedOrCancelledSignInSaysSo() throws Exception {
        Activity screen = signInScreen("411077001");
        tapSignIn(screen, "教育心理學");
        assertEquals("已送出簽到!!", answer(android.R.id.button1));
        // Server down: the success before must not show again.
        String sso = System.getProperty("lorvetia.ssoHost");
        // The SSO host was saved above so finally can restore it; pointing it at a closed port
        // makes the next sign-in request fail.
        System.setProperty("lorvetia.ssoHost", "http://127.0.0.1:" + Campus.closedPort() + "/");
        try {
            tapSignIn(screen, "教育心理學");
            // answer clears toasts first, so 點名失敗 here comes from this attempt and not from the
            // earlier success.
            assertEquals("點名失敗", answer(android.R.id.button1));
        } finally {
            System.setProperty("lorvetia.ssoHost", sso);
        }
        // A second sign-in to the same course is refused.
        tapSignIn(screen, "教育心理學");
        assertEquals("點名失敗", answer(android.R.id.button1));
        tapSignIn(screen, "教育心理學");
        // button2 is the negative button, which cancels without sending anything.
        assertEquals("取消點名", answer(android.R.id.button2));
        // Only the first sign-in is stored; the failed, refused and cancelled ones add none.
        assertEquals(1, signIns("411077001", "S1141002"));
    }

    @Test
    public void logShowsTheSignInsAndReloadsOnPull() throws Exception {
        Activity screen = signInScreen("411077001");
        ListView log = screen.findViewById(R.id.list);
        // Waits for the log's first load so the later checks see its rows.
        Campus.waitFor(() -> log.getAdapter() != null);
        tapSignIn(screen, "英文寫作");
        assertEquals("已送出簽到!!", answer(android.R.id.button1));
        // A new sign-in does not appear in the log until the log is reloaded.
        assertTrue(rows(log).stream().noneMatch(r -> r.contains("英文寫作")));

        SwipeRefreshLayout swipe = screen.findViewById(R.id.laySwipe);
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener; calling it
        // directly runs the same reload that a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Campus.waitFor(() -> rows(log).stream().anyMatch(r -> r.contains("英文寫作")));
        String row = rows(log).stream().filter(r -> r.contains("英文寫作")).findFirst().get();
        // Each row puts course, room, time and method on separate lines; the time is matched by
        // pattern because it is set when signing in.
        assertTrue(row, row.matches("課程名稱：20012-英文寫作\n教室：和平 文學院 112\n"
                + "簽到時間：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n簽到方式：APP線上點名"));
        // Advances the main looper by 1500 ms so delayed posts run; after that the 已更新! toast has
        // shown and the spinner has stopped.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("已更新!", ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void lunchMenuOpensPaymentAndTheRanksOrderCheck() throws Exception {
        Activity list = lunchList("411077001");
        assertEquals("午餐訂購服務", list.getTitle().toString());
        assertTrue(Campus.texts(list).containsAll(List.of("訂餐付款", "訂單查詢")));
        // Card 1 opens the order check page in RWDWebView; card 0 opens the payment screen with
        // the user's rank, StuDay for this user.
        Intent orders = tapCard(list, 1);
        assertEquals(HOST + "StudentProfile/Day/OrderCheck.aspx", loadedUrl(orders));
        Intent pay = tapCard(list, 0);
        assertEquals(LunchPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("StuDay", pay.getStringExtra("rank"));
    }

    @Test
    public void scannedPayCodeOpensThePaymentCheck() throws Exception {
        Activity pay = payScreen("T0001");
        assertTrue(Campus.texts(pay).contains("請將鏡頭對準QRCode\n會顯示訂單詳細資料"));
        scan(pay, "nknu://P1141217001");
        ShadowActivity shadow = Shadows.shadowOf(pay);
        // peek waits without consuming, so getNextStartedActivity below still returns the page
        // intent.
        Campus.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(HOST + "iCampus/iHealth/iEat/Management/PaymentCheck.aspx?ID=P1141217001",
                loadedUrl(shadow.getNextStartedActivity()));
    }

    @Test
    public void otherCodesAndCancelledScansOpenNothing() throws Exception {
        Activity pay = payScreen("411077001");
        // "ab" is rejected with a toast, and a null scan result is treated as a cancelled scan.
        scan(pay, "ab");
        assertEquals("無效QRCode!", ShadowToast.getTextOfLatestToast());
        scan(pay, null);
        assertEquals("掃描取消", ShadowToast.getTextOfLatestToast());
        // Lets queued background tasks finish, so a late start would still be caught by the null
        // check.
        drain();
        assertNull(Shadows.shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void userWithoutLunchRankGetsTheIdentityErrorOnly() throws Exception {
        // This user has no lunch rank: the order check opens nothing and shows the identity error
        // dialog instead.
        Activity list = lunchList("411088002");
        assertNull(tapCard(list, 1));
        assertTrue(dialogTexts().containsAll(List.of("身份錯誤", "您不屬於日間部學生與教職員")));
        ShadowDialog.getLatestDialog().dismiss();

        // The pay screen still opens without a rank, but a scan shows the same error and starts
        // nothing, and the dialog's OK button finishes the screen.
        Activity pay = Campus.launch(tapCard(list, 0));
        scan(pay, "nknu://P1141217002");
        Campus.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogTexts().containsAll(List.of("身份錯誤", "您不屬於日間部學生與教職員")));
        drain();
        assertNull(Shadows.shadowOf(pay).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void beaconScreensOpenFromTheirIntents() throws Exception {
        MainActivity main = Campus.start().get();
        Intent message = new Intent(main, BeaconDialogActivity.class).putExtra("TEXT", "圖書館 B1 今日閉館");
        Intent page = new Intent(main, BeaconWebActivity.class).putExtra("URL", HOST + "Web/beacon.aspx?id=7");
        // Resolving both intents shows the two screens are declared for them before they are
        // launched.
        assertNotNull(main.getPackageManager().resolveActivity(message, 0));
        assertNotNull(main.getPackageManager().resolveActivity(page, 0));

        Activity dialogScreen = Campus.launch(message);
        // The message screen has no Bea_Web view; it shows the TEXT extra in a dialog titled 推播訊息,
        // and confirming closes the screen.
        assertNull(dialogScreen.findViewById(R.id.Bea_Web));
        assertTrue(dialogTexts().containsAll(List.of("推播訊息", "圖書館 B1 今日閉館")));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialogScreen.isFinishing());

        WebView web = Campus.launch(page).findViewById(R.id.Bea_Web);
        // The web screen loads the URL extra exactly as given.
        assertEquals(HOST + "Web/beacon.aspx?id=7", Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void layoutOnlyScreensOpenFromTheirTilesWithTheTileTitle() throws Exception {
        MainActivity main = Campus.startAs("411077001");
        // Each row holds the value passed to tapTile, the tile label that is also the screen
        // title, and the class name under tw.edu.lorvetia.
        String[][] tiles = {{"3", "證書查詢", "Certificate.CertificateActivity"},
                {"4", "門禁紀錄", "NFC.AccessActivity"}, {"7", "出缺席紀錄", "ShowHistory.ShowHistoryActivity"}};
        for (String[] tile : tiles) {
            Intent intent = Campus.tapTile(main, tile[0], tile[1]);
            assertEquals("tw.edu.lorvetia." + tile[2], intent.getComponent().getClassName());
            // The launched screen's title must equal the tile label.
            assertEquals(tile[1], Campus.launch(intent).getTitle().toString());
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Activity signInScreen(String stuid) throws Exception {
        Intent intent = Campus.tapTile(Campus.startAs(stuid), "3", "課堂點名");
        assertEquals(SignInMainActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Campus.launch(intent);
        ListView courses = screen.findViewById(R.id.courselist);
        // Waits until the course rows exist as child views, because tapSignIn searches children,
        // not adapter items.
        Campus.waitFor(() -> courses.getAdapter() != null && courses.getChildCount() > 0);
        return screen;
    }

    /** Taps 簽到 on the course's row; returns the texts of the confirmation dialog. */
    private static List<String> tapSignIn(Activity screen, String course) {
        ListView courses = screen.findViewById(R.id.courselist);
        // Only rows laid out as children are searched, so a course that is not on screen fails
        // with the assertion error below.
        for (int i = 0; i < courses.getChildCount(); i++) {
            if (Campus.texts(courses.getChildAt(i)).contains(course)) {
                courses.getChildAt(i).findViewById(R.id.signInBtn).performClick();
                // The confirmation dialog is open by now; dialogTexts also asserts that it is
                // showing.
                return dialogTexts();
            }
        }
        throw new AssertionError("no row " + course);
    }

    /** Presses a button of the dialog shown and returns the toast that follows. */
    private static String answer(int button) {
        // Clearing toasts first means the wait below ends only on a toast produced by this press.
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        Campus.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static long signIns(String stuid, String key) {
        // Counts stored sign-in records that match both the user and the course key SCHEKEY.
        return Campus.server().reports("signin").stream()
                .filter(s -> s.get("stuid").equals(stuid) && s.get("SCHEKEY").equals(key)).count();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Reads the adapter rather than child views, so rows out of view are included; each item
        // is compared through its toString.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i).toString());
        return rows;
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Texts are collected from the dialog's whole decor view, so the title and the message are
        // both included.
        return Campus.texts(dialog.getWindow().getDecorView());
    }

    /** The lunch menu from its tile, after its rank request has ended. */
    private static Activity lunchList(String stuid) throws Exception {
        Activity list = Campus.launch(Campus.tapTile(Campus.startAs(stuid), "5", "午餐訂購"));
        drain();
        return list;
    }

    private static Activity payScreen(String stuid) throws Exception {
        return Campus.launch(tapCard(lunchList(stuid), 0));
    }

    private static Intent tapCard(Activity list, int position) {
        ListView cards = list.findViewById(R.id.myList);
        // The position doubles as the id; the started intent is consumed, and null means the tap
        // opened nothing.
        cards.performItemClick(cards.getChildAt(position), position, position);
        return Shadows.shadowOf(list).getNextStartedActivity();
    }

    /** Taps the scan button and hands back what the scanner read (null: cancelled) as zxing does. */
    private static void scan(Activity pay, String contents) {
        pay.findViewById(R.id.btn_scanner).performClick();
        ShadowActivity shadow = Shadows.shadowOf(pay);
        Intent scanner = shadow.getNextStartedActivity();
        // The scan button must start the zxing scan action; the result is then fed back the way
        // the scanner would return it.
        assertEquals(Intents.Scan.ACTION, scanner.getAction());
        if (contents == null) {
            // A cancelled scan returns RESULT_CANCELED with no data; a successful read returns
            // RESULT_OK with the text under Intents.Scan.RESULT.
            shadow.receiveResult(scanner, Activity.RESULT_CANCELED, null);
        } else {
            shadow.receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, contents));
        }
        // Runs the handlers that the result posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the AsyncTasks started so far (they run one after another). */
    private static void drain() {
        // SERIAL_EXECUTOR runs tasks in queue order, one at a time, so this countdown fires only
        // after every task queued earlier has finished.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        Campus.waitFor(() -> done.getCount() == 0);
    }

    /** Opens a page intent in RWDWebView and returns the URL its WebView loaded. */
    private static String loadedUrl(Intent intent) throws Exception {
        // The page intent must target RWDWebView, whose WebView under R.id.webView holds the
        // loaded URL.
        assertEquals(RWDWebView.class.getName(), intent.getComponent().getClassName());
        WebView web = Campus.launch(intent).findViewById(R.id.webView);
        return Shadows.shadowOf(web).getLastLoadedUrl();
    }
}
