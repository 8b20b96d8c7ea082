/*
 * Plain screen whose only customisation is the default title "搜索" given to BasePlainActivity.
 */
package com.dev.yqxt.activity;

/**
 * 搜索
 */
public class SearchActivity extends BasePlainActivity {
    @Override
    protected String getDefaultTitle() {
        return "搜索";
    }
}
