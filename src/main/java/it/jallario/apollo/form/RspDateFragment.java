/*
 * Collects a date and a time from two pickers and stores them as a single answer fact. The text is
 * packed as a 12-digit year, month, day, hour and minute string. The host activity must implement
 * IQuestListener. setItem must be called before getItem. getItem also reads the pickers, so the
 * view must already have been created. doValidate has no checks and always saves and returns true.
 */
package it.jallario.apollo.form;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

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

public class RspDateFragment extends Fragment implements IFormListener {
	
	private DatePicker datePicker;
	private TimePicker timePicker;
	private FactQuestExt mItem;
	private List<FactQuestExt> modelQuest;
	
	// Container Activity must implement this interface
    private IQuestListener mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rsp_date_fragment, container, false);
		// The layout must contain both pickers with these ids, because getItem reads them without
		// null checks.
		datePicker = (DatePicker)view.findViewById(R.id.datePicker);
		timePicker = (TimePicker)view.findViewById(R.id.timePicker);
		
		return view;
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        mActivity = (IQuestListener)getActivity();
	}

	@Override
	public void setItem(FactQuestExt pItem) {
		this.mItem = pItem;
	}

	@Override
	public FactQuestExt getItem() {
		mItem.setFatti(new ArrayList<FactQuest>());

		// Each part except the year is padded to two digits. getMonth is zero-based, so the pad
		// test is "< 9". For example, index 8 becomes "09" and index 9 becomes "10".
		String fullDate = ""+datePicker.getYear()
                    +(datePicker.getMonth() < 9 ? "0" : "")+(datePicker.getMonth()+1)
                    +(datePicker.getDayOfMonth() < 10 ? "0" : "")+datePicker.getDayOfMonth()
                    +(timePicker.getCurrentHour() < 10 ? "0" : "")+timePicker.getCurrentHour()
                    +(timePicker.getCurrentMinute() < 10 ? "0" : "")+timePicker.getCurrentMinute();

		FactQuest lFact = new FactQuest();
		lFact.setFonte(Fonte.CAMI);
		lFact.setId(mItem.getId());
		lFact.setDataIntervista(mItem.getDataIntervista());
		// The fact is tied to the question's first answer, so getRisposte must not be empty. The
		// chosen date is carried only in rispostadesc.
		lFact.setRisposta(mItem.getRisposte().get(0));
		lFact.setProgressivo(mItem.getProg());
		lFact.setFormato(AnagFormato.get(mItem.getDomanda().getFormato()));
		lFact.setRispostadesc(fullDate);
		mItem.getFatti().add(lFact);
		
		return mItem;
	}
	
	@Override
	public void setModelQuest(List<FactQuestExt> pModelQuest) {
		this.modelQuest = pModelQuest;
	}



	@Override
	public boolean doValidate() {
		boolean retVal = true;
		
		if (retVal) {
			
			// Saving happens inside doValidate, so a caller must not save again after a true
			// result.
			mActivity.doSave();
			
		}

		return retVal;
	}
	
	
}
