// Stand-in for Umeng's share service (not here): adds the WeChat platform, friends
// or circle, that shares may then go to.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.Set;

public class UMWXHandler {
	private static final Set<SHARE_MEDIA> sAdded = EnumSet.noneOf(SHARE_MEDIA.class);
	private boolean mToCircle = false;

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
		mToCircle = toCircle;
	}

	public void addToSocialSDK() {
		synchronized (sAdded) {
			sAdded.add(mToCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN);
		}
	}

	public static boolean isAdded(SHARE_MEDIA platform) {
		synchronized (sAdded) {
			return sAdded.contains(platform);
		}
	}
}
