/*
 * Shows a row of tabs inside an elastic horizontal scroll view. addTab inflates one item view,
 * appends it to the inner navLayout, and appends its two icons to the tabs list, so tabs.get(i)
 * always belongs to child i of navLayout. Each item's tag holds its child index, and a tap passes
 * that index to selectTab, which repaints the old and new tabs and tells the listener. layoutTabs
 * sizes and paints all tabs once, after every tab has been added and the bar has been laid out.
 * selectedIndex is the shared state that both layoutTabs and selectTab read.
 */
package com.zenvozo.wylx.ui.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvozo.wylx.R;

import java.util.ArrayList;

public class BottomTabBar extends ElasticHScrollView {

	/**
	 * Stays true until the first layoutTabs call, which clears it before checking for children. A
	 * call on an empty bar therefore still uses up the single layout pass.
	 */
	private boolean layoutPending = true;
	private OnNavTabSelectedListener tabListener;
	/**
	 * Starts at 0, so layoutTabs paints tab 0 as selected, and selectTab(0, ...) returns early
	 * until another tab has been chosen.
	 */
	private int selectedIndex = 0;
	private int tabBackground = R.drawable.transparent; // 标签背景
	private LinearLayout navLayout;
	private ArrayList<TabItem> tabs = new ArrayList<TabItem>();
	private Context context;
	private Rect tmpRect = new Rect();
	private boolean showIndexImage = true;

	private int normalTextColor = 0xff949494;
	private int selectedTextColor = 0xff949494;

	/**
	 * Holds the icon resources for one tab, at the same index as its view in navLayout.
	 */
	class TabItem {
		private int normalIcon;
		private int selectedIcon;
	}

	public BottomTabBar(Context context) {
		super(context);
		initView();
	}

	public BottomTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	

	/**
	 * Only stores the index and repaints nothing. Call it before layoutTabs so the first paint
	 * shows this tab, or use selectTab afterwards.
	 */
	public void setCurSelected(int pos) {
		selectedIndex = pos;
	}

	public LinearLayout getNavLayout() {
		return navLayout;
	}

	private void initView() {
		this.context = getContext();
		// Inflated without a parent and added as the scroll view's only child, so tab views go
		// into navLayout and not into this view.
		navLayout = (LinearLayout) LinearLayout.inflate(context, R.layout.component_bottombar_layout, null);
		addView(navLayout);
	}

	private void addTabView(View tabView) {
		navLayout.addView(tabView);
		// The tag is the index the view gets on being appended; for example, the third tab gets 2.
		// This holds only because tabs are always appended and never removed.
		tabView.setTag(navLayout.getChildCount() - 1);
		tabView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				selectTab(index, true);
			}
		});
	}

	public void addTab(String text, int position, int normalIcon, int selectedIcon) {
		View tabView = LinearLayout.inflate(context, R.layout.component_bottombar_layout_item, null);
		ImageView image = (ImageView) tabView.findViewById(R.id.bottombar_image);
		image.setImageResource(normalIcon);
		TextView textView = (TextView) tabView.findViewById(R.id.bottombar_text);
		textView.setText(text);

		TabItem item = new TabItem();
		item.normalIcon = normalIcon;
		item.selectedIcon = selectedIcon;
		tabs.add(item);
		addTabView(tabView);
	}

	// 按总宽度平分各标签并设置选中状态，只执行一次
	public void layoutTabs(int width, int background) {
		// The bar must already have been laid out: until then both right edges read 0, the test
		// below fails, and since layoutPending is already cleared the sizing never happens.
		if (!layoutPending)
			return;
		if (background != 0)
			tabBackground = background;
		layoutPending = false;
		int childCount = navLayout.getChildCount();
		if (childCount == 0)
			return;
		// 检查各个tab能否平分tabbar
		View lastTabView = getTabView(childCount - 1);

		// Tabs are only spread out when the last one ends left of the bar's right edge, that is,
		// when they do not already fill it.
		if (lastTabView.getRight() < getRight()) {
			for (int i = 0; i < childCount; i++) {
				View child = getTabView(i);
				// The width is split by integer division. For example, 1080 px over 7 tabs gives
				// 154 px each and leaves 2 px unused.
				android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(width / childCount, LayoutParams.MATCH_PARENT);
				child.setLayoutParams(lp);
				TextView textView = (TextView) child.findViewById(R.id.bottombar_text);
				ImageView image = (ImageView) child.findViewById(R.id.bottombar_image);

				if (selectedIndex == i) {
					textView.setTextColor(selectedTextColor);
					image.setImageResource(tabs.get(i).selectedIcon);
				} else {
					textView.setTextColor(normalTextColor);
					image.setImageResource(tabs.get(i).normalIcon);
				}
				// The last tab's text loses its compound drawables, so nothing is drawn after the
				// final tab.
				if (i == childCount - 1) {
					textView.setCompoundDrawables(null, null, null, null);
				}
			}
		}
	}

	/**
	 * 主导航条，当前选择的项pos
	 * 
	 * @param pos
	 */
	public void selectTab(int pos, boolean notify) {
		int oldSelectedIndex = selectedIndex;
		// Choosing the current tab again does nothing and does not notify the listener.
		if (oldSelectedIndex == pos)
			return;
		selectedIndex = pos;
		for (int i = 0; i < navLayout.getChildCount(); i++) {
			View child = navLayout.getChildAt(i);
			TextView textView = (TextView) child.findViewById(R.id.bottombar_text);
			ImageView image = (ImageView) child.findViewById(R.id.bottombar_image);
			// Only the new and old tabs are repainted; the listener gets (old, new) and only when
			// notify is true. The old tab stays selected when the listener selected it again.
			if (i == pos) {
				textView.setTextColor(selectedTextColor);
				image.setImageResource(tabs.get(i).selectedIcon);
				if (tabListener != null && notify) {
					tabListener.onTabSelected(oldSelectedIndex, pos);
				}
			} else if (i == oldSelectedIndex && i != selectedIndex) {
				textView.setTextColor(normalTextColor);
				image.setImageResource(tabs.get(i).normalIcon);
			}

		}

	}

	public void setTextColors(int normal, int selected) {
		this.normalTextColor = normal;
		this.selectedTextColor = selected;
	}

	public int getCurrentSelectedPosition() {
		return selectedIndex;
	}

	/**
	 * Returns null for an index outside 0..childCount-1 instead of throwing.
	 */
	public View getTabView(int index) {
		if (index < 0 || index >= navLayout.getChildCount())
			return null;
		return navLayout.getChildAt(index);
	}


	public void setOnNavTabSelectedListener(OnNavTabSelectedListener listener) {
		tabListener = listener;
	}

	public static interface OnNavTabSelectedListener {
		public void onTabSelected(int oldIndex, int selectedIndex);
	}

	public void setShowIndexImg(boolean showIndexImg){
	    	this.showIndexImage = showIndexImg;
	  }
}
