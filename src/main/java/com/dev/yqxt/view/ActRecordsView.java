/*
 * View contract for tabs: clearing the selection, choosing a tab by index, and setting up the
 * pager.
 */
package com.dev.yqxt.view;

import com.dev.yqxt.common.BaseView;

public interface ActRecordsView extends BaseView {

    void clearSelection();

    void setTabSelection(int index);

    void initPager();
}
