package com.obdera.jianshe.phone.app.ui;

/**
 * 广告与活动的网页
 */
public class BannerActivity extends WebDetailActivity {
}
