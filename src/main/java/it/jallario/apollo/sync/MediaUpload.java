/*
 * Sends one image from the app's external Pictures folder to the server as a multipart form and,
 * on success, marks the matching Media row as transferred. doInBackground does the POST and
 * returns the server's reply text. onPostExecute uses that text as the file name in
 * setMediaTransferred, which sets stato to 0. Start and end are reported to SyncManager, with one
 * row counted when the update step completes.
 */
package it.jallario.apollo.sync;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import it.jallario.apollo.R;
import it.jallario.apollo.db.DBHelper;
import it.jallario.apollo.interfaces.IAsyncTask;
import it.jallario.apollo.util.CustomClientHttpsFactory;

import java.io.File;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

/**
 * Media upload background task
 */

public class MediaUpload extends AsyncTask<String, Void, String> implements IAsyncTask {
	
	private SyncManager syncManager;
	/**
	 * Names the file both on disk and in the nomefile column of the Media table.
	 */
	private String sFileName; 

	public int getTaskID() {
		return R.string.MediaUpload;
	}
	
	public String getTaskName() {
		// Unlike the other sync tasks, the label includes the file name.
		return syncManager.getCurContext().getResources().getString(getTaskID()) + " " + sFileName;
	}

	public MediaUpload(SyncManager iSyncManager, String iFileName) {
		super();
		syncManager = iSyncManager;
		sFileName = iFileName;
	}
	
    @Override
    protected String doInBackground(String... params) {

		syncManager.onStartedSync(this);
		String sresponse = null;
			
		// params[0] is the base URL, params[1] and params[2] fill {user} and {password}; with
		// fewer than three the task returns null and reports failure.
		if (params.length >= 3 ) {
				
			String url = params[0] + "media/img/{user}/{password}";
				
		    try {
				File storageDir = syncManager.getCurContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
				Resource sImg = new FileSystemResource(storageDir.getPath() + "/" + sFileName );
				
				if(sImg.exists() && sImg.isReadable()) {				    
				    MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
				    // Two parts, "name" and "file"; FormHttpMessageConverter writes the Resource
				    // as the file part, and StringHttpMessageConverter reads the text reply.
				    formData.add("name", sFileName);
				    formData.add("file", sImg);
				    
				    HttpHeaders requestHeaders = new HttpHeaders();
				    requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
			
					HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(formData, requestHeaders);
				    RestTemplate restTemplate = new RestTemplate();
				    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
				    restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
				    restTemplate.setRequestFactory(new CustomClientHttpsFactory());
	
				    sresponse = restTemplate.postForObject(url, requestEntity, String.class, params[1], params[2]);
				} else {
					// A missing or unreadable file is not sent; its own name is returned as if
					// uploaded, so its Media row is still marked transferred.
					sresponse = sFileName;
				}
			} catch (HttpStatusCodeException e) {
				Log.w("it.jallario.apollo", "URL not found " + url + " error: " + e.getLocalizedMessage());
			} catch (ResourceAccessException e) {
				Log.w("it.jallario.apollo", "URL not found " + url + " error: " + e.getLocalizedMessage());
			} catch (HttpMessageNotReadableException e) {
				Log.e("it.jallario.apollo", "HttpMessageNotReadableException " + MediaUpload.class + " error: " + e.getLocalizedMessage());
			}
		}
		return sresponse;
	}
    
    @Override
    protected void onPostExecute(String result) {
    	super.onPostExecute(result);
		int liRows = 0;
    	// The reply text itself is used as nomefile, so a row changes only when the server echoes
    	// the file name. An empty reply counts as success with zero rows.
    	if (result != null && ! result.isEmpty()) { 
    		liRows = setMediaTransferred( result ) ? 1 : 0;
    	} 
		syncManager.onEndedSync(this, result!=null , liRows);
    }
    
    /**
     * Returns true when the update commits, even if no row matched the name, and false after any
     * exception, in which case the transaction is rolled back.
     */
    private boolean setMediaTransferred(String asImage) {
		DBHelper dbHelper = DBHelper.getHelper(syncManager.getCurContext());
		SQLiteDatabase mDb = dbHelper.getWritableDatabase();
		String lSql="";
		try { 
			mDb.beginTransaction();
			lSql = "Update Media set stato = 0 WHERE nomefile = ? ";			
			SQLiteStatement update = mDb.compileStatement(lSql);
			update.bindString(1, asImage);
			update.executeUpdateDelete();
			mDb.setTransactionSuccessful();
			return true;
		} catch(Exception e) {
			Log.w("it.jallario.apollo", "MediaUpload " + e.getLocalizedMessage());
			return false;
		} 
		finally {
			mDb.endTransaction();
		}
    }

}
