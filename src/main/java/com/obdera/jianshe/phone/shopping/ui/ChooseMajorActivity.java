/*
 * Hosts the choice of a major. The first creation adds a MajorListFragment, and the activity
 * registers itself as listener whenever such a fragment attaches. Choosing a major replaces that
 * fragment with a MajorAreaFragment that the back key can undo. The pay button gets the shared
 * PayClickListener.
 */
package com.obdera.jianshe.phone.shopping.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obdera.jianshe.phone.R;

/**
 * 选课中心：专业列表，选中专业后进入该专业的分类列表
 */
public class ChooseMajorActivity extends BaseTitleActivity implements MajorListFragment.MajorSelectListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.shop_choose_major);
		setBody(R.layout.activity_choose);
		findViewById(R.id.btn_pay).setOnClickListener(new PayClickListener(this));
		// Skipped on re-creation because the fragment manager restores the fragment itself, and
		// onAttachFragment then wires the listener to the restored instance.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new MajorListFragment()).commit();
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof MajorListFragment) {
			((MajorListFragment) fragment).setMajorSelectListener(this);
		}
	}

	@Override
	public void onMajorSelected(int majorId, String majorName) {
		if (majorId == -1) {
			return;
		}
		Bundle args = new Bundle();
		args.putString("MajorName", majorName);
		MajorAreaFragment fragment = new MajorAreaFragment();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
				.addToBackStack(null).commit();
	}
}
