/*
 * Holds one promoted APK's attributes, as strings parsed from an apk tag by DataControl.
 */
package com.NorveZo.popularize.data;

public class DataPopularizeApk {
	public String apkUrl;
	public String apkMd5;
	public String apkLocal;
	public String apkPkg;
	public String apkName;
	
	public String picUrl;
	public String picMd5;
	public String picLocal;
	
	public String defaultDownload;
}
