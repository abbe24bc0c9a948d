/*
 * Process-wide holder for the line groups from the enter reply. The list is kept by reference, not
 * copied, and is empty until setLineGroups is called.
 */
package com.elrotra.common;

import com.elrotra.vo.LineGroup;

import java.util.ArrayList;
import java.util.List;

/** 保存课堂服务器给出的线路列表 */
public class ServerListManager {
	private static final ServerListManager instance = new ServerListManager();
	private List<LineGroup> lineGroups = new ArrayList<LineGroup>();

	public static ServerListManager getInstance() {
		return instance;
	}

	public List<LineGroup> getLineGroups() {
		return lineGroups;
	}

	public void setLineGroups(List<LineGroup> lineGroups) {
		this.lineGroups = lineGroups;
	}
}
