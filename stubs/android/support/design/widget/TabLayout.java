package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the design library's TabLayout: a small working tab strip over a horizontal
 * LinearLayout, one clickable TextView per tab; the selected tab is bold on a yellow background.
 */
public class TabLayout extends LinearLayout {
    private final List<Tab> tabs = new ArrayList<Tab>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<OnTabSelectedListener>();
    private ViewPager viewPager;
    private Tab selected;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public Tab newTab() {
        return new Tab(new TextView(getContext()));
    }

    public void addTab(final Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tab.view.setGravity(Gravity.CENTER);
        tab.view.setPadding(pad, pad, pad, pad);
        tab.view.setTextColor(Color.BLACK);
        tab.view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tab == selected) {
                    for (OnTabSelectedListener listener : listeners) {
                        listener.onTabReselected(tab);
                    }
                } else {
                    select(tab);
                    if (viewPager != null) {
                        viewPager.setCurrentItem(tab.position);
                    }
                }
            }
        });
        addView(tab.view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        style(tab, false);
        if (selected == null) {
            select(tab);
        }
    }

    public int getTabCount() {
        return tabs.size();
    }

    /**
     * Unlike the design library's TabLayout, which accepts a null pager or a pager without an
     * adapter and unhooks its listener from a pager set up earlier, this stub throws
     * NullPointerException on either null and adds one more page listener on each call.
     */
    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        tabs.clear();
        removeAllViews();
        selected = null;
        FragmentPagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Tab tab = newTab();
            tab.view.setText(adapter.getPageTitle(i));
            addTab(tab);
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            public void onPageSelected(int position) {
                select(tabs.get(position));
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        if (pager.getCurrentItem() < tabs.size()) {
            select(tabs.get(pager.getCurrentItem()));
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    private void select(Tab tab) {
        if (tab == selected) {
            return;
        }
        Tab old = selected;
        selected = tab;
        if (old != null) {
            style(old, false);
            for (OnTabSelectedListener listener : listeners) {
                listener.onTabUnselected(old);
            }
        }
        style(tab, true);
        for (OnTabSelectedListener listener : listeners) {
            listener.onTabSelected(tab);
        }
    }

    private void style(Tab tab, boolean isSelected) {
        tab.view.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
        tab.view.setBackgroundColor(isSelected ? 0xFFFFD200 : Color.TRANSPARENT);
    }

    /**
     * A tab: its TextView (which holds its text) and its position in the strip.
     */
    public static class Tab {
        /**
         * The design library's Tab offers public setters such as setText, but this stub's Tab has
         * none, so a tab gets its text only through setupWithViewPager.
         */
        final TextView view;
        int position;

        Tab(TextView view) {
            this.view = view;
        }
    }

    /**
     * Tab listener: selected, unselected, reselected.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }
}
