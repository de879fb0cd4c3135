/*
 * Phone setup and helpers shared by the interactive start and the tests. prepare makes the
 * shadowed platform report a connected wifi network and mounted external storage. pressBack sends
 * a full back key press. settle waits until the main looper and the app's unnamed threads have
 * gone quiet.
 */
package com.norvezo.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The phone's part that the start and the tests share. */
public class Phone {
    /** Wifi on, external storage mounted. */
    public static void prepare() {
        Context app = RuntimeEnvironment.getApplication();
        // Both the detailed and the plain state are CONNECTED and the available flag is true, so
        // code checking either sees a live wifi link.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public static void pressBack(Activity activity) {
        // Activity acts on back at key up, so the down event must come first for the press to
        // count.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Lets the main looper and the app's own threads ("Thread-N": downloads, logs, reports) run to their end. */
    public static void settle() throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds, so a thread that never ends cannot hang
        // the caller; on timeout the method just returns.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean running = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Java names threads created without a name Thread-N, so only those count and
                // named platform or test threads are ignored.
                running |= thread.getName().startsWith("Thread-") && thread.isAlive();
            }
            if (!running) {
                break;
            }
            Thread.sleep(50);
        }
        // A last idle runs whatever the finished threads posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
