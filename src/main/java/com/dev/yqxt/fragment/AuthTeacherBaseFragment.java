/*
 * Collects a teacher's basic profile (nickname, title, gender, area, description and up to three
 * courses) and submits it. On activity creation it asks the server for the user's current teaching
 * classes and for the list of class types. Each successful reply can post GET_CLASS_TYPE_SUCCESS
 * to the handler, which rebuilds the course group from classTypeList and checks the types whose id
 * appears in UserInfo's teaching classes, so the group is right whichever reply comes last. Title
 * and address come back from picker activities through onActivityResult, and gender comes from a
 * dialog. The right title text runs validate and then editTeacherInfo, which on success posts
 * BASE_NEXT to AuthTeacherActivity's handler.
 */
package com.dev.yqxt.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.yqxt.CacheBean;
import com.dev.yqxt.R;
import com.dev.yqxt.activity.AuthTeacherActivity;
import com.dev.yqxt.activity.MyModifyAddressActivity;
import com.dev.yqxt.activity.MyModifyHtitleActivity;
import com.dev.yqxt.common.BaseV4Fragment;
import com.dev.yqxt.entity.UserInfo;
import com.dev.yqxt.http.CertificateRequest;
import com.dev.yqxt.http.UserRequest;
import com.dev.yqxt.override.ClearEditText;
import com.dev.yqxt.override.MultiLineRadioGroup;
import com.dev.yqxt.override.MyTopTitleLayout;
import com.dev.yqxt.utils.CharacterParser;
import com.dev.yqxt.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yutils.common.utils.Log;
import org.yutils.common.utils.ToastUtil;

/**
 * 教师资料填写 基本资料
 *
 */
public class AuthTeacherBaseFragment extends BaseV4Fragment implements View.OnClickListener{
    /**
     * Request codes that onActivityResult uses to tell the address picker's result from the title
     * picker's.
     */
    private final static int REQUEST_ADDRESS = 0;
    private final static int REQUEST_HEAD_TITLE = 1;
    /**
     * Message code for the handler. It shares the value 0 with REQUEST_ADDRESS, but the two are
     * used on separate channels and never compared.
     */
    private final static int GET_CLASS_TYPE_SUCCESS = 0;

    private TextView cetId;
    private TextView cetGender;
    private TextView cetAddress;
    private ClearEditText cetNickname;
    private TextView spnIdentity;
    private EditText cetDescription;
    private MultiLineRadioGroup rgCourse;
    private MyTopTitleLayout title;
    private LinearLayout lytMain;

    private Activity activity;

    private AlertDialog alertDialog;
    private Window window;
    private Button btnFemale;
    private Button btnMale;

    /**
     * These hold the chosen values that editTeacherInfo sends; the text views only show the
     * matching labels.
     */
    String titleId;
    String area1Id;
    String area2Id;
    String sex;
    /**
     * Sex codes sent to the server and compared by checkSex.
     */
    String M = "M";
    String F = "F";
    /**
     * Replaced by getClassType's reply; it starts empty, so the handler draws nothing until class
     * types arrive.
     */
    private List<Map<String, Object>> classTypeList = new ArrayList<Map<String, Object>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.fragment_auth_teacher_base, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
        // On success this replaces UserInfo's teachingClass. The handler reads that list to
        // pre-check courses when the class-type list arrives, and again when the courses arrive
        // after it.
        getTeacherClass();
        initView();
        initData();
        initListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case checks RESULT_OK, so a cancelled picker leaves the previous choice and label
        // in place.
        switch (requestCode) {
            case REQUEST_ADDRESS:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    area1Id = bundle.getString("area1Id");
                    area2Id = bundle.getString("area2Id");

                    // The labels are shown as "area1Nm area2Nm", while the ids are kept separately
                    // for submission.
                    cetAddress.setText(bundle.getString("area1Nm") + " " + bundle.getString("area2Nm"));
                }
                break;
            case REQUEST_HEAD_TITLE:
                if (resultCode == Activity.RESULT_OK) {
                    titleId = data.getStringExtra("titleId");
                    spnIdentity.setText(data.getStringExtra("title"));
                }
                break;
        }
    }

    @Override
    protected void initView() {
        cetId = (TextView) getView().findViewById(R.id.auth_cet_id);
        cetGender = (TextView)getView().findViewById(R.id.auth_cet_gender);
        cetAddress = (TextView) getView().findViewById(R.id.auth_cet_address);
        cetNickname = (ClearEditText) getView().findViewById(R.id.auth_cet_nickname);
        spnIdentity = (TextView) getView().findViewById(R.id.auth_cet_identity);
        cetDescription = (EditText) getView().findViewById(R.id.auth_cet_description);
        rgCourse = (MultiLineRadioGroup) getView().findViewById(R.id.auth_radio_group_course);
        title = (MyTopTitleLayout) getView().findViewById(R.id.auth_base_title);
        lytMain = (LinearLayout) getView().findViewById(R.id.auth_base_lyt_main);

        // The dialog is built once here and reused on every gender click; its window is kept so
        // onClick can set the dialog's layout.
        alertDialog  = new AlertDialog.Builder(activity).create();
        window = alertDialog.getWindow();
    }

    @Override
    protected void initData() {
        title.setTitleText("基本资料");
        title.getRightText().setText("下一步");
        title.getRightText().setVisibility(View.VISIBLE);
        // A null user id is shown as an empty field.
        cetId.setText(UserInfo.getInstance().getUserId() == null ? "": UserInfo.getInstance().getUserId());

        // If the activity reports that base data is not yet initialized, only the class types are
        // loaded and the fields stay blank; otherwise the fields are prefilled from UserInfo
        // first. Both paths fetch class types.
        if (!((AuthTeacherActivity) activity).isInitBaseData()) {
            getClassType();
        } else{

            if (UserInfo.getInstance().getUserNm() != null) {
                cetNickname.setText(UserInfo.getInstance().getUserNm());
            }
            if (UserInfo.getInstance().getTitle() != null) {
                titleId = UserInfo.getInstance().getTitleId();
                spnIdentity.setText(UserInfo.getInstance().getTitle());
            }

            if (UserInfo.getInstance().getSex() != null) {
                // Only the label "男" maps to M; any other non-null label maps to F, and the label
                // itself is shown unchanged.
                sex = UserInfo.getInstance().getSex().equals("男") ? M : F;
                cetGender.setText(UserInfo.getInstance().getSex());
            }
            String area1 = UserInfo.getInstance().getArea1();
            String area2 = UserInfo.getInstance().getArea2();
            // A missing area2 becomes empty so the address does not contain "null", and the
            // address is shown only when area1 exists. Only names are shown here; area1Id and
            // area2Id stay unset until the address picker returns, so editTeacherInfo sends no
            // area unless one is picked.
            if (TextUtils.isEmpty(area2)) {
                area2 = "";
            }
            if (!TextUtils.isEmpty(area1)) {
                cetAddress.setText(area1 + " " + area2);
            }

            if (UserInfo.getInstance().getRemark() != null) {
                cetDescription.setText(UserInfo.getInstance().getRemark());
            }

            getClassType();
        }
    }

    @Override
    protected void initListener() {
        // All these clicks, and later the dialog's two buttons, go to onClick and are told apart
        // by view id.
        title.getRightText().setOnClickListener(this);
        title.getLeftImage().setOnClickListener(this);
        cetAddress.setOnClickListener(this);
        spnIdentity.setOnClickListener(this);
        cetGender.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auth_cet_identity:
                // The caller's name goes in the from extra, and the chosen title returns to
                // onActivityResult under REQUEST_HEAD_TITLE.
                intent = new Intent(activity, MyModifyHtitleActivity.class);
                intent.putExtra("from", "AuthTeacherBaseFragment");
                startActivityForResult(intent, REQUEST_HEAD_TITLE);
                break;
            case R.id.auth_cet_gender:
                // show runs first so that the dialog has been created; content set before that
                // would be replaced by the dialog's own layout.
                alertDialog.show();
                window.setContentView(R.layout.activity_fragment_my_modify_sex);
                // The buttons are looked up again on each open because the layout is set again
                // each time, and checkSex relies on these fields.
                btnMale=  (Button) window.findViewById(R.id.mdf_sex_male);
                btnFemale = (Button) window.findViewById(R.id.mdf_sex_female);

                // Highlights the current choice when the dialog opens.
                if (sex != null && sex.length() > 0) {
                    checkSex(sex);
                }
                btnMale.setOnClickListener(this);
                btnFemale.setOnClickListener(this);
                break;
            // Choosing a button stores the code, shows the matching label and closes the dialog.
            case R.id.mdf_sex_male:
                checkSex(M);
                sex = M;
                cetGender.setText(getContext().getString(R.string.my_modify_tv_sex_male));
                alertDialog.cancel();
                break;
            case R.id.mdf_sex_female:
                checkSex(F);
                sex = F;
                cetGender.setText(getContext().getString(R.string.my_modify_tv_sex_female));
                alertDialog.cancel();
                break;
            case R.id.auth_cet_address:
                intent = new Intent(activity, MyModifyAddressActivity.class);
                intent.putExtra("from", "AuthTeacherBaseFragment");
                startActivityForResult(intent, REQUEST_ADDRESS);
                break;
            // The next step runs only when validate passes.
            case R.id.my_title_right:
                if (validate()) {
                    editTeacherInfo();
                }
                break;
            // The left image closes the whole activity.
            case R.id.my_title_image:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the current user's info by the cached client id and reads teachingClass from the
     * data map.
     */
    private void getTeacherClass(){
        UserRequest user = UserRequest.getMyselfInfo();
        user.setUserId(CacheBean.getClient().getUserId());
        HttpUtil.post(user, new org.yutils.common.Callback.DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                Map<String,Object> map = (Map <String,Object>)result.get("data");
                // UserInfo is updated and the courses redrawn only when teachingClass is present
                // and non-null; otherwise the existing list stays. Errors are only logged.
                if(map.containsKey("teachingClass") && map.get("teachingClass") !=null){
                    UserInfo.getInstance().setTeachingClass((List<Map<String,Object>>)map.get("teachingClass"));
                    // Class types drawn before this answer are drawn again with these courses.
                    handler.obtainMessage(GET_CLASS_TYPE_SUCCESS).sendToTarget();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(ex.getMessage());
            }
        });
    }

    /**
     * Loads all class types. On success it replaces classTypeList with the data list when there is
     * one, and posts the message even without data; the handler then draws nothing if the list is
     * empty.
     */
    private void getClassType() {
        CertificateRequest classType = CertificateRequest.classType();
        HttpUtil.post(classType, new org.yutils.common.Callback.DataCallback<Map<String, Object>>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                if (result != null && result.containsKey("data")) {
                    classTypeList = (List<Map<String, Object>>) result.get("data");

                }
                // Drawing goes through the handler, which was built on the thread that created the
                // fragment, so handleMessage touches the views there.
                handler.obtainMessage(GET_CLASS_TYPE_SUCCESS).sendToTarget();
            }
        });
    }

    private void editTeacherInfo() {
        CertificateRequest teacherInfo = CertificateRequest.editTeacherInfo();

        // The nickname is trimmed the same way validate checked it.
        teacherInfo.setUserNm(cetNickname.getText().toString().trim());
        teacherInfo.setTitleId(titleId);
        // area2Id is sent only together with area1Id.
        if (!TextUtils.isEmpty(area1Id)) {
            teacherInfo.setArea1Id(area1Id);
            if (!TextUtils.isEmpty(area2Id)) {
                teacherInfo.setArea2Id(area2Id);
            }
        }
        teacherInfo.setSex(sex);
        teacherInfo.setRemark(cetDescription.getText().toString());

        // Checked ids are joined with "|", skipping empty ones, and the trailing bar is removed:
        // for ids "3", "" and "7" the text grows to "3|7|" and becomes "3|7". With no ids left,
        // teachingClass is not set at all.
        String courseId = "";
        java.util.List<String> item = rgCourse.getCheckedItems();
        if (item != null && item.size() > 0) {
            for (int i = 0; i < item.size(); i ++) {
                if (!TextUtils.isEmpty(item.get(i))) {
                    courseId += (item.get(i) + "|");
                }
            }
            if (courseId.length() > 0) {
                courseId = courseId.substring(0, (courseId.length() - 1));
                teacherInfo.setTeachingClass(courseId);
            }
        }

        // Debug log of every parameter about to be sent.
        Log.d("----param UserNm=" + teacherInfo.getUserNm() + " area1Id=" + teacherInfo.getArea1Id() + " area2Id=" + teacherInfo.getArea2Id() +
                " titleId=" + teacherInfo.getTitleId() + " sex=" + teacherInfo.getSex() + " techerClass=" + teacherInfo.getTeachingClass() +
                " remark=" + teacherInfo.getRemark());

        HttpUtil.post(teacherInfo, new org.yutils.common.Callback.DataCallback<Map<String, Object>>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
            }

            // On success the activity is told through BASE_NEXT to move on to the next step; on
            // error only a toast is shown.
            @Override
            public void onSuccess(Map<String, Object> result) {
                ToastUtil.showMessageForCenterShort("教师基本资料保存成功");
                ((AuthTeacherActivity) activity).getHandler().obtainMessage(AuthTeacherActivity.BASE_NEXT).sendToTarget();
            }
        });
    }

    /**
     * Only changes the two buttons' backgrounds; a value other than M or F leaves both unchanged.
     * It needs btnMale and btnFemale, which are set only once the gender dialog has opened.
     */
    private void checkSex(String sex) {
        if (M.equals(sex)) {
            btnMale.setBackgroundResource(R.drawable.login_read_checked);
            btnFemale.setBackgroundResource(R.drawable.login_read_uncheck);
        } else if (F.equals(sex)){
            btnMale.setBackgroundResource(R.drawable.login_read_uncheck);
            btnFemale.setBackgroundResource(R.drawable.login_read_checked);
        }
    }

    /**
     * Rebuilds the course group; it can run twice, once for each reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_CLASS_TYPE_SUCCESS:
                    // With no class types the group is left as it is.
                    if (classTypeList != null && classTypeList.size() > 0) {
                        List<Map<String,Object>> teacherClass = UserInfo.getInstance().getTeachingClass();
                        // Both the views and the checked state are cleared first so that a
                        // repeated message does not duplicate items or keep stale checks.
                        rgCourse.removeAllViews();
                        rgCourse.clearChecked();
                        for (int j = 0; j < classTypeList.size(); j++) {
                            Map<String,Object> temp = classTypeList.get(j);
                            // A missing name or id becomes an empty string for display and for the
                            // item's id.
                            String name = temp.get("name") == null ? "":temp.get("name").toString();
                            String id = temp.get("id") == null?"":temp.get("id").toString();

                            rgCourse.insert(j, name, id);
                            if(teacherClass != null){
                                for(int i = 0;i < teacherClass.size();i++){
                                    // A type is checked when some teaching class has an equal id
                                    // object; for types with ids 1, 2 and 3 and teaching classes
                                    // [2], only 2 is checked.
                                    if(teacherClass.get(i).get("id").equals(temp.get("id"))){
                                        rgCourse.setItemChecked(teacherClass.get(i).get("id").toString());
                                    }
                                }
                            }
                        }

                        // The child count is set to the number of inserted types after the loop.
                        rgCourse.setChildCount(classTypeList.size());

                    }
                    break;
            }
        }
    };

    /**
     * Checks run in order, and only the first failure shows a toast; canNext becomes true only
     * when every check passes.
     */
    private boolean validate() {
        boolean canNext = false;

        String nikeName = cetNickname.getText().toString().trim();
        if (nikeName == null || nikeName.length() == 0) {
            ToastUtil.showMessageForCenterShort("昵称不能为空");
            cetNickname.requestFocus();
        } else if (CharacterParser.getInstance().getStringLength(nikeName) > 10) {
            ToastUtil.showMessageForCenterShort("昵称长度不能超过10");
            cetNickname.requestFocus();
        }else if (titleId == null || titleId.length() == 0) {
            ToastUtil.showMessageForCenterShort("身份不能为空");
        } else if (sex == null || sex.length() == 0) {
            ToastUtil.showMessageForCenterShort("性别不能为空");
        } else {

            String info = cetDescription.getText().toString();
            // The description is counted in chars with String.length, and more than 500 is
            // rejected.
            if (info != null && info.length() > 500) {
                ToastUtil.showMessageForCenterShort("个人简介的长度不能超过500个字");
                cetDescription.requestFocus();
            } else {
                List<String> course = rgCourse.getCheckedItems();
                // More than 3 checked courses is rejected, while zero courses is allowed.
                if (course != null && course.size() > 3) {
                    ToastUtil.showMessageForCenterShort("教师课程最多可选择3项");
                } else {
                    canNext = true;
                }
            }
        }
        return canNext;
    }
}
