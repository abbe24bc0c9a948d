/*
 * Pages through a question list from the exam API, copies each page into the local database, and
 * reports the outcome to a Handler. load picks a page size and a fetch method from queryMode. The
 * fetch methods build a URL from the current startIndex and pageOffset, and sendRequest queues it
 * with Volley. parseResponse saves the page in one transaction. When the page came back full, it
 * advances the indices and calls load again, so pages are requested one at a time until a short or
 * empty page ends the run with a message of what 13.
 */
package com.obdera.jianshe.phone.exam.newexam.data.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.db.DatabaseManager;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.StringUtil;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.exam.db.QuestionDao;
import com.obdera.jianshe.phone.exam.entity.Question;
import com.obdera.jianshe.phone.exam.entity.QuestionOption;
import com.obdera.jianshe.phone.exam.newexam.data.source.local.QuestionListStore;
import com.obdera.jianshe.phone.exam.newexam.util.ApiUrls;
import com.obdera.jianshe.phone.exam.request.ExamRequestBuilder;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 根据请求来源获取错题题目或收藏题目的加载器
 */
public class QuestionListLoader {
    /**
     * The constructor resets it to 0, and initPageSize only sets it while it is 0. The page size
     * chosen by the first load therefore holds for all later pages of this loader.
     */
    public int pageSize=0;
    /**
     * queryType, siteCourseId and pointId hold the arguments of the latest load. parseResponse
     * reuses them to request the next page, to fill in a missing siteCourseID and to pass pointId
     * to QuestionListStore.
     */
    private String queryType;
    private String pointId;
    private String siteCourseId;
    /**
     * startIndex and pageOffset are the two paging values sent with each request; after a full
     * page of 200, startIndex goes from 0 to 201 and pageOffset from 200 to 400. pageOffset equals
     * pageSize only on the first page, which is how parseResponse tells an empty first page from
     * an empty later one.
     */
    private int startIndex =0;
    private int pageOffset=pageSize;
    /**
     * Set to UserSession.getUid() only in the by_subjectid_reques_all branches. Otherwise it keeps
     * its earlier value, null on a fresh loader, and is passed as the last argument to
     * QuestionListStore.saveQuestion.
     */
    private String userId =null;
    private Context context;
    private ExamRequestBuilder queryBuilder;
    private Handler handler;
    /**
     * Only 5, 6, 7 and 8 lead to a request; with any other value load does nothing and the handler
     * gets no message.
     */
    private int queryMode;

    /**
     * Clears the page size and the indices, so the next load starts again from index 0.
     */
    public QuestionListLoader(Context context, Handler handler, int queryMode){
        this.context=context;
        this.queryBuilder=new ExamRequestBuilder(context);
        this.handler=handler;
        this.queryMode=queryMode;
        pageSize=0;
        startIndex =0;
        pageOffset=0;
    }

    /**
     * 加载题目
     * @param queryType 查询类型，是否为按科目请求
     * @param siteCourseId  网校id
     * @param pointId   知识点id
     */
    public void load(String queryType,String siteCourseId,String pointId){
        this.queryType=queryType;
        this.siteCourseId=siteCourseId;
        this.pointId=pointId;
        // Modes 5 and 7 use pages of 200 and the course or subject fetch; 6 and 8 use pages of 50
        // and the point fetch. initPageSize acts only while pageSize is 0, so it sets the size on
        // the first load and does nothing on the follow-up loads made from parseResponse.
        switch(queryMode){
            case 5:
                initPageSize(200);
                fetchErrorQuestions(queryType, siteCourseId);
                break;
            case 6:
                initPageSize(50);
                fetchPointErrorQuestions(pointId, siteCourseId);
                break;
            case 7:
                initPageSize(200);
                fetchStoreQuestions(queryType, siteCourseId);
                break;
            case 8:
                initPageSize(50);
                fetchPointStoreQuestions(pointId, siteCourseId);
                break;
        }
    }
    /**
     * Sets the size and the first page's indices once. A later load on the same loader after a
     * finished run does not reset the indices, so it requests the same range as the last request
     * of that run.
     */
    private void initPageSize(int pageSize) {
        if (this.pageSize == 0) {
            this.pageSize = pageSize;
            startIndex = 0;
            pageOffset = this.pageSize;
        }
    }
    private void fetchErrorQuestions(String queryType, String siteCourseId) {
        String url;
        Map<String, String> reqMap = null;
        // With by_subjectid_reques_all, the subject endpoint is called with the current uid and
        // type argument "2" and the reply is read from questionsList. Otherwise the site-course
        // endpoint is called and the reply is read from errorQuesList.
        if ("by_subjectid_reques_all".equals(queryType)) {
            userId = UserSession.getUid();
            url = ApiUrls.getUrl("examapi", "EXAM_GET_QUESTION_BY_EDUSUBJECTID");
            reqMap = queryBuilder.getSubjectQuestionParams(userId, "2", startIndex + "", pageOffset + "");
            sendRequest(url, reqMap, true);
        } else {
            url = ApiUrls.getUrl("examapi", "EXAM_QZ_GET_MYERRORQUES_BY_SITECOURSE");
            reqMap = queryBuilder.getErrorQuestionParams(siteCourseId, String.valueOf(startIndex), String.valueOf(pageOffset));
            sendRequest(url, reqMap, false);
        }
        Logger.log("getAllErrorQues", "url = " + StringUtil.buildUrl(url,reqMap));
    }
    /**
     * 获取知识点下的错题
     *
     * @param pointId  知识点id
     * @param siteCourseId 来源id
     */
    private void fetchPointErrorQuestions(String pointId, String siteCourseId) {
        String url = ApiUrls.getUrl("examapi", "EXAM_QZ_GET_MYERRORQUES_BY_POINT");
        Map<String, String> reqMap = queryBuilder.getPointErrorQuestionParams(siteCourseId, pointId, startIndex + "", pageOffset + "");
        sendRequest(url, reqMap,false);
        Logger.log("getPointErrorQues", "url = " + StringUtil.buildUrl(url, reqMap));
    }
    /**
     * 获取收藏题目
     */
    private void fetchStoreQuestions(String queryType, String siteCourseId) {
        String url;
        Map<String, String> reqMap;
        if ("by_subjectid_reques_all".equals(queryType)) {
            userId = UserSession.getUid();
            url = ApiUrls.getUrl("examapi", "EXAM_GET_QUESTION_BY_EDUSUBJECTID");
            // Same subject endpoint as fetchErrorQuestions, differing only in the type argument
            // "1"; both branches here read the reply from questionsList.
            reqMap = queryBuilder.getSubjectQuestionParams(userId, "1", startIndex + "", pageOffset + "");
            sendRequest(url, reqMap, true);
        } else {
            url = ApiUrls.getUrl("examapi", "EXAM_QZ_GET_QUESTION_BY_SITECOURSEID");
            reqMap = queryBuilder.getStoreQuestionParams(siteCourseId, String.valueOf(startIndex), String.valueOf(pageOffset));
            sendRequest(url, reqMap, true);
        }
        Logger.log("getAllStoreQues", "url = " + StringUtil.buildUrl(url, reqMap));
    }
    /**
     * 获取知识点下的收藏题目
     */
    private void fetchPointStoreQuestions(String pointId, String siteCourseId) {
        String url = ApiUrls.getUrl("examapi", "EXAM_QZ_GET_QUESTION_BY_POINTID");
        Map<String, String> reqMap = queryBuilder.getPointStoreQuestionParams(siteCourseId, pointId, startIndex + "", pageOffset + "");
        sendRequest(url, reqMap, true);
        Logger.log("getPointStoreQues", "url = " + StringUtil.buildUrl(url, reqMap));
    }
    /**
     * 请求题目数据
     * @param isQuestionsList 返回值中的题目列表字段，
     *                        为true时用questionsList字段，
     *                        否则用errorQuesList字段。
     */
    private void sendRequest(final String url,final Map<String, String> params, final boolean isQuestionsList){
        // The params go into the query string of a GET request. A transport failure reports what
        // 13, arg1 101 with no text, while any reply goes to parseResponse.
        StringRequest stringRequest = new StringRequest(StringUtil.buildUrl(url, params), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response,isQuestionsList);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                sendMessage(null, 13, 101);
            }
        });
        BaseApplication.getInstance().addToRequestQueue(stringRequest);
    }
    /**
     * 解析返回的json数据
     */
    private void parseResponse(String response, boolean isQuestionsList){
        try{
            JSONObject json = new JSONObject(response);
            String code = json.optString("code");
            String msg = json.optString("msg");
            Logger.log("ErrorStoreQuesFinder", "code : " + code + ", msg : " + msg+", response : "+response);
            // For a code other than "1", or an empty array, the result depends on the page. On the
            // first page (pageOffset equal to pageSize) the handler gets arg1 101 with a
            // no-questions text. On a later page it gets arg1 100, since earlier pages are already
            // stored.
            if ("1".equals(code)) {
                JSONArray questions = null;
                // The list field and the type field go together: questionsList with quesType,
                // errorQuesList with quesTypeID.
                if (isQuestionsList) {
                    questions = json.optJSONArray("questionsList");
                } else {
                    questions = json.optJSONArray("errorQuesList");
                }
                if (questions != null && questions.length() > 0) {
                    // setTransactionSuccessful is reached only after every question and option of
                    // the page is saved. endTransaction runs in finally either way, and an
                    // exception from the loop also skips the paging step below.
                    DatabaseManager.getInstance().beginTransaction();
                    try {
                        for (int i = 0; i < questions.length(); i++) {
                            JSONObject questionJson = questions.optJSONObject(i);
                            Question question = new Question();
                            question.setParentContent(questionJson.optString("parentContent"));
                            question.setContent(questionJson.optString("content"));

                            // optString gives an empty string for a missing field, which
                            // Integer.valueOf rejects; the type is then left unset and the
                            // question is still saved.
                            try {
                                if (isQuestionsList) {
                                    question.setQuesType(Integer.valueOf(questionJson.optString("quesType")));              //题型
                                } else {
                                    question.setQuesType(Integer.valueOf(questionJson.optString("quesTypeID")));              //题型
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            question.setRightAnswer(questionJson.optString("rightAnswer"));
                            question.setQuesViewType(questionJson.optString("quesViewType"));
                            question.setQuestionId(questionJson.optString("questionID"));
                            question.setAnalysis(questionJson.optString("analysis"));
                            question.setParentId(questionJson.optString("parentID"));
                            // Like the type, a non-numeric score or splitScore is left unset, and the
                            // question is still saved.
                            try {
                                // A bad score also skips splitScore, because both share one try.
                                question.setScore(Float.valueOf(questionJson.optString("score")));
                                question.setSplitScore(Float.valueOf(questionJson.optString("splitScore")));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            question.setSiteCourseId(questionJson.optString("siteCourseID"));
                            // A question without its own siteCourseID takes the siteCourseId of
                            // the latest load.
                            if (StringUtil.isEmpty(question.getSiteCourseId())) {
                                question.setSiteCourseId(siteCourseId);
                            }
                            // Options are saved through QuestionDao before their question, each
                            // keyed by the questionID inside the option object.
                            JSONArray options = questionJson.optJSONArray("optionList");
                            if (options != null && options.length() > 0) {
                                for (int j = 0; j < options.length(); j++) {
                                    QuestionOption option = new QuestionOption();
                                    JSONObject optionJson = options.optJSONObject(j);
                                    option.setSequence(optionJson.optInt("sequence"));
                                    option.setQuestionId(optionJson.optInt("questionID"));
                                    option.setQuesValue(optionJson.optString("quesValue"));
                                    option.setQuesOption(optionJson.optString("quesOption"));
                                    QuestionDao.saveOption(option);
                                }
                            }
                            QuestionDao.saveQuestion(question);
                            // Besides the question table, each question is recorded in the list
                            // store under the logged-in user, the point id, the query mode and
                            // userId.
                            QuestionListStore.saveQuestion(
                                    UserSession.getUserId(),
                                    question,
                                    pointId,
                                    queryMode,
                                    userId);
                        }
                        DatabaseManager.getInstance().setTransactionSuccessful();
                    } finally {
                        DatabaseManager.getInstance().endTransaction();
                    }
                    // A full page means more may follow. With pages of 50, the first page moves
                    // startIndex to 51 and pageOffset to 100, and load sends the next request with
                    // those values. A shorter page ends the run with arg1 100.
                    if (questions.length() == pageSize) {
                        startIndex = pageOffset + 1;
                        pageOffset += pageSize;
                        QuestionListLoader.this.load(queryType,siteCourseId,pointId);
                    } else {
                        sendMessage(null, 13, 100);
                    }
                } else {
                    if (pageOffset == pageSize) {
                        sendMessage("没有相关题目", 13, 101);
                    } else if (pageOffset > pageSize) {
                        sendMessage(null, 13, 100);
                    }
                }
            } else {
                if (pageOffset == pageSize){
                    sendMessage("没有相关题目", 13, 101);
                } else if (pageOffset > pageSize) {
                    sendMessage(msg, 13, 100);
                }
            }
        } catch (JSONException e) {
            // An unparseable reply is reported with arg1 101 and a network-failure text, whichever
            // page was loading.
            e.printStackTrace();
            sendMessage("网络异常，数据请求失败，请稍后重试.", 13,
                    101);
        }
    }
    /**
     * Message.obtain reuses a pooled message; obj carries the optional text shown by the handler.
     */
    private void sendMessage(Object objMsg,int what,int arg1){
        Message msg=Message.obtain();
        msg.obj=objMsg;
        msg.what=what;
        msg.arg1=arg1;
        handler.sendMessage(msg);
    }
}
