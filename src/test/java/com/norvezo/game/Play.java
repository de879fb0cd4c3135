package com.norvezo.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The start: the host's part of a phone. It launches JGame in Robolectric, stands in for the
 * engine's scripts and reads standard input a line at a time:
 * "ACTION JSON" calls JGame.request, "back" and "menu" press the back key and the quit item,
 * "tap" opens the newest shortcut or notification, "alarms" fires the alarms that are set.
 * After each line it prints what the phone shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Play.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
    private final List<Intent> taps = new ArrayList<Intent>();
    private int scripts, toasts, dialogs, broadcasts, notifications;
    private Activity game;

    @Test
    public void play() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10)); // the phone has been on a while
        Phone.prepare();
        game = Robolectric.buildActivity(JGame.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        long lastLine = System.currentTimeMillis();
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - lastLine));
            lastLine = System.currentTimeMillis();
            System.out.println("> " + line);
            if (line.equals("back")) {
                Phone.pressBack(game);
            } else if (line.equals("menu")) {
                RoboMenu menu = new RoboMenu(game);
                game.onCreateOptionsMenu(menu);
                System.out.println("menu item: " + menu.getItem(0).getTitle());
                game.onOptionsItemSelected(menu.getItem(0));
            } else if (line.equals("tap")) {
                if (taps.isEmpty()) {
                    System.out.println("nothing to tap");
                } else {
                    Intent intent = taps.remove(taps.size() - 1);
                    app.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } else if (line.equals("alarms")) {
                ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
                for (ShadowAlarmManager.ScheduledAlarm alarm; (alarm = alarms.getNextScheduledAlarm()) != null; ) {
                    app.getSystemService(AlarmManager.class).cancel(alarm.operation);
                    alarm.operation.send();
                }
            } else {
                int space = line.indexOf(' ');
                String action = space < 0 ? line : line.substring(0, space);
                String json = space < 0 ? "{}" : line.substring(space + 1).trim();
                System.out.println(action + " -> " + JGame.request(action, json));
            }
            show();
        }
    }

    /** Lets the main looper and the app's threads settle, then prints what is new on the phone. */
    private void show() throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        boolean more = true;
        while (more) {
            Phone.settle();
            more = false;
            for (Intent intent; (intent = shadowApp.getNextStartedActivity()) != null; more = true) {
                Class<?> own = ownClass(intent);
                System.out.println("activity: " + intent + (own == null ? "" : " (runs)"));
                if (own != null) {
                    Robolectric.buildActivity(own.asSubclass(Activity.class), intent).setup();
                }
            }
            for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; more = true) {
                Class<?> own = ownClass(intent);
                System.out.println("service: " + intent + (own == null ? "" : " (runs)"));
                if (own != null) {
                    ServiceController<? extends Service> service = services.get(own.getName());
                    if (service == null) {
                        service = Robolectric.buildService(own.asSubclass(Service.class), intent).create();
                        services.put(own.getName(), service);
                    }
                    service.withIntent(intent).startCommand(0, 1);
                }
            }
        }
        List<String> calls = ShadowJGame.calls;
        for (; scripts < calls.size(); scripts++) {
            System.out.println("script: " + calls.get(scripts));
        }
        List<Toast> shownToasts = shadowApp.getShownToasts();
        for (; toasts < shownToasts.size(); toasts++) {
            System.out.println("toast: " + shadowOf(shownToasts.get(toasts)).getTextOfLatestToast());
        }
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        for (; dialogs < shownDialogs.size(); dialogs++) {
            StringBuilder texts = new StringBuilder();
            viewTexts(shownDialogs.get(dialogs).getWindow().getDecorView(), texts);
            System.out.println("dialog:" + texts);
        }
        List<Intent> sent = shadowApp.getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) {
            Intent shortcut = sent.get(broadcasts);
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(shortcut.getAction())) {
                Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                System.out.println("shortcut: " + shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + " -> " + target.toUri(0));
                taps.add(target);
            }
        }
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        for (; notifications < posted.size(); notifications++) {
            Notification notification = posted.get(notifications);
            if (notification.contentIntent == null) {
                continue; // GameService's empty foreground notification (id 0), which the phone doesn't show
            }
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            taps.add(shadowOf(notification.contentIntent).getSavedIntent());
        }
    }

    private static void viewTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            texts.append(" [web: ").append(url != null ? url : shadowOf(web).getLastLoadData().data).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                viewTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private Class<?> ownClass(Intent intent) {
        if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
