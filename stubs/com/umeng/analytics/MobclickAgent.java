// Stand-in for Umeng's analytics service (not here): logs what it gets, keeps nothing.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}

	public static void updateOnlineConfig(Context context) {
		Log.i(TAG, "updateOnlineConfig");
	}

	// no online parameters are known here
	public static String getConfigParams(Context context, String key) {
		Log.i(TAG, "getConfigParams " + key);
		return null;
	}
}
