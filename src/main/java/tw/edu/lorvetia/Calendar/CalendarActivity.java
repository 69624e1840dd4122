/*
 * Shows a list of two cards, and each card opens its own calendar screen. onCreate fills the cards
 * list once through drawCardList and hands it to a CardArrayAdapter. dispatchTouchEvent swallows
 * every touch while another window covers this one, and shows a warning dialog that cannot be
 * cancelled at the start of each such gesture. On API 31 (S) and later the window also asks the
 * system to hide overlay windows, so on older releases the touch filter is the only check.
 */
package tw.edu.lorvetia.Calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;

import tw.edu.lorvetia.R;

public class CalendarActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate so that the anonymous card click listeners can build their Intents;
     * it is null before onCreate runs.
     */
    Context mContext;

    /**
     * drawCardList adds two cards to this list and never clears it, so a second call would list
     * each card twice.
     */
    ArrayList<Card> cards = new ArrayList<>();




    /**
     * Returning false without calling super keeps the event from every view, so the cards cannot
     * be tapped through an overlay. Partial and full obscuring are tested separately but handled
     * the same way.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Refuse touches while another window covers this one
        // and show the warning only on ACTION_DOWN, so once per obscured gesture.
        if ((ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        } else if ((ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }




    private void showOverlayWarningDialog() {
        // show() runs before getButton because the dialog's buttons only exist once it is shown.
        // Because the dialog cannot be cancelled, only the positive button with its null listener
        // closes it.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }


    private void showSafeMessage() {
        new AlertDialog.Builder(this).setTitle("安全").setMessage("未偵測到任何覆蓋，您可以安心使用。").setPositiveButton("好的", null).show();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity_sos layout, and drawCardList expects R.id.myList in it; if that view
        // is missing, the list is simply never attached.
        setContentView(R.layout.activity_sos);
        mContext = this;



        // setHideOverlayWindows exists only from API 31, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getWindow().setHideOverlayWindows(true);
        }

        drawCardList();
    }


    /**
     * Each card starts its screen through an explicit Intent built from mContext, so mContext must
     * already be set when the user clicks.
     */
    void drawCardList() {
        Card dayCalendarCard = new Card(this,R.layout.card_view);
        dayCalendarCard.setTitle("教務處行事曆");
        dayCalendarCard.setOnClickListener(new Card.OnCardClickListener() {
            @Override
            public void onClick(Card card, View view) {
                Intent intent = new Intent();
                intent.setClass(mContext,DayCalendarActivity.class);
                startActivity(intent);
            }
        });
        cards.add(dayCalendarCard);

        Card nightCalendarCard = new Card(this,R.layout.card_view);
        nightCalendarCard.setTitle("進修學院行事曆");
        nightCalendarCard.setOnClickListener(new Card.OnCardClickListener() {
            @Override
            public void onClick(Card card, View view) {
                Intent intent = new Intent();
                intent.setClass(mContext,NightCalendarActivity.class);
                startActivity(intent);
            }
        });
        cards.add(nightCalendarCard);

        CardArrayAdapter mCardArrayAdapter = new CardArrayAdapter(this,cards);
        CardListView listView = findViewById(R.id.myList);
        if (listView!=null){
            listView.setAdapter(mCardArrayAdapter);
        }

    }
}
