// Small stand-in for the cardslib CardListView, written for this app with only the members it
// calls. Rows come from CardArrayAdapter; a row of a card with a click listener calls it.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

public class CardListView extends ListView {

    public CardListView(Context context) {
        super(context);
    }

    public CardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(CardArrayAdapter adapter) {
        super.setAdapter(adapter);
    }

    // A row whose card has a listener handles its own taps. An item click made on the list
    // (for example performItemClick from code) is passed on to the row the same way.
    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (view != null && view.hasOnClickListeners()) {
            return view.performClick();
        }
        return super.performItemClick(view, position, id);
    }
}
