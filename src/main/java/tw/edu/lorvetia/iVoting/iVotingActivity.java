/*
 * Lists voting questions fetched from a server as clickable cards and opens the matching vote
 * screen for the chosen question. Each time the activity resumes, it empties the question and card
 * lists and runs the QuestionList task. That task first blanks the list view, then downloads the
 * question list through JSONParser off the UI thread and stores one string map per question in
 * questionList; on success it calls drawCardList. drawCardList builds one card per map and uses
 * the list index as the card id, so a click can find its map again; a question with a non-empty
 * password asks for it in a dialog first. Touch input is dropped while the window is reported
 * fully or partially obscured, and a warning dialog appears on each such press.
 */
package tw.edu.lorvetia.iVoting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;
import tw.edu.lorvetia.Utils.JSONParser;

public class iVotingActivity extends AppCompatActivity {

    /**
     * Only used in onCreate to read the question list URL.
     */
    NKNUApplication app;
    private String question_list_path;
    /**
     * Rebuilt in onResume and filled by the background task; a card's id is its index here, so the
     * list must keep its order between drawCardList and a click.
     */
    ArrayList<HashMap<String, String>> questionList;
    ArrayList<Card> cards = new ArrayList<>();
    JSONParser jsonParser = new JSONParser();
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_QUESTION_LIST = "question_list";
    /**
     * Keeps the last parsed array; the maps in questionList are what the cards read.
     */
    JSONArray questionsJSONArray = null;
    FloatingActionButton createQuestionButton;
    Context mContext;

    /**
     * Returning false without calling super means the event reaches no view, so no button or card
     * reacts while a flag is set. The dialog opens only on ACTION_DOWN, so one gesture (down,
     * moves, up) shows one dialog rather than one per event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 檢查 FLAG_WINDOW_IS_OBSCURED (另一個應用程式上方有顯示視窗覆蓋目前的Activity)
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            // 使用者可能被惡意覆蓋攻擊，停止處理觸控事件
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false; // 停止處理
        }

        // 檢查 FLAG_WINDOW_IS_PARTIALLY_OBSCURED (部分遮蓋)
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false; // 停止處理
        }

        // 正常處理觸控事件
        return super.dispatchTouchEvent(event);
    }


    /**
     * The dialog cannot be dismissed by touching outside it or by pressing back; only its button
     * closes it.
     */
    private void showOverlayWarningDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null);
        AlertDialog dialog = builder.show();

        /**對話框設定*/
        //setCanceledOnTouchOutside(false);　调用这个方法时，按对话框以外的地方不起作用。按返回键还起作用
        dialog.setCanceledOnTouchOutside(false);
        //setCancelable(false); 调用这个方法时，按对话框以外的地方不起作用。按返回键也不起作用
        dialog.setCancelable(false);
        // The buttons are fetched after show() because the dialog creates its button views when it
        // is shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    private void showSafeMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("安全")
                .setMessage("未偵測到任何覆蓋，您可以安心使用。")
                .setPositiveButton("好的", null);
        builder.show();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_i_voting);

        // Kept so the anonymous listeners and the inner task can use the activity as a Context.
        mContext = this;

        // 禁止 APP 懸浮視窗覆蓋 APP 功能上層
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) getWindow().setHideOverlayWindows(true);

        app = (NKNUApplication) getApplication();
        // The URL is read once here and reused by every reload in onResume.
        question_list_path = app.getVoteQuestionList();
        questionList = new ArrayList<>();
        createQuestionButton = findViewById(R.id.create_question);
        // After CreateQuestionActivity returns, onResume reloads the list, so a newly created
        // question shows up.
        createQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext,CreateQuestionActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // New lists are made before each load, so coming back from another screen shows the
        // current server list without duplicate cards.
        questionList = new ArrayList<>();
        cards = new ArrayList<>();
        new QuestionList().execute();

    }

    void drawCardList(){
        for (int i=0; i < questionList.size(); i++) {
            // The card body shows three lines: creator, start time and end time.
            Card card = new Card(this, R.layout.card_view);
            card.setTitle(
                    "建立者：" + questionList.get(i).get("user")
                    +"\n"+"開始時間：" + questionList.get(i).get("startTime")
                    +"\n"+"結束時間：" + questionList.get(i).get("endTime"));

            CardHeader header = new CardHeader(this);
            // An empty title is shown as a placeholder header instead of a blank one.
            if (questionList.get(i).get("title").equals(""))
                header.setTitle("無 ");
            else
                header.setTitle(questionList.get(i).get("title"));
            card.addCardHeader(header);
            // The id is the index as text; for example, the third card gets "2" and its click
            // handler parses it back to index 2.
            card.setId(i +"");

            card.setOnClickListener(new Card.OnCardClickListener() {
                @Override
                public void onClick(Card card, View view) {
                    // A non-empty "passwd" value means the user must enter it before voting.
                    if (!questionList.get(Integer.parseInt(card.getId()) ).get("passwd").equals("")){ //有密碼
                        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                        View v = layoutInflater.inflate(R.layout.password_input, null);

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext)
                                .setTitle("請輸入密碼")
                                .setView(v)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                EditText editText = v.findViewById(R.id.pwedittext);
                                                // The entered text must match the stored password
                                                // exactly. On a match the same type switch as the
                                                // no-password path picks the screen; otherwise a
                                                // toast appears, and the dialog closes either way
                                                // because its positive button dismisses it.
                                                String pwd = editText.getText().toString();
                                                Intent intent = new Intent();
                                                if (pwd.equals(questionList.get(Integer.parseInt(card.getId())).get("passwd"))){
                                                    // Type "1" opens the OX screen, "2" the
                                                    // multiple-choice screen and "3" the rating screen.
                                                    switch (questionList.get(Integer.parseInt( card.getId() )).get("type")){
                                                        case "1"://OX
                                                            intent.setClass(mContext,VotePageOXActivity.class);
                                                            break;
                                                        case "2"://選擇題
                                                            intent.setClass(mContext,VotePageActivity.class);
                                                            break;
                                                        case "3"://評分
                                                            intent.setClass(mContext,VotePageStarActivity.class);
                                                            break;
                                                    }
                                                    // The vote screen receives the question id, title
                                                    // and description as string extras.
                                                    intent.putExtra("question_id",questionList.get(Integer.parseInt( card.getId() )).get("id"));
                                                    intent.putExtra("title",questionList.get(Integer.parseInt( card.getId() )).get("title"));
                                                    intent.putExtra("desc",questionList.get(Integer.parseInt( card.getId() )).get("desc"));
                                                    startActivity(intent);
                                                }
                                                else
                                                    Toast.makeText(getApplicationContext(),"密碼錯誤",Toast.LENGTH_SHORT).show();

                                            }

                                        });


                        // create an alert dialog
                        try{
                            // The title and divider views are looked up by system resource name to
                            // recolor them. If either lookup fails, the exception is swallowed and
                            // the dialog keeps its default look.
                            AlertDialog alert = alertDialogBuilder.show();
                            TextView textView = alert.findViewById(alert.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
                            textView.setTextColor(getResources().getColor(R.color.apptheme_color));//change your own color here
                            int titleDividerId = alert.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                            View titleDivider = alert.findViewById(titleDividerId);
                            titleDivider.setBackgroundColor(getResources().getColor(R.color.apptheme_color_dark));//change your color here
                        }catch (Exception e){}
                    }
                    else{
                        Intent intent = new Intent();
                        // Without a password the vote screen opens directly, using the same type
                        // mapping and extras.
                        switch (questionList.get(Integer.parseInt( card.getId() )).get("type")){
                            case "1"://OX
                                intent.setClass(mContext,VotePageOXActivity.class);
                                break;
                            case "2"://選擇題
                                intent.setClass(mContext,VotePageActivity.class);
                                break;
                            case "3"://評分
                                intent.setClass(mContext,VotePageStarActivity.class);
                                break;
                        }
                        intent.putExtra("question_id",questionList.get(Integer.parseInt( card.getId() )).get("id"));
                        intent.putExtra("title",questionList.get(Integer.parseInt( card.getId() )).get("title"));
                        intent.putExtra("desc",questionList.get(Integer.parseInt( card.getId() )).get("desc"));
                        startActivity(intent);
                    }

                }
            });

            cards.add(card);

        }
        // The adapter is built once all cards exist and replaces the empty one set in
        // onPreExecute.
        CardArrayAdapter cardArrayAdapter = new CardArrayAdapter(this, cards);

        CardListView listView = findViewById(R.id.myList);
        listView.setAdapter(cardArrayAdapter);

    }

    /**
     * success is written in doInBackground and read in onPostExecute, which runs after it, so the
     * field carries the outcome between them.
     */
    class QuestionList extends AsyncTask<String, String, String> {
        int success = 0;
        @Override
        protected void onPreExecute(){
            super.onPreExecute();

                // Setting an adapter over the freshly emptied cards list clears the old cards
                // while the download runs.
                CardArrayAdapter cardArrayAdapter = new CardArrayAdapter(mContext, cards);

                CardListView listView = findViewById(R.id.myList);
                listView.setAdapter(cardArrayAdapter);

        }

        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                // getting All Questions from url
                JSONObject json = jsonParser.makeHttpRequest(question_list_path, "GET", params);

                // Checking for success tag
                success = json.getInt(TAG_SUCCESS);

                if (success == 1){
                    questionsJSONArray = json.getJSONArray("question_list");
                    // Each object must have all eight keys, because getString throws on a missing
                    // one. That jumps to the catch after success is already 1, so the questions
                    // parsed before the failure are still drawn, along with the error toast.
                    for (int i=0; i<questionsJSONArray.length(); i++) {
                        JSONObject obj = questionsJSONArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id",obj.getString("id"));
                        map.put("title",obj.getString("title"));
                        map.put("desc",obj.getString("desc"));
                        map.put("user",obj.getString("user"));
                        map.put("passwd",obj.getString("passwd"));
                        map.put("type",obj.getString("type"));
                        map.put("startTime",obj.getString("startTime"));
                        map.put("endTime",obj.getString("endTime"));
                        questionList.add(map);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                // doInBackground runs off the UI thread, so the toast is posted to it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, "讀取失敗，請再試一次", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // The return value is unused; onPostExecute decides by the success field instead.
            return null;
        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            // Cards are drawn only after a response with success equal to 1.
            if (success == 1) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        drawCardList();
                    }
                });
            }

        }

    }
}
