/*
 * Opens a web map search for a place type around the user. onCreate reads the Type extra, then
 * takes the last known location from GPS if enabled, else from the network provider, else from the
 * best enabled provider. If no location is available it keeps the default coordinates. The place
 * type and coordinates are filled into a URL template, which a WebView with JavaScript on loads.
 * Touches are dropped with a warning while another window covers this one.
 */
package tw.edu.lorvetia.CarTime;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import tw.edu.lorvetia.R;

public class MapActivity extends AppCompatActivity {
    private boolean getService = false;
    WebView webView;
    String type;
    private LocationManager lms;
    private String bestProvider = LocationManager.GPS_PROVIDER;
    /**
     * Default position, used whenever no last known location can be read or location access is
     * refused.
     */
    Double longitude = 120.3215067;
    Double latitude = 22.6242578;
    String url = "https://www.google.com.tw/maps/search/{Type}/@{latitude},{longitude},18z";
    static Context mContext;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches on an obscured or partly obscured window return false so no view gets them; only
        // ACTION_DOWN raises the warning, so one dialog appears per gesture.
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            // 螢幕遮蓋檢測
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
            // 部分遮蓋檢測
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    private void showOverlayWarningDialog() {
        AlertDialog warningDialog = new AlertDialog.Builder(this)
                .setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null)
                .show();
        warningDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        warningDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        // 禁止點擊外部和返回鍵關閉
        warningDialog.setCanceledOnTouchOutside(false);
        // Together with the line above, leaves the 確定 button as the only way to close the dialog.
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
        setContentView(R.layout.activity_map);
        mContext = MapActivity.this;
        // 防覆蓋敏感控制項（Android 12+）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31 and later, asks the system to hide non-system overlay windows over this
            // one.
            getWindow().setHideOverlayWindows(true);
        }
        webView = findViewById(R.id.mapWebView);
        // The launching intent must carry a Type string: with no extras the getString call throws,
        // and a null Type makes the replace below throw.
        type=getIntent().getExtras().getString("Type");
        Location location;
        lms=(LocationManager) getSystemService(LOCATION_SERVICE);
        try{
            location=lms.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            //判斷衛星定位，若衛星是開啟的
            if (lms.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                //則讀取上一筆衛星定位資訊提供給 location變數
                location=lms.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }else if(lms.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                location=lms.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }else{
                Criteria criteria=new Criteria();
                bestProvider=lms.getBestProvider(criteria, true);
                location=lms.getLastKnownLocation(bestProvider);
            }
            //用location.getLatitude(), location.getLongitude()取得緯度和經度
            if (location != null) {
                longitude=location.getLongitude();
                latitude=location.getLatitude();
                Log.d("longitude",longitude+"");
                Log.d("latitude",latitude+"");
            }else{
                Toast.makeText(MapActivity.this, "無法定位座標", Toast.LENGTH_LONG).show();
            }
        }catch(NullPointerException e){
            Toast.makeText(MapActivity.this, "無法定位座標", Toast.LENGTH_LONG).show();
        }
        catch(SecurityException e){
            Toast.makeText(MapActivity.this, "請開啟定位服務", Toast.LENGTH_LONG).show();
            getService = true;
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
        // The Type text is inserted into the URL without encoding.
        url = url.replace("{Type}", type);

        url = url.replace("{latitude}", latitude.toString());
        url = url.replace("{longitude}", longitude.toString());
        Log.d("googleurl",url+"");
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The zoom and cache settings below are applied after loadUrl has been called.
        webView.loadUrl(url);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

    }
}
