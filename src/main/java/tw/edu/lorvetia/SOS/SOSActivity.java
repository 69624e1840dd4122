/*
 * Shows the SOS menu as a list of three cards that start LongTouchSOSActivity, HistorySOSActivity
 * and SOSTelActivity. onCreate sets the layout and then calls drawCardList, which builds the cards
 * and binds them to the list view through a CardArrayAdapter. As in the other SOS screens, touches
 * that arrive under an overlay are dropped and open a modal warning. On API 31 and later, the
 * window also asks the system to hide overlays.
 */
package tw.edu.lorvetia.SOS;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;

import tw.edu.lorvetia.R;

public class SOSActivity extends AppCompatActivity {
    Context mContext;
    /**
     * Backing list for the adapter. drawCardList appends to it without clearing it, so a second
     * call would show six cards.
     */
    ArrayList<Card> cards = new ArrayList<Card>();

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch flagged as obscured, fully or partly, is swallowed: returning false keeps it
        // from reaching the cards. The warning is shown only on ACTION_DOWN, once per gesture.
        if (((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0)) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }else if (((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0)){
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }else{
            return super.dispatchTouchEvent(event);
        }
    }
    /**
     * Opens a new modal warning on every call. Back and outside taps cannot dismiss it, so only
     * its button can.
     */
    private void showOverlayWarningDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null)
                .show();
        // The buttons exist only after show(), so their colors are set here rather than on the
        // builder.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);   //顏色
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);   //顏色

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
    }
    private void showSafeMessage() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("安全")
                .setMessage("未偵測到任何覆蓋，您可以安心使用。")
                .setPositiveButton("好的", null)
                .show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setHideOverlayWindows needs API 31; on older devices only the touch filter above guards
        // against overlays.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            getWindow().setHideOverlayWindows(true);
        }
        // The layout must be set before drawCardList runs, because drawCardList looks up
        // R.id.myList in it.
        setContentView(R.layout.activity_sos);

        // Set before drawCardList, because the card listeners use it as the Intent's context.
        mContext = this;

        drawCardList();
    }

    /**
     * Builds one card per destination in display order, and gives each card a listener that starts
     * its activity with an explicit Intent.
     */
    void drawCardList() {
        Card card;
        // create a custom view for the card
        card = new Card(this, R.layout.card_view);
        card.setTitle("發起通報");
        card.setOnClickListener(new Card.OnCardClickListener() {
            @Override
            public void onClick(Card card, View v) {
                Intent intent = new Intent();
                // mContext stands in for the activity, because inside the anonymous listener this
                // refers to the listener.
                intent.setClass(mContext, LongTouchSOSActivity.class);
                startActivity(intent);
            }
        });
        cards.add(card);

        card = new Card(this, R.layout.card_view);
        card.setTitle("歷史通報");
        card.setOnClickListener(new Card.OnCardClickListener() {
            @Override
            public void onClick(Card card, View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, HistorySOSActivity.class);
                startActivity(intent);
            }
        });
        cards.add(card);

        card = new Card(this, R.layout.card_view);
        card.setTitle("通訊錄");
        card.setOnClickListener(new Card.OnCardClickListener() {
            @Override
            public void onClick(Card card, View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SOSTelActivity.class);
                startActivity(intent);
            }
        });
        cards.add(card);

        CardArrayAdapter mCardArrayAdapter = new CardArrayAdapter(this, cards);

        CardListView listView = findViewById(R.id.myList);

        // If the layout has no view with this id, the cards are built but nothing is shown.
        if (listView != null) {
            listView.setAdapter(mCardArrayAdapter);
        }
    }
}
