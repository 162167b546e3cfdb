/*
 * Bridges page JavaScript and the messaging SDK: script calls sendMessage to send text to a
 * number's conversation, and between registerReceivers and unRegisterReceivers two local broadcast
 * receivers turn incoming texts and message status changes into JavaScript calls. Every result,
 * including sendMessage errors, is built as a script string and posted through
 * ImsHandlerUtil.sendJsMessage to whatever mHandler holds at that moment. A handler must therefore
 * be supplied by getInstance or setHandler before callbacks can reach the page.
 */
package com.android.smart.terminal.ims.im;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.android.smart.terminal.ims.util.ImsHandlerUtil;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.message.Message;
import com.huawei.rcs.message.MessageConversation;
import com.huawei.rcs.message.TextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ImsIM {
	/**
	 * The first getInstance call for an activity fixes mAct and, if given, mHandler. Later calls
	 * with that activity return that instance and ignore the handler, so use setHandler to change
	 * it; a call with another activity makes a new instance.
	 */
	private static ImsIM mInstance = null;
	private Activity mAct = null;
	private Handler mHandler = null;

	/**
	 * Only messages of type 1 or 0 pass the guard. Status 16 is reported to script as status 0 and
	 * status 64 as status 1, and every other status is dropped; the peer number goes along so the
	 * page can match the update.
	 */
	private BroadcastReceiver mStatusChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Message message = (Message) intent
					.getSerializableExtra("message");
			if (message == null
					|| (message.getType() != 1 && message
							.getType() != 0)) {
				return;
			}

			int newStatus = message.getStatus();
			String fromNumber = message.getPeer().getNumber();
			LogApi.i("info", "mStatusChangedReceiver in-->" + newStatus
					+ " : fromNumber : " + fromNumber);
			switch (newStatus) {
			case 16:
				ImsHandlerUtil.sendJsMessage(mHandler, 0, 0,
						getIMStatusChangeJsExecute(fromNumber, 0));
				break;
			case 64:
				ImsHandlerUtil.sendJsMessage(mHandler, 0, 0,
						getIMStatusChangeJsExecute(fromNumber, 1));
				break;

			default:
				break;
			}
		}
	};

	private BroadcastReceiver mIncomingReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Message message = (Message) intent
					.getSerializableExtra("message");
			if (message == null
					|| (message.getType() != 1 && message
							.getType() != 0)) {
				return;
			}
			// Type 0 passes the guard above but falls to default, so only type 1 is handled. It is
			// cast to TextMessage and marked read even when outgoing, and only messages not sent
			// by this user are forwarded.
			switch (message.getType()) {
			case 1:
				message.read();
				TextMessage textMessage = (TextMessage) message;
				if (!textMessage.isSender()) {
					String fromNumber = textMessage.getPeer().getNumber();
					String textSms = textMessage.getBody();

					// Only the body is passed to IMListener.receiveMessage; the sender number is
					// logged but not sent to script.
					ImsHandlerUtil.sendJsMessage(mHandler, 0, 0,
							getIMReceiveMessageJsExecute(textSms));

					LogApi.i("info", "mIncomingReceiver in-->" + textSms
							+ " : fromNumber : " + fromNumber);
				}
				break;
			default:
				break;
			}
		}
	};

	private ImsIM(Activity act) {
		mAct = act;
	}

	private ImsIM(Activity act, Handler handler) {
		mAct = act;
		mHandler = handler;
	}

	public synchronized static ImsIM getInstance(Activity act) {
		if (mInstance == null || mInstance.mAct != act) {
			mInstance = new ImsIM(act);
		}

		return mInstance;
	}

	public synchronized static ImsIM getInstance(Activity act, Handler handler) {
		if (mInstance == null || mInstance.mAct != act) {
			mInstance = new ImsIM(act, handler);
		}

		return mInstance;
	}

	public void setHandler(Handler h) {
		this.mHandler = h;
	}

	// 发送信息
	@JavascriptInterface
	public void sendMessage(String json) {
		LogApi.i("info", "sendMessage in-->" + json);

		// Expects JSON such as {"number":"...","content":"..."}, and missing keys become empty
		// strings through optString. Empty input and unparsable JSON both report status 1 for
		// number "00", and a number with no conversation reports status 1 for that number. A
		// successful send posts nothing here.
		if (!TextUtils.isEmpty(json)) {
			try {
				Log.i("info", "json is " + json);

				JSONObject param = new JSONObject(json);
				String number = param.optString("number");
				String content = param.optString("content");

				MessageConversation conversation = MessageConversation
						.getConversationByNumber(number);
				if (conversation != null) {
					conversation.read();
					conversation.sendText(content);
				} else {
					ImsHandlerUtil.sendJsMessage(mHandler, 0, 0,
							getIMStatusChangeJsExecute(number, 1));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ImsHandlerUtil.sendJsMessage(mHandler, 0, 0,
						getIMStatusChangeJsExecute("00", 1));
			}
		} else {
			ImsHandlerUtil.sendJsMessage(mHandler, 0, 0,
					getIMStatusChangeJsExecute("00", 1));
		}
	}

	/**
	 * Both receivers are fields of this instance, so unRegisterReceivers must run on the same
	 * object that registered them. If getInstance has since replaced the instance for another
	 * activity, the old receivers can only be removed through the old object.
	 */
	@JavascriptInterface
	public void registerReceivers() {
		if (mAct != null) {
			LocalBroadcastManager.getInstance(mAct.getApplicationContext())
					.registerReceiver(
							mStatusChangedReceiver,
							new IntentFilter(
									"com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED"));

			LocalBroadcastManager.getInstance(mAct.getApplicationContext())
					.registerReceiver(mIncomingReceiver,
							new IntentFilter("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING"));
		}
	}

	@JavascriptInterface
	public void unRegisterReceivers() {
		if (mAct != null) {
			LocalBroadcastManager.getInstance(mAct.getApplicationContext())
					.unregisterReceiver(mStatusChangedReceiver);

			LocalBroadcastManager.getInstance(mAct.getApplicationContext())
					.unregisterReceiver(mIncomingReceiver);
		}
	}

	/**
	 * Quotes the JSON text as a JavaScript string argument, so the page must parse it itself. For
	 * example, number "123" with status 1 gives
	 * IMStatusListener.onStatusChange("{\"number\":\"123\",\"status\":1}");. Returns null if
	 * building the JSON throws.
	 */
	private String getIMStatusChangeJsExecute(String number, int status) {
		String resultInfo_js_execute = null;

		JSONObject resultJson = new JSONObject();
		try {
			resultJson.put("number", number);
			resultJson.put("status", status);

			resultInfo_js_execute = "IMStatusListener.onStatusChange("
					+ JSONObject.quote(resultJson.toString()) + ");";
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resultInfo_js_execute;
	}

	private String getIMReceiveMessageJsExecute(String message) {
		// the incoming text is escaped into a JS string literal
		return "IMListener.receiveMessage("
				+ JSONObject.quote(message) + ");";
	}
}
