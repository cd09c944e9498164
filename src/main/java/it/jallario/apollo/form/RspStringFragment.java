/*
 * Builds a free-text answer form with one labelled text field per answer option of the current
 * question, turns filled fields into answer facts and checks their lengths before asking the host
 * to save. setItem must come first. onActivityCreated then casts the hosting activity to
 * IQuestListener and builds the rows. Only after that can getItem or doValidate run, since both
 * walk mCtrl. mCtrl and mItem's answer options share one index, so field n maps to option n.
 */
package it.jallario.apollo.form;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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

public class RspStringFragment extends Fragment implements IFormListener {
	/**
	 * These layout objects are static and shared by every row; the weights 2 and 3 split each
	 * row's spare width between label and field about 2:3.
	 */
	private static final LinearLayout.LayoutParams _layoutParamsParent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private static final LinearLayout.LayoutParams _layoutParamsLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
	private static final LinearLayout.LayoutParams _layoutParamsRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3f);

	/**
	 * Filled by doPrepareForm in the order of mItem's answer options; null until then.
	 */
	private ArrayList<EditText> mCtrl;
	private FactQuestExt mItem;
	private IQuestListener mActivity;
	@SuppressWarnings("unused")
	private List<FactQuestExt> modelQuest;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.rsp_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
        mActivity = (IQuestListener) getActivity();

		doPrepareForm();
	}

	@Override
	public void setItem(FactQuestExt item) {
		mItem = item;
	}

	@Override
	public FactQuestExt getItem() {
		// The fact list is rebuilt on each call, so repeated calls do not duplicate entries.
		mItem.setFatti(new ArrayList<FactQuest>());
		int i = 0;
		// Empty fields make no fact but still advance i, keeping it aligned with the options: with
		// three fields and the second empty, facts are made for options 0 and 2.
		for (EditText edt : mCtrl) {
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
	public void setModelQuest(List<FactQuestExt> modelQuest) {
		this.modelQuest = modelQuest;
	}

	private void doPrepareForm() {
        // Crea il layout della risposta
        LinearLayout lMainLayout = (LinearLayout) getView().findViewById(R.id.layRsp);
        lMainLayout.setGravity(Gravity.CENTER);
		// Clearing first means a second call rebuilds the rows instead of appending to old ones.
		lMainLayout.removeAllViews();

        // Aggiungi il controllo alla lista mappata
		mCtrl = new ArrayList<EditText>();
		int i = 0;		
        for (final AnagRispostaType lRsp : mItem.getRisposte()) {
        	final LinearLayout lLay = new LinearLayout(getActivity());
        	lLay.setOrientation(LinearLayout.HORIZONTAL);
        	lLay.setLayoutParams(_layoutParamsParent);
        	lMainLayout.addView(lLay);
        	
            final TextView lTxt = new TextView(getActivity());
            lTxt.setText(lRsp.getDescrizione());
            lTxt.setLayoutParams(_layoutParamsLeft);
            lTxt.setPadding(10, 2, 2, 2);
            lTxt.setGravity(Gravity.LEFT);
            lLay.addView(lTxt);
            
            final EditText lEdt = new EditText(getActivity());
            lEdt.setLayoutParams(_layoutParamsRight);
            lLay.addView(lEdt);
            
            lEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
            lEdt.setHint("Consentiti solo caratteri alfanumerici");
            
            lEdt.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
			        // verifica
			        final String value = s.toString();
			        // Example: typing "ab#c" fails the match, so the text becomes "abc", the
			        // cursor goes to the end and a toast is shown. setText re-enters this method,
			        // but the cleaned value either matches or is empty, so the check stops there.
			        if(value.length()>0 && !value.matches("[a-zA-Z0-9 _,.;:+=/()'!?@\\-\\*]+")) {
			        	lEdt.setText(value.replaceAll("[^a-zA-Z0-9 _,.;:+=/()'!?@\\-\\*]+", ""));
			        	lEdt.setSelection(lEdt.getText().length());
		                // The toast needs a Context, so the host must also be an Activity, as the
		                // cast assumes.
		                Toast.makeText((Activity) mActivity, "Carattere non consentito...", Toast.LENGTH_LONG).show();
			        }
			    }
			});
            // Only the first field requests focus; when the question's getRspMax is 1 each field
            // also gets at least two lines.
            if (i == 0) lEdt.requestFocus();
            // se mutilinea
            if (mItem.getDomanda().getRspMax() == 1) lEdt.setMinLines(2);

            i++;
            mCtrl.add(lEdt);
        }
	}

	@Override
	public boolean doValidate() {
		// Every field is checked, so several toasts can appear; any failure returns false and
		// skips saving.
		boolean retVal = true;
		int j = 0;
        for (EditText edt : mCtrl) {
        	AnagRispostaType lRsp = mItem.getRisposte().get(j);
			// Lengths are character counts. With rangeMin 3 and rangeMax 10, empty text gives the
			// first message, "ab" the second, "abcdefghijk" the third; rangeMin 0 lets an empty
			// field pass, rangeMax 0 disables the upper check.
			if (lRsp.getRangeMin()>0 && edt.getText().toString().isEmpty()) {
				Toast lToast = Toast.makeText((Activity) mActivity, "Valore non impostato", Toast.LENGTH_LONG);
				lToast.show();
				retVal = false;
			} else if (lRsp.getRangeMin()>0 && edt.getText().toString().length()<lRsp.getRangeMin()) {
				Toast lToast = Toast.makeText((Activity) mActivity, "Valore al di sotto del range previsto", Toast.LENGTH_LONG);
				lToast.show();
				retVal = false;
			} else if (lRsp.getRangeMax()>0 && edt.getText().toString().length()>lRsp.getRangeMax()) {
				Toast lToast = Toast.makeText((Activity) mActivity, "Valore al di fuori del range previsto", Toast.LENGTH_LONG);
				lToast.show();
				retVal = false;
			}
            j++;
        }
        // Saving goes to the host only when every field passed.
        if (retVal) mActivity.doSave();
        return retVal;
	}
}
