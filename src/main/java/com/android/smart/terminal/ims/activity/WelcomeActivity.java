/*
 * Hosts a full-screen WebView that loads the configured EPG home page and exposes the call, login,
 * IM, account, log and device bridges to its JavaScript. onCreate shows only a welcome background.
 * The first onResume adds a video frame with the WebView above it, registers the bridges and
 * schedules the page load one second later, and the welcome layer is removed once page progress
 * reaches 100. One Handler created on the main thread is the hub: the bridges receive it, and it
 * runs posted scripts, taps, navigation and reload requests. onDestroy unregisters every bridge.
 */
package com.android.smart.terminal.ims.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.smart.terminal.ims.R;
import com.android.smart.terminal.ims.account.ImsAccount;
import com.android.smart.terminal.ims.call.ImsCall;
import com.android.smart.terminal.ims.config.BaseConfig;
import com.android.smart.terminal.ims.im.ImsIM;
import com.android.smart.terminal.ims.log.ImsLog;
import com.android.smart.terminal.ims.login.ImsLogin;
import com.android.smart.terminal.ims.util.HomeWatcher;
import com.android.smart.terminal.ims.util.ImsHandlerUtil;
import com.android.smart.terminal.ims.util.KeyEventUtil;
import com.android.smart.terminal.ims.util.WebExcutorUtil;
import com.android.smart.terminal.ims.web.WebInteractor;
import com.android.smart.terminal.ims.zxing.CaptureActivity;
import com.huawei.rcs.log.LogApi;

/**
 * 欢迎页面, 用来拉起EPG的主页.
 */
public class WelcomeActivity extends FragmentActivity implements HomeWatcher.IOnHomeKeyListener {
	
	/**
	 * Alias of this Activity, used in initView for the cache and database paths.
	 */
	public Activity context = this;

	private String mEpgUrl; // EPG的Url.

	/**
	 * Root container with children in the order welcome (0), video frame (1) and WebView (2), so
	 * the WebView draws on top.
	 */
	private FrameLayout mFlMain;
	private RelativeLayout mRlWelcome;
	private RelativeLayout mVideoFrame;
	private WebView mWebView;
	private WebInteractor mWebInteractor;
	private ImsCall mImsCall;
	private ImsLogin mImsLogin;
	private ImsIM mImsIM;
	private ImsAccount mImsAccount;
	private ImsLog mImsLog;
	
	public HomeWatcher mHomeWatcher;
	public WebExcutorUtil mWebExcutorUtil;
	/**
	 * When true, a back key-down goes to the page's back script, and links on the EPG host are
	 * left to WebView's default loading.
	 */
	private static boolean IS_CROSSWALK_AVAILABLE = false;
	/**
	 * Limits initView, initData and initListener to the first onResume. It is set to true in
	 * onCreate, so a recreated Activity builds its views again.
	 */
	public boolean mIsRefresh;

	// 首页加载完成的消息,用来删除首页欢迎页面。
	public static final int MSG_HOME_PAGE_LOADED = 0x3001;
	/**
	 * Handler code for the delayed first load of mEpgUrl. The Handler also uses codes 1 to 6, and
	 * both custom codes lie outside that range.
	 */
	public static final int MSG_DELAY_RESUME = 0x3002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mIsRefresh = true;
		
		// 保持亮屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mFlMain = new FrameLayout(this);
		mFlMain.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(mFlMain);
		
		// Puts the welcome background at index 0 before anything else; initView's inserts at index
		// 1 and index 2 depend on it.
		initWelcomeBgView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStop nulls the watcher, so every start builds and starts a fresh one.
		if(mHomeWatcher == null){
			mHomeWatcher = new HomeWatcher(getApplicationContext());
		}
		mHomeWatcher.setOnHomePressedListener(WelcomeActivity.this);
		mHomeWatcher.startWatch();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Set while this Activity is resumed and cleared again in onPause.
		BaseConfig.IS_APPLICATION_TASK_TOP = true;
		if(mIsRefresh) {
			mIsRefresh = false;
			initView();
			initData();
			initListener();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		BaseConfig.IS_APPLICATION_TASK_TOP = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stopping and dropping the watcher pairs with onStart recreating it. The call bridge is
		// also told of the stop.
		if(mHomeWatcher != null){
			mHomeWatcher.stopWatch();
			mHomeWatcher=null;
		}
		if (mImsCall != null) {
			mImsCall.onStop();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Removes the receivers registered in initJavaInterface. If onResume never ran, every
		// bridge field is null and nothing is done.
		releaseJavaInterface();
		super.onDestroy();
	}

	/**
	 * home点击事件: 配置了IS_KILL_APK_ON_HOME_KEY_PRESSED时退出应用
	 */
	@Override
	public void onHomePressed() {
		// Exits only when the config flag is on and the bridges exist, which is after the first
		// onResume.
		if (BaseConfig.IS_KILL_APK_ON_HOME_KEY_PRESSED && mWebInteractor != null) {
			mWebInteractor.exitAPK();
		}
	}

	/**
	 * 拦截长按home点击事件
	 */
	@Override
	public void onHomeLongPressed() {
	}

	/**
	 * 初始化控件.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "SdCardPath" })
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void initView() {
		// 1, 创建WebView控件
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mVideoFrame = new RelativeLayout(this);
		// Index 1 is valid only because the welcome view already sits at index 0, and addView
		// throws for an index beyond the child count. Once the welcome view is removed, the video
		// frame and WebView shift down but keep their order.
		mFlMain.addView(mVideoFrame, 1, flp);
		mWebView = new WebView(this);
		mFlMain.addView(mWebView, 2, flp);

		// 2, 设置WebView的属性,使其支持JavaScript脚本等
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true); // 使用自适应
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setAllowFileAccess(true);

		// 设置缓存
		webSettings.setAppCacheEnabled(true);
		// Caps the app cache at 8 * 1024 * 1024 = 8388608 bytes.
		webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
		webSettings.setAppCachePath(context.getApplicationContext().getCacheDir()
				.getAbsolutePath());
		// Only releases older than KitKat get an explicit database path, under this package's data
		// directory.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			webSettings.setDatabasePath("/data/data/" + context.getPackageName() + "/databases/");
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		// 3, 设置WebView的滚动条,使其不可见.
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		// Transparent, so the video frame and welcome layer beneath show wherever the page draws
		// nothing.
		mWebView.setBackgroundColor(Color.TRANSPARENT);

		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		mWebView.setFocusable(true);
		// Focus lets the WebView receive the key events handled by mWebKeyListener.
		mWebView.requestFocus();

		// 设置WebView中全部按键的监听
		mWebView.setOnKeyListener(mWebKeyListener);

		// 设置App自己处理WebView的事件,而不是打开系统浏览器打开
		mWebView.setWebViewClient(myWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		// The Handler and the key listener run scripts through this executor; it is null until
		// initView has run.
		mWebExcutorUtil = new WebExcutorUtil(mWebView);

		// The bridges are added before any URL is loaded, because initData only schedules the
		// first load one second later.
		initJavaInterface();
	}

	private void initJavaInterface() {
		if (mWebView != null) {
			// caas call
			mImsCall = ImsCall.getInstance(this, mHandler, mVideoFrame);
			mImsCall.registerReceivers();
			mWebView.addJavascriptInterface(mImsCall, "CallApi"); 
			
			// caas login
			mImsLogin = ImsLogin.getInstance(this, mHandler);
			mImsLogin.registerReceivers();
			mWebView.addJavascriptInterface(mImsLogin, "LoginApi");
			
			// caas im
			mImsIM = ImsIM.getInstance(this, mHandler);
			mImsIM.registerReceivers();
			mWebView.addJavascriptInterface(mImsIM, "IMApi");
			
			// caas account
			mImsAccount = ImsAccount.getInstance(this, mHandler);
			mImsAccount.registerReceivers();
			mWebView.addJavascriptInterface(mImsAccount, "AccountApi");
			
			// caas log
			mImsLog = ImsLog.getInstance(this, mHandler);
			mImsLog.registerReceivers();
			mWebView.addJavascriptInterface(mImsLog, "LogApi");
			
			// caas ctc
			mWebInteractor = new WebInteractor(this, BaseConfig.CHANNEL_CODE, mHandler);
			mWebInteractor.init();
			mWebView.addJavascriptInterface(mWebInteractor, "android");
			mWebInteractor.getCaasDeviceInfo();
		}
	}
	
	/**
	 * Every release is null-guarded because the bridges exist only once initView has run.
	 */
	private void releaseJavaInterface() {
		if (mImsCall != null) {
			mImsCall.unRegisterReceivers();
			mImsCall.onDestory();
		}
		if (mImsLogin != null) {
			mImsLogin.unRegisterReceivers();
		}
		if (mImsIM != null) {
			mImsIM.unRegisterReceivers();
		}
		if (mImsAccount != null) {
			mImsAccount.unRegisterReceivers();
		}
		if (mImsLog != null) {
			mImsLog.unRegisterReceivers();
		}
		if (mWebInteractor != null) {
			mWebInteractor.release();
		}
	}
	
	/**
	 * A back key-down is routed to the page's back script only when the flag is set. Every other
	 * event, including back key-up, takes the normal dispatch path.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 判断是否已经子类处理
		if (event != null && KeyEvent.KEYCODE_BACK == event.getKeyCode() && IS_CROSSWALK_AVAILABLE
				&& KeyEvent.ACTION_DOWN == event.getAction()) {
			mWebExcutorUtil.executeOriginalJavaScript(KeyEventUtil.JS_METHOD_BACK);
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * 页面加载处理
	 */
	private WebViewClient myWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A blank navigation is redirected to the error page, which is also exempt from the
			// host check below.
			if (url.equals("about:blank")) {
				url = BaseConfig.NET_ERROR_PAGE;
			}
			// 只在EPG服务器内跳转, 外部页面不加载
			if (!url.equals(BaseConfig.NET_ERROR_PAGE)
					&& !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mEpgUrl).getHost())) {
				// For example, with mEpgUrl on host A, a link to host B returns here and is
				// dropped without loading, while a link on host A falls through.
				return true;
			}
			// With the flag set, returning false lets WebView load the URL itself. Otherwise the
			// URL is loaded explicitly, and returning true suppresses the default load.
			if (IS_CROSSWALK_AVAILABLE) {
				return false;
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Any load error stops the current page and shows the error page instead.
			view.stopLoading();
			view.loadUrl(BaseConfig.NET_ERROR_PAGE);
		}
	};

	/**
	 * 页面加载监听
	 */
	private WebChromeClient mWebChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Reaching progress 100 triggers removal of the welcome layer.
			changeLoadProgress(newProgress);
		}

		// 处理javascript中的alert
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				android.webkit.JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle("对话框").setMessage(message)
					.setPositiveButton("确定", null);
			// Every key, back included, is consumed, so the alert closes only through its button.
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
			// The alert is confirmed at once, so the page's script resumes without waiting for the
			// dialog to close.
			result.confirm();// this is a must
			return true;
		}

		// 处理javascript中的confirm
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			// If the dialog is cancelled without a button press, the JsResult is still answered,
			// so the page's confirm() gets a false result.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});
			builder.setCancelable(true);
			AlertDialog dialog = builder.create();
			dialog.show();
			return true;
		}

	};

	/**
	 * WebView中按键监听.
	 */
	private View.OnKeyListener mWebKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only back key-down is handled here. Other keys and key-ups return false and take
			// WebView's default path.
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
				// 获取EPG处理该按键的JS代码.
				String js = KeyEventUtil.getJsCodeFromKeyEvent(keyCode, event, BaseConfig.IS_HANDLE_ALL_KEY_BY_EPG);

				// When the EPG mapping yields no script, a virtual key event script is run
				// instead, and the key is reported handled whatever that run returns.
				if (TextUtils.isEmpty(js)) { // EPG不处理事件,则sdk来处理.
					js = KeyEventUtil.getFireVirtualKeyEventJs(keyCode);

					mWebExcutorUtil.executeOriginalJavaScript(js);
					return true;
				}
				// Otherwise the executor's result decides whether the key counts as handled.
				return mWebExcutorUtil.executeOriginalJavaScript(js);
			}
			return false;
		}
	};

	/**
	 * Method发送消息和回复消息的处理.
	 */
	  private Handler mHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		      // MSG_DELAY_RESUME and 3 load mEpgUrl, and MSG_HOME_PAGE_LOADED removes the welcome
		      // layer. 1 runs msg.obj as script and 2 logs it. 4 taps at (arg1, arg2), and 5 and 6
		      // navigate back and forward.
		      if(msg != null) {
		   	 	if(msg.what == MSG_DELAY_RESUME){ 
		    		 startEPG(mEpgUrl, false);
		    	 }else if(msg.what == MSG_HOME_PAGE_LOADED){  //首页加载完成消息，删除首页欢迎页面
		    		 // The null check makes repeated loaded messages harmless, since progress can
		    		 // reach 100 more than once before this runs.
		    		 if(mRlWelcome != null){
                         mRlWelcome.setVisibility(View.GONE);
		    			 mFlMain.removeView(mRlWelcome);
		    			 mRlWelcome = null;
		    		 }
		    	 }else if (msg.what == 1  && msg.obj != null && mWebExcutorUtil != null) {
		            String busName = (String) msg.obj;
		            mWebExcutorUtil.executeOriginalJavaScript(busName);
		          
		    	 }else if(msg.what == 2  && msg.obj != null && mWebExcutorUtil != null) {
		    		 String errorLog = (String) msg.obj;
		    		 Log.i("info", errorLog);
		    	 }else if (msg.what == 3) {
			            startEPG(mEpgUrl, false);
			     } else if (msg.what == 4) {
			    	 fireWebViewTounchEvent(msg.arg1, msg.arg2);
			     } else if (msg.what == 5) {
			    	 goBack();
			     } else if (msg.what == 6) {
			    	 goForward();
			      }
		      }
		    	
		    }
		    
		  };
	  
	  
  /**
   * 更新loading状态
   */
  private void changeLoadProgress(int newProgress) {
	  // Posts only while the welcome layer still exists; once the Handler clears mRlWelcome, later
	  // progress events send nothing.
	  if(newProgress >= 100 && mRlWelcome != null){
		  Message msgSend = new Message();
		  msgSend.what = MSG_HOME_PAGE_LOADED;
		  mHandler.sendMessage(msgSend);
	  }
  }
  
  /**
   * 初始化欢迎界面
   */
  private void initWelcomeBgView(){
	  mRlWelcome = new RelativeLayout(this);
	  mRlWelcome.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	  mFlMain.addView(mRlWelcome,0);
	  mRlWelcome.setBackgroundResource(R.drawable.welcome_bg);
  }
  
  /**
   * 初始化处理
   */
  public void initData(){
	  
	  mEpgUrl = BaseConfig.EPG_HOME_SERVER;
	  // An empty home URL ends the Activity at once. Otherwise the load is not done here but
	  // scheduled 1000 ms later.
	  if(TextUtils.isEmpty(mEpgUrl)){
		  finish();
	  }else{
		  if(mHandler != null){
			     //延迟打开EPG
				mHandler.sendEmptyMessageDelayed(MSG_DELAY_RESUME, 1000);
		  }
	  }
  }
  	
  private void fireWebViewTounchEvent(int x, int y) {
	  long time = SystemClock.uptimeMillis();
	  // The down and up events share the same down time and coordinates, forming a single tap, and
	  // both are recycled after dispatch.
	  MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y,  0);
	  MotionEvent up = MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
	  mWebView.onTouchEvent(down);
	  mWebView.onTouchEvent(up);
	  down.recycle();
	  up.recycle();
  }
  
  private void goBack() {
	  if (mWebView != null) {
    	  mWebView.goBack();
      }
  }
  
  private void goForward() {
	  if (mWebView != null) {
		  mWebView.goForward();
	  }
  }
  
  private void startEPG(String urlAdd, boolean isOpenWithOutBrowser) {
	  // True hands the URL to another app via ACTION_VIEW. The Handler always passes false, so the
	  // WebView loads the URL.
	  if (isOpenWithOutBrowser) {
		  Intent webScanIntent = new Intent(Intent.ACTION_VIEW,
				  Uri.parse(urlAdd));
		  startActivity(webScanIntent);
	  } else {
		  if(mWebView != null) {
			  // mWebView is null until initView has run, and a load request arriving before then
			  // is dropped.
			  mWebView.loadUrl(urlAdd);
		  }
	  }
  }

  public void initListener(){

  }
  
  /**
   * 扫码结果回调
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
	  //扫码成功
	  if(CaptureActivity.RESULT_CODE_QR_SCAN == resultCode && null != data){
		  // Handles only the scan result code when data is present. The result extra is wrapped as
		  // ScanListener.onScanResult('...') and posted for the WebView to run.
		  String qrCodesResult = data.getStringExtra("result");
		  LogApi.i("info", "qrScan result : " + qrCodesResult);
		  StringBuffer sb = new StringBuffer();
		  // Escaping keeps quotes or line breaks in the scanned text from ending the single-quoted
		  // JavaScript string.
		  sb.append("ScanListener.onScanResult('").append(escapeJs(qrCodesResult)).append("');");
		  ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, sb.toString());
	  }
  }

  /**
   * 转义字符串,使其可安全放入JS单引号字符串中
   */
  private static String escapeJs(String value) {
	  if (value == null) {
		  return null;
	  }
	  // Uses the same order as ImsAccount, backslashes first. For example, input a\'b becomes
	  // a\\\'b, which JavaScript reads back as a\'b.
	  return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
  }
}
