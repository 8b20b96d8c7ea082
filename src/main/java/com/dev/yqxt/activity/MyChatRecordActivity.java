/*
 * A plain title-bar page titled 聊天记录 unless a title extra is passed.
 */
package com.dev.yqxt.activity;

/**
 * 聊天记录
 */
public class MyChatRecordActivity extends BasePlainActivity {
    @Override
    protected String getDefaultTitle() {
        return "聊天记录";
    }
}
