/*
 * Shows a web page inside a WebView. The page address comes from the "BookInfoURL" extra of the
 * launching intent, and the view runs with JavaScript on, zoom turned off and caching disabled.
 * dispatchTouchEvent screens every touch: an event flagged as passing through an overlaying window
 * is swallowed, and a warning dialog appears when such a gesture starts. On Android 12 and later
 * the window also asks the system to hide non-system overlay windows.
 */
package tw.edu.lorvetia.PhoneBook;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import tw.edu.lorvetia.R;

public class BookInfoActivity extends AppCompatActivity {
    WebView webView;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches arriving while another window covers this one are dropped, and the first touch
        // of each such gesture shows a warning. Returning false stops the event from reaching any
        // view. The fully and partially obscured cases are separate flags, so both are checked.
        if ((ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }

        // 檢查其他惡意覆蓋
        if ((ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }
    /**
     * The button colours are set after show() because getButton only returns buttons once the
     * dialog exists. Both cancel flags are cleared, so only the OK button closes the warning.
     */
    private void showOverlayWarningDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定",null).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }
    /**
     * Plain confirmation dialog. It stays cancelable, unlike the overlay warning.
     */
    private void showSafeMessage() {
        new AlertDialog.Builder(this)
                .setTitle("安全")
                .setMessage("未偵測到任何覆蓋，您可以安心使用。")
                .setPositiveButton("好的",null)
                .show();
    }
    /**
     * The launching intent must carry extras with a "BookInfoURL" string. getExtras() returns null
     * when it has none, and reading the URL then fails.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();

        setContentView(R.layout.activity_rwdweb_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getWindow().setHideOverlayWindows(true);
        }
        String url = bundle.getString("BookInfoURL");
        webView = findViewById(R.id.webView);
        // Returning false keeps every link the page follows inside this WebView instead of handing
        // it to an external browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        // Zoom support is off, so the built-in controls enabled next, already hidden from view,
        // cannot zoom the page.
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Clearing the cache including disk files, together with LOAD_NO_CACHE, makes every
        // resource come from the network, so a reopened book page shows current data.
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

    }
}
