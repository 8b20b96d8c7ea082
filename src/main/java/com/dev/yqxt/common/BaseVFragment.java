package com.dev.yqxt.common;

/**
 * 主页标签(视频, 我的)的Fragment基类, 与BaseV4Fragment相同
 */
public abstract class BaseVFragment extends BaseV4Fragment {
}
