package tw.edu.lorvetia.SignIn;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import tw.edu.lorvetia.R;
import tw.edu.lorvetia.SignIn.ui.main.LogFragment;
import tw.edu.lorvetia.SignIn.ui.main.OnlineFragment;
import tw.edu.lorvetia.UberBook.ui.main.UBSectionsPagerAdapter;

/**
 * Class sign-in: a tab to sign in to a course and a tab with the sign-in log.
 */
public class SignInMainActivity extends AppCompatActivity {
    private static Context mainActivityContext;

    public static Context getMainActivityContext() {
        return mainActivityContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivityContext = this;
        setContentView(R.layout.activity_sign_in_main);
        setTitle(R.string.title_activity_sign_in_main);

        UBSectionsPagerAdapter sectionsPagerAdapter = new UBSectionsPagerAdapter(this, getSupportFragmentManager());
        sectionsPagerAdapter.addFragment(new OnlineFragment(), "線上點名");
        sectionsPagerAdapter.addFragment(new LogFragment(), "點名紀錄");
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
    }
}
