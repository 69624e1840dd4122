/*
 * Robolectric tests for the news list, article content with attachments, the like button and
 * count, the two calendar pages, the live page and the e-book login post. PostRecordingWebView
 * replaces WebView.postUrl and keeps the posted URL and body in static fields; openEbook resets
 * them, waits for a post and decodes the body as form data. Card rows are built straight from the
 * adapter, so rows below the fold can be read and tapped. Waits advance the main looper clock so
 * the like controls' slide animations finish. Unreachable servers are simulated by pointing the
 * app's hosts at Campus.closedPort().
 */
package tw.edu.lorvetia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import tw.edu.lorvetia.Calendar.DayCalendarActivity;
import tw.edu.lorvetia.Calendar.NightCalendarActivity;
import tw.edu.lorvetia.News.NewsContentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** News list, article and likes; calendars, live page and e-books. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewsTest.PostRecordingWebView.class)
public class NewsTest {
    /**
     * Full title of card 4, whose link ends in unid=105; the list shows it cut to its first 20
     * characters.
     */
    private static final String TITLE_105 = "115學年度新生入學輔導暨校園生活適應講座線上報名開始";

    /** WebView.postUrl loads nothing under Robolectric; this keeps what the page would have been sent. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Static so a test can read them after the activity posts; openEbook sets url to null
         * first so a stale post isn't taken for a new one.
         */
        static String url, body;

        @Implementation
        protected void postUrl(String postUrl, byte[] postData) {
            url = postUrl;
            // The posted bytes are read as UTF-8 text so openEbook can split and URL-decode them.
            body = new String(postData, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void newsListShowsEachFeedItemAsACard() throws Exception {
        ListView list = openNews("411077001").findViewById(R.id.myList);
        // Five feed items give five cards.
        assertEquals(5, list.getAdapter().getCount());
        // The channel's own description (最新消息) is no card text.
        assertEquals(Arrays.asList("114學年度第1學期選課公告", "選課時間為8月25日至9月5日，請同學於期限內完成選課。......(More)"),
                row(list, 0));
        assertEquals(Arrays.asList("115學年度新生入學輔導暨校園生活適應講", "新生入學輔導講座將於9月10日上午九點在和平校區大禮堂舉行，"
                + "內容包括選課說明、校園安全、圖書館利用與學生社團介紹，講座結束後並有校園導覽，歡......(More)"), row(list, 4));
        // The progress view is gone once the cards are drawn.
        assertEquals(View.GONE, ((Activity) list.getContext()).findViewById(R.id.news_load_progress).getVisibility());
    }

    @Test
    public void cardOpensTheCleanedArticleWithItsAttachments() throws Exception {
        Intent card = tapCard(openNews("411077001"), 4);
        String page = app().getNewsHost() + "nknu_News/Content.aspx?unid=105";
        // The link extra joins the title and the article URL with "<split>"; the content screen
        // uses both parts.
        assertEquals(TITLE_105 + "<split>" + page, card.getStringExtra("link"));

        NewsContentActivity content = Campus.launch(card);
        WebView web = content.findViewById(R.id.webView);
        // The article HTML is loaded asynchronously, so the test waits until some data has been
        // loaded.
        Campus.waitFor(() -> Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals(TITLE_105, content.getTitle().toString());
        String html = Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("報名請於9月5日前填寫報名表"));
        assertTrue(html.contains("<br><br>附件:<br>"));
        // Attachment links are rebuilt as absolute URLs on the news host, with the file name as
        // the link text.
        assertTrue(html.contains("<a href=\"" + app().getNewsHost() + "nknu_News/Files/apply_form.docx\">報名表.docx</a>"));
        // Script tags and onclick handlers are removed before loading.
        assertFalse(html.contains("<script") || html.contains("onclick"));

        // A page without the content and attachment parts still loads, with both parts empty.
        card.putExtra("link", TITLE_105 + "<split>" + app().getHttpHost() + "sos/get_client_ip.php?unid=105");
        WebView bare = Campus.launch(card).findViewById(R.id.webView);
        Campus.waitFor(() -> Shadows.shadowOf(bare).getLastLoadDataWithBaseURL() != null);
        assertEquals("<br><br>附件:<br>", Shadows.shadowOf(bare).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void likeShowsCountPlusOneAndCountsOncePerUser() throws Exception {
        Intent card = tapCard(openNews("411077001"), 2);
        NewsContentActivity content = Campus.launch(card);
        View like = content.findViewById(R.id.likeButton);
        // The button appears only after the like check has answered.
        waitFor(() -> like.getVisibility() == View.VISIBLE);
        assertEquals("0", text(content, R.id.likeCount));
        assertTrue(countOnScreen(content));

        like.performClick();
        assertEquals("1", text(content, R.id.likeCount));
        // After a like the count slides down by at least the button's height yet stays on screen.
        waitFor(() -> content.findViewById(R.id.likeCount).getTranslationY() >= like.getHeight());
        assertTrue(countOnScreen(content));
        // The server receives the like keyed by the article's unid 103 and the user's stuid.
        Campus.waitFor(() -> Campus.server().reports("like").stream()
                .anyMatch(r -> r.get("link").equals("103") && r.get("stuid").equals("411077001")));

        // Opened again: the server's count agrees and the user cannot like twice.
        NewsContentActivity again = Campus.launch(card);
        waitFor(() -> text(again, R.id.likeCount).equals("1") && slidAway(again));
        // One more second of looper time lets any remaining slide finish before the position
        // check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(countOnScreen(again));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.likeButton).getVisibility());
    }

    @Test
    public void likeButtonStaysHiddenOnceSignedOut() throws Exception {
        MainActivity main = Campus.startAs("411077001");
        Activity news = openNews(main);
        // Signing out after the list has loaded; the article opened next must still hide the like
        // button.
        Shadows.shadowOf(main).clickMenuItem(R.id.action_logout);

        NewsContentActivity content = Campus.launch(tapCard(news, 1));
        waitFor(() -> slidAway(content));
        assertEquals(View.INVISIBLE, content.findViewById(R.id.likeButton).getVisibility());
    }

    @Test
    public void unreachableFeedOfflineShowsNoCardsAndSaysSo() throws Exception {
        Intent tile = Campus.tapTile(Campus.startAs("411077001"), "1", "最新消息");
        // No active network triggers the offline toast, and the closed-port news host makes the
        // fetch fail too.
        Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // setProperty returns the earlier value, which finally puts back so later tests use the
        // normal news host.
        String newsHost = System.setProperty("lorvetia.newsHost", "http://127.0.0.1:" + Campus.closedPort() + "/");
        try {
            Activity news = Campus.launch(tile);
            Campus.waitFor(() -> "目前沒有網路連線，請檢查網路設定".equals(ShadowToast.getTextOfLatestToast()));
            Campus.waitFor(() -> news.findViewById(R.id.news_load_progress).getVisibility() == View.GONE);
            assertEquals(0, ((ListView) news.findViewById(R.id.myList)).getAdapter().getCount());
        } finally {
            System.setProperty("lorvetia.newsHost", newsHost);
        }
    }

    @Test
    public void articleWithItsServersGoneShowsTitleOnlyAndNoLikeButton() throws Exception {
        Intent card = tapCard(openNews("411077001"), 0);
        String gone = "http://127.0.0.1:" + Campus.closedPort() + "/";
        // Both the article link and the like endpoints point at a closed port, so every request
        // this screen makes fails.
        card.putExtra("link", card.getStringExtra("link").replace(app().getNewsHost(), gone));
        app().setNewsCheckLike(gone + "NEWS/check_likedV2.php");
        app().setNewsLikeCount(gone + "NEWS/get_like_count.php");

        NewsContentActivity content = Campus.launch(card);
        // Nothing visible changes when the requests fail, so the test sleeps and then runs one
        // looper pass instead of waiting on a condition.
        Thread.sleep(1000);
        waitFor(() -> true);
        assertEquals("114學年度第1學期選課公告", content.getTitle().toString());
        // No HTML was ever loaded; only the title from the link extra is shown.
        assertNull(Shadows.shadowOf((WebView) content.findViewById(R.id.webView)).getLastLoadDataWithBaseURL());
        assertEquals("0", text(content, R.id.likeCount));
        assertEquals(View.INVISIBLE, content.findViewById(R.id.likeButton).getVisibility());
    }

    @Test
    public void calendarCardsOpenTheTwoCalendarPages() throws Exception {
        Activity calendars = Campus.launch(Campus.tapTile(Campus.startAs("411077001"), "1", "行事曆"));
        ListView list = calendars.findViewById(R.id.myList);
        assertEquals(Arrays.asList("教務處行事曆"), row(list, 0));
        assertEquals(Arrays.asList("進修學院行事曆"), row(list, 1));

        Intent day = tapCard(calendars, 0);
        assertEquals(DayCalendarActivity.class.getName(), day.getComponent().getClassName());
        // Each calendar page loads a Google Calendar embed URL, served from different Google
        // hosts.
        assertTrue(loadedUrl(Campus.launch(day)).startsWith("https://calendar.google.com/calendar/embed?src="));
        Intent night = tapCard(calendars, 1);
        assertEquals(NightCalendarActivity.class.getName(), night.getComponent().getClassName());
        assertTrue(loadedUrl(Campus.launch(night)).startsWith("https://www.google.com/calendar/embed?src="));
    }

    @Test
    public void liveTileShowsTheAppsHostLivePage() throws Exception {
        Activity live = Campus.launch(Campus.tapTile(Campus.startAs("411077001"), "2", "校園直播"));
        assertEquals("校園直播", live.getTitle().toString());
        // The live page is youtube.php on the app's HTTP host.
        assertEquals(app().getHttpHost() + "youtube.php", loadedUrl(live));
    }

    @Test
    public void ebookPostsTheEncryptedLoginFormEncoded() throws Exception {
        // This stuid's encrypted token holds a '+', which must not reach the page as a space.
        Map<String, String> form = openEbook("411077002");
        assertEquals(app().geteBookHttpHost(), PostRecordingWebView.url);
        // The posted token equals Encrypt's output for this stuid, trimmed.
        assertEquals(app().Encrypt("411077002").trim(), form.get("token"));
        assertTrue(form.get("token").contains("+"));
        // stuID decrypts to 14 digits followed by the stuid.
        assertTrue(app().Dencrypt(form.get("stuID")).matches("\\d{14}411077002"));
    }

    @Test
    public void ebookStillPostsWhenTheAddressLookupFails() throws Exception {
        // Points the address lookup at a closed port so it fails.
        app().setSosGetIP("http://127.0.0.1:" + Campus.closedPort() + "/sos/get_client_ip.php");
        Map<String, String> form = openEbook("411077001");
        assertEquals(app().geteBookHttpHost(), PostRecordingWebView.url);
        assertEquals(app().Encrypt("411077001").trim(), form.get("token"));
        // When the lookup fails, stuID is posted as the literal text "null" while the token is
        // still sent.
        assertEquals("null", form.get("stuID"));
    }

    // ---------------------------------------------------------------- helpers

    private static NKNUApplication app() {
        return (NKNUApplication) RuntimeEnvironment.getApplication();
    }

    private static Activity openNews(String stuid) throws Exception {
        return openNews(Campus.startAs(stuid));
    }

    /** The news tile's screen once its cards are drawn. */
    private static Activity openNews(MainActivity main) throws Exception {
        Activity news = Campus.launch(Campus.tapTile(main, "1", "最新消息"));
        ListView list = news.findViewById(R.id.myList);
        Campus.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return news;
    }

    private static Intent tapCard(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.myList);
        // getView builds the row anew, so positions not yet laid out can still be tapped.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return Shadows.shadowOf(screen).getNextStartedActivity();
    }

    /** Texts of a card row, built as the list builds it (rows below the fold are not laid out). */
    private static List<String> row(ListView list, int position) {
        List<String> texts = new ArrayList<>();
        // Building the row directly reads its texts even when the list has not laid it out.
        collect(list.getAdapter().getView(position, null, list), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Collects depth first, so texts come in view order: a card's title before its summary.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The like controls slide down when the item is liked or no one is signed in. */
    private static boolean slidAway(Activity content) {
        // Any downward translation counts as slid away; the resting position is 0.
        return content.findViewById(R.id.likeCount).getTranslationY() > 0;
    }

    /** 按讚數 and its count lie wholly within the screen, wherever the slide left them. */
    private static boolean countOnScreen(Activity content) {
        // The content root's height is the visible bound that both views must stay within.
        int height = content.findViewById(android.R.id.content).getHeight();
        for (int id : new int[] {R.id.likeLabel, R.id.likeCount}) {
            View shown = content.findViewById(id);
            // A height of 0 means the view was never laid out, which counts as not on screen.
            if (shown.getHeight() == 0 || shown.getTop() + shown.getTranslationY() < 0
                    || shown.getBottom() + shown.getTranslationY() > height) return false;
        }
        return true;
    }

    /** Campus.waitFor with the clock moving, so the slide animations run. */
    private static void waitFor(BooleanSupplier condition) {
        Campus.waitFor(() -> {
            // Each poll advances the looper clock by 100 ms, so a slide lasting a few hundred
            // milliseconds finishes within a few polls.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    private static String loadedUrl(Activity screen) {
        return Shadows.shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** Opens the e-book tile as the user and returns the form the page was posted, decoded as a server would. */
    private static Map<String, String> openEbook(String stuid) throws Exception {
        PostRecordingWebView.url = null;
        Activity ebook = Campus.launch(Campus.tapTile(Campus.startAs(stuid), "2", "電子書"));
        Campus.waitFor(() -> PostRecordingWebView.url != null);
        assertEquals("電子書", ebook.getTitle().toString());
        Map<String, String> form = new HashMap<>();
        // Splits on & and then at the first = of each pair; URLDecoder turns %2B back into + and a
        // bare + into a space, which is why the token must be percent-encoded.
        for (String pair : PostRecordingWebView.body.split("&")) {
            int eq = pair.indexOf('=');
            form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
