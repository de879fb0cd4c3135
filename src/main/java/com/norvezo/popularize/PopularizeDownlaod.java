package com.NorveZo.popularize;

import android.content.Context;

import com.NorveZo.popularize.Download.DownloadListener;
import com.NorveZo.popularize.data.DataPopularizeApk;

import java.util.List;

public class PopularizeDownlaod {
	public static Thread downloadPackag(Context ctx, DataPopularizeApk apk, DownloadListener listener) {
		String localFile = PopularizeUtil.getExternalStorageDownloadsDirectoryPath() + "/" + apk.apkLocal;
		return Download.downloadPackage(ctx, apk.apkUrl, localFile, apk.apkMd5, listener);
	}

	public static void downloadPictures(Context ctx, List<DataPopularizeApk> apks, DownloadListener listener) {
		for (DataPopularizeApk apk : apks) {
			String localFile = PopularizeUtil.getExternalStorageDownloadsDirectoryPath() + "/" + apk.picLocal;
			Download.downloadPicture(ctx, apk.picUrl, localFile, apk.picMd5, listener);
		}
	}
}
