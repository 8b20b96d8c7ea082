/*
 * Education step of teacher authentication. Its overrides give AuthTeacherStepFragment the
 * education-level request, the saved-record request and the save request, which is built from the
 * chosen level and the trimmed college and major text. They also fill the college and major fields
 * from a saved record and check that both are filled. The constructor passes the layout, title,
 * prompts and step constant.
 */
package com.dev.yqxt.fragment;

import com.dev.yqxt.R;
import com.dev.yqxt.activity.AuthTeacherActivity;
import com.dev.yqxt.http.CertificateRequest;
import com.dev.yqxt.override.ClearEditText;
import com.dev.yqxt.override.MyTopTitleLayout;

import java.util.Map;

import org.yutils.http.RequestParams;

/**
 * 教师认证－教育经历：学历、毕业院校、所学专业
 */
public class AuthTeacherEduFragment extends AuthTeacherStepFragment {
    private ClearEditText cetCollege, cetMajor;

    public AuthTeacherEduFragment() {
        super(R.layout.fragment_auth_teacher_edu, "教育经历", "请选择学历", "教育经历保存成功",
                AuthTeacherActivity.EDUCATION_NEXT);
    }

    @Override
    protected void initView() {
        // getView() is used, so this must run after the fragment's view exists; title and tvType
        // are inherited fields.
        title = (MyTopTitleLayout) getView().findViewById(R.id.auth_edu_title);
        tvType = getView().findViewById(R.id.auth_edu_tv_level);
        cetCollege = (ClearEditText) getView().findViewById(R.id.auth_edu_cet_college);
        cetMajor = (ClearEditText) getView().findViewById(R.id.auth_edu_cet_major);
    }

    @Override
    protected RequestParams typesRequest() {
        return CertificateRequest.educationLvl();
    }

    @Override
    protected RequestParams infoRequest() {
        return CertificateRequest.eduInfo();
    }

    @Override
    protected RequestParams editRequest() {
        CertificateRequest request = CertificateRequest.editEduInfo();
        request.setEducationLvl(typeId);
        // Trimmed so that leading or trailing spaces are not saved.
        request.setGraduateCollege(cetCollege.getText().toString().trim());
        request.setMajor(cetMajor.getText().toString().trim());
        return request;
    }

    @Override
    protected void showInfo(Map<String, Object> info) {
        // Each key overwrites its field only when present, so a missing value leaves what is
        // already shown.
        if (info.get("educationLvl") != null) {
            typeId = info.get("educationLvl").toString();
        }
        if (info.get("graduateCollege") != null) {
            cetCollege.setText(info.get("graduateCollege").toString());
        }
        if (info.get("major") != null) {
            cetMajor.setText(info.get("major").toString());
        }
    }

    @Override
    protected boolean validateFields() {
        // && stops at the college check when it fails, so the major is checked only after the
        // college passes.
        return filled(cetCollege, "毕业院校不能为空") && filled(cetMajor, "所学专业不能为空");
    }
}
