/*
 * Shows a grid of services fetched from the server and opens the one the user taps. onCreateView
 * reads the saved account and token, starts GetSystemListTask and sets up the click listener. The
 * task posts an encrypted "systemList" request for group "98" and fills five parallel lists
 * (title, image, URL, auth method, pre-script) item by item. Back on the main thread, it installs
 * a GridAdapter over the titles and stores the loaded items as JSON in jsonResult. A tap parses
 * that JSON again and uses its position to open either a native activity or RWDWebView with the
 * list values, but only when a student id is saved.
 */
package tw.edu.lorvetia.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.edu.lorvetia.Fontawesome.FontDrawable;
import tw.edu.lorvetia.MainActivity;
import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;
import tw.edu.lorvetia.RWDWebView;

public class SettingFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    Context mContext;
    GridView gridView;
    /**
     * Filled in doInBackground off the main thread, and read by the adapter and the click listener
     * only after onPostExecute; index i of these lists and of gridImg describes one item.
     */
    ArrayList<String>
            gridTitle,gridURL,gridAuthMethod,gridPreScript;

    ArrayList<Bitmap> gridImg;
    NKNUApplication app;

    /**
     * Set only from a non-empty saved stuid; the token is not checked.
     */
    boolean IsLogin = false;

    /**
     * jsonResult holds the JSON array of the items that loaded, one entry per grid cell; it stays
     * "" until the task finishes, and also when fetching failed.
     */
    String
            stuid = "",
            token = "",
            jsonResult = "";

    /**
     * Stores both values in the arguments bundle so onCreate can read them back, also when the
     * system recreates the fragment.
     */
    public static SettingFragment newInstance(String param1, String param2) {
        SettingFragment fragment = new SettingFragment();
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

        // Both values default to "" when nothing was saved; an empty stuid keeps IsLogin false and
        // is still sent as the account in the request.
        SharedPreferences preferences = getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
        stuid = preferences.getString("stuid","");
        token = preferences.getString("token","");

        app = (NKNUApplication) getActivity().getApplication();
        if(!stuid.equals("")){
            IsLogin = true;
        }
        // The grid, adapter and toasts use the context taken from MainActivity, not this
        // fragment's own activity.
        mContext = MainActivity.getMainActivityContext();
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        
        gridView = view.findViewById(R.id.main_page_gridview);

        gridURL = new ArrayList<>();
        gridPreScript = new ArrayList<>();
        gridAuthMethod = new ArrayList<>();
        gridTitle = new ArrayList<>();
        gridImg = new ArrayList<>();
        // The task starts before an adapter exists, so the grid first binds to an empty list of
        // its own and reads none of the lists while the task fills them. onPostExecute swaps in a
        // fresh adapter over them once they are complete.
        new GetSystemListTask().execute("98");

        gridView.setAdapter(new GridAdapter(mContext, new ArrayList<String>()));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(IsLogin) {
                    try {
                        // jsonResult is parsed again on every tap; while it is "", the parse
                        // throws and the catch swallows the tap.
                        JSONArray jsonArray = new JSONArray(jsonResult);
                        Intent intent = new Intent();
                        JSONObject jsonObject = jsonArray.getJSONObject(position);
                        // A non-empty cData is itself a JSON string whose "Android" field names
                        // the native screen; otherwise the item opens in RWDWebView with the
                        // values stored at the same index.
                        if (!jsonObject.getString("cData").equals("")) {
                            JSONObject jsonObject_Data = new JSONObject(jsonObject.getString("cData"));
                            String target = jsonObject_Data.getString("Android");
                            Class<?> c = app.GetNativeClass(target);//取得原生程式classs
                            intent.setClass(mContext, c);
                        } else {
                            intent.setClass(mContext, RWDWebView.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putString("URL", gridURL.get(position));
                            mBundle.putString("pre_script", gridPreScript.get(position));
                            mBundle.putString("auth_method", gridAuthMethod.get(position));
                            intent.putExtras(mBundle);
                        }
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return view;
    }
    /**
     * Forwards uri only while mListener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Runs the request and the image loading on a background thread and hands the resulting JSON
     * string to onPostExecute on the main thread.
     */
    public class GetSystemListTask extends AsyncTask<String,Void,String>{
        @Override
        protected void onPreExecute(){
        }

        @Override
        protected String doInBackground(String... params) {
            // This local hides the field of the same name, so the field is written only in
            // onPostExecute.
            String jsonResult = "";
            try {
                // timeAccount is the 14-digit local time in the form yyyyMMddHHmmss, followed by
                // the student id, and is sent beside the token.
                String timeNow = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                String timeAccount = timeNow + stuid;

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(new NKNUApplication().getSsoHost() + "APP_API/Service.aspx");

                JSONObject jsonData= new JSONObject();

                jsonData.put("cAccount",stuid);
                jsonData.put("iGroupIndex",params[0]);

                JSONObject jsonObject= new JSONObject();
                jsonObject.put("apiName","systemList");
                jsonObject.put("token",token);
                jsonObject.put("timeAccount",timeAccount);
                jsonObject.put("data",jsonData.toString().trim());

                // The whole request, with the inner data object already flattened to a string, is
                // encrypted and sent as the only form field, cData.
                String aesResult = app.Encrypt(jsonObject.toString()).trim();

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("cData", aesResult));

                UrlEncodedFormEntity ent = new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8);
                ent.setContentEncoding("UTF-8");
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                httpPost.setEntity(ent);

                HttpParams httpParameters = httpClient.getParams();
                // Both connect and read wait at most 2000 ms. A timeout lands in the catch below,
                // leaving the lists empty.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 2000);
                HttpConnectionParams.setSoTimeout(httpParameters, 2000);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                InputStream in = httpResponse.getEntity().getContent();
                String clientresponseData = NKNUApplication.convertStreamToString(in);
                // The reply is a JSON object whose cJson field holds the item array as a string,
                // so the array is parsed in a second step.
                JSONObject jsonObjectResult = new JSONObject(clientresponseData);
                JSONArray jsonArray = new JSONArray(jsonObjectResult.getString("cJson"));
                // Each item appends once to title, image, URL, auth-method and pre-script, or to
                // none of them if it fails, so index i matches across all five lists.
                for(int i = 0; i < jsonArray.length();i++){
                    try {
                        JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                        // Every field is read, and the image built, before anything is added.
                        String title = jsonObjectItem.getString("cTitle");
                        String target = jsonObjectItem.getString("cTarget");
                        String authMethod = jsonObjectItem.getString("bAuth_Method");
                        //是否為圖示
                        String imgSrc = jsonObjectItem.getString("cImage");
                        // Font-awesome sources are drawn in black at text size 50 and turned into
                        // a bitmap; https sources are downloaded; anything else is looked up as an
                        // app resource.
                        if(imgSrc.contains("fontawesome")){
                            FontDrawable drawable = new FontDrawable(mContext, app.GetFontawesomeID(imgSrc), true, false);
                            drawable.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                            drawable.setTextSize(50.0f);
                            gridImg.add(drawableToBitmap(drawable));
                        }
                        else if(imgSrc.contains("https")){
                            URL url = new URL(imgSrc);
                            URLConnection connection = url.openConnection();
                            InputStream imgStream = connection.getInputStream();
                            Bitmap resultImg = BitmapFactory.decodeStream(imgStream);
                            imgStream.close();
                            Matrix matrix = new Matrix();
                            int width = resultImg.getWidth();
                            int height = resultImg.getHeight();
                            // Both sides are scaled to 175 pixels whatever the aspect ratio: a
                            // 350x700 image gets factors 0.5 and 0.25 and ends up 175x175.
                            float scaleWidth = (float) 175/ width;
                            float scaleHeight = (float) 175 / height;
                            matrix.postScale(scaleWidth, scaleHeight);
                            resultImg = Bitmap.createBitmap(resultImg, 0, 0, width, height, matrix, true);
                            gridImg.add(resultImg);
                        }
                        else{
                            gridImg.add(BitmapFactory.decodeResource(getResources(), app.GetResourceID(imgSrc)));
                        }
                        //目標網址與驗證方式
                        gridTitle.add(title);
                        gridURL.add(target);
                        gridAuthMethod.add(authMethod);

                        //預留欄位，PreScript需另外話方法設定
                        gridPreScript.add("");
                    } catch (Exception e) {
                        // Only this item is left out, of the array as well, so the items after it
                        // still load and a tap's position still finds its item.
                        e.printStackTrace();
                        // Stepping i back makes the loop read the item that moved into slot i:
                        // with items A, B, C and B failing, B is removed, i returns to 1 and C is
                        // read next.
                        jsonArray.remove(i--);
                    }
                }
                // Set after the loop, so it holds exactly the items the lists hold. It stays ""
                // when the list could not be fetched or read.
                jsonResult = jsonArray.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonResult;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A new adapter over the filled title list makes the grid show every loaded item; if
            // nothing loaded, the grid stays empty.
            gridView.setAdapter(new GridAdapter(mContext,gridTitle));
            // Stored on the main thread, where the click listener reads it.
            jsonResult = s;
            // An empty reply array yields "[]", not "", so it shows an empty grid without the
            // toast.
            if (s.equals("")) {
                Toast.makeText(mContext, "讀取失敗，請再試一次", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Renders the drawable at its intrinsic size into a new bitmap: opaque drawables get RGB_565
     * (2 bytes per pixel, no alpha) and the rest get ARGB_8888. A drawable that reports no
     * intrinsic size (-1) makes createBitmap throw, which in the item loop drops that item.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {
        Bitmap bitmap;
        int width = drawable.getIntrinsicWidth();   // 取drawable的長寬
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565;    // 取drawable的顏色格式
        bitmap = Bitmap.createBitmap(width, height, config);        // 建立對應 bitmap
        Canvas canvas = new Canvas(bitmap);         // 建立對應 bitmap 的畫布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);          // 把 drawable 內容畫到畫布中
        return bitmap;
    }

    /**
     * Shows the titles from the given list, and the image at the same position from the fragment's
     * gridImg.
     */
    class GridAdapter extends BaseAdapter {
        private ArrayList<String> lists;

        /**
         * Holds the holder of the view bound most recently; each getView call overwrites it before
         * using it.
         */
        ViewHolder holder;
        private LayoutInflater myInflater;


        public GridAdapter(Context c,ArrayList<String> list) {
            myInflater = LayoutInflater.from(c);
            lists = list;
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // indexOf returns the first match, so two items with the same title report the same
            // id, that of the lower position.
            return  lists.indexOf(getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A view is inflated and given a ViewHolder only when no recycled view is passed in;
            // recycled views keep their gray text color and get their holder back from the tag.
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.grid_view, null);
                TextView underImgText = convertView.findViewById(R.id.under_img_text);
                underImgText.setTextColor(Color.parseColor("#757575"));
                ImageView cardCenterImage = convertView.findViewById(R.id.card_center_image);
                holder = new ViewHolder(underImgText,cardCenterImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // An item adds to the image list and the titles together or to neither, so both hold
            // this position; each list is still size-checked separately.
            if(gridImg.size()>position){
                holder.cardCenterImage.setImageBitmap(gridImg.get(position));
            }
            if(lists.size()>position){
                holder.underImgText.setText(lists.get(position));
            }
            return convertView;
        }
    }

    /**
     * Caches the two child views of one grid cell so getView skips findViewById on recycled views.
     */
    class ViewHolder {
        TextView underImgText;
        ImageView cardCenterImage;

        public ViewHolder(TextView underImgText, ImageView cardCenterImage) {
            this.underImgText = underImgText;
            this.cardCenterImage = cardCenterImage;
        }
    }
}
