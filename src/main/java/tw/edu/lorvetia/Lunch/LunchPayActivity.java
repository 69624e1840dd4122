package tw.edu.lorvetia.Lunch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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

import java.util.ArrayList;

import tw.edu.lorvetia.DBDAO.DBDAO_TestResult;
import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;
import tw.edu.lorvetia.RWDWebView;

public class LunchPayActivity extends AppCompatActivity {

    /**
     * Cards handed to the list adapter; drawCardList adds only the one instruction card.
     */
    ArrayList<Card> cards = new ArrayList<>();
    /**
     * rank decides which payment URL TakePayCheckTask builds; only "Staff" and "StuDay" lead to a
     * page.
     */
    String rank, stuid, nknulisCode;
    /**
     * Last scanned text. It is set on the UI thread in onActivityResult before TakePayCheckTask
     * starts, and the task reads it in the background.
     */
    String qrCodeResult;
    DBDAO_TestResult mDBDao;
    /**
     * Set in onCreate; the background task uses it to build the intent and the identity-error
     * dialog.
     */
    Context mContext;

    /**
     * 覆寫 dispatchTouchEvent 攔截觸控事件
     * 只要有視窗覆蓋在 APP 上方就會被攔截
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 檢查 MotionEvent 的 flags 是否包含遮蔽標記
        if ((ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
            // Returning false drops the touch, so no view gets input while another window covers
            // this one. The warning dialog opens once per obscured gesture, on its first touch.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }

        // The fully obscured flag gets the same handling as the partial one: a warning on the
        // first touch, and the gesture is dropped.
        if ((ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 顯示螢幕遮蔽警告對話框
     */
    private void showOverlayWarningDialog() {
        // The dialog can't be cancelled, so the user has to press the button to close it.
        AlertDialog show = new AlertDialog.Builder(this)
                .setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null)
                .show();
        show.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        show.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        show.setCanceledOnTouchOutside(false);
        show.setCancelable(false);
    }

    /**
     * 顯示安全訊息
     */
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
        setContentView(R.layout.activity_lunch_pay);
        
        // Android 12+：隱藏其他程式的覆蓋視窗
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Asks the system to hide overlay windows from other apps while this window shows. On
            // older versions, only the touch filter above applies.
            getWindow().setHideOverlayWindows(true);
        }
        
        mContext = this;
        // getStringExtra gives null when the caller sent no rank. Null is handled like any other
        // unknown rank in TakePayCheckTask.
        rank = getIntent().getStringExtra("rank");
        // Falls back to an empty string when no student id has been stored.
        stuid = getSharedPreferences("user", 0).getString("stuid", "");
        // Must run after setContentView, because drawCardList looks up the list view in that
        // layout.
        drawCardList();
    }

    private void drawCardList() {
        // 訂餐付款
        Card card0 = new Card(this, R.layout.card_view);
        CardHeader header0 = new CardHeader(this);
        header0.setTitle("訂餐付款");
        card0.setTitle("請將鏡頭對準QRCode\n會顯示訂單詳細資料");
        card0.addCardHeader(header0);
        cards.add(card0);
        //Set the Array of card
        CardArrayAdapter mCardArrayAdapter = new CardArrayAdapter(this, cards);
        CardListView listView0 = findViewById(R.id.LunchPay_myList);
        // If the layout has no list view, no card is shown and nothing crashes.
        if (listView0 != null) {
            listView0.setAdapter(mCardArrayAdapter);
        }
    }
    // QRCode掃描
    public void onScanQRcode(View v) {
        // The scanner's result comes back through onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(this);//建立一個掃描物件
        integrator.setPrompt("掃描QRCode");//顯示於掃描器下方的提示文字
        integrator.setCameraId(0); //宣告使用那個相機, 0為後置, 1為前置
        integrator.setBeepEnabled(false); //宣告是否需要“嗶嗶”的聲音提示, true為需要, false為不需要
        integrator.initiateScan();  //開始掃描
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner. Those
        // are passed to super.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            if (scanningResult.getContents() != null) {
                nknulisCode = scanningResult.getContents();
                if (nknulisCode.contains("nknu://")) {
                    new TakePayCheckTask().execute();
                } else {
                    Toast.makeText(this, "無效QRCode!", Toast.LENGTH_LONG).show();
                }
            } else { //Contents為空, 即掃描器並無掃入任何資料
                Toast.makeText(this, "掃描取消", Toast.LENGTH_LONG).show();
            }
        } else { //非掃描器的結果
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public class TakePayCheckTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... unused) {
            // Repeats the check made in onActivityResult, so a code without the prefix opens
            // nothing.
            if (nknulisCode.contains("nknu://")) {
                Intent intent = new Intent();
                intent.setClass(mContext, RWDWebView.class);
                NKNUApplication nknuApplication = new NKNUApplication();

                Bundle bundle = new Bundle();
                if ("Staff".equals(rank)) {
                    bundle.putString("URL", nknuApplication.getPaymentCheckStaff() + nknulisCode.replace("nknu://", ""));
                } else if ("StuDay".equals(rank)) {
                    bundle.putString("URL", nknuApplication.getPaymentCheckStuDay() + nknulisCode.replace("nknu://", ""));
                } else {
                    // 對話框須在 UI 執行緒建立
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(mContext)
                                    .setTitle("身份錯誤")
                                    .setMessage("您不屬於日間部學生與教職員")
                                    .setCancelable(false)
                                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Closes this screen once the user acknowledges the
                                            // identity error.
                                            finish();
                                        }
                                    })
                                    .show();
                        }
                    });
                    // Returns before the intent gets its extras, so no web view is started for an
                    // unknown rank.
                    return "";
                }
                // Passed to RWDWebView as pre_script. Each statement hides one element by id, or
                // the first element with a given class.
                String preScript = "document.getElementById('icon-menu').style.display='none';" +
                        "document.getElementById('mainFrameFooter').style.display='none';" +
                        "document.getElementById('applicationMessage').style.display='none';" +
                        "document.getElementsByClassName('allSiteApplicationMenuToggole')[0].style.display='none';" +
                        "document.getElementsByClassName('dropdown')[0].style.display='none';" +
                        "document.getElementById('marquee').style.display='none';";
                bundle.putString("pre_script", preScript);
                // Sent as the string "0", unchanged, to RWDWebView.
                bundle.putString("auth_method", "0");
                intent.putExtras(bundle);
                // Called from doInBackground, so the web view opens while the task is still
                // running, not in onPostExecute.
                startActivity(intent);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String outcome) {
        }

        @Override
        protected void onCancelled() {
        }
    }
}
