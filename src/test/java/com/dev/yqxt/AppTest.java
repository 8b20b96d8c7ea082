package com.dev.yqxt;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dev.yqxt.activity.LoginActivity;
import com.dev.yqxt.backend.Backend;
import com.dev.yqxt.entity.Client;
import com.dev.yqxt.entity.UserInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the replacement backend on a free port, a logged-out client, and
 * helpers to wait for the app's background requests and to log in through LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The ready teacher of the backend's data file. */
    protected static final String PHONE = "13800000000";
    protected static final String PASSWORD = "123456";
    protected static final String USER_ID = "1000000001";

    protected Backend backend;

    @Before
    public void startBackend() {
        backend = TestServer.get();
        Client client = CacheBean.getClient();
        client.setStatus(0);
        client.setUserId("");
        client.setSessionId(null);
        client.setImPassword(null);
        client.setLocLatitude(null);
        client.setLocLongitude(null);
        client.setLocation(null);
        CacheBean.location = null;
        UserInfo.releaseInstance();
    }

    /** Runs the main looper until cond holds (the app's requests answer on other threads). */
    protected static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    /** Lets pending requests answer and the main looper settle. */
    protected static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Activity activity, int id) {
        return (V) activity.findViewById(id);
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs the ready teacher in the way the user does: LoginActivity, phone, password, 登录. */
    protected void login() {
        login(PHONE, PASSWORD);
    }

    protected void login(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) view(activity, R.id.login_cet_phone)).setText(phone);
        ((EditText) view(activity, R.id.login_cet_pwd)).setText(password);
        view(activity, R.id.login_btn).performClick();
        waitUntil(() -> CacheBean.getClient().getStatus() == 7 && UserInfo.getInstance().getUserId() != null);
    }
}
