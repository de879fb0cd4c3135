/*
 * Thin wrappers over android.util.Log that only write when the game reports debug mode. Each one
 * returns Log's result, or 0 when logging is skipped.
 */
package com.norvezo.game.util;

import android.util.Log;

import com.norvezo.game.JGame;

public class TTLog {
    public static int v(String tag, String msg) {
        return JGame.isDebug() ? Log.v(tag, msg) : 0;
    }

    public static int d(String tag, String msg) {
        return JGame.isDebug() ? Log.d(tag, msg) : 0;
    }

    public static int i(String tag, String msg) {
        return JGame.isDebug() ? Log.i(tag, msg) : 0;
    }

    public static int w(String tag, String msg) {
        return JGame.isDebug() ? Log.w(tag, msg) : 0;
    }

    public static int e(String tag, String msg) {
        return JGame.isDebug() ? Log.e(tag, msg) : 0;
    }
}
