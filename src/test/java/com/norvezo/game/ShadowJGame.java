package com.norvezo.game;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Sees what the app sends to the engine's scripts through the native JGame.runJSFunc. */
@Implements(JGame.class)
public class ShadowJGame extends ShadowActivity {
    public static final List<String> calls = new ArrayList<String>();

    @Implementation
    protected static void runJSFunc(String func, String arg) {
        calls.add(func + " " + arg);
    }
}
