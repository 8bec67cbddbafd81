/*
 * Composite view that inflates a layout with a loading panel and a failure panel and switches
 * between them. The style comes from the LoadingBar loadingStyle attribute and is passed to the
 * inner LoadingBar. A tap on the failure panel calls the reload listener, if one is set. hide
 * makes the whole controller invisible, and only showLoading makes it visible again; the error
 * methods change only the inner panels.
 */
package com.zenvozo.wylx.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvozo.wylx.R;

public class LoadingController extends LinearLayout {
	private View loadingView;
	private View failView;
	private LoadingBar loadingBar;
	private OnReloadListener reloadListener;
	private int style = 0; //0: blue, 1: black
	
	public LoadingController(Context context) {
		super(context);
		initViews();
	}

	public LoadingController(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingBar);
        style = a.getInt(R.styleable.LoadingBar_loadingStyle, 0);
        a.recycle();
		// Runs after style has been read, so initViews applies the attribute value and not the
		// default.
		initViews();
	}
	
	private void initViews() {
		RelativeLayout view = (RelativeLayout) LinearLayout.inflate(getContext(), R.layout.component_loading_controller, null);
		this.addView(view);
		// These lookups work only after addView, because the ids belong to the inflated child
		// layout.
		loadingView = findViewById(R.id.loading_loading);
		failView = findViewById(R.id.loading_fail);
		failView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (reloadListener != null) {
					reloadListener.onReload();
				}
			}
		});
		loadingBar = (LoadingBar) findViewById(R.id.loadingbar);
		loadingBar.startLoading();
		// setStyle restarts the animation itself, so the bar runs with the chosen background after
		// this line.
		loadingBar.setStyle(style);
		
		TextView loadingText = (TextView) findViewById(R.id.loading_text);
		TextView failText = (TextView) findViewById(R.id.fail_text);
		if (style == 0) {
			loadingText.setTextColor(0xff7e7e7e);
			failText.setTextColor(0xff7e7e7e);
		} else {
			loadingText.setTextColor(0xff7e7e7e);
			failText.setTextColor(0xff7e7e7e);
		}
	}
	
	public void hide() {
		loadingBar.stopLoading();
		// INVISIBLE keeps the controller's space in the layout. Calling an error method next
		// leaves it hidden.
		setVisibility(View.INVISIBLE);
	}
	
	public void showLoading() {
		setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		failView.setVisibility(View.INVISIBLE);
		loadingBar.startLoading();
	}
	
	public void showErrorNoRetry(String errorMsg) {
		loadingView.setVisibility(View.INVISIBLE);
		failView.setVisibility(View.VISIBLE);
		TextView text = (TextView) findViewById(R.id.fail_text);
		text.setText(errorMsg);
		loadingBar.stopLoading();
		// Taps on the panel do nothing until showErrorWithRetry makes it clickable again.
		failView.setClickable(false);
	}
	
	/**
	 * Keeps the previous failure text and whatever clickability an earlier error call set.
	 */
	public void showError() {
		loadingView.setVisibility(View.INVISIBLE);
		failView.setVisibility(View.VISIBLE);
		loadingBar.stopLoading();
	}
	
	public void showErrorWithRetry(String errorMsg) {
		loadingView.setVisibility(View.INVISIBLE);
		failView.setVisibility(View.VISIBLE);
		TextView text = (TextView) findViewById(R.id.fail_text);
		text.setText(errorMsg);
		loadingBar.stopLoading();
		// Makes the failure panel respond to taps again, so a tap reaches reloadListener.
		failView.setClickable(true);
	}
	
	/**
	 * Changes only the loading panel's text; the panel shown does not change.
	 */
	public void setLoadingMsg(String msg) {
		TextView text = (TextView) findViewById(R.id.loading_text);
		text.setText(msg);
	}

	public OnReloadListener getOnReloadListener() {
		return reloadListener;
	}

	public void setOnReloadListener(OnReloadListener reloadListener) {
		this.reloadListener = reloadListener;
	}

	public interface OnReloadListener{
		public void onReload();
	}
}
