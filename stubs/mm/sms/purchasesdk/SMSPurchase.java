// Stand-in for the operator's SMS billing SDK (not here): it sends no SMS and every order
// answers unpaid. Only a test may put a subclass in its place that answers paid.
package mm.sms.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class SMSPurchase {
	public static final int CODE_INIT_OK = 100;
	public static final int CODE_NOT_PAID = 1200;

	private static SMSPurchase sInstance = null;
	protected String mAppId;
	protected String mAppKey;

	protected SMSPurchase() {
	}

	public static synchronized SMSPurchase getInstance() {
		if (sInstance == null) {
			sInstance = new SMSPurchase();
		}
		return sInstance;
	}

	public void setAppInfo(String appId, String appKey, int type) {
		mAppId = appId;
		mAppKey = appKey;
	}

	public void smsInit(Context context, OnSMSPurchaseListener listener) {
		listener.onInitFinish(CODE_INIT_OK);
	}

	public void smsOrder(Context context, String paycode, OnSMSPurchaseListener listener, String orderNo) {
		Log.i("SMSPurchase", "order " + paycode + " " + orderNo + ": not paid");
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", paycode);
		listener.onBillingFinish(CODE_NOT_PAID, result);
	}

	public static String getReason(int code) {
		switch (code) {
		case CODE_INIT_OK:
			return "init ok";
		case CODE_NOT_PAID:
			return "not paid (no billing here)";
		default:
			return "unknown code " + code;
		}
	}
}
