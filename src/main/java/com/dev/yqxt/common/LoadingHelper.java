/*
 * Shared by BaseActivity and BaseV4Fragment. It switches a page between its content and the error
 * hint, and shows a single ProgressDialog that is built on first use. The dialog field holds at
 * most one dialog. closeDialog drops it before dismissing, so the next showDialog builds a new
 * one.
 */
package com.dev.yqxt.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.dev.libs.override.ErrorHintView;

import org.yutils.common.Callback;
import org.yutils.y;

/**
 * BaseActivity和BaseV4Fragment共用的加载状态与进度框
 */
final class LoadingHelper {
    private final Context context;
    private ProgressDialog dialog;

    LoadingHelper(Context context) {
        this.context = context;
    }

    /**
     * 1 内容, 2 网络错误, 3 数据错误, 4 无数据, 5 加载中(随后调用cb.onStarted()).
     * The hint's retry button calls cb.onLoading(); states 1-4 never call cb themselves.
     */
    void showLoading(int state, View content, ErrorHintView hint, final Callback.LoadCallback<Object> cb) {
        View.OnClickListener retry = v -> {
            if (cb != null) {
                cb.onLoading();
            }
        };
        if (content != null) {
            // Content shows only for state 1; every other value, unknown ones included, hides it
            // and leaves the hint unchanged.
            content.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        }
        if (hint != null) {
            switch (state) {
                case 1:
                    hint.hide();
                    break;
                case 2:
                    hint.showNetworkError(retry);
                    break;
                case 3:
                    hint.showDataError(retry);
                    break;
                case 4:
                    hint.showEmpty(retry);
                    break;
                case 5:
                    hint.showLoading();
                    break;
            }
        }
        // onStarted runs after the views have switched, so the loading hint is already up when the
        // load begins.
        if (state == 5 && cb != null) {
            cb.onStarted();
        }
    }

    /**
     * 模态进度框
     */
    void showDialog() {
        // The dialog is reused while it exists, and show is skipped if it is already open, so
        // repeated calls give one dialog.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("加载中...");
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    void setCancelable(boolean cancelable) {
        // With no dialog yet this does nothing, so it must follow showDialog. A dialog rebuilt
        // after closeDialog does not carry the earlier setting.
        if (dialog != null) {
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
        }
    }

    /**
     * Safe from any thread and when no dialog is open.
     */
    void closeDialog() {
        final ProgressDialog d = dialog;
        // The field is cleared at once so later calls see no dialog, while the captured dialog is
        // dismissed inside the Runnable handed to y.task().autoPost.
        dialog = null;
        if (d != null) {
            y.task().autoPost(() -> {
                try {
                    if (d.isShowing()) {
                        d.dismiss();
                    }
                } catch (RuntimeException e) {
                    // 窗口已销毁
                }
            });
        }
    }
}
