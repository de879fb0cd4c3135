package com.NorveZo.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvezo.game.util.StringUtil;

public class Util {
	// meta-data 的值, 数字或字符串都按字符串返回, 没有时为 ""
	public static String readMetaDataIntStr(Context ctx, String key) {
		try {
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.get(key) != null) {
				return String.valueOf(ai.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}

	public static String getVersionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	// 渠道ID
	public static String getChannelID(Context ctx) {
		return readMetaDataIntStr(ctx, "UMENG_CHANNEL");
	}

	public static long loadSharedLong(Context ctx, String category, String key, long defaultValue) {
		return ctx.getSharedPreferences(category, 0).getLong(key, defaultValue);
	}

	public static void saveSharedLong(Context ctx, String category, String key, long value) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(category, 0).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static String getString(String value, String defaultValue) {
		return StringUtil.isEmpty(value) ? defaultValue : value;
	}

	public static int dip2px(Context ctx, float dp) {
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
