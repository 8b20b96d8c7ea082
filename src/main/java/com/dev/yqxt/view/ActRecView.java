/*
 * View contract that hands out its records adapter and learns when a refresh completes.
 */
package com.dev.yqxt.view;

import com.dev.yqxt.common.BaseView;
import com.dev.yqxt.ui.adapter.MyActRecordsAdapter;

public interface ActRecView extends BaseView {
    MyActRecordsAdapter getAdapter();

    void refreshComplete();
}
