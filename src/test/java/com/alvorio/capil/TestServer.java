package com.alvorio.capil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stub.backend.Backend;

/** Starts the backend stand-in once for the test run and points the app at it; shared test helpers. */
public final class TestServer {
    private static Backend backend;

    public static synchronized void start() {
        if (backend == null) {
            backend = Backend.start(0, "stubs/data/reference.json", "src/test/resources/state.json");
            System.setProperty("capil.server", "http://127.0.0.1:" + backend.port() + "/");
        }
    }

    /** Runs the main looper until the condition holds: answers come in on other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** Whether a TextView in the tree shows exactly this text. */
    public static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** A private field's value, for what neither the screen nor the server shows. */
    public static Object field(Class<?> type, Object o, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
