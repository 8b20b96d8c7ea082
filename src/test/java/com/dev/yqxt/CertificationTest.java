/*
 * Goes through teacher certification end to end against the backend: the overview's status labels
 * and rows, and each step saving and then opening the next. Pickers run as separate activities,
 * and their results are fed back to the host by hand. Saved data is checked by logging in again,
 * by reopening a step, or by reading the server's records. runPicker, label and back wrap the
 * moves that repeat across tests.
 */
package com.dev.yqxt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.yqxt.activity.AuthTeacherActivity;
import com.dev.yqxt.activity.MainActivity;
import com.dev.yqxt.activity.MyModifyAddressActivity;
import com.dev.yqxt.activity.MyModifyHtitleActivity;
import com.dev.yqxt.entity.UserInfo;
import com.dev.yqxt.fragment.AuthTeacherAptitudeFragment;
import com.dev.yqxt.fragment.AuthTeacherBaseFragment;
import com.dev.yqxt.fragment.AuthTeacherEduFragment;
import com.dev.yqxt.fragment.AuthTeacherExperFragment;
import com.dev.yqxt.fragment.AuthTeacherFragment;
import com.dev.yqxt.fragment.AuthTeacherLicenseFragment;
import com.dev.yqxt.http.CertificateRequest;
import com.dev.yqxt.override.MultiLineRadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher certification host and its steps, as the user goes through them. */
public class CertificationTest extends TeacherTestBase {

    private static AuthTeacherFragment overview(AuthTeacherActivity host) {
        return waitStep(host, AuthTeacherFragment.class);
    }

    /** Waits until a status label of a new overview reads this and is shown. */
    private static void label(int id, String text) {
        // Each call opens a fresh host, so the label reflects what the server reports now.
        AuthTeacherFragment f = overview(authHost(null));
        // Labels are filled after a request answers, so the text is waited for before the
        // visibility is checked.
        waitUntil(() -> text.equals(text(fv(f, id))));
        assertEquals(View.VISIBLE, fv(f, id).getVisibility());
    }

    private static void back(AuthTeacherActivity host) {
        // Sends the back key through onKeyDown. From a step this returns to the overview; from the
        // overview it finishes the host.
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Runs a picker the fragment started, taps rows (and save, for the title list), hands the result back. */
    private static Activity runPicker(AuthTeacherActivity host, int listId, int count, int... rows) {
        Intent request = nextStarted(host);
        // The picker must be the activity the host started last, started with from set to the base
        // fragment.
        assertEquals("AuthTeacherBaseFragment", request.getStringExtra("from"));
        // The title list id selects MyModifyHtitleActivity; any other id is taken as the address
        // picker.
        Class<? extends Activity> cls = listId == R.id.mdht_title_lv ? MyModifyHtitleActivity.class : MyModifyAddressActivity.class;
        // The picker is built with the host's own intent, so it sees the same extras.
        Activity picker = Robolectric.buildActivity(cls, request).setup().get();
        ListView lv = view(picker, listId);
        // The list loads asynchronously, so the test waits for the expected number of rows before
        // clicking.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
        for (int row : rows) {
            // Rows are clicked in order. For the address picker this is two levels: row 3, then
            // row 0, gives 浙江省 杭州市.
            lv.performItemClick(null, row, row);
        }
        // Only the title picker needs its save tap; the address picker sets its result from the
        // row clicks alone.
        if (cls == MyModifyHtitleActivity.class) {
            view(picker, R.id.my_title_right).performClick();
        }
        // Robolectric does not route results between activities, so the picker's result code and
        // intent are passed to the host by hand.
        shadowOf(host).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    @Test
    public void overviewShowsStatusLabelsAndRowsOpenTheSteps() {
        login();
        // The ready teacher has all three parts approved.
        for (int id : new int[] {R.id.tauth_tv_name_status, R.id.tauth_tv_edu_status, R.id.tauth_tv_license_status}) {
            label(id, "审核通过");
        }
        AuthTeacherActivity host = authHost(null);
        int[] rows = {R.id.tauth_relyt_name, R.id.tauth_relyt_edu, R.id.tauth_relyt_license};
        List<Class<? extends Fragment>> steps = Arrays.asList(AuthTeacherAptitudeFragment.class, AuthTeacherEduFragment.class,
                AuthTeacherLicenseFragment.class);
        // Each row opens its own step, and back returns to the overview before the next row.
        for (int i = 0; i < rows.length; i++) {
            fv(overview(host), rows[i]).performClick();
            waitStep(host, steps.get(i));
            back(host);
        }
        overview(host);
        back(host);
        // Back on the overview finishes the host.
        assertTrue(host.isFinishing());

        ActivityController<AuthTeacherActivity> rotated = Robolectric.buildActivity(AuthTeacherActivity.class).setup();
        overview(rotated.get());
        rotated.recreate(); // the restored overview is the only step
        settle();
        // Exactly one fragment after recreation shows that the restored overview was not added a
        // second time.
        assertEquals(1, rotated.get().getSupportFragmentManager().getFragments().size());
        back(rotated.get());
        assertTrue(rotated.get().isFinishing());
    }

    @Test
    public void baseInfoIsSavedThenTheRealNameStepOpens() {
        String phone = newTeacher();
        AuthTeacherActivity host = authHost("base");
        AuthTeacherBaseFragment f = waitStep(host, AuthTeacherBaseFragment.class);
        MultiLineRadioGroup courses = fv(f, R.id.auth_radio_group_course);
        waitUntil(() -> courses.getChildCount() == 8);
        // The id field shows the logged-in client's userId.
        assertEquals(CacheBean.getClient().getUserId(), text(fv(f, R.id.auth_cet_id)));
        ((EditText) fv(f, R.id.auth_cet_nickname)).setText("林老师");

        fv(f, R.id.auth_cet_identity).performClick();
        // The title list has 6 rows; row 3 is 副教授, which is saved as titleId 04.
        runPicker(host, R.id.mdht_title_lv, 6, 3);
        assertEquals("副教授", text(fv(f, R.id.auth_cet_identity)));
        fv(f, R.id.auth_cet_address).performClick();
        // There are 5 top-level rows; row 3 and then its row 0 give the province and city shown
        // next.
        runPicker(host, R.id.title_list_lv, 5, 3, 0);
        assertEquals("浙江省 杭州市", text(fv(f, R.id.auth_cet_address)));

        fv(f, R.id.auth_cet_gender).performClick();
        Dialog sex = dialog(R.id.mdf_sex_female);
        sex.findViewById(R.id.mdf_sex_female).performClick();
        // Choosing a sex closes the dialog and fills the field.
        assertFalse(sex.isShowing());
        assertEquals("女", text(fv(f, R.id.auth_cet_gender)));

        // Course buttons 0 and 5 are saved as class ids 1 and 6, as the check after logging in
        // again shows.
        courses.getChildAt(0).performClick();
        courses.getChildAt(5).performClick();
        ((EditText) fv(f, R.id.auth_cet_description)).setText("十年教龄");
        tapRight(f);
        waitForToast("教师基本资料保存成功");
        waitStep(host, AuthTeacherAptitudeFragment.class);

        // Logging in again reloads the profile, so the values below come from the server, not the
        // screen.
        relogin(phone, NEW_PWD);
        UserInfo u = UserInfo.getInstance();
        assertEquals(Arrays.asList("林老师", "04", "女", "浙江省", "杭州市", "十年教龄"),
                Arrays.asList(u.getUserNm(), u.getTitleId(), u.getSex(), u.getArea1(), u.getArea2(), u.getRemark()));
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> c : u.getTeachingClass()) {
            ids.add(c.get("id"));
        }
        assertEquals(Arrays.asList("1", "6"), ids);
    }

    @Test
    public void coursesAreCheckedWhenTheProfileAnswersAfterTheClassTypes() {
        newTeacher();
        CertificateRequest save = CertificateRequest.editTeacherInfo();
        save.setUserNm("林老师");
        save.setTeachingClass("2|5");
        call(save); // the courses read at login are now out of date
        // Holding myselfInfo lets the class types arrive first; the profile answers only when
        // answer runs.
        Runnable answer = BackendData.hold(backend, "/a/user/myselfInfo");
        MultiLineRadioGroup courses;
        try {
            courses = fv(waitStep(authHost("base"), AuthTeacherBaseFragment.class), R.id.auth_radio_group_course);
            waitUntil(() -> courses.getChildCount() == 8);
        } finally {
            // Released in finally so the backend is not left blocking that path for later tests.
            answer.run();
        }
        // The courses saved above must become checked even though the profile arrives after the
        // buttons exist.
        waitUntil(() -> Arrays.asList("2", "5").equals(courses.getCheckedItems()));
    }

    @Test
    public void realNameWithPhotosIsUploadedSavedAndShownAgain() throws Exception {
        newTeacher();
        AuthTeacherActivity host = authHost(null);
        fv(overview(host), R.id.tauth_relyt_name).performClick();
        AuthTeacherAptitudeFragment f = waitStep(host, AuthTeacherAptitudeFragment.class);
        chooseIdType(f, 0);
        assertEquals("身份证", text(fv(f, R.id.auth_cet_card_type)));
        ((EditText) fv(f, R.id.auth_cet_card_num)).setText("110101199003151234");
        ((EditText) fv(f, R.id.auth_cet_real_name)).setText("林小红");
        android.widget.DatePicker picker = touchBirth(f, true); // opens at the date inside the ID number
        // Month 2 is March, read from 19900315 inside the ID number.
        assertEquals(Arrays.asList(1990, 2, 15), Arrays.asList(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()));
        assertEquals("19900315", text(fv(f, R.id.auth_cet_birth)));
        photo(host, f, R.id.auth_iv_card_photo1, false);
        // The second photo's file is kept so its bytes can be compared with the stored object.
        File camera = photo(host, f, R.id.auth_iv_card_photo2, true);

        tapRight(f);
        confirmMobileUpload();
        waitForToast("实名认证信息保存成功");
        waitStep(host, AuthTeacherEduFragment.class);

        @SuppressWarnings("unchecked")
        Map<String, Object> info = (Map<String, Object>) call(CertificateRequest.idInfo()).get("data");
        // 身份证 is stored as idType 01, with the other fields exactly as typed.
        assertEquals(Arrays.asList("01", "110101199003151234", "林小红", "19900315"),
                Arrays.asList(info.get("idType"), info.get("idNo"), info.get("name"), info.get("birthday")));
        String key1 = String.valueOf(info.get("atm1Uid")), key2 = String.valueOf(info.get("atm2Uid"));
        // Object keys have the form img/, an eight-digit date, a word, then .png.
        assertTrue(key1, key1.matches("img/\\d{8}/\\w+\\.png"));
        assertTrue(backend.storedFile(key1).length > 0);
        assertArrayEquals(Files.readAllBytes(camera.toPath()), backend.storedFile(key2));

        // A fresh overview shows the real-name part as 待审核 once it is saved.
        label(R.id.tauth_tv_name_status, "待审核");
        AuthTeacherActivity again = authHost(null);
        fv(overview(again), R.id.tauth_relyt_name).performClick();
        AuthTeacherAptitudeFragment saved = waitStep(again, AuthTeacherAptitudeFragment.class);
        // The reopened step fills its fields from the saved record after a request, so the name is
        // waited for.
        waitUntil(() -> "林小红".equals(text(fv(saved, R.id.auth_cet_real_name))));
        assertEquals("身份证", text(fv(saved, R.id.auth_cet_card_type)));
        assertEquals("110101199003151234", text(fv(saved, R.id.auth_cet_card_num)));
        assertEquals("19900315", text(fv(saved, R.id.auth_cet_birth)));
    }

    @Test
    public void educationIsSavedThenTheCertificateStepOpens() {
        newTeacher();
        AuthTeacherActivity host = authHost(null);
        fv(overview(host), R.id.tauth_relyt_edu).performClick();
        AuthTeacherEduFragment f = waitStep(host, AuthTeacherEduFragment.class);
        // The level dialog may not open on the first click while its options load, so the test
        // clicks until it shows.
        waitUntil(() -> {
            fv(f, R.id.auth_edu_tv_level).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        });
        // Item 2 of the level list is 本科.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("本科", text(fv(f, R.id.auth_edu_tv_level)));
        ((EditText) fv(f, R.id.auth_edu_cet_college)).setText("中国美术学院");
        ((EditText) fv(f, R.id.auth_edu_cet_major)).setText("油画");
        tapRight(f);
        waitForToast("教育经历保存成功");
        waitStep(host, AuthTeacherLicenseFragment.class);
        // Saving education also switches its overview label to 待审核.
        label(R.id.tauth_tv_edu_status, "待审核");
    }

    @Test
    public void certificateIsSavedThenTheExperienceStepFinishesToMain() {
        newTeacher();
        AuthTeacherActivity host = authHost(null);
        fv(overview(host), R.id.tauth_relyt_license).performClick();
        AuthTeacherLicenseFragment f = waitStep(host, AuthTeacherLicenseFragment.class);
        waitUntil(() -> {
            fv(f, R.id.auth_license_tv_type).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        });
        // Item 0 of the type list is 教师资格证.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("教师资格证", text(fv(f, R.id.auth_license_tv_type)));
        ((EditText) fv(f, R.id.auth_license_cet_name)).setText("小学美术教师资格证");
        tapRight(f);
        waitForToast("资格证书保存成功");
        AuthTeacherExperFragment exper = waitStep(host, AuthTeacherExperFragment.class);
        // Reached from the certificate step, the experience step's button reads 完成 rather than 保存.
        assertEquals("完成", text(fv(exper, R.id.my_title_right)));
        tapRight(exper); // nothing filled in: the certification ends without an experience request
        waitUntil(host::isFinishing);
        // Finishing in this mode opens MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted(host).getComponent().getClassName());
        label(R.id.tauth_tv_license_status, "待审核");
    }

    @Test
    public void experienceBlocksAreSavedAndReadBack() {
        newTeacher();
        AuthTeacherActivity host = authHost("expre");
        AuthTeacherExperFragment f = waitStep(host, AuthTeacherExperFragment.class);
        assertEquals("保存", text(fv(f, R.id.my_title_right)));
        pickMonth(f, R.id.exper_cet_one_start_date, 2012, 9);
        pickMonth(f, R.id.exper_cet_one_end_date, 2015, 7);
        ((EditText) fv(f, R.id.expre_cet_one_desc)).setText("少年宫美术老师");
        // Starting from one block, four adds reach the limit of five and the fifth add shows the
        // toast.
        for (int i = 0; i < 5; i++) {
            fv(f, R.id.expre_iv_add).performClick();
        }
        waitForToast("教学经历最多不超过5个");
        assertEquals(View.VISIBLE, fv(f, R.id.expre_relyt_five).getVisibility());
        // Three deletes from five blocks leave two, hiding block three.
        for (int i = 0; i < 3; i++) {
            fv(f, R.id.expre_iv_delete).performClick();
        }
        assertEquals(View.GONE, fv(f, R.id.expre_relyt_three).getVisibility());
        assertEquals(View.VISIBLE, fv(f, R.id.expre_relyt_two).getVisibility());
        pickMonth(f, R.id.exper_cet_two_start_date, 2015, 9);
        assertEquals("201509", text(fv(f, R.id.exper_cet_two_start_date)));
        pickMonth(f, R.id.exper_cet_two_end_date, 2016, 5);
        ((EditText) fv(f, R.id.expre_cet_two_desc)).setText("画室素描教学");
        // Both blocks are filled, with block two running from 2015-09 to 2016-05.
        tapRight(f);
        waitForToast("教学经历保存成功");
        waitUntil(host::isFinishing);
        assertNull(nextStarted(host)); // "save" mode closes without opening the main screen

        // Reopening in expre mode loads the saved blocks, so the second description is waited for.
        AuthTeacherExperFragment again = waitStep(authHost("expre"), AuthTeacherExperFragment.class);
        waitUntil(() -> "画室素描教学".equals(text(fv(again, R.id.expre_cet_two_desc))));
        assertEquals(Arrays.asList("201209", "201507", "少年宫美术老师", "201509", "201605"),
                Arrays.asList(text(fv(again, R.id.exper_cet_one_start_date)), text(fv(again, R.id.exper_cet_one_end_date)),
                        text(fv(again, R.id.expre_cet_one_desc)), text(fv(again, R.id.exper_cet_two_start_date)),
                        text(fv(again, R.id.exper_cet_two_end_date))));
        // The delete icon is visible because two blocks were loaded.
        assertEquals(View.VISIBLE, fv(again, R.id.expre_iv_delete).getVisibility());
    }

    @Test
    public void monthPickersHideTheDayAndAlsoOpenInCalendarMode() {
        newTeacher();
        AuthTeacherActivity host = authHost("expre");
        AuthTeacherExperFragment f = waitStep(host, AuthTeacherExperFragment.class);
        fv(f, R.id.exper_cet_one_start_date).performClick();
        Dialog spinners = dialog(0);
        // In spinner mode the day column is hidden, so only the year and month can be chosen.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE),
                Arrays.asList(spinner(spinners, "year"), spinner(spinners, "month"), spinner(spinners, "day")));
        spinners.dismiss();
        host.setTheme(android.R.style.Theme_Material_Light_NoActionBar); // a device whose date pickers show a calendar
        // The calendar style still yields the month text 201509.
        pickMonth(f, R.id.exper_cet_one_end_date, 2015, 9);
        assertEquals("201509", text(fv(f, R.id.exper_cet_one_end_date)));
    }

    /**
     * Finds a framework picker column by its id name in the android package and returns its
     * visibility.
     */
    private static int spinner(Dialog d, String name) {
        return d.findViewById(Resources.getSystem().getIdentifier(name, "id", "android")).getVisibility();
    }
}
