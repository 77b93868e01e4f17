package com.pelneno.pager;

import android.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelneno.mobilereload.mydigi.fragment.HistoryFragment;
import com.pelneno.mobilereload.mydigi.fragment.ProductSelectFragment;

/**
 * The two tab pages: the amounts (page 0) and the saved history (page 1).
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final int tabCount;

    public TabPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new ProductSelectFragment();
        }
        return new HistoryFragment();
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "Reload" : "History";
    }

    /**
     * The history page the pager placed, so a refresh reaches the list on screen.
     */
    public HistoryFragment getHistoryFragment() {
        return (HistoryFragment) getPage(1);
    }
}
