/*
 * Shows a web page inside this screen rather than in a browser. onCreate reads the "title" and
 * "url" extras, puts the title in the bar and loads the url with JavaScript enabled. The back icon
 * closes the screen with a slide animation.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 描述：显示网页，标题和地址由Bundle的"title"、"url"给出
 */
public class WebViewActivity extends Activity implements View.OnClickListener {
	private ImageView mBackImageView;//返回图标
	private TextView mTitleTextView;//标题
	public WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_view);
		// These empty defaults apply only when the Intent has no extras at all; a Bundle that
		// lacks a key gives null from getString instead.
		String title = "";
		String url = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			title = extras.getString("title");
			url = extras.getString("url");
		}
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mTitleTextView = (TextView) findViewById(R.id.mTitleTextView);
		mTitleTextView.setText(title);
		mWebView = (WebView) findViewById(R.id.mWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
			this.finish();
			// This must come right after finish() so that the slide pair replaces the default exit
			// animation.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}
}
