// Small stand-in for the cardslib CardArrayAdapter, written for this app with only the members
// it calls. Each row is built fresh in getView, so notifyDataSetChanged shows changed titles.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class CardArrayAdapter extends ArrayAdapter<Card> {

    private static final int TEXT_COLOR = Color.rgb(33, 33, 33);

    public CardArrayAdapter(Context context, List<Card> cards) {
        super(context, 0, cards);
    }

    /**
     * The convertView argument is ignored, so no row is recycled, unlike cardslib's adapter, which
     * reuses the view it is handed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Card card = getItem(position);
        Context context = getContext();
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setBackgroundColor(Color.WHITE);
        row.setPadding(padding, padding, padding, padding);

        CardHeader header = card.getCardHeader();
        if (header != null) {
            TextView headerView = new TextView(context);
            headerView.setText(header.getTitle());
            headerView.setTypeface(Typeface.DEFAULT_BOLD);
            headerView.setTextColor(TEXT_COLOR);
            headerView.setPadding(0, 0, 0, padding / 2);
            row.addView(headerView);
        }

        View inner = LayoutInflater.from(context).inflate(card.getInnerLayout(), row, false);
        int titleId = context.getResources().getIdentifier(
                "card_main_inner_simple_title", "id", context.getPackageName());
        View titleView = titleId == 0 ? null : inner.findViewById(titleId);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(card.getTitle());
            ((TextView) titleView).setTextColor(TEXT_COLOR);
        }
        row.addView(inner);

        // CardListView turns an item click into a click on the row, which reaches the card here.
        if (card.getOnClickListener() != null) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    card.getOnClickListener().onClick(card, view);
                }
            });
        }
        return row;
    }
}
