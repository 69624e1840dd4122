package tw.edu.lorvetia.CarTime;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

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

/**
 * Lists the departures from the path given by getBusYCToHP. Each <bus> element becomes a card, and
 * tapping one opens LineTimeActivity for that departure.
 */
public class YCToHPActivity extends AppCompatActivity {
    // 將結果存放到 ArrayList 再用 cardslib 的 CardListView 顯示。

    private Context mContext;
    NKNUApplication app;
    // 覆寫 dispatchTouchEvent 可攔截螢幕點擊事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 檢查窗口是否被遮擋
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            // The touch never reaches any view, and the warning appears once for each obscured
            // gesture.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            // 拒絕處理
            return false;
        }
        // This flag covers overlays elsewhere on the screen, not under the touch point.
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            // 拒絕處理
            return false;
        }
        // 正常處理
        return super.dispatchTouchEvent(event);
    }
    // 警告對話框
    private void showOverlayWarningDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null)
                .show();
        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnPositive.setTextColor(Color.BLUE);
        btnNegative.setTextColor(Color.BLACK);
        alertDialog.setCanceledOnTouchOutside(false);
        // The dialog can only be closed with its button; back and outside taps are ignored.
        alertDialog.setCancelable(false);
    }
    // 安全訊息對話框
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
        mContext=this;
        // 安卓 12 以上隱藏其他程式的覆蓋視窗。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On older versions only the touch checks guard against overlays.
            getWindow().setHideOverlayWindows(true);
        }
        app = (NKNUApplication) getApplication();
        YCToHPPath = app.getBusYCToHP();
        setTitle("燕巢往和平");
        new BusTimeTask().execute();
    }

    void drawCardList(){

        Card card;
        for (int i = 0;i<YCToHPArrayList.size();i++)
        {
            card = new Card(this, R.layout.card_view);
            // The trip number is the list position starting at 1, not the "id" field.
            card.setTitle("班次：" + (i+1)
                    + "\n發車地點：" + YCToHPArrayList.get(i).get("locations")
                    + "\n備註："+ YCToHPArrayList.get(i).get("name")
                    + "\n"
            );
            // The click handler gets both values back by splitting this id on "-", so locations
            // must not contain "-". For example, "A-B" with "08:00" gives "A-B-08:00", which
            // splits into "A", "B" and "08:00", and "B" is passed as start_time.
            card.setId(YCToHPArrayList.get(i).get("locations") + "-" + YCToHPArrayList.get(i).get("start_time"));

            card.setOnClickListener(new Card.OnCardClickListener() {
                @Override
                public void onClick(Card card, View view) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, LineTimeActivity.class);
                    // This reads the card passed to the callback, not the loop variable.
                    intent.putExtra("startStop", card.getId().split("-")[0]);
                    intent.putExtra("start_time",card.getId().split("-")[1]);
                    startActivity(intent);
                }
            });

            CardHeader header = new CardHeader(this);
            //Set the header title
            header.setTitle(YCToHPArrayList.get(i).get("start_time"));
            card.addCardHeader(header);
            // Cards are appended and never cleared, so drawing twice shows each trip twice.
            cards.add(card);
        }
        CardArrayAdapter mCardArrayAdapter = new CardArrayAdapter(this, cards);
        CardListView listView = findViewById(R.id.myList);
        if (listView != null) {
            listView.setAdapter(mCardArrayAdapter);
        }
    }
    ArrayList<Card> cards = new ArrayList<>();
//--------------------<< 接收資料 開始方法區 >>--------------------
//----------XML抓取資料Start----------
    String YCToHPPath;
    public class BusTimeTask extends AsyncTask<Void, Void, Boolean> {
        private InputStreamReader isr;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // The list is replaced on the worker thread and read in onPostExecute; AsyncTask makes
            // these writes visible to the UI thread.
            YCToHPArrayList = new ArrayList<>();
            HashMap<String, String> map = new HashMap<>();
            String txt = "";
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                InputStream stream = null;
                // The path is requested as given; nothing is encoded.
                stream = getUrlData(YCToHPPath);
                // A failed request gives null and then an empty string, leaving the list empty.
                txt = convertStreamToString(stream);
                isr = new InputStreamReader(new ByteArrayInputStream(txt.getBytes("UTF-8")));
                parser.setInput(isr);
                int eventType = parser.getEventType();

                // This holds the last start tag; each text event that is not only whitespace is
                // filed under it until the next start tag.
                String tName = null;

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            tName = parser.getName();


                            break;
                        case XmlPullParser.TEXT:
                            if (parser.isWhitespace()) break;
                            // "id" is stored but never shown on a card.
                            if (tName.equals("id")) {
                                map.put("id", parser.getText());
                            }else if (tName.equals("locations")) {
                                map.put("locations", parser.getText());
                            }
                            else if (tName.equals("start_time")) {
                                map.put("start_time", parser.getText());
                            }
                            else if (tName.equals("name")) {
                                map.put("name", parser.getText());
                            }

                            break;
                        case XmlPullParser.END_TAG:
                            // A closing </bus> ends one trip. A new map keeps trips from sharing
                            // one instance.
                            if (parser.getName().equals("bus")) {
                                // Setting the name to "bus" stops whitespace between trips being
                                // saved as the previous field of the next trip.
                                tName = parser.getName();
                                YCToHPArrayList.add(map);
                                map = new HashMap<>();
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
            // This is always false; onPostExecute ignores it.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Runs on the UI thread. Trips parsed before an error are still drawn.
            drawCardList();
        }

        @Override
        protected void onCancelled() {
        }
    }
    ArrayList<HashMap<String, String>> YCToHPArrayList = new ArrayList<>();

    /**
     * Any exception, including a malformed URI, ends in null, which the caller treats as no data.
     */
    InputStream getUrlData(String url) {
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(new URI(url));
            HttpResponse response = client.execute(request);
            return response.getEntity().getContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Lines are joined with no separator and decoded with the platform default charset. A non-null
     * stream is closed on every path.
     */
    private static String convertStreamToString(InputStream is) {
        // 連線失敗時沒有資料可讀
        if (is == null) {
            return "";
        }
        BufferedReader reader =
                new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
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
//----------XML抓取資料Stop----------
}
