/*
 * Shows a second embedded calendar page, from a different calendar source, in the WebView of the
 * shared activity_ebook layout. The overlay guard is the same as in the other calendar screens:
 * while another window covers this one, touches are dropped and a dialog that cannot be cancelled
 * is shown on each new gesture. On API 31 and later overlay windows are also hidden.
 */
package tw.edu.lorvetia.Calendar;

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

public class NightCalendarActivity extends AppCompatActivity {
    /**
     * Looked up from R.id.webView in onCreate; no other method here uses it.
     */
    WebView webView;


    /**
     * The event never reaches super while the window is obscured, so the embedded page receives no
     * input in that state.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Refuse touches while another window covers this one
        // and show the warning only on ACTION_DOWN, so once per obscured gesture.
        if ((ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        } else if ((ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }




    private void showOverlayWarningDialog() {
        // The builder shows the dialog first so that getButton can return the created buttons. The
        // two cancel flags make the positive button the only way to close it.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }


    private void showSafeMessage() {
        new AlertDialog.Builder(this).setTitle("安全").setMessage("未偵測到任何覆蓋，您可以安心使用。").setPositiveButton("好的", null).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebook);

        // The method is only available from API 31, so older devices rely on dispatchTouchEvent
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getWindow().setHideOverlayWindows(true);
        }

        webView = findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());
        // JavaScript is enabled here before the client is set and the page is loaded, so the first
        // load already runs scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Returning false keeps navigation to any link inside this WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false; // let the WebView load the URL itself
            }
        });

        // Zoom settings below are applied after loadUrl starts the load, and they take effect for
        // later gestures on the page.
        webView.loadUrl("https://www.google.com/calendar/embed?src=CALENDAR_ID%40group.calendar.google.com&ctz=Asia/Taipei");
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

    }


}
