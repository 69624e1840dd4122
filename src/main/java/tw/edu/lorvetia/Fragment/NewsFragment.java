/*
 * Shows a grid of service tiles for group "2" fetched from a server, and opens the tapped tile as
 * a native activity or in a web view. onCreateView reads the saved account and token, creates five
 * parallel lists and starts GetSystemListTask. The task posts an encrypted systemList request and
 * builds a bitmap for each entry that reads fully. It appends that entry to every list at the same
 * index. onPostExecute binds a GridAdapter over the titles and stores the surviving entries as
 * JSON text in jsonResult, which the click listener reparses so a tap position names the same
 * entry everywhere. Taps do nothing unless an account was saved.
 */
package tw.edu.lorvetia.Fragment;

import static android.content.Context.MODE_PRIVATE;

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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import org.json.JSONException;
import org.json.JSONObject;

import tw.edu.lorvetia.Fontawesome.FontDrawable;
import tw.edu.lorvetia.MainActivity;
import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;
import tw.edu.lorvetia.RWDWebView;

public class NewsFragment extends Fragment {
    NKNUApplication app;
    Context mContext;
    GridView gridView;

    /**
     * These five lists are parallel: index i of each belongs to the same tile, and only the task
     * appends to them.
     */
    ArrayList<Bitmap> gridImg ;
    ArrayList<String> gridTitle ;
    ArrayList<String> gridURL ;
    ArrayList<String> gridPreScript ;
    ArrayList<String> gridAuthMethod ;


    /**
     * True only when a non-empty stuid was read in onCreateView; the click listener ignores taps
     * while it is false.
     */
    boolean IsLogin=false;
    String stuid="";
    String token="";
    /**
     * Holds the array text the task returned, with one element per tile; the click listener parses
     * it again on each tap.
     */
    String jsonResult="";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {


        // Missing keys come back as "", which leaves IsLogin false and sends an empty account and
        // token to the server.
        SharedPreferences prefs = getActivity().getSharedPreferences("user", MODE_PRIVATE);
        stuid= prefs.getString("stuid", "");
        token=prefs.getString("token", "");

        app=(NKNUApplication)getActivity().getApplication();


        if(!stuid.equals("")){
            IsLogin=true;
        }

        // The context comes from MainActivity, not from the fragment, and is used for the adapter,
        // the intents and FontDrawable.
        mContext= MainActivity.getMainActivityContext();


        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        gridView=view.findViewById(R.id.main_page_gridview);




        // The lists are created before the task starts, because doInBackground appends to them as
        // soon as it runs.
        gridTitle=new ArrayList<String>();
        gridImg=new ArrayList<Bitmap>();

        gridURL= new ArrayList<String>();;
        gridPreScript= new ArrayList<String>();
        gridAuthMethod= new ArrayList<String>();


        // "2" becomes iGroupIndex in the request; the task runs asynchronously, so the grid has no
        // items until onPostExecute.
        new GetSystemListTask().execute("2");






        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


                if(IsLogin == true) {

                    try{


                        // jsonResult only holds entries that were also added to the lists, so
                        // position indexes the array and the lists alike.
                        JSONArray jsonArray  = new JSONArray(jsonResult);

                        Intent intent = new Intent();

                        JSONObject jsonObj = jsonArray.getJSONObject(position);

                        // A non-empty cData takes the native route; an empty one opens the web
                        // view with the tile's stored target.
                        if(!jsonObj.getString("cData").equals("")) {


                            // cData 的 "Android" 欄位：轉跳指定app程式class
                            JSONObject jsonObjData = new JSONObject(jsonObj.getString("cData"));
                            String ActivityName = jsonObjData.getString("Android");
                            // The class comes from app.GetNativeClass, looked up by the name
                            // stored under "Android".
                            Class activityClass = app.GetNativeClass(ActivityName);
                            intent.setClass(mContext, activityClass);


                        } else {

                            intent.setClass(mContext, RWDWebView.class);
                            // The web view receives the target as "URL", a pre_script that the
                            // task always sets to "", and the auth method string.
                            Bundle bundle = new Bundle();
                            bundle.putString("URL", gridURL.get(position));
                            bundle.putString("pre_script", gridPreScript.get(position));
                            bundle.putString("auth_method", gridAuthMethod.get(position));

                            intent.putExtras(bundle);
                        }

                        startActivity(intent);


                    } catch (Exception e) {
                        // Any failure here, whether parsing, a missing key, the class lookup or
                        // startActivity, is printed and the tap does nothing.
                        e.printStackTrace();
                    }
                }

            }
        });



        return view;
    }



    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }



    /**
     * Posts one encrypted systemList request, fills the parallel lists from the reply and returns
     * the array text of the entries added. doInBackground runs off the UI thread, while
     * onPostExecute runs on it.
     */
    public class GetSystemListTask extends AsyncTask<String, Void, String>{

        /**
         * Both are reassigned on each doInBackground run.
         */
        HttpClient httpclient;
        String url;

        @Override
        protected void onPreExecute(){

        }

        @Override
        protected String doInBackground(String... param) {




            // resultstr stays "" unless the request, the reply parsing and the loop all finish.
            String resultstr="";
            String json = "";

            try {



                String cAccount=stuid;

                // execute must pass at least one string; the first is the group index.
                String iGroupIndex= param[0];

                // timeAccount is the current local time as 14 digits in yyyyMMddHHmmss form,
                // followed directly by the account.
                String cTimeAccount=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+cAccount;;


                // The service URL is the SSO host followed by APP_API/Service.aspx.
                url = new NKNUApplication().getSsoHost() + "APP_API/Service.aspx";

                httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);

                JSONObject requestData = new JSONObject();

                requestData.put("cAccount",cAccount);
                requestData.put("iGroupIndex",iGroupIndex);


                // The envelope carries apiName, token and timeAccount, and puts requestData in
                // "data" as a JSON string, not as a nested object.
                JSONObject jsonparents = new JSONObject();
                jsonparents.put("apiName", "systemList");
                jsonparents.put("token",token);
                jsonparents.put("timeAccount",cTimeAccount);
                jsonparents.put("data", requestData.toString().trim());


                json =jsonparents.toString();

                // The whole envelope is encrypted and sent as the single form field cData.
                json=app.Encrypt(json).trim();



                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                nameValuePairs.add(new BasicNameValuePair("cData", json));
                UrlEncodedFormEntity encodedformentity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                encodedformentity.setContentEncoding(HTTP.UTF_8);
                httppost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                httppost.setEntity(encodedformentity);
                // Connect and read timeouts are 2000 ms; a timeout lands in the outer catch and
                // the result stays "".
                httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 2000 );
                httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 2000);

                HttpResponse response = httpclient.execute(httppost);

                HttpEntity entity=	response.getEntity();
                InputStream is=	entity.getContent();
                json = app.convertStreamToString(is);

                // The reply is a JSON object whose cJson field holds the array as text, so it is
                // parsed a second time.
                json =new JSONObject( json ).getString("cJson");

                //將系統服務放入GridView
                JSONArray jsonArray  = new JSONArray(json);

                // Removing an entry shifts the later ones down, so i-- in the catch makes the next
                // pass visit the same index. With A, B, C and B failing: i=1 removes B, i becomes
                // 0 and then 1, which is now C.
                for(int i=0;i<=jsonArray.length()-1;i++) {
                    try {

                        JSONObject jsonObj = jsonArray.getJSONObject(i);


                        // Every field is read, and the image built, before anything is added, so
                        // an item that fails adds to no list.
                        String title = jsonObj.getString("cTitle");
                        String target = jsonObj.getString("cTarget");
                        String authMethod = jsonObj.getString("bAuth_Method");



                        String imgStr=jsonObj.getString("cImage");

                        // The order of the checks matters: any image string containing
                        // "fontawesome" becomes a glyph, even a URL. Other strings containing
                        // "https" are downloaded, and everything else is treated as a resource
                        // name.
                        if(imgStr.contains("fontawesome")) {

                            final FontDrawable drawable = new FontDrawable(mContext,app.GetFontawesomeID(imgStr), true, false);

                            drawable.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                            // Glyphs are drawn black at text size 50, then rasterised at the
                            // drawable's intrinsic size.
                            drawable.setTextSize(50);

                            gridImg.add(drawableToBitmap(drawable));

                        } else if(imgStr.contains("https") ) {

                            // The image is fetched on the task's background thread, one tile at a
                            // time.
                            InputStream imgStream = new URL(imgStr).openConnection().getInputStream();
                            // A null decode makes getWidth throw, which leaves this item out.
                            Bitmap bImage=BitmapFactory.decodeStream(imgStream);
                            imgStream.close();


                            //建立縮放比例
                            Matrix matrix = new Matrix();

                            //設定圖片寬、高
                            int width = 175;
                            int height = 175;


                            //取出圖片的長寬
                            int bmpWidth = bImage.getWidth();
                            int bmpHeight = bImage.getHeight();

                            //設定圖片長寬比例
                            matrix.postScale(width / (float) bmpWidth, height / (float) bmpHeight);

                            Bitmap resizedBitmap = Bitmap.createBitmap(bImage, 0, 0, bmpWidth, bmpHeight, matrix,true);

                            gridImg.add(resizedBitmap);


                        } else {
                            // The resource id comes from app.GetResourceID for the image name.
                            gridImg.add(BitmapFactory.decodeResource(getResources(), app.GetResourceID(imgStr)));
                        }


                        // The title list is the one the adapter counts, so a tile appears only
                        // once its bitmap is already in gridImg.
                        gridTitle.add(title);

                        gridURL.add(target);

                        gridAuthMethod.add(authMethod);


                        gridPreScript.add("");

                    } catch (Exception e) {
                        // Only this item is left out, of the array as well, so the items after it
                        // still load and a tap's position still finds its item.
                        e.printStackTrace();
                        jsonArray.remove(i--);
                    }
                }

                // This is saved after the loop, so jsonResult holds exactly the items the lists
                // hold. It stays "" when the list could not be fetched or read.
                resultstr= jsonArray.toString();




            } catch (JSONException e) {
                // A JSONException is only printed, as in the general catch below.
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultstr;
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);

            // The adapter holds gridTitle itself and is set even when the fetch failed, in which
            // case the grid shows only what was added before the failure.
            gridView.setAdapter(new GridAdapter(mContext, gridTitle));

            // Set on the UI thread right after the adapter, so no tap can run between the two.
            jsonResult=result;
            // An empty result means the fetch or parse failed, and the user is told to try again.
            if (result.equals("")) {
                Toast.makeText(mContext, "讀取失敗，請再試一次", Toast.LENGTH_SHORT).show();
            }


        }

        @Override
        protected void onCancelled() {

        }
    }




    /**
     * Renders a drawable into a new bitmap of its intrinsic size. ARGB_8888 is used unless the
     * drawable reports itself opaque, in which case RGB_565 is used. A drawable without a positive
     * intrinsic size, such as one reporting -1, makes createBitmap throw. In the task, that leaves
     * the item out.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();

        Bitmap bitmap = Bitmap
                .createBitmap(
                        intrinsicWidth,
                        intrinsicHeight,
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);

        // The bounds must be set, because draw paints only within them.
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);

        return bitmap;
    }




    /**
     * Binds titles from its own list and images from the fragment's gridImg at the same position.
     */
    class GridAdapter extends BaseAdapter {
        private  LayoutInflater myInflater;

        private ArrayList<String> lists;


        public GridAdapter( Context c,ArrayList<String> lst) {
            myInflater = LayoutInflater.from(c);
            // Keeps the given list as is, so it shares gridTitle with the task.
            lists = lst;
        }




        @Override
        public int getCount() {
            return  lists.size();
        }

        @Override
        public Object getItem(int i) {
            return lists.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Returns the index of the first equal title, so duplicate titles share an id. With A,
            // B, A, position 2 gets id 0.
            return lists.indexOf(getItem(i));
        }





        @Override
        public View getView(int position, View view, ViewGroup parent) {



            ViewHolder listViewHolder;
            // A new cell is inflated once and its holder is stored in the tag; a recycled cell
            // reuses that holder and skips the lookups.
            if(view == null){
                view = myInflater.inflate(R.layout.grid_view, null);


                TextView textView = view.findViewById(R.id.under_img_text);
                // The grey text colour is set only when the cell is created, since every cell uses
                // the same colour.
                textView.setTextColor(Color.parseColor("#757575"));


                ImageView  cardCenterImage = view.findViewById(R.id.card_center_image);


                listViewHolder = new ViewHolder(textView,cardCenterImage);




                view.setTag(listViewHolder);

            }else{
                listViewHolder = (ViewHolder)view.getTag();


            }



            // An item adds to every list or to none, so both lists hold this position; the size
            // checks only guard the index.
            if(gridImg.size() > position)
                listViewHolder.cardCenterImage.setImageBitmap(gridImg.get(position));


            if(lists.size() > position)
                listViewHolder.underImgText.setText(lists.get(position));

            return view;
        }

    }

    /**
     * Caches a cell's title and image views so that getView does not look them up again for a
     * recycled cell.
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
