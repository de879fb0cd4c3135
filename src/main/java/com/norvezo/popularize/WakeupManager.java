package com.NorveZo.popularize;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class WakeupManager {
	private static final long INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

	// 定时重新启动 GameService, 服务被停止或杀掉后还会回来
	public static void safeService(Context ctx) {
		AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL, INTERVAL, serviceIntent(ctx, null));
	}

	// 到时间后以 action 启动 GameService
	public static void wakeupAt(Context ctx, String action, long triggerAtMillis) {
		AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		alarm.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, serviceIntent(ctx, action));
	}

	private static PendingIntent serviceIntent(Context ctx, String action) {
		Intent intent = new Intent(ctx, GameService.class);
		intent.setAction(action);
		return PendingIntent.getService(ctx, 0, intent, 0);
	}
}
