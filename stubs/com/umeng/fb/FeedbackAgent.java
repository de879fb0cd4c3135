// Stand-in for Umeng's feedback service (not here): keeps the UserInfo it is given,
// and in place of the feedback screen logs its contact map.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
	private static UserInfo sUserInfo = null;

	public FeedbackAgent(Context context) {
	}

	public UserInfo getUserInfo() {
		return sUserInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		sUserInfo = userInfo;
	}

	public void startFeedbackActivity() {
		Log.i("FeedbackAgent", "feedback " + (sUserInfo == null ? null : sUserInfo.getContact()));
	}
}
