/*
 * Hosts a web page in a WebView, optionally appending an account parameter built from the current
 * time and the stored student id, and runs a caller-supplied script after each page finishes.
 * Touches that arrive while another window covers this one are dropped and answered with a warning
 * dialog. File inputs on the page go through takePhoto, which opens a gallery-or-camera chooser.
 * onActivityResult then answers whichever saved WebView callback is pending, either the older
 * single-Uri one or the newer Uri-array one, and clears it. The intent extras URL, pre_script and
 * auth_method drive the setup in onCreate.
 */
package tw.edu.lorvetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RWDWebView extends AppCompatActivity {

    WebView webView;
    /**
     * Starts as the URL extra; onCreate appends the AppcAccount parameter to it in place when
     * auth_method is "true".
     */
    String URL;
    boolean loaded=false;
    NKNUApplication app;
    String pre_script,auth_method;
    /**
     * Trimmed output of app.Encrypt for the timestamp-plus-student-id text; written by onCreate
     * and again by LoadWebURLWithAuth.
     */
    String textAES;
    /**
     * Pending callback from the older openFileChooser path; it is non-null only between takePhoto
     * and onActivityResult.
     */
    private ValueCallback<Uri> mUploadCallbackBelow;
    /**
     * Pending callback from onShowFileChooser (Android 5.0 and later), cleared once answered.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;
    private Uri mCapturedImageURI = null;
    /**
     * File Uri the camera is told to write to; used as the result whenever the chooser returns no
     * data Uri.
     */
    private Uri imageUri;
    /**
     * Request code shared by takePhoto and onActivityResult to recognise the chooser's result.
     */
    private int REQUEST_CODE = 1234;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 視窗被其他視窗遮擋
        if ((ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            // A touch flagged as passing through a covering window never reaches the views. The
            // dialog opens only on ACTION_DOWN, so one gesture yields one dialog rather than one
            // per move event.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false; // 攔截觸控，防止在遮擋狀況下進行操作
        }

        // 視窗被其他視窗部分遮擋
        if ((ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
            // Partial cover is treated exactly like full cover: the event is dropped and reported
            // as unhandled.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }

        // Only touches carrying neither flag reach normal dispatch.
        return super.dispatchTouchEvent(ev);
    }

    private void showOverlayWarningDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        // Together these leave the positive button as the only way to close the warning.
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
        Bundle bundle = getIntent().getExtras();

        // setHideOverlayWindows exists only from API 31, so older devices rely solely on the touch
        // filtering in dispatchTouchEvent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // API 31 以上隱藏非系統的覆蓋視窗
            getWindow().setHideOverlayWindows(true);
        }

        setContentView(R.layout.activity_rwdweb_view);
        app = (NKNUApplication) getApplication();
        webView = findViewById(R.id.webView);

        // All three values come from the launching intent; auth_method is compared with "true"
        // below, so it must be present.
        URL = bundle.getString("URL");
        pre_script = bundle.getString("pre_script");
        auth_method = bundle.getString("auth_method");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs pre_script wrapped in an immediately invoked function after every page
                // load, including later navigations inside the view.
                webView.loadUrl("javascript:(function(){" + pre_script + "})()");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps link navigation inside this WebView, so onPageFinished
                // also fires for those pages.
                return false;
            }
        });
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        String stuid = sp.getString("stuid", "");

        // account
        SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss");
        Date cur_time = new Date();
        // The plain text is a 14-digit local timestamp followed by the stored student id, which is
        // empty when none was saved.
        String text = ft.format(cur_time) + stuid;
        textAES = app.Encrypt(text).trim();

        webView.getSettings().setJavaScriptEnabled(true);  //support JS
        if(auth_method.equals("true")) {
            String encodedAccount = "";
            try {
                // Percent-encoding stops any +, / or = in the encrypted text from being read as
                // query syntax.
                encodedAccount = URLEncoder.encode(textAES, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The separator depends on the existing URL: page?id=3 becomes
            // page?id=3&AppcAccount=..., while page becomes page?AppcAccount=... Because the field
            // itself is changed, the parameter stays part of URL from here on.
            URL += (URL.contains("?") ? "&" : "?") + "AppcAccount=" + encodedAccount;
            webView.loadUrl(URL);
        }
        else webView.loadUrl(URL);
        webView.getSettings().setSupportZoom(false);  //是否可以縮放
        webView.getSettings().setBuiltInZoomControls(true); //啟用內建縮放
        webView.getSettings().setDisplayZoomControls(false); //隱藏縮放按鈕
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);

        // Installs the chrome client that routes the page's file inputs to takePhoto.
        startWebView();
    }

    private void startWebView() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            // 舊版 WebView 的檔案選擇接口
            private void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadCallbackBelow = uploadMsg;
                takePhoto();
            }

            // Older WebViews look up these public openFileChooser overloads by signature, so they
            // carry no @Override. Both overloads ignore the extra arguments and defer to the
            // private helper.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg);
            }


            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType,
                                        String capture) {
                openFileChooser(uploadMsg);
            }

            // 5.0以上系统接口
            @Override
            public boolean onShowFileChooser(final WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // Saving the callback lets onActivityResult answer it later. Returning true tells
                // the WebView that the app will deliver the result, so the callback must
                // eventually be invoked, with null on cancel.
                mUploadCallbackAboveL = filePathCallback;  //回调对象保存

                takePhoto();
                return true;
            }
        });
    }

    private static final int FILECHOOSER_RESULTCODE = 2888;
    public static final int REQUEST_SELECT_FILE = 100;

    /**
     * 拍照两种方法统一调用方法
     */
    private void takePhoto() {
        // The photo path lies in the shared Pictures folder, with a name of IMG_ followed by the
        // current time in yyyyMMdd_hhmmss form.
        String sdPath = Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_PICTURES
                + File.separator;
        // 以当前时间作为文件名称
        CharSequence format = DateFormat.format("yyyyMMdd_hhmmss",
                Calendar.getInstance(Locale.CHINA));
        File photoFile = new File(sdPath + "IMG_" + format + ".jpg");
        // 配合activity_result使用，
        imageUri = Uri.fromFile(photoFile);

        // 開啟相機
        final Intent captureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to imageUri, so its result intent
        // normally carries no data Uri.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // 開啟圖片選擇
        final Intent imagePickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // The chooser offers the gallery picker and, through EXTRA_INITIAL_INTENTS, the camera as
        // an extra entry, so one result path handles both.
        final Intent chooserIntent = Intent.createChooser(imagePickerIntent,
                "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                new Parcelable[]{captureIntent});
        //监听回调：结果回调到onActivityResult
        startActivityForResult(chooserIntent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // The older callback is checked first; if neither is pending, nothing is waiting for a
            // file and a toast is shown instead.
            if (null != mUploadCallbackBelow) {
                chooseBelow(resultCode, data);
            } else if (null != mUploadCallbackAboveL) {
                chooseAbove(resultCode, data);
            } else {
                Toast.makeText(this, "發生錯誤", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 舊版接口回调本地或者照相机
     *
     * @param resultCode
     * @param data
     */
    private void chooseBelow(int resultCode, Intent data) {
        // A gallery pick arrives as data.getData(). A camera result has no data Uri, so imageUri
        // stands in for it.
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
                Uri result = data.getData();
                if (result != null) {
                    mUploadCallbackBelow.onReceiveValue(result);
                } else {
                    mUploadCallbackBelow.onReceiveValue(imageUri);
                }
            } else {
                mUploadCallbackBelow.onReceiveValue(imageUri);
            }
        } else {
            // Answering null on cancel lets the page's file input be used again.
            mUploadCallbackBelow.onReceiveValue(null);
        }
        // Clearing the field keeps a later result from being sent to this already-answered
        // callback.
        mUploadCallbackBelow = null;
    }

    /**
     * 5.0系统以上回调本地或者照相机
     *
     * @param resultCode
     * @param data
     */
    private void chooseAbove(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
                Uri result = data.getData();
                if (result != null) {
                    // The newer callback takes an array, which here always holds exactly one Uri.
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{result});
                } else {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
                }
            } else {
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
            }
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        mUploadCallbackAboveL = null;
    }

    /**
     * Asks the media scanner to index the file at imageUri so that a camera photo shows up in
     * galleries; it runs for gallery picks as well.
     */
    private void updatePhotos() {
        // Update the MediaScanner database
        Intent intent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        sendBroadcast(intent);
    }

    /**
     * Performs a blocking HTTP GET and returns the response body stream. It returns null if the
     * URI is malformed or the request throws, and the caller must close the stream.
     */
    InputStream getUrlData(String url) {
        InputStream inputStream = null;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(new URI(url));
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream;
    }
    private static String convertStreamToString(InputStream is) {

        // readLine drops line breaks, so input "a\nb" comes back as "ab". The stream is closed in
        // finally whether or not reading fails.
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
     * 產生驗證參數後載入網頁的非同步類
     */

    public class LoadWebURLWithAuth extends AsyncTask<Void, Void, Boolean> {
        private InputStreamReader inputStreamReader;



        @Override
        protected void onPreExecute() {
        }

        /**
         * Rebuilds textAES off the UI thread from the current time and the stored student id, the
         * same way onCreate does.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
            String stuid = sp.getString("stuid", "");

            // account
            SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss");
            Date cur_time = new Date();
            String text = ft.format(cur_time) + stuid;
            textAES = app.Encrypt(text).trim();
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            String encodedAccount = "";
            if(auth_method.equals("true")) {
                try {
                    encodedAccount = URLEncoder.encode(textAES, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Appends the parameter to a new string rather than to URL, so repeated runs do
                // not stack AppcAccount parameters. textAES here comes from doInBackground, which
                // always completes before onPostExecute.
                webView.loadUrl(URL + (URL.contains("?") ? "&" : "?") + "AppcAccount=" + encodedAccount);
            }
            else webView.loadUrl(URL);

        }

        @Override
        protected void onCancelled() {

        }
    }
}
