/*
 * Shows a horizontally scrolling row of text tabs inside ElasticHScrollView, tracks which tab is
 * selected and reports taps to an OnNavTabSelectedListener. addTab appends tabs and tags each with
 * its index, so its click handler can call selectTab. layoutTabs then sizes the tabs once, and
 * reset clears them and re-arms that one-time layout. selectedPosition is shared by all of these:
 * addTab and layoutTabs read it to style the initial tab, and selectTab restyles the old and new
 * tabs, scrolls the new one into view and slides the shared indicator image between them.
 */
package com.zenvozo.wylx.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zenvozo.wylx.R;

public class NavTabBar extends ElasticHScrollView {

    public interface OnNavTabSelectedListener {

        public void onTabSelected(int navTabIndex);
    }

    private Context context;

    private ImageView selectedIndexImage;
    private LinearLayout navLayout;
    private OnNavTabSelectedListener listener;
    /**
     * Gates layoutTabs so it sizes the tabs only once; reset sets it back to true.
     */
    private boolean pendingLayout = true;
    /**
     * Index of the styled tab; setCurSelected changes it without restyling, and selectTab changes
     * it with restyling.
     */
    private int selectedPosition = 0;
    /**
     * Entry 0 is the normal text color and entry 1 the selected one, so any replacement array
     * needs at least two entries.
     */
    private int[] textColors = new int[]{-9605779, -14449431};
    private int selectedBackgroundRes = R.drawable.transparent;
    private boolean showIndexImage = true;

    public NavTabBar(Context context) {
        super(context);
        init();
    }

    public NavTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Only records the index; it takes visible effect for tabs added or laid out afterwards, since
     * no view is restyled here.
     */
    public void setCurSelected(int index) {
        selectedPosition = index;
    }

    public LinearLayout getNavLayout() {
        return navLayout;
    }

    private void init() {
        context = getContext();
        // The inflated layout holds both the tab row and the shared indicator image that selectTab
        // animates.
        RelativeLayout root = (RelativeLayout) LinearLayout.inflate(context, R.layout.component_navbar_layout, null);

        selectedIndexImage = (ImageView) root.findViewById(R.id.navbar_selected_index_image);
        navLayout = (LinearLayout) root.findViewById(R.id.navbar_layout);
        addView(root);
    }

    private void addTabView(View tabView) {
        navLayout.addView(tabView);
        // The tag is the tab's index in navLayout, read back by the click handler; tabs are only
        // appended, so the indices stay in order until reset removes them all.
        tabView.setTag(navLayout.getChildCount() - 1);
        tabView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTab((Integer) v.getTag(), true);
            }
        });
    }

    public void addTab(String tabName, int iconId) {
        View tabView = LinearLayout.inflate(context, R.layout.component_navbar_tab_item, null);
        TextView textView = (TextView) tabView.findViewById(R.id.item_text);
        textView.setText(tabName);
        // The icon goes in the end (right) drawable slot; 0 means no icon.
        if (iconId != 0)
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
        addTabView(tabView);

        // The tab just added sits at index childCount - 1, so this shows its own indicator only
        // when it is the tab at selectedPosition; e.g. with selectedPosition 0, only the first tab
        // added gets it.
        if ((navLayout.getChildCount() == selectedPosition + 1) && (showIndexImage)) {
            View tabIndexImage = tabView.findViewById(R.id.selected_index_image);
            tabIndexImage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * @param width      The width of tabBar that fill the parent container.
     * @param bgResource the background resource of the item that selected.
     */
    public void layoutTabs(int width, int bgResource) {
        // Runs once per reset; later calls return at once.
        if (!pendingLayout)
            return;

        if (bgResource != 0)
            selectedBackgroundRes = bgResource;

        // Cleared before the empty check, so a call with no tabs still uses up the one layout
        // pass.
        pendingLayout = false;
        int count = navLayout.getChildCount();

        if (count == 0)
            return;
        View lastTab = getTabView(count - 1);
        //If all items can not cover the parent container,fill the item one by one.
        if (lastTab.getRight() < getRight()) {
            for (int i = 0; i < count; i++) {
                View item = getTabView(i);
                TextView text = (TextView) item.findViewById(R.id.item_text);

                // The raw text width in pixels decides between equal shares and text-sized tabs.
                int textWidth = (int) text.getPaint().measureText((String) text.getText());
                //With at most three items whose text fits an equal share of the tabBar width, use that share.
                if ((count <= 3) && (textWidth <= (width / count))) {
                    // For example, width 720 and three tabs give 240 px each, used only when this
                    // tab's text measures at most 240 px.
                    item.setLayoutParams(new LinearLayout.LayoutParams(width / count, LinearLayout.LayoutParams.MATCH_PARENT));

                } else {
                    //Otherwise the item width is the text width with padding.
                    final int TEXT_PADDING_WIDTH = 40;
                    // E.g. text measuring 180 px gives a 220 px tab.
                    textWidth += TEXT_PADDING_WIDTH;
                    item.setLayoutParams(new LinearLayout.LayoutParams(textWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                }
                //If the item is selected,set the current style.
                if (selectedPosition == i) {
                    text.setTextColor(textColors[1]);
                    text.setBackgroundResource(selectedBackgroundRes);
                } else {
                    text.setTextColor(textColors[0]);
                    text.setBackgroundResource(0);
                }

                // The last tab loses any icon set by addTab.
                if (i == count - 1)
                    text.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    /**
     * Select a tab and scroll display the tab.
     *
     * @param position     the tab's position
     * @param notify true to call the listener
     */
    public void selectTab(int position, boolean notify) {
        // Reselecting the current tab does nothing, and the listener is not called either.
        if (selectedPosition == position)
            return;

        for (int i = 0; i < navLayout.getChildCount(); i++) {
            final View item = navLayout.getChildAt(i);
            if (i == position) {
                final TextView text = (TextView) item.findViewById(R.id.item_text);
                // Scrolls forward by the amount the tab's right edge passes getRight(), or back by
                // the amount its left edge lies before the current scroll offset.
                if (item.getRight() > getRight()) {
                    this.scrollBy((item.getRight() - getRight()), 0);
                } else if (item.getLeft() < getScrollX()) {
                    this.scrollBy((item.getLeft() - getScrollX()), 0);
                }
                // Read before selectedPosition is updated after the loop, so this is still the
                // previous tab.
                View oldSelectedNavItem = navLayout.getChildAt(selectedPosition);
                if (showIndexImage) {
                    selectedIndexImage.setVisibility(View.VISIBLE);
                    selectedIndexImage.getLayoutParams().width = oldSelectedNavItem.getWidth();//Width of the indexImg = width of the previously selected item

                    // The indicator slides from the old tab's left edge to the new tab's left edge
                    // in 150 ms; the new text takes the selected color only when the slide ends.
                    ObjectAnimator translationAnim = ObjectAnimator.ofFloat(selectedIndexImage, "translationX",
                            new float[]{oldSelectedNavItem.getLeft(), item.getLeft()}).setDuration(150);
                    translationAnim.start();
                    translationAnim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            text.setTextColor(textColors[1]);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    });
                } else {
                    // Without the indicator, the new tab is styled at once, including the selected
                    // background chosen in layoutTabs.
                    text.setTextColor(textColors[1]);
                    text.setSelected(true);
                    text.setBackgroundResource(selectedBackgroundRes);
                }

                // The tab click handler passes true; callers that select a tab in code can pass
                // false to skip the callback.
                if (notify && listener != null) {
                    listener.onTabSelected(position);
                }

            } else if (i == selectedPosition) {
                // Clears the previous tab's styling and hides the per-tab indicator that addTab
                // may have shown, leaving only the shared indicator.
                item.setSelected(false);
                TextView text = (TextView) item.findViewById(R.id.item_text);
                text.setTextColor(textColors[0]);
                text.setSelected(false);
                text.setBackgroundResource(0);
                item.findViewById(R.id.selected_index_image).setVisibility(View.INVISIBLE);
            }
        }

        // Updated last so the loop above could still find the previous tab.
        selectedPosition = position;
    }

    public int getCurrentSelectedPosition() {
        return selectedPosition;
    }

    public View getTabView(int position) {
        // Returns null instead of throwing for an index outside the current tabs.
        if (position >= 0 && position < navLayout.getChildCount())
            return navLayout.getChildAt(position);
        else
            return null;
    }

    public void reset() {
        // Returns the bar to its initial state: no tabs, first tab selected, indicator hidden and
        // the next layoutTabs call allowed to run.
        pendingLayout = true;
        selectedPosition = 0;
        resetPosition();
        selectedIndexImage.setVisibility(View.INVISIBLE);

        if (navLayout.getChildCount() > 0)
            navLayout.removeAllViews();
        requestLayout();
    }


    public void setOnNavTabSelectedListener(OnNavTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setShowIndexImg(boolean show) {
        showIndexImage = show;
    }

    public void setTextColorState(int[] colors) {
        // The array is used from the next styling on; tabs already styled keep their colors.
        this.textColors = colors;
    }

}
