/*
 * Robolectric tests of the library screens that sign a user in with Campus.startAs, tap a drawer
 * tile, launch the intent it started and check what the screen does next. Scanner results are
 * handed back through the activity's shadow with scanIn, and each test checks the intent that
 * opens next, the URL its web view loads or the hold reports on the campus server. Encrypted
 * parameters are checked by decrypting them with the app's own Dencrypt. The server is started
 * once and kept across tests, so a test that places a hold cancels it before it ends. System proxy
 * and SSO properties are saved and restored around each change.
 */
package tw.edu.lorvetia;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import tw.edu.lorvetia.PhoneBook.BookInfoActivity;
import tw.edu.lorvetia.PhoneBook.PhoneBookActivity;
import tw.edu.lorvetia.QRScan.RepairActivity;
import tw.edu.lorvetia.UberBook.UBRWDWebView;
import tw.edu.lorvetia.UberBook.UberBookActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** OrderGo (UberBook) tabs, tiles and scan, book scan, hold and cancel, repair links. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Path after the SSO host shared by every OrderGo page URL; pages() strips it along with
     * ".aspx" to get the bare page name.
     */
    private static final String LOGIN = "userLogin/login.aspx?cUrl=/Library/uberBook/";
    private String proxyHost, proxyPort;

    /**
     * The book cover comes from a host outside this machine: its fetch is sent to a closed
     * loopback proxy, where it fails quietly as offline.
     */
    @Before
    public void coverFetchStaysOnThisMachine() throws Exception {
        // The old values are kept so restoreProxy can put back, or clear, exactly what was there
        // before.
        proxyHost = System.getProperty("https.proxyHost");
        proxyPort = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyHost", "127.0.0.1");
        // Any HTTPS request made without its own proxy now goes to a loopback port with no
        // listener, so it is refused at once.
        System.setProperty("https.proxyPort", String.valueOf(Campus.closedPort()));
    }

    @After
    public void restoreProxy() {
        restore("https.proxyHost", proxyHost);
        restore("https.proxyPort", proxyPort);
    }

    @Test
    public void orderGoShowsATabPerRole() throws Exception {
        // A reader account gets one role tab and the staff account gets two; openOrderGo has
        // already waited for the tabs to appear.
        assertEquals(Arrays.asList("讀者"), tabs(openOrderGo("411077001")));
        assertEquals(Arrays.asList("送書員", "管理者"), tabs(openOrderGo("T0001")));
    }

    @Test
    public void orderGoWithoutRolesFromTheServerShowsNoTabs() throws Exception {
        // The tile is tapped before the SSO host is changed, so only the role request made by the
        // launched screen goes to the closed port.
        Intent tile = Campus.tapTile(Campus.startAs("T0001"), "6", "送書到府");
        String sso = System.getProperty("lorvetia.ssoHost");
        System.setProperty("lorvetia.ssoHost", "http://127.0.0.1:" + Campus.closedPort() + "/");
        try {
            UberBookActivity orderGo = Campus.launch(tile);
            // Waiting for the failure toast shows that the role request has finished, so the tab
            // count checked next is final.
            Campus.waitFor(() -> "無法取得OrderGo身份，請再試一次".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, ((TabLayout) orderGo.findViewById(R.id.ubtabs)).getTabCount());
        } finally {
            System.setProperty("lorvetia.ssoHost", sso);
        }
    }

    @Test
    public void orderGoTilesOpenTheirPagesSignedIn() throws Exception {
        UberBookActivity reader = openOrderGo("411077001");
        List<Intent> tiles = tapAll(reader, R.id.Reader_page_gridview);
        assertEquals(Arrays.asList("holdList", "scan R"), pages(tiles));
        Intent page = tiles.get(0);
        assertEquals(UBRWDWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("", page.getStringExtra("pre_script"));
        assertEquals("true", page.getStringExtra("auth_method"));
        // Launching the page loads its URL in the web view with the signed-in account appended.
        String loaded = loadedUrl(Campus.launch(page));
        String url = page.getStringExtra("URL");
        assertTrue(loaded, loaded.startsWith(url + "&AppcAccount="));
        // The part after the URL and the 13 characters of "&AppcAccount=" is URL-decoded and then
        // decrypted; the result has to end with the student id.
        assertTrue(decrypt(reader, URLDecoder.decode(loaded.substring(url.length() + 13), "UTF-8")).endsWith("411077001"));

        UberBookActivity staff = openOrderGo("T0001");
        assertEquals(Arrays.asList("WorkingSetting", "senderTakeCase", "senderTakeBooks"),
                pages(tapAll(staff, R.id.Deliver_page_gridview)));
        assertEquals(Arrays.asList("DeliveryPersonMG", "Manager", "scan M", "applyList", "timeRange"),
                pages(tapAll(staff, R.id.Management_page_gridview)));
    }

    @Test
    public void orderGoScanOpensTheLockerOrFinishPageWithTheEncryptedCode() throws Exception {
        UberBookActivity staff = openOrderGo("T0001");
        // Index 2 is the third management tile, which pages() reports as "scan M" in the test
        // above.
        Intent locker = scanIn(Campus.launch(tapAll(staff, R.id.Management_page_gridview).get(2)), "OG-2024-0007");
        assertEquals(RWDWebView.class.getName(), locker.getComponent().getClassName());
        String url = locker.getStringExtra("URL");
        String prefix = new NKNUApplication().getSsoHost() + LOGIN + "putIntoLocker.aspx?cData=";
        assertTrue(url, url.startsWith(prefix));
        // The cData value is URL-safe Base64 of the encrypted text, so it is first decoded from
        // Base64 and then decrypted back to the scanned code.
        String cData = new String(Base64.getUrlDecoder().decode(url.substring(prefix.length())), StandardCharsets.UTF_8);
        assertEquals("OG-2024-0007", decrypt(staff, cData));
        assertEquals("true", locker.getStringExtra("auth_method"));

        UberBookActivity reader = openOrderGo("411077001");
        // Index 1 of the reader grid is the "scan R" tile.
        Intent finish = scanIn(Campus.launch(tapAll(reader, R.id.Reader_page_gridview).get(1)), "OG-2024-0008");
        assertTrue(finish.getStringExtra("URL").startsWith(new NKNUApplication().getSsoHost() + LOGIN + "finishCaseReader.aspx?cData="));
        // A code with semicolons and spaces must still come back whole after encryption and
        // encoding.
        String code = "OG-2024-0009;C0823456;和平總館 2F 取書櫃 A12";
        url = scanIn(Campus.launch(tapAll(reader, R.id.Reader_page_gridview).get(1)), code).getStringExtra("URL");
        // The 7 characters of "?cData=" are skipped to reach the encoded value.
        cData = new String(Base64.getUrlDecoder().decode(url.substring(url.indexOf("?cData=") + 7)), StandardCharsets.UTF_8);
        assertEquals(code, decrypt(reader, cData));

        // When the scan is cancelled no page is opened, so scanIn returns null and only a toast is
        // shown.
        assertNull(scanIn(Campus.launch(tapAll(reader, R.id.Reader_page_gridview).get(1)), null));
        assertEquals("掃描取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookScanOpensTheCataloguePage() throws Exception {
        PhoneBookActivity books = openPhoneBook("411077001");
        Intent info = scanBook(books, "C0812345");
        assertEquals(BookInfoActivity.class.getName(), info.getComponent().getClassName());
        String detail = new NKNUApplication().getSsoHost() + "Library/bookQuery/detail.aspx?barcode=C0812345";
        assertEquals(detail, info.getStringExtra("BookInfoURL"));
        // The launched info screen loads the same detail URL in its web view.
        assertEquals(detail, Shadows.shadowOf((WebView) Campus.launch(info).findViewById(R.id.webView)).getLastLoadedUrl());

        // A code that is not in barcode form opens the search page with the code in cQueryData
        // instead of the detail page.
        assertEquals(new NKNUApplication().getSsoHost()
                        + "Library/bookQuery/search.aspx?cQueryData=%5B%7B\"cType\"%3A\"I\"%2C\"cWord\"%3A\"9789864765850\"%7D%5D",
                scanBook(books, "9789864765850").getStringExtra("BookInfoURL"));

        assertNull(scanBook(books, null));
        assertEquals("掃描取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void holdShowsTheBookAsHeldAndCancelReturnsIt() throws Exception {
        PhoneBookActivity books = openPhoneBook("411077001");
        scanBook(books, "C0823456");
        Button hold = books.findViewById(R.id.btn_Book);
        Button cancel = books.findViewById(R.id.btn_Cancel);
        assertEquals(View.VISIBLE, hold.getVisibility());
        hold.performClick();
        // The hold request runs in the background, so the test waits for the button label to
        // change.
        Campus.waitFor(() -> hold.getText().toString().equals("已預約"));
        assertEquals("被討厭的勇氣", ((TextView) books.findViewById(R.id.bookTitle)).getText().toString());
        assertEquals("岸見一郎, 古賀史健\n9789861371955\n已預約\n和平總館 2F 心理類",
                ((TextView) books.findViewById(R.id.bookInf)).getText().toString());
        assertFalse(hold.isEnabled());
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // The server has to have recorded the hold under this student id.
        assertEquals(Arrays.asList("411077001"), holders("C0823456"));

        cancel.performClick();
        Campus.waitFor(() -> hold.getText().toString().equals("預約"));
        assertTrue(hold.isEnabled());
        assertEquals(View.INVISIBLE, cancel.getVisibility());
        assertTrue(((TextView) books.findViewById(R.id.bookInf)).getText().toString().contains("在架上"));
        assertTrue(holders("C0823456").isEmpty());
    }

    @Test
    public void holdOnABookHeldByAnotherIsRefused() throws Exception {
        PhoneBookActivity staff = openPhoneBook("T0001");
        scanBook(staff, "C0834567");
        staff.findViewById(R.id.btn_Book).performClick();
        Campus.waitFor(() -> ((Button) staff.findViewById(R.id.btn_Book)).getText().toString().equals("已預約"));

        PhoneBookActivity reader = openPhoneBook("411077001");
        scanBook(reader, "C0834567");
        Button hold = reader.findViewById(R.id.btn_Book);
        hold.performClick();
        // A refused hold leaves the button label unchanged, so the test waits for the book title
        // to be filled in, which shows the reply has arrived.
        Campus.waitFor(() -> ((TextView) reader.findViewById(R.id.bookTitle)).getText().length() > 0);
        assertEquals("預約", hold.getText().toString());
        assertEquals(View.INVISIBLE, reader.findViewById(R.id.btn_Cancel).getVisibility());
        assertTrue(((TextView) reader.findViewById(R.id.bookInf)).getText().toString().contains("已預約"));
        assertEquals(Arrays.asList("T0001"), holders("C0834567"));

        // The staff hold is cancelled because the shared server would otherwise keep it for later
        // tests.
        staff.findViewById(R.id.btn_Cancel).performClick();
        Campus.waitFor(() -> holders("C0834567").isEmpty());
    }

    @Test
    public void repairOpensTheScannedLinkWithTheAccount() throws Exception {
        Intent tile = Campus.tapTile(Campus.startAs("411077001"), "4", "設備報修");
        assertEquals(RepairActivity.class.getName(), tile.getComponent().getClassName());
        String link = new NKNUApplication().getSsoHost() + "Web/repair.aspx?room=A101";
        Intent page = scanIn(Campus.launch(tile), link);
        assertEquals(RWDWebView.class.getName(), page.getComponent().getClassName());
        assertEquals(link, page.getStringExtra("URL"));
        assertEquals("true", page.getStringExtra("auth_method"));
        assertTrue(loadedUrl(Campus.launch(page)).startsWith(link + "&AppcAccount="));

        assertNull(scanIn(Campus.launch(tile), null));
        assertEquals("掃描取消", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- helpers

    private static UberBookActivity openOrderGo(String stuid) throws Exception {
        UberBookActivity orderGo = Campus.launch(Campus.tapTile(Campus.startAs(stuid), "6", "送書到府"));
        TabLayout tabs = orderGo.findViewById(R.id.ubtabs);
        // Role tabs are added only after the server answers.
        Campus.waitFor(() -> tabs.getTabCount() > 0);
        return orderGo;
    }

    private static List<String> tabs(UberBookActivity orderGo) {
        TabLayout tabs = orderGo.findViewById(R.id.ubtabs);
        List<String> titles = new ArrayList<>();
        // Tab titles are collected in display order.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    /** Taps each tile of the grid in turn and returns the intents the taps started. */
    private static List<Intent> tapAll(Activity activity, int gridId) {
        GridView grid = activity.findViewById(gridId);
        List<Intent> started = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with a null convertView builds each tile from the adapter, so this does not
            // depend on which grid children are laid out.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            // A tap that starts nothing adds null to the list.
            started.add(Shadows.shadowOf(activity).getNextStartedActivity());
        }
        return started;
    }

    /** The OrderGo page (cUrl) a web tile opens, or "scan" and the Permission a scan tile passes. */
    private static List<String> pages(List<Intent> intents) {
        List<String> pages = new ArrayList<>();
        for (Intent intent : intents) {
            String url = intent.getStringExtra("URL");
            pages.add(url == null ? "scan " + intent.getStringExtra("Permission")
                    : url.replace(new NKNUApplication().getSsoHost() + LOGIN, "").replace(".aspx", ""));
        }
        return pages;
    }

    /** Hands the code (null: the user backed out) to the scanner the screen opened at once. */
    private static Intent scanIn(Activity screen, String code) {
        ShadowActivity shadow = Shadows.shadowOf(screen);
        // This is the intent the screen started for a result, either on launch or after its scan
        // button was tapped; it must exist or the next lines fail.
        ShadowActivity.IntentForResult scanner = shadow.getNextStartedActivityForResult();
        if (code == null) {
            // A cancelled result with an empty intent stands for the user leaving the scanner.
            shadow.receiveResult(scanner.intent, Activity.RESULT_CANCELED, new Intent());
        } else {
            shadow.receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        }
        Intent opened = null; // the started list (shared by all activities) holds the scanner too
        for (Intent next; (next = shadow.getNextStartedActivity()) != null; ) {
            // Every started intent is drained so none is left for the next call; the first one
            // whose action differs from the scanner's is kept.
            if (opened == null && !scanner.intent.getAction().equals(next.getAction())) opened = next;
        }
        return opened;
    }

    private static PhoneBookActivity openPhoneBook(String stuid) throws Exception {
        // Group "6" is the drawer group whose grid holds the hold tile.
        return Campus.launch(Campus.tapTile(Campus.startAs(stuid), "6", "圖書預約"));
    }

    private static Intent scanBook(PhoneBookActivity books, String code) {
        // Tapping the scan button starts the scanner for a result, which scanIn then answers.
        books.findViewById(R.id.btn_scanner).performClick();
        return scanIn(books, code);
    }

    private static List<String> holders(String barcode) {
        List<String> who = new ArrayList<>();
        // Each hold report the server has recorded is a map; the student id of every report with a
        // matching barcode is collected, so an empty list means no hold.
        for (Map<String, String> hold : Campus.server().reports("hold")) {
            if (hold.get("barcode").equals(barcode)) who.add(hold.get("stuid"));
        }
        return who;
    }

    private static String loadedUrl(Activity page) {
        return Shadows.shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static String decrypt(Activity activity, String encrypted) {
        // Uses the same application's key and IV, which are also the ones the server reads through
        // Campus.aes.
        return ((NKNUApplication) activity.getApplication()).Dencrypt(encrypted);
    }

    private static void restore(String name, String value) {
        // A null value means the property was unset before the test, so it is cleared instead of
        // set.
        if (value == null) System.clearProperty(name); else System.setProperty(name, value);
    }

    /** A loopback port where nothing listens: a request there fails as when the host is down. */
}
