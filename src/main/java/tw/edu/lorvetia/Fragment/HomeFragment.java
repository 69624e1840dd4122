/*
 * Shows a grid of service shortcuts loaded with group index "1", and opens the tapped one as a
 * native screen or in RWDWebView. onCreateView reads the saved account and token, binds an empty
 * adapter and starts GetSystemListTask. The task sends an encrypted systemList request and fills
 * parallel lists of titles, images, targets, auth methods and pre-scripts. onPostExecute binds the
 * grid to the titles and stores the entries that loaded in jsonResult, and the click handler reads
 * that JSON and the lists by grid position. Taps do nothing unless an account was stored.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.edu.lorvetia.Fontawesome.FontDrawable;
import tw.edu.lorvetia.MainActivity;
import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;
import tw.edu.lorvetia.RWDWebView;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragment extends Fragment {
    GridView gridView;
    Context mContext;
    /**
     * Becomes true only when the stored stuid is non-empty; the click handler ignores taps while
     * it is false.
     */
    boolean IsLogin = false;
    String stuid = "";
    String token = "";
    /**
     * Stays "" until onPostExecute runs, and parsing "" in the click handler throws, so taps made
     * before the load finishes open nothing.
     */
    String jsonResult = "";
    /**
     * Index n of each list, and of jsonResult's array, describes grid cell n; the task adds to all
     * five together.
     */
    ArrayList<String> gridURL;
    ArrayList<String> gridPreScript;
    ArrayList<String> gridAuthMethod;
    ArrayList<String> gridTitle;
    ArrayList<Bitmap> gridImg;
    NKNUApplication app;
    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Account and token default to "", in which case the request is sent with empty values and
        // IsLogin stays false.
        SharedPreferences pref = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        stuid = pref.getString("stuid", "");
        token = pref.getString("token", "");

        app = (NKNUApplication) getActivity().getApplication();
        if (!(stuid.equals(""))) {
            IsLogin = true;
        }
        // The adapters, the FontDrawables and the Intents all use this context.
        mContext = MainActivity.getMainActivityContext();
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        gridView = root.findViewById(R.id.main_page_gridview);

        // New empty lists are made on each view creation for the task to fill.
        gridURL = new ArrayList<>();
        gridPreScript = new ArrayList<>();
        gridAuthMethod = new ArrayList<>();
        gridTitle = new ArrayList<>();
        gridImg = new ArrayList<>();

        // The grid starts on an empty list of its own, so it reads none of the lists while the
        // task fills them. onPostExecute binds it to them once they are complete.
        new GetSystemListTask().execute(new String[]{"1"});
        gridView.setAdapter(new GridAdapter(mContext, new ArrayList<String>()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (IsLogin) {
                    try {
                        // The grid position indexes this array directly, because failed entries
                        // were removed from it and added to no list.
                        JSONArray systemList = new JSONArray(jsonResult);
                        Intent i = new Intent();
                        JSONObject jObj = systemList.getJSONObject(position);
                        // A non-empty cData is a JSON object whose "Android" key names the native
                        // screen, which GetNativeClass maps to a class. A missing cData key throws
                        // and nothing opens.
                        if (!jObj.getString("cData").equals("")) {
                            JSONObject cData = new JSONObject(jObj.getString("cData"));
                            String nativeClassName = cData.getString("Android");
                            i.setClass(mContext, app.GetNativeClass(nativeClassName));
                        } else {
                            // Other entries open in RWDWebView with their target URL, an empty
                            // pre_script and their auth method.
                            i.setClass(mContext, RWDWebView.class);
                            Bundle b = new Bundle();
                            b.putString("URL", gridURL.get(position));
                            b.putString("pre_script", gridPreScript.get(position));
                            b.putString("auth_method", gridAuthMethod.get(position));
                            i.putExtras(b);
                        }
                        startActivity(i);
                    } catch (Exception ex) {
                        // Any exception is only printed, and the tap then opens nothing.
                        ex.printStackTrace();
                    }
                }
            }
        });
        return root;
    }

    /**
     * Only calls the base method; all setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Draws the Drawable at its intrinsic size into a new Bitmap: ARGB_8888 keeps alpha for
     * non-opaque drawables, and RGB_565, which has no alpha, is used for opaque ones. An intrinsic
     * size of -1 makes createBitmap throw, and the task's per-entry catch then drops the entry.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // 取 drawable 的寬高
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // 取 drawable 的顏色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

        // 建立對應 bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);

        // 建立對應 bitmap 的畫布
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);

        // 把 drawable 內容畫到畫布中
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Runs the request and the image work off the main thread, reading stuid, token, app and
     * mContext, which onCreateView sets before execute.
     */
    public class GetSystemListTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String resultJson = "";
            try {
                String cAccount = stuid;
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                // A 14-digit yyyyMMddHHmmss timestamp followed by the account.
                String timeAccount = df.format(new Date()) + cAccount;

                HttpClient httpclient = new DefaultHttpClient();
                // A new NKNUApplication instance is created just to read the SSO host for the
                // request URL.
                HttpPost httppost = new HttpPost(new NKNUApplication().getSsoHost() + "APP_API/Service.aspx");
                //加密
                JSONObject obj = new JSONObject();
                // The account and group index become the data string of an envelope that also
                // holds the API name, token and timestamp; app.Encrypt encrypts the whole envelope
                // and it is sent as the form field cData.
                obj.put("cAccount", cAccount);
                obj.put("iGroupIndex", params[0]);
                JSONObject Input = new JSONObject();
                Input.put("apiName", "systemList");
                Input.put("token", token);
                Input.put("timeAccount", timeAccount);
                Input.put("data", obj.toString().trim());
                String passString = Input.toString().trim();
                String encrypted = app.Encrypt(passString).trim();

                List nameValuePairs = new ArrayList(1);
                nameValuePairs.add(new BasicNameValuePair("cData", encrypted));

                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                urlEncodedFormEntity.setContentEncoding(HTTP.UTF_8);

                httppost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                httppost.setEntity(urlEncodedFormEntity);

                // Connect and read each time out after 2000 ms; a timeout throws into the outer
                // catch, and the lists stay empty.
                httpclient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 2000);
                httpclient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 2000);

                HttpResponse httpResponse = httpclient.execute(httppost);
                InputStream responseInputStream = httpResponse.getEntity().getContent();
                String responseData = app.convertStreamToString(responseInputStream);

                // The cJson field holds the entry array as a string, so it is parsed again.
                JSONObject jobj = new JSONObject(responseData);
                String jstring = jobj.getString("cJson");
                JSONArray system_list = new JSONArray(jstring);
                for (int i = 0; i < system_list.length(); i++) {
                    try {
                        JSONObject gridItem = system_list.getJSONObject(i);
                        // Every field is read, and the image built, before anything is added, so
                        // an entry that fails adds to no list.
                        String title = gridItem.getString("cTitle");
                        String target = gridItem.getString("cTarget");
                        String authMethod = gridItem.getString("bAuth_Method");
                        String img_src = gridItem.getString("cImage");
                        // A value containing "fontawesome" is drawn as a font icon, one containing
                        // "https" is downloaded, and any other is a bundled resource found by
                        // GetResourceID.
                        if (img_src.contains("fontawesome")) {
                            int iconId = app.GetFontawesomeID(img_src);
                            FontDrawable drawable;
                            // Every font icon is built with the same FontDrawable flags and drawn
                            // black at text size 50.
                            drawable = new FontDrawable(mContext, iconId, true, false);
                            drawable.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                            drawable.setTextSize(50);
                            gridImg.add(drawableToBitmap(drawable));
                        } else if (img_src.contains("https")) {
                            Bitmap icon;
                            URL url = new URL(img_src);
                            URLConnection connection = url.openConnection();
                            InputStream imgStream = connection.getInputStream();
                            // A stream that cannot be decoded gives null, getWidth then throws,
                            // and the entry is dropped.
                            icon = BitmapFactory.decodeStream(imgStream);
                            imgStream.close();
                            Bitmap scaledBitmap;
                            Matrix matrix = new Matrix();
                            int width = icon.getWidth();
                            int height = icon.getHeight();
                            // Scales to exactly 175 by 175: a 350 by 700 icon gets factors 0.5 and
                            // 0.25.
                            float scaleWidth = 175;
                            float scaleHeight = 175;
                            matrix.postScale(scaleWidth / width, scaleHeight / height);
                            scaledBitmap = Bitmap.createBitmap(icon, 0, 0, width, height, matrix, true);
                            gridImg.add(scaledBitmap);
                        } else {
                            int resourceId = app.GetResourceID(img_src);
                            gridImg.add(BitmapFactory.decodeResource(getResources(), resourceId));
                        }
                        gridTitle.add(title);
                        gridURL.add(target);
                        gridAuthMethod.add(authMethod);
                        gridPreScript.add("");
                    } catch (Exception ex) {
                        // Only this entry is left out, of the array as well, so the entries after
                        // it still load and a tap's position still finds its entry.
                        ex.printStackTrace();
                        // After a removal the next entry shifts into index i. The i-- makes the
                        // loop's i++ read index i again, so with entry 1 of 4 failing, the old
                        // entry 2 is read next at index 1.
                        system_list.remove(i--);
                    }
                }
                // Set after the loop, so it holds exactly the entries the lists hold. It stays ""
                // when the list could not be fetched or read.
                resultJson = system_list.toString();
            } catch (Exception ex) {
                // A failure in the request or in parsing the reply lands here and returns "".
                ex.printStackTrace();
            }
            return resultJson;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            gridView.setAdapter(new GridAdapter(mContext, gridTitle));
            jsonResult = result;
            if (result.equals("")) {
                Toast.makeText(mContext, "讀取失敗，請再試一次", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Shows a title per cell and takes the image at the same position from gridImg.
     */
    class GridAdapter extends BaseAdapter {
        private LayoutInflater myInflater;
        private ArrayList<String> lists;

        public GridAdapter(Context c, ArrayList<String> lists) {
            myInflater = LayoutInflater.from(c);
            this.lists = lists;
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int item) {
            return lists.get(item);
        }

        @Override
        public long getItemId(int pos) {
            // Duplicate titles share the id of the first match: for titles A, B, A, position 2
            // gets id 0.
            return lists.indexOf(getItem(pos));
        }

        @Override
        public View getView(int pos, View v, ViewGroup vg) {
            ViewHolder holder;
            // A new cell is inflated and its views are cached only when no recycled view is given;
            // a recycled one keeps its holder and grey text colour.
            if (v == null) {
                v = myInflater.inflate(R.layout.grid_view, null);
                TextView tv = v.findViewById(R.id.under_img_text);
                tv.setTextColor(Color.parseColor("#757575"));
                ImageView imgView = v.findViewById(R.id.card_center_image);
                holder = new ViewHolder(tv, imgView);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // Each entry adds to gridImg and the titles together, so this position has an image.
            if (gridImg.size() > pos) {
                holder.cardCenterImage.setImageBitmap(gridImg.get(pos));
            }
            if (lists.size() > pos) {
                holder.underImgText.setText(lists.get(pos));
            }
            return v;
        }
    }

    /**
     * Caches a cell's text and image views so recycled cells skip findViewById.
     */
    class ViewHolder {
        TextView underImgText;
        ImageView cardCenterImage;

        public ViewHolder(TextView tv, ImageView imgView) {
            underImgText = tv;
            cardCenterImage = imgView;
        }
    }
}
