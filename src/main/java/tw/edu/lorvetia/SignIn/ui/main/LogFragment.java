/*
 * Shows the student's sign-in history in a pull-to-refresh list. onCreateView loads the account id
 * and token from the "user" preferences, keeps the inflated view and context in fields, and starts
 * GetSignInLogTask; a swipe starts the same task again. The task posts an encrypted request in the
 * background, takes the "cJson" text from the reply, and hands it to setviewlist on the main
 * thread. setviewlist parses that text as a JSON array and fills the list with one four-line entry
 * per record. A scroll listener keeps the swipe gesture enabled only while the list is at its top.
 */
package tw.edu.lorvetia.SignIn.ui.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;
import tw.edu.lorvetia.SignIn.SignInMainActivity;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LogFragment extends Fragment {
    /**
     * Both the refresh listener and the scroll listener act on this container; it is assigned in
     * onCreateView, which must run before either of them fires.
     */
    private SwipeRefreshLayout laySwipe;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    NKNUApplication app;
    /**
     * Empty until onCreateView reads them; the task sends whatever is stored here, so a missing
     * preference sends an empty account or token.
     */
    String stuid ="";
    String token = "";
    /**
     * Static, so one value is shared by every instance of this fragment; setviewlist, its adapter
     * and the refresh toast all use it.
     */
    static Context mContext;
    String jsonFromServiceStr ;
    /**
     * Kept so that setviewlist, called after the background request finishes, can find the list
     * inside this fragment's layout.
     */
    View view ;
    ListView listView;

    public LogFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LogFragment.
     */
    public static LogFragment newInstance(String param1, String param2) {
        LogFragment fragment = new LogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        SharedPreferences prefs = getActivity().getSharedPreferences(
                "user", Context.MODE_PRIVATE);

        // A missing key yields "", not null.
        stuid = prefs.getString("stuid", "");
        token = prefs.getString("token", "");
        app = (NKNUApplication)getActivity().getApplication();
        mContext =  SignInMainActivity.getMainActivityContext();
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        view =   inflater.inflate(R.layout.fragment_log, container, false);
        laySwipe = view.findViewById(R.id.laySwipe);

        // 設定下拉更新監聽
        laySwipe.setOnRefreshListener(onSwipeToRefresh);

        // 設定下拉圖示顏色
        laySwipe.setColorSchemeResources(
                android.R.color.holo_red_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        // The log is fetched each time the view is created, and again on each swipe refresh.
        new GetSignInLogTask().execute(new String[] {} );
        return view;
    }

    // 下拉更新
    private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh
            = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Refresh reloads the log, shows the spinner for 1500 ms and then a toast.
            laySwipe.setRefreshing(true);
            new GetSignInLogTask().execute(new String[] {} );

            // 延遲1500ms關閉更新圖示
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    laySwipe.setRefreshing(false);  // 關閉重新整理的圖示
                    Toast.makeText(mContext, "已更新!",
                            Toast.LENGTH_SHORT).show();
                }
            }, 1500);
        }
    };
    /**
     * An inner class, so it reads this fragment's stuid, token and app fields and calls
     * setviewlist directly.
     */
    public class GetSignInLogTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Stays empty on any failure below, and that empty string is what reaches setviewlist.
            String cJson = "";
            try {

                String cAccount = stuid;

                //=============組合JSON Data==============
                SimpleDateFormat simpleDate = new SimpleDateFormat(
                        "yyyyMMddHHmmss");
                // Formatted in the device's default time zone as 14 digits, from year down to
                // second.
                String tmpData = simpleDate.format(new java.util.Date());

                // The timestamp with the account appended, so the account "s01" gives a
                // 17-character value: 14 digits followed by s01.
                String timeAccount = tmpData + cAccount;
                JSONObject cDataObj = new JSONObject();
                // Only the account goes into the inner data object, which is then embedded under
                // "data" as a JSON string rather than as a nested object.
                cDataObj.put("cAccount", cAccount);


                HttpClient connClient = new DefaultHttpClient();

                // The same endpoint as the tasks in OnlineFragment; the requests differ by
                // apiName.
                HttpPost connPost = new HttpPost(new NKNUApplication().getSsoHost() + "APP_API/Service.aspx");

                //組合要傳給server的參數
                JSONObject sendJsonData = new JSONObject();
                sendJsonData.put("apiName", "signIn_Log_List");
                sendJsonData.put("token", token);
                sendJsonData.put("timeAccount", timeAccount);
                sendJsonData.put("data", cDataObj.toString());

                /*加密後再放入key/value對中*/
                String sendRequestStr = app.Encrypt(sendJsonData.toString()).trim();
                List<NameValuePair> nameValuePairsTmp = new ArrayList<NameValuePair>(2);
                // The whole request object, token included, has been passed through app.Encrypt
                // and trimmed, and it travels as this single form field.
                nameValuePairsTmp.add(new BasicNameValuePair("cData", sendRequestStr));

                // Form encoding in UTF-8 percent-escapes the encrypted text in the body; the
                // header states the same charset to the server.
                UrlEncodedFormEntity entityTmp = new UrlEncodedFormEntity(nameValuePairsTmp, HTTP.UTF_8);
                entityTmp.setContentEncoding(HTTP.UTF_8);
                connPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                connPost.setEntity(entityTmp);
                // Both the connect timeout and the read timeout are 2000 ms. Exceeding either
                // throws, the catch below absorbs it, and cJson stays empty.
                connClient.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);// 設置網絡超時時間
                connClient.getParams().setParameter(
                        CoreConnectionPNames.SO_TIMEOUT, 2000);
                HttpResponse response = connClient.execute(connPost);
                HttpEntity httpEntity = response.getEntity();
                InputStream istm = httpEntity.getContent();
                String jsonStr = app.convertStreamToString(istm);

                //-----------取出 json-----------------
                JSONObject jsonObjFromAPI = new JSONObject(jsonStr);
                // The reply must be a JSON object with a string field cJson, whose content is
                // itself JSON text that setviewlist parses as an array.
                cJson = jsonObjFromAPI.getString("cJson");

            } catch (Exception e) {
                // Network, encryption and JSON errors all end here and are only logged.
                e.printStackTrace();
            }
            return cJson;
        }

        /**
         * Runs on the main thread, so setviewlist may update views.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // setviewlist catches its own parse errors, so an empty response shows an empty
                // list and a message rather than failing here.
                setviewlist(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
   /**
    * Records are turned into strings in order. If record i lacks any of the five keys, getString
    * throws, the loop stops, and only the records before i are listed, with the failure toast. For
    * example, three records where the second has no cRoom produce a one-row list and the toast.
    */
   void    setviewlist(String jsonStr){
       final ArrayList<String> infolList = new ArrayList<String>();
       try {
           Log.d("jsonFromServiceStr",jsonStr);
           JSONArray jArray = new JSONArray(jsonStr);
           Log.d("jArrayLength", "" + jArray.length());
           for (int i = 0; i < jArray.length(); i++) {
               JSONObject jObject = jArray.getJSONObject(i);
               String cCourse5Code = jObject.getString("cCourse5Code");
               String cCourseName = jObject.getString("cCourseName");
               String cRoom = jObject.getString("cRoom");
               String cBy =  jObject.getString("cBy");//簽到方式
               String dTime =  jObject.getString("dTime");
               // Replaces every "T", so a value written as date, "T", time is shown with a space
               // between the date and the time.
               String strdTime = dTime.replace("T"," ");

               // Each entry has four lines: code and name joined by "-", then room, sign-in time
               // and sign-in method.
               infolList.add("課程名稱："+cCourse5Code+"-"+cCourseName+"\n"+
                       "教室："+cRoom+"\n"+
                       "簽到時間："+strdTime+"\n"+
                       "簽到方式："+cBy);

           }
       }catch (Exception e){
           e.printStackTrace();
           Toast.makeText(mContext, "讀取失敗，請再試一次", Toast.LENGTH_SHORT).show();
       }
       final String[] infoListData = infolList.toArray(new String[infolList.size()]);
       // Looked up from the stored view on every call, and a new adapter replaces the old one, so
       // each refresh rebuilds the whole list.
       listView = view.findViewById(R.id.list);
       ArrayAdapter adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, infoListData) {
           @Override
           public View getView(int position, View convertView, ViewGroup parent) {
               // super.getView may return a recycled row, so the padding is applied on every call
               // rather than once.
               View view = super.getView(position, convertView, parent);
               TextView textView = view.findViewById(android.R.id.text1);
               // Padding in pixels: 50 left, 30 top, 20 right, 30 bottom.
               textView.setPadding(50, 30, 20, 30);
               return view;
           }
       };

       listView.setAdapter(adapter);


       // Reattached on each call; the listener only toggles the swipe layout and keeps no state of
       // its own.
       listView.setOnScrollListener(onListScroll);
   }
    /**
     * Stops pull-to-refresh from firing mid-list. The gesture is enabled only while item 0 is the
     * first visible row, which includes the case where that row is partly scrolled off.
     */
    private AbsListView.OnScrollListener onListScroll
            = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view,
                                         int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view,
                             int firstVisibleItem,
                             int visibleItemCount,
                             int totalItemCount) {
            // 第一個顯示的Item index為0
            // 表示當下滾動到 ListView 頂端
            if (firstVisibleItem == 0) {
                laySwipe.setEnabled(true);
            } else {
                laySwipe.setEnabled(false);
            }
        }
    };
    /**
     * Forwards the uri only when a listener is set; otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so onButtonPressed does nothing afterwards.
        mListener = null;
    }
    /**
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Hosts that want onButtonPressed events implement this.
         */
        void onFragmentInteraction(Uri uri);
    }
}
