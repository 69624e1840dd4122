/*
 * Starts a barcode scan as soon as the screen is created and opens each scanned text as the
 * address of the in-app web view, passed with an empty pre-script and an auth flag. Touches are
 * dropped while another window covers this one, and a warning dialog appears on the first press.
 * The inner task builds a plaintext from a timestamp plus the stored student ID and encrypts it
 * through the application object. It then starts a new scan, appends the result to the last
 * scanned text as a query parameter and opens that address in an external viewer. The url and
 * aesToken fields carry state between the scan result and that task.
 */
package tw.edu.lorvetia.QRScan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.SimpleDateFormat;
import java.util.Date;

import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;
import tw.edu.lorvetia.RWDWebView;

public class RepairActivity extends AppCompatActivity {


    NKNUApplication app;
    Context mContext;

    /**
     * url holds the last scanned contents as-is; both stay empty until set, so the task run before
     * any scan would open just "&cAccount=" plus its token.
     */
    String url = "", aesToken = "";


    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Returning false drops the whole gesture, so no view receives it; the dialog is shown
        // only on ACTION_DOWN so one press opens one dialog rather than one per move event.
        if((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0)
        {
            // 警告使用者螢幕正在被覆蓋
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }
        else if((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0)
        {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }
        else
        {
            // Only touches on an uncovered window reach the normal dispatch.
            return super.dispatchTouchEvent(event);
        }
    }

    private void showOverlayWarningDialog()
    {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null)
                .show();

        // getButton returns the buttons only after show(), which is why styling comes after it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        // With both set, neither a tap outside nor the back key closes the dialog, only the
        // positive button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private void showSafeMessage()
    {
        new AlertDialog.Builder(this)
                .setTitle("安全")
                .setMessage("未偵測到任何覆蓋，您可以安心使用。")
                .setPositiveButton("好的", null)
                .show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (NKNUApplication) getApplication();

        // setHideOverlayWindows exists only from Android 12 (API S), so older devices rely on the
        // touch check alone.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getWindow().setHideOverlayWindows(true);
        }

        mContext = this;
        setContentView(R.layout.activity_repair);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The scan starts on every creation, so the screen itself is shown only behind the
        // scanner.
        onScanBarcode();
    }


    /**
     * The scanner runs as a separate activity, and its result comes back through onActivityResult.
     */
    public void onScanBarcode() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("掃描條碼"); //底部的提示文字，設為""可清空文字
        integrator.setCameraId(0);//前置或後置攝影機
        integrator.setBeepEnabled(false);// 關閉嗶聲
        integrator.initiateScan();
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // parseActivityResult returns null for request codes that are not the scanner's, and those
        // results go to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult( requestCode, resultCode, data );
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            // Null contents mean the user left the scanner without a code.
            if( result.getContents() == null ) {
                Toast.makeText( this, "掃描取消", Toast.LENGTH_LONG).show();
            }
            else {
                url = result.getContents();

                /* WebView */
                Intent intent = new Intent();
                intent.setClass(mContext, RWDWebView.class);
                Bundle bundle=new Bundle();

                // The three extras are all passed as strings, including the "true" flag.
                String preScript = "";
                bundle.putString("pre_script", preScript);
                bundle.putString("URL", url);
                bundle.putString("auth_method", "true");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }


    /**
     * Has to be started explicitly with execute(); the overview describes its flow.
     */
    public class LoadWebURLWithAuth extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            //登入使用者的個資
            SharedPreferences userInfo = getSharedPreferences("user", 0);
            // An empty ID is used when nothing is stored, so the plaintext is then the timestamp
            // alone.
            String userStuID = userInfo.getString("stuid", "");

            try {
                String token = userInfo.getString("token", "");
                if(token.length() > 10) {
                    token = token.substring(0, 10);
                }

                // The pattern yields 14 digits, so the plaintext is those 14 digits followed by
                // the student ID.
                String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                String encryptData = timestamp + userStuID;
                // If Encrypt throws, the exception is caught and aesToken keeps its previous
                // value.
                aesToken = app.Encrypt(encryptData).trim();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is always false, and onPostExecute does not read it.
            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {

            //Intent到網頁
            onScanBarcode();
            // The scanned text must already contain a query string: a value ending in "?id=5"
            // becomes "?id=5&cAccount=" followed by the token.
            final String EloqsURL = url + "&cAccount="+aesToken;
            // The string constructor sets the action to the URL text, which setAction then
            // replaces with ACTION_VIEW.
            Intent intent = new Intent(EloqsURL);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(EloqsURL));
            startActivity(intent);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task still brings the scanner back.
            onScanBarcode();
        }

    }
}
