/*
 * View contract that signals refresh completion and returns an ActBean for a given index.
 */
package com.dev.yqxt.view;

import com.dev.yqxt.common.BaseView;
import com.dev.yqxt.model.beans.ActBean;

public interface ActView extends BaseView {
    void refreshComplete();

    ActBean getData(int i);
}
