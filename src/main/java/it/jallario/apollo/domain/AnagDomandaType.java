/*
 * Maps one question record to and from XML through Simple XML, with one field for each child
 * element named in its @Element. Every element except the three Tag* strings is required, so a
 * record that lacks any other element fails to deserialize. The class has no logic, and its
 * getters and setters read and write the fields directly.
 */
package it.jallario.apollo.domain;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class AnagDomandaType {
	/**
	 * The Qstid and Dmnid pair read here also appears in AnagRispostaType, CondizioneType and
	 * CoerenzaType.
	 */
	@Element(name="Qstid")
	protected int qstid;
	@Element(name="Dmnid")
	protected int dmnid;
    @Element(name="Descrizione")
	protected String descrizione;
	@Element(name="Ordinamento")
	protected int ordinamento;
	@Element(name="Formato")
	protected int formato;
	@Element(name="RspMin")
	protected int rspMin;
	@Element(name="RspMax")
	protected int rspMax;
	@Element(name="OrdineRsp")
	protected int ordineRsp;
	/**
	 * With required=false a missing tag element leaves the field null, so callers must handle null
	 * in tagCiclo, tagInizioCiclo and tagFineCiclo.
	 */
	@Element(name="TagCiclo", required=false)
	protected String tagCiclo;
	@Element(name="TagInizioCiclo", required=false)
	protected String tagInizioCiclo;
	@Element(name="TagFineCiclo", required=false)
	protected String tagFineCiclo;
	@Element(name="Attivo")
	protected boolean attivo;
	
	/**
	 * The arguments are positional: after descrizione come five ints and then three Strings, so
	 * swapping two arguments of the same type still compiles.
	 */
	public AnagDomandaType(int qstid, int dmnid, String descrizione, int ordinamento, int formato, int rspMin,
			int rspMax, int ordineRsp, String tagCiclo, String tagInizioCiclo, String tagFineCiclo, boolean attivo) {
		super();
		this.qstid = qstid;
		this.dmnid = dmnid;
		this.descrizione = descrizione;
		this.ordinamento = ordinamento;
		this.formato = formato;
		this.rspMin = rspMin;
		this.rspMax = rspMax;
		this.ordineRsp = ordineRsp;
		this.tagCiclo = tagCiclo;
		this.tagInizioCiclo = tagInizioCiclo;
		this.tagFineCiclo = tagFineCiclo;
		this.attivo = attivo;
	}
	/**
	 * Simple XML creates instances through this no-arg constructor and then fills the annotated
	 * fields.
	 */
	public AnagDomandaType() {
		super();
	}
	/**
	 * Boolean fields use is-prefixed getters, here and in the other annotated types of this
	 * package.
	 */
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
	public int getFormato() {
		return formato;
	}
	public void setFormato(int formato) {
		this.formato = formato;
	}
	public int getOrdinamento() {
		return ordinamento;
	}
	public void setOrdinamento(int ordinamento) {
		this.ordinamento = ordinamento;
	}
	public int getOrdineRsp() {
		return ordineRsp;
	}
	public void setOrdineRsp(int ordineRsp) {
		this.ordineRsp = ordineRsp;
	}
	public int getQstid() {
		return qstid;
	}
	public void setQstid(int qstid) {
		this.qstid = qstid;
	}
	public int getRspMax() {
		return rspMax;
	}
	public void setRspMax(int rspMax) {
		this.rspMax = rspMax;
	}
	public int getRspMin() {
		return rspMin;
	}
	public void setRspMin(int rspMin) {
		this.rspMin = rspMin;
	}
	public String getTagCiclo() {
		return tagCiclo;
	}
	public void setTagCiclo(String tagCiclo) {
		this.tagCiclo = tagCiclo;
	}
	public String getTagFineCiclo() {
		return tagFineCiclo;
	}
	public void setTagFineCiclo(String tagFineCiclo) {
		this.tagFineCiclo = tagFineCiclo;
	}
	public String getTagInizioCiclo() {
		return tagInizioCiclo;
	}
	public void setTagInizioCiclo(String tagInizioCiclo) {
		this.tagInizioCiclo = tagInizioCiclo;
	}
	
	
}
