/*
 * Uploads one local questionnaire answer and, if the server accepts it, marks that row as sent.
 * doInBackground posts the item given to the constructor and returns the server's response. It
 * returns null on a caught HTTP, connection or parse error, or when fewer than three parameters
 * (base URL, user, password) are given. When retval is positive, onPostExecute updates
 * FactQuestionario in a transaction, then reports the outcome to the SyncManager.
 */
package it.jallario.apollo.sync;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;

import it.jallario.apollo.R;
import it.jallario.apollo.db.DBHelper;
import it.jallario.apollo.domain.QuestResponse;
import it.jallario.apollo.domain.QuestType;
import it.jallario.apollo.interfaces.IAsyncTask;
import it.jallario.apollo.util.CustomClientHttpsFactory;

import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.xml.SimpleXmlHttpMessageConverter;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class QuestionarioUpload extends AsyncTask<String, Void, QuestResponse> implements IAsyncTask {
	
	@Override
	public int getTaskID() {
		return R.string.QuestionarioUpload;
	}
	
	@Override
	public String getTaskName() {
		return m_syncManager.getCurContext().getResources().getString(getTaskID()); 
	}
	//Parametri privati
	private SyncManager m_syncManager ;
	/**
	 * The single answer sent as the request body.
	 */
	private QuestType updItem;

	
	public QuestionarioUpload(SyncManager asyncManager, QuestType aItem){
		m_syncManager=asyncManager;
		updItem = aItem;
	}

	@Override
	protected QuestResponse doInBackground(String... aParams) {
		m_syncManager.onStartedSync(this);
		QuestResponse ret = null;
		if (aParams.length >= 3){
			String lsUrl = aParams[0] +  "fact/setquest/{user}/{password}"; 
			try {
				RestTemplate restTemplate = new RestTemplate();
			    restTemplate.getMessageConverters().add(new SimpleXmlHttpMessageConverter());
			    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
			    restTemplate.setRequestFactory(
			           new CustomClientHttpsFactory());
				// The reply is read as XML into a QuestResponse. The last two arguments fill
				// {user} and {password}.
				ret =restTemplate.postForObject(lsUrl, updItem, QuestResponse.class, aParams[1], aParams[2]);
		    }catch(HttpStatusCodeException e1){
				Log.w("it.jallario.apollo", "URL not found " + lsUrl +  " error: " + e1.getLocalizedMessage() );
		    }catch(ResourceAccessException e2){
				Log.w("it.jallario.apollo", "URL not found " + lsUrl +  " error: " + e2.getLocalizedMessage() );
		    }
		    catch(HttpMessageNotReadableException e){
		    	Log.e("it.jallario.apollo","HttpMessageNotReadableException " +  QuestionarioUpload.class +  " error: " +  e.getLocalizedMessage());
			}
		}
		return ret;
	}
	@Override
	protected void onPostExecute(QuestResponse aItem){
		super.onPostExecute(aItem);
		int liRow=0;
		// Any positive retval counts as accepted, unlike the list upload, which needs exactly 1.
		// liRow is then 1 no matter how many rows the update touches.
		if (aItem != null && aItem.getRetval() > 0)
		{
			liRow = 1;
			SQLiteDatabase mDb;
	        //  Use the SQLiteOpenHelper class to open the database
			DBHelper dbHelper = DBHelper.getHelper(m_syncManager.getCurContext());
	        mDb = dbHelper.getWritableDatabase();
	        try{
	        	mDb.beginTransaction();
				// The row is found by the _id the server echoes back, not by updItem's own id.
				String lSql = "Update FactQuestionario set stato = " + it.jallario.apollo.domain.Status._SENT.getId() 
 						+ " WHERE _id = ? " ;
	        	SQLiteStatement	update = mDb.compileStatement(lSql);
	        	update.bindString(1, aItem.getFactQuestionarioId());
		        // The logged number is how many rows the update changed, 0 when no row has that
		        // _id. A 0 is still committed and reported as success.
		        Log.i("it.jallario.apollo", Integer.toString(update.executeUpdateDelete()));
	        	
		        mDb.setTransactionSuccessful();
			} catch(Exception e){
				Log.w("it.jallario.apollo","QuestionarioUpload " + e.getLocalizedMessage());
				// No row is marked sent, so the upload fails with no rows.
				liRow = 0;
				aItem = null;
			} finally{
				mDb.endTransaction();
			}	
		
		}
		// Any non-null response is reported as success, including a rejected one with liRow 0; a
		// failed mark is reported as failure.
		m_syncManager.onEndedSync(this, aItem==null?false:true, liRow);		
	}

}
