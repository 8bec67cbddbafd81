/*
 * Inflates a marker layout into itself and exposes its label text. PictureTagLayout uses the label
 * as the marker's number, and uses the fixed 35 by 35 size from the static getters to center new
 * markers.
 */
package com.zenvozo.wylx.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvozo.wylx.R;

public class PictureTagView extends RelativeLayout {

	private TextView label;
	private View tagContainer;
	private Context context;

	public PictureTagView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	
	protected void initViews() {
		LayoutInflater.from(context).inflate(R.layout.picturetagview, this, true);
		label = (TextView) findViewById(R.id.tvPictureTagLabel);
		tagContainer = findViewById(R.id.loTag);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		((View) getParent()).getWidth();
		getWidth();
	}

	public void setText(String text) {
		label.setText(text);
	}
	
	public CharSequence getText(){
		return label.getText();
	}
	
	public static int getViewHeight(){
		
		return 35;
	}
	public static int getViewWidth(){
		return 35;
	}
}
