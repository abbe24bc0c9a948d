/*
 * Reads a Question, an optional Chapter, a "code" kind and optional params from the intent. It
 * builds the question's final content by appending an img tag for each uploaded image and a
 * cdel_voice tag for the voice file, then posts it to one of several submit URLs. A code "1" reply
 * triggers a study-record upload, copies the server's ids and create time into the Question,
 * updates and saves it in FaqDatabase, and broadcasts the faqID. Exceptions from any step reach
 * onHandleIntent, which picks the broadcast type from the exception message and resets the
 * question's status fields.
 */
package com.obdera.jianshe.phone.faq.task;

import android.app.IntentService;
import android.content.Intent;

import com.obdera.frame.crypto.Digest;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.StringUtil;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.faq.api.FaqApi;
import com.obdera.jianshe.phone.faq.api.FaqHttpClient;
import com.obdera.jianshe.phone.faq.bean.Chapter;
import com.obdera.jianshe.phone.faq.bean.Question;
import com.obdera.jianshe.phone.faq.bean.QuestionCategory;
import com.obdera.jianshe.phone.faq.db.FaqDatabase;
import com.obdera.record.RecordUploader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one submission per intent on the IntentService worker thread. It uploads images, then
 * voice, then posts the text. The outcome goes out as a "com.obdera.faq.submit" broadcast: 257
 * success, 258 failure, 259 "net" failure, 260 refused with the server's msg.
 */
public class SubmitService extends IntentService {

	public SubmitService() {
		super("SubmitService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		int type = intent.getIntExtra("type", 0);
		Question q = (Question) intent.getSerializableExtra("question");
		Chapter c = (Chapter) intent.getSerializableExtra("chapter");
		String kind = intent.getStringExtra("code");
		@SuppressWarnings("unchecked")
		HashMap<String, String> params = (HashMap<String, String>) intent
				.getSerializableExtra("params");
		try {
			FaqApi api = new FaqApi();
			String uploadUrl = api.getUploadUrl();
			String timeStr = api.getTime();
			List<String> imgs = q.getImagePaths();
			// 上传图片
			if (imgs != null && imgs.size() > 0) {
				uploadImages(q, uploadUrl, timeStr, imgs);
			}
			// 上传声音
			String amr = q.getVoicePath();
			// A stored path equal to the literal "null" counts as no voice.
			if (!StringUtil.isEmpty(amr) && !"null".equals(amr)) {
				uploadVoice(q, uploadUrl, timeStr, amr);
			}
			// 提交文字
			submitQuestion(type, q, c, kind, params, uploadUrl);
		} catch (Exception e) {
			Logger.info("SubmitService", "Error=" + e.getMessage());
			// Only an exception whose message is exactly "net" maps to 259; that message is thrown
			// for an empty or "-10101" reply. Every other exception, including JSON and upload
			// errors, maps to 258.
			if ("net".equals(e.getMessage())) {
				broadcastResult(259, "");
			} else {
				broadcastResult(258, "");
			}
			// Sets status "2" and clears category and answer data on the in-memory Question.
			// Nothing in this method saves it.
			markSubmitFailed(q);
		}
	}

	/**
	 * 提交文字
	 * 
	 * @throws JSONException
	 */
	private void submitQuestion(int type, Question q, Chapter c, String kind,
			HashMap<String, String> params, String uploadUrl) throws JSONException {
		Logger.info("SubmitService", "开始提交题目信息");
		String result = null;
		// Caller-supplied params take precedence over kind. Content is added to them, and a
		// non-null "Jy_url" selects the paper submit URL; otherwise the common submit URL is used.
		if (null != params) {
			params.put("content", q.getContent());
			if (params.get("Jy_url") != null) {
				FaqApi api = new FaqApi();
				String url = api.getPaperSubmitUrl();
				Logger.debug("SubmitService", StringUtil.joinUrl(url, params));
				result = FaqHttpClient.post(url, params);
			} else {
				FaqApi api = new FaqApi();
				String url = api.getSubmitUrl();
				Logger.debug("SubmitService", StringUtil.joinUrl(url, params));
				result = FaqHttpClient.post(url, params);
			}
		} else if ("1".equals(kind) || "".equals(kind) || null == kind) {
			FaqApi api = new FaqApi();
			params = api.buildChapterParams(UserSession.getUserId(),
					UserSession.getUserName(), q, c);
			String url = new FaqApi().getChapterSubmitUrl();
			Logger.debug("SubmitService", StringUtil.joinUrl(url, params));
			result = FaqHttpClient.post(url, params);
		} else if ("2".equals(kind)) {
			FaqApi api = new FaqApi();
			// Kind "2" calls buildParams with 20 and the chapter's course and chapter ids, so it
			// needs a non-null Chapter.
			params = api.buildParams(UserSession.getUserId(), UserSession.getUserName(), q,
					20, c.getCourseId(), c.getChapterId());
			// 加上标题
			params.put("title", q.getTitle());
			params.put("content", q.getContent());

			String url = new FaqApi().getSubmitUrl();
			Logger.debug("SubmitService", StringUtil.joinUrl(url, params));
			result = FaqHttpClient.post(url, params);
		} else if ("3".equals(kind)) {
		}
		// Kind "3", or any kind not matched above, reaches this point with result still null.
		Logger.debug("SubmitService", "提交结果=" + result);
		// A "-10101" or empty reply becomes the "net" failure, which is broadcast as 259.
		if ("-10101".equals(result) || StringUtil.isEmpty(result)) {
			throw new RuntimeException("net");
		}
		if (null == result) {
			Logger.debug("SubmitService", "提交结果=" + result);
			throw new RuntimeException();
		}
		JSONObject json = new JSONObject(result);
		String code = json.getString("code");
		// Only code "1" counts as accepted. Code "0" is a refusal sent back with its msg, and any
		// other code throws and ends as 258.
		if (null != code && "1".equals(code)) {
			String subject = q.getSubjectId();
			// An empty subjectId is sent to the record upload as "1".
			if (StringUtil.isEmpty(subject)) {
				subject = "1";
			}
			if (c != null) {
				try {
					// The record upload is best effort: its exceptions are caught in both branches
					// so they never fail the submission.
					RecordUploader.upload(UserSession.getUserId(), subject,
							c.getChapterId(), c.getChapterName(), "", q.getSourceId(), q.getSourceName());
				} catch (Exception e) {
				}
			} else {
				try {
					RecordUploader.upload(UserSession.getUserId(), subject,
							"", "", "", q.getSourceId(), q.getSourceName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// If faqID holds an object, the ids are read from that object. Otherwise createTime,
			// faqID and topicID are read from the top level of the reply.
			if (result.contains("\"faqID\":{\"")) {
				JSONObject questionid = json.getJSONObject("faqID");
				// An object with exactly two keys is read as createTime and faqID only, giving
				// parentID "" and leaving the Question's parentId unchanged. For example,
				// {"createTime":"t","faqID":"42"} gives questionID "42" and parentID "". Any other
				// size also reads topicID.
				if (questionid.length() == 2) {
					params.put("createTime", questionid.getString("createTime"));
					params.put("questionID", questionid.getString("faqID"));
					params.put("parentID", "");
				} else {
					params.put("createTime", questionid.getString("createTime"));
					params.put("questionID", questionid.getString("faqID"));
					params.put("parentID", questionid.getString("topicID"));
				}
				if (!params.get("parentID").equals("")) {
					q.setParentId(params.get("parentID"));
				}
				FaqDatabase.updateQuestion(UserSession.getUserId(), q.getLocalId(),
						"2", "1");
				// faqID goes through Integer.parseInt, so it must be a decimal int. A
				// NumberFormatException falls through to the 258 path after updateQuestion has
				// already run.
				q.setQuestionId(Integer.parseInt(params.get("questionID")));
				String userPaperNum = q.getUserPaperNum();
				// A paper number that is null, empty or the literal "null" is stored as "0".
				if (userPaperNum == null || "".equals(userPaperNum)
						|| "null".equals(userPaperNum)) {
					q.setPaperNum("0");
				} else {
					q.setPaperNum(q.getUserPaperNum());
				}
				q.setStatus("1");
				q.setCreateTime(params.get("createTime"));
				q.setUserId(UserSession.getUserId());
				FaqDatabase.saveQuestion(null, q, "2");
				broadcastResult(257,
						questionid.getString("faqID"));
			} else {
				params.put("createTime", json.getString("createTime"));
				params.put("questionID", json.getString("faqID"));
				params.put("parentID", json.getString("topicID"));
				q.setParentId(params.get("parentID"));
				FaqDatabase.updateQuestion(UserSession.getUserId(), q.getLocalId(),
						"2", "1");
				q.setCreateTime(params.get("createTime"));
				q.setQuestionId(Integer.parseInt(params.get("questionID")));
				q.setStatus("1");
				q.setReplyContent("");
				String userPaperNum = q.getUserPaperNum();
				if (userPaperNum == null || "".equals(userPaperNum)
						|| "null".equals(userPaperNum)) {
					q.setPaperNum("0");
				} else {
					q.setPaperNum(q.getUserPaperNum());
				}
				q.setUserId(UserSession.getUserId());
				FaqDatabase.saveQuestion(null, q, "2");
				broadcastResult(257, json.getString("faqID"));
			}
		} else if ("0".equals(code)) {
			// The refusal is broadcast with the server's msg, which is empty if absent, and
			// markSubmitFailed is not called.
			broadcastResult(260, json.optString("msg"));
			return;
		} else {
			throw new RuntimeException();
		}
	}

	/**
	 * 上传语音
	 * 
	 * @throws JSONException
	 */
	private void uploadVoice(Question q, String uploadUrl, String timeStr, String amr)
			throws JSONException {
		Logger.info("SubmitService", "开始提交语音");
		Map<String, String> header = new HashMap<String, String>();
		header.put("origin", "MEDIA");
		header.put("time", timeStr);
		// securecode is Digest.hash with 16 over the fixed prefix, the origin "MEDIA" and the same
		// time string sent in the time header. The header time and the hash input must therefore
		// stay identical.
		String originStr = "SECRET_KEY" + "MEDIA" + timeStr;
		String securecode = Digest.hash(originStr, 16);
		header.put("securecode", securecode);
		String voiceUrl = FaqHttpClient.uploadVoice(uploadUrl, header, amr);
		Logger.info("SubmitService", "voiceUrl=" + voiceUrl);
		// An empty or literal "null" reply fails the voice step, which stops the run before the
		// text post.
		if (StringUtil.isEmpty(voiceUrl) || "null".equals(voiceUrl)) {
			throw new RuntimeException("语音returnUrl=NULL");
		}
		// The reply must be JSON with a "result" field, whose value is wrapped in cdel_voice tags
		// after the current content. For example, content "hi" and result "v.amr" give
		// "hi<cdel_voice>v.amr</cdel_voice>".
		if (null != voiceUrl && voiceUrl.contains("\"result\"")) {
			JSONObject object = new JSONObject(voiceUrl);
			voiceUrl = object.getString("result");
			StringBuilder sb = new StringBuilder();
			sb.append(q.getContent());
			sb.append("<cdel_voice>");
			sb.append(voiceUrl);
			sb.append("</cdel_voice>");
			q.setContent(sb.toString());
		} else {
			throw new RuntimeException("语音returnUrl=NULL");
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadImages(Question q, String uploadUrl, String timeStr,
			List<String> imgs) {
		Logger.info("SubmitService", "开始提交图片");
		Map<String, String> header = new HashMap<String, String>();
		header.put("origin", "FAQ");
		header.put("time", timeStr);
		// Signed the same way as the voice upload, but with origin "FAQ".
		String originStr = "SECRET_KEY" + "FAQ" + timeStr;
		String securecode = Digest.hash(originStr, 16);
		header.put("securecode", securecode);
		StringBuilder sb = new StringBuilder();
		sb.append(q.getContent());
		// Images upload one at a time in list order, and the first failure throws and stops the
		// loop. Because setContent runs only after the loop, no partial tags ever reach the
		// Question.
		for (int i = 0; i < imgs.size(); i++) {
			String img = imgs.get(i);
			img = FaqHttpClient.uploadImage(uploadUrl, header, img);
			Logger.info("SubmitService", "img=" + img);
			if (StringUtil.isEmpty(img)) {
				throw new RuntimeException("图片returnUrl=NULL");
			} else {
				sb.append(buildImageTag(i, img));
			}
		}
		q.setContent(sb.toString());

	}

	/**
	 * 发送广播
	 */
	private void broadcastResult(int type, String msg) {
		// Receivers filter on this action and read "type" and "msg". msg holds the faqID on
		// success and the server's message on a refusal.
		Intent intent = new Intent("com.obdera.faq.submit");
		intent.putExtra("type", type);
		intent.putExtra("msg", msg);
		sendBroadcast(intent);
	}

	/**
	 * Parses an upload reply as JSON and wraps its "result" value in an img tag, so
	 * {"result":"a.jpg"} gives <img src="a.jpg"/>. A JSON error or an empty result throws a
	 * RuntimeException whose message is not "net", so onHandleIntent broadcasts 258.
	 */
	public String buildImageTag(int count, String returnUrl) {
		try {
			JSONObject object = new JSONObject(returnUrl);
			returnUrl = object.getString("result");
			if (null != returnUrl && !StringUtil.isEmpty(returnUrl)) {
				return "<img src=\"" + returnUrl
						+ "\"/>";
			} else {
				throw new RuntimeException("图片服务器返回数据异常");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("图片服务器返回数据异常");
		}
	}

	/**
	 * 提交失败
	 */
	private void markSubmitFailed(Question q) {
		q.setStatus("2");
		q.setCategory((QuestionCategory) null);
		q.setAnswerCount(0);
		q.setAnswerFlag("0");
		q.setUserId(UserSession.getUserId());
	}
}
