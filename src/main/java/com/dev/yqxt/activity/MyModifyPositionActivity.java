/*
 * Shows the cached location text and lets the user refresh it or submit it to the server. Refresh
 * has two paths. If a cached fix with positive accuracy exists, two chained geocoder GET requests
 * run: the first turns the fix into coordinates, which are cut to six decimals and cached; the
 * second turns those into province, city, district and address text. Otherwise `appBean` is asked
 * to locate, with this activity's handler as the target. Submitting posts the cached coordinates.
 * Every network callback reports back through the handler, which restores the buttons that were
 * disabled while a request was running.
 */
package com.dev.yqxt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dev.yqxt.AppBean;
import com.dev.yqxt.CacheBean;
import com.dev.yqxt.R;
import com.dev.yqxt.common.BaseActivity;
import com.dev.yqxt.entity.UserInfo;
import com.dev.yqxt.http.GeoCoderRequest;
import com.dev.yqxt.http.UserRequest;
import com.dev.yqxt.listener.DefinedLocationListener;
import com.dev.yqxt.override.MyTopTitleLayout;
import com.dev.yqxt.utils.GeoCoderUtil;
import com.dev.yqxt.utils.HttpUtil;
import com.dev.yqxt.utils.PermissionUtil;

import java.util.List;
import java.util.Map;

import org.yutils.common.Callback.DataCallback;
import org.yutils.common.utils.Log;
import org.yutils.common.utils.SignalUtil;
import org.yutils.common.utils.ToastUtil;

/**
 * 我的-个人设置-修改位置界面
 * 
 * @ClassName MyModifyPositionActivity
 */
public class MyModifyPositionActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Private message codes for the handler. They share one switch with `AppBean.LOCATION_SUCCESS`
	 * and `LOCATION_FAILED`, so Java requires all of them to be distinct values.
	 */
	private static final int REFRESH_POSITION_SUCCESS = 0;
	private static final int REFRESH_POSITION_ERROR = 1;
	private static final int UPDATE_POSITION_SUCCESS = 2;
	private static final int UPDATE_POSITION_ERROR = 3;

	private MyTopTitleLayout titleLayout;
	private Button btnRefresh;
	private TextView tvContent;
	// 定位失败次数，仅第一次失败时提示用户
	int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_my_modify_position);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		titleLayout = (MyTopTitleLayout) findViewById(R.id.mdf_position_main_title);
		btnRefresh = (Button) findViewById(R.id.mdf_position_refresh);
		tvContent = (TextView) findViewById(R.id.mdf_position_content);
		titleLayout.setTitleText("位置信息");
		titleLayout.getRightText().setText("确定");
		titleLayout.getRightText().setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		tvContent.setText(CacheBean.getClient()
				.getLocation());
	}

	@Override
	protected void initListener() {
		titleLayout.getLeftImage().setOnClickListener(this);
		titleLayout.getRightText().setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_title_image:
			finish();
			break;
		case R.id.my_title_right:
			updatePosition();
			break;
		case R.id.mdf_position_refresh:
			getLocation();
			break;
		}
	}

	/**
	 * 修改地理位置信息
	 */
	private void updatePosition() {
		// Both buttons are disabled so a second submit or refresh cannot start while the post
		// runs. Each outcome re-enables them: the empty-coordinate branch below, or the handler's
		// `UPDATE_POSITION_*` cases.
		titleLayout.getRightText().setEnabled(false);
		titleLayout.getRightText().setClickable(false);
		btnRefresh.setEnabled(false);
		btnRefresh.setClickable(false);

		UserRequest request = UserRequest.updatePosition();
		request.setUserId(UserInfo.getInstance().getUserId());
		String loclatitude = CacheBean.getClient()
				.getLocLatitude();
		String locLongitude = CacheBean.getClient()
				.getLocLongitude();
		if (!TextUtils.isEmpty(loclatitude) && !TextUtils.isEmpty(locLongitude)) {
			// Keeps at most six digits after the dot. For "39.1234567890", `indexOf` gives 2, plus
			// 7 is 9, so the value becomes "39.123456". A shorter value is kept whole through
			// `Math.min`. With no dot, `indexOf` is -1, so only the first six characters remain.
			int latIndex = Math.min(loclatitude.indexOf(".") + 7, loclatitude.length());
			int lonIndex = Math.min(locLongitude.indexOf(".") + 7, locLongitude.length());
			// 经纬度最多保留六位小数
			request.setLocLatitude(loclatitude.substring(0, latIndex));
			request.setLocLongitude(locLongitude.substring(0, lonIndex));
			HttpUtil.post(request, new DataCallback<Map<String, Object>>() {
				@Override
				public void onSuccess(Map<String, Object> result) {
					ToastUtil.showMessageForCenterShort("定位成功");
					handler.sendEmptyMessage(UPDATE_POSITION_SUCCESS);
				}

				@Override
				public void onError(Throwable ex, boolean arg1) {
					ToastUtil.showMessageForCenterShort(ex.getMessage());
					handler.sendEmptyMessage(UPDATE_POSITION_ERROR);
				}
			});
		} else {
			ToastUtil.showMessageForCenterShort("当前位置信息为空");
			titleLayout.getRightText().setEnabled(true);
			titleLayout.getRightText().setClickable(true);
			btnRefresh.setClickable(true);
			btnRefresh.setEnabled(true);
		}
	}

	/**
	 * The no-argument `Handler` binds to the looper of the thread that builds the activity.
	 * Network callbacks post here, so view updates happen on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_POSITION_SUCCESS:
			// The own-geocoder success and the `appBean` location success share this branch. Both
			// read the display text back from the client cache instead of from the message.
			case AppBean.LOCATION_SUCCESS:// 定位成功
				tvContent
						.setText(CacheBean.getClient().getLocation());
				ToastUtil.showMessageForCenterShort("刷新成功");
				btnRefresh.setClickable(true);
				btnRefresh.setEnabled(true);
				break;
			case REFRESH_POSITION_ERROR:
				btnRefresh.setClickable(true);
				btnRefresh.setEnabled(true);
				break;
			case AppBean.LOCATION_FAILED:// 定位失败
				// Counts failures since the last `getLocation` reset. Only the first failure
				// prompts the user and re-enables refresh. Later failures change nothing on
				// screen.
				index = index + 1;
				if (index <= 1) {// 仅适用于一次获取失败
					// With GPS/AGPS off, a dialog offers the system location settings. Otherwise,
					// if no fix exists or its accuracy is 0, the failure is treated as a denied
					// permission and a toast says so.
					if (!SignalUtil.checkGpsOrAGps()) {
						new AlertDialog.Builder(MyModifyPositionActivity.this)
								.setTitle("提示信息")
								.setMessage("请开启定位功能,已获取准确的位置信息为您提供服务")
								.setPositiveButton("开启",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												Intent intent = new Intent(
														Settings.ACTION_LOCATION_SOURCE_SETTINGS);
												startActivity(intent);
											}
										})
								.setNegativeButton("退出",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
												MyModifyPositionActivity.this
														.onResume();
											}
										}).show();
					}else if(CacheBean.location==null || CacheBean.location.getAccuracy()==0){
						ToastUtil.showMessageForCenterShort("您禁用了定位权限，请去'设置-应用管理/权限管理'中开启向艺葵老师版的定位权限");
					}
					btnRefresh.setEnabled(true);
					btnRefresh.setClickable(true);
				}
				break;
			case UPDATE_POSITION_SUCCESS:
				titleLayout.getRightText().setEnabled(true);
				titleLayout.getRightText().setClickable(true);
				btnRefresh.setEnabled(true);
				btnRefresh.setClickable(true);
				// After a successful submit the buttons are restored and then the screen closes.
				finish();
				break;
			case UPDATE_POSITION_ERROR:
				titleLayout.getRightText().setEnabled(true);
				titleLayout.getRightText().setClickable(true);
				btnRefresh.setEnabled(true);
				btnRefresh.setClickable(true);
				break;
			}
		};
	};

	/**
	 * Back finishes the activity directly instead of passing the key to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取定位信息
	 */
	private void getLocation() {
		// Resets the failure counter so this refresh can prompt once again on failure.
		index = 0;// 解除最多一次引导过程
		btnRefresh.setClickable(false);
		btnRefresh.setEnabled(false);
		// A positive accuracy is the test for a usable cached fix. A null fix or an accuracy of 0
		// goes to the permission/locate branch.
		if (CacheBean.location != null
				&& CacheBean.location.getAccuracy() > 0) {
			HttpUtil.get(new GeoCoderRequest(GeoCoderUtil
					.initLocationRequestUrl(CacheBean.location)),
					new DataCallback<Map<String, Object>>() {
						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(final Map<String, Object> data) {
							// The first response's "result" list is read at index 0. Its "x" is
							// stored as longitude and its "y" as latitude, each truncated the same
							// way as in `updatePosition`.
							List<Map<String, Object>> locationList = (List<Map<String, Object>>) data
									.get("result");

							String lgn = String.valueOf(locationList.get(0)
									.get("x"));
							lgn = lgn.substring(0, Math.min(lgn.indexOf(".") + 7, lgn.length()));// 经纬度最多保留六位小数
							String lat = String.valueOf(locationList.get(0)
									.get("y"));
							lat = lat.substring(0, Math.min(lat.indexOf(".") + 7, lat.length()));// 经纬度最多保留六位小数
							if (!TextUtils.isEmpty(lgn)
									&& !TextUtils.isEmpty(lat)) {
								CacheBean.getClient()
										.setLocLongitude(lgn);
								CacheBean.getClient()
										.setLocLatitude(lat);
							}

							// The second request is built from the truncated strings even when the
							// cache was not updated.
							HttpUtil.get(
									new GeoCoderRequest(GeoCoderUtil
											.getV2RequestUrl(lat, lgn)),
									new DataCallback<Map<String, Object>>() {
										@SuppressWarnings("unchecked")
										@Override
										public void onSuccess(
												Map<String, Object> data) {
											Map<String, Object> result = (Map<String, Object>) data
													.get("result");
											Map<String, Object> addressComponent = (Map<String, Object>) result
													.get("addressComponent");
											CacheBean.getClient().setProvince(
													String.valueOf(addressComponent
															.get("province")));
											CacheBean.getClient().setCity(
													String.valueOf(addressComponent
															.get("city")));
											CacheBean.getClient().setDistinct(
													String.valueOf(addressComponent
															.get("district")));
											// The display text is "formatted_address" followed
											// directly by "sematic_description", with no
											// separator.
											CacheBean
													.getClient()
													.setLocation(
															(String
																	.valueOf((String) result
																			.get("formatted_address")))
																	+ ((String) result
																			.get("sematic_description")));
											Log.d(" 获取位置信息 data="
													+ CacheBean
															.getClient()
															.getLocation());
											handler.obtainMessage(
													REFRESH_POSITION_SUCCESS)
													.sendToTarget();
										}

										@Override
										public void onError(Throwable ex,
												boolean arg1) {
											Log.e(ex.getMessage(), ex);
											// A failure in this second step is reported exactly
											// like a failure of the first request.
											handler.sendEmptyMessage(AppBean.LOCATION_FAILED);
										}
									});
						}

						@Override
						public void onError(Throwable ex, boolean arg1) {
							Log.e(ex.getMessage(), ex);
							if (handler != null)
								handler.sendEmptyMessage(AppBean.LOCATION_FAILED);
						}
					});
		} else {
			// With no usable fix, the location permission is checked first. If it is missing, the
			// button is re-enabled at once. If it is present, the listener singleton is released
			// before `appBean` starts a fresh location run, which reports to `handler`.
			if (!PermissionUtil
					.checkLocation(appBean)) {
				ToastUtil.showMessageForCenterShort("您禁用了定位权限，请去'设置-应用管理/权限管理'中开启向艺葵的定位权限");
				btnRefresh.setEnabled(true);
				btnRefresh.setClickable(true);
			}else{
				DefinedLocationListener.releaseInstance();
				appBean.getLaction(handler);
			}
		}
	}

}
