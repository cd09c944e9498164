/*
 * Builds one labelled digit-only input row for each answer option of the current question item,
 * and checks each entered number against that option's minimum and maximum. When questionnaire 1
 * question 36 or 13 passes those checks, it also compares the entered age with answers found in
 * modelQuest. setItem must be called before onActivityCreated, because doPrepareForm reads mItem.
 * doPrepareForm fills mCtrl in the same order as mItem.getRisposte(), and both getItem and
 * doValidate rely on that pairing. When validation passes, or the user confirms a non-blocking
 * alert, the host activity's doSave is called.
 */
package it.jallario.apollo.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.jallario.apollo.R;
import it.jallario.apollo.domain.AnagFormato;
import it.jallario.apollo.domain.AnagRispostaType;
import it.jallario.apollo.domain.FactQuest;
import it.jallario.apollo.domain.FactQuestExt;
import it.jallario.apollo.domain.Fonte;
import it.jallario.apollo.interfaces.IFormListener;
import it.jallario.apollo.interfaces.IQuestListener;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RspIntegerFragment extends Fragment implements IFormListener {

	
	/**
	 * Host activity cast to IQuestListener in onActivityCreated; it is also cast back to Activity
	 * as the context for toasts and dialogs.
	 */
	private IQuestListener mActivity;
	private FactQuestExt mItem;
	/**
	 * The field at index i belongs to mItem.getRisposte().get(i); the list is rebuilt on every
	 * doPrepareForm call.
	 */
	private ArrayList<EditText> mCtrl;
	private List<FactQuestExt> modelQuest;
	
	/**
	 * Static, so every instance shares these params; the left and right weights of 3 and 2 split
	 * the leftover row width between label and field in a 3:2 ratio.
	 */
	private static final LinearLayout.LayoutParams _layoutParamsParent = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
	private static final LinearLayout.LayoutParams _layoutParamsLeft = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3 );
	private static final LinearLayout.LayoutParams _layoutParamsRight = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2 );
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        return inflater.inflate(R.layout.rsp_fragment, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the host activity does not implement IQuestListener.
        mActivity = (IQuestListener) getActivity();
        // prepare la visualizzazione in base alle info dell'oggetto passato
        doPrepareForm();
    
    }
    
    @Override
	public void setItem (FactQuestExt aItem) {
    	mItem = aItem;
    }
    
    @Override
	public FactQuestExt getItem () {
    	// The facts list is replaced on each call, so repeated calls never pile up facts; empty
    	// fields are skipped, but i still advances to keep the pairing. Example: fields "", " 12"
    	// give one fact for option 1, with text "12".
    	mItem.setFatti(new ArrayList<FactQuest>());
    	int i = 0;
    	for (EditText edt: mCtrl) {
    		if (!edt.getText().toString().isEmpty()) {
    			FactQuest lFact = new FactQuest();
    			lFact.setFonte(Fonte.CAMI);
    			lFact.setId(mItem.getId());
    			lFact.setDataIntervista(mItem.getDataIntervista());
    			lFact.setRisposta(mItem.getRisposte().get(i));
    			lFact.setProgressivo(mItem.getProg());
    			lFact.setFormato(AnagFormato.get(mItem.getDomanda().getFormato()));
    			lFact.setRispostadesc(edt.getText().toString().trim());
    			mItem.getFatti().add(lFact);
    		}
    		i++;
    	}
    	
    	return mItem;
    }

	@Override
	public void setModelQuest(List<FactQuestExt> aItem) {
		this.modelQuest = aItem;
	}    
    
    
    private void doPrepareForm() {
    	
    	// Recupera il layout principale
    	LinearLayout lMainLayout = (LinearLayout) getView().findViewById(R.id.layRsp);
    	lMainLayout.setGravity(Gravity.CENTER);
    	// Clears earlier rows so that preparing the form again does not duplicate them.
    	lMainLayout.removeAllViews();
    	
    	// vettore di riferimento ai controlli
    	mCtrl = new ArrayList<EditText>();
    	
    	
    	int i = 0;
    	// per ogni possibile risposta, aggiungi al layout la relativa sezione
    	for(AnagRispostaType lRsp:mItem.getRisposte()) {
    		
        	// Crea il layout contenitore della singola riga
        	LinearLayout lLay = new LinearLayout(getActivity());
        	lLay.setOrientation(LinearLayout.HORIZONTAL);
        	lLay.setLayoutParams(_layoutParamsParent);
       	lMainLayout.addView(lLay);
        	
        	// Crea il controllo (textview) con la descrizione della risposta
        	TextView lTxt = new TextView(getActivity());
        	lTxt.setText(lRsp.getDescrizione());
        	lTxt.setLayoutParams(_layoutParamsLeft);
        	lTxt.setPadding(10, 2, 2, 2);
        	lTxt.setGravity (Gravity.CENTER);
        	lLay.addView(lTxt);
        	
        	// Crea il controllo che conterrà il testo della risposta
        	EditText lEdt = new EditText(getActivity());
        	lEdt.setLayoutParams(_layoutParamsRight);
        	lLay.addView(lEdt);
        	lEdt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        	// This listener accepts only the ten digits, so no sign or decimal separator can be
        	// typed whatever the input type allows.
        	lEdt.setKeyListener(DigitsKeyListener.getInstance("0123456789")); 
        	
        	// Only the first row's field asks for focus.
        	if (i == 0)	lEdt.requestFocus();
        	mCtrl.add(lEdt);

        	i++;
    		
    	}
    }

	@Override
	public boolean doValidate() {
		// Every field is checked even after one fails, so each faulty field raises its own toast.
		boolean retVal = true;
		int i = 0;
    	for (EditText edt: mCtrl) {
    		Toast lToast;
    		if (edt.getText().toString().isEmpty()) {
    			lToast = Toast.makeText((Activity) mActivity, "Valore non impostato", Toast.LENGTH_LONG);
        		lToast.show();
        		retVal = false;
    		}
    		else if (new BigInteger(edt.getText().toString()).bitLength() > 31) {
    			// More digits than an int holds: above any range.
    			lToast = Toast.makeText((Activity) mActivity, "Valore al di fuori del range previsto", Toast.LENGTH_LONG);
        		lToast.show();
        		retVal = false;
    		}
    		else {
    			// The key listener admits digits only, so there is no sign, and a number beyond int
    			// range was refused above.
    			int liRet = Integer.parseInt(edt.getText().toString());
    			AnagRispostaType lRsp = mItem.getRisposte().get(i);
    			// A bound of zero disables that side of the check. Example: rangeMin 18 and
    			// rangeMax 0 reject 12 as too low and accept 200.
    			if (liRet < lRsp.getRangeMin() && lRsp.getRangeMin() != 0) {
    				lToast = Toast.makeText((Activity) mActivity, "Valore al di sotto del range previsto", Toast.LENGTH_LONG);
    	    		lToast.show();
    	    		retVal = false;
    			}
    			else if (liRet > lRsp.getRangeMax() && lRsp.getRangeMax() != 0) {
    				lToast = Toast.makeText((Activity) mActivity, "Valore al di fuori del range previsto", Toast.LENGTH_LONG);
    	    		lToast.show();
    	    		retVal = false;
    			}
    		}
    		i++;
    	}
    	// The cross checks run only when every field passed, so field 0 is known to be a non-empty
    	// digit string within int range.
    	if (retVal) {
    		// controllo di coerenza del valore della domanda 36 (questionario 1) rispetto a capofamiglia, screening e fascia di eta' del campione
    		if (mItem.getDomanda().getQstid() == 1 && mItem.getDomanda().getDmnid() == 36) {
    			// The first field is read as a birth year, and the current year minus it gives an
    			// age, e.g. 1980 gives 46 in 2026. The checks below compare that age.
    			int liBirthYear = Integer.parseInt(mCtrl.get(0).getText().toString());
    			int liYear = Calendar.getInstance().get(Calendar.YEAR) - liBirthYear;

    			// -1 means no matching answer was found in modelQuest, so none of the comparisons
    			// with 1 or with band codes can fire for it.
    			int liInter = -1;
    			int liScreen = -1;
    			int liCapo = -1;
    			int	liFascia = -1;
    			// Reads the first fact of questions 34, 13, 7 and 33; question 33 counts only when
    			// its prog equals this item's. A later item with the same question id overwrites
    			// an earlier one, and each read expects a non-empty fact list.
    			for (FactQuestExt lIt:modelQuest) {
    				if (lIt.getDomanda().getDmnid() == 34) liCapo = lIt.getFatti().get(0).getRisposta().getRspid();
    				else
    					if (lIt.getDomanda().getDmnid() == 13) liScreen = Integer.parseInt(lIt.getFatti().get(0).getRispostadesc());
    					else
    						if (lIt.getDomanda().getDmnid() == 33 && lIt.getProg() == mItem.getProg()) liInter = lIt.getFatti().get(0).getRisposta().getRspid();
    						else
    							if (lIt.getDomanda().getDmnid() == 7) liFascia = lIt.getFatti().get(0).getRisposta().getRspid(); 
    			}
    			// Blocking alert: the dialog offers only the back button, so the user cannot save
    			// past an under-age head of household.
    			if (liCapo == 1 && Calendar.getInstance().get(Calendar.YEAR) - liBirthYear < 18) {
    				doShowAlert("Valore non coerente: l'eta' del capofamiglia deve essere >= 18", true);
    				retVal = false;
    			} else
	    			if (liInter == 1 && (liYear < liScreen || liYear > liScreen + 1)) {
	    				doShowAlert("Valore non coerente: l'eta' dell'intervistato rispetto allo screening ("+ liScreen + ")", false);
	    				retVal = false;
	    			} 
	    			else
						if (liCapo == 1 &&
								((liFascia == 1 && liYear > 49) ||
								 (liFascia == 2 && (liYear < 50 ||liYear > 64)) ||
								 (liFascia == 3 && liYear < 65) ||
								 (liFascia == 4 && liYear > 35) ||								 
								 (liFascia == 5 && (liYear < 36 ||liYear > 45)) || 
								 (liFascia == 6 && liYear < 46) 
									)) {
		    				doShowAlert("Valore non coerente: l'eta' del capofamiglia rispetto alla fascia di eta' del campione", false);
		    				retVal = false;
		    			} 
    		} else if (mItem.getDomanda().getQstid() == 1 && mItem.getDomanda().getDmnid() == 13) {
    			// domanda 13 (questionario 1): l'eta' dell'intervistato deve rientrare nella fascia di eta' del campione
    			int liYear = Integer.parseInt(mCtrl.get(0).getText().toString());
    					
    			int liComp = -1;
    			int	liFascia = -1;
    			for (FactQuestExt lIt:modelQuest) {
    				// Question 4's text is parsed as an integer, and the band check below applies
    				// only when it equals 1.
    				if (lIt.getDomanda().getDmnid() == 4) liComp = Integer.parseInt(lIt.getFatti().get(0).getRispostadesc());
    				else
						if (lIt.getDomanda().getDmnid() == 7) liFascia = lIt.getFatti().get(0).getRisposta().getRspid(); 
				}
				if (liComp == 1 &&
						((liFascia == 1 && liYear > 49) ||
						 (liFascia == 2 && (liYear < 50 ||liYear > 64)) ||
						 (liFascia == 3 && liYear < 65) ||
						 (liFascia == 4 && liYear > 35) ||								 
						 (liFascia == 5 && (liYear < 36 ||liYear > 45)) || 
						 (liFascia == 6 && liYear < 46) 
							)) {
    				doShowAlert("Valore non coerente: l'eta' dell'intervistato rispetto alla fascia di eta' del campione", false);
    				retVal = false;
    			} 
    			
    		}
    	}

		// After a non-blocking alert, retVal is false, so no save happens here; only the dialog's
		// confirm button can save.
		if (retVal) 
			mActivity.doSave();
    	
    	return retVal;
	}
    
    
	/**
	 * The dialog is shown asynchronously, so doValidate has already returned false before the user
	 * taps a button. The back button only dismisses; confirm, offered only when aBlocking is
	 * false, calls doSave despite the inconsistency.
	 */
	private void doShowAlert(String asMessage, boolean aBlocking)
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder((Activity)mActivity);
	    
	    builder.setMessage(asMessage);
	    if (!aBlocking) {
		    builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
		         @Override
		        public void onClick(DialogInterface dialog, int which) 
		         {
		        	 mActivity.doSave();
		      }
		    });
	    }
	    builder.setNegativeButton(R.string.btn_back, new DialogInterface.OnClickListener() {
	         @Override
	        public void onClick(DialogInterface dialog, int which) 
	         {
	      }
	    });
	    
	    AlertDialog dialog = builder.create();

	    dialog.show();
	}
	
	
    
}
