/*
 * Two-level region picker that returns its choice to the caller through setResult. getAreaInfo
 * fetches the whole region tree once, and the handler then calls showArea1 to list provinces.
 * Tapping a province that has cities stores its index in area1Position and lists those cities
 * through showArea2. Tapping a province without cities, or tapping a city, calls finishWith.
 * area1Position is the only state that tells the two levels apart. Both the title-bar image and
 * the hardware back key go through back, which returns to the province list before closing.
 */
package com.dev.yqxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dev.yqxt.R;
import com.dev.yqxt.common.BaseActivity;
import com.dev.yqxt.http.UserRequest;
import com.dev.yqxt.override.MyTopTitleLayout;
import com.dev.yqxt.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yutils.common.Callback.DataCallback;
import org.yutils.common.utils.ToastUtil;

/**
 * 选择地区：先选省（area1），再选市（area2），把两级的编号和名称返回
 */
public class MyModifyAddressActivity extends BaseActivity implements View.OnClickListener {
    private static final int GET_AREA_SUCCESS = 0;

    private MyTopTitleLayout titleLayout;
    private ListView lvArea;
    private ArrayAdapter<String> adapter;
    /**
     * The adapter's backing list. showArea1 and showArea2 clear and refill this same object, so
     * the adapter sees the new names after notifyDataSetChanged.
     */
    private List<String> names = new ArrayList<String>();

    /**
     * 服务器返回的地区：area1Id, area1Nm, area2（area2Id, area2Nm 的列表）
     */
    private List<Map<String, Object>> areaList = new ArrayList<Map<String, Object>>();
    /**
     * 当前选中的省，-1 表示正在选省
     */
    private int area1Position = -1;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_AREA_SUCCESS:
                    showArea1();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_list);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        titleLayout = (MyTopTitleLayout) findViewById(R.id.title_list_title);
        lvArea = (ListView) findViewById(R.id.title_list_lv);
    }

    @Override
    protected void initData() {
        titleLayout.setTitleText("选择地区");
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        lvArea.setAdapter(adapter);
        getAreaInfo();
    }

    @Override
    protected void initListener() {
        titleLayout.getLeftImage().setOnClickListener(this);
        lvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position means a province while area1Position is -1, and a city of province
                // area1Position otherwise. For example, with area1Position 2, tapping row 0
                // returns province 2 together with its first city.
                if (area1Position == -1) {
                    List<Map<String, Object>> area2 = getArea2(position);
                    if (area2 == null || area2.size() == 0) {
                        // 没有下一级地区，直接返回省
                        finishWith(areaList.get(position), null);
                    } else {
                        area1Position = position;
                        showArea2();
                    }
                } else {
                    finishWith(areaList.get(area1Position), getArea2(area1Position).get(position));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_title_image:
                back();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            // Returning true consumes the key, so the system does not also finish the activity
            // while a city list is showing.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 在市列表时回到省列表，否则关闭
     */
    private void back() {
        if (area1Position != -1) {
            showArea1();
        } else {
            finish();
        }
    }

    private void getAreaInfo() {
        HttpUtil.get(UserRequest.getAreaInfo(), new DataCallback<Map<String, Object>>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map<String, Object> result) {
                if (result.get("data") != null) {
                    // The empty list is replaced only when "data" is present; either way the
                    // province list is redrawn, possibly with no rows.
                    areaList = (List<Map<String, Object>>) result.get("data");
                }
                handler.obtainMessage(GET_AREA_SUCCESS).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
            }
        });
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> getArea2(int position) {
        return (List<Map<String, Object>>) areaList.get(position).get("area2");
    }

    private void showArea1() {
        // Reset first so that the next tap is read as a province choice.
        area1Position = -1;
        names.clear();
        for (Map<String, Object> area1 : areaList) {
            names.add(String.valueOf(area1.get("area1Nm")));
        }
        adapter.notifyDataSetChanged();
    }

    private void showArea2() {
        names.clear();
        for (Map<String, Object> area2 : getArea2(area1Position)) {
            names.add(String.valueOf(area2.get("area2Nm")));
        }
        adapter.notifyDataSetChanged();
        // Scrolls back to the top, since the province list may have been scrolled down when the
        // province was tapped.
        lvArea.setSelection(0);
    }

    private void finishWith(Map<String, Object> area1, Map<String, Object> area2) {
        Intent data = new Intent();
        // String.valueOf turns a missing value into the text "null", not an empty string.
        data.putExtra("area1Id", String.valueOf(area1.get("area1Id")));
        data.putExtra("area1Nm", String.valueOf(area1.get("area1Nm")));
        // Without a city, the two city extras are empty strings rather than absent, so callers can
        // read all four keys.
        data.putExtra("area2Id", area2 == null ? "" : String.valueOf(area2.get("area2Id")));
        data.putExtra("area2Nm", area2 == null ? "" : String.valueOf(area2.get("area2Nm")));
        setResult(RESULT_OK, data);
        finish();
    }
}
