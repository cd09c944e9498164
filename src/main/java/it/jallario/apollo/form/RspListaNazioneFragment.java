/*
 * Builds one row per name taken from the shared questionnaire model, pairs each name with a
 * spinner of nations read from the Nazione table, and turns the selections into answer facts.
 * setItem and setModelQuest must be called before onActivityCreated. doPrepareForm reads
 * modelQuest to build the rows and stores the spinners in mCtrl, which getItem and doValidate
 * later read in the same order. doValidate cross-checks the selections against an earlier stored
 * answer and, when that check passes, asks the host activity to save. The host activity must
 * implement IQuestListener, because it is cast both to that interface and to Activity.
 */
package it.jallario.apollo.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import it.jallario.apollo.R;
import it.jallario.apollo.db.DBHelper;
import it.jallario.apollo.domain.AnagFormato;
import it.jallario.apollo.domain.AnagRispostaType;
import it.jallario.apollo.domain.FactQuest;
import it.jallario.apollo.domain.FactQuestExt;
import it.jallario.apollo.domain.Fonte;
import it.jallario.apollo.domain.NazioneType;
import it.jallario.apollo.interfaces.IFormListener;
import it.jallario.apollo.interfaces.IQuestListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lettura Nazione tramite elenco di nomi
 */
public class RspListaNazioneFragment extends Fragment implements IFormListener
{

	// ================================================================================
	// Private static properties
	// ================================================================================

	private static final LinearLayout.LayoutParams _layoutParamsParent = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * Weights 3 and 2 share the row's spare width between the name and the spinner in a 3:2 ratio,
	 * and the same static instances are set on every row built by doPrepareForm.
	 */
	private static final LinearLayout.LayoutParams _layoutParamsLeft = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT,
			3f);
	
	private static final LinearLayout.LayoutParams _layoutParamsRight = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT,
			2f);

	// ================================================================================
	// Private properties
	// ================================================================================

	private FactQuestExt mItem;

	private ArrayList<NazioneType> mNazioni;

	private DBHelper dbHelper;

	private IQuestListener mActivity;
	
	/**
	 * Answers of the whole questionnaire: doPrepareForm takes the names from it, and doValidate
	 * looks up the earlier answer with dmnid 3 in it.
	 */
	private List<FactQuestExt> modelQuest;
	/**
	 * Holds one spinner per name, in the same order as the names; getItem uses the index in this
	 * list as the answer rspid.
	 */
	private ArrayList<Spinner> mCtrl;

	// ================================================================================
	// Implementation
	// ================================================================================

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.rsp_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The cast throws ClassCastException if the host activity does not implement
		// IQuestListener; it must run before doPrepareForm, because the adapters are built with
		// this reference as their Activity context.
		mActivity = (IQuestListener) getActivity();

		doPrepareForm();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Each spinner's cursor is released with the fragment.
		if (mCtrl != null)
			for (Spinner spn : mCtrl)
				((SimpleCursorAdapter) spn.getAdapter()).changeCursor(null);
	}

	@Override
	public void setItem(FactQuestExt mItem)
	{
		this.mItem = mItem;
	}

	@Override
	public FactQuestExt getItem()
	{
		// Previous facts are discarded, so each call rebuilds the list from the current spinner
		// selections; with no spinners the list stays empty.
		mItem.setFatti(new ArrayList<FactQuest>());

		int i = 0;
		for (Spinner spn : mCtrl)
		{
			// The adapter item at the selected position is the cursor moved to that row, so
			// reading _id gives the nazioneid of the chosen nation.
			Cursor cursor = (Cursor) spn.getAdapter()
										.getItem(spn.getSelectedItemPosition());
			int liNazId = cursor.getInt(cursor.getColumnIndex("_id"));

			FactQuest lFact = new FactQuest();
			lFact.setFonte(Fonte.CAMI);
			lFact.setId(mItem.getId());
			lFact.setDataIntervista(mItem.getDataIntervista());
			AnagRispostaType lRsp = new AnagRispostaType();
			// rspid is the spinner's position in mCtrl rather than an entry of the item's answer
			// list; for example, the third name gets rspid 2.
			lRsp.setRspid(i);
			lRsp.setDmnid(mItem.getDomanda()
							.getDmnid());
			lRsp.setQstid(mItem.getDomanda()
							.getQstid());
			lFact.setRisposta(lRsp);
			lFact.setProgressivo(mItem.getProg());
			lFact.setFormato(AnagFormato.get(mItem.getDomanda()
													.getFormato()));
			// The chosen nation is stored as text, so _id 85 becomes "85".
			lFact.setRispostadesc(Integer.toString(liNazId));
			mItem.getFatti()
					.add(lFact);
			i++;
		}
		return mItem;
	}
	
		
	/*
	 * (non-Javadoc)
	 * @see it.jallario.apollo.interfaces.IFormListener#setModelQuest(java.util.List)
	 */
	@Override
	public void setModelQuest(List<FactQuestExt> modelQuest)
	{
		this.modelQuest = modelQuest;
	}

	/**
	 * Prepara il form visualizzato
	 */
	private void doPrepareForm()
	{
	
		LinearLayout lMainLayout = (LinearLayout) getView().findViewById(R.id.layRsp);
		lMainLayout.setGravity(Gravity.CENTER);
		lMainLayout.removeAllViews();

		//Genera la lista dei controlli
		mCtrl = new ArrayList<Spinner>();
		
		//Recupera la lista dei nomi
		final ArrayList<String> listaNomi = new ArrayList<String>();
		// Only items with dmnid 32 contribute a name, taken from their first fact's rispostadesc,
		// so each such item must hold at least one fact for get(0) to succeed.
		for (FactQuestExt lIt : modelQuest)
		{
			if (lIt.getDomanda().getDmnid()==32) listaNomi.add(lIt.getFatti().get(0).getRispostadesc());
		}

		// Rows follow the order in which the names appear in modelQuest.
		for (String lsNome : listaNomi)
		{
			// Il layout sara' formato da una colonna di testo e una colonna ride
			// space necessario per centrare 
			LinearLayout lLay = new LinearLayout(getActivity());
			lLay.setOrientation(LinearLayout.HORIZONTAL);
			lLay.setLayoutParams(_layoutParamsParent);
			lMainLayout.addView(lLay);
			// il testo
			TextView lTxt = new TextView(getActivity());
			lTxt.setText(lsNome);
			lTxt.setLayoutParams(_layoutParamsLeft);
			lTxt.setPadding(10, 2, 2, 2);
			lTxt.setGravity(Gravity.CENTER);
			lLay.addView(lTxt);
			// lo spinner per la scelta della nazione
			Spinner lSpn = new Spinner(getActivity());
			lSpn.setLayoutParams(_layoutParamsRight);
			// Recupera e prepara la lista di nazioni
			doPrepareNazioni(lSpn);
			lLay.addView(lSpn);
			mCtrl.add(lSpn);
		}
	}

	@Override
	public boolean doValidate()
	{
		boolean retVal = true;
		
		// The cross-check applies only to the item with qstid 1 and dmnid 43; every other item
		// goes straight to the save step.
		if (mItem.getDomanda().getQstid()==1 && mItem.getDomanda().getDmnid()==43)
		{
			//Verifica se l'intervistato e' dichiarato italiano e almeno una nazione e' <> Italia
			
			//Recupera il valore memorizzato per la cittadinanza italiana
			FactQuestExt checkDmn = null;
			// The first item with dmnid 3 is used; if there is none, the check is skipped and the
			// answer is saved.
			for (Iterator<FactQuestExt> it = modelQuest.iterator(); it.hasNext();)
			{
				FactQuestExt lIt = it.next();
				if (lIt.getDomanda().getDmnid()==3) 
				{
					checkDmn = lIt;
					break;
				}
			}
			
			if (checkDmn!=null)
			{
				boolean lbCheck = false;
				// Spinners are scanned only when that item's first fact has rspid 1, and the scan
				// stops at the first selection whose _id is not 192.
				if (checkDmn.getFatti().get(0).getRisposta().getRspid()==1)
				{
					for (Spinner lIt : mCtrl)
					{
						Cursor cursor = (Cursor) lIt	.getAdapter().getItem(lIt.getSelectedItemPosition());
						if (cursor.getInt(cursor.getColumnIndex("_id"))!=192) 
						{
							lbCheck = true;
							break;
						}
					}
				}
					
				// On a mismatch this method returns false and saves nothing itself; the dialog's
				// confirm button is then the only path to doSave.
				if (lbCheck)
				{
					retVal = false;
					//Alert anche se non blocca
					doShowAlert("WARNING: hai dichiarato che stai effettuando una intervista per il campione italiani ma hai indicato almeno un componente straniero. Verifica e correggi",false);
				}
			}
		}

		// Se non ho errori vado avanti
		if (retVal)
		{
			mActivity.doSave();
		}

		return retVal;
	}

	/**
	 * Inizializza il database helper
	 */
	private DBHelper checkDbHelper()
	{
		// The helper is fetched once with the application context and cached in dbHelper for later
		// queries.
		if (dbHelper == null)
			dbHelper = DBHelper.getHelper(getActivity().getApplicationContext());
		return dbHelper;
	}

	/**
	 * Recupera la lista delle nazioni
	 */
	private void doPrepareNazioni(Spinner aSpn)
	{
		checkDbHelper();
		String lsSql = "SELECT nazioneid as _id, descrizione FROM Nazione ORDER BY descrizione";

		Cursor cur = dbHelper.getReadableDatabase()
				.rawQuery(lsSql, null);
		SimpleCursorAdapter nazAdapter = new SimpleCursorAdapter((Activity) mActivity,
				R.layout.def_spinner_item, cur, new String[] { "descrizione" }, new int[] { android.R.id.text1 }, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		aSpn.setAdapter(nazAdapter);

	}

	/**
	 * Mostra un messaggio; se non bloccante permette di confermare e salvare
	 */
	private void doShowAlert(String asMessage, boolean aBlocking)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder((Activity) mActivity);
		builder.setMessage(asMessage);
		if (!aBlocking)
		{
			builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					mActivity.doSave();
				}
			});
		}
		builder.setNegativeButton(R.string.btn_back, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{}
		});

		final AlertDialog dialog = builder.create();
		dialog.show();
	}
	
}
