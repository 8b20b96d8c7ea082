package com.dev.yqxt.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.libs.utils.JsonUtil;
import com.dev.yqxt.CacheBean;
import com.dev.yqxt.R;
import com.dev.yqxt.activity.AuthTeacherActivity;
import com.dev.yqxt.activity.MainActivity;
import com.dev.yqxt.activity.MyAttentionActivity;
import com.dev.yqxt.activity.MyChatRecordActivity;
import com.dev.yqxt.activity.MyCollectActivity;
import com.dev.yqxt.activity.MyContactActivity;
import com.dev.yqxt.activity.MyDetailActivity;
import com.dev.yqxt.activity.MyMessageActivity;
import com.dev.yqxt.activity.MyModifyActivity;
import com.dev.yqxt.activity.MyNotesActivity;
import com.dev.yqxt.activity.MyPublishActivity;
import com.dev.yqxt.common.BaseVFragment;
import com.dev.yqxt.entity.UserInfo;
import com.dev.yqxt.http.FileRequest;
import com.dev.yqxt.http.UserRequest;
import com.dev.yqxt.ui.activity.MyActActivity;
import com.dev.yqxt.ui.activity.MyUpLoadActivity;
import com.dev.yqxt.utils.HttpUtil;

import java.util.Map;

import org.yutils.common.utils.Log;
import org.yutils.common.utils.ToastUtil;
import org.yutils.y;

/**
 * 我的模块
 *
 */
public class MyFragment extends BaseVFragment implements View.OnClickListener {
    /**
     * the activity instance
     */
    MainActivity mainActivity;
    private TextView tvPost, tvModify, tvUsername, tvProvince, tvCity, tvUnread;
    private ImageView ivPhoto, ivStatus;
    private LinearLayout myChat, llComment, llCollect, llAttention, myDetail, llAuth,
            myContact, myMessage, llUpload, myAct;
    /**
     * The request code for the login result.
     */
    protected final static int LOGIN_REQUEST_CODE = 0;

    private static MyFragment instance;
    private final static int GET_USERINFO_SUCCESS = 0;
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_USERINFO_SUCCESS:
                    // 应答晚于界面脱离Activity时不再刷新
                    if (isAdded()) initData();
                    break;
            }
        }
    };

    public static synchronized MyFragment getInstance() {
        if (instance == null) {
            instance = new MyFragment();
        }
        return instance;
    }

    public static MyFragment newInstance() {
        MyFragment fragment = new MyFragment();
        return fragment;
    }

    public static void releaseInstance() {
        instance = null;
    }

    public MyFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mainActivity = (MainActivity) getActivity();

        this.initView();
        this.initListener();
    }

    @Override
    public void onClick(View v) {
        if (loadStatus() == 0) {
            return;
        }

        switch (v.getId()) {
            case R.id.my_ll_upload:
                intent = new Intent();
                intent.setClass(getActivity(), MyUpLoadActivity.class);
                startActivity(intent);
                break;
            case R.id.my_ll_contact:
                intent = new Intent();
                intent.setClass(getActivity(), MyContactActivity.class);
                startActivity(intent);
                break;
            case R.id.my_ll_message:
                intent = new Intent();
                intent.setClass(getActivity(), MyMessageActivity.class);
                tvUnread.setVisibility(View.GONE);
                mainActivity.refreshRedDot(0);
                // 记录主界面私信未读数
                mainActivity.unreadNum = 0;
                startActivity(intent);
                break;
            case R.id.my_ll_teacher_auth:
                intent = new Intent(getActivity(), AuthTeacherActivity.class);
                startActivity(intent);
                break;
            case R.id.my_title_tv_post:
                if (!TextUtils.isEmpty(UserInfo.getInstance().getAuthStatus()) && "2".equals(UserInfo.getInstance().getAuthStatus().toString())) {
                    intent = new Intent();
                    intent.setClass(getActivity(), MyPublishActivity.class);
                    ((MainActivity) getActivity()).startActivityForResult(intent, 1004);
                } else {
                    ToastUtil.showMessageForCenterShort("您的信息还未认证，暂不能发帖");
                }
                break;
            case R.id.my_title_tv_modify:
                intent = new Intent();
                intent.setClass(getActivity(), MyModifyActivity.class);
                startActivity(intent);
                break;

            case R.id.my_chat_record_ll:
                intent = new Intent();
                intent.setClass(getActivity(), MyChatRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.my_ll_comment:
                intent = new Intent();
                intent.setClass(getActivity(), MyNotesActivity.class);
                intent.putExtra("title", "我的帖子");
                intent.putExtra("flag", "M");
                startActivity(intent);
                break;
            case R.id.my_ll_collect:
                intent = new Intent();
                intent.setClass(getActivity(), MyCollectActivity.class);
                intent.putExtra("title", "我的收藏");
                intent.putExtra("flag", "S");
                startActivity(intent);
                break;
            case R.id.my_ll_attention:
                intent = new Intent();
                intent.setClass(getActivity(), MyAttentionActivity.class);
                intent.putExtra("title", "myfocus");
                intent.putExtra("userId", UserInfo.getInstance().getUserId());
                startActivity(intent);
                break;
            case R.id.my_lyt_desc:
                intent = new Intent();
                intent.setClass(getActivity(), MyDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.my_lyt_act:
                intent = new Intent();
                intent.setClass(getActivity(), MyActActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 加载用户数据
     */
    public void loadData() {
        // 区域
        String area1 = "", area2 = "";
        if (!TextUtils.isEmpty(UserInfo.getInstance().getArea1()))
            area1 = UserInfo.getInstance().getArea1();
        if (!TextUtils.isEmpty(UserInfo.getInstance().getArea2()))
            area2 = UserInfo.getInstance().getArea2();

        //用户名
        if (tvUsername != null && !TextUtils.isEmpty(UserInfo.getInstance().getUserNm())) {
            tvUsername.setText(UserInfo.getInstance().getUserNm());
        } else if (tvUsername != null) {
            tvUsername.setText(getString(R.string.unlogin));
        }

        if (tvProvince != null) {
            tvProvince.setText(area1);
        }

        if (tvCity != null) {
            tvCity.setText(area2);
        }

        if (ivPhoto != null && !TextUtils.isEmpty(UserInfo.getInstance().getAvatarUid())) {
            String imageUrl = FileRequest.parserThumbImageUrl(UserInfo.getInstance().getAvatarUid());
            y.image().displayImage(imageUrl, ivPhoto);
        } else if (ivPhoto != null) {
            // 显示默认的头像
            ivPhoto.setImageResource(R.drawable.my_photo);
        }

        if (mainActivity != null) {
            this.refreshUnread(mainActivity.unreadNum);
        }

        if (ivStatus != null && !TextUtils.isEmpty(UserInfo.getInstance().getAuthStatus())) {
            ivStatus.setVisibility(View.VISIBLE);
            if ("2".equals(UserInfo.getInstance().getAuthStatus().toString())) {
                ivStatus.setBackground(getResources().
                        getDrawable(R.drawable.wo_renzheng));
            } else {
                ivStatus.setBackground(getResources().
                        getDrawable(R.drawable.wo_weirenzhen));
            }
        } else if (ivStatus != null) {
            ivStatus.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initView() {
        tvPost = (TextView) getView().findViewById(R.id.my_title_tv_post);
        tvModify = (TextView) getView().findViewById(R.id.my_title_tv_modify);

        ivPhoto = (ImageView) getView().findViewById(R.id.my_desc_iv_photo);
        ivStatus = (ImageView) getView().findViewById(R.id.my_desc_iv_status);
        tvUsername = (TextView) getView().findViewById(R.id.my_desc_tv_name);
        tvProvince = (TextView) getView().findViewById(R.id.my_desc_tv_province);
        tvCity = (TextView) getView().findViewById(R.id.my_desc_tv_city);

        tvUnread = (TextView) getView().findViewById(R.id.msg_unread_number);
        tvUnread.setVisibility(View.GONE);

        myChat = (LinearLayout) getView().findViewById(R.id.my_chat_record_ll);
        llComment = (LinearLayout) getView().findViewById(R.id.my_ll_comment);
        llCollect = (LinearLayout) getView().findViewById(R.id.my_ll_collect);
        llAttention = (LinearLayout) getView().findViewById(R.id.my_ll_attention);
        myDetail = (LinearLayout) getView().findViewById(R.id.my_lyt_desc);
        myContact = (LinearLayout) getView().findViewById(R.id.my_ll_contact);
        myMessage = (LinearLayout) getView().findViewById(R.id.my_ll_message);
        llUpload = (LinearLayout) getView().findViewById(R.id.my_ll_upload);
        llAuth = (LinearLayout) getView().findViewById(R.id.my_ll_teacher_auth);
        myAct = (LinearLayout) getView().findViewById(R.id.my_lyt_act);
    }

    @Override
    protected void initData() {
        // 加载用户数据
        this.loadData();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yqxt.my.broadcast");
    }

    @Override
    protected void initListener() {
        tvPost.setOnClickListener(this);
        tvModify.setOnClickListener(this);
        myChat.setOnClickListener(this);
        llCollect.setOnClickListener(this);

        llComment.setOnClickListener(this);
        llAttention.setOnClickListener(this);
        myDetail.setOnClickListener(this);
        myContact.setOnClickListener(this);
        myMessage.setOnClickListener(this);
        llUpload.setOnClickListener(this);
        llAuth.setOnClickListener(this);
        myAct.setOnClickListener(this);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        final UserRequest user = UserRequest.getUserInfo();
        user.setUserId(CacheBean.getClient().getUserId());
        HttpUtil.post(user, new org.yutils.common.Callback.DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                try {
                    Map<String, Object> map = (Map<String, Object>) result.get("data");
                    if (UserInfo.getInstance() != null) {
                        UserInfo.releaseInstance();
                    }
                    UserInfo.releaseInstance();
                    UserInfo.registerInstance((UserInfo) JsonUtil.mapToObject(map, UserInfo.class));
                    handler.obtainMessage(GET_USERINFO_SUCCESS).sendToTarget();
                } catch (Exception e) {
                    Log.e(e.getMessage(), e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                Log.e(ex.getMessage(), ex);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case LOGIN_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // 获取用户信息
                    if (UserInfo.getInstance().getUserId() == null) {
                        getUserInfo();
                    }
                    // 加载用户数据
                    this.initData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 刷新红点信息
     *
     * @param unread 未读数
     */
    public void refreshUnread(int unread) {
        if (unread > 0) {
            tvUnread.setText(String.valueOf(unread));
            tvUnread.setVisibility(View.VISIBLE);
        } else {
            tvUnread.setVisibility(View.GONE);
        }
    }

}
