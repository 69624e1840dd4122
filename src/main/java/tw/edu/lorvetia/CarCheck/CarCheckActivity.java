package tw.edu.lorvetia.CarCheck;

import android.app.AlertDialog;
import tw.edu.lorvetia.NKNUApplication;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import tw.edu.lorvetia.R;
import tw.edu.lorvetia.Utils.JSONParser;

public class CarCheckActivity extends AppCompatActivity {

    /**
     * Read inside TakeCarTask's Runnable, where this would mean the Runnable rather than the
     * activity.
     */
    Context mContext;

    /**
     * Both drawCardList and each scan result replace this list with a new one holding a single
     * card.
     */
    ArrayList<Card> cards;

    CardHeader header;

    CardArrayAdapter mCardArrayAdapter;
    CardListView listView;
    Card qrcodeGuide;

    /**
     * The last scanned text. It is set on the UI thread before the task starts, and doInBackground
     * reads it when it runs, not when execute is called.
     */
    String nknulisCode;
    JSONParser jsonParser = new JSONParser();
    /**
     * Starts empty so the UI checks never see null. Each request resets it, so a request that
     * throws leaves it empty.
     */
    String status = "";

    /**
     * A fixed id, so each new notification replaces the previous one instead of stacking.
     */
    final int notifyID = 1;

    /**
     * Taken from the launching Intent; it is null when the extra is absent, and no other method
     * here reads it.
     */
    String rank;
    /**
     * Sent as cAccount; it is the empty string when the user preferences hold no stuid.
     */
    String stuid;

    /**
     * The same guard as the calendar screens: obscured events never reach the scan button or the
     * card list.
     */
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
        // getButton is called after show() because buttons exist only once the dialog is shown;
        // with both cancel flags off, only its button closes it.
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
        setContentView(R.layout.activity_car_check);
        mContext = this;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getWindow().setHideOverlayWindows(true);
        }

        rank = getIntent().getStringExtra("rank");
        // Read from the private "user" preferences file, so some other part of the program must
        // store the id there before the request can carry an account.
        stuid = getSharedPreferences("user",MODE_PRIVATE).getString("stuid","");


        drawCardList();
    }

    /**
     * Builds the single card with its header and scan prompt. The Runnable in TakeCarTask repeats
     * the same layout with the status appended, so a change to one should also be made in the
     * other.
     */
    private void drawCardList(){

        cards = new ArrayList<>();

        qrcodeGuide = new Card(this,R.layout.card_view);

        header = new CardHeader(this);
        header.setTitle("末班車搭乘");


        qrcodeGuide.setTitle("請將鏡頭對準QRCode\n");
        qrcodeGuide.addCardHeader(header);

        cards.add(qrcodeGuide);



        mCardArrayAdapter = new CardArrayAdapter(this,cards);
        listView = findViewById(R.id.CarCheck_myList);

        if (listView!=null){
            listView.setAdapter(mCardArrayAdapter);
        }

    }

    public void onScanQRcode(View v) {
        // setCameraId(0) picks the first camera the device lists, and the scanned text comes back
        // through onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setPrompt("掃描QRCode");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);
        integrator.initiateScan();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those go to super. Null contents mean the scan was cancelled.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() == null) {
                Toast.makeText(this, "掃描取消", Toast.LENGTH_LONG).show();
            } else {
                nknulisCode = scanResult.getContents();


                int[] leadingDigits = new int[3];

                for (int i = 0; i < Math.min(3, nknulisCode.length()); i++) {
                    leadingDigits[i] = nknulisCode.charAt(i) - '0';
                }



                if (nknulisCode.contains("nknu://"))
                {
                    new TakeCarTask().execute();

                }else {
                    Toast.makeText(this, "無效車票!", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Lines are joined with no separator, so the lines "{" and "}" become "{}". Decoding uses the
     * platform default charset, and the stream is closed after the last line.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }

        inputStream.close();
        return result;
    }

    /**
     * The request runs in the background. The results are shown through runOnUiThread from inside
     * doInBackground, and onPostExecute only copies the returned status back.
     */
    public class TakeCarTask extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            status = "";
            String code = nknulisCode.replace("nknu://","");

            String encode = null;
            try {
                encode = URLEncoder.encode(code, "utf-8");
                encode = "nknu://"+encode;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {

                HttpClient httpClient = new DefaultHttpClient();
                // The path is appended directly to getSsoHost(), so that host value needs a
                // trailing slash to form a valid URL.
                HttpPost httpPost = new HttpPost( new NKNUApplication().getSsoHost() + "Staff/ajaxServices/ajaxLastBusReserveQRCode.aspx");

                // The request body has the form {"cAccount": stuid, "cValue": encoded code}.
                JSONObject holder = new JSONObject();
                holder.put("cAccount", stuid);
                holder.put("cValue", encode);

                StringEntity se = new StringEntity(holder.toString());


                httpPost.setEntity(se);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");


                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity entity = httpResponse.getEntity();
                InputStream inputStream = entity.getContent();

                // The reply is expected as {"result":{"status":...}}. Any parse or network error
                // skips to the catch, leaving status empty.
                if(inputStream != null)
                {
                    String result = convertInputStreamToString(inputStream);
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject mObject = jsonObject.getJSONObject("result");
                    status = mObject.getString("status");
                }
                else
                    status = "Did not work!";
            } catch (Exception e) {
                // writing exception to log
                e.printStackTrace();
            }

            // This Runnable is posted to the main thread and runs after the writes to status
            // above, while this thread goes on to return.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String message = "";
                    // The boarding marker decides the path. With it, the status appears on the
                    // card and a notification is posted. Without it, including the empty status
                    // after a failure, the status appears in a dialog.
                    if(status.contains("請上車")) {
                        message = status;
                        NotificationManager notificationManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        Notification notification=new Notification.Builder(getApplicationContext())
                                .setSmallIcon(R.drawable.ic_directions_bus_black_48dp)
                                .setDefaults(Notification.DEFAULT_SOUND)
                                .setDefaults(Notification.DEFAULT_VIBRATE)
                                .build();
                        // Replaces the notification sound with the internal media-store audio
                        // entry whose id is "6".
                        notification.sound = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
                        notificationManager.notify(notifyID, notification);
                    }


                    // The card and its adapter are rebuilt from scratch rather than updated, which
                    // replaces the card list shown on screen.
                    cards = new ArrayList<>();

                    qrcodeGuide = new Card(mContext,R.layout.card_view);

                    header = new CardHeader(mContext);
                    header.setTitle("末班車搭乘");


                    qrcodeGuide.setTitle("請將鏡頭對準QRCode\n\n" + message);
                    qrcodeGuide.addCardHeader(header);

                    cards.add(qrcodeGuide);



                    mCardArrayAdapter = new CardArrayAdapter(mContext,cards);
                    listView = findViewById(R.id.CarCheck_myList);

                    if (listView!=null){
                        listView.setAdapter(mCardArrayAdapter);
                    }

                    // Shown for every status without the marker, so after a failed request the
                    // dialog has a title but no message.
                    if (!status.contains("請上車")) {
                        AlertDialog dialog = new AlertDialog.Builder(mContext)
                                .setTitle("車票查核")
                                .setMessage(status).setCancelable(false)
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                })
                                .show();
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
                        // Called after show(), this lets an outside tap dismiss the dialog despite
                        // the builder's setCancelable(false).
                        dialog.setCanceledOnTouchOutside(true);
                    }
                }
            });

            // onPostExecute receives this value and writes the same string back into status.
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            status = result;
        }

        @Override
        protected void onCancelled() {

        }
    }
}
