/*
 * Opens the "我的消息" tab screen with two pages, notices and trends, passed to setPages along with
 * the title and tab labels. Each fragment's release call comes before its getInstance call.
 */
package com.dev.yqxt.activity;

import com.dev.yqxt.common.TabPagerActivity;
import com.dev.yqxt.fragment.MessageNoticeFragment;
import com.dev.yqxt.fragment.MessageTrendsFragment;

import java.util.Arrays;

/**
 * 我的消息：通知、动态两页
 */
public class MyMessageActivity extends TabPagerActivity {

    @Override
    protected void initData() {
        // 每次打开都用新的两页
        MessageNoticeFragment.releaseInstace();
        MessageTrendsFragment.releaseInstance();
        setPages("我的消息", "通知", "动态", Arrays.asList(MessageNoticeFragment.getInstance(), MessageTrendsFragment.getInstance()));
    }
}
