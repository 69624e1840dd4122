/*
 * Opens the page named by the URL extra in a WebView with JavaScript on. Link navigation stays
 * inside the view, and the HTTP cache is bypassed so each load is fetched fresh.
 */
package tw.edu.lorvetia.Beacon;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import tw.edu.lorvetia.R;

public class BeaconWebActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_detect);

        Bundle bundle = getIntent().getExtras();
        String pageUrl = bundle.getString("URL");
        webView = findViewById(R.id.Bea_Web);
        webView.setWebChromeClient(new WebChromeClient());
        // Returning false lets the WebView load clicked links itself instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);  //support JS
        webView.loadUrl(pageUrl);
        webView.getSettings().setSupportZoom(false);  //是否可以縮放
        webView.getSettings().setBuiltInZoomControls(true); //啟用內建縮放
        webView.getSettings().setDisplayZoomControls(false); //隱藏縮放按鈕
        // Clearing the cache and selecting LOAD_NO_CACHE together mean that neither stored files
        // nor cached responses are reused.
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
}
