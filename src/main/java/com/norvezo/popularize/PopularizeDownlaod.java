package com.NorveZo.popularize;

import android.content.Context;

import com.NorveZo.popularize.Download.DownloadListener;
import com.NorveZo.popularize.data.DataPopularizeApk;

import java.util.List;

public class PopularizeDownlaod {
	public static Thread downloadPackag(Context ctx, DataPopularizeApk apk, DownloadListener listener) {
		return Download.downloadPackage(ctx, apk.apkUrl, PopularizeUtil.downloadPath(apk.apkLocal), apk.apkMd5, listener);
	}

	public static void downloadPictures(Context ctx, List<DataPopularizeApk> apks, DownloadListener listener) {
		for (DataPopularizeApk apk : apks) {
			Download.downloadPicture(ctx, apk.picUrl, PopularizeUtil.downloadPath(apk.picLocal), apk.picMd5, listener);
		}
	}
}
