package it.jallario.apollo;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import it.jallario.apollo.db.DBHelper;
import it.jallario.apollo.providers.DBProvider;
import it.jallario.apollo.sync.SyncManager;

import java.lang.reflect.Field;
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
