/*
 * Drives the certification steps in AuthTeacherActivity through their widgets. Each invalid input
 * must show its toast, leave the title button enabled, keep the same step on screen and store
 * nothing on the server. The upload tests force failures in two ways: by changing oss.endpoint, or
 * by making the backend fail one object key. Each test starts by calling newTeacher.
 */
package com.dev.yqxt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dev.libs.utils.SynUtils;
import com.dev.yqxt.activity.AuthTeacherActivity;
import com.dev.yqxt.entity.UserInfo;
import com.dev.yqxt.fragment.AuthTeacherAptitudeFragment;
import com.dev.yqxt.fragment.AuthTeacherBaseFragment;
import com.dev.yqxt.fragment.AuthTeacherExperFragment;
import com.dev.yqxt.fragment.AuthTeacherFragment;
import com.dev.yqxt.http.CertificateRequest;
import com.dev.yqxt.override.MultiLineRadioGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The input checks and error paths of the certification steps. */
public class CertificationRulesTest extends TeacherTestBase {

    /** Taps the title's right text, waits for the toast, and checks the button is usable again. */
    private static void refused(android.support.v4.app.Fragment f, String toast) {
        tapRight(f);
        waitForToast(toast);
        assertTrue(fv(f, R.id.my_title_right).isEnabled());
    }

    /**
     * Reaches the real-name step the way a user does, through the overview row, and returns the
     * fragment once it is the current step.
     */
    private static AuthTeacherAptitudeFragment realNameStep(AuthTeacherActivity host) {
        waitStep(host, AuthTeacherFragment.class);
        fv(step(host), R.id.tauth_relyt_name).performClick();
        return waitStep(host, AuthTeacherAptitudeFragment.class);
    }

    /**
     * Fields are fixed one at a time, each just enough to get past the previous toast, so the
     * toasts must appear in exactly this order.
     */
    @Test
    public void baseInfoChecksNicknameTitleSexIntroductionAndCourses() {
        String phone = newTeacher();
        AuthTeacherActivity host = authHost("base");
        AuthTeacherBaseFragment f = waitStep(host, AuthTeacherBaseFragment.class);
        MultiLineRadioGroup courses = fv(f, R.id.auth_radio_group_course);
        // The course buttons load asynchronously; waiting for all 8 keeps the later clicks from
        // hitting missing children.
        waitUntil(() -> courses.getChildCount() == 8);
        EditText nickname = fv(f, R.id.auth_cet_nickname);
        refused(f, "昵称不能为空");
        // Six Chinese characters must break the limit of 10 while 林老师ab passes it, so the check
        // counts a Chinese character as more than one unit.
        nickname.setText("林老师林老师");
        refused(f, "昵称长度不能超过10");
        nickname.setText("林老师ab");
        refused(f, "身份不能为空");
        fv(f, R.id.auth_cet_identity).performClick();
        // Hands back a title as the picker would, through titleId and title extras, without
        // running the picker itself.
        shadowOf(host).receiveResult(nextStarted(host), Activity.RESULT_OK, new Intent().putExtra("titleId", "02").putExtra("title", "讲师"));
        refused(f, "性别不能为空");
        fv(f, R.id.auth_cet_gender).performClick();
        dialog(R.id.mdf_sex_male).findViewById(R.id.mdf_sex_male).performClick();
        ((EditText) fv(f, R.id.auth_cet_description)).setText(String.join("", Collections.nCopies(501, "字")));
        refused(f, "个人简介的长度不能超过500个字");
        ((EditText) fv(f, R.id.auth_cet_description)).setText("");
        // Four checked courses, one more than the maximum of three.
        for (int i = 0; i < 4; i++) {
            courses.getChildAt(i).performClick();
        }
        refused(f, "教师课程最多可选择3项");
        // The same fragment still being current shows that no refusal moved on to the next step.
        assertSame(f, step(host));
        relogin(phone, NEW_PWD);
        // After logging in again, the default name 用户 plus the phone digits from index 7 and a
        // null titleId show that nothing was saved; a phone ending 1234 would give 用户1234.
        assertEquals("用户" + phone.substring(7), UserInfo.getInstance().getUserNm());
        assertEquals(null, UserInfo.getInstance().getTitleId());
    }

    @Test
    public void realNameChecksEveryFieldAndPhotosBeforeSubmitting() throws Exception {
        newTeacher();
        AuthTeacherActivity host = authHost(null);
        AuthTeacherAptitudeFragment f = realNameStep(host);
        refused(f, "证件类型不能为空");
        chooseIdType(f, 0); // the chooser is titled 请选择证件类型
        refused(f, "证件编号不能为空");
        EditText number = fv(f, R.id.auth_cet_card_num);
        // One number contains a non-digit and one has month 13; both must fail the format check.
        for (String bad : new String[] {"110101199001|51234", "110101199013151234"}) {
            number.setText(bad);
            refused(f, "身份证号格式有误");
        }
        number.setText("110101199001|51234"); // no birth date in it, the picker opens at its default
        DatePicker picker = touchBirth(f, false);
        // DatePicker months are zero-based, so 1980, 0, 1 is January 1, 1980.
        assertEquals(Arrays.asList(1980, 0, 1), Arrays.asList(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()));
        // An ID ending in x is accepted, since the next toast is about the name.
        number.setText("11010119900315123x");
        refused(f, "真实姓名不能为空");
        ((EditText) fv(f, R.id.auth_cet_real_name)).setText("林小红");
        refused(f, "出生日期不能为空");
        touchBirth(f, true);
        refused(f, "证件照片1不能为空");
        photo(host, f, R.id.auth_iv_card_photo1, false);
        // With only the front photo set, the refusal names the second photo.
        refused(f, "身份证需要拍摄正反两面，证件照片2不能为空");
        assertSame(f, step(host));
        // An idInfo reply with no data key shows that no real-name record was stored.
        assertFalse(call(CertificateRequest.idInfo()).containsKey("data"));
    }

    /**
     * Makes the upload fail by pointing oss.endpoint elsewhere. The finally block restores it so
     * that later tests upload normally.
     */
    @Test
    public void anUploadWithAWrongSignatureIsRefusedAndNothingIsSubmitted() throws Exception {
        newTeacher();
        AuthTeacherActivity host = authHost(null);
        AuthTeacherAptitudeFragment f = realNameStep(host);
        // With choice 1 instead of the ID card at 0, E12345678 passes the checks and one photo is
        // enough to reach the upload.
        chooseIdType(f, 1);
        ((EditText) fv(f, R.id.auth_cet_card_num)).setText("E12345678");
        ((EditText) fv(f, R.id.auth_cet_real_name)).setText("林小红");
        touchBirth(f, true);
        photo(host, f, R.id.auth_iv_card_photo1, false);
        String endpoint = System.getProperty("oss.endpoint");
        System.setProperty("oss.endpoint", endpoint + "/other"); // the signed resource no longer matches the stored key
        try {
            tapRight(f);
            confirmMobileUpload();
            waitForToast("有图片上传失败，请稍后重试");
        } finally {
            System.setProperty("oss.endpoint", endpoint);
        }
        // After the failure the button is usable again, the step is unchanged and nothing was
        // submitted.
        assertTrue(fv(f, R.id.my_title_right).isEnabled());
        assertSame(f, step(host));
        assertFalse(call(CertificateRequest.idInfo()).containsKey("data"));
    }

    /**
     * Makes the failing upload answer first and the good one last, then checks that the fragment
     * still refuses to submit.
     */
    @Test
    public void oneFailedUploadOfTwoIsNotSubmittedWhenTheOtherSucceedsLast() throws Exception {
        newTeacher();
        AuthTeacherActivity host = authHost(null);
        AuthTeacherAptitudeFragment f = realNameStep(host);
        chooseIdType(f, 0);
        ((EditText) fv(f, R.id.auth_cet_card_num)).setText("110101199003151234");
        ((EditText) fv(f, R.id.auth_cet_real_name)).setText("林小红");
        touchBirth(f, true);
        photo(host, f, R.id.auth_iv_card_photo1, false);
        photo(host, f, R.id.auth_iv_card_photo2, true);
        tapRight(f);
        // uuids is read reflectively; the fragment sets it once the tap starts preparing uploads,
        // and the test needs it to know which object key to fail.
        waitUntil(() -> Screens.get(f, AuthTeacherAptitudeFragment.class, "uuids") != null);
        String[] uuids = (String[]) Screens.get(f, AuthTeacherAptitudeFragment.class, "uuids");
        // The failing path is /oss/img/ plus today's yyyyMMdd date, then the first uuid and .png.
        BackendData.fail(backend, "/oss/img/" + SynUtils.getCurrentTime("yyyyMMdd") + "/" + uuids[0] + ".png");
        synchronized (BackendData.state(backend)) { // the other photo is stored only after the failure is in
            confirmMobileUpload();
            // uploadNum reaching 1 while the state lock is held means the failed upload has been
            // counted before the good one can be stored.
            waitUntil(() -> Integer.valueOf(1).equals(Screens.get(f, AuthTeacherAptitudeFragment.class, "uploadNum")));
        }
        waitForToast("有图片上传失败，请稍后重试");
        assertTrue(fv(f, R.id.my_title_right).isEnabled());
        assertSame(f, step(host));
        assertFalse(call(CertificateRequest.idInfo()).containsKey("data"));
    }

    /**
     * The client accepts an end month before the start month; only the server's reply rejects it.
     */
    @Test
    public void experienceChecksEachBlockAndTheServerRefusesReversedDates() {
        newTeacher();
        AuthTeacherActivity host = authHost("expre");
        AuthTeacherExperFragment f = waitStep(host, AuthTeacherExperFragment.class);
        EditText desc = fv(f, R.id.expre_cet_one_desc);
        desc.setText("少年宫美术老师");
        refused(f, "第1个教学经历的起始时间不能为空");
        pickMonth(f, R.id.exper_cet_one_start_date, 2016, 5);
        refused(f, "第1个教学经历的结束时间不能为空");
        // End 2015-09 comes before start 2016-05, which the server later refuses.
        pickMonth(f, R.id.exper_cet_one_end_date, 2015, 9);
        // A description of spaces only counts as empty.
        desc.setText("   ");
        refused(f, "第1个教学经历的经历描述不能为空");
        desc.setText("少年宫美术老师");
        // Adding a second block makes it checked too, so its missing start date is refused under
        // number 2.
        fv(f, R.id.expre_iv_add).performClick();
        ((EditText) fv(f, R.id.expre_cet_two_desc)).setText("画室");
        refused(f, "第2个教学经历的起始时间不能为空");
        // Deleting the second block leaves only block one, so the submit reaches the server.
        fv(f, R.id.expre_iv_delete).performClick();
        refused(f, "开始时间不能晚于结束时间");
        // The host stays open and no experience was stored after the server's refusal.
        assertFalse(host.isFinishing());
        assertFalse(call(CertificateRequest.teachingExpInfo()).containsKey("data"));
    }

    @Test
    public void aTapOnTheExperienceLayoutHidesTheKeyboard() {
        newTeacher();
        AuthTeacherExperFragment f = waitStep(authHost("expre"), AuthTeacherExperFragment.class);
        View main = fv(f, R.id.auth_exper_lyt_main);
        // A listener must be attached, otherwise performClick would do nothing and the keyboard
        // check would prove nothing.
        assertNotNull(shadowOf(main).getOnClickListener());
        InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        TextView desc = fv(f, R.id.expre_cet_one_desc);
        // The keyboard is shown first so that hiding it is observable.
        imm.showSoftInput(desc, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        main.performClick();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
