/*
 * View contract for showing and hiding a refresh indicator and reporting that loading has
 * finished.
 */
package com.dev.yqxt.view;

import com.dev.yqxt.common.BaseView;

public interface SwipeRefreshView extends BaseView {
    void loadDataFinish();

    void showRefresh();

    void hideRefresh();
}
