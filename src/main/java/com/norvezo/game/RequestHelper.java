/*
 * Routes a named command from the game (xcmd) with a JSON argument string either to native helpers
 * in JGame or to Umeng game analytics, and answers with a JSON status string. analyze tries the
 * helper commands through func first and tries the analytics commands through stat only when the
 * helper dispatcher reports no match. Each wrapper catches JSONException, thrown by malformed JSON
 * or by a required key being absent, and turns it into the error reply. Replies carry a "c" code
 * of 1, 0 or -1, and some carry a "d" payload; a few getters hand back JGame's string unwrapped.
 */
package com.norvezo.game;

import android.app.Activity;
import android.util.Log;

import com.umeng.analytics.game.UMGameAgent;
import com.norvezo.game.util.FileUtil;
import com.norvezo.game.util.Report;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {
    /**
     * The three status replies are c=1 when a branch ran, c=0 when no branch matched xcmd, and
     * c=-1 when parsing failed. analyze compares against RET_NOT_HANDLED by exact string equality.
     */
    public static final String RET_HANDLED = "{\"c\":1}";
    public static final String RET_NOT_HANDLED = "{\"c\":0}";
    public static final String RET_ERROR = "{\"c\":-1}";

    /**
     * The chain stops at any func result other than exactly {"c":0}, so an error or a payload from
     * func is returned without trying stat. For example, "stat_buy" is unknown to _func, comes
     * back as {"c":0}, and is then handled by _stat.
     */
    public static String analyze(Activity activity, String xcmd, String json) {
        String jsonStr = func(activity, xcmd, json);
        if (RET_NOT_HANDLED.equals(jsonStr)) {
            jsonStr = stat(activity, xcmd, json);
        }
        return jsonStr;
    }

    /**
     * Only JSONException is caught here. Any other runtime exception thrown by an SDK call
     * propagates to the caller of analyze.
     */
    private static String stat(Activity activity, String xcmd, String json) {
        String ret;
        try {
            ret = _stat(activity, xcmd, json);
        } catch (JSONException e) {
            Log.d("stat", "json parse error:" + json);
            ret = RET_ERROR;
        }
        return ret;
    }

    /**
     * Same conversion as stat, and it logs under the same "stat" tag, so a parse failure looks
     * alike in the log whichever dispatcher raised it.
     */
    private static String func(Activity activity, String xcmd, String json) {
        String ret;
        try {
            ret = _func(activity, xcmd, json);
        } catch (JSONException e) {
            Log.d("stat", "json parse error:" + json);
            ret = RET_ERROR;
        }
        return ret;
    }

    /**
     * Branches that take arguments parse json themselves. get_app_info, get_pay_chn,
     * get_umeng_chn, get_vername and get_ext_download_path never read json, so its content does
     * not matter for them.
     */
    private static String _func(Activity activity, String xcmd, String json)
            throws JSONException {
        String ret = null;
        if ("func_show_feedback".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            JGame.showFeedback(objStat);
            ret = RET_HANDLED;
        } else if ("get_umeng_online_config".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            String key = objStat.getString("key");
            String def = objStat.getString("default");
            String value = JGame.getUmengConfigString(key, def);
            // JSONObject.quote escapes the config value into a JSON string literal, so quotes or
            // backslashes inside it keep the reply well formed.
            ret = "{\"c\":1,\"d\":" + JSONObject.quote(value) + "}";
        } else if ("get_app_info".equals(xcmd)) {
            String value = JGame.getAppInfo();
            // getAppInfo's text is inserted without quoting, so the reply is valid JSON only when
            // that text is itself JSON.
            ret = "{\"c\":1,\"d\":" + value + "}";
        } else if ("get_pay_chn".equals(xcmd)) {
            // The JGame result is returned as-is, without a {"c":...} envelope. The same holds for
            // the two getters below.
            ret = JGame.getPayChn();
        } else if ("get_umeng_chn".equals(xcmd)) {
            ret = JGame.getUmengChn();
        } else if ("get_vername".equals(xcmd)) {
            ret = JGame.getVersionName();
        } else if ("game_pay".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            // All four keys are required. If one is missing, getInt or getString throws before
            // gamePay runs, so no payment starts and the reply is RET_ERROR.
            int price = objStat.getInt("price");
            final String strCallBack = objStat.getString("callback");
            final String strPrefix = objStat.getString("prefix");
            final String strOid = objStat.getString("oid");
            JGame.gamePay(price, strPrefix, strOid, strCallBack);
            ret = RET_HANDLED;
        } else if ("social_share".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            // Every one of the six fields is required, including callback. An empty string is
            // accepted, but an absent key fails the whole command.
            String platform = objStat.getString("platform");
            String title = objStat.getString("title");
            String url = objStat.getString("url");
            String image = objStat.getString("image");
            String content = objStat.getString("content");
            String callback = objStat.getString("callback");
            JGame.socialShare(platform, title, url, image, content, callback);
            ret = RET_HANDLED;
        } else if ("schedule_local_push_notify".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            String strLocalNotifyKey = objStat.getString("id");
            String strMessage = objStat.getString("msg");
            int alertSeconds = objStat.getInt("seconds");
            // group is optional and defaults to 0, while id, msg and seconds are required. Note
            // that group is passed before seconds in the call.
            int reservedGroup = 0;
            if (objStat.has("group"))
                reservedGroup = objStat.getInt("group");
            JGame.scheduleLocalPushNotify(strLocalNotifyKey, strMessage,
                    reservedGroup, alertSeconds);
            ret = RET_HANDLED;
        } else if ("schedule_local_push_notify_array".equals(xcmd)) {
            // This command expects a top-level JSON array rather than an object. Its elements are
            // passed through to JGame unread.
            JSONArray objStat = new JSONArray(json);
            JGame.scheduleLocalPushNotifyArray(objStat);
            ret = RET_HANDLED;
        } else if ("open_url_in_browser".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            String url = objStat.getString("url");
            JGame.openUrlInBrowser(url);
            ret = RET_HANDLED;
        } else if ("clear_shared_string".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            String category = objStat.getString("category");
            JGame.clearSharedString(category);
            ret = RET_HANDLED;
        } else if ("remove_shared_string".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            String category = objStat.getString("category");
            String key = objStat.getString("key");
            JGame.removeSharedString(category, key);
            ret = RET_HANDLED;
        } else if ("install_package".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            String file = objStat.getString("file");
            FileUtil.installPackage(activity, file);
            ret = RET_HANDLED;
        } else if ("open_url".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            // Behaves exactly like open_url_in_browser.
            String url = objStat.getString("url");
            JGame.openUrlInBrowser(url);
            ret = RET_HANDLED;
        } else if ("calc_file_md5".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            String file = objStat.getString("file");
            String md5 = JGame.getFileMD5(file);
            // The digest goes inside literal quotes without JSONObject.quote. If the result were
            // null, string concatenation would yield "null" in quotes.
            ret = "{\"c\":1,\"d\":\"" + md5 + "\"}";
        } else if ("get_ext_download_path".equals(xcmd)) {
            String val = JGame.getExternalStorageDownloadsDirectoryPath();
            ret = "{\"c\":1,\"d\":\"" + val + "\"}";
        } else if ("keep_screen_on".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            String on = objStat.getString("on");
            // The flag is case-insensitive: "yes", "true" and "1" mean on, and any other text,
            // such as "on" or "", means off. A JSON boolean true also works because getString
            // coerces it to "true".
            boolean bOn = on.equalsIgnoreCase("yes")
                    || on.equalsIgnoreCase("true") || on.equalsIgnoreCase("1");
            JGame.setKeepScreenOn(bOn);
            ret = RET_HANDLED;
        } else if ("report".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            // A new Report is built for each call, and only the "d" string is forwarded.
            new Report(activity).report(objStat.getString("d"));
            ret = RET_HANDLED;
        } else if ("reg_on_pause_resume".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            String strOnPause = objStat.getString("onPause");
            String strOnResume = objStat.getString("onResume");
            String reg = objStat.getString("reg");
            // This uses the same truthiness rule as keep_screen_on. Both callback names are still
            // required when unregistering.
            boolean bReg = reg.equalsIgnoreCase("yes")
                    || reg.equalsIgnoreCase("true") || reg.equalsIgnoreCase("1");
            JGame.regOnPauseResumeJSCallback(bReg, strOnPause, strOnResume);
            ret = RET_HANDLED;
        } else {
            // Falling through here is what makes analyze try the analytics dispatcher.
            ret = RET_NOT_HANDLED;
        }
        return ret;
    }

    /**
     * Maps each analytics command onto a UMGameAgent call. Every key a branch reads is required,
     * and there are no defaults.
     */
    private static String _stat(Activity activity, String xcmd, String json)
            throws JSONException {
        String ret = null;
        if ("stat_level_start".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            String level = objStat.getString("level");
            UMGameAgent.startLevel(level);
            ret = RET_HANDLED;
        } else if ("stat_level_fial".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            String level = objStat.getString("level");
            UMGameAgent.failLevel(level);
            ret = RET_HANDLED;
        } else if ("stat_level_finish".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            String level = objStat.getString("level");
            UMGameAgent.finishLevel(level);
            ret = RET_HANDLED;
        } else if ("stat_pay_all".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            double money = objStat.getDouble("money");
            double coin = objStat.getDouble("coin");
            int source = objStat.getInt("source");
            UMGameAgent.pay(money, coin, source);
            ret = RET_HANDLED;
        } else if ("stat_pay_item".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            double money = objStat.getDouble("money");
            String item = objStat.getString("item");
            int number = objStat.getInt("number");
            double price = objStat.getDouble("price");
            int source = objStat.getInt("source");
            UMGameAgent.pay(money, item, number, price, source);
            ret = RET_HANDLED;
        } else if ("stat_buy".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            String item = objStat.getString("item");
            int number = objStat.getInt("number");
            double price = objStat.getDouble("price");
            UMGameAgent.buy(item, number, price);
            ret = RET_HANDLED;
        } else if ("stat_use".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            String item = objStat.getString("item");
            int number = objStat.getInt("number");
            double price = objStat.getDouble("price");
            UMGameAgent.use(item, number, price);
            ret = RET_HANDLED;
        } else if ("stat_setPlayerInfo".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            String id = objStat.getString("id");
            int age = objStat.getInt("age");
            int gender = objStat.getInt("gender");
            String source = objStat.getString("source");
            UMGameAgent.setPlayerInfo(id, age, gender, source);
            ret = RET_HANDLED;
        } else if ("stat_setPlayerLevel".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            String level = objStat.getString("level");
            UMGameAgent.setPlayerLevel(level);
            ret = RET_HANDLED;
        } else if ("stat_bonus_all".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            // The amount is read from the key "coind". A payload carrying only "coin" makes
            // getDouble throw, and the reply is RET_ERROR.
            double coin = objStat.getDouble("coind");
            int trigger = objStat.getInt("trigger");
            UMGameAgent.bonus(coin, trigger);
            ret = RET_HANDLED;
        } else if ("stat_bonus_item".equals(xcmd)) {
            JSONObject objStat = new JSONObject(json);
            String item = objStat.getString("item");
            int num = objStat.getInt("num");
            double price = objStat.getDouble("price");
            int trigger = objStat.getInt("trigger");
            UMGameAgent.bonus(item, num, price, trigger);
            ret = RET_HANDLED;
        } else {
            // When neither dispatcher matches, analyze returns {"c":0} to the game.
            ret = RET_NOT_HANDLED;
        }
        return ret;
    }

}
