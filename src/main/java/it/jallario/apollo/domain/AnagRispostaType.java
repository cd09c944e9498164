/*
 * Maps one answer record to and from XML through Simple XML, and all ten of its elements are
 * required, so input that lacks one fails to deserialize. Each record carries Qstid, Dmnid and its
 * own Rspid, plus Ordinamento, a Termina flag, a ValoreCoerenza int and a RangeMin/RangeMax float
 * pair. The type only stores values and computes nothing.
 */
package it.jallario.apollo.domain;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class AnagRispostaType {
	@Element(name="Attivo")
	protected boolean attivo;
	@Element(name="Descrizione")
	protected String descrizione;
	@Element(name="Dmnid")
	protected int dmnid;
	@Element(name="Ordinamento")
	protected int ordinamento;
	@Element(name="Qstid")
	protected int qstid;
	@Element(name="Rspid")
	protected int rspid;
	/**
	 * Termina is a boolean here, while CondizioneType declares its Termina element as an int.
	 */
	@Element(name="Termina")
	protected boolean termina;
	@Element(name="ValoreCoerenza")
    protected int valoreCoerenza;
	/**
	 * RangeMin and RangeMax are read as floats, so text such as "2.5" is accepted, and they are
	 * the only non-integer numbers in the record.
	 */
	@Element(name="RangeMin")
    protected float rangeMin;
	@Element(name="RangeMax")
    protected float rangeMax;
	
	/**
	 * The parameters follow the field declaration order, and range_min and range_max go into
	 * rangeMin and rangeMax. The four adjacent ints dmnid, ordinamento, qstid and rspid can be
	 * swapped without a compile error.
	 */
	public AnagRispostaType(boolean attivo, String descrizione, int dmnid,
			int ordinamento, int qstid, int rspid, boolean termina, int valoreCoerenza, float range_min,
			float range_max) {
		super();
		this.attivo = attivo;
		this.descrizione = descrizione;
		this.dmnid = dmnid;
		this.ordinamento = ordinamento;
		this.qstid = qstid;
		this.rspid = rspid;
		this.termina = termina;
		this.valoreCoerenza = valoreCoerenza;
		this.rangeMin = range_min;
		this.rangeMax = range_max;
		
	}

	/**
	 * Simple XML uses this no-arg constructor and fills the fields after it creates the instance.
	 */
	public AnagRispostaType() {
		super();
	}

	public boolean isAttivo() {
		return attivo;
	}

	public void setAttivo(boolean attivo) {
		this.attivo = attivo;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public int getDmnid() {
		return dmnid;
	}

	public void setDmnid(int dmnid) {
		this.dmnid = dmnid;
	}

	public int getOrdinamento() {
		return ordinamento;
	}

	public void setOrdinamento(int ordinamento) {
		this.ordinamento = ordinamento;
	}

	public int getQstid() {
		return qstid;
	}

	public void setQstid(int qstid) {
		this.qstid = qstid;
	}

	public int getRspid() {
		return rspid;
	}

	public void setRspid(int rspid) {
		this.rspid = rspid;
	}

	public boolean isTermina() {
		return termina;
	}

	public void setTermina(boolean termina) {
		this.termina = termina;
	}

	public int getValoreCoerenza() {
		return valoreCoerenza;
	}

	public void setValoreCoerenza(int valoreCoerenza) {
		this.valoreCoerenza = valoreCoerenza;
	}

	public float getRangeMin() {
		return rangeMin;
	}

	public void setRangeMin(float rangeMin) {
		this.rangeMin = rangeMin;
	}

	public float getRangeMax() {
		return rangeMax;
	}

	public void setRangeMax(float rangeMax) {
		this.rangeMax = rangeMax;
	}

	
}
