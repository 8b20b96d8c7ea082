/*
 * Callbacks a presenter uses to report a load result back to its screen.
 */
package com.dev.yqxt.common;

/**
 * MVP中V层的公共回调
 */
public interface BaseView {
    void loadSuccess();

    void netError(Throwable ex);

    void dataError(Throwable ex);

    /**
     * 重新加载
     */
    void load();
}
