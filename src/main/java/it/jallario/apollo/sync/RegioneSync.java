/*
 * Downloads the region list from the server and mirrors it into the local Regione table.
 * doInBackground decides between a full and an incremental download and fetches the XML list. It
 * returns null on a caught HTTP, connection or parse error, or when fewer than four parameters are
 * given. onPostExecute writes the list in one transaction, first wiping the table on a full sync.
 * It then tells the SyncManager whether a list arrived and was stored, along with its row count.
 * The syncComplete flag carries the decision from the background step to the database step.
 */
package it.jallario.apollo.sync;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;

import it.jallario.apollo.R;
import it.jallario.apollo.db.DBHelper;
import it.jallario.apollo.domain.RegioneList;
import it.jallario.apollo.domain.RegioneType;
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

public class RegioneSync extends AsyncTask<String, Void, RegioneList> implements IAsyncTask {
	
	@Override
	public int getTaskID() {
		return R.string.RegioneSync;
	}
	
	@Override
	public String getTaskName() {
		return m_syncManager.getCurContext().getResources().getString(getTaskID()); 
	}
	//Parametri privati
	private SyncManager m_syncManager ;
	/**
	 * Compared with the last sync value to tell whether an incremental download is possible. Only
	 * its first eight characters matter.
	 */
	private String curDate;
	private boolean syncComplete;

	public RegioneSync(SyncManager asyncManager, String aCurDate, boolean aComplete){
		m_syncManager=asyncManager;
		curDate = aCurDate;
		syncComplete = aComplete;
	}
	
	@Override
	protected RegioneList doInBackground(String... aParams) {
		m_syncManager.onStartedSync(this);
		HttpHeaders lHeaders = new HttpHeaders();
		lHeaders.setAccept(Collections.singletonList(new MediaType("application", "xml")));
		RegioneList liRows=null;
		if (aParams.length >= 4){
			String liUrl = aParams[0] +  "anag/reg/{user}/{password}/{lastsync}";

			try {
				RestTemplate restTemplate = new RestTemplate();
			    restTemplate.getMessageConverters().add(new SimpleXmlHttpMessageConverter());
			    restTemplate.setRequestFactory(
			           new CustomClientHttpsFactory());

			    // Incremental sync only if the last sync happened on the current day
			    String lSetDate = "";  
			    if (syncComplete){
			    	lSetDate = Const.DATENULL;
			    }
			    else {
			    	// Example: if both values start with the same eight characters, the stored
			    	// last sync value is sent and the table is only merged into. Otherwise the
			    	// flag becomes true, a full list is requested, and the table is wiped before
			    	// inserting.
			    	if (aParams[3].substring(0, 8).equals(curDate.substring(0, 8))){
			    		syncComplete = false;
			    		lSetDate =  aParams[3]; 
			    	}
		    		else{
		    			syncComplete = true;
		    			lSetDate = Const.DATENULL;
		    		}
			    }

			    
				 // The three trailing arguments fill {user}, {password} and {lastsync}, in that
				 // order.
				 liRows =restTemplate.getForObject(liUrl, RegioneList.class, aParams[1], aParams[2],lSetDate);
		    }catch(HttpStatusCodeException e1){
				Log.w("it.jallario.apollo", "URL not found " + liUrl +  " error: " + e1.getLocalizedMessage() );
		    }catch(ResourceAccessException e2){
				Log.w("it.jallario.apollo", "URL not found " + liUrl +  " error: " + e2.getLocalizedMessage() );
		    }
		    catch(HttpMessageNotReadableException e){
		    	Log.e("it.jallario.apollo","HttpMessageNotReadableException " +  RegioneSync.class +  " error: " +  e.getLocalizedMessage());
			}
		}
		return liRows;
	}
	@Override
	protected void onPostExecute(RegioneList aList){
		super.onPostExecute(aList);
		int liRow=0;
		// An empty list on an incremental sync changes nothing. On a full sync it deletes every
		// region and is still reported as success with 0 rows.
		if (aList != null && aList.getData()!= null)
		{
			liRow = aList.getData().size();
			SQLiteDatabase mDb;
	        //  Use the SQLiteOpenHelper class to open the database
			DBHelper dbHelper = DBHelper.getHelper(m_syncManager.getCurContext());
	        mDb = dbHelper.getWritableDatabase();
	        try{
	        	mDb.beginTransaction();
	        	// Deleting everything first removes regions the server no longer sends; without
	        	// it, a full sync would only add or replace rows. Because the wipe and the inserts
	        	// share one transaction, a failed insert rolls back the wipe too.
	        	if (syncComplete){
	        		String lSql = "Delete FROM Regione";
					SQLiteStatement lUpdate = mDb.compileStatement(lSql);
					lUpdate.execute();

	        	}
				String lSql = "Insert or replace into Regione(regioneid, descrizione) "
						+ "VALUES (?, ?)";
		    	SQLiteStatement merge = mDb.compileStatement(lSql); 	
	        	// Each row is written with insert-or-replace, so a received region that clashes
	        	// with an existing one on the table's unique key replaces it.
	        	for (RegioneType lIt : aList.getData()){
					merge.bindString(1, Integer.toString(lIt.getRegid()));
					merge.bindString(2, lIt.getDesc());
					merge.executeUpdateDelete();

	        	}
	        	
		        mDb.setTransactionSuccessful();
			} catch(Exception e){
				Log.w("it.jallario.apollo","RegioneSync " + e.getLocalizedMessage());
				// Nothing is stored, so the sync fails with no rows.
				liRow = 0;
				aList = null;
			} finally{
				mDb.endTransaction();
			}	
		
		}
		// Success means a response arrived and was stored. liRow is the number of rows received, or 0
		// when they could not be stored.
		m_syncManager.onEndedSync(this, aList==null?false:true, liRow);			
	}	  

}
