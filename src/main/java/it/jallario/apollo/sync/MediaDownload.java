/*
 * Fetches one image by file name from the server as raw bytes and saves it under the app's
 * external Pictures folder. It runs in one of two modes chosen by the constructor: as a step of
 * SyncManager, which gets start and end reports, or for an IMediaDownloadListener, which is told
 * to show the picture in a given ImageView once the task ends. The field left null marks the
 * unused mode, and each callback checks it before calling.
 */
package it.jallario.apollo.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import it.jallario.apollo.R;
import it.jallario.apollo.interfaces.IAsyncTask;
import it.jallario.apollo.interfaces.IMediaDownloadListener;
import it.jallario.apollo.util.CustomClientHttpsFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

/**
 * Media download background task
 */

public class MediaDownload extends AsyncTask<String, Void, byte[]> implements IAsyncTask {
	
	/**
	 * Taken from whichever owner was given, so saving the file works in both modes.
	 */
	private Context curContext;
	private SyncManager syncManager;
	private ImageView image;
	private String imgPath;
	private String sFileName;
	private IMediaDownloadListener mListener;
	
	public int getTaskID() {
		return R.string.MediaDownload;
	}
	
	public String getTaskName() {
		return syncManager.getCurContext().getResources().getString(getTaskID());
	}

	public MediaDownload(SyncManager iSyncManager, String iFileName) 
	{
		super();
		syncManager = iSyncManager;
		sFileName = iFileName;
		curContext = syncManager.getCurContext();
		mListener = null;
	}

	/**
	 * Listener mode: image and imgPath are only passed back to the listener's setPic, and
	 * syncManager stays null.
	 */
	public MediaDownload(IMediaDownloadListener iListener, ImageView iImage, String iImgPath, String iFileName) 
	{
		super();
		mListener = iListener;
		image = iImage;
		imgPath = iImgPath;
		sFileName = iFileName;
		curContext = mListener.getCurContext();
		syncManager = null;
	}
	
    @Override
    protected byte[] doInBackground(String... params) {

		if (syncManager != null) { syncManager.onStartedSync(this); }
	    byte[] result = null;
  		
		// params[0] is the base URL, params[1] the user, params[2] the password; the image itself
		// is named by sFileName, not by params.
		if (params.length >= 3 ) {
				
			String url = params[0] + "media/getimg/{user}/{password}/{uuid}";
				
		    try {
		    	RestTemplate restTemplate = new RestTemplate();
		    	restTemplate.getMessageConverters().add(new ByteArrayHttpMessageConverter());
		    	restTemplate.setRequestFactory(new CustomClientHttpsFactory());
		    	// ByteArrayHttpMessageConverter lets the body come back as the raw file bytes.
		    	result = restTemplate.getForObject(url, byte[].class, params[1], params[2], sFileName);
			} catch (HttpStatusCodeException e) {
				Log.w("it.jallario.apollo", "URL not found " + url + " error: " + e.getLocalizedMessage());
			} catch (ResourceAccessException e) {
				Log.w("it.jallario.apollo", "URL not found " + url + " error: " + e.getLocalizedMessage());
			} catch (HttpMessageNotReadableException e) {
				Log.e("it.jallario.apollo", "HttpMessageNotReadableException " + MediaDownload.class + " error: " + e.getLocalizedMessage());
			}
		}
    	return result;
	}
    
    @Override
    protected void onPostExecute(byte[] result) {
    	super.onPostExecute(result);
		int liRows = 0;
    	// An empty body is not written, yet in sync mode it still reports success with zero rows
    	// because result is non-null.
    	if (result!=null && result.length>0) {
    	    File storageDir = curContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    	    // The saved file takes sFileName, the same name used to request it, and a file of that
    	    // name is overwritten.
    	    File photo=new File(storageDir.getPath(),  sFileName);
    	    liRows = 1;
    		try (FileOutputStream fos= new FileOutputStream(photo.getPath())) {
				fos.write(result);
			} catch (IOException e) {
				Log.w("it.jallario.apollo", " error: " + e.getLocalizedMessage());
				// Nothing is saved, so the download fails with no rows.
				liRows = 0;
				result = null;
			}

    	}
    	
    	if (syncManager != null) { syncManager.onEndedSync(this, result!=null , liRows); } 
    	// Called after every run, failed ones included, with false as the last argument.
    	if (mListener != null) { mListener.setPic(image, imgPath, sFileName, false); }
    }

}
