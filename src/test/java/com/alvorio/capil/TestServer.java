package com.alvorio.capil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvorio.capil.rest.ApiClient;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.concurrent.Callable;

import stub.backend.Backend;

/** Starts the backend stand-in once for the test run and points the app at it; shared test helpers. */
public final class TestServer {
    private static Backend backend;

    public static synchronized void start() {
        if (backend == null) {
            backend = Backend.start(0, REFERENCE, STATE);
            System.setProperty("capil.server", "http://127.0.0.1:" + backend.port() + "/");
        }
    }

    private static final String REFERENCE = "stubs/data/reference.json", STATE = "src/test/resources/state.json";

    /** Runs `during` with the backend stand-in stopped, then starts it again on its port, from its files. */
    public static synchronized void offline(Callable<?> during) throws Exception {
        int port = backend.port();
        backend.stop();
        try {
            during.call();
        } finally {
            backend = Backend.start(port, REFERENCE, STATE);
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

    /** Points the app's Retrofit client at a local server with this handler until close(). */
    public static AutoCloseable detour(HttpHandler handler) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", handler);
        s.start();
        Field client = ApiClient.class.getDeclaredField("retrofit");
        client.setAccessible(true);
        client.set(null, ApiClient.getClient().newBuilder().baseUrl("http://127.0.0.1:" + s.getAddress().getPort() + "/api/").build());
        return () -> {
            client.set(null, null);
            s.stop(0);
        };
    }

    /** Drops the connection, unanswered, on the path that holds `path`; other requests get no answer. */
    public static HttpHandler dropping(String path) {
        return x -> {
            if (x.getRequestURI().getPath().contains(path)) {
                x.close();
            }
        };
    }

    /** A dangling link where the camera's folder goes, so the folder can't be made; delete it after. */
    public static File blockPictures() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "esmama");
        if (folder.exists()) {
            Files.walk(folder.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        Files.createSymbolicLink(folder.toPath(), Paths.get("/dev/null/esmama"));
        return folder;
    }

    /** A private field's value, for what neither the screen nor the server shows. */
    public static Object field(Class<?> type, Object o, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
