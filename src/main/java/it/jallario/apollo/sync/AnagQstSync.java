/*
 * Downloads AnagQuestionario records as XML from the quest/qst service path and upserts them into
 * the local AnagQuestionario table. doInBackground builds the request on a worker thread and
 * decides between full and incremental mode, storing the decision in syncComplete. onPostExecute
 * reads that flag on the main thread and writes the rows inside one transaction. No rows are
 * deleted. After a full sync, rows the server did not return stay in the table with attivo = 0.
 * SyncManager is notified at start and at end, with success and record count.
 */
package it.jallario.apollo.sync;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;

import it.jallario.apollo.R;
import it.jallario.apollo.db.DBHelper;
import it.jallario.apollo.domain.AnagQuestionarioList;
import it.jallario.apollo.domain.AnagQuestionarioType;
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

public class AnagQstSync extends AsyncTask<String, Void, AnagQuestionarioList> implements IAsyncTask{
	
	private SyncManager syncManager;
	/**
	 * Starts as the caller's request and may be switched on by doInBackground when the last sync
	 * is from another day.
	 */
	private boolean syncComplete;
	private String curDate;

    @Override
    public int getTaskID() {
        return R.string.AnagQstSync;
    }

    @Override
    public String getTaskName() {
        return this.syncManager.getCurContext().getResources().getString(getTaskID());
    }
	
	public AnagQstSync(SyncManager syncManager, String curDate, boolean syncComplete) {
		this.syncManager = syncManager;
		this.curDate = curDate;
		this.syncComplete = syncComplete;
	}
	
	@Override
	protected AnagQuestionarioList doInBackground(String... params) {
        syncManager.onStartedSync(this);
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setAccept(Collections.singletonList(new MediaType("application", "xml")));
		AnagQuestionarioList result = null;
		
		if(params.length >= 4) {
			String url = params[0] + "quest/qst/{user}/{password}/{lastsync}";
	        try {
	        	RestTemplate restTemplate = new RestTemplate();
	        	restTemplate.getMessageConverters().add(new SimpleXmlHttpMessageConverter());
	        	restTemplate.setRequestFactory(new CustomClientHttpsFactory());
	 			String lsDate = "";
	 			// A full sync is done when requested or when the last sync was on another day
	        	if (this.syncComplete) {
	        		lsDate = Const.DATENULL;
	        	} else {
		        	// Both strings must have at least eight characters, otherwise substring throws
		        	// an exception outside the caught types.
		        	if(params[3].substring(0, 8).equals(this.curDate.substring(0, 8))) {
		        		this.syncComplete = false;
		        		lsDate = params[3];
		        	} else {
		        		this.syncComplete = true;
		        		lsDate = Const.DATENULL;
		        	}
	        	}
	            // lsDate is the stored last-sync value in incremental mode and Const.DATENULL in
	            // full mode.
	            result = restTemplate.getForObject(url, AnagQuestionarioList.class, params[1], params[2], lsDate);
	        } catch (HttpStatusCodeException e) {
	    		Log.w("it.jallario.apollo", "URL not found " + url + " error: " + e.getLocalizedMessage());
	        } catch (ResourceAccessException e) {
	    		Log.w("it.jallario.apollo", "URL not found " + url + " error: " + e.getLocalizedMessage());
	        } catch (HttpMessageNotReadableException e) {
	        	Log.e("it.jallario.apollo", "HttpMessageNotReadableException " + AnagQstSync.class + " error: " + e.getLocalizedMessage());
	        }
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(AnagQuestionarioList result) {
		super.onPostExecute(result);
		int liRows = 0;
		
		if(result != null) {
			// With data null nothing is written, yet the sync still ends as successful with zero
			// rows.
			if(result.getData() != null){
				liRows = result.getData().size();
		    	DBHelper dbHelper = DBHelper.getHelper(syncManager.getCurContext());
		    	SQLiteDatabase mDb = dbHelper.getWritableDatabase();
		    	try {
		    		mDb.beginTransaction();
		    		// Every row is set inactive before the merge, so after a full sync only rows
		    		// the server sends as active have attivo = 1.
		    		if(this.syncComplete) {
			    		String lSql = "Update AnagQuestionario set attivo = 0";
				    	SQLiteStatement lUpdate = mDb.compileStatement(lSql);
				    	lUpdate.execute();
		    		}
		    		// INSERT OR REPLACE lets a resent record overwrite the row holding the same
		    		// key.
		    		String lSql = "Insert or replace into AnagQuestionario(qstid, descrizione, attivo) VALUES (?, ?, ?)";
					SQLiteStatement merge = mDb.compileStatement(lSql);
		    		for (AnagQuestionarioType lIt : result.getData()) {
		    			merge.bindString(1, Integer.toString(lIt.getQstid()));
		    			merge.bindString(2, lIt.getDescrizione());
		    			// Booleans are written as 1 or 0.
		    			merge.bindString(3, lIt.isAttivo() ? "1" : "0" );
		    			merge.executeUpdateDelete();
		    		}
		    		// If anything above throws, this is skipped and endTransaction rolls back the
		    		// reset and every upsert together.
		    		mDb.setTransactionSuccessful();
		    	} catch (Exception e) {
		    		Log.w("it.jallario.apollo", "AnagQuestionarioSync " + e.getLocalizedMessage());
		    		// Nothing is stored, so the sync fails with no rows.
		    		liRows = 0;
		    		result = null;
		    	} finally {
		    		mDb.endTransaction();
		    	}
			}
		}

        // liRows is the size of the received list; an empty list gives success with zero rows.
        syncManager.onEndedSync(this, result == null ? false : true, liRows);
	}


}
