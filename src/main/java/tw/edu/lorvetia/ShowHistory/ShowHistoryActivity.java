package tw.edu.lorvetia.ShowHistory;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import tw.edu.lorvetia.R;

public class ShowHistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_history);
        setTitle(R.string.title_activity_show_history);
    }
}
