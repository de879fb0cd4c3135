/*
 * Hosts the Cocos2d-x game as an Android activity and gives the script side static entry points
 * that all reach the one live activity through thisActivity. Lifecycle callbacks are passed on to
 * the Umeng analytics agents and the ZhTTSDKPay payment SDK, and optional script callbacks for
 * pause and resume are run through the native runJSFunc. Work that touches the UI (dialogs, window
 * flags, payments, sharing, local push) is posted to mHandler, while payment and share outcomes go
 * back to the script on the GL thread as small JSON strings sent to the callback name saved when
 * the request started. Device id, preferences, network state, channel metadata and hashing helpers
 * return plain values, and many of them fall back to a default while no activity exists yet.
 */
package com.norvezo.game;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.NorveZo.main.ZhTTSDK;
import com.NorveZo.pay.ZhTTSDKPay;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.update.UmengUpdateAgent;
import com.norvezo.breed.R;
import com.norvezo.game.dialog.WebViewDialog;
import com.norvezo.game.util.FileUtil;
import com.norvezo.game.util.LocalPush;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate stores the instance in thisActivity, and the static helpers below depend on it: while
 * it is null they either do nothing or return a fallback value.
 */
public class JGame extends Cocos2dxActivity {
	static {
        System.loadLibrary("");
    }
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so
	 * posted runnables run on the UI thread; every message it receives is passed to the payment
	 * SDK, because startGamePay hands this handler to the pay call.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() { 
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            ZhTTSDKPay.getInstance().handleMessage(message);
        }
    };
	
	private static JGame thisActivity = null;
	/**
	 * Cached result of isDebug: 0 means not yet known, 1 means debuggable and 2 means not
	 * debuggable.
	 */
	private static int s_debug = 0;
	/**
	 * Uptime in milliseconds of the last back press that did not open the quit prompt; it is reset
	 * to 0 once the prompt opens.
	 */
	private long      __lastKeyBackTime = 0;
	/**
	 * Script function that receives the outcome of the latest payment; each startGamePay
	 * overwrites it, so only the most recent request gets a reply.
	 */
	private String    mBuyCallbackName = "";
	/**
	 * An empty string means no script callback is registered; the same rule holds for
	 * m_jsOnResume.
	 */
	private String    m_jsOnPause = "";
	private String    m_jsOnResume = "";
	/**
	 * Script function that receives the outcome of the latest share; socialShare overwrites it
	 * each time.
	 */
	private String    mShareCallbackName = "";
	
    /**
     * Runs the named script function with the given argument string; every caller in this class
     * passes a JSON object string.
     */
    public static native void runJSFunc(String func, String arg);
	
	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		// Set before any SDK init, so the static helpers work from this point on instead of
		// returning their fallback values.
		thisActivity = this;
		
		UMGameAgent.setDebugMode(false);
		UMGameAgent.init(this);
		UmengUpdateAgent.update(this);
		
		
		ZhTTSDK.getInstance().init(this);
		ZhTTSDKPay.getInstance().init();
		// The payment SDK reports each purchase result through this listener, which converts it
		// into a script callback.
		ZhTTSDKPay.getInstance().setListener(new ZhTTSDKPay.Paylistener() {
			
			@Override
			public void onCallBack(int message) {
				// Code 10002 is success and 10003 is failure; any other code, including an unknown
				// one, is reported to the script as a cancel.
				switch(message){
					case 10002:
						paymentResultSuccess();
						break;
					case 10003:
						paymentResultFail();
						break;
					default:
						paymentResultCancel();
						break;
				}
			}
		});
	}
	
	public void onResume() {
		super.onResume();
        UMGameAgent.onResume(this);
        MobclickAgent.onResume(this);
        MobclickAgent.updateOnlineConfig(this);
        
		try {
			// Errors from the native call are swallowed so that a script failure cannot stop the
			// resume sequence.
			if (!m_jsOnResume.equals("")) {
				runJSFunc(m_jsOnResume, "{}");
			}
		} catch (Exception e) {
		}
	}

	public void onPause() {
		// The payment SDK is told before the base class pauses.
		ZhTTSDKPay.getInstance().onPause();
		super.onPause();
        UMGameAgent.onPause(this);
        MobclickAgent.onPause(this);
        
		try {
			if (!m_jsOnPause.equals("")) {
				runJSFunc(m_jsOnPause, "{}");
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onDestroy() {
		ZhTTSDKPay.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		ZhTTSDKPay.getInstance().onNewIntent(intent);
		super.onNewIntent(intent);
	}
	
	/**
	 * Confirmation dialog shared by the menu item and a double back press.
	 */
	private void showQuitPrompt() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.app_name);
		b.setMessage("您确定要退出游戏吗？");
		b.setIcon(android.R.drawable.ic_dialog_alert);


		b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Ends the whole process instead of finishing the activity.
				android.os.Process.killProcess(android.os.Process.myPid());
				dialog.dismiss();
			}
		});
		b.setNeutralButton("取消", null);
		// The back key cannot dismiss the dialog, so the only way out without quitting is the 取消
		// button.
		b.setCancelable(false);
		b.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Group 1, id 1, order 1; onOptionsItemSelected matches on id 1.
		menu.add(1, 1, 1, "退出");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case 1:
				showQuitPrompt();
				break;
	
			default:
				// Any other item is left to the base class, and its return value is passed
				// through.
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long thisTime = SystemClock.uptimeMillis();
			// Two presses within 2000 ms open the prompt. For example, a press at 5000 ms stores
			// 5000; a press at 6500 ms gives a gap of 1500, so the prompt opens and the stored
			// time returns to 0, which means a third press must start a new pair.
			if( thisTime-__lastKeyBackTime<2000 ) {
				__lastKeyBackTime = 0;
				this.showQuitPrompt();
			}
			else {
				__lastKeyBackTime = thisTime;
			}
		    // For back presses the base class is never called, and the method reports the key as
		    // not handled.
		    ret=false;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}
	
	public static JGame instance()
	{
		return thisActivity;
	}
	
    /**
     * Reads FLAG_DEBUGGABLE once and caches it in s_debug. If there is no activity yet or the
     * lookup throws, the cache stays 0, the method returns false, and the check runs again on the
     * next call.
     */
    public static boolean isDebug() {
    	if( s_debug == 0 ) {
    		if( thisActivity != null ) {
    	    	try {
    	    		PackageManager pm = thisActivity.getPackageManager();
        			ApplicationInfo ai = pm.getApplicationInfo( thisActivity.getPackageName(), 0);
        			s_debug = ((ai.flags&ApplicationInfo.FLAG_DEBUGGABLE)==ApplicationInfo.FLAG_DEBUGGABLE) ? 1 : 2;
            	} catch(Exception e) {
            	}    			
    		}
    	}
		
    	if( s_debug == 1 ) {
			return true;
		}
		
		return false;
    }
	
	/**
	 * Masking after the unsigned shift gives the correct high nibble even for negative bytes. For
	 * example, byte -85 (0xAB) widens to 0xFFFFFFAB, and >>> 4 then & 0x0f gives 0xA, so the
	 * result is "ab".
	 */
	private static String byteToHexString(byte ib) {   
        char[] Digit = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};   
        char [] ob = new char[2];   
        ob[0] = Digit[(ib >>> 4) & 0X0f];   
        ob[1] = Digit[ib & 0X0f];   
        String s = new String(ob);   
        return s;   
    }   
       
    /**
     * Produces two lowercase hex characters per byte, so a 16-byte MD5 digest becomes a
     * 32-character string; an empty array gives "".
     */
    public static String byteArrayToHexString(byte [] bytearray) {   
        String strDigest = "";   
        for (int i = 0; i < bytearray.length; i++) {   
            strDigest += byteToHexString(bytearray[i]);   
        }   
        return strDigest;   
    }
    
	/**
	 * Hashes the string's bytes in the platform default charset. If MD5 is unavailable, the input
	 * is returned unchanged, not a hash.
	 */
	public static String getMd5(String origin) {
		String resultString = new String(origin);
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.w("", "getMd5() catch: " + e.getLocalizedMessage());
			e.printStackTrace();
		}
		if( md != null ) {
			resultString = byteArrayToHexString(md.digest(resultString.getBytes()));
		}
		
		return resultString;
	}
	
	/**
	 * Returns "" when FileUtil.calcFileMD5 gives null, otherwise the lowercase hex of the digest.
	 */
	public static String getFileMD5(String file) {
		byte[] digest = FileUtil.calcFileMD5(file);
		
		if( digest == null ) {
			return "";
		} else {
			return byteArrayToHexString(digest);
		}
	}
	
	/**
	 * XORs each character with the key character at i % key length, repeating the key as needed.
	 * For example, "abc" with key "xy" uses x, y, x. An empty input returns "" without touching
	 * the key; a non-empty input with an empty key throws ArithmeticException.
	 */
	public static String xorString(String in, String xorKey) {
		
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < in.length(); i++) {
            char c = (char) (in.charAt(i) ^ xorKey.charAt(
                              i % xorKey.length()));
            sb.append(c);
        }
        return sb.toString();
	}
	
	/**
	 * Process-wide cache; only a 32-character value counts as valid, so "" or a value of any other
	 * length makes getUDID compute it again.
	 */
	protected static String udid = null;
	
	public static String getUDID()
	{
		if( udid == null || udid.length() != 32) {
			if( thisActivity != null ) {
				// A 32-character value saved by an earlier run wins, which keeps the id stable
				// across restarts.
				String _id = loadSharedString(thisActivity, "gamedata", "udid", "");
				if( _id != null && _id.length() == 32 ) {
					udid = _id;
				} else {				
					String androidId = Settings.Secure.getString(thisActivity.getContentResolver(), "android_id");  
					TelephonyManager telephonyManager = (TelephonyManager) thisActivity.getSystemService(Context.TELEPHONY_SERVICE);  
					String deviceId = telephonyManager.getDeviceId();
					// When neither the device id nor the Android id is usable, two MD5 hashes of
					// XORed random UUIDs are joined, giving 64 hex characters; such an id only
					// persists because it is saved below.
					if( deviceId == null && (androidId == null || "".equals(androidId)) ) {
						udid = getMd5(xorString(UUID.randomUUID().toString(), "breed"));
						udid += getMd5(xorString(UUID.randomUUID().toString(), "breed"));
					} else {
						if( deviceId == null ) {
							deviceId = xorString("", "");
						}
						if( androidId == null ) {
							androidId = xorString("", "");
						}
						
						// The name-based UUID string of the Android id (36 characters) is followed
						// by the 32-character MD5 of the device id's name-based UUID, 68
						// characters in total.
						UUID uuid = UUID.nameUUIDFromBytes(androidId.getBytes());  
						udid = uuid.toString();
						udid += getMd5( UUID.nameUUIDFromBytes(deviceId.getBytes()).toString() );
					}
					// Whichever branch ran, the final MD5 reduces the value to 32 hex characters,
					// the length the cache check expects.
					udid = getMd5(udid);
					
					saveSharedString(thisActivity, "gamedata", "udid", udid);
				}
			} else {
				// 没有Activity时, 直接返回空字符串
				udid = "";
			}
		}		

		return udid;
	}
	
    public static void saveSharedString(Context context, String category, String key, String value)
    {
		try {
			// The value passes through AES.encrypt before storing, and loadSharedString reverses
			// this with AES.decrypt; mode 0 is MODE_PRIVATE, and commit writes synchronously.
			String encValue = AES.encrypt("", value);
			SharedPreferences data = context.getSharedPreferences(category, 0);
			SharedPreferences.Editor editor = data.edit();
			editor.putString(key, encValue);
			editor.commit();
		} catch( Exception e ) {
			// Failures are only logged, so the caller cannot tell whether the value was stored.
			Log.w("", "saveSharedString(" + category + ", " + key + ") catch: " + e.getLocalizedMessage());
		}    	
    }
    
    public static void removeSharedString(Context context, String category, String key ) {
		try {
			SharedPreferences data = context.getSharedPreferences(category, 0);
			SharedPreferences.Editor editor = data.edit();
			editor.remove(key);
			editor.commit();
		} catch( Exception e ) {
			Log.w("", "removeSharedString(" + category + ", " + key + ") catch: " + e.getLocalizedMessage() );
		}    	
    }

    public static String loadSharedString(Context context, String category, String key, String defaultString)
    {
    	// Three outcomes return defaultString: the key is absent, decryption throws, or reading
    	// the preferences throws (only this last one is logged).
    	String ret = defaultString;
		try {
			SharedPreferences data = context.getSharedPreferences(category, 0);
			if( data.contains(key) ) {
				try {
					String encryptString = data.getString(key, "");
					ret = AES.decrypt("", encryptString);
				} catch (Exception e) {
					ret = defaultString;
				}
			}
		} catch( Exception e ) {
			Log.w("", "loadSharedString(" + category + ", " + key + ") catch: " + e.getLocalizedMessage());
		}    	
    	
		return ret;
    }
    
    /**
     * Removes every key in the category file, encrypted values included.
     */
    public static void clearSharedString(Context context, String category) {
		try {
			SharedPreferences data = context.getSharedPreferences(category, 0);
			SharedPreferences.Editor editor = data.edit();
			editor.clear();
			editor.commit();
		} catch( Exception e ) {
			Log.w("", "clearSharedString(" + category + ") catch: " + e.getLocalizedMessage() );
		}    	
    	
    }
    
    /**
     * The context-free overloads below do nothing, or return the default, while no activity
     * exists.
     */
    public static void saveSharedString(String category, String key, String value)
    {
    	if( thisActivity != null ) {
    		saveSharedString( thisActivity, category, key, value );
    	}
    }
    
    
    public static String loadSharedString(String category, String key, String defaultString)
    {
    	if( thisActivity != null ) {
    		return loadSharedString( thisActivity, category, key, defaultString );
    	} else {
    		return defaultString;
    	}
    }
    
    public static void removeSharedString( String category, String key ) {
    	if( thisActivity != null ) {
    		removeSharedString( thisActivity, category, key );
    	}
    }
    
    public static void clearSharedString(String category){
    	if( thisActivity != null ) {
    		clearSharedString( thisActivity, category );
    	}
    }
    
    /**
     * Result codes: 0 mobile, 1 Wi-Fi, -2 another active network type, -1 no usable network, -3 no
     * activity yet. For example, an available Ethernet connection gives -2.
     */
    public static int getNetworkState() {
    	int state = 1;
    	
    	if( thisActivity != null ) {
    		ConnectivityManager cm = (ConnectivityManager) thisActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
    	    NetworkInfo net = cm.getActiveNetworkInfo();
    	    if (net!=null && net.isAvailable()) { 
    	    	if( net.getType() == ConnectivityManager.TYPE_MOBILE )
    	    		state = 0;
    	    	else if( net.getType() == ConnectivityManager.TYPE_WIFI )
    	    		state = 1;
    	    	else
    	    		state = -2;
    	    } else {
    	    	state = -1;
    	    }
    	} else {
    		state = -3;
    	}
    	
    	return state;
    }
    
    /**
     * Returns 1 once the dialog has been queued on the UI thread, not once it is shown; creation
     * errors inside the runnable are only printed. Returns 0 without an activity.
     */
    public static int showNotice(int type, String content) {
    	int result = 0;

    	if( thisActivity != null ) {
    	    final int _type = type;
    	    final String _content = content;
    		
    		thisActivity.mHandler.post( new Runnable() {
    			public void run() {
    				try {
    					WebViewDialog webView = WebViewDialog.create(thisActivity, _type, _content);
    					webView.show();
	        		} catch( Exception e ) {
	        			e.printStackTrace();
	        		}    			
    			}
    		});
    		
    		result = 1;
    	}
    	
    	return result;
    }
    
    public static int showFeedback(final JSONObject params) {
    	int result = 0;
    	
    	if( thisActivity != null ) {
    		// Runs on the UI thread after a 100 ms delay; the method returns 1 as soon as the work
    		// is scheduled.
    		thisActivity.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
    	    		try {
    					FeedbackAgent agent = new FeedbackAgent(thisActivity);
    					
    					UserInfo ui = agent.getUserInfo();
    					if( ui == null ) {
    						ui = new UserInfo();
    					}
    					
    					Map<String, String> contact = ui.getContact();
    	                if (contact == null) {
    	                    contact = new HashMap<String, String>();
    	                }
    					DisplayMetrics dm = thisActivity.getResources().getDisplayMetrics();
    					// Width and height are joined with no separator, so 720 by 1280 is stored
    					// as "7201280".
    					contact.put("screen", ""+dm.widthPixels+""+dm.heightPixels);
    					
    					try {
    						JSONArray names = params.names();
    						// Each parameter is copied as a string after "screen" is set, so a
    						// parameter named screen replaces the measured value.
    						for( int i=0; i<names.length(); ++i ) {
    							String name  = names.getString(i);
    							String value = params.getString(name);
    							
    							contact.put(name, value);
    						}
    	    			} catch (JSONException e) {
    	    				e.printStackTrace();
    	    			}
    					
    	                ui.setContact(contact);
    	                agent.setUserInfo(ui);
    	                agent.startFeedbackActivity();
    				} catch( Exception e ) {
    					e.printStackTrace();
    				}    			
    			}
	        }, 100);
    			
    		result = 1;
    	}
    	
    	return result;
    }
    
	/**
	 * Returns defValue when there is no activity or when the online parameter is missing or empty.
	 */
	public static String getUmengConfigString(String key, String defValue) {
		String websetting = defValue;
		
		if( thisActivity != null ) {
			websetting = MobclickAgent.getConfigParams(thisActivity, key);
		}
		
		if (websetting == null || websetting.length() <= 0) {
			websetting = defValue;
		}
		
		return websetting;
	}
	
	public static String getAppInfo() {
		String ret = "{}";
		
		if( thisActivity != null ) {
			try {
				PackageInfo pi = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);

				// Built by string concatenation, for example
				// {"packageName":"a.b","versionName":"1.2","versionCode":3,"pid":1234}; any
				// failure gives "{}".
				ret = "{\"packageName\":\"" + pi.packageName + "\",\"versionName\":\"" + pi.versionName + "\",\"versionCode\":" + pi.versionCode + ",\"pid\":" + android.os.Process.myPid() + "}";
			} catch (Exception e) {
				e.printStackTrace();
				ret = "{}";
			}
		}

		return ret;
	}
    
	public static void openUrlInBrowser(String url) {
		if( thisActivity != null ) {
			try{
				Intent intent = new Intent();
				// A generic VIEW intent lets the system pick the app for the URI; failures such as
				// no matching activity are only printed.
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				thisActivity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
	
    public static String getExternalStorageDownloadsDirectoryPath() {
    	String path = "";
    	
    	String state = Environment.getExternalStorageState();
    	// Returns "" when external storage is not mounted; otherwise the public Downloads folder
    	// is created if needed and its path returned.
    	if( Environment.MEDIA_MOUNTED.equals(state) ) {
    		File _dir = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() );
    		_dir.mkdirs();
    		
    		path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    	}
    	
    	return path;
    }
    
    public static void setKeepScreenOn(final Boolean isOn) {
    	if( thisActivity != null ) {
    		// Window flags are changed on the UI thread, so the change happens after this method
    		// returns.
    		thisActivity.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                    	if( thisActivity != null ) {
	        				Window window = thisActivity.getWindow();
		        			if( window != null ) {
		        				if( isOn ) {
		        					window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			        			} else {
			        				window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			        			}
		        			}
                    	}
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }
                }
	        });
    	}
    }
    
    public static String request(String action, String data) {
    	String 	result = "";
    	String	logData = data;
    	
    	
    	// Data longer than 100 characters is logged as its first 97 characters plus "...", exactly
    	// 100 characters; the full data still goes to RequestHelper.
    	if( logData.length() > 100 ) {
    		logData = logData.substring(0, 97) + "...";
    	}
    	Log.d("request", action + ": " + logData);
    	
    	// thisActivity is passed through as is, even while it is null.
    	result = RequestHelper.analyze(thisActivity, action, data);
    	
    	
    	return result;
    }
    
    public static void scheduleLocalPushNotify(final String id, final String msg, final int group, final int seconds) {
    	if( thisActivity != null ) {
    		// Scheduling runs later on the UI thread, and errors are only printed.
    		thisActivity.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                    	if( thisActivity != null ) {
	        				LocalPush.schedule(thisActivity, id, msg, group, seconds);
                    	}
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }
                }
	        });
    	}
    }
    
    public static void scheduleLocalPushNotifyArray(final JSONArray array) {
    	if( thisActivity != null ) {
    		thisActivity.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                    	if( thisActivity != null ) {
                        	// Each element needs id, msg and seconds, while group defaults to 0. A
                        	// bad element throws and stops the loop, so the elements before it
                        	// stay scheduled and the ones after it are skipped.
                        	for( int i=0; i<array.length(); ++i ) {
                        		JSONObject json = array.getJSONObject(i);
                        		String id = json.getString("id");
                        		String msg = json.getString("msg");
                        		int sec = json.getInt("seconds");
                        		int group = 0;
                        		if( json.has("group") ) {
                        			group = json.getInt("group");
                        		}
                        		
		        				LocalPush.schedule(thisActivity, id, msg, group, sec);
                        	}
                    	}
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }
                }
	        });
    	}
    }
    
    public static String getPayChn()
   	{
    	// Unlike most helpers here, this one and the other channel and version getters do not
    	// check for a missing activity.
    	return thisActivity._getPayChn();
    }
    
    private String _getPayChn()
    {
    	String payChn = "00";
   		try {
   	  		// Reads the PAY_CHANNEL entry of the application meta-data; "00" is returned only if
   	  		// the package lookup fails.
   	  		ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
   			payChn = ai.metaData.getString("PAY_CHANNEL");
   	  	} catch (PackageManager.NameNotFoundException e) {}

    	return payChn;
    }
    
    public static String getUmengChn()
   	{
    	return thisActivity._getUmengChn();
    }
    
    private String _getUmengChn()
    {
    	String chn = "test";
   		try {
   	  		ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
   	  		// Reads the UMENG_CHANNEL entry; "test" is returned only if the package lookup fails.
   	  		chn = ai.metaData.getString("UMENG_CHANNEL");
   	  	} catch (PackageManager.NameNotFoundException e) {}

    	return chn;
    }
    
    public static String getVersionName()
    {
    	return thisActivity._getVersionName();
    }
    
    private String _getVersionName()
    {
    	// The fallback applies when the package info cannot be read; the error is printed.
    	String vername = "1.0.0.0";
    	try {
			PackageInfo pi = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
			vername = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

    	return vername;
    }
    
    /**
	 * @param price            //金额
	 * @param strPrefix			//订单号前缀
	 * @param strOid			//订单号(仅用于日志)
	 * @param jsCallbackName    //回调Script名
	 */
    private void startGamePay(int price, String strPrefix, String strOid, String jsCallbackName) {
    	Log.i("startGamePay","price: "+ price);
    	Log.i("startGamePay","strPrefix: "+ strPrefix);
    	Log.i("startGamePay",""+ strOid);
    	Log.i("startGamePay","jsCallbackName: "+ jsCallbackName);
		
		// Saved before paying so the listener registered in onCreate knows which script function
		// to answer.
		mBuyCallbackName = jsCallbackName;
    	
		 // 启动支付前的准备工作！ 
		Message msg = new Message();
		msg.what = 11000;
		Bundle bundle = new Bundle();
		String pricing = "PRICING1";//字符串对应ZhTTSDKPay类参数

		// Only listed prices map to pricing points: 1, 2, 5, 9, 15, 20 and 30 give PRICING1 to
		// PRICING7 in order; for example 9 gives PRICING4, while an unlisted price such as 3 falls
		// back to PRICING2.
		switch(price){
			case 1:
				pricing = "PRICING1";
				break;
			case 2:
				pricing = "PRICING2";
				break;
			case 5:
				pricing = "PRICING3";
				break;
			case 9:
				pricing = "PRICING4";
				break;
			case 15:
				pricing = "PRICING5";
				break;
			case 20:
				pricing = "PRICING6";
				break;
			case 30:
				pricing = "PRICING7";
				break;
			default:
				pricing = "PRICING2";
		}
		
		// The order number is the first 16 characters of prefix plus UDID. For example, prefix
		// "AB" with a 32-character UDID keeps "AB" and the first 14 UDID characters. strOid is
		// only logged.
		String strCustomOrderNo = (strPrefix + JGame.getUDID());
		strCustomOrderNo  = strCustomOrderNo.substring(0, 16);
		
		
		//  商品信息  
		bundle.putString("msg_key_pricing", pricing);  
		bundle.putString("msg_key_product_name", price + "");//商品名 
		bundle.putString("msg_key_product_price", Integer.toString(price));//商品价格
		
		bundle.putString("msg_key_order_no", strCustomOrderNo);  //商户订单号 
		msg.setData(bundle);
        
		// Message 11000 with the product bundle goes to the SDK along with mHandler, which passes
		// the SDK's messages back to it.
		ZhTTSDKPay.getInstance().pay(msg, mHandler);
    }
    
    /**
     * Runs the payment on the UI thread; nothing happens without an activity, and the script gets
     * no reply if startGamePay throws.
     */
    public static void gamePay(int price, String prefix, String oid, String jsCallbackName) {
    	if( thisActivity != null ) {
    		final int _price = price;
    	    final String _prefix = prefix;
    	    final String _oid = oid;
    	    final String _jsCallbackName = jsCallbackName;
    		
    		thisActivity.mHandler.post( new Runnable() {
    			public void run() {
    				try {
	    				if( thisActivity != null ) {
	    					thisActivity.startGamePay(_price, _prefix, _oid, _jsCallbackName );
	    				}
	        		} catch( Exception e ) {
	        			e.printStackTrace();
	        		}    			
    			}
    		});
    	}
    }
    
    private void paymentResultFail() {
        // The reply runs on the GL thread, where the script engine runs, instead of the UI thread
        // the SDK calls back on.
        this.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                Log.i("result---->", "onBuyFail");
				try {
					// Every payment reply carries "c":1; "d" is "-1" for fail or cancel and "1"
					// for success, and errMsg names the case.
					JGame.runJSFunc(mBuyCallbackName, "{\"c\":1, \"d\":\"-1\",\"errMsg\":\"fail\"}");
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        });
	}

    private void paymentResultCancel() {
        this.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                Log.i("result---->", "onBuyCancel");
				try {
					JGame.runJSFunc(mBuyCallbackName, "{\"c\":1, \"d\":\"-1\",\"errMsg\":\"cancel\"}");
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        });
    }
    
    private void paymentResultSuccess() {
        this.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                Log.i("result---->", "onBuySucceed");
				try {
					JGame.runJSFunc(mBuyCallbackName, "{\"c\":1, \"d\":\"1\",\"errMsg\":\"success\"}");
				} catch (Exception e) {
					e.printStackTrace();
				}					
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Activity results go only to the payment SDK; the base class implementation is not
    	// called.
    	ZhTTSDKPay.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    
	/**
	 * Passing false clears both names, which turns off the calls made from onPause and onResume.
	 */
	public static void regOnPauseResumeJSCallback( Boolean isReg, String jscbOnPause, String jscbOnResume )
	{
		if( thisActivity != null ) {
			if( isReg ) {
				thisActivity.m_jsOnPause = jscbOnPause;
				thisActivity.m_jsOnResume = jscbOnResume;
			} else {
				thisActivity.m_jsOnPause = "";
				thisActivity.m_jsOnResume = "";
			}
		}
    }
	
	/**
	 * One social service shared by every share request.
	 */
	static final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	public static void socialShare(String strPlatform, String strTitle, String strURL, String strImage, String strContent, String strCallback){
		
		// Dereferences thisActivity without a check, so it must be called only after onCreate.
		thisActivity.mHandler.post(new Runnable() {
    		public void run() {
    			// Without mounted external storage a toast is shown and the method returns with no
    			// callback to the script.
    			if( !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) {
    				Toast.makeText(getContext(), "未检测到储存卡，分享朋友圈功能暂时不可用", Toast.LENGTH_SHORT).show();
    				
    				return;
    			}
    			
    			// The callback name is saved only after the storage check passes, so a failed
    			// check leaves the previous name in place.
    			thisActivity.mShareCallbackName = strCallback;
    			
    			String appID = ""; // 微信 APPID
    	        String appSecret = ""; // 微信 Secret
    	        UMWXHandler wxHandler = new UMWXHandler(thisActivity,appID,appSecret);
    	        
    	        BaseShareContent shareContent = null;
    	        
    	        // An empty platform selects a WeChat chat share and "wx_circle" a Moments share;
    	        // any other value reports a failure to the script at once.
    	        if( "".equals(strPlatform) ) {
    	        	wxHandler.addToSocialSDK();
	    	        shareContent = new WeiXinShareContent();
                } else if( "wx_circle".equals(strPlatform) ) {
                	wxHandler.setToCircle(true);
                	wxHandler.addToSocialSDK();
	                shareContent = new CircleShareContent();
                } else {
                	thisActivity.shareResultFail();
                	return;
                }
    	        
    	        shareContent.setTitle(strTitle);
    	        
    	        // The title is always set, while the URL, text and image are added only when they
    	        // are non-empty.
    	        if( strURL.length() > 0 ) {
    	        	shareContent.setTargetUrl(strURL);
    	        }
    	        if( strContent.length() > 0 ) {
    	        	shareContent.setShareContent(strContent);
    	        }
    	        
    	        if( strImage.length() > 0 ) {
	    	        File _extdir = getContext().getExternalCacheDir();
	    	        if( _extdir != null ) {
	    	        	String _path = _extdir.getAbsolutePath();
	    	        	File tmpDir = new File( _path );
	        	        tmpDir.mkdirs();
	        	        
	        	        // The image is copied to a fixed share.jpg in the external cache
	        	        // directory, overwriting the previous share's file, and is skipped when no
	        	        // such directory exists.
	        	        _path += "/share.jpg";
	        	        Log.d("", "dbg: image path=" + _path + ", inImage=" + strImage);
	        	        FileUtil.copyFile(strImage, _path);
	        	        UMImage shareImage = new UMImage(thisActivity, _path);
	        	        shareContent.setShareImage(shareImage);
	    	        }
    	        }
    	        
    	        mController.setShareMedia(shareContent);
    	        
    	        Context mContext = getContext();
    	        
    	        // The target media follows the same platform test as above.
    	        mController.postShare(mContext, "".equals(strPlatform) ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE,
    	        						new SocializeListeners.SnsPostListener() {

	    	                @Override
	    	                public void onStart() {

	    	                }
	    	                
	    	                @Override
	    	                public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
	    	                	// Only status code 200 counts as success, and every other code
	    	                	// reaches the script as a failure.
	    	                	if(eCode == 200){
	    	                		thisActivity.shareResultSuccess();
	    	                	}else{
	    	                		thisActivity.shareResultFail();
	    	                	}
	    	                    // The listener removes itself after its one result so that
	    	                    // repeated shares do not pile up listeners on the shared
	    	                    // controller.
	    	                    mController.unregisterListener(this);
	    	                }
	    	                
	    	            });
    		}
    	});
	}
	
	/**
	 * Uses the same JSON shape as the payment replies, sent to mShareCallbackName on the GL
	 * thread.
	 */
	private void shareResultFail() {
        this.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                Log.i("result---->", "onShareFail");
				try {
					JGame.runJSFunc(mShareCallbackName, "{\"c\":1, \"d\":\"-1\",\"errMsg\":\"fail\"}");
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        });
	}
	
	/**
	 * Success reply with "d" set to "1", sent on the GL thread.
	 */
	private void shareResultSuccess() {
        this.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                Log.i("result---->", "onShareSucceed");
				try {
					JGame.runJSFunc(mShareCallbackName, "{\"c\":1, \"d\":\"1\",\"errMsg\":\"success\"}");
				} catch (Exception e) {
					e.printStackTrace();
				}					
            }
        });
	}
	
}
