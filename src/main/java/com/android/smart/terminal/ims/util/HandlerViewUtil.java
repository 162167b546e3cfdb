/*
 * Lazily created singleton that moves View visibility changes from any thread onto the main
 * thread. setVisibility packs the view and flag into a Message. The handler, built on the main
 * looper of the first Context passed in, then applies GONE or VISIBLE.
 */
package com.android.smart.terminal.ims.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 主线程操作View相关类
 */
public class HandlerViewUtil {
	private Handler mMainThreadHandler;
	private static HandlerViewUtil mInstance;

	private HandlerViewUtil(Context con) {
		initHandler(con);
	}

	/**
	 * Only the first Context is used and later ones are ignored. If that first one is null, no
	 * handler exists and setVisibility does nothing for the life of the process.
	 */
	public static synchronized HandlerViewUtil getInstance(Context con) {
		if (mInstance == null) {
			mInstance = new HandlerViewUtil(con);
		}

		return mInstance;
	}

	/**
	 * 在主线程中操作View属性
	 *
	 * @param con
	 */
	private void initHandler(Context con) {
		if (con != null) {
			mMainThreadHandler = new Handler(con.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg != null && msg.obj != null && msg.obj instanceof View) {
						if (msg.what == 0) {
							View view = (View) msg.obj;
							// An arg1 of 0 hides the view with GONE; any other value shows it.
							if (msg.arg1 == 0) {
								view.setVisibility(View.GONE);
							} else {
								view.setVisibility(View.VISIBLE);
							}
						}
					}

				}
			};
		}
	}

	/**
	 * 设置View的显示和隐藏，visiable为0时隐藏，否则显示
	 *
	 */
	public void setVisibility(View view, int visiable) {
		if (mMainThreadHandler != null) {
			// The obtained message keeps what at 0, which is the only code handleMessage acts on.
			Message msg = Message.obtain();
			if (msg == null) {
				msg = new Message();
			}

			msg.obj = view;
			msg.arg1 = visiable;
			mMainThreadHandler.sendMessage(msg);
		}
	}
}
