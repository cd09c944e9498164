package it.jallario.apollo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import org.robolectric.Robolectric;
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

    public static String serverUrl() {
        return serverUrl;
    }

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

    /** Fills the local tables from the stand-in server through a sync, as a logged-in user. */
    public static void syncQuestionnaires() {
        prefs("rossi", "apollo1").edit().putString(Const._SHAREDPREFUTENTEID, "7")
                .putString(Const._SHAREDPREFNOME, "Mario").putString(Const._SHAREDPREFCOGNOME, "Rossi").commit();
        syncAndWait(Robolectric.buildActivity(SyncActivity.class).setup().get());
    }

    /** Starts the sync with SyncActivity's button and waits for its end. */
    public static LinearLayout syncAndWait(SyncActivity aSync) {
        aSync.findViewById(R.id.btnStartSync).performClick();
        return waitSync(aSync);
    }

    /** Waits for the close button that ends the sync log. */
    public static LinearLayout waitSync(SyncActivity aSync) {
        LinearLayout log = aSync.findViewById(R.id.layLogSync);
        idleUntil(() -> log.getChildCount() > 0 && log.getChildAt(log.getChildCount() - 1) instanceof Button);
        return log;
    }

    /**
     * Writes an interview's answers as rows of FactQuestionario, each row given as qstid, dmnid,
     * rspid, progressivo, formato, risposta.
     */
    public static void addAnswers(String asId, String asDate, int aiStato, Object[]... aRows) {
        for (Object[] r : aRows) {
            TestSupport.db().execSQL("INSERT INTO FactQuestionario VALUES (?, 4, ?, ?, ?, ?, ?, ?, ?, ?, 0)",
                    new Object[]{asId, asDate, r[0], r[1], r[2], r[3], r[4], r[5], aiStato});
        }
    }
    /** The first column of the first row of a query, as an int. */
    public static int count(String asSql) {
        Cursor cur = db().rawQuery(asSql, null);
        cur.moveToFirst();
        int n = cur.getInt(0);
        cur.close();
        return n;
    }

    public static SQLiteDatabase db() {
        return DBHelper.getHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
