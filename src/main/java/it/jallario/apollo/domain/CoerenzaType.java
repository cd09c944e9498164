/*
 * Maps one "CrnType" XML element to and from this object through Simple XML, and every element,
 * Attivo included, is required. A record names a Qstid/Dmnid/Rspid triple, a CtrlQstid/CtrlDmnid
 * pair, and the three ints OpLogico, Operatore and Valore.
 */
package it.jallario.apollo.domain;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="CrnType")
public class CoerenzaType {
	@Element(name="Qstid")
	protected int qstid;
	@Element(name="Dmnid")
	protected int dmnid;
	@Element(name="Rspid")
	protected int rspid;
	/**
	 * The XML names are CtrlQstid and CtrlDmnid, while the fields and accessors use lowercase
	 * ctrlqstid and ctrldmnid, as in getCtrlqstid.
	 */
	@Element(name="CtrlQstid")
	protected int ctrlqstid;
	@Element(name="CtrlDmnid")
	protected int ctrldmnid;
	/**
	 * OpLogico, Operatore and Valore are kept as raw ints, and nothing in this class maps them to
	 * enums or checks their range.
	 */
	@Element(name="OpLogico")
	protected int opLogico;
	@Element(name="Operatore")
	protected int operatore;
	@Element(name="Valore")
	protected int valore;
	@Element(name="Attivo")
	protected boolean attivo;
	
	/**
	 * The control ids sit between rspid and opLogico. All nine parameters before attivo are ints,
	 * so keep the argument order exact.
	 */
	public CoerenzaType(int qstid, int dmnid,
			int rspid, int ctrlqstid, int ctrldmnid, int opLogico, int operatore, int valore, boolean attivo) {
		super();
		this.qstid = qstid;
		this.dmnid = dmnid;
		this.rspid = rspid;
		this.ctrlqstid = ctrlqstid;
		this.ctrldmnid = ctrldmnid;
		this.opLogico = opLogico;
		this.operatore = operatore;
		this.valore = valore;
		this.attivo = attivo;
	}
	/**
	 * Simple XML needs this empty constructor to create records before it sets their fields.
	 */
	public CoerenzaType() {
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
	public boolean isAttivo() {
		return attivo;
	}
	public void setAttivo(boolean attivo) {
		this.attivo = attivo;
	}
	public int getCtrldmnid() {
		return ctrldmnid;
	}
	public void setCtrldmnid(int ctrldmnid) {
		this.ctrldmnid = ctrldmnid;
	}
	public int getCtrlqstid() {
		return ctrlqstid;
	}
	public void setCtrlqstid(int ctrlqstid) {
		this.ctrlqstid = ctrlqstid;
	}
	public int getOperatore() {
		return operatore;
	}
	public void setOperatore(int operatore) {
		this.operatore = operatore;
	}
	public int getOpLogico() {
		return opLogico;
	}
	public void setOpLogico(int opLogico) {
		this.opLogico = opLogico;
	}
	public int getValore() {
		return valore;
	}
	public void setValore(int valore) {
		this.valore = valore;
	}
	
}
