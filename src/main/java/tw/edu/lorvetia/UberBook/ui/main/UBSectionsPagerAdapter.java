/*
 * Serves the pages of a ViewPager from two parallel lists filled by addFragment. getItem,
 * getPageTitle and getCount all index those same lists, so the page count grows with each
 * addFragment call and page i shows fragment i under title i.
 */
package tw.edu.lorvetia.UberBook.ui.main;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import tw.edu.lorvetia.R;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class UBSectionsPagerAdapter extends FragmentPagerAdapter {

    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.tab_Uberbook_R, R.string.tab_Uberbook_S, R.string.tab_Uberbook_M};
    private final Context mContext;
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private List<String> fragmentTitle = new ArrayList<String>();

    public UBSectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    /**
     * Appends to both lists together, which keeps fragment i matched with title i; page positions
     * follow the order of the calls.
     */
    public void addFragment(Fragment f, String title){
        fragmentList.add(f);
        fragmentTitle.add(title);
    }
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentTitle.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
