package com.norvezo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.NorveZo.pay.CmccMMSmsPay;
import com.NorveZo.pay.ZhTTSDKPay;
import com.NorveZo.popularize.GameService;
import com.norvezo.breed.R;
import com.norvezo.breed.wxapi.WXEntryActivity;
import com.norvezo.game.dialog.WebViewDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JGameTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<JGame> controller;
    private JGame game;

    @Before
    public void launch() {
        Phone.prepare();
        ShadowJGame.calls.clear();
        controller = Robolectric.buildActivity(JGame.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        game = controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startStartsThePopularizeServiceAndTheSmsPayChannel() {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GameService.class.getName(), service.getComponent().getClassName());
        assertTrue(ZhTTSDKPay.getInstance() instanceof CmccMMSmsPay);
        assertNotNull(CmccMMSmsPay.purchase);
    }

    @Test
    public void pauseAndResumeCallTheRegisteredScripts() {
        assertEquals(RequestHelper.RET_HANDLED, JGame.request("reg_on_pause_resume", "{\"reg\":\"yes\",\"onPause\":\"p\",\"onResume\":\"r\"}"));
        controller.pause().resume();
        assertEquals(List.of("p {}", "r {}"), ShadowJGame.calls);

        JGame.request("reg_on_pause_resume", "{\"reg\":\"no\",\"onPause\":\"p\",\"onResume\":\"r\"}");
        controller.pause().resume();
        assertEquals(2, ShadowJGame.calls.size());
    }

    @Test
    public void backTwiceWithinTwoSecondsShowsTheQuitPromptWhoseOkEndsTheProcess() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Phone.pressBack(game);
        assertNull(ShadowDialog.getLatestDialog());
        Phone.pressBack(game);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("确定", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("取消", prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void backPressesFurtherApartThanTwoSecondsShowNoPrompt() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Phone.pressBack(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Phone.pressBack(game);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theQuitMenuItemShowsThePromptAndItsCancelClosesIt() {
        RoboMenu menu = new RoboMenu(game);
        game.onCreateOptionsMenu(menu);
        assertEquals("退出", menu.getItem(0).getTitle());
        game.onOptionsItemSelected(menu.getItem(0));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void requestAnswersAppInfoChannelsAndUnknownOrBadCommands() throws Exception {
        JSONObject info = new JSONObject(JGame.request("get_app_info", "{}")).getJSONObject("d");
        assertEquals("com.norvezo.breed", info.getString("packageName"));
        assertEquals("1.0.0", JGame.request("get_vername", "{}"));
        assertEquals("cmcc_mm_sms", JGame.request("get_pay_chn", "{}"));
        assertEquals("official", JGame.request("get_umeng_chn", "{}"));
        assertEquals("def", new JSONObject(JGame.request("get_umeng_online_config", "{\"key\":\"k\",\"default\":\"def\"}")).getString("d"));
        assertEquals(RequestHelper.RET_NOT_HANDLED, JGame.request("no_such_command", "{}"));
        assertEquals(RequestHelper.RET_ERROR, JGame.request("open_url", "{not json"));
        assertEquals(RequestHelper.RET_ERROR, JGame.request("stat_buy", "{\"item\":\"gem\"}"));
    }

    @Test
    public void calcFileMd5AnswersTheFilesMd5AsJson() throws Exception {
        File file = new File(app.getFilesDir(), "abc.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("abc".getBytes("UTF-8"));
        out.close();
        assertEquals("{\"c\":1,\"d\":\"900150983cd24fb0d6963f7d28e17f72\"}", JGame.request("calc_file_md5", "{\"file\":\"" + file.getPath() + "\"}"));
        assertEquals("", new JSONObject(JGame.request("calc_file_md5", "{\"file\":\"/no/such/file\"}")).getString("d"));
    }

    @Test
    public void statCommandsReachUmGameAgentWithTheirValues() {
        assertEquals(RequestHelper.RET_HANDLED, JGame.request("stat_pay_item", "{\"money\":6,\"item\":\"gem\",\"number\":3,\"price\":2,\"source\":1}"));
        JGame.request("stat_level_start", "{\"level\":\"L7\"}");
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMGameAgent")) {
            logged.append(item.msg).append('\n');
        }
        assertTrue(logged.toString(), logged.toString().contains("pay 6.0 gem 3 2.0 1\n"));
        assertTrue(logged.toString().contains("startLevel L7\n"));
    }

    @Test
    public void urlsPackagesAndScreenGoToTheSystem() {
        JGame.request("open_url", "{\"url\":\"http://example.com/a\"}");
        assertEquals("http://example.com/a", shadowOf(app).getNextStartedActivity().getDataString());
        JGame.request("install_package", "{\"file\":\"/sdcard/a.apk\"}");
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("file:///sdcard/a.apk", installer.getDataString());
        JGame.request("keep_screen_on", "{\"on\":\"yes\"}");
        idle();
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void sharedStringsAreStoredEncryptedAndComeBack() {
        JGame.saveSharedString("gamedata", "uid", "player-42");
        String stored = app.getSharedPreferences("gamedata", 0).getString("uid", null);
        assertNotEquals("player-42", stored);
        assertEquals("player-42", JGame.loadSharedString("gamedata", "uid", "none"));
        JGame.request("remove_shared_string", "{\"category\":\"gamedata\",\"key\":\"uid\"}");
        assertEquals("none", JGame.loadSharedString("gamedata", "uid", "none"));
        JGame.saveSharedString("gamedata", "a", "1");
        JGame.request("clear_shared_string", "{\"category\":\"gamedata\"}");
        assertEquals("none", JGame.loadSharedString("gamedata", "a", "none"));
        app.getSharedPreferences("gamedata", 0).edit().putString("b", "not encrypted").commit();
        assertEquals("none", JGame.loadSharedString("gamedata", "b", "none"));
    }

    @Test
    public void udidIs32HexCharactersAndStable() {
        JGame.udid = null; // no device id or android id here: made from random UUIDs
        String udid = JGame.getUDID();
        assertTrue(udid, udid.matches("[0-9a-f]{32}"));
        assertEquals(udid, JGame.getUDID());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", JGame.getMd5("abc"));
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        assertEquals(1, JGame.getNetworkState());
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(-1, JGame.getNetworkState());
    }

    @Test
    public void showNoticeOpensTheHtmlAndItsCloseButtonDismissesIt() {
        assertEquals(1, JGame.showNotice(0, "<b>news</b>"));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebViewDialog);
        WebView web = dialog.findViewById(R.id.web_view);
        assertEquals("<b>news</b>", shadowOf(web).getLastLoadData().data);
        dialog.findViewById(R.id.btn_close).performClick();
        idle();
        assertFalse(dialog.isShowing());

        JGame.showNotice(1, "http://example.com/notice");
        idle();
        assertEquals("http://example.com/notice", shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void socialShareToFriendsAndCircleCallsTheScriptBackAndOtherPlatformsFail() {
        JGame.request("social_share", "{\"platform\":\"\",\"title\":\"t\",\"url\":\"http://example.com\",\"image\":\"\",\"content\":\"c\",\"callback\":\"shared\"}");
        idle();
        JGame.request("social_share", "{\"platform\":\"wx_circle\",\"title\":\"t\",\"url\":\"\",\"image\":\"\",\"content\":\"\",\"callback\":\"circle\"}");
        idle();
        JGame.request("social_share", "{\"platform\":\"qq\",\"title\":\"t\",\"url\":\"\",\"image\":\"\",\"content\":\"\",\"callback\":\"other\"}");
        idle();
        assertEquals(List.of("shared {\"c\":1, \"d\":\"1\",\"errMsg\":\"success\"}", "circle {\"c\":1, \"d\":\"1\",\"errMsg\":\"success\"}",
                "other {\"c\":1, \"d\":\"-1\",\"errMsg\":\"fail\"}"), ShadowJGame.calls);
    }

    @Test
    public void socialShareWithoutStorageOnlyToasts() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        JGame.request("social_share", "{\"platform\":\"\",\"title\":\"t\",\"url\":\"\",\"image\":\"\",\"content\":\"\",\"callback\":\"shared\"}");
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("未检测到储存卡"));
        assertTrue(ShadowJGame.calls.isEmpty());
    }

    @Test
    public void weChatComesBackThroughWxEntryActivity() {
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aLocalPushToastsWhileTheGameRunsAndNotifiesOnceItIsGone() throws Exception {
        JGame.request("schedule_local_push_notify_array", "[{\"id\":\"a\",\"msg\":\"first\",\"seconds\":60},{\"id\":\"b\",\"msg\":\"second\",\"seconds\":120,\"group\":2}]");
        idle();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        alarm.operation.send();
        idle();
        assertEquals("first", ShadowToast.getTextOfLatestToast());

        Field running = JGame.class.getDeclaredField("thisActivity");
        running.setAccessible(true);
        running.set(null, null); // the game's process is gone
        alarms.getNextScheduledAlarm().operation.send();
        idle();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals("second", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(JGame.class.getName(), open.getComponent().getClassName());
    }
}
