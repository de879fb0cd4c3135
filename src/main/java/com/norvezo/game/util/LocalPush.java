/*
 * Schedules, cancels, and delivers local reminder notifications through AlarmManager broadcasts
 * back to this receiver. schedule prefixes the id and cancels any existing alarm with the same
 * action. If the delay is non-negative, it saves the message and group in shared storage under
 * that id and sets an alarm. When the alarm fires, onReceive loads those values by the intent's
 * action. It shows a toast and plays a sound if the game instance exists, or posts a system
 * notification otherwise.
 */
package com.norvezo.game.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.format.Time;
import android.widget.Toast;

import com.norvezo.breed.R;
import com.norvezo.game.JGame;

import java.util.Calendar;

/**
 * 本地 PUSH 提醒
 */

public class LocalPush extends BroadcastReceiver {

	// 设置本地 PUSH 提醒；
	public static void schedule(Context context, String id, String msg, int group, int seconds) {
		// A negative seconds value means unregister only: the old alarm is cancelled and nothing
		// new is set.
		if (seconds >= 0) {
			TTLog.i("LocalPush", "reg: " + id + " (+" + seconds + "s) - “" + msg + "” group: " + group);
		}
		else {
			TTLog.i("LocalPush", "unreg: " + id + ".");
		}

		_doPushMsg(context, LOCAL_PreFix + id, msg, group, seconds);
	}

	private static final String LOCAL_PreFix = "local_";
	private static final String PUSH_CATEGORY = "push_notify";
	private static final String PUSH_GROUP_CATEGORY = "push_notify_group";

	private static void _doPushMsg(Context context, String id, String msg, int group, int seconds) {
		// 取消原来的
		{
			// The cancel intent uses the same component, action, and request code as the schedule
			// intent, so it matches the earlier PendingIntent. Extras play no part in that match.
			Intent cancelIntent = new Intent(context, LocalPush.class);
			cancelIntent.setAction(id);
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, cancelIntent, 0);
			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(sender);
		}

		if (seconds >= 0) {
			Intent scheduleIntent = new Intent(context, LocalPush.class);
			scheduleIntent.setAction(id);
			scheduleIntent.putExtra("msg", msg);
			scheduleIntent.putExtra("title", R.string.app_name);


			// The message and group are saved under the full id because onReceive only reads them
			// back by action. The intent extras are not used there.
			JGame.saveSharedString(PUSH_CATEGORY, id, msg);
			JGame.saveSharedString(PUSH_GROUP_CATEGORY, id, "" + group);


			PendingIntent sender = PendingIntent.getBroadcast(context, 0, scheduleIntent, 0);


			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// The delay is added to the current wall-clock time, and RTC_WAKEUP fires at that
			// absolute time even if the device is asleep.
			calendar.add(Calendar.SECOND, seconds);

			AlarmManager scheduler = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			scheduler.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context == null || intent == null)
			return;

		String key = intent.getAction();
		String msg = JGame.loadSharedString(context, PUSH_CATEGORY, key, "");
		// The group defaults to "0", and a stored value that fails to parse also leaves group at
		// 0.
		String s = JGame.loadSharedString(context, PUSH_GROUP_CATEGORY, key, "0");

		int group = 0;
		try {
			group = Integer.parseInt(s);
		}
		catch (Exception e) {}

		if (JGame.instance() != null) {
			// 游戏还在运行时
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

			try {
				Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				MediaPlayer player = new MediaPlayer();
				player.setDataSource(context, alert);
				player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				player.setLooping(false);
				// The player releases itself after one play. If an exception occurs first, it is
				// simply dropped.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.prepare();
				player.start();
			}
			catch (Exception e) {

			}
		}
		else {
			// 游戏已经退出了
			try {
				_notify(context, context.getString(R.string.app_name), msg, key, group);
			}
			catch (Exception e) {}
		}

		TTLog.i("LocalPush", "notify: " + key + " - “" + msg + "”");
	}

	private void _notify(Context context, String title, String msg, String key, int group) {
		if (context == null || StringUtil.isEmpty(title) || StringUtil.isEmpty(msg))
			return;

		Time time = new Time();
		time.setToNow();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification();

		notification.icon = R.drawable.icon;
		notification.tickerText = msg;
		// Sound is only enabled from 08:00 up to 22:59; outside that window the notification is
		// silent.
		notification.defaults = time.hour >= 8 && time.hour < 23 ? Notification.DEFAULT_SOUND : 0;
		notification.audioStreamType = Notification.STREAM_DEFAULT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent(Intent.ACTION_MAIN);

		intent.putExtra("startup", key);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		String sPackName = context.getPackageName();
		String sLaunch = JGame.class.getName();
		intent.setComponent(new ComponentName(sPackName, sLaunch));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		// The key's hash is the request code, so reminders with different keys get separate
		// one-shot launch intents.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, key.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT);

		notification.setLatestEventInfo(context, title, msg, pendingIntent);
		// The group is the notification id, so a later reminder in the same group replaces the one
		// already showing.
		manager.notify(group, notification);
	}

}
