package it.jallario.apollo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import it.jallario.apollo.domain.FactQuestExt;

/**
 * Shows the HTML help text passed in the "INFO" extra; the close button just goes back.
 */
public class InfoDmnActivity extends Activity {

	private WebView webInfo;
	private FactQuestExt selItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		setContentView(R.layout.infodmn_activity);
		
		webInfo = (WebView) findViewById(R.id.webInfo);
		
		String lsInfo = getIntent().getStringExtra("INFO");
		// The text is rendered as HTML in UTF-8. Given with a base URL, it is not read as a URL,
		// so '#' and '%' stay as written.
		webInfo.loadDataWithBaseURL(null, lsInfo, "text/html", "UTF-8", null);
		
		Button btnBack = (Button) findViewById(R.id.btnClose);
		btnBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onBackPressed();	
			}
		});
	}
	
}
