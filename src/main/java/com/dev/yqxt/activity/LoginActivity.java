/*
 * Logs a user in by phone number and password. After validate passes, login chains three requests.
 * First it fetches a random code, which is prefixed to the password before AES encryption and
 * Base64. Then it logs in and fills the shared CacheBean client from the response. Finally it
 * loads the user info, which replaces the UserInfo instance and sets the avatar. Only that last
 * success posts LOGIN_SUCCESS, while any request error posts LOGIN_ERROR. The chat-server login
 * runs alongside and does not decide the result.
 */
package com.dev.yqxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.libs.utils.AESUtils;
import com.dev.libs.utils.JsonUtil;
import com.dev.yqxt.CacheBean;
import com.dev.yqxt.R;
import com.dev.yqxt.common.AppConstant;
import com.dev.yqxt.common.BaseActivity;
import com.dev.yqxt.entity.UserInfo;
import com.dev.yqxt.fragment.MyFragment;
import com.dev.yqxt.http.UserRequest;
import com.dev.yqxt.override.ClearEditText;
import com.dev.yqxt.override.MyTopTitleLayout;
import com.dev.yqxt.utils.HttpUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import java.util.Map;

import org.yutils.common.Callback.DataCallback;
import org.yutils.common.utils.Log;
import org.yutils.common.utils.ToastUtil;

/**
 * 登录（与注册后的自动登录流程相同）
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    // 注册页面的请求码
    private static final int REQUEST_REGISTER = 1;

    // 登录成功/失败
    private final static int LOGIN_SUCCESS = 0x07, LOGIN_ERROR = 0x08;

    private MyTopTitleLayout loginTitle;
    private ClearEditText cetPhone, cetPwd;
    private Button btnLogin;
    private TextView tvRegister;
    private LinearLayout mainLayout;

    /**
     * Set by validate and read later by the request callbacks and rememberLoginInfo, so they hold
     * the values of the latest attempt.
     */
    private String phone, pwd;

    private SharedPreferences sp = null;

    /**
     * Created while the activity is constructed on the main thread, so it handles messages there.
     * The HTTP callbacks post here for UI changes and finish.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LOGIN_SUCCESS:// 登录成功
                    rememberLoginInfo();
                    // MyFragment is reloaded through its static instance before this page
                    // finishes, so it picks up the new login.
                    MyFragment.getInstance().loadData();
                    closeLoading();
                    // RESULT_OK with an empty intent tells the opener that login succeeded.
                    setResult(RESULT_OK, new Intent());
                    finish();
                    break;
                case LOGIN_ERROR:// 登录失败
                    // Re-enables the button that onClick disabled, so the user can try again.
                    btnLogin.setClickable(true);
                    btnLogin.setEnabled(true);
                    closeLoading();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        loginTitle = (MyTopTitleLayout) findViewById(R.id.login_title);
        cetPhone = (ClearEditText) findViewById(R.id.login_cet_phone);
        cetPwd = (ClearEditText) findViewById(R.id.login_cet_pwd);
        btnLogin = (Button) findViewById(R.id.login_btn);
        tvRegister = (TextView) findViewById(R.id.login_tv_register);
        mainLayout = (LinearLayout) findViewById(R.id.login_ll_top);
        // Same preferences file that rememberLoginInfo writes to.
        sp = getSharedPreferences("getUserInfo", Activity.MODE_PRIVATE);// 实例化SharedPreferences对象
    }

    @Override
    protected void initData() {
        loginTitle.setTitleText("登录");
    }

    @Override
    protected void initListener() {
        loginTitle.getLeftImage().setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_title_image:
                finish();
                break;
            case R.id.login_ll_top:
                // Tapping the background hides the soft keyboard.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.login_btn:
                if (validate()) {
                    // The button stays disabled and the loading dialog cannot be cancelled until
                    // LOGIN_ERROR or finish. A second tap therefore cannot start a parallel login.
                    btnLogin.setClickable(false);
                    btnLogin.setEnabled(false);
                    showLoading();
                    setDialogCancelable(false);
                    login();
                }
                break;
            case R.id.login_tv_register:
                intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // The result arrives in onActivityResult under REQUEST_REGISTER.
                startActivityForResult(intent, REQUEST_REGISTER);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 注册成功后已自动登录
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            // Any other result, such as a cancelled registration, leaves the login page open.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    // 验证输入信息
    private boolean validate() {
        // The phone number is trimmed, but the password is taken exactly as typed, spaces
        // included.
        phone = cetPhone.getText().toString().trim();
        pwd = cetPwd.getText().toString();
        // The phone is checked first; only the first failing field gets a toast and focus.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showMessageForCenterShort("请输入手机号");
            cetPhone.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showMessageForCenterShort("请输入密码");
            cetPwd.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 获取密码密钥 登录
     */
    private void login() {
        // A new random code is fetched for every attempt; it is read from the response's data
        // field.
        HttpUtil.post(UserRequest.getRandomCode(), new DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // 登录
                UserRequest request = UserRequest.login();
                // Connect timeout in milliseconds: 10 s.
                request.setConnectTimeout(10000);
                request.setUsername(phone);
                // The plaintext is the code followed by the password. For example, code "ab12" and
                // password "pw" give "ab12pw". That string is AES-encrypted with the app key and
                // Base64-encoded.
                String decryptPwd = result.get("data") + pwd;
                request.setPassword(Base64.encodeToString(
                        AESUtils.encrypt(decryptPwd.getBytes(), AppConstant.KEY_BYTES), Base64.DEFAULT));
                request.setAppFlag("T");
                request.setClientType("A");
                HttpUtil.post(request, new DataCallback<Map<String, Object>>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        Map<String, Object> data = (Map<String, Object>) result.get("data");
                        // The client keeps the password as typed, not the encrypted form.
                        CacheBean.getClient().setUsername(phone);
                        CacheBean.getClient().setPassword(pwd);
                        // Optional fields are copied only when present and non-null, so earlier
                        // values remain otherwise. sessionId is copied unconditionally, so a
                        // missing one becomes the string "null".
                        if (data.containsKey("userName") && data.get("userName") != null) {
                            CacheBean.getClient().setName(String.valueOf(data.get("userName")));
                        }
                        CacheBean.getClient().setSessionId(String.valueOf(data.get("sessionId")));
                        if (data.containsKey("userId") && data.get("userId") != null) {
                            CacheBean.getClient().setUserId(String.valueOf(data.get("userId")));
                        }
                        if (data.containsKey("imPassword") && data.get("imPassword") != null) {
                            CacheBean.getClient().setImPassword(String.valueOf(data.get("imPassword")));
                        }
                        // Status is already 7 at this point, even if the user-info request later
                        // fails and LOGIN_ERROR is posted.
                        CacheBean.getClient().setStatus(7);
                        Log.d(CacheBean.getClient().getUserId() + ":登录成功");

                        // 登录聊天服务器
                        loginHXThread();

                        // Uses the client's current userId, which is unchanged if the login
                        // response had none.
                        UserRequest request1 = UserRequest.getUserInfo(); // 获取用户信息
                        request1.setUserId(CacheBean.getClient().getUserId());
                        HttpUtil.post(request1, new DataCallback<Map<String, Object>>() {
                            @Override
                            public void onSuccess(Map<String, Object> result) {
                                Map<String, Object> map = (Map<String, Object>) result.get("data");
                                // The previous UserInfo is released before the new one is
                                // registered, so it is replaced rather than kept.
                                UserInfo.releaseInstance();
                                UserInfo.registerInstance(JsonUtil.mapToObject(map, UserInfo.class));
                                // 获取用户头像
                                if (map != null && map.get("avatarUid") != null) {
                                    // A missing map or avatarUid sets the avatar to an empty
                                    // string, so the previous user's avatar does not carry over.
                                    CacheBean.getClient().setAvatarUid(map.get("avatarUid").toString());
                                } else {
                                    CacheBean.getClient().setAvatarUid("");
                                }
                                // Posted only after all three requests have succeeded.
                                handler.obtainMessage(LOGIN_SUCCESS).sendToTarget();
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                // Every failure path toasts and logs the message, then posts
                                // LOGIN_ERROR.
                                ToastUtil.showMessageForCenterShort(ex.getMessage());
                                Log.e(ex.getMessage());
                                handler.obtainMessage(LOGIN_ERROR).sendToTarget();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtil.showMessageForCenterShort(ex.getMessage());
                        Log.e(ex.getMessage());
                        handler.obtainMessage(LOGIN_ERROR).sendToTarget();
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(ex.getMessage(), ex);
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                handler.obtainMessage(LOGIN_ERROR).sendToTarget();
            }
        });
    }

    /**
     * 登录聊天服务器
     */
    private void loginHXThread() {
        // Without an IM password no chat login is attempted; the page login still goes on.
        if (TextUtils.isEmpty(CacheBean.getClient().getImPassword())) {
            Log.e("登陆聊天服务器失败！没有聊天密码");
            return;
        }
        String username = CacheBean.getClient().getUserId();
        // The stored IM password is Base64 AES ciphertext. It is decrypted with the same app key
        // used to encrypt the login password.
        String password = AESUtils.decrypt(Base64.decode(CacheBean.getClient().getImPassword(), Base64.DEFAULT),
                AppConstant.KEY_BYTES);
        // 调用sdk登陆方法登陆聊天服务器
        EMChatManager.getInstance().login(username, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                // 登陆成功，加载群组和会话并更新昵称
                EMGroupManager.getInstance().loadAllGroups();
                EMChatManager.getInstance().loadAllConversations();
                // The nickname is the username, set to the login phone number just before, falling
                // back to userId if that is null.
                String uname = CacheBean.getClient().getUsername() == null ? CacheBean.getClient().getUserId() : CacheBean
                        .getClient().getUsername();
                EMChatManager.getInstance().updateCurrentUserNick(uname);
                Log.d("登陆聊天服务器成功！");
            }

            @Override
            public void onError(int code, String message) {
                // A chat login failure is only logged; the page login is unaffected.
                Log.e("登陆聊天服务器失败！\n" + message);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    // 记住用户名、密码
    private void rememberLoginInfo() {
        // sp is normally set in initView; this covers it being null.
        if (sp == null) {
            sp = getSharedPreferences("getUserInfo", Activity.MODE_PRIVATE);
        }
        Editor editor = sp.edit();
        editor.putString("userName", phone);
        editor.putString("passWord", pwd);
        editor.putString("isMemory", "yes");
        // commit writes synchronously, so the values are saved before the activity finishes.
        editor.commit();
    }
}
