// Small stand-in for the cardslib CardHeader, written for this app. It holds only the title,
// which CardArrayAdapter shows in bold above the card.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class CardHeader {

    private String title;

    public CardHeader(Context context) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    String getTitle() {
        return title;
    }
}
