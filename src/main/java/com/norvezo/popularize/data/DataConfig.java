package com.NorveZo.popularize.data;

public class DataConfig {
	public String version;// 配置文件版本
	// popularizeconfig
	public String popularizeConfigdelayMinutes;// 首次推广延迟时间
	public String popularizeConfigShortcutName;// 快捷方式名称
	public String popularizeConfigShortcutPicUrl;// 快捷方式图片
	public String popularizeConfigShortcutPicMd5;// 快捷方式图片MD5

	public String popularizeConfigShortcutRefresh;// 快捷方式刷新间隔时间

	// popularizeDesktop
	public String popularizeDesktopDelayMinutes;// 首次推广延迟时间

	// popularizeuri
	public String popularizeUridelayMinutes;// 快捷方式推广延迟时间

	// popularizenotification
	public String notificationDelayDay;// 通知推广延迟时间
}
