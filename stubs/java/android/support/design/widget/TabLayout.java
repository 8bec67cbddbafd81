/*
 * Stand-in for the design support library's TabLayout (served only in the support-28 aar line, which
 * needs AppCompat resources and clashes with support-v4 19.1.0): a row of text tabs of equal width.
 * The first tab added is selected; a tap selects a tab, marks it and reports the change to the
 * listeners as the library's tab strip does (unselected, then selected; reselected for the same tab).
 */
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {

    private static final int[][] STATES = {{android.R.attr.state_selected}, {}};

    private final List<OnTabSelectedListener> listeners = new ArrayList<OnTabSelectedListener>();
    private int tabCount;
    private Tab selectedTab;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public Tab newTab() {
        return new Tab();
    }

    /**
     * Unlike the library, which throws IllegalArgumentException for a tab made by another
     * TabLayout, this stub adds any tab.
     */
    public void addTab(Tab tab) {
        tab.position = tabCount++;
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        if (selectedTab == null) {
            selectTab(tab);
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    private void selectTab(Tab tab) {
        Tab old = selectedTab;
        if (old == tab) {
            for (OnTabSelectedListener l : listeners) {
                l.onTabReselected(tab);
            }
            return;
        }
        selectedTab = tab;
        if (old != null) {
            old.view.setSelected(false);
            for (OnTabSelectedListener l : listeners) {
                l.onTabUnselected(old);
            }
        }
        tab.view.setSelected(true);
        for (OnTabSelectedListener l : listeners) {
            l.onTabSelected(tab);
        }
    }

    public final class Tab {
        private final TextView view;
        private int position = -1;

        private Tab() {
            view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextColor(new ColorStateList(STATES, new int[]{0xFF3399FE, 0xFF757575}));
            StateListDrawable mark = new StateListDrawable();
            mark.addState(STATES[0], new ColorDrawable(0x223399FE));
            view.setBackground(mark);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(Tab.this);
                }
            });
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }

        /**
         * The tab's index in the layout, or -1 before it is added.
         */
        public int getPosition() {
            return position;
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }
}
