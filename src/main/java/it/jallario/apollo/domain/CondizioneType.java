/*
 * Maps one "CndType" XML element to and from this object through Simple XML, with all ten elements
 * required. Each record holds a SrcQstid/SrcDmnid pair, a Qstid/Dmnid/Rspid triple and a
 * NextQstid/NextDmnid pair, plus OpLogico, Termina and Attivo.
 */
package it.jallario.apollo.domain;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="CndType")
public class CondizioneType {
	@Element(name="SrcQstid")
	protected int srcqstid;
	@Element(name="SrcDmnid")
	protected int srcdmnid;
	@Element(name="Qstid")
	protected int qstid;
	@Element(name="Dmnid")
	protected int dmnid;
	@Element(name="Rspid")
	protected int rspid;
	@Element(name="NextQstid")
	protected int nextqstid;
	@Element(name="NextDmnid")
	protected int nextdmnid;
	@Element(name="OpLogico")
	protected int opLogico;
	/**
	 * Termina is an int here, unlike the boolean Termina in AnagRispostaType, so getTermina
	 * returns a number rather than a flag.
	 */
	@Element(name="Termina")
	protected int termina;
	@Element(name="Attivo")
	protected boolean attivo;
	
	/**
	 * Nine int parameters in field declaration order come before attivo, so any two can be swapped
	 * without a compile error. srcqstid and srcdmnid come first, and nextqstid and nextdmnid
	 * follow rspid.
	 */
	public CondizioneType(int srcqstid, int srcdmnid, int qstid, int dmnid,
			int rspid, int nextqstid, int nextdmnid, int opLogico, int termina,
			boolean attivo) {
		super();
		this.srcqstid = srcqstid;
		this.srcdmnid = srcdmnid;
		this.qstid = qstid;
		this.dmnid = dmnid;
		this.rspid = rspid;
		this.nextqstid = nextqstid;
		this.nextdmnid = nextdmnid;
		this.opLogico = opLogico;
		this.termina = termina;
		this.attivo = attivo;
	}
	/**
	 * Simple XML uses this no-arg constructor before it fills the fields.
	 */
	public CondizioneType() {
		super();
	}
	public int getQstid() {
		return qstid;
	}
	public void setQstid(int qstid) {
		this.qstid = qstid;
	}
	public int getDmnid() {
		return dmnid;
	}
	public void setDmnid(int dmnid) {
		this.dmnid = dmnid;
	}
	public int getRspid() {
		return rspid;
	}
	public void setRspid(int rspid) {
		this.rspid = rspid;
	}
	public int getNextqstid() {
		return nextqstid;
	}
	public void setNextqstid(int nextqstid) {
		this.nextqstid = nextqstid;
	}
	public int getNextdmnid() {
		return nextdmnid;
	}
	public void setNextdmnid(int nextdmnid) {
		this.nextdmnid = nextdmnid;
	}
	public int getOpLogico() {
		return opLogico;
	}
	public void setOpLogico(int opLogico) {
		this.opLogico = opLogico;
	}
	public int getTermina() {
		return termina;
	}
	public void setTermina(int termina) {
		this.termina = termina;
	}
	public boolean isAttivo() {
		return attivo;
	}
	public void setAttivo(boolean attivo) {
		this.attivo = attivo;
	}
	public int getSrcqstid() {
		return srcqstid;
	}
	public void setSrcqstid(int srcqstid) {
		this.srcqstid = srcqstid;
	}
	public int getSrcdmnid() {
		return srcdmnid;
	}
	public void setSrcdmnid(int srcdmnid) {
		this.srcdmnid = srcdmnid;
	}

	
}
