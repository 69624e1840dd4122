/*
 * Lists the courses the student can sign in to and sends sign-in requests for them. onCreateView
 * copies the account id, token, application and context into static fields and starts
 * GetCourseTask. That task posts an encrypted courseList request and passes the returned "cJson"
 * text to setviewlist, which parses it into matching arrays of course names and schedule keys for
 * CourseListAdapter. When a row's confirmation is accepted, the adapter runs SentSignInTask, a
 * static nested task that reads the same static fields, posts the account and schedule key, and
 * shows a toast based on the returned bErrOn flag. onCreateView must therefore run before any
 * sign-in is sent.
 */
package tw.edu.lorvetia.SignIn.ui.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
 * Use the {@link OnlineFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OnlineFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Static so that the static SentSignInTask can reach Encrypt and convertStreamToString without
     * a fragment instance.
     */
    static  NKNUApplication app;

    /**
     * Static for the same reason; each onCreateView overwrites these with the latest preference
     * values.
     */
    static String stuid ="";
    static String token = "";
    static Context mContext;

    /**
     * Kept so setviewlist can find the course list after GetCourseTask finishes.
     */
    View view ;
    ListView listView;
    /**
     * Shared between SentSignInTask's background and main-thread steps: it is written from the
     * server reply, then read in onPostExecute. Only the exact string "false" counts as success.
     */
    static  String bErrOn="";
    public OnlineFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OnlineFragment.
     */
    public static OnlineFragment newInstance(String param1, String param2) {
        OnlineFragment fragment = new OnlineFragment();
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

        stuid = prefs.getString("stuid", "");
        token = prefs.getString("token", "");

        // Set before any task starts, because setviewlist, CourseListAdapter and SentSignInTask's
        // toasts all use it.
        mContext =  SignInMainActivity.getMainActivityContext();
        app = (NKNUApplication)getActivity().getApplication();

         view =   inflater.inflate(R.layout.fragment_online, container, false);
         //取課程資訊 ,含連動updateUI
         new OnlineFragment.GetCourseTask().execute(new String[] {} );
        return view;
    }

    public void onButtonPressed(Uri uri) {
        // Forwards the uri only when a listener is set.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
 public void onSignInCheck(View view) {


 }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    /**
     * Builds the two lists in step from the same array element, so position i names one course and
     * holds its schedule key. All five keys are read before either add, so an element missing any
     * of them throws before anything is added. The loop then ends and both lists keep the same
     * length. For example, four elements where the third lacks CHDESC leave two rows.
     */
    public void setviewlist(String jsonStr){
        ArrayList<String> infolList = new ArrayList<String>();
        ArrayList<String> schekeyList = new ArrayList<String>();
        try {
            JSONArray jArray = new JSONArray(jsonStr);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);
                String schekey = jObject.getString("SCHEKEY");
                String scheeyear =  jObject.getString("SCHEYEAR");
                String schemest =  jObject.getString("SCHESEM");
                String ssfkey =  jObject.getString("OLD_SSFKEY");
                String chdesc =  jObject.getString("CHDESC");   //課程名稱
                infolList.add(chdesc);
                schekeyList.add(schekey);// schekey 是簽到的key ,送交點名時需帶入

            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(mContext, "讀取失敗，請再試一次", Toast.LENGTH_SHORT).show();
        }

        final String[] infoListData = infolList.toArray(new String[infolList.size()]);
        // Both arrays have the same length, which CourseListAdapter relies on when it indexes them
        // by position.
        final String[] schekeyLiData = schekeyList.toArray(new String[schekeyList.size()]);

        // On empty or unparseable input, the adapter receives two empty arrays and the list shows
        // nothing but the message above.
        listView = view.findViewById(R.id.courselist);
        CourseListAdapter adapter = new CourseListAdapter(mContext, infoListData,schekeyLiData);
        listView.setAdapter(adapter);

    }
    /**
     * Static, so CourseListAdapter can create it without a fragment instance; it therefore works
     * only through the static fields filled in by onCreateView.
     */
    public static class SentSignInTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String cJson ="";
            // clear the previous result so a failed request is not reported as success
            bErrOn = "";
            try {

                // The caller must pass the schedule key as the first argument; with no argument,
                // the index error is caught below and the sign-in is reported as failed.
                String cSchedulekey = args[0];
                String cAccount = stuid;

                //=============組合JSON Data==============
                SimpleDateFormat simpleDate = new SimpleDateFormat(
                        "yyyyMMddHHmmss");
                String tmpData = simpleDate.format(new java.util.Date());

                // A 14-digit local timestamp with the account appended, as in the other requests.
                String timeAccount =  tmpData+cAccount;
                JSONObject cDataObj = new JSONObject();
                cDataObj.put("cAccount", cAccount);
                // Unlike the other requests, the data object also carries the schedule key that
                // identifies the course session being signed in to.
                cDataObj.put("cScheduleKey",cSchedulekey);


                HttpClient   connClient = new DefaultHttpClient();

                  HttpPost connPost = new HttpPost(new NKNUApplication().getSsoHost() + "APP_API/Service.aspx");

                //組合要傳給server的參數
                JSONObject sendJsonData = new JSONObject();
                // Selects the sign-in save operation on the shared endpoint; the rest of the
                // envelope matches GetCourseTask.
                sendJsonData.put("apiName", "signIn_Wait4Confirm_Save");
                sendJsonData.put("token", token);
                sendJsonData.put("timeAccount", timeAccount);
                sendJsonData.put("data", cDataObj.toString());

                /*加密後再放入key/value對中*/
                String sendRequestStr = app.Encrypt(sendJsonData.toString()).trim();
                List<NameValuePair>nameValuePairsTmp = new ArrayList<NameValuePair>(2);
                nameValuePairsTmp.add(new BasicNameValuePair("cData", sendRequestStr));

                UrlEncodedFormEntity entityTmp = new UrlEncodedFormEntity(nameValuePairsTmp, HTTP.UTF_8);
                entityTmp.setContentEncoding(HTTP.UTF_8);
                connPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                connPost.setEntity(entityTmp);
                // 2000 ms limits for connecting and for reading; a timeout leaves bErrOn empty,
                // which counts as failure.
                connClient.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);// 設置網絡超時時間
                connClient.getParams().setParameter(
                        CoreConnectionPNames.SO_TIMEOUT, 2000);
                HttpResponse response = connClient.execute(connPost);
                HttpEntity httpEntity = response.getEntity();
                InputStream istm = httpEntity.getContent();
                String jsonFromServiceStr = app.convertStreamToString(istm);

                //-----------取出 json-----------------
                JSONObject jsonObjFromAPI = new JSONObject(jsonFromServiceStr);
                // Read before bErrOn; if the reply has no cJson, the exception skips the next line
                // and bErrOn stays empty.
                cJson = jsonObjFromAPI.getString("cJson");

                // Trimmed, so "false" surrounded by whitespace still matches in onPostExecute.
                bErrOn = jsonObjFromAPI.getString("bErrOn").trim();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return cJson;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Runs on the main thread. Any value other than "false" gives the failure toast,
            // including the empty string left by an error or timeout; for example, both "true" and
            // "" show failure.
            if(bErrOn.equals("false")) {
                Toast.makeText(mContext, "已送出簽到!!", Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(mContext, "點名失敗", Toast.LENGTH_LONG).show();
            }
        }
            @Override
        protected void onCancelled(){

            }
    }

    /**
     * An inner class, so it calls this fragment's setviewlist, which uses this fragment's stored
     * view.
     */
    public class GetCourseTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
           String cJson = "";
            try {


                String cAccount = stuid;

                //=============組合JSON Data==============
                SimpleDateFormat simpleDate = new SimpleDateFormat(
                        "yyyyMMddHHmmss");
                String tmpData = simpleDate.format(new java.util.Date());

                String timeAccount =  tmpData+cAccount;
                JSONObject cDataObj = new JSONObject();
                cDataObj.put("cAccount", cAccount);
                // Besides the account, the data object sends systemList set to "signIn".
                cDataObj.put("systemList","signIn");


                HttpClient  connClient = new DefaultHttpClient();

                HttpPost  connPost = new HttpPost(new NKNUApplication().getSsoHost() + "APP_API/Service.aspx");

                //組合要傳給server的參數
                JSONObject sendJsonData = new JSONObject();
                sendJsonData.put("apiName", "courseList");
                sendJsonData.put("token", token);
                sendJsonData.put("timeAccount", timeAccount);
                sendJsonData.put("data", cDataObj.toString());

                /*加密後再放入key/value對中*/
                String sendRequestStr = app.Encrypt(sendJsonData.toString()).trim();
                List<NameValuePair>nameValuePairsTmp = new ArrayList<NameValuePair>(2);
                nameValuePairsTmp.add(new BasicNameValuePair("cData", sendRequestStr));

                UrlEncodedFormEntity entityTmp = new UrlEncodedFormEntity(nameValuePairsTmp, HTTP.UTF_8);
                entityTmp.setContentEncoding(HTTP.UTF_8);
                connPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                connPost.setEntity(entityTmp);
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
                // The course array arrives as JSON text inside this string field; on any failure
                // the empty default is returned instead.
                cJson = jsonObjFromAPI.getString("cJson");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return cJson;
          }

        /**
         * Runs on the main thread, where setviewlist replaces the list's adapter.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {

                // setviewlist catches its own parse errors, so a failed request results in an
                // empty course list and a message.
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
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Hosts that want onButtonPressed events implement this.
         */
        void onFragmentInteraction(Uri uri);
    }
}
