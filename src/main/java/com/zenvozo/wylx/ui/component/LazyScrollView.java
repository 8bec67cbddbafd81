/*
 * ScrollView that reports each scroll position change to a single optional listener, after the
 * framework has handled the change.
 */
package com.zenvozo.wylx.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class LazyScrollView extends ScrollView {
    private ScrollViewListener scrollListener = null;

    public LazyScrollView(Context context) {
        super(context);
    }

    public LazyScrollView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
    }

    public LazyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        scrollListener = scrollViewListener;
    }


    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set, changes are ignored. Setting a listener replaces the previous one.
        if (scrollListener != null) {
            scrollListener.onScrolled(this, x, y, oldx, oldy);
        }
    }

    public interface ScrollViewListener {
        /**
         * Receives the new and old offsets; for example, y 400 with oldy 350 means a 50 px scroll
         * down.
         */
        void onScrolled(LazyScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
