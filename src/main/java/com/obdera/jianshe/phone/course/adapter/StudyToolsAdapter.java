/*
 * Shows a list of study-tool buttons for one subject and course. Each row gets an icon and a name
 * from a StudyToolItem, and a tap sends the user to a screen chosen by the item's numeric type.
 * Every tap first copies the adapter's subject and course ids into UserSession, which the login
 * and purchase checks read. When buying is required, only types 0 and 1 get through, and both of
 * them also need a logged-in user. Type 2 reads coursewares from the local repository; if there
 * are none, it fetches the list over Volley and checks the repository again before opening the
 * exam page.
 */
package com.obdera.jianshe.phone.course.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.app.util.BaseClickListener;
import com.obdera.jianshe.phone.app.util.DrawableUtils;
import com.obdera.jianshe.phone.course.bean.StudyToolItem;
import com.obdera.jianshe.phone.course.dao.CourseWareRepository;
import com.obdera.jianshe.phone.course.entity.CourseGroup;
import com.obdera.jianshe.phone.course.entity.CourseWare;
import com.obdera.jianshe.phone.course.request.CacheKeyBuilder;
import com.obdera.jianshe.phone.course.request.CoursewareListRequest;
import com.obdera.jianshe.phone.course.ui.RecordActivity;
import com.obdera.jianshe.phone.exam.ui.ErrorExamActivity;
import com.obdera.jianshe.phone.exam.ui.ExamRecordActivity;
import com.obdera.jianshe.phone.exam.ui.ExamWebActivity;
import com.obdera.jianshe.phone.exam.ui.StoreExamActivity;
import com.obdera.jianshe.phone.exam.ui.selfhelp.SelfHelpPracticeActivity;
import com.obdera.jianshe.phone.faq.ui.FaqCourseActivity;
import com.obdera.jianshe.phone.faq.ui.FaqUserCourseActivity;
import com.obdera.jianshe.phone.login.LoginActivity;
import com.obdera.jianshe.phone.login.helper.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习工具列表adapter
 */
public class StudyToolsAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, start activities, show toasts and build the request URL, so it must
     * remain valid for as long as the rows can be clicked.
     */
    private Context context;
    /**
     * Written into UserSession on every tap and sent as the "subjectId" extra to the ask,
     * wrong-question and favourite screens; it is also the key for the courseware lookup.
     */
    private String subjectId;
    /**
     * Written into UserSession on every tap and not used anywhere else in this adapter.
     */
    private String courseId;
    /**
     * May be null; getCount then reports zero rows, so getItem and getView are not reached for it.
     */
    private List<StudyToolItem> items;
    /**
     * When true, a tap on any type other than 0 or 1 only shows a "buy first" toast, and type 1
     * also checks the stored FAQ purchase flag.
     */
    private boolean buyRequired = false;
    /**
     * Created once in the constructor and shared by all rows; it is shown only while the
     * courseware list is being fetched, and both the success and error callbacks dismiss it.
     */
    private LoadingDialog loadingDialog;

    public StudyToolsAdapter(Context context, String subjectId, String courseId,
                             boolean buyRequired, List<StudyToolItem> items) {
        this.context = context;
        this.subjectId = subjectId;
        this.courseId = courseId;
        this.buyRequired = buyRequired;
        this.items = items;
        this.loadingDialog = new LoadingDialog(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it matches an item only while the list stays
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call instead of reusing convertView, so each row gets its
        // own views and click listener.
        convertView = View.inflate(context, R.layout.study_tools_item, null);
        TextView name = (TextView) convertView.findViewById(R.id.tv_study_tools_item_name);
        ImageView img = (ImageView) convertView.findViewById(R.id.iv_study_tools_item_icon);
        StudyToolItem toolItem = items.get(position);
        // Passes the item's normal drawable id as the first id argument and its pressed id as both
        // the second and the third.
        bindItem(context, toolItem.getNormalResId(), toolItem.getPressedResId(), toolItem.getPressedResId(), img, name, toolItem.getName());
        // The item is stored as the row's tag, and the click handler reads it back from the
        // clicked view.
        convertView.setTag(toolItem);
        convertView.setOnClickListener(new BaseClickListener(context) {
            @Override
            public void onClick(View v) {
                StudyToolItem studyToolItem = (StudyToolItem) v.getTag();
                int type = studyToolItem.type;

                // These writes come before the purchase gate, so a tap that gets blocked still
                // changes the session's current subject and course.
                UserSession.setSubjectId(subjectId);
                UserSession.setCourseId(courseId);

                // 未购课时只开放答疑板和提问
                if (buyRequired && type != 0 && type != 1) {
                    ToastUtil.show(context, "购课后可享受该服务");
                    return;
                }
                switch (type) {
                    // 提问
                    case 1:
                        if (!UserSession.isLogin()) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            return;
                        }
                        if (buyRequired) {
                            // 判断用户购买了答疑
                            String isBuyFaq = AppSettings
                                    .getInstance().getFaqBuyFlag(
                                            UserSession.getUid());
                            // Only the exact string "0" blocks the question; any other stored
                            // value, including null, lets the user go on to the ask screen.
                            if ("0".equals(isBuyFaq)) {
                                ToastUtil.showRes(context, R.string.faq_no_3free_ask);
                                return;
                            }
                        }

                        MobclickAgent.onEvent(context, "tabclassroom_ask");
                        Intent intent = new Intent(context, FaqCourseActivity.class);
                        intent.putExtra("isFromCenter", true);
                        intent.putExtra("subjectId", subjectId);
                        context.startActivity(intent);

                        break;
                    // 答疑板
                    case 0:
                        if (!UserSession.isLogin()) {
                            Intent loginIntent = new Intent(context, LoginActivity.class);
                            context.startActivity(loginIntent);
                            return;
                        }
                        MobclickAgent.onEvent(context, "tabclassroom_answer");
                        Intent boardIntent = new Intent(context, FaqUserCourseActivity.class);
                        context.startActivity(boardIntent);
                        break;
                    // 无纸化考试
                    case 2:
                        MobclickAgent.onEvent(context, "tabclassroom_wzh");
                        // Only the first courseware in the list is checked; its open status
                        // decides whether the exam page opens.
                        List<CourseWare> cwares = CourseWareRepository
                                .getCourseWares(subjectId,
                                        UserSession.getUid());
                        if (cwares != null && cwares.size() > 0) {
                            // An open status of "0" means "not opened yet", so the page is not
                            // launched; any other value opens the exam page with this courseware
                            // as the "cware" extra.
                            if ("0".equals(cwares.get(0).getOpenStatus())) {
                                ToastUtil.show(context, "尚未开通");
                            } else {
                                Intent examIntent = new Intent(context, ExamWebActivity.class);
                                examIntent.putExtra("cware", cwares.get(0));
                                context.startActivity(examIntent);
                            }
                        } else {
                            // A null or empty local list leads here: the loading dialog is shown
                            // and the courseware list is requested from the network.
                            loadingDialog.show("正在加载中...");

                            String url = CacheKeyBuilder.build("Cware", context);

                            // 本地没有课件时先请求课件列表再重新查询
                            BaseApplication.getInstance().addToRequestQueue(
                                    new CoursewareListRequest(context, url,
                                            "Cware",
                                            new Response.Listener<List<CourseGroup>>() {
                                                @Override
                                                public void onResponse(List<CourseGroup> courseGroups) {
                                                    try {
                                                        // Waits 500 ms on the callback thread before
                                                        // dismissing the dialog and querying again; if the
                                                        // thread is interrupted, the stack trace is printed
                                                        // and the flow continues.
                                                        Thread.sleep(500);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                    loadingDialog.dismiss();
                                                    List<CourseWare> reloaded = CourseWareRepository.getCourseWares(
                                                            subjectId, UserSession.getUid());
                                                    if (reloaded != null && reloaded.size() > 0) {
                                                        if ("0".equals(reloaded.get(0).getOpenStatus())) {
                                                            ToastUtil.show(context, "尚未开通");
                                                        } else {
                                                            Intent examIntent = new Intent(
                                                                    context,
                                                                    ExamWebActivity.class);
                                                            examIntent.putExtra("cware",
                                                                    reloaded.get(0));
                                                            context.startActivity(examIntent);
                                                        }
                                                    } else {
                                                        // Still no coursewares after the fetch, so the
                                                        // course is reported as not supporting paperless
                                                        // exams.
                                                        ToastUtil.show(context,
                                                                "本课程不支持无纸化");
                                                    }

                                                }
                                            }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Any Volley failure gives the same "not supported"
                                            // message as an empty result after a successful fetch.
                                            loadingDialog.dismiss();
                                            ToastUtil.show(context,
                                                    "本课程不支持无纸化");
                                        }
                                    }), "StudyToolsAdapter");
                        }
                        break;
                    // 错题集
                    case 3:
                        Intent errorIntent = new Intent(context, ErrorExamActivity.class);
                        // The wrong-question screen gets "0" as its type, while the favourites
                        // branch below passes "1".
                        errorIntent.putExtra("type", "0");
                        errorIntent.putExtra("subjectId", subjectId);
                        context.startActivity(errorIntent);
                        break;
                    // 收藏题
                    case 4:
                        MobclickAgent.onEvent(context, "tabclassroomSubjectQuestionBankLike");
                        Intent favoriteIntent = new Intent(context, StoreExamActivity.class);
                        favoriteIntent.putExtra("type", "1");
                        favoriteIntent.putExtra("subjectId", subjectId);
                        context.startActivity(favoriteIntent);
                        break;
                    // 自助练习
                    case 5:
                        MobclickAgent.onEvent(context, "tabclassroom_zzlx");
                        Intent practiceIntent = new Intent(context, SelfHelpPracticeActivity.class);
                        context.startActivity(practiceIntent);
                        break;
                    // 做题记录
                    case 6:
                        MobclickAgent.onEvent(context, "tabclassroom_examrecord");
                        Intent examRecordIntent = new Intent(context, ExamRecordActivity.class);
                        context.startActivity(examRecordIntent);
                        break;
                    // 听课记录
                    case 7:
                        MobclickAgent.onEvent(context, "tabclassroom_continueexam");
                        Intent studyRecordIntent = new Intent(context, RecordActivity.class);
                        context.startActivity(studyRecordIntent);
                        break;
                    default:
                        break;
                }

            }
        });
        return convertView;
    }

    public static List<StudyToolItem> getDefaultTools() {
        // The default list holds six tools in the order types 0, 1, 3, 4, 6, 7. Types 2 and 5 are
        // handled in the click switch but reached only when the caller supplies such items.
        List<StudyToolItem> items = new ArrayList<StudyToolItem>();
        items.add(new StudyToolItem("答疑板",
                R.drawable.xxgj_btn_dyb_normal, R.drawable.xxgj_btn_dyb_pressed)
                .setType(0));
        items.add(new StudyToolItem("提问",
                R.drawable.xxgj_btn_tw_normal, R.drawable.xxgj_btn_tw_pressed)
                .setType(1));
        items.add(new StudyToolItem("错题集",
                R.drawable.xxgj_btn_ctj_normal, R.drawable.xxgj_btn_ctj_pressed)
                .setType(3));
        items.add(new StudyToolItem("收藏题",
                R.drawable.xxgj_btn_sct_normal, R.drawable.xxgj_btn_sct_pressed)
                .setType(4));
        items.add(new StudyToolItem("做题记录",
                R.drawable.xxgj_btn_ztjl_normal, R.drawable.xxgj_btn_ztjl_pressed)
                .setType(6));
        items.add(new StudyToolItem("听课记录",
                R.drawable.xxgj_btn_tkjl_normal, R.drawable.xxgj_btn_tkjl_pressed)
                .setType(7));
        return items;
    }

    /**
     * Builds a state drawable from the three resource ids, sets it on the icon, and shows the text
     * in the label.
     */
    private void bindItem(Context context, int picResId, int normalResId,
                          int pressedResId, ImageView iv, TextView tv, String text) {
        iv.setImageDrawable(DrawableUtils.getStateDrawable(context, picResId, normalResId,
                pressedResId));
        tv.setText(text);
    }

}
