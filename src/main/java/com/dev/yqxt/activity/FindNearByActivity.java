/*
 * Hosts a FindNearFragment for nearby students or teachers and handles the location prompts that
 * fragment asks for. The intent's flag, defaulting to 学生, builds the title and dialog texts and is
 * passed to every fragment. showFragment swaps in a fresh fragment, which re-locates and reloads.
 * The GPS and permission dialogs share one counter, so once either has shown, neither shows again
 * until setIndex lowers it. A granted permission replaces the fragment so the lookup is retried.
 */
package com.dev.yqxt.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import com.dev.yqxt.R;
import com.dev.yqxt.common.BaseActivity;
import com.dev.yqxt.fragment.FindNearFragment;
import com.dev.yqxt.override.MyTopTitleLayout;
import com.dev.yqxt.utils.PermissionUtil;

/**
 * 附近的学生 / 附近的老师（调用方的"flag"为 学生 或 老师）
 */
public class FindNearByActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_LOCATION_PERMISSION = 1;

    private MyTopTitleLayout titleLayout;
    private String flag;
    /**
     * 提示框次数：FindNearFragment 每次重新加载时置 0，每次加载最多提示一次
     */
    private int index = 0;
    /**
     * 本页面是否已经申请过定位权限
     */
    private boolean permissionRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        titleLayout = (MyTopTitleLayout) findViewById(R.id.host_title);
    }

    @Override
    protected void initData() {
        flag = getIntent().getStringExtra("flag");
        if (TextUtils.isEmpty(flag)) {
            // A missing or empty flag defaults to 学生, so the title always reads 附近的 followed by a
            // word.
            flag = "学生";
        }
        titleLayout.setTitleText("附近的" + flag);
        showFragment();
    }

    @Override
    protected void initListener() {
        titleLayout.getLeftImage().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_title_image:
                finish();
                break;
        }
    }

    /**
     * 放入一个新的 FindNearFragment，它会重新定位并加载
     */
    private void showFragment() {
        FindNearFragment fragment = FindNearFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("flag", flag);
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets this also run from onRequestPermissionsResult without
        // throwing if state was already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.host_content, fragment)
                .commitAllowingStateLoss();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * GPS 未开启：提示去设置中开启
     */
    public void showGPSDialog() {
        // Returns if either dialog was already counted, or if the activity is finishing so there
        // is no window to show on.
        if (index > 0 || isFinishing()) {
            return;
        }
        // Counted before the dialog shows, so a second call before a reset returns early.
        index++;
        new AlertDialog.Builder(this).setTitle("定位服务未开启")
                .setMessage("请在设置中开启定位服务，以便查看附近的" + flag)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 没有定位权限：提示并申请
     */
    public void showAuthDialog() {
        // Uses the same index as showGPSDialog, so these two dialogs never stack.
        if (index > 0 || isFinishing()) {
            return;
        }
        index++;
        new AlertDialog.Builder(this).setTitle("定位权限未开启")
                .setMessage("查看附近的" + flag + "需要定位权限，请允许使用定位权限")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This button requests permission even if requestLocation already did;
                        // permissionRequested is not checked here.
                        requestLocationPermission();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * FindNearFragment 每次查询前调用：没有定位权限时申请一次
     */
    public void requestLocation() {
        // permissionRequested limits the automatic request to once per activity instance, so a
        // denial does not re-prompt on every query.
        if (!permissionRequested && !PermissionUtil.checkLocation(this)) {
            requestLocationPermission();
        }
    }

    private void requestLocationPermission() {
        // Set before requesting, so calls to requestLocation while the system prompt is open do
        // nothing.
        permissionRequested = true;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is fine location as ordered in the request. A
        // denial, or an empty result from a cancelled prompt, leaves the current fragment
        // unchanged.
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 权限已允许：重新定位并加载
            showFragment();
        }
    }
}
