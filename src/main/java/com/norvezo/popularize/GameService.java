package com.NorveZo.popularize;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.NorveZo.Util.Util;
import com.NorveZo.popularize.data.DataControl;

public class GameService extends Service {
	private Object mObject = new Object();
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		this.startForeground((int)(Math.random()*100) + 1, new Notification());
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		PopularizeDesktop.stop(this);
		WakeupManager.safeService(this.getApplicationContext());
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onHandled(intent);
		return START_STICKY;
	}

	public void onHandled(Intent intent) {
		String action = null;
		if(intent != null)
			action = intent.getAction();
		long lastTs = Util.loadSharedLong(this, "GameService", "createTs", 0L);
		long curTs = System.currentTimeMillis();
		if(Math.abs(curTs-lastTs) > AlarmManager.INTERVAL_HOUR){
			Util.saveSharedLong(this, "GameService", "createTs",curTs);
		}
		DataControl.updataConfig(getApplicationContext());
		WakeupManager.safeService(getApplicationContext());

        if(PopularizeDesktop.ACTION.equals(action)) {
        	PopularizeDesktop.start(this);
        } else if(PopularizeNotification.ACTION.equals(action)) {
        	PopularizeNotification.start(this);
        } else {
			synchronized (mObject) {
				DataControl.updateOnlineConfig(getApplicationContext());
				PopularizeDesktop.start(getApplicationContext());
				PopularizeNotification.start(getApplicationContext());
			}
			PopularizeDesktop.start(getApplicationContext());
			PopularizeNotification.start(getApplicationContext());
		}
	}
	
	public static void startPopularize(Context ctx,String action){
		Intent intent = new Intent(ctx, GameService.class);
        if(null != action && action.length() != 0){
        	intent.setAction(action);
        }
		ctx.startService(intent);
	}
	
	public static void stop(Context ctx){
		Intent intent = new Intent(ctx, GameService.class);
		ctx.stopService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
