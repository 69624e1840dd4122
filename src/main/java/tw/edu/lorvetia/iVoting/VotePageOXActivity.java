/*
 * Shows one O/X poll question, lets the student cast a single vote, and draws the vote totals as a
 * pie chart once voting has closed. onCreate fills the title and description from the launching
 * intent. A worker thread then asks the server whether this student has voted and whether the poll
 * is still open, and back on the UI thread it picks one of four screen states. Question sends the
 * chosen answer and closes the page on success. Anslist fetches the tallies into numVals and
 * labelVals, which drawPieChart turns into the chart. Touches are refused while another window
 * covers this one.
 */
package tw.edu.lorvetia.iVoting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;
import tw.edu.lorvetia.Utils.JSONParser;

public class VotePageOXActivity extends AppCompatActivity {

    /**
     * Server endpoints, copied from the application object in onCreate before any request uses
     * them.
     */
    private String question_reply_path;
	private String check_time_path;
	private String check_voted_path;
	private String answer_list_path;
    NKNUApplication app;

	/**
	 * Holds the progress dialog of whichever task most recently ran onPreExecute; that task
	 * dismisses it in its onPostExecute.
	 */
	private ProgressDialog pDialog;
	private static final String TAG_SUCCESS = "success";

    TextView ABCDEVoteTitle;
    TextView descTextView;
    FloatingActionButton sendOXButton ;
    RadioGroup OXVoteRadioGroup;
    RadioButton OXVoteRadioO;
    RadioButton OXVoteRadioX;
    PieChart pieChart;
    SharedPreferences sp;

    JSONParser jsonParser = new JSONParser();
    /**
     * ans is "ans1" or "ans2" after a send click and is cleared once the send finishes. result
     * holds the check-time reply and check_voted_string the check-voted reply, both written by the
     * worker thread in onCreate.
     */
    String ans, questionId, stuid, result, check_voted_string;
    /**
     * Filled by Anslist on a background thread and read by drawPieChart; the entry with index i is
     * named by labelVals.get(i).
     */
    ArrayList<Entry> numVals = new ArrayList<>();
    ArrayList<String> labelVals = new ArrayList<>();
    JSONArray products = null;

    //------------------------阻止點擊透明視窗的透視安全----------------------------
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 檢查螢幕被遮蓋的狀態
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            // The warning opens only on ACTION_DOWN, so one gesture brings up one dialog, not one
            // for every move event. Returning false drops the event, so no view under it ever
            // receives the touch.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false; // 檢測到潛在威脅，阻止觸摸事件
        }
        else if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
            // 螢幕被部分遮蓋，也視為潛在威脅
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false; // 檢測到潛在威脅，阻止觸摸事件
        }
        // Only events from an uncovered window reach the views.
        return super.dispatchTouchEvent(event); // 正常情況下繼續交給系統處理
    }

    /**
     * The dialog can be closed only with its button, because both back-press and outside-touch
     * cancelling are turned off after it is shown.
     */
    private void showOverlayWarningDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle("螢幕覆蓋偵測")
            .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
            .setPositiveButton("確定", null)
            .show();
            // Button colours are set after show(), because the dialog creates its buttons only
            // when it is shown.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE); // 正向按鈕字體顏色
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK); // 負向按鈕字體顏色
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
    }

    /**
     * Plain dialog that reports no covering window was found.
     */
    private void showSafeMessage() {
        new AlertDialog.Builder(this)
            .setTitle("安全")
            .setMessage("未偵測到任何覆蓋，您可以安心使用。")
            .setPositiveButton("好的", null)
            .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_ox_page);
        // 在 Android 12 及以上版本中，隱藏其他程式的覆蓋視窗
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // setHideOverlayWindows exists only from Android 12 (API 31), so older devices rely on
            // the touch filter in dispatchTouchEvent alone.
            getWindow().setHideOverlayWindows(true);
        }

        // The paths must be read here, before the worker thread below builds its URLs from them.
        app = (NKNUApplication) getApplication();
        question_reply_path = app.getVoteQuestionReply();
        check_time_path = app.getVoteCheckTime();
        check_voted_path = app.getVoteCheckVoted();
        answer_list_path = app.getVoteAnswerList();

        findView();
        setListeners();

        final Intent intent = getIntent();
        String title = intent.getExtras().getString("title");
        // An empty title or description shows "無" instead of leaving the view blank.
        if (title.equals("")) {
            ABCDEVoteTitle.setText("無");
        }
        else {
            ABCDEVoteTitle.setText(intent.getExtras().getString("title"));
        }
        String desc = intent.getExtras().getString("desc");
        if (desc.equals("")) {
            descTextView.setText("無");
        }
        else {
            descTextView.setText(intent.getExtras().getString("desc"));
        }
        // questionId and stuid go into the request URLs, so they are set before the thread starts.
        questionId = intent.getExtras().getString("question_id");
        sp = getSharedPreferences("user", 0);
        // With no saved student id, stuid is the empty string and is still sent as-is.
        stuid = sp.getString("stuid","");

        // The send button and the chart stay hidden until the server replies, so neither can be
        // used before the vote state is known.
        sendOXButton.setVisibility(View.INVISIBLE);
        pieChart.setVisibility(View.INVISIBLE);
        // The requests run on a separate thread because Android does not allow network calls on
        // the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient client2 = new DefaultHttpClient();
                    HttpGet get2 = new HttpGet();
                    // The check-voted reply is "false" when this student has not voted. Otherwise
                    // the code reads it as the chosen answer, "1" for O or "2" for X.
                    get2.setURI(new URI(check_voted_path + "?qid=" + questionId + "&stuid=" + stuid));
                    HttpResponse response2 = client2.execute(get2);
                    InputStream is2 = response2.getEntity().getContent();
                    check_voted_string = convertStreamToString(is2);

                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet();
                    // The check-time reply "true" means voting is still open and "false" means it
                    // has closed.
                    get.setURI(new URI(check_time_path + "?id=" + questionId));
                    HttpResponse response = client.execute(get);
                    InputStream is = response.getEntity().getContent();
                    result = convertStreamToString(is);

                    // Both replies are read before this point. If either request throws, the catch
                    // below skips this block and the page stays in its hidden state.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The four branches cover each pairing of voted or not with open or
                            // closed. A reply other than "true" or "false" matches no branch and
                            // leaves the page unchanged. Example: voted "2" with time "false"
                            // takes the second branch: the chart appears, X is checked and the
                            // choices are locked.
                            if(check_voted_string.equals("false") && result.equals("false")) { // 還沒投票但時間截止
                                pieChart.setVisibility(View.VISIBLE);
                                try {
                                    new Anslist().execute();
                                } catch (Exception e) {
                                    // 忽略啟動失敗
                                }
                            }
                            else if(!check_voted_string.equals("false") && result.equals("false")) { // 投票且時間截止
                                pieChart.setVisibility(View.VISIBLE);
                                try {
                                    new Anslist().execute();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A voted value other than "1" or "2" leaves both choices
                                // unchecked, but they are still locked below.
                                switch (check_voted_string) {
                                    case "1":
                                        OXVoteRadioO.setChecked(true);
                                        break;
                                    case "2":
                                        OXVoteRadioX.setChecked(true);
                                        break;
                                }
                                // Every touchable view inside each child of the group is disabled,
                                // so the recorded choice cannot be changed.
                                ViewGroup viewGroup = OXVoteRadioGroup;
                                for (int j = 0; j < OXVoteRadioGroup.getChildCount(); j++) {
                                    View viewGroup_child = viewGroup.getChildAt(j);
                                    for (View view_child : viewGroup_child.getTouchables()) {
                                        view_child.setEnabled(false);
                                    }
                                }
                            }
                            else if(check_voted_string.equals("false") && result.equals("true")) { // 還沒投票且時間沒截止
                                // Only a student who has not voted, in a poll that is still open,
                                // gets the send button.
                                sendOXButton.setVisibility(View.VISIBLE);
                            }
                            else if(!check_voted_string.equals("false") && result.equals("true")) { // 投票且時間沒截止
                                switch (check_voted_string) {
                                    case "1":
                                        OXVoteRadioO.setChecked(true);
                                        break;
                                    case "2":
                                        OXVoteRadioX.setChecked(true);
                                        break;
                                }
                                ViewGroup viewGroup = OXVoteRadioGroup;
                                for (int j = 0; j < OXVoteRadioGroup.getChildCount(); j++) {
                                    View viewGroup_child = viewGroup.getChildAt(j);
                                    for (View view_child : viewGroup_child.getTouchables()) {
                                        view_child.setEnabled(false);
                                    }
                                }
                            }
                        }
                    });
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    private void findView() {
        ABCDEVoteTitle = findViewById(R.id.ABCDEVoteTitle);
        descTextView = findViewById(R.id.descTextView);
        sendOXButton = findViewById(R.id.sendOXbutton);
        OXVoteRadioGroup = findViewById(R.id.OXVoteRadioGroup);
        OXVoteRadioO = findViewById(R.id.OXVoteRadioO);
        OXVoteRadioX = findViewById(R.id.OXVoteRadioX);
        pieChart = findViewById(R.id.chart);
    }

    private void setListeners() {
        sendOXButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checked button decides the answer key. With nothing checked, the click does
                // nothing and the button stays visible.
                if (OXVoteRadioO.isChecked()) {
                    ans = "ans1";
                }
                else if (OXVoteRadioX.isChecked()) {
                    ans = "ans2";
                }
                else {
                    return;
                }
                // The button is hidden and the choices are locked right after the task starts, so
                // a second tap cannot send again while the first send is in flight.
                new Question().execute(question_reply_path);
                sendOXButton.setVisibility(View.INVISIBLE);
                ViewGroup viewGroup = OXVoteRadioGroup;
                for (int j = 0; j < OXVoteRadioGroup.getChildCount(); j++) {
                    View viewGroup_child = viewGroup.getChildAt(j);
                    for (View view_child : viewGroup_child.getTouchables()) {
                        view_child.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Must run on the UI thread after Anslist has filled numVals and labelVals. If the lists are
     * empty, the chart is drawn with no slices.
     */
    void drawPieChart(){
		// 設定資料筆的資料
		PieDataSet dataSet = new PieDataSet(numVals,"");
		// 設定資料間的間距
		dataSet.setSliceSpace(3);
		// 設定當你點選到圓餅圖資料後的放大區塊距離
		dataSet.setSelectionShift(5);
		// 取得資料的顏色
        ArrayList<Integer> colors = new ArrayList<>();
        // Five template palettes plus holo blue are joined into one list, and slices take colours
        // in that order.
        for (int c : ColorTemplate.VORDIPLOM_COLORS) colors.add(c);
        for (int c : ColorTemplate.JOYFUL_COLORS) colors.add(c);
        for (int c : ColorTemplate.COLORFUL_COLORS) colors.add(c);
        for (int c : ColorTemplate.LIBERTY_COLORS) colors.add(c);
        for (int c : ColorTemplate.PASTEL_COLORS) colors.add(c);
        colors.add(ColorTemplate.getHoloBlue());
		dataSet.setColors(colors);
		// 設定餅圖內資料圖例標題
		PieData data = new PieData(labelVals,dataSet);
		data.setValueTextSize(11f);
		// 設定繪圖時間
		pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
		// 設定資料
        pieChart.setData(data);
		// 不顯示圖表的描述
        pieChart.setDescription("");
        //設定圖表的圖例比例樣式
        Legend l = pieChart.getLegend();
        // Puts the legend to the right of the pie, with fixed spacing and no vertical offset.
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        //更新圖表
        dataSet.setColors(colors);
        // invalidate forces a redraw so the new data appears at once.
        pieChart.invalidate();
    }

    //---------------------------送出答案--------------------------------
    class Question extends AsyncTask<String, String, String> {

        /**
         * Stays 0 unless the server's JSON has success equal to 1. Any exception leaves it at 0,
         * so onPostExecute treats the send as failed.
         */
        int success = 0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog can be cancelled, but cancelling does not stop the request.
            pDialog = new ProgressDialog(VotePageOXActivity.this);
            pDialog.setTitle("Loading");
            pDialog.setMessage("please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }

        protected String doInBackground(String... args) {
            try {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("id", questionId));
                params.add(new BasicNameValuePair("stuid", stuid));
                // The key is cut down to its digit: "ans1" gives "1" and "ans2" gives "2", which
                // matches the form the check-voted reply uses.
                params.add(new BasicNameValuePair("ans",ans.substring(3,4)));
                // args[0] is question_reply_path, passed in by the send button's click handler.
                JSONObject json = jsonParser.makeHttpRequest(args[0],"GET", params);
                success = json.getInt(TAG_SUCCESS);
                if (success == 1) {
                    // 有回傳真實的 Json 值
                    products = json.getJSONArray("product");
                    // The first element is read but not kept. success is already 1 when this runs,
                    // so an exception here does not change the outcome.
                    products.getJSONObject(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The page closes once the server reports success. A failed send says so and gives the
         * choice and the send button back for another try.
         */
        protected void onPostExecute(String file_url) {
            // ans is cleared so that any later send must set it again from the radio buttons.
            ans = "";
            super.onPostExecute(file_url);
            pDialog.dismiss();
            if (success != 1) {
                Toast.makeText(VotePageOXActivity.this, "投票失敗，請再試一次", Toast.LENGTH_SHORT).show();
                sendOXButton.setVisibility(View.VISIBLE);
                for (int j = 0; j < OXVoteRadioGroup.getChildCount(); j++) {
                    OXVoteRadioGroup.getChildAt(j).setEnabled(true);
                }
                return;
            }
            VotePageOXActivity.this.finish();
        }
    }

    class Anslist extends AsyncTask<String, String, String> {
        /**
         * Set from the server's JSON, but the drawing step in onPostExecute runs whatever its
         * value.
         */
        int success =0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(VotePageOXActivity.this);
            pDialog.setTitle("Loading");
            pDialog.setMessage("please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }
        protected String doInBackground(String... args) {
            // Stays -1 for a type string other than "1", "2" or "3". In that case the switch below
            // adds no entries and the chart is drawn empty.
            int type = -1;
            try {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("id", questionId));
                JSONObject json = jsonParser.makeHttpRequest(answer_list_path, "GET", params);
                success = json.getInt(TAG_SUCCESS);
                if (success == 1) {
                    // 有回傳真實的 Json 值
                    products = json.getJSONArray("product");
                    JSONObject c = products.getJSONObject(0);
                    // All five counts are read even for an O/X question, so a reply missing any
                    // key throws here before anything is added.
                    String[] ans_T = { c.getString("ans1"), c.getString("ans2"), c.getString("ans3"), c.getString("ans4"), c.getString("ans5") };
                    String ans_type = c.getString("type");
                    // 確認每個票數都是整數，否則拋出例外
                    for (int i = 0; i < 5; i++) {
                        // Every count is checked as an integer before any entry is added, so a
                        // value such as "3.5" throws first and the lists are never left half
                        // filled.
                        Integer.valueOf(ans_T[i]);
                    }
                    // Type "1" is O/X with two slices, "2" is choices A to E, and "3" is a
                    // one-to-five star rating.
                    switch (ans_type) {
                        case "1":
                            type = 0;
                            break;
                        case "2":
                            type = 1;
                            break;
                        case "3":
                            type = 2;
                            break;
                    }
                    switch (type) {
                        case 0:
                            // Each Entry holds a count and its index, which ties it to the label
                            // at the same position. Example: counts "12" and "5" give a slice of
                            // 12 labelled O and a slice of 5 labelled X.
                            numVals.add(new Entry((Float.parseFloat(ans_T[0])), 0));
                            numVals.add(new Entry((Float.parseFloat(ans_T[1])), 1));
                            labelVals.add("O");
                            labelVals.add("X");
                            break;
                        case 1:
                            numVals.add(new Entry((Float.parseFloat(ans_T[0])), 0));
                            numVals.add(new Entry((Float.parseFloat(ans_T[1])), 1));
                            numVals.add(new Entry((Float.parseFloat(ans_T[2])), 2));
                            numVals.add(new Entry((Float.parseFloat(ans_T[3])), 3));
                            numVals.add(new Entry((Float.parseFloat(ans_T[4])), 4));
                            labelVals.add("A");
                            labelVals.add("B");
                            labelVals.add("C");
                            labelVals.add("D");
                            labelVals.add("E");
                            break;
                        case 2:
                            numVals.add(new Entry((Float.parseFloat(ans_T[0])), 0));
                            numVals.add(new Entry((Float.parseFloat(ans_T[1])), 1));
                            numVals.add(new Entry((Float.parseFloat(ans_T[2])), 2));
                            numVals.add(new Entry((Float.parseFloat(ans_T[3])), 3));
                            numVals.add(new Entry((Float.parseFloat(ans_T[4])), 4));
                            labelVals.add("★");
                            labelVals.add("★★");
                            labelVals.add("★★★");
                            labelVals.add("★★★★");
                            labelVals.add("★★★★★");
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread. Dismissing the dialog and drawing are wrapped together, so a
         * failure in either is dropped and the page stays as it is.
         */
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            try {
                pDialog.dismiss();
                drawPieChart();
            }
            catch (Exception e) {
                // 忽略繪圖失敗
            }
        }
    }

    /**
     * Joins the lines with no line breaks between them, so a reply of "true" followed by a newline
     * becomes exactly "true". The equals checks in onCreate depend on this.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            // If reading fails part way, the text read so far is still returned.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                // The stream is closed in finally, whether or not reading succeeded.
                is.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
