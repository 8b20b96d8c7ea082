/*
 * A plain title-bar page titled 我的收藏 unless a title extra is passed.
 */
package com.dev.yqxt.activity;

/**
 * 我的收藏
 */
public class MyCollectActivity extends BasePlainActivity {
    @Override
    protected String getDefaultTitle() {
        return "我的收藏";
    }
}
