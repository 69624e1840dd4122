package tw.edu.lorvetia.CarTime;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.ArrayList;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;
import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;

/**
 * Bus menu: the runs in each direction, the timetable of each stop, and a search for stops
 * nearby.
 */
public class BusActivity extends AppCompatActivity {
    ArrayList<String> stopNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus);
        setTitle(R.string.title_activity_bus);
        drawCardList();
        new BusStopsTask().execute(((NKNUApplication) getApplication()).getBusStops());
    }

    void drawCardList() {
        ArrayList<Card> cards = new ArrayList<>();
        cards.add(card(getString(R.string.title_hp_to_yc), new Intent(this, HPToYCActivity.class)));
        cards.add(card(getString(R.string.title_yc_to_hp), new Intent(this, YCToHPActivity.class)));
        for (String name : stopNames) {
            cards.add(card(name, new Intent(this, StopTimeActivity.class).putExtra("stop_name", name)));
        }
        cards.add(card(getString(R.string.title_activity_map), new Intent(this, MapActivity.class).putExtra("Type", "公車站")));
        CardListView listView = findViewById(R.id.myList);
        listView.setAdapter(new CardArrayAdapter(this, cards));
    }

    Card card(String title, final Intent intent) {
        Card card = new Card(this, R.layout.card_view);
        card.setTitle(title);
        card.setOnClickListener(new Card.OnCardClickListener() {
            @Override
            public void onClick(Card card, View view) {
                startActivity(intent);
            }
        });
        return card;
    }

    /** Reads the stop names from the bus server's stop list. */
    class BusStopsTask extends AsyncTask<String, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(String... urls) {
            ArrayList<String> names = new ArrayList<>();
            try {
                HttpResponse response = new DefaultHttpClient().execute(new HttpGet(urls[0]));
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(new StringReader(NKNUApplication.convertStreamToString(response.getEntity().getContent())));
                String tName = "";
                for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        tName = parser.getName();
                    } else if (eventType == XmlPullParser.TEXT && tName.equals("name") && !parser.isWhitespace()) {
                        names.add(parser.getText());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return names;
        }

        @Override
        protected void onPostExecute(ArrayList<String> names) {
            stopNames = names;
            drawCardList();
        }
    }
}
