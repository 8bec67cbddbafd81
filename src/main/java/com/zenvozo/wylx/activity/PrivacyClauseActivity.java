/*
 * Shows a web page in a WebView, with the address and the title bar text taken from the "url" and
 * "title" extras. Both are read only when both extras are present, and only then is the back
 * button set to close the screen. JavaScript, zoom controls and fit-to-width layout are turned on
 * before the page loads.
 */
package com.zenvozo.wylx.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.ui.component.TitleBar;
import com.zenvozo.wylx.ui.component.TitleBar.Mode;

import unnamed.NetworkTask;

public class PrivacyClauseActivity extends BaseActivity {
	   
	private String url;
	WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_privacy_clause);
		
		TitleBar titleBar = (TitleBar) findViewById(R.id.about_titlebar);
		Bundle extras = getIntent().getExtras();
		if (extras!=null && extras.containsKey("title") && extras.containsKey("url")) {
			url = extras.getString("url");
			titleBar.configure(extras.getString("title"),Mode.MODE_BACK,new OnClickListener() {
				@Override
				public void onClick(View v) {
					PrivacyClauseActivity.this.finish();
				}
			});
		}
		
		webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);	
		webSettings.setDefaultTextEncodingName("UTF-8");
		//支持缩放
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// A wide viewport combined with overview mode lets wide pages scale down to the screen.
		webSettings.setUseWideViewPort(true);
		// 页面缩放至适合屏幕宽度
		webSettings.setLoadWithOverviewMode(true);
		
		webView.loadUrl(url);
	}
	
	/**
	 * This class sends no network tasks, so there is no reply to handle.
	 */
	@Override
	protected void handleResponse(NetworkTask task) {
		
	}
}
