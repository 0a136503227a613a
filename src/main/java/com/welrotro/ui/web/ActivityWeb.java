/*
 * Shows a web page in a WebView, taking the title and URL from the starting intent's "title" and
 * "url" extras. Back walks the page history before closing the screen with the slide animation.
 * The WebView is destroyed together with the activity.
 */
package com.welrotro.ui.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrotro.cartoon.R;
import com.welrotro.view.BaseActivity;

/**
 * 网页：标题栏显示title，WebView打开url（mImageUrl、isShowShare为分享用，这里没有分享）
 */
public class ActivityWeb extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_web);
		// The action bar must be found before super.onCreate. The base class calls initView there,
		// and initView sets the title on mActionBar.
		super.initActionbar();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页内链接留在本页打开
		mWebView.setWebViewClient(new WebViewClient());
		// Passing null as the right text hides the action bar's right label.
		mActionBar.setText(getIntent().getStringExtra("title"), null);
	}

	@Override
	public void initData() {
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			overridePendingTransitionFinish();
		}
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}
}
