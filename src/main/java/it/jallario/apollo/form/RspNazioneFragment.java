/*
 * Shows every nation from the Nazione table as a single-choice or multiple-choice list, picked
 * from the question's maximum answer count, and turns the checked rows into answer facts. setItem
 * and setModelQuest must come first, because doPrepareList reads mItem when the host activity is
 * created and doValidate reads modelQuest. doValidate checks the number of checked rows against
 * the question's minimum and maximum. For one question it also cross-checks the selection with an
 * earlier stored answer, and it asks the host activity to save through IQuestListener.
 */
package it.jallario.apollo.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import it.jallario.apollo.R;
import it.jallario.apollo.db.DBHelper;
import it.jallario.apollo.domain.AnagFormato;
import it.jallario.apollo.domain.AnagRispostaType;
import it.jallario.apollo.domain.FactQuest;
import it.jallario.apollo.domain.FactQuestExt;
import it.jallario.apollo.domain.Fonte;
import it.jallario.apollo.interfaces.IFormListener;
import it.jallario.apollo.interfaces.IQuestListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RspNazioneFragment extends ListFragment implements IFormListener
{

	// ================================================================================
	// Private properties
	// ================================================================================

	private FactQuestExt mItem;

	/**
	 * Adapter over the nation cursor: getItem reads checked rows through it, and onDestroy
	 * releases its cursor.
	 */
	private SimpleCursorAdapter rspAdapter;

	private DBHelper dbHelper;

	private IQuestListener mActivity;
	
	private List<FactQuestExt> modelQuest;

	// ================================================================================
	// Implementation
	// ================================================================================

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.rsp_boolean_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		mActivity = (IQuestListener) getActivity();

		doPrepareList();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The cursor of the list is released with the fragment.
		if (rspAdapter != null)
			rspAdapter.changeCursor(null);
	}

	@Override
	public void setItem(FactQuestExt mItem)
	{
		this.mItem = mItem;
	}

	@Override
	public FactQuestExt getItem()
	{
		mItem.setFatti(new ArrayList<FactQuest>());

		// The array can hold toggled positions with either true or false values, so entries with a
		// false value are skipped below.
		SparseBooleanArray lChkPos = getListView().getCheckedItemPositions();
		for (int i = 0; i < lChkPos.size(); i++)
		{
			if (lChkPos.valueAt(i))
			{
				// List positions map to cursor rows, so _id is the nazioneid of the checked
				// nation.
				Cursor cursor = (Cursor) rspAdapter.getItem(lChkPos.keyAt(i));
				int liNazId = cursor.getInt(cursor.getColumnIndex("_id"));
				FactQuest lFact = new FactQuest();
				lFact.setFonte(Fonte.CAMI);
				lFact.setId(mItem.getId());
				lFact.setDataIntervista(mItem.getDataIntervista());
				lFact.setRisposta(mItem.getRisposte()
										.get(i));
				lFact.setProgressivo(mItem.getProg());
				lFact.setFormato(AnagFormato.get(mItem.getDomanda()
														.getFormato()));
				// Each checked nation becomes one fact whose text is its _id, for example "85".
				lFact.setRispostadesc(Integer.toString(liNazId));

				mItem.getFatti()
						.add(lFact);
			}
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
	 * Inizializza il database helper
	 */
	private DBHelper checkDbHelper()
	{
		if (dbHelper == null)
			dbHelper = DBHelper.getHelper(getActivity().getApplicationContext());
		return dbHelper;
	}

	/**
	 * Prepara la lista delle nazioni
	 */
	private void doPrepareList()
	{
		int layout;

		// An rspMax above 1 selects multiple choice, while 0 or 1 gives single choice with a
		// radio-button row layout.
		if (mItem.getDomanda()
					.getRspMax() > 1)
		{
			getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			layout = android.R.layout.simple_list_item_multiple_choice;
		}
		else
		{
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			layout = android.R.layout.simple_list_item_single_choice;
		}

		checkDbHelper();

		String lsSql = "SELECT nazioneid as _id, descrizione FROM Nazione ORDER BY descrizione";

		Cursor cur = dbHelper.getReadableDatabase()
				.rawQuery(lsSql, null);
		// The query aliases nazioneid to _id because CursorAdapter needs an _id column; these ids
		// are also what getCheckedItemIds returns in doValidate.
		rspAdapter = new SimpleCursorAdapter((Activity) mActivity, layout, cur, new String[] { "descrizione" },
				new int[] { android.R.id.text1 }, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		setListAdapter(rspAdapter);

	}

	@Override
	public boolean doValidate()
	{
		// Controlla se il numero di risposte e' nel range definito
		int iCounter = getListView().getCheckedItemCount();
		CharSequence text = null;
		int duration = Toast.LENGTH_SHORT;
		boolean retVal = true;

		// A count below rspMin fails first, and only a count that reaches the minimum is compared
		// with rspMax; for example, rspMin 1 and rspMax 2 with 3 rows checked gives the maximum
		// message.
		if (iCounter < mItem.getDomanda()
							.getRspMin())
		{
			retVal = false;
			if (mItem.getDomanda()
						.getRspMin() == 1)
				text = "Selezionare almeno 1 risposta";
			else
				text = "Selezionare almeno " + mItem.getDomanda()
													.getRspMin() + " risposte";
		}
		else if (iCounter > mItem.getDomanda()
									.getRspMax())
		{
			retVal = false;
			if (mItem.getDomanda()
						.getRspMax() == 1)
				text = "Selezionare massimo 1 risposta";
			else
				text = "Selezionare massimo " + mItem.getDomanda()
														.getRspMax() + " risposte";
		}

		// A range failure shows one short toast, and retVal false then blocks both the save and
		// the warning below.
		if (!retVal)
		{
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, duration);
			toast.show();
		}
		
		// Recupera la nazione selezionata, se presente; con piu' risposte, la prima diversa da
		// Italia (192)
		int curValue = -1;
		// For example, checked ids 192, 40, 55 give 192 after the first, then 40, which stays
		// because it is neither -1 nor 192; with only 192 checked, the value stays 192.
		for (long lId : getListView().getCheckedItemIds())
		{
			if (curValue == -1 || curValue == 192)
				curValue = (int) lId;
		}
		
		if (mItem.getDomanda().getQstid()==1 && mItem.getDomanda().getDmnid()==43)
		{
			//Verifica se l'intervistato e' dichiarato italiano e almeno una nazione e' <> Italia
			
			//Recupera il valore memorizzato per la cittadinanza italiana
			FactQuestExt checkDmn = null;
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
				// Read from the first fact of the dmnid 3 item, which must therefore hold at least
				// one fact.
				int oldValue = checkDmn.getFatti().get(0).getRisposta().getRspid();
				
				// The warning fires only when the count is in range, a selected nation's _id is not
				// 192, and the stored rspid is 1.
				if (retVal && curValue != -1 && curValue!=192 && oldValue==1)
				{
					//Alert anche se non blocca
					doShowAlert("WARNING: hai dichiarato che stai effettuando una intervista per il campione italiani ma hai indicato almeno un componente straniero. Verifica e correggi",false);
				}
				else if (retVal)
				{
					// No warning applies here, so a valid count saves at once; when the warning is
					// shown instead, the method still returns true and saving waits for the
					// dialog's confirm button.
					mActivity.doSave();
				}
			}
			else if (retVal)
			{
				// Without a dmnid 3 item the cross-check is skipped, and a valid count saves
				// directly.
				mActivity.doSave();
			}

		}
		else
		{
			// Se non ho errori vado avanti
			if (retVal)
			{
				mActivity.doSave();
			}
		}
		
		return retVal;
	}

	/**
	 * Mostra un messaggio; se non bloccante permette di confermare e salvare
	 */
	private void doShowAlert(String asMessage, boolean aBlocking)
	{
		// In non-blocking mode a confirm button that calls doSave is added; the back button closes
		// the dialog without saving.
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
