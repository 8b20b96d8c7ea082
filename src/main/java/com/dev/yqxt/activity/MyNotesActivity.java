/*
 * Plain screen whose only customisation is the default title "我的帖子" given to BasePlainActivity.
 */
package com.dev.yqxt.activity;

/**
 * 我的帖子
 */
public class MyNotesActivity extends BasePlainActivity {
    @Override
    protected String getDefaultTitle() {
        return "我的帖子";
    }
}
