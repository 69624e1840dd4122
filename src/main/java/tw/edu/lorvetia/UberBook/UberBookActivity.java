/*
 * Loads the signed-in user's stored account and token, asks the SSO service which roles that user
 * holds, and shows one pager tab per role held. onCreate prepares the adapter and pager, then
 * starts RoleCheckTask. Its doInBackground posts an encrypted JSON envelope and returns the inner
 * cJson string, or "" on any failure. onPostExecute then adds the Reader, Sender and Manager
 * fragments in that order before attaching the adapter and tab strip. Touches on a covered window
 * are dropped with a warning, and overlay windows are hidden on Android 12 and later.
 */
package tw.edu.lorvetia.UberBook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;

import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;
import tw.edu.lorvetia.UberBook.ui.main.DeliverFragment;
import tw.edu.lorvetia.UberBook.ui.main.ManagementFragment;
import tw.edu.lorvetia.UberBook.ui.main.ReaderFragment;
import tw.edu.lorvetia.UberBook.ui.main.UBSectionsPagerAdapter;

public class UberBookActivity extends AppCompatActivity{
    /**
     * Static so getContext can hand out the activity to other code. It stays null until the first
     * onCreate and then holds the most recently created instance.
     */
    static Context mContext;
    /**
     * Read from the "user" preferences in onCreate; both are empty strings when absent and are
     * still sent as they are.
     */
    String token,account;
    ViewPager viewPager;
    NKNUApplication app;

    UBSectionsPagerAdapter sectionsPagerAdapter;
    /**
     * A touch that arrives while another window covers this one, fully or partly, is dropped; the
     * first touch of such a gesture shows a warning. Input therefore never reaches the app through
     * an overlay.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Both flags lead to the same outcome: the event is swallowed and only the ACTION_DOWN
        // shows the dialog, so a single gesture raises one warning rather than one per move event.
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
        // The dialog's buttons exist only after show(), so the colour calls must follow it. With
        // cancelling turned off, only the positive button closes the dialog.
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
        // setHideOverlayWindows exists from API 31. Older versions rely only on the touch check in
        // dispatchTouchEvent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getWindow().setHideOverlayWindows(true);
        }
        setContentView(R.layout.activity_uberbookmain);
        mContext=this;
        app = (NKNUApplication) this.getApplication();
        SharedPreferences shares = this.getSharedPreferences("user", Context.MODE_PRIVATE);
        account = shares.getString("stuid","");
        token = shares.getString("token","");
        // Create an adapter that knows which fragment should be shown on each page
        sectionsPagerAdapter =
                new UBSectionsPagerAdapter(this, getSupportFragmentManager());

        viewPager = findViewById(R.id.view_UB_pager);

        // The tabs are added once the user's roles are known
        // Tabs are attached only after the role check finishes, so the pager stays empty until
        // then.
        new RoleCheckTask().execute();
    }
    public class RoleCheckTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() { }
        @Override
        protected String doInBackground(Void... arg) {
            // Every failure path leaves text as "", which makes the JSON parse in onPostExecute
            // throw and show the retry toast.
            String text = "";
            try {
                Date dNow = new Date();
                SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss");
                // The 14-digit timestamp is followed directly by the account, so an account "A1"
                // gives "<14 digits>A1".
                String timeAccount = ft.format(dNow)+account;
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(new NKNUApplication().getSsoHost() + "APP_API/Service.aspx");
                JSONObject data = new JSONObject();
                data.put("cAccount", account);
                JSONObject envelope = new JSONObject();
                envelope.put("apiName", "uberBook_Role");
                envelope.put("token", token);
                envelope.put("timeAccount", timeAccount);
                // The inner data object is nested as a string value, not as a JSON object.
                envelope.put("data", data.toString().trim());
                String  escData=envelope.toString();
                // The whole envelope goes through app.Encrypt, is trimmed, and travels as the
                // single form field cData.
                escData = app.Encrypt(escData).trim();
                List<NameValuePair> requestData = new ArrayList<>(2);
                requestData.add(new BasicNameValuePair("cData", escData));
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(requestData, "UTF-8");
                urlEncodedFormEntity.setContentEncoding ("UTF-8");
                httppost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                httppost.setEntity(urlEncodedFormEntity);
                // 2000 ms each for connecting and for reading. A slower server lands in the catch
                // and yields "".
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 2000);
                HttpResponse response = httpClient.execute(httppost);
                InputStream is = response.getEntity().getContent();
                text = app.convertStreamToString(is);
                JSONObject resJson = new JSONObject(text);
                // The reply is JSON whose cJson field holds another JSON string; only that inner
                // string is returned.
                text = resJson.getString("cJson");
            } catch(Exception e) {
                e.printStackTrace();
                text = "";
            }
            return text;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Each role flag is read as a string and passed to Boolean.parseBoolean, so only
                // "true" in any letter case counts. A missing key throws before setAdapter, so no
                // tabs appear even if an earlier role was already added.
                JSONObject cJson = new JSONObject(result);
                // The order of these checks sets the tab order. A user with no roles gets an empty
                // pager and no message.
                if (Boolean.parseBoolean(cJson.getString("bIsReader")))
                    sectionsPagerAdapter.addFragment(new ReaderFragment(),mContext.getResources().getString(R.string.tab_Uberbook_R));
                if (Boolean.parseBoolean(cJson.getString("bIsSender")))
                    sectionsPagerAdapter.addFragment(new DeliverFragment(),mContext.getResources().getString(R.string.tab_Uberbook_S));
                if (Boolean.parseBoolean(cJson.getString("bIsManager")))
                    sectionsPagerAdapter.addFragment(new ManagementFragment(),mContext.getResources().getString(R.string.tab_Uberbook_M));
                // The adapter is attached only after all role fragments have been added, so the
                // pager sees the final page count.
                viewPager.setAdapter(sectionsPagerAdapter);

                TabLayout tabs = findViewById(R.id.ubtabs);
                tabs.setSelectedTabIndicatorColor(Color.parseColor("#2eb6d3"));

                // The tabs are built from the adapter's page titles, one for each added fragment.
                tabs.setupWithViewPager(viewPager);
            } catch (JSONException e) {
                // An empty reply (the request failed) holds no roles: no tabs, only a message.
                e.printStackTrace();
                Toast.makeText(mContext, "無法取得OrderGo身份，請再試一次", Toast.LENGTH_LONG).show();
            }




        }

        @Override
        protected void onCancelled() { }
    }
    /**
     * Returns whatever instance last ran onCreate, or null if none has.
     */
    public static Context getContext(){
        return mContext;
    }
}
