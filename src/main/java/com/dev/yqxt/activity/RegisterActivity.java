/*
 * Registers a new teacher account from a phone number, password and SMS code, then logs the new
 * user straight in. Click handling validates input and starts requests through HttpUtil; the
 * request callbacks only post message codes to the handler, which changes views, runs the resend
 * countdown or starts the next step. Registration and login each first fetch a random value from
 * the server, prepend it to the password, then AES-encrypt and Base64-encode the result. After
 * login the session fields go into the shared CacheBean client, the chat server login starts, the
 * profile is loaded and the credentials are saved. A dialog then offers teacher certification, and
 * the countdown timer is cancelled when the screen is left by the back key, the title image, the
 * dialog or onStop.
 */
package com.dev.yqxt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.yutils.common.Callback.DataCallback;
import org.yutils.common.utils.Log;
import org.yutils.common.utils.ToastUtil;

/**
 * A single onClick serves every view registered in initListener and dispatches on the view id, so
 * a new clickable view needs both a listener registration and a case there.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    // 是否阅读《向艺协议》
    private Button rgsRead;
    private TextView tvRead;
    /**
     * Starts false, so agreement must be ticked again on each new screen; validate refuses to pass
     * until the checkbox button has toggled it to true.
     */
    private boolean isRead = false;

    // 顶部标题栏
    private MyTopTitleLayout rgsTitle;

    // 密码/确认密码
    private ClearEditText rgsPwdCet, rgsPwd2;

    // 电话号码输入框/验证码输入框
    private ClearEditText rgsPhoneCet, rgsCodeCet;

    private Button rgsBtn;
    /**
     * Filled as side effects of checkPhone and checkRgsPwd, then read by register, login, the
     * REGISTER_SUCCESS branch and rememberLoginInfo, so validation must run before any of them.
     */
    private String phone, pwd;
    /**
     * Set only by checkCode when the code field is non-empty; register sends whatever value the
     * last successful check stored.
     */
    private String validateCode;

    // 发送验证码
    private Button rgsSendCode;
    private TextView rgsSendCodeGrey;

    // 正则表达式模板
    private Pattern pattern = null;
    /**
     * Reassigned on every checkPhone call and used nowhere else.
     */
    private Matcher matcher = null;

    // 90s的倒计时
    private Timer timer;
    /**
     * Seconds left before the send-code button returns. Each WAIT message shows the value and then
     * decrements it; CANCEL resets it to 90. Traced: tick 1 shows "90s" and leaves 89, tick 90
     * shows "1s" and leaves 0, and tick 91 stops the timer.
     */
    private int maxTime = 90;

    // 发送验证码成功/失败,注册成功/失败,等待验证码/停止等待/登录成功/失败
    private final static int SEND_CODE_SUCCESS = 0x1, SEND_CODE_ERROR = 0x2, REGISTER_SUCCESS = 0x3, REGISTER_ERROR = 0x4,
            REGISTER_B_SEND_WAIT = 0x5, REGISTER_B_SEND_CANCEL = 0x6, LOGIN_SUCCESS = 0x07, LOGIN_ERROR = 0x08;

    /**
     * A Handler built without a Looper argument binds to the thread that creates the activity, the
     * main thread. So view changes stay on the UI thread, whatever thread the HTTP callbacks and
     * the TimerTask run on.
     */
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(final android.os.Message msg) {
            switch (msg.what) {
                case SEND_CODE_SUCCESS:// 验证码发送成功的返回
                    // Re-enables the button that sendCode disabled, then swaps it for the grey
                    // countdown label until the countdown ends.
                    rgsSendCode.setEnabled(true);
                    rgsSendCode.setClickable(true);
                    ToastUtil.showMessageForCenterShort("验证码已发送至您的手机,请注意查收");
                    rgsSendCode.setVisibility(View.GONE);
                    rgsSendCodeGrey.setVisibility(View.VISIBLE);

                    // 在定时器中设置
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Zero means the countdown is over: the timer stops itself and CANCEL
                            // brings back the send button.
                            if (maxTime == 0) {
                                timer.cancel();
                                handler.sendEmptyMessage(REGISTER_B_SEND_CANCEL);
                                return;
                            }
                            handler.sendEmptyMessage(REGISTER_B_SEND_WAIT);
                        }
                    }, 0, 1000);
                    break;
                case SEND_CODE_ERROR:// 验证码发送失败的返回
                    rgsSendCode.setEnabled(true);
                    rgsSendCode.setClickable(true);
                    // Leaves the button visible so the user can retry at once, with no countdown.
                    rgsSendCode.setSelected(false);
                    break;
                case REGISTER_SUCCESS:// 注册成功的返回
                    rgsBtn.setClickable(true);
                    rgsBtn.setEnabled(true);
                    // msg.obj is the "data" value of the register response, posted in register; it
                    // is expected to be a map holding "userId".
                    Map<String, Object> data = (Map<String, Object>) msg.obj;
                    CacheBean.getClient().setUserId(String.valueOf(data.get("userId")));
                    CacheBean.getClient().setUsername(phone);
                    CacheBean.getClient().setPassword(pwd);
                    ToastUtil.showMessageForCenterShort("注册成功");
                    // Login reuses the phone and password just entered, so the user never types
                    // them twice.
                    login();
                    break;
                case REGISTER_ERROR:// 注册失败的返回
                    rgsBtn.setClickable(true);
                    rgsBtn.setEnabled(true);
                    // The title back image was disabled together with the register button in
                    // onClick; a failed registration gives both back.
                    rgsTitle.getLeftImage().setClickable(true);
                    rgsTitle.getLeftImage().setEnabled(true);
                    closeLoading();
                    break;
                case REGISTER_B_SEND_WAIT:// 返回倒数时间
                    // Shows the value before decrementing, so the first tick reads "90s".
                    rgsSendCodeGrey.setText(maxTime + "s");
                    maxTime--;
                    break;
                case REGISTER_B_SEND_CANCEL:// 停止计时
                    // Restoring 90 lets the next successful send start a full countdown.
                    maxTime = 90;
                    rgsSendCode.setVisibility(View.VISIBLE);
                    rgsSendCodeGrey.setVisibility(View.GONE);
                    break;
                case LOGIN_SUCCESS:// 登录成功
                    // Saves credentials for later logins and refreshes the MyFragment data with
                    // the new session.
                    rememberLoginInfo();
                    MyFragment.getInstance().loadData();

                    android.app.AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
                    // Non-cancelable, so the user must choose. Both buttons set RESULT_OK, finish
                    // and cancel the countdown; "yes" first opens AuthTeacherActivity with
                    // skip=base.
                    builder.setTitle("是否马上去完善教师认证信息").setCancelable(false)
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(RegisterActivity.this, AuthTeacherActivity.class);
                                    intent.putExtra("skip", "base");
                                    startActivity(intent);
                                    closeLoading();
                                    intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }
                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }
                                }
                            }).show();
                    break;
                case LOGIN_ERROR:// 登录失败
                    closeLoading();
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and stops the countdown and returns false; other keys go to the
        // superclass.
        boolean b = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                break;
            default:
                b = super.onKeyDown(keyCode, event);
                break;
        }
        return b;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_title_image:
                finish();
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                break;
            case R.id.rgs_ll_top:
                // Tapping the empty part of the main layout hides the soft keyboard.
                InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.rgs_btn_code:
                // checkPhone both gates the request and stores the trimmed number that sendCode
                // sends.
                if (checkPhone()) {
                    sendCode();
                }
                break;
            case R.id.rgs_btn:
                // Disabling the register button and the back image blocks a double submit or
                // leaving mid-request; the handler re-enables the button on success or error, and
                // the back image on error.
                if (validate()) {
                    rgsBtn.setClickable(false);
                    rgsBtn.setEnabled(false);

                    rgsTitle.getLeftImage().setClickable(false);
                    rgsTitle.getLeftImage().setEnabled(false);
                    // register runs validate again; with unchanged fields it passes again and
                    // starts the requests.
                    register();
                }
                break;
            case R.id.rgs_btn_read:
                isRead = !isRead;
                setReadBg(isRead);
                break;
            case R.id.rgs_tv_read:
                // The agreement is a page under the server base URL, shown in the in-app web view
                // with a title.
                String loadUrl = AppConstant.REQUEST_SERVER_URL + "/agreement.html";
                intent = new Intent(RegisterActivity.this, ViewWebActivity.class);
                intent.putExtra("title", "向艺协议");
                intent.putExtra("loadUrl", loadUrl);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must bind the views before initData and initListener use them, or those calls
        // hit null fields.
        setContentView(R.layout.login_register);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        // 顶部标题栏
        rgsTitle = (MyTopTitleLayout) findViewById(R.id.rgs_title);

        // 密码输入框/确认密码输入框
        rgsPwdCet = (ClearEditText) findViewById(R.id.rgs_cet_pwd);
        rgsPwd2 = (ClearEditText) findViewById(R.id.rgs_cet_pwd2);

        // 电话号码输入框/验证码输入框
        rgsPhoneCet = (ClearEditText) findViewById(R.id.rgs_cet_phone);
        rgsCodeCet = (ClearEditText) findViewById(R.id.rgs_cet_code);

        // 注册按钮/发送验证码
        rgsBtn = (Button) findViewById(R.id.rgs_btn);
        rgsSendCode = (Button) findViewById(R.id.rgs_btn_code);
        rgsSendCodeGrey = (TextView) findViewById(R.id.rgs_btn_code_grey);

        // 阅读协议
        tvRead = (TextView) findViewById(R.id.rgs_tv_read);
        rgsRead = (Button) findViewById(R.id.rgs_btn_read);

        // 主布局
        mainLayout = (LinearLayout) findViewById(R.id.rgs_ll_top);

        // Also created lazily in rememberLoginInfo.
        sp = getSharedPreferences("getUserInfo", Activity.MODE_PRIVATE);// 实例化SharedPreferences对象
    }

    /**
     * Root layout bound in initView; its clicks hide the keyboard.
     */
    private LinearLayout mainLayout;

    @Override
    protected void initData() {
        rgsTitle.setTitleText("注册信息");
    }

    @Override
    protected void initListener() {
        rgsTitle.getLeftImage().setOnClickListener(this);
        rgsBtn.setOnClickListener(this);
        rgsSendCode.setOnClickListener(this);
        rgsRead.setOnClickListener(this);
        tvRead.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
    }

    // 验证输入信息
    private boolean validate() {
        boolean b = false;
        // && short-circuits, so only the first failing check shows a toast and takes focus; an
        // empty phone field yields only the empty-phone message.
        if (checkPhone() && checkRgsPwd() && checkCode()) {
            if (!isRead) {
                ToastUtil.showMessageForCenterShort("请先阅读《向艺协议》");
            } else {
                b = true;
            }
        }
        return b;
    }

    // 判断是否输入正确的手机号码
    private boolean checkPhone() {
        boolean b = false;
        phone = rgsPhoneCet.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showMessageForCenterShort("电话号码不能为空");
            rgsPhoneCet.requestFocus();
        } else {
            // Exactly eleven digits and nothing else, checked after trimming: "13800138000"
            // passes, a ten-digit number or one with a dash fails.
            pattern = Pattern.compile("^\\d{11}$");
            matcher = pattern.matcher(phone);
            if (!matcher.matches()) {
                ToastUtil.showMessageForCenterShort("电话号码格式不正确");
                rgsPhoneCet.requestFocus();
            } else {
                b = true;
            }
        }
        return b;
    }

    // 判断是否输入正确的密码
    private boolean checkRgsPwd() {
        boolean b = false;
        // Not trimmed, so spaces count toward the length. The range is 6 to 16 inclusive: 5
        // characters fail, 16 pass.
        pwd = rgsPwdCet.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showMessageForCenterShort("密码不能为空");
            rgsPwdCet.requestFocus();
        } else if (pwd.length() < 6 || pwd.length() > 16) {
            ToastUtil.showMessageForCenterShort("密码必须是6~16位以内的字符");
            rgsPwdCet.requestFocus();
        } else {
            // The confirmation is also untrimmed and must equal the password exactly, trailing
            // spaces included.
            String pwdAgain = rgsPwd2.getText().toString();
            if (TextUtils.isEmpty(pwdAgain)) {
                ToastUtil.showMessageForCenterShort("确认密码不能为空");
                rgsPwd2.requestFocus();
            } else {
                if (!pwdAgain.equals(pwd)) {
                    ToastUtil.showMessageForCenterShort("两次密码不一致，请重新输入");
                    rgsPwd2.requestFocus();
                } else {
                    b = true;
                }
            }
        }
        return b;
    }

    private boolean checkCode() {
        // Only emptiness is checked here; the code itself is checked by the server during
        // registration.
        String code = rgsCodeCet.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showMessageForCenterShort("验证码不能为空");
            rgsCodeCet.requestFocus();
            return false;
        } else {
            validateCode = code;
            return true;
        }
    }

    // 获取验证码
    private void sendCode() {
        // Disabled until the handler gets SEND_CODE_SUCCESS or SEND_CODE_ERROR, so one tap sends
        // one request.
        rgsSendCode.setEnabled(false);
        rgsSendCode.setClickable(false);
        UserRequest request = UserRequest.sendCode(); // 获取短信验证码
        request.setMobileNo(phone);
        request.setVcType("R");
        HttpUtil.post(request, new DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                handler.obtainMessage(SEND_CODE_SUCCESS).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shows the server or network message; the handler re-enables the button.
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                handler.obtainMessage(SEND_CODE_ERROR).sendToTarget();
            }
        });
    }

    /**
     * 获取密码密钥 注册新用户
     * 
     * @return 输入校验通过并已发起注册时为true
     */
    private boolean register() {
        // The boolean tells whether requests were started; false means validation failed and a
        // toast already explained why.
        boolean b = false;
        if (validate()) {
            b = true;
            showLoading();
            // The loading dialog cannot be dismissed; REGISTER_ERROR or LOGIN_ERROR close it, or
            // the certification choice.
            setDialogCancelable(false);
            // Two steps: fetch a random value first, then send the registration with the password
            // encrypted against that value.
            HttpUtil.post(UserRequest.getRandomCode(), new DataCallback<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> result) {
                    // 注册
                    UserRequest request = UserRequest.register(); // 用户注册
                    // The random value comes before the plain password: with data "abc" and
                    // password "secret1" the encrypted text is "abcsecret1", then it is
                    // Base64-encoded.
                    String decryptPwd = result.get("data") + pwd;
                    request.setPassword(Base64.encodeToString(AESUtils.encrypt(decryptPwd.getBytes(), AppConstant.KEY_BYTES),
                            Base64.DEFAULT));
                    request.setMobileNo(phone);
                    request.setValidateCode(validateCode);
                    request.setUserType("T");
                    //定位信息
                    if (CacheBean.getClient().getLocLongitude() != null && CacheBean.getClient().getLocLatitude() != null) {
                        request.setLocLongitude(CacheBean.getClient().getLocLongitude());
                        request.setLocLatitude(CacheBean.getClient().getLocLatitude());
                    }
                    HttpUtil.post(request, new DataCallback<Map<String, Object>>() {
                        @Override
                        public void onSuccess(Map<String, Object> result) {
                            // The response's "data" object becomes msg.obj, which the
                            // REGISTER_SUCCESS branch reads as a map.
                            handler.obtainMessage(REGISTER_SUCCESS, result.get("data")).sendToTarget();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Falls back to a fixed registration-failed message when the exception
                            // has none.
                            ToastUtil.showMessageForCenterShort(ex.getMessage() != null ? ex.getMessage() : "注册失败");
                            handler.obtainMessage(REGISTER_ERROR).sendToTarget();
                        }
                    });
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtil.showMessageForCenterShort(ex.getMessage());
                    handler.obtainMessage(REGISTER_ERROR).sendToTarget();
                }

            });
        }
        return b;
    }

    /**
     * 获取密码密钥 直接登录
     */
    private void login() {
        // Login repeats the random-value step, since each encrypted password is built from a fresh
        // value.
        HttpUtil.post(UserRequest.getRandomCode(), new DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // Login starts only when the random-value response is non-null.
                if (result != null) {
                    // 登录
                    UserRequest request = UserRequest.login(); // 登录
                    request.setConnectTimeout(10000);
                    request.setUsername(phone);
                    String decryptPwd = result.get("data") + pwd;
                    request.setPassword(Base64.encodeToString(
                            AESUtils.encrypt(decryptPwd.getBytes(), AppConstant.KEY_BYTES), Base64.DEFAULT));
                    request.setAppFlag("T");
                    request.setClientType("A");
                    HttpUtil.post(request, new DataCallback<Map<String, Object>>() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onSuccess(Map<String, Object> result) {
                            // sessionId is always stored; userName, userId and imPassword only
                            // when present and non-null, so a missing userId keeps the one stored
                            // after registration.
                            Map<String, Object> data = (Map<String, Object>) result.get("data");
                            CacheBean.getClient().setUsername(phone);
                            CacheBean.getClient().setPassword(pwd);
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
                            CacheBean.getClient().setStatus(7);
                            Log.d(CacheBean.getClient().getUserId() + ":登录成功");

                            // 登录聊天服务器
                            loginHXThread();

                            // The profile request uses the userId just stored, so it must come
                            // after the fields above.
                            UserRequest request1 = UserRequest.getUserInfo(); // 获取用户信息
                            request1.setUserId(CacheBean.getClient().getUserId());
                            HttpUtil.post(request1, new DataCallback<Map<String, Object>>() {

                                @Override
                                public void onSuccess(Map<String, Object> result) {
                                    Map<String, Object> map = (Map<String, Object>) result.get("data");
                                    // Replaces the global UserInfo instance with the profile
                                    // mapped from the response map.
                                    UserInfo.releaseInstance();
                                    UserInfo.registerInstance(JsonUtil.mapToObject(map, UserInfo.class));
                                    // 获取用户头像
                                    if (map.containsKey("avatarUid") && map.get("avatarUid") != null) {
                                        CacheBean.getClient().setAvatarUid(map.get("avatarUid").toString());
                                    } else {
                                        CacheBean.getClient().setAvatarUid("");
                                    }
                                    // setResult(6) comes before LOGIN_SUCCESS; the dialog later
                                    // sets RESULT_OK, and the last result set before finish is the
                                    // one delivered.
                                    setResult(6);
                                    handler.obtainMessage(LOGIN_SUCCESS).sendToTarget();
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
                            ToastUtil.showMessageForCenterShort(ex.getMessage());
                            Log.e(ex.getMessage());
                            handler.obtainMessage(LOGIN_ERROR).sendToTarget();
                        }
                    });
                }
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
        // Without an IM password the chat login is skipped; the rest of the login still succeeds.
        if (TextUtils.isEmpty(CacheBean.getClient().getImPassword())) {
            Log.e("登陆聊天服务器失败！没有聊天密码");
            return;
        }
        String username = CacheBean.getClient().getUserId();
        // The IM password is stored encrypted and Base64-encoded, so it is decoded and then
        // decrypted with the same key used for passwords; the chat account name is the userId.
        String password = AESUtils.decrypt(Base64.decode(CacheBean.getClient().getImPassword(), Base64.DEFAULT),
                AppConstant.KEY_BYTES);
        // 调用sdk登陆方法登陆聊天服务器
        EMChatManager.getInstance().login(username, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                // 登陆成功，加载群组和会话并更新昵称
                EMGroupManager.getInstance().loadAllGroups();
                EMChatManager.getInstance().loadAllConversations();
                // The nickname is the cached username, which login set to the phone number, or the
                // userId when no username is cached.
                String uname = CacheBean.getClient().getUsername() == null ? CacheBean.getClient().getUserId() : CacheBean
                        .getClient().getUsername();
                EMChatManager.getInstance().updateCurrentUserNick(uname);
                Log.d("登陆聊天服务器成功！");

            }

            @Override
            public void onError(int code, final String message) {
                // Closes the loading dialog so a chat failure leaves the screen usable.
                closeLoading();
                Log.e("登陆聊天服务器失败！\n" + message);
            }

            @Override
            public void onProgress(int arg0, String arg1) {
                closeLoading();
                Log.e("登陆聊天服务器失败！\n" + arg1);
            }

        });
    }

    private SharedPreferences sp = null;

    // 记住用户名、密码
    private void rememberLoginInfo() {

        // Normally set in initView; this guard still gives a usable instance if it were missing.
        if (sp == null) {
            sp = getSharedPreferences("getUserInfo", Activity.MODE_PRIVATE);// 实例化SharedPreferences对象
        }
        Editor editor = sp.edit();// 实例化SharedPreferences.Editor对象
        editor.putString("userName", phone);
        editor.putString("passWord", pwd);
        editor.putString("isMemory", "yes");
        // commit writes synchronously and returns whether it succeeded; the result is ignored
        // here.
        editor.commit();// 提交保存Editor中的内容
    }

    // 设置勾选框的点击背景
    private void setReadBg(boolean isRead) {
        if (isRead) {
            rgsRead.setBackgroundResource(R.drawable.login_read_checked);
        } else {
            rgsRead.setBackgroundResource(R.drawable.login_read_uncheck);
        }
    }

    @Override
    protected void onStop() {
        // Sending CANCEL also resets maxTime to 90, so a later send starts a fresh countdown.
        if (timer != null) {
            timer.cancel();
            timer = null;
            // The countdown does not resume, so the send-code button comes back.
            handler.sendEmptyMessage(REGISTER_B_SEND_CANCEL);
        }
        super.onStop();
    }
}
