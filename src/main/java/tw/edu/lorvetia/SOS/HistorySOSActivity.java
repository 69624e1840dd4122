/*
 * Shows the signed-in user's emergency report history as a list of cards and opens a report's chat
 * screen when its card is tapped. Each resume empties the lists and runs HistoryMsgList. That task
 * first shows the empty list, then in the background posts an encrypted timestamp plus student ID,
 * together with the stored token, to an address taken from the application object. It parses the
 * JSON reply into maps in historyMsgList, and drawCardList then turns each map into a card whose
 * header names the incident kind. The same touch guard as the other screens blocks input while the
 * window is covered. getUrlData and convertStreamToString form a separate HTTP GET helper that
 * reads a response body into a string.
 */
package tw.edu.lorvetia.SOS;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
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

public class HistorySOSActivity extends AppCompatActivity {

    // JSON node names
    private static final String TAG_SUCCESS = "success";
    /**
     * Read from the background task as well as the UI thread.
     */
    SharedPreferences userPreferences;
    NKNUApplication app;
    /**
     * Endpoint address, read once in onCreate and used by every load.
     */
    String sosHistoryList;
    FloatingActionButton createSOSButton;

    Context mContext;
    /**
     * Replaced on each resume; drawCardList appends to whichever list is current.
     */
    ArrayList<Card> cards = new ArrayList<>();

    // Creating JSON Parser object
    JSONParser jsonParser = new JSONParser();

    /**
     * Each map has keys "id", "generate_time" and "kind"; filled in the background and read by
     * drawCardList and the card click listener.
     */
    ArrayList<HashMap<String, String>> historyMsgList; //通報紀錄列表

    // 通報紀錄 JSONArray
    JSONArray historyMsgJSONArray = null;


    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Returning false drops the gesture; the dialog opens only on ACTION_DOWN so each press
        // shows it once.
        if((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0)
        {
            // 警告使用者螢幕正在被覆蓋
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }
        else if((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0)
        {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }
        else
        {
            // Only touches on an uncovered window are dispatched normally.
            return super.dispatchTouchEvent(event);
        }
    }



    private void showOverlayWarningDialog()
    {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null)
                .show();

        // Buttons can only be fetched after show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        // Only the positive button can close this dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private void showSafeMessage()
    {
        new AlertDialog.Builder(this)
                .setTitle("安全")
                .setMessage("未偵測到任何覆蓋，您可以安心使用。")
                .setPositiveButton("好的", null)
                .show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window flag exists only from Android 12, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getWindow().setHideOverlayWindows(true);
        }
        setContentView(R.layout.activity_sos_list);
        mContext = this;
        userPreferences = getSharedPreferences("user", 0);
        app =(NKNUApplication) getApplication();
        // The address is fixed at creation; a later change in the application object is not seen
        // until the activity is recreated.
        sosHistoryList = app.getSosHistoryList();
        historyMsgList = new ArrayList<>();

    }

    @Override
    protected void onResume() {
        super.onResume();

        //初始化
        historyMsgList = new ArrayList<HashMap<String, String>>();
        // Fresh lists on every resume keep cards from piling up when the user returns from a chat
        // screen.
        cards = new ArrayList<Card>();

        // 背景載入通報紀錄
        new HistoryMsgList().execute();
    }

    /**
     * Runs on the UI thread after loading and sets a new adapter, so the cards from the last load
     * replace whatever the list showed.
     */
    void drawCardList() {
        for (int i = 0; i < historyMsgList.size(); i++) {
            Card card = new Card(this, R.layout.card_view); //自行添加的card_view
            // For the placeholder row both id and time read "無".
            card.setTitle("通報編號：" + historyMsgList.get(i).get("id") + "\n通報時間：" + historyMsgList.get(i).get("generate_time")); //card內容

            CardHeader header = new CardHeader(this);
            // Kinds "0" to "17" map to incident names; any other string, including the placeholder
            // "無", falls to the default title.
            switch (historyMsgList.get(i).get("kind")) {
                case "0":
                    header.setTitle("交通事故");
                    break;
                case "1":
                    header.setTitle("遭詐騙");
                    break;
                case "2":
                    header.setTitle("校園失竊");
                    break;
                case "3":
                    header.setTitle("運動傷害");
                    break;
                case "4":
                    header.setTitle("重症疾病");
                    break;
                case "5":
                    header.setTitle("法定傳染病");
                    break;
                case "6":
                    header.setTitle("溺水");
                    break;
                case "7":
                    header.setTitle("不明人士入侵");
                    break;
                case "8":
                    header.setTitle("性騷擾");
                    break;
                case "9":
                    header.setTitle("食物中毒");
                    break;
                case "10":
                    header.setTitle("自我傷害");
                    break;
                case "11":
                    header.setTitle("校園火警");
                    break;
                case "12":
                    header.setTitle("霸凌");
                    break;
                case "13":
                    header.setTitle("登山意外");
                    break;
                case "14":
                    header.setTitle("失蹤");
                    break;
                case "15":
                    header.setTitle("鬥毆");
                    break;
                case "16":
                    header.setTitle("震災求援");
                    break;
                case "17":
                    header.setTitle("其他");
                    break;
                default:
                    header.setTitle("無");
                    break;
            }

            card.addCardHeader(header);

            // The card ID is the list index as text, so the listener can find its map again: the
            // third card gets "2" and opens with historyMsgList.get(2).get("id").
            card.setId("" + i);
            card.setOnClickListener(new Card.OnCardClickListener() {
                @Override
                public void onClick(Card card, View view) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, SOSChatActivity.class);
                    // The chat screen receives the report's server ID under the key "gid".
                    intent.putExtra("gid", historyMsgList.get(Integer.parseInt(card.getId())).get("id"));
                    startActivity(intent);
                }
            });
            cards.add(card);

        }

        // This adapter replaces the empty one set in onPreExecute.
        CardArrayAdapter mCardArrayAdapter = new CardArrayAdapter(this, cards);
        CardListView listView = this.findViewById(R.id.myList);
        listView.setAdapter(mCardArrayAdapter);
    }

    /**
     * Joins lines without separators, so "a\nb" becomes "ab"; on a read error it returns the text
     * read so far, and the stream is closed in every case.
     */
    private static String convertStreamToString(InputStream is) {
        String line = "";
        StringBuilder total = new StringBuilder();
        // Wrap a BufferedReader around the InputStream
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        // Read response until the end
        try {
            while ((line = rd.readLine()) != null) {
                total.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Return full string
        return total.toString();
    }


    /**
     * Any failure (bad URI, network error) is printed and null is returned, so a caller must check
     * for null and close the stream it gets.
     */
    InputStream getUrlData(String url)
    {

        InputStream inputStream = null;
        try
        {
            HttpClient hc =  new DefaultHttpClient();
            URI uri =new URI(url);
            HttpGet hg =  new HttpGet(uri);
            HttpResponse hr =  hc.execute(hg);
            HttpEntity he =  hr.getEntity();
            inputStream = he.getContent();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return inputStream;
    }


    /**
     * Background Async Task to load the SOS history by making HTTP Request
     */
    class HistoryMsgList extends AsyncTask<String, String, String> {
        /**
         * Holds the reply's "success" value; stays 0 if the request or parsing fails before it is
         * set.
         */
        int success = 0;

        /**
         * Before starting background thread show the (empty) card list
         */
        @Override
        protected void onPreExecute() {
            // Binding the freshly emptied card list clears the previous results from the screen
            // while loading.
            super.onPreExecute();

            //sos通報紀錄的標題
            CardArrayAdapter mCardArrayAdapter = new CardArrayAdapter(mContext, cards);
            CardListView listView = findViewById(R.id.myList);
            listView.setAdapter(mCardArrayAdapter);

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }

        /**
         * getting the SOS history list from url
         */
        @Override
        protected String doInBackground(String... args) {
            try {
                // Building Parameters
                String timeStamp;
                //加密時間戳記＋學號
                String token = userPreferences.getString("token", "");
                if(token.length() > 10) {
                    token.substring(0, 10);
                }

                // The 14-digit timestamp is joined with the stored student ID before encryption.
                timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                timeStamp = timeStamp + (userPreferences.getString("stuid", ""));
                String encryptedVal = "";

                // Only the encrypted value is sent under "stuid"; the stored token goes alongside
                // it as a separate parameter.
                encryptedVal = app.Encrypt(timeStamp).trim();

                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("stuid", encryptedVal));
                params.add(new BasicNameValuePair("token", token));

                // getting JSON string from URL
                JSONObject json = jsonParser.makeHttpRequest( sosHistoryList, "POST", params);

                // Checking for SUCCESS TAG
                success = json.getInt(TAG_SUCCESS);

                // Only success == 1 is parsed; any other value produces a single placeholder row,
                // so the list shows one "無" card instead of staying empty.
                if (success == 1) {
                    // history found
                    // Getting Array of history messages
                    historyMsgJSONArray = json.getJSONArray("historyMsg_list");

                    // looping through all history messages
                    for (int i = 0; i < historyMsgJSONArray.length(); i++) {
                        // getString throws when a field is missing, which ends the loop: earlier
                        // entries stay in the list and the failure toast is shown.
                        JSONObject c = historyMsgJSONArray.getJSONObject(i);

                        // Storing each json item in variable
                        String id = c.getString("id");
                        String generate_time = c.getString("generate_time");
                        String kind = c.getString("kind");

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put("id", id);
                        map.put("generate_time", generate_time);
                        map.put("kind", kind);

                        // adding HashList to ArrayList
                        historyMsgList.add(map);
                    }

                } else {

                    // The placeholder uses the same three keys as real entries, so drawCardList
                    // handles it without special cases.
                    HashMap<String, String> map = new HashMap<String, String>();
                    // adding each child node to HashMap key => value
                    map.put("id", "無");
                    map.put("generate_time", "無");
                    map.put("kind", "無");
                    // adding HashList to ArrayList
                    historyMsgList.add(map);


                }
            } catch (Exception e) {
                // A null reply or a JSON error also lands here, after which the cards are drawn
                // from whatever was collected.
                e.printStackTrace();
                // doInBackground runs off the UI thread, so the toast has to be posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "讀取失敗，請再試一次", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // The return value is unused; results travel through historyMsgList.
            return null;
        }


        /**
         * After completing background task draw the card list
         **/
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // onPostExecute already runs on the UI thread, so the Runnable executes immediately.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    drawCardList();
                }
            }); //runOnUiThread


        }
    }
}
