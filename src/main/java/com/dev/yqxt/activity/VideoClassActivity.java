/*
 * Paged list of the videos in one category, passed in as a serialized VideoTypes extra. loadData
 * posts a request for pageNo and pageSize. On success the new videos go through the handler, which
 * appends them to videoList and refreshes the adapter, and every handled message clears isLoading.
 * The scroll listener tracks the last visible row and calls loadData again when scrolling stops at
 * the end, unless a load is running or isNotMoreData is set. pageNo advances only when a non-empty
 * page arrives, so a failed load asks for the same page next time.
 */
package com.dev.yqxt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dev.libs.utils.JsonUtil;
import com.dev.yqxt.R;
import com.dev.yqxt.adapter.VideoChoiceAdapter;
import com.dev.yqxt.common.BaseActivity;
import com.dev.yqxt.entity.Video;
import com.dev.yqxt.entity.VideoTypes;
import com.dev.yqxt.http.VideoRequest;
import com.dev.yqxt.override.MyTopTitleLayout;
import com.dev.yqxt.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yutils.common.Callback.DataCallback;
import org.yutils.common.utils.ToastUtil;

/**
 * 视频分类：某一类（"VideoTypes" 参数）的视频列表
 */
public class VideoClassActivity extends BaseActivity implements View.OnClickListener {
    private static final int LOAD_SUCCESS = 0;
    private static final int LOAD_FINISH = 1;

    private MyTopTitleLayout titleLayout;
    private ListView lvContent;
    private VideoChoiceAdapter adapter;

    private VideoTypes videoTypes;
    private List<Video> videoList = new ArrayList<Video>();
    /**
     * Next page number to request; it goes up by one after each non-empty page.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private boolean isLoading = false;
    private boolean isNotMoreData = false;
    /**
     * Index of the last row on screen, kept by onScroll and compared with the adapter count to
     * detect the end of the list.
     */
    private int visibleLastIndex = 0;

    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:
                    videoList.addAll((List<Video>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
            }
            // Cleared for every message, LOAD_SUCCESS or LOAD_FINISH, so another load may start
            // after each response.
            isLoading = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_list);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        titleLayout = (MyTopTitleLayout) findViewById(R.id.title_list_title);
        lvContent = (ListView) findViewById(R.id.title_list_lv);
    }

    @Override
    protected void initData() {
        videoTypes = (VideoTypes) getIntent().getSerializableExtra(VideoTypes.class.getSimpleName());
        // Falls back to a fixed title when the extra or its name is missing. With no extra at all,
        // loadData returns at once and the list stays empty.
        titleLayout.setTitleText(videoTypes != null && videoTypes.getTypeNm() != null ? videoTypes.getTypeNm() : "视频分类");
        adapter = new VideoChoiceAdapter(this, videoList);
        lvContent.setAdapter(adapter);
        loadData();
    }

    @Override
    protected void initListener() {
        titleLayout.getLeftImage().setOnClickListener(this);
        lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 停在列表末尾时加载下一页
                if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex >= adapter.getCount() - 1
                        && !isNotMoreData && !isLoading) {
                    // Example: with 10 rows loaded and rows 4 to 9 visible, visibleLastIndex is 9,
                    // which equals getCount() - 1, so the next page is requested once scrolling
                    // stops.
                    loadData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_title_image:
                finish();
                break;
        }
    }

    /**
     * 加载下一页视频
     */
    private void loadData() {
        if (videoTypes == null) {
            return;
        }
        // Set before the request, so a scroll stop during the request cannot start a second load
        // of the same page.
        isLoading = true;
        VideoRequest request = VideoRequest.list();
        request.setVideoType(String.valueOf(videoTypes.getTypeId()));
        request.setPageNo(pageNo);
        request.setPageSize(pageSize);
        HttpUtil.post(request, new DataCallback<Map<String, Object>>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map<String, Object> result) {
                if (result.containsKey("data")) {
                    List<Video> tmpList = JsonUtil.listMapToObject((List<Map<String, Object>>) result.get("data"), Video.class);
                    if (tmpList != null && tmpList.size() > 0) {
                        pageNo++;
                        handler.obtainMessage(LOAD_SUCCESS, tmpList).sendToTarget();
                        return;
                    }
                } else if (pageNo > 1) {
                    // Only a response without a "data" key, past the first page, marks the end. A
                    // "data" list that is present but empty just ends the load and leaves
                    // isNotMoreData unset.
                    isNotMoreData = true;
                    ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
                }
                // Sent on the paths that deliver no rows, so isLoading is cleared even when
                // nothing is appended.
                handler.obtainMessage(LOAD_FINISH).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                handler.obtainMessage(LOAD_FINISH).sendToTarget();
            }
        });
    }
}
