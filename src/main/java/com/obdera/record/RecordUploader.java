/*
 * Sends study data to the course API through Volley, building each URL from the courseapi property
 * plus the property for the endpoint key. The no-argument upload reads pending records from
 * StudyRecordDao, serializes them with toHistory, signs them, and marks records uploaded when the
 * reply's code is "1". The seven-argument upload posts one study action and ignores the reply.
 * Both fill PostRequest's params map before queueing the request under the "RecordUploader" tag.
 */
package com.obdera.record;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.Digest;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.AppUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.jianshe.phone.course.data.StudyRecordDao;
import com.obdera.jianshe.phone.course.entity.StudyRecord;
import com.obdera.jianshe.phone.course.request.PostRequest;

/**
 * 学习记录上传
 */
public class RecordUploader {
	private static String url(String key) {
		Properties p = ConfigManager.getInstance().getProperties();
		// A missing property is concatenated as the text "null", so both courseapi and the
		// endpoint key must exist in the config.
		return p.getProperty("courseapi") + p.getProperty(key);
	}

	/**
	 * 上传全部待上传的听课记录，签名同听课记录页；code为"1"时标为已上传
	 */
	public static void upload() {
		List<StudyRecord> list = StudyRecordDao.getUploadRecords(null, null);
		// When nothing is pending, no request is sent at all.
		if (list.isEmpty()) {
			return;
		}
		PostRequest request = new PostRequest(url("COURSE_HISTORY_SAVENEXTBEGINETIME_INTERFACE"), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// Any other code leaves the records pending for the next call; a reply without
					// code makes getString throw, and that is only logged.
					if ("1".equals(new JSONObject(response).getString("code"))) {
						StudyRecordDao.markUploaded();
					}
				} catch (JSONException e) {
					Logger.error("RecordUploader", e.toString());
				}
			}
		}, null);
		String history = StudyRecordDao.toHistory(list);
		String version = AppUtil.getVersionName(BaseApplication.getInstance());
		String time = DateUtil.format(new Date());
		Map<String, String> params = request.params;
		// The signature hashes history, the fixed platform value "1", version and time in that
		// order, then the app's pkey and the PERSONAL_KEY3 property. Version and time are computed
		// once, so the signed values equal the ones sent alongside.
		params.put("pkey", Digest.hash(history + "1" + version + time + AppSettings.getInstance().getPkey()
				+ ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3")));
		params.put("ltime", AppSettings.getInstance().getLtime());
		params.put("time", time);
		params.put("history", history);
		params.put("platformSource", "1");
		params.put("version", version);
		BaseApplication.getInstance().addToRequestQueue(request, "RecordUploader");
	}

	/**
	 * 上传一条学习行为（如提交答疑问题时所在的科目、章节和来源）
	 */
	public static void upload(String userId, String subjectId, String chapterId, String chapterName,
			String videoId, String sourceId, String sourceName) {
		PostRequest request = new PostRequest(url("COURSE_STUDY_ACTION_INTERFACE"), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
			}
		}, null);
		Map<String, String> params = request.params;
		params.put("uid", userId);
		params.put("subjectId", subjectId);
		params.put("chapterId", chapterId);
		params.put("chapterName", chapterName);
		params.put("videoId", videoId);
		params.put("sourceId", sourceId);
		params.put("sourceName", sourceName);
		// The timestamp records when upload is called, not when the action took place.
		params.put("time", DateUtil.format(new Date()));
		BaseApplication.getInstance().addToRequestQueue(request, "RecordUploader");
	}
}
