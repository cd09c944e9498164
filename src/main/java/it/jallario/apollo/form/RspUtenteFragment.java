/*
 * Shows the logged-in user's id, first name and surname, read from the app's private shared
 * preferences, and records the id as the answer. onActivityCreated reads the preferences and keeps
 * the id in lsUtenteid. getItem needs that to have happened first and builds its single fact on
 * the question's first answer option. doValidate has nothing to check, so it always saves and
 * returns true.
 */
package it.jallario.apollo.form;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.jallario.apollo.R;
import it.jallario.apollo.domain.AnagFormato;
import it.jallario.apollo.domain.AnagRispostaType;
import it.jallario.apollo.domain.FactQuest;
import it.jallario.apollo.domain.FactQuestExt;
import it.jallario.apollo.domain.Fonte;
import it.jallario.apollo.interfaces.IFormListener;
import it.jallario.apollo.interfaces.IQuestListener;
import it.jallario.apollo.util.Const;

import java.util.ArrayList;
import java.util.List;

public class RspUtenteFragment extends Fragment implements IFormListener {
	private FactQuestExt mItem;
	private IQuestListener mActivity;
	@SuppressWarnings("unused")
	private List<FactQuestExt> modelQuest;
	/**
	 * Null until doPrepareForm runs; a missing preference gives an empty string.
	 */
	private String lsUtenteid;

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
		// The fact list is replaced on each call, so it holds exactly one entry.
		mItem.setFatti(new ArrayList<FactQuest>());
		FactQuest lFact = new FactQuest();
		lFact.setFonte(Fonte.CAMI);
		lFact.setId(mItem.getId());
		lFact.setDataIntervista(mItem.getDataIntervista());
		// The question needs at least one answer option, or get(0) throws.
		lFact.setRisposta(mItem.getRisposte().get(0));				
		lFact.setProgressivo(mItem.getProg());
		lFact.setFormato(AnagFormato.get(mItem.getDomanda().getFormato()));
		lFact.setRispostadesc(lsUtenteid);

		mItem.getFatti().add(lFact);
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
		lMainLayout.removeAllViews();

		SharedPreferences sharedPref = ((Activity) mActivity).getSharedPreferences(Const._SHAREDPREFNAME, Activity.MODE_PRIVATE);
		// Each missing key falls back to an empty string, so with nothing stored the label shows
		// only its separators.
		lsUtenteid = sharedPref.getString(Const._SHAREDPREFUTENTEID, "");
		String lsNome = sharedPref.getString(Const._SHAREDPREFNOME, "");
		String lsCognome = sharedPref.getString(Const._SHAREDPREFCOGNOME, "");
		
    	TextView lText = new TextView((Activity) mActivity);
        lText.setText(lsUtenteid + " - " + lsNome + " " + lsCognome);
        lText.setGravity(Gravity.CENTER);
        lMainLayout.addView(lText);
	}

	@Override
	public boolean doValidate() {
		mActivity.doSave();
        return true;
	}
}
