/*
 * Logs in against the web service in two steps. doLogin keeps the credentials in fields, reads the
 * service URL from the shared preferences and starts a LoginSync task with this object as its
 * listener. setLoginOnlineResult receives the outcome and reads those same fields, so the result
 * must reach the instance that started the login. On a valid user it writes the profile into the
 * preferences and chains a ConfSync task, and in every case it shows a toast.
 */
package it.jallario.apollo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import it.jallario.apollo.domain.LoginType;
import it.jallario.apollo.interfaces.ILoginListener;
import it.jallario.apollo.sync.ConfSync;
import it.jallario.apollo.sync.LoginSync;
import it.jallario.apollo.sync.SyncManager;
import it.jallario.apollo.util.Const;
import it.jallario.apollo.util.Util;

import java.util.Date;

/**
 * Runs the online login. A valid login stores the user in the "griguaprefs" preferences and then
 * loads the configuration from the server.
 */
public class LoginManager implements ILoginListener {

	private Context curContext;
	private SharedPreferences sharedPref;
	/**
	 * Set by doLogin and read again when the result arrives, both to store the user and to
	 * authenticate the configuration download.
	 */
	private String _sUrl;
	private String _sUser;
	private String _sPass;

	public LoginManager(Context aContext) {
		curContext = aContext;
		sharedPref = curContext.getSharedPreferences(Const._SHAREDPREFNAME, Context.MODE_PRIVATE);
	}

	public Context getCurContext() {
		return curContext;
	}

	public void doLogin(String asUser, String asPass) {
		_sUser = asUser;
		_sPass = asPass;
		// A URL saved in the preferences wins, and SyncManager.WSURL is only the fallback.
		_sUrl = sharedPref.getString(Const._SHAREDPREFWSURL, SyncManager.WSURL);

		// Stays "0" when the package lookup fails, so the login request is still sent.
		String lsVersion = "0";
		try {
			lsVersion = Integer.toString(curContext.getPackageManager().getPackageInfo(curContext.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("it.jallario.apollo", "Name not found: " + e.getLocalizedMessage());
		}

		// The task gets this listener and the four values in this order: URL, user, password, app
		// version code.
		new LoginSync(this).execute(_sUrl, _sUser, _sPass, lsVersion);
	}

	@Override
	public void setLoginOnlineResult(LoginType aLogin) {
		int liMsg;
		// Null means the call produced no login at all. A user id of 0 or more is a valid login,
		// while -1 or below means the server refused the credentials.
		if (aLogin == null) {
			liMsg = R.string.msg_login_error;
		} else if (aLogin.getUtenteid() > -1) {
			SharedPreferences.Editor prefEditor = sharedPref.edit();
			prefEditor.putString(Const._SHAREDPREFUSER, _sUser);
			prefEditor.putString(Const._SHAREDPREFPASS, _sPass);
			prefEditor.putString(Const._SHAREDPREFUTENTEID, Integer.toString(aLogin.getUtenteid()));
			prefEditor.putString(Const._SHAREDPREFNOME, aLogin.getNome());
			prefEditor.putString(Const._SHAREDPREFCOGNOME, aLogin.getCognome());
			prefEditor.putString(Const._SHAREDPREFLAST, Util.dateDateToStrDB(new Date()));
			// commit writes synchronously, so the stored user is in place before the configuration
			// sync starts.
			prefEditor.commit();

			// Passes Const.DATENULL where doLogin passed the version.
			new ConfSync(this).execute(_sUrl, _sUser, _sPass, Const.DATENULL);
			liMsg = R.string.msg_login_ok;
		} else {
			liMsg = R.string.msg_login_failed;
		}
		Toast.makeText(curContext, liMsg, Toast.LENGTH_LONG).show();
	}
}
