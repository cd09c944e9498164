package it.jallario.apollo.domain;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One setting of the Configurazione table, as a key/value pair.
 */
@Root(name="ConfType")
public class ConfType {

	@Element(name="Chiave")
	protected String chiave;

	@Element(name="Valore", required=false)
	protected String valore;

	/**
	 * Simple XML needs this no-argument constructor to create the object before it injects fields.
	 */
	public ConfType() {
		super();
	}

	public String getChiave() {
		return chiave;
	}

	public String getValore() {
		return valore;
	}
}
