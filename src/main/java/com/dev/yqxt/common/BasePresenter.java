/*
 * Holds the context and the view that a presenter reports results to through the BaseView
 * callbacks.
 */
package com.dev.yqxt.common;

import android.content.Context;

/**
 * MVP中P层的基类
 */
public class BasePresenter<V extends BaseView> {
    protected Context mContext;
    protected V mView;

    public BasePresenter(Context mContext, V view) {
        this.mContext = mContext;
        this.mView = view;
    }
}
