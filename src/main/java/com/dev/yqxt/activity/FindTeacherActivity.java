/*
 * Shows a paged list of teachers near the user, filtered by a hobby popup and a two-level area
 * popup. Every load runs loadData, then getLocation, then search. getLocation takes cached client
 * coordinates, a geocoded device fix, or a fresh location request answered through handler. search
 * appends each page to itemList and posts a message to handler, whose finally block pushes
 * itemList into the adapter and resets the refresh controls. Filter choices live in the position
 * fields, and updateTitleContent reloads with them. Paging state (pageNo, isLoading,
 * isNotMoreData, index) is reset only by clearData.
 */
package com.dev.yqxt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dev.libs.override.ErrorHintView;
import com.dev.yqxt.AppBean;
import com.dev.yqxt.CacheBean;
import com.dev.yqxt.R;
import com.dev.yqxt.adapter.FindTeacherAdapter;
import com.dev.yqxt.adapter.FindTeacherClassLeftAdapter;
import com.dev.yqxt.adapter.FindTeacherClassRightAdapter;
import com.dev.yqxt.common.BaseActivity;
import com.dev.yqxt.http.FindRequest;
import com.dev.yqxt.http.GeoCoderRequest;
import com.dev.yqxt.http.UserRequest;
import com.dev.yqxt.listener.DefinedLocationListener;
import com.dev.yqxt.override.MyTopTitleLayout;
import com.dev.yqxt.utils.GeoCoderUtil;
import com.dev.yqxt.utils.HttpUtil;
import com.dev.yqxt.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yutils.common.Callback.CancelledException;
import org.yutils.common.Callback.DataCallback;
import org.yutils.common.Callback.LoadCallback;
import org.yutils.common.utils.Log;
import org.yutils.common.utils.SignalUtil;
import org.yutils.common.utils.ToastUtil;
import org.yutils.ex.NetWorkErrorException;
import org.yutils.y;

/**
 *找老师
 */
public class FindTeacherActivity extends BaseActivity implements OnClickListener {
	private SwipeRefreshLayout refreshView;
	private MyTopTitleLayout titleLayout;
	private TextView tvSearch;
	private View lineView;
	private ListView lvContent;
	/**
	 * Index of the last row on screen, written by onScroll and compared with the adapter's last
	 * index to decide when to fetch the next page.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Set once a later page comes back without a "data" key; it stops scroll paging until
	 * clearData resets it.
	 */
	private boolean isNotMoreData = false;
	/**
	 * Set when scrolling starts a page load; cleared in the handler's finally block and in
	 * clearData, so only one scroll-triggered load runs at a time.
	 */
	private boolean isLoading = false;
	/**
	 * These codes share handler's switch with AppBean.LOCATION_SUCCESS and
	 * AppBean.LOCATION_FAILED.
	 */
	private static final int LOAD_SUCCESS = 1;//加载成功
	private static final int LOAD_ERROR = 2;//加载失败
	private static final int NETWORK_ERROR = 3;//网络超时
	private LinearLayout lytHobby;
	private LinearLayout lytNear;
	/**
	 * Caps how many rows tall the popup lists are sized to.
	 */
	private int maxLen = 9;//最长长度	
	/**
	 * Number of hobby rows the popup list is sized for, the smaller of the hobby count and maxLen:
	 * 14 hobbies give 9, 5 give 5.
	 */
	private int hobMaxLen;//兴趣点最长长度
	private List<Map<String, Object>> hobbyData = new ArrayList<Map<String, Object>>();//兴趣列表数据
	/**
	 * Index into hobbyData of the chosen hobby; -1 means no hobby filter.
	 */
	private int hobbyPosition = -1;//筛选栏兴趣点selecet值 
	
	/**
	 * One map per area with only "area1Nm" and "area2", in the same order as areaList, so a row
	 * index picks the same area in both.
	 */
	private List<Map<String, Object>> nearData = new ArrayList<Map<String, Object>>();
	/**
	 * The "area2" list of the area highlighted in the left column; the right column shows it.
	 */
	private  List<Map<String, Object>> subNearData = new ArrayList<Map<String, Object>>();	
	/**
	 * Popup list height in rows: maxLen when there are 9 or more areas, otherwise the largest
	 * sub-area count. Areas with 4, 12 and 2 sub-areas give 12.
	 */
	private int nearMaxLen;
	private int nearPosition = -1;//筛选栏区域 一级菜单点击项
	private int subNearPosition = -1; //筛选栏区域 二级菜单点击项
	private int screenWidth; 
	private int screenHeight;
		
	/**列表数据*/
	private List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>(); 
	/**
	 * Raw area data from the server; search reads "area1Id" and "area2Id" from it by nearPosition
	 * and subNearPosition.
	 */
	private List<Map<String, Object>> areaList = new ArrayList<Map<String, Object>>();
	/**teacher显示列表*/
	private FindTeacherAdapter tAdapter;
	/**兴趣弹出窗口*/
	private PopupWindow hobbyPopupWindow;
	private FindTeacherClassRightAdapter hobbyAdapter;//兴趣类型数据适配器
	
	/**区域弹出窗口*/
	private PopupWindow nearPopupWindow;
	private FindTeacherClassLeftAdapter nearLeftAdapter;//区域左侧数据适配器
	private FindTeacherClassRightAdapter nearRightAdapter;//区域右侧数据适配器
	
	private ListView lvNearLeft;
	private ListView lvNearRight;
	private ListView lvHobby;
	
	private LoadCallback<Object> loadCallback;
	/**
	 * Left-column row that is highlighted but not yet committed to nearPosition, which waits until
	 * a sub-area is picked.
	 */
	private int imaPosition = -1;//这只是个临时变量 
	/**
	 * Next page to request; starts at 1 and advances only when a page returns rows.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
		
	/**
	 * 按下键盘某个按键事件的监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back closes the activity directly and reports the key as not handled.
				finish();
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 点击事件的监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.my_title_image://返回按钮
				finish();
				break;
			case R.id.my_title_right://刷新按钮
				refreshActivity();
				break;
			case R.id.find_teacher_search://搜索
				intent = new Intent(this, SearchActivity.class);
				intent.putExtra("searchTag", "allTeacher");
				startActivity(intent);
				break;
			case R.id.find_teacher_lyt_classification://分类
				// The categories arrive asynchronously from initCategories, so a tab opens its
				// popup only once its data has loaded.
				if(hobbyData == null || hobbyData.size() == 0){
					ToastUtil.showMessageForCenterShort("爱好数据为空");
					return;
				}
				// Highlights the tab. getPopSort builds the popup on first use, or dismisses the
				// existing one, before it is shown again below the divider.
				updateStyle(lytHobby);
				getPopSort();
				hobbyPopupWindow.showAsDropDown(lineView);
				break;
			case R.id.find_teacher_lyt_near://区域
				if(nearData == null || nearData.size() == 0){
					ToastUtil.showMessageForCenterShort("区域的数据为空");
					return;
				}
				updateStyle(lytNear);
				getPopNear();					
				nearPopupWindow.showAsDropDown(lineView);			
				break;
			default:
				break;
		}
	}
	/**
	 * 创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_find_teacher);
		// Screen size is read first because both popups are created at full-screen size.
		initScreenWidth();
		initView();
		initData();
		initListener();
	}
	
	@Override
	protected void initView() {
		titleLayout = (MyTopTitleLayout) findViewById(R.id.find_teacher_main_title);
		titleLayout.setTitleText(getString(R.string.find_tv_menu_teacher));
		titleLayout.getRightText().setText(getString(R.string.find_teacher_refresh));
		titleLayout.getRightText().setVisibility(View.VISIBLE);
		mErrorHintView = (ErrorHintView) findViewById(R.id.find_teacher_hint);
		// mContent and refreshView both point at the same swipe layout.
		mContent = findViewById(R.id.find_teacher_order_list);
		tvSearch = (TextView) findViewById(R.id.find_teacher_search);
		lytHobby = (LinearLayout) findViewById(R.id.find_teacher_lyt_classification);
		lytNear = (LinearLayout) findViewById(R.id.find_teacher_lyt_near);
		refreshView = (SwipeRefreshLayout) findViewById(R.id.find_teacher_order_list);
		lvContent = (ListView) findViewById(R.id.find_teacher_list_content);
		lineView = findViewById(R.id.find_teacher_view);		
	}

	@Override
	protected void initData() {		
		initCategories();
		/**
		 * 数据在加载回调的onStarted()里请求
		 */
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		// The adapter starts on its own empty list; itemList reaches it only through updateData in
		// the handler's finally block.
		tAdapter = new FindTeacherAdapter(this, list);
		lvContent.setAdapter(tAdapter);	
		// onStarted and onLoading both reset paging and reload from page 1 with the current
		// filters.
		loadCallback = new LoadCallback<Object>(){
			@Override
			public void onSuccess(Object result) {}
			@Override
			public void onFinished() {}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
			}
			@Override
			public void onCancelled(CancelledException cex) {
				Log.e(cex.getMessage());
			}
			@Override
			public void onStarted() {	
				clearData();
				loadData();
			}
			
			@Override 
			public void onLoading() {							
				clearData();
				loadData();
			}
		};
		/**
		 * 显示正在加载的进度和请求查询执行效果
		 */
		showLoading(5, loadCallback);
	}
	
	@Override
	protected void initListener() {
		titleLayout.getRightText().setOnClickListener(this);		
		titleLayout.getLeftImage().setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		lytNear.setOnClickListener(this);
		lytHobby.setOnClickListener(this);
		// The first colour in the sequence is listed twice.
		refreshView.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,android.R.color.holo_orange_light, android.R.color.holo_green_light);
		refreshView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads page 1 but keeps the chosen hobby and area filters.
				clearData();
				loadData();
			}
		});
		lvContent.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex = tAdapter.getCount() - 1; //数据集最后一项的索引
		    	int lastIndex = itemsLastIndex;			    
		    	// A next page loads only when scrolling has stopped, the last visible row is at or
		    	// past the adapter's last row, more data remains and no load is running. With 10
		    	// rows and the last visible index at 9, page 2 is requested.
		    	if (scrollState == OnScrollListener.SCROLL_STATE_IDLE 
		    			&& visibleLastIndex >= lastIndex
		    			&& !isNotMoreData && !isLoading) {
		    		isLoading = true;
		    		loadData();
		    		// Moves the selection to the position past the last row.
		    		view.setSelection(tAdapter.getCount());
		    	}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// getChildAt takes an index among the on-screen children; when firstVisibleItem is
				// 0 that is the top row, so swipe-to-refresh is enabled only when the list is
				// scrolled fully to the top.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
				View firstView = view.getChildAt(firstVisibleItem);
				if(firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)){
					refreshView.setEnabled(true);
				}else{
					refreshView.setEnabled(false);
				}
			}
		});
		lvContent.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(FindTeacherActivity.this,MyDetailActivity.class);
				// The row is read from the adapter: itemList may already be cleared for a reload.
				intent.putExtra("userId",tAdapter.getItem(position).get("userId")+ "");
				intent.putExtra("target", "nearby");
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 加载数据
	*/
	private void loadData() {
		// Every load goes through location first, because search needs coordinates.
		getLocation();		
		
	}
	
	@SuppressWarnings("unchecked")
	private void getLocation() {
		// Cached client coordinates skip location lookup entirely.
		if(!TextUtils.isEmpty(CacheBean.getClient().getLocLongitude()) && !TextUtils.isEmpty(CacheBean.getClient().getLocLatitude())){
			Log.d("TEST　 -----teacher 1");
			search();
			return;
		}
		
		// A device fix with positive accuracy is sent through the geocoder request. The first
		// result's x and y become longitude and latitude, are cached on the client, and then
		// search runs.
		if(CacheBean.location != null && CacheBean.location.getAccuracy() > 0){
			HttpUtil.get(new GeoCoderRequest(GeoCoderUtil.initLocationRequestUrl(CacheBean.location)), new DataCallback<Map<String, Object>>() {
				@Override
				public void onSuccess(Map<String, Object> data) {
					String lgn;
					String lat;
					List<Map<String, Object>> locationList = (List<Map<String, Object>>) data.get("result");
					lgn = String.valueOf(locationList.get(0).get("x"));
					// Keeps at most six digits after the decimal point, so "116.4073963" becomes
					// "116.407396" and "116.4" stays. With no point at all, indexOf gives -1 and
					// the cut falls at index 6.
					lgn = lgn.substring(0, Math.min(lgn.indexOf(".") + 7, lgn.length()));
					lat = String.valueOf(locationList.get(0).get("y"));
					lat = lat.substring(0, Math.min(lat.indexOf(".") + 7, lat.length()));
					// Only non-empty coordinates are cached and used for a search.
					if(!TextUtils.isEmpty(lgn) && !TextUtils.isEmpty(lat)){
						CacheBean.getClient().setLocLongitude(lgn);
						CacheBean.getClient().setLocLatitude(lat);
						Log.d("TEST　 -----teacher 2");
						search();
					}					
				}
				
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Log.e(ex.getMessage(), ex);
					if(handler != null){
						// A failed geocoder call is routed to the same handling as a failed
						// location request.
						handler.sendEmptyMessage(AppBean.LOCATION_FAILED);
					}					
				}
			});
			// Returns at once; search runs later from the callback.
			return;
		}			
		Log.d("TEST　 -----teacher 3");
		// Without location permission the list shows loading state 4 and no request is made.
		if(!PermissionUtil.checkLocation(appBean)){
			ToastUtil.showMessageForCenterShort("您禁用了定位权限，请去'设置-应用管理/权限管理'中开启向艺葵老师版的定位权限");
			showLoading(4, loadCallback);
		}else{
			DefinedLocationListener.releaseInstance();
			// Starts a new location request whose result reaches handler; its LOCATION_SUCCESS
			// case calls getLocation again.
			appBean.getLaction(handler);
		}
		
	}
	
	/**
	 * 清除列表数据
	 */
	private void clearData(){
		if(itemList != null && itemList.size() > 0){
			// Clearing itemList in place matters because the adapter's rows are read through
			// tAdapter, not itemList.
			itemList.clear();
		}
		pageNo = 1;
		visibleLastIndex = 0;
		isNotMoreData = false;
		isLoading = false;
		// Resets the location-failure counter, so the GPS prompt can appear again after a reset.
		index = 0;
	}
	/**
	 * 获得屏幕宽度
	 */
	private void initScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		// The new DisplayMetrics is replaced at once by the resources' own metrics.
		dm = getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;	
	}

	/**
	 * 更新栏目样式
	 */
	private void updateStyle(LinearLayout obj) {
		// Marks the tab as open, with highlight colour and an up arrow, while its popup shows.
		for (int i = 0; i < obj.getChildCount(); i++) {
			View view = obj.getChildAt(i);
			if (view instanceof TextView) {
				TextView tv = (TextView) obj.getChildAt(i);
				tv.setTextColor(getResources().getColor(R.color.top_bg_all));
			} else if (view instanceof ImageView) {
				ImageView iv = (ImageView) obj.getChildAt(i);
				iv.setImageResource(R.drawable.find_up);
			}
		}
	}
	
	/**
	 * 更新标题
	 */
	private void updateTitleContent(LinearLayout obj,String text) {
		// Restores the closed look (black text and a down arrow), sets the label only when text is
		// non-empty, then reloads through the loading callback so the new filter applies.
		for (int i = 0; i < obj.getChildCount(); i++) {
			View view = obj.getChildAt(i);
			if (view instanceof TextView) {
				TextView tv = (TextView) obj.getChildAt(i);
				tv.setTextColor(getResources().getColor(R.color.black));
				if(!TextUtils.isEmpty(text)){
					tv.setText(text);
				}				
			} else if (view instanceof ImageView) {
				ImageView iv = (ImageView) obj.getChildAt(i);
				iv.setImageResource(R.drawable.find_down);
			}
		}
		showLoading(5, loadCallback);
	}
	/**
	 * Same restyling as updateTitleContent without triggering a reload, for callers such as
	 * refreshActivity that reload themselves.
	 */
	private void updateTitle(LinearLayout obj,String text) {
		for (int i = 0; i < obj.getChildCount(); i++) {
			View view = obj.getChildAt(i);
			if (view instanceof TextView) {
				TextView tv = (TextView) obj.getChildAt(i);
				tv.setTextColor(getResources().getColor(R.color.black));
				if(!TextUtils.isEmpty(text)){
					tv.setText(text);
				}				
			} else if (view instanceof ImageView) {
				ImageView iv = (ImageView) obj.getChildAt(i);
				iv.setImageResource(R.drawable.find_down);
			}
		}
	}
	/**
	 * 初始化兴趣分类和区域数据
	 */
	@SuppressWarnings("unchecked")
	private void initCategories() {
		
		/**
		 * 初始化兴趣分类popwindow的数据
		 */
		FindRequest hobby = FindRequest.hobbyType();
		// The hobby and area requests run asynchronously in no set order; until each succeeds, its
		// tab click only shows a toast.
		HttpUtil.get(hobby, new DataCallback<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> result) {
				hobbyData = (List<Map<String, Object>>)result.get("data");
				// hobbyData is replaced by the server list, so the hobby adapter built later
				// shares this list.
				hobMaxLen = hobbyData.size() >= maxLen ? maxLen: hobbyData.size();
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
			}
			
		});
		
		/**
		 * 初始化区域popwindow的数据
		 */
		UserRequest areas = UserRequest.getAreaInfo();
		HttpUtil.get(areas, new DataCallback<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> result) {
				int len = 0;
				areaList = (List<Map<String, Object>>) result.get("data");
				// The widest sub-area list starts from the first area and grows in the loop below.
				// With no areas, or none under the first, it starts from 0.
				if (!areaList.isEmpty() && areaList.get(0).get("area2") != null) {
					// The widest sub-area list starts from the first area and grows in the loop
					// below; with no areas, or none under the first, it starts at 0.
					len = ((List<Map<String, Object>>) areaList.get(0).get("area2")).size();
				}
				for(int i=0;i< areaList.size();i++){
					Map<String ,Object> map = new HashMap<String, Object>();
					Map<String ,Object> data = areaList.get(i);
					map.put("area1Nm", data.get("area1Nm"));
					map.put("area2", data.get("area2"));				
					// nearData is appended to, not replaced.
					nearData.add(map);
					if(data.get("area2") != null){
						int num = ((List<Map<String, Object>>) data.get("area2")).size();
						if(num > len){
							len = num;
						}
					}
				}
				if(areaList != null){
					// With 9 or more areas the height is capped at maxLen; otherwise the widest
					// sub-area list sets it, even when that exceeds 9.
					nearMaxLen = areaList.size() >= maxLen ? maxLen:len;
				}
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
			}
		});
	}

	/**
	 * 搜索老师列表
	*/
	@SuppressWarnings("unchecked")
	private void search() {
		FindRequest searchRequest = FindRequest.searchTeachers();	
		// Coordinates always come from the client cache that getLocation filled.
		searchRequest.setLatitude(CacheBean.getClient().getLocLatitude());
		searchRequest.setLongitude(CacheBean.getClient().getLocLongitude());
		searchRequest.setPageNo(pageNo);
		searchRequest.setPageSize(pageSize);
		//爱好点筛选
		if (hobbyPosition != -1 && hobbyData.get(hobbyPosition).get("id") != null) {
			searchRequest.setHobbyId(hobbyData.get(hobbyPosition).get("id").toString());
		}
		//区域筛选: an area without sub-areas (subNearPosition -1) filters by area1 alone
		if (nearPosition != -1 && areaList.get(nearPosition).get("area1Id") != null) {
			searchRequest.setArea1(areaList.get(nearPosition).get("area1Id").toString());
			List<Map<String, Object>> list = (List<Map<String, Object>>) areaList.get(nearPosition).get("area2");
			// An area without sub-areas leaves subNearPosition at -1, so only area1 is sent.
			if (subNearPosition != -1) searchRequest.setArea2(list.get(subNearPosition).get("area2Id").toString());
		}
		HttpUtil.post(searchRequest, new DataCallback<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> result) {
				// A page with rows is appended and pageNo advances; an empty or null list leaves
				// pageNo unchanged, so the same page is asked for again on the next scroll.
				if(result.containsKey("data")){
					List<Map<String,Object>> tmpList = (List<Map<String, Object>>)result.get("data");
					if(tmpList != null && tmpList.size() > 0){
						itemList.addAll(tmpList);
						pageNo++;
					}
				}else{
					// A missing "data" key on a later page marks the end of the list; on page 1
					// the handler shows the empty state instead.
					if(pageNo > 1){
						isNotMoreData = true;
						ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
					}
				}
				// Success is always posted, even when nothing was added; the handler picks the
				// view state from itemList's size.
				handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
				
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
			    // Network failures get their own loading state (2), separate from other errors
			    // (3).
			    if(ex instanceof NetWorkErrorException){
					handler.obtainMessage(NETWORK_ERROR).sendToTarget();
				}else{
					handler.obtainMessage(LOAD_ERROR).sendToTarget();
				}
			}
		});
	}
		
	/**
	 * 弹出区域详细popwindow
	 */
	@SuppressWarnings("unchecked")
	private void getPopNear() {
		// nearPosition becomes non-negative only through clicks inside the popup, so the adapters
		// already exist here. Reopening restores the committed area's highlight and rebuilds the
		// right column with its sub-area selection.
		if(nearPosition > -1){
			imaPosition = nearPosition;
			nearLeftAdapter.setSelectItem(nearPosition);
			nearLeftAdapter.notifyDataSetChanged();
			subNearData = (List<Map<String, Object>>) nearData.get(nearPosition).get("area2");
			nearRightAdapter = new FindTeacherClassRightAdapter(this,subNearData, "area2Nm");
			lvNearRight.setAdapter(nearRightAdapter);
			nearRightAdapter.setSelectItem(subNearPosition);
			nearRightAdapter.notifyDataSetChanged();
		}
		// An existing popup is dismissed so the caller can show it again; the first call builds it
		// instead.
		if (nearPopupWindow != null) {
			nearPopupWindow.dismiss();
		} else {
			initPopupNearWindow();
		}
	}

	/**
	 * 区域布局
	 */
	private void initPopupNearWindow() {
		View popupView = getLayoutInflater().inflate(R.layout.activity_fragment_find_teacher_class, null, false);
		popupView.setFocusable(true);
		popupView.setFocusableInTouchMode(true);
		// Full-screen and focusable, so the popup gets back-key and touch events before the
		// activity does.
		nearPopupWindow = new PopupWindow(popupView, screenWidth, screenHeight, true);
		nearPopupWindow.setFocusable(true);
		popupView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// Back only closes the popup, leaving the tab styled as open.
					nearPopupWindow.dismiss();
					ret = true;
					break;
				}
				return ret;
			}
		});

		popupView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches outside the lists dismiss the popup, restore the tab style and reload
				// with the unchanged filters.
				if (nearPopupWindow != null && nearPopupWindow.isShowing()) {
					nearPopupWindow.dismiss();
					//状态栏恢复黑色
					updateTitleContent(lytNear, null);					
				}
				return false;
			}
		});

		lvNearLeft = (ListView) popupView.findViewById(R.id.ft_class_left);
		lvNearRight = (ListView) popupView .findViewById(R.id.ft_class_right);		
		nearLeftAdapter = new FindTeacherClassLeftAdapter(this, nearData,"area1Nm");
	
		lvNearLeft.setAdapter(nearLeftAdapter);	
		
		// The first row is measured to size both columns, which relies on the non-empty check in
		// onClick.
		View listItem = nearLeftAdapter.getView(0, null, lvNearLeft);
		listItem.measure(0, 0);
		
		LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) lvNearLeft.getLayoutParams();
		LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) lvNearRight.getLayoutParams();
		// Each column is nearMaxLen rows tall with one extra pixel per row: 9 rows of 48 px give
		// 441 px.
		leftParams.height = nearMaxLen *(listItem.getMeasuredHeight() +1);
		rightParams.height = nearMaxLen *(listItem.getMeasuredHeight() + 1);
		lvNearLeft.setLayoutParams(leftParams);
		lvNearRight.setLayoutParams(rightParams);
		
		// 加载一级栏目点击事件
		lvNearLeft.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				nearLeftAdapter.setSelectItem(position);
				imaPosition = position;
				nearLeftAdapter.notifyDataSetChanged();
				// A new right adapter is built for each left click, so the sub-area listener below
				// must read nearRightAdapter and subNearData as they are at click time.
				subNearData = (List<Map<String, Object>>) nearData.get(position).get("area2");
				nearRightAdapter = new FindTeacherClassRightAdapter( FindTeacherActivity.this,subNearData,"area2Nm");
				lvNearRight.setAdapter(nearRightAdapter);
				if (subNearData != null) {
					lvNearRight.setVisibility(View.VISIBLE);
					lvNearRight.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							// With sub-areas, nearPosition is only committed once one is picked.
							// imaPosition carries the left-column row over to this click.
							nearPosition =  imaPosition;
							subNearPosition = position;							
							nearRightAdapter.setSelectItem(position);
							nearRightAdapter.notifyDataSetChanged();
							String name = subNearData.get(position).get("area2Nm").toString();
							updateTitleContent(lytNear, name);
							nearPopupWindow.dismiss();
						}
					});
				} else {
					// An area without sub-areas is committed at once and closes the popup.
					nearPosition = position;
					subNearPosition = -1;
					String name = nearData.get(position).get("area1Nm").toString();
					updateTitleContent(lytNear, name);
					nearPopupWindow.dismiss();
				}
			}
		});
	}
	
	/**
	 * Same build-once, dismiss-on-reuse pattern as getPopNear.
	 */
	private void getPopSort() {
		if (hobbyPopupWindow != null) {
			hobbyPopupWindow.dismiss();
		} else {
			initPopSort();
		}

	}

	/**
	 * 兴趣分类弹出布局
	 */
	protected void initPopSort() {

		View view = getLayoutInflater().inflate(R.layout.activity_fragment_find_teacher_sort, null, false);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		hobbyPopupWindow = new PopupWindow(view, screenWidth,screenHeight, true);
		hobbyPopupWindow.setFocusable(true);
		view.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					hobbyPopupWindow.dismiss();
					ret = true;
					break;
				}
				return ret;
			}
		});
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (hobbyPopupWindow != null && hobbyPopupWindow.isShowing()) {
					hobbyPopupWindow.dismiss();
					//状态栏恢复黑色
					updateTitleContent(lytHobby, null);
				}
				return false;
			}
		});
		lvHobby = (ListView) view.findViewById(R.id.ft_sort_lv);
		hobbyAdapter = new FindTeacherClassRightAdapter(this, hobbyData, "name");
		lvHobby.setAdapter(hobbyAdapter);
		
		// Sizing measures the first hobby row, which relies on onClick refusing an empty
		// hobbyData.
		View listItem = hobbyAdapter.getView(0, null, lvHobby);
		listItem.measure(0, 0);
		LinearLayout.LayoutParams sortParams = (LinearLayout.LayoutParams) lvHobby.getLayoutParams();
		// Eight hobbies with 40 px rows give a list 8 × 41 = 328 px tall.
		sortParams.height = hobMaxLen *(listItem.getMeasuredHeight() + 1);
		lvHobby.setLayoutParams(sortParams);

		lvHobby.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				hobbyAdapter.setSelectItem(position);
				// Committing the hobby and then calling updateTitleContent reloads page 1 with the
				// new filter.
				hobbyPosition = position;
				String name = hobbyData.get(position).get("name").toString();
				updateTitleContent(lytHobby, name);
				hobbyPopupWindow.dismiss();
			}
		});
	}
	
	/**
	 * 刷新Activity
	 */
	private void refreshActivity() {
		// The refresh button stays disabled until the handler's finally block re-enables it after
		// the load answers.
		titleLayout.getRightText().setClickable(false);
		titleLayout.getRightText().setEnabled(false);
		// Resets both filters, their labels and the adapter highlights to the unfiltered state.
		hobbyPosition = -1;
		updateTitle(lytHobby, getString(R.string.find_teacher_tv_tabs_title));
		if(hobbyAdapter != null){
			hobbyAdapter.setSelectItem(hobbyPosition);
			hobbyAdapter.notifyDataSetChanged();
		}
		if(hobbyPopupWindow != null && hobbyPopupWindow.isShowing()){
			hobbyPopupWindow.dismiss();
		}		
		nearPosition = -1;
		subNearPosition = -1;
		updateTitle(lytNear, getString(R.string.find_teacher_tv_order_recently));
		if(nearLeftAdapter != null){
			nearLeftAdapter.setSelectItem(nearPosition);
			nearLeftAdapter.notifyDataSetChanged();
			// Clearing the right column means a later reopen shows no stale sub-areas.
			lvNearRight.setAdapter(null);
		}
		if(nearPopupWindow != null && nearPopupWindow.isShowing()){
			nearPopupWindow.dismiss();
		}		
		clearData();		
		loadData();	
	}
		
	/**
	 * Counts location failures while the list is empty, so the GPS prompt or permission toast
	 * appears only for the first one after each clearData.
	 */
	int index = 0;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case LOAD_SUCCESS:
					// A successful load shows the list (state 1) when rows exist and the empty
					// state (4) otherwise.
					if(itemList != null && itemList.size() > 0){
						showLoading(1, loadCallback);
					}else{
						showLoading(4, loadCallback);
					}
					break;
				case LOAD_ERROR:
					showLoading(3, loadCallback);
					break;
				case NETWORK_ERROR:
					showLoading(2, loadCallback);
					break;
				case AppBean.LOCATION_SUCCESS://定位结果返回
					// A finished location request re-enters getLocation, which then uses the cache
					// or the fix.
					getLocation();
					break;
				case AppBean.LOCATION_FAILED://定位失败
					// When earlier results are on screen, a location failure shows state 3 instead
					// of prompting.
					if(itemList != null && itemList.size() > 0){
						showLoading(3, loadCallback);
					}else{
						index++;
						showLoading(4, loadCallback);
						if(index <= 1){
							// With GPS off, a dialog offers the system location settings; "退出"
							// dismisses it and calls onResume.
							if(!SignalUtil.checkGpsOrAGps()){ 
								new AlertDialog.Builder(FindTeacherActivity.this).setTitle("提示信息")  
				                .setMessage("请开启定位功能,已获取准确的位置信息为您提供服务")      							                
				                .setPositiveButton("开启", new DialogInterface.OnClickListener() {  
				                    @Override  
				                    public void onClick(DialogInterface dialog, int which) {  
				                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
				                        startActivity(intent);
				                    }  
				                })
				                .setNegativeButton("退出", new DialogInterface.OnClickListener() {  
				                    @Override  
				                    public void onClick(DialogInterface dialog, int which) {  
				                        dialog.dismiss();
				                    	onResume();
				                    }  
				                }).show();
							}else if(CacheBean.location == null || CacheBean.location.getAccuracy() == 0){
								ToastUtil.showMessageForCenterShort("您禁用了定位权限，请去'设置-应用管理/权限管理'中开启向艺葵老师版的定位权限");
							}
						}
						
					}
					break;
			default:
				break;
			}
		} catch (Exception e) {
			Log.e(e.getMessage(), e);
		}finally{
			// Runs for every message, location ones included: it re-enables refresh, allows scroll
			// paging again, and posts the adapter update and spinner stop through
			// y.task().autoPost.
			titleLayout.getRightText().setClickable(true);
			titleLayout.getRightText().setEnabled(true);
			isLoading = false;
			y.task().autoPost(new Runnable() { 
				@Override
				public void run() {
					if(tAdapter!=null&&itemList!=null){
						tAdapter.updateData(itemList);
					}
					refreshView.setRefreshing(false);
				}
			});
		}
	}};
}
