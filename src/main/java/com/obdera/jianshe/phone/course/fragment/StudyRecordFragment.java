/*
 * Shows the user's study records for the current course and opens the player for a tapped record.
 * Records are first drawn from StudyRecordDao. When the user is logged in and local records exist,
 * pending records are uploaded with a signed POST, and server history is fetched after a
 * successful reply; otherwise server history is fetched directly. A non-null history reply makes
 * the fragment reread the database and redraw the list, so the screen shows database contents
 * rather than the raw reply. Every network path ends by stopping the XListView refresh indicator,
 * either directly or through reloadRecords.
 */
package com.obdera.jianshe.phone.course.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.Digest;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.AppUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StorageUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.XListView;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.app.ui.fragment.StateFragment;
import com.obdera.jianshe.phone.app.ui.widget.LoadErrLayout;
import com.obdera.jianshe.phone.course.adapter.StudyRecordAdapter;
import com.obdera.jianshe.phone.course.data.CourseStatusUtils;
import com.obdera.jianshe.phone.course.data.PlayListUtils;
import com.obdera.jianshe.phone.course.data.StudyRecordDao;
import com.obdera.jianshe.phone.course.entity.StudyRecord;
import com.obdera.jianshe.phone.course.entity.VideoIndexInfo;
import com.obdera.jianshe.phone.course.player.PlayController;
import com.obdera.jianshe.phone.course.request.HistoryCache;
import com.obdera.jianshe.phone.course.request.PostRequest;
import com.obdera.jianshe.phone.course.request.StudyHistoryRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习记录Fragment
 */
public class StudyRecordFragment extends StateFragment {

    XListView listView;
    StudyRecordAdapter adapter;

    /**
     * Serves as the log tag and as the request-queue tag for both requests sent here.
     */
    private String tag = "RecordFragment";

    /**
     * Holds the list last passed to updateAdapter, even when that list is empty, so the click
     * handler's empty check sees the latest load.
     */
    List<StudyRecord> records = new ArrayList<>();

    /**
     * Lets onResume skip its first call, since onCreateView has already loaded the records.
     */
    boolean firstResume = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // StateFragment supplies a LinearLayout holding its state views, and the list is appended
        // to it; getErrLayout, also from StateFragment, gives the error view that updateEmptyView
        // uses.
        LinearLayout stateLayout = (LinearLayout) super.onCreateView(
                inflater, container, savedInstanceState);
        listView = new XListView(getActivity());
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setCacheColorHint(Color.parseColor("#00000000"));
        listView.setFadingEdgeLength(0);
        listView.setDivider(null);
        stateLayout.addView(listView);
        bindListeners();
        loadRecords();

        return stateLayout;
    }

    /**
     * 加载学习记录
     */
    private void loadRecords() {
        // This local variable shadows the records field; updateAdapter copies it into the field.
        List<StudyRecord> records = StudyRecordDao.getRecords(UserSession.getUid(),
                UserSession.getCourseId()); // 查找本地数据库看记录有没有记录
        updateAdapter(records);
        updateEmptyView(records);
        // Signed-out users and users with nothing stored skip the upload and go straight to server
        // history. A signed-in user with local records uploads first, and the history load follows
        // the upload.
        if (!UserSession.isLogin() || records == null || records.isEmpty()) {
            loadOnlineHistory();
        } else {
            uploadRecords();
        }
    }

    /**
     * 上传学习记录
     */
    private void uploadRecords() {
        final List<StudyRecord> list = StudyRecordDao.getUploadRecords(
                UserSession.getCourseId(), UserSession.getUid());
        // When offline, the refresh indicator is stopped and the server history is not fetched.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            listView.stopRefresh();
            return;
        }

        if (list != null && list.size() > 0) {
            Properties properties = ConfigManager.getInstance()
                    .getProperties();
            String url = properties.getProperty("courseapi") +
                    properties.getProperty("COURSE_HISTORY_SAVENEXTBEGINETIME_INTERFACE");

            PostRequest request = new PostRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String arg0) {
                            Logger.info("TAG", "学习纪录提交成功\n");
                            if (StringUtil.isNotEmpty(arg0)) {
                                try {
                                    JSONObject object = new JSONObject(arg0);
                                    String code = object.getString("code");
                                    // Only code "1" marks the records as uploaded; any other code,
                                    // or a parse failure, leaves them unmarked, but history is
                                    // still fetched below.
                                    if ("1".equals(code)) {
                                        StudyRecordDao.markUploaded();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            loadOnlineHistory();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An upload failure stops the indicator without fetching server history, so
                    // the list keeps showing the local records.
                    listView.stopRefresh();
                    Logger.error(tag, "学习纪录提交失败" + error.toString());
                }
            });
            try {

                // The parameters are written into the map taken from request.getParams() before the
                // request is queued.
                Map<String, String> params = request.getParams();
                // pTime goes into both the signed string and the time parameter, so both must come
                // from this one value.
                String pTime = DateUtil
                        .format(new Date());
                String ltime = AppSettings.getInstance().getLtime();
                String pkey = AppSettings.getInstance().getPkey();

                // history拼成的String + platformSource + version + pTime + pkey + PERSONAL_KEY3
                String historyStr = StudyRecordDao.toHistory(list);
                String appVersion = AppUtil.getVersionName(getActivity());
                // The literal "1" is the same value sent as platformSource, and historyStr and
                // appVersion are the sent history and version, so changing any of these parameters
                // means changing the signed string too.
                String pkeyString = historyStr + "1" + appVersion + pTime
                        + pkey + properties.getProperty("PERSONAL_KEY3");
                String keyStr = Digest
                        .hash(pkeyString);

                params.put("pkey", keyStr);
                params.put("ltime", ltime);
                params.put("time", pTime);
                params.put("history", historyStr);
                params.put("platformSource", "1");
                params.put("version", appVersion);
            } catch (AuthFailureError e) {
                e.printStackTrace();
            }
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } else {
            // Nothing is pending, so the server history is fetched at once.
            Logger.info(tag, "没有听课数据");
            loadOnlineHistory();
        }
    }

    /**
     * 加载服务器端学习记录
     */
    private void loadOnlineHistory() {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            String url = HistoryCache.getUrl("History_Online",getActivity(),UserSession.getUid(),"");
            StudyHistoryRequest request = new StudyHistoryRequest(url,
                    new Response.Listener<Object>() {
                        @Override
                        public void onResponse(Object obj) {
                            // A non-null reply triggers a reread of the database rather than any
                            // use of obj itself; a null reply only stops the indicator.
                            if (obj != null) {
                                reloadRecords();
                            } else {
                                listView.stopRefresh();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listView.stopRefresh();
                }
            });
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } else {
            listView.stopRefresh();
        }
    }

    /**
     * 播放视频
     */
    private void playVideo(VideoIndexInfo videos, StudyRecord record) {
        // A null VideoIndexInfo starts nothing. Otherwise the record's ids, name and URL, the
        // whole play list and the start index go to PlayController.
        if (videos != null) {
            Intent intent = new Intent(getActivity(), PlayController.class);
            Bundle bundle = new Bundle();
            bundle.putInt("index", videos.index);
            bundle.putString("cwID", record.getCwId());
            bundle.putString("cwareID", record.getCwareId());
            bundle.putString("cName", record.getCName());
            bundle.putString("cwareUrl", record.getCwareUrl());
            bundle.putString("subjectID", record.getSubjectId());
            // The raw list is cast to Serializable so the Bundle can carry it.
            bundle.putSerializable("videos", (Serializable) videos.list);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    /**
     * 重新加载学习记录
     */
    private void reloadRecords() {
        // Rereads the database only; no network call is made here.
        listView.stopRefresh();
        ArrayList<StudyRecord> records = StudyRecordDao
                .getRecords(UserSession.getUid(), UserSession.getCourseId());

        updateAdapter(records);
        updateEmptyView(records);
    }

    private void updateAdapter(List<StudyRecord> list) {
        // The field is replaced even for an empty list, while the adapter keeps its previous rows;
        // updateEmptyView handles the empty case separately.
        records = list;
        if (list == null || list.size() == 0) {
            return;
        }

        if (adapter == null) {
            adapter = new StudyRecordAdapter(getActivity(), list);
            listView.setAdapter(adapter);
        } else {
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        }

    }

    private void updateEmptyView(List<StudyRecord> list) {
        LoadErrLayout errLayout = getErrLayout();
        errLayout.showRetry(false);
        // The error layout is shown only for a null or empty list, and its retry button stays
        // hidden.
        errLayout.show(list == null || list.isEmpty());
        errLayout.setErrText("目前还没有听课记录");
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (records == null || records.isEmpty()) {
                    return;
                }
                // Item positions are off by one from records: position 0 is ignored, and position
                // 1 maps to records.get(0).
                if (position - 1 < 0) {
                    return;
                }

                StudyRecord record = records.get(position - 1);
                if (record == null) {
                    return;
                }
                // The network and Wi-Fi checks apply only when status is -1; any other status
                // plays without them.
                int status = CourseStatusUtils.getDownloadStatus(record.getCwareId(),
                        record.getVideoId());
                if (status == -1) {
                    if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                        Toast.makeText(getActivity(), "请连接网络",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // 判断播放的情况下设置
                    boolean onlyWifiPlay = AppSettings.getInstance()
                            .isOnlyWifiPlay();
                    // With the Wi-Fi-only setting on, a connection that is not Wi-Fi is refused
                    // before anything plays.
                    if (onlyWifiPlay && !NetworkUtil.isWifi(getActivity())) {
                        Toast.makeText(getActivity(), "请修改只在wifi下播放设置",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                VideoIndexInfo videos = new VideoIndexInfo();
                // The play list is built from the record's courseware, the download path, the
                // course and the subject, and clickIndex marks where the tapped video sits in that
                // list.
                ArrayList list = PlayListUtils.getPlayList(record.getCwareId(),
                        StorageUtil.getDownloadPath(getActivity()), UserSession.getCourseId(),
                        record.getSubjectId());
                int clickIndex = PlayListUtils.indexOf(list,
                        record.getVideoId());
                videos.list = list;
                videos.index = clickIndex;
                playVideo(videos, record);
            }
        });


        listView.setRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefresh() {
                // Refresh reruns the whole loadRecords path, including the upload; when offline it
                // only stops the indicator.
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    loadRecords();
                } else {
                    listView.stopRefresh();
                }

            }
        }, 67567);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes reread the database without any network call, so the list shows records
        // stored while another screen was in front.
        if (firstResume) {
            firstResume = false;
        } else {
            reloadRecords();
        }
    }

}
