/*
 * Main screen with four bottom tabs whose fragments MainPresenter manages. onCreate passes null to
 * super so no saved fragments are restored, and presenter.load adds the tabs. Each tab click maps
 * to a string resource id. setTabSelection uses that id both to mark one TextView selected and as
 * the key for presenter.showFragment. The activity also shows the unread badge and passes
 * note-detail results to VideoFragment.
 */
package com.dev.yqxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dev.yqxt.R;
import com.dev.yqxt.common.BaseActivity;
import com.dev.yqxt.fragment.VideoFragment;
import com.dev.yqxt.presenter.MainPresenter;
import com.dev.yqxt.view.IMainView;

/**
 * 主界面：首页、视频、发现、我的四个标签页
 */
public class MainActivity extends BaseActivity implements IMainView, View.OnClickListener {
    /**
     * 打开视频帖详情页的请求码（VideoChoiceFragment 经由本页启动）
     */
    public static final int REQUEST_NOTE_DETAIL = 1003;

    /**
     * 主界面私信未读数，MyFragment 读写
     */
    public int unreadNum = 0;

    private MainPresenter presenter;

    // 底部导航
    private TextView tvHome, tvVideo, tvFind, tvMy;
    // 未读红点
    private TextView tvRedDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 四个标签页由MainPresenter.load()重新添加, 旋转或恢复时不再恢复旧的标签页
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        tvHome = (TextView) findViewById(R.id.bottom_home);
        tvVideo = (TextView) findViewById(R.id.bottom_video);
        tvFind = (TextView) findViewById(R.id.bottom_find);
        tvMy = (TextView) findViewById(R.id.bottom_my);
        tvRedDot = (TextView) findViewById(R.id.main_tv_red_dot);
    }

    @Override
    protected void initData() {
        // Must exist before any tab click, because setTabSelection calls into it.
        presenter = new MainPresenter(this, this);
        // 添加四个标签页，并选中首页
        presenter.load();
    }

    @Override
    protected void initListener() {
        tvHome.setOnClickListener(this);
        tvVideo.setOnClickListener(this);
        tvFind.setOnClickListener(this);
        tvMy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_home:
                setTabSelection(R.string.bottom_tv_home);
                break;
            case R.id.bottom_video:
                setTabSelection(R.string.bottom_tv_video);
                break;
            case R.id.bottom_find:
                setTabSelection(R.string.bottom_tv_find);
                break;
            case R.id.bottom_my:
                setTabSelection(R.string.bottom_tv_my);
                break;
            default:
                break;
        }
    }

    /**
     * 选中标签页
     *
     * @param i 标签的键（R.string.bottom_tv_*）
     */
    @Override
    public void setTabSelection(int i) {
        // All four are cleared first so exactly one stays selected.
        clearSelection();
        switch (i) {
            case R.string.bottom_tv_home:
                tvHome.setSelected(true);
                break;
            case R.string.bottom_tv_video:
                tvVideo.setSelected(true);
                break;
            case R.string.bottom_tv_find:
                tvFind.setSelected(true);
                break;
            case R.string.bottom_tv_my:
                tvMy.setSelected(true);
                break;
            default:
                // An unknown key returns after clearing, leaving no tab selected and the shown
                // fragment unchanged.
                return;
        }
        // The same string id serves as the presenter's fragment key.
        presenter.showFragment(i);
    }

    @Override
    public void clearSelection() {
        tvHome.setSelected(false);
        tvVideo.setSelected(false);
        tvFind.setSelected(false);
        tvMy.setSelected(false);
    }

    /**
     * 刷新底部“我的”上的未读红点
     *
     * @param num 未读数，0 时隐藏
     */
    public void refreshRedDot(int num) {
        // For example, 3 shows "3"; 0 or a negative count hides the badge.
        if (num > 0) {
            tvRedDot.setText(String.valueOf(num));
            tvRedDot.setVisibility(View.VISIBLE);
        } else {
            tvRedDot.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This request code is handled entirely here; super is not called, so fragments never
        // receive it.
        if (requestCode == REQUEST_NOTE_DETAIL) {
            // 帖子详情页关闭：刷新视频列表中的这一条
            if (resultCode == RESULT_OK && data != null && data.getStringExtra("noteId") != null
                    && data.getStringExtra("videoId") != null && -1 != data.getIntExtra("position", -1)) {
                // Runs only when noteId, videoId and position are all present, with -1 meaning
                // position is missing.
                VideoFragment.getInstance().refreshSingleNote(data.getStringExtra("noteId"),
                        data.getStringExtra("videoId"), data.getIntExtra("position", -1));
            }
        } else {
            // 其他请求码交给 Fragment（如登录结果）
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
