/*
 * Sends question-related requests through the shared Volley queue and keeps the local database in
 * step with the replies. It covers loading a paper's questions, loading and storing a paper's
 * answer results, adding and cancelling a favourite, and updating an error-question entry. A
 * single instance holds the context, a fixed platform source and the app's version name; the
 * signed paper-question request uses the last two. Results reach callers through a Handler or as
 * toasts. The methods shown here change local records only after a reply with code "1" or a true
 * result.
 */
package com.obdera.jianshe.phone.exam.newexam.data.remote;

import android.content.Context;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.Digest;
import com.obdera.frame.db.DatabaseManager;
import com.obdera.frame.util.AppUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.jianshe.phone.app.ui.ModelApplication;
import com.obdera.jianshe.phone.exam.db.ExamService;
import com.obdera.jianshe.phone.exam.db.QuestionTextHelper;
import com.obdera.jianshe.phone.exam.entity.ExamPaper;
import com.obdera.jianshe.phone.exam.entity.QuestionResult;
import com.obdera.jianshe.phone.exam.entity.QuestionType;
import com.obdera.jianshe.phone.exam.newexam.data.source.local.QuestionListStore;
import com.obdera.jianshe.phone.exam.newexam.util.ApiUrls;
import com.obdera.jianshe.phone.exam.request.ExamRequestBuilder;
import com.obdera.jianshe.phone.exam.task.CollectRequest;
import com.obdera.jianshe.phone.exam.task.PaperQuestionsRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 专门用于管理题目的类，如添加错题，请求做题结果，收藏题目，取消收藏等
 */
public class QuestionRepository {
    private Context context;
    private static QuestionRepository instance;
    private String platformSource;
    private String appVersion;

    private QuestionRepository(Context context){
        this.context=context;
        // Sent as platformSource and also part of the pkey digest, together with appVersion.
        platformSource="1";
        appVersion= AppUtil.getPackageInfo(context).versionName;
    }

    /**
     * Created on the first call; the context given then is kept for the life of the instance and
     * later arguments are ignored.
     */
    public static QuestionRepository getInstance(Context context){
        if(instance==null){
            instance=new QuestionRepository(context);
        }
        return instance;
    }

    /**
     * 请求试卷中的题目详情
     */
    public void requestQuestions(final Handler handler, ExamPaper examPaper, String pageType){
        Map<String, String> params = new HashMap<String,String>();
        String userId=UserSession.getUserId();
        // The same time string is hashed into pkey and sent as time, so the sent values are the
        // ones the digest covers.
        String time= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String lastTime = AppSettings.getInstance().getLoginTime();
        String personalKey = AppSettings.getInstance().getPersonalKey();
        // The digest input is the concatenation of userId, paperViewId, platform source, version,
        // time, the PERSONAL_KEY3 config property and the stored personal key, in that order.
        // Changing any part or the order changes pkey.
        String pkey = Digest.hash(userId + examPaper.getPaperViewId() + platformSource + appVersion + time
                + ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3") + personalKey);
        params.put("pkey", pkey);
        params.put("time", time);
        params.put("ltime", lastTime);
        params.put("userID", userId);
        params.put("paperViewID", examPaper.getPaperViewId());
        params.put("platformSource", platformSource);
        params.put("version", appVersion);
        // A fresh random long is added on each call, so repeated requests for the same paper get
        // different URLs in practice.
        params.put("random", String.valueOf(new Random().nextLong()));
        String questionUrl = StringUtil.buildUrl(ApiUrls.getQuestionsUrl(), params);
        // PaperQuestionsRequest handles the reply with pageType and handler. On failure this code
        // only shows a toast and sends what 12.
        BaseApplication.getInstance().addToRequestQueue(new PaperQuestionsRequest(pageType,handler,context,questionUrl,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.show(context, "获取题目失败");
                handler.sendEmptyMessage(12);
            }
        }));

    }
    /**
     * 请求试卷中全部题的相应结果
     */
    public void loadAnswerResults(final Handler handler,final ExamPaper examPaper,final QuestionType questionType,final int answerType){
        // Without a connection nothing is queued and the handler gets no message, only a toast.
        if (NetworkUtil.isConnected(context)) {
            String url = new ExamRequestBuilder(context).getAnswerResultUrl(examPaper.getPaperId() + "", examPaper.getPaperViewId());
            StringRequest stringRequest = new StringRequest(url,new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String code = json.getString("code");
                        // The handler gets answerType after a non-empty questionInfoList is
                        // stored, and 10000 on a transport error. A code other than "1", an empty
                        // list or a JSON error sends nothing.
                        if ("1".equals(code)) {

                            JSONArray array = json.getJSONArray("questionInfoList");
                            if (array != null && array.length() > 0) {
                                // getString throws on any missing field. The exception leaves the
                                // loop before setTransactionSuccessful, endTransaction still runs,
                                // and the outer catch only prints it.
                                DatabaseManager.getInstance().beginTransaction();
                                try {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject questionInfo = array.getJSONObject(i);
                                    QuestionResult qr = new QuestionResult();
                                    qr.setAnswerId(examPaper.getAnswerId());//答题id
                                    qr.setQuestionId(questionInfo.getString("questionID"));//题目id
                                    qr.setUserAnswer(questionInfo.getString("userAnswer"));//用户答案
                                    qr.setUserScore(questionInfo.getString("userScore"));//用户分数
                                    try {
                                        // Any ansResult other than "1" becomes result 0. The
                                        // question is then also passed to saveErrorQuestion with
                                        // the question type's id and the user's answer.
                                        if ("1".equals(questionInfo.getString("ansResult"))) {
                                            qr.setAnswerResult(1);//ansResult: 正确：1 错误：0
                                        } else {
                                            qr.setAnswerResult(0);
                                            QuestionTextHelper.saveErrorQuestion(questionType.getTypeId(), 0, examPaper.getPaperViewId(), qr.getQuestionId(), qr.getUserAnswer(), UserSession.getUserId());
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    // The result goes to updateAnswerResult, keyed by paper view
                                    // id, user and question, and then the whole QuestionResult is
                                    // saved.
                                    QuestionTextHelper.updateAnswerResult(examPaper.getPaperViewId(), UserSession.getUserId(), qr.getQuestionId(), qr.getAnswerResult());
                                    QuestionTextHelper.saveQuestionResult(qr);
                                }
                                DatabaseManager.getInstance().setTransactionSuccessful();
                                } finally {
                                DatabaseManager.getInstance().endTransaction();
                                }
                                handler.sendEmptyMessage(answerType);

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    handler.sendEmptyMessage(10000);
                }
            });
            BaseApplication.getInstance().addToRequestQueue(stringRequest);
        }else{
            ToastUtil.show(context,"请连接网络");
        }
    }
    /**
     * 收藏题目
     */
    public void collectQuestion(final String questionId, final String siteCourseId, final ExamPaper examPaper) {
        String url = ApiUrls.getSaveFavUrl();
        // The course id comes from the paper. The last argument "0" matches the value stored
        // locally by addFavorite.
        final Map<String, String> reqMap = new ExamRequestBuilder(context).getFavoriteParams(questionId, siteCourseId, examPaper.getCourseId() + "", "0");
        // A POST whose body comes from getParams below. The favourite is stored locally with the
        // paper's chapter and view ids only on a true result. A false result and a transport error
        // show the same failure toast.
        CollectRequest collectRequest = new CollectRequest(Request.Method.POST, ModelApplication.appContext, url,
                new Response.Listener<Boolean>() {

                    @Override
                    public void onResponse(Boolean response) {
                        if (response) {//成功
                            ExamService.addFavorite(siteCourseId, examPaper.getChapterId(), examPaper.getPaperViewId(), questionId,
                                    UserSession.getUserId(), "0");
                            ToastUtil.show(ModelApplication.appContext, "收藏成功");
                        } else {//失败
                            ToastUtil.show(ModelApplication.appContext, "收藏失败");

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(ModelApplication.appContext, "收藏失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return reqMap;
            }
        };
        BaseApplication.getInstance().addToRequestQueue(collectRequest);
    }
    /**
     * 取消收藏题目
     */
    public void cancelCollect(final String questionId, final String siteCourseId) {
        // Unlike collectQuestion, the course id and the last argument are empty strings, and the
        // params travel in the URL of a GET request.
        Map<String, String> reqMap = new ExamRequestBuilder(context).getFavoriteParams(questionId, siteCourseId, "", "");
        String url = StringUtil.buildUrl(ApiUrls.getDeleteFavUrl(), reqMap);
        CollectRequest collectRequest = new CollectRequest(Request.Method.GET, ModelApplication.appContext, url,
                new Response.Listener<Boolean>() {

                    @Override
                    public void onResponse(Boolean response) {
                        if (response) {// 成功
                            // After a true result the local favourite is removed by question id
                            // and user alone.
                            ExamService.removeFavorite(questionId, UserSession.getUserId());
                            ToastUtil.showRes(ModelApplication.appContext, R.string.exam_faovrite_cancel);
                        } else {// 失败
                            ToastUtil.show(ModelApplication.appContext.getApplicationContext(), "取消收藏失败");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(ModelApplication.appContext.getApplicationContext(), "取消收藏失败");
            }
        });
        BaseApplication.getInstance().addToRequestQueue(collectRequest);
    }
    /**
     * 移除错题库中的错题
     */
    public void removeErrorQuestion(final String questionId) {
        // "1" is passed to getUpdateErrorParams for this question, and the reply must carry code
        // "1" before the local entry is deleted.
        final Map<String, String> params = new ExamRequestBuilder(context).getUpdateErrorParams(questionId, "1");
        String url = ApiUrls.getUrl("examapi", "EXAM_QZ_UPDATE_ERROR_QUESTION");
        // The params are sent in the POST body through getParams.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject json = new JSONObject(s);
                            String code = json.optString("code");
                            // Any other code leaves the local list unchanged and shows nothing.
                            if ("1".equals(code)) {
                                ToastUtil.show(context,
                                        "移除错题成功");
                                QuestionListStore.deleteErrorQuestion(questionId,
                                        UserSession.getUserId());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A transport error only shows a toast; the local entry stays.
                ToastUtil.show(context, "数据或网络错误");
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        BaseApplication.getInstance().addToRequestQueue(stringRequest);
    }
}
