/*
 * ImageView that shows one of two loading backgrounds, chosen by style, and restarts a loading
 * animation each time the style is set.
 */
package com.zenvozo.wylx.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zenvozo.wylx.R;

/**
 * 通用的"等待动画"
 * 
 */
public class LoadingBar extends ImageView {


	private int style = 0;

	public LoadingBar(Context context) {
		super(context);
		applyStyle();
	}

	public LoadingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor reads the loadingStyle attribute (default 0); the other
		// constructors keep style 0.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingBar);
        style = a.getInt(R.styleable.LoadingBar_loadingStyle, 0);
        a.recycle();
		// Every constructor ends here, so the view starts animating as soon as it is created.
		applyStyle();
	}

	public LoadingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyStyle();
	}


	private void applyStyle() {
		setStyle(style);
	}
	/**
	 * 0: blue
	 * other: black
	 * @param style
	 */
	public void setStyle(int style) {
		this.style = style;
		if (this.style == 0) {
			setBackgroundResource(R.drawable.loading_blue);
		} else {
			setBackgroundResource(R.drawable.loading_black);
		}
		startLoading();
	}
	
	public void startLoading() {
		// Clearing first restarts the animation from its beginning rather than leaving the old one
		// running.
		clearAnimation();
		startAnimation(AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.loading_anim));
	}
	
	public void stopLoading() {
		clearAnimation();
	}

}
