/*
 * Runs the app's sync against a local HTTP server process that TestSupport starts for each test,
 * then checks the screen's log, the local tables and the preferences. A full sync is started with
 * the sync screen's button and followed until the log ends with its close button. lines() turns
 * that log into strings, adding a check mark to finished task rows. Other tests run a single task
 * (question sync, media upload or download, interview upload) through a SyncManager built on a
 * fresh sync screen. The cases cover login, downloads, uploads of closed interviews and photos,
 * failures from bad credentials, refused writes or server errors, and the monthly clean-up.
 */
package it.jallario.apollo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.jallario.apollo.domain.QuestType;
import it.jallario.apollo.sync.AnagDmnSync;
import it.jallario.apollo.sync.MediaDownload;
import it.jallario.apollo.sync.MediaUpload;
import it.jallario.apollo.sync.QuestionarioUpload;
import it.jallario.apollo.sync.SyncManager;
import it.jallario.apollo.util.Const;
import it.jallario.apollo.util.Util;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Handle of the server process, kept so that stopServer can kill it after each test.
     */
    private Process server;

    /** A server of its own for each test, since the server keeps what the tests upload. */
    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The server is started first because startServer sets the URL that prefs() later writes
        // into the app's preferences.
        TestSupport.resetDatabase();
    }

    @After
    public void stopServer() {
        server.destroy();
    }


    /** The sync log's lines, with a check mark where a task row ends with its icon. */
    static List<String> lines(LinearLayout log) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < log.getChildCount(); i++) {
            View v = log.getChildAt(i);
            // A task row is a RelativeLayout whose first child holds its text. Any other child is
            // read as a TextView, and since Button extends TextView, the close button yields its
            // label "Chiudi".
            if (v instanceof RelativeLayout) {
                RelativeLayout row = (RelativeLayout) v;
                // A row counts as done only when its last child is an ImageView; a row holding
                // just its TextView has that TextView as its last child and gets no mark.
                boolean checked = row.getChildAt(row.getChildCount() - 1) instanceof ImageView;
                lines.add(((TextView) row.getChildAt(0)).getText() + (checked ? " ✓" : ""));
            } else {
                lines.add(((TextView) v).getText().toString());
            }
        }
        return lines;
    }

    /**
     * Builds a new sync screen, presses its start button, waits for the close button and returns
     * the log as strings.
     */
    static List<String> runSync() {
        return lines(TestSupport.syncAndWait(Robolectric.buildActivity(SyncActivity.class).setup().get()));
    }

    @Test
    public void loginFromLauncherStoresUserAndConfiguration() {
        // With null credentials prefs() writes only the server URL, which is why exactly one entry
        // remains after the refused login below.
        SharedPreferences pref = TestSupport.prefs(null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.txtUser)).setText("rossi");

        ((EditText) main.findViewById(R.id.txtPassword)).setText("sbagliata");
        main.findViewById(R.id.btnLogin).performClick();
        // Login runs in the background; idling the main looper until the first toast appears gives
        // it time to finish.
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Utente o password non validi", ShadowToast.getTextOfLatestToast());
        // A refused login must store nothing beyond the server URL that was already there.
        assertEquals(1, pref.getAll().size());

        ((EditText) main.findViewById(R.id.txtPassword)).setText("apollo1");
        main.findViewById(R.id.btnLogin).performClick();
        // The wait is on the message key rather than the toast count, because a toast was already
        // shown; the asserts below expect that key to be written together with the user's data.
        TestSupport.idleUntil(() -> pref.contains("messaggio"));
        assertEquals("Accesso eseguito", ShadowToast.getTextOfLatestToast());
        assertEquals("rossi", pref.getString("username", null));
        assertEquals("apollo1", pref.getString("password", null));
        assertEquals("7", pref.getString("utenteid", null));
        assertEquals("Mario", pref.getString("nome", null));
        assertEquals("Rossi", pref.getString("cognome", null));
        assertEquals(Util.dateDateToStrDB(new Date()), pref.getString("lastlogin", null));
        assertEquals("06 1234567", pref.getString("helpdesk", null));
        assertEquals("Buon lavoro", pref.getString("messaggio", null));
    }

    @Test
    public void syncFromSyncActivityFillsTheTablesAndLogsEachTask() {
        // Credentials are stored directly, as a login would leave them, so the sync can run
        // without logging in first.
        SharedPreferences pref = TestSupport.prefs("rossi", "apollo1");
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        LinearLayout log = sync.findViewById(R.id.layLogSync);

        sync.findViewById(R.id.btnStartSync).performClick();
        // While a sync runs, the start button is disabled and Back is refused with a toast, so the
        // screen does not finish.
        assertFalse(sync.findViewById(R.id.btnStartSync).isEnabled());
        sync.onBackPressed();
        assertFalse(sync.isFinishing());
        assertEquals("Attendere la fine della sincronizzazione", ShadowToast.getTextOfLatestToast());

        // The sync was already started by the click above, so only waitSync is needed here.
        List<String> lines = lines(TestSupport.waitSync(sync));
        // Each task logs its name and the number of rows it handled, in this order; the counts
        // match the table checks below, for example 20 questions and 40 answers.
        assertEquals(List.of("Sincronizzazione avviata", "Dati del dispositivo (0) ✓", "Questionari (3) ✓",
                "Domande (20) ✓", "Risposte (40) ✓", "Regole di coerenza (3) ✓", "Condizioni di salto (1) ✓",
                "Guide alle domande (2) ✓", "Località (4) ✓", "Province (3) ✓", "Regioni (2) ✓", "Nazioni (4) ✓",
                "Indagini (2) ✓", "Questionari delle indagini (2) ✓", "Configurazione (2) ✓",
                "Interviste inviate (0) ✓", "Sincronizzazione completata", "Chiudi"), lines);

        // The log reported 3 questionnaires, but only 2 are active, so one of those downloaded
        // arrives inactive.
        assertEquals(2, TestSupport.count("SELECT COUNT(*) FROM AnagQuestionario WHERE attivo = 1"));
        assertEquals(20, TestSupport.count("SELECT COUNT(*) FROM AnagDomanda"));
        assertEquals(40, TestSupport.count("SELECT COUNT(*) FROM AnagRisposta"));
        assertEquals(3, TestSupport.count("SELECT COUNT(*) FROM Coerenza"));
        // count() returns the first column of the first row, so here it reads a next-question id
        // rather than a count: answer 2 of question 3 leads to question 6.
        assertEquals(6, TestSupport.count("SELECT nextdmnid FROM Condizione WHERE srcdmnid = 3 AND rspid = 2"));
        assertEquals(2, TestSupport.count("SELECT COUNT(*) FROM InfoDomanda"));
        assertEquals(2, TestSupport.count("SELECT COUNT(*) FROM Regione"));
        assertEquals(3, TestSupport.count("SELECT COUNT(*) FROM Provincia"));
        assertEquals(4, TestSupport.count("SELECT COUNT(*) FROM Localita"));
        assertEquals(4, TestSupport.count("SELECT COUNT(*) FROM Nazione"));
        assertEquals(2, TestSupport.count("SELECT COUNT(*) FROM Intervista"));
        assertEquals(2, TestSupport.count("SELECT COUNT(*) FROM QstInIntervista"));
        // lastsync begins with today's date in the default DB format; the substring keeps the
        // first 8 of its 14 characters.
        assertEquals(Util.dateDateToStrDB(new Date()), pref.getString("lastsync", "").substring(0, 8));
        assertEquals("Buon lavoro", pref.getString("messaggio", null));

        // The last child of the log is the close button, and clicking it finishes the screen.
        log.getChildAt(log.getChildCount() - 1).performClick();
        assertTrue(sync.isFinishing());
    }

    @Test
    public void syncUploadsClosedInterviewsPhotosAndDeviceAndBringsSentOnesBack() throws Exception {
        SharedPreferences pref = TestSupport.prefs("rossi", "apollo1");
        String today = Util.dateDateToStrDB(new Date(), "yyyyMMddHHmm");
        // Adds a closed interview (stato 2) with three answer rows, two of which name photo files,
        // and an open interview (stato 1) with one row.
        TestSupport.addAnswers("chiusa", today, 2, new Object[]{2, 1, 1, 0, 13, "7"}, new Object[]{2, 11, 1, 0, 5, "foto1.jpg"},
                new Object[]{2, 12, 1, 0, 5, "foto2.jpg"});
        TestSupport.addAnswers("aperta", today, 1, new Object[]{2, 1, 1, 0, 13, "7"});
        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // The same arbitrary bytes go under both photo names, so reading one back from the server
        // proves the upload carried the file's content.
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(new File(pictures, "foto1.jpg").toPath(), photo);
        Files.write(new File(pictures, "foto2.jpg").toPath(), photo);

        List<String> lines = runSync();
        // The count of 3 matches the closed interview's three rows; the open interview's row is
        // not sent.
        assertTrue(lines.toString(), lines.contains("Invio interviste (3) ✓"));
        assertTrue(lines.toString(), lines.contains("Invio immagine foto1.jpg (1) ✓"));
        assertTrue(lines.toString(), lines.contains("Invio immagine foto2.jpg (1) ✓"));
        assertTrue(lines.toString(), lines.contains("Dati del dispositivo (0) ✓"));
        // All three rows of the closed interview move to stato 3, while the open one keeps stato
        // 1.
        assertEquals(3, TestSupport.count("SELECT COUNT(*) FROM FactQuestionario WHERE _id = 'chiusa' AND stato = 3"));
        assertEquals(1, TestSupport.count("SELECT stato FROM FactQuestionario WHERE _id = 'aperta'"));
        // Once both photos are sent, no Media row is left with a stato other than 0.
        assertEquals(0, TestSupport.count("SELECT COUNT(*) FROM Media WHERE stato <> 0"));
        assertTrue(pref.contains("lastsync"));
        try (InputStream in = new URL(TestSupport.serverUrl() + "media/getimg/rossi/apollo1/foto1.jpg").openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }

        // After the local rows are deleted, the next sync fetches them from the server.
        // "Interviste inviate" restores all three rows with stato 3, including the photo answer
        // with formato 5.
        TestSupport.db().execSQL("DELETE FROM FactQuestionario WHERE _id = 'chiusa'");
        lines = runSync();
        assertTrue(lines.toString(), lines.contains("Interviste inviate (3) ✓"));
        assertEquals(3, TestSupport.count("SELECT COUNT(*) FROM FactQuestionario WHERE _id = 'chiusa' AND stato = 3"));
        assertEquals(1, TestSupport.count("SELECT COUNT(*) FROM FactQuestionario WHERE risposta = 'foto1.jpg' AND formato = 5"));
    }

    @Test
    public void failedSyncWritesNothingAndKeepsLastsyncAndForceFlags() {
        // A wrong password makes every server call fail. lastsync and both flags are set
        // beforehand to show that a failed sync leaves them as they were.
        SharedPreferences pref = TestSupport.prefs("rossi", "sbagliata");
        pref.edit().putString("lastsync", "20161201000000").putBoolean("forcesync", true)
                .putBoolean("synchistory", true).commit();
        TestSupport.addAnswers("chiusa", "201612011030", 2, new Object[]{2, 1, 1, 0, 13, "7"});

        runSync();
        // Nothing downloaded is written, and the closed interview keeps stato 2 instead of being
        // marked sent.
        assertEquals(0, TestSupport.count("SELECT COUNT(*) FROM AnagQuestionario"));
        assertEquals(0, TestSupport.count("SELECT COUNT(*) FROM Regione"));
        assertEquals(2, TestSupport.count("SELECT stato FROM FactQuestionario WHERE _id = 'chiusa'"));
        assertEquals("20161201000000", pref.getString("lastsync", null));
        assertTrue(pref.getBoolean("forcesync", false));
        assertTrue(pref.getBoolean("synchistory", false));
        assertNull(pref.getString("messaggio", null));

        // With the right password the same sync succeeds: it downloads the 3 questionnaires,
        // clears both flags and replaces lastsync.
        pref.edit().putString("password", "apollo1").commit();
        runSync();
        assertEquals(3, TestSupport.count("SELECT COUNT(*) FROM AnagQuestionario"));
        assertFalse(pref.getBoolean("forcesync", true));
        assertFalse(pref.getBoolean("synchistory", true));
        assertFalse("20161201000000".equals(pref.getString("lastsync", null)));
    }

    @Test
    public void rowsThatCannotBeStoredFailTheSyncWithNoRows() {
        SharedPreferences pref = TestSupport.prefs("rossi", "apollo1");
        TestSupport.addAnswers("chiusa", Util.dateDateToStrDB(new Date(), "yyyyMMddHHmm"), 2, new Object[]{2, 1, 1, 0, 13, "7"});
        // A database that refuses every new or changed row, as a full disk does.
        for (String table : List.of("AnagQuestionario", "AnagDomanda", "AnagRisposta", "Coerenza", "Condizione", "InfoDomanda",
                "Localita", "Provincia", "Regione", "Nazione", "Intervista", "QstInIntervista", "FactQuestionario")) {
            for (String event : List.of("INSERT", "UPDATE")) {
                // Each trigger aborts its statement before any change, so every table stays as it
                // was; 13 tables times 2 events make 26 triggers.
                TestSupport.db().execSQL("CREATE TRIGGER pieno_" + event + "_" + table + " BEFORE " + event + " ON " + table
                        + " BEGIN SELECT RAISE(ABORT, 'disco pieno'); END");
            }
        }
        List<String> lines = runSync();
        // Every task still ends with a check mark but reports 0 rows, since none could be stored.
        assertTrue(lines.toString(), lines.containsAll(List.of("Questionari (0) ✓", "Domande (0) ✓", "Risposte (0) ✓",
                "Regole di coerenza (0) ✓", "Condizioni di salto (0) ✓", "Guide alle domande (0) ✓", "Località (0) ✓",
                "Province (0) ✓", "Regioni (0) ✓", "Nazioni (0) ✓", "Indagini (0) ✓", "Questionari delle indagini (0) ✓",
                "Invio interviste (0) ✓", "Interviste inviate (0) ✓")));
        // A sync that stores no rows counts as failed, so lastsync is never written.
        assertFalse(pref.contains("lastsync"));
    }

    @Test
    public void serverErrorsEndLoginAndSyncAsFailed() throws Exception {
        // Port 0 lets the OS choose a free port. The handler answers every request with HTTP 500
        // and no body, since a length of -1 sends none.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        down.start();
        SharedPreferences pref = TestSupport.prefs("rossi", "apollo1");
        // Overrides the URL written by prefs(), so both the sync and the login below go to the
        // failing server.
        pref.edit().putString(Const._SHAREDPREFWSURL, "http://127.0.0.1:" + down.getAddress().getPort() + "/ApolloWSR/wsr/").commit();
        TestSupport.addAnswers("chiusa", Util.dateDateToStrDB(new Date(), "yyyyMMddHHmm"), 2, new Object[]{2, 1, 1, 0, 13, "7"});
        try {
            List<String> lines = runSync();
            // Even a failed sync ends its log with the close button.
            assertEquals("Chiudi", lines.get(lines.size() - 1));
            assertFalse(pref.contains("lastsync"));
            assertEquals(2, TestSupport.count("SELECT stato FROM FactQuestionario WHERE _id = 'chiusa'"));

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((EditText) main.findViewById(R.id.txtUser)).setText("rossi");
            ((EditText) main.findViewById(R.id.txtPassword)).setText("apollo1");
            main.findViewById(R.id.btnLogin).performClick();
            TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 1);
            // Against the failing server, login reports the server as unreachable.
            assertEquals("Server non raggiungibile", ShadowToast.getTextOfLatestToast());
        } finally {
            // This server is not handled by setUp and stopServer, so it is stopped here even when
            // an assert fails.
            down.stop(0);
        }
    }

    @Test
    public void monthlyCleanUpRemovesOldSentInterviewsAndSentMedia() {
        SharedPreferences pref = TestSupport.prefs("rossi", "apollo1");
        // Start times 100 days back make two old interviews, one sent (stato 3) and one open
        // (stato 1). Only the sent one is removed, and the recent sent one also stays.
        Calendar old = Calendar.getInstance();
        old.add(Calendar.DATE, -100);
        TestSupport.addAnswers("vecchia", Util.dateDateToStrDB(old.getTime(), "yyyyMMddHHmm"), 3, new Object[]{2, 1, 1, 0, 13, "7"});
        TestSupport.addAnswers("vecchia-aperta", Util.dateDateToStrDB(old.getTime(), "yyyyMMddHHmm"), 1, new Object[]{2, 1, 1, 0, 13, "7"});
        TestSupport.addAnswers("recente", Util.dateDateToStrDB(new Date(), "yyyyMMddHHmm"), 3, new Object[]{2, 1, 1, 0, 13, "7"});
        // A Media row with stato 0 is removed by the clean-up, while the one with stato 2 stays.
        // lastclear then holds the current year and month as yyyyMM.
        TestSupport.db().execSQL("INSERT INTO Media VALUES ('inviata.jpg', 0)");
        TestSupport.db().execSQL("INSERT INTO Media VALUES ('dascaricare.jpg', 2)");

        runSync();
        assertEquals(0, TestSupport.count("SELECT COUNT(*) FROM FactQuestionario WHERE _id = 'vecchia'"));
        assertEquals(1, TestSupport.count("SELECT COUNT(*) FROM FactQuestionario WHERE _id = 'vecchia-aperta'"));
        assertEquals(1, TestSupport.count("SELECT COUNT(*) FROM FactQuestionario WHERE _id = 'recente'"));
        assertEquals(0, TestSupport.count("SELECT COUNT(*) FROM Media WHERE nomefile = 'inviata.jpg'"));
        assertEquals(1, TestSupport.count("SELECT COUNT(*) FROM Media WHERE nomefile = 'dascaricare.jpg'"));
        assertEquals(Util.dateDateToStrDB(new Date(), "yyyyMM"), pref.getString("lastclear", null));
    }

    @Test
    public void fullSyncRemovesRowsTheServerNoLongerSendsIncrementalKeepsThem() {
        TestSupport.prefs("rossi", "apollo1");
        // The SyncManager is built directly on a new sync screen, so one task can run outside the
        // full sync.
        SyncManager manager = new SyncManager(Robolectric.buildActivity(SyncActivity.class).setup().get());
        String url = TestSupport.serverUrl();
        String now = Util.dateDateToStrDB(new Date(), "yyyyMMddHHmmss");
        // Adds a local question 99 that the server does not send.
        TestSupport.db().execSQL("INSERT INTO AnagDomanda (qstid, dmnid, descrizione, ordinamento, attivo) VALUES (2, 99, 'Locale', 5, 1)");

        // With now as the last-sync time, the local row survives: the server's 20 questions plus
        // question 99 make 21.
        new AnagDmnSync(manager, now, false).execute(url, "rossi", "apollo1", now);
        // The task runs in the background, so the looper is idled until the table reaches the
        // expected count.
        TestSupport.idleUntil(() -> TestSupport.count("SELECT COUNT(*) FROM AnagDomanda") == 21);
        assertEquals(1, TestSupport.count("SELECT COUNT(*) FROM AnagDomanda WHERE dmnid = 99"));

        // With an older last-sync time, question 99 is removed and only the server's 20 questions
        // remain.
        new AnagDmnSync(manager, now, false).execute(url, "rossi", "apollo1", "20161201000000");
        TestSupport.idleUntil(() -> TestSupport.count("SELECT COUNT(*) FROM AnagDomanda") == 20);
        assertEquals(0, TestSupport.count("SELECT COUNT(*) FROM AnagDomanda WHERE dmnid = 99"));
    }

    @Test
    public void mediaDownloadWritesAKeptImageIntoThePicturesFolder() throws Exception {
        TestSupport.prefs("rossi", "apollo1");
        // This closed interview's answer names foto2.jpg, so the first sync uploads the file and
        // the server keeps a copy of it.
        TestSupport.addAnswers("chiusa", Util.dateDateToStrDB(new Date(), "yyyyMMddHHmm"), 2, new Object[]{2, 11, 1, 0, 5, "foto2.jpg"});
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "foto2.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        runSync();
        // Deletes the local copy so that the download has to recreate it.
        assertTrue(photo.delete());

        assertEquals("Scarico immagine (1) ✓", download("foto2.jpg"));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(photo.toPath()));
        // A name the server does not have logs 0 rows and creates no file.
        assertEquals("Scarico immagine (0) ✓", download("mancante.jpg"));
        assertFalse(new File(photo.getParentFile(), "mancante.jpg").exists());
    }

    @Test
    public void mediaUploadOfAFileNoLongerThereMarksItSentAndReportsOnce() {
        TestSupport.prefs("rossi", "apollo1");
        // Adds a Media row with stato 1 for a file that was never written.
        TestSupport.db().execSQL("INSERT INTO Media VALUES ('sparita.jpg', 1)");
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        // MediaUpload runs alone, yet its log still ends with the completion line and the close
        // button, and the row leaves stato 1 although there was no file to send.
        new MediaUpload(new SyncManager(sync), "sparita.jpg").execute(TestSupport.serverUrl(), "rossi", "apollo1");
        assertEquals(List.of("Invio immagine sparita.jpg (1) ✓", "Sincronizzazione completata", "Chiudi"),
                lines(TestSupport.waitSync(sync)));
        assertEquals(0, TestSupport.count("SELECT COUNT(*) FROM Media WHERE stato = 1"));
    }

    @Test
    public void aPhotoStoredWithItsFullPathIsUploadedByItsName() throws Exception {
        TestSupport.prefs("rossi", "apollo1");
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "foto3.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{5, 6});
        // The answer holds the photo's full path, yet the server serves the photo under its bare
        // file name.
        TestSupport.addAnswers("chiusa", Util.dateDateToStrDB(new Date(), "yyyyMMddHHmm"), 2, new Object[]{2, 11, 1, 0, 5, photo.getPath()});
        List<String> lines = runSync();
        assertTrue(lines.toString(), lines.contains("Invio immagine foto3.jpg (1) ✓"));
        try (InputStream in = new URL(TestSupport.serverUrl() + "media/getimg/rossi/apollo1/foto3.jpg").openStream()) {
            assertArrayEquals(new byte[]{5, 6}, in.readAllBytes());
        }
    }

    /** Runs a MediaDownload built with a SyncManager of a new sync screen; returns its log line. */
    private static String download(String asName) {
        // Each download gets its own sync screen, so the log starts empty and its first line
        // belongs to this download.
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        String url = TestSupport.serverUrl();
        new MediaDownload(new SyncManager(sync), asName).execute(url, "rossi", "apollo1");
        return lines(TestSupport.waitSync(sync)).get(0);
    }

    @Test
    public void questionarioUploadMarksTheInterviewSentOnlyWhenTheServerAcceptsTheRow() {
        TestSupport.prefs("rossi", "apollo1");
        String today = Util.dateDateToStrDB(new Date(), "yyyyMMddHHmm");
        // 'chiusa' uses questionnaire 2, while 'ignota' uses questionnaire 9, whose rows the
        // checks below show the server does not accept.
        TestSupport.addAnswers("chiusa", today, 2, new Object[]{2, 1, 1, 0, 13, "7"}, new Object[]{2, 3, 1, 0, 1, "1"});
        TestSupport.addAnswers("ignota", today, 2, new Object[]{9, 1, 1, 0, 13, "7"});
        SyncManager manager = new SyncManager(Robolectric.buildActivity(SyncActivity.class).setup().get());
        String url = TestSupport.serverUrl();

        new QuestionarioUpload(manager, new QuestType(4, "ignota", today, 9, 1, 1, 0, 13, "7", 0)).execute(url, "rossi", "apollo1");
        new QuestionarioUpload(manager, new QuestType(4, "chiusa", today, 2, 1, 1, 0, 13, "7", 0)).execute(url, "rossi", "apollo1");
        // Waits for the first row at stato 3. Both rows of 'chiusa' must then be marked sent,
        // while 'ignota' stays at stato 2.
        TestSupport.idleUntil(() -> TestSupport.count("SELECT COUNT(*) FROM FactQuestionario WHERE stato = 3") > 0);
        assertEquals(2, TestSupport.count("SELECT COUNT(*) FROM FactQuestionario WHERE _id = 'chiusa' AND stato = 3"));
        assertEquals(2, TestSupport.count("SELECT stato FROM FactQuestionario WHERE _id = 'ignota'"));
    }
}
