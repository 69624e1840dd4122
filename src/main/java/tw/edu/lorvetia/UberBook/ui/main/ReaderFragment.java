/*
 * Shows a two-tile grid for the reader role. The first tile opens UBRWDWebView on a server page
 * through the login URL, and the second starts UberBookScanActivity with Permission "R".
 * onCreateView reads stuid and token from the "user" shared preferences, builds parallel title and
 * bitmap lists and hands the titles to the inner GridAdapter, which reads the bitmap at the same
 * index from the fragment. Taps do nothing until a stored stuid has set IsLogin.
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
import android.webkit.WebView;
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

public class ReaderFragment extends Fragment {
    String textAES, URL;
    WebView webView;
    NKNUApplication app;
    /**
     * Only ever set to true, in onCreateView when a non-empty stuid is stored; the click handler
     * ignores every tap while it is false.
     */
    boolean IsLogin = false;
    String stuid = "";
    String token = "";
    GridView gridView;

    ArrayList<String> gridURL;
    ArrayList<String> gridPreScript;
    ArrayList<String> gridAuthMethod;
    ArrayList<String> gridTitle;
    /**
     * Unlike the other two grid fragments this field belongs to each instance; onCreateView sets
     * it from UberBookActivity.getContext() before the adapter and intents use it.
     */
    Context mContext;
    ArrayList<Bitmap> gridImg;

    public ReaderFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = UberBookActivity.getContext();
        View root = inflater.inflate(R.layout.fragment_reader, container, false);
        // Mode 0 is Context.MODE_PRIVATE; a missing key reads as the empty string, which the login
        // test below relies on.
        SharedPreferences sp = getActivity().getSharedPreferences("user", 0);
        stuid = sp.getString("stuid", "");
        token = sp.getString("token", "");
        app = (NKNUApplication) getActivity().getApplication();
        if (!stuid.equals("")) IsLogin = true;

        gridView = root.findViewById(R.id.Reader_page_gridview);

        gridURL = new ArrayList<String>();
        gridPreScript = new ArrayList<String>();
        gridAuthMethod = new ArrayList<String>();
        gridTitle = new ArrayList<String>();
        gridImg = new ArrayList<Bitmap>();

        // Parallel lists: tile 0 pairs the first title with the bookcase image, tile 1 the second
        // with the finish image, matching the position branches below.
        gridTitle.add("OrderGo申請");
        gridTitle.add("完成遞送");
        gridImg.add(BitmapFactory.decodeResource(getResources(), R.drawable.bookcase));
        gridImg.add(BitmapFactory.decodeResource(getResources(), R.drawable.finish));

        gridView.setAdapter(new GridAdapter(mContext, gridTitle));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (IsLogin) {
                    try {
                        if (position == 0) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, UBRWDWebView.class);

                            Bundle extras = new Bundle();
                            // The getSsoHost() prefix is followed by the login page, whose cUrl
                            // query parameter names the page to show after login; pre_script and
                            // auth_method are passed to UBRWDWebView as extras.
                            extras.putString("URL",
                                    new NKNUApplication().getSsoHost() + "userLogin/login.aspx?cUrl=/Library/uberBook/holdList.aspx");
                            extras.putString("pre_script", "");
                            extras.putString("auth_method", "true");
                            intent.putExtras(extras);
                            startActivity(intent);

                        } else if (position == 1) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, UberBookScanActivity.class);
                            Bundle extras = new Bundle();
                            // The same scan activity is started by ManagementFragment with "M";
                            // only this extra differs between the two callers.
                            extras.putString("Permission", "R");
                            intent.putExtras(extras);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        // Exceptions from building or starting the intent are printed and
                        // swallowed, so a failed tap changes nothing on screen.
                        e.printStackTrace();
                    }
                }
            }
        });
        return root;
    }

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
            // Returns the first index holding an equal string; with two distinct titles this is 0
            // or 1, the same as position.
            return lists.indexOf(this.getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view already carries its ViewHolder as its tag, so the findViewById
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
            // keeps its earlier bitmap.
            if (gridImg.size() > position) {
                holder.cardCenterImage.setImageBitmap(gridImg.get(position));
            }

            if (lists.size() > position) {
                holder.underImgText.setText(lists.get(position));
            }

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
}
