/*
 * Shows a card list of campus hosts and measures each host's response time with the system ping
 * command, one host at a time, two pings per host. On start the host list is read from the local
 * database, or from a built-in list if the query returns null; a background task then downloads an
 * XML list and, if the whole list parses, stores it in the database and uses it instead. Each
 * entry is an "address,label" string in testUrl, and card i shows entry i. A chain of single-run
 * tasks pings the host at pingLocation and appends the result to its card. After the last host,
 * the refresh item is enabled and a dialog offers a trace route test. Touches are dropped while
 * another window covers this one.
 */
package tw.edu.lorvetia.NetworkCheck;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Button;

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
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import tw.edu.lorvetia.DBDAO.DBDAO_TestUrl;
import tw.edu.lorvetia.DBDAO.TestInformation;
import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;
import tw.edu.lorvetia.Utils.CheckNetworkState;

public class ResponseTimeTestActivity extends AppCompatActivity {

    Context mContext;
    CardListView listView;
    /**
     * One card per testUrl entry, in the same order, so an index picks both the card and its host.
     */
    ArrayList<Card> cards  = new ArrayList<>();
    /**
     * Entries have the form "address,[area] buildings"; the text before the first comma is pinged
     * and the text after it is the card header, so each entry must contain a comma.
     */
    ArrayList<String> testUrl = new ArrayList<>();
    /**
     * Addresses whose ping reported 100% packet loss, each kept once; its size is shown in the
     * closing dialog.
     */
    ArrayList<String> noResponse = new ArrayList<>();
    CheckNetworkState checknetworkstate;

    /**
     * Only the most recent task in the ping chain; each run's onPostExecute replaces it with the
     * next one.
     */
    private ResponseTestTimeTask mResponseTestTimeTask = null;
    private UpdateTestUrlTask mUpdateTestUrlTask = null;
    private CardArrayAdapter mCardArrayAdapter = null;
    /**
     * pingTime counts the pings done on the current host (0 or 1); pingLocation is the index into
     * cards and testUrl of the host under test.
     */
    private int pingTime = 0,pingLocation = 0;
    AlertDialog aDialog;
    /**
     * Set in onCreateOptionsMenu and used when the last ping finishes to enable refresh.
     */
    Menu menu;
    DBDAO_TestUrl mDBDao;
    NKNUApplication app;

    // Touchjacking detection
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A fully or partly obscured window gets the same handling: the event is consumed without
        // reaching the views.
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            // The dialog is raised only on ACTION_DOWN, so one gesture opens one dialog, not one
            // per move event.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        } else if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    private void showOverlayWarningDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null)
                .show();

        Button btnOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnOk.setTextColor(Color.BLUE);
        Button btnCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnCancel.setTextColor(Color.BLACK);

        // Applied after show(), so the dialog can be closed only with its positive button.
        dialog.setCanceledOnTouchOutside(false);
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
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_networkcheck_responsetimetest);

        // On Android 12 and later the system is asked to hide other apps' overlay windows above
        // this window.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            getWindow().setHideOverlayWindows(true);
        }

        mContext = this;

        app = (NKNUApplication) getApplication();

        // 建立DB
        mDBDao = new DBDAO_TestUrl(mContext);
        mDBDao.openDataBase();   //開資料庫連線

        //check network state
        checknetworkstate = new CheckNetworkState(mContext);
        // Needs mDBDao and checknetworkstate from the lines above.
        loadTestUrl();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_responsetimetest, menu);
        this.menu = menu;
        MenuItem refresh  = menu.findItem(R.id.menu_button_refresh);
        refresh.setIcon(R.drawable.ic_refresh_black_48dp);
        // Refresh stays disabled until every host is tested, so onOptionsItemSelected can cancel
        // the ping task without it being null.
        refresh.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_button_refresh) {
            Intent intent = new Intent(this, ResponseTimeTestActivity.class);
            // The current ping chain is cancelled, then the activity starts again as a new
            // instance, rebuilding the list and restarting the tests from the first host.
            mResponseTestTimeTask.cancel(true);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    void loadTestUrl(){
        checknetworkstate.check(true, true);

            // 資料庫是否存在
            List<TestInformation> data = mDBDao.queryDataList();

            // A null result falls back to the built-in list; a non-null empty list leaves testUrl
            // empty until the download replaces it.
            if (data != null) {
                for(TestInformation d : data){
                    testUrl.add(d.getIP() + ",[" + d.getArea() + "] " + d.getBuildings());
                }
            }
            else{
                //add test url
                testUrl.add("203.0.113.1,[和平] 和平校區Core Switch");
                testUrl.add("www.campus.example,[和平] 電算中心");
                testUrl.add("203.0.113.2,[和平] 藝術大樓");
                testUrl.add("203.0.113.3,[和平] 行政大樓");
                testUrl.add("203.0.113.4,[和平] 活動中心(語教中心部落格)");
                testUrl.add("203.0.113.5,[和平] 活動中心(南區職涯中心網頁)");
                testUrl.add("203.0.113.6,[和平] 綜合大樓");
                testUrl.add("203.0.113.7,[和平] 教師單身宿舍");
                testUrl.add("203.0.113.8,[燕巢] 燕巢Core Switch");
                testUrl.add("203.0.113.9,[燕巢] 圖資大樓");
                testUrl.add("203.0.113.10,[燕巢] 高斯大樓");
                testUrl.add("203.0.113.11,[燕巢] 寰宇大樓");
                testUrl.add("203.0.113.12,[燕巢] 科技大樓1");
                testUrl.add("203.0.113.13,[燕巢] 科技大樓2");
                testUrl.add("203.0.113.14,[燕巢] 科技大樓3");
                testUrl.add("203.0.113.15,[燕巢] 生科大樓");
                // Only the built-in list gets its addresses replaced; entries read from the
                // database are used as stored.
                useTestHosts(testUrl);
            }

            //set adapter, draw card list
            mUpdateTestUrlTask = new UpdateTestUrlTask();
            mUpdateTestUrlTask.execute((Void) null);
    }

    /**
     * With the system property lorvetia.testHosts (comma-separated) set, the fixed addresses of an
     * "address,label" list are replaced in order by its entries, cycling; the labels are kept.
     */
    static void useTestHosts(List<String> list) {
        // An unset or empty property leaves the list unchanged.
        String testHosts = System.getProperty("lorvetia.testHosts");
        if (testHosts == null || testHosts.isEmpty()) {
            return;
        }
        String[] hosts = testHosts.split(",");
        for (int i = 0; i < list.size(); i++) {
            // The new host is joined to the old entry from its comma on, so the comma and label
            // survive; with hosts "a,b" and three entries the addresses become a, b, a.
            list.set(i, hosts[i % hosts.length].trim() + list.get(i).substring(list.get(i).indexOf(",")));
        }
    }

    /**
     * Runs on the background thread of UpdateTestUrlTask before any card is drawn, so replacing
     * testUrl here still keeps cards and entries in step. Any exception is printed, and the
     * database and testUrl keep their previous contents.
     */
    void UpdateTestUrl(){
        Map<String,String> map = new HashMap<>();
        XmlPullParserFactory factory;
        XmlPullParser parser=null;
        try {
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();

            //將XML資料Parse進來
            String xml = convertStreamToString(getUrlData(app.getNetworkCheckPingIPList()));
            // The downloaded lines are joined without separators before parsing, and the parser
            // reads the text back through a UTF-8 byte stream.
            parser.setInput(new InputStreamReader(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
            if (!xml.isEmpty()) {
                ArrayList<String> urls = new ArrayList<>();
                // Each dt record is kept here as it closes. The table is cleared and rewritten only
                // after the whole list has parsed with at least one record, so an error page or a
                // list cut off partway (it ends inside its elements) leaves the stored list and the
                // one in use as they were.
                List<TestInformation> rows = new ArrayList<>();

                String TagName = null;
                int event = parser.getEventType();
                while(event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            // TagName remembers the most recent start tag, so that the following
                            // text event that is not only whitespace can be stored under IP, Area
                            // or Buildings.
                            TagName = parser.getName();

                            break;
                        /*****END_Tag*****/
                        case XmlPullParser.END_TAG:
                            if (parser.getName().equals("dt")) {
                                //待寫入資料庫
                                TagName = parser.getName();
                                // A dt missing an IP, Area or Buildings element yields a row with
                                // null there and an entry with the text "null" in it.
                                rows.add(new TestInformation(map.get("IP"), map.get("Area"), map.get("Buildings")));
                                urls.add(map.get("IP") + ",[" + map.get("Area") + "] " + map.get("Buildings"));
                                // A new map per record keeps one dt's values from carrying into
                                // the next.
                                map = new HashMap<>();
                            }
                            break;
                        case XmlPullParser.TEXT:
                            if (parser.isWhitespace()) break;
                            // Only text directly after an IP, Buildings or Area start tag is kept;
                            // text after other tags is skipped.
                            if (TagName.equals("IP")) {
                                map.put("IP", parser.getText());
                            }

                            if (TagName.equals("Buildings")) {
                                map.put("Buildings", parser.getText());
                            }

                            if (TagName.equals("Area")) {
                                map.put("Area", parser.getText());
                            }
                            break;
                    }
                    event = parser.next(); // Go to next tag
                }
                // A depth of 0 means every opened element was closed; only then are the rows
                // written and the new entries used.
                if (!rows.isEmpty() && parser.getDepth() == 0) {
                    mDBDao.deleteAllData();
                    for (TestInformation row : rows) mDBDao.insertData(row);
                    testUrl = urls;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    void drawCardList(){
        for(int i = 0; i < testUrl.size(); i++) {
            Card card = new Card(this, R.layout.card_view);
            CardHeader header = new CardHeader(this);

            // The header is the text after the first comma, such as "[area] buildings"; the title
            // starts with the label that ping results are appended to.
            header.setTitle(testUrl.get(i).substring(testUrl.get(i).indexOf(",")+1));
            card.setTitle("回應時間：\n");
            card.addCardHeader(header);
            cards.add(card);
        }

        mCardArrayAdapter = new CardArrayAdapter(this, cards);
        listView = findViewById(R.id.myList);

        // Without the list view in the layout, cards are still built and tested, but nothing is
        // shown.
        if (listView != null) {
            listView.setAdapter(mCardArrayAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancelling stops the chain, since a cancelled AsyncTask skips onPostExecute and so never
        // starts the next task.
        if (mResponseTestTimeTask != null) {
            mResponseTestTimeTask.cancel(true);
        }
    }

    void startTesting(){
        Card card = cards.get(pingLocation);
        // The address is the text before the first comma; the ping result is appended to the
        // title, so two runs give e.g. "回應時間：\n12.3 ms 11.8 ms ".
        card.setTitle(card.getTitle()+ping(testUrl.get(pingLocation).substring(0,testUrl.get(pingLocation).indexOf(","))));
    }

    /**
     * ping reads testUrl at pingLocation to record a lost host, so url must be the address of that
     * same entry.
     */
    public String ping(String url)
    {
        BufferedReader in;
        StringBuffer output = new StringBuffer();
        String str;
        try{
            String host = url.trim();
            // An empty host or one starting with "-" is refused, so the argument can't be read by
            // ping as an option; the exception returns "".
            if (host.isEmpty() || host.startsWith("-")) {
                throw new IllegalArgumentException("Invalid host: " + host);
            }
            // An argument array, not one command string, passes the host as a single argument.
            Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-W", "2", "-O", host});//設定只送出1個封包,等候2秒
            // Waits for ping to exit before reading, so the whole output is available; with -W 2 a
            // single packet waits about two seconds at most.
            process.waitFor();

            in = new BufferedReader(new InputStreamReader(process.getInputStream()));

            while((str = in.readLine()) != null) {
                if(str.contains("time=")){
                    // A line such as "... time=12.3 ms" gives "12.3 ms ", the text after its last
                    // "=".
                    output.append(str.substring(str.lastIndexOf("=") + 1) +" ");
                }else if(str.contains("100% packet loss")){
                    output.append("無回應 ");
                    // The address is added only once, though each host is pinged twice.
                    if(!noResponse.contains(testUrl.get(pingLocation).substring(0,testUrl.get(pingLocation).indexOf(",")))){
                        noResponse.add(testUrl.get(pingLocation).substring(0,testUrl.get(pingLocation).indexOf(",")));
                    }
                }
            }
            return output.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Each run pings one host once, then waits a second; onPostExecute on the UI thread decides
     * the next host and starts a new task, so only one ping runs at a time.
     */
    public class ResponseTestTimeTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            startTesting();

            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            mCardArrayAdapter.notifyDataSetChanged();  //對list的資料進行更新

            // pingTime 0 becomes 1 and the same host is pinged again; on 1 it goes back to 0 and
            // pingLocation moves on, so each host is tested twice.
            if (pingTime < 1) {
                pingTime++;
            } else {
                pingTime = 0;
                pingLocation++;
            }

            // Once pingLocation reaches cards.size(), every host has been tested and the chain
            // ends.
            if(pingLocation < cards.size()){
                mResponseTestTimeTask = new ResponseTestTimeTask();
                mResponseTestTimeTask.execute((Void) null);
            }
            else{
                MenuItem refresh  = menu.findItem(R.id.menu_button_refresh);
                refresh.setIcon(R.drawable.ic_refresh_white_48dp);
                refresh.setEnabled(true);

                // The count includes each address only once, whichever of its two pings lost the
                // packet; 確定 opens TraceRouteActivity and 取消 only closes the dialog.
                aDialog = new AlertDialog.Builder(mContext).setTitle("測試結束")
                        .setMessage("發現"+noResponse.size()+"台主機沒有回應，是否進一步測試並回報")
                        .setCancelable(false)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, TraceRouteActivity.class);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        }
    }


    /*
     * 將網頁內容轉成String
     */
    private static String convertStreamToString(InputStream is) {
        // Reads the stream with the platform default charset and appends lines without their line
        // breaks; the stream is closed in every case.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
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

    /*
     * 透過url取得網頁資料與網頁連線回傳資料
     */
    InputStream getUrlData(String url) {
        // Returns null when the URI is malformed or the request or response fails; the exception
        // is printed.
        InputStream dataIs = null;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpUriRequest request = new HttpGet(new URI(url));
            HttpResponse response = client.execute(request);
            dataIs = response.getEntity().getContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataIs;
    }

    class UpdateTestUrlTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        //doInBackground屬於執行緒，跑背景的
        protected Boolean doInBackground(Void... params) {
            try {
                // UpdateTestUrl catches every Exception itself, so this catch covers only
                // NullPointerException thrown outside it.
                UpdateTestUrl();
            }
            catch (NullPointerException e){
                e.printStackTrace();
            }

            return false;
        }

        @Override
        //onPostExecute屬於UI執行緒
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            // Runs after the download has finished or failed, so cards are built from the final
            // testUrl before the first ping task starts at pingLocation 0.
            drawCardList();  //繪出主機list
            mResponseTestTimeTask = new ResponseTestTimeTask();  //開始排程
            mResponseTestTimeTask.execute((Void) null);
        }
    }
}
