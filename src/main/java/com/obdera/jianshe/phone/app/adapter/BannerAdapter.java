/*
 * Fetches the banner list, fills banners from the bannerList array and redraws the pager. A code
 * other than "1", a parse error or a network error goes to onLoadFailure, which is empty here. The
 * real pages are wrapped with one copy at each end, so a looping pager can show a copy at either
 * edge. Each page is an ImageView loaded through ImageLoader, and tapping it opens BannerActivity
 * with that banner's linkUrl.
 */
package com.obdera.jianshe.phone.app.adapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.ui.BannerActivity;
import com.obdera.jianshe.phone.course.bean.BannerInfo;
import com.obdera.jianshe.phone.home.common.HomeUrlBuilder;

/**
 * 首页广告页：首尾各多一页，第0页是最后一张的副本，最后一页是第一张的副本
 */
public class BannerAdapter extends PagerAdapter {
	private final Context context;
	private final List<BannerInfo> banners = new ArrayList<BannerInfo>();
	/**
	 * Shows the default banner image while loading and on failure, and keeps decoded images in
	 * memory.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.banner_default).showImageOnFail(R.drawable.banner_default)
			.cacheInMemory(true).build();

	public BannerAdapter(Context context) {
		this.context = context;
	}

	public void load() {
		StringRequest request = new StringRequest(HomeUrlBuilder.getUrl("HOME_BANNER_INTERFACE"),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							// getString throws when code is missing, so such a reply takes the
							// catch path to onLoadFailure.
							if (!"1".equals(obj.getString("code"))) {
								onLoadFailure(new Exception(obj.optString("msg")));
								return;
							}
							JSONArray list = obj.getJSONArray("bannerList");
							// Cleared only once the code is "1", so a reply with any other code
							// leaves the previous banners showing.
							banners.clear();
							for (int i = 0; i < list.length(); i++) {
								BannerInfo info = new BannerInfo();
								// optString gives an empty string for a missing field, so a banner
								// with missing fields is still added.
								info.title = list.getJSONObject(i).optString("title");
								info.imageUrl = list.getJSONObject(i).optString("imageUrl");
								info.linkUrl = list.getJSONObject(i).optString("linkUrl");
								banners.add(info);
							}
							onLoadSuccess();
						} catch (Exception e) {
							onLoadFailure(e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onLoadFailure(error);
					}
				});
		BaseApplication.getInstance().addToRequestQueue(request, "BannerAdapter");
	}

	/**
	 * Overridable hook; the base version redraws the pager with the new list.
	 */
	public void onLoadSuccess() {
		notifyDataSetChanged();
	}

	/**
	 * Overridable hook; it is empty here, so load failures have no visible effect unless a
	 * subclass overrides it.
	 */
	public void onLoadFailure(Throwable e) {
	}

	/**
	 * Returns the live list, holding only the real banners without the wrapped copies.
	 */
	public List<?> getData() {
		return banners;
	}

	@Override
	public int getCount() {
		// Adds two extra pages when there is at least one banner. For example, 3 banners give 5
		// pages and an empty list gives 0.
		return banners.isEmpty() ? 0 : banners.size() + 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself, so each view is its own key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int n = banners.size();
		// Maps a pager position to a banner index. With n = 3, position 0 maps to index 2,
		// positions 1 to 3 map to indexes 0 to 2, and position 4 maps to index 0.
		final BannerInfo info = banners.get(position == 0 ? n - 1 : position == n + 1 ? 0 : position - 1);
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setContentDescription(info.title);
		ImageLoader.getInstance().displayImage(info.imageUrl, image, options);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BannerActivity.class);
				intent.putExtra("url", info.linkUrl);
				context.startActivity(intent);
			}
		});
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
