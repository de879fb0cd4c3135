package com.NorveZo.popularize;

import android.content.Context;
import android.content.Intent;

import com.NorveZo.Util.Util;
import com.NorveZo.popularize.Download.DownloadListener;
import com.NorveZo.popularize.data.DataConfig;
import com.NorveZo.popularize.data.DataControl;
import com.NorveZo.popularize.data.DataPopularizeApk;
import com.NorveZo.popularize.ui.FolderActivity;
import com.norvezo.game.util.FileUtil;

import java.io.File;

public class PopularizeDesktop {
	public static final String ACTION = "act.desktoppopularize";
	private static final String CATEGORY = "PopularizeDesktop";
	private static final String FOLDER_PICTURE = "zhttsdk_folder.png";

	private static volatile boolean mStopped = false;
	private static Thread mPackageThread = null;
	private static Thread mPictureThread = null;
	private static Thread mFolderThread = null;

	// 下载的结果在 onFinsh 里处理, stop() 之后下载中止
	private static abstract class Finish implements DownloadListener {
		public void onStart() {
		}

		public void onProgress(int progress) {
		}

		public boolean onCancel() {
			return mStopped;
		}
	}

	public static boolean isPresentPackageInstalled(Context ctx) {
		return PopularizeUtil.isPackageInstalled(ctx, DataControl.getDataPopularizeDesktop().apkPkg);
	}

	public static void LaunchIntentForPackage(Context ctx) {
		ctx.startActivity(ctx.getPackageManager().getLaunchIntentForPackage(DataControl.getDataPopularizeDesktop().apkPkg));
	}

	public static boolean canInstallPackage(Context ctx, String apkPath, String pkg, String md5) {
		return new File(apkPath).exists() && PopularizeUtil.calcFileMD5(apkPath).equalsIgnoreCase(md5);
	}

	public static boolean canInstallPresentPackage(Context ctx) {
		DataPopularizeApk apk = DataControl.getDataPopularizeDesktop();
		return canInstallPackage(ctx, PopularizeUtil.downloadPath(apk.apkLocal), apk.apkPkg, apk.apkMd5);
	}

	public static void installPresentPackage(Context ctx) {
		installPackage(ctx, PopularizeUtil.downloadPath(DataControl.getDataPopularizeDesktop().apkLocal));
	}

	public static void installPackage(Context ctx, String apkPath) {
		FileUtil.installPackage(ctx, apkPath);
	}

	// 延迟过后: 下载推广包和它的图片, 放桌面快捷方式; 放文件夹快捷方式. 延迟未到时定时再来
	public static void start(Context ctx) {
		mStopped = false;
		DataConfig config = DataControl.getDataConfig();
		long firstTs = PopularizeUtil.firstStartTime(ctx);
		long desktopTs = firstTs + PopularizeUtil.delayMillis(config.popularizeDesktopDelayMinutes, 60000L);
		long folderTs = firstTs + PopularizeUtil.delayMillis(config.popularizeConfigdelayMinutes, 60000L);
		long curTs = System.currentTimeMillis();
		long wakeupTs = Long.MAX_VALUE;
		if (curTs < desktopTs) {
			wakeupTs = desktopTs;
		} else {
			startDesktop(ctx.getApplicationContext());
		}
		if (curTs < folderTs) {
			wakeupTs = Math.min(wakeupTs, folderTs);
		} else {
			startFolder(ctx.getApplicationContext(), config);
		}
		if (wakeupTs != Long.MAX_VALUE) {
			WakeupManager.wakeupAt(ctx, ACTION, wakeupTs);
		}
	}

	public static void stop(Context ctx) {
		mStopped = true;
	}

	private static void startDesktop(final Context ctx) {
		final DataPopularizeApk apk = DataControl.getDataPopularizeDesktop();
		if (apk.apkPkg == null || isPresentPackageInstalled(ctx) || Download.isDownloadingPackage(mPackageThread)) {
			return;
		}
		mPackageThread = PopularizeDownlaod.downloadPackag(ctx, apk, new Finish() {
			public void onFinsh(int iResult, String errmsg) {
				if (iResult != Download.DOWNLOADRESULT_SUCCESS || Download.isDownloadingPicture(mPictureThread)) {
					return;
				}
				final String picture = PopularizeUtil.downloadPath(apk.picLocal);
				mPictureThread = Download.downloadPicture(ctx, apk.picUrl, picture, apk.picMd5, new Finish() {
					public void onFinsh(int iResult, String errmsg) {
						if (iResult == Download.DOWNLOADRESULT_SUCCESS) {
							Intent intent = new Intent(ctx, AppStart.class);
							intent.putExtra("action", "install");
							intent.putExtra("pkg", apk.apkPkg);
							intent.putExtra("apk", PopularizeUtil.downloadPath(apk.apkLocal));
							intent.putExtra("md5", apk.apkMd5);
							putShortcut(ctx, "shortcut." + apk.apkPkg, apk.apkName, picture, intent);
						}
					}
				});
			}
		});
	}

	private static void startFolder(final Context ctx, final DataConfig config) {
		if (Util.loadSharedLong(ctx, CATEGORY, "shortcut.folder", 0L) != 0L || Download.isDownloadingPicture(mFolderThread)) {
			return;
		}
		final String picture = PopularizeUtil.downloadPath(FOLDER_PICTURE);
		mFolderThread = Download.downloadPicture(ctx, config.popularizeConfigShortcutPicUrl, picture, config.popularizeConfigShortcutPicMd5, new Finish() {
			public void onFinsh(int iResult, String errmsg) {
				if (iResult == Download.DOWNLOADRESULT_SUCCESS) {
					putShortcut(ctx, "shortcut.folder", config.popularizeConfigShortcutName, picture, new Intent(ctx, FolderActivity.class));
				}
			}
		});
	}

	// 每个快捷方式只放一次
	private static synchronized void putShortcut(Context ctx, String key, String name, String picture, Intent intent) {
		if (Util.loadSharedLong(ctx, CATEGORY, key, 0L) != 0L) {
			return;
		}
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, Util.getLoacalBitmap(picture));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		ctx.sendBroadcast(shortcut);
		Util.saveSharedLong(ctx, CATEGORY, key, System.currentTimeMillis());
	}
}
