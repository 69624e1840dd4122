/*
 * Lists emergency and campus phone contacts as cards, and tapping a card opens the phone dialer
 * with that number filled in. onCreate fills two parallel lists, title for display and phoneNumber
 * for dialing. drawCardList then pairs them by index into cards and stores each number as its
 * card's id. Touches under an overlay are dropped and warned about, as in the other SOS screens.
 */
package tw.edu.lorvetia.SOS;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;

import tw.edu.lorvetia.R;

public class SOSTelActivity extends AppCompatActivity {
    Context mContext;
    ArrayList<Card> cards = new ArrayList<Card>();
    /**
     * title and phoneNumber are matched by index. drawCardList loops over title.size() and reads
     * phoneNumber.get(i), so both lists must keep the same order, and a title with no number at
     * its index throws IndexOutOfBoundsException.
     */
    ArrayList<String> title = new ArrayList<String>();
    ArrayList<String> phoneNumber = new ArrayList<String>();
    /**
     * Overwritten on each pass of the loop, so after drawCardList they hold the last pair; the
     * click listeners don't read them.
     */
    String alertTitle, alertPhone;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Obscured touches, full or partial, are all dropped, so no card can be tapped under an
        // overlay. The warning is shown only on ACTION_DOWN, once per obscured gesture.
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
     * Each obscured gesture opens another copy of this modal warning, and only its button closes
     * it.
     */
    private void showOverlayWarningDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null)
                .show();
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
        setContentView(R.layout.activity_sos_tel);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // setHideOverlayWindows needs API 31; on older devices the touch filter above is the
            // only overlay guard.
            getWindow().setHideOverlayWindows(true);
        }
        mContext = this;

        // The display text keeps dashes for reading. The matching dial strings below, at the same
        // positions, are digits only, with '#' before an extension.
        title.add("報警、交通及其他緊急事故報案台：110");
        title.add("火警及急救報案台：119");
        title.add("防詐騙：165");

        title.add("凱旋派出所：07-2236222");
        title.add("深水派出所：07-6152054");
        title.add("苓雅分局：07-3353760");

        title.add("學校總機：07-1234567");
        title.add("和平教官值勤室：07-1234567#1537");
        title.add("燕巢教官值勤室：07-1234501");
        title.add("和平教官值勤手機：0900000001");
        title.add("燕巢教官值勤手機：0900000002");
        title.add("學生服務中心：07-1234567#1259");
        title.add("和平警衛室：07-1234567#1119");
        title.add("燕巢警衛室：07-1234567#1230");
        title.add("和平逸清樓：07-1234567#3713");
        title.add("和平涵泳樓：07-1234567#3733");
        title.add("和平芝心樓：07-1234567#3723");
        title.add("和平蘭苑：07-1234567#3743");
        title.add("燕巢霽遠樓：07-1234502");
        title.add("燕巢詠絮樓：07-1234503");
        title.add("燕巢燕窩男：07-1234504");
        title.add("燕巢燕窩女：07-1234505");

        title.add("高雄市刑警大隊：07-7472416");
        title.add("婦幼警察隊：07-2716658");
        title.add("本校學生輔導中心申訴專線：07-1234506");
        title.add("救國團張老師：07-3306180");

        phoneNumber.add("110");
        phoneNumber.add("119");
        phoneNumber.add("165");

        phoneNumber.add("072236222");
        phoneNumber.add("076152054");
        phoneNumber.add("073353760");

        phoneNumber.add("071234567");
        // Uri.fromParts encodes the number, so the '#' before an extension reaches the dialer as
        // part of the number rather than starting a URI fragment.
        phoneNumber.add("071234567#1537");
        phoneNumber.add("071234501");
        phoneNumber.add("0900000001");
        phoneNumber.add("0900000002");
        phoneNumber.add("071234567#1259");
        phoneNumber.add("071234567#1119");
        phoneNumber.add("071234567#1230");
        phoneNumber.add("071234567#3713");
        phoneNumber.add("071234567#3733");
        phoneNumber.add("071234567#3723");
        phoneNumber.add("071234567#3743");
        phoneNumber.add("071234502");
        phoneNumber.add("071234503");
        phoneNumber.add("071234504");
        phoneNumber.add("071234505");

        phoneNumber.add("077472416");
        phoneNumber.add("072716658");
        phoneNumber.add("071234506");
        phoneNumber.add("073306180");

        drawCardList();
    }
    void drawCardList() {
        Card card;
        for(int i=0;i<title.size();i++) {
            alertTitle = title.get(i);
            alertPhone = phoneNumber.get(i);
            // create a custom view for the card
            card = new Card(this, R.layout.card_view);
            card.setTitle(title.get(i));
            // Storing the number as the card id lets the listener read it from the clicked card,
            // so each card dials its own number rather than whatever a shared loop variable held
            // last.
            card.setId(phoneNumber.get(i));
            card.setOnClickListener(new Card.OnCardClickListener() {
                @Override
                public void onClick(Card card, View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in. The user still
                    // places the call, and no call permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", card.getId(), null));
                    startActivity(intent);
                }
            });
            cards.add(card);
        }

        CardArrayAdapter mCardArrayAdapter = new CardArrayAdapter(this, cards);
        CardListView listView = findViewById(R.id.myList);
        // If the layout has no view with this id, the cards are built but not shown.
        if (listView != null) {
            listView.setAdapter(mCardArrayAdapter);
        }
    }
}
