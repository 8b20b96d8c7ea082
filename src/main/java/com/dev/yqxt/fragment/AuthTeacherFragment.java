/*
 * Shows the review status of a teacher's three certification items (name, education, license) and
 * sends the host activity to the step for whichever row is tapped. onActivityCreated binds the
 * views, starts an asynchronous status request, reads the working directory from the host, then
 * attaches listeners. The request callback stores the server's "data" map in statusMap and posts a
 * message to handler, whose handleMessage fills the labels from that map. The back arrow deletes
 * the working directory and closes the host.
 */
package com.dev.yqxt.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dev.yqxt.R;
import com.dev.yqxt.activity.AuthTeacherActivity;
import com.dev.yqxt.common.BaseV4Fragment;
import com.dev.yqxt.http.CertificateRequest;
import com.dev.yqxt.override.MyTopTitleLayout;
import com.dev.yqxt.utils.HttpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.yutils.common.Callback.DataCallback;
import org.yutils.common.utils.IOUtil;
import org.yutils.common.utils.ToastUtil;

/**
 * Description:教师认证类列表
 */
public class AuthTeacherFragment extends BaseV4Fragment implements
        OnClickListener {
   
    private RelativeLayout lytName, lytEdu, lytLicense;
    private MyTopTitleLayout titleLayout;
    /**
     * Status labels for the three rows; initViewData makes each one visible only when its status
     * key is present and non-null.
     */
    private TextView tvAlert, tvName, tvEdu, tvLicense;
    private Activity activity;
    /**
     * Directory path read from the host AuthTeacherActivity in initData; the back arrow deletes it
     * before finishing.
     */
    String dirPath;
    private static final int GET_AUTHSTATUS_SUCCESS = 0;

    /**
     * Starts as an empty map so lookups work before any reply; the response's "data" object
     * replaces it wholesale, and a "data" entry of null makes it null.
     */
    private Map<String, String> statusMap = new HashMap<String, String>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth_teacher, container,
                false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached for onClick, which casts it to AuthTeacherActivity; the host must be that
        // activity or the casts throw ClassCastException.
        activity = getActivity();
        initView();
        // The request is asynchronous, so initData and initListener run before any status arrives;
        // the labels are filled later through handler.
        getAuthStatus();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        titleLayout = (MyTopTitleLayout) getView().findViewById(R.id.tauth_title);
        lytName = (RelativeLayout) getView().findViewById(R.id.tauth_relyt_name);
        lytEdu = (RelativeLayout) getView().findViewById(R.id.tauth_relyt_edu);
        lytLicense = (RelativeLayout) getView().findViewById(R.id.tauth_relyt_license);
        tvAlert = (TextView) getView().findViewById(R.id.teacher_auth_tv_alert);
        tvName = (TextView) getView().findViewById(R.id.tauth_tv_name_status);
        tvEdu = (TextView) getView().findViewById(R.id.tauth_tv_edu_status);
        tvLicense = (TextView) getView().findViewById(R.id.tauth_tv_license_status);
    }

    @Override
    protected void initData() {
        titleLayout.setTitleText(getResources().getString(R.string.my_tv_menu_auth));
        dirPath = ((AuthTeacherActivity) getActivity()).getDirPath();
    }

    @Override
    protected void initListener() {
        titleLayout.getLeftImage().setOnClickListener(this);
        lytName.setOnClickListener(this);
        lytEdu.setOnClickListener(this);
        lytLicense.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row posts a step constant to the host activity's handler, which does the
        // navigation: name row sends BASE_NEXT, education row APTITUDE_NEXT, license row
        // EDUCATION_NEXT.
        switch (v.getId()) {
        case R.id.tauth_relyt_name:
            ((AuthTeacherActivity) activity).getHandler().obtainMessage(
                    AuthTeacherActivity.BASE_NEXT).sendToTarget();
            break;
        case R.id.tauth_relyt_edu:
            ((AuthTeacherActivity) activity).getHandler().obtainMessage(
                    AuthTeacherActivity.APTITUDE_NEXT).sendToTarget();
            break;
        case R.id.tauth_relyt_license:
            ((AuthTeacherActivity) activity).getHandler().obtainMessage(
                    AuthTeacherActivity.EDUCATION_NEXT).sendToTarget();
            break;
        // Title back arrow: remove the working directory first, then close the activity.
        case R.id.my_title_image:
            clearData();
            getActivity().finish();
            break;
        }
    }

    private void getAuthStatus() {
        CertificateRequest cRequest = CertificateRequest.authStatus();
        HttpUtil.post(cRequest, new DataCallback<Map<String, Object>>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request only shows the message; the labels keep whatever state they
                // had.
                ToastUtil.showMessageForCenterShort(ex.getMessage());
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map<String, Object> result) {
                // A null result or a missing "data" key keeps the previous map, but the message is
                // posted either way, so the handler redraws from whatever statusMap holds.
                if (!(result == null) && result.containsKey("data")) {
                    statusMap = (Map<String, String>) result.get("data");
                }
                // Posting to handler moves the label update to the thread that owns handler
                // instead of doing it inside this callback.
                handler.obtainMessage(GET_AUTHSTATUS_SUCCESS).sendToTarget();
            }

        });
    }

    /**
     * Maps each code to a label: "0" pending review (待审核), "1" approved (审核通过), "2" failed (审核失败).
     * Example: {"idStatus":"1"} shows tvName with 审核通过. Any other code makes the label visible but
     * leaves its text unchanged, and an absent or null key leaves it untouched.
     */
    private void initViewData() {
        if (statusMap.containsKey("idStatus")
                && statusMap.get("idStatus") != null) {
            tvName.setVisibility(TextView.VISIBLE);
            if ("0".equals(statusMap.get("idStatus").toString())) {
                tvName.setText("待审核");
            } else if ("1".equals(statusMap.get("idStatus").toString())) {
                tvName.setText("审核通过");
            } else if ("2".equals(statusMap.get("idStatus").toString())) {
                tvName.setText("审核失败");
            }

        }
        if (statusMap.containsKey("eduStatus")
                && statusMap.get("eduStatus") != null) {
            tvEdu.setVisibility(TextView.VISIBLE);
            if ("0".equals(statusMap.get("eduStatus").toString())) {
                tvEdu.setText("待审核");
            } else if ("1".equals(statusMap.get("eduStatus").toString())) {
                tvEdu.setText("审核通过");
            } else if ("2".equals(statusMap.get("eduStatus").toString())) {
                tvEdu.setText("审核失败");
            }

        }
        if (statusMap.containsKey("ctfStatus")
                && statusMap.get("ctfStatus") != null) {
            tvLicense.setVisibility(TextView.VISIBLE);
            if ("0".equals(statusMap.get("ctfStatus").toString())) {
                tvLicense.setText("待审核");
            } else if ("1".equals(statusMap.get("ctfStatus").toString())) {
                tvLicense.setText("审核通过");
            } else if ("2".equals(statusMap.get("ctfStatus").toString())) {
                tvLicense.setText("审核失败");
            }

        }

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GET_AUTHSTATUS_SUCCESS:
                // Covers a reply whose "data" entry was null, which set statusMap to null in
                // onSuccess.
                if (statusMap != null) {
                    initViewData();
                }
                break;
            default:
                break;
            }
        };
    };

    private void clearData() {
        // Hands the host's working directory to IOUtil for deletion.
        IOUtil.deleteFileOrDir(new File(dirPath));
    }

}
