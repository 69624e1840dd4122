/*
 * Shows a grid of service shortcuts for the stored account. When the view is created, it reads the
 * saved account id and token and starts a background task. The task posts an encrypted
 * "systemList" request for group "3" and fills parallel lists: a title, target URL, auth method,
 * empty pre-script and bitmap for each item it can build. On the main thread, onPostExecute binds
 * a new adapter over the titles and keeps the JSON of the items that loaded in jsonResult. A tap,
 * acted on only when an account id was stored, reads jsonResult at the tapped position and starts
 * either the native screen named in the item's cData or the web view with that position's URL,
 * pre-script and auth method.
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
import android.widget.AdapterView.OnItemClickListener;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.edu.lorvetia.Fontawesome.FontDrawable;
import tw.edu.lorvetia.MainActivity;
import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;
import tw.edu.lorvetia.RWDWebView;

public class ActivityFragment extends Fragment {
    NKNUApplication app;
    Context mContext;
    /**
     * True only when a non-empty stuid was stored; taps on the grid are ignored while it is false.
     */
    boolean IsLogin = false;

    /**
     * Both fall back to "" when the "user" preferences lack them, and both go into every request
     * package.
     */
    String stuid = "", token = "";

    GridView gridView;
    /**
     * Parallel lists indexed by grid position; the task appends to all of them once per item that
     * loads, so a position means the same item in each list.
     */
    ArrayList<String> gridURL, gridPreScript, gridAuthMethod, gridTitle;
    ArrayList<Bitmap> gridImg;

    /**
     * Holds the array of items that loaded, set in onPostExecute; until then it is "", so a tap
     * parses an empty string, throws, and the catch below leaves the tap with no effect.
     */
    String jsonResult = "";

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = MainActivity.getMainActivityContext();
        View rootView = inflater.inflate(R.layout.fragment_activity, container, false);

        SharedPreferences prefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        stuid = prefs.getString("stuid", "");
        token = prefs.getString("token", "");
        app = (NKNUApplication) getActivity().getApplication();
        if(!stuid.equals("")) IsLogin = true;

        gridView = rootView.findViewById(R.id.main_page_gridview);
        gridURL = new ArrayList<>();
        gridPreScript = new ArrayList<>();
        gridAuthMethod = new ArrayList<>();
        gridTitle = new ArrayList<>();

        gridImg = new ArrayList<>();

        GetSystemListTask task = new GetSystemListTask();
        // "3" is sent as iGroupIndex; the task runs asynchronously, so the lists are still empty
        // when this method returns.
        task.execute("3");

        // This binds to an empty list of its own, so the grid reads none of the lists while the
        // task fills them and stays blank until onPostExecute sets a new adapter.
        gridView.setAdapter(new GridAdapter(mContext, new ArrayList<String>()));

        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if(IsLogin) {
                    try {
                        JSONArray jsonArray = new JSONArray(jsonResult);
                        Intent intent = new Intent();
                        // pos indexes the JSON array directly, which works because the task
                        // removes failed items from the array just as it leaves them out of the
                        // lists.
                        JSONObject obj = jsonArray.getJSONObject(pos);

                        // Items with native data open a native screen, the rest open in the web view
                        if(!obj.getString("cData").equals("")) {
                            // cData holds a JSON string whose "Android" value app.GetNativeClass
                            // turns into the screen to open; native intents carry no extras.
                            JSONObject cDataTemp = new JSONObject(obj.getString("cData"));
                            String AndroidClassName = cDataTemp.getString("Android");
                            intent.setClass(mContext, app.GetNativeClass(AndroidClassName));
                        } else {
                            intent.setClass(mContext, RWDWebView.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("URL", gridURL.get(pos));
                            bundle.putString("pre_script", gridPreScript.get(pos));
                            bundle.putString("auth_method", gridAuthMethod.get(pos));
                            intent.putExtras(bundle);
                        }

                        // Any failure above, such as a missing field or an unknown class name, is
                        // printed and the tap does nothing.
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Backs the grid with one title per cell; cell images come from the fragment's gridImg by the
     * same position.
     */
    class GridAdapter extends BaseAdapter {
        private LayoutInflater myInflater;
        private ArrayList<String> lists;

        public GridAdapter(Context mContext, ArrayList<String> lists) {
            myInflater = LayoutInflater.from(mContext);
            this.lists = lists;
        }

        public int getCount() {
            return lists.size();
        }

        public Object getItem(int position) {
            return lists.get(position);
        }

        public long getItemId(int position) {
            // indexOf returns the first match, so duplicate titles share an id: for titles A, B,
            // A, position 2 gets id 0.
            return lists.indexOf(getItem(position));
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                // The holder keeps the two child views so a recycled cell skips findViewById; the
                // text color is set only once, when the cell is first inflated.
                convertView = myInflater.inflate(R.layout.grid_view, null);

                TextView underImgText = convertView.findViewById(R.id.under_img_text);
                underImgText.setTextColor(Color.parseColor("#757575"));
                ImageView cardCenterImage = convertView.findViewById(R.id.card_center_image);
                holder = new ViewHolder(underImgText, cardCenterImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // An item adds its title and its image together, so gridImg holds this position too.
            if (gridImg.size() > position)
                holder.cardCenterImage.setImageBitmap(gridImg.get(position));
            if (lists.size() > position)
                holder.underImgText.setText(lists.get(position));

            return convertView;
        }
    }

    class ViewHolder {
        TextView underImgText;
        ImageView cardCenterImage;

        public ViewHolder(TextView underImgText, ImageView cardCenterImage) {
            this.underImgText = underImgText;
            this.cardCenterImage = cardCenterImage;
        }
    }

    /**
     * Renders a drawable at its intrinsic size; createBitmap rejects a zero or negative size, so
     * the drawable must report a positive width and height. Opaque drawables get RGB_565, which
     * has no alpha; others get ARGB_8888.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Runs the request and all image loading off the main thread. It returns the loaded items as a
     * JSON array string, or "" when the request or the response could not be handled.
     */
    public class GetSystemListTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String cJson = "";

            try {
                String timeFormat = "yyyyMMddHHmmss";
                SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
                // A 14-digit local timestamp followed by the account id, sent alongside the token.
                String timeAccount = dateFormat.format(new Date()) + stuid;

                // The host is read from a new NKNUApplication instance, not from app.
                String url = new NKNUApplication().getSsoHost() + "APP_API/Service.aspx";
                HttpPost httpRequest = new HttpPost(url);

                JSONObject request = new JSONObject();
                request.put("cAccount", stuid);
                request.put("iGroupIndex", params[0]);

                JSONObject requestPackage = new JSONObject();
                requestPackage.put("apiName", "systemList");
                requestPackage.put("token", token);
                requestPackage.put("timeAccount", timeAccount);
                // The inner request is nested as a string, not as a JSON object.
                requestPackage.put("data", request.toString().trim());

                // The whole package is encrypted by app.Encrypt and sent as the single form field
                // cData.
                String enc = app.Encrypt(requestPackage.toString()).trim();

                // 使用NameValuePair來保存要傳送的Post資料
                List<NameValuePair> postData = new ArrayList<NameValuePair>(2);
                postData.add(new BasicNameValuePair("cData", enc));

                // 建立一個請求網頁的HttpPost通道，並設定以UTF-8的形式傳送Post資料
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                        postData, HTTP.UTF_8);
                entity.setContentEncoding("UTF-8");
                httpRequest.setHeader("Content-Type",
                        "application/x-www-form-urlencoded; charset=utf-8");
                httpRequest.setEntity(entity);

                // 取得HttpResponse
                HttpClient httpClient = new DefaultHttpClient();

                // 設定網路超時
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);
                // Both the connect and the read timeout are 2000 ms; a timeout throws to the outer
                // catch, so cJson stays "" and the toast appears.
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.SO_TIMEOUT, 2000);

                HttpResponse httpResponse = httpClient.execute(httpRequest);

                // 取得的結果
                InputStream is = httpResponse.getEntity().getContent();
                String responsePackage = NKNUApplication.convertStreamToString(is);

                JSONObject responseJson = new JSONObject(responsePackage);
                // The response's cJson field is itself a JSON string holding the item array.
                JSONArray jsonArray = new JSONArray(responseJson.getString("cJson"));

                Bitmap bitmap;
                Bitmap target;
                Matrix matrix;
                FontDrawable drawable;

                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject item = jsonArray.getJSONObject(i);

                        // Every field is read, and the image built, before anything is added, so
                        // an item that fails adds to no list.
                        String title = item.getString("cTitle");
                        String targetUrl = item.getString("cTarget");
                        String authMethod = item.getString("bAuth_Method");

                        String cImage = item.getString("cImage");

                        // The image source depends on the text of cImage, checked in this order. A
                        // value containing "fontawesome" is drawn as a font icon, even if it also
                        // contains "https". A value containing "https" is downloaded, and anything
                        // else is looked up as a local resource through app.GetResourceID.
                        if (cImage.contains("fontawesome")) {
                            drawable = new FontDrawable(
                                    mContext, app.GetFontawesomeID(cImage), true, false);
                            drawable.setTextColor(
                                    ContextCompat.getColor(mContext, android.R.color.black));
                            drawable.setTextSize(50f);
                            gridImg.add(drawableToBitmap(drawable));

                        } else if (cImage.contains("https")) {
                            InputStream imgStream = new URL(cImage).openConnection().getInputStream();
                            bitmap = BitmapFactory.decodeStream(imgStream);
                            imgStream.close();

                            matrix = new Matrix();
                            int oldWidth = bitmap.getWidth();
                            int oldHeight = bitmap.getHeight();
                            // Each axis is scaled to 175 px independently, so the aspect ratio is
                            // not kept: a 350×200 image scales by 0.5 across and 0.875 down.
                            int newSize = 175;   //定義實際顯示大小(單位:px)

                            float scaleWidth = ((float) newSize) / oldWidth;
                            float scaleHeight = ((float) newSize) / oldHeight;
                            matrix.postScale(scaleWidth, scaleHeight);
                            target = Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true);
                            gridImg.add(target);

                        } else {
                            gridImg.add(BitmapFactory.decodeResource(
                                    getResources(),
                                    app.GetResourceID(cImage)
                            ));
                        }

                        gridTitle.add(title);
                        gridURL.add(targetUrl);
                        gridAuthMethod.add(authMethod);
                        gridPreScript.add("");
                    } catch (Exception e) {
                        // Only this item is left out, of the array as well, so the items after it
                        // still load and a tap's position still finds its item.
                        e.printStackTrace();
                        // Removing shifts the later items down one index, and i-- makes the loop
                        // re-read the same index. For example, when index 2 of 5 fails, the array
                        // shrinks to 4 and the old index 3 is read next as index 2.
                        jsonArray.remove(i--);
                    }
                }
                // cJson is assigned after the items are parsed, so it holds exactly the items the
                // lists hold, and stays "" when the list could not be fetched or read.
                cJson = jsonArray.toString();
            } catch(Exception e) {
                e.printStackTrace();
            }

            return cJson;
        }

        @Override
        protected void onPostExecute(String cJson) {
            super.onPostExecute(cJson);

            // The adapter is bound to gridTitle itself only now, after the worker thread has
            // stopped writing the lists. It is set even on failure and shows whatever titles were
            // added, none if the fetch failed before parsing.
            gridView.setAdapter(new GridAdapter(mContext, gridTitle));

            jsonResult = cJson;
            // Only "" triggers the failure toast; when every item fails, cJson is "[]", so the
            // grid is empty and no toast is shown.
            if (cJson.equals("")) {
                Toast.makeText(mContext, "讀取失敗，請再試一次", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
}
