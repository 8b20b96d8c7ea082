/*
 * Shows video categories in a grid, fetched in one request, and opens VideoClassActivity for the
 * tapped category. A LoadCallback passed to showLoading clears typesList and sends the request.
 * The reply is appended to typesList, which the adapter shares by reference, and a code is sent to
 * the handler, which picks a showLoading state and schedules an adapter refresh. onActivityCreated
 * runs initView before initData because the adapter is attached to gvContent.
 */
package com.dev.yqxt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dev.libs.override.ErrorHintView;
import com.dev.libs.utils.JsonUtil;
import com.dev.yqxt.R;
import com.dev.yqxt.activity.VideoClassActivity;
import com.dev.yqxt.adapter.VideoClassAdapter;
import com.dev.yqxt.common.BaseV4Fragment;
import com.dev.yqxt.entity.VideoTypes;
import com.dev.yqxt.http.VideoRequest;
import com.dev.yqxt.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yutils.common.Callback;
import org.yutils.common.utils.Log;
import org.yutils.common.utils.ToastUtil;
import org.yutils.ex.NetWorkErrorException;
import org.yutils.y;

/**
 * 视频视图：分类fragment
 */
@SuppressWarnings("unchecked")
public class VideoClassFragment extends BaseV4Fragment implements
        View.OnClickListener {
    /**
     * Message codes that request callbacks send to the handler to choose a showLoading state.
     */
    private static final int LOAD_SUCCESS = 0x01;
    private static final int LOAD_ERROR = 0x02;
    private static final int NETWORK_ERROR = 0x03;

    private VideoClassAdapter classAdapter;
    private GridView gvContent;

    /**
     * Shared by reference with classAdapter; loadData fills it in place and clearData empties it
     * in place, and it is never replaced.
     */
    private List<VideoTypes> typesList = new ArrayList<>();
    private Callback.LoadCallback<Object> loadCallback;

    /**
     * Lazily created shared instance; releaseInstance drops it so the next getInstance builds a
     * fresh fragment.
     */
    private static VideoClassFragment instance;

    public synchronized static VideoClassFragment getInstance() {
        if (instance == null) {
            instance = new VideoClassFragment();
        }
        return instance;
    }

    public static void releaseInstance() {
        instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_view_class, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        mErrorHintView = (ErrorHintView) getView().findViewById(
                R.id.video_class_hint);
        mContent = getView().findViewById(R.id.video_view_class_content);

        gvContent = (GridView) getView().findViewById(R.id.video_gview_content);
    }

    @Override
    protected void initData() {
        classAdapter = new VideoClassAdapter(getActivity(), typesList);
        gvContent.setAdapter(classAdapter);

        // showLoading receives this callback; onStarted and onLoading both clear the list and
        // request again, while results reach the screen through the handler, not onSuccess.
        loadCallback = new Callback.LoadCallback<Object>() {

            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onStarted() {
                clearData();
                loadData();
            }

            @Override
            public void onLoading() {
                clearData();
                loadData();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e(cex.getMessage());
            }
        };
        // initData makes no direct loadData call; the request is made through loadCallback's
        // onStarted or onLoading.
        showLoading(5, loadCallback);
    }

    @Override
    protected void initListener() {
        // 点击
        gvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped category is passed under the VideoTypes simple class name; position
                // indexes typesList directly because the grid has no header.
                intent = new Intent();
                intent.putExtra(VideoTypes.class.getSimpleName(), typesList.get(position));
                intent.setClass(getActivity(), VideoClassActivity.class);

                startActivity(intent);
            }
        });
    }

    /**
     * 请求数据
     */
    private void loadData() {
        // No paging: no page number or size is set, so one request supplies the whole category
        // list.
        VideoRequest getTypes = VideoRequest.getTypes();

        HttpUtil.post(getTypes, new Callback.DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // Rows under "data" are appended and an empty list shows a toast, while a missing
                // "data" changes nothing. LOAD_SUCCESS is sent in every case, so the handler
                // chooses the state from the list size.
                if (result.containsKey("data")) {// 有数据
                    List<VideoTypes> tmpList = JsonUtil.listMapToObject(
                            (List<Map<String, Object>>) result.get("data"),
                            VideoTypes.class);
                    if (tmpList != null && tmpList.size() > 0) {
                        typesList.addAll(tmpList);
                    } else {
                        ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
                    }
                }
                handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(ex.getMessage(), ex);
                if (ex instanceof NetWorkErrorException) {
                    handler.obtainMessage(NETWORK_ERROR).sendToTarget();
                } else {
                    handler.obtainMessage(LOAD_ERROR).sendToTarget();
                }
            }
        });
    }

    /**
     * 清除数据
     */
    private void clearData() {
        // The adapter is not notified here; cleared cells leave the grid only when the handler's
        // finally block refreshes the adapter.
        if (typesList != null && typesList.size() > 0) {
            typesList.clear();
        }
    }

    /**
     * 解析数据 Handler
     */
    private Handler handler = new Handler() {
        public synchronized void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case LOAD_SUCCESS:
                        // A non-empty list selects state 1 and an empty one state 4.
                        if (typesList != null && typesList.size() > 0) {
                            showLoading(1, loadCallback);
                        } else {
                            showLoading(4, loadCallback);
                        }
                        break;
                    case LOAD_ERROR:
                        showLoading(3, loadCallback);
                        break;
                    // Network failures get state 2, while other failures get state 3.
                    case NETWORK_ERROR:
                        showLoading(2, loadCallback);
                        break;
                }
            } catch (Exception e) {
                Log.e(e.getMessage(), e);
            } finally {
                // Runs after every message code, so each load result ends with a posted adapter
                // refresh.
                y.task().autoPost(new Runnable() {
                    @Override
                    public void run() {
                        if (classAdapter != null) {
                            classAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    };
}
