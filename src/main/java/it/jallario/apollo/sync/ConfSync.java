/*
 * Downloads configuration key/value pairs from the server as XML and stores each pair as a string
 * in the app's private SharedPreferences. It can be built from a SyncManager, which is then told
 * when the task starts and ends. It can also be built from a LoginManager, in which case
 * syncManager stays null and no callbacks are made. The last-sync stamp in params[3] is sent as
 * given, with no choice between a full and an incremental sync.
 */
package it.jallario.apollo.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import it.jallario.apollo.LoginManager;
import it.jallario.apollo.R;
import it.jallario.apollo.domain.ConfList;
import it.jallario.apollo.domain.ConfType;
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

public class ConfSync extends AsyncTask<String, Void, ConfList> implements
		IAsyncTask {

	private SyncManager syncManager;
	/**
	 * Kept separately so getTaskName and onPostExecute work under both constructors, including the
	 * one that leaves syncManager null.
	 */
	private Context curContext; 
	
	public int getTaskID (){
		return R.string.ConfSync;
	}
	
	public String getTaskName (){
		return curContext.getResources().getString(this.getTaskID());
	}
	
	public ConfSync (SyncManager aSyncManager){
		syncManager = aSyncManager;
		curContext = aSyncManager.getCurContext(); 
	}

	public ConfSync (LoginManager aLoginManager){
		curContext = aLoginManager.getCurContext(); 
	}

	
	@Override
	protected ConfList doInBackground(String... params) {
		
		if (syncManager != null){
        	syncManager.onStartedSync(this);
		}
        
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setAccept(Collections.singletonList(new MediaType("application", "xml")));

		ConfList lTable = null;

		// params are base URL, user, password and last-sync stamp. Fewer than four means no
		// request and a null result.
		if (params.length >= 4) {
			String url = params[0] + "anag/cfg/{user}/{password}/{lastsync}";

			try {
				// do the GET
				final RestTemplate restTemplate = new RestTemplate();

				restTemplate.getMessageConverters().add(
						new SimpleXmlHttpMessageConverter());
				
				restTemplate.setRequestFactory(new CustomClientHttpsFactory());

				lTable = restTemplate.getForObject(url, ConfList.class, params[1], params[2], params[3]);
				
			} catch (HttpStatusCodeException e) {
				Log.w("it.jallario.apollo", "URL not found " + url
						+ " error: " + e.getLocalizedMessage());
			} catch (ResourceAccessException e) {
				Log.w("it.jallario.apollo", "URL not found " + url
						+ " error: " + e.getLocalizedMessage());
			} catch (HttpMessageNotReadableException e) {
				Log.e("it.jallario.apollo",
						"HttpMessageNotReadableException "
								+ ConfSync.class + " error: "
								+ e.getLocalizedMessage());
			}
		}

		return lTable;
	}

	@Override
	protected void onPostExecute(ConfList result) {
		super.onPostExecute(result);
		int liRows = 0; 
		
		// A reply with null data writes nothing but is still reported as success with 0 rows.
		if (result != null && result.getData() != null) {
			liRows = result.getData().size(); 

			SharedPreferences sharedPref = curContext.getSharedPreferences(Const._SHAREDPREFNAME, Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = sharedPref.edit();
			
			try {				
			
				// Keys are written in list order, so a key that appears twice keeps its last
				// value.
				for (ConfType lIt : result.getData()) {										
					editor.putString(lIt.getChiave(), lIt.getValore());																			
				}
			
			} catch (Exception e) {
				Log.w("it.jallario.apollo","ConfSync " + e.getLocalizedMessage());
			} finally {
				// Runs even after an exception, so pairs put before it are still committed. result
				// also stays non-null, so the task still reports success with the full received
				// count.
				editor.commit(); 
			}
			
		}

		if(syncManager != null){
			syncManager.onEndedSync(this, (result == null? false : true), liRows);
		}
	}
}
