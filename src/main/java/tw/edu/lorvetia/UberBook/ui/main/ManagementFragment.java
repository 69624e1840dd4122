/*
 * Shows a five-tile grid for the management role. Four tiles open UBRWDWebView on server pages,
 * and one opens UberBookScanActivity. onCreateView loads stuid and token from the "user" shared
 * preferences, fills parallel title and bitmap lists, and gives the titles to the inner
 * GridAdapter, which takes the bitmap at the same index from the fragment. Taps are handled only
 * after a stored stuid has set IsLogin, and the tile position alone decides which screen starts.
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

import java.util.ArrayList;

import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;
import tw.edu.lorvetia.UberBook.UBRWDWebView;
import tw.edu.lorvetia.UberBook.UberBookActivity;
import tw.edu.lorvetia.UberBook.UberBookScanActivity;

public class ManagementFragment extends Fragment {

    private String mParam1;
    private String mParam2;
    GridView gridView;

    ArrayList<String> gridURL;
    ArrayList<String> gridPreScript;
    ArrayList<String> gridAuthMethod;
    ArrayList<String> gridTitle;
    /**
     * Static, so every instance of this fragment shares one value; each onCreateView replaces it
     * with UberBookActivity.getContext() before the adapter and the click intents use it.
     */
    static Context mContext;
    ArrayList<Bitmap> gridImg;

    /**
     * Starts false and is only ever set to true, in onCreateView when a non-empty stuid is stored;
     * while false, every tap is ignored.
     */
    boolean IsLogin = false;
    String stuid = "";
    String token = "";
    NKNUApplication app;

    public ManagementFragment() {

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = UberBookActivity.getContext();
        View root = inflater.inflate(R.layout.fragment_management, container, false);

        // Mode 0 is Context.MODE_PRIVATE; a missing key comes back as the empty string, which the
        // login test below checks for.
        SharedPreferences sp = getActivity().getSharedPreferences("user", 0);
        stuid = sp.getString("stuid", "");
        token = sp.getString("token", "");
        app = (NKNUApplication) getActivity().getApplication();
        // The flag is never reset here, so an empty stuid leaves whatever value the field already
        // held.
        if(!stuid.equals("")) IsLogin = true;

        gridView = root.findViewById(R.id.Management_page_gridview);

        gridURL = new ArrayList<String>();
        gridPreScript = new ArrayList<String>();
        gridAuthMethod = new ArrayList<String>();
        gridTitle = new ArrayList<String>();
        gridImg = new ArrayList<Bitmap>();

        // Five titles and five images in matching order: tile i is labelled by gridTitle index i,
        // shows gridImg index i and is handled by the branch for position i in the click listener.
        gridTitle.add("遞送夥伴管理");
        gridTitle.add("管理者管理");
        gridTitle.add("掃描放書");
        gridTitle.add("申請案件清單");
        gridTitle.add("遞送時段管理");
        gridImg.add(BitmapFactory.decodeResource(getResources(), R.drawable.deliverymg));
        gridImg.add(BitmapFactory.decodeResource(getResources(), R.drawable.mg));
        gridImg.add(BitmapFactory.decodeResource(getResources(), R.drawable.scanbook));
        gridImg.add(BitmapFactory.decodeResource(getResources(), R.drawable.casemgmg));
        gridImg.add(BitmapFactory.decodeResource(getResources(), R.drawable.clock_range));

        // Only the titles are passed; the adapter counts tiles from them and reads the bitmaps
        // from the outer gridImg field.
        gridView.setAdapter(new GridAdapter(mContext, gridTitle));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Taps before login do nothing and give no feedback.
                if(IsLogin){
                    try {
                        if(position == 0){
                            Intent intent = new Intent();
                            intent.setClass(mContext, UBRWDWebView.class);

                            Bundle extras = new Bundle();
                            // The URL is the getSsoHost() prefix plus the login page, whose cUrl
                            // query parameter names the management page to open after login;
                            // pre_script and auth_method go to UBRWDWebView as extras.
                            extras.putString("URL",
                                    new NKNUApplication().getSsoHost() + "userLogin/login.aspx?cUrl=/Library/uberBook/DeliveryPersonMG.aspx");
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
                                    new NKNUApplication().getSsoHost() + "userLogin/login.aspx?cUrl=/Library/uberBook/Manager.aspx");
                            extras.putString("pre_script", "");
                            extras.putString("auth_method", "true");
                            intent.putExtras(extras);
                            startActivity(intent);
                        }
                        else if( position == 2) {
                            // use uberbook own scanner
                            Intent intent = new Intent();
                            // This tile starts the scan activity instead of a web page and passes
                            // Permission set to "M"; ReaderFragment starts the same activity with
                            // "R".
                            intent.setClass(mContext, UberBookScanActivity.class);
                            Bundle extras = new Bundle();
                            extras.putString("Permission", "M");
                            intent.putExtras(extras);
                            startActivity(intent);
                        }
                        else if( position == 3) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, UBRWDWebView.class);

                            Bundle extras = new Bundle();
                            extras.putString("URL",
                                    new NKNUApplication().getSsoHost() + "userLogin/login.aspx?cUrl=/Library/uberBook/applyList.aspx");
                            extras.putString("pre_script", "");
                            extras.putString("auth_method", "true");
                            intent.putExtras(extras);
                            startActivity(intent);
                        }
                        else if( position == 3) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, UBRWDWebView.class);

                            Bundle extras = new Bundle();
                            extras.putString("URL",
                                    new NKNUApplication().getSsoHost() + "userLogin/login.aspx?cUrl=/Library/uberBook/applyList.aspx");
                            extras.putString("pre_script", "");
                            extras.putString("auth_method", "true");
                            intent.putExtras(extras);
                            startActivity(intent);
                        }
                        else if( position == 4) {
                            // The fifth tile, index 4, follows the same pattern as the other web
                            // tiles with a different cUrl target.
                            Intent intent = new Intent();
                            intent.setClass(mContext, UBRWDWebView.class);

                            Bundle extras = new Bundle();
                            extras.putString("URL",
                                    new NKNUApplication().getSsoHost() + "userLogin/login.aspx?cUrl=/Library/uberBook/timeRange.aspx");
                            extras.putString("pre_script", "");
                            extras.putString("auth_method", "true");
                            intent.putExtras(extras);
                            startActivity(intent);

                        }
                    } catch (Exception e) {
                        // Any exception while building or starting an intent is printed and
                        // swallowed, so a failed tap leaves the grid unchanged.
                        e.printStackTrace();
                    }
                }
            }
        });

        return root;
    }

    /**
     * Keeps a reference to the fragment's gridTitle list rather than its own copy, so the tile
     * count and labels come straight from that list.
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

        public long getItemId(int position) {
            // Returns the first index holding an equal string; the five titles here are distinct,
            // so the ids run 0 to 4 and match position, but duplicate titles would share the lower
            // id.
            return lists.indexOf(this.getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view already carries its ViewHolder as its tag, so the two findViewById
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
            // keeps the bitmap it showed before.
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
     * Caches the text and image views of one grid cell so getView can rebind a recycled cell
     * without searching its layout again.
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
