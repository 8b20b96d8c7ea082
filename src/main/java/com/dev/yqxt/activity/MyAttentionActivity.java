/*
 * A plain title-bar page that always shows 我的关注, whatever title extra it is given.
 */
package com.dev.yqxt.activity;

/**
 * 我的关注
 */
public class MyAttentionActivity extends BasePlainActivity {
    @Override
    protected String getDefaultTitle() {
        return "我的关注";
    }

    /**
     * 调用方的 "title" 是 "myfocus"（标记而非文字），固定显示“我的关注”
     */
    @Override
    protected String getTitleText() {
        return getDefaultTitle();
    }
}
