package com.obdera.record;

/**
 * 学习记录上传（占位，由课堂模块完成）
 */
public class RecordUploader {
	public static void upload() {
	}

	public static void upload(String userId, String subjectId, String chapterId, String chapterName,
			String videoId, String sourceId, String sourceName) {
	}
}
