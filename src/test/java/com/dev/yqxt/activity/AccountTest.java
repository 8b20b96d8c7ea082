/*
 * Exercises login, registration, password change and the verification-code countdown through the
 * real activities against the test backend, checking toasts, button states, started intents and
 * the shared client state. The client's status serves as the login marker: the tests expect 7
 * after a successful login or registration and 0 after a refused one. Several tests call logout
 * and then log in again to prove which password the server now accepts. newTeacher from the base
 * class supplies a fresh account where a test changes a password, so the shared account's password
 * stays as the other tests expect.
 */
package com.dev.yqxt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dev.yqxt.TeacherTestBase;
import com.dev.yqxt.CacheBean;
import com.dev.yqxt.R;
import com.dev.yqxt.common.AppConstant;
import com.dev.yqxt.entity.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.dev.yqxt.Flows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Logging in, registering, changing the password and the rules they rest on. */
public class AccountTest extends TeacherTestBase {

    private void click(Activity a, int id) {
        view(a, id).performClick();
    }

    /**
     * Only calls startBackend; the tests calling it then expect a refused login to leave the
     * client at status 0.
     */
    private void logout() {
        startBackend();
    }

    @Test
    public void logInFillsClientAndUserInfo() {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(first, R.id.login_tv_register);
        // Register is started for a result, so the login screen can finish once registration
        // succeeds.
        Intent reg = shadowOf(first).getNextStartedActivityForResult().intent;
        assertEquals(RegisterActivity.class.getName(), reg.getComponent().getClassName());
        shadowOf(first).receiveResult(reg, Activity.RESULT_OK, new Intent()); // registered, so logged in too
        assertTrue(first.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());

        // loginFrom drives the login screen with these credentials; the checks below read what the
        // reply put into the client and UserInfo.
        LoginActivity a = loginFrom(new Intent(), PHONE, PASSWORD);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // 7 is the status a logged-in client holds.
        assertEquals(7, CacheBean.getClient().getStatus());
        assertEquals(USER_ID, CacheBean.getClient().getUserId());
        assertFalse(CacheBean.getClient().getSessionId().isEmpty());
        assertEquals("王晓明", UserInfo.getInstance().getUserNm());
        assertEquals("2", UserInfo.getInstance().getAuthStatus());
        assertEquals("avatar_1000000001", CacheBean.getClient().getAvatarUid());
    }

    @Test
    public void registerLogsInAndOffersCertification() {
        ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity a = c.get();
        String phone = freshPhone();
        // Taps send for the fresh phone and returns the code used below to register.
        String code = sendCode(a, backend, phone);
        assertEquals("验证码已发送至您的手机,请注意查收", ShadowToast.getTextOfLatestToast());
        // While counting down, the send button is replaced by the grey label.
        assertEquals(View.GONE, view(a, R.id.rgs_btn_code).getVisibility());
        TextView grey = view(a, R.id.rgs_btn_code_grey);
        waitUntil(() -> grey.getText().toString().matches("8\\ds")); // counting down from 90 s

        // Submits the code and password and returns the certification offer shown after
        // registration.
        AlertDialog offer = register(a, code, "pw2016ab");
        assertEquals(7, CacheBean.getClient().getStatus());
        // A new account is named 用户 plus the phone from index 7 on, its last four digits for an
        // 11-digit number.
        assertEquals("用户" + phone.substring(7), UserInfo.getInstance().getUserNm());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click handler run before the started intent is read.
        idle();
        Intent auth = nextStarted(a);
        assertEquals(AuthTeacherActivity.class.getName(), auth.getComponent().getClassName());
        // The certification screen is opened with skip set to base, one of the values authHost
        // accepts.
        assertEquals("base", auth.getStringExtra("skip"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        // Takes the register screen through the rest of its lifecycle before the account logs in
        // again.
        c.pause().stop().destroy();

        // the new account logs in again with its password
        logout();
        login(phone, "pw2016ab");
    }

    @Test
    public void changePasswordThenOnlyTheNewOneWorks() {
        // newTeacher registers and logs in a fresh teacher with NEW_PWD, so changing its password
        // leaves the shared account alone.
        String phone = newTeacher();
        MyModifyActivity modify = Robolectric.buildActivity(MyModifyActivity.class).setup().get();
        click(modify, R.id.modify_tv_pwd);
        // The password screen is built from the intent the modify screen started.
        MyModifyPwdActivity a = Robolectric.buildActivity(MyModifyPwdActivity.class, nextStarted(modify)).setup().get();
        type(a, R.id.mdf_pwd_old, NEW_PWD);
        type(a, R.id.mdf_pwd_new, "newpw456");
        type(a, R.id.mdf_pwd_confirm, "newpw456");
        click(a, R.id.mdf_pwd_edit);
        waitForToast("密码修改成功");
        assertTrue(a.isFinishing());

        logout();
        LoginActivity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(old, R.id.login_cet_phone, phone);
        type(old, R.id.login_cet_pwd, NEW_PWD);
        click(old, R.id.login_btn);
        // The old password is refused with the server's message and the client stays at status 0.
        waitForToast("用户名或密码错误");
        assertEquals(0, CacheBean.getClient().getStatus());
        // Then the new password logs in.
        login(phone, "newpw456");
    }

    @Test
    public void registerInputChecks() {
        ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity a = c.get();
        String phone = freshPhone();
        // Each row is typed in and submitted, and the checks run in this order, so a row is valid
        // up to the field it breaks: the fourth row has a 5-character password, below the 6 to 16
        // range, and the last has every field valid but the agreement unread.
        String[][] cases = {
                // phone, pwd, pwd2, code, toast
                {"", "abc123", "abc123", "1", "电话号码不能为空"},
                {"1390000", "abc123", "abc123", "1", "电话号码格式不正确"},
                {phone, "", "abc123", "1", "密码不能为空"},
                {phone, "abc12", "abc12", "1", "密码必须是6~16位以内的字符"},
                {phone, "abc123", "", "1", "确认密码不能为空"},
                {phone, "abc123", "abc124", "1", "两次密码不一致，请重新输入"},
                {phone, "abc123", "abc123", " ", "验证码不能为空"},
                {phone, "abc123", "abc123", "123456", "请先阅读《向艺协议》"},
        };
        for (String[] k : cases) {
            type(a, R.id.rgs_cet_phone, k[0]);
            type(a, R.id.rgs_cet_pwd, k[1]);
            type(a, R.id.rgs_cet_pwd2, k[2]);
            // The code " " gives the empty-code toast, so a blank code counts as empty.
            type(a, R.id.rgs_cet_code, k[3]);
            click(a, R.id.rgs_btn);
            assertEquals(k[4], ShadowToast.getTextOfLatestToast());
        }
        // the send-code button checks the phone too
        type(a, R.id.rgs_cet_phone, "12345");
        click(a, R.id.rgs_btn_code);
        assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());
        // a wrong code is refused by the server; the button comes back
        click(a, R.id.rgs_btn_read);
        type(a, R.id.rgs_cet_phone, phone);
        click(a, R.id.rgs_btn);
        // The submit button is disabled while the request runs and enabled again after the
        // refusal.
        assertFalse(view(a, R.id.rgs_btn).isEnabled());
        waitForToast("验证码错误");
        waitUntil(() -> view(a, R.id.rgs_btn).isEnabled());
        assertEquals(0, CacheBean.getClient().getStatus());
        // a registered number gets no code
        type(a, R.id.rgs_cet_phone, PHONE);
        click(a, R.id.rgs_btn_code);
        waitForToast("该手机号已注册");
        waitUntil(() -> view(a, R.id.rgs_btn_code).isEnabled());
        assertEquals(View.VISIBLE, view(a, R.id.rgs_btn_code).getVisibility());
        // No code was recorded for the already registered number.
        assertNull(backend.lastSmsCode(PHONE));
        c.pause().stop().destroy();
    }

    @Test
    public void loginChecksAndRefusal() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, R.id.login_btn);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.login_cet_phone, PHONE);
        click(a, R.id.login_btn);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Neither empty-field check opened a dialog, so no request was sent.
        assertNull(ShadowDialog.getLatestDialog());

        // a wrong password: the server's errorMsg, the button back, still logged out
        type(a, R.id.login_cet_pwd, "654321");
        click(a, R.id.login_btn);
        assertFalse(view(a, R.id.login_btn).isEnabled());
        waitForToast("用户名或密码错误");
        waitUntil(() -> view(a, R.id.login_btn).isEnabled());
        // The request's dialog is closed after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
        assertEquals(0, CacheBean.getClient().getStatus());
        // the next try takes a fresh one-time prefix (the used one would be refused as 请求已过期)
        type(a, R.id.login_cet_pwd, PASSWORD);
        click(a, R.id.login_btn);
        waitUntil(a::isFinishing);
        assertEquals(7, CacheBean.getClient().getStatus());
    }

    @Test
    public void changePasswordChecks() {
        login();
        // The dialog left by login; if a check below sent a request, a newer dialog would be the
        // latest, which the assertSame after the loop checks.
        Dialog loginDialog = ShadowDialog.getLatestDialog();
        MyModifyPwdActivity a = Robolectric.buildActivity(MyModifyPwdActivity.class).setup().get();
        // Client-side checks in order; the fourth row uses the current password as the new one.
        String[][] cases = {
                // old, new, confirm, toast
                {"", "abc123", "abc123", "旧密码不能为空！"},
                {PASSWORD, "", "", "新密码不能为空！"},
                {PASSWORD, "abc12", "abc12", "密码必须是6~16位以内的字符"},
                {PASSWORD, PASSWORD, PASSWORD, "新密码不能与旧密码相同"},
                {PASSWORD, "abc123", "", "确认密码不能为空！"},
                {PASSWORD, "abc123", "abc124", "两次密码不一致！"},
        };
        for (String[] k : cases) {
            type(a, R.id.mdf_pwd_old, k[0]);
            type(a, R.id.mdf_pwd_new, k[1]);
            type(a, R.id.mdf_pwd_confirm, k[2]);
            click(a, R.id.mdf_pwd_edit);
            assertEquals(k[3], ShadowToast.getTextOfLatestToast());
        }
        assertSame(loginDialog, ShadowDialog.getLatestDialog()); // no request was made
        // a wrong old password is refused by the server and nothing changes
        type(a, R.id.mdf_pwd_old, "000000");
        type(a, R.id.mdf_pwd_new, "abc123");
        type(a, R.id.mdf_pwd_confirm, "abc123");
        click(a, R.id.mdf_pwd_edit);
        waitForToast("原密码错误");
        // Waits for the request's dialog to close.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
        // Logging in again with PASSWORD shows the refused change left the password as it was.
        logout();
        login();
    }

    @Test
    public void networkErrorShowsToastAndRestoresButtons() {
        // The server URL is pointed at loopback port 1, where no server is listening, and restored
        // in finally so later tests reach the backend again.
        String saved = AppConstant.REQUEST_SERVER_URL;
        AppConstant.REQUEST_SERVER_URL = "http://127.0.0.1:1";
        try {
            LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(a, R.id.login_cet_phone, PHONE);
            type(a, R.id.login_cet_pwd, PASSWORD);
            click(a, R.id.login_btn);
            // String.valueOf turns a missing toast into "null", so the check can run before any
            // toast is shown.
            waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络连接失败"));
            waitUntil(() -> view(a, R.id.login_btn).isEnabled());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(a.isFinishing());
            assertEquals(0, CacheBean.getClient().getStatus());

            // Reset so the register screen's failure toast can't be matched by the login's.
            ShadowToast.reset();
            RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            type(r, R.id.rgs_cet_phone, freshPhone());
            click(r, R.id.rgs_btn_code);
            waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络连接失败"));
            waitUntil(() -> view(r, R.id.rgs_btn_code).isEnabled());
            assertEquals(View.VISIBLE, view(r, R.id.rgs_btn_code).getVisibility());
            // After the failed send, the send button is back and the grey countdown label is
            // hidden.
            assertEquals(View.GONE, view(r, R.id.rgs_btn_code_grey).getVisibility());
        } finally {
            AppConstant.REQUEST_SERVER_URL = saved;
        }
    }

    /** After a countdown runs out, the next one starts again at 90 s; leaving the screen mid-countdown brings the button back. */
    @Test
    public void codeCountdownRestartsAt90() {
        ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity a = c.get();
        TextView grey = view(a, R.id.rgs_btn_code_grey);
        View send = view(a, R.id.rgs_btn_code);
        String phone = freshPhone();
        // maxTime is set to 2 through reflection, so the first countdown ends in about two
        // seconds.
        ReflectionHelpers.setField(a, "maxTime", 2); // a short first countdown (the timer runs in real time)
        sendCode(a, backend, phone);
        waitUntil(() -> send.getVisibility() == View.VISIBLE && grey.getVisibility() == View.GONE);
        settle();
        // Cleared so the wait below sees the new countdown's first text.
        grey.setText("");
        send.performClick();
        waitUntil(() -> grey.getText().length() > 0);
        // The second countdown starts at 90s, not at the shortened 2.
        assertEquals("90s", grey.getText().toString());
        assertEquals(View.VISIBLE, grey.getVisibility());
        // Stopping and restarting mid-countdown; afterwards the send button is back and the grey
        // label hidden.
        c.pause().stop().restart().start().resume();
        settle();
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(View.GONE, grey.getVisibility());
        c.pause().stop().destroy();
    }
}
