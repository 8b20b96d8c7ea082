package com.dev.yqxt;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.yqxt.activity.MyModifyActivity;
import com.dev.yqxt.activity.MyModifyAddressActivity;
import com.dev.yqxt.activity.MyModifyCourseActivity;
import com.dev.yqxt.activity.MyModifyHtitleActivity;
import com.dev.yqxt.activity.MyModifyIntroduceActivity;
import com.dev.yqxt.activity.MyModifyPositionActivity;
import com.dev.yqxt.activity.MyModifyPwdActivity;
import com.dev.yqxt.entity.UserInfo;
import com.dev.yqxt.override.MultiLineRadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The modify-profile entries and the screens they open, with their checks. */
public class ProfileTest extends TeacherTestBase {

    private static <A extends Activity> A open(Class<A> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static <A extends Activity> A open(Class<A> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    private static Intent picker(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("from", "AuthTeacherBaseFragment");
    }

    private static MultiLineRadioGroup loadedCourses(Activity a) {
        MultiLineRadioGroup group = view(a, R.id.modify_radio_group_course);
        waitUntil(() -> group.getChildCount() == 8);
        return group;
    }

    private static ListView loadedList(Activity a, int id, int count) {
        ListView lv = view(a, id);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
        return lv;
    }

    @Test
    public void modifyProfileEntriesOpenTheFiveScreens() {
        login();
        MyModifyActivity a = open(MyModifyActivity.class);
        int[] rows = {R.id.modify_tv_course, R.id.modify_tv_htitle, R.id.modify_tv_introduce, R.id.modify_tv_position, R.id.modify_tv_pwd};
        Class<?>[] screens = {MyModifyCourseActivity.class, MyModifyHtitleActivity.class, MyModifyIntroduceActivity.class,
                MyModifyPositionActivity.class, MyModifyPwdActivity.class};
        for (int i = 0; i < rows.length; i++) {
            view(a, rows[i]).performClick();
            Intent started = nextStarted(a);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertFalse(started.hasExtra("from"));
        }
    }

    @Test
    public void coursesAreSavedAndComeBackPrechecked() {
        String phone = newTeacher();
        MyModifyCourseActivity a = open(MyModifyCourseActivity.class);
        MultiLineRadioGroup group = loadedCourses(a);
        assertTrue(group.getCheckedItems().isEmpty());
        group.getChildAt(1).performClick();
        group.getChildAt(4).performClick();
        view(a, R.id.my_title_right).performClick();
        waitForToast("修改成功");
        waitUntil(a::isFinishing);

        relogin(phone, NEW_PWD);
        List<String> saved = new ArrayList<>();
        for (Map<String, Object> c : UserInfo.getInstance().getTeachingClass()) {
            saved.add(c.get("id") + ":" + c.get("name"));
        }
        assertEquals(Arrays.asList("2:色彩", "5:书法"), saved);
        assertEquals(Arrays.asList("2", "5"), loadedCourses(open(MyModifyCourseActivity.class)).getCheckedItems());
    }

    @Test
    public void courseChecksRefuseNoneAndMoreThanThree() {
        String phone = newTeacher();
        MyModifyCourseActivity a = open(MyModifyCourseActivity.class);
        MultiLineRadioGroup group = loadedCourses(a);
        TextView save = view(a, R.id.my_title_right);
        save.performClick();
        waitForToast("请选择教授课程");
        for (int i = 0; i < 4; i++) {
            group.getChildAt(i).performClick();
        }
        save.performClick();
        waitForToast("教授课程最多可选择3项");
        assertTrue(save.isEnabled());
        assertFalse(a.isFinishing());
        relogin(phone, NEW_PWD);
        assertTrue(UserInfo.getInstance().getTeachingClass().isEmpty());
    }

    @Test
    public void headTitleUpdateModeSavesToTheServer() {
        String phone = newTeacher();
        MyModifyHtitleActivity a = open(MyModifyHtitleActivity.class);
        ListView lv = loadedList(a, R.id.mdht_title_lv, 6);
        view(a, R.id.my_title_right).performClick();
        waitForToast("请选择头衔");
        lv.performItemClick(null, 1, 1);
        view(a, R.id.my_title_right).performClick();
        waitForToast("修改成功");
        waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        relogin(phone, NEW_PWD);
        assertEquals("02", UserInfo.getInstance().getTitleId());
        assertEquals("讲师", UserInfo.getInstance().getTitle());
    }

    @Test
    public void headTitlePickerPreselectsTheCurrentTitleAndReturnsTheChoice() {
        login();
        MyModifyHtitleActivity a = open(MyModifyHtitleActivity.class, picker(MyModifyHtitleActivity.class));
        loadedList(a, R.id.mdht_title_lv, 6);
        view(a, R.id.my_title_right).performClick(); // the current title (03) is already selected
        waitUntil(a::isFinishing);
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("03", result.getStringExtra("titleId"));
        assertEquals("高级讲师", result.getStringExtra("title"));

        MyModifyHtitleActivity b = open(MyModifyHtitleActivity.class, picker(MyModifyHtitleActivity.class));
        loadedList(b, R.id.mdht_title_lv, 6).performItemClick(null, 4, 4);
        view(b, R.id.my_title_right).performClick();
        assertEquals("05", shadowOf(b).getResultIntent().getStringExtra("titleId"));
        assertEquals("教授", shadowOf(b).getResultIntent().getStringExtra("title"));
        relogin(PHONE, PASSWORD); // picker mode does not save on the server
        assertEquals("03", UserInfo.getInstance().getTitleId());
    }

    @Test
    public void introductionIsSavedAndShownAgain() {
        String phone = newTeacher();
        MyModifyIntroduceActivity a = open(MyModifyIntroduceActivity.class);
        ((EditText) view(a, R.id.info_cet_description)).setText("擅长水彩与素描");
        view(a, R.id.my_title_right).performClick();
        waitForToast("修改成功");
        waitUntil(a::isFinishing);

        relogin(phone, NEW_PWD);
        assertEquals("擅长水彩与素描", UserInfo.getInstance().getRemark());
        MyModifyIntroduceActivity b = open(MyModifyIntroduceActivity.class);
        assertEquals("擅长水彩与素描", text(view(b, R.id.info_cet_description)));
    }

    @Test
    public void introductionChecksRefuseEmptyAndOver500() {
        String phone = newTeacher();
        MyModifyIntroduceActivity a = open(MyModifyIntroduceActivity.class);
        EditText info = view(a, R.id.info_cet_description);
        TextView save = view(a, R.id.my_title_right);
        info.setText("");
        save.performClick();
        waitForToast("个人简介不能为空");
        info.setText(String.join("", Collections.nCopies(501, "字")));
        save.performClick();
        waitForToast("个人简介的长度不能超过500个字");
        assertTrue(save.isEnabled());
        assertFalse(a.isFinishing());
        relogin(phone, NEW_PWD);
        assertEquals(null, UserInfo.getInstance().getRemark());
    }

    @Test
    public void locationRefreshShowsTheAddressAndConfirmSavesIt() {
        String phone = newTeacher();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        MyModifyPositionActivity a = open(MyModifyPositionActivity.class);
        String geocoder = System.getProperty("geocoder.url");
        System.setProperty("geocoder.url", backend.url() + "/nowhere");
        try { // a failed geocode is no success
            view(a, R.id.mdf_position_refresh).performClick();
            waitUntil(() -> view(a, R.id.mdf_position_refresh).isEnabled());
            settle();
            assertFalse("刷新成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("geocoder.url", geocoder);
        }
        view(a, R.id.mdf_position_refresh).performClick();
        waitForToast("刷新成功");
        assertEquals("上海市黄浦区", text(view(a, R.id.mdf_position_content)));
        assertTrue(view(a, R.id.mdf_position_refresh).isEnabled());
        Location later = new Location(LocationManager.GPS_PROVIDER); // the teacher has moved to Guangzhou
        later.setLatitude(23.12910987);
        later.setLongitude(113.2644);
        later.setAccuracy(12);
        later.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(later);
        settle();
        ShadowToast.reset();
        view(a, R.id.mdf_position_refresh).performClick();
        waitForToast("刷新成功");
        assertTrue(text(view(a, R.id.mdf_position_content)).startsWith("广东省广州市"));
        String lat = CacheBean.getClient().getLocLatitude();
        assertEquals("23.129109", lat); // cut at six decimals

        view(a, R.id.my_title_right).performClick();
        waitForToast("定位成功");
        waitUntil(a::isFinishing);
        Map<String, Object> me = BackendData.row(backend, "users", "userId", CacheBean.getClient().getUserId());
        assertEquals(Double.parseDouble(lat), (Double) me.get("lat"), 1e-9);
        assertEquals(phone, me.get("mobile"));
    }

    @Test
    public void areaPickerReturnsBothLevels() {
        MyModifyAddressActivity a = open(MyModifyAddressActivity.class, picker(MyModifyAddressActivity.class));
        ListView lv = loadedList(a, R.id.title_list_lv, 5);
        lv.performItemClick(null, 2, 2);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("南京市", lv.getAdapter().getItem(0));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(5, lv.getAdapter().getCount());
        assertFalse(a.isFinishing());
        lv.performItemClick(null, 2, 2);
        lv.performItemClick(null, 1, 1);
        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("32", result.getStringExtra("area1Id"));
        assertEquals("3205", result.getStringExtra("area2Id"));
        assertEquals("江苏省", result.getStringExtra("area1Nm"));
        assertEquals("苏州市", result.getStringExtra("area2Nm"));
    }
}
