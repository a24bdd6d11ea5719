// Stand-in for the push SDK's client: startWork binds at once and tells the app by a broadcast
// (action com.baidu.android.pushservice.action.RECEIVE, method "method_bind", error_code 0, made-up
// user_id and channel_id, the same for the whole process) sent to the app's own package. Messages
// come through PushServer, so the notification style goes unused.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.Random;

public class PushManager {
	private static final Random random = new Random();
	private static final String userId = String.valueOf(Math.abs(random.nextLong() % 1000000000000000000L));
	private static final String channelId = String.valueOf(Math.abs(random.nextLong() % 1000000000000000000L));

	/**
	 * loginType and apiKey are ignored, so the bind always reports error_code 0. The SDK's bind
	 * reports a non-zero code when it fails.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_code", 0);
		intent.putExtra("user_id", userId);
		intent.putExtra("channel_id", channelId);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
	}
}
