/*
 * Runs an activity that refuses touch input while another window covers it, and tells the user why
 * with a modal dialog. dispatchTouchEvent checks each touch before any view receives it. On
 * Android 12 (API 31) and later, onCreate also asks the system to hide other apps' overlay windows
 * while this one is shown. onCreate then copies one value from the application object and opens
 * the private "user" preferences, and a static helper reads a whole stream into a string.
 */
package tw.edu.lorvetia.SOS;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import tw.edu.lorvetia.NKNUApplication;

public class NewSOSActivity extends AppCompatActivity {
    /**
     * Copied from the application object in onCreate.
     */
    String sosGenereateGroup;
    WebView webView;

    NKNUApplication app;

    Context mContext;
    SharedPreferences userPreference;
    String gid;

    /**
     * Touches that arrive while another window covers this one, fully or partly, are all dropped,
     * and the warning is shown only on ACTION_DOWN, once per obscured gesture. Returning false
     * means no view in this activity receives the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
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
    /**
     * This is a blocking warning: back and outside taps are disabled, so only its button closes
     * it. Every obscured gesture opens another dialog.
     */
    private void showOverlayWarningDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null)
                .show();
        // getButton returns the dialog's buttons only after show() has created them, so the colors
        // have to be set here rather than on the builder.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);   //顏色
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);   //顏色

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
            // setHideOverlayWindows exists only from API 31, hence the version check; below that,
            // the touch filter in dispatchTouchEvent is this screen's only overlay guard.
            getWindow().setHideOverlayWindows(true);
        }
        app = ((NKNUApplication) getApplication());
        sosGenereateGroup = app.getSosGenereateGroup();
        mContext = this;
        // Private preferences file named "user"; the other SOS screens read their "stuid" and
        // "token" values from the same file.
        userPreference = getSharedPreferences("user", MODE_PRIVATE);
    }

    /**
     * Reads line by line and joins the lines with no separator, so "a\nb" becomes "ab". On an
     * IOException it returns whatever was read so far. The stream is closed in every case, so the
     * caller must not read it again.
     */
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
}
