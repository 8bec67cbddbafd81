/*
 * Lets the user place, drag and clear numbered PictureTagView markers by touch, and reports their
 * centers on a 310 by 130 grid. On touch down, a point on an existing tag selects it for dragging;
 * otherwise a new tag is added there. Moves shift the selected tag by the finger's offset, and a
 * tap on a tag clears all tags.
 */
package com.zenvozo.wylx.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Arrays;
import java.util.List;

import unnamed.DisplayUtils;

@SuppressLint("NewApi")
public class PictureTagLayout extends RelativeLayout implements
		View.OnTouchListener {

	/**
	 * The touch-down point and the selected tag's position at that moment; moveTag adds the
	 * finger's offset to these.
	 */
	int downX = 0;
	int downY = 0;

	int childLeft = 0;
	int childTop = 0;

	private View selectedView;
	private View tappedView;

	private Context context;

	public PictureTagLayout(Context context) {
		super(context, null);
		this.context = context;
	}

	public PictureTagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			selectedView = null;
			if(tappedView != null)
				tappedView = null;
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			if (!findTagAt(downX, downY)) {
				// 添加新的tag
				addTagAt(downX, downY);
			}
			else{
				childLeft = selectedView.getLeft();
				childTop = selectedView.getTop();
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			moveTag((int) ev.getX(), (int) ev.getY());
			break;
		}
		case MotionEvent.ACTION_UP: {
			int upX = (int)ev.getX();
			int upY = (int)ev.getY();
			// A release within 5 px of the down point on a tag counts as a tap and removes all
			// tags.
			if(selectedView != null && Math.abs(upX - downX)<5 && Math.abs(upY - downY)<5){
				tappedView = selectedView;
				removeAllViews();
			}
				
			selectedView = null;
			break;
		}
		default:
			break;
		}
		return true;
	}

	private void addTagAt(int x, int y) {
		// Allows at most six tags: the check passes while five or fewer are present.
		if (this.getChildCount() > 5) {
			return;
		}

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		PictureTagView tag = new PictureTagView(getContext());
		// Offsets by half the tag size so the tag is centered on the touch point.
		rl.leftMargin = x - DisplayUtils.dpToPx(context, PictureTagView.getViewWidth()) / 2;
		rl.topMargin = y - DisplayUtils.dpToPx(context, PictureTagView.getViewHeight()) / 2;
		// Labels run 1, 2, ... by count; getLocations uses them as slot indices.
		tag.setText((getChildCount() + 1) + "");

		addView(tag, rl);
	}

	private void moveTag(int x, int y) {
		if (selectedView == null)
			return;
		
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// E.g. a tag at left 100 grabbed at x 120 and dragged to x 150 moves to left 130.
		rl.leftMargin = x - downX + childLeft;
		rl.topMargin = y - downY + childTop;
		selectedView.setLayoutParams(rl);
	}

	private boolean findTagAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = (int) child.getX();
			int top = (int) child.getY();
			int right = child.getRight();
			int bottom = child.getBottom();
			Rect r = new Rect(left, top, right, bottom);
			if (r.contains(x, y)) {
				// The first child containing the point wins; bringToFront moves it to the end of
				// the child list.
				selectedView = child;
				// 选中的组放到最顶层
				selectedView.bringToFront();
				return true;
			}
		}
		selectedView = null;
		return false;
	}

	public List<String> getLocations() {
		String[] result = new String[getChildCount()];
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The cast applies to the center before integer scaling: a center of 300.5 in a 620 px
			// wide layout gives 300 * 310 / 620 = 150.
			int x = (int) (child.getX() + child.getWidth() * 0.5) * 310 / getWidth();
			int y = (int) (child.getY() + child.getHeight() * 0.5) * 130 / getHeight();
			// Places each point by its label, so the list runs in label order 1, 2, ... whatever
			// the child order.
			result[Integer.valueOf(((PictureTagView)child).getText().toString())-1] = x+","+y;
		}

		return Arrays.asList(result);
	}
}
