/*
 * Title and message strings parsed from one msg tag by DataControl.
 */
package com.NorveZo.popularize.data;

public class DataPopularizeNotification {
	public String title;
	public String message;
}
