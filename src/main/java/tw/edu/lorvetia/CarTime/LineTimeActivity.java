/*
 * Shows one run on a map. The tapped card in HPToYCActivity supplies the start stop name and start
 * time as extras, and onCreate asks for the map asynchronously. onMapReady stores the map, turns
 * on the my-location layer or requests the location permission, and moves the camera to one of two
 * fixed points chosen from the start stop name. It then starts LineTimeTask, which downloads the
 * stops of this run as XML and parses each stop element into a map. onPostExecute calls
 * pinAndTime, which drops a marker per stop and joins the stops with a polyline in document order.
 * Touches are dropped with a warning while another window covers this one.
 */
package tw.edu.lorvetia.CarTime;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import it.gmariotti.cardslib.library.internal.Card;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;

public class LineTimeActivity extends AppCompatActivity implements OnMapReadyCallback {

    ArrayList<Card> cards = new ArrayList<Card>();
    /**
     * Filled on the background thread by LineTimeTask and read on the UI thread by pinAndTime
     * after the task completes.
     */
    ArrayList<HashMap<String,String>> stopsArrayList = new ArrayList<>();
    NKNUApplication app;
    String line_time_path;
    String startStop;
    String start_time;
    private Context mContext;
    /**
     * Passed with the permission request in onMapReady and matched again in
     * onRequestPermissionsResult to recognise the answer.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1001;
    /**
     * Null until onMapReady runs. pinAndTime uses it without a check, which holds because the task
     * that calls it is started only after this field is set.
     */
    private GoogleMap mMap;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Same filter as in HPToYCActivity: touches on an obscured or partly obscured window
        // return false so no view gets them, and ACTION_DOWN also raises the warning, once per
        // gesture.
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
        // The dialog can only be closed with its 確定 button, because cancelling by outside touch
        // and by the back key is turned off below.
        AlertDialog warningDialog = new AlertDialog.Builder(this)
                .setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null)
                .show();
        warningDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        warningDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        // 禁止點擊外部和返回鍵關閉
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
        setContentView(R.layout.activity_car_maps);
        mContext = LineTimeActivity.this;

        // 防覆蓋敏感控制項（Android 12+）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31 and later, asks the system to hide non-system overlay windows over this
            // one.
            getWindow().setHideOverlayWindows(true);
        }
        app = (NKNUApplication)getApplication();
        line_time_path = app.getBusLineTime();
        Intent intent = getIntent();
        // The startStop extra is a location name. It must be present, because
        // onMapReady calls contains on it.
        startStop = intent.getStringExtra("startStop");
        // Used both as the window title and as the last part of the feed path.
        start_time = intent.getStringExtra("start_time");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The layout must hold a SupportMapFragment with id map, or this line throws. onMapReady
        // is called later on the main thread.
        mapFragment.getMapAsync(LineTimeActivity.this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The two fixed camera targets; which one is used depends only on the start stop name.
        LatLng HP = new LatLng(22.625752,120.320392);
        LatLng BC = new LatLng(22.788689,120.406033);

        // 檢查定位權限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The my-location layer needs the fine location permission, so it is enabled only once
            // the check above passes.
            mMap.setMyLocationEnabled(true);
        } else {
            // The request is answered asynchronously in onRequestPermissionsResult. The camera
            // move and the data fetch below go ahead without waiting for it.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        }

        // A start stop whose name contains 和平 or 燕巢 centres on HP; any other centres on BC, both
        // at zoom 15. For example, 和平 picks HP.
        if(startStop.contains("和平")|| startStop.contains("燕巢")){
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(HP, 15));
        }else{
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(BC, 15));
        }
        setTitle(start_time);
        // The fetch starts only here, after mMap is set, so pinAndTime always has a map to draw
        // on.
        new LineTimeActivity.LineTimeTask().execute();

    }
    /**
     * Draws the run. Each stop becomes a marker titled with its location and a snippet of
     * stop_time and note; the polyline visits the stops in the order they appeared in the XML.
     */
    void pinAndTime(){
        PolylineOptions lineOptions = new PolylineOptions();
        for(int i=0;i<stopsArrayList.size();i++){
            // Every stop must carry numeric lat and lng values. A missing or non-numeric value
            // makes parseDouble throw and stops the drawing.
            double lat = Double.parseDouble(stopsArrayList.get(i).get("lat"));
            double lng = Double.parseDouble(stopsArrayList.get(i).get("lng"));
            mMap.addMarker(new MarkerOptions()
                    .title(stopsArrayList.get(i).get("locations"))
                    .snippet(stopsArrayList.get(i).get("stop_time")+"\n"+stopsArrayList.get(i).get("note"))
                    .position(new LatLng(lat,lng)));
            lineOptions.add(new LatLng(lat,lng));
        }
        // With no stops, an empty polyline is added and nothing visible is drawn.
        mMap.addPolyline(lineOptions);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // An empty grantResults array, which comes back when the request is interrupted, is
            // treated as a refusal and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 權限已被允許
                // 在這裡重新初始化地圖定位功能
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Guards the call in case the map has not been stored yet.
                    if (mMap != null) {
                        mMap.setMyLocationEnabled(true);
                    }
                }
            } else {
                // 權限被拒絕
                Toast.makeText(this, "需要定位權限才能顯示您的位置", Toast.LENGTH_SHORT).show();
            }
        }
    }
    public class LineTimeTask extends AsyncTask<Void, Void, Boolean> {
        private InputStreamReader isr;
        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Starts each run of the task with an empty list.
            stopsArrayList = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> tempHashMap = new HashMap<String, String>();
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                // The path is line_time_path/startStop/start_time, e.g. line_time_path +
                // "/和平/07:30". The parts are inserted as they are.
                String xmlInput = convertStreamToString(getUrlData(line_time_path+"/"+startStop+"/"+start_time));
                // The string is read back through UTF-8 bytes, which matches Android's default
                // charset for InputStreamReader.
                isr = new InputStreamReader(new ByteArrayInputStream(xmlInput.getBytes("UTF-8")));
                parser.setInput(isr);
                int eventType = parser.getEventType();
                String currentTag = null;
                // Same scheme as the run list: text that is not only whitespace is stored under the
                // last start tag, and each closing </stop> ends one stop with id, locations,
                // stop_time, note, lat and lng.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            currentTag = parser.getName();
                            break;
                        case XmlPullParser.TEXT:
                            if (parser.isWhitespace()) break;
                            if (currentTag.equals("id")) {
                                tempHashMap.put("id", parser.getText());
                            }
                            else if (currentTag.equals("locations")) {
                                tempHashMap.put("locations", parser.getText());
                            }
                            else if (currentTag.equals("stop_time")) {
                                tempHashMap.put("stop_time", parser.getText());
                            }
                            else if (currentTag.equals("note")) {
                                tempHashMap.put("note", parser.getText());
                            }
                            else if (currentTag.equals("lat")) {
                                tempHashMap.put("lat", parser.getText());
                            }
                            else if (currentTag.equals("lng")) {
                                tempHashMap.put("lng", parser.getText());
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (parser.getName().equals("stop")) {
                                // Setting the tag to "stop" keeps text after the closing tag from
                                // matching any field key and leaking into the next stop.
                                currentTag = parser.getName();
                                stopsArrayList.add(tempHashMap);//把對應資料加到ArrayList
                                // A new map is needed because the old one now belongs to the list.
                                tempHashMap = new HashMap<String, String>();//初始化
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The result is ignored. pinAndTime runs either way and draws whatever stops were
            // completed before any exception.
            return false;
        }

        @Override
        protected void onCancelled() {}

        @Override
        protected void onPostExecute(Boolean bool) {
            pinAndTime();
        }
    }

    /**
     * Returns the body of a GET on url, or null if anything throws. The HTTP status is not
     * checked.
     */
    InputStream getUrlData(String url){
        InputStream urlData = null;
        try {
            DefaultHttpClient hc = new DefaultHttpClient();
            HttpGet get = new HttpGet(new URI(url));
            HttpResponse res = hc.execute(get);
            urlData = res.getEntity().getContent(); //開啟網路資料連結
        } catch (Exception e) {
            e.printStackTrace();
        }

        return urlData;
    }
    /**
     * Same helper as in HPToYCActivity: lines are joined without their line endings and the stream
     * is closed, whether reading fails or not.
     */
    private static String convertStreamToString(InputStream is) {
        // 連線失敗時沒有資料可讀
        if (is == null) {
            return "";
        }
        /*
         * To convert the InputStream to String we use the
         * BufferedReader.readLine() method. We iterate until the BufferedReader
         * return null which means there's no more data to read. Each line will
         * appended to a StringBuilder and returned as String.
         */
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
