package it.jallario.apollo.sync;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;

import it.jallario.apollo.R;
import it.jallario.apollo.db.DBHelper;
import it.jallario.apollo.domain.CoerenzaList;
import it.jallario.apollo.domain.CoerenzaType;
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
 * Downloads Coerenza rows and merges them into the local Coerenza table. The params are the base
 * URL, user, password and last sync stamp, in that order.
 */
public class CoerenzaSync extends AsyncTask<String, Void, CoerenzaList> implements
		IAsyncTask {

	private SyncManager syncManager;
	private String curDate;
	private boolean syncComplete;

	public int getTaskID (){
		return R.string.CoerenzaSync;
	}
	
	public String getTaskName (){
		return syncManager.getCurContext().getResources().getString(this.getTaskID());
	}
	
	public CoerenzaSync (SyncManager aSyncManager, String aCurDateString, boolean aSyncComplete){
		syncManager = aSyncManager;
		curDate = aCurDateString;		
		syncComplete = aSyncComplete;
	}
	
	@Override
	protected CoerenzaList doInBackground(String... params) {
		
        // This runs on the background thread, while onEndedSync is called from onPostExecute on
        // the UI thread.
        syncManager.onStartedSync(this);
        
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setAccept(Collections.singletonList(new MediaType("application", "xml")));

		CoerenzaList lTable = null;

		// With fewer than four params no request is made, so null is returned and the sync is
		// reported as failed.
		if (params.length >= 4) {
			String url = params[0] + "quest/crn/{user}/{password}/{lastsync}";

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
					// Both strings need at least 8 characters. A shorter value makes substring
					// throw, and none of the catches below handles that exception.
					if (params[3].substring(0, 8).equals(curDate.substring(0, 8))) {
						// syncComplete is read again in onPostExecute, so the choice made here
						// decides whether rows missing from the download get purged.
						syncComplete = false;
						lsDate = params[3];
					} else {
						syncComplete = true;
						lsDate = Const.DATENULL;
					}

				}

				// Only HTTP status, connection and XML parse errors are caught below. Each of them
				// leaves lTable null.
				lTable = restTemplate.getForObject(url, CoerenzaList.class, params[1], params[2], lsDate);
			} catch (HttpStatusCodeException e) {
				Log.w("it.jallario.apollo", "URL not found " + url
						+ " error: " + e.getLocalizedMessage());
			} catch (ResourceAccessException e) {
				Log.w("it.jallario.apollo", "URL not found " + url
						+ " error: " + e.getLocalizedMessage());
			} catch (HttpMessageNotReadableException e) {
				Log.e("it.jallario.apollo",
						"HttpMessageNotReadableException "
								+ CoerenzaSync.class + " error: "
								+ e.getLocalizedMessage());
			}
		}

		return lTable;
	}

	@Override
	protected void onPostExecute(CoerenzaList result) {
		super.onPostExecute(result);
		int liRows = 0; 
		
		if (result != null && result.getData() != null) {
			liRows = result.getData().size(); 
			
			// Cancello le righe in tabella se abbiamo ricevuto tutti i dati 
			DBHelper dbHelper = DBHelper.getHelper(syncManager.getCurContext());
			SQLiteDatabase mDb = dbHelper.getWritableDatabase();
			 
						
			try {
				// The mark, upsert and delete steps run in one transaction, so any exception rolls
				// all of them back, and onEndedSync then reports failure.
				mDb.beginTransaction();
				// On a full sync every row is first marked inactive, so any row missing from the
				// download is removed by the final DELETE. An empty list in full mode therefore
				// empties the table.
				if (syncComplete) {
					String lSql = "Update Coerenza set attivo = 0";
					SQLiteStatement lUpdate = mDb.compileStatement(lSql);
					lUpdate.execute();
				}
				                  
				// A row with an existing key is replaced, so a resent row overwrites all its old
				// values, attivo included.
				String lSql = "Insert or replace into Coerenza(qstid, dmnid, rspid, ctrlqstid, ctrldmnid, oplogico, operatore, valore, attivo) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
				SQLiteStatement merge = mDb.compileStatement(lSql);
			
				for (CoerenzaType lIt : result.getData()) {
					merge.bindString(1,Integer.toString(lIt.getQstid()));
					merge.bindString(2,Integer.toString(lIt.getDmnid()));
					merge.bindString(3,Integer.toString(lIt.getRspid()));
					merge.bindString(4,Integer.toString(lIt.getCtrlqstid()));
					merge.bindString(5,Integer.toString(lIt.getCtrldmnid()));
					merge.bindString(6,Integer.toString(lIt.getOpLogico()));
					merge.bindString(7,Integer.toString(lIt.getOperatore()));
					merge.bindString(8,Integer.toString(lIt.getValore()));
					merge.bindString(9,(lIt.isAttivo() ? "1" : "0"));

					merge.executeUpdateDelete();
				}

				// elimino tutti i record cons attivo 0
				lSql = "DELETE FROM Coerenza WHERE attivo = 0 ";
				// This must run after the upsert so that rows received with attivo false are
				// removed too. In incremental mode those are the only rows removed.
				SQLiteStatement mDelete = mDb.compileStatement(lSql);
				mDelete.executeUpdateDelete();
	
				mDb.setTransactionSuccessful();

			} catch (Exception e) {
				Log.w("it.jallario.apollo","CoerenzaSync " + e.getLocalizedMessage());
				// Nothing is stored, so the sync fails with no rows.
				liRows = 0;
				result = null;
			} finally {
				mDb.endTransaction();
			}
			
		}

        // Success means the download returned a result and it was stored. liRows counts the rows
        // received, and is 0 when they could not be stored.
        syncManager.onEndedSync(this, (result == null? false : true), liRows);  
	}
}
