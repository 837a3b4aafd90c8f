/*
 * Shows a store download page for another app inside this screen's WebView, with JavaScript
 * enabled for the page.
 */
package com.obsaren.medical.biz;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsaren.medical.R;
import com.obsaren.medical.base.BaseActivity;

/**
 * 未安装哪吒保贝时，打开应用宝的下载页
 */
public class WebDownloadNuzadActivity extends BaseActivity {

	// 应用宝中哪吒保贝（com.beishen.nuzad）的下载页
	public static final String DOWNLOAD_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.beishen.nuzad";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webdownload_activity);
		setThisTitle("下载哪吒保贝");
		WebView webView = (WebView) findViewById(R.id.webdownload_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links followed on the page load in this WebView instead of
		// being handed to a browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(DOWNLOAD_URL);
	}
}
