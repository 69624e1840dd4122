/*
 * Drives the emergency-report feature under Robolectric the way a user would: open the menu from
 * its home tile, acknowledge the warning, tap a report kind, then check what the test server
 * stored and which screen opened next. The helpers chain together, with openMenu feeding
 * openReport, tapKind and raise. Location fixes come from the shadowed LocationManager. A WebView
 * shadow replaces postUrl so the chat screen's form post is captured rather than loaded, and its
 * static list is emptied before each test. Reports are read back per stuid, and each test signs in
 * with its own stuid.
 */
package tw.edu.lorvetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.edu.lorvetia.SOS.HistorySOSActivity;
import tw.edu.lorvetia.SOS.LongTouchSOSActivity;
import tw.edu.lorvetia.SOS.SOSActivity;
import tw.edu.lorvetia.SOS.SOSChatActivity;
import tw.edu.lorvetia.SOS.SOSTelActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SOS: menu, raising a report, its chat, the history and the phone list, from the 緊急通報 tile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SOSTest.PostRecorder.class)
public class SOSTest {

    /** WebViews load nothing here: this keeps what postUrl hands them. */
    @Implements(WebView.class)
    public static class PostRecorder extends ShadowWebView {
        /**
         * Static, so it outlives each shadow instance and persists across tests until clearPosts
         * empties it; each entry is {url, body}.
         */
        static final List<String[]> POSTS = new ArrayList<>();

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // The body bytes are decoded as UTF-8 so the test can later split the form text.
            POSTS.add(new String[]{url, new String(postData, StandardCharsets.UTF_8)});
        }
    }

    @Before
    public void clearPosts() {
        // Without this, a post left by an earlier test would be read as POSTS.get(0) in the chat
        // test.
        PostRecorder.POSTS.clear();
    }

    /** The SOS menu as the 緊急通報 tile opens it. */
    private static Activity openMenu(String stuid) throws Exception {
        // Signs in as stuid, taps the 緊急通報 tile and checks that its intent targets SOSActivity
        // before launching it.
        Intent tile = Campus.tapTile(Campus.startAs(stuid), "4", "緊急通報");
        assertEquals(SOSActivity.class.getName(), tile.getComponent().getClassName());
        return Campus.launch(tile);
    }

    /** The report grid from the menu, its warning acknowledged. */
    private static Activity openReport(Activity menu) throws Exception {
        Activity report = Campus.launch(Campus.tapCard(menu, "發起通報"));
        // The report screen opens with a warning dialog; pressing its positive button and idling
        // the main looper lets the dismissal run before any kind is tapped.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("注意", shadowOf(warning).getTitle().toString());
        assertTrue(shadowOf(warning).getMessage().toString().contains("若無緊急事故請勿任意點選"));
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return report;
    }

    private static void tapKind(Activity report, int kind) {
        GridView grid = report.findViewById(R.id.button_gridview);
        // The kind index serves as the child view, the position and the id of the click, so kind 3
        // clicks the fourth grid cell.
        grid.performItemClick(grid.getChildAt(kind), kind, kind);
        ShadowLooper.idleMainLooper();
    }

    private static ShadowLocationManager location() {
        // Shadow of the app's LocationManager, used to set last known fixes, switch providers and
        // push new locations.
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(String provider, double lat, double lon) {
        Location fix = new Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        return fix;
    }

    /** The reports the server stored for the user. */
    private static List<Map<String, String>> stored(String stuid) {
        List<Map<String, String>> mine = new ArrayList<>();
        // Keeps only this user's entries from the server's sos list, so counts and get(0) reflect
        // the current test alone.
        for (Map<String, String> r : Campus.server().reports("sos")) {
            if (r.get("stuid").equals(stuid)) mine.add(r);
        }
        return mine;
    }

    /** Raises a report of a kind without sub-options from the menu; returns the chat intent. */
    private static Intent raise(Activity menu, int kind) throws Exception {
        Activity report = openReport(menu);
        tapKind(report, kind);
        // The report screen finishes once a report has been accepted, so waiting for isFinishing
        // makes the next-activity read happen after the post.
        Campus.waitFor(report::isFinishing);
        // Only meaningful for kinds that send without an options dialog; the returned intent is
        // the chat screen that the report started.
        return shadowOf(report).getNextStartedActivity();
    }

    @Test
    public void menuCardsOpenReportHistoryAndPhoneList() throws Exception {
        Activity menu = openMenu("411077001");
        assertTrue(Campus.texts(menu).containsAll(List.of("發起通報", "歷史通報", "通訊錄")));
        assertEquals(LongTouchSOSActivity.class.getName(), Campus.tapCard(menu, "發起通報").getComponent().getClassName());
        assertEquals(HistorySOSActivity.class.getName(), Campus.tapCard(menu, "歷史通報").getComponent().getClassName());
        assertEquals(SOSTelActivity.class.getName(), Campus.tapCard(menu, "通訊錄").getComponent().getClassName());
    }

    @Test
    public void reportAsksSubOptionsAndPostsThemWithTheGpsFix() throws Exception {
        Activity menu = openMenu("SOS00001");
        // The GPS fix is set before the report screen opens; lat 22.63 and lon 120.30 come back as
        // the strings "22.63" and "120.3".
        location().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 22.63, 120.30));
        Activity report = openReport(menu);
        GridView grid = report.findViewById(R.id.button_gridview);
        // There are 18 kinds: index 3 is 運動傷害 and the last, 17, is 其他.
        assertEquals(18, grid.getAdapter().getCount());
        assertEquals("運動傷害", ((Map<?, ?>) grid.getAdapter().getItem(3)).get("text"));
        assertEquals("其他", ((Map<?, ?>) grid.getAdapter().getItem(17)).get("text"));

        tapKind(report, 0); // 交通事故 asks its options; cancelled, nothing is sent
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("選項", shadowOf(options).getTitle().toString());
        // The neutral button cancels the options; the screen must stay open, and the single stored
        // report below shows nothing was sent here.
        options.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(report.isFinishing());

        tapKind(report, 3); // 運動傷害
        options = ShadowAlertDialog.getLatestAlertDialog();
        // 運動傷害 offers six checkable options; items 1 and 4 are picked before confirming.
        assertEquals(6, options.getListView().getCount());
        shadowOf(options).clickOnItem(1); // 骨折
        shadowOf(options).clickOnItem(4); // 需輪椅
        options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Campus.waitFor(report::isFinishing);

        assertEquals(1, stored("SOS00001").size());
        Map<String, String> sent = stored("SOS00001").get(0);
        assertEquals("3", sent.get("kind"));
        // Each picked option is followed by ", ", so two picks give "骨折, 需輪椅, " with a trailing
        // separator.
        assertEquals("骨折, 需輪椅, ", sent.get("suboption"));
        assertEquals("22.63", sent.get("lat"));
        assertEquals("120.3", sent.get("lon"));
        Intent chat = shadowOf(report).getNextStartedActivity();
        assertEquals(SOSChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens on the report the server stored, with its id passed as the gid extra.
        assertEquals(sent.get("id"), chat.getStringExtra("gid"));
    }

    @Test
    public void withGpsOffTheNetworkFixIsSent_andAFailedPostOpensNoChat() throws Exception {
        Activity menu = openMenu("SOS00002");
        // With GPS disabled and only the network provider on, the report must carry the network
        // fix 22.70, 120.40, which is sent as "22.7" and "120.4".
        location().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        location().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 22.70, 120.40));
        // Kind 1 sends without sub-options, so suboption is stored empty.
        assertEquals(SOSChatActivity.class.getName(), raise(menu, 1).getComponent().getClassName());
        Map<String, String> sent = stored("SOS00002").get(0);
        assertEquals("1", sent.get("kind"));
        assertEquals("", sent.get("suboption"));
        assertEquals("22.7", sent.get("lat"));
        assertEquals("120.4", sent.get("lon"));

        Activity report = openReport(menu);
        // The server is stopped so the post fails; finally restarts it even if the wait times out,
        // so later steps and tests can reach it.
        Campus.server().stop();
        try {
            tapKind(report, 5);
            Campus.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            Campus.server().start();
        }
        assertEquals("通報失敗，請再試一次", ShadowToast.getTextOfLatestToast());
        // A failed post leaves the report screen open, starts no chat and adds nothing beyond the
        // first stored report.
        assertFalse(report.isFinishing());
        assertNull(shadowOf(report).getNextStartedActivity());
        assertEquals(1, stored("SOS00002").size());
    }

    @Test
    public void aReportAfterLeavingAndComingBackCarriesTheNewFix() throws Exception {
        Activity menu = openMenu("SOS00006");
        location().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 22.63, 120.30));
        // Built with a controller rather than launched, so the test can drive the lifecycle by
        // hand.
        ActivityController<LongTouchSOSActivity> report = Robolectric.buildActivity(LongTouchSOSActivity.class,
                Campus.tapCard(menu, "發起通報")).setup();
        // Acknowledges the warning dialog that setup showed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A full leave-and-return cycle; the GPS fix simulated afterwards, not the first one, must
        // be what the report sends.
        report.pause().stop().restart().start().resume();
        location().simulateLocation(fix(LocationManager.GPS_PROVIDER, 22.65, 120.35));
        ShadowLooper.idleMainLooper();
        tapKind(report.get(), 17);
        Campus.waitFor(report.get()::isFinishing);
        assertEquals("22.65", stored("SOS00006").get(0).get("lat"));
        assertEquals("120.35", stored("SOS00006").get(0).get("lon"));
    }

    @Test
    public void chatShowsTheNumberAndPostsGidAndStuidToTheWebView() throws Exception {
        Activity menu = openMenu("SOS00003");
        // Kind 17 (其他) sends without options, so raise returns the chat intent.
        Intent intent = raise(menu, 17);
        String gid = stored("SOS00003").get(0).get("id");
        ActivityController<SOSChatActivity> chat = Robolectric.buildActivity(SOSChatActivity.class, intent).setup();
        assertEquals("通報對話，通報編號：" + gid, chat.get().getTitle().toString());
        // The application records which report's chat is showing; pausing the chat resets it to an
        // empty string.
        NKNUApplication app = (NKNUApplication) chat.get().getApplication();
        assertEquals(gid, app.getCurrentSOS());

        // The chat's WebView posts a form to the app's SOS chat link, and PostRecorder catches it.
        Campus.waitFor(() -> !PostRecorder.POSTS.isEmpty());
        assertEquals(app.getSosChatLink(), PostRecorder.POSTS.get(0)[0]);
        Map<String, String> form = new HashMap<>();
        // Decodes the urlencoded body: pairs are split on &, each pair on its first = only, and
        // values are URL-decoded.
        for (String pair : PostRecorder.POSTS.get(0)[1].split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        assertEquals(gid, form.get("gid"));
        // stuid is sent encrypted; decrypting it with the app's own Dencrypt gives fourteen digits
        // followed by the stuid.
        String stuid = app.Dencrypt(form.get("stuid"));
        assertTrue(stuid, stuid.matches("\\d{14}SOS00003"));

        chat.pause();
        assertEquals("", app.getCurrentSOS());
    }

    @Test
    public void historyListsTheUsersReportsAndOpensTheirChat() throws Exception {
        Activity menu = openMenu("SOS00004");
        // Kind 12 shows on the history card as 霸凌.
        raise(menu, 12);
        String gid = stored("SOS00004").get(0).get("id");
        Activity history = Campus.launch(Campus.tapCard(menu, "歷史通報"));
        Campus.waitFor(() -> Campus.card(history, "通報編號：" + gid) != null);
        List<String> texts = Campus.texts(Campus.card(history, "通報編號：" + gid));
        assertEquals("霸凌", texts.get(0));
        // The second text holds the report id and a yyyy-MM-dd HH:mm:ss time on separate lines.
        assertTrue(texts.get(1), texts.get(1).matches("通報編號：" + gid + "\n通報時間：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Only the one report this user raised is listed.
        assertEquals(1, ((ListView) history.findViewById(R.id.myList)).getCount());

        Intent chat = Campus.tapCard(history, "通報編號：" + gid);
        assertEquals(SOSChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(gid, chat.getStringExtra("gid"));
    }

    @Test
    public void historyWithNoReportsShowsItsCard() throws Exception {
        Activity history = Campus.launch(Campus.tapCard(openMenu("SOS00005"), "歷史通報"));
        Campus.waitFor(() -> Campus.card(history, "通報編號：無") != null);
        // With no reports, the list shows a single placeholder card whose fields read 無.
        assertEquals(List.of("無", "通報編號：無\n通報時間：無"), Campus.texts(Campus.card(history, "通報編號：無")));
    }

    @Test
    public void phoneListDialsTheWholeNumber() throws Exception {
        Activity tel = Campus.launch(Campus.tapCard(openMenu("411077001"), "通訊錄"));
        assertEquals(26, ((ListView) tel.findViewById(R.id.myList)).getCount());
        Intent dial = Campus.tapCard(tel, "和平教官值勤室：07-1234567#1537");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The list holds 26 numbers; dialing drops the dash but keeps the # extension, so
        // 07-1234567#1537 becomes 071234567#1537.
        assertEquals("071234567#1537", dial.getData().getSchemeSpecificPart());
        // Entries shown by name alone still dial their number.
        assertEquals("073306180", Campus.tapCard(tel, "救國團張老師").getData().getSchemeSpecificPart());
    }
}
