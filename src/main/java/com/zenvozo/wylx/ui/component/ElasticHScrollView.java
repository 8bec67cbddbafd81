/*
 * Horizontal scroll view that drags its content child along with the finger once scrolling has
 * reached either end, then snaps it back on release. contentView is the first child found in
 * onFinishInflate. While it is null, touches go straight to normal scrolling. restBounds records
 * where the content sat before the first edge drag; while it is empty there is no offset. A touch
 * runs down (set baseline), move (shift the content at an edge) and up (animate back), and
 * super.onTouchEvent still does the ordinary scrolling each time.
 */
package com.zenvozo.wylx.ui.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

public class ElasticHScrollView extends HorizontalScrollView {
	private float downX;
	private Rect restBounds = new Rect();
	private View contentView;
	private boolean elasticEnabled = true;

	public ElasticHScrollView(Context context) {
		super(context);
	}

	public ElasticHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setElasticEnabled(boolean enabled) {
		elasticEnabled = enabled;
	}

	@Override
	protected void onFinishInflate() {
		// Runs only after inflation from XML, so a view built in code, or one whose child is added
		// later, keeps contentView null and loses the elastic effect.
		if (getChildCount() > 0) {
			// 滚动的必须是第一个子View
			contentView = getChildAt(0);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		// Asks the ancestors on every event not to take over the gesture. The down position is
		// also recorded here, because the ACTION_DOWN may be consumed by a child and never reach
		// onTouchEvent.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (contentView == null) {
			return super.onTouchEvent(ev);
		}
		if (elasticEnabled) {
			handleTouch(ev);
		}
		return super.onTouchEvent(ev);
	}



	public void handleTouch(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			if (hasOffset()) {
				animateBack();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float currentX = ev.getX();
			// Distance moved since the last event; downX is updated afterwards so each move
			// applies only its own increment. The scrolling itself is left to super.onTouchEvent.
			int deltaX = (int) (downX - currentX);
			downX = currentX;

			// The first edge drag records the rest bounds; later moves only shift the content. For
			// example, deltaX 20 moves both its left and right edges 20 px to the left.
			if (isAtEdge()) {
				if (restBounds.isEmpty()) {
					restBounds.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
				}
				contentView.layout(contentView.getLeft() - deltaX, contentView.getTop(), contentView.getRight() - deltaX, contentView.getBottom());
			}
			break;
		default:
			break;
		}
	}

	public void animateBack() {
		// Starts a 50 ms translate animation between the dragged left edge and the rest left edge,
		// then lays the content back at the recorded bounds at once and clears them, so hasOffset
		// turns false.
		TranslateAnimation trans = new TranslateAnimation(contentView.getLeft(), restBounds.left, 0, 0);
		trans.setDuration(50);
		contentView.startAnimation(trans);
		contentView.layout(restBounds.left, restBounds.top, restBounds.right, restBounds.bottom);
		restBounds.setEmpty();
	}

	public boolean hasOffset() {
		return !restBounds.isEmpty();
	}

	public boolean isAtEdge() {
		// For example, content 1200 px wide in a 1080 px view gives maxScrollX 120, so scrollX 0
		// or 120 counts as an edge. Content narrower than the view gives a negative maximum, and
		// then only 0 matches.
		int maxScrollX = contentView.getMeasuredWidth() - getWidth();
		int scrollX = getScrollX();
		return scrollX == 0 || scrollX == maxScrollX;
	}

	/**
	 * Clears restBounds, so the next edge drag records fresh rest bounds from wherever the content
	 * then sits.
	 */
	public void resetPosition() {
		scrollTo(0, 0);
		contentView.layout(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
		restBounds.setEmpty();
	}

}
