/*
 * Draws outlined text by stacking two TextViews in a FrameLayout: one filled in textColor, then
 * one drawn over it with a thin stroke in strokeColor.
 */
package com.zenvozo.wylx.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvozo.wylx.R;

public class StrokeTextView extends FrameLayout {

	public StrokeTextView(Context context) {
		super(context);
		initTextViews();
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read before initTextViews because it copies these fields into the child
		// views; the defaults are size 20, opaque white fill and opaque black stroke.
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
		text = attributes.getString(R.styleable.StrokeTextView_stvText);
		strokeTextSize = attributes.getDimension(R.styleable.StrokeTextView_stvTextSize, 20);
		textColor = attributes.getColor(R.styleable.StrokeTextView_stvTextColor, 0xffffffff);
		strokeColor = attributes.getColor(R.styleable.StrokeTextView_stvStrokeColor, 0xff000000);
		attributes.recycle();
		initTextViews();
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTextViews();
	}

	private void initTextViews() {
		// Fill text view
		TextView fillView = new TextView(this.getContext());
		fillView.getPaint().setTextSize(strokeTextSize);
		fillView.setText(text);// 设置文字
		fillView.setTextColor(textColor);
		this.addView(fillView);
		// Stroke text view
		TextView strokeView = new TextView(this.getContext());
		strokeView.setText(text);// 设置文字
		strokeView.setTextColor(strokeColor);
		Paint paint = strokeView.getPaint();
		paint.setStyle(Paint.Style.STROKE);// 设置空心
		// The outline width is in pixels.
		paint.setStrokeWidth(0.6f);// 设置线宽
		paint.setTextSize(strokeTextSize);// 设置字体大小
		// Added second, so the stroke is drawn on top of the fill.
		this.addView(strokeView);
	}

	private String text = "";
	private float strokeTextSize;
	private int textColor;
	private int strokeColor;
}
