// Stand-in for the operator's SMS billing SDK (not here): what billing reports to.
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {
	void onBillingFinish(int resultCode, HashMap arg1);

	void onInitFinish(int resultCode);
}
