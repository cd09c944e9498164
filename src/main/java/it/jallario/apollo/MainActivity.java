/*
 * Wires the start screen's three buttons: login runs a new LoginManager on the typed credentials,
 * and the other two open SurveyActivity and SyncActivity.
 */
package it.jallario.apollo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Start screen: online login, then the interview list and the sync.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		final EditText txtUser = (EditText) findViewById(R.id.txtUser);
		final EditText txtPassword = (EditText) findViewById(R.id.txtPassword);

		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user name is trimmed but the password is passed as typed. A fresh
				// LoginManager per click gives each attempt its own credentials for its result
				// callback.
				new LoginManager(MainActivity.this).doLogin(txtUser.getText().toString().trim(),
						txtPassword.getText().toString());
			}
		});

		Button btnSurvey = (Button) findViewById(R.id.btnSurvey);
		btnSurvey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SurveyActivity.class));
			}
		});

		Button btnSync = (Button) findViewById(R.id.btnSync);
		btnSync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SyncActivity.class));
			}
		});
	}
}
