package tw.edu.lorvetia.NetworkCheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import tw.edu.lorvetia.R;
import tw.edu.lorvetia.databinding.ActivityNetworkcheckBinding;

/**
 * Network check menu: response times, a PC's result by QR code, and the Wi-Fi signal report.
 */
public class NetworkCheckActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityNetworkcheckBinding binding = ActivityNetworkcheckBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTitle(R.string.title_activity_networkcheck);

        ArrayList<Card> cards = new ArrayList<>();
        cards.add(card(R.string.title_activity_networkcheck_responsetimetest, ResponseTimeTestActivity.class));
        cards.add(card(R.string.title_activity_networkcheck_qrcodescanner, QRCodeScanner.class));
        cards.add(card(R.string.title_activity_networkcheck_wifissidsignal, WifiSSIDSignalActivity.class));
        binding.myList.setAdapter(new CardArrayAdapter(this, cards));
    }

    Card card(int title, final Class<?> screen) {
        Card card = new Card(this, R.layout.card_view);
        card.setTitle(getString(title));
        card.setOnClickListener(new Card.OnCardClickListener() {
            @Override
            public void onClick(Card card, View view) {
                startActivity(new Intent(NetworkCheckActivity.this, screen));
            }
        });
        return card;
    }
}
