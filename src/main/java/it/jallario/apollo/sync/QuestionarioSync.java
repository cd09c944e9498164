/*
 * Downloads questionnaire answers from the server and stores them in FactQuestionario with the
 * sent status. doInBackground passes the last sync value through unchanged and returns the XML
 * list, or null on a caught HTTP, connection or parse error. onPostExecute runs one transaction:
 * it deletes rows according to the constructor's syncComplete flag, then reinserts every received
 * row. It then tells the SyncManager whether a list arrived and how many rows it held.
 */
package it.jallario.apollo.sync;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;

import it.jallario.apollo.R;
import it.jallario.apollo.db.DBHelper;
import it.jallario.apollo.domain.QuestList;
import it.jallario.apollo.domain.QuestType;
import it.jallario.apollo.interfaces.IAsyncTask;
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

public class QuestionarioSync extends AsyncTask<String, Void, QuestList> implements IAsyncTask {
	
	@Override
	public int getTaskID() {
		return R.string.QuestionarioSync;
	}
	
	@Override
	public String getTaskName() {
		return m_syncManager.getCurContext().getResources().getString(getTaskID()); 
	}
	//Parametri privati
	private SyncManager m_syncManager ;
	/**
	 * Set only by the caller. Unlike the date-based tasks, this one never changes it.
	 */
	private boolean syncComplete ;

	public QuestionarioSync(SyncManager asyncManager, boolean aComplete){
		m_syncManager=asyncManager;
		syncComplete=aComplete;
	}
	
	@Override
	protected QuestList doInBackground(String... aParams) {
		m_syncManager.onStartedSync(this);
		HttpHeaders lHeaders = new HttpHeaders();
		lHeaders.setAccept(Collections.singletonList(new MediaType("application", "xml")));
		QuestList liRows=null;
		// aParams holds the base URL, user, password and last sync value. With fewer than four
		// entries no request is made and the result is a failure.
		if (aParams.length >= 4){
			String liUrl = aParams[0] +  "fact/quest/{user}/{password}/{lastsync}";

			try {
				RestTemplate restTemplate = new RestTemplate();
			    restTemplate.getMessageConverters().add(new SimpleXmlHttpMessageConverter());
			    restTemplate.setRequestFactory(
			           new CustomClientHttpsFactory());
				 // The last sync value goes straight into {lastsync}; no date comparison is made
				 // here.
				 liRows =restTemplate.getForObject(liUrl, QuestList.class, aParams[1], aParams[2],aParams[3]);
		    }catch(HttpStatusCodeException e1){
				Log.w("it.jallario.apollo", "URL not found " + liUrl +  " error: " + e1.getLocalizedMessage() );
		    }catch(ResourceAccessException e2){
				Log.w("it.jallario.apollo", "URL not found " + liUrl +  " error: " + e2.getLocalizedMessage() );
		    }
		    catch(HttpMessageNotReadableException e){
		    	Log.e("it.jallario.apollo","HttpMessageNotReadableException " +  QuestionarioSync.class +  " error: " +  e.getLocalizedMessage());
			}
		}
		return liRows;
	}
	@Override
	protected void onPostExecute(QuestList aList){
		super.onPostExecute(aList);
		int liRow=0;
		// A list with no rows leaves the table untouched but is still reported as success with 0
		// rows, because aList stays non-null.
		if (aList != null && aList.getData()!= null && !aList.getData().isEmpty())
		{
			liRow = aList.getData().size();
			SQLiteDatabase mDb;
	        //  Use the SQLiteOpenHelper class to open the database
			DBHelper dbHelper = DBHelper.getHelper(m_syncManager.getCurContext());
	        mDb = dbHelper.getWritableDatabase();
	        try{
	        	mDb.beginTransaction();
				String lsDelete = "";
				// Full sync drops all sent rows, otherwise only the rows being replaced
				if (syncComplete){
					lsDelete = "Delete from FactQuestionario where stato = ? ";
		    		SQLiteStatement delete = mDb.compileStatement(lsDelete);
		    		delete.bindString(1, Integer.toString(it.jallario.apollo.domain.Status._SENT.getId()));
		    		delete.executeUpdateDelete();
				}
				else {
					lsDelete = "Delete from FactQuestionario where _id = ? ";
			    	SQLiteStatement delete = mDb.compileStatement(lsDelete);
					// The one compiled statement is reused; each bindString overwrites the
					// previous value before the next execute.
					for (QuestType lIt : aList.getData()){
						delete.bindString(1, lIt.getFactQuestionarioId());
						delete.executeUpdateDelete();						
					}
				}		        	
				
				String lSql = "Insert or replace into FactQuestionario(_id, fonte, dataintervista,"
						+ " qstid, dmnid, rspid, progressivo, formato, risposta, stato, cancellata) "
						+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		    	SQLiteStatement merge = mDb.compileStatement(lSql); 
	        	
	        	for (QuestType lIt : aList.getData()){
					merge.bindString(1, lIt.getFactQuestionarioId());
					merge.bindString(2, Integer.toString(lIt.getFonte()));
					merge.bindString(3, lIt.getDataIntervista());
					merge.bindString(4, Integer.toString(lIt.getQstid()));
					merge.bindString(5, Integer.toString(lIt.getDmnid()));
					merge.bindString(6, Integer.toString(lIt.getRspid()));
					merge.bindString(7, Integer.toString(lIt.getProgressivo()));
					merge.bindString(8, Integer.toString(lIt.getFormato()));
					Util.bindParamNullable(merge, 9, lIt.getRisposta());
					// Every downloaded row is stored with the sent status, so the next full sync
					// deletes it and replaces it with the server's copy.
					Util.bindParamNullable(merge, 10, Integer.toString(it.jallario.apollo.domain.Status._SENT.getId()));
					merge.bindString(11, Integer.toString(lIt.getCanceled()));
					merge.executeUpdateDelete();
	        	}
		        mDb.setTransactionSuccessful();
	        	
			} catch(Exception e){
				Log.e("it.jallario.apollo","QstSync " + e.getLocalizedMessage());
				// Nothing is stored, so the sync fails with no rows.
				liRow = 0;
				aList = null;
			} finally{
				mDb.endTransaction();
			}	
		
		}
		m_syncManager.onEndedSync(this, aList==null?false:true, liRow);			
	}	  

}
