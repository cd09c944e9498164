/*
 * Downloads the locality list from the server as XML and stores it in the local Localita table,
 * reporting start and end to the shared SyncManager. doInBackground runs the HTTP request off the
 * main thread and chooses between a full reload and an incremental one. onPostExecute then writes
 * the rows on the main thread. The syncComplete field is the state the two steps share: the
 * background step may switch it to true, and the write step reads it to decide whether to empty
 * the table first.
 */
package it.jallario.apollo.sync;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;

import it.jallario.apollo.R;
import it.jallario.apollo.db.DBHelper;
import it.jallario.apollo.domain.LocalitaList;
import it.jallario.apollo.domain.LocalitaType;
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

/**
 * Async task to get the Comuni list from the server
 */

public class LocalitaSync extends AsyncTask<String, Void, LocalitaList> implements IAsyncTask {

	/**
	 * Receives the onStartedSync and onEndedSync calls and supplies the Context used for resources
	 * and the database.
	 */
	private SyncManager syncManager;
	private String curDate;
	/**
	 * True means a full reload: the request sends Const.DATENULL and all rows are deleted before
	 * inserting.
	 */
	private boolean syncComplete;

	public int getTaskID() {
		return R.string.LocalitaSync;
	}
	
	public String getTaskName() {
		return syncManager.getCurContext().getResources().getString(getTaskID());
	}
	
	public LocalitaSync(SyncManager iSyncManager, String iCurrentDate, boolean iSyncComplete ) 
	{
		super();
		syncManager = iSyncManager;
		curDate = iCurrentDate;
		syncComplete = iSyncComplete;
	}
	
    @Override
    protected LocalitaList doInBackground(String... params) {

		// Reported before any check, so onEndedSync still follows when params are too few and the
		// result is null.
		syncManager.onStartedSync(this);
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setAccept(Collections.singletonList(new MediaType("application", "xml")));
		LocalitaList result = null;
		
		// params[0] is the base URL, params[1] and params[2] fill {user} and {password}, and
		// params[3] is the last sync stamp; with fewer than four the task returns null and reports
		// failure.
		if (params.length >= 4 ) {
				
			String url = params[0] + "anag/loc/{user}/{password}/{lastsync}";
				
			try {
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(new SimpleXmlHttpMessageConverter());
				restTemplate.setRequestFactory(new CustomClientHttpsFactory());
				String lsDate;
		    	if (syncComplete) { lsDate=Const.DATENULL; } else {
		    		// Incremental sync is kept only when the first eight characters of the last
		    		// sync stamp equal those of curDate; otherwise it falls back to a full reload.
		    		// Both strings need at least eight characters for substring to succeed.
		    		if (params[3].substring(0, 8).equals(curDate.substring(0, 8))) 	{ 
		    			syncComplete=false;
		    			lsDate=params[3];
		    		} else { syncComplete=true; lsDate=Const.DATENULL;}
		    	}
				// The three values fill the URI template in order: user, password, and the date
				// chosen above.
				result = restTemplate.getForObject(url, LocalitaList.class, params[1], params[2], lsDate);

			} catch (HttpStatusCodeException e) {
				Log.w("it.jallario.apollo", "URL not found " + url + " error: " + e.getLocalizedMessage());
			} catch (ResourceAccessException e) {
				Log.w("it.jallario.apollo", "URL not found " + url + " error: " + e.getLocalizedMessage());
			} catch (HttpMessageNotReadableException e) {
				Log.e("it.jallario.apollo", "HttpMessageNotReadableException " + LocalitaSync.class + " error: " + e.getLocalizedMessage());
			}
		}
    	return result;
    }
    
    @Override
    protected void onPostExecute(LocalitaList result) {
		super.onPostExecute(result);
		int liRows = 0;
		// A reply without a data list leaves the table untouched and still reports success with
		// zero rows.
		if (result!=null && result.getData()!=null) {
			liRows = result.getData().size();
			DBHelper dbHelper = DBHelper.getHelper(syncManager.getCurContext());
			SQLiteDatabase mDb = dbHelper.getWritableDatabase();
			try { 
				mDb.beginTransaction();
				// Runs inside the same transaction as the inserts, so a failure rolls the delete
				// back too; an empty list in full mode still clears the table.
				if (syncComplete) {
					String lSql = "Delete FROM Localita";
					SQLiteStatement lUpdate = mDb.compileStatement(lSql);
					lUpdate.execute();
				}
				String lSql = "Insert or replace into Localita(localitaid, descrizione, provinciaid) VALUES (?, ?, ?)";
				SQLiteStatement merge = mDb.compileStatement(lSql);
				for (LocalitaType lIt : result.getData()) {
					merge.bindString(1,Integer.toString(lIt.getLocid()));
					merge.bindString(2,lIt.getDesc());
					merge.bindString(3,Integer.toString(lIt.getProid()));
					// liRows was taken from the list size before this loop, so it counts received
					// items, not changed rows.
					merge.executeUpdateDelete();
				} 
				mDb.setTransactionSuccessful();
			} catch(Exception e) {
				Log.w("it.jallario.apollo", "LocalitaSync " + e.getLocalizedMessage());
				// Nothing is stored, so the sync fails with no rows.
				liRows = 0;
				result = null;
			} 
			finally {
				// Without setTransactionSuccessful, ending the transaction rolls back every
				// statement since beginTransaction.
				mDb.endTransaction();
			}
		}
		syncManager.onEndedSync(this, result!=null , liRows);
    }
}
