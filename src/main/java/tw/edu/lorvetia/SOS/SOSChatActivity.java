/*
 * Shows the chat page for one SOS report in a WebView. onCreate reads the chat URL and a second
 * URL from the application object, takes the report id from the intent extra "gid", configures the
 * WebView and starts GetIPTask. On a background thread, the task reads one line from the second
 * URL and encrypts the current time plus the stored stuid into textAES. onPostExecute then posts
 * gid and textAES to the chat URL on the UI thread. onResume and onPause publish and clear the
 * current report id on the application object, and touches under an overlay are dropped as in the
 * other SOS screens.
 */
package tw.edu.lorvetia.SOS;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;

import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;

public class SOSChatActivity extends AppCompatActivity {
    String sosChatLink;
    String sosGetIP;
    WebView webView;
    FloatingActionButton trafficBtn;

    NKNUApplication app;

    SharedPreferences userPreference;
    String gid;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Obscured touches, full or partial, never reach the WebView. Only ACTION_DOWN opens the
        // warning, so one gesture gives one dialog.
        if (((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0)) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }else if (((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0)){
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }else{
            return super.dispatchTouchEvent(event);
        }
    }
    private void showOverlayWarningDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null)
                .show();
        // The buttons exist only after show(), so they are colored here rather than on the
        // builder.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);   //顏色
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);   //顏色

        // With both flags off, only the positive button closes the warning.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
    }
    private void showSafeMessage() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("安全")
                .setMessage("未偵測到任何覆蓋，您可以安心使用。")
                .setPositiveButton("好的", null)
                .show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // setHideOverlayWindows needs API 31; on older devices only dispatchTouchEvent guards
            // against overlays.
            getWindow().setHideOverlayWindows(true);
        }
        setContentView(R.layout.activity_sos_chat);

        app = ((NKNUApplication) getApplication());

        sosChatLink = app.getSosChatLink();
        sosGetIP = app.getSosGetIP();

        // SharedPreferences
        userPreference = getSharedPreferences("user", MODE_PRIVATE);

        // The report id arrives as the "gid" extra. Without that extra, gid is null, and string
        // concatenation then puts the text "null" into the title and the POST body.
        gid  = getIntent().getStringExtra("gid");
        webView = findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Returning false makes this WebView load every navigated link itself instead of handing
        // it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return false;
            }
        });

        // onPostExecute runs on the main thread, which stays busy until onCreate returns. So the
        // title and the WebView settings below are always applied before the page is posted.
        GetIPTask getIPTask = new GetIPTask();
        getIPTask.execute();

        setTitle(getTitle() + "，通報編號：" + gid);

        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Clearing the cache and using LOAD_NO_CACHE make every load fetch the chat page from the
        // network.
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The application holds this screen's report id only while the screen is in the
        // foreground; onPause resets it to an empty string.
        app.setCurrentSOS(gid);
    }

    @Override
    protected void onPause() {
        super.onPause();
        app.setCurrentSOS("");
    }

    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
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

    /**
     * Returns the body of a GET response, or null on any failure, including a malformed URL. The
     * caller then owns the open stream, which convertStreamToString reads fully and closes.
     */
    InputStream getUrlData(String url) {
        InputStream is = null;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet request = new HttpGet(new URI(url));

            HttpResponse res = httpClient.execute(request);

            HttpEntity resEntity = res.getEntity();
            is = resEntity.getContent();

        }catch(Exception e){
            e.printStackTrace();
        }
        return is;
    }

    /**
     * Written by doInBackground and read by onPostExecute. It stays null when the background step
     * fails, and String.valueOf then sends the text "null".
     */
    String textAES;
    class GetIPTask extends AsyncTask<Void, Void, String> {
        String inputLine = "";
        private InputStreamReader isr;

        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(Void... unused) {
            String response = "";
            try {
                // Only the first line of the response is read. A network failure here jumps
                // straight to the catch, so the encryption below is skipped and textAES is never
                // set.
                URL whatismyip = new URL(sosGetIP);
                BufferedReader in = new BufferedReader(new InputStreamReader(whatismyip.openStream()));

                inputLine = in.readLine();
                in.close();

                String stToken = userPreference.getString("token", "");
                if(stToken.length() > 10)
                    stToken = stToken.substring(0, 10);

                // The pattern gives 14 digits of local time, from the year down to the seconds.
                // AESDate is those digits followed by the stuid, or the 14 digits alone when no
                // stuid is stored.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String dateString = sdf.format(new Date());

                String stuID = userPreference.getString("stuid", "");
                String AESDate = dateString + stuID;
                textAES = app.Encrypt(AESDate).trim();
            } catch (Exception e) {
                e.printStackTrace();
                return response;
            }
            return response;
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                String stuid = userPreference.getString("stuid", "");
                stuid = app.Encrypt(stuid).trim();

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", stuid);
                // gid is inserted without URL encoding, so it may not contain '&' or '='. textAES
                // is Base64 and is URL-encoded, so its '+' does not arrive as a space.
                String postData = "gid=" + gid + "&stuid=" + URLEncoder.encode(String.valueOf(textAES), "UTF-8");
                // postUrl sends postData as a POST body to sosChatLink and shows the response in
                // the WebView. If anything above throws, nothing is loaded.
                webView.postUrl(sosChatLink, EncodingUtils.getBytes(postData, "base64"));
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
