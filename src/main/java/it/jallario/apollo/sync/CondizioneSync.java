/*
 * Downloads Condizione rows for a user from the server as XML and merges them into the local
 * Condizione table, telling the SyncManager when the task starts and ends. doInBackground chooses
 * between a full and an incremental request and records the choice in syncComplete. onPostExecute
 * runs on the UI thread and reads that flag to decide whether local rows missing from the reply
 * are dropped. A full sync marks every row inactive, upserts the received rows, then deletes all
 * inactive rows, all inside one transaction.
 */
package it.jallario.apollo.sync;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;

import it.jallario.apollo.R;
import it.jallario.apollo.db.DBHelper;
import it.jallario.apollo.domain.CondizioneList;
import it.jallario.apollo.domain.CondizioneType;
import it.jallario.apollo.interfaces.IAsyncTask;
import it.jallario.apollo.util.Const;
import it.jallario.apollo.util.CustomClientHttpsFactory;

import java.util.Collections;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.xml.SimpleXmlHttpMessageConverter;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class CondizioneSync extends AsyncTask<String, Void, CondizioneList> implements
		IAsyncTask {

	private SyncManager syncManager;
	private String curDate;
	/**
	 * True means the reply is treated as the whole table, so local rows it leaves out are deleted.
	 * doInBackground may switch it to true when the day changed, and onPostExecute reads the value
	 * it left.
	 */
	private boolean syncComplete;

	public int getTaskID (){
		return R.string.CondizioneSync;
	}
	
	public String getTaskName (){
		return syncManager.getCurContext().getResources().getString(this.getTaskID());
	}
	
	/**
	 * aCurDateString and params[3] are compared by their first eight characters, so both need at
	 * least eight. A shorter one makes substring throw, and none of the catch blocks below handles
	 * that.
	 */
	public CondizioneSync (SyncManager aSyncManager, String aCurDateString, boolean aSyncComplete){
		syncManager = aSyncManager;
		curDate = aCurDateString;		
		syncComplete = aSyncComplete;
	}
	
	@Override
	protected CondizioneList doInBackground(String... params) {
		
        // Called on the worker thread before any argument check, so the manager hears of the start
        // even when too few params lead to a null result.
        syncManager.onStartedSync(this);
        
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setAccept(Collections.singletonList(new MediaType("application", "xml")));

		CondizioneList lTable = null;

		// params are base URL, user, password and last-sync stamp, filling the URL placeholders in
		// that order. With fewer than four, no request is made and the task ends as failed.
		if (params.length >= 4) {
			String url = params[0] + "quest/cnd/{user}/{password}/{lastsync}";

			try {
				// do the GET
				final RestTemplate restTemplate = new RestTemplate();

				restTemplate.getMessageConverters().add(
						new SimpleXmlHttpMessageConverter());
				
				restTemplate.setRequestFactory(new CustomClientHttpsFactory());
				
				// a new day forces a full sync from the base date
				String lsDate = "";
				if (syncComplete) {
					lsDate = Const.DATENULL;
				} else {
					// When the first eight characters match, only changes since params[3] are
					// requested. Any difference there resets the request to Const.DATENULL and
					// turns it into a full sync.
					if (params[3].substring(0, 8).equals(curDate.substring(0, 8))) {
						syncComplete = false;
						lsDate = params[3];
					} else {
						syncComplete = true;
						lsDate = Const.DATENULL;
					}

				}

				// Only HTTP status, connection and XML parse errors are caught below. Each of them
				// leaves lTable null.
				lTable = restTemplate.getForObject(url, CondizioneList.class, params[1], params[2], lsDate);
			} catch (HttpStatusCodeException e) {
				Log.w("it.jallario.apollo", "URL not found " + url
						+ " error: " + e.getLocalizedMessage());
			} catch (ResourceAccessException e) {
				Log.w("it.jallario.apollo", "URL not found " + url
						+ " error: " + e.getLocalizedMessage());
			} catch (HttpMessageNotReadableException e) {
				Log.e("it.jallario.apollo",
						"HttpMessageNotReadableException "
								+ CondizioneSync.class + " error: "
								+ e.getLocalizedMessage());
			}
		}

		return lTable;
	}

	@Override
	protected void onPostExecute(CondizioneList result) {
		super.onPostExecute(result);
		int liRows = 0; 
		
		// A reply with null data skips the database but still counts as success with 0 rows below.
		if (result != null && result.getData() != null) {
			// Counts every received row, inactive ones included.
			liRows = result.getData().size(); 
			
			// Cancello le righe in tabella se abbiamo ricevuto tutti i dati 
			DBHelper dbHelper = DBHelper.getHelper(syncManager.getCurContext());
			SQLiteDatabase mDb = dbHelper.getWritableDatabase();
			 
						
			try {
				// The mark, upsert and delete steps share one transaction, so any exception rolls
				// all three back, and failure is reported.
				mDb.beginTransaction();
				if (syncComplete) {
					String lSql = "Update Condizione set attivo = 0";
					SQLiteStatement lUpdate = mDb.compileStatement(lSql);
					lUpdate.execute();
					lUpdate.close();
				}
				                  
				// INSERT OR REPLACE overwrites a row that clashes with an existing key, so each
				// received row also resets attivo from its own flag. Every value is bound as its
				// decimal string.
				String lSql = "Insert or replace into Condizione(srcqstid, srcdmnid, qstid, dmnid, rspid, nextqstid, nextdmnid, oplogico, termina, attivo) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				SQLiteStatement merge = mDb.compileStatement(lSql);
			
				for (CondizioneType lIt : result.getData()) {
					merge.bindString(1,Integer.toString(lIt.getSrcqstid()));
					merge.bindString(2,Integer.toString(lIt.getSrcdmnid()));
					merge.bindString(3,Integer.toString(lIt.getQstid()));
					merge.bindString(4,Integer.toString(lIt.getDmnid()));
					merge.bindString(5,Integer.toString(lIt.getRspid()));
					merge.bindString(6,Integer.toString(lIt.getNextqstid()));
					merge.bindString(7,Integer.toString(lIt.getNextdmnid()));
					merge.bindString(8,Integer.toString(lIt.getOpLogico()));
					merge.bindString(9,Integer.toString(lIt.getTermina()));
					merge.bindString(10,(lIt.isAttivo() ? "1" : "0"));

					merge.executeUpdateDelete();
				}
				merge.close();

				// elimino tutti i record cons attivo 0
				lSql = "DELETE FROM Condizione WHERE attivo = 0 ";
				// Example: local rows A, B, C and a full sync receiving A active and B inactive.
				// The update clears all flags, the upsert sets A to 1 and B to 0, and this delete
				// removes B and C, keeping A. In an incremental sync only rows left with attivo 0
				// go, such as ones received inactive.
				SQLiteStatement mDelete = mDb.compileStatement(lSql);
				mDelete.executeUpdateDelete();
				mDelete.close();
	
				// Without this call, endTransaction rolls back every step above.
				mDb.setTransactionSuccessful();

			} catch (Exception e) {
				Log.w("it.jallario.apollo","CondizioneSync " + e.getLocalizedMessage());
				// Nothing is stored, so the sync fails with no rows.
				liRows = 0;
				result = null;
			} finally {
				mDb.endTransaction();
			}
			
		}

        // liRows is the number of rows received, which is 0 when getData() is null or the rows could
        // not be written.
        syncManager.onEndedSync(this, (result == null? false : true), liRows);  
	}
}
