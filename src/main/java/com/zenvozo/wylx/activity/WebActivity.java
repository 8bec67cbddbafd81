/*
 * Shows a web page in an embedded WebView, with its title in the title bar; both arrive as intent
 * extras. Callers use start, which stores them under the keys onCreate reads.
 */
package com.zenvozo.wylx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.ui.component.TitleBar;

import unnamed.NetworkTask;
import unnamed.PageTracker;

/**
 * 网页浏览Activity
 */
public class WebActivity extends BaseActivity {
  WebView webView;
  private String title;
  private String url;
  public static void start(Context context,String url,String title){
	  Intent intent = new Intent(context, WebActivity.class);
	  intent.putExtra("url", url);
	  intent.putExtra("title", title);
	  context.startActivity(intent);
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_privacy_clause);
    Bundle bundle = getIntent().getExtras();
    // Both keys must be present; if either is missing, url and title both stay null.
    if(null != bundle && bundle.containsKey("url") && bundle.containsKey("title")){
    	url = bundle.getString("url");
    	title = bundle.getString("title");
    }
    TitleBar titleBar = (TitleBar) findViewById(R.id.about_titlebar);
    titleBar.configure(title, TitleBar.Mode.MODE_BACK, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    webView = (WebView) findViewById(R.id.webview);
    // A plain WebViewClient keeps followed links inside this WebView instead of handing them to a
    // browser app.
    webView.setWebViewClient(new WebViewClient()); 
    WebSettings settings = webView.getSettings();  
    settings.setJavaScriptEnabled(true);  
    settings.setDefaultTextEncodingName("UTF-8");
    // 设置出现缩放工具  
    settings.setSupportZoom(true);  
    settings.setBuiltInZoomControls(true); 
    // With overview mode, the page is laid out at its own viewport width and then zoomed out to
    // fit the screen width.
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    webView.loadUrl(url);
    PageTracker.attachTo(this).addLayoutListener();
  }

  @Override
  protected void handleResponse(NetworkTask result) {}
}
