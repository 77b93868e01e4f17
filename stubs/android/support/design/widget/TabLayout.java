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
    private final List<e> tabs = new ArrayList<e>();
    private final List<b_2> listeners = new ArrayList<b_2>();
    private ViewPager viewPager;
    private e selected;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public e a() {
        return new e(new TextView(getContext()));
    }

    public void a(final e tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tab.view.setGravity(Gravity.CENTER);
        tab.view.setPadding(pad, pad, pad, pad);
        tab.view.setTextColor(Color.BLACK);
        tab.view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tab == selected) {
                    for (b_2 listener : listeners) {
                        listener.c(tab);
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

    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        tabs.clear();
        removeAllViews();
        selected = null;
        FragmentPagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            e tab = a();
            tab.view.setText(adapter.getPageTitle(i));
            a(tab);
        }
        pager.a(new ViewPager.f() {
            public void a(int position, float offset, int offsetPixels) {
            }

            public void b(int position) {
                select(tabs.get(position));
            }

            public void a(int state) {
            }
        });
        if (pager.getCurrentItem() < tabs.size()) {
            select(tabs.get(pager.getCurrentItem()));
        }
    }

    public void a(b_2 listener) {
        listeners.add(listener);
    }

    private void select(e tab) {
        if (tab == selected) {
            return;
        }
        e old = selected;
        selected = tab;
        if (old != null) {
            style(old, false);
            for (b_2 listener : listeners) {
                listener.b(old);
            }
        }
        style(tab, true);
        for (b_2 listener : listeners) {
            listener.a(tab);
        }
    }

    private void style(e tab, boolean isSelected) {
        tab.view.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
        tab.view.setBackgroundColor(isSelected ? 0xFFFFD200 : Color.TRANSPARENT);
    }

    /**
     * A tab: its TextView (which holds its text) and its position in the strip.
     */
    public static class e {
        final TextView view;
        int position;

        e(TextView view) {
            this.view = view;
        }
    }

    /**
     * Tab listener: selected, unselected, reselected.
     */
    public interface b_2 {
        void a(e tab);

        void b(e tab);

        void c(e tab);
    }
}
