/*
 * Common fragment base mirroring BaseActivity. onAttach prepares system services, the AppBean
 * application and a LoadingHelper bound to the attaching context, and onDestroy closes any open
 * progress dialog. Page states and the dialog go through the helper, using the mContent and
 * mErrorHintView that subclasses set. loadStatus starts LoginActivity from the fragment itself
 * when the client status is 0.
 */
package com.dev.yqxt.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dev.libs.override.ErrorHintView;
import com.dev.libs.override.TopTitleView;
import com.dev.yqxt.AppBean;
import com.dev.yqxt.CacheBean;
import com.dev.yqxt.activity.LoginActivity;

import org.yutils.common.Callback;

/**
 * Fragment基类. 字段在onAttach中准备好, 子类自己调用initView/initData/initListener
 */
public abstract class BaseV4Fragment extends Fragment {
    protected Intent intent;
    protected InputMethodManager imm;
    protected ActivityManager am;
    protected AppBean appBean;
    protected TopTitleView mTitleView;
    protected ErrorHintView mErrorHintView;
    protected View mContent;
    private LoadingHelper loading;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The application context is cast, so the application class must be AppBean.
        appBean = (AppBean) context.getApplicationContext();
        // The helper is created on attach, so showLoading and showDialog need the fragment to be
        // attached first.
        loading = new LoadingHelper(context);
    }

    @Override
    public void onDestroy() {
        closeLoading();
        super.onDestroy();
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    /**
     * 切换内容/提示视图: 1 内容, 2 网络错误, 3 数据错误, 4 无数据, 5 加载中
     */
    public void showLoading(int state, Callback.LoadCallback<Object> cb) {
        loading.showLoading(state, mContent, mErrorHintView, cb);
    }

    public void showLoading() {
        loading.showDialog();
    }

    public void setDialogCancelable(boolean cancelable) {
        loading.setCancelable(cancelable);
    }

    public void closeLoading() {
        if (loading != null) {
            loading.closeDialog();
        }
    }

    /**
     * 登录状态, 未登录(0)时由本Fragment打开登录页(requestCode 0)
     */
    protected int loadStatus() {
        int status = CacheBean.getClient().getStatus();
        if (status == 0) {
            // Started through the fragment, so the result reaches this fragment's onActivityResult
            // with requestCode 0; the status is returned either way.
            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
        }
        return status;
    }
}
