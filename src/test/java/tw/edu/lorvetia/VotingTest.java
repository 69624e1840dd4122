/*
 * Exercises the iVoting flow reached from the 線上投票 tile: the list of question cards, the password
 * dialog, the create form, the three kinds of vote page and the results chart. It uses questions
 * the server already holds as well as those the tests create. A card's second text is parsed with
 * CARD to get the creator and the start and end times, and the gap between the two times gives the
 * chosen duration. Vote pages load asynchronously, so openVote waits for a send button, a checked
 * answer or the chart to appear. Chart labels are captured by drawing the chart onto a canvas that
 * records its drawText calls.
 */
package tw.edu.lorvetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.edu.lorvetia.iVoting.CreateQuestionActivity;
import tw.edu.lorvetia.iVoting.VotePageActivity;
import tw.edu.lorvetia.iVoting.VotePageOXActivity;
import tw.edu.lorvetia.iVoting.VotePageStarActivity;
import tw.edu.lorvetia.iVoting.iVotingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** iVoting: question list, password, create, vote and results, from the 線上投票 tile. */
@RunWith(RobolectricTestRunner.class)
public class VotingTest {

    /**
     * Groups 1 to 3 are the creator, start time and end time, one per line; the whole text, line
     * breaks included, must match.
     */
    private static final Pattern CARD = Pattern.compile("建立者：(.*)\n開始時間：(.*)\n結束時間：(.*)");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The question list as the 線上投票 tile opens it, with its cards loaded. */
    private static ActivityController<iVotingActivity> openList(String stuid) {
        // The tap yields only an intent; the list is built from it with setup, which takes the
        // activity through create, start and resume.
        Intent tile = Campus.tapTile(Campus.startAs(stuid), "3", "線上投票");
        assertEquals(iVotingActivity.class.getName(), tile.getComponent().getClassName());
        ActivityController<iVotingActivity> list = Robolectric.buildActivity(iVotingActivity.class, tile).setup();
        ListView cards = list.get().findViewById(R.id.myList);
        // Cards load after the activity is up, so the helper returns once the list view has a
        // child.
        Campus.waitFor(() -> cards.getChildCount() > 0);
        return list;
    }

    /** Fills the create screen opened from the FAB, posts it and comes back to the list. */
    private static void create(ActivityController<iVotingActivity> list, String title, String desc, String password,
                               int type, int limit) throws Exception {
        list.get().findViewById(R.id.create_question).performClick();
        CreateQuestionActivity form = Campus.launch(shadowOf(list.get()).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.title)).setText(title);
        ((EditText) form.findViewById(R.id.desc)).setText(desc);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        // type and limit are view ids of the question-type and time-limit choices, clicked as a
        // user would.
        form.findViewById(type).performClick();
        form.findViewById(limit).performClick();
        form.findViewById(R.id.addQuestionButton).performClick();
        // Waiting for the form to finish ensures the post is done before the list is refreshed.
        Campus.waitFor(form::isFinishing);
        // Pausing and resuming acts as returning to the list, which lets it fetch its cards again.
        list.pause().resume();
    }

    /** Opens a vote page and waits for the server's voted and time checks to show the send button or answer. */
    private static Activity openVote(Intent intent, int send, int group) throws Exception {
        Activity page = Campus.launch(intent);
        RadioGroup radios = page.findViewById(group);
        // Any of three states ends the wait: a visible send button for an open, unvoted question,
        // a checked radio for one already voted on, or the chart for a closed one.
        Campus.waitFor(() -> page.findViewById(send).getVisibility() == View.VISIBLE
                || radios.getCheckedRadioButtonId() != -1 || page.findViewById(R.id.chart).getVisibility() == View.VISIBLE);
        return page;
    }

    /** The creator, start and end of a card's text. */
    private static Matcher matched(String text) {
        // matches() requires the whole text to fit the pattern; passing the text as the failure
        // message shows what the card actually said.
        Matcher m = CARD.matcher(text);
        assertTrue(text, m.matches());
        return m;
    }

    private static long seconds(Matcher card) {
        // Subtracts the parsed start time from the end time; for example, a week gives 7 × 86400 =
        // 604800 seconds and ten minutes gives 600.
        return Duration.between(LocalDateTime.parse(card.group(2), TIME), LocalDateTime.parse(card.group(3), TIME)).getSeconds();
    }

    /** The texts the chart draws: each slice's label and count. */
    private static List<String> drawn(View chart) {
        List<String> texts = new ArrayList<>();
        // A fixed 600 by 600 pixel size gives the chart room to lay out its slices and labels
        // before it is drawn.
        chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 600, 600);
        // Only drawText(String, float, float, Paint) is overridden, to record its text in drawing
        // order; other drawing calls go to the base canvas.
        chart.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void listShowsEachQuestionWithCreatorAndTimes() {
        ActivityController<iVotingActivity> list = openList("411077001");
        List<String> texts = Campus.texts(Campus.card(list.get(), "系學會期末聚餐地點"));
        Matcher m = matched(texts.get(1));
        assertEquals("T0001", m.group(1));
        // 604800 seconds between start and end is seven days.
        assertEquals(604800, seconds(m));
    }

    @Test
    public void passwordIsAskedAndAWrongOneOpensNothing() {
        ActivityController<iVotingActivity> list = openList("411077001");
        // The wrong password is tried first, then the right one; only one activity may be started
        // across both tries.
        for (String typed : new String[]{"0000", "1234"}) {
            // A protected card opens the password dialog instead of a page, so the tap itself
            // gives null.
            assertNull(Campus.tapCard(list.get(), "班代選舉（需密碼）"));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("請輸入密碼", shadowOf(dialog).getTitle().toString());
            ((EditText) dialog.findViewById(R.id.pwedittext)).setText(typed);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        // The wrong try leaves this toast, and the correct try that follows shows no other toast.
        assertEquals("密碼錯誤", ShadowToast.getTextOfLatestToast());
        Intent opened = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(VotePageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("4", opened.getStringExtra("question_id"));
        assertEquals("班代選舉（需密碼）", opened.getStringExtra("title"));
        // A second started activity would mean the wrong password had also opened the page.
        assertNull(shadowOf(list.get()).getNextStartedActivity());
    }

    @Test
    public void createdQuestionIsPostedAndListedOnReturn() throws Exception {
        ActivityController<iVotingActivity> list = openList("411077001");
        // Star type with the ten-minute limit, so the card's times should be 600 seconds apart.
        create(list, "VotingTest 午餐評分", "請評分", "pw9", R.id.star, R.id.t10min_selector);
        Campus.waitFor(() -> Campus.card(list.get(), "VotingTest 午餐評分") != null);
        Matcher m = matched(Campus.texts(Campus.card(list.get(), "VotingTest 午餐評分")).get(1));
        // The creator on the new card is the signed-in student id.
        assertEquals("411077001", m.group(1));
        assertEquals(600, seconds(m));

        Campus.tapCard(list.get(), "VotingTest 午餐評分");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.pwedittext)).setText("pw9");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(VotePageStarActivity.class.getName(), opened.getComponent().getClassName());
        // The description typed on the form reaches the vote page as the desc extra.
        assertEquals("請評分", opened.getStringExtra("desc"));
    }

    @Test
    public void emptyFieldsGoOutAsDefaultsAndShowAs無() throws Exception {
        ActivityController<iVotingActivity> list = openList("411077001");
        // All three text fields are left blank, with OX type and a three-minute limit, so 180
        // seconds are expected below.
        create(list, "", "", "", R.id.ox, R.id.t3min_selector);
        // The blank title is looked up as 無 with a trailing space.
        Campus.waitFor(() -> Campus.card(list.get(), "無 ") != null);
        assertEquals(180, seconds(matched(Campus.texts(Campus.card(list.get(), "無 ")).get(1))));

        Intent opened = Campus.tapCard(list.get(), "無 ");
        assertEquals(VotePageOXActivity.class.getName(), opened.getComponent().getClassName());
        Activity page = openVote(opened, R.id.sendOXbutton, R.id.OXVoteRadioGroup);
        // The page shows 無 for the empty description alongside the O and X choices.
        assertTrue(Campus.texts(page).containsAll(List.of("無", "O", "X")));
        assertEquals(View.VISIBLE, page.findViewById(R.id.sendOXbutton).getVisibility());
    }

    @Test
    public void voteIsSentOnceChecked_thenShownCheckedAndLocked() throws Exception {
        // A different student id, whose page opens unvoted with the send button shown.
        ActivityController<iVotingActivity> list = openList("411088002");
        Intent intent = Campus.tapCard(list.get(), "系學會期末聚餐地點");
        assertEquals(VotePageActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = openVote(intent, R.id.sendABCDEbutton, R.id.ABCDEVoteRadioGroup);
        View send = page.findViewById(R.id.sendABCDEbutton);
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.chart).getVisibility());

        send.performClick(); // nothing checked: the tap is ignored
        ShadowLooper.idleMainLooper();
        assertFalse(page.isFinishing());
        assertEquals(View.VISIBLE, send.getVisibility());

        ((RadioButton) page.findViewById(R.id.ABCDEVoteRadioC)).setChecked(true);
        send.performClick();
        // A successful send finishes the page.
        Campus.waitFor(page::isFinishing);

        // Reopening the same intent: now that the vote has been recorded, C shows as checked, the
        // choices are disabled and send is hidden.
        Activity again = openVote(intent, R.id.sendABCDEbutton, R.id.ABCDEVoteRadioGroup);
        assertTrue(((RadioButton) again.findViewById(R.id.ABCDEVoteRadioC)).isChecked());
        // A, C and E are sampled from the five choices, and each of them must be disabled.
        for (int id : new int[]{R.id.ABCDEVoteRadioA, R.id.ABCDEVoteRadioC, R.id.ABCDEVoteRadioE}) {
            assertFalse(again.findViewById(id).isEnabled());
        }
        assertEquals(View.INVISIBLE, again.findViewById(R.id.sendABCDEbutton).getVisibility());
    }

    @Test
    public void serverDownCreateAndVoteSayFailedAndKeepTheInput() throws Exception {
        ActivityController<iVotingActivity> list = openList("T0001");
        // Created while the server is still reachable, so it can be voted on later; with no
        // password, tapping its card opens the page directly.
        create(list, "VotingTest 星等未送出", "請評分", "", R.id.star, R.id.t60min_selector);
        Campus.waitFor(() -> Campus.card(list.get(), "VotingTest 星等未送出") != null);
        NKNUApplication app = (NKNUApplication) list.get().getApplication();
        // A port with nothing listening, so the redirected create and reply requests fail to
        // connect.
        String gone = "http://127.0.0.1:" + Campus.closedPort() + "/iVoting/";
        // Only the create and reply addresses are changed; the list and the vote pages' checks
        // keep their configured addresses.
        app.setVoteQuestionCreate(gone + "q_create.php");
        app.setVoteQuestionReply(gone + "question_reply.php");

        list.get().findViewById(R.id.create_question).performClick();
        CreateQuestionActivity form = Campus.launch(shadowOf(list.get()).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.title)).setText("VotingTest 未建立");
        form.findViewById(R.id.addQuestionButton).performClick();
        // After the failure toast, the form stays open and keeps the typed title.
        Campus.waitFor(() -> "新增失敗，請再試一次".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertEquals("VotingTest 未建立", ((EditText) form.findViewById(R.id.title)).getText().toString());

        // For each page kind: its send button, its radio group and the choice to pick.
        int[][] pages = {{R.id.sendOXbutton, R.id.OXVoteRadioGroup, R.id.OXVoteRadioX},
                {R.id.sendABCDEbutton, R.id.ABCDEVoteRadioGroup, R.id.ABCDEVoteRadioB},
                {R.id.sendStarbutton, R.id.StarVoteRadioGroup, R.id.StarVoteRadio4s}};
        String[] titles = {"是否延長圖書館開放時間", "系學會期末聚餐地點", "VotingTest 星等未送出"};
        for (int i = 0; i < 3; i++) {
            // Clearing toasts makes the wait see only a toast from this page, not one left from
            // the previous pass.
            ShadowToast.reset();
            Activity page = openVote(Campus.tapCard(list.get(), titles[i]), pages[i][0], pages[i][1]);
            RadioButton choice = page.findViewById(pages[i][2]);
            choice.setChecked(true);
            page.findViewById(pages[i][0]).performClick();
            Campus.waitFor(() -> "投票失敗，請再試一次".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(titles[i], page.isFinishing());
            assertEquals(View.VISIBLE, page.findViewById(pages[i][0]).getVisibility());
            // The choice stays checked and enabled, so the user can send again.
            assertTrue(choice.isChecked() && choice.isEnabled());
        }
    }

    @Test
    public void closedQuestionShowsThePieChartOfCounts() throws Exception {
        ActivityController<iVotingActivity> list = openList("411077001");
        Intent intent = Campus.tapCard(list.get(), "上學期課程滿意度");
        assertEquals(VotePageStarActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = openVote(intent, R.id.sendStarbutton, R.id.StarVoteRadioGroup);
        View chart = page.findViewById(R.id.chart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.sendStarbutton).getVisibility());
        // The chart may draw no text until its counts arrive, so drawing is repeated until some
        // text appears.
        Campus.waitFor(() -> !drawn(chart).isEmpty());
        // Each slice draws its label followed by its count, in star order: 1, 2, 4, 6 and 3 votes,
        // 16 in all.
        assertEquals(List.of("★", "1", "★★", "2", "★★★", "4", "★★★★", "6", "★★★★★", "3"), drawn(chart));
    }
}
