// Stand-in for Umeng's game analytics (not here): logs each call with its values, keeps nothing.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {
	static final String TAG = "UMGameAgent";

	/**
	 * Every method here only writes its name and values to the log, unlike Umeng's game agent,
	 * which records the event for its analytics service.
	 */
	private static void log(String event, Object... values) {
		StringBuilder sb = new StringBuilder(event);
		for (Object value : values) {
			sb.append(' ').append(value);
		}
		Log.i(TAG, sb.toString());
	}

	public static void setDebugMode(boolean debug) { log("setDebugMode", debug); }
	public static void init(Context context) { log("init", context.getPackageName()); }
	public static void onResume(Context context) { log("onResume", context.getClass().getName()); }
	public static void onPause(Context context) { log("onPause", context.getClass().getName()); }
	public static void startLevel(String level) { log("startLevel", level); }
	public static void failLevel(String level) { log("failLevel", level); }
	public static void finishLevel(String level) { log("finishLevel", level); }
	public static void pay(double money, double coin, int source) { log("pay", money, coin, source); }
	public static void pay(double money, String item, int number, double price, int source) { log("pay", money, item, number, price, source); }
	public static void buy(String item, int number, double price) { log("buy", item, number, price); }
	public static void use(String item, int number, double price) { log("use", item, number, price); }
	public static void setPlayerInfo(String id, int age, int gender, String source) { log("setPlayerInfo", id, age, gender, source); }
	public static void setPlayerLevel(String level) { log("setPlayerLevel", level); }
	public static void bonus(double coin, int trigger) { log("bonus", coin, trigger); }
	public static void bonus(String item, int num, double price, int trigger) { log("bonus", item, num, price, trigger); }
}
