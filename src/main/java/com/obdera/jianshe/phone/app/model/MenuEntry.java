package com.obdera.jianshe.phone.app.model;

/**
 * 首页菜单项：a()图标，b()名称
 */
public class MenuEntry {
	private final String label;
	private final int iconRes;

	public MenuEntry(String label, int iconRes) {
		this.label = label;
		this.iconRes = iconRes;
	}

	public int a() {
		return iconRes;
	}

	public String b() {
		return label;
	}
}
