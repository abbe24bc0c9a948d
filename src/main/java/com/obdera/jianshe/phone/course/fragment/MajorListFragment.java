/*
 * Shows a list of majors and hands the one the user taps back to the calling activity.
 * onCreateView reads stored majors from MajorRepository on a worker thread. That thread posts
 * message 21 to a Handler, which shows the local list and then asks the network for a fresh one.
 * The shared majors field holds the list loaded last, and a network reply replaces it only when
 * the reply is non-empty. Error text is shown only when no majors are held.
 */
package com.obdera.jianshe.phone.course.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.ui.widget.LoadErrLayout;
import com.obdera.jianshe.phone.app.ui.widget.LoadingLayout;
import com.obdera.jianshe.phone.course.adapter.MajorAdapter;
import com.obdera.jianshe.phone.course.data.MajorRepository;
import com.obdera.jianshe.phone.course.entity.Major;
import com.obdera.jianshe.phone.course.request.CacheKeyBuilder;
import com.obdera.jianshe.phone.course.request.MajorListRequest;

import java.util.List;

/**
 * 专业列表页面
 */
public class MajorListFragment extends Fragment {

    private View rootView;


    private ListView listView;

    private LoadingLayout loadingLayout;
    private LoadErrLayout loadErrLayout;

    private List<Major> majors;
    private MajorAdapter adapter;

    /**
     * Created in initHandler with the no-argument constructor, so it is bound to the looper of the
     * thread running onCreateView and handleMessage runs on that thread, where views may be
     * changed.
     */
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_major_list, null);
        prepare();
        bindViews(rootView);
        bindListeners();
        // initHandler must run before loadLocalMajors, because the worker thread posts to handler
        // as soon as it has read the repository.
        initHandler();
        loadLocalMajors();
        return rootView;
    }

    private void prepare() {
    }

    private void bindViews(View parentView) {
        listView = (ListView) parentView.findViewById(R.id.lv_major_list);
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(Color.parseColor("#00000000"));
        loadErrLayout = (LoadErrLayout) parentView.findViewById(R.id.load_err_layout);
        loadingLayout = (LoadingLayout) parentView.findViewById(R.id.loading_layout);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 21: // 本地专业数据已读取
                        // Hiding both layouts first clears any earlier error, so updateList shows
                        // the error again only if the list is still empty.
                        hideLoadingViews();
                        updateList();
                        // Runs after the local list is drawn, so stored majors appear at once and
                        // a later network reply can replace them.
                        refreshMajors();
                        break;
                }
            }
        };
    }

    private void updateList() {
        // A null or empty list shows the no-data text and leaves any existing adapter as it was.
        if (majors == null || majors.size() == 0) {
            loadErrLayout.setVisibility(View.VISIBLE);
            loadErrLayout.setErrText("暂无数据！");
            return;
        }
        if (adapter == null) {
            adapter = new MajorAdapter(getActivity(), majors);
            adapter.setList(majors);
            listView.setAdapter(adapter);
        } else {
            adapter.setList(majors);
            adapter.notifyDataSetChanged();
        }
    }

    private void loadLocalMajors() {
        new Thread() {
            @Override
            public void run() {
                majors = MajorRepository.getMajors();
                handler.sendEmptyMessage(21);
            }
        }.start();
    }

    private void refreshMajors() {
        if (majors == null || majors.isEmpty()) {
            // With nothing held, being offline is shown as an error; with majors already held, an
            // offline device keeps the current list and shows no message.
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                requestMajors();
            } else {
                hideLoadingViews();
                loadErrLayout.setVisibility(View.VISIBLE);
                loadErrLayout.setErrText("网络断开,请连接后重试");
            }
        } else {
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                requestMajors();
            }
        }
    }

    private void requestMajors() {
        String url = CacheKeyBuilder.build("MajorList",getActivity());
        MajorListRequest stringRequest = new MajorListRequest(getActivity(), url,
                new Response.Listener<List<Major>>() {
                    @Override
                    public void onResponse(List<Major> list) {
                        // A null or empty reply keeps the previous majors, so a filled list is not
                        // replaced by nothing.
                        if (list != null && list.size() != 0) {
                            majors = list;
                        }
                        hideLoadingViews();
                        updateList();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failure is shown only when nothing is displayed; otherwise the current list
                // stays and the error is not shown.
                if (majors == null || majors.isEmpty()) {
                    hideLoadingViews();
                    loadErrLayout.setVisibility(View.VISIBLE);
                    loadErrLayout.setErrText("数据加载失败,请稍后重试");
                }
            }
        });
        BaseApplication.getInstance().addToRequestQueue(stringRequest, "MajorListFragment");
    }

    private void hideLoadingViews() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (loadErrLayout != null) {
            loadErrLayout.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // position indexes majors directly, so the tapped row's Major is returned under
                // key "major" with result code 1227 before the activity closes.
                data.putExtra("major", majors.get(position));
                getActivity().setResult(1227, data);
                getActivity().finish();
            }
        });

        loadErrLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    // The loading layout is shown again here; the success handler hides it, and
                    // the error handler hides it only when no majors are held.
                    loadingLayout.setVisibility(View.VISIBLE);
                    requestMajors();
                } else {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
