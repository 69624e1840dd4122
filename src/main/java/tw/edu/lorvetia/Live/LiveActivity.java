/*
 * Shows the server's youtube.php page in a WebView with JavaScript enabled, keeps navigation
 * inside that WebView, and refuses touch input while another window covers the screen.
 * dispatchTouchEvent checks every touch before any view receives it and raises a warning dialog.
 * On Android 12 and later, onCreate also asks the system to hide other apps' overlay windows.
 */
package tw.edu.lorvetia.Live;

import android.annotation.SuppressLint;
import tw.edu.lorvetia.NKNUApplication;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import tw.edu.lorvetia.R;

public class LiveActivity extends AppCompatActivity {
    WebView webView;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Either obscured flag drops the event before it reaches any view and raises the warning
        // once per gesture, on its first touch event.
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            // 螢幕覆蓋警告
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        } else if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
            // 螢幕覆蓋警告
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }
    private void showOverlayWarningDialog() {
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null)
                .show();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        // With both ways of cancelling turned off, the dialog closes only through its 確定 button.
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
    }
    private void showSafeMessage() {
        new AlertDialog.Builder(this)
                .setTitle("安全")
                .setMessage("未偵測到任何覆蓋，您可以安心使用。")
                .setPositiveButton("好的", null)
                .show();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebook);

        // setHideOverlayWindows exists only from API level 31 (S), so older devices rely on the
        // touch check alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // 隱藏其他程式的覆蓋視窗
            getWindow().setHideOverlayWindows(true);
        }

        webView = findViewById(R.id.webView);

        webView.setWebChromeClient(new WebChromeClient());

        // Returning false lets the WebView load every link itself instead of handing it to another
        // app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // The URL is the HTTP host from a new NKNUApplication instance followed by youtube.php.
        webView.loadUrl(new NKNUApplication().getHttpHost() + "youtube.php");

        // Zoom support is turned off, and the on-screen zoom buttons are hidden.
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
    }
}
