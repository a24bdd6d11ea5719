package com.renvomex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvomex.utils.SharedPreferencesUtils;

/**
 * 推送接收：绑定成功时保存 userId、channelId（登录时作为 toking 发送），收到消息时打开 PushResultActivity。
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.baidu.android.pushservice.action.RECEIVE".equals(action)) {
			if ("method_bind".equals(intent.getStringExtra("method")) && intent.getIntExtra("error_code", -1) == 0) {
				SharedPreferencesUtils.setParam(context, "userId", intent.getStringExtra("user_id"));
				SharedPreferencesUtils.setParam(context, "channelId", intent.getStringExtra("channel_id"));
			}
		} else if ("com.baidu.android.pushservice.action.MESSAGE".equals(action)) {
			Intent result = new Intent(context, PushResultActivity.class);
			result.putExtra("pushresult", intent.getStringExtra("message_string"));
			result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(result);
		}
	}
}
