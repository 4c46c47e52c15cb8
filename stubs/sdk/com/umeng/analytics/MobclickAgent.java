/*
 * Stand-in of the analytics SDK (the real SDK can't be had here): events are logged, not sent.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onEvent(Context context, String eventId) {
		Log.d("MobclickAgent", "event " + eventId);
	}
}
