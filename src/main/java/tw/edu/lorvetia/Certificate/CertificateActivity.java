package tw.edu.lorvetia.Certificate;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import tw.edu.lorvetia.R;

public class CertificateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate);
        setTitle(R.string.title_activity_cert);
    }
}
