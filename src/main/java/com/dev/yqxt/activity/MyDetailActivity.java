/*
 * Shows a user's profile. getUserInfo takes the user id from the "userId" extra, or from the
 * cached client when that extra is empty or absent, posts a user-info request and hands the "data"
 * map to the handler. The handler's handleMessage then calls showUser, which fills four text views
 * with labelled fields. initView must run before initData, because the request's result is written
 * into the views initView looks up.
 */
package com.dev.yqxt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dev.yqxt.CacheBean;
import com.dev.yqxt.R;
import com.dev.yqxt.common.BaseActivity;
import com.dev.yqxt.http.UserRequest;
import com.dev.yqxt.override.MyTopTitleLayout;
import com.dev.yqxt.utils.HttpUtil;

import java.util.Map;

import org.yutils.common.Callback.DataCallback;
import org.yutils.common.utils.ToastUtil;

/**
 * 个人资料："userId" 参数的用户，没有时为登录用户自己
 */
public class MyDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final int GET_USERINFO_SUCCESS = 0;

    private MyTopTitleLayout titleLayout;
    private TextView tvName, tvTitle, tvArea, tvRemark;

    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that creates the
     * activity, which is the main thread. showUser therefore runs where it may touch the views.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_USERINFO_SUCCESS:
                    showUser((Map<String, Object>) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_detail);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        titleLayout = (MyTopTitleLayout) findViewById(R.id.my_detail_title);
        tvName = (TextView) findViewById(R.id.my_detail_tv_name);
        tvTitle = (TextView) findViewById(R.id.my_detail_tv_title);
        tvArea = (TextView) findViewById(R.id.my_detail_tv_area);
        tvRemark = (TextView) findViewById(R.id.my_detail_tv_remark);
    }

    @Override
    protected void initData() {
        titleLayout.setTitleText("个人资料");
        getUserInfo();
    }

    @Override
    protected void initListener() {
        titleLayout.getLeftImage().setOnClickListener(this);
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
     * 获取用户信息
     */
    private void getUserInfo() {
        String userId = getIntent().getStringExtra("userId");
        if (TextUtils.isEmpty(userId)) {
            userId = CacheBean.getClient().getUserId();
        }
        UserRequest request = UserRequest.getUserInfo();
        request.setUserId(userId);
        HttpUtil.post(request, new DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // instanceof also rejects a null or non-map "data", so a missing payload sends no
                // message and the fields stay as laid out.
                if (result.get("data") instanceof Map) {
                    handler.obtainMessage(GET_USERINFO_SUCCESS, result.get("data")).sendToTarget();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failure only shows the error message; the fields stay unfilled.
                ToastUtil.showMessageForCenterShort(ex.getMessage());
            }
        });
    }

    private void showUser(Map<String, Object> user) {
        tvName.setText("姓名：" + text(user.get("userNm")));
        tvTitle.setText("头衔：" + text(user.get("title")));
        // Both levels are joined by one space. A missing area2 leaves a trailing space after
        // area1, and a missing area1 leaves a leading one.
        tvArea.setText("地区：" + text(user.get("area1")) + " " + text(user.get("area2")));
        tvRemark.setText("简介：" + text(user.get("remark")));
    }

    /**
     * Turns null into an empty string, so a missing field prints as just its label rather than
     * "null".
     */
    private String text(Object value) {
        return value == null ? "" : value.toString();
    }
}
