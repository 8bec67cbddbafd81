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
		// Attribute indexes follow the styleable order: 0 stroke color, 1 text, 2 text color, 3
		// size. Only this constructor reads them; the others use empty text, size 0 and
		// transparent colors.
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
		text = attributes.getString(R.styleable.StrokeTextView_stvText);
		strokeTextSize = attributes.getDimension(R.styleable.StrokeTextView_stvTextSize, 20);
		textColor = attributes.getColor(R.styleable.StrokeTextView_stvTextColor, 0xffffffff);
		strokeColor = attributes.getColor(R.styleable.StrokeTextView_stvStrokeColor, 0xff000000);
		attributes.recycle();
		initTextViews();
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defSyle) {
		super(context, attrs, defSyle);
		initTextViews();
	}

	private void initTextViews() {
		// Fill text view
		TextView tv2 = new TextView(this.getContext());
		tv2.getPaint().setTextSize(strokeTextSize);
		tv2.setText(text);// 设置文字
		tv2.setTextColor(textColor);
		this.addView(tv2);
		// Stroke text view
		TextView tv = new TextView(this.getContext());
		tv.setText(text);// 设置文字
		tv.setTextColor(strokeColor);
		Paint paint = tv.getPaint();
		paint.setStyle(Paint.Style.STROKE);// 设置空心
		paint.setStrokeWidth(0.6f);// 设置线宽
		paint.setTextSize(strokeTextSize);// 设置字体大小
		this.addView(tv);
	}

	private String text = "";
	private float strokeTextSize;
	private int textColor;
	private int strokeColor;
}
