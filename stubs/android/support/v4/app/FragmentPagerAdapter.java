package android.support.v4.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's FragmentPagerAdapter: a small working replacement over
 * android.app.FragmentManager. Every page stays added; only the current one is shown.
 */
public abstract class FragmentPagerAdapter {
    private final FragmentManager fragmentManager;
    private final List<Fragment> pages = new ArrayList<Fragment>();

    public FragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Adds each page's fragment to the container (reusing one the manager already holds under its
     * tag), shows the page at position and hides the others.
     */
    public void setPrimaryItem(ViewGroup container, int position) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        pages.clear();
        for (int i = 0; i < getCount(); i++) {
            String tag = "android:switcher:" + container.getId() + ":" + i;
            Fragment page = (Fragment) fragmentManager.findFragmentByTag(tag);
            if (page == null) {
                page = getItem(i);
                transaction.add(container.getId(), page, tag);
            }
            if (i == position) {
                transaction.show(page);
            } else {
                transaction.hide(page);
            }
            pages.add(page);
        }
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * The fragment placed for a page, or null before the pager has placed it.
     */
    protected Fragment getPage(int position) {
        return position < pages.size() ? pages.get(position) : null;
    }
}
