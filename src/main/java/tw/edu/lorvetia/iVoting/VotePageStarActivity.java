/*
 * Shows one star-rating vote question (levels one to five), lets the student send a level once,
 * and draws a pie chart of the answer counts when the server allows it. onCreate reads the title,
 * description and question id from the launching intent. A background thread then fetches two
 * plain-text replies, a voted check and a time check, and a UI-thread step combines them to choose
 * among the send button, the chart and a locked earlier choice. The send button runs Question.
 * Anslist fills numVals and labelVals, which drawPieChart then renders. Both tasks share pDialog,
 * and touches arriving while another window covers this one are dropped.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.IOException;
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

public class VotePageStarActivity extends AppCompatActivity {
    /**
     * Hidden in onCreate and made visible only by the two reply cases that fetch answer counts.
     */
    PieChart pieChart;

    /**
     * Server addresses copied from the application object at the start of onCreate; every request
     * below builds on them, so they must be set before the background thread starts.
     */
    private String question_reply_path, check_time_path, check_voted_path , answer_list_path;

    JSONParser jsonParser = new JSONParser();
    /**
     * Parallel lists: the entry with x index i is named by label i when drawn. Anslist only
     * appends to them, and nothing in this class clears them.
     */
    ArrayList<com.github.mikephil.charting.data.Entry> numVals = new ArrayList<>();
    ArrayList<String> labelVals = new ArrayList<>();
    /**
     * Shared by both tasks: each onPreExecute replaces it with a new dialog, and the matching
     * onPostExecute dismisses whichever dialog is current at that moment.
     */
    private ProgressDialog pDialog;
    /**
     * Both tasks read this integer from the server JSON and treat only the value 1 as success.
     */
    private static final String TAG_SUCCESS = "success";

    JSONArray products = null;
    /**
     * Body of the time-check reply; the page compares it only against "true" and "false".
     */
    String result;
    String questionId;
    TextView ABCDEVoteTitle;
    TextView descTextView;
    RadioButton StarVoteRadio1s,StarVoteRadio2s,StarVoteRadio3s,StarVoteRadio4s,StarVoteRadio5s;
    /**
     * Holds "ans1" to "ans5" from the last send click. Question sends only its fourth character,
     * and onPostExecute resets it to an empty string.
     */
    String ans;
    NKNUApplication app;
    RadioGroup StarVoteRadioGroup;
    FloatingActionButton sendStarButton;

    SharedPreferences sharedPreferences;
    /**
     * Read from the "user" preferences, with an empty string when nothing is stored; it is sent
     * with both the voted check and the vote.
     */
    String stuid;

    /**
     * Body of the voted-check reply: "false" is read as not yet voted, and "1" to "5" names the
     * level to pre-check.
     */
    String check_voted_string;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            // The dialog opens only on ACTION_DOWN, so a single drag over the covered screen
            // raises one dialog rather than one for every move event.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }

        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }

        return super.dispatchTouchEvent(event);
    }

    private void showOverlayWarningDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋" +
                        "(如懸浮球、時間懸浮視窗或防藍光功能等)，" +
                        "這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null)
                .show();

        // 調整按鈕顏色
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);

        // 設置模態
        dialog.setCanceledOnTouchOutside(false);

        // Together with the line above, this stops outside taps and the back key from dismissing
        // the dialog, so only the 確定 button closes it.
        dialog.setCancelable(false);
    }


    private void showSafeMessage() {
        new AlertDialog.Builder(this)
                .setTitle("安全")
                .setMessage("未偵測到任何覆蓋，您可以安心使用。")
                .setPositiveButton("好的", null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must be set before findView, and findView must run before
        // setListeners and before any view is touched below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_star_page);
        // Hide non-system overlay windows over this activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            this.getWindow().setHideOverlayWindows(true);
        }
        app = (NKNUApplication)this.getApplication();
        question_reply_path = app.getVoteQuestionReply();
        check_time_path = app.getVoteCheckTime();
        check_voted_path = app.getVoteCheckVoted();
        answer_list_path = app.getVoteAnswerList();

        findView();
        setListeners();

        Intent intent = this.getIntent();
        // The intent must carry "title", "desc" and "question_id" strings. An empty title or
        // description is shown as 無.
        if(intent.getExtras().getString("title").equals("")) {
            ABCDEVoteTitle.setText("無");
        }
        else {
            ABCDEVoteTitle.setText(intent.getExtras().getString("title"));
        }
        if(intent.getExtras().getString("desc").equals("")){
            descTextView.setText("無");
        }
        else {
            descTextView.setText(intent.getExtras().getString("desc"));
        }

        questionId = intent.getExtras().getString("question_id");
        sharedPreferences = this.getSharedPreferences("user",MODE_PRIVATE);
        stuid = sharedPreferences.getString("stuid","");
        // Both stay hidden until the two replies decide which one, if either, appears.
        sendStarButton.setVisibility(View.INVISIBLE);
        pieChart.setVisibility(View.INVISIBLE);

        // The requests run off the main thread, because Android rejects network calls on the UI
        // thread. They run one after the other, since the UI decision needs both bodies.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // The query is plain concatenation, e.g. qid=12 and stuid=A1 give
                    // "?qid=12&stuid=A1". Characters not allowed in a URI make the URI constructor
                    // throw, which lands in the catch below and leaves the button and the chart
                    // hidden.
                    HttpGet getMethod1 = new HttpGet(
                            new URI(check_voted_path
                                    + "?qid=" + questionId
                                    + "&stuid=" + stuid
                            )
                    );

                    HttpClient httpClient1 = new DefaultHttpClient();
                    HttpResponse response1 = httpClient1.execute(getMethod1);
                    // The whole body arrives as one string with its line breaks removed, so a
                    // reply of "false\n" compares equal to "false".
                    check_voted_string = convertStreamToString(response1.getEntity().getContent());

                    HttpGet getMethod2 = new HttpGet(
                            new URI(check_time_path
                                    + "?id=" + questionId
                            )
                    );

                    HttpClient httpClient2 = new DefaultHttpClient();
                    HttpResponse response2 = httpClient2.execute(getMethod2);
                    result = convertStreamToString(response2.getEntity().getContent());


                    // View changes must happen on the UI thread, so the branch logic is posted
                    // there after both replies are stored.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the four combinations below act. A time reply other than "true"
                            // or "false" matches none of them and leaves the page unchanged.
                            if(check_voted_string.equals("false") && result.equals("false")){
                                pieChart.setVisibility(View.VISIBLE);
                                try {
                                    // AsyncTask.execute is called from the UI thread here, which
                                    // AsyncTask requires.
                                    new Anslist().execute();
                                }
                                catch (Exception ex){

                                }

                            }
                            // 已投過且時間檢查為 false：顯示結果、勾選已投的選項並禁用選項
                            else if(!check_voted_string.equals("false") && result.equals("false")) {
                                pieChart.setVisibility(View.VISIBLE);
                                try {
                                    new Anslist().execute();
                                }
                                catch (Exception ex){

                                }
                                // A non-"false" value outside "1" to "5" checks no button, but the
                                // loop below still locks the group.
                                switch (check_voted_string){
                                    case "1":
                                        StarVoteRadio1s.setChecked(true);
                                        break;
                                    case "2":
                                        StarVoteRadio2s.setChecked(true);
                                        break;
                                    case "3":
                                        StarVoteRadio3s.setChecked(true);
                                        break;
                                    case "4":
                                        StarVoteRadio4s.setChecked(true);
                                        break;
                                    case "5":
                                        StarVoteRadio5s.setChecked(true);
                                        break;
                                }
                                // Disabling every touchable view inside each child of the group
                                // keeps the earlier choice from being changed.
                                for(int i = 0;i < StarVoteRadioGroup.getChildCount();i++){
                                    for (View view : StarVoteRadioGroup.getChildAt(i).getTouchables()) {
                                        view.setEnabled(false);
                                    }
                                }
                            }
                            // 尚未投過且時間檢查為 true：顯示送出按鈕
                            else if(check_voted_string.equals("false") && result.equals("true")) {
                                // This is the only branch that shows the send button.
                                sendStarButton.setVisibility(View.VISIBLE);
                            }
                            // 已投過且時間檢查為 true：勾選已投的選項並禁用選項
                            else if(!check_voted_string.equals("false") && result.equals("true")){
                                switch (check_voted_string){
                                    case "1":
                                        StarVoteRadio1s.setChecked(true);
                                        break;
                                    case "2":
                                        StarVoteRadio2s.setChecked(true);
                                        break;
                                    case "3":
                                        StarVoteRadio3s.setChecked(true);
                                        break;
                                    case "4":
                                        StarVoteRadio4s.setChecked(true);
                                        break;
                                    case "5":
                                        StarVoteRadio5s.setChecked(true);
                                        break;
                                }
                                for(int i = 0;i < StarVoteRadioGroup.getChildCount();i++){
                                    for (View view : StarVoteRadioGroup.getChildAt(i).getTouchables()) {
                                        view.setEnabled(false);
                                    }
                                }
                            }

                        }
                    });

                }
                catch ( Exception e )  { // 其他 Exception
                    e.printStackTrace();
                }
            }

        });
        thread.start();  // 開始執行
    }

    /**
     * The ids come from activity_vote_star_page; every view field stays null until this runs.
     */
    private void findView() {
        ABCDEVoteTitle = this.findViewById(R.id.ABCDEVoteTitle);
        descTextView = this.findViewById(R.id.descTextView);
        sendStarButton = this.findViewById(R.id.sendStarbutton);
        StarVoteRadioGroup = this.findViewById(R.id.StarVoteRadioGroup);
        StarVoteRadio1s = this.findViewById(R.id.StarVoteRadio1s);
        StarVoteRadio2s = this.findViewById(R.id.StarVoteRadio2s);
        StarVoteRadio3s = this.findViewById(R.id.StarVoteRadio3s);
        StarVoteRadio4s = this.findViewById(R.id.StarVoteRadio4s);
        StarVoteRadio5s = this.findViewById(R.id.StarVoteRadio5s);
        pieChart = this.findViewById(R.id.chart);
    }

    private void setListeners() {
        sendStarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first checked button wins, and the radio group keeps at most one checked.
                // With none checked, the click returns without sending anything.
                if(StarVoteRadio1s.isChecked()){
                    ans = "ans1";
                }
                else if(StarVoteRadio2s.isChecked()){
                    ans = "ans2";
                }
                else if(StarVoteRadio3s.isChecked()){
                    ans = "ans3";
                }
                else if(StarVoteRadio4s.isChecked()){
                    ans = "ans4";
                }
                else if(StarVoteRadio5s.isChecked()){
                    ans = "ans5";
                }
                else{
                    return;
                }
                // The reply address is passed as args[0] of doInBackground.
                new Question().execute(question_reply_path);
                // The button is hidden and the choices locked at once, so a second tap cannot send
                // another vote while this one is in flight.
                sendStarButton.setVisibility(View.INVISIBLE);
                for(int i = 0;i < StarVoteRadioGroup.getChildCount();i++){
                    for (View view : StarVoteRadioGroup.getChildAt(i).getTouchables()) {
                        view.setEnabled(false);
                    }
                }
            }
        });
    }

    void drawPieChart() {
        // An empty label is passed for the data set, and the slices take their colours from the
        // list built below, in order.
        PieDataSet dataset = new PieDataSet(numVals, "");

        dataset.setSliceSpace(3f);
        dataset.setSelectionShift(5f);
        ArrayList<Integer> colors = new ArrayList<>();

        // Several library palettes are concatenated, plus holo blue at the end, so the list holds
        // more colours than the five slices at most.
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        dataset.setColors(colors);
        // This constructor pairs label i with the entry at x index i, e.g. "★★" names the count
        // for level two.
        PieData data = new PieData(labelVals, dataset);
        data.setValueTextSize(11f);
        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        pieChart.setData(data);
        pieChart.setDescription("");


        Legend l = pieChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);


        dataset.setColors(colors);
        // Forces a redraw with the new data.
        pieChart.invalidate();
    }

    /**
     * Sends the chosen level once, then either closes the page or restores the send controls.
     */
    class Question extends AsyncTask<String, String, String> {
        int success = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(VotePageStarActivity.this);
            pDialog.setTitle("Loading");
            pDialog.setMessage("please wait...");
            pDialog.setIndeterminate(false);
            // The user can dismiss the dialog; the task keeps running and onPostExecute still
            // calls dismiss.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                JSONObject json;
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("id", questionId));
                params.add(new BasicNameValuePair("stuid", stuid));
                // For example, "ans3" becomes "3". If ans is empty here, substring throws, the
                // catch runs, and success stays 0.
                params.add(new BasicNameValuePair("ans", ans.substring(3, 4)));
                json = jsonParser.makeHttpRequest(args[0], "GET", params);
                // If the request or the parse throws before this assignment, success keeps its
                // initial 0 and onPostExecute reports a failure.
                success = json.getInt(TAG_SUCCESS);
                if (success == 1) {
                    products = json.getJSONArray("product");
                    // An empty "product" array throws here, but success is already 1, so the vote
                    // still counts as sent.
                    products.getJSONObject(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            // Cleared before either outcome; the next click sets it again from the radio buttons.
            ans = "";
            super.onPostExecute(file_url);
            pDialog.dismiss();
            // A failed send keeps the page, with the choice and the send button back for another try.
            if (success != 1) {
                Toast.makeText(VotePageStarActivity.this, "投票失敗，請再試一次", Toast.LENGTH_SHORT).show();
                sendStarButton.setVisibility(View.VISIBLE);
                for(int i = 0;i < StarVoteRadioGroup.getChildCount();i++){
                    StarVoteRadioGroup.getChildAt(i).setEnabled(true);
                }
                return;
            }
            // A successful send closes the page, returning to the previous screen.
            VotePageStarActivity.this.finish();
        }
    }

    /**
     * Fetches the answer counts for this question and turns them into chart entries and labels.
     */
    class Anslist extends AsyncTask<String, String, String> {
        int success = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(VotePageStarActivity.this);
            pDialog.setTitle("Loading");
            pDialog.setMessage("please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                JSONObject json;
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("id", questionId));
                json = jsonParser.makeHttpRequest(answer_list_path, "GET", params);
                success = json.getInt(TAG_SUCCESS);
                if (success == 1) {
                    products = json.getJSONArray("product");
                    JSONObject c = products.getJSONObject(0);
                    // All five answers are read whatever the type, so the reply must carry all
                    // five, each parseable as an integer.
                    String[] str = new String[5];
                    str[0] = c.getString("ans1");
                    str[1] = c.getString("ans2");
                    str[2] = c.getString("ans3");
                    str[3] = c.getString("ans4");
                    str[4] = c.getString("ans5");
                    String type = c.getString("type");
                    // This local array shadows the ans field. Its loop only checks that every
                    // count is an integer: one bad value throws before any entry is added.
                    int[] ans = new int[5];
                    for (int i = 0; i < 5; i++) {
                        ans[i] = Integer.valueOf(str[i]);
                    }
                    // Example: counts "3","1","0","0","0" with type "1" add entries (3,0) and
                    // (1,1) labelled O and X. Type "2" uses A to E, type "3" uses one to five
                    // stars, and any other type adds nothing.
                    switch (type) {
                        case "1":
                            for (int count = 0; count < 2; count++) {
                                numVals.add(new
                                        com.github.mikephil.charting.data.Entry
                                        (Float.parseFloat(str[count])
                                        , count));
                            }
                            labelVals.add("O");
                            labelVals.add("X");
                            break;
                        case "2":
                            for (int count = 0; count < 5; count++) {
                                numVals.add(new
                                        com.github.mikephil.charting.data.Entry
                                        (Float.parseFloat(str[count]), count));
                            }
                            labelVals.add("A");
                            labelVals.add("B");
                            labelVals.add("C");
                            labelVals.add("D");
                            labelVals.add("E");
                            break;
                        case "3":
                            for (int count = 0; count < 5; count++) {
                                numVals.add(new //圓餅圖
                                        com.github.mikephil.charting.data.Entry
                                        (Float.parseFloat(str[count]), count));
                            }
                            labelVals.add("★");
                            labelVals.add("★★");
                            labelVals.add("★★★");
                            labelVals.add("★★★★");
                            labelVals.add("★★★★★");
                            break;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Dismisses the dialog, then draws whatever the lists hold, which is nothing if the fetch
         * failed; any exception here is swallowed.
         */
        protected void onPostExecute(String args) {
            super.onPostExecute(args);
            try {
                pDialog.dismiss();
                drawPieChart();
            }
            catch (Exception ex) {

            }
        }
    }

    /**
     * Concatenates the stream line by line with no separators, e.g. "a\nb" becomes "ab". The
     * stream is closed in the finally block, and on a read error it returns the text gathered so
     * far.
     */
    private static String convertStreamToString(java.io.InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try
        {

            while((line=reader.readLine()) != null)
            {

                // add file data to the empty string
                sb.append(line);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
