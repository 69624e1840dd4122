package tw.edu.lorvetia;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tw.edu.lorvetia.CarCheck.CarCheckActivity;
import tw.edu.lorvetia.CarTime.BusActivity;
import tw.edu.lorvetia.CarTime.HPToYCActivity;
import tw.edu.lorvetia.CarTime.LineTimeActivity;
import tw.edu.lorvetia.CarTime.MapActivity;
import tw.edu.lorvetia.CarTime.StopTimeActivity;
import tw.edu.lorvetia.CarTime.YCToHPActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Bus menu, runs, run map, stop timetable, nearby search and the last-bus ticket check. */
@RunWith(RobolectricTestRunner.class)
public class BusTest {

    @Test
    public void busMenuOpensBothDirectionsEachStopAndTheNearbySearch() throws Exception {
        BusActivity bus = openBus();
        assertEquals("校車時刻", bus.getTitle().toString());
        assertEquals(Arrays.asList("和平→燕巢", "燕巢→和平", "和平校區", "高雄車站 (博愛路)", "楠梓", "燕巢校區", "附近地圖搜尋"),
                cards(bus.findViewById(R.id.myList)));
        assertEquals(HPToYCActivity.class.getName(), tap(bus, "和平→燕巢").getComponent().getClassName());
        assertEquals(YCToHPActivity.class.getName(), tap(bus, "燕巢→和平").getComponent().getClassName());
        Intent stop = tap(bus, "楠梓");
        assertEquals(StopTimeActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals("楠梓", stop.getStringExtra("stop_name"));
        Intent map = tap(bus, "附近地圖搜尋");
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("公車站", map.getStringExtra("Type"));
    }

    @Test
    public void runListsShowOneCardPerRunAndOpenItsMap() throws Exception {
        BusActivity bus = openBus();
        HPToYCActivity toYC = Campus.launch(tap(bus, "和平→燕巢"));
        assertEquals("和平往燕巢", toYC.getTitle().toString());
        List<String> runs = cards(waitForCards(toYC));
        assertEquals(3, runs.size());
        assertEquals("07:30|班次：1\n發車地點：和平\n備註：經高雄車站\n", runs.get(0));
        Intent line = tap(toYC, "12:10");
        assertEquals(LineTimeActivity.class.getName(), line.getComponent().getClassName());
        assertEquals("和平", line.getStringExtra("startStop"));
        assertEquals("12:10", line.getStringExtra("start_time"));

        YCToHPActivity toHP = Campus.launch(tap(bus, "燕巢→和平"));
        assertEquals("燕巢往和平", toHP.getTitle().toString());
        assertEquals(Arrays.asList("08:40", "13:30", "17:10"), headers(waitForCards(toHP)));
        line = tap(toHP, "17:10");
        assertEquals("燕巢", line.getStringExtra("startStop"));
        assertEquals("17:10", line.getStringExtra("start_time"));
    }

    @Test
    public void runListOfflineStaysEmpty() throws Exception {
        BusActivity bus = openBus();
        Intent intent = tap(bus, "和平→燕巢");
        ((NKNUApplication) RuntimeEnvironment.getApplication()).setBusHPToYC("http://127.0.0.1:" + Campus.closedPort() + "/bus_nosql/toYCXML");
        HPToYCActivity toYC = Campus.launch(intent);
        ListView list = toYC.findViewById(R.id.myList);
        Campus.waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
    }

    /** No Play services here: the map callback is followed through the code. */
    @Test
    public void runMapLoadsTheStopsOfTheTappedRun() throws Exception {
        YCToHPActivity toHP = Campus.launch(tap(openBus(), "燕巢→和平"));
        waitForCards(toHP);
        LineTimeActivity line = Campus.launch(tap(toHP, "13:30"));
        assertTrue(line.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
        // onMapReady starts LineTimeTask; its onPostExecute puts these stops on the map as markers and a polyline.
        List<String> stops = new ArrayList<>();
        for (Map<String, String> s : stops(line)) {
            stops.add(s.get("locations") + " " + s.get("stop_time") + " " + s.get("note")
                    + " " + Double.parseDouble(s.get("lat")) + "," + Double.parseDouble(s.get("lng")));
        }
        assertEquals(Arrays.asList("燕巢校區 13:30 行政大樓前 22.7887,120.406", "楠梓 13:50 楠梓火車站前 22.727,120.326",
                "和平校區 14:20 正門 22.6257,120.3204"), stops);

        // Offline the task finds no stop instead of throwing.
        ((NKNUApplication) line.getApplication()).setBusLineTime("http://127.0.0.1:" + Campus.closedPort() + "/bus_nosql/lineTimeXML");
        assertTrue(stops(Campus.launch(new Intent(line.getIntent()))).isEmpty());
    }

    @Test
    public void stopTimetableShowsEachDepartureWithItsDirection() throws Exception {
        StopTimeActivity stop = Campus.launch(tap(openBus(), "高雄車站 (博愛路)"));
        assertEquals("高雄車站 (博愛路)", stop.getTitle().toString());
        assertEquals(Arrays.asList("07:45|方向：往燕巢\n備註：博愛路口\n", "17:45|方向：往和平\n備註：博愛路口\n"),
                cards(waitForCards(stop)));
    }

    /** Indented XML, as many servers send it: the whitespace between elements is no field's value. */
    @Test
    public void busScreensReadIndentedXml() throws Exception {
        HttpServer indenting = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        indenting.createContext("/", exchange -> {
            byte[] body;
            try (InputStream in = new URL("http://127.0.0.1:" + Campus.server().getPort() + exchange.getRequestURI().getRawPath()).openStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("><", ">\n  <").getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        indenting.start();
        try {
            String host = "http://127.0.0.1:" + indenting.getAddress().getPort() + "/bus_nosql/";
            NKNUApplication app = (NKNUApplication) RuntimeEnvironment.getApplication();
            app.setBusStops(host + "stopsXML");
            app.setBusHPToYC(host + "toYCXML");
            app.setBusYCToHP(host + "toHPXML");
            app.setBusStopTime(host + "stopsXML");
            app.setBusLineTime(host + "lineTimeXML");
            BusActivity bus = openBus();
            assertEquals(Arrays.asList("和平→燕巢", "燕巢→和平", "和平校區", "高雄車站 (博愛路)", "楠梓", "燕巢校區", "附近地圖搜尋"),
                    cards(bus.findViewById(R.id.myList)));
            assertEquals("07:30|班次：1\n發車地點：和平\n備註：經高雄車站\n",
                    cards(waitForCards(Campus.launch(tap(bus, "和平→燕巢")))).get(0));
            YCToHPActivity toHP = Campus.launch(tap(bus, "燕巢→和平"));
            assertEquals(Arrays.asList("08:40", "13:30", "17:10"), headers(waitForCards(toHP)));
            Intent line = tap(toHP, "13:30");
            assertEquals("燕巢", line.getStringExtra("startStop"));
            assertEquals("22.7887", stops(Campus.launch(line)).get(0).get("lat"));
            assertEquals(Arrays.asList("07:45|方向：往燕巢\n備註：博愛路口\n", "17:45|方向：往和平\n備註：博愛路口\n"),
                    cards(waitForCards(Campus.launch(tap(bus, "高雄車站 (博愛路)")))));
        } finally {
            indenting.stop(0);
        }
    }

    @Test
    public void nearbySearchCentresOnTheLastKnownLocation() throws Exception {
        Intent intent = tap(openBus(), "附近地圖搜尋");
        ShadowLocationManager gps = Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 22.73, 120.33));
        assertEquals("https://www.google.com.tw/maps/search/公車站/@22.73,120.33,18z", searchUrl(intent));
    }

    @Test
    public void nearbySearchFallsBackToTheBestProviderThenToTheCampus() throws Exception {
        Intent intent = tap(openBus(), "附近地圖搜尋");
        ShadowLocationManager lm = Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals("https://www.google.com.tw/maps/search/公車站/@22.6242578,120.3215067,18z", searchUrl(intent));
        assertEquals("無法定位座標", ShadowToast.getTextOfLatestToast());

        lm.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location(LocationManager.PASSIVE_PROVIDER, 22.79, 120.41));
        assertEquals("https://www.google.com.tw/maps/search/公車站/@22.79,120.41,18z", searchUrl(intent));
    }

    @Test
    public void lastBusTicketBoardsOnceWithANotification() throws Exception {
        MainActivity main = Campus.startAs("T0001");
        CarCheckActivity check = Campus.launch(Campus.tapTile(main, "5", "末班車查核"));
        assertEquals(Arrays.asList("末班車搭乘|請將鏡頭對準QRCode\n"), cards(check.findViewById(R.id.CarCheck_myList)));

        scan(check, "nknu://LB+0003/x=");
        assertEquals("末班車搭乘|請將鏡頭對準QRCode\n\n請上車", cards(check.findViewById(R.id.CarCheck_myList)).get(0));
        NotificationManager nm = (NotificationManager) check.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(R.drawable.ic_directions_bus_black_48dp, Shadows.shadowOf(nm).getNotification(1).getSmallIcon().getResId());
        boolean stored = false;
        for (Map<String, String> r : Campus.server().reports("boarding")) {
            stored |= r.get("code").equals("LB+0003/x=") && r.get("by").equals("T0001");
        }
        assertTrue(stored);

        // The same ticket again is refused in the 車票查核 dialog; the card loses 請上車, no new notification.
        scan(check, "nknu://LB+0003/x=");
        assertEquals(Arrays.asList("車票查核", "此車票已使用", "確定"), dialogTexts());
        assertEquals("末班車搭乘|請將鏡頭對準QRCode\n\n", cards(check.findViewById(R.id.CarCheck_myList)).get(0));
        assertEquals(0, Shadows.shadowOf(nm).size());
    }

    @Test
    public void lastBusCheckRejectsBadCodesCancelledScansAndFailedRequests() throws Exception {
        MainActivity main = Campus.startAs("411077001");
        CarCheckActivity check = Campus.launch(Campus.tapTile(main, "5", "末班車查核"));
        scan(check, null);
        assertEquals("掃描取消", ShadowToast.getTextOfLatestToast());
        scan(check, "LB0001");
        assertEquals("無效車票!", ShadowToast.getTextOfLatestToast());
        scan(check, "ab");
        assertEquals("無效車票!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        scan(check, "nknu://NO-SUCH");
        assertEquals(Arrays.asList("車票查核", "查無此車票", "確定"), dialogTexts());

        // A request that fails after an accepted one does not show 請上車 again.
        scan(check, "nknu://LB0001");
        assertTrue(cards(check.findViewById(R.id.CarCheck_myList)).get(0).endsWith("請上車"));
        String sso = System.getProperty("lorvetia.ssoHost");
        System.setProperty("lorvetia.ssoHost", "http://127.0.0.1:" + Campus.closedPort() + "/");
        try {
            scan(check, "nknu://LB0002");
            assertEquals(Arrays.asList("車票查核", "", "確定"), dialogTexts());
        } finally {
            System.setProperty("lorvetia.ssoHost", sso);
        }
        assertFalse(cards(check.findViewById(R.id.CarCheck_myList)).get(0).contains("請上車"));
        assertEquals(0, Shadows.shadowOf((NotificationManager) check.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    // ---------------------------------------------------------------- helpers

    private static BusActivity openBus() throws Exception {
        BusActivity bus = Campus.launch(Campus.tapTile(Campus.startAs("411077001"), "5", "校車時刻"));
        ListView list = bus.findViewById(R.id.myList);
        Campus.waitFor(() -> list.getAdapter().getCount() > 3);
        return bus;
    }

    private static ListView waitForCards(Activity activity) {
        ListView list = activity.findViewById(R.id.myList);
        Campus.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Each card's texts (header, then title) joined by "|". */
    private static List<String> cards(ListView list) {
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            cards.add(String.join("|", rowTexts(list.getAdapter().getView(i, null, list))));
        }
        return cards;
    }

    private static List<String> headers(ListView list) {
        List<String> headers = new ArrayList<>();
        for (String card : cards(list)) headers.add(card.split("\\|")[0]);
        return headers;
    }

    private static List<String> rowTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(rowTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Taps the first card whose texts start with the text and returns the intent it started. */
    private static Intent tap(Activity activity, String text) {
        ListView list = activity.findViewById(R.id.myList);
        List<String> cards = cards(list);
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).startsWith(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return Shadows.shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no card " + text + " in " + cards);
    }

    /** Presses the scan button and hands back what the scanner read (null: the user backed out). */
    private static void scan(CarCheckActivity check, String code) {
        ShadowAlertDialog.reset();
        NotificationManager nm = (NotificationManager) check.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        check.findViewById(R.id.btn_scanner).performClick();
        ShadowActivity.IntentForResult scanner = Shadows.shadowOf(check).getNextStartedActivityForResult();
        if (code == null) {
            Shadows.shadowOf(check).receiveResult(scanner.intent, Activity.RESULT_CANCELED, new Intent());
        } else {
            Shadows.shadowOf(check).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
            if (code.contains("nknu://")) {
                Campus.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || Shadows.shadowOf(nm).size() > 0);
            }
        }
    }

    private static List<String> dialogTexts() {
        return Campus.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    }

    private static String searchUrl(Intent intent) throws Exception {
        MapActivity map = Campus.launch(intent);
        return Shadows.shadowOf((WebView) map.findViewById(R.id.mapWebView)).getLastLoadedUrl();
    }

    private static Location location(String provider, double lat, double lng) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /** Runs the fetch onMapReady starts (LineTimeTask) up to the map and returns the stops it parsed. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> stops(LineTimeActivity line) throws Exception {
        Method fetch = LineTimeActivity.LineTimeTask.class.getDeclaredMethod("doInBackground", Void[].class);
        fetch.setAccessible(true);
        fetch.invoke(line.new LineTimeTask(), (Object) new Void[0]);
        Field stops = LineTimeActivity.class.getDeclaredField("stopsArrayList");
        stops.setAccessible(true);
        return (List<Map<String, String>>) stops.get(line);
    }
}
