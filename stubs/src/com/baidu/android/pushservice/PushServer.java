// Stand-in for the push server: sendMessage delivers a pushed message to the app as a broadcast
// (action com.baidu.android.pushservice.action.MESSAGE, extra message_string) to its own package.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushServer {
	public static void sendMessage(Context c, String message) {
		Intent intent = new Intent("com.baidu.android.pushservice.action.MESSAGE");
		intent.putExtra("message_string", message);
		intent.setPackage(c.getPackageName());
		c.sendBroadcast(intent);
	}
}
