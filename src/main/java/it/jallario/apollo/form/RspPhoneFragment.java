/*
 * Shows one phone-number field per answer type of the current question, each labelled with its
 * description, and turns the filled fields into answer facts. setItem must precede
 * onActivityCreated, because doPrepareForm builds the fields from mItem's answer list into mCtrl.
 * getItem and doValidate then read mCtrl in that same order. doValidate checks every field and
 * asks the host activity to save through IQuestListener only when all of them pass.
 */
package it.jallario.apollo.form;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Form per l'inserimento di numeri di telefono
 */
public class RspPhoneFragment extends Fragment implements IFormListener
{

	// ================================================================================
	// Private static properties
	// ================================================================================

	private static final LinearLayout.LayoutParams _layoutParamsParent = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * Weights 3 and 2 split the row's spare width between the label and the field in a 3:2 ratio.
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

	private IQuestListener mActivity;
	
	private List<FactQuestExt> modelQuest;

	/**
	 * The field at index i belongs to mItem.getRisposte().get(i), and getItem relies on that
	 * alignment.
	 */
	private ArrayList<EditText> mCtrl;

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

		mActivity = (IQuestListener) getActivity();

		doPrepareForm();
	}

	@Override
	public void setItem(FactQuestExt mItem)
	{
		this.mItem = mItem;
	}

	@Override
	public FactQuestExt getItem()
	{
		// Facts are rebuilt on each call; empty fields are skipped but still advance i, so each
		// fact keeps the answer type of its own field.
		mItem.setFatti(new ArrayList<FactQuest>());

		int i = 0;
		for (EditText edt : mCtrl)
		{

			if (!edt.getText()
					.toString()
					.isEmpty())
			{
				FactQuest lFact = new FactQuest();
				lFact.setFonte(Fonte.CAMI);
				lFact.setId(mItem.getId());
				lFact.setDataIntervista(mItem.getDataIntervista());
				lFact.setRisposta(mItem.getRisposte()
										.get(i));
				lFact.setProgressivo(mItem.getProg());
				lFact.setFormato(AnagFormato.get(mItem.getDomanda()
														.getFormato()));
				// The trimmed text of the field is stored as the answer text.
				lFact.setRispostadesc(edt.getText()
										.toString()
										.trim());
				mItem.getFatti()
						.add(lFact);
			}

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
		mCtrl = new ArrayList<EditText>();

		int i = 0;
		for (AnagRispostaType lRsp : mItem.getRisposte())
		{

				// Il layout sara' formato da una colonna di testo e una colonna ride
				// space necessario per centrare 
				LinearLayout lLay = new LinearLayout(getActivity());
				lLay.setOrientation(LinearLayout.HORIZONTAL);
				lLay.setLayoutParams(_layoutParamsParent);
				lMainLayout.addView(lLay);
				// il testo
				TextView lTxt = new TextView(getActivity());
				lTxt.setText(lRsp.getDescrizione());
				lTxt.setLayoutParams(_layoutParamsLeft);
				lTxt.setPadding(10, 2, 2, 2);
				lTxt.setGravity(Gravity.CENTER);
				lLay.addView(lTxt);
				// il campo per il numero di telefono
				EditText lEdt = new EditText(getActivity());
				lEdt.setLayoutParams(_layoutParamsRight);
				lLay.addView(lEdt);
				
				// The phone input type brings up a phone keypad, and only the first field asks for
				// focus.
				lEdt.setInputType(InputType.TYPE_CLASS_PHONE);
				if (i==0) lEdt.requestFocus();
				mCtrl.add(lEdt);

			i++;
		}
	}

	@Override
	public boolean doValidate()
	{
		
		boolean retVal = true;

		for (EditText ctrl : mCtrl)
		{
			// Every field is checked, and each failure shows its own long toast, so an empty field
			// shows both messages because it also fails the length test.
			String lsVal = ctrl.getText().toString().trim();
			
			if (lsVal.isEmpty()) 
			{
				Toast lToast = Toast.makeText((Activity) mActivity, "Valore non impostato", Toast.LENGTH_LONG);
				lToast.show();
				retVal = false;
			}
				
			// Accepted values are 7 to 15 characters after trimming and must match Patterns.PHONE;
			// for example, "0612345" passes the length test with 7 characters, while "12345" fails
			// it.
			if (lsVal.length() < 7 || lsVal.length() > 15 ||  !Patterns.PHONE.matcher(lsVal).matches())
			{
				Toast lToast = Toast.makeText((Activity) mActivity, "Non sembra un numero di telefono...", Toast.LENGTH_LONG);
				lToast.show();
				retVal = false;
			}
						
		}
		
		// Se non ho errori vado avanti
		if (retVal)
		{
			// With no fields, retVal stays true and the answer is saved directly.
			mActivity.doSave();
		}

		return retVal;
	}

	
}
