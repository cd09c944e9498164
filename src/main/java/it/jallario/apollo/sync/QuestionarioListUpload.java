/*
 * Uploads a whole list of local questionnaire answers in one POST and marks the ones the server
 * accepted as sent. doInBackground posts the list given to the constructor and returns the
 * server's per-row response list. It returns null on a caught HTTP, connection or parse error, or
 * when fewer than three parameters (base URL, user, password) are given. onPostExecute updates
 * FactQuestionario in one transaction, then tells the SyncManager whether a usable response
 * arrived and how many response rows it held.
 */
package it.jallario.apollo.sync;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;

import it.jallario.apollo.R;
import it.jallario.apollo.db.DBHelper;
import it.jallario.apollo.domain.QuestList;
import it.jallario.apollo.domain.QuestResponse;
import it.jallario.apollo.domain.QuestResponseList;
import it.jallario.apollo.interfaces.IAsyncTask;
import it.jallario.apollo.util.CustomClientHttpsFactory;

import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.xml.SimpleXmlHttpMessageConverter;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class QuestionarioListUpload extends AsyncTask<String, Void, QuestResponseList> implements IAsyncTask {
	
	@Override
	public int getTaskID() {
		return R.string.QuestionarioListUpload;
	}
	
	@Override
	public String getTaskName() {
		return m_syncManager.getCurContext().getResources().getString(getTaskID()); 
	}
	//Parametri privati
	private SyncManager m_syncManager ;
	/**
	 * The list sent as the request body. It is only read here, never modified.
	 */
	private QuestList updList;

	
	public QuestionarioListUpload(SyncManager asyncManager, QuestList aList){
		m_syncManager=asyncManager;
		updList = aList;
	}

	@Override
	protected QuestResponseList doInBackground(String... aParams) {
		m_syncManager.onStartedSync(this);
		QuestResponseList ret = null;
		if (aParams.length >= 3){
			String lsUrl = aParams[0] +  "fact/setqstlist/{user}/{password}"; 
			try {
				RestTemplate restTemplate = new RestTemplate();
			    restTemplate.getMessageConverters().add(new SimpleXmlHttpMessageConverter());
			    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
			    restTemplate.setRequestFactory(
			           new CustomClientHttpsFactory());
				// The registered converters write the list as the body and read the reply as XML
				// into a QuestResponseList. The last two arguments fill {user} and {password}.
				ret =restTemplate.postForObject(lsUrl, updList, QuestResponseList.class, aParams[1], aParams[2]);
		    }catch(HttpStatusCodeException e1){
				Log.w("it.jallario.apollo", "URL not found " + lsUrl +  " error: " + e1.getLocalizedMessage() );
		    }catch(ResourceAccessException e2){
				Log.w("it.jallario.apollo", "URL not found " + lsUrl +  " error: " + e2.getLocalizedMessage() );
		    }
		    catch(HttpMessageNotReadableException e){
		    	Log.e("it.jallario.apollo","HttpMessageNotReadableException " +  QuestionarioListUpload.class +  " error: " +  e.getLocalizedMessage());
			}
		}
		return ret;
	}
	@Override
	protected void onPostExecute(QuestResponseList aList){
		super.onPostExecute(aList);
		int liRow=0;
		// An empty response list skips the database but still counts as success with 0 rows,
		// because aList stays non-null.
		if (aList != null && aList.getData()!= null && aList.getData().size()>0)
		{
			// This counts every response row, accepted or not. Example: three responses with
			// retval 1, 0 and 1 mark two rows sent but report 3.
			liRow = aList.getData().size();
			SQLiteDatabase mDb;
	        //  Use the SQLiteOpenHelper class to open the database
			DBHelper dbHelper = DBHelper.getHelper(m_syncManager.getCurContext());
	        mDb = dbHelper.getWritableDatabase();
	        try{
	        	mDb.beginTransaction();
				// A row is matched on all five columns together, so each response must echo the
				// local _id and every key field for the update to touch anything. The status id is
				// concatenated into the SQL, while the keys are bound.
				String lSql = "Update FactQuestionario set stato = " + it.jallario.apollo.domain.Status._SENT.getId() 
 						+ " WHERE _id = ? " 					
						+ " AND qstid = ? "
						+ " AND dmnid = ? "
						+ " AND rspid = ? "
						+ " AND progressivo = ? ";
	    	
	        	// Only rows accepted by the server are marked as sent
	        	for (QuestResponse lIt : aList.getData()){
	        		// Only a retval of exactly 1 counts as accepted. Any other value leaves that
	        		// row's state as it was.
	        		if (lIt.getRetval() == 1){
	        			SQLiteStatement	update = mDb.compileStatement(lSql);
	        			update.bindString(1, lIt.getFactQuestionarioId());
	        			update.bindString(2, Integer.toString(lIt.getQstid()));
	        			update.bindString(3, Integer.toString(lIt.getDmnid()));
	        			update.bindString(4, Integer.toString(lIt.getRspid()));
	        			update.bindString(5, Integer.toString(lIt.getProgressivo()));
	        			update.executeUpdateDelete();
	        		}
		        	
	        	}
		        mDb.setTransactionSuccessful();
			} catch(Exception e){
				Log.w("it.jallario.apollo","QuestionarioUpload " + e.getLocalizedMessage());
				// No row is marked sent, so the upload fails with no rows.
				liRow = 0;
				aList = null;
			} finally{
				mDb.endTransaction();
			}	
		
		}
		m_syncManager.onEndedSync(this, aList==null?false:true, liRow);			
	}

}
