package com.dev.yqxt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.dev.libs.utils.AESUtils;
import com.dev.yqxt.activity.AuthTeacherActivity;
import com.dev.yqxt.common.AppConstant;
import com.dev.yqxt.entity.UserInfo;
import com.dev.yqxt.http.UserRequest;
import com.dev.yqxt.utils.HttpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.yutils.common.Callback;
import org.yutils.http.RequestParams;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of tests: fresh teachers, server calls through the app's requests, the certification host. */
public abstract class TeacherTestBase extends AppTest {
    protected static final String NEW_PWD = "abc123";

    /** Registers a fresh teacher (139…) with the app's own requests and logs it in; returns the phone. */
    protected String newTeacher() {
        String phone = Flows.freshPhone();
        UserRequest code = UserRequest.sendCode();
        code.setMobileNo(phone);
        code.setVcType("R");
        call(code);
        String prefix = String.valueOf(call(UserRequest.getRandomCode()).get("data"));
        UserRequest reg = UserRequest.register();
        reg.setMobileNo(phone);
        reg.setValidateCode(backend.lastSmsCode(phone));
        reg.setUserType("T");
        reg.setPassword(Base64.encodeToString(AESUtils.encrypt((prefix + NEW_PWD).getBytes(), AppConstant.KEY_BYTES), Base64.DEFAULT));
        call(reg);
        relogin(phone, NEW_PWD);
        return phone;
    }

    /** Logs in again, so UserInfo is what getUserInfo answers now. */
    protected void relogin(String phone, String password) {
        CacheBean.getClient().setStatus(0);
        UserInfo.releaseInstance();
        login(phone, password);
    }

    /** Posts a request through HttpUtil and waits for its reply's map (fails on an error reply). */
    @SuppressWarnings("unchecked")
    protected static Map<String, Object> call(RequestParams params) {
        Object[] out = new Object[1];
        HttpUtil.post(params, new Callback.DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                out[0] = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                out[0] = ex;
            }
        });
        waitUntil(() -> out[0] != null);
        if (out[0] instanceof Throwable) {
            throw new AssertionError("request failed: " + ((Throwable) out[0]).getMessage());
        }
        return (Map<String, Object>) out[0];
    }

    /** AuthTeacherActivity as its callers start it (skip null, "base" or "expre"). */
    protected static AuthTeacherActivity authHost(String skip) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthTeacherActivity.class);
        if (skip != null) {
            intent.putExtra("skip", skip);
        }
        return Robolectric.buildActivity(AuthTeacherActivity.class, intent).setup().get();
    }

    protected static Fragment step(AuthTeacherActivity host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.auth_flt_main);
    }

    /** Waits until the host shows a step of this class, with its view. */
    @SuppressWarnings("unchecked")
    protected static <F extends Fragment> F waitStep(AuthTeacherActivity host, Class<F> cls) {
        waitUntil(() -> cls.isInstance(step(host)) && step(host).getView() != null);
        return (F) step(host);
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V fv(Fragment f, int id) {
        return (V) f.getView().findViewById(id);
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The latest dialog, once it is showing and holds a view with this id (0: any). */
    protected static Dialog dialog(int id) {
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && (id == 0 || d.findViewById(id) != null);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the ID type at this row of the chooser (the list loads in the background). */
    protected static void chooseIdType(Fragment f, int row) {
        waitUntil(() -> {
            fv(f, R.id.auth_cet_card_type).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.window_title) != null;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("请选择证件类型", text(d.findViewById(R.id.window_title)));
        ((ListView) d.findViewById(R.id.window_listview)).performItemClick(null, row, row);
        d.findViewById(R.id.window_ok).performClick();
    }

    /** Touches the birth date field and accepts the date the picker opens at; returns the picker. */
    protected static DatePicker touchBirth(Fragment f, boolean accept) {
        fv(f, R.id.auth_cet_birth).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog d = (DatePickerDialog) dialog(0);
        DatePicker picker = d.getDatePicker();
        if (accept) {
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return picker;
    }

    /** A real picture file of this format (png / jpg). */
    protected static File picture(File file, String format) throws IOException {
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        img.setRGB(3, 4, 0xff8800);
        file.getParentFile().mkdirs();
        ImageIO.write(img, format, file);
        return file;
    }

    /**
     * Fills an ID photo slot as the user does: the slot's popup, then the gallery (a picture file
     * handed back as the result's data) or the camera (the picture written to EXTRA_OUTPUT).
     * Returns the file the camera wrote, or the gallery file.
     */
    protected static File photo(AuthTeacherActivity host, Fragment f, int slot, boolean camera) throws IOException {
        fv(f, slot).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(camera ? R.id.auth_popwind_take_photo : R.id.auth_popwind_sel_photo).performClick();
        Intent request = nextStarted(host);
        File file;
        Intent data = null;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
            file = picture(new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), "jpg");
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
            file = picture(new File(host.getCacheDir(), "gallery" + slot + ".png"), "png");
            data = new Intent().setData(Uri.fromFile(file));
        }
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, data);
        return file;
    }

    /** After 下一步 with new photos: the speed test and the uuids run, then the mobile-network question is answered 是. */
    protected static void confirmMobileUpload() {
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && "您当前处于非wifi网络，上传作品时会耗费大量流量，是否继续".equals(String.valueOf(shadowOf(d).getTitle()));
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks a month in an experience date field through its picker (month from 1). */
    protected static void pickMonth(Fragment f, int field, int year, int month) {
        fv(f, field).performClick();
        DatePickerDialog d = (DatePickerDialog) dialog(0);
        d.getDatePicker().updateDate(year, month - 1, 1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tapRight(Fragment f) {
        View right = fv(f, R.id.my_title_right);
        assertTrue(right.isEnabled());
        right.performClick();
    }
}
