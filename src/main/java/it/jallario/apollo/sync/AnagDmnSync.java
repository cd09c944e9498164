/*
 * Downloads AnagDomanda records as XML from the quest/dmn service path and merges them into the
 * local AnagDomanda table. doInBackground runs on a worker thread, chooses full or incremental
 * mode and fetches the list. onPostExecute then writes the list in one SQLite transaction on the
 * main thread. The syncComplete flag links the two steps: doInBackground may switch it on, and
 * onPostExecute reads it to decide whether to reset and prune the table. SyncManager is told when
 * the task starts, and at the end whether it succeeded and how many records arrived.
 */
package it.jallario.apollo.sync;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;

import it.jallario.apollo.R;
import it.jallario.apollo.db.DBHelper;
import it.jallario.apollo.domain.AnagDomandaList;
import it.jallario.apollo.domain.AnagDomandaType;
import it.jallario.apollo.interfaces.IAsyncTask;
import it.jallario.apollo.util.Const;
import it.jallario.apollo.util.CustomClientHttpsFactory;
import it.jallario.apollo.util.Util;

import java.util.Collections;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.xml.SimpleXmlHttpMessageConverter;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class AnagDmnSync extends AsyncTask<String, Void, AnagDomandaList> implements IAsyncTask{
	
	private SyncManager syncManager;
	/**
	 * True means the server resends every record and rows it does not list are removed;
	 * doInBackground may set it before onPostExecute reads it.
	 */
	private boolean syncComplete;
	/**
	 * Only its first eight characters are used, compared with those of params[3].
	 */
	private String curDate;

    @Override
    public int getTaskID() {
        // This string resource id serves as the task identifier and as the key getTaskName
        // resolves through the SyncManager context.
        return R.string.AnagDmnSync;
    }

    @Override
    public String getTaskName() {
        return this.syncManager.getCurContext().getResources().getString(getTaskID());
    }
	
	public AnagDmnSync(SyncManager syncManager, String curDate, boolean syncComplete) {
		this.syncManager = syncManager;
		this.curDate = curDate;
		this.syncComplete = syncComplete;
	}
	
	@Override
	protected AnagDomandaList doInBackground(String... params) {
        syncManager.onStartedSync(this);
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setAccept(Collections.singletonList(new MediaType("application", "xml")));
		AnagDomandaList result = null;
		
		if(params.length >= 4) {
			// The three placeholders are filled in order by the trailing arguments of
			// getForObject.
			String url = params[0] + "quest/dmn/{user}/{password}/{lastsync}";
	        try {
	        	RestTemplate restTemplate = new RestTemplate();
	        	restTemplate.getMessageConverters().add(new SimpleXmlHttpMessageConverter());
	        	restTemplate.setRequestFactory(new CustomClientHttpsFactory());
	 			String lsDate = "";
	 			// A full sync is done when requested or when the last sync was on another day
	        	if (this.syncComplete) {
	        		lsDate = Const.DATENULL;
	        	} else {
		        	// Both strings need at least eight characters; a shorter one makes substring
		        	// throw StringIndexOutOfBoundsException, which none of the catch clauses below
		        	// handle.
		        	if(params[3].substring(0, 8).equals(this.curDate.substring(0, 8))){
		        		this.syncComplete = false;
		        		lsDate = params[3];
		        	} else {
		        		this.syncComplete = true;
		        		lsDate = Const.DATENULL;
		        	}
	        	}
	            // Any of the three caught exceptions leaves result null, so the sync ends as
	            // failed.
	            result = restTemplate.getForObject(url, AnagDomandaList.class, params[1], params[2], lsDate);
	        } catch (HttpStatusCodeException e) {
	    		Log.w("it.jallario.apollo", "URL not found " + url + " error: " + e.getLocalizedMessage());
	        } catch (ResourceAccessException e) {
	    		Log.w("it.jallario.apollo", "URL not found " + url + " error: " + e.getLocalizedMessage());
	        } catch (HttpMessageNotReadableException e) {
	        	Log.e("it.jallario.apollo", "HttpMessageNotReadableException " + AnagDmnSync.class + " error: " + e.getLocalizedMessage());
	        }
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(AnagDomandaList result) {
		super.onPostExecute(result);
		int liRows = 0;
		
		// A response with null data skips the database and is still reported as a success with
		// zero rows.
		if(result != null) {
			if(result.getData() != null){
				liRows = result.getData().size();
		    	DBHelper dbHelper = DBHelper.getHelper(syncManager.getCurContext());
		    	SQLiteDatabase mDb = dbHelper.getWritableDatabase();
		    	try {
		    		mDb.beginTransaction();
		    		// Example: the table holds A, B and C, and a full sync returns A active and B
		    		// inactive; after the reset and merge A is 1 and B and C are 0, so the delete
		    		// below leaves only A.
		    		if(this.syncComplete) {
			    		String lSql = "Update AnagDomanda set attivo = 0";
				    	SQLiteStatement lUpdate = mDb.compileStatement(lSql);
				    	lUpdate.execute();
				    	lUpdate.close();
		    		}
		    		// INSERT OR REPLACE overwrites a row that clashes on a unique key, so one
		    		// statement compiled once covers both new and changed records.
		    		String lSql = "Insert or replace into AnagDomanda(qstid, dmnid, descrizione, ordinamento, formato, rspmin, rspmax, ordinersp, tagciclo, taginiziociclo, tagfineciclo, attivo) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					SQLiteStatement merge = mDb.compileStatement(lSql);
		    		for (AnagDomandaType lIt : result.getData()) {
		    			merge.bindString(1, Integer.toString(lIt.getQstid()));
		    			merge.bindString(2, Integer.toString(lIt.getDmnid()));
		    			// bindString throws on a null description, which the catch turns into a
		    			// rolled-back, failed sync.
		    			merge.bindString(3, lIt.getDescrizione());
		    			merge.bindString(4, Integer.toString(lIt.getOrdinamento()));
		    			merge.bindString(5, Integer.toString(lIt.getFormato()));
		    			merge.bindString(6, Integer.toString(lIt.getRspMin()));
		    			merge.bindString(7, Integer.toString(lIt.getRspMax()));
		    			merge.bindString(8, Integer.toString(lIt.getOrdineRsp()));
		    			Util.bindParamNullable(merge, 9, lIt.getTagCiclo());
		    			Util.bindParamNullable(merge, 10, lIt.getTagInizioCiclo());
		    			Util.bindParamNullable(merge, 11, lIt.getTagFineCiclo());
		    			// Booleans are stored as 1 or 0, matching the attivo = 0 tests in the
		    			// reset and the delete.
		    			merge.bindString(12, lIt.isAttivo() ? "1" : "0" );
		    			merge.executeUpdateDelete();
		    			
		    		}
		    		merge.close();
		    		// In incremental mode this removes only the rows the server just sent as
		    		// inactive.
		    		String lSql1 = "DELETE FROM AnagDomanda WHERE attivo = 0 ";
		    		SQLiteStatement mDelete = mDb.compileStatement(lSql1);
	    			mDelete.executeUpdateDelete();
	    			mDelete.close();

		    		// Without this call, endTransaction in finally rolls back everything,
		    		// including the reset.
		    		mDb.setTransactionSuccessful();
		    	} catch (Exception e) {
		    		Log.w("it.jallario.apollo", "AnagDomandaSync " + e.getLocalizedMessage());
		    		// Nothing is stored, so the sync fails with no rows.
		    		liRows = 0;
		    		result = null;
		    	} finally {
		    		mDb.endTransaction();
		    	}
			}
		}

        // The count is the number of records received, not the number of rows left in the table.
        syncManager.onEndedSync(this, result == null ? false : true, liRows);
	}


}
