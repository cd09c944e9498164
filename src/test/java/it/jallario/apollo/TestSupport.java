package it.jallario.apollo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import it.jallario.apollo.db.DBHelper;
import it.jallario.apollo.providers.DBProvider;
import it.jallario.apollo.sync.SyncManager;
import it.jallario.apollo.util.Const;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Shared test set-up: each test starts on a fresh database, since the app keeps its helper in
 * static fields that outlive Robolectric's per-test application.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void resetDatabase() {
        try {
            DBHelper old = (DBHelper) setStatic(DBHelper.class, "helper", null);
            if (old != null) {
                old.close();
            }
            setStatic(SyncManager.class, "dbHelper", null);
            setStatic(DBProvider.class, "db", null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object setStatic(Class<?> aClass, String asField, Object aValue) throws ReflectiveOperationException {
        Field field = aClass.getDeclaredField(asField);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, aValue);
        return old;
    }

    /** Starts the stand-in sync server on a free port; returns the process and prints its URL. */
    public static Process startServer() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/server/ApolloServer.java", Integer.toString(port), "stubs/server/data")
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (line == null || !line.contains("listening")) {
            server.destroy();
            throw new AssertionError("stand-in server did not start: " + line);
        }
        serverUrl = "http://127.0.0.1:" + port + "/ApolloWSR/wsr/";
        return server;
    }

    private static String serverUrl;

    /** Points the app at the stand-in server and stores the given credentials, as a login does. */
    public static SharedPreferences prefs(String asUser, String asPass) {
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences(Const._SHAREDPREFNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit().putString(Const._SHAREDPREFWSURL, serverUrl);
        if (asUser != null) {
            editor.putString(Const._SHAREDPREFUSER, asUser).putString(Const._SHAREDPREFPASS, asPass);
        }
        editor.commit();
        return pref;
    }

    public static SQLiteDatabase db() {
        return DBHelper.getHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** Idles the main looper until the condition holds, so background tasks can finish. */
    public static void idleUntil(BooleanSupplier aCondition) {
        long end = System.currentTimeMillis() + 20000;
        while (!aCondition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
