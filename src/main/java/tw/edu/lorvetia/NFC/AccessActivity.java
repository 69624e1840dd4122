package tw.edu.lorvetia.NFC;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import tw.edu.lorvetia.R;

public class AccessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access);
        setTitle(R.string.title_activity_access);
    }
}
