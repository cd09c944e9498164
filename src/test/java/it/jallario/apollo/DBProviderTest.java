/*
 * Exercises the app's content provider through the ContentResolver on two tables, AnagQuestionario
 * and Intervista. It covers insert, filtered and sorted queries, update, delete, MIME types and
 * the errors for unknown URIs. The database is reset before each test, so the row counts start
 * from zero.
 */
package it.jallario.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBProviderTest {

    /**
     * Collection URIs. An item URI is built by appending the id, as in QST/5.
     */
    private static final Uri QST = Uri.parse("content://it.jallario.apollo/AnagQuestionario");
    private static final Uri INT = Uri.parse("content://it.jallario.apollo/Intervista");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
    }

    /**
     * Builds an active row whose id column is named by the caller, so one helper serves both
     * tables.
     */
    private static ContentValues row(String asKey, int aiId, String asDesc) {
        ContentValues values = new ContentValues();
        values.put(asKey, aiId);
        values.put("descrizione", asDesc);
        values.put("attivo", 1);
        return values;
    }

    /**
     * Lists only active rows, sorted by description and joined with a trailing ';'. For example,
     * rows Prova and Altra give "Altra;Prova;", and no rows give "".
     */
    private String descriptions(Uri aUri) {
        Cursor cur = resolver.query(aUri, new String[]{"descrizione"}, "attivo = ?", new String[]{"1"}, "descrizione");
        StringBuilder text = new StringBuilder();
        while (cur.moveToNext()) {
            text.append(cur.getString(0)).append(';');
        }
        cur.close();
        return text.toString();
    }

    @Test
    public void resolverQueriesInsertsUpdatesAndDeletesTheLocalTables() {
        // The returned URI ends with the id given in the row, here 5.
        assertEquals(Uri.withAppendedPath(QST, "5"), resolver.insert(QST, row("qstid", 5, "Prova")));
        assertEquals(Uri.withAppendedPath(QST, "6"), resolver.insert(QST, row("qstid", 6, "Altra")));
        assertEquals(Uri.withAppendedPath(INT, "2"), resolver.insert(INT, row("intervistaid", 2, "Indagine")));
        assertEquals("Altra;Prova;", descriptions(QST));
        assertEquals(2, TestSupport.count("SELECT COUNT(*) FROM AnagQuestionario"));
        Cursor all = resolver.query(QST, null, null, null, null);
        assertEquals(2, all.getCount());
        // A null projection returns every column, and the table has exactly three, as many as row
        // fills.
        assertEquals(3, all.getColumnCount());
        all.close();

        ContentValues values = new ContentValues();
        values.put("attivo", 0);
        // Setting attivo to 0 removes the row from the active list without deleting it, so the
        // list shrinks to "Prova;".
        assertEquals(1, resolver.update(QST, values, "qstid = ?", new String[]{"6"}));
        assertEquals("Prova;", descriptions(QST));
        assertEquals(1, resolver.delete(INT, "intervistaid = ?", new String[]{"2"}));
        assertEquals("", descriptions(INT));
        assertEquals(0, TestSupport.count("SELECT COUNT(*) FROM Intervista"));

        // Collection URIs map to a dir type and item URIs to an item type, each table with its own
        // suffix.
        assertEquals("vnd.android.cursor.dir/vnd.jallario.anagqst", resolver.getType(QST));
        assertEquals("vnd.android.cursor.item/vnd.jallario.anagqstelement", resolver.getType(Uri.withAppendedPath(QST, "5")));
        assertEquals("vnd.android.cursor.dir/vnd.jallario.anagint", resolver.getType(INT));
        assertEquals("vnd.android.cursor.item/vnd.jallario.anagintelement", resolver.getType(Uri.withAppendedPath(INT, "2")));

        // Media is not a known path, so getType and insert both reject it with messages naming the
        // method that failed.
        Uri unknown = Uri.parse("content://it.jallario.apollo/Media");
        assertEquals("getType - Invalid Uri: " + unknown,
                assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown)).getMessage());
        assertEquals("getTableNameByUri - Invalid Uri: " + unknown,
                assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, row("qstid", 1, "x"))).getMessage());
        // getType accepts an item URI, but delete resolves its table only from collection URIs and
        // refuses it.
        Uri item = Uri.withAppendedPath(QST, "5");
        assertEquals("getTableNameByUri - Invalid Uri: " + item,
                assertThrows(IllegalArgumentException.class, () -> resolver.delete(item, null, null)).getMessage());
    }
}
