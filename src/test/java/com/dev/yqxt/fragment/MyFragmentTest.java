package com.dev.yqxt.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dev.yqxt.TeacherTestBase;
import com.dev.yqxt.R;
import com.dev.yqxt.activity.*;
import com.dev.yqxt.ui.activity.MyActActivity;
import com.dev.yqxt.ui.activity.MyUpLoadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.dev.yqxt.Flows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The My-tab header and the My-tab menu, logged in and out. */
public class MyFragmentTest extends TeacherTestBase {
    private static final int[] ROWS = {R.id.my_ll_upload, R.id.my_ll_contact, R.id.my_ll_message, R.id.my_ll_teacher_auth,
            R.id.my_title_tv_post, R.id.my_title_tv_modify, R.id.my_chat_record_ll, R.id.my_ll_comment, R.id.my_ll_collect,
            R.id.my_ll_attention, R.id.my_lyt_desc, R.id.my_lyt_act};
    private static final Class<?>[] SCREENS = {MyUpLoadActivity.class, MyContactActivity.class, MyMessageActivity.class,
            AuthTeacherActivity.class, MyPublishActivity.class, MyModifyActivity.class, MyChatRecordActivity.class,
            MyNotesActivity.class, MyCollectActivity.class, MyAttentionActivity.class, MyDetailActivity.class, MyActActivity.class};

    private MainActivity main;
    private View my;

    private void openMyTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        view(main, R.id.bottom_my).performClick();
        idle();
        my = MyFragment.getInstance().getView();
        assertTrue(my.isShown());
    }

    private String text(int id) {
        return ((TextView) my.findViewById(id)).getText().toString();
    }

    private int badge() {
        View status = my.findViewById(R.id.my_desc_iv_status);
        return status.getVisibility() != View.VISIBLE ? 0 : shadowOf(status.getBackground()).getCreatedFromResId();
    }

    @Test
    public void headerAfterLogin() {
        openMyTab();
        assertEquals("未登录", text(R.id.my_desc_tv_name));
        assertEquals(0, badge());
        main.unreadNum = 3;
        main.refreshRedDot(3);
        assertEquals("3", ((TextView) view(main, R.id.main_tv_red_dot)).getText().toString());

        login();
        assertEquals("王晓明", text(R.id.my_desc_tv_name));
        assertEquals("北京市", text(R.id.my_desc_tv_province));
        assertEquals("北京市", text(R.id.my_desc_tv_city));
        assertEquals(R.drawable.wo_renzheng, badge());
        assertEquals(View.VISIBLE, my.findViewById(R.id.msg_unread_number).getVisibility());
        assertEquals("3", text(R.id.msg_unread_number));

        // a new, uncertified teacher without an area
        String phone = newTeacher();
        assertEquals("用户" + phone.substring(7), text(R.id.my_desc_tv_name));
        assertEquals("", text(R.id.my_desc_tv_province));
        assertEquals(R.drawable.wo_weirenzhen, badge());
    }

    @Test
    public void menuRowsOpenTheirScreens() {
        openMyTab();
        login();
        main.unreadNum = 2;
        main.refreshRedDot(2);
        ShadowActivity shadow = shadowOf(main);
        for (int i = 0; i < ROWS.length; i++) {
            my.findViewById(ROWS[i]).performClick();
            Intent next = shadow.getNextStartedActivity();
            assertNotNull("row " + i, next);
            assertEquals(SCREENS[i].getName(), next.getComponent().getClassName());
            assertNull(shadow.getNextStartedActivity());
        }
        assertEquals(0, main.unreadNum); // the message row clears the unread badges
        assertEquals(View.GONE, view(main, R.id.main_tv_red_dot).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.msg_unread_number).getVisibility());

        my.findViewById(R.id.my_title_tv_post).performClick();
        assertEquals(1004, shadow.getNextStartedActivityForResult().requestCode);
        my.findViewById(R.id.my_ll_comment).performClick();
        Intent notes = shadow.getNextStartedActivity();
        assertEquals("我的帖子", notes.getStringExtra("title"));
        assertEquals("M", notes.getStringExtra("flag"));
        my.findViewById(R.id.my_ll_collect).performClick();
        Intent collect = shadow.getNextStartedActivity();
        assertEquals("我的收藏", collect.getStringExtra("title"));
        assertEquals("S", collect.getStringExtra("flag"));
        my.findViewById(R.id.my_ll_attention).performClick();
        assertEquals(USER_ID, shadow.getNextStartedActivity().getStringExtra("userId"));
    }

    @Test
    public void postNeedsCertification() {
        openMyTab();
        newTeacher();
        my.findViewById(R.id.my_title_tv_post).performClick();
        assertEquals("您的信息还未认证，暂不能发帖", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loggedOutEveryRowLeadsToLogin() {
        openMyTab();
        Intent login = null;
        for (int row : ROWS) {
            my.findViewById(row).performClick();
            ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
            assertEquals(MyFragment.LOGIN_REQUEST_CODE, next.requestCode & 0xffff); // from the fragment
            login = next.intent;
        }
        for (int i = 0; i < ROWS.length; i++) { // nothing but the login page was opened
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        LoginActivity done = loginFrom(login, PHONE, PASSWORD);
        shadowOf(main).receiveResult(login, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        assertEquals("王晓明", text(R.id.my_desc_tv_name));
        my.findViewById(R.id.my_ll_upload).performClick();
        assertEquals(MyUpLoadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
