/*
 * Checks the user's credentials against the server in the background and hands the parsed
 * LoginType reply to an ILoginListener. doInBackground builds the request from the params and
 * returns null after any caught HTTP, network or parse error. onPostExecute and onCancelled both
 * pass whatever result exists to the listener, so it gets a call in either case.
 */
package it.jallario.apollo.sync;

import android.os.AsyncTask;
import android.util.Log;

import it.jallario.apollo.domain.LoginType;
import it.jallario.apollo.interfaces.ILoginListener;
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

/**
 * Background login task to get/validate passwords
 */

public class LoginSync extends AsyncTask<String, Void, LoginType> {
	
	/**
	 * May be null; both callbacks check it before calling.
	 */
	private ILoginListener loginManager;

	public LoginSync(ILoginListener iLoginMng) {
		super();
		loginManager = iLoginMng;
	}
	
    @Override
    protected LoginType doInBackground(String... params) {
    	HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setAccept(Collections.singletonList(new MediaType("application", "xml")));
		LoginType result = null;
		
		// params[0] is the base URL, params[1] the user, params[2] the password, and params[3]
		// fills {ver}; fewer than four yields a null result.
		if (params.length >= 4) {
			
			String url = params[0] + "login/{user}/{password}/{app}/{ver}";
			
			try {
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(new SimpleXmlHttpMessageConverter());
				restTemplate.setRequestFactory(new CustomClientHttpsFactory());
				// {app} is always filled with Const._APPID rather than taken from params.
				result=  restTemplate.getForObject(url, LoginType.class, params[1], params[2], Const._APPID, params[3]);
				
			} catch (HttpStatusCodeException e) {		
				Log.w("it.jallario.apollo", "URL not found " + url + " error: " + e.getLocalizedMessage());
			} catch (ResourceAccessException e) {
				Log.w("it.jallario.apollo", "URL not found " + url + " error: " + e.getLocalizedMessage());
			} catch (HttpMessageNotReadableException e) {
				Log.e("it.jallario.apollo", "HttpMessageNotReadableException " + LoginSync.class + " error: " + e.getLocalizedMessage());
			}
		}
    	return result;
    }

    @Override
    protected void onPostExecute(LoginType result) {
    	super.onPostExecute(result);
    	if (loginManager != null) { loginManager.setLoginOnlineResult(result); }
    }
    
	@Override
	protected void onCancelled(LoginType result) {
		super.onCancelled(result);
    	if (loginManager != null) { loginManager.setLoginOnlineResult(result); }
	}

}
