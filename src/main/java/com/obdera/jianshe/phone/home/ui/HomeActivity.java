/*
 * Hosts the home screen. It adds the banner and the menu, info, column and bottom fragments, and
 * wires the swipe refresh to them. The bottom tabs switch between the home scroll area and a
 * PersonalFragment added on demand in mine_container, while the classroom tab opens
 * CourseActivity. It also passes activity results to the info and column fragments and acts as
 * their HomeDataListener, giving the swipe layout as the column host.
 */
package com.obdera.jianshe.phone.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.course.ui.CourseActivity;
import com.obdera.jianshe.phone.home.common.HomeDataListener;
import com.obdera.jianshe.phone.home.ui.fragment.BottomFragment;
import com.obdera.jianshe.phone.home.ui.fragment.ColumnFragment;
import com.obdera.jianshe.phone.home.ui.fragment.HomeMenuFragment;
import com.obdera.jianshe.phone.home.ui.fragment.InforFragment;
import com.obdera.jianshe.phone.home.widget.BannerView;
import com.obdera.jianshe.phone.home.widget.VpSwipeRefreshLayout;
import com.obdera.jianshe.phone.personal.center.PersonalFragment;

/**
 * 首页：广告、菜单、倒计时与头条、栏目、底部入口，下拉刷新；底部标签 首页/课堂/我的
 */
public class HomeActivity extends FragmentActivity implements HomeDataListener, View.OnClickListener {
	private VpSwipeRefreshLayout swipeLayout;
	private HomeMenuFragment menuFragment;
	private InforFragment inforFragment;
	private ColumnFragment columnFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		swipeLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipe_layout);
		((LinearLayout) findViewById(R.id.banner_container)).addView(new BannerView(this).getView());
		menuFragment = new HomeMenuFragment();
		inforFragment = new InforFragment();
		columnFragment = new ColumnFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.menu_container, menuFragment)
				.add(R.id.infor_container, inforFragment).add(R.id.column_container, columnFragment)
				.add(R.id.bottom_container, new BottomFragment()).commit();
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				menuFragment.refresh();
				inforFragment.refresh();
				columnFragment.refreshIfConnected();
				// The spinner stops at once rather than after the loads finish, so a pull shows
				// the indicator only briefly.
				swipeLayout.setRefreshing(false);
			}
		});
		findViewById(R.id.tab_home).setOnClickListener(this);
		findViewById(R.id.tab_classroom).setOnClickListener(this);
		findViewById(R.id.tab_mine).setOnClickListener(this);
		findViewById(R.id.tab_home).setSelected(true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tab_classroom) {
			startActivity(new Intent(this, CourseActivity.class));
			// Returns before touching tab state, so the current tab stays selected when the user
			// comes back.
			return;
		}
		boolean mine = v.getId() == R.id.tab_mine;
		// The fragment manager lookup ensures PersonalFragment is added only on the first switch
		// to the mine tab.
		if (mine && getSupportFragmentManager().findFragmentById(R.id.mine_container) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.mine_container, new PersonalFragment()).commit();
		}
		// The home tab also reaches this point, with mine false, and so restores the swipe layout.
		swipeLayout.setVisibility(mine ? View.GONE : View.VISIBLE);
		findViewById(R.id.mine_container).setVisibility(mine ? View.VISIBLE : View.GONE);
		findViewById(R.id.tab_home).setSelected(!mine);
		findViewById(R.id.tab_mine).setSelected(mine);
	}

	/**
	 * 倒计时与栏目由本Activity发起startActivityForResult，结果转交给它们
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both fragments get every result, whatever the requestCode.
		inforFragment.onActivityResult(requestCode, resultCode, data);
		columnFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onColumnsLoaded(boolean ok) {
		// The ok flag is not used, so the spinner stops on success and failure alike.
		swipeLayout.setRefreshing(false);
	}

	@Override
	public View getColumnHost() {
		return swipeLayout;
	}
}
