/*
 * Plain screen whose only customisation is the default title "上传视频" given to BasePlainActivity.
 */
package com.dev.yqxt.activity;

/**
 * 上传视频
 */
public class UploadVideoActivity extends BasePlainActivity {
    @Override
    protected String getDefaultTitle() {
        return "上传视频";
    }
}
