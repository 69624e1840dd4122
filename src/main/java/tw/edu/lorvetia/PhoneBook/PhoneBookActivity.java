/*
 * Scans a one-dimensional book barcode and opens the matching web page in BookInfoActivity, and
 * can place or cancel a hold on that book over HTTP. onCreate reads the student id and token from
 * the "user" preferences. A hold runs as a chain of AsyncTasks: holdBookTask or cancelBookTask
 * calls the server, bookInfTask then fetches and parses the book record, bookImgTask downloads the
 * cover, and bookInfList fills the views. The activity fields are the state these steps share:
 * each step writes them on a background thread, and the next step reads them after the previous
 * one finishes. Touches through overlaying windows are blocked as in BookInfoActivity.
 */
package tw.edu.lorvetia.PhoneBook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;

public class PhoneBookActivity extends AppCompatActivity {
    NKNUApplication app;
    ArrayList<Card> cards;
    Card barcodeGuide;
    CardHeader header;
    CardArrayAdapter mCardArrayAdapter;
    CardListView listView;
    Bitmap mbitmap;
    ImageView bookImgView;
    ProgressBar loadingbar;
    /**
     * Raw contents of the last scan. Both the hold request and the book lookup send it as the book
     * key. It is null until a scan succeeds.
     */
    String nknulisCode;
    String textAES;
    String token, tokenTen = "", account;
    String title = "", author = "", keyword = "", isbn = "", callnumber = "",
            status = "", location = "";
    /**
     * Server reply from the last hold request. cancelBookTask appends it to the delete path.
     */
    String holdid;
    /**
     * Decides which button state bookInfList draws.
     */
    Boolean isHold = false;
    /**
     * Set in onCreate and used as the context for the BookInfoActivity intent.
     */
    static Context mContext;
    WebView webView;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Obscured touches are dropped, with one warning per gesture, as in BookInfoActivity.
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

    private void showSafeMessage() {
        new AlertDialog.Builder(this)
                .setTitle("安全")
                .setMessage("未偵測到任何覆蓋，您可以安心使用。")
                .setPositiveButton("好的",null)
                .show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the system to hide non-system overlay windows on Android 12 and later. On older
        // versions only the touch screening applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getWindow().setHideOverlayWindows(true);
        }
        app = (NKNUApplication) getApplication();

        // get stuID
        SharedPreferences sp = getSharedPreferences("user", 0);
        account = sp.getString("stuid", "");
        token = sp.getString("token", "");
        mContext = PhoneBookActivity.this;
        // A 12-character token "abcdefghijkl" gives tokenTen "abcdefghij". A token of 10
        // characters or fewer leaves tokenTen as "".
        if (token.length() > 10) {
            tokenTen = token.substring(0, 10);
        }

        setContentView(R.layout.activity_phone_book);
        loadingbar = findViewById(R.id.btn_progress);
        drawCardList();
    }


    /**
     * Builds a one-card list that tells the user to aim at the barcode. The adapter is attached
     * only when the layout contains the list view, because findViewById returns null otherwise.
     */
    private void drawCardList() {
        cards = new ArrayList<>();
        barcodeGuide = new Card(this, R.layout.card_view);
        header = new CardHeader(this);
        header.setTitle("請對準書籍條碼");
        barcodeGuide.setTitle("請將鏡頭對準條碼\n");
        barcodeGuide.addCardHeader(header);
        cards.add(barcodeGuide);
        mCardArrayAdapter = new CardArrayAdapter(this, cards);
        listView = findViewById(R.id.scanNotation);
        if (listView != null) {
            listView.setAdapter(mCardArrayAdapter);
        }
    }

    /**
     * Runs on the UI thread as the last step of the hold chain and reads the fields the tasks
     * filled. The info text joins author, ISBN, status and location with newlines and no trailing
     * newline. When a book is held, the hold button is greyed and disabled and cancel is shown.
     * Otherwise the hold button is blue and enabled, and cancel is INVISIBLE, which keeps its
     * layout space. A null mbitmap leaves the image empty.
     */
    private void bookInfList() {
        TextView bt = findViewById(R.id.bookTitle);
        bt.setText(title);
        TextView inbt = findViewById(R.id.bookInf);
        String infStr = "";
        infStr += author + "\n";
        infStr += isbn + "\n";
        infStr += status + "\n";
        infStr += location;
        inbt.setText(infStr);
        bookImgView = findViewById(R.id.bookImg);
        bookImgView.setImageBitmap(mbitmap);
        Button btBook = findViewById(R.id.btn_Book);
        Button btCancel = findViewById(R.id.btn_Cancel);
        btBook.setVisibility(View.VISIBLE);
        if (isHold) {
            btBook.setText("已預約");
            btBook.setBackgroundColor(Color.DKGRAY);
            btBook.setTextColor(Color.LTGRAY);
            btBook.setEnabled(false);
            btCancel.setVisibility(View.VISIBLE);

        } else {
            btBook.setText("預約");
            btBook.setBackgroundColor(Color.BLUE);
            btBook.setEnabled(true);
            btCancel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The View parameter matches the android:onClick signature. The scan result comes back through
     * onActivityResult.
     */
    public void onScanBarcode(View v) {
        // 創建一個IntentIntegrator物件
        IntentIntegrator integrator = new IntentIntegrator(this);
        // 設定要掃描的條碼類型，ONE_D_CODE_TYPES：一維條碼
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
        // 設定提示文字
        integrator.setPrompt("掃描條碼");
        // 設定攝影機鏡頭的編號（0 = 後置鏡頭, 1 = 前置鏡頭）
        integrator.setCameraId(0);
        // 設定是否含有搜取影像時的音效
        integrator.setBeepEnabled(false);
        // 開始進行掃描
        integrator.initiateScan();
    }

    // 當掃描結束後，這個方法就會被呼叫，
    // 呼叫時會傳入requestCode、resultCode和Intent三個參數
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 透過IntentIntegrator的parseActivityResult()方法
        // 可取得掃描後的結果
        IntentResult scanResult = IntentIntegrator.parseActivityResult(
                requestCode, resultCode, intent);
        // parseActivityResult returns null for results that did not come from the scanner, so
        // those are passed on to super.
        if (scanResult != null) {
            // Null contents means the user left the scanner without a reading.
            if (scanResult.getContents() == null) {
                Toast.makeText(this, "掃描取消", Toast.LENGTH_LONG).show();
            } else {
                // 取得掃描結果後，開啟對應的書籍資訊頁面
                nknulisCode = scanResult.getContents();
                String detailUrl = new NKNUApplication().getSsoHost() + "Library/bookQuery/detail.aspx?barcode="+nknulisCode;
                String query = new NKNUApplication().getSsoHost() + "Library/bookQuery/search.aspx?cQueryData=%5B%7B\"cType\"%3A\"I\"%2C\"cWord\"%3A\""+ nknulisCode + "\"%7D%5D";
                String url = "";
                // Codes shorter than 10 characters open the detail page; longer ones become the
                // cWord of a search query. For example, "12345" gives detail.aspx?barcode=12345,
                // and the 13-character "9789571234567" gives search.aspx with that code as cWord.
                if(nknulisCode.length()<10){
                    url = detailUrl;
                }else{
                    url = query;
                }
                Intent intent1 = new Intent();
                intent1.setClass(mContext, BookInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("BookInfoURL", url);
                intent1.putExtras(bundle);
                startActivity(intent1);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }


    /**
     * Sends a GET and returns the response body stream, or null when the URI is malformed or the
     * request fails. It does network I/O, so it must run off the UI thread; here only
     * cancelBookTask calls it.
     */
    InputStream getUrlData(String url) {
        InputStream in = null;
        try {
            // 透過DefaultHttpClient物件的execute()方法發送GET請求，
            // 並透過HttpResponse物件來接收回傳結果
            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(new HttpGet(new URI(url)));
            // 透過HttpResponse的getEntity().getContent()方法取得回應的內容，
            // 再轉成InputStream輸出資料流物件
            in = response.getEntity().getContent();
        } catch (Exception e) {
            // 若發生例外時印出錯誤訊息
            e.printStackTrace();
        }
        return in;
    }

    // 從網址取得圖片
    private static Bitmap getBitmapFromURL(String src) {
        // Returns null on an IOException. BitmapFactory.decodeStream also returns null when the
        // bytes are not an image.
        try {
            // 開啟從網址取得的輸入資料流

            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream in = connection.getInputStream();
            // 將輸入資料流使用decodeStream方法解碼成圖片並回傳
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // 發生例外時輸出錯誤訊息並回傳null
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Click handler that starts the chain. It relies on nknulisCode from an earlier scan.
     */
    public void holdbook(View view) {
        new holdBookTask().execute();
    }

    /**
     * Cancels the hold whose id the last hold request stored in holdid.
     */
    public void cancelbook(View view) {
        new cancelBookTask().execute();
    }

    // aes async_task
    public class holdBookTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // A 14-digit local timestamp, year through second, followed by the account. For
                // account "s123" it is those 14 digits then "s123".
                String timeAccount = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + account;
                // The value passed through app.Encrypt is sent as the stuid field, while the token
                // goes in plain.
                textAES = app.Encrypt(timeAccount).trim();
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(new NKNUApplication().getHttpHost() + "rank/holdbookV2");
                List<NameValuePair> params = new ArrayList<NameValuePair>(1);//建立List物件來存放Post資料
                params.add(new BasicNameValuePair("stuid", textAES));
                params.add(new BasicNameValuePair("token", token));
                params.add(new BasicNameValuePair("barcode", nknulisCode));
                // The form is encoded as UTF-8, and the Content-Type header states the same
                // charset.
                UrlEncodedFormEntity formEnity = new UrlEncodedFormEntity(params, "UTF-8");
                formEnity.setContentEncoding(HTTP.UTF_8);
                post.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded; charset=utf-8");
                post.setEntity(formEnity);
                // Any failure here is caught, so holdid and isHold keep their earlier values and
                // onPostExecute still reloads the book.
                HttpResponse response = client.execute(post);
                InputStream content = response.getEntity().getContent();
                // The reply is the new hold's id, kept for cancelbook, or "" when the hold is
                // refused. The book-info reload in onPostExecute shows the outcome.
                holdid = NKNUApplication.convertStreamToString(content);
                isHold = !holdid.equals("");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread whether or not the hold succeeded, so the refreshed screen
            // shows the server's current state.
            new bookInfTask().execute();
        }

        @Override
        protected void onCancelled() {
        }
    }


    public class cancelBookTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The reply is read and discarded. isHold is cleared whatever the server answered.
            NKNUApplication.convertStreamToString(getUrlData(new NKNUApplication().getHttpHost() + "rank/deletehold/" + holdid));
            isHold = false;
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            new bookInfTask().execute();
        }

        @Override
        protected void onCancelled() {
        }
    }

    // get book Information
    public class bookInfTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // Shown before the request. onPostExecute hides it again.
            loadingbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String urlWS = new NKNUApplication().getSsoHost() + "APP_API/Service.aspx";
            try {
                String timeAccount = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + account;
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(urlWS);
                JSONObject j = new JSONObject();
                // Query type "B" with the scanned code as key. The object is serialized to a
                // string and nested as "data", so the server receives JSON inside JSON.
                j.put("cQueryType", "B");
                j.put("cKey", nknulisCode);
                JSONObject envelope = new JSONObject();
                envelope.put("apiName", "findBook");
                envelope.put("token", token);
                envelope.put("timeAccount", timeAccount);
                envelope.put("data", j.toString().trim());
                // The whole envelope string goes through app.Encrypt and is sent as the single
                // cData form field.
                String cData = app.Encrypt(envelope.toString()).trim();
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);//建立List物件來存放Post資料
                params.add(new BasicNameValuePair("cData", cData));
                UrlEncodedFormEntity formEnity = new UrlEncodedFormEntity(params, "UTF-8");
                formEnity.setContentEncoding(HTTP.UTF_8);
                post.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded; charset=utf-8");
                post.setEntity(formEnity);
                // 2000 ms limits for connecting and for reading. A timeout lands in the generic
                // catch and leaves the book fields unchanged.
                client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 2000);    //Timeout Limit
                client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 2000);
                HttpResponse response = client.execute(post);
                InputStream content = response.getEntity().getContent();
                String jbook = NKNUApplication.convertStreamToStringBuilder(content).toString();
                // The reply's cJson field is itself a JSON string, so it is parsed a second time.
                // For example, {"cJson":"{\"cTitle\":\"X\"}"} yields an object whose cTitle is
                // "X".
                jbook = new JSONObject(jbook).getString("cJson");
                JSONObject book = new JSONObject(jbook);
                // getString throws when a key is missing, so fields before that key take new
                // values and later fields keep their previous ones.
                title = book.getString("cTitle");
                author = book.getString("cAuthor");
                isbn = book.getString("cISBN");
                status = book.getString("cStatus");
                location = book.getString("cLocation");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return value is ignored; the results travel through the fields.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // The views are filled only when the image step ends, so the text and the cover appear
            // together.
            new bookImgTask().execute();
            loadingbar.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled() {
        }
    }


    public class bookImgTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Uses the isbn left by the preceding bookInfTask. mbitmap becomes null when the
            // download or decoding fails.
            mbitmap = getBitmapFromURL("https://media.taaze.tw/showLargeImageByIsbn.ashx?isbn=" + isbn + "&height=300&scale=h");
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Final step, on the UI thread, after the cover download has finished.
            bookInfList();
        }

        @Override
        protected void onCancelled() {
        }
    }
}
