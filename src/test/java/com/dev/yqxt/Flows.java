package com.dev.yqxt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dev.yqxt.activity.LoginActivity;
import com.dev.yqxt.activity.RegisterActivity;
import com.dev.yqxt.backend.Backend;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Random;

import static com.dev.yqxt.AppTest.waitUntil;
import static org.robolectric.Shadows.shadowOf;

/** Account steps run through the app's own screens: register and log in. */
public final class Flows {
    public static final String OFFER = "是否马上去完善教师认证信息";
    private static final Random RANDOM = new Random();

    private Flows() {
    }

    public static String freshPhone() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps 获取验证码 and returns the code the backend's SMS stand-in sent. */
    public static String sendCode(RegisterActivity a, Backend backend, String phone) {
        type(a, R.id.rgs_cet_phone, phone);
        a.findViewById(R.id.rgs_btn_code).performClick();
        waitUntil(() -> backend.lastSmsCode(phone) != null && a.findViewById(R.id.rgs_btn_code_grey).isShown());
        return backend.lastSmsCode(phone);
    }

    /** Fills the rest of the register form (agreement ticked), taps 注册 and waits for the certification offer. */
    public static AlertDialog register(RegisterActivity a, String code, String pwd) {
        type(a, R.id.rgs_cet_pwd, pwd);
        type(a, R.id.rgs_cet_pwd2, pwd);
        type(a, R.id.rgs_cet_code, code);
        a.findViewById(R.id.rgs_btn_read).performClick();
        a.findViewById(R.id.rgs_btn).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && OFFER.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the LoginActivity a caller started (its intent) and returns it when it has finished. */
    public static LoginActivity loginFrom(Intent intent, String phone, String pwd) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(a, R.id.login_cet_phone, phone);
        type(a, R.id.login_cet_pwd, pwd);
        a.findViewById(R.id.login_btn).performClick();
        waitUntil(a::isFinishing);
        return a;
    }

    /** Runs what the main looper has due (fragment transactions, dialog button messages). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
