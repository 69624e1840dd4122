/*
 * Renders one row per course, each with a sign-in button, from two parallel arrays that
 * OnlineFragment.setviewlist builds: course names, and the schedule keys at the same positions.
 * Tapping a row's button shows a confirmation dialog. Confirming starts
 * OnlineFragment.SentSignInTask with that row's key. That task reads the account, token and
 * context that OnlineFragment stores in static fields, so that fragment's view must have been
 * created before any sign-in is confirmed.
 */
package tw.edu.lorvetia.SignIn.ui.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import tw.edu.lorvetia.Fontawesome.FontDrawable;
import tw.edu.lorvetia.R;

public class CourseListAdapter extends BaseAdapter {
    /**
     * Obtained from the context in the constructor and used by getView to inflate each row.
     */
    private LayoutInflater mLayInf;
    String mCourseList[];
    /**
     * Must hold at least as many entries as mCourseList, because getCount uses that array's length
     * and getView indexes both arrays by the same position.
     */
    String mSchekeyList[]; //課程資訊
    Context mContext;

    /**
     * Leaves every field null; only the three-argument constructor prepares the adapter for
     * getCount and getView.
     */
    public CourseListAdapter(){
    }
    public CourseListAdapter(Context context, String[] mCourseList,String[] mSchekeyList)
    {
        mLayInf = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.mCourseList=mCourseList;
        this.mSchekeyList=mSchekeyList;
        this.mContext =context;
    }

    @Override
    public int getCount() {
        return mCourseList.length;
    }
    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the course name.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }   
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and builds its own dialog, so the listeners below capture
        // this row's position.
        View view = mLayInf.inflate(R.layout.course_item, parent, false);
        TextView textViewschekey = view.findViewById(R.id.schekey);
        textViewschekey.setText(mSchekeyList[position]);

        TextView textViewCourse = view.findViewById(R.id.courseTitle);
        textViewCourse.setText(mCourseList[position]);
        Button signInBtn = view.findViewById(R.id.signInBtn);

        // The span replaces only the first of the two leading spaces with the icon; the second
        // space keeps a gap before the text.
        SpannableString fdText = new SpannableString("  簽到");
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.button_shape1);
        // The icon is a square as wide as the button's text size in pixels, so a 42 px text size
        // gives a 42 by 42 icon.
        int size = (int)signInBtn.getTextSize();
        drawable.setBounds(0, 0, size, size);
        FontDrawable fd = new FontDrawable(mContext, R.string.fa_calendar_plus, true, false);
        fd.setTextColor(ContextCompat.getColor(mContext, com.github.jorgecastilloprz.library.R.color.blue));
        fd.setBounds( 0, 0, size, size);
        ImageSpan span = new ImageSpan(fd, ImageSpan.ALIGN_BOTTOM);
        fdText.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        signInBtn.setText(fdText);
        signInBtn.setBackground(drawable);
         // Built now but shown only on click; the positive action sends this row's schedule key.
         final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle("線上點名")
                .setMessage("課程名稱： "+mCourseList[position] + " 確定點名?")
                .setIcon(android.R.drawable.checkbox_on_background)
                .setPositiveButton("確認點名", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        new OnlineFragment.SentSignInTask().execute(new String[] { mSchekeyList[position]});
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(mContext,"取消點名",Toast.LENGTH_LONG).show();
                    }
                })
                .create();
        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                // The button colours are set after show() because the dialog's buttons exist only
                // once it has been shown.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(Color.BLUE);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(Color.BLACK);
            }
        });


        return view;
    }

}
