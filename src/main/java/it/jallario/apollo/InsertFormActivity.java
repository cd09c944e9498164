/*
 * Runs one questionnaire interview as a series of single-question forms. Each answer set is stored
 * in the FactQuestionario table and also kept in memory as modelQuest. onCreate either starts a
 * new interview with a random id and a timestamp, or reloads a saved one and works out from its
 * last answer where to resume. Each accepted answer reaches doSave, which writes the rows, updates
 * the loop counters _curProg and _maxProg, and picks the next question through doCheckJump or
 * doFindNextDmn; doPrepareForm then shows that question in a fragment chosen by its format. Back
 * undoes the last answer in memory and in the database, and committing marks every row of the
 * interview as closed.
 */
package it.jallario.apollo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.jallario.apollo.db.DBHelper;
import it.jallario.apollo.domain.AnagDomandaType;
import it.jallario.apollo.domain.AnagFormato;
import it.jallario.apollo.domain.AnagQuestionarioType;
import it.jallario.apollo.domain.AnagRispostaType;
import it.jallario.apollo.domain.FactQuest;
import it.jallario.apollo.domain.FactQuestExt;
import it.jallario.apollo.domain.InfoDomandaType;
import it.jallario.apollo.domain.Status;
import it.jallario.apollo.form.RspBooleanFragment;
import it.jallario.apollo.form.RspDateFragment;
import it.jallario.apollo.form.RspIntegerFragment;
import it.jallario.apollo.form.RspIstatFragment;
import it.jallario.apollo.form.RspListaFragment;
import it.jallario.apollo.form.RspListaNazioneFragment;
import it.jallario.apollo.form.RspNazioneFragment;
import it.jallario.apollo.form.RspPhoneFragment;
import it.jallario.apollo.form.RspStringFragment;
import it.jallario.apollo.form.RspUtenteFragment;
import it.jallario.apollo.interfaces.IFormListener;
import it.jallario.apollo.interfaces.IQuestListener;
import it.jallario.apollo.util.Const;
import it.jallario.apollo.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * doSave is the IQuestListener callback that moves the interview forward; everything else here is
 * driven from onCreate and the buttons.
 */
public class InsertFormActivity extends Activity implements IQuestListener{

	private AnagQuestionarioType selQst;
	private DBHelper dbHelper;
	private QuestManager questManager;
	
	private TextView txtDmn;
	private TextView txtCiclo;
	private AnagDomandaType selDmn;
	/**
	 * Identifies the interview: every row written, updated or deleted uses it as _id, and the
	 * lookups in QuestManager take it too. Being static, it is shared by every instance of this
	 * activity.
	 */
	private static String _curId;	
	private static String _curDate;
	private static int _curQstId;
	/**
	 * Number of loop iterations, taken from the rspid of the answer to a loop-start question whose
	 * rspMax is 1.
	 */
	private int _maxProg;
	/**
	 * Current loop iteration: 1 at loop start, incremented at each loop end until it reaches
	 * _maxProg, then reset to 0 outside the loop.
	 */
	private int _curProg;
	/**
	 * Saved answers in interview order, one item per answered question; its size is the position
	 * given to the next item, and its last entry is what Back removes.
	 */
	private List<FactQuestExt> modelQuest;
	/**
	 * The answer fragment now on screen; it is always cast to IFormListener.
	 */
	private Fragment curFragment;
	
	private Button btnBreak;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The answer form is rebuilt below from the saved answers, so no fragment is restored.
		super.onCreate(null);
				
		setContentView(R.layout.insert_form_activity);
		
		btnBreak = (Button) findViewById(R.id.btnBreak);
		btnBreak.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {		
				doAskExit();							
			}
		});
		txtCiclo = (TextView) findViewById(R.id.txtCiclo);
		txtDmn = (TextView) findViewById(R.id.txtDmn);
				
		modelQuest = new ArrayList<FactQuestExt>();
		
		questManager = new QuestManager(this);
		
		// Defaults to questionnaire 1 when the extra is missing, and questionnaire 1 also turns on
		// the hard-coded routing in doFindNextDmn, doCheckJump and doPrepareForm.
		_curQstId = getIntent().getIntExtra(Const.ARG_SELECTEDQSTID, 1);
		selQst = questManager.findQuestById(_curQstId);		
		
		// A recreated screen resumes its interview once an answer is saved; before that it starts
		// anew.
		if (savedInstanceState != null && !questManager.findFactListById(savedInstanceState.getString(Const.ARG_SELECTEDITEM)).isEmpty()) {
			// Putting the saved id into the intent sends control down the resume branch below.
			getIntent().putExtra(Const.ARG_SELECTEDITEM, savedInstanceState.getString(Const.ARG_SELECTEDITEM));
		}
		
		if (getIntent().getStringExtra(Const.ARG_SELECTEDITEM) == null || getIntent().getStringExtra(Const.ARG_SELECTEDITEM).isEmpty()) {
		
			// A new interview gets a random UUID and a minute-resolution timestamp that every
			// answer row will carry.
			_curId = UUID.randomUUID().toString();
			
			_curDate = Util.dateDateToStrDB(new Date(), "yyyyMMddHHmm");
			
			doPopulate();
			
		} else {
			
			_curId = getIntent().getStringExtra(Const.ARG_SELECTEDITEM);
			
			TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setText(selQst.getDescrizione());
			
			// The interview date comes from the first saved answer, and the resume point (question
			// and iteration) comes from the last one.
			modelQuest = questManager.findFactListById(_curId);
			
			_curDate = modelQuest.get(0).getDataIntervista();
								
			selDmn = modelQuest.get(modelQuest.size() - 1).getDomanda();
			
			_curProg = modelQuest.get(modelQuest.size() - 1).getProg();
			
			// _maxProg is not saved, so it is recovered from the first answer given to a
			// loop-start question.
			for (FactQuestExt lIt : modelQuest) 
			{
				if (lIt.getDomanda().getTagInizioCiclo() != null && !lIt.getDomanda().getTagInizioCiclo().isEmpty()) {										
					_maxProg = lIt.getFatti().get(0).getRisposta().getRspid();
					break;
				}
			}			
			
			// If any answer to the last question ends the interview, the questionnaire was already
			// finished: that question is shown again with fresh valid answers, and the commit
			// dialog is raised.
			boolean lbTermina = false;
			for (FactQuest lIt : modelQuest.get(modelQuest.size() - 1).getFatti()) 
			{
				if (lIt.getRisposta().isTermina()) {
					lbTermina = true;
					break;
				}
			}
			
			if (lbTermina) {
				
				doPrepareForm(modelQuest.get(modelQuest.size() - 1), true);
				doAskCommit();
				
			} else {
			
				//prepara la prossima domanda
				String lsTag = null;
				// Same loop bookkeeping as in doSave, applied to the last saved question. Example:
				// a loop-start question answered with rspid 3 gives _maxProg 3 and _curProg 1; at
				// the loop-end question, iteration 1 becomes 2 and the next question is looked up
				// by the end tag, while iteration 3 becomes 0 and the loop closes.
				if (selDmn.getTagInizioCiclo() != null && !selDmn.getTagInizioCiclo().isEmpty()) 
				{
					//inizio ciclo
					if (selDmn.getRspMax() == 1) {
						_maxProg = modelQuest.get(modelQuest.size() - 1).getFatti().get(0).getRisposta().getRspid();
					}											
					_curProg = 1;
				} else if (selDmn.getTagFineCiclo() != null && !selDmn.getTagFineCiclo().isEmpty()) {
					//fine ciclo					
					if (_curProg < _maxProg) 
					{
						_curProg++;
						lsTag = selDmn.getTagFineCiclo();
					} else {
						_curProg = 0;  //chiudi il ciclo
					}				
				} 
				
				if (selDmn.getTagCiclo() != null) {
					txtCiclo.setVisibility(View.VISIBLE);
					String lsNome = questManager.findCurCicloValue(_curId, selDmn.getTagCiclo(), _curProg);
					txtCiclo.setText(" [" + (lsNome != null ? lsNome : "") +"] ");
				} else {
					txtCiclo.setVisibility(View.INVISIBLE);
					txtCiclo.setText("");
				}
				
				//verifica se esiste un jump prima della domanda corrente
				if (!doCheckJump(modelQuest.get(modelQuest.size() - 1))) 
				{
					doFindNextDmn(lsTag);											
				}
				
			}
						
		}
		
		// Continue only triggers the current fragment's validation; the interview advances in
		// doSave.
		Button btnContinue = (Button) findViewById(R.id.btnContinue);
		btnContinue.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				((IFormListener) curFragment).doValidate();		 
			}
		});
		
	    // The on-screen back button shares onBackPressed, so it steps back one question rather
	    // than leaving.
	    Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the interview id is kept; onCreate rebuilds everything else from the database.
		outState.putString(Const.ARG_SELECTEDITEM, _curId);
	}
	
	/**
	 * Fetches the helper lazily; every method that touches the database calls this before using
	 * dbHelper.
	 */
	private DBHelper checkDbHelper() {
		if (dbHelper == null)
			dbHelper = DBHelper.getHelper(this);
		return dbHelper;
	}
	
	/**
	 * Starts a new interview: selDmn is still null here, so doFindNextDmn searches from ordering
	 * 0.
	 */
	private void doPopulate() 
	{
		try {
			
			//carica le informazioni concernenti il questionario selezionato
			TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setText(selQst.getDescrizione());
									
			if (modelQuest == null || modelQuest.isEmpty())
				modelQuest = new ArrayList<FactQuestExt>();
			
			doFindNextDmn(null);
						
		} catch (Exception e) {
			Log.e("GRG", e.getLocalizedMessage(), e);
		}				
	}
	
	/**
	 * With a tag, the next question is looked up by that tag; otherwise it is the one after the
	 * current question's ordering. When nothing is found, or the dmnid is not positive, the
	 * interview is over and the user is asked to commit.
	 */
	private void doFindNextDmn(String asTag) {
		
		try {
									
			if (asTag != null && !asTag.isEmpty()) {			
				selDmn = questManager.findNextDomandaByTag(selQst.getQstid(), asTag);										
			} else {
				selDmn = questManager.findNextDomandaByQuest(selQst.getQstid(), selDmn != null ? selDmn.getOrdinamento() : 0);
			}									
						
			//shortcut per il questionario sulla famiglia
			if (_curQstId == 1 && selDmn != null && selDmn.getDmnid() == 41) {
				FactQuestExt checkDmn = null;
				for (FactQuestExt lIt : modelQuest) {
					if (lIt.getDomanda().getDmnid() == 31) {
						checkDmn = lIt;
						break;
					}
				}	
				if (checkDmn.getFatti().get(0).getRisposta().getRspid() == 1) {
					selDmn = questManager.findDomandaById(selQst.getQstid(), 42);
				}
			}			
			if (_curQstId == 1 && selDmn != null && selDmn.getDmnid() == 42) {
				FactQuestExt checkDmn = null;
				for (FactQuestExt lIt : modelQuest) {
					if (lIt.getDomanda().getDmnid() == 3) {
						checkDmn = lIt;
						break;
					}
				}	
				if (checkDmn.getFatti().get(0).getRisposta().getRspid() == 2) {
					selDmn = questManager.findDomandaById(selQst.getQstid(), 44);
				}
			}
			if (_curQstId == 1 && selDmn != null && selDmn.getDmnid() == 40) {
				FactQuestExt checkDmn = null;
				for (FactQuestExt lIt : modelQuest) {
					if (lIt.getDomanda().getDmnid() == 3) {
						checkDmn = lIt;
						break;
					}
				}	
				if (checkDmn.getFatti().get(0).getRisposta().getRspid() == 1) {
					selDmn = questManager.findDomandaById(selQst.getQstid(), 59);
				}
			}
			if (_curQstId == 1 && selDmn != null && selDmn.getDmnid() == 53) {
				FactQuestExt tipoDmn = null;
				for (FactQuestExt lIt : modelQuest) {
					if (lIt.getDomanda().getDmnid() == 3) {
						tipoDmn = lIt;
						break;
					}
				}
				
				boolean lbJump = false;
				if (tipoDmn.getFatti().get(0).getRisposta().getRspid() == 1) {
					lbJump = true;
				}
				
				if (lbJump) {
					selDmn = questManager.findDomandaById(selQst.getQstid(), 57);
				}
			}				
												
			if (selDmn != null && selDmn.getDmnid() > 0) 
			{
				
				// Valid answers depend on the interview and the iteration. The new item takes
				// modelQuest.size() as its position, which is the index it will have once saved.
				List<AnagRispostaType> rspList = questManager.getRisposteValide(_curId, selDmn, _curProg);
																
				FactQuestExt lItem = new FactQuestExt(_curId, _curDate, modelQuest.size(), _curProg, selDmn, rspList);
				
				doPrepareForm(lItem, false);												
			
			} else {
								
				doClearForm();					
											
				doAskCommit();
				
			}
			
		} catch (Exception e) {
			Log.e("GRG", e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Asks findDomandaByFact whether the given answer leads to a specific question in the current
	 * iteration. If so, it makes that question current, shows it, and returns true so the caller
	 * skips the ordinary search. The questionnaire-1 rule from 40 to 59 is repeated here because
	 * this path bypasses doFindNextDmn.
	 */
	private boolean doCheckJump(FactQuestExt aItem) {
		
		boolean retVal = false;
		 
		AnagDomandaType lCnd = questManager.findDomandaByFact(_curId, aItem.getDomanda(), _curProg);
		
		//shortcut per il questionario sulla famiglia
		if (_curQstId == 1 && lCnd != null && lCnd.getDmnid() == 40) {
			FactQuestExt checkDmn = null;
			for (FactQuestExt lIt : modelQuest) {
				if (lIt.getDomanda().getDmnid() == 3) {
					checkDmn = lIt;
					break;
				}
			}	
			if (checkDmn.getFatti().get(0).getRisposta().getRspid() == 1) {
				lCnd = questManager.findDomandaById(aItem.getDomanda().getQstid(), 59);
			}				
		}
				
		if (lCnd != null) 
		{
			selDmn = lCnd;
					
			List<AnagRispostaType> rspList = questManager.getRisposteValide(_curId, selDmn, _curProg);
			
			FactQuestExt lItem = new FactQuestExt(_curId, _curDate, modelQuest.size(), _curProg, selDmn, rspList);							
			
			doPrepareForm(lItem, false);
			
			retVal = true;
		}
		
		return retVal;
		
	}
	
	private void doClearForm() 
	{

	}
	
	/**
	 * Confirm closes the interview through doCommit; the back choice only dismisses the dialog and
	 * leaves the form in place, so answers can still be undone with Back.
	 */
	private void doAskCommit() 
	{	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(R.string.questend);
		
	    builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	doCommit();
            }
        });
	    
	    builder.setNegativeButton(R.string.btn_back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
            }
        });
				
		AlertDialog dialog = builder.create();
		
		dialog.show();
	}
	
	/**
	 * Confirm leaves without committing, so the rows already saved keep the open status.
	 */
	private void doAskExit() 
	{	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(R.string.questbreak);
		
	    builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	finish();
            }
        });
	    
	    builder.setNegativeButton(R.string.btn_back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
            }
        });
				
		AlertDialog dialog = builder.create();
		
		dialog.show();
	}
	
	@Override
	public void doSave() {
		
		FactQuestExt lItem = ((IFormListener) curFragment).getItem();
		
		String lSql = "Insert or replace into FactQuestionario(_id, " + 
				"fonte, dataintervista, " + 
				"qstid, dmnid, " +
				"rspid, progressivo, " +
				"formato, risposta, stato, " +
				"cancellata" +
				") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		
		boolean lbTermina = false;
		
		checkDbHelper();
	    SQLiteDatabase mDb = dbHelper.getWritableDatabase();
	    SQLiteStatement merge = mDb.compileStatement(lSql);	    
		for (FactQuest lIt : lItem.getFatti()) 
		{
		    merge.bindString(1, lIt.getId());
		    merge.bindString(2, Integer.toString(lIt.getFonte().getId()));
		    merge.bindString(3, lIt.getDataIntervista());
	    	merge.bindString(4, Integer.toString(lItem.getDomanda().getQstid()));
	    	merge.bindString(5, Integer.toString(lItem.getDomanda().getDmnid()));
	    	merge.bindString(6, Integer.toString(lIt.getRisposta().getRspid()));
	    	merge.bindString(7, Integer.toString(lIt.getProgressivo()));
	    	merge.bindString(8, Integer.toString(lIt.getFormato().getId()));
	    	
	    	Util.bindParamNullable(merge, 9, lIt.getRispostadesc());
	    	Util.bindParamNullable(merge, 10, Integer.toString(Status._OPEN.getId()));
	    	
	    	merge.bindString(11, Integer.toString(0));
		    merge.executeUpdateDelete();		
		    
		    if (lIt.getRisposta().isTermina()) {
		    	lbTermina = true;		    	
		    }
		}
		merge.close();
		
		// Added before the next question is chosen, so the routing rules and the next item's
		// position both see this answer.
		modelQuest.add(lItem);
		
		// A terminating answer skips the loop bookkeeping and the search for a next question
		// entirely.
		if (lbTermina) 
		{						
			doAskCommit();
		} else {
						
			//procedi alla prossima domanda
			String lsTag = null;
			// selDmn is still the question just answered, so the loop tags tested here belong to
			// it.
			if (selDmn.getTagInizioCiclo() != null && !selDmn.getTagInizioCiclo().isEmpty()) 
			{
				//inizio ciclo
				if (selDmn.getRspMax() == 1) {
					_maxProg = lItem.getFatti().get(0).getRisposta().getRspid();
				}										
				_curProg = 1;				
			} else if (selDmn.getTagFineCiclo() != null && !selDmn.getTagFineCiclo().isEmpty()) {
				//fine ciclo					
				if (_curProg < _maxProg) 
				{
					_curProg++;
					lsTag = selDmn.getTagFineCiclo();
				} else {
					_curProg = 0;  //cicli finiti
				}								
				
			} 				
			
			if (selDmn.getTagCiclo() != null) {
				txtCiclo.setVisibility(View.VISIBLE);
				String lsNome = questManager.findCurCicloValue(_curId, selDmn.getTagCiclo(), _curProg);
				txtCiclo.setText(" [" + (lsNome != null ? lsNome : "") +"] ");
			} else {
				txtCiclo.setVisibility(View.INVISIBLE);
				txtCiclo.setText("");
			}
			
			//verifica se esiste un jump prima della domanda corrente
			if (!doCheckJump(lItem)) 
			{
				doFindNextDmn(lsTag);		
			}			
		}
		
	}
	
	/**
	 * Closes the whole interview in one update on its _id, then leaves the screen.
	 */
	private void doCommit() 
	{
		String lSql = "UPDATE FactQuestionario SET stato = ? " + 
				" WHERE _id = ? ";
		
		checkDbHelper();
	    SQLiteDatabase mDb = dbHelper.getWritableDatabase();
	    SQLiteStatement merge = mDb.compileStatement(lSql);
	    
		merge.bindString(1, Integer.toString(Status._CLOSED.getId()));
		merge.bindString(2, _curId);
		
		merge.executeUpdateDelete();
		merge.close();
		
		finish();
	}
	
	/**
	 * Shows the question text, optionally reloads the valid answers (used when a saved item is
	 * shown again), updates the loop label, and swaps in the fragment for the answer format. The
	 * fragment gets both the item and modelQuest, and the question's info screen opens last if one
	 * exists.
	 */
	private void doPrepareForm(FactQuestExt aItem, boolean abReloadRsp) 
	{
		doClearForm();
				
		txtDmn.setText(aItem.getDomanda().getDescrizione());
		
		// Questionnaire 1, question 32 in the first iteration shows a fixed text instead of the
		// stored description.
		if (_curQstId == 1 && aItem.getDomanda().getDmnid() == 32 && _curProg == 1) {
			txtDmn.setText("Nome capofamiglia");
		}
		
		if (abReloadRsp) 
		{					
			List<AnagRispostaType> rspList = questManager.getRisposteValide(_curId, selDmn, _curProg);
			
			aItem.setRisposte(rspList);
		}		
				
		if (selDmn.getTagCiclo() != null) {
			txtCiclo.setVisibility(View.VISIBLE);
			String lsNome = questManager.findCurCicloValue(_curId, selDmn.getTagCiclo(), _curProg);
			txtCiclo.setText(" [" + (lsNome != null ? lsNome : "") +"] ");
		} else {
			txtCiclo.setVisibility(View.INVISIBLE);
			txtCiclo.setText("");
		}
								
		//Carica il fragment corrispondente al formato
		if (curFragment != null) {
			getFragmentManager().beginTransaction().detach(curFragment).commit();
		}
		AnagFormato formato = AnagFormato.get(aItem.getDomanda().getFormato());
		switch (formato) {
			case BOOLEAN:
				curFragment = new RspBooleanFragment();
				break;
			case INTEGER:
				curFragment = new RspIntegerFragment();
				break;
			case STRING:
				curFragment = new RspStringFragment();
				break;
			case ISTAT:
				curFragment = new RspIstatFragment();
				break;
			case NAZIONE:
				curFragment = new RspNazioneFragment();
				break;
			case DATE:
				curFragment = new RspDateFragment();
				break;
			case LISTA:
				curFragment = new RspListaFragment();
				break;
			case LISTANAZIONE:
				curFragment = new RspListaNazioneFragment();
				break;
			case PHONE:
				curFragment = new RspPhoneFragment();
				break;
			// Uses the yes/no fragment after the question text has been rewritten with the
			// computed age.
			case CONFERMAETA:
				FactQuestExt checkDmn = null;
				for (FactQuestExt lIt : modelQuest) {
					if (_curQstId == 1 && lIt.getDomanda().getDmnid() == 36 && lIt.getProg() == _curProg) {
						checkDmn = lIt;
						break;
					}
				}
				String lsDomandaDesc = aItem.getDomanda().getDescrizione();
				// Age is the current year minus the answer to question 36 in the same iteration, and
				// it is substituted for %arg1%. That answer must parse as an integer; for example,
				// 1980 gives 46 in 2026.
				int lAge = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(checkDmn.getFatti().get(0).getRispostadesc());
				txtDmn.setText(lsDomandaDesc.replaceAll("%arg1%", Integer.toString(lAge)));
				curFragment = new RspBooleanFragment();
				break;
				
			case UTENTE:
				curFragment = new RspUtenteFragment();
				break;

			default:
				break;
		
		}																														
						
		((IFormListener) curFragment).setItem(aItem);
		((IFormListener) curFragment).setModelQuest(modelQuest);
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.replace(R.id.rspContainer, curFragment);
		ft.commit();
		
		//show dmn info
		doShowInfoDmn(aItem);
	}
	
	/**
	 * Only the first active InfoDomanda row for the question is used. If one exists, its info text
	 * is passed as the INFO extra to InfoDmnActivity, which opens on top of this form and renders
	 * it as HTML.
	 */
	private void doShowInfoDmn(FactQuestExt aItem) {
		
		checkDbHelper();
		
		String lsSql="SELECT * FROM InfoDomanda" + 
					" WHERE qstid = ? " +
					" AND dmnid = ? " +
					" AND attivo = 1 ";
	    
		String[] selectionArgs = {Integer.toString(aItem.getDomanda().getQstid()), 
									Integer.toString(aItem.getDomanda().getDmnid())};
	    
	    Cursor cur = dbHelper.getReadableDatabase().rawQuery(lsSql, selectionArgs);
	    
	    InfoDomandaType retVal = null;
	    
	    cur.moveToFirst();
	    if (!cur.isAfterLast()) {
	    	retVal = new InfoDomandaType();
	    	retVal.setQstid(cur.getInt(cur.getColumnIndex("qstid")));
	    	retVal.setDmnid(cur.getInt(cur.getColumnIndex("dmnid")));
	    	retVal.setInfo(cur.getString(cur.getColumnIndex("info")));
	    	retVal.setAttivo(true);	    		    		    	
	    }
	    
	    cur.close();
	    
	    if (retVal != null) {
	    	
	    	Intent intent = new Intent(this, InfoDmnActivity.class);
			intent.putExtra("INFO", retVal.getInfo());
			startActivity(intent);
    	
	    }
	    
	}
	
	@Override
	public void onBackPressed() {
		
		if (modelQuest.size() == 0) {
			super.onBackPressed();
		} else {
			
			//torna alla domanda precedente cancellando le ultime risposte salvate
			FactQuestExt lDelItem = modelQuest.get(modelQuest.size() - 1);
			
			modelQuest.remove(lDelItem);
			
			String lSql = "Delete from FactQuestionario" +
					" where _id = ? " +
					" AND qstid = ? " + 
					" AND dmnid = ? " +
					" AND rspid = ? " +
					" AND progressivo = ? ";
				   													  						      		    
			checkDbHelper();
			SQLiteDatabase mDb = dbHelper.getWritableDatabase();
		    SQLiteStatement delete = mDb.compileStatement(lSql);
		    
		    //cancella fisicamente
		    for (FactQuest lIt : lDelItem.getFatti()) 
    		{
			    delete.bindString(1, lIt.getId());
		    	delete.bindString(2, Integer.toString(lDelItem.getDomanda().getQstid()));
		    	delete.bindString(3, Integer.toString(lDelItem.getDomanda().getDmnid()));
		    	delete.bindString(4, Integer.toString(lIt.getRisposta().getRspid()));
		    	delete.bindString(5, Integer.toString(lIt.getProgressivo()));		    	
			    delete.executeUpdateDelete();	    		    	
    		}
		    delete.close();
		    
		    // The rows are already deleted, so the valid answers reloaded in doPrepareForm are
		    // computed without the removed answer.
		    if (modelQuest.size() > 0) 
			{
		    	selDmn = lDelItem.getDomanda(); 
		    	_curProg = lDelItem.getProg();							
				doPrepareForm(lDelItem, true);
				
			} else {
				
				// Clearing selDmn makes doFindNextDmn search again from ordering 0.
				selDmn = null;
				_curProg = 0;
				doFindNextDmn(null);
				
			}
			
		}
	   
	}
	
}
