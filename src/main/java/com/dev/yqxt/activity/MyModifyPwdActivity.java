/*
 * Password change screen. The confirm button first validates all three fields. It then fetches a
 * random prefix from the server, prepends it to both the old and the confirmed password,
 * AES-encrypts each with `AppConstant.KEY_BYTES`, Base64-encodes them and posts the update. A
 * non-cancelable loading dialog covers both requests, and the handler closes it and finishes the
 * screen on success.
 */
package com.dev.yqxt.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dev.libs.utils.AESUtils;
import com.dev.yqxt.CacheBean;
import com.dev.yqxt.R;
import com.dev.yqxt.common.AppConstant;
import com.dev.yqxt.common.BaseActivity;
import com.dev.yqxt.http.UserRequest;
import com.dev.yqxt.override.ClearEditText;
import com.dev.yqxt.override.MyTopTitleLayout;
import com.dev.yqxt.utils.HttpUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.yutils.common.Callback.DataCallback;
import org.yutils.common.utils.Log;
import org.yutils.common.utils.ToastUtil;

/**
 * 设置-修改密码
 */
public class MyModifyPwdActivity extends BaseActivity implements
		View.OnClickListener {

	private MyTopTitleLayout titleLayout;
	private ClearEditText cetOldPwd;
	private ClearEditText cetNewPwd;
	private ClearEditText cetConfirmPwd;
	private Button editPwd;
	private LinearLayout mainLayout;
	private String prefix;
	
	/**
	 * Reassigned on every `checkNewPwd` call; they hold no state between checks.
	 */
	private Pattern pattern;
    private Matcher matcher;
    
    private static final int UPDATE_PWD_SUCCESS = 0;
    private static final int UPDATE_PWD_ERROR = 1;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_my_modify_pwd);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		titleLayout = (MyTopTitleLayout) findViewById(R.id.mdf_pwd_title);
		cetOldPwd = (ClearEditText) findViewById(R.id.mdf_pwd_old);
		cetNewPwd = (ClearEditText) findViewById(R.id.mdf_pwd_new);
		cetConfirmPwd = (ClearEditText) findViewById(R.id.mdf_pwd_confirm);
		editPwd = (Button) findViewById(R.id.mdf_pwd_edit);
		mainLayout = (LinearLayout) findViewById(R.id.mdf_pwd_main);
	}

	@Override
	protected void initData() {
		titleLayout.setTitleText("修改密码");
	}

	@Override
	protected void initListener() {
		titleLayout.getLeftImage().setOnClickListener(this);
		editPwd.setOnClickListener(this);
		mainLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_title_image:
			finish();
			break;
		case R.id.mdf_pwd_edit:
			// The `&&` short-circuits, so the checks run in a fixed order and only the first
			// failure's toast is shown: old password, then new, then confirm.
			if (checkOldPwd()&& checkSurePwd()) {
				updatePwdThread();
			}
			break;
		case R.id.mdf_pwd_main:// 隐藏软键盘
			// Tapping the background layout hides the soft keyboard.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        break;
		default:
			break;
		}
	}

	private boolean checkOldPwd() {
		String oldPwd = cetOldPwd.getText().toString();
		if (null == oldPwd || "".equals(oldPwd)) {
			ToastUtil.showMessageForCenterShort("旧密码不能为空！");
			return false;
		}
		return true;
	}

	private boolean checkNewPwd() {
		String newPwd = cetNewPwd.getText().toString();
		String oldPwd = cetOldPwd.getText().toString();
		// `matches()` needs the whole string to be word characters (letters, digits, underscore).
		// So "abc_12" passes and "abc-123" fails. The length limit is checked separately
		// beforehand.
		pattern = Pattern.compile("[\\w\\d]{1,16}");
		matcher = pattern.matcher(newPwd);
		if (null == newPwd || "".equals(newPwd)) {
			ToastUtil.showMessageForCenterShort("新密码不能为空！");
			return false;
		}else if(newPwd.length()<6||newPwd.length()>16){
			ToastUtil.showMessageForCenterShort("密码必须是6~16位以内的字符");
			return false;
		}else if(!matcher.matches()){
			ToastUtil.showMessageForCenterShort("密码只能由字母、数字或下划线组成");
			return false;
		}else if(newPwd.equals(oldPwd)){
			ToastUtil.showMessageForCenterShort("新密码不能与旧密码相同");
			return false;
		}
		return true;
	}

	/**
	 * Runs `checkNewPwd` first. If that fails, this returns false without a toast of its own,
	 * because `checkNewPwd` has already shown one.
	 */
	private boolean checkSurePwd() {
		String newPwd = cetNewPwd.getText().toString();
		String surePwd = cetConfirmPwd.getText().toString();
		if(checkNewPwd()){
			if (null == surePwd || "".equals(surePwd)) {
				ToastUtil.showMessageForCenterShort("确认密码不能为空！");
				return false;
			} else if (!surePwd.equals(newPwd)) {
				ToastUtil.showMessageForCenterShort("两次密码不一致！");
				return false;
			}else{
				return true;
			}
		}
		return false;
	}

	private void updatePwdThread() {
		showLoading();
		// The dialog cannot be dismissed until a handler message arrives, so the user cannot leave
		// mid-exchange.
		setDialogCancelable(false);
		HttpUtil.get(UserRequest.getRandomCode(),
				new DataCallback<Map<String, Object>>() {
					@Override
					public void onSuccess(final Map<String, Object> data) {
						// The prefix is fetched fresh for each attempt and the same value is used
						// for both passwords.
						prefix = data.get("data").toString();// 随机戳
						// The confirm field is sent as the new password; validation has already
						// ensured it equals the new field.
						String surepwd = prefix+ cetConfirmPwd.getText().toString();
						String oldpwd = prefix+ cetOldPwd.getText().toString();
						// `getBytes()` with no argument uses the platform default charset.
						byte[] enc = AESUtils.encrypt(surepwd.getBytes(),
								AppConstant.KEY_BYTES);
						byte[] oldEnc = AESUtils.encrypt(oldpwd.getBytes(),
								AppConstant.KEY_BYTES);
						UserRequest request = UserRequest.updatePassword();
						request.setUserId(CacheBean.getClient()
								.getUserId());
						request.setPassword(Base64.encodeToString(oldEnc,
								Base64.DEFAULT));
						request.setNewPswd(Base64.encodeToString(enc, Base64.DEFAULT));
						HttpUtil.post(request,
								new DataCallback<Map<String, Object>>() {
									@Override
									public void onSuccess(
											Map<String, Object> result) {
										handler.sendEmptyMessage(UPDATE_PWD_SUCCESS);
									}
									
									@Override
									public void onError(Throwable ex, boolean arg1) {
										// Server errors are shown as a toast, then the handler
										// only closes the loading dialog, leaving the inputs so
										// the user can retry.
										ToastUtil.showMessageForCenterShort(ex.getMessage());
										Log.e(ex.getMessage(), ex);
										handler.sendEmptyMessage(UPDATE_PWD_ERROR);
									}
								});
					}

					@Override
					public void onError(Throwable ex, boolean arg1) {
						Log.e(ex.getMessage(), ex);
						handler.sendEmptyMessage(UPDATE_PWD_ERROR);
					}
				});
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PWD_SUCCESS:
				ToastUtil.showMessageForCenterShort("密码修改成功");
				// A success toast appears and the screen finishes; the dialog is closed
				// afterwards.
				finish();
				closeLoading();
				break;
			case UPDATE_PWD_ERROR:
				closeLoading();
				break;
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {      
        switch (keyCode) {      
        case KeyEvent.KEYCODE_BACK:      
            finish(); 
            return false;      
        default:      
            return super.onKeyDown(keyCode, event);      
        }      
 
    }      

}
