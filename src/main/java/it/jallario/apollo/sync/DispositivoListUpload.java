/*
 * Uploads a DispositivoList to the server with an XML POST and tells the SyncManager when it
 * starts and whether a response came back. The list is fixed at construction, and params supply
 * the base URL, user and password for the URL template. The response body is parsed but not
 * otherwise used.
 */
package it.jallario.apollo.sync;

import android.os.AsyncTask;
import android.util.Log;

import it.jallario.apollo.R;
import it.jallario.apollo.domain.DispositivoList;
import it.jallario.apollo.domain.DispositivoResponse;
import it.jallario.apollo.interfaces.IAsyncTask;
import it.jallario.apollo.util.CustomClientHttpsFactory;

import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.xml.SimpleXmlHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

/**
 * Task asincrono per l'upload di una lista Dispositivo
 */
public class DispositivoListUpload extends AsyncTask<String, Void, DispositivoResponse> implements IAsyncTask {
	
	private SyncManager syncManager; 
	private DispositivoList updList;
	
	public int getTaskID (){
		return R.string.ConfListUpload;
	}
	
	public String getTaskName (){
		return syncManager.getCurContext().getResources().getString(this.getTaskID());
	}
	
	public DispositivoListUpload(SyncManager SyncManager, DispositivoList aList){
		syncManager = SyncManager;
		updList = aList;
	}
	
	@Override
	protected DispositivoResponse doInBackground(String... params) {

		
        // Called on the worker thread before the argument check, so a start is reported even when
        // no POST is made.
        syncManager.onStartedSync(this);
		
		DispositivoResponse lRes = null;

		// With fewer than three params, no POST is made and the task ends as failed.
		if (params.length >= 3) {
			
			String url = params[0] + "anag/setdsplist/{user}/{password}";

			try {
				// do the POST
				final RestTemplate restTemplate = new RestTemplate();

				restTemplate.getMessageConverters().add(
						new SimpleXmlHttpMessageConverter());
				
				restTemplate.getMessageConverters().add(
				   	   new StringHttpMessageConverter());				

				restTemplate.setRequestFactory(new CustomClientHttpsFactory());			
				
				// updList is the request body, written by the XML converter. user and password
				// fill the two URL placeholders in order.
				lRes = restTemplate.postForObject(url, updList, DispositivoResponse.class, params[1], params[2]);
				
				
			} catch (final HttpClientErrorException e) {
				Log.w("it.jallario.apollo", "URL not found " + url
						+ " error: " + e.getLocalizedMessage());
			} catch (final ResourceAccessException e) {
				Log.w("it.jallario.apollo", "URL not found " + url
						+ " error: " + e.getLocalizedMessage());
			} catch (HttpMessageNotReadableException e) {
				Log.e("it.jallario.apollo",
						"HttpMessageNotReadableException " + DispositivoListUpload.class + " error: "
								+ e.getLocalizedMessage());
			} catch (Exception e){
				  Log.w("it.jallario.apollo", "Generic error: " + e.getLocalizedMessage());
			}
		}

		return lRes;
	}

	@Override
	protected void onPostExecute(DispositivoResponse result) {
		super.onPostExecute(result);
		
        // Success only means a response body was parsed; its contents are not examined, and the
        // row count is always 0.
        syncManager.onEndedSync(this, (result == null? false : true), 0);
	}

}
