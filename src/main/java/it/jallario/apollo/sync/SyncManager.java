/*
 * Runs a two-way sync between the local SQLite data and a remote web service. doSync reads
 * credentials and flags from shared preferences and checks connectivity. It then starts a login
 * task, queues uploads of device details, closed questionnaires and pending images, and starts one
 * download task per data set. Each task kept in syncList reports back through onEndedSync, which
 * removes it and ANDs its result into bRetVal. When the set empties, a fully successful run saves
 * its start timestamp and clears the force and history flags, and a monthly purge of old data runs
 * whenever the stored month differs from the current one.
 */
package it.jallario.apollo.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import it.jallario.apollo.db.DBHelper;
import it.jallario.apollo.db.DBMedia;
import it.jallario.apollo.domain.AnagFormato;
import it.jallario.apollo.domain.DispositivoList;
import it.jallario.apollo.domain.DispositivoType;
import it.jallario.apollo.domain.LoginType;
import it.jallario.apollo.domain.QuestList;
import it.jallario.apollo.domain.QuestType;
import it.jallario.apollo.domain.Status;
import it.jallario.apollo.interfaces.IAsyncTask;
import it.jallario.apollo.interfaces.ILoginListener;
import it.jallario.apollo.interfaces.ISyncListener;
import it.jallario.apollo.util.Const;
import it.jallario.apollo.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;

import org.springframework.core.io.FileSystemResource;

public class SyncManager implements ILoginListener {

    /**
     * Default base URL, used only when shared preferences hold no service URL of their own.
     */
    public static final String WSURL = "https://ws.apollo-sync.example/ApolloWSR/wsr/";

    /**
     * Supplies the Context used for preferences, database, storage and connectivity, and receives
     * the start, per-task and completion callbacks.
     */
    private ISyncListener                   mParent;
    private SharedPreferences               sharedPref;
    /**
     * Tasks still in flight for the current run; the run counts as finished the moment this set
     * becomes empty in onEndedSync.
     */
    private HashSet<AsyncTask>              syncList;
    private boolean                         bForce;
    private boolean                         bHistory;
    private String                          _sUser;
    private String                          _sPass;
    private String                          _sSync;
    private String                          _sCurrent;
    private String                          _sUrl;
    /**
     * AND of every task result reported in the current run; reset to true when a run starts, so
     * one failed task marks the whole run as failed.
     */
    private boolean                         bRetVal;
    /**
     * Static, so it is shared by every SyncManager; it stays null until checkDbHelper creates it,
     * and each method that reads the field calls checkDbHelper first.
     */
    private static DBHelper                 dbHelper;

    /**
     * Set when a run starts and cleared when the last tracked task ends; doSync refuses to start
     * while it is true.
     */
    public  boolean                         isRunning;


    /**
     * The parent must already be able to return a Context here, because the preferences are opened
     * from it inside the constructor.
     */
    public SyncManager(ISyncListener aParent) {
        mParent = aParent;
        sharedPref = getCurContext().getSharedPreferences(
                Const._SHAREDPREFNAME, Context.MODE_PRIVATE);
        syncList = new HashSet<>();
        isRunning = false;
    }

    public Context getCurContext() {
        return mParent.getContext();
    }


    public void doSync() {
        // Minimum timestamp, in the same yyyyMMddHHmmss layout as _sCurrent, that asks each
        // download task for the full data set.
        final String sFull = "20100101010101";
        _sUser = sharedPref.getString(Const._SHAREDPREFUSER, null);
        _sPass = sharedPref.getString(Const._SHAREDPREFPASS, null);
        bHistory = sharedPref.getBoolean(Const._SHAREDPREFSYNCHISTORY, false);
        bForce = bHistory || sharedPref.getBoolean(Const._SHAREDPREFFORCESYNC, false);
        _sSync = sharedPref.getString(Const._SHAREDPREFSYNC, "20100101010101");
        // Captured before any task starts; onEndedSync stores this value as the last sync time,
        // and only when every task succeeded.
        _sCurrent = Util.dateDateToStrDB(new Date(), "yyyyMMddHHmmss");

        _sUrl = sharedPref.getString(Const._SHAREDPREFWSURL, WSURL);

        // la sincronizzazione parte sempre dalla data minima
        _sSync = sFull;

        // Stays "0" when the package lookup fails, so the login call still receives a version
        // argument.
        String lsVersion = "0";
        try {
            PackageInfo pInfo = getCurContext().getPackageManager().getPackageInfo(getCurContext().getPackageName(), 0);
            lsVersion = Integer.toString(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("it.jallario.apollo", "Name not found: " + e.getLocalizedMessage());
        }

        // Without a connection, or with a run already in progress, doSync returns without calling
        // syncStarted or starting any task.
        if (!isRunning && doCheckConnection()) {
            isRunning = true;
            bRetVal = true;

            mParent.syncStarted();
            // LoginSync is not put in syncList, so the end of the run is decided only by the tasks
            // added to the set below.
            new LoginSync(this).execute(_sUrl, _sUser, _sPass, lsVersion);

            // Order matters: doUploadQst writes its Media rows before doUploadImages queries the
            // Media table further down.
            doUploadDsp();
            doUploadQst();

            // AsyncTask.execute returns the task itself, so the set stores the same instances that
            // later arrive in onEndedSync. Because _sSync was just overwritten with sFull, every
            // task here receives the minimum date whether or not bForce is set.
            syncList.add(new AnagQstSync(this, _sCurrent, bForce)
                    .execute(_sUrl, _sUser, _sPass, bForce ? sFull : _sSync));
            syncList.add(new AnagDmnSync(this, _sCurrent, bForce)
                    .execute(_sUrl, _sUser, _sPass, bForce ? sFull : _sSync));
            syncList.add(new AnagRspSync(this, _sCurrent, bForce)
                    .execute(_sUrl, _sUser, _sPass, bForce ? sFull : _sSync));
            syncList.add(new CoerenzaSync(this, _sCurrent, bForce)
                    .execute(_sUrl, _sUser, _sPass, bForce ? sFull : _sSync));
            syncList.add(new CondizioneSync(this, _sCurrent, bForce)
                    .execute(_sUrl, _sUser, _sPass, bForce ? sFull : _sSync));
            syncList.add(new InfoDmnSync(this, _sCurrent, bForce)
                    .execute(_sUrl, _sUser, _sPass, bForce ? sFull : _sSync));
            syncList.add(new LocalitaSync(this, _sCurrent, bForce)
                    .execute(_sUrl, _sUser, _sPass, bForce ? sFull : _sSync));
            syncList.add(new ProvinciaSync(this, _sCurrent, bForce)
                    .execute(_sUrl, _sUser, _sPass, bForce ? sFull : _sSync));
            syncList.add(new RegioneSync(this, _sCurrent, bForce)
                    .execute(_sUrl, _sUser, _sPass, bForce ? sFull : _sSync));

            syncList.add(new NazioneSync(this, _sCurrent, bForce)
                    .execute(_sUrl, _sUser, _sPass, bForce ? sFull : _sSync));
            syncList.add(new AnagIntervistaSync(this, _sCurrent, bForce)
                    .execute(_sUrl, _sUser, _sPass, bForce ? sFull : _sSync));
            syncList.add(new QstInIntervistaSync(this, _sCurrent, bForce)
                    .execute(_sUrl, _sUser, _sPass, bForce ? sFull : _sSync));
            syncList.add(new ConfSync(this)
                    .execute(_sUrl, _sUser, _sPass, bForce ? sFull : _sSync));
            syncList.add(new QuestionarioSync(this, bForce)
                    .execute(_sUrl, _sUser, _sPass, bForce ? sFull : _sSync));

            doUploadImages();
        }
    }

    public void onStartedSync(IAsyncTask aTask) {
        mParent.startLogItem(aTask);
    }
    /**
     * Called once per finished task. The contains check lets tasks that were never added, such as
     * the login, pass through without touching the set.
     */
    public void onEndedSync(IAsyncTask aTask, boolean abRetval, int aiRows) {
        if (syncList.contains(aTask)) {
            syncList.remove(aTask);
        }
        mParent.stopLogItem(aTask, aiRows);
        bRetVal = bRetVal && abRetval;

        // Only the last tracked task to end reaches this block, so saving preferences and the
        // completion callback run once per run.
        if (syncList.isEmpty()) {
            isRunning = false;
            SharedPreferences.Editor editor = sharedPref.edit();
            // A run with any failed task saves nothing, so the force and history flags stay set
            // and apply again on the next run.
            if (bRetVal) {
                editor.putString(Const._SHAREDPREFSYNC, _sCurrent);
                if (bForce) {
                    editor.putBoolean(Const._SHAREDPREFFORCESYNC, false);
                }
                if (bForce || bHistory) {
                    editor.putBoolean(Const._SHAREDPREFSYNCHISTORY, false);
                }

                editor.commit();
            }
            // The parent is told the run completed whether it succeeded or failed.
            mParent.syncCompleted();

            // una volta al mese puliamo i dati vecchi.
            final String lsCurMonth = Util.dateDateToStrDB(new Date(), "yyyyMM");
            final String lsLastClear = sharedPref.getString(Const._SHAREDPREFLASTCLS,
                    "201001");
            // Runs after every completed run, successful or not. The month is saved only when
            // doClearOldData returns true, so a failed purge is tried again on the next completed
            // run.
            if (!lsLastClear.equalsIgnoreCase(lsCurMonth)) {
                if (doClearOldData()) {
                    editor.putString(Const._SHAREDPREFLASTCLS, lsCurMonth);
                    editor.commit();
                }
            }

        }
    }

    /**
     * Creates the shared helper lazily on first use; later calls return the cached instance.
     */
    private DBHelper checkDbHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getHelper(getCurContext());
        }
        return dbHelper;
    }

    /**
     * Collects device properties as name/value pairs. Each value is read in its own try block, so
     * one failing property is logged and skipped without losing the rest.
     */
    private void doUploadDsp() {
        DispositivoList dspList = new DispositivoList();
        dspList.setData(new ArrayList<DispositivoType>());

        // BASE_OS is read only on API levels above LOLLIPOP_MR1, the first level where that field
        // exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                dspList.getData().add(new DispositivoType("BASE_OS", Build.VERSION.BASE_OS));
            } catch (Exception e) {
                Log.w("UploadDsp", e.getLocalizedMessage());
            }
        }

        try {
            dspList.getData().add(new DispositivoType("RELEASE",      Build.VERSION.RELEASE));
        } catch (Exception e) {
            Log.w("UploadDsp", e.getLocalizedMessage());
        }

        try {
            dspList.getData().add(new DispositivoType("SDK_INT",     Integer.toString(Build.VERSION.SDK_INT)));
        } catch (Exception e) {
            Log.w("UploadDsp", e.getLocalizedMessage());
        }

        try {
            dspList.getData().add(new DispositivoType("MANUFACTURER", Build.MANUFACTURER));
        } catch (Exception e) {
            Log.w("UploadDsp", e.getLocalizedMessage());
        }

        try {
            dspList.getData().add(new DispositivoType("MODEL",        Build.MODEL));
        } catch (Exception e) {
            Log.w("UploadDsp", e.getLocalizedMessage());
        }

        try {
            dspList.getData().add(new DispositivoType("BRAND",        Build.BRAND));
        } catch (Exception e) {
            Log.w("UploadDsp", e.getLocalizedMessage());
        }

        try {
            dspList.getData().add(new DispositivoType("PRODUCT",      Build.PRODUCT));
        } catch (Exception e) {
            Log.w("UploadDsp", e.getLocalizedMessage());
        }

        try {
            dspList.getData().add(new DispositivoType("EXTSPACE",     getAvailableExternalMemorySize()));
        } catch (Exception e) {
            Log.w("UploadDsp", e.getLocalizedMessage());
        }

        try {
            dspList.getData().add(new DispositivoType("INTSPACE",     getAvailableInternalMemorySize()));
        } catch (Exception e) {
            Log.w("UploadDsp", e.getLocalizedMessage());
        }


        // The upload is queued and tracked only when at least one property was collected.
        if (!dspList.getData().isEmpty()) {
            syncList.add(new DispositivoListUpload(this, dspList).execute(_sUrl, _sUser, _sPass));
        }
    }

    /**
     * Free bytes on the data partition, computed as available blocks times block size and passed
     * to formatSize.
     */
    public static String getAvailableInternalMemorySize() throws Exception {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return formatSize(availableBlocks * blockSize);
    }

    /**
     * Returns "ND" when external storage is not mounted; otherwise the free bytes on it, formatted
     * the same way as internal space.
     */
    public static String getAvailableExternalMemorySize() throws Exception {
        String s = "ND";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            s = formatSize(availableBlocks * blockSize);
        }
        return s;
    }

    /**
     * Scales by 1024 at most twice, so MB is the largest unit, then adds thousands separators.
     * Example: 5,368,709,120 bytes becomes 5,242,880 KB, then 5120 MB, which prints as "5,120MB";
     * 512 bytes prints as "512" with no suffix.
     */
    public static String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Inserts a comma every three digits, working from the right; numbers of three digits or
        // fewer are left unchanged.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    /**
     * Sends every questionnaire answer in the closed state. It first registers closed photo
     * answers in Media, using the answer value as the file name.
     */
    private void doUploadQst() {
        checkDbHelper();

        // OR IGNORE skips any row that would break a constraint on Media, so running this again
        // does not fail on rows that already exist.
        String lSql = "INSERT OR IGNORE INTO Media SELECT risposta, 1 FROM FactQuestionario " +
                "WHERE stato = ? AND formato = ? ";
        SQLiteDatabase mDb = dbHelper.getWritableDatabase();
        SQLiteStatement update = mDb.compileStatement(lSql);
        update.bindString(1, Integer.toString(Status._CLOSED.getId()));
        update.bindString(2, Integer.toString(AnagFormato.PHOTO.getId()));
        update.executeUpdateDelete();

        Cursor curQst = dbHelper.getReadableDatabase().query("FactQuestionario",
                new String[]{"_id",
                        "fonte",
                        "dataintervista",
                        "formato",
                        "qstid",
                        "dmnid",
                        "rspid",
                        "progressivo",
                        "risposta",
                        "cancellata"},
                "stato = ? ",
                new String[]{Integer.toString(Status._CLOSED.getId())},
                null, null, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and the list stays empty.
        curQst.moveToFirst();

        QuestList qstList = new QuestList();

        qstList.setData(new ArrayList<QuestType>());
        while (!curQst.isAfterLast()) {
            QuestType lItem = new QuestType();
            lItem.setFonte(curQst.getInt(curQst.getColumnIndex("fonte")));
            lItem.setFactQuestionarioId(curQst.getString(curQst.getColumnIndex("_id")));
            lItem.setDataIntervista(curQst.getString(curQst.getColumnIndex("dataintervista")));
            lItem.setQstid(curQst.getInt(curQst.getColumnIndex("qstid")));
            lItem.setDmnid(curQst.getInt(curQst.getColumnIndex("dmnid")));
            lItem.setRspid(curQst.getInt(curQst.getColumnIndex("rspid")));
            lItem.setProgressivo(curQst.getInt(curQst.getColumnIndex("progressivo")));
            lItem.setFormato(curQst.getInt(curQst.getColumnIndex("formato")));
            // A null answer is sent as an empty string.
            lItem.setRisposta(curQst.getString(curQst.getColumnIndex("risposta")) != null ? curQst.getString(curQst.getColumnIndex("risposta")) : "");
            lItem.setCanceled(curQst.getInt(curQst.getColumnIndex("cancellata")));
            qstList.getData().add(lItem);
            curQst.moveToNext();
        }
        curQst.close();

        // Nothing is queued or tracked when there are no closed answers.
        if (!qstList.getData().isEmpty()) {
            syncList.add(new QuestionarioListUpload(this, qstList).execute(_sUrl, _sUser, _sPass));
        }

    }

    /**
     * Starts one upload per Media row waiting to be sent whose file exists in the app's external
     * pictures folder. Rows whose file is missing are set to stato 0, which the monthly purge
     * later deletes.
     */
    private void doUploadImages() {
        checkDbHelper();

        ArrayList<String> sToDelete = new ArrayList<>();
        Cursor curMed = dbHelper.getReadableDatabase().query("Media",
                new String[]{"nomefile"},
                "stato = ? ",
                new String[]{Integer.toString(DBMedia.STATO_TOUPLOAD)},
                null, null, null);
        curMed.moveToFirst();

        while (!curMed.isAfterLast()) {
            String lItem = curMed.getString(curMed.getColumnIndex("nomefile"));
            // Stored names may carry a path; only the part after the last slash is used to find
            // the file, for example "dir/a.jpg" becomes "a.jpg".
            if (lItem.indexOf("/") >= 0) {
                int lIdx = lItem.lastIndexOf("/");
                lItem = lItem.substring(lIdx + 1);
            }
            final File storageDir = getCurContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            FileSystemResource mResource = new FileSystemResource(storageDir.getPath() + "/" + lItem);
            if (mResource.exists()) {
                syncList.add(new MediaUpload(this, lItem).execute(_sUrl, _sUser, _sPass));
            } else {
                // The stored value is kept as read, path included, because the update below
                // matches nomefile exactly.
                sToDelete.add(curMed.getString(curMed.getColumnIndex("nomefile")));
            }

            curMed.moveToNext();
        }
        curMed.close();

        // All missing-file updates share one transaction; endTransaction commits them only if
        // setTransactionSuccessful was reached without an exception.
        if (!sToDelete.isEmpty()) {
            SQLiteDatabase mDb = dbHelper.getWritableDatabase();
            try {
                mDb.beginTransaction();
                String lSql = "Update Media set stato = 0 WHERE nomefile = ? ";
                SQLiteStatement update;
                for (String lIt : sToDelete) {
                    update = mDb.compileStatement(lSql);
                    update.bindString(1, lIt);
                    update.executeUpdateDelete();
                }
                mDb.setTransactionSuccessful();
            } catch (Exception e) {
                Log.w("it.jallario.apollo", "doUploadImages " + e.getLocalizedMessage());
            } finally {
                mDb.endTransaction();
            }
        }
    }

    /**
     * Returns true only when both deletes and the image cleanup finished without an exception.
     */
    private boolean doClearOldData() {
        boolean rtVal = false;
        checkDbHelper();
        SQLiteDatabase mDb = dbHelper.getWritableDatabase();
        try {

            Date lDate = new Date();
            Calendar cal = new GregorianCalendar();
            cal.setTime(lDate);
            // Cutoff is 90 days before the current time; only rows in the sent state with an older
            // interview date are removed.
            cal.add(Calendar.DATE, -90);
            String lsDataMinima = Util.dateDateToStrDB(cal.getTime());

            mDb.beginTransaction();
            String lSql = "DELETE FROM FactQuestionario" +
                    " WHERE dataintervista < " + lsDataMinima +
                    " AND stato = " + Status._SENT.getId();
            SQLiteStatement lDelete = mDb.compileStatement(lSql);
            lDelete.executeUpdateDelete();

            // Removes the Media rows that doUploadImages marked as having no file.
            lSql = "DELETE FROM Media WHERE stato = 0";
            lDelete = mDb.compileStatement(lSql);
            lDelete.executeUpdateDelete();
            mDb.setTransactionSuccessful();

            // Runs after the transaction is marked successful but before endTransaction in the
            // finally block. An exception here leaves rtVal false even though the deletes above
            // still commit.
            doDeleteOldImage();
            rtVal = true;
        }  catch (Exception e) {
            Log.w("it.jallario.apollo", "ClearOldData " + e.getLocalizedMessage());
        } finally {
            mDb.endTransaction();
        }
        return rtVal;
    }


    /**
     * Deletes each picture file that is no longer referenced, together with its Media rows.
     * Matching uses the bare file name.
     */
    private void doDeleteOldImage() {
        final File storageDir = getCurContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File[] files = storageDir.listFiles();
        if (files != null) {
            // Uses a local helper rather than the static field, so this method does not depend on
            // checkDbHelper having run.
            DBHelper dbHelper = DBHelper.getHelper(getCurContext());
            SQLiteDatabase mDbR = dbHelper.getReadableDatabase();
            SQLiteDatabase mDbW = dbHelper.getWritableDatabase();
            for (File lf : files) {
                Cursor curChk;
                // A file is kept if any questionnaire answer names it, or if it is still waiting
                // to be uploaded. Each file has its own try block, so one failure is logged and
                // the loop continues.
                boolean lbCanDelete = true;
                try {
                    // controllo che non ci sia ancora nella DB
                    curChk = mDbR.query("FactQuestionario", new String[]{"stato"}, "risposta = ? ", new String[]{lf.getName()}, null, null, null);
                    if (curChk.getCount() > 0) {
                        lbCanDelete = false;
                    }
                    curChk.close();

                    if (lbCanDelete) {
                        // controllo che non ci sia ancora nella DB
                        curChk = mDbR.query("Media", new String[]{"stato"}, "nomefile = ? AND stato = ? ", new String[]{lf.getName(), Integer.toString(DBMedia.STATO_TOUPLOAD)}, null, null, null);
                        if (curChk.getCount() > 0) {
                            lbCanDelete = false;
                        }
                        curChk.close();
                    }

                    // The Media rows are removed before the file itself; both happen only when
                    // neither check found a reference.
                    if (lbCanDelete) {
                        mDbW.delete("Media", "nomefile = ?", new String[]{lf.getName()});
                        lf.delete();
                    }
                } catch (Exception e) {
                    Log.w("it.jallario.apollo", "DeleteOldImage " + e.getLocalizedMessage());
                }
            }
        }
    }


    /**
     * True only when there is an active network and it reports being connected.
     */
    private boolean doCheckConnection() {

        ConnectivityManager cm = (ConnectivityManager)getCurContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Saves the credentials read at the start of doSync, plus the current time as the last login,
     * only when a login came back with a user id of zero or more. Otherwise commit is called on an
     * editor with no changes.
     */
    @Override
    public void setLoginOnlineResult(LoginType aLogin) {
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        if (aLogin != null) {
            if (aLogin.getUtenteid() > -1) {
                String _sLast = Util.dateDateToStrDB(new Date());
                prefEditor.putString(Const._SHAREDPREFUSER, _sUser);
                prefEditor.putString(Const._SHAREDPREFPASS, _sPass);
                prefEditor.putString(Const._SHAREDPREFLAST, _sLast);
            }
        }
        prefEditor.commit();

    }
}
