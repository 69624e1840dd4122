/*
 * Shows the list of runs for one route. onCreate takes the feed address from the application
 * object and starts BusTimeTask. Its doInBackground downloads the XML over HTTP, parses each bus
 * element into a map of id, locations, start_time and name, and collects the maps in
 * HPToYCArrayList. onPostExecute then calls drawCardList on the UI thread, which turns each map
 * into a card headed by its start time; tapping a card opens LineTimeActivity with that run's
 * location and start time. While another window covers this one, touches are dropped and a warning
 * dialog is shown instead.
 */
package tw.edu.lorvetia.CarTime;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardListView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;

public class HPToYCActivity extends AppCompatActivity {
    /**
     * Cards built by drawCardList; each call appends one card per parsed record to whatever the
     * list already holds.
     */
    ArrayList<Card> cards = new ArrayList<Card>();
    /**
     * Replaced by a new list on the background thread in doInBackground, then read on the UI
     * thread by drawCardList. AsyncTask runs onPostExecute after doInBackground returns, so the
     * two never touch it at once.
     */
    ArrayList<HashMap<String,String>> HPToYCArrayList = new ArrayList<>();
    NKNUApplication app;
    /**
     * Set in onCreate before the task is started, so doInBackground always sees the address.
     */
    String HPToYCPath;
    String line_id;
    String start_time;
    private Context mContext;

    /**
     * Touches that arrive while another window covers this one, fully or in part, are swallowed by
     * returning false, so no view receives them. The user is asked to close the overlay instead,
     * by a warning shown only on ACTION_DOWN, once per obscured gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            // 螢幕遮蓋檢測
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
            // 部分遮蓋檢測
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Called once per obscured gesture, on its ACTION_DOWN. Only the 確定 button closes the dialog.
     */
    private void showOverlayWarningDialog() {
        AlertDialog warningDialog = new AlertDialog.Builder(this)
                .setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null)
                .show();
        warningDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        warningDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        // 禁止點擊外部和返回鍵關閉
        warningDialog.setCanceledOnTouchOutside(false);
        warningDialog.setCancelable(false);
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
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus);
        mContext = HPToYCActivity.this;

        // 防覆蓋敏感控制項（Android 12+）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31 and later this asks the system to hide non-system overlay windows while
            // this window is shown; older versions rely only on the touch filter above.
            getWindow().setHideOverlayWindows(true);
        }
        setTitle("和平往燕巢");
        app = (NKNUApplication)getApplication();
        HPToYCPath = app.getBusHPToYC();
        // The task must start after HPToYCPath is assigned on the line above, because
        // doInBackground reads that field.
        new HPToYCActivity.BusTimeTask().execute();
    }
    void drawCardList(){
        // One card per record, numbered from 1: the record at index 0 is shown as 班次：1.
        for(int i=0;i<HPToYCArrayList.size();i++){
            Card card = new Card(this, R.layout.card_view);
            // A key missing from the record is concatenated as the text "null".
            card.setTitle("班次："+(i+1)+"\n發車地點："+HPToYCArrayList.get(i).get("locations")+"\n備註："+HPToYCArrayList.get(i).get("name")+"\n");
            // The id packs two values as locations-start_time, for example 和平-07:30. The click
            // handler splits on "-" and takes parts 0 and 1, so neither value may itself contain a
            // dash.
            card.setId(HPToYCArrayList.get(i).get("locations") +"-"+ HPToYCArrayList.get(i).get("start_time"));
            card.setOnClickListener(new Card.OnCardClickListener() {
                @Override
                public void onClick(Card card, View view) {

                    Intent it =new Intent();
                    it.setClass(mContext, LineTimeActivity.class);
                    it.putExtra("startStop", card.getId().split("-")[0]);
                    it.putExtra("start_time", card.getId().split("-")[1]);
                    startActivity(it);
                }
            });
            CardHeader header = new CardHeader(this);
            header.setTitle(HPToYCArrayList.get(i).get("start_time"));
            card.addCardHeader(header);
            cards.add(card);
        }
        // The adapter takes the whole cards list, including any cards added by an earlier call.
        CardArrayAdapter cardArrayAdapter = new CardArrayAdapter(this,cards);

        CardListView listView = findViewById(R.id.myList);
        // If the layout has no myList view, the cards are built but not shown.
        if (listView != null) {
            listView.setAdapter(cardArrayAdapter);
        }
    }
    public class BusTimeTask extends AsyncTask<Void, Void, Boolean> {
        private InputStreamReader isr;
        @Override
        protected void onPreExecute() {}
        @Override
        protected Boolean doInBackground(Void... voids) {
            // A fresh list for each run of the task, so records from an earlier run are not kept.
            HPToYCArrayList = new ArrayList<HashMap<String, String>>();
            // Collects the fields of the bus element being read. It is handed to the list at
            // </bus> and then replaced.
            HashMap<String, String> tempHashMap = new HashMap<String, String>();
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                // If the fetch fails, getUrlData returns null and convertStreamToString turns that
                // into an empty string. No bus element is then seen, so the list stays empty.
                String xmlInput = convertStreamToString(getUrlData(HPToYCPath));
                // The text is turned back into a reader via UTF-8 bytes, and Android's default
                // charset for InputStreamReader is UTF-8, so the characters survive the round
                // trip.
                isr = new InputStreamReader(new ByteArrayInputStream(xmlInput.getBytes("UTF-8")));
                parser.setInput(isr);
                int eventType = parser.getEventType();
                String currentTag = null;
                // Text that is not only whitespace is stored under the name of the most recent
                // start tag, and only id, locations, start_time and name are kept. Each closing
                // </bus> ends one record.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            currentTag = parser.getName();
                            break;
                        case XmlPullParser.TEXT:
                            if (parser.isWhitespace()) break;
                            if (currentTag.equals("id")) {
                                tempHashMap.put("id", parser.getText());
                            } else if (currentTag.equals("locations")) {
                                tempHashMap.put("locations", parser.getText());
                            } else if (currentTag.equals("start_time")) {
                                tempHashMap.put("start_time", parser.getText());
                            } else if (currentTag.equals("name")) {
                                tempHashMap.put("name", parser.getText());
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (parser.getName().equals("bus")) {
                                // Setting the tag to "bus" makes any text after the closing tag
                                // match none of the four keys, so it cannot leak into the next
                                // record.
                                currentTag = parser.getName();
                                // 表示取得一部的 Root的所有Element的Value
                                HPToYCArrayList.add(tempHashMap);//把對應資料加到ArrayList
                                // A new map is needed because the old one is now held by the list;
                                // writing into it again would overwrite the stored record.
                                tempHashMap = new HashMap<String, String>();//初始化
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The result is ignored by onPostExecute. The cards are drawn whether or not parsing
            // finished, from the records completed before any exception.
            return false;
        }
        @Override
        protected void onCancelled() {}
        @Override

        protected void onPostExecute(Boolean bool) {
            drawCardList();
        }
    }

    /**
     * Returns the response body of a GET on url, or null if anything throws (bad URI, no network).
     * The HTTP status is not checked, so an error page body is returned like any other.
     */
    InputStream getUrlData(String url){
        InputStream urlData = null;
        try {
            DefaultHttpClient hc = new DefaultHttpClient();
            HttpGet get = new HttpGet(new URI(url));
            HttpResponse res = hc.execute(get);
            urlData = res.getEntity().getContent(); //開啟網路資料連結
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlData;
    }
    /**
     * Reads the whole stream into one string and closes it. A null stream gives an empty string.
     */
    private static String convertStreamToString(InputStream is) {
        // 連線失敗時沒有資料可讀
        if (is == null) {
            return "";
        }
        /*
         * To convert the InputStream to String we use the
         * BufferedReader.readLine() method. We iterate until the BufferedReader
         * return null which means there's no more data to read. Each line will
         * appended to a StringBuilder and returned as String.
         */
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings and none are added back, so "<a>\n<b>" becomes
                // "<a><b>". This is harmless for XML markup, but text split across lines is joined
                // with no separator.
                sb.append(line);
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
        return sb.toString();
    }

}
