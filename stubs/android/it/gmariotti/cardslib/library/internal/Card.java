// Small stand-in for the cardslib Card, written for this app. It holds only the members the
// app calls, plus package-private getters that CardArrayAdapter reads.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class Card {

    public interface OnCardClickListener {
        void onClick(Card card, View view);
    }

    private final int innerLayout;
    private String title;
    private String id;
    private CardHeader header;
    private OnCardClickListener onClickListener;

    public Card(Context context, int innerLayout) {
        this.innerLayout = innerLayout;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void addCardHeader(CardHeader header) {
        this.header = header;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setOnClickListener(OnCardClickListener listener) {
        this.onClickListener = listener;
    }

    int getInnerLayout() {
        return innerLayout;
    }

    CardHeader getCardHeader() {
        return header;
    }

    OnCardClickListener getOnClickListener() {
        return onClickListener;
    }
}
