/*
 * Named group of video lines, filled by Gson from the lines array of the enter reply.
 */
package com.elrotra.vo;

import java.util.ArrayList;

/** 一组线路（如电信、联通） */
public class LineGroup {
	private String name;
	private ArrayList<NetLine> lines;

	public String getName() {
		return name;
	}

	public ArrayList<NetLine> getLines() {
		return lines;
	}
}
