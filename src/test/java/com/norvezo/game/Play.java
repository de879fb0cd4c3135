/*
 * Runs the game interactively. main starts the play test through JUnit, and play builds JGame,
 * reads commands from standard input and prints after each one what changed. show is the hub: it
 * settles the looper and threads, builds the activities and services of the app's own package that
 * were started, and prints new script calls, toasts, chosen logs, dialogs, fresh screens,
 * shortcuts and notifications. The int counters and the screens, freshScreens and taps lists are
 * state shared by play, tap and show; the counters keep show from printing any entry twice.
 */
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
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: the host's part of a phone. It launches JGame in Robolectric, stands in for the
 * engine's scripts and reads standard input a line at a time:
 * "ACTION JSON" calls JGame.request, "call NAME JSON-ARRAY" one of JGame's public static methods,
 * "back" and "menu" press the back key and the quit item, "home" leaves the game and comes back,
 * "tap" opens the newest shortcut or notification, "tap TEXT" presses what shows TEXT on the newest
 * dialog or screen, "alarms" fires the alarms that are set.
 * After each line it prints what the phone shows, and ends when the app ends its process.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    /**
     * Lets the class run as a program: JUnit runs play under the Robolectric runner, each
     * failure's trace goes to stderr, and the exit status is 0 only on success.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Play.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers keyed by class name, so a service started again gets a new command on the same
     * instance instead of a second create.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
    /**
     * Intents from shortcuts and notifications in the order they were printed; a bare tap starts
     * the last one and removes it.
     */
    private final List<Intent> taps = new ArrayList<Intent>();
    /**
     * The app's own activities built by show, newest last; back and tap act on the last one, and
     * show drops those that finished or were destroyed.
     */
    private final List<Activity> screens = new ArrayList<Activity>();
    /**
     * Screens to print on the next show, either newly built or just pressed; show clears it each
     * time.
     */
    private final List<Activity> freshScreens = new ArrayList<Activity>();
    /** The tags the stand-ins in stubs/ log under. */
    private static final List<String> STAND_INS = Arrays.asList("UMGameAgent", "MobclickAgent", "FeedbackAgent", "UmengUpdateAgent", "SMSPurchase");
    /**
     * How many entries of each list show has printed; each show prints from these indices to the
     * end and moves them forward.
     */
    private int scripts, toasts, logs, dialogs, broadcasts, notifications;

    @Test
    public void play() throws Exception {
        // The clock is advanced before JGame starts, so the app sees a phone that has been on a
        // while.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10)); // the phone has been on a while
        Phone.prepare();
        // Built with the launch intent the package manager resolves for the app, so JGame starts
        // as from a launcher.
        ActivityController<JGame> gameController = Robolectric.buildActivity(JGame.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        JGame game = gameController.get();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        long lastLine = System.currentTimeMillis();
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            // The looper clock moves by the real time since the previous line, so delayed work
            // runs once that much time has passed; after a 3-second pause, posts due within 3000
            // ms run before the command.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - lastLine));
            lastLine = System.currentTimeMillis();
            System.out.println("> " + line);
            if (line.equals("back")) {
                // Back goes to the newest own screen, or to JGame when none is open.
                Phone.pressBack(screens.isEmpty() ? game : screens.get(screens.size() - 1));
            } else if (line.equals("menu")) {
                // The options menu is built afresh each time and its first item selected after
                // printing its title; getItem(0) needs JGame to add at least one item.
                RoboMenu menu = new RoboMenu(game);
                game.onCreateOptionsMenu(menu);
                System.out.println("menu item: " + menu.getItem(0).getTitle());
                game.onOptionsItemSelected(menu.getItem(0));
            } else if (line.equals("home")) {
                // Pause and stop, then restart and resume, take JGame away and back without
                // destroying it.
                gameController.pause().stop();
                gameController.restart().resume(); // onRestart, onStart, onResume
            } else if (line.startsWith("tap ")) {
                tap(line.substring(4).trim());
            } else if (line.startsWith("call ")) {
                // At most three parts, so spaces inside the array survive: call foo [1, "a b"]
                // gives foo and [1, "a b"]; with no array the method must take no arguments.
                String[] parts = line.split(" +", 3);
                call(parts[1], new JSONArray(parts.length > 2 ? parts[2] : "[]"));
            } else if (line.equals("tap")) {
                if (taps.isEmpty()) {
                    System.out.println("nothing to tap");
                } else {
                    Intent intent = taps.remove(taps.size() - 1);
                    // Copied with NEW_TASK because the start comes from the application context,
                    // not from an activity.
                    app.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } else if (line.equals("alarms")) {
                ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
                for (ShadowAlarmManager.ScheduledAlarm alarm; (alarm = alarms.getNextScheduledAlarm()) != null; ) {
                    // Each alarm is cancelled before its operation is sent, so the alarm manager
                    // no longer holds it when the operation runs.
                    app.getSystemService(AlarmManager.class).cancel(alarm.operation);
                    alarm.operation.send();
                }
            } else {
                // Anything else is a request: the first word is the action and the rest the JSON,
                // or {} when there is no space; game_pay {"price":5} sends action game_pay with
                // {"price":5}.
                int space = line.indexOf(' ');
                String action = space < 0 ? line : line.substring(0, space);
                String json = space < 0 ? "{}" : line.substring(space + 1).trim();
                System.out.println(action + " -> " + JGame.request(action, json));
            }
            show();
            // Once the app kills its own process, play returns, which ends the test and so main.
            if (ShadowProcess.wasKilled(Process.myPid())) {
                System.out.println("process ended");
                return;
            }
        }
    }

    /** Presses what shows the text on the newest open dialog, or else on the newest open screen. */
    private void tap(String text) {
        View root = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The last dialog in shown order that is still showing wins; a dismissed one leaves
            // root as it was.
            root = dialog.isShowing() ? dialog.getWindow().getDecorView() : root;
        }
        // A screen is used only when no dialog is showing.
        Activity screen = root != null || screens.isEmpty() ? null : screens.get(screens.size() - 1);
        root = screen != null ? screen.getWindow().getDecorView() : root;
        // Only one root is searched; text found nowhere prints a message instead of failing.
        if (root == null || !press(root, text)) {
            System.out.println("nothing shows " + text);
        } else if (screen != null) {
            freshScreens.add(screen); // shows again after the press
        }
    }

    /**
     * Depth-first search for the first visible view showing text, which it clicks. Lists are
     * searched through their adapters, building each row with getView; a row matches when
     * viewTexts gives it a " [text]" segment, so a row printing " [Play] [Now]" matches Play.
     * Plain views must equal text exactly, so OK does not press OK!.
     */
    private static boolean press(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View item = list.getAdapter().getView(i, null, list);
                StringBuilder texts = new StringBuilder();
                viewTexts(item, texts);
                if (texts.toString().contains(" [" + text + "]")) {
                    // Position and id come from the adapter, so the list's item click listener
                    // gets the same values a touch on that row would give it.
                    list.performItemClick(item, i, list.getAdapter().getItemId(i));
                    return true;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (press(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        } else if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            view.performClick();
            return true;
        }
        return false;
    }

    /** Calls JGame's public static method of that name and number of arguments, as the engine's scripts do. */
    private static void call(String name, JSONArray args) throws Exception {
        // The first public static method with that name and count in getMethods order is used;
        // same-count overloads are not told apart by type.
        for (Method method : JGame.class.getMethods()) {
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != args.length()) {
                continue;
            }
            Object[] values = new Object[args.length()];
            for (int i = 0; i < values.length; i++) {
                Class<?> type = method.getParameterTypes()[i];
                // Each JSON value is converted to the parameter's primitive or String type, so [3,
                // "x"] for (int, String) passes 3 and "x"; any other type gets the raw JSON value,
                // such as a JSONArray.
                values[i] = type == int.class ? (Object) args.getInt(i) : type == long.class ? (Object) args.getLong(i)
                        : type == double.class ? (Object) args.getDouble(i) : type == boolean.class ? (Object) args.getBoolean(i)
                        : type == String.class ? args.getString(i) : args.get(i);
            }
            // invoke with a null target works only because the method is static; a void method
            // prints null.
            System.out.println(name + " -> " + method.invoke(null, values));
            return;
        }
        System.out.println("JGame has no public static " + name + " with " + args.length() + " arguments");
    }

    /** Lets the main looper and the app's threads settle, then prints what is new on the phone. */
    private void show() throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // what the app posts for the next moment runs too
        boolean more = true;
        // Repeats until a round starts nothing new, because a built activity or service can start
        // further ones.
        while (more) {
            Phone.settle();
            more = false;
            for (Intent intent; (intent = shadowApp.getNextStartedActivity()) != null; more = true) {
                Class<?> own = ownClass(intent);
                // Every started intent is printed; only those resolving to a class of the app's
                // own package are built and marked (runs).
                System.out.println("activity: " + intent + (own == null ? "" : " (runs)"));
                if (own != null) {
                    Activity activity = Robolectric.buildActivity(own.asSubclass(Activity.class), intent).setup().get();
                    screens.add(activity);
                    freshScreens.add(activity);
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
                    // Each command is delivered with flags 0 and startId 1.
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
            // The toast text is read from the shadow's text field by reflection.
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(shownToasts.get(toasts)), "text"));
        }
        List<ShadowLog.LogItem> logged = ShadowLog.getLogs();
        for (; logs < logged.size(); logs++) {
            // Only the listed tags are printed, but logs moves past every entry so none is
            // examined twice.
            if (STAND_INS.contains(logged.get(logs).tag)) {
                System.out.println("log: " + logged.get(logs).tag + ": " + logged.get(logs).msg);
            }
        }
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        for (; dialogs < shownDialogs.size(); dialogs++) {
            StringBuilder texts = new StringBuilder();
            // A dialog is printed once, when first seen, not again if its text changes later.
            viewTexts(shownDialogs.get(dialogs).getWindow().getDecorView(), texts);
            System.out.println("dialog:" + texts);
        }
        // Iterates over a copy because finished screens are removed from screens inside the loop.
        for (Activity screen : new ArrayList<Activity>(screens)) {
            if (screen.isFinishing() || screen.isDestroyed()) {
                screens.remove(screen);
            } else if (freshScreens.contains(screen)) {
                StringBuilder texts = new StringBuilder();
                viewTexts(screen.getWindow().getDecorView(), texts);
                System.out.println("screen:" + texts);
            }
        }
        freshScreens.clear();
        List<Intent> sent = shadowApp.getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) {
            Intent shortcut = sent.get(broadcasts);
            // Only install-shortcut broadcasts are printed; the intent inside becomes tappable.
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
            // The intent saved in the content PendingIntent is what a later tap starts.
            taps.add(shadowOf(notification.contentIntent).getSavedIntent());
        }
    }

    /**
     * Appends " [text]" for each visible non-empty TextView in tree order, walking list rows
     * through the adapter and marking a WebView with its last loaded URL, or with its loaded data
     * when no URL was loaded; a layout holding TextViews Quit and OK gives " [Quit] [OK]". A list
     * without an adapter is walked as a plain ViewGroup.
     */
    private static void viewTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                viewTexts(adapter.getView(i, null, (ViewGroup) view), texts);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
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

    /**
     * Returns a class only for explicit intents aimed at this app's package whose class loads
     * here; implicit intents, other packages and unknown classes give null, so show only prints
     * them.
     */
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
