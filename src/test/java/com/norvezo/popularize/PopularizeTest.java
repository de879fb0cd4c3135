/*
 * Tests the promotion side of GameService and its helpers against a LocalServer serving an online
 * config, a promoted package and its picture. startService serves a config built by config with
 * chosen delays and package digest, starts GameService and waits for its threads; tests then check
 * server requests, downloaded files, install-shortcut broadcasts, scheduled alarms and posted
 * notifications. AppStart, Download and the log sender are also driven directly. promotionServer,
 * picture, md5, config and install are public static and need no test instance.
 */
package com.NorveZo.popularize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.NorveZo.log.ZhTTSDKLog;
import com.NorveZo.popularize.data.DataControl;
import com.NorveZo.popularize.ui.FolderActivity;
import com.norvezo.game.JGame;
import com.norvezo.game.LocalServer;
import com.norvezo.game.Phone;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PopularizeTest {
    /**
     * The served package's bytes; downloaded files are checked against md5(APK).
     */
    public static final byte[] APK = "promoted package".getBytes();
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    /** Wifi on, storage mounted, and the promoted package and its picture served where LOG_PATH points. */
    public static LocalServer promotionServer() throws Exception {
        Phone.prepare();
        LocalServer server = new LocalServer();
        // The server runs until the caller stops it; serve and stop pair one server with each
        // test.
        server.pointLogPathHere();
        server.files.put("/promo.apk", APK);
        server.files.put("/promo.png", picture());
        return server;
    }

    @Before
    public void serve() throws Exception {
        server = promotionServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    public static byte[] picture() throws Exception {
        // Read relative to the working directory, so the tests need to run from the module root
        // where src/main lies.
        return Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
    }

    public static String md5(byte[] data) throws Exception {
        // Uses the app's own hex converter, so the digest has the form the app compares with.
        return JGame.byteArrayToHexString(MessageDigest.getInstance("MD5").digest(data));
    }

    /** A config whose one promoted package (desktop and folder) is served at /promo.apk with its picture. */
    public static String config(LocalServer server, int desktopMinutes, int folderMinutes, int notificationDays, String apkMd5) throws Exception {
        // The same apk element goes into both the folder and the desktop section, so one package
        // is promoted in both; the picture digests always match, only apkmd5 varies.
        String apk = "<apk apkurl=\"" + server.url("/promo.apk") + "\" apkmd5=\"" + apkMd5 + "\" apklocal=\"promo.apk\""
                + " apkpkg=\"com.example.promo\" apkname=\"Promo\" picurl=\"" + server.url("/promo.png") + "\""
                + " picmd5=\"" + md5(picture()) + "\" piclocal=\"promo.png\" defaultdownload=\"0\" />";
        // Version 7 lets tests tell the fetched config from the assets' version 0.
        return "<zhttconfig version=\"7\">"
                + "<popularizeconfig delayminutes=\"" + folderMinutes + "\" shortcutname=\"Apps\" shortcutpicurl=\"" + server.url("/promo.png")
                + "\" shortcutpicmd5=\"" + md5(picture()) + "\" shortcutrefresh=\"More\">" + apk + "</popularizeconfig>"
                + "<popularizedesktop delayminutes=\"" + desktopMinutes + "\">" + apk + "</popularizedesktop>"
                + "<popularizeuri delayminutes=\"0\" />"
                + "<popularizenotification notificationdelayday=\"" + notificationDays + "\">"
                + "<msg title=\"New\" message=\"first\" /><msg title=\"New\" message=\"second\" /></popularizenotification>"
                + "</zhttconfig>";
    }

    private ServiceController<GameService> startService(int desktopMinutes, int folderMinutes, int notificationDays, String apkMd5) throws Exception {
        // Served before the service starts, so the fetch made on its start finds it.
        server.files.put("/onlineconfig.xml", config(server, desktopMinutes, folderMinutes, notificationDays, apkMd5).getBytes("UTF-8"));
        // startId 1 is the first start; settle then waits for downloads and other threads.
        ServiceController<GameService> service = Robolectric.buildService(GameService.class).create().startCommand(0, 1);
        Phone.settle();
        return service;
    }

    private List<Intent> shortcuts() {
        List<Intent> shortcuts = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                // Keeps the intent the shortcut launches, not the broadcast.
                shortcuts.add(intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
            }
        }
        return shortcuts;
    }

    private List<String> alarmActions() {
        List<String> actions = new ArrayList<String>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // The action of each alarm's saved intent; an intent with no action gives null.
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        return actions;
    }

    public static void install(Application app, String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // Registers a launcher activity pkg.Main so the package manager resolves a launch intent
        // for pkg, which the AppStart tests take as installed.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void theDefaultStartFetchesTheServedConfigUsesItFromThenOnAndKeepsTheServiceAlive() throws Exception {
        DataControl.updataConfig(app);
        assertEquals("0", DataControl.getDataConfig().version); // the assets' defaultconfig.xml
        // Delays of 60 minutes and one day keep the promotions waiting, so only the fetch and the
        // foreground start are checked.
        ServiceController<GameService> service = startService(60, 60, 1, md5(APK));
        assertNotEquals(0, shadowOf(service.get()).getLastForegroundNotificationId());
        // The fetch sends the package type, version and channel parameters in this exact order.
        assertTrue(server.requests.contains("/onlineconfig.xml?type=com.norvezo.breed&a1=1.0.0&a2=official&a2=0"));
        assertEquals("7", DataControl.getDataConfig().version);
        assertEquals("com.example.promo", DataControl.getDataPopularizeConfigs().get(0).apkPkg);
        assertEquals("second", DataControl.getDataPopularizeNotifications().get(1).message);

        // With the served config gone, updating again still gives version 7, so the fetched copy
        // was saved and is reloaded.
        server.files.remove("/onlineconfig.xml");
        DataControl.updateOnlineConfig(app);
        assertEquals("7", DataControl.getDataConfig().version); // the fetched config, saved

        service.destroy();
        assertTrue(alarmActions().contains(null)); // WakeupManager starts GameService again
    }

    @Test
    public void theDesktopPromotionDownloadsThePackageAndItsPictureAndPutsUpTheShortcutsOnce() throws Exception {
        // Zero delays make both promotions run on the first start.
        startService(0, 0, 1, md5(APK));
        assertEquals(md5(APK), JGame.getFileMD5(PopularizeUtil.downloadPath("promo.apk")));
        assertTrue(new File(PopularizeUtil.downloadPath("promo.png")).exists());
        Map<String, Intent> shortcuts = new HashMap<String, Intent>();
        for (Intent shortcut : shortcuts()) {
            shortcuts.put(shortcut.getComponent().getClassName(), shortcut);
        }
        // Exactly two shortcuts: the package through AppStart and the folder.
        assertEquals(Set.of(AppStart.class.getName(), FolderActivity.class.getName()), shortcuts.keySet());
        Intent appStart = shortcuts.get(AppStart.class.getName());
        assertEquals("install", appStart.getStringExtra("action"));
        assertEquals("com.example.promo", appStart.getStringExtra("pkg"));
        assertEquals(PopularizeUtil.downloadPath("promo.apk"), appStart.getStringExtra("apk"));
        assertEquals(md5(APK), appStart.getStringExtra("md5"));

        // A second start, startId 2, must not broadcast the shortcuts again, so the count stays 2.
        Robolectric.buildService(GameService.class).create().startCommand(0, 2);
        Phone.settle();
        assertEquals(2, shortcuts().size());
    }

    @Test
    public void aPackageWhoseMd5DoesNotMatchIsDeletedAndGetsNoShortcut() throws Exception {
        // A folder delay of 60 leaves only the desktop promotion running, with an apkmd5 the
        // package does not match.
        startService(0, 60, 1, "00000000000000000000000000000000");
        assertTrue(server.requests.contains("/promo.apk"));
        // The package was fetched, then removed after the digest check, and no shortcut followed.
        assertFalse(new File(PopularizeUtil.downloadPath("promo.apk")).exists());
        assertTrue(shortcuts().isEmpty());
    }

    @Test
    public void aDownloadTheServerCannotServeFinishesAsFailed() throws Exception {
        // Results arrive from download threads, so a thread-safe list collects them.
        final List<Integer> results = new CopyOnWriteArrayList<Integer>();
        Download.DownloadListener listener = new Download.DownloadListener() {
            public void onStart() {
            }

            public void onFinsh(int iResult, String errmsg) {
                results.add(iResult);
            }

            public void onProgress(int progress) {
            }

            public boolean onCancel() {
                return false;
            }
        };
        // Both calls return threads and join waits until each has reported; neither path is
        // served, so both end as DOWNLOADRESULT_FAIL.
        Download.downloadPackage(app, server.url("/gone.apk"), PopularizeUtil.downloadPath("gone.apk"), md5(APK), listener).join();
        Download.downloadPicture(app, server.url("/gone.png"), PopularizeUtil.downloadPath("gone.png"), md5(APK), listener).join();
        assertEquals(List.of(Download.DOWNLOADRESULT_FAIL, Download.DOWNLOADRESULT_FAIL), results);
    }

    @Test
    public void beforeItsDelayTheDesktopPromotionOnlySetsAnAlarm() throws Exception {
        // A desktop delay of 30 minutes means no download yet, only an alarm with the desktop
        // action.
        startService(30, 60, 1, md5(APK));
        assertFalse(server.requests.contains("/promo.apk"));
        assertTrue(shortcuts().isEmpty());
        assertTrue(alarmActions().contains(PopularizeDesktop.ACTION));
    }

    @Test
    public void appStartLaunchesAnInstalledPackageInstallsADownloadedOneOrStartsTheDownload() throws Exception {
        Intent shortcut = new Intent(app, AppStart.class).putExtra("action", "install").putExtra("pkg", "com.example.promo")
                .putExtra("apk", PopularizeUtil.downloadPath("promo.apk")).putExtra("md5", md5(APK));

        // With no file and no installed package, AppStart asks GameService to run the desktop
        // download.
        Robolectric.buildActivity(AppStart.class, shortcut).setup();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(PopularizeDesktop.ACTION, download.getAction());
        assertEquals(GameService.class.getName(), download.getComponent().getClassName());

        // Once the file exists, AppStart opens the package installer on it.
        Files.write(Paths.get(PopularizeUtil.downloadPath("promo.apk")), APK);
        Robolectric.buildActivity(AppStart.class, shortcut).setup();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("file://" + PopularizeUtil.downloadPath("promo.apk"), installer.getDataString());

        // An installed package is launched even though the file is still on disk.
        install(app, "com.example.promo");
        Robolectric.buildActivity(AppStart.class, shortcut).setup();
        assertEquals("com.example.promo", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void appStartInstallAutoLaunchesOrInstallsThePresentPackage() throws Exception {
        // The service start loads the config naming com.example.promo, which install_auto relies
        // on since its intent carries no package extras.
        startService(60, 60, 1, md5(APK));
        Intent auto = new Intent(app, AppStart.class).putExtra("action", "install_auto");
        Files.write(Paths.get(PopularizeUtil.downloadPath("promo.apk")), APK);
        Robolectric.buildActivity(AppStart.class, auto).setup();
        assertEquals("file://" + PopularizeUtil.downloadPath("promo.apk"), shadowOf(app).getNextStartedActivity().getDataString());

        install(app, "com.example.promo");
        Robolectric.buildActivity(AppStart.class, auto).setup();
        assertEquals("com.example.promo", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void theNotificationPromotionPostsAfterItsDelayAndAtMostOnceADay() throws Exception {
        // A notification delay of 0 days posts at once, under id 1000, the config's first msg.
        ServiceController<GameService> service = startService(60, 60, 0, md5(APK));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification posted = shadowOf(notifications).getNotification(1000);
        assertEquals("New", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("first", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(JGame.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // A second start with the notification action on the same day leaves the first message in
        // place rather than posting the second.
        service.withIntent(new Intent(app, GameService.class).setAction(PopularizeNotification.ACTION)).startCommand(0, 2);
        assertEquals("first", shadowOf(notifications).getNotification(1000).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void beforeItsDelayTheNotificationPromotionOnlySetsAnAlarm() throws Exception {
        startService(60, 60, 1, md5(APK));
        // With a one-day delay nothing is posted yet.
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1000));
        assertTrue(alarmActions().contains(PopularizeNotification.ACTION));
    }

    @Test
    public void log2SendsItsFiveValuesToTheLogServer() throws Exception {
        // The five values appear as a3 to a7 after the same type, a1 and a2 parameters as the
        // config fetch; the non-ASCII value is percent-encoded from its UTF-8 bytes.
        ZhTTSDKLog.getInstance(app).log2("Install", "com.norvezo.breed", "快捷方式", "", "e");
        Phone.settle();
        assertEquals("/onlineconfig.xml?type=com.norvezo.breed&a1=1.0.0&a2=official&a3=Install&a4=com.norvezo.breed"
                + "&a5=%E5%BF%AB%E6%8D%B7%E6%96%B9%E5%BC%8F&a6=&a7=e", server.requests.get(0));
    }
}
