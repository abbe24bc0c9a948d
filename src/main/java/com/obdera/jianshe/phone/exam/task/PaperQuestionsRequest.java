/*
 * Downloads a paper's questions and writes them, with their options, to the local database inside
 * one transaction while Volley parses the response. A server code other than "1" writes nothing
 * and yields false. The constructor used decides delivery: the listener form always calls the
 * listener, while the pageType form posts message 11 or delivers an error.
 */
package com.obdera.jianshe.phone.exam.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.jianshe.phone.exam.db.ExamService;
import com.obdera.jianshe.phone.exam.db.QuestionDao;
import com.obdera.jianshe.phone.exam.entity.Question;
import com.obdera.jianshe.phone.exam.entity.QuestionOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试卷的全部试题：按部分和顺序存入本地库。
 * 带listener时交出是否成功；带pageType时成功后给handler发消息11（obj为pageType），失败交给errorListener
 */
public class PaperQuestionsRequest extends CollectRequest {
	private Handler handler;
	private String pageType;

	public PaperQuestionsRequest(Handler handler, Context context, String url, final Response.Listener<Boolean> listener) {
		// Network errors also reach the listener, as false, so the caller gets one Boolean either
		// way.
		super(Method.GET, context, url, listener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onResponse(false);
			}
		});
	}

	public PaperQuestionsRequest(String pageType, Handler handler, Context context, String url,
			Response.ErrorListener errorListener) {
		super(Method.GET, context, url, null, errorListener);
		this.pageType = pageType;
		this.handler = handler;
	}

	@Override
	protected boolean parse(JSONObject json) throws JSONException {
		if (!super.parse(json)) {
			return false;
		}
		// The paper view id comes from the paperViewID query parameter of the request URL, not
		// from the body. It is null if the URL lacks that parameter.
		String paperViewId = Uri.parse(getUrl()).getQueryParameter("paperViewID");
		JSONArray parts = json.getJSONArray("paperParts");
		int index = 0;
		SQLiteDatabase db = ExamService.db();
		// All rows are written together. If an exception skips setTransactionSuccessful,
		// endTransaction rolls everything back, and CollectRequest turns the exception into a
		// ParseError.
		db.beginTransaction();
		try {
			for (int i = 0; i < parts.length(); i++) {
				JSONObject part = parts.getJSONObject(i);
				JSONArray questions = part.getJSONArray("questions");
				for (int j = 0; j < questions.length(); j++) {
					JSONObject o = questions.getJSONObject(j);
					Question q = new Question();
					q.setQuestionId(o.getString("questionID"));
					q.setPaperViewId(paperViewId);
					q.setPartId(part.getString("paperPartID"));
					q.setPartName(part.getString("partName"));
					// Numbering runs across parts. For example, three questions in the first part
					// get 1 to 3, and the second part starts at 4.
					q.setIndex(++index);
					q.setParentId(o.optString("parentID", "0"));
					q.setParentContent(o.optString("parentContent"));
					q.setContent(o.getString("content"));
					q.setQuesType(o.optInt("quesType"));
					q.setRightAnswer(o.optString("rightAnswer"));
					q.setAnalysis(o.optString("analysis"));
					q.setScore((float) o.optDouble("score", 0));
					q.setSiteCourseId(o.optString("siteCourseID"));
					QuestionDao.saveQuestion(q);
					JSONArray options = o.optJSONArray("optionList");
					// A question with no optionList saves no options.
					for (int k = 0; options != null && k < options.length(); k++) {
						JSONObject op = options.getJSONObject(k);
						QuestionOption option = new QuestionOption();
						option.setQuestionId(op.getInt("questionID"));
						option.setSequence(op.getInt("sequence"));
						option.setQuesOption(op.getString("quesOption"));
						option.setQuesValue(op.getString("quesValue"));
						QuestionDao.saveOption(option);
					}
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return true;
	}

	@Override
	protected void deliverResponse(Boolean response) {
		// handler stays null with the listener constructor, so that path delivers through
		// CollectRequest.
		if (handler == null) {
			super.deliverResponse(response);
		} else if (response) {
			handler.obtainMessage(11, pageType).sendToTarget();
		} else {
			// With a handler, a false result becomes an error for the errorListener instead of a
			// message.
			deliverError(new VolleyError("no questions"));
		}
	}
}
