/*
 * Shows the teacher titles fetched from the server and lets the user pick one, in one of two modes
 * chosen by the "from" extra. When that extra is "AuthTeacherBaseFragment", save writes the pick
 * into UserInfo and returns its name and id as the activity result without any request. Otherwise
 * UpdateTitleThread sends the new title id and keeps UserInfo in step with the reply. handler
 * turns the list reply into an adapter, and turns save replies into closing the page or
 * re-enabling the save text. selPosition links the tapped row, the preselected current title and
 * the save action.
 */
package com.dev.yqxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dev.yqxt.R;
import com.dev.yqxt.adapter.MyModifyHtitleAdapter;
import com.dev.yqxt.common.BaseActivity;
import com.dev.yqxt.entity.UserInfo;
import com.dev.yqxt.http.UserRequest;
import com.dev.yqxt.override.MyTopTitleLayout;
import com.dev.yqxt.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yutils.common.Callback;
import org.yutils.common.utils.ToastUtil;

/**
 * 修改头衔/我的修改头衔
 */
public class MyModifyHtitleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 页面布局
     */
    MyTopTitleLayout titleLayout;
    ListView lvTitle;

    /**
     * 适配器
     */
    MyModifyHtitleAdapter adapter;

    /**
     * Handler 数值
     */
    private static final int GET_TITLE_CODE = 0;
    private static final int UPDATE_TITLE_SUCCESS = 1;
    private static final int UPDATE_TITLE_ERROR = 2;

    /**
     * 对象
     */
    List<Map<String, Object>> titleList = new ArrayList<Map<String, Object>>();
    /**
     * Index into titleList of the chosen row; -1 means nothing is chosen and makes save show a
     * toast. It is set by a tap or by initSelectItem.
     */
    private int selPosition = -1;

    // 头衔数据的键名
    String updHeadTitle = "updHeadTitle";
    /**
     * Keys read from each title map: "titleId" holds the id and "titleNm" the shown name.
     */
    String titleId = "titleId";
    String titleNm = "titleNm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_my_modify_headtitle);

        initView();
        initData();
        initListener();

    }

    @Override
    protected void initView() {
        titleLayout = (MyTopTitleLayout) findViewById(R.id.mdht_main_title);
        titleLayout.getRightText().setVisibility(View.VISIBLE);
        lvTitle = (ListView) findViewById(R.id.mdht_title_lv);

    }

    @Override
    protected void initData() {
        String param = getIntent().getStringExtra("from");
        // Only the exact value "AuthTeacherBaseFragment" switches to pick mode; a missing extra
        // gives the edit title.
        if (null != param && "AuthTeacherBaseFragment".equals(param)) {
            titleLayout.setTitleText("选择头衔");
        } else {
            titleLayout.setTitleText("修改头衔");
        }
        initTitleList();
    }

    @Override
    protected void initListener() {
        titleLayout.getLeftImage().setOnClickListener(this);
        titleLayout.getRightText().setOnClickListener(this);

        lvTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter gets the position for its highlight and notifyDataSetChanged redraws
                // the rows, while selPosition keeps the same index for save.
                adapter.setSelectItem(position);
                selPosition = position;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initTitleList() {
        UserRequest getTitle = UserRequest.getTitleList();
        getTitle.setUserType("T");
        HttpUtil.post(getTitle, new Callback.DataCallback<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                // The "data" list replaces titleList. On error only a toast is shown, so no
                // adapter is set and the list stays empty.
                titleList = (List<Map<String, Object>>) result.get("data");
                handler.obtainMessage(GET_TITLE_CODE).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_title_image:
                finish();
                break;

            case R.id.my_title_right:
                if (selPosition == -1) {
                    ToastUtil.showMessageForCenterShort("请选择头衔");
                } else {
                    String param = getIntent().getStringExtra("from");
                    if (null != param && "AuthTeacherBaseFragment".equals(param)) {
                        // Pick mode: UserInfo is updated, and the name and id go back under the
                        // "title" and "titleId" extras with RESULT_OK, with no server call.
                        UserInfo.getInstance().setTitleId(titleList.get(selPosition).get(titleId).toString());
                        UserInfo.getInstance().setTitle(titleList.get(selPosition).get(titleNm).toString());

                        Intent intent = new Intent();
                        intent.putExtra("title", titleList.get(selPosition).get(titleNm).toString());
                        intent.putExtra("titleId", titleList.get(selPosition).get(titleId).toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // 修改头衔
                        UpdateTitleThread();
                    }
                }
                break;

            default:
                break;
        }

    }

    private void UpdateTitleThread() {
        // Stays disabled until handler gets the success or error message.
        titleLayout.getRightText().setClickable(false);
        titleLayout.getRightText().setEnabled(false);

        // UserInfo is updated first because setNewTitleId reads the id back from it, so these
        // lines must stay before the request is built. A failed save puts the old title back.
        final String oldTitleId = UserInfo.getInstance().getTitleId();
        final String oldTitle = UserInfo.getInstance().getTitle();
        UserInfo.getInstance().setTitleId(titleList.get(selPosition).get(titleId).toString());
        UserInfo.getInstance().setTitle(titleList.get(selPosition).get(titleNm).toString());

        UserRequest updTitle = UserRequest.updateTitle();
        updTitle.setUserId(UserInfo.getInstance().getUserId());
        updTitle.setNewTitleId(UserInfo.getInstance().getTitleId());
        HttpUtil.post(updTitle, new Callback.DataCallback<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                handler.obtainMessage(UPDATE_TITLE_SUCCESS).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Restores the values captured before the change, so UserInfo again shows the
                // title it held before this attempt.
                UserInfo.getInstance().setTitleId(oldTitleId);
                UserInfo.getInstance().setTitle(oldTitle);
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                handler.sendEmptyMessage(UPDATE_TITLE_ERROR);
            }
        });

    }

    /**
     * Handler处理事件
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_TITLE_CODE:
                    // A new adapter is made for the reply, and then selPosition is pointed at the
                    // user's current title. Only selPosition is set here, not the adapter's
                    // highlight, so saving without a tap sends the current title again.
                    adapter = new MyModifyHtitleAdapter(titleList, MyModifyHtitleActivity.this);
                    lvTitle.setAdapter(adapter);
                    // 默认选中职称
                    initSelectItem(UserInfo.getInstance().getTitleId());
                    break;
                case UPDATE_TITLE_SUCCESS:
                    ToastUtil.showMessageForCenterShort("修改成功");
                    // The result carries no extras; the new title is already in UserInfo.
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    titleLayout.getRightText().setClickable(true);
                    titleLayout.getRightText().setEnabled(true);

                    finish();
                    break;
                case UPDATE_TITLE_ERROR:
                    titleLayout.getRightText().setClickable(true);
                    titleLayout.getRightText().setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 返回键--关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Back finishes without setResult, so the caller gets the default canceled result; other
        // keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                return super.onKeyDown(keyCode, msg);
        }

        return false;
    }

    public void initSelectItem(String id) {
        // Linear search on "titleId": for id "12" and entries "5", "12", "9", selPosition becomes
        // 1. With no match, or a null id, selPosition keeps its earlier value.
        for (int i = 0; i < titleList.size(); i++) {
            Map<String, Object> map = titleList.get(i);
            if (map.get(titleId).toString().equals(id)) {
                selPosition = i;
                break;
            }
        }
    }

}
