/*
 * Holds the DispositivoType entries read from inline "data" elements under a root element
 * explicitly named "DispositivoList"; when none appear, the list stays null.
 */
package it.jallario.apollo.domain;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="DispositivoList")
public class DispositivoList {
	@ElementList(entry="data", inline=true, required=false)
	private ArrayList<DispositivoType> data;

	public List<DispositivoType> getData() {
		return data;
	}
	public void setData(ArrayList<DispositivoType> data) {
		this.data = data;
	}
	
}
