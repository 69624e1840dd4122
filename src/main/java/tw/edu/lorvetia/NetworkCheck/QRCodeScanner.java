package tw.edu.lorvetia.NetworkCheck;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

import tw.edu.lorvetia.DBDAO.DBDAO_TestResult;
import tw.edu.lorvetia.DBDAO.TestResult;
import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;

/**
 * Screen that scans a test-result QR code, uploads its decoded content with the student id, and
 * keeps the decoded content in the local database when the upload does not go through.
 */
public class QRCodeScanner extends AppCompatActivity {

    /**
     * Holds the single instruction card built by drawCardList; the adapter reads from this list.
     */
    ArrayList<Card> cards = new ArrayList<Card>();
    private TestResultUploading mTestResultUploading;
    /**
     * Set on the UI thread to the raw scan, then replaced in the background task by its decoded
     * text, so every later send or store uses the decoded form.
     */
    String qrCodeResult;
    Context mContext;
    /**
     * Opened in onCreate and used from the upload task's worker thread to store results that were
     * not delivered.
     */
    DBDAO_TestResult mDBDao;

    /**
     * Drops every touch event while the window is fully or partly obscured, so nothing under an
     * overlay reaches the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        int flags = event.getFlags();

        // The system sets these flags on events that passed through or beside another visible
        // window.
        boolean obscuredTouch =  (flags & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0;

        boolean partialObscuredTouch =  (flags & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0;

        if(obscuredTouch){

            // Only ACTION_DOWN raises the warning, so one gesture shows one dialog, not one per
            // move event.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();

            // Returning false without calling super means the event is not delivered to any view.
            return false;

        } else if (partialObscuredTouch) {

            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;

        }else {

            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Shows a modal warning that can only be closed with its button.
     */
    private void showOverlayWarningDialog() {

        final AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle("螢幕覆蓋偵測")
            .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
            .setPositiveButton("確定", null)
            .show();
        // getButton returns the dialog's buttons only once the dialog has been created, which
        // show() above has done.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        dialog.setCanceledOnTouchOutside(false);
        // 設置該 dialog 永遠無法被取消
        dialog.setCancelable(false);

    }

    /**
     * Shows an informational dialog whose button has no listener, so pressing it only dismisses
     * the dialog.
     */
    private void showSafeMessage() {

        final AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle("安全")
            .setMessage("未偵測到任何覆蓋，您可以安心使用。")
            .setPositiveButton("好的", null)
            .show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_networkcheck_qrcodescanner);
        mContext = this;
        
        // Android 12+ 設置系統屬性來防止 Overlay 攻擊
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12 and later the system hides other apps' overlay windows while this
            // window is shown.
            getWindow().setHideOverlayWindows(true);
        }

        drawCardList();

        // The database must be open before any upload task can store a result, and a task only
        // starts after a scan.
        mDBDao = new DBDAO_TestResult(mContext);
        mDBDao.openDataBase();
    }

    /**
     * Builds one card with a header and instructions and binds it to the list view.
     */
    private void drawCardList(){
        Card card = new Card(this, R.layout.card_view);
        CardHeader header = new CardHeader(this);
        header.setTitle("測試結果擷取");
        card.setTitle("請將鏡頭對準電腦測試結果產生的QRcode\nAPP會盡可能的藉由手機行動上網將測試結果回傳");

        card.addCardHeader(header);

        cards.add(card);

        CardArrayAdapter mCardArrayAdapter = new CardArrayAdapter(this, cards);

        CardListView listView = this.findViewById(R.id.myList);

        // The adapter is attached only when the layout contains the list view.
        if (listView!=null){
            listView.setAdapter(mCardArrayAdapter);
        }
    }

    /**
     * Starts the ZXing scanner; its result returns through onActivityResult.
     */
    public void onScanQRcode(View view) {

        //com.google.zxing.integration.android.IntentIntegrator
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setPrompt("掃描QRCode");
        // Camera 0 is the first camera the device lists, usually the rear one.
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);

        integrator.initiateScan();
    }

    /**
     * Handles the scanner's result and hands other requests to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //com.google.zxing.integration.android.IntentResult
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // parseActivityResult gives null when the request code is not the scanner's, so that case
        // falls to the super call.
        if (scanningResult != null) {

            //check if the RQCode is valid or not?
            if (scanningResult.getContents() == null) {
                // Null contents means the user left the scanner without reading a code.
                Toast.makeText(this, "掃描取消", Toast.LENGTH_LONG).show();
                return;
            }

            // The raw text is kept in the field so the upload task can read it.
            qrCodeResult = scanningResult.getContents();

            int sDegree1;
            int sDegree2;
            int sDegree3;

            //Decode
            int iArrNumber[] = new int[3];
            // Math.min keeps short codes from reading past their end; for "7" the array becomes
            // {7, 0, 0}, because slots not filled stay 0.
            for (int i = 0; i<Math.min(3, qrCodeResult.length()); i++){
                iArrNumber[i] = qrCodeResult.charAt(i) - 48 ;
            }

            sDegree1 = iArrNumber[0];
            sDegree2 = iArrNumber[1];
            sDegree3 = iArrNumber[2];

            //insert verifications for qrCodeResult
            if (qrCodeResult.contains("nknu://")) {

                //將QRcode的內容上傳
                new TestResultUploading().execute();

            } else {
                // The marker may appear anywhere in the text, not just at its start, for the code
                // to count as valid.
                Toast.makeText(this, "無效QRCode!", Toast.LENGTH_LONG).show();
            }

        } else {

            super.onActivityResult(requestCode, resultCode, intent);

        }
    }

    /**
     * Reads the stream line by line and joins the lines without separators, so "a\nb" becomes
     * "ab".
     */
    private static String convertStreamToString(java.io.InputStream is) {

        java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            // readLine removes line terminators; text is decoded with the platform default
            // charset.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (java.io.IOException e) {
            // A read error keeps what was read so far, and the stream is closed in either case.
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();

    }

    /**
     * Turns Base64 text into gzip bytes and then into a string.
     */
    public String decompressBase64(String encodedValue) {

        // Base64.decode throws IllegalArgumentException for malformed input, and that exception
        // reaches the upload task's matching catch.
        byte compressed[] = Base64.decode(encodedValue, Base64.NO_WRAP);
        return decompress(compressed);
    }

    /**
     * The bytes get decompressed and decoded by this method.
     * @param input (The gzip-compressed bytes.)
     * @return The decompressed and decoded string.
     */
    public String decompress(byte[ ] input) {

        try{

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(input);

            GZIPInputStream gzipInputStream;
            // The constructor reads the gzip header at once and throws an IOException when the
            // bytes do not start with one.
            gzipInputStream = new GZIPInputStream(byteArrayInputStream,32);

            // The bytes are decoded once at the end, so a character split across reads stays whole.
            ByteArrayOutputStream textBuilder = new ByteArrayOutputStream();

            byte[] buffer = new byte[32];
            int length;
            // Collects the decompressed bytes in 32-byte reads until the stream reports end of
            // data.
            while ((length = gzipInputStream.read(buffer)) != -1) {
                textBuilder.write(buffer, 0, length);

            }

            gzipInputStream.close();

            byteArrayInputStream.close();

            // Converts the bytes to text once, in the platform default charset.
            return textBuilder.toString();

        }

        catch (IOException ioException){

            // Null tells the caller that the input was not complete gzip data, for example a bad
            // header or a truncated stream.
            return null;

        }

    }

    /**
     * Uploads the scanned result. If there is no active connection, a post that fails (timeout,
     * refused connection, unknown host), or a reply containing "Not Found", the result is stored
     * locally and a failure dialog is shown. In every dialog path, OK closes the activity.
     */
    class TestResultUploading extends AsyncTask<Void, Void, Boolean> {

        /**
         * Filled in onPreExecute on the UI thread, which runs before doInBackground, so the post
         * always has an address.
         */
        String uploadpath;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The upload address comes from getTracerouteReport on a newly created application
            // object.
            NKNUApplication nknuApplication = new NKNUApplication();
            uploadpath = nknuApplication.getTracerouteReport();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Builds the request before the connectivity check, so decoding errors are caught
                // even when offline.
                HttpPost httppost = new HttpPost(uploadpath);
                HttpClient httpclient = new DefaultHttpClient();

                // The capacity of 1 is only a hint; the list grows to hold both fields.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                // The decoded text is what is sent and what a failure stores. Text that is no
                // Base64 of gzip data is an invalid code: nothing is sent or stored.
                String decoded = decompressBase64(qrCodeResult.replace("nknu://",""));
                // Turning a null result into IllegalArgumentException sends bad gzip data to the
                // same catch as bad Base64.
                if (decoded == null) throw new IllegalArgumentException("not gzip");
                // Only reached after a successful decode, so every later catch block stores
                // decoded text.
                qrCodeResult = decoded;

                // The student id is read from the "user" preferences; when it is missing, an empty
                // string is sent and stored.
                SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE); //吃偏好設定檔的 user key 裡的資料
                nameValuePairs.add(new BasicNameValuePair("stuid",preferences.getString("stuid",""))); //內容為學號
                nameValuePairs.add(new BasicNameValuePair("qrCodeResult", qrCodeResult));

                // Both fields are form-encoded as UTF-8, which matches the charset in the
                // Content-Type header.
                UrlEncodedFormEntity en = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                en.setContentEncoding(HTTP.UTF_8);

                httppost.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded; charset=utf-8");
                httppost.setEntity(en);
                // Two-second limits for connecting and for waiting on data; a slow server ends in
                // one of the IOException catches.
                httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                        2000);
                httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 2000);

                ConnectivityManager cm =
                        (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

                // Without an active connected network the post is not attempted and the result is
                // stored at once.
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                //判斷網路不為空及連接
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    // execute blocks this worker thread until the reply arrives or a timeout
                    // throws.
                    HttpResponse response = httpclient.execute(httppost);

                    // The reply body is flattened into one string before the substring test.
                    String fromServer = convertStreamToString(response.getEntity().getContent());

                    // Any reply containing "Not Found" counts as a failed upload and the text is
                    // stored; every other reply counts as success.
                    if(fromServer.contains("Not Found")){
                        TestResult testResult = new TestResult(preferences.getString("stuid",""), qrCodeResult);
                        mDBDao.insertData(testResult);

                        // Dialogs must be built on the UI thread, so each one is posted from this
                        // worker thread; OK then ends the activity.
                        QRCodeScanner.this.runOnUiThread(new Runnable() {
                            public void run() {
                                new AlertDialog.Builder(mContext)
                                        .setTitle("失敗")
                                        .setMessage("回傳至學校資料庫失敗，APP會儲存您這次的測試資料直到下次開啟app時在嘗試回傳")
                                        .setCancelable(false)
                                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {

                                                //close the current activity
                                                QRCodeScanner.this.finish();

                                            }
                                        }).show();
                            }
                        });
                    }
                    else {
                        // Success shows the same modal pattern without storing anything.
                        QRCodeScanner.this.runOnUiThread(new Runnable() {
                            public void run() {
                                new AlertDialog.Builder(mContext)
                                        .setTitle("成功")
                                        .setMessage("將測試資料回傳至學校資料庫成功")
                                        .setCancelable(false)
                                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {

                                                //close the current activity
                                                QRCodeScanner.this.finish();

                                            }
                                        }).show();
                            }
                        });
                    }
                } else {

                    // Offline: store the decoded text with the student id and show the failure
                    // dialog.
                    TestResult testResult = new TestResult(preferences.getString("stuid",""), qrCodeResult);
                    mDBDao.insertData(testResult);

                    QRCodeScanner.this.runOnUiThread(new Runnable() {
                        public void run() {
                            new AlertDialog.Builder(mContext)
                                    .setTitle("失敗")
                                    .setMessage("回傳至學校資料庫失敗，APP會儲存您這次的測試資料直到下次開啟app時在嘗試回傳")
                                    .setCancelable(false)
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {

                                            //close the current activity
                                            QRCodeScanner.this.finish();

                                        }
                                    }).show();
                        }
                    });
                } // if-else

            } catch (ConnectTimeoutException connectionTimeOutException) {

                // ConnectTimeoutException is an IOException, so this catch must come before the
                // general one to be reached.
                SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE); //吃偏好設定檔的 user key 裡的資料
                TestResult testResult = new TestResult(preferences.getString("stuid",""), qrCodeResult);
                mDBDao.insertData(testResult);

                QRCodeScanner.this.runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(mContext)
                                .setTitle("失敗")
                                .setMessage("回傳至學校資料庫失敗，APP會儲存您這次的測試資料直到下次開啟app時在嘗試回傳")
                                .setCancelable(false)
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {

                                        //close the current activity
                                        QRCodeScanner.this.finish();

                                    }
                                }).show();
                    }
                });
            } catch (IOException ioException) {

                // Read timeouts, refused connections, unknown hosts and other I/O errors store the
                // result the same way.
                SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE); //吃偏好設定檔的 user key 裡的資料
                TestResult testResult = new TestResult(preferences.getString("stuid",""), qrCodeResult);
                mDBDao.insertData(testResult);

                QRCodeScanner.this.runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(mContext)
                                .setTitle("失敗")
                                .setMessage("回傳至學校資料庫失敗，APP會儲存您這次的測試資料直到下次開啟app時在嘗試回傳")
                                .setCancelable(false)
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {

                                        //close the current activity
                                        QRCodeScanner.this.finish();

                                    }
                                }).show();
                    }
                });
            } catch (IllegalArgumentException e) {
                // An invalid code stores nothing, shows a toast and leaves the activity open for
                // another scan.
                QRCodeScanner.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, "無效QRCode!", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {

            }
            // Each path ends here with false, including any other exception, which is dropped with
            // nothing stored or shown.
            return false;
        } // doInBackground()

    }
}
