/*
 * Strings for a promoted URI, mostly filled from a uri tag by DataControl.
 */
package com.NorveZo.popularize.data;

public class DataPopularizeUri {
	public String uri;
	public String icon;
	public String iconLocal;
	public String iconMd5;
	public String title;
	
	public String uriShortcutDelayMinutes;
}
