/*
 * Shows the current user's feedback list as a web page with a bottom button that opens
 * FeedbackActivity, or an error view with a retry button when the device is offline. onCreateView
 * builds the root and content containers first, then loadContent picks one of the two branches.
 * Retry clears the root and calls loadContent again, so the content container may have to be
 * re-attached before the web view is added. Each successful load builds a new WebView and a new
 * submit button.
 */
package com.obdera.jianshe.phone.personal.center;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ScreenUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.personal.api.ProfileApi;
import com.obdera.jianshe.phone.personal.ui.FeedbackActivity;
import com.obdera.jianshe.phone.personal.widget.ErrorView;

public class FeedbackFragment extends Fragment {

    /**
     * Built once when the fragment instance is created, so it holds the uid read at that moment; a
     * later change to the session's uid does not change this URL.
     */
    private String feedbackUrl = ProfileApi.url("FEEDBACK_LIST_INTERFACE") + "?uid=" + UserSession.getUid();

    WebView webView;
    RelativeLayout rootLayout;
    FrameLayout contentLayout;
    ErrorView errorView;
    TextView submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initLayout must run before loadContent, which adds views to rootLayout and checks
        // whether contentLayout has a parent.
        initLayout();
        loadContent();
        return rootLayout;
    }

    private void initLayout() {
        rootLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams lpRoot = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.setLayoutParams(lpRoot);

        // Shares lpRoot with the root, so the content container fills the whole screen; the web
        // view goes inside it.
        contentLayout = new FrameLayout(getActivity());
        contentLayout.setLayoutParams(lpRoot);
        rootLayout.addView(contentLayout);
    }

    private void initWebView() {
        webView = new WebView(getActivity());
        RelativeLayout.LayoutParams lpWeb = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.requestFocusFromTouch();
        webView.setLayoutParams(lpWeb);

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Loading starts before the view is attached; the page fills contentLayout once it is
        // added on the next line.
        webView.loadUrl(feedbackUrl);
        contentLayout.addView(webView);
    }

    private void initSubmitButton() {

        int margin = ScreenUtil.dpToPx(7);

        submitButton = new TextView(getActivity());
        // The height of 100 is in raw pixels, while the margins below are converted from dp.
        RelativeLayout.LayoutParams lpButton = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setTextSize(15);
        submitButton.setText("反馈新意见");
        submitButton.setTextColor(Color.WHITE);
        submitButton.setBackgroundResource(R.drawable.registe_btn_blue);
        // Pinned to the bottom of rootLayout and added after contentLayout, so it draws over the
        // lower edge of the full-size web view.
        lpButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpButton.setMargins(margin, margin, margin, ScreenUtil.dpToPx(10));

        submitButton.setLayoutParams(lpButton);
        rootLayout.addView(submitButton);

        submitButton.setOnClickListener(feedbackClickListener);
    }

    /**
     * Each click starts a new FeedbackActivity from the host activity.
     */
    public View.OnClickListener feedbackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), FeedbackActivity.class);
            startActivity(intent);
        }
    };


    private void loadContent() {

        if (NetworkUtil.isConnected(getActivity())) {
            // 断网后重试时内容容器已被移除，需重新加入
            if (contentLayout.getParent() == null) {
                rootLayout.addView(contentLayout);
            }
            // Runs on every connected load, including after a retry, creating a fresh WebView and
            // a fresh button each time.
            initWebView();
            initSubmitButton();
        } else {
            // This also detaches contentLayout, which is why the connected branch checks its
            // parent before adding the web view.
            rootLayout.removeAllViews();

            errorView = new ErrorView(getActivity());
            errorView.getRetryButton().setText("重试");
            errorView.getRetryButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the error view before reloading; if the device is still offline, the
                    // else branch builds a new ErrorView.
                    rootLayout.removeAllViews();
                    loadContent();
                }
            });

            errorView.setMessage("居然断网了，请连接网络。");
            View errorViewLayout = errorView.getView();
            errorView.setImage(R.drawable.course_img_jiazaiing);
            rootLayout.addView(errorViewLayout);
        }
    }

}
