package com.NorveZo.main;

import android.app.Activity;

import com.NorveZo.popularize.GameService;

public class ZhTTSDK {
	private static ZhTTSDK mInstance = null;
	private Activity mActivity = null;

	public static synchronized ZhTTSDK getInstance() {
		if (mInstance == null) {
			mInstance = new ZhTTSDK();
		}
		return mInstance;
	}

	public void init(Activity activity) {
		mActivity = activity;
		GameService.startPopularize(activity, null);
	}

	public Activity getActivity() {
		return mActivity;
	}
}
