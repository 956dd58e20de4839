/*
 * Getui intent service that receives the client id and transmitted payloads. Each payload is
 * decoded as JSON into a PushRecord and passed to handlePushRecord, which stores and shows records
 * not already in PushDbControl. The client id is saved through PushChannelChecker both when it is
 * assigned and again with every message. pushController is fetched lazily in onReceiveMessageData,
 * so handlePushRecord does nothing until a message has arrived on this instance.
 */
package com.lormevio.push.service;

import android.content.Context;
import android.util.Log;

import com.lormevio.push.util.PushChannelChecker;
import com.lormevio.push.data.PushRecord;
import com.lormevio.push.db.PushDbControl;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class GetuiIntentService extends GTIntentService {
	private PushDbControl pushController;

	public GetuiIntentService() {
	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		Log.d("GetuiIntentService", "onReceiveServicePid -> " + pid);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		Log.i("GetuiIntentService","onReceiveMessageData");

		// The controller is fetched on the first message, and later messages on this instance
		// reuse the same PushDbControl.
		if (pushController == null) {
			pushController = PushDbControl.getInstance(context);
		}

		String cid = msg.getClientId();

		Log.i("GetuiIntentService","cid:"+cid);

		PushChannelChecker.setGetuiKey(context,cid);

		String taskid = msg.getTaskId();
		byte[] payload = msg.getPayload();

		if (payload != null) {
			// The payload bytes are decoded with the platform default charset.
			String data = new String(payload);
			Log.i("GetuiIntentService","data:"+data);
			Log.i("GetuiIntentService","taskid:"+taskid);

			PushRecord record = new PushRecord();
			JSONObject object = null;
			try {
				object = new JSONObject(data);
				record.fromJson(object);
				handlePushRecord(context,record);
			} catch (JSONException e) {
				Log.e("GetuiIntentService",e.toString());
			}
		}
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		Log.e("GetuiIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
		PushChannelChecker.setGetuiKey(context, clientid);
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		Log.d("GetuiIntentService", "onReceiveOnlineState -> " + (online ? "online" : "offline"));
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmd) {
	}

	public void showNotification(Context context, PushRecord record) {
		Log.i("GetuiIntentService","showNotification");
		PushChannelChecker.showNotification(context,record);
	}

	public void handlePushRecord(Context context, PushRecord record) {
		Log.d("GetuiIntentService", "on push msg received.");
		Log.v("GetuiIntentService","record:"+record.toString());
		// A null controller or a push id of 0 skips storage; repeated ids are suppressed by
		// hasRecord.
		if(pushController != null){
			if(record.getPushid() == 0){
				Log.e("GetuiIntentService","push id is null");
			}else{
				if(!pushController.hasRecord(record)){
					pushController.insertRecord(record);
					showNotification(context,record);
				}
			}
		}
	}
}
