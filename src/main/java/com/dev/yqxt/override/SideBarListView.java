/*
 * A ListView subclass that only passes its constructor arguments to ListView and adds nothing.
 */
package com.dev.yqxt.override;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 通讯录右侧的字母索引列表
 */
public class SideBarListView extends ListView {
    public SideBarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
