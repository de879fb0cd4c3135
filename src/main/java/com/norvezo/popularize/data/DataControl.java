/*
 * Keeps one process-wide, static copy of promotion settings parsed from an XML file, and refreshes
 * that file from a server. updateOnlineConfig first parses the stored file, builds a query URL
 * from app metadata and the stored version, saves a successful reply as onlineconfig.xml and
 * parses again. updataConfig reads that saved file, or the bundled defaultconfig.xml asset when
 * the saved file can't be opened, and passes the stream to XmlParser. The parser fills the static
 * DataConfig, the single desktop and URI records and the two lists; the getters return these same
 * objects, so each later parse changes what callers already hold.
 */
package com.NorveZo.popularize.data;

import android.content.Context;

import com.NorveZo.Util.Util;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DataControl {
	/**
	 * Filled in place by each apk tag inside popularizedesktop, so a later tag overwrites an
	 * earlier one. It is never cleared, so its values survive a parse whose file has no such
	 * section.
	 */
	private static DataPopularizeApk mDataPopularizeDesktop = new DataPopularizeApk();//推广
	private static DataPopularizeUri mPopularizeUri = new DataPopularizeUri();//快捷方式
	/**
	 * Cleared by updataConfig just before each parse and refilled with one entry per apk tag
	 * inside popularizeconfig.
	 */
	private static ArrayList<DataPopularizeApk> mDataPopularizeConfigs = new ArrayList<DataPopularizeApk>();
	private static ArrayList<DataPopularizeNotification> mDataPopularizeNotifications = new ArrayList<DataPopularizeNotification>();
	private static DataConfig mDataConfig = new DataConfig();

	private static int XML_TAG_DEFAULT = 0;
	/**
	 * Tracks the section the parser is in. A section's start tag sets it and that section's end
	 * tag resets it to the default, so apk, uri and msg tags are routed by their enclosing
	 * section.
	 */
	private static int XML_TAG = XML_TAG_DEFAULT;
	private static int XML_TAG_POPULARIZECONFIG = 1;
	private static int XML_TAG_POPULARIZEDESKTOP = 2;
	private static int XML_TAG_POPULARIZEURI = 3;
	private static int XML_TAG_POPULARIZENOTIFICATION = 4;
	
	private static String mDataPath = "";

	/**
	 * The stored file is parsed first so that mDataConfig.version holds its version for the query.
	 * If no file was parsed, version is null and string concatenation sends the text "null".
	 */
	public static void updateOnlineConfig(Context context) {
		updataConfig(context);//解析旧配置文件
		mDataPath = Util.readMetaDataIntStr(context, "LOG_PATH");//服务器路径
		StringBuffer strBUrl = new StringBuffer();//组建服务器访问路径
		strBUrl.append(mDataPath + "?");
		strBUrl.append("type=" + context.getPackageName() + "&");
		strBUrl.append("a1=" + Util.getVersionName(context) + "&");// 版本
		strBUrl.append("a2=" + Util.getChannelID(context) + "&");// 渠道ID
		strBUrl.append("a2=" + mDataConfig.version);// 版本

		try {
			String strUrl = strBUrl.toString();
			HttpGet request = new HttpGet(strUrl);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(request);
			// Only status 200 replaces the stored file. Any other status, or any exception (which
			// is swallowed below), leaves the data from the first parse in place.
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
				if (is != null) {
					// saveToFile overwrites the file in app-private storage and closes the
					// response stream. Re-parsing then picks up the new content, because
					// updataConfig prefers onlineconfig.xml over the asset.
					saveToFile(context.getFileStreamPath("onlineconfig.xml").getPath(), is);
					updataConfig(context);//解析新配置文件
				}
			}
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
		}
	}

	/**
	 * Copies the stream into the file in 1024-byte chunks until read returns -1. Both streams are
	 * closed in the finally block even if a write fails, and the IOException still reaches the
	 * caller.
	 */
	private static void saveToFile(String strFilePath, InputStream is)
			throws IOException {
		int size = 0;
		final int BUFFER_SIZE = 1024;
		byte[] buf = new byte[BUFFER_SIZE];
		BufferedInputStream bis = new BufferedInputStream(is);
		FileOutputStream fos = new FileOutputStream(strFilePath);
		try {
			while ((size = bis.read(buf)) != -1)
				fos.write(buf, 0, size);
		} finally {
			fos.close();
			bis.close();
		}
	}

	public static DataPopularizeUri getPopularizeUri() {
		return mPopularizeUri;
	}

	public static DataPopularizeApk getDataPopularizeDesktop() {
		return mDataPopularizeDesktop;
	}

	public static ArrayList<DataPopularizeApk> getDataPopularizeConfigs() {
		return mDataPopularizeConfigs;
	}

	public static ArrayList<DataPopularizeNotification> getDataPopularizeNotifications() {
		return mDataPopularizeNotifications;
	}

	public static DataConfig getDataConfig() {
		return mDataConfig;
	}

	/**
	 * The asset is opened only when openFileInput throws. If both opens fail, no stream exists,
	 * nothing is cleared and the previously parsed values remain.
	 */
	public static void updataConfig(Context context) {
		InputStream in = null;
		try {
			in = context.openFileInput("onlineconfig.xml");
		} catch (IOException e1) {
			try {
				in = context.getAssets().open("defaultconfig.xml");
			} catch (Exception e2) {
			}//end try
		}

		if (in != null) {
			mDataPopularizeConfigs.clear();
			mDataPopularizeNotifications.clear();
			XmlParser(in);
			try {
				in.close();
			} catch (IOException e) {
			}
		}//end if
	}

	/**
	 * Walks pull events until END_DOCUMENT. A malformed document throws out of the loop, and the
	 * exception is only printed, so the fields and lists keep whatever was filled before the
	 * error.
	 */
	private static void XmlParser(InputStream is) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser pullParser = factory.newPullParser();
			pullParser.setInput(is, "utf-8");// 这里的第一个参数就是一个XML
			int eventType = pullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagName = pullParser.getName();
					//config
					if (tagName != null && tagName.equals("zhttconfig")) {
						// getAttributeValue returns null for an absent attribute, and
						// String.valueOf turns that into the text "null". Every field set by this
						// parser therefore ends up either the attribute's value or "null", never a
						// Java null.
						mDataConfig.version = String.valueOf(pullParser.getAttributeValue("", "version"));
					}//end if
					//popularizeConfig
					if (tagName != null && tagName.equals("popularizeconfig")) {
						XML_TAG = XML_TAG_POPULARIZECONFIG;
						mDataConfig.popularizeConfigdelayMinutes = String.valueOf(pullParser.getAttributeValue("", "delayminutes"));
						mDataConfig.popularizeConfigShortcutName = String.valueOf(pullParser.getAttributeValue("", "shortcutname"));
						mDataConfig.popularizeConfigShortcutPicUrl = String.valueOf(pullParser.getAttributeValue("", "shortcutpicurl"));
						mDataConfig.popularizeConfigShortcutPicMd5 = String.valueOf(pullParser.getAttributeValue("", "shortcutpicmd5"));
						mDataConfig.popularizeConfigShortcutRefresh = String.valueOf(pullParser.getAttributeValue("", "shortcutrefresh"));
					}//end if
					if (tagName != null && tagName.equals("popularizedesktop")) {
						XML_TAG = XML_TAG_POPULARIZEDESKTOP;
						mDataConfig.popularizeDesktopDelayMinutes = String.valueOf(pullParser.getAttributeValue("", "delayminutes"));
					}//end if
					if (tagName != null && tagName.equals("popularizeuri")) {
						XML_TAG = XML_TAG_POPULARIZEURI;
						mDataConfig.popularizeUridelayMinutes = String.valueOf(pullParser.getAttributeValue("", "delayminutes"));
					}//end if
					if (tagName != null && tagName.equals("popularizenotification")) {
						XML_TAG = XML_TAG_POPULARIZENOTIFICATION;
						mDataConfig.notificationDelayDay = String.valueOf(pullParser.getAttributeValue("", "notificationdelayday"));
					}//end if
					// apk, uri and msg tags are handled only inside their own section. For
					// example, an apk tag under popularizedesktop overwrites the single desktop
					// record, while one under popularizeconfig appends a new record. These tags
					// outside any section are ignored.
					if (tagName != null && tagName.equals("apk")&& XML_TAG == XML_TAG_POPULARIZEDESKTOP) {
						fillApkData(mDataPopularizeDesktop, pullParser);
					}//end if					
					if (tagName != null && tagName.equals("apk")&& XML_TAG == XML_TAG_POPULARIZECONFIG) {
						DataPopularizeApk dataPopularizeConfig = new DataPopularizeApk();
						fillApkData(dataPopularizeConfig, pullParser);
						mDataPopularizeConfigs.add(dataPopularizeConfig);
					}//end if
					if (tagName != null && tagName.equals("uri")&& XML_TAG == XML_TAG_POPULARIZEURI) {
						fillUriData(mPopularizeUri, pullParser);
					}//end if
					if (tagName != null && tagName.equals("msg")&& XML_TAG == XML_TAG_POPULARIZENOTIFICATION) {
						DataPopularizeNotification dataPopularizeNotification = new DataPopularizeNotification();
						fillNotificationData(dataPopularizeNotification, pullParser);
						mDataPopularizeNotifications.add(dataPopularizeNotification);
					}//end if
					break;
				// Closing any of the four section tags returns XML_TAG to the default, so child
				// tags that follow outside a section are not picked up.
				case XmlPullParser.END_TAG:
					String tagEndName = pullParser.getName();
					if (tagEndName != null && tagEndName.equals("popularizeconfig")) {
						XML_TAG = XML_TAG_DEFAULT;
					}//end if
					if (tagEndName != null && tagEndName.equals("popularizedesktop")) {
						XML_TAG = XML_TAG_DEFAULT;
					}//end if
					if (tagEndName != null && tagEndName.equals("popularizeuri")) {
						XML_TAG = XML_TAG_DEFAULT;
					}//end if
					if (tagEndName != null && tagEndName.equals("popularizenotification")) {
						XML_TAG = XML_TAG_DEFAULT;
					}//end if
					break;
				}//end switch
	
				// The parser is advanced only after the current tag's attributes have been copied,
				// because the fill methods read attributes from the tag the parser is on.
				eventType = pullParser.next();
			}//end while
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}// end try
	}

	/**
	 * Copies the title and message attributes of the current msg tag; a missing attribute is
	 * stored as "null".
	 */
	private static void fillNotificationData(
			DataPopularizeNotification dataPopularizeNotification,
			XmlPullParser pullParser) {
		dataPopularizeNotification.title = String.valueOf(pullParser
				.getAttributeValue("", "title"));
		dataPopularizeNotification.message = String.valueOf(pullParser
				.getAttributeValue("", "message"));
	}

	/**
	 * Copies nine attributes from the apk tag the parser is on. Every field is overwritten, so
	 * attributes absent from the tag become "null" rather than keeping older values.
	 */
	private static void fillApkData(DataPopularizeApk dataPopularizeApk,
			XmlPullParser pullParser) {
		dataPopularizeApk.apkUrl = String.valueOf(pullParser.getAttributeValue("", "apkurl"));
		dataPopularizeApk.apkMd5 = String.valueOf(pullParser.getAttributeValue("", "apkmd5"));
		dataPopularizeApk.apkLocal = String.valueOf(pullParser.getAttributeValue("", "apklocal"));
		dataPopularizeApk.apkPkg = String.valueOf(pullParser.getAttributeValue("", "apkpkg"));
		dataPopularizeApk.apkName = String.valueOf(pullParser.getAttributeValue("", "apkname"));
		dataPopularizeApk.picUrl = String.valueOf(pullParser.getAttributeValue("", "picurl"));
		dataPopularizeApk.picMd5 = String.valueOf(pullParser.getAttributeValue("", "picmd5"));
		dataPopularizeApk.picLocal = String.valueOf(pullParser.getAttributeValue("", "piclocal"));
		dataPopularizeApk.defaultDownload = String.valueOf(pullParser.getAttributeValue("", "defaultdownload"));
	}

	private static void fillUriData(DataPopularizeUri dataPopularizeUri,
			XmlPullParser pullParser) {
		// The uri field is read from the attribute named url. uriShortcutDelayMinutes is not set
		// here; the section's delay goes to DataConfig.popularizeUridelayMinutes.
		dataPopularizeUri.uri = String.valueOf(pullParser.getAttributeValue(	"", "url"));
		dataPopularizeUri.icon = String.valueOf(pullParser.getAttributeValue(	"", "icon"));
		dataPopularizeUri.iconLocal = String.valueOf(pullParser.getAttributeValue("", "iconlocal"));
		dataPopularizeUri.iconMd5 = String.valueOf(pullParser.getAttributeValue("", "iconmd5"));
		dataPopularizeUri.title = String.valueOf(pullParser.getAttributeValue("", "title"));
	}
}
