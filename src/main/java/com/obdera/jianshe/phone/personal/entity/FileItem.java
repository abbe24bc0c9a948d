/*
 * Immutable file-list entry holding a name, a directory flag and a type value, all fixed at
 * construction.
 */
package com.obdera.jianshe.phone.personal.entity;

/**
 * 文件列表项；非目录按type显示图标
 */
public class FileItem {
	private final String name;
	private final boolean directory;
	private final int type;

	public FileItem(String name, boolean directory, int type) {
		this.name = name;
		this.directory = directory;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public boolean isDirectory() {
		return directory;
	}

	public int getType() {
		return type;
	}
}
