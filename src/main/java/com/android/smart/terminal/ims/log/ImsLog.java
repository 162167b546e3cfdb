/*
 * Lets page JavaScript start a log upload and hear its outcome. uploadLogFile asks LogApi to
 * upload, and once registerReceivers has run, the upload-result local broadcast is turned into a
 * LogUploadListener.onResponse call posted through ImsHandlerUtil on mHandler. The receiver is a
 * per-instance field, so register and unregister through the same instance.
 */
package com.android.smart.terminal.ims.log;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.JavascriptInterface;

import com.android.smart.terminal.ims.util.ImsHandlerUtil;
import com.huawei.rcs.log.LogApi;

/**
 * Singleton bridge that reports log-upload results to JavaScript through mHandler. The first
 * getInstance call for an activity fixes the activity and handler.
 */
public class ImsLog {
	private static ImsLog mInstance = null;
	private Activity mAct = null;
	private Handler mHandler = null;

	/**
	 * Fires only while registered, and only for the upload-result action; a null intent is
	 * ignored.
	 */
	private BroadcastReceiver UplogResultsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// A broadcast without upload_result is reported as -1, giving
				// LogUploadListener.onResponse(-1);.
				int responseCode = intent.getIntExtra("upload_result", -1);

				ImsHandlerUtil.sendJsMessage(mHandler, 0, 0,
						getLogUploadJsExecute(responseCode));
			}
		}
	};

	private ImsLog(Activity act) {
		mAct = act;
	}

	private ImsLog(Activity act, Handler handler) {
		mAct = act;
		mHandler = handler;
	}

	public synchronized static ImsLog getInstance(Activity act) {
		if (mInstance == null || mInstance.mAct != act) {
			mInstance = new ImsLog(act);
		}

		return mInstance;
	}

	public synchronized static ImsLog getInstance(Activity act, Handler handler) {
		if (mInstance == null || mInstance.mAct != act) {
			mInstance = new ImsLog(act, handler);
		}

		return mInstance;
	}

	public void setHandler(Handler h) {
		this.mHandler = h;
	}

	@JavascriptInterface
	public void registerReceivers() {
		if (mAct != null) {
			LocalBroadcastManager.getInstance(mAct.getApplicationContext())
					.registerReceiver(UplogResultsReceiver,
							new IntentFilter("com.huawei.rcs.log.UPLOAD_RESULT"));
		}
	}

	@JavascriptInterface
	public void unRegisterReceivers() {
		if (mAct != null) {
			LocalBroadcastManager.getInstance(mAct.getApplicationContext())
					.unregisterReceiver(UplogResultsReceiver);
		}
	}

	@JavascriptInterface
	public void uploadLogFile() {
		// Passes 500 * 1024 = 512000 to LogApi.uploadLog. The method returns nothing, so the
		// outcome reaches script only through the receiver above.
		LogApi.uploadLog(500 * 1024);
	}

	private String getLogUploadJsExecute(int responseCode) {
		return "LogUploadListener.onResponse("
				+ responseCode + ");";
	}
}
