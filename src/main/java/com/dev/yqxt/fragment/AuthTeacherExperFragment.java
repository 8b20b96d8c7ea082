/*
 * Lets a teacher enter up to five teaching-experience rows, each with a start month, an end month
 * and a description, then submit them. On activity creation the views are collected into viewList,
 * one map per row, and the saved rows are requested from the server; the response is applied
 * through the handler by initViewData. Taps on date fields open a month picker whose result is
 * written back through dateListener. Add and delete icons show or hide rows, with addLytNum
 * tracking the last visible row. The title's right button runs validate and then posts the rows as
 * JSON, and the handler closes the screen on success.
 */
package com.dev.yqxt.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dev.yqxt.R;
import com.dev.yqxt.activity.AuthTeacherActivity;
import com.dev.yqxt.activity.MainActivity;
import com.dev.yqxt.common.BaseV4Fragment;
import com.dev.yqxt.http.CertificateRequest;
import com.dev.yqxt.override.ClearEditText;
import com.dev.yqxt.override.MyTopTitleLayout;
import com.dev.yqxt.utils.HttpUtil;
import com.dev.yqxt.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yutils.common.Callback.DataCallback;
import org.yutils.common.utils.Log;
import org.yutils.common.utils.ToastUtil;

/**
 * 教师认证－教学经历
 * 
 */
public class AuthTeacherExperFragment extends BaseV4Fragment implements OnClickListener {
	private MyTopTitleLayout title;// 顶部布局
	private LinearLayout lytMain; // 主线性布局
	private ImageView ivDelete; // 删除图标
	private ImageView ivAdd; // 添加图标
	private DatePickerDialog dpDialog;
	private int currentSelectView;
	private Activity activity;
	private TextView tvOneStartDate; // 教学经历开始时间
	private TextView tvOneEndDate; // 教学经历结束时间
	private ClearEditText cetOneDesc; // 教学经历描述

	private RelativeLayout relytTwo; // 教学经历布局2
	private TextView tvTwoStartDate; // 教学经历开始时间
	private TextView tvTwoEndDate; // 教学经历结束时间
	private ClearEditText cetTwoDesc; // 教学经历描述

	private RelativeLayout relytThree; // 教学经历布局3
	private TextView tvThreeStartDate; // 教学经历开始时间
	private TextView tvThreeEndDate; // 教学经历结束时间
	private ClearEditText cetThreeDesc; // 教学经历描述

	private RelativeLayout relytFour; // 教学经历布局4
	private TextView tvFourStartDate; // 教学经历开始时间
	private TextView tvFourEndDate; // 教学经历结束时间
	private ClearEditText cetFourDesc; // 教学经历描述

	private RelativeLayout relytFive; // 教学经历布局5
	private TextView tvFiveStartDate; // 教学经历开始时间
	private TextView tvFiveEndDate; // 教学经历结束时间
	private ClearEditText cetFiveDesc; // 教学经历描述

	/**
	 * Index in viewList of the last visible row; 0 means only the always-visible first row is
	 * shown, and adding stops at 4.
	 */
	int addLytNum = 0;
	/**
	 * Five maps in display order, keyed startDate, endDate and desc; only rows 1 to 4 also carry
	 * the "lyt" container, because row 0 cannot be hidden.
	 */
	private List<Map<String, Object>> viewList = new ArrayList<Map<String, Object>>();// 存放view的list
	/**
	 * Replaced by the server's "data" list in getExpInfo and read by initViewData, one entry per
	 * row.
	 */
	private List<Map<String, Object>> expList = new ArrayList<Map<String, Object>>();// 存放教学经历信息
	/**
	 * Rebuilt by validate from the visible rows and serialized to JSON by editTeacherExp.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();// 教学经历信息
	/**
	 * The picked value as year followed by a two-digit month, built by onDateSet and written by
	 * update.
	 */
	String date;
	private OnDateSetListener dateListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, so one is added and single digits are zero-padded:
			// monthOfYear 8 gives year + "09", and 10 gives year + "11".
			date = year + "";
			if (monthOfYear + 1 <= 9) {
				date += "0" + (monthOfYear + 1);
			} else {
				date += (monthOfYear + 1);
			}
			update(currentSelectView);
		}

		// Writes date into whichever start or end view has the id saved in currentSelectView by
		// onClick, stopping at the first match.
		private void update(int viewId) {
			for (int i = 0; i < viewList.size(); i++) {
				TextView starDate = (TextView) viewList.get(i).get("startDate");
				TextView endDate = (TextView) viewList.get(i).get("endDate");
				Log.d("---date=" + date);
				if (viewId == starDate.getId()) {
					starDate.setText(date);
					Log.d("---date1=" + date);
					break;
				} else if (viewId == endDate.getId()) {
					endDate.setText(date);
					Log.d("---date2=" + date);
					break;
				}
			}
		}
	};

	/**
	 * Message codes that carry work from the HTTP callbacks onto the handler's thread.
	 */
	private static final int GET_EXPINFO_SUCCESS = 0;
	private static final int EDIT_EXPINFO_SUCCESS = 1;
	private static final int EDIT_EXPINFO_ERROR = 2;
	/**
	 * Created with the fragment, so it runs on the thread that constructed it; UI changes from
	 * network callbacks go through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_EXPINFO_SUCCESS:
				initViewData();
				break;
			case EDIT_EXPINFO_SUCCESS:
				// Re-enables the right button that onClick disabled before submitting.
				title.getRightText().setClickable(true);
				title.getRightText().setEnabled(true);
				// Unless the activity is in "save" mode, MainActivity is started before the
				// activity is asked to finish.
				if (!"save".equals(((AuthTeacherActivity) activity).getExpreParam())) {
					Intent intent = new Intent(activity, MainActivity.class);
					activity.startActivity(intent);
				}
				((AuthTeacherActivity) activity).getHandler().obtainMessage(AuthTeacherActivity.FINISH).sendToTarget();
				Log.d("----come over");
				break;
			// On failure only the button is restored, so the user can submit again.
			case EDIT_EXPINFO_ERROR:
				title.getRightText().setClickable(true);
				title.getRightText().setEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_auth_teacher_experience, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView must run first, since every later step uses its views and viewList. The server
		// reply is posted to the handler, so if the request completes on a background thread,
		// initViewData runs only after this method has finished setting the title and listeners.
		super.onActivityCreated(savedInstanceState);
		activity = this.getActivity();
		initView();
		getExpInfo();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		// getView() is available here because onCreateView has already returned the inflated
		// layout. Rows are added to viewList in display order, which is the index used everywhere
		// else.
		title = (MyTopTitleLayout) getView().findViewById(R.id.auth_exper_title);
		lytMain = (LinearLayout) getView().findViewById(R.id.auth_exper_lyt_main);
		ivDelete = (ImageView) getView().findViewById(R.id.expre_iv_delete);
		ivAdd = (ImageView) getView().findViewById(R.id.expre_iv_add);
		tvOneStartDate = (TextView) getView().findViewById(R.id.exper_cet_one_start_date);
		tvOneEndDate = (TextView) getView().findViewById(R.id.exper_cet_one_end_date);
		cetOneDesc = (ClearEditText) getView().findViewById(R.id.expre_cet_one_desc);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("startDate", tvOneStartDate);
		map.put("endDate", tvOneEndDate);
		map.put("desc", cetOneDesc);
		viewList.add(map);

		relytTwo = (RelativeLayout) getView().findViewById(R.id.expre_relyt_two);
		tvTwoStartDate = (TextView) getView().findViewById(R.id.exper_cet_two_start_date);
		tvTwoEndDate = (TextView) getView().findViewById(R.id.exper_cet_two_end_date);
		cetTwoDesc = (ClearEditText) getView().findViewById(R.id.expre_cet_two_desc);
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("startDate", tvTwoStartDate);
		map1.put("endDate", tvTwoEndDate);
		map1.put("desc", cetTwoDesc);
		map1.put("lyt", relytTwo);
		viewList.add(map1);

		relytThree = (RelativeLayout) getView().findViewById(R.id.expre_relyt_three);
		tvThreeStartDate = (TextView) getView().findViewById(R.id.exper_cet_three_start_date);
		tvThreeEndDate = (TextView) getView().findViewById(R.id.exper_cet_three_end_date);
		cetThreeDesc = (ClearEditText) getView().findViewById(R.id.expre_cet_three_desc);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("startDate", tvThreeStartDate);
		map2.put("endDate", tvThreeEndDate);
		map2.put("desc", cetThreeDesc);
		map2.put("lyt", relytThree);
		viewList.add(map2);

		relytFour = (RelativeLayout) getView().findViewById(R.id.expre_relyt_four);
		tvFourStartDate = (TextView) getView().findViewById(R.id.exper_cet_four_start_date);
		tvFourEndDate = (TextView) getView().findViewById(R.id.exper_cet_four_end_date);
		cetFourDesc = (ClearEditText) getView().findViewById(R.id.expre_cet_four_desc);
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("startDate", tvFourStartDate);
		map3.put("endDate", tvFourEndDate);
		map3.put("desc", cetFourDesc);
		map3.put("lyt", relytFour);
		viewList.add(map3);

		relytFive = (RelativeLayout) getView().findViewById(R.id.expre_relyt_five);
		tvFiveStartDate = (TextView) getView().findViewById(R.id.exper_cet_five_start_date);
		tvFiveEndDate = (TextView) getView().findViewById(R.id.exper_cet_five_end_date);
		cetFiveDesc = (ClearEditText) getView().findViewById(R.id.expre_cet_five_desc);
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("startDate", tvFiveStartDate);
		map4.put("endDate", tvFiveEndDate);
		map4.put("desc", cetFiveDesc);
		map4.put("lyt", relytFive);
		viewList.add(map4);
	}

	@Override
	protected void initData() {
		title.setTitleText("教学经历");
		// The right button's label depends on whether the activity was opened in "save" mode.
		if ("save".equals(((AuthTeacherActivity) activity).getExpreParam())) {
			title.getRightText().setText("保存");
		} else {
			title.getRightText().setText("完成");
		}
		title.getRightText().setVisibility(View.VISIBLE);
	}

	@Override
	protected void initListener() {
		// All date fields share this onClick, which tells them apart by view id.
		title.getRightText().setOnClickListener(this);
		title.getLeftImage().setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
		tvOneStartDate.setOnClickListener(this);
		tvOneEndDate.setOnClickListener(this);

		tvTwoStartDate.setOnClickListener(this);
		tvTwoEndDate.setOnClickListener(this);

		tvThreeStartDate.setOnClickListener(this);
		tvThreeEndDate.setOnClickListener(this);

		tvFourStartDate.setOnClickListener(this);
		tvFourEndDate.setOnClickListener(this);

		tvFiveStartDate.setOnClickListener(this);
		tvFiveEndDate.setOnClickListener(this);
		lytMain.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auth_exper_lyt_main:
			// Tapping the background hides the soft keyboard.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.exper_cet_one_start_date:
		case R.id.exper_cet_one_end_date:
		case R.id.exper_cet_two_start_date:
		case R.id.exper_cet_two_end_date:
		case R.id.exper_cet_three_start_date:
		case R.id.exper_cet_three_end_date:
		case R.id.exper_cet_four_start_date:
		case R.id.exper_cet_four_end_date:
		case R.id.exper_cet_five_start_date:
		case R.id.exper_cet_five_end_date:
			// The field's current text is looked up so the picker opens on the month already
			// chosen.
			String dateStr = "";
			currentSelectView = v.getId();
			for (int i = 0; i < viewList.size(); i++) {
				TextView starDate = (TextView) viewList.get(i).get("startDate");
				TextView endDate = (TextView) viewList.get(i).get("endDate");
				if (currentSelectView == starDate.getId()) {
					dateStr = starDate.getText().toString();
					break;
				} else if (currentSelectView == endDate.getId()) {
					dateStr = endDate.getText().toString();
					break;
				}
			}
			if (!TextUtils.isEmpty(dateStr)) {
				// Text is expected as four year digits then two month digits; "YYYY07" gives month
				// index 6, and the day is fixed to 1.
				int year = Integer.parseInt(dateStr.substring(0, 4));
				int month = Integer.parseInt(dateStr.substring(4, 6)) - 1;
				dpDialog = new DatePickerDialog(activity, dateListener, year, month, 1);
			} else {
				// An empty field opens on a fixed default year, January.
				dpDialog = new DatePickerDialog(activity, dateListener, 2016, 0, 1);
			}
			dpDialog.show();
			// The dialog must be shown first so its decor view exists to search. The day spinner is
			// found by its framework id, whatever the locale's field order; a picker in calendar
			// mode has none and is shown whole.
			DatePicker dp = findDatePicker((ViewGroup) dpDialog.getWindow().getDecorView());
			View day = dp == null ? null : dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
			if (day != null) {
				day.setVisibility(View.GONE);
			}
			break;
		// Hides the last extra row and clears its three fields so validate and later re-adds start
		// empty.
		case R.id.expre_iv_delete:
			if (addLytNum > 0) {
				((RelativeLayout) viewList.get(addLytNum).get("lyt")).setVisibility(View.GONE);
				((TextView) viewList.get(addLytNum).get("startDate")).setText("");
				((TextView) viewList.get(addLytNum).get("endDate")).setText("");
				((TextView) viewList.get(addLytNum).get("desc")).setText("");
				// With only row 0 left there is nothing more to delete, so the icon is hidden.
				if (addLytNum == 1) {
					ivDelete.setVisibility(View.GONE);
				}
			}
			// The counter moves back to the row before the one just removed.
			addLytNum--;
			break;
		// The counter is advanced first and undone if it passes the last row: at 4, a tap makes it
		// 5, which fails the check and is reset to 4 with a toast.
		case R.id.expre_iv_add:
			addLytNum++;
			if (addLytNum < 5) {
				((RelativeLayout) viewList.get(addLytNum).get("lyt")).setVisibility(View.VISIBLE);
			} else {
				addLytNum = 4;
				ToastUtil.showMessageForCenterShort("教学经历最多不超过5个");
			}
			ivDelete.setVisibility(View.VISIBLE);
			break;
		// In "save" mode back asks the activity to finish; otherwise it pops this fragment off the
		// back stack.
		case R.id.my_title_image:
			if ("save".equals(((AuthTeacherActivity) activity).getExpreParam())) {
				((AuthTeacherActivity) activity).getHandler().obtainMessage(AuthTeacherActivity.FINISH).sendToTarget();
			} else {
				this.getActivity().getSupportFragmentManager().popBackStack();
			}
			break;
		// The button is disabled to block repeat submissions until validate fails or the handler
		// receives a result.
		case R.id.my_title_right:
			title.getRightText().setClickable(false);
			title.getRightText().setEnabled(false);
			editTeacherExp();
			break;
		}
	}

	/**
	 * Fills row i from server entry i, skipping absent or null keys. Each entry after the first
	 * reveals its row and advances addLytNum, so three entries leave it at 2 and show the delete
	 * icon.
	 */
	private void initViewData() {
		if (expList != null && expList.size() > 0) {
			for (int i = 0; i < expList.size(); i++) {
				if (expList.get(i).containsKey("dateFrom") && expList.get(i).get("dateFrom") != null) {
					((TextView) viewList.get(i).get("startDate"))
							.setText(expList.get(i).get("dateFrom").toString());
				}
				if (expList.get(i).containsKey("dateTo") && expList.get(i).get("dateTo") != null) {
					((TextView) viewList.get(i).get("endDate")).setText(expList.get(i).get("dateTo").toString());
				}
				if (expList.get(i).containsKey("expDesc") && expList.get(i).get("expDesc") != null) {
					((TextView) viewList.get(i).get("desc")).setText(expList.get(i).get("expDesc").toString());
				}
				if (i != 0) {
					((RelativeLayout) viewList.get(i).get("lyt")).setVisibility(View.VISIBLE);
					addLytNum++;
				}
			}
			if (addLytNum > 0) {
				ivDelete.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns true only when there is something to send and dataList holds one map per visible
	 * row.
	 */
	private boolean validate() {
		boolean allNull = true;
		dataList.clear();
		// addLytNum + 1 is the number of visible rows.
		for (int i = 0; i < addLytNum + 1; i++) {
			String startDate = ((TextView) viewList.get(i).get("startDate")).getText().toString();
			String endDate = ((TextView) viewList.get(i).get("endDate")).getText().toString();
			String desc = ((TextView) viewList.get(i).get("desc")).getText().toString().trim();
			// A row counts as started if any one of its three fields has text.
			if (!TextUtils.isEmpty(startDate) || !TextUtils.isEmpty(endDate) || !TextUtils.isEmpty(desc)) {
				allNull = false;
			}
		}
		// Once any row is started, every visible row must be complete; the first gap found is
		// reported with its one-based row number.
		if (!allNull) {
			for (int i = 0; i < addLytNum + 1; i++) {
				String startDate = ((TextView) viewList.get(i).get("startDate")).getText().toString();
				String endDate = ((TextView) viewList.get(i).get("endDate")).getText().toString();
				String desc = ((TextView) viewList.get(i).get("desc")).getText().toString().trim();
				if (TextUtils.isEmpty(startDate)) {
					ToastUtil.showMessageForCenterShort("第" + (i + 1) + "个教学经历的起始时间不能为空");
					return false;
				} else if (TextUtils.isEmpty(endDate)) {
					ToastUtil.showMessageForCenterShort("第" + (i + 1) + "个教学经历的结束时间不能为空");
					return false;
				} else if (TextUtils.isEmpty(desc)) {
					ToastUtil.showMessageForCenterShort("第" + (i + 1) + "个教学经历的经历描述不能为空");
					return false;
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("dateFrom", startDate);
				map.put("dateTo", endDate);
				map.put("expDesc", desc);
				dataList.add(map);
			}
			return true;
		} else {
			// When every visible row is empty, the screen is closed as if saved: success is posted
			// to the handler and false stops editTeacherExp from sending a request.
			Log.d("教师认证所有信息填写完毕");
			handler.obtainMessage(EDIT_EXPINFO_SUCCESS).sendToTarget();
			return false;
		}
	}

	/**
	 * 获取教学经历信息
	 */
	private void getExpInfo() {
		// Fetches saved rows; on error only a toast is shown and the rows stay empty.
		CertificateRequest teacherExp = CertificateRequest.teachingExpInfo();
		HttpUtil.post(teacherExp, new DataCallback<Map<String, Object>>() {

			@Override
			public void onError(Throwable ex, boolean arg1) {
				ToastUtil.showMessageForCenterShort(ex.getMessage());
			}

			@Override
			public void onSuccess(Map<String, Object> arg0) {
				// Without a "data" entry expList keeps its previous value, yet the success message
				// is still posted so initViewData runs.
				if (arg0 != null && arg0.containsKey("data")) {
					expList = (List<Map<String, Object>>) arg0.get("data");
				}
				handler.obtainMessage(GET_EXPINFO_SUCCESS).sendToTarget();
			}
		});
	}

	/**
	 * 修改教学经历信息
	 */
	private void editTeacherExp() {
		// A false result from validate covers both invalid input and the empty case, and in both
		// the button is restored here.
		if (!validate()) {
			title.getRightText().setClickable(true);
			title.getRightText().setEnabled(true);
		} else {
			CertificateRequest teacherExp = CertificateRequest.editTeacherExp();
			// dataList holds maps with dateFrom, dateTo and expDesc, the same keys initViewData
			// reads back.
			String json = JsonUtil.toJson(dataList, false);
			Log.d("----教学经历 json=" + json);
			teacherExp.setExps(json);
			HttpUtil.post(teacherExp, new DataCallback<Map<String, Object>>() {

				@Override
				public void onError(Throwable ex, boolean arg1) {
					ToastUtil.showMessageForCenterShort(ex.getMessage());
					handler.obtainMessage(EDIT_EXPINFO_ERROR).sendToTarget();
				}

				@Override
				public void onSuccess(Map<String, Object> arg0) {
					ToastUtil.showMessageForCenterShort("教学经历保存成功");
					// Cleared after upload so a later validate builds a fresh list.
					dataList.clear();
					handler.obtainMessage(EDIT_EXPINFO_SUCCESS).sendToTarget();
				}
			});
		}
	}

	/**
	 * 递归查找ViewGroup中的第一个DatePicker控件
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}
}
