package com.NorveZo.popularize;

import android.app.AlarmManager;
import android.content.Context;

import com.NorveZo.Util.Util;
import com.NorveZo.popularize.data.DataControl;
import com.NorveZo.popularize.data.DataPopularizeNotification;

import java.util.List;

public class PopularizeNotification {
	public static final String ACTION = "act.localnotificationpopularize";
	private static final String CATEGORY = "PopularizeNotification";
	private static final int NOTIFICATION_ID = 1000;

	// 过了 notificationdelayday 天后, 每天最多一条通知, 依次取配置里的 msg
	public static void start(Context ctx) {
		long dueTs = PopularizeUtil.firstStartTime(ctx)
				+ PopularizeUtil.delayMillis(DataControl.getDataConfig().notificationDelayDay, AlarmManager.INTERVAL_DAY);
		long curTs = System.currentTimeMillis();
		if (curTs < dueTs) {
			WakeupManager.wakeupAt(ctx, ACTION, dueTs);
			return;
		}
		List<DataPopularizeNotification> msgs = DataControl.getDataPopularizeNotifications();
		if (msgs.isEmpty() || curTs - Util.loadSharedLong(ctx, CATEGORY, "lastTs", 0L) < AlarmManager.INTERVAL_DAY) {
			return;
		}
		long index = Util.loadSharedLong(ctx, CATEGORY, "index", 0L);
		DataPopularizeNotification msg = msgs.get((int) (index % msgs.size()));
		Notifications.notify(ctx, NOTIFICATION_ID, msg.title, msg.message, ctx.getApplicationInfo().icon);
		Util.saveSharedLong(ctx, CATEGORY, "index", index + 1);
		Util.saveSharedLong(ctx, CATEGORY, "lastTs", curTs);
	}
}
