/*
 * Scans nearby Wi-Fi access points, shows each one's signal level as a bar in a chart, and uploads
 * a quality score the user picks together with that scan. onCreate opens the local report store
 * and calls ScanWifi, which registers WifiReceiver before starting a scan. The receiver fills
 * result_list and the chart once, then unregisters itself. Each score button then starts a
 * WifiReportUploading task: onPreExecute turns result_list into JSON text, and doInBackground
 * posts it as a form. If there is no scan, no network or a "404" reply, the task saves a
 * WifiReport through mDBDao instead. Touches that arrive while another window covers the screen
 * are dropped and trigger a warning dialog.
 */
package tw.edu.lorvetia.NetworkCheck;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

import tw.edu.lorvetia.DBDAO.DBDAO_WifiReport;
import tw.edu.lorvetia.DBDAO.WifiReport;
import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;
import tw.edu.lorvetia.Utils.CheckNetworkState;

/**
 * Shared state: wifi_mng and mDBDao are set in onCreate/ScanWifi before any upload task can use
 * them, and result_list and score are read by the upload tasks.
 */
public class WifiSSIDSignalActivity extends AppCompatActivity {
    protected BarChart mChart;
    private WifiManager wifi_mng;
    private WifiReceiver wifi_rec;
    /**
     * Stays null until the first SCAN_RESULTS_AVAILABLE broadcast arrives, so a score click before
     * that goes to the null-pointer branch in onPreExecute.
     */
    private List<ScanResult> result_list;
    private DBDAO_WifiReport mDBDao;
    private CheckNetworkState checknetworkstate;
    private RadioGroup buttonGroup;
    /**
     * Written by the score button handlers just before each task is created, and copied into the
     * task's own score field at construction.
     */
    private String score;
    private TextView barchart_yaxis;
    private Context mContext;
    /**
     * Set in onCreate and used only for Encrypt in doInBackground.
     */
    NKNUApplication app;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Filter obscured touches by ignoring events with FLAG_WINDOW_IS_OBSCURED set
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            // The dialog is shown only on ACTION_DOWN, so one blocked gesture raises one dialog
            // rather than one per MOVE event.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            // Returning false without calling super keeps the event from ever reaching the views,
            // so no button can be pressed through an overlay.
            return false; // Discard suspicious touches caused by cover screen
        }
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false; // Discard suspicious touches caused by translucent overlays
        }

        // Only touches from an unobscured window get normal dispatch.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Warns the user that the screen is covered and that touches are being ignored.
     */
    private void showOverlayWarningDialog() {
        // 創建 AlertDialog.Builder 對象
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 設置標題和消息
        builder.setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null);
        // 創建並顯示對話框
        AlertDialog dialog = builder.show();
        // The buttons exist only after show(), so their colours must be set after the builder has
        // created the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        // The dialog cannot be dismissed by back or by an outside tap; only the OK button closes
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * Shows a normal, cancelable dialog saying no overlay was found.
     */
    private void showSafeMessage() {
        // 創建 AlertDialog.Builder 對象
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 設置標題和消息
        builder.setTitle("安全")
                .setMessage("未偵測到任何覆蓋，您可以安心使用。")
                .setPositiveButton("好的", null);
        // 創建並顯示對話框
        AlertDialog dialog = builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or those lookups return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_networkcheck_wifissidsignal);
        // Hide overlay windows on Android 12 (SDK 31) and higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31+ this asks the system to hide non-system overlay windows while this window
            // is visible, which works together with the touch filter above.
            getWindow().setHideOverlayWindows(true);
        }
        // Kept as the activity itself so that dialogs built later from the upload task's
        // runOnUiThread blocks have a window to attach to.
        mContext = WifiSSIDSignalActivity.this;
        mChart = findViewById(R.id.barchart);

        buttonGroup = findViewById(R.id.ScoreRadioGroup);

        checknetworkstate = new CheckNetworkState(mContext);


        barchart_yaxis = findViewById(R.id.barchart_yaxis);
        // Vertical axis title, one character per line, because the chart itself does not label its
        // y axis.
        barchart_yaxis.setText("訊\n號\n強\n度\n︵\ndbm\n︶\n︵\n負\n的\n越\n多\n代\n表\n訊\n號\n越\n差\n︶");
        barchart_yaxis.setGravity(Gravity.CENTER_HORIZONTAL);

        mDBDao = new DBDAO_WifiReport(mContext);
        // The store must be open before any upload task calls insertData or queryDataList.
        mDBDao.openDataBase();

        app=(NKNUApplication)this.getApplication();
        // Called last so that mChart exists before the receiver can write to it.
        ScanWifi();

    } //end protected void onCreate(Bundle savedInstanceState) {

    /**
     * Starts a single scan whose results arrive later in WifiReceiver.onReceive, not as a return
     * value.
     */
    private void ScanWifi() {
        //檢查Wifi是否開啟
        checknetworkstate.check(true, true);

        //初始化wifi控制器
        wifi_mng = (WifiManager) getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        //註冊廣播腳收者
        wifi_rec = new WifiReceiver();
        // The receiver is registered before startScan so that a broadcast arriving quickly after
        // the scan starts is not missed.
        registerReceiver(wifi_rec, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        //開始掃描，值會傳到掃描結果onReceive()
        wifi_mng.startScan();

    } //end private void ScanWifi() {

    /**
     * Turns one batch of scan results into chart data and then stops listening, so each ScanWifi
     * call updates the chart at most once.
     */
    class WifiReceiver extends BroadcastReceiver {
        // Called when wifi scan results are available
        @Override
        public void onReceive(Context c, Intent intent) {
            StringBuffer sb = new StringBuffer();
            //取得廣播腳收者的結果
            result_list = wifi_mng.getScanResults();
            ArrayList<BarEntry> signalEntries=new ArrayList<BarEntry>();
            ArrayList<String> ssidLabels = new ArrayList<String>();

            // One pass builds both lists in the same order, so bar index i and label i always
            // refer to the same access point.
            for(int i = 0; i < result_list.size(); i++){
                sb.append(new Integer(i+1).toString() + ".");
                sb.append((result_list.get(i)).toString());
                sb.append("\n");
                // BarEntry takes the value first and the x index second. Using signalEntries.size()
                // as the index keeps bar i aligned with SSID label i in ssidLabels. The level is
                // RSSI in dBm, so every bar is negative, and -45 is a stronger signal than -80.
                signalEntries.add(new BarEntry(result_list.get(i).level, signalEntries.size()));
                // Hidden networks may report an empty SSID, which gives a bar with a blank label.
                ssidLabels.add(result_list.get(i).SSID);
            }
            // An empty scan gives an empty data set, and the chart then shows no bars.
            BarDataSet signalSet = new BarDataSet(signalEntries, "訊號強度(dBm)");

            // The palettes are concatenated into one list; the data set takes bar colours from
            // this list in order, so neighbouring bars get different colours.
            ArrayList<Integer> colors = new ArrayList<Integer>();

            for (int c2 : ColorTemplate.VORDIPLOM_COLORS)
                colors.add(c2);

            for (int c2 : ColorTemplate.JOYFUL_COLORS)
                colors.add(c2);

            for (int c2 : ColorTemplate.COLORFUL_COLORS)
                colors.add(c2);

            for (int c2 : ColorTemplate.LIBERTY_COLORS)
                colors.add(c2);

            for (int c2 : ColorTemplate.PASTEL_COLORS)
                colors.add(c2);

            colors.add(ColorTemplate.getHoloBlue());

            signalSet.setColors(colors);

            // This chart API pairs the x-label list with the data set by index, so ssidLabels
            // supplies the text under each bar.
            BarData data = new BarData(ssidLabels, signalSet);

            mChart.setData(data);
            mChart.animateY(1000);
            // A spacing of 0 asks the axis to draw every SSID label instead of skipping some when
            // space is tight.
            mChart.getXAxis().setSpaceBetweenLabels(0);
            // Unregister broadcast listeners
            unregisterReceiver(wifi_rec);
        } //end public void onReceive(Context c, Intent intent) {
    }  //end class WifiReceiver extends BroadcastReceiver {

    public void ScoreRadio90Clicked(View view) {
        // Each score button sets the shared score field and starts its own upload: 90 sends "3",
        // 60 sends "2", 30 sends "1". Each task keeps the score it was created with.
        score="3";
        WifiReportUploading wifireportuploading = new WifiReportUploading();
        wifireportuploading.setResultList(result_list);
        wifireportuploading.execute((Void) null);
    } //end public void ScoreRadio90Clicked(View view) {

    public void ScoreRadio60Clicked(View view) {
        score="2";
        WifiReportUploading wifireportuploading = new WifiReportUploading();
        wifireportuploading.setResultList(result_list);
        wifireportuploading.execute((Void) null);
    } //end public void ScoreRadio60Clicked(View view) {

    public void ScoreRadio30Clicked(View view) {
        score="1";

        WifiReportUploading wifireportuploading = new WifiReportUploading();
        wifireportuploading.setResultList(result_list);
        wifireportuploading.execute((Void) null);
    } //end public void ScoreRadio30Clicked(View view) {

    /**
     * Built on the UI thread, with the scan list passed in by setResultList before execute; the
     * form post runs on a worker thread, and outcomes are reported through dialogs posted back
     * with runOnUiThread.
     */
    class WifiReportUploading extends AsyncTask<Void, Void, Boolean> {
        List<ScanResult> result_list;
        String uploadpath;
        JSONObject json;
        String result = "";
        /**
         * This initializer runs during new on the UI thread, right after the click handler sets
         * the activity's score, so a later click cannot change a task already created.
         */
        String score = WifiSSIDSignalActivity.this.score;

        /**
         * Must be called before execute, since onPreExecute reads result_list.
         */
        public boolean setResultList(List<ScanResult> scanResults) {
            result_list = scanResults;
            return true;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The upload URL comes from getWifiReport on a new NKNUApplication instance.
            NKNUApplication app = new NKNUApplication();
            uploadpath = app.getWifiReport();

            try {
                // The loop builds objects joined by commas, with no enclosing brackets. For
                // example, two networks give
                // {"SSID":"A","MAC":"…","strength":"-52"},{"SSID":"B",…}, and the strength is sent
                // as text.
                for (int i = 0; i < result_list.size(); i++) {
                    try{
                        json = new JSONObject();
                        json.put("SSID", result_list.get(i).SSID.toString());
                        json.put("MAC", result_list.get(i).BSSID.toString());
                        json.put("strength", "" + result_list.get(i).level);
                        if (i==0) result += json.toString();
                        else result += ","+json.toString();
                    }catch (Exception e){

                    }//end try
                }//end for (int i = 0; i < result_list.size(); i++) {
            }catch (NullPointerException e){
                // No scan results yet: the report is stored without neighbours, as the dialog below
                // says, and sent again at the next start.
                mDBDao.insertData(new WifiReport(getSharedPreferences("user", MODE_PRIVATE).getString("stuid", ""),
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()),
                        wifi_mng.getConnectionInfo().getSSID().replace("\"", ""),
                        Objects.toString(wifi_mng.getConnectionInfo().getBSSID(), ""),
                        wifi_mng.getConnectionInfo().getRssi() + "", result, score));
                runOnUiThread(new Runnable(){
                    public void run(){
                        AlertDialog.Builder a_builder = new AlertDialog.Builder(mContext);
                        a_builder.setTitle("失敗")
                                .setMessage("回傳至學校資料庫失敗，APP會儲存您這次的測試資料直到下次開啟app時在嘗試回傳")
                                .setCancelable(false)
                                .setNegativeButton("OK", new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog,int which){

                                    }}).show();
                    }
                });
                // Cancelling inside onPreExecute means doInBackground is never run, so no post is
                // attempted for this click.
                cancel(true);
            }
        }//end protected void onPreExecute() {

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // A failure anywhere in this block falls through to the empty catch at the end,
                // and then no dialog and no stored report follow.
                final List<NameValuePair> param;
                HttpPost httpPost = new HttpPost(uploadpath);
                HttpClient httpClient = new DefaultHttpClient();
                param = new ArrayList<>(1);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                Date date = new Date();
                SharedPreferences shared = getSharedPreferences("user",MODE_PRIVATE);
                String token = shared.getString("token", "");
                String token_start, stuid;
                if(token.length()>10){
                    token_start = token.substring(0, 10);
                }
                // The stuid parameter is the encrypted text of a 14-digit yyyyMMddHHmmss local
                // time followed directly by the stored stuid, trimmed of surrounding whitespace.
                String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                stuid= shared.getString("stuid", "");
                String now_token = now + stuid;
                now_token = app.Encrypt(now_token).trim();
                param.add(new BasicNameValuePair("stuid", now_token));
                // Unlike the stuid value, the timestamp is sent as plain text with milliseconds.
                param.add(new BasicNameValuePair("timestamp", sdf.format(date)));
                // The platform returns the SSID of the current connection in double quotes when it
                // can be read as UTF-8, so the quotes are removed before sending or storing.
                param.add(new BasicNameValuePair("ssid", wifi_mng.getConnectionInfo().getSSID().replace("\"", "")));
                // The BSSID can be null when not connected; the stored copies below turn null into
                // "" with Objects.toString.
                param.add(new BasicNameValuePair("MAC", wifi_mng.getConnectionInfo().getBSSID()));
                param.add(new BasicNameValuePair("dbm", wifi_mng.getConnectionInfo().getRssi() + ""));
                param.add(new BasicNameValuePair("neighbor", result));
                param.add(new BasicNameValuePair("score", score));
                // Encoding the form as UTF-8 keeps non-ASCII SSIDs, such as Chinese names, intact.
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(param, HTTP.UTF_8);
                urlEntity.setContentEncoding(HTTP.UTF_8);
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                httpPost.setEntity(urlEntity);
                // Connect and read timeouts are 2000 ms each.
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 2000);
                // The active-network check decides between trying the post and saving straight to
                // the local store.
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isConnected() == true) {
                    //有網路
                    // A post that fails (server down, timeout) is stored and told like a "404"
                    // reply.
                    String response = "404";
                    try {
                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        // The whole reply body becomes one string with its line breaks removed,
                        // and only that string is tested below.
                        response = convertStreamToString(httpResponse.getEntity().getContent());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Any reply whose text contains "404" anywhere is treated as a failure. Every
                    // other reply, even an empty one, counts as success.
                    if (response.contains("404")) {
                        WifiReport wifiReport = new WifiReport(shared.getString("stuid", ""),sdf.format(date), wifi_mng.getConnectionInfo().getSSID().replace("\"", ""), Objects.toString(wifi_mng.getConnectionInfo().getBSSID(), ""), wifi_mng.getConnectionInfo().getRssi() + "", result, score);
                        // The report is saved before the dialog is shown, so it is kept even if
                        // the user leaves without pressing OK.
                        mDBDao.insertData(wifiReport);
                        List<WifiReport> list = mDBDao.queryDataList();
                        for(int i = 0 ; i < list.size() ; i++){

                        }
                        // Dialogs must be built on the UI thread, and this method runs on a worker
                        // thread.
                        runOnUiThread(new Runnable(){
                            public void run(){
                                AlertDialog.Builder a_builder = new AlertDialog.Builder(mContext);
                                a_builder.setTitle("失敗")
                                        .setMessage("回傳至學校資料庫失敗，APP會儲存您這次的測試資料直到下次開啟app時在嘗試回傳")
                                        .setCancelable(false)
                                        .setNegativeButton("OK", new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog,int which){
                                                // After a failed upload, pressing OK closes the
                                                // activity.
                                                finish();
                                            }}).show();
                            }
                        });

                    }//end if (response.contains("404")) {

                    else{
                        // After a successful upload the OK button only closes the dialog, so the
                        // user stays on the chart.
                        runOnUiThread(new Runnable(){
                            public void run(){
                                AlertDialog.Builder a_builder = new AlertDialog.Builder(mContext);
                                a_builder.setTitle("成功")
                                        .setMessage("測試結果回傳成功！")
                                        .setCancelable(false)
                                        .setNegativeButton("OK", new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog,int which){

                                            }}).show();
                            }
                        });
                    }


                }
                else {
                    //沒有網路
                    WifiReport wifiReport = new WifiReport(shared.getString("stuid", ""),sdf.format(date), wifi_mng.getConnectionInfo().getSSID().replace("\"", ""), Objects.toString(wifi_mng.getConnectionInfo().getBSSID(), ""), wifi_mng.getConnectionInfo().getRssi() + "", result, score);
                    // With no connection the report is stored without a network attempt, and the
                    // same failure dialog, which also closes the activity, is shown.
                    mDBDao.insertData(wifiReport);

                    runOnUiThread(new Runnable(){
                        public void run(){
                            AlertDialog.Builder a_builder = new AlertDialog.Builder(mContext);
                            a_builder.setTitle("失敗")
                                    .setMessage("回傳至學校資料庫失敗，APP會儲存您這次的測試資料直到下次開啟app時在嘗試回傳")
                                    .setCancelable(false)
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialog,int which){
                                            finish();
                                        }}).show();
                        }
                    });

                } //end else if (info != null && info.isConnected() == true) {
            }
            catch(Exception e) {
            } //end catch(Exception e) {
            // The result is false whatever happened; success or failure is shown only through the
            // dialogs above.
            return false;
        } //end protected Boolean doInBackground(Void... voids) {

        //讀取Url 網址的內容
        InputStream getUrlData(String url) {
            // Stays null when the URL is malformed or the request fails, so the caller must check
            // for null.
            InputStream data = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(new URI(url));
                HttpResponse response = httpClient.execute(httpGet);
                data = response.getEntity().getContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        } //end InputStream getUrlData(String url) {

        /**
         * Reads the stream to the end and always closes it, even when reading fails.
         */
        private String convertStreamToString(InputStream is) {
            // No charset is given, so bytes are decoded with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            try {
                // readLine drops line terminators, so a body of "ok" and "404" on two lines
                // becomes "ok404", and it still matches the "404" test.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A read error part-way through returns whatever was read before it, possibly an empty
            // string.
            return sb.toString();
        }



    }

}
