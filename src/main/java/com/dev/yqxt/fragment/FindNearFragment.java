/*
 * Shows a paged list of nearby users, students or teachers depending on the "flag" argument, and
 * reloads it on pull-down or when scrolling reaches the end. Every load goes loadData →
 * getLocation → search: cached coordinates are used at once, otherwise a known location is reverse
 * geocoded and cached, otherwise a location fix is requested and its LOCATION_SUCCESS message
 * re-enters getLocation. Each page of results is appended to userList and pageNo advances; then
 * the handler picks a showLoading state and posts userList to the adapter. The scroll listener,
 * the handler and clearData share isLoading, isNotMoreData, pageNo and index, and clearData resets
 * them all before a full reload.
 */
package com.dev.yqxt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dev.libs.override.ErrorHintView;
import com.dev.yqxt.AppBean;
import com.dev.yqxt.CacheBean;
import com.dev.yqxt.R;
import com.dev.yqxt.activity.FindNearByActivity;
import com.dev.yqxt.activity.MyDetailActivity;
import com.dev.yqxt.adapter.FindNearByAdapter;
import com.dev.yqxt.common.BaseV4Fragment;
import com.dev.yqxt.http.FindRequest;
import com.dev.yqxt.http.GeoCoderRequest;
import com.dev.yqxt.listener.DefinedLocationListener;
import com.dev.yqxt.utils.GeoCoderUtil;
import com.dev.yqxt.utils.HttpUtil;
import com.dev.yqxt.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yutils.common.Callback;
import org.yutils.common.Callback.CancelledException;
import org.yutils.common.Callback.LoadCallback;
import org.yutils.common.utils.Log;
import org.yutils.common.utils.SignalUtil;
import org.yutils.common.utils.ToastUtil;
import org.yutils.ex.NetWorkErrorException;
import org.yutils.y;

public class FindNearFragment extends BaseV4Fragment implements View.OnClickListener {
    private FindNearByAdapter findNearByAdapter;
    private SwipeRefreshLayout refreshView;
    private ListView lvContent;
    /**
     * Handler message codes sent by search(); they share one switch with AppBean.LOCATION_SUCCESS
     * and LOCATION_FAILED.
     */
    private static final int LOAD_SUCCESS = 1;
    private static final int LOAD_ERROR = 2;
    private static final int NETWORK_ERROR = 3;
    /**
     * Adapter position of the last row on screen, set by onScroll and compared with the adapter's
     * last index to detect the end of the list.
     */
    private int visibleLastIndex = 0;
    /**
     * Set when the server answers a later page without a "data" key; it blocks further end-of-list
     * loads until clearData.
     */
    private boolean isNotMoreData = false;
    /**
     * Guards scroll-triggered loads: it is set before loadData and cleared in the handler's
     * finally block, whatever message arrives.
     */
    private boolean isLoading = false;
    private LoadCallback<Object> loadCallback;
    /**
     * Accumulates rows across pages; the handler passes it to the adapter after each message.
     */
    private List<Map<String, Object>> userList = new ArrayList<Map<String, Object>>();
    /**
     * Next page to request, starting at 1; it only grows when a page returns rows.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private String flag = "学生";
    /**
     * Counts location failures while the list is empty, so the GPS or permission dialog shows only
     * for the first failure after clearData.
     */
    int index = 0;

    public static FindNearFragment newInstance() {
        FindNearFragment newFragment = new FindNearFragment();
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment_find_nearby_view_item, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be found before initData sets the adapter, and the adapter must exist before
        // the scroll listener reads its count.
        initView();
        initData();
        initListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void initView() {
        // mErrorHintView and mContent are inherited fields; mContent and refreshView both point at
        // the same swipe layout.
        mErrorHintView = (ErrorHintView)getView().findViewById(R.id.find_nearby_view_item_hint);
        mContent = getView().findViewById(R.id.find_nearby_srlyt);
        refreshView = (SwipeRefreshLayout)getView().findViewById(R.id.find_nearby_srlyt);
        lvContent = (ListView)getView().findViewById(R.id.find_nearby_list_content);
    }

    @Override
    protected void initData() {
        // The adapter starts empty; rows arrive later through updateData(userList).
        List<Map<String, Object>> list = new ArrayList<>();
        findNearByAdapter = new FindNearByAdapter(getActivity(), list);
        lvContent.setAdapter(findNearByAdapter);
        // onStarted and onLoading both reset paging and start a fresh load from page 1.
        loadCallback  = new LoadCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e(cex.getMessage());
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
        };
        // State 5 is the first state requested; the same callback goes with every later
        // showLoading call in this class.
        showLoading(5, loadCallback);
    }

    @Override
    protected void initListener() {
        refreshView.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // A pull-down always starts over from page 1.
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                clearData();
                loadData();
            }
        });

        lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int itemsLastIndex = findNearByAdapter.getCount() - 1;    //数据集最后一项的索引
                int lastIndex = itemsLastIndex;

                // Loads the next page when scrolling stops with the last row in view. With an
                // empty adapter both indexes are -1, so an idle scroll also triggers a load.
                if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex >= lastIndex && !isNotMoreData && !isLoading) {
                    isLoading = true;
                    loadData();
                    // Moves the selection to the position just past the current rows.
                    view.setSelection(findNearByAdapter.getCount());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, first visible 4 with 6 rows on screen gives 9.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

                View firstView = view.getChildAt(firstVisibleItem);
                // Pull to refresh is enabled only when the list sits at its very top, so a
                // downward swipe inside the list scrolls it instead of reloading.
                if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                    refreshView.setEnabled(true);
                } else {
                    refreshView.setEnabled(false);
                }
            }
        });

        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyDetailActivity.class);
                // Taken from the rows the list shows: a pull to refresh empties userList while the
                // old rows still show.
                intent.putExtra("userId", String.valueOf(((Map<String, Object>) parent.getItemAtPosition(position)).get("userId")));
                intent.putExtra("target", "nearby");
                startActivity(intent);
            }
        });
    }

    private void loadData() {
        // The flag is read again on each load and chooses the student or teacher request in
        // search().
        flag = getArguments().getString("flag");
        getLocation();
    }

    private void getLocation() {
        //获取到定位信息后 开始请求
        if (!TextUtils.isEmpty(CacheBean.getClient().getLocLongitude())
                && !TextUtils.isEmpty(CacheBean.getClient().getLocLatitude())) {
            search();
        } else if (CacheBean.location != null && CacheBean.location.getAccuracy() > 0){
            // Sends the current location to the geocoder and takes the first result's x as
            // longitude and y as latitude.
            HttpUtil.get(new GeoCoderRequest(GeoCoderUtil.initLocationRequestUrl(CacheBean.location)),
                    new Callback.DataCallback<Map<String, Object>>() {
                        @Override
                        public void onSuccess(Map<String, Object> data) {
                            List<Map<String, Object>> locationList = (List<Map<String, Object>>)data.get("result");
                            String lgn = String.valueOf(locationList.get(0).get("x"));
                            // Keeps at most six digits after the decimal point, e.g. "116.4073941"
                            // becomes "116.407394"; the trimmed values are cached so later loads go
                            // straight to search().
                            lgn = lgn.substring(0, Math.min(lgn.indexOf(".") + 7, lgn.length()));
                            String lat = String.valueOf(locationList.get(0).get("y"));
                            // Same trim as longitude; a value with no decimal point has indexOf -1
                            // and is cut to its first six characters.
                            lat = lat.substring(0, Math.min(lat.indexOf(".") + 7, lat.length()));
                            if (!TextUtils.isEmpty(lgn) && !TextUtils.isEmpty(lat)) {
                                CacheBean.getClient().setLocLongitude(lgn);
                                CacheBean.getClient().setLocLatitude(lat);
                                search();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            Log.e(ex.getMessage(), ex);
                            // A geocoding failure goes through the same handler path as a failed
                            // location fix.
                            if (handler != null) handler.sendEmptyMessage(AppBean.LOCATION_FAILED);
                        }
                    });
        } else {
            //先判断定位权限是否开启，如果未开启权限则提示用户开启定位权限
            if (!PermissionUtil.checkLocation(appBean)) {
                ToastUtil.showMessageForCenterShort("您禁用了定位权限，请去'设置-应用管理/权限管理'中开启向艺葵的定位权限");
                // Without permission no request is made, and the list shows state 4, the same
                // state used for an empty result.
                showLoading(4, loadCallback);
            } else {
                // The previous listener is dropped before asking AppBean for a new fix; the
                // handler is passed so its LOCATION_SUCCESS case can call getLocation again.
                DefinedLocationListener.releaseInstance();
                appBean.getLaction(handler);
            }
        }
    }

    /**
     * Turns every load or location outcome into a showLoading state, and calls getLocation again
     * after a successful fix.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg){
            try {
                //判断消息值
                switch (msg.what) {
                    case AppBean.LOCATION_SUCCESS:
                        getLocation();
                        break;
                    case AppBean.LOCATION_FAILED:
                        // With rows already loaded, a location failure only shows state 3 and
                        // keeps the old list.
                        if (userList != null && userList.size()>0) {
                            showLoading(3, loadCallback);
                        } else {
                            // The first failure after clearData makes index 1 and shows a dialog;
                            // a second failure makes it 2 and shows none.
                            index +=1;
                            showLoading(4, loadCallback);
                            if (index <= 1) {
                                //定位失败：给出确切信息提示用户该操作未得到允许
                                if(!SignalUtil.checkGpsOrAGps()){
                                    ((FindNearByActivity)getActivity()).showGPSDialog();
                                } else if(CacheBean.location == null || CacheBean.location.getAccuracy() == 0){
                                    ((FindNearByActivity)getActivity()).showAuthDialog();
                                }
                            }
                        }
                        break;
                    case LOAD_SUCCESS:
                        // A successful request that leaves the list empty shows state 4 instead of
                        // 1.
                        if (userList != null && userList.size()>0) {
                            showLoading(1, loadCallback);
                        } else {
                            showLoading(4, loadCallback);
                        }
                        break;
                    case LOAD_ERROR:
                        showLoading(3, loadCallback);
                        break;
                    case NETWORK_ERROR:
                        showLoading(2, loadCallback);
                        break;
                }
            } catch (Exception e) {
                 Log.e(e.getMessage(), e);
            } finally {
                // This runs for every message, even after an exception, so a load never leaves
                // scrolling blocked and the refresh spinner is always stopped.
                isLoading = false;
                // The adapter receives the whole accumulated userList, not just the latest page,
                // then the spinner stops.
                y.task().autoPost(new Runnable() {
                    @Override
                    public void run() {
                        if(findNearByAdapter!=null){
                            findNearByAdapter.updateData(userList);
                        }
                        refreshView.setRefreshing(false);
                    }
                });
            }
        }
    };

    private void clearData() {
        // pageNo returns to 1 and every guard resets, including the dialog counter and the
        // activity's own index.
        if (userList != null && userList.size()>0) {
            userList.clear();
        }
        pageNo = 1;
        visibleLastIndex = 0;
        isNotMoreData = false;
        isLoading = false;
        index = 0;
        ((FindNearByActivity)getActivity()).setIndex(0);
    }

    private void search() {
        FindRequest search = null;
        ((FindNearByActivity)getActivity()).requestLocation();
        // The flag picks neighbors() for students and nbteachers() for teachers.
        if ("学生".equals(flag)) {
            search = FindRequest.neighbors();
        } else if ("老师".equals(flag)) {
            search = FindRequest.nbteachers();
        }
        // The coordinates come from the client cache that getLocation filled.
        search.setLatitude(CacheBean.getClient().getLocLatitude());
        search.setLongitude(CacheBean.getClient().getLocLongitude());
        search.setPageNo(pageNo);
        search.setPageSize(pageSize);

        HttpUtil.post(search, new Callback.DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                //成功
                if (result.containsKey("data")) {
                    List<Map<String, Object>> tmpList = (List<Map<String, Object>>)result.get("data");
                    // Only a non-empty page is appended and advances pageNo; for example, after
                    // page 1 returns 10 rows the next request asks for page 2. An empty "data"
                    // list leaves pageNo and isNotMoreData unchanged.
                    if (tmpList != null && tmpList.size() > 0) {
                        userList.addAll(tmpList);
                        pageNo = pageNo + 1;
                    }
                } else {
                    // A missing "data" key on page 1 counts as an empty result, not as the end of
                    // the data.
                    if (pageNo > 1) {
                        isNotMoreData = true;
                        ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
                    }
                }
                // Sent after every successful response, whether or not rows were added.
                handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                //失败
                Log.e(ex.getMessage(), ex);
                // Network failures map to state 2, all other errors to state 3.
                if (ex instanceof NetWorkErrorException) {
                    handler.obtainMessage(NETWORK_ERROR).sendToTarget();
                } else {
                    handler.obtainMessage(LOAD_ERROR).sendToTarget();
                }
            }
        });
    }
}
