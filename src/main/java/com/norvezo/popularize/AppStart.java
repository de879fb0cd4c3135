package com.NorveZo.popularize;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.NorveZo.log.ZhTTSDKLog;

public class AppStart extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = this.getIntent();
		if(null != it){
			String strAction = it.getStringExtra("action");
			if("install".equalsIgnoreCase(strAction)){
				String strPkg = it.getStringExtra("pkg");
				if(null != strPkg && PopularizeUtil.isPackageInstalled(this, strPkg)){
					Intent launchIntent =  this.getPackageManager().getLaunchIntentForPackage(strPkg);
					startActivity(launchIntent);
				}else if(null == strPkg && PopularizeDesktop.isPresentPackageInstalled(this)){
					PopularizeDesktop.LaunchIntentForPackage(this);
				}else{
					String strAPK = it.getStringExtra("apk");
					String strMd5 = it.getStringExtra("md5");
					if(null == strPkg || null == strAPK || !PopularizeDesktop.canInstallPackage(this,strAPK,strPkg,strMd5)){
						if(PopularizeDesktop.canInstallPresentPackage(this)){
							PopularizeDesktop.installPresentPackage(this);
							ZhTTSDKLog sdk = ZhTTSDKLog.getInstance(this.getApplicationContext());
							sdk.log2("Install", this.getPackageName(), "快捷方式", "", "");
						}else{
							GameService.startPopularize(this, PopularizeDesktop.ACTION);
						}
					}else{
						PopularizeDesktop.installPackage(this,strAPK);
					}
				}
			}else if("install_auto".equalsIgnoreCase(strAction)){
				if(PopularizeDesktop.isPresentPackageInstalled(this)){
					PopularizeDesktop.LaunchIntentForPackage(this);
				}else{
					if(PopularizeDesktop.canInstallPresentPackage(this)){
						PopularizeDesktop.installPresentPackage(this);
					}else{
						GameService.startPopularize(this, PopularizeDesktop.ACTION);
					}
				}
			}
		}
		finish();
	}
}
