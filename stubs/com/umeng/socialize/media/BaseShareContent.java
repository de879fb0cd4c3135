// Stand-in for Umeng's share service (not here): what a share carries.
package com.umeng.socialize.media;

public abstract class BaseShareContent {
	protected String mTitle;
	protected String mTargetUrl;
	protected String mShareContent;
	protected UMImage mShareImage;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTargetUrl(String targetUrl) {
		mTargetUrl = targetUrl;
	}

	public void setShareContent(String shareContent) {
		mShareContent = shareContent;
	}

	public void setShareImage(UMImage shareImage) {
		mShareImage = shareImage;
	}
}
