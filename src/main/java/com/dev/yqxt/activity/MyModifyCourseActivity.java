/*
 * Lets a teacher choose which course types they teach and saves that choice. On create it requests
 * every course type; the reply is stored in classTypeList, and a GET_CLASS_TYPE_SUCCESS message
 * makes handler run initViewData, which fills the radio group and checks the ids already held in
 * UserInfo. Save disables the title's right text and checks that one to three items are picked.
 * editTeachingClass then posts the ids joined by "|" and builds teachClassList. handler re-enables
 * the button on either reply, and on success it copies teachClassList into UserInfo and closes.
 */
package com.dev.yqxt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.dev.yqxt.R;
import com.dev.yqxt.common.BaseActivity;
import com.dev.yqxt.entity.UserInfo;
import com.dev.yqxt.http.CertificateRequest;
import com.dev.yqxt.override.MultiLineRadioGroup;
import com.dev.yqxt.override.MyTopTitleLayout;
import com.dev.yqxt.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yutils.common.Callback;
import org.yutils.common.utils.ToastUtil;

/**
 * 修改教授课程
 */
public class MyModifyCourseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 页面控件
     */
    private MultiLineRadioGroup rgCourse;
    private MyTopTitleLayout titleLayout;

    /**
     * Handler 数值
     */
    private static final int GET_CLASS_TYPE_SUCCESS = 0;
    /**
     * Each code is sent from an HTTP callback and read in handler; the error code only turns the
     * save text back on.
     */
    private static final int EDIT_TEACHING_CLASS_SUCCESS = 1;
    private static final int EDIT_TEACHING_CLASS_ERROR = 2;

    /**
     * 对象
     */
    private List<Map<String, Object>> classTypeList = new ArrayList<>();
    /**
     * Rebuilt on each save as id/name maps of the checked items, and handed to UserInfo only after
     * a successful reply.
     */
    private List<Map<String, Object>> teachClassList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_my_modify_course);

        // The request starts before the views are bound, but its reply reaches the group only
        // through handler. handleMessage runs on the main looper after onCreate returns, so
        // rgCourse is set by then.
        getClassType();

        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        rgCourse = (MultiLineRadioGroup) findViewById(R.id.modify_radio_group_course);
        titleLayout = (MyTopTitleLayout) findViewById(R.id.mdf_course_main_title);
    }

    @Override
    protected void initData() {
        titleLayout.setTitleText("修改教授课程");
        titleLayout.getRightText().setText("保存");
        titleLayout.getRightText().setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        titleLayout.getLeftImage().setOnClickListener(this);
        titleLayout.getRightText().setOnClickListener(this);
    }

    private void initViewData() {
        // Does nothing when the list is null or empty, so a reply without usable "data" leaves the
        // group blank.
        if (null != classTypeList && classTypeList.size() > 0) {
            List<Map<String, Object>> teacherClass = UserInfo.getInstance().getTeachingClass();
            // Emptied and unchecked first, so a repeated call does not append a second set of
            // items.
            rgCourse.removeAllViews();
            rgCourse.clearChecked();
            for (int j = 0; j < classTypeList.size(); j++) {
                Map<String, Object> temp = classTypeList.get(j);
                String name = temp.get("name") == null ? "" : temp.get("name").toString();
                String id = temp.get("id") == null ? "" : temp.get("id").toString();
                rgCourse.insert(j, name, id);
                // The saved ids are applied again after every insertion, because this loop sits
                // inside the outer one: with 5 types and 2 saved ids, setItemChecked runs 10
                // times. Each saved entry needs a non-null "id", since toString is called on it.
                if (null != teacherClass) {
                    for (int i = 0; i < teacherClass.size(); i++) {
                        rgCourse.setItemChecked(teacherClass.get(i).get("id").toString());
                    }
                }
            }
            rgCourse.setChildCount(classTypeList.size());
        }
    }

    private boolean validate() {
        boolean bln = false;
        List<String> course = rgCourse.getCheckedItems();
        // Accepts one to three checked items; 0 or 4 checked shows a toast and returns false.
        if (null == course || course.size() == 0) {
            ToastUtil.showMessageForCenterShort("请选择教授课程");
        } else if (course.size() > 3) {
            ToastUtil.showMessageForCenterShort("教授课程最多可选择3项");
        } else {
            bln = true;
        }
        return bln;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_title_image:
                finish();
                break;

            case R.id.my_title_right:
                // Disabled before validation so a second tap cannot start another request. It is
                // turned back on here when validation fails, or by handler once the request
                // answers.
                titleLayout.getRightText().setClickable(false);
                titleLayout.getRightText().setEnabled(false);
                if (validate()) {
                    editTeachingClass();
                } else {
                    titleLayout.getRightText().setClickable(true);
                    titleLayout.getRightText().setEnabled(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 数据初始化--查询所有课程类型
     */
    private void getClassType() {
        CertificateRequest classType = CertificateRequest.classType();
        HttpUtil.post(classType, new Callback.DataCallback<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                // A reply without "data" keeps the current list, but the success message is still
                // sent, so initViewData runs and shows nothing if that list is empty.
                if (null != result && result.containsKey("data")) {
                    classTypeList = (List<Map<String, Object>>) result.get("data");

                }
                handler.obtainMessage(GET_CLASS_TYPE_SUCCESS).sendToTarget();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error only a toast is shown and no message is sent, so the group stays empty.
                ToastUtil.showMessageForCenterShort(ex.getMessage());
            }
        });

    }

    /**
     * 老师修改所教课程
     */
    private void editTeachingClass() {
        CertificateRequest teacherClass = CertificateRequest.editTeachingClass();// 修改所教课程
        List<String> item = rgCourse.getCheckedItems();
        // nameList is read with the same index as item, so the two lists must match in order and
        // length.
        List<String> nameList = rgCourse.getCheckedValues();
        String courseId = "";
        // Cleared so a save after a failed attempt does not carry the earlier entries.
        teachClassList.clear();
        if (null != item && item.size() > 0) {
            for (int i = 0; i < item.size(); i++) {
                // Empty ids are left out of both the joined string and teachClassList.
                if (!TextUtils.isEmpty(item.get(i))) {
                    courseId += item.get(i) + "|";
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("id", item.get(i));
                    map.put("name", nameList.get(i));
                    teachClassList.add(map);
                }
            }
            // Each id gets a trailing "|" and the last one is cut off: ids "3", "" and "7" give
            // "3|7|", then "3|7". If every id was empty, setTeachingClass is never called but the
            // request is still posted.
            if (courseId.length() > 0) {
                courseId = courseId.substring(0, courseId.length() - 1);
                teacherClass.setTeachingClass(courseId);
            }
        }

        HttpUtil.post(teacherClass, new Callback.DataCallback<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                ToastUtil.showMessageForCenterShort("修改成功");
                handler.obtainMessage(EDIT_TEACHING_CLASS_SUCCESS).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                handler.obtainMessage(EDIT_TEACHING_CLASS_ERROR).sendToTarget();
            }
        });
    }

    /**
     * Handler处理事件
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_CLASS_TYPE_SUCCESS:
                    initViewData();
                    break;
                case EDIT_TEACHING_CLASS_SUCCESS:
                    titleLayout.getRightText().setClickable(true);
                    titleLayout.getRightText().setEnabled(true);
                    // UserInfo is replaced only when at least one non-empty id was saved; the page
                    // closes either way.
                    if (null != teachClassList && teachClassList.size() > 0) {
                        UserInfo.getInstance().setTeachingClass(teachClassList);
                    }
                    finish();
                    break;
                case EDIT_TEACHING_CLASS_ERROR:
                    titleLayout.getRightText().setClickable(true);
                    titleLayout.getRightText().setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 返回键--关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Back closes the page and returns false instead of passing the key on; other keys go to
        // the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                return super.onKeyDown(keyCode, msg);
        }

        return false;
    }

}
