/*
 * Maps a "DispositivoResponse" XML element that has one required Retval int child, and the no-arg
 * constructor lets Simple XML build the object before it fills retval.
 */
package it.jallario.apollo.domain;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="DispositivoResponse")
public class DispositivoResponse {
	@Element(name="Retval")
	private int retval;

	public DispositivoResponse(int retval) {
		super();
		this.retval = retval;
	}
	public DispositivoResponse() {
		super();
	}
	public int getRetval() {
		return retval;
	}
	public void setRetval(int retval) {
		this.retval = retval;
	}

}
