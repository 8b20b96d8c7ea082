/*
 * Holds nothing: the constructor accepts a context and a view but stores neither.
 */
package com.dev.yqxt.presenter;

import android.content.Context;

import com.dev.yqxt.view.ActRecordsView;

/**
 * 活动记录页面
 */

public class ActRecordsMainPresenter {
    public ActRecordsMainPresenter(Context mContext, ActRecordsView view) {
    }
}
