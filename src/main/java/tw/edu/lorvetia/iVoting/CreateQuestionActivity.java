/*
 * Screen for creating a vote question. onCreate reads the create endpoint from the application
 * object, opens the "user" preferences and wires the widgets. Clicking the add button copies the
 * form into string fields on the UI thread, mapping the checked radio buttons to a type code and a
 * limit in seconds. It then starts a CreateQuestion task, which posts those fields with the
 * encrypted user value and the token, and closes the screen when the reply's success value is 1.
 * The string fields are written by the listener and read by the background task, so each click
 * must fill them before the task starts.
 */
package tw.edu.lorvetia.iVoting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;
import tw.edu.lorvetia.Utils.JSONParser;

/**
 * 存放投票題目券的Activity
 *
 * */
public class CreateQuestionActivity extends AppCompatActivity{

    private static final String TAG_SUCCESS = "success";

    /**
     * View references filled by findView; the listener and onPostExecute rely on it having run in
     * onCreate.
     */
    FloatingActionButton addQuestionButton;
    EditText title, desc, passwd;
    RadioGroup type, timeLimit;
    RadioButton t3min,t10min, t30min, t60min, t180min, t24hr, t7days, ox, abcde, star;
    // store user preferences into devices
    SharedPreferences userPreferences;

    NKNUApplication app;

    private ProgressDialog pDialog;
    //建立輸入對象
    JSONParser jsonParser = new JSONParser();

    /**
     * Endpoint for the create request, read once in onCreate from the application object.
     */
    private String question_create;

    int sec;
    String stuid;

    /**
     * Snapshot of the form, written on the UI thread in the click listener and read later in
     * doInBackground.
     */
    String titleString, descString, typeString, timeLimitString, passwdString;


    //開始button選擇監聽器
    private View.OnClickListener start = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Widget values are read here rather than in the task because views may only be
            // touched on the UI thread.
            titleString=title.getText().toString();
            descString=desc.getText().toString();
            passwdString=passwd.getText().toString();
            // An empty stuid results when no id has been stored under "stuid" yet.
            stuid = userPreferences.getString("stuid", "");
            // judge the type of question and assign value
            if(ox.isChecked()){
                typeString="1";
            }
            else if(abcde.isChecked()){
                typeString="2";
            }
            else if(star.isChecked()){
                typeString="3";
            }

            // judge the time limit of question and assign value
            if (t3min.isChecked()) {
                timeLimitString = "180";
            }
            else if (t10min.isChecked()) {
                timeLimitString = "600";
            }
            else if (t30min.isChecked()) {
                timeLimitString = "1800";
            }
            else if (t60min.isChecked()) {
                timeLimitString = "3600";
            }
            else if (t180min.isChecked()) {
                timeLimitString = "10800";
            }
            else if (t24hr.isChecked()) {
                timeLimitString = "86400";
            }
            else if (t7days.isChecked()) {
                timeLimitString = "604800";
            }

            // Each click starts a new task; the 1 comes back only as the string result.
            new CreateQuestion().execute(1);
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_question);

        // The application object is cast to NKNUApplication, which supplies both the endpoint and
        // Encrypt.
        app = ((NKNUApplication) getApplication());
        question_create = app.getVoteQuestionCreate() ;

        // userPreferences must be set before any click, since the listener and the task read stuid
        // and token from it.
        userPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        findView();
        // Runs after findView because it needs addQuestionButton.
        setListeners();
    }

    private void findView(){
        //所有UI
        title = findViewById(R.id.title);
        desc = findViewById(R.id.desc);
        passwd = findViewById(R.id.password);
        type = findViewById(R.id.type);
        timeLimit = findViewById(R.id.timeLimitGroup);
        ox = findViewById(R.id.ox);
        abcde = findViewById(R.id.abcde);
        star = findViewById(R.id.star);
        t3min = findViewById(R.id.t3min_selector);
        t10min = findViewById(R.id.t10min_selector);
        t30min = findViewById(R.id.t30min_selector);
        t60min = findViewById(R.id.t60min_selector);
        t180min = findViewById(R.id.t180min_selector);
        t24hr = findViewById(R.id.t24hr_selector);
        t7days = findViewById(R.id.t7days_selector);
        addQuestionButton = findViewById(R.id.addQuestionButton);
    }

    private void setListeners(){
        addQuestionButton.setOnClickListener(start);
    }
    class CreateQuestion extends AsyncTask<Integer, Integer, String> {
        /**
         * Starts at 0 for each task and stays 0 if any step of the request throws, which
         * onPostExecute treats as failure.
         */
        int success = 0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is cancelable, but cancelling only hides it. The task keeps running and
            // onPostExecute still finishes the activity after a success.
            pDialog = new ProgressDialog(CreateQuestionActivity.this);
            pDialog.setTitle("Loading");
            pDialog.setMessage("please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(Integer... params) {
            try{
                // Defaults to an empty string when no token has been stored.
                String token = userPreferences.getString("token", "");
                String accountToken = "" ;
                if(token.length() > 10)
                    accountToken = token.substring(0, 10);

                // request parameters
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                //Timestamp + stuid
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

                Date date = new Date();
                // Prefixes the stuid with a 14-digit local timestamp in yyyyMMddHHmmss form, so
                // the value passed to Encrypt changes each second even for the same user.
                String tempStuid = simpleDateFormat.format(date)+ stuid;
                String user_Encrypt = app.Encrypt(tempStuid).trim();

                // An empty title, description or password is left out of the request entirely.
                // type, timeLimit, user and token are added every time this point is reached.
                if(!titleString.equals("")) nameValuePairs.add(new BasicNameValuePair("title", titleString));
                if(!descString.equals("")) nameValuePairs.add(new BasicNameValuePair("desc", descString));
                if(!passwdString.equals("")) nameValuePairs.add(new BasicNameValuePair("passwd", passwdString));
                nameValuePairs.add(new BasicNameValuePair("type", typeString));
                nameValuePairs.add(new BasicNameValuePair("timeLimit", timeLimitString));

                nameValuePairs.add(new BasicNameValuePair("user", user_Encrypt.trim()));
                nameValuePairs.add(new BasicNameValuePair("token", token));

                // The request goes through JSONParser.makeHttpRequest with method "POST" and the
                // form pairs.
                JSONObject json = jsonParser.makeHttpRequest(question_create,"POST", nameValuePairs);

                // A null reply or a missing "success" key throws, and the catch below leaves
                // success at 0.
                success = json.getInt(TAG_SUCCESS);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

            return String.valueOf(params[0]);
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The dialog is dismissed first so it is closed on both the success path and the
            // failure path.
            pDialog.dismiss();

            // finish() follows only a success, so the disabled button only matters until the
            // activity closes. A failure keeps the typed question for another try.
            if (success == 1) {
                addQuestionButton.setEnabled(false);
            } else {
                Toast.makeText(CreateQuestionActivity.this, "新增失敗，請再試一次", Toast.LENGTH_SHORT).show();
                return;
            }

            finish();

        }



        /**
         * Issues a GET for the url and returns the body stream, or null if any step throws. A
         * caller that gets a stream has to close it.
         */
        InputStream getUrlData(String url) {
            InputStream content = null;
            try{
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = httpClient.execute(new HttpGet(new URI(url)));
                HttpEntity entity = response.getEntity();
                content = entity.getContent();
            }
            catch(Exception e){
                e.printStackTrace();
            }
            return content;
        }


        /**
         * Joins the lines without separators, so the line breaks are lost. The stream is closed in
         * finally whether or not reading failed.
         */
        private String convertStreamToString(InputStream is){
            BufferedReader bufferedReader =  new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            try{

                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
            }
            catch (IOException ioe){
                ioe.printStackTrace();
            }
            finally {
                try{
                    is.close();
                }
                catch (IOException ioe){
                    ioe.printStackTrace();
                }
            }
            return sb.toString();
        }

        /**
         * tagName tracks the most recent start tag, and each TEXT event seen while it is "data"
         * overwrites result, so the last such text wins. If parsing throws, the value found so
         * far, or the empty string, is returned.
         */
        private String getDataFromXML(String xml){
            String result = "";
            try{
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = factory.newPullParser();
                InputStreamReader is = new InputStreamReader(new ByteArrayInputStream(xml.getBytes("UTF-8")));

                xmlPullParser.setInput(is);

                int eventType = xmlPullParser.getEventType();
                String tagName = null;
                while(eventType != XmlPullParser.END_DOCUMENT){
                    switch (eventType){
                        case XmlPullParser.START_TAG:
                            tagName = xmlPullParser.getName();
                            break;
                        case XmlPullParser.TEXT:
                            if(tagName.equals("data")){
                                result = xmlPullParser.getText();
                            }
                    }
                    eventType = xmlPullParser.next();
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            return result;
        }
    }
}
