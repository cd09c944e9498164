/*
 * Maps one interview record to and from an "IntervistaType" XML element. Its Intervistaid,
 * Descrizione and Attivo children are all required, so a record missing any of them fails to
 * deserialize.
 */
package it.jallario.apollo.domain;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="IntervistaType")
public class AnagIntervistaType {
	@Element(name="Intervistaid")
	protected int intervistaid;
	@Element(name="Descrizione")
	protected String descrizione;
	@Element(name="Attivo")
	protected boolean attivo;
	
	public AnagIntervistaType(int intervistaid, String descrizione,
			boolean attivo) {
		super();
		this.intervistaid = intervistaid;
		this.descrizione = descrizione;
		this.attivo = attivo;
	}

	/**
	 * Simple XML needs this constructor because it creates the instance empty and then sets the
	 * annotated fields.
	 */
	public AnagIntervistaType() {
		super();
	}

	public int getIntervistaid() {
		return intervistaid;
	}

	public void setIntervistaid(int intervistaid) {
		this.intervistaid = intervistaid;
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
