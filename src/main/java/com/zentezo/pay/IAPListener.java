/*
 * Receives purchase SDK callbacks and passes their outcomes on. Billing results become plain codes
 * for a ZhTTSDKPay.Paylistener, and the init result becomes a message to an Android Handler.
 * setPaylistener must be called before any billing result arrives, because onBillingFinish calls
 * the listener without a null check. The detailed result texts are only printed to standard
 * output.
 */
package com.zentezo.pay;

import android.os.Message;
import android.util.Log;

import com.NorveZo.pay.ZhTTSDKPay;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
	private final String TAG = "IAPListener";
	/**
	 * Receives the init result as message 10000, carrying the reason text in obj.
	 */
	private IAPHandler iapHandler;
	
	/**
	 * This must be set before onBillingFinish fires, since that method calls the listener
	 * unconditionally.
	 */
	public void setPaylistener(ZhTTSDKPay.Paylistener paylistener) {
		mPaylistener = paylistener;
	}
	private ZhTTSDKPay.Paylistener mPaylistener;

	
	public IAPListener(IAPHandler iapHandler) {
		this.iapHandler = iapHandler;
		
	}
	

	@Override
	public void onAfterApply() {

	}

	@Override
	public void onAfterDownload() {

	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	@Override
	public void onBillingFinish(int statusCode, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + statusCode);
		String result = "订购结果：订购成功";
		iapHandler.obtainMessage(10001);
		// Codes 102 (order succeeded) and 104 (already ordered) are both reported as 10002. Any
		// other code is reported as 10003.
		if (statusCode == 102 	//订购成功
				|| statusCode == 104) { //已经订购

			// The order details only enrich the printed text; the listener receives the code
			// alone.
			if (arg1 != null) {
				String leftday = (String) arg1.get("LeftDay");
				if (leftday != null && leftday.trim().length() != 0) {
					result += (",剩余时间 ： " + leftday);
				}
				String orderID = (String) arg1.get("OrderId");
				if (orderID != null && orderID.trim().length() != 0) {
					result += (",OrderID ： " + orderID);
				}
				String paycode = (String) arg1.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0) {
					result += (",Paycode:" + paycode);
				}
				String tradeID = (String) arg1.get("TradeID");
				if (tradeID != null && tradeID.trim().length() != 0) {
					result += (",tradeID:" + tradeID);
				}
				String ordertype = (String) arg1.get("OrderType");
				if (ordertype != null && ordertype.trim().length() != 0) {
					result += (",ORDERTYPE:" + ordertype);
				}
			}
			mPaylistener.onCallBack(10002);
		}else {
			result = "订购结果：" + Purchase.getReason(statusCode);
			mPaylistener.onCallBack(10003);
		}

		System.out.println(result);
	}

	@Override
	public void onInitFinish(int statusCode) {
		Log.d(TAG, "Init finish, status code = " + statusCode);
		// sendToTarget delivers the reason text to the handler's own thread.
		Message message = iapHandler.obtainMessage(10000);
		String result = "初始化结果："
				+ Purchase.getReason(statusCode);
		message.obj = result;
		message.sendToTarget();

	}

	@Override
	public void onQueryFinish(int statusCode, HashMap arg1) {
		Log.d(TAG, "license finish, status code = " + statusCode);
		iapHandler.obtainMessage(10002);
		String result = "查询成功,该商品已购买";
		// Only code 101 counts as "already purchased". Any other code prints the SDK's reason
		// text.
		if (statusCode != 101) {
			result = "查询结果：" + Purchase.getReason(statusCode);
		} else {
			if (arg1 != null) {
				String leftday = (String) arg1.get("LeftDay");
				if (leftday != null && leftday.trim().length() != 0) {
					result += (",剩余时间 ： " + leftday);
				}
				String orderID = (String) arg1.get("OrderId");
				if (orderID != null && orderID.trim().length() != 0) {
					result += (",OrderID ： " + orderID);
				}
				String paycode = (String) arg1.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0) {
					result += (",Paycode:" + paycode);
				}
			}
		}
		System.out.println(result);

	}

	@Override
	public void onUnsubscribeFinish(int statusCode) {
		// Unsubscribe results are printed and nothing else; no listener or handler is told.
		String result = "退订结果：" + Purchase.getReason(statusCode);
		System.out.println(result);

	}

}
