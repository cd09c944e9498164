/*
 * Groups one AnagDomandaType with an AnagRispostaType list and the FactQuest entries collected for
 * it, along with an index, a progressive number, the Fonte, an id and an interview date. Nothing
 * here is XML-mapped; callers fill and read it through the constructor, getters and setters.
 */
package it.jallario.apollo.domain;

import java.util.ArrayList;
import java.util.List;

public class FactQuestExt {
	private int idx;
	private AnagDomandaType domanda;
	private List<AnagRispostaType> risposte;
	private List<FactQuest> fatti;
	private int iProg;
	private Fonte fonte;
	private String id;
	private String dataIntervista;

	/**
	 * Stores the risposte list reference as passed and starts fatti as a new empty ArrayList, so
	 * getFatti is non-null and ready for add calls.
	 */
	public FactQuestExt(String id, String dataIntervista, int idx, int iProg, AnagDomandaType domanda,
			List<AnagRispostaType> risposte) {
		super();
		this.idx = idx;
		this.domanda = domanda;
		this.risposte = risposte;
		this.fatti = new ArrayList<FactQuest>();
		this.iProg = iProg;
		this.fonte = fonte;
		this.id = id;
		this.dataIntervista = dataIntervista;
	}
	/**
	 * This constructor leaves fatti null, so callers must call setFatti before they add to
	 * getFatti.
	 */
	public FactQuestExt() {
		super();
	}
	public int getIdx() {
		return idx;
	}
	public void setIdx(int idx) {
		this.idx = idx;
	}
	public AnagDomandaType getDomanda() {
		return domanda;
	}
	public void setDomanda(AnagDomandaType domanda) {
		this.domanda = domanda;
	}
	public List<AnagRispostaType> getRisposte() {
		return risposte;
	}
	public void setRisposte(List<AnagRispostaType> risposte) {
		this.risposte = risposte;
	}
	public List<FactQuest> getFatti() {
		return fatti;
	}
	public void setFatti(List<FactQuest> fatti) {
		this.fatti = fatti;
	}
	/**
	 * getProg and setProg read and write the iProg field; the accessor names drop the i prefix.
	 */
	public int getProg() {
		return iProg;
	}
	public void setProg(int iProg) {
		this.iProg = iProg;
	}
	public Fonte getFonte() {
		return fonte;
	}
	public void setFonte(Fonte fonte) {
		this.fonte = fonte;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDataIntervista() {
		return dataIntervista;
	}
	public void setDataIntervista(String dataIntervista) {
		this.dataIntervista = dataIntervista;
	}

	
}
