/*
 * Shows the "url" extra in a WebView under a title bar, titled by the "title" extra or "详情". When
 * a "shareContent" extra is present, the right button shares it together with the url through the
 * system chooser.
 */
package com.obdera.jianshe.phone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdera.jianshe.phone.R;

/**
 * 网页详情：标题栏和url页面；有分享内容时标题栏右侧可分享
 */
public class WebDetailActivity extends TitleActivity {
	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String url = getIntent().getStringExtra("url");
		final String share = getIntent().getStringExtra("shareContent");
		String title = getIntent().getStringExtra("title");
		setTitleView(title == null ? "详情" : title);
		getLayoutInflater().inflate(R.layout.web_detail, root);
		if (share == null) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setText("分享");
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
							.putExtra(Intent.EXTRA_TEXT, share + " " + url);
					startActivity(Intent.createChooser(send, "分享"));
				}
			});
		}
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		if (url != null && url.length() > 0) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first and closes the screen only when there is none.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
