/*
 * Loads an e-book web page in a WebView by posting encrypted values for the user to the e-book
 * host. onCreate reads the host URLs from the application object, sets up the WebView with
 * JavaScript on and caching off, then starts GetIPTask. The task reads one line from sosGetIP. It
 * then encrypts the current timestamp followed by the saved stuid into textAES. Back on the main
 * thread, it posts a form with that value and the encrypted stuid to eBookHttpHost. While another
 * window covers this one, touches are blocked and a warning dialog appears.
 */
package tw.edu.lorvetia.Ebook;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;

import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;

public class EbookActivity extends AppCompatActivity {

    //UI
    WebView  webView;
    /**
     * eBookHttpHost and sosGetIP are filled in onCreate before GetIPTask starts. textAES is
     * written by the task's background step and read by its main-thread step, so it holds a result
     * only after doInBackground returns.
     */
    String eBookHttpHost, sosGetIP, textAES;

    SharedPreferences userPreference;

    NKNUApplication app;

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Touches are dropped while another window covers this one, fully or partly, so input
        // cannot reach the page through an overlay. The warning is shown only on ACTION_DOWN,
        // once per obscured gesture.
        if ((motionEvent.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        } else if ((motionEvent.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * show() comes before getButton because the dialog's buttons exist only once it is shown.
     */
    private void showOverlayWarningDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("螢幕覆蓋偵測").setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。").setPositiveButton("確定", null).show();
        Button yes = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        yes.setTextColor(Color.BLUE);

        Button no = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        no.setTextColor(Color.BLACK);

        // 對話框不能被點擊外部或按返回鍵取消
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

    }

    private void showSafeMessage() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("安全").setMessage("未偵測到任何覆蓋，您可以安心使用。").setPositiveButton("好的", null).show();

    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebook);
        app = (NKNUApplication) getApplication() ;
        userPreference = getSharedPreferences("user",MODE_PRIVATE);

        // From Android 12 the window also asks the system to hide non-system overlay windows while
        // it is showing. Older versions rely only on the touch filtering in dispatchTouchEvent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            this.getWindow().setHideOverlayWindows(true);
        }


        // Both values must be read before the task started at the end of onCreate, which uses them
        // on its background thread.
        eBookHttpHost   = app.geteBookHttpHost();
        sosGetIP        = app.getSosGetIP();



        webView = findViewById(R.id.webView);

        // Returning false keeps every link loading inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient(){
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            } });

        webView.setWebChromeClient(new WebChromeClient());
        //   規定語法
        WebSettings webSettings = webView.getSettings();
        //   允許執行網頁的js
        webSettings.setJavaScriptEnabled(true);
        //   android提供 設置縮放支援頁面
        webSettings.setSupportZoom(false);
        //   設置自己所有內部縮放控制機制
        webSettings.setBuiltInZoomControls(true);
        //   設置android沒有內部縮放控制按鈕
        webSettings.setDisplayZoomControls(false);
        //   清除快取
        webView.clearCache(true);
        // Together with clearCache above, each load of the e-book page goes to the network instead
        // of a stored copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Started last, after webView is configured, because onPostExecute posts into it.
        new GetIPTask().execute();

    }


    /**
     * Lines are joined with no separator, so a stream with the lines ab and cd gives abcd. On an
     * IOException the text read so far is returned, and the stream is closed in every case.
     */
    private static String convertStreamToString(InputStream is) {
        // 逐行讀取串流並串接成字串，結束後關閉串流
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
    //依據網址取回網頁「內容」
    InputStream getUrlData(String url) {

        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            //呼叫「get」傳遞網址
            HttpGet get = new HttpGet(new URI(url));
            //執行回應
            HttpResponse response = httpClient.execute(get);

            // The body stream is returned still open, so the caller must read and close it, for
            // instance with convertStreamToString.
            return response.getEntity().getContent();

        } catch (Exception e) {
            //列印錯誤訊息
            e.printStackTrace();
        }
        // Null when the URL is not a valid URI or the request fails, so callers must check before
        // reading.
        return null;
    }

    /**
     * doInBackground runs off the main thread for the network read and encryption. onPostExecute
     * runs on the main thread, where touching webView is allowed.
     */
    class GetIPTask extends AsyncTask<Void, Void, String> {

        String inputLine = "";
        private InputStreamReader isr;


        @Override

        protected void onPreExecute() {
        }

        @Override

        protected String doInBackground(Void... params) {

            try {
                URL url = new URL(
                        sosGetIP
                );

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(
                                url.openStream()));
                // Only the first line of the sosGetIP response is kept. It is null if the response
                // is empty.
                inputLine = in.readLine();
                in.close();
                String token = userPreference.getString("token", "");

                // The pattern gives 14 digits in the device's time zone. With a stuid of A123, the
                // plain text is 18 characters, timestamp first.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String dateString = sdf.format(new Date());
                String idString = userPreference.getString("stuid", "");


                String plainText = dateString+idString;
                // If the sosGetIP read above throws, this step is skipped and textAES keeps its
                // earlier value, null on a first run. String.valueOf in onPostExecute turns that
                // null into the text null.
                textAES = app.Encrypt(plainText).trim();



            } catch (Exception e) {
                e.printStackTrace();
            }

            // onPostExecute does not use this return value; the result travels through textAES
            // instead.
            return "";
        }

        @Override

        protected void onPostExecute(String result) {

            try {
                // token carries the encrypted stuid alone, and stuID carries the encrypted
                // timestamp plus stuid; both are form-encoded, so a Base64 '+' stays a '+'.
                String postData = "token="+URLEncoder.encode(app.Encrypt(userPreference.getString("stuid", "")).trim(), "UTF-8")+"&stuID="+URLEncoder.encode(String.valueOf(textAES), "UTF-8") ;

                // postUrl sends the form as a POST body to eBookHttpHost and shows the returned
                // page in webView.
                webView.postUrl(eBookHttpHost, EncodingUtils.getBytes(postData, "base64"));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }




}
