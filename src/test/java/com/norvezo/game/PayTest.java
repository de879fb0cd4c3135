/*
 * Drives the game_pay request end to end and checks what reaches the script callback. Each test
 * launches JGame, sends game_pay with a price, prefix, order id and callback name, then idles the
 * main looper so the posted billing result is delivered. ShadowJGame.calls records each script
 * call. The shared preferences read by goodsRecord show whether a pricing record is kept. Tests
 * that want a paid outcome first put a PaidPurchase into the SMS pay class's static purchase
 * field, and it records the paycode, order number and pricing record it was handed.
 */
package com.norvezo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.NorveZo.pay.CmccMMSmsPay;

import java.util.HashMap;
import java.util.List;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// game_pay -> pricing code -> ZhTTSDKPay.pay -> CmccMMSmsPay -> SMS billing -> the script's callback
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /** Billing that answers paid: set up by the tests alone. */
    static class PaidPurchase extends SMSPurchase {
        /**
         * Filled in by smsOrder so the test can inspect them after pay returns; recordedPricing is
         * read during the order, while the pricing record still exists.
         */
        String paycode, orderNo, recordedPricing;

        @Override
        public void smsOrder(Context context, String paycode, OnSMSPurchaseListener listener, String orderNo) {
            this.paycode = paycode;
            this.orderNo = orderNo;
            recordedPricing = goodsRecord(context);
            HashMap<String, String> result = new HashMap<String, String>();
            result.put("Paycode", paycode);
            // Finishes billing at once on the calling thread with code 1001 and the paycode in the
            // result map, without running the parent's smsOrder.
            listener.onBillingFinish(1001, result);
        }
    }

    private JGame game;

    @Before
    public void launch() {
        // calls is static and outlives each test, so it is emptied before the activity is built;
        // otherwise script calls from an earlier test would break the List.of equality checks.
        ShadowJGame.calls.clear();
        game = Robolectric.buildActivity(JGame.class).setup().get();
    }

    private static String goodsRecord(Context context) {
        return context.getSharedPreferences("ZhTTSDKPay_goods", 0).getString("msg_key_pricing", null);
    }

    private static void pay(int price) {
        // The JSON is built by hand; for price 5 it is
        // {"price":5,"prefix":"tt","oid":"9","callback":"cb"}. The request must answer
        // RET_HANDLED, and idling the main looper then runs what the pay path posted, including
        // the callback.
        assertEquals(RequestHelper.RET_HANDLED, JGame.request("game_pay", "{\"price\":" + price + ",\"prefix\":\"tt\",\"oid\":\"9\",\"callback\":\"cb\"}"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anUnpaidOrderCallsTheScriptBackWithFailAndDropsTheGoodsRecord() {
        pay(5);
        assertEquals(List.of("cb {\"c\":1, \"d\":\"-1\",\"errMsg\":\"fail\"}"), ShadowJGame.calls);
        assertEquals(null, goodsRecord(game));
    }

    @Test
    public void aPaidOrderCallsTheScriptBackWithSuccess() {
        PaidPurchase paid = new PaidPurchase();
        CmccMMSmsPay.purchase = paid;
        pay(5);
        assertEquals(List.of("cb {\"c\":1, \"d\":\"1\",\"errMsg\":\"success\"}"), ShadowJGame.calls);
        // During the order the pricing record for price 5 holds PRICING3; afterwards it is gone,
        // as in the unpaid case.
        assertEquals("PRICING3", paid.recordedPricing);
        assertEquals(null, goodsRecord(game));
        assertEquals("30000803", paid.paycode);
        // A 16-character order number that prefixes "tt" plus the UDID is the first 16 characters
        // of that string.
        assertEquals(16, paid.orderNo.length());
        assertTrue(("tt" + JGame.getUDID()).startsWith(paid.orderNo));
    }

    @Test
    public void aPriceWithoutItsOwnPricingPaysWithTheSecond() {
        PaidPurchase paid = new PaidPurchase();
        CmccMMSmsPay.purchase = paid;
        pay(7);
        assertEquals("30000802", paid.paycode);
    }
}
