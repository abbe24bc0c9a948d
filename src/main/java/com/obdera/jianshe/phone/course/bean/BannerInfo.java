/*
 * Holds one home page banner: its title, image address and link target.
 */
package com.obdera.jianshe.phone.course.bean;

/**
 * 首页广告
 */
public class BannerInfo {
	public String title;
	public String imageUrl;
	public String linkUrl;
}
