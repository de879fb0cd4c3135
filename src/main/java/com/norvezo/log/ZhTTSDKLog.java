package com.NorveZo.log;

import android.content.Context;
import android.net.Uri;

import com.NorveZo.Util.Util;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ZhTTSDKLog {
	private static ZhTTSDKLog mInstance = null;
	private Context mContext;

	public static synchronized ZhTTSDKLog getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ZhTTSDKLog();
		}
		mInstance.mContext = context.getApplicationContext();
		return mInstance;
	}

	// 事件日志发到 LOG_PATH 的服务器, 出错不管
	public void log2(String... values) {
		StringBuffer strBUrl = new StringBuffer(Util.readMetaDataIntStr(mContext, "LOG_PATH") + "?");
		strBUrl.append("type=" + Uri.encode(mContext.getPackageName()));
		strBUrl.append("&a1=" + Uri.encode(Util.getVersionName(mContext)));
		strBUrl.append("&a2=" + Uri.encode(Util.getChannelID(mContext)));
		for (int i = 0; i < values.length; i++) {
			strBUrl.append("&a" + (i + 3) + "=" + Uri.encode(values[i]));
		}
		final String strUrl = strBUrl.toString();
		new Thread(new Runnable() {
			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					client.execute(new HttpGet(strUrl));
				} catch (Exception e) {
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
}
