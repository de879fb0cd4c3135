package com.NorveZo.popularize;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class Notifications {
	public static final String NOTIFICATION_KEY_ID = "notification_key_id";

	public static void notify(Context context,int id, String title, String msg,int notificationIconID) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification();
		notification.icon = notificationIconID;
		notification.tickerText = msg;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.audioStreamType = Notification.STREAM_DEFAULT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.putExtra(NOTIFICATION_KEY_ID, id);
		Intent it = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		String sLaunch = it.getComponent().getClassName();
		intent.setComponent(new ComponentName(context.getPackageName(), sLaunch));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
				intent, PendingIntent.FLAG_ONE_SHOT);

		notification.setLatestEventInfo(context, title, msg, pendingIntent);
		manager.notify(id, notification);
	}
}
