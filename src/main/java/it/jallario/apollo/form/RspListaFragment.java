/*
 * Shows a choice list of names answered to questionnaire 1 question 32, keeping only those whose
 * matching question 36 birth year gives an age of 18 or more. The list is single choice unless the
 * question allows more than one answer. getItem turns each checked name into a fact, and
 * doValidate checks the checked count against rspMin and rspMax before asking the host to save.
 * setItem and setModelQuest must be called before onActivityCreated, because doPrepareList reads
 * both.
 */
package it.jallario.apollo.form;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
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
import it.jallario.apollo.domain.AnagFormato;
import it.jallario.apollo.domain.AnagRispostaType;
import it.jallario.apollo.domain.FactQuest;
import it.jallario.apollo.domain.FactQuestExt;
import it.jallario.apollo.domain.Fonte;
import it.jallario.apollo.interfaces.IFormListener;
import it.jallario.apollo.interfaces.IQuestListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RspListaFragment extends ListFragment implements IFormListener {

	
	private IQuestListener mActivity;
	private FactQuestExt mItem;
	private RspArrayAdapter rspAdapter;
	private List<FactQuestExt> modelQuest;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        return inflater.inflate(R.layout.rsp_boolean_fragment, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        mActivity = (IQuestListener) getActivity();
        // prepara la visualizzazione in base alle info dell'oggetto passato
        doPrepareList();
    
    }
    
    @Override
	public void setItem (FactQuestExt aItem) {
    	mItem = aItem;
    }
    
    @Override
	public FactQuestExt getItem () {
    	mItem.setFatti(new ArrayList<FactQuest>());
    	SparseBooleanArray lChkPos = getListView().getCheckedItemPositions();
    	String lsResp;
    	for (int i = 0; i < lChkPos.size(); i++) {
    		if (lChkPos.valueAt(i)) {
    			// Reads the name from the adapter's own list at the checked row's position.
    			lsResp = rspAdapter.getItemList().get(lChkPos.keyAt(i));
    			
    			FactQuest lFact = new FactQuest();
    			lFact.setFonte(Fonte.CAMI);
    			lFact.setId(mItem.getId());
    			lFact.setDataIntervista(mItem.getDataIntervista());
    			// A fresh answer object for each fact takes its rspid from the first option, so
    			// every checked name shares that rspid and is told apart only by rispostadesc.
    			AnagRispostaType lRsp = new AnagRispostaType();
    			lRsp.setRspid(mItem.getRisposte().get(0).getRspid());
    			lRsp.setDmnid(mItem.getDomanda().getDmnid());
    			lRsp.setQstid(mItem.getDomanda().getQstid());
    			lFact.setRisposta(lRsp);
    			lFact.setProgressivo(mItem.getProg());
    			lFact.setFormato(AnagFormato.get(mItem.getDomanda().getFormato()));
    			lFact.setRispostadesc(lsResp);
    			
    			mItem.getFatti().add(lFact);
    		}
    		
    	}
    	return mItem;
    }

	@Override
	public void setModelQuest(List<FactQuestExt> aItem) {
		this.modelQuest = aItem;
	}    
    
    
    private void doPrepareList () {
    	
    	int layout;
    	// The row layout is chosen to match the choice mode: checkboxes when more than one answer
    	// is allowed, radio rows otherwise.
    	if (mItem.getDomanda().getRspMax() > 1) {
    		layout = android.R.layout.simple_list_item_multiple_choice;
    		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    	}
    	else {
    		layout = android.R.layout.simple_list_item_single_choice;
    		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	}
    	
    	// Recupera lista di tutte le persone con più di 18 anni scelte alla domanda 32
    	
    	ArrayList<String> listaNomi = new ArrayList<String>();
    	// Both lists are filled in modelQuest order, and the i-th name is paired with the i-th
    	// age. A name with no matching age makes listaEta.get(i) throw.
    	ArrayList<Integer> listaEta = new ArrayList<Integer>();
    	for (FactQuestExt lIt:modelQuest) {
    		if (lIt.getDomanda().getQstid() == 1 && lIt.getDomanda().getDmnid() == 32)
    			listaNomi.add(lIt.getFatti().get(0).getRispostadesc());
    		if (lIt.getDomanda().getQstid() == 1 && lIt.getDomanda().getDmnid() == 36)
    			listaEta.add(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(lIt.getFatti().get(0).getRispostadesc()));
    	}
    	
    	ArrayList<String> model = new ArrayList<String>();
    	
    	int i = 0;
    	for (String lIt:listaNomi) {
    		// 18 is inclusive.
    		if (listaEta.get(i) >= 18) {
    			model.add(lIt);
    		}
    		i++;
    	}
    	
    	rspAdapter = new RspArrayAdapter((Activity)mActivity, layout, model);
    	setListAdapter(rspAdapter);
    }

	@Override
	public boolean doValidate() {
		int iCounter = getListView().getCheckedItemCount();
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
    		Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, duration);
    		toast.show();
    	}
    	else
    		mActivity.doSave(); 
    	
    	
    	return retVal;
	}
    
    
    /**
     * Keeps its own list instead of passing one to ArrayAdapter; getCount and getView read
     * _selItem, and callers get rows through getItemList.
     */
    public class RspArrayAdapter extends ArrayAdapter<String>  {

		 private List<String> _selItem;
         private int viewResourceId;

         public List<String> getItemList() {
        	 return _selItem; 
         }
         
         public RspArrayAdapter(Context context, int textViewResourceId, ArrayList<String> selItem) {
         	super(context, textViewResourceId);
             _selItem = selItem;
             viewResourceId = textViewResourceId;
         }
         
         @Override
         public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater mInflater = LayoutInflater.from(getContext());
            // The row layout's root must be a CheckedTextView, as the cast needs; the two platform
            // choice layouts used above meet this. Rows are drawn with black text.
            CheckedTextView rowView = (CheckedTextView) mInflater.inflate(viewResourceId, parent, false);
            
            rowView.setTextColor(Color.BLACK);
            
            rowView.setText(_selItem.get(position));

            return rowView;
         }
         
         @Override
         public int getCount() {
               // A null list shows zero rows.
               return (_selItem != null) ? (_selItem.size()) : 0;
         }
    }    
}
