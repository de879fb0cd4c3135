// Stand-in for Umeng's share service (not here): a share succeeds (code 200) when a handler
// for its platform was added and a share content was set; nothing leaves the device.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
	public static final int CODE_OK = 200;
	public static final int CODE_NOT_SHARED = 40000;

	private BaseShareContent mShareContent = null;
	private final List<SnsPostListener> mListeners = new ArrayList<SnsPostListener>();

	public void setShareMedia(BaseShareContent shareContent) {
		mShareContent = shareContent;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		mListeners.add(listener);
		listener.onStart();
		boolean shared = UMWXHandler.isAdded(platform) && mShareContent != null;
		listener.onComplete(platform, shared ? CODE_OK : CODE_NOT_SHARED, new SocializeEntity());
	}

	public void unregisterListener(SnsPostListener listener) {
		mListeners.remove(listener);
	}
}
