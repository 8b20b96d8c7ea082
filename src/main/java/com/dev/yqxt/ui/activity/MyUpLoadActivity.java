/*
 * Shows the user's uploaded video posts in a pull-to-refresh list. MyUpLoadPresenter loads and
 * pages the data and owns the data list, and VideoChoiceAdapter draws the rows. Network callbacks
 * post message codes to the handler, which then changes the adapter, the delete popup or the title
 * button. Tapping a post with status "2" opens its web detail page for request code 1003, and the
 * ids that come back let refreshSingleNote redraw only that row. A long press stores the row
 * position and note id in fields that delNote and the DELETE_NOTE_SUCCESS branch read later.
 */
package com.dev.yqxt.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dev.libs.override.ErrorHintView;
import com.dev.libs.override.TopTitleView;
import com.dev.libs.utils.JsonUtil;
import com.dev.yqxt.CacheBean;
import com.dev.yqxt.R;
import com.dev.yqxt.activity.UploadVideoActivity;
import com.dev.yqxt.activity.ViewWebActivity;
import com.dev.yqxt.adapter.VideoChoiceAdapter;
import com.dev.yqxt.common.AppConstant;
import com.dev.yqxt.entity.UserInfo;
import com.dev.yqxt.entity.Video;
import com.dev.yqxt.http.NoteRequest;
import com.dev.yqxt.http.VideoRequest;
import com.dev.yqxt.presenter.MyUpLoadPresenter;
import com.dev.yqxt.utils.HttpUtil;
import com.dev.yqxt.view.MyUploadView;

import java.util.Map;

import org.yutils.common.Callback;
import org.yutils.common.Callback.DataCallback;
import org.yutils.common.Callback.LoadCallback;
import org.yutils.common.utils.Log;
import org.yutils.common.utils.ToastUtil;
import org.yutils.y;

/**
 * 我的上传
 */
public class MyUpLoadActivity extends AppBaseSwipeRefreshActivity<MyUpLoadPresenter> implements MyUploadView<Video> {

    /**
     * Created in initData; its data list is indexed by the same position the click listeners read
     * from the row id.
     */
    private MyUpLoadPresenter mPresenter;

    private VideoChoiceAdapter mAdapter;

    private ListView lvContent;
    private LinearLayout lytMain;
    /**
     * Built by initWindow before any listener exists, so a long press can always show it.
     */
    private PopupWindow pop = null;
    private LinearLayout ll_popup;
    /**
     * Passed to every showLoading call; its onStarted and onLoading both run load(), a full reset
     * and reload.
     */
    private LoadCallback<Object> loadCallback;
    /**
     * Written by onScroll and read by onScrollStateChanged to decide whether the list has reached
     * its end.
     */
    private int visibleLastIndex = 0;   //最下一个item的位置

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen right away and returns false, so super.onKeyDown never sees the
        // back key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://如果返回键按下
                MyUpLoadActivity.this.finish();//销毁此Activity
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_img_left:
                finish();
                break;
            case R.id.title_img_right:
                // The upload button does nothing while loadStatus() is 0, and only an auth status
                // of "2" goes on; any other status shows a toast saying the user's details are not
                // yet verified.
                if (loadStatus() != 0) {
                    if (!TextUtils.isEmpty(UserInfo.getInstance().getAuthStatus()) && "2".equals(UserInfo.getInstance().getAuthStatus().toString())) {
                        // The button is disabled before the request so repeated taps cannot start
                        // a second check; both handler outcomes enable it again.
                        mTitleView.getImgRight().setEnabled(false);
                        mTitleView.getImgRight().setClickable(false);
                        checkVideoCount();
                    } else {
                        ToastUtil.showMessageForCenterShort("您的信息还未认证，暂不能上传视频");
                    }

                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the init calls keep this order because
        // initData needs lvContent from initView and initListener needs mTitleView and mAdapter.
        setContentView(R.layout.activity_upload);
        super.onCreate(savedInstanceState);
        initWindow();
        initView();
        initData();
        initListener();
        //延迟显示刷新界面
        y.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs after a 568 ms delay on y.task() and brings up the refresh indicator once
                // the screen is built.
                showRefresh();
            }
        }, 568);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1003:
                // Only an OK result carrying noteId, videoId and a position other than the -1
                // default refreshes a row; any other result is ignored.
                if (resultCode == RESULT_OK && data.getStringExtra("noteId") != null && -1 != data.getIntExtra("position", -1) && data.getStringExtra("videoId") != null) {
                    String noteId = String.valueOf(data.getStringExtra("noteId"));
                    String videoId = String.valueOf(data.getStringExtra("videoId"));
                    int position = data.getIntExtra("position", -1);
                    refreshSingleNote(noteId, videoId, position);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Values of msg.what that network callbacks send to the handler.
     */
    private static final int GET_SINGLENOTE_SUCCESS = 0;//取得贴子成功
    private static final int DELETE_NOTE_SUCCESS = 1;//删除贴子成功
    private static final int DELETE_NOTE_ERROR = 2;//删除贴子失败
    private static final int CHECK_VIDEOCOUNT_SUCCESS = 3;//上传视频检验成功
    private static final int CHECK_VIDEOCOUNT_ERROR = 4;//上传视频检验失败

    /**
     * 事件处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_SINGLENOTE_SUCCESS:
                    Object obj = msg.obj;
                    // arg1 carries the list position that refreshSingleNote received from the
                    // detail page.
                    final int position = msg.arg1;
                    if (obj instanceof Video) {
                        Video video = (Video) obj;
                        if (video != null) {
                            mAdapter.refreshSingleRow(lvContent, video, position);
                        }
                    }
                    break;
                case DELETE_NOTE_SUCCESS:
                    // Removes the row chosen by the last long press. With 5 rows and delPosition
                    // 2, the list drops to 4 and the old rows 3 and 4 move to 2 and 3.
                    mPresenter.getDataList().remove(delPosition);
                    mAdapter.updateData(mPresenter.getDataList());
                    break;
                case DELETE_NOTE_ERROR:
                    // On a failed delete the popup is closed and its slide-in animation cleared.
                    pop.dismiss();
                    ll_popup.clearAnimation();
                    break;
                case CHECK_VIDEOCOUNT_SUCCESS:
                    // A passed check opens UploadVideoActivity and closes this screen, and the
                    // title button is enabled again as well.
                    intent = new Intent();
                    intent.setClass(MyUpLoadActivity.this, UploadVideoActivity.class);
                    startActivity(intent);
                    finish();
                    mTitleView.getImgRight().setEnabled(true);
                    mTitleView.getImgRight().setClickable(true);
                    break;
                case CHECK_VIDEOCOUNT_ERROR:
                    mTitleView.getImgRight().setEnabled(true);
                    mTitleView.getImgRight().setClickable(true);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 上传视频前检验视频数量
     */
    private void checkVideoCount() {
        // Any successful reply counts as a pass whatever it contains; an error shows the exception
        // message and enables the button again through the handler.
        VideoRequest videoRequest = VideoRequest.checkVideoCount();
        videoRequest.setUserId(UserInfo.getInstance().getUserId());

        HttpUtil.post(videoRequest, new DataCallback<Map<String, Object>>() {
            @Override
            public void onError(Throwable ex, boolean b) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                handler.obtainMessage(CHECK_VIDEOCOUNT_ERROR).sendToTarget();
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                handler.obtainMessage(CHECK_VIDEOCOUNT_SUCCESS).sendToTarget();
            }
        });
    }

    @Override
    protected void initView() {
        // Fills the base-class fields mTitleView, mErrorHintView and mContent, with mContent
        // pointing at the swipe refresh layout.
        mTitleView = (TopTitleView) findViewById(R.id.upload_title);
        mTitleView.setTitle(getString(R.string.my_tv_menu_upload));
        mTitleView.getTitle().setTextColor(getResources().getColor(R.color.white));
        mTitleView.setBackgroundColor(getResources().getColor(R.color.top_bg_all));
        mTitleView.setImgLeft(R.drawable.back);
        mTitleView.setImgRight(R.drawable.btn_edit);
        mErrorHintView = (ErrorHintView) findViewById(R.id.upload_hint);
        mContent = findViewById(R.id.swipe_refresh_layout);
        lvContent = (ListView) findViewById(R.id.upload_list);
        lytMain = (LinearLayout) findViewById(R.id.upload_lyt_main);
    }

    @Override
    protected void initData() {
        mPresenter = new MyUpLoadPresenter(this, this);
        // The adapter starts with no list; rows appear only when loadSuccess passes it the
        // presenter's data.
        mAdapter = new VideoChoiceAdapter(this, null, "uploadVideo");
        lvContent.setAdapter(mAdapter);
        loadCallback = new LoadCallback<Object>() {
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
            public void onCancelled(Callback.CancelledException cex) {
                Log.e(cex.getMessage());
            }

            @Override
            public void onStarted() {
                load();
            }

            @Override
            public void onLoading() {
                load();
            }
        };
        // Shows the initial state 5 with loadCallback before the first load has run.
        showLoading(5, loadCallback);
    }

    @Override
    protected void initListener() {
        mTitleView.getImgLeft().setOnClickListener(this);
        mTitleView.getImgRight().setOnClickListener(this);
        //视频区域的滑动回调
        lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When loadStatus() is 0, loadDataFinish runs first, as it does in
                // onRefreshStarted and load.
                if (loadStatus() == 0) {
                    loadDataFinish();
                }
                // With an empty adapter this is -1, so any visibleLastIndex passes the index test
                // and only the refresh and presenter checks decide.
                int itemsLastIndex = mAdapter.getCount() - 1;
                int lastIndex = itemsLastIndex;
                // Loads the next page only when scrolling has stopped, the last visible row is at
                // or past the adapter's last row (20 items gives lastIndex 19), no pull-to-refresh
                // is running, no page is loading and the presenter reports hasMoreData.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && visibleLastIndex >= lastIndex
                        && !mSwipeRefreshLayout.isRefreshing()
                        && !mPresenter.isLoading() && mPresenter.hasMoreData()) {
                    mPresenter.loadData();
                }
            }

            // 只有列表在顶部时才允许下拉刷新
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, firstVisibleItem 10 with 6 visible rows gives 15.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
                View firstView = view.getChildAt(firstVisibleItem);
                // Pull-to-refresh is enabled only while row 0 is first and its top sits at 0 (or
                // no child exists yet); at any other scroll position the swipe layout is disabled.
                if (firstVisibleItem == 0 && (null == firstView || firstView.getTop() == 0)) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });

        //点击状态为2的视频帖，跳转到详情页面
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is used directly as the index into the presenter list.
                selPosition = (int) id;
                Video notes = mPresenter.getDataList().get((int) id);
                if (notes.getStatus() != null && "2".equals(notes.getStatus())) {

                    // For noteId 42 this builds "…?noteId=42&noteType=V", and "&userId=…" is
                    // appended only when the client status is not 0.
                    String url = AppConstant.REQUEST_SERVER_URL + NoteRequest.REQUEST_NOTE_DETAIL + "?noteId=" + notes.getNoteId() + "&noteType=V";
                    if (CacheBean.getClient().getStatus() != 0) {
                        url += "&userId=" + CacheBean.getClient().getUserId();
                    }
                    intent = new Intent(MyUpLoadActivity.this, ViewWebActivity.class);
                    intent.putExtra("title", getString(R.string.view_web_tv_title));
                    intent.putExtra("loadUrl", url);
                    intent.putExtra("noteId", notes.getNoteId());
                    intent.putExtra("videoId", notes.getVideoId());
                    // The position comes back through onActivityResult so that only this row is
                    // refreshed.
                    intent.putExtra("position", (int) id);
                    startActivityForResult(intent, 1003);
                }
            }
        });

        //长按删除
        lvContent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the position and note id that delNote and the success handler read later.
                // It then hides the keyboard, slides the popup in at the bottom of lytMain and
                // returns true to consume the long press.
                delPosition = (int) id;
                Video videos = mPresenter.getDataList().get((int) id);
                delNoteId = videos.getNoteId();
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                ll_popup.startAnimation(AnimationUtils.loadAnimation(MyUpLoadActivity.this, R.anim.activity_translate_in));
                pop.showAtLocation(lytMain, Gravity.BOTTOM, 0, 0);
                return true;
            }
        });
    }

    /**
     * 得到单个的贴子
     */
    public void refreshSingleNote(String noteId, String videoId, final int position) {
        // If either id is empty, no request is sent.
        if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(noteId)) {
            VideoRequest videoRequest = VideoRequest.findVideo();
            videoRequest.setNoteType("V");
            videoRequest.setNoteId(noteId);
            videoRequest.setVideoId(videoId);
            //处理返回的jsonObject
            HttpUtil.post(videoRequest, new DataCallback<Map<String, Object>>() {
                @Override
                public void onError(Throwable ex, boolean b) {
                    Log.e(ex.getMessage(), ex);
                }

                @Override
                public void onSuccess(Map<String, Object> result) {
                    // Only a non-null "data" map that JsonUtil turns into a Video reaches the
                    // handler; errors are only logged, and the row stays as it was.
                    if (result.containsKey("data")) {
                        if (result.get("data") != null) {
                            android.os.Message msg = handler.obtainMessage(GET_SINGLENOTE_SUCCESS);
                            Video video = JsonUtil.mapToObject((Map<String, Object>) result.get("data"), Video.class);
                            if (video != null) {
                                msg.obj = video;
                                msg.arg1 = position;
                                msg.sendToTarget();
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * 删除
     */
    private void delNote() {
        // A client status of 0 shows a toast asking the user to log in, and no request is sent.
        if (CacheBean.getClient().getStatus() == 0) {
            ToastUtil.showMessageForCenterShort("您还未登录，暂时不能进行此操作，请先登录");
        } else {
            NoteRequest note = NoteRequest.delNote();
            note.setNoteType("V");
            note.setNoteId(delNoteId);
            // The operator is the client's user id, while the note id is the one stored by the
            // last long press.
            note.setOperaterId(CacheBean.getClient().getUserId());
            HttpUtil.post(note, new DataCallback<Map<String, Object>>() {
                @Override
                public void onError(Throwable ex, boolean b) {
                    Log.d("删除视频帖异常：" + ex.getMessage());
                    ToastUtil.showMessageForCenterShort(ex.getMessage());
                    handler.obtainMessage(DELETE_NOTE_ERROR).sendToTarget();
                }

                @Override
                public void onSuccess(Map<String, Object> result) {
                    ToastUtil.showMessageForCenterShort("删除成功");
                    handler.obtainMessage(DELETE_NOTE_SUCCESS).sendToTarget();
                }
            });
        }

    }

    /**
     * Set by the long-press listener and sent as the note id in delNote.
     */
    String delNoteId;
    /**
     * Set to the tapped row id by the item click listener.
     */
    int selPosition = 0;
    /**
     * Set by the long-press listener and read by the DELETE_NOTE_SUCCESS branch to remove the row.
     */
    int delPosition = 0;

    /**
     * Builds the delete popup once: full width and wrap height, with a background drawable plus
     * outside touch so taps outside close it. The backdrop, delete and cancel buttons each close
     * it and clear the animation.
     */
    private void initWindow() {
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.fragment_video_del_popwind, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.del_ll_popup);

        pop.setWidth(LayoutParams.FILL_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.del_popwind);
        Button bt1 = (Button) view.findViewById(R.id.del_popwind_delete);
        Button bt2 = (Button) view.findViewById(R.id.del_popwind_cancel);
        //添加点击事件
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        // delNote only starts an async request, so the popup closes at once without waiting for
        // the server's answer.
        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 执行删除操作
                delNote();
                //关闭
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    @Override
    protected void onRefreshStarted() {
        // Loads without reset here, because prepareRefresh has already reset the presenter before
        // the refresh began.
        if (loadStatus() == 0) {
            loadDataFinish();
        }
        mPresenter.loadData();
    }

    @Override
    protected boolean prepareRefresh() {
        boolean ret = false;
        // Only when the presenter allows a refresh does this reset it, show the spinner if it
        // isn't showing yet and return true; otherwise it returns false.
        if (mPresenter.canRefresh()) {
            mPresenter.reset();

            if (!isRefreshing()) {
                showRefresh();
            }
            ret = true;
        }

        return ret;
    }

    @Override
    public void loadSuccess() {
        // State 1 is used when the list holds items and state 4 when it is null or empty; the
        // adapter is updated in both cases.
        if (mPresenter.getDataList() != null && mPresenter.getDataList().size() > 0) {
            showLoading(1, loadCallback);
        } else {
            //没有数据啊
            showLoading(4, loadCallback);
        }

        mAdapter.update(mPresenter.getDataList());
    }

    @Override
    public void dataError(Throwable ex) {
        // A data error shows state 3, while netError shows state 2, both with the same callback.
        showLoading(3, loadCallback);
    }

    @Override
    public void netError(Throwable ex) {
        showLoading(2, loadCallback);
    }

    @Override
    public void load() {
        // Always reloads from the start, because reset() runs before loadData().
        if (loadStatus() == 0) {
            loadDataFinish();
        }
        mPresenter.reset();
        mPresenter.loadData();
    }
}
