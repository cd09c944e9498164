/*
 * Presents the current question's answer options as a checkable list and turns the checked rows
 * into answer facts. The host activity must implement IQuestListener and must be an Activity.
 * setItem must be called before onActivityCreated, because the list is built from mItem at that
 * point. doValidate first checks how many rows are checked against the question's minimum and
 * maximum. For questionnaire 1 it then runs rules specific to each question, comparing the choice
 * with earlier answers held in modelQuest. A pass calls mActivity.doSave() directly. A warning
 * leaves the save to the dialog's confirm button, and a blocking error allows no save.
 */
package it.jallario.apollo.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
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
import it.jallario.apollo.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The host calls setItem and setModelQuest to supply data and calls getItem and doValidate to
 * collect and check the answer.
 */
public class RspBooleanFragment extends ListFragment implements IFormListener {
	/**
	 * These are answers the questionnaire already holds; the cross-question rules in doValidate
	 * search them by dmnid and, for some rules, by prog.
	 */
	private List<FactQuestExt> modelQuest;

	private RspArrayAdapter rspAdapter;
	private FactQuestExt mItem;
	private DBHelper dbHelper;
    private String sToday = Util.dateDateToStrDB(new Date());
	
	// Container Activity must implement this interface
    private IQuestListener mActivity;
   
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.rsp_boolean_fragment, container, false);
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the host activity does not implement
        // IQuestListener.
        mActivity = (IQuestListener) getActivity();
        // This runs here and not in onCreateView because getListView() needs the view returned by
        // onCreateView.
        doPrepareList();
	}
    
	@Override
	public void setItem(FactQuestExt pItem) {
		this.mItem = pItem;
	}
	
	@Override
	public FactQuestExt getItem() {
		// The fact list is replaced on every call, so calling getItem again rebuilds the facts
		// instead of appending duplicates.
		mItem.setFatti(new ArrayList<FactQuest>());
		
		// The returned array can hold both checked and unchecked positions, so only entries whose
		// value is true become facts.
		SparseBooleanArray lChkPos = getListView().getCheckedItemPositions();
        for(int i = 0; i < lChkPos.size(); i++){
        	if (lChkPos.valueAt(i)){
        		FactQuest lFact = new FactQuest();
        		lFact.setFonte(Fonte.CAMI);
        		lFact.setId(mItem.getId());
        		lFact.setDataIntervista(mItem.getDataIntervista());
        		// List positions index getRisposte directly because the adapter renders
        		// getRisposte in that same order.
        		lFact.setRisposta(mItem.getRisposte().get(lChkPos.keyAt(i)));
        		lFact.setProgressivo(mItem.getProg());
        		lFact.setFormato(AnagFormato.get(mItem.getDomanda().getFormato()));
        		// The answer's rspid is stored as text. For example, rspid 3 is stored as "3", and
        		// doValidate later parses it back with Integer.parseInt when it compares with
        		// earlier questions.
        		lFact.setRispostadesc(Integer.toString(mItem.getRisposte().get(lChkPos.keyAt(i)).getRspid()));
        		mItem.getFatti().add(lFact);
        	}
        }
		
		return mItem;
	}
	
	@Override
	public void setModelQuest(List<FactQuestExt> pModelQuest) {
		this.modelQuest = pModelQuest;
	}
	
	private void doPrepareList(){
        int layout;

		// A question allowing more than one answer uses checkboxes; a maximum of 0 or 1 gives
		// radio-style single choice.
		if (mItem.getDomanda().getRspMax() > 1) {
			getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			layout = android.R.layout.simple_list_item_multiple_choice;
		} else {
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			layout = android.R.layout.simple_list_item_single_choice;
		}  
        // The host is passed as the Context, which also requires it to be an Activity.
        rspAdapter = new RspArrayAdapter((Activity) mActivity, layout, mItem);
        setListAdapter(rspAdapter);
     }
	

    /**
     * The adapter is built with no backing list, so getCount and getView read answers from the
     * FactQuestExt instead of from ArrayAdapter's own storage.
     */
    public class RspArrayAdapter extends ArrayAdapter<AnagRispostaType> {

    	
    	private FactQuestExt _selItem;
    	private int viewResourceId;
    	
    	public RspArrayAdapter(Context context, int textViewResourceId, FactQuestExt selItem) {
    		super(context, textViewResourceId);
    		
			_selItem = selItem;
			viewResourceId = textViewResourceId;
		}
    	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			// The row layout must have a CheckedTextView as its root, as the two built-in choice
			// layouts chosen in doPrepareList do.
			CheckedTextView rowView = (CheckedTextView) mInflater.inflate(viewResourceId, parent, false);

			AnagRispostaType lSelRsp = _selItem.getRisposte().get(position);
			
            rowView.setTextColor(Color.BLACK);
            rowView.setText(lSelRsp.getDescrizione());

            return rowView;
		}
		
		@Override
		public int getCount() {
			// If there is no item or no answer list, the count is zero and the list stays empty
			// instead of throwing.
			if (_selItem != null && _selItem.getRisposte() != null) {
				return _selItem.getRisposte().size();
			}
			return 0;
		}		

	}

	@Override
	public boolean doValidate() {
		int iCounter = getListView().getCheckedItemCount();
		CharSequence text = null;
		boolean retVal = true;
		
		// The minimum check comes first, so a count below rspMin reports the minimum even when
		// rspMax is also broken. For example, with rspMin 2 and one checked row, the message asks
		// for at least 2 answers.
		if (iCounter < mItem.getDomanda().getRspMin()) {
			retVal = false;
			if (mItem.getDomanda().getRspMin() == 1) {
				text = "Selezionare almeno 1 risposta";		
			} else {
				text = "Selezionare almeno " + mItem.getDomanda().getRspMin() + " risposte";
			}
		} else if (iCounter > mItem.getDomanda().getRspMax()) {
			retVal = false;
			if (mItem.getDomanda().getRspMax() == 1) {
				text = "Selezionare massimo 1 risposta";				
			} else {
				text = "Selezionare massimo " + mItem.getDomanda().getRspMax() + " risposte";
			}
		}
		
		if (!retVal) {
			// A count error is shown as a toast and returns false before any question-specific
			// rule runs.
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT);
			toast.show();			
		} else {
			
			// Validazioni specifiche
			if (mItem.getDomanda().getQstid() == 1) {
				
				// Validazione: coerenza con la risposta alla domanda 4
				if (mItem.getDomanda().getDmnid() == 31) {
					// The single checked position indexes getRisposte, and the rspid found there
					// is compared with the stored answer to question 4.
					int curValue = mItem.getRisposte().get(getListView().getCheckedItemPosition()).getRspid();
					
					FactQuestExt checkDmn = null;
					for (FactQuestExt lIt : modelQuest) {
						if (lIt.getDomanda().getDmnid() == 4) {
							checkDmn = lIt;
							break;
						}
					}
					if (checkDmn != null) {
						// Question 4's first fact holds its rspid as text, as written by getItem,
						// so the two parsed ids must match exactly.
						int oldValue = Integer.parseInt(checkDmn.getFatti().get(0).getRispostadesc());
						if (curValue != oldValue) {
							retVal = false;
							// The alert is not blocking, so the interviewer can still confirm the
							// answer and save it.
							doShowAlert("Valore non coerente con le domande precedenti ("+checkDmn.getFatti().get(0).getRispostadesc()+")", false);
						} else {
							mActivity.doSave();
						}
					}
				
				// Validazione: contrasto tra risposte incompatibili
				} else if (mItem.getDomanda().getDmnid() == 25) {
					boolean lbYes = false;
					boolean lbNo = false;
					
			        SparseBooleanArray lChkPos = getListView().getCheckedItemPositions();
			        for(int i = 0; i < lChkPos.size(); i++){
			        	if (lChkPos.valueAt(i)){
			        		// Rspid 1 or 2 counts as a yes-type answer and rspid 3 as a no-type
			        		// answer. Checking both types together is blocked.
			        		if (mItem.getRisposte().get(lChkPos.keyAt(i)).getRspid() == 1
			        				|| mItem.getRisposte().get(lChkPos.keyAt(i)).getRspid() == 2){
			        			lbYes = true;
			        		} else if (mItem.getRisposte().get(lChkPos.keyAt(i)).getRspid() == 3){
			        			lbNo = true;
			        		}
			        	}
			        }
			        if (lbYes && lbNo) {
			        	retVal = false;
			        	doShowAlert("Valore non coerente: presenti risposte contrastanti", true);
			        } else {
						mActivity.doSave();			        	
			        }
				
			        // Validazione: iteratività intervistati
				} else if (mItem.getDomanda().getDmnid() == 33) {
					int curValue = mItem.getRisposte().get(getListView().getCheckedItemPosition()).getRspid();
					
					boolean lbCheck = true;
					for (FactQuestExt lIt : modelQuest) {
						// lbCheck stops the loop from showing more than one alert once a conflict
						// is found.
						if (lbCheck
								&& lIt.getDomanda().getDmnid() == 33
								&& lIt.getFatti().get(0).getRisposta().getRspid() == 1
								&& curValue == 1) {
							// This blocks a second rspid-1 answer to question 33 whenever any
							// stored question-33 fact already has rspid 1.
							lbCheck = false;
							retVal = false;
							doShowAlert("Valore non coerente: non possono essere presenti piu' intervistati", true);
						}
					}
					if (lbCheck) {
						mActivity.doSave();						
					}

			        // Validazione: iteratività capofamiglia e coniuge
				} else if (mItem.getDomanda().getDmnid() == 34) {
					int curValue = mItem.getRisposte().get(getListView().getCheckedItemPosition()).getRspid();
					
					boolean lbCheck = true;
					for (FactQuestExt lIt : modelQuest) {
						if (lbCheck
								&& lIt.getDomanda().getDmnid() == 34
								&& ((lIt.getFatti().get(0).getRisposta().getRspid() == 1 && curValue == 1)
										|| (lIt.getFatti().get(0).getRisposta().getRspid() == 2 && curValue == 2))) {
							lbCheck = false;
							if (curValue == 1) {
								retVal = false;
								doShowAlert("Valore non coerente: non possono essere presenti piu' capofamiglia", true);
							} else if (curValue == 2) {
								doShowAlert("WARNING: sono presenti piu' coniugi", false);
							}
						}
					}
					if (lbCheck) {
						mActivity.doSave();						
					}

					// Validazione: coerenza tra anno di nascita e titolo di studio
				} else if (mItem.getDomanda().getDmnid() == 37) {
					int curValue = mItem.getRisposte().get(getListView().getCheckedItemPosition()).getRspid();
					
					FactQuestExt checkDmn = null;

					// Answer 14 is refused when question 36 for the same prog gives a birth year
					// that makes an age from 7 to 13 this year.
					if (curValue == 14) {
						for (FactQuestExt lIt : modelQuest) {
							if (lIt.getDomanda().getDmnid() == 36
									&& lIt.getProg() == mItem.getProg()) {
								checkDmn = lIt;
								break;
							}
						}
						if (checkDmn != null) {
							int oldValue = Integer.parseInt(checkDmn.getFatti().get(0).getRispostadesc());
							// The range check works on birth years. For example, with the current
							// year written as Y, a birth year of Y-10 falls between Y-13 and Y-7,
							// so the age is 10 and answer 14 is refused.
							if (oldValue <= Calendar.getInstance().get(Calendar.YEAR) - 7 && oldValue >= Calendar.getInstance().get(Calendar.YEAR) - 13) {
								retVal = false;
								doShowAlert("Valore non coerente con le domande precedenti ("+oldValue+")", true);
							} else {
								mActivity.doSave();
							}
						}
					
					} else if (curValue == 13) {
						for (FactQuestExt lIt : modelQuest) {
							if (lIt.getDomanda().getDmnid() == 36
									&& lIt.getProg() == mItem.getProg()) {
								checkDmn = lIt;
								break;
							}
						}
						if (checkDmn != null) {
							// The value is an age, not a year. Example: birth year 2020 gives
							// 2026-2020 = 6 in 2026, which triggers the confirmable warning.
							int oldValue = Calendar.getInstance().get(Calendar.YEAR)-Integer.parseInt(checkDmn.getFatti().get(0).getRispostadesc());							
							if (oldValue == 5 || oldValue == 6) {
								retVal = false;
								doShowAlert("WARNING: confermi la risposta inserita?", false);
							} else {
								mActivity.doSave();
							}
						}

					} else {
						// Answers other than 13 and 14 need no comparison with question 36 and are
						// saved directly.
						mActivity.doSave();
					}

					// Validazione: coerenza con la risposta alla domanda 29
				} else if (mItem.getDomanda().getDmnid() == 50) {
					int curValue = mItem.getRisposte().get(getListView().getCheckedItemPosition()).getRspid();
					FactQuestExt checkDmn = null;

					// Only answer 1 depends on question 29, whose first fact must also have rspid
					// 1.
					if (curValue == 1) {
						for (FactQuestExt lIt : modelQuest) {
							if (lIt.getDomanda().getDmnid() == 29) {
								checkDmn = lIt;
								break;
							}
						}
						if (checkDmn != null) {
							if (checkDmn.getFatti().get(0).getRisposta().getRspid() != 1) {
								retVal = false;
								doShowAlert("Valore non coerente con le domande precedenti (H1.9)", true);
							} else {
								mActivity.doSave();
							}
						}

					} else {
						mActivity.doSave();
					}

					// Validazione: risposta non ammessa, correggere le domande precedenti
				} else if (mItem.getDomanda().getDmnid() == 61) {
					int curValue = mItem.getRisposte().get(getListView().getCheckedItemPosition()).getRspid();

					// Rspid 2 is always refused with a blocking alert, whatever the earlier
					// answers are.
					if (curValue == 2 ) {
						retVal = false;
						doShowAlert("Valore non coerente con le domande precedente: tornare indietro e correggere!", true);
					} else {
						mActivity.doSave();
					}

					// Validazione: operatore diverso da quelli indicati
				} else if (mItem.getDomanda().getDmnid() == 54) {
					int curValue = mItem.getRisposte().get(getListView().getCheckedItemPosition()).getRspid();

					// Rspid 10 is refused with a blocking alert that tells the interviewer to go
					// back to an earlier question.
					if (curValue == 10 ) {
						retVal = false;
						doShowAlert("ATTENZIONE INTERVISTATORE: Se l'intervistato indica un operatore diverso da quelli indicati, precisare che possiamo effettuare "
								+ "la ricarica solo su un numero di uno di questi operatori." +
								"Se non si possiede un numero di telefono di uno degli operatori su cui possiamo effettuare la ricarica, tornare alla domanda R1 ed indicare come "
								+ "omaggio buono spesa.", true);
					} else {
						mActivity.doSave();
					}

					// Validazione: coerenza della condizione professionale con eta', sesso, scolarita' e posizione familiare
				} else if (mItem.getDomanda().getDmnid() == 38) {
					int curValue = mItem.getRisposte().get(getListView().getCheckedItemPosition()).getRspid();
					int liYear = -1;
					int liSex = -1;
					int liSchool = -1;
					int liPosizione = -1;
					
					// Only facts with the same prog as the current item are used, so the checks
					// compare answers given for the same person.
					for (FactQuestExt lIt : modelQuest) {
						// Anno di nascita
						if (lIt.getDomanda().getDmnid() == 36
								&& lIt.getProg() == mItem.getProg()) {
							// Age computed as the current year minus birth year. If question 36 is
							// missing for this prog, liYear stays -1, which meets the "< 5" rule below.
							liYear = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(lIt.getFatti().get(0).getRispostadesc());
						// Sesso
						} else if (lIt.getDomanda().getDmnid() == 35
								&& lIt.getProg() == mItem.getProg()) {
							// Sex, education and family position keep -1 when missing. Those tests
							// compare with positive ids or use "> 1" and "> 6", so a missing value
							// never triggers them.
							liSex = lIt.getFatti().get(0).getRisposta().getRspid();	
						// Titolo di studio
						} else if (lIt.getDomanda().getDmnid() == 37
								&& lIt.getProg() == mItem.getProg()) {
							liSchool = lIt.getFatti().get(0).getRisposta().getRspid();		
						// Posizione familiare (ruolo)
						} else if (lIt.getDomanda().getDmnid() == 34
								&& lIt.getProg() == mItem.getProg()) {
							liPosizione = lIt.getFatti().get(0).getRisposta().getRspid();																							
						}
					}
					
					// The rules are tested in order and only the first match applies. For example,
					// an age of 10 with answer 1 is blocked by the first rule and never reaches
					// the softer under-18 warning. An empty lsText means no rule matched.
					String lsText = "";
					boolean bloccante = false;
					// Ages 7 to 13 accept only answer 19. Ages 5 and 6 depend on the question-37
					// answer: 14 requires answer 24, and 13 requires answer 19.
					if (liYear >= 7 && liYear <= 13 && curValue != 19) { /* Eta' scolare -> studente */
						bloccante = true;
						lsText = "Valore non coerente con le domande precedenti: consentito solo studente/scolaro";
					} else if ((liYear == 5 || liYear == 6) && liSchool == 14 && curValue != 24) { /* 5-6 anni -> prescolare */
						bloccante = true;
						lsText = "Valore non coerente con le domande precedenti: consentito solo Bambino in eta' prescolare";
					} else if ((liYear == 5 || liYear == 6) && liSchool == 13 && curValue != 19) { /* 5-6 anni -> studente */
						bloccante = true;
						lsText = "Valore non coerente con le domande precedenti: consentito solo studente/scolaro";
					} else if (liYear < 5 && curValue != 24) { /* < 5 anni -> prescolare */
						bloccante = true;
						lsText = "Valore non coerente con le domande precedenti: consentito solo Bambino in eta' prescolare";
					} else if (liYear < 18 && (curValue == 1 || curValue == 3 || curValue == 11)) {
						// Non-blocking rules set retVal to false but still offer the confirm
						// button, which saves.
						bloccante = false;
						lsText = "WARNING: Valore non coerente con le domande precedenti!";
					} else if (liYear < 35 && (curValue == 22)) {
						bloccante = false;
						lsText = "WARNING: Valore non coerente con le domande precedenti!";
					} else if (liSchool > 6 && (curValue == 5 || curValue == 3 || curValue == 2)) {
						bloccante = true;
						lsText = "Valore non coerente rispetto alla scolarita'";
					} else if (liYear > 6 && (curValue == 24)) { /* > 6 anni -> no prescolare */
						bloccante = true;
						lsText = "Valore non coerente con le domande precedenti: non consentito Bambino in eta' prescolare";						
					} else if (liSchool == 14 && (curValue == 11)) {
						bloccante = true;
						lsText = "Valore non coerente rispetto alla scolarita'";						
					} else if (liSex == 1 && (curValue == 21)) {
						bloccante = true;
						lsText = "Valore non coerente rispetto alla sesso";												
					} else if (liPosizione == 1 && (curValue == 21)) {
						bloccante = false;
						lsText = "WARNING: Valore non coerente rispetto alla posizione famigliare";				
					} else if (liPosizione > 1 && (curValue == 21) && liYear > 65) {
						bloccante = false;
						lsText = "WARNING: verificare che non venga percepito alcun reddito";						
					}
					if (!lsText.isEmpty()) {
						retVal = false;
						doShowAlert(lsText, bloccante);
					} else {
						mActivity.doSave();
					}

				} else {			
					// retVal is always true when this branch is reached, so any other question of
					// questionnaire 1 is saved directly.
					if (retVal) {
						
						mActivity.doSave();
						
					}
				} // Fine if (mItem.getDmnid() == xx)
			} else {
				// Questions outside questionnaire 1 have no extra rules and are saved as soon as
				// the count check passes.
				mActivity.doSave();
			}
		}
		return retVal;
	}

	
	/**
	 * aBlocking decides whether the dialog offers a confirm button. A non-blocking alert can still
	 * lead to a save through that button. A blocking alert offers only the back button, so the
	 * interviewer must change the answer.
	 */
	private void doShowAlert(String asMessage, boolean aBlocking) {
		AlertDialog.Builder builder = new AlertDialog.Builder((Activity)mActivity);
		builder.setMessage(asMessage);
		if (!aBlocking) {
			builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
	           		// This is the only save path after a warning, and it runs after doValidate has
	           		// already returned.
	           		mActivity.doSave();
					}
				});		
		}
		// The back button does nothing except let the dialog close, which leaves the user on the
		// same question.
		builder.setNegativeButton(R.string.btn_back, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Ritorno alla domanda
			}
		});
            // Create the AlertDialog object and show it
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}


}
