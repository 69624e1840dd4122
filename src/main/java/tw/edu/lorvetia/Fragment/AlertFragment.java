/*
 * Shows a grid of system entries for group index "4", fetched from the SSO service for the saved
 * account, and opens the tapped entry either as a native screen or as a page in RWDWebView.
 * onCreateView reads stuid and token from the "user" preferences, starts GetSystemListTask and
 * sets an empty placeholder adapter. The task fills gridTitle, gridImg, gridURL, gridAuthMethod
 * and gridPreScript together, one element per entry that loaded. onPostExecute then shows
 * gridTitle and stores the filtered JSON array in jsonResult, which the click listener parses
 * again to pick the target. Grid position n, index n of each list and element n of jsonResult all
 * refer to the same entry.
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
import org.json.JSONArray;
import org.json.JSONObject;

import tw.edu.lorvetia.Fontawesome.FontDrawable;
import tw.edu.lorvetia.MainActivity;
import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;
import tw.edu.lorvetia.RWDWebView;

public class AlertFragment extends Fragment {
    GridView gridView;
    /**
     * Parallel lists filled by the task: index n of each belongs to the same entry, and
     * gridPreScript gets "" for every entry.
     */
    ArrayList<String> gridTitle, gridURL, gridPreScript, gridAuthMethod;
    ArrayList<Bitmap> gridImg;
    Context mContext;
    /**
     * True only when the saved stuid is non-empty; while false, taps on the grid do nothing.
     */
    boolean IsLogin = false;
    String stuid = "", token = "";
    NKNUApplication app;

    /**
     * Holds "" until the task finishes and after a failed fetch; otherwise it holds the cJson
     * array without the entries that failed to load. It is parsed again on every tap.
     */
    String jsonResult = "";

    public AlertFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read each time the view is created. A missing key yields "", which leaves IsLogin false.
        SharedPreferences settings = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        stuid = settings.getString("stuid", "");
        token = settings.getString("token", "");

        app = (NKNUApplication) getActivity().getApplication();

        if (!stuid.equals("")) {
            IsLogin = true;
        }

        // This context is shared by both adapters, the icon drawing in the task and the failure
        // toast.
        mContext = MainActivity.getMainActivityContext();

        View result = inflater.inflate(R.layout.fragment_alert, container, false);
        gridView = result.findViewById(R.id.main_page_gridview);

        gridURL = new ArrayList<>();
        gridPreScript = new ArrayList<>();
        gridAuthMethod = new ArrayList<>();
        gridTitle = new ArrayList<>();
        gridImg = new ArrayList<>();

        // The fetch runs in the background. The adapter set below shows an empty list of its own,
        // so it reads none of the lists while the task fills them, and is replaced in
        // onPostExecute.
        new GetSystemListTask().execute("4");

        gridView.setAdapter(new GridAdapter(mContext, new ArrayList<String>()));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The JSON is parsed again on each tap. While jsonResult is still "" (task not
                // finished, or fetch failed), new JSONArray throws, the catch below prints it, and
                // the tap opens nothing.
                if (IsLogin) {
                    try {
                        JSONArray jsonarray = new JSONArray(jsonResult);

                        Intent intent = new Intent();
                        JSONObject jsonobject = jsonarray.getJSONObject(position);

                        // A non-empty cData is itself a JSON string whose "Android" key names the
                        // native screen, and app.GetNativeClass turns that name into the class to
                        // start. An empty cData sends the entry to the web view instead.
                        if (!jsonobject.getString("cData").equals("")) {
                            JSONObject cData = new JSONObject(jsonobject.getString("cData"));

                            //取得要開啟的原生程式名稱
                            String execute = cData.getString("Android");
                            //設定頁面
                            intent.setClass(mContext, app.GetNativeClass(execute));
                        } else {
                            //設定頁面
                            intent.setClass(mContext, RWDWebView.class);
                            //丟去要開啟的連結
                            Bundle bundle = new Bundle();
                            // The lists share positions with jsonarray because both hold only the
                            // entries that loaded, so this position finds the tapped entry's URL
                            // and auth method.
                            bundle.putString("URL", gridURL.get(position));
                            bundle.putString("pre_script", gridPreScript.get(position));
                            bundle.putString("auth_method", gridAuthMethod.get(position));
                            intent.putExtras(bundle);
                        }

                        //開啟新頁面
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Takes titles from the list it was given and images from the fragment's gridImg at the same
     * position. The list is kept by reference, so the adapter set in onPostExecute shows gridTitle
     * as the task left it.
     */
    class GridAdapter extends BaseAdapter {
        private ArrayList<String> lists;
        private LayoutInflater myInflater;

        public GridAdapter(Context context, ArrayList<String> list) {
            this.myInflater = LayoutInflater.from(context);
            this.lists = list;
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
            // indexOf returns the first match. With two entries titled alike at positions 2 and 5,
            // both report id 2; the click listener goes by position, so it is not affected.
            return lists.indexOf(getItem(position));
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A view is inflated only when none is passed in for reuse. Its holder is kept in the
            // tag so that later calls skip findViewById. The grey text colour is set only here and
            // stays with the view when it is reused.
            if (view == null) {
                view = myInflater.inflate(R.layout.grid_view, null);
                TextView underImgText = view.findViewById(R.id.under_img_text);
                underImgText.setTextColor(Color.parseColor("#757575"));
                holder = new ViewHolder(underImgText, (ImageView) view.findViewById(R.id.card_center_image));

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Each entry adds to gridImg and the titles together, so this position has both; the
            // checks only guard the index.
            if (gridImg.size() > position) {
                holder.cardCenterImage.setImageBitmap(gridImg.get(position));
            }

            if (lists.size() > position) {
                holder.underImgText.setText(lists.get(position));
            }

            return view;
        }
    }

    class ViewHolder {
        ImageView cardCenterImage;
        TextView underImgText;

        public ViewHolder(TextView underImgText, ImageView cardCenterImage) {
            this.underImgText = underImgText;
            this.cardCenterImage = cardCenterImage;
        }
    }

    // Return bitmap which is converted from drawable
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The bitmap takes the drawable's intrinsic width and height, so its size is whatever the
        // drawable reports.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Only a drawable that reports OPAQUE gets RGB_565, which has no alpha and uses 2 bytes
        // per pixel. Any other opacity keeps transparency with ARGB_8888, at 4 bytes per pixel.
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must cover the new bitmap before drawing, or the drawable paints into
        // whatever bounds it last had.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * doInBackground runs off the UI thread and returns the filtered cJson array, or "" on
     * failure. onPostExecute then gets that string on the UI thread.
     */
    public class GetSystemListTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... index) {
            String jsonresultString = "";
            try {

                String account = stuid;
                // The current local time as 14 digits (yyyyMMddHHmmss) with the account appended.
                // It is sent next to the token in the outer object.
                String timeAccount = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + account;

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(new NKNUApplication().getSsoHost() + "APP_API/Service.aspx");
                List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                // The payload is nested. This data object is turned into a string and stored as
                // the outer object's "data" field. The whole outer object is then encrypted by
                // app.Encrypt and sent as the single form field cData.
                JSONObject jsondata = new JSONObject();
                jsondata.put("cAccount", account);
                jsondata.put("iGroupIndex", index[0]);

                JSONObject jsonobject = new JSONObject();
                jsonobject.put("apiName", "systemList");
                jsonobject.put("token", token);
                jsonobject.put("timeAccount", timeAccount);
                jsonobject.put("data", jsondata.toString().trim());

                String json = app.Encrypt(jsonobject.toString()).trim();

                nameValuePairs.add(new BasicNameValuePair("cData", json));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                entity.setContentEncoding("UTF-8");

                httppost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                httppost.setEntity(entity);

                // The connect and read timeouts are both 2000 ms. A server slower than that raises
                // an exception, which the outer catch turns into a "" result.
                httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 2000); // 2秒
                httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 2000); // 2秒
                HttpResponse response = httpclient.execute(httppost);

                InputStream is = response.getEntity().getContent();
                String rtnString = app.convertStreamToString(is);

                // The reply's cJson field is a string that holds a JSON array, hence the second
                // parse on the next line.
                JSONObject rtnjsonobject = new JSONObject(rtnString);
                // Only the cJson array is kept. It is returned below and parsed again on each tap.
                JSONArray jsonarray = new JSONArray(rtnjsonobject.getString("cJson"));
                for (int i = 0; i < jsonarray.length(); i++) {
                    try {
                        JSONObject item = jsonarray.getJSONObject(i);
                        // Every field is read, and the image built, before anything is added, so
                        // an entry that fails adds to no list.
                        String title = item.getString("cTitle");
                        String target = item.getString("cTarget");
                        String authMethod = item.getString("bAuth_Method");
                        String imgName = item.getString("cImage");
                        // The image source is chosen by substring, tested in this order: a name
                        // containing "fontawesome" is drawn as a black icon at text size 50.
                        // Otherwise a name containing "https" is downloaded. Otherwise the name is
                        // looked up as an app resource. A name matching both of the first two
                        // tests takes the icon branch.
                        if (imgName.contains("fontawesome")) {
                            FontDrawable drawable = new FontDrawable(mContext,
                                    app.GetFontawesomeID(imgName),
                                    true, false);
                            drawable.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                            drawable.setTextSize(50);
                            gridImg.add(drawableToBitmap(drawable));
                        } else if (imgName.contains("https")) {
                            URL url = new URL(imgName);
                            InputStream imgStream = url.openConnection().getInputStream();
                            Bitmap imgBitmap = BitmapFactory.decodeStream(imgStream);
                            imgStream.close();
                            Matrix matrix = new Matrix();

                            int w = imgBitmap.getWidth();
                            int h = imgBitmap.getHeight();
                            // Each side is scaled on its own to 175 pixels, so the aspect ratio is
                            // not kept. For example, 350×200 gets factors 0.5 and 0.875 and ends
                            // up 175×175.
                            int newSize = 175;

                            float scaleWidth = (float) newSize / w;
                            float scaleHeight = (float) newSize / h;
                            matrix.postScale(scaleWidth, scaleHeight);

                            imgBitmap = Bitmap.createBitmap(imgBitmap, 0, 0, w, h, matrix, true);

                            gridImg.add(imgBitmap);
                        } else {
                            // The resource is found by name through app.GetResourceID. An
                            // exception from this lookup or the decode drops the entry through the
                            // catch below.
                            gridImg.add(BitmapFactory.decodeResource(getResources(), app.GetResourceID(imgName)));
                        }
                        gridTitle.add(title);
                        gridURL.add(target);
                        gridAuthMethod.add(authMethod);
                        gridPreScript.add("");
                    } catch (Exception e) {
                        // Only this entry is left out, of the array as well, so the entries after
                        // it still load and a tap's position still finds its entry.
                        e.printStackTrace();
                        // Removing index i and then decrementing makes the loop's i++ read index i
                        // again, which now holds the next entry. With three entries where the
                        // second fails, i goes 1, 0, 1 and reads the former third entry.
                        jsonarray.remove(i--);
                    }
                }
                // Set after the loop, so it holds exactly the entries the lists hold.
                jsonresultString = jsonarray.toString();
            } catch (Exception e) {
                // The list could not be fetched or read: nothing was added, and "" is returned.
                e.printStackTrace();
            }
            // If every entry fails, this is "[]" rather than "". No toast is shown in that case,
            // and the grid stays empty.
            return jsonresultString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
//为目前页面显示添加适配器
            gridView.setAdapter(new GridAdapter(mContext, gridTitle));
            // Set only here, after all the lists are complete. A tap that arrives earlier still
            // finds "" and is ignored.
            jsonResult = result;
            if (result.equals("")) {
                Toast.makeText(mContext, "讀取失敗，請再試一次", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
