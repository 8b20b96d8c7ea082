/*
 * Radio list of titles built on WindowRadioAdapter. It passes the current user's titleId as the
 * initial choice, titleNm as the label key and titleId as the value key.
 */
package com.dev.yqxt.adapter;

import android.content.Context;

import com.dev.yqxt.entity.UserInfo;

import java.util.List;
import java.util.Map;

/**
 * 头衔列表适配器：显示 titleNm，选中的头衔打勾；开始时勾选用户当前的头衔（与页面的 initSelectItem 一致）
 */
public class MyModifyHtitleAdapter extends WindowRadioAdapter {
    public MyModifyHtitleAdapter(List<Map<String, Object>> list, Context context) {
        super(list, context, UserInfo.getInstance().getTitleId(), "titleNm", "titleId");
    }
}
