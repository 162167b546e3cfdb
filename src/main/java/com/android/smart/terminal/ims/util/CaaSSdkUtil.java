/*
 * Wraps the Huawei RCS CallApi video-call controls and a few Android task and notification helpers
 * behind static methods. Camera state lives in one static flag, so repeated open and close calls
 * are idempotent. Region and visibility calls use index 0 for the local view and 1 for the remote
 * view. The notification pair shares a fixed id, so createNotification replaces any earlier
 * notification and removeNotification clears it.
 */
package com.android.smart.terminal.ims.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Rect;

import com.android.smart.terminal.ims.activity.WelcomeActivity;
import com.huawei.rcs.call.CallApi;

/**
 * 华为SDK相关逻辑
 * 
 */
public class CaaSSdkUtil {
	/**
	 * Process-wide record of whether CallApi.openLocalView last succeeded; only openLocalView sets
	 * it true and only closeLocalView clears it.
	 */
	private static boolean mIsLocalViewOpen = false;

	// 打开本地摄像头，默认是前置摄像头
	public static boolean openLocalView() {
		// Repeat calls return true without touching the SDK; a return code other than 0 leaves the
		// flag false so the next call retries.
		if (mIsLocalViewOpen) {
			return true;
		}
		mIsLocalViewOpen = (CallApi.openLocalView() == 0);
		return mIsLocalViewOpen;
	}

	// 关闭本地摄像头
	public static boolean closeLocalView() {
		if (mIsLocalViewOpen) {
			// Cleared before the SDK call, so the next openLocalView always reaches the SDK even
			// if this close returned a nonzero code.
			mIsLocalViewOpen = false;
			return CallApi.closeLocalView() == 0;
		} else {
			return true;
		}
	}

	public static boolean isCameraOpen() {
		return mIsLocalViewOpen;
	}

	// 设置本地视频的显示位置
	public static void setLocalRenderPos(Rect rectLocal, int layer) {
		// A null rectangle, or one with zero or negative width or height, is ignored and the
		// previous region stays in place.
		if (rectLocal != null && rectLocal.width() > 0 && rectLocal.height() > 0) {
			CallApi.setRegion(0, rectLocal.left, rectLocal.top, rectLocal.width(), rectLocal.height(), layer);
		}
	}

	// 设置远程视频的显示位置
	public static void setRemoteRenderPos(Rect rectRemote, int layer) {
		if (rectRemote != null && rectRemote.width() > 0 && rectRemote.height() > 0) {
			CallApi.setRegion(1, rectRemote.left, rectRemote.top, rectRemote.width(), rectRemote.height(),
					layer);
		}
	}

	// 分辨率设置 0：qvga；1：360p；2：720p
	public static void setVideoLevel(int videoLevel) {
		// The rate reaches setConfig as the integer string "2". This config call runs for every
		// videoLevel, including values outside 0 to 2, which leave the SDK level unchanged.
		float rate = 2.0f;
		CallApi.setConfig(5, 65535, String.valueOf((int) rate));
		switch (videoLevel) {
		case 0:
			CallApi.setVideoLevel(52);
			break;
		case 1:
			CallApi.setVideoLevel(51);
			break;
		case 2:
			CallApi.setVideoLevel(50);
			break;
		}
	}

	// 设置语音延迟，负值按0处理
	public static void setVoiceDelay(int audioDelay) {
		// Example: -5 passes 0 to the SDK, while 40 passes through as 40.
		if (audioDelay < 0) {
			CallApi.setVoiceDelay(0);
		} else {
			CallApi.setVoiceDelay(audioDelay);
		}
	}

	// 是否显示本地视频
	public static void showLocalVideoRender(boolean show) {
		CallApi.setVisible(0, show);
	}

	// 是否显示远程视频
	public static void showRemoteVideoRender(boolean show) {
		CallApi.setVisible(1, show);
	}

	// 启动应用界面
	public static void showMainActivity(Activity act) {
		if (act != null) {
			Intent intent = new Intent(act, WelcomeActivity.class);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setAction(Intent.ACTION_MAIN);
			// With REORDER_TO_FRONT, an existing WelcomeActivity in the task is brought forward
			// instead of a new one being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			act.startActivity(intent);
		}
	}

	// 将应用任务切换到前台
	public static void moveTaskToFront(Activity act) {
		if (act != null) {
			ActivityManager manager = (ActivityManager) act.getSystemService(android.content.Context.ACTIVITY_SERVICE);
			// The platform requires the REORDER_TASKS permission for this call; flags 0 means no
			// extra move options.
			manager.moveTaskToFront(act.getTaskId(), 0);
		}
	}

	// 启动一个通知，点击通知返回应用界面
	@SuppressLint("NewApi")
	public static void createNotification(Activity act, String number) {
		if (act != null) {
			NotificationManager notificationManager = (NotificationManager) act
					.getSystemService(Activity.NOTIFICATION_SERVICE);

			Intent intent = new Intent(act, WelcomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 100, so only
			// the latest one can open the screen.
			PendingIntent pendIntent = PendingIntent.getActivity(act, 100, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			Notification notification = new Notification.Builder(act).setContentIntent(pendIntent).setContentTitle("来电提醒")
					.setContentText(number).setSmallIcon(android.R.drawable.sym_call_incoming).build();

			// This assignment replaces any flags the builder set, leaving only auto-cancel so that
			// a tap removes the notification.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.number = 1;
			notificationManager.notify(1011, notification);
		}
	}

	public static void removeNotification(Activity act, String number) {
		if (act != null) {
			NotificationManager notificationManager = (NotificationManager) act
					.getSystemService(Activity.NOTIFICATION_SERVICE);
			// Cancels by the fixed id used in createNotification; the number argument plays no
			// part in choosing what is removed.
			notificationManager.cancel(1011);
		}
	}
}
