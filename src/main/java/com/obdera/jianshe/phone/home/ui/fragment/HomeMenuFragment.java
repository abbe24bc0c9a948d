/*
 * Builds a two-page, swipeable home menu in which five labelled icons are split into pages of at
 * most four, each page a GridView inside a ViewPager, with a row of dots marking the shown page.
 * onCreateView and refresh both run setupViews, which refills the item lists, rebuilds the dots,
 * and creates fresh grid pages and a fresh pager adapter. A tapped icon is routed by its label
 * text to an activity after an analytics event is logged, so the labels in loadMenuItems must
 * match the cases in onItemClick exactly. The page listener relies on the dot count, the page
 * count and currentPoint staying in step.
 */
package com.obdera.jianshe.phone.home.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.model.AppState;
import com.obdera.jianshe.phone.app.model.MenuEntry;
import com.obdera.jianshe.phone.app.ui.CareExamActivity;
import com.obdera.jianshe.phone.app.ui.widget.ConfirmDialog;
import com.obdera.jianshe.phone.course.bean.CourseModule;
import com.obdera.jianshe.phone.course.service.CourseService;
import com.obdera.jianshe.phone.course.ui.AuditionMainActivity;
import com.obdera.jianshe.phone.faq.util.ClickGuard;
import com.obdera.jianshe.phone.login.LoginActivity;
import com.obdera.jianshe.phone.shopping.ui.ChooseMajorActivity;
import com.obdera.jianshe.phone.single.ui.DayTestMainActivity;
import com.obdera.jianshe.phone.single.ui.EventsActivity;
import com.obdera.jianshe.phone.single.ui.SignInActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HomeMenuFragment extends Fragment implements AdapterView.OnItemClickListener {
    private Context context;
    private RelativeLayout layout;

    private ViewPager viewPager;

    private LinearLayout pointGroup;
    /**
     * onPageSelected shrinks this dot before enlarging the new one, so it must be reset to 0
     * whenever the dots are rebuilt.
     */
    private int currentPoint = 0;// 当前点

    /**
     * menuItems holds the first page of up to four entries and moreItems the overflow; items is
     * the list of pages, and each page list is the one its grid adapter reads.
     */
    private ArrayList<MenuEntry> menuItems = new ArrayList<>();
    private ArrayList<MenuEntry> moreItems = new ArrayList<>();
    private ArrayList<ArrayList<MenuEntry>> items = new ArrayList<>();

    /**
     * Holds one inflated grid view per page, index-aligned with items; the pager adapter adds and
     * removes these same instances rather than creating views.
     */
    private ArrayList<View> pageView = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is inflated once and kept when the view is recreated. When reused it may
        // still sit in its old container, and a view that has a parent cannot be added to another,
        // so it is detached first.
        if (layout == null) {
            layout = (RelativeLayout) inflater.inflate(R.layout.home_menu_banner_view, container, false);
            pointGroup = (LinearLayout) layout.findViewById(R.id.ll_point_group);
            viewPager = (ViewPager) layout.findViewById(R.id.viewpager);
        } else {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }

        // Set before setupViews because bindGridPages inflates the pages with this context, and
        // the click handlers build their intents with it.
        this.context = getActivity();
        setupViews();
        return layout;
    }

    private void setupViews() {
        // Dots are cleared and currentPoint is reset before the lists are refilled, so that the
        // first new dot starts lit and onPageSelected never dims an index left over from an
        // earlier build.
        pointGroup.removeAllViews();
        // 新的点从第一个开始亮
        currentPoint = 0;
        loadMenuItems();
        addPointIndicators();
        bindGridPages();
    }

    /**
     * labels and images are parallel arrays read at the same index, so they must keep the same
     * length and order. showPracticeFirst picks between two orders of the same five entries, and
     * in either order the entry at index 4 lands alone on page two.
     */
    protected void loadMenuItems() {
        // Clearing all three lists makes repeated calls from refresh rebuild the menu rather than
        // append to it.
        menuItems.clear();
        moreItems.clear();
        items.clear();
        String[] labels;
        int[] images;
        if (AppState.showPracticeFirst()) {
            labels = new String[]{"每日一练", "热门活动", "打卡签到", "选课中心", "试听课程"};
            images = new int[]{R.drawable.btn_mryl, R.drawable.btn_rmhd, R.drawable.btn_dkqd, R.drawable.btn_xkzx,
                    R.drawable.btn_stkc};
        } else {
            labels = new String[]{"试听课程", "选课中心", "每日一练", "热门活动", "打卡签到"};
            images = new int[]{R.drawable.btn_stkc, R.drawable.btn_xkzx, R.drawable.btn_mryl, R.drawable.btn_rmhd,
                    R.drawable.btn_dkqd};
        }
        // 每页最多显示 4 个，其余放到第二页
        for (int i = 0; i < labels.length; i++) {
            if (i < 4) {
                menuItems.add(new MenuEntry(labels[i], images[i]));
            } else {
                moreItems.add(new MenuEntry(labels[i], images[i]));
            }

        }
        items.add(menuItems);
        // items ends with one page when there are four or fewer labels and two otherwise; with the
        // five labels here it always has two.
        if (moreItems != null && !moreItems.isEmpty()) {
            items.add(moreItems);
        }

    }


    /**
     * Dots are added only when there is more than one page, and then exactly two, matching the two
     * pages this menu produces. The first starts enabled at 8×8 and the second disabled at 6×6;
     * int sizes in LinearLayout.LayoutParams are raw pixels.
     */
    private void addPointIndicators() {
        if (items.size() > 1) {
            for (int i = 0; i < 2; i++) {
                View point = new View(getActivity());
                point.setBackgroundResource(R.drawable.point_bg_selector);
                LinearLayout.LayoutParams layoutParams = null;
                if (i == 0) {
                    layoutParams = new LinearLayout.LayoutParams(8, 8);
                    point.setEnabled(true);
                } else {
                    layoutParams = new LinearLayout.LayoutParams(6, 6);
                    point.setEnabled(false);
                }
                layoutParams.leftMargin = 10;
                layoutParams.gravity = Gravity.CENTER;

                point.setLayoutParams(layoutParams);
                pointGroup.addView(point);
            }
        }
    }

    private void bindGridPages() {
        // Old page views are dropped so that a rebuild does not add duplicates; each call makes
        // new grid views and a new pager adapter over them.
        pageView.clear();
        for (int i = 0; i < items.size(); i++) {
            View gridView = View.inflate(context, R.layout.home_banner_gridview_layout, null);
            GridView gv = (GridView) gridView.findViewById(R.id.gridview01);
            MenuGridAdapter adapter = new MenuGridAdapter(items.get(i));// 添加适配器
            gv.setAdapter(adapter);
            // Every grid shares this fragment as its listener; onItemClick reads the tapped entry
            // from whichever grid fired.
            gv.setOnItemClickListener(this);// 使用item监听器
            pageView.add(gridView);
        }

        // 设置适配器
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(myPagerAdapter);
        // 设置页面切换监听
        viewPager.setOnPageChangeListener(new PageChangeListener());

    }

    // homeBannerPager点击事件回调方法
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps for which ClickGuard.isFastClick() returns true are dropped, with no navigation and
        // no analytics event.
        if (!ClickGuard.isFastClick()) {
            MenuEntry itemContent = (MenuEntry) parent.getItemAtPosition(position);
            String itemName = itemContent.getLabel();
            switch (itemName) {
                case "每日一练":
                    MobclickAgent.onEvent(context, "tabindexDayTest");
                    // The daily-practice screen opens only when the user given by
                    // AppState.getUid() has at least one course module. A null or empty list sends
                    // the user to CareExamActivity instead, with the entry label as EXTRA_FLAG.
                    ArrayList<CourseModule> moduleList = CourseService.getModules(AppState.getUid());
                    if (moduleList != null && moduleList.size() > 0) {
                        startActivity(new Intent(context, DayTestMainActivity.class));
                    } else {
                        Intent intent = new Intent(context, CareExamActivity.class);
                        intent.putExtra("EXTRA_FLAG", "每日一练");
                        startActivity(intent);
                    }
                    break;
                case "热门活动":
                    MobclickAgent.onEvent(context, "Main_Hotmeans");
                    startActivity(new Intent(context, EventsActivity.class));
                    break;
                case "打卡签到":
                    MobclickAgent.onEvent(context, "tabindexCheckin");
                    // Check-in needs a logged-in user. Otherwise a confirm dialog offers login,
                    // and its confirm button passes SignInActivity as CLASS_EXTRA to
                    // LoginActivity.
                    if (AppState.isLoggedIn()) {
                        startActivity(new Intent(context, SignInActivity.class));
                    } else {
                        final ConfirmDialog dialog = new ConfirmDialog(context);
                        dialog.show();
                        ConfirmDialog.DialogHolder holder = dialog.getHolder();
                        holder.titleView.setText("请先登录");
                        holder.confirmView.setText("登录");
                        dialog.setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.putExtra("CLASS_EXTRA", SignInActivity.class);
                                startActivity(intent);

                            }
                        });
                    }
                    break;
                case "选课中心":
                    MobclickAgent.onEvent(context, "tabindexChoose");
                    Intent intent = new Intent(context, ChooseMajorActivity.class);
                    startActivity(intent);
                    break;
                case "试听课程":
                    MobclickAgent.onEvent(context, "tabindexTry");
                    startActivity(new Intent(context, AuditionMainActivity.class));
                    break;

                // Any label not matched above does nothing.
                default:
                    break;
            }
        }
    }

    // 页面适配器
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageView.size();
        }

        /**
         * instantiateItem returns the page view itself as the key object, so an identity
         * comparison is enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * destroyItem removes the stored view and instantiateItem re-adds the same one, so page
         * views are kept rather than recreated as the user swipes.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageView.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageView.get(position));
            return pageView.get(position);
        }

    }

    /**
     * 网格对象数据适配器
     */
    private class MenuGridAdapter extends BaseAdapter {

        /**
         * The constructor replaces this initializer with the caller's list, which the adapter then
         * reads directly.
         */
        private ArrayList<MenuEntry> items = new ArrayList<>();

        public MenuGridAdapter(ArrayList<MenuEntry> items) {
            this.items = items;

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {

            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled item views are reused, and the icon and label are set on every call so that
            // a reused view never shows another entry's content.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.home_gridview_item_layout, null);
            }
            ImageView itemImage = (ImageView) convertView.findViewById(R.id.itemImage);
            TextView itemName = (TextView) convertView.findViewById(R.id.itemName);
            MenuEntry moduleItem = items.get(position);
            itemImage.setImageResource(moduleItem.getIconRes());
            itemName.setText(moduleItem.getLabel());
            return convertView;
        }

    }

    /**
     * 设置滑动页面监听器
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Moves the highlight: the previous dot is shrunk to 6×6 and disabled, the new one is
         * enlarged to 10×10 and enabled, and then its index is stored. Swiping from page 0 to page
         * 1 dims dot 0 and lights dot 1. The page index is used directly as the dot index, so
         * there must be one dot per page.
         */
        @Override
        public void onPageSelected(int arg0) {
            // 获取当前索引，让深白色点满
            View lastPoint = pointGroup.getChildAt(currentPoint);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(6, 6);
            layoutParams.leftMargin = 10;
            layoutParams.gravity = Gravity.CENTER;
            lastPoint.setLayoutParams(layoutParams);
            lastPoint.setEnabled(false);
            // 获取当前要设置的索引，让大白色为当前点
            View currentPoint = pointGroup.getChildAt(arg0);
            LinearLayout.LayoutParams currentLayoutParams = new LinearLayout.LayoutParams(10, 10);
            currentLayoutParams.leftMargin = 10;
            currentLayoutParams.gravity = Gravity.CENTER;
            currentPoint.setLayoutParams(currentLayoutParams);
            currentPoint.setEnabled(true);
            HomeMenuFragment.this.currentPoint = arg0;
        }

    }

    /**
     * Can run only after onCreateView has assigned pointGroup and viewPager. It clears the pager's
     * child views before setupViews installs a new adapter and new pages.
     */
    public void refresh() {
        pointGroup.removeAllViews();
        viewPager.removeAllViews();
        setupViews();
    }

}
