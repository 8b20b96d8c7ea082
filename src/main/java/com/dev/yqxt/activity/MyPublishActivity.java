/*
 * Plain screen whose only customisation is the default title "发帖" given to BasePlainActivity.
 */
package com.dev.yqxt.activity;

/**
 * 发帖
 */
public class MyPublishActivity extends BasePlainActivity {
    @Override
    protected String getDefaultTitle() {
        return "发帖";
    }
}
