/*
 * Shows the user account web page in a WebView under a thin animated progress strip, built on
 * StateFragment's layout. onCreateView reads the account URL, wires the retry button and builds
 * the views, then loads the page. loadPage shows either the WebView or a network-error message,
 * depending on connectivity. The WebViewClient keeps links inside the WebView and drives the strip
 * through the overridden showLoading and hideLoading.
 */
package com.obdera.jianshe.phone.app.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ScreenUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.config.RequestType;
import com.obdera.jianshe.phone.app.config.UrlConfig;
import com.obdera.jianshe.phone.app.ui.widget.LoadErrLayout;

/**
 * 网页显示的Fragment
 */
public class WebFragment extends StateFragment {

	WebView webView;
	ImageView loadingImage;
	String accountUrl = "";
	LoadErrLayout errLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read first because both the initial load and the retry button use it.
		accountUrl = UrlConfig.getInstance().getUrl(RequestType.User_Account);
		LinearLayout layout = (LinearLayout) super.onCreateView(inflater,
				container, savedInstanceState);
		errLayout = getErrLayout();
		// Retry checks the network itself and only shows a toast if still offline; loadPage then
		// checks again before loading.
		errLayout.setRetryListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtil.isConnected(getActivity())) {
					setContentVisible(true);
					loadPage(accountUrl);
				} else {
					Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_SHORT).show();
				}

			}

		});
		layout.setBackgroundColor(Color.parseColor("#ededed"));
		initViews(layout);
		loadPage(accountUrl);
		return layout;
	}

	private void initViews(LinearLayout layout) {
		loadingImage = new ImageView(getActivity());
		loadingImage.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		loadingImage.setMinimumHeight(ScreenUtil.dpToPx(4));
		loadingImage.setMinimumWidth(ScreenUtil.dpToPx(4));
		// This drawable has to be an AnimationDrawable, because showLoading and hideLoading cast
		// it to one.
		loadingImage.setImageResource(R.drawable.web_loading_progress);
		// webView控件
		webView = new WebView(getActivity());
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
		// 设置界面
		layout.addView(loadingImage);
		layout.addView(webView);
	}

	private void loadPage(String url) {
		if (NetworkUtil.isConnected(getActivity())) {
			setContentVisible(true);
			webView.loadUrl(url);
		} else {
			setContentVisible(false);
		}
	}

	/**
	 * The flag is connectivity. true shows the page and hides the error; false hides the page and
	 * shows the error text.
	 */
	private void setContentVisible(boolean isNetConnected) {
		if (isNetConnected) {
			webView.setVisibility(View.VISIBLE);
			errLayout.show(false);
		} else {
			webView.setVisibility(View.GONE);
			errLayout.show(true);
			errLayout.setErrText("网络断开,请连接后重试");
		}
	}

	/**
	 * Uses the image strip in place of the base loading view, which stays hidden.
	 */
	@Override
	public void showLoading() {
		loadingImage.setVisibility(View.VISIBLE);
		final AnimationDrawable animation = (AnimationDrawable) loadingImage
				.getDrawable();
		// Started from a posted Runnable so the animation begins after the view is attached.
		// AnimationDrawable.start can have no effect when called before that.
		loadingImage.post(new Runnable() {
			@Override
			public void run() {
				animation.start();
			}
		});
	}

	@Override
	public void hideLoading() {
		loadingImage.setVisibility(View.GONE);
		final AnimationDrawable animation = (AnimationDrawable) loadingImage
				.getDrawable();
		animation.stop();
	}

	/**
	 * Both overrides only call the default WebChromeClient behaviour.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

	};

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every navigated URL in this same WebView and returns true, so no other app is
			// asked to open it.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The strip is shown on every page start and hidden on every page finish, including
			// pages reached through links.
			showLoading();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			hideLoading();
		}

	};

	/**
	 * Steps back through WebView history first. Only when no history remains does it call finish
	 * on getActivity().
	 */
	public void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			getActivity().finish();
		}
	}
}
