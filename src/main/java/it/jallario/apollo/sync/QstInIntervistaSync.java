/*
 * Downloads question-to-interview links from the server and mirrors them into the local
 * QstInIntervista table. doInBackground chooses a full or incremental request, fetches the XML
 * list and returns it, or null on a caught HTTP, connection or parse error. onPostExecute then
 * writes the rows in one transaction on the UI thread. The syncComplete flag is shared by the two
 * phases: doInBackground may overwrite the constructor's value, and onPostExecute reads the result
 * to decide whether rows that were not received are swept out.
 */
package it.jallario.apollo.sync;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;

import it.jallario.apollo.R;
import it.jallario.apollo.db.DBHelper;
import it.jallario.apollo.domain.QstInIntervistaList;
import it.jallario.apollo.domain.QstInIntervistaType;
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

public class QstInIntervistaSync extends AsyncTask<String, Void, QstInIntervistaList> implements IAsyncTask {
	
	@Override
	public int getTaskID() {
		// The string resource id serves both as this task's identifier and, through getTaskName,
		// as the key of its display name.
		return R.string.QstInIntervistaSync;
	}
	
	@Override
	public String getTaskName() {
		return m_syncManager.getCurContext().getResources().getString(getTaskID()); 
	}
	//Parametri privati
	private SyncManager m_syncManager ;
	private String curDate;
	/**
	 * True means a full download followed by a sweep of rows not received. doInBackground can
	 * change it before onPostExecute reads it.
	 */
	private boolean syncComplete;

	public QstInIntervistaSync(SyncManager asyncManager, String aCurDate, boolean aComplete){
		m_syncManager=asyncManager;
		curDate = aCurDate;
		syncComplete = aComplete;
	}
	
	@Override
	protected QstInIntervistaList doInBackground(String... aParams) {
		m_syncManager.onStartedSync(this);
		HttpHeaders lHeaders = new HttpHeaders();
		lHeaders.setAccept(Collections.singletonList(new MediaType("application", "xml")));
		QstInIntervistaList liRows=null;
		// aParams holds the base URL, user, password and last sync value, in that order. With
		// fewer than four entries no request is made, and the null result ends as a failure.
		if (aParams.length >= 4){
			String liUrl = aParams[0] +  "quest/qstinint/{user}/{password}/{lastsync}";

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
			    	// Only the first eight characters of the last sync value and curDate are
			    	// compared, so both must be at least that long. If they match, the last sync
			    	// value fills {lastsync}. Otherwise the flag flips to a full sync, so
			    	// onPostExecute also sweeps out rows that were not received.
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
				 liRows =restTemplate.getForObject(liUrl, QstInIntervistaList.class, aParams[1], aParams[2],lSetDate);
		    }catch(HttpStatusCodeException e1){
				Log.w("it.jallario.apollo", "URL not found " + liUrl +  " error: " + e1.getLocalizedMessage() );
		    }catch(ResourceAccessException e2){
				Log.w("it.jallario.apollo", "URL not found " + liUrl +  " error: " + e2.getLocalizedMessage() );
		    }
		    catch(HttpMessageNotReadableException e){
		    	Log.e("it.jallario.apollo","HttpMessageNotReadableException " +  QstInIntervistaSync.class +  " error: " +  e.getLocalizedMessage());
			}
		}
		return liRows;
	}
	@Override
	protected void onPostExecute(QstInIntervistaList aList){
		super.onPostExecute(aList);
		int liRow=0;
		if (aList != null && aList.getData()!= null)
		{
			liRow = aList.getData().size();
			SQLiteDatabase mDb;
	        //  Use the SQLiteOpenHelper class to open the database
			DBHelper dbHelper = DBHelper.getHelper(m_syncManager.getCurContext());
	        mDb = dbHelper.getWritableDatabase();
	        try{
	        	mDb.beginTransaction();
	        	// On a full sync every row is marked inactive; rows not received again are deleted below
	        	if (syncComplete){
	        		String lSql = "Update QstInIntervista set attivo = 0";
					SQLiteStatement lUpdate = mDb.compileStatement(lSql);
					lUpdate.execute();
	        	}
				// Every received row is written with attivo 1. A row that clashes with an existing
				// one on the table's unique key replaces it.
				String lSql = "Insert or replace into QstInIntervista(qstid, intervistaid, attivo) "
						+ "VALUES (?, ?, ?)";
		    	SQLiteStatement merge = mDb.compileStatement(lSql); 	
	        	for (QstInIntervistaType lIt : aList.getData()){
					merge.bindString(1, Integer.toString(lIt.getQstid()));
					merge.bindString(2, Integer.toString(lIt.getIntervistaid()));
					merge.bindString(3, "1");
					merge.executeUpdateDelete();

	        	}
	        	
				// This also runs on incremental syncs, but then no row was just set to 0. Example
				// on a full sync: the table holds links A and B and the server sends only A. Both
				// are set to 0, A is rewritten with 1, and B is deleted here. An empty list on a
				// full sync empties the table.
				lSql = "DELETE FROM QstInIntervista WHERE attivo = 0 ";
		    	SQLiteStatement mDelete = mDb.compileStatement(lSql); 	
	        	mDelete.executeUpdateDelete();
	        	
		        mDb.setTransactionSuccessful();
			} catch(Exception e){
				// On failure, setTransactionSuccessful is skipped, so endTransaction rolls
				// everything back.
				Log.w("it.jallario.apollo","QstInIntervistaSync " + e.getLocalizedMessage());
				// Nothing is stored, so the sync fails with no rows.
				liRow = 0;
				aList = null;
			} finally{
				mDb.endTransaction();
			}	
		
		}
		// Success means a response arrived and was stored. liRow is the number of rows received, or
		// 0 when they could not be stored.
		m_syncManager.onEndedSync(this, aList==null?false:true, liRow);			
	}	  

}
