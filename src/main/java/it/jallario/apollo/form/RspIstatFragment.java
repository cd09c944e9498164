/*
 * Lets the user choose a locality through cascading pickers backed by the local database via
 * DBHelper. The region spinner is filled first; choosing a region reloads the province spinner,
 * and choosing a province reloads the locality list. getItem stores each checked locality's id, as
 * text, as an answer fact, and doValidate compares the checked count with the question's rspMin
 * and rspMax before saving. onCreateView wires the listeners, and onActivityCreated loads the
 * regions; setItem must precede getItem and doValidate.
 */
package it.jallario.apollo.form;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import it.jallario.apollo.R;
import it.jallario.apollo.db.DBHelper;
import it.jallario.apollo.domain.AnagFormato;
import it.jallario.apollo.domain.FactQuest;
import it.jallario.apollo.domain.FactQuestExt;
import it.jallario.apollo.domain.Fonte;
import it.jallario.apollo.interfaces.IFormListener;
import it.jallario.apollo.interfaces.IQuestListener;

import java.util.ArrayList;
import java.util.List;

public class RspIstatFragment extends Fragment implements IFormListener {

	
	private IQuestListener mActivity;
	private FactQuestExt mItem;
	private List<FactQuestExt> modelQuest;
	
	private DBHelper dbHelper;
	
	private Spinner spnRegione;
	private Spinner spnProvincia;
	private ListView lstLocalita;
	private SimpleCursorAdapter locAdapter;
	private SimpleCursorAdapter regAdapter;
	private SimpleCursorAdapter proAdapter;
	/**
	 * Hold the _id of the selected region and province, or -1 when nothing is selected; they are
	 * passed as query parameters to the next level.
	 */
	private int curRegId;
	private int curProId;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.rsp_istat_fragment, container, false);
        
        spnRegione = (Spinner) view.findViewById(R.id.spnRegione);
        spnRegione.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
	    	        @Override
	    	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { 
			    	 	// A CursorAdapter returns its cursor already moved to the requested row,
			    	 	// so the _id read here is the selected region's.
			    	 	Cursor cursor = (Cursor)regAdapter.getItem(position);
			    	 	curRegId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
			    	 	doRefreshProSpinner();
	    	        }
	
	    	        @Override
	    	        public void onNothingSelected(AdapterView<?> parent) { 
	    	        	curRegId = -1;
	    	        }
    	        });
        
        spnProvincia = (Spinner) view.findViewById(R.id.spnProvincia);
        spnProvincia.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
	    	        @Override
	    	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { 
			    	 	Cursor cursor = (Cursor)proAdapter.getItem(position);
			    	 	curProId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
			    	 	doRefreshLocList();
	    	        }
	
	    	        @Override
	    	        public void onNothingSelected(AdapterView<?> parent) { 
	    	        	curProId = -1;
	    	        }
    	        });
        
        lstLocalita = (ListView) view.findViewById(R.id.lstLocalita);
        
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        mActivity = (IQuestListener) getActivity();
        // prepara lo spinner delle regioni
        doRefreshRegSpinner();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// The cursors of the spinners and of the list are released with the fragment.
    	if (regAdapter != null) regAdapter.changeCursor(null);
    	if (proAdapter != null) proAdapter.changeCursor(null);
    	if (locAdapter != null) locAdapter.changeCursor(null);
    }
    
    @Override
	public void setItem (FactQuestExt aItem) {
    	mItem = aItem;
    }
    
    @Override
	public FactQuestExt getItem () {
    	// Each call rebuilds the facts. Unchecked entries in the sparse array are skipped; the
    	// answer option is taken at array index i, while keyAt(i) gives the locality's list
    	// position.
    	mItem.setFatti(new ArrayList<FactQuest>());
    	SparseBooleanArray lChkPos = lstLocalita.getCheckedItemPositions();
    	String lsIstat;
    	for (int i = 0; i < lChkPos.size(); i++) {
    		if (lChkPos.valueAt(i)) {
    			FactQuest lFact = new FactQuest();
    			lFact.setFonte(Fonte.CAMI);
    			lFact.setId(mItem.getId());
    			lFact.setDataIntervista(mItem.getDataIntervista());
    			lFact.setRisposta(mItem.getRisposte().get(i));
    			lFact.setProgressivo(mItem.getProg());
    			lFact.setFormato(AnagFormato.get(mItem.getDomanda().getFormato()));

    			// posiziona il cursore sulla localita' selezionata
    			locAdapter.getCursor().moveToPosition(lChkPos.keyAt(i));
    			// The _id here is localitaid, aliased in doRefreshLocList's query.
    			lsIstat = Integer.toString(locAdapter.getCursor().getInt(locAdapter.getCursor().getColumnIndex(BaseColumns._ID)));
    			
    			lFact.setRispostadesc(lsIstat);
    			mItem.getFatti().add(lFact);
    		}
    		
    	}
    	
    	return mItem;
    }

	@Override
	public void setModelQuest(List<FactQuestExt> aItem) {
		this.modelQuest = aItem;
	}    
    
    
    
    // Helper db locale
 	private DBHelper checkDbHelper()
 	{
 		// Created on first use and then reused by the three refresh methods.
 		if (dbHelper == null) 
 	       	dbHelper = DBHelper.getHelper(getActivity().getApplicationContext());
 		return dbHelper;
 	}
 	
 	// Aggiorna il contenuto dello spinner delle regioni
 	private void doRefreshRegSpinner() 
 	{
 	    checkDbHelper();
 	    // SimpleCursorAdapter needs a column named _id, hence the alias.
 	    String lsSql = "SELECT regioneid as _id, descrizione FROM Regione ORDER BY descrizione";
 	    Cursor cur = dbHelper.getReadableDatabase().rawQuery(lsSql, null);
 	    // Maps the descrizione column to the row's text1 view; the spinner shows the regions
 	    // alphabetically.
 	    regAdapter = new SimpleCursorAdapter((Activity)mActivity, R.layout.def_spinner_item, cur, new String[] { "descrizione" }, new int[] { android.R.id.text1 }, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
 	    spnRegione.setAdapter(regAdapter);
 	}
 	
 	// Aggiorna il contenuto dello spinner delle provincie
 	private void doRefreshProSpinner() 
 	{
 	    checkDbHelper();
 	    String lsSql = "SELECT provinciaid as _id, descrizione FROM Provincia WHERE regioneid = ?  ORDER BY descrizione";
 	    // Bound parameter. Example: curRegId 5 gives the arguments {"5"}.
 	    String[] selectionArgs = new String[]{Integer.toString(curRegId)};
 	    Cursor cur = dbHelper.getReadableDatabase().rawQuery(lsSql, selectionArgs);
 	    // changeCursor(null) closes the previous cursor, so each refresh leaves only the new one
 	    // open.
 	    if (proAdapter != null) proAdapter.changeCursor(null);
 	    proAdapter = new SimpleCursorAdapter((Activity)mActivity, R.layout.def_spinner_item, cur, new String[] { "descrizione" }, new int[] { android.R.id.text1 }, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
 	    spnProvincia.setAdapter(proAdapter);
 	}
 	
 	// Aggiorna il contenuto della lista delle localita'
 	private void doRefreshLocList() 
 	{
 	    checkDbHelper();
 	    // Each row shows the name followed by its id in parentheses. Example: "Roma" with id 12 is
 	    // displayed as "Roma(12)".
 	    String lsSql = "SELECT localitaid as _id, descrizione || '(' || localitaid || ')' descrizione FROM Localita WHERE provinciaid = ?  ORDER BY descrizione";
 	    String[] selectionArgs = new String[]{Integer.toString(curProId)};
 	    Cursor cur = dbHelper.getReadableDatabase().rawQuery(lsSql, selectionArgs);
 	    if (locAdapter != null) locAdapter.changeCursor(null);
 	    locAdapter = new SimpleCursorAdapter((Activity)mActivity, android.R.layout.simple_list_item_single_choice, cur, new String[] { "descrizione" }, new int[] { android.R.id.text1 }, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
 	    // Single choice keeps at most one row checked, so the count in doValidate is 0 or 1.
 	    lstLocalita.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    
	    lstLocalita.setAdapter(locAdapter);
 	}
 	
 	
	@Override
	public boolean doValidate() {
		// The minimum is tested first. Example: rspMin 1 with nothing checked gives "Selezionare
		// almeno 1 risposta", and the maximum is then not tested.
		int iCounter = lstLocalita.getCheckedItemCount();
		boolean retVal = true;
		CharSequence text = null;
		
		if (iCounter < mItem.getDomanda().getRspMin()) {
			retVal = false;
			if (mItem.getDomanda().getRspMin() == 1) text = "Selezionare almeno 1 risposta";
			else text = "Selezionare almeno " + mItem.getDomanda().getRspMin() + " risposte";
		}
		else if (iCounter > mItem.getDomanda().getRspMax()) {
			retVal = false;
			if (mItem.getDomanda().getRspMax() == 1) text = "Selezionare massimo 1 risposta";
			else
				text = "Selezionare massimo " + mItem.getDomanda().getRspMax() + " risposte";
		}
			
		
    	if (!retVal) {
    		int duration = Toast.LENGTH_SHORT;
    		// The application context is used, so the toast does not depend on the fragment's
    		// activity window.
    		Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, duration);
    		toast.show();
    	}
    	else
    		mActivity.doSave(); 
    	
    	
    	return retVal;
	}
    
}
