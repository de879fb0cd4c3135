// Stand-in for Umeng's share service (not here): an image file to share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	protected final String mPath;

	public UMImage(Context context, String path) {
		mPath = path;
	}
}
