/*
 * Shows a grid of service shortcuts loaded from a remote list, and opens the tapped one either as
 * a native screen or in RWDWebView. onCreateView reads the saved account and token, starts
 * GetSystemListTask with group index "6" and binds the grid to an empty adapter. The task posts an
 * encrypted systemList request and fills five parallel lists (titles, images, targets, auth
 * methods, pre-scripts) one entry at a time. onPostExecute then binds the grid to the titles and
 * keeps the entries that loaded as JSON text in jsonResult. The click handler reads that JSON and
 * the lists by the same position, so all of them must stay index-aligned.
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

public class FavouriteFragment extends Fragment {
    /**
     * Bundle keys: newInstance stores its two arguments under them and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    GridView gridView;
    Context mContext;
    /**
     * Becomes true in onCreateView only when the stored stuid is non-empty; while it is false, the
     * click handler opens nothing.
     */
    boolean IsLogin = false;
    String stuid = "";
    String token = "";
    /**
     * JSON array text of the entries that loaded, set by onPostExecute. Until then it is "",
     * parsing it in the click handler throws, and a tap opens nothing.
     */
    String jsonResult = "";
    /**
     * Parallel lists filled by GetSystemListTask: index n in each of them, and in jsonResult's
     * array, describes grid cell n.
     */
    ArrayList<String> gridURL;
    ArrayList<String> gridPreScript;
    ArrayList<String> gridAuthMethod;
    ArrayList<String> gridTitle;
    ArrayList<Bitmap> gridImg;
    NKNUApplication app;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public FavouriteFragment() {
    }


    /**
     * Packs the two strings into the arguments Bundle, and onCreate reads them from there.
     */
    public static FavouriteFragment newInstance(String param1, String param2) {
        FavouriteFragment fragment = new FavouriteFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was made with the bare constructor; both params
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both values default to "", so with no stored login IsLogin stays false and the request
        // is still sent with an empty account and token.
        SharedPreferences pref = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        stuid = pref.getString("stuid", "");
        token = pref.getString("token", "");

        app = (NKNUApplication) getActivity().getApplication();
        if (!(stuid.equals(""))) {
            IsLogin = true;
        }

        // The adapters, the FontDrawables and the Intents use this context, not the fragment's
        // own.
        mContext = MainActivity.getMainActivityContext();
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_favourite, container, false);
        gridView = root.findViewById(R.id.main_page_gridview);

        // New lists are made on each call, so each new view starts empty for its task to fill.
        gridURL = new ArrayList<>();
        gridPreScript = new ArrayList<>();
        gridAuthMethod = new ArrayList<>();
        gridTitle = new ArrayList<>();
        gridImg = new ArrayList<>();

        // The grid is bound before the task completes, to an empty list of its own, so it reads
        // none of the lists while the task fills them. onPostExecute rebinds it to them.
        new GetSystemListTask().execute(new String[]{"6"});
        gridView.setAdapter(new GridAdapter(mContext, new ArrayList<String>()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (IsLogin) {
                    try {
                        // The loaded entries are parsed again on each tap. The grid position
                        // matches the array index because a failed entry was removed from the
                        // array and added to no list.
                        JSONArray systemList = new JSONArray(jsonResult);
                        Intent i = new Intent();
                        JSONObject jObj = systemList.getJSONObject(position);
                        // A non-empty cData holds a JSON object whose "Android" key names the
                        // native screen, and GetNativeClass maps that name to a class. An entry
                        // with no cData key throws here and opens nothing.
                        if (!jObj.getString("cData").equals("")) {
                            JSONObject cData = new JSONObject(jObj.getString("cData"));
                            String nativeClassName = cData.getString("Android");
                            i.setClass(mContext, app.GetNativeClass(nativeClassName));
                        } else {
                            // Otherwise the entry opens in RWDWebView with three extras: its
                            // target URL, a pre_script that is always "" here, and its auth
                            // method.
                            i.setClass(mContext, RWDWebView.class);
                            Bundle b = new Bundle();
                            b.putString("URL", gridURL.get(position));
                            b.putString("pre_script", gridPreScript.get(position));
                            b.putString("auth_method", gridAuthMethod.get(position));
                            i.putExtras(b);
                        }
                        startActivity(i);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        return root;
    }

    /**
     * Forwards the uri to mListener when one is set; onDetach sets it back to null.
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

    //定義Fragment與Activity之間的通訊介面，兩者都要實做此介面
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Renders a Drawable at its intrinsic size into a new Bitmap. A non-opaque drawable gets
     * ARGB_8888 so its alpha is kept; an opaque one gets RGB_565, which has no alpha and uses 2
     * bytes per pixel. A drawable with no intrinsic size reports -1, createBitmap then throws, and
     * the per-entry catch in GetSystemListTask drops that entry.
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
     * Fetches the list for the group index in params[0] and fills the parallel lists off the main
     * thread. It reads stuid, token, app and mContext, which onCreateView sets before calling
     * execute.
     */
    public class GetSystemListTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String resultJson = "";
            try {
                String cAccount = stuid;
                // timeAccount is a 14-digit local timestamp in yyyyMMddHHmmss form followed by the
                // account, and it travels inside the encrypted envelope.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                String timeAccount = df.format(new Date()) + cAccount;

                HttpClient httpclient = new DefaultHttpClient();
                // A new NKNUApplication instance is created only to read the SSO host; the request
                // goes to that host plus APP_API/Service.aspx.
                HttpPost httppost = new HttpPost(new NKNUApplication().getSsoHost() + "APP_API/Service.aspx");
                //加密
                JSONObject obj = new JSONObject();
                // The inner object (account and group index) becomes the string field data of an
                // envelope that also holds the API name, token and timeAccount. The whole envelope
                // is encrypted by app.Encrypt and sent as the single form field cData.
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

                // 2000 ms for connecting and for each read. A timeout throws, and the lists stay
                // empty.
                httpclient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 2000);
                httpclient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 2000);

                HttpResponse httpResponse = httpclient.execute(httppost);
                InputStream responseInputStream = httpResponse.getEntity().getContent();
                String responseData = app.convertStreamToString(responseInputStream);

                // The reply is a JSON object whose cJson field is a JSON array in string form, so
                // it is parsed a second time.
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
                        // The image source picks how the icon is made. A value containing
                        // "fontawesome" is drawn as a font icon, one containing "https" is
                        // downloaded, and anything else is looked up as a bundled resource through
                        // GetResourceID.
                        if (img_src.contains("fontawesome")) {
                            int iconId = app.GetFontawesomeID(img_src);
                            FontDrawable drawable;
                            // The star icon gets false for the third FontDrawable argument and
                            // every other icon gets true; all are drawn black at text size 50.
                            if (iconId == R.string.fa_star) {
                                drawable = new FontDrawable(mContext, iconId, false, false);
                            } else {
                                drawable = new FontDrawable(mContext, iconId, true, false);
                            }
                            drawable.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                            drawable.setTextSize(50);
                            gridImg.add(drawableToBitmap(drawable));
                        } else if (img_src.contains("https")) {
                            Bitmap icon;
                            URL url = new URL(img_src);
                            URLConnection connection = url.openConnection();
                            InputStream imgStream = connection.getInputStream();
                            // If the stream cannot be decoded, icon is null, getWidth throws, and
                            // the catch below drops the entry.
                            icon = BitmapFactory.decodeStream(imgStream);
                            imgStream.close();
                            Bitmap scaledBitmap;
                            Matrix matrix = new Matrix();
                            int width = icon.getWidth();
                            int height = icon.getHeight();
                            // The icon is scaled to exactly 175 by 175 whatever its aspect ratio:
                            // a 350 by 700 icon gets factors 0.5 and 0.25.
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
                        // The i-- goes with the removal. With entries 0 to 3 and entry 1 failing,
                        // entry 1 is removed, i drops to 0, and the loop's i++ reads index 1
                        // again, which now holds the former entry 2.
                        system_list.remove(i--);
                    }
                }
                // Assigned after the loop, so the click handler gets exactly the entries the lists
                // hold. It stays "" when the list could not be fetched or read.
                resultJson = system_list.toString();
            } catch (Exception ex) {
                // A network error, a timeout or a bad reply before the loop ends up here, and ""
                // is returned.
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
     * Turns a list of titles into grid cells and takes each cell's image from the fragment's
     * gridImg at the same position.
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
            // Returns the first index of an equal title, so duplicate titles share one id: for
            // titles A, B, A, position 2 gets id 0.
            return lists.indexOf(getItem(pos));
        }

        @Override
        public View getView(int pos, View v, ViewGroup vg) {
            ViewHolder holder;
            // A cell is inflated, and its views are looked up and cached in a ViewHolder tag, only
            // when no recycled view is passed in. A recycled cell reuses its holder and already
            // has the grey text colour.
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
            // lists.size() is what getCount returns, so this holds for every position the grid
            // asks for.
            if (lists.size() > pos) {
                holder.underImgText.setText(lists.get(pos));
            }
            return v;
        }
    }

    /**
     * Keeps a cell's text and image views so that recycled cells skip findViewById.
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
