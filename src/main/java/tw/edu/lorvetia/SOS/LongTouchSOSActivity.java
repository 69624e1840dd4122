/*
 * Shows a four-column grid of eighteen emergency categories and turns a tap into a report posted
 * to a server, then opens a chat for the group id the server sends back. Five categories first
 * open a multi-choice dialog whose checked labels go with the report; the others post at once with
 * an empty choice text. Each post carries the tapped grid position as the report kind, a
 * time-stamped student id passed through the application's Encrypt method, the saved token, and
 * the latest latitude and longitude. A location listener keeps those coordinates current from
 * onCreate or onRestart until onStop. The post runs in an AsyncTask: its background step stores
 * the reply in the gid field, and its main-thread step then either opens SOSChatActivity with that
 * id or shows a failure toast.
 */
package tw.edu.lorvetia.SOS;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.gmariotti.cardslib.library.internal.Card;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;

public class LongTouchSOSActivity extends AppCompatActivity {
    Timer timer;
    TimerTask timerTask;
    int sec = 0;
    ArrayList<Card> cards = new ArrayList<Card>();
    SharedPreferences userPreference;

    /**
     * Boxed on purpose: both stay null until a last-known fix or a listener update arrives. They
     * are written on the main thread and read by the report task's background thread.
     */
    Double lat;
    Double lon;
    String provider;
    LocationManager locationManager;
    LocationListener locationListener;
    FloatingActionButton centerBtn;

    /**
     * subOption, subOptionResult, isChecked and mPosition belong to whichever option dialog was
     * opened last. Each new dialog replaces them, and its confirm handler reads them back.
     */
    CharSequence[] subOption;
    String subOptionResult;
    boolean[] isChecked;
    int mPosition;
    /**
     * Used as the Context for dialogs and toasts built inside listeners and the task, where "this"
     * would be the listener or task object.
     */
    Context mContext;
    NKNUApplication app;
    /**
     * Endpoint every report is posted to, read once from the application object in onCreate.
     */
    String sosGenereateGroup;
    /**
     * Holds the raw response body of the last report that succeeded. The task writes it and
     * onPostExecute reads it.
     */
    String gid;

    // overlay warning
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch that arrives while another window covers this one, fully or in part, is
        // dropped: returning false keeps it from reaching the grid, so a covered screen can never
        // start a report. The warning is shown only on ACTION_DOWN, once per obscured gesture.
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Setting both cancel flags makes the dialog modal: only its button closes it.
     */
    private void showOverlayWarningDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null).show();
        // getButton returns the buttons only once the dialog has been built, so colours are set
        // after show().
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        alertDialog.setCanceledOnTouchOutside(false); // 禁止點外面、返回鍵
        alertDialog.setCancelable(false);
    }

    private void showSafeMessage() {
        new AlertDialog.Builder(this).setTitle("安全").setMessage("未偵測到任何覆蓋，您可以安心使用。")
                .setPositiveButton("好的", null).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_long_touch);

        // On Android S and later the window also asks the system to hide non-system overlay
        // windows while it is shown. This works alongside the touch check in dispatchTouchEvent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getWindow().setHideOverlayWindows(true);
        }

        app = (NKNUApplication) getApplication();
        sosGenereateGroup = app.getSosGenereateGroup();

        mContext = this;
        // Mode 0 is MODE_PRIVATE. The "user" file supplies the token and stuid that the report
        // task reads.
        userPreference = getSharedPreferences("user", 0);

        // 自訂對話框
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle("注意")
                .setMessage("通報發起後會將您的\n個人資料、手機號碼、地點等\n相關資訊通知教官以及班級導師\n若無緊急事故請勿任意點選")
                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    // 偵聽器
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

        // grid
        List list = new ArrayList();
        // One map per cell. image and imgText are parallel arrays read with the same index, so
        // imgText needs at least image.length entries. A cell's index becomes its grid position
        // and, later, the report kind.
        for (int i = 0; i < image.length; i++) {
            Map map = new HashMap();
            map.put("image", image[i]);
            map.put("text", imgText[i]);
            list.add(map);
        }
        // Binds each map's "image" value to R.id.image and its "text" value to R.id.text in the
        // item layout.
        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.activity_sos_grid_item,
                new String[]{"image", "text"}, new int[]{R.id.image, R.id.text});
        // 取得GridView控制項
        gridView = findViewById(R.id.button_gridview);
        // 設定成4個欄位的格線
        gridView.setNumColumns(4);
        // 設定格線元件的相關資訊
        gridView.setAdapter(adapter);

        // Positions 0, 2, 3, 13 and 16 open an option dialog before posting. Every other position
        // from 1 to 17 posts straight away with an empty suboption. A position with no branch does
        // nothing.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                if (position == 0) {
                    // The confirm handler runs later, so the kind is kept in the mPosition field
                    // and read from there when the post is sent.
                    mPosition = position;
                    subOption = new CharSequence[4];
                    subOption[0] = "車撞車";
                    subOption[1] = "車撞人";
                    subOption[2] = "需救護車";
                    subOption[3] = "其他";
                    // A fresh all-false array for each opening, so boxes ticked in an earlier
                    // dialog start unticked.
                    isChecked = new boolean[subOption.length];
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle("選項")
                            .setMultiChoiceItems(subOption, isChecked,
                                    new DialogInterface.OnMultiChoiceClickListener() {
                                        // The parameter isChecked hides the field of the same
                                        // name. That is why the field is written through
                                        // LongTouchSOSActivity.this.
                                        @Override
                                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                            // 勾選了第幾項
                                            LongTouchSOSActivity.this.isChecked[which] = isChecked;
                                        }
                                    })
                            .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Builds the choice text from the ticked labels, each followed
                                    // by ", ". Example: ticking items 0 and 2 of four gives
                                    // "label0, label2, " with a trailing separator. Ticking
                                    // nothing gives "", the same value the direct-post cells send.
                                    subOptionResult = "";
                                    // 長度 等於 選項
                                    for (int i = 0; i < isChecked.length; i++) {
                                        if (isChecked[i])
                                            subOptionResult += subOption[i] + ", ";
                                    }
                                    // 傳給後端字串
                                    NewSOSGenerateGroup sosGenerateGroup = new NewSOSGenerateGroup(subOptionResult);
                                    // execute runs doInBackground on a worker thread and then
                                    // onPostExecute on the main thread. mPosition is 0 here.
                                    sosGenerateGroup.execute(mPosition);
                                }
                            }).setNeutralButton("取消", null).create();
                    alertDialog.show();
                } else if (position == 1) {
                    // No dialog for this category, so the suboption is empty and the kind is the
                    // position itself, 1.
                    NewSOSGenerateGroup sosGenerateGroup = new NewSOSGenerateGroup("");
                    sosGenerateGroup.execute(position);

                } else if (position == 2) {
                    // Same dialog pattern as position 0, with four options of its own. The kind
                    // sent is 2.
                    mPosition = position;
                    subOption = new CharSequence[4];
                    subOption[0] = "手機";
                    subOption[1] = "現金";
                    subOption[2] = "證件";
                    subOption[3] = "其他";
                    isChecked = new boolean[subOption.length];
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle("選項")
                            .setMultiChoiceItems(subOption, isChecked,
                                    new DialogInterface.OnMultiChoiceClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                            // 勾選了第幾項
                                            LongTouchSOSActivity.this.isChecked[which] = isChecked;
                                        }
                                    })
                            .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    subOptionResult = "";
                                    // 長度 等於 選項
                                    for (int i = 0; i < isChecked.length; i++) {
                                        if (isChecked[i])
                                            subOptionResult += subOption[i] + ", ";
                                    }
                                    // 傳給後端字串
                                    NewSOSGenerateGroup sosGenerateGroup = new NewSOSGenerateGroup(subOptionResult);
                                    sosGenerateGroup.execute(mPosition);
                                }
                            }).setNeutralButton("取消", null).create();
                    alertDialog.show();
                } else if (position == 3) {
                    // Same dialog pattern with six options, so isChecked has length 6 and the loop
                    // checks all six. The kind sent is 3.
                    mPosition = position;
                    subOption = new CharSequence[6];
                    subOption[0] = "中暑";
                    subOption[1] = "骨折";
                    subOption[2] = "扭傷";
                    subOption[3] = "需拐杖";
                    subOption[4] = "需輪椅";
                    subOption[5] = "其他";
                    isChecked = new boolean[subOption.length];
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle("選項")
                            .setMultiChoiceItems(subOption, isChecked,
                                    new DialogInterface.OnMultiChoiceClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                            // 勾選了第幾項
                                            LongTouchSOSActivity.this.isChecked[which] = isChecked;
                                        }
                                    })
                            .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    subOptionResult = "";
                                    // 長度 等於 選項
                                    for (int i = 0; i < isChecked.length; i++) {
                                        if (isChecked[i])
                                            subOptionResult += subOption[i] + ", ";
                                    }
                                    // 傳給後端字串
                                    NewSOSGenerateGroup sosGenerateGroup = new NewSOSGenerateGroup(subOptionResult);
                                    sosGenerateGroup.execute(mPosition);
                                }
                            }).setNeutralButton("取消", null).create();
                    alertDialog.show();
                } else if (position == 4) {
                    NewSOSGenerateGroup sosGenerateGroup = new NewSOSGenerateGroup("");
                    sosGenerateGroup.execute(position);
                } else if (position == 5) {
                    NewSOSGenerateGroup sosGenerateGroup = new NewSOSGenerateGroup("");
                    sosGenerateGroup.execute(position);
                } else if (position == 6) {
                    NewSOSGenerateGroup sosGenerateGroup = new NewSOSGenerateGroup("");
                    sosGenerateGroup.execute(position);
                } else if (position == 7) {
                    NewSOSGenerateGroup sosGenerateGroup = new NewSOSGenerateGroup("");
                    sosGenerateGroup.execute(position);
                } else if (position == 8) {
                    NewSOSGenerateGroup sosGenerateGroup = new NewSOSGenerateGroup("");
                    sosGenerateGroup.execute(position);
                } else if (position == 9) {
                    NewSOSGenerateGroup sosGenerateGroup = new NewSOSGenerateGroup("");
                    sosGenerateGroup.execute(position);
                } else if (position == 10) {
                    NewSOSGenerateGroup sosGenerateGroup = new NewSOSGenerateGroup("");
                    sosGenerateGroup.execute(position);
                } else if (position == 11) {
                    NewSOSGenerateGroup sosGenerateGroup = new NewSOSGenerateGroup("");
                    sosGenerateGroup.execute(position);
                } else if (position == 12) {
                    NewSOSGenerateGroup sosGenerateGroup = new NewSOSGenerateGroup("");
                    sosGenerateGroup.execute(position);
                } else if (position == 13) {
                    // Same dialog pattern with five options. The kind sent is 13.
                    mPosition = position;
                    subOption = new CharSequence[5];
                    subOption[0] = "水";
                    subOption[1] = "電池";
                    subOption[2] = "乾糧";
                    subOption[3] = "保暖衣物";
                    subOption[4] = "其他";
                    isChecked = new boolean[subOption.length];
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle("選項")
                            .setMultiChoiceItems
                                    (subOption, isChecked, new DialogInterface.OnMultiChoiceClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                            // 勾選了第幾項
                                            LongTouchSOSActivity.this.isChecked[which] = isChecked;
                                        }
                                    })
                            .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    subOptionResult = "";
                                    // 長度 等於 選項
                                    for (int i = 0; i < isChecked.length; i++) {
                                        if (isChecked[i])
                                            subOptionResult += subOption[i] + ", ";
                                    }
                                    // 傳給後端字串
                                    NewSOSGenerateGroup sosGenerateGroup = new NewSOSGenerateGroup(subOptionResult);
                                    sosGenerateGroup.execute(mPosition);
                                }
                            }).setNeutralButton("取消", null).create();
                    alertDialog.show();
                } else if (position == 14) {
                    NewSOSGenerateGroup sosGenerateGroup = new NewSOSGenerateGroup("");
                    sosGenerateGroup.execute(position);
                } else if (position == 15) {
                    NewSOSGenerateGroup sosGenerateGroup = new NewSOSGenerateGroup("");
                    sosGenerateGroup.execute(position);
                } else if (position == 16) {
                    // Same dialog pattern with four options. The kind sent is 16.
                    mPosition = position;
                    subOption = new CharSequence[4];
                    subOption[0] = "水";
                    subOption[1] = "電池";
                    subOption[2] = "乾糧";
                    subOption[3] = "其他";
                    isChecked = new boolean[subOption.length];
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle("選項")
                            .setMultiChoiceItems
                                    (subOption, isChecked, new DialogInterface.OnMultiChoiceClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                            // 勾選了第幾項
                                            LongTouchSOSActivity.this.isChecked[which] = isChecked;
                                        }
                                    })
                            .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    subOptionResult = "";
                                    // 長度 等於 選項
                                    for (int i = 0; i < isChecked.length; i++) {
                                        if (isChecked[i])
                                            subOptionResult += subOption[i] + ", ";
                                    }
                                    // 傳給後端字串
                                    NewSOSGenerateGroup sosGenerateGroup = new NewSOSGenerateGroup(subOptionResult);
                                    sosGenerateGroup.execute(mPosition);
                                }
                            }).setNeutralButton("取消", null).create();
                    alertDialog.show();
                } else if (position == 17) {
                    NewSOSGenerateGroup sosGenerateGroup = new NewSOSGenerateGroup("");
                    sosGenerateGroup.execute(position);
                }
            }
        });

        // Reassigns the same activity already stored at the top of onCreate.
        mContext = this;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only onLocationChanged acts: it overwrites lat and lon with each new fix, whichever
        // provider sent it. The other callbacks are required by the interface and are left empty.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                lat = location.getLatitude();
                lon = location.getLongitude();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };

        // GPS updates are requested when GPS is enabled. The network provider is added when GPS
        // is off or has no last known fix. Without either fix, lat and lon stay null unless a
        // listener update arrives.
        Location location = null;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // A minimum time of 0 and distance of 0 ask for every update the provider produces.
            // The listener is called back on this thread's looper, the main thread.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        // The last known fix fills in lat and lon right away, so a report sent before the first
        // listener update still has coordinates.
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
        } else {
            // Reached when GPS is off or has no last fix. Network updates are then added, and its
            // last fix is tried as the starting value.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                lat = location.getLatitude();
                lon = location.getLongitude();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Updates stop whenever the activity is no longer visible. lat and lon keep their last
        // values until onRestart requests updates again.
        locationManager.removeUpdates(locationListener);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The same providers as onCreate: GPS when enabled, the network when GPS is off or has
        // no fix.
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gps) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
        // When GPS is enabled but has no last fix, both providers are registered. Whichever
        // reports last decides lat and lon.
        if (!gps || locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) == null) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }
    }

    /**
     * Reads the stream line by line and joins the lines with no separator. Example: a body
     * "abc\n12\n" comes back as "abc12". The reader uses the platform default charset. On an
     * IOException the text read so far is returned. The stream is closed in every case.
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

    /**
     * Runs a GET on the given URL and returns the response body stream. It returns null if
     * building the URI or executing the request throws.
     */
    InputStream getUrlData(String url) {
        InputStream inputStream = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet request = new HttpGet(new URI(url));
            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream;
    }


    // 創建新通報背景執行檔
    class NewSOSGenerateGroup extends AsyncTask<Integer, Void, String> {
        /**
         * Each task keeps its own copy of the choice text, so opening another dialog does not
         * change what this task sends.
         */
        String subOptionForTask;

        NewSOSGenerateGroup(String subOption) {
            this.subOptionForTask = subOption;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * params[0] is the grid position passed to execute, 0 to 17, and is sent as the report
         * kind.
         */
        @Override
        protected String doInBackground(Integer... params) {
            try {
                String token = userPreference.getString("token", "");
                // The pattern yields 14 digits of local time, to the second. The stored stuid is
                // appended after them, or nothing if none is saved.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                String stampedStuid = format.format(new Date()) + userPreference.getString("stuid", "");
                // trim drops leading and trailing whitespace from the encrypted text before it is
                // sent.
                String encryptedStuid = app.Encrypt(stampedStuid).trim();

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(sosGenereateGroup);
                // The capacity of 1 is only a starting size; the list grows to hold all six
                // fields.
                List<NameValuePair> params_ = new ArrayList<NameValuePair>(1);
                params_.add(new BasicNameValuePair("stuid", encryptedStuid.trim()));
                params_.add(new BasicNameValuePair("token", token));
                // Concatenating with "" turns the Integer into decimal text, so position 13 is
                // sent as "13".
                params_.add(new BasicNameValuePair("kind", "" + params[0]));
                params_.add(new BasicNameValuePair("suboption", subOptionForTask));
                // String.valueOf on a null Double takes the Object overload and sends the text
                // "null". That happens when no fix has arrived yet.
                params_.add(new BasicNameValuePair("lat", String.valueOf(lat)));
                params_.add(new BasicNameValuePair("lon", String.valueOf(lon)));
                // UTF-8 form encoding makes the Chinese option labels go out as percent-encoded
                // UTF-8 bytes. The header below states the same charset.
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params_, HTTP.UTF_8);
                entity.setContentEncoding(HTTP.UTF_8);
                post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                post.setEntity(entity);

                // These timeouts are set on this task's own new client, so they affect only this
                // one post.
                HttpParams httpParameters = client.getParams();
                // A 2000 ms limit applies to both connecting and reading. On any failure the
                // exception is only logged and gid keeps its previous value (null if it was never
                // set), so onPostExecute opens no chat.
                int timeoutSocket = 2000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutSocket);
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                HttpResponse response = client.execute(post);
                HttpEntity resEntity = response.getEntity();
                InputStream responseStream = resEntity.getContent();
                // The group id is the whole response body with its line breaks removed. An empty
                // body leaves gid empty, which onPostExecute treats as a failure.
                gid = LongTouchSOSActivity.convertStreamToString(responseStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return value is not used; onPostExecute reads the gid field.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Opens the chat for the returned group id and finishes this screen, so Back does not
            // return to the report grid. Without an id the report was not raised: the grid stays.
            if (TextUtils.isEmpty(gid)) {
                Toast.makeText(mContext, "通報失敗，請再試一次", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("gid", gid);
            // SOSChatActivity receives the group id as the string extra "gid".
            intent.setClass(mContext, SOSChatActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private GridView gridView;
    /**
     * Icons in grid order. The index of each entry is the grid position and report kind that
     * onItemClick branches on. Its length sets the cell count in onCreate.
     */
    private int[] image = {R.drawable.ic_directions_car_black_48dp, R.drawable.ic_attach_money_black_48dp,
            R.drawable.ic_school_black_48dp, R.drawable.ic_fitness_center_black_48dp,
            R.drawable.ic_airline_seat_flat_black_48dp, R.drawable.ic_bug_report_black_48dp,
            R.drawable.ic_pool_black_48dp, R.drawable.ic_directions_run_black_48dp,
            R.drawable.ic_pan_tool_black_48dp, R.drawable.ic_restaurant_menu_black_48dp,
            R.drawable.ic_accessibility_black_48dp, R.drawable.ic_whatshot_black_48dp,
            R.drawable.ic_mood_bad_black_48dp, R.drawable.ic_explore_black_48dp,
            R.drawable.ic_location_off_black_48dp, R.drawable.ic_build_black_48dp,
            R.drawable.ic_broken_image_black_48dp, R.drawable.ic_add_black_48dp};
    /**
     * Labels shown under the icons, in the same order as image. The two arrays must stay the same
     * length and stay aligned, or a cell gets the wrong label or the loop in onCreate goes out of
     * range.
     */
    private String[] imgText = {"交通事故", "遭遇詐騙", "校園失竊",
            "運動傷害", "重症疾病", "法定傳染病",
            "溺水", "不明人士入侵", "性騷擾",
            "食物中毒", "自我傷害", "校園火警",
            "霸凌", "登山意外", "失蹤", "鬥毆", "震災求援","其他"};
}
