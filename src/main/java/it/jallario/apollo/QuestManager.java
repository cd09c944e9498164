/*
 * Reads questionnaire definitions and recorded answers from the local SQLite database and turns
 * the rows into domain objects that decide which question comes next and which answers can be
 * offered. Every query goes through one DBHelper, which is fetched from the context on first use
 * and then kept in a field. A next question can be found by sort order, by loop tag, by id, or by
 * the Condizione routing rules. getRisposteValide filters the offered answers through the Coerenza
 * rules and falls back to getRisposteByDmn when a question has none. findFactListById rebuilds a
 * whole recorded questionnaire as grouped, sorted entries.
 */
package it.jallario.apollo;

import android.content.Context;
import android.database.Cursor;

import it.jallario.apollo.db.DBHelper;
import it.jallario.apollo.domain.AnagDomandaType;
import it.jallario.apollo.domain.AnagFormato;
import it.jallario.apollo.domain.AnagQuestionarioType;
import it.jallario.apollo.domain.AnagRispostaType;
import it.jallario.apollo.domain.FactQuest;
import it.jallario.apollo.domain.FactQuestExt;
import it.jallario.apollo.domain.Fonte;
import it.jallario.apollo.util.FactQuestExtComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class QuestManager {
	/**
	 * Kept only so the helper can be obtained lazily later.
	 */
	private Context context;
	private DBHelper dbHelper;
	
	public QuestManager(Context aContext) {
		this.context = aContext;
	}
	
	/**
	 * Creates the helper on the first call and reuses it afterwards. dbHelper starts out null, so
	 * any code that reads the field directly must call this first.
	 */
	private DBHelper checkDbHelper() {
		if(dbHelper == null)
			dbHelper = DBHelper.getHelper(context);
		return dbHelper;
	}
	
	public AnagQuestionarioType findQuestById(int aId) {
		// The return value is ignored here. The call is needed only to fill dbHelper before the
		// field is read directly below.
		checkDbHelper();
		AnagQuestionarioType retVal;
		
		String lsSql = " SELECT *  FROM AnagQuestionario WHERE attivo = 1 ";
		lsSql += " AND qstid = ? ";

        String [] selectionArgs = {Integer.toString(aId)};
        Cursor cur =dbHelper.getReadableDatabase().rawQuery(lsSql, selectionArgs);
        
        // Built before the query is checked, so this method never returns null. When no active
        // questionnaire has the id, the caller gets an object with default field values.
        retVal = new AnagQuestionarioType();
        cur.moveToFirst();
        // Each row overwrites the same object, so if several rows matched, the last one would win.
        while (!cur.isAfterLast()) {
        		retVal.setQstid(cur.getInt(cur.getColumnIndex("qstid")));
        		retVal.setDescrizione(cur.getString(cur.getColumnIndex("descrizione")));
        		// Hard-coded to true because the query only returns rows with attivo = 1.
        		retVal.setAttivo(true);
            cur.moveToNext();
        }

        cur.close();
		
        return retVal;
	}
	
	
	/**
	 * Returns the active question carrying the given loop tag with the lowest ordinamento. Only
	 * the first cursor row is read.
	 */
	public AnagDomandaType findNextDomandaByTag(int aiQstid, String asTag) {
		String lsSql = " SELECT * FROM AnagDomanda WHERE qstid = ? ";
		lsSql += " AND attivo = 1 ";
		lsSql += " AND tagciclo = ? ";
		lsSql += " ORDER BY ordinamento";
		
        String [] selectionArgs = {
        	Integer.toString(aiQstid),
        	asTag
        };
        Cursor cur = checkDbHelper().getReadableDatabase().rawQuery(lsSql, selectionArgs);
        
        // Created before the row check, so a tag with no question yields an empty object rather
        // than null, unlike findDomandaById.
        AnagDomandaType retVal = new AnagDomandaType();
        cur.moveToFirst();
        if (!cur.isAfterLast()) {
        	retVal.setQstid(cur.getInt(cur
						.getColumnIndex("qstid")));
        	retVal.setDmnid(cur.getInt(cur.getColumnIndex("dmnid")));
        	retVal.setDescrizione(cur
						.getString(cur.getColumnIndex("descrizione")));
        	retVal.setOrdinamento(cur.getInt(cur
						.getColumnIndex("ordinamento")));
        	retVal.setFormato(cur.getInt(cur.getColumnIndex("formato")));
        	retVal.setRspMin(cur.getInt(cur.getColumnIndex("rspmin")));
        	retVal.setRspMax(cur.getInt(cur.getColumnIndex("rspmax")));
        	retVal.setOrdineRsp(cur.getInt(cur.getColumnIndex("ordinersp")));
        	retVal.setTagCiclo(cur.getString(cur.getColumnIndex("tagciclo")));
        	retVal.setTagInizioCiclo(cur.getString(cur
						.getColumnIndex("taginiziociclo")));
        	retVal
						.setTagFineCiclo(cur.getString(cur.getColumnIndex("tagfineciclo")));
        	retVal.setAttivo(true);
        }
        cur.close();
        return retVal;
	}
	
	/**
	 * Picks the first active question whose ordinamento is strictly greater than aiOrder. With
	 * questions at 10, 20 and 30 and aiOrder 20, it returns the one at 30. Past the last question,
	 * it returns an empty object rather than null.
	 */
	public AnagDomandaType findNextDomandaByQuest(int aiQstid, int aiOrder) {
		String lsSql = " SELECT * FROM AnagDomanda WHERE qstid = ? ";
		lsSql += " AND attivo = 1 ";
		lsSql += " AND ordinamento > ? ";
		lsSql += " ORDER BY ordinamento";
		
        String [] selectionArgs = {
        		Integer.toString(aiQstid),
        		Integer.toString(aiOrder)
        };
        Cursor cur = checkDbHelper().getReadableDatabase().rawQuery(lsSql, selectionArgs);
        
        AnagDomandaType retVal = new AnagDomandaType();
        cur.moveToFirst();
        if (!cur.isAfterLast()) {
        	retVal.setQstid(cur.getInt(cur
						.getColumnIndex("qstid")));
        	retVal.setDmnid(cur.getInt(cur.getColumnIndex("dmnid")));
        	retVal.setDescrizione(cur
						.getString(cur.getColumnIndex("descrizione")));
        	retVal.setOrdinamento(cur.getInt(cur
						.getColumnIndex("ordinamento")));
        	retVal.setFormato(cur.getInt(cur.getColumnIndex("formato")));
        	retVal.setRspMin(cur.getInt(cur.getColumnIndex("rspmin")));
        	retVal.setRspMax(cur.getInt(cur.getColumnIndex("rspmax")));
        	retVal.setOrdineRsp(cur.getInt(cur.getColumnIndex("ordinersp")));
        	retVal.setTagCiclo(cur.getString(cur.getColumnIndex("tagciclo")));
        	retVal.setTagInizioCiclo(cur.getString(cur
						.getColumnIndex("taginiziociclo")));
        	retVal
						.setTagFineCiclo(cur.getString(cur.getColumnIndex("tagfineciclo")));
        	retVal.setAttivo(true);
        }
        cur.close();
        return retVal;
	}
	
	public AnagDomandaType findDomandaById(int aiQstid, int aiDmnid) {
		String lsSql = " SELECT * FROM AnagDomanda WHERE qstid = ? ";
		lsSql += " AND attivo = 1 ";
		lsSql += " AND dmnid = ? ";
		lsSql += " ORDER BY ordinamento";
		
        String [] selectionArgs = {
        		Integer.toString(aiQstid),
        		Integer.toString(aiDmnid)
        };
        Cursor cur = checkDbHelper().getReadableDatabase().rawQuery(lsSql, selectionArgs);
        
        // Stays null when the question is missing or inactive, so callers must null-check this
        // result but not the results of the two lookups above.
        AnagDomandaType retVal = null;
        cur.moveToFirst();
        if (!cur.isAfterLast()) {
        	retVal = new AnagDomandaType();
        	retVal.setQstid(cur.getInt(cur
						.getColumnIndex("qstid")));
        	retVal.setDmnid(cur.getInt(cur.getColumnIndex("dmnid")));
        	retVal.setDescrizione(cur
						.getString(cur.getColumnIndex("descrizione")));
        	retVal.setOrdinamento(cur.getInt(cur
						.getColumnIndex("ordinamento")));
        	retVal.setFormato(cur.getInt(cur.getColumnIndex("formato")));
        	retVal.setRspMin(cur.getInt(cur.getColumnIndex("rspmin")));
        	retVal.setRspMax(cur.getInt(cur.getColumnIndex("rspmax")));
        	retVal.setOrdineRsp(cur.getInt(cur.getColumnIndex("ordinersp")));
        	retVal.setTagCiclo(cur.getString(cur.getColumnIndex("tagciclo")));
        	retVal.setTagInizioCiclo(cur.getString(cur
						.getColumnIndex("taginiziociclo")));
        	retVal
						.setTagFineCiclo(cur.getString(cur.getColumnIndex("tagfineciclo")));
        	retVal.setAttivo(true);
        }
        cur.close();
        return retVal;
	}
	
	/**
	 * Returns the stored risposta text recorded for the loop question of a tag, at one progressivo
	 * of one fact. It returns null when the tag is null or empty, or when no such fact row exists.
	 */
	public String findCurCicloValue(String asFactid, String asTag, int aiProg) {
		String retVal = null;
		if(asTag != null && !asTag.isEmpty()) {
			String lsSql = "SELECT TI.risposta FROM FactQuestionario TI, ";
			// The subquery keeps the single question with that tag and the lowest ordinamento. It
			// does not filter on qstid, so it searches all questionnaires.
			lsSql += " (SELECT * FROM (SELECT * FROM AnagDomanda WHERE tagciclo = ? ";
			lsSql += " ORDER BY ordinamento) LIMIT 1) TD ";
			lsSql += " WHERE TI.qstid = TD.qstid AND TI.dmnid = TD.dmnid ";
			lsSql += " AND TI._id = ? ";
			lsSql += " AND TI.progressivo = ? ";
			
	        // Argument order follows the placeholders: the tag comes first because the subquery's
	        // placeholder precedes those of the outer query.
	        String [] selectionArgs = {asTag, asFactid, Integer.toString(aiProg)};
	        Cursor cur = checkDbHelper().getReadableDatabase().rawQuery(lsSql, selectionArgs);
	        
	        cur.moveToFirst();
	        if (!cur.isAfterLast()) {
	        	retVal = cur.getString(cur.getColumnIndex("risposta"));
	        }
	        
	        cur.close();
		}
		return retVal;
	}
	
	/**
	 * Returns the active answers of aDmn that pass the Coerenza rules. For each rule row of aDmn,
	 * the answer recorded in fact asFactId for the rule's control question (ctrlqstid/ctrldmnid)
	 * is compared with TC.valore. An answer TR is kept when a rule row bearing its rspid is
	 * satisfied.
	 */
	public List<AnagRispostaType> getRisposteValide(String asFactId, AnagDomandaType aDmn, int aiProg) {
		String lsSql = "SELECT DISTINCT TR.* ";
		lsSql += "FROM AnagRisposta TR, ";
		lsSql += "AnagDomanda TD, ";
		lsSql += "AnagQuestionario TQ, ";
		lsSql += "FactQuestionario TI, ";
		lsSql += "Coerenza TC, ";
		// AnagRisposta is joined a second time as TT to read the valorecoerenza of the answer
		// actually recorded, while TR holds the candidate answers.
		lsSql += "AnagRisposta TT ";
		lsSql += "WHERE TD.qstid = TQ.qstid AND TR.qstid = TD.qstid AND TR.dmnid = TD.dmnid ";
		lsSql += "AND TI._id = ? AND TR.attivo = 1 ";
		lsSql += " AND TI.qstid = TC.ctrlqstid AND TI.dmnid = TC.ctrldmnid ";
		lsSql += "AND TC.qstid = ? AND TC.dmnid = ? ";
		lsSql += "AND TC.attivo = 1 "; 
		// Control facts saved with progressivo 0 count for every iteration, as well as those saved
		// with the current aiProg.
		lsSql += "AND TI.progressivo IN (0,?) ";
		lsSql += "AND TI.qstid = TT.qstid AND TI.dmnid = TT.dmnid AND TI.rspid = TT.rspid ";
		lsSql += "AND TR.qstid = TC.qstid AND TR.dmnid = TC.dmnid AND TR.rspid = TC.rspid ";
		// Operators 1 to 5 map to =, >=, >, <=, < in that order. For a recorded fact with formato
		// 1, the compared value is the chosen answer's valorecoerenza; otherwise it is the stored
		// risposta text. For example, operatore 3 with valore 2 and a chosen answer whose
		// valorecoerenza is 3 passes, since 3 > 2.
		lsSql += "AND ((TC.operatore = 1 AND ";
		lsSql += " CASE WHEN TI.formato = 1 THEN TT.valorecoerenza ELSE TI.risposta END ";
		lsSql += " = TC.valore) ";
		lsSql += " OR (TC.operatore = 2 AND ";
		lsSql += " CASE WHEN TI.formato = 1 THEN TT.valorecoerenza ELSE TI.risposta END ";
		lsSql += " >= TC.valore) ";
		lsSql += " OR (TC.operatore = 3 AND ";
		lsSql += " CASE WHEN TI.formato = 1 THEN TT.valorecoerenza ELSE TI.risposta END ";
		lsSql += " > TC.valore) ";
		lsSql += " OR (TC.operatore = 4 AND ";
		lsSql += " CASE WHEN TI.formato = 1 THEN TT.valorecoerenza ELSE TI.risposta END ";
		lsSql += " <= TC.valore) ";
		lsSql += " OR (TC.operatore = 5 AND ";
		lsSql += " CASE WHEN TI.formato = 1 THEN TT.valorecoerenza ELSE TI.risposta END ";
		lsSql += " < TC.valore)) ";
		
		// For question 34 of questionnaire 1 at progressivo 1, only the answer with rspid 1 is
		// kept. This clause has no placeholder, so the argument order is unchanged. It applies
		// only on the Coerenza path, because the fallback runs a different query.
		if(aDmn.getQstid() == 1 && aDmn.getDmnid() == 34 && aiProg == 1) {
			lsSql += " AND TR.rspid = 1 ";
		}
		
		// se non ci sono record di coerenza per la domanda 
		// di partenza, restituisce subito tutte le risposte della domanda corrente
        String lsCount = "SELECT COUNT(*) CNT FROM Coerenza ";
        lsCount += " WHERE qstid = ? ";
        lsCount += " AND dmnid = ? ";
        lsCount += " AND attivo= 1";
        
        String [] selectionArgs = {
        		Integer.toString(aDmn.getQstid()),
        		Integer.toString(aDmn.getDmnid())
        };
        
        Cursor cur =checkDbHelper().getReadableDatabase().rawQuery(lsCount, selectionArgs);
        cur.moveToFirst();
        // COUNT(*) always yields exactly one row, so reading it without an isAfterLast check
        // holds.
        int liRows = cur.getInt(cur.getColumnIndex("CNT"));
        cur.close();

        List<AnagRispostaType> retVal;
        
        // Once at least one active rule exists, the filtered result is returned even if it is
        // empty. The fallback to all answers happens only when the question has no active rule at
        // all.
        if(liRows > 0)
        {
	        retVal = new ArrayList<AnagRispostaType>();
	        
	        // Order must match the four placeholders: fact id, then the rule's qstid and dmnid,
	        // then the progressivo.
	        String [] selectionArgs1 = {
	        		asFactId,
	        		Integer.toString(aDmn.getQstid()),
	        		Integer.toString(aDmn.getDmnid()),
	        		Integer.toString(aiProg)
	        };    
	    	
	        cur = checkDbHelper().getReadableDatabase().rawQuery(lsSql, selectionArgs1);
	        
	        cur.moveToFirst();
	        while (!cur.isAfterLast()) {
	        	AnagRispostaType lIt = new AnagRispostaType();
	        	lIt.setQstid(cur.getInt(cur.getColumnIndex("qstid")));
	        	lIt.setDmnid(cur.getInt(cur.getColumnIndex("dmnid")));
	        	lIt.setRspid(cur.getInt(cur.getColumnIndex("rspid")));
	        	lIt.setDescrizione(cur.getString(cur.getColumnIndex("descrizione")));
	        	lIt.setOrdinamento(cur.getInt(cur.getColumnIndex("ordinamento")));
	        	// Stored as an integer; only 1 maps to true, and any other value maps to false.
	        	lIt.setTermina(cur.getInt(cur.getColumnIndex("termina")) == 1);
	        	lIt.setValoreCoerenza(cur.getInt(cur.getColumnIndex("valorecoerenza")));
	        	lIt.setRangeMin(cur.getFloat(cur.getColumnIndex("rangemin")));
	        	lIt.setRangeMax(cur.getFloat(cur.getColumnIndex("rangemax")));
	        	lIt.setAttivo(true);
	        	retVal.add(lIt);
	            cur.moveToNext();
	        }
	        
	        cur.close();
        } 
        else {
            retVal = this.getRisposteByDmn(aDmn);
        }
        
        return retVal;
	}
	
	/**
	 * Returns every active answer of the question. There is no ORDER BY, so the list keeps
	 * whatever order the database returns.
	 */
	public List<AnagRispostaType> getRisposteByDmn(AnagDomandaType aDmn) {
		String lsSql = "SELECT DISTINCT TR.* ";
		lsSql += "FROM AnagRisposta TR ";
		lsSql += "WHERE TR.qstid = ? ";
		lsSql += " AND TR.dmnid = ? ";
		lsSql += " AND TR.attivo = 1 ";
		
        String [] selectionArgs = {
        		Integer.toString(aDmn.getQstid()),
        		Integer.toString(aDmn.getDmnid())
        };
        Cursor cur = checkDbHelper().getReadableDatabase().rawQuery(lsSql, selectionArgs);
        
        List<AnagRispostaType> retVal = new ArrayList<AnagRispostaType>();
        
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
        	AnagRispostaType lIt = new AnagRispostaType();
        	lIt.setQstid(cur.getInt(cur.getColumnIndex("qstid")));
        	lIt.setDmnid(cur.getInt(cur.getColumnIndex("dmnid")));
        	lIt.setRspid(cur.getInt(cur.getColumnIndex("rspid")));
        	lIt.setDescrizione(cur.getString(cur.getColumnIndex("descrizione")));
        	lIt.setOrdinamento(cur.getInt(cur.getColumnIndex("ordinamento")));
        	lIt.setTermina(cur.getInt(cur.getColumnIndex("termina")) == 1);
        	lIt.setValoreCoerenza(cur.getInt(cur.getColumnIndex("valorecoerenza")));
        	lIt.setRangeMin(cur.getFloat(cur.getColumnIndex("rangemin")));
        	lIt.setRangeMax(cur.getFloat(cur.getColumnIndex("rangemax")));
        	lIt.setAttivo(true);
        	retVal.add(lIt);
            cur.moveToNext();
        }
        
        cur.close();
		
		return retVal;
	}
	
	/**
	 * Follows the Condizione routing: the answer recorded in the fact for the source question aDmn
	 * selects nextqstid/nextdmnid. The first matching active question is returned, or null when no
	 * rule matches.
	 */
	public AnagDomandaType findDomandaByFact(String aiFactId, AnagDomandaType aDmn, int aiProg) {
		String lsSql = "SELECT TD.qstid,TD.dmnid, ";
		lsSql += " TD.descrizione, TD.ordinamento, ";
		lsSql += " TD.formato, TD.rspmin, TD.rspmax, TD.ordinersp, ";
		lsSql += " TD.tagciclo, TD.taginiziociclo, ";
		lsSql += " TD.tagfineciclo ";
		lsSql += " FROM FactQuestionario TI, Condizione TC, AnagDomanda TD ";
		lsSql += " WHERE TI._id = ? ";
		lsSql += " AND TI.qstid = TC.qstid AND TI.dmnid = TC.dmnid AND ";
		lsSql += " TI.rspid = TC.rspid AND ";
		lsSql += " TC.srcqstid = ? AND TC.srcdmnid = ? AND ";
		lsSql += " TC.nextqstid = TD.qstid AND TC.nextdmnid = TD.dmnid ";
		// As in getRisposteValide, answers stored at progressivo 0 also match the current
		// iteration.
		lsSql += " AND TI.progressivo IN (0,?) ";
		lsSql += " AND TD.attivo = 1 ";
		
        String [] selectionArgs = {
        		aiFactId,
        		Integer.toString(aDmn.getQstid()),
        		Integer.toString(aDmn.getDmnid()),
        		Integer.toString(aiProg)
        };
        Cursor cur = checkDbHelper().getReadableDatabase().rawQuery(lsSql, selectionArgs);
        
        AnagDomandaType retVal = null;
        cur.moveToFirst();
        if (!cur.isAfterLast()) {
        	retVal = new AnagDomandaType();
        	retVal.setQstid(cur.getInt(cur
						.getColumnIndex("qstid")));
        	retVal.setDmnid(cur.getInt(cur.getColumnIndex("dmnid")));
        	retVal.setDescrizione(cur
						.getString(cur.getColumnIndex("descrizione")));
        	retVal.setOrdinamento(cur.getInt(cur
						.getColumnIndex("ordinamento")));
        	retVal.setFormato(cur.getInt(cur.getColumnIndex("formato")));
        	retVal.setRspMin(cur.getInt(cur.getColumnIndex("rspmin")));
        	retVal.setRspMax(cur.getInt(cur.getColumnIndex("rspmax")));
        	retVal.setOrdineRsp(cur.getInt(cur.getColumnIndex("ordinersp")));
        	retVal.setTagCiclo(cur.getString(cur.getColumnIndex("tagciclo")));
        	retVal.setTagInizioCiclo(cur.getString(cur
						.getColumnIndex("taginiziociclo")));
        	retVal
						.setTagFineCiclo(cur.getString(cur.getColumnIndex("tagfineciclo")));
        	retVal.setAttivo(true);
        }
        cur.close();
        return retVal;
	}
	
	/**
	 * Loads every non-deleted fact row of one id together with its question and answer.
	 * Consecutive rows are grouped into FactQuestExt entries, each holding the answers and fact
	 * rows given for one question at one progressivo.
	 */
	public List<FactQuestExt> findFactListById(String asFactId) {
		String lsSql = "SELECT tf.fonte, tf.dataintervista, ";
		lsSql = lsSql + "tf.qstid, tf.dmnid, tf.rspid, tf.progressivo, ";
		lsSql = lsSql + "tf.formato, tf.risposta, tf.stato, tf.cancellata, ";
		lsSql = lsSql + "td.descrizione domandadesc, td.ordinamento domandaordine, ";
		lsSql = lsSql + "td.rspmin, td.rspmax, td.ordinersp, ";
		lsSql = lsSql + "td.tagciclo, td.taginiziociclo, td.tagfineciclo, ";
		lsSql = lsSql + "tr.descrizione rispostadesc, tr.ordinamento rispostaordine, ";
		lsSql = lsSql + "tr.termina, tr.rangemin, tr.rangemax ";
		lsSql = lsSql + "FROM FactQuestionario TF, AnagDomanda TD, AnagRisposta TR ";
		lsSql = lsSql + "WHERE TF.qstid = td.qstid AND tf.dmnid = td.dmnid AND tf.qstid = tr.qstid ";
		lsSql = lsSql + "AND tf.dmnid = tr.dmnid AND tf.rspid = tr.rspid ";
		lsSql = lsSql + "AND tf._id = ? AND tf.cancellata = 0 ";
		lsSql = lsSql + " AND td.attivo = 1 AND tr.attivo = 1 "; 
		// This ordering places rows of the same question and progressivo next to each other, which
		// the grouping below relies on.
		lsSql = lsSql + " ORDER BY TD.ordinamento, TF.progressivo";
		
        String [] selectionArgs = {asFactId};
		Cursor cur = checkDbHelper().getReadableDatabase().rawQuery(lsSql, selectionArgs);
		
		List<FactQuestExt> retVal = new ArrayList<FactQuestExt>();
		// Keyed by "qstid-dmnid", so all entries for the same question share one AnagDomandaType
		// instance, built from the first row that mentions it.
		HashMap<String, AnagDomandaType> domandaMap = new HashMap<String, AnagDomandaType>();
		String lsKey;
		AnagDomandaType lDmn;
		// The -1 starting values force the first row to open a new entry, replacing the
		// placeholder lItem, as long as no real dmnid and progressivo are both -1.
		int liCurDmnId = -1; 
		int liCurProg = -1;
		FactQuestExt lItem = new FactQuestExt();
		
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
        	int liQstId = cur.getInt(cur.getColumnIndex("qstid"));
        	int liDmnId = cur.getInt(cur.getColumnIndex("dmnid"));
        	lsKey = liQstId + "-" + liDmnId;
        	
        	if(domandaMap.containsKey(lsKey))
        		lDmn = domandaMap.get(lsKey);
        	else {
        		lDmn = new AnagDomandaType();
        		lDmn.setQstid(liQstId);
        		lDmn.setDmnid(liDmnId);
            	lDmn.setDescrizione(cur.getString(cur
    						.getColumnIndex("domandadesc")));
            	lDmn.setOrdinamento(cur.getInt(cur
    						.getColumnIndex("domandaordine")));
            	// The query's formato column is tf.formato from the fact table. The question's
            	// format is therefore taken from the first fact row seen for it, and later rows
            	// reuse that cached value.
            	lDmn.setFormato(cur.getInt(cur.getColumnIndex("formato")));
            	lDmn.setRspMin(cur.getInt(cur.getColumnIndex("rspmin")));
            	lDmn.setRspMax(cur.getInt(cur.getColumnIndex("rspmax")));
            	lDmn.setOrdineRsp(cur.getInt(cur.getColumnIndex("ordinersp")));
            	lDmn.setTagCiclo(cur.getString(cur.getColumnIndex("tagciclo")));
            	lDmn.setTagInizioCiclo(cur.getString(cur
    						.getColumnIndex("taginiziociclo")));
            	lDmn
    						.setTagFineCiclo(cur.getString(cur.getColumnIndex("tagfineciclo")));
            	lDmn.setAttivo(true);
        		
        		domandaMap.put(lsKey, lDmn);
        	}
        	
    		AnagRispostaType lRsp = new AnagRispostaType();
        	lRsp.setQstid(liQstId);
        	lRsp.setDmnid(liDmnId);
        	lRsp.setRspid(cur.getInt(cur.getColumnIndex("rspid")));
        	lRsp.setDescrizione(cur.getString(cur
    						.getColumnIndex("rispostadesc")));
        	lRsp.setOrdinamento(cur.getInt(cur
    						.getColumnIndex("rispostaordine")));
        	lRsp.setTermina(cur.getInt(cur.getColumnIndex("termina")) == 1);
        	lRsp.setRangeMin(cur.getFloat(cur.getColumnIndex("rangemin")));
        	lRsp.setRangeMax(cur.getFloat(cur.getColumnIndex("rangemax")));
        	lRsp.setAttivo(true);
        	
    		FactQuest lFact = new FactQuest();
    		lFact.setFonte(Fonte.get(cur.getInt(cur.getColumnIndex("fonte"))));
    		lFact.setId(asFactId);
    		lFact.setDataIntervista(cur.getString(cur.getColumnIndex("dataintervista")));
    		lFact.setRisposta(lRsp);
    		lFact.setProgressivo(cur.getInt(cur.getColumnIndex("progressivo")));
    		lFact.setFormato(AnagFormato.get(lDmn.getFormato()));
    		// Holds the stored risposta text of the fact row. The answer's own description comes
    		// from rispostadesc and is set on lRsp.
    		lFact.setRispostadesc(cur.getString(cur.getColumnIndex("risposta")));
    		
    		// A new entry starts whenever dmnid or progressivo changes; otherwise the row is
    		// appended to the current entry. Rows (dmn 5, prog 0, rsp 1), (dmn 5, prog 0, rsp 3),
    		// (dmn 5, prog 1, rsp 2) give two entries: one with answers 1 and 3, the other with
    		// answer 2. Only dmnid is compared, not qstid.
    		if(liDmnId != liCurDmnId || lFact.getProgressivo() != liCurProg) {
    			liCurDmnId = liDmnId;
    			liCurProg = lFact.getProgressivo();
    			
    			lItem = new FactQuestExt();
    			lItem.setDomanda(lDmn);
    			
    			lItem.setRisposte(new ArrayList<AnagRispostaType>());
    			lItem.getRisposte().add(lRsp);
    			
    			lItem.setFatti(new ArrayList<FactQuest>());
    			lItem.getFatti().add(lFact);
    			
    			lItem.setProg(liCurProg);
    			lItem.setFonte(lFact.getFonte());
    			lItem.setId(lFact.getId());
    			lItem.setDataIntervista(lFact.getDataIntervista());
    			
    			retVal.add(lItem);
    		}
    		else {
    			lItem.getRisposte().add(lRsp);
    			lItem.getFatti().add(lFact);
    		}
    		
            cur.moveToNext();
        }
        
        cur.close();
        
        // sort the items
        Collections.sort(retVal, new FactQuestExtComparator()); 
        
		return retVal;
	}
}
