/*
 * Shows a paged list of type "E" videos under an ad slideshow header, with pull-to-refresh, paging
 * when the list reaches its end, tap to open a note detail page, and long-press delete for the
 * user's own uploads. Request callbacks never touch the views directly. They change videoList or
 * paging state, then send a message code to the handler field, which picks a showLoading state,
 * removes a deleted row or refreshes one row. For the load and delete codes it then clears
 * isLoading and schedules an adapter refresh. videoList is shared by reference with the adapter,
 * and pageNo and isNotMoreData carry paging state from one request to the next.
 */
package com.dev.yqxt.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dev.libs.override.ErrorHintView;
import com.dev.libs.utils.JsonUtil;
import com.dev.yqxt.CacheBean;
import com.dev.yqxt.R;
import com.dev.yqxt.activity.MainActivity;
import com.dev.yqxt.activity.ViewWebActivity;
import com.dev.yqxt.adapter.VideoChoiceAdapter;
import com.dev.yqxt.common.AppConstant;
import com.dev.yqxt.common.BaseV4Fragment;
import com.dev.yqxt.entity.Video;
import com.dev.yqxt.http.NoteRequest;
import com.dev.yqxt.http.NoticRequest;
import com.dev.yqxt.http.VideoRequest;
import com.dev.yqxt.override.SlideShowView;
import com.dev.yqxt.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yutils.common.Callback;
import org.yutils.common.utils.Log;
import org.yutils.common.utils.ToastUtil;
import org.yutils.ex.NetWorkErrorException;
import org.yutils.y;

/**
 * 视频视图：精选fragment
 *
 */
@SuppressWarnings("unchecked")
public class VideoChoiceFragment extends BaseV4Fragment implements View.OnClickListener {
	/**
	 * Message codes that request callbacks send to the handler; the first three choose a
	 * showLoading state, the others drive delete-popup handling and single-row refresh.
	 */
	private static final int LOAD_SUCCESS = 0x01;
	private static final int LOAD_ERROR = 0x02;
	private static final int NETWORK_ERROR = 0x03;
	private static final int DELETE_NOTE_SUCCESS = 0x0004;// 删除帖子成功
	private static final int DELETE_NOTE_ERROR = 0x0005;// 删除帖子异常
	private static final int GET_SINGLENOTE_SUCCESS = 0x0006;// 获取单个帖子

	/**
	 * Bottom delete-confirmation popup, built in initWindow and shown only on a long press of one
	 * of the user's own videos.
	 */
	private PopupWindow pop = null;

	private VideoChoiceAdapter choiceAdapter;
	private SwipeRefreshLayout refreshView;
	private SlideShowView adView;
	private ListView lvContent;
	private LinearLayout ll_popup;
	private View parentView;

	/**
	 * Last visible row position, updated in onScroll and compared against the adapter's last index
	 * in onScrollStateChanged to detect the end of the list.
	 */
	private int visibleLastIndex = 0;
	/**
	 * isNotMoreData is set when a page after the first returns no "data"; isLoading blocks
	 * repeated scroll-triggered loads until the handler's finally block resets it.
	 */
	private boolean isNotMoreData = false;
	private boolean isLoading = false;
	private List<Video> videoList = new ArrayList<>();
	private Callback.LoadCallback<Object> loadCallback;
	/**
	 * Next page to request; starts at 1 and is incremented only when a page returns at least one
	 * video, so an empty reply is re-requested with the same number.
	 */
	private int pageNo = 1;
	private int page_size = 5;
	private static final String AD_GUI_CODE = "U00201";
	private static final String AD_LOCATION_ID = "A0020101";
	/**
	 * Note id picked by the long press; delNote sends it, and DELETE_NOTE_SUCCESS uses it to find
	 * the row to remove.
	 */
	String delNoteId;

	/**
	 * Lazily created shared instance; releaseInstance drops it so the next getInstance builds a
	 * fresh fragment.
	 */
	private static VideoChoiceFragment instance;

	public synchronized static VideoChoiceFragment getInstance() {
		if (instance == null) {
			instance = new VideoChoiceFragment();
		}
		return instance;
	}

	public static void releaseInstance() {
		instance = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_view_choice, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initWindow runs first because the long-press listener and the delete results use pop and
		// ll_popup.
		initWindow();
		initView();
		initData();
		initListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {}
	}

	@Override
	protected void initView() {
		mErrorHintView = (ErrorHintView) getView().findViewById(R.id.video_choice_hint);
		mContent = getView().findViewById(R.id.video_view_choice);

		// The slideshow is inflated without a parent and added as a list header, so it scrolls
		// with the videos and takes list position 0.
		adView = (SlideShowView) LayoutInflater.from(getContext()).inflate(R.layout.public_ad_view, null).findViewById(R.id.public_view_adv);
		refreshView = (SwipeRefreshLayout) getView().findViewById(R.id.video_view_choice);
		lvContent = (ListView) getView().findViewById(R.id.video_list_content);
		// 加上广告栏页面
		lvContent.addHeaderView(adView);

		// Looked up in the hosting activity rather than the fragment's view; it is only used as
		// the anchor when showing pop.
		parentView = (LinearLayout) getActivity().findViewById(R.id.video_main);
	}

	@Override
	protected void initData() {
		// 广告
		NoticRequest noticRequest = NoticRequest.getAdv();
		noticRequest.setGuiCode(AD_GUI_CODE);
		noticRequest.setLocationId(AD_LOCATION_ID);
		adView.setRequest(noticRequest);

		choiceAdapter = new VideoChoiceAdapter(getActivity(), videoList);
		lvContent.setAdapter(choiceAdapter);

		// Passed to showLoading; onStarted and onLoading both reset paging and fetch page 1, while
		// results reach the screen through the handler, not onSuccess.
		loadCallback = new Callback.LoadCallback<Object>() {

			@Override
			public void onSuccess(Object result) {}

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

			@Override
			public void onFinished() {}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage());
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Log.e(cex.getMessage());
			}
		};
		getAd();
		// initData makes no direct loadData call; page 1 is requested through loadCallback's
		// onStarted or onLoading.
		showLoading(5, loadCallback);
	}

	@Override
	protected void initListener() {
		// 刷新
		refreshView.setColorSchemeResources(android.R.color.holo_blue_light,android.R.color.holo_red_light, android.R.color.holo_orange_light,android.R.color.holo_green_light);
		refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				clearData();
				loadData();
			}
		});

		// 点击
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id, not the position, selects the video; with the ad header added,
				// positions are shifted by one header row.
				Video videos = videoList.get((int) id);
				// Example: note id 12 gives "...?noteId=12&noteType=V", and a user whose status is
				// not 0 also gets "&userId=" plus their id appended.
				String url = AppConstant.REQUEST_SERVER_URL + NoteRequest.REQUEST_NOTE_DETAIL + "?noteId="+ videos.getNoteId() + "&noteType=V";
				if(CacheBean.getClient().getStatus()!=0){//用户已登录
					url = url + "&userId="+CacheBean.getClient().getUserId();
				}
				intent = new Intent(getActivity(), ViewWebActivity.class);
				intent.putExtra("title", getString(R.string.view_web_tv_title));
				intent.putExtra("loadUrl", url);
				intent.putExtra("noteId", videos.getNoteId());
				intent.putExtra("videoId", videos.getVideoId());
				intent.putExtra("position", (int)id);
				// Started from the activity, so the result is delivered to the activity's
				// onActivityResult rather than this fragment's.
				getActivity().startActivityForResult(intent, MainActivity.REQUEST_NOTE_DETAIL);
			}
		});

		// 滑动
		lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pages only when scrolling stops, the last visible row is at or past the
				// adapter's last index, and more data may exist with no load running. Example:
				// with 5 videos lastIndex is 4; the header plus all 5 rows visible gives
				// visibleLastIndex 5, which passes.
				int itemsLastIndex = choiceAdapter.getCount() - 1; // 数据集最后一项的索引
				int lastIndex = itemsLastIndex;
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex >= lastIndex && isNotMoreData==false && isLoading==false) {
					isLoading = true;
					loadData();
					// Selecting index getCount(), one past the last video index, targets the final
					// row because the header shifts every row by one.
					view.setSelection(choiceAdapter.getCount());
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
				// getChildAt takes an index among the currently shown children, so it matches the
				// first visible row only when firstVisibleItem is 0, the one case the check relies
				// on.
				View firstView = view.getChildAt(firstVisibleItem);
				// Pull-to-refresh is enabled only when the list sits at its very top, so the
				// gesture does not compete with scrolling back up.
				if (firstVisibleItem == 0
						&& (firstView == null || firstView.getTop() == 0)) {
					refreshView.setEnabled(true);
				} else {
					refreshView.setEnabled(false);
				}
			}
		});

		// 长按删除
		lvContent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Video videos = videoList.get((int)id);
				// The popup opens only when the cached user id equals the video's uploader id;
				// returning true consumes the long press in every case, so no item click follows
				// it.
				if(CacheBean.getClient().getUserId().equals(videos.getUploaderId())){
					delNoteId = videos.getNoteId();
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.activity_translate_in));

					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				}
				return true;
			}
		});
	}
	
	
	/**
	 * 请求数据
	 */
	private void loadData() {
		getVideoList();
	}

	/**
	 * 清除数据
	 */
	private void clearData() {
		// Cleared in place rather than replaced, because the adapter was built with this list
		// object; the list is told, so no row outlives its video.
		if (videoList != null && videoList.size() > 0) {
			videoList.clear();
			choiceAdapter.notifyDataSetChanged();
		}
		isNotMoreData = false; // 清空了数据，当前有更多数据
		pageNo = 1;
	}

	/**
	 * 获取视频列表
	 */
	private void getVideoList() {
		VideoRequest list = VideoRequest.list();
		// Each request asks for type "E" videos, with the current pageNo and page_size read at
		// call time.
		list.setVideoType("E");
		list.setPageNo(pageNo);
		list.setPageSize(page_size);
		HttpUtil.post(list,  new Callback.DataCallback<Map<String,Object>>() {
			@Override
			public void onSuccess(Map<String,Object> result) {
				// Rows under "data" are appended and the page advances. A missing "data" on a
				// later page marks the end and shows a toast, but on page 1 it does neither.
				// Example: after two pages pageNo is 3, so a reply without "data" sets
				// isNotMoreData. A present but empty "data" changes nothing.
				if (result.containsKey("data")) {//	有数据
					List<Video> tmpList = JsonUtil.listMapToObject((List<Map<String,Object>>)result.get("data"), Video.class);
					if (tmpList != null && tmpList.size() > 0) {
						videoList.addAll(tmpList);
						pageNo++;
					}
				} else {//	无数据
					if (pageNo - 1 > 0) {
						isNotMoreData = true;
						ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
					}
				}
				// Sent on every success path, so the handler always chooses a state from the list
				// size and resets isLoading.
				handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
				// Network failures are reported with a separate code, and the handler maps the two
				// codes to different showLoading states (2 versus 3).
				if (ex instanceof NetWorkErrorException) {
					handler.obtainMessage(NETWORK_ERROR).sendToTarget();
				} else {
					handler.obtainMessage(LOAD_ERROR).sendToTarget();
				}
			}
		});
	}
	/**
	 * 删除帖子
	 */
	private void delNote(){
		if(CacheBean.getClient().getStatus()==0){//未登录，提示先登录
			ToastUtil.showMessageForCenterShort("您还未登录，暂时不能进行此操作，请先登录");
		}else{
			// 调用接口
			NoteRequest note = NoteRequest.delNote();
			note.setNoteType("V");
			note.setNoteId(delNoteId);
			note.setOperaterId(CacheBean.getClient().getUserId());
			HttpUtil.post(note, new Callback.DataCallback<Map<String,Object>>() {
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Log.d("删除视频帖异常："+ex.getMessage());
					ToastUtil.showMessageForCenterShort("删除失败,请稍后重试");
					handler.obtainMessage(DELETE_NOTE_ERROR).sendToTarget();
				}

				@Override
				public void onSuccess(Map<String,Object> result) {
					ToastUtil.showMessageForCenterShort("删除成功");
					handler.obtainMessage(DELETE_NOTE_SUCCESS).sendToTarget();
				}
			});
		}
	}
	/**
	 * 获取广告
	 * 
	 */
	private void getAd() {
		// Posted as a task, the slideshow frees its old bitmaps before init reloads it.
		y.task().post(new Runnable() {
			@Override
			public void run() {
				adView.destoryBitmaps();
				adView.init();
			}
		});
	}
	
	/**
	 * 初始化窗口
	 */
	private void initWindow() {
		pop = new PopupWindow(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_video_del_popwind, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.del_ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT); //全屏显示
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable, together with focusable and outside-touchable, lets a touch
		// outside the popup dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());//设置背景
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);//设置外部可触摸
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.del_popwind);
		Button deleteButton = (Button) view.findViewById(R.id.del_popwind_delete);
		Button cancelButton = (Button) view.findViewById(R.id.del_popwind_cancel);
		parent.setOnClickListener(new View.OnClickListener() {//在空白处点击，关闭弹窗

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {//删除帖子

			@Override
			public void onClick(View v) {
				// delNote returns before its request completes; the popup is dismissed here and
				// again when the handler receives the delete result.
				delNote();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {//点击取消，关闭窗口

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

	}
	/**
	 * 刷新单个帖子
	 */
	public void refreshSingleNote(String noteId,String videoId,int position) {
		// Requires both ids, otherwise nothing happens. A non-null video from the reply is sent to
		// the handler with position in arg1 for refreshSingleRow; failures are only logged.
		if(!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(noteId)){//查询该帖子信息
			VideoRequest videoRequest = VideoRequest.findVideo();
			videoRequest.setNoteType("V");
			videoRequest.setNoteId(noteId);
			videoRequest.setVideoId(videoId);
			HttpUtil.post(videoRequest, new Callback.DataCallback<Map<String,Object>>() {//调接口查询最新的视频


				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Log.e(ex.getMessage(), ex);
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Map<String, Object> result) {
					if(result.containsKey("data") && result.get("data")!=null){
						Message msg = handler.obtainMessage(GET_SINGLENOTE_SUCCESS);
						Video video = JsonUtil.mapToObject((Map<String,Object>)result.get("data"), Video.class);
						if(video!=null){
							msg.obj = video;
							msg.arg1 = position;
							msg.sendToTarget();
						}
					}
				}
			});
		}
	}
	
	/**
	 * 解析数据 Handler
	 */
	private Handler handler = new Handler() {
		public synchronized void handleMessage(android.os.Message msg) {
			// Single-row refresh sits outside the try/finally, so it neither resets isLoading nor
			// triggers a full adapter refresh.
			if(msg.what == GET_SINGLENOTE_SUCCESS){
				Object obj = msg.obj;
				int position = msg.arg1;
				if(obj!=null && obj instanceof Video){
					Video video = (Video)obj;
					if(video!=null){
						choiceAdapter.refreshSingleRow(lvContent, video, position);
					}
				}
			}else{
				try {
					switch (msg.what) {
					case LOAD_SUCCESS:
						// A non-empty list selects state 1 and an empty one state 4.
						if (videoList != null && videoList.size() > 0) {
							showLoading(1, loadCallback);
						} else {
							showLoading(4, loadCallback);
						}
						break;
					case LOAD_ERROR:
						showLoading(3, loadCallback);
						break;
					case NETWORK_ERROR:
						showLoading(2, loadCallback);
						break;
					case DELETE_NOTE_SUCCESS:
						// Removes only the first row whose note id matches delNoteId.
						for (int i = 0; i < videoList.size(); i++) {
							if (delNoteId.equals(videoList.get(i).getNoteId())) {
								videoList.remove(i);
								break;
							}
						}
						choiceAdapter.notifyDataSetChanged();
						pop.dismiss();
						ll_popup.clearAnimation();
						break;
					case DELETE_NOTE_ERROR:
						pop.dismiss();
						ll_popup.clearAnimation();
						break;
					}
				} catch (Exception e) {
					Log.e(e.getMessage(), e);
				} finally {
					// Runs for every code except GET_SINGLENOTE_SUCCESS, including the delete
					// results; it resets the paging guard, then posts the adapter refresh and
					// stops the pull-to-refresh spinner.
					isLoading = false;
					y.task().autoPost(new Runnable() {
						@Override
						public void run() {
							if (choiceAdapter != null) {
								choiceAdapter.notifyDataSetChanged();
							}

							refreshView.setRefreshing(false);
						}
					});
				}
			}
		};
	};
}
