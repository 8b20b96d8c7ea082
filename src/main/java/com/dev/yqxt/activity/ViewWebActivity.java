/*
 * Shows one web page in a WebView, taking the address and an optional title from the launching
 * Intent. initData hands a load callback to showLoading, and that callback's start and loading
 * events run loadData, which checks the network, calls appBean.synCookies and loads the page.
 * Progress from the WebChromeClient goes to the handler, which drives the progress bar; at 100 the
 * handler injects script that sends the page body back through the AndroidScript bridge, so a JSON
 * error body becomes a popup. Each screen the bridge starts uses the same request code, and
 * onActivityResult then reloads the page or restarts the activity.
 */
package com.dev.yqxt.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dev.libs.override.ErrorHintView;
import com.dev.libs.override.TopTitleView;
import com.dev.libs.utils.JsonUtil;
import com.dev.yqxt.R;
import com.dev.yqxt.common.AppConstant;
import com.dev.yqxt.common.BaseActivity;
import com.dev.yqxt.http.FileRequest;
import com.dev.yqxt.play.MediaPlayActivity;
import com.dev.yqxt.utils.photo.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.yutils.common.utils.Log;
import org.yutils.common.utils.SignalUtil;
import org.yutils.common.utils.ToastUtil;
import org.yutils.y;

public class ViewWebActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Request code shared by every screen opened from this page, so onActivityResult can reload
	 * after any of them returns.
	 */
	private final static int REQUEST_FROM_WEBVIEW=112;
	
	private org.yutils.common.Callback.LoadCallback<Object> loadCallback;
	
	/**
	 * Handler status codes; values above 3 on the same handler are page progress percentages.
	 */
	private final static int LOAD_SUCCESS = 1;
	private final static int LOAD_ERROR = 2;
	private final static int NETWORK_ERROR = 3;
	
	/**
	 * 加载的URL地址
	 */
	private String loadUrl;
	
	private WebView wvContent;	
	private ProgressBar progress;
	private JavaScriptUtil javaScriptUtil;	
	private LayoutInflater layoutInflater;
	
	//信息弹出框
	private View viewMsgPop=null;
	private TextView tvMsgPopTitle;
	private TextView tvMsgPopMsg;	
	private Button btnMsgPopOK;	
	private AlertDialog alertMsgDialog;
	
	/**
	 * 信息Handler
	 * 1.加载成功
	 * 2.加载地址为空
	 * 3.无网络
	 * 其余值为页面加载进度, 100表示加载完成
	 */
	private Handler handler = new Handler() {
		// Runs on the thread that created the handler; values 1 to 3 pick a loading state for
		// showLoading, and any other value is treated as a progress percentage in the finally
		// block.
		@Override
		public void handleMessage(Message message) {
			
			try{
				
				switch (message.what) {				
				
				case LOAD_SUCCESS:
					showLoading(LOAD_SUCCESS, loadCallback);									
					break;
				
				
				// An empty address is passed to showLoading as code 3 and a missing network as
				// code 2, so the constants and the showLoading codes differ.
				case LOAD_ERROR:
					showLoading(3, loadCallback);
					
					progress.setVisibility(View.GONE);								
					break;
					
				case NETWORK_ERROR:
					showLoading(2, loadCallback);
					
					progress.setVisibility(View.GONE);										
					break;				
				}
				
			}catch(Exception ex){
				// Any failure while switching state falls back to showLoading code 3 with the bar
				// hidden.
				Log.e(ex.getMessage(),ex);
				
				showLoading(3, loadCallback);
				
				if(progress!=null){
					progress.setVisibility(View.GONE);
				}
				
				return;
			}finally{
				// The finally block runs after every message, including after the catch block
				// returns.
				if(!Thread.currentThread().isInterrupted()){
					// A value of 100 means the page finished: the bar is hidden, LOAD_SUCCESS is
					// queued, and the page body is handed to popupMsg through the bridge.
					if (message.what == 100) {
	
						if(progress!=null){
							progress.setVisibility(View.GONE);
						}
						
						handler.obtainMessage(LOAD_SUCCESS).sendToTarget();							
	
						if(wvContent!=null){
							wvContent.loadUrl("javascript:window.AndroidScript.popupMsg(document.body.innerHTML);");
						}
						
					} else {
						// Any other value, for example 45, sets the bar to 45.
						if(progress!=null){
							progress.setProgress(message.what);
						}
					}
				
					super.handleMessage(message);				
				}
			}		
		}	
	};	
	
	/**
	 * 浏览器后退事件监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a network, back walks the WebView history until none is left; without one, back
		// always closes the activity with RESULT_OK.
		if(SignalUtil.isNetworkConnected()){
			if ((keyCode == KeyEvent.KEYCODE_BACK) && wvContent.canGoBack()) {
				wvContent.goBack(); // goBack()表示返回webView的上一页面
				return true;
			}else if ((keyCode == KeyEvent.KEYCODE_BACK) && !wvContent.canGoBack()) {
				setResult(RESULT_OK, getIntent());
				finish();
				return true;
			}
		}else{
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {				
				setResult(RESULT_OK, getIntent());
				finish();
				
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 单击事件监听
	 */
	@Override
	public void onClick(View view) {	
		switch(view.getId()){
			case R.id.public_pop_ok:
				closeInfo();															
				break;																					
			
			// The title bar's left image acts like the hardware back key in onKeyDown.
			case R.id.title_img_left:
				if(SignalUtil.isNetworkConnected()){
					if (wvContent.canGoBack()) {					
						wvContent.goBack();
					}else{					
						setResult(RESULT_OK, getIntent());
						finish();
					}
				}else{
					setResult(RESULT_OK, getIntent());
					finish();
				}
				
				break;
		}
	}	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same animation is used for both the entering and exiting side of the transition.
		overridePendingTransition(R.anim.webview_translate_in, 
				R.anim.webview_translate_in);
		setContentView(R.layout.activity_view_web);
		
		initView();
		initData();		
	}

	/**
	 * 暂停WebView
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		 // WebView.onPause exists only from API 11, hence the version check.
		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && wvContent != null) {
			 wvContent.onPause();
	     } 
	}

	/**
	 * 恢复WebView
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (wvContent != null) {
			wvContent.onResume();
		}
	}
	
	/**
	 * 销毁时请求音频焦点, 停止其他音频播放; 销毁WebView后交还焦点
	 */
	@Override
	protected void onDestroy() {

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 

		AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() { 

					@Override
					public void onAudioFocusChange(int focusChange) { 
					} 
		};
		// The listener ignores focus changes, and the same instance must be passed to
		// abandonAudioFocus so the system can match the request.
		am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		wvContent.destroy();
		am.abandonAudioFocus(focusListener);
		
		super.onDestroy();
	}
	
	/**
	 * 垃圾回收内部接口
	 */
	@Override
	protected void onClear(){	
		
		// Drops every view and callback reference; after this the activity's fields cannot be used
		// until they are set up again.
		loadCallback=null;
		
		wvContent=null;				
		loadUrl=null;		
		progress=null;		
		javaScriptUtil=null;		
		layoutInflater=null;
		
		viewMsgPop=null;
		
		tvMsgPopTitle=null;
		tvMsgPopMsg=null;	
		btnMsgPopOK=null;	
		alertMsgDialog=null;
		
	}

	/**
	 * 初始化视图界面
	 */
	@Override
    protected void initView() {
		
		//顶部View
		mTitleView = (TopTitleView) findViewById(R.id.view_web_title);
		mTitleView.setTitle(getString(R.string.view_web_tv_title));
		mTitleView.getTitle().setTextColor(getResources().getColor(R.color.white));
		mTitleView.setBackgroundColor(getResources().getColor(R.color.top_bg_all));
		mTitleView.setImgLeft(R.drawable.back);	
		
		//网页警告提示View		
		mErrorHintView = (ErrorHintView)findViewById(R.id.view_web_hint);

		//网页内容View
		mContent = findViewById(R.id.view_web_content);
		
		//信息显示弹窗对象
		layoutInflater=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);	//向系统请求LayoutInflater服务对象
		// Inflated with no parent because the view is used as the content of an AlertDialog in
		// popupInfo.
		viewMsgPop=layoutInflater.inflate(R.layout.public_popup, null);
			
		tvMsgPopTitle=(TextView) viewMsgPop.findViewById(R.id.public_pop_title);		
		tvMsgPopMsg=(TextView) viewMsgPop.findViewById(R.id.public_pop_msg);
	  
		btnMsgPopOK=(Button) viewMsgPop.findViewById(R.id.public_pop_ok);	          
		
		// Uses the same id as mContent, so both references point to the same WebView.
		wvContent = (WebView) findViewById(R.id.view_web_content);
		progress = (ProgressBar) findViewById(R.id.view_web_progress);
		
		initWebView();	
    }        
	
	/**
	 * 初始化数据
	 */
	@Override
	protected void initData(){		

		if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
			String title = getIntent().getStringExtra("title");
			// Titles over 10 characters are cut, e.g. a 12-character title becomes its first 10
			// characters plus "...".
			if (title.length() > 10) {
				title = title.substring(0, 10) + "...";				
			}
			mTitleView.setTitle(title);
		}
	    
	    // loadData is started only from this callback's onStarted and onLoading.
	    loadCallback = new org.yutils.common.Callback.LoadCallback<Object>() {
		    @Override
		    public void onError(Throwable ex, boolean isOnCallback) {
		    	Log.e(ex.getMessage());		        
		    }

		    @Override
		    public void onCancelled(org.yutils.common.Callback.CancelledException cex) {        	
		    	Log.e(cex.getMessage());
		    }

		    @Override
		    public void onSuccess(Object result) {
		    }
		    
		    @Override
		    public void onStarted() {
		    	loadData();

		    }
		    
		    @Override
		    public void onLoading() {
		    	loadData();		           
		    }

		    @Override
		    public void onFinished() {

		    }
	    };  
	    
	    // Must run after initView, because loadData uses mTitleView and wvContent.
	    showLoading(5, loadCallback);    
	} 
	
	@SuppressLint("SetJavaScriptEnabled") 
	@SuppressWarnings("deprecation") 
	private void initWebView(){
		// The cache mode below is fixed here, at creation, from whether Wi-Fi is connected now.
		ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // 判断是否正在使用WIFI网络
        boolean isWifiConn = networkInfo.isConnected();
        
        javaScriptUtil=new JavaScriptUtil(this);
        
        getWindow().setSoftInputMode(
		           WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
		wvContent.getSettings().setJavaScriptEnabled(true);
		// Exposes JavaScriptUtil to page script as window.AndroidScript, the name the handler's
		// injected script calls.
		wvContent.addJavascriptInterface(javaScriptUtil,JavaScriptUtil.INTERFACE_NAME);			
		wvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);					
		
		wvContent.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		if(isWifiConn){
			wvContent.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}else{
			//非WIFI网络: 只要本地有缓存, 无论是否过期, 都使用缓存中的数据
			wvContent.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		
		wvContent.getSettings().setDomStorageEnabled(true);
		wvContent.getSettings().setDatabaseEnabled(true);
		// Database and app caches share this directory, which clearWebViewCache deletes by the
		// same path.
		String cacheDirPath = getFilesDir().getAbsolutePath()+"/webcache";  
		Log.d("cacheDirPath="+cacheDirPath);		
		wvContent.getSettings().setDatabasePath(cacheDirPath);  
		wvContent.getSettings().setAppCachePath(cacheDirPath);  
		wvContent.getSettings().setAppCacheEnabled(true);		
		
		wvContent.getSettings().setSupportZoom(true);
		wvContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {				
				// Only the app server's pages get the AndroidScript bridge; other pages open in the browser.
				if (url.startsWith(AppConstant.REQUEST_SERVER_URL + "/")) {
					// The trailing slash in the check means a URL that only extends the server
					// string, such as REQUEST_SERVER_URL + ".x", does not match and goes to
					// openUrl.
					loadUrl(view, url);
				} else {
					openUrl(url);
				}
				
				// Returning true stops the WebView's own navigation, since both branches handle
				// the URL themselves.
				return true;
			}
		});
		
		wvContent.setWebChromeClient(new WebChromeClient(){
			//重写onProgressChanged
			@Override
			public void onProgressChanged(WebView view,int progress) {
				// 1-3 are the handler's status codes, so those progress values are not sent.
				if (progress > NETWORK_ERROR) {
					handler.sendEmptyMessage(progress);
				}
				super.onProgressChanged(view, progress);				
			}
		});
	}
	
	/**
	 * @Description 清除WebView缓存
	 */
	public void clearWebViewCache() {
		// A failure deleting the databases is only printed, and the cache directories are still
		// removed.
		try {
			// 清除webview.db
			this.deleteDatabase("webview.db");
			// 清除webviewCache.db
			this.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 清除缓存目录
		File appCacheDir = new File(getFilesDir().getAbsolutePath() + "/webcache");
		Log.d("appCacheDir path=" + appCacheDir.getAbsolutePath());
		
		File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
		Log.d("webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

		if (webviewCacheDir.exists()) {
			FileUtils.deleteFile(webviewCacheDir);
		}
		
		if (appCacheDir.exists()) {
			FileUtils.deleteFile(appCacheDir);
		}
	}	
	
	/**
	 * 初始化事件
	 */
	@Override	
	protected void initListener(){	
		// Called from loadData on each load, so the popup's OK button gets this listener again
		// each time.
		btnMsgPopOK.setOnClickListener(this);
	}
	
	/**
	 * @Description 加载指定页面
	 * @param view 传入的WebView
	 * @param url 要加载的页面
	 */
	public void loadUrl(final WebView view, final String url) {
		// Shows the bar at once; the load itself is posted to the handler so it runs on the
		// handler's thread.
		progress.setVisibility(View.VISIBLE);

		handler.post(new Runnable() {
			@Override
			public void run() {
				view.loadUrl(url);
			}
		});
	}
	
	/**
	 * 分享
	 */
	public void onClickShare() {
		// Shares the page address as text; the chooser result comes back as REQUEST_FROM_WEBVIEW
		// and triggers a reload.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, loadUrl);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivityForResult(Intent.createChooser(intent, getTitle()), REQUEST_FROM_WEBVIEW);
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {		
		
		// The back image is wired here, so it does nothing until the first loadData.
		mTitleView.getImgLeft().setOnClickListener(this);
		
		if(SignalUtil.isNetworkConnected()){			
			// The address is read again on every call, so a reload always uses the Intent's
			// "loadUrl" extra.
			loadUrl = getIntent().getStringExtra("loadUrl");
			
			if(TextUtils.isEmpty(loadUrl)){		
				// An empty or missing address never reaches the WebView; the handler shows the
				// error state instead.
				handler.obtainMessage(LOAD_ERROR).sendToTarget();			
			}else{
				//初始化事件
				initListener();
				
				// Cookies are synced before every load of the address.
				appBean.synCookies(loadUrl);
	
				loadUrl(wvContent, loadUrl);	
			}			
		}else{
			handler.obtainMessage(NETWORK_ERROR).sendToTarget();
		}
	}
	
	/**
	 * 信息弹出窗口
	 */
	private void popupInfo(View view){
		// The dialog is built once with the shared popup view and reused on later calls.
		if(alertMsgDialog==null){
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			alertMsgDialog=builder.create();
			alertMsgDialog.setView(view,0,0,0,0);
		}
		
		alertMsgDialog.show();
	}
		  
	/**
	 * 关闭信息框
	 */
	private void closeInfo(){
		// Does nothing if no popup has been shown yet.
		if(alertMsgDialog!=null){
			alertMsgDialog.cancel();
		}
	}
	
	/**
	 * WebView calls these methods on a background thread, so anything touching views must be
	 * posted to the main thread, as popupMsg does.
	 */
	class JavaScriptUtil {  
		
		public static final String INTERFACE_NAME = "AndroidScript"; 
		
		private Context mContext;
		
		public JavaScriptUtil(Context c) {  
            mContext = c;  
        }
		
		@JavascriptInterface
        public void popupMsg(String value) {
			// A body containing "<div" is taken as a normal page; otherwise it is read as JSON
			// once tags are stripped.
			if(value.indexOf("<div")==-1){
				Map<String, Object> map=JsonUtil.jsonToMap(filterTag(value));
				// Status is compared as the string "0"; a missing status is null, fails the check,
				// and also shows the error popup.
				if(!"0".equals(map.get("status"))){
					// Posted because the dialog and text views must be changed on the main thread.
					y.task().autoPost(()->{
		        		showLoading(3, loadCallback);
					
						tvMsgPopTitle.setText(getString(R.string.public_pop_title_error));
		        		tvMsgPopMsg.setText((String)map.get("errorMsg"));
		        		
		        		popupInfo(viewMsgPop);
		        	});
				}
	        }
        }  		
		
		@JavascriptInterface  
        public void showMsg(String message) { 	        
        	ToastUtil.showMessageForCenterShort(message);
        } 
		
		@JavascriptInterface  
        public void openBrowser(String url) { 
						
			openUrl(url);
        }

		@JavascriptInterface  
        public void viewImg(String pid) { 	
			
			// The id is turned into an image address by FileRequest.parserImageUrl and shown in
			// ImageViewActivity.
			String url=FileRequest.parserImageUrl(pid);
        	
	        Intent intent=new Intent(ViewWebActivity.this, ImageViewActivity.class);
	        intent.putExtra("uri", url);
        	
	        startActivityForResult(intent, REQUEST_FROM_WEBVIEW);	        
        }
	      
		@JavascriptInterface  
        public void toLoginPage() {
			
			Intent intent=new Intent(ViewWebActivity.this, LoginActivity.class);
			
			startActivityForResult(intent, REQUEST_FROM_WEBVIEW);	        
        }
		
		@JavascriptInterface  
        public void viewImg(String pids,String index) { 	
			ArrayList<String> uris=new ArrayList<String>();
			
			if(!TextUtils.isEmpty(pids)){
				
				// Empty entries are skipped, e.g. "a,,b" yields two addresses, for "a" and "b"; an
				// empty pids opens nothing.
				String[] pidsArr=pids.split(",");
				
				for (int i = 0; i < pidsArr.length; i++) {
					if(!TextUtils.isEmpty(pidsArr[i])){
			        	String uri=FileRequest.parserImageUrl(pidsArr[i]);
			        	
			        	uris.add(uri);	
					}
				}
				
				Intent intent=new Intent(ViewWebActivity.this, ImageViewActivity.class);
		        intent.putExtra("uris", uris);
		        // index must be a decimal integer string, or Integer.valueOf throws
		        // NumberFormatException.
		        intent.putExtra("index", Integer.valueOf(index));
	        	
		        startActivityForResult(intent, REQUEST_FROM_WEBVIEW);
	        }	        
        }
		
		/**
		 * 其他用户信息查看
		 */
	    @JavascriptInterface  
        public  void viewUserInfo(String userId){	
			
			Intent intent = new Intent();                       
	        intent.setClass(ViewWebActivity.this, MyDetailActivity.class);
	        intent.putExtra("userId", userId);	 
	        intent.putExtra("target", "nearby");
	        
	        startActivityForResult(intent, REQUEST_FROM_WEBVIEW);	 
	    } 
		
		@JavascriptInterface  
        public void playVideo(String pid) { 			
        	Intent intent=new Intent(mContext,MediaPlayActivity.class);
        	intent.putExtra("videoId", pid);
        	
        	startActivityForResult(intent, REQUEST_FROM_WEBVIEW);	
        }  
		
		private String filterTag(String str){
			 // Removes every "<...>" run, e.g. "<pre>{\"status\":\"1\"}</pre>" becomes
			 // "{\"status\":\"1\"}".
			 String regexstr="<[^>]*>";
		     String json =str.replaceAll(regexstr,""); 
		     return json;
		}
    }  
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REQUEST_FROM_WEBVIEW is handled, whatever the result code, so even a cancelled
		// screen leads to a reload.
		switch(requestCode) {			
			case REQUEST_FROM_WEBVIEW:
				// RESULT_OK is set for the caller before the page is reloaded or the activity
				// restarted.
				setResult(RESULT_OK, getIntent());
				
				//小米手机: 重新启动当前页面
				if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
					// On the one manufacturer checked above, the activity restarts itself with the
					// same Intent instead of reloading in place.
					onClear();
					
				    finish(); 
				    
				    Intent intent= getIntent();
					intent.setClass(this, ViewWebActivity.class);
					
					startActivity(intent);
					
				}else{
					// Elsewhere, cookies are synced again and the current address is reloaded in
					// the existing WebView.
					appBean.synCookies(loadUrl);

					loadUrl(wvContent, loadUrl);	
				}
				break;
		}
	}
}
