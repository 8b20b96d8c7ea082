/*
 * Shows the current user's notices in a pull-to-refresh list and loads the next page when the list
 * is scrolled to the end. Tapping a document notice opens it in a web view; tapping a friend or
 * organisation request opens a dialog to answer it. HTTP callbacks never touch the views directly:
 * each one sends a message code to handler, which updates noticeList, starts the next request, and
 * in its finally step clears isLoading, pushes noticeList to the adapter and stops the spinner.
 * noticeList, pageNo, selPosition and the paging flags are shared between the listeners, the
 * callbacks and the handler. An answer runs confirmFriend or confirmRelation, then
 * updateNoticStatus or updateNoticStatus10, and finally sets the row's status.
 */
package com.dev.yqxt.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.libs.override.ErrorHintView;
import com.dev.yqxt.R;
import com.dev.yqxt.activity.ViewWebActivity;
import com.dev.yqxt.adapter.MyMsgNoticeAdapter;
import com.dev.yqxt.common.AppConstant;
import com.dev.yqxt.common.BaseV4Fragment;
import com.dev.yqxt.entity.UserInfo;
import com.dev.yqxt.http.MyContactRequest;
import com.dev.yqxt.http.NoteRequest;
import com.dev.yqxt.http.NoticRequest;
import com.dev.yqxt.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yutils.common.utils.Log;
import org.yutils.common.utils.ToastUtil;
import org.yutils.ex.NetWorkErrorException;
import org.yutils.y;

/**
 * 描述：消息界面——通知对象
 */
public class MessageNoticeFragment extends BaseV4Fragment implements View.OnClickListener {
    /**
     * Holds the object that getInstance returns; it stays set until releaseInstace clears it, so
     * callers reuse one fragment object.
     */
    private static MessageNoticeFragment instance;
    View baseView;
    private ListView listView;
    private TextView tvUsername,tvContent;
    private Button btnAgreen,btnDisagreen;
    private AlertDialog alertDialog;
    private Window window;

    //定义一个变量保存最后可视列表条目的索引
    private int	visibleLastIndex = 0;
    //警告提示：没有更多了
    private boolean	isNotMoreData = false;
    //加载提示：正在加载
    private boolean	isLoading = false;
    /**
     * All notices loaded so far across pages. clearData empties it and getNotic appends each
     * non-empty page; the adapter sees it only through updateData in the handler's finally step.
     */
    List<Map<String,Object>> noticeList = new ArrayList<Map<String, Object>>();
    /**
     * Next page to request, starting at 1; it is incremented only after a page that returned rows.
     */
    private int pageNo = 1;
    private int	pageSize = 10;
    private MyMsgNoticeAdapter adapter;
    /**
     * Row last tapped. The dialog buttons and every later step of the answer chain read noticeList
     * at this index, so it must still match that row when the replies arrive.
     */
    private int selPosition;

    private SwipeRefreshLayout refreshView;
    /**
     * Passed to every showLoading call; its onStarted and onLoading both empty the list and fetch
     * page 1 again.
     */
    private org.yutils.common.Callback.LoadCallback<Object> loadCallback;

    /**
     * Message codes that the HTTP callbacks send to handler; they are used only as msg.what and
     * are not the numbers given to showLoading.
     */
    private static final int GET_NOTIC_SUCCESS = 0;//获取通知列表成功
    private static final int LOAD_ERROR = 2;//错误
    private static final int NETWORK_ERROR = 3;//网络错误
    private static final int CONFIRM_FRIENDS_SUCCESS = 4;//处理好友申请成功
    private static final int CONFIRM_RELATION_SUCCESS = 5;//处理机构申请成功
    private static final int UPDATE_NOTIC_STATUS_SUCCESS = 6;//修改好友申请消息通知的状态
    private static final int UPDATE_NOTIC_STATUS10_SUCCESS = 7;//修改机构申请消息通知的状态
    /**
     * Created without a Looper argument, so it runs messages on the thread that builds the
     * fragment; the callbacks post codes here so list and view changes happen on that thread.
     */
    private Handler	handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // 这里处理命令
            try {
                switch (msg.what) {
                    case GET_NOTIC_SUCCESS:
                        loadSuccess();
                        break;
                    // Both error codes end the load in an error state through showLoading: network
                    // failures with 2 and all other failures with 3.
                    case NETWORK_ERROR:
                        // 加载错误
                        showLoading(2, loadCallback);
                        break;
                    case LOAD_ERROR:
                        // 加载错误
                        showLoading(3, loadCallback);
                        break;

                    // The friend answer was accepted; next the notice itself is marked handled on
                    // the server, using the tapped row's noticNo and noticType.
                    case CONFIRM_FRIENDS_SUCCESS:
                        updateNoticStatus(noticeList.get(selPosition).get("noticNo").toString(),noticeList.get(selPosition).get("noticType").toString());
                        break;

                    // Same step for an organisation answer, through updateNoticStatus10.
                    case CONFIRM_RELATION_SUCCESS:
                        updateNoticStatus10(noticeList.get(selPosition).get("noticNo").toString(),noticeList.get(selPosition).get("noticType").toString());
                        break;

                    // Status 9 on the row stops onItemClick from opening the friend dialog for it
                    // again.
                    case UPDATE_NOTIC_STATUS_SUCCESS:
                        //更新数据
                        noticeList.get(selPosition).put("status",9);
                        adapter.notifyDataSetChanged();
                        ToastUtil.showMessageForCenterShort("好友申请处理成功");
                        break;
                    // Status 10 likewise stops the organisation dialog from reopening for this
                    // row.
                    case UPDATE_NOTIC_STATUS10_SUCCESS:
                        //更新数据
                        noticeList.get(selPosition).put("status",10);
                        adapter.notifyDataSetChanged();
                        ToastUtil.showMessageForCenterShort("机构申请处理成功");
                        break;

                }
            } catch (Exception e) {
                // An exception in any branch, for example selPosition no longer being a valid
                // index, is logged and not rethrown, so the finally step still runs.
                Log.e(e.getMessage(), e);
            }finally {
                // Runs after every message, including the status updates, so each one pushes the
                // list again and stops the spinner.
                isLoading = false;
                y.task().autoPost(new Runnable() {
                    @Override
                    public void run() {
                        if(adapter != null){
                            //更新数据
                            adapter.updateData(noticeList);
                        }

                        refreshView.setRefreshing(false);
                    }
                });
            }
        };
    };

    public MessageNoticeFragment(){
        super();
    }

    /**
     * Creates the shared instance on first use; synchronized so that two first calls at the same
     * time cannot build two fragments.
     */
    public static synchronized MessageNoticeFragment getInstance() {
        if (instance == null) {
            instance = new MessageNoticeFragment();
        }
        return instance;
    }
    public static void releaseInstace() {
        instance = null;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView must find the views before initData and initListener use
        // listView, adapter and refreshView.
        View view = inflater.inflate(R.layout.fragment_my_message_notice, container, false);
        baseView = view;
        initView();
        initData();
        initListener();
        return view;
    }

    @Override
    protected void initView() {
        listView = (ListView) baseView.findViewById(R.id.msg_notice_main_list);
        mErrorHintView = (ErrorHintView) baseView.findViewById(R.id.msg_notice_view_item_hint);
        mContent = baseView.findViewById(R.id.msg_notice_main_view);
        // refreshView and mContent point to the same view.
        refreshView = (SwipeRefreshLayout) baseView.findViewById(R.id.msg_notice_main_view);

        // A single dialog is built here and reused for every friend or organisation request; its
        // content is replaced each time it opens.
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        window = alertDialog.getWindow();
    }

    @Override
    protected void initData() {
        List<Map<String,Object>> nlist = new ArrayList<Map<String, Object>>();
        // Starts with its own empty list; rows from noticeList reach it only through updateData in
        // the handler.
        adapter = new MyMsgNoticeAdapter(getActivity(),nlist);
        listView.setAdapter(adapter);

        loadCallback = new org.yutils.common.Callback.LoadCallback<Object>() {
            @Override
            public void onStarted() {
                clearData();
                getNotic();
            }

            @Override
            public void onLoading() {
                clearData();
                getNotic();
            }

            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(ex.getMessage());
            }

            @Override
            public void onCancelled(org.yutils.common.Callback.CancelledException cex) {
                Log.e(cex.getMessage());
            }

            @Override
            public void onFinished() {

            }
        };

        //加载数据
        showLoading(5, loadCallback);
    }

    @Override
    protected void initListener() {
        //顶部刷新的样式
        refreshView.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        //下拉时触发SwipeRefreshLayout的下拉动画，动画完毕之后就会回调这个方法
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //加载数据
                clearData();// 控制
                // 数据加载
                getNotic();
            }
        });

        //滚动条状态改变
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            /**
             * 滚动状态改变时回调
             * 当屏幕停止滚动时为0；当屏幕滚动且用户使用的触碰或手指还在屏幕上时为1；
             * 由于用户的操作，屏幕产生惯性滑动时为2
             */
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //获取Adapter数据的项数
                int itemsLastIndex = adapter.getCount() -1;
                //最后一项的索引，可见到此表明滚动到底部，可以加载更多数据了
                int lastIndex = itemsLastIndex;

                // Loads the next page only when all four hold: scrolling has stopped, the last row
                // is visible, the end has not been reached and no request is running. Example:
                // first visible row 5 with 6 rows visible gives visibleLastIndex 10; with 11 rows
                // lastIndex is 10, so page pageNo is fetched.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && visibleLastIndex >= lastIndex && !isNotMoreData && !isLoading){
                    //加载更多
                    isLoading = true;
                    getNotic();

                    // Jumps the list to its end right after the request is sent, before the new
                    // rows arrive.
                    view.setSelection(adapter.getCount());
                }

            }

            /**
             * 滚动时一直回调，直到停止滚动时才停止回调。单击时回调一次。
             * 当前ListView正在被触碰滚动时调用
             * firstVisibleItem:当前屏幕显示在最顶部的item的position
             * visibleItemCount:当前屏幕显示了多少个条目总数
             * totalItemCount:ListView的总条目总数
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //计算最后可见条目的索引
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

                //获取第一个可视条目
                View firstView = view.getChildAt(firstVisibleItem);
                //所示条目是第一个，同时没有隐藏的时候允许刷新，否则禁止刷新。避免误操作
                if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                    // Pull to refresh is on only when row 0 is on screen with its top at the
                    // list's top edge, or when no child exists yet. Anywhere else it is off, so a
                    // downward drag scrolls the list instead.
                    refreshView.setEnabled(true);
                } else {
                    refreshView.setEnabled(false);
                }
            }
        });

        //条目点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved first so that the dialog buttons and the answer chain know which row to
                // act on.
                selPosition = position;
                //获取model
                // Taken from the rows the list shows: a pull to refresh empties noticeList while
                // the old rows still show.
                Map<String,Object> map = (Map<String,Object>) parent.getItemAtPosition(position);
                // noticType must parse as an int. Types 1 to 4 open a document, 9 a friend request
                // and 10 an organisation request; any other type is ignored.
                int noticType = Integer.parseInt(map.get("noticType").toString());//验证typr类型
                switch (noticType){

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // 跳转文档详情
                        intent = new Intent(getActivity(), ViewWebActivity.class);

                        // Built from the server base URL, the note detail path and the row's
                        // noteId and noteType, for example ...?noteId=12&noteType=3.
                        String url = AppConstant.REQUEST_SERVER_URL+NoteRequest.REQUEST_NOTE_DETAIL + "?noteId=" +map.get("noteId").toString()
                                + "&noteType=" +map.get("noteType").toString();
                        intent.putExtra("title", getString(R.string.view_web_tv_title));
                        intent.putExtra("loadUrl", url);
                        startActivity(intent);
                        break;

                    case 9://好友申请
                        // Only requests whose status is not yet 9 open the dialog; the handler
                        // sets 9 once the answer is stored.
                        if(!"9".equals(map.get("status").toString())){
                            // show() runs before setContentView so that the custom layout replaces
                            // the content the dialog installs when it is shown.
                            alertDialog.show();
                            window.setContentView(R.layout.fragment_my_message_notice_friend);
                            btnAgreen = (Button) window.findViewById(R.id.confirm_friend_btn_agrren);
                            btnDisagreen = (Button) window.findViewById(R.id.confirm_friend_btn_disagrren);
                            tvUsername = (TextView) window.findViewById(R.id.confirm_friend_name);
                            // Falls back to fromUserId when the row has no fromUserNm.
                            String s = map.get("fromUserNm") == null?map.get("fromUserId").toString():map.get("fromUserNm").toString();
                            tvUsername.setText(s);
                            tvUsername.setGravity(Gravity.LEFT);
                            // Both buttons go to this fragment's onClick, which tells them apart
                            // by view id.
                            btnAgreen.setOnClickListener(MessageNoticeFragment.this);
                            btnDisagreen.setOnClickListener(MessageNoticeFragment.this);

                        }
                        break;

                    case 10://机构申请
                        // Same guard as for friend requests, using status 10.
                        if(!"10".equals(map.get("status").toString())){
                            alertDialog.show();
                            window.setContentView(R.layout.fragment_my_message_notice_friend);

                            final Button btnBgr = (Button) window.findViewById(R.id.confirm_friend_btn_agrren);
                            Button btnDisbgr = (Button) window.findViewById(R.id.confirm_friend_btn_disagrren);
                            // Reuses the friend layout: the name view becomes a bold, centred
                            // title and the content view shows the request text, or is left empty
                            // when the row has none.
                            tvUsername = (TextView) window.findViewById(R.id.confirm_friend_name);
                            tvContent = (TextView) window.findViewById(R.id.confirm_friend_content);
                            String s = map.get("content") == null?"":map.get("content").toString();
                            tvContent.setText(s);
                            tvUsername.setTextColor(getContext().getResources().getColor(R.color.black));
                            tvUsername.setText("申请处理");
                            tvUsername.setGravity(Gravity.CENTER);
                            tvUsername.getPaint().setFakeBoldText(true);
                            // Agree sends status 1 and refuse sends status 2 to confirmRelation.
                            btnBgr.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmRelation("1"); // 同意加入
                                }
                            });
                            btnDisbgr.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmRelation("2");// 拒绝加入
                                }
                            });

                        }
                        break;
                }
            }
        });

    }

    /**
     * 获取通知信息
     */
    private void getNotic(){
        // Requests page pageNo, with pageSize notices, for the logged-in user. The reply is
        // appended and never replaces the list, so a caller that wants a fresh list calls
        // clearData first.
        MyContactRequest notic = MyContactRequest.getNotic();

        notic.setUserId(UserInfo.getInstance().getUserId());
        notic.setPageNo(String.valueOf(pageNo));
        notic.setPageSize(String.valueOf(pageSize));

        HttpUtil.post(notic,new org.yutils.common.Callback.DataCallback<Map<String, Object>>() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map<String, Object> result) {
                List<Map<String, Object>> tmpList;
                // A reply whose data list has one or more rows is appended and pageNo advances. A
                // reply with no data key ends paging only when pageNo - 1 > 1: with pageNo 3 the
                // check is 2 > 1 and isNotMoreData is set, while with pageNo 2 it is not. An empty
                // data list changes nothing.
                if (result.containsKey("data")) {
                    tmpList = (List<Map<String, Object>>) result.get("data");
                    if (tmpList != null && tmpList.size() > 0) {
                        //添加到noticeList里
                        noticeList.addAll(tmpList);
                        //pageNo累计
                        pageNo++;
                    }
                } else if (pageNo - 1 > 1) {
                    isNotMoreData = true;
                    ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
                }
                // 加载成功
                handler.obtainMessage(GET_NOTIC_SUCCESS).sendToTarget();

            }

            @Override
            public void onError(Throwable ex, boolean arg1) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                // Network failures and all other failures post different codes so that the handler
                // can show the matching error state.
                if(ex instanceof NetWorkErrorException) {
                    handler.obtainMessage(NETWORK_ERROR).sendToTarget();
                }else{
                    handler.obtainMessage(LOAD_ERROR).sendToTarget();
                }
            }
        });
    }

    // 清空消息列表
    private void clearData() {
        // Resets paging to page 1 and clears both flags so the next getNotic builds a fresh list;
        // the adapter keeps its old rows until the handler pushes noticeList again.
        if (noticeList != null && noticeList.size() > 0) {
            noticeList.clear();
        }
        //重置控制变量
        pageNo = 1;
        visibleLastIndex = 0;
        isNotMoreData = false;
        isLoading = false;
    }

    // 加载成功
    private void loadSuccess() {
        // Chooses the content state from noticeList: 1 when it has rows, 4 when it is empty.
        y.task().autoPost(new Runnable() {
            @Override
            public void run() {
                if (noticeList != null && noticeList.size() > 0) {
                    // 成功
                    showLoading(1, loadCallback);
                } else {
                    // 空时候
                    showLoading(4, loadCallback);
                }
            }
        });

    }

    /**
     * Handles the two buttons of the friend dialog: agree sends flag 1 and refuse sends flag 0.
     */
    @Override
    public void onClick(View v) {
        //获取model
        Map<String,Object> map = noticeList.get(selPosition);
        switch (v.getId()){

            case R.id.confirm_friend_btn_agrren:
                confirmFriend("1");
                break;

            case R.id.confirm_friend_btn_disagrren:
                confirmFriend("0");
                break;
        }
    }

    /**
     * 处理好友申请
     *
     * @param flag
     */
    private void confirmFriend(final String flag){
        // Answers the friend request in the selected row, sending its fromUserId as the applicant.
        MyContactRequest friend = MyContactRequest.confirmFriend();

        friend.setUserId(UserInfo.getInstance().getUserId());
        friend.setApplyUserId(noticeList.get(selPosition).get("fromUserId").toString());
        friend.setFlag(flag);

        HttpUtil.post(friend,new org.yutils.common.Callback.DataCallback<Map<String, Object>>() {
            @Override
            public void onError(Throwable ex, boolean arg1) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                alertDialog.cancel();
            }
            @Override
            public void onSuccess(Map<String, Object> arg0) {

                // The dialog closes on success and on failure; only success continues the chain
                // through CONFIRM_FRIENDS_SUCCESS.
                alertDialog.cancel();
                handler.obtainMessage(CONFIRM_FRIENDS_SUCCESS).sendToTarget();
            }
        });
    }

    /**
     * 处理机构与老师关联关系
     * @param flag
     */
    private void confirmRelation(String flag){

        // For organisation requests, the row's fromUserId is sent as the organisation id and the
        // current user as the teacher.
        NoticRequest notic = NoticRequest.confirmRelation();

        notic.setOrgId(noticeList.get(selPosition).get("fromUserId").toString());
        notic.setTeacherId(UserInfo.getInstance().getUserId());
        notic.setStatus(flag);

        HttpUtil.post(notic,new org.yutils.common.Callback.DataCallback<Map<String, Object>>() {
            @Override
            public void onError(Throwable ex, boolean arg1) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                alertDialog.cancel();
            }

            @Override
            public void onSuccess(Map<String, Object> arg0) {
                alertDialog.cancel();
                handler.obtainMessage(CONFIRM_RELATION_SUCCESS).sendToTarget();
            }
        });
    }

    /**
     * 更新消息通知状态
     * @param noticNo
     * @param noticType
     */
    private void updateNoticStatus(String noticNo,String noticType){

        // Marks the notice handled on the server. A failure only shows a toast, so the row keeps
        // its old status and its dialog can be opened again.
        NoticRequest notic = NoticRequest.updateNotic9();
        notic.setNoticNo(noticNo);
        notic.setNoticType(noticType);

        HttpUtil.post(notic,new org.yutils.common.Callback.DataCallback<Map<String, Object>>() {
            @Override
            public void onError(Throwable ex, boolean arg1) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
            }

            @Override
            public void onSuccess(Map<String, Object> arg0) {
                Log.d("好友申请消息通知状态修改成功");
                handler.obtainMessage(UPDATE_NOTIC_STATUS_SUCCESS).sendToTarget();
            }
        });
    }
    /**
     * Sends the same request as updateNoticStatus but reports UPDATE_NOTIC_STATUS10_SUCCESS, so
     * the row is given status 10.
     */
    private void updateNoticStatus10(String noticNo,String noticType){

        NoticRequest notic = NoticRequest.updateNotic9();
        notic.setNoticNo(noticNo);
        notic.setNoticType(noticType);

        HttpUtil.post(notic,new org.yutils.common.Callback.DataCallback<Map<String, Object>>() {
            @Override
            public void onError(Throwable ex, boolean arg1) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
            }

            @Override
            public void onSuccess(Map<String, Object> arg0) {
                handler.obtainMessage(UPDATE_NOTIC_STATUS10_SUCCESS).sendToTarget();
            }
        });
    }

}
