/*
 * Common activity base. onCreate prepares the input method manager, the application object and a
 * LoadingHelper. onDestroy closes any progress dialog before onClear and the framework teardown.
 * Page states act on mContent and mErrorHintView, which subclasses set, and both they and the
 * modal dialog go through the helper. loadStatus reads the login state from CacheBean and starts
 * LoginActivity for a result when it is 0.
 */
package com.dev.yqxt.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dev.libs.override.ErrorHintView;
import com.dev.libs.override.TopTitleView;
import com.dev.yqxt.AppBean;
import com.dev.yqxt.CacheBean;
import com.dev.yqxt.activity.LoginActivity;

import org.yutils.common.Callback;
import org.yutils.common.utils.Log;

/**
 * Activity基类. 子类在setContentView之后自己调用initView/initData/initListener
 */
public abstract class BaseActivity extends FragmentActivity {
    protected Intent intent;
    protected InputMethodManager imm;
    protected AppBean appBean;
    protected TopTitleView mTitleView;
    protected ErrorHintView mErrorHintView;
    protected View mContent;
    private LoadingHelper loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The cast requires the application class to be AppBean.
        appBean = (AppBean) getApplication();
        loading = new LoadingHelper(this);
    }

    @Override
    protected void onDestroy() {
        closeLoading();
        onClear();
        super.onDestroy();
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    /**
     * 释放资源, 在onDestroy中调用
     */
    protected void onClear() {
    }

    /**
     * 切换内容/提示视图: 1 内容, 2 网络错误, 3 数据错误, 4 无数据, 5 加载中
     */
    public void showLoading(int state, Callback.LoadCallback<Object> cb) {
        // The helper skips a null mContent or mErrorHintView, so only the views that exist are
        // switched.
        loading.showLoading(state, mContent, mErrorHintView, cb);
    }

    public void showLoading() {
        loading.showDialog();
    }

    public void setDialogCancelable(boolean cancelable) {
        loading.setCancelable(cancelable);
    }

    public void closeLoading() {
        // The null check lets this run even before onCreate has created the helper.
        if (loading != null) {
            loading.closeDialog();
        }
    }

    /**
     * 点击事件, 子类按需覆盖. AuthTeacherActivity declares View.OnClickListener and relies on
     * this one.
     */
    public void onClick(View v) {
    }

    /**
     * 用浏览器打开
     */
    public void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // When no app can handle the URL, the error is only logged and nothing opens.
            Log.e(e.getMessage(), e);
        }
    }

    /**
     * 登录状态, 未登录(0)时打开登录页(requestCode 0)
     */
    protected int loadStatus() {
        int status = CacheBean.getClient().getStatus();
        if (status == 0) {
            // The result comes back to this activity's onActivityResult with requestCode 0. The
            // status is still returned at once, so callers see 0 and must stop their own work.
            startActivityForResult(new Intent(this, LoginActivity.class), 0);
        }
        return status;
    }
}
