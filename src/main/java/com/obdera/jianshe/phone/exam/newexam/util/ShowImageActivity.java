/*
 * Shows an HTML fragment, passed as the "content" intent extra, in an ExamScaleImageView
 * configured through its WebView settings, with pinch zoom and separate zoom buttons. findViews
 * sets up zoom and a density-dependent initial scale before the listeners are added and the
 * content is loaded. The view gets a Handler through which message 1 closes the activity, and
 * pending messages are cleared in onDestroy. Scale changes reported by the view invalidate the
 * root layout.
 */
package com.obdera.jianshe.phone.exam.newexam.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.exam.newexam.view.ExamScaleImageView;

public class ShowImageActivity extends BaseActivity implements ExamScaleImageView.ScaleChangeListener {

    private ExamScaleImageView scaleImageView;
    private ImageView closeButton;
    private ImageView enlargeButton;
    private ImageView narrowButton;
    private String htmlContent;
    /**
     * Invalidated on each scale change reported through onScaleChanged.
     */
    private RelativeLayout rootLayout;

    @Override
    protected void initData() {
        htmlContent = this.getIntent().getStringExtra("content");
    }

    @Override
    protected void initContentView() {
        this.setContentView(R.layout.activity_show_image);
    }

    @Override
    @SuppressLint("NewApi")
    protected void findViews() {
        rootLayout = (RelativeLayout) this.findViewById(R.id.root);
        initWebView();
        closeButton = (ImageView) this.findViewById(R.id.close_image_btn);
        enlargeButton = (ImageView) this.findViewById(R.id.enlarge_image_btn);
        narrowButton = (ImageView) this.findViewById(R.id.narrow_image_btn);
    }

    @Override
    protected void addListeners() {
        closeButton.setOnClickListener(this);
        enlargeButton.setOnClickListener(this);
        narrowButton.setOnClickListener(this);
        scaleImageView.setScaleChangedListener(this);
    }

    @Override
    protected void loadData() {
        // The HTML string is loaded straight from memory as UTF-8 text, with an empty base URL and
        // history URL.
        scaleImageView.loadDataWithBaseURL("", htmlContent, "text/html",
                "UTF-8", "");
    }

    /**
     * Lets the view close the activity by sending what == 1; other codes are ignored. Being
     * created in a field initializer, it is bound to the thread that builds the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                finish();
                break;
            default:
                break;
            }
        }
    };


    @SuppressLint("NewApi")
    private void initWebView() {
        scaleImageView = (ExamScaleImageView) this
                .findViewById(R.id.show_image_wv);
        scaleImageView.setHandler(handler);
        WebSettings wSettings = scaleImageView.getSettings();
        wSettings.setBuiltInZoomControls(true);
        wSettings.setSupportZoom(true);

        // setDisplayZoomControls exists from API 11. It hides the on-screen zoom buttons while
        // pinch zoom from setBuiltInZoomControls stays on.
        if (Build.VERSION.SDK_INT >= 11) {
            wSettings.setDisplayZoomControls(false);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        // Initial scale in percent by screen density: 120 dpi gives 75, 160 dpi gives 100, and any
        // other density gives 150, each with its own default zoom.
        if (densityDpi == 120) {
            wSettings.setDefaultZoom(ZoomDensity.CLOSE);
            scaleImageView.setInitialScale(75);
        } else if (densityDpi == 160) {
            wSettings.setDefaultZoom(ZoomDensity.MEDIUM);
            scaleImageView.setInitialScale(100);
        } else {
            wSettings.setDefaultZoom(ZoomDensity.FAR);
            scaleImageView.setInitialScale(150);
        }

        wSettings.setJavaScriptEnabled(true);
        wSettings.setSaveFormData(false);
        wSettings.setSavePassword(false);
        wSettings.setUseWideViewPort(true);
        wSettings.setLoadWithOverviewMode(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending close messages so none reaches a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then each button maps to finish, zoomIn or
        // zoomOut.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.close_image_btn:
            finish();
            break;
        case R.id.enlarge_image_btn:
            scaleImageView.zoomIn();
            break;
        case R.id.narrow_image_btn:
            scaleImageView.zoomOut();
            break;
        default:
            break;
        }
    }

    @Override
    public void onScaleChanged() {
        rootLayout.invalidate();
    }

}
