/*
 * Maps one questionnaire record to and from a "QstType" XML element with required Qstid,
 * Descrizione and Attivo children. AnagDomandaType, AnagRispostaType and the CrnType and CndType
 * records carry a Qstid element too.
 */
package it.jallario.apollo.domain;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="QstType")
public class AnagQuestionarioType {
	@Element(name="Qstid")
	protected int qstid;
	@Element(name="Descrizione")
	protected String descrizione;
	@Element(name="Attivo")
	protected boolean attivo;
	
	public AnagQuestionarioType(int qstid, String descrizione,
			boolean attivo) {
		super();
		this.qstid = qstid;
		this.descrizione = descrizione;
		this.attivo = attivo;
	}

	/**
	 * Simple XML uses this constructor to create an empty instance before it fills the fields.
	 */
	public AnagQuestionarioType() {
		super();
	}

	public int getQstid() {
		return qstid;
	}

	public void setQstid(int qstid) {
		this.qstid = qstid;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public boolean isAttivo() {
		return attivo;
	}

	public void setAttivo(boolean attivo) {
		this.attivo = attivo;
	}


}
