/*
 * Downloads question info texts for a user from the server as XML and merges them into the local
 * InfoDomanda table, telling the SyncManager when the task starts and ends. doInBackground picks a
 * full or incremental request by comparing the last-sync stamp with the current date and stores
 * the choice in syncComplete. onPostExecute then writes the rows in one transaction. On a full
 * sync it first marks all rows inactive, so rows absent from the reply are deleted with the
 * inactive ones.
 */
package it.jallario.apollo.sync;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;

import it.jallario.apollo.R;
import it.jallario.apollo.db.DBHelper;
import it.jallario.apollo.domain.InfoDomandaList;
import it.jallario.apollo.domain.InfoDomandaType;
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

public class InfoDmnSync extends AsyncTask<String, Void, InfoDomandaList> implements
		IAsyncTask {

	private SyncManager syncManager;
	private String curDate;
	/**
	 * Set by the caller and possibly forced to true in doInBackground when the day changed;
	 * onPostExecute uses the resulting value.
	 */
	private boolean syncComplete;

	public int getTaskID (){
		return R.string.InfoDmnSync;
	}
	
	public String getTaskName (){
		return syncManager.getCurContext().getResources().getString(this.getTaskID());
	}
	
	/**
	 * aCurDateString and params[3] both need at least eight characters, because their first eight
	 * are compared. A shorter one makes substring throw, and none of the catch blocks handles
	 * that.
	 */
	public InfoDmnSync (SyncManager aSyncManager, String aCurDateString, boolean aSyncComplete){
		syncManager = aSyncManager;
		curDate = aCurDateString;		
		syncComplete = aSyncComplete;
	}
	
	@Override
	protected InfoDomandaList doInBackground(String... params) {
		
        // Runs on the worker thread, before params are checked.
        syncManager.onStartedSync(this);
        
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setAccept(Collections.singletonList(new MediaType("application", "xml")));

		InfoDomandaList lTable = null;

		// params are base URL, user, password and last-sync stamp. With fewer than four, nothing
		// is fetched and the task reports failure.
		if (params.length >= 4) {
			String url = params[0] + "quest/info/{user}/{password}/{lastsync}";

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
					// Matching first eight characters keep the sync incremental from params[3].
					// Otherwise Const.DATENULL is sent and a full sync follows.
					if (params[3].substring(0, 8).equals(curDate.substring(0, 8))) {
						syncComplete = false;
						lsDate = params[3];
					} else {
						syncComplete = true;
						lsDate = Const.DATENULL;
					}

				}

				// Only HTTP status, connection and XML parse errors are caught below, and each
				// leaves lTable null.
				lTable = restTemplate.getForObject(url, InfoDomandaList.class, params[1], params[2], lsDate);
			} catch (HttpStatusCodeException e) {
				Log.w("it.jallario.apollo", "URL not found " + url
						+ " error: " + e.getLocalizedMessage());
			} catch (ResourceAccessException e) {
				Log.w("it.jallario.apollo", "URL not found " + url
						+ " error: " + e.getLocalizedMessage());
			} catch (HttpMessageNotReadableException e) {
				Log.e("it.jallario.apollo",
						"HttpMessageNotReadableException "
								+ InfoDmnSync.class + " error: "
								+ e.getLocalizedMessage());
			}
		}

		return lTable;
	}

	@Override
	protected void onPostExecute(InfoDomandaList result) {
		super.onPostExecute(result);
		int liRows = 0; 
		
		// A reply with null data leaves the table untouched and is still reported as success with
		// 0 rows.
		if (result != null && result.getData() != null) {
			liRows = result.getData().size(); 
			
			// Cancello le righe in tabella se abbiamo ricevuto tutti i dati 
			DBHelper dbHelper = DBHelper.getHelper(syncManager.getCurContext());
			SQLiteDatabase mDb = dbHelper.getWritableDatabase();
			 
						
			try {
				// The whole merge is a single transaction, so any exception rolls it all back,
				// and failure is reported.
				mDb.beginTransaction();
				if (syncComplete) {
					String lSql = "Update InfoDomanda set attivo = 0";
					SQLiteStatement lUpdate = mDb.compileStatement(lSql);
					lUpdate.execute();
					lUpdate.close();
				}
				                  
				// INSERT OR REPLACE overwrites a row that clashes with an existing key, resetting
				// its attivo flag from the received value.
				String lSql = "Insert or replace into InfoDomanda(qstid, dmnid, info, attivo) VALUES (?, ?, ?, ?)";
				SQLiteStatement merge = mDb.compileStatement(lSql);
			
				for (InfoDomandaType lIt : result.getData()) {
					merge.bindString(1,Integer.toString(lIt.getQstid()));
					merge.bindString(2,Integer.toString(lIt.getDmnid()));
					// The info text is bound as is. A null text makes bindString throw
					// IllegalArgumentException, which the catch turns into a rolled-back, failed
					// sync.
					merge.bindString(3,lIt.getInfo());
					merge.bindString(4,(lIt.isAttivo() ? "1" : "0"));

					merge.executeUpdateDelete();
				}
				merge.close();

				// elimino tutti i record cons attivo 0
				lSql = "DELETE FROM InfoDomanda WHERE attivo = 0 ";
				// Removes rows received as inactive and, after a full sync, every row the reply
				// did not include.
				SQLiteStatement mDelete = mDb.compileStatement(lSql);
				mDelete.executeUpdateDelete();
				mDelete.close();
	
				// Only this call makes endTransaction commit; otherwise all changes are rolled
				// back.
				mDb.setTransactionSuccessful();

			} catch (Exception e) {
				Log.w("it.jallario.apollo","InfoDomandaSync " + e.getLocalizedMessage());
				// Nothing is stored, so the sync fails with no rows.
				liRows = 0;
				result = null;
			} finally {
				mDb.endTransaction();
			}
			
		}

        // liRows is the number of rows received, or 0 when they could not be stored.
        syncManager.onEndedSync(this, (result == null? false : true), liRows);  
	}
}
