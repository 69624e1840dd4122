/*
 * Shows one news article chosen from the list. The intent's "link" extra (title and URL joined by
 * "<split>") supplies the screen title, the page URL and the unid value that identifies the
 * article to the like endpoints. onCreate starts three background threads. The first posts the
 * encrypted student id and token to find out whether the user already liked the article and hides
 * or shows the like button. The second fetches the like count. The third scrapes the article body
 * and attachment links with Jsoup, sanitizes them and loads them into the WebView. Tapping the
 * like button raises the shown count at once and posts to the add-like endpoint.
 */
package tw.edu.lorvetia.News;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Safelist;
import org.jsoup.select.Elements;

import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;

public class NewsContentActivity extends AppCompatActivity {
    WebView webView;
    /**
     * The combined "title<split>URL" extra received from the list screen.
     */
    String link = "";
    /**
     * Sanitized article body HTML, filled by the scraping thread.
     */
    String content = "";
    /**
     * Sanitized attachment link HTML, filled by the scraping thread.
     */
    String file = "";
    /**
     * Endpoint URLs supplied by the application object in onCreate.
     */
    String newsCheckLike;
    String newsLikeCount;
    String newsAddLikeCount;
    NKNUApplication app;
    /**
     * Like count parsed from the server, used as the base for the +1 shown after a tap.
     */
    int like;
    TextView likeCount;
    TextView likeLabel;
    /**
     * Article identifier: the text after "unid=" in link, sent as the "link" form field and query
     * value.
     */
    String unid = "";
    String stuid = "";
    /**
     * Latest result of app.Encrypt(timestamp + stuid), written by both the check thread and the
     * add-like thread.
     */
    String textAES = "";

    SharedPreferences userPreferences;

    FloatingActionButton likeButton;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Drops the whole gesture while another window covers this one; the dialog opens only on
        // ACTION_DOWN.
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
        // Modal warning that the screen seems covered by another app, such as a floating ball or
        // blue-light filter, which must be closed before use.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null)
                .show();
        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);//修改OK按钮的颜色
        btnPositive.setTextColor(Color.BLUE);
        Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);//修改Cancel按钮
        btnNegative.setTextColor(Color.BLACK);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
    }

    /**
     * Informational dialog stating that no overlay was detected.
     */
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
        setContentView(R.layout.activity_news_content);

        // This requires API level S or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Asks the system to hide non-system overlays above this activity.
            this.getWindow().setHideOverlayWindows(true);
        }

        // The three like endpoints come from the application object, so they must be set there
        // before this screen opens.
        app = (NKNUApplication) getApplication();
        newsCheckLike = app.getNewsCheckLike();
        newsLikeCount = app.getNewsLikeCount();
        newsAddLikeCount = app.getNewsAddLikeCount();
        link = getIntent().getStringExtra("link");
        // The extra must contain "<split>" and "unid=". Part 0 becomes the screen title, and
        // everything after the first "unid=" becomes unid; a URL ending in "unid=42" gives "42".
        setTitle(link.split("<split>")[0]);
        unid = link.split("unid=")[1];
        likeButton = findViewById(R.id.likeButton);
        likeCount = findViewById(R.id.likeCount);
        likeLabel = findViewById(R.id.likeLabel);
        webView = findViewById(R.id.webView);
        userPreferences = getSharedPreferences("user", MODE_PRIVATE);
        // Empty when no user is stored; the check thread then hides the like button.
        stuid = userPreferences.getString("stuid", "");

        // Asks the server whether this user already liked the article and sets the like button
        // accordingly.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    String token = userPreferences.getString("token", "");
                    if (token.length() > 10) {
                        token.substring(0, 10);
                    }
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                    // The encrypted plaintext is the 14-digit yyyyMMddHHmmss timestamp followed by
                    // stuid, rebuilt on every request.
                    String nowTime = formatter.format(new Date());

                    String id = nowTime + stuid;
                    textAES = app.Encrypt(id).trim();

                    HttpClient client = new DefaultHttpClient();
                    HttpPost request = new HttpPost();

                    request.setURI(new URI(newsCheckLike));

                    // The capacity of 1 is only an initial size; the list grows to hold all three
                    // fields.
                    List<NameValuePair> params = new ArrayList<NameValuePair>(1);

                    params.add(new BasicNameValuePair("link", unid));
                    params.add(new BasicNameValuePair("stuid", textAES));
                    params.add(new BasicNameValuePair("token", token));

                    UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
                    formEntity.setContentEncoding("UTF-8");

                    request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    request.setEntity(formEntity);

                    // 超時設定
                    client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);
                    // Connect and read timeouts of 2000 ms each; a timeout throws, and the catch
                    // below leaves the button as it is.
                    client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 2000);

                    InputStream inputStream = null;
                    HttpResponse response = client.execute(request);

                    inputStream = response.getEntity().getContent();
                    String check = convertStreamToString(inputStream);
                    // Only a body of exactly "true" means already liked. convertStreamToString
                    // strips newlines, so "true\n" also matches.
                    if (check.equals("true")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Hides the button and slides it down by its height plus 12 px,
                                // and the count and label by its height plus 5 px.
                                likeButton.setVisibility(View.INVISIBLE);
                                likeButton.animate().translationY(likeButton.getHeight() + 12).setInterpolator(new AccelerateInterpolator(2)).start();
                                likeCount.animate().translationY(likeButton.getHeight() + 5).setInterpolator(new AccelerateInterpolator(2)).start();
                                likeLabel.animate().translationY(likeButton.getHeight() + 5).setInterpolator(new AccelerateInterpolator(2)).start();
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Not liked: the button is shown only when a student id is stored,
                                // otherwise hidden the same way.
                                if (stuid.equals("")) {
                                    likeButton.setVisibility(View.INVISIBLE);
                                    likeButton.animate().translationY(likeButton.getHeight() + 12).setInterpolator(new AccelerateInterpolator(2)).start();
                                    likeCount.animate().translationY(likeButton.getHeight() + 5).setInterpolator(new AccelerateInterpolator(2)).start();
                                    likeLabel.animate().translationY(likeButton.getHeight() + 5).setInterpolator(new AccelerateInterpolator(2)).start();
                                } else {
                                    likeButton.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

        // Fetches the like count with a GET carrying unid as the "link" query value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet request = new HttpGet();
                    request.setURI(new URI(newsLikeCount + "?link=" + unid));
                    HttpResponse response = client.execute(request);
                    final String likeCountText = convertStreamToString(response.getEntity().getContent());
                    // A non-numeric body makes parseInt throw; the catch leaves the count text
                    // unchanged.
                    like = Integer.parseInt(likeCountText);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // like is written on the background thread and read here on the UI
                            // thread.
                            likeCount.setText(like + "");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Hides the button, then shows like+1 at once without waiting for the server; a count of 7
        // shows 8.
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeButton.animate().translationY(likeButton.getHeight() + 12).setInterpolator(new AccelerateInterpolator(2)).start();
                likeCount.animate().translationY(likeButton.getHeight() + 5).setInterpolator(new AccelerateInterpolator(2)).start();
                likeLabel.animate().translationY(likeButton.getHeight() + 5).setInterpolator(new AccelerateInterpolator(2)).start();
                likeCount.setText((like+1)+"");

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            String token = userPreferences.getString("token", "");
                            // A fresh timestamp is encrypted for each tap, just as in the check
                            // request.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                            String nowTime = formatter.format(new Date());

                            String id = nowTime + stuid;
                            textAES = app.Encrypt(id).trim();

                            HttpClient client = new DefaultHttpClient();
                            HttpPost request = new HttpPost();

                            request.setURI(new URI(newsAddLikeCount));

                            List<NameValuePair> params = new ArrayList<NameValuePair>(1);

                            params.add(new BasicNameValuePair("link", unid));
                            params.add(new BasicNameValuePair("stuid", textAES));
                            params.add(new BasicNameValuePair("token", token));

                            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
                            formEntity.setContentEncoding("UTF-8");

                            request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                            request.setEntity(formEntity);

                            // 超時設定
                            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);
                            // The same 2000 ms connect and read timeouts as the check request.
                            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 2000);

                            InputStream inputStream = null;
                            HttpResponse response = client.execute(request);

                            inputStream = response.getEntity().getContent();
                            String check = convertStreamToString(inputStream);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled so scripts in the loaded page can run; cleanHtml has already
        // removed script elements.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        // Zoom gestures are off; built-in controls are enabled but their on-screen buttons are
        // hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Fetches the article page. Each part is its selection's HTML, so a page without
        // #lbl_Content or #lbl_FileLink, such as one with no attachments, shows that part empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Part 1 of the combined extra is the article page URL, fetched here off the
                    // UI thread.
                    Document document = Jsoup.connect(link.split("<split>")[1]).get();
                    Elements elements = document.select("#lbl_Content");
                    content = elements.outerHtml();
                    Elements elements_file = document.select("#lbl_FileLink");
                    file = elements_file.outerHtml();
                    // Prefixes each attachment href with the news host and "nknu_News/" before
                    // cleaning, so relative file paths point there rather than being resolved
                    // against the article page.
                    file = file.replace("<a href=\"", "<a href=\"" + new NKNUApplication().getNewsHost() + "nknu_News/");
                    // The page's own location is the base URI for resolving any remaining relative
                    // links during cleaning.
                    content = cleanHtml(content, document.location());
                    file = cleanHtml(file, document.location());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null base URL leaves relative links without a base, so content
                            // must already hold absolute URLs. The attachments follow under a
                            // heading.
                            webView.loadDataWithBaseURL(null, content + "<br><br>附件:<br>" + file, "text/html", "utf-8", null);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Clears the cache and disables caching, so each open loads the article fresh.
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private static String cleanHtml(String html, String baseUri) {
        // Keeps Jsoup's relaxed set of tags and attributes plus a style attribute on every
        // element; scripts and event-handler attributes are stripped.
        return Jsoup.clean(html, baseUri, Safelist.relaxed().addAttributes(":all", "style"));
    }

    /**
     * Returns the response body stream, or null if the request throws; the caller must close it.
     */
    InputStream getUrlData(String url) {
        InputStream inputStream = null;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet();
            request.setURI(new URI(url));
            HttpResponse response = client.execute(request);

            inputStream = response.getEntity().getContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * Joins the lines without separators and closes the stream in finally; an IOException returns
     * only what was read so far.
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
