/*
 * Robolectric tests of the network-check screens: the menu's three cards, response-time pings, the
 * traceroute report, decoding and posting a scanned QR result, and Wi-Fi signal scoring. They also
 * cover reports that fail to send: those are stored in the local database and re-sent on the next
 * Campus.start. Tests reach screens through Campus helpers and toggle the shadowed connectivity
 * and Wi-Fi state. They either stop the campus server or put a fixed-page HttpServer on its port,
 * and always restart the real server in a finally block. await polls while idling the main looper,
 * and awaitBackgroundTasks drains the serial AsyncTask executor, so the app's pauses and
 * background posts finish before the asserts.
 */
package tw.edu.lorvetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import tw.edu.lorvetia.DBDAO.DBDAO_TestResult;
import tw.edu.lorvetia.DBDAO.DBDAO_TestUrl;
import tw.edu.lorvetia.DBDAO.DBDAO_WifiReport;
import tw.edu.lorvetia.DBDAO.TestInformation;
import tw.edu.lorvetia.DBDAO.TestResult;
import tw.edu.lorvetia.DBDAO.WifiReport;
import tw.edu.lorvetia.NetworkCheck.QRCodeScanner;
import tw.edu.lorvetia.NetworkCheck.ResponseTimeTestActivity;
import tw.edu.lorvetia.NetworkCheck.TraceRouteActivity;
import tw.edu.lorvetia.NetworkCheck.WifiSSIDSignalActivity;

import static org.junit.Assert.*;

/** Network check: ping and traceroute run on 127.0.0.0/8 only (lorvetia.testHosts). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class NetworkCheckTest {
    /**
     * The exact failure message; assertFailed compares the latest dialog's message with it
     * character for character.
     */
    private static final String FAILED = "回傳至學校資料庫失敗，APP會儲存您這次的測試資料直到下次開啟app時在嘗試回傳";
    /**
     * The application context shared by the DAOs and by the system services whose shadows the
     * tests configure.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void menuOpensTheThreeChecks() throws Exception {
        // Signs in, taps the network-check tile on the home screen and launches the intent that
        // tap produced.
        Activity menu = Campus.launch(Campus.tapTile(Campus.startAs("411077001"), "4", "網路檢測"));
        assertTrue(Campus.texts(menu).containsAll(Arrays.asList("網路檢測", "回應時間測試", "電腦測試結果回傳", "Wi-Fi 訊號回報")));
        // The order must match the menu's card positions 0, 1 and 2, because card(menu, i) taps by
        // index.
        Class<?>[] screens = {ResponseTimeTestActivity.class, QRCodeScanner.class, WifiSSIDSignalActivity.class};
        for (int i = 0; i < 3; i++) {
            assertEquals(screens[i].getName(), card(menu, i).getComponent().getClassName());
        }
    }

    @Test
    public void responseTimesPingTheServedHostsTwiceThenTheTraceIsReported() throws Exception {
        Activity test = Campus.launch(checkCard(0));
        // The dialog marks the end of the run; the 60 s limit leaves room for the app's pause
        // before each ping.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 60000);
        ListView list = test.findViewById(R.id.myList);
        List<String> texts = Campus.texts(list);
        // Campus.texts yields two texts per card, a header and then its times, so the six headers
        // sit at even indexes 0 to 10.
        assertEquals(Arrays.asList("[和平] 圖資處", "[和平] 行政大樓", "[燕巢] 圖書館", "[燕巢] 科技大樓", "[校外] Facebook", "[校外] HiNet首頁"),
                Arrays.asList(texts.get(0), texts.get(2), texts.get(4), texts.get(6), texts.get(8), texts.get(10)));
        for (int i = 1; i < 12; i += 2) {
            // Each odd-index text holds exactly two timings, so every host is pinged twice.
            assertTrue(texts.get(i), texts.get(i).matches("回應時間：\n[\\d.]+ ms [\\d.]+ ms "));
        }
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // Every served host is a loopback address and answers, so the count of silent hosts is 0.
        assertEquals("發現0台主機沒有回應，是否進一步測試並回報", Shadows.shadowOf(done).getMessage().toString());
        assertTrue(Shadows.shadowOf(test).getOptionsMenu().findItem(R.id.menu_button_refresh).isEnabled());
        // Accepting the dialog starts the trace screen. Its intent is kept in trace and launched
        // after the refresh check.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent trace = Shadows.shadowOf(test).getNextStartedActivity();
        assertEquals(TraceRouteActivity.class.getName(), trace.getComponent().getClassName());
        // Refresh starts a new response test and finishes this one, which is why both the next
        // intent and isFinishing are checked.
        Shadows.shadowOf(test).clickMenuItem(R.id.menu_button_refresh);
        assertEquals(ResponseTimeTestActivity.class.getName(), Shadows.shadowOf(test).getNextStartedActivity().getComponent().getClassName());
        assertTrue(test.isFinishing());

        // The trace follows the three labelled rows the response test stored, then pings its hosts.
        int sent = Campus.server().reports("webreport").size();
        // Counting the server's wifi-free webreport entries first makes get(sent) below pick the
        // report this trace posts, whatever earlier tests sent.
        Activity traced = Campus.launch(trace);
        TextView status = traced.findViewById(R.id.textView_traceroute_status);
        await(() -> status.getText().toString().equals("測試結果回傳成功！"), 30000);
        // The external address the loopback server reports is labelled as off-campus.
        assertEquals("您的IP為 : 127.0.0.1(校外網路)", text(traced, R.id.textView_traceroute_sourceip));
        String detail = text(traced, R.id.textView_traceroute_detail);
        assertTrue(detail, detail.startsWith("Device: ") && detail.contains("My External IP: 127.0.0.1"));
        for (String host : new String[]{"127.0.0.2", "127.0.0.6", "127.0.0.7"}) {
            assertTrue(detail, detail.matches("(?s).*traceroute to " + host + " ,\n\t\t1\t\t\t\t" + host + "\t\t.*"));
        }
        assertFalse(detail, detail.contains("traceroute to 127.0.0.3"));
        assertTrue(detail, detail.matches("(?s).*Ping to 127.0.0.2 [\\d.]+ ms .*Ping to 127.0.0.3 [\\d.]+ ms .*Ping to 127.0.0.4 [\\d.]+ ms .*"));
        Map<String, String> report = Campus.server().reports("webreport").get(sent);
        assertEquals("411077001", report.get("stuid"));
        assertTrue(report.get("qrCodeResult"), report.get("qrCodeResult").matches("Device: .* My External IP: 127.0.0.1 traceroute to 127.0.0.2 , 1 127.0.0.2 .*Ping to 127.0.0.4 [\\d.]+ ms .*"));
    }

    @Test
    public void withTheServerDownTheBuiltInHostsArePingedOnThisMachineAndTheTraceStops() throws Exception {
        Campus.startAs("411077001");
        // Signing in happens before the server stops; the response test then has only its built-in
        // host list to use.
        Campus.server().stop();
        try {
            Activity test = Campus.launch(new Intent(app, ResponseTimeTestActivity.class));
            ListView list = test.findViewById(R.id.myList);
            await(() -> list.getChildCount() > 0 && Campus.texts(list).get(1).matches("回應時間：\n[\\d.]+ ms [\\d.]+ ms "), 20000);
            // Sixteen adapter items come from the built-in list; each item shows as a header text
            // and a timing text.
            assertEquals(16, list.getAdapter().getCount());
            List<String> texts = Campus.texts(list);
            assertEquals(Arrays.asList("[和平] 和平校區Core Switch", "[和平] 電算中心"), Arrays.asList(texts.get(0), texts.get(2)));
            // Leaving the response screen before the trace screen starts keeps the two runs from
            // overlapping.
            test.onBackPressed();

            Activity trace = Campus.launch(new Intent(app, TraceRouteActivity.class));
            // With the server down, the external-IP lookup fails and the status stays at its
            // preparing text: no trace starts.
            await(() -> text(trace, R.id.textView_traceroute_sourceip).equals("無法取得您的外部IP"), 10000);
            assertEquals("準備測試中…", text(trace, R.id.textView_traceroute_status));
        } finally {
            // The restart sits in finally so that later tests find the shared server running even
            // when an assertion here fails.
            Campus.server().start();
        }
    }

    @Test
    public void aHostListReplacesTheStoredOneOnlyWhenItParsesWhole() throws Exception {
        Campus.start();
        DBDAO_TestUrl dao = new DBDAO_TestUrl(app);
        // Seeds one stored host so each served page shows whether the stored list was kept or
        // replaced.
        dao.openDataBase();
        dao.insertData(new TestInformation("127.0.0.9", "和平", "圖資處"));
        // Indented, as a server may send it: the whitespace after each field is no value.
        String list = "<list>\n  <dt>\n    <IP>127.0.0.2</IP>\n    <Area>燕巢</Area>\n    <Buildings>圖書館</Buildings>\n  </dt>\n"
                + "  <dt>\n    <IP>127.0.0.3</IP>\n    <Area>校外</Area>\n    <Buildings>Facebook</Buildings>\n  </dt>\n</list>\n";
        // An HTML error page, and a list cut off at its last Area tag (the first entry is whole,
        // the second is not), both leave the seeded row in place.
        for (String page : new String[]{"<html><body><h1>Not Found</h1></body></html>", list.substring(0, list.lastIndexOf("<Area>"))}) {
            assertEquals(List.of("127.0.0.9 [和平] 圖資處"), hostsAfterServing(page));
        }
        // Only the complete list replaces the seeded row, and its hosts keep the order they have
        // in the page.
        assertEquals(List.of("127.0.0.2 [燕巢] 圖書館", "127.0.0.3 [校外] Facebook"), hostsAfterServing(list));
    }

    @Test
    public void anExternalAddressThatIsNoIPv4OrAPageWithoutOneIsShown() throws Exception {
        Campus.start();
        // A page with no address, and a bare text line that holds an address but no page body,
        // both give the "no external IP" text.
        for (String page : new String[]{"<html><body>Service Unavailable</body></html>", "Current IP Address: 127.0.0.1"}) {
            HttpServer server = serve(page);
            try {
                Activity trace = Campus.launch(new Intent(app, TraceRouteActivity.class));
                await(() -> text(trace, R.id.textView_traceroute_sourceip).equals("無法取得您的外部IP"), 10000);
            } finally {
                restore(server);
            }
        }
        // An IPv6 address inside the page body is accepted and shown as sent, with the off-campus
        // label.
        HttpServer server = serve("<html><body>Current IP Address: 2001:db8::1</body></html>");
        try {
            Activity trace = Campus.launch(new Intent(app, TraceRouteActivity.class));
            await(() -> text(trace, R.id.textView_traceroute_status).equals("測試結果回傳成功！"), 30000);
            assertEquals("您的IP為 : 2001:db8::1(校外網路)", text(trace, R.id.textView_traceroute_sourceip));
        } finally {
            restore(server);
        }
    }

    @Test
    public void aTraceWhosePostFailsIsStoredWithTheDefaultTargets() throws Exception {
        Campus.startAs("T0001");
        Activity trace = Campus.launch(new Intent(app, TraceRouteActivity.class));
        // Waiting until the status shows a host under test means the server goes down mid-run, so
        // only the final post fails.
        await(() -> text(trace, R.id.textView_traceroute_status).startsWith("測試至"), 10000);
        Campus.server().stop();
        try {
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000);
        } finally {
            Campus.server().start();
        }
        assertFailed();
        List<TestResult> rows = testResults();
        // One failed trace stores one row, keyed by the signed-in stuid T0001.
        assertEquals(1, rows.size());
        assertEquals("T0001", rows.get(0).getStuid());
        String stored = rows.get(0).getResult();
        for (String host : new String[]{"127.0.0.2", "127.0.0.3", "127.0.0.4"}) {
            assertTrue(stored, stored.contains("traceroute to " + host + " , 1 " + host + " "));
            // Escaping the dots makes the regex match the literal address and not any character.
            assertTrue(stored, stored.matches(".*Ping to " + host.replace(".", "\\.") + " [\\d.]+ ms .*"));
        }
    }

    @Test
    public void aScannedResultIsDecodedAndPosted() throws Exception {
        String result = "A電腦測試結果：和平校區網路正常，燕巢校區回應緩慢，請檢查交換器 127.0.0.2。";
        Activity scanner = Campus.launch(checkCard(1));
        // Counted before scanning so that get(sent) is the report this scan posts.
        int sent = Campus.server().reports("webreport").size();
        scan(scanner, Activity.RESULT_OK, qrCode(result));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("將測試資料回傳至學校資料庫成功", Shadows.shadowOf(done).getMessage().toString());
        // The time field is dropped before comparing because its value changes on every run.
        assertEquals(Map.of("stuid", "411077001", "qrCodeResult", result), without(Campus.server().reports("webreport").get(sent), "time"));
        // The negative button closes the success dialog and finishes the scanner.
        done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void cancelledShortAndForeignCodesAreRefused() throws Exception {
        Activity scanner = Campus.launch(checkCard(1));
        int sent = Campus.server().reports("webreport").size();
        // A cancelled scan only shows a toast; nothing is decoded or posted.
        scan(scanner, Activity.RESULT_CANCELED, null);
        assertEquals("掃描取消", ShadowToast.getTextOfLatestToast());
        // Short, foreign, not Base64, not gzip.
        for (String code : new String[]{"ab", "https://127.0.0.1/x", "nknu://%%%", "nknu://AAAA"}) {
            // The reset makes each await below see this code's toast and not the previous one.
            ShadowToast.reset();
            scan(scanner, Activity.RESULT_OK, code);
            await(() -> "無效QRCode!".equals(ShadowToast.getTextOfLatestToast()), 10000);
        }
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // No code was accepted, so no dialog appeared and the server's report count is unchanged.
        assertEquals(sent, Campus.server().reports("webreport").size());
    }

    @Test
    public void anUnsentResultIsStoredDecodedAndResentWhenTheAppNextOpens() throws Exception {
        String result = "B電腦測試結果：離線時儲存，下次開啟再回傳。";
        Activity scanner = Campus.launch(checkCard(1));
        // With a null active network the post fails at once, so the decoded result is stored.
        online(false);
        scan(scanner, Activity.RESULT_OK, qrCode(result));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertFailed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(scanner.isFinishing());
        assertEquals(result, testResults().get(0).getResult());

        // Online with the server down, it is stored too. A re-send the server can't take keeps
        // the rows; an accepted one drops them.
        online(true);
        Campus.server().stop();
        try {
            // The reset makes the await below see this scan's dialog and not the earlier one.
            ShadowAlertDialog.reset();
            scan(Campus.launch(new Intent(app, QRCodeScanner.class)), Activity.RESULT_OK, qrCode(result));
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
            assertFailed();
            Campus.start();
            // The start's re-send runs while the server is still down and fails; waiting here
            // keeps it from finishing after the restart and sending the rows.
            awaitBackgroundTasks();
        } finally {
            Campus.server().start();
        }
        // Both failed scans are stored in order, so row 1 is the online-but-server-down scan.
        assertEquals(2, testResults().size());
        assertEquals(result, testResults().get(1).getResult());
        int sent = Campus.server().reports("webreport").size();
        Campus.start();
        // The table empties once the re-send succeeds; queryDataList then returns null, not an
        // empty list.
        await(() -> testResults() == null, 10000);
        for (int i = 0; i < 2; i++) {
            // Both stored rows are posted in stored order, each with the stuid that made it.
            assertEquals(Map.of("stuid", "411077001", "qrCodeResult", result), without(Campus.server().reports("webreport").get(sent + i), "time"));
        }
    }

    @Test
    public void theScanShowsSignalBarsAndTheScoreIsReported() throws Exception {
        connectWifi();
        Activity wifi = Campus.launch(checkCard(2));
        // Expected order: the axis label first, then for each access point its dBm value and then
        // its SSID.
        List<String> drawn = chartTexts(wifi.findViewById(R.id.barchart));
        assertEquals(Arrays.asList("訊號強度(dBm)", "-48", "Lorvetia-1", "-77", "Lorvetia-2"), drawn);
        int sent = Campus.server().reports("wifi").size();
        // ScoreRadio90 is sent as score "3"; the stored-report test below shows ScoreRadio60 as
        // "2" and ScoreRadio30 as "1".
        wifi.findViewById(R.id.ScoreRadio90).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertEquals("測試結果回傳成功！", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Map<String, String> report = Campus.server().reports("wifi").get(sent);
        // The timestamp has millisecond precision, for example 2000-01-01 12:00:00.000.
        assertTrue(report.get("timestamp"), report.get("timestamp").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
        // neighbor is the scan results as JSON objects joined by commas, in scan order, with no
        // surrounding brackets.
        assertEquals(Map.of("stuid", "411077001", "ssid", "Lorvetia-1", "MAC", "aa:bb:cc:00:00:01", "dbm", "-48", "score", "3",
                "neighbor", "{\"SSID\":\"Lorvetia-1\",\"MAC\":\"aa:bb:cc:00:00:01\",\"strength\":\"-48\"},"
                        + "{\"SSID\":\"Lorvetia-2\",\"MAC\":\"aa:bb:cc:00:00:02\",\"strength\":\"-77\"}"),
                without(report, "timestamp"));
    }

    @Test
    public void unsentWifiReportsAreStoredAndResentWhenTheAppNextOpens() throws Exception {
        WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Signs in as a separate user so the stored rows below can be told apart by stuid.
        Campus.startAs("411088002");
        // The start's re-send runs first, so it neither takes nor locks the rows made below.
        awaitBackgroundTasks();
        // A score given before the scan ends is stored without neighbours.
        Shadows.shadowOf(manager).setStartScanSucceeds(false);
        // The scan fails to start, so the score is given with no scan results and stored with an
        // empty neighbor.
        Campus.launch(new Intent(app, WifiSSIDSignalActivity.class)).findViewById(R.id.ScoreRadio60).performClick();
        ShadowLooper.idleMainLooper();
        assertFailed();
        // Off line and off Wi-Fi (access points in range, none joined: no MAC), it is stored too.
        Shadows.shadowOf(manager).setStartScanSucceeds(true);
        connectWifi();
        // An empty WifiInfo means no network is joined, so this report is stored with an empty
        // MAC.
        Shadows.shadowOf(manager).setConnectionInfo(ShadowWifiInfo.newInstance());
        online(false);
        ShadowAlertDialog.reset();
        Activity wifi = Campus.launch(new Intent(app, WifiSSIDSignalActivity.class));
        // Opening the screen offline shows the no-connection toast before any score is given.
        assertEquals("目前沒有網路連線，請檢查網路設定", ShadowToast.getTextOfLatestToast());
        wifi.findViewById(R.id.ScoreRadio30).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertFailed();
        // Online with the server down, it is stored too.
        online(true);
        Campus.server().stop();
        try {
            ShadowAlertDialog.reset();
            wifi.findViewById(R.id.ScoreRadio90).performClick();
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        } finally {
            Campus.server().start();
        }
        assertFailed();
        List<WifiReport> rows = wifiReports();
        // The scores "2", "1" and "3" are the clicks on 60, 30 and 90, in the order they were
        // made.
        assertEquals(Arrays.asList("2", "1", "3"), Arrays.asList(rows.get(0).getscore(), rows.get(1).getscore(), rows.get(2).getscore()));
        assertEquals(Arrays.asList("", ""), Arrays.asList(rows.get(0).getneighbor(), rows.get(1).getMAC()));

        int sent = Campus.server().reports("wifi").size();
        Campus.start();
        await(() -> wifiReports() == null, 10000);
        for (int i = 0; i < 3; i++) {
            Map<String, String> report = Campus.server().reports("wifi").get(sent + i);
            assertEquals("411088002", report.get("stuid"));
            // The re-sent report carries the stored timestamp, not the time of sending.
            assertEquals(rows.get(i).gettimestamp(), report.get("timestamp"));
            assertEquals(rows.get(i).getneighbor(), report.get("neighbor"));
            assertEquals(rows.get(i).getscore(), report.get("score"));
        }
    }

    @Test
    public void listingStoredRowsLeavesNoCursorOpen() throws Exception {
        // Synchronized because the penalty listener may report from the finalizer thread.
        List<String> leaks = Collections.synchronizedList(new ArrayList<>());
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        // detectLeakedSqlLiteObjects reports SQLite objects that are finalized without being
        // closed; the listener collects each report as a string.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, v -> leaks.add(String.valueOf(v))).build());
        try {
            DBDAO_TestUrl hosts = new DBDAO_TestUrl(app);
            hosts.openDataBase();
            // Listing the hosts both empty and with a row covers both of its query paths.
            hosts.queryDataList();
            hosts.insertData(new TestInformation("127.0.0.2", "和平", "圖資處"));
            hosts.queryDataList();
            testResults();
            wifiReports();
            // Up to 20 rounds of collection and finalization give unclosed cursors the chance to
            // be reported; the loop stops early at the first leak.
            for (int i = 0; i < 20 && leaks.isEmpty(); i++) {
                System.gc();
                System.runFinalization();
            }
        } finally {
            // Restores the earlier policy so later tests run without this detection.
            StrictMode.setVmPolicy(policy);
        }
        assertEquals(List.of(), leaks);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The network check menu as the app opens it for a signed-in user, then its card i, once the
     * start's re-send has run (so it neither takes nor locks the rows a test makes).
     */
    private Intent checkCard(int i) throws Exception {
        MainActivity start = Campus.startAs("411077001");
        // Waiting here lets the start's queued re-send finish first.
        awaitBackgroundTasks();
        return card(Campus.launch(Campus.tapTile(start, "4", "網路檢測")), i);
    }

    /**
     * Taps the row view at index i, which must already be laid out, and returns the intent the
     * menu started for it.
     */
    private static Intent card(Activity menu, int i) {
        ListView list = menu.findViewById(R.id.myList);
        list.performItemClick(list.getChildAt(i), i, i);
        return Shadows.shadowOf(menu).getNextStartedActivity();
    }

    /** Taps the scan button and hands back what the scanner returns. */
    private static void scan(Activity scanner, int resultCode, String contents) {
        scanner.findViewById(R.id.btn_scanner).performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(scanner).getNextStartedActivityForResult();
        // The scan button must start the ZXing scan action; the result, or a null intent when
        // contents is null, is then fed back for that request.
        assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
        Shadows.shadowOf(scanner).receiveResult(started.intent, resultCode,
                contents == null ? null : new Intent().putExtra("SCAN_RESULT", contents));
    }

    /** A PC's result code: nknu:// and the Base64 of the gzipped text. */
    private static String qrCode(String text) throws Exception {
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        // The stream is closed before toByteArray so the gzip trailer is written.
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return "nknu://" + Base64.getEncoder().encodeToString(gz.toByteArray());
    }

    /** Two access points in range, connected to the first. */
    private void connectWifi() {
        WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult[] results = {new ScanResult(), new ScanResult()};
        for (int i = 0; i < 2; i++) {
            results[i].SSID = "Lorvetia-" + (i + 1);
            results[i].BSSID = "aa:bb:cc:00:00:0" + (i + 1);
            // Levels -48 and -77 are what the chart and the report show for Lorvetia-1 and
            // Lorvetia-2.
            results[i].level = i == 0 ? -48 : -77;
        }
        Shadows.shadowOf(manager).setScanResults(Arrays.asList(results));
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setSSID("Lorvetia-1");
        Shadows.shadowOf(info).setBSSID("aa:bb:cc:00:00:01");
        Shadows.shadowOf(info).setRssi(-48);
        // The connection info matches the first scan result, so the report's ssid, MAC and dbm
        // come from Lorvetia-1.
        Shadows.shadowOf(manager).setConnectionInfo(info);
    }

    /** The stored hosts (and the cards' headers, which must match) after the list download got the page. */
    private List<String> hostsAfterServing(String page) throws Exception {
        HttpServer server = serve(page);
        try {
            Activity test = Campus.launch(new Intent(app, ResponseTimeTestActivity.class));
            ListView list = test.findViewById(R.id.myList);
            // Any card shown means the list download has finished, whether it replaced the stored
            // hosts or not.
            await(() -> list.getChildCount() > 0, 20000);
            test.onBackPressed();
            DBDAO_TestUrl dao = new DBDAO_TestUrl(app);
            dao.openDataBase();
            List<String> hosts = new ArrayList<>(), texts = Campus.texts(list);
            for (TestInformation row : dao.queryDataList()) {
                // Each card gives two texts, so the header of stored row k is at index 2k; for
                // example, row 1 is at index 2.
                assertEquals("[" + row.getArea() + "] " + row.getBuildings(), texts.get(2 * hosts.size()));
                hosts.add(row.getIP() + " [" + row.getArea() + "] " + row.getBuildings());
            }
            // One adapter item per stored host, so the screen shows exactly the stored list.
            assertEquals(hosts.size(), list.getAdapter().getCount());
            return hosts;
        } finally {
            restore(server);
        }
    }

    /** Stands in for the campus server on its port: every request gets the page. */
    private static HttpServer serve(String page) throws Exception {
        // The campus server has to release its port before this server binds to it.
        Campus.server().stop();
        // Binds the loopback address on the port given by the campus.port system property, so the
        // app reaches this server at its usual address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("campus.port")), 0);
        server.createContext("/", exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            // Sends the length up front, so each response is one fixed-size body of the page's
            // UTF-8 bytes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static void restore(HttpServer server) {
        // A zero delay frees the port at once so the campus server can bind it again.
        server.stop(0);
        Campus.server().start();
    }

    private void online(boolean connected) {
        // A connected Wi-Fi NetworkInfo; setting null as the active network makes the app see
        // itself as offline.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected ? wifi : null);
    }

    private static void assertFailed() {
        // Reads the most recent dialog, so callers reset ShadowAlertDialog when an earlier one
        // could be mistaken for it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("失敗", Shadows.shadowOf(dialog).getTitle().toString());
        assertEquals(FAILED, Shadows.shadowOf(dialog).getMessage().toString());
    }

    private List<TestResult> testResults() {
        DBDAO_TestResult dao = new DBDAO_TestResult(app);
        dao.openDataBase();
        return dao.queryDataList();
    }

    private List<WifiReport> wifiReports() {
        DBDAO_WifiReport dao = new DBDAO_WifiReport(app);
        dao.openDataBase();
        return dao.queryDataList();
    }

    private static Map<String, String> without(Map<String, String> record, String key) {
        // Works on a copy so the server's recorded report stays unchanged.
        Map<String, String> rest = new HashMap<>(record);
        rest.remove(key);
        return rest;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts the chart draws, in order. */
    private static List<String> chartTexts(android.view.View chart) {
        List<String> drawn = new ArrayList<>();
        // Drawing into a Canvas subclass records every string passed to drawText; the bitmap,
        // sized to the chart, only gives the canvas something to draw into.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
            // Both drawText overloads are recorded; the CharSequence one keeps only the start to
            // end range that is drawn.
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                drawn.add(text.subSequence(start, end).toString());
            }
        });
        return drawn;
    }

    /** Like Campus.waitFor, with room for the code's own pauses (one second per ping). */
    private static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" instead of hanging once the deadline passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling the main looper runs the callbacks the app posted, such as dialogs and view
            // updates, between polls.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more pass runs whatever the satisfied condition's last step posted.
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the AsyncTasks queued so far (the re-send among them) have run. */
    private static void awaitBackgroundTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so the latch opens only after every
        // task queued before it has run.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }
}
