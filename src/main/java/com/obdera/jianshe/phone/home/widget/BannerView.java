/*
 * Shows an auto-scrolling advertisement banner: a ViewPager whose pages come from a BannerAdapter
 * that loads asynchronously, with one dot per banner. The adapter has two more pages than there
 * are banners, and settling on the first or last page jumps without animation to the matching real
 * page, so the scrolling appears to loop. A Handler-posted task advances one page every 5 seconds
 * unless the user dragged since its last run, and it is removed when the view leaves the window.
 * On load success the dots are added before the pager gets its adapter and listener.
 */
package com.obdera.jianshe.phone.home.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdera.frame.util.ScreenUtil;
import com.obdera.frame.view.BaseViewHolder;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.adapter.BannerAdapter;
import com.obdera.jianshe.phone.course.bean.BannerInfo;

import java.util.List;

/**
 * 头部滚动广告条
 */
public class BannerView extends BaseViewHolder<Object, Object> {
    private LinearLayout pointGroup;
    /**
     * Starts at 0 to match the first dot, which addPoints enables.
     */
    private int selectedPoint = 0;
    ViewPager viewPager;
    List<BannerInfo> banners;
    int currentPosition;
    /**
     * The page listener sets this when a drag starts; autoScrollTask reads it and clears it.
     */
    boolean userScrolling = false;
    Handler handler = new Handler();
    Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            try {

                if (!userScrolling) {
                    // With 3 banners the pager has 5 pages; item 3 advances to the copy page 4,
                    // from which the idle jump returns to 1. An exception stops the task from
                    // rescheduling itself.
                    currentPosition = (viewPager.getCurrentItem() + 1) % viewPager.getAdapter().getCount();
                    viewPager.setCurrentItem(currentPosition, true);
                    handler.postDelayed(this, 5000);
                } else {
                    // If the user dragged the pager since the last run, one advance is skipped and
                    // the flag is cleared.
                    userScrolling = false;
                    handler.postDelayed(this, 5000);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private class BannerPageListener implements ViewPager.OnPageChangeListener {
        /**
         * The last selected pager position, checked when scrolling settles to decide whether to
         * jump off an end page.
         */
        int currentPage = 0;

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                userScrolling = true;
            }
            // 滑到首尾的占位页时跳回对应的真实页
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                try {
                    // With 3 banners there are 5 pages: settling on page 4 jumps to page 1, and
                    // settling on page 0 jumps to page 3.
                    if (currentPage == viewPager.getAdapter().getCount() - 1) {
                        viewPager.setCurrentItem(1, false);
                    } else if (currentPage == 0) {
                        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 2, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            try {
                currentPage = position;
                int pointPosition = position;
                // count is the last page index, which is 4 with 3 banners. Position 0 maps to 3
                // and position 4 maps to 1 before the subtraction, giving dots 2 and 0, while
                // positions 1 to 3 give dots 0 to 2.
                int count = viewPager.getAdapter().getCount() - 1;
                if (pointPosition == 0) {
                    pointPosition = count - 1;
                } else if (pointPosition == count) {
                    pointPosition = 1;
                }
                pointPosition -= 1;
                // Only the previously lit dot is turned off, so selectedPoint must always name an
                // existing child of pointGroup.
                pointGroup.getChildAt(selectedPoint).setEnabled(false);
                pointGroup.getChildAt(pointPosition).setEnabled(true);
                selectedPoint = pointPosition;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private Context context;

    public BannerView(Context context) {
        super(View.inflate(context, R.layout.home_top_banner_view, null));
        pointGroup = (LinearLayout) rootView.findViewById(R.id.ll_point_group);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // The pager width is MATCH_PARENT, and its height is a quarter of the screen width.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                ScreenUtil.getScreenWidth(context) / 4);
        viewPager.setLayoutParams(layoutParams);
        this.context = context;
        loadBanners(context);
        // 页面关闭、视图离开窗口时停止自动翻页
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The task continues only by reposting itself, so removing its pending post on
                // detach stops the loop; reattaching does not restart it.
                handler.removeCallbacks(autoScrollTask);
            }
        });
    }

    @SuppressWarnings("unchecked")
    void loadBanners(Context context) {
        // On success the adapter count minus the two end pages gives the dot count, and the loaded
        // data becomes banners, which setupAdapter requires to be non-null.
        BannerAdapter adapter = new BannerAdapter(context) {

            @Override
            public void onLoadSuccess() {
                super.onLoadSuccess();
                int count = getCount() - 2;
                addPoints(count);
                banners = (List<BannerInfo>) getData();
                setupAdapter(this);
            }

            @Override
            public void onLoadFailure(Throwable e) {
                // setupAdapter still runs on failure, but it does nothing unless an earlier
                // success has set banners.
                super.onLoadFailure(e);
                setupAdapter(this);
            }
        };
        adapter.load();
    }

    void setupAdapter(BannerAdapter adapter) {
        if (banners != null) {
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(new BannerPageListener());
            // Starts on page 1, the first real banner. Auto-scroll is posted only with two or more
            // banners.
            viewPager.setCurrentItem(1, false);
            if (banners.size() > 1) {
                handler.postDelayed(autoScrollTask, 5000);
            }
        }
    }

    /**
     * 添加点
     */
    private void addPoints(int count) {
        for (int i = 0; i < count; i++) {
            View point = new View(context);
            point.setBackgroundResource(R.drawable.point_background);
            // Dots are 10×10 raw pixels with a 10-pixel left gap, and only the first starts
            // enabled, matching selectedPoint 0.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, 10);
            layoutParams.leftMargin = 10;
            point.setLayoutParams(layoutParams);
            if (i == 0) {
                point.setEnabled(true);
            } else {
                point.setEnabled(false);
            }
            pointGroup.addView(point);
        }
    }

}
