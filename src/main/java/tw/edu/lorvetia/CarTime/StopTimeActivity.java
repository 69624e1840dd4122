package tw.edu.lorvetia.CarTime;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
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
import java.net.URLEncoder;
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
 * Shows the departures for one stop. The stop name arrives in the "stop_name" extra, its XML is
 * fetched from the bus stop time path, and each <stop> element becomes one card.
 */
public class StopTimeActivity extends AppCompatActivity {

    private Context mContext;
    NKNUApplication app;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch made while another app draws over the window is swallowed. Returning false keeps
        // it from every view, and the warning appears once per such gesture.
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }
        // This flag covers overlays elsewhere on the screen, not under the touch point.
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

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
        // The dialog can only be closed with its button; back and outside taps are ignored.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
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
        mContext=this;

        // 安卓 12 以上隱藏其他程式的覆蓋視窗。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 the window also hides non-system overlays. On older versions only
            // the touch checks apply.
            getWindow().setHideOverlayWindows(true);
        }

        app = (NKNUApplication)getApplication();
        stopTimePath = app.getBusStopTime();

        Intent intent = getIntent();
        // The extra must be present. It is encoded into the request path, and a null makes
        // URLEncoder throw a NullPointerException, which the task does not catch.
        stopName = intent.getStringExtra("stop_name");

        setTitle(intent.getStringExtra("stop_name"));

        new StopTimeTask().execute();
    }

    /**
     * Cards are appended, not replaced, so a second call shows every entry twice. A field missing
     * from a map shows as the text "null".
     */
    void drawCardList(){

        Card card;

        for (int i=0;i<stopTimeArrayList.size();i++)
        {
            card = new Card(this, R.layout.card_view);
            card.setTitle("方向：" + stopTimeArrayList.get(i).get("name")
                    + "\n備註："+ stopTimeArrayList.get(i).get("note")
                    + "\n");
            card.setId(stopTimeArrayList.get(i).get("line_id")
                            +"-" + stopTimeArrayList.get(i).get("start_time"));

            CardHeader header = new CardHeader(this);
            //Set the header title
            header.setTitle(stopTimeArrayList.get(i).get("stop_time"));
            card.addCardHeader(header);
            cards.add(card);
        }

        CardArrayAdapter mCardArrayAdapter = new CardArrayAdapter(this, cards);

        CardListView listView = findViewById(R.id.myList);
        if (listView != null) {
            listView.setAdapter(mCardArrayAdapter);
        }
    }
    ArrayList<Card> cards = new ArrayList<Card>();
//--------------------<< 接收資料 開始方法區 >>--------------------
//----------XML抓取資料Start----------
    String stopTimePath;
    String stopName;

    public class StopTimeTask extends AsyncTask<Void, Void, Boolean> {
        private InputStreamReader isr;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // The list is replaced on the worker thread and read in onPostExecute; AsyncTask makes
            // these writes visible to the UI thread.
            stopTimeArrayList = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> map = new HashMap<String, String>();
            String txt = "";
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                InputStream stream = null;
                // The name becomes a single path segment. URLEncoder uses form encoding, so "A B"
                // is requested as ".../A+B", not "A%20B".
                stream = getUrlData(stopTimePath + "/" + URLEncoder.encode(stopName, "UTF-8"));
                // A failed request gives null, which becomes an empty string here, so no records
                // are found and the list stays empty.
                txt = convertStreamToString(stream);
                isr = new InputStreamReader(new ByteArrayInputStream(txt.getBytes("UTF-8")));
                parser.setInput(isr);
                int eventType = parser.getEventType();

                // This holds the name of the last start tag; each text event that is not only
                // whitespace is filed under it until the next start tag.
                String tName = null;

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            tName = parser.getName();


                            break;
                        case XmlPullParser.TEXT:
                            if (parser.isWhitespace()) break;
                            if (tName.equals("stop_time")) {
                                map.put("stop_time", parser.getText());
                            }else if (tName.equals("name")) {
                                map.put("name", parser.getText());
                            }
                            else if (tName.equals("note")) {
                                map.put("note", parser.getText());
                            }

                            break;
                        case XmlPullParser.END_TAG:
                            // A closing </stop> ends one record. A fresh map is started so records
                            // never share an instance.
                            if (parser.getName().equals("stop")) {
                                // Setting the name to "stop" stops whitespace between records
                                // being stored under the previous field in the new map.
                                tName = parser.getName();
                                stopTimeArrayList.add(map);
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
            // This is always false; onPostExecute ignores the result.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Runs on the UI thread. Records parsed before an error are still drawn.
            drawCardList();
        }

        @Override
        protected void onCancelled() {
        }
    }

    ArrayList<HashMap<String, String>> stopTimeArrayList = new ArrayList<>();

    /**
     * Returns null on any failure, including a malformed URI; the caller treats null as no data.
     */
    InputStream getUrlData(String url) {
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(new URI(url));
            HttpResponse response = client.execute(request);
            return response.getEntity().getContent();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lines are joined with no separator, so line breaks are dropped, and bytes are decoded with
     * the platform default charset. A non-null stream is closed on every path.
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
