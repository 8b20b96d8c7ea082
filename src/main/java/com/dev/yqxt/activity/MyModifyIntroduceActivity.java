/*
 * Edits the teacher's profile text. initData fills the field from the remark cached in UserInfo.
 * Save disables the title's right text, validate checks for 1 to 500 characters, and
 * editTeacherRemark posts the text. The sent text travels to handler inside the message; handler
 * re-enables the save text on either reply and, on success, caches the text in UserInfo and
 * closes.
 */
package com.dev.yqxt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dev.yqxt.R;
import com.dev.yqxt.common.BaseActivity;
import com.dev.yqxt.entity.UserInfo;
import com.dev.yqxt.http.CertificateRequest;
import com.dev.yqxt.override.MyTopTitleLayout;
import com.dev.yqxt.utils.HttpUtil;

import java.util.Map;

import org.yutils.common.Callback;
import org.yutils.common.utils.ToastUtil;

/**
 * 修改个人简介
 */
public class MyModifyIntroduceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 页面控件
     */
    private MyTopTitleLayout titleLayout;
    private EditText cetInfo;

    /**
     * Handler 数值
     */
    private static final int EDIT_TEACHER_REMARK_SUCCESS = 1;
    private static final int EDIT_TEACHER_REMARK_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_my_modify_introducation);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        titleLayout = (MyTopTitleLayout) findViewById(R.id.mdf_info_main_title);
        cetInfo = (EditText) findViewById(R.id.info_cet_description);
    }

    /**
     * 数据初始化
     */
    @Override
    protected void initData() {
        titleLayout.setTitleText("修改个人简介");
        titleLayout.getRightText().setText("保存");
        titleLayout.getRightText().setVisibility(View.VISIBLE);

        String remark = UserInfo.getInstance().getRemark();
        // An empty or missing cached remark leaves the field at its layout default.
        if (!TextUtils.isEmpty(remark)) {
            cetInfo.setText(remark);
        }

    }

    @Override
    protected void initListener() {
        titleLayout.getLeftImage().setOnClickListener(this);
        titleLayout.getRightText().setOnClickListener(this);
    }

    private boolean validate() {
        boolean bln = false;
        String info = cetInfo.getText().toString();

        // isEmpty does not trim, so whitespace-only text passes. The text is sent and cached
        // untrimmed.
        if (TextUtils.isEmpty(info)) {
            ToastUtil.showMessageForCenterShort("个人简介不能为空");
            // Focus returns to the field so the text can be corrected.
            cetInfo.requestFocus();
        } else if (info.length() > 500) {
            ToastUtil.showMessageForCenterShort("个人简介的长度不能超过500个字");
            cetInfo.requestFocus();
        } else {
            bln = true;
        }
        return bln;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_title_image:
                finish();
                break;

            case R.id.my_title_right:
                // Disabled before validation so a second tap cannot send again. It is turned back
                // on here when the check fails, otherwise by handler once the request answers.
                titleLayout.getRightText().setClickable(false);
                titleLayout.getRightText().setEnabled(false);
                if (validate()) {
                    editTeacherRemark();
                } else {
                    titleLayout.getRightText().setClickable(true);
                    titleLayout.getRightText().setEnabled(true);
                }
                break;

            default:
                break;
        }
    }

    private void editTeacherRemark() {
        CertificateRequest teacherRemark = CertificateRequest.editTeacherRemark();
        // Declared final so the callback can pass this exact string as the message obj.
        final String remark = cetInfo.getText().toString();
        teacherRemark.setRemark(remark);

        HttpUtil.post(teacherRemark, new Callback.DataCallback<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                ToastUtil.showMessageForCenterShort("修改成功");
                handler.obtainMessage(EDIT_TEACHER_REMARK_SUCCESS, remark).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                // On error the field keeps its text and the page stays open for another try.
                handler.obtainMessage(EDIT_TEACHER_REMARK_ERROR).sendToTarget();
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
                case EDIT_TEACHER_REMARK_SUCCESS:
                    titleLayout.getRightText().setClickable(true);
                    titleLayout.getRightText().setEnabled(true);
                    // The text that was sent is cached, not edits made while the request was pending.
                    UserInfo.getInstance().setRemark((String) msg.obj);
                    finish();
                    break;
                case EDIT_TEACHER_REMARK_ERROR:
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
        // Back closes the page and returns false; other keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                return super.onKeyDown(keyCode, msg);
        }
        return false;
    }
}
