/*
 * Shows the lunch-service menu: one card opens LunchPayActivity and another opens the order-check
 * page in RWDWebView. onCreate reads the stored student id, starts RankTask to fetch the user's
 * rank from the server, and builds the cards. RankTask writes the rank field from a background
 * thread. The card click handlers read it, either passing it on to LunchPayActivity or using it to
 * choose the staff or day-student order URL. The same overlay touch filter as on the payment
 * screen drops touches while another window covers this one.
 */
package tw.edu.lorvetia.Lunch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;
import tw.edu.lorvetia.RWDWebView;

public class LunchServiceListActivity extends AppCompatActivity {

    ArrayList<Card> cards = new ArrayList<>();
    /**
     * rank stays null until RankTask gets exactly "Staff" or "StuDay". Any other response, or a
     * failure, leaves it null.
     */
    String rank, stuid;
    Context mContext;

    /**
     * 覆寫 dispatchTouchEvent 攔截觸控事件
     * 只要有視窗覆蓋在 APP 上方就會被攔截
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 檢查 MotionEvent 的 flags 是否包含遮蔽標記
        if ((ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
            // The first touch of an obscured gesture opens the warning. Returning false drops the
            // whole gesture.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }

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
        // Uses the androidx AlertDialog imported here. The payment screen uses the platform one.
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
        setContentView(R.layout.activity_lunch_service_list);
        
        // Android 12+：隱藏其他程式的覆蓋視窗
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Has effect only on Android 12 and later. On older versions, the touch filter is the
            // only guard.
            getWindow().setHideOverlayWindows(true);
        }
        
        mContext = this;
        stuid = getSharedPreferences("user", 0).getString("stuid", "");
        // Starts before the cards are drawn but runs in the background. A card tapped before the
        // task finishes sees rank as null.
        new RankTask().execute();
        drawCardList();
    }

    private void drawCardList() {

        // 訂餐付款
        Card card = new Card(this, R.layout.card_view);
        card.setTitle(getResources().getString(R.string.title_activity_lunch_pay));
        card.setOnClickListener(new Card.OnCardClickListener() {
            @Override
            public void onClick(Card card, View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, LunchPayActivity.class);
                // rank may still be null here. LunchPayActivity then treats it as an unknown rank
                // and shows the identity error.
                intent.putExtra("rank", rank);
                startActivity(intent);
            }
        });
        cards.add(card);

        // 訂單查詢
        Card card2 = new Card(this, R.layout.card_view);
        card2.setTitle("訂單查詢");
        card2.setOnClickListener(new Card.OnCardClickListener() {
            @Override
            public void onClick(Card card, View view) {
                // This local reads the stored id again and hides the field of the same name inside
                // this handler.
                String stuid = getSharedPreferences("user", 0).getString("stuid", "");
                Intent intent = new Intent();
                intent.setClass(mContext, RWDWebView.class);
                NKNUApplication nknuApplication = new NKNUApplication();

                Bundle bundle = new Bundle();

                // Any other rank, including null, gets the identity error and no page.
                if ("Staff".equals(rank)) {
                    bundle.putString("URL", nknuApplication.getOrderCheckStaff());
                } else if ("StuDay".equals(rank)) {
                    bundle.putString("URL", nknuApplication.getOrderCheckStuDay());
                } else {
                    new AlertDialog.Builder(mContext)
                            .setTitle("身份錯誤")
                            .setMessage("您不屬於日間部學生與教職員")
                            .setPositiveButton("確定", null)
                            .show();
                    // Returns before startActivity, so the dialog is the only result for an
                    // unknown rank.
                    return;
                }
                // The same hide-page-parts script that LunchPayActivity sends. It goes to
                // RWDWebView as pre_script.
                String preScript = "document.getElementById('icon-menu').style.display='none';" +
                        "document.getElementById('mainFrameFooter').style.display='none';" +
                        "document.getElementById('applicationMessage').style.display='none';" +
                        "document.getElementsByClassName('allSiteApplicationMenuToggole')[0].style.display='none';" +
                        "document.getElementsByClassName('dropdown')[0].style.display='none';" +
                        "document.getElementById('marquee').style.display='none';";
                bundle.putString("pre_script", preScript);
                bundle.putString("auth_method", "0");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        cards.add(card2);

        //Set the Array of card
        CardArrayAdapter mCardArrayAdapter = new CardArrayAdapter(this, cards);
        CardListView listView = findViewById(R.id.myList);
        if (listView != null) {
            listView.setAdapter(mCardArrayAdapter);
        }
    }

    /**
     * Sends a GET with DefaultHttpClient and returns the body stream. A bad URI or a network error
     * is printed, and null is returned. The status code is not checked, so an error page's body
     * comes back as content.
     */
    InputStream getUrlData(String url) {
        InputStream content = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response;
        try {
            response = httpclient.execute(new HttpGet(new URI(url)));
            HttpEntity entity = response.getEntity();
            content = entity.getContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Joins the lines with no separators, so a body of "Staff\n" becomes "Staff" and still matches
     * in RankTask. The stream is closed in finally. A read error returns whatever was read before
     * it.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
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

    class RankTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                NKNUApplication nknuApplication = new NKNUApplication();
                // The URL is getRank() + "/" + stuid. With no stored id, it ends in "/". A null
                // stream from getUrlData makes the next call throw, and the catch below handles
                // it.
                InputStream inputStream = getUrlData(nknuApplication.getRank() + "/" + stuid);
                String response = convertStreamToString(inputStream);
                // The match is exact and case-sensitive. "staff" or "Staff " leaves rank
                // unchanged.
                if (response.equals("Staff")) {
                    rank = "Staff";
                } else if (response.equals("StuDay")) {
                    rank = "StuDay";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always returns false, and no onPostExecute is defined, so rank is the task's only
            // result.
            return false;
        }
    }
}
