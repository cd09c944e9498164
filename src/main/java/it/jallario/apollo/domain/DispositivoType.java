package it.jallario.apollo.domain;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One device property sent in a DispositivoList, as a name/value pair.
 */
@Root(name="DispositivoType")
public class DispositivoType {

	@Element(name="Nome")
	protected String nome;

	@Element(name="Valore", required=false)
	protected String valore;

	public DispositivoType(String nome, String valore) {
		super();
		this.nome = nome;
		this.valore = valore;
	}
}
