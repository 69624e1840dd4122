/*
 * Shows a three-tile grid for the delivery role and turns each tap into a launch of UBRWDWebView
 * on a server page. onCreateView reads stuid and token from the "user" shared preferences, builds
 * parallel title and bitmap lists, and hands the titles to the inner GridAdapter, which fetches
 * the bitmap at the same index from the fragment. The click listener acts only after a stored
 * stuid has set IsLogin. Each tile position maps to one login URL whose cUrl parameter names the
 * target page.
 */
package tw.edu.lorvetia.UberBook.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;
import tw.edu.lorvetia.UberBook.UBRWDWebView;
import tw.edu.lorvetia.UberBook.UberBookActivity;

public class DeliverFragment extends Fragment {

    private String mParam1;
    private String mParam2;
    GridView gridView;
    ArrayList<String> gridURL;
    ArrayList<String> gridPreScript;
    ArrayList<String> gridAuthMethod;
    ArrayList<String> gridTitle;
    /**
     * Static, so every instance of this fragment shares one value; each onCreateView overwrites it
     * with UberBookActivity.getContext(), and both the adapter and the click intents use it.
     */
    static Context mContext;
    ArrayList<Bitmap> gridImg;

    /**
     * Starts false and is only ever set to true, in onCreateView when a non-empty stuid is stored;
     * the click handler ignores every tap while it stays false.
     */
    boolean IsLogin = false;
    String stuid = "";
    String token = "";
    NKNUApplication app;

    public DeliverFragment() {

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = UberBookActivity.getContext();
        View root = inflater.inflate(R.layout.fragment_deliver, container, false);

        // Mode 0 is Context.MODE_PRIVATE; a missing key reads as the empty string, which is what
        // the login test below relies on.
        SharedPreferences sp = getActivity().getSharedPreferences("user", 0);
        stuid = sp.getString("stuid", "");
        token = sp.getString("token", "");
        app = (NKNUApplication) getActivity().getApplication();
        if(!stuid.equals("")) IsLogin = true;

        gridView = root.findViewById(R.id.Deliver_page_gridview);

        gridURL = new ArrayList<String>();
        gridPreScript = new ArrayList<String>();
        gridAuthMethod = new ArrayList<String>();
        gridTitle = new ArrayList<String>();
        gridImg = new ArrayList<Bitmap>();

        // Titles and images are parallel lists: tile i is labelled by gridTitle index i and shows
        // gridImg index i, and the position branches in the click listener follow the same order.
        gridTitle.add("上下班設定");
        gridTitle.add("認領遞送件");
        gridTitle.add("開櫃取書");
        gridImg.add(BitmapFactory.decodeResource(getResources(), R.drawable.clock));
        gridImg.add(BitmapFactory.decodeResource(getResources(), R.drawable.getcase));
        gridImg.add(BitmapFactory.decodeResource(getResources(), R.drawable.bookcase));

        // Only the titles are passed; the adapter takes the tile count from them and reads the
        // bitmaps from the outer gridImg field.
        gridView.setAdapter(new GridAdapter(mContext, gridTitle));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Taps before login do nothing and show no message.
                if(IsLogin){
                    try {
                        if(position == 0){
                            Intent intent = new Intent();
                            intent.setClass(mContext, UBRWDWebView.class);

                            // Rereads the credentials through the application context at click
                            // time; these locals shadow the fields loaded in onCreateView.
                            SharedPreferences sp = app.getSharedPreferences("user", 0);
                            String stuid = sp.getString("stuid", "");
                            String token = sp.getString("token", "");

                            SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                            Date date = new Date();
                            String strDate = sdFormat.format(date);
                            // The pattern yields a 14-digit timestamp, so a 9-character stuid
                            // gives a 23-character string.
                            String textAES = strDate + stuid;

                            Bundle extras = new Bundle();
                            // The URL is the getSsoHost() prefix plus the login page, whose cUrl
                            // query parameter names the page to open after login; pre_script and
                            // auth_method travel to UBRWDWebView as extras.
                            extras.putString("URL",
                                    new NKNUApplication().getSsoHost() + "userLogin/login.aspx?cUrl=/Library/uberBook/WorkingSetting.aspx");
                            extras.putString("pre_script", "");
                            extras.putString("auth_method", "true");
                            intent.putExtras(extras);
                            startActivity(intent);
                        }
                        else if( position == 1) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, UBRWDWebView.class);

                            Bundle extras = new Bundle();
                            extras.putString("URL",
                                    new NKNUApplication().getSsoHost() + "userLogin/login.aspx?cUrl=/Library/uberBook/senderTakeCase.aspx");
                            extras.putString("pre_script", "");
                            extras.putString("auth_method", "true");
                            intent.putExtras(extras);
                            startActivity(intent);
                        }
                        else if( position == 2) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, UBRWDWebView.class);

                            Bundle extras = new Bundle();
                            extras.putString("URL",
                                    new NKNUApplication().getSsoHost() + "userLogin/login.aspx?cUrl=/Library/uberBook/senderTakeBooks.aspx");
                            extras.putString("pre_script", "");
                            extras.putString("auth_method", "true");
                            intent.putExtras(extras);
                            startActivity(intent);

                        }
                    } catch (Exception e) {
                        // Any exception while building or starting an intent is printed and
                        // swallowed, so a failed tap leaves the grid as it was.
                        e.printStackTrace();
                    }
                }
            }
        });

        return root;
    }

    /**
     * Keeps a reference to the fragment's gridTitle list rather than its own copy, so the tile
     * count and labels follow that list.
     */
    class GridAdapter extends BaseAdapter {
        private LayoutInflater myInflater;
        private ArrayList<String> lists;

        public GridAdapter(Context context, ArrayList<String> lists) {
            this.myInflater = LayoutInflater.from(context);
            this.lists = lists;
        }

        public int getCount() {
            return this.lists.size();
        }

        public Object getItem(int position) {
            return lists.get(position);
        }

        /**
         * Returns the first index holding an equal string; with the three distinct titles here
         * that equals position, but duplicate titles would share the lower id.
         */
        public long getItemId(int position) {
            return lists.indexOf(this.getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view already carries its ViewHolder in its tag, so the findViewById
            // lookups run only when a cell is first inflated.
            ViewHolder holder;
            if (convertView == null) {
                // 自定义控件控制grid_view
                convertView = myInflater.inflate(R.layout.grid_view, null);
                holder = new ViewHolder(
                        convertView.findViewById(R.id.under_img_text),
                        convertView.findViewById(R.id.card_center_image));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Guards against fewer images than titles; a recycled cell past the end of gridImg
            // keeps whatever bitmap it showed before.
            if (gridImg.size() > position) {
                holder.cardCenterImage.setImageBitmap(gridImg.get(position));
            }

            if (lists.size() > position) {
                holder.underImgText.setText(lists.get(position));
            }

            return convertView;
        }
    }

    /**
     * Caches the two child views of one grid cell so getView can rebind a recycled cell without
     * searching its layout again.
     */
    class ViewHolder {
        TextView underImgText;
        ImageView cardCenterImage;

        public ViewHolder(TextView underImgText, ImageView cardCenterImage){
            this.underImgText = underImgText;
            this.cardCenterImage = cardCenterImage;
        }
    }
}
