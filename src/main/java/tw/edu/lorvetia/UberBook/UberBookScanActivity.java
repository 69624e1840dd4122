/*
 * Opens a barcode scanner as soon as the activity starts. On a successful scan it builds an SSO
 * login URL whose target page depends on the "Permission" extra. It then appends the encrypted,
 * Base64-encoded scan text as cData and opens that URL in RWDWebView. onCreate reads the
 * permission and calls onScanBarcode, and the scanner's answer returns through onActivityResult.
 * Touches on a covered window are dropped with a warning, just as in UberBookActivity.
 */
package tw.edu.lorvetia.UberBook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;
import tw.edu.lorvetia.RWDWebView;

public class UberBookScanActivity extends AppCompatActivity {
    Context mContext;
    NKNUApplication app;
    /**
     * Starts as the SSO host; onActivityResult appends the login path and cData to this field in
     * place.
     */
    String url = new NKNUApplication().getSsoHost()
    , permission = "", aesToken = "";
    /**
     * Same overlay guard as UberBookActivity: obscured gestures are dropped with one warning each.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ((ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }

        if ((ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    private void showOverlayWarningDialog() {
        AlertDialog warningDialog = new AlertDialog.Builder(this)
                .setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null)
                .show();
        warningDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        warningDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        warningDialog.setCanceledOnTouchOutside(false);
        warningDialog.setCancelable(false);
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
        // The starting intent must carry extras, and those extras must hold a non-null
        // "Permission", because it is compared with equals later.
        Bundle bundle = this.getIntent().getExtras();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getWindow().setHideOverlayWindows(true);
        }
        mContext = this;
        permission = bundle.getString("Permission");
        app = (NKNUApplication) this.getApplication();
        setContentView(R.layout.activity_uber_book_scan);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The scan starts right away; nothing on screen has to trigger it.
        onScanBarcode();
    }
    public void onScanBarcode() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        //設定要掃描的條碼類別，ONE_D_CODE_TYPES：一維條碼，QR_CODE_TYPES：QR Code
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("掃描條碼");
        integrator.setCameraId(0);  //預設使用後鏡頭
        integrator.setBeepEnabled(false);   //關閉提示音
        integrator.initiateScan();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those are passed to super.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanningResult != null) {
            //取得解碼
            if (scanningResult.getContents() == null){
                Toast.makeText(this, "掃描取消", Toast.LENGTH_LONG).show();
            }else{
                // "M" targets putIntoLocker, "S" targets finishCase and "R" targets
                // finishCaseReader. Any other value adds no path, but cData is still appended to
                // the bare host.
                if(permission.equals("M"))
                    url += "userLogin/login.aspx?cUrl=/Library/uberBook/putIntoLocker.aspx";
                else if (permission.equals("S"))
                    url += "userLogin/login.aspx?cUrl=/Library/uberBook/finishCase.aspx";
                else if (permission.equals("R"))
                    url += "userLogin/login.aspx?cUrl=/Library/uberBook/finishCaseReader.aspx";

                SharedPreferences shares = this.getSharedPreferences("user", Context.MODE_PRIVATE);
                String account = shares.getString("stuid","");
                String token = shares.getString("token","");
                Date dNow = new Date();
                SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss");
                String timeAccount = ft.format(dNow) +account;

                String scanText = scanningResult.getContents();
                // The text is encrypted with app.Encrypt and trimmed. Its UTF-8 bytes are then
                // encoded as URL-safe Base64 without line breaks, which uses '-' and '_' instead
                // of '+' and '/' so the value can sit in a query string.
                scanText = app.Encrypt(scanText).trim();
                scanText = Base64.encodeToString(scanText.getBytes(StandardCharsets.UTF_8),Base64.URL_SAFE | Base64.NO_WRAP).trim();
                url+= "?cData="+scanText;
                Intent intent = new Intent();
                intent.setClass(mContext, RWDWebView.class);
                Bundle bundle = new Bundle();
                // RWDWebView receives the URL plus an empty pre_script and auth_method set to the
                // string "true".
                bundle.putString("URL", url);
                bundle.putString("pre_script", "");
                bundle.putString("auth_method", "true");
                intent.putExtras(bundle);
                // This activity stays on the back stack beneath the web view.
                startActivity(intent);


            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
