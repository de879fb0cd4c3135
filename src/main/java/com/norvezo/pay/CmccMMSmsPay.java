package com.NorveZo.pay;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.NorveZo.Util.Util;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class CmccMMSmsPay extends ZhTTSDKPay implements OnSMSPurchaseListener{
	private final String TAG = "CmccMMSmsPay";
	public static SMSPurchase purchase;
	@Override
	public void init() {
		super.init();
		mPaymentType = "移动mmsms";
		purchase = SMSPurchase.getInstance();
		try {
			String APPID = Util.readMetaDataIntStr(mActivity, "MM_INFO_APPID");
			String APPKEY = Util.readMetaDataIntStr(mActivity, "MM_INFO_APPKEY");
			purchase.setAppInfo(APPID, APPKEY, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			purchase.smsInit(mActivity, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 11000:{
			try {
			Bundle bundle = msg.getData();
			String paycode = Util.readMetaDataIntStr(mActivity, "MM_"+bundle.getString("msg_key_pricing"));
			String orderno = bundle.getString("msg_key_order_no");
			purchase.smsOrder(mActivity,paycode,this,orderno);
			} catch (Exception e) {
			e.printStackTrace();
			}
		}break;
		}
	}
	@Override
	public void onBillingFinish(int resultCode, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + resultCode);
		
		String result = "订购结果："+"订购成功";
		// only 1001 and 1214 count as a successful order
		switch(resultCode)
		{
		//OK
		case 1001:
		case 1214:
		{
			if(arg1 != null)
			{
				String paycode = "";
				Object objPaycode = arg1.get("Paycode");
				if(null != objPaycode)
					paycode = (String)objPaycode;
				if(null != paycode && paycode.trim().length()!=0)
					result += ",Paycode:" + paycode;
				
				String tradeID = "";
				Object objTradeID = arg1.get("TradeID");
				if(null != objTradeID)
					tradeID = (String)objTradeID;
				if(null != tradeID && tradeID.trim().length()!=0)
					result += ",tradeid:" + tradeID;
					
			}
			delGoodsRecord();
            onCallBack(10002,"");
		}break;
		
		default:
		{
			result = "订购结果：" + SMSPurchase.getReason(resultCode);
			delGoodsRecord();
			onCallBack(10003,"");
		}break;
		}
		
		System.out.println(result);
	}

	@Override
	public void onInitFinish(int resultCode) {
		Log.d(TAG, "Init finish, status code = " + resultCode);
	}
	
}
