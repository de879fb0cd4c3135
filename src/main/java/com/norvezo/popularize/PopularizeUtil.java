package com.NorveZo.popularize;

import android.content.Context;

import com.NorveZo.Util.Util;
import com.norvezo.game.JGame;

public class PopularizeUtil {
	public static boolean isPackageInstalled(Context ctx, String pkg) {
		try {
			ctx.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String calcFileMD5(String path) {
		return JGame.getFileMD5(path);
	}

	public static String getExternalStorageDownloadsDirectoryPath() {
		return JGame.getExternalStorageDownloadsDirectoryPath();
	}

	// 推广的包和图片都下载到下载目录
	public static String downloadPath(String name) {
		return getExternalStorageDownloadsDirectoryPath() + "/" + name;
	}

	// 首次启动推广的时间, 各推广的延迟从这里算起
	public static long firstStartTime(Context ctx) {
		long first = Util.loadSharedLong(ctx, "Popularize", "firstTs", 0L);
		if (first == 0L) {
			first = System.currentTimeMillis();
			Util.saveSharedLong(ctx, "Popularize", "firstTs", first);
		}
		return first;
	}

	// 配置里的延迟 (分钟或天数) 换成毫秒, 没有配置时不延迟
	public static long delayMillis(String value, long unitMillis) {
		try {
			return Long.parseLong(value) * unitMillis;
		} catch (NumberFormatException e) {
			return 0L;
		}
	}
}
