package com.NorveZo.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.NorveZo.main.ZhTTSDK;

public class ZhTTSDKPay {
	public interface Paylistener {
		void onCallBack(int message);
	}

	private static final String GOODS_RECORD = "ZhTTSDKPay_goods";
	private static ZhTTSDKPay mInstance = null;
	protected Activity mActivity = null;
	protected String mPaymentType = "";
	private Paylistener mPaylistener = null;

	// 支付渠道, 现在只有移动短信
	public static synchronized ZhTTSDKPay getInstance() {
		if (mInstance == null) {
			mInstance = new CmccMMSmsPay();
		}
		return mInstance;
	}

	public void init() {
		mActivity = ZhTTSDK.getInstance().getActivity();
	}

	public void setListener(Paylistener paylistener) {
		mPaylistener = paylistener;
	}

	// 记下正在购买的商品, 再交给 handler, 渠道的 handleMessage 在 UI 线程里执行
	public void pay(Message msg, Handler handler) {
		Bundle bundle = msg.getData();
		SharedPreferences.Editor editor = mActivity.getSharedPreferences(GOODS_RECORD, 0).edit();
		editor.putString("msg_key_pricing", bundle.getString("msg_key_pricing"));
		editor.putString("msg_key_order_no", bundle.getString("msg_key_order_no"));
		editor.commit();
		handler.sendMessage(msg);
	}

	public void handleMessage(Message msg) {
	}

	protected void delGoodsRecord() {
		mActivity.getSharedPreferences(GOODS_RECORD, 0).edit().clear().commit();
	}

	protected void onCallBack(int code, String msg) {
		if (mPaylistener != null) {
			mPaylistener.onCallBack(code);
		}
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
