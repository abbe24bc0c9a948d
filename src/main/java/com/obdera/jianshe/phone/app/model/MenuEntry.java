/*
 * Immutable home-menu item pairing a label with an icon resource id, both fixed at construction.
 */
package com.obdera.jianshe.phone.app.model;

/**
 * 首页菜单项：图标和名称
 */
public class MenuEntry {
	private final String label;
	private final int iconRes;

	public MenuEntry(String label, int iconRes) {
		this.label = label;
		this.iconRes = iconRes;
	}

	public int getIconRes() {
		return iconRes;
	}

	public String getLabel() {
		return label;
	}
}
